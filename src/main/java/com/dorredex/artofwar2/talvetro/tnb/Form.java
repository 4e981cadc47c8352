/*
 * Gathers items in a Vector and claims each one by setting its container. createContent builds a
 * fresh vertical LinearLayout of the items' views each time the screen is shown.
 */
package com.dorredex.artofwar2.talvetro.tnb;

import android.view.View;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * Items in append order, shown one under another.
 */
public class Form extends Screen {

	protected Vector vItems = new Vector();

	public Form(String title) {
		setTitle(title);
	}

	/**
	 * The form becomes the item's container, so the item's state changes reach the form's
	 * listener. An item can belong to one form only.
	 */
	public int append(Item item) {
		if (item == null) {
			throw new NullPointerException();
		}
		// A non-null container means the item already belongs to a form, so a second append
		// throws.
		if (item.container != null) {
			throw new IllegalStateException();
		}
		item.container = this;
		vItems.addElement(item);
		// Returns the new item's index: 0 for the first append.
		return vItems.size() - 1;
	}

	public Item get(int itemNum) {
		if (itemNum < 0 || itemNum >= vItems.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (Item)vItems.elementAt(itemNum);
	}

	public int size() {
		return vItems.size();
	}

	public void setItemStateListener(ItemStateListener l) {
		itemStateListener = l;
	}

	View createContent() {
		LinearLayout list = new LinearLayout(AppCtrl.context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < vItems.size(); i++) {
			View v = ((Item)vItems.elementAt(i)).getView();
			// An Android view with a parent cannot be added to another, and the item's view may
			// still sit in the layout built last time.
			detach(v);
			list.addView(v);
		}
		return list;
	}
}
