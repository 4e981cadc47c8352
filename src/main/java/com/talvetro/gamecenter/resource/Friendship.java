/*
 * Sends the current player's follow and unfollow calls and registers Friendship as a parsable type
 * with no keys. create and destroy differ only in path. Both go through update, which builds a
 * one-off UpdateRequest carrying player_id and starts it at once. The parsed answer reaches the
 * caller's GetPlayerCallback as a Player, and a failure reaches it as its reason text.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.UpdateRequest;

import java.util.HashMap;

/**
 * A friendship as parser type 3 returns it. Nothing on the client reads it yet, so no key is
 * mapped.
 */
public class Friendship extends Property {
	public static final String CLASS_NAME = "Friendship";
	private static final long serialVersionUID = 3104476822160412655L;

	/**
	 * 添加好友: the current player follows the player; the answer is that player, a friend now.
	 */
	public static void create(String playerId, Player.GetPlayerCallback cb) {
		update("friendships/create", playerId, cb);
	}

	/**
	 * 取消关注: the current player stops following the player; the answer is that player.
	 */
	public static void destroy(String playerId, Player.GetPlayerCallback cb) {
		update("friendships/destroy", playerId, cb);
	}

	private static void update(final String path, final String playerId, final Player.GetPlayerCallback cb) {
		new UpdateRequest() {

			// Both paths use this parser type, so destroy's answer is read as a Player in the same
			// way as create's.
			@Override
			public int getParserType() {
				// a Player
				return ParserFactory.TYPE_FRIENDSHIPS_CREATE;
			}

			@Override
			public String getPath() {
				return path;
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("player_id", playerId);
				return params;
			}

			@Override
			public void onSuccess(Object obj) {
				// A null callback is allowed; the answer is then dropped.
				if (cb != null)
					cb.onSuccess((Player) obj);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	public static PropertyClass getPropertyClass() {
		return new PropertyClass(Friendship.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Friendship();
			}
		};
	}
}
