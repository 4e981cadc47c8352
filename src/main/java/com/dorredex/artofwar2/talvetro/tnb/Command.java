/*
 * Command holds a short label, an optional long label, a type and a priority. The constructor
 * checks them once, and afterwards they are only read through the getters.
 */
package com.dorredex.artofwar2.talvetro.tnb;

public class Command {
	
	/**
	 * The type codes run from 1 to 8 without gaps, and the constructor's range check depends on
	 * that.
	 */
	public static final int SCREEN = 1;
	public static final int BACK = 2;
	public static final int CANCEL = 3;
	public static final int OK = 4;
	public static final int HELP = 5;
	public static final int STOP = 6;
	public static final int EXIT = 7;
	public static final int ITEM = 8;
	
	protected String strShortLabel = null;
	protected String strLongLabel = null;
	protected int iCommandType = 0;
	protected int iPriority = 0;
	
	public Command(String shortLabel, String longLabel, int commandType, int priority) throws NullPointerException, IllegalArgumentException {
		if (shortLabel == null) {
			throw new NullPointerException("shortLabel == null");
		}
		// Types outside SCREEN to ITEM (1 to 8) are rejected. Priority is never checked, and
		// longLabel may be null.
		if (commandType < 1 || commandType > 8) {
			throw new IllegalArgumentException("Illegal commandType");
		}
		strShortLabel = shortLabel;
		strLongLabel = longLabel;
		iCommandType = commandType;
		iPriority = priority;
	}
	
	public Command(String label, int commandType, int priority) throws NullPointerException, IllegalArgumentException {
		// This form leaves the long label null, so getLongLabel returns null.
		this(label, null, commandType, priority);
	}
	
	public String getLabel() {
		return strShortLabel;
	}
	
	public String getLongLabel() {
		return strLongLabel;
	}
	
	public int getCommandType() {
		return iCommandType;
	}
	
	public int getPriority() {
		return iPriority;
	}
	
}
