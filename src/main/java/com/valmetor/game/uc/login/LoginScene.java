/*
 * Builds the login screen: a randomly chosen background, a panel showing the current server and
 * the player's character, and buttons to enter the game or pick another server from a scrolling
 * list. The constructor registers for game events and starts the platform SDK init. A
 * souqu_login_success event then makes getSouQuServerList fetch and parse the server list over
 * HTTP, pick the server with the highest character level and show it. Entering the game either
 * registers a character over HTTP (when that server's level is 0) or sends a socket login and
 * blocks on a semaphore until the reply callback runs; on success the scene textures are unloaded
 * and loginSuccess is called. All of these paths share GameContext.mGamePlatformInfo, whose
 * serverinfo is replaced by a list tap or by the list fetch, while prepareForCreatePlayer builds
 * the first battle on a background thread.
 */
package com.valmetor.game.uc.login;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.GameScene;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.ServerInfo;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGGame;
import com.valmetor.game.uc.Test;
import com.valmetor.game.uc.UCSdkConfig;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.cmcc.sms.SMSConst;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.FightScene;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.NpcFigure;
import com.valmetor.game.uc.ui.FightBackground;
import com.valmetor.game.uc.ui.LoadingUIScene;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 登录场景，包括登录框、服务器相关信息已经点击进入游戏的逻辑
 *
 */
public class LoginScene extends GameScene implements GameEventListener{
	private final String TAG = "LoginScene";
	
	//logo和按钮位置大小设置
	private final float GAME_LOGO[] = {16, 42, 304, 120};
	/**
	 * Entries are x, y, width, height; initLoginButton reads only the x and y entries, placing the
	 * select and back buttons at x 190 and the select and enter buttons at y 373.
	 */
	private final float LOGIN_BUTTON[] = {190, 373, 108, 39};
	private final float VISITOR_LOGIN[] = {36, 373, 108, 39};
	//登录框位置大小设置
	private final float LOGIN_BIG_BOX[] = {17, 183, 300, 250};
	/**
	 * Anchor for the current-server row; its background, label and text are offset from entries 0
	 * and 1, e.g. the server text is centred on x = 28 + 138 = 166 and y = 243 + 18 = 261.
	 */
	private final float NAME_BOX[] = {28, 243, 277, 37};
	/**
	 * Anchor for the character row; initInputText centres its text on x = 28 + 138 = 166 and y =
	 * 331 + 18 - 5 = 344.
	 */
	private final float PASSWORD_BOX[] = {28, 331, 277, 37};
	private final float CG1_INFO[] = {370, 11, 443, 471};
	private final float CG2_INFO[] = {144, -19, 546, 502};
	private final float CG3_INFO[] = {366, 140, 542, 392};

	private String cg1Name;
	private String cg2Name;
	private String cg3Name;
	private CreatePlayerScene createPlayerScene;

	private Sprite mBackground;
	private FightBackground mRandomLeafBackground;	
	private Sprite mGameLogo;
	private SplashSprite mLoginBigBox;
	private Sprite mAccountBk;
	private Sprite mPasswordBk;
	private Sprite mServerListBk;
	private Text mAccountText;
	private Text mPasswordText;
	private Text mServerText;
	private AndListView mMsgListView;
	private ChangeableText mNameInputText;
	private ChangeableText mPasswordInputText;
	private SplashAnimButton mLoginButton;
	private SplashAnimButton mBackButton;
	private Text mVersionText;
	private SplashAnimButton mVisitorButton;
	private Text mGoText;
	private Text mBackText;
	/**
	 * Texture picked in init; unLoadTexture unloads the same name, so both always refer to the
	 * background actually shown.
	 */
	private String mBkName;
	/**
	 * Id received with the souqu_login_success event; getSouQuServerList sends it as open_id.
	 */
	private String mUcid;
	
	/**
	 * leftButtonClick sets this to false on its first press, so its next press takes the
	 * registration path instead.
	 */
	private boolean mIsLoginState = true;//为true说话在登录状态
	/**
	 * Guards the registration thread started by leftButtonClick; registerButtonClick clears it
	 * after a successful registration and sets it back to true on every failure path.
	 */
	private boolean isCanClickRegister = true;
	
	private LRSGGame mContext;
	
	/**
	 * Rows shown by mMsgListView; each MsgListViewAdapter keeps a reference to this list, so
	 * showServerList clears and refills it before building a new adapter.
	 */
	private ArrayList<MsgListViewItem> mViews = new ArrayList<MsgListViewItem>();
	/**
	 * getSouQuServerList appends one entry per parsed server; showServerList copies each entry
	 * into a list row.
	 */
	private ArrayList<ServerInfo> mServerList = new ArrayList<ServerInfo>();
	private boolean mCanRegister = true;
	
	private ResourceFacade mResourceFacade;
	
	private FightScene firstBattle; //新服首场战斗场景
	private Thread loadFirstFightThread;  //加载firstBattle线程
	
	/**
	 * Makes prepareForCreatePlayer start the loading thread at most once per LoginScene instance.
	 */
	private boolean preparedFroCP = false;
	
	/**
	 * Registering first lets onEvent receive the platform login result; init then builds the UI
	 * and finally triggers the SDK init through showPlatformLoginView.
	 */
	public LoginScene(LRSGGame context){
		this.mContext = context;
		this.mResourceFacade = GameContext.getResourceFacade();
		GameContext.getGameEventDispatcher().registerListener(this);
		init();
	}
	
	private void init(){
		
		// Every case of the switch below overwrites this value, because nextInt(4) only returns 0
		// to 3.
		mBkName = "denglu1";
		
		
		Random random = new Random();
		// Cases 0 and 3 both pick denglu1.jpg, so it is shown half the time and the other two
		// backgrounds a quarter each.
		int temp = random.nextInt(4);
		switch (temp) {
		case 0:
			mBkName = "denglu1.jpg";
			break;
		case 1:
			mBkName = "denglu2.jpg";
			break;
		case 2:
			mBkName = "denglu3.jpg";
			break;
		case 3:
			mBkName = "denglu1.jpg";
			break;
		default:
			break;
		}
		
		//基本背景
		mBackground = new Sprite(0, 0, 800, 480, mResourceFacade.getTextureRegion(mBkName));
		// Children draw in attach order: background, leaf layer, panel, row backgrounds, then
		// texts and buttons on top.
		attachChild(mBackground);
		
		mRandomLeafBackground = new FightBackground(7);	
		mRandomLeafBackground.setPosition(0, 0);
		attachChild(mRandomLeafBackground);
		
		//登陆大框
		mLoginBigBox = new SplashSprite(LOGIN_BIG_BOX[0], LOGIN_BIG_BOX[1], LOGIN_BIG_BOX[2], LOGIN_BIG_BOX[3], mResourceFacade.getTextureRegion("login_2.png"));
		attachChild(mLoginBigBox);
		
		// All three row backgrounds reuse one texture at different sizes, e.g. the account row is
		// 277 - 7 = 270 wide and the server-list backdrop is 260 by 190.
		mAccountBk = new Sprite(NAME_BOX[0] + 2, NAME_BOX[1] - 3, mResourceFacade.getTextureRegion("login_1.png"));
		mPasswordBk = new Sprite(PASSWORD_BOX[0] + 2, PASSWORD_BOX[1] - 11, mResourceFacade.getTextureRegion("login_1.png"));
		mServerListBk = new Sprite(NAME_BOX[0] + 7, NAME_BOX[1] - 13, mResourceFacade.getTextureRegion("login_1.png"));
		mAccountBk.setWidth(NAME_BOX[2] - 7);
		mPasswordBk.setWidth(PASSWORD_BOX[2] - 7);
		// 260 by 190 frames the 250 by 150 list view placed at (45, 250).
		mServerListBk.setWidth(260);
		mServerListBk.setHeight(190);
		attachChild(mServerListBk);
		attachChild(mAccountBk);
		attachChild(mPasswordBk);	
		
		mAccountText = new Text(NAME_BOX[0] + 19, NAME_BOX[1] - 38, ResourceFacade.font_white_22, "当前服务器");
		attachChild(mAccountText);
		
		mPasswordText = new Text(PASSWORD_BOX[0] + 19, PASSWORD_BOX[1] - 42, ResourceFacade.font_white_22, "角色信息");
		attachChild(mPasswordText);
		
		mServerText = new Text(47, 205, ResourceFacade.font_white_22, "服务器列表");
		attachChild(mServerText);
		
		// (2, 2) is an offset inside the button these labels are set into, not a scene position.
		mBackText = new Text(2, 2, ResourceFacade.font_brown_18, "返回");
		mGoText = new Text(2, 2, ResourceFacade.font_brown_18, "进入");
		
		//选区按钮
		mSelText = new Text(2, 2, ResourceFacade.font_brown_18, "选区");
		
		// Must run after mGoText, mBackText and mSelText exist, since it sets them as button
		// content.
		initLoginButton();
		
		// Must run before showLoginView, which sets the texts and visibility of the two
		// ChangeableTexts created here.
		initInputText();	
		
		// 250 wide and 150 tall, vertical scrolling, fed by an adapter over mViews, which is still
		// empty at this point.
		mMsgListView = new AndListView(250, 150, true, ScrollViewport.Direction.vertical, new MsgListViewAdapter(mViews));
		mMsgListView.setScrollBarEnable(true);
		mMsgListView.setPosition(45, 250);
		attachChild(mMsgListView);
		
		registerTouchArea(mMsgListView);
		
		// Starts in login mode, so the list and back button are hidden and untouchable until the
		// select button is pressed.
		showLoginView();
		showPlatformLoginView();
	}
	
	private Text mSelText;
	
	/**
	 * When offline only a toast is shown and the SDK is not started; otherwise ucSdkInit is posted
	 * to the activity's UI thread with runOnUiThread.
	 */
	private void showPlatformLoginView(){
		if(!GameContext.isConnectInternet())
			GameContext.toast("请您先联网！");
		else{
			GameContext.mContext.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					GameContext.mContext.ucSdkInit();
				}
			});
		}
	}
	
	/**
	 * Switches the panel to list mode: hides the two rows, the enter button and the select button
	 * and unregisters their touch areas, so only the back button and the list receive touches,
	 * then rebuilds the rows.
	 */
	private void showServerList(){
		mAccountBk.setVisible(false);
		mPasswordBk.setVisible(false);
		mAccountText.setVisible(false);
		mPasswordText.setVisible(false);
		mLoginButton.setVisible(false);
		mSelListButton.setVisible(false);
		mServerText.setVisible(true);
		mBackButton.setVisible(true);
		mNameInputText.setVisible(false);
		mPasswordInputText.setVisible(false);
		unregisterTouchArea(mNameInputText);
		unregisterTouchArea(mPasswordInputText);
		unregisterTouchArea(mLoginButton);
		unregisterTouchArea(mSelListButton);
		registerTouchArea(mBackButton);
		mMsgListView.setVisible(true);
		registerTouchArea(mMsgListView);
		mServerListBk.setVisible(true);
		//更新 
		mViews.clear();
		ServerInfo info;
		MsgListViewItem mView;
		// Each entry is copied into a new ServerInfo, so a row holds its own object; tapping it
		// stores that copy as the current serverinfo.
		for(int i = 0; i < mServerList.size(); i++){		 
			info = new ServerInfo(
					mServerList.get(i).name, 
					mServerList.get(i).state, 
					mServerList.get(i).hasplayer, 
					mServerList.get(i).nick,
					mServerList.get(i).level, 
					mServerList.get(i).serverip, 
					mServerList.get(i).http_port, 
					mServerList.get(i).tcp_port, 
					mServerList.get(i).serverid);
			mView = new MsgListViewItem(info);
			mViews.add(mView);
		}
		// A new adapter is set over the refreshed mViews, and reLayout is queued on the engine's
		// update thread so it runs after this method returns.
		mMsgListView.setAdapter(new MsgListViewAdapter(mViews));
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mMsgListView.reLayout();				
			}
		});
	}
	
	/**
	 * Inverse of showServerList: restores the two rows, enter and select buttons and their touch
	 * areas, hides the list and back button, then fills both rows from mGamePlatformInfo.
	 */
	private void showLoginView(){
		mServerText.setVisible(false);
		mBackButton.setVisible(false);
		mAccountBk.setVisible(true);
		mPasswordBk.setVisible(true);
		mAccountText.setVisible(true);
		mPasswordText.setVisible(true);
		mLoginButton.setVisible(true);
		mSelListButton.setVisible(true);
		mNameInputText.setVisible(true);
		mPasswordInputText.setVisible(true);
		registerTouchArea(mNameInputText);
		registerTouchArea(mPasswordInputText);
		registerTouchArea(mLoginButton);
		registerTouchArea(mSelListButton);
		unregisterTouchArea(mBackButton);
		mMsgListView.setVisible(false);
		unregisterTouchArea(mMsgListView);
		mServerListBk.setVisible(false);
		if(!GameContext.mGamePlatformInfo.isLoginSuccessed){
			mNameInputText.setText("请您先登陆游戏！");
			mPasswordInputText.setText("");
		}
		else{
			String state = "正常";
			// Codes 1 to 4 map to labels and any other value keeps the default; e.g. state 3 on a
			// server named "S" shows "S-爆满".
			switch(GameContext.mGamePlatformInfo.serverinfo.state){
			case 1:
				state = "新服";
				break;
			case 2:
				state = "正常";
				break;
			case 3:
				state = "爆满";
				break;
			case 4:
				state = "维护";
				break;
			}
			mNameInputText.setText(GameContext.mGamePlatformInfo.serverinfo.name + "-" +state);			
			// Level 0 means no character on that server; otherwise nick and level are joined, e.g.
			// nick "A" at level 12 shows "A(Lv12)".
			if(GameContext.mGamePlatformInfo.serverinfo.level == 0)
				mPasswordInputText.setText("无角色");
			else
				mPasswordInputText.setText(GameContext.mGamePlatformInfo.serverinfo.nick + "(Lv" + GameContext.mGamePlatformInfo.serverinfo.level + ")");
		}
	}	
	
	/**
	 * The placeholder strings fix each text's width when it is centred, and the position is
	 * computed only once, so later setText calls grow from the same left edge; 30 is the most
	 * characters either text can hold.
	 */
	private void initInputText() {
		mNameInputText = new ChangeableText(0, 0, ResourceFacade.font_yellow_22, "3区-火焰之树-爆满", 30);
		// Centres on x 166: e.g. a 120 pixel wide text starts at 28 + 138 - 60 = 106.
		mNameInputText.setPosition(NAME_BOX[0] + 138 - mNameInputText.getWidth()/ 2, NAME_BOX[1] + 18 - mNameInputText.getHeight() / 2);
		attachChild(mNameInputText);
		
		mPasswordInputText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "名字不能太长了喂 Lv99", 30);
		mPasswordInputText.setPosition(PASSWORD_BOX[0] + 138 - mPasswordInputText.getWidth()/ 2, PASSWORD_BOX[1] + 18 - mPasswordInputText.getHeight() / 2 - 5);
		attachChild(mPasswordInputText);
	}
	
	private void registerAllTouchArea(){
		registerTouchArea(mPasswordInputText);
		registerTouchArea(mNameInputText);
	}
	
	/**
	 * Created in initLoginButton together with the enter and back buttons.
	 */
	private SplashAnimButton mSelListButton;
	
	/**
	 * All three buttons take their size from the yellow button texture and are each registered for
	 * touch; showLoginView and showServerList later decide which stay touchable.
	 */
	private void initLoginButton(){
		Sprite bg = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("loginbutton_yellow.png"));
		
		// 登陆按钮
		mLoginButton  = new SplashAnimButton(bg.getWidth(), bg.getHeight()){
			@Override
			protected void onClick(AndButton3 andButton3) {
				loginButtonClick();
			}
		};
		mLoginButton.setNormalBg(bg);
		mLoginButton.setContent(mGoText);
		// The enter button sits at (47, 373), left of the select button at (190, 373); the back
		// button sits at (190, 200).
		mLoginButton.setPosition(NAME_BOX[0] + 19, LOGIN_BUTTON[1]);
		attachChild(mLoginButton);	
		registerTouchArea(mLoginButton);
		
		// 返回按钮
		mBackButton  = new SplashAnimButton(bg.getWidth(), bg.getHeight()){
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Back returns from the server list to the login rows without changing the
				// selected server.
				showLoginView();
			}
		};
		mBackButton.setNormalBg(bg);
		mBackButton.setContent(mBackText);
		mBackButton.setPosition(LOGIN_BUTTON[0], 200);
		attachChild(mBackButton);	
		registerTouchArea(mBackButton);
		
		//选区
		mSelListButton = new SplashAnimButton(bg.getWidth(), bg.getHeight()){
			@Override
			protected void onClick(AndButton3 andButton3) {
				showServerList();
				
			}
		};
		mSelListButton.setNormalBg(bg);
		mSelListButton.setContent(mSelText);
		mSelListButton.setPosition(LOGIN_BUTTON[0], LOGIN_BUTTON[1]);
		attachChild(mSelListButton);
		registerTouchArea(mSelListButton);
		
	}
	/**
	 * Builds the button at (36, 373) that drives leftButtonClick; mVisitorButton stays null until
	 * this runs, and leftButtonClick's first-press branch uses it.
	 */
	private void initVisitorButton(){
		Sprite bg = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("loginbutton_yellow.png"));
		
		mVisitorButton = new SplashAnimButton(bg.getWidth(), bg.getHeight()){
			@Override
			protected void onClick(AndButton3 andButton3) {
				leftButtonClick();
			}
		};
		mVisitorButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("registration.png")));
		mVisitorButton.setNormalBg(bg);
		mVisitorButton.setPosition(VISITOR_LOGIN[0], VISITOR_LOGIN[1]);
		
		attachChild(mVisitorButton);	
		registerTouchArea(mVisitorButton);
		
	}
	
	/**
	 * Two-step control: the first press (mIsLoginState true) switches the panel into registration
	 * mode and clears both texts; every later press starts registration on a new thread.
	 */
	private void leftButtonClick(){
		//注册
		if(!mIsLoginState){
			// registerButtonClick does a blocking HTTP request, so it runs on its own thread; the
			// flag is read on that thread just before the call.
			new Thread(new Runnable() {		
				@Override
				public void run() {
					if(isCanClickRegister)
						registerButtonClick();
					
				}
			}).start();
			
		}
		//游客
		else{
			// Swaps the button contents to the sure and return textures and shows the account
			// rule: letters and digits, 4 to 16 characters.
			MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
			mIsLoginState = false;
			mVisitorButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("sure.png")));
			mLoginButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("return.png")));
			GameContext.toast("帐号、密码由数字和英文字母组成，长度为4-16位。");
			mNameInputText.setText("");
			mPasswordInputText.setText("");
			//文本长度不会小于0，此分支不会执行
			if(mPasswordInputText.getText().length() <= -1){
				// The rest of this branch sets up a visitor user, seeds local attributes on first
				// login and then logs in over the socket.
				User myUser = new User(0, "visitor");
				GameContext.setUser(myUser);
				AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(); 
				AndLog.d(TAG, "login button clicked");
				//设置游客标志
				GameContext.mLrsgProcedure.setIsVisitor();
				//检测是否为游客初次登录
				String mName = GameConfigs.getUserAccount();
				// A first-time visitor gets generated equipment and starting attributes of 20 for
				// army, life, attack and defence and 1 for level and exp, written both to the
				// avatar and to the local database.
				if(GameConfigs.getIsFirstTimeLogin()){// 游客
					//设置本地装备
					Test.generateEquips();
					//将属性保存至本地
					avatarFigure.setAttrib(Player.Attrib.army, 20);
					avatarFigure.setAttrib(Player.Attrib.life, 20);
					avatarFigure.setAttrib(Player.Attrib.atk, 20);
					avatarFigure.setAttrib(Player.Attrib.def, 20);
					avatarFigure.setAttrib(Player.Attrib.level, 1);
					avatarFigure.setAttrib(Player.Attrib.exp, 1);
					UserAttribDatabase mDatabase = GameContext.getUserAttribDatabase();
					mDatabase.setAttrib(Player.Attrib.army, 20);
					mDatabase.setAttrib(Player.Attrib.life, 20);
					mDatabase.setAttrib(Player.Attrib.atk, 20);
					mDatabase.setAttrib(Player.Attrib.def, 20);
					mDatabase.setAttrib(Player.Attrib.level, 1);
					mDatabase.setAttrib(Player.Attrib.exp, 1);
					//显示连接中
					GameContext.toast("正在连接到服务器。。。");
					GameContext.getEngine().setScene(new LoadingUIScene());
					boolean mConnected = GameContext.mLrsgProcedure.connectToServer();
					// Zero permits, so acquire below blocks this thread until a callback calls
					// release.
					Semaphore semaphore = new Semaphore(0);
					if (!mConnected) {
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast("连接失败");
						unLoadTexture();
						mContext.loginSuccess(false);
					} else {
						LRSGClient client = GameContext.getClient();	
						Request mRequest=RequestFactory.createRequest(CommandID.visitor_login);
						Request request =GameContext.mLrsgProcedure.createUpdateDateRequest(mRequest,false,false);

						// Field tags 6, 7 and 8 carry the stored account, a fixed password and the
						// nickname, and the local user's nickname is set to match.
						request.addField(new Field((byte) 6, mName));
						request.addField(new Field((byte) 7, "123456"));
						request.addField(new Field((byte)8, "visitor"));
						GameContext.getUser().setNickName("visitor");				
						request.Callback = new Request.Callback() {
							@Override
							public void onSendFailed(Transaction transaction) {
								AndLog.i(TAG, "验证信息失败!");
								MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
								GameContext.toast("发送信息失败!");
								semaphore.release();
							}
							@Override
							public void onResponseReceived(Transaction transaction) {
								// Response code 0 means success; field 10 returns the account,
								// which is stored with setVisitorAccount before the attributes are
								// seeded again on a new thread.
								if (transaction.getResponse().getField(FieldType.ResponseCode).getByte() == (byte)0) {
									AndLog.i(TAG, "进入游戏!");
									String account = transaction.getResponse().getField((byte)10).getString();									
									GameConfigs.setVisitorAccount(account);
									new Thread(new Runnable() {
										@Override
										public void run() {
											AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(); 
											//设置本地装备
											Test.generateEquips();
											//将属性保存至本地
											avatarFigure.setAttrib(Player.Attrib.army, 20);
											avatarFigure.setAttrib(Player.Attrib.life, 20);
											avatarFigure.setAttrib(Player.Attrib.atk, 20);
											avatarFigure.setAttrib(Player.Attrib.def, 20);
											avatarFigure.setAttrib(Player.Attrib.level, 1);
											avatarFigure.setAttrib(Player.Attrib.exp, 1);
											UserAttribDatabase mDatabase = GameContext.getUserAttribDatabase();
											mDatabase.setAttrib(Player.Attrib.army, 20);
											mDatabase.setAttrib(Player.Attrib.life, 20);
											mDatabase.setAttrib(Player.Attrib.atk, 20);
											mDatabase.setAttrib(Player.Attrib.def, 20);
											mDatabase.setAttrib(Player.Attrib.level, 1);
											mDatabase.setAttrib(Player.Attrib.exp, 1);
											unLoadTexture();
											mContext.loginSuccess(false);
										}
									}).start();
								} else {
									AndLog.e(TAG, "验证失败！");
									MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
									GameContext.toast("帐号或密码错误，请重新输入!");
								}
								// Released on both success and failure so the waiting acquire
								// always returns once a response arrives.
								semaphore.release();
							}
						};
						try {
							client.sendRequest(request);								
						} catch (LRSGClient.NotConnectedException e) {
							AndLog.d(TAG, "联网不成");
							e.printStackTrace();
						}
						  
						try {
							semaphore.acquire();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
					
				}else{
					// A returning visitor logs in with the same four fields as loginButtonClick:
					// open id, server id, game version and IMEI under tags 10, 11, 14 and 15.
					GameContext.toast("正在连接到服务器。。。");
					boolean mConnected = GameContext.mLrsgProcedure.connectToServer();
					Semaphore semaphore = new Semaphore(0);
					if (!mConnected) {
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast("连接失败");
						unLoadTexture();
						mContext.loginSuccess(false);
					} else {
						LRSGClient client = GameContext.getClient();	
						Request request = RequestFactory.createRequest(CommandID.login);
						
						request.addField(new Field((byte)10, GameContext.mGamePlatformInfo.openid));						
						request.addField(new Field((byte)11, GameContext.mGamePlatformInfo.serverinfo.serverid));
						request.addField(new Field((byte)14, GameContext.GameVersion));
						request.addField(new Field((byte)15, GameContext.getIMEINumber()));
						request.Callback = new Request.Callback() {
							@Override
							public void onSendFailed(Transaction transaction) {
								AndLog.i(TAG, "验证信息失败!");
								MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
								GameContext.toast("发送信息失败!");
								semaphore.release();

							}
							@Override
							public void onResponseReceived(Transaction transaction) {
								if (transaction.getResponse().getField(FieldType.ResponseCode).getByte() == (byte)0) {
									AndLog.i(TAG, "进入游戏!");
									// The unload and loginSuccess run on a new thread so this
									// callback can return and release the semaphore.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											unLoadTexture();
											mContext.loginSuccess(false);
										}
									}).start();
								} else {
									AndLog.e(TAG, "验证失败！");
									MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
									GameContext.toast("验证信息失败!");
								}
								semaphore.release();
							}
						};
						try {
							client.sendRequest(request);	
						} catch (LRSGClient.NotConnectedException e) {
							AndLog.d(TAG, "联网不成");
							e.printStackTrace();
						}
						  
						try {
							semaphore.acquire();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}
			
			}
		}
	}
	
	/**
	 * Sends GET /register to the selected server's HTTP port with open_id, serverid, channel,
	 * version and imei, and on a 200 reply treats the body as comma-separated values whose first
	 * value decides the outcome.
	 */
	private void registerButtonClick(){
		GameContext.toast("发送请求中。。。");
		MyMusicManager.getInstance().play(MyMusicManager.START_TASK);
		HttpGet httpGetRequest = new HttpGet(
				"http://" +
				GameContext.mGamePlatformInfo.serverinfo.serverip +
				":" +
				GameContext.mGamePlatformInfo.serverinfo.http_port +
				"/register?open_id=" + 
				GameContext.mGamePlatformInfo.openid + 
				"&serverid=" + 
				GameContext.mGamePlatformInfo.serverinfo.serverid + 
				 "&channel=" + GameContext.GameChannel+
				"&version="+GameContext.GameVersion+
				"&imei="+GameContext.getIMEINumber()
				);
		
		try {  
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetRequest);  
			if(httpResponse.getStatusLine().getStatusCode() == 200)  
			{  
				//当返回的状态码为200时，读取数据 
				String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				// Newlines are stripped before splitting, e.g. "ok,42\n" becomes ["ok", "42"], and
				// "42" is passed to CreatePlayerScene.
				strResult = strResult.replaceAll("\r\n|\n\r|\r|\n", "");
				String [] returns = strResult.split("\\,");
				//根据返回信息判断
				if(returns[0].equals("ok")){
					//状态改变
					isCanClickRegister = false;
					
					// The new user's server name and open id are saved, and the registration and
					// new-user flags are set before the scene changes so CreatePlayerScene sees
					// them.
					GameContext.toast("注册成功！进入欢迎界面...");	
					
					//save user info
					GameConfigs.saveNewUserInfo(GameContext.mGamePlatformInfo.serverinfo.name, GameContext.mGamePlatformInfo.openid);
												
					GameContext.isRegisterProcedure = true;
					// This scene is passed along so CreatePlayerScene can reach it, e.g. for
					// prepareForCreatePlayer and the first-battle getters.
					GameScene createPlayerScene = new CreatePlayerScene(mContext, returns[1], GameContext.mGamePlatformInfo.openid, "", this);
					GameContext.isNewUser = true;
					GameContext.setCurrentScene(createPlayerScene); 	
					
				}
				else {
					//表示已注过册了，把按钮改回
					isCanClickRegister = true;
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("此账号已存在，请输入其他账号!");
				}
			}  
			else  
			{  
				// A non-200 status leaves registration allowed again and shows a retry message.
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				isCanClickRegister = true;
				GameContext.toast("注册失败！请联网后重试！");
			} 
		}
		catch (Exception e) {  
			// Any exception lands here, including a network failure or an "ok" reply with no
			// second value, and it re-enables both registration flags.
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			isCanClickRegister = true;
			mCanRegister = true;
			GameContext.toast("注册失败！请联网后重试！");
		}
		
	}

	/**
	 * Null until prepareForCreatePlayer has run once; callers can join this thread to wait until
	 * getFirstFightScene has a value.
	 */
	public Thread getLoadFirstBattleThread(){
		return loadFirstFightThread;
	}
	
	/**
	 * Builds the first battle on a background thread: an enemy user with a chief and four
	 * assistants, then the player's team, whose equipment set is chosen by group 0, 1 or 2; any
	 * other group leaves the team without those four items.
	 */
	public void prepareForCreatePlayer(final int group) {
		if(!preparedFroCP){
		preparedFroCP = true;
		loadFirstFightThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				//加载第一次战斗
				GameContext.setUser(new User(0, "账号异常"));		
				GameConfigs.setChiefOrder(0);

				FightScene.getInstance().setFirstBattle(true);
				User mEnemyUser = null;	
				
				//敌将  张梁
				int id = 0;
				String name = "张梁副官";
				User user = new User(id, name);	
				user.setChiefOrder(0);
				
				AvatarFigure avatarfig = user.getAvatarFigure();
				// Each updateEquip fills the slot named by its first byte with the given animation
				// files.
				avatarfig.updateEquip(new Equip((byte) 1, "", "yf001001.ani", "hs001001.ani"));
				avatarfig.updateEquip(new Equip((byte) 4,"", "tf001006.ani", ""));
				avatarfig.updateEquip(new Equip((byte) 7,"", "mm001008.ani", ""));
				avatarfig.updateEquip(new Equip((byte) 5,"", "yj001008.ani", ""));
				avatarfig.updateEquip(new Equip((byte) 6,"", "zb001003.ani", ""));
				avatarfig.updateEquip(new Equip((byte) 0,"", "ts001004.ani", ""));
				avatarfig.updateEquip(new Equip((byte) 3,"", "wq001024.ani", ""));
				avatarfig.updateEquip(new Equip((byte) 2,"", "zq001009.ani", ""));
				avatarfig.setGroup((byte)0);
					
				// The enemy chief has 480 life, 120 army, 200 attack and 100 defence.
				avatarfig.setAttrib(Player.Attrib.life, 480);
				avatarfig.setAttrib(Player.Attrib.army, 120);
				avatarfig.setAttrib(Player.Attrib.atk, 200);
				avatarfig.setAttrib(Player.Attrib.def, 100);
				
				// Four identical guards are built: each NpcFigure template is equipped and given
				// stats, then copied into an AssistantFigure whose level is the template's quality
				// of 10.
				for(int i=0;i<4;i++){
					NpcFigure assistantFigure = new NpcFigure(user, "PT0000_01_1", (byte)0);
					assistantFigure.updateEquip(new Equip((byte) 1, "", "yf001002.ani", "hs001002.ani"));
					assistantFigure.updateEquip(new Equip((byte) 4,"", "tf001012.ani", ""));
					assistantFigure.updateEquip(new Equip((byte) 7,"", "mm001001.ani", ""));
					assistantFigure.updateEquip(new Equip((byte) 5,"", "yj001001.ani", ""));
					assistantFigure.updateEquip(new Equip((byte) 6,"", "zb001008.ani", ""));
					assistantFigure.updateEquip(new Equip((byte) 0,"", "ts001004.ani", ""));
					assistantFigure.updateEquip(new Equip((byte) 3,"", "wq001024.ani", ""));
					assistantFigure.updateEquip(new Equip((byte) 2,"", "zq001009.ani", ""));
					assistantFigure.setmType(NpcFigure.Type.famous);
					assistantFigure.setGroup((byte)0);
					assistantFigure.setQuanlity(10);
					assistantFigure.setAttrib(Player.Attrib.life, 140);
					assistantFigure.setAttrib(Player.Attrib.army, 120);
					assistantFigure.setAttrib(Player.Attrib.atk, 200);
					assistantFigure.setAttrib(Player.Attrib.def, 100);
					assistantFigure.setSkillID("-");
					
					AssistantFigure ass = new AssistantFigure(new User(8844832, "张梁护卫"), (byte)0);
					ass.setAttrib(Player.Attrib.level, assistantFigure.getQuanlity());
					ass.setAttrib(Player.Attrib.atk, assistantFigure.getAttrib(Player.Attrib.atk));
					ass.setAttrib(Player.Attrib.def, assistantFigure.getAttrib(Player.Attrib.def));
					ass.setAttrib(Player.Attrib.life, 140);
					ass.setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army));
					// Equipment is copied one item at a time from the template to the assistant
					// without a database change.
					for(Equip equip: assistantFigure.getEquips())
						ass.changeWithoutDatabaseVary(equip);
					 ass.setNickName("张梁护卫");
					// Assistants occupy positions 1 to 4.
					user.addAssistant(i + 1, ass);
				}
				
				mEnemyUser = user;
				
				// The enemy is wrapped as a stage map player with war order 0.
				MapPlayer mapPlayer = new MapPlayer(user, "");
				mapPlayer.setFromStage(true);
				mapPlayer.setOrderInWar((byte) 0);
			
				FightScene fightScene = FightScene.getInstance();
				fightScene.setFirstBattle(true);
				
				// The player's team takes chief order 1 while the enemy uses 0, and the global
				// chief order is set to match.
				User team = new User(0, "未知");
				GameContext.setUser(team);
				team.setChiefOrder(1);
				GameConfigs.setChiefOrder(1);
					
				//我的队伍
				AvatarFigure af = team.getAvatarFigure();
				// The player's chief starts with 220 life, 100 attack and 20 defence.
				af.setAttrib(Player.Attrib.life, 220);
				af.setAttrib(Player.Attrib.atk, 100);
				af.setAttrib(Player.Attrib.def, 20);
				//根据group设置装备
				if(group == 0){
					af.updateEquip(new Equip((byte) 1, "", "yf001029.ani", "hs001029.ani"));
					af.updateEquip(new Equip((byte) 0,"", "tg001023.ani", ""));
					af.updateEquip(new Equip((byte) 3,"", "wq001038.ani", ""));
					af.updateEquip(new Equip((byte) 2,"", "zq001029.ani", ""));
				}
				if(group ==1){
					af.updateEquip(new Equip((byte) 1, "", "yf001021.ani", "hs001021.ani"));
					af.updateEquip(new Equip((byte) 0,"", "tg001011.ani", ""));
					af.updateEquip(new Equip((byte) 3,"", "wq001031.ani", ""));
					af.updateEquip(new Equip((byte) 2,"", "zq001021.ani", ""));
				}
				if(group ==2){
					af.updateEquip(new Equip((byte) 1, "", "yf001033.ani", "hs001033.ani"));
					af.updateEquip(new Equip((byte) 0,"", "tg001031.ani", ""));
					af.updateEquip(new Equip((byte) 3,"", "wq001042.ani", ""));
					af.updateEquip(new Equip((byte) 2,"", "zq001033.ani", ""));
				}
				// firstBattle is assigned only after init returns, so getFirstFightScene returns
				// null until this thread has finished.
				fightScene.init(mapPlayer, team, mEnemyUser, null, null, false);
				firstBattle = fightScene;
			}
		});
		loadFirstFightThread.start();
		}
		
	}
	
	public FightScene getFirstFightScene(){
		return firstBattle;
	}
	
	/**
	 * Gates in order: platform login, internet connection, then a character on the selected
	 * server; level 0 goes to registration, otherwise a socket login runs while a loading scene is
	 * shown.
	 */
	private void loginButtonClick(){
		
		if(!GameContext.mGamePlatformInfo.isLoginSuccessed){
			GameContext.toast("请您先登陆！");
			showPlatformLoginView();
		}
		else if(!GameContext.isConnectInternet()){
			GameContext.toast("请您先联网！");
		}
		else {			
			if(GameContext.mGamePlatformInfo.serverinfo.level == 0)
				registerButtonClick();
			else{
				GameContext.getEngine().setScene(GameContext.getLoadingUIScene());
				
				GameContext.toast("正在连接到服务器。。。");
				MyMusicManager.getInstance().play(MyMusicManager.START_TASK);
				boolean mConnected = GameContext.mLrsgProcedure.connectToServer();
				// Zero permits; the acquire at the end blocks this thread until a callback or the
				// send-failure handler releases it.
				Semaphore semaphore = new Semaphore(0);
				// A failed connection returns to this scene with no request sent and no semaphore
				// wait.
				if (!mConnected) {
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("登陆失败，请连接网络后重试。");
					GameContext.getEngine().setScene(this);
				} else {
					LRSGClient client = GameContext.getClient();	
					Request request = RequestFactory.createRequest(CommandID.login);
					// Tags 10, 11, 14 and 15 carry open id, server id, game version and IMEI.
					request.addField(new Field((byte)10, GameContext.mGamePlatformInfo.openid));
					request.addField(new Field((byte)11, GameContext.mGamePlatformInfo.serverinfo.serverid));
					request.addField(new Field((byte)14, GameContext.GameVersion));
					request.addField(new Field((byte)15, GameContext.getIMEINumber()));
					request.Callback = new Request.Callback() {
						@Override
						public void onSendFailed(Transaction transaction) {
							MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
							AndLog.i(TAG, "验证信息失败!");
							GameContext.toast("验证失败，请联网后再登录!");
							semaphore.release();
							// A failed send releases the waiting thread and switches back to this
							// scene.
							GameContext.setCurrentScene(LoginScene.this);
						}
						@Override
						public void onResponseReceived(Transaction transaction) {
							if (transaction.getResponse().getField(FieldType.ResponseCode).getByte() == (byte)0) {
								AndLog.i(TAG, "进入游戏!");
								String serverId = GameContext.mGamePlatformInfo.serverinfo.serverid;
								// Server id is padded to at least two characters by byte length:
								// "7" becomes "07", an empty id becomes "00", "12" stays "12".
								int serverId_len = serverId.getBytes().length;
									if(serverId_len == 1){
										SMSConst.SERVER_ID = "0"+serverId;
									}else if(serverId_len <1){
										SMSConst.SERVER_ID = "00";
									}else if(serverId_len > 1){
										SMSConst.SERVER_ID = serverId;
									}
								AndLog.d(TAG,"SMSConst.SERVER_ID="+SMSConst.SERVER_ID);
								
								Response response = transaction.response();
								
								//得到uid
								int uid = 0;
								// Response fields 10 to 16 and 18 are optional: uid, four
								// remaining-time sums, login count, rescue flag and data-source
								// flag; an absent field leaves its value unchanged, so uid stays
								// 0.
								if(response.getField((byte)10) != null){
									uid = response.getField((byte)10).getInt();
								}
								//预约剩余时间
								if(response.getField((byte)11) != null){
									GameContext.mFarmTimeSum = response.getField((byte)11).getInt();
									AndLog.d(TAG,"GameContext.mFarmTimeSum+---"+GameContext.mFarmTimeSum);
								}
								if(response.getField((byte)12) != null){
									GameContext.mBarrackTimeSum = response.getField((byte)12).getInt();
									AndLog.d(TAG,"GameContext.mBarrackTimeSum+---"+GameContext.mBarrackTimeSum);
								}
								if(response.getField((byte)13) != null){
									GameContext.mBankTimeSum = response.getField((byte)13).getInt();
									AndLog.d(TAG,"GameContext.mBankTimeSum+---"+GameContext.mBankTimeSum);
								}
								if(response.getField((byte)14) != null){
									GameContext.mPeachTimeSum = response.getField((byte)14).getInt();
									AndLog.d(TAG,"GameContext.mPeachTimeSum+---"+GameContext.mPeachTimeSum);
								}
								
								//登陆次数
								if(response.getField((byte)15)!=null){
									GameContext.mLoginCount = response.getField((byte)15).getShort();
									AndLog.d(TAG,"GameContext.mLoginCount+---"+GameContext.mLoginCount);
								}
							
								//是否有搭救
								if(response.getField((byte)16)!=null){
									GameContext.mIsCanRescue = response.getField((byte)16).getShort();
									AndLog.d(TAG,"GameContext.mIsCanRescue+---"+GameContext.mIsCanRescue);
								}
								
								if(transaction.getResponse().getField((byte)18)!=null){
									GameContext.mIsGetDataFromServer =  transaction.getResponse().getField((byte)18).getByte();
								}
								
								// Called only after the time sums above are stored.
								GameConfigs.getBuildingLeftTime();
								GameConfigs.syncLoginLeftTime();
								//保存用户信息
								GameConfigs.saveNewUserInfo(GameContext.mGamePlatformInfo.serverinfo.name, GameContext.mGamePlatformInfo.openid);
								
								//保存用户id
								AndLog.d("Uid","LoginUid:"+uid);
								GameConfigs.setUserId(uid);
								// Unloading and loginSuccess run on a new thread so the callback
								// can release the semaphore.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										unLoadTexture();
										mContext.loginSuccess(false);
									}
								}).start();
							} 
							else if(transaction.getResponse().getField(FieldType.ResponseCode).getByte() != (byte)0){
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
									}
								}).start();
								
								AndLog.e(TAG, "验证失败！");
								
								Response response = transaction.response();
								
								// Error id comes from field 10; ids 0, 1, 3, 4 and 5 each show a
								// message, any other id shows none, and every failure returns to
								// this scene.
								int errorId = 0;
								//得到错误码
								if(response.getField((byte)10) != null){
									errorId = response.getField((byte)10).getInt();
								}
								if(errorId == 1){
									GameContext.toast("帐号或密码错误，请重新输入!");
								}
								else if(errorId == 3){
									GameContext.toast("连接超时，请稍后重新登录!");
								}
								else if(errorId == 0){
									GameContext.toast("登录错误!");
								}
								else if(errorId == 4){
									GameContext.toast("您的账号被冻结,请联系官方!");
								}
								else if(errorId == 5){
									GameContext.toast("系统维护中, 请稍后再试!");
								}
								
								GameContext.getEngine().setScene(LoginScene.this);
								
							}
							semaphore.release();
						}

					};
					// NotConnectedException means no callback will run, so this handler releases
					// the semaphore itself and returns to this scene.
					try {
						client.sendRequest(request);
						
					} catch (LRSGClient.NotConnectedException e) {
						AndLog.d(TAG, "联网不成");
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast("验证失败，请联网后再登录!");
						e.printStackTrace();
						GameContext.getEngine().setScene(LoginScene.this);
						semaphore.release();
					}
					
					// Blocks the calling thread until exactly one release from the paths above.
					try {
						semaphore.acquire();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}
	
	/**
	 * Unloads the fixed login textures plus the background picked in init; called just before
	 * loginSuccess on every successful path.
	 */
	private void unLoadTexture(){
		mResourceFacade.unloadTexture("glass.png");
		mResourceFacade.unloadTexture("login.png");
		mResourceFacade.unloadTexture("sure.png");
		mResourceFacade.unloadTexture("loginbutton_blue.png");
		mResourceFacade.unloadTexture("loginbutton_yellow.png");	
		mResourceFacade.unloadTexture(mBkName);
		mResourceFacade.unloadTexture("play.png");
	}
	
	/**
	 * Serves the rows of mViews to AndListView with an 18 pixel gap between rows.
	 */
	public class MsgListViewAdapter implements AndListView.AndListAdapter {
		private int mGap = 18;		
		private ArrayList<MsgListViewItem> msgViews;
		
		public MsgListViewAdapter(ArrayList<MsgListViewItem> msgViews) {
			this.msgViews = msgViews;
		}

		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView(int position) {
			return msgViews.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}
	}
	
	/**
	 * One 250 by 18 list row: server name, a coloured state label and the character level, laid
	 * out left to right with 2 pixels between them.
	 */
	public class MsgListViewItem extends AndviewContainer {

		private Text mServerNameText;
		private Text mPlayerText;
		private Text mStateText;
		private ServerInfo info;
		
		public MsgListViewItem() {
			super();
		}
		public MsgListViewItem(ServerInfo info){
			super(250,18);
			this.info = info;
			mServerNameText = new Text(0, 0, ResourceFacade.font_white_18,info.name+"-");
			// State colours: 1 green, 2 yellow, 3 red, 4 white; each label starts 2 pixels right
			// of the name.
			switch(info.state){
			case 1:
				mStateText = new Text(mServerNameText.getX() + mServerNameText.getWidth() + 2, 0, ResourceFacade.font_white_18,"新服");
				mStateText.setColor(0, 1, 0);
				break;
			case 2:
				mStateText = new Text(mServerNameText.getX() + mServerNameText.getWidth() + 2, 0, ResourceFacade.font_white_18,"一般");
				mStateText.setColor(1, 1, 0);
				break;
			case 3:
				mStateText = new Text(mServerNameText.getX() + mServerNameText.getWidth() + 2, 0, ResourceFacade.font_white_18,"爆满");
				mStateText.setColor(1, 0, 0);
				break;
			case 4:
				mStateText = new Text(mServerNameText.getX() + mServerNameText.getWidth() + 2, 0, ResourceFacade.font_white_18,"维护");
				mStateText.setColor(1, 1, 1);
				break;
			}
			// Level 0 shows "(无角色)", otherwise e.g. level 15 shows "(Level15)".
			if(info.level == 0)
				mPlayerText = new Text(mStateText.getX() + mStateText.getWidth() + 2, 0, ResourceFacade.font_white_18,"(无角色)");
			else
				mPlayerText = new Text(mStateText.getX() + mStateText.getWidth() + 2, 0, ResourceFacade.font_white_18,"(Level"+ info.level +")");
			attachChild(mServerNameText);
			attachChild(mStateText);
			attachChild(mPlayerText);
		}
		
		/**
		 * Only ACTION_UP selects: it makes this row's ServerInfo the current server and returns to
		 * the login view, returning true; all other actions return false.
		 */
		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			boolean boo = true;
			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
				GameContext.mGamePlatformInfo.serverinfo = this.info;
				showLoginView();
			}
			else{
				boo = false;
			}
			return boo;
		}
		
	}

	/**
	 * Only souqu_login_success is handled; its first parameter must be a String id.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		switch(event){
		case souqu_login_success:
			mUcid = (String)param[0];
			getSouQuServerList();
		}
	}
	
	/**
	 * Marks platform login as successful with session id "0", then requests the server list; the
	 * reply is "openid|server;server;..." and each server is
	 * "name,state,nick,level,ip,http_port,tcp_port,serverid".
	 */
	private void getSouQuServerList(){
		String openId = mUcid;
		String sessionId = "0";
		AndLog.d(TAG,"openId="+openId);
		AndLog.d(TAG,"sessionId="+sessionId);
		
		GameContext.mGamePlatformInfo.isLoginSuccessed = true;
		GameContext.mGamePlatformInfo.custom_params = "";
		GameContext.mGamePlatformInfo.gameid = String.valueOf(UCSdkConfig.gameId);
		GameContext.mGamePlatformInfo.openid = openId;
		GameContext.mGamePlatformInfo.sessionid = sessionId;
		
		HttpGet httpGetRequest = new HttpGet(
				"http://serverlist.example:8080/serverlist?game_id=" + 
				UCSdkConfig.gameId +
				"&open_id=" + 
				openId + 
				"&session_id=" + 
				sessionId +
				"&channel=" +
				GameContext.GameChannel);
		AndLog.d(TAG,"GameChannel="+GameContext.GameChannel);

		try {  
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpGetRequest);  
			if(httpResponse.getStatusLine().getStatusCode() == 200){  
				//当返回的状态码为200时，读取数据   
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				strResult = strResult.replaceAll("\r\n|\n\r|\r|\n", "");
				String [] openid_and_serverlist  = strResult.split("\\|");	//第一处，openid和serverlist
				
					
				String openid = openid_and_serverlist[0];
				
				// The open id returned by the server replaces the one set above.
				GameContext.mGamePlatformInfo.openid = openid;
				

				String [] serverlist  = openid_and_serverlist[1].split("\\;");		//第二处，服务器列表
				
				ServerInfo info;
				// Keeps the first server with the strictly highest level, e.g. levels [0, 15, 15]
				// select index 1; if every level is 0, index 0 is chosen.
				int max_level = 0;
				int max_level_index = 0;
				for(int i=0; i < serverlist.length; i++){
					
					String [] server_params = serverlist[i].split("\\,");
					// Without a charset EntityUtils reads text as ISO-8859-1, so name and nick are
					// re-decoded as UTF-8; hasplayer is true whenever the level field is non-zero.
					info = new ServerInfo(new String(server_params[0].getBytes("ISO-8859-1"), "UTF-8"), Integer.parseInt(server_params[1]), Integer.parseInt(server_params[3]) != 0, new String(server_params[2].getBytes("ISO-8859-1"), "UTF-8"), Integer.parseInt(server_params[3]), server_params[4], Integer.parseInt(server_params[5]), Integer.parseInt(server_params[6]), server_params[7]);
					mServerList.add(info);
					if(info.level > max_level){
						max_level = info.level;
						max_level_index = i;
					}
				}
				
				if(serverlist.length > 0){
					GameContext.mGamePlatformInfo.serverinfo = mServerList.get(max_level_index);
					showLoginView();
					// With no character on the chosen server, loginButtonClick goes straight into
					// registerButtonClick.
					if(GameContext.mGamePlatformInfo.serverinfo.level == 0)
						loginButtonClick();
				}
			}  
			else {
				GameContext.toast("服务器列表获取失败！");  
			}
		} catch (Exception e) {  
			// Any failure while fetching or parsing, such as a missing '|' part or a non-numeric
			// field, ends here with the same message.
			GameContext.toast("服务器列表获取失败！");  
			AndLog.e(TAG, e.toString());
		}
	}

}
