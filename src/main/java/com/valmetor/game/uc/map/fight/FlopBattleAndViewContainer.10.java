package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import java.util.ArrayList;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public class FlopBattleAndViewContainer extends AndviewContainer
        implements AndviewContainer.TouchEventListener, GameEventListener {

	/**
	 * Self hero centre x, enemy hero centre x, and the shared ground y.
	 */
	private static final int[] HERO_POS = new int[] { 250, 610, 400 };
	private static final int[] BLEED_POS = new int[] { 344, 476 };
	private AvatarSprite attacker;
	private AndviewContainer atkCtn;
	private AvatarSprite defenser;
	private AndviewContainer defCtn;
	
	/** 我方卡牌的剩余兵力. */
	private int mSelfTotalArmy;

	/** 我方将领的存活状态. */
	private ArrayList<Boolean> mSelfHeroLived;
	/** 敌方将领的存活状态. */
	private ArrayList<Boolean> mEnemyHeroLived;
	/** 我方将领. */
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
	/** 敌方将领. */
	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;

	/** 我方将领avatar. */
	private ArrayList<AvatarFigure> mSelfAvatarFigures;
	/** 敌方将领avatar. */
	private ArrayList<AvatarFigure> mEnemyAvatarFigures;
	
	/** 外部因素提高的攻击. */
	private int mEnemyAtkExternal;
	
	private int lastClickHeroIndex;
	
	private long mLastTouchTime;

	/**
	 * 敌方反击.
	 */
	private void enemyReattack() {
		// Touch input stays off and isAnimating stays set for the whole counterattack.
		unregisterAllTouchArea();
		isAnimating = true;

		final int elasticAtk = calcEnemyAtkEx();

		// The extra attack is kept only for this round; it is cleared when the round ends without
		// a battle end.
		mEnemyAtkExternal = elasticAtk;
		showEnemyAtkExternalHint(false);

		final int sIndex = lastClickHeroIndex;
		// Counterattack target search starts from sIndex - 1 when the enemy card in the same slot
		// exists and is alive, otherwise from -1. For example, sIndex 2 with enemy 2 alive gives
		// 1. The byte cast holds only while indices stay below 128.
		final int eIndexTmp = (sIndex < mEnemyHeroLived.size() && mEnemyHeroLived
				.get(sIndex)) ? (sIndex - 1) : -1;

		final int eIndex = calcNextEnemyHero((byte) eIndexTmp);
		AndLog.d("FlopBattleAndViewContainer", "reattack: sIndex=" + sIndex + ", eIndexTmp="
				+ eIndexTmp + ", eIndex=" + eIndex);

		int dam = calcAttackConsume(mEnemyAvatarFigures.get(eIndex),
				mSelfAvatarFigures.get(sIndex), elasticAtk, false);

		// 首场战斗第二回合使用固定伤害
		if (isFirstBattle && roundCount == 2) {
			// This overrides the calculated damage, and leftHp, the army loss and the life label
			// all use it.
			dam = 165;
		}

		final int damage = dam;
		// leftHp is not clamped and may be negative; the same value later drives attacked() and
		// the death branch of the animation.
		int leftHp = mSelfHeroCards.get(sIndex).getLife() - dam;
		if (leftHp <= 0) {
			// Army and alive state change now, before the animation, so getIfWin below sees the
			// hero's death.
			mSelfTotalArmy -= mSelfAvatarFigures.get(sIndex).getTotalAttrib(
					Player.Attrib.army);
			mSelfHeroLived.set(sIndex, false);
		}

		final boolean wins = getIfWin(true);

		// Both cards hide during the fight animation and reappear when it finishes.
		mSelfHeroCards.get(sIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mSelfHeroCards.get(sIndex)));
		mEnemyHeroCards.get(eIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mEnemyHeroCards.get(eIndex)));

		// anim
		attacker = getAvatar(sIndex, 0.8f);
		// Both containers are made together once and reused, so checking atkCtn alone is enough.
		if (atkCtn == null) {
			atkCtn = new AndviewContainer(800, 480);
			defCtn = new AndviewContainer(800, 480);
			attachChild(atkCtn);
			attachChild(defCtn);
		}
		defenser = getAvatar(eIndex + 5, 0.8f);

		// Avatars are drawn at 0.8 scale, centred on the x in HERO_POS with feet on HERO_POS[2]. A
		// 200×300 avatar is placed at (170, 160).
		attacker.setPosition(HERO_POS[0] - attacker.getWidth() * 0.8f / 2,
				HERO_POS[2] - attacker.getHeight() * 0.8f);
		defenser.setFlippedHorizontal(true);
		defenser.setPosition(HERO_POS[1] - defenser.getWidth() * 0.8f / 2,
				HERO_POS[2] - defenser.getHeight() * 0.8f);
		// Both containers start each counterattack at the origin because earlier modifiers leave
		// them offset.
		atkCtn.setPosition(0, 0);
		defCtn.setPosition(0, 0);

		// The scene graph is changed on the engine update thread, as AndEngine requires for attach
		// and detach.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				attacker.detachSelf();
				defenser.detachSelf();
				atkCtn.attachChild(attacker);
				defCtn.attachChild(defenser);
			}
		});

		// Uses the positions set above, so it must follow them. A gap below -100 becomes 10;
		// otherwise 100 is added. For example, defender x 530, attacker x 170 and width 200 give
		// 530 - 170 - 160 = 200, so dist becomes 300.
		float dist = defenser.getX() - attacker.getX()
				- attacker.getWidth() * 0.8f;
		AndLog.d("FlopBattleAndViewContainer", "dist=" + dist);
		if (dist < -100) {
			dist = 10;
		} else {
			dist = dist + 100;
		}

		IEntityModifier delm2 = new DelayModifier(0.75f);
		// A dead hero is flung away, then removed, and its container is reset so the next avatar
		// is not offset.
		IEntityModifier dieOutm2 = new SequenceEntityModifier(
				new MoveByModifier(0.15f, -200, -250, new ModifierListener() {
					@Override
					public void modifierFinished() {
						GameContext.getEngine().runOnUpdateThread(
								new Runnable() {
									@Override
									public void run() {
										atkCtn.detachChild(attacker);
										atkCtn.setPosition(0, 0);
									}
								});
					}
				}));

		// The x steps (-0.05, -0.15, +0.2 of dist) and y steps (-15, +10, +5) sum to zero, so a
		// surviving hero returns to place.
		IEntityModifier shakem2 = new SequenceEntityModifier(
				new MoveByModifier(0.1f, -0.05f * dist, -15), new MoveByModifier(
						0.1f, -0.15f * dist, 10), new MoveByModifier(0.15f,
						0.2f * dist, 5));

		final float fdist = dist;
		IEntityModifier mvForwardm2 = new SequenceEntityModifier(
				delm2,
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_PREPARE);

						for (int i = 0; i < groundClashSprites.length; i++) {
							groundClashSprites[i].setFlippedHorizontal(true);
						}
						groundClashSprites[0].setPosition(
								defenser.getX() + defenser.getWidth() * 0.8f
										- groundClashSprites[0].getWidth() / 2,
								defenser.getY() + defenser.getHeight() * 0.8f
										- groundClashSprites[0].getHeight()
										+ 38);
						groundClashSprites[0].setVisible(true);
					}
				}),
				
				new DelayModifier(0.05f, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						groundClashSprites[0].setVisible(false);
						groundClashSprites[1].setPosition(
								defenser.getX() + defenser.getWidth() * 0.8f
										- groundClashSprites[1].getWidth() / 2,
								defenser.getY() + defenser.getHeight() * 0.8f
										- groundClashSprites[1].getHeight()
										+ 38);
						groundClashSprites[1].setVisible(true);
					}
				}),
				
				new MoveByModifier(0.05f, -0.1f * fdist, 0, new ModifierListener() {

					@Override
					public void modifierFinished() {
						groundClashSprites[1].setVisible(false);

						groundClashSprites[2].setPosition(
								defenser.getX() + defenser.getWidth() * 0.8f
										/ 2
										- groundClashSprites[2].getWidth()
										/ 2,
								defenser.getY() + defenser.getHeight() * 0.8f
										- groundClashSprites[2].getHeight()
										+ 38);
						groundClashSprites[2].setAlpha(0.59f);
						groundClashSprites[2].setVisible(true);
						groundClashSprites[2].registerEntityModifier(
								new MoveByModifier(0.15f, -fdist * 0.55f, 0, new ModifierListener() {
									
									@Override
									public void modifierFinished() {
										groundClashSprites[2].setVisible(false);
									}
								}));
					}
					
				}),
				

				new MoveByModifier(0.2f, -fdist * 0.95f, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_BOMB);

						// Bleed effects use a fixed x and the defender's vertical middle.
						bleedSprites[0].setPosition(BLEED_POS[0]
								- bleedSprites[0].getWidth() / 2, defenser.getY()
								+ defenser.getHeight() * 0.8f / 2
								- bleedSprites[0].getHeight() / 2);
						bleedSprites[0].setVisible(true);
					}
				}),
				
				
				new MoveByModifier(0.05f, -fdist * 0.05f, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						
						bleedSprites[0].setVisible(false);
						bleedSprites[1].setPosition(BLEED_POS[0]
								- bleedSprites[1].getWidth() / 2, defenser.getY()
								+ defenser.getHeight() * 0.8f / 2
								- bleedSprites[1].getHeight() / 2);
						bleedSprites[1].setVisible(true);

						attacker.doAction(AvatarAction.cry);

						if (leftHp <= 0) {
							// 挂了
							atkCtn.registerEntityModifier(dieOutm2);
						} else {
							atkCtn.registerEntityModifier(shakem2);
						}

						AndviewContainer lif = FlopBattleHeroCard.createLife(
								damage, false);
						// Keeps a reference to the newest damage label.
						currentLifeView = lif;
						lif.setScale(3);
						lif.setPosition(HERO_POS[0] + 18 - lif.getWidth() * 2,
								230 - lif.getHeight() * 2);
						attachChild(lif);
					}
				}),
				
				
				
				new MoveByModifier(0.1f, 0.1f * fdist, -15, new ModifierListener() {

					@Override
					public void modifierFinished() {
						bleedSprites[1].setVisible(false);

						bleedSprites[2].setPosition(BLEED_POS[0]
								- bleedSprites[2].getWidth() / 2, defenser.getY()
								+ defenser.getHeight() * 0.8f / 2
								- bleedSprites[2].getHeight() / 2);
						bleedSprites[2].setVisible(true);
					}
					
				}),
				
				
				
				new MoveByModifier(0.1f, 0.1f * fdist, 15, new ModifierListener()  {

					@Override
					public void modifierFinished() {
						bleedSprites[2].setVisible(false);

						bleedSprites[3].setPosition(BLEED_POS[0]
								- bleedSprites[3].getWidth() / 2, defenser.getY()
								+ defenser.getHeight() * 0.8f / 2
								- bleedSprites[3].getHeight() / 2);
						bleedSprites[3].setVisible(true);
					}
					
				})
				,
				
				
				
				
				new MoveByModifier(0.1f, 0.05f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						bleedSprites[3].setVisible(false);
					}
				}),
				
				
				
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_FLY);

						for (int i = 0; i < dustSprites.length; i++) {
							dustSprites[i].setFlippedHorizontal(false);
						}

						dustSprites[0].setPosition(
								defCtn.getX() + defenser.getX()
										- dustSprites[0].getWidth() / 2,
								defenser.getY() + defenser.getHeight() * 0.8f
										- dustSprites[0].getHeight() * 0.4f);
						dustSprites[0].setVisible(true);
					}
				}),
				
				new MoveByModifier(0.1f, 0.2f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[1].setVisible(true);

						// The dust trail steps forward by 0.28·fdist at each stage while the
						// earlier sprites take its old place.
						dustSprites[0].setPosition(
								dustSprites[0].getX() + fdist * 0.28f,
								dustSprites[0].getY());
						attacker.doAction(AvatarAction.stop);
					}
				}),
				
				
				new MoveByModifier(0.1f, 0.2f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						
						setSameCenter(dustSprites[2], dustSprites[1]);
						dustSprites[2].setVisible(true);

						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[0].setPosition(
								dustSprites[0].getX() + fdist * 0.28f,
								dustSprites[0].getY());
					}
				}),
				
				
				
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						
						dustSprites[0].setVisible(false);

						setSameCenter(dustSprites[2], dustSprites[1]);
						setSameCenter(dustSprites[1], dustSprites[0]);
					}
				}),
				
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[1].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
					}
				}),
				
				new MoveByModifier(0.05f, 0.1f * fdist, 0, new ModifierListener() {
					
					@Override
					public void modifierFinished() {
						dustSprites[2].setVisible(false);
						defenser.doAction(AvatarAction.stop);
						
					}
				}),
				new DelayModifier(0.6f));

		// Card damage and the army bar are shown only after the animation. The battle ends on a
		// win or when the own army reaches zero; otherwise the touch timer restarts and the AI is
		// told the round is over.
		mvForwardm2.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						attacker.detachSelf();
						defenser.detachSelf();
					}
				});
				mSelfHeroCards
						.get(sIndex)
						.registerEntityModifier(getHeroCardAppearModifier(mSelfHeroCards.get(sIndex)));
				mEnemyHeroCards
						.get(eIndex)
						.registerEntityModifier(getHeroCardAppearModifier(mEnemyHeroCards.get(eIndex)));

				mSelfHeroCards.get(sIndex).attacked(damage, false, leftHp);

				if (leftHp <= 0) {
					updateSelfArmyBarWidth();
				}

				if (wins || mSelfTotalArmy <= 0) {

					delayBattleEnd(0.5f, false, (!wins));
				} else {
					AndLog.d("NewFight",
							"EnemyReattack:" + AISystem.getInstance().isEntrusted());

					mLastTouchTime = System.currentTimeMillis();
					AISystem.getInstance().onRoundOver();
					mEnemyAtkExternal = 0;
				}
			}

		});
		defCtn.registerEntityModifier(mvForwardm2);
		// Fires after the 0.75 s opening delay, so the enemy strikes pose as it starts moving.
		delm2.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				defenser.doAction(AvatarAction.attack);
			}
		});
	}
	
	
	/** 回合数. */
	private int roundCount;
	private boolean isFirstBattle;
	
	private Sprite[] dustSprites;
	private Sprite[] bleedSprites;
	private boolean isAnimating;
	private AndviewContainer currentLifeView;
	private Sprite[] groundClashSprites;
	
}
