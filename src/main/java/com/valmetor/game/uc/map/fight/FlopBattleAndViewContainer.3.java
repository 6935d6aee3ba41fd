package com.valmetor.game.uc.map.fight;

import android.annotation.SuppressLint;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarPartSprite;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.escort.RobMapplayer;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.NumberEntity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

public class FlopBattleAndViewContainer extends AndviewContainer implements
		AndviewContainer.TouchEventListener, GameEventListener {

	private static SoftReference<FlopBattleAndViewContainer> softRef;

	private static final float FADE_IN_TIME = 0.2f;
	
	private FightScene mFightScene;
	
	private ArrayList<AvatarSprite> enemyHeros;
	
	private ArrayList<AvatarSprite> ourHeros;
	
	private boolean isFirstBattle;
	
	private AndButton3 mSelfArmyTouchArea;
	
	private AndButton3 mEnemyArmyTouchArea;

	private AndButton3 mSelfAttackExternalTouchArea;

	private AndButton3 mEnemyAttackExternalTouchArea;
	
	private AndButton3 mEnemyStarNumTouchArea;
	
	private AndButton3 mSelfStarNumTouchArea;
	
	private FightingTeam mEnemy;

	private FightingTeam mPlayer;
	
	private BattleReport mBattleReport;
	
	private MapPlayer mMapPlayer;
	
	private boolean isForcedExit;
	
	private int chiefIndex;

	private AndviewContainer currentLifeView;

	private AndviewContainer mBackGroundSprite;

	private Sprite roundStartSprite;

	private byte mLeftCardNum;

	private AndButton3 mLeftCardsNumTouchArea;

	private int mSelfAtkExternal;

	private int mEnemyAtkExternal;

	private Sprite mSelfAttackAdditionShow;

	private Sprite mEnemyAttackAdditionShow;
	
	private int mSelfXGValue;

	private int mEnemyXGvalue;

	private byte mEnemyHeroToWarIndex;
	
	private byte mSelfHeroToWarIndex;
	
	// 己方自有军队数量总量.
	private int mSelfTotalArmy;
	// 己方军队数量.
	private int mSelfCurrentMaxArmy;
	// 敌方军队数量总量
	private int mEnemyTotalArmy;
	// 敌方军队数量上限.
	private int mEnemyMaxArmy;

	// 己方属性: 攻击、防御、血量、军队.
	private int[][] mSelfAttributes;
	// 敌方属性: 攻击、防御、血量、军队.
	private int[][] mEnemyAttributes;
	
	// 己方军队数量上限.
	private int mSelfMaxArmy;
	
	private int roundCount;

	// IDLE状态.
	private static final byte FLOP_COMMON_IDLE = 0;
	
	/** 当前是否在播放动画. */
	private boolean isAnimating;
	
	private byte mState;
	
	// 攻击是否使用技能.
	private boolean mIsSelfSkillAttack;
	
	private ArrayList<FlopCardAndViewContainer> mFlopcardArray;

	private ArrayList<FlopBattleHeroCard> mSelfHeroCards;

	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;

	// 敌方英雄是否存在.
	private ArrayList<Boolean> mEnemyHeroLived;

	// 己方英雄是否存在.
	private ArrayList<Boolean> mSelfHeroLived;

	private ArrayList<Byte> mSelectedTargets;
	
	// 技能时，技能所使用的助手索引.
	private int mSkillAssistantIndex;

	private ArrayList<AvatarFigure> mSelfAvatarFigures;

	private ArrayList<AvatarFigure> mEnemyAvatarFigures;
	
	private final ResourceFacade resource;

	private boolean mIfShouldCountTime;

	private boolean releaseSkillHint;

	private boolean isDoingSkip;

	private boolean ourHeroReleaseSkillReady;

	private Sprite mNormalStartSprite;

	private ChangeableTextureSprite mRobStartSprite;

	private Sprite mZaoyuSprite;

	private NumberEntity mSelfArmyStarCount;
	
	private int mSelfStarCount;
	
	private int mEnemyStarCount;

	private NumberEntity mEnemyArmyStarCount;

	@SuppressLint("UseSparseArrays")
	private Sprite mLevelNumberBg;

	private Sprite mManualBg;

	private AnimButton mEntrustBtn;

	private Sprite mFlopBackGround;

	private ChangeableText mSelfXianGongText;

	private ChangeableText mEnemyXianGongText;
	
	// 己方攻击加成显示.
	private Sprite[] selfAttackAdditionShowSprites;

	// 敌方攻击加成显示.
	private Sprite[] enemyAttackAdditionShowSprites;
	
	// 技能施放时左边的助手展示.
	private AssistantSkillShow mSelfAssistantSkillShow;
	
	// 技能施放时右边的助手展示.
	private AssistantSkillShow mEnemyAssistantSkillShow;
	
	private AndviewContainer atkCtn, defCtn;

	private int starCost;

	private boolean isRoundOver;
	
	private boolean isRoundOver1;

	/** 获取该类的实例. */
	public static FlopBattleAndViewContainer getInstance() {
		// The instance is held only through a SoftReference. If it has been collected, a new,
		// uninitialized instance is created, and init() must be called on it again.
		if (softRef == null || softRef.get() == null) {
			softRef = new SoftReference<FlopBattleAndViewContainer>(
					new FlopBattleAndViewContainer());
		}
		return softRef.get();
	}

	/**
	 * Lets callers check for a live instance without creating one the way getInstance() does.
	 */
	public static boolean existsInstance() {
		return !(softRef == null || softRef.get() == null);
	}
	
	/**
	 * Clears the busy flag on every non-null avatar part of both sides' hero cards, and drops the
	 * hero lists.
	 */
	public void releaseReso() {

		ourHeros = null;
		enemyHeros = null;
		// 将所有头像部件的busy状态置为false
		for (FlopBattleHeroCard card : mEnemyHeroCards) {
			AvatarSprite spr =card.getAvatarSprite();
			if (spr != null) {
				for (AvatarPartSprite apart : spr.getParts()) {
					if (apart != null) {
						apart.setBusy(false);
					}
				}
			}
		}

		for (FlopBattleHeroCard card : mSelfHeroCards) {
			AvatarSprite spr =card.getAvatarSprite();
			if (spr != null) {
				for (AvatarPartSprite apart : spr.getParts()) {
					if (apart != null) {
						apart.setBusy(false);
					}
				}
			}
		}
	}

	private boolean touchAreaInited;
	
	private void initTouchAreaWork() {
		registerTouchArea(mSelfStarNumTouchArea);
		registerTouchArea(mEnemyAttackExternalTouchArea);
		registerTouchArea(mSelfAttackExternalTouchArea);
		registerTouchArea(mEnemyArmyTouchArea);
		registerTouchArea(mSelfArmyTouchArea);
		registerTouchArea(mLeftCardsNumTouchArea);
		registerTouchArea(mEnemyStarNumTouchArea);
	}
	
	public void init(FightScene fightScene, MapPlayer mapPlayer, FightingTeam player, FightingTeam enemy, BattleReport report,ArrayList<AvatarSprite> ourHeros, ArrayList<AvatarSprite> enemyHeros) {
		mFightScene = fightScene;
		mBattleReport = report;
		mMapPlayer = mapPlayer;
		mPlayer = player;
		mEnemy = enemy;
		
		if (!isFirstBattle) {
            mSelfAttributes[0]=report.PlayerAtks;
            mSelfAttributes[1]=report.PlayerDefs;
            mSelfAttributes[2]=report.PlayerHps;
            mSelfAttributes[3]=report.PlayerArmys;
		}
		
		AndLog.d("FlopBattle","IsInRob:"+(mFightScene.getFromEscortOrRob()!= 0)+"     "+mFightScene.getFromEscortOrRob());
		if (mFightScene.getFromEscortOrRob() == 2) {
			RobMapplayer mRobMapplayer = (RobMapplayer) mFightScene.getMapPlayer();
			roundStartSprite = getRoundStartSprite(mRobMapplayer);
		}else {
			roundStartSprite = mNormalStartSprite;
		}
		// The sprite starts hidden and fully left of the container's left edge: its own width plus
		// 49 pixels out, at y 178.
		roundStartSprite.setPosition(-roundStartSprite.getWidth()-49, 178);
		roundStartSprite.setVisible(false);
		// If the sprite is already attached, it is detached and reattached on the update thread.
		// Reattaching makes it the last child of this container.
		if (roundStartSprite.hasParent()) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					roundStartSprite.detachSelf();
					attachChild(roundStartSprite);
					
				}
			});
		} else {
			attachChild(roundStartSprite);
		}
		
		// clear() must run after roundStartSprite is chosen, because it clears that sprite's
		// modifiers. It must also run before the report's enemy star count is read below, since
		// clear() resets mEnemyStarCount to 0.
		clear();
		
		if(report!=null){
			if(report.getEnemyStarNum()>0){
				mEnemyStarCount=report.getEnemyStarNum();
			}
		}
		
		isFirstBattle = fightScene.isFirstBattle();
		
		AndLog.d("FlopBattleAndViewContainer", "init isFirstBattle=" + isFirstBattle);
		this.ourHeros = ourHeros;
		this.enemyHeros = enemyHeros;
		// Enemy avatars are mirrored so they face the self side.
		for(AvatarSprite sprite : enemyHeros) {
			sprite.setFlippedHorizontal(true);
		}
		if (isFirstBattle) {
			chiefIndex = 0;
		} else {
			chiefIndex = GameConfigs.getChiefOrder();
		}
		
		mSelfTotalArmy = 0;
		// Outside the first battle, the total is the per-hero army sum, capped at the player's
		// army resource. The first battle always uses a fixed 500.
		if (!isFirstBattle) {
			for (int i = 0; i < mSelfAttributes[3].length; i++) {
				mSelfTotalArmy += mSelfAttributes[3][i];
			}
			if (mSelfTotalArmy > GameResourceProxy.getInstance().getGameResource(GameResourceType.army)) {
				mSelfTotalArmy = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
			}
		} else {
			mSelfTotalArmy = 500;
		}
		
		// Takes the capped sum before mSelfTotalArmy is overwritten from the report. For example,
		// per-hero armies {200, 300} with an army resource of 400 give 400 here.
		mSelfCurrentMaxArmy = mSelfTotalArmy;
		if (!isFirstBattle) {
			mSelfMaxArmy = mBattleReport.SelfTotalArmy;
			mSelfTotalArmy = mSelfMaxArmy;
			mEnemyAttributes[0]=report.EnemyAtks;
			mEnemyAttributes[1]=report.EnemyDefs;
			mEnemyAttributes[2]=report.EnemyHps;
			mEnemyAttributes[3]=report.EnemyArmys;
		} else {
			mSelfMaxArmy = mSelfTotalArmy;
		}
		
		mEnemyMaxArmy = 0;
		
		// The enemy maximum is the sum of the per-hero armies in the report. The first battle
		// fixes both values at 600.
		if (!isFirstBattle) {
			for (int i = 0; i < mEnemyAttributes[3].length; i++) {
				mEnemyMaxArmy += mEnemyAttributes[3][i];
			}
			mEnemyTotalArmy = mBattleReport.EnemyTotalArmy;
		} else {
			mEnemyMaxArmy = 600;
			mEnemyTotalArmy = 600;
		}
		
		initAssistants();
		
		updateSelfArmyBarWidth();
		
		showSelfAvaterFigureAndLegatus();
		mSelfAssistantSkillShow.setVisible(false);
		showEnemyAvaterFigureAndLegatus();
		mEnemyAssistantSkillShow.setVisible(false);
		updateEnemyArmyBarWidth();
		
		// The last sprite of each addition array is the one shown first.
		mSelfAttackAdditionShow = selfAttackAdditionShowSprites[selfAttackAdditionShowSprites.length - 1];
		showSelfAtkExternalHint(true);
		
		mEnemyAttackAdditionShow = enemyAttackAdditionShowSprites[enemyAttackAdditionShowSprites.length - 1];
		showEnemyAtkExternalHint(true);

		setTouchEventListener(this);
		
		showLongTimeNoTouchPrompt(false);

		// The avatar sprites of both sides are reset once FADE_IN_TIME (0.2 s) has passed.
		IEntityModifier dmod = new DelayModifier(FADE_IN_TIME, new ModifierListener() {
			@Override
			public void modifierFinished() {
				for (FlopBattleHeroCard card : mSelfHeroCards) {
					card.resetAvatarSprite();
				}
				for (FlopBattleHeroCard card : mEnemyHeroCards) {
					card.resetAvatarSprite();
				}
			}
		});
		mBackGroundSprite.registerEntityModifier(dmod);
		
		if (isFirstBattle) {
			mIfShouldCountTime = false;
			showLongTimeNoTouchPrompt(false);
		}
		if (isFirstBattle) {
			mEnemyTotalArmy = 600;
			mEnemyMaxArmy = 600;
			updateEnemyArmyBarWidth();
		}
		
		// Both 800x480 containers are created and attached only on the first init. Later battles
		// reuse them.
		if (atkCtn == null) {
			atkCtn = new AndviewContainer(800, 480);
			defCtn = new AndviewContainer(800, 480);
			
			this.attachChild(atkCtn);
			this.attachChild(defCtn);
		}
		
		preCalcSelfSkill();
		preCalcEnemySkill();
		
		// The previous life view is detached on the update thread, and is checked again there in
		// case it was cleared in the meantime.
		if (currentLifeView != null && currentLifeView.hasParent()) {
			if (currentLifeView.hasParent()) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						if (currentLifeView != null) {
							currentLifeView.detachSelf();
						}
					}
				});
			}
		}
		
		
		releaseSkillHint = false;
		ourHeroReleaseSkillReady = false;
		
		// 把英雄卡重新挂到背景上，并为己方英雄卡注册点击事件
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			public void run() {
				int index = 0;
				for (final FlopBattleHeroCard card : mSelfHeroCards) {
					// Each listener captures its own final copy of the index, so every self card
					// reports its own position in mSelfHeroCards.
					final int temp = index;
					if (card.hasParent()) {
						card.detachSelf();
					}
					
					mBackGroundSprite.attachChild(card);
					
					//注册
					card.setTouchEventListener(new TouchEventListener() {
						@Override
						public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
								float pTouchAreaLocalX, float pTouchAreaLocalY,
								AndView view) {
								// Only ACTION_UP triggers heroCardClicked(). Returning true
								// consumes every touch event on the card, including down and move.
								if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
									FlopBattleAndViewContainer.this.heroCardClicked(true, temp);
								}
							return true;
						}
					});
					
					index++;
				}
				for (final FlopBattleHeroCard card : mEnemyHeroCards) {
					if (card.hasParent()) {
						card.detachSelf();
					}
					
					mBackGroundSprite.attachChild(card);
				}
			}
		});
		
		AndLog.d("FlopBattleAndViewContainer",
				"EnemyName:"
						+ mEnemy.getAvatarFigure().getUser()
								.getNickName());
		// The global flag depends on an exact match of the enemy nickname and is rewritten on
		// every init.
		if (mEnemy.getAvatarFigure().getUser().getNickName()
				.equals("张宝")) {
			GameContext.mIsFightWithZhangbao=true;
		}else{
			GameContext.mIsFightWithZhangbao=false;
		}

        // After a one-second delay the round starts. isDoingSkip stays true for the whole delay.
        // Auto mode is switched on, and ties in the XG values go to the self side: the AI starts
        // when mSelfXGValue >= mEnemyXGvalue, otherwise fireFighting() runs.
        registerEntityModifier(new DelayModifier(1, new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                isDoingSkip = true;
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                roundStartAnimation();
                isDoingSkip = false;
                if (!touchAreaInited) {
                    touchAreaInited = true;
                    initTouchAreaWork();
                }
                AISystem.getInstance().setEntrusted(true);
                mEntrustBtn.setNormalBg(mManualBg);
                if (mSelfXGValue >= mEnemyXGvalue) {

                    AISystem.getInstance().onStartEntrusted();
                } else {

                    fireFighting();
                }
            }
        }));
	}

	private Sprite getRoundStartSprite(RobMapplayer mRobMapplayer) {

		// Removes the rob sprite attached by the previous call, so repeated battles do not attach
		// it twice.
		mZaoyuSprite.detachChildren();
		int mChiefQuanlity = mRobMapplayer.getZhujiangQuality();
		AndLog.d("FlopBattle","Quanlity:"+mChiefQuanlity);
		// Quality 1 to 4 selects C, B, A or S. Any other quality keeps whatever texture the rob
		// sprite had before.
		switch (mChiefQuanlity -1 ) {
		case 0:
			mRobStartSprite.setTextureRegion(resource.getTextureRegion("C.png"));
			break;
		case 1:
			mRobStartSprite.setTextureRegion(resource.getTextureRegion("B.png"));
			break;
		case 2:
			mRobStartSprite.setTextureRegion(resource.getTextureRegion("A.png"));
			break;
		case 3:
		    mRobStartSprite.setTextureRegion(resource.getTextureRegion("S.png"));
		    break;
		default:
			break;
		}
		mRobStartSprite.setPosition(180, 3);
		mZaoyuSprite.attachChild(mRobStartSprite);
		return mZaoyuSprite;
	}

	void checkFirst3battles() {
		if (mMapPlayer.getIsFromStage()) {
		// 判断是不是前三场战
			int chapter = mMapPlayer.getBattleInfo().getChapterIndex();
			int battle = mMapPlayer.getBattleInfo().getBattleIndex();
			int diffi = mMapPlayer.getFightDifficulty();
			byte fight = mMapPlayer.getFightIndex();
			
			AndLog.d("FlopBattleAndViewContainer", "checkFirst3battles: chapterIndex=" + chapter + ", battleIndex="
					+ battle + ", difficulty=" + diffi + ", fightIndex="
					+ fight);
			
			// The skill hint is enabled only for chapter 0, battles 0 to 2, difficulty 1, fight 0.
			// When the battle is not from a stage, releaseSkillHint is left unchanged.
			if (chapter == 0 && battle >= 0 && battle <= 2 && diffi == 1 && fight == 0) {
                releaseSkillHint = true;
            }else{
            	releaseSkillHint = false;
            }
		}
	}
	
	/**
	 * Resets all per-battle state so this shared instance can run a new battle.
	 */
	private void clear() {
		
		roundCount = 0;
		unregisterAllTouchArea();
		isAnimating = false;
		isForcedExit = false;
		
		mBackGroundSprite.clearEntityModifiers();
		mEnemyAssistantSkillShow.clearEntityModifiers();
		mSelfAssistantSkillShow.clearEntityModifiers();
		mFlopBackGround.clearEntityModifiers();
		mLevelNumberBg.clearEntityModifiers();
		roundStartSprite.clearEntityModifiers();
		
		for (Sprite s : selfAttackAdditionShowSprites) {
			s.clearEntityModifiers();
		}
		for (Sprite s : enemyAttackAdditionShowSprites) {
			s.clearEntityModifiers();
		}
		
		mSelfAvatarFigures.clear();
		mEnemyAvatarFigures.clear();
		mSelfHeroLived.clear();
		mEnemyHeroLived.clear();
		mFlopcardArray.clear();
		mSelectedTargets.clear();
		
		// Each battle starts with six cards left. The self attack addition starts at 100 and the
		// enemy's at 0.
		mLeftCardNum = 6;
		
		mSelfAtkExternal = 100;
		mEnemyAtkExternal = 0;
		
		mSelfStarCount = 0;
		mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, 0);

		mEnemyArmyStarCount.setNumber(NumberEntity.Color.pink, 0);

		mEnemyStarCount = 0;
		
		// -1 means no hero has been sent to war yet.
		mSelfHeroToWarIndex = -1;
		mEnemyHeroToWarIndex = -1;

		mState = FLOP_COMMON_IDLE;
		
		mIsSelfSkillAttack = false;
		mSkillAssistantIndex = 0;
		
		starCost = 0;

		isRoundOver = false;

		isRoundOver1 = false;
		if (atkCtn != null ) {
			atkCtn.clearEntityModifiers();
			defCtn.clearEntityModifiers();
		}
		
		// Auto mode starts off, and the button shows the tuoguan.png background.
		AISystem.getInstance().setEntrusted(false);
		mEntrustBtn.setNormalBg(new Sprite(0, 0, resource.getTextureRegion("tuoguan.png")));
		
		isDoingSkip = false;
		
		mSelfXianGongText.setText("");
		mEnemyXianGongText.setText("");
	}
}
