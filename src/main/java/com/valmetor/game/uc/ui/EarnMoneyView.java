/*
 * A popup panel offering three money-making modes: escort, rob and a peach-garden fight. Each mode
 * is gated by the player's level and, when allowed, closes the panel and switches the game to
 * another scene. Escort and rob ask the server for escort map data on a worker thread, then build
 * a SelfMapScene from GameContext.mSelfEscortDatas. Peach either reuses the ActivityScene cached
 * in GameContext or builds one from a server response. The panel listens for game events from
 * construction so that level-ups can brighten buttons, and show must run before dismiss because
 * dismiss uses the scene that show stores.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConstants;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

public class EarnMoneyView extends AndviewContainer implements GameEventListener{
	private static final String TAG = "EarnMoneyView";
	/**
	 * Set by show from SceneUtil.showInNewScene; dismiss calls back() on it, so dismissing a panel
	 * that was never shown throws NullPointerException.
	 */
	private Scene mScene;
	/**
	 * Kept as fields because onEvent changes their alpha long after the constructor has finished.
	 */
	private AndButton3 mEscortBtn, mRobBtn, mPeachBtn;
	
	public EarnMoneyView() {
		// Registered before any child is built, so player_upgrade events can reach onEvent from
		// this point on.
		GameContext.getGameEventDispatcher().registerListener(this);
		Sprite mBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("bj001.png"));
		attachChild(mBg);
		Sprite mCloseSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png"));
		AndButton3 mCloseButton = new AndButton3(mCloseSprite.getWidth(),mCloseSprite.getHeight()){
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				EarnMoneyView.this.dismiss();
			}
		};
		// Pins the close button to the background's top-right corner: x = bg.x + bg.width -
		// button.width, y = bg.y; for example a background 800 wide at x 0 with a 60-wide button
		// gives x 740.
		mCloseButton.setPosition(mBg.getX() + mBg.getWidth() - mCloseButton.getWidth(), mBg.getY());
		mCloseButton.setNormalBg(mCloseSprite);
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
		Sprite mTitleSprite = new Sprite(358, 15, GameContext.getResourceFacade().getTextureRegion("zq02.png"));
		attachChild(mTitleSprite);

		Sprite mEscortBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("qhs01.png"));
		mEscortBtn = new AndButton3(mEscortBtnBg.getWidth(), 
				mEscortBtnBg.getHeight()) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
						// The level is read again at click time, so the gate holds no matter what
						// alpha the button shows.
						if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.ESCORT_OPEN_LEVEL) {
							GameContext.toast("【护送】玩法10级开放");
							return;
						}
						else
						{
							// Dismissed before the connection check, so the panel closes whether
							// loading starts or the reconnect dialog is queued.
							EarnMoneyView.this.dismiss();
							if (GameContext.getClient().isConnected()) {
								UiTools.showLoadingView(true);
								// requestEscortMap runs off the click handler; initEscortMap then
								// expects it to have filled GameContext.mSelfEscortDatas and only
								// hides the loading view if that is still null.
								new Thread(new Runnable() {
									@Override
									public void run() {
										GameContext.mLrsgProcedure.requestEscortMap();
										initEscortMap();
									}
								}).start();
							}
							else
							{
								// Offline path: nothing is requested; the dialog's OK only asks
								// for a reconnect, and the player must tap escort again
								// afterwards.
								LRSGDialog mDialog = new LRSGDialog(
										International.getString(R.string.connect_net_dialog_title),
										new Text(0, 0, ResourceFacade.font_brown_24, 
												International.getString(R.string.connect_net_dialog_message)), 
												International.getString(R.string.try_connect_net), true);
								mDialog.setListener(new LRSGDialog.DialogListener() {
									@Override
									public void onOkClicked() {
										GameContext.mLrsgProcedure.tryConnectToServer(true);
									}
								});
								DialogQueue.enqueue(mDialog);
							}
						}
						
					}
				};
		mEscortBtn.setNormalBg(mEscortBtnBg); 
		mEscortBtn.setPosition(58, 64);
		attachChild(mEscortBtn);
		registerTouchArea(mEscortBtn);
		// Below the open level the button is drawn at half alpha but stays registered as a touch
		// area; taps are refused by the level check in onClick.
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.ESCORT_OPEN_LEVEL) {
			mEscortBtn.setAlpha(0.5f);
		}
		else
		{
			mEscortBtn.setAlpha(1.0f);
		}
		
		Sprite mRobBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("qqq01.png"));
		mRobBtn = new AndButton3(mRobBtnBg.getWidth(), 
				mRobBtnBg.getHeight()) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
						if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.ROB_OPEN_LEVEL) {
							GameContext.toast("【劫镖】玩法15级开放");
							return;
						}
						else
						{
							EarnMoneyView.this.dismiss();
							UiTools.showLoadingView(true);
							// Same flow as escort but without the isConnected check or the
							// reconnect dialog.
							new Thread(new Runnable() {
								@Override
								public void run() {
									GameContext.mLrsgProcedure.requestEscortMap();
									// The nested thread reads mSelfEscortDatas only after
									// requestEscortMap has returned on the outer thread.
									new Thread(new Runnable() {
										@Override
										public void run() {
											if (GameContext.mSelfEscortDatas != null) 
											{
												SelfMapScene selfMapScene = new SelfMapScene(GameContext.mSelfEscortDatas);
												GameContext.setSelfMapScene(selfMapScene);
												// Index 0 selects the first map; the loading view is
												// hidden before the scene becomes current.
												selfMapScene.setMapIndex(0);
												UiTools.showLoadingView(false);
												GameContext.setCurrentScene(selfMapScene);
												// Called only after the scene is current, so its rob
												// action runs on the visible scene.
												selfMapScene.imitateClickRobBtn();
											}
											else{
												UiTools.showLoadingView(false);
											}
										}
									}).start();
								}
							}).start();
						}
					}
				};
		mRobBtn.setNormalBg(mRobBtnBg); 
		mRobBtn.setPosition(292, 66);
		attachChild(mRobBtn);
		registerTouchArea(mRobBtn);
		
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.ROB_OPEN_LEVEL) {
			mRobBtn.setAlpha(0.5f);
		}
		else
		{
			mRobBtn.setAlpha(1.0f);
		}
		
		Sprite mPeachBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tyjz01.png"));
		mPeachBtn = new AndButton3(mPeachBtnBg.getWidth(), 
				mPeachBtnBg.getHeight()) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
						if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.PEACH_FIGHT_OPEN_LEVEL) {
							GameContext.toast("【桃园激战】给金币21级开放");
							return;
						}
						else
						{
							EarnMoneyView.this.dismiss();
							// Only the first visit needs a server round trip; after that the
							// ActivityScene cached in GameContext is reused by the else branch.
							if (GameContext.getActivityScene() == null) {
								UiTools.showLoadingView(true);
								Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
								mRequest.Callback = new Request.Callback() {
									
									@Override
									public void onSendFailed(Transaction transaction) {
										// A send failure means no response will arrive, so the
										// loading view must be hidden here.
										GameContext.toast("获取活动信息失败failed");
										AndLog.d(TAG, "获取活动信息失败failed");
										UiTools.showLoadingView(false);
										return;
									}
									
									@Override
									public void onResponseReceived(Transaction transaction) {
										Response mResponse = transaction.getResponse();
										// Response code byte 0 means success; any other value
										// toasts an error and hides the loading view.
										if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) 
										{
											AndLog.d(TAG, "获取活动信息成功");
											List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
											// field 10: one activity info record per field
											ArrayList<Field> fields = mResponse.getFields((byte) 10);
											for (Field f : fields) {
												// ByteStreamReader reads in sequence, so this order
												// must match the record layout: twelve ints, then
												// one state byte.
												ByteStreamReader reader = new ByteStreamReader(f.getValue());
												int mActivityType = reader.getInt();
												int mNormalFreeLeftTimes = reader.getInt();
												int mHeroFreeLeftTimes = reader.getInt();
												int mLengendFreeLeftTimes = reader.getInt();
												int mNormalCostLeftTimes = reader.getInt();
												int mHeroCostLeftTimes = reader.getInt();
												int mLengendCostLeftTimes = reader.getInt();
												int mTabType = reader.getInt();
												int mGroupId = reader.getInt();
												int start = reader.getInt();
												int end = reader.getInt();
												int current = reader.getInt();
												byte state = reader.getByte();
												ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes, mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType, mGroupId, start, end, current, state);
												mActivityInfos.add(activityInfo);
												AndLog.d(TAG, "Normal:"+mNormalFreeLeftTimes+"   "+mNormalCostLeftTimes+"  Hero:"+mHeroFreeLeftTimes+"   "+mHeroCostLeftTimes+"  Lengend"+mLengendFreeLeftTimes+"   "+mLengendCostLeftTimes);
												AndLog.d(TAG, "ActivityType:"+mActivityType+"TabType:"+mTabType+"GroupId:"+ mGroupId +"  start_time:"+start+"  end_time:" + end+" current:"+current+"  state:"+state);
											}
											List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
											// field 80: one activity announcement record per field
											ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
											for (Field fs : fields2) {
												// Announcement records mix types: int, string, int,
												// int, string, string, int, string, int, in exactly
												// this order.
												ByteStreamReader reader = new ByteStreamReader(fs.getValue());
												int id = reader.getInt();
												String titleName = reader.getString();
												int start = reader.getInt();
												int end = reader.getInt();
												String activitySummary = reader.getString();
												String currentProgress = reader.getString();
												int skipIndex = reader.getInt();
												String iconName = reader.getString();
												int state1 = reader.getInt();
												AndLog.d(TAG, "Id"+ id +"   TitleName:"+titleName +"   Start:" + start+"   End:"+end+"   ActivitySummary:"+activitySummary+"   CurrentProgress:"+currentProgress+"SkipIndex:"+skipIndex+"   IconName:"+iconName+"   State:"+state1);
												ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, start, end, activitySummary, currentProgress, skipIndex, iconName, state1);
												mActivityAnnounceInfos.add(activityAnnounceInfo);
											}
											// Checked again because a scene may have been set
											// while the request was in flight; in that case the
											// parsed lists are dropped and the current scene is
											// left unchanged.
											ActivityScene mActivityScene = GameContext.getActivityScene();
											if (mActivityScene == null) {
												ActivityScene mActivityScene2 = new ActivityScene(mActivityInfos, mActivityAnnounceInfos);
												mActivityScene2.setBackScene(GameContext.mHomeScene);
												GameContext.setActivityScene(mActivityScene2);
												// Here the scene becomes current before the flag and
												// the tab, peach-garden and view setup calls run.
												GameContext.setCurrentScene(GameContext.getActivityScene());
												GameContext.mIsSkipToGoldOrPeach = true;
												mActivityScene2.setJiDouTagSelected();
												mActivityScene2.setPeachGardenSelected();
												mActivityScene2.initPeachGardenView();
											}
											UiTools.showLoadingView(false);
											return;
										}
										else
										{
											AndLog.d(TAG, "获取活动信息失败");
											GameContext.toast("获取活动信息失败");
											UiTools.showLoadingView(false);
											return;
										}
									}
								};
								// If the client is not connected, sendRequest throws and neither
								// callback fires, so the handler below has to clear the loading
								// view itself.
								try {
									GameContext.getClient().sendRequest(mRequest);
								} catch (LRSGClient.NotConnectedException e) {
									e.printStackTrace();
									GameContext.toast("网络连接失败");
									UiTools.showLoadingView(false);
								}
							}
							else
							{
								// The reuse path resets the back scene to home and repeats the
								// same setup calls, but switches the current scene last.
								GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
								GameContext.mIsSkipToGoldOrPeach = true; 
								GameContext.getActivityScene().setJiDouTagSelected();
								GameContext.getActivityScene().setPeachGardenSelected();
								GameContext.getActivityScene().initPeachGardenView();
								GameContext.setCurrentScene(GameContext.getActivityScene());
							}
						}
					}
				};
		mPeachBtn.setNormalBg(mPeachBtnBg); 
		mPeachBtn.setPosition(525, 66);
		attachChild(mPeachBtn);
		registerTouchArea(mPeachBtn);
		
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.PEACH_FIGHT_OPEN_LEVEL) {
			mPeachBtn.setAlpha(0.5f);
		}
		else
		{
			mPeachBtn.setAlpha(1.0f);
		}
	}
	
	/**
	 * Called on the escort worker thread after requestEscortMap returns; it starts one more thread
	 * that builds the scene from GameContext.mSelfEscortDatas, or only hides the loading view when
	 * that is null.
	 */
	private void initEscortMap() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (GameContext.mSelfEscortDatas != null) 
				{
					SelfMapScene selfMapScene = new SelfMapScene(GameContext.mSelfEscortDatas);
					GameContext.setSelfMapScene(selfMapScene);
					selfMapScene.setMapIndex(0);
					UiTools.showLoadingView(false);
					GameContext.setCurrentScene(selfMapScene);
				}
				else{
					UiTools.showLoadingView(false);
				}
			}
		}).start();
	}
	
	/**
	 * Stores the scene created by showInNewScene for dismiss, then attaches this panel and its
	 * touch area to the engine's scene.
	 */
	public void show(){
		mScene =  SceneUtil.showInNewScene(this, this, 
				GameContext.getEngine().getScene(), 0, 0);
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
	}
	
	/**
	 * Reverses show: goes back from the stored scene, then detaches the panel and its touch area
	 * from the engine's scene.
	 */
	private void dismiss(){
		mScene.back();
		GameContext.getEngine().getScene().detachChild(this);
		GameContext.getEngine().getScene().unregisterTouchArea(this);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.player_upgrade) {
			if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= GameConstants.ESCORT_OPEN_LEVEL) {
				mEscortBtn.setAlpha(1.0f);
			}
			
			if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= GameConstants.ROB_OPEN_LEVEL) {
				mRobBtn.setAlpha(1.0f);
			}
			
			if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= GameConstants.PEACH_FIGHT_OPEN_LEVEL) {
				mPeachBtn.setAlpha(1.0f);
			}
		}
	}
}
