/*
 * Builds a scene with a single tab page that shows a farm building's harvest panel and upgrade
 * panel, and handles a harvest button and an upgrade button. The constructor builds the
 * background, then the farm view, then wraps that view in a one-tab AndTabHost through the inner
 * adapter. The harvest button sends an hour_harvest request. On response code 0 it resets the
 * shared farm timing fields in GameContext and replaces the accumulated sprite with a countdown.
 * An update handler registered on the engine refreshes the countdown and the harvest total about
 * once a second, and swaps the countdown back to the accumulated sprite when the time runs out.
 * The upgrade button checks the level cap, the leader level and the gold in that order, then calls
 * doUpgrade and refreshes the shown numbers on the update thread.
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
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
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

/**
 * 农田详细界面：
 * 收获界面，等待界面
 *
 */
public class FarmInfoScene extends GameScene implements GameEventListener{

	private static final String TAG = "FarmInfoScene";
	private AndviewContainer mFarmView = new AndviewContainer(800, 480);
	/**
	 * Pages handed to the tab adapter. It has one element, which the constructor fills with a
	 * container that holds mFarmView.
	 */
	private AndviewContainer[] mContents = new AndviewContainer[1];
	private AndTabHost mTabHost;
	private AnimButton mCollectFoodButton;
	private AnimButton mUpdateButton;
	/**
	 * The upgrade-panel sprites in these fields are created only when the building is below its
	 * max level at construction; otherwise they stay null.
	 */
	private Sprite mChiefSprite;
	private Sprite mLvSprite;
	private Sprite mArrowSprite;
	private Sprite mFoodSprite3;
	private Sprite mFoodSprite4;
	private Sprite mAccumulateProduct;
	private Sprite mWaitSprite;
	private Sprite mGoldSprite5;
	/**
	 * Income figures for the current level and the next level, created only below max level.
	 */
	private NumberEntity mCurrentProductEntity;
	private NumberEntity mNextProductEntity;
	private ColorfulNumber mBuildingLevel = new ColorfulNumber("jm_avatarlvno");
	private ColorfulNumber mChiefLevelRestrict= new ColorfulNumber("jm_avatarlvno");
	private NumberEntity mBuildingUpGoldCostEntity;
	private NumberEntity mTotalFarmEntity;
	/**
	 * Countdown number, non-null only while a wait is shown; the harvest callback replaces it and
	 * the update handler nulls it.
	 */
	private NumberEntity mCountDownEntity; 
	private NumberEntity mCurrentproductPerHour; 
	private ChangeableTextureSprite mBuildingSprite;
	private BuildingTable mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;
	private Building mBuilding;
	/**
	 * Kept as fields so the "manji" sprites can be centred on these two rects, both at build time
	 * and after an upgrade that reaches max level.
	 */
	private AndviewContainer mContainer22;
	private AndviewContainer mContainer21;
	/**
	 * Seconds accumulated by the update handler since its last refresh; it is reset to 0 after
	 * each refresh.
	 */
	private float mTime;

	public FarmInfoScene(Scene mBackScene , Building mBuilding) {
		// Must be assigned before initFarmView, which reads the building's type and level
		// throughout.
		this.mBuilding = mBuilding;
		// The background is attached first, so the tab host attached later in the constructor is
		// drawn above it.
		initBackground(mBackScene);
		initFarmView();
		mFarmView.setPosition(-17, -54);
		mContents[0] = new AndviewContainer(800, 480);
		mContents[0].attachChild(mFarmView);
		// Registering the farm view passes touches on to its buttons, which are registered on
		// mFarmView itself.
		mContents[0].registerTouchArea(mFarmView);
      
        //页面滑动框
        mTabHost = new AndTabHost(AndTabHost.Align.top, new FramTabHostAdapter(mContents));
        mTabHost.setPosition(17, 0);
        // The listener clears the selected state on every tab, then sets it on the chosen one, so
        // only one tab shows the selected background.
        mTabHost.setTabListener(new AndTabHost.TabListener() {
			@Override
			public void onSelectedTabChanged(AndviewContainer tab, int index) {
				// 改变 Tab 的样式
				for (AndviewContainer view : mTabHost.getTabs()) {
					((AndButton3) view).setSelected(false);
				}
				((AndButton3) tab).setSelected(true);
				
			}
		});
        ((AndButton3)mTabHost.getTabs()[0]).setSelected(true);
        
        attachChild(mTabHost);
        // Touches reach the tabs and the farm page only through this registration.
        registerTouchArea(mTabHost);
	}

	/**
	 * Lays out two cloud panels: the harvest panel at y 69 and the upgrade panel at y 280. Each
	 * panel holds two 440x60 rows, followed by icons, buttons, the building image and the number
	 * entities.
	 */
	private void initFarmView() {

		AndviewContainer mContainer = UiTools.getBlackGrayRectWithCloud(755, 180);
		mContainer.setPosition(20, 69);
		mFarmView.attachChild(mContainer);
		
	    AndviewContainer mContainer11 = UiTools.getBlackGrayRect(440, 60);
	    mContainer11.setPosition(200, 90);
	    mFarmView.attachChild(mContainer11);
	    
	    AndviewContainer mContainer12 = UiTools.getBlackGrayRect(440, 60);
	    mContainer12.setPosition(200, 168);
	    mFarmView.attachChild(mContainer12);
		
	    AndviewContainer mContainer2 = UiTools.getBlackGrayRectWithCloud(755, 180);
	    mContainer2.setPosition(20, 280);
	    mFarmView.attachChild(mContainer2);
	    
	    mContainer21 = UiTools.getBlackGrayRect(440, 60);
	    mContainer21.setPosition(200, 301);
	    mFarmView.attachChild(mContainer21);
	    
	    mContainer22 = UiTools.getBlackGrayRect(440, 60);
	    mContainer22.setPosition(200, 379);
	    mFarmView.attachChild(mContainer22);
	    
	    Sprite mCurrentHarvestSprite = new Sprite(243, 99, GameContext.getResourceFacade().getTextureRegion("chanliang.png"));
	    mFarmView.attachChild(mCurrentHarvestSprite);
	    
	    Sprite mNextHarvestSprite = new Sprite(41, 310, GameContext.getResourceFacade().getTextureRegion("xiaji.png"));
	    mFarmView.attachChild(mNextHarvestSprite);
	
		Sprite mUpdateQualificationSprite = new Sprite(41, 387, GameContext.getResourceFacade().getTextureRegion("shengji.png"));
		mFarmView.attachChild(mUpdateQualificationSprite); 

		Sprite mGoldSprite1 = new Sprite(449, 94, GameContext.getResourceFacade().getTextureRegion("tb035.png"));
		mFarmView.attachChild(mGoldSprite1); 
		
		Sprite mGoldSprite2 = new Sprite(449, 170, GameContext.getResourceFacade().getTextureRegion("tb035.png"));
		mFarmView.attachChild(mGoldSprite2); 
		
		// Upgrade details appear only when the current level differs from the table's max level.
		// Otherwise a "manji" sprite is centred in each upgrade row. For mContainer21 at (200,
		// 301), size 440x60, a sprite of width w and height h goes to x = 420 - w/2 and y = 331 -
		// h/2.
		if(mBuilding.getCurrentLevel() != mBuildingTable.getMaxLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())) {
			mFoodSprite3 = new Sprite(224, 307, GameContext.getResourceFacade().getTextureRegion("tb035.png"));
			mFarmView.attachChild(mFoodSprite3); 
			
			mFoodSprite4 = new Sprite(466, 307, GameContext.getResourceFacade().getTextureRegion("tb035.png"));
			mFarmView.attachChild(mFoodSprite4); 
			
			mGoldSprite5 = new Sprite(450, 384, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
			mFarmView.attachChild(mGoldSprite5); 
			
			mChiefSprite = new Sprite(209, 387, GameContext.getResourceFacade().getTextureRegion("zhujiang.png"));
			mFarmView.attachChild(mChiefSprite); 
			
			mLvSprite = new Sprite(286, 390, GameContext.getResourceFacade().getTextureRegion("jm_avatarlv_s.png"));
			mFarmView.attachChild(mLvSprite); 
			
			// The arrow texture is flipped horizontally and scaled to 0.8. It sits at x 392,
			// between the current figure centred on 333 and the next figure centred on 574.
			mArrowSprite = new Sprite(392, 304, GameContext.getResourceFacade().getTextureRegion("ls105_goleft.png"));
			mArrowSprite.setScale(0.8F);
			mArrowSprite.setFlippedHorizontal(true);
			mFarmView.attachChild(mArrowSprite); 
		} else {
			Sprite mFullLevelSprite1 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("manji.png"));
			mFullLevelSprite1.setPosition(mContainer21.getX() + mContainer21.getWidth() / 2 - mFullLevelSprite1.getWidth() / 2, 
					mContainer21.getY() + mContainer21.getHeight() / 2 - mFullLevelSprite1.getHeight() / 2);
			mFarmView.attachChild(mFullLevelSprite1);
			Sprite mFullLevelSprite2 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("manji.png"));
			mFullLevelSprite2.setPosition(mContainer22.getX() + mContainer22.getWidth() / 2 - mFullLevelSprite2.getWidth() / 2, 
					mContainer22.getY() + mContainer22.getHeight() / 2 - mFullLevelSprite2.getHeight() / 2);
			mFarmView.attachChild(mFullLevelSprite2);
		}
		
		mCollectFoodButton = new AnimButton(82, 83){
			@Override
			protected void onClick(AndButton3 andButton3){
				
				// GameContext.mCurrentFarmHarvestNum is shared state. Zero means there is nothing
				// to collect, so only a toast is shown and no request is sent.
				if(GameContext.mCurrentFarmHarvestNum == 0 ) {

					
					GameContext.toast("目前没有资源可供收获。");
					
				} else {
					
					
                	// While offline, a dialog is queued whose OK button asks the procedure to
                	// reconnect. The method returns at once, so GuideSystem.update at the end is
                	// skipped on this path.
                	if (!GameContext.getClient().isConnected()) {
                		LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.connect_net_dialog_title), new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.connect_net_dialog_harvest_message)), International.getString(R.string.try_connect_net), true);
                		mDialog.setListener(new LRSGDialog.DialogListener() {
                    		@Override
                    		public void onOkClicked() {
                    			GameContext.mLrsgProcedure.tryConnectToServer(true);
                    		}
                    	});
                    	DialogQueue.enqueue(mDialog);
                		return;
                	}

					LRSGClient client = GameContext.getClient();
					
					Request request = RequestFactory.createRequest(CommandID.hour_harvest);
					// Adds a single byte field with type 10 and value 0 to the request.
					request.addField(new Field((byte) 10, (byte)0)); 

					request.Callback = new Request.Callback() {

						@Override
						public void onResponseReceived(Transaction transaction) {

							// Only response code 0 changes any state; any other code is ignored
							// without feedback.
							if (transaction.getResponse().getField(FieldType.ResponseCode).getByte() == 0) {
								
								int curFood = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
								
								// Below foodMax, the gain animation runs and hand_harvest_food is
								// dispatched with the harvested amount. At or above foodMax, a
								// toast is shown and the shared amount is set to 0. Both branches
								// set mFarmTimeSum to 43200 and mFarmTimes to 43200 / 120 = 360.
								if (curFood < GameContext.foodMax) {
									
									// showResourceModifier reads mCurrentFarmHarvestNum, so it
									// must run while that value still holds the harvested amount.
									showResourceModifier();
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.hand_harvest_food, GameContext.mCurrentFarmHarvestNum);
									AndLog.d(TAG, "GameContext.mCurrentFarmHarvestNum0=" + GameContext.mCurrentFarmHarvestNum);
									GameContext.mFarmTimeSum = 43200;
									
									GameContext.mFarmTimes = GameContext.mFarmTimeSum / 120;
									// Runs before the building's countdown is updated from
									// GameContext.mFarmTimeLeft on the following line.
									GameConfigs.getBuildingTypeLeftTime(mBuilding);
									AndLog.d(TAG, "GameContext.mCurrentFarmHarvestNum1=" + GameContext.mCurrentFarmHarvestNum);
									mBuilding.updateCountdownTime(GameContext.mFarmTimeLeft);//收获后，收获倒计时重新计算
									
								} else {
									
									GameContext.toast("粮草已达到上限，请消耗后收获。");
									GameContext.mFarmTimeSum = 43200;
									
									GameContext.mFarmTimes = GameContext.mFarmTimeSum / 120;
									GameConfigs.getBuildingTypeLeftTime(mBuilding);
									AndLog.d(TAG, "GameContext.mCurrentFarmHarvestNum1=" + GameContext.mCurrentFarmHarvestNum);
									mBuilding.updateCountdownTime(GameContext.mFarmTimeLeft);//收获后，收获倒计时重新计算
									// Only this branch clears the shared harvest amount here.
									GameContext.mCurrentFarmHarvestNum = 0;
			
								}
								
								
								
								// The network callback does not touch the scene graph directly. It
								// posts the sprite swap to the update thread, which detaches the
								// accumulated sprite and attaches the wait sprite and a fresh
								// countdown.
								GameContext.getEngine().runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (mAccumulateProduct != null) {
											mAccumulateProduct.detachSelf();	
										}
										
										mWaitSprite = new Sprite(277, 177, GameContext.getResourceFacade().getTextureRegion("jishi.png"));
										mFarmView.attachChild(mWaitSprite); 
										// Any existing countdown is detached first so two
										// countdowns never overlap.
										if (mCountDownEntity != null) {
											mCountDownEntity.detachSelf();
											mCountDownEntity = null;
										}
										mCountDownEntity = new NumberEntity(NumberEntity.Color.pink, mBuilding.getHarvestTimeLeft(), false);
										// Centres the countdown on x 240; for example, a width of
										// 60 gives x = 210.
										mCountDownEntity.setPosition(240 - mCountDownEntity.getWidth()/2, 184);
										mFarmView.attachChild(mCountDownEntity);
									}
								});
								
								
							} 
							
						}

						@Override
						public void onSendFailed(Transaction transaction) {
							// A failed send is only logged; the panel is left unchanged.
							AndLog.d(TAG, "收获请求发送失败");
						}
						
					};
					
					// NotConnectedException can still occur if the link drops after the
					// isConnected check; it is only logged.
					try {
						client.sendRequest(request);
					} catch (LRSGClient.NotConnectedException e) {
						AndLog.d(TAG, "联网不成");
						e.printStackTrace();
					}
					

					
				}
				
				// Runs after every click except the offline path, which returns early.
				GuideSystem.getInstance().update();
			}
		};
		mCollectFoodButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png")));
		mCollectFoodButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("shouliang.png")));
		mCollectFoodButton.setPosition(666, 116);
		mFarmView.attachChild(mCollectFoodButton);
		mFarmView.registerTouchArea(mCollectFoodButton);

		mUpdateButton = new AnimButton(82, 83){
			@Override
			protected void onClick(AndButton3 andButton3){
				
				// GameContext.isCanClickLevelUp is a shared gate cleared on entry. Each failing
				// check sets it back to true; the branch that calls doUpgrade leaves it false
				// within this method.
				if(!GameContext.isCanClickLevelUp) {
					return;
				}
				
				GameContext.isCanClickLevelUp = false;	
					
				// Checks run in order, and the first failure wins. For example, a building at
				// level 5 of max 5 gets the max-level toast even if gold is short.
				if (mBuilding.getCurrentLevel() >= mBuildingTable.getMaxLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())) {
					GameContext.isCanClickLevelUp = true;	
					GameContext.toast("已到最大等级");	
				} else if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) <
						mBuildingTable.getBuildingUpUserLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())) {
					GameContext.isCanClickLevelUp = true;	
					
					GameContext.toast("主将等级不够");
				} else if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < 
						mBuildingTable.getLevelUpGoldCost(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())) {	
					GameContext.isCanClickLevelUp = true;	
					QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
					// The quick-buy dialog may be null, and it is shown only when present.
					if (dialog != null) {
						dialog.show();
					}
				} else {
					// The refresh below rereads mBuilding.getCurrentLevel(), so the shown values
					// follow whatever level doUpgrade leaves.
					mBuilding.doUpgrade( GameResourceType.gold ); 
		
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							// The building image is swapped to the appearance of the new level
							// through the ChangeableTextureSprite.
							mBuildingSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion(mBuildingTable.getAppearanceId(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())));
							mBuildingLevel.setNumber(mBuilding.getCurrentLevel());
							// Shown income is the table's manual income times 30; for example, an
							// income of 4 shows 120.
							mCurrentProductEntity.setNumber(NumberEntity.Color.green, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()) * 30);

							// Below max, the next-level figures are refreshed from level + 1. At
							// max, the upgrade widgets are detached and "manji" sprites are
							// centred on the two rows, as initFarmView does for a building already
							// at max.
							if (mBuilding.getCurrentLevel() != mBuildingTable.getMaxLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())) {
								mNextProductEntity.setNumber(NumberEntity.Color.green, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel() + 1) * 30);
								mBuildingUpGoldCostEntity.setNumber(NumberEntity.Color.orange, mBuildingTable.getLevelUpGoldCost(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()));
								mChiefLevelRestrict.setNumber(mBuildingTable.getBuildingUpUserLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()));
								// The top panel's figure uses the same income × 30 value as the
								// current-level figure.
								mCurrentproductPerHour.setNumber(NumberEntity.Color.green, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()) * 30);
							} else {
								mFoodSprite3.detachSelf();
								mFoodSprite4.detachSelf();
								mGoldSprite5.detachSelf();
								mChiefSprite.detachSelf();
								mLvSprite.detachSelf();
								mArrowSprite.detachSelf();
								
								mCurrentProductEntity.detachSelf();
								mNextProductEntity.detachSelf();
								mChiefLevelRestrict.detachSelf();
								mBuildingUpGoldCostEntity.detachSelf();
								
								
								Sprite mFullLevelSprite1 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("manji.png"));
								mFullLevelSprite1.setPosition(mContainer21.getX() + mContainer21.getWidth() / 2 - mFullLevelSprite1.getWidth() / 2, 
										mContainer21.getY() + mContainer21.getHeight() / 2 - mFullLevelSprite1.getHeight() / 2);
								mFarmView.attachChild(mFullLevelSprite1);
								Sprite mFullLevelSprite2 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("manji.png"));
								mFullLevelSprite2.setPosition(mContainer22.getX() + mContainer22.getWidth() / 2 - mFullLevelSprite2.getWidth() / 2, 
										mContainer22.getY() + mContainer22.getHeight() / 2 - mFullLevelSprite2.getHeight() / 2);
								mFarmView.attachChild(mFullLevelSprite2);
							}
						}
					});
				}
			}
		};
		mUpdateButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png")));
		mUpdateButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb019.png")));
		mUpdateButton.setPosition(666, 331);
		mFarmView.attachChild(mUpdateButton);
		mFarmView.registerTouchArea(mUpdateButton);
		
		// A ChangeableTextureSprite is used so the upgrade can change its texture without
		// replacing the entity.
		mBuildingSprite = new ChangeableTextureSprite ();
		mBuildingSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion(mBuildingTable.getAppearanceId(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())));
		mBuildingSprite.setPosition(20, 70);
		mFarmView.attachChild(mBuildingSprite); 

		// This local sprite is separate from the mLvSprite field, which holds the upgrade-panel
		// sprite.
		Sprite mLvSprite = new Sprite(64, 192, GameContext.getResourceFacade().getTextureRegion("jm_avatarlv_s.png"));
		mFarmView.attachChild(mLvSprite); 
		
		mBuildingLevel.setNumber(mBuilding.getCurrentLevel());
		mBuildingLevel.setPosition(128, 200);
		mFarmView.attachChild(mBuildingLevel); 
		
		// The shared harvest amount picks the initial state: zero shows the wait sprite and the
		// countdown, and any other value shows the accumulated sprite.
		if(GameContext.mCurrentFarmHarvestNum == 0) {

			mWaitSprite = new Sprite(277, 177, GameContext.getResourceFacade().getTextureRegion("jishi.png"));
			mFarmView.attachChild(mWaitSprite); 
			mCountDownEntity = new NumberEntity(NumberEntity.Color.pink, mBuilding.getHarvestTimeLeft(), false);
			mCountDownEntity.setPosition(240 - mCountDownEntity.getWidth()/2, 184);
			mFarmView.attachChild(mCountDownEntity);
			
		} else {
			
			mAccumulateProduct = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("leiji.png"));
			mAccumulateProduct.setPosition(240, 178);
			mFarmView.attachChild(mAccumulateProduct); 
		}
		
		// Created before the update handler is registered, because the handler sets its number on
		// each refresh.
		mTotalFarmEntity = new NumberEntity(NumberEntity.Color.green, GameContext.mCurrentFarmHarvestNum, false);
		
	    // Registered on the engine rather than on this scene.
	    GameContext.getEngine().registerUpdateHandler(new IUpdateHandler() {
		    	
	            @Override
	            public void reset() {
	            }
	            
	            @Override
	            public void onUpdate(float pSecondsElapsed) {
					// 刷新建筑倒计时时间
					mTime += pSecondsElapsed;
					// Refreshes once mTime passes 1 second. For example, frames of 0.4 s give 0.4,
					// 0.8, then 1.2, which refreshes and resets to 0, dropping the 0.2 remainder.
					if(mTime > 1) {
						int leftTime = mBuilding.getHarvestTimeLeft();
						AndLog.v(TAG, "set " + mBuilding.getBuildingType() + " manual harvest countdown." + 
								"left time is " +leftTime);
						// Only a positive time left updates and recentres the countdown.
						if(leftTime > 0 && mCountDownEntity != null) {
							mCountDownEntity.setNumber(NumberEntity.Color.pink, leftTime);
							mCountDownEntity.setPosition(240 - mCountDownEntity.getWidth()/2, 184);
						}
						AndLog.d(TAG, "GameContext.mCurrentFarmHarvestNum=" + GameContext.mCurrentFarmHarvestNum);
						// The total is refreshed on every refresh, whichever sprite is showing.
						mTotalFarmEntity.setNumber(NumberEntity.Color.green, GameContext.mCurrentFarmHarvestNum);

						// On the first tick with one second or less left, swap the countdown for the
						// "leiji" accumulated sprite. The wait sprite and countdown are detached later on
						// the update thread. The new sprite is attached at once, and the fields
						// are nulled only inside the runnable.
						if(leftTime <= 1 && mWaitSprite != null && mCountDownEntity != null) {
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
							mAccumulateProduct.setPosition(240, 178);
							mFarmView.attachChild(mAccumulateProduct); 
						}
						mTime = 0;
					}

	            }
	        });
		// Centred on x 559 using its width at creation; later updates from the handler do not
		// recentre it.
		mTotalFarmEntity.setPosition(559 - mTotalFarmEntity.getWidth()/2, 184);
		mFarmView.attachChild(mTotalFarmEntity);
		
		// Top-panel figure, computed as manual income × 30 for the current level.
		mCurrentproductPerHour = new NumberEntity(NumberEntity.Color.green, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()) * 30, false);
		mCurrentproductPerHour.setPosition(559 - mCurrentproductPerHour.getWidth()/2, 104);	
		mFarmView.attachChild(mCurrentproductPerHour);
		
		// These entities exist only below max level; at max, their fields stay null.
		if(mBuilding.getCurrentLevel() != mBuildingTable.getMaxLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel())) { 
			mCurrentProductEntity  = new NumberEntity(NumberEntity.Color.green, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()) * 30, false);
			mCurrentProductEntity.setPosition(333 - mCurrentProductEntity.getWidth()/2, 317);	
			mFarmView.attachChild(mCurrentProductEntity);
			mNextProductEntity  = new NumberEntity(NumberEntity.Color.green, mBuildingTable.getManualIncome(mBuilding.getBuildingType(), mBuilding.getCurrentLevel() + 1) * 30, false);
			mNextProductEntity.setPosition(574 - mNextProductEntity.getWidth()/2, 317);
			mFarmView.attachChild(mNextProductEntity);
			mChiefLevelRestrict.setPosition(345, 390);
			mChiefLevelRestrict.setScale(1.3f);
			// Shows the leader level the table requires for the next upgrade.
			mChiefLevelRestrict.setNumber( mBuildingTable.getBuildingUpUserLevel(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()) );
			mFarmView.attachChild(mChiefLevelRestrict); 
			
			mBuildingUpGoldCostEntity = new NumberEntity(NumberEntity.Color.orange, mBuildingTable.getLevelUpGoldCost(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()), false);
			mBuildingUpGoldCostEntity.setPosition(559 - mBuildingUpGoldCostEntity.getWidth()/2, 394);
			mFarmView.attachChild(mBuildingUpGoldCostEntity);
		}
	}
    
	/**
	 * The close listener switches the current scene back to mBackScene; the parameter is final so
	 * the anonymous class can capture it.
	 */
	private void initBackground(final Scene mBackScene) {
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
     * 收获之后资源(粮草)数量增加提示
     */
    private void showResourceModifier() {
    	Sprite mFoodSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb035.png"));
		// The food icon's right edge sits at x 400 and it is centred vertically on y 240; the
		// number starts at x 400, centred against the icon's height.
		mFoodSprite.setPosition(400 - mFoodSprite.getWidth(), 240 - mFoodSprite.getHeight() / 2);
		attachChild(mFoodSprite);
		NumberEntity mFarmEntity = new NumberEntity(NumberEntity.Color.green, GameContext.mCurrentFarmHarvestNum, true);
        mFarmEntity.setPosition(400, mFoodSprite.getY() + (mFoodSprite.getHeight() - mFarmEntity.getHeight()) / 2);
		attachChild(mFarmEntity);
		// Each entity gets its own modifier, because the modifier captures that entity's start Y.
		mFoodSprite.registerEntityModifier(getDeleteModifier(mFoodSprite));
		mFarmEntity.registerEntityModifier(getDeleteModifier(mFarmEntity));
    }

	/**
	 * Moves the entity up 120 over 1 s, fades it from opaque to transparent over 0.5 s, then
	 * detaches it. For example, y 220 ends at y 100.
	 */
	private SequenceEntityModifier getDeleteModifier(final Entity sprite) {
		final float padding = 120;
		return new SequenceEntityModifier(
				new MoveYModifier(1f, sprite.getY(), sprite.getY() - padding), 
				new AlphaModifier(0.5f, 1F, 0F,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {

						// The detach is posted to the update thread instead of running inside the
						// modifier callback.
						GameContext.getEngine().runOnUpdateThread(
								new Runnable() {
									@Override
									public void run() {
										sprite.detachSelf();
									}
								});
					}
				})
		);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
	}
	
	/**
	 * Supplies the tab buttons and pages to the AndTabHost. The tab array has a fixed length of 1
	 * and is filled in the constructor.
	 */
	private class FramTabHostAdapter implements AndTabHost.AndTabHostAdapter {
		
		private AndButton3[] mTabs = new AndButton3[1];
		private AndviewContainer[] mContents = new AndviewContainer[1];
		
		public FramTabHostAdapter(AndviewContainer[] contents) {
			// Replaces the default one-element array with the scene's page array.
			mContents = contents;
			initTabs();
		}
		
		private void initTabs() {
			for (int i = 0; i < mTabs.length; i++) {
				mTabs[i] = createTabs(i);
			}
		}
		
		/**
		 * Each tab gets a normal and a selected background. The switch sets an icon only for index
		 * 0; any other index leaves the region null.
		 */
		private AndButton3 createTabs(int index) {
			AndButton3 mTab = new AndButton3(80, 54);
			mTab.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_label.png")));
			mTab.setSelectedBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_label_selected.png")));

			TextureRegion tabIconRegion = null;
			switch (index) {
			case 0:
				tabIconRegion = GameContext.getResourceFacade().getTextureRegion("shouliang_top.png");
				break;
			}
			Sprite tabIconSprite = new Sprite(0, 0, tabIconRegion);
			mTab.setContent(tabIconSprite);
			
			return mTab;
		}
		
		@Override
		public int getTabCount() {
			// Returns the smaller of the two array lengths; both are 1 here, so the result is 1.
			return mContents.length < mTabs.length ? mContents.length : mTabs.length;
		}

		@Override
		public float getGap() {
			// Returns a fixed spacing of 2 for getGap.
			return 2;
		}

		@Override
		public float getTabGap() {
			// Returns a fixed spacing of 2 for getTabGap.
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
	
}
