/*
 * Builds an 800 by 480 activity panel with a vertical list of activity buttons on the left and one
 * activity sub-view at a time in a content area at (131, 65). The constructor turns the server's
 * ActivityInfo list into buttons. A click goes through onItemClick, which moves the selection,
 * hides the current container and either reshows a cached sub-view or creates it through an
 * init*View method. Four of those methods first query the server and build the view inside the
 * response callback. Inherited state (mSelectedListItem, mCurrentContainer,
 * mFunctionButtonListItems, mListView) links these paths, and onEvent removes finished activities
 * and switches to a fallback view.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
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

/**
 * 活动界面
 */
public class QiyuActivityView extends ActivityView implements GameEventListener {
    /**
     * Log tag passed to every AndLog call in this class.
     */
    private static final String TAG = "QiyuActivityView";
    
    /**
     * Created only in initContent for type 11 while GameContext.getGoldAllianceLeftTime() is
     * positive, so it can stay null; refreshGoldAlliance checks for null, but
     * setGoldAllianceSelected does not.
     */
    public ActivityListItem mGoldAllianceItem; // 金币联盟 item

    /**
     * Created only for type 12 while mNewPlayerPrivilegeLeftTime is positive; otherwise null.
     */
    private ActivityListItem mNewPlayerPrivilegeItem; // 新手特权 item
	/**
	 * Built lazily by initNewPlayerPrivilegeView on the first click of the privilege item, then
	 * reused by toggling visibility.
	 */
	private NewPlayerPrivilegeView mPrivilegeView; // 新手特权 视图
	
    /**
     * Created for type 1; its view below is built only after a successful daily_rescue_query
     * response.
     */
    private ActivityListItem mDailyRescueItem; // 每日救援item
    private DailyRescueView mDailyRescueView; // 每日救援 界面
    
    /**
     * May be created in three places: initContent (type 2 when moneyChargeState is not 2),
     * setFirstChargeSelected and showFirstChargeEveryTime; the last two create it on demand when
     * it is still null.
     */
    public ActivityListItem mFirstChargeItem; // 首充item
    private FirstChargeView mFirstChargeView; // 首充界面
    
    /**
     * The matching view is built from the request_accumulate_charge response the first time the
     * item is opened.
     */
    private ActivityListItem mAccumulateItem; // 累积充值item
    private AccumulateChargeView mAccumulateChargeView; // 累积充值界面
    
    /**
     * Also used as the default selection and as the fallback view after the first-charge,
     * daily-login and gold-alliance activities finish.
     */
    private ActivityListItem mDailySalaryItem; // 每日俸禄item
    private DailySalaryView mDailySalaryView; // 每日俸禄界面

    /**
     * Created for type 5; its AssistantView is created locally with no server request.
     */
    private ActivityListItem mAssistantGetItem;
    private AssistantView mAssistantView; // 领取武将 界面
    
    /**
     * Fallback view after the treasure hunt finishes; its view is built from the
     * request_daily_login response.
     */
    private ActivityListItem mDailyLoginItem; // 每日登录item
    private DailyLoginView mDailyLoginView; // 每日登录界面
    
    /**
     * Removed from the button list when treasure_hunt_activity_finished arrives.
     */
    private ActivityListItem mTreasureHuntItem; // 宝藏奇遇item
    private TreasureHuntView mTreasureHuntView; // 宝藏奇遇界面
    
    /**
     * Unlike most sub-views, this one is refreshed through refreshGoldAllianceView each time it is
     * shown again, not only made visible.
     */
    private GoldAllianceView mGoldAllianceView; // 金币联盟界面

    /**
     * Kept so that isContainActivity can scan the same list after construction.
     */
    private List<ActivityInfo> activityInfos;

    /**
     * Fixes the panel size at 800 by 480, registers for game events, then builds the button list;
     * the icon table must be filled before initContent because initContent indexes it.
     */
    public QiyuActivityView(List<ActivityInfo> activityInfos) {
		super(800f, 480f);
		// Once registered, onEvent receives the activity-finished events that rebuild the list.
		GameContext.getGameEventDispatcher().registerListener(this);
		
		// Holds the caller's list by reference; isContainActivity sees any later changes the
		// caller makes to it.
		this.activityInfos = activityInfos; // 获取动态活动列表
		
		// 把对应活动的icon名字添加到数组中，注意icon名字的顺序不能乱
		mContentNames = new String[] { "yj_help.png", "hd_first.png", "hd_chaozhi.png", "Welfare.png",
				"hd_zhaomu.png", "tb076.png", "xbtb01.png", "jb02.png", "sb02.png"};
		
		// Icon lookup in initContent is by fixed index, not by type code: type 1 uses index 0,
		// type 2 index 1, type 3 index 2, type 4 index 3, type 5 index 4, type 9 index 5, type 10
		// index 6, type 11 index 7, type 12 index 8.
		initContent(activityInfos);
	}

    /**
     * 初始化内容区域,过滤掉不在开放时间内的活动
     */
    private void initContent(List<ActivityInfo> activityInfos) {
        
        // Buttons appear in the order of the server list, except types 11 and 12, which are
        // inserted at position 0. If the list holds 1, 11, 12 in that order, the resulting order
        // is 12, 11, 1.
        for (ActivityInfo activityInfo : activityInfos) {
            // The switch has no default, so type codes other than 1 to 5 and 9 to 12 add no button
            // and are ignored.
            switch (activityInfo.getActivityType()) {
                case 1: { // 每日救援
                    mDailyRescueItem = new ActivityListItem(mContentNames[0]);
                    // Each listener passes onItemClick the same type code as its switch case, so
                    // the onItemClick switch must keep these codes in step with this one.
                    mDailyRescueItem.setListener(new ActivityListItem.ActivityListItemListener() {

                        @Override
                        public void onItemClicked() {
                            onItemClick(mDailyRescueItem, 1);
                        }
                    });
                    // Appended at the end, after any items already added; only types 11 and 12 go
                    // to the front.
                    mFunctionButtonListItems.add(mDailyRescueItem);
                    break;
                }
                case 2: { // 首充
                    // The first-charge button is skipped when moneyChargeState equals 2;
                    // showFirstChargeEveryTime and setFirstChargeSelected can still add it later.
                    if(GameContext.moneyChargeState != 2) {
                        mFirstChargeItem = new ActivityListItem(mContentNames[1]);
                        mFirstChargeItem.setListener(new ActivityListItem.ActivityListItemListener() {

                            @Override
                            public void onItemClicked() {
                                onItemClick(mFirstChargeItem, 2);
                            }
                        });
                        mFunctionButtonListItems.add(mFirstChargeItem);
                    }
                    break;
                }
                case 3: { // 累积充值
                    mAccumulateItem = new ActivityListItem(mContentNames[2]);
                    mAccumulateItem.setListener(new ActivityListItem.ActivityListItemListener() {

                        @Override
                        public void onItemClicked() {
                            onItemClick(mAccumulateItem, 3);
                        }
                    });
                    mFunctionButtonListItems.add(mAccumulateItem);
                    break;
                }
                case 4: { // 每日俸禄
                    mDailySalaryItem = new ActivityListItem(mContentNames[3]);
                    mDailySalaryItem.setListener(new ActivityListItem.ActivityListItemListener() {

                        @Override
                        public void onItemClicked() {
                            onItemClick(mDailySalaryItem, 4);
                        }
                    });
                    mFunctionButtonListItems.add(mDailySalaryItem);
                    break;
                }
                case 5: {// 领取助战精英
                    mAssistantGetItem = new ActivityListItem(mContentNames[4]);
                    mAssistantGetItem.setListener(new ActivityListItem.ActivityListItemListener() {

                        @Override
                        public void onItemClicked() {
                            onItemClick(mAssistantGetItem, 5);
                        }
                    });
                    mFunctionButtonListItems.add(mAssistantGetItem);
                    break;
                }
                case 9: { // 每日登陆
                    mDailyLoginItem = new ActivityListItem(mContentNames[5]);
                    mDailyLoginItem.setListener(new ActivityListItem.ActivityListItemListener() {

                        @Override
                        public void onItemClicked() {
                            onItemClick(mDailyLoginItem, 9);
                        }
                    });
                    mFunctionButtonListItems.add(mDailyLoginItem);
                    break;
                }
                case 10: { // 宝藏奇遇
                    mTreasureHuntItem = new ActivityListItem(mContentNames[6]);
                    mTreasureHuntItem.setListener(new ActivityListItem.ActivityListItemListener() {

                        @Override
                        public void onItemClicked() {
                            onItemClick(mTreasureHuntItem, 10);
                        }
                    });
                    mFunctionButtonListItems.add(mTreasureHuntItem);
                    break;
                }
                case 11: { // 金币联盟
                	// Gold alliance gets a button only while its remaining time is positive; at
                	// zero or below, mGoldAllianceItem stays null.
                	if (GameContext.getGoldAllianceLeftTime() > 0)
                	{
                		mGoldAllianceItem = new ActivityListItem(mContentNames[7]);
                		mGoldAllianceItem.setListener(new ActivityListItem.ActivityListItemListener() {
                            @Override
                            public void onItemClicked() {
                            	onItemClick(mGoldAllianceItem, 11);
                            }
                        });
                		// Inserting at index 0 puts this item at the top, and after an activity
                		// finishes, onEvent selects whatever item is at index 0.
                		mFunctionButtonListItems.add(0, mGoldAllianceItem);
                	}
                	break;
                }
                case 12: { // 新手特权
                	// Same rule as type 11: no button unless the privilege time left is positive.
                	if (GameContext.mNewPlayerPrivilegeLeftTime > 0)
                	{
                		mNewPlayerPrivilegeItem = new ActivityListItem(mContentNames[8]);
                		mNewPlayerPrivilegeItem.setListener(new ActivityListItem.ActivityListItemListener() {
                            @Override
                            public void onItemClicked() {
                            	onItemClick(mNewPlayerPrivilegeItem, 12);
                            }
                        });
                		mFunctionButtonListItems.add(0, mNewPlayerPrivilegeItem);
                	}
                	break;
                }
            }
        }

        // Created after the loop so the adapter wraps the finished item list; later changes to the
        // list go through setAdapter or reLayout.
        mListView = new AndListView(82, 335, true, ScrollViewport.Direction.vertical,
                new FunctionButtonAdapter(mFunctionButtonListItems));
        mListView.setPosition(30f, 97f);
        mListView.setScrollBarEnable(false);
        // Scrolling is on only for more than four items: with 5 items it scrolls, with 4 it does
        // not. The flag is not recomputed when items are later added or removed.
        if (mFunctionButtonListItems.size() > 4) {
            mListView.setScrollEnable(true);
        }else {
            mListView.setScrollEnable(false);
        }
        
        // Attaching adds the list to the scene, and registering the touch area is what lets item
        // taps reach the listeners.
        attachChild(mListView);
        registerTouchArea(mListView);
    }
    
    // 判断该活动是否存在
    private boolean isContainActivity(int activityType) {
        // Linear scan of the stored list; it returns true on the first matching type and false for
        // an empty list.
        for (ActivityInfo activityInfo : activityInfos) {
            if (activityType == activityInfo.getActivityType()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 初始化每日救援界面
     */
    public void initDailyRescueView() {
        // The old view is hidden before the request, so the content area stays empty until the
        // response arrives.
        if (null != mCurrentContainer) {
            mCurrentContainer.setVisible(false);
        }
        // The first open fetches rescue data from the server; later opens reuse the cached view
        // without a new request.
        if (null == mDailyRescueView) {
        	UiTools.showLoadingView(true);
            // A fresh request is built per attempt, so a failed query leaves mDailyRescueView null
            // and the next click retries.
            Request mRequest = RequestFactory.createRequest(CommandID.daily_rescue_query);
            mRequest.setStateObject(false);
            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                	AndLog.d(TAG, "help查询失败Failed");
                    GameContext.toast("help查询失败Failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response mResponse = transaction.getResponse();
                    // Only a response code of 0 builds the view; any other code toasts and leaves
                    // the view null.
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                    	AndLog.d(TAG, "help查询成功");

                        // Fields keyed 10, 11 and 12 are read as ints and field 13 as a string,
                        // then passed to DailyRescueView in that order.
                        int currentState = mResponse.getField((byte) 10).getInt();
                        int assistantID = mResponse.getField((byte) 11).getInt();
                        int isCanRescue = mResponse.getField((byte) 12).getInt();
                        String equipId = mResponse.getField((byte) 13).getString();
                        AndLog.d(TAG, "currentState:" + currentState + "   assistantID:"
                                + assistantID + "   isCanRescue:" + isCanRescue + "   EquipId:"
                                + equipId);
                        mDailyRescueView = new DailyRescueView(648, 395, currentState, assistantID,
                                isCanRescue, equipId);
                        mDailyRescueView.setPosition(131, 65);
                        // Attach and touch registration happen inside the callback, so the view
                        // exists only after a successful reply.
                        attachChild(mDailyRescueView);
                        registerTouchArea(mDailyRescueView);
                        mCurrentContainer = mDailyRescueView;
                        // The guide tip is shown only after the view is attached. onItemClick
                        // detached it before calling this method.
                        GuideSystem.getInstance().showTipAndShield();
                        
                        // The loading view is hidden in each of the four outcomes: send failure,
                        // success, error code and NotConnectedException.
                        UiTools.showLoadingView(false);
                    } else {
                    	AndLog.d(TAG, "help查询失败");
                        GameContext.toast("服务器通讯失败");
                        UiTools.showLoadingView(false);
                    }
                }
            };
            // sendRequest may throw NotConnectedException; in that case no callback runs, so the
            // catch block has to hide the loading view itself.
            try {
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
                UiTools.showLoadingView(false);
            }
        } else {
            // Cached path: the view is made visible and becomes the current container again, with
            // no server round trip.
            mCurrentContainer.setVisible(false);
            mDailyRescueView.setVisible(true);
            mCurrentContainer = mDailyRescueView;
        }
    }

    /**
     * 初始化首充界面
     */
    public void initFirstChargeView() {
        if (null != mCurrentContainer) {
            mCurrentContainer.setVisible(false);
        }
        // First charge needs no server data, so the view is created synchronously and becomes the
        // current container at once.
        if (null == mFirstChargeView) {
            mFirstChargeView = new FirstChargeView(648, 395);
            mFirstChargeView.setPosition(131, 65);
            attachChild(mFirstChargeView);
            registerTouchArea(mFirstChargeView);
            mCurrentContainer = mFirstChargeView;

        } else {
            mFirstChargeView.setVisible(true);
            mCurrentContainer = mFirstChargeView;
        }
    }
    
    /**
     * 初始化金币联盟界面
     */
    public void initGoldAllianceView() {
        if (null != mCurrentContainer) {
            mCurrentContainer.setVisible(false);
        }
        // GoldAllianceView takes no size arguments, unlike the 648 by 395 views, but is placed at
        // the same (131, 65).
        if (null == mGoldAllianceView) {
        	mGoldAllianceView = new GoldAllianceView();
        	mGoldAllianceView.setPosition(131, 65);
            attachChild(mGoldAllianceView);
            registerTouchArea(mGoldAllianceView);
            mCurrentContainer = mGoldAllianceView;
        } else {
        	// Refreshed before being shown, so reopening the panel reflects current alliance data.
        	mGoldAllianceView.refreshGoldAllianceView();
        	mGoldAllianceView.setVisible(true);
            mCurrentContainer = mGoldAllianceView;
        }
    }

    /**
     * 初始化累积充值界面
     */
    public void initAccumulateChargeView() {
        if (null != mCurrentContainer) {
            mCurrentContainer.setVisible(false);
        }
        if (null == mAccumulateChargeView) {
        	// The loading overlay covers the request; each outcome below turns it off.
        	UiTools.showLoadingView(true);
            Request mRequest = RequestFactory
                    .createRequest(CommandID.request_accumulate_charge);
            // The user id is sent as field 10 of the request.
            mRequest.addField(new Field((byte) 10, GameConfigs.getUserId()));
            GameConfigs.getUserId();
            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取累积充值信息失败failed");
                    AndLog.d(TAG, "获取累积充值信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response mResponse = transaction.getResponse();
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                    	AndLog.d(TAG, "获取累积充值信息成功");
                        // Each field 10 is one reward tier, and fields 12 and 13 are parallel
                        // lists matched to it by index i; they need at least as many entries as
                        // field 10, or get(i) throws.
                        ArrayList<Field> mInfos = mResponse.getFields((byte) 10);
                        AndLog.d(TAG, "Size:" + mInfos.size());
                        // Field 11 holds the player's total charge as an int, passed to the view
                        // alongside the tiers.
                        Field mField = mResponse.getField((byte) 11);

                        int          total_charge_money = mField.getInt();

                        ArrayList<Field> mStateFields = mResponse
                                .getFields((byte) 12);

                        ArrayList<Field> mNumFields = mResponse
                                .getFields((byte) 13);

                        ArrayList<AccumulateInfo> accumulateInfos = new ArrayList<AccumulateInfo>();
                        int                       down_limit;
                        int                       up_limit;
                        byte[]                    type1;
                        byte[]                    type2;
                        byte[]                    type3;
                        byte[]                    type4;
                        byte[]                    type5;
                        String                    value1;
                        String                    value2;
                        String                    value3;
                        String                    value4;
                        String                    value5;
                        byte                      state               = 0;
                        int                       mTotalGetAwardNum   = 0;

                        // With zero field-10 entries, the loop adds nothing and the view is built
                        // with an empty tier list.
                        for (int i = 0; i < mInfos.size(); ++i) {
                            Field f = mInfos.get(i);
                            ByteStreamReader fieldReader = new ByteStreamReader(
                                    f.getValue());
                            // Tier record layout, read in order: int lower limit, int upper limit,
                            // then five pairs of two type bytes and a string. Any change in the
                            // server layout shifts every later read.
                            down_limit = fieldReader.getInt();
                            up_limit = fieldReader.getInt();
                            // Each type array is newly allocated per tier, so every AccumulateInfo
                            // keeps its own bytes.
                            type1 = new byte[2];
                            for (int j = 0; j < 2; ++j) {
                                type1[j] = fieldReader.getByte();
                            }
                            value1 = fieldReader.getString();
                            type2 = new byte[2];
                            for (int j = 0; j < 2; ++j) {
                                type2[j] = fieldReader.getByte();
                            }
                            value2 = fieldReader.getString();

                            type3 = new byte[2];
                            for (int j = 0; j < 2; ++j) {
                                type3[j] = fieldReader.getByte();
                            }
                            value3 = fieldReader.getString();

                            type4 = new byte[2];
                            for (int j = 0; j < 2; ++j) {
                                type4[j] = fieldReader.getByte();
                            }
                            value4 = fieldReader.getString();

                            type5 = new byte[2];
                            for (int j = 0; j < 2; ++j) {
                                type5[j] = fieldReader.getByte();
                            }
                            value5 = fieldReader.getString();

                            // Each state record begins with an int that is read and discarded;
                            // only the following byte is kept as the state.
                            Field mStateField = mStateFields.get(i);
                            ByteStreamReader stateFieldReader = new ByteStreamReader(
                                    mStateField.getValue());
                            stateFieldReader.getInt();
                            state = stateFieldReader.getByte();

                            Field mNumField = mNumFields.get(i);
                            ByteStreamReader numFieldReader = new ByteStreamReader(
                                    mNumField.getValue());
                            // The count record also starts with a skipped int, followed by the int
                            // that becomes mTotalGetAwardNum.
                            numFieldReader.getInt();
                            mTotalGetAwardNum = numFieldReader.getInt();

                            AndLog.d(TAG, "DownLimit:" + down_limit + "   UpLimit:"
                                    + up_limit + "   type1:" + type1 + "   type2:" + type2
                                    +"   value1:" + value1 + "   value2:" + value2 +"   State:"
                                    + state +"TotalGetAwardNum:"+mTotalGetAwardNum);
                            // The tier values, its state and its award count are combined into one
                            // AccumulateInfo per index, in server order.
                            AccumulateInfo info = new AccumulateInfo(down_limit, up_limit, type1,
                                        type2, type3, type4, type5, value1, value2, value3,
                                        value4, value5, state, mTotalGetAwardNum);
                            accumulateInfos.add(info);
                        }
                        AndLog.d(TAG, "total_charge_money:" + total_charge_money );
                        // Built only after all tiers are parsed; an exception while parsing leaves
                        // mAccumulateChargeView null, so the next click requests again.
                        mAccumulateChargeView = new AccumulateChargeView(648, 395,
                                accumulateInfos,total_charge_money);
                        mAccumulateChargeView.setPosition(131, 65);
                        attachChild(mAccumulateChargeView);
                        registerTouchArea(mAccumulateChargeView);
                        mCurrentContainer = mAccumulateChargeView;
                        UiTools.showLoadingView(false);
                    } else {
                        AndLog.d(TAG, "获取累积充值信息失败");
                        GameContext.toast("获取累积充值信息失败");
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
            mCurrentContainer.setVisible(false);
            mAccumulateChargeView.setVisible(true);
            mCurrentContainer = mAccumulateChargeView;
        }
    }

    /** 初始化每日俸禄界面 */
    public void initDailySalaryView() {
        if (null != mCurrentContainer) {
            mCurrentContainer.setVisible(false);
        }
        // First open queries request_daily_salary; later opens only toggle visibility.
        if (null == mDailySalaryView) {
        	UiTools.showLoadingView(true);
            Request mRequest = RequestFactory
                    .createRequest(CommandID.request_daily_salary);
            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取每日俸禄信息失败failed");
                    AndLog.d(TAG, "获取每日俸禄信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response mResponse = transaction.getResponse();
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                    	AndLog.d(TAG, "获取每日俸禄信息成功");
                        ArrayList<Field> mInfos = mResponse
                                .getFields((byte) 10);
                        List<DailySalaryInfo> mDailySalaryInfos = new ArrayList<DailySalaryInfo>();
                        // Each field 10 holds one salary entry: a type byte, a state byte and an
                        // int resource amount, read in that order.
                        for (Field f : mInfos) {
                            ByteStreamReader mReader = new ByteStreamReader(
                                    f.getValue());
                            byte mType = mReader.getByte();
                            byte mState = mReader.getByte();
                            int mResNum = mReader.getInt();
                            AndLog.d(TAG, "Type:" + mType + " State:" + mState
                                    + " ResNum:" + mResNum);
                            DailySalaryInfo mInfo = new DailySalaryInfo(mType,
                                    mState, mResNum);
                            mDailySalaryInfos.add(mInfo);
                        }
                        // Field 11 packs three bytes: activate state, get state and days left.
                        Field mActivateField = mResponse.getField((byte) 11);
                        ByteStreamReader mReader = new ByteStreamReader(
                                mActivateField.getValue());
                        byte mActivateState = mReader.getByte();
                        byte mGetState = mReader.getByte();
                        byte mLeftDays = mReader.getByte();
                        AndLog.d(TAG,
                                "ActivateState:" + mActivateState + "  GetState:"
                                        + mGetState + "LeftDays:" + mLeftDays);
                        // The view gets the entry list plus the three activation bytes from field
                        // 11.
                        mDailySalaryView = new DailySalaryView(648, 395,
                                mDailySalaryInfos, mActivateState, mGetState,
                                mLeftDays);
                        // This view is wrapped in a 648 by 395 Viewport, and the wrapper is what
                        // gets attached and positioned. Touch registration and mCurrentContainer
                        // still refer to the inner view, so later hide and show calls toggle the
                        // inner view, not the wrapper.
                        Viewport mViewport = new Viewport(648, 395, mDailySalaryView, true);
                        mViewport.setPosition(131, 65);
                        attachChild(mViewport);
                        registerTouchArea(mDailySalaryView);
                        mCurrentContainer = mDailySalaryView;
                        
                        // When the guide is at id 311 it is moved to 2000 and shown. The cached
                        // branch below repeats the check, so the guide advances whichever path
                        // opens the view.
                        if (GuideSystem.getInstance().getCurrentGuideId() == 311) 
                        {
                        	GuideSystem.getInstance().setCurrentGuideId(2000);
                        	GuideSystem.getInstance().show();
                        }
                        
                        UiTools.showLoadingView(false);
                    } else {
                        AndLog.d(TAG, "获取每日俸禄信息失败");
                        GameContext.toast("获取每日俸禄信息失败");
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
            mCurrentContainer.setVisible(false);
            mDailySalaryView.setVisible(true);
            mCurrentContainer = mDailySalaryView;
            // Same guide step as the response path, because a reopened view never passes through
            // the callback.
            if (GuideSystem.getInstance().getCurrentGuideId() == 311) 
            {
            	GuideSystem.getInstance().setCurrentGuideId(2000);
            	GuideSystem.getInstance().show();
            }
        }

    }

    /** 初始化领取武将视图 */
    public void initAssistantView() {
        // This method does not hide the previous container in its create branch; it relies on
        // onItemClick having hidden it already.
        if (null == mAssistantView) {
            mAssistantView = new AssistantView(648, 395);
            mAssistantView.setPosition(131, 65);
            attachChild(mAssistantView);
            registerTouchArea(mAssistantView);
            mCurrentContainer = mAssistantView;
        } else {
            mCurrentContainer.setVisible(false);
            mAssistantView.setVisible(true);
            mCurrentContainer = mAssistantView;
        }
    }
    
    /** 初始化新手特权视图*/
    public void initNewPlayerPrivilegeView() {
    	// Hides the previous container up front; the else branch hides mCurrentContainer a second
    	// time before switching.
    	if (null != mCurrentContainer) {
            mCurrentContainer.setVisible(false);
        }
        if (null == mPrivilegeView) {
        	mPrivilegeView = new NewPlayerPrivilegeView();
        	mPrivilegeView.setPosition(131, 65);
            attachChild(mPrivilegeView);
            registerTouchArea(mPrivilegeView);
            mCurrentContainer = mPrivilegeView;
        } else {
        	mCurrentContainer.setVisible(false);
        	mPrivilegeView.setVisible(true);
            mCurrentContainer = mPrivilegeView;
        }
    }

    /** 初始化每日登陆视图 */
    public void initDailyLoginView() {
        if (null != mCurrentContainer) {
            mCurrentContainer.setVisible(false);
        }
        // First open queries request_daily_login; the view is built only from a successful reply.
        if (null == mDailyLoginView) {
        	UiTools.showLoadingView(true);
            Request mRequest = RequestFactory
                    .createRequest(CommandID.request_daily_login);
            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                	AndLog.d(TAG, "获取每日连续登录信息失败Failed");
                    GameContext.toast("获取每日连续登录信息失败Failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response mResponse = transaction.getResponse();
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        // Field 10 is one packed record read as nine shorts in sequence.
                        Field mField = mResponse.getField((byte) 10);
                        ByteStreamReader mReader = new ByteStreamReader(
                                mField.getValue());
                        // The first seven shorts are per-day statuses for days 1 to 7, passed to
                        // DailyLoginView in that order.
                        short mDay1Status = mReader.getShort();
                        short mDay2Status = mReader.getShort();
                        short mDay3Status = mReader.getShort();
                        short mDay4Status = mReader.getShort();
                        short mDay5Status = mReader.getShort();
                        short mDay6Status = mReader.getShort();
                        short mDay7Status = mReader.getShort();

                        // The last two shorts are the historical maximum and the current count,
                        // read after the seven day entries.
                        short mHistoryMax = mReader.getShort();
                        short mCurrentReach = mReader.getShort();
                        AndLog.d(TAG, "Day1:" + mDay1Status + "   Day2:"
                                + mDay2Status + "   Day3:" + mDay3Status
                                + "   Day4:" + mDay4Status + "   Day5:"
                                + mDay5Status + "   Day6:" + mDay6Status
                                + "   Day7:" + mDay7Status);
                        AndLog.d(TAG, "HistoryMax:" + mHistoryMax
                                + "  CurrentReach:" + mCurrentReach);
                        mDailyLoginView = new DailyLoginView(mDay1Status,
                                mDay2Status, mDay3Status, mDay4Status,
                                mDay5Status, mDay6Status, mDay7Status,
                                mHistoryMax, mCurrentReach);
                        mDailyLoginView.setPosition(131, 65);
                        attachChild(mDailyLoginView);
                        registerTouchArea(mDailyLoginView);
                        mCurrentContainer = mDailyLoginView;
                        
                        // Once the login view is built, this event is dispatched so other
                        // listeners can remove the activity bubble.
                        GameContext.getGameEventDispatcher().dispatchEvent(
                                GameEvent.detach_homescene_activity_bubble);
                        UiTools.showLoadingView(false);
                    } else {
                    	AndLog.d(TAG, "获取每日连续登录信息失败");
                        GameContext.toast("获取每日连续登录信息失败");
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
            mCurrentContainer.setVisible(false);
            mDailyLoginView.setVisible(true);
            mCurrentContainer = mDailyLoginView;            
        }
    }

    /** 初始化宝藏奇遇视图 */
    public void initTreasureHuntView() {
        // Local construction with no request; the current container is hidden only when a new view
        // is made, while the else branch hides it directly.
        if (null == mTreasureHuntView) {
            if (null != mCurrentContainer) {
                mCurrentContainer.setVisible(false);
            }
            mTreasureHuntView = new TreasureHuntView();
            mTreasureHuntView.setPosition(131, 65);
            attachChild(mTreasureHuntView);
            registerTouchArea(mTreasureHuntView);
            mCurrentContainer = mTreasureHuntView;
        } else {
            mCurrentContainer.setVisible(false);
            mTreasureHuntView.setVisible(true);
            mCurrentContainer = mTreasureHuntView;
        }
    }

    /** 每日登录活动item设为选中 */
    public void setDailyLoginSelected() {
        // Only changes the button highlight and mSelectedListItem, not the content view. It
        // expects mDailyLoginItem to exist, which requires type 9 in the activity list.
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        mDailyLoginItem.setSelected(true);
        mSelectedListItem = mDailyLoginItem;
    }
    
    /** 金币联盟动item设为选中 */
    public void setGoldAllianceSelected() {
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        mGoldAllianceItem.setSelected(true);
        mSelectedListItem = mGoldAllianceItem;
    }

    /** 宝藏奇遇活动item设为选中 */
    public void setTreasureHuntSelected() {
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        mTreasureHuntItem.setSelected(true);
        mSelectedListItem = mTreasureHuntItem;
    }
    
    /** 新手特权item设为选中 */
    public void setNewPlayerPrivilegeSelected() {
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        mNewPlayerPrivilegeItem.setSelected(true);
        mSelectedListItem = mNewPlayerPrivilegeItem;
    }

    /** 默认item设为选中 */
    public void setDefaultSelected() {
        // Default selection is the daily-salary button, so type 4 must be in the activity list for
        // this call to find an item.
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        mDailySalaryItem.setSelected(true);
        mSelectedListItem = mDailySalaryItem;
    }

    /** 首充活动item设为选中 */
    public void setFirstChargeSelected() {
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        // If first charge was skipped in initContent, the item is created here and appended at the
        // end of the list. The list view is not relaid out in this method.
        if (mFirstChargeItem == null) {
            mFirstChargeItem = new ActivityListItem(mContentNames[1]);
            mFirstChargeItem.setListener(new ActivityListItem.ActivityListItemListener() {

                @Override
                public void onItemClicked() {
                    onItemClick(mFirstChargeItem, 2);
                }
            });
            // Appended rather than inserted at 0, so a late first-charge button appears last.
            mFunctionButtonListItems.add(mFirstChargeItem);
        }
        mFirstChargeItem.setSelected(true);
        mSelectedListItem = mFirstChargeItem;
    }

    /** 领取助战精英活动item设为选中 */
    public void setAssistantGetSelected() {
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        mAssistantGetItem.setSelected(true);
        mSelectedListItem = mAssistantGetItem;
    }

    /** 每日救援活动item设为选中 */
    public void setDailyRescueSeclected() {
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        mDailyRescueItem.setSelected(true);
        mSelectedListItem = mDailyRescueItem;
    }

    /** 每日俸禄活动item设为选中 */
    public void setDailySalarySelected() {
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        mDailySalaryItem.setSelected(true);
        mSelectedListItem = mDailySalaryItem;
    }

    /** 累积充值活动item设为选中 */
    public void setAccumulateChargeSelected() {
        if (null != mSelectedListItem) {
            mSelectedListItem.setSelected(false);
        }
        mAccumulateItem.setSelected(true);
        mSelectedListItem = mAccumulateItem;
    }
    
    /** 刷新金币联盟 面板 */
    public void refreshGoldAlliance()
    {
    	// Refreshes only when the gold-alliance button is the current selection and its view has
    	// been built; otherwise it does nothing.
    	if (null != mGoldAllianceItem && mSelectedListItem == mGoldAllianceItem){
    		if (null != mGoldAllianceView)
        		mGoldAllianceView.refreshGoldAllianceView();
    	}
    }
    
    /** 显示首充界面 */
    public void showFirstChargeEveryTime() {
        // Ensures the first-charge button exists, selects it, swaps the content to the
        // first-charge view (creating it if needed), then relays out the list so a newly added
        // button is shown.
        if (mFirstChargeItem == null) {
            mFirstChargeItem = new ActivityListItem(mContentNames[1]);
            mFirstChargeItem.setListener(new ActivityListItem.ActivityListItemListener() {

                @Override
                public void onItemClicked() {
                    onItemClick(mFirstChargeItem, 2);
                }
            });
            mFunctionButtonListItems.add(mFirstChargeItem);
        }
        // The new item is selected before the old one is cleared; the equals check keeps the new
        // item lit when it was already the selection.
        mFirstChargeItem.setSelected(true);
        if (mSelectedListItem != null && !mSelectedListItem.equals(mFirstChargeItem)) {
            mSelectedListItem.setSelected(false);
        }
        mSelectedListItem = mFirstChargeItem;
        // Hiding happens here, so the initFirstChargeView call below hides the same container
        // again, which has no further effect.
        if (mCurrentContainer != null) {
            mCurrentContainer.setVisible(false);
        }
        if (mFirstChargeView != null) {
            mFirstChargeView.setVisible(true);
            mCurrentContainer = mFirstChargeView;
        } else {
            initFirstChargeView();// 如果没有初始化过,这里初始化
        }
        // Relayout is needed because the button may have just been added to
        // mFunctionButtonListItems.
        mListView.reLayout();
    }

    /**
     * Handles four activity-finished events. Each one removes that activity's button, selects the
     * new first item, replaces the adapter, defers relayout and shows a fallback view. For
     * example, treasure_hunt_activity_finished falls back to the daily-login view, while the other
     * three fall back to daily salary.
     */
    @Override
    public void onEvent(GameEvent event, Object... param) {
        // The treasure-hunt branch has no null check on mTreasureHuntItem; if the item is absent,
        // removing it leaves the list unchanged.
        if (event == GameEvent.treasure_hunt_activity_finished) {
            mFunctionButtonListItems.remove(mTreasureHuntItem);
            // Index 0 must exist after removal, so at least one other button has to remain in the
            // list.
            mSelectedListItem = mFunctionButtonListItems.get(0);
            mSelectedListItem.setSelected(true);
            mListView.setAdapter(new FunctionButtonAdapter(mFunctionButtonListItems));
            // Relayout is posted to the engine's update thread instead of running inline.
            GameContext.getEngine().runOnUpdateThread(new Runnable() {

                @Override
                public void run() {
                    mListView.reLayout();
                }
            });

            // The current container is hidden before the fallback view is shown or built.
            if (null != mCurrentContainer) {
                mCurrentContainer.setVisible(false);
            }
            if (mDailyLoginView != null) {
                mDailyLoginView.setVisible(true);
                mCurrentContainer = mDailyLoginView;
            } else {
                initDailyLoginView();
            }
        }

        if (event == GameEvent.first_charge_activity_finished) {
            // Returns early when no first-charge button was ever created, so nothing in the list
            // changes.
            if (mFirstChargeItem == null) {
                return;
            }
            // The highlight of the new head item is set, but the previously selected item is not
            // explicitly cleared here.
            mFunctionButtonListItems.remove(mFirstChargeItem);
            mSelectedListItem = mFunctionButtonListItems.get(0);
            mSelectedListItem.setSelected(true);
            mListView.setAdapter(new FunctionButtonAdapter(mFunctionButtonListItems));
            GameContext.getEngine().runOnUpdateThread(new Runnable() {

                @Override
                public void run() {
                    mListView.reLayout();
                }
            });

            if (null != mCurrentContainer) {
                mCurrentContainer.setVisible(false);
            }
            // Fallback is the daily-salary view; if it was never built, initDailySalaryView
            // fetches it from the server.
            if (mDailySalaryView != null) {
                mDailySalaryView.setVisible(true);
                mCurrentContainer = mDailySalaryView;
            } else {
                initDailySalaryView();
            }
        }

        // Daily login and gold alliance share one if/else-if chain, while the two events above are
        // tested by separate ifs.
        if (event == GameEvent.daily_login_activity_finished) { // 每日登录
            if (null != mDailyLoginItem) {
                mFunctionButtonListItems.remove(mDailyLoginItem);
                mSelectedListItem = mFunctionButtonListItems.get(0);
                mSelectedListItem.setSelected(true);
                mListView.setAdapter(new FunctionButtonAdapter(mFunctionButtonListItems));
                GameContext.getEngine().runOnUpdateThread(new Runnable() {

                    @Override
                    public void run() {
                        mListView.reLayout();
                    }
                });

                // Unlike the first two branches, mCurrentContainer is hidden without a null check,
                // so this path expects some view to be showing.
                mCurrentContainer.setVisible(false);

                if (mDailySalaryView != null) {
                    mDailySalaryView.setVisible(true);
                    mCurrentContainer = mDailySalaryView;
                } else {
                    initDailySalaryView(); // 如果没有初始化过,这里初始化
                }
            }
        } else if (event == GameEvent.gold_alliance_activity_finished) { // 金币联盟
        	// Runs only if the gold-alliance button was created. It then follows the same removal,
        	// reselection and daily-salary fallback as the daily-login branch.
        	if (null != mGoldAllianceItem) {
                mFunctionButtonListItems.remove(mGoldAllianceItem);
                mSelectedListItem = mFunctionButtonListItems.get(0);
                mSelectedListItem.setSelected(true);
                mListView.setAdapter(new FunctionButtonAdapter(mFunctionButtonListItems));
                GameContext.getEngine().runOnUpdateThread(new Runnable() {

                    @Override
                    public void run() {
                        mListView.reLayout();
                    }
                });

                mCurrentContainer.setVisible(false);

                if (mDailySalaryView != null) {
                    mDailySalaryView.setVisible(true);
                    mCurrentContainer = mDailySalaryView;
                } else {
                    initDailySalaryView(); // 如果没有初始化过,这里初始化
                }
            }
        }
    }

    /**
     * 处理按钮列表单击事件
     */
    @Override
    protected void onItemClick(ActivityListItem mActivityListItem, int type) {
        // The clicked item is highlighted first; the old item is cleared only if it is a different
        // object, so clicking the selected button keeps it lit.
        mActivityListItem.setSelected(true);

        // 取消被点击的旧按钮的选中状态
        if (null != mSelectedListItem && !mSelectedListItem.equals(mActivityListItem)) {
            // The clicked item is highlighted first; the old item is cleared only if it is a
            // different object, so clicking the already-selected button keeps it lit.
            mSelectedListItem.setSelected(false);
        }
        mSelectedListItem = mActivityListItem;

        // 把之前选中的容器隐藏起来
        if (null != mCurrentContainer) {
            // The previous container is hidden once here, and the selected case then either
            // reshows a cached view or calls an init method that builds one.
            AndLog.d(TAG, "ClassName1:" + mCurrentContainer.getClass().getName());
            mCurrentContainer.setVisible(false);
        }

        // The case codes match those wired in initContent. Any other code leaves the content area
        // empty, because the old container is already hidden.
        switch (type) {
            case 1: // 每日救援
                if (null != mDailyRescueView) {
                    mDailyRescueView.setVisible(true);
                    mCurrentContainer = mDailyRescueView;
                    // Reusing the rescue view updates and shows the guide immediately; there is no
                    // network step to wait for.
                    GuideSystem.getInstance().update();
                    GuideSystem.getInstance().show();
                } else {
                    // On first open, the guide tip is detached before the request, and the rescue
                    // callback shows it again once the view exists.
                    GuideSystem.getInstance().update();
                    GuideSystem.getInstance().detachTipAndShield();
                    initDailyRescueView();

                }
                break;
            case 2: // 首充
                if (null == mFirstChargeView) {
                    initFirstChargeView();
                } else {
                    mFirstChargeView.setVisible(true);
                    mCurrentContainer = mFirstChargeView;
                }
                break;
            case 3: // 累积充值
                if (null == mAccumulateChargeView) {
                    initAccumulateChargeView();
                } else {
                    mAccumulateChargeView.setVisible(true);
                    mCurrentContainer = mAccumulateChargeView;
                }
                break;
            case 4: // 每日俸禄
                // Same guide pattern as rescue: detach before the server fetch, and update and
                // show when the view is already cached.
                if (null == mDailySalaryView) {
                    GuideSystem.getInstance().update();
                    GuideSystem.getInstance().detachTipAndShield();
                    initDailySalaryView();
                } else {
                    AndLog.d(TAG, "ClassName2:" + mDailySalaryView.getClass().getName());
                    mDailySalaryView.setVisible(true);
                    mCurrentContainer = mDailySalaryView;
                    
                    // The guide is refreshed and shown on each reshow of the cached salary view,
                    // after the view is visible.
                    GuideSystem.getInstance().update();
                    GuideSystem.getInstance().show();
                }
                break;
            case 5: // 领取助战精英
                // The assistant view is built locally, but the guide tip is still detached before
                // the first build.
                if (null == mAssistantView) {
                    GuideSystem.getInstance().update();
                    GuideSystem.getInstance().detachTipAndShield();
                    initAssistantView();
                } else {
                    mAssistantView.setVisible(true);
                    mCurrentContainer = mAssistantView;
                }
                break;
            case 9: // 每日登陆
                if (null == mDailyLoginView) {
                    initDailyLoginView();
                } else {
                    mDailyLoginView.setVisible(true);
                    mCurrentContainer = mDailyLoginView;
                }
                break;
            case 10:// 宝藏奇遇
                if (null == mTreasureHuntView) {
                    initTreasureHuntView();
                } else {
                    mTreasureHuntView.setVisible(true);
                    mCurrentContainer = mTreasureHuntView;
                }
                break;
            case 11:// 金币联盟
                // First open goes through initGoldAllianceView; later opens show the view and
                // refresh it.
                if (null == mGoldAllianceView) {
                    initGoldAllianceView();
                } else {
                    mGoldAllianceView.setVisible(true);
                    
                    // The refresh runs after setVisible, so data is updated on every reopen and
                    // not only on creation.
                    mGoldAllianceView.refreshGoldAllianceView();
                    
                    mCurrentContainer = mGoldAllianceView;
                }
                break;
            // The privilege view is created lazily and reused afterwards, with no server request.
            case 12:// 新手特权
            	if (null == mPrivilegeView)
            	{
            		initNewPlayerPrivilegeView();
            	}
            	else
            	{
            		mPrivilegeView.setVisible(true);
            		mCurrentContainer = mPrivilegeView;
            	}
            	break;
        }
    }
}
