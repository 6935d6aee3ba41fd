/*
 * Feeds a fixed list of RankingView rows to an AndListView, reporting the row count, the row at
 * each position and a constant gap.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.widget.AndListView;

import java.util.ArrayList;

import org.anddev.andengine.myext.AndView;

/**
 * 排行榜列表适配器
 *
 */
public class RankingListViewAdapter implements AndListView.AndListAdapter
{
	private ArrayList<RankingView> mViews = new ArrayList<RankingView>();
	
	private int mGap;

	public RankingListViewAdapter(ArrayList<RankingView> views, int gap)
	{
		// Replaces the empty initial list with the caller's list; getView indexes straight into
		// it.
		mViews = views;
		mGap = gap;
	}

	@Override
	public int getCount()
	{
		return mViews.size();
	}

	@Override
	public AndView getView(int position)
	{
		return mViews.get(position);
	}

	@Override
	public int getGap()
	{
		return mGap;
	}
}
