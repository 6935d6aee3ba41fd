/*
 * Runs the ranking screen: the player's own place, claimable gold and remaining challenges on the
 * left, and on the right a scrolling strip of big-climb announcements, the fight records and a
 * ranked list of other players. The constructor builds every panel from an ArmoryDatas snapshot.
 * While the state is SHOW_IN_ARMORY, onManagedUpdate calls refreshView every 10 seconds;
 * refreshView re-requests the data, and the response sets refresh flags that a later run consumes.
 * Row buttons either show an opponent's lineup (playerListInfoRequest) or chain requestFightPlayer
 * into getCanbeFight to start a battle. The shared isCanClick flag lets only one of these requests
 * be in flight at a time.
 */
package com.valmetor.game.uc.armory;

import android.os.SystemClock;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarPart;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.FriendsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.NumberEntity.Color;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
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
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Registers itself with the game event dispatcher in the constructor, so onEvent receives
 * refresh_armory_view pushes for as long as the scene lives.
 */
public class ArmoryScene extends AndviewContainer implements GameEventListener {
	private final String TAG = "ArmoryScene";
	/**
	 * Digit entity for the player's own place. Its width changes with the number of digits, so the
	 * suffix sprite after it is placed again on every change.
	 */
	private ColorfulNumber mRankEntity = new ColorfulNumber("jm_avatarlvno_s_");
	private NumberEntity mAwardResourceEntity;
	private ChangeableText mMaxChallengeTimes;
	private Sprite mRankSprite1;
	private Sprite mRankSprite2;
	private Sprite mRankSprite3;
	/**
	 * Remaining challenges. Challenge and revenge buttons read it at click time, so a purchase
	 * takes effect without rebuilding the rows.
	 */
	private int maxChallengeTimes = 0;
	private AnimButton mSupplyTimes;
	private AnimButton mGetAward;
	/**
	 * Only SHOW_IN_ARMORY lets the 10-second poll in onManagedUpdate run. Battle and lineup
	 * screens switch to NOTSHOW_IN_ARMORY so the poll stops while they are open.
	 */
	public static final byte NOTSHOW_IN_ARMORY= 0;
	public static final byte SHOW_IN_ARMORY = 1;
	private AndView mResourceIcon;
	private byte mState;
	/**
	 * Index 0 is the award button background and index 1 is the supply button background; both are
	 * created by initButtonsBg.
	 */
	private Sprite[] buttonBg_Sprites = new Sprite[2];
	/**
	 * Last opponent saved by initAvaterFigure; playerListInfoRequest hands it to
	 * ArmoryStageSprite.
	 */
	private FriendPlayer mFriendPlayer;

	/**
	 * Backing list for the announcement strip. Every AnouncementListViewAdapter built here wraps
	 * this same list object, so clearing it empties whichever adapter is current.
	 */
	private ArrayList<AnouncementListViewItem> mAnounceListViews = new ArrayList<AnouncementListViewItem>();
	private AndListView mAnouncementListView;
	private Text mSystemAnnouncementText;

	private ArrayList<MsgListViewItem> mChallengeListViews = new ArrayList<MsgListViewItem>();
	private AndListView mChallengeListView;

	private ArrayList<PlayerInfoListViewItem> mPlayerListViews = new ArrayList<PlayerInfoListViewItem>();
	private AndListView mPlayerInfoListView;
	private Scene mBackScene;
	/**
	 * Props list passed to BattleTools when a fight starts; initial capacity 4.
	 */
	private ArrayList<SkillOrProp> mTakenProps = new ArrayList<SkillOrProp>(4);
	/**
	 * Chief equipment parsed by the latest initAvaterFigure call. It is cleared at the start of
	 * each parse and then worn by the opponent user that the request callbacks build.
	 */
	private ArrayList<Equip> equips = new ArrayList<Equip>();

	/**
	 * Opponent built by requestFightPlayer and passed on to getCanbeFight.
	 */
	private MapPlayer mapPlayer;

	/**
	 * Position of the player's own entry in the place-sorted list. It chooses which rows can be
	 * challenged and how far the list scrolls at first. If the player's place is not in the list,
	 * the previous value stays (0 at first).
	 */
	private int playerIndex;

	private int place = 0;
	private int goldNum = 0;
	private byte dayBuyTimes;
	/**
	 * Click handlers clear this flag before sending a request, and that request's callbacks set it
	 * back to true, so a second tap is ignored while a request is pending.
	 */
	private boolean isCanClick = true; //是否可点击
	/**
	 * Guidance popup shown by onManagedUpdate. It is faded out and detached after four seconds.
	 */
	private AndviewContainer tips = null;
	/**
	 * Set from outside through setShowToast and consumed by the next onManagedUpdate, which clears
	 * it and shows the guidance popup once.
	 */
	private boolean isShowToast = false;	

	/**
	 * The sendRequestArmoryDatas response sets these four flags when its data differs, and
	 * refreshView clears and acts on them.
	 */
	private boolean isRefreshAnnounces = false;
	private boolean isRefreshFightRecords = false;
	private boolean isRefreshEnemyList = false;
	private boolean isRefreshPlayerInfo = false;

	/**
	 * Snapshot that supplies all lists and counters. onEvent replaces it, and the polling response
	 * writes into it through its setters.
	 */
	private ArmoryDatas armoryDatas;
	private ArrayList<ArmoryFightRecord> fightRecordList;
	private ArrayList<ArmoryFightRecord> anouncementList;
	private ArrayList<MapPlayer> mMapPlayers;
	/**
	 * elapsedRealtime in milliseconds when the 10-second poll timer last restarted.
	 */
	private long mCountTimeStamp;
	/**
	 * Reconnect dialog. It is non-null while one is queued, so repeated offline polls do not stack
	 * dialogs. Its OK handler sets it back to null.
	 */
	private LRSGDialog mDialog;

	/**
	 * Copies the counters before the init calls because initPlayerRank reads place, goldNum and
	 * maxChallengeTimes. Each list view is created before its refresh method, which fills it.
	 */
	public ArmoryScene(Scene backScene, ArmoryDatas mAramoryDatas) {
		GameContext.getGameEventDispatcher().registerListener(this);
		mBackScene = backScene;
		armoryDatas = mAramoryDatas;
		fightRecordList = armoryDatas.getFightRecord();//获取战报

		anouncementList = armoryDatas.getAnnouceSystem();//系统通告
		mMapPlayers = armoryDatas.getMapPlayers();//获取武林榜好友信息

		place = armoryDatas.getPlayerRank();//获取名次      
		goldNum = armoryDatas.getGoldCanBeGet();//获取可以领取的金币
		maxChallengeTimes = armoryDatas.getLeftFightTimes();//获取剩余的挑战次数

		initBackgroud();

		initPlayerRank();
		initFightRecordListView();
		refreshFightRecordListView();
		initSystemAnnounce();
		refreshSystemAnnounce();

		initEnemyInfoPanel();
		refreshEnemyInfoPanel();

		// 120 is the row gap from PlayerInfoListViewAdapter. For example, playerIndex 5 scrolls
		// 360 pixels, so two rows stay above the player's own row.
		if(playerIndex > 2){
			mPlayerInfoListView.scrollByVertical((playerIndex - 2)*120);
		}

		initButtons();

		// Starts the poll timer; everything is built at this point.
		setState(SHOW_IN_ARMORY);

		UiTools.showLoadingView(false);
	}

	public byte getState() {
		return mState;
	}

	/**
	 * The timer restarts only when entering the shown state, so the first poll after returning
	 * from a battle comes 10 seconds later.
	 */
	public void setState(byte state) {
		mState = state;
		if(state==SHOW_IN_ARMORY){
			mCountTimeStamp=SystemClock.elapsedRealtime();
		}
	}

	public boolean isShowToast() {
		return isShowToast;
	}
	public void setShowToast(boolean isShow) {
		isShowToast = isShow;
	}
	/**
	 * Two dark panels 397 high at y 64. The left one spans x 20–260 and the right one x 272–778,
	 * leaving a 12-pixel gap.
	 */
	private void initBackgroud() {
		AndviewContainer mLeftBlackGrayBg = UiTools.getBlackGrayRect(240, 397);
		mLeftBlackGrayBg.setPosition(20, 64);
		this.attachChild(mLeftBlackGrayBg);

		AndviewContainer mRightBlackGrayBg = UiTools.getBlackGrayRect(506, 397);
		mRightBlackGrayBg.setPosition(272, 64);
		this.attachChild(mRightBlackGrayBg);
	}

	/**
	 * The rank line is a label sprite, the place digits and a suffix sprite. The suffix is placed
	 * 2 pixels past the digits' right edge, so it must be positioned after setNumber has fixed
	 * their width.
	 */
	private void initPlayerRank() {
		mRankSprite1 = new Sprite(30, 75, GameContext.getResourceFacade().getTextureRegion("yx_tian.png"));
		this.attachChild(mRankSprite1);

		mRankEntity.setNumber(place);
		mRankEntity.setPosition(112,79);
		this.attachChild(mRankEntity);

		mRankSprite2 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_meng.png"));
		mRankSprite2.setPosition(mRankEntity.getWidth() + mRankEntity.getX() + 2, 76);
		this.attachChild(mRankSprite2);


		mRankSprite3 = new Sprite(30, 112, GameContext.getResourceFacade().getTextureRegion("yx_leiji.png"));
		this.attachChild(mRankSprite3);

		mResourceIcon = new Sprite(30, 145, GameContext.getResourceFacade().getTextureRegion("tb072.png"));
		this.attachChild(mResourceIcon);

		mAwardResourceEntity = new NumberEntity(Color.pink, goldNum, false);
		// The gold number starts at the icon's right edge, next to the icon.
		mAwardResourceEntity.setPosition(mResourceIcon.getWidth() + mResourceIcon.getX(), 152);
		this.attachChild(mAwardResourceEntity);

		mMaxChallengeTimes = new ChangeableText(30, 284, ResourceFacade.font_white_22, International.getString(R.string.armory_challenge, maxChallengeTimes));
		mMaxChallengeTimes.setWidth(300);
		this.attachChild(mMaxChallengeTimes);
	}

	/**
	 * Besides updating the numbers, moves the suffix sprite again because the digit count can
	 * change. For example, going from place 9 to place 10 adds a digit and pushes the suffix
	 * right.
	 */
	private void refreshPlayerRankDatas() {
		if(armoryDatas != null) {

			// Entity changes are posted to the update thread, to run at the start of its next step.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mRankEntity.setNumber(place);
					mRankSprite2.setPosition(mRankEntity.getWidth() + mRankEntity.getX() + 2, 76);

					mAwardResourceEntity.setNumber(Color.pink, goldNum);
					mMaxChallengeTimes.setText(International.getString(R.string.armory_challenge, maxChallengeTimes));
				}
			});
		}

	}


	/**
	 * The announcement strip is a 358×23 horizontal list placed 2 pixels right of the header text,
	 * level with it.
	 */
	private void initSystemAnnounce() {
		Sprite mAnnounceBg = new Sprite(279, 70, GameContext.getResourceFacade().getTextureRegion("yx_system.png"));
		this.attachChild(mAnnounceBg);

		Sprite mAnnounceIcon = new Sprite(279, 69, GameContext.getResourceFacade().getTextureRegion("xy_trumpet.png"));
		this.attachChild(mAnnounceIcon);

		mSystemAnnouncementText = new Text(305, 70, ResourceFacade.font_yellow_22, International.getString(R.string.lucky_egg_announcement));
		this.attachChild(mSystemAnnouncementText);
		AnouncementListViewAdapter anounceViewAdapter = new AnouncementListViewAdapter(mAnounceListViews);
		mAnouncementListView = new AndListView(358, 23, true, ScrollViewport.Direction.horizontal, anounceViewAdapter);
		
		this.attachChild(mAnouncementListView);
		mAnouncementListView.setPosition(mSystemAnnouncementText.getX() + mSystemAnnouncementText.getWidth() + 2, mSystemAnnouncementText.getY());
	}

	/**
	 * Rebuilds the strip items from anouncementList, keeping only records that climbed at least
	 * 100 places. For example, current 150 and target 30 is a climb of 120 and is shown; current
	 * 120 and target 40 is a climb of 80 and is skipped.
	 */
	private void refreshSystemAnnounce() {
		AndLog.d(TAG, "anouncementList.size()=" + anouncementList.size());
		int size = anouncementList.size();
		
		mAnounceListViews.clear();
		if(anouncementList!=null&&size>0){
			for(ArmoryFightRecord anounce:anouncementList){
				AndLog.d(TAG, "anounce place="+(anounce.getCurPlace()-anounce.getTargetPlace()));
				if((anounce.getCurPlace()-anounce.getTargetPlace())>=100){
					AnouncementListViewItem mView = new AnouncementListViewItem(anounce);

					AndLog.d(TAG, "anounce="+anounce.getGainerName());
					mAnounceListViews.add(mView);
					AndLog.d(TAG, "anouncementList.add");
				}
			}
		}
		AndLog.d(TAG, "listview size="+mAnounceListViews.size());
		// A new adapter is set and the strip is laid out and scrolled only when at least one
		// record qualifies.
		if(mAnounceListViews.size()>0){
			mAnouncementListView.setAdapter(new AnouncementListViewAdapter(mAnounceListViews));
			mAnouncementListView.setScrollBarEnable(false);
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() {
					mAnouncementListView.reLayout();
					// After reLayout the strip sits flush against the header text, without the
					// 2-pixel offset used in initSystemAnnounce.
					mAnouncementListView.setX(mSystemAnnouncementText.getX() + mSystemAnnouncementText.getWidth());
					if(mAnounceListViews.size()<=5){
						// The distance is the view width 358 plus the item gap 30. The second
						// argument is 2 for up to five items and 5 for more.
						mAnouncementListView.scrollByHorizontal(358+30, 2);
					} else {
						mAnouncementListView.scrollByHorizontal(358+30, 5);
					}
				}
			});
		}
	}

	/**
	 * The opponent list is 500×356 and scrolls vertically. It is registered as a touch area so the
	 * buttons inside rows receive touches.
	 */
	private void initEnemyInfoPanel() {
		PlayerInfoListViewAdapter localPlayerInfoAdapter = new PlayerInfoListViewAdapter(mPlayerListViews);

		mPlayerInfoListView = new AndListView(500, 356, true, ScrollViewport.Direction.vertical, localPlayerInfoAdapter);
		this.attachChild(mPlayerInfoListView);
		this.registerTouchArea(mPlayerInfoListView);

	}

	/**
	 * Sorts mMapPlayers in place by ascending place, finds the player's own index, then builds one
	 * row per entry, marking each row as challengeable or not.
	 */
	private void refreshEnemyInfoPanel() {
		AndLog.d(TAG, "mMapPlayers.size()=" + mMapPlayers.size());
		mPlayerListViews.clear();

		if(mMapPlayers!=null&&mMapPlayers.size()>0){
			for(MapPlayer student:mMapPlayers){
				AndLog.d(TAG, "place0="+student.getPlace());
			}
			// Compares by the sign of the place difference, so place 1 comes first.
			Collections.sort(mMapPlayers, new Comparator<MapPlayer>() {

				@Override
				public int compare(MapPlayer obj1, MapPlayer obj2) {
					int place = obj1.getPlace()-obj2.getPlace();
					return place > 0 ? 1 : (place < 0 ? -1 : 0);
				}
			});
			for(MapPlayer student:mMapPlayers){
				AndLog.d(TAG, "place1="+student.getPlace());
			}
			// When several entries share the player's place, the last one wins.
			for(int i=0;i<mMapPlayers.size();i++){
				if(mMapPlayers.get(i).getPlace()==place){
					playerIndex = i;
				}
			}

			for(int i=0;i<mMapPlayers.size();i++){
				if(mMapPlayers.get(i).getPlace()==100){
				}
			}
			AndLog.d(TAG, "playerIndex="+playerIndex);
			if(playerIndex>=0){
				// 名次为100、50、20的玩家始终可以挑战
				if(playerIndex-5>=0){
					for(int i=0;i<playerIndex-5;i++){
						if(mMapPlayers.get(i).getPlace()==100){
							PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),true);
							mPlayerListViews.add(mView);
						}else if(mMapPlayers.get(i).getPlace()==50){
							PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),true);
							mPlayerListViews.add(mView);
						}else if(mMapPlayers.get(i).getPlace()==20){
							PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),true);
							mPlayerListViews.add(mView);
						}else {
							PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),false);
							mPlayerListViews.add(mView);
						}
						AndLog.d(TAG, "mPlayerListViews.add(mView)");
					}
					for(int i= (playerIndex-5);i<playerIndex;i++){
						PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),true);
						mPlayerListViews.add(mView);
						AndLog.d(TAG, "mPlayerListViews.add(mView)");
					}
					for(int i=playerIndex;i<mMapPlayers.size();i++){
						if(mMapPlayers.get(i).getPlace()==100){
							PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),true);
							mPlayerListViews.add(mView);
						}else if(mMapPlayers.get(i).getPlace()==50){
							PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),true);
							mPlayerListViews.add(mView);
						}else if(mMapPlayers.get(i).getPlace()==20){
							PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),true);
							mPlayerListViews.add(mView);
						}else {
							PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),false);
							mPlayerListViews.add(mView);
						}
						AndLog.d(TAG, "mPlayerListViews.add(mView)");
					}
				} else {
					for(int i=0;i<playerIndex;i++){
						PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),true);
						mPlayerListViews.add(mView);
					}
					for(int i=playerIndex;i<mMapPlayers.size();i++){
						PlayerInfoListViewItem mView = new PlayerInfoListViewItem(mMapPlayers.get(i),false);
						mPlayerListViews.add(mView);
					}
				}
			}	
		}

		// The new adapter wraps the same mPlayerListViews list. Layout and the final position
		// (280, 98) run on the update thread.
		mPlayerInfoListView.setAdapter(new PlayerInfoListViewAdapter(mPlayerListViews));
		mPlayerInfoListView.setScrollBarEnable(true);
		
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				mPlayerInfoListView.reLayout();
				mPlayerInfoListView.setPosition(280, 98);
			}
		});
	}

	/**
	 * Creates one button background per slot. They must exist before initButtons assigns them.
	 */
	private void initButtonsBg() {
		for (int i = 0; i < buttonBg_Sprites.length; i++) {
			buttonBg_Sprites[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
		}
	}

	/**
	 * 领取奖励  
	 */
	private void getGoldFromResponse(){
		// Sends the user id in field 10. Success needs response code 0 and a result byte of 0 in
		// field 10. On success, pending gold moves into the player's gold, so the next tap finds
		// goldNum at 0 and sends nothing.
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.armory_get_gold_request);

			int uid = GameConfigs.getUserId();
			request.addField(new Field((byte)10, uid));
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					isCanClick = true;
					GameContext.toast("领取奖励失败！");
					AndLog.d(TAG, "领取奖励失败");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if (responseCode == 0) {
						byte result = response.getField((byte)10).getByte();
						if (result == 0) {
							GameContext.toast("领取奖励成功！");
							// On success the pending gold goes to the player's gold and is zeroed locally, not refetched.
							GameResourceProxy.getInstance().offset(GameResourceType.gold, goldNum);
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
							goldNum = 0;
							mAwardResourceEntity.setNumber(Color.pink, 0);
							isCanClick = true;
						} else if(result == 1) {
							isCanClick = true;
							GameContext.toast("领取奖励失败！");
						}
					}  else {
						isCanClick = true;
						GameContext.toast("领取奖励失败！");
						AndLog.d(TAG, "领取奖励失败");
					}
				}
			};

			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		}
		else
		{
			isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * 请求补充次数  
	 */
	private void getDayBuyTimesFromResponse(){
		// Asks the server how many purchases were made today (field 10). At 5 or more it only
		// shows a toast; otherwise it queues a dialog offering 3 challenges. isCanClick is reset
		// before the dialog, so the dialog's own purchase is not gated.
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.armory_daybuy_times_request);

			int uid = GameConfigs.getUserId();
			request.addField(new Field((byte)10, uid));
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					isCanClick = true;
					GameContext.toast("补充次数请求失败！");
					AndLog.d(TAG, "补充次数请求失败！");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if (responseCode == 0) {
						dayBuyTimes = response.getField((byte)10).getByte();
						AndLog.d(TAG, "dayBuyTimes="+dayBuyTimes);
						isCanClick = true;
						if(dayBuyTimes>=5) {
							GameContext.toast("您今天补充的挑战次数已达上限，请明天继续战斗吧！");

						} else {
							// The price for three challenges is three times the unit price; for
							// example, a unit price of 20 gives 60.
							int moneycost = PriceManager.getInstance().getBuyWorldHerosCountPrice() * 3;
							LRSGDialog dialog = new LRSGDialog(International.getString(R.string.buy_resource),
									getDialogContainer(3,moneycost),
									International.getString(R.string.pay_money), true);
							dialog.setListener(new LRSGDialog.DialogListener() {
								@Override
								public void onOkClicked() {
									// Checks money locally before sending the purchase. A
									// shortfall opens the not-enough view with the total needed
									// and sends nothing.
									if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < moneycost){
										GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
										if(view != null){
											view.setTotalNeedResourceNum(moneycost);
											view.show();
										}

										return;
									}

									getFightTimesFromResponse(3,moneycost);
								}
								@Override
								public void onDismissed() {
									super.onDismissed();
								}
							});
							dialog.setIsShowMask(false);
							DialogQueue.enqueue(dialog);
						}
					}  else {
						isCanClick = true;
						GameContext.toast("补充次数请求失败！");
						AndLog.d(TAG, "补充次数请求失败！");
					}
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		} else {
			isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * Buys `times` challenges for `money`. Success needs response code 0 and a result of 0 in
	 * field 10. Field 12 then holds the new remaining count and field 13 holds today's purchase
	 * count.
	 */
	private void getFightTimesFromResponse(final int times, final int money) {	
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.armory_get_supply_times_request);

			request.addField(new Field((byte)10, 19));//地图ID         武林榜设置为19
			request.addField(new Field((byte)11, 1));//热点ID  
			request.addField(new Field((byte)12, 1));//购买次数增加
			request.addField(new Field((byte)13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));//当前金钱数
			request.addField(new Field((byte)14, money));//消耗资源
			request.addField(new Field((byte)15, 1));//资源类型
			request.addField(new Field((byte)16, times));//购买的次数			
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("购买次数失败！");
					AndLog.d(TAG, "补充次数失败！");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if (responseCode == 0) {
						byte result = response.getField((byte)10).getByte();
						AndLog.d(TAG, "result="+result);
						if(result==0){
							int  leftTimes = response.getField((byte)12).getInt();		
							dayBuyTimes = response.getField((byte)13).getByte();
							AndLog.d(TAG, "money=" + money);
							AndLog.d(TAG, "leftTimes=" + leftTimes);
							AndLog.d(TAG, "dayBuyTimes=" + dayBuyTimes);

							// The money deduction and the resource-update event run on a separate
							// thread, while the label and the list are updated in the callback
							// itself.
							new Thread(new Runnable() {
								@Override
								public void run() {

									GameResourceProxy.getInstance().offset(GameResourceType.money, -money);
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
								}
							}).start();

							// The server's remaining count replaces the local one, not local count
							// plus times.
							maxChallengeTimes = leftTimes;								
							mMaxChallengeTimes.setText(International.getString(R.string.armory_challenge, leftTimes));	
							refreshEnemyInfoPanel();
							GameContext.toast("购买次数成功！");
						} else if (result == 1) {
							GameContext.toast("购买次数失败！");
						}
					}  else {
						GameContext.toast("购买次数失败！");
						AndLog.d(TAG, "补充次数失败！");
					}
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		}
		else
		{
			GameContext.showNetWorkConnectionDialog();
		}
	}
	/**
	 * The award button sends a request only when the gate is open and gold is pending. The supply
	 * button only needs the gate.
	 */
	private void initButtons() {
		initButtonsBg();

		mGetAward = new AnimButton(82,83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				super.onClick(andButton3);
				if(isCanClick){					
					if(goldNum>0){
						isCanClick = false;
						getGoldFromResponse();
					}
				}
			}
		};
		mGetAward.setNormalBg(buttonBg_Sprites[0]);
		Sprite mAwardBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_award.png"));
		mGetAward.setContent(mAwardBg);
		mGetAward.setPosition(46, 194);
		this.attachChild(mGetAward);
		this.registerTouchArea(mGetAward);


		mSupplyTimes = new AnimButton(82,83) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				super.onClick(andButton3);
				if(isCanClick){	
					isCanClick = false;
					getDayBuyTimesFromResponse();
				}
			}
		};
		mSupplyTimes.setNormalBg(buttonBg_Sprites[1]);
		Sprite mSupplyBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_meat.png"));
		mSupplyTimes.setContent(mSupplyBg);
		mSupplyTimes.setPosition(153, 194);
		this.attachChild(mSupplyTimes);
		this.registerTouchArea(mSupplyTimes);



	}

	/**
	 * Builds the body of the purchase dialog. The cost line is laid out in a chain: text, then
	 * icon, then cost number, then count message, with the icon's top at y 65.
	 */
	private AndviewContainer getDialogContainer(int times,int mMoneyNum){
		AndviewContainer content = new AndviewContainer(433, 289);
		Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));

		Text mPay = new Text(45, 0, ResourceFacade.font_brown_24, International.getString(R.string.armory_add_times_by_money));
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, mMoneyNum, false);
		ChangeableText messageText = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.armory_one_time_buy, times));
		// The today's-total line is formatted with dayBuyTimes*3, three challenges per purchase;
		// for example, 2 purchases show 6.
		ChangeableText hasAdd = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.armory_add_times_today, dayBuyTimes*3));
		ChangeableText addTip = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.armory_add_times_auto));

		// mPay already has x 45 from its constructor, so the icon's x can be computed before mPay
		// gets its final y.
		moneyIcon.setPosition(mPay.getX() + mPay.getWidth() + 3, 65);
		// Centres the text vertically on the icon, then moves it 3 pixels lower.
		mPay.setPosition(45, moneyIcon.getY() + (moneyIcon.getHeight() - mPay.getHeight()) / 2 + 3);
		moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth() + 10, moneyIcon.getY() + moneyIcon.getHeight()/2 - moneyCostEntity.getHeight()/2);
		messageText.setPosition(moneyCostEntity.getX() + moneyCostEntity.getWidth() + 3, mPay.getY());
		hasAdd.setPosition(mPay.getX() + mPay.getWidth()-30, moneyIcon.getY() + moneyIcon.getHeight() + 10);
		addTip.setPosition(30, hasAdd.getY() + hasAdd.getHeight() + 10);

		content.attachChild(mPay);
		content.attachChild(hasAdd);
		content.attachChild(moneyIcon);
		content.attachChild(moneyCostEntity);
		content.attachChild(messageText);
		content.attachChild(addTip);

		return content;
	}

	/**
	 * The fight-record list is 230×133, vertical and touch-registered so it can be scrolled.
	 */
	private void initFightRecordListView() {
		MsgListViewAdapter mMsgAdapter = new MsgListViewAdapter(mChallengeListViews);
		mChallengeListView = new AndListView(230, 133, true, ScrollViewport.Direction.vertical, mMsgAdapter);
		this.attachChild(mChallengeListView);
		this.registerTouchArea(mChallengeListView);
	}

	/**
	 * Null records are skipped. Layout and the final position (30, 323) run on the update thread.
	 */
	private void refreshFightRecordListView() {
		mChallengeListViews.clear();
		if(fightRecordList!=null&&fightRecordList.size()>0){
			for(ArmoryFightRecord record:fightRecordList){
				if(record!=null){
					MsgListViewItem mView = new MsgListViewItem(record);
					mChallengeListViews.add(mView);
					AndLog.d(TAG, "mChallengeListViews.add(mView)");
				}
			}
		}
		mChallengeListView.setAdapter(new MsgListViewAdapter(mChallengeListViews));
		mChallengeListView.setScrollBarEnable(true);
		
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				mChallengeListView.reLayout();
				mChallengeListView.setPosition(30, 323);
			}
		});
	}

	/**
	 * Parses the chief entries in fields tagged 0x3c. Each entry starts with id, name, country,
	 * level, six stat ints, order, activity and an equipment bitmask. It returns the last entry
	 * parsed: null when there are none or when parsing throws.
	 */
	private AssistantFigure initAvaterFigure(Response response) {
		ArrayList<Field> playerList = response.getFields((byte)0x3c);
		equips.clear();
		AssistantFigure avatarFigure = null;
		FriendsDatabase mDatabase = GameContext.getFriendsDatabase();
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		AndLog.d(TAG, "initAvaterFigure.size="+playerList.size());
		try {
			for (int i = 0; i < playerList.size(); i++) {
				// Reads are strictly sequential, so each read must match the server's byte layout
				// or every later field is misread.
				ByteStreamReader reader = new ByteStreamReader(playerList.get(i).getValue());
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
				byte activity = reader.getByte();
				byte equipInfo = reader.getByte();         //按位标记下发的装备：头盔、衣甲、马匹、兵器、头发、眼睛、嘴巴
				byte index = 1;
				byte friendType ;
				User user = new User(userid,nickName);
				AssistantFigure assistantFigure = new AssistantFigure(user, country);
				AvatarFigure tempAvatarFigure = user.getAvatarFigure();
				AndLog.d(TAG, "userid:"+userid +"  nickname:"+nickName);
				AndLog.d(TAG, "max life="+ maxLife);
				AndLog.d(TAG, "life="+ life);
				AndLog.d(TAG, "max army="+maxArmy);
				String head;
				String cloths;
				String hair;
				String horse;
				String mouth;
				String eye;
				String eyeBrow;
				String weapon;
				short clothLevel;
				short headLevel;
				short horseLevel;
				short weaponLevel;
				AndLog.d(TAG, "level="+level);
				// Bits 0–6 (mask values 1, 2, 4 … 64) stand for head, clothes, horse, weapon,
				// hair, eye and mouth. Only items whose bit is set are present, in bit order. For
				// example, mask 0x0B reads head, clothes and weapon.
				for(int j=0;j<7;j++){
					int result = index & equipInfo;
					if(result == index){

						switch (j) {
						case 0:
							head = reader.getString();          			//头盔
							AndLog.d(TAG, "head :" +head);
							headLevel = reader.getShort();          			//头盔
							AndLog.d(TAG, "headLevel :" +headLevel);
							String[] heads = mEquipGenerateTable.getAnimBySid(head);
							// For ids below 10000, equipment takes the figure's own level. The
							// level sent with the item is still read first, so the stream stays
							// aligned.
							if (userid < 10000) {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte)0, head, heads[0], "", level));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)0, head, heads[0], "", level));
								equips.add(new Equip((byte)0, head, heads[0], "", level));
							}else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte)0, head, heads[0], "", headLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)0, head, heads[0], "", headLevel));
								equips.add(new Equip((byte)0, head, heads[0], "", headLevel));
							}
							break;
						case 1:
							cloths = reader.getString();      //衣甲
							AndLog.d(TAG, "cloth :" +cloths);
							clothLevel = reader.getShort();          	
							AndLog.d(TAG, "clothLevel :" + clothLevel);
							String[] cloth = mEquipGenerateTable.getAnimBySid(cloths);
							if (userid < 10000) {
								clothLevel = level;
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte)1, cloths, cloth[0], cloth[1], clothLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)1, cloths, cloth[0], cloth[1], level));
								equips.add(new Equip((byte)1, cloths, cloth[0], cloth[1], level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte)1, cloths, cloth[0], cloth[1], clothLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)1, cloths, cloth[0], cloth[1], clothLevel));
								equips.add(new Equip((byte)1, cloths, cloth[0], cloth[1], clothLevel));
							}
							break;
						case 2:
							horse = reader.getString();          			//马匹
							AndLog.d(TAG, "horse :" +horse);
							horseLevel = reader.getShort();          
							AndLog.d(TAG, "horseLevel :" +horseLevel);
							String[] horses = mEquipGenerateTable.getAnimBySid(horse);
							if (userid < 10000) {
								horseLevel = level;
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte)2, horse, horses[0], "", horseLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)2, horse, horses[0], "", level));
								equips.add(new Equip((byte)2, horse, horses[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte)2, horse, horses[0], "", horseLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)2, horse, horses[0], "", horseLevel));
								equips.add(new Equip((byte)2, horse, horses[0], "", horseLevel));
							}
							break;
						case 3:
							weapon = reader.getString();          			//兵器
							AndLog.d(TAG, "weapon :" +weapon);
							weaponLevel = reader.getShort();          	
							AndLog.d(TAG, "weaponLevel :" +weaponLevel);
							String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
							if (userid < 10000) {
								weaponLevel = level;
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte)3, weapon, weapons[0], "", weaponLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)3, weapon, weapons[0], "", level));
								equips.add(new Equip((byte)3, weapon, weapons[0], "", level));
							} else {
								assistantFigure.changeWithoutDatabaseVary(new Equip((byte)3, weapon, weapons[0], "", weaponLevel));
								tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)3, weapon, weapons[0], "", weaponLevel));
								equips.add(new Equip((byte)3, weapon, weapons[0], "", weaponLevel));
							}

							break;
						case 4:
							hair = reader.getString();      			//头发
							AndLog.d(TAG, "hair :" +hair);
							String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte)4, hair, hairs[0], ""));
							tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)4, hair, hairs[0], ""));
							equips.add(new Equip((byte)4, hair, hairs[0], ""));
							break;
						case 5:
							eye = reader.getString();          			//眼睛，眉毛服务器只传眼睛图片名，需处理
							AndLog.d(TAG, "eye :" +eye);
							String[] eyes = mEquipGenerateTable.getAnimBySid(eye);

							// The eye animation name supplies the eyebrow name: its first two
							// characters are replaced by "mm" (for example "ey12" becomes "mm12"),
							// and the result goes in slot 7.
							eyeBrow = "mm"+eyes[0].substring(2);

							Equip eyeBrowEquip = new Equip((byte)7, eye, eyeBrow, "");
							assistantFigure.changeWithoutDatabaseVary(eyeBrowEquip);
							tempAvatarFigure.changeWithoutDatabaseVary(eyeBrowEquip);
							equips.add(eyeBrowEquip);
							break;
						case 6:
							mouth = reader.getString();          			//嘴巴
							AndLog.d(TAG, "mouth :" +mouth);
							String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte)6, mouth, mouths[0], ""));
							tempAvatarFigure.changeWithoutDatabaseVary(new Equip((byte)6, mouth, mouths[0], ""));
							equips.add(new Equip((byte)6, mouth, mouths[0], ""));
							break;

						default:
							break;
						}					
					}
					// Shifting moves to the next item bit; the largest mask used, 64, still fits
					// in a byte.
					index = (byte) (index << 1);		
				}

				// These fields follow the optional items, so they can only be read after the mask
				// loop has consumed every present item.
				friendType = reader.getByte();
				int Level_Assisant = reader.getInt();
				int Exp_Assisant = reader.getInt();
				int mXGValue = reader.getInt();
				AndLog.d(TAG, "XGValue:" + mXGValue);

				assistantFigure.setAttrib(Player.Attrib.atk, atk); 
				assistantFigure.setAttrib(Player.Attrib.def, def ); 
				assistantFigure.setAttrib(Player.Attrib.life, life); 
				assistantFigure.setAttrib(Player.Attrib.army, army);
				assistantFigure.setAttrib(Player.Attrib.level, level); 

				assistantFigure.setMaxArmy(maxArmy);
				assistantFigure.setMaxHp(maxLife);
				assistantFigure.setGroup(country);
				assistantFigure.setOrderInWar(order);
				assistantFigure.setmXGValue(mXGValue);

				tempAvatarFigure.setAttrib(Player.Attrib.atk, atk); 
				tempAvatarFigure.setAttrib(Player.Attrib.def, def ); 
				tempAvatarFigure.setAttrib(Player.Attrib.life, life); 
				tempAvatarFigure.setAttrib(Player.Attrib.army, army);
				tempAvatarFigure.setAttrib(Player.Attrib.level, level); 

				tempAvatarFigure.setMaxArmy(maxArmy);
				tempAvatarFigure.setMaxHp(maxLife);
				tempAvatarFigure.setGroup(country);
				AndLog.i(TAG, "zhu order="+order);

				mFriendPlayer = new FriendPlayer(user);
				mFriendPlayer.setFriendType(friendType);	
				// The activity byte is scaled by 10 and cast back to a byte.
				mFriendPlayer.setActivity((byte) (activity*10));
				mFriendPlayer.setIsBeated(false);//是否被打过
				mFriendPlayer.setOrderInWar(order);
				// Each parsed chief is saved to the friends database as a FriendPlayer that has
				// not been beaten.
				mDatabase.saveFriend(mFriendPlayer);

				avatarFigure = assistantFigure;
			}
			return avatarFigure;
		} catch (Exception e){
			AndLog.e(TAG,e.toString());
		}
		return null;
	}

	/**
	 * Parses the assistant entries in fields tagged 0x3e: id, level, a 4-bit equipment mask,
	 * optional items with int levels, then stats, order and skill values. It returns an empty list
	 * when there are no entries and null when parsing throws.
	 */
	private ArrayList<AssistantFigure> initAssistantAvaterFigure(AssistantFigure figure, Response response) {
		ArrayList<Field> playerList = response.getFields((byte)0x3e);
		ArrayList<AssistantFigure> avatarFigures = new ArrayList<AssistantFigure>();

		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		AndLog.d(TAG, "initAssistantAvaterFigure.size="+playerList.size());
		try {
			for (int i = 0; i < playerList.size(); i++) {
				ByteStreamReader reader = new ByteStreamReader(playerList.get(i).getValue());

				int assistantID = reader.getInt();
				String assistantName = mAssistantsTable.getAssistantName(assistantID);
				User user = new User(assistantID,assistantName);
				AndLog.d(TAG, "assistantID="+assistantID);
				AndLog.d(TAG, "assistantName="+assistantName);
				ArrayList<Equip> assistantEquips = new ArrayList<Equip>();
				AssistantFigure assistantFigure = new AssistantFigure(user, assistantID);
				short level = reader.getShort();
				AndLog.d(TAG, "level="+level);
				// Only bits 0–3 exist here; unlike chief items, each item level is an int, not a
				// short.
				byte equipInfo = reader.getByte();//按位标记下发的装备：头盔、衣甲、马匹、兵器
				byte index = 1;
				for(int j=0;j<4;j++){
					int result = index & equipInfo;
					if (result == index) {
						String head;
						String cloths;
						String horse;
						String weapon;
						int weaponLevel;
						int horseLevel;
						int clothLevel;
						int headLevel;
						switch (j) {
						case 0:
							head = reader.getString();//头盔
							headLevel = reader.getInt();
							AndLog.d(TAG, "Level_Head:" +headLevel);
							String[] heads = mEquipGenerateTable.getAnimBySid(head);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte)0, head, heads[0], "", headLevel));
							assistantEquips.add(new Equip((byte)0, head, heads[0], "", headLevel));
							break;
						case 1:
							cloths = reader.getString();//衣甲
							clothLevel = reader.getInt();
							AndLog.d(TAG, "Level_Cloth:" +clothLevel);
							String[] cloth = mEquipGenerateTable.getAnimBySid(cloths);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte)1, cloths, cloth[0], cloth[1], clothLevel));
							assistantEquips.add(new Equip((byte)1, cloths, cloth[0], cloth[1], clothLevel));
							break;
						case 2:
							horse = reader.getString();//马匹
							horseLevel = reader.getInt();
							AndLog.d(TAG, "Level_Horse:" +horseLevel);
							String[] horses = mEquipGenerateTable.getAnimBySid(horse);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte)2, horse, horses[0], "", horseLevel));
							assistantEquips.add(new Equip((byte)2, horse, horses[0], "", horseLevel));
							break;
						case 3:
							weapon = reader.getString();	//兵器
							weaponLevel =  reader.getInt();          	
							AndLog.d(TAG, "Level_Weapon:" +weaponLevel);
							String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
							assistantFigure.changeWithoutDatabaseVary(new Equip((byte)3, weapon, weapons[0], "", weaponLevel));
							assistantEquips.add(new Equip((byte)3, weapon, weapons[0], "", weaponLevel));
							break;							
						default:
							break;
						}	
					}
					index = (byte) (index << 1);
				}

				int atk = reader.getInt();
				int def = reader.getInt(); 
				int hp = reader.getInt(); 
				int maxHp = reader.getInt();          	
				int army = reader.getInt();
				byte order = reader.getByte();
				int skillLevel = reader.getInt();
				int skillTeachLevel = reader.getInt();
				int skillExp = reader.getInt();
				int mXGValue = reader.getInt();

				// Records each assistant's skill-teach level by id. Callers clear the table before
				// this parse, so old opponents' entries do not stay.
				GameContext.setEnemySkillTeachLevelInfo(assistantID, skillTeachLevel);
				AndLog.i(TAG, "order="+order);
				// The level read above is stored as the assistant's quality.
				assistantFigure.setQuanlity(level);
				assistantFigure.setAttrib(Player.Attrib.atk, atk);
				assistantFigure.setAttrib(Player.Attrib.def, def);
				assistantFigure.setAttrib(Player.Attrib.life, hp);
				assistantFigure.setAttrib(Player.Attrib.army, army);
				assistantFigure.setOrderInWar(order);
				assistantFigure.setMaxHp(maxHp) ;
				assistantFigure.setmSkillLevel(skillLevel);
				assistantFigure.setmCurrentSkillExperence(skillExp);
				assistantFigure.setAssistantEquips(assistantEquips);
				assistantFigure.setmXGValue(mXGValue);

				AndLog.d(TAG, "maxHp="+ maxHp);
				AndLog.d(TAG, "hp="+ hp);
				for(int j=0;j<assistantEquips.size();j++){
					AndLog.d(TAG, "assistantEquips="+ assistantEquips.get(j));
				}
				avatarFigures.add(assistantFigure);
			}
			return avatarFigures;
		} catch (Exception e){
			AndLog.e(TAG,e.toString());
		}
		return null;
	}

	/**
	 * Sorts the list in place by ascending order in war and returns that same list.
	 */
	private ArrayList<AssistantFigure> resetOrder(ArrayList<AssistantFigure>  figures){
		Collections.sort(figures, new Comparator<AssistantFigure>() {

			@Override
			public int compare(AssistantFigure obj1, AssistantFigure obj2) {
				int place = obj1.getOrderInWar()-obj2.getOrderInWar();
				return place > 0 ? 1 : (place < 0 ? -1 : 0);
			}
		});
		return figures;
	}

	/**
	 * Fetches the opponent's full data, adds group bonuses, builds a MapPlayer and passes it to
	 * getCanbeFight. The loading view stays up until getCanbeFight or a failure hides it.
	 */
	private void requestFightPlayer(final MapPlayer player) {
		if(GameContext.getClient().isConnected()){
			UiTools.showLoadingView(true);
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.armory_rival_info_select_request2);

			int uid = (int) player.getUser().getID();

			request.addField(new Field((byte)10, GameConfigs.getUserId()));
			request.addField(new Field((byte)11, uid));//查询玩家ID
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					isCanClick = true;
					UiTools.showLoadingView(false);
					GameContext.toast("请求对手信息失败");
					AndLog.d(TAG, "1查询对手信息失败");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if (responseCode == 0) {
						AndLog.d(TAG, "success");
						AssistantFigure figure = initAvaterFigure(response);
						GameContext.clearEnemySkillTeachLevelInfo();
						ArrayList<AssistantFigure> avaterfigures = initAssistantAvaterFigure(figure, response);
						// The skill bonus is reset before the bonuses are summed, so bonuses from
						// an earlier opponent do not carry over.
						GameContext.mEnemySkillAddition = 0;
						// Each 0xb5 entry is id, type, subType and value. subType 4 adds to the
						// enemy skill bonus; 1, 2, 3 and 5 add to attack, defence, life and army
						// of the chief and of every assistant; any other subType changes nothing.
						// For example, two attack entries of 30 and 20 give each figure +50
						// attack.
						ArrayList<Field> groupAttribs = response.getFields((byte)0xb5);
						for(int i=0;i<groupAttribs.size();i++){
							ByteStreamReader reader = new ByteStreamReader(groupAttribs.get(i).getValue());
							@SuppressWarnings("unused")
							int id = reader.getInt();
							@SuppressWarnings("unused")
							byte type = reader.getByte();
							int subType = reader.getInt();
							int value = reader.getInt();

							if(subType == 4){
								GameContext.setEnemySkillAddition(GameContext.getEnemySkillAddition() + value);
							} else {
								switch(subType) {
								case 1:
									figure.setAttrib(Attrib.atk, figure.getAttrib(Attrib.atk) + value); 
									break;
								case 2:
									figure.setAttrib(Attrib.def, figure.getAttrib(Attrib.def) + value);
									break;
								case 3:
									figure.setAttrib(Attrib.life, figure.getAttrib(Attrib.life) + value);
									break;
								case 5:
									figure.setAttrib(Attrib.army, figure.getAttrib(Attrib.army) + value);
									break;
								}
								for(int j=0;j<avaterfigures.size();j++){
									AssistantFigure tempFigure = avaterfigures.get(j);
									switch(subType) {
									case 1:
										tempFigure.setAttrib(Attrib.atk, tempFigure.getAttrib(Attrib.atk) + value); 
										break;
									case 2:
										tempFigure.setAttrib(Attrib.def, tempFigure.getAttrib(Attrib.def) + value);
										break;
									case 3:
										tempFigure.setAttrib(Attrib.life, tempFigure.getAttrib(Attrib.life) + value);
										break;
									case 5:
										tempFigure.setAttrib(Attrib.army, tempFigure.getAttrib(Attrib.army) + value);
										break;
									}
								}
							}
						}
						AndLog.d(TAG, "figure.ID="+figure.getUser().getID());
						// The stats are copied onto a new User so the opponent taken into battle
						// is separate from the parsed figure.
						User user = new User(figure.getUser().getID(),figure.getNickName());
						user.getAvatarFigure().setAttrib(Attrib.life, figure.getAttrib(Attrib.life));
						user.getAvatarFigure().setAttrib(Attrib.army, figure.getAttrib(Attrib.army));
						user.getAvatarFigure().setAttrib(Attrib.atk, figure.getAttrib(Attrib.atk));
						user.getAvatarFigure().setAttrib(Attrib.def, figure.getAttrib(Attrib.def));
						user.getAvatarFigure().setAttrib(Attrib.exp, figure.getAttrib(Attrib.exp));
						user.getAvatarFigure().setAttrib(Attrib.group, figure.getAttrib(Attrib.group));
						user.getAvatarFigure().setAttrib(Attrib.level, figure.getAttrib(Attrib.level));
						user.getAvatarFigure().setAttrib(Attrib.maxArmy, figure.getAttrib(Attrib.maxArmy));
						user.getAvatarFigure().setGroup(figure.getAttrib(Player.Attrib.group));
						user.getAvatarFigure().setMaxHp(figure.getMaxHp());
						user.getAvatarFigure().setMaxArmy(figure.getMaxArmy());
						user.getAvatarFigure().setmXGValue(figure.getmXGValue());

						user.setChiefOrder((byte) figure.getOrderInWar());

						for (int i = 0; i < avaterfigures.size(); i++){
							user.addAssistant(avaterfigures.get(i).getOrderInWar(), avaterfigures.get(i));
						}
						// The chief's maximum army becomes the total army of the team. For
						// example, three assistants with 1000 each and a chief with 2000 give
						// 5000.
						int enemyArmy = 0;
						for (int i = 0; i < avaterfigures.size(); i++){
							AssistantFigure assistantFigure = avaterfigures.get(i);
							if(assistantFigure!=null){
								enemyArmy += assistantFigure.getAttrib(Player.Attrib.army);
							}								
						}
						enemyArmy = enemyArmy + figure.getAttrib(Player.Attrib.army);
						user.getAvatarFigure().setMaxArmy(enemyArmy);
						mapPlayer = new MapPlayer(user);
						mapPlayer.setPlace(player.getPlace());
						mapPlayer.setTeam(player.getTeam());
						mapPlayer.setPrizeInHalfHour(player.getPrizeInHalfHour());
						mapPlayer.setIsEnemy(player.getIsEnemy());
						// Fights started from this screen cost no food and are marked as coming
						// from the ranking board, not from a friend.
						mapPlayer.setAttackNeedFood(0);
						mapPlayer.setIsFromArmory(true);
						mapPlayer.setIsFromFriend(false);
						mapPlayer.setOrderInWar((byte) figure.getOrderInWar());
						for(int i=0;i<equips.size();i++){
							AndLog.d(TAG, "equips="+equips.get(i));
							mapPlayer.getUser().getAvatarFigure().putonEquip((AvatarPart) equips.get(i));
						}
						for(int j=0;j<avaterfigures.size();j++){
							// Each assistant's equipment is put on again through the copy stored
							// in the user, looked up by assistant id.
							ArrayList<Equip> assistantEquips = mapPlayer.getUser().getAssistant(avaterfigures.get(j).getAssistantID()).getAssistantEquips();
							if(assistantEquips.size()>0&&assistantEquips!=null){
								for(int k=0;k<assistantEquips.size();k++){
									mapPlayer.getUser().getAssistant(avaterfigures.get(j).getAssistantID()).putonEquip(assistantEquips.get(k));
								}
							}
						}
						// The server still has to approve the fight; getCanbeFight starts the
						// battle or reports why it cannot.
						getCanbeFight(mapPlayer);

					} else {
						isCanClick = true;
						UiTools.showLoadingView(false);
						GameContext.toast("请求对手信息失败");
						AndLog.d(TAG, "1查询对手信息失败");
					}
				}
			};

			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		}
		else
		{
			isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * Fetches the same opponent data as requestFightPlayer, but opens the lineup view instead of
	 * fighting. A missing chief, a failed assistant parse or an empty assistant list counts as
	 * failure.
	 */
	private void playerListInfoRequest(final MapPlayer player,final boolean canClick) {
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.armory_rival_info_select_request2);

			int uid = (int) player.getUser().getID();
			final byte isEnemy = player.getIsEnemy();
			request.addField(new Field((byte)10, GameConfigs.getUserId()));
			request.addField(new Field((byte)11, uid));//查询玩家ID
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("请求对手信息失败");
					AndLog.d(TAG, "查询对手信息失败");
					isCanClick =true;
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if (responseCode == 0) {
						AssistantFigure figure = initAvaterFigure(response);
						GameContext.clearEnemySkillTeachLevelInfo();
						ArrayList<AssistantFigure> avaterfigures = initAssistantAvaterFigure(figure, response);
						if(figure==null){
							isCanClick =true;
							GameContext.toast("请求对手信息失败");
						} else if(avaterfigures==null){
							isCanClick =true;
							GameContext.toast("请求对手信息失败");
						} else if(avaterfigures.size()==0){
							isCanClick =true;
							GameContext.toast("请求对手信息失败");
						} else {
							GameContext.mEnemySkillAddition = 0;
							ArrayList<Field> groupAttribs = response.getFields((byte)0xb5);
							for(int i=0;i<groupAttribs.size();i++){
								ByteStreamReader reader = new ByteStreamReader(groupAttribs.get(i).getValue());
								@SuppressWarnings("unused")
								int id = reader.getInt();
								@SuppressWarnings("unused")
								byte type = reader.getByte();
								int subType = reader.getInt();
								int value = reader.getInt();

								if(subType == 4){
									GameContext.setEnemySkillAddition(GameContext.getEnemySkillAddition() + value);
								} else {
									switch(subType) {
									case 1:
										figure.setAttrib(Attrib.atk, figure.getAttrib(Attrib.atk) + value); 
										break;
									case 2:
										figure.setAttrib(Attrib.def, figure.getAttrib(Attrib.def) + value);
										break;
									case 3:
										figure.setAttrib(Attrib.life, figure.getAttrib(Attrib.life) + value);
										break;
									case 5:
										figure.setAttrib(Attrib.army, figure.getAttrib(Attrib.army) + value);
										break;
									}
									for(int j=0;j<avaterfigures.size();j++){
										AssistantFigure tempFigure = avaterfigures.get(j);
										switch(subType) {
										case 1:
											tempFigure.setAttrib(Attrib.atk, tempFigure.getAttrib(Attrib.atk) + value); 
											break;
										case 2:
											tempFigure.setAttrib(Attrib.def, tempFigure.getAttrib(Attrib.def) + value);
											break;
										case 3:
											tempFigure.setAttrib(Attrib.life, tempFigure.getAttrib(Attrib.life) + value);
											break;
										case 5:
											tempFigure.setAttrib(Attrib.army, tempFigure.getAttrib(Attrib.army) + value);
											break;
										}
									}
								}
							}
							AndLog.i(TAG, "USERID="+figure.getUser().getID()+","+figure.getUser().getNickName());
							AndLog.i(TAG, "figure.getAttrib(Attrib.level)="+figure.getAttrib(Attrib.level));
							User user = new User(figure.getUser().getID(),figure.getUser().getNickName());

							user.getAvatarFigure().setAttrib(Attrib.life, figure.getAttrib(Attrib.life));
							user.getAvatarFigure().setAttrib(Attrib.army, figure.getAttrib(Attrib.army));
							user.getAvatarFigure().setAttrib(Attrib.atk, figure.getAttrib(Attrib.atk));
							user.getAvatarFigure().setAttrib(Attrib.def, figure.getAttrib(Attrib.def));
							user.getAvatarFigure().setAttrib(Attrib.exp, figure.getAttrib(Attrib.exp));
							user.getAvatarFigure().setAttrib(Attrib.group, figure.getAttrib(Attrib.group));
							user.getAvatarFigure().setAttrib(Attrib.level, figure.getAttrib(Attrib.level));
							user.getAvatarFigure().setAttrib(Attrib.maxArmy, figure.getAttrib(Attrib.maxArmy));
							user.getAvatarFigure().setGroup(figure.getAttrib(Player.Attrib.group));
							user.getAvatarFigure().setMaxHp(figure.getMaxHp());
							user.getAvatarFigure().setMaxArmy(figure.getMaxArmy());
							user.setChiefOrder((byte) figure.getOrderInWar());
							user.getAvatarFigure().setmXGValue(figure.getmXGValue());

							for (int i = 0; i < avaterfigures.size(); i++){
								user.addAssistant(avaterfigures.get(i).getOrderInWar(), avaterfigures.get(i));
							}
							int enemyArmy = 0;
							for (int i = 0; i < avaterfigures.size(); i++){
								AssistantFigure assistantFigure = avaterfigures.get(i);
								if(assistantFigure!=null){
									// Army totals use getTotalAttrib here, whereas
									// requestFightPlayer uses getAttrib.
									enemyArmy += assistantFigure.getTotalAttrib(Player.Attrib.army);
								}								
							}
							enemyArmy = enemyArmy + figure.getTotalAttrib(Player.Attrib.army);
							user.getAvatarFigure().setMaxArmy(enemyArmy);
							for(int i=0;i<equips.size();i++){

								AndLog.d(TAG, "equips="+equips.get(i));
								user.getAvatarFigure().putonEquip((AvatarPart) equips.get(i));
							}
							for(int j=0;j<avaterfigures.size();j++){
								ArrayList<Equip> assistantEquips = user.getAssistant(avaterfigures.get(j).getAssistantID()).getAssistantEquips();
								if(assistantEquips.size()>0&&assistantEquips!=null){
									for(int k=0;k<assistantEquips.size();k++){
										user.getAssistant(avaterfigures.get(j).getAssistantID()).putonEquip(assistantEquips.get(k));
									}
								}
							}
							// The chief is added to the assistant list so resetOrder sorts the
							// whole lineup by order in war.
							avaterfigures.add(figure);
							MapPlayer mapPlayer = new MapPlayer(user);
							mapPlayer.setPlace(player.getPlace());
							mapPlayer.setTeam(player.getTeam());
							mapPlayer.setPrizeInHalfHour(player.getPrizeInHalfHour());
							mapPlayer.setIsEnemy(player.getIsEnemy());
							mapPlayer.setAttackNeedFood(0);
							mapPlayer.setIsFromArmory(true);
							mapPlayer.setIsFromFriend(false);
							mapPlayer.setOrderInWar((byte) figure.getOrderInWar());

							// True only when the opponent ranks above the player (smaller place),
							// the row is challengeable and challenges remain. For example, place
							// 40 against place 35 with 2 challenges left gives true.
							boolean isResetPlace = (place > player.getPlace() && canClick) && maxChallengeTimes > 0;
							AndLog.d(TAG, "place="+place + ",player.getPlace()=" +player.getPlace());
							// Stops the poll while the lineup view is open.
							setState(NOTSHOW_IN_ARMORY);
							new ArmoryStageSprite(resetOrder(avaterfigures), mapPlayer, mFriendPlayer, isEnemy, isResetPlace).show();
							isCanClick =true;
						}
					} else {
						GameContext.toast("请求对手信息失败");
						AndLog.d(TAG, "查询对手信息失败");
						isCanClick =true;
					}
				}
			};

			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		}
		else
		{
			isCanClick =true;
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * Shown when a challenge is attempted with none left. VIP grades below 9, 9–16 and 17–20 each
	 * pick their own message; callers only show it below grade 21. Tapping OK opens the money
	 * resource view.
	 */
	private void showDialog() {
		AndviewContainer content = new AndviewContainer(433,289);
		ChangeableText mText = new ChangeableText(0, 0, ResourceFacade.font_brown_22,"",100);

		int currentVipGrade = GameContext.mCurrentVipGrade;
		if(currentVipGrade<9){
			mText.setText(International.getString(R.string.armory_vip9));
		} else if(currentVipGrade>=9&&currentVipGrade<17){
			mText.setText(International.getString(R.string.armory_vip17));
		} else if(currentVipGrade>=17&&currentVipGrade<21){
			mText.setText(International.getString(R.string.armory_vip21));
		}
		// 216 is about half the 433-pixel content width, so the text is centred horizontally.
		mText.setPosition(216 - mText.getWidth()/2, 90);

		Text mText2 = new Text(0, 0, ResourceFacade.font_brown_22, International.getString(R.string.armory_fight_times_not_enough_dialog_text));	

		mText2.setPosition(216 - mText2.getWidth()/2, mText.getY()+mText.getHeight()+10);

		content.attachChild(mText);

		LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.buy_rob_times),
				content,
				International.getString(R.string.activity_center_charge), true);
		mDialog.setListener(new LRSGDialog.DialogListener() {
			@Override
			public void onOkClicked() {
				GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
				mGameResourceInfo.show();											
			}
		});
		mDialog.show();
	}

	/**
	 * Asks the server to approve a fight against player. A result of 0 starts the battle, 1 means
	 * refused and 2 means the opponent is already fighting; each failure reopens the gate and
	 * hides the loading view.
	 */
	public void getCanbeFight(final MapPlayer player){
		if(GameContext.getClient().isConnected()){
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.armory_fight_request);

			int uid = (int) player.getUser().getID();
			AndLog.d(TAG, "uid="+uid);
			request.addField(new Field((byte)10, GameConfigs.getUserId()));
			request.addField(new Field((byte)11, uid));//查询玩家ID

			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					isCanClick = true;
					UiTools.showLoadingView(false);
					AndLog.d(TAG, "请求战斗失败");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if (responseCode == 0) {
						byte result = response.getField((byte)10).getByte();
						if(result==0){
							AndLog.d(TAG, "可以战斗");
							// Stops the poll before the battle scene takes over.
							setState(NOTSHOW_IN_ARMORY);
							if (player.getIsFromArmory()) {
								UiTools.showLoadingView(false);
								GameContext.toast("Loading...");
								// While a guide is running (guide id above 0), the opponent's
								// chief and assistants fight with half attack, defence and life,
								// truncated. For example, attack 301 becomes 150.
								if (GuideSystem.getInstance().getCurrentGuideId() > 0) {
									List<AssistantFigure> figures = player.getUser().getAllAssistant();
									for (AssistantFigure assis : figures) {
										int atk = assis.getAttrib(Attrib.atk);
										assis.setAttrib(Attrib.atk, (int) (atk * 0.5));
										int def = assis.getAttrib(Attrib.def);
										assis.setAttrib(Attrib.def, (int) (def * 0.5));
										int hp = assis.getAttrib(Attrib.life);
										assis.setAttrib(Attrib.life, (int) (hp * 0.5));
									}

									int atk = player.getUser().getAvatarFigure().getAttrib(Attrib.atk);
									AndLog.d("Armory", "player atk:"+ atk);
									player.getUser().getAvatarFigure().setAttrib(Attrib.atk, (int) (atk * 0.5));
									int def = player.getUser().getAvatarFigure().getAttrib(Attrib.def);
									AndLog.d("Armory", "player atk:"+ def);
									player.getUser().getAvatarFigure().setAttrib(Attrib.def, (int) (def * 0.5));
									int hp = player.getUser().getAvatarFigure().getAttrib(Attrib.life);
									AndLog.d("Armory", "player atk:"+ hp);
									player.getUser().getAvatarFigure().setAttrib(Attrib.life, (int) (hp * 0.5));

								}
								// Starts the battle with the city wall scene and the props list.
								new BattleTools(player, GameContext.getCityWallScene(), mTakenProps, false, false, 0);						
							}
						} else if(result == 1) {
							isCanClick = true;
							UiTools.showLoadingView(false);
							GameContext.toast("请求失败,不可战斗！");
						}else if(result == 2) {
							isCanClick = true;
							UiTools.showLoadingView(false);
							GameContext.toast("对方正在战斗中……");
						}
					} else {
						isCanClick =true;
						UiTools.showLoadingView(false);
						GameContext.toast("请求战斗失败");
						AndLog.d(TAG, "请求失败");
					}
				}
			};

			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
				isCanClick = true;
				UiTools.showLoadingView(false);
			}
		}
		else
		{
			isCanClick =true;
			UiTools.showLoadingView(false);
			GameContext.showNetWorkConnectionDialog();
		}
	}


	/**
	 * Polls the ranking data. Fields 11, 12 and 15 carry remaining challenges, claimable gold and
	 * the player's place; the three lists are parsed from the same response. It writes everything
	 * into armoryDatas and sets the refresh flag of each part that changed.
	 */
	public void sendRequestArmoryDatas(){//发送请求	
		if (GameContext.getClient().isConnected()) {
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.armoryinfo_request);

			int uid = GameConfigs.getUserId();
			AndLog.d(TAG, "uid"+uid);

			request.addField(new Field((byte)10, uid));
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					isRefreshPlayerInfo = false;
					isRefreshAnnounces = false;
					isRefreshFightRecords = false;
					isRefreshEnemyList = false;
					AndLog.d(TAG, "英雄请求发送失败");
					GameContext.toast("英雄榜请求发送失败");
				}
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();

					if (responseCode == 0) {						
						int leftFightTimes = response.getField((byte)11).getInt();
						int goldCanBeGet = response.getField((byte)12).getInt();
						int playerRank  = response.getField((byte)15).getInt();
						AndLog.d("ceshi", "leftFightTimes="+leftFightTimes);
						AndLog.d("ceshi", "goldCanBeGet="+goldCanBeGet);
						AndLog.d("ceshi", "playerRank="+playerRank);

						armoryDatas.setMapPlayers(GameContext.mLrsgProcedure.getArmoryPlayerList(response));
						armoryDatas.setFightRecord(GameContext.mLrsgProcedure.getArmoryFightRecord(response));
						armoryDatas.setAnnouceSystem(GameContext.mLrsgProcedure.getArmoryFightAnnoucement(response));
						armoryDatas.setLeftFightTimes(leftFightTimes);
						armoryDatas.setGoldCanBeGet(goldCanBeGet);
						armoryDatas.setPlayerRank(playerRank);

						// Compares before overwriting, so the flag is set only when a counter
						// really changed. The gold number is updated directly here; the rank text
						// waits for refreshView.
						if (place != armoryDatas.getPlayerRank()
								|| goldNum != armoryDatas.getGoldCanBeGet()
								|| maxChallengeTimes != armoryDatas.getLeftFightTimes()) {

							isRefreshPlayerInfo  = true;
							place = armoryDatas.getPlayerRank();
							goldNum = armoryDatas.getGoldCanBeGet();
							mAwardResourceEntity.setNumber(Color.pink, goldNum);
							maxChallengeTimes  = armoryDatas.getLeftFightTimes();
							AndLog.d("ceshi", "place="+place);
							AndLog.d("ceshi", "goldNum="+goldNum);
							AndLog.d("ceshi", "maxChallengeTimes="+maxChallengeTimes);
						}		
						// Each isSameTo check returns true when it finds a difference, and only
						// then is the field list replaced.
						if (isSameToFightRecord(armoryDatas.getFightRecord())) {

							isRefreshFightRecords = true;
							fightRecordList.clear();
							fightRecordList = null;
							fightRecordList = armoryDatas.getFightRecord();
							AndLog.d("ceshi", "fightRecordList="+fightRecordList.size());
						}
						if (isSameToEnemyList(armoryDatas.getMapPlayers())) {
							isRefreshEnemyList = true;
							mMapPlayers.clear();
							mMapPlayers = null;
							mMapPlayers = armoryDatas.getMapPlayers();
							AndLog.d("ceshi", "mMapPlayers="+mMapPlayers.size());

						}
						if (isSameToAnnounce(armoryDatas.getAnnouceSystem())) {
							isRefreshAnnounces = true;
							anouncementList.clear();
							anouncementList =null;
							anouncementList = armoryDatas.getAnnouceSystem();
							AndLog.d("ceshi", "anouncementList="+anouncementList.size());

						}

					} else {
						isRefreshPlayerInfo = false;
						isRefreshAnnounces = false;
						isRefreshFightRecords = false;
						isRefreshEnemyList = false;
						GameContext.toast("英雄榜请求发送失败");
						AndLog.d(TAG, "英雄请求发送失败");
					}
				}
			};

			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		} else {
			// While offline, one reconnect dialog is queued. Its OK handler tries to reconnect and
			// clears mDialog so a later poll can queue a new one.
			if(mDialog == null) {
				mDialog = new LRSGDialog(International.getString(R.string.connect_net_dialog_title),
						new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.connect_net_dialog_message1)),
						International.getString(R.string.try_connect_net), true);
				mDialog.setListener(new LRSGDialog.DialogListener() {
					@Override
					public void onOkClicked() {
						GameContext.mLrsgProcedure.tryConnectToServer(true);
						mDialog = null;
					}
				});
				DialogQueue.enqueue(mDialog);
			}
		}

	}

	/**
	 * Returns true when both lists are non-empty and some entry at the same index has a different
	 * gainer name, current place or target place. Only the shared length is compared. For example,
	 * old [A] against new [A, B] with A unchanged gives false. An empty current list always gives
	 * false.
	 */
	private boolean isSameToAnnounce(ArrayList<ArmoryFightRecord> announce){
		boolean refresh = false;
		if (announce.size() > 0) {
			if (anouncementList.size() > 0) {
				for (int i = 0; i < anouncementList.size() && i < announce.size() && !refresh; i++) {
					if (anouncementList.get(i).getGainerName().equals(
							announce.get(i).getGainerName())) {
						if (anouncementList.get(i).getCurPlace() == announce
								.get(i).getCurPlace()) {
							if (anouncementList.get(i).getTargetPlace() == announce
									.get(i).getTargetPlace()) {
								refresh = false;
							} else {
								refresh = true;
							}
						} else {
							refresh = true;
						}
					} else {
						refresh = true;
					}
				}
			}
		}
		return refresh;
	}

	/**
	 * Returns true when the new list is longer. Otherwise it walks the shared length, and an entry
	 * counts as equal only if the player's nickname is the attacker in both records (or the
	 * defender in both) and both places match. The loop stops at the first difference.
	 */
	private boolean isSameToFightRecord(ArrayList<ArmoryFightRecord> fightRecord){

		boolean refresh = false;

		if (fightRecord.size() > fightRecordList.size()) {
			refresh = true;
		} else {
			if (fightRecord.size() > 0) {
				if (fightRecordList.size() > 0) {
					for (int i = 0; i < fightRecordList
							.size() && i < fightRecord.size() && !refresh; i++) {
						if (GameConfigs.getNickName().equals(
								fightRecordList.get(i).getPlayerName())
								&& GameConfigs.getNickName().equals(fightRecord
										.get(i).getPlayerName())) {
							if (fightRecordList.get(i).getCurPlace() == fightRecord
									.get(i).getCurPlace()) {
								if (fightRecordList.get(i).getTargetPlace() == fightRecord
										.get(i).getTargetPlace()) {
									refresh = false;
								} else {
									refresh = true;
								}
							} else {
								refresh = true;
							}
						} else if (GameConfigs.getNickName().equals(
								fightRecordList.get(i).getEnemyName())
								&& GameConfigs.getNickName().equals(fightRecord
										.get(i).getEnemyName())) {
							if (fightRecordList.get(i).getCurPlace() == fightRecord
									.get(i).getCurPlace()) {
								if (fightRecordList.get(i).getTargetPlace() == fightRecord
										.get(i).getTargetPlace()) {
									refresh = false;
								} else {
									refresh = true;
								}
							} else {
								refresh = true;
							}
						} else {
							refresh = true;
						}
					}
				}
			}
		}

		return refresh;
	}



	/**
	 * Returns true when the new list is longer. Otherwise it compares entries at the same index by
	 * user id and place, over the full length when sizes are equal and over the new list's length
	 * when the new list is shorter. mMapPlayers is the list refreshEnemyInfoPanel sorted in place
	 * by place.
	 */
	private boolean isSameToEnemyList(ArrayList<MapPlayer> mapPlayers) {
		boolean refresh = false;

		if (mapPlayers.size() > mMapPlayers.size()) {
			refresh = true;
		} else {
			if (mapPlayers.size() == mMapPlayers.size()) {
				if (mapPlayers.size() > 0) {
					if (mMapPlayers.size() > 0) {
						for (int i = 0; i < mMapPlayers.size() && !refresh; i++) {
							if (mMapPlayers.get(i).getUser().getID() == mapPlayers
									.get(i).getUser().getID()) {
								if (mMapPlayers.get(i).getPlace() == mapPlayers
										.get(i).getPlace()) {
									refresh = false;
								} else {
									refresh = true;
								}
							} else {
								refresh = true;
							}
						}
					}
				}

			} else {
				if (mapPlayers.size() > 0) {
					if (mMapPlayers.size() > 0) {
						for (int i = 0; i < mapPlayers.size() && !refresh; i++) {
							if (mMapPlayers.get(i).getUser().getID() == mapPlayers
									.get(i).getUser().getID()) {
								if (mMapPlayers.get(i).getPlace() == mapPlayers
										.get(i).getPlace()) {
									refresh = false;
								} else {
									refresh = true;
								}
							} else {
								refresh = true;
							}
						}
					}
				}
			}
		}

		return refresh;
	}

	/**
	 * Runs on the update thread. The refresh flags are consumed and cleared here, and each refresh
	 * runs only if its list or rank is present.
	 */
	public void refreshView(){
		GameContext.getEngine().runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// The flags checked below are those set before this run; a response whose callback
				// fires later is applied on a following run.
				sendRequestArmoryDatas();
				if (isRefreshPlayerInfo) {
					isRefreshPlayerInfo = false;
					// A place of 0 skips the rank refresh.
					if (place != 0) {
						refreshPlayerRankDatas();
					}
				}
				if (isRefreshFightRecords) {
					isRefreshFightRecords = false;
					if (fightRecordList != null) {
						refreshFightRecordListView();
					}
				}
				if (isRefreshEnemyList) {
					isRefreshEnemyList = false;
					if (mMapPlayers != null) {
						refreshEnemyInfoPanel();
					}
				}
				if (isRefreshAnnounces) {
					isRefreshAnnounces = false;
					if (anouncementList != null) {
						refreshSystemAnnounce();
					}
				}
			}
		});
	}

	/**
	 * One row of the opponent list: VIP badge, centred place label, country button, name, daily
	 * gold and one action marker or button. The action depends on whether the row is the player's
	 * own, ranks below the player, is an enemy or can be challenged.
	 */
	public class PlayerInfoListViewItem extends AndviewContainer {
		private Sprite mVipSprite;
		private ColorfulNumber  mVipNumber;	
		private Sprite mTianXiaSprite;
		private Sprite mMengSprite;
		private ChangeableText mNickName;
		private ChangeableText mTimesChange;
		private AnimButton mShuCountry;
		private AnimButton mWeiCountry;
		private AnimButton mWuCountry;

		private AndView mGoldIcon;
		private NumberEntity mAddResourceEntity;
		private int uid;
		private ColorfulNumber  mRankNumEntity = new ColorfulNumber("jm_avatarlvno_s_");

		private boolean mIsCanFight= false;
		private MapPlayer player;

		/**
		 * Captures the current user id before initBg, which compares it with the row's player to
		 * choose the background, font and marker.
		 */
		public PlayerInfoListViewItem(MapPlayer mMapPlayers,boolean isCanFight) {

			player =mMapPlayers;
			mIsCanFight=isCanFight;
			uid = GameConfigs.getUserId();
			initBg();
			
			refreshVipNumber();
		}
	    
		/**
		 * The badge sprite and number are created once, on the first call; each call then sets the
		 * number from the friend VIP grade for the row's player.
		 */
		private void refreshVipNumber(){
			if(mVipSprite == null){
				mVipSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("VIP_2.png"));
				mVipSprite.setPosition(10, 10);
				mVipSprite.setScale(0.8f);
				mVipSprite.setScaleCenter(mVipSprite.getWidth()/2, mVipSprite.getHeight()/2);

				mVipNumber = new ColorfulNumber("g_");
				mVipNumber.setPosition(mVipSprite.getX() + mVipSprite.getWidth() - 8, mVipSprite.getY() + 4);
				mVipNumber.setScale(0.8f);
				mVipNumber.setScaleCenter(mVipNumber.getWidth()/2, mVipNumber.getHeight()/2);

				this.attachChild(mVipNumber);
				this.attachChild(mVipSprite);

			}

			int vipNum = GameContext.getFriendVipGrade((int)player.getUser().getID());
			mVipNumber.setNumber(vipNum);

		}

		/**
		 * Builds the row's parts in order. The country button and the action buttons are
		 * registered as touch areas on this row.
		 */
		private void initBg() {
			Sprite bg ;
			if(player.getUser().getID()==uid){
				bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_selfback.png"));
			} else {
				bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_back.png"));
			}
			this.attachChild(bg);

			mTianXiaSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_tian.png"));
			this.attachChild(mTianXiaSprite);
			mRankNumEntity.setNumber(player.getPlace());
			
			this.attachChild(mRankNumEntity);
			mMengSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_meng.png"));
			this.attachChild(mMengSprite);

			// Centres label, digits and suffix together around x 215. For example, widths 40, 30
			// and 40 total 110, so the label starts at x 160.
			mTianXiaSprite.setPosition(215 - (mTianXiaSprite.getWidth() + mRankNumEntity.getWidth() + mMengSprite.getWidth())/2, 2);
			mRankNumEntity.setPosition(mTianXiaSprite.getX() + mTianXiaSprite.getWidth() + 2, 6);
			mMengSprite.setPosition(mRankNumEntity.getWidth() + mRankNumEntity.getX() + 2, 2);

			// Team 1, 0 and 2 each get their own country button. Any other team value gets no
			// button. Each button opens the lineup through playerListInfoRequest.
			if (player.getTeam() == 1) {
				mShuCountry = new AnimButton(94, 94) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						super.onClick(andButton3);
						if(isCanClick){
							isCanClick=false;
							playerListInfoRequest(player,mIsCanFight);
						}

					}
				};
				Sprite normal = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("yx_green.png"));
				mShuCountry.setNormalBg(normal);
				final Sprite content = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("jm_shu.png"));
				mShuCountry.setContent(content);
				mShuCountry.setPosition(14, 14);
				this.attachChild(mShuCountry);
				registerTouchArea(mShuCountry);
			} else if (player.getTeam() == 0) {		
				mWeiCountry = new AnimButton(94, 94) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						super.onClick(andButton3);
						if(isCanClick){
							isCanClick=false;
							playerListInfoRequest(player,mIsCanFight);
						}
					}
				};
				Sprite normal = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("yx_purple.png"));
				mWeiCountry.setNormalBg(normal);
				final Sprite content = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("jm_wei.png"));
				mWeiCountry.setContent(content);
				mWeiCountry.setPosition(14, 14);
				this.attachChild(mWeiCountry);
				registerTouchArea(mWeiCountry);
			} else if (player.getTeam() == 2) {			
				mWuCountry= new AnimButton(94, 94) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						super.onClick(andButton3);
						if(isCanClick){
							isCanClick=false;
							playerListInfoRequest(player,mIsCanFight);
						}
					}
				};
				Sprite normal = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("yx_red.png"));
				mWuCountry.setNormalBg(normal);
				final Sprite content = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("jm_wu.png"));
				mWuCountry.setContent(content);
				mWuCountry.setPosition(14, 14);
				this.attachChild(mWuCountry);
				registerTouchArea(mWuCountry);
			}

			AndLog.d(TAG, "player.getUser().getNickName()="+player.getUser().getNickName());
			mNickName = new ChangeableText(140, 43, ResourceFacade.font_brown_22, player.getUser()
					.getNickName());
			this.attachChild(mNickName);
			// Centres the name in a 218-pixel band that starts at x 105.
			mNickName.setPosition(105 + (218 - mNickName.getWidth())/2 , 43);
			if(player.getUser().getID()==uid){
				mTimesChange = new ChangeableText(140, 43, ResourceFacade.font_white_22, International.getString(R.string.armory_challenge_space));	
			} else {
				mTimesChange = new ChangeableText(140, 43, ResourceFacade.font_brown_22, International.getString(R.string.armory_challenge_space));	
			}
			this.attachChild(mTimesChange);
			mTimesChange.setPosition(112, 72);			
			mGoldIcon = new Sprite(30, 145, GameContext.getResourceFacade().getTextureRegion("tb072.png"));
			this.attachChild(mGoldIcon);
			mGoldIcon.setScale(0.8f);
			mGoldIcon.setPosition(mTimesChange.getX() + mTimesChange.getWidth() , 64);
			// The half-hour prize is multiplied by 48, the number of half hours in a day.
			mAddResourceEntity = new NumberEntity(Color.pink, (player.getPrizeInHalfHour()*48), true);
			this.attachChild(mAddResourceEntity);
			mAddResourceEntity.setPosition(mGoldIcon.getX() + mGoldIcon.getWidth(), 72);

			if(player.getUser().getID()==uid){
				Sprite curRank = new Sprite(374, 18, GameContext.getResourceFacade().getTextureRegion("yx_rank.png"));
				this.attachChild(curRank);
			} else {
				// With a known place, a row ranked below the player (larger place number) shows
				// only a marker and has no action button.
				if(place!=0&&player.getPlace() > place ){
					Sprite curRank = new Sprite(374, 18, GameContext.getResourceFacade().getTextureRegion("yx_loser.png"));
					this.attachChild(curRank);
				} else {
					AndLog.d(TAG, "player.getIsEnemy()="+player.getIsEnemy());
					// An enemy row gets a revenge button, whichever rule set mIsCanFight.
					if(player.getIsEnemy()==(byte)1){
					    Sprite mBtnEnableSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
					    AnimButton mRevenge = new AnimButton(mBtnEnableSprite.getWidth(), mBtnEnableSprite.getHeight()) {
					    	@Override
					    	protected void onClick(AndButton3 andButton3) {
					    		super.onClick(andButton3);
					    		// Without challenges left, VIP grades below 21 see the purchase
					    		// dialog and higher grades get a toast.
					    		if (maxChallengeTimes > 0) {
					    			if(isCanClick){
					    				isCanClick = false;
					    				requestFightPlayer(player);
					    			}

					    		} else {
					    			if (GameContext.mCurrentVipGrade < 21) {
					    				showDialog();
					    			} else 
					    			{ 
					    				GameContext.toast(International.getString(R.string.armory_eat_meat)); 
					    			}
					    		}
					    	}
					    };
					    mRevenge.setNormalBg(mBtnEnableSprite);
					    mRevenge.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.armory_revenge)));
					    mRevenge.setPosition(336, 15);
					    this.attachChild(mRevenge);
					    this.registerTouchArea(mRevenge);
					    
					    // Tip bar as wide as the button, 30 high, 5 pixels below it, with its text
					    // centred inside.
					    Sprite tipBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_gray.png"));
					    tipBg.setWidth(mRevenge.getWidth());
					    tipBg.setHeight(30);
					    this.attachChild(tipBg);
					    tipBg.setPosition(336, mRevenge.getY() + mRevenge.getHeight() + 5);
					    
					    ChangeableText tipContent = new ChangeableText(140, 43, ResourceFacade.font_white_22, International.getString(R.string.armory_defeat_you));
					    tipBg.attachChild(tipContent);
					    tipContent.setPosition((tipBg.getWidth() - tipContent.getWidth())/2, (tipBg.getHeight() - tipContent.getHeight())/2);
					} else {
						if (mIsCanFight) {
							Sprite mBtnEnableSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
							AnimButton mRevenge = new AnimButton(mBtnEnableSprite.getWidth(), mBtnEnableSprite.getHeight()) {
								@Override
								protected void onClick(AndButton3 andButton3) {
									super.onClick(andButton3);
									if (maxChallengeTimes > 0) {
										if(isCanClick){
											isCanClick = false;
											requestFightPlayer(player);
										}

									} else {
										if (GameContext.mCurrentVipGrade < 21) {
											showDialog();
										} else 
										{ 
											GameContext.toast(International.getString(R.string.armory_eat_meat)); 
										}
									}
								}
							};
							mRevenge.setNormalBg(mBtnEnableSprite);
							mRevenge.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.armory_challenge_btn)));
							mRevenge.setPosition(336, 15);
							this.attachChild(mRevenge);
							this.registerTouchArea(mRevenge);
							
							Sprite tipBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_gray.png"));
						    tipBg.setWidth(mRevenge.getWidth());
						    tipBg.setHeight(30);
						    this.attachChild(tipBg);
						    tipBg.setPosition(336, mRevenge.getY() + mRevenge.getHeight() + 5);
						    
						    ChangeableText tipContent = new ChangeableText(140, 43, ResourceFacade.font_white_22, International.getString(R.string.armory_replace_you));
						    tipBg.attachChild(tipContent);
						    tipContent.setPosition((tipBg.getWidth() - tipContent.getWidth())/2, (tipBg.getHeight() - tipContent.getHeight())/2);
						} else {
							// A row that cannot be challenged still gets a button, which only
							// opens the lineup; with isCanFight false, no place reset is
							// requested.
							Sprite mBtnEnableSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
							AnimButton mRevenge = new AnimButton(mBtnEnableSprite.getWidth(), mBtnEnableSprite.getHeight()) {
								@Override
								protected void onClick(AndButton3 andButton3) {
									super.onClick(andButton3);									
									if(isCanClick){
										isCanClick = false;
										playerListInfoRequest(player,mIsCanFight);
									}									
								}
							};
							mRevenge.setNormalBg(mBtnEnableSprite);
							mRevenge.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.armory_checkinfo)));
							mRevenge.setPosition(336, 15);
							this.attachChild(mRevenge);
							this.registerTouchArea(mRevenge);
							
							Sprite tipBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yx_gray.png"));
						    tipBg.setWidth(mRevenge.getWidth());
						    tipBg.setHeight(30);
						    this.attachChild(tipBg);
						    tipBg.setPosition(336, mRevenge.getY() + mRevenge.getHeight() + 5);
						    
						    ChangeableText tipContent = new ChangeableText(140, 43, ResourceFacade.font_white_22, International.getString(R.string.armory_cannot_fight));
						    tipBg.attachChild(tipContent);
						    tipContent.setPosition((tipBg.getWidth() - tipContent.getWidth())/2, (tipBg.getHeight() - tipContent.getHeight())/2);
						}

					}

				}
			}

		}
	}

	/**
	 * Adapter over a shared row list with a 120-pixel gap, the same step the constructor and
	 * onEvent use to scroll. Its mutators change that shared list directly.
	 */
	public class PlayerInfoListViewAdapter implements AndListView.AndListAdapter {

		private ArrayList<PlayerInfoListViewItem> playerInfoViews;
		private int mGap = 120;

		public PlayerInfoListViewAdapter(ArrayList<PlayerInfoListViewItem> playerViews) {
			playerInfoViews = playerViews;
		}

		@Override
		public int getCount() {
			return playerInfoViews.size();
		}

		@Override
		public AndView getView(int position) {
			return playerInfoViews.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}

		public ArrayList<PlayerInfoListViewItem> getListViewItems() {
			return playerInfoViews;
		}

		public void addListViews(PlayerInfoListViewItem mgListView) {
			this.playerInfoViews.add(mgListView);
		}

		public void addListViews(PlayerInfoListViewItem msgListView, int index) {
			this.playerInfoViews.add(index, msgListView);
		}

		public void changeListItem(PlayerInfoListViewItem newItem, int index) {
			this.playerInfoViews.set(index, newItem);
		}

		public void deleteListViews(int index) {
			this.playerInfoViews.remove(index);
		}

		public void clear() {
			this.playerInfoViews.clear();
		}
	}

	// 战斗记录

	public class MsgListViewItem extends AndviewContainer {
		private Text timeText;
		private Text messageText;
		private Text messageText2;

		public MsgListViewItem(ArmoryFightRecord record) {
			// The record time is in seconds. 1000L makes the product a long, so a value such as
			// 3,000,000 seconds does not overflow int when it becomes milliseconds.
			timeText = new Text(0, 0, ResourceFacade.font_yellow_22, StringUtil.parseTime(record.getTime()*1000L));
			String selfName = GameConfigs.getNickName();
			byte result = record.getFightResult();
			AndLog.d(TAG, "record.getPlayerName()="+record.getPlayerName());
			AndLog.d(TAG, "record.getEnemyName()="+record.getEnemyName());
			if (selfName.equals(record.getPlayerName())) {
				// As attacker, the second line shows the new target place; as defender, it shows
				// the current place the player dropped to.
				if (result == 0 || result == 1) {
					messageText = new Text(0, timeText.getHeight(),ResourceFacade.font_yellow_22,	("您挑战" + record.getEnemyName() + "成功,"));
					messageText2 = new Text(0, messageText.getY() + messageText.getHeight(),ResourceFacade.font_yellow_22, ("排名升到" + record
							.getTargetPlace() + "！"));
				} else if (result == 2 || result == 5) {
					messageText = new Text(0, timeText.getHeight(),ResourceFacade.font_yellow_22,	("您挑战" + record.getEnemyName() + "失败,"));
					messageText2 = new Text(0, messageText.getY() + messageText.getHeight(),ResourceFacade.font_yellow_22, ("排名不变。"));
				} 
			} else if (selfName.equals(record.getEnemyName())) {
				if (result == 0 || result == 1) {
					messageText = new Text(0, timeText.getHeight(),ResourceFacade.font_yellow_22, (record.getPlayerName() + "击败了您,"));
					messageText2 = new Text(0, messageText.getY() + messageText.getHeight(),ResourceFacade.font_yellow_22, ("您的排名降到" + record
							.getCurPlace() + "。"));
				} else if (result == 2 || result == 5) {
					messageText = new Text(0, timeText.getHeight(),ResourceFacade.font_yellow_22, (record.getPlayerName() + "挑战了您,"));
					messageText2 = new Text(0, messageText.getY() + messageText.getHeight(),ResourceFacade.font_yellow_22, ("结果被您揍扁。"));
				}
			}

			attachChild(timeText);
			// A record with another result code, or naming neither side as the player, shows
			// only its time.
			if (messageText != null) {
				attachChild(messageText);
				attachChild(messageText2);
			}
		}
	}
	/**
	 * Adapter over the shared fight-record items with a 100-pixel gap.
	 */
	public class MsgListViewAdapter implements AndListView.AndListAdapter {

		private ArrayList<MsgListViewItem> msgViews;
		private int mGap = 100;

		public MsgListViewAdapter(ArrayList<MsgListViewItem> msgViews) {
			this.msgViews = msgViews;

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

		public ArrayList<MsgListViewItem> getListViewItems() {
			return msgViews;
		}

		public void addListViews(MsgListViewItem mgListView) {
			this.msgViews.add(mgListView);
		}

		public void addListViews(MsgListViewItem msgListView, int index) {
			this.msgViews.add(index, msgListView);
		}

		public void changeListItem(MsgListViewItem newItem, int index) {
			this.msgViews.set(index, newItem);
		}

		public void deleteListViews(int index) {
			this.msgViews.remove(index);
		}

		public void clear() {
			this.msgViews.clear();
		}
	}


	/**
	 * One announcement with the climb, current place minus target place. The first constructor
	 * adds trailing spaces to widen the item; the second does not.
	 */
	public class AnouncementListViewItem extends AndviewContainer {
		private ChangeableText anounceText;

		public AnouncementListViewItem(ArmoryFightRecord anouncements) {
			String name = anouncements.getGainerName();
			int levelupPlace = anouncements.getCurPlace()-anouncements.getTargetPlace();
			AndLog.d(TAG, "target="+anouncements.getTargetPlace());
			AndLog.d(TAG, "current="+anouncements.getCurPlace());
			String str = name+"大杀四方,连续提升了"+levelupPlace+"名！                                ";
			anounceText = new ChangeableText(0, 0, ResourceFacade.font_yellow_22, str);
			attachChild(anounceText);
			AndLog.d(TAG, "List=="+str);
		}
		
		public AnouncementListViewItem(String string ,int i) {
			anounceText = new ChangeableText(0, 0, ResourceFacade.font_yellow_22, string+"大杀四方,连续提升了"+i+"名！");
			attachChild(anounceText);
		}

		/**
		 * Reported width is the text width plus 5, so the list spaces items by their text rather
		 * than by the container.
		 */
		@Override
		public float getWidth() {
			return anounceText.getWidth() + 5;
		}

	}

	/**
	 * Adapter over the shared announcement items. The gap starts at 30, matching the scroll
	 * distance used in refreshSystemAnnounce, and can be changed with setGap.
	 */
	public class AnouncementListViewAdapter implements AndListView.AndListAdapter {

		private ArrayList<AnouncementListViewItem> msgViews;
		private int mGap = 30;

		public AnouncementListViewAdapter(ArrayList<AnouncementListViewItem> msgViews) {
			this.msgViews = msgViews;
		}

		public void setGap(int gap) {
			mGap = gap;
		}

		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView(int index) {
			return msgViews.get(index);
		}

		@Override
		public int getGap() {
			return mGap;
		}

		public ArrayList<AnouncementListViewItem> getListViewItems() {
			return msgViews;
		}

		public void addListViews(AnouncementListViewItem mgListView) {
			this.msgViews.add(mgListView);
		}

		public void addListViews(AnouncementListViewItem msgListView, int index) {
			this.msgViews.add(index, msgListView);
		}

		public void changeListItem(AnouncementListViewItem newItem, int index) {
			this.msgViews.set(index, newItem);
		}

		public void deleteListViews(int index) {
			this.msgViews.remove(index);
		}

		public void clear() {
			this.msgViews.clear();
		}
	}

	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		// 展示中每10秒刷新一次武林榜数据
		if(mState==SHOW_IN_ARMORY&&((SystemClock.elapsedRealtime()-mCountTimeStamp)/1000)>=10){
			mCountTimeStamp=SystemClock.elapsedRealtime();
			refreshView();
		}
		if (isShowToast) {
			isShowToast = false;
			// The guidance box is centred on an 800×480 screen and fades from full to no opacity
			// over 4 seconds.
			tips = UiTools.createGuidanceBackGroundContent(280, 40, (byte) 6, International.getString(R.string.earn_gold_by_armory_fight));
			tips.setPosition((800 - tips.getWidth()) / 2, (480 - tips.getHeight()) / 2);
			attachChild(tips);
			IEntityModifier modifier = new AlphaModifier(4, 1, 0);
			modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					// The detach is posted to run at the start of the next update step, not inside
					// the modifier callback.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							if (tips != null) {
								tips.detachSelf();
								tips = null;
							}
						}
					});
				}
			});
			tips.registerEntityModifier(modifier);
		}
		
		// Children, including the popup's fade, are updated after the checks above.
		super.onManagedUpdate(pSecondsElapsed);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if(event == GameEvent.refresh_armory_view){
			UiTools.showLoadingView(true);
			// The event's first parameter must be an ArmoryDatas; it replaces the snapshot before
			// the rebuild runs.
			armoryDatas = (ArmoryDatas)param[0];
			// Swaps in the pushed data and rebuilds every panel on the update thread. The shown
			// state is set last, so the 10-second timer restarts only after the rebuild.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					// Reopens the gate, since the push may arrive while a request left it closed.
					isCanClick  = true;
					fightRecordList.clear();
					fightRecordList = null;				
					fightRecordList = armoryDatas.getFightRecord();

					anouncementList.clear();
					anouncementList = null;
					anouncementList = armoryDatas.getAnnouceSystem();

					mMapPlayers.clear();
					mMapPlayers = null;
					mMapPlayers = armoryDatas.getMapPlayers();

					place = armoryDatas.getPlayerRank();
					goldNum = armoryDatas.getGoldCanBeGet();
					maxChallengeTimes = armoryDatas.getLeftFightTimes();

					refreshPlayerRankDatas();
					refreshFightRecordListView();
					refreshSystemAnnounce();
					refreshEnemyInfoPanel();
					// Scrolls by the same step as the constructor, so the player's row again has
					// two rows above it.
					if(playerIndex > 2){
						mPlayerInfoListView.scrollByVertical((playerIndex - 2)*120);
					}
					UiTools.showLoadingView(false);

					setState(SHOW_IN_ARMORY);
				}
			});
		}
	}
}
