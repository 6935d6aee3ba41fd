package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.TouchScreenToCancelView;
import java.util.ArrayList;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class FlopBattleAndViewContainer extends AndviewContainer
		implements AndviewContainer.TouchEventListener, GameEventListener{
	
	private FightScene mFightScene;
	/**fight state in flop battle*/
	private byte mState;
	/** index of the assistant whose skill is being used*/
	private int mSkillAssistantIndex;
	/** whether each self hero is alive*/
	private ArrayList<Boolean> mSelfHeroLived;
	/** whether each enemy hero is alive*/
	private ArrayList<Boolean> mEnemyHeroLived;
	/** selected targets, who should the attacting target*/
	private ArrayList<Byte> mSelectedTargets;
	/** self&enemy HeroCards*/
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;
	/** self&enemy AvatarFigures*/
	private ArrayList<AvatarFigure> mSelfAvatarFigures;
	private ArrayList<AvatarFigure> mEnemyAvatarFigures;
	/** enemy AvatarSprite*/
	private ArrayList<AvatarSprite> enemyHeros;
	/** self AvatarSprite*/
	private ArrayList<AvatarSprite> ourHeros;
	/** assistants table*/
	private AssistantsTable mAssistantsTable;
	/** SkillAndPropTable*/
	private SkillAndPropTable mSkillAndPropTable;
	/** last clicked hero in five heros*/
	private int lastClickHeroIndex;
	
	/** star count of our side */
	private int mSelfStarCount;
	
	/** for tutorial tip*/
	private AndviewContainer skillTip;
	/** pos of chief avatar*/
	private int chiefIndex;
	/** the battle is in first time ?*/
	private boolean isFirstBattle;
	
	private MapPlayer mMapPlayer;
	
	/**
	 * These prompts are created lazily on the first tap that needs them.
	 */
	private TouchScreenToCancelView mEmptyHeroCardPrompt;//空位置时候的按钮提示
	private TouchScreenToCancelView mAvatarHeroCardPrompt;//主将的按钮提示
	private TouchScreenToCancelView mEnemyHeroCardPrompt;//敌方的按钮提示
	
	private NumberEntity mEnemyArmyNumInPrompt;//敌方士兵数量
	private AvatarSprite attacker;
	private AvatarSprite defenser;
	/**战斗背景*/
	private AndviewContainer mBackGroundSprite;
	/**military order number - self*/
	private NumberEntity mSelfArmyStarCount;
	private NumberEntity mEnemyArmyStarCount;
	
	/**self assistant skill show*/
	private AssistantSkillShow mSelfAssistantSkillShow;
	
	/**返回选中的武将精灵（用来获得更多属性）*/
	private AvatarSprite getAvatar(int indexAvatar, float scale) {
		
		AvatarSprite sprite;
		// Indices 0 to 4 are our slots and 5 to 9 are enemy slots, so index 7 maps to
		// enemyHeros[2]. The shared sprite is rescaled and stopped in place, not copied.
		if (indexAvatar >= 5) {
			sprite = enemyHeros.get(indexAvatar - 5);
		} else {
			sprite = ourHeros.get(indexAvatar);
		}

		sprite.setScale(scale);
		sprite.doAction(AvatarAction.stop);
		return sprite;

	}
	
	/** OwnStarNum change*/
	private void offsetSelfStarNum(int offsetStarNum) {
		// The shown number and mSelfStarCount are offset and clamped separately, so they can drift
		// apart. For example, if the display shows 2 and the offset is -3, the display becomes 0.
		// Listeners receive the displayed value.
		int newStarNum = mSelfArmyStarCount.getNumber() + offsetStarNum;
		mSelfStarCount += offsetStarNum;
		if (newStarNum < 0) {
			newStarNum = 0;
		}
		if (mSelfStarCount < 0) {
			mSelfStarCount = 0;
		}
		mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, newStarNum);

		// The pulse grows to 1.2 over 0.3s and shrinks back over 0.3s, pivoting on the counter's
		// centre.
		mSelfArmyStarCount.registerEntityModifier(new SequenceEntityModifier(
				new ScaleAtModifier(0.3f, 1f, 1.2f, mSelfArmyStarCount
						.getWidth() / 2,
						mSelfArmyStarCount.getHeight() / 2),
				new ScaleAtModifier(0.3f, 1.2f, 1f, mSelfArmyStarCount
						.getWidth() / 2,
						mSelfArmyStarCount.getHeight() / 2)));
		

		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.fight_star_num_change, newStarNum);
	}
	
	/** EnemyStarNum change*/
	private void setEnemyStarNum(int newStarNum) {
		if (newStarNum < 0) {
			newStarNum = 0;
		}
		mEnemyArmyStarCount.setNumber(NumberEntity.Color.pink, newStarNum);
		// The counter is right-aligned at x=643, so its width is read only after setNumber. For
		// example, a width of 40 puts it at x=603.
		mEnemyArmyStarCount.setPosition(643 - mEnemyArmyStarCount.getWidth(), 88);
		 mEnemyArmyStarCount.registerEntityModifier(new SequenceEntityModifier(
					new ScaleAtModifier(0.3f, 1f, 1.2f, mEnemyArmyStarCount.getWidth() / 2,
							mEnemyArmyStarCount.getHeight() / 2),
					new ScaleAtModifier(0.3f, 1.2f, 1f, mEnemyArmyStarCount.getWidth() / 2,
							mEnemyArmyStarCount.getHeight() / 2)));
	}
	
	private void showEnemyAvaterFigureAndLegatus() {
		for (int i = 0; i < 5; i++) {
			FlopBattleHeroCard heroCard=null;
			// Cards are kept across battles and reused by slot index. A card is created only when
			// the list has no entry for this slot yet.
			if (mEnemyHeroCards.size() != 0 && mEnemyHeroCards.size() > i) {//从缓存取敌方卡牌
				heroCard=mEnemyHeroCards.get(i);
			}
			if (i < mEnemyAvatarFigures.size()) {
				// Each listener keeps its own slot index, so a reused card keeps reporting the
				// slot it was built for.
				final int temp = i;
				boolean isChief;
				if (mEnemyAvatarFigures.get(i).getUser().getID() == mMapPlayer
						.getUser().getID()) {
					isChief = true;
				} else {
					isChief = false;
				}
				AvatarSprite sprt = null;
				if (i < enemyHeros.size()) {
					sprt = enemyHeros.get(i);
				}
				int lif = mEnemyAvatarFigures.get(i).getAttrib(Player.Attrib.life);
				// The first battle replaces real life with fixed values: 200 for slot 0 and 140
				// for the others. The death check below still reads the real attribute.
				if (isFirstBattle) {//首次战斗
					if (i == 0) {
						lif = 200;
					} else {
						lif = 140;
					}
				}
				if (heroCard == null) {//没有武将卡牌，就创建
					heroCard = new FlopBattleHeroCard(
							90, 91, isChief,
							sprt, lif, false, mFightScene,
							mEnemyAvatarFigures.get(i));
					heroCard.setTouchEventListener(new TouchEventListener() {
						@Override
						public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY,
								AndView pTouchedEntity) {
							if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
								heroCardClicked(false, temp);
							}
							return true;
						}
					});
					if (mEnemyAvatarFigures.get(i).getAttrib(Player.Attrib.life) <= 0 ) {// enemy's hero is died
						AndLog.w("FlopBattleAndViewContainer", "enemy " + i + " has no life in init()!");
						mEnemyHeroLived.set(i, false);
					}
					
					mEnemyHeroCards.add(heroCard);
					mBackGroundSprite.attachChild(heroCard);
				} else {
					heroCard.init(isChief, sprt, lif,false,
							mFightScene, mEnemyAvatarFigures.get(i));
					// A cached card may have been built for an empty slot with no listener, so one
					// is added only when it is missing.
					if (heroCard.getTouchEventListener() == null) {
						heroCard.setTouchEventListener(new TouchEventListener() {
							@Override
							public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
									float pTouchAreaLocalX, float pTouchAreaLocalY,
									AndView pTouchedEntity) {
								if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
									heroCardClicked(false, temp);
								}
								return true;
							}
						});
					}
					AndLog.d("herocard", "从缓存读敌人卡牌（有人物)" + i);
				}
			} else {//显示敌方的空位置
				if (heroCard == null) {
					heroCard = new FlopBattleHeroCard(
							90, 91, false, null, 0,false,
							mFightScene, null);
					
					mEnemyHeroCards.add(heroCard);
					mBackGroundSprite.attachChild(heroCard);
				} else {
					heroCard.init(false, null, 0,false,
							mFightScene, null);
					AndLog.d("herocard", "从缓存读敌人卡牌（没人物)" + i);
				}
			}
			// Cards are 91 high with a 1px gap, so y = 9 + 92*i. Slot 4 sits at y=377, in the
			// right-hand column.
			heroCard.setPosition(702, 9 + i * 91 + i * 1);
		}
	}
	
	private void showSelfAvaterFigureAndLegatus() {
		
		// The first battle always builds fresh cards. Only slot 0 is filled, with life fixed at
		// 400. None of these cards gets a touch listener, and the early return skips the cache
		// path.
		if (isFirstBattle) {//首次战斗
			
			AvatarSprite ourhero1 =ourHeros.get(0);
			FlopBattleHeroCard herocard = new FlopBattleHeroCard(
					90, 91, true, ourhero1,
					400,true, mFightScene,
					mSelfAvatarFigures.get(0));
			herocard.setPosition(8, 9);
			mBackGroundSprite.attachChild(herocard);
			
			mSelfHeroCards.add(herocard);
			
			
			for (int i = 1; i < 5; i++) {//显示己方的空位置
				FlopBattleHeroCard herocard1 = new FlopBattleHeroCard(
						90, 91, false, null, 0,true,
						mFightScene, null);
				herocard1.setPosition(8, 9 + i * 91 + i * 1);
				mBackGroundSprite.attachChild(herocard1);
				mSelfHeroCards.add(herocard1);
			}
			
			return;
		}
		
		for (int i = 0; i < 5; i++) {
			final int temp = i;
			FlopBattleHeroCard herocard=null;
			if (mSelfHeroCards.size() != 0 && mSelfHeroCards.size() > i) {//从缓存取己方卡牌
				herocard=mSelfHeroCards.get(i);
			}
			if (i < mSelfAvatarFigures.size()) {//有玩家的话，显示玩家小人
				boolean isChief;
				if (mSelfAvatarFigures.get(i).getUser().getID() == GameContext.getUser().getID()) {
					isChief = true;
				} else {
					isChief = false;
				}
				AvatarSprite sprt = null;
				if (i < ourHeros.size()) {
					sprt = ourHeros.get(i);
				}
				// Self cards use total life, while enemy cards use the base attribute.
				int lif = mSelfAvatarFigures.get(i).getTotalAttrib(Player.Attrib.life);
				AndLog.d("FlopBattleAndViewContainer", "self" + i + ": life=" + lif);
				if (herocard == null) {
					herocard = new FlopBattleHeroCard(
							90, 91, isChief,
							sprt, lif, true, mFightScene,
							mSelfAvatarFigures.get(i));
					herocard
					.setTouchEventListener(new TouchEventListener() {
						@Override
						public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY,
								AndView pTouchedEntity) {
							if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
								heroCardClicked(true, temp);
							}
							return true;
						}
					});
					mSelfHeroCards.add(herocard);
					mBackGroundSprite.attachChild(herocard);
				} else {
					herocard.init(isChief, sprt,
							lif, true, mFightScene,
							mSelfAvatarFigures.get(i));
					AndLog.d("herocard", "从缓存读自己卡牌（有人物)" + i);
				}
				
				// Indexing mSelfHeroLived here assumes it holds at least one entry per self
				// figure.
				if (mSelfAvatarFigures.get(i).getTotalAttrib(Player.Attrib.life) <= 0) {
					AndLog.w("FlopBattleAndViewContainer", "selfavatar " + i + " has no life in init()!");
					mSelfHeroLived.set(i, false);
				}

			} else {//没有玩家，显示空位置
				if (herocard == null) {
					herocard = new FlopBattleHeroCard(
							90, 91, false, null, 0,true,
							mFightScene, null);
					herocard
					.setTouchEventListener(new TouchEventListener() {
						@Override
						public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY,
								AndView pTouchedEntity) {
							if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
								heroCardClicked(true, temp);
							}
							return true;
						}
					});
					mSelfHeroCards.add(herocard);
					mBackGroundSprite.attachChild(herocard);
				} else {
					herocard.init(false, null,
							0, true, mFightScene,
							null);
					AndLog.d("herocard", "从缓存读自己卡牌（没人物)" + i);
				}
			}
			
			herocard.setPosition(8, 9 + i * 91 + i * 1);
		}
	}
	
	private void heroCardClicked(final boolean isSelfHero, final int indexOfGroup) {
		lastClickHeroIndex = indexOfGroup;
		showLongTimeNoTouchPrompt(false);
		if (isSelfHero) {
			/** ******************************************************* click self hero********************************************************************************** */
			if (isFirstBattle && indexOfGroup == 0) {
				showClickHeroCardHint(0, false);
			}
			showClickHeroCardHint(0, false);

			// State 0 is idle, 1 is choosing enemy targets after a skill was opened, and 2 is
			// choosing our own targets.
			if (mState == 0) {

				// empty card
				if (indexOfGroup >= mSelfHeroLived.size()) {
					if (mEmptyHeroCardPrompt == null) {
						mEmptyHeroCardPrompt = FightUtiles.createEmptyHeroCardPrompt();
					}
					mEmptyHeroCardPrompt.setPosition(103, mSelfHeroCards.get(indexOfGroup).getY());
					mEmptyHeroCardPrompt.show();
				}
				// can use skill assistant(有技能点数，并且不是主角)
				else if (mSelfHeroCards.get(indexOfGroup).getSkillEnable()) {

					// The tip is detached on the update thread so the scene graph is not changed
					// while the touch is being handled.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						public void run() {
							if (skillTip != null) {
								skillTip.detachSelf();
								skillTip = null;
							}
						}
					});

					selfHeroSkillAttackBefore(indexOfGroup);
					// From now on, enemy taps toggle targets instead of opening the info prompt.
					mState = 1;
				}
				// leader
				else if (indexOfGroup == chiefIndex) {
					if (mAvatarHeroCardPrompt == null) {
						mAvatarHeroCardPrompt = FightUtiles.createAvatarHeroCardPrompt();
						// The leader prompt's position is set only when the prompt is first
						// created.
						mAvatarHeroCardPrompt.setPosition(103, mSelfHeroCards.get(indexOfGroup).getY());
					}
					mAvatarHeroCardPrompt.show();
				}
				// 有的技能点数，无法释放
				else if (mSelfHeroCards.get(indexOfGroup).hasSkill()
						&& !mSelfHeroCards.get(indexOfGroup).isDied()) {
					
					GameContext.toast("星星（技能点）不足，无法释放技能");
				}
				// 沒有技能，不用管
			}

			// IDLE结束
			// 如果第二次点击同一个已经选择了的目标，去掉该目标
			else if (mState == 2) {

				if (!mSelfHeroCards.get(indexOfGroup).isDied()) {
					if (mSelfHeroCards.get(indexOfGroup).getSelected()) {//本来是选中的，点了之后就变成了不选中
						// remove(Object) is used so the byte value is removed, not the entry at
						// that index.
						mSelectedTargets.remove(Byte.valueOf((byte) indexOfGroup));
						mSelfHeroCards.get(indexOfGroup).setSelected(false);
					} else {//本来是不选中的，点了之后就变成选中了
						mSelectedTargets.add((byte) indexOfGroup);
						mSelfHeroCards.get(indexOfGroup).setSelected(true);
					}
				}
			}

			/** ******************************************************* click enemy hero********************************************************************************** */
		} else {
			if (mState == 1) {
				if (!mEnemyHeroCards.get(indexOfGroup).isDied()) {
					AndLog.d("FlopBattleAndViewContainer", "hero click=1");
					boolean matchAttack = false;
					// Enemies can be toggled as targets only when the first entry of the skill's
					// target list is 1.
					if (mSkillAndPropTable.getTarget(mAssistantsTable.getAssistantSkill(mSelfAssistantSkillShow.getAssistantID()))[0] == 1) {
						matchAttack = true;
					}
					if (matchAttack) {
						if (mEnemyHeroCards.get(indexOfGroup).getSelected()) {
							// indexOf returns -1 if the value is absent. This relies on the card's
							// selected flag matching its membership in the list.
							mSelectedTargets.remove(mSelectedTargets.indexOf((byte) indexOfGroup));
							mEnemyHeroCards.get(indexOfGroup).setSelected(false);
						} else {
							mSelectedTargets.add((byte) indexOfGroup);
							mEnemyHeroCards.get(indexOfGroup).setSelected(true);
						}
					}
				}

			} else {
				// The info prompt appears only for occupied enemy slots whose hero is still alive.
				if (indexOfGroup < mEnemyAvatarFigures.size() && !mEnemyHeroCards.get(indexOfGroup).isDied()) {
					AndLog.d("FlopBattleAndViewContainer", "hero click=2");
					if (mEnemyHeroCardPrompt == null) {
						mEnemyHeroCardPrompt = FightUtiles.createEnemyHeroCardPrompt();
						// The army number is created once together with the prompt and refreshed
						// on every later show.
						mEnemyArmyNumInPrompt = new NumberEntity(NumberEntity.Color.blue,
								mEnemyAvatarFigures.get(indexOfGroup).getAttrib(Player.Attrib.army), false);
						mEnemyArmyNumInPrompt.setPosition(103, 43);
						mEnemyHeroCardPrompt.attachChild(mEnemyArmyNumInPrompt);
					}
					mEnemyArmyNumInPrompt.setNumber(NumberEntity.Color.blue,
							mEnemyAvatarFigures.get(indexOfGroup).getAttrib(Player.Attrib.army));
					mEnemyHeroCardPrompt.setPosition(399, mEnemyHeroCards.get(indexOfGroup).getY());
					mEnemyHeroCardPrompt.show();
				}
			}
		}
	}
	
	private void goBackHome2(final int selfIdx, final int enemyIdx) {
		// Both fighters are detached and both cards replay their appear animation on the update
		// thread. attacker and defenser must be set before this runs.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			public void run() {
				attacker.detachSelf();
				defenser.detachSelf();
				
				mSelfHeroCards.get(selfIdx).registerEntityModifier(
						getHeroCardAppearModifier(mSelfHeroCards.get(selfIdx)));
				mEnemyHeroCards.get(enemyIdx).registerEntityModifier(
						getHeroCardAppearModifier(mEnemyHeroCards.get(enemyIdx)));
			}
		});
	}

	private void selfHeroSkillAttackBefore(int indexOfGroup) {
		
		GuideSystem.getInstance().update();
		GuideSystem.getInstance().show();
		
		clearExpress(true);
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_CG);//播放Cg音效
		// Records which of our slots is casting, for use once targets are chosen.
		mSkillAssistantIndex = indexOfGroup;
		// The database lookup runs even in the first battle, where its result is ignored.
		int[] assistantLvAndExp = GameContext.getAssistantsDatabase().getAssistantSkillLevelAndExp((int) mSelfAvatarFigures.get(indexOfGroup).getUser().getID());//查询当前将领技能等级和经验
		if (isFirstBattle) {
			// In the first battle, skill level and experience come from the figure itself, which
			// must then be an AssistantFigure.
			mSelfAssistantSkillShow.showAssistantSkill((int) mSelfAvatarFigures.get(indexOfGroup).getUser().getID(),
					mSelfAvatarFigures.get(indexOfGroup).getAttrib(Player.Attrib.level), ((AssistantFigure) mSelfAvatarFigures.get(indexOfGroup)).getmSkillLevel(),
					((AssistantFigure) mSelfAvatarFigures.get(indexOfGroup)).getmCurrentSkillExperence(), false, false);
		} else {
			mSelfAssistantSkillShow.showAssistantSkill((int) mSelfAvatarFigures.get(indexOfGroup).getUser().getID(),
					mSelfAvatarFigures.get(indexOfGroup).getAttrib(Player.Attrib.level), assistantLvAndExp[0], assistantLvAndExp[1], false, false);
		}
		
		
		mSelfAssistantSkillShow.setVisible(true);
		registerTouchArea(mSelfAssistantSkillShow);
		
		unregisterAllTouchArea();
		
	}


}
