package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import java.util.ArrayList;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.util.modifier.IModifier;

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener{
	
	/**用于显示背景图**/
	private AndviewContainer mBackGroundSprite;
	/**enemy**/
	private FightingTeam mEnemy;
	/** 敌军总兵力 */
	private int mEnemyTotalArmy;
	/**我方总兵力**/
	private int mSelfTotalArmy;
	
	private FightScene mFightScene;
	
	/**当前攻击方*/
	private AvatarSprite mAttackerAvatarSprite;
	
	/**
	 *  正在和敌方战斗的我方英雄卡片索引
	 */
	private byte mSelfHeroToWarIndex;
	private byte mState;
	
	/** 决定谁为首攻方 */
	private int mSelfXGValue;
	private int mEnemyXGvalue;
	
	/**
	 * 增益buff
	 */
	private int mEnemyAtkExternal;
	
	
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;
	
	private ArrayList<AvatarFigure> mSelfAvatarFigures;
	private ArrayList<AvatarFigure> mEnemyAvatarFigures;
	
	private long mLastTouchTime;
	private boolean isAnimating;
	private int openCardsNum;
	
	//当前战术索引
	private int mSkillAssistantIndex;
	private AssistantsTable mAssistantsTable;
	private SkillAndPropTable mSkillAndPropTable;
	private int starCost;
	
	//上一次点击的索引
	private int lastClickHeroIndex;

	//当前敌方的星宿数
	private int mEnemyStarCount;
	
	private AssistantSkillShow mSelfAssistantSkillShow;
	private AssistantSkillShow mEnemyAssistantSkillShow;
	
	/**
	 * 是否我们自己的首战战术攻击 
	 */
	private boolean mIsSelfSkillAttack;
	
	public void goBackHome(boolean isSkillAttack, final boolean isSelfAttack) {
		AndLog.d("FlopBattleAndViewContainer", "IsSkillAttack:"+isSkillAttack+"   IsSelfAttack:"+isSelfAttack);
		// Delayed callbacks can still arrive after the fight scene was left or stopped fighting;
		// they must not change a battle that is over.
		if (!(GameContext.getEngine().getScene() instanceof FightScene)
				|| FightScene.getInstance().getState() != FightScene.State.fighting) {
			return;
		}
		AndLog.d("FlopBattleAndViewContainer", "GO BACK HOME");
		openCardsNum = 0;

		if (!isSkillAttack) {
			AndLog.w("FlopBattleAndViewContainer", "unexpected gohome action!");
		} else {
			if (mAttackerAvatarSprite != null) {
				// The go-home listener is cleared first so this sprite cannot trigger the return a
				// second time.
				mAttackerAvatarSprite.setGoHomeListener(null);
			}
			// Detaching is deferred to the engine update thread so the entity tree is not changed
			// while it is being updated.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// The field is read again here because it may have changed before the runnable
					// runs.
					if (mAttackerAvatarSprite != null) {
						mAttackerAvatarSprite.detachSelf();
					}
				}
			});
			if (isSelfAttack) {
				if (mEnemy.getAvatarFigure().getUser().getNickName().equals("张梁")) {
					LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(),(byte)9);
				}
				mSelfHeroCards.get(mSkillAssistantIndex).registerEntityModifier(
						getHeroCardAppearModifier(mSelfHeroCards.get(mSkillAssistantIndex)));

				skillAttack(true, mSelfAssistantSkillShow.getSkillDemage(false));
				
				boolean isWin = getIfWin(false);
				// 敌方未死完并且未决胜负，则敌方开始攻击
				if (mEnemyTotalArmy > 0 && !isWin) {
					// When our first-attack value is lower, the round is over: a new round starts
					// and the enemy acts after a one-second delay.
					if(mSelfXGValue < mEnemyXGvalue){
						AndLog.d("FlopBattleAndViewContainer","RoundOVerEnemyFightBack");
						mLastTouchTime = System.currentTimeMillis();
						mIsSelfSkillAttack = false;
						roundStartAnimation();
						// The enemy attack buff lasts one round and is cleared at each round
						// change.
						mEnemyAtkExternal = 0;
						getInstance().registerEntityModifier(new DelayModifier(1.f, 
								new IEntityModifier.IEntityModifierListener() {
									@Override
									public void onModifierStarted(IModifier<IEntity> pModifier,
											IEntity pItem) {
										
									}

									@Override
									public void onModifierFinished(IModifier<IEntity> pModifier,
											IEntity pItem) {
										int enemyIndex = getEnemySkillIndex();
										// -1 means no usable enemy skill card, so a plain attack
										// is made instead.
										if(enemyIndex == -1){
											enemyNormalAttack();
										} else {
											enemyReleaseSkill(enemyIndex);
										}
									}
								}
							)
						);
					} else {
						AndLog.d("FlopBattleAndViewContainer","EnemyFightBack");
						// 不是正在攻击的可用敌方战术卡片的索引
						int eIndx = getEnemySkillIndex(); 
						//敌方未正在使用的卡片
						if(eIndx != -1){
							// A final copy lets the anonymous listener read the index.
							final int index = eIndx;
							IEntityModifier dmod = new DelayModifier(.8f, new ModifierListener() {
								@Override
								public void modifierFinished() {
									enemyReleaseSkill(index);
								}

							});
							mBackGroundSprite.registerEntityModifier(dmod);
						} else {
							//播放完效果延迟再攻击，故要用到delayModifier
							IEntityModifier dmod = new DelayModifier(.8f, new ModifierListener() {
								@Override
								public void modifierFinished() {
									enemyReattack();		
								}
							});
							mBackGroundSprite.registerEntityModifier(dmod);
						}					
					}

				} else {
					delayBattleEnd(0.5f, true, !isWin);
				}
			} else {
				mEnemyHeroCards.get(mSkillAssistantIndex).registerEntityModifier(
								getHeroCardAppearModifier(mEnemyHeroCards.get(mSkillAssistantIndex)));

				// Stage, gold or pearl activity and climb-tower fights read skill damage with
				// true; other fights read it with false.
				if(mFightScene.getMapPlayer().getIsFromStage()|| mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
					skillAttack(false, mEnemyAssistantSkillShow.getSkillDemage(true));
				}else{
					skillAttack(false, mEnemyAssistantSkillShow.getSkillDemage(false));
				}

				refreshHeroCardExpress();
				boolean isWin = getIfWin(true);
				if (mSelfTotalArmy > 0 && !isWin) {	// 未决胜负
					mLastTouchTime = System.currentTimeMillis();	
					
					// Under AI control the next hero is chosen after a short delay, so the
					// previous effect can finish first.
					if (AISystem.getInstance().isEntrusted()) {
						// AI 操作
						FlopBattleAndViewContainer.getInstance().registerEntityModifier(new DelayModifier(.5f, 
							new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier,
										IEntity pItem) {
									
								}
								
								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier,
										IEntity pItem) {
									mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
									AISystem.getInstance().onRoundOver();
								}
							}
						));
					} else if (mSelfXGValue < mEnemyXGvalue) {
						registerAllTouchArea();
						mSelfHeroToWarIndex = calcNextSelfHero(mSelfHeroToWarIndex);
						AISystem.getInstance().onRoundOver();
					} else {
						roundStartAnimation();
						AISystem.getInstance().onRoundOver();
					}
					
					mEnemyAtkExternal = 0;
					
				} else { // 决胜负
					delayBattleEnd(0.5f, false, !isWin);
				}
			}
		}
	}
	
	/**
	 * enemy releases an assistant skill
	 * @param index index of the enemy assistant in mEnemyAvatarFigures
	 */
	private void enemyReleaseSkill(final int index){
		// Touch is disabled and the animating flag is set while the skill plays, so no other card
		// can start an action.
		isAnimating = true;
		unregisterAllTouchArea();
		
		mSkillAssistantIndex = index;
		//中间变量，参数传递作用
		final int enemyIndex = index;
		//获取敌方assistantID
		int assistantID = (int) mEnemyAvatarFigures.get(enemyIndex).getUser().getID();
		//获取敌方assistant的等级
		int assistantLevel = mEnemyAvatarFigures.get(enemyIndex).getAttrib(Player.Attrib.level);
		int assistantSkillLevel = 0;
		AndLog.d("FlopBattleAndViewContainer", "AssistantIndex:"+index+"AssistantLevel:"+assistantLevel);
		AndLog.d("FlopBattleAndViewContainer","enemyIndex=" + enemyIndex + ", assistantID: " + assistantID);
		if(mFightScene.getMapPlayer().getIsFromStage()|| mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
			// NPC skill level comes from the assistant level: level 10 or below gives 1, above
			// that round(level/10). For example, 14 gives 1, 15 gives 2 and 37 gives 4.
			if((float)assistantLevel / 10f <= 1){
				assistantSkillLevel = 1;
			} else if((float)assistantLevel / 10f > 1){
				assistantSkillLevel = Math.round((float)assistantLevel / 10f);
			}
			mEnemyAssistantSkillShow.showAssistantSkill(assistantID,assistantLevel,assistantSkillLevel,0,true,true);
			String npcSkillID = GameContext.getStageConfigDatabase().getNpcSkillID(assistantID);
			// Only the first entry of the star-cost array is used as the cost.
			starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
		}else{
			mEnemyAssistantSkillShow.showAssistantSkill(assistantID,assistantLevel,((AssistantFigure)mEnemyAvatarFigures.get(enemyIndex)).getmSkillLevel(),0,false,true);
			String npcSkillID = mAssistantsTable.getAssistantSkill(assistantID);
			starCost = mSkillAndPropTable.getStarCost(npcSkillID)[0];
		}
		mEnemyAssistantSkillShow.setVisible(true);
		
		AndLog.d("skill show","starcost:"+starCost);
		// A move by zero pixels does nothing visible; it works as a four-second timer while the
		// skill panel is shown, and the skill takes effect when it finishes.
		IEntityModifier modifier = new MoveByModifier(4, 0, 0);
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				mEnemyAssistantSkillShow.setVisible(false);
				
				int[][] data;
				if(mFightScene.getMapPlayer().getIsFromStage() || mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
					AndLog.d("FlopBattleAndViewContainer", "FromStageOrActivity");
					data = mEnemyAssistantSkillShow.getSkillDemage(true);
				}else{
					data = mEnemyAssistantSkillShow.getSkillDemage(false);
				}
				// data[0][0] is passed to target selection, and data[0][1] picks the skill kind: 2
				// changes army, any other value changes HP.
				selectTargetsEnemyWhenNoTargets(false,enemyIndex, data[0][0]);
				//敌方星宿值
				mEnemyStarCount = mEnemyStarCount - starCost;
				//更新敌方星宿值
				setEnemyStarNum(mEnemyStarCount);

				if(data[0][1] == 2){
					AndLog.d("FlopBattleAndViewContainer","SKILL_TYPE_CHANGE_ARMY");
					if(mFightScene.getMapPlayer().getIsFromStage() || mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
						AndLog.d("FlopBattleAndViewContainer", "HeroAttack");
						heroSkill(false, 2,true);
					}else{
						heroSkill(false, 2,false);
					}
				}else{
					AndLog.d("FlopBattleAndViewContainer","SKILL_TYPE_CHANGE_HP");
					if(mFightScene.getMapPlayer().getIsFromStage() || mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity() || mFightScene.getMapPlayer().getIsFromClimbTowerActivity()){
						heroSkill(false, 1,true);
					}else{
						heroSkill(false, 1,false);
					}
				}
				
				// Shown expressions are cleared only after the skill has been applied.
				clearExpress(true);
				
			}
		});
		mEnemyAssistantSkillShow.registerEntityModifier(modifier);
	}
	
	
	/**
	 * activate the assistant's skill
	 * @param index of skill ticket, it is equal to indexof mSelfAvatarFigures
	 */
	private void selfReleaseSkill(int index){
		isAnimating = true;
		unregisterAllTouchArea();

		//这里的参数传递
		mSkillAssistantIndex = index;
		// The listener reads this index after the four-second show, so it must be set before the
		// modifier starts.
		lastClickHeroIndex = index;
		
		int assistantID = (int)mSelfAvatarFigures.get(index).getUser().getID();
		//武将等级
		int assistantLevel = mSelfAvatarFigures.get(index).getAttrib(Player.Attrib.level);
		//从AssistantsDatabase中获得
		int [] skillLevelAndExp = GameContext.getAssistantsDatabase().getAssistantSkillLevelAndExp((int)mSelfAvatarFigures.get(index).getUser().getID());
		mSelfAssistantSkillShow.showAssistantSkill(assistantID,assistantLevel,skillLevelAndExp[0],skillLevelAndExp[1],false,true);
		mSelfAssistantSkillShow.setVisible(true);
		
		IEntityModifier modifier = new MoveByModifier(4, 0, 0);
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				mSelfAssistantSkillShow.setVisible(false);
				int heroIndex = lastClickHeroIndex;				
				// Our stars are reduced by the cost on the used card, not by the cost from the
				// skill table.
				offsetSelfStarNum(-(mSelfHeroCards.get(mSkillAssistantIndex).getStarCost()));
				int[][] data = mSelfAssistantSkillShow.getSkillDemage(false);
				selectTargetsEnemyWhenNoTargets(mIsSelfSkillAttack,heroIndex, data[0][0]);
			    
				// Touch areas come back before the skill effect is applied, so the player can act
				// once the panel closes.
				registerAllTouchArea();
				if(data[0][1] == 2){
					heroSkill(mIsSelfSkillAttack, 2,false);
				}else{
					heroSkill(mIsSelfSkillAttack, 1,false);
				}
				
				// Selection is cleared on the side that was targeted: enemy cards for our attack,
				// our own cards otherwise.
				if(mIsSelfSkillAttack){
					for (int i = 0; i < mEnemyHeroCards.size(); i++) {
						mEnemyHeroCards.get(i).setSelected(false);
					}
				}else{
					for (int i = 0; i < mSelfHeroCards.size(); i++) {
						mSelfHeroCards.get(i).setSelected(false);
					}
				}
				
				// 可以再次点击卡片
				mState = 0;

			}
		});
		mSelfAssistantSkillShow.registerEntityModifier(modifier);
	}
	
}
