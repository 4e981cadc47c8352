/*
 * Models a two-level response: a list of groups, each of which is a list of PlayerAchievement.
 * Each getPropertyClass builds a PropertyClass whose factory makes an empty object and whose
 * single ArrayProperty tells the parser which key fills which list and with what element type.
 * AchievementsView reads it by taking the group whose first achievement belongs to its game.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.ArrayProperty;
import com.talvetro.gc.property.Property;
import com.talvetro.gc.property.PropertyClass;

import java.util.List;

/**
 * 玩家成就总汇: the player's achievements grouped by game, one PAInOneGame per game.
 * PAInAllGamesParser fills pas from the response's "result".
 */
public class PAInAllGames extends Property {
	public static final String CLASS_NAME = "PAInAllGames";
	private static final long serialVersionUID = -2914836245017932764L;
	private static final String PAS = "pas";

	public List<PAInOneGame> pas;

	public static PropertyClass getPropertyClass() {
		PropertyClass pc = new PropertyClass(PAInAllGames.class, CLASS_NAME) {
			@Override
			public Property factory() {
				return new PAInAllGames();
			}
		};

		// Registered under "pas" with element type PAInOneGame; set replaces the whole list rather
		// than appending to it.
		pc.properties.put(PAS, new ArrayProperty(PAInOneGame.class) {

			@Override
			public List<? extends Property> get(Property res) {
				return ((PAInAllGames) res).pas;
			}

			@Override
			public void set(Property res, List<?> value) {
				((PAInAllGames) res).pas = (List<PAInOneGame>) value;
			}
		});
		return pc;
	}

	/**
	 * The player's achievements in one game.
	 */
	public static final class PAInOneGame extends Property {
		public static final String CLASS_NAME = "PAInOneGame";
		private static final long serialVersionUID = 6236917212474330825L;
		private static final String PAS_IN_ONE_GAME = "pasInOneGame";

		public List<PlayerAchievement> pasInOneGame;

		public static PropertyClass getPropertyClass() {
			PropertyClass pc = new PropertyClass(PAInOneGame.class, CLASS_NAME) {
				@Override
				public Property factory() {
					return new PAInOneGame();
				}
			};

			// Each group's list holds PlayerAchievement entries. Nothing here records which game
			// the group is for, so readers look at the entries' achievement.game.
			pc.properties.put(PAS_IN_ONE_GAME, new ArrayProperty(PlayerAchievement.class) {

				@Override
				public List<? extends Property> get(Property res) {
					return ((PAInOneGame) res).pasInOneGame;
				}

				@Override
				public void set(Property res, List<?> value) {
					((PAInOneGame) res).pasInOneGame = (List<PlayerAchievement>) value;
				}
			});
			return pc;
		}
	}
}
