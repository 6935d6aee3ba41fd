package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.LevelNumber;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * The result panel shown over a FightScene: prize rows, the OK button and a countdown clock, laid
 * out in absolute pixels.
 */
public class FightingPrize extends AndviewContainer{

	private long startTime;
	private int goldNums;
	private Sprite diamond1,diamond2,diamond3;
	private Text mGetStarBase,mGetStarBaseNum,mWinAllAddition,mFinalStar,mCurrentStar;
	private ChangeableText mWinAllAdditionText,mFinalStarText,mCurrentStarText;
	private AndviewContainer mBackground;
	private LevelNumber mClock;
	/**
	 * This is the default clock position for the ordinary fight result. The activity branch moves
	 * the clock elsewhere.
	 */
	private final float[] clockPosition = {517.0f, 401.0f};
	private AnimButton mBtnOk;
	/**
	 * This is also the anchor for the climb tower and assistant buttons, which replace the OK
	 * button.
	 */
	private final float[] btnOkPosition = {646.0f, 400.0f};
	private Sprite btnBackgroundEnable;
	private NumberEntity mExpAwardEntity;
	private NumberEntity mFightWinEntity;
	private NumberEntity mVipAwardEntity;
	private Text mExpAwardText;
	private Text mFightWinText;
	private Text mVipAwardText;
	private boolean isFirstOpen = false;
	private FightScene mFightingScene;
	private ChangeableTextureSprite  mCakeSprite;
	
	private Text mClimbTowerBalance;

	private Text mFinalGetGold			= null;
	private ChangeableText mFinalGetGoldText = null;
	private Sprite mGoldSprite2			= null;
	private Text mPrizeBalance          = null;
	
	private NumberEntity mExpBonusNumberEntity = null;
	private NumberEntity mEscortGoldNumberEntity = null;
	private NumberEntity mRobArmyLossNumberEntity = null;
	private NumberEntity mExpPrizeNumberEntity = null;
	private NumberEntity mExpVipNumberEntity	= null;
	private BattleReport mBattleReport;
	
	private ChangeableText mArmyLossText;
	private ChangeableText mEscortGoldText;
	private int reward;
	private ChangeableText mExpOrArmyPrize;
	private ChangeableText mExpVipPrize;
	private ChangeableText expBonusText;
	private Text mText1;
	private Text mText2;
	private ChangeableText mArmoryPrizeText1;
	private AnimButton mClimbTowerButton;
	private Text softBonusTipText,softBounsTipText2;
	private Sprite[] mSoftSisterCornSprites;
	private int[] expPrize;
	
	/**
	 * Maps four fixed nicknames to a grade letter in parentheses, and any other name gives an
	 * empty string. A null nickName throws a NullPointerException from equals.
	 */
	private String getRobType(String nickName) {
		if(nickName.equals("董公主"))
			return "(C)";
		if(nickName.equals("张太妃"))
			return "(B)";
		if(nickName.equals("甘夫人"))
			return "(A)";
		if(nickName.equals("郭皇后"))
			return "(S)";
		return "";
	}

	/**
	 * Builds a 433 x 289 body, where 216 is the integer half width. The icon and cost pair is
	 * centred as one group: it starts at 216 - iconW/2 - costW/2 - 8, and the cost follows iconW +
	 * 16 later, so the group spans iconW + 16 + costW around x 216. The cost is centred vertically
	 * on the icon.
	 */
	private AndviewContainer getReattackDialogContent(int moneyCost) {
		AndviewContainer content = new AndviewContainer(433, 289);
		Text revive_need_to_pay_text = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.revive_need_to_pay));
		String yuanbao_image = "tb014.png";
		final Sprite yuanbao = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(yuanbao_image));
		final NumberEntity cost = new NumberEntity(NumberEntity.Color.green, moneyCost, false);
		revive_need_to_pay_text.setPosition(216-revive_need_to_pay_text.getWidth()/2, 80);
		yuanbao.setPosition(216-yuanbao.getWidth()/2 - cost.getWidth()/2 - 8, 155);
		cost.setPosition(yuanbao.getX() + yuanbao.getWidth() + 16, yuanbao.getY() + yuanbao.getHeight()/2 - cost.getHeight()/2);
		content.attachChild(yuanbao);
		content.attachChild(cost);
		content.attachChild(revive_need_to_pay_text);
		return content;
	}
	
	private AnimButton mTeachSkillButton;
	private ChangeableText mGotoLevelUpForceInFoodie;
	private AnimButton mChangeAssistantButton;
	private int mCurrencyExchange;
	private AnimButton mGetCakeBtn;

	private int[] mCakeNum;
	private int mExtraExp;
	private ChangeableText mVipText         			 =null;
	private ChangeableText mCakeNumText     			 =null;
	
	private ResourceFacade mResource = null;
	
	/**
	 * Fills the lower part of the result panel according to where the fight came from. The first
	 * matching source wins, so a quick, drastic stage fight is handled before the escort/rob,
	 * armory, foodie, activity and ordinary branches. Every branch ends in createResult().
	 */
	private void initBottom() {
		
		// The ordinary experience rows are detached and replaced by three rows fed from
		// expPrize[0..2], so expPrize must hold at least three values here. The rows are created
		// only once and are reused when the panel opens again.
		if(mFightingScene.getMapPlayer().getIsFromStage() && mBattleReport.IsQuickFight && mBattleReport.mIsFightDrastically)
		{
			if(expBonusText!=null)
			{
				expBonusText.detachSelf();
			}
			if(mExpBonusNumberEntity!=null)
			{
				mExpBonusNumberEntity.detachSelf();
			}
			if(mExpPrizeNumberEntity!=null)
			{
				mExpPrizeNumberEntity.detachSelf();
			}
			if(mExpVipNumberEntity!=null)
			{
				mExpVipNumberEntity.detachSelf();
			}
			if(mExpAwardText == null){
				mExpAwardText = new Text(30,340, ResourceFacade.font_white_22, International.getString(R.string.exp_prize));
			}
			if(mFightWinText == null){
				mFightWinText = new Text(30,340+40, ResourceFacade.font_white_22, International.getString(R.string.win_bonus));
			}
			if(mVipAwardText == null){
				mVipAwardText = new Text(30,340+80, ResourceFacade.font_white_22, International.getString(R.string.vip_bonus));
			}
			if(mExpAwardEntity == null){
				mExpAwardEntity = new NumberEntity(NumberEntity.Color.pink, 0, true);
				// All three numbers share one column placed 30 px right of the first label, so
				// they line up even if the labels differ in width. For a label at x 30 with width
				// 120, the column is at x 180.
				mExpAwardEntity.setPosition(mExpAwardText.getX() + mExpAwardText.getWidth() + 30, mExpAwardText.getY());
			}
			if(mFightWinEntity == null){
				mFightWinEntity = new NumberEntity(NumberEntity.Color.pink, 0, true);
				mFightWinEntity.setPosition(mExpAwardText.getX() + mExpAwardText.getWidth() + 30, mFightWinText.getY());
			}
			if(mVipAwardEntity == null){
				mVipAwardEntity = new NumberEntity(NumberEntity.Color.pink, 0, true);
				mVipAwardEntity.setPosition(mExpAwardText.getX() + mExpAwardText.getWidth() + 30, mVipAwardText.getY());
			}

			mExpAwardEntity.setNumber(NumberEntity.Color.pink, expPrize[0]);
			mFightWinEntity.setNumber(NumberEntity.Color.pink, expPrize[1]);
			mVipAwardEntity.setNumber(NumberEntity.Color.pink, expPrize[2]);
			attachChild(mExpAwardText);
			attachChild(mFightWinText);
			attachChild(mVipAwardText);
			attachChild(mExpAwardEntity);
			attachChild(mFightWinEntity);
			attachChild(mVipAwardEntity);
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			createResult();	
		}
		else if (mFightingScene.getFromEscortOrRob() != 0) {
			mEscortGoldText = new ChangeableText(53, 337,ResourceFacade.font_white_22, International.getString(R.string.gold_prize));
			mArmyLossText = new ChangeableText(53, 397,ResourceFacade.font_white_22, International.getString(R.string.army_loss));
			mRobArmyLossNumberEntity = new NumberEntity(NumberEntity.Color.blue, 0, false);
			if (mBattleReport.Result == 2) {
				mEscortGoldText
						.setText(International.getString(R.string.jiebiao_fail_tip));
				if (mFightingScene.getFromEscortOrRob() == 2
						|| mFightingScene.getFromEscortOrRob() == 3) {

					int defendId = (int) mFightingScene.getMapPlayer()
							.getUser().getID();
					int level = GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level);
					GameContext.getZhujiangQuality(defendId);

					float loseArmy = GameContext.getRobConsumeArmy(level);
					int armyNum = Math.round(loseArmy);

					mRobArmyLossNumberEntity.setNumber(NumberEntity.Color.blue, armyNum);
				} else if (mFightingScene.getFromEscortOrRob() == 1) {
					int zhujiangId = mFightingScene.getUserID();
					int quality = GameContext.getZhujiangQuality(zhujiangId);
					AndLog.d("FightingPrize", "quality=" + quality);
					int level = GameContext.getUserAttribDatabase().getAttrib(
							Player.Attrib.level);
					float loseArmy = GameContext.getRecaptureConsumeArmy(level);
					GameResourceProxy.getInstance().offset(
							GameResourceType.army, (int) -loseArmy);
					AndLog.d("FightingPrize", "Offset Army:" + loseArmy);
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.game_resource_update, -loseArmy, 0, 0, 0);
					int armyNum = Math.round(loseArmy);
					mRobArmyLossNumberEntity.setNumber(NumberEntity.Color.blue, armyNum);
				}
			} else {
				mEscortGoldNumberEntity = new NumberEntity(NumberEntity.Color.orange, 0, false);
				mEscortGoldNumberEntity.setPosition(186, 336);
				if (mFightingScene.getFromEscortOrRob() == 2
						|| mFightingScene.getFromEscortOrRob() == 3) {
					int defendId = (int) mFightingScene.getMapPlayer()
							.getUser().getID();
					int defendLevel = mFightingScene.getMapPlayer().getUser()
							.getAvatarFigure().getAttrib(Player.Attrib.level);
					int myLevel = GameContext.getUserAttribDatabase().getAttrib(
							Player.Attrib.level);
					int quality = GameContext.getZhujiangQuality(defendId);
					// quality - 1 is passed as the grade index. In the 2/3 path the reward uses
					// the defender's level; in the 1 path it uses the player's own level. The
					// rounded gold is kept in reward.
					float getGold = GameContext.getRobReward(defendLevel,
							quality - 1);
					reward = Math.round(getGold);
					mEscortGoldNumberEntity.setNumber(NumberEntity.Color.orange, reward);

					float loseArmy = GameContext.getRobConsumeArmy(myLevel);
					int armyNum = Math.round(loseArmy);

					mRobArmyLossNumberEntity.setNumber(NumberEntity.Color.blue, armyNum);
				} else if (mFightingScene.getFromEscortOrRob() == 1) {
					int zhujiangId = mFightingScene.getUserID();
					int quality = GameContext.getZhujiangQuality(zhujiangId);
					AndLog.d("FightingPrize", "quality=" + quality);
					int myLevel = GameContext.getUserAttribDatabase()
							.getAttrib(Player.Attrib.level);

					float getGold = GameContext.getRobReward(myLevel,
							quality - 1);
					reward = Math.round(getGold);
					mEscortGoldNumberEntity.setNumber(NumberEntity.Color.orange, reward);
					float loseArmy = GameContext.getRecaptureConsumeArmy(myLevel);
					GameResourceProxy.getInstance().offset(
							GameResourceType.army, (int) -loseArmy);
					AndLog.d("FightingPrize", "Offset Army:" + loseArmy);
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.game_resource_update, -loseArmy, 0, 0, 0);
					int armyNum = Math.round(loseArmy);
					mRobArmyLossNumberEntity.setNumber(NumberEntity.Color.blue, armyNum);
				}

				attachChild(mEscortGoldNumberEntity);
			}
			// The army loss row is positioned and attached for both a win and a loss. The gold row
			// exists only on a win.
			mRobArmyLossNumberEntity.setPosition(186, 397);
			attachChild(mEscortGoldText);
			attachChild(mArmyLossText);
			attachChild(mRobArmyLossNumberEntity);
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			createResult();
		}

		else if (mFightingScene.getMapPlayer().getIsFromArmory()) {
			
			AndLog.d("FightingPrize", "FromArmoryIsArmoryGuide:" + GuideSystem.getInstance().isArmoryGuide());
			mExpOrArmyPrize.setText(International.getString(R.string.soft_sister_corn_prize));
			attachChild(mExpOrArmyPrize);
			expBonusText.setText(International.getString(R.string.vip_bonus));
			attachChild(expBonusText);
			if(mBattleReport.Result == 2){
				attachChild(mExpPrizeNumberEntity);
				attachChild(mExpBonusNumberEntity);
			}
			else{
				attachChild(mExpPrizeNumberEntity);
				attachChild(mExpBonusNumberEntity);
			}
			if(mSoftSisterCornSprites[0] == null){
				mSoftSisterCornSprites[0] = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb072.png"));
			}
			if(mSoftSisterCornSprites[1] == null){
				mSoftSisterCornSprites[1] = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb072.png"));
			}
			attachChild(mSoftSisterCornSprites[0]);
			attachChild(mSoftSisterCornSprites[1]);
			if(softBonusTipText == null){
				softBonusTipText = new Text(mExpOrArmyPrize.getX(),mExpOrArmyPrize.getY() + 80,ResourceFacade.font_white_22,International.getString(R.string.softbonus_tip));
			}
			attachChild(softBonusTipText);
			if(softBounsTipText2 == null){
				softBounsTipText2 = new Text(mExpOrArmyPrize.getX(),mExpOrArmyPrize.getY() + 40,ResourceFacade.font_white_22,International.getString(R.string.softbonus_tip2));
			}
			attachChild(softBounsTipText2);
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			
			createResult();
			
		} else if(mFightingScene.getMapPlayer().getIsFromFoodie()){
			// On a loss the climb tower button takes the OK button's position, and OK is hidden.
			if(mBattleReport.Result == 2){
				mArmoryPrizeText1 = new ChangeableText(53, 337,ResourceFacade.font_white_22,"抢夺失败……请再接再厉吧！" + International.getString(R.string.climb_tower_can_get_cake));
				attachChild(mArmoryPrizeText1);
				if(mClimbTowerButton == null){
					Sprite btnBg = new Sprite(0, 0, mResource
							.getTextureRegion("jm_button.png"));
					Text btnOk = new Text(0, 0, ResourceFacade.font_white_22,
							International.getString(R.string.goto_climb_tower));
					mClimbTowerButton = new AnimButton(btnBg.getWidth(), btnBg.getHeight()) { 
						@Override
						protected void onClick(AndButton3 pButton) {
							gotoClimbTowerView();
						}
					};
					mClimbTowerButton.setNormalBg(btnBg);
					mClimbTowerButton.setContent(btnOk);
					mClimbTowerButton.setPosition(btnOkPosition[0],
							btnOkPosition[1]);
				}
				attachChild(mClimbTowerButton);
				registerTouchArea(mClimbTowerButton);
				mBtnOk.setVisible(false);
			}else{
				if(GameContext.getAssistantScene().getFoodieView().getIfHaveCakeWhileWin()){
										
					String cakeTypeString = "S";
					// Cake type 0 to 3 maps to S, A, B or C, and any other value keeps the default
					// S. The letter also selects the texture, so type 2 loads chihuoB.png.
					switch(mFightingScene.getMapPlayer().getFoodieFightCakeTyp()){
					case 0:
						cakeTypeString = "S";
						break;
					case 1:
						cakeTypeString = "A";
						break;
					case 2:
						cakeTypeString = "B";
						break;
					case 3:
						cakeTypeString = "C";
						break;
					}
						if(mPrizeBalance == null){
							mPrizeBalance = new Text(35, 312, ResourceFacade.font_white_22, "奖励结算：");
						}
						attachChild(mPrizeBalance);
	
						mCakeSprite.setTextureRegion(mResource.getTextureRegion("chihuo"+cakeTypeString+".png"));
						mCakeSprite.setPosition(134, 308);
						attachChild(mCakeSprite);
	
						mArmoryPrizeText1 = new ChangeableText(mCakeSprite.getX() + mCakeSprite.getWidth() + 4, 337,ResourceFacade.font_white_22,"恭喜你抢到了" + mFightingScene.getMapPlayer().getUser().getNickName() + "的吃货蛋糕"+ cakeTypeString +" X" + mFightingScene.getMapPlayer().ifWinGetCakeNum() + " !");
						attachChild(mArmoryPrizeText1);
						
						if(mGotoLevelUpForceInFoodie == null){
							mGotoLevelUpForceInFoodie = new ChangeableText(mCakeSprite.getX() + mCakeSprite.getWidth() + 4, mArmoryPrizeText1.getY() + mArmoryPrizeText1.getHeight() + 5,ResourceFacade.font_white_22,International.getString(R.string.goto_levelUp_your_force));
						}
						attachChild(mGotoLevelUpForceInFoodie);
						
					if(mChangeAssistantButton == null){
						Sprite btnBg = new Sprite(0, 0, mResource
								.getTextureRegion("jm_button.png"));
						Text btnOk = new Text(0, 0, ResourceFacade.font_white_22,
								International.getString(R.string.go_on_robbing));
						mChangeAssistantButton = new AnimButton(btnBg.getWidth(), btnBg.getHeight()) { 
							@Override
							protected void onClick(AndButton3 pButton) {
								closePrize();
							}
						};
						mChangeAssistantButton.setNormalBg(btnBg);
						mChangeAssistantButton.setContent(btnOk);
						// The continue button sits directly left of the assistant button at
						// btnOkPosition, with a 4 px gap. That puts both buttons in place of the
						// hidden OK button.
						mChangeAssistantButton.setPosition(btnOkPosition[0] - btnBg.getWidth() - 4,
								btnOkPosition[1]);
					}
					attachChild(mChangeAssistantButton);
					registerTouchArea(mChangeAssistantButton);
					
					if(mTeachSkillButton == null){
						Sprite btnBg = new Sprite(0, 0, mResource
								.getTextureRegion("jm_button.png"));
						Text btnOk = new Text(0, 0, ResourceFacade.font_white_22,
								International.getString(R.string.please_assistant));
						mTeachSkillButton = new AnimButton(btnBg.getWidth(), btnBg.getHeight()) { 
							@Override
							protected void onClick(AndButton3 pButton) {
								// The first time, the avatar scene is built on a new thread while
								// the loading view is shown. Later clicks reuse the stored scene
								// after pointing its back scene at the current scene.
								if(GameContext.mAvatarInfoScene == null){
									UiTools.showLoadingView(true);
									new Thread(new Runnable() {
			
										@Override
										public void run() {
											
											AvatarInfoScene mAvatarInfoScene = new AvatarInfoScene(GameContext.getEngine().getScene());
											
											GameContext.setAvatarInfoScene(mAvatarInfoScene);
											UiTools.showLoadingView(false);
												
											mAvatarInfoScene.goToAssistantView(1);
											GameContext.setCurrentScene(mAvatarInfoScene);
											
										}
									}).start();
								}else{
									GameContext.mAvatarInfoScene.setBackScene(GameContext.getEngine().getScene());
									GameContext.mAvatarInfoScene.goToAssistantView(1);
									GameContext.setCurrentScene(GameContext.mAvatarInfoScene);
								}
								
							}
						};
						mTeachSkillButton.setNormalBg(btnBg);
						mTeachSkillButton.setContent(btnOk);
						mTeachSkillButton.setPosition(btnOkPosition[0],
								btnOkPosition[1]);
					}
					attachChild(mTeachSkillButton);
					registerTouchArea(mTeachSkillButton);
					mBtnOk.setVisible(false);				
				}else{
					mArmoryPrizeText1 = new ChangeableText(53, 337,ResourceFacade.font_white_22,"对方趁你不注意，抱着蛋糕哭着跑掉了，没能抢到蛋糕……" + International.getString(R.string.climb_tower_can_get_cake));
					attachChild(mArmoryPrizeText1);
					if(mClimbTowerButton == null){
						Sprite btnBg = new Sprite(0, 0, mResource
								.getTextureRegion("jm_button.png"));
						Text btnOk = new Text(0, 0, ResourceFacade.font_white_22,
								International.getString(R.string.goto_climb_tower));
						mClimbTowerButton = new AnimButton(btnBg.getWidth(), btnBg.getHeight()) { 
							@Override
							protected void onClick(AndButton3 pButton) {
								gotoClimbTowerView();
							}
						};
						mClimbTowerButton.setNormalBg(btnBg);
						mClimbTowerButton.setContent(btnOk);
						mClimbTowerButton.setPosition(btnOkPosition[0],
								btnOkPosition[1]);
					}
					attachChild(mClimbTowerButton);
					registerTouchArea(mClimbTowerButton);
					mBtnOk.setVisible(false);
				}
			}
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			createResult();	

		}else if (mFightingScene.getMapPlayer().getIsFromGoldOrPearchActivity()) {
			// Detaching is posted to the engine update thread, following the AndEngine rule that
			// the scene graph is changed only there and not while it is being drawn.
			GameContext.getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run(){
					expBonusText.detachSelf();
					mExpBonusNumberEntity.detachSelf();
					mExpPrizeNumberEntity.detachSelf();
				}
			});
			if (mBattleReport.Result != 2) {				
				if(mFightingScene.getMapPlayer().ismIsInGoldJehad()){
					mText1 = new Text(50,340, ResourceFacade.font_white_22,"黄金圣战将随机产出各类装备的强化材料！");
				}else if(mFightingScene.getMapPlayer().ismIsInPearchGarden()){
					mText1 = new Text(50,340, ResourceFacade.font_white_22,"桃园激战将产出海量金币！");
				}	
				attachChild(mText1);
				mText2 = new Text(50,400, ResourceFacade.font_white_22,"每天每个难度的活动可以挑战5次哦！");
				attachChild(mText2);
				// A win moves the clock to 630,330 with a count of 5, and the OK button is not
				// registered in this branch. Only a loss enables it here.
				mClock.setPosition(630, 330);
				mClock.setNumber(5);
				mClock.setVisible(true);
			} else {
				mBtnOk.setNormalBg(btnBackgroundEnable);
				registerTouchArea(mBtnOk);
				registerTouchArea(mBackground);
				mText1 = new Text(50,340, ResourceFacade.font_white_22,"别气馁，提升实力后继续挑战吧！");
				attachChild(mText1);
			}
		createResult();
		}else if(mFightingScene.getMapPlayer().getIsFromClimbTowerActivity()){
			
			if(mPrizeBalance == null){
				mPrizeBalance = new Text(35, 312, ResourceFacade.font_white_22, "本次共获得:");
			}
			attachChild(mPrizeBalance);
			
			
			if(mBattleReport.Result != 2){

				if(mGetStarBase == null){
					mGetStarBase = new Text(150, 321, ResourceFacade.font_white_18, "得星基础：");
				}
				
				if (mWinAllAddition==null) {
					mWinAllAddition = new Text(368, 321, ResourceFacade.font_white_18, "完胜加成：");
				}
				
				if(mFinalStar == null){
					mFinalStar = new Text(237,362, ResourceFacade.font_white_22, "最终得星：");
				}
				
				if (mCurrentStar==null) {
					mCurrentStar = new Text(237,398, ResourceFacade.font_white_22, "当前累计：");
				}
				
				if(diamond1 == null){
					diamond1 = new Sprite(245,316, 
							mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(diamond2 == null){
					diamond2 = new Sprite(356,362, 
							mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(diamond3 == null){
					diamond3 = new Sprite(356,398, 
							mResource.getTextureRegion("hongzuanshi.png"));
				}
				if(mGetStarBaseNum == null){
					mGetStarBaseNum = new Text(282,321, ResourceFacade.font_white_18, "1");
				}
				
				if (mWinAllAdditionText==null) {
					// The last argument fixes the text capacity at construction, so every later
					// setText on this field must fit within 30 characters.
					mWinAllAdditionText = new ChangeableText(455, 321, ResourceFacade.font_white_18, "", 30);
				}
				
				if (mFinalStarText==null) {
					mFinalStarText = new ChangeableText(392,364, ResourceFacade.font_white_22, "", 30);
				}
				
				
				if (mCurrentStarText==null) {
					mCurrentStarText = new ChangeableText(392,400, ResourceFacade.font_white_22, "", 30);
				}
				
				// Result 0 doubles the single base star and Result 1 keeps it. The shown total
				// adds 2 or 1 to getCurrentStar(), so it assumes that value does not yet count
				// this fight. With 7 stars, a Result 0 shows 9.
				if (mBattleReport.Result == 0) {
					mWinAllAdditionText.setText("达成X2");
					mFinalStarText.setText("1X2");
					mCurrentStarText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentStar()+2));
				}else if(mBattleReport.Result == 1){
					mWinAllAdditionText.setText("未达成X1");
					mFinalStarText.setText("1X1");
					mCurrentStarText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentStar()+1));
				}
				
			attachChild(mClimbTowerBalance);
			attachChild(mGetStarBase);
			attachChild(mWinAllAddition);
			attachChild(mFinalStar);
			attachChild(mCurrentStar);
			attachChild(diamond1);
			attachChild(diamond2);
			attachChild(diamond3);
			attachChild(mGetStarBaseNum);
			attachChild(mWinAllAdditionText);
			attachChild(mFinalStarText);
			attachChild(mCurrentStarText);
			}else{
				
				if (mFinalGetGold == null) {
					mFinalGetGold = new Text(174, 322, ResourceFacade.font_white_22, "金币：");
				}	
				
				if(mGoldSprite2 == null){
					mGoldSprite2 = new Sprite(231.0f, 307.0f, mResource.getTextureRegion("tb036.png"));
					// The gold icon is drawn at 60 percent scale so it fits beside the 22 px text
					// row.
					mGoldSprite2.setScale(0.6f);
				}
				
				if (mFinalGetGoldText == null) {
					mFinalGetGoldText = new ChangeableText(269,322, ResourceFacade.font_white_22,"",50);
				}
				
				// Gold shown is stars times mCurrencyExchange: 9 stars at an exchange of 100 shows
				// 900.
				mFinalGetGoldText.setText(String.valueOf(mFightingScene.getMapPlayer().getCurrentStar() * mCurrencyExchange));
				// mCakeNum must hold at least four entries, and mCakeNumText and mVipText must
				// already exist, because this branch never creates them.
				mCakeNumText.setText(International.getString(R.string.prize_bottom_climb_tower_cakenum_text, mCakeNum[0],mCakeNum[1],mCakeNum[2],mCakeNum[3]));
				mVipText.setText(International.getString(R.string.prize_bottom_climb_tower_vip_text, LRSGUtil.getCakeVipAddition(GameContext.mCurrentVipGrade)));
				
				attachChild(mVipText);
				attachChild(mCakeNumText);
				attachChild(mFinalGetGold);
				attachChild(mGoldSprite2);
				attachChild(mFinalGetGoldText);
				
				if(mGetCakeBtn == null){
                    mGetCakeBtn = new AnimButton(127, 50) {
                        @Override
                        protected void onClick(AndButton3 pButton) {
                            doGetCakeBtnClicked();
                        }
                    };
                    mGetCakeBtn.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("jm_button.png")));
                    mGetCakeBtn.setContent(new Text(0,0,ResourceFacade.font_white_22,"蛋糕兑换"));
				}
                mGetCakeBtn.setPosition(512, 
                		400);
                attachChild(mGetCakeBtn);
                registerTouchArea(mGetCakeBtn);
        
			}
			mBtnOk.setNormalBg(btnBackgroundEnable);
			registerTouchArea(mBtnOk);
			registerTouchArea(mBackground);
			createResult();
			// isFirstOpen is set only by the climb tower branch.
			isFirstOpen  =true;
			
		} else { 
			int userLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
			// The friend reward is half of 0.03*L^2 + 2.6*L + 51, truncated. Level 10 gives (3 +
			// 26 + 51) / 2 = 40, and level 20 gives 115 / 2 = 57.
			int userExpPrize =(int) ((0.03f * userLevel * userLevel + 2.6f * userLevel + 51.0f)/2);
			mExpOrArmyPrize.setText(International.getString(R.string.exp_prize));
			attachChild(mExpOrArmyPrize);
			attachChild(mExpVipPrize);
			
			if(mFightingScene.getMapPlayer().getIsFromFriend()){
				mExpOrArmyPrize.setText(International.getString(R.string.gold_prize));
				mExpPrizeNumberEntity.setNumber(NumberEntity.Color.orange, userExpPrize);
				if (mBattleReport.Result == 2) {
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, 0);
				}
				else{
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, userExpPrize);
				}
			}else if (mFightingScene.getMapPlayer().getIsFromStage()) {
				AndLog.d("exp","fighting_prize: " + mBattleReport.PrizeNumbers[0]+"   "+ mBattleReport.PrizeNumbers[1]+"   "+ mBattleReport.PrizeNumbers[2]);
				expBonusText.setText(International.getString(R.string.win_bonus));
				int monsterExp = GameContext.getConfigTableFacade().MonsterPrizeDataTable.getExpPrize(mFightingScene.getMapPlayer().getUser().getAvatarFigure().getAttrib(Player.Attrib.level));
				
				int []factors = GameContext.getStageConfigDatabase().getFightPrizeFactor(
						mFightingScene.getMapPlayer().getBattleInfo().getChapterIndex(),
						mFightingScene.getMapPlayer().getBattleInfo().getBattleIndex(),
						mFightingScene.getMapPlayer().getFightDifficulty(),
						mFightingScene.getMapPlayer().getFightIndex());
				// VIP tiers for extra stage experience: below 15 gives nothing, 15 to 18 gives 25
				// percent, and 19 or more gives 50 percent. The result is scaled by factors[0] and
				// truncated. With monsterExp 200, VIP 16 and factor 2, the extra is 100.
				float expExtra=0;
				if(GameContext.mCurrentVipGrade<15){
					expExtra=0;
				}
				else if(GameContext.mCurrentVipGrade>=15 && GameContext.mCurrentVipGrade<19){
					expExtra=0.25f;
				}
				else if(GameContext.mCurrentVipGrade>=19){
					expExtra=0.5f;
				}
				mExtraExp=(int) (monsterExp*expExtra*factors[0]);
				AndLog.d("FightingPrize", "ExtraExpBottom:"+mExtraExp);
				// PrizeNumbers[0] is split into two shown parts, each truncated on its own, so the
				// parts can sum to less than the total. Result 0 shows a third and two thirds (100
				// gives 33 + 66 = 99), Result 1 shows two halves (101 gives 50 + 50), and Result 2
				// shows the whole as base with no bonus.
				switch (mBattleReport.Result) {
				case 0:
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.pink, (int)(mBattleReport.PrizeNumbers[0] / 3.0f));
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.pink, (int)(mBattleReport.PrizeNumbers[0] / 3.0f * 2.0f));
					mExpVipNumberEntity.setNumber(NumberEntity.Color.pink, mExtraExp);
					break;
				case 1:
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.pink, (int) (mBattleReport.PrizeNumbers[0] * 0.5f));
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.pink, (int) (mBattleReport.PrizeNumbers[0] * 0.5f));
					mExpVipNumberEntity.setNumber(NumberEntity.Color.pink, mExtraExp);
					break;
				case 2:
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.pink, mBattleReport.PrizeNumbers[0]);
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.pink, 0);
					mExpVipNumberEntity.setNumber(NumberEntity.Color.pink, mExtraExp);
					break;
				default:
					break;
				}
			} else {
				mExpOrArmyPrize.setText(International.getString(R.string.gold_prize));
				AndLog.d("exp","fighting_prize: " + mBattleReport.PrizeNumbers[0]+"   "+ mBattleReport.PrizeNumbers[1]+"   "+ mBattleReport.PrizeNumbers[2]);
				// Gold comes from PrizeNumbers[2]. Result 0 pays half plus the full amount, Result
				// 1 pays two halves, and Result 2 pays one half. With 101 that is 50 + 101 = 151,
				// 50 * 2 = 100, or 50. goldNums keeps the same total as the two shown numbers.
				switch (mBattleReport.Result) {
				case 0:
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.orange, (int) (mBattleReport.PrizeNumbers[2] * 0.5f));
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, (int) (mBattleReport.PrizeNumbers[2] * 1.0f));
					goldNums = (int)(mBattleReport.PrizeNumbers[2] * 0.5f) + (int) (mBattleReport.PrizeNumbers[2] * 1.0f);
					
					break;
				case 1:
					
					mExpPrizeNumberEntity.setNumber(NumberEntity.Color.orange, (int) (mBattleReport.PrizeNumbers[2] * 0.5f));
					mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, (int) (mBattleReport.PrizeNumbers[2] * 0.5f));
					  goldNums = (int)(mBattleReport.PrizeNumbers[2] * 0.5f)*2;
					
					break;
				case 2:
					  mExpPrizeNumberEntity.setNumber(NumberEntity.Color.orange,  (int)(mBattleReport.PrizeNumbers[2] * 0.5f));
					  mExpBonusNumberEntity.setNumber(NumberEntity.Color.orange, 0);
					  AndLog.d("FightingPrize","mBattleReport.PrizeNumbers[2]-="+mBattleReport.PrizeNumbers[2]);
					  goldNums = (int)(mBattleReport.PrizeNumbers[2] * 0.5f);
					
					break;
				default:
					break;
				}
			}
			
			if(!mFightingScene.getMapPlayer().getIsFromStage()){
				mFightingScene.getMapPlayer().getIsFromFriend();
			}
			// The friend reward is added into PrizeNumbers[2] to match what was shown: once on a
			// loss, and twice (base plus bonus) otherwise. At level 10 a win adds 80.
			if(mFightingScene.getMapPlayer().getIsFromFriend()){
				if (mBattleReport.Result == 2) {
					mBattleReport.PrizeNumbers[2] += userExpPrize;
				}
				else{
					mBattleReport.PrizeNumbers[2] += userExpPrize * 2;
				}
			}
			
			
			createResult();
			// Note that the clock is set after createResult(). On a win a 5 count is shown and the
			// OK button is not registered in this branch. On a loss the clock is hidden and OK
			// plus the background become touchable at once.
			if (mBattleReport.Result != 2) {
				mClock.setNumber(5);
				mClock.setVisible(true);
			} else {
				mClock.setNumber(0);
				mClock.setVisible(false);
				mBtnOk.setNormalBg(btnBackgroundEnable);
				registerTouchArea(mBtnOk);
				registerTouchArea(mBackground); 
			}
			mClock.setPosition(clockPosition[0], clockPosition[1]);

			// The timing reference is recorded only in the ordinary branch.
			startTime = System.currentTimeMillis();
		}

	}
}
