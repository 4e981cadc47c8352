/*
 * Calls single rule methods of the running game by reflection and checks their effects on its
 * state. Before each test the game reaches its first question, starts mission 0 and pauses; after
 * that the canvas's ai object and un byte array are fetched and kept. Tests create units with ai's
 * createUnit, run rule methods through call(), and read the results back from un, map_dynamic and
 * other fields. The fixed offsets into un pick the slots that the assertions compare before and
 * after each call.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The game rules under the jobs, through the game's own code with the generated data of mission 0
 * loaded (s0; the rules code is the same in s1 and s2): a shot's damage, a win condition (mission 0: the enemy's command
 * centres), a build's cost, a route around an obstacle. The game stands in its pause menu meanwhile, so its loop
 * leaves the rules alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class S0RulesTest {

	/**
	 * Held as a field rather than extended, so JUnit runs only this class's tests and not the ones
	 * GameJobs declares.
	 */
	private final GameJobs game = new GameJobs() {
		@Override
		protected String size() {
			return "240x320";
		}
	};
	private Object ai;
	private byte[] un;

	@Before
	public void pauseInMissionZero() throws Exception {
		game.startToTheFirstQuestion();
		game.startMission();
		game.pause();
		// Fetched after the pause. The tests change these arrays in place, and the game works on
		// the same arrays.
		ai = GameJobs.get(game.canvas(), "ai");
		un = GameJobs.get(game.canvas(), "un");
	}

	@After
	public void close() {
		game.close();
	}

	@Test
	public void aShotTakesItsDamageFromAUnitOrABuildingAndDestroysItWhenItIsEnough() {
		// A free 1x2 area leaves room for two units, at at[1] and at[1] + 1.
		int[] at = freeArea(1, 2);
		// The fourth argument is 1 here and 0 for the unit the test calls own below. The returned
		// slot is what the un offsets are added to.
		int unit = (int) ReflectionHelpers.callInstanceMethod(ai, "createUnit", ClassParameter.from(byte.class, (byte) 0),
				ClassParameter.from(int.class, at[0]), ClassParameter.from(int.class, at[1]), ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, 0));
		assertTrue("an enemy rifleman", unit > 50);
		// Worked example: with 3 in this slot, a shot of 1 leaves 2, and a following shot of 3
		// leaves -1.
		int life = un[unit + 1616];
		call("generateShotDamage", (byte) unit, 1, 0);
		assertEquals(life - 1, un[unit + 1616]);
		call("generateShotDamage", (byte) unit, life, 0);
		assertEquals("killed", -1, un[unit + 1616]);

		int own = (int) ReflectionHelpers.callInstanceMethod(ai, "createUnit", ClassParameter.from(byte.class, (byte) 0),
				ClassParameter.from(int.class, at[0]), ClassParameter.from(int.class, at[1] + 1), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0));
		// With cheat_invulnerability on, the shot must leave the own unit at the same starting
		// value the enemy unit had.
		ReflectionHelpers.setField(game.canvas(), "cheat_invulnerability", true);
		call("generateShotDamage", (byte) own, 1, 0);
		assertEquals("the cheat spares own units", life, un[own + 1616]);

		int id = enemyBuildings()[0];
		// Masking with 255 reads the byte as unsigned, so values up to 255 compare correctly. The
		// destroyed check compares the raw byte with -1.
		int hp = un[id + 5454] & 255;
		call("generateShotDamageBu", (byte) id, 1);
		assertEquals(hp - 1, un[id + 5454] & 255);
		call("generateShotDamageBu", (byte) id, hp);
		assertEquals("destroyed", -1, un[id + 5454]);
	}

	@Test
	public void destroyingTheEnemysCommandCentresWinsAndNotBefore() {
		assertEquals("mission 0 is won by destroying the enemy's command centres", 1, GameJobs.num(ai, "win_cond"));
		Object misc = GameJobs.get(ai, "misc_data"), off = GameJobs.get(ai, "misc_data_off");
		// The int at index 94 of misc_data_off is an offset into misc_data. Adding the building's
		// un[id + 5656] value picks that building's entry, and entries divisible by 3 are the ones
		// this test keeps as command centres.
		int types = java.lang.reflect.Array.getInt(off, 94);
		java.util.List<Integer> centres = new java.util.ArrayList<Integer>();
		for (int id : enemyBuildings()) {
			if (java.lang.reflect.Array.getInt(misc, types + un[id + 5656]) % 3 == 0) {
				centres.add(id);
			} else {
				// Every other enemy building is erased first, so only the centres decide
				// win_status.
				call("eraseBuilding", id);
			}
		}
		assertTrue(centres.size() > 0);
		for (int id : centres) {
			// Checked before each erase, so win_status must stay 0 for every count of standing
			// centres down to one, and become 1 only after the last.
			assertEquals("not won while a command centre stands", 0, GameJobs.num(ai, "win_status"));
			call("eraseBuilding", id);
		}
		assertEquals(1, GameJobs.num(ai, "win_status"));
	}

	@Test
	public void aUnitsRouteGoesAroundAnObstacleToItsTarget() {
		// In the 7x7 area the unit starts in the middle of the left column, and the target is six
		// cells to the right on the same row.
		int[] at = freeArea(7, 7);
		int x = at[0], y = at[1] + 3, tx = at[0] + 6;
		int unit = (int) ReflectionHelpers.callInstanceMethod(ai, "createUnit", ClassParameter.from(byte.class, (byte) 0),
				ClassParameter.from(int.class, x), ClassParameter.from(int.class, y), ClassParameter.from(int.class, 1),
				ClassParameter.from(int.class, 0));
		// Six steps, one per cell, without counting the start cell.
		assertEquals("the open way is straight", 6, route(unit, tx, y).size());
		short[][] map = GameJobs.get(ai, "map_dynamic");
		// The wall fills column x + 3 from y - 2 to y + 2. Going round it means crossing that
		// column at y - 3 or y + 3, which are still inside the free 7x7 area.
		for (int wy = y - 2; wy <= y + 2; wy++) {
			map[wy][x + 3] = -1; // cells of a building, across the way
		}
		java.util.List<int[]> way = route(unit, tx, y);
		int px = x, py = y;
		for (int[] c : way) {
			// Each step moves at most one cell on each axis, so diagonal steps are allowed.
			assertTrue("one step at a time", Math.abs(c[0] - px) <= 1 && Math.abs(c[1] - py) <= 1);
			assertEquals("never into the obstacle", 0, map[c[1]][c[0]]);
			px = c[0];
			py = c[1];
		}
		assertEquals("the target is reached", tx + "," + y, px + "," + py);
		boolean round = false;
		for (int[] c : way) {
			// The crossing must be more than two rows from y, which means past one end of the
			// wall.
			round |= c[0] == x + 3 && Math.abs(c[1] - y) > 2;
		}
		assertTrue("the way passes the obstacle's end", round);
	}

	@Test
	public void aBuildingIsPlacedOnlyWhenItsCostIsThere() {
		Object rend = game.rend();
		// Building type 0 is selected and clan_stat[0][4] is zeroed; the money() check below
		// expects 0.
		ReflectionHelpers.setField(rend, "cur_bu", (byte) 0);
		short[][] stat = GameJobs.get(game.canvas(), "clan_stat");
		stat[0][4] = 0;
		int buildings = game.stat(1);
		// performKeyGame1 runs the placing action, and the building count from stat(1) must not
		// grow.
		ReflectionHelpers.callInstanceMethod(rend, "performKeyGame1");
		assertEquals("nothing is placed without money", buildings, game.stat(1));
		assertEquals(0, game.money());
		byte[] flash = GameJobs.get(rend, "red_flash_tick");
		// red_flash_tick[5] must be 0 after the refused placement.
		assertEquals("the money display flashes", 0, flash[5]);
	}

	/** The route the game plans for the unit to the target, as its walk does. */
	private java.util.List<int[]> route(int unit, int tx, int ty) {
		// Writes the target column and row into the unit's bytes and sets pp_i and pp_j for the
		// walk code. (unit - 1) / 50 is 0 for slots 1 to 50 and 1 for slots 51 to 100.
		un[unit + 1717] = (byte) tx;
		un[unit + 1818] = (byte) ty;
		ReflectionHelpers.setField(ai, "pp_i", (unit - 1) / 50);
		ReflectionHelpers.setField(ai, "pp_j", unit);
		// Arguments go in the order calcWalledPath takes them, with the target row before the
		// column.
		call("calcWalledPath", (int) un[unit + 101], (int) un[unit], ty, tx);
		// un_3[0] and un_3[1] hold each step's column and row for each unit slot, and un[unit +
		// 1111] is read as the number of steps.
		byte[][][] steps = GameJobs.get(ai, "un_3");
		java.util.List<int[]> way = new java.util.ArrayList<int[]>();
		for (int i = 0; i < un[unit + 1111]; i++) {
			way.add(new int[] { steps[0][unit][i], steps[1][unit][i] });
		}
		return way;
	}

	/** The top left corner of a free W x H area of the map, off its edges. */
	private int[] freeArea(int w, int h) {
		short[][] map = GameJobs.get(ai, "map_dynamic");
		int mw = (int) GameJobs.num(ai, "map_w"), mh = (int) GameJobs.num(ai, "map_h");
		// y starts at 1, and y + h < mh keeps the last row out, so the area never touches an edge.
		// For w = 7 and map_w = 20, x runs from 1 to 12 and the area ends at column 18.
		for (int y = 1; y + h < mh; y++) {
			for (int x = 1; x + w < mw; x++) {
				boolean free = true;
				for (int j = 0; j < h && free; j++) {
					for (int i = 0; i < w && free; i++) {
						free = map[y + j][x + i] == 0;
					}
				}
				if (free) {
					return new int[] { x, y };
				}
			}
		}
		throw new AssertionError("no free " + w + "x" + h + " area on the map");
	}

	/** The live buildings of the enemy clan (slots 51..100). */
	private int[] enemyBuildings() {
		int[] ids = new int[50];
		int n = 0;
		for (int id = 51; id <= 100; id++) {
			// Adding 1 and masking excludes the bytes -1 and 0. The byte 5 gives 6 and counts; -1
			// gives 0 and 0 gives 1, and neither counts; -56 gives 201 and counts.
			if (((un[id + 5454] + 1) & 255) > 1) {
				ids[n++] = id;
			}
		}
		assertTrue("the enemy has buildings", n > 0);
		return java.util.Arrays.copyOf(ids, n);
	}

	private void call(String method, Object... args) {
		ClassParameter<?>[] p = new ClassParameter<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			// A Byte argument is passed as byte and every other argument as int, so all other
			// arguments must be Integers.
			p[i] = args[i] instanceof Byte ? ClassParameter.from(byte.class, args[i]) : ClassParameter.from(int.class, args[i]);
		}
		ReflectionHelpers.callInstanceMethod(ai, method, p);
	}
}
