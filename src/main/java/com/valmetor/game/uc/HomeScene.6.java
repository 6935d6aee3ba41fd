package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.ui.ActivityOpenUpButton;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;

public class HomeScene extends AbstractHomeScene implements GameEventListener, BuildingUpdateSuccess.BuildingUpdateSucessListener {
	
	// Pulses the sprite up and back down, then restarts itself when finished.
	private SequenceEntityModifier getRobSequenceModifer(final Sprite sprite) {
		return new SequenceEntityModifier(new ScaleModifier(0.5f, 1f, 1.2f),
				new ScaleModifier(0.3f, 1.2f, 1f, new ModifierListener(){

					@Override
					public void modifierFinished() {
						// A fresh sequence is registered each time the previous one finishes.
						// Nothing in this code stops the loop, so the pulse repeats (0.5s up plus
						// 0.3s down, 0.8s per cycle) for as long as the sprite runs its modifiers.
						sprite.registerEntityModifier(getRobSequenceModifer(sprite));
					}}
				));
	}
	
	/**
	 * Grows from nothing to full size in 0.3s. The listener, which may be null only if
	 * ScaleModifier accepts that, is notified when it ends.
	 */
	private ScaleModifier getRobScaleModifer(ModifierListener listener){
		ScaleModifier scaleModifier = new ScaleModifier(0.3f, 0, 1, listener);
        return scaleModifier;
	}

	/**
	 * Stays null until initActivityBtn runs. getActivityOpenUpButton returns whatever is here at
	 * the time of the call.
	 */
	private ActivityOpenUpButton mActivityBtn;
	
	/**
	 * Routes each entry of the activity button to the matching view. The button must be both
	 * registered as a touch area and attached, or it is either invisible or unclickable.
	 */
	private void initActivityBtn() {
		mActivityBtn = new ActivityOpenUpButton();
		mActivityBtn.setListener(new ActivityOpenUpButton.ActivityOpenupButtonListener() {

			@Override
			public void onVipClicked() {
				skipToAccumulateView();
			}

			@Override
			public void onSalaryClicked() {
				skipToDailySalaryView();
			}

			@Override
			public void onRescueClicked() {
				SkipToDailyRescueView();
			}

			@Override
			public void onLoginClicked() {
				skipToDailyLoginView();
			}

			@Override
			public void onAnnounceClicked() {
				skipToAnnounceView();
			}
			
			@Override
			public void onTreasureClicked() {
				skipToTreasureHuntView();
			}
			
			@Override
			public void onPrivilegeClicked() {
				skipToNewPlayerPrivielgeView();
			}
			
			@Override
			public void onGoldAllianceClicked() {
				skipToGoldAlliance();
			}
		});
		mActivityBtn.setPosition(718, 0);
		registerTouchArea(mActivityBtn);
		attachChild(mActivityBtn);
	}
	
	public ActivityOpenUpButton getActivityOpenUpButton() {
		return mActivityBtn;
	}
	
	private void skipToGoldAlliance() {
		// Offline, only the connection dialog is shown. No loading view appears and no request is
		// sent.
		if (!GameContext.getClient().isConnected()) {
			GameContext.showNetWorkConnectionDialog();
		}
		else{
			// The activity data is fetched only the first time. After that the cached scene is
			// reused and its data is not refreshed from the server.
			if (GameContext.getActivityScene() == null) {
				UiTools.showLoadingView(true);
				Request mRequest = RequestFactory
						.createRequest(CommandID.request_activity_info);
				mRequest.Callback = new Request.Callback() {

					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.toast("获取活动信息失败failed");
						AndLog.d("HomeScene", "获取活动信息失败failed");
						UiTools.showLoadingView(false);
					}

					@Override
					public void onResponseReceived(Transaction transaction) {
						Response mResponse = transaction.getResponse();
						// A response code of 0 means success. Any other value is treated as
						// failure, and nothing from the response is parsed.
						if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
							AndLog.d("HomeScene", "获取活动信息成功");
							List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
							// Each type-10 field is one activity record, read in fixed order:
							// twelve ints, then a single byte for state. Reading out of order
							// shifts every later value, so the order must match the server's
							// encoding.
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
								int mGroupId = reader.getInt();
								int start = reader.getInt();
								int end = reader.getInt();
								int current = reader.getInt();
								byte state = reader.getByte();
								
								ActivityInfo activityInfo = new ActivityInfo(
										mActivityType, mNormalFreeLeftTimes,
										mHeroFreeLeftTimes, mLengendFreeLeftTimes,
										mNormalCostLeftTimes, mHeroCostLeftTimes,
										mLengendCostLeftTimes, mTabType, mGroupId,
										start, end,current,state);
								mActivityInfos.add(activityInfo);
								AndLog.d("HomeScene", "Normal:"
										+ mNormalFreeLeftTimes + "   "
										+ mNormalCostLeftTimes + "  Hero:"
										+ mHeroFreeLeftTimes + "   "
										+ mHeroCostLeftTimes + "  Lengend"
										+ mLengendFreeLeftTimes + "   "
										+ mLengendCostLeftTimes);
								AndLog.d("HomeScene", "ActivityType:"
										+ mActivityType + "TabType:" + mTabType
										+ "GroupId:" + mGroupId + "  start_time:"
										+ start + "  end_time:" + end
										+ " current:" + current + "  state:"
										+ state);
							}
							List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
							// Each type-80 field is one announcement, read as int, string, int,
							// int, string, string, int, string, int. Here state is an int, unlike
							// the byte state in type-10 records. An empty field list yields an
							// empty announcement list, not an error.
							ArrayList<Field> fields2 = mResponse.getFields((byte)80);
							for (Field field : fields2) {
								ByteStreamReader reader = new ByteStreamReader(field.getValue());
								int id = reader.getInt();
								String titleName = reader.getString();
								int startTime = reader.getInt();
								int endTime = reader.getInt();
								String activitySummary = reader.getString();
								String currentProgress = reader.getString();
								int skipIndex = reader.getInt();
								String iconName = reader.getString();
								int state = reader.getInt();
								AndLog.d("HomeScene", "TitleName:"+titleName+"   Start:"
										+ startTime + "   End:" + endTime
										+ "   ActivitySummary:"
										+ activitySummary
										+ "   CurrentProgress:"
										+ currentProgress + "SkipIndex:"
										+ skipIndex + "   IconName:"
										+ iconName + "   State:" + state);
								ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime, activitySummary, currentProgress, skipIndex, iconName, state);
								mActivityAnnounceInfos.add(mActivityAnnounceInfo);
							}
							ActivityScene mActivityScene = GameContext.getActivityScene();
							// The scene is checked again because another response may have created
							// it while this request was pending. In that case the parsed lists are
							// dropped and the current scene is left unchanged; only the loading
							// view is hidden.
							if (null == mActivityScene) {
								mActivityScene = new ActivityScene(
										mActivityInfos, mActivityAnnounceInfos);
								// The back target is set to the home scene in both branches, so
								// leaving the activity scene returns here.
								mActivityScene.setBackScene(GameContext.mHomeScene);
								GameContext.setActivityScene(mActivityScene);
								GameContext.setCurrentScene(mActivityScene);
								GameContext.mIsSkipToVip = true;
								mActivityScene.setQiyuTagSelected();
								mActivityScene.setGoldAllianceSelected();
								mActivityScene.initGoldAllianceView();
							}
							UiTools.showLoadingView(false);
						} else {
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
			}
			else {
				GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
				GameContext.setCurrentScene(GameContext.getActivityScene());
				// The daily-salary flag is cleared only when reusing the cached scene, not when
				// the scene is first built.
				GameContext.isLoadDailySalary = false;
				GameContext.mIsSkipToVip = true;
				GameContext.getActivityScene().setQiyuTagSelected();
				GameContext.getActivityScene().setGoldAllianceSelected();
				GameContext.getActivityScene().initGoldAllianceView();
			}
		}
	}
	
	private AnimButton mFirstChargeBtn;
	private void initFirstChargeBtn(){
		Sprite mRCBgSprite = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("tb015.png"));
			Sprite mRCContentSprite = new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion("hd_first.png"));
			// The button takes its width and height from the background texture, so its touch area
			// matches the background sprite.
			mFirstChargeBtn = new AnimButton(mRCBgSprite.getWidth(),mRCBgSprite.getHeight()) {
				@Override
				protected void onClick(AndButton3 button) {
					
					if (!GameContext.getClient().isConnected()) {
						GameContext.showNetWorkConnectionDialog();
					}
					else{
						// Same flow as skipToGoldAlliance, except that the first-charge tab and
						// view are selected instead of the gold-alliance ones. A change to the
						// response parsing has to be made in both places.
						if (GameContext.getActivityScene() == null) {
							UiTools.showLoadingView(true);
							Request mRequest = RequestFactory
									.createRequest(CommandID.request_activity_info);
							mRequest.Callback = new Request.Callback() {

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
											int mGroupId = reader.getInt();
											int start = reader.getInt();
											int end = reader.getInt();
											int current = reader.getInt();
											byte state = reader.getByte();
											
											ActivityInfo activityInfo = new ActivityInfo(
													mActivityType, mNormalFreeLeftTimes,
													mHeroFreeLeftTimes, mLengendFreeLeftTimes,
													mNormalCostLeftTimes, mHeroCostLeftTimes,
													mLengendCostLeftTimes, mTabType, mGroupId,
													start, end,current,state);
											mActivityInfos.add(activityInfo);
											AndLog.d("HomeScene", "Normal:"
													+ mNormalFreeLeftTimes + "   "
													+ mNormalCostLeftTimes + "  Hero:"
													+ mHeroFreeLeftTimes + "   "
													+ mHeroCostLeftTimes + "  Lengend"
													+ mLengendFreeLeftTimes + "   "
													+ mLengendCostLeftTimes);
											AndLog.d("HomeScene", "ActivityType:"
													+ mActivityType + "TabType:" + mTabType
													+ "GroupId:" + mGroupId + "  start_time:"
													+ start + "  end_time:" + end
													+ " current:" + current + "  state:"
													+ state);
										}
										List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
										ArrayList<Field> fields2 = mResponse.getFields((byte)80);
										for (Field field : fields2) {
											ByteStreamReader reader = new ByteStreamReader(field.getValue());
											int id = reader.getInt();
											String titleName = reader.getString();
											int startTime = reader.getInt();
											int endTime = reader.getInt();
											String activitySummary = reader.getString();
											String currentProgress = reader.getString();
											int skipIndex = reader.getInt();
											String iconName = reader.getString();
											int state = reader.getInt();
											AndLog.d("HomeScene", "TitleName:"+titleName+"   Start:"
													+ startTime + "   End:" + endTime
													+ "   ActivitySummary:"
													+ activitySummary
													+ "   CurrentProgress:"
													+ currentProgress + "SkipIndex:"
													+ skipIndex + "   IconName:"
													+ iconName + "   State:" + state);
											ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime, activitySummary, currentProgress, skipIndex, iconName, state);
											mActivityAnnounceInfos.add(mActivityAnnounceInfo);
										}
										ActivityScene mActivityScene = GameContext.getActivityScene();
										if (null == mActivityScene) {
											mActivityScene = new ActivityScene(
													mActivityInfos, mActivityAnnounceInfos);
											// Unlike the activity button, this button is attached
											// before its touch area is registered. Both calls are
											// needed for it to be shown and to receive clicks.
											mActivityScene.setBackScene(GameContext.mHomeScene);
											GameContext.setActivityScene(mActivityScene);
											GameContext.setCurrentScene(mActivityScene);
											GameContext.mIsSkipToVip = true;
											mActivityScene.setQiyuTagSelected();
											mActivityScene.setFirstChargeSelected();
											mActivityScene.initFirstChargeView();
										}
										UiTools.showLoadingView(false);
									} else {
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
						}
						else {
							GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
							GameContext.setCurrentScene(GameContext.getActivityScene());
							GameContext.isLoadDailySalary = false;
							GameContext.mIsSkipToVip = true;
							GameContext.getActivityScene().setQiyuTagSelected();
							GameContext.getActivityScene().setFirstChargeSelected();
							GameContext.getActivityScene().initFirstChargeView();
						}
					}
				}
			};
			mFirstChargeBtn.setNormalBg(mRCBgSprite);
			mFirstChargeBtn.setContent(mRCContentSprite);
		
		mFirstChargeBtn.setPosition(355, 394);
		attachChild(mFirstChargeBtn);
		registerTouchArea(mFirstChargeBtn);
		mFirstChargeBtn.setAlpha(1);
	}
}
