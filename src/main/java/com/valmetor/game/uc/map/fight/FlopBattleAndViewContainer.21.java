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

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener {
	// 出招时，左右两边武将的横坐标与Y坐标（表现点）
	private static final int[] HERO_POS = { 250, 640-30, 400 };
	// 攻击被攻击目标时的爆炸效果坐标
	private static final int[] BLEED_POS = {344, 476};
	
	// 攻击者与被攻击者武将
	private AvatarSprite attacker, defenser;
	// 攻击者与被攻击者所在的容器层，攻击时移动的是这两层
	private AndviewContainer atkCtn, defCtn;
	// 攻击时生成的伤害数值层
	private AndviewContainer currentLifeView;
	// 背景图
	private AndviewContainer mBackGroundSprite;
	// 攻击爆炸效果
	private Sprite[] bleedSprites;
	// 地面冲击效果
	private Sprite[] groundClashSprites;
	// 冲刺烟尘效果
	private Sprite[] dustSprites;
	// 战场上的武将卡，包括头像(武将图)和血条
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards, mEnemyHeroCards;
	// 攻方与守方所选出要参战的武将的武将数组下标
	private byte mSelfHeroToWarIndex, mEnemyHeroToWarIndex;
	// 玩家/敌方列表中的兵将信息
	private ArrayList<AvatarFigure> mSelfAvatarFigures /*自己的战斗数据*/, mEnemyAvatarFigures /*敌方的战斗数据*/;
	// 攻守方的额外攻击加成
	private int mSelfAtkExternal, mEnemyAtkExternal;
	// 两方的兵力总数
	private int mSelfTotalArmy, mEnemyTotalArmy;
	// 动画播放中标记
	private boolean isAnimating;
	// 敌方各武将是否存活
	private ArrayList<Boolean> mEnemyHeroLived;
	/** 最后一次点击时间 */
	private long mLastTouchTime;
	
	private void selfNormalAttack() {
		// 开始动画，禁止点击
		isAnimating = true;
		
		/* 1. 计算攻击损失 */
		final AvatarFigure self = mSelfAvatarFigures.get(mSelfHeroToWarIndex), 
				enemy = mEnemyAvatarFigures.get(mEnemyHeroToWarIndex);
		// Copied into finals because the listeners below run seconds later and must use this
		// round's heroes.
		final int sIndex = mSelfHeroToWarIndex, eIndex = mEnemyHeroToWarIndex;
		// 计算本次实际攻击力
		final int dam = calcAttackConsume(self, enemy, mSelfAtkExternal, true);
		// 判定本次攻击是否会造成敌方武将的死亡
		final int leftHp = mEnemyHeroCards.get(eIndex).getLife() - dam;
		// 当本次攻击完全消耗敌方武将血量，设置，并更新
		if (leftHp<=0) {
			// The death flag and army total are updated before any animation so getIfWin sees
			// them. The card's own life only changes at the end through attacked().
			mEnemyHeroLived.set(eIndex, false);
			// 扣除敌方兵将总数
			mEnemyTotalArmy -= mEnemyAvatarFigures.get(eIndex).getAttrib(Player.Attrib.army);
		}
		// The result is fixed now and read only when the animation finishes.
		final boolean isWin = getIfWin(false);
		// 隐藏双方武将卡
		mSelfHeroCards.get(sIndex).registerEntityModifier(getHeroCardDisappearModifier(mSelfHeroCards.get(sIndex)));
		mEnemyHeroCards.get(eIndex).registerEntityModifier(getHeroCardDisappearModifier(mEnemyHeroCards.get(eIndex)));
		// 动画表现，从此开始
		atkCtn.setPosition(0, 0);
		defCtn.setPosition(0, 0);
		
		attacker = getAvatar(sIndex, 0.8f);
		defenser = getAvatar(eIndex+5, 0.8f);
		attacker.setPosition(HERO_POS[0]-144, HERO_POS[2]-208);
		defenser.setPosition(HERO_POS[1]-144, HERO_POS[2]-208);
		// The defender stands on the right and faces the attacker.
		defenser.setFlippedHorizontal(true);
		// 稍后把双方武将放入攻守容器层
		IEntityModifier da = new DelayModifier(0.1f, new ModifierListener() { 
			public void modifierFinished() {
				// Children are swapped in an update-thread runnable so the scene tree is not
				// changed while entities are being updated.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					public void run() {
						attacker.detachSelf();
						defenser.detachSelf();
						atkCtn.attachChild(attacker);
						defCtn.attachChild(defenser);
					}
				});	// 在更新线程中解除和添加
			}
		});																	// 给一点出现的时间.....
		// The background only serves as the timer host for the 0.1s delay.
		mBackGroundSprite.registerEntityModifier(da);
		// 攻击者需要行进的距离
		float dist1 = defenser.getX() - attacker.getX() - attacker.getWidth()*0.8f;
		AndLog.d("FlopBattleAndViewContainer", "dist="+dist1+", def-x="+defenser.getX()+", atk-x="+attacker.getX()+", atk-w="+attacker.getWidth());
		// Large overlap falls back to a small fixed push so the lunge stays short. Otherwise 100
		// is added so the charge overshoots into the defender.
		if (dist1<-100f) {
			dist1 = 10f;
		} else {
			dist1 += 100;
		}
		final float dist = dist1;
		final IEntityModifier delm1 = new DelayModifier(1.05f);
		final IEntityModifier delm2 = new DelayModifier(0.3f);
		IEntityModifier dieOutm = new SequenceEntityModifier(
				new MoveByModifier(0.15f, 400, -250, new ModifierListener() {	// 移出到屏外
					public void modifierFinished() {
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							public void run() {
								// After flying off screen, the defender is removed and its layer
								// is reset, so the next round starts at (0,0).
								defCtn.detachChild(defenser);
								defCtn.setPosition(0, 0);
							}
						});
					}
				}));
		// Net movement is zero (0.05+0.15-0.2 in x, -15+10+5 in y), so a surviving defender
		// settles back in place.
		IEntityModifier shakem = new SequenceEntityModifier(
				new MoveByModifier(0.1f, dist*0.05f, -15),
				new MoveByModifier(0.1f, dist*0.15f, 10),
				new MoveByModifier(0.15f, -dist*0.2f, 5));
		// The x fractions of dist in this sequence sum to zero (forward -0.1+0.1+0.95+0.05, back
		// 1.0 in total), and the y moves -15 and +15 cancel. A container running it therefore ends
		// where it started, so keep the fractions balanced when tuning. The whole sequence lasts
		// 2.5s.
		IEntityModifier mvForwardm = new SequenceEntityModifier(
				delm1,
				new MoveByModifier(0.05f, -dist*0.1f, 0f, new ModifierListener() {
					public void modifierFinished() { 
						// 普通攻击蓄力
						MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_PREPARE);
						groundClashSprites[0].setPosition(
								attacker.getX() - groundClashSprites[0].getWidth()/2, 
								attacker.getY() + attacker.getHeight()*0.8f - groundClashSprites[0].getHeight() + 38);
						groundClashSprites[0].setVisible(true);
					}
				}),
				new DelayModifier(0.05f, new ModifierListener() {
					public void modifierFinished() { 
						groundClashSprites[0].setVisible(false); 
						groundClashSprites[1].setPosition(
								attacker.getX() - groundClashSprites[1].getWidth()/2, 
								attacker.getY()+attacker.getHeight()*0.8f - groundClashSprites[1].getHeight() + 38);
						groundClashSprites[1].setVisible(true);
					}
				}),
				new MoveByModifier(0.05f, dist*0.1f, 0f, new ModifierListener() {
					public void modifierFinished() {
						groundClashSprites[1].setVisible(false); 
						groundClashSprites[2].setPosition(
								attacker.getX()+attacker.getWidth()*0.8f/2 - groundClashSprites[2].getWidth()/2, 
								attacker.getY() + attacker.getHeight()*0.8f - groundClashSprites[2].getHeight() + 38);		// attacker的地面
						groundClashSprites[2].setAlpha(0.59f);
						groundClashSprites[2].setVisible(true);
						// 附加一层冲劲
						groundClashSprites[2].registerEntityModifier(new MoveByModifier(0.15f, 
																						dist*0.55f, 0f, 
																						new ModifierListener() {
																							@Override
																							public void modifierFinished() {
																								groundClashSprites[2].setVisible(false);
																							}
																						}));
					}
				}),
				new MoveByModifier(0.25f, dist*0.95f, 0f, new ModifierListener() { public void modifierFinished() {
					// 普通攻击爆炸
					MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_BOMB);
					// 本次位移后，爆炸动画出现
					bleedSprites[0].setPosition(
							BLEED_POS[1] - bleedSprites[0].getWidth()/2, 
							attacker.getY() + attacker.getHeight()*0.8f/2 - bleedSprites[0].getHeight()/2);
					bleedSprites[0].setVisible(true);
				} }),
				new MoveByModifier(0.1f, dist*0.05f, 0f, new ModifierListener() { public void modifierFinished() {
					bleedSprites[0].setVisible(false);
					bleedSprites[1].setPosition(
							BLEED_POS[1] - bleedSprites[1].getWidth()/2, 
							attacker.getY() + attacker.getHeight()*0.8f/2 - bleedSprites[1].getHeight()/2);
					bleedSprites[1].setVisible(true);
					defenser.doAction(AvatarAction.cry);
					// A killed defender flies out, and a surviving one shakes. leftHp was decided
					// before the animation began.
					if (leftHp<=0) {
						defCtn.registerEntityModifier(dieOutm);
					} else {		// 没有死则颤抖一下
						defCtn.registerEntityModifier(shakem);
					}
					// 表现攻击效果
					// 生成该数值的AndView
					AndviewContainer lif = FlopBattleHeroCard.createLife(dam, false);
					currentLifeView = lif;
					// 放大显示 
					{
						lif.setScale(3f);
						lif.setPosition(HERO_POS[1]- lif.getWidth()*2, HERO_POS[2]-170 - lif.getHeight()*2);
						attachChild(lif);
					}
				} }),
				new MoveByModifier(0.1f, -dist*0.1f, -15, new ModifierListener() { public void modifierFinished() {
					bleedSprites[1].setVisible(false);
					bleedSprites[2].setPosition(
							BLEED_POS[1] - bleedSprites[2].getWidth()/2, 
							attacker.getY() + attacker.getHeight()*0.8f/2 - bleedSprites[2].getHeight()/2);
					bleedSprites[2].setVisible(true);
				} }),
				new MoveByModifier(0.1f, -dist*0.1f, 15, new ModifierListener() { public void modifierFinished() {
					bleedSprites[2].setVisible(false);
					bleedSprites[3].setPosition(
							BLEED_POS[1] - bleedSprites[3].getWidth()/2, 
							attacker.getY() + attacker.getHeight()*0.8f/2 - bleedSprites[3].getHeight()/2);
					bleedSprites[3].setVisible(true);
				} }),
				new MoveByModifier(0.1f, -dist*0.05f, 0f, new ModifierListener() { public void modifierFinished() {
					bleedSprites[3].setVisible(false);
				} }),
				new MoveByModifier(0.05f, -dist*0.05f, 0f, new ModifierListener() { public void modifierFinished() {
					MyMusicManager.getInstance().play(MyMusicManager.NORMAL_ATTACK_FLY);
					// 返回，并有烟尘效果。
					for (int i=0; i<dustSprites.length; i++) {
						// The dust faces the return direction. It is set on every call because the
						// flip state stays on the sprites.
						dustSprites[i].setFlippedHorizontal(true);
					}
					// The attacker's x is relative to atkCtn, which is mid-move, so the container
					// offset is added to place the dust in this view.
					dustSprites[0].setPosition(atkCtn.getX()+attacker.getX()+attacker.getWidth()*0.8f-dustSprites[0].getWidth()-10, 
											   defenser.getY()+defenser.getHeight()*0.8f-dustSprites[0].getHeight()*0.4f);
					dustSprites[0].setVisible(true);
				} }),
				new MoveByModifier(0.1f, -dist*0.2f, 0f, new ModifierListener() { public void modifierFinished() {
					// This is the dust trail. Each step copies a puff's center one slot down the
					// chain and pushes puff 0 back by 0.28*dist, so the puffs drift behind the
					// returning attacker.
					setSameCenter(dustSprites[1], dustSprites[0]);
					dustSprites[1].setVisible(true);
					dustSprites[0].setPosition(dustSprites[0].getX()-dist*0.28f, dustSprites[0].getY());
					} 
				}),
				new MoveByModifier(0.1f, -dist*0.2f, 0f, new ModifierListener() { public void modifierFinished() {
					setSameCenter(dustSprites[2], dustSprites[1]);
					dustSprites[2].setVisible(true);
					setSameCenter(dustSprites[1], dustSprites[0]);
					dustSprites[0].setPosition(dustSprites[0].getX()-dist*0.28f, dustSprites[0].getY());
				}}),
				new MoveByModifier(0.05f, -dist*0.1f, 0f, new ModifierListener() { public void modifierFinished() {
					dustSprites[0].setVisible(false);
					setSameCenter(dustSprites[2], dustSprites[1]);
					setSameCenter(dustSprites[1], dustSprites[0]);
				}}),
				new MoveByModifier(0.05f, -dist*0.1f, 0f, new ModifierListener() { public void modifierFinished() {
					dustSprites[1].setVisible(false);
					setSameCenter(dustSprites[2], dustSprites[1]);
				}}),
				new MoveByModifier(0.05f, -dist*0.1f, 0f, new ModifierListener() { public void modifierFinished() {
					dustSprites[2].setVisible(false);
					attacker.doAction(AvatarAction.stop);
				}}),
				new DelayModifier(0.25f)
				);
		mvForwardm.addModifierListener(new ModifierListener() { public void modifierFinished() {
			// 攻击完毕后，移除双方武将并恢复武将卡
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				public void run() {
				attacker.detachSelf();
				defenser.detachSelf(); }
			});
			mSelfHeroCards.get(sIndex).registerEntityModifier(getHeroCardAppearModifier(mSelfHeroCards.get(sIndex)));
			mEnemyHeroCards.get(eIndex).registerEntityModifier(getHeroCardAppearModifier(mEnemyHeroCards.get(eIndex)));
				// 血量处理
				mEnemyHeroCards.get(eIndex).attacked(dam, true, leftHp);
				if (leftHp<=0) {	// 敌方武将死亡时
					// 更新敌方兵力条
					updateEnemyArmyBarWidth();
				}
				// The battle ends on a win or when the own army is used up. The third argument is
				// true when the battle is lost.
				if (isWin || mSelfTotalArmy<=0) {
					// 战斗结束
					delayBattleEnd(0.3f, true, !isWin);
				} else {
					// 下一轮：敌方出战
					// 记录点击时间
					mLastTouchTime = System.currentTimeMillis();
					roundStartAnimation();
					// 重置敌方攻击加成
					mEnemyAtkExternal = 0;
					// The enemy turn starts after 1s. A skill index of -1 means no skill is ready,
					// so it attacks normally.
					getInstance().registerEntityModifier(new DelayModifier(1f, new IEntityModifier.IEntityModifierListener() {
						public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) { /* NOTHING */ }
						public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) { 
							// 判断是否有技能需要释放
							int enemySkillIndex = getEnemySkillIndex();
							if (enemySkillIndex == -1) {
								enemyNormalAttack();
							} else {
								enemyReleaseSkill(enemySkillIndex);
							}
						}}));
				}
				AndLog.d("FlopBattleAndViewContainer", "WAWA, A ROUND ALMOST ENDS!");
			} });
		
		// 被攻击方做出攻击动作
		delm2.addModifierListener(new ModifierListener() { public void modifierFinished() {
			defenser.doAction(AvatarAction.attack);
		} });
		delm1.addModifierListener(new ModifierListener() { public void modifierFinished() {
			attacker.doAction(AvatarAction.attack);
		}});
		// The ground effects are left unflipped so they face a left-side attacker.
		for (int i=0; i<groundClashSprites.length; i++) {
			groundClashSprites[i].setFlippedHorizontal(false);
		}
	}
}
