/*
 * Models a game-center player as a Property and provides calls that ask the server for players,
 * friends and followers. Each call builds an anonymous JsonRequest that supplies parameters from
 * getData, a path from getPath and a parser type from getParserType. It then passes the response,
 * cast to the type that parser type yields, to the caller's callback, and a null callback drops
 * the result. getPropertyClass pairs each key string with a get/set on one Player field, and
 * FriendsOrFollowers does the same for a page of players plus two cursors. The instance methods
 * listFriends, listFollowers and listPlayRecords read this player's id when called, so it should
 * be filled first.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.DGCInternal;
import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.BooleanProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.FloatProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Public fields are written either through the accessors registered in getPropertyClass or in bulk
 * by copyPlayer.
 */
public final class Player extends Property {

	/**
	 * Name given to the PropertyClass built in getPropertyClass.
	 */
	public static final String CLASS_NAME = "Player";

	/**
	 * Keys under which getPropertyClass registers each field's accessor; changing a string changes
	 * which key fills that field.
	 */
	private static final String ID = "id";
	private static final String UUID = "uuid";
	private static final String NICKNAME = "nickname";
	private static final String VIP_LEVEL = "vip_level";
	private static final String VIP_EXPIRE_DATE = "vip_expire_date";
	private static final String AVATAR_URL = "avatar_url";
	private static final String MESSAGE = "message";
	private static final String POINTS = "points";
	private static final String LEVEL = "level";
	private static final String GENDER = "gender";
	private static final String STATUS = "status";
	private static final String CREATED = "created";
	private static final String IS_FRIEND = "is_friend";
	private static final String IS_VIP = "is_vip";

	private static final String IS_SINA_BINDED = "is_sina_binded";
	private static final String IS_SINA_FRIEND = "is_sina_friend";
	private static final String CURRLEVEL_POINTS = "currlevel_points";
	private static final String NEXTLEVEL_POINTS = "nextlevel_points";
	private static final String POINTS_RANK = "points_rank";
	private static final String BIRTHDAY = "birthday";
	private static final String TOTAL_FRIENDS = "total_friends";
	private static final String TOTAL_GAMES = "total_games";
	private static final String TOTAL_ACTIVE_CHALLENGES = "total_active_challenges";

	/**
	 * Three labels at indexes 0 to 2; a gender value outside that range has no label in this
	 * array.
	 */
	public static final String[] GENDER_STRINGS = { "保密", "男", "女" };

	/**
	 * Callback for calls whose response is a single Player; errors arrive through the onFail
	 * method that every request here calls on it.
	 */
	public static interface GetPlayerCallback extends RequestCallback {
		public void onSuccess(Player player);
	}

	private static final long serialVersionUID = -7118103227364831789L;

	// basic properties
	public String id;
	public String nickname;
	public String avatarUrl;
	public int status;
	public int gender;
	public String message;
	public int points;
	public int level;
	/**
	 * this Player is my friend
	 */
	public boolean isFriend;
	public String uuid;
	public Date created;
	public Date vipExpireDate;
	public int vipLevel;
	/**
	 * this Player is a VIP
	 */
	public boolean isVip;
	public boolean isSinaBinded;
	public boolean isSinaFriend;
	public int currLevelPoints;

	/**
	 * points to reach to the next level
	 */
	public int nextLevelPoints;
	public float pointsRank;

	/**
	 * optional properties
	 */
	public Date birthday;
	/**
	 * These counts stay 0, and birthday stays null, unless their setters run.
	 */
	public int totalFriendsCount;
	public int totalGamesCount;
	public int totalActiveChallengesCount;

	// helpers
	public static final String getSmallAvatarUrl(Player player) {
		// String.replace swaps every occurrence of "medium", so a URL such as ".../medium/a.png"
		// becomes ".../small/a.png". A URL without "medium" comes back unchanged, and a null
		// player or null avatarUrl gives null.
		return player == null ? null
				: player.avatarUrl == null ? null : player.avatarUrl.replace(
						"medium", "small");
	}

	/**
	 * Same rule as getSmallAvatarUrl, with "large" as the replacement.
	 */
	public static final String getLargeAvatarUrl(Player player) {
		return player == null ? null
				: player.avatarUrl == null ? null : player.avatarUrl.replace(
						"medium", "large");
	}

	/**
	 * The same player, as the server's id tells, whichever answer the object came from; so a list
	 * finds the player that another view holds.
	 */
	@Override
	public boolean equals(Object o) {
		// A null id on this object makes the result false for every argument, even the object
		// itself, so a Player without an id matches nothing in a list.
		return o instanceof Player && id != null && id.equals(((Player) o).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, consistent with equals, which never matches such a player.
		return id == null ? 0 : id.hashCode();
	}

	/**
	 * Callback for calls whose response is a list of players.
	 */
	public static interface ListPlayerCallback extends RequestCallback {
		public void onSuccess(List<Player> players);
	}

	/**
	 * Requests players/recommend and sends no data map.
	 */
	public static final void listRecommend(final ListPlayerCallback cb) {

		new JsonRequest() {

			@Override
			public HashMap<String, String> getData() {
				return null;
			}

			@Override
			public String getPath() {
				return "players/recommend";
			}

			@Override
			public int getParserType() {
				// The same parser type as listGurus; onSuccess relies on it producing a List of
				// Player for the unchecked cast below.
				return ParserFactory.TYPE_PLAYERS_LIMITED;
			}

			@Override
			public void onSuccess(Object response) {

				// A null callback is allowed; the response is then discarded.
				if (cb != null) {

					cb.onSuccess((List<Player>) response);
				}
			}

			@Override
			public void onFail(String error) {

				if (cb != null) {

					cb.onFail(error);
				}
			}
		}.makeRequest();
	}

	/**
	 * A null gameID means the game currently held by DGCInternal.
	 */
	public static final void listGurus(final String gameID,
			final ListPlayerCallback cb) {

		new JsonRequest() {

			@Override
			public HashMap<String, String> getData() {

				HashMap<String, String> map = new HashMap<String, String>();
				// The value is evaluated when getData runs. For example, gameID "g7" sends
				// game_id=g7, while null sends the current game's id, which needs a current game
				// to be set at that moment.
				map.put("game_id",
						gameID != null ? gameID : DGCInternal.getInstance()
								.getCurrentGame().id);

				return map;
			}

			@Override
			public String getPath() {
				return "players/gurus";
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERS_LIMITED;
			}

			@Override
			public void onSuccess(Object response) {

				if (cb != null) {

					cb.onSuccess((List<Player>) response);
				}
			}

			@Override
			public void onFail(String error) {

				if (cb != null) {

					cb.onFail(error);
				}
			}
		}.makeRequest();
	}

	/**
	 * Each filter is sent only when given. For example, name "bob", city null, ageRange null and
	 * gender -1 send just q=bob, while gender 2 would add gender=2. ageRange goes through as the
	 * caller's string, unchanged.
	 */
	public static final void searchPlayer(final String name, final String city,
			final String ageRange, final int gender,
			final GetPlayerCallback cb) {

		new JsonRequest() {

			@Override
			public String getPath() {

				return "players/search";
			}

			@Override
			public int getParserType() {

				return ParserFactory.TYPE_PLAYERS_SHOW;
			}

			@Override
			public void onSuccess(final Object response) {

				if (cb != null) {

					cb.onSuccess((Player) response);
				}
			}

			@Override
			public void onFail(final String error) {

				if (cb != null) {

					cb.onFail(error);
				}
			}

			@Override
			public HashMap<String, String> getData() {

				final HashMap<String, String> map = new HashMap<String, String>();

				if (name != null) {

					map.put("q", name);
				}

				if (city != null) {

					map.put("city", city);
				}

				if (ageRange != null) {

					map.put("age", ageRange);
				}

				// -1 is the value that leaves gender out; every other int, 0 included, is sent.
				if (-1 != gender) {

					map.put("gender", String.valueOf(gender));
				}

				return map;
			}
		}.makeRequest();
	}

	/**
	 * Always asks for a random player within the current game, unlike listGurus, which accepts an
	 * explicit game.
	 */
	public static final void random(final GetPlayerCallback cb) {

		new JsonRequest() {

			@Override
			public HashMap<String, String> getData() {

				final HashMap<String, String> map = new HashMap<String, String>();
				// Needs DGCInternal to hold a current game; there is no fallback here.
				map.put("game_id", DGCInternal.getInstance().getCurrentGame().id);

				return map;
			}

			@Override
			public String getPath() {

				return "players/random";
			}

			@Override
			public int getParserType() {

				return ParserFactory.TYPE_PLAYERS_SHOW;
			}

			@Override
			public void onSuccess(final Object response) {

				if (cb != null) {

					cb.onSuccess((Player) response);
				}
			}

			@Override
			public void onFail(final String error) {

				if (cb != null) {

					cb.onFail(error);
				}
			}
		}.makeRequest();
	}

	/**
	 * Fetches one player by id through players/show and hands back a single Player.
	 */
	public static final void getPlayer(final String playerId,
			final GetPlayerCallback cb) {

		new JsonRequest() {

			@Override
			public String getPath() {

				return "players/show";
			}

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_PLAYERS_SHOW;
			}

			@Override
			public void onSuccess(final Object response) {

				if (cb != null) {

					cb.onSuccess((Player) response);
				}
			}

			@Override
			public void onFail(final String error) {

				if (cb != null) {

					cb.onFail(error);
				}
			}

			@Override
			public HashMap<String, String> getData() {
				final HashMap<String, String> map = new HashMap<String, String>();
				// playerId goes in as given, including null, because HashMap accepts null values.
				map.put("player_id", playerId);

				return map;
			}
		}.makeRequest();
	}

	/**
	 * Overwrites this object's fields in place, so every holder of this reference sees the new
	 * values. Because equals and hashCode use id, copying a different id into a Player already
	 * stored in a hash-based collection leaves it filed under its old hash.
	 */
	public final void copyPlayer(final Player player) {

		if (player == null) {

			// Thrown before any assignment, so a failed call leaves this player unchanged.
			throw new NullPointerException("can not copy a null Player");
		}

		this.id = player.id;
		this.uuid = player.uuid;
		this.nickname = player.nickname;
		this.gender = player.gender;
		this.avatarUrl = player.avatarUrl;
		this.status = player.status;
		this.message = player.message;
		this.points = player.points;
		this.level = player.level;
		this.isFriend = player.isFriend;
		// Date fields are assigned by reference, so both players share the same Date objects
		// afterwards.
		this.created = player.created;
		this.vipExpireDate = player.vipExpireDate;
		this.vipLevel = player.vipLevel;
		this.isVip = player.isVip;
		this.isSinaBinded = player.isSinaBinded;
		this.isSinaFriend = player.isSinaFriend;
		this.currLevelPoints = player.currLevelPoints;
		this.nextLevelPoints = player.nextLevelPoints;
		this.pointsRank = player.pointsRank;
		this.birthday = player.birthday;
		this.totalFriendsCount = player.totalFriendsCount;
		this.totalGamesCount = player.totalGamesCount;
		this.totalActiveChallengesCount = player.totalActiveChallengesCount;
	}

	/**
	 * Builds a fresh descriptor on each call: a factory for empty Players plus one accessor per
	 * key constant, typed String, int, boolean, float or Date to match its field.
	 */
	public static final PropertyClass getPropertyClass() {

		// factory returns a Player with Java defaults (null, 0, false) for the setters to fill.
		final PropertyClass pc = new PropertyClass(Player.class, CLASS_NAME) {

			@Override
			public Property factory() {

				return new Player();
			}
		};

		// The descriptor's own map is filled directly; a second put under the same key would
		// replace the first accessor.
		final HashMap<String, AbstractProperty> properties = pc.properties;

		// all properties below are very simple to understand.
		properties.put(ID, new StringProperty(ID) {

			@Override
			public String get(final Property p) {

				return ((Player) p).id;
			}

			@Override
			public void set(final Property p, final String value) {

				((Player) p).id = value;
			}
		});

		properties.put(UUID, new StringProperty(UUID) {

			@Override
			public String get(final Property p) {

				return ((Player) p).uuid;
			}

			@Override
			public void set(final Property p, final String value) {

				((Player) p).uuid = value;
			}
		});

		properties.put(NICKNAME, new StringProperty(NICKNAME) {

			@Override
			public String get(final Property p) {

				return ((Player) p).nickname;
			}

			@Override
			public void set(final Property p, final String value) {

				((Player) p).nickname = value;
			}
		});

		properties.put(GENDER, new IntProperty(GENDER) {

			@Override
			public int get(final Property p) {

				return ((Player) p).gender;
			}

			@Override
			public void set(final Property p, final int value) {

				((Player) p).gender = value;
			}
		});

		properties.put(AVATAR_URL, new StringProperty(AVATAR_URL) {

			@Override
			public String get(final Property p) {

				return ((Player) p).avatarUrl;
			}

			@Override
			public void set(final Property p, final String value) {

				((Player) p).avatarUrl = value;
			}
		});

		properties.put(STATUS, new IntProperty(STATUS) {

			@Override
			public int get(final Property p) {

				return ((Player) p).status;
			}

			@Override
			public void set(final Property p, final int value) {

				((Player) p).status = value;
			}
		});

		properties.put(MESSAGE, new StringProperty(MESSAGE) {

			@Override
			public String get(final Property p) {

				return ((Player) p).message;
			}

			@Override
			public void set(final Property p, final String value) {

				((Player) p).message = value;
			}
		});

		properties.put(POINTS, new IntProperty(POINTS) {

			@Override
			public int get(final Property p) {

				return ((Player) p).points;
			}

			@Override
			public void set(final Property p, final int value) {

				((Player) p).points = value;
			}
		});

		properties.put(LEVEL, new IntProperty(LEVEL) {

			@Override
			public int get(final Property p) {

				return ((Player) p).level;
			}

			@Override
			public void set(final Property p, final int value) {

				((Player) p).level = value;
			}
		});

		properties.put(IS_FRIEND, new BooleanProperty(IS_FRIEND) {

			@Override
			public boolean get(final Property p) {

				return ((Player) p).isFriend;
			}

			@Override
			public void set(final Property p, final boolean value) {

				((Player) p).isFriend = value;
			}
		});

		properties.put(CREATED, new DateProperty(CREATED) {

			@Override
			public Date get(final Property p) {

				return ((Player) p).created;
			}

			@Override
			public void set(final Property p, final Date value) {

				((Player) p).created = value;
			}
		});

		properties.put(VIP_EXPIRE_DATE, new DateProperty(VIP_EXPIRE_DATE) {

			@Override
			public Date get(final Property p) {

				return ((Player) p).vipExpireDate;
			}

			@Override
			public void set(final Property p, final Date value) {

				((Player) p).vipExpireDate = value;
			}
		});

		properties.put(VIP_LEVEL, new IntProperty(VIP_LEVEL) {

			@Override
			public int get(final Property p) {

				return ((Player) p).vipLevel;
			}

			@Override
			public void set(final Property p, final int value) {

				((Player) p).vipLevel = value;
			}
		});

		properties.put(IS_VIP, new BooleanProperty(IS_VIP) {

			@Override
			public boolean get(final Property p) {

				return ((Player) p).isVip;
			}

			@Override
			public void set(final Property p, final boolean value) {

				((Player) p).isVip = value;
			}
		});

		properties.put(IS_SINA_BINDED, new BooleanProperty(IS_SINA_BINDED) {

			@Override
			public boolean get(final Property p) {

				return ((Player) p).isSinaBinded;
			}

			@Override
			public void set(final Property p, final boolean value) {

				((Player) p).isSinaBinded = value;
			}
		});

		properties.put(IS_SINA_FRIEND, new BooleanProperty(IS_SINA_FRIEND) {

			@Override
			public boolean get(final Property p) {

				return ((Player) p).isSinaFriend;
			}

			@Override
			public void set(final Property p, final boolean value) {

				((Player) p).isSinaFriend = value;
			}
		});

		properties.put(CURRLEVEL_POINTS, new IntProperty(CURRLEVEL_POINTS) {

			@Override
			public int get(final Property p) {

				return ((Player) p).currLevelPoints;
			}

			@Override
			public void set(final Property p, final int value) {

				((Player) p).currLevelPoints = value;
			}
		});

		properties.put(NEXTLEVEL_POINTS, new IntProperty(NEXTLEVEL_POINTS) {

			@Override
			public int get(final Property p) {

				return ((Player) p).nextLevelPoints;
			}

			@Override
			public void set(final Property p, final int value) {

				((Player) p).nextLevelPoints = value;
			}
		});

		// The only float-typed entry; its accessor reads and writes a float rather than an int.
		properties.put(POINTS_RANK, new FloatProperty(POINTS_RANK) {

			@Override
			public float get(final Property p) {

				return ((Player) p).pointsRank;
			}

			@Override
			public void set(final Property p, final float value) {

				((Player) p).pointsRank = value;
			}
		});

		properties.put(BIRTHDAY, new DateProperty(BIRTHDAY) {

			@Override
			public Date get(final Property p) {

				return ((Player) p).birthday;
			}

			@Override
			public void set(final Property p, final Date value) {

				((Player) p).birthday = value;
			}
		});

		properties.put(TOTAL_FRIENDS, new IntProperty(TOTAL_FRIENDS) {

			@Override
			public int get(final Property p) {

				return ((Player) p).totalFriendsCount;
			}

			@Override
			public void set(final Property p, final int value) {

				((Player) p).totalFriendsCount = value;
			}
		});

		properties.put(TOTAL_GAMES, new IntProperty(TOTAL_GAMES) {

			@Override
			public int get(final Property p) {

				return ((Player) p).totalGamesCount;
			}

			@Override
			public void set(final Property p, final int value) {

				((Player) p).totalGamesCount = value;
			}
		});

		// Last entry; any new Player field needs its own key constant, an entry here and a line in
		// copyPlayer to take part in both paths.
		properties.put(TOTAL_ACTIVE_CHALLENGES,
				new IntProperty(TOTAL_ACTIVE_CHALLENGES) {

					@Override
					public int get(final Property p) {

						return ((Player) p).totalActiveChallengesCount;
					}

					@Override
					public void set(final Property p, final int value) {

						((Player) p).totalActiveChallengesCount = value;
					}
				});

		// Returned with all the entries above registered.
		return pc;
	}

	/**
	 * Callback for listFriends and listFollowers; both deliver a FriendsOrFollowers page.
	 */
	public interface ListFriendsOrFollowersCallback extends RequestCallback {

		public void onSuccess(FriendsOrFollowers followers);
	}
	/**
	 * One page of players from the friends or followers calls, plus cursors for moving to
	 * neighbouring pages.
	 */
	public static final class FriendsOrFollowers extends Property {

		private static final long serialVersionUID = -2317991141998222155L;

		public static final String CLASS_NAME = "FriendsOrFollowers";
		/**
		 * Public, unlike the cursor keys, and camelCase, whereas the other keys use underscores.
		 */
		public static final String KEY_PLAYER_LIST = "playerList";

		private static final String PREV_CURSOR = "prev_cursor";
		private static final String NEXT_CURSOR = "next_cursor";

		public List<Player> playerList;
		/**
		 * Both cursors start at -1 and keep that value unless their setters run.
		 */
		public int next_cursor = -1;
		public int prev_cursor = -1;

		public static PropertyClass getPropertyClass() {

			PropertyClass pc = new PropertyClass(FriendsOrFollowers.class,
					CLASS_NAME) {

				@Override
				public Property factory() {
					return new FriendsOrFollowers();
				}
			};

			HashMap<String, AbstractProperty> properties = pc.properties;

			properties.put(NEXT_CURSOR, new IntProperty(NEXT_CURSOR) {

				@Override
				public int get(Property p) {

					return ((FriendsOrFollowers) p).next_cursor;
				}

				@Override
				public void set(Property p, int value) {

					((FriendsOrFollowers) p).next_cursor = value;
				}
			});

			properties.put(PREV_CURSOR, new IntProperty(PREV_CURSOR) {

				@Override
				public int get(Property p) {

					return ((FriendsOrFollowers) p).prev_cursor;
				}

				@Override
				public void set(Property p, int value) {

					((FriendsOrFollowers) p).prev_cursor = value;
				}
			});

			// Registered with Player.class as the element type, so the list is paired with
			// Player's own descriptor.
			properties.put(KEY_PLAYER_LIST, new ArrayProperty(Player.class) {

				// Unchecked cast; the list is stored as given, without copying or checking its
				// elements.
				@Override
				public void set(Property p, List<?> value) {

					((FriendsOrFollowers) p).playerList = (List<Player>) value;
				}

				@Override
				public List<? extends Property> get(Property p) {

					return ((FriendsOrFollowers) p).playerList;
				}
			});

			return pc;
		}
	}

	/**
	 * Sends a prepared map to players/followers; the public overload below builds that map and
	 * checks the cursors.
	 */
	private void listFollowers(final HashMap<String, String> data,
			final ListFriendsOrFollowersCallback cb) {

		new JsonRequest() {

			@Override
			public HashMap<String, String> getData() {

				return data;
			}

			@Override
			public String getPath() {

				return "players/followers";
			}

			@Override
			public int getParserType() {

				return ParserFactory.TYPE_PLAYERS_FOLLOWERS;
			}

			@Override
			public void onSuccess(Object response) {

				// The cast relies on TYPE_PLAYERS_FOLLOWERS yielding a FriendsOrFollowers.
				final FriendsOrFollowers friendsOrFollowers = (FriendsOrFollowers) response;

				if (cb != null) {

					cb.onSuccess(friendsOrFollowers);
				}
			}

			@Override
			public void onFail(String error) {

				if (cb != null) {

					cb.onFail(error);
				}
			}
		}.makeRequest();
	}

	/**
	 * Cursors are strings passed through unchanged; at most one may be non-null.
	 */
	public void listFollowers(final String next_cursor,
			final String prev_cursor, final ListFriendsOrFollowersCallback cb) {

		// The check runs before any map or request is built. For example, next_cursor "20" with
		// prev_cursor null sends player_id and next_cursor=20, both null send only player_id, and
		// both set throw here.
		if (next_cursor != null && prev_cursor != null) {
			throw new IllegalArgumentException(
					"one of nextCursor and prevCursor should be null");
		}

		final HashMap<String, String> map = new HashMap<String, String>();
		// this.id is read now, so the request names whichever id this player holds at call time.
		map.put("player_id", this.id);

		if (next_cursor != null) {

			map.put("next_cursor", next_cursor);
		}

		if (prev_cursor != null) {

			map.put("prev_cursor", prev_cursor);
		}

		this.listFollowers(map, cb);
	}

	/**
	 * Same shape as the private listFollowers, but with the friends path and parser type.
	 */
	private void listFriends(final HashMap<String, String> data,
			final ListFriendsOrFollowersCallback cb) {

		new JsonRequest() {

			@Override
			public HashMap<String, String> getData() {

				return data;
			}

			@Override
			public String getPath() {

				return "players/friends";
			}

			@Override
			public int getParserType() {

				return ParserFactory.TYPE_PLAYERS_FRIENDS;
			}

			@Override
			public void onSuccess(Object response) {

				final FriendsOrFollowers friendsOrFollowers = (FriendsOrFollowers) response;

				if (cb != null) {

					cb.onSuccess(friendsOrFollowers);
				}
			}

			@Override
			public void onFail(String error) {

				if (cb != null) {

					cb.onFail(error);
				}
			}
		}.makeRequest();
	}

	/**
	 * Same cursor rule and map layout as listFollowers; only the private helper it calls differs.
	 */
	public void listFriends(final String next_cursor,
			final String prev_cursor,
			final ListFriendsOrFollowersCallback cb) {

		if (next_cursor != null && prev_cursor != null) {
			throw new IllegalArgumentException(
					"one of nextCursor and prevCursor should be null");
		}

		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("player_id", this.id);

		if (next_cursor != null) {

			map.put("next_cursor", next_cursor);
		}

		if (prev_cursor != null) {

			map.put("prev_cursor", prev_cursor);
		}

		this.listFriends(map, cb);
	}

	/**
	 * Passes null for both cursors, the same as calling the three-argument form with nulls.
	 */
	public void listPlayRecords(PlayRecord.PlayRecords.ListCallback cb) {

		PlayRecord.PlayRecords.listPlayRecords(this.id, null, null, cb);
	}

	/**
	 * Cursors and the callback pass through unchanged; any checks on them happen in
	 * PlayRecord.PlayRecords.listPlayRecords.
	 */
	public void listPlayRecords(String nextCursor, String prevCursor,
			PlayRecord.PlayRecords.ListCallback cb) {

		PlayRecord.PlayRecords.listPlayRecords(this.id, nextCursor, prevCursor,
				cb);
	}
}
