/*
 * Shows a three-tab screen whose tabs switch between a dress-up master view, a synthetic view and
 * a sell view. Each view is built the first time its tab is chosen and is kept afterwards.
 * tabClicked restyles the tabs, detaches the other two views and attaches the chosen one, and
 * mCurrentIndex records that choice; the background sell-view loader also reads it. The
 * background's close button returns to mBackScene. If setIsFromDressUpPack(true) was called first,
 * closing also rebuilds the dress-up pack's thumbnail list.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.dressup.DressUpMasterView;
import com.valmetor.game.uc.item.DressUpSyntheticView;
import com.valmetor.game.uc.item.SellDressUpView;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;

public class DressUpScene extends GameScene{
	private final static String TAG = "DressUpScene";
	
	private DressUpMasterView mDressUpMasterView;
	private DressUpSyntheticView mDressUpSyntheticView;
	private SellDressUpView mSellDressUpView;
	
	/**
	 * These arrays are indexed by tab: 0 is the master view, 1 the synthetic view and 2 the sell
	 * view. Every loop and array here assumes exactly three tabs.
	 */
	private AndButton3[] mTabs = new AndButton3[3];
	private Sprite[] mTabSelectedContentSprites = new Sprite[3];
	private Sprite[] mTabSelectedBgSprites = new Sprite[3];
	private Sprite[] mTabNormalBgSprites = new Sprite[3];
	private String[] mTabsSelectedContents = new String[] {
			"mr38.png",
			"mr39.png",
			"k_cs01.png"
	};
	/**
	 * -1 means no tab has been chosen yet, so the first click on any tab passes the check in
	 * onClick.
	 */
	private int mCurrentIndex = -1;

    private Scene mBackScene;
    private ResourceFacade mResource;
    private boolean mIsFromDressUpPack = false;	//是否从Dialog进入
    
	/**
	 * The constructor builds only the background and the tab buttons; no content view exists until
	 * tabClicked runs.
	 */
	public DressUpScene(Scene backScene) {
		mBackScene = backScene;
		mResource = GameContext.getResourceFacade();
		initBackgroud();
		initTabButtons();
	}
	
	public void setIsFromDressUpPack(boolean isFromDressUpPack){
		mIsFromDressUpPack = isFromDressUpPack;
	}
	
	public void setBackScene(Scene backScene){
		mBackScene = backScene;
	}
	
	public void refreshDressUpMasterInfo(){
		if(mDressUpMasterView != null){
			mDressUpMasterView.requestDressupInfo();
		}
	}
	
	private void initBackgroud() {
		AndviewContainer bg = UiTools.getBackground(true,new UiTools.CloseListener() {
			
			@Override
			public void close() {
				if(mDressUpSyntheticView != null){	//退出界面时需要将装备标志位还原
					mDressUpSyntheticView.clearMainAndViceFlags();
				}
				GameContext.setCurrentScene(mBackScene);
				if(mIsFromDressUpPack && GameContext.mDressUpPack != null){
					GameContext.mDressUpPack.initThumbnailList();
					// Cleared so that a later close, reached another way, does not rebuild the
					// thumbnail list again.
					mIsFromDressUpPack = false;
				}
			}
		});
		
		attachChild(bg);
		registerTouchArea(bg);
	}
	
	private void initTabButtons(){
		for(int i=0; i<3; i++){
			mTabSelectedContentSprites[i] = new Sprite(0, 0, mResource.getTextureRegion(mTabsSelectedContents[i]));
			// (40, 27) is the centre of the 80x54 tab, so the 0.8 and 1.0 scaling in tabClicked
			// shrinks or grows the icon about the tab centre.
			mTabSelectedContentSprites[i].setScaleCenter(40, 27);
			mTabNormalBgSprites[i] = new Sprite(0, 0, mResource.getTextureRegion("jm_label.png"));
			mTabNormalBgSprites[i].setSize(80, 54);
			mTabSelectedBgSprites[i] = new Sprite(0, 0, mResource.getTextureRegion("jm_label_selected.png"));
			mTabSelectedBgSprites[i].setSize(80, 54);
			
			// A final copy of i lets the anonymous button capture its own index.
			final int temp = i;
			mTabs[i] = new AndButton3(80, 54) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					// Tapping the tab that is already selected does nothing, so its view is not
					// detached and rebuilt.
					if(temp != mCurrentIndex){
						tabClicked((byte)temp);
					}
				}
			};
			mTabs[i].setNormalBg(mTabNormalBgSprites[i]);
			mTabs[i].setSelectedBg(mTabSelectedBgSprites[i]);
			mTabs[i].setContent(mTabSelectedContentSprites[i]);
			// Tabs sit side by side 80 pixels apart, at x = 13, 93 and 173 for tabs 0, 1 and 2.
			mTabs[i].setPosition(13+(i*80), 0);
			
			attachChild(mTabs[i]);
			registerTouchArea(mTabs[i]);
		}
	}
	
	/**
	 * index must be 0, 1 or 2. The Byte is unboxed, so null fails, and a larger value fails on the
	 * array access after mCurrentIndex has already been changed.
	 */
	public void tabClicked(Byte index){
		mCurrentIndex = index;
		//初始化所有Tab的选中状态
		for(int i=0; i<3; i++){
			mTabs[i].setSelected(false);
			mTabs[i].setNormalBg(mTabNormalBgSprites[i]);
			mTabSelectedContentSprites[i].setScale(0.8f);
		}
		//设置当前Tab的选中状态
		mTabs[index].setNormalBg(mTabSelectedBgSprites[index]);
		mTabSelectedContentSprites[index].setScale(1.0f);
		mTabs[index].setSelected(true);
		
		//显示不同页面
		if(index == 0){
			if(mDressUpSyntheticView != null){
				mDressUpSyntheticView.detachSelf();
				unregisterTouchArea(mDressUpSyntheticView);
			}
			if(mSellDressUpView != null){
				mSellDressUpView.detachSelf();
				unregisterTouchArea(mSellDressUpView);
			}
			
			if(mDressUpMasterView == null){
				initDressUpMasterView();
			} else {
				// The view is refreshed and reattached only if another tab detached it;
				// clearPrizeCard runs on every visit.
				if(!mDressUpMasterView.hasParent()){
					mDressUpMasterView.requestDressupInfo();
					attachChild(mDressUpMasterView);
					registerTouchArea(mDressUpMasterView);
				}
				mDressUpMasterView.clearPrizeCard();
			}
		} else if(index == 1){	//装备Tab
			if(mDressUpMasterView != null){
				mDressUpMasterView.detachSelf();
				unregisterTouchArea(mDressUpMasterView);
			}
			if(mSellDressUpView != null){
				mSellDressUpView.detachSelf();
				unregisterTouchArea(mSellDressUpView);
				// Leaving the sell tab resets its list, so the next visit starts from a fresh
				// list.
				mSellDressUpView.resetSellList();
			}
			
			if(mDressUpSyntheticView == null){	//创建装备tabhost界面
				mDressUpSyntheticView = new DressUpSyntheticView();
				mDressUpSyntheticView.createOrRefreshTabHost();
				attachChild(mDressUpSyntheticView);
				registerTouchArea(mDressUpSyntheticView);
			} else {
				// If the view is already attached, it is refreshed and then detached and
				// reattached on the engine's update thread. That moves it to the end of the child
				// list, and the scene graph is not changed inside the click callback.
				if(mDressUpSyntheticView.hasParent()){
					mDressUpSyntheticView.createOrRefreshTabHost();
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							mDressUpSyntheticView.detachSelf();
							attachChild(mDressUpSyntheticView);
							registerTouchArea(mDressUpSyntheticView);
						}
					});
				} else {
					mDressUpSyntheticView.createOrRefreshTabHost();
					attachChild(mDressUpSyntheticView);
					registerTouchArea(mDressUpSyntheticView);
				}
			}
			// This is set on every visit to the tab, whether the view was created, refreshed or
			// reattached.
			GameContext.mIsDressUpListInBackPack = false;
		} else if(index == 2){	//出售Tab
			if(mDressUpMasterView != null){
				mDressUpMasterView.detachSelf();
				unregisterTouchArea(mDressUpMasterView);
			}
			if(mDressUpSyntheticView != null){
				mDressUpSyntheticView.detachSelf();
				unregisterTouchArea(mDressUpSyntheticView);
				// Leaving the synthetic tab resets it, as the sell list is reset when the sell tab
				// is left.
				mDressUpSyntheticView.resetEquipSyntheticView();
			}
			
			if(mSellDressUpView == null){
				// The first sell view is built on a new thread while the loading view is shown.
				// It is attached on the update thread, only if the sell tab is still selected,
				// and the loading view is then hidden.
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {					
					@Override
					public void run() {						
						mSellDressUpView = new SellDressUpView();
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								if(mCurrentIndex == 2 && !mSellDressUpView.hasParent()){
									attachChild(mSellDressUpView);
									registerTouchArea(mSellDressUpView);
								}
								UiTools.showLoadingView(false);
							}
						});
					}
				}).start();
			} else {
				// This uses the same detach-and-reattach on the update thread as the synthetic
				// view above.
				if(mSellDressUpView.hasParent()){
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							mSellDressUpView.detachSelf();
							attachChild(mSellDressUpView);
							registerTouchArea(mSellDressUpView);	
						}
					});
				} else {
					attachChild(mSellDressUpView);
					registerTouchArea(mSellDressUpView);
				}
			}
		}
	}
	
	private void initDressUpMasterView() {
		mDressUpMasterView = new DressUpMasterView();
		mDressUpMasterView.clearPrizeCard();
		attachChild(mDressUpMasterView);
		registerTouchArea(mDressUpMasterView);
	}
}
