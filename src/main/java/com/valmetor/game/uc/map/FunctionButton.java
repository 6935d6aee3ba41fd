/*
 * Builds the map screen's function overlay: a home button, a map-reset button, a hidden menu
 * button, an army resource readout and a coloured hours:minutes:seconds countdown to the next map
 * reset. The constructor registers for game events and records the connection state, then builds
 * the buttons (which also creates the countdown digits) and the resource item. On each update,
 * onManagedUpdate derives the seconds left from a realtime stamp, and refreshCountDown either lays
 * out the digits or, at zero, reloads map data and dispatches reset_map_success. The reset button
 * queues a free or paid dialog whose confirm handler fetches map data on a new thread.
 */
package com.valmetor.game.uc.map;

import android.os.SystemClock;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulSigns;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class FunctionButton extends AndviewContainer implements
		GameEventListener {
	private AnimButton mButtons[] = new AnimButton[3]; // 按钮
	/**
	 * One row per button index, in the same order used by getButtonSprite and doClick.
	 */
	private float[][] mButtonInfo = { 
			{ 712, 403, 83, 70 }, // 家园
			{ 712, 2, 61, 56 }, // 刷新地图
			{ 714, 59, 83, 64 }, // 展开菜单
	}; // 按钮信息，x, y, width, height

	/**
	 * The number of buttons that the draw and update loops walk through; initButtons sets it to
	 * the full array length.
	 */
	private int mRealLength;

	private GameResourceItem mArmyInfo;
	private GameResourceItem mFoodInfo;

	private AndviewContainer mResetInfo;
	private float[] RESET_INFO_POSITION_SIZE = { 702, 2, 94, 52 };
	private float[] COUNT_DOWN_TIME_POSITION = { 719, 15 };

	private final float[] taskIconPosition = { 6, 394 };

	/**
	 * Written by getForceRefreshMoneyNum's callback; it stays -1 unless the server answers with
	 * response code 0.
	 */
	private int forceResetMoneyCost = -1;

	/**
	 * Reloaded from GameConfigs.getMapInfo()[1] on every reset click. A value of 4 selects the
	 * free dialog, and 0 disables the paid dialog's confirm button.
	 */
	private int mLeftTimesToRefresh = 0;// 今天还能刷新多少次地图
	/**
	 * The countdown length in seconds, measured from mCountTimeStamp; resetTime updates the two
	 * together.
	 */
	private int mCountTime;
	// 计时器，记录地图刷新的剩余时间
	private ChangeableText mRefreshCountDown;

	/**
	 * Uses elapsedRealtime, which counts from boot, so changing the device clock does not shift
	 * the countdown.
	 */
	private long mCountTimeStamp = SystemClock.elapsedRealtime();
	private int mShowTime;

	private MapScene mMapScene;
	private boolean mIsOnline;
	
	private ColorfulSigns mHourColorNumber;// 倒计小时时显示数字
	private ColorfulSigns mMinuteColorNumber;// 倒计分钟时显示数字
	private ColorfulSigns mSecondsColorNumber;// 倒计秒时显示数字
	/** 小时显示区与分钟显示区的冒号 */
	private ColorfulSigns mColorColonLeft;
	/** 分钟显示区与秒显示区的冒号 */
	private ColorfulSigns mColorColonRight;
	
	/**
	 * 构造函数
	 * 
	 */
	public FunctionButton(MapScene scene, int countTime) {
		GameContext.getGameEventDispatcher().registerListener(this);
		mCountTime = countTime;
		mMapScene = scene;
		if (GameContext.getClient().isConnected()) {
			mIsOnline = true;
		} else {
			mIsOnline = false;
		}
		initButtons();
		// Runs after initButtons, so the countdown digits already exist before the army item is
		// added.
		initGameResources();
	}
	/**
	 * 初始化资源信息
	 */
	private void initGameResources() {
		mArmyInfo = new GameResourceItem(GameResourceItem.Type.army);

		mArmyInfo.setPosition(1, 5);
		registerTouchArea(mArmyInfo);
	}

	/**
	 * 初始化按钮
	 */
	private void initButtons() {
		// Because this equals the array length, the check below always creates the countdown
		// digits.
		mRealLength = mButtons.length;
		for (int i = 0; i < mRealLength; i++) {
			final int index = i;
			mButtons[i] = new AnimButton(mButtonInfo[i][2], mButtonInfo[i][3]) {
				@Override
				protected void onClick(AndButton3 button) {
					// Taps are ignored while MapScene.canClick is false, and in that case no sound
					// plays.
					if (MapScene.canClick) {
						MyMusicManager.getInstance().play(
								MyMusicManager.GLOBAL_BUTTON_UP);
						doClick(index);
					}
				}
			};
			mButtons[i].setNormalBg(getButtonSprite(i));
			mButtons[i].setPosition(mButtonInfo[i][0], mButtonInfo[i][1]);
			// The menu button at index 2 is hidden and left out of the touch areas, so only home
			// and reset respond to taps.
			if (i != 2) {
				registerTouchArea(mButtons[i]);
			}else{
				mButtons[i].setVisible(false);
			}
		}
		if (mRealLength == mButtons.length) {
			initColorfulRefreshCountDown();
		}
		// 新任务通知
		Sprite bg = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb009.png"));

		Sprite newTaskNotify = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("notify.png"));
		// A scale pulse from 1 to 1.2 and back, 0.2 seconds each way, repeating with no end.
		LoopEntityModifier m = new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.2f, 1, 1.2f), new ScaleModifier(0.2f, 1.2f, 1)));
		newTaskNotify.registerEntityModifier(m);
		// Pins the badge to the right edge of the background, 10 pixels down.
		newTaskNotify.setPosition(bg.getWidth() - newTaskNotify.getWidth(), 10);
		// Visibility reflects QuestManager.hasUncheckedTask() only at the moment the overlay is
		// built.
		newTaskNotify.setVisible(QuestManager.hasUncheckedTask());
		bg.attachChild(newTaskNotify);

		Sprite newTaskIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb015.png"));
	}

	/**
	 * 获取按钮按下和弹上时的按钮色块
	 * 
	 * @param index
	 * @return
	 */
	private Sprite getButtonSprite(int index) {
		// Stays null for any index outside 0 to 2.
		Sprite sprite = null;
		switch (index) {
		case 0: // 家园
			sprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb033.png"));
			break;
		case 1: // 刷新地图
			sprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb046.png"));
			break;
		case 2: // 展开菜单
			sprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb038.png"));
			break;
		default:
			break;
		}
		return sprite;
	}

	/**
	 * 处理按钮点击事件
	 * 
	 * @param index
	 *            按钮的索引
	 */
	private void doClick(int index) {
		switch (index) {
		case 0:// 家园
			GameContext.setCurrentScene(GameContext.mHomeScene);
			break;
		case 1:// 刷新地图请求
		{
			mLeftTimesToRefresh = GameConfigs.getMapInfo()[1];
			// When exactly 4 refreshes remain, the free reset dialog is shown; any other count
			// goes to the paid path.
			if (mLeftTimesToRefresh == 4) {
				LRSGDialog mDialog = new LRSGDialog(
						International.getString(R.string.free_reset),
						createFreeResetDialogContent(),
						International.getString(R.string.reset), true);
				LRSGDialog.DialogListener mListener = new LRSGDialog.DialogListener() {
					@Override
					public void onOkClicked() {
						// The connection is checked when OK is pressed, not when the dialog opens.
						if (!GameContext.getClient().isConnected()) {
							MyMusicManager.getInstance().play(
									MyMusicManager.ERROR_HINT);
							GameContext.toast("未连接网络，无法重置！");
						} else {
							UiTools.showLoadingView(true);
							// On a new thread, in order: fetch fresh map data, clear the old maps,
							// hide the loading view, then reload the current map index.
							new Thread() {
								public void run() {
									GameContext.toast("正在从服务器获取资料。。。");

									// 获取新地图数据并清理掉原有地图
									GameContext.mLrsgProcedure
											.getMapDataFromServerFree();

									mMapScene.clearMaps();
									UiTools.showLoadingView(false);
									mMapScene.setMapIndex(
											mMapScene.getCurrentMapIndex(),
											false);
								}
							}.start();

						}
					}
				};
				mDialog.setListener(mListener);
				DialogQueue.enqueue(mDialog);
			} else {
				final int moneyCost = PriceManager.getInstance()
						.getMoneyMapRefreshPrice();
				// A price of -1 means the price could not be obtained, so the click ends before
				// any dialog is built.
				if (moneyCost == -1) {
					MyMusicManager.getInstance().play(
							MyMusicManager.ERROR_HINT);
					GameContext.toast("服务器通信失败！");
					return;
				}
				LRSGDialog mDialog = new LRSGDialog(
						International.getString(R.string.force_reset),
						createForceResetDialogContent(moneyCost,
								mLeftTimesToRefresh),
						International.getString(R.string.pay_money), true);
				// With no refreshes left, the dialog still shows the count and price, but the
				// confirm button cannot be pressed.
				if (mLeftTimesToRefresh == 0) {
					mDialog.setOkButtonEnable(false);
				}
				LRSGDialog.DialogListener mListener = new LRSGDialog.DialogListener() {
					@Override
					public void onOkClicked() {
						if (!GameContext.getClient().isConnected()
								|| !GameContext.isCanGetPrice) {
							MyMusicManager.getInstance().play(
									MyMusicManager.ERROR_HINT);
							GameContext.toast("未连接网络，无法重置！");
						} else {
							// For example, holding 50 money against a cost of 80 opens the
							// not-enough view asking for 80.
							if (GameResourceProxy.getInstance().getGameResource(
									GameResourceType.money) < moneyCost) {
								showMoneyNotEnough(moneyCost);
							} else {
								// The consume-money gate is checked here and then cleared inside
								// the worker thread before forceResetMap is called.
								if (!GameContext.getIfCanConsumeMoney()) {
									MyMusicManager.getInstance().play(
											MyMusicManager.ERROR_HINT);
									GameContext.toast(International
											.getString(R.string.consume_money_to_fast));
								} else {
									UiTools.showLoadingView(true);
									new Thread() {
										public void run() {
											GameContext.setIfCanConsumeMoney(false);
											GameContext.toast("正在从服务器获取资料。。。");

											// 获取新地图数据并清理掉原有地图
											GameContext.mLrsgProcedure.forceResetMap(moneyCost);
											mMapScene.clearMaps();
											UiTools.showLoadingView(false);
											mMapScene.setMapIndex(
													mMapScene.getCurrentMapIndex(),
													false);
										}
									}.start();
								}
							}
						}
					}
				};
				mDialog.setListener(mListener);
				DialogQueue.enqueue(mDialog);
			}
		}
			break;
		case 2:// 展开菜单
			// Index 2 only shows a debug toast.
			GameContext.debugToast("功能模块未完成");
			break;

		default:
			break;
		}
	}

	// 强制重置地图时，返回重置所需要消耗的游戏币数量
	private int getForceRefreshMoneyNum() {
		// Cleared first, so a failed or rejected answer returns -1.
		forceResetMoneyCost = -1;
		// Has zero permits, so the calling thread waits in acquire until one of the callbacks
		// releases it.
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();
		Request mrequest = RequestFactory
				.createRequest(CommandID.force_refresh_map_money_query);
		mrequest.setStateObject(Boolean.FALSE);
		mrequest.Callback = new Request.Callback() {
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();
				byte msg_code = response.getField(FieldType.ResponseCode)
						.getByte();
				// The integer price field is read only when the response code is 0.
				if (msg_code == 0) {
					forceResetMoneyCost = response.getField((byte) 14).getInt();
				}
				semaphore.release();
			}

			@Override
			public void onSendFailed(Transaction transaction) {
				// A send failure also releases the semaphore, ending the caller's wait with the
				// value still -1.
				semaphore.release();
			}
		};
		// 发送这个请求的时候会造成logic的阻塞，接受响应的时候，logic会被释放
		try {
			client.sendRequest(mrequest);
		} catch (LRSGClient.NotConnectedException e1) {
			e1.printStackTrace();
		}
		try {
			// If the wait is interrupted, the method returns whatever forceResetMoneyCost holds at
			// that moment.
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return forceResetMoneyCost;
	}

	/** 显示游戏币不足的提示框
	 * @param moneyCost 游戏币消费量
	 */
	private void showMoneyNotEnough(int moneyCost) {
		GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
		// Does nothing when the context supplies no not-enough view.
		if (view != null) {
			view.setTotalNeedResourceNum(moneyCost);
			view.show();
		}
	}

	/**
	 * 初始化刷新计时的色彩多变数字
	 */
	private void initColorfulRefreshCountDown() {
		// All five pieces start at the origin; refreshCountDown gives them their real positions on
		// each update.
		mHourColorNumber = new ColorfulSigns("jm_equipmentlv_");
		mHourColorNumber.setPosition(0, 0);
		this.attachChild(mHourColorNumber);
		// setIfShowColon is a static switch, and it is set again before each colon entity is
		// created.
		ColorfulSigns.setIfShowColon(true);
		mColorColonLeft = new ColorfulSigns("jm_equipmentlv_");
		mColorColonLeft.setPosition(0, 0);
		this.attachChild(mColorColonLeft);
		mMinuteColorNumber = new ColorfulSigns("jm_equipmentlv_");
		mMinuteColorNumber.setPosition(0, 0);
		this.attachChild(mMinuteColorNumber);
		ColorfulSigns.setIfShowColon(true);
		mColorColonRight = new ColorfulSigns("jm_equipmentlv_");
		mColorColonRight.setPosition(0, 0);
		this.attachChild(mColorColonRight);
		mSecondsColorNumber = new ColorfulSigns("jm_equipmentlv_");
		mSecondsColorNumber.setPosition(0, 0);
		this.attachChild(mSecondsColorNumber);
	}
	/**
	 * 初始化刷新地图计时器信息
	 */
	private void initRefreshCountDown() {
		mRefreshCountDown = new ChangeableText(0, 0,
				ResourceFacade.font_brown_24, "111111", 8);
		// Centres the text in the reset-info box: 702 + 94/2 - width/2, which is 749 minus half
		// the text width, at y 15.
		mRefreshCountDown.setPosition(RESET_INFO_POSITION_SIZE[0]
				+ RESET_INFO_POSITION_SIZE[2] / 2f - mRefreshCountDown.getWidth()
				/ 2, COUNT_DOWN_TIME_POSITION[1]);
	}

	/**
	 * 设置计时器信息
	 */
	private void refreshCountDown() {
		// At zero seconds or below, it requests fresh map data and broadcasts reset_map_success
		// instead of drawing digits.
		if (mShowTime <= 0) {
			GameContext.mLrsgProcedure.getMapDataFromServer();
			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.reset_map_success);
		} else {
			// For example, 3725 seconds becomes hours 1, minutes 2 and seconds 5.
			int[] temp = getHourMinuteSecondFromSec(mShowTime);
			String.format(temp[0] + ":" + temp[1] + ":" + temp[2]);
			mHourColorNumber.setNumber(temp[0]);
			// The hours x is 702 + 52 - width - 25, which is 729 minus the hours width, and y is
			// 17.
			mHourColorNumber.setPosition(
					RESET_INFO_POSITION_SIZE[0] + RESET_INFO_POSITION_SIZE[3]
							- mHourColorNumber.getWidth() - 25,
					COUNT_DOWN_TIME_POSITION[1]+2);
			// Each following piece starts at the right edge of the one before it and shares the
			// hours row's y, so the string grows rightward from the hours.
			mColorColonLeft.setPosition(mHourColorNumber.getX()+mHourColorNumber.getWidth(), mHourColorNumber.getY());
			mMinuteColorNumber.setNumber(temp[1]);
			mMinuteColorNumber.setPosition(mColorColonLeft.getX()+mColorColonLeft.getWidth(), mHourColorNumber.getY());
			mColorColonRight.setPosition(mMinuteColorNumber.getX()+mMinuteColorNumber.getWidth(), mHourColorNumber.getY());
			mSecondsColorNumber.setNumber(temp[2]);
			mSecondsColorNumber.setPosition(mColorColonRight.getX()+mColorColonRight.getWidth(), mHourColorNumber.getY());
		}
	}

	/**
	 * 通过总秒数得到小时、分钟、秒
	 * 
	 * @param sec
	 *            总秒数
	 * @return
	 */
	private int[] getHourMinuteSecondFromSec(int sec) {
		int[] numbers = new int[3];
		// Hours come from integer division by 3600, minutes from the remainder divided by 60, and
		// seconds from what is left.
		numbers[0] = sec / 3600;
		numbers[1] = (sec - numbers[0] * 3600) / 60;
		numbers[2] = sec - numbers[0] * 3600 - numbers[1] * 60;
		return numbers;
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		for (int i = 0; i < mRealLength; i++) {
			mButtons[i].onDraw(pGL, pCamera);
		}
		// The army readout is drawn by hand here, right after the buttons.
		mArmyInfo.onDraw(pGL, pCamera);
		super.doDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		for (int i = 0; i < mRealLength; i++) {
			mButtons[i].onUpdate(pSecondsElapsed);
		}
		// After construction the digit entities exist, so this runs on every update.
		if (mHourColorNumber != null || mMinuteColorNumber != null
				|| mSecondsColorNumber != null) {
			// For example, with mCountTime 300 and 2700 ms elapsed, the long division gives 2,
			// adding 0.5 gives 2.5, the cast gives 2, and the result is 298.
			mShowTime = mCountTime
					- (int) (((SystemClock.elapsedRealtime() - mCountTimeStamp)
							/ 1000 + 0.5));
			// While fewer than 6 seconds remain, including zero and negative counts, a warning
			// toast with the count is shown on each update.
			if (mShowTime < 6) {
				GameContext.toast(International
						.getString(R.string.x_seconds_map_will_reset, mShowTime));
			}
			refreshCountDown();
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * 制作免费刷新地图的对话框里面的内容
	 * 
	 * @return
	 */
	private AndviewContainer createFreeResetDialogContent() {
		AndviewContainer background = new AndviewContainer(433, 289);
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.free_reset_dialog_message));
		Sprite refreshIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("ls103_refreshenemy.png"));
		Text oneTimeFree = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.free_one_time));
		// 216 is roughly the centre of the 433-wide box, so the message is centred horizontally at
		// y 75.
		messageText.setPosition(216f
				- messageText.getWidth() / 2f, 75);
		// The icon and label are centred as a pair: the icon starts at 216 - iconWidth/2 -
		// labelWidth/2, and the label follows it after a 4-pixel gap.
		refreshIcon.setPosition(216f
				- refreshIcon.getWidth() / 2f - oneTimeFree.getWidth() / 2f, 147);
		oneTimeFree.setPosition(refreshIcon.getWidth() / 2f + 216f
				- oneTimeFree.getWidth() / 2f
				+ 4, 155);
		background.attachChild(refreshIcon);
		background.attachChild(oneTimeFree);
		background.attachChild(messageText);
		return background;
	}

	/**
	 * 制作花钱刷新地图的对话框里面的内容
	 * 
	 * @return
	 */
	private AndviewContainer createForceResetDialogContent(int moneyCost,
			int leftTimes) {
		AndviewContainer background = new AndviewContainer(433, 289);
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.force_reset_dialog_message));
		Text messageText2 = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.today_n_times_to_refresh,
						leftTimes));
		Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb014.png"));
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green,
				moneyCost, false);
		messageText.setPosition(216f
				- messageText.getWidth() / 2f, 75);

		// The second line sits 3 pixels below the first and is centred the same way.
		messageText2.setPosition(216f
				- messageText2.getWidth() / 2f, messageText.getY()
				+ messageText.getHeight() + 3);
		moneyIcon.setPosition(216f
				- moneyIcon.getWidth() / 2f - moneyCostEntity.getWidth() / 2f,
				145);
		// The price digits follow the coin icon with a 4-pixel gap, using the same pair-centring
		// as the free dialog.
		moneyCostEntity.setPosition(moneyIcon.getWidth() / 2f + 216f
				- moneyCostEntity.getWidth() / 2f
				+ 4, 156);
		background.attachChild(moneyIcon);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);
		background.attachChild(messageText2);
		return background;
	}

	// 重置剩余时间
	public void resetTime(int leftSeconds) {
		// Both values are reset together, so the next update counts leftSeconds down from this
		// moment.
		mCountTimeStamp = SystemClock.elapsedRealtime();
		mCountTime = leftSeconds;
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Only resource updates change the display; reset success is just logged, and the task
		// events are ignored.
		if (event == GameEvent.game_resource_update) {
			update();
		} else if (event == GameEvent.reset_map_success) {
			AndLog.d("reset_map_success", "finish");
		} else if (event == GameEvent.get_new_task) {

		} else if (event == GameEvent.new_task_checked) {

		}
	}

	/**
	 * 更新当前资源数量
	 * 
	 */
	public void update() {
		// Refreshes the army readout from the current resource values.
		mArmyInfo.updateResource();
	}
}
