/*
 * Runs the GameJobs tests on a 480x320 screen.
 */
package com.dorredex.artofwar2.talvetro.tnb;

/** The player's jobs in variant s1 (480x320). */
public class S1JobsTest extends GameJobs {

	@Override
	protected String size() {
		return "480x320";
	}
}
