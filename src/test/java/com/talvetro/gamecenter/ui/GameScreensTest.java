/*
 * Runs the full program at 480x800, with an account logged in before each test. Tests open
 * leaderboards, achievements, the games page and challenges through the game's main menu, the DGC
 * static calls and the dashboard's tabs, and read the result from the texts on screen. Data from
 * other players is written by reflection straight into the server object held by program.server,
 * under that object's lock. Screen helpers flatten the visible view tree into a list of texts that
 * shows, count, rows and badges search. Menu helpers read the game canvas's rend fields to steer
 * the main menu with keys.
 */
package com.talvetro.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredex.artofwar2.talvetro.tnb.Start;
import com.talvetro.gamecenter.DGC;
import com.talvetro.gamecenter.resource.Challenge;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The dashboard's games, leaderboards, achievements and challenges, opened as the program opens
 * them (s2's menu, the DGC calls, the dashboard's tabs), with the game-center stand-in's data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameScreensTest {

	/**
	 * The leaderboard identifier the easy tests report to. score() writes its rows to leaderboard
	 * 1, which the rank test reads as this board.
	 */
	private static final String EASY = "com.dorredex.aow2.highscores.easy";

	private Start program;

	@Before
	public void signIn() throws Exception {
		program = new Start();
		program.open("480x800");
		login("alice");
	}

	/** The login form at 480x800, as scripts/s2-leaderboards.txt fills it, then the game. */
	private void login(String name) throws Exception {
		// Waits up to 20 s for the login form, then taps the name and password fields at their
		// 480x800 positions and types into each before submitting.
		assertTrue(program.until(() -> program.front() instanceof LoginActivity && shows("登录"), 20000));
		program.steps("tap 240 595", "text " + name, "tap 240 649", "text secret", "click 登录");
		// The start-game button follows a successful login; clicking it hands control to the game.
		assertTrue(program.until(() -> shows("开始游戏"), 10000));
		program.steps("click 开始游戏");
	}

	@After
	public void close() {
		program.close();
	}

	@Test
	public void menu31ShowsTheReportedScoreWithItsRankAndMenu101TheAchievementReached() throws Exception {
		// The score and achievement are reported before the game has loaded, so the screens opened
		// later must show data already on the server.
		DGC.reportScore(1234, EASY);
		DGC.updateAchievement(1f, "com.dorredex.aow2.achievement.majorgeneral");
		// menu() dereferences the canvas and rend without null checks, so this wait tests each of
		// them before reading the menu.
		assertTrue("the game's first question", program.until(() -> canvas() != null && get(canvas(), "rend") != null
				&& num(canvas(), "game_state") == 0 && menu() == 27, 30000));
		program.steps("key 5");
		assertTrue("the main menu", program.until(() -> menu() == 0, 3000));
		// pos() is the main menu's current row; the leaderboards and achievements entries are
		// taken as four and three rows past it.
		int top = pos();
		menuRow(top + 4);
		assertTrue(program.until(() -> view() instanceof LeaderboardListView && shows("Easy"), 5000));
		// Taps the first board in the list, the Easy one just checked.
		program.steps("tap 240 90");
		assertTrue(program.until(() -> shows("我的排名: 第1名    分数: 1234"), 5000));
		assertEquals(list("1", "alice", "1234"), rows());

		program.steps("click 关闭");
		menuRow(top + 3);
		assertTrue(program.until(() -> shows("已达成 1 / 3"), 5000));
		// The reached achievement shows 达成 and the two unreached ones 0%, in shelf order.
		assertEquals("the reached one bright, the others grey", list("达成", "0%", "0%"), badges());
	}

	@Test
	public void showLeaderboardOpensAKnownIdentifiersLeaderboardAndNothingForAnUnknownOne() throws Exception {
		assertTrue(DGC.showLeaderboard("com.dorredex.aow2.highscores.hard"));
		assertTrue(program.until(() -> shows("Hard 排行榜") && shows("这一时段还没有人上榜"), 5000));
		program.steps("click 关闭");
		Activity game = program.front();
		// An unknown identifier returns false; after a 300 ms pause the same activity object must
		// still be in front.
		assertFalse(DGC.showLeaderboard("com.dorredex.aow2.highscores.unknown"));
		program.steps("wait 300");
		assertTrue("no dashboard opens", program.front() == game);
	}

	@Test
	public void rankListsGoBestFirstAndKeepToTodayThisWeekOrAllTime() throws Exception {
		// Three scores go on the easy board: 900 two days old, 700 ten days old, and this player's
		// 500 reported now.
		score("bob", 900, 2);
		score("carol", 700, 10);
		DGC.reportScore(500, EASY);
		// Gives the report time to reach the server before the board is opened.
		program.steps("wait 500");
		DGC.showLeaderboard(EASY);
		assertTrue(program.until(() -> shows("我的排名: 第3名    分数: 500"), 5000));
		assertEquals(list("1", "bob", "900", "2", "carol", "700", "3", "alice", "500"), rows());
		// This week keeps the 2-day score but drops the 10-day one, so the player moves from third
		// to second. Today keeps only the new score, which puts the player first.
		program.steps("click 本周");
		assertTrue(program.until(() -> shows("我的排名: 第2名    分数: 500"), 5000));
		assertEquals(list("1", "bob", "900", "2", "alice", "500"), rows());
		program.steps("click 今日");
		assertTrue(program.until(() -> shows("我的排名: 第1名    分数: 500"), 5000));
		assertEquals(list("1", "alice", "500"), rows());
	}

	@Test
	public void theGamesTabOpensTheGamesPageWhichOpensItsAchievements() throws Exception {
		DGC.showDashboard();
		program.until(() -> program.front() instanceof Profile, 3000);
		program.steps("click 游戏");
		assertTrue(program.until(() -> shows("AOW2") && view() instanceof GameView, 5000));
		// Taps the first game row, AOW2, to open its detail page.
		program.steps("tap 240 150");
		assertTrue(program.until(() -> view() instanceof GameDetailView && shows("排行榜"), 3000));
		program.steps("click 成就");
		assertTrue(program.until(() -> view() instanceof AchievementsView && shows("已达成 0 / 3"), 5000));
	}

	@Test
	public void aChallengeIsRejectedOrAcceptedBegunAndFinishedAndARefusedOneShowsItsError() throws Exception {
		// A second account is created on the server so that a challenge has someone to go to.
		account("bob");
		DGC.showChallenges();
		assertTrue(program.until(() -> shows("Campaign") && shows("没有待处理的挑战"), 5000));
		program.steps("click Campaign");
		program.steps("click 发起挑战");
		assertEquals("请输入对手的昵称", ShadowToast.getTextOfLatestToast());
		// Challenging the logged-in account itself is refused, and the server's error text is
		// shown in a toast.
		challenge("alice", "10乐豆");
		assertEquals("挑战操作失败: cannot challenge yourself", ShadowToast.getTextOfLatestToast());
		challenge("bob", "20乐豆");
		challenge("bob", "50乐豆");
		// Two challenges with different stakes give two entries with the same text in the sent
		// list.
		assertTrue(program.until(() -> count("你向 bob 发起了挑战") == 2, 5000));

		program.steps("click 关闭");
		DGC.logout();
		// After logout this call leads to the login form, which login() fills as the challenged
		// account; showChallenges is then called again for that account.
		DGC.showChallenges();
		login("bob");
		DGC.showChallenges();
		assertTrue(program.until(() -> count("alice 向你发起了挑战") == 2, 5000));
		// Clicks the first 拒绝 on screen. The challenge left has the 20 stake, so the 50 one was
		// listed first.
		program.steps("click 拒绝");
		assertTrue(program.until(() -> count("alice 向你发起了挑战") == 1, 5000));
		program.steps("click 接受");
		assertTrue(program.until(() -> shows("模式: Campaign  赌注: 20乐豆  已接受，剩余机会 3"), 5000));
		program.steps("click 开始挑战");
		assertTrue("the dashboard closes for the game", program.until(() -> !(program.front() instanceof Profile), 5000));
		// Reported as a win for the account now signed in, the challenged one.
		DGC.finishChallenge(Challenge.WIN);
		assertTrue(program.until(() -> program.front() instanceof ScoreActivity, 5000));
		Challenge c = (Challenge) program.front().getIntent().getSerializableExtra("challenge");
		assertTrue(c.isClosed);
		// Per the assertion's message, 0 here is the challenged player's win, matching the text
		// that they won the 20 stake.
		assertEquals("bob won", 0, c.isContenderWon);
		assertTrue(shows("恭喜你，轻松击败了alice的挑战，赢了他20乐豆,高手就是高手。你也回击他？让他知道什么叫一山更有一山高！"));

		program.steps("click 确定");
		DGC.showChallenges();
		assertTrue(program.until(() -> shows("没有待处理的挑战"), 5000));
		program.steps("click 我的挑战历史");
		WebView web = find(root(), WebView.class);
		// The history page loads in a WebView whose last URL must end with the current player's id
		// and game 1.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("challengerecords?player_id="
				+ DGC.getCurrentPlayer().id + "&game_id=1"));
	}

	// ---- the stand-in's other players

	private Object account(String name) {
		Object server = program.server;
		// Holds the server object's monitor during the call, so it can't interleave with other
		// code synchronizing on that object while the program runs.
		synchronized (server) {
			return ReflectionHelpers.callInstanceMethod(server, "createAccount", ClassParameter.from(String.class, name),
					ClassParameter.from(String.class, "secret"));
		}
	}

	/** A score of the named player on the easy leaderboard, posted days ago. */
	private void score(String name, int value, int days) throws Exception {
		Object server = program.server;
		Object account = account(name);
		// Score is a nested class of the server, built and filled by reflection; the player's name
		// doubles as the score id.
		Class<?> type = Class.forName("stubs.GameCenterServer$Score");
		Object s = ReflectionHelpers.callConstructor(type);
		ReflectionHelpers.setField(s, "id", name);
		ReflectionHelpers.setField(s, "playerId", ReflectionHelpers.getField(account, "id"));
		ReflectionHelpers.setField(s, "leaderboardId", "1");
		ReflectionHelpers.setField(s, "score", value);
		// 24L makes the product a long. Ten days is 864,000,000 ms, but 30 days is 2,592,000,000
		// ms, which is past the int range.
		ReflectionHelpers.setField(s, "created", new Date(System.currentTimeMillis() - days * 24L * 3600 * 1000));
		synchronized (server) {
			// Added under the same lock as account(), straight into the server's list, so it is
			// there before any board is opened.
			List<Object> scores = ReflectionHelpers.getField(server, "scores");
			scores.add(s);
		}
	}

	// ---- the challenge form

	private void challenge(String name, String stake) throws Exception {
		program.steps("click Campaign");
		// The name goes into the first EditText of the form.
		find(root(), EditText.class).setText(name);
		program.steps("click " + stake, "click 发起挑战");
		// Waits for the activity's mLoading overlay to hide. The result isn't asserted, so a
		// timeout simply carries on.
		program.until(() -> !loading(), 5000);
		program.steps("wait 300");
	}

	private boolean loading() {
		// mLoading is read from whatever activity is in front, so this works only while the
		// challenge screen is there.
		View overlay = ReflectionHelpers.getField(program.front(), "mLoading");
		return overlay.getVisibility() == View.VISIBLE;
	}

	// ---- the screen in front

	private View root() {
		return program.front().getWindow().getDecorView();
	}

	private AbstractView view() {
		Activity a = program.front();
		// Null when the dashboard isn't in front, so predicates using instanceof just stay false
		// instead of throwing.
		return a instanceof Profile ? ((Profile) a).getViewStrategy().getCurrentView() : null;
	}

	private List<String> texts() {
		List<String> l = new ArrayList<String>();
		collect(root(), l);
		return l;
	}

	private static void collect(View v, List<String> into) {
		// GONE and INVISIBLE subtrees are skipped; views hidden in other ways still count.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Text typed into fields is left out, so a name entered in a form never counts as shown.
		if (v instanceof TextView && !(v instanceof EditText)) {
			into.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	private boolean shows(String text) {
		// Exact match against any visible text.
		return texts().contains(text);
	}

	private int count(String text) {
		int n = 0;
		for (String t : texts()) {
			n += t.equals(text) ? 1 : 0;
		}
		return n;
	}

	/** Rank, name and score of each row of the rank list. */
	private List<String> rows() {
		List<String> t = texts();
		// Starts after the first header text beginning with 我的排名 or 你在 and drops the last three
		// texts. With three players the slice is nine entries: rank, name and score for each row.
		// With no header, get() throws.
		return t.subList(t.indexOf(t.stream().filter(s -> s.startsWith("我的排名") || s.startsWith("你在")).findFirst()
				.get()) + 1, t.size() - 3);
	}

	/** The badges on the achievements shelf. */
	private List<String> badges() {
		List<String> l = new ArrayList<String>();
		for (String s : texts()) {
			// Reached badges read 达成; the others show a percentage such as 0%.
			if (s.equals("达成") || s.endsWith("%")) {
				l.add(s);
			}
		}
		return l;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		// Depth-first search that tests the view itself first, with no visibility check.
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<String> list(String... s) {
		return java.util.Arrays.asList(s);
	}

	// ---- the game's menu

	private static Object canvas() {
		try {
			return ReflectionHelpers.callStaticMethod(Class.forName("com.dorredex.artofwar2.talvetro.tnb.Display"),
					"current");
		} catch (ClassNotFoundException e) {
			// A missing game class fails the test at once.
			throw new AssertionError(e);
		}
	}

	private static int menu() {
		return (int) num(get(canvas(), "rend"), "menu_curr");
	}

	private static int pos() {
		return (int) num(get(canvas(), "rend"), "menu_pos");
	}

	/** Moves the main menu to the row and chooses it. */
	private void menuRow(int p) throws Exception {
		// Makes at most 12 moves, each followed by 300 ms: key 8 while the row number is less than
		// the target, key 2 while it is greater. Going from row 2 to row 6 takes four key 8
		// presses; the assertion below fails if 12 moves don't get there.
		for (int i = 0; i < 12 && pos() != p; i++) {
			program.steps(pos() < p ? "key 8" : "key 2", "wait 300");
		}
		assertEquals(p, pos());
		program.steps("key 5", "wait 300");
	}

	private static long num(Object o, String field) {
		// Read through Number, so int, short and long fields all come back as a long.
		return ((Number) get(o, field)).longValue();
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String field) {
		// An unchecked cast: the caller's expected type decides, and a mismatch surfaces as a
		// ClassCastException where the value is used.
		return (T) ReflectionHelpers.getField(o, field);
	}
}
