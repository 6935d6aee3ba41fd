/*
 * Supplies friend thumbnails to a list view from a shared list, padding it with placeholder cards
 * so the view always has at least four slots.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.PlaceholderThumbnails;

import java.util.ArrayList;

import org.anddev.andengine.myext.AndView;

public class FriendsListViewAdapter implements AndListView.AndListAdapter {

	private ArrayList<FriendsThumbnails> mViews;
	/**
	 * Spacing between items, 8 by default. setGam changes it.
	 */
	private int mGap;

	public FriendsListViewAdapter(ArrayList<FriendsThumbnails> friends) {
		this.mViews = friends;
		mGap = 8;
	}

	public void setGam(int gap) {
		mGap = gap;
	}

	@Override
	public int getCount() {
		// With 2 friends the count is 4, and getView fills indices 2 and 3 with placeholders. With
		// 6 friends the count is 6.
		return mViews.size() >= 4 ? mViews.size() : 4;
	}

	@Override
	public int getGap() {
		return mGap;
	}

	@Override
	public AndView getView(int idx) {
		AndView res;
		if (mViews.size() > idx) {
			res = mViews.get(idx);
		} else {
			// A new placeholder is created on each call for an index past the real items.
			res = new PlaceholderThumbnails((byte) 14);
		}
		return res;
	}

	public void addListViews(FriendsThumbnails friendsThumbnails) {
		mViews.add(friendsThumbnails);

	}

	public void deleteListViews(int selectedIndex) {
		mViews.remove(selectedIndex);

	}

	public FriendsThumbnails getFriendsThumbnails(int index) {
		return mViews.get(index);
	}

	/**
	 * Returns the backing list itself, so callers see and change the adapter's contents.
	 */
	public ArrayList<FriendsThumbnails> getFriends() {
		return mViews;
	}
}
