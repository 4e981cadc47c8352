/*
 * Drives the whole program headlessly through Start. Each test opens it at 480x800, logs in and
 * waits for the game to load, then opens the dashboard with the game's own button or the scripted
 * dashboard step. It then checks which AbstractView is current, how deep Profile's view stack is
 * and what text is on screen. Helpers search the front window's view tree for shown text and for
 * the first shown EditText, read the game's menu by reflection and poll the latest toast. Every
 * wait goes through program.until with a timeout, so slow UI work fails a test instead of hanging
 * it.
 */
package com.talvetro.gamecenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorredex.artofwar2.talvetro.tnb.Application;
import com.dorredex.artofwar2.talvetro.tnb.Start;
import com.talvetro.gamecenter.DGC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dashboard's player and friends screens, through the program as it joins them: s2's GAME
 * CENTER button or DGC.showDashboard after the login, then taps and clicks on the screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

	private Start program;

	@After
	public void close() {
		// program stays null if the test failed before start assigned it, so close only when one
		// exists.
		if (program != null) {
			program.close();
		}
	}

	private void start(String name) throws Exception {
		program = new Start();
		program.open("480x800");
		program.login(name);
		// the game has loaded behind the login, so that no loading of it runs on into the next test
		assertTrue("the game asks its first question", program.until(() -> menu() == 27, 30000));
	}

	private void dashboard() throws Exception {
		program.steps("dgc showDashboard");
		// Only the activity type is checked; a test that needs a given view checks current()
		// itself.
		assertTrue("the dashboard opens", program.until(() -> program.front() instanceof Profile, 5000));
	}

	private AbstractView current() {
		// Casts the front activity to Profile, so call it only once the dashboard is in front;
		// otherwise a ClassCastException ends the test.
		return ((Profile) program.front()).getViewStrategy().getCurrentView();
	}

	private int depth() {
		// Counts every AbstractView the strategy holds: 1 after opening or after a tab switch, 2
		// once a view is pushed over it.
		return ((Profile) program.front()).getViewStrategy().getAllViews(AbstractView.class).size();
	}

	private boolean shows(String text) {
		return find(program.front().getWindow().getDecorView(), text) != null;
	}

	private static View find(View v, String text) {
		// isShown also checks every ancestor, so text inside a hidden screen or tab is never
		// matched and that subtree is skipped.
		if (!v.isShown()) {
			return null;
		}
		// The whole text must match; a label that only contains it doesn't count.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private EditText field() {
		return field(program.front().getWindow().getDecorView());
	}

	private static EditText field(View v) {
		// Returns the first shown EditText in depth-first order, so a test typing into field()
		// relies on the wanted field coming first on that screen.
		if (v instanceof EditText && v.isShown()) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText f = field(((ViewGroup) v).getChildAt(i));
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The game's menu in front, -1 before it has one. */
	private static int menu() {
		try {
			// Display.current() gives null before the game's canvas exists, and rend is null until
			// it has one; both cases map to -1 instead of throwing.
			Object canvas = ReflectionHelpers.callStaticMethod(Class.forName("com.dorredex.artofwar2.talvetro.tnb.Display"), "current");
			Object rend = canvas == null ? null : ReflectionHelpers.getField(canvas, "rend");
			return rend == null ? -1 : (Integer) ReflectionHelpers.getField(rend, "menu_curr");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean toast(String text) throws Exception {
		// Compares only the latest toast, so an earlier toast with the same text would also
		// satisfy it.
		return program.until(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void theGameCentreButtonShowsTheHomePageAndBackWalksTheViewStackToTheGame() throws Exception {
		start("gina");
		program.steps("key 5");
		assertTrue("then shows its main menu", program.until(() -> menu() == 0, 5000));
		// Waits 300 ms, then taps the GAME CENTER button's spot on the 480x800 screen.
		program.steps("wait 300", "tap 390 500");
		assertTrue("the GAME CENTER button opens the dashboard", program.until(() -> program.front() instanceof Profile, 5000));
		assertTrue(current() instanceof ProfileView);
		assertTrue("the home page shows the player's name", program.until(() -> shows("gina"), 5000));

		program.steps("click 好友");
		assertTrue("a view is pushed", current() instanceof FriendsListView);
		assertEquals(2, depth());
		assertTrue(program.until(() -> shows("gina的好友"), 5000));
		program.steps("back");
		assertTrue("Back pops it", current() instanceof ProfileView);
		assertEquals(1, depth());
		program.steps("click 朋友");
		// A tab replaces the stack rather than pushing onto it, so the depth is 1 again after the
		// earlier push and pop.
		assertTrue("a tab starts a new stack", current() instanceof FriendTabView);
		assertEquals(1, depth());
		program.steps("back");
		// Back with one view on the stack leaves Profile and returns to the game's Application
		// activity.
		assertTrue("Back at the first view closes the dashboard", program.until(() -> program.front() instanceof Application, 5000));
	}

	@Test
	public void theSearchFindsASecondAccountWhoseFriendRequestReachesItInAPopup() throws Exception {
		start("bob");
		// The first account is created and logged out. Opening the dashboard then leads to a fresh
		// login, so the second account does the searching.
		program.steps("dgc logout", "dgc showDashboard");
		program.login("alice");
		dashboard();
		program.steps("click 朋友");
		assertTrue(program.until(() -> shows("你好像什么都不关注！"), 5000));
		// Two taps near the top of the screen pick the add-friends entry and then face to face, as
		// the next assertion checks.
		program.steps("tap 240 65", "tap 240 75");
		assertTrue("Add friends, then face to face", current() instanceof FaceToFaceView);

		program.steps("click 搜 索");
		assertTrue("an empty name is refused", toast("请输入对方的昵称或帐号"));
		field().setText("nobody");
		program.steps("click 搜 索");
		assertTrue("a failed search shows its error", toast("没有找到该玩家"));
		assertTrue("and the view stays", current() instanceof FaceToFaceView);
		field().setText("bob");
		program.steps("click 搜 索");
		assertTrue("the search opens the player's page", program.until(() -> current() instanceof ProfileView && shows("bob"), 5000));
		assertTrue(program.until(() -> shows("加为好友"), 5000));
		program.steps("click 加为好友");
		assertTrue(program.until(() -> shows("取消关注"), 5000));
		// Each back pops one view; three bring it back to the friends tab, which must now list the
		// followed account.
		program.steps("back", "back", "back");
		assertTrue("the friends tab lists the friend", current() instanceof FriendTabView && shows("bob"));

		program.steps("click 关闭", "dgc logout", "dgc showDashboard");
		program.login("bob");
		dashboard();
		// steps throws AssertionError while no 查看 button is on screen, so the click is retried
		// inside until until the popup appears or 5 s pass.
		assertTrue("bob is told in a popup", program.until(() -> {
			try {
				program.steps("click 查看");
				return true;
			} catch (AssertionError e) {
				return false;
			}
		}, 5000));
		assertTrue("which opens alice's page", program.until(() -> current() instanceof ProfileView && shows("alice"), 5000));
		// The page opened from the popup is pushed over the home page, giving a stack of two.
		assertEquals(2, depth());
	}

	@Test
	public void theProfileEditSavesTheNewNicknameAndTheHomePageShowsIt() throws Exception {
		start("carol");
		dashboard();
		program.steps("click 编辑资料");
		assertTrue(current() instanceof EditProfileView);
		// A single space is refused just as an empty name is, so the check ignores whitespace.
		field().setText(" ");
		program.steps("click 保 存");
		assertTrue("an empty nickname is refused", toast("昵称不能为空"));
		field().setText("卡罗尔");
		program.steps("click 保 存");
		assertTrue("saved, the home page shows it", program.until(() -> current() instanceof ProfileView && shows("卡罗尔"), 5000));
		// Also checks that the saved name reached the current player object, not just the screen.
		assertEquals("卡罗尔", DGC.getCurrentPlayer().nickname);
	}
}
