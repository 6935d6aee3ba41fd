/*
 * Builds the 386 by 85 avatar panel that shows level, experience percentage and nickname, and,
 * when built for the local player, food, money, army and gold counts. The constructor lays out the
 * children in init, then registers with the game event dispatcher and runs updateProgress, so
 * every child those calls read already exists before any event can arrive. onEvent handles four
 * events. Experience, package and upgrade events recompute level and percentage. Resource events
 * compare fresh values with the cached counts and redraw only the texts that changed. In self mode
 * player data is read from GameContext.getUser(); otherwise the User passed to the constructor is
 * used.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.LevelUpTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;

import java.text.DecimalFormat;

import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class ExpProgressBar extends AndviewContainer implements GameEventListener{

	private Sprite bg;			//左下角的底板
	private Sprite mExpIcon;
	private Sprite mVipSprite;							//vip图标
	private ChangeableText mNameText;				//玩家名字
	private ChangeableText mProgressText;
	private ChangeableText	mFoodText;						//粮草
	private ChangeableText mMoneyText;					//金币
	private ChangeableText mArmyText;						//兵力
	private ChangeableText mGoldText;						//元宝
	
	private Text mName;
	private AndviewContainer mNameBg;
	private ColorfulNumber mLevelNumber;
	private ColorfulNumber mVipNumber;
	/**
	 * Last shown resource values; game_resource_update compares fresh values against them, so only
	 * changed texts are rewritten and pulsed.
	 */
	private int moneyNum;
	private int armyNum;
	private int goldNum;
	private int foodNum;
	/**
	 * Keeps at most two decimals for amounts shown in units of 万, e.g. 123456 / 10000.0 = 12.3456
	 * is shown as 12.35.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");// 格式化对象  
	
	private User mUser;
	
	private ResourceFacade mResource;
	
	/**
	 * When true, the resource row is built and player data comes from GameContext.getUser(); when
	 * false, the four resource texts stay null and the constructor's user is shown.
	 */
	private boolean mIsForSelf = false;
	
	public ExpProgressBar(boolean isForSelf, User user){
		super(386, 85);
		
		this.mIsForSelf = isForSelf;
		this.mUser = user;
		mResource = GameContext.getResourceFacade();
		// init must run first: updateProgress reads bg, mExpIcon, mLevelNumber and mProgressText,
		// and any event delivered after registration touches the same children.
		init();
		GameContext.getGameEventDispatcher().registerListener(this);
		updateProgress();
	}
	
	private void init(){
		if (mIsForSelf) {
			// The local player and other players get different background textures; both are
			// placed 10 units above the container's top edge.
			bg = new Sprite(0, -10, mResource.getTextureRegion("zjm01.png"));
		}else {
			bg = new Sprite(0, -10, mResource.getTextureRegion("zjm12.png"));
		}
		
		this.attachChild(bg);
	
		//初始化经验条上百分比数字
		mProgressText = new ChangeableText(0, 0, ResourceFacade.font_brown_18, "", 20);
		attachChild(mProgressText);
		
		//等级框和等级数字
		mExpIcon = new Sprite(0, 0, mResource.getTextureRegion("jm_avatarlv_s.png"));
		mExpIcon.setPosition(9, 0);
		attachChild(mExpIcon);
		
		mLevelNumber = new ColorfulNumber("jm_avatarlvno");
		// The level digits start where the level icon ends, 8 units down.
		mLevelNumber.setPosition(mExpIcon.getX()+mExpIcon.getWidth(), 8);
		attachChild(mLevelNumber);
		
		//初始化名字
		mNameText = new ChangeableText(20, mExpIcon.getY()+mExpIcon.getHeight()+5, ResourceFacade.font_brown_24, "", 20);
		attachChild(mNameText);
		
		if (mIsForSelf) {
			mNameText.setText(GameContext.getUser().getNickName());
			Sprite mFoodSprite = new Sprite(158, -5, GameContext.getResourceFacade().getTextureRegion("tb058.png"));
			mFoodSprite.setScale(0.8f);
			Sprite mMoneySprite = new Sprite(269, -5, GameContext.getResourceFacade().getTextureRegion("tb061.png"));
			mMoneySprite.setScale(0.8f);
			Sprite mArmySprite = new Sprite(158, 30, GameContext.getResourceFacade().getTextureRegion("l01.png"));
			mArmySprite.setScale(0.8f);
			Sprite mGoldSprite = new Sprite(274, 30, GameContext.getResourceFacade().getTextureRegion("tb059.png"));
			mGoldSprite.setScale(0.8f);
			attachChild(mFoodSprite);
			attachChild(mMoneySprite);
			attachChild(mArmySprite);
			attachChild(mGoldSprite);
			
			//金币初始化
			mFoodText = new ChangeableText(mFoodSprite.getX()+mFoodSprite.getWidth(),mFoodSprite.getY()+10,
					ResourceFacade.font_brown_18, "", 20);
			mMoneyText = new ChangeableText(mMoneySprite.getX()+mMoneySprite.getWidth(),mMoneySprite.getY()+10,
					ResourceFacade.font_brown_18, "", 20);
			mArmyText = new ChangeableText(mArmySprite.getX()+mArmySprite.getWidth(),mArmySprite.getY()+10,
					ResourceFacade.font_brown_18, "", 20);
			mGoldText = new ChangeableText(mGoldSprite.getX()+mGoldSprite.getWidth(),mGoldSprite.getY()+10,
					ResourceFacade.font_brown_18, "", 20);
			attachChild(mFoodText);
			attachChild(mMoneyText);
			attachChild(mArmyText);
			attachChild(mGoldText);
			
			foodNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
			// Food and army are shown as current/max, using the global caps held in GameContext.
			mFoodText.setText(foodNum+"/"+GameContext.foodMax);
			moneyNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
			// Values of 100000 or more are shown in units of 万: 250000 becomes 250000 / 10000.0 =
			// 25, shown as 25万, while 99999 is shown in full.
			if (moneyNum >= 100000) {
				mMoneyText.setText(decimalFormat.format(moneyNum/10000.0)+"万");			//大于万两，显示为万两 
			}else {
				mMoneyText.setText(String.valueOf(moneyNum));
			}
			armyNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
			mArmyText.setText(armyNum+"/"+GameContext.armyMax);
			goldNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
			if (goldNum >= 100000) {
				mGoldText.setText(decimalFormat.format(goldNum/10000.0)+"万");
			}else {
				mGoldText.setText(String.valueOf(goldNum));					//小于等于万两，显示正常
			}
		}else {
			mNameText.setText(mUser.getNickName());
		}
		
	}
	
	/**
	 * The first call creates the VIP badge and its digits, scales them to 0.8 about their centres
	 * and attaches them. Later calls only change the number.
	 */
	private void refreshVipNumber(int vipNum) {
		if (mVipSprite == null) {
			mVipSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("VIP_2.png"));
			mVipSprite.setPosition(mNameBg.getX()+5, 49);
			mVipSprite.setScale(0.8f);
			mVipSprite.setScaleCenter(mVipSprite.getWidth()/2, mVipSprite.getHeight()/2);
			mVipNumber = new ColorfulNumber("g_");
			mVipNumber.setPosition(mVipSprite.getX()+mVipSprite.getWidth()-8, mVipSprite.getY()+4);
			mVipNumber.setScale(0.8f);
			mVipNumber.setScaleCenter(mVipNumber.getWidth()/2, mVipNumber.getHeight()/2);
			attachChild(mVipNumber);
			attachChild(mVipSprite);
		}
		mVipNumber.setNumber(vipNum);
	}
	
	public void setTouchListener(TouchEventListener l){
		this.setTouchEventListener(l);
	}
	
	/**
	 * Reads level and exp from the chosen figure and looks up the next level's exp in
	 * LevelUpTable. It then shows the percentage truncated to an integer, e.g. exp 450 of 1000
	 * gives (45%).
	 */
	private void updateProgress(){

		LevelUpTable mLevelUpTable = GameContext.getConfigTableFacade().LevelUpTable;
		
		AvatarFigure mAvatarFigure = mIsForSelf ? GameContext.getUser().getAvatarFigure() : mUser.getAvatarFigure();

		int mCurMaxExp = mLevelUpTable.getNextLevelExp(mAvatarFigure.getAttrib(Player.Attrib.level));	//下一等级的经验上线

		int currentExp = mAvatarFigure.getAttrib(Player.Attrib.exp);
		
		if (mIsForSelf) {
			mLevelNumber.setNumber(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level));
		}else {
			mLevelNumber.setNumber(mUser.getAvatarFigure().getAttrib(Player.Attrib.level));
		}
		
		//刷新经验
		int percent = (int) (currentExp*100.0f/mCurMaxExp);
		mProgressText.setText("("+percent+"%)");
		
		float width = (mExpIcon.getWidth()+mLevelNumber.getWidth()-(bg.getX()-mExpIcon.getX()));
		float rightWidth = bg.getWidth()-width;
		
		float centerX = (bg.getX()+width+rightWidth/2-mProgressText.getWidth()/2);
		// The percentage is placed right after the level digits at their height, so it shifts when
		// the level gains a digit.
		mProgressText.setPosition(mLevelNumber.getX()+mLevelNumber.getWidth(), mLevelNumber.getY());
		
	}
	
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if(event == GameEvent.player_update_exp){
			
			//添加经验
			if (mIsForSelf) {
				// Experience updates refresh the panel only below level 150; at or above it the
				// shown percentage keeps its last value.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 150) {
					updateProgress();
				}
			}
			
			
		}else if (event == GameEvent.package_update) {
			if (mIsForSelf) {
				updateProgress();
			}
			
		}else if (event == GameEvent.player_upgrade) {
			// Level-ups refresh the panel whether or not it belongs to the local player.
			updateProgress();
			
		}else if (event == GameEvent.game_resource_update){
			if (mIsForSelf) {
				int curFood = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
				// Each resource is re-read and compared with its cache. Only a changed value is
				// redrawn and pulsed from scale 1 to 1.3 and back, 0.2 seconds each way.
				if (curFood != foodNum) {
					foodNum = curFood;
					mFoodText.setText(curFood+"/"+GameContext.foodMax);
					mFoodText.registerEntityModifier(new SequenceEntityModifier(
							new ScaleModifier(0.2f, 1, 1.3f),new ScaleModifier(0.2f, 1.3f, 1)));
				}
				
				int curMoney = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
				if (curMoney != moneyNum) {
					moneyNum = curMoney;
					if (curMoney >= 100000) {
						// Same 100000 threshold and 万 formatting as in init, so the text looks the
						// same before and after an update.
						mMoneyText.setText(decimalFormat.format(curMoney/10000.0)+"万");
					}else {
						mMoneyText.setText(String.valueOf(curMoney));
					}
					mMoneyText.registerEntityModifier(new SequenceEntityModifier(
							new ScaleModifier(0.2f, 1, 1.3f),new ScaleModifier(0.2f, 1.3f, 1)));
				}
				
				int curArmy = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
				if (curArmy != armyNum) {
					armyNum = curArmy;
					
					mArmyText.setText(curArmy+"/"+GameContext.armyMax);
					mArmyText.registerEntityModifier(new SequenceEntityModifier(
							new ScaleModifier(0.2f, 1, 1.3f),new ScaleModifier(0.2f, 1.3f, 1)));
				}
				
				int curGold = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
				if (curGold != goldNum) {
					goldNum = curGold;
					if (curGold >= 100000) {
						mGoldText.setText(decimalFormat.format(curGold/10000.0)+"万");			//大于万两，显示为万两
					}else {
						mGoldText.setText(String.valueOf(curGold));									//小于等于万两，显示正常
					}
					
					mGoldText.registerEntityModifier(new SequenceEntityModifier(
							new ScaleModifier(0.2f, 1, 1.3f),new ScaleModifier(0.2f, 1.3f, 1)));
				}
			}
			
		}
		
	}
	
}
