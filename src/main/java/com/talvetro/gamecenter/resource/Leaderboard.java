/*
 * Holds one leaderboard's data as public fields and connects it to the server layer.
 * getPropertyClass builds a PropertyClass whose factory makes blank Leaderboard objects and whose
 * properties map ties each wire key to a getter and setter on one field, so code holding only a
 * key can fill or read that field. loadLeaderboard and listLeaderboards each start a JsonRequest
 * and pass its result or failure message to a caller-supplied callback, which may be null. The two
 * icon helpers only rewrite the stored icon_url string and make no request.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;
import java.util.List;

/**
 * 排行榜的资源类
 * 
 */
public class Leaderboard extends Property {
	private static final long serialVersionUID = 3633711877579254972L;
	private static final String FORMATTER = "formatter";
	private static final String PARTICIPATED_FRIENDS = "participated_friends";
	private static final String PARTICIPANTS = "participants";
	private static final String ICON_URL = "icon_url";
	private static final String IDENTIFIER = "identifier";
	private static final String MYRANK_AT_ALL = "myrank_at_all";
	private static final String MYRANK_AT_FRIENDS = "myrank_at_friends";
	private static final String GAME = "game";
	private static final String TITLE = "title";
	private static final String ID = "id";
	public static final String CLASS_NAME = "Leaderboard";
	public String id;
	public String title;
	public String identifier;
	public String icon_url;
	public int participants;
	public int participated_friends;
	public String formatter;

	public int myrank_at_all;
	public int myrank_at_friends;

	public Game game;

	public static final String getSmallIconUrl(Leaderboard leaderboard) {
		String iconUrl = null;
		if (null == leaderboard) {
			return null;
		}

		iconUrl = leaderboard.icon_url;
		if (null == iconUrl) {
			return null;
		}
		final String leaderboardName = "leaderboards";
		final String cornorName = "corners";
		iconUrl = iconUrl.replace(leaderboardName, cornorName);
		int idx = iconUrl.lastIndexOf(".");
		if (-1 != idx) {
			iconUrl = iconUrl.substring(0, idx) + "-58-58" + iconUrl.substring(idx);
		}
		return iconUrl;
	}

	public static final String getLargeIconUrl(Leaderboard leaderboard) {
		String iconUrl = null;
		if (null == leaderboard) {
			return null;
		}

		iconUrl = leaderboard.icon_url;
		if (null == iconUrl) {
			return null;
		}
		final String leaderboardName = "leaderboards";
		final String cornorName = "corners";
		iconUrl = iconUrl.replace(leaderboardName, cornorName);
		return iconUrl;
	}

	/**
	 * Builds a new descriptor on each call; the anonymous factory lets generic code create blank
	 * Leaderboard instances before filling them through the accessors below.
	 */
	public static final PropertyClass getPropertyClass() {
		final PropertyClass propertyClass = new PropertyClass(Leaderboard.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Leaderboard();
			}
		};
		// The descriptor's own map is filled in place; each key constant is both the map key and
		// the name given to its accessor. Every accessor casts its argument to Leaderboard, so
		// using them with another Property type throws ClassCastException.
		final HashMap<String, AbstractProperty> properties = propertyClass.properties;
		properties.put(ID, new StringProperty(ID) {

			@Override
			public String get(Property property) {
				return ((Leaderboard) property).id;
			}

			@Override
			public void set(Property property, String value) {
				((Leaderboard) property).id = value;
			}
		});
		properties.put(TITLE, new StringProperty(TITLE) {

			@Override
			public String get(Property property) {
				return ((Leaderboard) property).title;
			}

			@Override
			public void set(Property property, String value) {
				((Leaderboard) property).title = value;
			}
		});
		properties.put(IDENTIFIER, new StringProperty(IDENTIFIER) {

			@Override
			public String get(Property property) {
				return ((Leaderboard) property).identifier;
			}

			@Override
			public void set(Property property, String value) {
				((Leaderboard) property).identifier = value;
			}
		});
		properties.put(ICON_URL, new StringProperty(ICON_URL) {

			@Override
			public String get(Property property) {
				return ((Leaderboard) property).icon_url;
			}

			@Override
			public void set(Property property, String value) {
				((Leaderboard) property).icon_url = value;
			}
		});
		properties.put(PARTICIPANTS, new IntProperty(PARTICIPANTS) {

			@Override
			public int get(Property property) {
				return ((Leaderboard) property).participants;
			}

			@Override
			public void set(Property property, int value) {
				((Leaderboard) property).participants = value;
			}
		});
		properties.put(PARTICIPATED_FRIENDS, new IntProperty(PARTICIPATED_FRIENDS) {

			@Override
			public int get(Property property) {
				return ((Leaderboard) property).participated_friends;
			}

			@Override
			public void set(Property property, int value) {
				((Leaderboard) property).participated_friends = value;
			}
		});
		properties.put(FORMATTER, new StringProperty(FORMATTER) {

			@Override
			public String get(Property property) {
				return ((Leaderboard) property).formatter;
			}

			@Override
			public void set(Property property, String value) {
				((Leaderboard) property).formatter = value;
			}
		});
		properties.put(MYRANK_AT_ALL, new IntProperty(MYRANK_AT_ALL) {

			@Override
			public int get(Property property) {
				return ((Leaderboard) property).myrank_at_all;
			}

			@Override
			public void set(Property property, int value) {
				((Leaderboard) property).myrank_at_all = value;
			}
		});
		properties.put(MYRANK_AT_FRIENDS, new IntProperty(MYRANK_AT_FRIENDS) {

			@Override
			public int get(Property property) {
				return ((Leaderboard) property).myrank_at_friends;
			}

			@Override
			public void set(Property property, int value) {
				((Leaderboard) property).myrank_at_friends = value;
			}
		});
		// Unlike the scalar entries, this accessor is built from Game.class rather than a key
		// name, and set casts its value to Game; the game field stays null until something sets
		// it.
		properties.put(GAME, new NestedProperty(Game.class) {

			@Override
			public Property get(Property property) {
				return ((Leaderboard) property).game;
			}

			@Override
			public void set(Property property, Property value) {
				((Leaderboard) property).game = (Game) value;
			}
		});
		return propertyClass;
	}

	/**
	 * Sends one request to "leaderboards/show" with leaderboard_id as its only parameter. The
	 * method returns right after makeRequest; results arrive only through the callback, and a null
	 * callback drops them.
	 */
	public static final void loadLeaderboard(String leaderboardID, final LeaderboardCallback callback) {
		// Built once and captured by the request, so every getData call returns this same map.
		final HashMap<String, String> data = new HashMap<String, String>();
		data.put("leaderboard_id", leaderboardID);
		JsonRequest jsonRequest = new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_LEADERBOARDS_SHOW;
			}

			@Override
			public String getPath() {
				return "leaderboards/show";
			}

			@Override
			public void onFail(String message) {
				if (null != callback) {
					callback.onFail(message);
				}
			}

			@Override
			public HashMap<String, String> getData() {
				return data;
			}

			@Override
			public void onSuccess(Object object) {
				// The cast assumes the object delivered for TYPE_LEADERBOARDS_SHOW is a
				// Leaderboard; anything else throws ClassCastException here.
				if (null != callback) {
					callback.onSuccess((Leaderboard) object);
				}
			}
		};
		jsonRequest.makeRequest();
	}

	/**
	 * 列举出指定游戏所定义的所有排行榜，gameID为null时使用当前游戏
	 * 
	 * @param gameID
	 *            : 游戏ID，可以为null
	 * @param callback
	 *            : ListLeaderboardsCallback的单实例
	 */
	public static final void listLeaderboards(final String gameID, final ListLeaderboardsCallback callback) {
		new JsonRequest() {
			@Override
			public void onFail(String message) {
				if (null != callback) {
					callback.onFail(message);
				}
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_LEADERBOARDS;
			}

			@Override
			public String getPath() {
				return "leaderboards";
			}

			@Override
			public HashMap<String, String> getData() {
				final HashMap<String, String> data = new HashMap<String, String>();
				// The game id is resolved when getData runs, not when listLeaderboards is called;
				// a null gameID takes the id of DGCInternal's current game at that moment.
				data.put("game_id", gameID == null ? DGCInternal.getInstance().getCurrentGame().id : gameID);
				return data;
			}

			@Override
			public void onSuccess(Object object) {
				if (null != callback) {
					// Unchecked cast: the element type is not checked here, so a mismatch would
					// surface only when an element is used as a Leaderboard.
					callback.onSuccess((List<Leaderboard>) object);
				}
			}
		}.makeRequest();
	}

	/**
	 * loadLeaderboard回调的接口
	 */
	public interface LeaderboardCallback extends RequestCallback {

		/**
		 * 该方法为loadLeaderboard调用结束的回调的实现
		 * 
		 * @param leaderboard
		 *            被拉取的排行榜的实体
		 */
		void onSuccess(Leaderboard leaderboard);
	}

	/**
	 * listLeaderboards回调的接口
	 */
	public interface ListLeaderboardsCallback extends RequestCallback {

		/**
		 * 该方法为listLeaderboards调用结束的回调的实现
		 * 
		 * @param leaderboards
		 *            游戏所定义的所有排行榜
		 */
		void onSuccess(List<Leaderboard> leaderboards);

	}
}
