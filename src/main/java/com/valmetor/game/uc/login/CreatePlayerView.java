/*
 * Builds the 800x480 character-creation screen, where a player picks one of three groups, edits or
 * randomizes a nickname, and confirms. Touching a region of the background switches the selected
 * group, swaps mask and badge sprites, and re-equips the preview avatar from a fixed set of four
 * equips per group. Confirming validates the name and sends an HTTP change request with the
 * nickname and group index. On an ok reply it logs in over the socket client on a worker thread,
 * which blocks on a semaphore until a login callback answers. The per-frame update feeds a rolling
 * three-line list of player names and replays the avatar's attack every three seconds.
 */
package com.valmetor.game.uc.login;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.InputText;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGGame;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.cmcc.sms.SMSConst;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CreatePlayerView extends AndviewContainer implements AndviewContainer.TouchEventListener{
	
	private static final String TAG = "create player";
	
	/**
	 * Shared resource facade read from GameContext when the view is built; every texture region
	 * here is looked up by file name through it, and unLoadTexture releases them by the same
	 * names.
	 */
	private ResourceFacade mResource = GameContext.mResourceFacade;
	private LRSGGame mContext;
	private String mNickName;

	private Sprite avatarStageSprite;
	private Sprite mRightDirectionContent,mLeftDirectionContent;
	private Sprite[] mGroupNameSprites = new Sprite[3];
	/**
	 * Indexed by group 0 to 2; onChangeGroup makes only the entry at mCurrentGroupIndex visible.
	 */
	private Text[] mGroupNameText = new Text[3];
	private Text mYujiFirstTalk;
	private InputText mNameInputText;
	
	private AvatarFigure mAvatarFigure;
	private PreviewAvatarSprite mDefaultAvatarSprite;
	
	
	/**
	 * Selected group, 0, 1 or 2, sent as the country parameter. Starting at 1 matches initBg,
	 * which hides mask 1 and shows badge 1, and initPreviewAvatarSprite, which equips mEquips[4]
	 * to mEquips[7].
	 */
	private int mCurrentGroupIndex = 1;
	private AnimButton mGroupButton,mRandomNameButton;
	private AndButton3 mConfirmButton,mGroupNameButton3;
	private String mAccount, mPassword;

	// prevents sending the create request again while one is pending
	private boolean mCanRegister = true;
	/**
	 * Scene shown again when the socket login is rejected or fails to send.
	 */
	private LoginScene mBackScene;


	private Sprite[] mTitleSprites = new Sprite[2];
	
	/**
	 * Masks cover the groups that are not selected: only the mask at mCurrentGroupIndex is hidden,
	 * and the badge at that same index is the only one visible.
	 */
	private Sprite[] mGroupMaskSprites = new Sprite[3];
	private Sprite[] mGroupSmallSprites = new Sprite[3]; 
	
	private AndviewContainer mCgContainer;
	/**
	 * Grouped in fours: group g uses mEquips[4g] to mEquips[4g+3], e.g. group 2 uses 8 to 11.
	 */
	private Equip[] mEquips = new Equip[12];
	
	
	/**
	 * Backing list for the scrolling name feed; onManagedUpdate keeps it at three items at most
	 * and rebuilds the adapter each time it changes.
	 */
	private ArrayList<MsgListViewItem> mViews = new ArrayList<MsgListViewItem>();
	private AndListView mMsgListView;
	
	public CreatePlayerView(LRSGGame context, String initNickName, String account, String password, LoginScene backScene) {
		super(800, 480);
		mContext = context;
		mNickName = initNickName;
		mAccount = account;
		mPassword = password;
		mBackScene = backScene;
		
		// The call order sets draw order: children attached first are drawn beneath later ones, so
		// the background lies under the avatar, the name field and the buttons.
		initBg();
		initPreviewAvatarSprite();
		initText();
		initButtons();
		initSecFrame();
		
		// Touches on the container go to handleTouchEvent, which picks the group by rectangle.
		setTouchEventListener(this);

	}

	private void initSecFrame(){
		
		// Fades the start prompt in over 0.6 s and out over 0.6 s, repeating forever, a 1.2 s
		// cycle.
		IEntityModifier chtm = new LoopEntityModifier(new SequenceEntityModifier(new AlphaModifier(0.6f,0,1),
				new AlphaModifier(0.6f,1,0)));
		
		Sprite clickToBeginSprite = new Sprite(0, 0, mResource.getTextureRegion("kaishi.png"));
		clickToBeginSprite.registerEntityModifier(chtm);
		clickToBeginSprite.setPosition(562, 423);
		
        // Invisible button sized like the prompt sprite and placed at the same point, so its touch
        // area covers exactly the blinking image; it is attached after the sprite so it sits on
        // top.
        mConfirmButton = new AndButton3(clickToBeginSprite.getWidth(), clickToBeginSprite.getHeight()){
	         // Touch: Register account.
			 protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CLICK_TO_CONTINUE);
			 	onOkButtonClicked();
			 }
	     };
		attachChild(clickToBeginSprite);		
     	mConfirmButton.setPosition(562, 423);
	    attachChild(mConfirmButton);
	    registerTouchArea(mConfirmButton);
	    
	    
	    // A 210x60 vertical list using the adapter's 30 px gap; it starts empty and is filled by
	    // onManagedUpdate.
	    mMsgListView = new AndListView(210, 60, true,ScrollViewport.Direction.vertical, new MsgListViewAdapter(mViews));
	    mMsgListView.setScrollBarEnable(false);
	    mMsgListView.setPosition(568F, 100F);
	    attachChild(mMsgListView);
		
	}
	
	private void initBg() {
		Sprite bg = new Sprite(0, 0, mResource.getTextureRegion("xuanrenbeijing.jpg"));
		attachChild(bg);
		
		// Three large masks in group order 0, 1, 2, each placed at its own offset over the
		// background.
		mGroupMaskSprites[0] = new Sprite(0, 0, mResource.getTextureRegion("dawei.png"));
		mGroupMaskSprites[1] = new Sprite(0, 0, mResource.getTextureRegion("dashu.png"));
		mGroupMaskSprites[2] = new Sprite(0, 0, mResource.getTextureRegion("dawu.png"));
		
		mGroupSmallSprites[0] = new Sprite(0, 0, mResource.getTextureRegion("xiaowei.png"));
		mGroupSmallSprites[1] = new Sprite(0, 0, mResource.getTextureRegion("xiaoshu.png"));
		mGroupSmallSprites[2] = new Sprite(0, 0, mResource.getTextureRegion("xiaowu.png"));
		
		attachChild(mGroupMaskSprites[0]);
		attachChild(mGroupMaskSprites[1]);
		attachChild(mGroupMaskSprites[2]);
		
		attachChild(mGroupSmallSprites[0]);
		attachChild(mGroupSmallSprites[1]);
		attachChild(mGroupSmallSprites[2]);
		
		mGroupMaskSprites[0].setPosition(0F, 223F);
		mGroupMaskSprites[1].setPosition(218F, 0F);
		mGroupMaskSprites[2].setPosition(0,0F);
		
		// All three badges share one spot, so visibility alone decides which one shows.
		mGroupSmallSprites[0].setPosition(720, 152);
		mGroupSmallSprites[1].setPosition(720, 152);
		mGroupSmallSprites[2].setPosition(720, 152);
		
		// Initial state for group 1: its mask is hidden, the other two masks are shown, and only
		// badge 1 is visible.
		mGroupMaskSprites[1].setVisible(false);
		mGroupSmallSprites[0].setVisible(false);
		mGroupSmallSprites[2].setVisible(false);
		
	}
	
	/**
	 * Adds an empty 800x480 container and a shadow sprite scaled to 0.85 about its centre, the
	 * same scale the preview avatar uses.
	 */
	private void initCGContainer() {
		mCgContainer = new AndviewContainer(800, 480);
		attachChild(mCgContainer);
		avatarStageSprite = new Sprite(251, 227, mResource.getTextureRegion("shadow.png"));
		avatarStageSprite.setScale(0.85f);
		avatarStageSprite.setScaleCenter(avatarStageSprite.getWidth() / 2, avatarStageSprite.getHeight() / 2);
		attachChild(avatarStageSprite);
	}

	private void initPreviewAvatarSprite() {
		
		// Each group lists the same four slot bytes in the order 1, 0, 3, 2, and only slot 1
		// carries a second animation file.
		mEquips[0] = new Equip((byte) 1,"","yf001029.ani","hs001029.ani");
		mEquips[1] = new Equip((byte) 0,"","tg001023.ani","");
		mEquips[2] = new Equip((byte) 3,"","wq001038.ani","");
		mEquips[3] = new Equip((byte) 2,"","zq001029.ani","");
		
		mEquips[4] = new Equip((byte) 1,"","yf001021.ani","hs001021.ani");
		mEquips[5] = new Equip((byte) 0,"","tg001011.ani","");
		mEquips[6] = new Equip((byte) 3,"","wq001031.ani","");
		mEquips[7] = new Equip((byte) 2,"","zq001021.ani","");
		
		mEquips[8] = new Equip((byte) 1,"","yf001033.ani","hs001033.ani");
		mEquips[9] = new Equip((byte) 0,"","tg001031.ani","");
		mEquips[10] = new Equip((byte) 3,"","wq001042.ani","");
		mEquips[11] = new Equip((byte) 2,"","zq001033.ani","");
		
		// A User with id 0 supplies the AvatarFigure that the preview sprite draws; later
		// updateEquip calls on this figure change what the sprite shows once it is refreshed.
		User user = new User(0, "");
		mAvatarFigure = user.getAvatarFigure();
		
		// Default equipment (group 1)
		mAvatarFigure.updateEquip(mEquips[4]);
		mAvatarFigure.updateEquip(mEquips[5]);
		mAvatarFigure.updateEquip(mEquips[6]);
		mAvatarFigure.updateEquip(mEquips[7]);
		
		mDefaultAvatarSprite = new PreviewAvatarSprite(mAvatarFigure);
		
		// Scaled to 0.85 about its own centre, so the shrink does not shift its placement.
		mDefaultAvatarSprite.setScale(0.85f);
		mDefaultAvatarSprite.setScaleCenter(mDefaultAvatarSprite.getWidth() / 2, mDefaultAvatarSprite.getHeight() / 2);
		
		mDefaultAvatarSprite.setPosition(480F, 143F);
		mDefaultAvatarSprite.setFlippedHorizontal(true);
		
		attachChild(mDefaultAvatarSprite);
	}

	private void initButtons() {

		// Asks the game server over HTTP for a random nickname and puts it into the name field.
		// The request runs synchronously inside onClick; a non-200 status or any exception leaves
		// the field unchanged.
		mRandomNameButton = new AnimButton(52,52) {
			protected void onClick(AndButton3 button) {
				HttpGet httpGetRequest2 = new HttpGet("http://"+
						GameContext.mGamePlatformInfo.serverinfo.serverip+
						":"+
						GameContext.mGamePlatformInfo.serverinfo.http_port+
						"/get_random_nick");

				try {
					HttpResponse response2 = new DefaultHttpClient().execute(httpGetRequest2);
					if (response2.getStatusLine().getStatusCode() == 200) {
						// Line breaks are stripped so the name carries no trailing newline.
						String result = EntityUtils.toString(response2.getEntity()).replaceAll("\r\n|\n\r|\r|\n","");
						// EntityUtils decodes a body with no declared charset as ISO-8859-1;
						// turning those characters back into bytes and decoding them as UTF-8
						// recovers the server's UTF-8 text, such as Chinese names.
						String name = new String(result.getBytes("ISO-8859-1"),"UTF-8");
						mNameInputText.setText(name);
					} 
				} catch (Exception e) {
				}
			}
		};
		mRandomNameButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("shaizi.png")));
		mRandomNameButton.setPosition(728f, 53f);
		attachChild(mRandomNameButton);
		registerTouchArea(mRandomNameButton);
	}
	
	private void initBox() {
		Sprite textbg = new Sprite(0, 322, mResource.getTextureRegion("talk_grey_background.png"));
		attachChild(textbg);
		
		Sprite yuJiSprite = new Sprite(0, 284, mResource.getTextureRegion("cg_talk_yuji.png"));
		attachChild(yuJiSprite);

	}
	
	private void initText() {
		
		mNameInputText = new InputText(0, 0, 150,50, "主将姓名：", "a", mResource.getTextureRegion("transparent.png"), ResourceFacade.font_brown_22, 0, 0, mContext);

		mNameInputText.setTextCenter(true);
		mNameInputText.setPosition(558,63);
		// The limit of 16 and the nick_length_limit text formatted with 16 match the 16-character
		// check in onOkButtonClicked; the field starts with the nickname passed to the
		// constructor.
		mNameInputText.setMaxLengthListener(16, String.format(mContext.getString(R.string.nick_length_limit), 16));
		mNameInputText.setText(mNickName);
		attachChild(mNameInputText);
		registerTouchArea(mNameInputText);
	}
	
	/**
	 * Steps the group index with wraparound: going left from 0 gives -1, which becomes 2, and
	 * going right from 2 gives 3, which becomes 0. Only the name text for the new index is then
	 * made visible, and the group button shows that group's name sprite.
	 */
	private void onChangeGroup(boolean isLeft) {
		if(isLeft){
			mCurrentGroupIndex--;
		}else{
			mCurrentGroupIndex++;
		}
		if(mCurrentGroupIndex == 3){
			mCurrentGroupIndex = 0;
		}
		if(mCurrentGroupIndex == -1){
			mCurrentGroupIndex = 2;
		}
		
		for(int i = 0;i < mGroupNameText.length;i++){
			mGroupNameText[i].setVisible(false);
		}
		mGroupNameText[mCurrentGroupIndex].setVisible(true);
		mGroupButton.setContent(mGroupNameSprites[mCurrentGroupIndex]);

	}
	
	/**
	 * Checks the name in a fixed order: empty, then allowed characters per
	 * StringUtil.isChineseLetterAndNum, then length over 16, then a request already pending. The
	 * first failing check plays the error sound and shows a toast; only when all checks pass is
	 * mCanRegister cleared and the change request sent.
	 */
	private void onOkButtonClicked() {
		// Check the nick name.
		String mName = mNameInputText.getText();
		AndLog.d(TAG, "Rename");
		if (mName.equals("")) {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast("输入昵称不能为空！");

		} else if (!StringUtil.isChineseLetterAndNum(mName)) {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast("昵称含有非法字符！");

		} else if (mName.length() > 16) {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast("昵称长度不能超过16位！");

		} else if (!mCanRegister) {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast("发送请求太快，请稍后重试！");
		} else {
			// Cleared before the request so that a second tap gets the too-fast toast. Every
			// failure path below sets it back to true, while the ok path leaves it false until the
			// login outcome.
			mCanRegister = false;
			GameContext.toast("发送请求中。。。");
			
			// 改变势力派系
			HttpGet httpGetRequest = new HttpGet("http://"+
					GameContext.mGamePlatformInfo.serverinfo.serverip+
					":"+
					GameContext.mGamePlatformInfo.serverinfo.http_port+
					"/change?" +
							"open_id="+GameContext.mGamePlatformInfo.openid+
							"&server_id="+GameContext.mGamePlatformInfo.serverinfo.serverid+
							"&nick="+mNameInputText.getText()+
							"&country="+mCurrentGroupIndex
							);
			
			try {
				// Runs synchronously on the calling thread; a network exception lands in the catch
				// below, which reports a failed creation.
				HttpResponse response2 = new DefaultHttpClient().execute(httpGetRequest);
				if (response2.getStatusLine().getStatusCode() == 200) {
					String status = EntityUtils.toString(response2.getEntity()).replaceAll("\r\n|\n\r|\r|\n","");
					// The reply is comma-separated and only its first field is checked: a reply
					// such as ok,1 is accepted, and anything else is treated as a rejected
					// nickname.
					String[] r = status.split("\\,");
					if(r[0].equals("ok")){
					
						// The loading view is shown here, and the socket login runs on a new
						// thread because createUserButtonClick blocks on a semaphore until the
						// server answers.
						UiTools.showLoadingView(true);
						new Thread(new Runnable(){

			                @Override
			                public void run() {
			                	createUserButtonClick();	
			                }
			            }).start();

					}
					else {
						
						GameContext.toast("您输入的昵称重复或含有敏感字或非法字符，请修改！");
						mCanRegister = true;
					}

				} else {
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					mCanRegister = true;
					GameContext.toast("您输入的昵称重复或含有敏感字或非法字符，请修改！");
					
				}
				
			} catch (Exception e) {
				
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				mCanRegister = true;
				GameContext.toast("角色创建失败！请检测网络环境！");
			}
			
		}
	}
	
	/**
	 * Connects the socket client and sends a login request for the platform open id. If connecting
	 * fails, it enters offline mode and still proceeds to loginSuccess. Otherwise it waits on a
	 * semaphore that is released by the response callback, the send-failure callback or the send
	 * exception, so this thread returns only after one of them has run.
	 */
	private void createUserButtonClick() {	
		boolean mConnected = GameContext.getClient().connect();
		// Starts with zero permits, so the acquire below blocks until one release happens.
		final Semaphore semaphore = new Semaphore(0);
		if (!mConnected) {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast("连接失败,进入离线模式！");
			
			// In offline mode the semaphore is never awaited; textures are unloaded and
			// loginSuccess(true) is called on a thread of its own.
			new Thread(new Runnable()
            {

                @Override
                public void run() {
                	unLoadTexture();
    				mContext.loginSuccess(true);
                }
            }).start();
			
		} else {
			// Set before the request is sent, so it is already set whether or not the login
			// succeeds.
			GameContext.isStateGuide = true;

			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.login);
			
			// Field ids 10, 11, 14 and 15 carry the open id, server id, game version and IMEI.
			request.addField(new Field((byte) 10, GameContext.mGamePlatformInfo.openid));
			request.addField(new Field((byte) 11, GameContext.mGamePlatformInfo.serverinfo.serverid));
			request.addField(new Field((byte) 14, GameContext.GameVersion));
            request.addField(new Field((byte)15,GameContext.getIMEINumber()));
			request.Callback = new Request.Callback () {
				public void onResponseReceived(Transaction transaction) {
					// A response code of 0 means success; any other code sends the player back to
					// mBackScene.
					if(transaction.getResponse().getField(FieldType.ResponseCode).getByte() == 0)
					{
						
						int uid = 0;
				        String serverId = GameContext.mGamePlatformInfo.serverinfo.serverid;
				        // Pads the server id to at least two characters for SMSConst: 5 becomes
				        // 05, an empty id becomes 00, and 12 stays 12. Length is counted in bytes
				        // of the default charset, not in characters.
				        int len = serverId.getBytes().length;
				        if(len==1)
				        {
				        	SMSConst.SERVER_ID = "0"+serverId;
				        }
				        else if(len<1)
				        {
				        	SMSConst.SERVER_ID = "00";
				        }
				        else if(len>1)
				        {
				        	SMSConst.SERVER_ID = serverId;
				        }
				        
				        AndLog.d(TAG, "SMSConst.SERVER_ID="+SMSConst.SERVER_ID);
						// Each field is optional: uid stays 0 without field 10, and the four time
						// sums in fields 11 to 14 are read as shorts and keep their previous
						// GameContext values when absent.
						if(transaction.getResponse().getField((byte)10) != null)
							uid = transaction.getResponse().getField((byte)10).getInt();
						if(transaction.getResponse().getField((byte)11) != null)
						{
							GameContext.mFarmTimeSum = transaction.getResponse().getField((byte)11).getShort();
							AndLog.d("NewPlayer", "GameContext.mFarmTimeSum="+GameContext.mFarmTimeSum);
						}
						if(transaction.getResponse().getField((byte)12) != null)
						{
							GameContext.mBarrackTimeSum = transaction.getResponse().getField((byte)12).getShort();
							AndLog.d("NewPlayer", "GameContext.mBarrackTimeSum="+GameContext.mBarrackTimeSum);
						}
						if(transaction.getResponse().getField((byte)13) != null)
						{
							GameContext.mBankTimeSum = transaction.getResponse().getField((byte)13).getShort();
							AndLog.d("NewPlayer", "GameContext.mBankTimeSum="+GameContext.mBankTimeSum);
						}
						if(transaction.getResponse().getField((byte)14) != null)
						{
							GameContext.mPeachTimeSum = transaction.getResponse().getField((byte)14).getShort();
							AndLog.d("NewPlayer", "GameContext.mPeachTimeSum="+GameContext.mPeachTimeSum);
						}
						AndLog.d("Uid", "LoginUid:"+uid);
						// GameConfigs receives the uid, which is 0 if the server sent none.
						GameConfigs.setUserId(uid);
						

				        // The guide id is set to 286 before loginSuccess is called, and textures
				        // are released after the switch.
				        new Thread(new Runnable()
				        {
				            @Override
				            public void run() {
				            	GuideSystem.getInstance().setCurrentGuideId(286);
				        		GameContext.mContext.loginSuccess(true);
				        		unLoadTexture();
				            }

				        }).start();
					
					} else {
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast("验证信息失败!");
						unLoadTexture();
						GameContext.setCurrentScene(mBackScene);
						mCanRegister = true;
					}
		        	// Released on both success and rejection, letting the waiting thread finish.
		        	semaphore.release();
				}
			
				// A failed send reports the error, unblocks the waiting thread, releases textures,
				// returns to mBackScene and then allows another attempt.
				public void onSendFailed(Transaction transaction) {
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("发送信息失败!");
					semaphore.release();
                    unLoadTexture();
                	GameContext.setCurrentScene(mBackScene);
                	mCanRegister = true;
				}
			};
			try {
	            client.sendRequest(request);
	        } catch (LRSGClient.NotConnectedException e) {
	        	MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
	        	GameContext.toast("联网失败!");
	            e.printStackTrace();
	            mCanRegister = true;
	            UiTools.showLoadingView(false);
	            semaphore.release();

	        }
	        try {
				semaphore.acquire();
			} catch (InterruptedException e) {
					e.printStackTrace();
					mCanRegister = true;
			}
		}
	}
	
	/**
	 * Releases the textures this screen loaded, by file name, then detaches the avatar, the name
	 * list and the name field. Detaching is posted to the engine's update thread because the
	 * callers run on worker threads.
	 */
	private void unLoadTexture() {
		
		mResource.unloadTexture("xuanrenbeijing.jpg");
		
		mResource.unloadTexture("dawei.png");
		mResource.unloadTexture("dashu.png");
		mResource.unloadTexture("dawu.png");
		
		mResource.unloadTexture("xiaowei.png");
		mResource.unloadTexture("xiaoshu.png");
		mResource.unloadTexture("xiaowu.png");
		
		mResource.unloadTexture("shaizi.png");
		mResource.unloadTexture("kaishi.png");
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				mDefaultAvatarSprite.detachSelf();
				mMsgListView.detachSelf();
				mNameInputText.detachSelf();
			}
		});
	}
	
	/**
	 * Walks GameContext.mPlayersName from 0 to 50 and then wraps, so that array needs at least 51
	 * entries.
	 */
	private int index = 0;
	/**
	 * Delays in milliseconds between feed lines; since showTimeStart begins at 0, the first line
	 * appears on the first frame.
	 */
	private int[] showTimeArray = new int[]{1000,2000,3000};
	private int showTimeIndex = 0;
	private long showTimeStart = 0;
	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		
		// After the first line, showTimeIndex is (int)(Math.random()*2), which is 0 or 1, so later
		// gaps are 1000 or 2000 ms and the 3000 entry is never picked.
		if(System.currentTimeMillis()-showTimeStart >= showTimeArray[showTimeIndex]){
			MsgListViewItem viewItem = new MsgListViewItem(GameContext.mPlayersName[index]);
			// Keeps a window of three lines: with [A,B,C] and a new D the list becomes [B,C,D];
			// with fewer than three lines the new item is simply appended.
			if(mViews.size() > 2){
				MsgListViewItem temp1 = mViews.get(1);
				MsgListViewItem temp2 = mViews.get(2);
				mViews.clear();
				mViews.add(0, temp1);
				mViews.add(1, temp2);
				mViews.add(2, viewItem);
			}else{
				mViews.add(mViews.size(), viewItem);
			}
			// A fresh adapter over the same list, then reLayout runs on the update thread so the
			// list rebuilds its children there.
			mMsgListView.setAdapter(new MsgListViewAdapter(mViews));
			GameContext.getEngine().runOnUpdateThread(new Runnable(){

	                @Override
	                public void run() {
	                	
	                	mMsgListView.reLayout();
	                }
	            });
			// The index runs 0, 1, up to 50, then back to 0.
			if(index >= 50){
				index = 0;
			}else{
				index ++;
			}
			showTimeIndex = (int)(Math.random() * 2);
			showTimeStart = System.currentTimeMillis();
		}
		// Replays the avatar's skill attack every 3000 ms, measured from startTime.
		if((System.currentTimeMillis()-startTime) >= 3000){
			mDefaultAvatarSprite.doAction(AvatarAction.skillAttack);
			startTime = System.currentTimeMillis();
		}
		super.onManagedUpdate(pSecondsElapsed);
		
	}
	
	/**
	 * Set when the view is created, so the first replay comes three seconds after that.
	 */
	private long startTime = System.currentTimeMillis();
	
	/**
	 * Builds left and right arrow buttons. Each plays a page sound, pulses its arrow sprite from
	 * scale 1.0 to 0.9 and back over 0.3 s, and steps the group through onChangeGroup. Both arrows
	 * use one texture, with the right one mirrored.
	 */
	private void initDirectionButtons() {
		AnimButton leftButton = new AnimButton(47f,70f) {
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				mLeftDirectionContent.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.15f,1.0f,0.9f),
						new ScaleModifier(0.15f,0.9f,1.0f)));
				onChangeGroup(true);
			}
		};
		
		AnimButton rightButton = new AnimButton(47f,70f) {
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				mRightDirectionContent.registerEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.15f,1.0f,0.9f),
						new ScaleModifier(0.15f,0.9f,1.0f)));
				onChangeGroup(false);
			}
		};
		
		mRightDirectionContent =  new Sprite(183f, 144F, mResource.getTextureRegion("jm_arrow1.png"));
		mRightDirectionContent.setFlippedHorizontal(true);
		attachChild(mRightDirectionContent);
		
		mLeftDirectionContent =  new Sprite(58f, 144F, mResource.getTextureRegion("jm_arrow1.png"));
		attachChild(mLeftDirectionContent);
		
		leftButton.setPosition(43f,120F);
		rightButton.setPosition(183f, 120F);
		
		attachChild(leftButton);
		attachChild(rightButton);

		registerTouchArea(leftButton);
		registerTouchArea(rightButton);
	}
	
	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
		// Only finger-up events select a group; the three rectangles use strict bounds, so a point
		// on an edge such as x = 268 matches none of them.
		if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP){
			
			AndLog.d(TAG, "screen touched! " + pTouchAreaLocalX + ", " + pTouchAreaLocalY);
			
			// The group 0 region is x 0 to 268 and y 277 to 480; tapping the group that is already
			// selected does nothing.
			if(pTouchAreaLocalX > 0 && pTouchAreaLocalX < 268 && pTouchAreaLocalY > 277 && pTouchAreaLocalY < 480){
				//卫
				if(mCurrentGroupIndex != 0){
					mGroupMaskSprites[0].setVisible(false);
					mGroupMaskSprites[1].setVisible(true);
					mGroupMaskSprites[2].setVisible(true);
					
					mGroupSmallSprites[0].setVisible(true);
					mGroupSmallSprites[1].setVisible(false);
					mGroupSmallSprites[2].setVisible(false);
					
					mCurrentGroupIndex = 0;
					
					// Loads group 0's four equips; the preview is stopped, refreshed to pick up
					// the new equips, then restarted on its attack.
					mAvatarFigure.updateEquip(mEquips[0]);
					mAvatarFigure.updateEquip(mEquips[1]);
					mAvatarFigure.updateEquip(mEquips[2]);
					mAvatarFigure.updateEquip(mEquips[3]);
					
					mDefaultAvatarSprite.doAction(AvatarAction.stop);
					mDefaultAvatarSprite.refresh();
					mDefaultAvatarSprite.doAction(AvatarAction.skillAttack);
				}
			}else if(pTouchAreaLocalX > 268 && pTouchAreaLocalX < 477 && pTouchAreaLocalY > 84 && pTouchAreaLocalY < 348){
				//蜀
				
				if(mCurrentGroupIndex != 1){
					mGroupMaskSprites[0].setVisible(true);
					mGroupMaskSprites[1].setVisible(false);
					mGroupMaskSprites[2].setVisible(true);
					
					mGroupSmallSprites[0].setVisible(false);
					mGroupSmallSprites[1].setVisible(true);
					mGroupSmallSprites[2].setVisible(false);

					mCurrentGroupIndex = 1;
					mAvatarFigure.updateEquip(mEquips[4]);
					mAvatarFigure.updateEquip(mEquips[5]);
					mAvatarFigure.updateEquip(mEquips[6]);
					mAvatarFigure.updateEquip(mEquips[7]);
					mDefaultAvatarSprite.doAction(AvatarAction.stop);
					mDefaultAvatarSprite.refresh();
					mDefaultAvatarSprite.doAction(AvatarAction.skillAttack);
				}
			}else if(pTouchAreaLocalX > 0 && pTouchAreaLocalX < 246 && pTouchAreaLocalY > 0 && pTouchAreaLocalY < 245){
				//吴
				
				if(mCurrentGroupIndex != 2){
					mGroupMaskSprites[0].setVisible(true);
					mGroupMaskSprites[1].setVisible(true);
					mGroupMaskSprites[2].setVisible(false);
					
					mGroupSmallSprites[0].setVisible(false);
					mGroupSmallSprites[1].setVisible(false);
					mGroupSmallSprites[2].setVisible(true);
					
					mCurrentGroupIndex = 2;
					mAvatarFigure.updateEquip(mEquips[8]);
					mAvatarFigure.updateEquip(mEquips[9]);
					mAvatarFigure.updateEquip(mEquips[10]);
					mAvatarFigure.updateEquip(mEquips[11]);
					
					mDefaultAvatarSprite.doAction(AvatarAction.stop);
					mDefaultAvatarSprite.refresh();
					mDefaultAvatarSprite.doAction(AvatarAction.skillAttack);
				}
			}
		}
		// Always returns false, whatever the event.
		return false;
	}

	/**
	 * Adapter that reads the shared feed list by reference; its items are the MsgListViewItem
	 * containers themselves, spaced 30 px apart.
	 */
	public class MsgListViewAdapter implements AndListView.AndListAdapter{
		private ArrayList<MsgListViewItem> msgViews;
		private int mGap = 30;
		
		public MsgListViewAdapter(ArrayList<MsgListViewItem> msgViews){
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
	 * One feed line: the player name followed by a fixed suffix text placed 1 px past the name's
	 * width.
	 */
	public class MsgListViewItem extends AndviewContainer{
		private Text mText,mMsgText;
		public MsgListViewItem(){
		}
		
		public MsgListViewItem(String name){
			mMsgText = new Text(0f, 0f, ResourceFacade.font_brown_22, name);
			mText = new Text(mMsgText.getWidth()+1f, 0f, ResourceFacade.font_brown_22, "进入游戏");
			attachChild(mMsgText);
			attachChild(mText);
		}
	}
}
