/*
 * Shows a top-of-screen strip with four touchable resource counters: food, army, gold and money.
 * While GameContext.moneyChargeState is 0 at construction, it also shows an animated privilege
 * badge that takes touches from the money counter. Tapping the badge opens the activity scene on
 * its first-charge tab. If no activity scene exists yet, the activity data is requested from the
 * server and parsed into activity and announcement lists that build the scene. Otherwise the
 * cached scene is reused. Game events are received only between onAttached and onDetached:
 * resource updates refresh the counters, and the end of the first-charge activity removes the
 * badge.
 */
package com.valmetor.game.uc.ui.main;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceItem.Type;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class GameResourcePanel extends AndviewContainer implements GameEventListener
{
	private static final String TAG = "GameResourcePanel";

	/**
	 * X offsets for the items, in the constructor's loop order (food, army, gold, money). A new
	 * type needs an entry here and in mResourcesY at the same index.
	 */
	private final short[] mResourcesX = { 180, 324, 473, 625 };
	private final byte[] mResourcesY = { 8, 8, 8, 8 };
	/**
	 * Filled once in the constructor with all four types. get(Type.money) and resourceItemClicked
	 * depend on every type being present.
	 */
	private Map<Type, GameResourceItem> items = new HashMap<Type, GameResourceItem>();
	/**
	 * Only read and written through the getIfCanShowQuickBuyView and setIfCanShowQuickBuyView
	 * pair.
	 */
	private boolean mCanShowQuickBuyView = true;
	/**
	 * Compared against the avatar's level attribute when a player_upgrade event arrives.
	 */
	private static final int FIRST_CHARGE_OPEN_LEVEL = 1;
	/**
	 * Stays null if the player had already charged when the panel was built, so onEvent checks it
	 * before detaching.
	 */
	private NewbiePrivilegeView mView;

	public GameResourcePanel()
	{
		super(800, 50);
		int index = 0;
		for (Type type : new Type[]
		{ Type.food, Type.army, Type.gold, Type.money })
		{
			GameResourceItem item = new GameResourceItem(type);
			// The loop index picks the position. Gold is third (index 2), so it lands at (473, 8).
			item.setPosition(mResourcesX[index], mResourcesY[index]);
			this.attachChild(item);

			item.setParent(GameResourcePanel.this);
			this.registerTouchArea(item);

			index++;
			items.put(type, item);
		}

		// 如果还未充值， 添加新手特权标志
		if (GameContext.moneyChargeState == 0)
		{
			mView = new NewbiePrivilegeView();
			mView.setPosition(616, 0);
			this.attachChild(mView);
			this.registerTouchArea(mView);

			// The money item stops receiving touches so its area belongs to the badge, placed at x
			// 616 just before money's 625. onEvent registers it again once the first-charge
			// activity finishes.
			this.unRegisterTouchArea(items.get(Type.money));
		}
	}

	/**
	 * Proceeds only when the client is connected and GameContext.isCanGetPrice is set; otherwise
	 * the network dialog is shown. The server is queried only when no activity scene is cached
	 * yet.
	 */
	protected void doFirstChargeBtnClick()
	{

		if (GameContext.getClient().isConnected() && GameContext.isCanGetPrice)
		{
			if (GameContext.getActivityScene() == null)
			{
				// The loading view shown here is hidden again on every exit: send failure,
				// success, bad response code and the NotConnectedException catch.
				UiTools.showLoadingView(true);
				Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
				mRequest.Callback = new Request.Callback()
				{

					public void onSendFailed(Transaction transaction)
					{
						GameContext.toast("获取活动信息失败failed");
						AndLog.d(TAG, "获取活动信息失败failed");
						UiTools.showLoadingView(false);
					}

					public void onResponseReceived(Transaction transaction)
					{
						Response mResponse = transaction.getResponse();
						// A response code byte of 0 means success. Any other value skips the
						// parsing and reaches the failure toast below.
						if (mResponse.getField(FieldType.ResponseCode).getByte() == 0)
						{
							AndLog.d(TAG, "获取活动信息成功");
							int mActivityType;
							int mNormalFreeLeftTimes;
							int mHeroFreeLeftTimes;
							int mLengendFreeLeftTimes;
							int mNormalCostLeftTimes;
							int mHeroCostLeftTimes;
							int mLengendCostLeftTimes;
							int mTabType;
							int mGroupId;
							int start;
							int end;
							int current;
							byte state;
							List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
							// Each field of type 10 is one activity record: twelve ints, then one
							// byte, read in this exact order. Reordering the reads misaligns every
							// later value.
							ArrayList<Field> fields = mResponse.getFields((byte) 10);
							for (Field field : fields)
							{
								ByteStreamReader reader = new ByteStreamReader(field.getValue());
								mActivityType = reader.getInt();
								mNormalFreeLeftTimes = reader.getInt();
								mHeroFreeLeftTimes = reader.getInt();
								mLengendFreeLeftTimes = reader.getInt();
								mNormalCostLeftTimes = reader.getInt();
								mHeroCostLeftTimes = reader.getInt();
								mLengendCostLeftTimes = reader.getInt();
								mTabType = reader.getInt();
								mGroupId = reader.getInt();
								start = reader.getInt();
								end = reader.getInt();
								current = reader.getInt();
								state = reader.getByte();
								ActivityInfo activityInfo = new ActivityInfo(mActivityType,
										mNormalFreeLeftTimes, mHeroFreeLeftTimes,
										mLengendFreeLeftTimes, mNormalCostLeftTimes,
										mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType,
										mGroupId, start, end, current, state);
								mActivityInfos.add(activityInfo);
								AndLog.d(
										TAG,
										new StringBuilder().append("Normal:")
												.append(mNormalFreeLeftTimes).append("   ")
												.append(mNormalCostLeftTimes).append("  Hero:")
												.append(mHeroFreeLeftTimes).append("   ")
												.append(mHeroCostLeftTimes).append("  Lengend")
												.append(mLengendFreeLeftTimes).append("   ")
												.append(mLengendCostLeftTimes).toString());
								AndLog.d(
										TAG,
										new StringBuilder().append("ActivityType:")
												.append(mActivityType).append("TabType:")
												.append(mTabType).append("GroupId:")
												.append(mGroupId).append("  start_time:")
												.append(start).append("  end_time:").append(end)
												.append(" current:").append(current)
												.append("  state:").append(state).toString());
							}

							List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
							int id;
							String titleName;
							int startTime;
							int endTime;
							String activitySummary;
							String currentProgress;
							int skipIndex;
							String iconName;
							int state1;
							// Each field of type 80 is one announcement record laid out as int,
							// string, int, int, string, string, int, string, int.
							ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
							for (Field field : fields2)
							{
								ByteStreamReader reader = new ByteStreamReader(field.getValue());
								id = reader.getInt();
								titleName = reader.getString();
								startTime = reader.getInt();
								endTime = reader.getInt();
								activitySummary = reader.getString();
								currentProgress = reader.getString();
								skipIndex = reader.getInt();
								iconName = reader.getString();
								state1 = reader.getInt();
								AndLog.d(
										TAG,
										new StringBuilder().append("TitleName:").append(titleName)
												.append("   Start:").append(startTime)
												.append("   End:").append(endTime)
												.append("   ActivitySummary:")
												.append(activitySummary)
												.append("   CurrentProgress:")
												.append(currentProgress).append("SkipIndex:")
												.append(skipIndex).append("   IconName:")
												.append(iconName).append("   State:")
												.append(state1).toString());
								ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
										id, titleName, startTime, endTime, activitySummary,
										currentProgress, skipIndex, iconName, state1);
								mActivityAnnounceInfos.add(activityAnnounceInfo);
							}
							ActivityScene mActivityScene = GameContext.getActivityScene();
							// Checked again because a scene may have been set while the request
							// was in flight. In that case the parsed lists are dropped and only
							// the loading view is hidden.
							if (mActivityScene == null)
							{
								mActivityScene = new ActivityScene(mActivityInfos,
										mActivityAnnounceInfos);
								mActivityScene.setBackScene(GameContext.mHomeScene);
								GameContext.setActivityScene(mActivityScene);
								GameContext.setCurrentScene(mActivityScene);
								// Set only on this freshly built path. The cached-scene branch
								// instead clears isLoadDailySalary.
								GameContext.mIsSkipToVip = true;
								mActivityScene.setQiyuTagSelected();
								mActivityScene.setFirstChargeSelected();
								mActivityScene.initFirstChargeView();
							}
							UiTools.showLoadingView(false);
							return;
						}
						AndLog.d(TAG, "获取活动信息失败");
						GameContext.toast("获取活动信息失败");
						UiTools.showLoadingView(false);
					}
				};
				// sendRequest can still throw NotConnectedException after the isConnected check,
				// so the catch also hides the loading view.
				try
				{
					GameContext.getClient().sendRequest(mRequest);
				}
				catch (LRSGClient.NotConnectedException e)
				{
					e.printStackTrace();
					GameContext.toast("网络连接失败");
					UiTools.showLoadingView(false);
				}
			}
			else
			{
				// Cached path with no network request. The back scene is pointed at the home scene
				// before switching, then the same tab selection calls run as on the fresh path.
				GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
				GameContext.setCurrentScene(GameContext.getActivityScene());
				GameContext.isLoadDailySalary = false;
				GameContext.getActivityScene().setQiyuTagSelected();
				GameContext.getActivityScene().setFirstChargeSelected();
				GameContext.getActivityScene().initFirstChargeView();
			}
		}
		else
		{
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/** 新手特权 */
	class NewbiePrivilegeView extends AndviewContainer implements
			AndviewContainer.TouchEventListener
	{
		public NewbiePrivilegeView()
		{
			// Badge size 176 by 70; the sprites below are placed in this local space.
			super(176, 70);

			this.setTouchEventListener(this);

			Sprite mBgSprite = new Sprite(0, 2, GameContext.getResourceFacade().getTextureRegion(
					"tq08.png"));

			this.attachChild(mBgSprite);

			Sprite mTopSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
					"tq0901.png"));
			this.attachChild(mTopSprite);
			// Centres the crown horizontally and places it 10 above the badge top. For example, a
			// 100-wide sprite gets x = 88 - 50 = 38.
			mTopSprite.setPosition((getWidth() / 2) - (mTopSprite.getWidth() / 2), -10);
			// Scales from 1.0 to 0.9 over 0.8 s around the sprite's centre, then restarts at 1.0
			// on each loop.
			mTopSprite.registerEntityModifier(new LoopEntityModifier(new ScaleAtModifier(0.8f,
					1.0f, 0.9f, mTopSprite.getWidth() / 2, mTopSprite.getHeight() / 2)));

			Sprite startSprite01 = new Sprite(110, 0, GameContext.getResourceFacade()
					.getTextureRegion("tq06.png"));
			Sprite startSprite02 = new Sprite(20, 50, GameContext.getResourceFacade()
					.getTextureRegion("tq06.png"));
			Sprite startSprite03 = new Sprite(60, 45, GameContext.getResourceFacade()
					.getTextureRegion("tq06.png"));
			Sprite startSprite04 = new Sprite(150, 45, GameContext.getResourceFacade()
					.getTextureRegion("tq06.png"));

			this.attachChild(startSprite01);
			this.attachChild(startSprite02);
			this.attachChild(startSprite03);
			this.attachChild(startSprite04);
			// The four stars share one texture. Each waits a different delay (0.2, 0.5, 0.8, 1.2
			// s), then loops a 0.4 s fade from alpha 1 to 0.3, so they twinkle out of step.
			startSprite01.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.2f),
					new LoopEntityModifier(new AlphaModifier(0.4f, 1f, 0.3f))));
			startSprite02.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.5f),
					new LoopEntityModifier(new AlphaModifier(0.4f, 1f, 0.3f))));
			startSprite03.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(0.8f),
					new LoopEntityModifier(new AlphaModifier(0.4f, 1f, 0.3f))));
			startSprite04.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(1.2f),
					new LoopEntityModifier(new AlphaModifier(0.4f, 1f, 0.3f))));
		}

		@Override
		public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
				float pTouchAreaLocalY, AndView view)
		{
			// Acts only on finger release, so a press or drag alone does nothing. The method
			// returns false in every case.
			if (TouchEvent.ACTION_UP == pSceneTouchEvent.getAction())
			{
				doFirstChargeBtnClick();
			}
			return false;
		}
	}

	/**
	 * Formats a count of seconds as zero-padded hh:mm:ss. For 3725: hour 1, minute (3725 % 3600) /
	 * 60 = 2, second 5, giving "01:02:05". Hours above 99 keep all digits, so 360000 gives
	 * "100:00:00".
	 */
	private String convertTime(long leftTime)
	{
		long hour = leftTime / 3600;
		long minute = (leftTime % 3600) / 60;
		long second = leftTime % 60;
		String hourStr;
		String minuteStr;
		String secondStr;

		if (hour < 10)
		{
			hourStr = "0" + hour;
		}
		else
		{
			hourStr = hour + "";
		}

		if (minute < 10)
		{
			minuteStr = "0" + minute;
		}
		else
		{
			minuteStr = minute + "";
		}

		if (second < 10)
		{
			secondStr = "0" + second;
		}
		else
		{
			secondStr = second + "";
		}

		String timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
		return timeStr;
	}

	/**
	 * Owns its own Timer. Each tick with time left decrements mLeftTime, bumps
	 * GameContext.mOpenFirstRechargeSync and shows the new time. Starting at 2, the ticks show
	 * 00:00:01, then 00:00:00, then call the listener. Once at 0, every later tick calls the
	 * listener again, since run never cancels the timer.
	 */
	class CountDown extends TimerTask
	{

		private Timer mTimer = new Timer();
		private long mLeftTime;
		private ChangeableText mCountDownText;
		private TimeCountDownCompletedListener mListener;

		public CountDown(long leftTime, ChangeableText text,
				TimeCountDownCompletedListener countDownCompletedListener)
		{
			mLeftTime = leftTime;
			mCountDownText = text;
			mListener = countDownCompletedListener;
		}

		public void start()
		{
			// Fires immediately, then every 1000 ms on the Timer's thread. A TimerTask can be
			// scheduled only once, so a second start call throws IllegalStateException.
			mTimer.scheduleAtFixedRate(CountDown.this, new Date(), 1000);
		}

		public void setLeftTime(long time)
		{
			// The next tick counts down from this value; a value of 0 or less makes that tick call
			// the listener.
			mLeftTime = time;
		}

		@Override
		public void run()
		{
			if (mLeftTime > 0)
			{
				mLeftTime--;
				GameContext.mOpenFirstRechargeSync++;
				mCountDownText.setText(convertTime(mLeftTime));
			}
			else
			{
				AndLog.d(TAG, "onComplete");
				mListener.onCountDownCompleteListener();

			}
		}
	}

	public interface TimeCountDownCompletedListener
	{
		public void onCountDownCompleteListener();
	}

	public boolean getIfCanShowQuickBuyView()
	{
		return mCanShowQuickBuyView;
	}

	public void setIfCanShowQuickBuyView(boolean ifCanShow)
	{
		this.mCanShowQuickBuyView = ifCanShow;
	}

	/**
	 * Each item refreshes itself through updateResource. The panel holds no counts of its own.
	 */
	public void update()
	{
		for (GameResourceItem item : items.values())
		{
			item.updateResource();
		}
	}

	@Override
	public void onAttached()
	{
		AndLog.d(TAG, "on attached..");

		// Paired with the unregistration in onDetached, so the panel gets events only while it is
		// attached.
		GameContext.registerGameEventListener(this);
	}

	@Override
	public void onDetached()
	{
		AndLog.d(TAG, "on detached");
		GameContext.unRegisterGameEventListener(this);
	}

	@Override
	public float getWidth()
	{
		return mWidth;
	}

	@Override
	public float getHeight()
	{
		return mHeight;
	}

	@Override
	public void onEvent(GameEvent event, Object... param)
	{
		if (event == GameEvent.game_resource_update)
		{
			update();
		}
		if (event == GameEvent.first_charge_activity_finished)
		{

			// The badge detach and touch-area changes run on the engine's update thread rather
			// than the thread delivering the event.
			GameContext.getEngine().runOnUpdateThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (mView != null)
					{
						// Removes the badge and gives the touches in its area back to the money
						// item.
						mView.detachSelf();
						unRegisterTouchArea(mView);
						registerTouchArea(items.get(Type.money));
					}
					registerTouchArea(items.get(Type.money));
					update();
				}
			});

		}
		// Compares the avatar's level attribute with FIRST_CHARGE_OPEN_LEVEL.
		if (event == GameEvent.player_upgrade)
		{
			// 角色等级达到首充开放等级
			if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= FIRST_CHARGE_OPEN_LEVEL)
			{
				int mIsOpenFirstRecharge = GameContext.mIsOpenFirstRecharge;
			}
		}
	}

	/**
	 * Forwards the click to that type's item. The type must be one of the four created in the
	 * constructor.
	 */
	public void resourceItemClicked(Type type)
	{
		items.get(type).onClicked();
	}

}
