/*
 * Maps form-style text field settings onto an Android EditText. createEditText builds the widget
 * with a length filter, and applyConstraints turns the constraint bits into an input type while
 * keeping the cursor. Both helpers are static so that TextBox can share them. The constraint word
 * is stored exactly as given, so getConstraints also returns bits that the mapping ignores.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * An Item whose main view is an EditText. The low 16 bits of the constraints choose the kind of
 * input; PASSWORD masks the text, and SENSITIVE or NON_PREDICTIVE turn suggestions off.
 */
public class TextField extends Item {

	public static final int EMAILADDR = 1;
	public static final int PHONENUMBER = 3;
	public static final int PASSWORD = 0x10000;
	public static final int SENSITIVE = 0x40000;
	public static final int NON_PREDICTIVE = 0x80000;

	private static final int CONSTRAINT_MASK = 0xFFFF;

	protected EditText edtText = null;
	protected int iConstraints = 0;

	public TextField(String label, String text, int maxSize, int constraints) {
		edtText = createEditText(text, maxSize);
		setConstraints(constraints);
		setLabel(label);
		setMainView(edtText);
	}

	/**
	 * Never null: an empty field gives "".
	 */
	public String getString() {
		return edtText.getText().toString();
	}

	public int getConstraints() {
		return iConstraints;
	}

	/**
	 * Switches masking and input kind while the text stays as it is.
	 */
	public void setConstraints(int constraints) {
		iConstraints = constraints;
		applyConstraints(edtText, constraints);
	}

	/**
	 * Text longer than maxSize is cut to it, as typing past it is.
	 */
	static EditText createEditText(String text, int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException();
		}
		EditText e = new EditText(AppCtrl.context);
		e.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		e.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxSize)});
		e.setText(text == null ? "" : text);
		return e;
	}

	static void applyConstraints(EditText e, int constraints) {
		int type;
		// Only the low 16 bits pick the kind, so 0x10001 (PASSWORD with EMAILADDR) takes the email
		// case; unknown kinds fall back to plain text.
		switch (constraints & CONSTRAINT_MASK) {
		case EMAILADDR:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case PHONENUMBER:
			type = InputType.TYPE_CLASS_PHONE;
			break;
		default:
			type = InputType.TYPE_CLASS_TEXT;
			break;
		}
		boolean password = (constraints & PASSWORD) != 0;
		boolean textClass = (type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT;
		if (textClass) {
			if (password) {
				// Password replaces the variation, so an email field with PASSWORD becomes a plain
				// text password field.
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			}
			if ((constraints & (SENSITIVE | NON_PREDICTIVE)) != 0) {
				type |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			}
		}
		// The cursor end is saved so it can be restored after the input type changes; -1 (no
		// selection) and positions past the end are skipped.
		int sel = e.getSelectionEnd();
		// For text the input type switches the masking itself; a phone number needs it set.
		e.setInputType(type);
		if (password && !textClass) {
			e.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		if (sel >= 0 && sel <= e.length()) {
			e.setSelection(sel);
		}
	}
}
