/*
 * Checks three static parts of AppCtrl under Robolectric. The first is the screen variant chosen
 * from a width and a height. The second is the asset path, which is prefixed with the variant's
 * folder. The third is how start and stop reach the registered status listeners. The tests write
 * AppCtrl's static fields and its listener list directly, so each test puts back what it changed
 * (iVariant to 0, its listeners removed) for the tests that follow.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppCtrlTest {

	@Test
	public void variantFollowsTheShortAndLongSide() {
		// The pairs mark the edges. 479 by 320 still gives 0 while 320 by 480 gives 1, and 854 by
		// 479 gives 1 while a short side of 480 gives 2. Swapping width and height gives the same
		// answer.
		assertEquals(0, AppCtrl.variantFor(240, 320));
		assertEquals(0, AppCtrl.variantFor(479, 320));
		assertEquals(1, AppCtrl.variantFor(320, 480));
		assertEquals(1, AppCtrl.variantFor(854, 479));
		assertEquals(2, AppCtrl.variantFor(480, 800));
		assertEquals(2, AppCtrl.variantFor(800, 480));
	}

	@Test
	public void resourcesAreLookedUpUnderTheVariantsFolder() {
		AppCtrl.iVariant = 1;
		// A leading slash is dropped and the folder "s" plus the variant number goes in front, so
		// "/l2" becomes "s1/l2". A path without the slash gets the same prefix.
		assertEquals("s1/l2", AppCtrl.assetPath("/l2"));
		assertEquals("s1/GMG/GMG_settings.txt", AppCtrl.assetPath("/GMG/GMG_settings.txt"));
		assertEquals("s1/s0o", AppCtrl.assetPath("s0o"));
		AppCtrl.iVariant = 2;
		assertEquals("s2/s0o.mid", AppCtrl.assetPath("s0o.mid"));

		AppCtrl.context = RuntimeEnvironment.getApplication();
		// A missing asset gives null, not an exception, once a context is set.
		assertNull(AppCtrl.getResourceAsStream("/no-such-resource"));
		AppCtrl.iVariant = 0;
	}

	@Test
	public void everyListenerHearsStartAndStopEvenAfterOneFails() {
		final List<String> heard = new ArrayList<String>();
		AppCtrl.ApplicationStatusListener failing = new AppCtrl.ApplicationStatusListener() {
			public void onStart() {
				throw new NullPointerException();
			}

			public void onStop() {
				throw new NullPointerException();
			}
		};
		AppCtrl.ApplicationStatusListener ok = new AppCtrl.ApplicationStatusListener() {
			public void onStart() {
				heard.add("start");
			}

			public void onStop() {
				heard.add("stop");
			}
		};
		AppCtrl.addApplicationStatusListener(failing);
		AppCtrl.addApplicationStatusListener(ok);
		// The failing listener is registered first, so "ok" hears each event only if the failure
		// of one listener does not stop the loop. Removing "ok" before the last onStop is why
		// exactly "[stop, start]" is expected.
		AppCtrl ctrl = new AppCtrl(null);
		ctrl.onStop();
		ctrl.onStart();
		AppCtrl.removeApplicationStatusListener(ok);
		ctrl.onStop();
		AppCtrl.removeApplicationStatusListener(failing);
		assertEquals("[stop, start]", heard.toString());
	}
}
