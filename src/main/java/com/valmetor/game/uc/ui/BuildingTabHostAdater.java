/*
 * Supplies a tab host with five building categories, each made of a tab button with an icon and a
 * horizontal list of building thumbnails. The constructor wraps each thumbnail list in a list
 * adapter tagged with a building type code, then builds the buttons and list views in the same
 * index order. As a result, tab i, list view i, adapter i and equips[i] all describe the same
 * category. The tab host reads them back by index through the adapter interface, and
 * setListViewAdapter can later swap in new adapters for all five lists.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.item.BuildingListViewAdapter;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class BuildingTabHostAdater implements AndTabHost.AndTabHostAdapter {

	private AndButton3[] mTabs;

	private AndListView[] mViews;

	private BuildingListViewAdapter[] mListAdapter;
	
	private ArrayList<BuildingThumbnails>[] mEquipsArrayLists;

	/**
	 * equips must hold at least five lists, in the same order as the type codes below and the
	 * icons chosen in createTabs; with fewer, the indexing in the loop throws.
	 */
	public BuildingTabHostAdater(ArrayList<BuildingThumbnails>[] equips) {
		mTabs = new AndButton3[5];
		mViews = new AndListView[5];
		mListAdapter = new BuildingListViewAdapter[5];
		mTabGap = 0;
		// 保存绑定数据
		mEquipsArrayLists = equips;
		// 各标签对应的建筑类型：农田、钱庄、兵营、市场、城墙
		byte[] types = new byte[] {17, 14, 15, 18, 16};
		//初始化Listview
		for (int i = 0; i < mListAdapter.length; i++) {
			// These codes are the ones BuildingThumbnails.setBuildingTypeAndName assigns, e.g. 17
			// for an image name containing nz and 16 for one containing wa.
			mListAdapter[i] = new BuildingListViewAdapter(equips[i], types[i]);
		}
		initTabs();
	}

	/** 标签间距 */
	private float mTabGap;

	/** 按钮与内容的距离 */
	private float mGap;

	private void initTabs() {
		int width = 552;
		int height = 152;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i] = createTabs(i);
			mViews[i] = new AndListView(width, height, true, ScrollViewport.Direction.horizontal, mListAdapter[i]);
			// Scrolling is enabled only for four or more thumbnails; setListViewAdapter applies
			// the same threshold to the new adapter's item count.
			if (mEquipsArrayLists[i].size() < 4){
				mViews[i].setScrollEnable(false);
			}
			else{
				mViews[i].setScrollEnable(true);
			}
		} // end for
		
	}

	private AndButton3 createTabs(int index) {
		ResourceFacade resource = GameContext.getResourceFacade();
		AndButton3 tab = new AndButton3(82, 54);
		tab.setNormalBg(new Sprite(0, 0, resource
				.getTextureRegion("jm_label.png")));
		tab.setSelectedBg(new Sprite(0, 0, resource
				.getTextureRegion("jm_label_selected.png")));
		TextureRegion tabIconRegion = null;
		// Any index above 4 falls to default and leaves the region null.
		switch (index) {
		case 0:
			tabIconRegion = resource.getTextureRegion("jm_building_farm.png");
			break;
		case 1:
			tabIconRegion = resource.getTextureRegion("jm_building_bank.png");
			break;
		case 2:
			tabIconRegion = resource.getTextureRegion("jm_building_barrack.png");
			break;
		case 3:
			tabIconRegion = resource.getTextureRegion("jm_building_market.png");
			break;
		case 4:
			tabIconRegion = resource.getTextureRegion("jm_building_wall.png");
			break;
		default:
			break;
		}
		Sprite tabIconSprite = new Sprite(0, 0, tabIconRegion);
		tab.setContent(tabIconSprite);
		
		return tab;
	}
	
	/**
	 * Replaces all five adapters at once, so the array needs at least five entries; each list's
	 * scroll flag is recomputed from its new adapter's count.
	 */
	public void setListViewAdapter (BuildingListViewAdapter[] adapter){
		mListAdapter = adapter;
		for(int i = 0; i < mTabs.length; i++) {
			mViews[i].setAdapter(adapter[i]);
			if (adapter[i].getCount() < 4){
				mViews[i].setScrollEnable(false);
			}
			else{
				mViews[i].setScrollEnable(true);
			}
		} // end for
	}

	@Override
	public int getTabCount() {
		return mTabs.length;
	}

	@Override
	public float getGap() {
		// No code here assigns mGap, so the gap between buttons and content stays at its default
		// of 0.
		return mGap;
	}

	@Override
	public float getTabGap() {
		return mTabGap;
	}

	@Override
	public AndviewContainer getTab(int index) {
		return mTabs[index];
	}

	@Override
	public AndView getContent(int index) {
		return mViews[index];
	}

	public AndListView getListViewByIndex(int index) {
		// Unlike getTab and getContent, an index outside 0 to 4 gives null here instead of an
		// array index exception.
		return index >= 0 && index < 5 ? mViews[index]
				: null;
	}
}
