/*
 * Builds a fixed-size dialog for finding another player by nickname and sending that player a
 * friend request. show resets the fields, dims the scene, animates the dialog in and opens it in a
 * new scene. The input box's OK handler starts a background thread that runs searchPlayer; its
 * response callback stores the found player and fills in the level, the name, the vitality icons
 * and a thumbnail card. The add button checks the stored player against the cached friends list
 * before it sends the request. show must run before the close button is used, because closing goes
 * back from the scene that show creates.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.InputText;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * 类说明： 精确查找好友
 */

public class LookupFriendDialog extends AndviewContainer {

	private Scene mScene;
	/**
	 * Layout coordinates below are written with these offsets subtracted, which turns them into
	 * positions inside this 516×331 container; for example, the level label at 353,211 lands at
	 * 209,146.
	 */
	private float mOffsetX = 144;
	private float mOffsetY = 65;
	private FriendsThumbnails friendCard;
	//等级,名字
	private ChangeableText mLevelText,mNameText;
	/**
	 * Set only by a successful search, and cleared by show and at the start of each search; the
	 * add button refuses to send while it is null.
	 */
	private FriendPlayer mSearchFriendPlayer;
	
	private InputText mIdInputText;
	/** 体力图标 */
	private Sprite[] mBloodSprites = new Sprite[3];
	/**
	 * Indexed by createActive: 2 is used for each whole 20 points, 1 for the half step and 0 for
	 * the remaining slots.
	 */
	private String[] mPicName ={"kindempty.png","kindhalf.png","kindfull.png"};
	
	private ResourceFacade mResource;

	/**
	 * The background is attached first so the texts, icons and buttons attached afterwards draw
	 * above it. setVitality(0) relies on mResource and the offsets already being set.
	 */
	public LookupFriendDialog() {
		super(516, 331);
		mResource = GameContext.getResourceFacade();
		initBg();
		initText();
		setVitality(0);
		initButton();
	}
    

	/**
	 * 初始化文本
	 */
	private void initText() {
		//标题
		Text mHintText = new Text(0, 0, ResourceFacade.font_brown_36,
				International.getString(R.string.precise_lookup));
		// Centred horizontally by taking half the text width away from half the dialog width.
		mHintText.setPosition(getWidth() / 2 - mHintText.getWidth() / 2,
				80-mOffsetY);
		attachChild(mHintText);
		//自己的昵称
		Text mIDText = new Text(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.your_nickname_is)
						+ GameContext.getUser().getNickName());
		mIDText.setPosition(getWidth() / 2 - mIDText.getWidth() / 2,
				129-mOffsetY);
		attachChild(mIDText);
		//等级
		Text level = new Text(353-mOffsetX, 211-mOffsetY, ResourceFacade.font_white_22,
				International.getString(R.string.level_02) + ":");
		attachChild(level);
		//名字		
		Text name = new Text(353-mOffsetX, 240-mOffsetY, ResourceFacade.font_white_22,
				International.getString(R.string.name) + ":");
		attachChild(name);
		//体力
		Text vitality = new Text(353-mOffsetX, 270-mOffsetY, ResourceFacade.font_white_22,
				International.getString(R.string.vitality) + ":");
		attachChild(vitality);
		//等级
		mLevelText = new ChangeableText(425-mOffsetX, 211-mOffsetY, ResourceFacade.font_white_22,
				"? ? ");
		//名字
		mNameText = new ChangeableText(425-mOffsetX, 240-mOffsetY, ResourceFacade.font_white_22,
				"? ? ? ? ? ?      ");
		attachChild(mLevelText);
		attachChild(mNameText);
		
//加入输入框
		mIdInputText = new InputText(0, 0, 260, 40,
				"昵称：", "a", mResource.getTextureRegion("transparent.png"),
				ResourceFacade.font_white_22, 10, 8, GameContext.mContext);
		// Same spot and size as the input background from initBg, which is attached earlier and so
		// draws beneath the input box.
		mIdInputText.setPosition(350-mOffsetX, 167-mOffsetY);
		mIdInputText.setListener(new InputText.InputTextListener()
		{
			@Override
			public void onOkClicked()
			{
				//不能添加自己
				if (mIdInputText.getText().equals(GameContext.getUser().getNickName())){
					GameContext.toast("不能添加自己为好友！");
					return;
				}
				
				else{

					UiTools.showLoadingView(true);
					// searchPlayer blocks on a semaphore until the request's outcome is known, so
					// it runs on a new thread instead of the input callback's thread. Every exit
					// path of searchPlayer hides the loading view shown here.
					new Thread(new Runnable() {
						@Override
						public void run() {
							searchPlayer();
						}
						}).start();
					
				}
			}
		});
		attachChild(mIdInputText);
		registerTouchArea(mIdInputText);
}
	
	/**
	 * 初始化背景
	 */
	private void initBg() {
		AndviewContainer mBg = UiTools.getWhiteGray4RectWhitCloudmark(516,
				331);
		attachChild(mBg);
		
		AndviewContainer mFriendInfoBg = UiTools.getBlackGrayRect(286, 150);
		mFriendInfoBg.setPosition(336-mOffsetX, 160-mOffsetY);
		attachChild(mFriendInfoBg);
		
		//创建显示的朋友卡片
		Sprite enemyFriendCard = new Sprite(184-mOffsetX, 159-mOffsetY, mResource.getTextureRegion("friendcard.png"));
        //卡片中间的图标
		Sprite content =  new Sprite(0,0,mResource.getTextureRegion("neighbour.png"));
		// Centres the icon inside the card by subtracting half of each icon dimension from half of
		// the card's.
		content.setPosition(enemyFriendCard.getWidth()/2 - content.getWidth()/2, enemyFriendCard.getHeight()/2-content.getHeight()/2);
		enemyFriendCard.attachChild(content);
		attachChild(enemyFriendCard);
		
		AndviewContainer inputBg = UiTools.getThreePartsAndviewContainer(260, 40, "exp_bg.png", "exp_bg_x.png");
		inputBg.setPosition(350-mOffsetX, 167-mOffsetY);
		attachChild(inputBg);

        

	}

	/**
	 * 显示查找到的玩家信息
	 */
	private void showFriendInfo(FriendPlayer friendPlayer) {

		// 显示等级、名字、体力
		mLevelText.setText(friendPlayer.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)+"");
		mNameText.setText(friendPlayer.getUser().getNickName());
		setVitality(friendPlayer.getActivity());

		// Each result replaces the previous card. The old card is detached, and a new one is built
		// at the placeholder card's spot; it draws above the placeholder because it is attached
		// later.
		if (friendCard!=null)
		{
			friendCard.detachSelf();
		}
		
		friendCard = new FriendsThumbnails();
		friendCard.setFindFriendsThumbnailsInfo(friendPlayer);
		
		friendCard.setNation(friendPlayer.getUser().getAvatarFigure().getGroup());
		friendCard.setPosition(184-mOffsetX, 159-mOffsetY);
		attachChild(friendCard);
		
}
	/**
	 * 添加按钮
	 */
	private void initButton() {
		// 按钮-关闭
		AnimButton mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				UiTools.showBlackMaskOnScene(false);
				// mScene is assigned in show, so this back() call depends on show having run
				// first.
				mScene.back();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		mCloseButton.setPosition(597-mOffsetX, 73-mOffsetY);
		registerTouchArea(mCloseButton);
		attachChild(mCloseButton);
		
		AnimButton addFriendButton = new AnimButton(127, 50)
		{

			@Override
			protected void onClick(AndButton3 andButton3)
			{
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Sending is refused when there is no search result, and also when the input box
				// now holds the player's own nickname.
				if (mSearchFriendPlayer == null || mIdInputText.getText().equals(GameContext.getUser().getNickName())) {
					GameContext.toast("请输入昵称，搜索好友！");
				} else
					{
						// 已经是好友
						ArrayList<FriendPlayer> friends = GameContext.getFriendsDatabase().getFriends();
						// Compares user IDs against the cached friends list; a match shows a toast
						// and returns before any request is sent. A null or empty list skips the
						// check.
						if (friends != null && friends.size() > 0) {
							for (FriendPlayer fp : friends) {
								if (fp.getUser().getID() == mSearchFriendPlayer.getUser().getID()) {
									GameContext.toast( International.getString(R.string.already_add_friend_toast,mSearchFriendPlayer.getUser().getNickName()));
									return;
								}
							}
						}

						GameContext.mLrsgProcedure.sendAddFriendRequest(mSearchFriendPlayer, false);
						
						QuestManager.getInstance().checkQuests(new String[] { "10", "-1" });
					}
			}
		};
		addFriendButton.setNormalBg(new Sprite(0, 0, mResource
				.getTextureRegion("jm_button.png")));
		
		addFriendButton.setContent(new Text(0, 0,
				ResourceFacade.font_white_22,
				International.getString(R.string.add_friend)));
		// Centred horizontally; vertically 350 − 65 − 28 = 257.
		addFriendButton.setPosition(this.getWidth() / 2 - addFriendButton.getWidth()
				/ 2, 350-mOffsetY-28);
		attachChild(addFriendButton);
		registerTouchArea(addFriendButton);
	}
	/**
	 * 显示查找界面
	 */
	public void show() {
		
		
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		
		
		// Resets everything left by a previous search, so a reopened dialog starts blank.
		mIdInputText.setText(International.getString(R.string.click_to_input_player_id));
	    //清空界面
		if (friendCard!=null)
		{
			friendCard.detachSelf();
		}
		
		
		//等级、名字、体力
		mLevelText.setText("? ?");
		mNameText.setText("? ? ? ? ? ?");
		setVitality(0);
		// With the result cleared, the add button refuses to send until a new search succeeds.
		mSearchFriendPlayer = null;
		
       //背景颜色变暗
		UiTools.showBlackMaskOnScene(true);

	    //设置缩放scale参数
		registerEntityModifier(new ScaleModifier(0.2f, 0.2f, 1f,EaseBackOut.getInstance()));
		//显示为新的scene
		mScene = SceneUtil.showInNewScene(this,this,
          GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH-getWidth())/2,
                (LRSGApplication.SCREEN_HEIGHT-getHeight())/2);

		// This listener reports every touch on the scene as unhandled.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				return false;
			}
		});
	}
	/**
	 * 设置体力。
	 */
	private void setVitality(int active)
	{
		// Old icons are detached first so that repeated calls do not stack sprites.
		for (int j=0; j<3; j++)
		{
			if(mBloodSprites[j] != null){
				mBloodSprites[j].detachSelf();
			}
		}

		// The three icon slots sit 35 units apart.
		final float[] posX = new float[]{420-mOffsetX,455-mOffsetX,490-mOffsetX};
		if(active!=0)
		{
			final int activeCount = active;
			// Each whole 20 points fills one slot with a full icon; for 45, slots 0 and 1 get one.
			// These are posted to the engine dispatcher, so they attach later than the empty icons
			// added below.
			for(int i=0; i<active/20;i++)
			{
				final int index = i;
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					
					@Override
					public void run() {
						mBloodSprites[index] = createActive(2);
						mBloodSprites[index].setPosition(posX[index], 272-mOffsetY);
						attachChild(mBloodSprites[index]);
					}
				});
			}
			// An odd tens digit adds a half icon in the next slot. For 45, 45/10 = 4 is even, so
			// there is no half; for 30, 3 is odd, so slot 1 gets a half icon.
			if(active/10%2 == 1){
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					
					@Override
					public void run() {
						mBloodSprites[activeCount/20] = createActive(1);
						mBloodSprites[activeCount/20].setPosition(posX[activeCount/20], 272-mOffsetY);
						attachChild(mBloodSprites[activeCount/20]);
					}
				});
			}
		}
		// Empty icons are attached at once for every slot from active/20 up to 2; for 0, all three
		// slots get one.
		for(int i=active/20;i<3;i++)
		{
			mBloodSprites[i] = createActive(0);
			mBloodSprites[i].setPosition(posX[i], 272-mOffsetY);
			attachChild(mBloodSprites[i]);
		}
	}
	/**
	 * 选择体力的图片。
	 */
	private Sprite createActive(int id)
	{
		Sprite sp = new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion(mPicName[id]));
		return sp;
	}
	
	/**
	 * Runs on the thread started from the input box. It sends a search_player request with the
	 * typed text, then waits on a semaphore that both callbacks and the not-connected path
	 * release, so it returns only after the outcome has been handled.
	 */
	private void searchPlayer(){
		mSearchFriendPlayer = null;
		
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();
		Request req = RequestFactory.createRequest(CommandID.search_player);
		req.addField(new Field((byte) 10, 1));

		// Field 12 carries the typed text as bytes, copied through a buffer sized exactly to them.
		final byte[] data = ArrayUtil.getBytesFromString(mIdInputText.getText());
		final ByteBuffer mBuffer01 = ByteBuffer.allocate(data.length);
		mBuffer01.put(data);
		req.addField(new Field((byte) 12, mBuffer01.array()));

		req.Callback = new Request.Callback(){

			@Override
			public void onSendFailed(Transaction t) {
				GameContext.toast("搜索玩家失败！");
				UiTools.showLoadingView(false);
				semaphore.release();
			}

			@Override
			public void onResponseReceived(Transaction t) {
				Response resp = t.response();
				byte responseCode = 0;
				responseCode = resp.getField(
						FieldType.ResponseCode).getByte();
				// Response code 0 is handled as success; any other code shows the failure toast.
				if (responseCode == 0){
					ArrayList<FriendPlayer> searchPlayer = null;
					searchPlayer = GameContext.getFriendsDatabase().getFriendsFromResponse(resp);
					if (searchPlayer.size() < 1){
						GameContext.toast("没有此玩家！");
					}
					else{
						// Only the first returned player is kept and shown.
						mSearchFriendPlayer = searchPlayer.get(0);
						showFriendInfo(searchPlayer.get(0));
					}
				}
				else{
					GameContext.toast("搜索玩家失败！");
				}
				
				UiTools.showLoadingView(false);
				semaphore.release();
			}
		};
		try {
			client.sendRequest(req);
		} catch (LRSGClient.NotConnectedException e) {
			UiTools.showLoadingView(false);
			GameContext.toast("搜索玩家失败！");
			semaphore.release();
			e.printStackTrace();
		}
		try {
			// If the wait is interrupted, the loading view is hidden and the method returns
			// without waiting further.
			semaphore.acquire();
		} catch (InterruptedException e) {
			UiTools.showLoadingView(false);
			e.printStackTrace();
		}
	}
}
