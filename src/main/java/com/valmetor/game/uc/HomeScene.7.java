package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.activity.GoldAllianceTimeView;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.anddev.andengine.entity.sprite.Sprite;

/**
 * Home scene with a gold alliance shortcut and a rob cake shortcut. Each switches to a cached
 * scene when one exists and builds it otherwise.
 */
public class HomeScene extends AbstractHomeScene implements GameEventListener, BuildingUpdateSuccess.BuildingUpdateSucessListener{
	private AnimButton mGoldAllianceBtn;
	//金盟倒计时view
	public GoldAllianceTimeView mGoldAllianceTimeView;

	private AnimButton mRobCakeBtn;


	//金盟按钮
	private void initGoldAllianceBtn(){
		// The button is sized from the background sprite, and the content sprite is drawn within
		// that frame.
		Sprite mRCBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
		Sprite mRCContentSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jb01.png"));
		mGoldAllianceBtn = new AnimButton(mRCBgSprite.getWidth(), mRCBgSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Without a connection, no request is sent and no scene is switched; only the
				// network dialog appears.
				if (!GameContext.getClient().isConnected()) {
					GameContext.showNetWorkConnectionDialog();
					return;
				}
				// The activity scene is cached in GameContext, so the request is sent only while
				// no scene exists. Later clicks reuse the cached scene.
				if (GameContext.getActivityScene() == null) {
					UiTools.showLoadingView(true);
					Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
					mRequest.Callback = new Request.Callback(){
						@Override
						public void onSendFailed(Transaction transaction) {
							GameContext.toast("获取活动信息失败failed");
							AndLog.d("HomeScene", "获取活动信息失败failed");
							UiTools.showLoadingView(false);
						}
						@Override
						public void onResponseReceived(Transaction transaction) {
							Response mResponse = transaction.getResponse();
							// A response code of 0 is the only success value. Any other byte falls
							// through to the failure toast.
							if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
								AndLog.d("HomeScene", "获取活动信息成功");
								List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
								ArrayList<Field> fields = mResponse.getFields((byte)10);
								for (Field field : fields) {
									// Each type 10 field holds one activity. It is read as twelve
									// ints and then one state byte, in this fixed order.
									// Reordering or adding a read shifts every later value.
									ByteStreamReader reader = new ByteStreamReader(field.getValue());
									int mActivityType = reader.getInt();
									int mNormalFreeLeftTimes = reader.getInt();
									int mHeroFreeLeftTimes = reader.getInt();
									int mLengendFreeLeftTimes = reader.getInt();
									int mNormalCostLeftTimes = reader.getInt();
									int mHeroCostLeftTimes = reader.getInt();
									int mLengendCostLeftTimes = reader.getInt();
									int mTabType = reader.getInt();
									int mGroupId =  reader.getInt();
									int start = reader.getInt();
									int end = reader.getInt();
									int current = reader.getInt();
									byte state = reader.getByte();
									ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes, mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes,mTabType,mGroupId,start,end,current,state);
									mActivityInfos.add(activityInfo);
									AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
									AndLog.d("HomeScene", "ActivityType:" + mActivityType + "TabType:"+mTabType + "GroupId:"+mGroupId + "  start_time:"+start+"  end_time:" + end+" current:"+current + "  state:" + state);
								}
								List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
								ArrayList<Field> fields2 = mResponse.getFields((byte)80);
								for (Field field : fields2) {
									// Each type 80 field holds one announcement: id, title, start,
									// end, summary, progress, jump target, icon name and show
									// flag, a mix of ints and strings. The reads must follow the
									// order in which the fields were written.
									ByteStreamReader reader = new ByteStreamReader(field.getValue());
									int id = reader.getInt();
									String titleName = reader.getString();
									int start = reader.getInt();
									int end = reader.getInt();
									String ActivitySummary = reader.getString();
									String CurrentProgress = reader.getString();
									int mGoTo =  reader.getInt();
									String mIconName = reader.getString();
									int mShow = reader.getInt();
									AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + start + "   End:" + end + "   ActivitySummary:" + ActivitySummary + "   CurrentProgress:" + CurrentProgress
											+"SkipIndex:"+mGoTo+"   IconName:"+mIconName+"   State:"+mShow);
									ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id,titleName, start, end, ActivitySummary, CurrentProgress, mGoTo, mIconName, mShow);
									mActivityAnnounceInfos.add(activityAnnounceInfo);
								}
								// This is checked again because another click may have built the
								// scene while this request was in flight. If so, the existing
								// scene is kept and only the loading view is closed.
								ActivityScene mActivityScene = GameContext.getActivityScene();
								if (mActivityScene == null) {
									mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
									mActivityScene.setBackScene(GameContext.mHomeScene);
									GameContext.setActivityScene(mActivityScene);
									GameContext.setCurrentScene(mActivityScene);
                                    // The gold alliance tab is selected after the scene is made
                                    // current. The cached-scene branch below repeats these steps,
                                    // so keep both in step.
                                    GameContext.mIsSkipToVip = true;
									mActivityScene.setQiyuTagSelected();
                                    mActivityScene.setGoldAllianceSelected();
                                    mActivityScene.initGoldAllianceView();
								}
								UiTools.showLoadingView(false);
							}else{
								AndLog.d("HomeScene", "获取活动信息失败");
								GameContext.toast("获取活动信息失败");
								UiTools.showLoadingView(false);
							}
						}
					};
					// The connection can drop between the isConnected check and the send, so the
					// loading view is closed here to keep it from staying on screen.
					try {
						GameContext.getClient().sendRequest(mRequest);
					} catch (LRSGClient.NotConnectedException e) {
						e.printStackTrace();
						GameContext.toast("网络连接失败");
						UiTools.showLoadingView(false);
					}
				}else{
					GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
					GameContext.setCurrentScene(GameContext.getActivityScene());
					GameContext.isLoadDailySalary=false;
                    GameContext.mIsSkipToVip = true;
					GameContext.getActivityScene().setQiyuTagSelected();
                    GameContext.getActivityScene().setGoldAllianceSelected();
					GameContext.getActivityScene().initGoldAllianceView();
				}
			}
		};
		mGoldAllianceBtn.setNormalBg(mRCBgSprite);
		mGoldAllianceBtn.setContent(mRCContentSprite);
		mGoldAllianceBtn.setPosition(452,394);
		attachChild(mGoldAllianceBtn);
		registerTouchArea(mGoldAllianceBtn);
		mGoldAllianceBtn.setAlpha(1f);


		// It is placed at the same spot as the button so the countdown is drawn on top of it.
		mGoldAllianceTimeView = new GoldAllianceTimeView();
		mGoldAllianceTimeView.setPosition(452,394);
		attachChild(mGoldAllianceTimeView);

		/**
		 * 倒计时结束且没有可领取的金盟奖励时，移除金盟按钮和倒计时view
		 */
		mGoldAllianceTimeView.setTimeUpListener(new GoldAllianceTimeView.TimeCountDownCompletedListener() {
			@Override
			public void onCountDownCompleteListener() {
				// The button and countdown stay while a gold alliance reward can still be claimed.
				if(!GameContext.mIfHaveGoldAllianceClimable){
					// The hasParent check keeps a second completion from detaching twice. The
					// touch area is unregistered so the removed button no longer takes taps.
					if(mGoldAllianceBtn.hasParent()){
						mGoldAllianceBtn.detachSelf();
						mGoldAllianceTimeView.detachSelf();
						unregisterTouchArea(mGoldAllianceBtn);
					}

				}
			}
		});
	}

	private void initRobCakeBtn() {
		Sprite mRCContentSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb068.png"));
		mRobCakeBtn = new AnimButton(mRCContentSprite.getWidth(), mRCContentSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (!GameContext.getClient().isConnected()) {
					GameContext.showNetWorkConnectionDialog();
					return;
				}
				// Level 14 is the unlock level. The same value sets the button alpha in
				// initRobCakeBtn and openRobCakeAndClimbTowerByLevel, so change all three
				// together.
				if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 14){
					GameContext.toast("【兑换武将】玩法14级开放");
					return;
				}
				AssistantScene assistantScene = GameContext.getAssistantScene();
				// Any open child scene is closed before switching away from this scene.
				if(GameContext.getEngine().getScene().getChildScene() != null) {
					GameContext.getEngine().getScene().getChildScene().back();
				}
				// When mLoadingAssistant is set, a click only shows the loading view and starts no
				// second thread.
				if (assistantScene == null && !GameContext.mLoadingAssistant) {
					UiTools.showLoadingView(true);
					// The assistant scene is built on a new thread, so the click returns at once.
					// The loading view is closed when building ends.
					new Thread(new Runnable() {
						@Override
						public void run() {
							AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
							GameContext.setAssistantScene(assistantScene);
							assistantScene.setBackScene(GameContext.mHomeScene);
							// Both branches open tab 5, so keep them the same.
							assistantScene.tabClicked((byte) 5);
							UiTools.showLoadingView(false);
							GameContext.toast("loading");
							GameContext.setCurrentScene(assistantScene);
						}
					}).start();
				} else if(GameContext.mLoadingAssistant){
					UiTools.showLoadingView(true, Byte.valueOf((byte) 1));
				} else {
					assistantScene.setBackScene(GameContext.mHomeScene);
					assistantScene.tabClicked((byte) 5);
					GameContext.setCurrentScene(assistantScene);
				}
			}
		};
		mRobCakeBtn.setContent(mRCContentSprite);
		mRobCakeBtn.setPosition(450, 396);
		attachChild(mRobCakeBtn);
		registerTouchArea(mRobCakeBtn);
		// Below level 14 the button stays clickable but is drawn at half alpha. The click handler
		// then shows the unlock message.
		if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 14){
			mRobCakeBtn.getContent().setAlpha(0.5f);
		} else {
			mRobCakeBtn.getContent().setAlpha(1.0f);
		}
	}

	//根据玩家等级设置抢饼按钮的透明度
	private void openRobCakeAndClimbTowerByLevel() {
		// This repeats the alpha rule from initRobCakeBtn so the button can be updated after the
		// player's level changes.
		if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 14){
			mRobCakeBtn.getContent().setAlpha(0.5f);
		} else {
			mRobCakeBtn.getContent().setAlpha(1.0f);
		}
	}

	protected void doActivityBtnClick() {
		// Both a connection and isCanGetPrice are required. If either is false, the network dialog
		// is shown, even when connected.
		if (GameContext.getClient().isConnected() && GameContext.isCanGetPrice) {
			if (GameContext.getActivityScene() == null) {
				UiTools.showLoadingView(true);
				Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
				mRequest.Callback = new Request.Callback(){
					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.toast("获取活动信息失败failed");
						AndLog.d("HomeScene", "获取活动信息失败failed");
						UiTools.showLoadingView(false);
					}
					@Override
					public void onResponseReceived(Transaction transaction) {
						Response mResponse = transaction.getResponse();
						if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
							AndLog.d("HomeScene", "获取活动信息成功");
							List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
							ArrayList<Field> fields = mResponse.getFields((byte)10);
							for (Field field : fields) {
								ByteStreamReader reader = new ByteStreamReader(field.getValue());
								int mActivityType = reader.getInt();
								int mNormalFreeLeftTimes = reader.getInt();
								int mHeroFreeLeftTimes = reader.getInt();
								int mLengendFreeLeftTimes = reader.getInt();
								int mNormalCostLeftTimes = reader.getInt();
								int mHeroCostLeftTimes = reader.getInt();
								int mLengendCostLeftTimes = reader.getInt();
								int mTabType = reader.getInt();
								int mGroupId =  reader.getInt();
								int start = reader.getInt();
								int end = reader.getInt();
								int current = reader.getInt();
								byte state = reader.getByte();
								ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes, mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes,mTabType,mGroupId,start,end,current,state);
								mActivityInfos.add(activityInfo);
								AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
								AndLog.d("HomeScene", "activityType:" + mActivityType + "  TabType:"+mTabType + "  GroupId:"+mGroupId + "  start_time:"+start+"  end_time:" + end+" current:"+current + "  state:" + state);
							}
							List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
							ArrayList<Field> fields2 = mResponse.getFields((byte)80);
							for (Field field : fields2) {
								ByteStreamReader reader = new ByteStreamReader(field.getValue());
								int id = reader.getInt();
								String titleName = reader.getString();
								int start = reader.getInt();
								int end = reader.getInt();
								String ActivitySummary = reader.getString();
								String CurrentProgress = reader.getString();
								int mGoTo =  reader.getInt();
								String mIconName = reader.getString();
								int mShow = reader.getInt();
								AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + start + "   End:" + end + "   ActivitySummary:" + ActivitySummary + "   CurrentProgress:" + CurrentProgress
										+"SkipIndex:"+mGoTo+"   IconName:"+mIconName+"   State:"+mShow);
								ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id,titleName, start, end, ActivitySummary, CurrentProgress, mGoTo, mIconName, mShow);
								mActivityAnnounceInfos.add(activityAnnounceInfo);
							}
							ActivityScene mActivityScene = GameContext.getActivityScene();
							// Unlike the gold alliance path, an existing scene found here is made
							// current rather than left as is.
							if (mActivityScene == null) {
								mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
								mActivityScene.setBackScene(HomeScene.this);
								GameContext.setActivityScene(mActivityScene);
								mActivityScene.setQiyuTagSelected();
								GameContext.setCurrentScene(mActivityScene);
							}else{
								GameContext.setCurrentScene(mActivityScene);
							}
						}else{
							AndLog.d("HomeScene", "获取活动信息失败");
							GameContext.toast("获取活动信息失败");
							UiTools.showLoadingView(false);
						}
					}
				};
				try {
					GameContext.getClient().sendRequest(mRequest);
				} catch (LRSGClient.NotConnectedException e) {
					e.printStackTrace();
					GameContext.toast("网络连接失败");
					UiTools.showLoadingView(false);
				}
			}else{
				// A cached scene is shown at once and its announcement list is fetched again. A
				// new scene gets its list from this response instead.
				GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
				GameContext.getActivityScene().setQiyuTagSelected();
				GameContext.setCurrentScene(GameContext.getActivityScene());
				GameContext.getActivityScene().requestActivityAnnounceInfo();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}

}
