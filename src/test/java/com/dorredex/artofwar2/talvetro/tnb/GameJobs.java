/*
 * An abstract base that plays the real game through Start at one screen size per subclass, with
 * native graphics so that drawn frames can be sampled. The game's state is read by reflection and
 * never through an interface. canvas() is Display.current(), and fields such as game_state,
 * menu_curr, menu_pos, clan_stat and rend are read from it and from its rend field. Every input
 * goes through program.steps as "key", "tap" or "wait" strings. go, menu, state and tap retry or
 * poll through program.until, because the game changes menus on its own timing. Before each test
 * the game is opened, logged in under a fresh name and run until menu 27 shows in the MENU state;
 * afterwards it is closed.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player's jobs in one variant, each through Application as the program joins it: start,
 * login, then keys and touches on the game's screen, checked on the game's state and frame.
 * A subclass names the screen and what differs in its variant (the main menu's rows, the touch scale).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameJobs {

	/**
	 * Values of game_state that the helpers wait for; a tap in play also leads to state 2.
	 */
	static final int MENU = 0, GAME = 1;

	protected Start program;

	/** The screen, "WxH". */
	protected abstract String size();

	@Before
	public void startToTheFirstQuestion() throws Exception {
		program = new Start();
		program.open(size());
		// The name ends in up to five digits from the clock, so runs seldom log in as the same
		// player.
		program.login("p" + System.nanoTime() % 100000);
		assertTrue("the game reaches its first menu after logos, splash and loading",
				program.until(() -> canvas() != null && get(canvas(), "rend") != null && state() == MENU && menu() == 27, 30000));
	}

	@After
	public void close() {
		program.close();
	}

	@Test
	public void startUpAsksForSoundThenShowsTheMainMenuAndPlaysItsMusic() throws Exception {
		// SoundManager is loaded from the current canvas's class loader and package, so each
		// variant checks its own class.
		Class<?> sounds = canvas().getClass().getClassLoader().loadClass(canvas().getClass().getPackage().getName() + ".SoundManager");
		go("5", 0);
		assertTrue((Boolean) ReflectionHelpers.getStaticField(sounds, "SoundIsOn"));
		Object[] players = get(get(canvas(), "soundManager"), "players");
		assertTrue("a sound plays", program.until(() -> playing(players), 2000));
		assertTrue("the menu is drawn", colours(program.frame()) > 3);
	}

	@Test
	public void theMainMenuOpensSettingsHelpAboutAndCustomLevelsAndExitEndsTheProgram() throws Exception {
		go("5", 0);
		int top = pos();
		row(top + 2);
		go("5", 11);
		// The three keys that follow must leave SoundIsOn false and PRODUCTIVITY changed from this
		// value.
		long speed = num(canvas(), "PRODUCTIVITY");
		keys("5", "8", "5");
		assertEquals(Boolean.FALSE, ReflectionHelpers.getStaticField(canvas().getClass().getClassLoader()
				.loadClass(canvas().getClass().getPackage().getName() + ".SoundManager"), "SoundIsOn"));
		assertNotEquals(speed, num(canvas(), "PRODUCTIVITY"));
		go("BACK", 0);
		row(top + helpRow());
		go("5", 14);
		go("5", 13);
		go("BACK", 14);
		go("BACK", 0);
		row(top + helpRow() + 1);
		go("5", 3);
		go("BACK", 0);
		row(top + 1);
		go("5", (int) num(rend(), "MENU_HC_CUSTOM_MENU"));
		go("BACK", 0);
		// Moves down until the cursor stops moving, at most 12 presses. The 5 pressed on that last
		// row must end the program.
		for (int i = 0, p = -1; i < 12 && p != pos(); i++) {
			p = pos();
			keys("8");
		}
		keys("5");
		// front() may already be null once the activity is gone, so both outcomes count as ended.
		program.until(() -> program.front() == null || program.front().isFinishing(), 5000);
		assertTrue("the program ends", program.front() == null || program.front().isFinishing());
	}

	@Test
	public void campaignPlaysMissionZeroWinsShowsTheStatisticsAndOpensTheNextMission() throws Exception {
		startMission();
		assertEquals(0, num(rend(), "level_curr"));
		assertEquals(1000, money());
		cheatWin();
		go("5", 12);
		go("5", 9);
		assertEquals(1, num(rend(), "level_curr"));
	}

	@Test
	public void inPlayTheCursorPanelsMinimapPauseAndObjectivesWorkAndTheSaveIsRefused() throws Exception {
		startMission();
		long x = num(rend(), "cur_x");
		keys("6");
		assertEquals(x + 1, num(rend(), "cur_x"));
		keys("4", "5");
		assertTrue("the command centre's panel", num(rend(), "panel_curr") >= 0);
		keys("BACK");
		assertTrue("BACK closes the panel", program.until(() -> num(rend(), "panel_curr") == -1, 2000));
		tap(10, 10, () -> state() == 2);
		keys("5");
		state(GAME);
		pause();
		keys("8");
		go("5", 17);
		go("BACK", 1);
		keys("8", "5");
		assertTrue("the save's question", program.until(() -> menu() != 1, 3000));
		keys("5");
		Set<String> saves = new HashSet<String>();
		for (String f : RuntimeEnvironment.getApplication().getFilesDir().list()) {
			// Cuts each name at its first underscore or dot, so "aow212_a.dat" counts as "aow212".
			saves.add(f.replaceAll("[_.].*", ""));
		}
		assertTrue("the settings are stored: " + saves, saves.contains("aow212"));
		assertTrue("no save is written: " + saves, !saves.contains("aow211"));
		// After the refused save the pause menu shows again; 2, 2, 2 and 5 then pick the row that
		// returns to play.
		menu(1);
		keys("2", "2", "2", "5");
		state(GAME);
	}

	@Test
	public void theBaseBuildsAtItsCostUpgradesAndProducesRiflemenWhoAreSelectedAndSentOff() throws Exception {
		startMission();
		keys("5", "5");
		assertTrue("the building to place", num(rend(), "cur_bu") >= 0);
		keys("6", "6", "6", "8", "8", "8", "8", "8");
		int money = money(), buildings = stat(1);
		keys("5");
		assertEquals(buildings + 1, stat(1));
		// Uses at most rather than an exact sum, so the price of 150 only has to be taken at least
		// once.
		assertTrue("the price is paid: " + money + " -> " + money(), money() <= money - 150);
		long upgrades = num(get(canvas(), "ai"), "upgrades_made");
		keys("4", "2", "2", "5", "5");
		assertNotEquals("an upgrade is made", upgrades, num(get(canvas(), "ai"), "upgrades_made"));
		keys("BACK");

		keys("6", "6", "2", "2", "2", "5"); // the barracks, right of the command centre
		assertTrue("the barracks' panel", num(rend(), "panel_curr") >= 0);
		money = money();
		keys("2", "5");
		assertTrue("the order is paid: " + money + " -> " + money(), money() < money);
		keys("BACK", "8", "8", "8"); // free ground below the barracks
		assertTrue("a rifleman comes out", program.until(() -> stat(0) > 0, 20000));
		program.steps("key 5", "key 5", "wait 400");
		// Pressing 5 twice in a row selects the units in view, which shows in the first group of
		// un_groups.
		assertTrue("a double press selects the units in view", ((byte[][]) get(rend(), "un_groups"))[0][50] > 0);
		int unit = (int) num(canvas(), "own_clan") * 50 + 1;
		// un is the live array, so the assertion below reads its values after the move order.
		byte[] un = get(canvas(), "un");
		keys("6", "6", "6");
		program.steps("key 5", "wait 400");
		assertNotEquals("the rifleman is sent off", un[unit], un[unit + 1717]);
	}

	@Test
	public void demolishingTheCommandCentreLosesAndRetryRestarts() throws Exception {
		startMission();
		keys("5", "3");
		assertTrue("the question", program.until(() -> (Boolean) get(rend(), "bu_erase_shown"), 2000));
		// The tap near the bottom-left answers the question; it repeats until the question is
		// gone.
		tap(2, height() - 2, () -> !(Boolean) get(rend(), "bu_erase_shown"));
		assertTrue("the mission is lost", program.until(() -> menu() == 26, 30000));
		// On the lost screen (menu 26), 5 leads to menu 9 and restarts mission 0.
		go("5", 9);
		assertEquals(0, num(rend(), "level_curr"));
	}

	@Test
	public void winningTheLastMissionEndsTheCampaignAndSetsTheLocalAchievement() throws Exception {
		startMission();
		// The field is a byte, so the value must be cast for the reflective set.
		ReflectionHelpers.setField(rend(), "level_curr", (byte) 6); // as if missions 0 to 5 were won
		cheatWin();
		// Up to six presses step through the end screens until menu 47 shows.
		for (int i = 0; i < 6 && menu() != 47; i++) {
			keys("5");
			program.until(() -> menu() == 47, 1500);
		}
		menu(47);
		byte[] achievements = (byte[]) ReflectionHelpers.getStaticField(rend().getClass(), "tmpAchievements");
		assertEquals("the campaign's achievement", 1, achievements[0]);
		campaignEnded();
	}

	/** What a variant checks more at the campaign's end. */
	protected void campaignEnded() throws Exception {
	}

	// ---- the way there

	/** Sound on, Campaign, Easy, no tutorial hints, preview, intro, the first dialog, objectives, play. */
	protected void startMission() throws Exception {
		go("5", 0);
		go("5", 10);
		go("5", 28);
		go("5", 9);
		go("5", 16);
		go("5", 18);
		keys("5");
		go("5", 17);
		keys("BACK");
		// The game must reach GAME; the wait lets play settle before keys are sent.
		state(GAME);
		program.steps("wait 600");
	}

	/** The main menu's row of Help, counted from Campaign. */
	protected int helpRow() {
		return 3;
	}

	/** Moves the menu's cursor to the row at P. */
	protected void row(int p) throws Exception {
		// At most 12 presses, 8 going down and 2 going up. The assertion after the loop fails if
		// the row is never reached.
		for (int i = 0; i < 12 && pos() != p; i++) {
			keys(pos() < p ? "8" : "2");
		}
		assertEquals(p, pos());
	}

	protected int pos() {
		return (int) num(rend(), "menu_pos");
	}

	/** The cheat (3 7 7 9, then 9) wins the mission. */
	protected void cheatWin() throws Exception {
		program.steps("key 3", "wait 150", "key 7", "wait 150", "key 7", "wait 150", "key 9", "wait 150", "key 9");
		// The win counts once the game is back in MENU on menu 18 or 25.
		assertTrue("the mission is won", program.until(() -> state() == MENU && (menu() == 18 || menu() == 25), 10000));
	}

	/** The left soft key's tap opens the pause menu. */
	protected void pause() throws Exception {
		// Taps 20 from the left and 20 above the bottom of the game's plan.
		tap(20, height() - 20, () -> menu() == 1 && state() == MENU);
		menu(1);
	}

	/** Taps X, Y (on the game's 240 or 480 wide plan) until the condition holds, at most three times. */
	protected void tap(int x, int y, java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
			// Plan coordinates are multiplied by scale(). With a scale of 2, tap(10, 10) taps
			// screen pixel 20, 20.
			program.steps("tap " + x * scale() + " " + y * scale(), "wait 300");
			program.until(done, 2000);
		}
		assertTrue("the tap at " + x + "," + y + " acts", done.getAsBoolean());
	}

	/** How many screen pixels a pixel of the game's plan takes. */
	protected int scale() {
		return 1;
	}

	/** The screen's height on the game's plan. */
	protected int height() {
		// With size "480x800" and scale 2 this gives 400.
		return Integer.parseInt(size().split("x")[1]) / scale();
	}

	/** Presses KEY and waits for the menu N. */
	protected void go(String key, int n) throws Exception {
		// Presses at most three times, each followed by up to 2 s of polling. The final wait 300
		// lets the menu settle before the next key.
		for (int i = 0; i < 3 && menu() != n; i++) {
			keys(key);
			program.until(() -> menu() == n, 2000);
		}
		assertEquals(n, menu());
		program.steps("wait 300");
	}

	/** Waits (up to 5 s) for the menu N to show. */
	protected void menu(int n) throws Exception {
		program.until(() -> menu() == n, 5000);
		assertEquals(n, menu());
		program.steps("wait 300");
	}

	protected void state(int n) throws Exception {
		program.until(() -> state() == n, 3000);
		assertEquals(n, state());
	}

	protected void keys(String... names) throws Exception {
		for (String k : names) {
			program.steps("key " + k, "wait 300");
		}
	}

	// ---- the game's state

	protected Object canvas() {
		return Display.current();
	}

	protected Object rend() {
		return get(canvas(), "rend");
	}

	protected int state() {
		return (int) num(canvas(), "game_state");
	}

	protected int menu() {
		return (int) num(rend(), "menu_curr");
	}

	protected int money() {
		// The row of clan_stat for the player's own clan; column 4 holds the money.
		short[][] stat = get(canvas(), "clan_stat");
		return stat[(int) num(canvas(), "own_clan")][4];
	}

	protected int stat(int i) {
		short[][] stat = get(canvas(), "clan_stat");
		return stat[(int) num(canvas(), "own_clan")][i];
	}

	/**
	 * Going through Number lets byte, short, int and long fields all be read the same way.
	 */
	protected static long num(Object o, String field) {
		return ((Number) get(o, field)).longValue();
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Object o, String field) {
		return (T) ReflectionHelpers.getField(o, field);
	}

	private static boolean playing(Object[] players) {
		for (Object p : players) {
			if (p != null && ((MediaPlayer) p).isPlaying()) {
				return true;
			}
		}
		return false;
	}

	protected static int colours(Bitmap b) {
		Set<Integer> c = new HashSet<Integer>();
		// Samples every fourth pixel in both directions; a 240 by 320 frame gives 60 × 80 = 4800
		// samples.
		for (int y = 0; y < b.getHeight(); y += 4) {
			for (int x = 0; x < b.getWidth(); x += 4) {
				c.add(b.getPixel(x, y));
			}
		}
		return c.size();
	}
}
