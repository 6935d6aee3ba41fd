/*
 * Shows the cake-feeding panel for one assistant inside the foodie view: the assistant's avatar,
 * rank, country and stats on the left, four cake cards with current and needed counts on the
 * right, and a pulsing cake that appears only when every need is covered. The parent view calls
 * showAssistantID to pick the assistant and refreshCakeCards or refreshCurrentCakeCards to load
 * the counts. Feeding runs in a fixed order: consumeCakeButtonClicked checks the counts and asks
 * for confirmation, requestConsumeCake asks the server, and consumeCakeAndGetAssistant shows the
 * result dialog. Closing that dialog either trades cakes back or saves the assistant on a
 * background thread. That thread then sends a get_new_assistant event, which onEvent uses to
 * redraw the stats.
 */
package com.valmetor.game.uc.getAssistantViaCake;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ChangeAssistantViewInFoodieView extends AndviewContainer  implements GameEventListener{
	private FoodieView mParentView;
	/**
	 * Slot order matches initCakeCards and the onDismissed switch: 0 chief, 1 murder, 2 famous, 3
	 * common.
	 */
	private CakeCard[] mCakeCards = new CakeCard[4];
	private AnimButton[] mButtons = new AnimButton[3]; 	//0:consume 1:back 2:show
	/**
	 * Taken from the figure's user ID cast to int. It is sent in the consume request and compared
	 * with the ID in get_new_assistant events.
	 */
	private int mCurrentAssistantID;
	private AssistantFigure mCurrentAssistantFigure;
	
	/**
	 * Indexed by the same slots as mCakeCards. refreshCakeCards replaces these arrays with the
	 * caller's own arrays, so later element writes here also reach whoever passed them in.
	 */
	private int[] mCurrentCakeNum = new int[4];
	private int[] mNeedCakeNum = new int[4];
	
	private Sprite mAssistantCountrySprite;
	private Sprite mAssistantTypeSprite;
	private Sprite mAssistantTypeInfoSprite;
	private PreviewAvatarSprite mAssistantAvatarSprite;
	private Sprite mAssistantNameBgSprite;
	private ChangeableText mAssistantNameChangeableText;
	private Sprite mFlexingCakeSprite;
	private Sprite mFlexingCakeBgSprite;
	private AndviewContainer mAttribContainer;
	private ChangeableText[] mAssistantAttribText = new ChangeableText[4];
	private AndButton3 mFlexingCakeButton;

	private ResourceFacade mResourceFacade = GameContext.getResourceFacade();
	
	/**
	 * Builds every widget at a fixed 800x480 size. No assistant is shown until showAssistantID
	 * runs.
	 */
	public ChangeAssistantViewInFoodieView(FoodieView parentView){
		super(800.0f, 480.0f);
		mParentView = parentView;
		
		initBackground();
		initText();
		initCakeCards();
		initButton();
		
		// Starts the three-second timer for the idle avatar animation in onManagedUpdate.
		startTime = System.currentTimeMillis();
		// Registering makes onEvent receive the get_new_assistant event that the save thread
		// dispatches after a feed.
		GameContext.getGameEventDispatcher().registerListener(this);
	}
	
	private void initBackground(){
		// Shifts the pulsing cake 70 pixels right of the 292 base, so its centre sits at x = 362.
		int addedXPosition = 60 + 10;
		
		Sprite avatarSpriteShadowSprite = new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("shadow.png"));
		avatarSpriteShadowSprite.setPosition(70, 301);
		attachChild(avatarSpriteShadowSprite);
		
		// The cake and its background are created here but not attached. showAssistantID attaches
		// them later, so they first appear once an assistant is shown.
		mFlexingCakeSprite = new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("dj001007.png"));
		mFlexingCakeBgSprite = new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("rob.png"));
		
		// Centres the sprite on (362, 120). For example, a sprite 50 wide and 40 high gets its
		// top-left corner at (337, 100).
		mFlexingCakeSprite.setPosition(292 - mFlexingCakeSprite.getWidth() / 2.0f + addedXPosition, 
				120 - mFlexingCakeSprite.getHeight() / 2.0f);
		mFlexingCakeBgSprite.setPosition(295, 73);
		
		// The looping pulse lasts as long as the sprite exists, whether it is shown or hidden.
		mFlexingCakeSprite.registerEntityModifier(getCakeModifier(mFlexingCakeSprite.getWidth(), mFlexingCakeSprite.getHeight()));
		
		// The invisible hit area is 1.4 times the cake size, so the cake is easier to tap. It
		// leads to the same handler as the feed button.
		mFlexingCakeButton = new AndButton3(mFlexingCakeSprite.getWidth() * 1.4f, mFlexingCakeSprite.getHeight() * 1.4f){
			@Override
			protected void onClick(AndButton3 andButton3) {
				consumeCakeButtonClicked();
			}
		};
		// Moving the hit area back by 0.2 of each dimension centres it on the cake, because (1.4 -
		// 1) / 2 = 0.2. A 50-wide cake gives a 70-wide area starting 10 pixels further left.
		mFlexingCakeButton.setPosition(
				mFlexingCakeSprite.getX() - mFlexingCakeSprite.getWidth() * 0.2f, 
				mFlexingCakeSprite.getY() - mFlexingCakeSprite.getHeight() * 0.2f);
		
		// The hit area is attached here, but touches only reach it once refreshFlexingCakeVisible
		// registers it.
		attachChild(mFlexingCakeButton);
		
		mAttribContainer = new AndviewContainer(118, 37);
		mAttribContainer.setPosition(156, 359);
		attachChild(mAttribContainer);
		
		Sprite mPropertySprite = new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("card_2.png"));
		mAttribContainer.attachChild(mPropertySprite);
		
		final Sprite armySprite =  new Sprite(2, 4, GameContext.getResourceFacade().getTextureRegion("army32.png"));
		final Sprite defSprite = new Sprite(62, 4, GameContext.getResourceFacade().getTextureRegion("def32.png"));
		final Sprite atkSprite = new Sprite(2, 18, GameContext.getResourceFacade().getTextureRegion("atk32.png"));
		final Sprite hpSprite = new Sprite(62, 18, GameContext.getResourceFacade().getTextureRegion("hp32.png"));
		
		// Scaling about the top-left corner keeps each icon's corner fixed at its set position
		// while it shrinks to half size.
		armySprite.setScaleCenter(0, 0);
		defSprite.setScaleCenter(0, 0);
		atkSprite.setScaleCenter(0, 0);
		hpSprite.setScaleCenter(0, 0);
		
		armySprite.setScale(0.5f);
		defSprite.setScale(0.5f);
		atkSprite.setScale(0.5f);
		hpSprite.setScale(0.5f);
		
		mAttribContainer.attachChild(armySprite);
		mAttribContainer.attachChild(defSprite);
		mAttribContainer.attachChild(atkSprite);
		mAttribContainer.attachChild(hpSprite);
		
		// Text slots follow the icon layout: 0 army and 1 def on the top row, 2 atk and 3 life on
		// the bottom row. showAssistantID and refreshAssistantInfo fill them in that order, and
		// each holds at most 10 characters.
		mAssistantAttribText[0] = new ChangeableText(17, 2, ResourceFacade.font_yellow_15, "", 10);
		mAssistantAttribText[1] = new ChangeableText(79, 2, ResourceFacade.font_yellow_15, "", 10);
		mAssistantAttribText[2] = new ChangeableText(17, 16, ResourceFacade.font_yellow_15, "", 10);
		mAssistantAttribText[3] = new ChangeableText(79, 16, ResourceFacade.font_yellow_15, "", 10);
		
		for(int i = 0; i < 4; i++){
			mAttribContainer.attachChild(mAssistantAttribText[i]);
		}
		
	}
	
	/**
	 * Builds a looping pulse: the sprite grows from 0.9 to 1.1 scale in 0.25 s, then shrinks back
	 * in 0.25 s. One full cycle takes half a second.
	 */
	private IEntityModifier getCakeModifier(float width, float height){
		// Scaling about width/2 and height/2 keeps the cake's centre fixed while it pulses.
		IEntityModifier modifier01 = new ScaleAtModifier(0.25f, 0.9f, 1.1f, 0.9f, 1.1f, width / 2, height / 2);
		IEntityModifier modifier02 = new ScaleAtModifier(0.25f, 1.1f, 0.9f, 1.1f, 0.9f, width / 2, height / 2);
		IEntityModifier modifier = new SequenceEntityModifier(modifier01, modifier02);
		IEntityModifier finalModifier = new LoopEntityModifier(modifier);
		return finalModifier;
	}
	
	private void initText(){
		mAssistantNameBgSprite = new Sprite(127, 68, GameContext.getResourceFacade().getTextureRegion("zd001027.png"));
		mAssistantNameBgSprite.setSize(160.0f, 59);
		attachChild(mAssistantNameBgSprite);
		mAssistantNameChangeableText = new ChangeableText(0.0f, 0.0f, ResourceFacade.font_white_22, "", 10);
		// Starts the name 10 pixels from the left and centres it vertically in the 59-high
		// background, which its text is attached to.
		mAssistantNameChangeableText.setPosition(10.0f, mAssistantNameBgSprite.getHeight() / 2.0f - mAssistantNameChangeableText.getHeight() / 2.0f);
		mAssistantNameBgSprite.attachChild(mAssistantNameChangeableText);
		
		Sprite illustrationTextBgSprite = new Sprite(29, 415 , GameContext.getResourceFacade().getTextureRegion("card_6.png"));
		attachChild(illustrationTextBgSprite);
		Text illustrationText = new Text(0.0f, 0.0f, ResourceFacade.font_white_18, 
				"用蛋糕将美少女吃货喂饱，她就会乖乖跟你走啦~！");
		// Centres the caption inside its background card, both horizontally and vertically.
		illustrationText.setPosition(illustrationTextBgSprite.getWidth() / 2.0f - illustrationText.getWidth() / 2.0f,
				illustrationTextBgSprite.getHeight() / 2.0f - illustrationText.getHeight() / 2.0f);
		illustrationTextBgSprite.attachChild(illustrationText);
	}
	
	private void initCakeCards(){
		// The switch places the cards in a 2x2 grid: slots 0 and 1 on the top row, slots 2 and 3
		// on the bottom row.
		for(int i = 0; i < 4; i++){
			switch (i) {
			case 0:
				mCakeCards[i] = new CakeCard(AssistantFigure.Type.chief);
				mCakeCards[i].setPosition(456.0f, 76.0f);
				break;
			case 1:
				mCakeCards[i] = new CakeCard(AssistantFigure.Type.murder);
				mCakeCards[i].setPosition(619.0f, 76.0f);
				break;
			case 2:
				mCakeCards[i] = new CakeCard(AssistantFigure.Type.famous);
				mCakeCards[i].setPosition(456.0f, 237.0f);
				break;
			case 3:
				mCakeCards[i] = new CakeCard(AssistantFigure.Type.common);
				mCakeCards[i].setPosition(619.0f, 237.0f);
				break;
			}
			// The final copy fixes each listener to its own slot number. Without it, the anonymous
			// class could not capture the loop variable.
			final int tempIndex = i;
			CakeCard.CakeCardClickedListener listener = new CakeCard.CakeCardClickedListener(){
				@Override
				public void onCakeCardClicked() {
					cakeCardClicked(tempIndex);
				}
			};
			mCakeCards[i].setListener(listener);
			attachChild(mCakeCards[i]);
			// Without touch registration the card never reports clicks to its listener.
			registerTouchArea(mCakeCards[i]);
		}
	}
	
	/**
	 * Shows a loading toast and passes the slot index to the parent view, which handles the next
	 * step.
	 */
	private void cakeCardClicked(int index){
		GameContext.toast("正在加载数据");
		
		mParentView.cakeCardClicked(index);
	}
	
	private void initButton(){
		// Button 0 shares consumeCakeButtonClicked with the pulsing cake's hit area. Both paths
		// run the same enough-cakes check.
		mButtons[0] = new AnimButton(127, 50) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				consumeCakeButtonClicked();
			}
		};
		mButtons[0].setNormalBg(new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mButtons[0].setContent(new Text(0.0f, 0.0f, ResourceFacade.font_white_22, "马上喂!"));
		mButtons[0].setPosition(514.0f, 407.0f);
		attachChild(mButtons[0]);
		registerTouchArea(mButtons[0]);
		
		mButtons[1] = new AnimButton(127, 50) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				mParentView.changeAssistantViewBackButtonClicked();
			}
		};
		mButtons[1].setNormalBg(new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mButtons[1].setContent(new Text(0.0f, 0.0f, ResourceFacade.font_white_22, "返回"));
		mButtons[1].setPosition(649.0f, 407.0f);
		attachChild(mButtons[1]);
		registerTouchArea(mButtons[1]);
		
		// This button has content but no normal background. It does nothing until showAssistantID
		// has set an assistant.
		mButtons[2] = new AnimButton(49, 56) {
			@Override
			protected void onClick(AndButton3 andButton3){
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				
				if(mCurrentAssistantFigure != null){
					GameContext.getAssistantScene().showAssistantSkill(mCurrentAssistantFigure.getAssistantID(), 
							mCurrentAssistantFigure.getQuanlity(), mCurrentAssistantFigure.getmSkillLevel(), 
							mCurrentAssistantFigure.getmCurrentSkillExperence());	
				}
			}
		};
		mButtons[2].setContent(new Sprite(0.0f, 0.0f, mResourceFacade.getTextureRegion("jm_preview_s.png")));
		mButtons[2].setPosition(29, 343);
		attachChild(mButtons[2]);
		registerTouchArea(mButtons[2]);
	}
	
	/**
	 * Checks all four slots. If any need is above what is held, it shows a toast instead of the
	 * dialog. Example: need {0,2,0,0} with current {5,1,9,9} fails at slot 1.
	 */
	private void consumeCakeButtonClicked(){
		boolean isCakeEnough = true;
		for(int i = 0; i < 4; i++){
			if(mNeedCakeNum[i] > mCurrentCakeNum[i]){
				isCakeEnough = false;
				break;
			}
		}
		if(!isCakeEnough){ GameContext.toast("蛋糕不足，满足不了美女吃货的胃口，快去抢夺吧！"); }
		else{
			// The 433-wide dialog content centres both lines on x = 216.
			AndviewContainer content = new AndviewContainer(433.0f, 289.0f);
			
			Text dialogMessage01 = new Text(0, 0, ResourceFacade.font_brown_24, mCurrentAssistantFigure.getNickName() + "的口水已经没过了脚踝……");
			Text dialogMessage02 = new Text(0, 0, ResourceFacade.font_brown_24, "确定将蛋糕喂给她么？");
			
			dialogMessage01.setPosition(216 - dialogMessage01.getWidth() / 2.0f, 80);
			dialogMessage02.setPosition(216 - dialogMessage02.getWidth() / 2.0f, 145);
			
			content.attachChild(dialogMessage01);
			content.attachChild(dialogMessage02);
			
			LRSGDialog confirmDialog = new LRSGDialog("笼络武将", content, "确认", true);
			confirmDialog.setListener(new LRSGDialog.DialogListener(){
				@Override
				public void onOkClicked() {
					// Only the OK button sends the request, so dismissing the dialog spends no
					// cakes.
					requestConsumeCake();
				}
				
				@Override
				public void onDismissed2(){
					super.onDismissed();
				}
			});
			
			confirmDialog.show();
			
			// Guide steps move forward in a fixed chain across this class: 320 to 321 here, 321 to
			// 322 when the result dialog shows, 322 to 323 after the save thread, 323 to 324 here,
			// and 324 to 325 at the next result dialog.
			if(GuideSystem.getInstance().getCurrentGuideId() == 320){
				GuideSystem.getInstance().setCurrentGuideId(321);
				GuideSystem.getInstance().show();
			}
			
			// Checked after the 320 step, so a single call moves the guide forward at most once
			// per branch.
			if(GuideSystem.getInstance().getCurrentGuideId() == 323){
				GuideSystem.getInstance().setCurrentGuideId(324);
				GuideSystem.getInstance().show();
			}
		}
	}
	
	/**
	 * Asks the server to feed cakes to the current assistant. The reply then either refreshes the
	 * counts after a shortfall, or updates them and shows the result.
	 */
	private void requestConsumeCake(){
		Request mRequest = RequestFactory.createRequest(CommandID.consume_cake_to_get_assistant);
		// Tag 10 carries the assistant ID taken from showAssistantID.
		mRequest.addField(new Field((byte)10, mCurrentAssistantID));
		mRequest.setStateObject(Boolean.FALSE);
		mRequest.Callback = new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("喂副将失败！");
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				final Response mResponse = transaction.getResponse();
				// A response code of 0 means the server handled the request. Any other code shows
				// a failure toast and leaves the counts unchanged.
				if(mResponse.getField(FieldType.ResponseCode).getByte() == 0){
					// When tag 10 is 1, the server has refused for lack of cakes. The four current
					// counts in tag 12 replace the local ones, and the need array is kept.
					if(mResponse.getField((byte) 10).getInt() == 1){
						GameContext.toast("您的蛋糕不足！");
						// Tag 12 holds four ints in slot order. They are written into
						// mCurrentCakeNum, and that array may be the same one the parent passed
						// in.
						ByteStreamReader reader = new ByteStreamReader(mResponse.getField((byte) 12).getValue());
						for(int i = 0; i < 4; i++){
							mCurrentCakeNum[i] = reader.getInt();
						}
						
						refreshCakeCards(mCurrentCakeNum, mNeedCakeNum);
					}
					else{
						ByteStreamReader reader = new ByteStreamReader(mResponse.getField((byte) 12).getValue());
						for(int i = 0; i < 4; i++){
							mCurrentCakeNum[i] = reader.getInt();
						}

						// Tag 13 is optional. When it is absent, the previous need counts stay in
						// place.
						Field needCakeField = mResponse.getField((byte) 13);
						if(needCakeField != null){
							ByteStreamReader needCakeReader = new ByteStreamReader(needCakeField.getValue());
							for(int i = 0; i < 4; i++){
								mNeedCakeNum[i] = needCakeReader.getInt();
							}
						}
						
						//更新蛋糕数据缓存以及视图
						mParentView.setCurrentCakeNums(mCurrentCakeNum, mNeedCakeNum);
						
						// The cached counts are updated before the result dialog is built, so
						// refreshCakeCards there shows the counts after the cakes were spent.
						consumeCakeAndGetAssistant();
					}
					
				}
				else{
					GameContext.toast("喂副将失败！");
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
	 * Works out the result from the local database figure and the skill-experience table, and
	 * shows it in a dialog. The new level and experience are set only on the in-memory figure
	 * here. Saving happens when the dialog is dismissed.
	 */
	private void consumeCakeAndGetAssistant() {
		final AssistantFigure tempAssistantFigure = GameContext.getAssistantsDatabase()
				.getAssistantFigureById(mCurrentAssistantID);

		final AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		
		// Redraws the cards and the pulsing cake from the counts the server just returned.
		refreshCakeCards(mCurrentCakeNum, mNeedCakeNum);
		MyMusicManager.getInstance().play(MyMusicManager.ASSSISTANT_LOTTERY_OVER);
		boolean isNewAssistant = false;
		boolean isSkillLevelToMax = false;
		// A quality of 0 marks an assistant not yet owned. Setting the skill level to 1 first
		// makes getNewSkillLevelInfo work from level 1.
		if (tempAssistantFigure.getQuanlity() == 0) {
			isNewAssistant = true;
			tempAssistantFigure.setmSkillLevel(1);
		}
		// The code reads the result as four ints. Entry 1 becomes the skill level and entry 2 the
		// experience. When entry 0 differs from entry 1 the level has changed, and entry 3 is used
		// as the experience needed to fill the bar.
		int[] newLevelInfo = GameContext.getConfigTableFacade().skillExperenceTable
				.getNewSkillLevelInfo(tempAssistantFigure, 1);
		String messageString;
		// Three results are possible: first time owned, skill already at the maximum for the type
		// (the cakes are traded back instead), or skill experience gained. Only one of
		// isNewAssistant and isSkillLevelToMax can become true.
		if (tempAssistantFigure.getQuanlity() == 0) {
			// 首次获得
			tempAssistantFigure.setQuanlity(1);

			messageString = International.getString(R.string.fight_prize_get_assistant_first, tempAssistantFigure.getNickName());
		} else if (tempAssistantFigure.getmSkillLevel() >= mAssistantsTable.getAssistantMaxSkillLevel(tempAssistantFigure.getType())) {
			// 已获得,技能满级
			isSkillLevelToMax = true;
			// The message names the cake type and how many cakes the assistant table gives back
			// for this type. The same amount is sent to the server when the dialog is dismissed.
			messageString = International.getString(R.string.get_assistant_change_cake, tempAssistantFigure.getNickName(),
					mAssistantsTable.getCakeNameByAssistantType(tempAssistantFigure.getType()),
					mAssistantsTable.getCakeNumChangedBySkillLevel(tempAssistantFigure.getType()));
		} else {
			// These values change only the in-memory figure. The dismissal thread reads the figure
			// from the database again and works out the values again before saving.
			tempAssistantFigure.setmSkillLevel(newLevelInfo[1]);
			tempAssistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);

			if(newLevelInfo[0] != newLevelInfo[1]){
				// 已获得,技能等级提升
				messageString = International.getString(R.string.get_assistant_skill_level_up, tempAssistantFigure.getNickName(),
						newLevelInfo[1]);
			}
			else{
				// 已获得,技能熟练度提升
				int skillUpPercent = (int) (100.0f / newLevelInfo[3]);
				// The gain is one point out of entry 3, shown as a whole percent. For example, 8
				// points needed gives (int)(100 / 8) = 12.
				messageString = International.getString(R.string.get_assistant_skill_up, tempAssistantFigure.getNickName(), skillUpPercent);
			}
		}
		
		final SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		AndviewContainer content = new AndviewContainer(515, 331) ;
		
		FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(tempAssistantFigure);
		avatarCard.setNationAndRank(tempAssistantFigure);
		avatarCard.setPosition(35.0f, 66.0f);
		content.attachChild(avatarCard);
		
		Font font_brown_24 = ResourceFacade.font_brown_24;
		Text messageText = new Text(0, 0, font_brown_24, messageString);
		messageText.setPosition((content.getWidth() - messageText.getWidth()) / 2.0f, 220);
		content.attachChild(messageText);
		
		AndviewContainer mAttribBg = UiTools.getBlackGrayRect(315, 152);
		mAttribBg.setPosition(170, 66);
		content.attachChild(mAttribBg);
		
		// The skill block appears only for assistants already owned, and only when the assistant
		// table does not give "-" for this ID. A new assistant gets the stats grid further down
		// instead.
		if (!mAssistantsTable.getAssistantCG((int) tempAssistantFigure.getUser().getID()).equals("-")
				&& isNewAssistant == false) {
			
			Text skillInfo;
			String skillExpString;
			
			Font font_white_22 = ResourceFacade.font_white_22;
			StringBuilder builder = new StringBuilder();
			builder.append("技能："
					+ mSkillAndPropTable.getName(
							mAssistantsTable.getAssistantSkill((int) tempAssistantFigure.getUser().getID()))[0]
					+ " LV " + tempAssistantFigure.getmSkillLevel());
			String string = builder.toString();
			skillInfo = new Text(0, 0, font_white_22, string);
			skillInfo.setPosition(182, 87);
			content.attachChild(skillInfo);
			
			Font experenceFont = ResourceFacade.font_white_22;
			Text experence = new Text(0, 0, experenceFont, "熟练:");
			experence.setPosition(182, 130);
			content.attachChild(experence);
			
			// When the skill is at its maximum, the line below the bar shows the max text.
			// Otherwise it shows the skill's first increase value from the skill table.
			if(isSkillLevelToMax){
				skillExpString = International.getString(R.string.skill_level_to_max);
			}
			else{
				int skillIncrease = mSkillAndPropTable.getIncrease(
								mAssistantsTable.getAssistantSkill((int) tempAssistantFigure.getUser().getID()))[0];
				skillExpString = International.getString(R.string.skill_demage_up_to, skillIncrease);
			}
			
			Font experenceInfoFont = ResourceFacade.font_white_22;
			Text experenceInfoText = new Text(0, 0, experenceInfoFont, skillExpString);
			experenceInfoText.setPosition(327 - experenceInfoText.getWidth() / 2.0f, 173);
			content.attachChild(experenceInfoText);
			
			// The grey bar is centred vertically on the "熟练:" label. The yellow bar inside it is
			// offset by 4 and 3 pixels.
			AndviewContainer backgroundBar = UiTools.getThreePartsAndviewContainer(
					231, 23, "exp_bg.png",
					"exp_bg_x.png");
			backgroundBar.setPosition(232, experence.getY() + experence.getHeight() / 2 - backgroundBar.getHeight() / 2);
			content.attachChild(backgroundBar);
			
			AndviewContainer yellowBar = UiTools.getThreePartsSplashAndviewContainer(223, 17, "yellowbar.png",
					"yellowbar_x.png");
			float width = yellowBar.getWidth();
			float height = yellowBar.getHeight();
			// The viewport clips the yellow bar, so setting the viewport's width controls how much
			// of the bar is visible.
			Viewport skillExperenceLevelViewport = new Viewport(width, height, yellowBar, false);
			skillExperenceLevelViewport.setPosition(backgroundBar.getX() + 4, backgroundBar.getY() + 3);
			
			content.attachChild(skillExperenceLevelViewport);
			
			// Setting the width to itself leaves the bar full. That is used both when the skill is
			// at its maximum and when the level has just gone up. After a max, skillExpString is
			// replaced but never shown, because the max text was already drawn.
			if(isSkillLevelToMax){
				skillExpString = "100%";
				skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport.getWidth());
			}
			else{
				// On a level-up, an arrow icon is drawn just right of the skill line, and
				// EffectManager is given it to animate.
				if(newLevelInfo[0] != newLevelInfo[1]){
					skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport.getWidth());
					
					TextureRegion textureRegion = GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png");
					SplashSprite up_jiantou = new SplashSprite(0, 0, textureRegion);
					up_jiantou.setPosition(skillInfo.getX() + skillInfo.getWidth() + 3, 
							skillInfo.getY() + skillInfo.getHeight() / 2 - up_jiantou.getHeight() / 2);
					EffectManager.getInstance().addEffect(up_jiantou);
					
					content.attachChild(up_jiantou);
					
				}
				else{
					// Shows the fraction reached. For example, entry 2 = 3 with entry 3 = 8 shows
					// 3/8 of the bar width.
					skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport.getWidth() * newLevelInfo[2] / newLevelInfo[3]);
				}

				// The "before" value is one point below the current experience. On a level-up it
				// is one point below full, because the feed just rolled the bar over.
				int oldExp = newLevelInfo[2] - 1;
				if(newLevelInfo[0] != newLevelInfo[1]){ oldExp = newLevelInfo[3] - 1; }
				int fullExp = newLevelInfo[3];
				
				// Example: experience 3 of 8 gives oldPercent = (int)(100 * 2 / 8) = 25 and
				// addedPercent = 12, so the text reads "25%(+12%)". A level-up with 8 needed gives
				// "87%(+12%)".
				int oldPercent = (int) (100.0f * oldExp / fullExp);
				int addedPercent = (int) (100.0f / fullExp);
				skillExpString = String.valueOf(oldPercent) + "%(+" + addedPercent + "%)";
				
			}
			
			Font skillExpLevelFont = ResourceFacade.font_white_22;
			Text skillExpLevelText = new Text(0, 0, skillExpLevelFont, skillExpString);
			skillExpLevelText.setPosition(backgroundBar.getX() + backgroundBar.getWidth() / 2 - skillExpLevelText.getWidth() / 2, 
					backgroundBar.getY() + backgroundBar.getHeight() / 2 - skillExpLevelText.getHeight() / 2);
			content.attachChild(skillExpLevelText);
			
		} 
		
		// For a newly owned assistant, the dialog shows the skill at level 1 and a 2x2 grid of the
		// four stats instead of the experience bar.
		if(isNewAssistant){
			Font firstGetSkillFont = ResourceFacade.font_white_22;
			Text skillInfo01;
			StringBuilder builder = new StringBuilder();
			builder.append("技能："
					+ mSkillAndPropTable.getName(
							mAssistantsTable.getAssistantSkill((int) tempAssistantFigure.getUser().getID()))[0]
					+ " LV " + tempAssistantFigure.getmSkillLevel());
			String string = builder.toString();
			skillInfo01 = new Text(0, 0, firstGetSkillFont, string);
			skillInfo01.setPosition(mAttribBg.getX() + mAttribBg.getWidth() / 2.0f - skillInfo01.getWidth() / 2.0f, 
					mAttribBg.getY() + 106);
			content.attachChild(skillInfo01);
			
			TextureRegion textureRegion = GameContext.getResourceFacade().getTextureRegion(
					"army32.png");
			// The grid starts at (190, 77). Columns are 134 pixels apart and rows 48 pixels apart,
			// so army and hp are on the top row and atk and def below.
			Sprite armyIcon = new Sprite(190, 77, textureRegion);

			float hpIconX = armyIcon.getX() + 134;
			float hpIconY = armyIcon.getY();
			TextureRegion hpTextureRegion = GameContext.getResourceFacade().getTextureRegion(
					"hp32.png");
			Sprite hpIcon = new Sprite(hpIconX, hpIconY, hpTextureRegion);

			float atkIconX = armyIcon.getX();
			float atkIconY = armyIcon.getY() + 48;
			TextureRegion atkTextureRegion = GameContext.getResourceFacade().getTextureRegion(
					"atk32.png");
			Sprite atkIcon = new Sprite(atkIconX, atkIconY, atkTextureRegion);

			float defIconX = atkIcon.getX() + 134;
			float defIconY = atkIcon.getY();
			TextureRegion defTextureRegion = GameContext.getResourceFacade().getTextureRegion(
					"def32.png");
			Sprite defIcon = new Sprite(defIconX, defIconY, defTextureRegion);

			content.attachChild(armyIcon);
			content.attachChild(hpIcon);
			content.attachChild(atkIcon);
			content.attachChild(defIcon);

			Font armyFont = ResourceFacade.font_white_22;
			String armyValue = String.valueOf(tempAssistantFigure.getAttrib(Player.Attrib.army));
			String armyString = new StringBuilder(armyValue).toString();
			Text armyText = new Text(0, 0, armyFont, armyString);
			// Each value sits 4 pixels right of its icon and is centred vertically on it.
			armyText.setPosition(190 + armyIcon.getWidth() + 4, armyIcon.getY() + armyIcon.getHeight() / 2 - armyText.getHeight() / 2);

			Font hpFont = ResourceFacade.font_white_22;
			String hpValue = String.valueOf(tempAssistantFigure.getAttrib(Player.Attrib.life));
			String hpString = new StringBuilder(hpValue).toString();
			Text hpText = new Text(0, 0, hpFont, hpString);
			hpText.setPosition(hpIcon.getX() + hpIcon.getWidth() + 4, hpIcon.getY() + hpIcon.getHeight() / 2 - hpText.getHeight() / 2);

			Font atkFont = ResourceFacade.font_white_22;
			String atkValue = String.valueOf(tempAssistantFigure.getAttrib(Player.Attrib.atk));
			String atkString = new StringBuilder(atkValue).toString();
			Text atkText = new Text(0, 0, atkFont, atkString);
			atkText.setPosition(atkIcon.getX() + atkIcon.getWidth() + 4, atkIcon.getY() + atkIcon.getHeight() / 2 - atkText.getHeight() / 2);

			Font defFont = ResourceFacade.font_white_22;
			String defValue = String.valueOf(tempAssistantFigure.getAttrib(Player.Attrib.def));
			String defString = new StringBuilder(defValue).toString();
			Text defText = new Text(0, 0, defFont, defString);
			defText.setPosition(defIcon.getX() + defIcon.getWidth() + 4, defIcon.getY() + defIcon.getHeight() / 2 - defText.getHeight() / 2);

			content.attachChild(armyText);
			content.attachChild(hpText);
			content.attachChild(atkText);
			content.attachChild(defText);
			
		}
		
		// Title choice: the default title for a new assistant, the level-up title when neither
		// flag is set, and a literal max title when the skill is at its maximum.
		String dialogTitle = International.getString(R.string.good_lucky);
		if(!isSkillLevelToMax && !isNewAssistant){
			dialogTitle = International.getString(R.string.skill_level_up);
		}
		else if(isSkillLevelToMax){ dialogTitle = "技能MAX！"; }
		
		String string = International.getString(R.string.confirm);
		LRSGDialog dialog = new LRSGDialog(dialogTitle, content, string, 515,
				331);
		// A final copy is needed so the anonymous listener can read the flag.
		final boolean finalIsSkillLevelToMax = isSkillLevelToMax;
		dialog.setListener(new LRSGDialog.DialogListener() {
			@Override
			public void onOkClicked() {

			}

			@Override
			public void onDismissed() {
				// The result is only applied when the dialog is dismissed. At max level, cakes are
				// traded back. Otherwise the assistant is saved.
				if(finalIsSkillLevelToMax){
					int[] cakeNums = new int[4];
					AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
					// Places the returned cake count in this type's slot and leaves the other
					// three at 0. This uses the same slot order as mCakeCards.
					switch (tempAssistantFigure.getType()) {
					case common:
						cakeNums[3] = mAssistantsTable.getCakeNumChangedBySkillLevel(tempAssistantFigure.getType());
						break;
					case famous:
						cakeNums[2] = mAssistantsTable.getCakeNumChangedBySkillLevel(tempAssistantFigure.getType());
						break;
					case murder:
						cakeNums[1] = mAssistantsTable.getCakeNumChangedBySkillLevel(tempAssistantFigure.getType());
						break;
					case chief:
						cakeNums[0] = mAssistantsTable.getCakeNumChangedBySkillLevel(tempAssistantFigure.getType());
						break;
					}
					
					assistantSkillLevelMaxChangeCakes(cakeNums);
					
				}
				else{
					// Saving runs on a new thread. It reads the figure from the database again by
					// ID rather than using the dialog's figure.
					new Thread(new Runnable() {
						public void run() {
							final AssistantsTable mAssistantsTable = GameContext
									.getConfigTableFacade().AssistantsTable;

							final AssistantsDatabase mAssistantsDatabase = GameContext
									.getAssistantsDatabase();
							final AssistantFigure assistantFigure = GameContext
									.getAssistantsDatabase().getAssistantFigureById(
											(int) tempAssistantFigure.getUser().getID());
							boolean isNewAssistant = false;
							
							// First time owned: the assistant joins the war lineup at the next
							// free position while fewer than 5 are there. Otherwise it goes to
							// reserve with order -1.
							if (assistantFigure.getQuanlity() == 0) {
								assistantFigure.setQuanlity(1);
								assistantFigure.setmSkillLevel(1);
								isNewAssistant = true;
								
								int herosInWarNum = GameContext.getUser().getHerosInWarNum();
								if (herosInWarNum < 5) {// 如果武将拥兵不满,出战
									// With 3 assistants already in the lineup, the new one gets
									// order 3 and is then swapped with the figure at position 2.
									assistantFigure.setOrderInWar(herosInWarNum);
									GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(),
											assistantFigure);
									GameContext.getUser().switchOrder(assistantFigure,
											GameContext.getUser().getAvatarFigure(herosInWarNum - 1));
								} else {// 否则,后备
									assistantFigure.setOrderInWar(-1);
									GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(),
											assistantFigure);
								}
								
								assistantFigure.setQuanlity(1);
								assistantFigure.setOrderInWar(
										assistantFigure.getOrderInWar());
								assistantFigure.setmSkillLevel(1);
								// The figure is saved, then its state is set to 2, in both
								// branches.
								mAssistantsDatabase.saveAssistant(assistantFigure);
								mAssistantsDatabase.changeAssistantState(
										assistantFigure,
										(byte) 2);
							} 
							else{
								// 技能升级
								int[] newLevelInfo = GameContext
										.getConfigTableFacade().skillExperenceTable
										.getNewSkillLevelInfo(
												assistantFigure, 1);
								assistantFigure.setmSkillLevel(newLevelInfo[1]);
								assistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);
								
								mAssistantsDatabase.saveAssistant(assistantFigure);
								mAssistantsDatabase.changeAssistantState(
										assistantFigure,
										(byte) 2);
								
								// The quest check receives "40" and the new skill level as
								// strings.
								QuestManager.getInstance().checkQuests(
										new String[] { "40",
												"" + assistantFigure.getmSkillLevel() });
								
							}
							
							// Only assistants in lineup positions 0 to 4 have a copy on the user.
							// That copy gets the quality, skill and four stats copied onto it.
							if(assistantFigure.getOrderInWar() >= 0 && 
									assistantFigure.getOrderInWar() < 5){
								
								GameContext.getUser().getAssistant(
										(int) assistantFigure.getUser().getID()).setQuanlity(assistantFigure.getQuanlity());
								GameContext.getUser().getAssistant(
										(int) assistantFigure.getUser().getID()).setmSkillLevel(assistantFigure.getmSkillLevel());
								GameContext.getUser().getAssistant(
										(int) assistantFigure.getUser().getID()).setmCurrentSkillExperence(assistantFigure.getmCurrentSkillExperence());
								GameContext.getUser().getAssistant(
										(int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life));
								GameContext.getUser().getAssistant(
										(int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.def, assistantFigure.getAttrib(Player.Attrib.def));
								GameContext.getUser().getAssistant(
										(int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.atk, assistantFigure.getAttrib(Player.Attrib.atk));
								GameContext.getUser().getAssistant(
										(int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army));
							}
							
							// This event reaches onEvent in this class, which reloads the figure
							// and redraws the stat texts.
							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.get_new_assistant, mCurrentAssistantID,
									mAssistantsTable.getAssistantCountry(mCurrentAssistantID),
									isNewAssistant, false, assistantFigure);

							GameContext.mLrsgProcedure.synchrodataToServer(false,
									false);
							
							// Moves the guide from 322 to 323. This runs only after the save, so
							// it comes after the result dialog step.
							if(GuideSystem.getInstance().getCurrentGuideId() == 322){
								GuideSystem.getInstance().setCurrentGuideId(323);
								GuideSystem.getInstance().show();
							}
							
						}
					}).start();
					
				}
			}
		});

		dialog.show();
		
		// Moves the guide forward once the result dialog is showing. 321 becomes 322, and 324
		// becomes 325.
		if(GuideSystem.getInstance().getCurrentGuideId() == 321){
			GuideSystem.getInstance().setCurrentGuideId(322);
			GuideSystem.getInstance().show();
		}
		
		if(GuideSystem.getInstance().getCurrentGuideId() == 324){
			GuideSystem.getInstance().setCurrentGuideId(325);
			GuideSystem.getInstance().show();
		}
		
	}
	
	/**
	 * Sends the four slot counts, with tags 10 to 13 in slot order. The reply carries the new
	 * current counts under the same four tags.
	 */
	private void assistantSkillLevelMaxChangeCakes(final int[] cakeNums){
		Request mRequest = RequestFactory.createRequest(CommandID.assistant_skill_max_change_cakes);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10, cakeNums[0]));
		mRequest.addField(new Field((byte) 11, cakeNums[1]));
		mRequest.addField(new Field((byte) 12, cakeNums[2]));
		mRequest.addField(new Field((byte) 13, cakeNums[3]));
		
		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("同步蛋糕失败！");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				final Response mResponse = transaction.getResponse();
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					int[] mCurrentCakes = new int[]{
							mResponse.getField((byte)10).getInt(), mResponse.getField((byte)11).getInt(), 
							mResponse.getField((byte)12).getInt(), mResponse.getField((byte)13).getInt()};
					
					// Passes null for the need counts, because this reply contains only current
					// counts.
					mParentView.setCurrentCakeNums(mCurrentCakes, null);
					
				}
				else{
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
	 * Sets the assistant shown on the panel. The stat texts update at once. The sprites are
	 * rebuilt on the engine's update thread.
	 */
	public void showAssistantID(AssistantFigure assistantFigure){
		mCurrentAssistantID = (int) assistantFigure.getUser().getID();
		mCurrentAssistantFigure = assistantFigure;
		
		mAssistantAttribText[0].setText(new StringBuilder(String.valueOf(mCurrentAssistantFigure.getAttrib(Player.Attrib.army))).toString());
		mAssistantAttribText[1].setText(new StringBuilder(String.valueOf(mCurrentAssistantFigure.getAttrib(Player.Attrib.def))).toString());
		mAssistantAttribText[2].setText(new StringBuilder(String.valueOf(mCurrentAssistantFigure.getAttrib(Player.Attrib.atk))).toString());
		mAssistantAttribText[3].setText(new StringBuilder(String.valueOf(mCurrentAssistantFigure.getAttrib(Player.Attrib.life))).toString());
		
		// Detaching the old sprites and building the new ones are posted as two tasks, in that
		// order. The first task therefore removes the previous sprites before the second reassigns
		// the fields.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if(mAssistantCountrySprite != null){
					mAssistantCountrySprite.detachSelf();
				}
				
				if(mAssistantTypeSprite != null){
					mAssistantTypeSprite.detachSelf();
				}
				
				if(mAssistantTypeInfoSprite != null){
					mAssistantTypeInfoSprite.detachSelf();
				}
				
				if(mAssistantAvatarSprite != null){
					mAssistantAvatarSprite.detachSelf();
				}
			}
		});
		
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Each of the four types picks its own pair of rank and type textures. The
				// positions are set after the switch.
				switch (mCurrentAssistantFigure.getType()) {
				case common:
					mAssistantTypeSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_dengjiC.png"));
					mAssistantTypeInfoSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_wujiang.png"));
					break;
				case famous:
					mAssistantTypeSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_dengjiB.png"));
					mAssistantTypeInfoSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_mingjiang.png"));
					break;
				case murder:
					mAssistantTypeSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_dengjiA.png"));
					mAssistantTypeInfoSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_mengjiang.png"));
					break;
				case chief:
					mAssistantTypeSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_dengjiS.png"));
					mAssistantTypeInfoSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_wushuang.png"));
					break;
				}

				mAssistantTypeSprite.setPosition(64f, 72f);
				mAssistantTypeInfoSprite.setPosition(80f, 93f);
				
				// Groups 0, 1 and 2 each have their own country texture. Any other value falls
				// through to the last texture.
				int group = mCurrentAssistantFigure.getGroup();
				if (group == 0) {
					mAssistantCountrySprite = new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("jm_wei.png"));
				} else if (group == 1) {
					mAssistantCountrySprite = new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("jm_shu.png"));
				} else if (group == 2) {
					mAssistantCountrySprite = new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("jm_wu.png"));
				} else {
					mAssistantCountrySprite = new Sprite(0.0f, 0.0f, GameContext.getResourceFacade().getTextureRegion("jm_ta.png"));

				}
				mAssistantCountrySprite.setPosition(26.0f, 76.0f);

				// The preview uses a fresh figure built from the ID and nickname, with level fixed
				// at 1, rather than the passed figure.
				User user = new User(mCurrentAssistantID, mCurrentAssistantFigure.getNickName());
				AssistantFigure tempAssistantFigure = new AssistantFigure(true, user,
						mCurrentAssistantID);
				tempAssistantFigure.setAttrib(Player.Attrib.level, 1);
				mAssistantAvatarSprite = new PreviewAvatarSprite(tempAssistantFigure);
				mAssistantAvatarSprite.setScaleCenter(0.0f, 0.0f);
				mAssistantAvatarSprite.setScale(0.8f);
				// Scaled to 0.8 about the top-left corner and centred vertically on y = 240. For
				// example, a height of 200 gives a drawn height of 160 and y = 160.
				mAssistantAvatarSprite.setPosition(85, 240f - mAssistantAvatarSprite.getHeight() * 0.8f / 2.0f);

				mAssistantNameChangeableText.setText(mCurrentAssistantFigure
						.getNickName());
				
				attachChild(mAssistantAvatarSprite);
				attachChild(mAssistantCountrySprite);
				attachChild(mAssistantTypeSprite);
				attachChild(mAssistantTypeInfoSprite);
				// Later attachments draw on top. Detaching and attaching these widgets again keeps
				// the name, preview button, cake and stats above the newly added avatar. The cake
				// background goes before the cake so the cake stays visible.
				mAssistantNameBgSprite.detachSelf();
				attachChild(mAssistantNameBgSprite);
				
				if(mButtons[2] != null){
					mButtons[2].detachSelf();
					attachChild(mButtons[2]);
				}
				
				if(mFlexingCakeBgSprite != null){
					mFlexingCakeBgSprite.detachSelf();
					attachChild(mFlexingCakeBgSprite);
				}
				
				if(mFlexingCakeSprite != null){
					mFlexingCakeSprite.detachSelf();
					attachChild(mFlexingCakeSprite);
				}
				
				if(mAttribContainer != null){
					mAttribContainer.detachSelf();
					attachChild(mAttribContainer);
				}
				
			}
		});
		
		
	}
	
	/**
	 * Loads counts from the parent. Both arrays are kept by reference, and both must have four
	 * entries and must not be null.
	 */
	public void refreshCakeCards(int[] currentCakeNum, int[] needCakeNum){
		mCurrentCakeNum = currentCakeNum;
		mNeedCakeNum = needCakeNum;
		
		for(int i = 0; i < 4; i++){
			mCakeCards[i].setCakeNumber(mCurrentCakeNum[i], mNeedCakeNum[i]);
		}
		
		refreshFlexingCakeVisible();
		
		//直接前往抢夺
		if(GameContext.getAssistantScene().mIfGotoRobCakeImmediately){
			// A one-time flag: it is cleared before use, so the jump to the rob screen for the
			// slot in mCakeTypeFromSkillTeach happens once per setting.
			GameContext.getAssistantScene().mIfGotoRobCakeImmediately = false;
			
			GameContext.toast("正在加载数据");
			mParentView.cakeCardClicked(GameContext.getAssistantScene().mCakeTypeFromSkillTeach);
		}
	}
	
	/**
	 * Uses the same four-slot check as consumeCakeButtonClicked. The cake's touch area is removed
	 * while it is hidden, so a hidden cake cannot start a feed.
	 */
	private void refreshFlexingCakeVisible(){
		boolean isCakeEnough = true;
		for(int i = 0; i < 4; i++){
			if(mNeedCakeNum[i] > mCurrentCakeNum[i]){
				isCakeEnough = false;
				break;
			}
		}
		
		if(!isCakeEnough){ 
			mFlexingCakeSprite.setVisible(false);
			mFlexingCakeBgSprite.setVisible(false);
			unRegisterTouchArea(mFlexingCakeButton);
		}
		else{
			mFlexingCakeSprite.setVisible(true);
			mFlexingCakeBgSprite.setVisible(true);
			registerTouchArea(mFlexingCakeButton);
		}
		
	}
	
	/**
	 * Like refreshCakeCards, but a null need array keeps the previous need counts, and it never
	 * jumps to the rob screen.
	 */
	public void refreshCurrentCakeCards(int[] currentCakeNum, int[] needCakeNum){
		mCurrentCakeNum = currentCakeNum;
		if(needCakeNum != null){ mNeedCakeNum = needCakeNum; }
		
		for(int i = 0; i < 4; i++){
			mCakeCards[i].setCakeNumber(currentCakeNum[i], mNeedCakeNum[i]);
		}
		
		refreshFlexingCakeVisible();
	}
	
	
	/**
	 * Timer and frame counter for the idle avatar animation. The timer is set in the constructor.
	 */
	private long startTime;
	private int index = 1;
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// Every 3 seconds it plays the next shy frame, cycling through 1 to 14. After 14, index
		// becomes 15 and is reset to 1 on the next tick.
		if(System.currentTimeMillis() - startTime >= 3000){
			if(index > 14){ index = 1; }

			mAssistantAvatarSprite.doAction(
					AvatarAction.shy, index);
			
			index++;

			startTime = System.currentTimeMillis();
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
	
	
	/**
	 * Only get_new_assistant events for the assistant on screen are handled. The event's first
	 * parameter is read as its ID.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if(event == GameEvent.get_new_assistant){
			int assistantId = (Integer)param[0];
			if(assistantId == mCurrentAssistantID){
				mCurrentAssistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(mCurrentAssistantID);
				refreshAssistantInfo();
			}
			
		}
		
	}
	
	/**
	 * Rewrites the four stat texts from mCurrentAssistantFigure in the same slot order as
	 * showAssistantID. The sprites are left unchanged.
	 */
	private void refreshAssistantInfo(){
		mAssistantAttribText[0].setText(new StringBuilder(String.valueOf(mCurrentAssistantFigure.getAttrib(Player.Attrib.army))).toString());
		mAssistantAttribText[1].setText(new StringBuilder(String.valueOf(mCurrentAssistantFigure.getAttrib(Player.Attrib.def))).toString());
		mAssistantAttribText[2].setText(new StringBuilder(String.valueOf(mCurrentAssistantFigure.getAttrib(Player.Attrib.atk))).toString());
		mAssistantAttribText[3].setText(new StringBuilder(String.valueOf(mCurrentAssistantFigure.getAttrib(Player.Attrib.life))).toString());
	}
	
	

	
}
