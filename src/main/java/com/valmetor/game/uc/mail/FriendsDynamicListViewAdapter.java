/*
 * Feeds a list of FriendsDynamicSprite rows to an AndListView, with a fixed 10-pixel gap between
 * rows.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.widget.AndListView;

import java.util.ArrayList;

import org.anddev.andengine.myext.AndView;

public class FriendsDynamicListViewAdapter implements AndListView.AndListAdapter {
	private int mGap;
	private ArrayList<FriendsDynamicSprite> mViews;
	
	/**
	 * Keeps the caller's list itself, so adds and deletes made here are seen by the caller too.
	 */
	public FriendsDynamicListViewAdapter(ArrayList<FriendsDynamicSprite> views) {
		mViews = views;
		mGap = 10;
	}
	
	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public int getGap() {
		return mGap;
	}

	@Override
	public AndView getView(int index) {
		return mViews.get(index);
	}
	
	public void addListViews(FriendsDynamicSprite views){
		mViews.add(views);	
	}
	
	/**
	 * The int argument removes by position, shifting later rows up by one.
	 */
	public void deleteListViews(int views){
		mViews.remove(views);
	}
	
	
}
