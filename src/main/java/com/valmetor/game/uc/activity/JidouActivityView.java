/*
 * Builds an activity screen with a vertical list of up to three entries on the left (activity
 * types 6, 7 and 8) and one content panel to its right. initContent creates a list item per
 * ActivityInfo, then selects the type of the first entry and shows its panel. onItemClick applies
 * the level gates, then moves the selection and swaps panels through mCurrentContainer, the one
 * panel visible at a time. Panels are built lazily and reused; the type 8 panel needs a server
 * round trip first. Player level-up events remove the lock icons once the level gates are met.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConstants;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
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

public class JidouActivityView extends ActivityView implements GameEventListener
{
	private static final String TAG = "JidouActivityView";
	/**
	 * Each activity type has its own list item, panel and info: type 6 uses the GoldJehad fields,
	 * type 7 the PeachGarden/PearchGarden fields and type 8 the ClimbTower fields. A field stays
	 * null when its type is absent from the list.
	 */
	private ActivityListItem mGoldJehadItem;
	private ActivityListItem mPeachGardenItem;
	private ActivityListItem mClimbTowerItem;
	private AndviewContainer mGoldJehadView;
	private AndviewContainer mPeachGardenView;
	private AndviewContainer mClimbTowerView;
	private ActivityInfo mGoldJehadInfo;
	private ActivityInfo mPearchGardenInfo;
	private ActivityInfo mClimbTowerInfo;

	/**
	 * The constructor stores this list, but the methods here only read the list passed to them as
	 * an argument.
	 */
	private List<ActivityInfo> mActivityInfos;

	public JidouActivityView(List<ActivityInfo> activityInfos)
	{
		super(800, 480);
		this.mActivityInfos = activityInfos;
		// Registering here is what routes player_upgrade events to onEvent, so locks can be
		// removed while the view is alive.
		GameContext.getGameEventDispatcher().registerListener(this);
		// The icons are indexed by type, not by list order: index 0 for type 6, index 1 for type 7
		// and index 2 for type 8.
		mContentNames = new String[]
		{ "tb062.png", "tb065.png", "tb069.png" };
		initContent(activityInfos);
	}

	/**
	 * These lock sprites exist only for types that were below their level gate when the item was
	 * built. onEvent later detaches them.
	 */
	private Sprite mGoldJehadLock;
	private Sprite mPearchGardenLock;
	private Sprite mClimbTowerLock;

	/**
	 * List order follows the input order, because each matching info is appended to
	 * mFunctionButtonListItems as it is met. Unknown types are skipped. A second info of the same
	 * type replaces the fields of the first, but both items stay in the list.
	 */
	private void initContent(List<ActivityInfo> activityInfos)
	{
		for (ActivityInfo activityInfo : activityInfos)
		{
			switch (activityInfo.getActivityType())
			{
			case 8:
				mClimbTowerInfo = activityInfo;
				mClimbTowerItem = new ActivityListItem(mContentNames[2]);
				mClimbTowerItem.setListener(new ActivityListItem.ActivityListItemListener()
				{
					@Override
					public void onItemClicked()
					{
						// Only this item ignores a tap on itself when it is already selected. Taps
						// on types 6 and 7 always go through to onItemClick.
						if (!mSelectedListItem.equals(mClimbTowerItem))
						{
							onItemClick(mClimbTowerItem, 8);
						}
					}
				});
				mFunctionButtonListItems.add(mClimbTowerItem);
				// The item is still added and clickable when locked. The lock icon only marks it,
				// and onItemClick refuses the switch with a toast.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.CLIMB_TOWER_OPEN_LEVEL)
				{
					mClimbTowerLock = new Sprite(0, 0, GameContext.getResourceFacade()
							.getTextureRegion("tb051.png"));
					// Centres the lock over the item using unscaled sizes. For example, an
					// 80-by-80 item with a 40-by-40 lock gives a position of 40 − 20 = 20 on each
					// axis.
					mClimbTowerLock.setPosition(
							(mClimbTowerItem.getWidth() / 2) - (mClimbTowerLock.getWidth() / 2),
							(mClimbTowerItem.getHeight() / 2) - (mClimbTowerLock.getHeight() / 2));
					mClimbTowerLock.setScale(0.6f);
					mClimbTowerItem.attachChild(mClimbTowerLock);
				}
				break;
			case 7:
				mPearchGardenInfo = activityInfo;
				mPeachGardenItem = new ActivityListItem(mContentNames[1]);
				mPeachGardenItem.setListener(new ActivityListItem.ActivityListItemListener()
				{
					@Override
					public void onItemClicked()
					{
						onItemClick(mPeachGardenItem, 7);
					}
				});
				mFunctionButtonListItems.add(mPeachGardenItem);
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.PEACH_FIGHT_OPEN_LEVEL)
				{
					mPearchGardenLock = new Sprite(0, 0, GameContext.getResourceFacade()
							.getTextureRegion("tb051.png"));
					mPearchGardenLock.setPosition(
							(mPeachGardenItem.getWidth() / 2) - (mPearchGardenLock.getWidth() / 2),
							(mPeachGardenItem.getHeight() / 2)
									- (mPearchGardenLock.getHeight() / 2));
					mPearchGardenLock.setScale(0.6f);
					mPeachGardenItem.attachChild(mPearchGardenLock);
				}
				break;
			case 6:
				mGoldJehadInfo = activityInfo;
				mGoldJehadItem = new ActivityListItem(mContentNames[0]);
				mGoldJehadItem.setListener(new ActivityListItem.ActivityListItemListener()
				{

					@Override
					public void onItemClicked()
					{
						onItemClick(mGoldJehadItem, 6);
					}

				});
				mFunctionButtonListItems.add(mGoldJehadItem);
				// Type 6 uses a literal level gate of 20, where types 7 and 8 use constants.
				// onItemClick and onEvent repeat the same 20, so all three places must change
				// together.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 20)
				{
					mGoldJehadLock = new Sprite(0, 0, GameContext.getResourceFacade()
							.getTextureRegion("tb051.png"));
					mGoldJehadLock.setPosition(
							(mGoldJehadItem.getWidth() / 2) - (mGoldJehadLock.getWidth() / 2),
							(mGoldJehadItem.getHeight() / 2) - (mGoldJehadLock.getHeight() / 2));
					mGoldJehadLock.setScale(0.6f);
					mGoldJehadItem.attachChild(mGoldJehadLock);
				}
				break;
			default:
				break;
			}
		}
		// The list is placed at (30, 97). Scrolling is turned on only when there are more than
		// four items, so a list of three stays fixed.
		mListView = new AndListView(82, 335, true, ScrollViewport.Direction.vertical,
				new FunctionButtonAdapter(mFunctionButtonListItems));
		mListView.setPosition(30f, 97f);
		mListView.setScrollBarEnable(false);
		if (mFunctionButtonListItems.size() > 4)
		{
			mListView.setScrollEnable(true);
		} else
		{
			mListView.setScrollEnable(false);
		}
		this.attachChild(mListView);
		this.registerTouchArea(mListView);
		// The first element of the argument chooses the initial panel, so an empty list throws
		// here. A first type other than 6, 7 or 8 leaves nothing selected and mSelectedListItem
		// null.
		int initSelectedType = activityInfos.get(0).getActivityType();
		switch (initSelectedType)
		{
		case 6:
			initGoldJehadView(mGoldJehadInfo);
			mGoldJehadItem.setSelected(true);
			mSelectedListItem = mGoldJehadItem;
			break;
		case 7:
			initPearchGardenView(mPearchGardenInfo);
			mPeachGardenItem.setSelected(true);
			mSelectedListItem = mPeachGardenItem;
			break;
		case 8:
			mClimbTowerItem.setSelected(true);
			mSelectedListItem = mClimbTowerItem;
			// Type 8 may show nothing at once, because its panel only appears when the network
			// reply arrives.
			initClimbTowerView();
			break;
		}
	}

	@Override
	protected void onItemClick(ActivityListItem mActivityListItem, int type)
	{

		// The gates are checked in order 8, 6, 7. A locked type shows a toast naming its opening
		// level and leaves the selection and panel unchanged.
		if (type == 8
				&& GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.CLIMB_TOWER_OPEN_LEVEL)
		{
			GameContext.toast("【爬塔玩法】13级开放");
		} else if (type == 6
				&& GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 20)
		{
			GameContext.toast("【黄金圣战】获装备材料，20级开放");
		} else if (type == 7
				&& GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < GameConstants.PEACH_FIGHT_OPEN_LEVEL)
		{
			GameContext.toast("【桃园激战】给金币，21级开放");
		} else
		{
			// The new item is marked first and the old one is cleared only if it differs, so
			// tapping the current item keeps it selected.
			mActivityListItem.setSelected(true);
			if (mSelectedListItem != null && !mSelectedListItem.equals(mActivityListItem))
			{
				mSelectedListItem.setSelected(false);
			}
			mSelectedListItem = mActivityListItem;

			// The old panel is hidden before the switch. A reused panel is made visible directly,
			// while a first visit goes through the init method, which creates and attaches the
			// panel.
			if (mCurrentContainer != null)
			{
				mCurrentContainer.setVisible(false);
			}
			switch (type)
			{
			case 6:
				if (mGoldJehadView != null)
				{
					mGoldJehadView.setVisible(true);
					mCurrentContainer = mGoldJehadView;
				} else
				{
					initGoldJehadView(mGoldJehadInfo);
				}
				break;
			case 7:
				if (mPeachGardenView != null)
				{
					mPeachGardenView.setVisible(true);
					mCurrentContainer = mPeachGardenView;
				} else
				{
					initPearchGardenView(mPearchGardenInfo);
				}

				break;
			case 8:
				if (mClimbTowerView != null)
				{
					mClimbTowerView.setVisible(true);
					mCurrentContainer = mClimbTowerView;
				} else
				{
					initClimbTowerView();
				}
				break;
			}
		}
	}

	/**
	 * Creates the type 6 panel on first use at (131, 65) and registers it for touch. Later calls
	 * only swap visibility and update mCurrentContainer.
	 */
	public void initGoldJehadView(ActivityInfo mActivityInfo)
	{
		if (mCurrentContainer != null)
		{
			mCurrentContainer.setVisible(false);
		}
		if (mGoldJehadView == null)
		{
			mGoldJehadView = new GoldJehadView(mActivityInfo);
			mGoldJehadView.setPosition(131, 65);
			this.attachChild(mGoldJehadView);
			this.registerTouchArea(mGoldJehadView);
			mCurrentContainer = mGoldJehadView;
		} else
		{
			// On this path mCurrentContainer was already hidden above. Hiding it again before
			// showing the cached panel is harmless even when both are the same panel.
			mCurrentContainer.setVisible(false);
			mGoldJehadView.setVisible(true);
			mCurrentContainer = mGoldJehadView;
		}
	}

	public void initPearchGardenView(ActivityInfo mActivityInfo)
	{
		if (mCurrentContainer != null)
		{
			mCurrentContainer.setVisible(false);
		}
		if (mPeachGardenView == null)
		{
			mPeachGardenView = new PearchGardenView(mActivityInfo);
			mPeachGardenView.setPosition(131, 65);
			this.attachChild(mPeachGardenView);
			this.registerTouchArea(mPeachGardenView);
			mCurrentContainer = mPeachGardenView;
		} else
		{
			mCurrentContainer.setVisible(false);
			mPeachGardenView.setVisible(true);
			mCurrentContainer = mPeachGardenView;
		}
	}

	/**
	 * While mClimbTowerView is null, every call sends a fresh info request, including after a
	 * failed send. Once the panel exists, the call only swaps visibility.
	 */
	public void initClimbTowerView()
	{
		if (mCurrentContainer != null)
		{
			mCurrentContainer.setVisible(false);
		}
		if (mClimbTowerView == null)
		{
			// The loading overlay is hidden again on every exit path: send failure, a non-zero
			// response code, every Flag branch and the not-connected exception.
			UiTools.showLoadingView(true);
			Request mRequest = RequestFactory
					.createRequest(CommandID.request_activity_climb_tower_info);
			mRequest.setStateObject(false);
			mRequest.Callback = new Request.Callback()
			{
				@Override
				public void onSendFailed(Transaction transaction)
				{
					UiTools.showLoadingView(false);
				}

				@Override
				public void onResponseReceived(Transaction t)
				{
					Response mResponse = t.getResponse();
					// A ResponseCode of 0 is the branch that logs success and parses the reply.
					// Any other value only hides the loader.
					byte ResponseCode = mResponse.getField(FieldType.ResponseCode).getByte();
					if (ResponseCode == 0)
					{
						AndLog.d(TAG, "获取爬塔活动信息成功");
						// If a panel was built by an earlier reply, it is shown right away. The
						// Flag handling below then either refreshes it (Flag 0) or leaves it as is
						// (Flag 1).
						if (mClimbTowerView != null)
						{
							mCurrentContainer.setVisible(false);
							mClimbTowerView.setVisible(true);
							mCurrentContainer = mClimbTowerView;
						}

						/**
						 * 获取爬塔活动信息
						 */
						byte Flag = mResponse.getField((byte) 60).getByte();
						AndLog.d(TAG, "Flag:" + Flag);
						// Field 60 chooses which layout the reply carries. Flag 1 holds per-run
						// data, Flag 0 holds the initial panel data, and any other value only
						// hides the loader.
						switch (Flag)
						{
						case 1:
							if (mClimbTowerView == null)
							{
								Field field1 = mResponse.getField((byte) 10);
								ByteStreamReader mByteStreamReader = new ByteStreamReader(
										field1.getValue());
								// Field 10 packs four ints that must be read in this exact order,
								// because ByteStreamReader reads the values one after another from
								// the same byte array.
								int rank = mByteStreamReader.getInt();
								int kingLevel = mByteStreamReader.getInt();
								int kingStar = mByteStreamReader.getInt();
								int CurrentLevel = mByteStreamReader.getInt();
								AndLog.d(TAG, rank + "    " + kingLevel + "   " + kingStar + "    "
										+ CurrentLevel);
								AndLog.d(TAG, "CurrentLevel:" + CurrentLevel);

								Field field2 = mResponse.getField((byte) 12);
								ByteStreamReader mByteStreamReader2 = new ByteStreamReader(
										field2.getValue());
								// Field 12 starts with a single byte followed by an int. Reading
								// the byte as an int would shift the offsets of everything after
								// it.
								int WinGetStarNum = mByteStreamReader2.getByte();
								int CurrentStarNum = mByteStreamReader2.getInt();
								AndLog.d(TAG, "WinGetStarNum:" + WinGetStarNum
										+ "   CurrentStarNum:" + CurrentStarNum);

								// Each repeated field 13 is one message entry of time, nickname
								// and level. An empty list just gives an empty mMsgList.
								ArrayList<Field> fieldList = mResponse.getFields((byte) 13);
								ArrayList<ClimbingMsgInfo> mMsgList = new ArrayList<ClimbingMsgInfo>(20);
								for (Field field : fieldList)
								{
									ByteStreamReader byteStreamReader = new ByteStreamReader(
											field.getValue());
									int time = byteStreamReader.getInt();
									String nickName = byteStreamReader.getString();
									int level = byteStreamReader.getInt();
									AndLog.d(TAG, "Time:" + time + "NickName:" + nickName
											+ "Level:" + level);
									ClimbingMsgInfo mClimbingMsgInfo = new ClimbingMsgInfo(time,
											nickName, level);
									mMsgList.add(mClimbingMsgInfo);
								}

								int SuggestLevel = mResponse.getField((byte) 14).getInt();
								AndLog.d(TAG, "SuggestLevel:" + SuggestLevel);
								mClimbTowerView = new ClimbTowerView(rank, kingLevel, kingStar,
										CurrentLevel, WinGetStarNum, CurrentStarNum, mMsgList,
										SuggestLevel);
							}
							UiTools.showLoadingView(false);
							break;
						// For Flag 0, field 10 is a repeated list of armory rows, unlike Flag 1,
						// which reads field 10 as a single packed record.
						case 0:
							/**
							 * 爬塔面板初始信息初始化
							 */
							ArrayList<Field> armoryList = mResponse.getFields((byte) 10);
							ArrayList<ClimbTowerArmoryInfo> armoryInfos = new ArrayList<ClimbTowerArmoryInfo>(
									20);
							for (Field field : armoryList)
							{
								ByteStreamReader byteStreamReader = new ByteStreamReader(
										field.getValue());
								int Rank = byteStreamReader.getInt();
								String Name = byteStreamReader.getString();
								int Level = byteStreamReader.getInt();
								int StarNum = byteStreamReader.getInt();
								AndLog.d(TAG, "Rank:" + Rank + "  Name:" + Name + "  Level:" + Level
										+ "    StarNum:" + StarNum);
								ClimbTowerArmoryInfo mClimbTowerArmoryInfo = new ClimbTowerArmoryInfo(
										Rank, Name, Level, StarNum);
								armoryInfos.add(mClimbTowerArmoryInfo);
							}
							Field ClimbTowerInfo = mResponse.getField((byte) 11);
							ByteStreamReader mByteStreamReader = new ByteStreamReader(
									ClimbTowerInfo.getValue());
							int LoseTimes = mByteStreamReader.getInt();
							int HistoryMaxLevel = mByteStreamReader.getInt();
							int HistoryMaxStar = mByteStreamReader.getInt();
							int CurrentRank = mByteStreamReader.getInt();
							AndLog.d(TAG,
									"LoseTimes:" + LoseTimes + "  HistoryMaxLevel:" + HistoryMaxLevel
											+ "  HistoryMaxStar:" + HistoryMaxStar + "  CurrentRank:"
											+ CurrentRank);
							// Fields 61 and 62 are read as plain ints rather than through a stream
							// reader.
							Field Responsefield = mResponse.getField((byte) 61);
							int HasBuyTimes = Responsefield.getInt();
							Responsefield = mResponse.getField((byte) 62);
							int LeftTimes = Responsefield.getInt();
							AndLog.d(TAG, "LeftTimes:" + LeftTimes + "   HasBuyTimes:"
									+ HasBuyTimes);

							// An existing panel is updated in place through setClimbTowerInitView,
							// so it keeps its place in the scene and its touch registration.
							if (mClimbTowerView == null)
							{
								mClimbTowerView = new ClimbTowerView(armoryInfos, LoseTimes,
										LeftTimes, HistoryMaxLevel, HistoryMaxStar, CurrentRank,
										HasBuyTimes);
							} else
							{
								((ClimbTowerView) mClimbTowerView).setClimbTowerInitView(
										armoryInfos, LoseTimes, LeftTimes, HistoryMaxLevel,
										HistoryMaxStar, CurrentRank, HasBuyTimes);
							}
							UiTools.showLoadingView(false);
							break;
						default:
							UiTools.showLoadingView(false);
							break;
						}
						// The hasParent check attaches and registers the panel only once, however
						// many replies arrive. This panel sits at (130, 66), while the other two
						// panels sit at (131, 65).
						if (mClimbTowerView != null && !mClimbTowerView.hasParent())
						{
							mClimbTowerView.setPosition(130f, 66f);
							JidouActivityView.this.attachChild(mClimbTowerView);
							JidouActivityView.this.registerTouchArea(mClimbTowerView);
							mCurrentContainer = mClimbTowerView;
						}
					} else
					{
						AndLog.d(TAG, "获取爬塔活动信息失败");
						UiTools.showLoadingView(false);
					}
				}
			};
			// If there is no connection, the request is never sent and the panel stays null, so
			// the next visit to type 8 tries again.
			try
			{
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e)
			{
				e.printStackTrace();
				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		} else
		{
			// The cached path matches the other two init methods: hide the current panel, show
			// this one and record it as current.
			mCurrentContainer.setVisible(false);
			mClimbTowerView.setVisible(true);
			mCurrentContainer = mClimbTowerView;
		}
	}

	/**
	 * 用新的活动信息替换列表第二项，并选中第一个活动
	 */
	private void refreshContent(List<ActivityInfo> activityInfos)
	{
		// Index 1 is removed on the assumption that the second list slot holds the type 6 or 7
		// entry. Replacement items go back into that same slot.
		mFunctionButtonListItems.remove(1);
		for (ActivityInfo activityInfo : activityInfos)
		{
			switch (activityInfo.getActivityType())
			{
			case 7:
				mPearchGardenInfo = activityInfo;
				mPeachGardenItem = new ActivityListItem(mContentNames[1]);
				mPeachGardenItem.setListener(new ActivityListItem.ActivityListItemListener()
				{
					@Override
					public void onItemClicked()
					{
						onItemClick(mPeachGardenItem, 7);
					}
				});
				// Each matching info is inserted at index 1, so when both types 6 and 7 are
				// present, the one seen later ends up first in that slot.
				mFunctionButtonListItems.add(1, mPeachGardenItem);
				break;
			case 6:
				mGoldJehadInfo = activityInfo;
				mGoldJehadItem = new ActivityListItem(mContentNames[0]);
				mGoldJehadItem.setListener(new ActivityListItem.ActivityListItemListener()
				{
					@Override
					public void onItemClicked()
					{
						onItemClick(mGoldJehadItem, 6);
					}
				});
				mFunctionButtonListItems.add(1, mGoldJehadItem);
				break;
			default:
				break;
			}
		}

		// A new adapter is set over the edited list. reLayout is posted to the engine's update
		// thread, which runs it on a later update rather than during this call.
		mListView.setAdapter(new FunctionButtonAdapter(mFunctionButtonListItems));
		GameContext.getEngine().runOnUpdateThread(new Runnable()
		{
			@Override
			public void run()
			{
				mListView.reLayout();
			}
		});
		// The old selection is cleared before the first element's type picks the new selection.
		// This requires both mSelectedListItem and the chosen type's item to be non-null.
		mSelectedListItem.setSelected(false);
		if (mCurrentContainer != null)
		{
			mCurrentContainer.setVisible(false);
		}
		int type = activityInfos.get(0).getActivityType();
		switch (type)
		{
		case 6:
			mGoldJehadItem.setSelected(true);
			mSelectedListItem = mGoldJehadItem;
			initGoldJehadView(mGoldJehadInfo);
			break;
		case 7:
			mPeachGardenItem.setSelected(true);
			mSelectedListItem = mPeachGardenItem;
			initPearchGardenView(mPearchGardenInfo);
			break;
		case 8:
			mClimbTowerItem.setSelected(true);
			mSelectedListItem = mClimbTowerItem;
			// The type 8 branch only makes the cached panel visible again and does not set
			// mCurrentContainer.
			mClimbTowerView.setVisible(true);
			break;
		}
	}

	/**
	 * These three setters move only the list highlight. They do not change which panel is visible.
	 */
	public void setClimbTowerSelected()
	{
		mSelectedListItem.setSelected(false);
		mClimbTowerItem.setSelected(true);
		mSelectedListItem = mClimbTowerItem;
	}

	public void setGoldJehadSelected()
	{
		mSelectedListItem.setSelected(false);
		mGoldJehadItem.setSelected(true);
		mSelectedListItem = mGoldJehadItem;
	}

	public void setPeachGardenSelected()
	{
		mSelectedListItem.setSelected(false);
		mPeachGardenItem.setSelected(true);
		mSelectedListItem = mPeachGardenItem;
	}

	@Override
	public void onEvent(GameEvent e, Object... args)
	{
		/**
		 * 玩家升级，移除已达到开放等级的活动的锁
		 */
		if (e == GameEvent.player_upgrade)
		{
			{
				// Each gate is checked on its own, so one level-up can unlock several items at
				// once. For example, a jump from 12 to 21 can clear all three locks, depending on
				// the constants.
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= GameConstants.CLIMB_TOWER_OPEN_LEVEL)
				{
					// The hasParent check skips a lock that was never created or was already
					// detached, so a later level-up does not queue another detach.
					if (mClimbTowerLock != null && mClimbTowerLock.hasParent())
					{
						// The detach is posted to the engine's update thread rather than done
						// directly inside the event handler.
						GameContext.getEngine().runOnUpdateThread(new Runnable()
						{
							@Override
							public void run()
							{
								mClimbTowerLock.detachSelf();
							}
						});
					}
				}
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 20)
				{
					if (mGoldJehadLock != null && mGoldJehadLock.hasParent())
					{
						GameContext.getEngine().runOnUpdateThread(new Runnable()
						{
							@Override
							public void run()
							{
								mGoldJehadLock.detachSelf();
							}
						});
					}
				}
				if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= GameConstants.PEACH_FIGHT_OPEN_LEVEL)
				{
					if (mPearchGardenLock != null && mPearchGardenLock.hasParent())
					{
						GameContext.getEngine().runOnUpdateThread(new Runnable()
						{
							@Override
							public void run()
							{
								mPearchGardenLock.detachSelf();
							}
						});
					}
				}

			}
		}
	}
}
