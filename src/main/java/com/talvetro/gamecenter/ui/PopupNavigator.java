/*
 * Routes a link URL to a screen by matching it against fixed patterns with find, so each pattern
 * may occur anywhere in the URL. Player links and game links first load their resource with a
 * loading overlay, release the overlay in both outcomes, open the matching view on success, and
 * report the result to the optional listener. Otherwise the friends and privilege patterns are
 * each checked, in that order.
 */
package com.talvetro.gamecenter.ui;

import com.talvetro.gamecenter.resource.Game;
import com.talvetro.gamecenter.resource.Game.OpenGameCallback;
import com.talvetro.gamecenter.resource.Player;
import com.talvetro.gamecenter.resource.Player.GetPlayerCallback;
import com.talvetro.gc.DGCInternal;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PopupNavigator {

	/**
	 * The reluctant group captures the shortest text between the markers, e.g. "a/players/42/home"
	 * yields "42".
	 */
	private static final Pattern P_ADD_FRIEND = Pattern.compile("players/([\\s\\S]+?)/home");
	private static final Pattern P_ADD_CHALLENGE = Pattern.compile("games/([\\s\\S]+?)/challenges");
	private static final Pattern P_IMPORT_FRIENDS = Pattern.compile("friends");
	private static final Pattern P_PRIVILEGE = Pattern.compile("privilege");

	private static final String TAG = "PopupNavigator";

	public interface NavigateListener {
		public void onSuccess();

		public void onFail();
	}

	public static void navigate(final Profile profile, String url, final NavigateListener listener) {
		// A null or empty URL does nothing and never calls the listener; the same holds for a URL
		// that matches no pattern.
		if (null != url && url.length() > 0) {
			Matcher matcher;
			if ((matcher = P_ADD_FRIEND.matcher(url)).find()) {
				String playerId = matcher.group(1);
				profile.setLoading(null);
				// The id is passed unchanged to Player.getPlayer; a failed lookup shows a toast
				// and reports onFail.
				Player.getPlayer(playerId, new GetPlayerCallback() {
                    @Override
                    public void onFail(String error) {
                        profile.releaseLoading();
                        DGCInternal.getInstance().makeToast("无法识别该好友请求");
                        if (listener != null) {
                            listener.onFail();
                        }
                    }

                    @Override
                    public void onSuccess(Player player) {
                        profile.releaseLoading();
                        ProfileView profileView = new ProfileView(profile, player);
                        profileView.bringSelfToFront();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
			} else if ((matcher = P_ADD_CHALLENGE.matcher(url)).find()) {
				String gameId = matcher.group(1);
				profile.setLoading("正在加载该游戏...");
				Game.openGame(gameId, new OpenGameCallback() {
                    @Override
                    public void onFail(String error) {
                        profile.releaseLoading();
                        DGCInternal.getInstance().makeToast("加载该游戏失败");
                        if (listener != null) {
                            listener.onFail();
                        }
                    }

                    @Override
                    public void onSuccess(Game game) {
                        profile.releaseLoading();
                        ChallengeView challengeView = new ChallengeView(profile, game);
                        challengeView.bringSelfToFront();
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                });
			} else {
				// The friends and privilege checks are separate ifs rather than alternatives, so
				// each runs and each calls onSuccess when its word occurs in the URL.
				if ((matcher = P_IMPORT_FRIENDS.matcher(url)).find()) {
					profile.performTabClicked(17);
					if (listener != null) {
						listener.onSuccess();
					}
				}
				if ((matcher = P_PRIVILEGE.matcher(url)).find()) {
					if (listener != null) {
						listener.onSuccess();
					}
				}
			}
		}
	}
}
