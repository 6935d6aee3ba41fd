package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.event.GameEventListener;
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
 * Opens the activity scene straight onto one tab from the home scene. The three skip methods
 * differ only in which tab they select and initialize, so keep their parsing and navigation steps
 * in step with each other.
 */
public class HomeScene extends AbstractHomeScene implements GameEventListener,BuildingUpdateSuccess.BuildingUpdateSucessListener{
    public void skipToAccumulateView() {
        // The scene is built from a server response only once. Later calls take the else branch
        // and reuse the cached ActivityScene without a request.
        if (GameContext.getActivityScene()==null) {

            UiTools.showLoadingView(true);
            //请求活动信息
            final Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);

            // The callback is attached before sendRequest so it is in place when the response
            // arrives.
            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("HomeScene", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    final Response mResponse = transaction.getResponse();
                    // A response code of 0 means success. Any other code only logs and toasts, and
                    // no lists or scene are built.
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("HomeScene", "获取活动信息成功");
                        //获取活动信息列表
                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        // Each tag-10 field is one activity record read in a fixed order: twelve
                        // ints and then one state byte. The reads must match the server layout
                        // exactly. Reordering, adding or dropping a read shifts every later value
                        // in the record.
                        ArrayList<Field> fields = mResponse.getFields((byte) 10);
                        for (Field field : fields) {
                            // A fresh reader for each field stops a short or long record from
                            // spilling into the next one.
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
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
                            // The only byte in the record, and the last value read from it.
                            byte state = reader.getByte();


                            //构造活动信息
                            ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            //将活动信息存入列表
                            mActivityInfos.add(activityInfo);
                            AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
                            AndLog.d("HomeScene", "ActivityType:" + mActivityType + "TabType:" + mTabType + "GroupId:" + mGroupId + "  start_time:" + start + "  end_time:" + end + " current:" + current + "  state:" + state);

                        }

                        //获取精彩活动信息列表
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                        // Tag-80 fields are announcement records with a different layout: int id,
                        // title string, start and end ints, summary and progress strings, skip
                        // index int, icon name string, then an int state. State is an int here but
                        // a byte in tag-10 records.
                        ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
                        for (Field field : fields2) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
                            int id = reader.getInt();
                            String titleName = reader.getString();
                            int startTime = reader.getInt();
                            int endTime = reader.getInt();
                            String activitySummary = reader.getString();
                            String currentProgress = reader.getString();
                            int skipIndex = reader.getInt();
                            String iconName = reader.getString();
                            int state = reader.getInt();

                            AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + startTime + "   End:" + endTime +
                                    "   ActivitySummary:" + activitySummary + "   CurrentProgress:" + currentProgress + "SkipIndex:" + skipIndex +
                                    "   IconName:" + iconName + "   State:" + state);

                            //构造精彩活动信息
                            ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime,
                                    activitySummary, currentProgress, skipIndex, iconName, state);
                            //将精彩活动信息存入列表
                            mActivityAnnounceInfos.add(activityAnnounceInfo);

                        }
                        ActivityScene mActivityScene = GameContext.getActivityScene();
                        // Checked again inside the callback because another activity response may
                        // have built the scene between sending and receiving. If it already
                        // exists, the lists just parsed are dropped, nothing navigates, and only
                        // the loading view is hidden.
                        if (mActivityScene==null) {
                            GameContext.mIsSkipToVip = true;
                            mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
                            // Taken before setCurrentScene, so the back scene is the one being
                            // left and going back returns here.
                            mActivityScene.setBackScene(GameContext.getEngine().getScene());
                            // Must come before the next line, which reads the scene back from
                            // GameContext instead of using the local.
                            GameContext.setActivityScene(mActivityScene);
                            GameContext.setCurrentScene(GameContext.getActivityScene());
                            // The qiyu tag is selected first, then the tab inside it, then its
                            // view is initialized. The cached path below uses the same order.
                            mActivityScene.setQiyuTagSelected();
                            mActivityScene.setAccumulateChargeSelected();
                            mActivityScene.initAccumulateChargeView();

                        }
                        // Reached on success whether or not a new scene was created.
                        UiTools.showLoadingView(false);
                    } else {
                        AndLog.d("HomeScene", "获取活动信息失败");
                        GameContext.toast("获取活动信息失败");
                    }
                }
            };

            // A NotConnectedException is only printed and shown as a toast.
            try {
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
            }



        }else{
        	// Cached-scene path: no request is sent, so the scene keeps the activity lists from
        	// the response that first created it. The flag and back scene are still set on every
        	// visit, in the same order as in the callback.
        	GameContext.mIsSkipToVip = true;
            GameContext.getActivityScene().setBackScene(GameContext.getEngine().getScene());
        	GameContext.setCurrentScene(GameContext.getActivityScene());
            GameContext.getActivityScene().setQiyuTagSelected();
            GameContext.getActivityScene().setAccumulateChargeSelected();
            GameContext.getActivityScene().initAccumulateChargeView();
        }
    }
    /**
     * Same flow as skipToAccumulateView, but it lands on the daily salary tab.
     */
    private void skipToDailySalaryView() {
        if (GameContext.getActivityScene()==null) {

            UiTools.showLoadingView(true);
            //请求活动信息
            final Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);

            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("HomeScene", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    final Response mResponse = transaction.getResponse();
                    // Same success rule as the accumulate path: only response code 0 builds the
                    // lists.
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("HomeScene", "获取活动信息成功");
                        //获取活动信息列表
                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        // Same tag-10 record layout as the accumulate path. Keep all three readers
                        // identical.
                        ArrayList<Field> fields = mResponse.getFields((byte) 10);
                        for (Field field : fields) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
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


                            //构造活动信息
                            ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            //将活动信息存入列表
                            mActivityInfos.add(activityInfo);
                            AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
                            AndLog.d("HomeScene", "ActivityType:" + mActivityType + "TabType:" + mTabType + "GroupId:" + mGroupId + "  start_time:" + start + "  end_time:" + end + " current:" + current + "  state:" + state);

                        }

                        //获取精彩活动信息列表
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                        // Same tag-80 announcement layout, with an int state.
                        ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
                        for (Field field : fields2) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
                            int id = reader.getInt();
                            String titleName = reader.getString();
                            int startTime = reader.getInt();
                            int endTime = reader.getInt();
                            String activitySummary = reader.getString();
                            String currentProgress = reader.getString();
                            int skipIndex = reader.getInt();
                            String iconName = reader.getString();
                            int state = reader.getInt();

                            AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + startTime + "   End:" + endTime +
                                    "   ActivitySummary:" + activitySummary + "   CurrentProgress:" + currentProgress + "SkipIndex:" + skipIndex +
                                    "   IconName:" + iconName + "   State:" + state);

                            //构造精彩活动信息
                            ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime,
                                    activitySummary, currentProgress, skipIndex, iconName, state);
                            //将精彩活动信息存入列表
                            mActivityAnnounceInfos.add(activityAnnounceInfo);

                        }
                        ActivityScene mActivityScene = GameContext.getActivityScene();
                        // Rechecked for the same reason as in the accumulate callback. A scene
                        // built in the meantime wins, and this response's lists are discarded.
                        if (mActivityScene==null) {
                            GameContext.mIsSkipToVip = true;
                            mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
                            // Captured before the scene switch so back returns to the scene being
                            // left.
                            mActivityScene.setBackScene(GameContext.getEngine().getScene());
                            // Stored before the next line reads it back from GameContext.
                            GameContext.setActivityScene(mActivityScene);
                            GameContext.setCurrentScene(GameContext.getActivityScene());
                            mActivityScene.setQiyuTagSelected();
                            mActivityScene.setDailySalarySelected();
                            mActivityScene.initDailySalaryView();

                        }
                        UiTools.showLoadingView(false);
                    } else {
                        AndLog.d("HomeScene", "获取活动信息失败");
                        GameContext.toast("获取活动信息失败");
                    }
                }
            };

            try {
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
            }



        }else{
        	// Cached path for the daily salary tab. It keeps the data from the response that built
        	// the scene.
        	GameContext.mIsSkipToVip = true;
            GameContext.getActivityScene().setBackScene(GameContext.getEngine().getScene());
        	GameContext.setCurrentScene(GameContext.getActivityScene());
            GameContext.getActivityScene().setQiyuTagSelected();
            GameContext.getActivityScene().setDailySalarySelected();
            GameContext.getActivityScene().initDailySalaryView();
        }
    }

    /**
     * Same flow again, but it lands on the daily rescue tab.
     */
    private void SkipToDailyRescueView() {
        if (GameContext.getActivityScene()==null) {

            UiTools.showLoadingView(true);
            //请求活动信息
            final Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);

            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("HomeScene", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    final Response mResponse = transaction.getResponse();
                    // Only response code 0 builds the lists and the scene.
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("HomeScene", "获取活动信息成功");
                        //获取活动信息列表
                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        // Same tag-10 layout of twelve ints and a trailing state byte.
                        ArrayList<Field> fields = mResponse.getFields((byte) 10);
                        for (Field field : fields) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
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


                            //构造活动信息
                            ActivityInfo activityInfo = new ActivityInfo(mActivityType, mNormalFreeLeftTimes, mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes, mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            //将活动信息存入列表
                            mActivityInfos.add(activityInfo);
                            AndLog.d("HomeScene", "Normal:" + mNormalFreeLeftTimes + "   " + mNormalCostLeftTimes + "  Hero:" + mHeroFreeLeftTimes + "   " + mHeroCostLeftTimes + "  Lengend" + mLengendFreeLeftTimes + "   " + mLengendCostLeftTimes);
                            AndLog.d("HomeScene", "ActivityType:" + mActivityType + "TabType:" + mTabType + "GroupId:" + mGroupId + "  start_time:" + start + "  end_time:" + end + " current:" + current + "  state:" + state);

                        }

                        //获取精彩活动信息列表
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                        // Same tag-80 announcement layout as the other two methods.
                        ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
                        for (Field field : fields2) {
                            final ByteStreamReader reader = new ByteStreamReader(field.getValue());
                            //取出字段的信息
                            int id = reader.getInt();
                            String titleName = reader.getString();
                            int startTime = reader.getInt();
                            int endTime = reader.getInt();
                            String activitySummary = reader.getString();
                            String currentProgress = reader.getString();
                            int skipIndex = reader.getInt();
                            String iconName = reader.getString();
                            int state = reader.getInt();

                            AndLog.d("HomeScene", "TitleName:" + titleName + "   Start:" + startTime + "   End:" + endTime +
                                    "   ActivitySummary:" + activitySummary + "   CurrentProgress:" + currentProgress + "SkipIndex:" + skipIndex +
                                    "   IconName:" + iconName + "   State:" + state);

                            //构造精彩活动信息
                            ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(id, titleName, startTime, endTime,
                                    activitySummary, currentProgress, skipIndex, iconName, state);
                            //将精彩活动信息存入列表
                            mActivityAnnounceInfos.add(activityAnnounceInfo);

                        }
                        ActivityScene mActivityScene = GameContext.getActivityScene();
                        // If the scene was already built by another response, these lists are
                        // dropped and no navigation happens.
                        if (mActivityScene==null) {
                            GameContext.mIsSkipToVip = true;
                            mActivityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
                            // Read before setCurrentScene so the back scene is the one being left.
                            mActivityScene.setBackScene(GameContext.getEngine().getScene());
                            GameContext.setActivityScene(mActivityScene);
                            GameContext.setCurrentScene(GameContext.getActivityScene());
                            mActivityScene.setQiyuTagSelected();
                            mActivityScene.setDailyRescueSelected();
                            mActivityScene.initDailyRescueView();

                        }
                        UiTools.showLoadingView(false);
                    } else {
                        AndLog.d("HomeScene", "获取活动信息失败");
                        GameContext.toast("获取活动信息失败");
                    }
                }
            };

            try {
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
            }



        }else{
        	// Cached path for the daily rescue tab. No request is sent, so the earlier activity
        	// data stays in place.
        	GameContext.mIsSkipToVip = true;
            GameContext.getActivityScene().setBackScene(GameContext.getEngine().getScene());
        	GameContext.setCurrentScene(GameContext.getActivityScene());
            GameContext.getActivityScene().setQiyuTagSelected();
            GameContext.getActivityScene().setDailyRescueSelected();
            GameContext.getActivityScene().initDailyRescueView();
        }
    }

}
