/*
 * Shows a popup panel with two entry buttons that lead into the activity scene: one for the
 * climb-tower mode and one for the gold-jehad mode. Each button checks the player's level, and the
 * climb-tower button also checks the connection. It then dismisses the panel and either
 * reconfigures the ActivityScene already held by GameContext, or requests activity data from the
 * server and builds that scene from the reply. The view listens for game events so that a level-up
 * can undim a locked button. show() must run before dismiss(), because dismiss() goes back through
 * the scene that show() stores.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConstants;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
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

public class ExperienceView extends AndviewContainer implements GameEventListener {
	private static final String TAG = "ExperienceView";
	/**
	 * Kept as fields, not locals, so that onEvent can raise their alpha after a level-up.
	 */
	private AndButton3 mGoldJehadBtn;
	private AndButton3 mClimbTowerBtn;
	/**
	 * Null until show() assigns the scene returned by SceneUtil; dismiss() calls back() on it.
	 */
	private Scene mScene;

	public ExperienceView() {
		// Registering here means every constructed panel receives game events from then on,
		// whether or not it is ever shown.
		GameContext.getGameEventDispatcher().registerListener(this);
		// 背景
		Sprite mBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("bj001.png"));
		attachChild(mBg);
		// 关闭按钮
		Sprite mCloseSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png"));
		AnimButton mCloseButton = new AnimButton(mCloseSprite.getWidth(), mCloseSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				ExperienceView.this.dismiss();
			}
		};
		// Pins the close button to the background's top-right corner: x is the background's right
		// edge minus the button width, so a 60-wide button on an 800-wide background sits at x
		// 740, y equal to the background's top.
		mCloseButton.setPosition(mBg.getX() + mBg.getWidth() - mCloseButton.getWidth(), mBg.getY());
		mCloseButton.setNormalBg(mCloseSprite);
		attachChild(mCloseButton);
		// Attaching only draws the button; without the touch-area registration its onClick would
		// never fire.
		registerTouchArea(mCloseButton);
		
		// 标题
		Sprite mTitleSprite = new Sprite(362,27,GameContext.getResourceFacade().getTextureRegion("ll02.png"));
		attachChild(mTitleSprite);
		
		// 爬塔玩法
		Sprite mClimbTowerBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("pt01.png"));
		mClimbTowerBtn = new AndButton3(mClimbTowerBtnBg.getWidth(), mClimbTowerBtnBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// The connection check comes first; on failure, or on a low level below, the
				// method returns before dismiss(), so the panel stays open.
				if(!GameContext.getClient().isConnected()){
					GameContext.showNetWorkConnectionDialog();
					return;
				}
				if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.CLIMB_TOWER_OPEN_LEVEL){
					GameContext.toast("【爬塔玩法】13级开放");
					return;
				}
				// The panel closes before the scene switch and before any reply arrives, so it is
				// already gone even if the request later fails.
				ExperienceView.this.dismiss();
				// 活动场景尚未创建时先请求活动信息
				if(GameContext.getActivityScene() == null){
					// 发起新活动的请求
					UiTools.showLoadingView(true);
					// The loading overlay shown just above is hidden again on every outcome: send
					// failure, non-zero response code, NotConnectedException, or a successful
					// parse.
					Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
					mRequest.Callback = new Request.Callback() {
						@Override
						public void onSendFailed(Transaction transaction) {
							GameContext.toast("获取活动信息失败failed");
							AndLog.d(TAG, "获取活动信息失败failed");
							UiTools.showLoadingView(false);
						}

						@Override
						public void onResponseReceived(Transaction transaction) {
							Response mResponse = transaction.getResponse();
							// Only code 0 is treated as success; any other value shows a toast and
							// leaves the current scene unchanged.
							byte responseCode = mResponse.getField(FieldType.ResponseCode).getByte();
							if(responseCode == 0){
								AndLog.d(TAG, "获取活动信息成功");
								// 有活动信息
								List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>(); 
								// Each field with tag 10 holds one activity record: twelve ints
								// and then one byte, read in exactly this order. Reading one value
								// out of order would shift every value after it.
								ArrayList<Field> fields = mResponse.getFields((byte)10);
								for(Field field : fields){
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
									int start_time = reader.getInt();
									int end_time = reader.getInt();
									int current = reader.getInt();
									byte state = reader.getByte();
									ActivityInfo activityInfo = new ActivityInfo(
											mActivityType, 
											mNormalFreeLeftTimes, 
											mHeroFreeLeftTimes, 
											mLengendFreeLeftTimes, 
											mNormalCostLeftTimes, 
											mHeroCostLeftTimes, 
											mLengendCostLeftTimes, 
											mTabType, 
											mGroupId,
											start_time, 
											end_time, 
											current, 
											state);
									mActivityInfos.add(activityInfo);
									AndLog.d(TAG, "Normal:"+mNormalFreeLeftTimes+"   "+mNormalCostLeftTimes
											+"  Hero:"+mHeroFreeLeftTimes+"   "+mHeroCostLeftTimes
											+"  Lengend"+mLengendFreeLeftTimes+"   "+mLengendCostLeftTimes);
									AndLog.d(TAG, "ActivityType:"+mActivityType
											+"TabType:"+mTabType+"GroupId:"+mGroupId
											+"  start_time:"+start_time+"  end_time:"+end_time
											+" current:"+current+"  state:"+state);
								}
								
								// 公告信息
								List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
								// Each field with tag 80 holds one announcement, read as int,
								// string, int, int, string, string, int, string, int, in that
								// fixed order.
								ArrayList<Field> fields80 = mResponse.getFields((byte)80);
								for(Field field : fields80){
									ByteStreamReader reader = new ByteStreamReader(field.getValue());
									int id = reader.getInt();
									String TitleName = reader.getString();
									int Start = reader.getInt();
									int End = reader.getInt();
									String ActivitySummary = reader.getString();
									String CurrentProgress = reader.getString();
									int SkipIndex = reader.getInt();
									String IconName = reader.getString();
									int State = reader.getInt();
									
									AndLog.d(TAG, "Id"+id+"   TitleName:"+TitleName
											+"   Start:"+Start+"   End:"+End
											+"   ActivitySummary:"+ActivitySummary
											+"   CurrentProgress:"+CurrentProgress
											+"SkipIndex:"+SkipIndex
											+"   IconName:"+IconName
											+"   State:"+State);
									
									ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
											id, TitleName, Start, End, ActivitySummary, CurrentProgress, SkipIndex, IconName, State);
									mActivityAnnounceInfos.add(activityAnnounceInfo);
								}
								ActivityScene mActivityScene = GameContext.getActivityScene();
								// Checked again because another request may have created the scene
								// while this one was in flight. In that case the freshly parsed
								// lists are discarded and the current scene is not switched.
								if(mActivityScene == null){
									ActivityScene newActivityScene = new ActivityScene(mActivityInfos, mActivityAnnounceInfos);
									// The back target is always the home scene, whichever scene
									// was showing before.
									newActivityScene.setBackScene(GameContext.mHomeScene);
									GameContext.setActivityScene(newActivityScene);
									// 设置当前场景为活动场景
									GameContext.setCurrentScene(GameContext.getActivityScene());
									// 让爬塔tag处于选中状态
									newActivityScene.setJiDouTagSelected();
									// The same two selections are made, in the same order, as in
									// the branch below that reuses an existing scene.
									newActivityScene.setClimbTowerSelected();
									
								}
								UiTools.showLoadingView(false);
							}else{
								AndLog.d(TAG, "获取活动信息失败");
								GameContext.toast("获取活动信息失败");
								UiTools.showLoadingView(false);
							}
						}
					};
					// The connection can drop between the isConnected check and this send; the
					// catch then hides the overlay that was shown for the request.
					try {
						GameContext.getClient().sendRequest(mRequest);
					} catch (LRSGClient.NotConnectedException e) {
						e.printStackTrace();
						GameContext.toast("网络连接失败");
						UiTools.showLoadingView(false);
					}
				}else{
					// 将回退按钮到入口场景
					GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
					GameContext.getActivityScene().setJiDouTagSelected();
					GameContext.getActivityScene().setClimbTowerSelected();
					// 设置当前场景为活动场景
					GameContext.setCurrentScene(GameContext.getActivityScene());
				}
			}
		};
		mClimbTowerBtn.setNormalBg(mClimbTowerBtnBg);
		// Same row as the gold-jehad button, which sits at x 417.
		mClimbTowerBtn.setPosition(154, 75);
		attachChild(mClimbTowerBtn);
		registerTouchArea(mClimbTowerBtn);
		
		if (GameContext.getUser().getAvatarFigure()
				.getAttrib(Player.Attrib.level) < GameConstants.CLIMB_TOWER_OPEN_LEVEL) {
			// A locked button is only dimmed, not disabled: it still receives clicks, and its
			// onClick shows the level toast.
			mClimbTowerBtn.setAlpha(0.5f);
		} else {
			mClimbTowerBtn.setAlpha(1.0f);
		}
		
		// 黄金圣战
		Sprite mGoldJehadBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hjsz01.png"));
		mGoldJehadBtn = new AndButton3(mGoldJehadBtnBg.getWidth(), mGoldJehadBtnBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Unlike the climb-tower button, this path checks only the level, not the
				// connection, before dismissing and sending.
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// 判断等级是否允许进入
				if (GameContext.getUser().getAvatarFigure()
						.getAttrib(Player.Attrib.level) < GameConstants.GOLD_JEHAD_OPEN_LEVEL) {
					GameContext.toast("【黄金圣战】获装备材料19级开放");
					return;
				}
				ExperienceView.this.dismiss();
				// 活动场景尚未创建时先请求活动信息
				if (GameContext.getActivityScene() == null) {
					// 发起新活动的请求
					UiTools.showLoadingView(true);
					Request mRequest = RequestFactory
							.createRequest(CommandID.request_activity_info);
					mRequest.Callback = new Request.Callback() {
						@Override
						public void onSendFailed(Transaction transaction) {
							GameContext.toast("获取活动信息失败failed");
							AndLog.d(TAG, "获取活动信息失败failed");
							UiTools.showLoadingView(false);
						}

						@Override
						public void onResponseReceived(Transaction transaction) {
							Response mResponse = transaction.getResponse();
							byte responseCode = mResponse.getField(
									FieldType.ResponseCode).getByte();
							if (responseCode == 0) {
								AndLog.d(TAG, "获取活动信息成功");
								// 有活动信息
								List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
								ArrayList<Field> fields = mResponse
										.getFields((byte) 10);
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
									int start_time = reader.getInt();
									int end_time = reader.getInt();
									int current = reader.getInt();
									byte state = reader.getByte();
									ActivityInfo activityInfo = new ActivityInfo(
											mActivityType,
											mNormalFreeLeftTimes,
											mHeroFreeLeftTimes,
											mLengendFreeLeftTimes,
											mNormalCostLeftTimes,
											mHeroCostLeftTimes,
											mLengendCostLeftTimes, mTabType,
											mGroupId, start_time, end_time,
											current, state);
									mActivityInfos.add(activityInfo);
									AndLog.d(TAG, "Normal:"
											+ mNormalFreeLeftTimes + "   "
											+ mNormalCostLeftTimes + "  Hero:"
											+ mHeroFreeLeftTimes + "   "
											+ mHeroCostLeftTimes + "  Lengend"
											+ mLengendFreeLeftTimes + "   "
											+ mLengendCostLeftTimes);
									AndLog.d(TAG, "ActivityType:"
											+ mActivityType + "TabType:"
											+ mTabType + "GroupId:" + mGroupId
											+ "  start_time:" + start_time
											+ "  end_time:" + end_time
											+ " current:" + current
											+ "  state:" + state);
								}

								// 公告信息
								List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
								ArrayList<Field> fields80 = mResponse
										.getFields((byte) 80);
								for (Field field : fields80) {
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

									AndLog.d(TAG, "Id" + id + "   TitleName:"
											+ TitleName + "   Start:" + Start
											+ "   End:" + End
											+ "   ActivitySummary:"
											+ ActivitySummary
											+ "   CurrentProgress:"
											+ CurrentProgress + "SkipIndex:"
											+ SkipIndex + "   IconName:"
											+ IconName + "   State:" + State);

									ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
											id, TitleName, Start, End,
											ActivitySummary, CurrentProgress,
											SkipIndex, IconName, State);
									mActivityAnnounceInfos
											.add(activityAnnounceInfo);
								}
								ActivityScene mActivityScene = GameContext
										.getActivityScene();
								if (mActivityScene == null) {
									ActivityScene newActivityScene = new ActivityScene(
											mActivityInfos,
											mActivityAnnounceInfos);
									newActivityScene
											.setBackScene(GameContext.mHomeScene);
									GameContext
											.setActivityScene(newActivityScene);
									GameContext.setCurrentScene(GameContext
											.getActivityScene());
									// A GameContext flag that both gold-jehad paths set and the
									// climb-tower paths never touch. Here it is set after the
									// scene switch; in the reuse branch it is set before.
									GameContext.mIsSkipToGoldOrPeach = true;
									// 让黄金圣战tag处于选中状态
									newActivityScene.setJiDouTagSelected();
									newActivityScene.setGoldJehadSelected();
									// initGoldJehadView runs after the gold-jehad tab is selected.
									// In the reuse branch the scene switch comes last, after this
									// initialisation.
									newActivityScene.initGoldJehadView();

								}
								UiTools.showLoadingView(false);
							} else {
								AndLog.d(TAG, "获取活动信息失败");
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
					// 将回退按钮到入口场景
					GameContext.getActivityScene().setBackScene(
							GameContext.mHomeScene);
					GameContext.mIsSkipToGoldOrPeach = true;
					GameContext.getActivityScene().setJiDouTagSelected();
					// 让黄金圣战tag处于选中状态
					GameContext.getActivityScene().setGoldJehadSelected();
					// 初始化黄金圣战场景
					GameContext.getActivityScene().initGoldJehadView();
					// 设置当前场景为活动场景
					GameContext.setCurrentScene(GameContext
							.getActivityScene());
				}
			}
		};
		mGoldJehadBtn.setNormalBg(mGoldJehadBtnBg);
		mGoldJehadBtn.setPosition(417, 75);
		attachChild(mGoldJehadBtn);
		registerTouchArea(mGoldJehadBtn);
		
		if (GameContext.getUser().getAvatarFigure()
				.getAttrib(Player.Attrib.level) < GameConstants.GOLD_JEHAD_OPEN_LEVEL) {
			// Uses the gold-jehad level constant, so each button's dimming is decided on its own.
			mGoldJehadBtn.setAlpha(0.5f);
		} else {
			mGoldJehadBtn.setAlpha(1.0f);
		}
	}

	/**
	 * showInNewScene returns the scene that dismiss() later backs out of. The view is then
	 * attached and made touchable on whatever scene the engine reports at that point.
	 */
	public void show() {
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
	}

	/**
	 * Reverses show() in the same order: it backs out of the stored scene, then detaches the view
	 * and unregisters its touch area. It fails if show() was never called.
	 */
	private void dismiss() {
		mScene.back();
		GameContext.getEngine().getScene().detachChild(this);
		GameContext.getEngine().getScene().unregisterTouchArea(this);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Only player_upgrade is handled. It can only brighten a button to full alpha and never
		// dims one again; every other event is ignored.
		switch (event) {
		// 玩家升级
		case player_upgrade: {
			// 爬塔的玩法需要判断条件
			if (GameContext.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level) >= GameConstants.CLIMB_TOWER_OPEN_LEVEL) {
				mClimbTowerBtn.setAlpha(1.0f);
			}
			// 黄金圣战
			// 判断等级是否允许进入 
			if (GameContext.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level) >= GameConstants.GOLD_JEHAD_OPEN_LEVEL) {
				mGoldJehadBtn.setAlpha(1.0f);
			}
		}
			break;

		default:
			break;
		}

	}
}
