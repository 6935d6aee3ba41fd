/*
 * Shows the climb-tower fight screen: the level being fought, the player's rank, record and star
 * counts, a list of recent clear messages, and a button that starts the fight. The constructor
 * builds every widget once, and setContent later rewrites the same widgets from fresh values.
 * Pressing the button sends a start-fight request; the response's monster records are turned into
 * an NPC chief plus assistants on a MapPlayer, which is handed to BattleTools. The stored level,
 * star and rank from the latest constructor or setContent call are what the battle carries
 * forward.
 */
package com.valmetor.game.uc.activity;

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
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.NpcFigure;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

// 爬塔推倒界面
public class ClimbTowerFightingView extends AndviewContainer {
	private static final String TAG = "ClimbTowerFightingView";

	/**
	 * Backs the message list: the adapter holds this same list object, so setContent clears and
	 * refills it in place rather than replacing it.
	 */
	private ArrayList<MsgListViewItem> msgListViewItems = new ArrayList<ClimbTowerFightingView.MsgListViewItem>();

	/**
	 * The stored level is the last one reached; the screen and the fight always target
	 * mCurrentLevel + 1.
	 */
	private int mCurrentLevel; // 爬塔当前层数
	/**
	 * Star and rank are only kept here to be copied onto the MapPlayer when a fight starts.
	 */
	private int mCurrentStar;
	private int mCurrentRank;
	private ChangeableTextureSprite mBgSprite; // 爬塔背景图片
	private ChangeableTextureSprite mTitleSprite;
	private NumberEntity mLevelNumberEntity; // 层数字效果
	private NumberEntity mCurrentRankEntity;
	private ChangeableText mFarthestRecord; // 最远记录
	private ChangeableText mMaxStarNum; // 最大星级
	private ChangeableText mWinCanGetStarNum; // 该层胜利可得星
	private ChangeableText mCurrentStarNum; // 当前总星级
	private ChangeableText mSuggestLevelText;
	private AndListView mListView;
	private AnimButton mStartButton;

	public ClimbTowerFightingView(int mCurrentRank, int mHistoryMaxLevel,
			int mHistoryMaxStar, int mCurrentLevel, int mWinGetStarNum,
			int mCurrentStar, ArrayList<ClimbingMsgInfo> msgInfos,
			int mSuggestLevel) {
		AndLog.d(TAG, "Construct   MaxLevel:" + mHistoryMaxLevel
				+ "   MaxStar:" + mHistoryMaxStar + "   CurrentStar:"
				+ mCurrentStar);

		this.mCurrentLevel = mCurrentLevel;
		this.mCurrentStar = mCurrentStar;
		this.mCurrentRank = mCurrentRank;

		mBgSprite = new ChangeableTextureSprite();
		attachChild(mBgSprite);

		mTitleSprite = new ChangeableTextureSprite();
		attachChild(mTitleSprite);

		mLevelNumberEntity = new NumberEntity(NumberEntity.Color.orange, 0,
				false);
		// This first value is overwritten by setBackground at the end of the constructor, which
		// shows mCurrentLevel + 1 instead.
		mLevelNumberEntity.setNumber(NumberEntity.Color.orange, mCurrentLevel);
		mLevelNumberEntity.setPosition(65f, 20f);
		attachChild(mLevelNumberEntity);

		mCurrentRankEntity = new NumberEntity(NumberEntity.Color.orange, 0,
				false);
		mCurrentRankEntity.setPosition(535f, 28f);
		mCurrentRankEntity.setScale(0.6f);
		mCurrentRankEntity.setNumber(NumberEntity.Color.orange, mCurrentRank);
		attachChild(mCurrentRankEntity);

		mFarthestRecord = new ChangeableText(475f, 80f,
				ResourceFacade.font_white_18, "", 20);
		mFarthestRecord.setText(String.valueOf(mHistoryMaxLevel));
		attachChild(mFarthestRecord);

		mMaxStarNum = new ChangeableText(550f, 80f,
				ResourceFacade.font_white_18, "", 20);
		mMaxStarNum.setText(String.valueOf(mHistoryMaxStar));
		attachChild(mMaxStarNum);

		mWinCanGetStarNum = new ChangeableText(140f, 350f,
				ResourceFacade.font_white_18, "", 20);
		mWinCanGetStarNum.setText(String.valueOf(mWinGetStarNum));
		attachChild(mWinCanGetStarNum);

		mCurrentStarNum = new ChangeableText(410f, 350f,
				ResourceFacade.font_white_18, "", 20);
		mCurrentStarNum.setText(String.valueOf(mCurrentStar));
		attachChild(mCurrentStarNum);

		mSuggestLevelText = new ChangeableText(20f, 65f,
				ResourceFacade.font_white_22, International.getString(
						R.string.climb_tower_fightview_suggest_level,
						mSuggestLevel), 100);
		attachChild(mSuggestLevelText);

		// Message times arrive in seconds; the cast to long before multiplying by 1000 keeps large
		// second counts from overflowing int arithmetic when converted to milliseconds.
		for (ClimbingMsgInfo msgInfo : msgInfos) {
			msgListViewItems.add(new MsgListViewItem(StringUtil
					.parseTime((long) msgInfo.getTime() * 1000), msgInfo
					.getNickName(), msgInfo.getLevel()));
		}

		// The list gets a 170 by 150 viewport scrolling vertically, and it must be registered as a
		// touch area or scrolling gets no input.
		mListView = new AndListView(170, 150, true,
				ScrollViewport.Direction.vertical, new MsgListViewAdapter(
						msgListViewItems));
		mListView.setPosition(440f, 160f);
		mListView.setScrollEnable(true);
		attachChild(mListView);
		registerTouchArea(mListView);

		Sprite btnBackgroundEnable = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_button.png"));
		mStartButton = new AnimButton(btnBackgroundEnable.getWidth(),
				btnBackgroundEnable.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				requestClimbTowerStartFight();

			}

		};
		mStartButton.setNormalBg(btnBackgroundEnable);
		mStartButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
				"开始推倒"));
		mStartButton.setPosition(490f, 330f);
		attachChild(mStartButton);
		registerTouchArea(mStartButton);

		// setBackground must run before setTitle, because setBackground updates the level number
		// and setTitle places the title just right of that number's current width.
		setBackground(mCurrentLevel + 1);
		setTitle(mCurrentLevel + 1);
	}

	// 请求开始进攻爬塔,获取武将信息
	private void requestClimbTowerStartFight() {
		UiTools.showLoadingView(true);

		Request mRequest = RequestFactory
				.createRequest(CommandID.request_activity_climb_tower_start_fight);
		mRequest.setStateObject(false);

		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				UiTools.showLoadingView(false);
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();

				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.d(TAG,"获取开始爬塔武将信息成功");
					// Field 10 is a byte flag: 0 means the fight may start, any other value means
					// today's attempts are used up and only a toast is shown.
					byte flag = mResponse.getField((byte) 10).getByte(); // 判断是否超过每天可打爬塔活动次数

					if (flag == 0) {
						ArrayList<AvatarInfo> mAvatarInfos = new ArrayList<AvatarInfo>();
						// Field 11 repeats, one field per monster; each value is read in this
						// fixed order: a string id, then level, attack, defence, life and army as
						// ints.
						ArrayList<Field> mFields = mResponse.getFields((byte) 11);
						for (Field mField : mFields) {
							ByteStreamReader reader = new ByteStreamReader(
									mField.getValue());
							String monsterId = reader.getString();
							int level = reader.getInt();
							int atk = reader.getInt();
							int def = reader.getInt();
							int life = reader.getInt();
							int army = reader.getInt();
							AndLog.d(TAG,"MonsteId:"+monsterId+"   Level:"+level+"    atk:"+atk+"   def:"+def+"   life:"+life+"army:"+army);
							mAvatarInfos.add(new AvatarInfo(monsterId, level,atk, def, life, army));
						}
						AndLog.d(TAG,"First Monster:"+mAvatarInfos.get(0).getMonsterId());
						// The NPC ids come from the local table for the level being fought, not
						// from the ids in the response; record i is paired with avatarId[i].
						String[] avatarId = getMonsterId(mCurrentLevel+1);
						NpcFigure mNpcFigure = GameContext.getStageConfigDatabase()
								.getNpcFigureById(avatarId[0]);
						// The first record becomes the chief: a new User is made from the NPC
						// figure and its stats are replaced with the server values, with the level
						// forced to mCurrentLevel + 1.
						User mUser = new User(mNpcFigure.getUser().getID(),
								mNpcFigure.getmNickName());
						mUser.setNpcFigure(mNpcFigure);
						AvatarFigure avatarFigure = mUser.getAvatarFigure();
						
						avatarFigure.setAttrib(Player.Attrib.level, mCurrentLevel+1);
						avatarFigure.setAttrib(Player.Attrib.atk, mAvatarInfos.get(0).getAtk());
						avatarFigure.setAttrib(Player.Attrib.def, mAvatarInfos.get(0).getDef());
						avatarFigure.setAttrib(Player.Attrib.life, mAvatarInfos.get(0).getLife());
						avatarFigure.setAttrib(Player.Attrib.army, mAvatarInfos.get(0).getArmy());
						AndLog.d(TAG, "NickName:" + mNpcFigure.getNickName());
						AndLog.d(TAG, "ChiefSkill:" + mNpcFigure.getSkillID());
						// Each of the NPC's equips is applied to the avatar figure, and group, max
						// army and max HP are then taken from the NPC configuration.
						for (Equip equip : mNpcFigure.getEquips()) {
							AndLog.d(TAG, "EquipName:" + equip.getName());
							avatarFigure.changeWithoutDatabaseVary(equip);
						}
						avatarFigure.setGroup(mNpcFigure.getGroup());
						avatarFigure.setMaxArmy(mNpcFigure.getAttrib(Player.Attrib.army));
						avatarFigure.setMaxHp(mNpcFigure.getAttrib(Player.Attrib.life));
						MapPlayer mapPlayer = new MapPlayer(mUser, mNpcFigure.getNickName());
						int enemyArmy = 0;
						// Records after the first become assistants, placed in slots 0 upward
						// (record i goes to slot i - 1), each with the server stats and the fought
						// level.
						for (int i = 1; i < mAvatarInfos.size(); i++) {							
							AvatarInfo mAvatarInfo = mAvatarInfos.get(i);
							AssistantFigure assistantFigure = GameContext.getStageConfigDatabase().getAssisntantNpcFigureById(avatarId[i]);
							AndLog.d(TAG,"AssistantName:"+assistantFigure.getNickName());
							assistantFigure.setAttrib(Player.Attrib.level, mCurrentLevel+1);
							AndLog.d(TAG,"AssistantLevel:"+assistantFigure.getAttrib(Player.Attrib.level));
							assistantFigure.setAttrib(Player.Attrib.atk,mAvatarInfo.getAtk());
							assistantFigure.setAttrib(Player.Attrib.def,mAvatarInfo.getDef());
							assistantFigure.setAttrib(Player.Attrib.life,mAvatarInfo.getLife());
							assistantFigure.setAttrib(Player.Attrib.army,mAvatarInfo.getArmy());
							// The enemy army total sums each assistant's total army here and adds
							// the chief's after the loop; for example assistants of 100 and 200
							// with a chief of 300 give 600, which becomes the chief's max army.
							enemyArmy += assistantFigure.getTotalAttrib(Player.Attrib.army);
							mapPlayer.getUser().addAssistant(i - 1, assistantFigure);
							AndLog.d(TAG,assistantFigure.getSkillID());
						}
						enemyArmy += mNpcFigure.getTotalAttrib(Player.Attrib.army);
						mapPlayer.getUser().getAvatarFigure().setMaxArmy(enemyArmy);
						// The chief's order is the last position: with five records the assistants
						// fill orders 0 to 3 and the chief gets 4.
						mapPlayer.getUser().setChiefOrder(mAvatarInfos.size() - 1);
						mapPlayer.setOrderInWar((byte) (mAvatarInfos.size() - 1));
						// These values mark the battle as coming from the tower and carry level,
						// star and rank so they are available on the MapPlayer once the fight
						// ends.
						mapPlayer.setIsFromClimbTowerActivity(true);
						mapPlayer.setCurrentLevel(mCurrentLevel);
						mapPlayer.setCurrentStar(mCurrentStar);
						mapPlayer.setCurrentRank(mCurrentRank);
						// Constructing BattleTools starts the battle with an empty skill-or-prop
						// list of capacity 4; the instance itself is not kept here.
						new BattleTools(mapPlayer,
								GameContext.getActivityScene(),
								new ArrayList<SkillOrProp>(4), false, false, 0);
						UiTools.showLoadingView(false);
					} else {
						GameContext.toast("今日爬塔次数已用完");
						UiTools.showLoadingView(false);
					}
				} else {
					AndLog.d(TAG,"获取开始爬塔武将信息失败");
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

	// 设置界面显示内容
	public void setContent(int mCurrentRank, int mHistoryMaxLevel,
			int mHistoryMaxStar, int mCurrentLevel, int mWinGetStarNum,
			int mCurrentStar, ArrayList<ClimbingMsgInfo> msgInfos,
			int mSuggestLevel) {
		AndLog.d(TAG, "MaxLevel:" + mHistoryMaxLevel + "   MaxStar:"
				+ mHistoryMaxStar + "   CurrentStar:" + mCurrentStar);

		this.mCurrentLevel = mCurrentLevel;
		this.mCurrentStar = mCurrentStar;
		this.mCurrentRank = mCurrentRank;

		mLevelNumberEntity.setNumber(NumberEntity.Color.orange, mCurrentLevel);
		mCurrentRankEntity.setNumber(NumberEntity.Color.orange, mCurrentRank);
		mFarthestRecord.setText(String.valueOf(mHistoryMaxLevel));
		mMaxStarNum.setText(String.valueOf(mHistoryMaxStar));
		mWinCanGetStarNum.setText(String.valueOf(mWinGetStarNum));
		mCurrentStarNum.setText(String.valueOf(mCurrentStar));
		mSuggestLevelText.setText(International.getString(
				R.string.climb_tower_fightview_suggest_level, mSuggestLevel));
		// The list is rebuilt in place from msgInfos, converting seconds to milliseconds the same
		// way as the constructor.
		msgListViewItems.clear();
		for (ClimbingMsgInfo msgInfo : msgInfos) {
			msgListViewItems.add(new MsgListViewItem(StringUtil
					.parseTime((long) msgInfo.getTime() * 1000), msgInfo
					.getNickName(), msgInfo.getLevel()));
		}

		// A new adapter is set over the refilled list, and the re-layout is queued on the engine's
		// update thread so it runs with the other scene changes.
		mListView.setAdapter(new MsgListViewAdapter(msgListViewItems));
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				mListView.reLayout();
			}
		});
		setBackground(mCurrentLevel + 1);
		setTitle(mCurrentLevel + 1);
	}

	// 设置背景图片
	private void setBackground(int level) {
		mLevelNumberEntity.setNumber(NumberEntity.Color.orange, level);
		switch (level % 5) {
		case 0: {
			mBgSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("ct_fight_bg5.jpg"));
			break;
		}

		case 1: {
			mBgSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("ct_fight_bg1.jpg"));
			break;
		}

		case 2: {
			mBgSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("ct_fight_bg2.jpg"));
			break;
		}

		case 3: {
			mBgSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("ct_fight_bg3.jpg"));
			break;
		}

		case 4: {
			mBgSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("ct_fight_bg4.jpg"));
			break;
		}
		}
	}

	// 设置标题图片
	private void setTitle(int level) {
		mTitleSprite.setPosition(mLevelNumberEntity.getX()
				+ mLevelNumberEntity.getWidth() + 10f, 15f);
		switch (level % 5) {
		case 0: {
			mTitleSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("yujiefengfan.png"));
			break;
		}

		case 1: {
			mTitleSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("ruanmeimaimengjie.png"));
			break;
		}

		case 2: {
			mTitleSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("fuheiluoli.png"));
			break;
		}

		case 3: {
			mTitleSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("baqinvwang.png"));
			break;
		}

		case 4: {
			mTitleSprite.setTextureRegion(GameContext.getResourceFacade()
					.getTextureRegion("bujibaihe.png"));
			break;
		}
		}
	}
	
	
	// 获取攻击爬塔队伍的所有怪物id
	private String[] getMonsterId(int level) {
		
		String[] avatarId = new String[5];
		switch (level % 5) {
		case 0: {
			avatarId[0] = "hd_pt05_01";
			avatarId[1] = "hd_pt05_02";
			avatarId[2] = "hd_pt05_03";
			avatarId[3] = "hd_pt05_04";
			avatarId[4] = "hd_pt05_05";
			break;
		}

		case 1: {
			avatarId[0] = "hd_pt01_01";
			avatarId[1] = "hd_pt01_02";
			avatarId[2] = "hd_pt01_03";
			avatarId[3] = "hd_pt01_04";
			avatarId[4] = "hd_pt01_05";
			break;
		}

		case 2: {
			avatarId[0] = "hd_pt02_01";
			avatarId[1] = "hd_pt02_02";
			avatarId[2] = "hd_pt02_03";
			avatarId[3] = "hd_pt02_04";
			avatarId[4] = "hd_pt02_05";
			break;
		}

		case 3: {
			avatarId[0] = "hd_pt03_01";
			avatarId[1] = "hd_pt03_02";
			avatarId[2] = "hd_pt03_03";
			avatarId[3] = "hd_pt03_04";
			avatarId[4] = "hd_pt03_05";
			break;
		}

		case 4: {
			avatarId[0] = "hd_pt04_01";
			avatarId[1] = "hd_pt04_02";
			avatarId[2] = "hd_pt04_03";
			avatarId[3] = "hd_pt04_04";
			avatarId[4] = "hd_pt04_05";
			break;
		}
		}
		return avatarId;
	}
	

	/**
	 * Holds one monster record parsed from response field 11; the start-fight callback uses only
	 * its attack, defence, life and army, while the id is logged.
	 */
	class AvatarInfo {
		private String monsterId;// 怪物id
		private int level;// 怪物等级
		private int atk;// 攻击
		private int def;// 防御
		private int life;// 血
		private int army;// 兵力

		public AvatarInfo(String monsterId, int level, int atk, int def,
				int life, int army) {
			this.monsterId = monsterId;
			this.level = level;
			this.atk = atk;
			this.def = def;
			this.life = life;
			this.army = army;
		}

		public String getMonsterId() {
			return monsterId;
		}

		public void setMonsterId(String mMonsterId) {
			this.monsterId = mMonsterId;
		}

		public int getLevel() {
			return level;
		}

		public void setLevel(int mLevel) {
			this.level = mLevel;
		}

		public int getAtk() {
			return atk;
		}

		public void setAtk(int mAtk) {
			this.atk = mAtk;
		}

		public int getDef() {
			return def;
		}

		public void setDef(int mDef) {
			this.def = mDef;
		}

		public int getLife() {
			return life;
		}

		public void setLife(int mLife) {
			this.life = mLife;
		}

		public int getArmy() {
			return army;
		}

		public void setArmy(int mArmy) {
			this.army = mArmy;
		}

	}

	/**
	 * Adapts the message list to AndListView: the count and views come directly from the list it
	 * was given, and each row is separated by a fixed 50-pixel gap.
	 */
	public static class MsgListViewAdapter implements
			AndListView.AndListAdapter {

		private ArrayList<MsgListViewItem> msgViews;
		private int mGap = 50;

		public MsgListViewAdapter(ArrayList<MsgListViewItem> mMsgViews) {
			// The list is kept by reference, so changes to it show through this adapter without
			// copying.
			msgViews = mMsgViews;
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

	}

	/**
	 * One message row: a first line of time, nickname in yellow and a comma, and a second line
	 * giving the cleared level.
	 */
	public static class MsgListViewItem extends AndviewContainer {
		private Text mTimeText;
		private Text mNickText;
		private Text mSignText;
		private Text mGetText;

		public MsgListViewItem() {
			super();
		}

		public MsgListViewItem(String timeStr, String nickName, int level) {
			super();
			mTimeText = new Text(0, 0, ResourceFacade.font_white_15, timeStr);
			mNickText = new Text(mTimeText.getWidth() + 20f, 0,
					ResourceFacade.font_yellow_15, nickName);
			mSignText = new Text(mNickText.getX() + mNickText.getWidth() + 2f,
					0, ResourceFacade.font_white_15, ",");
			mGetText = new Text(0, mTimeText.getY() + mTimeText.getHeight() + 5f,
					ResourceFacade.font_white_15, "通过了第" + level
							+ "关");

			attachChild(mTimeText);
			attachChild(mNickText);
			attachChild(mSignText);
			attachChild(mGetText);
		}

	}
}
