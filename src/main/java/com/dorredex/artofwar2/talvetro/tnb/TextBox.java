/*
 * Full-screen text entry that reuses TextField's EditText factory and constraint mapping, and
 * returns the same EditText as content on every showing, so typed text survives re-display.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.view.View;
import android.widget.EditText;

/**
 * One edit field filling the screen, with the same size limit and constraints as a TextField.
 */
public class TextBox extends Screen {

	protected EditText edtText = null;

	public TextBox(String title, String text, int maxSize, int constraints) {
		setTitle(title);
		edtText = TextField.createEditText(text, maxSize);
		TextField.applyConstraints(edtText, constraints);
	}

	/**
	 * Never null: an empty box gives "".
	 */
	public String getString() {
		return edtText.getText().toString();
	}

	View createContent() {
		return edtText;
	}
}
