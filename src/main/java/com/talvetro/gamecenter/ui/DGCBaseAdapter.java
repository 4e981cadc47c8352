/*
 * Backs an Android list with a caller-supplied List, handing items out by position and offering
 * append and remove helpers. Each helper changes that same list object and then calls
 * notifyDataSetChanged so attached views redraw. Every append and remove helper first checks
 * isUpdatable, which returns false here, so a subclass must override it to make them do anything.
 */
package com.talvetro.gamecenter.ui;

import android.widget.BaseAdapter;

import java.util.List;

abstract class DGCBaseAdapter<T> extends BaseAdapter {

	protected Profile mProfile;
	private List<T> mList;
	
	public DGCBaseAdapter(Profile p, List<T> list) {
		mProfile = p;
		mList = list;
	}
	
	public void append(T object) {
		if (isUpdatable() && object != null) {
			mList.add(object);
			notifyDataSetChanged();
		}
	}
	
	public void appendMore(List<T> more) {
		if (isUpdatable() && more != null && more.size() > 0) {
			mList.addAll(more);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Inserts the batch at index 0, keeping its order; for example, a list [c] given [a, b]
	 * becomes [a, b, c].
	 */
	public void appendMoreFromTop(List<T> more) {
		if (isUpdatable() && more != null && more.size() > 0) {
			mList.addAll(0, more);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The position doubles as the id, so an item's id shifts whenever items are inserted or
	 * removed before it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public T getObject(int position) {
		return mList.get(position);
	}
	
	protected boolean isUpdatable() {
		return false;
	}
	
	/**
	 * Out-of-range positions are ignored quietly; with three items only 0, 1 and 2 are removed.
	 */
	public void remove(int position) {
		if (isUpdatable()) {
			int count = getCount();
			if (position >= 0 && position <= (count - 1)) {
				mList.remove(position);
				notifyDataSetChanged();
			}
		}
	}
	
	public void remove(T object) {
		if (isUpdatable()) {
			if (object != null && mList.remove(object)) {
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Unlike remove(int), there is no bounds check, so a bad position lets the List's exception
	 * escape, but only when updatable.
	 */
	public void removeOrThrow(int position) {
		if (isUpdatable()) {
			mList.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void setObject(int position, T obj) {
		mList.set(position, obj);
		notifyDataSetChanged();
	}
}
