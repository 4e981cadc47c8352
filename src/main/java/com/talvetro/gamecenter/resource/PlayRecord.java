/*
 * Holds a player's play history: PlayRecord wraps one Game, and PlayRecords is one page of them
 * with a next cursor. listPlayRecords builds the query from a player id and at most one cursor,
 * sends it as a JsonRequest to playrecords/player_played and hands the parsed PlayRecords to the
 * ListCallback. Each getPropertyClass maps the JSON keys to fields through getter and setter pairs
 * that the parser calls.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.jsonparser.ParserFactory;
import com.talvetro.gc.property.AbstractProperty;
import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.IntProperty;
import com.talvetro.gc.property.NestedProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;
import com.talvetro.gc.request.JsonRequest;

import java.util.HashMap;
import java.util.List;

/**
 * A game a player has played.
 */
public class PlayRecord extends Property {
	public static final String CLASS_NAME = "PlayRecord";
	private static final long serialVersionUID = -5093766372520264807L;
	private static final String GAME = "game";

	public Game game;

	public static PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(PlayRecord.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new PlayRecord();
			}
		};

		// The "game" key takes a nested Game object; set stores it as given.
		pc.properties.put(GAME, new NestedProperty(Game.class) {

			@Override
			public Property get(Property res) {
				return ((PlayRecord) res).game;
			}

			@Override
			public void set(Property res, Property value) {
				((PlayRecord) res).game = (Game) value;
			}
		});
		return pc;
	}

	/**
	 * One page of a player's play records plus the cursor of the next page.
	 */
	public static final class PlayRecords extends Property {
		public static final String CLASS_NAME = "PlayRecords";
		public static final String PLAY_RECORDS = "playRecords";
		/**
		 * One constant serves as both the map key and the IntProperty's name, so the two cannot
		 * drift apart.
		 */
		private static final String NEXT_CURSOR = "next_cursor";
		private static final long serialVersionUID = 1538307385016437302L;

		public List<PlayRecord> playRecords;
		/**
		 * -1 when there is no next page; it stays so unless the response sets it.
		 */
		public int next_cursor = -1;

		public static PropertyClass getPropertyClass() {
			PropertyClass pc = new PropertyClass(PlayRecords.class, CLASS_NAME) {
				@Override
				public Property factory() {
					return new PlayRecords();
				}
			};

			HashMap<String, AbstractProperty> properties = pc.properties;
			// The response gives next_cursor as an int, while the request takes cursors as
			// strings: a value of 20 is passed back as "20".
			properties.put(NEXT_CURSOR, new IntProperty(NEXT_CURSOR) {

				@Override
				public int get(Property res) {
					return ((PlayRecords) res).next_cursor;
				}

				@Override
				public void set(Property res, int value) {
					((PlayRecords) res).next_cursor = value;
				}
			});
			properties.put(PLAY_RECORDS, new ArrayProperty(PlayRecord.class) {

				@Override
				public List<? extends Property> get(Property res) {
					return ((PlayRecords) res).playRecords;
				}

				@Override
				public void set(Property res, List<?> value) {
					((PlayRecords) res).playRecords = (List<PlayRecord>) value;
				}
			});
			return pc;
		}

		/**
		 * Adds the success half to RequestCallback; onFail comes from the base.
		 */
		public interface ListCallback extends RequestCallback {
			public void onSuccess(PlayRecords records);
		}

		/**
		 * The first page; the same as the cursor overload with both cursors null.
		 */
		public static void listPlayRecords(final String playerId, final ListCallback cb) {
			listPlayRecords(playerId, null, null, cb);
		}

		/**
		 * At most one cursor may be given; passing both throws IllegalArgumentException before any
		 * request is made. With neither, only player_id is sent.
		 */
		public static void listPlayRecords(final String playerId, final String nextCursor,
				final String prevCursor, final ListCallback cb) {
			// Checked before anything is built or sent, so a bad call costs no request.
			if (nextCursor != null && prevCursor != null) {
				throw new IllegalArgumentException("one of nextCursor and prevCursor should be null");
			}
			// The map is built once and captured, so getData hands back the same instance every
			// time it is asked.
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("player_id", playerId);
			// For player "7" with nextCursor "20", the map is {player_id=7, next_cursor=20};
			// passing a prevCursor instead puts prev_cursor.
			if (nextCursor != null) {
				params.put("next_cursor", nextCursor);
			}
			if (prevCursor != null) {
				params.put("prev_cursor", prevCursor);
			}
			new JsonRequest() {

				@Override
				public int getParserType() {
					return ParserFactory.TYPE_PLAYRECORDS_PLAYER_PLAYED;
				}

				@Override
				public String getPath() {
					return "playrecords/player_played";
				}

				@Override
				public HashMap<String, String> getData() {
					return params;
				}

				@Override
				public void onSuccess(Object obj) {
					// Without a callback the page is still fetched, then dropped.
					if (cb != null)
						cb.onSuccess((PlayRecords) obj);
				}

				@Override
				public void onFail(String info) {
					if (cb != null)
						cb.onFail(info);
				}
			}.makeRequest();
		}
	}
}
