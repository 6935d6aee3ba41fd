package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.TouchScreenToCancelView;
import com.valmetor.game.uc.ui.UiTools;
import java.util.ArrayList;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener {

	private FightScene mFightScene;

	// 我军当前将领
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
	// 我军上阵将领
	private byte								mSelfHeroToWarIndex;

	// 敌军当前将领
	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;
	// 敌军上阵将领
	private byte								mEnemyHeroToWarIndex;
	// 左边剩余将领按钮
	private AndButton3						mLeftCardsNumTouchArea;
	// 左边剩余将领提示框
	private TouchScreenToCancelView	mLeftCardsNumPrompt;

	// 己方武将星级值
	private int								mSelfXGValue;
	// 敌方武将星级值
	private int								mEnemyXGvalue;

	// 己方阵营
	private AndButton3						mSelfArmyTouchArea;
	// 敌方阵营
	private AndButton3						mEnemyArmyTouchArea;
	// 阵营提示框
	private TouchScreenToCancelView	mArmyBarPrompt;

	// 己方攻击力
	private AndButton3						mSelfAttackExternalTouchArea;
	// 敌方攻击力
	private AndButton3						mEnemyAttackExternalTouchArea;

	// 己方星级
	private AndButton3						mSelfStarNumTouchArea;
	// 敌方星级
	private AndButton3						mEnemyStarNumTouchArea;
	// 星级提示框
	private TouchScreenToCancelView	mStarNumPrompt;

	// 长时间未点击的提示
	private TouchScreenToCancelView	mLongTimeNoTouchPrompt;
	// 是否计算未点击的时间
	private boolean						mIfShouldCountTime;
	// 最后一次点击屏幕的时间
	private long							mLastTouchTime;

	private boolean						isForcedExit;	// 强制退出战场
	private AvatarSprite					mAttackerAvatarSprite;

	private BattleReport					mBattleReport;

	private LRSGDialog						mEntrustDialog;
	private LRSGDialog						mSkipFightDialog;

	private ArrayList<AvatarSprite>		ourHeros;
	private ArrayList<AvatarSprite>		enemyHeros;

	// 技能提示
	private AndviewContainer				skillTip;

	private Sprite[]						bleedSprites;
	private Sprite[]						dustSprites;
	private Sprite[]						groundClashSprites;

	// 上次做表情的将领索引
	byte										mLastSelfIndex, mLastEnemyIndex;
	byte										mLastSelfIndex01, mLastEnemyIndex01;

	private boolean isAnimating; // 是否正在播放各种动画

	/*
	 * 显示技能提示，4秒内淡出后移除
	 */
	private void createLiQueSkillTip() {
		// Reuse an existing tip. A second call during a fade adds another modifier, and whichever
		// finishes first removes the tip.
		if (skillTip == null) {
			skillTip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5,
					"\u70b9\u51fb\u91ca\u653e\u6280\u80fd");
			attachChild(skillTip);
			skillTip.setPosition(114, 123);
		}
		// Alpha goes from 1 to 0 over 4 seconds.
		IEntityModifier modifier = new AlphaModifier(4, 1, 0);
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				// Detaching is deferred to the update thread so the scene graph is not changed
				// inside the modifier callback.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						// Another finished modifier may already have removed the tip.
						if (skillTip != null) {
							skillTip.detachSelf();
							skillTip = null;
						}
					}
				});
			}
		});
		skillTip.registerEntityModifier(modifier);
	}

	private void initTouchArea() {

		// 左边剩余将领
		mLeftCardsNumTouchArea = new AndButton3(61, 63) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				// Created and positioned only once; later clicks just show it again.
				if (mLeftCardsNumPrompt == null) {
					mLeftCardsNumPrompt = FightUtiles.createLeftCardsNumPrompt();
					mLeftCardsNumPrompt.setVisible(true);
					mLeftCardsNumPrompt.setPosition(260, 119);
				}
				mLeftCardsNumPrompt.show();
			}

		};

		mLeftCardsNumTouchArea.setPosition(370, 55);

		FlopBattleAndViewContainer.this.attachChild(mLeftCardsNumTouchArea);

		// 己方阵营
		mSelfArmyTouchArea = new AndButton3(219, 38) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				// Shared by both army buttons, so the position is set on every click.
				if (mArmyBarPrompt == null) {
					mArmyBarPrompt = FightUtiles.createArmyBarPrompt();
				}
				mArmyBarPrompt.setPosition(100, 47);
				mArmyBarPrompt.show();
			}
		};

		mSelfArmyTouchArea.setPosition(121, 9);

		FlopBattleAndViewContainer.this.attachChild(mSelfArmyTouchArea);

		// 敌方阵营
		mEnemyArmyTouchArea = new AndButton3(219, 38) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				if (mArmyBarPrompt == null) {
					mArmyBarPrompt = FightUtiles.createArmyBarPrompt();

				}
				mArmyBarPrompt.setPosition(420, 47);
				mArmyBarPrompt.show();
			}
		};

		mEnemyArmyTouchArea.setPosition(454, 9);

		FlopBattleAndViewContainer.this.attachChild(mEnemyArmyTouchArea);

		// 己方攻击力
		mSelfAttackExternalTouchArea = new AndButton3(156, 30) {

			@Override
			protected void onClick(AndButton3 andButton3) {
			}
		};

		mSelfAttackExternalTouchArea.setPosition(124, 56);

		FlopBattleAndViewContainer.this.attachChild(mSelfAttackExternalTouchArea);

		// 敌方攻击力
		mEnemyAttackExternalTouchArea = new AndButton3(156, 30) {

			@Override
			protected void onClick(AndButton3 andButton3) {
			}
		};

		mEnemyAttackExternalTouchArea.setPosition(523, 56);

		FlopBattleAndViewContainer.this.attachChild(mEnemyAttackExternalTouchArea);

		// 自己的星级
		mSelfStarNumTouchArea = new AndButton3(96, 30) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				if (mStarNumPrompt == null) {
					mStarNumPrompt = FightUtiles.createStarNumPrompt();
				}
				mStarNumPrompt.setPosition(30, 118);
				mStarNumPrompt.show();
			}
		};

		mSelfStarNumTouchArea.setPosition(124, 90);

		FlopBattleAndViewContainer.this.attachChild(mSelfStarNumTouchArea);

		// 敌方星级

		mEnemyStarNumTouchArea = new AndButton3(96, 30) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				if (mStarNumPrompt == null) {
					mStarNumPrompt = FightUtiles.createStarNumPrompt();
				}
				mStarNumPrompt.setPosition(490, 118);
				mStarNumPrompt.show();
			}
		};

		mEnemyStarNumTouchArea.setPosition(572, 90);

		FlopBattleAndViewContainer.this.attachChild(mEnemyStarNumTouchArea);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {

		// 10秒未点任意一下的逻辑
		// 不计时的时候，一直刷新最后一次点击的时间
		if (!this.mIfShouldCountTime) {
			// While counting is off the timestamp follows the clock, so switching counting on
			// starts the idle time at zero instead of showing the prompt at once.
			this.mLastTouchTime = System.currentTimeMillis();
		} 
		else {
			// 正在播放动画的时候，时间要刷新
			if (this.isAnimating) {
				// Animation time does not count as idle. This refresh comes before the check
				// below, so the prompt cannot appear during an animation.
				this.mLastTouchTime = System.currentTimeMillis();
			}
			// 战斗中超过10秒未点击，显示长时间未点击的提示
			if ((mFightScene.getState() == FightScene.State.fighting) && (System.currentTimeMillis() - this.mLastTouchTime >= 10000)) {// 10秒

				// This branch is tested first, so while the gap stays at 10 s or more the prompt
				// is requested again on every frame.
				showLongTimeNoTouchPrompt(true);
			} 
			// 不在战斗状态时，刷新最后一次点击的时间
			else if (mFightScene.getState() != FightScene.State.fighting) {
				this.mLastTouchTime = System.currentTimeMillis();
			} 
			// 提示已显示时，刷新最后一次点击的时间
			else if ((mFightScene.getState() == FightScene.State.fighting) && this.mLongTimeNoTouchPrompt.isVisible()) {
				// Only reached while the gap is under 10 s.
				this.mLastTouchTime = System.currentTimeMillis();
			}
		}

		super.onManagedUpdate(pSecondsElapsed);
	}

	/*
	 * 更换当状态时将领的表情
	 */
	private void refreshHeroCardExpress() {
		mSelfHeroCards.get(mLastSelfIndex).changeFightingState(AvatarAction.stop);
		mEnemyHeroCards.get(mLastEnemyIndex).changeFightingState(AvatarAction.stop);
		// On a tie in star value the own hero gets the prepare pose and the enemy shakes its head.
		if (mSelfXGValue < mEnemyXGvalue) {
			mSelfHeroCards.get(mSelfHeroToWarIndex).changeFightingState(AvatarAction.shakeHead);
			mEnemyHeroCards.get(mEnemyHeroToWarIndex).changeFightingState(AvatarAction.prepare);

		} else {
			mSelfHeroCards.get(mSelfHeroToWarIndex).changeFightingState(AvatarAction.prepare);
			mEnemyHeroCards.get(mEnemyHeroToWarIndex).changeFightingState(AvatarAction.shakeHead);
		}
		// Remembered so the next refresh, or clearExpress, can stop exactly these cards. The byte
		// indices must be valid positions in the card lists.
		mLastSelfIndex = mSelfHeroToWarIndex;
		mLastEnemyIndex = mEnemyHeroToWarIndex;
	}

	/*
	 * 清除上一次的表情
	 */
	private void clearExpress(final boolean ifSelfAttack) {
		// The dispatcher reads the last indices when the posted task runs, not when this method is
		// called. ifSelfAttack picks the first pair of indices, otherwise the 01 pair.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					@Override
					public void run() {
						if (ifSelfAttack) {
							mSelfHeroCards.get(mLastSelfIndex).changeFightingState(AvatarAction.stop);
							mEnemyHeroCards.get(mLastEnemyIndex).changeFightingState(AvatarAction.stop);

						} else {
							mSelfHeroCards.get(mLastSelfIndex01).changeFightingState(AvatarAction.stop);
							mEnemyHeroCards.get(mLastEnemyIndex01).changeFightingState(AvatarAction.stop);
						}

					}
				});
			}
		}).start();
	}

	/**
	 * Returns the live lists, so changes made by the caller affect this view.
	 */
	public ArrayList<FlopBattleHeroCard> getHeroCards(boolean self) {
		return self ? mSelfHeroCards : mEnemyHeroCards;
	}

	/**
	 * 强制退出战斗
	 * 
	 * @param b
	 */
	public void exitNow(boolean b) {
		// Dialogs are dismissed even when b is false.
		if (mEntrustDialog != null)
			mEntrustDialog.dismiss();
		if (mSkipFightDialog != null)
			mSkipFightDialog.dismiss();
		isForcedExit = b;
		if (isForcedExit) {
			{// 重置
				if (mAttackerAvatarSprite != null) {
					// Clear the listener so the attacker's return does not trigger anything after
					// the reset.
					mAttackerAvatarSprite.setGoHomeListener(null);
				}

			}
			refreshView();
			// 战报
			mBattleReport.Result = 2;
			// The report result is set before the prize is fetched, and the state becomes result
			// last.
			getPrize();
			mFightScene.setState(FightScene.State.result);
		}

	}

	private void refreshView() {
		// Avatars are detached later on the update thread. The card resets below run at once on
		// the calling thread.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				for (AvatarSprite as : ourHeros) {
					as.clearEntityModifiers();
					as.detachSelf();
				}
				for (AvatarSprite as : enemyHeros) {
					as.clearEntityModifiers();
					as.detachSelf();
				}

			}
		});
		for (FlopBattleHeroCard fb : mSelfHeroCards) {
			// Reset first, because the checks below depend on the avatar sprite afterwards.
			fb.resetAvatarSprite();
			if (fb.getAvatarSprite() != null) {
				fb.clearEntityModifiers();
				fb.setScale(1);
				fb.setAlpha(1);
				fb.setVisible(true);
			}
		}
		for (FlopBattleHeroCard fb : mEnemyHeroCards) {
			fb.resetAvatarSprite();
			if (fb.getAvatarSprite() != null) {
				fb.clearEntityModifiers();
				fb.setScale(1);
				fb.setAlpha(1);
				fb.setVisible(true);
			}
		}
		// All three effect arrays must be non-null here.
		for (Sprite s : bleedSprites) {
			s.setVisible(false);
		}
		for (Sprite s : dustSprites) {
			s.setVisible(false);
		}
		for (Sprite s : groundClashSprites) {
			s.setVisible(false);
		}

		makeSelfLifeFull();

	}
}
