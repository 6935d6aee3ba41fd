package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarPartSprite;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.ui.NumberEntity;
import java.util.ArrayList;
import java.util.Random;

public class FlopBattleAndViewContainer extends AndviewContainer implements
		AndviewContainer.TouchEventListener, GameEventListener {

	private byte skillType;

	private boolean mIfShouldCountTime;
	private boolean allFlopCardCanTouch;

	private FlopCardAndViewContainer[] mCards;

	private ArrayList<Boolean> mSelfHeroLived, mEnemyHeroLived;

	private ArrayList<FlopBattleHeroCard> mSelfHeroCards, mEnemyHeroCards;

	private ArrayList<AvatarFigure> mSelfAvatarFigures, mEnemyAvatarFigures;
	private AssistantsTable mAssistantsTable;
	private SkillAndPropTable mSkillAndPropTable;

	private AvatarSprite mAttackerAvatarSprite;
	private FightScene mFightScene;
	private int mSkillAssistantIndex;

	private AssistantSkillShow mSelfAssistantSkillShow, mEnemyAssistantSkillShow;

	int[] enemySkillHarmNums;
	int[] enemySkillTypes;
	int[] selfSkillHarmNums;
	int[] selfSkillTypes;

	private int mSelfTotalArmy, mEnemyTotalArmy;
	private int mSelfStarCount, mEnemyStarCount;

	private NumberEntity mSelfArmyStarCount;

	private AndButton3 mSelfStarNumTouchArea, mEnemyStarNumTouchArea;

	private AndButton3 mSelfArmyTouchArea, mEnemyArmyTouchArea;

	private AndButton3 mSelfAttackExternalTouchArea,
			mEnemyAttackExternalTouchArea;

	private AndButton3 mLeftCardsNumTouchArea;

	/**
	 * Sets the timing and card-touch flags along with the areas. The list must stay the same as in
	 * unregisterAllTouchArea so nothing is left registered.
	 */
	private void registerAllTouchArea() {
		mIfShouldCountTime = true;
		allFlopCardCanTouch = true;
		AndLog.d("FlopBattleAndViewContainer", "in register touch area.");
		for (int i = 0; i < mSelfHeroCards.size(); i++) {
			registerTouchArea(mSelfHeroCards.get(i));
		}
		for (int i = 0; i < mEnemyHeroCards.size(); i++) {
			registerTouchArea(mEnemyHeroCards.get(i));
		}
		for (int i = 0; i < mCards.length; i++) {
			registerTouchArea(mCards[i]);
		}

		registerTouchArea(mLeftCardsNumTouchArea);

		registerTouchArea(mSelfArmyTouchArea);
		registerTouchArea(mEnemyArmyTouchArea);
		
		registerTouchArea(mSelfAttackExternalTouchArea);
		registerTouchArea(mEnemyAttackExternalTouchArea);
		registerTouchArea(mSelfStarNumTouchArea);
		registerTouchArea(mEnemyStarNumTouchArea);
	}

	private void unregisterAllTouchArea() {
		AndLog.d("FlopBattleAndViewContainer", "in unregister touch area");
		mIfShouldCountTime = false;
		allFlopCardCanTouch = false;
		for (int i = 0; i < mSelfHeroCards.size(); i++) {
			unRegisterTouchArea(mSelfHeroCards.get(i));
		}
		for (int i = 0; i < mEnemyHeroCards.size(); i++) {
			unRegisterTouchArea(mEnemyHeroCards.get(i));
		}
		for (int i = 0; i < mCards.length; i++) {
			unRegisterTouchArea(mCards[i]);
		}

		unRegisterTouchArea(mLeftCardsNumTouchArea);

		unRegisterTouchArea(mSelfArmyTouchArea);
		unRegisterTouchArea(mEnemyArmyTouchArea);
		
		unRegisterTouchArea(mSelfAttackExternalTouchArea);
		unRegisterTouchArea(mEnemyAttackExternalTouchArea);
		unRegisterTouchArea(mSelfStarNumTouchArea);
		unRegisterTouchArea(mEnemyStarNumTouchArea);
	}

	/**
	 * 使用英雄技能
	 */
	private void heroSkill(boolean isUserHeroSkill, int type,
			boolean isFromStage) {
		// Input and time counting stay off for the whole skill animation.
		unregisterAllTouchArea();
		int assistantID = 0;
		if (isUserHeroSkill) {
			GameContext.isUserHeroSkill = true;
			assistantID = mSelfAssistantSkillShow.getAssistantID();
			// mSkillAssistantIndex must already point at the caster, in the self or enemy list
			// that matches isUserHeroSkill.
			mSelfHeroCards
					.get(mSkillAssistantIndex)
					.registerEntityModifier(
							getHeroCardDisappearModifier(mSelfHeroCards
									.get(mSkillAssistantIndex)));
		} else {
			GameContext.isUserHeroSkill = false;
			assistantID = mEnemyAssistantSkillShow.getAssistantID();
			mEnemyHeroCards
					.get(mSkillAssistantIndex)
					.registerEntityModifier(
							getHeroCardDisappearModifier(mEnemyHeroCards
									.get(mSkillAssistantIndex)));
		}

		String id;
		if (isFromStage) {
			id = GameContext.getStageConfigDatabase().getNpcSkillID(
					(int) assistantID);
		} else
			id = mAssistantsTable.getAssistantSkill((int) assistantID);
		prepareForHeroSkill(isUserHeroSkill);

		// Only the first entry of getAni1 picks the animation. An empty array leaves 0, which
		// plays big fire.
		int skill = 0;
		int[] sks = mSkillAndPropTable.getAni1(id);
		if (sks.length > 0) {
			skill = sks[0];
		}

		// Type 2 always plays big fire. Animation values other than 0, 1 or 2 play no effect.
		if (type == 2) {
			heroSkillBigFire(isUserHeroSkill, type);
		} else if (skill == 0) {
			heroSkillBigFire(isUserHeroSkill, type);
		} else if (skill == 2) {// 水晶
			heroSkillBigCryStal(isUserHeroSkill);
		} else if (skill == 1) {// 闪电
			heroSkillLighting(isUserHeroSkill);
		}

		// The attach runs later on the update thread. The flip and action below are applied before
		// it. Detaching first keeps the sprite from having two parents.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (mAttackerAvatarSprite.hasParent())
					mAttackerAvatarSprite.detachSelf();
				FlopBattleAndViewContainer.this.attachChild(mAttackerAvatarSprite);
			}
		});
		mAttackerAvatarSprite.setFlippedHorizontal(!isUserHeroSkill);
		mAttackerAvatarSprite.doAction(AvatarAction.skillAttack);

		if (isUserHeroSkill) {
			mAttackerAvatarSprite
					.setGoHomeListener(AvatarPartSprite.skillAtkListener);
		} else {
			mAttackerAvatarSprite
					.setGoHomeListener(AvatarPartSprite.skillDefListener);
		}
	}

	/**
	 * The lived flags and hero cards are parallel lists. An index qualifies only if alive by both,
	 * costing more than 0 stars and having a skill. Indices come out ascending.
	 */
	private ArrayList<Integer> getEnemyCanSkillList() {
		AndLog.d("FlopBattleAndViewContainer", "try enemy skill: lived: " + mEnemyHeroLived.toString());
		ArrayList<Integer> mResult = new ArrayList<Integer>();
		for (int i = 0; i < mEnemyHeroLived.size(); i++) {
			if (mEnemyHeroLived.get(i) && !mEnemyHeroCards.get(i).isDied()
					&& mEnemyHeroCards.get(i).getStarCost() > 0
					&& mEnemyHeroCards.get(i).hasSkill()) {
				mResult.add(i);
			}
		}
		AndLog.d("FlopBattleAndViewContainer", "enemy that can release skill: " + mResult.toString());
		return mResult;
	}

	private ArrayList<Integer> getSelfCanSkillList() {
		ArrayList<Integer> mResult = new ArrayList<Integer>();
		for (int i = 0; i < mSelfHeroLived.size(); i++) {
			if ((mSelfHeroLived.get(i))
					&& !mSelfHeroCards.get(i).isDied()
					&& mSelfHeroCards.get(i).getStarCost() > 0
					&& mSelfHeroCards.get(i).hasSkill()) {
				mResult.add(i);
				AndLog.d("FlopBattleAndViewContainer", "Index:" + i);
			}
		}
		return mResult;
	}

	private int getEnemySkillIndex() {
		ArrayList<Integer> enemySkillTotal = getEnemyCanSkillList();
		AndLog.d("FlopBattleAndViewContainer", "enemySkillTotal.size=" + enemySkillTotal.size());
		int enemyIndex = -1;
		if (enemySkillTotal.size() != 0) {
			if (enemySkillTotal.size() == 1) {
				AndLog.d("FlopBattleAndViewContainer", "EnemyStarCount:" + mEnemyStarCount);
				if (mEnemyHeroCards.get(enemySkillTotal.get(0)).getStarCost() <= mEnemyStarCount) {
					enemyIndex = enemySkillTotal.get(0);
				}
			}

			else if (enemySkillTotal.size() >= 2) {

				int maxArmySkillDemage = getEnemyMaxArmySkillDamage(enemySkillTotal);

				// The preferred skill type comes from the strongest type 2 skill. With a max of
				// 400 and a self army of 1000, 800 < 1000 gives type 1; with a max of 600 it gives
				// type 2.
				if (maxArmySkillDemage * 2 < mSelfTotalArmy) {
					skillType = 1;
				} else {
					skillType = 2;
				}

				AndLog.d("FlopBattleAndViewContainer", "skillType=" + skillType);

				enemyIndex = getEnemySkillAttackDamageMax(enemySkillTotal);

				if (-1 != enemyIndex) {
					// The single best pick is dropped when unaffordable. A cheaper candidate is
					// not tried; the fallback below runs instead.
					if (mEnemyHeroCards.get(enemyIndex).getStarCost() > mEnemyStarCount) {
						enemyIndex = -1;
					}
				}
			}
		}
		// This fallback runs only when the self star count is at least 15 and the enemy star count
		// is at least 12. Each type 3 candidate wins a coin flip, and a later winner overrides an
		// earlier one, so the result may still be -1.
		if (-1 == enemyIndex) {
			if (mSelfStarCount < 15) {
				enemyIndex = -1;
			} else {
				if (mEnemyStarCount >= 12) {
					skillType = 3;
					for (int i = 0; i < enemySkillTotal.size(); i++) {
						int idx = enemySkillTotal.get(i);
						if (skillType == enemySkillTypes[idx]
								&& mEnemyHeroLived.get(idx)) {
							Random rand = new Random();
							if (rand.nextBoolean() == true) {
								enemyIndex = idx;
							}
						}
					}
				}

			}
		}
		return enemyIndex;
	}

	private int getSelfSkillIndex() {
		ArrayList<Integer> selfSkillTotal = getSelfCanSkillList();
		AndLog.d("FlopBattleAndViewContainer", "SelfSkillTotal:" + selfSkillTotal.size());
		int selfIndex = -1;
		if (selfSkillTotal.size() != 0) {
			if (selfSkillTotal.size() == 1) {
				AndLog.d(
						"FlopBattleAndViewContainer",
						"SelfSkillStarCost:"
								+ mSelfHeroCards.get(selfSkillTotal.get(0))
										.getStarCost() + "   "
								+ mSelfArmyStarCount.getNumber());
				// Self affordability is checked against the displayed mSelfArmyStarCount number,
				// not mSelfStarCount. The fallback below uses mSelfStarCount.
				if (mSelfHeroCards.get(selfSkillTotal.get(0)).getStarCost() <= mSelfArmyStarCount.getNumber()) {
					selfIndex = selfSkillTotal.get(0);
				}
			}

			else if (selfSkillTotal.size() >= 2) {
				int maxArmySkillDemage = getSelfMaxArmySkillDamage(selfSkillTotal);

				if (maxArmySkillDemage * 2 < mEnemyTotalArmy) {
					skillType = 1;
				} else {
					skillType = 2;
				}

				selfIndex = getSelfSkillAttackDamageMax(selfSkillTotal);

				AndLog.d("FlopBattleAndViewContainer", "SelfSkillTemp:" + selfIndex);
				if (-1 != selfIndex) {
					AndLog.d("FlopBattleAndViewContainer", "SelfSkillStarCost:" + mSelfHeroCards.get(selfIndex).getStarCost() + "   " + mSelfArmyStarCount.getNumber());
					if (mSelfHeroCards.get(selfIndex).getStarCost() > mSelfArmyStarCount.getNumber()) {
						selfIndex = -1;
					}
				}
			}
		}

		if (-1 == selfIndex) {
			if (mSelfStarCount < 15) {
				selfIndex = -1;
			} else {
				if (mEnemyStarCount >= 12) {
					skillType = 3;
					for (int i = 0; i < selfSkillTotal.size(); i++) {
						int idx = selfSkillTotal.get(i);
						if (skillType == selfSkillTypes[idx]
								&& mSelfHeroLived.get(idx)) {
							Random random = new Random();
							if (random.nextBoolean() == true) {
								selfIndex = idx;
							}
						}
					}
				}
			}
		}
		return selfIndex;
	}

	/**
	 * 预先计算敌人的技能参数
	 */
	private void preCalcEnemySkill() {
		ArrayList<Integer> enemyIndexs = getEnemyCanSkillList();
		for (int i = 0; i < enemyIndexs.size(); i++) {

			int idx = enemyIndexs.get(i);
			int assistantID = (int) mEnemyAvatarFigures.get(idx).getUser()
					.getID();
			AndLog.d("FlopBattleAndViewContainer", "Enemy AssistantId:" + assistantID);

			int skillTypes = mEnemyAssistantSkillShow
					.getAssistantSkillType(
							assistantID,
							mFightScene.getMapPlayer().getIsFromStage()
									|| mFightScene.getMapPlayer()
											.getIsFromGoldOrPearchActivity()
									|| mFightScene
											.getMapPlayer()
											.getIsFromClimbTowerActivity());

			if (!mFightScene.getMapPlayer().getIsFromStage()
					&& !mFightScene.getMapPlayer()
							.getIsFromGoldOrPearchActivity()
					&& !mFightScene.getMapPlayer()
							.getIsFromClimbTowerActivity()) {
				int assistantSkillLevel = ((AssistantFigure) mEnemyAvatarFigures
						.get(idx)).getmSkillLevel();
				AndLog.d("FlopBattleAndViewContainer", "AssistantSkillLevel:" + assistantSkillLevel);
				enemySkillHarmNums[idx] = mEnemyAssistantSkillShow
						.getAssistantSkillHarmNum(assistantID,
								assistantSkillLevel, false);
				AndLog.d("FlopBattleAndViewContainer", "AssistantSkillLevel Demage:"
						+ enemySkillHarmNums[idx]);
			} else {
				int assistantLevel = mEnemyAvatarFigures.get(idx).getAttrib(
						Player.Attrib.level);
				enemySkillHarmNums[idx] = mEnemyAssistantSkillShow
						.getAssistantSkillHarmNum(assistantID, assistantLevel,
								true);
			}
			enemySkillTypes[idx] = skillTypes;
		}

	}

	/**
	 * 预先计算主角的技能参数
	 */
	private void preCalcSelfSkill() {

		ArrayList<Integer> selfIndexs = getSelfCanSkillList();

		for (int i = 0; i < selfIndexs.size(); i++) {

			int idx = selfIndexs.get(i);
			int assistantID = (int) mSelfAvatarFigures.get(idx).getUser()
					.getID();
			AndLog.d("FlopBattleAndViewContainer", "AssistantId:" + assistantID);
			int assistantSkillLevel = GameContext.getUser()
					.getAssistant(assistantID).getmSkillLevel();
			int skillTypes = mSelfAssistantSkillShow.getAssistantSkillType(
					assistantID, false);
			selfSkillHarmNums[idx] = mSelfAssistantSkillShow
					.getAssistantSkillHarmNum(assistantID, assistantSkillLevel,
							false);
			selfSkillTypes[idx] = skillTypes;
			AndLog.d("FlopBattleAndViewContainer", "SkillHarm:" + selfSkillHarmNums[idx]
					+ "AssistantName:"
					+ GameContext.getUser().getAssistant(assistantID));
		}
	}

	/**
	 * Index arrays have five slots, so every candidate index must be 0..4. Skills matching
	 * skillType are preferred over stronger ones of another type. For example, with skillType 1,
	 * index 0 (type 1, 300) wins over index 2 (type 2, 500). The strict < keeps the lower index on
	 * ties.
	 */
	private int getEnemySkillAttackDamageMax(ArrayList<Integer> enemyIndexs) {
		int enemyIndex = -1;
		int[] harmNumsOrigin = new int[5];
		int[] harmNums = new int[5];
		boolean hasKeySkill = false;

		for (int i = 0; i < enemyIndexs.size(); i++) {
			int idx = enemyIndexs.get(i);
			int skillTypes = enemySkillTypes[idx];
			harmNumsOrigin[idx] = enemySkillHarmNums[idx];

			AndLog.d("FlopBattleAndViewContainer", "skillTypes=" + skillTypes);

			if (skillTypes == skillType) {
				hasKeySkill = true;
				harmNums[idx] = enemySkillHarmNums[idx];
			}
		}
		int maxIdx = -1;
		int maxVal = 0;
		if (hasKeySkill) {
			for (int i = 0; i < 5; i++) {
				if (maxVal < harmNums[i]) {
					maxIdx = i;
					maxVal = harmNums[i];
				}
			}
			enemyIndex = maxIdx;
		} else {
			for (int i = 0; i < 5; i++) {
				if (maxVal < harmNumsOrigin[i]) {
					maxIdx = i;
					maxVal = harmNumsOrigin[i];
				}
			}
			enemyIndex = maxIdx;
		}

		// A best harm of 0 means no candidate had positive harm, so none is chosen.
		if (0 == maxVal) {
			enemyIndex = -1;
		}

		return enemyIndex;
	}

	private int getSelfSkillAttackDamageMax(ArrayList<Integer> selfIndexs) {
		int selfIndex = -1;
		int[] harmNumsOrigin = new int[5];
		int[] harmNums = new int[5];
		boolean hasKeySkill = false;

		for (int i = 0; i < selfIndexs.size(); i++) {
			int idx = selfIndexs.get(i);

			int skillTypes = selfSkillTypes[idx];
			harmNumsOrigin[idx] = selfSkillHarmNums[idx];

			AndLog.d("FlopBattleAndViewContainer", "skillTypes=" + skillTypes);

			if (skillTypes == skillType) {
				hasKeySkill = true;
				harmNums[idx] = selfSkillHarmNums[idx];
			}
		}

		int maxIdx = -1;
		int maxVal = 0;
		if (hasKeySkill) {
			for (int i = 0; i < 5; i++) {
				if (maxVal < harmNums[i]) {
					maxIdx = i;
					maxVal = harmNums[i];
				}
			}
			selfIndex = maxIdx;
		} else {
			for (int i = 0; i < 5; i++) {
				if (maxVal < harmNumsOrigin[i]) {
					maxIdx = i;
					maxVal = harmNumsOrigin[i];
				}
			}
			selfIndex = maxIdx;
		}

		if (0 == maxVal) {
			selfIndex = -1;
		}

		return selfIndex;
	}
	
	/**
	 *获取兵力攻击的最大伤害值
	 */
	private int getSelfMaxArmySkillDamage(ArrayList<Integer> selfSkillTotal) {
		ArrayList<Integer> harmNums = new ArrayList<Integer>();
		for (int i = 0; i < selfSkillTotal.size(); i++) {
			int idx = selfSkillTotal.get(i);
			if (2 == selfSkillTypes[idx]) {
				harmNums.add(selfSkillHarmNums[idx]);
			}
		}
		
		int maxHarmValue = 0;
		if (0 == harmNums.size()) {
			maxHarmValue = 0;
		}else{
			maxHarmValue = 0;
			for (int i = 0; i < harmNums.size(); i++) {
				if (harmNums.get(i) > maxHarmValue) {
					maxHarmValue = harmNums.get(i);
				}
			}
		}
		
		return maxHarmValue;
	}
	
	/**
	 *获取兵力攻击的最大伤害值
	 */
	private int getEnemyMaxArmySkillDamage(ArrayList<Integer> enemySkillTotal) {
		ArrayList<Integer> harmNums = new ArrayList<Integer>();
		for (int i = 0; i < enemySkillTotal.size(); i++) {
			int idx = enemySkillTotal.get(i);
			if (2 == enemySkillTypes[idx]) {
				harmNums.add(enemySkillHarmNums[idx]);
			}
		}
		
		int maxHarmValue = 0;
		if (0 == harmNums.size()) {
			maxHarmValue = 0;
		}else{
			maxHarmValue = 0;
			for (int i = 0; i < harmNums.size(); i++) {
				if (harmNums.get(i) > maxHarmValue) {
					maxHarmValue = harmNums.get(i);
				}
			}
		}
		
		return maxHarmValue;
	}

}
