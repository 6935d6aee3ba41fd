package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.uc.FightingTeam;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.NumberEntity;
import java.util.ArrayList;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener,
		GameEventListener {

	private FightScene mFightScene;

	private FightingTeam mPlayer;
	private FightingTeam mEnemy;
	private BattleReport mBattleReport;

	private boolean isFirstBattle;

	// 战斗参数
	private int roundCount;

	private AndviewContainer mBackGroundSprite;
	private Sprite roundStartSprite;
	private byte mLeftCardNum;
	private int mSelfMaxArmy;
	private int mSelfTotalArmy;
	private int mSelfCurrentMaxArmy;// 当前兵力上限
	private int mEnemyMaxArmy;
	private int mEnemyTotalArmy;

	private boolean mIsSelfSkillAttack;
	private byte mSelfHeroToWarIndex;
	private byte mEnemyHeroToWarIndex;
	private byte mState;
	private int mSkillAssistantIndex;
	private ArrayList<Boolean> mSelfHeroLived;
	private ArrayList<Boolean> mEnemyHeroLived;
	private ArrayList<Byte> mSelectedTargets;

	private final ResourceFacade resource;

	private ArrayList<FlopBattleHeroCard> mSelfHeroCards;
	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards;
	private ArrayList<AvatarFigure> mSelfAvatarFigures;
	private ArrayList<AvatarFigure> mEnemyAvatarFigures;

	// 动画效果
	private long mLastTouchTime;
	private boolean isAnimating;
	private int lastClickHeroIndex;

	private Viewport mSelfArmyBarViewport;
	private Viewport mEnemyArmyBarViewport;
	private NumberEntity mSelfTotalArmyNumberEntity;
	private NumberEntity mEnemyTotalArmyNumberEntity;

	private int mSelfAtkExternal;
	private int mSelfStarCount;
	private NumberEntity mSelfArmyStarCount;
	private int mEnemyAtkExternal;
	private int mEnemyStarCount;
	private NumberEntity mEnemyArmyStarCount;

	private Sprite mSelfXGSprite;
	private Sprite mEnemyXGSprite;
	private ChangeableText mSelfXianGongText;
	private ChangeableText mEnemyXianGongText;
	private int mSelfXGValue;
	private int mEnemyXGvalue;

	private Sprite mRedSelfXG;
	private Sprite mRedEnemyXG;
	private AssistantSkillShow mSelfAssistantSkillShow;


	private void skillShowViewCloseButtonClicked() {
		// Closing does nothing in the first battle. Otherwise it clears the selections on both
		// sides and gives touch back to the cards.
		if (!isFirstBattle) {
			MyMusicManager.getInstance().play(MyMusicManager.CLOSE_CG);
			for (int i = 0; i < mSelfHeroCards.size(); i++) {
				mSelfHeroCards.get(i).setSelected(false);
			}
			for (int i = 0; i < mEnemyHeroCards.size(); i++) {
				mEnemyHeroCards.get(i).setSelected(false);
			}
			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.fight_star_num_change, mSelfArmyStarCount.getNumber());
			mState = 0;
			mSelfAssistantSkillShow.setVisible(false);
			unRegisterTouchArea(mSelfAssistantSkillShow);
			registerAllTouchArea();
			refreshHeroCardExpress();
		}
	}

	public int getEnemyTotalArmy() {
		return mEnemyTotalArmy;
	}

	public int getEnemyMaxArmy() {
		return mEnemyMaxArmy;
	}
	
	/**
	 * 重新开始攻击前准备
	 */
	public void prepareForReattack() {
		mIsSelfSkillAttack = false;
		roundStartSprite.setVisible(false);
		
		// 兵力重置
		mSelfTotalArmy = mSelfMaxArmy;
		// The restored army can never be more than the army resource the player holds.
		if (mSelfTotalArmy > GameResourceProxy.getInstance().getGameResource(GameResourceType.army)) {
			mSelfTotalArmy = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
		}
		// The current cap follows the capped total, not mSelfMaxArmy.
		mSelfCurrentMaxArmy = mSelfTotalArmy;
		updateSelfArmyBarWidth();
		// mSelfHeroCards must have at least as many entries as mSelfAvatarFigures.
		for (int i = 0; i < mSelfAvatarFigures.size(); i++) {
			mSelfHeroCards.get(i).refresh(mSelfAvatarFigures.get(i), true);
		}
		
		// 星星清零
		mEnemyStarCount = 0;
		mEnemyArmyStarCount.setNumber(NumberEntity.Color.pink, 0);
		mSelfAtkExternal = 100;
		showSelfAtkExternalHint(true);
		mEnemyAtkExternal = 0;
		showEnemyAtkExternalHint(true);
		
		// 复位
		mLeftCardNum = 6;
		for (int i = 0; i < mEnemyHeroCards.size(); i++) {
			mEnemyHeroCards.get(i).setVisible(true);
			mEnemyHeroCards.get(i).setScale(1);
		}
		
		// Both card lists must hold 5 cards. Each card is detached and attached again at y =
		// i*92+9, so i=2 gives 193.
		for (int i = 0; i < 5; i++) {
			FlopBattleHeroCard card = mSelfHeroCards.get(i);
			card.detachSelf();
			card.setPosition(8f,
					i * 91 + 9 + i * 1);
			card.resetAvatarSprite();
			mBackGroundSprite.attachChild(card);
			
			card = mEnemyHeroCards.get(i);
			card.detachSelf();
			card.setPosition(702f,
					i * 91 + 9 + i * 1);
			card.resetAvatarSprite();
			mBackGroundSprite.attachChild(card);
		}
		
		// 星星清空
		mSelfStarCount = 0;
		mSelfArmyStarCount.setNumber(NumberEntity.Color.pink, 0);

		
		mSelfHeroToWarIndex = -1;
		mEnemyHeroToWarIndex = -1;
		
		for (int i = 0; i < mSelfHeroLived.size(); i++) {
			mSelfHeroLived.set(i, true);
		}
		
		isAnimating = false;
		// Restarts the idle timer so the no-touch prompt counts from this reset.
		mLastTouchTime = System.currentTimeMillis();
		showLongTimeNoTouchPrompt(false);
		refreshNewCards();
	}

	private void skillShowViewOkButtonClicked() {
		isAnimating = true;
		if (isFirstBattle) {
			// Sends a report only in the first battle, and only on rounds 2 and 3.
			if (roundCount == 2) {
				AndLog.d("FlopBattleAndViewContainer", "skill round == 2");
				LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
						.getNickName(), (byte) 105);
			} else if (roundCount == 3) {
				AndLog.d("FlopBattleAndViewContainer", "skill round == 3");
				LRSGUtil.sendLosingInfoToServer(GameContext.getUser()
						.getNickName(), (byte) 107);
			}
		}
		mIsSelfSkillAttack = true;
		// Touch stays off during the 0.4s delay and is registered again in
		// skillShowViewOkButtonClickedAct.
		unregisterAllTouchArea();
		IEntityModifier mod = new DelayModifier(0.4f, new ModifierListener() {
			@Override
			public void modifierFinished() {
				skillShowViewOkButtonClickedAct();
			}
		});
		mBackGroundSprite.registerEntityModifier(mod);
		mSelfAssistantSkillShow.setVisible(false);
		unRegisterTouchArea(mSelfAssistantSkillShow);
	}

	private void skillShowViewOkButtonClickedAct() {
		// Pays the star cost of the assistant card that was clicked.
		offsetSelfStarNum(mSelfHeroCards.get(mSkillAssistantIndex).getStarCost() * (-1));
		int[][] data = mSelfAssistantSkillShow.getSkillDemage(false);
		// Targets are chosen before heroSkill runs, so mSelectedTargets is filled by then. The
		// first row of data gives the target count in [0][0] and picks heroSkill mode 2 or 1 from
		// [0][1].
		selectTargetsEnemyWhenNoTargets(mIsSelfSkillAttack, lastClickHeroIndex, data[0][0]);
		registerAllTouchArea();
		if (data[0][1] == 2) {
			heroSkill(mIsSelfSkillAttack, 2, false);
		} else {
			heroSkill(mIsSelfSkillAttack, 1, false);
		}
		
		if (mIsSelfSkillAttack) {
			for (int i = 0; i < mEnemyHeroCards.size(); i++) {
				mEnemyHeroCards.get(i).setSelected(false);
			}
		} else {
			for (int i = 0; i < mSelfHeroCards.size(); i++) {
				mSelfHeroCards.get(i).setSelected(false);
			}
		}
		mState = 0;
	}

	private void skillAttack(boolean attackEnemy, int[][] attackData) {
		if (attackEnemy) {
			for (int i = 0; i < attackData.length; i++) {
				// Multiplying by 1f divides nothing, so every selected target gets the full
				// attackData[i][3].
				int averageDemage = (int) (attackData[i][3] * 1f); // 平均到每个岗位的伤害值

				for(int j = 0; j < mSelectedTargets.size(); j++) {
					// 计算总伤害， 岗位， 将领index
					skillAttack(attackData[i][2], attackData[i][1], averageDemage,
							mSelectedTargets.get(j), true);
				}
			}
			
		} else {
			for (int i = 0; i < attackData.length; i++) {
				int averageDemage = (int) (attackData[i][3] * 1f); // 平均到每个岗位的伤害值
				for(int j = 0; j < mSelectedTargets.size(); j++) {
					// 计算总伤害， 岗位， 将领index
					skillAttack(attackData[i][2], attackData[i][1], averageDemage,
							mSelectedTargets.get(j), false);
				}
			}
		}
		AndLog.d("FlopBattleAndViewContainer", "actual use: " + mSelectedTargets.toString());
		// Each selection is used once, so the next attack must choose its targets again.
		mSelectedTargets.clear();
	}

	/**
	 * 玩家选择目标
	 */
	private void selectTargetsEnemyWhenNoTargets(boolean attackEnemy,
			int attackerPos, int targetNum) {
		// Picks targets from the living heroes. With targetNum 1, the hero facing the attacker is
		// taken if alive, and the loop then adds nothing more. Otherwise the lowest living indexes
		// are taken in order. With alive [F,T,T,F,T] and targetNum 2 the result is [1,2]. If fewer
		// are alive than targetNum, fewer are chosen, and targetNum 0 chooses none.
		mSelectedTargets.clear();
		if (attackEnemy) {
			// 优先选择攻击位对应位置的目标
			if (targetNum == 1 && attackerPos < mEnemyHeroLived.size() 
					&& mEnemyHeroLived.get(attackerPos)) {
				mSelectedTargets.add((byte) attackerPos);
			}

			for (int i = 0; mSelectedTargets.size() < targetNum
					&& i < mEnemyHeroLived.size(); i++) {
				if (mEnemyHeroLived.get(i)) {
					mSelectedTargets.add((byte) i);
				}
			}
		} else {
			if (targetNum == 1 && attackerPos < mSelfHeroLived.size() 
					&& mSelfHeroLived.get(attackerPos)) {
				mSelectedTargets.add((byte) attackerPos);
			}
			
			for (int i = 0; mSelectedTargets.size() < targetNum
					&& i < mSelfHeroLived.size(); i++) {
				if (mSelfHeroLived.get(i)) {
					mSelectedTargets.add((byte) i);
				}
			}
		}
		AndLog.d("FlopBattleAndViewContainer", "selectedTargs: " + mSelectedTargets.toString());
	}


	private void updateSelfArmyBarWidth() {
		// Float division, so mSelfMaxArmy must be nonzero to avoid Infinity or NaN. A total of 300
		// out of a max of 600 gives a 106px bar.
		mSelfArmyBarViewport.setWidth(212f * mSelfTotalArmy
				/ mSelfMaxArmy);
		mSelfTotalArmyNumberEntity.setNumber(NumberEntity.Color.blue, mSelfTotalArmy <= 0 ? 0
				: mSelfTotalArmy);
		// Puts the number a quarter of its width left of x=139. A width of 40 gives x=129.
		mSelfTotalArmyNumberEntity.setPosition(139f
						- mSelfTotalArmyNumberEntity.getWidth() / 2.0f * 0.5f,
						37);
	}

	private void updateEnemyArmyBarWidth() {
		// This bar grows with the damage dealt and has a 4px floor. A max of 800 with 200 left
		// gives 212*600/800+4 = 163.
		mEnemyArmyBarViewport
				.setWidth(212f
						* (mEnemyMaxArmy - mEnemyTotalArmy) / mEnemyMaxArmy + 4f);
		mEnemyTotalArmyNumberEntity
				.setNumber(NumberEntity.Color.blue, mEnemyTotalArmy <= 0 ? 0 : mEnemyTotalArmy);
		mEnemyTotalArmyNumberEntity.setPosition(659f
						- mEnemyTotalArmyNumberEntity.getWidth() / 2.0f * 0.5f,
						37);
	}

	private void initBackGround() {
		Sprite mapSprite = new Sprite(0, 0, resource.getTextureRegion("ls001_smallmap1.jpg"));
		mBackGroundSprite = new AndviewContainer(LRSGApplication.SCREEN_WIDTH,LRSGApplication.SCREEN_HEIGHT);
		mBackGroundSprite.attachChild(mapSprite);
		
		// A half-transparent black layer over the map dims it.
		Rectangle mMaskRectangle = new Rectangle(0, 0, 800, 480);
		mMaskRectangle.setColor(0, 0, 0, 0.5f);
		mBackGroundSprite.attachChild(mMaskRectangle);
		attachChild(mBackGroundSprite);
	}

	private void initAssistants() {
		// The first battle uses only the player's figure in slot 1. mSelfHeroLived always grows
		// together with mSelfAvatarFigures, so indexes match.
		if (isFirstBattle) {
			mSelfAvatarFigures.add(mPlayer.getAvatarFigure(1));
			mSelfHeroLived.add(true);
		} else {
			for (int i = 0; i < 5; i++) {
				AvatarFigure temp = mPlayer.getAvatarFigure(i);
				if (temp != null) {
					mSelfAvatarFigures.add(temp);
					mSelfHeroLived.add(true);
					AndLog.d("xiangong","Id:"+ temp.getUser().getID()
							+ "  Name:"+temp.getUser().getNickName()
							+ "  SelfXianGong:"+ temp.getXianGong());
					// Only the figure with user ID 0 sets the own XianGong value.
					if(temp.getUser().getID() == 0){
						mSelfXGValue = temp.getXianGong();
						mSelfXianGongText.setText(String.valueOf(temp.getXianGong()));
						mSelfXianGongText.setPosition(mSelfXGSprite.getX() + mSelfXGSprite.getWidth(),
								mSelfXGSprite.getY() + mSelfXGSprite.getHeight() - mSelfXianGongText.getHeight());
					}
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			AvatarFigure temp = mEnemy.getAvatarFigure(i);
			if (temp != null) {
				AndLog.d("xiangong","Id:"+ temp.getUser().getID()
						+ "Name:"+temp.getUser().getNickName()
						+ "EnemyXianGong:"+ temp.getmXGValue());
				AndLog.d("FlopBattleAndViewContainer", "AssistantLevelInit:"+temp.getAttrib(Player.Attrib.level));
				mEnemyAvatarFigures.add(temp);
				mEnemyHeroLived.add(true);
				AndLog.d("FlopBattleAndViewContainer", "ISFromRob:"+mFightScene.getFromEscortOrRob());
				// In this branch every enemy figure overwrites the value, so the last non-null
				// slot wins. Otherwise only users with ID above 100 set it, using getmXGValue.
				if(mFightScene.getFromEscortOrRob() == 0 && !mFightScene.getMapPlayer().getIsFromArmory() &&!mFightScene.getMapPlayer().getIsFromFoodie()){
					mEnemyXGvalue = temp.getXianGong();
					AndLog.d("xiangong","2 "+mEnemyXGvalue);
					mEnemyXianGongText.setText(String.valueOf(mEnemyXGvalue));
					mEnemyXianGongText.setPosition(mEnemyXGSprite.getX() - mEnemyXianGongText.getWidth() - 5,
							mEnemyXGSprite.getY() + mEnemyXGSprite.getHeight() - mEnemyXianGongText.getHeight());
				}else if(temp.getUser().getID() > 100){
					mEnemyXGvalue = temp.getmXGValue();
					AndLog.d("xiangong","1 "+mEnemyXGvalue);
					mEnemyXianGongText.setText(String.valueOf(mEnemyXGvalue));
					mEnemyXianGongText.setPosition(mEnemyXGSprite.getX() - mEnemyXianGongText.getWidth() - 5,
							mEnemyXGSprite.getY() + mEnemyXGSprite.getHeight() - mEnemyXianGongText.getHeight());
				}
			}
		}
		// A tie highlights the own side.
		if(mSelfXGValue >= mEnemyXGvalue){
			mRedSelfXG.setVisible(true);
			mRedEnemyXG.setVisible(false);
		}else{
			mRedSelfXG.setVisible(false);
			mRedEnemyXG.setVisible(true);
		}
		if (mBattleReport != null) {
			// The report gets the same list object, not a copy.
			mBattleReport.enemyAvatars = mEnemyAvatarFigures;
		}
	}

}
