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
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * The container for the flop battle view. It plays each normal attack round as chained entity
 * modifiers.
 */
public class FlopBattleAndViewContainer extends AndviewContainer implements
		AndviewContainer.TouchEventListener, GameEventListener {
	/**
	 * [0] is the self-side x, [1] the enemy-side x, and [2] the shared y of the heroes.
	 */
	private static final int[] HERO_POS = { 250, 610, 400 };

	/**
	 * Centre x of the bleed effects. [0] is used when the enemy strikes the self side, and [1]
	 * when self strikes the enemy.
	 */
	private static final int[] BLEED_POS = { 344, 476 };

	private byte mSelfHeroToWarIndex, mEnemyHeroToWarIndex;
	private int roundCount;
	private int mSelfTotalArmy, mEnemyTotalArmy;
	private int mSelfAtkExternal, mEnemyAtkExternal;
	/** 英雄存活情况 */
	private ArrayList<Boolean> mSelfHeroLived, mEnemyHeroLived;
	/** 英雄卡 */
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards,
			mEnemyHeroCards;

	/** avatar */
	private ArrayList<AvatarFigure> mSelfAvatarFigures,
			mEnemyAvatarFigures;
	/** 背景 */
	private AndviewContainer mBackGroundSprite;

	/**
	 * Together with roundCount == 1, this selects the fixed first counter hit.
	 */
	private boolean isFirstBattle;
	/** 生命 */
	private AndviewContainer currentLifeView;

	/**
	 * Set when a round closes without ending the battle.
	 */
	private long mLastTouchTime;
	private boolean isAnimating;

	/**
	 * These carry the avatars during moves and are reset to (0, 0) each round.
	 */
	private AndviewContainer atkCtn, defCtn;
	private AvatarSprite attacker, defenser;

	private Sprite[] groundClashSprites;
	private Sprite[] bleedSprites;
	private Sprite[] dustSprites;

	// 普通攻击效果
	private void normalAtkAnim() {
		// Touch is turned off so no new input lands while the round plays.
		unregisterAllTouchArea();
		isAnimating = true;

		AvatarFigure selfFigure = mSelfAvatarFigures.get(mSelfHeroToWarIndex);
		AvatarFigure enemyFigure = mEnemyAvatarFigures
				.get(mEnemyHeroToWarIndex);

		final int selfHitDamage = calcAttackConsume(selfFigure, enemyFigure,
				mSelfAtkExternal, true);
		// Final copies for the anonymous listeners. Their callbacks run later, after fields such
		// as mEnemyAtkExternal may have changed.
		final int sIndex = mSelfHeroToWarIndex;
		final int eIndex1 = mEnemyHeroToWarIndex;
		AndLog.d("FlopBattleAndViewContainer", "SelfDamage:" + selfHitDamage);
		AndLog.d("FlopBattleAndViewContainer",
				"EnemyLeftHp:" + mEnemyHeroCards.get(eIndex1).getLife());
		final int enemyLeftHp = mEnemyHeroCards.get(eIndex1).getLife()
				- selfHitDamage;

		// The enemy bonus is stored before the counter damage uses it.
		final int enemyAtkEx = calcEnemyAtkEx();
		mEnemyAtkExternal = enemyAtkEx;
		showEnemyAtkExternalHint(false);
		// A hit that leaves HP at 0 or below kills the hero. Its army leaves the enemy total,
		// which then gates the skill pick, the win check and the hero swap.
		if (enemyLeftHp <= 0) {
			mEnemyHeroLived.set(eIndex1, false);
			mEnemyTotalArmy -= mEnemyAvatarFigures
					.get(eIndex1).getAttrib(Player.Attrib.army);
		}
		// -1 means no enemy skill this round. This is always the case once the enemy army is gone.
		final int enemySkillIndex = mEnemyTotalArmy > 0 ? getEnemySkillIndex()
				: -1;
		// The next enemy hero is computed even if the current one survives. targIdx is whoever
		// strikes back: the survivor or its replacement.
		final int eIndex2 = calcNextEnemyHero((byte) eIndex1);
		final int targIdx = enemyLeftHp > 0 ? eIndex1 : eIndex2;

		// This is evaluated after the death bookkeeping above, so it reflects this hit.
		final boolean selfWin = getIfWin(false);
		final int selfLeftHp;
		final int enemyHitDamage;
		// The enemy only counterattacks if self has not won and no skill is pending. Otherwise the
		// placeholders 1 and 0 are set, and they are read only by the defForward chain.
		if (!selfWin && enemySkillIndex == -1) {
			// On the first battle's first round, the enemy's counter is the fixed value 391.
			if (isFirstBattle && roundCount == 1) { // 对手第一回合固定攻击
				enemyHitDamage = 391;
				selfLeftHp = mSelfHeroCards.get(0).getLife()
						- enemyHitDamage;
			} else {
				enemyHitDamage = calcAttackConsume(
						mEnemyAvatarFigures.get(targIdx),
						mSelfAvatarFigures.get(sIndex), enemyAtkEx,
						false);
				selfLeftHp = mSelfHeroCards.get(sIndex).getLife()
						- enemyHitDamage;
			}
			if (selfLeftHp <= 0) {
				mSelfHeroLived.set(sIndex, false);
				mSelfTotalArmy -= selfFigure.getTotalAttrib(Player.Attrib.army);
			}
		} else {
			enemyHitDamage = 1;
			selfLeftHp = 0;
		}
		// This runs after self's death bookkeeping, so it reflects the counter hit.
		final boolean enemyWins = getIfWin(true);

		AndLog.d("FlopBattleAndViewContainer", "normal atk. values for anim: sIndex=" + sIndex
				+ ", eIndex1=" + eIndex1 + ", eIndex2=" + eIndex2
				+ ", leftHp=" + enemyLeftHp + ", wins=" + selfWin
				+ ", leftHp2=" + selfLeftHp);

		// Both cards hide while the avatars fight. They reappear through getHeroCardAppearModifier
		// when the round resolves.
		mSelfHeroCards.get(sIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mSelfHeroCards.get(sIndex)));
		mEnemyHeroCards.get(eIndex1).registerEntityModifier(
				getHeroCardDisappearModifier(mEnemyHeroCards.get(eIndex1)));

		final float avatarScale = 0.8f;
		atkCtn.setPosition(0, 0);
		defCtn.setPosition(0, 0);
		attacker = getAvatar(sIndex, avatarScale);
		// Enemy avatars are requested with an offset of 5 on the enemy index.
		defenser = getAvatar(eIndex1 + 5, avatarScale);

		// 设置avatar位置
		attacker.setPosition(HERO_POS[0] - 144,
				HERO_POS[2] - 208);
		AndLog.d("FlopBattleAndViewContainer", "Avatar attacker X:" + attacker.getX() + "  Y:"
				+ attacker.getY());
		// With HERO_POS, the attacker sits at (106, 192) and the defender at (466, 192).
		defenser.setPosition(HERO_POS[1] - 144,
				HERO_POS[2] - 208);
		AndLog.d("FlopBattleAndViewContainer", "Avatar defenser X:" + defenser.getX() + "  Y:"
				+ defenser.getY());
		// Mirrored to face the attacker.
		defenser.setFlippedHorizontal(true);

		float delayBeforeTheAction = 0.1f;

		// After 0.1 s the avatars are moved into atkCtn and defCtn, so that moving a container
		// carries its avatar. Each avatar is detached first so it has a single parent. The
		// background sprite only serves as the timer.
		DelayModifier delayModifier = new DelayModifier(delayBeforeTheAction,
				new ModifierListener() {
					@Override
					public void modifierFinished() {
						GameContext.getEngine().runOnUpdateThread(
								new Runnable() { // attacker, defender要放入container内，要修改游戏UI，runOnUpdateThread
									@Override
									public void run() {
										attacker.detachSelf();
										defenser.detachSelf();
										atkCtn.attachChild(attacker);
										defCtn.attachChild(defenser);
									}
								});
					}
				});
		mBackGroundSprite.registerEntityModifier(delayModifier);

		// Gap between the defender's x and the attacker's right edge at 0.8 scale. With the x
		// values 466 and 106 and a width of 300: 360 − 240 = 120, plus 100 gives a _d of 220.
		// Every move distance below scales with _d.
		float delta = defenser.getX() - attacker.getX() - attacker.getWidth()
				* 0.8f;
		AndLog.d("FlopBattleAndViewContainer", "dist=" + delta + ", def-x=" + defenser.getX() + ", atk-x="
				+ attacker.getX() + ", atk-w=" + attacker.getWidth());
		// An overlap of more than 100 px would give a negative _d and reverse every move, so a
		// small fixed distance is used instead.
		if (delta < -100) { // x轴重叠
			delta = 10;
		} else {
			delta += 100; // 缓冲
		}
		final float _d = delta;

		float delayAf = 0.3f, moveSmall = 0.05f, moveMid = 0.1f, moveBig = 0.15f, moveBigger = 0.2f;

		/* -------动作-------- */
		IEntityModifier delayTilAtkFwd, delayTilAtkBack;
		// The attacker starts after 1.05 s, leaving room for the 0.1 s reparenting and the card
		// fade. The defender's counter waits 0.3 s once defForward is registered.
		delayTilAtkFwd = new DelayModifier(1.05f);
		delayTilAtkBack = new DelayModifier(delayAf);

		// The loser flies off up and to the right (400, −250) over 0.15 s. Its container is then
		// emptied and reset to the origin, as at the start of each round.
		final IEntityModifier defDieOut = new SequenceEntityModifier(
				new MoveByModifier(moveBigger - 0.05f, 400, -250,
						new ModifierListener() {
							@Override
							public void modifierFinished() {
								GameContext.getEngine().runOnUpdateThread(
										new Runnable() { // 要修改游戏UI，runOnUpdateThread
											@Override
											public void run() {
												defCtn.detachChild(defenser);
												// Reset so the next round's moves start from the
												// origin.
												defCtn.setPosition(0, 0);
											}
										});
							}
						}));
		// The same exit for the attacker, moving to the upper left.
		final IEntityModifier atkDieOut = new SequenceEntityModifier(
				new MoveByModifier(moveBigger - 0.05f, -200, -250,
						new ModifierListener() {
							@Override
							public void modifierFinished() {
								GameContext.getEngine().runOnUpdateThread(
										new Runnable() { // 要修改游戏UI，runOnUpdateThread
											@Override
											public void run() {
												atkCtn.detachChild(attacker);
												atkCtn.setPosition(0, 0);
											}
										});
							}
						}));
		final IEntityModifier defShake, atkShake;
		// Each shake returns its container to where it started. The x steps 0.05, 0.15 and −0.2 of
		// _d sum to 0, and the y steps −15, 10 and 5 sum to 0.
		defShake = new SequenceEntityModifier(new MoveByModifier(moveMid, _d
				* moveSmall, -15), new MoveByModifier(moveMid, _d * 0.15f, 10),
				new MoveByModifier(moveBig, -_d * 0.2f, 5));
		atkShake = new SequenceEntityModifier(new MoveByModifier(moveMid, -_d
				* moveSmall, -15), new MoveByModifier(moveMid, -_d * 0.15f, 10),
				new MoveByModifier(moveBig, _d * 0.2f, 5));

		// The charge covers 95% of _d.
		float _dd = _d * 0.95f;
		final float _lastDd = _dd;
		// The defender's counter charge ends where it began. Its x moves, in units of _d, are +0.1
		// −0.1 −0.95 −0.05 +0.1 +0.1 +0.05 +0.05 +0.2 +0.2 +0.1 +0.1 +0.1, which sum to 0, and its
		// y moves of −15 and +15 cancel.
		final IEntityModifier defForward = new SequenceEntityModifier(delayTilAtkBack,
				new MoveByModifier(0.05f, _d * 0.1f, 0f,
				new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_PREPARE);
						// 地裂
						for (int i = 0; i < groundClashSprites.length; i++) {
							// Flipped because the defender's cracks trail a leftward charge.
							groundClashSprites[i].setFlippedHorizontal(true);
						}
						// 左侧地裂
						groundClashSprites[0]
								.setPosition(
										defenser.getX()
												+ defenser.getWidth() * 0.8f
												- groundClashSprites[0]
														.getWidth() / 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												- groundClashSprites[0]
														.getHeight() + 38);
						groundClashSprites[0].setVisible(true);
					}
				}), new DelayModifier(0.05f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				groundClashSprites[0].setVisible(false);
				// 中间地裂
				groundClashSprites[1].setPosition(defenser.getX()
						+ defenser.getWidth() * 0.8f
						- groundClashSprites[1].getWidth() / 2f, defenser
						.getY()
						+ defenser.getHeight()
						* 0.8f
						- groundClashSprites[1].getHeight() + 38);
				groundClashSprites[1].setVisible(true);
			}
		}), new MoveByModifier(0.05f, -_d * 0.1f, 0f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				groundClashSprites[1].setVisible(false);
				// 面板地裂
				groundClashSprites[2].setPosition(defenser.getX()
						+ defenser.getWidth() * 0.8f / 2
						- groundClashSprites[2].getWidth() / 2f, defenser
						.getY()
						+ defenser.getHeight()
						* 0.8f
						- groundClashSprites[2].getHeight() + 38);
				groundClashSprites[2].setAlpha(0.59f);
				groundClashSprites[2].setVisible(true);
				groundClashSprites[2]
						.registerEntityModifier(new MoveByModifier(0.15f,
								-_d * 0.55f, 0f, new ModifierListener() {
									@Override
									public void modifierFinished() {
										groundClashSprites[2]
												.setVisible(false);
									}
								}));
			}
		}), new MoveByModifier(0.2f, -_lastDd, 0f, new ModifierListener() { // 向左突破
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_BOMB);
						// 血溅
						bleedSprites[0]
								.setPosition(
										BLEED_POS[0] - bleedSprites[0].getWidth()
												/ 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												/ 2f
												- bleedSprites[0].getHeight()
												/ 2f);
						bleedSprites[0].setVisible(true);
					}
				}), new MoveByModifier(0.05f, -_d * 0.05f, 0f, new ModifierListener() { // moveSmall
					@Override
					public void modifierFinished() {
						bleedSprites[0].setVisible(false);
						bleedSprites[1]
								.setPosition(
										BLEED_POS[0] - bleedSprites[1].getWidth()
												/ 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												/ 2f
												- bleedSprites[1].getHeight()
												/ 2f);
						bleedSprites[1].setVisible(true);

						// The attacker reacts to the counter hit, then leaves if its HP reached 0
						// or shakes otherwise.
						attacker.doAction(AvatarAction.cry);

						if (selfLeftHp <= 0) {
							atkCtn.registerEntityModifier(atkDieOut);
						} else {
							atkCtn.registerEntityModifier(atkShake);
						}

						// 伤害显示
						AndviewContainer lifeView = FlopBattleHeroCard
								.createLife(enemyHitDamage, false);
						// Keeps the most recent damage label.
						currentLifeView = lifeView;
						lifeView.setScale(3f);
						lifeView.setPosition(HERO_POS[0] + 18
								- (lifeView.getWidth() * 2f),
								230f
										- (lifeView.getHeight() * 2f));
						attachChild(lifeView);
					}
				}), new MoveByModifier(moveMid, moveMid * _d, -15, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[1].setVisible(false);
						bleedSprites[2]
								.setPosition(
										BLEED_POS[0] - bleedSprites[2].getWidth()
												/ 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												/ 2f
												- bleedSprites[2].getHeight()
												/ 2f);
						bleedSprites[2].setVisible(true);
					}
				}), new MoveByModifier(moveMid, moveMid * _d, 15, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[2].setVisible(false);
						bleedSprites[3]
								.setPosition(
										BLEED_POS[0] - bleedSprites[3].getWidth()
												/ 2f,
										defenser.getY()
												+ defenser.getHeight() * 0.8f
												/ 2f
												- bleedSprites[3].getHeight()
												/ 2f);
						bleedSprites[3].setVisible(true);
					}
				}), new MoveByModifier(moveMid, _d * moveMid * 0.5f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[3].setVisible(false);
					}
				}), new MoveByModifier(0.05f, _d * moveMid * 0.5f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_FLY);
						// 灰尘
						for (int i = 0; i < dustSprites.length; i++) {
							dustSprites[i].setFlippedHorizontal(false);
						}
						// defenser's x is local to defCtn, while the dust is placed in this
						// container. defCtn's offset is added to bridge the two.
						dustSprites[0].setPosition(defCtn.getX() + defenser.getX(), defenser.getY() + defenser.getHeight() * 0.8f - dustSprites[0].getHeight() * 0.4f);
						dustSprites[0].setVisible(true);
					}
				}), new MoveByModifier(moveMid, 0.2f * _d, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						// Trailing dust: each step moves sprite 1 onto sprite 0's spot and sprite
						// 2 onto sprite 1's. Sprite 0 then jumps ahead by 0.28 × _d.
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[1].setVisible(true);
						dustSprites[0].setPosition(dustSprites[0].getX() + _d * moveMid * 2.8f, dustSprites[0].getY());

						attacker.doAction(AvatarAction.stop);
					}
				}), new MoveByModifier(moveMid, 0.2f * _d, 0, new ModifierListener() {
					@Override
					public void modifierFinished() {
						setSameCenter(dustSprites[2], dustSprites[1]);
						dustSprites[2].setVisible(true);
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[0].setPosition(dustSprites[0].getX() + _d * moveMid * 2.8f, dustSprites[0].getY());

					}
				}), new MoveByModifier(0.05f, moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[0].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
						setSameCenter(dustSprites[1], dustSprites[0]);
			        }
				}), new MoveByModifier(0.05f, moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[1].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
			        }
				}), new MoveByModifier(0.05f, moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[2].setVisible(false);
						defenser.doAction(AvatarAction.stop);
			        }
				}), new DelayModifier(0.25f + 0.35f));

		// The attacker's charge mirrors defForward: +0.95 +0.05 forward, then −0.1 −0.1 −0.05
		// −0.05 −0.2 −0.2 −0.1 −0.1 −0.1 back, so atkCtn returns to x 0.
		IEntityModifier atkForward = new SequenceEntityModifier(delayTilAtkFwd,
				new MoveByModifier(
				0.05f, -_d * 0.1f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_PREPARE);
						groundClashSprites[0].setPosition(attacker.getX()
								- groundClashSprites[0].getWidth() / 2f,
								attacker.getY() + attacker.getHeight() * 0.8f
										- groundClashSprites[0].getHeight()
										+ 38);
						groundClashSprites[0].setVisible(true);
					}
				}), new DelayModifier(0.05f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				groundClashSprites[0].setVisible(false);
				groundClashSprites[1].setPosition(attacker.getX()
						- groundClashSprites[1].getWidth() / 2f,
						attacker.getY() + attacker.getHeight() * 0.8f
								- groundClashSprites[1].getHeight() + 38);
				groundClashSprites[1].setVisible(true);
			}
		}), new MoveByModifier(0.05f, _d * 0.1f, 0f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				groundClashSprites[1].setVisible(false);
				groundClashSprites[2]
						.setPosition(
								attacker.getX() + attacker.getWidth() * 0.8f
										/ 2f
										- groundClashSprites[2].getWidth() / 2f,
								attacker.getY() + attacker.getHeight() * 0.8f
										- groundClashSprites[2].getHeight()
										+ 38);
				groundClashSprites[2].setAlpha(0.59f);
				groundClashSprites[2].setVisible(true);
				groundClashSprites[2]
						.registerEntityModifier(new MoveByModifier(0.15f,
								_d * 0.55f, 0f, new ModifierListener() {
									@Override
									public void modifierFinished() {
										groundClashSprites[2]
												.setVisible(false);
									}
								}));
			}
		}), new MoveByModifier(0.25f, _lastDd, 0f, new ModifierListener() { // 向右突破
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_BOMB);
						// 血溅
						bleedSprites[0]
								.setPosition(
										BLEED_POS[1] - bleedSprites[0].getWidth()
												/ 2f,
										attacker.getY()
												+ attacker.getHeight() * 0.8f
												/ 2f
												- bleedSprites[0].getHeight()
												/ 2f);
						bleedSprites[0].setVisible(true);
					}
				}), new MoveByModifier(0.1f, _d * 0.05f, 0f, new ModifierListener() { // moveSmall
					@Override
					public void modifierFinished() {
						bleedSprites[0].setVisible(false);
						bleedSprites[1]
								.setPosition(
										BLEED_POS[1] - bleedSprites[1].getWidth()
												/ 2f,
										attacker.getY()
												+ attacker.getHeight() * 0.8f
												/ 2f
												- bleedSprites[1].getHeight()
												/ 2f);
						bleedSprites[1].setVisible(true);

						defenser.doAction(AvatarAction.cry);

						if (enemyLeftHp <= 0) {
							defCtn.registerEntityModifier(defDieOut);
						} else {
							defCtn.registerEntityModifier(defShake);
						}

						// 伤害显示
						AndviewContainer lifeView = FlopBattleHeroCard.createLife(selfHitDamage, false);
						currentLifeView = lifeView;
						lifeView.setScale(3f);
						lifeView.setPosition(HERO_POS[1]
								- (lifeView.getWidth() * 2f),
								230f
										- (lifeView.getHeight() * 2f));
						attachChild(lifeView);
					}
				}), new MoveByModifier(0.1f, -_d * moveMid, -15, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[1].setVisible(false);
						bleedSprites[2]
								.setPosition(
										BLEED_POS[1] - bleedSprites[2].getWidth()
												/ 2f,
										attacker.getY()
												+ attacker.getHeight() * 0.8f
												/ 2f
												- bleedSprites[2].getHeight()
												/ 2f);
						bleedSprites[2].setVisible(true);
					}
				}), new MoveByModifier(0.1f, -_d * moveMid, 15, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[2].setVisible(false);
						bleedSprites[3]
								.setPosition(
										BLEED_POS[1] - bleedSprites[3].getWidth()
												/ 2f,
										attacker.getY()
												+ attacker.getHeight() * 0.8f
												/ 2f
												- bleedSprites[3].getHeight()
												/ 2f);
						bleedSprites[3].setVisible(true);
					}
				}), new MoveByModifier(0.1f, -_d * 0.05f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						bleedSprites[3].setVisible(false);
					}
				}), new MoveByModifier(0.05f, -_d * 0.05f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						MyMusicManager.getInstance().play(
								MyMusicManager.NORMAL_ATTACK_FLY);
						// 灰尘
						for (int i = 0; i < dustSprites.length; i++) {
							dustSprites[i].setFlippedHorizontal(true);
						}
						dustSprites[0].setPosition(atkCtn.getX() + attacker.getX() + attacker.getWidth() * 0.8f - dustSprites[0].getWidth() - 10, defenser.getY() + defenser.getHeight() * 0.8f - dustSprites[0].getHeight() * 0.4f);
						dustSprites[0].setVisible(true);
					}
				}), new MoveByModifier(0.1f, -_d * 0.2f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[1].setVisible(true);
						dustSprites[0].setPosition(dustSprites[0].getX() - _d * moveMid * 2.8f, dustSprites[0].getY());
					}
				}), new MoveByModifier(0.1f, -_d * 0.2f, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						setSameCenter(dustSprites[2], dustSprites[1]);
						dustSprites[2].setVisible(true);
						setSameCenter(dustSprites[1], dustSprites[0]);
						dustSprites[0].setPosition(dustSprites[0].getX() - _d * moveMid * 2.8f, dustSprites[0].getY());
					}
				}), new MoveByModifier(0.05f, -moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[0].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
						setSameCenter(dustSprites[1], dustSprites[0]);
					}
				}), new MoveByModifier(0.05f, -moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[1].setVisible(false);
						setSameCenter(dustSprites[2], dustSprites[1]);
					}
				}), new MoveByModifier(0.05f, -moveMid * _d, 0f, new ModifierListener() {
					@Override
					public void modifierFinished() {
						dustSprites[2].setVisible(false);
						attacker.doAction(AvatarAction.stop);
					}
				}), new DelayModifier(0.25f));

		final int capturedSkillIndex = enemySkillIndex;

		// After the attacker's charge the round branches four ways. With a pending skill, the
		// enemy casts it. If the enemy survived, it counters. If it died but the enemy still has
		// army and self has not won, the next hero swaps in and counters. Otherwise the battle
		// ends.
		atkForward.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				// 更新敌方军队血量显示
				if (enemyLeftHp <= 0) {
					// The enemy army bar only changes when a hero died.
					updateEnemyArmyBarWidth();
				}

				if (capturedSkillIndex != -1) {
					// 第二步: 攻击方英雄退场
					goBackHome2(sIndex, eIndex1);
					// 第三步: 受击方受击
					mEnemyHeroCards.get(eIndex1).attacked(
							selfHitDamage,
							true, enemyLeftHp);
					// 第四步: 释放技能
					enemyReleaseSkill(capturedSkillIndex);
				} else if (enemyLeftHp > 0) {
					defCtn.registerEntityModifier(defForward);
					defenser.doAction(AvatarAction.attack);
				} else if (!getIfWin(false)
						&& mEnemyTotalArmy > 0) {
					// 敌方换人
					AndLog.d("FlopBattleAndViewContainer", "换人");
					// 隐藏守方
					GameContext.getEngine().runOnUpdateThread(
							new Runnable() { // 要修改游戏UI，runOnUpdateThread
								@Override
								public void run() {
									// Swap: the dead defender's card reappears showing the damage,
									// and the replacement's card hides. The new avatar fades in
									// over 0.3 s, then counters.
									defenser.detachSelf();
									// 英雄卡片显现
									mEnemyHeroCards
											.get(eIndex1)
											.registerEntityModifier(getHeroCardAppearModifier(mEnemyHeroCards
													.get(eIndex1)));
									mEnemyHeroCards.get(eIndex1).attacked(
											selfHitDamage,
											true,
											enemyLeftHp);
									// 英雄卡片隐藏
									mEnemyHeroCards
											.get(eIndex2)
											.registerEntityModifier(getHeroCardDisappearModifier(mEnemyHeroCards
													.get(eIndex2)));
									// 耗时0.3s
									defenser = getAvatar(
											eIndex2 + 5,
											avatarScale);
									// x = 610 − 0.4 × width and y = 400 − 0.8 × height, both based
									// on the 0.8 scale.
									defenser
											.setPosition(
													HERO_POS[1]
															- defenser
																	.getWidth()
															* 0.8f
															/ 2,
													HERO_POS[2]
															- defenser
																	.getHeight()
															* 0.8f);
									defenser.registerEntityModifier(
											new AlphaModifier(
													0.3f,
													0f,
													1f,
													new ModifierListener() {
														@Override
														public void modifierFinished() {
															// defForward's listeners read the defenser field
															// when they run. Reusing the chain after the
															// reassignment above therefore animates the
															// replacement avatar.
															defCtn.registerEntityModifier(defForward);
														}
													}));
									defenser.setFlippedHorizontal(true);
									defCtn.attachChild(defenser);
								}
							});
				} else {
					// 英雄卡片显现
					mSelfHeroCards
							.get(sIndex)
							.registerEntityModifier(getHeroCardAppearModifier(mSelfHeroCards
									.get(sIndex)));
					mEnemyHeroCards
							.get(eIndex1)
							.registerEntityModifier(getHeroCardAppearModifier(mEnemyHeroCards
									.get(eIndex1)));
					// 受击方受击
					mEnemyHeroCards.get(eIndex1).attacked(
							selfHitDamage,
							true, enemyLeftHp);
					if (enemyLeftHp <= 0) {
						updateSelfArmyBarWidth();
					}
					GameContext.getEngine().runOnUpdateThread(
							new Runnable() { // 要修改游戏UI，runOnUpdateThread
								@Override
								public void run() {
									attacker.detachSelf();
								}
							});
					delayBattleEnd(0.5f, true, !getIfWin(false));
				}
			}
		});
		atkCtn.registerEntityModifier(atkForward);

		// When the counter ends, both avatars are removed and the cards are shown again. The
		// surviving enemy card or the replacement's card is shown, and both damages are applied.
		// The round then either closes or the battle ends.
		defForward.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				GameContext.getEngine().runOnUpdateThread(new Runnable() { // 要修改游戏UI，runOnUpdateThread
							@Override
							public void run() {
								attacker.detachSelf();
								defenser.detachSelf();
							}
						});
				// 攻击方英雄卡片显现
				mSelfHeroCards
						.get(sIndex)
						.registerEntityModifier(
								getHeroCardAppearModifier(mSelfHeroCards.get(sIndex)));
				// 英雄卡片显现
				if (enemyLeftHp > 0) {
					mEnemyHeroCards
							.get(eIndex1)
							.registerEntityModifier(
									getHeroCardAppearModifier(mEnemyHeroCards
											.get(eIndex1)));
				} else {
					mEnemyHeroCards
							.get(eIndex2)
							.registerEntityModifier(
									getHeroCardAppearModifier(mEnemyHeroCards
											.get(eIndex2)));
				}
				// 敌方英雄卡片受击
				if (enemyLeftHp > 0) {
					mEnemyHeroCards.get(eIndex1).attacked(
							selfHitDamage, true, enemyLeftHp);
				}
				// 受击方受击
				mSelfHeroCards.get(sIndex).attacked(
						enemyHitDamage, false, selfLeftHp);
				if (selfLeftHp <= 0) {
					// 更新自己方军队血量显示
					updateSelfArmyBarWidth();
				}

				// The round closes only if neither side is finished. The enemy bonus computed at
				// the start of this round is cleared here, after being used.
				if (!enemyWins && mSelfTotalArmy > 0) {
					mLastTouchTime = System.currentTimeMillis();
					AISystem.getInstance().onRoundOver();

					// 敌方攻击加成清零
					mEnemyAtkExternal = 0;
				} else {
					delayBattleEnd(0.3f, false, !enemyWins);
				}
				AndLog.d("FlopBattleAndViewContainer", "WAWA, A ROUND ALMOST ENDS!");
			}
		});

		// The attack pose starts when the lead-in delay ends.
		delayTilAtkFwd.addModifierListener(new ModifierListener() { // 攻击方
					@Override
					public void modifierFinished() {
						attacker.doAction(AvatarAction.attack);
					}
				});
		delayTilAtkBack.addModifierListener(new ModifierListener() { // 受击方
					@Override
					public void modifierFinished() {
						defenser.doAction(AvatarAction.attack);
					}
				});

		// atkForward plays first and uses unflipped cracks, so they are reset here during setup.
		// defForward flips them again when its first step ends.
		for (int i = 0; i < groundClashSprites.length; i++) {
			groundClashSprites[i].setFlippedHorizontal(false);
		}
	}

}
