/*
 * Supplies a single friends tab to an AndTabHost: one tab button and one horizontally scrolling
 * list whose rows come from a FriendsListViewAdapter built over the given thumbnail list. Adding
 * or removing a thumbnail goes through the adapter and then through refresh. refresh decides again
 * whether the list may scroll and lays the list out again on the engine's update thread. Scrolling
 * is on only while the list holds more than three thumbnails.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;

/**
 * 类说明：
 * 1初始化FriendsTabHost类时需放入相应的FriendsThumbnails；
 * 2增加FriendsTabHost中TabContent使用add；
 * 3删除TabContent使用delete；
 */
public class FriendsTabHost implements AndTabHost.AndTabHostAdapter{

	private AndListView mViewContents;
	private FriendsListViewAdapter mListAdapter;
	private AndButton3 mTabs;
	/**
	 * 在用到FriendsTabHost时一定要传入一个FriendsThumbnails类型的ArrayList
	 * 里面可以没有值，但是必须为该参数申请空间（非空）；
	 */
	public FriendsTabHost(ArrayList<FriendsThumbnails> friendsList) {
		mListAdapter = new FriendsListViewAdapter(friendsList);
		// Up to three thumbnails are shown without scrolling and scrolling starts at the fourth;
		// refresh applies the same threshold after every add or delete.
		if(friendsList.size() <= 3) {
			initTabs(false);
		} else {
			initTabs(true);
		}
	}
	/**
	 * 子标签页签列表
	 */
	public AndListView getListView() {
		return mViewContents;
	}
	
	/**
	 * Must run after mListAdapter is assigned, because the list view is built over that adapter.
	 */
	private void initTabs(boolean scrollEnable) {
		mTabs = createTabs();
		mViewContents = new AndListView(552, 152, true,
				ScrollViewport.Direction.horizontal, mListAdapter);
		mViewContents.setScrollEnable(scrollEnable);
	}
/**
 * 创建一个标签页签
 */
	private AndButton3 createTabs() {
		
		ResourceFacade resource = GameContext.getResourceFacade();
		AndButton3 tabs = new AndButton3(99, 54);
		
		Sprite unselectBg = new Sprite(0, 0,
				resource.getTextureRegion("friendlabel.png"));
		tabs.setNormalBg(unselectBg);
		return tabs;
	}

	/**
	 * Only one tab exists (getTabCount returns 1), so the index is ignored and every call returns
	 * the same list view.
	 */
	@Override
	public AndView getContent(int index) {
		return mViewContents;
	}

	@Override
	public float getGap() {
		return 2;
	}

	@Override
	public AndviewContainer getTab(int index) {
		return mTabs;
	}

	@Override
	public int getTabCount() {
		return 1;
	}

	@Override
	public float getTabGap() {
		return 0;
	}
	/**
	 * 添加一个FriendsThumbnails类进list；
	 */
	public void add(FriendsThumbnails friendsThumbnail) {
		mListAdapter.addListViews(friendsThumbnail);
		refresh();
	}
	/**
	 * 删除指定位置的FriendsThumbnails，位置从0计起；
	 */
	public void delete(final int i) {
		mListAdapter.deleteListViews(i);
		refresh();
	}
	/**
	 * 删除指定的FriendPlayer
	 */
	public void delete(FriendPlayer f) {
		// Searches linearly by uid. Only the first matching thumbnail is removed, and nothing
		// changes when no thumbnail matches.
		for (int i = 0;i<mListAdapter.getFriends().size();i++){
			if (mListAdapter.getFriendsThumbnails(i).getFriendUid() == f.getUser().getID()){
				mListAdapter.deleteListViews(i);
				refresh();
				break;
			}
		}
	}
	/**
	 * 获得mListAdapter.friendsList;
	 */
	public ArrayList<FriendsThumbnails> getFriends() {
		return mListAdapter.getFriends();
	}
	/**
	 * 在增加好友、删除好友后更新滑动状态并重新布局
	 */
	private void refresh() {
		if (mListAdapter.getFriends().size() <= 3){
			mViewContents.setScrollEnable(false);
		}	
		else {
			mViewContents.setScrollEnable(true);	
		}
		// The relayout is queued onto the engine's update thread, so the list's entities are
		// rearranged on the thread that updates and draws the scene rather than on the caller's
		// thread.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				mViewContents.reLayout();
			}
		});
		
		GameContext.getEngineRunnableDispatcher().post(new Runnable() {
			@Override
			public void run() {
			} 
		});
	}
}
