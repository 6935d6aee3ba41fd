/*
 * Supplies AndTabHost with five building tabs, each paired with a horizontal list of building
 * thumbnails. The constructor builds one adapter per list from bts and a type byte with the same
 * index. initTabs then creates the tab buttons and the list views and turns scrolling on only when
 * a list has four or more entries. setListViewAdapter and setScrollable can later swap adapters or
 * change scrolling.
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

public class BuildingTabHost implements AndTabHost.AndTabHostAdapter {
	
	/**tab*/
	private AndButton3[] mTabs = new AndButton3[5];
	
	private AndListView[] mViewContents = new AndListView[5];
	
	private BuildingListViewAdapter[] mListAdapter= new BuildingListViewAdapter[5];
	
	private float mGap;

	private ArrayList<BuildingThumbnails>[] bts;

	/**
	 * Precondition: bts must hold at least five lists, because indices 0–4 are read here and in
	 * initTabs.
	 */
	public BuildingTabHost(ArrayList<BuildingThumbnails>[] bts) {
		this.bts = bts;
		this.mGap=0;
		
		// The byte at index i goes to the adapter for list i.
		byte[] types = new byte[]{17, 14, 15, 18, 16};
		for(int i =0;i < mListAdapter.length ;i++){
			
			mListAdapter[i] = new BuildingListViewAdapter(bts[i], types[i]);
			
		}
		
		initTabs();
	}

	private void initTabs() {
		
		int width = 552,height = 152;
		
		for(int i= 0;i < mTabs.length; i++ ){
			
			mTabs[i] = createTabs(i);
		}
		
		
		for(int i= 0;i < mViewContents.length; i++ ){
			mViewContents[i] = new AndListView(width,height,true,ScrollViewport.Direction.horizontal,mListAdapter[i]);
			// With fewer than four thumbnails the list is left unscrollable. For example, three
			// entries means setScrollEnable(false).
			if(bts[i].size() < 4){
				mViewContents[i].setScrollEnable(false);
			}else{
				mViewContents[i].setScrollEnable(true);
			}
			
		}
	}
	
	public void setScrollable(int index,boolean scrollable){
		
		mViewContents[index].setScrollEnable(scrollable);
		
	}

	
	private AndButton3 createTabs(int index) {
		
		ResourceFacade resource = GameContext.getResourceFacade();

		AndButton3 tab = new AndButton3(82,54);
		
		tab.setNormalBg(new Sprite(0, 0, resource.getTextureRegion("jm_label.png")));
		tab.setSelectedBg(new Sprite(0, 0, resource.getTextureRegion("jm_label_selected.png")));
		
		TextureRegion tabIconRegion = null;
		
		// The tab icons run in the order farm, bank, barrack, market, wall. An index outside 0–4
		// leaves the region null.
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
	 * The loop runs over all five tabs, so the array passed in needs at least five adapters.
	 * Scrolling then follows each adapter's own scrollable() value instead of the count rule used
	 * in initTabs.
	 */
	public void setListViewAdapter(BuildingListViewAdapter[] adapter){
		mListAdapter=adapter;
		for(int i= 0;i < mTabs.length; i++ ){
			mViewContents[i].setAdapter(adapter[i]);
			mViewContents[i].setScrollEnable(adapter[i].scrollable());
		}
	}

	@Override
	public AndView getContent(int index) {
		return mViewContents[index];
	}

	/**
	 * This always returns 0, while getTabGap returns mGap, which the constructor also sets to 0.
	 */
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
		// Unlike getContent, an index outside 0–4 returns null here instead of throwing.
		if (index < 0 || index >= 5)
			return null;
		return mViewContents[index];
	}

}
