package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.activity.GoldAllianceTimeView;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarLevelUpDialog;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.building.HandHarvestNumberSprite;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ActivityOpenUpButton;
import com.valmetor.game.uc.ui.AvatarInfoPanel;
import com.valmetor.game.uc.ui.Backpack;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.OpenUpButton;
import com.valmetor.game.uc.ui.UiTools;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;

public class HomeScene extends AbstractHomeScene implements GameEventListener,
		BuildingUpdateSuccess.BuildingUpdateSucessListener {
	
	/**
	 * 是否是在预览换装时
	 */
	public static boolean PREVIEW_CHANGE_AVATER = false; 

	private Backpack back;
	private ActivityOpenUpButton mActivityBtn;
	private AnimButton mArmoryBtn;
	private AnimButton mAssistantGroupBtn;
	private Backpack.BackpackListener[] mBackpackListeners;
	private AnimButton mDressUpBtn;
	private AnimButton mEarnMoneyBtn;
	private AnimButton mEquipGetBtn;
	private AnimButton mExperience;
	private AnimButton mFirstChargeBtn;
	private AnimButton mGoldAllianceBtn;
	public GoldAllianceTimeView mGoldAllianceTimeView;
	private Sprite mRobBackground;
	private Sprite mRobFlag;
	private AnimButton mSSTBtn;
	private AnimButton mSyntheticBtn;
	private AnimButton mTaskIcon;
	private OpenUpButton.OpenupButtonListener openupButtonListener;

	private LightEffect mNeonLight = new LightEffect(10);

	/**
	 * Holds the panel's x and y. Only the y value is used, as the start of the slide-in.
	 */
	private final float[] AVATAR_INFO_POSITION = { 280, 59 };

    private HandHarvestNumberSprite mFoodNumberSprite1;
    private HandHarvestNumberSprite mArmyNumberSprite1;
    private HandHarvestNumberSprite mGoldNumberSprite1;
    private HandHarvestNumberSprite mExpNumberSprite1;

	
	private AvatarInfoPanel mAvatarInfoPanel;

	private AndButton3 mAndButton3;
	private NewbiePrivilegeView mView;
	
	
	/**
	 * The escort scene is built on a worker thread. When there is no escort data, the loading view
	 * is still hidden so it is not left on screen.
	 */
	private void initEscortMap()
	{
		//初始化护送地图    	
    	Thread thread = new Thread(new Runnable(){
			@Override
			public void run()
    		{	
    			if(GameContext.mSelfEscortDatas != null)
    			{
    				SelfMapScene scene = new SelfMapScene(GameContext.mSelfEscortDatas);					
    				GameContext.setSelfMapScene(scene);	
    				scene.setMapIndex(0);	
    				UiTools.showLoadingView(false);						
    				GameContext.setCurrentScene(scene);
    			}else
    			{
    				UiTools.showLoadingView(false);
    			}
    		}    	
    	});
    	
    	thread.start();
	}


	/**
	 * Events are checked by independent if blocks, so one event can run several blocks. The
	 * meaning of param depends on the event, and each cast assumes the sender passed that type at
	 * that index.
	 */
	@Override
	public void onEvent(GameEvent event, final Object... param) {
		
		if(event == GameEvent.refresh_friend_escort_state)
		{
			boolean isHomeScene = (Boolean)param[0];
			if(isHomeScene)
				callBackFriendIconClick();
		}
		// This event is handled twice. Here, on the update thread, the privilege view is removed
		// and touch goes back to mAndButton3. Further down, the first-charge button is removed
		// through the runnable dispatcher.
		if(event == GameEvent.first_charge_activity_finished){
			GameContext.getEngine().runOnUpdateThread(
					new Runnable() {
						
						@Override
						public void run() {
							if(mView != null){
								mView.detachSelf();
								unregisterTouchArea(mView);
								registerTouchArea(mAndButton3);
							}
						}
					});
		}
		if(event == GameEvent.get_new_task){
			if (!GuideSystem.getInstance().hasGuide()) {
				mTaskIcon.getContent().getChild(0).setVisible(true);
			} else {
				mTaskIcon.getContent().getChild(0).setVisible(false);
			}
		}else if(event == GameEvent.new_task_checked){
			mTaskIcon.getContent().getChild(0).setVisible(false);
		}
		if(event == GameEvent.task_not_show_notify){			
			mTaskIcon.getContent().getChild(0).setVisible(false);
		}
		if (event == GameEvent.show_neon_light) {
			// Re-attaching an entity that is already attached puts it last among the children, so
			// it is drawn above them. This is done on the update thread so the child list is not
			// changed during a draw.
			if (mNeonLight.hasParent()) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						detachChild(mNeonLight);
						attachChild(mNeonLight);
					}
				});
			} else {
				attachChild(mNeonLight);
			}
			mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH / 2,
					LRSGApplication.SCREEN_HEIGHT / 2);
		}
		if (event == GameEvent.close_neon_light) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mNeonLight.detachSelf();
				}
			});
		}
		if(event == GameEvent.offline_harvest){
			final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.offline_harvest), getOfflineHarvestContainer((Integer)param[0], (Integer)param[1], (Integer)param[2], (Integer)param[3]), International.getString(R.string.confirm_to_get), true);
			dialog.setListener(new LRSGDialog.DialogListener() {
				@Override
				public void onDismissed() {
					GameContext.getEngine().runOnUpdateThread(
							new Runnable() {

								@Override
								public void run() {
									mNeonLight.detachSelf();
								}
							});
				}
			});
			DialogQueue.enqueue(dialog);
		}
		if (event == GameEvent.hand_harvest_food) {
			MyMusicManager.getInstance().play(
					MyMusicManager.CLICK_RESOURCE_ICON);
	        int curFood = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
			// At or over the cap, the sprite still appears but shows 0 instead of the harvested
			// amount. The gold and exp blocks below have no such cap check.
			if(curFood >= GameContext.foodMax){				
				mFoodNumberSprite1.setNum(BuildingType.farm, 0);
				mFoodNumberSprite1.setVisible(true);
				registerTouchArea(mFoodNumberSprite1);
				return;
			}		
			mFoodNumberSprite1.setNum(BuildingType.farm, (Integer) param[0]);
			mFoodNumberSprite1.setVisible(true);
			registerTouchArea(mFoodNumberSprite1);

		}
		if (event == GameEvent.hand_harvest_army) {
			MyMusicManager.getInstance().play(
					MyMusicManager.CLICK_RESOURCE_ICON);
	        int curFood = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
			if(curFood >= GameContext.armyMax){				
				mArmyNumberSprite1.setNum(BuildingType.barrack, 0);
				mArmyNumberSprite1.setVisible(true);
				registerTouchArea(mArmyNumberSprite1);
				return;
			}
			mArmyNumberSprite1.setNum(BuildingType.barrack, (Integer) param[0]);
			mArmyNumberSprite1.setVisible(true);
			registerTouchArea(mArmyNumberSprite1);
		}
		if (event == GameEvent.hand_harvest_gold) {
			MyMusicManager.getInstance().play(
					MyMusicManager.CLICK_RESOURCE_ICON);
			mGoldNumberSprite1.setNum(BuildingType.bank, (Integer) param[0]);
			mGoldNumberSprite1.setVisible(true);
			registerTouchArea(mGoldNumberSprite1);
		}
		if (event == GameEvent.hand_harvest_exp) {
			MyMusicManager.getInstance().play(
					MyMusicManager.CLICK_RESOURCE_ICON);
			mExpNumberSprite1.setNum(BuildingType.peachGarden, (Integer) param[0]);
			mExpNumberSprite1.setVisible(true);
			registerTouchArea(mExpNumberSprite1);
		}
		
		if(event == GameEvent.refresh_homescene_email){
			boolean ifShow = (Boolean)param[0];
			setEmailContent(ifShow);
		}

		// param holds life gain [0], army gain [1], and two more values [2] and [3] that are
		// passed to init. The first dialog is built on a worker thread behind the loading view.
		// Later level-ups reuse the instance on the calling thread.
		if (event == GameEvent.player_upgrade) {
			MyMusicManager.getInstance().play(
					MyMusicManager.AVATAR_LEVEL_UP);	
			final int lifeUp = (Integer) param[0];
			final int armyUp = (Integer) param[1];
			if (!AvatarLevelUpDialog.hasInstance()) {
				UiTools.showLoadingView(true);
				new Thread(new Runnable(){
					@Override
		    		public void run()
		    		{	
		    			AvatarLevelUpDialog dlg = AvatarLevelUpDialog.getInstance();
		    			dlg.init(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level), lifeUp,
		    					armyUp, (Integer) param[2], (Integer) param[3]);
		    			UiTools.showLoadingView(false);
		    			DialogQueue.enqueue(dlg);
		    		}
				}).start();
			}else
			{
				AvatarLevelUpDialog dlg = AvatarLevelUpDialog.getInstance();
    			dlg.init(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level), lifeUp,
    					armyUp, (Integer) param[2], (Integer) param[3]);
    			DialogQueue.enqueue(dlg);
			}
			
			openButtonByLevel();
			openRobCakeAndClimbTowerByLevel();
			//等级10开启活动
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) == 10
					&&GameContext.isShowActivityBubble == 0 ){
				if(GameContext.hasGetAllAward != 0){
					createActivityBubble();
				}
			}
			// Full alpha marks a button as unlocked. Unlock levels are 5 synthetic, 8 equip get,
			// 10 earn money, 13 experience, 22 armory and SST, 24 assistant group, 25 dress up.
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 5){
				mSyntheticBtn.setAlpha(1.0f);
				mSyntheticBtn.getContent().setAlpha(1.0f);
			}	
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 22){
				mArmoryBtn.getContent().setAlpha(1.0f);
			}	
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 24){
				mAssistantGroupBtn.getContent().setAlpha(1.0f);
				mAssistantGroupBtn.setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 8){
				mEquipGetBtn.setAlpha(1.0f);
				mEquipGetBtn.getContent().setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 25){
				mDressUpBtn.getContent().setAlpha(1.0f);
				mDressUpBtn.setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 22){
				mSSTBtn.getContent().setAlpha(1.0f);
				mSSTBtn.setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 10){
				mEarnMoneyBtn.getContent().setAlpha(1.0f);
			}
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 13){
				mExperience.getContent().setAlpha(1.0f);
			}
		}
		// This event is also handled twice. Here the network-state text is hidden. Further down,
		// param[0] as a Boolean decides whether the escort map is rebuilt.
		if(event == GameEvent.reconnect_net_suceess){
			unregisterTouchArea(mNetStateTextTouchArea);
			mNetStateText.setVisible(false);
			
		}
		if(event == GameEvent.open_backpack_scene){
			this.hideAvatarInfoPanel();	
			this.openupButtonListener.onSoftTeachClicked();
		}
		if(event == GameEvent.reconnect_net_suceess){
			boolean isFromLuanShi = (Boolean)param[0];
			if(isFromLuanShi)
				initEscortMap();
		}
		if(event == GameEvent.preview_change_avater){
			PREVIEW_CHANGE_AVATER = true;
			mPreviewAvatarSprite.doAction(AvatarAction.stop);
		}
		if(event == GameEvent.change_avater_finishorcancel){
			PREVIEW_CHANGE_AVATER = false;
			mPreviewAvatarSprite.refresh();
			PreviewAvatarSprite.cancelChange = false;
			mPreviewAvatarSprite.doAction(AvatarAction.none);
		}
		// param[0] is a Byte load id. The work runs only when it matches UiTools.mCurrentLoading,
		// so a load that finishes after another one has started is ignored. Id 3 only hides the
		// loading view.
		if(event == GameEvent.background_load_over){
			//换装加载
			byte loading_content=(Byte)param[0];
			switch(loading_content){				
					case 2:
						if(UiTools.mCurrentLoading == 2)
						{
							UiTools.showLoadingView(false);
							mBackpackListeners = getBackpackListener();
							
							back = GameContext.mContext.getBackpack();
							// Listener 0 handles the backpack itself and listener 1 handles
							// try-on.
							back.setListener(mBackpackListeners[0]);
							back.setTryOnListener(mBackpackListeners[1]);
							attachChild(back);
							back.setPosition(0, 0);
							
							showAvatarInfoPanel();
							// The panel slides from y 59 up to y 3 over 0.2 seconds.
							mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
							back.show();
						}
						break;
					case 3:
						if(UiTools.mCurrentLoading == 3)
						{
							UiTools.showLoadingView(false);
						}
						break;
			}
			
		}
		
		// The null and parent checks make a repeated event do nothing. The removal is deferred to
		// the update thread.
		if (event == GameEvent.detach_homescene_activity_bubble){
			if (mRobBackground != null && mRobBackground.hasParent()) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						detachChild(mRobBackground);
						detachChild(mRobFlag);
						mRobFlag.clearEntityModifiers();
						unregisterTouchArea(mRobBackground);
						
					}
				});
			}
			
		}                        
		if (event == GameEvent.vip_grade_changed) {
			refreshVipNumber(GameContext.mCurrentVipGrade);
		}
		if(event == GameEvent.first_charge_activity_finished){
			GameContext.getEngineRunnableDispatcher().post(new Runnable() {
				
				@Override
				public void run() {
					if(mFirstChargeBtn != null){
						mFirstChargeBtn.detachSelf();
			    		unregisterTouchArea(mFirstChargeBtn);
			    	} 
			    	
				}
			});
			
		}else if(event == GameEvent.gold_alliance_activity_finished){
	    	GameContext.getEngineRunnableDispatcher().post(new Runnable() {
				
				@Override
				public void run() {
					// The hasParent check makes repeated finish events do nothing. The time view
					// is removed together with the button.
					if(mGoldAllianceBtn != null && mGoldAllianceBtn.hasParent()){
						mGoldAllianceBtn.detachSelf();
						mGoldAllianceTimeView.detachSelf();
			    		unregisterTouchArea(mGoldAllianceBtn);
					}
			    	
				}
			});
		}else if (event == GameEvent.get_new_assistant) {
			// param[0] is the assistant id and param[4] its figure. The refresh event is sent only
			// when the type is neither 0 nor 4.
			int assistantId = (Integer) param[0];
			AssistantFigure assistantFigure = (AssistantFigure) param[4];
			int type = GameContext.getAssistantsDatabase()
					.getAssistantIdsToRefreshInAssistantGroup(assistantId,
							assistantFigure.getmSkillLevel());
			GameContext.getAssistantsDatabase().refreshAssistantGroupAddition(
					type);
			if (type != 4
					&& type != 0) {
				GameContext
						.getGameEventDispatcher()
						.dispatchEvent(
								GameEvent.refresh_after_assistant_group_info_change,
								type);
			}
		}

	}
	
	/**
	 * The parameter order is food, gold, army, exp, which matches param[0..3] of offline_harvest.
	 * Icons sit in a 2x2 grid: army and food on top, gold and exp below. Each number is placed to
	 * the right of its icon.
	 */
	private AndviewContainer getOfflineHarvestContainer(int foodNum, int goldNum, int armyNum, int expNum){
		ResourceFacade mResource = GameContext.getResourceFacade();
		AndviewContainer container = new AndviewContainer(433, 289);
		
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.building_offline_harvest));
		// Centres the text on 216, about half of the 433 container width.
		messageText.setPosition(216 - messageText.getWidth() / 2, 66);
		container.attachChild(messageText);
		
		//资源图片
		Sprite armyIcon = new Sprite(73, 101, mResource.getTextureRegion("l01.png")); 
		Sprite foodIcon = new Sprite(233, 101, mResource.getTextureRegion("tb035.png"));
		Sprite goldIcon = new Sprite(74, 158, mResource.getTextureRegion("tb036.png"));
		Sprite extIcon = new Sprite(233, 158, mResource.getTextureRegion("tb037.png"));
		
		container.attachChild(armyIcon);
		container.attachChild(foodIcon);
		container.attachChild(goldIcon);
		container.attachChild(extIcon);
		
		NumberEntity armyNumberEntity = new NumberEntity(NumberEntity.Color.blue, armyNum, true);
		armyNumberEntity.setPosition(134, 113);
		NumberEntity foodNumberEntity = new NumberEntity(NumberEntity.Color.green, foodNum, true);
		foodNumberEntity.setPosition(292, 113);
		NumberEntity goldNumberEntity = new NumberEntity(NumberEntity.Color.green, goldNum, true);
		goldNumberEntity.setPosition(134, 168);
		NumberEntity expNumberEntity = new NumberEntity(NumberEntity.Color.pink, expNum, true);
		expNumberEntity.setPosition(292, 168);
		
		container.attachChild(armyNumberEntity);
		container.attachChild(foodNumberEntity);
		container.attachChild(goldNumberEntity);
		container.attachChild(expNumberEntity);
		
		return container;
	}

    public void showAvatarInfoPanel() {
    	mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
    	attachChild(mAvatarInfoPanel);
    	registerTouchArea(mAvatarInfoPanel);
    }

    /**
     * The detach waits for the update thread, but the touch area is removed at once. This means
     * the panel stops taking touches even before it leaves the scene.
     */
    public void hideAvatarInfoPanel() {
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mAvatarInfoPanel.detachSelf();
			}
		});
    	
    	unregisterTouchArea(mAvatarInfoPanel);
    }
    
	/**
	 * While the activity button is open, an ACTION_DOWN with a child scene present returns the
	 * child's result and never reaches super. Without a child scene, the touch goes to the
	 * activity button in its own local coordinates. If the button does not take it and no guide is
	 * running (guide id 0), its open state is switched. Every other case falls through to super.
	 */
	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {

		float sceneTouchEventX = pSceneTouchEvent.getX();
		float sceneTouchEventY = pSceneTouchEvent.getY();
		if(mActivityBtn.mIsOpen){
			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
				if(mChildScene != null){
					boolean IsHandleByChild = onChildSceneTouchEvent(pSceneTouchEvent);
					AndLog.d("HomeScene", "IsHandleByChild:" + IsHandleByChild);
					if(IsHandleByChild)
						return true;
					else
						return false;
				}else{
					float[] coords = mActivityBtn.convertSceneToLocalCoordinates(sceneTouchEventX, sceneTouchEventY);
					float x = coords[0];
					float y = coords[1];
					boolean handled = mActivityBtn.onAreaTouched(pSceneTouchEvent, x, y);

	        		if (!handled && GuideSystem.getInstance().getCurrentGuideId() == 0) {
	        			mActivityBtn.openUpButtonShowSwitch();
	        		}
				}
			}
		
		}
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}
}
