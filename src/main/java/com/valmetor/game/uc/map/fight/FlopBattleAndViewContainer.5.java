package com.valmetor.game.uc.map.fight;

import android.annotation.SuppressLint;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.TouchScreenToCancelView;
import java.util.ArrayList;
import java.util.Random;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.util.modifier.IModifier;

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener{

    /** 己方英雄存活状况 */
    private ArrayList<Boolean> mSelfHeroLived;
    
    /** 对方英雄存活状况 */
    private ArrayList<Boolean> mEnemyHeroLived;

	private TouchScreenToCancelView mLongTimeNoTouchPrompt;
	private long mLastTouchTime;

	/** 战斗的牌 */
    private FlopCardAndViewContainer[] mCards;
    
    /** 背景容器 */
    private AndviewContainer mBackGroundSprite;

	private ArrayList<FlopCardAndViewContainer> mFlopcardArray;

	/** 当前翻开的卡数量, 最大为2*/
    private int openCardsNum = 0;

	/** 当前用户是否可点击*/
	private boolean allFlopCardCanTouch = false;
	
	/** 给翻到的牌打上标记 -1 表示没有上一张翻到的牌*/
    private int lastClickedCardId;

    /** 委托战斗对话框 */
	private LRSGDialog mEntrustDialog;
	
	/** 是否是第一场战斗 */
	private boolean isFirstBattle = false;

	private boolean isRoundOver1 = false;
	
	/** 剩余未翻开的牌数 */
    private byte mLeftCardNum;
    
    /** 回合计数 */
    private int roundCount = 0;

	/** 己方攻击加成(百分比) */
	private int mSelfAtkExternal;

	/** VS 精灵 */
	@SuppressLint("UseSparseArrays")
	private Sprite vs;

    private AndviewContainer talkContainer;

    private ChangeableText saysText;
    private ChangeableText speakerText;
    
	boolean isSelfWin;
	boolean isWinByArmy;


    /** 是否是技能攻击 */
    private boolean mIsSelfSkillAttack;

    private int mSelfXGValue;
    private int mEnemyXGvalue;
	
    private int consumedHpAfterAtk;

	private int mSkillAssistantIndex;

	/** 战斗记录 */
	private BattleReport mBattleReport;
	
	/** 敌人 */
	private FightingTeam mEnemy;

	private Random mRandom;
	
	private void showCards() {
		// The factory list must hold at least mCards.length cards.
		ArrayList<FlopCardAndViewContainer> flopCardArraylist = FlopCardFactory.getFlopCardArr();
        // Old cards are unregistered before they are replaced, so stale touch areas do not remain.
        for (int i = 0; i < mCards.length; i++) {
    		if(mCards[i] != null) {
    			unRegisterTouchArea(mCards[i]);
    		}
    	}
        mFlopcardArray.clear();

		for (int i = 0; i < mCards.length; i++) {

			final int temp = i;

			mCards[i] = flopCardArraylist.get(i);
			// Cards 0–2 form the top row at y=131, and the rest form the bottom row at y=295, 193
			// px apart. For example, i=4 gives x=335.
			int x = i < 3 ? i * 193 + 142:(i - 3) * 193 + 142;
			int y = i < 3 ? 131:295;
			mCards[i].setPosition(x, y);

			FlopCardAndViewContainer.FlopCardClickListener mListener = new FlopCardAndViewContainer.FlopCardClickListener(){
				@Override
				public void onClickFlopCard() {
					AndLog.d("FlopBattleAndViewContainer", "flop first?"+isFirstBattle+",left="+(int) mLeftCardNum);
					// In the first battle, card clicks are ignored once battleEnd has raised
					// roundCount above 1.
					if(isFirstBattle && roundCount > 1) {
						return;
					}

					if(isFirstBattle) {

						AndLog.d("FlopBattleAndViewContainer", "first clickcard send losing info to server");
						LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 102);

						// With 5 cards left, this is the second click of the first pair. A
						// mismatching card is swapped with one that matches the first card, so the
						// first pair always matches.
						if(mLeftCardNum == 5){
							AndLog.d("FlopBattleAndViewContainer", "second clickcard");
							LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 103);

							AndLog.d("FlopBattleAndViewContainer", "first pair");
							// 第一场战斗中保证第一对牌能配上
							if(!FlopCardAndViewContainer.compare(mCards[temp], mCards[lastClickedCardId])) {
								int key = -1;
								for (int i = 0; i < mCards.length; i++){
									if(i != lastClickedCardId && i != temp) {
										if(FlopCardAndViewContainer.compare(mCards[i], mCards[lastClickedCardId])) {
											key = i;
											break;
										}
									}
								}

								mCards[temp].exchange(mCards[key]);
							}
						}
					}

					if(mLeftCardNum > 0){
						flopCardClickAndMatchWithSameFrontShape(mCards[temp], temp);
					}
				}
				
			};
			mCards[i].setListener(mListener);
			// The entry animation hides each card for 0.1*i s, then pops its scale 0 → 1.05 → 0.95
			// → 1 around (66, 76).
			IEntityModifier modifier = new SequenceEntityModifier(
											new AlphaModifier(0.1f * i, 0.0f, 0f), 
											new ParallelEntityModifier(
													new ScaleAtModifier(0.2f, 0.0f, 1.05f, 66.0f, 76.0f), 
													new AlphaModifier(0.2f, 0.0f, 1.0f)
													),
											new ScaleAtModifier(0.15f, 1.05f, 0.95f, 66.0f, 76.0f), 
											new ScaleAtModifier(0.1f, 0.95f, 1f, 66.0f, 76.0f)
										);
			mCards[i].registerEntityModifier(modifier);
			mFlopcardArray.add(mCards[i]);
		}
	}

	private void showLongTimeNoTouchPrompt(boolean ifShow) {
		AndLog.d("FlopBattleAndViewContainer", "show long time:"+ifShow);
		mLongTimeNoTouchPrompt.setVisible(ifShow);
		// Showing or hiding the prompt also restarts the idle timer.
		mLastTouchTime = System.currentTimeMillis();

	}
	
	private void refreshNewCards() {

	    // No card can be touched until the new round's animation runs.
	    unregisterAllTouchArea();

        // 在更新线程中开始新回合动画
        GameContext.getEngine().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                roundStartAnimation();
            }
        });
    }

    // 翻牌并与上一张翻开的牌匹配
	protected void flopCardClickAndMatchWithSameFrontShape(final FlopCardAndViewContainer selectCard,
			int cardPosition) {

	    // At most two cards may be open at once. Further clicks are ignored until the second
	    // cover-back animation resets openCardsNum.
	    if(openCardsNum > 1){
	        return;
        }

        // This ignores a second click on the card that is already open. While no card has been
        // flipped yet, lastClickedCardId is not checked.
        if(mLeftCardNum < 6 && cardPosition == lastClickedCardId) {
			return;
		}

        ++openCardsNum;
		--mLeftCardNum;

		boolean result = false;
		// mLeftCardNum has already been decremented, so an odd value means this is the first card
		// of a pair. For example, a full deck of 6 becomes 5.
		if(mLeftCardNum % 2 == 1) { // 翻开一对中的第一张
			lastClickedCardId = cardPosition;
			// 翻开的牌不能再点
			unRegisterTouchArea(selectCard);
	
		} else { // 翻开一对中的第二张
			AndLog.d("FlopBattleAndViewContainer", "two cards: " + lastClickedCardId + ", " + cardPosition);
			unregisterAllTouchArea();
			result = FlopCardAndViewContainer.compare(mCards[cardPosition], mCards[lastClickedCardId]); //判断点击的两张牌是否相同
			if(result) {
				AndLog.d("FlopBattleAndViewContainer", "matched");
			}
		}

		// 封装匹配结果以便onModifierFinished时用
		final boolean matched = result;
		// These values are copied now because mLeftCardNum and lastClickedCardId change again
		// before the flip animation ends. selectCard1 is the pair's first card, or this same card
		// when it is the first.
		final int leftCardNum = mLeftCardNum;
		final FlopCardAndViewContainer selectCard1 = mCards[lastClickedCardId];
		
		MyMusicManager.getInstance().play(MyMusicManager.TURN_CARD_AROUND);
		
		// 翻牌动画修饰器
		IEntityModifier modifier01 = new ScaleAtModifier(0.12f, 0.8f, 0.05f, 0.8f, 1.2f, 66.0f, 76.0f);
		IEntityModifier modifier02 = new ScaleAtModifier(0.12f, 0.05f, 1f, 1.2f, 1f, 66.0f, 76.0f);
		modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				selectCard.setIsCover(false);
				selectCard.getmFlopCardCoverSprite().setVisible(false);
				selectCard.getmFlopCardFrontPhotoSprite().setVisible(true);
				selectCard.getmFlopCardFrontSprite().setVisible(true);
			}
		});

		selectCard.registerEntityModifier(new SequenceEntityModifier(modifier01, modifier02));
		modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {} 
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

				fireFighting(matched, leftCardNum, selectCard1, selectCard);
                // 重置最后点击牌的位置
                if(leftCardNum % 2 == 0) {
                    lastClickedCardId = -1;
                }
			}
		});

	}

	private IEntityModifier getCardCoverBackModifier(final FlopCardAndViewContainer afterTurnCard, final boolean ifRegisterAll) {
		IEntityModifier modifier01 = new ScaleAtModifier(0.12f, 0.8f, 0.05f, 0.8f, 1.2f, 66.0f, 76.0f);
		IEntityModifier modifier02 = new ScaleAtModifier(0.12f, 0.05f, 1f, 1.2f, 1f, 66.0f, 76.0f);
		modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {} 
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				afterTurnCard.getmFlopCardCoverSprite().setVisible(true);
				afterTurnCard.getmFlopCardFrontPhotoSprite().setVisible(false);
				afterTurnCard.getmFlopCardFrontSprite().setVisible(false);
				afterTurnCard.setIsCover(true);
			}
		});
		modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {} 
			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				// 全部翻回背面后重新注册全部的Touch区域使可以再次点击每张牌
				if(ifRegisterAll) {
					registerAllTouchArea();
					// Only this call re-registers touch areas, so clicking resumes once, 1 s plus
					// the flip after a mismatch.
					openCardsNum = 0;
					allFlopCardCanTouch = true;
				}
			}
		});
		// 延迟1秒后再执行后面哪些Modifier（翻回背面的动画）
		IEntityModifier modifier = new SequenceEntityModifier(new DelayModifier(1.0f), modifier01,modifier02);
		return modifier;
	}
	
	private void fireFighting(boolean isSameShape, int leftCardNum, FlopCardAndViewContainer selectCard1, FlopCardAndViewContainer selectCard) {
		if(isSameShape) {
			selectCard.setIsFormGroup(true);
			// mFlopcardArray is filled in the same order as mCards, so lastClickedCardId indexes
			// both lists.
			mFlopcardArray.get(lastClickedCardId).setIsFormGroup(true);

			MyMusicManager.getInstance().play(MyMusicManager.GET_PAIR);

			// 本次攻击的加成，越早配对加成越高
			switch (leftCardNum) {
				case 0:
					mSelfAtkExternal = 110;
					break;
				case 2:
					mSelfAtkExternal = 120;
					break;
				case 4:
					mSelfAtkExternal = 150;
					break;
				default:
					AndLog.e("FlopBattleAndViewContainer", "illegal left card num " + leftCardNum);
					break;
			}
		} else if(leftCardNum % 2 == 0) {		//false and 偶数
			MyMusicManager.getInstance().play(MyMusicManager.MISS_PAIR);
			selectCard1.registerEntityModifier(getCardCoverBackModifier(selectCard1, false));  //未匹配的两张牌翻回背面
			selectCard.registerEntityModifier(getCardCoverBackModifier(selectCard, true));
		}

        if(mEnemy.getAvatarFigure().getUser().getNickName().equals("张梁")){
            LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 8);
        }

		// 全部翻完仍未配对则无加成
		if(!isSameShape && leftCardNum == 0){
			mSelfAtkExternal = 100;
		}

        
		// The round continues only when a pair is found or no cards remain. The 1.23 s delay is
		// hosted on the VS sprite.
		if(leftCardNum == 0 || isSameShape) {
            showSelfAtkExternalHint(false);
			float delayTime = 1.23f;
			IEntityModifier modifier = new DelayModifier(delayTime, new ModifierListener() {
				@Override
				public void modifierFinished() {
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							clearOldCards(false);
						}
					});
				}
			});
			vs.registerEntityModifier(modifier);
		}
	}
	
	// 收回旧牌，之后继续本回合的攻击
	private void clearOldCards(final boolean isEntrusted){
		if(getIfWin(true)){
			AndLog.e("FlopBattleAndViewContainer", "try to clear old cards when enemy wins!");
			return;
		} else if(getIfWin(false)){
			AndLog.e("FlopBattleAndViewContainer", "try to clear old cards when we win!");
			return;
		}
		
		unregisterAllTouchArea();
		for(int i = 0; i < mFlopcardArray.size(); i++) {
			final FlopCardAndViewContainer flopCardAndViewContainer = mFlopcardArray.get(i);
			// With alpha fixed at 0, this works as a per-card stagger of i*0.08 s. The sixth card
			// (i = 5) starts after 0.4 s.
			IEntityModifier contractm = new AlphaModifier(i * 0.08f, 0.0f, 0f);
			contractm.addModifierListener(new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					MyMusicManager.getInstance().play(MyMusicManager.CARD_CONTRACT);
				}
			});
			IEntityModifier modifier01 = new SequenceEntityModifier(
												contractm,
													new ScaleAtModifier(0.1f, 1f, 1.05f, 66.0f, 76.0f), 
													new ParallelEntityModifier(new ScaleAtModifier(0.2f, 1.05f, 0.0f, 66.0f, 76.0f), new AlphaModifier(0.2f, 0.0f, 1.0f))
										);
			// Only the last card's animation triggers the attack decision, so it runs once after
			// every card is collected.
			if(i == mFlopcardArray.size() - 1) {
				modifier01.addModifierListener(new ModifierListener() {
					@Override
					public void modifierFinished() {
						// 最后一张牌收回后，决定由谁攻击以及是否委托释放技能
	                	GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								if(mSelfXGValue < mEnemyXGvalue && !mIsSelfSkillAttack) {//对方攻击我方(发动不了技能)
					                enemyNormalAttack();
								} else if(!isEntrusted){        //我方攻击不委托，结束本回合
									roundOver();
					            } else {                        //我方攻击并委托，释放技能
									selfReleaseSkill(mSkillAssistantIndex);
								}
							}
	                	});
					}
				});
			}
			flopCardAndViewContainer.registerEntityModifier(modifier01);
		}
	}


	private void roundOver() {

		if(!mIsSelfSkillAttack){// 普通攻击

			normalAtkAnim();

		}else{// 本方释放技能

			skillShowViewOkButtonClickedAct();
		}
		
		// This one-shot flag is consumed after the first round ends.
		if(GameContext.isFightWithLiQue1) {
			isRoundOver1 = true;
			GameContext.isFightWithLiQue1 = false;
		}
	}

	/** 计算对方下一个就绪的英雄id */
	private byte calcNextEnemyHero(byte index) {
		// Search forward with wrap-around for the next living hero. After 10 skipped dead slots it
		// gives up and returns 0. For example, with size 3, index 2 and lived [true,false,false],
		// it returns 0.
		byte tmp = index;
		tmp++;
		if(tmp >= mEnemyHeroLived.size())
			tmp = 0;
		int cnt = 0;
		while(!mEnemyHeroLived.get(tmp) && cnt < 10){
			++tmp;
			++cnt;
			if(tmp >= mEnemyHeroLived.size())
				tmp = 0;
		}
		
		if(cnt >= 10) tmp = 0;
		return tmp;
	}

	/** 计算自己下一个就绪的英雄id */
	private byte calcNextSelfHero(byte index){
		// This uses the same wrap-around search and 10-step limit as calcNextEnemyHero.
		byte tmp = index;
		tmp++;
		if(tmp >= mSelfHeroLived.size())
			tmp = 0;
		int cnt = 0;
		while(!mSelfHeroLived.get(tmp) && cnt < 10){
			++tmp;
			++cnt;
			if(tmp >= mSelfHeroLived.size())
				tmp = 0;
		}
		
		if(cnt >= 10) tmp = 0;
		return tmp;
	}
	
	/** 计算敌人下次攻击的攻击加成 */
	private int calcEnemyAtkEx(){
		// There is a 50% chance of 110, 35% of 120 and 15% of 150.
		int temp = mRandom.nextInt(100);
		int val;
		if(temp < 50)
		val = 110;
		else if(temp < 85)
		val = 120;
		else val = 150;
		return val;
	}
	
	/** 计算攻方对守方造成的伤害，最少为1 */
	private int calcAttackConsume(AvatarFigure atk, AvatarFigure def, int atkEx, boolean enemyAttacked) {
		
        // 根据是否是敌人攻击选择取总属性还是基础属性
        int tAtk;
        int tDef;
        // An enemy attack uses the attacker's total atk against the defender's base def. Our
        // attack uses base atk against the enemy's total def.
        if(enemyAttacked) {
            tAtk = atk.getTotalAttrib(Player.Attrib.atk);
            tDef = def.getAttrib(Player.Attrib.def);
        } else {
            tAtk = atk.getAttrib(Player.Attrib.atk);
            tDef = def.getTotalAttrib(Player.Attrib.def);
        }

        // 伤害 = 攻击力 * 攻方加成(百分比) - 防御力
        consumedHpAfterAtk = (int) (tAtk * (atkEx / 100f) - tDef);

        AndLog.d("FlopBattleAndViewContainer", "SelfAtk:" + tAtk + "   EnemyDef:" + tDef + "   SelfAtkExternal:" + atkEx + "   SelfDemage:" + consumedHpAfterAtk);

        if (consumedHpAfterAtk <= 0) {
            // 防御力不低于攻击时修正为最低1点伤害
            consumedHpAfterAtk = 1;
        }

		return consumedHpAfterAtk;
	}
	
	private void delayBattleEnd(float duration, final boolean selfWin, final boolean byArmy) {
		IEntityModifier mod = new DelayModifier(duration, new ModifierListener() {
			@Override
			public void modifierFinished() {
				battleEnd(selfWin,byArmy);
			}
		});
		// The delay is hosted on the background sprite.
		mBackGroundSprite.registerEntityModifier(mod);
	}
    
	// 结束全部战斗后提示框提示。
	private void battleEnd(boolean selfWin, boolean byArmy){
        if(mEntrustDialog != null) {
			mEntrustDialog.dismiss();
		}
		
		GameContext.clearEnemySkillTeachLevelInfo();
		
		isSelfWin = selfWin;
		isWinByArmy = byArmy;
    	// The first battle shows a scripted line instead of prizes. Raising roundCount also blocks
    	// further card clicks.
    	if(isFirstBattle){
    		roundCount++;
    		unregisterAllTouchArea();
			speakerText.setText("暴力董卓(S无双)：");
			saysText.setText(wordsString[3]);
			talkContainer.setVisible(true);
		} else {
			getPrizeAndShowResult();
		}
	}
	
	private void getPrizeAndShowResult(){

		if(!isFirstBattle){
			ModifierListener listener = new ModifierListener() {
				
				@Override
				public void modifierFinished() {
					makeSelfLifeFull();
					// 0: 无英雄阵亡的胜利, 1: 胜利, 2: 失败
					if(isSelfWin) {
						if(getIfWinWithNoHeroDie()) {
							mBattleReport.Result = 0;
						} else{
							mBattleReport.Result = 1;
						}
					} else {
						mBattleReport.Result = 2;
					}
					getPrize();
				}

			};
			AndLog.i("FlopBattleAndViewContainer", "battle end");

			showResult(isSelfWin, isWinByArmy, listener);
			
		} else {
			// The first battle passes no listener, so no report result is set and no prize is
			// fetched.
			showResult(isSelfWin, isWinByArmy, null);
		}
	}

}
