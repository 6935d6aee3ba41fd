/*
 * Shows a panel with three tabs (lucky egg, equipment synthesis and equipment recycling) on top of
 * a closeable background, and switches back to mBackScene when it is closed. The constructor
 * builds the background, then the three content views, then an AndTabHost fed by the inner
 * adapter, and registers the scene for game events. The tab listener swaps tab icons and resets
 * the synthesis and recycle views as the selection moves. setTagSelected lets callers open a
 * chosen tab. On close, the backpack is refreshed only if mIsFromBackpack is set, and then
 * close_army_info_scene is dispatched.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.item.EquipSyntheticView;
import com.valmetor.game.uc.item.SellEquipView;
import com.valmetor.game.uc.luckyegg.LuckyEggView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class ArmyInfoScene extends GameScene implements GameEventListener{
	private static final String TAG = "ArmyInfoScene";
	
	private AndviewContainer mContainer21;
	
	private Scene mBackScene;
	private AndviewContainer mContainer22;
	
	private ChangeableTextureSprite mBuildingSprite;
	private Sprite mChiefSprite;
	private Sprite mLvSprite;
	private ColorfulNumber mBuildingLevel = new ColorfulNumber("jm_avatarlvno");
	private ColorfulNumber mChiefLevelRestrict = new ColorfulNumber("jm_avatarlvno");
	private NumberEntity mBuildingUpGoldCostEntity;
	private Building mBuilding;
	private AnimButton mUpdateButton;
	private Sprite mArrowSprite;//箭头
	private Sprite mWaitSprite;
	private NumberEntity mCountDownEntity;
	private Sprite mGoldSprite5;
	private float mTime;
	private NumberEntity mTotalArmyEntity; //部队人数
	private Sprite mArmySprite3; //部队图片
	private Sprite mArmySprite4;
	private Sprite mArmyLock; //锁
	private NumberEntity mCurrentProductEntity;
	private NumberEntity mCurrentproductPerHour; //每小时 填充军队数量
	private NumberEntity mNextProductEntity;
	private Sprite mAccumulateProduct;
	private AnimButton mGetBarrackButton;
	private BuildingTable mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;
	private LuckyEggView mLuckyEggView;
	private EquipSyntheticView mSyntheticView;
	private AndTabHost mTabHost;
	private SellEquipView mSellEquipView;
	/**
	 * Tab pages in tab order: 0 lucky egg, 1 synthesis, 2 recycle. This matches the Tag constants
	 * and the icons set in createTabs, and the adapter keeps this same array.
	 */
	private AndviewContainer mContents[] = new AndviewContainer[3];
	private Sprite mSyntheticLock;
	
	public ArmyInfoScene(Scene backScene, Building building){
		mBackScene = backScene;
		mBuilding = building;
		// The background is attached before the tab host, so AndEngine's attach-order drawing
		// renders it underneath the tabs.
		initBackground();

		initLuckyEggView();//初始化幸运蛋界面
		initEquipSyntheticView(); //初始化装备合成界面
		initSellEquipView();  //初始化装备回收界面
		// Registered here so onEvent receives player_upgrade while this scene exists.
		GameContext.getGameEventDispatcher().registerListener(this);
		
		mLuckyEggView.setPosition(-17, -54);
		mContents[0] = mLuckyEggView;
		
		mSyntheticView.setPosition(-17, -54);
		mContents[1] = mSyntheticView;
		
		mSellEquipView.setPosition(-17, -54);
		mContents[2] = mSellEquipView;
		
		ArmyTabHostAdapter adapter = new ArmyTabHostAdapter(mContents);
		mTabHost = new AndTabHost(AndTabHost.Align.top, adapter);
		mTabHost.setPosition(17, 0);
		mTabHost.setTabListener(new AndTabHost.TabListener() {
			public void onSelectedTabChanged(AndviewContainer tab, int contentIndex) {
				// i walks the tabs in the same order as contentIndex, so each tab gets its own
				// unselected 02 icon back before the chosen one is marked.
				int i=0;
				AndviewContainer tabs[] =  mTabHost.getTabs();
				for(AndviewContainer t : tabs){
					 ((AndButton3)t).setSelected(false);
					 switch(i++){
						 case 0 :
							 ((AndButton3)t).setContent( new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("k_cd02.png")));
							 break;
						 case 1 :
							 ((AndButton3)t).setContent( new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("k_qh02.png")));
							 break;
						 case 2 :
							 ((AndButton3)t).setContent( new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("k_cs02.png")));
							 break;
					 }
				}
				// Only the chosen tab gets its selected 01 icon. Moving to synthesis rebuilds its
				// tab host and clears the recycle list, moving to recycle resets the synthesis
				// view, and the lucky egg tab resets nothing.
				switch(contentIndex){
					case 0 :
						((AndButton3)tab).setContent(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("k_cd01.png")));
						break;
					case 1 :
						 ((AndButton3)tab).setContent(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("k_qh01.png")));
						 mSyntheticView.createOrRefreshTabHost();
						 mSellEquipView.resetSellList(); //重置回收列表
						break;
					case 2:
						((AndButton3)tab).setContent(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("k_cs01.png")));
						mSyntheticView.resetEquipSyntheticView();
						break;
				}
				((AndButton3)tab).setSelected(true);
				// Clearing every tab and then reselecting the chosen one leaves exactly one tab in
				// the selected state.
				for(AndviewContainer t : mTabHost.getTabs()){
					 ((AndButton3)t).setSelected(false);
				}
				((AndButton3)tab).setSelected(true);
			}
		});
		((AndButton3)mTabHost.getTabs()[0]).setSelected(true);

		attachChild(mTabHost);
		registerTouchArea(mTabHost);
	}
	@Override
	public void onShow() {
		// Runs each time the scene is shown: the equipment list is flagged as outside the backpack
		// and the synthesis tab host is rebuilt.
		GameContext.setIsEquipListInBackpack(false);
		mSyntheticView.createOrRefreshTabHost();
	}
	//标签页：幸运蛋、装备合成、装备回收
	public static enum Tag{
		lucky_egg,
		equip_synthetic,
		sell_equip,
	}
	public void setBackScene(Scene scene){
		mBackScene = scene;
	}
	/**
	 * Clears every tab's selected look, marks the tab for the given tag, then tells the tab host
	 * to switch to that index. Only sell_equip also clears the backpack flag.
	 */
	public void setTagSelected(Tag tag){
		for(AndviewContainer t : mTabHost.getTabs()){
			 ((AndButton3)t).setSelected(false);
		}
		switch(tag){
		case lucky_egg :
			((AndButton3)mTabHost.getTabs()[0]).setSelected(true);
			mTabHost.setSelected(0);
			break;
		case equip_synthetic:
			((AndButton3)mTabHost.getTabs()[1]).setSelected(true);
			mTabHost.setSelected(1);
			break;
		case sell_equip:
			GameContext.setIsEquipListInBackpack(false) ; //装备列表不在背包中
			((AndButton3)mTabHost.getTabs()[2]).setSelected(true);
			mTabHost.setSelected(2);
			break;
		}
	}
	/**
	 * Supplies three fixed tab buttons and the scene's content views to AndTabHost; tab i shows
	 * mContents[i].
	 */
	private class ArmyTabHostAdapter implements AndTabHost.AndTabHostAdapter{
		private AndButton3 mTabs[] = new AndButton3[3]; //新建核心界面中的按钮
		/**
		 * This default array is replaced by the constructor argument, so the adapter and the scene
		 * share one array.
		 */
		private AndviewContainer mContents[] = new AndviewContainer[3];
		
		public ArmyTabHostAdapter(AndviewContainer contents[]){
			this.mContents = contents;
			initTabs();
		}
		private void initTabs(){
			for(int i=0 ; i<mTabs.length ; i++){
				mTabs[i] = createTabs(i);
			}
		}
		private AndButton3 createTabs(int count){
			// Each tab is an 80 by 54 button with separate backgrounds for the normal and selected
			// states.
			AndButton3 tab = new  AndButton3(80, 54);
			tab.setNormalBg(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("jm_label.png"))); //未选中状态
			tab.setSelectedBg(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("jm_label_selected.png"))); //选中时的背景
			//初始化标签图标纹理
			TextureRegion texture = null;
			Sprite sprite = null;
			// Tab 0 starts with its selected 01 icon and tabs 1 and 2 with their unselected 02
			// icons, matching the initial selection of tab 0. initTabs only passes indices 0 to 2.
			switch(count){
				case 0 :
					texture = GameContext.getResourceFacade().getTextureRegion("k_cd01.png");
					break;
				case 1 :
					texture = GameContext.getResourceFacade().getTextureRegion("k_qh02.png");
					break;
				case 2 :
					texture = GameContext.getResourceFacade().getTextureRegion("k_cs02.png");
					break;
			}
			sprite = new Sprite(0,0,texture);
			tab.setContent(sprite); //标签图标
			return tab;
		}
		@Override
		public int getTabCount() {
			// Returns the smaller of the two lengths, so getTab and getContent are never asked for
			// an index that either array lacks. With 3 tabs and 3 contents it returns 3.
			return mContents.length < mTabs.length ? mContents.length : mTabs.length;
		}

		@Override
		public float getGap() {
			// Both this gap and getTabGap are a fixed 2.
			return 2;
		}

		@Override
		public float getTabGap() {
			return 2;
		}

		@Override
		public AndviewContainer getTab(int index) {
			return mTabs[index];
		}

		@Override
		public AndView getContent(int index) {
			return mContents[index];
		}
	}

	private void initEquipSyntheticView(){
		// The synthesis view is kept in GameContext and reused by later scenes; it is created and
		// stored only when none exists yet. The lucky egg and recycle views are created new for
		// each scene.
		mSyntheticView = GameContext.getEquipSyntheticView();
		if(mSyntheticView == null){
			mSyntheticView = new EquipSyntheticView();
			GameContext.setEquipSyntheticView(mSyntheticView);
		}
	}
	
	private void initSellEquipView(){
		mSellEquipView = new SellEquipView();
	}
	
	private void initLuckyEggView(){
		mLuckyEggView = new LuckyEggView();
	}
	


	private void initBackground(){
		// On close: if the scene was opened from the backpack and a backpack exists, the list is
		// flagged as back in the backpack and its thumbnails are rebuilt. Then zoom on the
		// synthesis button is turned off, mBackScene becomes current, and close_army_info_scene is
		// dispatched, in that order.
		AndviewContainer bg = UiTools.getBackground(false, new UiTools.CloseListener() {
			@Override
			public void close() {
				//从背包进入时，返回后刷新背包装备列表
				if(mIsFromBackpack && GameContext.mContext.getBackpack() != null) {
					GameContext.setIsEquipListInBackpack(true);
					GameContext.mContext.getBackpack().initThumbnailList();
				}
				mSyntheticView.setSyntheticButtonZoomable(false);
				GameContext.setCurrentScene(mBackScene);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_army_info_scene);
			}
		});
		attachChild(bg);
		registerTouchArea(bg);
	}
	
	/**  
	 * 设置合成按钮是否可缩放
	 * @param zoomable
	 */
	public void setSyntheticButtonZoomable(boolean zoomable) {
		mSyntheticView.setSyntheticButtonZoomable(zoomable);
	}
	/**  
	 * 显示兵营收获数量，上移并淡出后移除
	 * */
	private void showResourceModifier(){
		// The icon is placed so its right edge sits at x 400 and its centre at y 240. The harvest
		// number starts at x 400 and is centred on the icon's height; for a 40 px tall icon the
		// icon's y is 220.
		Sprite sprite = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("l01.png"));
		sprite.setPosition(400 - sprite.getWidth(), 240 - sprite.getHeight() / 2.0f);
		attachChild(sprite);

		NumberEntity numberEntity = new NumberEntity(NumberEntity.Color.blue, GameContext.mCurrentBarrackHarvestNum, true);
		numberEntity.setPosition(400,sprite.getY() + (sprite.getHeight() - numberEntity.getHeight()) / 2.0f);
		attachChild(numberEntity);
		
		// Each entity gets its own modifier, because the modifier starts from that entity's
		// current y.
		sprite.registerEntityModifier(getDeleteModifier(sprite));
		numberEntity.registerEntityModifier(getDeleteModifier(numberEntity));
	}
	
	/**
	 * Set by callers; the close listener refreshes the backpack only when this is true.
	 */
	private boolean mIsFromBackpack = false;
	
	public void setIsFromBackpack(boolean isFromBakpack){
		mIsFromBackpack = isFromBakpack;
	}
	
	public boolean getIsFromBackpack(){
		return mIsFromBackpack;
	}
	
	/**
	 * Moves the entity 120 px up over 1 s (for example from y 220 to 100), then fades alpha from 1
	 * to 0 over 0.5 s. The detach is posted to the update thread rather than run inside the
	 * modifier callback, so the entity tree is not changed while modifiers are being updated.
	 */
	private SequenceEntityModifier getDeleteModifier(final Entity sprite){
		float offsetY = 120;
		
		return new SequenceEntityModifier(
				new MoveYModifier(1,sprite.getY(),sprite.getY() - offsetY),
				new AlphaModifier(0.5f,1,0,new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								sprite.detachSelf();
							}
						});
					}
				}));
		
	}
	
	@Override
	public void onEvent(GameEvent event, Object... params) {
		if(event == GameEvent.player_upgrade){
			// Only levels above 14, that is 15 and up, remove the lock. The detach runs on the
			// update thread and is skipped when no lock sprite exists.
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) > 14){
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					public void run() {
						if(mArmyLock != null){
							mArmyLock.detachSelf();
						}
					}
				});
			}
		}
	}
}
