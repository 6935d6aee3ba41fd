package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener {

	/**
	 * The order must match showResult: win with isArmyUp is 0, win is 1, loss with isArmyUp is 2,
	 * loss is 3.
	 */
	private static final String[] resultArray = new String[] { "zd_win02.png", "zd_win01.png", "zd_lose02.png", "zd_lose01.png" };

	private int mSelfAtkExternal, mEnemyAtkExternal;

	private AndButton3 guideView2;
	private Sprite mEnemyAttackAdditionShow, mSelfAttackAdditionShow;
	private Sprite[] resultIconSprites;
	private Sprite[] selfAttackAdditionShowSprites, enemyAttackAdditionShowSprites;
	private Rectangle mMaskRectangle;
	private AndviewContainer skillTip;
	private FightScene mFightScene;
	private boolean isRoundOver;
	private final ResourceFacade resource;

	/******************************* animator ***************************************************/

	/* 英雄卡牌消失动画 */
	private IEntityModifier getHeroCardDisappearModifier(final FlopBattleHeroCard card) {
		// Swells to 1.05 in 0.15s, then shrinks to 0.3 while fading out in 0.2s. The card is
		// hidden at the end; getHeroCardAppearModifier shows it again.
		IEntityModifier modifier01 = new SequenceEntityModifier(new ScaleAtModifier(0.15f, 1.0f, 1.05f, 45, 45), new ParallelEntityModifier(new ScaleAtModifier(0.2f, 1.05f, 0.3f, 45, 45), new AlphaModifier(0.2f,
				1.0f, 0.0f)));
		modifier01.addModifierListener(new ModifierListener() {
			public void modifierFinished() {
				MyMusicManager.getInstance().play(MyMusicManager.AVATAR_ATTACK_SHOW_DISMISS);
				card.setVisible(false);
			};
		});

		return modifier01;
	}

	/* 英雄卡牌出现动画 */
	private IEntityModifier getHeroCardAppearModifier(final FlopBattleHeroCard card) {
		// Fades in while shrinking 1.5 → 0.9, then settles to 1.0, 0.35s in all. The sound, avatar
		// reset and visibility happen at start because the disappear effect left the card hidden.
		IEntityModifier modifier01 = new SequenceEntityModifier(new ParallelEntityModifier(new AlphaModifier(0.2f, 0.0f, 1.0f), new ScaleAtModifier(0.2f, 1.5f, 0.9f, 45, 45)), new ScaleAtModifier(0.15f, 0.9f,
				1.0f, 45, 45));
		modifier01.addModifierListener(new ModifierListener() {

			public void modifierFinished() {
			};

			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				MyMusicManager.getInstance().play(MyMusicManager.AVATAR_ATTACK_SHOW_DISMISS);
				card.resetAvatarSprite();
				card.setVisible(true);
			}
		});

		return modifier01;
	}

	/***************************************************************************************************/

	/***************************************** 攻击加成效果 *************************************************************/
	private void showSelfAtkExternalHint(boolean toFlop) {
		for (Sprite tempSprite : selfAttackAdditionShowSprites) {
			tempSprite.setVisible(false);
		}
		// Requires mSelfAttackAdditionShow to be set before the first call.
		mSelfAttackAdditionShow.setVisible(false);

		if (toFlop) {
			// The flop state always uses the last sprite, placed at (130, 54) with no animation.
			mSelfAttackAdditionShow = selfAttackAdditionShowSprites[selfAttackAdditionShowSprites.length - 1];
			mSelfAttackAdditionShow.setPosition(130, 54);

		} else {
			int idx = 0;

			// 100 skips the centered two-line intro and only pulses the corner badge.
			if (mSelfAtkExternal == 100) {
				mSelfAttackAdditionShow = selfAttackAdditionShowSprites[0];
				mSelfAttackAdditionShow.setPosition(-43.54f, 23.5f);

				mSelfAttackAdditionShow.registerEntityModifier(new SequenceEntityModifier(
						new ScaleAtModifier(0.14f, 0.27f, 0.50f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2), new ScaleAtModifier(0.14f, 0.50f, 0.31f, mSelfAttackAdditionShow
								.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2)));
			} else {
				// Only 110, 120 and 150 pick a badge; any other value leaves idx at 0.
				switch (mSelfAtkExternal) {
				case 110:
					idx = 1;
					break;
				case 120:
					idx = 2;
					break;
				case 150:
					idx = 3;
					break;
				}

				mSelfAttackAdditionShow = selfAttackAdditionShowSprites[idx];
				// Needs an entry at idx + 3, which is entry 4 to 6 for 110, 120 and 150. A value
				// outside the switch leaves idx at 0 and reads entry 3.
				final Sprite firstLineSprite = selfAttackAdditionShowSprites[idx + 3];

				// 第一段放大
				firstLineSprite.setVisible(true);
				firstLineSprite.setAlpha(1.0f);
				IEntityModifier modifierFirstLine01 = new SequenceEntityModifier(new ScaleAtModifier(0.28f, 0.30f, 1.1f, firstLineSprite.getWidth() / 2, firstLineSprite.getHeight() / 2),
						new ScaleAtModifier(0.14f, 1.1f, 0.9f, firstLineSprite.getWidth() / 2, firstLineSprite.getHeight() / 2),
						new ScaleAtModifier(0.14f, 0.9f, 1.0f, firstLineSprite.getWidth() / 2, firstLineSprite.getHeight() / 2));
				// 第二段放大
				IEntityModifier modifierSecLine01 = new SequenceEntityModifier(new ScaleAtModifier(0.28f, 0.30f, 1.1f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2),
						new ScaleAtModifier(0.14f, 1.1f, 0.9f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2),
						new ScaleAtModifier(0.14f, 0.9f, 1.0f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2));

				// 第一段消失
				IEntityModifier modifierFirstLine02 = new SequenceEntityModifier(
						(modifierFirstLine01),
						// 消失
						new ParallelEntityModifier(
								new ScaleAtModifier(0.21000001f, 1.0f, 1.3f, firstLineSprite.getWidth() / 2, firstLineSprite.getHeight() / 2),
								// 透明度减小
								new AlphaModifier(0.21000001f, 1.0f, 0.0f)));
				// 消失事件
				modifierFirstLine02.addModifierListener(new IEntityModifier.IEntityModifierListener() {

					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {

					}

					public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
						firstLineSprite.setVisible(false);
					}
				});

				// 第二段消失
				IEntityModifier modifierSecLine02 = new SequenceEntityModifier(modifierSecLine01,
				// 停留
						new MoveByModifier(0.21000001f, 0f, 0f),
						new ScaleAtModifier(0.14f, 1.0f, 1.12f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2),
						new ParallelEntityModifier(
								// 缩小
								new ScaleAtModifier(0.28f, 1.12f, 0.27f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2),
								// 移动到目标位置
								new MoveModifier(0.28f, 147.0f, -43.54f, 293.0f, 23.5f)),
						new ScaleAtModifier(0.14f, 0.27f, 0.31f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2));

				// 设置初始位置
				firstLineSprite.setPosition(400 - firstLineSprite.getWidth() / 2, 153);
				firstLineSprite.registerEntityModifier(modifierFirstLine02);

				mSelfAttackAdditionShow.setPosition(400 - mSelfAttackAdditionShow.getWidth() / 2, 293);
				mSelfAttackAdditionShow.registerEntityModifier(modifierSecLine02);
			}

		}
		mSelfAttackAdditionShow.setVisible(true);
	}

	private void showSelfAtkExternalHint2(boolean toFlop) {
		for (Sprite tempSprite : selfAttackAdditionShowSprites) {
			tempSprite.setVisible(false);
		}
		mSelfAttackAdditionShow.setVisible(false);

		if (toFlop) {
			mSelfAttackAdditionShow = selfAttackAdditionShowSprites[selfAttackAdditionShowSprites.length - 1];
			mSelfAttackAdditionShow.setPosition(130, 54);
		} else {
			int idx = 0;
			AndLog.d("FlopBattleAndViewContainer", "SelfAtkExternal:" + mSelfAtkExternal);
			// Same value-to-index mapping as showSelfAtkExternalHint, but with no 100 case and no
			// centered intro; unknown values use sprite 0.
			switch (mSelfAtkExternal) {
			case 110:
				idx = 1;
				break;
			case 120:
				idx = 2;
				break;
			case 150:
				idx = 3;
				break;
			}

			mSelfAttackAdditionShow = selfAttackAdditionShowSprites[idx];
			mSelfAttackAdditionShow.setPosition(-43.54f, 23.5f);

			mSelfAttackAdditionShow.registerEntityModifier(new SequenceEntityModifier(
					new ScaleAtModifier(0.14f, 0.27f, 0.50f, mSelfAttackAdditionShow.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2), new ScaleAtModifier(0.14f, 0.50f, 0.31f, mSelfAttackAdditionShow
							.getWidth() / 2, mSelfAttackAdditionShow.getHeight() / 2)));
		}
		mSelfAttackAdditionShow.setVisible(true);
	}

	private void showEnemyAtkExternalHint(boolean toFlop) {
		for (Sprite tempSprite : enemyAttackAdditionShowSprites) {
			tempSprite.setVisible(false);
		}
		mEnemyAttackAdditionShow.setVisible(false);

		// The flop case keeps the last sprite wherever it already sits, since no position is set.
		if (toFlop) {
			mEnemyAttackAdditionShow = enemyAttackAdditionShowSprites[enemyAttackAdditionShowSprites.length - 1];
		} else {
			int idx = 0;
			// 100, 120, 130 and 200 map to sprites 0-3; any other value also uses sprite 0.
			switch (mEnemyAtkExternal) {
			case 100:
				idx = 0;
				break;
			case 120:
				idx = 1;
				break;
			case 130:
				idx = 2;
				break;
			case 200:
				idx = 3;
				break;
			}

			mEnemyAttackAdditionShow = enemyAttackAdditionShowSprites[idx];

			mEnemyAttackAdditionShow.setPosition(341.465f, 23.5f);
			// Pops 0.27 → 0.50 → 0.31 about its center over 0.28s and stays at 0.31.
			mEnemyAttackAdditionShow.registerEntityModifier(new SequenceEntityModifier(
					new ScaleAtModifier(0.14f, 0.27f, 0.50f, mEnemyAttackAdditionShow.getWidth() / 2, mEnemyAttackAdditionShow.getHeight() / 2), new ScaleAtModifier(0.14f, 0.50f, 0.31f, mEnemyAttackAdditionShow
							.getWidth() / 2, mEnemyAttackAdditionShow.getHeight() / 2)));
		}

		mEnemyAttackAdditionShow.setVisible(true);
	}

	/*********************************** 显示战斗结果 ************************************/
	private void showResult(boolean isSelfWin, boolean isArmyUp, final ModifierListener listener) {
		AndLog.d("FlopBattleAndViewContainer", "show result====================");
		int idx = 0;

		if (isSelfWin) {
			if (isArmyUp) {
				idx = 0;
			} else {
				idx = 1;
			}

			MyMusicManager.getInstance().play(MyMusicManager.WIN_FIGHT_RESULT);
		} else {
			if (isArmyUp) {
				idx = 2;
			} else {
				idx = 3;
			}
			MyMusicManager.getInstance().play(MyMusicManager.LOSE_FIGHT_RESULT);
		}

		// The 800×480 half-black mask is made once and reused; the icon is centered on (400, 240),
		// its middle.
		if (mMaskRectangle == null) {
			mMaskRectangle = new Rectangle(0, 0, 800, 480);
			mMaskRectangle.setColor(0, 0, 0, 0.5f);
		}

		// Result sprites are built on first use per index and then reused, so resultIconSprites
		// needs four slots.
		if (resultIconSprites[idx] == null) {
			resultIconSprites[idx] = new Sprite(0, 0, resource.getTextureRegion(resultArray[idx]));
		}

		final Sprite resultIcon = resultIconSprites[idx];
		resultIcon.setScale(1.0f);

		// 放大 + 缓冲 + 停留
		IEntityModifier modifierFirstLine01 = new SequenceEntityModifier(// 第一阶段显示
				new ScaleAtModifier(0.28f, 0.3f, 1.1f, resultIcon.getWidth() / 2, resultIcon.getHeight() / 2),
				// 第二阶段缓冲
				new ScaleAtModifier(0.14f, 1.1f, 0.9f, resultIcon.getWidth() / 2, resultIcon.getHeight() / 2),
				// 第三阶段缓冲
				new ScaleAtModifier(0.14f, 0.9f, 1.0f, resultIcon.getWidth() / 2, resultIcon.getHeight() / 2),
				// 第四阶段显示
				new ScaleAtModifier(0.7f, 1.0f, 1.0f, resultIcon.getWidth() / 2, resultIcon.getHeight() / 2));

		// 放置到中间
		resultIcon.setPosition(400 - resultIcon.getWidth() / 2, 240 - resultIcon.getHeight() / 2);
		// Scene-graph changes go through runOnUpdateThread so they happen between engine updates.
		// The icon leaves any old parent and the mask is emptied, so only one result icon is
		// shown.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			public void run() {
				resultIcon.detachSelf();
				mMaskRectangle.detachChildren();
				mMaskRectangle.attachChild(resultIcon);
			}
		});

		// 消失事件
		modifierFirstLine01.addModifierListener(new IEntityModifier.IEntityModifierListener() {

			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			}

			// Fires after 1.26s (0.28+0.14+0.14+0.7, the last stage being a 0.7s hold at scale
			// 1.0). The caller's listener runs before the scene enters State.result.
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					public void run() {
						mMaskRectangle.detachSelf();
					}
				});

				refreshView();
				if (listener != null) {
					listener.modifierFinished();
				}
				mFightScene.setState(FightScene.State.result);
			}
		});

		// A reused icon may still be running its previous sequence. Clearing it first keeps an old
		// finish listener from running refreshView, the listener and the state change a second
		// time.
		resultIcon.clearEntityModifiers();
		resultIcon.registerEntityModifier(modifierFirstLine01);

		// 显示遮罩
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			// Detaching first lets the reused mask be attached again without a second parent. As
			// the last child added, it draws above the battle view.
			public void run() {
				mMaskRectangle.detachSelf();
				attachChild(mMaskRectangle);
			}
		});
	}

	/*********************************** 新手引导 ***************************************/

	private void createStageGudieView() {
	}

	private void createStageGudieView1() {
		// While the guide is shown, only its button takes touches.
		unregisterAllTouchArea();
		guideView2 = new AndButton3(330, 124) {
			protected void onClick(AndButton3 andButton3) {
				// The tip is made once, so a second click reuses it instead of stacking another.
				if (skillTip == null) {
					skillTip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "点击释放技能");
					FlopBattleAndViewContainer.this.attachChild(skillTip);
					skillTip.setPosition(114, 35);
				}
				// The tip fades over 4s, then is detached on the update thread and cleared so a
				// later click can rebuild it.
				IEntityModifier modifier = new AlphaModifier(4, 1f, 0f);
				modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
					}

					public void onModifierFinished(IModifier<IEntity> arg0,
							IEntity arg1) {
						GameContext.getEngine().runOnUpdateThread(new Runnable() {

							public void run() {
								if (skillTip != null) {
									skillTip.detachSelf();
									skillTip = null;
								}
							}
						});
					}
				});
				skillTip.registerEntityModifier(modifier);
				// Touch areas come back, then the guide button is dropped from them and detached.
				registerAllTouchArea();
				FlopBattleAndViewContainer.this.unRegisterTouchArea(guideView2);
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					public void run() {
						if (guideView2 != null) {
							guideView2.detachSelf();
						}
						guideView2 = null;
					}
				});

				// The round-over flag is reset before the guide-cleared event is dispatched.
				isRoundOver = false;
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.clear_new_player_guide);

			}
		};
		Text messageText = new Text(3, 26, ResourceFacade.font_brown_22, "武将被击败后，将减少与其带\n兵量一样的士兵。对方士兵全\n部耗尽，则我方胜利。");
		Text clickContinue = new Text(200, 103, ResourceFacade.font_brown_22, "点此继续");

		AndviewContainer container1 = new AndviewContainer(305, 124);
		container1.attachChild(messageText);
		container1.attachChild(clickContinue);
		AndviewContainer container = UiTools.createGuidanceBackGround(330, 124, (byte) 0);
		guideView2.setNormalBg(container);
		guideView2.setContent(container1);
		guideView2.setPosition(420, 40);
		attachChild(guideView2);
		registerTouchArea(guideView2);
	}

}
