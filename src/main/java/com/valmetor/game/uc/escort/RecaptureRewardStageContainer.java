/*
 * Shows a full-screen overlay that lists the escorted assistants the player can recapture, along
 * with the gold still left, a countdown and one recapture button per assistant. The constructor
 * copies the escort data into fields, builds the background, texts, avatars and buttons, and
 * blocks touches behind the overlay; show() then attaches it to the engine's current scene. When a
 * recapture button is clicked and enough army is on hand, a request is sent to the server. Its
 * response is parsed into AssistantFigures, which are attached to the opposing map player before
 * the overlay closes and a BattleTools battle starts. mCurArmyNum is shared with the event
 * listener, which keeps it current, and close() relies on the scene that show() stored.
 */
package com.valmetor.game.uc.escort;

import android.os.SystemClock;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.HorizontalAlign;

public class RecaptureRewardStageContainer extends AndviewContainer implements GameEventListener{
	private final String TAG = "RecaptureRewardStageContainer";
	
	private Scene mCurrentScene;
	/**
	 * Left x of the first avatar column; the default 133 and the default gap of 57 stay in force
	 * when three or more assistants are listed.
	 */
	private int startX = 133;
	private int gap = 57;
	private AndButton3 mCloseButton;
	private Sprite mTitleSprite;
	private Sprite mRankSprite;
	private Sprite mName;
	/**
	 * Sum of the army attribute over the player's own five avatar figure slots, filled in initBg.
	 */
	private int mSelfFightNeedArmyNum; 
	private RecaptureRewardDatas mRecaptureRewardDatas;
	private ArrayList<RobMapplayer> mMapPlayers;
	/**
	 * Passed as the prop list to BattleTools when the battle starts; nothing in this class adds to
	 * it.
	 */
	private ArrayList<SkillOrProp> mTakenProps = new ArrayList<SkillOrProp>(4);
	/**
	 * Army the player currently has; initBg sets it, and game_resource_update events refresh it so
	 * the button check sees purchases made after the overlay opened.
	 */
	private int mCurArmyNum;
	private int tentID;
	/**
	 * Army cost of one recapture for the player's level; each recapture button compares
	 * mCurArmyNum against it.
	 */
	private float mRecaptureNeedArmyNum;
	private ResourceFacade mResource;
	private PreviewAvatarSprite[] mPreviewAvatars;
	private ArrayList<AssistantFigure> escortAssistants ;
	
	private ChangeableText mLeftTime;
	private ChangeableText  mTipAboutGetGoldNum;
	private ChangeableText mGoldValueText;
	private Sprite mBottomTipBg;
	/**
	 * Countdown length in seconds taken from the escort, measured from mCountTimeStamp; mShowTime
	 * is the remaining value recomputed every frame.
	 */
	private int mCountTime;
	private long mCountTimeStamp;
	private int mShowTime;
	private int mEscortPlayerRank ;//主将品质
	private int mCanBeRecaptureNum;//可被抢的助玩者人数
	/**
	 * Same value as mEscortPlayerRank; quality - 1 is the index passed to the gold reward lookups.
	 */
	private int quality;
	/**
	 * Set by show and close; it keeps onEvent from running closeBuy on an overlay that is already
	 * closed.
	 */
	private boolean mClosed;
	
	private EscortMapPlayer mEscortMapPlayer;
	public RecaptureRewardStageContainer(RecaptureRewardDatas recaptureRewardDatas) {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		// Registers for game events so the army count and the not-enough-resources event reach
		// onEvent.
		GameContext.getGameEventDispatcher().registerListener(this);
		mResource = GameContext.getResourceFacade();
		// Every field below must be set before initBg runs, because initBg reads quality,
		// mEscortMapPlayer, escortAssistants and mCanBeRecaptureNum.
		mRecaptureRewardDatas = recaptureRewardDatas;
		mMapPlayers = mRecaptureRewardDatas.getRobMapplayers();
		escortAssistants = mRecaptureRewardDatas.getEscortAssistants();
		mEscortMapPlayer = mRecaptureRewardDatas.getEscortMapPlayer();
		mEscortPlayerRank = mEscortMapPlayer.getZhujiangQuality();
		tentID = mEscortMapPlayer.getTentID();
		mCanBeRecaptureNum = escortAssistants.size();
		quality = mEscortMapPlayer.getZhujiangQuality();
		
		// The countdown is timed from construction, so the remaining time shown is the escort time
		// minus the seconds since this object was created.
		mCountTimeStamp = SystemClock.elapsedRealtime();
		mCountTime = mEscortMapPlayer.getScortTime();
		AndLog.d(TAG, "mCountTime=" + mCountTime);
		initBg();
		initButton();
		
		// 屏蔽背后的点击事件
		AndButton3 maskButton3 = new AnimButton(
				LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		// The mask is attached after all other children, which places it last in the child list;
		// it is registered as a touch area so it takes the taps.
		attachChild(maskButton3);
		registerTouchArea(maskButton3);
		
	}
	
	private void initBg(){
		AndviewContainer bg = UiTools.getStageBattleBg();
		bg.setPosition(0, 25);
		attachChild(bg);
		
	    mTitleSprite = new Sprite(323, 41 ,GameContext.getResourceFacade().getTextureRegion("jb_tittle05.png"));
		attachChild(mTitleSprite);
		
		initZhujiangRankSprite();//初始化主将品质等级的图片
		
		   //初始化剩余金币
		  Text mText = new Text(0, 0, ResourceFacade.font_brown_18,"剩余金币:");
		  mText.setPosition(170 , 110);
		  attachChild(mText);
		  
	      // Gold left is the full reward minus the per-robbery amount times the number of
	      // robberies; with reward 1000, rob reward 200 and 2 robberies the text shows 800 - 200*2
	      // = 600 after rounding.
	      float rewardNum = GameContext.getRewardGold(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level), quality - 1);
	      AndLog.d(TAG, "rewardNum=" + rewardNum);
	      float robNum = GameContext.getRobReward(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level), quality - 1) * mEscortMapPlayer.getBeRobbedTime();
	      AndLog.d(TAG, "robnum=" + robNum);
	      float leftNum = rewardNum - robNum;
	      AndLog.d(TAG, "leftNum=" + leftNum);
	      mGoldValueText = new ChangeableText(0, 0, ResourceFacade.font_brown_24, String.valueOf(Math.round(leftNum)));
	      // Places the number just after the label, overlapping it by 10 pixels, and centres it
	      // vertically on the label's height.
	      mGoldValueText.setPosition(mText.getX() + mText.getWidth() - 10, mText.getY() + (mText.getHeight()-mGoldValueText.getHeight())/2);
	      attachChild(mGoldValueText);
	   
	      	    
	    // mShowTime is still 0 at this point; onManagedUpdate writes the real remaining time on
	    // the first update.
	    String times = StringUtil.convertCountDownTime(mShowTime);
		mLeftTime = new ChangeableText(370, 103, ResourceFacade.font_brown_24, International.getString(R.string.husong_lefttime) + times);
		attachChild(mLeftTime);
		 
		 mBottomTipBg = new Sprite(194,321,GameContext.getResourceFacade().getTextureRegion("jb_short.png"));
		 attachChild(mBottomTipBg);
		 // Width is forced to 500 and the sprite is then centred on an 800-wide layout, giving x =
		 // (800 - 500) / 2 = 150.
		 mBottomTipBg.setWidth(500);
		 mBottomTipBg.setPosition((800 -mBottomTipBg.getWidth())/2, 321);
		 
		 AvatarFigure avatarFigure;
		 // Goes through avatar slots 0 to 4 and skips empty ones.
		 for(int i = 0; i < 5; i++){
			 avatarFigure = GameContext.getUser().getAvatarFigure(i);
			 if(avatarFigure != null){
				 mSelfFightNeedArmyNum += avatarFigure.getTotalAttrib(Player.Attrib.army);
			 }
		 }
		
		 float number = GameContext.getRecaptureConsumeArmy(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level));
		 // Army cost rounded for display; the tip text is formatted with this cost and the rounded
		 // gold from one robbery.
		 int reward = Math.round(number);
		 int gold = Math.round(GameContext.getRobReward(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level), quality - 1));
		 AndLog.d(TAG, "gold=" + gold);
		 mTipAboutGetGoldNum = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.husong_canbe_robnum, reward, gold));
		 // Coordinates are relative to mBottomTipBg because the text is attached as its child, so
		 // this centres it inside the strip.
		 mTipAboutGetGoldNum.setPosition((mBottomTipBg.getWidth() - mTipAboutGetGoldNum.getWidth())/2, (mBottomTipBg.getHeight() - mTipAboutGetGoldNum.getHeight())/ 2);
		 mBottomTipBg.attachChild(mTipAboutGetGoldNum);
		 
		 mCurArmyNum =  GameContext.getGameResourceDatabase().getResource(GameResourceType.army);
		 // Read as a float, while the tip above shows a rounded copy of the same cost.
		 mRecaptureNeedArmyNum = GameContext.getRecaptureConsumeArmy(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level));
		 
		 AndLog.d(TAG, "mCurArmyNum=" + mCurArmyNum);
		 AndLog.d(TAG, "mSelfFightNeedArmyNum=" + mSelfFightNeedArmyNum);
		 AndLog.d(TAG, "mRecaptureNeedArmyNum=" + mRecaptureNeedArmyNum);
		 
		
		 initAvaterSprites();
	}

	/**
	 * Detaching first means a second show call does not attach the overlay twice; the scene is
	 * saved so that close can unregister from it.
	 */
	public void show(){
		mClosed = false;
		UiTools.showLoadingView(false);
		UiTools.showBlackMaskOnScene(true);
		this.detachSelf();
		mCurrentScene = GameContext.getEngine().getScene();
		mCurrentScene.attachChild(this);
		mCurrentScene.registerTouchArea(this);
	}
	
	
	/**
	 * 初始化主将品质等级图片
	 */
	private void initZhujiangRankSprite(){
		if(mEscortPlayerRank == 1){
			mRankSprite = new Sprite(60, 93 ,GameContext.getResourceFacade().getTextureRegion("jm_dengjiC.png"));
			mName = new Sprite(mRankSprite.getWidth() + 60, 114, GameContext.getResourceFacade().getTextureRegion("jb_card01.png"));
		}else if(mEscortPlayerRank == 2){
			mRankSprite = new Sprite(60, 93 ,GameContext.getResourceFacade().getTextureRegion("jm_dengjiB.png"));
			mName = new Sprite(mRankSprite.getWidth() + 60, 114, GameContext.getResourceFacade().getTextureRegion("jb_card02.png"));
		}else if(mEscortPlayerRank == 3){
			mRankSprite = new Sprite(60, 93 ,GameContext.getResourceFacade().getTextureRegion("jm_dengjiA.png"));
			mName = new Sprite(mRankSprite.getWidth() + 60, 114, GameContext.getResourceFacade().getTextureRegion("jb_card03.png"));
		}else if(mEscortPlayerRank == 4){
			mRankSprite = new Sprite(60, 93 ,GameContext.getResourceFacade().getTextureRegion("jm_dengjiS.png"));
			mName = new Sprite(mRankSprite.getWidth() + 60, 114, GameContext.getResourceFacade().getTextureRegion("jb_card04.png"));
		}
		
		if(mRankSprite != null){
			attachChild(mRankSprite);
		}
		
		if(mName != null){
			attachChild(mName);
		}
	}
	private void initButton() {
		// The close button plays the close sound and goes through close(), so the map state reset
		// also happens on a manual close.
		mCloseButton = new AndButton3(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				RecaptureRewardStageContainer.this.close();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("jm_close.png")));
		mCloseButton.setPosition(688, 88);
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
	}
	
	/**
	 * Must follow show(), because it unregisters from mCurrentScene, which only show() assigns. It
	 * also sets the state of the self map scene's current map to 1 when that map exists.
	 */
	public void close() {
		mClosed = true;
		UiTools.showLoadingView(false);
		UiTools.showBlackMaskOnScene(false);
		this.detachSelf();
		mCurrentScene.unregisterTouchArea(RecaptureRewardStageContainer.this);	
		if(GameContext.getSelfMapScene() != null && GameContext.getSelfMapScene().getCurrentMap() != null){
			GameContext.getSelfMapScene().getCurrentMap().setState((byte) 1);
		}
	}
	
	/**
	 * Used when the game reports that food, army or gold is short. It unregisters from the
	 * engine's current scene rather than the stored one, then switches to the home scene.
	 */
	private void closeBuy(){
		mClosed = true;
		UiTools.showLoadingView(false);
		UiTools.showBlackMaskOnScene(false);
		this.detachSelf();
		GameContext.getEngine().getScene().unregisterTouchArea(RecaptureRewardStageContainer.this);
		UiTools.showBlackMaskOnScene(false);
		GameContext.setCurrentScene(GameContext.mHomeScene);
	}
	
	/**
	 * Builds one column per escorted assistant. Column i starts at startX + i*(150+gap). For one
	 * assistant x = 343. For two: 187 and 187 + 256 = 443. For three: 133, 340 and 547. Avatars
	 * sit 20 pixels in, and names and buttons are centred at offset 75.
	 */
	private void initAvaterSprites(){
		mPreviewAvatars = new PreviewAvatarSprite[mCanBeRecaptureNum];
		switch (mCanBeRecaptureNum) {
		case 1:
			startX = 343;
			break;
		case 2:
			startX = 187;
			gap = 106;
			break;		
		default:
				break;
		}
		for (int i = 0; i < mCanBeRecaptureNum; ++i) {
			// Index i is used for both escortAssistants and mMapPlayers, so the two lists must
			// line up entry for entry.
			mPreviewAvatars[i] = new PreviewAvatarSprite(escortAssistants.get(i));
			mPreviewAvatars[i].setScale(0.4f);
			mPreviewAvatars[i].setPosition(startX + i * 150 + gap*i+ 20, 155);
			mPreviewAvatars[i].setFlippedHorizontal(true);
			attachChild(mPreviewAvatars[i]);
			
			// The nation badge is a child of the avatar, so it inherits the avatar's 0.4 scale;
			// scaling the badge by 2 gives an on-screen size of 0.8.
			Sprite nationSprite = getNationSprite(escortAssistants.get(i).getGroup());
			
			if(nationSprite != null){
				mPreviewAvatars[i].attachChild(nationSprite);
				nationSprite.setPosition(0, 0);
				nationSprite.setScaleCenter(0, 0);
				nationSprite.setScale(2);
			}
			
			AndLog.i(TAG, "level="+escortAssistants.get(i).getUser().getAvatarFigure().getAttrib(Player.Attrib.level));
			AndLog.i(TAG, "name="+escortAssistants.get(i).getUser().getNickName());
			Text name = new Text(0, 0, ResourceFacade.font_brown_18, "Lv" + escortAssistants.get(i).getAttrib(Player.Attrib.level) + ":" + escortAssistants.get(i).getUser().getNickName());
			name.setPosition(startX + i * 150+gap*i  + 75 - name.getWidth() / 2 , 274);
			attachChild(name);
			
			Sprite icon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("sumpower.png"));
			AndLog.i(TAG, "force="+escortAssistants.get(i).getAtkScore());
			Text force = new Text(0, 0, ResourceFacade.font_white_18,  String.valueOf(escortAssistants.get(i).getAtkScore()));
			// Centres the icon and the score together around the column centre, using the scaled
			// widths of the icon and the text.
			icon.setPosition(startX + i * 150+gap*i  + 70- icon.getWidth() * 0.4f / 2 - force.getWidth() * 0.69f / 2-10, 296);
			force.setPosition(icon.getX() + icon.getWidth(), 297);
			attachChild(icon);
			attachChild(force);
			
			// A final copy of the loop index, captured by the button's anonymous class.
			final int temp = i;
			ChangeableText mButtonContent = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.husong_button_robbed), HorizontalAlign.CENTER , 4);
			AnimButton mRecaptureButton = new AnimButton(82f, 30f){
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					// Too little army shows a toast and, if one exists, the army quick-buy dialog.
					// Otherwise the chosen assistant is stored in
					// GameContext.mCurrentRobAvatarFigure and its details are requested.
					if(mCurArmyNum < mRecaptureNeedArmyNum){
						GameContext.toast("士兵不足，无法抢回。");
						 QuickBuyResourceDialog dialog = GameContext.getArmyQuickBuyDialog();
						 if(dialog != null){
							 dialog.show();
						 }
						
					}else{
						GameContext.mCurrentRobAvatarFigure = escortAssistants.get(temp);
						requestRecaptureAssistantsInfo(escortAssistants.get(temp) , mMapPlayers.get(temp));
					}	
				}      
			};
			Sprite bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
			bg.setSize(82, 30);
			mRecaptureButton.setNormalBg(bg);
			mRecaptureButton.setContent(mButtonContent);
			mRecaptureButton.setPosition(startX + i * 150+gap*i  + 75 - mRecaptureButton.getWidth() / 2, 224);
			attachChild(mRecaptureButton);
			registerTouchArea(mRecaptureButton);	
		}
	}
	
	/**
	 * Groups 0 to 3 map to badge images; any other group returns null, which initAvaterSprites
	 * checks before attaching.
	 */
	public Sprite getNationSprite(int nation){
		Sprite nationSprite = null;
		switch (nation) {
		case 0:
			nationSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_wei.png"));
			break;
		case 1:
			nationSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_shu.png"));
			break;
		case 2:
			nationSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_wu.png"));
			break;
		case 3:
			nationSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_ta.png"));
			break;
		default:
			break;
		}
		return nationSprite;
	}

	/**
	 * Clamps negative remaining time to 0 and hides the label once the countdown has run out;
	 * otherwise it rewrites the label with the prefix and the formatted time.
	 */
	private void refreshCountDown() {
		if (mShowTime <= 0) {
			mShowTime = 0;
			mLeftTime.setVisible(false);
		} else {
			mLeftTime.setVisible(true);
			String times = new StringBuilder(International
					.getString(R.string.husong_lefttime)).append(StringUtil
					.convertCountDownTime(mShowTime)).toString();
			
			mLeftTime.setText(times);
		}
	}
	
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera){
		if(mLeftTime != null){
			mLeftTime.onDraw(pGL, pCamera);
		}
		super.doDraw(pGL, pCamera);
	}
	
	
	@Override
	protected void onManagedUpdate(float pSecondsElapsed){
		if(mLeftTime != null){
			// Integer division happens before 0.5 is added, so the cast truncates to whole elapsed
			// seconds. For example, with mCountTime 120 and 2999 ms elapsed, 2999/1000 = 2, 2.5
			// becomes 2, and 118 is shown.
			mShowTime = mCountTime - (int) ((SystemClock.elapsedRealtime() - mCountTimeStamp) / 1000L + 0.5);
			refreshCountDown();
			mLeftTime.onUpdate(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}
	
	/*
	 * 请求抢回助阵武将信息
	 */
	private void requestRecaptureAssistantsInfo(final AssistantFigure assistantFigure, final RobMapplayer mapplayer){
		if (GameContext.getClient().isConnected()) {
			UiTools.showLoadingView(true);
			final LRSGClient client = GameContext.getClient();
			Request request = RequestFactory
					.createRequest(CommandID.request_recapture_assistants_info);
			request.addField(new Field((byte) 10, (int) mapplayer.getUser().getID()));
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					// A response code of 0 means success; any other code, or a send failure, hides
					// the loading view and shows the failure toast.
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						ArrayList<AssistantFigure> avaterfigures =  initAssistantAvaterFigure(assistantFigure ,response);//解析数据，并添加到avatarfigure
						if (avaterfigures == null) {
							UiTools.showLoadingView(false);
							GameContext.toast("请求夺回数据失败");
							return;
						}
						for(int i = 0; i < avaterfigures.size(); i++){
							// Each parsed assistant is added to the map player's user under its
							// order in war, so two entries with the same order end up in the same
							// slot.
							mapplayer.getUser().addAssistant(avaterfigures.get(i).getOrderInWar() ,avaterfigures.get(i));
						}
						//获取敌方武将兵力
						int enemyArmyNum = 0;
						AssistantFigure buffAssistant ;
						for(int i = 0; i < avaterfigures.size(); i++){
							buffAssistant = avaterfigures.get(i);
							if(buffAssistant != null){
								enemyArmyNum += buffAssistant.getTotalAttrib(Player.Attrib.army);
							}
						
						}
						// The enemy's maximum army is the sum of the parsed assistants' armies
						// plus the escorted assistant's army; for example 300 + 500 + 400 = 1200.
						enemyArmyNum += assistantFigure.getTotalAttrib(Player.Attrib.army);
						mapplayer.getUser().getAvatarFigure().setMaxArmy(enemyArmyNum);
						ArrayList<Equip> assistantEquips ;
						for(int i = 0; i< avaterfigures.size(); i++){
							// Each assistant is looked up again through the user by assistant ID,
							// and the equipment list set during parsing is put on it.
							assistantEquips = mapplayer.getUser().getAssistant(avaterfigures.get(i).getAssistantID()).getAssistantEquips();
							if(assistantEquips.size() > 0 && assistantEquips != null){
								for(int j =0; j < assistantEquips.size(); j++){
									mapplayer.getUser().getAssistant(avaterfigures.get(i).getAssistantID()).putonEquip(assistantEquips.get(j));
								}
							}
						}
						// Closing is posted to the engine's update thread, so the overlay is
						// detached there rather than inside the network callback.
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								close();
							}
						});
						GameContext.toast("开始战斗!");
						UiTools.showLoadingView(false);
						UiTools.showInvisibleMaskOnCurrentScene(true);
						// Starts the battle against the map player with the empty prop list, the
						// tent ID and the escort's main general ID; the other arguments are passed
						// as constants.
						new BattleTools(mapplayer, GameContext.getSelfMapScene(),
								mTakenProps, false, false, 0, 1,tentID,mEscortMapPlayer.getZhuJiangID());	
						UiTools.showLoadingView(false);	
						UiTools.showInvisibleMaskOnCurrentScene(true);					
					} else {
						UiTools.showLoadingView(false);
						GameContext.toast("请求夺回数据失败");
						AndLog.d(TAG, "请求夺回界面失败");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					UiTools.showLoadingView(false);
					GameContext.toast("请求夺回数据失败");
					AndLog.d(TAG, "请求夺回界面失败");
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	/*
	 * 通过协议解析出被抢玩家的数据
	 */
	private ArrayList<AssistantFigure> initAssistantAvaterFigure(
			AssistantFigure figure, Response response) {
		ArrayList<Field> playerList = response.getFields((byte) 62);
		ArrayList<AssistantFigure> avatarFigures = new ArrayList<AssistantFigure>();
		EquipGenerateTable mEquipGenerateTable = GameContext
				.getConfigTableFacade().EquipGenerateTable;
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade()
				.AssistantsTable;
		AndLog.d(TAG, "initAssistantAvaterFigure.size=" + playerList.size());
		ArrayList<Equip> assistantEquips;
		AssistantFigure assistantFigure ;
		try {
			for (int i = 0; i < playerList.size(); i++) {
				ByteStreamReader reader = new ByteStreamReader(playerList
						.get(i).getValue());
				int assistantID = reader.getInt();
				String assistantName = mAssistantsTable
						.getAssistantName(assistantID);
				// The assistant's display name comes from the assistants config table by ID, not
				// from the stream.
				User user = new User(assistantID, assistantName);
				AndLog.d(TAG, "assistantID=" + assistantID);
				AndLog.d(TAG, "assistantName=" + assistantName);

				assistantEquips = new ArrayList<Equip>();
				assistantFigure = new AssistantFigure(user ,assistantID);
				short level = reader.getShort();
				AndLog.d(TAG, "level=" + level);
				byte existEquip = reader.getByte();
				byte temp = 1;
				// 按位标记各部位是否有装备：头、身、马、武器
				for (int j = 0; j < 4; j++, temp <<= 1) {
					if ((temp & existEquip) == temp) {
						String head;
						String cloth;
						String horse;
						String weapon;
						String[] buffEquipinfo;
						String[] buffClothinfo;
						String[] buffHorseinfo;
						String[] buffWeaponinfo;
						switch (j) {
						case 0:
							head = reader.getString();
							buffEquipinfo = mEquipGenerateTable
									.getAnimBySid(head);
							// Equipment level is copied from the same slot of the escorted
							// assistant when it has equipment there; otherwise it defaults to 1.
							if (figure != null
									&& figure
											.getEquip(AvatarFigure.Position.head) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head,
										buffEquipinfo[0],
										"", figure
												.getEquip(
														AvatarFigure.Position.head)
												.getLevel()));

								assistantEquips.add(new Equip((byte) 0,head,
										buffEquipinfo[0],
										"", figure
												.getEquip(
														AvatarFigure.Position.head)
												.getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head,
										buffEquipinfo[0], "", 1));
								assistantEquips.add(new Equip((byte) 0,head,
										buffEquipinfo[0], "", 1));
							}

							break;
						case 1:
							cloth = reader.getString();
							buffClothinfo = mEquipGenerateTable
									.getAnimBySid(cloth);
							if (figure != null
									&& figure
											.getEquip(AvatarFigure.Position.body) != null) {
								// Only body equipment uses the second animation entry from the
								// equip table; the other three slots pass an empty string.
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth,
										buffClothinfo[0],
										buffClothinfo[1],
										figure.getEquip(
												AvatarFigure.Position.body)
												.getLevel()));
								assistantEquips.add(new Equip((byte) 1,cloth,
										buffClothinfo[0],
										buffClothinfo[1],
										figure.getEquip(
												AvatarFigure.Position.body)
												.getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth,
										buffClothinfo[0],
										buffClothinfo[1], 1));
								assistantEquips.add(new Equip((byte) 1,cloth,
										buffClothinfo[0],
										buffClothinfo[1], 1));
							}

							break;
						case 2:
							horse = reader.getString();
							buffHorseinfo = mEquipGenerateTable
									.getAnimBySid(horse);
							if (figure != null
									&& figure
											.getEquip(AvatarFigure.Position.horse) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse,
										buffHorseinfo[0],
										"", figure
												.getEquip(
														AvatarFigure.Position.horse)
												.getLevel()));
								assistantEquips.add(new Equip((byte) 2,horse,
										buffHorseinfo[0],
										"", figure
												.getEquip(
														AvatarFigure.Position.horse)
												.getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse,
										buffHorseinfo[0], "", 1));
								assistantEquips.add(new Equip((byte) 2,horse,
										buffHorseinfo[0], "", 1));
							}

							break;
						case 3:
							weapon = reader.getString();
							buffWeaponinfo = mEquipGenerateTable
									.getAnimBySid(weapon);
							if (figure != null
									&& figure
											.getEquip(AvatarFigure.Position.weapon) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon,
										buffWeaponinfo[0],
										"", figure
												.getEquip(
														AvatarFigure.Position.weapon)
												.getLevel()));
								assistantEquips.add(new Equip((byte) 3,weapon,
										buffWeaponinfo[0],
										"", figure
												.getEquip(
														AvatarFigure.Position.weapon)
												.getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon,
										buffWeaponinfo[0], "", 1));
								assistantEquips.add(new Equip((byte) 3,weapon,
										buffWeaponinfo[0], "", 1));
							}
							break;
						default:
							break;
						}

					}
				}

				// These reads must stay in this exact order and width to match the stream; any
				// mismatch throws, and the list becomes null.
				int atk = reader.getInt();
				int def = reader.getInt();
				int hp = reader.getInt();
				int maxhp = reader.getInt();
				int army = reader.getInt();
				byte order = reader.getByte();
				//技能等级
				int skillLevel = reader.getInt();
				int skillTeachLevel = reader.getInt();
				//技能学习进度
				int skillExp = reader.getInt();
				int mXGValue = reader.getInt();

				// The teach level is stored globally by assistant ID instead of on the figure.
				GameContext.setEnemySkillTeachLevelInfo(assistantID, skillTeachLevel);
				AndLog.i(TAG, "order="+order);
				// The short read as level is passed to setQuanlity.
				assistantFigure.setQuanlity(level);
				assistantFigure.setAttrib(Player.Attrib.atk, atk);
				assistantFigure.setAttrib(Player.Attrib.def, def);
				assistantFigure.setAttrib(Player.Attrib.life, hp);
				assistantFigure.setAttrib(Player.Attrib.army, army);
				assistantFigure.setOrderInWar(order);
				assistantFigure.setMaxHp(maxhp);
				assistantFigure.setAssistantEquips(assistantEquips);
				assistantFigure.setmSkillLevel(skillLevel);
				assistantFigure.setmCurrentSkillExperence(skillExp);
				assistantFigure.setmXGValue(mXGValue);
				
				AndLog.d(TAG, "maxHp=" + maxhp);
				AndLog.d(TAG, "hp=" + hp);

				for (int k = 0; k < assistantEquips.size(); ++k) {
					AndLog.d(TAG,
							"assistantEquips=" + assistantEquips.get(k));
				}
				avatarFigures.add(assistantFigure);

			}
		} catch (Exception e) {
			AndLog.e(TAG, e.toString());
			avatarFigures = null;
		}
		return avatarFigures;
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.food_army_gold_not_enough && !mClosed) {
			closeBuy();
		}
		if(event == GameEvent.game_resource_update){
			mCurArmyNum =  GameContext.getGameResourceDatabase().getResource(GameResourceType.army);
			AndLog.d(TAG, "mCurArmyNum=" + mCurArmyNum);
		}
	}

}
