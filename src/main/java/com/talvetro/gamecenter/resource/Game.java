/*
 * Models one game record and how it maps to and from keyed data, and sends the game list and
 * detail requests. getPropertyClass and CursorGames.getResourceClass each register one get/set
 * accessor per key that reads or writes the matching public field, and factory supplies the empty
 * instance those accessors fill. Each static request method builds an anonymous JsonRequest that
 * supplies a path, parameters and a parser type, then starts it with makeRequest. Results reach
 * the caller only through onSuccess or onFail on the given callback, and a null callback is
 * skipped. getLargeIconUrl and getSmallIconUrl derive icon addresses from icon_url by text
 * substitution.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Game extends Property {
	private static final long serialVersionUID = 9177128878358874995L;

	/**
	 * Name the property class is registered under; the constants below are the keys each field is
	 * mapped to.
	 */
	public static final String CLASS_NAME = "Game";
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String ABBREVIATED_NAME = "abbreviated_name";
	private static final String DESCRIPTION = "description";
	private static final String ICON_URL = "icon_url";
	private static final String RELEASE_DATE = "release_date";
	private static final String BUNDLE_ID = "bundle_id";
	private static final String PLAYED = "played";
	private static final String GAINED = "gained";
	private static final String BRAND = "brand";
	private static final String PICTURE = "picture";
	private static final String TOTAL_ACTIVE_CHALLENGES = "total_active_challenges";

	public String id;
	public String name;
	public String abbreviated_name;
	public String description;
	public String icon_url;
	public Date release_date;
	public String bundle_id;
	public boolean played;
	public int gained;
	public String brand;
	public String picture;
	/**
	 * Filled from the total_active_challenges key; every other field name here matches its key.
	 */
	public int totalActiveChallenges;

	/**
	 * Replaces every occurrence of "games" in icon_url with "corners", so img/games/42.png becomes
	 * img/corners/42.png; returns null when the game or its icon_url is null.
	 */
	public static final String getLargeIconUrl(Game game) {
		return game == null ? null
				: ((null == game.icon_url) ? null : game.icon_url.replace("games", "corners"));
	}

	/**
	 * Builds a new PropertyClass on every call; each accessor casts the Property it is given to
	 * Game, so it must only be passed Game instances.
	 */
	public static final PropertyClass getPropertyClass() {
		// factory returns a blank Game whose fields the accessors below then fill.
		PropertyClass pc = new PropertyClass(Game.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Game();
			}
		};
		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(ID, new StringProperty(ID) {

			@Override
			public String get(Property res) {
				return ((Game) res).id;
			}

			@Override
			public void set(Property res, String value) {
				((Game) res).id = value;
			}
		});
		properties.put(NAME, new StringProperty(NAME) {

			@Override
			public String get(Property res) {
				return ((Game) res).name;
			}

			@Override
			public void set(Property res, String value) {
				((Game) res).name = value;
			}
		});
		properties.put(ABBREVIATED_NAME, new StringProperty(ABBREVIATED_NAME) {

			@Override
			public String get(Property res) {
				return ((Game) res).abbreviated_name;
			}

			@Override
			public void set(Property res, String value) {
				((Game) res).abbreviated_name = value;
			}
		});
		properties.put(DESCRIPTION, new StringProperty(DESCRIPTION) {

			@Override
			public String get(Property res) {
				return ((Game) res).description;
			}

			@Override
			public void set(Property res, String value) {
				((Game) res).description = value;
			}
		});
		properties.put(ICON_URL, new StringProperty(ICON_URL) {

			@Override
			public String get(Property res) {
				return ((Game) res).icon_url;
			}

			@Override
			public void set(Property res, String value) {
				((Game) res).icon_url = value;
			}
		});
		// The DateProperty accessor hands set a Date value rather than raw text.
		properties.put(RELEASE_DATE, new DateProperty(RELEASE_DATE) {

			@Override
			public Date get(Property res) {
				return ((Game) res).release_date;
			}

			@Override
			public void set(Property res, Date value) {
				((Game) res).release_date = value;
			}
		});
		properties.put(BUNDLE_ID, new StringProperty(BUNDLE_ID) {

			@Override
			public String get(Property res) {
				return ((Game) res).bundle_id;
			}

			@Override
			public void set(Property res, String value) {
				((Game) res).bundle_id = value;
			}
		});
		properties.put(PLAYED, new BooleanProperty(PLAYED) {

			@Override
			public boolean get(Property res) {
				return ((Game) res).played;
			}

			@Override
			public void set(Property res, boolean value) {
				((Game) res).played = value;
			}
		});
		properties.put(GAINED, new IntProperty(GAINED) {

			@Override
			public int get(Property res) {
				return ((Game) res).gained;
			}

			@Override
			public void set(Property res, int value) {
				((Game) res).gained = value;
			}
		});
		properties.put(BRAND, new StringProperty(BRAND) {

			@Override
			public String get(Property res) {
				return ((Game) res).brand;
			}

			@Override
			public void set(Property res, String value) {
				((Game) res).brand = value;
			}
		});
		properties.put(PICTURE, new StringProperty(PICTURE) {

			@Override
			public String get(Property res) {
				return ((Game) res).picture;
			}

			@Override
			public void set(Property res, String value) {
				((Game) res).picture = value;
			}
		});
		properties.put(TOTAL_ACTIVE_CHALLENGES, new IntProperty(TOTAL_ACTIVE_CHALLENGES) {

			@Override
			public int get(Property res) {
				return ((Game) res).totalActiveChallenges;
			}

			@Override
			public void set(Property res, int value) {
				((Game) res).totalActiveChallenges = value;
			}
		});
		return pc;
	}

	/**
	 * Applies the same games-to-corners substitution as getLargeIconUrl, then inserts -58-58
	 * before the last dot, so img/games/42.png becomes img/corners/42-58-58.png; if the address
	 * has no dot, no suffix is added.
	 */
	public static final String getSmallIconUrl(Game game) {
		if (game == null || null == game.icon_url)
			return null;
		String smallIconUrl = game.icon_url.replace("games", "corners");
		int i = smallIconUrl.lastIndexOf(".");
		if (-1 != i)
			smallIconUrl = smallIconUrl.substring(0, i) + "-58-58" + smallIconUrl.substring(i);
		return smallIconUrl;
	}

	/**
	 * One page of games plus cursors for the neighbouring pages; listMore and listRecommend cast
	 * their results to this type.
	 */
	public static final class CursorGames extends Property {
		private static final long serialVersionUID = 6230536215758541203L;
		private static final String PREV_CURSOR = "prev_cursor";
		private static final String NEXT_CURSOR = "next_cursor";
		public final static String CLASS_NAME = "CursorGames";
		public static final String GAMES = "games";
		public List<Game> games;
		/**
		 * Both cursors start at -1 and keep that value unless their accessors set them.
		 */
		public int nextCursor = -1;
		public int prevCursor = -1;

		public static final PropertyClass getResourceClass() {
			PropertyClass pc = new PropertyClass(CursorGames.class, CLASS_NAME) {
				@Override
				public Property factory() {
					return new CursorGames();
				}
			};

			HashMap<String, AbstractProperty> properties = pc.properties;
			// ArrayProperty receives Game.class as the element type; set stores the list with an
			// unchecked cast, so the list must hold only Game objects.
			properties.put(GAMES, new ArrayProperty(Game.class) {

				@Override
				public List<? extends Property> get(Property res) {
					return ((CursorGames) res).games;
				}

				@Override
				public void set(Property res, List<?> value) {
					((CursorGames) res).games = (List<Game>) value;
				}
			});
			properties.put(NEXT_CURSOR, new IntProperty(NEXT_CURSOR) {

				@Override
				public int get(Property res) {
					return ((CursorGames) res).nextCursor;
				}

				@Override
				public void set(Property res, int value) {
					((CursorGames) res).nextCursor = value;
				}
			});
			properties.put(PREV_CURSOR, new IntProperty(PREV_CURSOR) {

				@Override
				public int get(Property res) {
					return ((CursorGames) res).prevCursor;
				}

				@Override
				public void set(Property res, int value) {
					((CursorGames) res).prevCursor = value;
				}
			});
			return pc;
		}
	}

	/**
	 * Receives a CursorGames page from listMore or listRecommend; onFail is inherited from
	 * RequestCallback.
	 */
	public interface ListCallback extends RequestCallback {
		public void onSuccess(CursorGames cursorGames);
	}

	public interface OpenGameCallback extends RequestCallback {
		public void onSuccess(Game game);
	}

	/**
	 * Copies every field of the given game into this one. Strings and the release_date Date are
	 * shared by reference, so a later change to that Date object shows in both games. Throws
	 * NullPointerException when the source is null.
	 */
	public final void copyGame(Game game) {
		if (game == null)
			throw new NullPointerException("can not copy a null game");
		this.id = game.id;
		this.name = game.name;
		this.abbreviated_name = game.abbreviated_name;
		this.description = game.description;
		this.icon_url = game.icon_url;
		this.release_date = game.release_date;
		this.bundle_id = game.bundle_id;
		this.played = game.played;
		this.gained = game.gained;
		this.brand = game.brand;
		this.picture = game.picture;
		this.totalActiveChallenges = game.totalActiveChallenges;
	}

	/**
	 * Resolves to the private overload with null params, so the request carries no parameter map
	 * at all.
	 */
	public static void listMore(final ListCallback callback) {
		listMore(null, callback);
	}

	/**
	 * Pages through games/more with at most one cursor. Passing both cursors throws
	 * IllegalArgumentException. Passing neither sends an empty map, unlike the one-argument
	 * overload, which sends null.
	 */
	public static void listMore(final ListCallback callback, String nextCursor, String prevCursor) {
		if (nextCursor != null && prevCursor != null)
			throw new IllegalArgumentException("one of nextCursor and prevCursor should be null");

		final HashMap<String, String> params = new HashMap<String, String>();
		if (nextCursor != null)
			params.put("next_cursor", nextCursor);
		if (prevCursor != null)
			params.put("prev_cursor", prevCursor);
		listMore(params, callback);
	};

	/**
	 * Shared by both public listMore overloads; getData returns the captured params unchanged. A
	 * null response object is dropped without calling the callback, so in that case the caller
	 * hears nothing.
	 */
	private static void listMore(final HashMap<String, String> params, final ListCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				// Uses the same bare parser type as listRecommend; both results are cast to
				// CursorGames.
				return -4;
			}

			@Override
			public String getPath() {
				return "games/more";
			}

			@Override
			public HashMap<String, String> getData() {
				return params;
			}

			@Override
			public void onSuccess(Object obj) {
				if (obj != null && cb != null) {
					cb.onSuccess((CursorGames) obj);
				}
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	/**
	 * Fetches games/recommend with no parameters; as in listMore, a null result is not passed on
	 * to the callback.
	 */
	public static void listRecommend(final ListCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return -4;
			}

			@Override
			public String getPath() {
				return "games/recommend";
			}

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			public void onSuccess(Object obj) {
				if (obj != null && cb != null) {
					cb.onSuccess((CursorGames) obj);
				}
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	/**
	 * Requests games/show for one game_id; unlike the list methods, the cast result is passed to
	 * the callback even when it is null.
	 */
	public static void openGame(final String gameID, final OpenGameCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_GAMES_SHOW;
			}

			@Override
			public String getPath() {
				return "games/show";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("game_id", gameID);
				return params;
			}

			@Override
			public void onSuccess(Object obj) {
				Game game = (Game) obj;
				if (cb != null)
					cb.onSuccess(game);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}
}
