/*
 * Defines a feed entry and how to fetch and parse it. listActivities sends the player id to the
 * activities path, and the parser chosen by getParserType turns the reply into a list for the
 * callback. getResourceClass registers four fields: created is read as a Date, and player and
 * source game are nested resources. SourceGame has its own table for its single name field.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.DateProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.property.StringProperty;
import com.talvetro.gc.request.JsonRequest;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 动态消息: one entry of the news feed, what a player did and in which game.
 */
public class Activities extends Property {
	public static final String CLASS_NAME = "Activities";
	private static final long serialVersionUID = 4436000128606262931L;
	private static final String PLAYER = "player";
	private static final String CONTENT = "content";
	private static final String CREATED = "created";
	private static final String SOURCE_GAME = "source_game";

	public Player player;

	public String content;

	public Date created;

	/** 来源游戏，可能为null */
	public SourceGame sourceGame;

	public interface ListActivitiesCallback extends RequestCallback {
		public void onSuccess(List<Activities> activities);
	}

	/**
	 * 动态消息 of the player and of the players the player follows, newest first.
	 */
	public static void listActivities(final String playerId, final ListActivitiesCallback cb) {
		new JsonRequest() {

			@Override
			public int getParserType() {
				return ParserFactory.TYPE_ACTIVITIES;
			}

			@Override
			public String getPath() {
				return "activities";
			}

			@Override
			public HashMap<String, String> getData() {
				HashMap<String, String> params = new HashMap<String, String>();
				// The id is put in as given, even null; nothing is checked here.
				params.put("player_id", playerId);
				return params;
			}

			// The unchecked cast trusts the parser to return a List of Activities; because of
			// erasure, elements of another type would fail only when the caller reads them.
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj) {
				// A null callback means the result is discarded.
				if (cb != null)
					cb.onSuccess((List<Activities>) obj);
			}

			@Override
			public void onFail(String info) {
				if (cb != null)
					cb.onFail(info);
			}
		}.makeRequest();
	}

	/**
	 * Rebuilt on every call; the keys are JSON field names, and each property reads or writes one
	 * public field of an Activities instance.
	 */
	public static PropertyClass getResourceClass() {
		PropertyClass pc = new PropertyClass(Activities.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new Activities();
			}
		};

		HashMap<String, AbstractProperty> properties = pc.properties;
		properties.put(PLAYER, new NestedProperty(Player.class) {

			@Override
			public Property get(Property res) {
				return ((Activities) res).player;
			}

			@Override
			public void set(Property res, Property value) {
				((Activities) res).player = (Player) value;
			}
		});
		properties.put(CONTENT, new StringProperty(CONTENT) {

			@Override
			public String get(Property res) {
				return ((Activities) res).content;
			}

			@Override
			public void set(Property res, String value) {
				((Activities) res).content = value;
			}
		});
		// DateProperty turns the created value into a Date; the text format is decided inside it.
		properties.put(CREATED, new DateProperty(CREATED) {

			@Override
			public Date get(Property res) {
				return ((Activities) res).created;
			}

			@Override
			public void set(Property res, Date value) {
				((Activities) res).created = value;
			}
		});
		// Mapped under source_game while the field is named sourceGame, so here the JSON name
		// differs from the Java name.
		properties.put(SOURCE_GAME, new NestedProperty(SourceGame.class) {

			@Override
			public Property get(Property res) {
				return ((Activities) res).sourceGame;
			}

			@Override
			public void set(Property res, Property value) {
				((Activities) res).sourceGame = (SourceGame) value;
			}
		});
		return pc;
	}

	/**
	 * The game an activity came from.
	 */
	public static final class SourceGame extends Property {
		public static final String CLASS_NAME = "SourceGame";
		private static final long serialVersionUID = -744283069001561695L;
		private static final String NAME = "name";

		public String name;

		/**
		 * A separate table for the nested game entry, with its own factory and one string property
		 * for name.
		 */
		public static PropertyClass getResourceClass() {
			PropertyClass pc = new PropertyClass(SourceGame.class, CLASS_NAME) {
				@Override
				public Property factory() {
					return new SourceGame();
				}
			};

			pc.properties.put(NAME, new StringProperty(NAME) {

				@Override
				public String get(Property res) {
					return ((SourceGame) res).name;
				}

				@Override
				public void set(Property res, String value) {
					((SourceGame) res).name = value;
				}
			});
			return pc;
		}
	}
}
