/*
 * Supplies a tab host with three tabs, each an icon button paired with a horizontal equipment list
 * built from one of the three lists passed to the constructor. The constructor builds the list
 * adapters first, then initTabs creates the buttons and wraps each adapter in a list view, so the
 * adapters must exist before initTabs runs. The tab host reads tabs, contents and gaps through the
 * adapter interface. setListViewAdapter and setScrollable later change those same list views in
 * place.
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

public class DressUpTabHost implements AndTabHost.AndTabHostAdapter {
	private AndButton3[] mTabs;
	private AndListView[] mViewContents;
	private EquipListViewAdapter[] mListAdapter;
	private float mGap;
	/**
	 * Holds the array reference the constructor received. getEquippedThumbnails returns it
	 * unchanged, and initTabs reads the size of each list in it.
	 */
	private ArrayList<EquippedThumbnails>[] mEquips;

	/**
	 * 
	 * @param equips
	 *            要增加的衣服
	 */
	public DressUpTabHost(ArrayList<EquippedThumbnails>[] equips) {
		mTabs = new AndButton3[3];
		mViewContents = new AndListView[3];
		mListAdapter = new EquipListViewAdapter[3];

		this.mEquips = equips;
		mGap = 0;
		// Byte i is passed with list i to the adapter for tab i. equips needs at least three
		// non-null lists or this loop fails.
		byte partType[] = { 10, 11, 12 };
		for (int i = 0; i < mListAdapter.length; i++) {
			mListAdapter[i] = new EquipListViewAdapter(equips[i], partType[i]);
		}
		initTabs();
	}

	public ArrayList<EquippedThumbnails>[] getEquippedThumbnails() {
		return mEquips;
	}

	/**
	 * 初始化tab 页面
	 */
	private void initTabs() {
		// Every list view gets the same fixed 552 by 152 size and scrolls horizontally.
		int width = 552, height = 152;
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i] = createTabs(i);
		}
		for (int i = 0; i < mViewContents.length; i++) {
			mViewContents[i] = new AndListView(width, height, true, ScrollViewport.Direction.horizontal,
					mListAdapter[i]);
			// 如果该部位的装备少于4件，将不可滑动
			if (this.mEquips[i].size() < 4) {
				// For example, a list of 3 entries leaves the view fixed, while 4 or more entries
				// take the else branch and allow scrolling.
				mViewContents[i].setScrollEnable(false);
			} else {
				mViewContents[i].setScrollEnable(true);
			}
		}

	}

	/**
	 * 设置初始化情况下的时候是否可以滑动
	 */
	public void setScrollable(int i, boolean b) {
		// Overrides the flag set by initTabs or setListViewAdapter; i must be 0 to 2 or the array
		// access throws.
		mViewContents[i].setScrollEnable(b);
	}

	/**
	 * 创建button tab
	 */
	private AndButton3 createTabs(int index) {
		ResourceFacade resource = GameContext.getResourceFacade();

		AndButton3 tab = new AndButton3(82, 54);
		tab.setNormalBg(new Sprite(0, 0, resource.getTextureRegion("jm_label.png")));
		tab.setSelectedBg(new Sprite(0, 0, resource.getTextureRegion("jm_label_selected.png")));

		// Only indices 0, 1 and 2 pick an icon region, and initTabs calls this with exactly those
		// values.
		TextureRegion tabIconRegion = null;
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
		this.mListAdapter = listViewAdapter;
		for (int i = 0; i < mTabs.length; i++) {
			// Each list view takes its new adapter and its scrollable() flag. The array needs at
			// least three entries.
			mViewContents[i].setAdapter(listViewAdapter[i]);
			boolean isScrollable = listViewAdapter[i].scrollable();
			mViewContents[i].setScrollEnable(isScrollable);
			if (!isScrollable) {
				// A view that can no longer scroll is moved back to its start position, so its
				// content is not left offset from an earlier scroll.
				mViewContents[i].setContentPositionToInitial();
			}
		}

	}

	@Override
	public AndView getContent(int index) {
		return mViewContents[index];
	}

	@Override
	public float getGap() {
		// Returns a fixed 0 rather than a field; getTabGap is the method that reads mGap.
		return 0;
	}

	@Override
	public AndviewContainer getTab(int index) {
		return mTabs[index];
	}

	@Override
	public int getTabCount() {
		return mTabs.length;
	}

	@Override
	public float getTabGap() {
		return this.mGap;
	}

	/**
	 * 根据选项卡的顺序号得到ListView的引用
	 * 
	 * @param i
	 *            //选项卡的顺序号
	 */
	public AndListView getListViewByIndex(int i) {
		// Out-of-range indices give null here, whereas getContent and getTab index the array
		// directly and throw.
		if (i < 0 || i >= 3)
			return null;
		return mViewContents[i];
	}
}
