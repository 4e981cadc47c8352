/*
 * Declares a single constant and no methods.
 */
package com.dorredex.artofwar2.talvetro.tnb;

/**
 * Choice types as ChoiceGroup checks them: MULTIPLE (2) gives check boxes.
 */
public interface Choice {

	public static final int MULTIPLE = 2;
}
