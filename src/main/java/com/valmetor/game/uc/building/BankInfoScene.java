/*
 * Shows a full-screen panel for one bank building, wraps it in a single-tab host and lays it over
 * a background whose close action returns to the previous scene. The bank panel offers a harvest
 * button and an upgrade button. Harvesting sends a request to the server; a success response plays
 * a rising, fading gold animation and resets the bank timer held in GameContext. Upgrading checks
 * level, player level and gold before calling doUpgrade, then rebuilds the upgrade figures on the
 * update thread. A per-second update handler refreshes the countdown and gold total and switches
 * the panel from waiting to accumulated once the countdown runs out.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.GameScene;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.NumberEntity.Color;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class BankInfoScene extends GameScene implements GameEventListener{
	private static String TAG = "BankInfoScene";
	/**
	 * Holds every bank widget. The constructor offsets it by (-17, -54) inside the tab content,
	 * and the tab host itself sits at x=17, so the net horizontal shift is zero.
	 */
	private AndviewContainer mBankView = new AndviewContainer(800.0f, 480.0f);
	/**
	 * A single tab's content. The same array is handed to the adapter, which reads its length as
	 * one bound on the tab count.
	 */
	private AndviewContainer[] mContents =  new AndviewContainer[1]; 
	private AndTabHost mTabHost;
	private AnimButton mChargeButton,mUpdateButton;
	private ChangeableTextureSprite mBuildingSprite;

	/**
	 * Sprites that initBankView, the harvest callback and the update handler swap in and out.
	 * mGoldSprite3 to mArrowSprite are created only when the building is below its maximum level.
	 */
	private Sprite mWaitSprite,mAccumulateProduct,mGoldSprite3,mGoldSprite4,
	mGoldSprite5,mChiefSprite,mLvSprite,mArrowSprite;
	
	/**
	 * Seconds accumulated since the update handler last did its per-second work.
	 */
	private float mTime;
	private	ColorfulNumber mBuildingLevel = new ColorfulNumber("jm_avatarlvno");
	/**
	 * Player level required for the next upgrade. It is attached and set only when the building is
	 * below max level.
	 */
	private	ColorfulNumber mChiefLevelRestrict = new ColorfulNumber("jm_avatarlvno");
	private NumberEntity mTotalGoldEntity;
	private AndviewContainer mContainer21,mContainer22;
	/**
	 * This and the upgrade-cost, current-product and countdown fields below are set by
	 * initBankView. The upgrade refresh and the update handler dereference them later, so
	 * initBankView must run first.
	 */
	private NumberEntity mNextProductEntity;
	
	private BuildingTable mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;
	
	private NumberEntity mBuildingUpGoldCostEntity;

	private NumberEntity mCountDownEntity;

	private Building mBuilding;

	private NumberEntity mCurrentProductEntity;
	
	private NumberEntity mCurrentproductPerHour;

	
	/**
	 * initBackground runs before anything else is attached, so the background is drawn beneath the
	 * tab host.
	 */
	public BankInfoScene(Scene aBackScene,Building building){
		mBuilding = building;
		// 添加背景
		initBackground(aBackScene);
		initBankView();
		mBankView.setPosition(-17.0f, -54.0f);
		mContents[0] = new AndviewContainer(800.0f, 480.0f);
		mContents[0].attachChild(mBankView);
		mContents[0].registerTouchArea(mBankView);
		mTabHost = new AndTabHost(AndTabHost.Align.top,new BankTabHostAdapter(mContents));
		mTabHost.setPosition(17.0f,0.0f);
		mTabHost.setTabListener(new AndTabHost.TabListener() {
			@Override
			public void onSelectedTabChanged(AndviewContainer tab, int index) {
				for(AndviewContainer view: mTabHost.getTabs()){
					((AndButton3)view).setSelected(false);
				}
				((AndButton3)tab).setSelected(true);
			}
		});
		((AndButton3)mTabHost.getTabs()[0]).setSelected(true);
		attachChild(mTabHost);
		registerTouchArea(mTabHost);
	}
		
	/**
	 * Supplies one tab button per content view. Tabs are created eagerly in the constructor, and
	 * getTab and getContent index straight into the arrays.
	 */
	private class BankTabHostAdapter implements AndTabHost.AndTabHostAdapter {
		private AndButton3[]			mTabs				= new AndButton3[1];
		private AndviewContainer[]		mContents			= new AndviewContainer[1];
	
		public BankTabHostAdapter(AndviewContainer[] contents) {
			// Replaces the one-slot default array with the scene's array, so the tab shows the
			// same container the scene filled.
			mContents = contents;
			initTabs();
		}
		private void initTabs() {
			for (int i = 0; i < mTabs.length; i++) {
				mTabs[i] = createTabs(i);
			}
		}
		private AndButton3 createTabs(int i) {
			AndButton3 mTab = new AndButton3(80f, 54f);
			mTab.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_label.png")));
			mTab.setSelectedBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_label_selected.png")));
			TextureRegion tabIconRegion = null;
			// Only index 0 gets an icon region; any other index would build its icon Sprite with a
			// null region.
			switch (i) {
			case 0:
				tabIconRegion = GameContext.getResourceFacade().getTextureRegion("shoushui_top.png");
				break;
			default:
				break;
			}
			Sprite tabIconSprite = new Sprite(0, 0, tabIconRegion);
			mTab.setContent(tabIconSprite);
			return mTab;
		}
		@Override
		public int getTabCount() {
			// Returns the smaller of the two array lengths; both have length 1 here, so there is
			// one tab.
			return ((mContents.length < mTabs.length) ? mContents.length : mTabs.length);
		}
		@Override
		public float getGap() {
			return 2f;
		}
		@Override
		public float getTabGap() {
			return 2f;
		}
		@Override
		public AndviewContainer getTab(int i) {
			return mTabs[i];
		}
		@Override
		public AndView getContent(int i) {
			return mContents[i];
		}
	}
	
	/**
	 * Builds two 755x180 panels, one at y=69 for current harvest and one at y=280 for upgrade.
	 * Each panel holds two 440x60 rows at x=200, and the method fills them with sprites, buttons
	 * and numbers.
	 */
	private void initBankView() {
		// 整体矩形
		AndviewContainer mContainer = UiTools.getBlackGrayRectWithCloud(755, 180);
		mContainer.setPosition(20, 69);
		mBankView.attachChild(mContainer);
		// 第一排两个格子
		AndviewContainer mContainer11 = UiTools.getBlackGrayRect(440, 60);
		mContainer11.setPosition(200, 90);
		mBankView.attachChild(mContainer11);
		AndviewContainer mContainer12 = UiTools.getBlackGrayRect(440, 60);
		mContainer12.setPosition(200, 168);
		mBankView.attachChild(mContainer12);
		// 主建筑矩形
		AndviewContainer mContainer2 = UiTools.getBlackGrayRectWithCloud(755, 180);
		mContainer2.setPosition(20, 280);
		mBankView.attachChild(mContainer2);
		// 第二排两个格子
		mContainer21 = UiTools.getBlackGrayRect(440, 60);
		mContainer21.setPosition(200, 301);
		mBankView.attachChild(mContainer21);
		mContainer22 = UiTools.getBlackGrayRect(440, 60);
		mContainer22.setPosition(200, 379);
		mBankView.attachChild(mContainer22);

		// 添加字标
		Sprite mCurrentHarvestSprite = new Sprite(243,99,GameContext.getResourceFacade().getTextureRegion("chanliang.png"));
		mBankView.attachChild(mCurrentHarvestSprite);
		
		Sprite mNextHarvestSprite = new Sprite(41, 310, GameContext.getResourceFacade().getTextureRegion("xiaji.png"));
		mBankView.attachChild(mNextHarvestSprite);

		Sprite mUpdateQualificationSprite = new Sprite(41, 387, GameContext.getResourceFacade().getTextureRegion("shengji.png"));
		mBankView.attachChild(mUpdateQualificationSprite);
		
		Sprite mGoldSprite1 = new Sprite(449, 94, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
		mBankView.attachChild(mGoldSprite1);
		
		Sprite mGoldSprite2 = new Sprite(449, 170, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
		mBankView.attachChild(mGoldSprite2);
		
		// getMaxLevel is passed the current level as well as the type, and its result decides
		// whether the upgrade details or the full-level marks are shown.
		if(mBuilding.getCurrentLevel()!=mBuildingTable.getMaxLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())){
			mGoldSprite3 = new Sprite(224, 307, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
			mBankView.attachChild(mGoldSprite3);
			
			mGoldSprite4 = new Sprite(466, 307, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
			mBankView.attachChild(mGoldSprite4);
			
			mGoldSprite5 = new Sprite(450, 384, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
			mBankView.attachChild(mGoldSprite5);
			
			mChiefSprite = new Sprite(209, 387, GameContext.getResourceFacade().getTextureRegion("zhujiang.png"));
			mBankView.attachChild(mChiefSprite);
			
			mLvSprite = new Sprite(286, 390, GameContext.getResourceFacade().getTextureRegion("jm_avatarlv_s.png"));
			mBankView.attachChild(mLvSprite);

			mArrowSprite = new Sprite(392, 304, GameContext.getResourceFacade().getTextureRegion("ls105_goleft.png"));
			mArrowSprite.setScale(0.8f);
			mArrowSprite.setFlippedHorizontal(true);
			mBankView.attachChild(mArrowSprite);
		}
		else{
			Sprite mFullLevelSprite1 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("manji.png"));
			// Centers the sprite in row 21. For example, a row at (200,301) sized 440x60 has its
			// center at (420,331), so a sprite of width w is placed at x = 420 - w/2.
			mFullLevelSprite1.setPosition(mContainer21.getX()+mContainer21.getWidth()/2 - mFullLevelSprite1.getWidth()/2,
										mContainer21.getY()+mContainer21.getHeight()/2 - mFullLevelSprite1.getHeight()/2);
			mBankView.attachChild(mFullLevelSprite1);
			
			Sprite mFullLevelSprite2 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("manji.png"));
			mFullLevelSprite2.setPosition(mContainer22.getX()+mContainer22.getWidth()/2 - mFullLevelSprite2.getWidth()/2,
										mContainer22.getY()+mContainer22.getHeight()/2 - mFullLevelSprite2.getHeight()/2);
			mBankView.attachChild(mFullLevelSprite2);
		}
		
		// 添加收获按钮
		mChargeButton = new AnimButton(82f, 83f) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Picks one of three branches: with nothing to harvest it shows a toast; with no
				// connection it queues a dialog whose OK starts a reconnect attempt; otherwise it
				// sends the harvest request.
				if(GameContext.mCurrentBankHarvestNum == 0){
					GameContext.toast("目前没有资源可供收获。");
				}
				else if(!GameContext.getClient().isConnected()){
					LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.connect_net_dialog_title),
							new Text(0,0,ResourceFacade.font_brown_24,International.getString(R.string.connect_net_dialog_harvest_message)),
							International.getString(R.string.try_connect_net),true);
					mDialog.setListener(new LRSGDialog.DialogListener() {
						@Override
						public void onOkClicked() {
							GameContext.mLrsgProcedure.tryConnectToServer(true);
						}
					});
					DialogQueue.enqueue(mDialog);
				
				}
				else{
					LRSGClient client = GameContext.getClient();
					Request request = RequestFactory.createRequest(CommandID.hour_harvest);
					// The request carries one extra field built from the bytes (10, 2) before it
					// is sent.
					request.addField(new Field((byte) 10, (byte) 2));
					request.Callback = new Request.Callback() {
						@Override
						public void onResponseReceived(Transaction transaction) {
							// A response code of 0 means success. Only then are the gold
							// animation, the harvest event and the timer reset run, and they all
							// read mCurrentBankHarvestNum while it still holds the harvested
							// amount.
							if (transaction.getResponse().getField(FieldType.ResponseCode).getByte() == 0) {			
								showResourceModifier();
								GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.hand_harvest_gold,GameContext.mCurrentBankHarvestNum);
								AndLog.d(TAG, "GameContext.mCurrentBankHarvestNum0="+GameContext.mCurrentBankHarvestNum);
								// 3600*12 = 43200 seconds. getBuildingTypeLeftTime then
								// recalculates the time left for this building, and that value is
								// pushed into the building's countdown.
								GameContext.mBankTimeSum = 3600*12;
								GameConfigs.getBuildingTypeLeftTime(mBuilding);
								AndLog.d(TAG, "GameContext.mCurrentBankHarvestNum1="+GameContext.mCurrentBankHarvestNum);
								mBuilding.updateCountdownTime(GameContext.mBankTimeLeft);
							}
							
							// This display swap runs whatever the response code was. It goes
							// through runOnUpdateThread because it detaches and attaches entities.
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									if(mAccumulateProduct!=null){
										mAccumulateProduct.detachSelf();
									}
									mWaitSprite = new Sprite(277, 177, GameContext.getResourceFacade().getTextureRegion("jishi.png"));
									mBankView.attachChild(mWaitSprite);
									// Detaching any existing countdown first keeps a single
									// countdown entity attached to the bank view.
									if(mCountDownEntity!=null){
										mCountDownEntity.detachSelf();
										mCountDownEntity = null;
									}
									
									mCountDownEntity = new NumberEntity(Color.pink,mBuilding.getHarvestTimeLeft(),false);
									mCountDownEntity.setPosition(240-mCountDownEntity.getWidth()/2, 184);
									mBankView.attachChild(mCountDownEntity);
								}
							});
						}

						@Override
						public void onSendFailed(Transaction transaction) {
							AndLog.d(TAG, "收获请求发送失败");
						}
					};

					// The connection can drop between the isConnected check and this send, so
					// NotConnectedException is caught and logged here instead of being thrown out
					// of onClick.
					try {
						client.sendRequest(request);
					} catch (LRSGClient.NotConnectedException e) {
						AndLog.d(TAG, "联网不成");
						e.printStackTrace();
					}
				}
			
			}
		};
		mChargeButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png")));
		mChargeButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("shoushui.png")));
		mChargeButton.setPosition(666, 116);
		mBankView.attachChild(mChargeButton);
		mBankView.registerTouchArea(mChargeButton);

		// 添加升级按钮
		mUpdateButton = new AnimButton(82f, 83f) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// GameContext.isCanClickLevelUp acts as a shared click guard. It is cleared on
				// entry, and each rejecting branch sets it back to true; the doUpgrade branch
				// leaves it false, and nothing in this file restores it.
				if(GameContext.isCanClickLevelUp){
					GameContext.isCanClickLevelUp = false;
					// The checks run in order: maximum level first, then player level against
					// getBuildingUpUserLevel, then gold against getLevelUpGoldCost. The first
					// check that fails decides the outcome.
					if(mBuilding.getCurrentLevel()>=mBuildingTable.getMaxLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())){
						GameContext.isCanClickLevelUp = true;
						GameContext.toast("已到最大等级");
					}
					else if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)<mBuildingTable.getBuildingUpUserLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())){
						GameContext.isCanClickLevelUp = true;
						GameContext.toast("主将等级不够");
					}
					else if(GameResourceProxy.getInstance().getGameResource(GameResourceType.gold)<mBuildingTable.getLevelUpGoldCost(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())){
						GameContext.isCanClickLevelUp = true;
						// When gold is short, a quick-buy dialog opens if GameContext supplies
						// one; otherwise the click does nothing further.
						QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
						if (dialog != null) {
							dialog.show();
						}
					}
					else{
						mBuilding.doUpgrade(GameResourceType.gold);
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								// Runs after doUpgrade, so getCurrentLevel already returns the new
								// level and every figure below is read for that level.
								mBuildingSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion(mBuildingTable.getAppearanceId(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())));
								mBuildingLevel.setNumber(mBuilding.getCurrentLevel());
								
								// Displayed output is getManualIncome times 30. For example, an
								// income of 12 shows 360, and the next-level figure uses the
								// income at level + 1.
								mCurrentProductEntity.setNumber(Color.orange, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())*30);
								if(mBuilding.getCurrentLevel()!=mBuildingTable.getMaxLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())){
									mNextProductEntity.setNumber(Color.orange, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()+1)*30);
									mBuildingUpGoldCostEntity.setNumber(Color.orange, mBuildingTable.getLevelUpGoldCost(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()));
									mChiefLevelRestrict.setNumber(mBuildingTable.getBuildingUpUserLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()));
									mCurrentproductPerHour.setNumber(Color.orange, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())*30);
								}
								else{
									mCurrentproductPerHour.setNumber(Color.orange, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())*30);
									// Reaching max level removes the upgrade-row sprites and
									// numbers and puts a full-level mark in each row, matching
									// what initBankView builds for a building that is already at
									// max level.
									mGoldSprite3.detachSelf();
									mGoldSprite4.detachSelf();
									mGoldSprite5.detachSelf();
									mChiefSprite.detachSelf();
									mLvSprite.detachSelf();
									mArrowSprite.detachSelf();
									
									mCurrentProductEntity.detachSelf();
									mNextProductEntity.detachSelf();
									mChiefLevelRestrict.detachSelf();
									mBuildingUpGoldCostEntity.detachSelf();
									Sprite mFullLevelSprite1 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("manji.png"));
									mFullLevelSprite1.setPosition(mContainer21.getX()+mContainer21.getWidth()/2 - mFullLevelSprite1.getWidth()/2,
																mContainer21.getY()+mContainer21.getHeight()/2 - mFullLevelSprite1.getHeight()/2);
									mBankView.attachChild(mFullLevelSprite1);
									
									Sprite mFullLevelSprite2 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("manji.png"));
									mFullLevelSprite2.setPosition(mContainer22.getX()+mContainer22.getWidth()/2 - mFullLevelSprite2.getWidth()/2,
																mContainer22.getY()+mContainer22.getHeight()/2 - mFullLevelSprite2.getHeight()/2);
									mBankView.attachChild(mFullLevelSprite2);
								}
							}
						});
					}	
				}
			}
		};
		mUpdateButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png")));
		mUpdateButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb019.png")));
		mUpdateButton.setPosition(666, 331);
		mBankView.attachChild(mUpdateButton);
		mBankView.registerTouchArea(mUpdateButton);
		
		// A ChangeableTextureSprite is used so the upgrade refresh can swap its texture to the new
		// level's appearance without replacing the sprite.
		mBuildingSprite = new ChangeableTextureSprite();
		mBuildingSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion(mBuildingTable.getAppearanceId(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())));
		mBuildingSprite.setPosition(20, 70);
		mBankView.attachChild(mBuildingSprite);
		
		Sprite mLvSprite = new Sprite(64,192, GameContext.getResourceFacade().getTextureRegion("jm_avatarlv_s.png"));
		mBankView.attachChild(mLvSprite);
		
        mBuildingLevel.setNumber(mBuilding.getCurrentLevel());
        mBuildingLevel.setPosition(128, 200);
        mBankView.attachChild(mBuildingLevel);
		
		// Sets the starting state. With a zero harvest amount the panel shows a waiting sprite and
		// a countdown; otherwise it shows the accumulated sprite, which the harvest callback later
		// detaches.
		if(GameContext.mCurrentBankHarvestNum == 0){
			mWaitSprite = new Sprite(277, 177, GameContext.getResourceFacade().getTextureRegion("jishi.png"));
			mBankView.attachChild(mWaitSprite);
			mCountDownEntity = new NumberEntity(Color.pink,mBuilding.getHarvestTimeLeft(),false);
			mCountDownEntity.setPosition(240-mCountDownEntity.getWidth()/2, 184);
			mBankView.attachChild(mCountDownEntity);
		}
		else{
			mAccumulateProduct = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("leiji.png"));
	        mAccumulateProduct.setPosition(240,178);
	        mBankView.attachChild(mAccumulateProduct);
		}

		
		// Created before the handler is registered because each tick writes to it, though it is
		// positioned and attached only after registration.
		mTotalGoldEntity = new NumberEntity(Color.orange,GameContext.mCurrentBankHarvestNum,false);
		// Registered on this scene, so it runs only while the scene is updated.
		registerUpdateHandler(new IUpdateHandler() {
			
			@Override
			public void reset() {
			}
			
			@Override
			public void onUpdate(float pSecondsElapsed) {
				// Work runs once the accumulator passes one second, and it then resets to 0
				// instead of subtracting. For example, frames of 0.6 s and 0.5 s sum to 1.1 s,
				// which fires the work and drops the extra 0.1 s.
				mTime+=pSecondsElapsed;
				if(mTime > 1){
					int leftTime = mBuilding.getHarvestTimeLeft();
					// The countdown is redrawn only while time remains and the entity exists. It
					// is re-centered on x=240 because the width changes with the digit count.
					if(leftTime > 0 && mCountDownEntity != null){
						mCountDownEntity.setNumber(Color.pink, leftTime);
						mCountDownEntity.setPosition(240-mCountDownEntity.getWidth()/2, 184);
					}
					
					//金币产量
					mTotalGoldEntity.setNumber(Color.orange, GameContext.mCurrentBankHarvestNum);
					
					// The switch to the accumulated state fires on the first tick that reads 1
					// second or less left. The null checks stop it repeating after the fields are
					// cleared.
					if(leftTime <= 1 && mWaitSprite != null && mCountDownEntity !=null){
						// Detaching and nulling happen later on the update thread, but the
						// accumulated sprite is attached right away in this tick.
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								mWaitSprite.detachSelf();
								mCountDownEntity.detachSelf();
								mWaitSprite = null;
								mCountDownEntity = null;
							}
						});
						mAccumulateProduct = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("leiji.png"));
				        mAccumulateProduct.setPosition(240,178);
				        mBankView.attachChild(mAccumulateProduct);
					}
					
					mTime = 0;
				}
			}
		});

        // Centers the total on x=559; the per-hour figure and the upgrade cost below use the same
        // center.
        mTotalGoldEntity.setPosition(559-mTotalGoldEntity.getWidth()/2, 184);
        mBankView.attachChild(mTotalGoldEntity);
        
		//每小时产量
        mCurrentproductPerHour = new NumberEntity(Color.orange,mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())*30,false);
        mCurrentproductPerHour.setPosition(559-mCurrentproductPerHour.getWidth()/2, 104);
        mBankView.attachChild(mCurrentproductPerHour);
         
        // These upgrade figures exist only below max level; the upgrade refresh updates or
        // detaches these same fields.
        if(mBuilding.getCurrentLevel()!=mBuildingTable.getMaxLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())){          
            mCurrentProductEntity = new NumberEntity(Color.orange,mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())*30,false);
            // Current and next output are centered on x=333 and x=574, on either side of the arrow
            // sprite at x=392.
            mCurrentProductEntity.setPosition(333-mCurrentProductEntity.getWidth()/2, 317);
            mBankView.attachChild(mCurrentProductEntity);
            
            mNextProductEntity = new NumberEntity(Color.orange,mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()+1)*30,false);
    		mNextProductEntity.setPosition(574-mNextProductEntity.getWidth()/2, 317);
    		mBankView.attachChild(mNextProductEntity);

    		mChiefLevelRestrict.setPosition(345, 390);
    		mChiefLevelRestrict.setScale(1.3f);
    		mChiefLevelRestrict.setNumber(mBuildingTable.getBuildingUpUserLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()));
    		mBankView.attachChild(mChiefLevelRestrict);
            
            mBuildingUpGoldCostEntity = new NumberEntity(Color.orange,mBuildingTable.getLevelUpGoldCost(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()),false);
    		mBuildingUpGoldCostEntity.setPosition(559-mBuildingUpGoldCostEntity.getWidth()/2, 394);
    		mBankView.attachChild(mBuildingUpGoldCostEntity); 
        }        
        
	}
	private void initBackground(Scene aBackScene) {
		// Copied into a final local so that the anonymous close listener can capture it.
		final Scene mBackScene = aBackScene;
		AndviewContainer bg = UiTools.getBackground(false, new UiTools.CloseListener() {
			@Override
			public void close() {
				GameContext.setCurrentScene(mBackScene);
			}
		});
		attachChild(bg);
		registerTouchArea(bg);
	}

	/**
	 * Places a gold icon with its right edge at x=400, vertically centered on y=240, and the
	 * harvested amount just to the right of it, centered on the icon's height. Each of the two
	 * entities then gets its own fade-out modifier.
	 */
	private void showResourceModifier(){    
		
		Sprite mGoldSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
		mGoldSprite.setPosition(400.0f - mGoldSprite.getWidth(), 240.0f - mGoldSprite.getHeight() / 2);
		attachChild(mGoldSprite);
		NumberEntity mGoldEntity = new NumberEntity(Color.orange, GameContext.mCurrentBankHarvestNum, true);
		mGoldEntity.setPosition(400.0f, mGoldSprite.getY() + (mGoldSprite.getHeight() - mGoldEntity.getHeight()) / 2);
		attachChild(mGoldEntity);
		// Each entity gets a separate modifier instance from getDeleteModifier, because the start
		// y is read from the entity it is built for.
		mGoldSprite.registerEntityModifier(getDeleteModifier(mGoldSprite));
		mGoldEntity.registerEntityModifier(getDeleteModifier(mGoldEntity));
	}
	//删除加成Modifier
	private SequenceEntityModifier getDeleteModifier(final Entity sprite) {
		float padding = 120;
		return new SequenceEntityModifier(new MoveYModifier(1, sprite.getY(), sprite.getY() - padding),
				new AlphaModifier(0.5f, 1, 0, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						// The finish callback fires while modifiers are being updated, so the
						// detach is deferred to the update thread.
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								sprite.detachSelf();
							}
						});
					}
				}));
	}

	/**
	 * Present to satisfy GameEventListener; events delivered to this scene are ignored.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
	}
}
