/*
 * Supplies an AndTabHost with four equipment tabs, each an icon button paired with a horizontal
 * list of EquippedThumbnails. The constructor wraps each of the four given lists in an
 * EquipListViewAdapter carrying that tab's equipment type code, then builds the buttons and the
 * list views. Index i of mEquips, of the adapters, of the tabs and of the views all refers to the
 * same slot. setListViewAdapter replaces all four adapters when the equipment on show changes.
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

public class BackpackTabHost implements AndTabHost.AndTabHostAdapter {
	private AndButton3[] mTabs = new AndButton3[4];
	private AndListView[] mViewContents = new AndListView[4];
	private EquipListViewAdapter[] mListAdapter = new EquipListViewAdapter[4];
	private ArrayList<EquippedThumbnails>[] mEquips;
	private float mGap;

	/**
	 * mEquips must hold at least four non-null lists, because both the adapter loop and initTabs
	 * read indexes 0 to 3.
	 */
	public BackpackTabHost(ArrayList<EquippedThumbnails>[] mEquips) {

		this.mEquips = mEquips;
		mGap = 0;
		// equipment types for helmet, suit, weapon and horse tabs
		byte mLittype[] = new byte[] { 4, 3, 6, 7 };
		for (int i = 0; i < mListAdapter.length; i++) {
			mListAdapter[i] = new EquipListViewAdapter(mEquips[i], mLittype[i]);
		}
		initTabs();
	}

	public ArrayList<EquippedThumbnails>[] getEquippedThumbnailsLists() {

		return mEquips;
	}

	private void initTabs() {
		for (int i = 0; i < mTabs.length; i++)
			mTabs[i] = createTabs(i);

		// Each list view is 552 wide (six columns of 92) and 152 high; at first, lists with fewer
		// than four items have scrolling turned off.
		int width = 6 * 92;
		int height = 152;
		for (int i = 0; i < mViewContents.length; i++) {
			mViewContents[i] = new AndListView(width, height, true,
					ScrollViewport.Direction.horizontal, mListAdapter[i]);
			if (mEquips[i].size() < 4) {
				mViewContents[i].setScrollEnable(false);
			} else {
				mViewContents[i].setScrollEnable(true);
			}
		}
	}

	/**
	 * Index 0 to 3 picks the helmet, armor, weapon or mount icon, matching the type codes used in
	 * the constructor; every tab uses the same normal and selected background images.
	 */
	private AndButton3 createTabs(int index) {
		ResourceFacade resourceFacade = GameContext.getResourceFacade();
		AndButton3 button = new AndButton3(82f, 54f);
		button.setNormalBg(new Sprite(0, 0, resourceFacade
				.getTextureRegion("jm_label.png")));
		button.setSelectedBg(new Sprite(0, 0, resourceFacade
				.getTextureRegion("jm_label_selected.png")));
		TextureRegion r = null;
		switch (index) {
		case 0:
			r = resourceFacade.getTextureRegion("jm_equip_helmet.png");
			break;
		case 1:
			r = resourceFacade.getTextureRegion("jm_equip_armor.png");
			break;
		case 2:
			r = resourceFacade.getTextureRegion("jm_equip_weapon.png");
			break;
		case 3:
			r = resourceFacade.getTextureRegion("jm_equip_mount.png");
			break;
		}
		Sprite icon = new Sprite(0, 0, r);
		button.setContent(icon);
		return button;
	}

	/**
	 * 如果当前页更换了装备请调用这个方法
	 */
	public void setListViewAdapter(EquipListViewAdapter[] adapters) {
		// The array needs at least four entries. From here on, scrolling follows each adapter's
		// scrollable() instead of the item count, and a view that cannot scroll is reset to its
		// initial position so it does not stay scrolled.
		mListAdapter = adapters;
		for (int i = 0; i < mTabs.length; i++) {
			mViewContents[i].setAdapter(adapters[i]);
			boolean isAllowScroll = adapters[i].scrollable();
			mViewContents[i].setScrollEnable(isAllowScroll);
			if (!isAllowScroll) {
				mViewContents[i].setContentPositionToInitial();
			}
		}
	}

	@Override
	public AndView getContent(int index) {
		// An index outside 0 to 3 throws ArrayIndexOutOfBoundsException, here and in getTab.
		return mViewContents[index];
	}

	@Override
	public float getGap() {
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
		return mGap;
	}

	public AndListView getListViewByIndex(int index) {
		// Unlike getContent, an out-of-range index returns null instead of throwing.
		if(index >= 0 && index < 4){
			return mViewContents[index];
		}		
		return null;
	}
}
