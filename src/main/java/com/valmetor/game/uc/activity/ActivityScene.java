/*
 * Builds a three-tab activity screen over a background that has a close control. Tab 0 shows
 * announcements, tab 1 the Qiyu activities and tab 2 the Jidou activities; the constructor splits
 * the incoming activity list by tab type to feed the last two. The tab listener swaps tab icons,
 * refuses tab 2 below level 13, and picks a default sub-view from GameContext flags. Tab 0
 * refetches announcements from the server on every visit. A translucent block sprite marks tab 2
 * until a player_upgrade event finds level 13 or higher, and both close paths return to the scene
 * given to setBackScene.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.game.GameScene;
import com.valmetor.game.RequestFactory;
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
import java.util.Iterator;
import java.util.List;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class ActivityScene extends GameScene implements GameEventListener {
	private static final String TAG = "ActivityScene";
	
	/**
	 * Compared against ActivityInfo.getTabType() to route each info into the Qiyu or the Jidou
	 * list.
	 */
	private static final int QIYU_TAB_TYPE = 0x01;
	private static final int JIDOU_TAB_TYPE = 0x02;
	
	/**
	 * Target scene for both close paths, so setBackScene must be called before the user can close
	 * this scene.
	 */
	private Scene mBackScene;
	private List<ActivityInfo> mQiyuActivityInfos = new ArrayList<ActivityInfo>();
	private List<ActivityInfo> mJidouActivityInfos = new ArrayList<ActivityInfo>();
	
	private AndTabHost mTabHost;
	private ActivityTabHostAdaper adapter;
	/**
	 * Content views in tab order: index 0 announcements, 1 Qiyu, 2 Jidou. The adapter and the
	 * listener's index switch both rely on this order.
	 */
	private AndviewContainer[] mContents = new AndviewContainer[3];
	/**
	 * Half-transparent overlay attached to tab 2 while the player is below level 13. It is kept as
	 * a field so onEvent can detach it after an upgrade.
	 */
	private Sprite mBlockSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb051.png"));
	/**
	 * Last tab the listener accepted, used to point the host back when tab 2 is refused.
	 */
	private int mCurrentTabIndex;
	
	//活动公告界面
	private ActivityAnnouncementView mAnnouncementView;
	
	//奇遇界面
	private QiyuActivityView mQiyuView;
	
	//激斗界面
	private JidouActivityView mJidouView;
	
	public void setBackScene(Scene scene) {
		this.mBackScene = scene;
	}

	public ActivityScene(List<ActivityInfo> activityInfos, List<ActivityAnnounceInfo> anchInfos) {
		// Runs first so the Qiyu and Jidou lists are filled before the views below are built from
		// them.
		parseActivityInfos(activityInfos);
		
		// Registered so onEvent can remove the tab 2 block after a level-up.
		GameContext.getGameEventDispatcher().registerListener(this);
		
		initBackground();
		
		mAnnouncementView = new ActivityAnnouncementView(anchInfos);
		mQiyuView = new QiyuActivityView(mQiyuActivityInfos);
		mJidouView = new JidouActivityView(mJidouActivityInfos);
		
		mAnnouncementView.setPosition(-17, -60);
		mQiyuView.setPosition(-17, -60);
		mJidouView.setPosition(-17, -60);
		
		mContents[0] = mAnnouncementView;
		mContents[1] = mQiyuView;
		mContents[2] = mJidouView;
		
		adapter = new ActivityTabHostAdaper(mContents);
		mTabHost = new AndTabHost(AndTabHost.Align.top, adapter);
		mTabHost.setPosition(17, 0);
		
		mTabHost.setTabListener(new AndTabHost.TabListener() {

			@Override
			public void onSelectedTabChanged(AndviewContainer tab, int index) {
				// Below level 13, tab 2 is refused: a toast is shown, the host is pointed back at
				// the previous tab, and mCurrentTabIndex stays unchanged.
				if(index == 2 && GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 13) {
					GameContext.toast("【激斗】页签13级开放");
					mTabHost.setSelected(mCurrentTabIndex);
					return;
				}
				
				mCurrentTabIndex = index;
				// Resets all three buttons to unselected with their unselected icons. The switch
				// below then swaps in the selected icon for the chosen tab only.
				int i = 0;
				for(AndviewContainer bt : mTabHost.getTabs()) {
					((AndButton3)bt).setSelected(false);
					switch(i++) {
						case 0:
							((AndButton3)bt).setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb071.png")));
							break;
						case 1:
							((AndButton3)bt).setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("qiyu-1.png")));
							break;
						case 2:
							((AndButton3)bt).setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jidou-1.png")));
							break;
					}; 
				}

				switch(index) {
					case 0:
						((AndButton3)tab).setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb070.png")));
						// Announcements are fetched anew on every visit to tab 0, replacing the
						// list passed to the constructor.
						requestActivityAnnounceInfo();
						break;
					case 1:
						((AndButton3)tab).setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("qiyu-2.png")));
						
						// mIsSkipToVip is a one-shot flag: when set, the default sub-view choice
						// is skipped once and the flag is cleared, leaving the Qiyu view's current
						// selection untouched.
						if(!GameContext.mIsSkipToVip) {
							// While isLoadDailySalary is false, a visit only sets it to true and
							// chooses no sub-view. Visits after that pick by priority: treasure
							// hunt while time is left, then daily salary, then daily login.
							if(GameContext.isLoadDailySalary) {
								if(GameContext.mTreasureHuntLeftTime > 0) {
									mQiyuView.setTreasureHuntSelected();
									mQiyuView.initTreasureHuntView();
								} else if(GameContext.hasGetAllAward == 0) {
									//若每日豪礼未开启（能领取今日每日豪礼），则默认显示每日豪礼
									mQiyuView.setDefaultSelected();
									mQiyuView.initDailySalaryView();
								} else {
									//若每日豪礼已开启（不能领取今日每日豪礼），则默认显示每日登陆
									mQiyuView.setDailyLoginSelected();
									mQiyuView.initDailyLoginView();
								}
							} else {
								GameContext.isLoadDailySalary = true;
							}
						} else {
							GameContext.mIsSkipToVip = false;
						}
						
						if(mQiyuView != null) {
							mQiyuView.refreshGoldAlliance();
						}
						break;
					case 2:
						((AndButton3)tab).setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jidou-2.png")));
						// Like mIsSkipToVip, mIsSkipToGoldOrPeach suppresses the default
						// climb-tower selection once and is then cleared.
						if(!GameContext.mIsSkipToGoldOrPeach) {
							mJidouView.initClimbTowerView();
							mJidouView.setClimbTowerSelected();
						} else {
							GameContext.mIsSkipToGoldOrPeach = false;
						}
						
						break;
				}
				
				((AndButton3)tab).setSelected(true);
			}
		});
		
		((AndButton3)mTabHost.getTabs()[0]).setSelected(true);
		
		// The overlay is scaled to 26x36 by factors computed from the texture's own size; for
		// example, a 52x72 texture gets 0.5 on both axes. It is then positioned from the button
		// and sprite sizes.
		if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 13) {
			AndButton3 bt = (AndButton3) this.adapter.getTab(2);
			mBlockSprite.setScale(26f / mBlockSprite.getWidth(), 36f / mBlockSprite.getHeight());
			mBlockSprite.setAlpha(0.5f);
			mBlockSprite.setPosition((bt.getWidth() - mBlockSprite.getWidth()) / 2,(bt.getHeight() - mBlockSprite.getHeight()) / 2);
			bt.attachChild(mBlockSprite);
		}
		
		this.attachChild(mTabHost);
		this.registerTouchArea(mTabHost);
	}
	
	/**
	 * Clears every button highlight, highlights tab 0 and makes the host select it. The background
	 * close button uses this so the scene reopens on tab 0.
	 */
	public void setDefaultTag() {
		for(AndviewContainer bt : mTabHost.getTabs()) {
			((AndButton3)bt).setSelected(false);
		}
		((AndButton3)mTabHost.getTabs()[0]).setSelected(true);
		mTabHost.setSelected(0);
	}
	
	/**
	 * Tab 2 counterpart of setDefaultTag.
	 */
	public void setJiDouTagSelected() {
		for(AndviewContainer bt : mTabHost.getTabs()) {
			((AndButton3)bt).setSelected(false);
		}
		((AndButton3)mTabHost.getTabs()[2]).setSelected(true);
		mTabHost.setSelected(2);
	}
	
	/**
	 * Tab 1 counterpart of setDefaultTag.
	 */
	public void setQiyuTagSelected() {
		for(AndviewContainer bt : mTabHost.getTabs()) {
			((AndButton3)bt).setSelected(false);
		}
		((AndButton3)mTabHost.getTabs()[1]).setSelected(true);
		mTabHost.setSelected(1);
	}
	
	/**
	 * Sorts infos by tab type; entries with any other tab type are dropped. Type 10 (TREASURE_HUNT
	 * in ActivityView) always goes first. Type 9 (DAILY_LOGIN) goes first only when no treasure
	 * hunt time is left, otherwise second, or first while the list is still empty.
	 */
	private void parseActivityInfos(List<ActivityInfo> activityInfos) {
		Iterator iterator = activityInfos.iterator();
		while(iterator.hasNext()) {
			ActivityInfo activityInfo = (ActivityInfo) iterator.next();
			switch (activityInfo.getTabType()) {
				case QIYU_TAB_TYPE:
					if(activityInfo.getActivityType() == 9) {
						if(GameContext.mTreasureHuntLeftTime == 0) {
							mQiyuActivityInfos.add(0, activityInfo);
						} else {
							// Example: for a list [type 10, other] of size 2, a type 9 info goes
							// to index 1, giving [type 10, type 9, other]. For an empty list,
							// min(1, 0) gives index 0.
							mQiyuActivityInfos.add(Math.min(1, mQiyuActivityInfos.size()), activityInfo);
						}
					} else if(activityInfo.getActivityType() == 10) {
						mQiyuActivityInfos.add(0, activityInfo);
					} else {
						mQiyuActivityInfos.add(activityInfo);
					}
					break;
	
				case JIDOU_TAB_TYPE:
					mJidouActivityInfos.add(activityInfo);
					break;
			}
		}
	}
	
	private void initBackground() {
		// Closing through the background resets to tab 0 before switching to mBackScene, whereas
		// close() resets the Qiyu view's sub-selection instead.
		AndviewContainer bg = UiTools.getBackground(false, 
				new UiTools.CloseListener() {

			@Override
			public void close() {
				setDefaultTag();
				GameContext.setCurrentScene(mBackScene);
			}
		});
	
		this.attachChild(bg);
		this.registerTouchArea(bg);
	}
	
	public void close() {
		setDefaultSelected();
		GameContext.setCurrentScene(mBackScene);
	}
	
	public void setDailyLoginSelected() {
		mQiyuView.setDailyLoginSelected();
	}
	
	public void setGoldAllianceSelected() {
		mQiyuView.setGoldAllianceSelected();
	}
	
	public void setDefaultSelected() {
		mQiyuView.setDefaultSelected();
	}
	
	public void setFirstChargeSelected() {
		mQiyuView.setFirstChargeSelected();
	}
	
	public void setAssistantGetSelected() {
		mQiyuView.setAssistantGetSelected();
	}
	
	public void setDailyRescueSelected() {
		mQiyuView.setDailyRescueSeclected();
	}
	
	public void setTreasureHuntSelected() {
		mQiyuView.setTreasureHuntSelected();
	}
	
	public void setNewPlayerPrivilegeSelected() {
		mQiyuView.setNewPlayerPrivilegeSelected();
	}
	
	public void setDailySalarySelected() {
		mQiyuView.setDailySalarySelected();
	}
	
	public void setAccumulateChargeSelected() {
		mQiyuView.setAccumulateChargeSelected();
	}
	
	public void setClimbTowerSelected() {
		mJidouView.setClimbTowerSelected();
	}
	
	public void setGoldJehadSelected() {
		mJidouView.setGoldJehadSelected();
	}
	
	public void setPeachGardenSelected() {
		mJidouView.setPeachGardenSelected();
	}
	
	public void showFirstChargeEveryTime() {
		mQiyuView.showFirstChargeEveryTime();
	}
	
	public void initDailySalaryView() {
		mQiyuView.initDailySalaryView();
	}
	
	public void initDailyLoginView() {
		mQiyuView.initDailyLoginView();
	}
	
	public void initAssistantGetView() {
		mQiyuView.initAssistantView();
	}
	
	public void initFirstChargeView() {
		mQiyuView.initFirstChargeView();
	}
	
	public void initGoldAllianceView() {
		mQiyuView.initGoldAllianceView();
	}
	
	public void initAccumulateChargeView() {
		mQiyuView.initAccumulateChargeView();
	}
	
	public void initClimbTowerView() {
		mJidouView.initClimbTowerView();
	}
	
	public void initDailyRescueView() {
		mQiyuView.initDailyRescueView();
	}
	
	public void initTreasureHuntView() {
		mQiyuView.initTreasureHuntView();
	}
	
	public void initNewPlayerPrivilegeView() {
		mQiyuView.initNewPlayerPrivilegeView();
	}
	
	public void initGoldJehadView() {
		// Passes the first Jidou info of activity type 6 (GOLD_JEHAD in ActivityView) to the view.
		// If there is none, nothing is initialised.
		Iterator iterator = mJidouActivityInfos.iterator();
		while(iterator.hasNext()) {
			ActivityInfo activityInfo = (ActivityInfo) iterator.next();
			if(activityInfo.getActivityType() == 6) {
				mJidouView.initGoldJehadView(activityInfo);
				break;
			}
		}
	}
	
	public void initPeachGardenView() {
		Iterator iterator = mJidouActivityInfos.iterator();
		while(iterator.hasNext()) {
			ActivityInfo activityInfo = (ActivityInfo) iterator.next();
			// Same search for activity type 7 (PEACH_GARDEN in ActivityView).
			if(activityInfo.getActivityType() == 7) {
				mJidouView.initPearchGardenView(activityInfo);
				break;
			}
		}
	}
	
	/**
	 * Supplies the three tab buttons, built once in initTabs, and the content view for each index.
	 * getTab and getContent accept only indices 0 to 2.
	 */
	class ActivityTabHostAdaper implements AndTabHost.AndTabHostAdapter {
		private AndButton3[] mTabs = new AndButton3[3];

		private AndviewContainer[] mContents = new AndviewContainer[3];

		public ActivityTabHostAdaper(AndviewContainer[] contents) {
			// Replaces the default array with the caller's array reference, so the adapter sees
			// any later change to that array.
			this.mContents = contents;
			initTabs();
		}

		private void initTabs() {
			for (int i = 0; i < mTabs.length; i++) {
				mTabs[i] = createTabs(i);

			}
		}

		private AndButton3 createTabs(int index) {
			AndButton3 mTab = new AndButton3(80, 54);
			mTab.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_label.png")));
			mTab.setSelectedBg(new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_label_selected.png")));
			
			// Tab 0 starts with its selected icon tb070 because the constructor marks it selected.
			// Tabs 1 and 2 start with the unselected icons that the tab listener also restores.
			TextureRegion textureRegion = null;
			
			switch(index) {
				case 0:
					textureRegion = GameContext.getResourceFacade().getTextureRegion("tb070.png");
					break;
				case 1:
					textureRegion = GameContext.getResourceFacade().getTextureRegion("qiyu-1.png");
					break;
				case 2:
					textureRegion = GameContext.getResourceFacade().getTextureRegion("jidou-1.png");
					break;
			}
			
			Sprite tabIconSprite = new Sprite(0, 0, textureRegion);
			mTab.setContent(tabIconSprite);
			return mTab;
		}

		@Override
		public int getTabCount() {
			// Smaller of the two array lengths, which are both 3 here.
			return mContents.length < mTabs.length ? mContents.length
					: mTabs.length;
		}

		@Override
		public float getGap() {
			return 2;
		}

		@Override
		public float getTabGap() {
			return 2;
		}

		@Override
		public AndviewContainer getTab(int index) {
			return mTabs[index];
		}

		@Override
		public AndView getContent(int index) {
			return mContents[index];
		}
	}
	
	/**
	 * Shows the loading view and sends the announcement request. Each outcome (send failure,
	 * non-zero response code, success, or not connected) hides the loading view again. startTime
	 * is final so the later callback can log the round-trip cost.
	 */
	public void requestActivityAnnounceInfo() {
		UiTools.showLoadingView(true);
		final long startTime = System.currentTimeMillis();
		Request request = RequestFactory.createRequest(CommandID.request_activity_announcement);
		request.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("获取活动公告信息失败failed");
				AndLog.d(TAG, "获取活动公告信息失败failed");
				UiTools.showLoadingView(false);
			}

			@Override
			public void onResponseReceived(Transaction trans) {
				Response response = trans.getResponse();
				// Response code 0 means success; any other value only logs and shows an error
				// toast.
				byte responseCode = response.getField(FieldType.ResponseCode).getByte();
				if (responseCode == 0) {
					AndLog.d(TAG, "获取活动公告信息成功");
					ArrayList<ActivityAnnounceInfo> activityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
					int id;
					String titleName;
					int start;
					int end;
					String activitySummary;
					String currentProgress;
					int skipIndex;
					String iconName;
					int state;
					// Each field of type 80 holds one serialized announcement. ByteStreamReader
					// reads sequentially, so the reads below must keep the order the entry was
					// written in: id, title, start, end, summary, progress, skip index, icon name,
					// state.
					ArrayList<Field> fields = response.getFields((byte)80);
					AndLog.d(TAG, "FieldSize:" + fields.size());
					for(Field field : fields) {
						ByteStreamReader stream = new ByteStreamReader(field.getValue());
						id = stream.getInt();
						titleName = stream.getString();
						start = stream.getInt();
						end = stream.getInt();
						activitySummary = stream.getString();
						currentProgress = stream.getString();
						skipIndex = stream.getInt();
						iconName = stream.getString();
						state = stream.getInt();
						AndLog.d(TAG, "Id:" + id + "TitleName:" + titleName + "   Start:" + start + "   End:" + end + "   ActivitySummary:" + activitySummary + "   CurrentProgress:" + currentProgress + "SkipIndex:" + skipIndex + "   IconName:" + iconName);
						ActivityAnnounceInfo anchInfo = new ActivityAnnounceInfo(id, titleName, start, end, activitySummary, currentProgress, skipIndex, iconName, state);
						activityAnnounceInfos.add(anchInfo);
					}
					
					// The fresh list replaces the view's content; a response with no such fields
					// yields an empty list.
					mAnnouncementView.refreshListViewContent(activityAnnounceInfos);
					
					long endTime = System.currentTimeMillis();
					AndLog.d(TAG, "TimeCost:" + (endTime - startTime));
					UiTools.showLoadingView(false);
				} else {
					AndLog.d(TAG, "获取活动公告信息失败");
					GameContext.toast("获取活动公告信息失败");
					UiTools.showLoadingView(false);
				}
			}
		};
		
		try {
			GameContext.getClient().sendRequest(request);
		} catch(LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
			UiTools.showLoadingView(false);
		}
	}

	@Override
	public void onEvent(GameEvent event, Object... params) {
		// Only a level-up that reaches 13 removes the block. The detach is posted with
		// runOnUpdateThread so it happens on the engine's update thread rather than the event's
		// thread.
		if(event == GameEvent.player_upgrade
				&& GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 13) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mBlockSprite.detachSelf();
				}
			});
		}
	}
	
	/**
	 * True when any Jidou info's current time lies strictly between its start and end times.
	 * Example: start 100 and end 200 give true for current 150 and false for 100 or 200. An empty
	 * list gives false.
	 */
	private boolean isShouldShowNotify() {
		for(ActivityInfo activityInfo : mJidouActivityInfos) {
			int currentTime = activityInfo.getCurrent_time();
			int start = activityInfo.getStart_time();
			int end = activityInfo.getEnd_time();
			if(currentTime > start && currentTime < end) {
				return true;
			}
		}
		return false;
	}
}
