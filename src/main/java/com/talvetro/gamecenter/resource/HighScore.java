/*
 * Models one high score entry with its nested player and leaderboard, and sends the requests that
 * read, rank and post scores. getPropertyClass maps each key to a get/set accessor on the matching
 * public field. It uses NestedProperty for player and leaderboard, so those two are built as their
 * own Property types. Each request method creates an anonymous JsonRequest (or UpdateRequest, for
 * posting), supplies a path, parameters and a parser type, and starts it with makeRequest. Results
 * reach callers only through the given callback, and a null callback is skipped.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;
import com.talvetro.gc.request.UpdateRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HighScore extends Property {
	public static final String CLASS_NAME = "HighScore";
	private static final long serialVersionUID = 8318619923204988826L;
	private static final String CREATED = "created";
	private static final String SCORE = "score";
	private static final String RANK_AT_ALL = "rank_at_all";
	private static final String PS = "ps";
	private static final String PLAYER = "player";
	private static final String LEADERBOARD = "leaderboard";

	public Date created;

	public int score;

	public int rank_at_all;

	public String ps;

	public Player player;

	public Leaderboard leaderboard;

	/**
	 * Fetches highscores/show for one highscore_id; the cast result is forwarded even when it is
	 * null.
	 */
	public static void getHighScore(final String highScoreID, final GetHighScoreCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_HIGHSCORES_SHOW;
			}

			@Override
			public String getPath() {
				return "highscores/show";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("highscore_id", highScoreID);
				return params;
			}

			@Override
			public void onSuccess(Object obj) {
				HighScore highScore = (HighScore) obj;
				if (cb != null)
					cb.onSuccess(highScore);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	/**
	 * Built anew on every call. Accessors cast their argument to HighScore, and the nested ones
	 * cast the value to Player or Leaderboard, so a value of any other type fails with
	 * ClassCastException.
	 */
	public static PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(HighScore.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new HighScore();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(CREATED, new DateProperty(CREATED) {

			@Override
			public Date get(Property res) {
				return ((HighScore) res).created;
			}

			@Override
			public void set(Property res, Date value) {
				((HighScore) res).created = value;
			}
		});
		properties.put(SCORE, new IntProperty(SCORE) {

			@Override
			public int get(Property res) {
				return ((HighScore) res).score;
			}

			@Override
			public void set(Property res, int value) {
				((HighScore) res).score = value;
			}
		});
		properties.put(RANK_AT_ALL, new IntProperty(RANK_AT_ALL) {

			@Override
			public int get(Property res) {
				return ((HighScore) res).rank_at_all;
			}

			@Override
			public void set(Property res, int value) {
				((HighScore) res).rank_at_all = value;
			}
		});
		properties.put(PS, new StringProperty(PS) {

			@Override
			public String get(Property res) {
				return ((HighScore) res).ps;
			}

			@Override
			public void set(Property res, String value) {
				((HighScore) res).ps = value;
			}
		});
		// NestedProperty is constructed with the nested class rather than a key name, unlike the
		// scalar accessors above.
		properties.put(PLAYER, new NestedProperty(Player.class) {

			@Override
			public Property get(Property res) {
				return ((HighScore) res).player;
			}

			@Override
			public void set(Property res, Property value) {
				((HighScore) res).player = (Player) value;
			}
		});
		properties.put(LEADERBOARD, new NestedProperty(Leaderboard.class) {

			@Override
			public Property get(Property res) {
				return ((HighScore) res).leaderboard;
			}

			@Override
			public void set(Property res, Property value) {
				((HighScore) res).leaderboard = (Leaderboard) value;
			}
		});
		return pc;
	}

	public interface GetHighScoreCallback extends RequestCallback {
		public void onSuccess(HighScore highScore);
	}

	/**
	 * The six rank methods differ only in the path they pass to listRank; each sends just
	 * leaderboard_id.
	 */
	public static void listDayRank(final String leaderboardID, final ListRankCallback cb) {
		listRank(leaderboardID, "highscores/day_ranklist", cb);
	}

	public static void listAllRank(final String leaderboardID, final ListRankCallback cb) {
		listRank(leaderboardID, "highscores/all_ranklist", cb);
	}

	public static void listWeekRank(final String leaderboardID, final ListRankCallback cb) {
		listRank(leaderboardID, "highscores/week_ranklist", cb);
	}

	public static void listFriendsDayRank(final String leaderboardID, final ListRankCallback cb) {
		listRank(leaderboardID, "highscores/friends_day_ranklist", cb);
	}

	public static void listFriendsWeekRank(final String leaderboardID, final ListRankCallback cb) {
		listRank(leaderboardID, "highscores/friends_week_ranklist", cb);
	}

	public static void listFriendsAllRank(final String leaderboardID, final ListRankCallback cb) {
		listRank(leaderboardID, "highscores/friends_all_ranklist", cb);
	}

	/**
	 * Shared request behind every rank list. The response is cast to a raw List and handed on as
	 * List<HighScore> with no check of the element types, and a null response is passed through to
	 * the callback.
	 */
	private static void listRank(final String leaderboardID, final String path,
			final ListRankCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				// A bare parser type number rather than a ParserFactory constant; every rank path
				// goes through here, so all of them use it.
				return 9;
			}

			@Override
			public String getPath() {
				return path;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("leaderboard_id", leaderboardID);
				return params;
			}

			@Override
			public void onSuccess(Object obj) {
				List<HighScore> list = (List) obj;
				if (cb != null)
					cb.onSuccess(list);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	public interface ListRankCallback extends RequestCallback {
		public void onSuccess(List<HighScore> list);
	}

	/**
	 * Submits a score through UpdateRequest, unlike the read methods; the score is sent as decimal
	 * text, so 1500 becomes "1500".
	 */
	public static void postHighScore(final String leaderboardID, final int score,
			final PostHighScoreCallback cb) {

		new UpdateRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_HIGHSCORES_CREATE;
			}

			@Override
			public String getPath() {
				return "highscores/create";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("leaderboard_id", leaderboardID);
				params.put("score", String.valueOf(score));
				return params;
			}

			@Override
			public void onSuccess(Object obj) {
				// The result is forwarded even when it is null, matching getHighScore.
				HighScore highScore = (HighScore) obj;
				if (cb != null)
					cb.onSuccess(highScore);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	public interface PostHighScoreCallback extends RequestCallback {
		public void onSuccess(HighScore highScore);
	}
}
