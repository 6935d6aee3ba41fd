/*
 * Shows a seven-slot map of players the local user can rob, above a horizontally scrolling strip
 * of robbery announcements, and turns taps on the map into network requests. Slot data comes from
 * a RobMapDatas (through the constructor or setDatas) or from a fresh server reply in
 * requestRobView. It goes into mTentsDatas, and initMapTent turns that into building, flag and
 * name sprites that doDraw paints. Tapping a slot with a nonzero zhuJiang ID that has not been
 * robbed calls requestGetRobStageView, whose reply is parsed by initAvaterFigure,
 * initAssistantAvaterFigure and initEscortAvaterFigure, in that order, into one RobMapplayer shown
 * in a RobPlayerContainerView. The fields mFriendPlayer and equips carry state from those parsers
 * to the code that builds the view, and the global GameContext.isCanClick flag acts as a click
 * lock that each completion path of requestRobView sets back to true.
 */
package com.valmetor.game.uc.escort;

import android.os.SystemClock;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.MapDirection;
import com.valmetor.game.uc.map.MapSprite;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.database.FriendsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

/**
 * 劫镖玩家标志和系统公告
 */
public class SelfRobPlayersSprite extends AndviewContainer implements MapSprite, GameEventListener {
	/**
	 * The two values mState can take; the constructor with data and setDatas both end by passing
	 * SHOW_IN_ROB to setState.
	 */
	public static final byte NOTSHOW_IN_ROB = 0;
	public static final byte SHOW_IN_ROB = 1;
	private final String TAG = "SelfRobPlayersSprite";
	/**
	 * Source of the slot list and of the announcement records; requestRobView replaces it with a
	 * new instance that holds only players.
	 */
	private RobMapDatas mRobMapDatas;
	private Sprite mBgSprite;
	private Sprite mMapName;
	private AnimButton mButtonRefresh;
	private AndListView mAnouncementListView;
	private byte mState;
	/**
	 * Milliseconds from SystemClock.elapsedRealtime, which counts from boot and does not jump when
	 * the wall clock changes; taken each time the state becomes SHOW_IN_ROB.
	 */
	private long mCountTimeStamp;
	private SelfMapScene mMapScene;
	private ResourceFacade resource = GameContext.getResourceFacade();
	/**
	 * Set as a side effect of initAvaterFigure and getFriendYuJiEscortGeneral, then read for the
	 * escort nickname and passed to RobPlayerContainerView, so it always holds the player that was
	 * parsed or built last.
	 */
	private FriendPlayer mFriendPlayer;

	/**
	 * Players in server order; initTentDatas maps index i of this list to slot i, not to the slot
	 * named by its tent ID.
	 */
	private ArrayList<RobMapplayer> mRobMapplayers;
	/**
	 * Per-slot arrays, all indexed by slot 0..6 to match tentNum and BUILDING_POSITIONS_ODD; a
	 * null entry is skipped by doDraw, and placeholder slots leave the name and flag entries null.
	 */
	private AnimButton mNamesSprite[] = new AnimButton[7];
	private ChangeableTextureSprite mBuildingSprites[] = new ChangeableTextureSprite[7];
	private AnimButton mBuildingTouchAreas[] = new AnimButton[7];
	private Sprite mFlagSprites[] = new Sprite[7];
	/**
	 * Shared backing list: each AnouncementListViewAdapter keeps this same reference, so the clear
	 * and refill in refreshSystemAnnounce are seen by whichever adapter is installed.
	 */
	private ArrayList<AnouncementListViewItem> mAnounceListViews = new ArrayList<AnouncementListViewItem>();
	/**
	 * Appearance items of the escort, or of the fixed general, cleared and refilled by
	 * initEscortAvaterFigure and getFriendYuJiEscortGeneral, and later put on the opponent User's
	 * avatar.
	 */
	private ArrayList<Equip> equips = new ArrayList<Equip>();

	private Sprite mBottomTextBg;
	/**
	 * Each row is {x, y, width, height}: initButton uses columns 2 and 3 as the button size and
	 * columns 0 and 1 as its position.
	 */
	private float[][] mButtonInfo = { { 718, 0, 82, 83 }/* 刷新 */}; // 按钮信息
	/**
	 * Slot index to player; after initTentDatas, keys 0..6 are always present, with placeholders
	 * where the server list is short.
	 */
	private HashMap<Integer, RobMapplayer> mTentsDatas = new HashMap<Integer, RobMapplayer>(7);
	private ArrayList<Integer> beRobTimes = new ArrayList<Integer>(7);

	/**
	 * Number of map slots; it must not exceed 7, the length of the sprite arrays and of
	 * BUILDING_POSITIONS_ODD.
	 */
	private int tentNum = 7;
	/**
	 * Top-left positions of the seven slot buildings, row i for slot i; the flags and name labels
	 * are placed relative to these.
	 */
	private final float BUILDING_POSITIONS_ODD[][] = { { 197, 86 }, { 59, 238 }, { 307, 175 },
			{ 180, 315 }, { 424, 36 }, { 396, 310 }, { 560, 176 }, };

	private boolean refreshSuccess = false;
	/**
	 * Records taken from RobMapDatas in the constructor or setDatas; requestRobView does not
	 * update this list.
	 */
	private ArrayList<EscortPlayerRecord> anouncementList;

	/**
	 * Builds only the background, the title and the refresh button; setDatas must be called before
	 * any slots or announcements appear.
	 */
	public SelfRobPlayersSprite() {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		GameContext.getGameEventDispatcher().registerListener(this);
		initBg();
	}

	/**
	 * Builds the background and the slots from the given data, but not the announcement strip,
	 * because initEscortAnnounce and refreshSystemAnnounce are called only from setDatas.
	 */
	public SelfRobPlayersSprite(RobMapDatas robMapDatas) {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		GameContext.getGameEventDispatcher().registerListener(this);
		mRobMapDatas = robMapDatas;
		mRobMapplayers = mRobMapDatas.getRobMapplayers();
		anouncementList = mRobMapDatas.getRobPlayerRecords();

		initBg();
		initTentDatas();
		initMapTent();
		setState(SHOW_IN_ROB);
	}

	/**
	 * Order matters: initEscortAnnounce creates and attaches the list view that
	 * refreshSystemAnnounce then fills and scrolls. With the two swapped, any non-empty record
	 * list would reach a null mAnouncementListView.
	 */
	public void setDatas(RobMapDatas robMapDatas) {
		mRobMapDatas = robMapDatas;
		mRobMapplayers = mRobMapDatas.getRobMapplayers();
		anouncementList = mRobMapDatas.getRobPlayerRecords();

		initTentDatas();
		initMapTent();
		initEscortAnnounce();
		refreshSystemAnnounce();

		setState(SHOW_IN_ROB);
	}

	public void setState(byte state) {
		mState = state;
		// 进入显示状态时记录时间戳
		if (state == SHOW_IN_ROB) {
			mCountTimeStamp = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * mBgSprite and mMapName are not attached as children; doDraw paints them itself before
	 * anything else, so they sit underneath.
	 */
	private void initBg() {
		mBgSprite = new Sprite(0, 0, resource.getTextureRegion("ls002_smallmap2.jpg"));
		mMapName = new Sprite(2, 0, resource.getTextureRegion("jb_tittle02.png"));
		initButton();
		mBottomTextBg = new Sprite(8, 443, resource.getTextureRegion("jb_long.png"));
		attachChild(mBottomTextBg);
		// Widens the background by 2 px and moves it 1 px left, so it overhangs the container by
		// one pixel on each side.
		mBgSprite.setWidth(mBgSprite.getWidth() + 2);
		mBgSprite.setPosition(mBgSprite.getX() - 1, mBgSprite.getY());
	}

	private void initEscortAnnounce() {
		// The 695 given here is the same value refreshSystemAnnounce later passes to
		// scrollByHorizontal; the adapter wraps the shared mAnounceListViews list.
		mAnouncementListView = new AndListView(695, 37, true, ScrollViewport.Direction.horizontal,
				new AnouncementListViewAdapter(mAnounceListViews));
		attachChild(mAnouncementListView);
		mAnouncementListView.setPosition(10, 450);

	}

	/**
	 * Builds one AnouncementListViewItem per record and does nothing while anouncementList is
	 * null. With zero records the shared list is left empty, and the adapter already installed is
	 * neither replaced nor laid out again.
	 */
	private void refreshSystemAnnounce() {

		if (anouncementList != null) {
			int size = anouncementList.size();

			mAnounceListViews.clear();
			if (anouncementList != null && size > 0) {
				for (EscortPlayerRecord anounce : anouncementList) {
					AnouncementListViewItem mView = new AnouncementListViewItem(anounce);
					mAnounceListViews.add(mView);
				}
			}
			if (size > 0) {
				// A new adapter over the same shared list is installed. Layout and scrolling are
				// then queued with runOnUpdateThread, so they run on the engine's update thread
				// between frames instead of on the caller's thread.
				mAnouncementListView.setAdapter(new AnouncementListViewAdapter(mAnounceListViews));

				mAnouncementListView.setScrollBarEnable(false);// 关闭滚动条
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						mAnouncementListView.reLayout();

						mAnouncementListView.setX(10);
						// The record count is read when the runnable runs, not when it was posted,
						// so it reflects the list at that moment.
						mAnouncementListView.scrollByHorizontal(695, anouncementList.size());
					}
				});
			}
		}

	}

	private void initButton() {
		// The click handler checks the shared GameContext.isCanClick flag, so a second tap before
		// the previous request finishes is ignored. Every completion path of requestRobView,
		// including the offline path, sets the flag back to true.
		mButtonRefresh = new AnimButton(mButtonInfo[0][2], mButtonInfo[0][3]) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (GameContext.isCanClick == false)// 判断上次操作是否完成
				{
					return;
				}
				GameContext.isCanClick = false;
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				refreshSuccess = true;
				// Returns at once: the request runs on a new thread, and the map is rebuilt inside
				// its response callback.
				refreshMapTent();

			}
		};
		mButtonRefresh.setContent(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb046.png")));
		mButtonRefresh.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb015.png")));

		mButtonRefresh.setPosition(mButtonInfo[0][0], mButtonInfo[0][1]);// 设置按钮位置
		attachChild(mButtonRefresh);// 添加到精灵中
		registerTouchArea(mButtonRefresh);// 注册触屏点击事件
	}

	/**
	 * Picks one of four city textures by level band: below 30, 30 to 49, 50 to 69, and 70 and up.
	 * For example, level 45 gives the second texture and level 70 the fourth. Every int falls into
	 * one band, so the empty initial path is never returned.
	 */
	private String getCityAppearance(int level) {

		AndLog.d(TAG, "level=" + level);
		String path = "";
		// ls211_playercity1.png ls211_playercity2.png ls211_playercity3.png ls211_playercity4.png
		if (level < 30) {
			path = "ls211_playercity1.png";
		} else if (level >= 30 && level <= 49) {
			path = "ls211_playercity2.png";
		} else if (level >= 50 && level <= 69) {
			path = "ls211_playercity3.png";
		} else if (level >= 70) {
			path = "ls211_playercity4.png";
		}
		return path;

	}

	/**
	 * Maps group 0 to the wei flag, 1 to shu and 2 to wu. Any other value, including the team 3
	 * given to placeholder slots, falls back to the group 0 texture.
	 */
	private String getGroupName(int group) {
		// ls112_shu.png ls113_wei.png ls114_wu.png
		String flagName;
		switch (group) {
		case 0:
			flagName = "ls113_wei.png";
			break;
		case 1:
			flagName = "ls112_shu.png";
			break;
		case 2:
			flagName = "ls114_wu.png";
			break;
		default:
			flagName = "ls113_wei.png";
			break;
		}
		return flagName;
	}

	/**
	 * Fills mTentsDatas so that slots 0..6 each have an entry. Server players go to slots by list
	 * index. When fewer than seven arrive, the remaining slots get placeholders; for example, with
	 * four players, slots 4, 5 and 6 get placeholders with tent IDs 5, 6 and 7.
	 */
	private void initTentDatas() {
		int size = mRobMapplayers.size();
		RobMapplayer rob;
		AndLog.d(TAG, "mRobMapplayers size=" + size);
		AndLog.d(TAG, "mTentsDatas size=" + (mTentsDatas.size()));
		for (int i = 0; i < size; i++) {
			AndLog.d(TAG, "tent=" + mRobMapplayers.get(i).getTentID());
			mTentsDatas.put(i, mRobMapplayers.get(i));
		}
		if (size >= tentNum) {

			for (int i = 0; i < size; i++) {
				AndLog.d(TAG, "tent=" + mRobMapplayers.get(i).getTentID());
				mTentsDatas.put(i, mRobMapplayers.get(i));
			}
		} else {
			for (int i = 0; i < size; i++) {
				AndLog.d(TAG, "tent=" + mRobMapplayers.get(i).getTentID());
				mTentsDatas.put(i, mRobMapplayers.get(i));
			}
			// 不足的帐篷用空玩家填充
			for (int i = size; i < tentNum; i++) {
				// User ID 0 makes initMapTent skip the flag and name label, and zhuJiang ID 0
				// makes a tap on the slot show the refresh hint instead of sending a request.
				User user = new User(0L, "");
				user.getAvatarFigure().setAttrib(Player.Attrib.level, 0);
				rob = new RobMapplayer(user);
				rob.setTentID((byte) (i + 1));
				rob.setTeam((byte) 3);
				rob.setZhuJiangID(0);
				rob.setAssistantNum((byte) 0);
				mTentsDatas.put(i, rob);
			}

		}
		AndLog.d(TAG, "mTentsDatas.size()=" + mTentsDatas.size());
		for (int i = 0; i < mTentsDatas.size(); i++) {
			if (mTentsDatas.get(i) != null) {
				AndLog.d(TAG, "tentid=" + mTentsDatas.get(i).getTentID());
			}

		}

	}

	/**
	 * Creates a building and a touch button for every slot in mTentsDatas; slots whose user ID is
	 * not 0 also get a group flag and a level-and-name label. Buildings, flags and labels live
	 * only in arrays that doDraw paints, while the touch buttons are attached and registered so
	 * they take taps over the building area.
	 */
	private void initMapTent() {

		for (int i = 0; i < mTentsDatas.size(); i++) {
			if (mTentsDatas.get(i) != null) {
				mBuildingSprites[i] = new ChangeableTextureSprite();
				// The texture comes from the local user's level through GameContext.getUser(), so
				// every slot in this branch shows the same city appearance whatever the slot
				// player's level.
				mBuildingSprites[i].setTextureRegion(GameContext
						.getResourceFacade()
						.getTextureRegion(
								getCityAppearance(GameContext.getUser().getAvatarFigure()
										.getAttrib(Player.Attrib.level))));
				// Copy of i for the anonymous handler, which can capture only effectively final
				// locals; the handler looks the player up in mTentsDatas at tap time.
				final int temp = i;
				mBuildingTouchAreas[i] = new AnimButton(mBuildingSprites[i].getWidth(),
						mBuildingSprites[i].getHeight()) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						MyMusicManager.getInstance().play(MyMusicManager.CLICK_PLAYER_TENT);
						// Placeholder slots have zhuJiang ID 0, so a tap on them only shows the
						// refresh hint.
						if (mTentsDatas.get(Integer.valueOf(temp)).getZhuJiangID() == 0) {
							GameContext.toast("暂时没有可被劫镖的玩家数据,请点击刷新按钮");
							return;
						}
						// Only a player robbed fewer than 1 times can be attacked. The guide tip
						// is removed before the request, and the response handler brings it back
						// with showTipAndShield once the rob view is shown.
						if (mTentsDatas.get(temp).getBeRobbedTime() < 1) {
							GuideSystem.getInstance().detachTipAndShield();
							requestGetRobStageView(mTentsDatas.get(temp));

						} else {
							GameContext.toast("该玩家已被抢光，请选择其他抢夺目标");
						}
						super.onClick(andButton3);
					}
				};

				if (mTentsDatas.get(Integer.valueOf(i)).getUser().getID() != 0L) {
					mFlagSprites[i] = new Sprite(
							0,
							0,
							GameContext.getResourceFacade().getTextureRegion(
									getGroupName(mTentsDatas.get(Integer.valueOf(i)).getTeam())));
					String nameString;
					String name = mTentsDatas.get(i).getUser().getNickName();
					// 名字过长时截取
					if (StringUtil.getStringLength(name) > 8) {
						nameString = StringUtil.getStringFromHanziString(name, 0, 8);
						nameString = nameString + "...";

					} else {
						nameString = name;

					}
					String playerName = "Lv:"
							+ mTentsDatas.get(i).getUser().getAvatarFigure()
									.getAttrib(Player.Attrib.level);

					Text text2 = new Text(0, 0, ResourceFacade.font_white_18,
							playerName + "-" + nameString);
					// The label button is 20 px wider and 4 px taller than its text, with a
					// white-gray background of the same size.
					mNamesSprite[i] = new AnimButton(text2.getWidth() + 20, text2.getHeight() + 4);
					mNamesSprite[i].setNormalBg(UiTools.getWhiteGray3Rect(text2.getWidth() + 20,
							text2.getHeight() + 4));
					mNamesSprite[i].setContent(text2);

					// The flag sits 70 px right of and 32 px above the building's corner; for slot
					// 0 at (197, 86), that is (267, 54).
					mFlagSprites[i].setPosition(BUILDING_POSITIONS_ODD[i][0] + 70,
							BUILDING_POSITIONS_ODD[i][1] - 32);

					mBuildingSprites[i].setPosition(BUILDING_POSITIONS_ODD[i][0],
							BUILDING_POSITIONS_ODD[i][1]);
					mBuildingTouchAreas[i].setPosition(BUILDING_POSITIONS_ODD[i][0],
							BUILDING_POSITIONS_ODD[i][1]);
					// Centres the label under the building: a 100 px building at x 197 with a 60
					// px label gives x = 197 + 50 - 30 = 217, and y is the building's bottom edge.
					mNamesSprite[i].setPosition(mBuildingSprites[i].getX()
							+ mBuildingSprites[i].getWidth() / 2 - mNamesSprite[i].getWidth() / 2,
							mBuildingSprites[i].getY() + mBuildingSprites[i].getHeight());
				} else {
					// Placeholder slots get only a building and a touch area; their flag and name
					// stay null, so doDraw skips them.
					mBuildingSprites[i].setPosition(BUILDING_POSITIONS_ODD[i][0],
							BUILDING_POSITIONS_ODD[i][1]);
					mBuildingTouchAreas[i].setPosition(BUILDING_POSITIONS_ODD[i][0],
							BUILDING_POSITIONS_ODD[i][1]);
				}
				attachChild(mBuildingTouchAreas[i]);
				registerTouchArea(mBuildingTouchAreas[i]);

			} else {
				// Fallback for a missing map entry: level 0 picks the lowest city texture, and its
				// handler only shows the refresh hint.
				mBuildingSprites[i] = new ChangeableTextureSprite();
				mBuildingSprites[i].setTextureRegion(GameContext.getResourceFacade()
						.getTextureRegion(getCityAppearance(0)));
				mBuildingTouchAreas[i] = new AnimButton(mBuildingSprites[i].getWidth(),
						mBuildingSprites[i].getHeight()) {
					@Override
					protected void onClick(AndButton3 andButton3) {

						MyMusicManager.getInstance().play(MyMusicManager.CLICK_PLAYER_TENT);
						GameContext.toast("暂时没有可被劫镖的玩家数据,请点击刷新按钮");

						super.onClick(andButton3);
					}
				};
				mBuildingSprites[i].setPosition(BUILDING_POSITIONS_ODD[i][0],
						BUILDING_POSITIONS_ODD[i][1]);
				mBuildingTouchAreas[i].setPosition(BUILDING_POSITIONS_ODD[i][0],
						BUILDING_POSITIONS_ODD[i][1]);
				attachChild(mBuildingTouchAreas[i]);
				registerTouchArea(mBuildingTouchAreas[i]);
			}

		}

	}

	/**
	 * The old touch areas are detached and unregistered, and the arrays are emptied, so doDraw
	 * skips the old sprites until initMapTent refills them.
	 */
	private void clear() {
		// mTentsDatas is left as it is; initTentDatas overwrites its keys from 0 upward once the
		// arrays have been emptied.
		for (int i = 0; i < mNamesSprite.length; i++) {
			mNamesSprite[i] = null;
		}

		for (int i = 0; i < mBuildingSprites.length; i++) {
			mBuildingSprites[i] = null;
		}
		for (int i = 0; i < mBuildingTouchAreas.length; i++) {
			if (mBuildingTouchAreas[i] != null) {
				mBuildingTouchAreas[i].detachSelf();
				unRegisterTouchArea(mBuildingTouchAreas[i]);
			}
			mBuildingTouchAreas[i] = null;
		}
		for (int i = 0; i < mFlagSprites.length; i++) {
			mFlagSprites[i] = null;
		}

	}

	/**
	 * Each call starts its own thread; onEvent reaches this method without the isCanClick check
	 * that the refresh button applies.
	 */
	private void refreshMapTent() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				requestRobView();
			}
		}).start();

	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.refresh_self_rob_view) {
			refreshMapTent();
		}
	}

	@Override
	public boolean[] getDirectionMovable() {
		return null;
	}

	@Override
	public void toMap() {
	}

	@Override
	public void changeMap(MapDirection direction) {
	}

	@Override
	protected void doDraw(final GL10 pGL, final Camera pCamera) {
		if (mBgSprite != null) {
			mBgSprite.onDraw(pGL, pCamera);
		}
		if (mMapName != null) {
			mMapName.onDraw(pGL, pCamera);
		}
		for (int i = 0; i < mFlagSprites.length; i++) {
			if (mFlagSprites[i] != null) {
				mFlagSprites[i].onDraw(pGL, pCamera);
			}
		}
		for (int i = 0; i < mBuildingSprites.length; i++) {
			if (mBuildingSprites[i] != null) {
				mBuildingSprites[i].onDraw(pGL, pCamera);
			}
		}
		for (int i = 0; i < mNamesSprite.length; i++) {
			if (mNamesSprite[i] != null) {
				mNamesSprite[i].onDraw(pGL, pCamera);
			}
		}

		super.doDraw(pGL, pCamera);
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
	}

	/**
	 * 通知服务器开始抢劫,请求玩家信息
	 * 
	 */
	private void requestGetRobStageView(final RobMapplayer robMapplayer) {

		// When offline, the click lock is released and the connection dialog is shown before any
		// loading view appears.
		if (!GameContext.getClient().isConnected()) {
			GameContext.isCanClick = true;
			GameContext.showNetWorkConnectionDialog(); // 如果网络断开显示连接对话框
			return;
		}
		// From here on, every path must hide the loading view and set isCanClick back to true;
		// each branch below does both.
		UiTools.showLoadingView(true);
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.request_start_rob);

		// The long user ID is sent as an int under field tag 10, and the tent ID under tag 11.
		request.addField(new Field((byte) 10, (int) robMapplayer.getUser().getID()));// 玩家ID
		request.addField(new Field((byte) 11, robMapplayer.getTentID()));// 帐篷
		request.setStateObject(Boolean.valueOf(false));

		Request.Callback callback = new Request.Callback() {
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();

				// A response code of 0 means success; any other code takes the else branch, which
				// shows a generic failure toast.
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					// The parse order is required. initAvaterFigure sets mFriendPlayer and returns
					// the main figure; initAssistantAvaterFigure copies equipment levels from that
					// figure; initEscortAvaterFigure reads its level and refills the equips field.
					// With a null figure, the escort parse also returns null.
					AssistantFigure figure = initAvaterFigure(response);
					ArrayList<AssistantFigure> avaterfigures = initAssistantAvaterFigure(figure,
							response);
					ArrayList<AssistantFigure> avaterfigureAll = new ArrayList<AssistantFigure>();
					AssistantFigure escortAssistantFigure = initEscortAvaterFigure(figure, response);
					// Any missing piece aborts with the same toast: no main figure, no escort, a
					// failed assistant parse, or zero assistants.
					if (figure == null) {

						AndLog.d(TAG, "figure==null");
						UiTools.showLoadingView(false);
						GameContext.isCanClick = true;
						GameContext.toast("请求劫镖对手信息失败");

					} else if (escortAssistantFigure == null) {
						AndLog.d(TAG, "escortAssistantFigure==null");
						UiTools.showLoadingView(false);
						GameContext.isCanClick = true;
						GameContext.toast("请求劫镖对手信息失败");
					} else if (avaterfigures == null) {
						AndLog.d(TAG, "avaterfigures==null");
						UiTools.showLoadingView(false);
						GameContext.isCanClick = true;
						GameContext.toast("请求劫镖对手信息失败");
					} else if (avaterfigures.size() == 0) {
						AndLog.d(TAG, "avaterfigures.size()==null");
						UiTools.showLoadingView(false);
						GameContext.isCanClick = true;
						GameContext.toast("请求劫镖对手信息失败");
					} else {
						// The enemy skill addition is reset before summing, so bonuses from an
						// earlier fight do not carry over.
						GameContext.mEnemySkillAddition = 0;
						ByteStreamReader sr;
						int updateValue;
						int updatePositionType;
						// Each 0xB5 field holds an int and a byte that are skipped, then a type
						// and a value. Type 4 adds to the enemy skill addition; types 1, 2, 3 and
						// 5 add to atk, def, life and army on the main figure and on every
						// assistant; other types change nothing. For example, type 2 with value 15
						// raises def by 15 on each of them.
						ArrayList<Field> groupAttribs = response.getFields((byte) 0xB5);
						for (int i = 0; i < groupAttribs.size(); ++i) {
							sr = new ByteStreamReader(groupAttribs.get(i).getValue());
							sr.getInt();
							sr.getByte();
							updatePositionType = sr.getInt();
							updateValue = sr.getInt();

							if (updatePositionType == 4) {
								GameContext.setEnemySkillAddition(GameContext
										.getEnemySkillAddition() + updateValue);// 技巧力添加值
							} else {
								switch (updatePositionType) {
								case 1:
									figure.setAttrib(
											Player.Attrib.atk,
											figure.getAttrib(Player.Attrib.atk)
													+ updateValue);
									break;
								case 2:
									figure.setAttrib(
											Player.Attrib.def,
											figure.getAttrib(Player.Attrib.def)
													+ updateValue);
									break;
								case 3:
									figure.setAttrib(
											Player.Attrib.life,
											figure.getAttrib(Player.Attrib.life)
													+ updateValue);
									break;
								case 5:
									figure.setAttrib(
											Player.Attrib.army,
											figure.getAttrib(Player.Attrib.army)
													+ updateValue);
									break;
								default:
									break;
								}
								for (int j = 0; j < avaterfigures.size(); j++) {
									AssistantFigure tempFigure = avaterfigures.get(j);
									switch (updatePositionType) {
									case 1:
										tempFigure.setAttrib(
												Player.Attrib.atk,
												tempFigure.getAttrib(Player.Attrib.atk)
														+ updateValue);
										break;
									case 2:
										tempFigure.setAttrib(
												Player.Attrib.def,
												tempFigure.getAttrib(Player.Attrib.def)
														+ updateValue);
										break;
									case 3:
										tempFigure.setAttrib(
												Player.Attrib.life,
												tempFigure.getAttrib(Player.Attrib.life)
														+ updateValue);
										break;
									case 5:
										tempFigure.setAttrib(
												Player.Attrib.army,
												tempFigure.getAttrib(Player.Attrib.army)
														+ updateValue);
										break;
									default:
										break;
									}
								}
							}
						}
						// The click lock is released before the view is built; the loading view
						// stays up until the rob view has been shown.
						GameContext.isCanClick = true;
						// escort队长
						AndLog.i(TAG, "USERID=" + escortAssistantFigure.getUser().getID() + ","
								+ escortAssistantFigure.getUser().getNickName());
						AndLog.i(TAG, "escortAssistantFigure.getAttrib(Attrib.level)="
								+ escortAssistantFigure.getAttrib(Player.Attrib.level));
						// The opponent User takes its ID and nickname from the escort but every
						// attribute from the main figure.
						User user = new User(escortAssistantFigure.getUser().getID(),
								escortAssistantFigure.getUser().getNickName());

						AndLog.d(TAG, "life=" + figure.getAttrib(Player.Attrib.life));
						user.getAvatarFigure().setAttrib(Player.Attrib.life,
								figure.getAttrib(Player.Attrib.life));
						user.getAvatarFigure().setAttrib(Player.Attrib.army,
								figure.getAttrib(Player.Attrib.army));
						user.getAvatarFigure().setAttrib(Player.Attrib.atk,
								figure.getAttrib(Player.Attrib.atk));
						user.getAvatarFigure().setAttrib(Player.Attrib.def,
								figure.getAttrib(Player.Attrib.def));
						user.getAvatarFigure().setAttrib(Player.Attrib.exp,
								figure.getAttrib(Player.Attrib.exp));
						user.getAvatarFigure().setAttrib(Player.Attrib.group,
								figure.getAttrib(Player.Attrib.group));
						user.getAvatarFigure().setAttrib(Player.Attrib.level,
								figure.getAttrib(Player.Attrib.level));
						user.getAvatarFigure().setAttrib(Player.Attrib.maxArmy,
								figure.getAttrib(Player.Attrib.maxArmy));

						user.getAvatarFigure().setGroup(figure.getAttrib(Player.Attrib.group));

						AndLog.d(TAG, "getMaxHp=" + figure.getMaxHp());
						user.getAvatarFigure().setMaxHp(figure.getMaxHp());
						user.getAvatarFigure().setMaxArmy(figure.getMaxArmy());
						// The chief order equals the assistant count: with three assistants added
						// at indices 0..2, the chief order is 3.
						user.setChiefOrder(avaterfigures.size());
						user.getAvatarFigure().setmXGValue(figure.getmXGValue());
						AndLog.d(TAG, "user order=" + avaterfigures.size());

						for (int i = 0; i < avaterfigures.size(); i++) {

							user.addAssistant(i, avaterfigures.get(i));

						}

						// Replaces the max army set above with a sum: each assistant's total army
						// plus the main figure's. Assistants at 300 and 200 with a main figure at
						// 500 give 1000.
						int enemyArmy = 0;
						for (int i = 0; i < avaterfigures.size(); i++) {
							AssistantFigure assistantFigure = avaterfigures.get(i);
							if (assistantFigure != null) {
								enemyArmy += assistantFigure
										.getTotalAttrib(Player.Attrib.army);
							}
						}
						enemyArmy += figure.getTotalAttrib(Player.Attrib.army);
						user.getAvatarFigure().setMaxArmy(enemyArmy);
						// This is the equips field refilled by initEscortAvaterFigure, so the
						// opponent avatar wears the escort's appearance items; the list built
						// inside initAvaterFigure is a local variable, not this field.
						for (int i = 0; i < equips.size(); i++) {
							AndLog.d(TAG, "equips=" + equips.get(i));
							user.getAvatarFigure().putonEquip(equips.get(i));

						}
						// Each assistant, looked up through user by its assistant ID, puts on the
						// items the parser stored in its assistant equips.
						for (int i = 0; i < avaterfigures.size(); i++) {
							ArrayList<Equip> items = user.getAssistant(
									avaterfigures.get(i).getAssistantID()).getAssistantEquips();
							if (items.size() > 0 && items != null) {
								for (int j = 0; j < items.size(); j++) {
									user.getAssistant(avaterfigures.get(i).getAssistantID())
											.putonEquip(items.get(j));
								}

							}

						}
						// Final roster order: the escort at index 0, then the assistants at 1..n
						// in server order; order in war is then set to n.
						avaterfigureAll.add(0, escortAssistantFigure);
						for (int i = 0; i < avaterfigures.size(); i++) {
							avaterfigureAll.add(i + 1, avaterfigures.get(i));
						}
						final RobMapplayer mPlayer = new RobMapplayer(user);
						mPlayer.setTeam((byte) figure.getGroup());
						mPlayer.setAssistantFigures(avaterfigureAll);
						mPlayer.setTentID(robMapplayer.getTentID());
						mPlayer.setZhuJiangID(robMapplayer.getZhuJiangID());
						mPlayer.setZhujiangQuality(robMapplayer.getZhujiangQuality());
						mPlayer.setOrderInWar((byte) avaterfigures.size());
						mPlayer.setAttackNeedFood(0);
						mPlayer.setIsFromArmory(false);
						mPlayer.setIsFromFriend(false);
						mPlayer.setIsFromMap(true);
						mPlayer.setFromRobFriend((byte) 0);
						mPlayer.setmEscortNickName(mFriendPlayer.getUser().getNickName());
						// The main figure's user ID is passed as an int, together with the figure
						// itself.
						final RobPlayerContainerView robStageContainer = new RobPlayerContainerView(
								mPlayer, mFriendPlayer, (int) figure.getUser().getID(), figure);
						robStageContainer.show();
						UiTools.showLoadingView(false);
						GuideSystem.getInstance().showTipAndShield();

					}

				} else {

					GameContext.toast("请求劫镖信息失败");

					AndLog.d(TAG, "请求劫镖信息失败");
					UiTools.showLoadingView(false);
					GameContext.isCanClick = true;
				}
			}

			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("请求劫镖信息失败");

				AndLog.d(TAG, "请求劫镖信息失败");
				UiTools.showLoadingView(false);
				GameContext.isCanClick = true;
			}
		};
		request.Callback = callback;

		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d(TAG, "联网不成");
			e.printStackTrace();
			UiTools.showLoadingView(false);
			GameContext.isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * 解析劫镖对手的主将信息
	 */
	private AssistantFigure initAvaterFigure(Response response) {
		// Reads every field tagged 60. If several arrive, each is parsed and saved to the friends
		// database, but only the last becomes the return value and mFriendPlayer.
		ArrayList<Field> playerList = response.getFields((byte) 60);

		ArrayList<Equip> equips = new ArrayList<Equip>();
		AssistantFigure avatarFigure = null;
		final FriendsDatabase mDatabase = GameContext.getFriendsDatabase();
		final EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		AndLog.d(TAG, "initAvaterFigure.size=" + playerList.size());
		try {

			for (int i = 0; i < playerList.size(); i++) {
				ByteStreamReader sr = new ByteStreamReader(playerList.get(i).getValue());

				// Record layout, read in this exact order: int user ID, string nickname, byte
				// country, short level, then ints atk, def, life, max life, army and max army,
				// then bytes order, activity and equip mask; then the equipment, a byte friend
				// type, a skipped int, and ints VIP grade and mXG value. A single misread shifts
				// every later value.
				int userid = sr.getInt();
				String nickName = sr.getString();
				byte country = sr.getByte();

				short level = sr.getShort();
				int atk = sr.getInt();
				int def = sr.getInt();
				int life = sr.getInt();
				int maxLife = sr.getInt();

				int army = sr.getInt();
				int maxArmy = sr.getInt();
				byte order = sr.getByte();
				byte activity = sr.getByte();
				byte equipInfo = sr.getByte();
				User user = new User(userid, nickName);
				AssistantFigure assistantFigure = new AssistantFigure(user, country);
				AvatarFigure tempAvatarFigure = user.getAvatarFigure();

				// 玩家信息
				AndLog.d(TAG, "userid:" + userid + "  nickname:" + nickName);

				AndLog.d(TAG, "max life=" + maxLife);
				AndLog.d(TAG, "life=" + life);
				AndLog.d(TAG, "max army=" + maxArmy);
				AndLog.d(TAG, "level=" + level);

				// equipInfo 的每一位表示对应部位的装备是否存在
				for (int j = 0, base = 1; j < 7; j++, base <<= 1) {
					if ((equipInfo & base) == base) {
						switch (j) {
						case 0:
							String head = sr.getString();
							AndLog.d(TAG, "head :" + head);
							short headLevel = sr.getShort();
							AndLog.d(TAG, "headLevel :" + headLevel);
							String[] heads = mEquipGenerateTable.getAnimBySid(head);

							// User IDs below 10000 give the item the figure's own level; others
							// use the level sent with the item. Each piece goes onto the returned
							// figure, onto the user's avatar, and into the local list.
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 0, head, heads[0], "", level));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 0, head, heads[0], "", level));
								equips.add(new Equip((byte) 0, head, heads[0], "",
										level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 0, head, heads[0], "", headLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 0, head, heads[0], "", headLevel));
								equips.add(new Equip((byte) 0, head, heads[0], "",
										headLevel));
							}
							break;
						case 1:
							String cloth = sr.getString();
							AndLog.d(TAG, "cloth :" + cloth);
							short clothLevel = sr.getShort();
							AndLog.d(TAG, "clothLevel :" + clothLevel);
							String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 1, cloth, cloths[0], cloths[1],
										level));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 1, cloth, cloths[0], cloths[1],
										level));
								equips.add(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 1, cloth, cloths[0], cloths[1],
										clothLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 1, cloth, cloths[0], cloths[1],
										clothLevel));
								equips.add(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], clothLevel));
							}

							break;
						case 2:
							String horse = sr.getString();
							AndLog.d(TAG, "horse :" + horse);
							short horseLevel = sr.getShort();
							AndLog.d(TAG, "horseLevel :" + horseLevel);
							String[] horses = mEquipGenerateTable.getAnimBySid(horse);
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 2, horse, horses[0], "", level));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 2, horse, horses[0], "", level));
								equips.add(new Equip((byte) 2, horse, horses[0],
										"", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 2, horse, horses[0], "",
										horseLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 2, horse, horses[0], "",
										horseLevel));
								equips.add(new Equip((byte) 2, horse, horses[0],
										"", horseLevel));
							}
							break;
						case 3:
							String weapon = sr.getString();
							short weaponLevel = sr.getShort();
							AndLog.d(TAG, "weapon :" + weapon);
							AndLog.d(TAG, "weaponLevel :" + weaponLevel);
							String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 3, weapon, weapons[0], "", level));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 3, weapon, weapons[0], "", level));
								equips.add(new Equip((byte) 3, weapon,
										weapons[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 3, weapon, weapons[0], "",
										weaponLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 3, weapon, weapons[0], "",
										weaponLevel));
								equips.add(new Equip((byte) 3, weapon,
										weapons[0], "", weaponLevel));
							}

							break;
						case 4:
							String hair = sr.getString();
							AndLog.d(TAG, "hair :" + hair);
							String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
							assistantFigure.changeWithoutDatabaseVary(new Equip(
									(byte) 4, hair, hairs[0], ""));
							tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
									(byte) 4, hair, hairs[0], ""));
							equips.add(new Equip((byte) 4, hair, hairs[0], ""));
							break;
						case 5:
							String eye = sr.getString();
							AndLog.d(TAG, "eye :" + eye);
							String[] eyes = mEquipGenerateTable.getAnimBySid(eye);
							// The eyebrow animation name is the eye animation name with its first
							// two characters replaced by "mm", stored at position 7; a name
							// shorter than two characters throws, and the whole parse returns
							// null.
							String eyeBrow = "mm" + eyes[0].substring(2);
							Equip eyeBrowEquip = new Equip((byte) 7, eye,
									eyeBrow, "");
							assistantFigure.changeWithoutDatabaseVary(eyeBrowEquip);
							tempAvatarFigure.changeWithoutDatabaseVary(eyeBrowEquip);
							equips.add(eyeBrowEquip);
							break;
						case 6:
							String mouth = sr.getString();
							AndLog.d(TAG, "mouth :" + mouth);
							String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
							assistantFigure.changeWithoutDatabaseVary(new Equip(
									(byte) 6, mouth, mouths[0], ""));
							tempAvatarFigure.changeWithoutDatabaseVary(new Equip(
									(byte) 6, mouth, mouths[0], ""));
							equips.add(new Equip((byte) 6, mouth, mouths[0], ""));
							break;

						default:
							break;
						}
					}

				}

				byte friendType = sr.getByte();

				// Read only to move the stream past this int to the VIP grade.
				sr.getInt();
				int vipGrade = sr.getInt();
				int mXGValue = sr.getInt();
				AndLog.d(TAG, "VipGrade:" + vipGrade);
				// The VIP grade is stored in GameContext under this user ID as a side effect of
				// parsing.
				GameContext.setFriendVipGrade(userid, vipGrade);
				assistantFigure.setAttrib(Player.Attrib.atk, atk);
				assistantFigure.setAttrib(Player.Attrib.def, def);
				assistantFigure.setAttrib(Player.Attrib.life, life);
				assistantFigure.setAttrib(Player.Attrib.army, army);
				assistantFigure.setAttrib(Player.Attrib.level, level);
				assistantFigure.setMaxArmy(maxArmy);
				assistantFigure.setMaxHp(maxLife);
				assistantFigure.setGroup(country);
				assistantFigure.setOrderInWar(order);
				assistantFigure.setmXGValue(mXGValue);
				tempAvatarFigure.setAttrib(Player.Attrib.atk, atk);
				tempAvatarFigure.setAttrib(Player.Attrib.def, def);
				tempAvatarFigure.setAttrib(Player.Attrib.life, life);
				tempAvatarFigure.setAttrib(Player.Attrib.army, army);
				tempAvatarFigure.setAttrib(Player.Attrib.level, level);
				tempAvatarFigure.setMaxArmy(maxArmy);
				tempAvatarFigure.setMaxHp(maxLife);
				tempAvatarFigure.setGroup(country);
				AndLog.i(TAG, "zhu order=" + order);
				AndLog.i(TAG, "activity=" + activity);
				AndLog.i(TAG, "friendType=" + friendType);
				mFriendPlayer = new FriendPlayer(user);
				mFriendPlayer.setFriendType(friendType);
				// The activity byte is scaled by 10, so a sent 3 becomes 30.
				mFriendPlayer.setActivity((byte) (activity * 10));
				mFriendPlayer.setIsBeated(false);
				mFriendPlayer.setOrderInWar(order);
				// 缓存玩家信息
				mDatabase.saveFriend(mFriendPlayer);
				avatarFigure = assistantFigure;

			}
			return avatarFigure;
		} catch (Exception e) {
			AndLog.e(TAG, e.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析劫镖对手的副将信息
	 */
	private ArrayList<AssistantFigure> initAssistantAvaterFigure(AssistantFigure figure,
			Response response) {
		// Reads every field tagged 62 into one assistant each, in arrival order; no fields gives
		// an empty list, which the caller rejects.
		ArrayList<Field> playerList = response.getFields((byte) 62);

		ArrayList<AssistantFigure> avatarFigures = new ArrayList<AssistantFigure>();
		final EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		final AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		AndLog.d(TAG, "initAssistantAvaterFigure.size=" + playerList.size());
		try {

			for (int i = 0; i < playerList.size(); i++) {
				ByteStreamReader sr = new ByteStreamReader(playerList.get(i).getValue());

				// Record layout: int assistant ID, short level, byte equip mask, up to four
				// equipment strings, ints atk, def, hp, max hp and army, byte order, then ints
				// skill level, skill-teach level, skill exp and mXG value. The name comes from
				// AssistantsTable, not from the stream.
				int assistantID = sr.getInt();
				String assistantName = mAssistantsTable.getAssistantName(assistantID);

				User user = new User(assistantID, assistantName);
				AndLog.d(TAG, "assistantID=" + assistantID);
				AndLog.d(TAG, "assistantName=" + assistantName);
				ArrayList<Equip> items = new ArrayList<Equip>();
				AssistantFigure assistantFigure = new AssistantFigure(user, assistantID);
				short level = sr.getShort();
				AndLog.d(TAG, "level=" + level);

				byte equipInfo = sr.getByte();

				// equipInfo 的每一位表示对应部位的装备是否存在
				for (int j = 0, base = 1; j < 4; j++, base <<= 1) {
					if ((equipInfo & base) == base) {
						switch (j) {
						case 0:
							String head = sr.getString();
							String[] heads = mEquipGenerateTable.getAnimBySid(head);
							// Each piece takes the level of the main figure's item in the same
							// position, or 1 when the figure or that item is missing.
							if (figure != null && figure.getEquip(AvatarFigure.Position.head) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 0, head, heads[0], "", figure
												.getEquip(AvatarFigure.Position.head).getLevel()));
								items.add(new Equip((byte) 0, head, heads[0], "",
										figure.getEquip(AvatarFigure.Position.head).getLevel()));
							} else {

								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 0, head, heads[0], "", 1));
								items.add(new Equip((byte) 0, head, heads[0], "",
										1));
							}

							break;
						case 1:
							String cloth = sr.getString();
							String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
							if (figure != null && figure.getEquip(AvatarFigure.Position.body) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 1, cloth, cloths[0], cloths[1],
										figure.getEquip(AvatarFigure.Position.body).getLevel()));
								items.add(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], figure.getEquip(AvatarFigure.Position.body).getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 1, cloth, cloths[0], cloths[1], 1));
								items.add(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], 1));
							}
							break;
						case 2:
							String horse = sr.getString();
							String[] horses = mEquipGenerateTable.getAnimBySid(horse);
							if (figure != null && figure.getEquip(AvatarFigure.Position.horse) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 2, horse, horses[0], "", figure
												.getEquip(AvatarFigure.Position.horse).getLevel()));
								items.add(new Equip((byte) 2, horse, horses[0],
										"", figure.getEquip(AvatarFigure.Position.horse).getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 2, horse, horses[0], "", 1));
								items.add(new Equip((byte) 2, horse, horses[0],
										"", 1));
							}
							break;
						case 3:
							String weapon = sr.getString();
							String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
							if (figure != null && figure.getEquip(AvatarFigure.Position.weapon) != null) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 3, weapon, weapons[0], "", figure
												.getEquip(AvatarFigure.Position.weapon).getLevel()));
								items.add(new Equip((byte) 3, weapon,
										weapons[0], "", figure.getEquip(AvatarFigure.Position.weapon)
												.getLevel()));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 3, weapon, weapons[0], "", 1));
								items.add(new Equip((byte) 3, weapon,
										weapons[0], "", 1));
							}
							break;
						default:
							break;
						}
					}

				}

				int atk = sr.getInt();
				int def = sr.getInt();
				int hp = sr.getInt();
				int maxHp = sr.getInt();
				int army = sr.getInt();
				byte order = sr.getByte();

				int skillLevel = sr.getInt();
				int skillteachLevel = sr.getInt();
				AndLog.d(TAG, "SkillTeachLevel:" + skillteachLevel);
				int skillExp = sr.getInt();
				int mXGValue = sr.getInt();
				// The skill-teach level is stored in GameContext under the assistant ID as a side
				// effect of parsing.
				GameContext.setEnemySkillTeachLevelInfo(assistantID, skillteachLevel);
				AndLog.i(TAG, "order=" + order);
				// The short level read above is stored as quality, not as the level attribute.
				assistantFigure.setQuanlity(level);
				assistantFigure.setAttrib(Player.Attrib.atk, atk);
				assistantFigure.setAttrib(Player.Attrib.def, def);
				assistantFigure.setAttrib(Player.Attrib.life, hp);
				assistantFigure.setAttrib(Player.Attrib.army, army);
				// Order in war comes from the list index i, so the order byte read from the stream
				// is only logged.
				assistantFigure.setOrderInWar(i);
				assistantFigure.setMaxHp(maxHp);

				// The same items list is kept on the figure, so requestGetRobStageView can later
				// put the items on through the user's assistant.
				assistantFigure.setAssistantEquips(items);
				assistantFigure.setmSkillLevel(skillLevel);
				assistantFigure.setmCurrentSkillExperence(skillExp);
				assistantFigure.setmXGValue(mXGValue);
				AndLog.d(TAG, "maxHp=" + maxHp);
				AndLog.d(TAG, "hp=" + hp);
				for (int j = 0; j < items.size(); j++) {
					AndLog.d(TAG, "assistantEquips=" + items.get(j));
				}
				avatarFigures.add(assistantFigure);

			}
			return avatarFigures;
		} catch (Exception e) {
			AndLog.e(TAG, e.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 解析镖车护送者的信息
	 */
	private AssistantFigure initEscortAvaterFigure(AssistantFigure figure, Response response) {
		// Same leading layout as the main figure record, but after the equipment there is only a
		// skipped byte and an int VIP grade.
		ArrayList<Field> playerList = response.getFields((byte) 63);

		AssistantFigure avatarFigure = null;
		final FriendsDatabase mDatabase = GameContext.getFriendsDatabase();
		final EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		AndLog.d(TAG, "initAvaterFigure.size=" + playerList.size());
		try {
			// Clears the shared equips field first, so only this escort's items remain; if parsing
			// fails partway, the field keeps the items read so far.
			if (equips != null) {
				equips.clear();
			}

			for (int i = 0; i < playerList.size(); i++) {
				ByteStreamReader sr = new ByteStreamReader(playerList.get(i).getValue());

				int userid = sr.getInt();
				String nickName = sr.getString();
				byte country = sr.getByte();

				short level = sr.getShort();
				int atk = sr.getInt();
				int def = sr.getInt();
				int life = sr.getInt();
				int maxLife = sr.getInt();

				int army = sr.getInt();
				int maxArmy = sr.getInt();
				byte order = sr.getByte();
				byte activity = sr.getByte();
				byte equipInfo = sr.getByte();
				// 护送者的等级取对手主将的等级
				level = (short) figure.getAttrib(Player.Attrib.level);
				User user = new User(userid, nickName);
				AssistantFigure assistantFigure = new AssistantFigure(user, country);

				// 玩家信息
				AndLog.d(TAG, "userid:" + userid + "  nickname:" + nickName);

				AndLog.d(TAG, "max life=" + maxLife);
				AndLog.d(TAG, "life=" + life);
				AndLog.d(TAG, "max army=" + maxArmy);
				AndLog.d(TAG, "level=" + level);

				// equipInfo 的每一位表示对应部位的装备是否存在
				for (int j = 0, base = 1; j < 7; j++, base <<= 1) {
					if ((equipInfo & base) == base) {
						switch (j) {
						case 0:
							String head = sr.getString();
							AndLog.d(TAG, "head :" + head);
							short headLevel = sr.getShort();
							AndLog.d(TAG, "headLevel :" + headLevel);
							String[] heads = mEquipGenerateTable.getAnimBySid(head);

							// User IDs below 30000 use the level taken from the main figure above;
							// others use the level sent with each item. Items go onto the escort
							// figure and into the equips field only, not onto a user avatar.
							if (userid < 30000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 0, head, heads[0], "", level));

								equips.add(new Equip((byte) 0, head, heads[0], "",
										level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 0, head, heads[0], "", headLevel));

								equips.add(new Equip((byte) 0, head, heads[0], "",
										headLevel));
							}
							break;
						case 1:
							String cloth = sr.getString();
							AndLog.d(TAG, "cloth :" + cloth);
							short clothLevel = sr.getShort();
							AndLog.d(TAG, "clothLevel :" + clothLevel);
							String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
							if (userid < 30000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 1, cloth, cloths[0], cloths[1],
										level));

								equips.add(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 1, cloth, cloths[0], cloths[1],
										clothLevel));

								equips.add(new Equip((byte) 1, cloth, cloths[0],
										cloths[1], clothLevel));
							}

							break;
						case 2:
							String horse = sr.getString();
							AndLog.d(TAG, "horse :" + horse);
							short horseLevel = sr.getShort();
							AndLog.d(TAG, "horseLevel :" + horseLevel);
							String[] horses = mEquipGenerateTable.getAnimBySid(horse);
							if (userid < 30000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 2, horse, horses[0], "", level));

								equips.add(new Equip((byte) 2, horse, horses[0],
										"", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 2, horse, horses[0], "",
										horseLevel));

								equips.add(new Equip((byte) 2, horse, horses[0],
										"", horseLevel));
							}
							break;
						case 3:
							String weapon = sr.getString();
							short weaponLevel = sr.getShort();
							AndLog.d(TAG, "weapon :" + weapon);
							AndLog.d(TAG, "weaponLevel :" + weaponLevel);
							String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
							if (userid < 30000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 3, weapon, weapons[0], "", level));

								equips.add(new Equip((byte) 3, weapon,
										weapons[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip(
										(byte) 3, weapon, weapons[0], "",
										weaponLevel));

								equips.add(new Equip((byte) 3, weapon,
										weapons[0], "", weaponLevel));
							}

							break;
						case 4:
							String hair = sr.getString();
							AndLog.d(TAG, "hair :" + hair);
							String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
							assistantFigure.changeWithoutDatabaseVary(new Equip(
									(byte) 4, hair, hairs[0], ""));

							equips.add(new Equip((byte) 4, hair, hairs[0], ""));
							break;
						case 5:
							String eye = sr.getString();
							AndLog.d(TAG, "eye :" + eye);
							String[] eyes = mEquipGenerateTable.getAnimBySid(eye);
							String eyeBrow = "mm" + eyes[0].substring(2);
							Equip eyeBrowEequip = new Equip((byte) 7, eye,
									eyeBrow, "");
							assistantFigure.changeWithoutDatabaseVary(eyeBrowEequip);

							equips.add(eyeBrowEequip);
							break;
						case 6:
							String mouth = sr.getString();
							AndLog.d(TAG, "mouth :" + mouth);
							String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
							assistantFigure.changeWithoutDatabaseVary(new Equip(
									(byte) 6, mouth, mouths[0], ""));

							equips.add(new Equip((byte) 6, mouth, mouths[0], ""));
							break;

						default:
							break;
						}
					}

				}

				sr.getByte();
				int vipGrade = sr.getInt();
				GameContext.setFriendVipGrade(userid, vipGrade);

				assistantFigure.setAttrib(Player.Attrib.atk, atk);
				assistantFigure.setAttrib(Player.Attrib.def, def);
				assistantFigure.setAttrib(Player.Attrib.life, life);
				assistantFigure.setAttrib(Player.Attrib.army, army);
				assistantFigure.setAttrib(Player.Attrib.level, level);
				assistantFigure.setMaxArmy(maxArmy);
				assistantFigure.setMaxHp(maxLife);
				assistantFigure.setGroup(country);
				// The escort's order is always 0.
				assistantFigure.setOrderInEscort((byte) 0);
				AndLog.i(TAG, "zhu order=" + assistantFigure.getOrderInEscort());

				avatarFigure = assistantFigure;
			}
			return avatarFigure;
		} catch (Exception e) {
			AndLog.e(TAG, e.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the same kind of rob view as requestGetRobStageView, without a network call, from the
	 * fixed general and assistant below. getFriendYuJiEscortGeneral must run first, because it
	 * refills equips and sets mFriendPlayer, and both are read further down.
	 */
	private void requestDummyPlayerRobView(RobMapplayer robMapplayer) {
		AssistantFigure mGeneral = getFriendYuJiEscortGeneral();
		AssistantFigure assistantFigure = getFriendYuJiEscortAssistant();

		User user = new User(mGeneral.getUser().getID(), mGeneral.getUser().getNickName());

		user.getAvatarFigure().setAttrib(Player.Attrib.life,
				mGeneral.getAttrib(Player.Attrib.life));
		user.getAvatarFigure().setAttrib(Player.Attrib.army,
				mGeneral.getAttrib(Player.Attrib.army));
		user.getAvatarFigure().setAttrib(Player.Attrib.atk, mGeneral.getAttrib(Player.Attrib.atk));
		user.getAvatarFigure().setAttrib(Player.Attrib.def, mGeneral.getAttrib(Player.Attrib.def));
		user.getAvatarFigure().setAttrib(Player.Attrib.exp, mGeneral.getAttrib(Player.Attrib.exp));
		user.getAvatarFigure()
				.setAttrib(Player.Attrib.group, mGeneral.getAttrib(Player.Attrib.group));

		user.getAvatarFigure().setAttrib(Player.Attrib.level,
				mGeneral.getAttrib(Player.Attrib.level));
		user.getAvatarFigure().setAttrib(Player.Attrib.maxArmy,
				mGeneral.getAttrib(Player.Attrib.maxArmy));

		user.getAvatarFigure().setGroup(mGeneral.getAttrib(Player.Attrib.group));

		user.getAvatarFigure().setMaxHp(mGeneral.getMaxHp());
		user.getAvatarFigure().setMaxArmy(mGeneral.getMaxArmy());

		// The chief order comes from the general's order in war, which getFriendYuJiEscortGeneral
		// sets to 1.
		user.setChiefOrder((byte) mGeneral.getOrderInWar());

		user.addAssistant(0, assistantFigure);

		// Max army is the sum of the assistant's and the general's total army.
		int enemyArmy = 0;
		enemyArmy += assistantFigure.getTotalAttrib(Player.Attrib.army);
		enemyArmy += mGeneral.getTotalAttrib(Player.Attrib.army);

		user.getAvatarFigure().setMaxArmy(enemyArmy);
		for (int i = 0; i < equips.size(); i++) {
			AndLog.d(TAG, "equips=" + equips.get(i));
			user.getAvatarFigure().putonEquip(equips.get(i));

		}
		ArrayList<Equip> items = user.getAssistant(assistantFigure.getAssistantID())
				.getAssistantEquips();
		if (items.size() > 0 && items != null) {
			for (int j = 0; j < items.size(); j++) {
				user.getAssistant(assistantFigure.getAssistantID()).putonEquip(items.get(j));
			}

		}
		ArrayList<AssistantFigure> avaterfigureAll = new ArrayList<AssistantFigure>();

		avaterfigureAll.add(mGeneral);
		avaterfigureAll.add(assistantFigure);
		final RobMapplayer mPlayer = new RobMapplayer(user);

		// Team 2 and the number 9000 are fixed here, where the networked path uses the figure's
		// group and user ID.
		mPlayer.setTeam((byte) 2);
		mPlayer.setAssistantFigures(avaterfigureAll);
		mPlayer.setTentID(robMapplayer.getTentID());
		mPlayer.setZhuJiangID(robMapplayer.getZhuJiangID());
		// Quality is looked up by zhuJiang ID in GameContext rather than copied from robMapplayer.
		mPlayer.setZhujiangQuality(GameContext.getZhujiangQuality(robMapplayer.getZhuJiangID()));
		mPlayer.setAttackNeedFood(0);
		mPlayer.setIsFromArmory(false);
		mPlayer.setIsFromFriend(false);
		mPlayer.setIsFromMap(true);
		mPlayer.setFromRobFriend((byte) 0);
		mPlayer.setmEscortNickName(mFriendPlayer.getUser().getNickName());
		RobPlayerContainerView robStageContainer = new RobPlayerContainerView(mPlayer,
				mFriendPlayer, 9000, mGeneral);
		robStageContainer.show();

	}

	/**
	 * Builds a fixed general with preset stats and seven appearance items. As side effects it
	 * clears and refills the equips field and replaces mFriendPlayer.
	 */
	public AssistantFigure getFriendYuJiEscortGeneral() {
		final EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;

		byte country = 3;
		short level = 3;

		int atk = 80;
		int def = 25;
		int life = 150;
		int maxLife = 150;

		int army = 200;
		int maxArmy = 200;
		byte order = 1;

		byte friendType = 3;
		String head = "ts_0034_a";
		String cloth = "yf_0034_a";
		String horse = "zq_006_a";
		String weapon = "wq_0034_a";
		String[] heads, cloths, horses, weapons;
		User user = new User(8001L, "董公主");
		AssistantFigure assistantFigure = new AssistantFigure(user, country);
		if (equips != null) {
			equips.clear();
		}

		AndLog.d(TAG, "head :" + head);
		// headLevel, clothLevel, horseLevel and weaponLevel are only logged; each item takes the
		// general's level of 3.
		short headLevel = 1;
		AndLog.d(TAG, "headLevel :" + headLevel);
		heads = mEquipGenerateTable.getAnimBySid(head);

		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head,
				heads[0], "", level));

		equips.add(new Equip((byte) 0, head, heads[0], "", level));

		AndLog.d(TAG, "cloth :" + cloth);
		short clothLevel = 1;
		AndLog.d(TAG, "clothLevel :" + clothLevel);
		cloths = mEquipGenerateTable.getAnimBySid(cloth);

		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth,
				cloths[0], cloths[1], level));

		equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], level));

		AndLog.d(TAG, "horse :" + horse);
		short horseLevel = 1;
		AndLog.d(TAG, "horseLevel :" + horseLevel);
		horses = mEquipGenerateTable.getAnimBySid(horse);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse,
				horses[0], "", level));

		equips.add(new Equip((byte) 2, horse, horses[0], "", level));

		AndLog.d(TAG, "weapon :" + weapon);
		short weaponLevel = 1;
		AndLog.d(TAG, "weaponLevel :" + weaponLevel);
		weapons = mEquipGenerateTable.getAnimBySid(weapon);

		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon,
				weapons[0], "", level));

		equips.add(new Equip((byte) 3, weapon, weapons[0], "", level));

		String hair = "tf_018";
		AndLog.d(TAG, "hair :" + hair);
		String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 4, hair,
				hairs[0], ""));

		equips.add(new Equip((byte) 4, hair, hairs[0], ""));

		String eye = "yj_027";
		AndLog.d(TAG, "eye :" + eye);
		String[] eyes = mEquipGenerateTable.getAnimBySid(eye);
		String eyeBrow = "mm" + eyes[0].substring(2);
		Equip eyeBrowEquip = new Equip((byte) 7, eye, eyeBrow, "");
		assistantFigure.changeWithoutDatabaseVary(eyeBrowEquip);

		equips.add(eyeBrowEquip);

		String mouth = "zb_013";
		AndLog.d(TAG, "mouth :" + mouth);
		String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 6, mouth,
				mouths[0], ""));

		equips.add(new Equip((byte) 6, mouth, mouths[0], ""));

		assistantFigure.setAttrib(Player.Attrib.atk, atk);
		assistantFigure.setAttrib(Player.Attrib.def, def);
		assistantFigure.setAttrib(Player.Attrib.life, life);
		assistantFigure.setAttrib(Player.Attrib.army, army);
		assistantFigure.setAttrib(Player.Attrib.level, level);
		assistantFigure.setMaxArmy(maxArmy);
		assistantFigure.setMaxHp(maxLife);
		assistantFigure.setGroup(country);
		assistantFigure.setOrderInWar(order);

		mFriendPlayer = new FriendPlayer(user);

		mFriendPlayer.setFriendType(friendType);

		// Activity is set to 30 directly, where the parser multiplies the received byte by 10.
		mFriendPlayer.setActivity((byte) 30);
		mFriendPlayer.setIsBeated(false);
		mFriendPlayer.setOrderInWar(order);

		return assistantFigure;
	}

	/**
	 * Builds a fixed assistant with ID 25, its name from AssistantsTable, four level-1 items,
	 * quality 1 and order 0; unlike the general, it touches no field of this class.
	 */
	public AssistantFigure getFriendYuJiEscortAssistant() {

		final EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		final AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;

		int assistantID = 25;

		String assistantName = mAssistantsTable.getAssistantName(assistantID);

		User user = new User(assistantID, assistantName);
		AndLog.d(TAG, "assistantID=" + assistantID);
		AndLog.d(TAG, "assistantName=" + assistantName);
		ArrayList<Equip> items = new ArrayList<Equip>();
		AssistantFigure assistantFigure = new AssistantFigure(user, assistantID);
		short level = 1;

		String head = "ts_0036_a";
		String cloth = "yf_0036_a";
		String horse = "zq_0036_a";
		String weapon = "wq_0036_a";
		String[] heads, cloths, horses, weapons;

		heads = mEquipGenerateTable.getAnimBySid(head);

		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head,
				heads[0], "", 1));

		items.add(new Equip((byte) 0, head, heads[0], "", 1));

		cloths = mEquipGenerateTable.getAnimBySid(cloth);

		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth,
				cloths[0], cloths[1], 1));

		items.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], 1));

		horses = mEquipGenerateTable.getAnimBySid(horse);
		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse,
				horses[0], "", 1));

		items.add(new Equip((byte) 2, horse, horses[0], "", 1));

		weapons = mEquipGenerateTable.getAnimBySid(weapon);

		assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon,
				weapons[0], "", 1));

		items.add(new Equip((byte) 3, weapon, weapons[0], "", 1));

		int atk = 80;
		int def = 25;
		int hp = 150;
		int maxHp = 150;
		int army = 200;
		byte order = 0;

		AndLog.i(TAG, "order=" + order);

		assistantFigure.setQuanlity(level);
		assistantFigure.setAttrib(Player.Attrib.atk, atk);
		assistantFigure.setAttrib(Player.Attrib.def, def);
		assistantFigure.setAttrib(Player.Attrib.life, hp);
		assistantFigure.setAttrib(Player.Attrib.army, army);
		assistantFigure.setOrderInWar(order);
		assistantFigure.setMaxHp(maxHp);
		assistantFigure.setAssistantEquips(items);

		AndLog.d(TAG, "maxHp=" + maxHp);
		AndLog.d(TAG, "hp=" + hp);
		for (int i = 0; i < items.size(); i++) {
			AndLog.d(TAG, "assistantEquips=" + items.get(i));
		}
		return assistantFigure;
	}

	/**
	 * 请求劫镖地图上的玩家信息
	 * 
	 */
	private void requestRobView() {

		if (!GameContext.getClient().isConnected()) {
			GameContext.isCanClick = true;
			GameContext.showNetWorkConnectionDialog(); // 如果网络断开显示连接对话框
			return;
		}
		UiTools.showLoadingView(true);
		LRSGClient client = GameContext.getClient();

		Request request = RequestFactory.createRequest(CommandID.request_rob_map_info);
		// Sends the local user ID from GameConfigs under tag 10.
		int uid = GameConfigs.getUserId();
		AndLog.d(TAG, "uid" + uid);
		request.addField(new Field((byte) 10, uid));// 玩家
		request.setStateObject(Boolean.valueOf(false));
		Request.Callback callback = new Request.Callback() {
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();

				// On success, the slot map is rebuilt in order: clear drops the old sprites and
				// touch areas, initTentDatas reloads the slots, and initMapTent recreates the
				// sprites. The new RobMapDatas holds only players and anouncementList is not
				// touched, so the announcement strip keeps its old content.
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					GameContext.isCanClick = true;
					mRobMapplayers = getRobMapplayerInfos(response);// 镖车主信息

					mRobMapDatas = new RobMapDatas();
					mRobMapDatas.setRobMapplayers(mRobMapplayers);
					mRobMapplayers = null;
					// The list is read back from RobMapDatas, so mRobMapplayers is whatever that
					// object returns for the list just stored.
					mRobMapplayers = mRobMapDatas.getRobMapplayers();
					clear();
					initTentDatas();

					initMapTent();

					UiTools.showLoadingView(false);

				} else {
					UiTools.showLoadingView(false);
					GameContext.isCanClick = true;
					GameContext.toast("获取劫镖信息失败！");
					AndLog.e(TAG, "获取劫镖信息失败！");
				}

			}

			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d(TAG, "获取劫镖信息失败！");
				GameContext.toast("获取劫镖信息失败！");
				GameContext.isCanClick = true;
				UiTools.showLoadingView(false);
			}
		};
		request.Callback = callback;

		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d(TAG, "联网不成");
			e.printStackTrace();
			UiTools.showLoadingView(false);
			GameContext.isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * Parses each field tagged 10 into one RobMapplayer. Layout: string name, int uid, int level,
	 * byte group, byte assistant count, int zhuJiang ID, byte tent ID, then that many int
	 * assistant IDs; with a count of 2, two ints follow the tent ID. A negative count reads no
	 * IDs. The local list shadows the field of the same name.
	 */
	public ArrayList<RobMapplayer> getRobMapplayerInfos(Response response) {

		ArrayList<RobMapplayer> mRobMapplayers = new ArrayList<RobMapplayer>();
		ArrayList<Field> players = response.getFields((byte) 10);
		int zhujiangID;
		String name;
		int uid;
		int level;
		byte group;
		byte assistantNum;
		byte tentID;
		AndLog.d(TAG, "players.size=" + players.size());
		for (int i = 0; i < players.size(); i++) {
			ArrayList<Integer> mAssistantIDS = new ArrayList<Integer>();
			ByteStreamReader sr = new ByteStreamReader(players.get(i).getValue());
			name = sr.getString();
			AndLog.d(TAG, "name=" + name);

			uid = sr.getInt();
			AndLog.d(TAG, "uid=" + uid);

			level = sr.getInt();
			AndLog.d(TAG, "level=" + level);

			group = sr.getByte();
			AndLog.d(TAG, "group=" + group);

			assistantNum = sr.getByte();
			AndLog.d(TAG, "assistantNum=" + assistantNum);

			zhujiangID = sr.getInt();
			AndLog.d(TAG, "zhujiangID=" + zhujiangID);

			tentID = sr.getByte();
			AndLog.d(TAG, "tentID=" + tentID);

			for (int j = 0; j < assistantNum; j++) {
				int ID = sr.getInt();
				AndLog.d(TAG, "assistantID=" + ID + "," + j);
				mAssistantIDS.add(ID);
			}

			User user = new User(uid, name);
			user.getAvatarFigure().setAttrib(Player.Attrib.group, group);
			user.getAvatarFigure().setAttrib(Player.Attrib.level, level);

			RobMapplayer temp = new RobMapplayer(user);
			temp.setTentID(tentID);
			temp.setTeam(group);
			temp.setZhuJiangID(zhujiangID);
			// Quality is not in the stream; it is looked up in GameContext by zhuJiang ID.
			temp.setZhujiangQuality(GameContext.getZhujiangQuality(zhujiangID));
			AndLog.d(TAG, "zhujiangQuality=" + GameContext.getZhujiangQuality(zhujiangID));
			temp.setAssistantNum(assistantNum);
			temp.setAssistantID(mAssistantIDS);
			temp.setFromRobFriend((byte) 0);
			mRobMapplayers.add(temp);
		}
		AndLog.d(TAG, "mRobMapplayers=" + mRobMapplayers.size());
		return mRobMapplayers;
	}

	/**
	 * Parses each field tagged 11 into an EscortPlayerRecord: two strings, then ints escorted UID
	 * and reward. The first string is stored as the escort name and the second as the robbed name;
	 * the escorted name is looked up by UID in GameContext.
	 */
	public ArrayList<EscortPlayerRecord> getEscortRecord(Response response) {

		ArrayList<EscortPlayerRecord> mEscortRecords = new ArrayList<EscortPlayerRecord>();
		ArrayList<Field> records = response.getFields((byte) 11);

		String robName;
		String beRobName;
		int beEscortUID;
		int rewardNum;

		for (int i = 0; i < records.size(); i++) {
			ByteStreamReader sr = new ByteStreamReader(records.get(i).getValue());
			robName = sr.getString();
			beRobName = sr.getString();

			beEscortUID = sr.getInt();
			rewardNum = sr.getInt();

			AndLog.d(TAG, "robName=" + robName);
			AndLog.d(TAG, "beRobName=" + beRobName);

			AndLog.d(TAG, "beEscortUID=" + beEscortUID);
			AndLog.d(TAG, "rewardNum=" + rewardNum);

			EscortPlayerRecord temp = new EscortPlayerRecord();
			temp.setEscortName(robName);
			temp.setBeRobName(beRobName);
			temp.setBeEscortUID(beEscortUID);
			temp.setBeEscortName(GameContext.getEscortName(beEscortUID));
			temp.setRewardNum(rewardNum);

			mEscortRecords.add(temp);
		}

		AndLog.d(TAG, "mEscortRecords=" + mEscortRecords.size());
		return mEscortRecords;
	}

	/**
	 * Adapter over a list it does not copy: every add, set, remove and clear here changes the
	 * caller's list, which in this class is mAnounceListViews. The gap defaults to 30 and reaches
	 * AndListView through getGap.
	 */
	public class AnouncementListViewAdapter implements AndListView.AndListAdapter {
		private ArrayList<AnouncementListViewItem> msgViews;
		private int mGap = 30;

		public AnouncementListViewAdapter(ArrayList<AnouncementListViewItem> msgViews) {
			super();
			this.msgViews = msgViews;
		}

		public void setGap(int mGap) {
			this.mGap = mGap;
		}

		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView(int position) {
			return msgViews.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}

		public ArrayList<AnouncementListViewItem> getListViewItems() {
			return msgViews;
		}

		public void addListViews(AnouncementListViewItem mgListView) {
			msgViews.add(mgListView);
		}

		public void addListViews(AnouncementListViewItem msgListView, int index) {
			msgViews.add(index, msgListView);
		}

		public void changeListItem(AnouncementListViewItem newItem, int index) {
			msgViews.set(index, newItem);
		}

		public void deleteListViews(int index) {
			msgViews.remove(index);
		}

		public void clear() {
			msgViews.clear();
		}
	}

	/**
	 * One announcement entry: a font_yellow_22 text built from the jiebiao_success string
	 * resource, with the escort name, robbed name, escorted name and reward filled in, in that
	 * order.
	 */
	public class AnouncementListViewItem extends AndviewContainer {
		private ChangeableText anounceText;

		public AnouncementListViewItem(final EscortPlayerRecord anouncements) {
			String name1 = anouncements.getEscortName();
			String name2 = anouncements.getBeRobName();
			String name3 = anouncements.getBeEscortName();
			int reward = anouncements.getRewardNum();
			anounceText = new ChangeableText(0, 0, ResourceFacade.font_yellow_22,
					International.getString(R.string.jiebiao_success, name1, name2, name3, reward));
			this.attachChild(anounceText);

		}

		/**
		 * Reports the text's width, so the horizontal list sizes each entry to its text.
		 */
		@Override
		public float getWidth() {
			return anounceText.getWidth();
		}

	}

}
