package com.valmetor.game.uc.item;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 
 * 装备tabhost适配器
 * 
 */
public class EquipTabHostAdapter    implements AndTabHost.AndTabHostAdapter, GameEventListener {
	private AndButton3[] mTabs = new AndButton3[4];
	private AndListView[] mViews = new AndListView[4];
	private EquipListViewAdapter[] mListAdapter = new EquipListViewAdapter[4];
	private ArrayList<EquippedThumbnails>[] mEquipsArrayLists;
	private float mTabGap = 0;
	private float mGap = 0;

	/**
	 * @param equips
	 *            装备ArrayList的数组
	 */
	@SuppressWarnings("unchecked")
	public EquipTabHostAdapter(ArrayList<EquippedThumbnails>[] equips) {
		super();
		mEquipsArrayLists = equips;
		// Placeholder type per tab, in tab order: entry i goes to tab i.
		byte[] types = { 4, 3, 6, 7 };
		for (int i = 0; i < mListAdapter.length; ++i) {
			mListAdapter[i] = new EquipListViewAdapter(equips[i], types[i]);
		}
		// Registers for game events so scroll state follows equip synthesis.
		GameContext.getGameEventDispatcher().registerListener(this);
		initTabs();
	}

	/**
	 * @category getter for equip thumbnail array list array
	 * @return the mEquipsArrayLists
	 */
	public ArrayList<EquippedThumbnails>[] getEquippedThumbnails() {
		return mEquipsArrayLists;
	}

	/**
	 * @category init tabs
	 */
	private void initTabs() {
		// The list views are sized per tab, and 552 wide holds four thumbnails before scrolling is
		// needed.
		int width = 552, height = 152;// 各tab位置大小一样
		for (int i = 0; i < mTabs.length; ++i) {
			mTabs[i] = createTabs(i);
			mViews[i] = new AndListView(width, height, true, ScrollViewport.Direction.horizontal, mListAdapter[i]);
			// 按背包读取数据，当装备数量小于4时不能滚动
			if (mEquipsArrayLists[i].size() < 4) {
				mViews[i].setScrollEnable(false);
			} else {
				mViews[i].setScrollEnable(true);
			}
		}
	}

	/**
	 * @param index
	 * @return a new tab for specified index
	 */
	private AndButton3 createTabs(int index) {
		ResourceFacade resource = GameContext.getResourceFacade();
		AndButton3 tab = new AndButton3(82f, 54f);
		tab.setNormalBg(new Sprite(0, 0, resource.getTextureRegion("jm_label.png")));
		tab.setSelectedBg(new Sprite(0, 0, resource.getTextureRegion("jm_label_selected.png")));
		TextureRegion tabIconRegion = null;
		switch (index) {
		case 0:
			tabIconRegion = resource.getTextureRegion("jm_equip_helmet.png");
			break;
		case 1:
			tabIconRegion = resource.getTextureRegion("jm_equip_armor.png");
			break;
		case 2:
			tabIconRegion = resource.getTextureRegion("jm_equip_weapon.png");
			break;
		case 3:
			tabIconRegion = resource.getTextureRegion("jm_equip_mount.png");
			break;
		default:
			break;
		}
		Sprite tabIconSprite = new Sprite(0, 0, tabIconRegion);
		tab.setContent(tabIconSprite);
		return tab;
	}

	/**
	 * @category wrapper for list view adapter
	 * @param adapter
	 */
	public void setListViewAdapter(EquipListViewAdapter[] adapter) {
		// adapter needs at least four entries, one per tab. Each list view takes its new adapter
		// and scroll flag here.
		mListAdapter = adapter;
		for (int i = 0; i < mTabs.length; ++i) {
			mViews[i].setAdapter(adapter[i]);
			mViews[i].setScrollEnable(adapter[i].scrollable());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valmetor.andengine.ext.widget.AndTabHost.AndTabHostAdapter#getTabCount()
	 */
	@Override
	public int getTabCount() {
		return mTabs.length;
	}

	/*
	 * (non-Javadoc)
	 * @see com.valmetor.andengine.ext.widget.AndTabHost.AndTabHostAdapter#getGap()
	 */
	@Override
	public float getGap() {
		return mGap;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.valmetor.andengine.ext.widget.AndTabHost.AndTabHostAdapter#getTabGap()
	 */
	@Override
	public float getTabGap() {
		return mTabGap;
	}

	/*
	 * (non-Javadoc)
	 * @see com.valmetor.andengine.ext.widget.AndTabHost.AndTabHostAdapter#getTab(int)
	 */
	@Override
	public AndviewContainer getTab(int index) {
		// index must lie in 0..3.
		return mTabs[index];
	}

	/*
	 * (non-Javadoc)
	 * @see com.valmetor.andengine.ext.widget.AndTabHost.AndTabHostAdapter#getContent(int)
	 */
	@Override
	public AndView getContent(int index) {
		return mViews[index];
	}

	/**
	 * 
	 * @category returns listviews specified by index
	 * @param index
	 * @return the listview corresponding to index. return <code>null</code> if index is out of bound.
	 */
	public AndListView getListViewByIndex(int index) {
		// Bound 4 equals the tab count.
		return (index < 0 || index >= 4) ? null : mViews[index];
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// param[0] must be an Integer tab index in 0..3. That tab's list is re-measured, so
		// scrolling turns on at four items and off below.
		if (event == GameEvent.equip_synthetic_suceess) {
			int tabIndex = ((Integer) param[0]).intValue();
			if (mEquipsArrayLists[tabIndex].size() < 4) {
				mViews[tabIndex].setScrollEnable(false);
			} else {
				mViews[tabIndex].setScrollEnable(true);
			}
		}
	}
}
