/*
 * Each sync method first calls begin, which counts it into the run and decides whether a fetch is
 * needed. It then starts a request whose callbacks call end; end records the game as synced on
 * success and hands over to finish. finish keeps the first failure and reports to the delegate
 * once the pending count falls to zero. Runs share the singleton's counters, so prepareDelegate
 * must come before the syncs of a run. The delegate stays set for later runs until it is replaced.
 */
package com.talvetro.gc;

import android.os.Handler;
import android.os.Looper;

import com.talvetro.gamecenter.resource.Achievement;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Leaderboard;
import com.talvetro.gamecenter.resource.PaymentMethod;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches the settings the developer defined for the current game (achievements, challenge
 * modes, leaderboards, payment methods) and keeps the maps from their identifiers to server ids,
 * through DGCInternal's property strings. Syncs started together form one run; when the last
 * of them ends, the SyncDelegate hears once: onSyncFailed with the first failure's reason and
 * code, onSyncSucceeded when something was fetched, or onSyncCompleted when every setting was
 * already in place for this game and nothing had to be fetched.
 */
public class DevSettingsSynchronizer {

	/**
	 * These codes are the errorCode passed to onSyncFailed. They are also the keys of mSyncedGames
	 * and the kind argument of begin, end and finish.
	 */
	public static final int ERROR_ACHIEVEMENTS = 1;
	public static final int ERROR_CHALLENGE_MODES = 2;
	public static final int ERROR_LEADERBOARDS = 3;
	public static final int ERROR_PAYMENT_METHODS = 4;

	/** Prefixes of the property keys that map an identifier to its server id. */
	static final String PREFIX_ACHIEVEMENT = "A_";
	/**
	 * The prefixes keep kinds apart: an achievement and a leaderboard both named boss are stored
	 * under A_boss and L_boss. Payment methods need no prefix because they are kept in
	 * mPaymentMethods instead.
	 */
	static final String PREFIX_CHALLENGE_MODE = "C_";
	static final String PREFIX_LEADERBOARD = "L_";

	/**
	 * finish receives this reason when begin finds no current game; the failure code is the kind
	 * that was being synced.
	 */
	private static final String MSG_NO_GAME = "no current game";

	public interface SyncDelegate {
		void onSyncFailed(String reason, int errorCode);

		void onSyncCompleted();

		void onSyncSucceeded();
	}

	/**
	 * The single instance, created lazily by getInstance.
	 */
	private static DevSettingsSynchronizer sInstance;

	/**
	 * Bound to the main looper; begin uses it to post the finish of a sync that fetches nothing.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private SyncDelegate mDelegate;
	/**
	 * Syncs begun and not yet finished. begin treats a zero count as the start of a new run.
	 */
	private int mPending;
	/**
	 * Set by any successful fetch in the run. It is what chooses onSyncSucceeded over
	 * onSyncCompleted.
	 */
	private boolean mFetched;
	/**
	 * Holds the first failure reason of the run; later failures are ignored, and mFailCode keeps
	 * the kind of that first failure.
	 */
	private String mFailReason;
	private int mFailCode;

	/** Game id whose settings of each kind are in place, keyed by error code of the kind. */
	private final HashMap<Integer, String> mSyncedGames = new HashMap<Integer, String>();

	/**
	 * Replaced by each successful payment-method sync. A skipped or failed sync leaves the earlier
	 * array in place.
	 */
	private PaymentMethod[] mPaymentMethods;

	private DevSettingsSynchronizer() {
	}

	public static synchronized DevSettingsSynchronizer getInstance() {
		if (sInstance == null) {
			sInstance = new DevSettingsSynchronizer();
		}
		return sInstance;
	}

	/**
	 * Sets the delegate of the next run. Call it before the syncs of that run.
	 */
	public void prepareDelegate(SyncDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * @return the payment methods of the last payment-method sync, or null before one succeeded
	 */
	public PaymentMethod[] getPaymentMethods() {
		return mPaymentMethods;
	}

	public void syncAchievements() {
		final String gameId = begin(ERROR_ACHIEVEMENTS);
		if (gameId != null) {
			// Each achievement's identifier-to-id mapping is written in store, which runs before
			// end, so the mappings exist before the delegate hears of success.
			new ListRequest("achievements", 19, gameId, ERROR_ACHIEVEMENTS) {
				@Override
				void store(List<?> list) {
					for (Object o : list) {
						Achievement a = (Achievement) o;
						putId(PREFIX_ACHIEVEMENT, a.identifier, a.id);
					}
				}
			}.makeRequest();
		}
	}

	public void syncChallengeModes() {
		final String gameId = begin(ERROR_CHALLENGE_MODES);
		if (gameId != null) {
			new ListRequest("challengemodes", 15, gameId, ERROR_CHALLENGE_MODES) {
				@Override
				void store(List<?> list) {
					for (Object o : list) {
						ChallengeMode mode = (ChallengeMode) o;
						putId(PREFIX_CHALLENGE_MODE, mode.identifier, mode.id);
					}
				}
			}.makeRequest();
		}
	}

	public void syncLeaderboards() {
		final String gameId = begin(ERROR_LEADERBOARDS);
		if (gameId != null) {
			// Leaderboards use Leaderboard.listLeaderboards rather than ListRequest, but they
			// finish the same way: the mappings are stored first, then end records the success.
			Leaderboard.listLeaderboards(gameId, new Leaderboard.ListLeaderboardsCallback() {
				public void onSuccess(List<Leaderboard> leaderboards) {
					for (Leaderboard leaderboard : leaderboards) {
						putId(PREFIX_LEADERBOARD, leaderboard.identifier, leaderboard.id);
					}
					end(ERROR_LEADERBOARDS, gameId, null);
				}

				public void onFail(String reason) {
					end(ERROR_LEADERBOARDS, gameId, reason);
				}
			});
		}
	}

	public void syncPaymentMethods() {
		final String gameId = begin(ERROR_PAYMENT_METHODS);
		if (gameId != null) {
			// The listing takes no game id, yet begin still keys the skip check by the current
			// game, so switching games makes the next payment-method sync fetch again.
			PaymentMethod.list(new PaymentMethod.ListCallback() {
				public void onSuccess(PaymentMethod[] methods) {
					mPaymentMethods = methods;
					end(ERROR_PAYMENT_METHODS, gameId, null);
				}

				public void onFail(String reason) {
					end(ERROR_PAYMENT_METHODS, gameId, reason);
				}
			});
		}
	}

	private static void putId(String prefix, String identifier, String id) {
		// Entries with a null or empty identifier, or with a null id, are skipped, so no key made
		// of a bare prefix is written and no null id is stored.
		if (identifier != null && identifier.length() > 0 && id != null) {
			DGCInternal.getInstance().setPropertyString(prefix + identifier, id);
		}
	}

	/**
	 * Counts a sync into the current run.
	 *
	 * @return the game id to fetch for, or null when nothing is fetched: the settings of this kind
	 *         are already in place for the game, or there is no current game (a failure). The
	 *         end of such a sync is posted, so it still ends after every sync started with it.
	 */
	private String begin(final int kind) {
		// The first sync of a run clears the outcome of the previous run.
		if (mPending == 0) {
			mFetched = false;
			mFailReason = null;
			mFailCode = 0;
		}
		mPending++;
		Game game = DGCInternal.getInstance().getCurrentGame();
		final String gameId = game != null ? game.id : null;
		// A fetch happens only when there is a game and this kind was not yet synced for it. For
		// example, after achievements succeeded for g1, another syncAchievements for g1 is
		// skipped, while one for g2 fetches.
		if (gameId != null && !gameId.equals(mSyncedGames.get(kind))) {
			return gameId;
		}
		// A skipped sync leaves mFetched untouched, so a run made only of skips reports
		// onSyncCompleted. A missing game instead makes the run fail with this kind as the code.
		mHandler.post(new Runnable() {
			public void run() {
				finish(kind, gameId == null ? MSG_NO_GAME : null);
			}
		});
		return null;
	}

	/**
	 * On success the kind is marked as synced for this game and the run as having fetched. A
	 * failure leaves the older record, which cannot equal this game id, so the next sync of this
	 * kind fetches again.
	 */
	private void end(int kind, String gameId, String failReason) {
		if (failReason == null) {
			mSyncedGames.put(kind, gameId);
			mFetched = true;
		}
		finish(kind, failReason);
	}

	private void finish(int kind, String failReason) {
		// Example: achievements fail with reason r and leaderboards succeed. In whichever order
		// they end, the delegate gets onSyncFailed(r, ERROR_ACHIEVEMENTS) exactly once, when
		// mPending returns to zero. With no delegate set, the outcome is dropped.
		if (failReason != null && mFailReason == null) {
			mFailReason = failReason;
			mFailCode = kind;
		}
		mPending--;
		if (mPending == 0 && mDelegate != null) {
			if (mFailReason != null) {
				mDelegate.onSyncFailed(mFailReason, mFailCode);
			} else if (mFetched) {
				mDelegate.onSyncSucceeded();
			} else {
				mDelegate.onSyncCompleted();
			}
		}
	}

	/**
	 * GET of the game's list of one kind of setting; the parsed list goes to store.
	 */
	private abstract class ListRequest extends JsonRequest {
		/**
		 * The four values are fixed at construction; the overrides below hand them to JsonRequest,
		 * and the callbacks pass mKind and mGameId to end.
		 */
		private final String mPath;
		private final int mParserType;
		private final String mGameId;
		private final int mKind;

		ListRequest(String path, int parserType, String gameId, int kind) {
			mPath = path;
			mParserType = parserType;
			mGameId = gameId;
			mKind = kind;
		}

		abstract void store(List<?> list);

		@Override
		public String getPath() {
			return mPath;
		}

		@Override
		public int getParserType() {
			return mParserType;
		}

		@Override
		public HashMap<String, String> getData() {
			// Sends the game id captured when the request was built, so success is recorded
			// against that game even if the current game changed while the request was in flight.
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("game_id", mGameId);
			return data;
		}

		@Override
		public void onSuccess(Object result) {
			store((List<?>) result);
			end(mKind, mGameId, null);
		}

		@Override
		public void onFail(String error) {
			end(mKind, mGameId, error);
		}
	}
}
