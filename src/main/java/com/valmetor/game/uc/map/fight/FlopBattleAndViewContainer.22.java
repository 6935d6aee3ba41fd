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
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener , GameEventListener{
	
	/**
	 * Self hero x, enemy hero x, and the y shared by both.
	 */
	private static final int[] HERO_POS = new int[]{250, 610, 400};
	private static final int[] BLEED_POS = new int[]{344, 476};
	
	// 数据
	private ArrayList<Boolean> mSelfHeroLived;
	private int mSelfTotalArmy;
	
	private byte mSelfHeroToWarIndex;    // 下一个出战的英雄序号
	private byte mEnemyHeroToWarIndex;
	
	// 动画相关
	private AvatarSprite attacker;
	private AvatarSprite defenser;
	private AndviewContainer atkCtn;
	private AndviewContainer defCtn;
	private Sprite[] groundClashSprites;	//  地面硝烟
	private Sprite[] bleedSprites;	//  伤血效果
	private Sprite[] dustSprites;	//  尘土
	
	/**
	 * Extra attack passed to calcAttackConsume, reset to 0 at the end of every continuing round.
	 */
	private int mEnemyAtkExternal;
	
	private boolean isAnimating;
	
	private AndviewContainer mBackGroundSprite;
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;
	

	private AndviewContainer currentLifeView;
	
	// 临时数据
	private ArrayList<AvatarFigure> mSelfAvatarFigures;
	private ArrayList<AvatarFigure> mEnemyAvatarFigures;
	
	/**
	 * 敌人普通攻击
	 */
	private void enemyNormalAttack() {
		isAnimating = true;
		
		AvatarFigure self = mSelfAvatarFigures.get(mSelfHeroToWarIndex);
		AvatarFigure enemy = mEnemyAvatarFigures.get(mEnemyHeroToWarIndex);
		
		// self是防守方英雄，enemy是攻击方英雄
		
		// 攻方 伤害 防方
		int dam = calcAttackConsume(enemy, self, mEnemyAtkExternal, false);
		
		// Damage is resolved here, before any animation. The card's life is only updated by
		// attacked() once the sequence finishes, so it stays unchanged while the animation plays.
		int leftHp = mSelfHeroCards.get(mSelfHeroToWarIndex).getLife() - dam;
		
		if (leftHp <= 0) {
			mSelfHeroLived.set(mSelfHeroToWarIndex, false);
			// Army is removed at once so that getIfWin and the mSelfTotalArmy check below already
			// see the loss.
			mSelfTotalArmy -= mSelfAvatarFigures.get(mSelfHeroToWarIndex).getAttrib(Player.Attrib.army);
		}
		
		// 提前判断是否胜利...
		boolean isWin = getIfWin(true);
		
		// 双方英雄牌先隐藏
		mSelfHeroCards.get(mSelfHeroToWarIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mSelfHeroCards.get(mSelfHeroToWarIndex)));
		mEnemyHeroCards.get(mEnemyHeroToWarIndex).registerEntityModifier(
				getHeroCardDisappearModifier(mEnemyHeroCards.get(mEnemyHeroToWarIndex)));
		
		// 重置容器位置
		atkCtn.setPosition(0, 0);
		defCtn.setPosition(0, 0);
		
		// In this method the roles are reversed from the names: "attacker" holds the self hero,
		// which takes the hit, and "defenser" holds the enemy hero, which strikes. The enemy
		// avatar is requested at index 5 plus its slot.
		attacker = getAvatar(mSelfHeroToWarIndex, 0.8f);
		defenser = getAvatar(5 + mEnemyHeroToWarIndex, 0.8f);
		
		// 设置双方avatar的位置
		attacker.setPosition(HERO_POS[0] - 144f, HERO_POS[2] - 208f);
		AndLog.d("FlopBattleAndViewContainer", "Avatar attacker X:" + attacker.getX() + "  Y:" + attacker.getY());
		defenser.setPosition(HERO_POS[1] - 144f, HERO_POS[2] - 208f);
		AndLog.d("FlopBattleAndViewContainer", "Avatar defenser X:" + defenser.getX() + "  Y:" + defenser.getY());
		// The enemy faces left toward the self hero. This is why its forward moves use negative x
		// and the ground smoke is flipped too.
		defenser.setFlippedHorizontal(true);
		
		//	延迟后将攻击和防守avatar一次性attach进容器
		IEntityModifier dmod = new DelayModifier(0.1f,
				new ModifierListener() {
					@Override
					public void modifierFinished() {
						// Attach and detach run on the update thread so the scene graph does not
						// change while the engine walks it. Each avatar is detached first so that
						// attaching it does not fail if it still has a parent.
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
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
		// The 0.1 s delay attaches both avatars before the first move, which starts only after the
		// 0.3 s delay in mvForwardm2.
		mBackGroundSprite.registerEntityModifier(dmod);
		
		// 计算一下距离：
		float dist1 = defenser.getX() - attacker.getX() - attacker.getWidth() * 0.8f;
		AndLog.d("FlopBattleAndViewContainer", "dist=" + dist1 + ", def-x=" + defenser.getX() + ", atk-x=" + attacker.getX() 
				+ ", atk-w=" + attacker.getWidth());
		if (dist1 < -100) {
			dist1 = 10;	// 离得太近时只移动很小的距离
		} else {
			dist1 += 100;
		}
		final float dist = dist1;
		
		{	//	移动动画
			//	延迟...
			IEntityModifier delm2 = new DelayModifier(0.3f);
			
			// The dead hero flies off by (-200, -250). Once it is detached, atkCtn is put back at
			// (0, 0) for the next round.
			IEntityModifier dieOutm2 = new SequenceEntityModifier(
					new MoveByModifier(0.15f, -200, -250,
							new ModifierListener() {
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
			
			// The x steps (-0.05, -0.15, +0.2) and the y steps (-15, +10, +5) both sum to zero, so
			// the hit hero shakes and ends where it began.
			IEntityModifier shakem2 = new SequenceEntityModifier(
					new MoveByModifier(0.1f, -0.05f * dist, -15),
					new MoveByModifier(0.1f, -0.15f * dist, 10),
					new MoveByModifier(0.15f, 0.2f * dist, 5));
			
			
			// The x steps of this sequence add up to zero (0.1 - 0.1 - 0.95 - 0.05 + 0.1 + 0.1 +
			// 0.05 + 0.05 + 0.2 + 0.2 + 0.1 + 0.1 + 0.1), and so do the y steps (-15 + 15). The
			// enemy container ends where it started, so changing one step means rebalancing the
			// others. The whole run lasts about 2.0 s.
			IEntityModifier mvForwardm2 = new SequenceEntityModifier(
					delm2,
					//窜过去：
					new MoveByModifier(0.05f, 0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_PREPARE);
							for (int i = 0; i < groundClashSprites.length; ++i)
								groundClashSprites[i].setFlippedHorizontal(true);
							
							//	设置地面硝烟位置
							groundClashSprites[0].setPosition(
									defenser.getX() + defenser.getWidth() * 0.8f 
									- groundClashSprites[0].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f
									- groundClashSprites[0].getHeight() + 38f);
							groundClashSprites[0].setVisible(true);
						}
					}),
					new DelayModifier(0.05f, new ModifierListener() {
						@Override
						public void modifierFinished() {
							groundClashSprites[0].setVisible(false);
							
							//	设置地面硝烟位置
							groundClashSprites[1].setPosition(
									defenser.getX() + defenser.getWidth() * 0.8f 
									- groundClashSprites[1].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f
									- groundClashSprites[1].getHeight() + 38f);
							
							groundClashSprites[1].setVisible(true);
						}
					}),
					//	移动回来：
					new MoveByModifier(0.05f, -0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							groundClashSprites[1].setVisible(false);
							
							//	设置地面硝烟位置
							groundClashSprites[2].setPosition(
									defenser.getX() + defenser.getWidth() * 0.8f / 2f 
									- groundClashSprites[2].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f
									- groundClashSprites[2].getHeight() + 38f);
							groundClashSprites[2].setAlpha(0.59f);	//	设置透明度...
							groundClashSprites[2].setVisible(true);
							
							//	地面硝烟可以动了...
							groundClashSprites[2].registerEntityModifier(
									new MoveByModifier(0.15f, -0.55f * dist, 0,
											new ModifierListener() {
												@Override
												public void modifierFinished() {
													groundClashSprites[2].setVisible(false);
												}
									}));
							
						}
					}), 
					//	扑身过去了：
					new MoveByModifier(0.2f, -0.95f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_BOMB);
							
							// 设置伤血效果位置
							bleedSprites[0].setPosition(
									BLEED_POS[0] - bleedSprites[0].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f / 2f
									- bleedSprites[0].getHeight() / 2f);
							
							bleedSprites[0].setVisible(true);
						}
					}), 
					new MoveByModifier(0.05f, -0.05f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							bleedSprites[0].setVisible(false);
							
							// 设置伤血效果位置
							bleedSprites[1].setPosition(
									BLEED_POS[0] - bleedSprites[1].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f / 2f
									- bleedSprites[1].getHeight() / 2f);
							bleedSprites[1].setVisible(true);
							
							// 被打的英雄哭丧...
							attacker.doAction(AvatarAction.cry);
							
							// 血量耗尽就退场，否则抖动一下
							if (leftHp <= 0) {
								atkCtn.registerEntityModifier(dieOutm2);
							} else {
								atkCtn.registerEntityModifier(shakem2);
							}
							
							AndviewContainer lif = FlopBattleHeroCard.createLife(dam, false);
							currentLifeView = lif;
							lif.setScale(3f);
							lif.setPosition(HERO_POS[0] + 
									18 - lif.getWidth() * 2f,
									230f - lif.getHeight() * 2f);
							FlopBattleAndViewContainer.this.attachChild(lif);
						}
					}), 
					new MoveByModifier(0.1f, 0.1f * dist, -15, new ModifierListener() {
						@Override
						public void modifierFinished() {
							bleedSprites[1].setVisible(false);
							
							// 设置伤血效果位置
							bleedSprites[2].setPosition(
									BLEED_POS[0] - bleedSprites[2].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f / 2f
									- bleedSprites[2].getHeight() / 2f);
							bleedSprites[2].setVisible(true);
						}
					}), 
					new MoveByModifier(0.1f, 0.1f * dist, 15, new ModifierListener() {
						@Override
						public void modifierFinished() {
							bleedSprites[2].setVisible(false);
							
							// 设置伤血效果位置
							bleedSprites[3].setPosition(
									BLEED_POS[0] - bleedSprites[3].getWidth() / 2f,
									defenser.getY() + defenser.getHeight() * 0.8f / 2f
									- bleedSprites[3].getHeight() / 2f);
							bleedSprites[3].setVisible(true);
						}
					}), 
					new MoveByModifier(0.1f, 0.05f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							bleedSprites[3].setVisible(false);
						}
					}),
					new MoveByModifier(0.05f, 0.05f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_FLY);
							
							//	尘土飞起
							for (int i = 0; i < dustSprites.length; ++i)
								dustSprites[i].setFlippedHorizontal(false);
							
							// The dust sits in this container's space, so it adds defCtn's current
							// offset to the avatar's local x.
							dustSprites[0].setPosition(
									defCtn.getX() + defenser.getX(),
									defenser.getY() + defenser.getHeight() * 0.8f
									- dustSprites[0].getHeight() * 0.4f);
							dustSprites[0].setVisible(true);
						}
					}), 
					// 再飞一下
					new MoveByModifier(0.1f, 0.2f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							//	dw1设置坐标...
							setSameCenter(dustSprites[1], dustSprites[0]);
							
							dustSprites[1].setVisible(true);
							dustSprites[0].setPosition(dustSprites[0].getX() 
									+ dist * 0.28f,
									dustSprites[0].getY());
							
							// 被打的英雄停下
							attacker.doAction(AvatarAction.stop);
						}
					}), 
					new MoveByModifier(0.1f, 0.2f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							//	dw2设置坐标...
							setSameCenter(dustSprites[2], dustSprites[1]);
							
							dustSprites[2].setVisible(true);
							//	dw1设置坐标...
							setSameCenter(dustSprites[1], dustSprites[0]);
							
							dustSprites[0].setPosition(dustSprites[0].getX() 
									+ dist * 0.28f,
									dustSprites[0].getY());
						}
					}),
					// 结束一下..
					new MoveByModifier(0.05f, 0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							dustSprites[0].setVisible(false);
							// 2到1 ； 1到0
							setSameCenter(dustSprites[2], dustSprites[1]);
							setSameCenter(dustSprites[1], dustSprites[0]);
						}
					}),
					new MoveByModifier(0.05f, 0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							dustSprites[1].setVisible(false);
							//	dw2设置坐标...
							setSameCenter(dustSprites[2], dustSprites[1]);
						}
					}),
					new MoveByModifier(0.05f, 0.1f * dist, 0, new ModifierListener() {
						@Override
						public void modifierFinished() {
							dustSprites[2].setVisible(false);
							// 攻击的英雄停下
							defenser.doAction(AvatarAction.stop);
						}
					}),
					new DelayModifier(0.6f));
			
			// This listener is added after the steps, so it fires only when the final 0.6 s delay
			// has ended.
			mvForwardm2.addModifierListener(new ModifierListener() {
				@Override
				public void modifierFinished() {	// 动画结束后移除avatar
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
						public void run() {
							attacker.detachSelf();
							defenser.detachSelf();
						}
					});
					
					
					// 英雄牌重新出现
					mSelfHeroCards.get(mSelfHeroToWarIndex).registerEntityModifier(
							getHeroCardAppearModifier(
									mSelfHeroCards.get(mSelfHeroToWarIndex)));
					mEnemyHeroCards.get(mEnemyHeroToWarIndex).registerEntityModifier(
							getHeroCardAppearModifier(
									mEnemyHeroCards.get(mEnemyHeroToWarIndex)));
					
					// 本方英雄牌扣血
					mSelfHeroCards.get(mSelfHeroToWarIndex).attacked(dam, false, leftHp);
					
					// 英雄阵亡时更新兵力条
					if (leftHp <= 0) {
						updateSelfArmyBarWidth();
					}
					
					// 未分胜负且本方仍有兵力时进入下一轮，否则战斗结束
					if (!isWin && mSelfTotalArmy > 0) {
						if (AISystem.getInstance().isEntrusted()) {
							
							// 托管状态
							// 延迟一下咯
							FlopBattleAndViewContainer.getInstance().registerEntityModifier(new DelayModifier(0.5f,
									new IEntityModifier.IEntityModifierListener() {
										@Override
										public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
											
										}

										@Override
										public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
											//	响应AI命令...
											mEnemyAtkExternal = 0;
											
											// 战场英雄指向下一个本方英雄...
											mSelfHeroToWarIndex = calcNextSelfHero(
													mSelfHeroToWarIndex);
											
											AISystem.getInstance().onRoundOver();
										}
							}));
							
						} else {
							// In manual play, touch input is turned back on at once. The entrusted
							// branch above waits 0.5 s instead and leaves touch areas as they are.
							registerAllTouchArea();
							
							mEnemyAtkExternal = 0;
							
							// 战场英雄指向下一个本方英雄...
							mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
							
							// 通知回合结束
							AISystem.getInstance().onRoundOver();
						}
					} else {
						// 战斗结束
						delayBattleEnd(0.3f, false, !isWin);
					}
					
					AndLog.d("FlopBattleAndViewContainer", "WAWA, A ROUND ALMOST ENDS!");
				}
			});
			
			defCtn.registerEntityModifier(mvForwardm2);
			defenser.doAction(AvatarAction.attack);
		}
		
	}
}
