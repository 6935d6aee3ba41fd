/*
 * Builds the basic-info screen: the player's nickname, level and experience, VIP grade, food,
 * army, money and gold, plus a horizontally scrolling row of quick-buy cards. The constructor
 * builds the whole layout once and registers the scene as a game event listener. After that,
 * onEvent is the only path that refreshes the text: it rereads values from GameResourceProxy,
 * GameContext and the user's avatar and rewrites only what changed. The privilege button either
 * reuses the ActivityScene cached in GameContext or, when none exists, fetches activity data from
 * the server, builds that scene and switches to it.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.GameScene;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyCard;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.LevelUpTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

/**
 * Scene whose texts track shared game state through onEvent; closing it returns to the scene
 * passed to the constructor.
 */
public class BasicInfoScene extends GameScene implements GameEventListener {
	private final static String TAG = "BasicInfoScene";
	/**
	 * Quick-buy prices, paired by index with MONEY_TO_RMB_RATE; initListView reads both arrays
	 * with one index, so they must stay the same length.
	 */
	public static final int[] RMB_EXPENSE_ENUM = new int[] { 10, 20, 30, 50,
			100, 200, 300, 500, 1000, 2000 };
	/**
	 * Multiplier per price tier; initListView truncates price times rate to an int, so 10 gives
	 * 100 money and 20 at 10.5 gives 210.
	 */
	public static final float[] MONEY_TO_RMB_RATE = new float[] { 10, 10.5f, 11, 11.2f, 11.7f,
		11.7f, 11.7f, 11.8f, 11.9f, 12};
	/**
	 * Scene restored when the close button is pressed.
	 */
	private Scene mBackScene;

	/** VIP数字 */
	private ColorfulNumber mVipNumber;
	/**
	 * Created lazily by refreshVipNumber; null means the VIP badge has not been built yet.
	 */
	private Sprite mVipSprite;

	/**
	 * Last food value written to mFoodText; onEvent compares it with the proxy to decide whether
	 * to redraw and pulse the text.
	 */
	private int foodNum;
	/**
	 * Last money value shown, compared in onEvent the same way as foodNum.
	 */
	private int moneyNum;
	/**
	 * Last army value shown, compared in onEvent the same way as foodNum.
	 */
	private int armyNum;
	/**
	 * Last gold value shown, compared in onEvent the same way as foodNum.
	 */
	private int goldNum;

	/**
	 * Keeps at most two decimals for the "万" display, so 123456 becomes 12.3456 and is shown as
	 * "12.35万", while 100000 is shown as "10万".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#.##");

	private ChangeableText mLevelText;
	private ChangeableText mExpText;

	private ChangeableText mFoodText;// 当前有的粮食/最大容量
	private ChangeableText mFoodRecoverText; // 粮食恢复剩余时间
	private ChangeableText mMoneyText;// 目前有的钱数量
	private ChangeableText mArmyText;// 当前有的兵力/最大容量
	private ChangeableText mArmyRecoverText; // 兵力恢复剩余时间
	private ChangeableText mGoldText;// 目前有的元宝数量

	private AnimButton mCloseBtn;
	private AndListView mQuickBuyListView;
	/**
	 * Quick-buy list geometry: indexes 0 and 1 are the x and y position, and indexes 2 and 3 are
	 * the width and height, as used in initListView.
	 */
	private final int[] LISTVIEW_INFO = { 137, 300, 531, 152 };
	/**
	 * Cards built once in initListView and shared by reference with the list adapter.
	 */
	private ArrayList<QuickBuyCard> mCards = new ArrayList<QuickBuyCard>();

	/**
	 * Attaches children in the order shown, which is also their draw order. The arrow buttons read
	 * mQuickBuyListView only when clicked, so building the list last still works.
	 */
	public BasicInfoScene(Scene backScene) {
		mBackScene = backScene;
		GameContext.getGameEventDispatcher().registerListener(this);
		initBackground();
		initButtons();
		initTextInfo();
		refreshVipNumber(GameContext.mCurrentVipGrade);
		initListView();
	}

	/**
	 * Draws the full 800x480 background, the close button, the section backgrounds and the static
	 * icons; none of these change later.
	 */
	private void initBackground() {
		AndviewContainer mBg = UiTools.getWhiteGray4RectWhitCloudmark(800, 480);
		attachChild(mBg);
		// 关闭按钮
		mCloseBtn = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 pButton) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLOSE_BUILDING);
				// Returns to the caller's scene; this scene stays registered as a listener.
				GameContext.setCurrentScene(mBackScene);
			}
		};
		mCloseBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_close.png")));
		mCloseBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_close.png")));
		// Right-aligns the button with a 10-pixel margin inside the 800-wide background.
		mCloseBtn.setPosition(800 - mCloseBtn.getWidth() - 10, 5);
		attachChild(mCloseBtn);
		registerTouchArea(mCloseBtn);
		// 标题
		Sprite mTitleSprite = new Sprite(326, 20, GameContext
				.getResourceFacade().getTextureRegion("jbxx02.png"));
		attachChild(mTitleSprite);
		// 昵称背景
		Sprite mbg1 = new Sprite(77, 64, GameContext.getResourceFacade()
				.getTextureRegion("jbxx05.png"));
		// 粮食背景
		Sprite mbg2 = new Sprite(77, 157, GameContext.getResourceFacade()
				.getTextureRegion("jbxx03.png"));
		// 兵力背景
		Sprite mbg3 = new Sprite(413, 157, GameContext.getResourceFacade()
				.getTextureRegion("jbxx03.png"));
		// 货币类型背景
		Sprite mbg4 = new Sprite(77, 255, GameContext.getResourceFacade()
				.getTextureRegion("jbxx04.png"));
		// 快速充值背景
		Sprite mbg5 = new Sprite(132, 295, GameContext.getResourceFacade()
				.getTextureRegion("zjm11.png"));
		attachChild(mbg1);
		attachChild(mbg2);
		attachChild(mbg3);
		attachChild(mbg4);
		attachChild(mbg5);
		// 昵称图标
		Sprite mNickSprite = new Sprite(137, 83, GameContext
				.getResourceFacade().getTextureRegion("jsnc01.png"));
		// 等级图标
		Sprite mLevelSprite = new Sprite(137, 121, GameContext
				.getResourceFacade().getTextureRegion("dj02.png"));
		// 经验值图标
		Sprite mExpSprite = new Sprite(268, 121, GameContext
				.getResourceFacade().getTextureRegion("jyz01.png"));
//		粮食图标
		Sprite mFoodSprite = new Sprite(105, 160, GameContext
				.getResourceFacade().getTextureRegion("tb058.png"));
		mFoodSprite.setScale(0.8f);
//		兵力图标
		Sprite mArmySprite = new Sprite(433, 165, GameContext
				.getResourceFacade().getTextureRegion("l01.png"));
		mArmySprite.setScale(0.8f);
//		金钱图标
		Sprite mMoneySprite = new Sprite(131, 256, GameContext
				.getResourceFacade().getTextureRegion("tb061.png"));
		mMoneySprite.setScale(0.8f);
//		元宝图标
		Sprite mGoldSprite = new Sprite(403, 256, GameContext
				.getResourceFacade().getTextureRegion("tb059.png"));
		mGoldSprite.setScale(0.8f);
		
		attachChild(mNickSprite);
		attachChild(mLevelSprite);
		attachChild(mExpSprite);
		attachChild(mFoodSprite);
		attachChild(mArmySprite);
		attachChild(mMoneySprite);
		attachChild(mGoldSprite);

	}

	/**
	 * Builds the privilege, add-food, add-army and two arrow buttons; each is both attached and
	 * registered as a touch area, because attachChild alone does not make it clickable.
	 */
	private void initButtons() {
		// 查看特权按钮
		Sprite mBtnBgSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_button.png"));
		AnimButton mPrivilegeBtn = new AnimButton(mBtnBgSprite.getWidth(),
				mBtnBgSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 pButton) {

				// With no cached ActivityScene, the data must come from the server first;
				// otherwise the else branch reuses the cached scene at once.
				if (GameContext.getActivityScene() == null) {
					// Every path below (send failure, error code, success, not connected) hides
					// this loading view again.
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

							byte resCode = mResponse.getField(
									FieldType.ResponseCode).getByte();
							// A response code of 0 means success; any other value takes the toast
							// branch.
							if (resCode == 0) {
								AndLog.d(TAG, "获取活动信息成功");
								List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();

								// Each field with tag 10 holds one activity record in a byte
								// stream.
								ArrayList<Field> fields = mResponse
										.getFields((byte) 10);
								for (Field field : fields) {
									ByteStreamReader reader = new ByteStreamReader(
											field.getValue());
									// Reads must follow the stream layout exactly: twelve ints and
									// then one byte, in this order; reordering them would shift
									// every later value.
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
											mHeroFreeLeftTimes,
											mLengendFreeLeftTimes,
											mNormalCostLeftTimes,
											mHeroCostLeftTimes,
											mLengendCostLeftTimes, mTabType,
											mGroupId, start, end, current, state);

									mActivityInfos.add(activityInfo);

									AndLog
											.d(
													TAG,
													"Normal:" + mNormalFreeLeftTimes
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
									AndLog
											.d(
													TAG,
													"ActivityType:"
															+ mActivityType
															+ "TabType:"
															+ mTabType
															+ "GroupId:"
															+ mGroupId
															+ "  start_time:"
															+ start
															+ "  end_time:"
															+ end
															+ " current:"
															+ current
															+ "  state:"
															+ state);
								}
								List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
								// Fields tagged 80 hold announcement records: id, title, start,
								// end, summary, progress, skip index, icon name and state, read in
								// that order.
								ArrayList<Field> fields2 = mResponse
										.getFields((byte) 80);
								for (Field field : fields2) {
									ByteStreamReader reader = new ByteStreamReader(
											field.getValue());
									int id = reader.getInt();
									String titleName = reader.getString();
									int startTime = reader.getInt();
									int endTime = reader.getInt();
									String activitySummary = reader.getString();
									String currentProgress = reader.getString();
									int skipIndex = reader.getInt();
									String iconName = reader.getString();
									int state = reader.getInt();
									AndLog.d(TAG, "TitleName:" + titleName
											+ "   Start:" + startTime
											+ "   End:" + endTime
											+ "   ActivitySummary:"
											+ activitySummary
											+ "   CurrentProgress:"
											+ currentProgress + "SkipIndex:"
											+ skipIndex + "   IconName:"
											+ iconName + "   State:" + state);
									ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
											id, titleName, startTime, endTime,
											activitySummary, currentProgress,
											skipIndex, iconName, state);
									mActivityAnnounceInfos
											.add(activityAnnounceInfo);

								}

								// Checked again because another response may have created and
								// cached the scene while this request was in flight; in that case
								// the new data is dropped and no scene switch happens.
								ActivityScene mActivityScene = GameContext
										.getActivityScene();
								if (mActivityScene == null) {
									// The flag is set before building the scene, and the same
									// sequence repeats in the else branch below, so both paths
									// leave GameContext in the same state.
									GameContext.mIsSkipToVip = true;
									mActivityScene = new ActivityScene(
											mActivityInfos,
											mActivityAnnounceInfos);
									// The back scene is whatever the engine shows when the
									// response arrives, normally this scene.
									mActivityScene.setBackScene(GameContext
											.getEngine().getScene());
									GameContext
											.setActivityScene(mActivityScene);
									GameContext
											.setCurrentScene(GameContext
													.getActivityScene());
									// These three calls run after the scene becomes current, in
									// the same order as in the cached-scene branch.
									mActivityScene.setQiyuTagSelected();
									mActivityScene
											.setAccumulateChargeSelected();
									mActivityScene.initAccumulateChargeView();
								}
								UiTools.showLoadingView(false);
							} else {
								// 失败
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
					GameContext.mIsSkipToVip = true;
					GameContext.getActivityScene().setBackScene(GameContext.getEngine().getScene());
					GameContext.setCurrentScene(GameContext.getActivityScene());
					GameContext.getActivityScene().setQiyuTagSelected();
					GameContext.getActivityScene().setAccumulateChargeSelected();
					GameContext.getActivityScene().initAccumulateChargeView();
				}

			}
		};
		mPrivilegeBtn.setNormalBg(mBtnBgSprite);
		mPrivilegeBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.basic_info_check_privilege)));
		mPrivilegeBtn.setPosition(544, 74);
		attachChild(mPrivilegeBtn);
		registerTouchArea(mPrivilegeBtn);
		// 添加粮食
		Sprite mFoodBtnBg = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("bm01.png"));
		// Opens the shared add-food dialog; the result reaches this scene only through the
		// game_resource_update event.
		AnimButton mAddFoodBtn = new AnimButton(mFoodBtnBg.getWidth(), mFoodBtnBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 pButton) {
				GameContext.showAddFoodDialog();
			}
		};	
		mAddFoodBtn.setNormalBg(mFoodBtnBg);
		mAddFoodBtn.setPosition(174, 204);
		attachChild(mAddFoodBtn);
		registerTouchArea(mAddFoodBtn);
		// 添加兵力
		Sprite mArmyBtnBg = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("bm01.png"));
		AnimButton mAddArmyBtn = new AnimButton(mArmyBtnBg.getWidth(), mArmyBtnBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 pButton) {
				GameContext.showAddArmyDialog();
			}
		};
		mAddArmyBtn.setNormalBg(mArmyBtnBg);
		mAddArmyBtn.setPosition(504, 204);
		attachChild(mAddArmyBtn);
		registerTouchArea(mAddArmyBtn);

		// 箭头
		Sprite mLeftArrowSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_arrow.png"));
		mLeftArrowSprite.setFlippedHorizontal(true);
		Sprite mRightArrowSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_arrow.png"));
		// 左箭头
		AnimButton mLeftBtn = new AnimButton(mLeftArrowSprite.getWidth(),
				mLeftArrowSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 pButton) {
				// Moves the list content by 132 pixels per click; the right arrow uses -132 to
				// move the other way.
				mQuickBuyListView.scrollBy(132);// listview向前滚动132
			}
		};
		mLeftBtn.setNormalBg(mLeftArrowSprite);
		mLeftBtn.setPosition(88, 348);
		attachChild(mLeftBtn);
		registerTouchArea(mLeftBtn);
		// 右箭头
		AnimButton mRightBtn = new AnimButton(mRightArrowSprite.getWidth(),
				mRightArrowSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 pButton) {
				mQuickBuyListView.scrollBy(-132);
			}
		};
		mRightBtn.setNormalBg(mRightArrowSprite);
		mRightBtn.setPosition(675, 348);
		attachChild(mRightBtn);
		registerTouchArea(mRightBtn);
	}

	/**
	 * Fills every text from the current game state; each later change arrives through onEvent.
	 */
	private void initTextInfo() {
		//粮食恢复剩余时间
		mFoodRecoverText = new ChangeableText(191, 173, ResourceFacade.font_white_18, "", 20);		
		// While food is below its cap, the stored countdown is shown; at or above the cap, a zero
		// countdown is shown.
		if(GameResourceProxy.getInstance().getGameResource(GameResourceType.food) < GameContext.foodMax){
			mFoodRecoverText.setText(International.getString(
					R.string.basic_info_food_recover, StringUtil
					.convertCountDownTime2(GameContext.mFoodRecoverTimeLeft)));
		}else{
			mFoodRecoverText.setText(International.getString(
					R.string.basic_info_food_recover, StringUtil
					.convertCountDownTime2(0)));
		}
		attachChild(mFoodRecoverText);
		
		//兵力恢复剩余时间
		mArmyRecoverText = new ChangeableText(525, 173, ResourceFacade.font_white_18, "", 20);
		if(GameResourceProxy.getInstance().getGameResource(GameResourceType.army) < GameContext.armyMax){
			mArmyRecoverText.setText(International.getString(
					R.string.basic_info_army_recover, StringUtil
					.convertCountDownTime2(GameContext.mArmyRecoverTimeLeft)));
		}else{
			mArmyRecoverText.setText(International.getString(
					R.string.basic_info_army_recover, StringUtil
					.convertCountDownTime2(0)));
		}
		attachChild(mArmyRecoverText);
		
		// Built without a character limit, so this text is sized for the nickname it starts with
		// and never changes.
		ChangeableText mNickText = new ChangeableText(240, 80, ResourceFacade.font_white_22, GameContext.getUser().getNickName());
		mLevelText = new ChangeableText(193, 120, ResourceFacade.font_white_22, "LV"+GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level), 20);
		mExpText = new ChangeableText(345, 120, ResourceFacade.font_white_22, "", 50);
		LevelUpTable mLevelUpTable = GameContext.getConfigTableFacade().LevelUpTable;
		// The experience needed comes from the level-up table, looked up with the current level.
		int nextLevelExp = mLevelUpTable.getNextLevelExp(GameContext.getUser()
				.getAvatarFigure().getAttrib(Player.Attrib.level));
		mExpText.setText(GameContext.getUser().getAvatarFigure()
				.getAttrib(Player.Attrib.exp)
				+ "/" + nextLevelExp);
		attachChild(mNickText);
		attachChild(mLevelText);
		attachChild(mExpText);
		
		mFoodText = new ChangeableText(135, 173, ResourceFacade.font_white_18, "", 20);
		mMoneyText = new ChangeableText(173, 265, ResourceFacade.font_white_18, "", 20);
		mArmyText = new ChangeableText(470, 173, ResourceFacade.font_white_18, "", 20);
		mGoldText = new ChangeableText(439, 265, ResourceFacade.font_white_18, "", 20);
		attachChild(mFoodText);
		attachChild(mMoneyText);
		attachChild(mArmyText);
		attachChild(mGoldText);
		
		foodNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
		mFoodText.setText(String.valueOf(foodNum) + "/" + GameContext.foodMax);
		moneyNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
		
		// Values of 100000 or more are shown in units of 10000 with the "万" suffix; smaller values
		// are shown in full, so 99999 stays "99999".
		if (moneyNum >= 100000) {
			mMoneyText.setText(decimalFormat.format(moneyNum / 10000.0) + "万");
		} else {
			mMoneyText.setText(String.valueOf(moneyNum));
		}
		armyNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
		mArmyText.setText(String.valueOf(armyNum) + "/" + GameContext.armyMax);
		goldNum = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
		if (goldNum >= 100000) {
			mGoldText.setText(decimalFormat.format(goldNum / 10000.0) + "万");
		} else {
			mGoldText.setText(String.valueOf(goldNum));
		}
	}

	/**
	 * Makes one money card for each price tier, then places them in a horizontal list that uses
	 * the geometry in LISTVIEW_INFO.
	 */
	private void initListView() {
		for (int i = 0; i < RMB_EXPENSE_ENUM.length; i++) {
			QuickBuyCard quickBuyCard = new QuickBuyCard(
					GameResourceItem.Type.money, (int) (RMB_EXPENSE_ENUM[i] * MONEY_TO_RMB_RATE[i] ),
					(byte) 0, RMB_EXPENSE_ENUM[i], true);
			mCards.add(quickBuyCard);
		}
		mQuickBuyListView = new AndListView(LISTVIEW_INFO[2],
				LISTVIEW_INFO[3], true, ScrollViewport.Direction.horizontal,
				new QuickBuyListViewAdapter(mCards, 0));
		mQuickBuyListView.setPosition(LISTVIEW_INFO[0], LISTVIEW_INFO[1]);
		attachChild(mQuickBuyListView);
		registerTouchArea(mQuickBuyListView);
	}

	/**
	 * The first call builds the badge sprite and number; later calls only update the number.
	 */
	private void refreshVipNumber(int vipNum) {
		if (mVipSprite == null) {
			mVipSprite = new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion(
							"VIP_2.png"));
			mVipSprite.setPosition(411, 83);
			mVipSprite.setScale(0.8f);
			mVipSprite.setScaleCenter(mVipSprite.getWidth() / 2, mVipSprite
					.getHeight() / 2);
			mVipNumber = new ColorfulNumber("g_");
			// Places the number 8 pixels left of the sprite's right edge and 4 pixels below its
			// top.
			mVipNumber.setPosition(mVipSprite.getX() + mVipSprite.getWidth() - 8,
					mVipSprite.getY() + 4);
			mVipNumber.setScale(0.8f);
			mVipNumber.setScaleCenter(mVipNumber.getWidth() / 2, mVipNumber
					.getHeight() / 2);
			// The number is attached before the sprite, so it is drawn first.
			attachChild(mVipNumber);
			attachChild(mVipSprite);
		}
		mVipNumber.setNumber(vipNum);

	}

	/**
	 * Handles each event type on its own; event types not listed here are ignored.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.game_resource_update) {
			int curFood = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
			// The text is rewritten, and its 0.4-second pulse (scale 1 to 1.3 and back) is played,
			// only when the value differs from the cached one.
			if(curFood != foodNum){
				foodNum = curFood;
				mFoodText.setText(String.valueOf(curFood) + "/"
						+ GameContext.foodMax);
				mFoodText
						.registerEntityModifier(new SequenceEntityModifier(
								new ScaleModifier(0.2f, 1, 1.3f),
								new ScaleModifier(0.2f, 1.3f, 1)));
			}
		
			int curMoney = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
			if(curMoney != moneyNum){
				moneyNum = curMoney;
				// Same "万" threshold and format as in initTextInfo, so the display stays the same
				// after an update.
				if (curMoney >= 100000) {
					mMoneyText.setText(decimalFormat.format(curMoney / 10000.0) + "万");
				} else {
					mMoneyText.setText(String.valueOf(curMoney));
				}
				mMoneyText
						.registerEntityModifier(new SequenceEntityModifier(
								new ScaleModifier(0.2f, 1, 1.3f),
								new ScaleModifier(0.2f, 1.3f, 1)));
			}
			
			//兵力
			int curArmy = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
			if(curArmy != armyNum){
				armyNum = curArmy;
				mArmyText.setText(String.valueOf(curArmy)+"/"+GameContext.armyMax);
				mArmyText
				.registerEntityModifier(new SequenceEntityModifier(
						new ScaleModifier(0.2f, 1, 1.3f),
						new ScaleModifier(0.2f, 1.3f, 1)));
			}
			
			int curGold = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
			if(curGold != goldNum){
				goldNum = curGold;
				if (curGold >= 100000) {
					mGoldText.setText(decimalFormat.format(curGold / 10000.0) + "万");
				} else {
					mGoldText.setText(String.valueOf(curGold));
				}
				mGoldText
						.registerEntityModifier(new SequenceEntityModifier(
								new ScaleModifier(0.2f, 1, 1.3f),
								new ScaleModifier(0.2f, 1.3f, 1)));
			}
		} else if (event == GameEvent.player_update_exp) {
			// Both level and experience are reread, since an experience gain may also have raised
			// the level.
			LevelUpTable mLevelUpTable = GameContext.getConfigTableFacade().LevelUpTable;
			AvatarFigure mAvatarFigure = GameContext.getUser().getAvatarFigure();
			int currentLevel = mAvatarFigure.getAttrib(Player.Attrib.level);
			int nextLevelExp = mLevelUpTable.getNextLevelExp(currentLevel);
			int currentLevelExp = mAvatarFigure.getAttrib(Player.Attrib.exp);
			mLevelText.setText("LV"+currentLevel);
			mExpText.setText(currentLevelExp + "/" + nextLevelExp);
		} else if (event == GameEvent.vip_grade_changed) {
			refreshVipNumber(GameContext.mCurrentVipGrade);
		} else if(event == GameEvent.food_recover_time_changed){//粮食
			// A negative remaining time leaves the food countdown text unchanged.
			if(GameContext.mFoodRecoverTimeLeft >= 0){
				if(GameResourceProxy.getInstance().getGameResource(GameResourceType.food) < GameContext.foodMax){
					mFoodRecoverText.setText(International.getString(
							R.string.basic_info_food_recover, StringUtil
							.convertCountDownTime2(GameContext.mFoodRecoverTimeLeft)));
				}else{
					mFoodRecoverText.setText(International.getString(
							R.string.basic_info_food_recover, StringUtil
							.convertCountDownTime2(0)));
				}
				}
			}else if(event == GameEvent.army_recover_time_changed){//兵力
				// Same cap rule as food: show the countdown while army is below armyMax, otherwise
				// show zero.
				if(GameResourceProxy.getInstance().getGameResource(GameResourceType.army) < GameContext.armyMax){
					mArmyRecoverText.setText(International.getString(R.string.basic_info_army_recover,
							StringUtil.convertCountDownTime2(GameContext.mArmyRecoverTimeLeft)));
				}else{
					mArmyRecoverText.setText(International.getString(R.string.basic_info_army_recover,
							StringUtil.convertCountDownTime2(0)));
				}
		}
	}

	/**
	 * 列表的适配器
	 */
	public class QuickBuyListViewAdapter implements AndListView.AndListAdapter {
		/**
		 * Gap value handed to AndListView through getGap; initListView passes 0.
		 */
		private int mGap;
		/**
		 * The same list object as the scene's mCards, not a copy.
		 */
		private ArrayList<QuickBuyCard> mCards;

		public QuickBuyListViewAdapter(ArrayList<QuickBuyCard> cards, int gap) {
			mGap = gap;
			mCards = cards;
		}

		@Override
		public int getCount() {
			return mCards.size();
		}

		@Override
		public AndView getView(int position) {
			// The cast works only if each QuickBuyCard is an AndView; any other element would
			// throw ClassCastException here.
			return (AndView) mCards.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}
	}
}
