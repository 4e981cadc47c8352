/*
 * ChoiceGroup implements Choice on top of an Android RadioGroup. Each element is a child button, a
 * CheckBox when the type is 2 and a RadioButton otherwise. Text, order and checked state live only
 * in those child views, so size and every index check read the group's children. All buttons share
 * one Internals listener, which reports each check change through notifyStateChanged. Images are
 * accepted but not stored, and one font value stands for every element.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ChoiceGroup extends Item implements Choice {
	
	protected int iType = 0;
	protected int iFitPolicy = 0;
	protected RadioGroup rgGroup = null;
	protected Internals internals = null;
	protected Font fontAll = null;
	
	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
		rgGroup = new RadioGroup(AppCtrl.context);
		internals = new Internals();
		fontAll = Font.getDefaultFont();
		
		// Only choice types 1, 2 and 4 pass, and any other value throws before an element is
		// appended.
		if (choiceType != 1 &&
		    choiceType != 2 &&
		    choiceType != 4) {
			throw new IllegalArgumentException();
		}
		// With images, there must be exactly one per string. A null stringElements throws
		// NullPointerException here or in the loop below.
		if (imageElements != null && imageElements.length != stringElements.length) {
			throw new IllegalArgumentException();
		}
		// iType must be set before the appends, because insert reads it to choose between CheckBox
		// and RadioButton.
		iType = choiceType;
		for (int i = 0; i < stringElements.length; i++) {
			append(stringElements[i], imageElements == null ? null : imageElements[i]);
		}
		setLabel(label);
		
		setMainView(rgGroup);
	}
	
	public ChoiceGroup(String label, int choiceType) {
		this(label, choiceType, new String[0], null);
	}

	public int size() {
		return rgGroup.getChildCount();
	}
	
	public String getString(int elementNum) {
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		TextView tv = (TextView)rgGroup.getChildAt(elementNum);
		return tv.getText().toString();
	}
	
	public Image getImage(int elementNum) {
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		return null;
	}
	
	/**
	 * Appending inserts at index size(), so the new element's index is the new size minus one.
	 * With 3 elements, the button lands at 3 and append returns 3.
	 */
	public int append(String stringPart, Image imagePart) {
		insert(size(), stringPart, imagePart);
		return size() - 1;
	}
	
	public void insert(int elementNum, String stringPart, Image imagePart) {
		if (stringPart == null) {
			throw new NullPointerException();
		}
		// Unlike the other index checks, this one allows elementNum equal to size(), which places
		// the element at the end.
		if (elementNum < 0 || elementNum > size()) {
			throw new IndexOutOfBoundsException();
		}
		CompoundButton button;
		// type 2 allows several selections, so it uses check boxes
		if (iType == 2) {
			button = new CheckBox(AppCtrl.context);
		} else {
			button = new RadioButton(AppCtrl.context);
		}
		button.setText(stringPart);
		button.setOnCheckedChangeListener(internals);
		rgGroup.addView(button, elementNum);
	}
	
	public void delete(int elementNum) {
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		rgGroup.removeViewAt(elementNum);
	}
	
	public void deleteAll() {
		rgGroup.removeAllViews();
	}
	
	public void set(int elementNum, String stringPart, Image imagePart) {
		// The replacement is inserted at elementNum, which pushes the old button to elementNum+1,
		// and that old button is then removed. The new button starts unchecked, whatever the old
		// one's state was.
		insert(elementNum, stringPart, imagePart);
		delete(elementNum + 1);
	}
	
	public boolean isSelected(int elementNum) {
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		CompoundButton b = (CompoundButton)rgGroup.getChildAt(elementNum);
		return b.isChecked();
	}
	
	public int getSelectedIndex() {
		// Type 2 has no single selection and returns -1. Otherwise the first checked element is
		// returned, or -1 when none is checked.
		if (iType == 2 || size() == 0) {
			return -1;
		}
		for (int i = 0; i < size(); i++) if (isSelected(i)) {
			return i;
		}
		return -1;
	}
	
	public int getSelectedFlags(boolean[] selectedArray_return) {
		if (selectedArray_return == null) {
			throw new NullPointerException();
		}
		if (selectedArray_return.length < size()) {
			throw new IllegalArgumentException();
		}
		int size = size();
		int selected = 0;
		// The loop covers the whole array, so slots past size() are set to false. The assignment
		// inside the condition stores each element's state, and only true values are counted. With
		// size 2, only element 1 checked and an array of length 4, the result is
		// {false,true,false,false} and the return value is 1.
		for (int i = 0; i < selectedArray_return.length; i++) {
			if (i >= size || !(selectedArray_return[i] = isSelected(i))) {
				selectedArray_return[i] = false;
			} else {
				selected++;
			}
		}
		return selected;
	}
	
	public void setSelectedIndex(int elementNum, boolean selected) {
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		CompoundButton b = (CompoundButton)rgGroup.getChildAt(elementNum);
		b.setChecked(selected);
	}
	
	public void setSelectedFlags(boolean[] selectedArray) {
		if (selectedArray == null) {
			throw new NullPointerException();
		}
		if (selectedArray.length < size()) {
			throw new IllegalArgumentException();
		}
		boolean sel_pres = false;
		// For types other than 2, the loop stops at the first true entry, so later entries are not
		// applied. If no entry was true, element 0 is checked so the group still has one
		// selection.
		for (int i = 0; i < size(); i++) {
			setSelectedIndex(i, selectedArray[i]);
			sel_pres = sel_pres || selectedArray[i];
			if (iType != 2 && selectedArray[i]) {
				break;
			}
		}
		if (iType != 2 && !sel_pres && size() > 0) {
			setSelectedIndex(0, true);
		}
	}
	
	public void setFitPolicy(int fitPolicy) {
		// Only policies 0, 1 and 2 are accepted.
		if (fitPolicy != 0 &&
			fitPolicy != 1 &&
			fitPolicy != 2) {
			throw new IllegalArgumentException();
		}
		iFitPolicy = fitPolicy;
	}
	
	public int getFitPolicy() {
		return iFitPolicy;
	}
	
	public void setFont(int elementNum, Font font) {
		if (elementNum < 0 || elementNum >= size()) {
			throw new IndexOutOfBoundsException();
		}
		// One font serves the whole group, so a font set for any element is what getFont returns
		// for every index. getFont does no range check.
		fontAll = font;
	}
	
	public Font getFont(int elementNum) {
		return fontAll;
	}
	
	/*
	 * Internal classes
	 */

	private class Internals implements CompoundButton.OnCheckedChangeListener {

		/**
		 * setChecked calls this listener only when the state actually changes, whether the change
		 * comes from a tap or from setSelectedIndex.
		 */
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {
			notifyStateChanged();
		}
	}
}
