package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.building.DressUpScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.StageScene;
import com.valmetor.game.uc.ui.BuildingPack;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.OpenUpButton;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.anddev.andengine.entity.text.Text;

/**
 * This is the home scene. Its open-up button routes each feature click through a level gate, then
 * lazily creates or reuses a scene cached in GameContext and switches to it.
 */
public class HomeScene extends AbstractHomeScene implements GameEventListener,
	BuildingUpdateSuccess.BuildingUpdateSucessListener {

	/**
	 * Created on the first building click once the level gate passes, then kept and reused for
	 * later clicks.
	 */
	private BuildingPack buildingPack;
	/**
	 * Kept as a field so the listener set on the button stays reachable from the scene.
	 */
	private OpenUpButton.OpenupButtonListener openupButtonListener;

	/**
	 * Builds the open-up button and wires every feature click. Each call replaces the stored
	 * listener.
	 */
	public OpenUpButton createOpenUpButton() {

		openupButtonListener = new OpenUpButton.OpenupButtonListener() {

			@Override
			public void onBuildClicked() {

				AndLog.d("HomeScene", "onBuildClicked  is clicked!");
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 30) { // 30级开启
					GameContext.toast("【建筑换装】玩法，30级开启");
				} else {
					// There are three cases: no pack and no dress-up loading, so build one;
					// dress-ups still loading, so show the loading view variant; otherwise reuse
					// the cached pack.
					if (buildingPack == null && !GameContext.mLoadingDressups) {

						UiTools.showLoadingView(true);
						// BuildingPack is built on a separate thread while the loading view is
						// shown. The loading view is hidden before show() is called.
						new Thread(new Runnable() {

							@Override
							public void run() {
								buildingPack = new BuildingPack();
								// The listener array must hold at least two entries. Index 0 is
								// the dress-up listener and index 1 is the try-on listener.
								BuildingPack.BulidingDressUpListener[] listener = getuBulidingDressUpListeners();
								buildingPack.setListener(listener[0]);
								buildingPack.setTryOnListener(listener[1]);
								attachChild(buildingPack);
								buildingPack.setPosition(0, 0);
								UiTools.showLoadingView(false);
								buildingPack.show();
							}

						}).start();
					} else if (GameContext.mLoadingDressups) {
						UiTools.showLoadingView(true, (byte) 3);
					} else {
						// The cached pack is attached again on every later click before it is
						// shown.
						attachChild(buildingPack);
						buildingPack.show();
					}
				}
			}

			@Override
			public void onMakeupClicked() {

				AndLog.d("HomeScene", "onMakeupCliked  is clicked!");
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 25) { // 25级开启换装
					GameContext.toast(International.getString(R.string.dress_up_scene_not_opened, 25));
				} else {
					DressUpScene mDressUpScene = GameContext
							.getDressUpScene();
					// The dress-up scene is created once and cached. Its back scene is reset on
					// every click, so leaving it returns to whichever scene was showing.
					if (mDressUpScene == null) {
						mDressUpScene = new DressUpScene(
								GameContext.getEngine().getScene());
						GameContext.setDressUpScene(mDressUpScene);
					}
					mDressUpScene.setBackScene(GameContext.getEngine()
							.getScene());
					// Switches through the engine directly, while the other handlers use
					// GameContext.setCurrentScene.
					GameContext.getEngine().setScene(mDressUpScene);
					mDressUpScene.tabClicked((byte) 1);
				}
			}

			@Override
			public void onSoftTeachClicked() {

				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 22) { // 22级开启
					GameContext.toast("【软妹调教】玩法22级开放");
				} else {
					CityWallScene mCityWallScene = GameContext
							.getCityWallScene();
					// The city wall scene is created once and cached, the same pattern as the
					// dress-up scene. Its back scene is reset on every entry.
					if (mCityWallScene == null) {
						mCityWallScene = new CityWallScene(GameContext
								.getEngine().getScene());
						GameContext.setCityWallScene(mCityWallScene);
					}
					mCityWallScene.setBackScene(GameContext.getEngine()
							.getScene());
					GameContext.setCurrentScene(GameContext.getCityWallScene());
					mCityWallScene.tabClicked((byte) 1);
				}

			}

			@Override
			public void onClimbTowerClicked() {
				// This handler checks the connection before the level gate. The other activity
				// handlers check the level first.
				if (!GameContext.getClient().isConnected()) {
					GameContext.showNetWorkConnectionDialog();
				} else {
					if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 13) { // 13级开启
						GameContext.toast("【爬塔玩法】13级开放");
					} else {
						// The activity scene is built from the server reply only once and is then
						// cached in GameContext. Later clicks skip the request and reuse it, so
						// its lists are not refreshed here.
						if (GameContext.getActivityScene() == null) {
							// 进入活动场景
							UiTools.showLoadingView(true);
							// All three activity buttons send the same request and parse the same
							// reply. They differ only in which tab they select afterwards.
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
								public void onResponseReceived(
										Transaction transaction) {
									Response mResponse = transaction
											.getResponse();
									// Response code 0 means success. Any other code only logs,
									// toasts and hides the loading view.
									if (mResponse.getField(
											FieldType.ResponseCode).getByte() == 0) {
										AndLog.d("HomeScene", "获取活动信息成功");

										ActivityInfo mActivityInfo;
										List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
										// Each tag 10 field is one activity record: twelve ints,
										// then one byte, read in the order the server writes them.
										// Reordering, adding or removing a read shifts every value
										// after it.
										ArrayList<Field> fields = mResponse
												.getFields((byte) 10);
										for (Field field : fields) {
											ByteStreamReader reader = new ByteStreamReader(
													field.getValue());
											int mActivityType = reader.getInt();
											int mNormalFreeLeftTimes = reader
													.getInt();
											int mHeroFreeLeftTimes = reader
													.getInt();
											int mLengendFreeLeftTimes = reader
													.getInt();
											int mNormalCostLeftTimes = reader
													.getInt();
											int mHeroCostLeftTimes = reader
													.getInt();
											int mLengendCostLeftTimes = reader
													.getInt();
											int mTabType = reader.getInt();
											int mGroupId = reader.getInt();
											int start = reader.getInt();
											int end = reader.getInt();
											int current = reader.getInt();
											byte state = reader.getByte();

											mActivityInfo = new ActivityInfo(
													mActivityType,
													mNormalFreeLeftTimes,
													mHeroFreeLeftTimes,
													mLengendFreeLeftTimes,
													mNormalCostLeftTimes,
													mHeroCostLeftTimes,
													mLengendCostLeftTimes,
													mTabType, mGroupId, start,
													end, current, state);
											mActivityInfos.add(mActivityInfo);

											AndLog.d("HomeScene", "Normal:"
													+ mNormalFreeLeftTimes
													+ "   "
													+ mNormalCostLeftTimes
													+ "  Hero:"
													+ mHeroFreeLeftTimes
													+ "   "
													+ mHeroCostLeftTimes
													+ "  Lengend"
													+ mLengendFreeLeftTimes
													+ "   "
													+ mLengendCostLeftTimes);
											AndLog.d("HomeScene", "ActivityType:"
													+ mActivityType
													+ "TabType:" + mTabType
													+ "GroupId:" + mGroupId
													+ "  start_time:" + start
													+ "  end_time:" + end
													+ " current:" + current
													+ "  state:" + state);

										}
										ActivityAnnounceInfo mActivityAnnounceInfo;
										List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
										// Each tag 80 field is one announcement: int, string, int,
										// int, string, string, int, string, int. The read order
										// must match the sender's layout exactly.
										ArrayList<Field> fields2 = mResponse
												.getFields((byte) 80);
										for (Field field : fields2) {
											ByteStreamReader reader = new ByteStreamReader(
													field.getValue());
											int id = reader.getInt();
											String titleName = reader
													.getString();
											int startTime = reader.getInt();
											int endTime = reader.getInt();
											String activitySummary = reader
													.getString();
											String currentProgress = reader
													.getString();
											int skipIndex = reader.getInt();
											String iconName = reader.getString();
											int state = reader.getInt();

											AndLog.d("HomeScene", "Id" + id
													+ "   TitleName:"
													+ titleName + "   Start:"
													+ startTime + "   End:"
													+ endTime
													+ "   ActivitySummary:"
													+ activitySummary
													+ "   CurrentProgress:"
													+ currentProgress
													+ "SkipIndex:" + skipIndex
													+ "   IconName:" + iconName
													+ "   State:" + state);
											mActivityAnnounceInfo = new ActivityAnnounceInfo(
													id, titleName, startTime,
													endTime, activitySummary,
													currentProgress, skipIndex,
													iconName, state);

											mActivityAnnounceInfos
													.add(mActivityAnnounceInfo);
										}
										ActivityScene mActivityScene = GameContext
												.getActivityScene();
										// The null check is repeated here because the scene may
										// have been created since the request was sent. If it
										// already exists, this response's parsed lists are dropped
										// and the current scene is left unchanged. Only the
										// loading view is hidden.
										if (mActivityScene == null) {
											mActivityScene = new ActivityScene(
													mActivityInfos,
													mActivityAnnounceInfos);
											// The back scene is always the home scene here, not
											// whatever scene the engine is currently showing.
											mActivityScene
													.setBackScene(GameContext.mHomeScene);
											GameContext
													.setActivityScene(mActivityScene);
											GameContext
													.setCurrentScene(GameContext
															.getActivityScene());
											// The JiDou tag is selected before the sub-tab, in
											// both the new-scene and cached-scene paths.
											mActivityScene
													.setJiDouTagSelected();
											mActivityScene
													.setClimbTowerSelected();

										}
										UiTools.showLoadingView(false);
									} else {
										AndLog.d("HomeScene", "获取活动信息失败");
										GameContext.toast("获取活动信息失败");
										UiTools.showLoadingView(false);
									}
								}
							};
							// This path hides the loading view itself when the client is not
							// connected at send time.
							try {
								GameContext.getClient().sendRequest(mRequest);
							} catch (LRSGClient.NotConnectedException e) {
								e.printStackTrace();
								GameContext.toast("网络连接失败");
								UiTools.showLoadingView(false);
							}
						} else {
							// The cached scene is prepared with the same calls as a new one, then
							// made current.
							GameContext.getActivityScene().setBackScene(
									GameContext.mHomeScene);
							GameContext.getActivityScene()
									.setJiDouTagSelected();
							GameContext.getActivityScene()
									.setClimbTowerSelected();
							GameContext
									.setCurrentScene(GameContext
											.getActivityScene());
						}
					}
				}
			}

			@Override
			public void onLitteMapClicked() {

				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 10) { // 10级开启
					GameContext.toast("【护送】玩法10级开放");
				} else {
					// The escort map request and map init run off the calling thread. When
					// disconnected, a retry dialog is queued instead.
					if (GameContext.getClient().isConnected()) {
						UiTools.showLoadingView(true);

						new Thread(new Runnable() {

							@Override
							public void run() {
								GameContext.mLrsgProcedure
										.requestEscortMap();

								initEscortMap();
							};
						}).start();

					} else {
						LRSGDialog mDialog = new LRSGDialog(
								International.getString(R.string.connect_net_dialog_title),
								new Text(
										0,
										0,
										ResourceFacade.font_brown_24,
										International.getString(R.string.connect_net_dialog_message)),
								International.getString(R.string.try_connect_net), true);
						// The dialog only retries the connection. It does not open the escort map
						// after reconnecting.
						mDialog.setListener(new LRSGDialog.DialogListener() {

							@Override
							public void onOkClicked() {
								// Passes true to tryConnectToServer when the dialog's OK button is
								// clicked.
								GameContext.mLrsgProcedure.tryConnectToServer(true);
							}
						});
						// The dialog is queued rather than shown directly, so it waits behind any
						// dialogs already pending.
						DialogQueue.enqueue(mDialog);
					}
				}

			}

			@Override
			public void onBoxingGlovesClicked() {

				// The state is set to 1 only after all three tables are saved. A failed send or a
				// non-zero response code leaves it at 0, so the next click asks the server again.
				if (GameConfigs.getLoadStageFromServerState() == 0) { // 0：尚未从服务器加载配置数据到本地 1：已经加载
					// 发request to server
					UiTools.showLoadingView(true);
					Request mRequest = RequestFactory
							.createRequest(CommandID.request_stage_info);
					mRequest.Callback = new Request.Callback() {

						@Override
						public void onSendFailed(Transaction transaction) {
							GameContext.toast("获取副本进度失败！");
							UiTools.showLoadingView(false);
						}

						@Override
						public void onResponseReceived(Transaction transaction) {
							Response response = transaction.getResponse();
							if (response.getField(FieldType.ResponseCode)
									.getByte() == 0) {
								// The start and end timestamps are used only for the timing log
								// below.
								long startTime = System.currentTimeMillis();
								StageInfoDatabase stageInfoDatabase = GameContext
										.getStageInfoDatabase();
								// 保存副本进度信息到手机数据库
								List<Field> mFightInfoList = response
										.getFields((byte) 101);
								// The three tables are saved in this order: fight info (tag 101),
								// battle info (tag 102), then chapter info (tag 103).
								stageInfoDatabase
										.saveFightInfoFromFields(mFightInfoList);

								List<Field> mBattleInfoList = response
										.getFields((byte) 102);
								stageInfoDatabase
										.saveBattleInfoFromFields(mBattleInfoList);

								List<Field> mChapterInfoList = response
										.getFields((byte) 103);
								stageInfoDatabase
										.saveChapterInfoFromFields(mChapterInfoList);
								long endTime = System.currentTimeMillis();
								AndLog.d("ConfigTableFacade",
										"客户端初始化副本数据时间:"
												+ String.valueOf(endTime
														- startTime));
								// 更新服务器副本加载状态
								GameConfigs.setLoadStageFromServerState(1);

								//进入副本场景
								onEnterStageScene();
							} else {
								// On a non-zero response code, only the loading view is hidden. No
								// toast is shown here.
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
						GameContext.showNetWorkConnectionDialog();
					}
				} else {
					// 直接进入副本场景
					onEnterStageScene();
				}
			}

			private void onEnterStageScene() {
				
				// Returns before anything is sent or built while the config files are still
				// loading. The user only gets a toast and can click again.
				if(GameContext.mLoadConfigOk==false){
					GameContext.toast("第一次进入游戏，需要加载配置文件，请稍候...");
					return;
				}
				
				// Sent with 2 before the stage scene is built and with 3 after it becomes current.
				// Keep the pair around the scene switch.
				LRSGUtil.sendLosingInfoToServer(GameContext
						.getUser().getNickName(), (byte) 2);

				StageScene stageScene = GameContext.getStageScene();
				if (stageScene == null) {
					stageScene = new StageScene();
					GameContext.setStageScene(stageScene);
				}
				// 判断应该显示第几章的副本
				int lastestChapter = GameContext
						.getStageInfoDatabase()
						.getLastestOpenChapter();
				// This clamps the chapter index to the last configured chapter. For example, with
				// 5 chapters, any value of 5 or more becomes 4, so the index is zero-based.
				if (lastestChapter >= GameContext.getStageConfigDatabase()
						.getChaptersNum()) {
					lastestChapter = GameContext.getStageConfigDatabase()
							.getChaptersNum() - 1;
				}

				// 判断某章副本停留在第几个小图上
				byte[] mLastedBattleIndex = GameContext
						.getStageInfoDatabase().getLastedBattle(
								lastestChapter);
				// getLastedBattle must return at least two entries. The first two are passed as
				// the position within the chapter.
				stageScene.setMapIndex(lastestChapter,
						mLastedBattleIndex[0], mLastedBattleIndex[1]);
				GameContext.setCurrentScene(stageScene);
				
				LRSGUtil.sendLosingInfoToServer(GameContext
						.getUser().getNickName(), (byte) 3);
			}

			@Override
			public void onSkillTeachClicked() {
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 14) { // 14级开启
					GameContext.toast("【武将讨好】14级开放");
				} else {
					// Assistants are synced and the guide is updated before the avatar scene is
					// created or shown.
					GameContext.syncAssistants();
					// 强制更新新手指引
					GuideSystem.getInstance().update();

					if (GameContext.mAvatarInfoScene == null) {
						UiTools.showLoadingView(true);
						new Thread(new Runnable() {

							@Override
							public void run() {
								// A new scene takes this home scene as its back scene, while a
								// cached one takes the engine's current scene.
								AvatarInfoScene mAvatarInfoScene = new AvatarInfoScene(
										HomeScene.this);
								GameContext
										.setAvatarInfoScene(mAvatarInfoScene);
								UiTools.showLoadingView(false);
								GameContext
										.setCurrentScene(mAvatarInfoScene);
								// setNoneChiefSelected runs after the scene becomes current in
								// both branches.
								mAvatarInfoScene.setNoneChiefSelected();
							}

						}).start();

					} else {
						GameContext.mAvatarInfoScene
								.setBackScene(GameContext.getEngine()
										.getScene());
						GameContext
								.setCurrentScene(GameContext.mAvatarInfoScene);
						GameContext.mAvatarInfoScene.setNoneChiefSelected();
					}
				}
			}

			@Override
			public void onPeachGardenClicked() {

				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 21) { // 21级开启
					GameContext.toast("【桃园激战】给金币，21级开放");
				} else {
					if (GameContext.getActivityScene() == null) {
						// 进入活动场景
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
							public void onResponseReceived(
									Transaction transaction) {
								Response mResponse = transaction.getResponse();
								if (mResponse.getField(
										FieldType.ResponseCode).getByte() == 0) {
									AndLog.d("HomeScene", "获取活动信息成功");

									ActivityInfo mActivityInfo;
									List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
									ArrayList<Field> fields = mResponse
											.getFields((byte) 10);
									for (Field field : fields) {
										ByteStreamReader reader = new ByteStreamReader(
												field.getValue());
										int mActivityType = reader.getInt();
										int mNormalFreeLeftTimes = reader
												.getInt();
										int mHeroFreeLeftTimes = reader.getInt();
										int mLengendFreeLeftTimes = reader
												.getInt();
										int mNormalCostLeftTimes = reader
												.getInt();
										int mHeroCostLeftTimes = reader.getInt();
										int mLengendCostLeftTimes = reader
												.getInt();
										int mTabType = reader.getInt();
										int mGroupId = reader.getInt();
										int start = reader.getInt();
										int end = reader.getInt();
										int current = reader.getInt();
										byte state = reader.getByte();

										mActivityInfo = new ActivityInfo(
												mActivityType,
												mNormalFreeLeftTimes,
												mHeroFreeLeftTimes,
												mLengendFreeLeftTimes,
												mNormalCostLeftTimes,
												mHeroCostLeftTimes,
												mLengendCostLeftTimes,
												mTabType, mGroupId, start, end,
												current, state);
										mActivityInfos.add(mActivityInfo);

										AndLog.d("HomeScene", "Normal:"
												+ mNormalFreeLeftTimes + "   "
												+ mNormalCostLeftTimes
												+ "  Hero:"
												+ mHeroFreeLeftTimes + "   "
												+ mHeroCostLeftTimes
												+ "  Lengend"
												+ mLengendFreeLeftTimes + "   "
												+ mLengendCostLeftTimes);
										AndLog.d("HomeScene", "ActivityType:"
												+ mActivityType + "TabType:"
												+ mTabType + "GroupId:"
												+ mGroupId + "  start_time:"
												+ start + "  end_time:" + end
												+ " current:" + current
												+ "  state:" + state);

									}
									ActivityAnnounceInfo mActivityAnnounceInfo;
									List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
									ArrayList<Field> fields2 = mResponse
											.getFields((byte) 80);
									for (Field field : fields2) {
										ByteStreamReader reader = new ByteStreamReader(
												field.getValue());
										int id = reader.getInt();
										String titleName = reader.getString();
										int startTime = reader.getInt();
										int endTime = reader.getInt();
										String activitySummary = reader
												.getString();
										String currentProgress = reader
												.getString();
										int skipIndex = reader.getInt();
										String iconName = reader.getString();
										int state = reader.getInt();

										AndLog.d("HomeScene", "Id" + id
												+ "   TitleName:" + titleName
												+ "   Start:" + startTime
												+ "   End:" + endTime
												+ "   ActivitySummary:"
												+ activitySummary
												+ "   CurrentProgress:"
												+ currentProgress
												+ "SkipIndex:" + skipIndex
												+ "   IconName:" + iconName
												+ "   State:" + state);
										mActivityAnnounceInfo = new ActivityAnnounceInfo(
												id, titleName, startTime,
												endTime, activitySummary,
												currentProgress, skipIndex,
												iconName, state);

										mActivityAnnounceInfos
												.add(mActivityAnnounceInfo);
									}
									ActivityScene mActivityScene = GameContext
											.getActivityScene();
									if (mActivityScene == null) {
										mActivityScene = new ActivityScene(
												mActivityInfos,
												mActivityAnnounceInfos);
										mActivityScene
												.setBackScene(GameContext.mHomeScene);
										GameContext
												.setActivityScene(mActivityScene);
										GameContext
												.setCurrentScene(GameContext
														.getActivityScene());
										// The skip flag is set before the tab is selected and the
										// view is initialised, in both the new-scene and
										// cached-scene paths. The climb tower path never sets it.
										GameContext.mIsSkipToGoldOrPeach = true;
										mActivityScene.setJiDouTagSelected();
										mActivityScene
												.setPeachGardenSelected();
										mActivityScene.initPeachGardenView();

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
					} else {
						GameContext.getActivityScene().setBackScene(
								GameContext.mHomeScene);
						GameContext.mIsSkipToGoldOrPeach = true;
						GameContext.getActivityScene().setJiDouTagSelected();
						GameContext.getActivityScene().setPeachGardenSelected();
						GameContext.getActivityScene().initPeachGardenView();
						GameContext.setCurrentScene(GameContext
								.getActivityScene());
					}
				}
			}

			@Override
			public void onGoldJehadClicked() {

				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 20) { // 20级开启
					GameContext.toast("【黄金圣战】获装备材料，20级开放");
				} else {
					if (GameContext.getActivityScene() == null) {
						// 进入活动场景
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
							public void onResponseReceived(
									Transaction transaction) {
								Response mResponse = transaction.getResponse();
								if (mResponse.getField(
										FieldType.ResponseCode).getByte() == 0) {
									AndLog.d("HomeScene", "获取活动信息成功");

									ActivityInfo mActivityInfo;
									List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
									ArrayList<Field> fields = mResponse
											.getFields((byte) 10);
									for (Field field : fields) {
										ByteStreamReader reader = new ByteStreamReader(
												field.getValue());
										int mActivityType = reader.getInt();
										int mNormalFreeLeftTimes = reader
												.getInt();
										int mHeroFreeLeftTimes = reader.getInt();
										int mLengendFreeLeftTimes = reader
												.getInt();
										int mNormalCostLeftTimes = reader
												.getInt();
										int mHeroCostLeftTimes = reader.getInt();
										int mLengendCostLeftTimes = reader
												.getInt();
										int mTabType = reader.getInt();
										int mGroupId = reader.getInt();
										int start = reader.getInt();
										int end = reader.getInt();
										int current = reader.getInt();
										byte state = reader.getByte();

										mActivityInfo = new ActivityInfo(
												mActivityType,
												mNormalFreeLeftTimes,
												mHeroFreeLeftTimes,
												mLengendFreeLeftTimes,
												mNormalCostLeftTimes,
												mHeroCostLeftTimes,
												mLengendCostLeftTimes,
												mTabType, mGroupId, start, end,
												current, state);
										mActivityInfos.add(mActivityInfo);

										AndLog.d("HomeScene", "Normal:"
												+ mNormalFreeLeftTimes + "   "
												+ mNormalCostLeftTimes
												+ "  Hero:"
												+ mHeroFreeLeftTimes + "   "
												+ mHeroCostLeftTimes
												+ "  Lengend"
												+ mLengendFreeLeftTimes + "   "
												+ mLengendCostLeftTimes);
										AndLog.d("HomeScene", "ActivityType:"
												+ mActivityType + "TabType:"
												+ mTabType + "GroupId:"
												+ mGroupId + "  start_time:"
												+ start + "  end_time:" + end
												+ " current:" + current
												+ "  state:" + state);

									}
									ActivityAnnounceInfo mActivityAnnounceInfo;
									List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
									ArrayList<Field> fields2 = mResponse
											.getFields((byte) 80);
									for (Field field : fields2) {
										ByteStreamReader reader = new ByteStreamReader(
												field.getValue());
										int id = reader.getInt();
										String titleName = reader.getString();
										int startTime = reader.getInt();
										int endTime = reader.getInt();
										String activitySummary = reader
												.getString();
										String currentProgress = reader
												.getString();
										int skipIndex = reader.getInt();
										String iconName = reader.getString();
										int state = reader.getInt();

										AndLog.d("HomeScene", "Id" + id
												+ "   TitleName:" + titleName
												+ "   Start:" + startTime
												+ "   End:" + endTime
												+ "   ActivitySummary:"
												+ activitySummary
												+ "   CurrentProgress:"
												+ currentProgress
												+ "SkipIndex:" + skipIndex
												+ "   IconName:" + iconName
												+ "   State:" + state);
										mActivityAnnounceInfo = new ActivityAnnounceInfo(
												id, titleName, startTime,
												endTime, activitySummary,
												currentProgress, skipIndex,
												iconName, state);

										mActivityAnnounceInfos
												.add(mActivityAnnounceInfo);
									}
									ActivityScene mActivityScene = GameContext
											.getActivityScene();
									if (mActivityScene == null) {
										mActivityScene = new ActivityScene(
												mActivityInfos,
												mActivityAnnounceInfos);
										mActivityScene
												.setBackScene(GameContext.mHomeScene);
										GameContext
												.setActivityScene(mActivityScene);
										GameContext
												.setCurrentScene(GameContext
														.getActivityScene());
										GameContext.mIsSkipToGoldOrPeach = true;
										mActivityScene.setJiDouTagSelected();
										mActivityScene.setGoldJehadSelected();
										mActivityScene.initGoldJehadView();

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
					} else {
						GameContext.getActivityScene().setBackScene(
								GameContext.mHomeScene);
						GameContext.mIsSkipToGoldOrPeach = true;
						GameContext.getActivityScene().setJiDouTagSelected();
						GameContext.getActivityScene().setGoldJehadSelected();
						GameContext.getActivityScene().initGoldJehadView();
						GameContext
								.setCurrentScene(GameContext.getActivityScene());
					}
				}
			}

			@Override
			public void onRobBtnClicked() {
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 15) { // 15级开启
					GameContext.toast("【劫镖】玩法15级开放");
				} else {
					UiTools.showLoadingView(true);

					new Thread(new Runnable() {

						@Override
						public void run() {
							GameContext.mLrsgProcedure.requestEscortMap();

							// The inner thread starts only after requestEscortMap has returned on
							// the outer thread. If there is no escort data, the loading view is
							// hidden and the scene is not changed.
							new Thread(new Runnable() {

								@Override
								public void run() {
									if (GameContext.mSelfEscortDatas != null) {
										// A new SelfMapScene is built and stored on every rob
										// click. Any stored one is never reused here.
										SelfMapScene selfMapScene = new SelfMapScene(
												GameContext.mSelfEscortDatas);
										GameContext
												.setSelfMapScene(selfMapScene);
										// Map index 0 is set before the scene becomes current, and
										// the rob click is simulated after.
										selfMapScene.setMapIndex(0);
										UiTools.showLoadingView(false);
										GameContext
												.setCurrentScene(selfMapScene);
										selfMapScene.imitateClickRobBtn();
									} else {
										UiTools.showLoadingView(false);
									}
								}
							}).start();
						};
					}).start();
				}
			}

		};

		OpenUpButton mopenupbutton = new OpenUpButton();
		mopenupbutton.setListener(openupButtonListener);
		// Fixed screen position for the button.
		mopenupbutton.setPosition(718, 397);
		return mopenupbutton;
	}	
}
