/*
 * Runs the GameJobs tests on a 240x320 screen.
 */
package com.dorredex.artofwar2.talvetro.tnb;

/** The player's jobs in variant s0 (240x320). */
public class S0JobsTest extends GameJobs {

	@Override
	protected String size() {
		return "240x320";
	}
}
