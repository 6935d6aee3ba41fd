package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import java.util.ArrayList;
import java.util.Random;

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener,
		GameEventListener {

	private FightScene mFightScene;

	/**
	 * 上阵的斗将
	 */
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;
	private ArrayList<AvatarFigure> mSelfAvatarFigures;
	private ArrayList<AvatarFigure> mEnemyAvatarFigures;
	/**
	 * 当前上阵斗将
	 */
	private byte mSelfHeroToWarIndex;
	/**
	 * 敌方当前上阵斗将
	 */
	private byte mEnemyHeroToWarIndex;
	/**
	 * 所选的技能攻击目标
	 */
	private ArrayList<Byte> mSelectedTargets;
	/**
	 * 保存斗将是否存活
	 */
	private ArrayList<Boolean> mSelfHeroLived;
	private ArrayList<Boolean> mEnemyHeroLived;
	/**
	 * 保存的assistant, skill and prop category数据库
	 */
	private AssistantsTable mAssistantsTable;
	private SkillAndPropTable mSkillAndPropTable;
	/**
	 * 我方、敌方总兵力
	 */
	private int mSelfTotalArmy; 
	private int mEnemyTotalArmy;
	private int mSelfStarCount;
	private int mEnemyStarCount;
	/**
	 * 本回合是否为我方技能攻击
	 */
	private boolean mIsSelfSkillAttack;
	/**
	 * 我方、敌方用于决定出手先后的数值
	 */
	private int mSelfXGValue;
	private int mEnemyXGvalue;
	private MapPlayer mMapPlayer;
	/**
	 * 我方星星数显示
	 */
	private NumberEntity mSelfArmyStarCount;
	private int mSkillAssistantIndex;
	private int chiefIndex;
	private int mSelfAtkExternal;
	/**
	 * 当前starCost
	 */
	private int starCost;
	private int roundCount;
	
	/**
	 * Starts a new round. It is called just before whichever side has the greater XG value acts,
	 * so one self attack plus one enemy reply counts as one round.
	 */
	private void roundStart() {
		roundCount++;
		// Brings the alive flags back in line with the cards. A card shown as dead but flagged
		// alive is marked dead, so the index pickers below skip it.
		for(int i = 0; i < mEnemyHeroLived.size(); i++) {
			if(mEnemyHeroCards.get(i).isDied() && mEnemyHeroLived.get(i)) {
				AndLog.e("FlopBattleAndViewContainer", "error: 显示已经死亡但是后台记录为存活! round=" + roundCount);	
				mEnemyHeroLived.set(i, false);
			}
		}
		for(int i = 0; i < mSelfHeroLived.size(); i++) {
			if(mSelfHeroCards.get(i).isDied() && mSelfHeroLived.get(i)) {
				AndLog.e("FlopBattleAndViewContainer", "error: 显示已经死亡但是后台记录为存活! round=" + roundCount);	
				mSelfHeroLived.set(i, false);
			}
		}
		
		if(mIsSelfSkillAttack){
			if (mSelfHeroLived.get(mSelfHeroToWarIndex)) {
				// The enemy at the same slot as our hero faces it when alive. Otherwise
				// calcNextEnemyHero is asked from -1.
				if (mSelfHeroToWarIndex < mEnemyHeroLived.size() && mEnemyHeroLived.get(mSelfHeroToWarIndex)) {
					mEnemyHeroToWarIndex = mSelfHeroToWarIndex;
				}else {
					mEnemyHeroToWarIndex = calcNextEnemyHero((byte)-1);
				}
			} else {
				mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
				if (mSelfHeroToWarIndex < mEnemyHeroLived.size() && mEnemyHeroLived.get(mSelfHeroToWarIndex)) {
						mEnemyHeroToWarIndex = mSelfHeroToWarIndex;
				}else {
					mEnemyHeroToWarIndex = calcNextEnemyHero((byte)-1);
				}
				
			}
		 }else {
			 mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
			 if (mSelfHeroToWarIndex < mEnemyHeroLived.size() && mEnemyHeroLived.get(mSelfHeroToWarIndex)) {
					mEnemyHeroToWarIndex = mSelfHeroToWarIndex;
			 }else {
				mEnemyHeroToWarIndex = calcNextEnemyHero((byte)-1);
			 }
		}
		AndLog.d("Result", "Self:" + mSelfHeroToWarIndex + "   Enemy:" +
				mEnemyHeroToWarIndex);
		// Checked before the reset at the end of this method, so a round that follows a self skill
		// attack grants no stars to either side.
		if(!mIsSelfSkillAttack){
			int str;
			if (mSelfHeroLived.get(chiefIndex)) {
			   // Gain is 11 while the chief hero lives and 5 otherwise. The displayed count and
			   // mSelfStarCount are raised together and clamped at 0 separately.
			   str = mSelfArmyStarCount.getNumber() + 11;
			   AndLog.d("FlopBattleAndViewContainer", "StarNUm:"+mSelfStarCount);
			   mSelfStarCount += 11;
			}else {
				str = mSelfArmyStarCount.getNumber() + 5;
				mSelfStarCount += 5;
			}
			if(str < 0)
				str = 0;
			if(mSelfStarCount < 0)
				mSelfStarCount =  0;
			mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, str);
			
			// The enemy gain is decided by the enemy hero at the map player's war order, not by
			// the enemy chief.
			if (mEnemyHeroLived.get(mMapPlayer.getOrderInWar())) {
				mEnemyStarCount += 11;
			}else
				mEnemyStarCount += 5;
		}
		mIsSelfSkillAttack = false;
		AndLog.d("fight_result", "SelfStar:" + mSelfStarCount + "   SelfStar Entity:"
				+ mSelfArmyStarCount.getNumber() + "   EnemyStar:" + mEnemyStarCount);
		AndLog.d("fight_result", "SelfIndex:" + mSelfHeroToWarIndex + "  "
				+ mSelfAvatarFigures.get(mSelfHeroToWarIndex).getUser().getNickName()
				+ "   EnemyIndex:" + mEnemyHeroToWarIndex + "   " 
				+ mEnemyAvatarFigures.get(mEnemyHeroToWarIndex).getUser().getNickName());
	}

	private void fireFighting(final boolean isRoundOver) {
		int leftCardNum = 0;
		boolean matched;
		int flag1; 
		Random mRandom = new Random();
		matched = mRandom.nextBoolean();
		flag1 = mRandom.nextInt(3);
		// A match is a coin flip. When it matches, 4, 2 or 0 left cards each have a one-in-three
		// chance of giving an attack extra of 150, 120 or 110. No match forces 0 left cards and an
		// extra of 100.
		if(flag1 == 0) leftCardNum = 4;
		else if(flag1 == 1) leftCardNum = 2;
		else if(flag1 == 2) leftCardNum = 0;
		
		if(!matched) leftCardNum = 0;
		AndLog.d("FlopBattleAndViewContainer", "Matched:" + matched + "   LeftCardNum:" + leftCardNum);
		if(matched) {
			switch (leftCardNum) {
			case 4:
				mSelfAtkExternal = 150;
				break;
			case 2:
				mSelfAtkExternal = 120;
				break;
			case 0:
				mSelfAtkExternal = 110;
				break;
			default:
				AndLog.e("FlopBattleAndViewContainer", "illegal left card num "+leftCardNum);
				break;
			}
		}
		if(!matched && leftCardNum == 0) mSelfAtkExternal = 100;
		
		if(leftCardNum == 0 || matched){
			showSelfAtkExternalHint2(false);
			// The attack decision is deferred to the engine update thread.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					int selfSkillIndex;
					if(isRoundOver)	{
						selfSkillIndex = getSelfSkillIndex();
						AndLog.d("FlopBattleAndViewContainer", "SelfSkillIndex:" + selfSkillIndex);
						if(selfSkillIndex == -1) {		
							roundOver();
						}else {
							mSkillAssistantIndex = selfSkillIndex;
							mIsSelfSkillAttack = true;
							selfReleaseSkill(mSkillAssistantIndex);
						}
					} else {
						selfSkillIndex = getSelfSkillIndex();
						if(selfSkillIndex == -1){
							// With no skill ready, our normal attack happens only while our XG
							// value is below the enemy's and no skill attack is pending. Otherwise
							// the round closes.
							if(mSelfXGValue < mEnemyXGvalue && !mIsSelfSkillAttack)
								selfNormalAttack();
							else
								roundOver();
						}else {
							mSkillAssistantIndex = selfSkillIndex;
							mIsSelfSkillAttack = true;
							selfReleaseSkill(mSkillAssistantIndex);
						}
					}
				}
			});
		}
		
	}

	private void enemyFightBack() {
		int eSIndex;
		int eIndex1 = 0;
		int eIndex2;
		if(mEnemyTotalArmy > 0) eSIndex = getEnemySkillIndex();
		else eSIndex = -1;
		// The enemy attacker is the next hero after the current enemy index, while the damage
		// lands on our current hero.
		eIndex2 = calcNextEnemyHero(mEnemyHeroToWarIndex);
		AndLog.d("fight_result", "EnemyTotalArmy:" + mEnemyTotalArmy
				+ "    EnemySkillIndex:" + eSIndex + "   EnemyIndex:" + eIndex2);
		if(eSIndex == -1){
			AvatarFigure self = mSelfAvatarFigures.get(mSelfHeroToWarIndex);
			AvatarFigure enemy = mEnemyAvatarFigures.get(eIndex2);
			// 敌方普通攻击
			int dm = calcAttackConsume(enemy, self, calcEnemyAtkEx(), false);
			AndLog.d("fight_result", "EnemyNormalAttack:"
					+ enemy.getUser().getNickName());
			AndLog.d("fight_result", "SelfReceiveAttack:"
					+ self.getUser().getNickName() + "  SelfIndex:"
					+ mSelfHeroToWarIndex);
			AndLog.d("fight_result", "EnemyNormalAttack  damage:" + dm);
			int selfLeftHp = mSelfHeroCards.get(mSelfHeroToWarIndex).getLife()
					- dm;
			AndLog.d("fight_result", "EnemyNormalAttack  SelfLeftHp:"
					+ selfLeftHp);
			mSelfHeroCards.get(mSelfHeroToWarIndex).setLife(
					selfLeftHp);
			if (selfLeftHp <= 0) {
				mSelfHeroLived.set(mSelfHeroToWarIndex, false);
				// A fallen hero's army is taken off the side total, and a total of 0 or less ends
				// the battle below.
				mSelfTotalArmy -= mSelfAvatarFigures
						.get(mSelfHeroToWarIndex).getTotalAttrib(Player.Attrib.army);
			}
			
			for (int i = 0; i < mSelfHeroLived.size(); i++) {
				AndLog.d("Result", "Self is lived:" + i + "   " +
						String.valueOf(mSelfHeroLived.get(i)));
			}
			AndLog.d("Result", "Enemy Damage:" + dm + "   SelfLife:" +
					mSelfHeroCards.get(mSelfHeroToWarIndex).getLife() +
					"    SelfLeftHp" + selfLeftHp);
			boolean isWin = getIfWin(true);
			AndLog.d("Result", "IsWin2:" + isWin);
			// calcFightResult and enemyFightBack call each other directly, so a battle runs as one
			// nested call chain until one side reaches the end branch.
			if (mSelfTotalArmy > 0 && !isWin) {
				// When we act first, the next round must start before our attack.
				if(mSelfXGValue >= mEnemyXGvalue){
				    roundStart();
				}
				calcFightResult();
				
			} else {
				AndLog.d("Result", "BattleEnd1");
				delayBattleEnd(0.5f, false, !isWin);
				UiTools.showLoadingView(false);
			}
		}else {
			int assistantId, skillLevel;
			String assistantName;
			boolean isWin;
			String npcSkillID;
			AndLog.d("fight_result", "EnemyReleaseSkill:"
					+ mEnemyAvatarFigures.get(eSIndex).getUser().getNickName());
			assistantId = (int) mEnemyAvatarFigures.get(eSIndex).getUser().getID();
			assistantName = mEnemyAvatarFigures.get(eSIndex).getUser().getNickName();
			skillLevel = mEnemyAvatarFigures.get(eSIndex).getAttrib(Player.Attrib.level);
			// The skill level is the figure level divided by 10, rounded, and at least 1. For
			// example, 7 gives 1, 24 gives 2 and 25 gives 3.
			if (skillLevel / 10f <= 1) {
				skillLevel = 1;
			} else if (skillLevel / 10f > 1) {
				skillLevel = Math.round(skillLevel / 10f);
			}
			AndLog.d("Result", "" + assistantName + "   assistantId:" + assistantId
					+ "    skillLevel:" + skillLevel);
			int[][] data1;
			// Stage, gold or pearl and climb-tower fights read the skill ID from the stage config.
			// Other fights read it from the assistants table.
			if(mFightScene.getMapPlayer().getIsFromStage() ||
					mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() ||
						mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
				data1 = getSkillDemage(true, assistantId, skillLevel);
				npcSkillID = GameContext.getStageConfigDatabase().getNpcSkillID(assistantId);
				// Only the first starCost entry is charged, and the enemy star count is not
				// clamped.
				starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
				selectTargetsEnemyWhenNoTargets(false, eSIndex, data1[eIndex1][0]);
				mEnemyStarCount -= starCost;
			}else {
				data1 = getSkillDemage(false, assistantId, skillLevel);
				npcSkillID = mAssistantsTable.getAssistantSkill(assistantId);
				starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
				selectTargetsEnemyWhenNoTargets(false, eSIndex, data1[eIndex1][0]);
				mEnemyStarCount -= starCost;
			}
			
			int average;
			// Each damage row is applied to every selected target. Row 0 alone decided which
			// targets were selected.
			for (int i = 0; i < data1.length; i++) {
				average = (int) (data1[i][3] * 1f);
				for (int j = 0; j < mSelectedTargets.size(); j++) {
					skillAttack2(data1[i][2], data1[i][1], average,
							mSelectedTargets.get(j), false);
				}
			}

			for (int i = 0; i < mSelfHeroLived.size(); i++) {
				AndLog.d("Result", "Self is lived:" + i + "   " +
						String.valueOf(mSelfHeroLived.get(i)));
			}
			// Targets must be emptied so the next skill selects afresh.
			mSelectedTargets.clear();
			isWin = getIfWin(true);
		
			AndLog.d("Result", "IsWin3:" + isWin);
			if (mSelfTotalArmy > 0 && !isWin) {
				if(mSelfXGValue >= mEnemyXGvalue){
				    roundStart();
				}
				calcFightResult();
			
			} else {
				AndLog.d("Result", "BattleEnd2");
				delayBattleEnd(0.5F, false, !isWin);
				UiTools.showLoadingView(false);
			}
		  
		}
	}

	/**
	 * Runs our side's action, a skill when one is ready or a normal attack, then hands over to
	 * enemyFightBack unless the enemy is beaten.
	 */
	private void calcFightResult() {
		AndLog.d("Result", "Self:" + mSelfHeroToWarIndex  + "   Enemy:" +
				 mEnemyHeroToWarIndex);
		int selfSkillIndex;
		int average;
		AndLog.d("FlopBattleAndViewContainer", "SelfTotalArmy:" + mSelfTotalArmy + "  SelfSkillIndex" + getSelfSkillIndex());
		// No army left means no skill, which drops into a normal attack.
		if (mSelfTotalArmy > 0) selfSkillIndex = getSelfSkillIndex();
		else selfSkillIndex = -1;
		final int index = 0;
		if(selfSkillIndex != -1){
			mIsSelfSkillAttack = true;
			AndLog.d("fight_result", "SelfReleaseSkill:"
					+ mSelfAvatarFigures.get(selfSkillIndex).getUser()
							.getNickName());
			// The skill user becomes the current war hero.
			mSelfHeroToWarIndex = (byte) selfSkillIndex;
			//开始释放技能
			AssistantFigure assistantFigure = (AssistantFigure)mSelfAvatarFigures.get(selfSkillIndex);
			int data[][] = getSkillDemage(false,assistantFigure.getAssistantID(), assistantFigure.getmSkillLevel());
			String npcSkillID = mAssistantsTable.getAssistantSkill(assistantFigure.getAssistantID());
			starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
			selectTargetsEnemyWhenNoTargets(true, selfSkillIndex, data[index][0]);
			mSelfStarCount -= starCost;
			// The skill cost is deducted from both the displayed and the stored star counts.
			// Unlike the round gain, it is not clamped at 0.
			int str1 = mSelfArmyStarCount.getNumber() - starCost;
			mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, str1);
			for (int i = 0; i < data.length; i++) {
				average = (int) (data[i][3] * 1f);
				for (int j = 0; j < mSelectedTargets.size(); j++) {
					skillAttack2(data[i][2], data[i][1], average,
							mSelectedTargets.get(j), true);
				}
			}
			
			for (int i = 0; i < mEnemyHeroLived.size(); i++) {
				AndLog.d("Result", "Enemy is lived:" + i + "   " +
						  String.valueOf(mEnemyHeroLived.get(i)));
			}
			mSelectedTargets.clear();
			boolean isWin = getIfWin(false);
		
			if (mEnemyTotalArmy > 0 && !isWin) {
				// When the enemy acts first, the new round starts before its reply.
				if(mSelfXGValue < mEnemyXGvalue){
					roundStart();					
				}			
				enemyFightBack();
				
			} else {
				AndLog.d("Result", "BattleEnd3");
				delayBattleEnd(0.5F, true, !isWin);
				UiTools.showLoadingView(false);
			}	
		}else{
			AndLog.d("fight_result", "SelfNormalAttack:"
					+ mSelfAvatarFigures.get(mSelfHeroToWarIndex)
							.getUser().getNickName());
			int dm;
			int enemyLeftHp;
			AvatarFigure self = mSelfAvatarFigures.get(mSelfHeroToWarIndex);
			AndLog.d("fight_result","SelfNormalAttack EnemyIndex:" + mEnemyHeroToWarIndex);
			AvatarFigure enemy = mEnemyAvatarFigures.get(mEnemyHeroToWarIndex);
			AndLog.d("fight_result","EnemyReceiveAttack:" + enemy.getUser().getNickName());
			// The normal attack uses the attack extra chosen by the card match in fireFighting.
			dm = calcAttackConsume(self, enemy, mSelfAtkExternal, true);
			AndLog.d("fight_result", "SelfNormalAttack damage:" + dm);
			enemyLeftHp = mEnemyHeroCards.get(mEnemyHeroToWarIndex).getLife() - dm;
			AndLog.d("fight_result", "SelfNormalAttack EnemyLeftHp:" + enemyLeftHp);
			mEnemyHeroCards.get(mEnemyHeroToWarIndex).setLife(enemyLeftHp);
			if (enemyLeftHp <= 0) {
				mEnemyHeroLived.set(mEnemyHeroToWarIndex, false);
				mEnemyTotalArmy -= mEnemyAvatarFigures.get(mEnemyHeroToWarIndex).getAttrib(Player.Attrib.army);
			}
			AndLog.d("Result", "Self Damage:" + dm + "   EnemyLife:" +
					mEnemyHeroCards.get(mEnemyHeroToWarIndex).getLife()+
					"    EnemyLeftHp" + enemyLeftHp);
			for (int i = 0; i < mEnemyHeroLived.size(); i++) {
				AndLog.d("Result", "Enemy is lived:" + i + "   " +
						String.valueOf(mEnemyHeroLived.get(i)));
			}
			boolean isWin = getIfWin(false);
			if (mEnemyTotalArmy > 0 && !isWin) {
				if(mSelfXGValue < mEnemyXGvalue){
					roundStart();
				}
				enemyFightBack();
			} else {
				AndLog.d("Result", "BattleEnd3");
				delayBattleEnd(0.5F, true, !isWin);
				UiTools.showLoadingView(false);
			}
		}
	}
}
