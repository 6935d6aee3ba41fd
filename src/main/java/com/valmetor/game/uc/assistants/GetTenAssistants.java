/*
 * Shows the result of a ten-assistant draw as an 800x480 overlay and applies each drawn id to the
 * player's assistant data. The constructor builds the mask, the ten card slots and the buttons.
 * For each slot, assistantLevelUp updates the database and user lineup and records the outcome in
 * mGetAssistantType, which the caller copies at once into mGetAssistantsType. Outcomes where the
 * skill is already at max add to per-type cake counts, which go to the server in one request per
 * batch. Two chained animations then pop in the card backs and flip them to reveal the cards; only
 * after the last flip do the buttons and card touch areas become active. The first button pays for
 * another draw through a server request, whose ten returned ids feed refreshNewAssistant; that
 * rebuilds the cards in the same slots and replays the flip, while isDoingGet blocks overlapping
 * requests.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Ten slots share index i across the parallel arrays below: slot i sits in column i % 5 and in the
 * top row when i < 5, else the bottom row.
 */
public class GetTenAssistants extends AndviewContainer {

	/**
	 * Size of the overlay, its dimming mask and the full-size touch button created in initButtons.
	 */
	private static final float WIDTH = 800.f;
	private static final float HEIGHT = 480.f;
	private static final String TAG = "AssistantGetView";
	private Scene mParentScene;
	private ResourceFacade mResourceFacade;

	/**
	 * Only indices 0 to 9 are read, so the array needs at least ten ids; refreshNewAssistant
	 * replaces it with the ids from the server response.
	 */
	private int[] mAssistantIds;
	/**
	 * Card backs that animate in first; each stays hidden from the moment its slot's revealed card
	 * is attached.
	 */
	private Sprite[] emptyCard = new Sprite[10];
	private FriendsThumbnails[] mAssistantCards = new FriendsThumbnails[10];
	private AnimButton[] mButtons = new AnimButton[2];
	/**
	 * Invisible touch buttons over the cards, placed 15 px higher than the cards (53/211 against
	 * 68/226).
	 */
	private AnimButton[] mCardTouchArea = new AnimButton[10];
	private ArrayList<AssistantFigure> mAssistantFigures = new ArrayList<AssistantFigure>();
	
	private AndButton3 backgroundAndButton3;
	/**
	 * Written only when assistantLevelUp picks outcome 2, so it holds a stale value otherwise; it
	 * is read only for outcome-2 labels.
	 */
	private byte mSkillExpAdded;
	// 0: new assistant, 1: skill level up, 2: skill experience up, 3: skill already at max level
	private byte mGetAssistantType;
	private Sprite[] mClickBgSprites = new Sprite[10];
	/**
	 * Per-slot copy of the outcome, kept so that showAssistantDialog can still choose its layout
	 * after the whole batch is processed.
	 */
	private byte[] mGetAssistantsType = new byte[10];
	private Sprite mTitleSprite01;
	private Sprite mTitleSprite02;
	private Text mClickCardText;
	private Sprite[] mJingXingZhongPoints = new Sprite[2];
	/**
	 * Cake counts summed per batch by assistant type: index 0 chief, 1 murder, 2 famous, 3 common;
	 * cleared before each batch.
	 */
	private int[] mAssistantSkillLevelMaxChangeCakesNum = new int[4];
	private int mMoneyCost;
	
	/**
	 * Set when a paid draw request is sent and cleared on every response, failure or dialog
	 * dismissal; while set, a second confirm only shows a toast.
	 */
	private boolean isDoingGet;


	/**
	 * Building the view already writes each drawn assistant to the database. The init calls must
	 * run in this order: the cards, click badges and card backs must exist before
	 * startAnimation01, whose chain ends in startAnimation02, which reads the buttons and title
	 * sprites.
	 */
	public GetTenAssistants(final int[] assistantIDs, Scene parentScene,
			final int moneyCost) {
		super(WIDTH, HEIGHT);
		this.mAssistantIds = assistantIDs;
		this.mParentScene = parentScene;
		this.mMoneyCost = moneyCost;
		mResourceFacade = GameContext.getResourceFacade();
		initBackground();
		initAssistantCards();
		initButtons();
		initText();
		startAnimation01();
	}

	private void initBackground() {
		// Half-transparent black layer that dims the scene behind the overlay.
		Rectangle mMaskRectangle = new Rectangle(0, 0, WIDTH, HEIGHT);
		mMaskRectangle.setColor(0, 0, 0, 0.5f);
		attachChild(mMaskRectangle);

		AndviewContainer bg = UiTools.getWhiteGray2Rect(800, 434, 1);
		bg.setPosition(0, 46);
		
		attachChild(bg);
	}
	private void initAssistantCards() {
		// Counters start at zero so that the sum checked after the loop counts only this batch.
		for(int i = 0; i<4;i++){
			mAssistantSkillLevelMaxChangeCakesNum[i] = 0;
		}
		for (int i = 0; i < 10; i++) {
			emptyCard[i] = new Sprite(0, 0,mResourceFacade.getTextureRegion("tb053.png"));
			mAssistantCards[i] = new FriendsThumbnails();
			// Example: i = 7 gives column 2, so x = 23.3 + 2 * 155.3 = 333.9, and the bottom row
			// gives y = 226.
			float xPosition = 23.3f + (i % 5)* 155.3f;
			float yPosition;
			if(i < 5){
				yPosition = 68;
			}else{
				yPosition = 226;
			}
			emptyCard[i].setPosition(xPosition, yPosition);
			mAssistantCards[i].setPosition(xPosition, yPosition);
			// Must come before the next line: the call sets mGetAssistantType, which is copied for
			// this slot.
			AssistantFigure avatarFigure = assistantLevelUp(mAssistantIds[i]);
			mGetAssistantsType[i] = mGetAssistantType;
			mAssistantFigures.add(avatarFigure);
			if (avatarFigure != null) {
				mAssistantCards[i].setAssistantThumbnailsInfo(avatarFigure);
				mAssistantCards[i].setIfShowLevel(false);
				mAssistantCards[i].setIfShowTotalForce(false);
			}

			Sprite skillInfoSprite = null;
			// Picks the label texture for the outcome; any unknown value falls back to the same
			// texture as outcome 0.
			switch (mGetAssistantType) {
			case 0:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("xinhuode.png"));
				break;

			case 1:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("jinengshengji.png"));
				break;

			case 2:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("shulian.png"));
				break;
			case 3:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("click_to_rob.png"));
				break;
				
			default:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("xinhuode.png"));
				break;
			}

			// Outcome 2 adds "+N" to the label: the plus sign sits left of the number, and the
			// pair is centred near x = 63 and vertically within the label.
			if (mGetAssistantType == 2) {
				ColorfulNumber skillExpAddedSigns = new ColorfulNumber("jm_equipmentlv_");
				skillExpAddedSigns.setIfShowPlus(false);
				skillExpAddedSigns.setNumber(mSkillExpAdded);
				Sprite plusSignSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_equipmentlv_+.png"));
				plusSignSprite.setPosition(63.f - skillExpAddedSigns.getWidth()/ 2 - plusSignSprite.getWidth() / 2 - 2, skillInfoSprite.getHeight() / 2 - plusSignSprite.getHeight() / 2);
				skillExpAddedSigns.setPosition(plusSignSprite.getX() + 4 + plusSignSprite.getWidth(), skillInfoSprite.getHeight() / 2 - skillExpAddedSigns.getHeight()/ 2);
				skillInfoSprite.attachChild(plusSignSprite);
				skillInfoSprite.attachChild(skillExpAddedSigns);
			}
			
			// Outcome 3 uses a fixed 112x50 label with two green lines instead of the texture
			// chosen above. The letter follows the assistant type; chief and any unmatched type
			// keep "S".
			if(mGetAssistantType == 3 ){
				Sprite skillInfoBackground = new Sprite(0, 0, mResourceFacade.getTextureRegion("labelbg.png"));
				skillInfoBackground.setSize(106 + 6, 44 + 6);
				skillInfoBackground.setPosition(10 , 97);
				mAssistantCards[i].attachChild(skillInfoBackground);
				String cakeTypString = "S";
				switch (avatarFigure.getType()) {
				case murder:
					cakeTypString = "A";
					break;
				case famous:
					cakeTypString = "B";
					break;
				case common:
					cakeTypString = "C";
					break;
				case chief:
					cakeTypString = "S";
				default:
					break;
				}
				
				Text skillMax = new Text(0, 0,ResourceFacade.font_white_15, "技能MAX！"); 
				// The shown count is looked up by type, while the amount reported to the server is
				// summed by id in assistantLevelUp.
				Text changeCakes = new Text(0, 0,ResourceFacade.font_white_15, International.getString(R.string.skill_max_change_cakes,cakeTypString,GameContext.getConfigTableFacade().AssistantsTable.getCakeNumChangedBySkillLevel(avatarFigure.getType()))); 
				changeCakes.setColor(0, 1f, 0);
				skillMax.setColor(0, 1f, 0);
				// Splits the leftover height into three equal gaps around the two lines. With a
				// line height of 15: y = (50 - 30) / 3 ≈ 6.7 for the first line and 2 * 6.7 + 15 ≈
				// 28.3 for the second.
				skillMax.setPosition(skillInfoBackground.getWidth()/2 - skillMax.getWidth()/2, (skillInfoBackground.getHeight() - skillMax.getHeight()*2)/3);
				changeCakes.setPosition(skillInfoBackground.getWidth()/2 -changeCakes.getWidth()/2 - 5, skillMax.getY()*2 + skillMax.getHeight());
				skillInfoBackground.attachChild(changeCakes);
				skillInfoBackground.attachChild(skillMax);
			}else{
				// 66 is the horizontal centre of a 132 px card, the same pivot the scale
				// animations use.
				skillInfoSprite.setPosition(66 - skillInfoSprite.getWidth() / 2,97 + 2);
				
				Sprite skillInfoBackground = new Sprite(0, 0,mResourceFacade.getTextureRegion("labelbg.png"));
				// The background is 112 px wide and 4 px taller than the label, and starts 2 px
				// above it so the label is padded evenly.
				skillInfoBackground.setSize(106 + 6, skillInfoSprite.getHeight() + 4);
				skillInfoBackground.setPosition(10 , skillInfoSprite.getY() - 2);
				mAssistantCards[i].attachChild(skillInfoBackground);
				
				mAssistantCards[i].attachChild(skillInfoSprite);
			}
			// Only the card back goes on screen now; the card itself is attached in
			// startAnimation02, when its flip reaches the midpoint.
			attachChild(emptyCard[i]);
			
			// Badge sized to its text plus a small margin and centred at the top of the card; it
			// stays hidden until the reveal ends.
			mClickBgSprites[i] = new Sprite(0, 0, mResourceFacade.getTextureRegion("card_4.png"));
			Text clickText = new Text(0, 0, ResourceFacade.font_white_22, "点击");
			mClickBgSprites[i].setSize(clickText.getWidth() + 6, clickText.getHeight()+4);
			clickText.setPosition(mClickBgSprites[i].getWidth()/2 - clickText.getWidth()/2 - 2, mClickBgSprites[i].getHeight()/2 - clickText.getHeight()/2);
			mClickBgSprites[i].attachChild(clickText);
			mClickBgSprites[i].setPosition(66 - mClickBgSprites[i].getWidth()/2, 10);
			mAssistantCards[i].attachChild(mClickBgSprites[i]);
			
		}
		// All four counts go out in a single request, and only when at least one cake was earned
		// in this batch.
		int totalCakesNum = 0;
		for(int i= 0; i < 4; i++){
			totalCakesNum += mAssistantSkillLevelMaxChangeCakesNum[i];
		}
		if(totalCakesNum > 0)
			assistantSkillLevelMaxChangeCakes(mAssistantSkillLevelMaxChangeCakesNum);
		// Dispatched once, after all ten draws have been applied.
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.ten_assistant_over);
	}
	
	/**
	 * Applies one drawn id. Quality 0 marks an assistant not yet owned: it becomes quality 1,
	 * skill level 1 with zero experience (outcome 0), joins the lineup if there is room, and is
	 * saved. An owned assistant at its type's skill cap gets outcome 3 and earns cakes instead.
	 * Otherwise, one draw's worth of skill experience is applied: outcome 1 if the level rose, 2
	 * if it did not. Returns the updated figure.
	 */
	private AssistantFigure assistantLevelUp(int mNewAssistantID) {
		boolean isNewAssistant = false;
		boolean isSkillLevelToMax = false;
		AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		AssistantFigure assistantFigure = mAssistantsDatabase.getAssistantFigureById(mNewAssistantID);
		
		if(assistantFigure.getQuanlity() == 0){
			assistantFigure.setQuanlity(1);
			assistantFigure.setmSkillLevel(1);
			assistantFigure.setmCurrentSkillExperence(0);
			isNewAssistant = true;
			mGetAssistantType = 0;
			
			// With fewer than five in the war lineup, the new assistant takes slot number
			// herosInWarNum and is then swapped with the figure at the last occupied index. For
			// example, three in war gives order 3, swapped with index 2.
			int herosInWarNum = GameContext.getUser().getHerosInWarNum();
			if(herosInWarNum < 5){
				assistantFigure.setOrderInWar(herosInWarNum);
				GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
				GameContext.getUser().switchOrder(assistantFigure, GameContext.getUser().getAvatarFigure(herosInWarNum-1));
				int mHerosNum = GameContext.getUser().getHerosInWarNum();
				// This loop only logs the lineup; it changes nothing.
				for(int i = 0; i< mHerosNum; i++){
					AvatarFigure figure = GameContext.getUser().getAvatarFigure(i);
					if (figure.getUser().getID() != GameContext.getUser()
							.getID()) {
						AssistantFigure assistant = (AssistantFigure) figure;
	
						AndLog.d("AssistantsInfo",
								"GetAssistantName:"
										+ assistant.getNickName());
	
						AndLog.d("AssistantsInfo",
								"GetAssistantOrder:"
										+ assistant.getOrderInWar());
					}
					if(figure.getUser().getID() == GameContext.getUser().getID()){
						AndLog.d("AssistantsInfo",
								"GetChiefName:"
										+ figure.getUser()
										.getNickName());
						AndLog.d("AssistantsInfo",
								"GetChiefOrder:"
										+ figure.getUser().getChiefIndex());
					}
				}
			}else{
				// Order -1 keeps the assistant owned but outside the war lineup.
				assistantFigure.setOrderInWar(-1);
				GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
			}
			
			assistantFigure.setQuanlity(1);
			assistantFigure.setmSkillLevel(1);
			
			mAssistantsDatabase.saveAssistant(assistantFigure);
			mAssistantsDatabase.changeAssistantState(assistantFigure, (byte) 2);
			
			
		}else{
			AndLog.d(TAG, "AssistantQuanty:"+assistantFigure.getQuanlity());
			

			// The skill cap comes from the config table by assistant type, not by id.
			int curSkillLevelMax = GameContext.getConfigTableFacade().AssistantsTable
					.getAssistantMaxSkillLevel(assistantFigure.getType());
			if(assistantFigure.getmSkillLevel() >= curSkillLevelMax){
				isSkillLevelToMax = true;
				mGetAssistantType = 3;
			}else{
				// Called with 1 for a single draw's gain. Index 0 is compared with index 1, which
				// becomes the new level; index 2 is the new experience and index 3 the divisor.
				// Equal values mean no level change. Example: divisor 40 gives 100 / 40 = 2.5,
				// stored as 2.
				int[] newLevelInfo = GameContext.getConfigTableFacade().skillExperenceTable.getNewSkillLevelInfo(assistantFigure, 1);
				if(newLevelInfo[0] == newLevelInfo[1]){
					mGetAssistantType = 2;
					mSkillExpAdded = (byte)(100/(float)newLevelInfo[3]);
				}else{
					mGetAssistantType = 1;
				}
				assistantFigure.setmSkillLevel(newLevelInfo[1]);
				assistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);
				
				mAssistantsDatabase.saveAssistant(assistantFigure);
				mAssistantsDatabase.changeAssistantState(assistantFigure, (byte) 2);
			}
		}
		
		// Only lineup slots 0 to 4 have a user-side copy, so the new quality, skill and four
		// attributes are mirrored to the entry keyed by the figure's user id.
		if((assistantFigure.getOrderInWar() >= 0)&&(assistantFigure.getOrderInWar() <5)){
			GameContext.getUser().getAssistant((int)assistantFigure.getUser().getID()).setQuanlity(assistantFigure.getQuanlity());
			GameContext.getUser().getAssistant((int)assistantFigure.getUser().getID()).setmSkillLevel(assistantFigure.getmSkillLevel());
			GameContext.getUser().getAssistant((int)assistantFigure.getUser().getID()).setmCurrentSkillExperence(assistantFigure.getmCurrentSkillExperence());
			GameContext.getUser().getAssistant((int)assistantFigure.getUser().getID()).setAttrib(Player.Attrib.life,assistantFigure.getAttrib(Player.Attrib.life));
			GameContext.getUser().getAssistant((int)assistantFigure.getUser().getID()).setAttrib(Player.Attrib.def, assistantFigure.getAttrib(Player.Attrib.def));
			GameContext.getUser().getAssistant((int)assistantFigure.getUser().getID()).setAttrib(Player.Attrib.atk,assistantFigure.getAttrib(Player.Attrib.atk));
			GameContext.getUser().getAssistant((int)assistantFigure.getUser().getID()).setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army));
		}
		
		AndLog.d("AssistantGetView", "IsNewAssistant:"+isNewAssistant);
		// Outcome 3 does not raise the get_new_assistant event; it only adds this assistant's cake
		// amount to the count for its type.
		if(!isSkillLevelToMax){
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant,mNewAssistantID,GameContext.getConfigTableFacade().AssistantsTable.getAssistantCountry(mNewAssistantID),isNewAssistant,false,assistantFigure);
		}else{
			AssistantsTable mAssistantsTable =  GameContext.getConfigTableFacade().AssistantsTable;
			switch (assistantFigure.getType()) {
			case chief:
				mAssistantSkillLevelMaxChangeCakesNum[0] += mAssistantsTable.getCakeNumChangedBySkillLevel(mNewAssistantID);
				break;
			case murder:
				mAssistantSkillLevelMaxChangeCakesNum[1] += mAssistantsTable.getCakeNumChangedBySkillLevel(mNewAssistantID);
				break;
			case famous:
				mAssistantSkillLevelMaxChangeCakesNum[2] += mAssistantsTable.getCakeNumChangedBySkillLevel(mNewAssistantID);
				break;
			case common:
				mAssistantSkillLevelMaxChangeCakesNum[3] += mAssistantsTable.getCakeNumChangedBySkillLevel(mNewAssistantID);
				break;
			default:
				break;
			}
		}
		return assistantFigure;
	}

	/**
	 * Sends the four per-type cake counts as fields 10 to 13, in the array order chief, murder,
	 * famous, common. A send failure or a non-zero response code only shows a toast; nothing is
	 * retried or rolled back.
	 */
	private void assistantSkillLevelMaxChangeCakes(int[] cakeNums) {
		Request mRequest = RequestFactory
				.createRequest(CommandID.assistant_skill_max_change_cakes);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10, cakeNums[0]));
		mRequest.addField(new Field((byte) 11, cakeNums[1]));
		mRequest.addField(new Field((byte) 12, cakeNums[2]));
		mRequest.addField(new Field((byte) 13, cakeNums[3]));
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d(TAG, "同步蛋糕失败");
				GameContext.toast("同步蛋糕失败！");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				byte retCode = mResponse.getField(FieldType.ResponseCode).getByte(); 
				if(retCode != 0){
					AndLog.d(TAG, "同步蛋糕失败！");
					GameContext.toast("同步蛋糕失败！");
				}
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}
	/**
	 * mAssistantFigures is filled in slot order, so a touch-area index maps straight to its
	 * figure.
	 */
	private void assistantCardClicked(int index) {
		showAssistantDialog(mAssistantFigures.get(index), index);
	}

	/**
	 * Slot i holds alpha 0 for 0.1 * i seconds, then scales 0 to 1.05 while fading in over 0.2 s,
	 * and settles through 0.95 back to 1 around the card centre (66, 76). Slot 9 finishes last, at
	 * about 1.35 s, so only its listener starts the flip stage.
	 */
	private void startAnimation01() {
		for(int i = 0; i < 10; i++){
			IEntityModifier modifier;
			modifier = new SequenceEntityModifier(
					new AlphaModifier(0.1f * i, 0, 0),
					new ParallelEntityModifier(
							new ScaleAtModifier(0.2f, 0f, 1.05f, 66, 76),
							new AlphaModifier(0.2f, 0, 1)),
					new ScaleAtModifier(0.15f, 1.05f, 0.95f, 66, 76),
					new ScaleAtModifier(0.1f, 0.95f, 1f, 66, 76));
			if(i == 9){
				modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						startAnimation02();
					}
				});
			}
			emptyCard[i].registerEntityModifier(modifier);
		}
	}

	/**
	 * Flips each card back into its card. A zero-distance MoveByModifier acts as a delay of (i +
	 * 1) * 0.25 + i * 0.4 seconds: slot 0 waits 0.25 s, slot 1 0.9 s, slot 9 6.1 s. The back then
	 * narrows from x 0.8 to 0.05 while stretching y from 0.8 to 1.2, and the card widens back to
	 * full size.
	 */
	private void startAnimation02() {
		for(int i = 0; i < 10; i++){
			mClickBgSprites[i].setVisible(false);
			final int finalI = i;
			IEntityModifier modifier01 = new ScaleAtModifier(0.2f, 0.8f, 0.05f, 0.8f, 1.2f, 66, 76);
			final IEntityModifier modifier02 = new ScaleAtModifier(0.2f, 0.05f, 1f, 1.2f, 1f, 66, 76);

			// The last slot's flip is the final animation to end, so its listener switches the
			// title, shows the buttons and badges, and registers the touch areas.
			if(i == 9){
				modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						GetTenAssistants.this.mTitleSprite01.setVisible(false);
						for(int i=0; i < 2;i++){
							mJingXingZhongPoints[i].setVisible(false);
						}
						GetTenAssistants.this.mTitleSprite02.setVisible(true);
						GetTenAssistants.this.mClickCardText.setVisible(true);
						GetTenAssistants.this.mButtons[0].setVisible(true);
						GetTenAssistants.this.mButtons[1].setVisible(true);
						for(int i = 0; i< 10; i++){
							mClickBgSprites[i].setVisible(true);
						}
						// The full-size background button is removed and re-added so that it is
						// registered after the buttons and cards; registerAllTouchArea keeps the
						// same order.
						GetTenAssistants.this.unRegisterTouchArea(backgroundAndButton3);
						GetTenAssistants.this.registerTouchArea(GetTenAssistants.this.mButtons[0]);
						GetTenAssistants.this.registerTouchArea(GetTenAssistants.this.mButtons[1]);
						for(int i = 0; i < 10; i++){
							GetTenAssistants.this.registerTouchArea(mCardTouchArea[i]);
						}
						GetTenAssistants.this.registerTouchArea(backgroundAndButton3);
					}
				});
			}
			modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {
				
				@Override
				public void onModifierStarted(
						IModifier<IEntity> pModifier, IEntity pItem) {
					
				}
				
				@Override
				public void onModifierFinished(
						IModifier<IEntity> pModifier, IEntity pItem) {
					// Attaching the card and registering its modifier are posted to the engine
					// dispatcher rather than done inside the modifier callback itself.
					GameContext.getEngineRunnableDispatcher().post(new Runnable() {
						
						@Override
						public void run() {
							// The card appears only when its back has narrowed to 0.05, so the
							// swap is hidden inside the flip.
							GetTenAssistants.this.attachChild(mAssistantCards[finalI]);
							mAssistantCards[finalI].registerEntityModifier(modifier02);
							emptyCard[finalI].setVisible(false);
						}
					});
				}
			});
			IEntityModifier modifier03 = new SequenceEntityModifier(
					new MoveByModifier((i+1)*0.25f + i*0.4f, 0, 0), modifier01);
			
			emptyCard[i].registerEntityModifier(modifier03);
		}
	}
	
	private void initButtons() {
		// Covers the whole overlay with a touch area whose click does nothing; it is registered at
		// once, so the overlay has a touch area while the others are still inactive.
		backgroundAndButton3  = new AndButton3(WIDTH, HEIGHT) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				
			}
		};
		backgroundAndButton3.setPosition(0, 0);
		attachChild(backgroundAndButton3);
		registerTouchArea(backgroundAndButton3);
		
		// Hidden and not registered until the reveal ends; it opens the cost dialog for another
		// paid draw.
		mButtons[0] = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				showCostDialog(mMoneyCost);
			}
		};
		mButtons[0].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mButtons[0].setContent(new Text(0, 0, ResourceFacade.font_white_22, "十连抽"));
		mButtons[0].setPosition(441, 396);
		attachChild(mButtons[0]);
		mButtons[0].setVisible(false);

		// Removes this overlay from the parent scene, then asks the assistant scene to show its
		// alert and refresh its data, and runs the quest check.
		mButtons[1] = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				mParentScene.unregisterTouchArea(GetTenAssistants.this);
				mParentScene.detachChild(GetTenAssistants.this);
				GameContext.getAssistantScene().setNewAssistantAlertVisibility(true);
				GameContext.getAssistantScene().getGetAssistantsView().getMessagesFromServer();
				QuestManager.getInstance().checkQuests(new String[]{"5","-1"});
			}
		};
		mButtons[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mButtons[1].setContent(new Text(0, 0, ResourceFacade.font_white_22, "返回"));
		mButtons[1].setPosition(623, 396);
		attachChild(mButtons[1]);
		mButtons[1].setVisible(false);

		for (int i = 0; i < 10; i++) {
			final int clickedIndex = i;
			// The touch area is 132x152, and its onClick passes the captured slot index.
			mCardTouchArea[i] = new AnimButton(132,152) {

				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					assistantCardClicked(clickedIndex);
				}

			};
			float xPosition = 23.3f + (i % 5)* 155.3f;
			float yPosition;
			if(i < 5){
				yPosition = 53;
			}else{
				yPosition = 211;
			}
			mCardTouchArea[i].setPosition(xPosition, yPosition);
			attachChild(mCardTouchArea[i]);
			mCardTouchArea[i].setVisible(false);
		}
	}

	private void initText() {
		mTitleSprite01 = new Sprite(0, 0, mResourceFacade.getTextureRegion("jinxingzhong.png"));
		mTitleSprite02 = new Sprite(0, 0, mResourceFacade.getTextureRegion("wanbi.png"));
		// The drawing title is shifted 39 px left of centre to leave room for the two dots; the
		// finished title is centred exactly.
		mTitleSprite01.setPosition(400 - mTitleSprite01.getWidth()/2 - 39, 3);
		mTitleSprite02.setPosition(400 - mTitleSprite02.getWidth()/2, 3);
		mTitleSprite02.setVisible(false);
		for(int i=0; i < 2;i++){
			mJingXingZhongPoints[i] = new Sprite(0,0,mResourceFacade.getTextureRegion("jinxingzhongPoint.png"));
			// The dots follow the title with 10 px gaps, each centred vertically on the title.
			mJingXingZhongPoints[i].setPosition(
					mTitleSprite01.getX() + mTitleSprite01.getWidth() + 10 + i*(mJingXingZhongPoints[i].getWidth() + 10), mTitleSprite01.getY() + mTitleSprite01.getHeight()/2 - mJingXingZhongPoints[i].getHeight()/2);
			attachChild(mJingXingZhongPoints[i]);
		}
		startJinXingZhongModifier();
		attachChild(mTitleSprite01);
		attachChild(mTitleSprite02);
		mClickCardText = new Text(0, 0, ResourceFacade.font_white_22, "点击卡牌查看详情");
		mClickCardText.setPosition(59, 406);
		mClickCardText.setVisible(false);
		attachChild(mClickCardText);
	}

	/**
	 * Dot i waits (i + 1) * 0.25 s, then loops hidden 0.25 s and shown 0.25 s. Dot 1 starts 0.25 s
	 * after dot 0, so the two blink in opposite phase.
	 */
	private void startJinXingZhongModifier() {
		for(int i=0; i< 2;i++){
			IEntityModifier loopModifier = new LoopEntityModifier(new SequenceEntityModifier(
					new AlphaModifier(0.25f, 0, 0),
					new AlphaModifier(0.25f, 1, 1)
					));
			IEntityModifier modifier = new SequenceEntityModifier(
					new MoveByModifier((i+1)*0.25f, 0, 0),
					loopModifier);
			mJingXingZhongPoints[i].registerEntityModifier(modifier);
		}
	}
	
	/**
	 * Shows the price and, on confirm, starts a paid draw. When money is short and the not-enough
	 * view exists, that view is shown instead. isDoingGet turns repeated confirms into a toast
	 * until the request ends; dismissing the dialog also clears it.
	 */
	private void showCostDialog(final int cost) {
		AndviewContainer mContent = new AndviewContainer(433,289);
		String title = "十连抽";
		Text dialogMessage01 = new Text(0,0,ResourceFacade.font_brown_24,"十连抽必得S副将");
		dialogMessage01.setPosition(216 - dialogMessage01.getWidth()/2, 80);
		mContent.attachChild(dialogMessage01);
		Sprite iconSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("tb047.png"));
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost, false);
		// Icon and number are centred as a pair around x = 216.
		iconSprite.setPosition(216-iconSprite.getWidth()/2 - moneyCostEntity.getWidth()/2, 140);
		moneyCostEntity.setPosition(iconSprite.getWidth()/2 +216 - moneyCostEntity.getWidth()/2 + 4, 151);
		
		
		mContent.attachChild(iconSprite);
		mContent.attachChild(moneyCostEntity);
		LRSGDialog mDialog = new LRSGDialog(title, mContent, International.getString(R.string.confirm),true);
		
		mDialog.setListener(new LRSGDialog.DialogListener() {
			
			@Override
			public void onOkClicked() {
				if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < cost){
					isDoingGet = false;
					GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
					if(view != null){
						view.setTotalNeedResourceNum(cost);
						view.show();
						return;
					}
				}
				if(isDoingGet){
					GameContext.toast("点击过快，请稍后再试");
				}else{
					isDoingGet = true;
					getTenAssistantByMoney(cost);
				}
			}
			
			@Override
			public void onDismissed2() {
				super.onDismissed();
				isDoingGet = false;
			}
		} );
		mDialog.show();
		
	}

	/**
	 * Every touch area except the background is removed before sending, so nothing can be tapped
	 * while the request is open. Each failure path restores them; on success they come back only
	 * when startAnimation02 ends. Field 13 carries the current local money.
	 */
	private void getTenAssistantByMoney(final int cost) {
		unregisterAllTouchArea();
		
		Request mRequest = RequestFactory
				.createRequest(CommandID.consume_money_new);
		mRequest.addField(new Field((byte) 10, (byte) 20));
		mRequest.addField(new Field((byte) 11, (byte) 4));
		mRequest.addField(new Field((byte) 12, String.valueOf(1)));
		mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance()
				.getGameResource(GameResourceType.money)));
		
		
		mRequest.setStateObject(Boolean.FALSE);
		
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				isDoingGet =false;
				AndLog.d(TAG, "获取副将失败MoneyFailed");
				GameContext.toast("获取副将失败MoneyFailed");
				registerAllTouchArea();
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				byte retCode = mResponse.getField(FieldType.ResponseCode)
						.getByte();
				if(retCode == 0){
					// Money is deducted locally only after the server accepts, and the resource
					// update event carries the same negative amount.
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, -1*cost);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, -1*cost, 0, 0, 0);
					// Field 10 is read as ten consecutive ints, one per slot, in slot order.
					ByteStreamReader reader = new ByteStreamReader(mResponse.getField((byte)10).getValue());
					int[] newAssistantsID = new int[10];
					for(int i =0; i< 10; i++){
						newAssistantsID[i] = reader.getInt();
					}
					isDoingGet = false;
					refreshNewAssistant(newAssistantsID);
				}else if (retCode != 0) {
					isDoingGet = false;
					AndLog.d(TAG, "获取副将失败Money");
					GameContext.toast("获取副将失败Money");
					registerAllTouchArea();
				}
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			isDoingGet = false;
			e.printStackTrace();
			GameContext.toast("网络连接失败");
			registerAllTouchArea();
		}
	}

	/**
	 * Replays a batch for new ids in the existing slots. It resets the cake counters, hides the
	 * controls and titles, removes the old cards on the update thread, shows the backs again and
	 * builds new cards with assistantLevelUp. The new cards are published only after the loop, and
	 * startAnimation02 runs without the pop-in stage.
	 */
	public void refreshNewAssistant(int[] newAssistantIds) {
		for(int i =0; i< 4; i++){
			mAssistantSkillLevelMaxChangeCakesNum[i] = 0;
		}
		GameContext.toast("加载中");
		unRegisterTouchArea(mButtons[0]);
		unRegisterTouchArea(mButtons[1]);
		for(int i = 0; i < 10; i++){

			final FriendsThumbnails oldCard = mAssistantCards[i];
			// The old cards are detached on the update thread. Each previous card is captured
			// here, so the detach never reads the replaced array.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					if(oldCard != null)
						oldCard.detachSelf();
				}
			});
			// The previous flip left the backs hidden and narrowed, so they are reset to full
			// scale and shown.
			emptyCard[i].setScale(1, 1);
			emptyCard[i].setVisible(true);
		}
		for(int i = 0; i < 10; i++){
			unRegisterTouchArea(mCardTouchArea[i]);
		}
		mAssistantFigures.clear();
		this.mAssistantIds = newAssistantIds;
		mTitleSprite02.setVisible(false);
		mTitleSprite01.setVisible(true);
		for(int i = 0; i<2; i++){
			mJingXingZhongPoints[i].setVisible(true);
		}
		mClickCardText.setVisible(false);
		mButtons[0].setVisible(false);
		mButtons[1].setVisible(false);
		
		
		// New cards are built in a local array; the update-thread runnables below capture this
		// array, not the field.
		FriendsThumbnails[] assistantCards = new FriendsThumbnails[10];
		for (int i = 0; i < 10; i++) {
			assistantCards[i] = new FriendsThumbnails();
			float xPosition = 23.3f + (i % 5)* 155.3f;
			float yPosition;
			if(i < 5){
				yPosition = 68;
			}else{
				yPosition = 226;
			}
			assistantCards[i].setPosition(xPosition, yPosition);
			AssistantFigure avatarFigure = assistantLevelUp(mAssistantIds[i]);
			mGetAssistantsType[i] = mGetAssistantType;
			mAssistantFigures.add(avatarFigure);
			if (avatarFigure != null) {
				assistantCards[i].setAssistantThumbnailsInfo(avatarFigure);
				assistantCards[i].setIfShowLevel(false);
				assistantCards[i].setIfShowTotalForce(false);
			}

			Sprite skillInfoSprite = null;
			switch (mGetAssistantType) {
			case 0:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("xinhuode.png"));
				break;

			case 1:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("jinengshengji.png"));
				break;

			case 2:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("shulian.png"));
				break;
			case 3:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("click_to_rob.png"));
				break;
			default:
				skillInfoSprite = new Sprite(0, 0,mResourceFacade.getTextureRegion("xinhuode.png"));
				break;
			}
			
			if (mGetAssistantType == 2) {
				ColorfulNumber skillExpAddedSigns = new ColorfulNumber("jm_equipmentlv_");
				skillExpAddedSigns.setIfShowPlus(false);
				skillExpAddedSigns.setNumber(mSkillExpAdded);
				Sprite plusSignSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_equipmentlv_+.png"));
				plusSignSprite.setPosition(63.f - skillExpAddedSigns.getWidth()/ 2 - plusSignSprite.getWidth() / 2 - 2, skillInfoSprite.getHeight() / 2 - plusSignSprite.getHeight() / 2);
				skillExpAddedSigns.setPosition(plusSignSprite.getX() + 4 + plusSignSprite.getWidth(), skillInfoSprite.getHeight() / 2 - skillExpAddedSigns.getHeight()/ 2);
				skillInfoSprite.attachChild(plusSignSprite);
				skillInfoSprite.attachChild(skillExpAddedSigns);
			}
			if(mGetAssistantType == 3 ){
				Sprite skillInfoBackground = new Sprite(0, 0, mResourceFacade.getTextureRegion("labelbg.png"));
				skillInfoBackground.setSize(106 + 6, 44 + 6);
				skillInfoBackground.setPosition(10 , 97);
				assistantCards[i].attachChild(skillInfoBackground);
				String cakeTypString = "S";
				switch (avatarFigure.getType()) {
				case murder:
					cakeTypString = "A";
					break;
				case famous:
					cakeTypString = "B";
					break;
				case common:
					cakeTypString = "C";
					break;
				case chief:
					cakeTypString = "S";
				default:
					break;
				}
				
				Text skillMax = new Text(0, 0,ResourceFacade.font_white_15, "技能MAX！"); 
				Text changeCakes = new Text(0, 0,ResourceFacade.font_white_15, International.getString(R.string.skill_max_change_cakes,cakeTypString,GameContext.getConfigTableFacade().AssistantsTable.getCakeNumChangedBySkillLevel(avatarFigure.getType()))); 
				changeCakes.setColor(0, 1f, 0);
				skillMax.setColor(0, 1f, 0);
				skillMax.setPosition(skillInfoBackground.getWidth()/2 - skillMax.getWidth()/2, (skillInfoBackground.getHeight() - skillMax.getHeight()*2)/3);
				changeCakes.setPosition(skillInfoBackground.getWidth()/2 -changeCakes.getWidth()/2 - 5, skillMax.getY()*2 + skillMax.getHeight());
				skillInfoBackground.attachChild(changeCakes);
				skillInfoBackground.attachChild(skillMax);
			}else{
				skillInfoSprite.setPosition(66 - skillInfoSprite.getWidth() / 2,97 + 2);
				
				Sprite skillInfoBackground = new Sprite(0, 0,mResourceFacade.getTextureRegion("labelbg.png"));
				skillInfoBackground.setSize(106 + 6, skillInfoSprite.getHeight() + 4);
				skillInfoBackground.setPosition(10 , skillInfoSprite.getY() - 2);
				assistantCards[i].attachChild(skillInfoBackground);
				
				assistantCards[i].attachChild(skillInfoSprite);
			}
			final int finalI = i;
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					// Each click badge is moved from its old card to the new one on the update
					// thread, the same thread that detaches the old cards.
					mClickBgSprites[finalI].detachSelf();
					assistantCards[finalI].attachChild(mClickBgSprites[finalI]);
				}
			});
			
		}
		int totalCakesNum = 0;
		for(int i= 0; i < 4; i++){
			totalCakesNum += mAssistantSkillLevelMaxChangeCakesNum[i];
		}
		if(totalCakesNum > 0)
			assistantSkillLevelMaxChangeCakes(mAssistantSkillLevelMaxChangeCakesNum);
		// Must be set before startAnimation02, whose posted runnables attach
		// mAssistantCards[finalI].
		mAssistantCards = assistantCards;
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.ten_assistant_over);
		
		startAnimation02();
	}
	
	
	/**
	 * Builds the detail dialog for one slot. isFirstGet matches quality 1, skill level 1 and
	 * experience 0, the state assistantLevelUp writes for a newly obtained assistant. The skill
	 * panel is shown unless the assistant's CG entry is "-" or this is a first get; the stats
	 * panel is shown only for a first get.
	 */
	private void showAssistantDialog(AssistantFigure assistantFigure,int index) {
		AndLog.d("AssistantGetSprite", "show assistant dlg");
		MyMusicManager.getInstance().play(MyMusicManager.ASSSISTANT_LOTTERY_OVER);
		LRSGUtil.loadDefaultEquip(assistantFigure);
		boolean isFirstGet = false;
		if(assistantFigure.getQuanlity() == 1 && assistantFigure.getmCurrentSkillExperence() == 0 && assistantFigure.getmSkillLevel() == 1){
			isFirstGet = true;
			assistantFigure.setmSkillLevel(1);
		}
		
		SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		AndviewContainer content = new AndviewContainer(515, 331);

		FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(assistantFigure);
		avatarCard.setNationAndRank(assistantFigure);
		avatarCard.setPosition(35, 66);
		content.attachChild(avatarCard);

		AndviewContainer mAttribBg = UiTools.getBlackGrayRect(315, 152);
		mAttribBg.setPosition(170, 66);
		content.attachChild(mAttribBg);
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		if (!mAssistantsTable.getAssistantCG((int)assistantFigure.getUser().getID())
				.equals("-") && !isFirstGet) {
			Text skillInfo = new Text(0, 0, ResourceFacade.font_white_22, "技能："+mSkillAndPropTable.getName(mAssistantsTable.getAssistantSkill((int)assistantFigure.getUser().getID()))[0]+" LV "+assistantFigure.getmSkillLevel());
			skillInfo.setPosition(182, 87);
			
			// Outcome 1 adds an arrow right of the skill text, registered with EffectManager as
			// well as attached.
			if(mGetAssistantsType[index] == 1){
				SplashSprite skillLevelUpSprite = new SplashSprite(0, 0, mResourceFacade.getTextureRegion("zd_jiantou.png"));
				skillLevelUpSprite.setPosition(skillInfo.getX() + skillInfo.getWidth() + 4, skillInfo.getY() + skillInfo.getHeight()/2 - skillLevelUpSprite.getHeight()/2);
				EffectManager.getInstance().addEffect(skillLevelUpSprite);
				content.attachChild(skillLevelUpSprite);
			}
			content.attachChild(skillInfo);
			Text experence = new Text(0, 0, ResourceFacade.font_white_22, "熟练:");
			experence.setPosition(182, 130);
			content.attachChild(experence);
			
			int skillIncrease = mSkillAndPropTable.getIncrease(mAssistantsTable.getAssistantSkill((int)assistantFigure.getUser().getID()))[0];
			
			String experenceInfoTextString;
			
			// Outcome 3 replaces the damage line with a fixed text and adds a message naming the
			// cake type and count.
			if(mGetAssistantsType[index] == 3){
				experenceInfoTextString = "技能已满级。";
				String messageString = International.getString(R.string.get_assistant_change_cake,assistantFigure.getNickName(),mAssistantsTable.getCakeNameByAssistantType(assistantFigure.getType()),mAssistantsTable.getCakeNumChangedBySkillLevel(assistantFigure.getType()));
				Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, messageString);
				messageText.setPosition((content.getWidth() - messageText.getWidth())/2, 220);
				content.attachChild(messageText);
			}else{
				experenceInfoTextString = International.getString(R.string.skill_demage_up_to,skillIncrease);
			}
			Text experenceInfoText = new Text(0, 0, ResourceFacade.font_white_22, experenceInfoTextString);
			experenceInfoText.setPosition(327 - experenceInfoText.getWidth()/2, 173);
			content.attachChild(experenceInfoText);
			
			AndviewContainer backgroundBar = UiTools.getThreePartsAndviewContainer(231, 23, "exp_bg.png", "exp_bg_x.png");
			backgroundBar.setPosition(232, experence.getY() + experence.getHeight()/2 - backgroundBar.getHeight()/2);
			content.attachChild(backgroundBar);
			AndviewContainer yellowBar = UiTools.getThreePartsAndviewContainer(223, 17, "yellowbar.png", "yellowbar_x.png");
			// The yellow bar sits inside a viewport, so narrowing the viewport shows only the
			// filled part of the bar.
			Viewport skillExperenceLevelViewport = new Viewport(yellowBar.getWidth(), yellowBar.getHeight(), yellowBar, false);
			skillExperenceLevelViewport.setPosition(backgroundBar.getX()+4, backgroundBar.getY()+3);
			content.attachChild(skillExperenceLevelViewport);

			String skillExpString;
			if(mGetAssistantsType[index] == 3){
				skillExpString = "100%";
				skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport.getWidth());
			}else{
				// Called with 0, unlike the 1 used in assistantLevelUp. Example: experience 30 of
				// 120 narrows a 223 px bar to 223 * 30 / 120 = 55.75 px and shows "25%".
				int[] newLevelInfo = GameContext.getConfigTableFacade().skillExperenceTable.getNewSkillLevelInfo(assistantFigure, 0);
				skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport.getWidth() * newLevelInfo[2]/newLevelInfo[3]);
				int oldExp = newLevelInfo[2];
				int fullExp = newLevelInfo[3];
				// The percentage is truncated toward zero by the int cast.
				int oldPercent = (int)(100*oldExp/(float)fullExp);
				skillExpString = ""+oldPercent+"%";
			}
			Text skillExpLevelText = new Text(0, 0, ResourceFacade.font_white_22, skillExpString);
			skillExpLevelText.setPosition(backgroundBar.getX()+backgroundBar.getWidth()/2 - skillExpLevelText.getWidth()/2, backgroundBar.getY()+backgroundBar.getHeight()/2 - skillExpLevelText.getHeight()/2);
			
			content.attachChild(skillExpLevelText);
		}

		if (isFirstGet) {
			Text skillInfo01 = new Text(0, 0, ResourceFacade.font_white_22, "技能："+mSkillAndPropTable.getName(mAssistantsTable.getAssistantSkill((int)assistantFigure.getUser().getID()))[0]+" LV "+assistantFigure.getmSkillLevel());
			skillInfo01.setPosition(327 - skillInfo01.getWidth()/2, 174);
			content.attachChild(skillInfo01);

			
			
			
		 	// The first-get message is centred horizontally at y 220.
		 	Text messageText = new Text(154, 3, ResourceFacade.font_brown_24, 
		 			International.getString(R.string.fight_prize_get_assistant_first,assistantFigure.getNickName()));
			messageText.setPosition((content.getWidth() - messageText.getWidth())/2, 220);
			content.attachChild(messageText);
			
			// Four stat icons form a 2x2 grid, 134 px apart horizontally and 48 px vertically,
			// each followed 4 px later by its value, centred vertically.
			Sprite armyIcon = new Sprite(190, 77, GameContext.getResourceFacade().getTextureRegion("army32.png"));
			Sprite hpIcon = new Sprite(armyIcon.getX()+134,armyIcon.getY(),GameContext.getResourceFacade().getTextureRegion("hp32.png"));
			Sprite atkIcon = new Sprite(armyIcon.getX(), armyIcon.getY() + 48, GameContext.getResourceFacade().getTextureRegion("atk32.png"));
			Sprite defIcon = new Sprite(atkIcon.getX() + 134, atkIcon.getY() , GameContext.getResourceFacade().getTextureRegion("def32.png"));
			content.attachChild(armyIcon);
			content.attachChild(hpIcon);
			content.attachChild(atkIcon);
			content.attachChild(defIcon);
			
			Text armyText = new Text(0,0,ResourceFacade.font_white_22, String.valueOf(assistantFigure.getAttrib(Player.Attrib.army)));
			armyText.setPosition(190 + armyIcon.getWidth() + 4, armyIcon.getY() + armyIcon.getHeight()/2 - armyText.getHeight()/2);
			Text hpText = new Text(0, 0, ResourceFacade.font_white_22, String.valueOf(assistantFigure.getAttrib(Player.Attrib.life)));
			hpText.setPosition(hpIcon.getX() + hpIcon.getWidth() + 4, hpIcon.getY() + hpIcon.getHeight()/2 - hpText.getHeight()/2);
			Text atkText = new Text(0, 0, ResourceFacade.font_white_22, String.valueOf(assistantFigure.getAttrib(Player.Attrib.atk)));
			atkText.setPosition(atkIcon.getX() + atkIcon.getWidth() + 4, atkIcon.getY() + atkIcon.getHeight()/2 - atkText.getHeight()/2);
			Text defText = new Text(0, 0, ResourceFacade.font_white_22, String.valueOf(assistantFigure.getAttrib(Player.Attrib.def)));
			defText.setPosition(defIcon.getX() + defIcon.getWidth() + 4, defIcon.getY() + defIcon.getHeight()/2 - defText.getHeight()/2);
			content.attachChild(armyText);
			content.attachChild(hpText);
			content.attachChild(atkText);
			content.attachChild(defText);
		}
		
		
		String dialogTitle = International.getString(R.string.good_lucky);
		// Outcome 3 always gets the MAX title, a first get keeps the good_lucky title, and every
		// other case gets the skill status title.
		if(isFirstGet ||mGetAssistantsType[index] == 3 ){
			dialogTitle = mGetAssistantsType[index] == 3 ? "技能MAX！" : dialogTitle;
		}else{
			dialogTitle = "技能状态";
		}
		LRSGDialog dialog = new LRSGDialog(dialogTitle, content,International.getString(R.string.confirm), 515, 331);

		
		LightEffect mLightEffect = new LightEffect(10);
		
		mLightEffect.setPosition(400, 240);
		

		dialog.setListener(new LRSGDialog.DialogListener() {

			@Override
			public void onOkClicked() {
			}

			@Override
			public void onDismissed() {
			}

		});
		// The dialog is queued, not shown at once, and its listener does nothing on OK or dismiss.
		DialogQueue.enqueue(dialog);
	}
	
	/**
	 * Leaves the background button registered; only the two buttons and the ten card areas are
	 * removed.
	 */
	private void unregisterAllTouchArea() {
		unRegisterTouchArea(mButtons[0]);
		unRegisterTouchArea(mButtons[1]);
		for(int i = 0; i < 10; i++){
			unRegisterTouchArea(mCardTouchArea[i]);
		}
	}
	/**
	 * The background button is removed first so that it is added back exactly once, after the
	 * buttons and cards, matching the order used when the reveal ends.
	 */
	private void registerAllTouchArea() {
		unRegisterTouchArea(backgroundAndButton3);
		GetTenAssistants.this.registerTouchArea(GetTenAssistants.this.mButtons[0]);
		GetTenAssistants.this.registerTouchArea(GetTenAssistants.this.mButtons[1]);
		for(int i = 0; i < 10; i++){
			GetTenAssistants.this.registerTouchArea(mCardTouchArea[i]);
		}
		GetTenAssistants.this.registerTouchArea(backgroundAndButton3);
	}
}
