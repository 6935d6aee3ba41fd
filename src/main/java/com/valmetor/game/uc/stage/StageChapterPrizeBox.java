/*
 * Shows a 515x331 panel of three chapter prize cards, one for each difficulty (normal, hero,
 * legend), and lets the player claim each one once. initCards rolls one prize per difficulty from
 * the chapter's drop package and draws a card for it. It also reads each box's state from the
 * stage info database: 0 means not cleared, 1 claimable and 2 claimed. initStates rereads only
 * those states when the same chapter is shown again. show puts the panel on a new scene, and the
 * close button later goes back through that scene. A click on a claimable card grants the stored
 * prize through savePrize, writes state 2 and relabels the card; the per-index prize, state and
 * label arrays are shared by all these steps.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.DropedPrizeTable;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.BuildingThumbnails;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 章节奖励宝盒面板。
 * 
 * 面板中会显示各个难度奖励。
 * 
 * 点击后，如果可领取（状态1），领取奖励；如果未通关（状态0），提示需要通关对应难度。
 *
 */
public class StageChapterPrizeBox extends AndviewContainer {

	/** 当前章节索引 */
	private int mChapterIndex = -1;
	
	/** 状态文字 */
	private ChangeableText[] mStateTexts = new ChangeableText[3];
	
	/** 宝盒的card容器 */
	private AndviewContainer[] mCards = new AndviewContainer[3];

	/** 上一次章节索引 */
	private int mLastChapterIndex = -1;
	
	/** 宝盒的状态 */
	private byte[] mStates = {-1,-1,-1};
	
	/** 难度对应字符串索引 */
	private final int[] DIFFICULTY_STRING_IDS = {R.string.normal, R.string.hero, R.string.legend};
	
	/** 奖励类型 */
	private byte[] mEggPrizeType = new byte[3];
	
	/** 奖励id */
	private String[] mEggPrizeID = new String[3];
	
	/** 奖励数量 */
	private int[] mEggPrizeNum = new int[3];
	
	/** 奖励等级 */
	private int[] mEggPrizeLevel = new int[3];
	
	/** 状态文字背景 */
	private AndviewContainer[] stateBgs = new AndviewContainer[3];
	
	/**
	 * Resource and stage-info handles, fetched once in the constructor; every texture lookup and
	 * every box-state read and write goes through them.
	 */
	private ResourceFacade mResource;
	private StageInfoDatabase mStageInfoDatabase;
	
	/**
	 * Scene returned by show. The close button calls back on it, so the panel must be shown
	 * through show before it can be closed.
	 */
	private Scene mScene;
	
	public StageChapterPrizeBox()
	{
		// Panel size is 515x331; the title and hint are centred on x 257, about half of 515.
		super(515, 331);
		
		mResource = GameContext.getResourceFacade();
		mStageInfoDatabase = GameContext.getStageInfoDatabase();
		
		// The background is built first so the title, hint and footer bars from initText are drawn
		// above it.
		initBg();
		initText();
	}
	
	private void initBg()
	{
		/** 背景框 */
		AndviewContainer mBackground = UiTools.getWhiteGray4RectWhitCloudmark(515, 331);
		attachChild(mBackground);
		registerTouchArea(mBackground);
		mBackground.setPosition(0, 0);
		
		/** 关闭按钮 */
		AnimButton mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Closing undoes what show set up: it hides the black mask, leaves the panel's
				// scene, drops the panel's touch area from the engine's current scene and detaches
				// the panel.
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				UiTools.showBlackMaskOnScene(false);
				StageChapterPrizeBox.this.mScene.back();
				GameContext.getEngine().getScene().unregisterTouchArea(StageChapterPrizeBox.this);
				StageChapterPrizeBox.this.detachSelf();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
		// Top-right corner: 455 + 55 = 510 of the 515 width.
		mCloseButton.setPosition(455, 4);		
	}
	
	private void initText()
	{
		/** 宝盒标题*/
		Text titleText = new Text(0, 0, ResourceFacade.font_brown_36, International.getString(R.string.chapter_prize_box));
		titleText.setPosition(257 - titleText.getWidth() / 2, 18);
		attachChild(titleText);
		
		/** 提示信息*/
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.one_difficulty_one_prize));
		messageText.setPosition(257 - messageText.getWidth() / 2, 67);
		attachChild(messageText);
		
		// Pixel gap between the difficulty label and the first star, and between stars.
		byte interval = 2;
		
		for(int i = 0; i < 3; i++)
		{
			//card背景
			Sprite normalBg = new Sprite(0, 0, mResource.getTextureRegion("card_1.png"));
			// Footer bars are 131 wide with a 26 gap, so they start at x 36, 193 and 350, under
			// the cards at y 273.
			normalBg.setPosition(36 + 131 * i + 26 * i, 273);
			normalBg.setWidth(131);
			normalBg.setHeight(31);
			attachChild(normalBg);
			
			//难度字
			Text     text;
			// Index 0, 1 and 2 map to normal, hero and legend; default falls through to normal.
			switch(i)
			{
			default:
			case 0:
				text = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.normal));
				break;
			case 1:
				text = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.hero));
				break;
			case 2:
				text = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.legend));
				break;
			}
			
			//几个星
			Sprite texpSprite = new Sprite(0, 0, mResource.getTextureRegion("fb_yellowstar.png"));
			// Centres the label in the 131-wide bar, then shifts it left by half the width of the
			// i+1 stars and their gaps, so the label and stars are centred together. This star
			// sprite is only measured, never attached.
			text.setPosition((normalBg.getWidth() / 2) - text.getWidth() / 2 - (texpSprite.getWidth() + interval) * (i + 1) / 2, normalBg.getHeight() / 2 - text.getHeight() / 2);
			normalBg.attachChild(text);
			
			// Difficulty i gets i+1 stars. Star j starts at the label's end + interval*(j+1) +
			// starWidth*j, so with a 20-wide star the third one sits 6 + 40 = 46 px past the
			// label.
			for(int j = 0; j <= i; j++)
			{
				Sprite star = new Sprite(0, 0, mResource.getTextureRegion("fb_yellowstar.png"));
				star.setPosition(text.getX() + text.getWidth() + interval * (j + 1) + (star.getWidth() * j), normalBg.getHeight() / 2 - star.getHeight() / 2);
				normalBg.attachChild(star);
			}
		}
	}

	/** 初始化3个card
	 * 
	 * @param chapterIndex：章节索引。
	 */
	public void initCards(int chapterIndex)
	{
		// If this is the same chapter as last time, the prizes and cards already rolled are kept
		// and only the box states are reread. A new chapter discards the old cards and rolls new
		// prizes, so reopening a chapter does not reroll.
		mChapterIndex = chapterIndex;
		
		if(mLastChapterIndex == chapterIndex)
		{
			mLastChapterIndex = chapterIndex;
			initStates();
		}
		else
		{
			mLastChapterIndex = chapterIndex;
			
			for(int i = 0; i < 3; i++)
			{
				//card容器
				if(mCards[i] != null)
				{
					// The old card is detached and its touch area dropped before a new card
					// replaces it in mCards.
					mCards[i].detachSelf();
					unRegisterTouchArea(mCards[i]);
				}
				
				// Copy of i for the click handler, because the anonymous class can only capture a
				// final local.
				final int temp = i;
				AndButton3 touchArea = new AndButton3(132, 152) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						MyMusicManager.getInstance().play(MyMusicManager.LOTTERY);
						StageChapterPrizeBox.this.cardClicked((byte)temp);
					}
				};
				// Hit area the same size and position as the card (x 36, 194, 352, y 106). It is
				// attached before the card, so the card is drawn over it.
				touchArea.setPosition(36 + 132 * i + 26 * i, 106);
				attachChild(touchArea);
				registerTouchArea(touchArea);
				
				byte difficulty = 1;
				// Difficulty is 1-based: card i uses difficulty i+1.
				switch(i)
				{
				default:
				case 0:
					difficulty = 1;
					break;
				case 1:
					difficulty = 2;
					break;
				case 2:
					difficulty = 3;
					break;
				}
				
				/** 掉落包名*/
				String chapterPrizePackageName = GameContext.getStageConfigDatabase().getChapterPrizePackage(chapterIndex, difficulty);
				/** 掉落内容*/
				DropedPrizeTable mDropedPrizeTable = GameContext.getConfigTableFacade().DropedPrizeTable;
				
				// Picks one random row index from the chapter's drop package. The type, id, number
				// and level arrays are parallel, so that index selects one whole prize.
				ArrayList<Integer> indexs = mDropedPrizeTable.getRandomIndexs(1, chapterPrizePackageName);
				byte[]  types  = mDropedPrizeTable.getPrizeType(chapterPrizePackageName);
				String[]  ids  = mDropedPrizeTable.getPrizeID(chapterPrizePackageName);
				int[]  nums  = mDropedPrizeTable.getPrizeNum(chapterPrizePackageName);
				int[]  levels  = mDropedPrizeTable.getPrizeLevel(chapterPrizePackageName);
				
				mEggPrizeType[i]  = types[indexs.get(0)];
				mEggPrizeID[i]    = ids[indexs.get(0)];
				mEggPrizeLevel[i] = levels[indexs.get(0)];
				mEggPrizeNum[i]   = nums[indexs.get(0)];

				byte type    = mEggPrizeType[i];
				long remainNumber = mEggPrizeNum[i];
				// Prize types 1 food, 2 gold, 3 exp and 4 army draw a resource card showing the
				// count. Type 5 draws an equip built from the id, 6 an assistant whose id is
				// parsed as an int, and 7 a building look whose image is the id + ".png".
				switch (type) {
				case 1:
				case 2:
				case 3:
				case 4:
					mCards[i] = createResourceCard(type, (int) remainNumber);
					break;
				case 5:
					
					Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(mEggPrizeID[i],false);
					EquippedThumbnails equipCard = new EquippedThumbnails(equip);
					mCards[i] = equipCard;
					break;
				case 6:
					FriendsThumbnails assistantCard = getAssistant(Integer.parseInt(mEggPrizeID[i]));
					mCards[i] = assistantCard;
					break;
				case 7:
					/////////////出建筑外形
					String buildingPng = mEggPrizeID[i]+".png";
					BuildingThumbnails bThumnails = new BuildingThumbnails(buildingPng, false, 10000);
					mCards[i] = bThumnails;
					break;
				}
				
				mCards[i].setPosition(36 + 132 * i + 26 * i, 106);
				attachChild(mCards[i]);
				
				//////////////标记
				stateBgs[i] = UiTools.getWhiteGray3Rect(104, 34);
				stateBgs[i].setPosition(mCards[i].getWidth() / 2 - stateBgs[i].getWidth() / 2, mCards[i].getHeight() / 2 - stateBgs[i].getHeight() / 2);
				mCards[i].attachChild(stateBgs[i]);
				
				///////////读出此章节各难度宝盒的领取状态
				byte boxState = 0;
				
				switch(i)
				{
				case 0:
					boxState = mStageInfoDatabase.getChapterPrizeBoxState(mChapterIndex, (byte) 1);
					break;
				case 1:
					boxState = mStageInfoDatabase.getChapterPrizeBoxState(mChapterIndex, (byte) 2);
					break;
				case 2:
					boxState = mStageInfoDatabase.getChapterPrizeBoxState(mChapterIndex, (byte) 3);
					break;
				default:
					break;
				}
				
				//如果类型为建筑外形，需要检查确认是否已拥有。
				if(type == 7)
				{
					//如果已拥有该建筑外形，状态设为2
					BuildingDatabase mDatabase = GameContext.getBuildingDatabase();
					if(mDatabase.checkBuilding(mEggPrizeID[i]) || mDatabase.checkBuildingShop(mEggPrizeID[i]+".png"))
					{
						boxState = 2;
					}
				}
				
				//将状态保存到mStates。
				mStates[i] = boxState;
				
				//在stateBgs上放文字。
				if(mStateTexts[i] != null)
				{
					// The old label is detached before a new one is built for this state.
					mStateTexts[i].detachSelf();
				}
				
				// Any state other than 1 or 2 shows the not-cleared text.
				switch(boxState)
				{
				case 0:
					mStateTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.not_crossed));
					break;
				case 1:
					mStateTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.claimable));
					break;
				case 2:
					mStateTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.claimed));
					break;
				default:
					mStateTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.not_crossed));
					break;
				}
				
				mStateTexts[i].setPosition(stateBgs[i].getWidth() / 2 - mStateTexts[i].getWidth() / 2, stateBgs[i].getHeight() / 2 - mStateTexts[i].getHeight() / 2);
				stateBgs[i].attachChild(mStateTexts[i]);
			}
		}
	}
	
	private void initStates()
	{
		// Rereads the three states for mChapterIndex and rebuilds a label only where the state
		// differs from mStates, so unchanged cards keep their text.
		for(int i = 0; i < 3; i++)
		{
			///////////读出此章节各难度宝盒的领取状态
			byte boxState = 0;
			
			switch(i)
			{
			case 0:
				boxState = mStageInfoDatabase.getChapterPrizeBoxState(mChapterIndex, (byte) 1);
				break;
			case 1:
				boxState = mStageInfoDatabase.getChapterPrizeBoxState(mChapterIndex, (byte) 2);
				break;
			case 2:
				boxState = mStageInfoDatabase.getChapterPrizeBoxState(mChapterIndex, (byte) 3);
				break;
			default:
				break;
			}
			
			//如果类型为建筑外形，需要检查确认是否已拥有。
			if(mEggPrizeType[i] == 7)
			{
				BuildingDatabase mDatabase = GameContext.getBuildingDatabase();
				if(mDatabase.checkBuilding(mEggPrizeID[i]) || mDatabase.checkBuildingShop(mEggPrizeID[i]+".png"))
				{
					boxState = 2;
				}
			}
			
			if(mStates[i] != boxState)
			{
				//将状态保存到mStates。
				mStates[i] = boxState;
				
				//在stateBgs上放文字。
				if(mStateTexts[i] != null)
				{
					mStateTexts[i].detachSelf();
				}
				
				switch(boxState)
				{
				case 0:
					mStateTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.not_crossed));
					break;
				case 1:
					mStateTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.claimable));
					break;
				case 2:
					mStateTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.claimed));
					break;
				default:
					mStateTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.not_crossed));
					break;
				}
				
				if(stateBgs[i] == null)
				{
					stateBgs[i] = UiTools.getWhiteGray3Rect(104, 34);
					// 66 and 76 are half of the 132x152 card, so this centres the background the
					// same way initCards does.
					stateBgs[i].setPosition(66 - stateBgs[i].getWidth() / 2, 76 - stateBgs[i].getHeight() / 2);
				}
				
				mStateTexts[i].setPosition(stateBgs[i].getWidth() / 2 - mStateTexts[i].getWidth() / 2, stateBgs[i].getHeight() / 2 - mStateTexts[i].getHeight() / 2);
				stateBgs[i].attachChild(mStateTexts[i]);
			}
		}
	}
	
	/** 创建资源卡片*/
	private AndviewContainer createResourceCard(byte type, int num)
	{
		// Builds a card at the 132x152 card size. Colour, icon and caption are chosen by type: 1
		// food, 2 gold, 3 exp, 4 army.
		AndviewContainer egg = new AndviewContainer(132, 152);
		
		/** 数字颜色*/
		NumberEntity.Color color = null;
		
		/** 图标*/
		TextureRegion iconRegion = null;
		
		/** 背景上图标的字*/
		int bgStringId = R.string.card_name_army;
		
		switch(type)
		{
		case 4:
			color = NumberEntity.Color.blue;
			iconRegion = mResource.getTextureRegion("tb011.png");
			bgStringId = R.string.card_name_army;
			break;
		case 1:
			color = NumberEntity.Color.green;
			iconRegion = mResource.getTextureRegion("tb012.png");
			bgStringId = R.string.card_name_food;
			break;
		case 2:
			color = NumberEntity.Color.orange;
			iconRegion = mResource.getTextureRegion("tb013.png");
			bgStringId = R.string.card_name_gold;
			break;
		case 3:
			color = NumberEntity.Color.pink;
			iconRegion = mResource.getTextureRegion("tb025.png");
			bgStringId = R.string.card_name_exp;
			break;
		}
		
		//背景图标
		Sprite bgTitleBg = new Sprite(0, 0, mResource.getTextureRegion("card_3.png"));
		// The caption badge is 63x34 at the card's top-left (8, 6), and the caption text is
		// centred on it.
		bgTitleBg.setWidth(63);
		bgTitleBg.setHeight(34);
		bgTitleBg.setPosition(8, 6);
		
		//背景图标字
		Text titleText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(bgStringId));
		titleText.setPosition(bgTitleBg.getX() + bgTitleBg.getWidth() / 2 - titleText.getWidth() / 2, bgTitleBg.getY() + bgTitleBg.getHeight() / 2 - titleText.getHeight() / 2);
		
		//背景图
		Sprite bg = new Sprite(0, 0, mResource.getTextureRegion("tb_052.png"));
		
		//数字
		NumberEntity number = new NumberEntity(color, num, true);
		
		//资源
		Sprite icon = new Sprite(0, 0, iconRegion);
		// The icon is centred in the card, and the amount is centred horizontally below it at y
		// 103.
		icon.setPosition((egg.getWidth() - icon.getWidth()) / 2, egg.getHeight() / 2 - icon.getHeight() / 2);
		
		number.setPosition((egg.getWidth() - number.getWidth()) / 2, 103);
		
		// Attach order sets draw order: the background is drawn first and the icon last.
		egg.attachChild(bg);
		egg.attachChild(bgTitleBg);
		egg.attachChild(titleText);
		egg.attachChild(number);
		egg.attachChild(icon);
		
		return egg;
	}
	
	/** 获得招募武将*/
	private FriendsThumbnails getAssistant(int assistantID)
	{
		// The thumbnail shows the assistant as it would be after claiming. Quality rises by one,
		// and an assistant with nonzero quality also gains the second entry of its hp and army
		// info from the config table.
		AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(assistantID);
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		if(assistantFigure.getQuanlity()==0)
		{
			
			assistantFigure.setQuanlity(assistantFigure.getQuanlity()+1);
			
		}
		else
		{
			assistantFigure.setQuanlity(assistantFigure.getQuanlity() + 1);
			assistantFigure.setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life) + mAssistantsTable.getAssistantHpInfo(assistantID)[1]);
			assistantFigure.setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army) + mAssistantsTable.getAssistantArmyInfo(assistantID)[1]);
		}
		FriendsThumbnails assistantThumbnails = new FriendsThumbnails();
		assistantThumbnails.setFriendsThumbnailsInfo(assistantFigure);
		
		assistantThumbnails.setIfShowLevel(false);
		assistantThumbnails.setPosition(0, 0);
		
		return assistantThumbnails;
	}
	
	/**点击领奖。
	 * 
	 * @param index：点击的宝盒索引。
	 */
	private void cardClicked(byte index)
	{
		// The state decides the action. State 0 plays an error sound and asks the player to clear
		// that difficulty, 1 grants the prize, and 2 says it can be claimed only once. Any other
		// value, such as the initial -1, does nothing.
		switch(mStates[index])
		{
		case 0:
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast("领奖失败，请通关战役"+International.getString(DIFFICULTY_STRING_IDS[index])+"难度");
			break;
		case 1:
			// The prize is granted before state 2 is written. The label and mStates are then
			// updated, so a second click reaches case 2.
			savePrize(index);
			byte difficulty = 1;
			switch(index)
			{
			default:
			case 0:
				difficulty = 1;
				break;
			case 1:
				difficulty = 2;
				break;
			case 2:
				difficulty = 3;
				break;
			}
			/** 奖励箱状态改了*/
			mStageInfoDatabase.setChapterPrizeBoxStage(mChapterIndex, difficulty, (byte) 2);
			mStateTexts[index].detachSelf();
			mStateTexts[index] = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.claimed));
			mStateTexts[index].setPosition(stateBgs[index].getWidth() / 2 - mStateTexts[index].getWidth() / 2, stateBgs[index].getHeight() / 2 - mStateTexts[index].getHeight() / 2);
			stateBgs[index].attachChild(mStateTexts[index]);
			mStates[index] = 2;
			
			// The event carries the chapter index and the 1-based difficulty.
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_chapter_prize_finish, mChapterIndex, difficulty);
			break;
		case 2:
			GameContext.toast("章节奖励只能领取一次哦！");
			break;
		}
	}
	
	private void showCongratulation(String prizeName)
	{
		// Shared by the assistant, building and equip grants, with the prize name put into the
		// message.
		GameContext.toast("恭喜你得到"+prizeName+"，请到[主将更换装备] 中查看");
	}
	
	/** 保存开箱领奖*/
	private void savePrize(byte index)
	{
		byte type    = mEggPrizeType[index];
		long remainNumber = mEggPrizeNum[index];
		
		switch (type) {
		case 4:
		case 1:
		case 2:
		case 3:
			switch (type) {
			case 1:
				// Food, gold and army are added through the resource proxy, and
				// game_resource_update carries the amount as its first argument.
				GameResourceProxy.getInstance().offset(GameResourceType.food, (int) remainNumber);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, (int) remainNumber, 0, 0, 0);
				break;
			case 2:
				GameResourceProxy.getInstance().offset(GameResourceType.gold, (int) remainNumber);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, (int) remainNumber, 0, 0, 0);
				break;
			case 3:
				// Exp is written to both the user attribute database and the in-memory avatar,
				// then player_update_exp is sent.
				UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
				userDb.setAttrib(Player.Attrib.exp, userDb.getAttrib(Player.Attrib.exp) + (int) remainNumber);
				GameContext.getUser().getAvatarFigure().setAttrib(Player.Attrib.exp, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.exp) + (int) remainNumber);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
				break;
			case 4:
				GameResourceProxy.getInstance().offset(GameResourceType.army, (int) remainNumber);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, (int) remainNumber, 0, 0, 0);
				break;
			}
			break;
		case 6:
			AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(mEggPrizeID[index]));
			showCongratulation(assistantFigure.getNickName());
			AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
			// Quality 0 takes the add path: the figure gets quality 1 and is added to the user.
			// With fewer than 5 in the war lineup it takes the next slot (3 in war gives order 3)
			// and switchOrder is called with the figure at slot 2. Otherwise order -1 keeps it out
			// of the lineup.
			if(assistantFigure.getQuanlity()==0)
			{
				int assistantNumberInWar = GameContext.getUser().getHerosInWarNum();
				assistantFigure.setQuanlity(assistantFigure.getQuanlity()+1);
				if(assistantNumberInWar<5)
				{
					assistantFigure.setOrderInWar(assistantNumberInWar);
					GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
					GameContext.getUser().switchOrder(assistantFigure, GameContext.getUser().getAvatarFigure(assistantNumberInWar-1));
				}
				else
				{
					assistantFigure.setOrderInWar(-1);
					GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
				}
			}
			else
			{
				// Any other quality rises by one, and life and army grow by the second entry of
				// the config info, matching the preview built in getAssistant.
				assistantFigure.setQuanlity(assistantFigure.getQuanlity() + 1);
				assistantFigure.setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life) + mAssistantsTable.getAssistantHpInfo(Integer.parseInt(mEggPrizeID[index]))[1]);
				assistantFigure.setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army) + mAssistantsTable.getAssistantArmyInfo(Integer.parseInt(mEggPrizeID[index]))[1]);
			}
			break;
		case 7: 
			showCongratulation("建筑外形");
			/////////////出建筑外形
			String buildingPng = mEggPrizeID[index]+".png";
			BuildingThumbnails bThumnails = new BuildingThumbnails(buildingPng, false, 10000);
			
			// The new building row id is one above the current maximum. The row is saved as
			// notusing with status 2, added to the package and announced with
			// get_new_building_equip.
			int cid=GameContext.getBuildingDatabase().getMaxCid()+1;
			GameContext.getBuildingDatabase().saveBuildingEquip(cid, bThumnails.getPngName(), bThumnails.getType(), "notusing", (byte) 2);
			GameContext.getUser().getGamePackage().addBuildingPng(bThumnails.getPngName());
			bThumnails.setUseStatus(10000);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_building_equip,bThumnails);
			break;
		// An unknown type grants nothing, but cardClicked still marks that box as claimed.
		default: 
			
			break;
		case 5:
			// A new equip is generated from the id here, apart from the one made for the card in
			// initCards. It is then saved, added to the package and announced.
			Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(mEggPrizeID[index],false);
			showCongratulation(equip.getName());
			GameContext.getEquipDatabase().saveEquip(equip);
			GameContext.getUser().getGamePackage().addEquip(equip);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, equip);
			break;
		}
	}
	
	/** 显示奖励箱
	 * 
	 */
	public void show()
	{
		// Plays the opening sound and shows the black mask that the close button later hides.
		MyMusicManager.getInstance().play(MyMusicManager.OPENING_PRIZE_BOX);
		UiTools.showBlackMaskOnScene(true);
		
		// Centres the panel on a new scene over the engine's current scene; the returned scene is
		// kept for the close button.
		mScene = SceneUtil.showInNewScene(
				this, 
				this, 
				GameContext.getEngine().getScene(), 
				(LRSGApplication.SCREEN_WIDTH - this.getWidth()) / 2,
				LRSGApplication.SCREEN_HEIGHT / 2 - this.getHeight() / 2);
		mScene.setBackgroundEnabled(false);
		
		// The listener returns true for every touch on the panel's scene, which marks each touch
		// as handled.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener(){

			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				return true;
			}
			
		});
	}
}
