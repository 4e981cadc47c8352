/*
 * Runs the GameJobs tests on a 480x800 screen at scale 2, with the help entry on row 5. It adds a
 * test that the main menu's game-centre button opens the dashboard and that Back returns to the
 * game. At the end of the campaign it checks that GameCenterServer received a score and an
 * achievement.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The player's jobs in variant s2 (480x800), with its game-center parts. */
public class S2JobsTest extends GameJobs {

	@Override
	protected String size() {
		return "480x800";
	}

	@Override
	protected int scale() {
		return 2;
	}

	@Override
	protected int helpRow() {
		return 5; // after Achievements and Leaderboards
	}

	@Test
	public void theMainMenusGameCentreButtonOpensTheDashboard() throws Exception {
		go("5", 0);
		Object link = get(canvas(), "btn_link");
		int w = (Integer) ReflectionHelpers.callInstanceMethod(link, "getWidth");
		// The tap lands at x = 364 plus half the button width and y = half of SSZ_H_BUF plus 71. A
		// button 100 wide and an SSZ_H_BUF of 800 give the point 414, 471.
		int y = (Integer) ReflectionHelpers.getStaticField(canvas().getClass(), "SSZ_H_BUF") / 2 + 71;
		program.steps("tap " + (364 + w / 2) + " " + y, "wait 300");
		assertTrue("the dashboard opens", program.until(() -> program.front() instanceof com.talvetro.gamecenter.ui.Profile, 2000));
		program.steps("back", "wait 500");
		assertTrue("Back on its first view brings the game back", program.front() instanceof Application);
		if (menu() != 0) {
			go("BACK", 0); // the tap reaches the menu's row under the button too
		}
	}

	/** The campaign's end reports the score and the rank's achievement to the game centre. */
	@Override
	protected void campaignEnded() throws Exception {
		Object server = program.server;
		assertTrue("the score reaches the game centre", program.until(() -> {
			// Reads under the server's monitor, the same one Start.push holds while an activity is
			// created.
			synchronized (server) {
				return !((List<?>) get(server, "scores")).isEmpty();
			}
		}, 5000));
		assertTrue("the rank's achievement reaches it", program.until(() -> {
			synchronized (server) {
				return !((Map<?, ?>) get(server, "playerAchievements")).isEmpty();
			}
		}, 5000));
	}
}
