package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.ui.ColorfulNumber;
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
 * Home screen scene that also opens the activity scene on one of its tabs, fetching activity data
 * first when no activity scene exists yet.
 */
public class HomeScene extends AbstractHomeScene implements GameEventListener,
		BuildingUpdateSuccess.BuildingUpdateSucessListener {
	private Sprite mVipSprite;
	private ColorfulNumber mVipNumber;
	
	/**
	 * 跳转到新人特权界面
	 */
	private void skipToNewPlayerPrivielgeView() {
		// A cached activity scene is reused as is, with no request. Its back target is reset to
		// the home scene on each entry.
		if (GameContext.getActivityScene() != null) {
			GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
			GameContext.setCurrentScene(GameContext.getActivityScene());

			// 进入的情况是默认选择新手特权
			GameContext.mIsSkipToVip = true;
			// The outer tab is selected before the inner privilege tab and its view init, as in
			// the freshly built path below.
			GameContext.getActivityScene().setQiyuTagSelected();
			GameContext.getActivityScene().setNewPlayerPrivilegeSelected();
			GameContext.getActivityScene().initNewPlayerPrivilegeView();
		} else {
			// The loading view stays up until the callback or the send error hides it. Every
			// failure path below turns it off again.
			UiTools.showLoadingView(true);
			Request mRequest = RequestFactory
					.createRequest(CommandID.request_activity_info);
			mRequest.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					// A response code of 0 is taken as success. Any other value shows a toast and
					// leaves the current scene unchanged.
					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

						AndLog.d("HomeScene", "获取活动信息成功");
						/**
						 * 解析ActivityInfo
						 */
						List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
						// Each field with tag 10 holds one ActivityInfo record. No such fields
						// gives an empty list, not an error.
						ArrayList<Field> fields = mResponse.getFields((byte) 10);
						for (Field field : fields) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							// Values are read in strict stream order: twelve ints and then one
							// byte. Reordering or dropping a read shifts every later value in the
							// record.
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
							// The state is a single byte here, while the announce record below
							// reads its state as an int.
							byte state = reader.getByte();
							ActivityInfo activityInfo = new ActivityInfo(
									mActivityType, mNormalFreeLeftTimes,
									mHeroFreeLeftTimes, mLengendFreeLeftTimes,
									mNormalCostLeftTimes, mHeroCostLeftTimes,
									mLengendCostLeftTimes, mTabType, mGroupId,
									start, end, current, state);
							mActivityInfos.add(activityInfo);
							AndLog.d("HomeScene",
									"Normal:" + mNormalFreeLeftTimes + "   "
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

						/**
						 * 解析ActivityAnnounceinfo
						 */
						List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
						// Each field with tag 80 holds one ActivityAnnounceInfo record, read in
						// the order int, string, int, int, string, string, int, string, int.
						ArrayList<Field> fields2 = mResponse
								.getFields((byte) 80);
						for (Field field : fields2) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int id = reader.getInt();
							String TitleName = reader.getString();
							int Start = reader.getInt();
							int End = reader.getInt();
							String ActivitySummary = reader.getString();
							String CurrentProgress = reader.getString();
							int SkipIndex = reader.getInt();
							String IconName = reader.getString();
							int State = reader.getInt();
							AndLog.d("HomeScene", "TitleName:" + TitleName
									+ "   Start:" + Start + "   End:" + End
									+ "   ActivitySummary:" + ActivitySummary
									+ "   CurrentProgress:" + CurrentProgress
									+ "SkipIndex:" + SkipIndex
									+ "   IconName:" + IconName + "   State:"
									+ State);
							ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
									id, TitleName, Start, End, ActivitySummary,
									CurrentProgress, SkipIndex, IconName, State);

							mActivityAnnounceInfos.add(activityAnnounceInfo);
						}

						GameContext.getActivityScene();
						// 进入的情况是默认选择新手特权
						GameContext.mIsSkipToVip = true;
						// The scene is built from both lists. Storing it in GameContext makes
						// later calls to any skipTo method take the reuse branch instead of
						// sending a request.
						ActivityScene mActivityScene = new ActivityScene(
								mActivityInfos, mActivityAnnounceInfos);
						// The back target is whatever scene the engine shows when the response
						// arrives, not always the home scene.
						mActivityScene.setBackScene(GameContext.getEngine()
								.getScene());
						GameContext.setActivityScene(mActivityScene);
						GameContext.getEngine().setScene(GameContext.getActivityScene());
						mActivityScene.setQiyuTagSelected();
						mActivityScene.setNewPlayerPrivilegeSelected();
						mActivityScene.initNewPlayerPrivilegeView();

						UiTools.showLoadingView(false);
					} else {
						UiTools.showLoadingView(false);
						AndLog.d("HomeScene", "获取活动信息失败");
						GameContext.toast("获取活动信息失败");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取活动信息失败failed");
					AndLog.d("HomeScene", "获取活动信息失败failed");
					UiTools.showLoadingView(false);
				}
			};

			// If the client is not connected, the request is never sent, so this branch must hide
			// the loading view itself.
			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		}
	}

	/**
	 * 跳转到探宝界面
	 */
	private void skipToTreasureHuntView() {
		// Same flow as the new-player privilege jump, but it selects the treasure hunt tab. The
		// reuse branch here does not touch mIsSkipToVip.
		if (GameContext.getActivityScene() != null) {
			GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
			GameContext.setCurrentScene(GameContext.getActivityScene());

			GameContext.getActivityScene().setQiyuTagSelected();
			GameContext.getActivityScene().setTreasureHuntSelected();
			GameContext.getActivityScene().initTreasureHuntView();
		} else {
			UiTools.showLoadingView(true);
			Request mRequest = RequestFactory
					.createRequest(CommandID.request_activity_info);
			mRequest.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

						AndLog.d("HomeScene", "获取活动信息成功");
						/**
						 * 解析ActivityInfo
						 */
						List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
						ArrayList<Field> fields = mResponse.getFields((byte) 10);
						for (Field field : fields) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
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
									start, end, current, state);
							mActivityInfos.add(activityInfo);
							AndLog.d("HomeScene",
									"Normal:" + mNormalFreeLeftTimes + "   "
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

						/**
						 * 解析ActivityAnnounceinfo
						 */
						List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
						ArrayList<Field> fields2 = mResponse
								.getFields((byte) 80);
						for (Field field : fields2) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int id = reader.getInt();
							String TitleName = reader.getString();
							int Start = reader.getInt();
							int End = reader.getInt();
							String ActivitySummary = reader.getString();
							String CurrentProgress = reader.getString();
							int SkipIndex = reader.getInt();
							String IconName = reader.getString();
							int State = reader.getInt();
							AndLog.d("HomeScene", "TitleName:" + TitleName
									+ "   Start:" + Start + "   End:" + End
									+ "   ActivitySummary:" + ActivitySummary
									+ "   CurrentProgress:" + CurrentProgress
									+ "SkipIndex:" + SkipIndex + "   IconName:"
									+ IconName + "   State:" + State);
							ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
									id, TitleName, Start, End, ActivitySummary,
									CurrentProgress, SkipIndex, IconName, State);

							mActivityAnnounceInfos.add(activityAnnounceInfo);
						}

						GameContext.getActivityScene();
						GameContext.mIsSkipToVip = true;
						// The response is parsed the same way as in skipToNewPlayerPrivielgeView.
						// Both record layouts must stay in step with that method.
						ActivityScene mActivityScene = new ActivityScene(
								mActivityInfos, mActivityAnnounceInfos);
						mActivityScene.setBackScene(GameContext.getEngine()
								.getScene());
						GameContext.setActivityScene(mActivityScene);
						GameContext.getEngine().setScene(
								GameContext.getActivityScene());
						mActivityScene.setQiyuTagSelected();
						mActivityScene.setTreasureHuntSelected();
						mActivityScene.initTreasureHuntView();

						UiTools.showLoadingView(false);
					} else {
						UiTools.showLoadingView(false);
						AndLog.d("HomeScene", "获取活动信息失败");
						GameContext.toast("获取活动信息失败");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取活动信息失败failed");
					AndLog.d("HomeScene", "获取活动信息失败failed");
					UiTools.showLoadingView(false);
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
	}

	/**
	 * 跳转到公告界面
	 */
	private void skipToAnnounceView() {
		// The reuse branch resets the tabs to the default and asks the existing scene to fetch
		// announcements again, rather than showing its cached list.
		if (GameContext.getActivityScene() != null) {
			GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
			GameContext.setCurrentScene(GameContext.getActivityScene());
			// 设置为默认的格式
			GameContext.getActivityScene().setDefaultTag();
			// This refresh is done by the activity scene itself. This method sends no request on
			// this path.
			GameContext.getActivityScene().requestActivityAnnounceInfo();
		} else {
			UiTools.showLoadingView(true);
			Request mRequest = RequestFactory
					.createRequest(CommandID.request_activity_info);
			mRequest.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

						AndLog.d("HomeScene", "获取活动信息成功");
						/**
						 * 解析ActivityInfo
						 */
						List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
						ArrayList<Field> fields = mResponse.getFields((byte) 10);
						for (Field field : fields) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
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
									start, end, current, state);
							mActivityInfos.add(activityInfo);
							AndLog.d("HomeScene",
									"Normal:" + mNormalFreeLeftTimes + "   "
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

						/**
						 * 解析ActivityAnnounceinfo
						 */
						List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
						ArrayList<Field> fields2 = mResponse
								.getFields((byte) 80);
						for (Field field : fields2) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int id = reader.getInt();
							String TitleName = reader.getString();
							int Start = reader.getInt();
							int End = reader.getInt();
							String ActivitySummary = reader.getString();
							String CurrentProgress = reader.getString();
							// DetailContent is never read from the stream. It only appears in the
							// log, so the read order matches the other two parsers.
							String DetailContent = "";
							int SkipIndex = reader.getInt();
							String IconName = reader.getString();
							int State = reader.getInt();
							AndLog.d("HomeScene", "Id:" + id + "   TitleName:"
									+ TitleName + "   Start:" + Start
									+ "   End:" + End + "   ActivitySummary:"
									+ ActivitySummary + "   CurrentProgress:"
									+ CurrentProgress + "DetailContent:"
									+ DetailContent + "SkipIndex:" + SkipIndex
									+ "   IconName:" + IconName + "   State:"
									+ State);
							ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
									id, TitleName, Start, End, ActivitySummary,
									CurrentProgress, SkipIndex, IconName, State);

							mActivityAnnounceInfos.add(activityAnnounceInfo);
						}

						GameContext.getActivityScene();
						ActivityScene mActivityScene = new ActivityScene(
								mActivityInfos, mActivityAnnounceInfos);
						// Unlike the other two jumps, the back target is fixed to the home scene,
						// and the scene is switched through GameContext rather than the engine.
						mActivityScene.setBackScene(GameContext.mHomeScene);
						GameContext.setActivityScene(mActivityScene);
						GameContext.setCurrentScene(mActivityScene);
					} else {
						UiTools.showLoadingView(false);
						AndLog.d("HomeScene", "获取活动信息失败");
						GameContext.toast("获取活动信息失败");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取活动信息失败failed");
					AndLog.d("HomeScene", "获取活动信息失败failed");
					UiTools.showLoadingView(false);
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
	}
	
	/**
	 * 刷新vip等级
	 */
	private void refreshVipNumber(int vipNum) {
		// The sprite and number are created on the first call only. Later calls just change the
		// shown digits, so position and scale are set once.
		if (mVipSprite == null) {
			mVipSprite = new Sprite(
					0,
					0,
					GameContext
							.getResourceFacade()
							.getTextureRegion("VIP_2.png"));
			// The badge sits at (7, 88) in scene coordinates at 80% size.
			mVipSprite.setPosition(7, 88);
			mVipSprite.setScale(0.8f);
			// Scaling around the centre keeps the badge centred on its unscaled spot instead of
			// shrinking toward its top-left corner.
			mVipSprite.setScaleCenter(mVipSprite.getWidth() / 2,
					mVipSprite.getHeight() / 2);
			mVipNumber = new ColorfulNumber("g_");
			// The number starts 8 px left of the sprite's right edge and 4 px below its top. For a
			// sprite 40 px wide, that puts it at x = 7 + 40 - 8 = 39 and y = 92.
			mVipNumber.setPosition(mVipSprite.getX() + mVipSprite.getWidth()
					- 8, mVipSprite.getY() + 4);
			mVipNumber.setScale(0.8f);
			mVipNumber.setScaleCenter(mVipNumber.getWidth() / 2,
					mVipNumber.getHeight() / 2);
			// The number is attached before the sprite, so the sprite is drawn over it where the
			// two overlap.
			this.attachChild(mVipNumber);
			this.attachChild(mVipSprite);
		}
		mVipNumber.setNumber(vipNum);
	}

}
