/*
 * Supplies a tab host with three tabs, each pairing an icon button with a horizontal list view
 * whose EquipListViewAdapter is built from one of the three equipment lists given to the
 * constructor. Adapters are created before initTabs, which builds each tab button and its list
 * view together in one pass. The host reads the tab count, buttons, contents and both gap values
 * through the interface methods. setListViewAdapter later swaps the adapters inside the existing
 * views.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.item.EquipListViewAdapter;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class DressUpTabHostAdater implements AndTabHost.AndTabHostAdapter {

	private AndButton3[] mTabs;
	private AndListView[] mViews;
	private EquipListViewAdapter[] mListAdapter;
	private float mTabGap;
	private float mGap;

	/**
	 * initTabs reads the size of each of the first three lists, so the array must hold at least
	 * three non-null lists.
	 */
	private ArrayList<EquippedThumbnails>[] mEquipsArrayLists;

	/**
	 * 
	 * @param equipsArrayLists
	 *            要增加的衣服
	 */
	public DressUpTabHostAdater(ArrayList<EquippedThumbnails>[] equipsArrayLists) {
		mTabs = new AndButton3[3];
		mViews = new AndListView[3];
		mListAdapter = new EquipListViewAdapter[3];

		this.mEquipsArrayLists = equipsArrayLists;
		mTabGap = 0;
		mGap = 0;
		// Byte i is passed with list i to the adapter for tab i.
		byte partType[] = { 10, 11, 12 };
		for (int i = 0; i < mListAdapter.length; i++) {
			mListAdapter[i] = new EquipListViewAdapter(equipsArrayLists[i], partType[i]);
		}
		initTabs();
	}

	/**
	 * 初始化tab 页面
	 */
	private void initTabs() {
		int width = 552, height = 152;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i] = createTabs(i);
			// Each view is 552 by 152, scrolls horizontally and wraps the adapter made in the
			// constructor for the same index.
			mViews[i] = new AndListView(width, height, true, ScrollViewport.Direction.horizontal, mListAdapter[i]);
			// 如果该部位的装备少于4件，将不可滑动
			if (this.mEquipsArrayLists[i].size() < 4) {
				// For example, 3 entries disable scrolling and 4 entries enable it.
				mViews[i].setScrollEnable(false);
			} else {
				mViews[i].setScrollEnable(true);
			}
		}

	}

	/**
	 * 创建button tab
	 */
	private AndButton3 createTabs(int index) {
		ResourceFacade resource = GameContext.getResourceFacade();

		AndButton3 tab = new AndButton3(82, 54);
		tab.setNormalBg(new Sprite(0, 0, resource.getTextureRegion("jm_label.png")));
		tab.setSelectedBg(new Sprite(0, 0, resource.getTextureRegion("jm_label_selected.png")));

		TextureRegion tabIconRegion = null;
		// Indices 0 to 2 each pick their own icon region, and initTabs passes only those values.
		switch (index) {
		case 0:
			tabIconRegion = resource.getTextureRegion("jm_face_hair.png");
			break;

		case 1:
			tabIconRegion = resource.getTextureRegion("jm_face_eye.png");
			break;
		case 2:
			tabIconRegion = resource.getTextureRegion("jm_face_lips.png");
			break;
		default:
			break;

		}

		Sprite tabIconSprite = new Sprite(0, 0, tabIconRegion);
		tab.setContent(tabIconSprite);

		return tab;
	}

	public void setListViewAdapter(EquipListViewAdapter[] listViewAdapter) {
		// The array needs at least three entries, one per existing list view.
		this.mListAdapter = listViewAdapter;
		for (int i = 0; i < mTabs.length; i++) {
			// Each list view takes its new adapter and scroll flag; its scroll position is left as
			// it is.
			mViews[i].setAdapter(listViewAdapter[i]);
			mViews[i].setScrollEnable(listViewAdapter[i].scrollable());
		}

	}

	@Override
	public int getTabCount() {
		return mTabs.length;
	}

	/**
	 * Both gaps are set to 0 in the constructor and are never changed afterwards.
	 */
	@Override
	public float getGap() {
		return this.mGap;
	}

	@Override
	public float getTabGap() {
		return this.mTabGap;
	}

	@Override
	public AndviewContainer getTab(int index) {
		return mTabs[index];
	}

	@Override
	public AndView getContent(int index) {
		return mViews[index];
	}

	/**
	 * 根据选项卡的顺序号得到ListView的引用
	 * 
	 * @param i
	 *            //选项卡的顺序号
	 */
	public AndListView getListViewByIndex(int i) {
		// Gives null for indices outside 0 to 2, where getTab and getContent would throw instead.
		if (i < 0 || i >= 3)
			return null;
		return mViews[i];
	}
}
