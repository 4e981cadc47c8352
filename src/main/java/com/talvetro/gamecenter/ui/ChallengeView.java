/*
 * Builds a game's challenge page and keeps it in step with the server. enrichContent lays out
 * three areas: the mode list, a hidden form for creating a challenge, and the pending list. Each
 * area shows a note until its data arrives. onFinishInit then starts three independent requests,
 * for the modes, the allowed stake factors and the pending challenges, and their answers can come
 * back in any order. openCreatePanel and selectStake store the chosen mode and factor in fields
 * that create reads later. After any accept, reject, create or escape succeeds, the pending list
 * is fetched again; a begin hands the challenge to the game and closes the dashboard instead.
 */
package com.talvetro.gamecenter.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.gamecenter.Configuration;
import com.talvetro.gamecenter.Contender;
import com.talvetro.gamecenter.DGCDelegate;
import com.talvetro.gamecenter.resource.Challenge;
import com.talvetro.gamecenter.resource.ChallengeMode;
import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.service.R;
import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.request.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game's challenges: its challenge modes, where picking one opens the form that challenges
 * another player for a stake, the player's pending challenges with the actions their state allows
 * (accept or reject one received, begin or escape one accepted), and the history.
 */
public class ChallengeView extends AbstractView {
	private Game mGame;
	private LinearLayout mModes;
	private LinearLayout mCreatePanel;
	private TextView mCreateTitle;
	private EditText mOpponent;
	private LinearLayout mStakes;
	private LinearLayout mPending;
	/**
	 * The mode and factor the form sends: openCreatePanel sets both, selectStake replaces the
	 * factor, and create reads them when the player sends the challenge.
	 */
	private ChallengeMode mMode;
	private int mFactor = 1;
	/**
	 * Filled asynchronously by onFinishInit's factor request. If that request fails, or has not
	 * answered yet, this stays null and openCreatePanel offers only factor 1 at base 0.
	 */
	private Challenge.ChallengeFactor mFactors;

	public ChallengeView(Profile profile, Game game) {
		super(profile);
		mGame = game;
	}

	@Override
	public void enrichContent(ViewGroup root) {
		final Profile profile = mProfile;
		float density = Configuration.getDensity(profile);
		// Margins are given in density-independent units; at density 2 this is 14 pixels.
		int margin = (int) (7 * density);
		LinearLayout page = GameDetailView.addPage(profile, root, mGame.name + "的挑战");
		TextView history = generateTextView(profile, -1, "我的挑战历史", 16, Gravity.CENTER_VERTICAL,
				R.drawable.dgc_list_item_last_bg_selector, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ChallengeHistoryView(profile).bringSelfToFront();
					}
				});
		history.setTextColor(Profile.getFirstLineTextColor());
		Drawable arrow = DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_goleft);
		arrow.setBounds(0, 0, (int) (30 * density), (int) (30 * density));
		history.setCompoundDrawables(null, null, arrow, null);
		int pad = (int) (15 * density);
		history.setPadding(pad, pad, pad, pad);
		page.addView(history, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headParams.topMargin = margin;
		Profile.addHeadView(profile, page, headParams, "选择挑战模式，向其他玩家发起挑战", -1);
		// The note in this box stays until showModes or the failure callback replaces it.
		mModes = box(page, "正在加载挑战模式...");

		mCreatePanel = new LinearLayout(profile);
		mCreatePanel.setOrientation(LinearLayout.VERTICAL);
		mCreatePanel.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_bg_tablist_bottom));
		mCreatePanel.setPadding(pad, margin, pad, pad);
		// The form stays hidden until a mode row is clicked, and it is hidden again after a
		// challenge is sent or cancelled.
		mCreatePanel.setVisibility(View.GONE);
		page.addView(mCreatePanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mCreateTitle = generateTextView(profile, -1, null, 16, -1, -1, null);
		mCreatePanel.addView(mCreateTitle);
		mOpponent = new EditText(profile);
		mOpponent.setSingleLine();
		mOpponent.setHint("对手的昵称");
		mCreatePanel.addView(mOpponent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mCreatePanel.addView(generateTextView(profile, -1, "赌注:", 16, -1, -1, null));
		mStakes = new LinearLayout(profile);
		mCreatePanel.addView(mStakes, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout buttons = new LinearLayout(profile);
		buttons.setPadding(0, margin, 0, 0);
		mCreatePanel.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addButton(buttons, "发起挑战", R.drawable.dgc_btn_challenge_friend, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				create();
			}
		});
		addButton(buttons, "取消", R.drawable.dgc_btn_short_red, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling only hides the form: the typed opponent and the chosen mode and
				// factor stay and show again the next time it opens.
				mCreatePanel.setVisibility(View.GONE);
			}
		});

		Profile.addHeadView(profile, page, headParams, "待处理的挑战", -1);
		mPending = box(page, "正在加载挑战...");
	}

	/** A list area under a head, showing text until its rows come. */
	private LinearLayout box(LinearLayout page, String text) {
		LinearLayout box = new LinearLayout(mProfile);
		box.setOrientation(LinearLayout.VERTICAL);
		page.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		note(box, text);
		return box;
	}

	/**
	 * Clears the box before adding the text, so the same box can move between loading, empty,
	 * error and filled states without leftover rows.
	 */
	private void note(LinearLayout box, String text) {
		box.removeAllViews();
		TextView tv = generateTextView(mProfile, -1, text, 16, Gravity.CENTER, R.drawable.dgc_bg_tablist_bottom, null);
		tv.setTextColor(0xFF606060);
		box.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private TextView addButton(LinearLayout bar, String text, int bg, View.OnClickListener l) {
		TextView button = generateTextView(mProfile, -1, text, 15, Gravity.CENTER, bg, l);
		button.setTextColor(Color.WHITE);
		int pad = (int) (10 * Configuration.getDensity(mProfile));
		button.setPadding(pad, pad, pad, pad);
		// Zero width with weight 1 makes all buttons in a bar share its width equally; -2 is
		// WRAP_CONTENT for the height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1f);
		lp.setMargins(pad / 2, 0, pad / 2, 0);
		bar.addView(button, lp);
		return button;
	}

	@Override
	protected void onFinishInit() {
		super.onFinishInit();
		// None of these three requests waits for another; their callbacks update separate areas
		// and fields, so the order they finish in does not matter.
		new JsonRequest() {
			@Override
			public String getPath() {
				return "challengemodes";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("game_id", mGame.id);
				return data;
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_CHALLENGEMODES;
			}

			@Override
			public void onSuccess(Object result) {
				// The parser chosen by getParserType turns the response into the list of modes.
				showModes((List<ChallengeMode>) result);
			}

			@Override
			public void onFail(String reason) {
				note(mModes, "无法获取挑战模式: " + reason);
			}
		}.makeRequest();
		Challenge.listAvailableFactors(new Challenge.ListFactorsCB() {
			@Override
			public void onSuccess(Challenge.ChallengeFactor cf) {
				mFactors = cf;
			}

			@Override
			public void onFail(String reason) {
			}
		});
		loadPending();
	}

	private void showModes(List<ChallengeMode> modes) {
		// A null list and an empty list both end in the same "no modes" note.
		if (modes == null || modes.isEmpty()) {
			note(mModes, "该游戏还没有设置挑战模式");
			return;
		}
		mModes.removeAllViews();
		ChallengeModesAdapter adapter = new ChallengeModesAdapter(mProfile, modes);
		int pad = (int) (15 * Configuration.getDensity(mProfile));
		for (int i = 0; i < adapter.getCount(); i++) {
			// The adapter only builds the rows here; they are added straight into the box because
			// the whole page already scrolls inside addPage's ScrollView.
			View row = adapter.getView(i, null, mModes);
			row.setPadding(pad, pad, pad, pad);
			final ChallengeMode mode = adapter.getObject(i);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCreatePanel(mode);
				}
			});
			mModes.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/** The form for a challenge in this mode, with a button per stake the server allows. */
	private void openCreatePanel(ChallengeMode mode) {
		mMode = mode;
		mCreateTitle.setText("模式: " + mode.title);
		mStakes.removeAllViews();
		// Reads the field once, so one pass works on a single set of factors even if the request
		// answers while the panel is being built.
		Challenge.ChallengeFactor cf = mFactors;
		List<Integer> factors = new ArrayList<Integer>();
		if (cf != null && cf.factors != null) {
			for (String f : cf.factors) {
				int factor = Integer.parseInt(f.trim());
				// Only factors inside the inclusive range are kept. For example, factors "1", " 2"
				// and "5" with min 1 and max 3 give buttons for 1 and 2.
				if (factor >= cf.min_factor && factor <= cf.max_factor) {
					factors.add(factor);
				}
			}
		}
		// The fallback guarantees the list is never empty, so the preselection below always has a
		// first entry.
		if (factors.isEmpty()) {
			factors.add(1);
		}
		// The label shows factor times base: with base 100, factor 2 reads 200. With no factors
		// fetched, base is 0.
		final int base = cf == null ? 0 : cf.base;
		// Every listener captures this list, so a click on any stake can recolour all the stakes.
		final List<TextView> stakes = new ArrayList<TextView>();
		for (final int factor : factors) {
			TextView stake = addButton(mStakes, factor * base + "乐豆", R.drawable.dgc_btn_short_blue,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectStake(stakes, (TextView) v, factor);
						}
					});
			stakes.add(stake);
		}
		// The first stake is preselected, so mFactor always matches the green button when the form
		// opens.
		selectStake(stakes, stakes.get(0), factors.get(0));
		mCreatePanel.setVisibility(View.VISIBLE);
	}

	private void selectStake(List<TextView> stakes, TextView chosen, int factor) {
		// Green marks the chosen stake and blue all the others.
		mFactor = factor;
		for (TextView stake : stakes) {
			stake.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(
					stake == chosen ? R.drawable.dgc_btn_short_green : R.drawable.dgc_btn_short_blue));
		}
	}

	/** Finds the opponent by name and challenges him in the chosen mode for the chosen stake. */
	private void create() {
		final String name = mOpponent.getText().toString().trim();
		if (name.length() == 0) {
			DGCInternal.getInstance().makeToast("请输入对手的昵称");
			return;
		}
		// Copies the mode and factor now, so changes made to the form while the player search runs
		// do not change what gets sent.
		final ChallengeMode mode = mMode;
		final int factor = mFactor;
		mProfile.setLoading("正在发起挑战...");
		Player.searchPlayer(name, null, null, -1, new Player.GetPlayerCallback() {
			@Override
			public void onSuccess(final Player player) {
				DGCDelegate delegate = DGCInternal.getInstance().getDelegate();
				// The delegate's map is serialised to JSON and stored as the challenge's context;
				// begun parses it back for the game. With no delegate, or a null map, the context
				// is an empty string.
				HashMap<String, String> params = delegate == null ? null : delegate.onChallengeCreate(mode.identifier);
				String context = params == null ? "" : new JSONObject(params).toString();
				Challenge.createChallenge(mode.id, factor, "", player.id, context, 0, new Challenge.ChallengeCallback() {
					@Override
					public void onSuccess(Challenge c) {
						mProfile.releaseLoading();
						DGCInternal.getInstance().makeToast("已向 " + player.nickname + " 发出挑战");
						mCreatePanel.setVisibility(View.GONE);
						// The new challenge is shown in the pending list by fetching that list
						// again.
						loadPending();
					}

					@Override
					public void onFail(String reason) {
						refused(reason);
					}
				});
			}

			@Override
			public void onFail(String reason) {
				mProfile.releaseLoading();
				DGCInternal.getInstance().makeToast("找不到玩家: " + name);
			}
		});
	}

	/**
	 * The shared failure path for create and the row actions: it clears the loading state and
	 * shows the server's reason.
	 */
	private void refused(String reason) {
		mProfile.releaseLoading();
		DGCInternal.getInstance().makeToast("挑战操作失败: " + reason);
	}

	private void loadPending() {
		Challenge.listGameChallenges(mGame.id, null, null, new Challenge.ListCallback() {
			@Override
			public void onSuccess(Challenge.Challenges cls) {
				// A null answer or a null list becomes an empty list, which showPending turns into
				// the "no pending" note.
				showPending(cls == null || cls.challenges == null ? new ArrayList<Challenge>() : cls.challenges);
			}

			@Override
			public void onFail(String reason) {
				note(mPending, "无法获取挑战: " + reason);
			}
		});
	}

	private void showPending(List<Challenge> challenges) {
		if (challenges.isEmpty()) {
			note(mPending, "没有待处理的挑战");
			return;
		}
		mPending.removeAllViews();
		Player me = DGCInternal.getInstance().getCurrentPlayer();
		float density = Configuration.getDensity(mProfile);
		int pad = (int) (15 * density);
		for (final Challenge c : challenges) {
			// A challenge counts as received when the current player is its contestant. With no
			// contestant, the row reads as one the player sent.
			boolean received = c.contestant != null && me.id.equals(c.contestant.id);
			LinearLayout row = new LinearLayout(mProfile);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setBackgroundDrawable(DGCInternal.getInstance().getDrawable(R.drawable.dgc_img_challenge_table));
			row.setPadding(pad, pad, pad, pad);
			String who = received ? c.contender.nickname + " 向你发起了挑战"
					: c.contestant == null ? "你发起了挑战" : "你向 " + c.contestant.nickname + " 发起了挑战";
			TextView line1 = generateTextView(mProfile, -1, who, 16, -1, -1, null);
			line1.setTextColor(Profile.getFirstLineTextColor());
			row.addView(line1);
			// Before acceptance the text depends on who must answer; after acceptance it shows the
			// remaining chances.
			String state = !c.isAccepted ? (received ? "等待你应战" : "等待对方应战")
					: "已接受，剩余机会 " + c.chance;
			String mode = c.challengemode == null ? "" : "模式: " + c.challengemode.title + "  ";
			row.addView(generateTextView(mProfile, -1, mode + "赌注: " + c.stake + "乐豆  " + state,
					16 - Profile.getDefaultTextSizeGradient(), -1, -1, null));
			// Only received challenges get buttons; challenges the player sent are shown as text
			// only.
			if (received) {
				LinearLayout buttons = new LinearLayout(mProfile);
				buttons.setPadding(0, (int) (7 * density), 0, 0);
				row.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// An unaccepted challenge can be accepted or rejected; an accepted one can be
				// begun or escaped.
				if (!c.isAccepted) {
					addButton(buttons, "接受", R.drawable.dgc_btn_short_green, action(c, 0));
					addButton(buttons, "拒绝", R.drawable.dgc_btn_short_red, action(c, 1));
				} else {
					addButton(buttons, "开始挑战", R.drawable.dgc_btn_challenge_start, action(c, 2));
					addButton(buttons, "逃避", R.drawable.dgc_btn_challenge_cancel, action(c, 3));
				}
			}
			mPending.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/** Accept (0), reject (1), begin (2) or escape (3) the challenge. */
	private View.OnClickListener action(final Challenge c, final int what) {
		// Each click starts one server call, chosen by what; both results share one callback, and
		// that callback branches on what again.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mProfile.setLoading(null);
				Challenge.ChallengeCallback cb = new Challenge.ChallengeCallback() {
					@Override
					public void onSuccess(Challenge done) {
						mProfile.releaseLoading();
						// Beginning shows no toast and does not reload, because begun closes the
						// dashboard.
						if (what == 2) {
							begun(done);
						} else {
							DGCInternal.getInstance().makeToast(
									new String[] { "已接受挑战", "已拒绝挑战", "", "已逃避挑战" }[what]);
							loadPending();
						}
					}

					@Override
					public void onFail(String reason) {
						refused(reason);
					}
				};
				if (what == 0) {
					Challenge.acceptChallenge(c.id, cb);
				} else if (what == 1) {
					Challenge.rejectChallenge(c.id, cb);
				} else if (what == 2) {
					Challenge.beginChallenge(c.id, cb);
				} else {
					Challenge.escapeChallenge(c.id, cb);
				}
			}
		};
	}

	/**
	 * The game plays the begun challenge: it hears of it with the data its creation gave, the
	 * dashboard closes, and the game's finishChallenge ends it.
	 */
	private void begun(Challenge c) {
		DGCInternal dgc = DGCInternal.getInstance();
		// The challenge is stored as begun before the delegate hears of it, and before the
		// dashboard closes.
		dgc.setBegunChallenge(c);
		DGCDelegate delegate = dgc.getDelegate();
		if (delegate != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			try {
				// An empty or null context is parsed as "{}", which gives the game an empty map. A
				// context of {"level":"3"} gives level mapped to 3.
				JSONObject json = new JSONObject(c.context == null || c.context.length() == 0 ? "{}" : c.context);
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					params.put(key, json.getString(key));
				}
			} catch (JSONException e) {
				// a context the game did not give as data: the game hears none
			}
			// The game receives the mode's identifier, or null if the challenge has no mode,
			// together with a new Contender and the parsed parameters.
			delegate.onChallengeStart(c.challengemode == null ? null : c.challengemode.identifier, new Contender(),
					params);
		}
		// The dashboard closes even when there is no delegate to start the game.
		mProfile.finish();
	}
}
