/*
 * Builds a modal panel for robbing an escort: it shows the escort owner's name, their VIP grade, a
 * random flavour line and the escort avatar, and offers a button that starts the rob. The
 * constructor reads the army stock and the rob cost, lays out the parts, and registers a
 * screen-sized button last. A click on the rob button checks the army count and how often the
 * target has been robbed. It then routes by UID to a direct battle, to an NPC battle, or to a
 * server query whose reply decides the battle. GameContext.isCanClick acts as a shared click lock:
 * the click clears it, and the failure paths and the battle paths set it back. As a
 * GameEventListener, the panel keeps its army count current and closes itself when a
 * resource-shortage event arrives.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * @brief 随机抢夺界面信息
 * */
public class RobPlayerContainerView extends AndviewContainer implements GameEventListener {
	private final String TAG = "RobPlayerContainerView";
	
	/** 背景图像容器 */
	private AndviewContainer mBackground;
	/** 界面宽度  */ 
	private static final int WIDTH = 383;
	/** 界面高度  */
	private static final int HEIGHT = 289;
	
	/** 关闭窗口按钮 */
	private AndButton3 mCloseButton;
	/** VIP 等级符号 */
	private Sprite mVipSprite = null;
	/**显示VIP等级的数字*/
	private ColorfulNumber mVipNumber;
	
	// 右侧预览界面
	/** 预览界面角色形象 */
	private PreviewAvatarSprite mPreviewAvatars;
	// 左侧属性描述 
	public static String[] mPlayerDes = {"此人武力虽高，但\n却连20以内加减法\n都会算错，此番劫\n镖也许能成功。",
									     "此人平时看似雄姿\n英发，但是有时候\n会不穿内裤出门，\n此番劫镖也许能成\n功。",
									     "此人虽然平时熟读\n诗书，可是抠脚的\n毛病总也改不了。\n此番劫镖也许能成\n功。",
									     "此人看似威风凛凛\n，但最大爱好却是\n玩少女恋爱游戏。\n此番劫镖也许能成\n功。",
									     "此人虽力大无穷，\n但睡觉时总爱抱着\n小熊娃娃，此番劫\n镖也许能成功。",
									     "此人虽自称君子，\n但看到小萝莉时眼\n神却令人惋惜。此\n番劫镖也许能成功\n。", 
									     "此人虽自诩无敌，\n但经常看韩剧看到\n鼻涕眼泪一大把。\n此番劫镖也许能成\n功。", 
									     "此人消息灵通，但\n经常散布别人的绯\n闻，遭人唾弃，此\n番劫镖也许能成功\n。",
									     "此人心思敏捷，但\n常在别人看戏时候\n剧透，人尽恨之，\n此番劫镖也许能成\n功。",   
									     "此人骑术高超，但\n听说此次运镖踩到\n过十次狗屎，此番\n劫镖也许能成功。\n",
									     "此人豪气冲天，但\n喝多后经常哭着裸\n奔，此番劫镖也许\n能成功。",
									     "此人见多识广，但\n膝盖中了一箭后变\n得多愁善感，此番\n劫镖也许能成功。\n",
									     "此人自称难逢敌手\n，但据说是练了什\n么花什么宝典，此\n番劫镖也许能成功\n。"};
	/** 玩家的类型描述 */
	private ChangeableText mPlayerDesText;
	
	// 底部按钮，劫镖成本，开始拦截。
	/** 拦截按钮 */
	private AnimButton mRevenge; //劫镖按钮
	/** 底部提示文字*/
	private ChangeableText mTipAboutGetGoldNum;
	
	/** 当前士兵数量。 */
	private int mCurArmyNum;
	/** 劫镖本身需求的士兵数量。 */
	private float mRobNeedArmyNum; 
	/** 自己战斗所需要的士兵数量。 */
	private int mSelfFightNeedArmyNum; 
	/**
	 * The avatar shown in the preview; it is also stored as GameContext.mCurrentRobAvatarFigure
	 * just before a battle starts.
	 */
	private AssistantFigure mFigure;
	/**
	 * Helper figures taken from the map player; their count becomes npcNum.
	 */
	private ArrayList<AssistantFigure> mAvatarFigures ;
	/**
	 * Passed unchanged to every BattleTools call; nothing in this class adds to it.
	 */
	private ArrayList<SkillOrProp> mTakenProps = new ArrayList<SkillOrProp>(4);	//带的物品
	private int npcNum;
	/**
	 * In the server-checked path, 0 sends the battle to the self map scene, and any other value
	 * sends it to the friend map scene.
	 */
	private byte mFromFriend = 0;
	/**
	 * Filled only by show(), so close() must not run before show() has been called.
	 */
	private Scene mCurrentScene;
	private RobMapplayer mMapPlayer;
	private FriendPlayer mFriendPlayer;
    private int UID;
	/**
	 * Set by close() and closeBuy() so that a later shortage event does not close the panel a
	 * second time.
	 */
	private boolean mClosed;

	public RobPlayerContainerView(RobMapplayer mapPlayer, FriendPlayer friendPlayer, int uid ,AssistantFigure figure)
	{
		// Registered first, so army updates that arrive during setup already reach onEvent.
		GameContext.getGameEventDispatcher().registerListener(this);
		mMapPlayer = mapPlayer;
		mFriendPlayer = friendPlayer;
		UID = uid;
		mFigure = figure;
		AndLog.i(TAG, "UID=" + UID);
		mFromFriend = mMapPlayer.getFromRobFriend();
		mAvatarFigures = mMapPlayer.getAssistantFigures();
		npcNum = mAvatarFigures.size();
		mFromFriend = mMapPlayer.getFromRobFriend();
		AndLog.i(TAG, "num=" + npcNum);
		// Must run before initRobButton, because it fills mCurArmyNum and mRobNeedArmyNum, which
		// the rob button compares and logs.
		initBg();
		initLeftContent();
		initPreviewSprite();
		initRobButton();
        
        // Covers the full screen size and is attached and registered after the panel's own
        // buttons.
        AndButton3 maskButton3 = new AnimButton(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);  
        attachChild(maskButton3);
        registerTouchArea(maskButton3);
	}
	
	/**
	 * @brief 初始化背景图像
	 * */
	private void initBg(){
		// Army stock at open time; onEvent refreshes it afterwards, so the click check uses the
		// latest value.
		mCurArmyNum = GameContext.getGameResourceDatabase().getResource(GameResourceType.army);
		// Rob cost is derived from the player's own level. It is kept as a float for the
		// comparison and truncated for display.
		mRobNeedArmyNum = GameContext.getRobConsumeArmy(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level));
		mBackground = UiTools.getWhiteGray4RectWhitCloudmark(WIDTH, HEIGHT);
		attachChild(mBackground);
		
		// Centres the panel on an 800x480 canvas: with a 383x289 background it lands at (208.5,
		// 95.5).
		mBackground.setPosition((800-mBackground.getWidth())/2, (480-mBackground.getHeight())/2);
		//关闭按钮
		mCloseButton = new AndButton3(55, 54){
			// Plays the close sound and shows the guide again before the delayed detach in
			// close().
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);

				GuideSystem.getInstance().show();
				close();
			}
		};
		mCloseButton.setContent(new Sprite(0, 0, 
				GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		// Screen coordinates, because the button is attached to this view and not to the
		// background.
		mCloseButton.setPosition(540, 95);
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);

		//这部分便是底部的一条行字

		//需要的资源个数
		int total = (int)mRobNeedArmyNum;
		AndLog.d(TAG, "consumeArmy=" + GameContext.mRobConsumeArmyNum);
		
		mTipAboutGetGoldNum = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.jiebiao_need_army_tip));
		mBackground.attachChild(mTipAboutGetGoldNum);
		// The cost row is chained: the tip text is centred at y=209, the army icon starts at the
		// tip's right edge, and the number starts at the icon's right edge.
		mTipAboutGetGoldNum.setPosition((mBackground.getWidth() - mTipAboutGetGoldNum.getWidth())/2, 209);
		
		Sprite mArmySprite = new Sprite(mTipAboutGetGoldNum.getX() + mTipAboutGetGoldNum.getWidth(), mTipAboutGetGoldNum.getY(), GameContext.getResourceFacade().getTextureRegion("l01.png"));
		mBackground.attachChild(mArmySprite);
		
		// Shows the truncated cost, so a cost of 12.7 reads as "12".
		ChangeableText mTotalChangeableText = new ChangeableText(mArmySprite.getX() + mArmySprite.getWidth(), mTipAboutGetGoldNum.getY(), ResourceFacade.font_white_22, String.valueOf(total));
		mBackground.attachChild(mTotalChangeableText);
		
		// The title is the friend player's nickname followed by "的护送队" (escort team), centred at
		// y=26.
		String nameString1 = 
			new StringBuilder(String.valueOf(mFriendPlayer.getUser().getNickName()))
		            .append("的护送队").toString();
	    
		Text nameText1 = new Text(0, 0, ResourceFacade.font_white_22, nameString1);
		nameText1.setPosition((mBackground.getWidth() - nameText1.getWidth()) / 2, 26);
		mBackground.attachChild(nameText1);
		
		refreshVipNumber();
	}

	/**
	 * Creates the VIP sprite and number only on the first call; every call then sets the digits
	 * from GameContext.getFriendVipGrade(UID).
	 */
	private void refreshVipNumber() {
		if(mVipSprite == null) {
			mVipSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("VIP_2.png"));
			mVipSprite.setPosition(215 , 120);
			mVipSprite.setScale(0.8f);
			mVipSprite.setScaleCenter(mVipSprite.getWidth() /2 , mVipSprite.getHeight() /2 );
			mVipNumber = new ColorfulNumber("g_");
			// The number sits 8 px left of the sprite's right edge and 4 px down. The sprite is
			// attached after it, so the sprite draws on top where the two overlap.
			mVipNumber.setPosition(mVipSprite.getX() + mVipSprite.getWidth() - 8
									, mVipSprite.getY() + 4);
			mVipNumber.setScale(0.8f);
			mVipNumber.setScaleCenter(mVipNumber.getWidth() / 2, mVipNumber.getHeight() / 2);
			
			attachChild(mVipNumber);
			attachChild(mVipSprite);
			
		}
		AndLog.d(TAG, "Uid:" +UID);
		int vipNum = GameContext.getFriendVipGrade(UID);
		mVipNumber.setNumber(vipNum);

	}
	
	/**
	 * @brief 初始化左侧描述信息
	 * */
	private void initLeftContent(){
		//左侧背景图
		AndviewContainer mLeftBlackGrayBg = UiTools.getBlackGrayRect(176, 145);
		mLeftBlackGrayBg.setPosition(240, 157);
		attachChild(mLeftBlackGrayBg);
		
		// Math.random() lies in [0,1), so with 13 entries the index is 0..12; for example, 0.999 ×
		// 13 = 12.98 truncates to 12.
		int random = (int)(Math.random() * mPlayerDes.length);
		AndLog.d("RobPlayerContainerView", "random=" + random);
		
		// The descriptions carry their own line breaks; the capacity of 100 characters must hold
		// the longest one.
		mPlayerDesText = new ChangeableText(10, 10, ResourceFacade.font_white_18, mPlayerDes[random], HorizontalAlign.LEFT, 100);
		mLeftBlackGrayBg.attachChild(mPlayerDesText);
	}
	
	/**
	 * @bief 初始化玩家的角色形象
	 * */
	private void initPreviewSprite()
	{
		mPreviewAvatars = new PreviewAvatarSprite(mFigure);
		mPreviewAvatars.setScale(0.4f);
		mPreviewAvatars.setPosition(440, 175);
		// Scaled to 0.4 and mirrored so the avatar faces into the panel's left side.
		mPreviewAvatars.setFlippedHorizontal(true);
		attachChild(mPreviewAvatars);
	}
	
	private void initRobButton()
	{
		Sprite mBtnEnableSprite1 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
		// The sprite is sized to 103x41 first, because the button takes its dimensions from the
		// sprite.
		mBtnEnableSprite1.setWidth(103);
		mBtnEnableSprite1.setHeight(41);
		mRevenge = new AnimButton(mBtnEnableSprite1.getWidth(), mBtnEnableSprite1.getHeight()) {
			protected void onClick(AndButton3 andButton3) {
				super.onClick(andButton3);
		         AndLog.d(TAG, 
		         new StringBuilder("mMapPlayer IS NULL="). append(mMapPlayer != null).toString());
				
		         // Clicks are ignored while the lock is false. Every branch below either restores
		         // the lock or leaves that to the battle or close path.
		         if(GameContext.isCanClick) {
					GameContext.isCanClick = false;
					AndLog.d(TAG, "level=" + mMapPlayer.getUser().getAvatarFigure().getAttrib(Attrib.level));
					// Needs current army ≥ rob cost + own fight cost; for example, 50 against a
					// cost of 60 shows a toast and opens the quick-buy dialog when one exists.
					if(mCurArmyNum < mRobNeedArmyNum + mSelfFightNeedArmyNum) {
						GameContext.isCanClick = true;
						GameContext.toast("士兵不足，无法劫镖。");
						
						QuickBuyResourceDialog dialog = GameContext.getArmyQuickBuyDialog();
						if(dialog != null) dialog.show();
					}else {
						// A target robbed at least once is refused here with the "already robbed
						// clean" toast.
						if(mMapPlayer.getBeRobbedTime() < 1){
							if(mMapPlayer != null) {
								GameContext.mCurrentRobAvatarFigure = mFigure;
								// UIDs 8000 and 9000 go straight to goToFight; other UIDs below
								// 30000 fight an NPC without a server check; all higher UIDs ask
								// the server first.
								if(UID == 8000 || UID == 9000){
									goToFight(mMapPlayer);
								}else if(UID < 30000){
									goNPCFight(mMapPlayer);		
								}
								else{
									getCanbeFight(mMapPlayer);
								}
							}else {
								GameContext.isCanClick = true;
							}
						}else{
							GameContext.isCanClick = true;
							GameContext.toast("该玩家已被抢光，请选择其他抢夺目标");
						}
						// Shown after every branch that passed the army check, whatever the
						// routing result.
						GuideSystem.getInstance().show();
					}
		    	}
	    	}
		};
		mRevenge.setNormalBg(mBtnEnableSprite1);
		mRevenge.setContent(new Text(0, 0, ResourceFacade.font_white_22, 
				International.getString(R.string.jiebiao_button_start_hookshot)));

		// 劫镖本身需要的士兵
		AndLog.d(TAG, "needArmy=" + mRobNeedArmyNum);
		AndLog.d(TAG, "mCurArmyNum=" + mCurArmyNum);
		AndLog.d(TAG, "mSelfFightNeedArmyNum=" + mSelfFightNeedArmyNum);
		registerTouchArea(mRevenge);
		mRevenge.setPosition(352, 334);
		attachChild(mRevenge);
	}
	
	public void show()
	{
		// Detaching first means a second show() does not attach the panel twice.
		detachSelf();
		mCurrentScene=GameContext.getEngine().getScene();
		mCurrentScene.attachChild(this);
		mCurrentScene.registerTouchArea(this);
	}
	
	public void close()
	{
		mClosed = true;
		// Only the flag is set at once; the detach and the mask and loading removal are posted to
		// the engine dispatcher to change the scene graph there.
		GameContext.getEngineRunnableDispatcher().post(new Runnable() {
			public void run() {
				UiTools.showLoadingView(false);
				UiTools.showBlackMaskOnScene(false);
				mCurrentScene.detachChild(RobPlayerContainerView.this);
				mCurrentScene.unregisterTouchArea(RobPlayerContainerView.this);
			}
		});
	}
	
	/**
	 * Unlike close(), this detaches at once, unregisters from the engine's current scene, and
	 * switches to the home scene.
	 */
	private void closeBuy()
	{
		mClosed = true;
		UiTools.showLoadingView(false);
		UiTools.showBlackMaskOnScene(false);
		detachSelf();
		GameContext.getEngine().getScene().unregisterTouchArea(this);
		UiTools.showBlackMaskOnScene(false);
		GameContext.setCurrentScene(GameContext.mHomeScene);
	}
	
	/**
	 * Closes the panel and releases the click lock before building the battle in mode 2 on the
	 * self map scene.
	 */
	private void goNPCFight(RobMapplayer player){
		close();
		GameContext.isCanClick = true;
		
		// While a guide is active (id > 0), atk, def and life of each assistant and of the main
		// avatar are halved in place with truncation; for example, atk 75 becomes 37.
		if (GuideSystem.getInstance().getCurrentGuideId()> 0) {
			List<AssistantFigure> figures = player.getUser().getAllAssistant();
			for(AssistantFigure assis : figures) {

				int atk = assis.getAttrib(Attrib.atk);
				assis.setAttrib(Attrib.atk, (int)(atk *0.5));
				
				int def = assis.getAttrib(Attrib.def);
				assis.setAttrib(Attrib.def, (int)(def * 0.5));
				
				int hp = assis.getAttrib(Attrib.life);
				assis.setAttrib(Attrib.life, (int)(hp * 0.5));
			}
			
			int atk = player.getUser().getAvatarFigure().getAttrib(Attrib.atk);
			player.getUser().getAvatarFigure().setAttrib(Attrib.atk, (int)(atk * 0.5));
			
			int def = player.getUser().getAvatarFigure().getAttrib(Attrib.def);
			player.getUser().getAvatarFigure().setAttrib(Attrib.def, (int)(def * 0.5));
			
			int hp = player.getUser().getAvatarFigure().getAttrib(Attrib.life);
			player.getUser().getAvatarFigure().setAttrib(Attrib.life, (int)(hp * 0.5));
		}
		
		// Built only for its side effects; the instance is not kept.
		new BattleTools(player, GameContext.getSelfMapScene(), mTakenProps, false, false, 0, 2, player.getTentID(), UID) ;
	}
	
	/**
	 * UID 8000 fights on the friend map scene and 9000 on the self map scene, both with mode
	 * argument 3; any other UID only closes the panel.
	 */
	public void goToFight(RobMapplayer player){
		close();
		GameContext.isCanClick = true;
		if(UID == 8000){
			new BattleTools(player, GameContext.getFriendMapScene(), mTakenProps, false, false, 0, 3, player.getTentID(), UID);//劫镖请求
		}else if(UID == 9000){
			new BattleTools(player, GameContext.getSelfMapScene(), mTakenProps, false, false, 0, 3, player.getTentID(), UID);//劫镖请求
		}
	}
	
	/**
	 * When connected, shows the loading view and sends a rob-check request; otherwise it releases
	 * the lock and shows the network dialog.
	 */
	public void getCanbeFight(RobMapplayer player){
		if (GameContext.getClient().isConnected()) {		

			UiTools.showLoadingView(true);
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_rob_can_fight);// 查询能否劫镖
	
			// Field tag 10 carries the target UID and tag 11 carries the tent ID.
			request.addField(new Field((byte) 10, UID));
			request.addField(new Field((byte) 11, player.getTentID()));
			AndLog.d(TAG, "uid=" + UID);
			AndLog.d(TAG, "player.getTentID()=" + ((int)player.getTentID()));
			request.setStateObject(Boolean.FALSE);

			request.Callback = new Request.Callback() {						
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();	
					// A non-zero response code releases the lock, hides loading and shows a
					// failure toast.
					if(response.getField(FieldType.ResponseCode).getByte() == 0) {
						// Result 1 starts the battle. Results 0, 2 and 3 close the panel with a
						// toast: robbed clean, currently in battle, and robbed more than three
						// times.
						byte result = response.getField((byte) 10).getByte();
						AndLog.d(TAG, "Result:" + result);
						if(result == 1){
							AndLog.d(TAG, "可以战斗");
							// The close and the lock release run on the update thread, while the
							// battle below is set up directly in this callback.
							GameContext.getEngine().runOnUpdateThread(new Runnable(){
								@Override
								public void run() {
									close();
									GameContext.isCanClick = true;
								}
							});
							AndLog.d(TAG, "mFromFriend=" + mFromFriend);	
							UiTools.showInvisibleMaskOnCurrentScene(true);

							// Same guide-time halving as goNPCFight, but it also halves the
							// avatar's army.
							if (GuideSystem.getInstance().getCurrentGuideId() > 0) {
								List<AssistantFigure> figures = player.getUser().getAllAssistant();
								for(AssistantFigure assis : figures) {

									int atk = assis.getAttrib(Attrib.atk);
									assis.setAttrib(Attrib.atk, (int)(atk *0.5));
									
									int def = assis.getAttrib(Attrib.def);
									assis.setAttrib(Attrib.def, (int)(def * 0.5));
									
									int hp = assis.getAttrib(Attrib.life);
									assis.setAttrib(Attrib.life, (int)(hp * 0.5));
								}
								
								int atk = player.getUser().getAvatarFigure().getAttrib(Attrib.atk);
								player.getUser().getAvatarFigure().setAttrib(Attrib.atk, (int)(atk * 0.5));
								
								int def = player.getUser().getAvatarFigure().getAttrib(Attrib.def);
								player.getUser().getAvatarFigure().setAttrib(Attrib.def, (int)(def * 0.5));
								
								int hp = player.getUser().getAvatarFigure().getAttrib(Attrib.life);
								player.getUser().getAvatarFigure().setAttrib(Attrib.life, (int)(hp * 0.5));
								int army = player.getUser().getAvatarFigure().getAttrib(Attrib.army);
								player.getUser().getAvatarFigure().setAttrib(Attrib.army, (int)(army * 0.5));
							}
							
							if(mFromFriend == 0){
								new BattleTools(player, GameContext.getSelfMapScene(), mTakenProps, false, false, 0, 2, player.getTentID(), UID) ;
							}else{
								// Among friend targets, ID 8000 uses mode argument 3 and all
								// others use 2.
								if(mFriendPlayer.getUser().getID() == 8000){
									new BattleTools(player, GameContext.getFriendMapScene(), mTakenProps, false, false, 0, 3, player.getTentID(), UID);//劫镖请求
								}else{
									new BattleTools(player, GameContext.getFriendMapScene(), mTakenProps, false, false, 0, 2, player.getTentID(), UID) ;
								}
							}
						}else if(result == 0){
							UiTools.showLoadingView(false);
							UiTools.showBlackMaskOnScene(false);
							GameContext.getEngine().runOnUpdateThread(new Runnable(){
								@Override
								public void run() {
									close();
									GameContext.isCanClick = true;
								}
							});
							AndLog.d(TAG, "请求失败,不可战斗！");
							GameContext.toast("该玩家已被抢光，请选择其他抢夺目标");
						}else if(result == 2){
							UiTools.showLoadingView(false);
							UiTools.showBlackMaskOnScene(false);
							GameContext.getEngine().runOnUpdateThread(new Runnable(){
								@Override
								public void run() {
									close();
									GameContext.isCanClick = true;
								}
							});
							AndLog.d(TAG, "对方正在战斗中……");
							GameContext.toast("对方正在战斗中……");
						}else if(result == 3){
							UiTools.showLoadingView(false);
							UiTools.showBlackMaskOnScene(false);
							GameContext.getEngine().runOnUpdateThread(new Runnable(){
								@Override
								public void run() {
									close();
									GameContext.isCanClick = true;
								}
							});
							AndLog.d(TAG, "此玩家被抢超过三次");
							GameContext.toast("此玩家被抢超过三次");
						}
	
					} else {
						GameContext.isCanClick = true;
						UiTools.showLoadingView(false);
						GameContext.toast("请求战斗失败");
						AndLog.d(TAG, "请求战斗失败");
					}
	
				}

				@Override
				public void onSendFailed(Transaction transaction) {	
					GameContext.isCanClick = true;
					AndLog.d(TAG, "请求战斗失败");
					GameContext.toast("请求战斗失败");
					UiTools.showLoadingView(false);
				}
			};			
			
			// On NotConnectedException the lock is released and loading is hidden, so the button
			// works again.
			try {
				client.sendRequest(request);				
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();			
				GameContext.isCanClick = true;
				UiTools.showLoadingView(false);
			}
		} else {
			GameContext.isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
		}
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// The shortage event closes through closeBuy only while the panel is still open.
		if(event == GameEvent.food_army_gold_not_enough && !mClosed)
		{
			closeBuy();
		}
		if(event==GameEvent.game_resource_update)
		{
			// Updates only the count used by the next click; the cost text on screen is not
			// redrawn.
			mCurArmyNum = GameContext.getGameResourceDatabase().getResource(GameResourceType.army);
			AndLog.d(TAG, "mCurArmyNum=" + mCurArmyNum);
		}

	}
}
