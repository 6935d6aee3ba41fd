/*
 * Shows a full-screen daily-rescue panel: a background, up to seven soldier sprites for the
 * rescues still left, a preview of the assistant being rescued, that assistant's equipment card,
 * and status texts. The constructor builds the whole layout, and show() then puts it on screen. A
 * single button performs either a rescue or an incorporation, chosen by the currentState,
 * isCanRescue and isCanIncorporate fields. Each action sends a request through GameContext's
 * client, and the response callback changes those fields and updates the sprites and texts. A
 * VIP-grade event can cut the remaining soldiers down to one.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.EquipDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.RescueSuccessDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.nio.ByteBuffer;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Registers itself as a game event listener in its constructor, so onEvent can react to VIP-grade
 * changes while the panel exists.
 */
public class DailyRescueView extends AndviewContainer implements GameEventListener{
	
	private static final String TAG = "DailyRescueView";
	
	private static final String SOLDIER_NAME_01 = "yj_soldier01.png";
	private static final String SOLDIER_NAME_02 = "yj_soldier02.png";
	
	/**
	 * Number of soldiers still standing, which is also the number of rescues left. Valid values
	 * are 0 to 7, because slots 7 - currentState through 6 of soldierContainers are filled. A
	 * value of 0 means every rescue is done and the button offers incorporation.
	 */
	private int currentState;  
	/**
	 * Id of the assistant on display. The success dialog and the avatar rebuild read it, and
	 * getNewAssistant replaces it.
	 */
	private int assistantID;
	/**
	 * String id handed to EquipGenerateTable to build the equipment shown on the card and the
	 * equipment saved after incorporation.
	 */
	private String equipSId;
	
	private EquippedThumbnails mEquippedThumbnails;
	
	private Scene mScene;
	private ResourceFacade mResourceFacade;
	private AssistantsTable mAssistantsTable;
	private AssistantsDatabase mAssistantsDatabase;
	
	private AnimButton rescueOrIncorporateButton, closeButton;
	/**
	 * Top-left position (x, y) of the rescue/incorporate button in panel coordinates.
	 */
	private int[] rescueBtnPosition = {650, 150},shiftBtnPosition = {650, 230};
	private Sprite btnBackgroundEnable, btnBackgroundDisable, lightSprite, bubbleSprite;
	private Text mTextRescue, mTextIncorporate, mVipText;
	private ChangeableText myujiTalk, bubbleText, mLeftTimes, mNickNameText, mEquipNameText;
	
	/**
	 * Seven soldier slots in fixed screen positions. Soldiers occupy the top end of the array, so
	 * slot 7 - currentState is the next one to fade out.
	 */
	private SoldierContainer[] soldierContainers = new SoldierContainer[7];
	
	/**
	 * Rescue flag from the caller and server: 0 enables the rescue button, 1 shows it grey with no
	 * touch area. The code handles only these two values.
	 */
	private int isCanRescue;
	/**
	 * Chooses what a button click does: false sends a rescue, true sends an incorporation.
	 */
	private boolean isCanIncorporate = false;
	//防止收编请求重复发送，请求失败或收编完成后恢复为true
	private boolean mCanIncorporate = true;
	
	private AssistantFigure mAssistantFigure;
	private PreviewAvatarSprite mAssistantAvatarSprite;
	/**
	 * Layer holding the assistant avatar. Its position in the attach order puts the avatar behind
	 * front soldier slot 4 and in front of the others.
	 */
	private SoldierContainer assistantContainer;
	
	/**
	 * Build order matters. initSoldierContainer must run before initPreviewAvatar, because the
	 * avatar is attached into assistantContainer. initButtons must run before initText so the
	 * texts are attached later and drawn over the button area.
	 */
	public DailyRescueView(int width, int height, int uCurrentState, int uAssistantId, int canRescue, String equipSId) {
		super(width, height);
		GameContext.getGameEventDispatcher().registerListener(this);
		// The uniform 0.82 scale is set first, and then X alone is narrowed to 0.81.
		this.setScale(0.82f);
		this.setScaleX(0.81f);
		
		// With no rescues left, the button starts in incorporate mode.
		if(uCurrentState == 0){
			isCanIncorporate = true;
		}
		
		currentState = uCurrentState;
		assistantID = uAssistantId;
		isCanRescue = canRescue;
		this.equipSId = equipSId;
		
		mResourceFacade = GameContext.getResourceFacade();
		mAssistantsDatabase = GameContext.getAssistantsDatabase();
		mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		
		initBackground();
		
		// Ground shadow under the avatar, scaled to 0.6 about its centre and centred near (400,
		// 240), the same horizontal centre the avatar uses.
		Sprite shadowSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("shadow.png"));
		shadowSprite.setScale(0.6f);
		shadowSprite.setScaleCenter(shadowSprite.getWidth()/2, shadowSprite.getHeight()/2);
		shadowSprite.setPosition(400 - shadowSprite.getWidth()/2 - 5, 240 - shadowSprite.getHeight()/2 - 8);
		this.attachChild(shadowSprite);
		
		initSoldierContainer();

		
		initPreviewAvatar(uAssistantId);
		initSoldiers(uCurrentState);
		
		initButtons();
		initBoxSprite();
		initText(uCurrentState, uAssistantId, equipSId);
		
		// Builds the equipment only to draw its card, and a fixed id is assigned to this copy.
		Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(equipSId,false);
		mEquip.setId(999999);
		mEquippedThumbnails = new EquippedThumbnails(mEquip);
		mEquippedThumbnails.setPosition(10, 120);
		
		this.attachChild(mEquippedThumbnails);
		
		// 装备光效
		lightSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("light.png"));
		
		lightSprite.setPosition(mEquippedThumbnails.getWidth()/2+lightSprite.getWidth()/2 - 5, mEquippedThumbnails.getY()+mEquippedThumbnails.getHeight()/2-lightSprite.getHeight()/2);	
		
	}
	
	private void initBackground(){
		Sprite mBgSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("hd_yj_back.jpg"));
		// Stretches the background to the 800x480 layout about its top-left corner. For example, a
		// 1024-wide texture gets an X scale of 800/1024 = 0.78125.
		mBgSprite.setScale(800 / mBgSprite.getWidth(), 480 / mBgSprite.getHeight());
		mBgSprite.setScaleCenter(0, 0);
		
		this.attachChild(mBgSprite);
	}
	
	//初始化各个兵的位置以及对应的Container至soldierContainer里
	private void initSoldierContainer(){

		// Each slot stores a soldier position, a shadow position, a scale, a texture name and a
		// flip flag, which are read back through getX/getY, getShadow_x/getShadow_y, getScale,
		// getPng_name and isFlippedHorizontal.
		soldierContainers[0] = new SoldierContainer(154, 176, 77, 245, 0.8f, SOLDIER_NAME_02, false);
		soldierContainers[1] = new SoldierContainer(425, 181, 360, 270, 0.8f, SOLDIER_NAME_01, true);
		soldierContainers[2] = new SoldierContainer(208, 54, 134, 110, 0.6f, SOLDIER_NAME_02, false);
		soldierContainers[3] = new SoldierContainer(400, 58, 320, 130, 0.6f, SOLDIER_NAME_01, true);
		soldierContainers[4] = new SoldierContainer(277, 210, 185, 280, 0.85f, SOLDIER_NAME_02, false);
		soldierContainers[5] = new SoldierContainer(125, 100, 35, 180, 0.7f, SOLDIER_NAME_01, false);
		soldierContainers[6] = new SoldierContainer(465, 118, 440, 180, 0.7f, SOLDIER_NAME_02, true);
		
		// Empty slot used only as a z-order layer for the avatar and, after an equipment swap, for
		// the equipment card.
		assistantContainer = new SoldierContainer(0, 0, 0, 0, 0, "", false);
		
		//按前后层次attach，之后添加的会遮挡之前添加的
		this.attachChild(soldierContainers[2]);
		this.attachChild(soldierContainers[3]);
		this.attachChild(soldierContainers[5]);
		this.attachChild(soldierContainers[6]);
		
		this.attachChild(soldierContainers[0]);
		this.attachChild(soldierContainers[1]);
		
		// The avatar layer is inserted after the middle row (0, 1) and before slot 4, so slot 4 is
		// the only soldier drawn in front of the assistant.
		this.attachChild(assistantContainer);
		
		this.attachChild(soldierContainers[4]);
	}
	
	//初始化兵 :currentState为0时不初始化兵
	private void initSoldiers(int uCurrentState){
		// Fills the last uCurrentState slots. For example, a state of 3 gives i = 4, 5, 6. A state
		// above 7 would make the start index negative and throw.
		if(uCurrentState != 0){
			for(int i = 7 - uCurrentState; i < 7; i++){
				Sprite soldier = new Sprite(soldierContainers[i].getX(), soldierContainers[i].getY(), mResourceFacade.getTextureRegion(soldierContainers[i].getPng_name()));
				soldier.setScale(soldierContainers[i].getScale());
				soldier.setFlippedHorizontal(soldierContainers[i].isFlippedHorizontal());
				soldierContainers[i].setSoldierSprite(soldier);
				
				// Each soldier gets its own smaller shadow, scaled to 0.4.
				Sprite shadowSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("shadow.png"));
				shadowSprite.setScale(0.4f);
				shadowSprite.setPosition(soldierContainers[i].getShadow_x(), soldierContainers[i].getShadow_y());
				soldierContainers[i].setShadowSprite(shadowSprite);
				
				// The shadow is attached before the soldier so that it is drawn underneath.
				soldierContainers[i].attachChild(shadowSprite);
				soldierContainers[i].attachChild(soldier);
			}
			
		}
	}
	
	//救助成功之后，更新兵的显示(兵力-1)
	private void refreshSoldiers(int uCurrentState){
			//只移除一个兵，(7-uCurrentState)号兵
			final Sprite soldierSprite = soldierContainers[7 - uCurrentState].getSoldierSprite();
			final Sprite shadowSprite = soldierContainers[7 - uCurrentState].getShadowSprite();
			
			// One-second fade from full to zero alpha. The sprites are detached only after the
			// fade ends.
			IEntityModifier modifier = new AlphaModifier(1.0f, 1.0f, 0.0f);
			soldierSprite.registerEntityModifier(modifier);
			modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					// The detach is posted as a runnable instead of being done inside the modifier
					// callback, which runs during the entity update pass.
					GameContext.getEngineRunnableDispatcher().post(new Runnable() {
						
						@Override
						public void run() {
							soldierSprite.detachSelf();
							shadowSprite.detachSelf();
						}
					});

				}
			});
				
	}
	
	/**
	 * The parameter is an assistant id. It is used to look up the figure and its default
	 * equipment.
	 */
	private void initPreviewAvatar(int aUserId){
		mAssistantFigure = mAssistantsDatabase.getAssistantFigureById(aUserId);
		
		// Default equipment is applied to the figure before the sprite is created, so the preview
		// draws with it.
		loadDefaultEquip(mAssistantFigure);
		
		mAssistantAvatarSprite = new PreviewAvatarSprite(mAssistantFigure);		
		mAssistantAvatarSprite.setScale(0.6f);
		mAssistantAvatarSprite.setScaleCenter(mAssistantAvatarSprite.getWidth()/2, mAssistantAvatarSprite.getHeight()/2);
		// Shows the sos action at 0.6 scale, centred horizontally on x = 400 and raised 90 px
		// above the y = 240 centre line.
		mAssistantAvatarSprite.doAction(AvatarAction.sos);
		mAssistantAvatarSprite.setPosition(400 - mAssistantAvatarSprite.getWidth() / 2, 240 - mAssistantAvatarSprite.getHeight()/2 - 90);

		assistantContainer.attachChild(mAssistantAvatarSprite);
	}

	/**
	 * Reads five entries from the default-equipment table: index 0 goes to slot 0, indices 1 and 2
	 * to slot 1, index 3 to slot 3, and index 4 to slot 2. A shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void loadDefaultEquip(AssistantFigure aAssistantFigure) {
		String[] defaultEquip = GameContext.getConfigTableFacade().AssistantsTable.getAssistantDefaultEquip((int) aAssistantFigure.getUser().getID());

		aAssistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, "", defaultEquip[0], ""));
		aAssistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, "", defaultEquip[1], defaultEquip[2]));
		aAssistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, "", defaultEquip[3], ""));
		aAssistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, "", defaultEquip[4], ""));
	}
	
	/**
	 * Replaces the avatar with one for aUserId, after the shrink from getAssistantAvatarModifier.
	 * It also refreshes the name and equipment texts to match.
	 */
	private void refreshPreviewAvatar(int aUserId){

		mAssistantAvatarSprite.detachSelf();
		mAssistantAvatarSprite = null;
		
		mAssistantFigure = mAssistantsDatabase.getAssistantFigureById(aUserId);
		
		loadDefaultEquip(mAssistantFigure);
		
		mAssistantAvatarSprite = new PreviewAvatarSprite(mAssistantFigure);		
		mAssistantAvatarSprite.setScale(0.6f);
		mAssistantAvatarSprite.setScaleCenter(mAssistantAvatarSprite.getWidth()/2, mAssistantAvatarSprite.getHeight()/2);
		// Pop-in effect: scale grows 0 to 0.7 over 0.3 s, then settles to 0.6 over 0.1 s, the same
		// resting scale as the first avatar.
		IEntityModifier modifier = new SequenceEntityModifier(new ScaleAtModifier(0.3f, 0, 0.7f, mAssistantAvatarSprite.getWidth()/2, mAssistantAvatarSprite.getHeight()/2), new ScaleAtModifier(0.1f, 0.7f, 0.6f, mAssistantAvatarSprite.getWidth()/2, mAssistantAvatarSprite.getHeight()/2));
		mAssistantAvatarSprite.doAction(AvatarAction.stop);
		mAssistantAvatarSprite.setPosition(400 - mAssistantAvatarSprite.getWidth() / 2, 240 - mAssistantAvatarSprite.getHeight()/2 - 90);
		mAssistantAvatarSprite.registerEntityModifier(modifier);
		assistantContainer.attachChild(mAssistantAvatarSprite);

		
		// Label format is nickname followed by the grade letter in brackets, for example
		// "Name(A)".
		mNickNameText.setText(mAssistantFigure.getNickName() + "(" + getAssistantType(mAssistantFigure) + ")");
		mEquipNameText.setText(GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(equipSId, false).getName());

	}
	
	/**
	 * Both background sprites are created once and swapped on the same button as its state
	 * changes.
	 */
	private void initButtons(){
		btnBackgroundEnable = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_button.png"));
		btnBackgroundDisable = new Sprite(0, 0, mResourceFacade.getTextureRegion("graybutton.png"));
		
		mTextRescue = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.daily_rescue_rescue));
		mTextIncorporate = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.daily_rescue_incorporate));
		
		// The button is sized from the grey background, so both backgrounds are expected to share
		// that size.
		rescueOrIncorporateButton = new AnimButton(btnBackgroundDisable.getWidth(), btnBackgroundDisable.getHeight()) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Before a rescue, the guide is shown and the touch area is removed so the request
				// cannot be sent twice. The rescue callback restores the touch area on failure.
				if(!isCanIncorporate){
					GuideSystem.getInstance().show();
					btnRescueClick();
					unRegisterTouchArea(rescueOrIncorporateButton);
				}else{
					btnIncorporateClick();
				}
			}
		};
		
		// State 0 gives an enabled incorporate button. Otherwise it is a rescue button, touchable
		// only when isCanRescue is 0. At 1 it is drawn grey and gets no touch area.
		if(currentState == 0){
			rescueOrIncorporateButton.setNormalBg(btnBackgroundEnable);
			rescueOrIncorporateButton.setContent(mTextIncorporate);
			registerTouchArea(rescueOrIncorporateButton);
		}else{
			if(isCanRescue == 0){
				rescueOrIncorporateButton.setNormalBg(btnBackgroundEnable);
				registerTouchArea(rescueOrIncorporateButton);
			}else if(isCanRescue == 1){
				rescueOrIncorporateButton.setNormalBg(btnBackgroundDisable);
			}
			rescueOrIncorporateButton.setContent(mTextRescue);
		}
		
		rescueOrIncorporateButton.setPosition(rescueBtnPosition[0], rescueBtnPosition[1]);
		
		this.attachChild(rescueOrIncorporateButton);
	}
	
	/**
	 * Sends the rescue request. On success the callback fades one soldier, marks today's rescue as
	 * used, and either switches to incorporate mode (last soldier) or shows the new remaining
	 * count.
	 */
	private void btnRescueClick(){
		
		Request mRequest = RequestFactory.createRequest(CommandID.daily_rescue_rescue);
		// The state object is set on the request before sending. Its meaning lies in the client
		// library.
		mRequest.setStateObject(Boolean.FALSE);
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction arg0) {
				AndLog.d(TAG,"救助失败Failed");
				registerTouchArea(rescueOrIncorporateButton);
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				// A ResponseCode byte of 0 means success. Any other code restores the touch area
				// so the player can retry.
				if(mResponse.getField(FieldType.ResponseCode).getByte() == (byte)0){
					try{
						
					AndLog.d(TAG,"救助成功");
					// The global flag is updated as well as the local one, so the used rescue is
					// known outside this view.
					GameContext.mIsCanRescue = 1;
					isCanRescue = 1;
					mAssistantAvatarSprite.doAction(AvatarAction.attack);
					// Fades the soldier for the current state before the texts change. For
					// example, a state of 3 removes slot 4.
					if(currentState > 0){
						refreshSoldiers(currentState);									
					}
				
					// The next click will incorporate. While the button has no touch area, that
					// click cannot happen.
					isCanIncorporate = true;

					rescueOrIncorporateButton.setNormalBg(btnBackgroundDisable);
					unRegisterTouchArea(rescueOrIncorporateButton);
					
					myujiTalk.setText(International.getString(R.string.daily_rescue_message_02));

					AndLog.d(TAG, "State:" + currentState);
					
					QuestManager.getInstance().checkQuests(new String[]{"38", "-1"});
					
					// The last soldier was just rescued. The state drops to 0 and the same button
					// is re-enabled as the incorporate button, with the incorporate texts and
					// moved name labels.
					if(currentState == 1){
						currentState = 0;
						rescueOrIncorporateButton.setNormalBg(btnBackgroundEnable);
						rescueOrIncorporateButton.setContent(mTextIncorporate);
						registerTouchArea(rescueOrIncorporateButton);
						
						
						myujiTalk.setText(International.getString(R.string.daily_rescue_message_03));
						bubbleText.setText(International.getString(R.string.daily_rescue_bubble_talk02));
						mNickNameText.setPosition(410, 368);
						mEquipNameText.setPosition(270, 394);
						
					}else{
						// Adds a red remaining-count label at (290, 368) showing currentState - 1.
						// For example, a state of 3 shows 2.
						mLeftTimes = new ChangeableText(290, 368, ResourceFacade.font_white_22, (currentState-1)+"");
						mLeftTimes.setColor(1f, 0f, 0f);
						attachChild(mLeftTimes);
						bubbleText.setText(International.getString(R.string.daily_rescue_bubble_talk01, currentState-1));
						bubbleText.setScale(0.8f);
						bubbleText.setScaleCenter(0, 0);
					}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					
					
				}else{
					AndLog.d(TAG,"救助失败");
					registerTouchArea(rescueOrIncorporateButton);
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
	 * Sends the incorporate request. mCanIncorporate blocks repeats until the send fails, the
	 * server refuses, the client is not connected, or the player confirms the success dialog.
	 */
	private void btnIncorporateClick(){
		
		if(!mCanIncorporate){
			return;
		}
		mCanIncorporate = false;
		
		Request request = RequestFactory.createRequest(CommandID.daily_rescue_incorporate);
		request.setStateObject(Boolean.FALSE);
		
		request.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction arg0) {
				AndLog.d(TAG,"收编失败Failed");
				GameContext.toast("收编失败Failed");
				mCanIncorporate = true;
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if(mResponse.getField(FieldType.ResponseCode).getByte() == (byte)0){
					
					// Response fields 11, 12 and 13 carry the next round's state, assistant id and
					// equipment id. They are applied only when the dialog's OK is pressed.
					int uCurrentState = mResponse.getField((byte)11).getInt();
					int uAssistantId = mResponse.getField((byte)12).getInt();
					String uEquipId = mResponse.getField((byte)13).getString();
					
					AndLog.d(TAG,"CurrentState:"+uCurrentState+"  AssistantId:"+uAssistantId+"  EquipId:"+uEquipId);

					// Returns the button to rescue mode and removes its touch area.
					isCanIncorporate = false;
					
					unRegisterTouchArea(rescueOrIncorporateButton);
					
					// Quest ids 38 and 39 are both checked here, while a rescue checks only 38.
					QuestManager.getInstance().checkQuests(new String[]{"38", "-1"});
					QuestManager.getInstance().checkQuests(new String[]{"39", "-1"});
					if(isCanRescue == 0){
						isCanRescue = 1;
					}
					if(isCanRescue == 0){
						rescueOrIncorporateButton.setNormalBg(btnBackgroundEnable);
						registerTouchArea(rescueOrIncorporateButton);
					}else if(isCanRescue == 1){
						rescueOrIncorporateButton.setNormalBg(btnBackgroundDisable);
					}
					rescueOrIncorporateButton.setContent(mTextRescue);
					
					// The dialog shows the assistant and equipment just incorporated, read from
					// the current fields. The new ids are passed along for use when OK is pressed.
					showRescueSuccessDialog(uCurrentState, uAssistantId, uEquipId);
				}else{
					AndLog.d(TAG,"收编失败");
					GameContext.toast("收编失败");
					mCanIncorporate = true;
				}
			}
			
		};
		
		try {
			GameContext.getClient().sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();

			GameContext.toast("网络连接失败");
			mCanIncorporate = true;
		}
		
	}
	
	/**
	 * Builds the 433x289 content for the paid-swap dialog: a message, a coin icon and the cost
	 * number, centred on x = 216.
	 */
	private AndviewContainer createDollarCostContent(int moneyCost){
		AndviewContainer background = new AndviewContainer(433,289);
				
		String message = International.getString(R.string.this_operation_will_cost);
		
		int cost = moneyCost;
		message = "最高可换A级装备";
		
		
		Text messageText = new Text(0,0,ResourceFacade.font_brown_24,message);
		Sprite moneyIcon = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb047.png"));
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green,cost,false);
		// The message is centred horizontally at y = 75. The icon and number are centred as a pair
		// below it.
		messageText.setPosition(216 - messageText.getWidth()/2, 75);
		// Example: an icon 40 wide and a number 60 wide put the icon at 216 - 20 - 30 = 166 and
		// the number at 216 + 20 - 30 + 4 = 210, four pixels past the icon's edge.
		moneyIcon.setPosition(216-moneyIcon.getWidth()/2-moneyCostEntity.getWidth()/2, 140);
		moneyCostEntity.setPosition(216+moneyIcon.getWidth()/2-moneyCostEntity.getWidth()/2 + 4, 151);
		background.attachChild(moneyIcon);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);
		return background;
	}
	
	/**
	 * On OK, the swap request is sent only if the player has enough money or no not-enough view is
	 * available. Otherwise the top-up view opens with the needed amount.
	 */
	private void showMoneyCostDialog(final int moneyCost){
		LRSGDialog mDialog = new LRSGDialog("换装备",createDollarCostContent(moneyCost),
				International.getString(R.string.pay_money),
				true);
		
		mDialog.setListener(new LRSGDialog.DialogListener() {
			
			@Override
			public void onOkClicked() {
				if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < moneyCost){//余额不足时，跳转到充值界面
					GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
					if (view != null) {
						view.setTotalNeedResourceNum(moneyCost);
						view.show();
						return;
					}
				}
				// A black mask covers the scene before the swap request is sent.
				UiTools.showBlackMaskOnScene(true);
				getNewAssistant(moneyCost);
			}
		});
		
		mDialog.show();
	}
	
	/**
	 * Requests a new assistant and equipment for Money. On success it deducts the money locally,
	 * broadcasts the change, then shrinks the avatar and equipment card, whose finish callbacks
	 * rebuild them with the new ids.
	 */
	private void getNewAssistant(final int Money){
		final Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);

		// Fields 10 to 13 are sent as typed values: two bytes, a string and the current money
		// balance.
		mRequest.addField(new Field((byte)10, (byte)18));//花费类型
		mRequest.addField(new Field((byte)11, (byte)1));
		mRequest.addField(new Field((byte)12, String.valueOf(1)));
		mRequest.addField(new Field((byte)13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
		mRequest.setStateObject(Boolean.FALSE);
		
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction arg0) {
				AndLog.d(TAG,"换一个副将失败Failed");
				GameContext.toast("换一个副将失败Failed");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if(mResponse.getField(FieldType.ResponseCode).getByte() == (byte)0){
					
					// Response field 10 holds the new assistant id and field 11 the new equipment
					// string id.
					int newAssistantID = mResponse.getField((byte)10).getInt();
					String newEquipID = mResponse.getField((byte)11).getString();
					
					// The balance is lowered locally, and game_resource_update carries the
					// negative amount as its first argument.
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, -1 * Money);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, -1* Money, 0, 0, 0);
					AndLog.d(TAG,"换一个副将成功"+"   "+newAssistantID+"   "+newEquipID);
					
					// The ids must be stored before the modifiers start, because their finish
					// callbacks read assistantID and equipSId when they run.
					assistantID = newAssistantID;
					equipSId = newEquipID;
					IEntityModifier modifier01 = getAssistantAvatarModifier();												
					mAssistantAvatarSprite.registerEntityModifier(modifier01);

					IEntityModifier modifier02 = getEquippedThumbnailModifier();			
					mEquippedThumbnails.registerEntityModifier(modifier02);
				}else{
					AndLog.d(TAG,"换一个副将失败");
					GameContext.toast("换取副将失败");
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
	 * Shrinks the card from 1 to 0 over 0.2 s. The rebuild is posted so the old card is detached
	 * outside the update pass.
	 */
	private IEntityModifier getEquippedThumbnailModifier(){
		IEntityModifier modifier01 = new ScaleAtModifier(0.2f, 1.f, 0.f, mEquippedThumbnails.getWidth()/2,mEquippedThumbnails.getHeight()/2);
		modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					
					@Override
					public void run() {
						
						mEquippedThumbnails.detachSelf();
						mEquippedThumbnails = null;
						
						// Builds the equipment from the stored string id with generateEquip2,
						// unlike the constructor, which uses generateEquip.
						Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(equipSId,true);
						mEquip.setId(99999);
						mEquippedThumbnails = new EquippedThumbnails(mEquip);
						mEquippedThumbnails.setPosition(10, 120);
						
						// The new card pops from 0 to 1.2 over 0.3 s, then settles to 1 over 0.1
						// s.
						IEntityModifier modifier = new SequenceEntityModifier(new ScaleAtModifier(0.3f, 0.f, 1.2f, mEquippedThumbnails.getWidth()/2,mEquippedThumbnails.getHeight()/2), new ScaleAtModifier(0.1f, 1.2f, 1.f, mEquippedThumbnails.getWidth()/2,mEquippedThumbnails.getHeight()/2));
						mEquippedThumbnails.registerEntityModifier(modifier);
						
						// This card goes into assistantContainer, so it is drawn at the avatar's
						// layer.
						assistantContainer.attachChild(mEquippedThumbnails);
					}
				});

			}
		});
		return modifier01;
	}
	
	/**
	 * The shrink starts at 0.5, not the avatar's 0.6 resting scale, and reaches 0 in 0.2 s.
	 * refreshPreviewAvatar is then posted with whatever assistantID holds at that moment.
	 */
	private IEntityModifier getAssistantAvatarModifier(){
		IEntityModifier modifier01 = new ScaleAtModifier(0.2f, 0.5f, 0.f, mAssistantAvatarSprite.getWidth()/2,mAssistantAvatarSprite.getHeight()/2);
		modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
			//重新生成avatar,并添加缩放模组
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					
					@Override
					public void run() {
						refreshPreviewAvatar(assistantID);
						
					}
				});

			}
		});
		return modifier01;
	}
	
	//暂时用不上了
	private void btnShiftClick(){
		
		
		int consumePrice = PriceManager.getInstance().getSosAssistantPrice();
		if(consumePrice == -1){
			GameContext.toast("服务器通信失败！");
		}else{
			showMoneyCostDialog(consumePrice);
		}
	}
	
	/**
	 * Packs an assistant into a byte array in this order: short id, four equipment ints, short
	 * quality, attack/defence/life/army ints, an order byte, a show-equips byte, and skill level
	 * and experience ints.
	 */
	private byte[] getBytesFromAssistant(AssistantFigure assistantFigure){
		ByteBuffer mBuffer = ByteBuffer.allocate(54);
		try {
			mBuffer.put(ArrayUtil.getBytesFromShort((short) assistantFigure.getUser().getID()));
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getEquipWeapon()));//武器ID
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getEquipCloth()));//衣服ID
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getEquipHead()));//头盔ID
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getEquipHorse()));//坐骑ID
			mBuffer.put(ArrayUtil.getBytesFromShort((short)assistantFigure.getQuanlity()));//等级
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getAttrib(Player.Attrib.atk)));//攻击
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getAttrib(Player.Attrib.def)));//防御
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getAttrib(Player.Attrib.life)));//生命
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getAttrib(Player.Attrib.army)));//军队
			mBuffer.put((byte)assistantFigure.getOrderInWar());//顺序
			// The flag is inverted: showing equipment is written as 0 and hiding it as 1.
			mBuffer.put((byte)(assistantFigure.getIsShowEquips() ? 0 : 1));//是否显示装备
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getmSkillLevel()));//技能等级
			mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getmCurrentSkillExperence()));//当前技能经验
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If a put throws, the error is printed and the partly filled array is still returned.
		return mBuffer.array();
	}
	
	/**
	 * Packs an equipment record. The string id is preceded by a short holding its length(),
	 * followed by the bytes from getBytesFromString.
	 */
	private byte[] getBytesFromEquip(Equip equip){
		ByteBuffer mBuffer = ByteBuffer.allocate(63);
		try {
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getID()));
			mBuffer.put(ArrayUtil.getBytesFromShort((short)equip.getStringID().length()));
			mBuffer.put(ArrayUtil.getBytesFromString(equip.getStringID()));
			mBuffer.put(equip.getType());
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getGetTime()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getUsefulTime()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getUserId()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getLevel()));
			mBuffer.put((byte)equip.getExp());
			mBuffer.put(equip.getMajorType());
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getMajorInial()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getMajorIncrease()));
			mBuffer.put(equip.getSubType());
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getSubInial()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getSubIncrease()));
			mBuffer.put(equip.getIsOverdued());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBuffer.array();
	}
	
	/**
	 * Adds field 58 with the chief order. Equipment in state 1 or 2 is added in full under field
	 * 70, and state 3 only by id under field 71. Assistants in state 1 or 2 with quality above 0
	 * are added under field 80.
	 */
	private Request createUpdateDataRequest(Request request){
		request.addField(new Field((byte)58, GameConfigs.getChiefOrder()));
		EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
		for(Equip equip : mEquipDatabase.getAllEquips()){//根据装备的状态向服务器进行更新数据
			if(equip.getState()==1||equip.getState()==2){
				request.addField(new Field((byte)70, getBytesFromEquip(equip)));
			}else if(equip.getState() == 3){
				request.addField(new Field((byte)71, equip.getID()));
			}
		}
		
		AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		for(AssistantFigure assistantFigure : mAssistantsDatabase.getAssistantFigures()){
			if(assistantFigure.getState() == 1||assistantFigure.getState() == 2){
				if(assistantFigure.getQuanlity() > 0)
					request.addField(new Field((byte)80, getBytesFromAssistant(assistantFigure)));
			}
		}
		return request;
	}
	
	/**
	 * The 55x54 close button sits at the top-right corner, x = 800 - 55 = 745, and calls dismiss.
	 */
	private void createCloseButton(){	
		closeButton = new AnimButton(55,54) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				dismiss();
			}
		};
		
		closeButton.setNormalBg(new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_close.png")));
		closeButton.setPosition(800 - closeButton.getWidth(), 0);		
		registerTouchArea(closeButton);
		
		this.attachChild(closeButton);
	}
	
	private void initBoxSprite(){
		Sprite dailyRescueSprite = new Sprite(10, 10, mResourceFacade.getTextureRegion("yj_dailyhelp.png"));
		// The title sprite is scaled to 1.5 about its local point (10, 10), so its top-left stays
		// near where it is placed.
		dailyRescueSprite.setScale(1.5f);
		dailyRescueSprite.setScaleCenter(10, 10);
		this.attachChild(dailyRescueSprite);
		
		// Grey band starting at y = 325, behind the text lines drawn at y 368 to 394.
		Sprite textbg = new Sprite(1,325 ,mResourceFacade.getTextureRegion("talk_grey_background.png"));
		this.attachChild(textbg);
		
	}
		
	/**
	 * Creates the bubble and all status texts for a state. It is called from the constructor and
	 * again from refreshNewAssistant after the old texts are detached, so each text field is
	 * reassigned on every call.
	 */
	private void initText(int uCurrentState, int uAssistantId, String uEquipId){
		AssistantFigure mAssistantFigure =  mAssistantsDatabase.getAssistantFigureById(uAssistantId);
		Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(uEquipId,false);
		
		bubbleSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("yj_talk.png"));
		bubbleSprite.setPosition(425, 16);
		this.attachChild(bubbleSprite);
		
		// Incorporate layout: the name sits at (420, 368) and the equipment name in red at (270,
		// 390).
		if(uCurrentState == 0){

			myujiTalk = new ChangeableText(41, 368, ResourceFacade.font_white_22, International.getString(R.string.daily_rescue_message_03), 100);
			this.attachChild(myujiTalk);

			bubbleText = new ChangeableText(bubbleSprite.getX() + 20, bubbleSprite.getY() + 18, ResourceFacade.font_brown_18, International.getString(R.string.daily_rescue_bubble_talk02));
			
			mNickNameText = new ChangeableText(420, 368, ResourceFacade.font_yellow_22, mAssistantFigure.getNickName() + "(" + getAssistantType(mAssistantFigure) + ")");
			mEquipNameText = new ChangeableText(270, 390, ResourceFacade.font_white_22,  mEquip.getName());
			
			mEquipNameText.setColor(1f, 0f, 0f);
			if(mLeftTimes != null){
				mLeftTimes.setText(uCurrentState + "");
			}
			
			this.attachChild(mNickNameText);
			this.attachChild(mEquipNameText);
			
			
		}else{
			// Rescue layout: the bubble shows the number of soldiers left. The message and the
			// position of the equipment name depend on whether today's rescue is still available.
			bubbleText = new ChangeableText(bubbleSprite.getX() + 20, bubbleSprite.getY() + 18, ResourceFacade.font_brown_18, International.getString(R.string.daily_rescue_bubble_talk01, uCurrentState));
			
			if(isCanRescue == 0){
				myujiTalk = new ChangeableText(41, 368, ResourceFacade.font_white_22, International.getString(R.string.daily_rescue_message_01), 100);
				mNickNameText = new ChangeableText(140, 394, ResourceFacade.font_yellow_22, mAssistantFigure.getNickName() + "(" + getAssistantType(mAssistantFigure) + ")");
				mEquipNameText = new ChangeableText(455, 394, ResourceFacade.font_white_22, mEquip.getName());
				mEquipNameText.setColor(1.0f, 0f, 0f);
			}else if(isCanRescue == 1){
				// After a used rescue, the remaining-count label is added at (290, 368) in red
				// next to the message.
				myujiTalk = new ChangeableText(41, 368, ResourceFacade.font_white_22, International.getString(R.string.daily_rescue_message_02), 100);
				mLeftTimes = new ChangeableText(290, 368, ResourceFacade.font_white_22, uCurrentState+"");
				mLeftTimes.setColor(1.0f, 0f, 0f);
				this.attachChild(mLeftTimes);
				mNickNameText = new ChangeableText(140, 394, ResourceFacade.font_yellow_22, mAssistantFigure.getNickName() + "(" + getAssistantType(mAssistantFigure) + ")");
				mEquipNameText = new ChangeableText(460, 394, ResourceFacade.font_white_22, mEquip.getName());
				mEquipNameText.setColor(1.0f, 0f, 0f);

				mLeftTimes.setText(uCurrentState+"");
			}
			
			
			// The VIP notice is placed 5 px below the message text.
			if(GameContext.mCurrentVipGrade < 6){//Vip等级不满足时，显示Vip等级不足的信息
				mVipText = new Text(0, 0, ResourceFacade.font_yellow_22, International.getString(R.string.daily_rescue_vip6));
				mVipText.setPosition(myujiTalk.getX(), myujiTalk.getY()+myujiTalk.getHeight()+5);
				this.attachChild(mVipText);
			}
			this.attachChild(mNickNameText);
			this.attachChild(mEquipNameText);
			this.attachChild(myujiTalk);
			
		}
		
		// The bubble text is drawn at 80% size about its top-left, so it stays anchored at the
		// bubble's inner corner.
		bubbleText.setScale(0.8f);
		bubbleText.setScaleCenter(0, 0);
		
		this.attachChild(bubbleText);
	}
	
	/**
	 * Maps the assistant type to a grade letter: common C, famous B, murder A, chief S.
	 */
	private String getAssistantType(AssistantFigure aAssistantFigure){
		String type = null;
		switch (aAssistantFigure.getType()) {
		case common:
			type = "C";
			break;
		case famous:
			type = "B";
			break;
		case murder:
			type = "A";
			break;
		case chief:
			type = "S";
			break;

		// Any other type leaves the result null, which string concatenation turns into "null" in
		// the name label.
		default:
			break;
		}
		
		return type;
	}
	
	/**
	 * Must be called before dismiss, because it stores the scene that dismiss goes back from.
	 */
	public void show(){
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);	
		// After the new scene is shown, the view is attached to and touch-registered on whatever
		// scene the engine reports as current.
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		
	}
	
	/**
	 * Returns from the stored scene, posts the detach to run later, and removes the touch
	 * registration right away.
	 */
	private void dismiss(){

		mScene.back();	
		GameContext.getEngineRunnableDispatcher().post(new Runnable() {
			
			@Override
			public void run() {
				GameContext.getEngine().getScene().detachChild(DailyRescueView.this);
			}
		});

		GameContext.getEngine().getScene().unregisterTouchArea(this);
	}
	
	private void showRescueSuccessDialog(final int newCurrentState, final int newAssistantID, final String newEquipID){//收编对话框
		// Uses the fields, not the new ids passed in, so the dialog names the assistant just
		// incorporated.
		AssistantFigure assistantFigure = mAssistantsDatabase.getAssistantFigureById(assistantID);
		AndviewContainer content = new AndviewContainer(457,317);
		
		// This local variable has the same name as the field. The field's card is not changed
		// here.
		EquippedThumbnails mEquippedThumbnails = new EquippedThumbnails(GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(equipSId, false));
		// The card's bottom lands at y = 382 - 131 = 251. For example, a card 100 high is placed
		// at y = 151.
		mEquippedThumbnails.setPosition(165, 382-mEquippedThumbnails.getHeight() - 131);
		
		content.attachChild(mEquippedThumbnails);
		
		
		// The message is centred in the 457-wide content at y = 60.
		String message = International.getString(R.string.daily_rescue_success_message_01, assistantFigure.getNickName());
		Text messageText = new Text(0,0,ResourceFacade.font_brown_22,message);
		messageText.setPosition(content.getWidth()/2-messageText.getWidth()/2, 60);
		content.attachChild(messageText);
		
		final RescueSuccessDialog dialog = new RescueSuccessDialog(content);
		dialog.setListener(new RescueSuccessDialog.IDialogListener(){
			@Override
			public void onOkClicked() {
				// 保存收编获得的装备
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						// The saved equipment is built from equipSId, which still holds the
						// incorporated item because the new ids are not applied until
						// refreshNewAssistant runs below.
						Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(equipSId,true);
						
						GameContext.getEquipDatabase().saveEquip(mEquip);
						// State 1 marks the record as one that createUpdateDataRequest sends in
						// full under field 70.
						GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
						GameContext.getUser().getGamePackage().addEquip(mEquip);
						// Broadcast event.
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
						// The view moves to the next assistant only after the old equipment is
						// stored, and only then is incorporation allowed again.
						refreshNewAssistant(newCurrentState, newAssistantID, newEquipID);
						
						mCanIncorporate = true;
					}
				});

			}
		});
		dialog.show();
	}
	
	/**
	 * Switches the panel to the next assistant. The state is set first, the old texts and sprites
	 * are detached, then initText and refreshDailyRescueView rebuild them.
	 */
	private void refreshNewAssistant(int uCurrentState, int uAssistantID, String uEquipID){
		currentState = uCurrentState;
		
		mAssistantAvatarSprite.detachSelf();
		mNickNameText.detachSelf();
		myujiTalk.detachSelf();
		mEquipNameText.detachSelf();
		mEquippedThumbnails.detachSelf();
		bubbleSprite.detachSelf();
		bubbleText.detachSelf();
		if(mLeftTimes != null){
			mLeftTimes.detachSelf();
		}
		if(mVipText != null){
			mVipText.detachSelf();
		}
		
		// isCanRescue was set to 1 by the incorporate callback, so a non-zero state takes
		// initText's used-rescue branch and shows the remaining count.
		initText(uCurrentState, uAssistantID, uEquipID);
		
		// Soldiers, avatar and equipment card are rebuilt with grow-in effects.
		refreshDailyRescueView(uCurrentState, uAssistantID, uEquipID);
		
	}
	
	private void refreshDailyRescueView(int uCurrentState, int uAssistantID, String uEquipID){

		//显示uCurrentState个兵
		for(int i = 7 - uCurrentState; i < 7; i++){
			// No setScale is applied here, because the ScaleAtModifier below sets the scale as it
			// runs.
			Sprite soldier = new Sprite(soldierContainers[i].getX(), soldierContainers[i].getY(), mResourceFacade.getTextureRegion(soldierContainers[i].getPng_name()));
			soldier.setFlippedHorizontal(soldierContainers[i].isFlippedHorizontal());
			soldierContainers[i].setSoldierSprite(soldier);
			
			Sprite shadowSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("shadow.png"));
			shadowSprite.setScale(0.4f);
			shadowSprite.setPosition(soldierContainers[i].getShadow_x(), soldierContainers[i].getShadow_y());
			soldierContainers[i].setShadowSprite(shadowSprite);
			
			soldierContainers[i].attachChild(shadowSprite);
			soldierContainers[i].attachChild(soldier);
			
			// Each soldier grows from 0 to its slot's scale over 0.8 s about its own centre.
			IEntityModifier soldierModifier = new ScaleAtModifier(0.8f, 0, soldierContainers[i].getScale(), soldier.getWidth()/2, soldier.getHeight()/2);
			soldier.registerEntityModifier(soldierModifier);
			
		}
		
		//创建新的预览视图			
		mAssistantFigure = mAssistantsDatabase.getAssistantFigureById(uAssistantID);
		
		// Default equipment is applied before the sprite is built, as in initPreviewAvatar.
		loadDefaultEquip(mAssistantFigure);
		
		mAssistantAvatarSprite = new PreviewAvatarSprite(mAssistantFigure);	
		mAssistantAvatarSprite.setScale(0.6f);
		mAssistantAvatarSprite.setScaleCenter(mAssistantAvatarSprite.getWidth()/2, mAssistantAvatarSprite.getHeight()/2);
		mAssistantAvatarSprite.doAction(AvatarAction.stop);
		mAssistantAvatarSprite.setPosition(400 - mAssistantAvatarSprite.getWidth() / 2, 240 - mAssistantAvatarSprite.getHeight()/2 - 90);

		// The avatar grows from 0 to 0.7 over 0.8 s, then to 0.5 over 0.1 s, ending smaller than
		// the 0.6 used when the panel opened.
		IEntityModifier modifier = new SequenceEntityModifier(new ScaleAtModifier(0.8f, 0, 0.7f, mAssistantAvatarSprite.getWidth()/2, mAssistantAvatarSprite.getHeight()/2), new ScaleAtModifier(0.1f, 0.7f, 0.5f, mAssistantAvatarSprite.getWidth()/2, mAssistantAvatarSprite.getHeight()/2));
		mAssistantAvatarSprite.registerEntityModifier(modifier);
		assistantContainer.attachChild(mAssistantAvatarSprite);

		//刷新装备缩略图
		Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(uEquipID,true);
		
		// The card is built with generateEquip2 and attached to the view itself at (10, 120).
		mEquippedThumbnails = new EquippedThumbnails(mEquip);
		mEquippedThumbnails.setPosition(10, 120);
		
		// Same 0 to 1.2 to 1 pop as the swap card, but the first step lasts 0.8 s.
		IEntityModifier mEquipCardModifier = new SequenceEntityModifier(new ScaleAtModifier(0.8f, 0, 1.2f, mEquippedThumbnails.getWidth()/2, mEquippedThumbnails.getHeight()/2), new ScaleAtModifier(0.1f, 1.2f, 1.f, mEquippedThumbnails.getWidth()/2, mEquippedThumbnails.getHeight()/2));
		mEquippedThumbnails.registerEntityModifier(mEquipCardModifier);
		this.attachChild(mEquippedThumbnails);
	}
	
/**
 * Light burst timing: a 0.5417 s wait, then scale 1.845 to 2.05 to 2.214 to 2.583 over 0.1667,
 * 0.125 and 0.1667 s, then a 0.2083 s step to 3.034 while fading out, then a 1 s hold. The total
 * is about 2.21 s.
 */
private IEntityModifier getEquipLightModifier() {
		
		
		IEntityModifier lm1 = new DelayModifier(0.5416666f);
		IEntityModifier lm2 = new ScaleModifier(0.16666666f, 1.8449999f, 2.05f);
		IEntityModifier lm3 = new ScaleModifier(0.125f, 2.05f, 2.214f);
		IEntityModifier lm4 = new ScaleModifier(0.16666666f, 2.214f, 2.583f);
		IEntityModifier lm5 = new ScaleModifier(0.20833333f, 2.583f, 3.034f);
		IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1f, 0f);
		
		IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4, new ParallelEntityModifier(lm5, lm55), new DelayModifier(1));
		
		lm55.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
		});
		
		// When the wait starts, the light is set to its first scale. When the wait ends, it
		// becomes fully opaque and visible.
		lm1.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				lightSprite.setScale(1.8449999f);
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				lightSprite.setAlpha(1);
				lightSprite.setVisible(true);
			}
		});
		
		// When the whole sequence ends, the light is hidden so it does not stay on screen after
		// the fade.
		lm.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				lightSprite.setVisible(false);
			}
		});
		return lm;
	}

	@Override
	public void onEvent(GameEvent aEvent, Object... aArgs) {
		// Runs only for a VIP-grade change to 6 or above while soldiers remain. State 0 is skipped
		// because there is nothing to remove.
		if(aEvent == GameEvent.vip_grade_changed && GameContext.mCurrentVipGrade >= 6 && currentState != 0){
			//Vip等级满足后，移除多余的兵，只剩一次救助
			while(currentState > 1){
				// Fades one soldier per pass until one is left. For example, a state of 4 removes
				// slots 3, 4 and 5, leaving slot 6.
				refreshSoldiers(currentState);
				currentState--;
			}
			
			if(mVipText != null){
				mVipText.setVisible(false);
			}

			// The state is set to 1, the bubble text is updated, and the VIP notice is hidden
			// since it no longer applies.
			currentState = 1;
			bubbleText.setText(International.getString(R.string.daily_rescue_bubble_talk01, currentState));
			// If today's rescue was already used, the button is re-enabled and the texts return to
			// the rescue-available layout. isCanRescue itself is left unchanged.
			if(isCanRescue != 0){
				mLeftTimes.setVisible(false);
				myujiTalk.setText(International.getString(R.string.daily_rescue_message_01));
				mNickNameText.setPosition(140, 394);
				mEquipNameText.setPosition(460, 394);
				rescueOrIncorporateButton.setNormalBg(btnBackgroundEnable);
				registerTouchArea(rescueOrIncorporateButton);
			}
		}
	}
}
