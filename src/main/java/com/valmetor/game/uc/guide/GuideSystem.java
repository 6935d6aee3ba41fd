/*
 * Holds the single active guide and drives it from outside. setCurrentGuideId closes any
 * unfinished guide and builds a new GuideBase for the id. show and showTipAndShield display the
 * current step, and update advances it or, once it is finished, drops it. An mCurrentGuideID of 0
 * means no guide, and show, detachTipAndShield, clearGuide, showTipAndShield and update each reset
 * a nonzero id to 0 when no guide object exists. The instance is created on the first getInstance
 * call, which is also when it registers with the game event dispatcher.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;

/**
 * 引导系统(单例)
 */
public class GuideSystem implements GameEventListener ,IGuideSystem {
	// 当前引导ID
	private int mCurrentGuideID;
	// 目前最新的正常引导的关卡
	public static final int MAX_NORMAL_GUIDING_LEVEL = 22;

	/**
	 * Guide ids passed to setCurrentGuideId. Ids without a case of their own, such as
	 * AFTER_OPEN_ESCORT_ROB_1 or AFTER_OPEN_DAILY_SALARY_1, reach the default branch and
	 * GuideFactory.
	 */
	public static final int FIRST_GUIDE = 283;
	public static final int AFTER_CONSCRIPTION_TASK_GUIDE = 280;
	public static final int BANK_GUIDE = 285;
	public static final int ASSISTANCE_UPGRADE_GUIDE = 284;
	public static final int AFTER_EQUIP_SYNTH_TASK_GUIDE = 274;
	public static final int AFTER_OPEN_STAGE_BATTLE_GUIDE = 286;
	public static final int AFTER_OPEN_EQUIP_SYNTHETIC_GUIDE = 273 ;//合成引导
	public static final int AFTER_OPEN_EQUIP_BAG_GUIDE = 287;
	public static final int AFTER_OPEN_TASK_GUIDE = 288;
	public static final int RECEIVE_TASK_AFTER_SYNTHETIC = 289;
	public static final int DEFEAT_LI_QUE_TASK = 290;
	public static final int CLOSE_AND_NEW_TASK = 291;
	public static final int AFTER_OPEN_LUCKY_EGG = 292;
	public static final int AFTER_OPEN_ASSISTANT_EQUIP = 293;
	public static final int JUST_FOR_LUCKY_EQUIP = 294;
	public static final int AFTER_OPEN_ARMORY = 295;
	public static final int AFTER_OPEN_BARACK = 296;
	public static final int AFTER_LOSE_TO_ZHANG_JIAO_GUIDE = 276;
	public static final int DEFEAT_HUA_XIONG_VICE_TASK = 297;
	public static final int AFTER_OPEN_ONE_KEY_SYNTHETIC = 298;
	public static final int DEFEAT_HUA_XIONG_TASK = 299;
	public static final int FIGHT_WITH_ZHANG_JIAO_GUIDE = 275;
	public static final int DEFEAT_ZHANG_BAO_TASK = 282;
	public static final int DEFEAT_LI_QUE_VICE_TASK = 281;
	public static final int AFTER_OPEN_FRIEND_FUNCTION_GUIDE = 277;
	public static final int FIND_WHO_IS_PLAYING_GUIDE = 278;
	public static final int AFTER_OPEN_FARM_GUIDE =279;
	public static final int AFTER_OPEN_HAIR_DRESSING =300;
	public static final int DEFEAT_DONG_ZHUO_GUARD =301;
	public static final int DEFEAT_DONG_ZHUO_VICE_TASK =302;
	public static final int AFTER_OPEN_FIGHT_ORDER_SETTING =303;
	public static final int DEFEAT_DONG_ZHUO_TASK =304;
	public static final int AFTER_OPEN_ESCORT=305;
	public static final int AFTER_OPEN_ESCORT_ROB=306;
	public static final int AFTER_OPEN_ESCORT_ROB_1=1000;
	public static final int AFTER_OPEN_DAILY_TASK=307;
	public static final int DEFEAT_DONG_ZHUO_VICE_DIRECT =309;
	public static final int AFTER_START_ARMORY_GUIDE =310;
	public static final int AFTER_OPEN_DAILY_SALARY =311;
	public static final int AFTER_OPEN_DAILY_SALARY_1 =2000;
	public static final int AFTER_OPEN_DAILY_RESCUE = 312;
	public static final int GUIDE_IN_FIGHT_LIQUE_VICE_SKILL = 313;
	public static final int AFTER_DONE_DAILY_RESCUE = 314;
	public static final int AFTER_OPEN_CLIMB_TOWER=315;
	public static final int AFTER_OPEN_ROB_CAKE=316;
	public static final int AFTER_OPEN_ADVANCED_RECRUIT = 317;
	public static final int GUIDE_IN_FIGHT_ZHANGBAO = 318;
	public static final int AFTER_OPEN_ROB_CAKE_1 = 319;
	public static final int AFTER_OPEN_ROB_CAKE_2 = 320;
	public static final int AFTER_OPEN_ROB_CAKE_3 = 321;
	public static final int AFTER_OPEN_ROB_CAKE_4 = 322;
	public static final int AFTER_OPEN_ROB_CAKE_5 = 323;
	public static final int AFTER_OPEN_ROB_CAKE_6 = 324;
	public static final int AFTER_OPEN_ROB_CAKE_7 = 325;
	public static final int AFTER_DEFEAT_DONGZHUO = 326;
	public static final int AFTER_OPEN_DRESS_UP = 327;
	public static final int AFTER_DONE_DRESS_UP = 328;
	
	/**
	 * Has its own case in setCurrentGuideId but is built through GuideFactory, like the default
	 * branch.
	 */
	public static final int ONE_STEP_GUIDE=999;

	
	// 当前引导
	private GuideBase mCurrentGuideBase = null;
	// 单例
	private static GuideSystem mInstance;
	// tag
	private String TAG = "Guide";

	public int getCurrentGuideID() {
		return mCurrentGuideID;
	}

	/**
	 * 构造函数
	 */
	private GuideSystem() {
		// 注册为事件监听
		GameContext.getGameEventDispatcher().registerListener(this);
	}

	/**
	 * 获得实例
	 */
	public static GuideSystem getInstance() {
		// Created on first use, so the listener registration in the constructor runs during the
		// first getInstance call.
		if (mInstance == null) {
			mInstance = new GuideSystem();
		}
		return mInstance;
	}

	/**
	 * 事件响应
	 */
	@Override
	public void onEvent(GameEvent e, Object... param) {
	}

	/**
	 * 显示当前引导
	 */
	@Override
	public void show() {
		AndLog.d(TAG, "show()");
		AndLog.d(TAG, "CurrentGuideId:" + mCurrentGuideID);
		// A zero id means no guide. The receive-task hint on the home scene is hidden before the
		// current step is shown.
		if (mCurrentGuideID != 0) {
			if (mCurrentGuideBase != null) {
				((HomeScene)GameContext.mHomeScene).setReceiveTaskHintVisible(false);
				mCurrentGuideBase.show();
			} else {
				AndLog.e(TAG, "mCurrentGuideBase is null when show mCurrentGuideID=" + mCurrentGuideID);
				// Resetting the id makes hasGuide return false from now on.
				mCurrentGuideID = 0;
			}
		}
	}
	
	public void detachTipAndShield() {
		if (mCurrentGuideID != 0) {
			if (mCurrentGuideBase != null) {
				// Only undoes the previous step and marks the current one as showing;
				// showTipAndShield applies the current step afterwards.
				mCurrentGuideBase.detachTipAndShield();
			} else {
				AndLog.e(TAG, "mCurrentGuideBase is null when show mCurrentGuideID=" + mCurrentGuideID);
				mCurrentGuideID = 0;
			}
		}
	}
	
	public void clearGuide() {
		AndLog.d(TAG, "GuideId:"+mCurrentGuideID);
		if (mCurrentGuideID != 0) {
			if (mCurrentGuideBase != null) {
				// Removes the previous step's tip and shield before emptying the lists; the guide
				// object stays in mCurrentGuideBase while the id becomes 0.
				mCurrentGuideBase.detachTipAndShield();
				mCurrentGuideBase.clearTipsAndBlackRects();
				mCurrentGuideID = 0;
			} else {
				AndLog.e(TAG, "mCurrentGuideBase is null when show mCurrentGuideID=" + mCurrentGuideID);
				mCurrentGuideID = 0;
			}
		}
	}
	
	public void showTipAndShield() {
		if (mCurrentGuideID != 0) {
			if (mCurrentGuideBase != null) {
				mCurrentGuideBase.showTipAndShield();
			} else {
				AndLog.e(TAG, "mCurrentGuideBase is null when show mCurrentGuideID=" + mCurrentGuideID);
				mCurrentGuideID = 0;
			}
		}
	}


	/**
	 * 更新引导(共用接口)
	 * 
	 * Note: 如果有引导则goNextStep()
	 */
	@Override
	public void update() {
		AndLog.d(TAG, "update()");

		// 退出对话框显示时，所有引导停止显示
		if (GameContext.mContext.isExitDlgShowing()) {
			AndLog.d(TAG, "the exit dialog is showing, so nothing to do");
			return;
		}

		// 如果已经有引导则进入下一步
		if (mCurrentGuideID > 0) {
			if (mCurrentGuideBase != null) {
				// 如果引导还未完成则下一步
				if (!mCurrentGuideBase.isFinished()) {
					mCurrentGuideBase.goNextStep();
				}
				// 已经完成则结束
				else {
					// Dropping both the id and the object ends the guide; a new guide starts only
					// through setCurrentGuideId.
					mCurrentGuideID = 0;
					mCurrentGuideBase = null;
				}
			}
			// 当前引导为空，重置引导ID
			else {
				AndLog.e(TAG, "mCurrentGuideBase is null when mCurrentGuideID="
						+ mCurrentGuideID);
				mCurrentGuideID = 0;
			}
		}
	}

	/**
	 * 获取当前引导ID
	 */
	@Override
	public int getCurrentGuideId() {
		return mCurrentGuideID;
	}

	/**
	 * 返回是否有引导
	 */
	@Override
	public boolean hasGuide() {
		// Only positive ids count as a guide.
		if (mCurrentGuideID > 0)
			return true;
		else
			return false;
	}

	/**
	 * 设置当前引导ID
	 */
	@Override
	public void setCurrentGuideId(int id) {
		// 通知不显示任务提示
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.task_not_show_notify);
		AndLog.d(TAG, "set guide id=" + id);
		
		// 清除当前未完成的引导
		if (mCurrentGuideBase != null) {
			// An unfinished previous guide is removed from screen and marked finished so it cannot
			// advance further. For a finished one, the isFinished call itself has already
			// recovered its showing step.
			if (!mCurrentGuideBase.isFinished())
			{
				AndLog.e(TAG, "last guide is not finished! its id="+mCurrentGuideID);
				mCurrentGuideBase.clear();
				mCurrentGuideBase.setFinished(true);
			}
		}
		// The id is stored before the guide is built. Only the default branch resets it on a null
		// result, so a null from GuideFactory in a named case leaves a nonzero id that show or
		// update later reset to 0.
		mCurrentGuideID = id;

		switch (id) {
		case AFTER_OPEN_EQUIP_SYNTHETIC_GUIDE:
			mCurrentGuideBase = new AfterOpenEquipSynthetic();
			break;
		case FIGHT_WITH_ZHANG_JIAO_GUIDE:
			mCurrentGuideBase = new FightWithZhangJiao();
			break;
		// Above level 6 no guide is built, so mCurrentGuideBase keeps the previous guide, which is
		// finished or null by now. The next update then resets the id; for example, at level 7 the
		// id 276 is stored and then dropped on that update.
		case AFTER_LOSE_TO_ZHANG_JIAO_GUIDE:
			// 仅6级及以下显示
			if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) <= 6)
			{
				mCurrentGuideBase = new AfterLoseToZhangjiao();
			}
			break;
		case AFTER_OPEN_FRIEND_FUNCTION_GUIDE:
			mCurrentGuideBase = new AfterOpenFriendFunction();
			break;
		case FIND_WHO_IS_PLAYING_GUIDE:
			mCurrentGuideBase = new AfterOpenFindWhoIsPlaying();
			break;
		case AFTER_OPEN_FARM_GUIDE:
			mCurrentGuideBase = new AfterOpenFarm();
			break;
		case DEFEAT_LI_QUE_VICE_TASK:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case DEFEAT_ZHANG_BAO_TASK:
			mCurrentGuideBase = new DefeatZhangBao();
			break;
		case FIRST_GUIDE:
			mCurrentGuideBase = new FirstGuide();
			break;
		case ASSISTANCE_UPGRADE_GUIDE:
			mCurrentGuideBase = new AfterOpenAssistantUpgrade();
			break;
		case BANK_GUIDE:
			mCurrentGuideBase = new AfterOpenBank();
			break;
		case AFTER_OPEN_STAGE_BATTLE_GUIDE:
			mCurrentGuideBase = new AfterOpenStageBattle();
			// Besides building the guide, this case sets GameContext.mIfShowStageGuideView to
			// true.
			GameContext.mIfShowStageGuideView=true;
			break;
		case AFTER_OPEN_EQUIP_BAG_GUIDE:
			mCurrentGuideBase = new AfterOpenEquipBag();
			break;
		case AFTER_OPEN_TASK_GUIDE:
			mCurrentGuideBase = new AfterOpenTask();
			break;
		case RECEIVE_TASK_AFTER_SYNTHETIC:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case DEFEAT_LI_QUE_TASK:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_ARMORY:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			// Only this case sets the armory flag in this class, and nothing in this class sets it
			// back to false.
			setArmoryGuide(true);
			break;
		case DEFEAT_HUA_XIONG_VICE_TASK:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_ONE_KEY_SYNTHETIC:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case DEFEAT_HUA_XIONG_TASK:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_HAIR_DRESSING:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case DEFEAT_DONG_ZHUO_GUARD:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case DEFEAT_DONG_ZHUO_VICE_TASK:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_FIGHT_ORDER_SETTING:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case DEFEAT_DONG_ZHUO_TASK:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_ESCORT:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_ESCORT_ROB:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_DAILY_TASK:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case DEFEAT_DONG_ZHUO_VICE_DIRECT:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_START_ARMORY_GUIDE:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_DAILY_SALARY:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_DAILY_RESCUE:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case GUIDE_IN_FIGHT_LIQUE_VICE_SKILL:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_DONE_DAILY_RESCUE:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_CLIMB_TOWER:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_ROB_CAKE:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case GUIDE_IN_FIGHT_ZHANGBAO:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		// All seven rob-cake follow-up ids share one factory call.
		case AFTER_OPEN_ROB_CAKE_1:
		case AFTER_OPEN_ROB_CAKE_2:
		case AFTER_OPEN_ROB_CAKE_3:
		case AFTER_OPEN_ROB_CAKE_4:
		case AFTER_OPEN_ROB_CAKE_5:
		case AFTER_OPEN_ROB_CAKE_6:
		case AFTER_OPEN_ROB_CAKE_7:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_OPEN_DRESS_UP:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case AFTER_DONE_DRESS_UP:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		case ONE_STEP_GUIDE:
			mCurrentGuideBase = GuideFactory.createGuide(id);
			break;
		// 默认，通用
		default:
			// Unlisted ids go to GuideFactory; a null result resets the id to 0 so that hasGuide
			// reports no guide.
			mCurrentGuideBase = GuideFactory.createGuide(id);
			if (mCurrentGuideBase == null) {
				AndLog.w(TAG, "failed to create guide for id=" + id);
				mCurrentGuideID = 0;
			}
			break;
		}
	}

	public boolean isArmoryGuide() {
		return isArmoryGuide;
	}

	public void setArmoryGuide(boolean isArmoryGuide) {
		this.isArmoryGuide = isArmoryGuide;
	}

	/**
	 * Set by the AFTER_OPEN_ARMORY case and read through isArmoryGuide; false until then.
	 */
	private boolean isArmoryGuide = false;
	
}
