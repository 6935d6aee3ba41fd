/*
 * Draws the player's own escort map: seven tents over a background, a counter of free assistants,
 * and a horizontally scrolling announcement strip. Tent taps are routed to server requests. The
 * constructor builds mTentsDatas, keyed 0..6 by tent ID minus one, from SelfEscortDatas;
 * initMapTent then builds each tent's sprite, touch area, flag and label into parallel seven-slot
 * arrays that use the same index. Each frame, onManagedUpdate turns a start stamp and a
 * remaining-seconds value into mShowTime and rewrites every label through refreshCountDown. Reward
 * responses, the start-escort event and the recapture event all change the same records and
 * arrays, and doDraw paints most sprites by hand before the attached children.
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
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.MapDirection;
import com.valmetor.game.uc.map.MapSprite;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

/**
 * Registered as a game event listener in its constructor; the MapSprite navigation methods are
 * empty stubs.
 */
public class SelfEscortPlayersSprite extends AndviewContainer implements MapSprite, GameEventListener {

	private final String TAG = "SelfEscortPlayersSprite";
	private ResourceFacade resource = GameContext.getResourceFacade();
	/**
	 * Top-left corner of each tent building, indexed by tent ID minus one; flags are placed 70
	 * pixels right of and 32 above these points.
	 */
	private final float[][] BUILDING_POSITIONS_EVEN = { { 191, 88 }, { 52, 240 }, { 302, 167 }, { 176, 323 },
			{ 471, 90 }, { 375, 316 }, { 559, 210 } };	
	/**
	 * Short label shown under a closed tent, one per tent index; refreshCountDown writes it back
	 * every frame while that tent stays closed.
	 */
	private final String[] BLOCK_TIPS = { "初始开启", "英雄榜100名", "主将30级", "通过第4章", "累计充值100元", "主将70级",
			"主将50级" };
	public final static byte NOTSHOW_IN_ESCORT = 0;
	public final static byte SHOW_IN_ESCORT = 1;
	private byte mState;
	// 显示非开启原因
	private final String[] SHOW_BLOCK_TIPS = { "初始开启", "英雄榜排名曾经到达过前100名", "主将等级到达30以上", "普通讨伐通过第4章",
			"累计充值到达100元", "家园建筑等级全部超过3级", "主将等级到达50以上", };
	private Sprite mBgSprite; // 地图背景
	private Sprite mMapName; // 地图地点名称
	private Sprite mFreeBg; // 司马懿背景
	private ChangeableText mFreeeTip; // 司马懿提示
	private ColorfulNumber mAssistantNum = new ColorfulNumber("jm_avatarlvno_s_"); // 免费副将数量
	private Sprite mBottomTextBg; // 提示框背景
	private AndListView mAnouncementListView; // 公告栏

	/**
	 * Every seven-slot array below is indexed by tent ID minus one, the same key as mTentsDatas.
	 */
	private AnimButton[] mNamesSprite = new AnimButton[7]; // 名字
	private ChangeableTextureSprite[] mBuildingSprites = new ChangeableTextureSprite[7]; // 建筑
	private AnimButton[] mBuildingTouchAreas = new AnimButton[7]; // 点中区域用
	private Sprite[] mFlagSprites = new Sprite[7]; // 旗帜
	private ColorfulNumber[] assistantNum = new ColorfulNumber[7]; // 副将数量
	private Sprite[] mBlockSprites = new Sprite[7]; // 未开启时显示的阻挡小旗图片
	private ChangeableText[] mCountDowns = new ChangeableText[7]; // 倒计时

	/**
	 * Only slots that are true have mShowTime recomputed in onManagedUpdate; otherwise the slot
	 * keeps its last value.
	 */
	private boolean[] isCountDown = new boolean[7]; // 是否显示倒计时
	/**
	 * Remaining escort seconds at the moment stored in mCountTimeStamp for the same slot.
	 */
	private int[] mCountTime = new int[7]; // 护送
	/**
	 * Current remaining seconds, clamped at 0; the tap handler reads it to choose the reward
	 * branch, and requestRecaptureView passes it on as the escort time.
	 */
	private int[] mShowTime = new int[7];
	/**
	 * SystemClock.elapsedRealtime in milliseconds when the matching mCountTime was captured.
	 */
	private long[] mCountTimeStamp = new long[7];
	private long mCountTimeStampTemp;
	/**
	 * Set to true after a reward has been granted.
	 */
	private boolean canRefresh = false; // 是否能刷新司马懿副将数量

	private AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase(); // 副将列表数据库
	private ArrayList<AssistantFigure> mFreeAssistantFigures = new ArrayList<AssistantFigure>(); // 可上阵的副将数量
	private ArrayList<AssistantFigure> mCurrentAssistantFigures; // 本次护送委托时可选副将列表
	private ArrayList<AnouncementListViewItem> mAnounceListViews = new ArrayList<AnouncementListViewItem>(); // 公告list
	/**
	 * Size of the list getTotalAttackMax returns, so always between 0 and 4 once set; 0 blocks a
	 * new commission.
	 */
	private int mCurrentAssistantNumber; // 本次护送委托可选副将数量
	private ArrayList<EscortMapPlayer> mMapPlayers;
	private int mFreeNumber; // 免费副将数量
	private int mPlayerLevel;
	private ArrayList<AssistantFigure> mAssistantFigures; // 所有副将列表
	/**
	 * Rebuilt by getFreeAssistant from mAssistantFigures, keeping only assistants at most 50
	 * levels below the player; getCommissionAssistant picks from this list.
	 */
	private ArrayList<AssistantFigure> mAssistantFiguresLevel; // 可上阵的副将数量
	private SelfEscortDatas selfEscortDatas; // 数据类
	/**
	 * Flat list of every figure's equipment from one recapture response, in response order;
	 * initAvaterFigure clears and refills it together with mEquipStarts, and getRobMapplayers
	 * slices it.
	 */
	private ArrayList<Equip> equips = new ArrayList<Equip>(); // 驻将装备展示list
	private ArrayList<Integer> mEquipStarts = new ArrayList<Integer>(); // start index in equips of each figure's equipment
	/**
	 * Daily escort limit per tent. Checks use mTotalEscortTimes - getDayLeftTimes() < 1 and
	 * onEvent adds one per escort, so getDayLeftTimes works as the count used so far: 1 leaves one
	 * escort, 2 means finished.
	 */
	private byte mTotalEscortTimes = 2;
	/**
	 * Number of tent slots initTentDatas guarantees in mTentsDatas.
	 */
	private int playerNum = 7;
	// 这个集合的所有EscortMapPlayer没有保证有序性
	private HashMap<Integer, EscortMapPlayer> mTentsDatas = new HashMap<Integer, EscortMapPlayer>(7);
	private ArrayList<EscortPlayerRecord> anouncementList;
	
	public SelfEscortPlayersSprite( SelfEscortDatas selfEscortDatas ){
		// The call order below matters. mPlayerLevel, mAssistantFigures and mAssistantFiguresLevel
		// must be set before initBg, because initBg calls getFreeAssistant, which reads the first
		// two and clears the third.
		GameContext.getGameEventDispatcher().registerListener(this);
		mPlayerLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
		AndLog.d(TAG, "player level=" + mPlayerLevel);
		
		this.selfEscortDatas = selfEscortDatas;
		anouncementList = this.selfEscortDatas.getEscortPlayerRecords();
		mMapPlayers = this.selfEscortDatas.getEscortMapPlayer();
		mAssistantFigures = mAssistantsDatabase.getOwnerAssistantFigures();
		
		if (anouncementList != null) {
			AndLog.d(TAG, "anouncementList.size=" + anouncementList.size());
		}
		if (mMapPlayers != null) {
			AndLog.d(TAG, "mMapPlayers.size=" + mMapPlayers.size());
		}

		// Allocated before initBg, because getFreeAssistant calls clear() on it.
		mAssistantFiguresLevel = new ArrayList<AssistantFigure>();
		initBg();
		initEscortAnnounce();
		// Needs mAnouncementListView, which initEscortAnnounce has just created.
		refreshSystemAnnounce();
		// initTentDatas must run before initMapTent, which reads mTentsDatas by keys 0..size-1.
		initTentDatas();
		initMapTent();
		// Stamps mCountTimeStampTemp with the current elapsed time.
		setState(SHOW_IN_ESCORT);
	}
	public void setState( byte state ){
		mState = state;
		if ( state == SHOW_IN_ESCORT ) {
			// Only entering SHOW_IN_ESCORT restamps the time; NOTSHOW_IN_ESCORT, set when a dialog
			// opens, only records the state.
			mCountTimeStampTemp = SystemClock.elapsedRealtime();
		}
	}
	
	private void getFreeAssistant() {
		// Filters in two passes: first by level gap, then by escort state. When mAssistantFigures
		// is null neither list is rebuilt, so mFreeNumber takes the size of the list left from the
		// previous call.
		if (mAssistantFigures != null) {
			mAssistantFiguresLevel.clear();
			if (mAssistantFigures.size() > 0) {
				for (int i = 0; i < mAssistantFigures.size(); i++) {
					AndLog.d(TAG, "assistant level=" + mAssistantFigures.get(i).getAttrib(Player.Attrib.level));
					// Keeps an assistant when the player's level minus its level is 50 or less;
					// with the player at level 80, a level-30 assistant is kept (gap 50) and a
					// level-29 one is dropped (gap 51).
					if (mPlayerLevel - mAssistantFigures.get(i).getAttrib(Player.Attrib.level) <= 50) {
						mAssistantFiguresLevel.add(mAssistantFigures.get(i));
					}
				}
			}
			mFreeAssistantFigures.clear();
			for (int i = 0; i < mAssistantFiguresLevel.size(); i++) {
				// An assistant missing from mAssistantEscortState counts as free, as does one
				// mapped to 0; any other value means it is out escorting and is skipped.
				if (GameContext.mAssistantEscortState.containsKey(mAssistantFiguresLevel.get(i).getAssistantID())) {
					if (GameContext.mAssistantEscortState.get(mAssistantFiguresLevel.get(i).getAssistantID()) == 0) {
						AndLog.d(TAG, "free out=" + mAssistantFiguresLevel.get(i).getAssistantID() + "," + i);
						mFreeAssistantFigures.add(mAssistantFiguresLevel.get(i));
					}
				} else {
					AndLog.d(TAG, "free out=" + mAssistantFiguresLevel.get(i).getAssistantID() + "," + i);
					mFreeAssistantFigures.add(mAssistantFiguresLevel.get(i));
				}
			}
		}
		if (mFreeAssistantFigures != null) {
			mFreeNumber = mFreeAssistantFigures.size();
		} else {
			mFreeNumber = 0;
		}
		AndLog.d(TAG, "mFreeNumber=" + mFreeNumber);
	}

	/** 初始化背景 */
	private void initBg() {
		// Of these sprites only mBottomTextBg is attached as a child; the others are painted
		// directly in doDraw.
		mBgSprite = new Sprite(0, 0, resource.getTextureRegion("ls001_smallmap1.jpg"));
		mMapName = new Sprite(2, 0, resource.getTextureRegion("jb_tittle01.png"));
		mFreeBg = new Sprite(718, 0, resource.getTextureRegion("tb015.png"));
		mFreeeTip = new ChangeableText(723, 8, ResourceFacade.font_white_18, International
				.getString(R.string.husong_free_assistant));
		getFreeAssistant();
		// Seeds the counter with the mFreeNumber that getFreeAssistant just computed.
		mAssistantNum.setNumber(mFreeNumber);
		// Centres the counter horizontally over mFreeBg: x = bgX + (bgWidth - numberWidth) / 2, so
		// with the background at 718 and 80 wide, a 20-wide number lands at 748.
		mAssistantNum.setPosition(mFreeBg.getX() + (mFreeBg.getWidth() - mAssistantNum.getWidth()) / 2, 40);
		mBottomTextBg = new Sprite(8, 443, resource.getTextureRegion("jb_long.png"));
		attachChild(mBottomTextBg);
		// Widens the background by 2 and shifts it left by 1, so it overhangs one pixel on each
		// side.
		mBgSprite.setWidth(mBgSprite.getWidth() + 2);
		mBgSprite.setPosition(mBgSprite.getX() - 1, mBgSprite.getY());
		initEscortAnnounce();
	}

	/** 初始化公告栏 */
	private void initEscortAnnounce() {
		// Uses the shared mAnounceListViews list, so refreshSystemAnnounce can refill it and
		// install a fresh adapter over the same items.
		mAnouncementListView = new AndListView(695, 37, true, ScrollViewport.Direction.horizontal,
				new AnouncementListViewAdapter(mAnounceListViews));
		attachChild(mAnouncementListView);
		// Moved onto the bottom text strip, which sits at (8, 443).
		mAnouncementListView.setPosition(10, 450);
	}

	/** 初始化系统消息 */
	private void refreshSystemAnnounce() {
		// Rebuilds one list item per record in anouncementList. When the list is empty the items
		// are cleared, but the adapter is not replaced and no scroll is queued.
		if (anouncementList != null) {
			int size = anouncementList.size();
			mAnounceListViews.clear();
			AnouncementListViewItem mView;
			if (anouncementList != null && size > 0) {
				for (EscortPlayerRecord anounce : anouncementList) {
					mView = new AnouncementListViewItem(anounce);
					mAnounceListViews.add(mView);
					AndLog.d(TAG, "anounce=" + anounce.getEscortName() + "," + anounce.getBeEscortName() + ","
							+ anounce.getBeEscortUID() + "," + anounce.getRewardNum());
				}
			}

			if (size > 0) {
				mAnouncementListView.setAdapter(new AnouncementListViewAdapter(mAnounceListViews));
				mAnouncementListView.setScrollBarEnable(false);
				// Relayout, x reset and scroll are queued with runOnUpdateThread, so they run on
				// the engine's update thread between frames rather than on the calling thread.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						mAnouncementListView.reLayout();
						mAnouncementListView.setX(10);
						// Scrolls by the 695-pixel strip width, passing the record count as the
						// second argument.
						mAnouncementListView.scrollByHorizontal(695, anouncementList.size());
					}
				});
			}

		}
	}

	private String getCityAppearance(int zhujiangID) {

		String path;
		switch (zhujiangID) {
		case 8001:
			path = "ls211_playercity1.png";
			break;
		case 8002:
			path = "ls211_playercity2.png";
			break;
		case 8003:
			path = "ls211_playercity3.png";
			break;
		case 8004:
			path = "ls211_playercity4.png";
			break;
		default:
			path = "ls211_playercity1.png";
		}
		return path;
	}

	private String getFlagName(int group) {
		// Maps group 0, 1 and 2 to three flag textures; any other group falls back to the group-0
		// flag.
		String path;
		switch (group) {
		case 0:
			path = "jb_flagwei.png";
			break;
		case 1:
			path = "jb_flagshu.png";
			break;
		case 2:
			path = "jb_flagwu.png";
			break;
		default:
			path = "jb_flagwei.png";
		}
		return path;
	}
	/**
	 *  初始化全部帐篷数据
	 */
	private void initTentDatas() {
		// Does nothing when mMapPlayers is null, which leaves mTentsDatas empty so that
		// initMapTent builds no tents.
		if (mMapPlayers != null) {
			int size = mMapPlayers.size();
			AndLog.d(TAG, "mMapPlayers size=" + size);
			AndLog.d(TAG, "mTentsDatas size=" + mTentsDatas.size());
			for (int i = 0; i < size; i++) {
				AndLog.d(TAG, "tent=" + mMapPlayers.get(i).getTentID());
				// Stores each record under its tent ID minus one, so tent ID 3 lands at key 2; if
				// two records share a tent ID, the later one replaces the earlier.
				mTentsDatas.put(mMapPlayers.get(i).getTentID() - 1, mMapPlayers.get(i));
			}
			
			EscortMapPlayer escortMapPlayer;
			// Fills each key in 0..6 that the server did not send with a closed, idle record, so
			// later index loops find no null entries for those keys.
			for(int i = 0; i < playerNum; i++){
				// 在所有地图字典中没有这个帐篷的数据
				if(mTentsDatas.get(i) == null){
					//自己含有这些属性的集合
					escortMapPlayer = new EscortMapPlayer();
					escortMapPlayer.setTentID((byte)(i + 1));
					escortMapPlayer.setIsOpen((byte)0);
					escortMapPlayer.setScortState((byte)0);
					escortMapPlayer.setBeRobbedTime(0);
					escortMapPlayer.setScortTime(0);
					escortMapPlayer.setZhuJiangID(0);
					escortMapPlayer.setAssistantNum((byte)0);
					mTentsDatas.put(i, escortMapPlayer);
				}
			}
			for(int i = 0; i < mTentsDatas.size(); i++){
				AndLog.d(TAG, "tentid=" + mTentsDatas.get(i).getTentID());
			}
		}
	}
	
	/**
	 *  最开始初始化全部帐篷
	 */
	private void initMapTent(){
		// For each tent, in order: seeds the countdown, stamps the time, creates the building and
		// its touch area with the tap handler, adds a flag if assistants are present, picks the
		// label text, wraps it in a name button, and adds a blocking sprite if the tent is closed.
		int size = mTentsDatas.size();
		// 护送倒计时部分
		for(int i = 0; i < size; i++){
			if(mTentsDatas.get(i).getZhuJiangID() != 0){
				// Remaining seconds come from GameContext.getLeftTime for the tent's general and
				// escort time; anything at or below zero is stored as 0. Tents with general 0 keep
				// their previous mCountTime.
				int left = GameContext.getLeftTime(mTentsDatas.get(i).getZhuJiangID(), mTentsDatas.get(i).getScortTime());
				if(left<=0){
					mCountTime[i] = 0;
				}else{
					mCountTime[i] = left;
				}
				AndLog.d(TAG, "mCountTime[i]="+i+","+mCountTime[i]);
			}
		}
		// One timestamp is shared by all tents, so onManagedUpdate measures elapsed time from this
		// moment.
		long tempTimeStamp = SystemClock.elapsedRealtime();
		for(int i = 0; i < size; i++){
			mCountTimeStamp[i] = tempTimeStamp;
		}
		
		for(int i = 0; i < size; i++){
			mBuildingSprites[i] = new ChangeableTextureSprite();
			mBuildingSprites[i].setTextureRegion(GameContext.getResourceFacade().getTextureRegion(
					getCityAppearance(mTentsDatas.get(i).getZhuJiangID())));
			// Copied into final locals so the anonymous handler below can use this tent's index
			// and ID.
			final int temp = i;
			final int tentID = i + 1;
			// The touch area has the building's size. On tap it checks, in order: closed tent
			// (toast the unlock reason); general present with mShowTime at or below 0 (claim the
			// reward and return); escort running (robbed or not); otherwise the daily limit and
			// free assistants.
			mBuildingTouchAreas[i] = new AnimButton(mBuildingSprites[i].getWidth(), mBuildingSprites[i].getHeight()) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_PLAYER_TENT);
					if( mTentsDatas.get(temp).getIsOpen() == 0 ){
						GameContext.toast(SHOW_BLOCK_TIPS[temp]);
					}else{// 如果开启了的帐篷,接着判断其内容要进行不同数据的提示
						AndLog.d(TAG, "getZhuJiangID=" + mTentsDatas.get(temp).getZhuJiangID());
						// 如果护送正在倒计时,1.领取奖励框
						if( mTentsDatas.get(temp).getZhuJiangID() != 0 ){
							// mShowTime stays 0 for a slot whose countdown was never started, so a
							// tent with a general but no running timer takes the reward branch.
							int left = mShowTime[temp];
							
							AndLog.d(TAG, "left=" + left);
							if ( left <= 0 ){
								// 领取园子状态时，先计算可领取数目，如果有被劫数据，先计算掠夺数目，再算领取奖励
								float rewardNum = GameContext.getRewardGold(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level), GameContext.getZhujiangQuality(mTentsDatas.get(temp).getZhuJiangID()) - 1);
								float robNum = GameContext.getRobReward(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level), GameContext.getZhujiangQuality(mTentsDatas.get(temp).getZhuJiangID()) - 1) * mTentsDatas.get(temp).getBeRobbedTime();
								float leftNum = rewardNum - robNum;
								requestEscortReward(tentID, mTentsDatas.get(temp).getZhuJiangID(), Math.round(leftNum));
								return;
							}
						}
						// 2.护送中的帐篷,被掠夺过则进入夺回界面
						if (mTentsDatas.get(temp).getScortState() != 0) {
							// While the escort runs, an unrobbed tent only toasts the expected
							// gold; a robbed tent opens the recapture view.
							if (mTentsDatas.get(temp).getBeRobbedTime() == 0) {
								float goldNum = GameContext.getRewardGold(GameContext.getUserAttribDatabase()
										.getAttrib(Player.Attrib.level), mTentsDatas.get(temp).getZhujiangQuality() - 1);
								GameContext.toast(International.getString(R.string.husong_no_robbed, Math
										.round(goldNum)));
							} else {
								requestRecaptureView(mTentsDatas.get(temp), tentID);
							}
							
						} else {// 4.在帐篷状态可重新护送状况下进入,判断空闲武将数量 情况
							// Daily limit check; see mTotalEscortTimes.
							if (mTotalEscortTimes - mTentsDatas.get(temp).getDayLeftTimes() < 1) {
								GameContext.toast("此帐篷今天的护送次数已用完");
							} else {
								// Refreshes mCurrentAssistantFigures and mCurrentAssistantNumber
								// before the count is tested below.
								getCommissionAssistant();
								if (mCurrentAssistantNumber != 0) {
									getAcceptCommissionView(tentID);
								} else {
									GameContext.toast("无空闲武将，或空闲武将等级低于主将50级，无法护送。");
								}
							}
						}
						// Reached for every open tent except the reward branch, which returns
						// first.
						super.onClick(andButton3);
					}
				}
			};
			// A flag appears only when the tent holds assistants. It uses the player's own group,
			// sits at the building point +70, -32, and shows the count at (34, 16) inside the
			// flag.
			if (mTentsDatas.get(i).getAssistantNum() > 0) {
				int group = GameContext.getUser().getAvatarFigure().getGroup();
				String flagName = getFlagName(group);
				mFlagSprites[i] = new Sprite(0, 0, resource.getTextureRegion(flagName));
				assistantNum[i] = new ColorfulNumber("jm_avatarlvno");
				assistantNum[i].setNumber(mTentsDatas.get(i).getAssistantNum());
				mFlagSprites[i].setPosition(BUILDING_POSITIONS_EVEN[i][0] + 70, BUILDING_POSITIONS_EVEN[i][1] - 32);
				mFlagSprites[i].attachChild(assistantNum[i]);
				assistantNum[i].setPosition(34, 16);
			}
			// Label choice: closed shows BLOCK_TIPS; escort over shows the get-gift text; escort
			// running shows the countdown; idle shows finished or the free-times text. A robbed
			// tent puts its robbery line above the first two. Only the running case sets
			// isCountDown to true.
			if (mTentsDatas.get(i).getIsOpen() == 0) {
				// The trailing 100 is the ChangeableText capacity, which bounds the longer texts
				// that later setText calls write into the same object.
				mCountDowns[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, BLOCK_TIPS[i], 100);
				isCountDown[i] = false;
				AndLog.d(TAG, "isopen=" + i);
			} else {
				if (mTentsDatas.get(i).getScortState() != 0) {
					int left = GameContext.getLeftTime(mTentsDatas.get(i).getZhuJiangID(), mTentsDatas.get(i)
							.getScortTime());
					
					if (left <= 0) {
						if (mTentsDatas.get(i).getBeRobbedTime() == 0) {
							mCountDowns[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, International
									.getString(R.string.husong_get_gift), 100);
						} else {
							String robTimes = International.getString(R.string.husong_be_robbed, mTentsDatas.get(i)
											.getBeRobbedTime());
							mCountDowns[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, robTimes + "\n"
									+ International.getString(R.string.husong_get_gift), 100);
						}
						AndLog.d(TAG, "i=" + i + ",mCountDowns=" + mCountDowns[i].getText());
						isCountDown[i] = false;
					} else {
						if (mTentsDatas.get(i).getBeRobbedTime() == 0) {
							mCountDowns[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, StringUtil
									.convertCountDownTime(left), 100);
						} else {
							String robTimes = International.getString(R.string.husong_be_robbed, mTentsDatas.get(i)
									.getBeRobbedTime());
							mCountDowns[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, robTimes + "\n"
									+ StringUtil.convertCountDownTime(left), 100);
						}
						AndLog.d(TAG, "i=" + i + ",mCountDowns=" + mCountDowns[i].getText());
						isCountDown[i] = true;
					}
				} else {
					// temp holds the same value as i at this point.
					if (mTotalEscortTimes - mTentsDatas.get(temp).getDayLeftTimes() < 1) {
						mCountDowns[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, International
								.getString(R.string.husong_escort_finish), 100);
					} else {
						mCountDowns[i] = new ChangeableText(0, 0, ResourceFacade.font_white_18, International
								.getString(R.string.husong_free_time, mTentsDatas.get(i).getDayLeftTimes()), 100);
					}
					isCountDown[i] = false;
				}
			}
			// The name button is 20 wider and 4 taller than its text, and is centred under the
			// building: x = bx + bw/2 - nw/2, y = by + bh. A 120-wide building at x 191 with an
			// 80-wide button gives x 211.
			mNamesSprite[i] = new AnimButton(mCountDowns[i].getWidth() + 20, mCountDowns[i].getHeight() + 4);
			mNamesSprite[i].setContent(mCountDowns[i]);
			mNamesSprite[i].setNormalBg(UiTools.getWhiteGray3Rect(mCountDowns[i].getWidth() + 20, mCountDowns[i]
					.getHeight() + 4));
			mBuildingSprites[i].setPosition(BUILDING_POSITIONS_EVEN[i][0], BUILDING_POSITIONS_EVEN[i][1]);
			mBuildingTouchAreas[i].setPosition(BUILDING_POSITIONS_EVEN[i][0], BUILDING_POSITIONS_EVEN[i][1]);
			mNamesSprite[i].setPosition(
					mBuildingSprites[i].getX() + mBuildingSprites[i].getWidth() / 2 - mNamesSprite[i].getWidth() / 2,
					mBuildingSprites[i].getY() + mBuildingSprites[i].getHeight());
			// Only the touch area is attached and registered; the building, name button and
			// blocking sprite are painted in doDraw.
			attachChild(mBuildingTouchAreas[i]);
			registerTouchArea(mBuildingTouchAreas[i]);
			if (mTentsDatas.get(i).getIsOpen() == 0) {
				// Centred on the building, with the open-condition caption centred horizontally at
				// y 34 inside it.
				mBlockSprites[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb051.png"));
				mBlockSprites[i].setPosition(
						mBuildingSprites[i].getX() + mBuildingSprites[i].getWidth() / 2 - mBlockSprites[i].getWidth()
								/ 2,
						mBuildingSprites[i].getY() + mBuildingSprites[i].getHeight() / 2 - mBlockSprites[i].getHeight()
								/ 2);
				Text mText = new Text(0, 0, ResourceFacade.font_white_18, International
						.getString(R.string.husong_open_condition));
				mText.setPosition(mBlockSprites[i].getWidth() / 2 - mText.getWidth() / 2, 34);
				mBlockSprites[i].attachChild(mText);
			}
		}
	}
	private void refreshTentData( final int tentIndex, int assNum ){
		// Creates the flag the first time a tent gets assistants. After that, the flag is shown or
		// hidden and its number updated, never detached.
		if (assNum > 0) {
			if (mFlagSprites[tentIndex] == null) {
				int group = GameContext.getUser().getAvatarFigure().getGroup();
				String flagName = getFlagName(group);
				mFlagSprites[tentIndex] = new Sprite(0, 0, resource.getTextureRegion(flagName));
				assistantNum[tentIndex] = new ColorfulNumber("jm_avatarlvno_s_");
				assistantNum[tentIndex].setNumber(assNum);
				mFlagSprites[tentIndex].setPosition(BUILDING_POSITIONS_EVEN[tentIndex][0] + 70,
						BUILDING_POSITIONS_EVEN[tentIndex][1] - 32);
				mFlagSprites[tentIndex].attachChild(assistantNum[tentIndex]);
				assistantNum[tentIndex].setPosition(34, 16);
			} else {
				mFlagSprites[tentIndex].setVisible(true);
				assistantNum[tentIndex].setNumber(assNum);
			}
		} else {
			if (mFlagSprites[tentIndex] != null) {
				mFlagSprites[tentIndex].setVisible(false);
			}
		}
	}
	/** 事件回调函数 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		// 算有个新护送成功，用这个事件，刷新该主将信息，刷新免费名将列表
		if (event == GameEvent.start_escort_refresh_event) {
			// Params must be a Byte tent ID, an Integer general ID and an Integer assistant count,
			// in that order, or the casts throw. All changes are queued onto the update thread.
			final byte tentID = (Byte) param[0];
			final int mGeneralID = (Integer) param[1];
			final int assistantNum = (Integer) param[2];
			final int escortTime = GameContext.getEscortLongTime(mGeneralID);
			AndLog.d(TAG, "tentID=" + tentID);
			AndLog.d(TAG, "assistantNum=" + assistantNum);
			AndLog.d(TAG, "escortTime=" + escortTime);
			
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// Takes the committed assistants off the free counter, clamping at 0, then
					// re-centres the counter the same way initBg does.
					mFreeNumber = mFreeNumber - assistantNum;
					if (mFreeNumber < 0) {
						mFreeNumber = 0;
					}
					mAssistantNum.setNumber(mFreeNumber);
					mAssistantNum.setPosition(mFreeBg.getX() + (mFreeBg.getWidth() - mAssistantNum.getWidth()) / 2, 40);
					
					isCountDown[tentID - 1] = true;
					// 修改贴图,修改新增是否护送,重置图片计时部分
					mBuildingSprites[tentID - 1].setTextureRegion(GameContext.getResourceFacade().getTextureRegion(
							getCityAppearance(mGeneralID)));
					// Finds the record by tent ID rather than by key. Because initTentDatas keys
					// each record by tent ID minus one, at most one entry matches.
					for (int j = 0; j < mTentsDatas.size(); j++) {
						if (mTentsDatas.get(j).getTentID() == tentID) {
							mTentsDatas.get(j).setZhuJiangID(mGeneralID);
							mTentsDatas.get(j).setZhujiangQuality(GameContext.getZhujiangQuality(mGeneralID));
							mTentsDatas.get(j).setBeRobbedTime(0);
							mTentsDatas.get(j).setScortState((byte) 1);
							mTentsDatas.get(j).setScortTime(escortTime);
							mTentsDatas.get(j).setAssistantNum((byte) assistantNum);
							// Adding one uses up one of the tent's daily escorts.
							mTentsDatas.get(j).setDayLeftTimes((byte) (mTentsDatas.get(j).getDayLeftTimes() + 1));
							// Restarts the countdown: mCountTime = escortTime with a fresh stamp,
							// so mShowTime starts at escortTime minus the whole seconds since the
							// stamp, which is almost always escortTime.
							mCountTime[tentID - 1] = escortTime;
							mCountTimeStamp[tentID - 1] = SystemClock.elapsedRealtime();
							mShowTime[tentID - 1] = mCountTime[tentID - 1]
									- (int) ((SystemClock.elapsedRealtime() - mCountTimeStamp[tentID - 1]) / 1000);
							if (mShowTime[tentID - 1] <= 0) {
								mShowTime[tentID - 1] = 0;
							}
							mCountDowns[tentID - 1].setText(StringUtil.convertCountDownTime(escortTime));
							// The label text has just changed, so the button's size and background
							// are rebuilt to fit it.
							refreshTentNameSprite(tentID - 1);
						}
					}
					refreshTentData(tentID - 1, assistantNum);
				}
			});
		}
		if ( event == GameEvent.recapture_escort_refresh_event ) {
			// A recapture result reloads the whole map from the server.
			refreshView();
		}
	}

	/**
	 * MapSprite requirements with no behaviour here: no movable directions and no map navigation.
	 */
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

	private void clear(){
		// Nulls the building, name and flag slots. Touch areas are also detached and unregistered
		// so that initMapTent can attach and register fresh ones without duplicates.
		for ( int i = 0; i < mNamesSprite.length; i++ ){
			mNamesSprite[i] = null;
		}
		for ( int i = 0; i < mBuildingSprites.length; i++ ){
			mBuildingSprites[i] = null;
		}
		for ( int i = 0; i < mBuildingTouchAreas.length; i++ ){
			if ( mBuildingTouchAreas[i] != null ) {
				mBuildingTouchAreas[i].detachSelf();
				unRegisterTouchArea(mBuildingTouchAreas[i]);
			}
			mBuildingTouchAreas[i] = null;
		}
		for ( int i = 0; i < mFlagSprites.length; i++ ){
			mFlagSprites[i] = null;
		}
	}
	private void refreshCountDown() {
		// Rewrites every label from its record on each call. Idle open tents show finished or the
		// remaining count, total minus used, so 1 used of 2 shows 1. Escorting tents show the
		// countdown while mShowTime is non-zero and the get-gift text at zero, with any robbery
		// line above. A tent marked escorting but with escort time 0 gets the idle texts.
		for (int i = 0; i < mTentsDatas.size(); i++) {
			if (mTentsDatas.get(i).getScortState() == 0) {
				if (mTentsDatas.get(i).getIsOpen() != 0) {
					if ( mTotalEscortTimes - mTentsDatas.get(i).getDayLeftTimes() < 1 ) {
						mCountDowns[i].setText(International.getString(R.string.husong_escort_finish));
					} else {
						mCountDowns[i].setText(International.getString(R.string.husong_free_time, Integer.valueOf(mTotalEscortTimes - mTentsDatas.get(i).getDayLeftTimes())));
					}
				} else {
					mCountDowns[i].setText(BLOCK_TIPS[i]);
				}
			} else {
				if (mTentsDatas.get(i).getScortTime() != 0) {
					if (mShowTime[i] != 0) {
						if (mTentsDatas.get(i).getBeRobbedTime() == 0) {
							mCountDowns[i].setText(StringUtil.convertCountDownTime(mShowTime[i]));
						} else {
							String temp = International
									.getString(R.string.husong_be_robbed, mTentsDatas.get(i).getBeRobbedTime())
									+ "\n" + StringUtil.convertCountDownTime(mShowTime[i]);
							mCountDowns[i].setText(temp);
						}
					} else {
						if (mTentsDatas.get(i).getBeRobbedTime() == 0) {
							mCountDowns[i].setText(International.getString(R.string.husong_get_gift));
						} else {
							String temp = International.getString(R.string.husong_be_robbed, mTentsDatas.get(i)
									.getBeRobbedTime())
									+ "\n" + International.getString(R.string.husong_get_gift);
							mCountDowns[i].setText(temp);
						}
					}
				} else {
					if ( mTotalEscortTimes - mTentsDatas.get(i).getDayLeftTimes() < 1 ) {
						mCountDowns[i].setText(International.getString(R.string.husong_escort_finish));
					} else {
						mCountDowns[i]
								.setText(International.getString(R.string.husong_free_time, Integer
										.valueOf(mTotalEscortTimes - mTentsDatas.get(i).getDayLeftTimes())));
					}
				}
			}

		}
	}
	private void refreshTentNameSprite( int index ){
			// Resizes the button and rebuilds its background to the current text size; its
			// position is not recomputed.
			mNamesSprite[index].setWidth(mCountDowns[index].getWidth() + 20);
			mNamesSprite[index].setHeight(mCountDowns[index].getHeight() + 4);
			
			mNamesSprite[index].setNormalBg(UiTools.getWhiteGray3Rect(mCountDowns[index].getWidth() + 20,
					mCountDowns[index].getHeight() + 4));
	}
	private void refreshView(){
		// The loading view stays up until the queued rebuild hides it. requestEscortMap runs on a
		// new thread, and the rebuild is then queued onto the update thread.
		UiTools.showLoadingView(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				GameContext.toast("刷新数据!");
				GameContext.mLrsgProcedure.requestEscortMap();
				// The rebuild runs on the update thread, whose onManagedUpdate reads the tents.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						// Order matters: old sprites and touch areas go first, then tent records
						// are rebuilt from GameContext.mSelfEscortDatas before initMapTent reads
						// them, and the announcements are rebuilt last.
						clear();
						mMapPlayers.clear();
						mMapPlayers = GameContext.mSelfEscortDatas.getEscortMapPlayer();
						mTentsDatas.clear();
						initTentDatas();
						initMapTent();
						anouncementList.clear();
						anouncementList = GameContext.mSelfEscortDatas.getEscortPlayerRecords();
						refreshSystemAnnounce();
						UiTools.showLoadingView(false);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onManagedUpdate( float pSecondsElapsed ){
		// Advances the number widgets each frame, since they are drawn by hand rather than updated
		// as children.
		for ( int i = 0; i < assistantNum.length; i++ ){
			if ( assistantNum[i] != null ) {
				assistantNum[i].onUpdate(pSecondsElapsed);
			}
		}
		if ( mAssistantNum != null ) {
			mAssistantNum.onUpdate(pSecondsElapsed);
		}
		for (int i = 0; i < mTentsDatas.size(); i++) {
			if (mTentsDatas.get(i).getScortTime() != 0) {
				if (isCountDown[i]) {
					// Remaining = mCountTime - whole seconds since the stamp, clamped at 0; for
					// example 600 with 125,400 ms elapsed gives 600 - 125 = 475.
					mShowTime[i] = mCountTime[i]
							- (int) ((SystemClock.elapsedRealtime() - mCountTimeStamp[i]) / 1000);
					if (mShowTime[i] <= 0) {
						mShowTime[i] = 0;
					}
				}
			}
			// refreshCountDown runs once per pass of this loop, rewriting all labels each time.
			refreshCountDown();
		}
		// Called last so the attached children update after the counters and labels have changed.
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	protected void doDraw( GL10 pGL, Camera pCamera ){
		// Paints back to front: background, title, free-assistant panel and counter, flags,
		// buildings, name buttons, blocking sprites; super.doDraw then draws the children (bottom
		// strip, announcement list and touch areas).
		if ( mBgSprite != null ) {
			mBgSprite.onDraw(pGL, pCamera);
		}
		if ( mMapName != null ) {
			mMapName.onDraw(pGL, pCamera);
		}
		if ( mFreeBg != null ) {
			mFreeBg.onDraw(pGL, pCamera);
		}
		if ( mFreeeTip != null ) {
			mFreeeTip.onDraw(pGL, pCamera);
		}
		if ( mAssistantNum != null ) {
			mAssistantNum.onDraw(pGL, pCamera);
		}
		if ( mMapName != null ) {
			mMapName.onDraw(pGL, pCamera);
		}
		// Flags are painted before buildings, so a building covers any part of a flag it overlaps.
		for ( int i = 0; i < mFlagSprites.length; i++ ){
			if (mFlagSprites[i] != null) {
				mFlagSprites[i].onDraw(pGL, pCamera);
			}
		}
		for ( int i = 0; i < mBuildingSprites.length; i++ ){
			if (mBuildingSprites[i] != null) {
				mBuildingSprites[i].onDraw(pGL, pCamera);
			}
		}
		for ( int i = 0; i < mNamesSprite.length; i++ ){
			if (mNamesSprite[i] != null) {
				mNamesSprite[i].onDraw(pGL, pCamera);
			}
		}
		for ( int i = 0; i < mBlockSprites.length; i++ ){
			if (mBlockSprites[i] != null) {
				mBlockSprites[i].onDraw(pGL, pCamera);
			}
		}
		super.doDraw(pGL, pCamera);
	}

	/** 从空闲副将中选择4位攻击值最高的 */
	private ArrayList<AssistantFigure> getTotalAttackMax(ArrayList<AssistantFigure> assistantFigure) {
		// Keeps only assistants that are free by the same mAssistantEscortState rule as
		// getFreeAssistant, sorts them by attack score from high to low, and returns a new list of
		// at most the first four.
		ArrayList<AssistantFigure> mAll = new ArrayList<AssistantFigure>();
		ArrayList<AssistantFigure> mFour = new ArrayList<AssistantFigure>();
		for (int i = 0; i < assistantFigure.size(); i++) {
			if (GameContext.mAssistantEscortState.containsKey(assistantFigure.get(i).getAssistantID())) {
				AndLog.d(TAG, "containsKey=" + assistantFigure.get(i).getAssistantID() + "," + i);
				if (GameContext.mAssistantEscortState.get(assistantFigure.get(i).getAssistantID()) == 0) {
					AndLog.d(TAG, "assistantFigure out=" + assistantFigure.get(i).getAssistantID() + "," + i);
					mAll.add(assistantFigure.get(i));
				}
			} else {
				AndLog.d(TAG, "assistantFigure.get(i)=" + assistantFigure.get(i).getAssistantID() + "," + i);
				mAll.add(assistantFigure.get(i));
			}
		}

		// 从高到低排列攻击力
		Collections.sort(mAll, new Comparator<AssistantFigure>() {
			@Override
			public int compare(AssistantFigure o1, AssistantFigure o2) {
				// Descending order by sign of o2 - o1; scores 50, 90, 70 sort to 90, 70, 50.
				// Collections.sort is stable, so equal scores keep their input order.
				int ret = o2.getAtkScore() - o1.getAtkScore();
				return ret > 0 ? 1 : (ret < 0 ? -1 : 0);
			}
		});
		// Both branches copy the first min(4, size) entries; a list of exactly four takes the else
		// branch with the same result.
		if (mAll.size() > 4) {
			for (int i = 0; i < 4; i++) {
				AndLog.d(TAG, "mAll.get(i)=" + mAll.get(i) + "," + i);
				AndLog.d(TAG, "getAtkScore=" + mAll.get(i).getAtkScore());
				mFour.add(mAll.get(i));
			}
			return mFour;
		} else {
			for (int i = 0; i < mAll.size(); i++) {
				AndLog.d(TAG, "mAll.get(i)=" + mAll.get(i) + "," + i);
				AndLog.d(TAG, "getAtkScore=" + mAll.get(i).getAtkScore());
				mFour.add(mAll.get(i));
			}
			return mFour;
		}
	}
	
	private void getCommissionAssistant(){
		// Picks from mAssistantFiguresLevel, so the 50-level rule still applies. That list changes
		// only when getFreeAssistant runs (at construction and after a reward), while escort
		// states are read fresh here.
		if(mAssistantFiguresLevel != null){
			if (mCurrentAssistantFigures != null) {
				mCurrentAssistantFigures.clear();
			}
			mCurrentAssistantFigures = getTotalAttackMax(mAssistantFiguresLevel);
			AndLog.d(TAG, "mCurrentAssistantFigures=" + mCurrentAssistantFigures);
			if (mCurrentAssistantFigures != null) {
				int mSize = mCurrentAssistantFigures.size();
				AndLog.d(TAG, "mSize=" + mSize);
				mCurrentAssistantNumber = mSize;
			}else{
				mCurrentAssistantNumber = 0;
			}
		}
	}

	/** 接受护送委托的时候发 */
	private void getAcceptCommissionView( final int tentID ) {
		// Sends request_acceptcommission with field 10 set to the tent ID. On response code 0 it
		// reads the general ID from field 10 and opens AcceptCommissionContainer with the current
		// top-four assistants. Every shown path hides the loading view; a disconnected client gets
		// the network dialog instead.
		if (GameContext.getClient().isConnected()) {
			UiTools.showLoadingView(true);
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_acceptcommission);
			AndLog.d(TAG, "tentID=" + tentID);
			request.addField(new Field((byte) 10, tentID));
			request.setStateObject(false);

			request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived( Transaction transaction ) {
					Response response = transaction.response();
					if ( response.getField(FieldType.ResponseCode).getByte() == 0 ) {
						// Marks the map as not shown before the commission dialog opens over it.
						setState(NOTSHOW_IN_ESCORT);
						int zhuJiangID = response.getField((byte) 10).getInt();
						EscortMapPlayer mEscortMapPlayer = new EscortMapPlayer();
						mEscortMapPlayer.setZhuJiangID(zhuJiangID);
						mEscortMapPlayer.setTentID((byte)(tentID));
						AndLog.d(TAG, "zhuJiangID=" + zhuJiangID);
						mEscortMapPlayer.setAssistantFigures(mCurrentAssistantFigures);
						try {
							AcceptCommissionContainer acceptCommissionContainer = new AcceptCommissionContainer(
									mEscortMapPlayer);
							acceptCommissionContainer.show();
						} catch (Exception e1) {
							AndLog.e(TAG, e1.toString());
							AndLog.d(TAG, "请求接受委托副将数据出错");
							UiTools.showLoadingView(false);
						}

						UiTools.showLoadingView(false);
						// Runs after the dialog is shown, whether or not its construction threw.
						GuideSystem.getInstance().show();
					} else {
						UiTools.showLoadingView(false);
						GameContext.toast("请求接受委托失败");
						AndLog.d(TAG, "请求接受委托失败");
					}
				}

				@Override
				public void onSendFailed( Transaction transaction ) {
					UiTools.showLoadingView(false);
					GameContext.toast("请求接受委托失败");
					AndLog.d(TAG, "请求接受委托失败Failed");
				}
			};

			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
				UiTools.showLoadingView(false);
				GameContext.showNetWorkConnectionDialog();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	private void requestRecaptureView( final EscortMapPlayer escortMapPlayer, final int tentID ){
		// Sends request_recapture_info with field 11 set to the tent ID. On success it parses the
		// figures, builds the battle players, and opens RecaptureRewardStageContainer with a copy
		// of the tent's general, robbery count, quality and expected gold.
		if ( GameContext.getClient().isConnected() ) {
			UiTools.showLoadingView(true);
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_recapture_info);
			request.addField(new Field((byte) 11, tentID));
			request.setStateObject(false);

			request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived( Transaction transaction ) {
					Response response = transaction.response();
					if ( response.getField(FieldType.ResponseCode).getByte() == 0 ) {
						setState(NOTSHOW_IN_ESCORT);
						ArrayList<AssistantFigure> assistantFigure = initAvaterFigure(response);
						// getRobMapplayers reads equips and mEquipStarts, which initAvaterFigure
						// fills for this same response, so it runs only when parsing succeeded.
						ArrayList<RobMapplayer>robMapplayers = assistantFigure == null ? null : getRobMapplayers(assistantFigure);
						// null means parsing threw; an empty list means the response held no
						// figures. Both abort with a toast.
						if( assistantFigure == null ){
							GameContext.toast("请求夺回玩家数据失败");
							UiTools.showLoadingView(false);
						}else if( assistantFigure.size() == 0 ){
							AndLog.d(TAG, "assistantFigure.size()==null");
							GameContext.toast("请求夺回玩家数据失败");
							UiTools.showLoadingView(false);
						}else{
							EscortMapPlayer mEscortMapPlayer = new EscortMapPlayer();
							mEscortMapPlayer.setTentID((byte) tentID);
							mEscortMapPlayer.setBeRobbedTime(escortMapPlayer.getBeRobbedTime());
							mEscortMapPlayer.setZhuJiangID(escortMapPlayer.getZhuJiangID());
							mEscortMapPlayer.setZhujiangQuality(GameContext.getZhujiangQuality(escortMapPlayer.getZhuJiangID()));
							float number = GameContext.getRewardGold(GameContext.getUserAttribDatabase().getAttrib(
										Player.Attrib.level), mEscortMapPlayer.getZhujiangQuality() - 1); 
							mEscortMapPlayer.setScortPay(Math.round(number));
							// Passes mShowTime, the remaining seconds at this moment, as the
							// escort time.
							mEscortMapPlayer.setScortTime(mShowTime[tentID - 1]);
							AndLog.d(TAG, "tentID=" + tentID);
							AndLog.d(TAG, "setZhuJiangID=" + mEscortMapPlayer.getZhuJiangID());
							AndLog.d(TAG, "setZhujiangQuality=" + mEscortMapPlayer.getZhujiangQuality());
							AndLog.d(TAG, "setScortTime=" + mEscortMapPlayer.getScortTime());
							RecaptureRewardDatas recaptureRewardDatas = new RecaptureRewardDatas();
							recaptureRewardDatas.setEscortAssistants(assistantFigure);
							recaptureRewardDatas.setRobMapplayers(robMapplayers);
							recaptureRewardDatas.setEscortMapPlayer(mEscortMapPlayer);	
							RecaptureRewardStageContainer recaptureRewardStageContainer = new RecaptureRewardStageContainer(recaptureRewardDatas);
							recaptureRewardStageContainer.show();
	
							UiTools.showLoadingView(false);
						}
					} else {
						UiTools.showLoadingView(false);
						GameContext.toast("请求夺回数据失败");
						AndLog.d(TAG, "请求夺回界面失败");
					}
				}

				@Override
				public void onSendFailed( Transaction transaction ) {
					UiTools.showLoadingView(false);
					GameContext.toast("请求夺回数据失败");
					AndLog.d(TAG, "请求夺回界面失败");
				}
			};

			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
				UiTools.showLoadingView(false);
				GameContext.showNetWorkConnectionDialog();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	// 1,从主将列表中提取主将数据
	private ArrayList<RobMapplayer> getRobMapplayers(ArrayList<AssistantFigure> assistantFigure){
		// Must run right after initAvaterFigure on the same response, since figure i's equipment
		// is equips[mEquipStarts[i] .. next start or equips.size()). Starts [0, 3, 5] with 9
		// equips give figure 0 items 0-2, figure 1 items 3-4, and figure 2 items 5-8.
		ArrayList<RobMapplayer>robMapplayers = new ArrayList<RobMapplayer>();
		for( int i = 0; i < assistantFigure.size(); i++ ){
			AssistantFigure figure = assistantFigure.get(i);
			// Builds a separate User from the figure's ID and nickname, then copies the base
			// attributes onto its avatar one by one.
			User user = new User(figure.getUser().getID(), figure.getNickName());
			user.getAvatarFigure().setAttrib(Player.Attrib.life, figure.getAttrib(Player.Attrib.life));
			user.getAvatarFigure().setAttrib(Player.Attrib.army, figure.getAttrib(Player.Attrib.army));
			user.getAvatarFigure().setAttrib(Player.Attrib.atk, figure.getAttrib(Player.Attrib.atk));
			user.getAvatarFigure().setAttrib(Player.Attrib.def, figure.getAttrib(Player.Attrib.def));
			user.getAvatarFigure().setAttrib(Player.Attrib.exp, figure.getAttrib(Player.Attrib.exp));
			user.getAvatarFigure().setAttrib(Player.Attrib.group, figure.getAttrib(Player.Attrib.group));
			user.getAvatarFigure().setAttrib(Player.Attrib.level, figure.getAttrib(Player.Attrib.level));
			user.getAvatarFigure().setAttrib(Player.Attrib.maxArmy, figure.getAttrib(Player.Attrib.maxArmy));
			user.getAvatarFigure().setGroup(figure.getAttrib(Player.Attrib.group));
			user.getAvatarFigure().setMaxHp(figure.getMaxHp());
			user.getAvatarFigure().setMaxArmy(figure.getMaxArmy());
			user.setChiefOrder((byte)figure.getOrderInWar());
			user.getAvatarFigure().setmXGValue(figure.getmXGValue());
			RobMapplayer mapPlayer = new RobMapplayer(user);
			mapPlayer.setTeam((byte) figure.getGroup());
			mapPlayer.setAttackNeedFood(0);
			mapPlayer.setIsFromArmory(false);
			mapPlayer.setIsFromFriend(false);
			mapPlayer.setOrderInWar((byte)(figure.getOrderInWar()));// 设定名将列表显示顺序
			// Puts on this figure's entries of equips. The four setAttrib calls
			// below must come after this loop so the totals include that equipment.
			int equipEnd = i + 1 < mEquipStarts.size() ? mEquipStarts.get(i + 1) : equips.size();
			for (int j = mEquipStarts.get(i); j < equipEnd; j++) {
				AndLog.d(TAG, "equips=" + equips.get(j));
				mapPlayer.getUser().getAvatarFigure().putonEquip(equips.get(j));
			}

			// Replaces life, army, atk and def with the totals that include the equipment just put
			// on.
			mapPlayer.getUser().getAvatarFigure().setAttrib(
					Player.Attrib.life,
					mapPlayer.getUser().getAvatarFigure().getTotalAttrib(Player.Attrib.life));

			mapPlayer.getUser().getAvatarFigure().setAttrib(
					Player.Attrib.army,
					mapPlayer.getUser().getAvatarFigure().getTotalAttrib(Player.Attrib.army));

			mapPlayer.getUser().getAvatarFigure().setAttrib(
					Player.Attrib.atk,
					mapPlayer.getUser().getAvatarFigure().getTotalAttrib(Player.Attrib.atk));

			mapPlayer.getUser().getAvatarFigure().setAttrib(
					Player.Attrib.def,
					mapPlayer.getUser().getAvatarFigure().getTotalAttrib(Player.Attrib.def));
			
			robMapplayers.add(mapPlayer);
		}
		return robMapplayers;
	}
	// 2,从响应中解析主将数据
	private ArrayList<AssistantFigure> initAvaterFigure( Response response ) {
		// Each field of type 60 is one figure's byte blob, read in a fixed order: id, name,
		// country, level, atk, def, life, maxLife, army, maxArmy, order, one skipped byte, and an
		// equipment bitmask. Then come the equipment entries, a skipped byte, two skipped ints and
		// mXGValue. Any exception makes the whole result null.
		ArrayList<Field> playerList = response.getFields((byte) 60);
		ArrayList<AssistantFigure> avatarFigure = new ArrayList<AssistantFigure>();
		// Clearing here keeps mEquipStarts indices aligned with this response's figure order.
		equips.clear();
		mEquipStarts.clear();
		GameContext.getFriendsDatabase();
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		AndLog.d(TAG, "initAvaterFigure.size=" + playerList.size());
		try {
			for (int i = 0; i < playerList.size(); i++) {
				ByteStreamReader reader = new ByteStreamReader(playerList.get(i).getValue());
				// Records where this figure's equipment will begin before any of it is added.
				mEquipStarts.add(equips.size());
				int userid = reader.getInt();
				String nickName = reader.getString();
				byte country = reader.getByte();
				short level = reader.getShort();
				int atk = reader.getInt();
				int def = reader.getInt();
				int life = reader.getInt();
				int maxLife = reader.getInt();
				int army = reader.getInt();
				int maxArmy = reader.getInt();
				byte order = reader.getByte();
				reader.getByte();
				byte equipInfo = reader.getByte();
				int mask = 1;
				int result;

				User user = new User(userid, nickName);
				AssistantFigure assistantFigure = new AssistantFigure(user, country);
				AndLog.d(TAG, "userid:" + userid + "  nickname:" + nickName);
				AndLog.d(TAG, "max life=" + maxLife);
				AndLog.d(TAG, "life=" + life);
				AndLog.d(TAG, "max army=" + maxArmy);
				AndLog.d(TAG, "level=" + level);

				// Tests bits 0 to 6 with masks 1, 2, 4 up to 64, reading an entry for each set bit
				// from low to high, so the stream must list them in that order. A mask of 5 reads
				// the head entry, then the horse.
				for (int j = 0; j < 7; j++, mask <<= 1) {
					result = mask & equipInfo;
					// Head, cloth, horse and weapon entries carry a name and a short level; hair,
					// eye and mouth carry only a name.
					if (result == mask) {
						switch (j) {
						case 0:
							String head = reader.getString();
							AndLog.d(TAG, "head :" + head);
							short headLevel = reader.getShort();
							AndLog.d(TAG, "headLevel :" + headLevel);
							String[] heads = mEquipGenerateTable.getAnimBySid(head);
							// userid小于10000时,装备等级使用主将等级
							if(userid < 10000){
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0], "",
										level));
								// equips collects the equipment of every figure in the response,
								// and getRobMapplayers later puts each figure's own part on its player.
								equips.add(new Equip((byte) 0, head, heads[0], "", level));
							}else{
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, head, heads[0], "",
										headLevel));
								equips.add(new Equip((byte) 0, head, heads[0], "", headLevel));
							}
							break;
						case 1:
							String cloth = reader.getString();
							AndLog.d(TAG, "cloth :" + cloth);
							short clothLevel = reader.getShort();
							AndLog.d(TAG, "clothLevel :" + clothLevel);
							String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
							if (userid < 10000) {
								clothLevel = level;
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0], cloths[1],
										clothLevel));
								equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, cloth, cloths[0], cloths[1],
										clothLevel));
								equips.add(new Equip((byte) 1, cloth, cloths[0], cloths[1], clothLevel));
							}
							break;
						case 2:
							String horse = reader.getString();
							AndLog.d(TAG, "horse :" + horse);
							short horseLevel = reader.getShort();
							AndLog.d(TAG, "horseLevel :" + horseLevel);
							String[] horses = mEquipGenerateTable.getAnimBySid(horse);
							if (userid < 10000) {
								horseLevel = level;
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0], "",
										horseLevel));
								equips.add(new Equip((byte) 2, horse, horses[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, horse, horses[0], "",
										horseLevel));
								equips.add(new Equip((byte) 2, horse, horses[0], "", horseLevel));
							}
							break;
						case 3:
							String weapon = reader.getString();
							AndLog.d(TAG, "weapon :" + weapon);
							short weaponLevel = reader.getShort();
							AndLog.d(TAG, "weaponLevel :" + weaponLevel);
							String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
							if (userid < 10000) {
								weaponLevel = level;
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0], "",
										weaponLevel));
								equips.add(new Equip((byte) 3, weapon, weapons[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, weapon, weapons[0], "",
										weaponLevel));
								equips.add(new Equip((byte) 3, weapon, weapons[0], "", weaponLevel));
							}
							break;
						case 4:
							String hair = reader.getString();
							AndLog.d(TAG, "hair :" + hair);
							String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 4, hair, hairs[0], ""));
							equips.add(new Equip((byte) 4, hair, hairs[0], ""));
							break;
						case 5:
							String eye = reader.getString();
							AndLog.d(TAG, "eye :" + eye);
							String[] eyes = mEquipGenerateTable.getAnimBySid(eye);
							// The eyebrow animation is "mm" plus eyes[0] from its third character
							// on, and it is stored in equipment slot 7 rather than 5. An eyes[0]
							// shorter than two characters throws, which nulls the whole parse.
							String eyeBrow = "mm" + eyes[0].substring(2);
							Equip eyeBrowEquip = new Equip((byte) 7, eye, eyeBrow, "");
							assistantFigure.changeWithoutDatabaseVary(eyeBrowEquip);
							equips.add(eyeBrowEquip);
							break;
						case 6:
							String mouth = reader.getString();
							AndLog.d(TAG, "mouth :" + mouth);
							String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 6, mouth, mouths[0], ""));
							equips.add(new Equip((byte) 6, mouth, mouths[0], ""));
							break;
						default:
							break;
						}
					}
				}
				// Skips one byte and two ints that are read but not used, so that the stream
				// position reaches mXGValue.
				reader.getByte();
				reader.getInt();
				reader.getInt();
				int mXGValue = reader.getInt();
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
				AndLog.i(TAG, "zhu order=" + order);
				// Inserting at i appends, because the list holds exactly i figures at this point.
				avatarFigure.add(i, assistantFigure);
			}
		} catch (Exception e) {
			AndLog.e(TAG, e.toString());
			avatarFigure = null;
		}
		return avatarFigure;
	}
	/**
	 *  请求领取护送奖励
	 */
	private void requestEscortReward(final int tentID, int generalID,final int leftNum) {
		// Sends request_get_escort_reward with field 10 set to the tent ID and field 11 to the
		// general ID; leftNum is the client-side gold estimate from the tap handler.
		if(GameContext.getClient().isConnected()){
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.request_get_escort_reward);
		request.addField(new Field((byte) 10, tentID));
		request.addField(new Field((byte) 11, generalID));
		request.setStateObject(false);
		request.Callback = new Request.Callback() {
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();

				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					
					// Each field of type 10 holds a state byte, a reward int, an assistant count
					// byte, and that many assistant IDs.
					ArrayList<Field> records = response.getFields((byte) 10);
					for(int i = 0; i < records.size(); i++){
						ByteStreamReader reader = new ByteStreamReader(records.get(i).getValue());
						byte canGetRewardState = reader.getByte();
						final int getRewardNum = reader.getInt();
						AndLog.d(TAG, "state=" + canGetRewardState);
						AndLog.d(TAG, "reward=" + getRewardNum);
						final byte assistantNum = reader.getByte();
						AndLog.d(TAG, "assistantNum=" + assistantNum);
						for(int j = 0; j < assistantNum; j++){
							int ID = reader.getInt();
							AndLog.d(TAG, "assistantID=" + ID);
							// Marks each returned assistant as free (0) whatever the state byte
							// says.
							GameContext.mAssistantEscortState.put(ID, (byte)0);
						}
						// 领取奖励后刷新数据
						if (canGetRewardState == 0) {
							GameContext.toast("护送奖励领取失败！");
						} else {
							new Thread(new Runnable() {
								@Override
								public void run() {
									AndLog.d(TAG, "leftnum=" + leftNum);
									AndLog.d(TAG, "getRewardNum=" + getRewardNum);
									// Grants the larger of the local estimate and the server
									// amount: 800 against 750 gives 800.
									int num = leftNum >= getRewardNum ? leftNum : getRewardNum;
									mFreeNumber = mFreeNumber + assistantNum;
									// Adds the returned assistants to mFreeNumber, but
									// getFreeAssistant then recomputes it from the lists whenever
									// mAssistantFigures is non-null, so the sum stands only when
									// that list is null.
									getFreeAssistant();
									mAssistantNum.setNumber(mFreeNumber);
									mAssistantNum.setPosition(mFreeBg.getX() + (mFreeBg.getWidth() - mAssistantNum.getWidth()) / 2, 40);
									
									// 修改这个城市相关部分相关
									mBuildingSprites[tentID - 1].setTextureRegion(GameContext.getResourceFacade().getTextureRegion(getCityAppearance(0)));
									for( int j = 0; j < mTentsDatas.size(); j++ ){
										if(mTentsDatas.get(j).getTentID() == tentID){
											// Resets the tent to idle: no escort, no time, no
											// general. isCountDown is turned off so
											// onManagedUpdate leaves mShowTime alone.
											mTentsDatas.get(j).setScortState((byte)0);
											mTentsDatas.get(j).setScortTime(0);
											mTentsDatas.get(j).setAssistantNum(assistantNum);
											mTentsDatas.get(j).setZhuJiangID(0);
											isCountDown[tentID - 1] = false;
											if ( mTotalEscortTimes - mTentsDatas.get(j).getDayLeftTimes() < 1 ) {
												mCountDowns[tentID - 1].setText(International.getString(R.string.husong_escort_finish));
											} else {
												mCountDowns[tentID - 1]
														.setText(International.getString(R.string.husong_free_time, Integer
																.valueOf(mTotalEscortTimes - mTentsDatas.get(j).getDayLeftTimes())));
											}
											refreshTentNameSprite(tentID - 1);
										}
									}
									// Passing 0 hides the tent's flag.
									refreshTentData(tentID - 1, 0);
									GameContext.toast("护送成功奖励" + num + "金币");
									// Adds the gold locally and then broadcasts
									// game_resource_update.
									GameResourceProxy.getInstance().offset(GameResourceType.gold, num);
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, 0, 0, 0);
									canRefresh = true;
								}
							}).start();
						}
						
					}
				} else {
					GameContext.toast("护送奖励领取失败！");
					AndLog.d(TAG, "护送奖励领取失败！");
				}
			}

			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("护送奖励领取失败！");
				AndLog.d(TAG, "护送奖励领取失败！");
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d(TAG, "联网不成");
			e.printStackTrace();
		}
		}else{
			GameContext.showNetWorkConnectionDialog();
		}
	}
	public ArrayList<EscortPlayerRecord> getEscortRecord( Response response ){

		ArrayList<EscortPlayerRecord> mEscortRecords = new ArrayList<EscortPlayerRecord>();
		ArrayList<Field> records = response.getFields((byte) 11);
		for(int i = 0; i < records.size(); i++){
			ByteStreamReader reader = new ByteStreamReader(records.get(i).getValue());
			String escortName = reader.getString();
			int beEscortUID = reader.getInt();
			int rewardNum = reader.getInt();
			EscortPlayerRecord escortPlayerRecord = new EscortPlayerRecord();
			escortPlayerRecord.setEscortName(escortName);
			escortPlayerRecord.setBeEscortUID(beEscortUID);
			escortPlayerRecord.setRewardNum(rewardNum);
			mEscortRecords.add(escortPlayerRecord);
		}
		AndLog.d(TAG, "mEscortRecords=" + mEscortRecords.size());
		
		return mEscortRecords;
		
	}
	public class AnouncementListViewAdapter implements AndListView.AndListAdapter {
		/**
		 * Wraps the caller's list itself, so every add, set, remove or clear through the adapter
		 * changes that list, which here is the shared mAnounceListViews.
		 */
		private ArrayList<AnouncementListViewItem> msgViews;
		/**
		 * Space between items, 30 by default unless setGap changes it.
		 */
		private int mGap = 30;

		public AnouncementListViewAdapter( ArrayList<AnouncementListViewItem> msgViews ) {
			this.msgViews = msgViews;
		}

		public void setGap( int mGap ) {
			this.mGap = mGap;
		}

		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView( int position ) {
			return msgViews.get(position);
		}

		@Override
		public int getGap() {
			return this.mGap;
		}

		public ArrayList<AnouncementListViewItem> getListViewItems() {
			return this.msgViews;
		}

		public void addListViews( AnouncementListViewItem mgListView ) {
			this.msgViews.add(mgListView);
		}

		public void addListViews( AnouncementListViewItem msgListView, int index ) {
			this.msgViews.add(index, msgListView);
		}

		public void changeListItem( AnouncementListViewItem newItem, int index ) {
			this.msgViews.set(index, newItem);
		}

		public void deleteListViews( int index ) {
			this.msgViews.remove(index);
		}

		public void clear() {
			this.msgViews.clear();
		}
	}

	public class AnouncementListViewItem extends AndviewContainer {
		private ChangeableText anounceText;

		public AnouncementListViewItem( EscortPlayerRecord anouncements ) {
			// Formats the husong_success string with the escort name, the escorted name and the
			// reward.
			String name1 = anouncements.getEscortName();
			String name2 = anouncements.getBeEscortName();
			int reward = anouncements.getRewardNum();
			anounceText = new ChangeableText(0, 0, ResourceFacade.font_yellow_22, International.getString(
					R.string.husong_success, name1, name2, reward));

			attachChild(anounceText);
		}

		@Override
		public float getWidth() {
			return anounceText.getWidth();
		}
	}

	
}
