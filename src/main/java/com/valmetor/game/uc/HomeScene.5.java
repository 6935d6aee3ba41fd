package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.ui.ColorfulNumber;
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
import org.anddev.andengine.input.touch.TouchEvent;

public class HomeScene extends AbstractHomeScene implements GameEventListener,
        BuildingUpdateSuccess.BuildingUpdateSucessListener {
    private ColorfulNumber mArmoryRankNumber;// 兵器谱
    private Sprite mRobBackground, mRobFlag;
    /**
     * Slots 0-5 hold one cached background per rank band. Index 6 means unranked, and its slot is
     * never attached to the container.
     */
    private Sprite[] mArmoryRankBgs = new Sprite[7];
    /**
     * Slot 0 goes above the number, slot 1 below it, and slot 2 is shown alone when there is no
     * rank.
     */
    private Sprite[] mArmoryRankTextSprites = new Sprite[3];
    private AndviewContainer mArmoryRankBgContainer;

    // 首冲好礼：打开活动界面并选中首冲页，活动界面尚未创建时先向服务器请求活动信息
    protected void doFirstChargeBtnClick() {
        // Both a live connection and isCanGetPrice are required; otherwise the network dialog is
        // shown instead.
        if (GameContext.getClient().isConnected() && GameContext.isCanGetPrice) {
            // If a scene already exists it is reused without a request. Otherwise the activity
            // data is fetched first and the scene is built from it.
            if (GameContext.getActivityScene() == null) {
                // Every exit of the callback, and the send failure below, hides this loading view
                // again.
                UiTools.showLoadingView(true);
                Request mRequest = RequestFactory
                        .createRequest(CommandID.request_activity_info);
                mRequest.Callback = new Request.Callback() {
                    @Override
                    public void onSendFailed(Transaction transaction) {
                        GameContext.toast("获取活动信息失败failed");
                        AndLog.d("HomeScene", "获取活动信息失败failed");
                        UiTools.showLoadingView(false);
                    }

                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        Response mResponse = transaction.getResponse();
                        // A response code of 0 means the data is present; any other value only
                        // shows a toast.
                        if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                            AndLog.d("HomeScene", "获取活动信息成功");
                            List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                            // Each type-10 field is one record read in this fixed order: twelve
                            // ints, then a single byte for the state. The order must match the
                            // server's layout exactly, since one misplaced read shifts every later
                            // value in that record.
                            ArrayList<Field> fields = mResponse
                                    .getFields((byte) 10);
                            for (Field field : fields) {
                                ByteStreamReader reader = new ByteStreamReader(
                                        field.getValue());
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

                                ActivityInfo mActivityInfo = new ActivityInfo(
                                        mActivityType, mNormalFreeLeftTimes,
                                        mHeroFreeLeftTimes,
                                        mLengendFreeLeftTimes,
                                        mNormalCostLeftTimes,
                                        mHeroCostLeftTimes,
                                        mLengendCostLeftTimes, mTabType,
                                        mGroupId, start, end, current, state);
                                mActivityInfos.add(mActivityInfo);
                                AndLog.d(
                                        "HomeScene",
                                        "Normal:"
                                                + mNormalFreeLeftTimes
                                                + "   "
                                                + mNormalCostLeftTimes
                                                + "  Hero:"
                                                + mHeroFreeLeftTimes
                                                + "   "
                                                + mHeroCostLeftTimes
                                                + "  Lengend"
                                                + mLengendFreeLeftTimes
                                                + "   " + mLengendCostLeftTimes);
                                AndLog.d("HomeScene", "ActivityType:"
                                        + mActivityType + "TabType:" + mTabType
                                        + "GroupId:" + mGroupId
                                        + "  start_time:" + start
                                        + "  end_time:" + end + " current:"
                                        + current + "  state:" + state);

                            }
                            List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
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

                                AndLog.d("HomeScene", "TitleName:" + titleName
                                        + "   Start:" + startTime + "   End:"
                                        + endTime + "   ActivitySummary:"
                                        + activitySummary
                                        + "   CurrentProgress:"
                                        + currentProgress + "SkipIndex:"
                                        + skipIndex + "   IconName:" + iconName
                                        + "   State:" + state);

                                ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(
                                        id, titleName, startTime, endTime,
                                        activitySummary, currentProgress,
                                        skipIndex, iconName, state);
                                mActivityAnnounceInfos
                                        .add(mActivityAnnounceInfo);
                            }
                            ActivityScene mActivityScene = GameContext
                                    .getActivityScene();
                            // The scene is checked again because it may have been created while
                            // this request was in flight. In that case the received records are
                            // dropped and the current scene is left unchanged.
                            if (mActivityScene == null) {
                                mActivityScene = new ActivityScene(
                                        mActivityInfos, mActivityAnnounceInfos);
                                mActivityScene.setBackScene(GameContext.mHomeScene);
                                GameContext.setActivityScene(mActivityScene);
                                GameContext.setCurrentScene(mActivityScene);
                                // Only this creation path sets mIsSkipToVip. The path that reuses
                                // an existing scene clears isLoadDailySalary instead.
                                GameContext.mIsSkipToVip = true;
                                // The tag must be selected before the first-charge page, and the
                                // page before its view is initialised.
                                mActivityScene.setQiyuTagSelected();
                                mActivityScene.setFirstChargeSelected();
                                mActivityScene.initFirstChargeView();
                            }
                            UiTools.showLoadingView(false);
                            return;
                        } else {
                            AndLog.d("HomeScene", "获取活动信息失败");
                            GameContext.toast("获取活动信息失败");
                        }
                        UiTools.showLoadingView(false);
                    }
                };
                // The send can still throw if the connection drops after the check above. In that
                // case the loading view is hidden here, because no callback will arrive.
                try {
                    GameContext.getClient().sendRequest(mRequest);
                } catch (LRSGClient.NotConnectedException e) {
                    e.printStackTrace();
                    GameContext.toast("网络连接失败");
                    UiTools.showLoadingView(false);
                }
            } else {
                GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
                GameContext.setCurrentScene((GameContext
                        .getActivityScene()));
                GameContext.isLoadDailySalary = false;
                GameContext.getActivityScene().setQiyuTagSelected();
                GameContext.getActivityScene().setFirstChargeSelected();
                GameContext.getActivityScene().initFirstChargeView();
            }
        } else {
            GameContext.showNetWorkConnectionDialog();
        }
    }

    // 刷新兵器谱排名，背景按排名区间选择，文字和数字的位置随背景尺寸动态计算
    public void refreshArmoryRank() {
        int armoryRank = GameContext.getArmoryRank();
        String bgNameString = "pb_mb.png";
        // Rank bands map to a slot index: below 1 is unranked (6), 1 is 0, 2-10 is 1, 11-20 is 2,
        // 21-50 is 3, 51-100 is 4, above 100 is 5. For example, rank 37 gives index 3 and
        // "pb_tb.png".
        int tempIndex = 6;
        if (armoryRank < 1) {
            // 未上兵器谱
            tempIndex = 6;
            bgNameString = "pb_mb.png";
        } else if (armoryRank == 1) {
            tempIndex = 0;
            bgNameString = "pb_jb.png";
        } else if (armoryRank <= 10) {
            tempIndex = 1;
            bgNameString = "pb_yb.png";
        } else if (armoryRank <= 20) {
            tempIndex = 2;
            bgNameString = "pb_ttb.png";
        } else if (armoryRank <= 50) {
            tempIndex = 3;
            bgNameString = "pb_tb.png";
        } else if (armoryRank <= 100) {
            tempIndex = 4;
            bgNameString = "pb_sb.png";
        } else {
            tempIndex = 5;
            bgNameString = "pb_mb.png";
        }
        // Only slots 0-5 can ever be attached, so detaching these leaves at most the new
        // background in the container.
        for (int i = 0; i < 6; i++) {
            if (mArmoryRankBgs[i] != null && mArmoryRankBgs[i].hasParent()) {
                mArmoryRankBgs[i].detachSelf();
            }
        }
        // Backgrounds are created the first time a band is needed and reused on later refreshes.
        if (mArmoryRankBgs[tempIndex] == null) {

            mArmoryRankBgs[tempIndex] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion(bgNameString));
        }
        // The three text sprites and the number are always created together, so a non-null slot 0
        // means all four exist. Each is detached from its old parent so it can be attached again
        // below.
        if (mArmoryRankTextSprites[0] != null) {
            for (int j = 0; j < 3; j++) {
                if (mArmoryRankTextSprites[j].hasParent()) {
                    mArmoryRankTextSprites[j].detachSelf();
                }
            }
            if (mArmoryRankNumber.hasParent()) {
                mArmoryRankNumber.detachSelf();
            }
        } else {
            mArmoryRankTextSprites[0] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion("pb_txd.png"));
            mArmoryRankTextSprites[1] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion("pb_m.png"));
            mArmoryRankTextSprites[2] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion("pb_zb.png"));
            mArmoryRankNumber = new ColorfulNumber("new_");
            mArmoryRankNumber.setIsVertical(true);
        }
        // When unranked, no background or number is shown. Text 2 is centred on container point
        // (35, 268).
        if (tempIndex == 6) {
            // 未上兵器谱
            mArmoryRankTextSprites[2].setPosition(35
                    - mArmoryRankTextSprites[2].getWidth() / 2, 268
                    - mArmoryRankTextSprites[2].getHeight() / 2);
            mArmoryRankBgContainer.attachChild(mArmoryRankTextSprites[2]);
        } else {
            mArmoryRankNumber.setNumber(armoryRank);
            // The background is centred on the same container point (35, 268).
            mArmoryRankBgs[tempIndex].setPosition(35
                    - mArmoryRankBgs[tempIndex].getWidth() / 2, 268
                    - mArmoryRankBgs[tempIndex].getHeight() / 2);
            // Each band's background has its own vertical area for the text stack: startY is where
            // it begins and height is how tall it is. The defaults equal case 0 and are never used
            // for index 6.
            int startY = 44;
            int height = 230;
            switch (tempIndex) {
                case 0:
                    startY = 44;
                    height = 230;
                    break;
                case 1:
                    startY = 35;
                    height = 237;
                    break;
                case 2:
                    startY = 43;
                    height = 236;
                    break;
                case 3:
                    startY = 40;
                    height = 236;
                    break;
                case 4:
                    startY = 0;
                    height = 241;
                    break;
                case 5:
                    startY = 0;
                    height = 262;
                    break;
            }
            // The stack of text 0, then the number, then text 1 is centred as a group on startY +
            // height / 2. With int division, band 1 gives 35 + 237 / 2 = 153. If the three heights
            // add up to 60, text 0 starts at y = 123.
            mArmoryRankTextSprites[0].setPosition(
                    mArmoryRankBgs[tempIndex].getWidth() / 2
                            - mArmoryRankTextSprites[0].getWidth() / 2, startY
                            + height
                            / 2
                            - mArmoryRankTextSprites[0].getHeight() / 2
                            - mArmoryRankTextSprites[1].getHeight() / 2
                            - mArmoryRankNumber.getHeight() / 2);
            // The number goes directly under text 0 and text 1 goes directly under the number.
            // Each position reads the previous sprite's Y, so these three calls must stay in this
            // order.
            mArmoryRankNumber.setPosition(
                    mArmoryRankBgs[tempIndex].getWidth() / 2
                            - mArmoryRankNumber.getWidth() / 2,
                    mArmoryRankTextSprites[0].getY()
                            + mArmoryRankTextSprites[0].getHeight());
            mArmoryRankTextSprites[1].setPosition(
                    mArmoryRankBgs[tempIndex].getWidth() / 2
                            - mArmoryRankTextSprites[1].getWidth() / 2,
                    mArmoryRankNumber.getY() + mArmoryRankNumber.getHeight());
            // These children are positioned relative to the background, which is why the X values
            // centre on its width.
            mArmoryRankBgs[tempIndex].attachChild(mArmoryRankTextSprites[0]);
            mArmoryRankBgs[tempIndex].attachChild(mArmoryRankTextSprites[1]);
            mArmoryRankBgs[tempIndex].attachChild(mArmoryRankNumber);
            mArmoryRankBgContainer.attachChild(mArmoryRankBgs[tempIndex]);
        }
    }

    // 创建奇遇气泡，点击后跳到活动界面的签到页
    private void createActivityBubble() {
        // The flag is centred on the bubble, then moved 5 right (half of bgAdjust) and 10 up.
        float bgAdjust = 10;
        mRobBackground = new Sprite(0, 0, GameContext.getResourceFacade()
                .getTextureRegion("rob.png")) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                    float pTouchAreaLocalX, float pTouchAreaLocalY) {
                // Only ACTION_UP triggers the jump. Returning true for every action keeps the
                // touch from reaching anything underneath.
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    // Removing the bubble is queued on the update thread so the scene graph is not
                    // changed while the engine walks it. The touch area is unregistered as well,
                    // so the bubble cannot be tapped a second time.
                    GameContext.getEngine().runOnUpdateThread(new Runnable() {
                        @Override
                        public void run() {
                            HomeScene.this.detachChild(mRobBackground);
                            HomeScene.this.detachChild(mRobFlag);
                            mRobFlag.clearEntityModifiers();
                            HomeScene.this.unregisterTouchArea(mRobBackground);
                        }
                    });

                    // This runs at once on the touch thread, before the queued removal has
                    // happened.
                    skipToDailyLoginView();
                }
                return true;
            }
        };
        mRobFlag = new Sprite(0, 0, GameContext.getResourceFacade()
                .getTextureRegion("tb076.png"));

        mRobBackground.setPosition(200, 70);

        mRobFlag.setPosition(
                mRobBackground.getX() + (mRobBackground.getWidth() - mRobFlag.getWidth()) / 2 + bgAdjust / 2,
                mRobBackground.getY() + (mRobBackground.getHeight() - mRobFlag.getHeight()) / 2 - bgAdjust);

        // Both sprites run the scale modifier. Only the flag's listener then starts a sequence
        // modifier once the scale finishes.
        mRobBackground.registerEntityModifier(getRobScaleModifer(null));
        mRobFlag.registerEntityModifier(getRobScaleModifer(new ModifierListener() {

            @Override
            public void modifierFinished() {
                mRobFlag.registerEntityModifier(getRobSequenceModifer(mRobFlag));
            }
        }));

        // This registration is removed on the first ACTION_UP, so the bubble handles only one tap.
        registerTouchArea(mRobBackground);

        this.attachChild(mRobBackground);
        this.attachChild(mRobFlag);
    }

    // 点击了奇遇的ICon，跳到活动界面，默认加载签到界面
    private void skipToDailyLoginView() {
        // With an existing scene no request is made; the daily-login page is opened directly.
        if (GameContext.getActivityScene() != null) {
            GameContext.isLoadDailySalary = false;
            GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
            GameContext.setCurrentScene(GameContext.getActivityScene());
            GameContext.getActivityScene().setQiyuTagSelected();
            GameContext.getActivityScene().setDailyLoginSelected();
            GameContext.getActivityScene().initDailyLoginView();
            return;
        } else {
            UiTools.showLoadingView(true);
            Request mRequest = RequestFactory
                    .createRequest(CommandID.request_activity_info);
            mRequest.Callback = new Request.Callback() {
                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("HomeScene", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response mResponse = transaction.getResponse();
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("HomeScene", "获取活动信息成功");
                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        ArrayList<Field> fields = mResponse
                                .getFields((byte) 10);
                        for (Field field : fields) {
                            ByteStreamReader reader = new ByteStreamReader(
                                    field.getValue());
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

                            ActivityInfo mActivityInfo = new ActivityInfo(
                                    mActivityType, mNormalFreeLeftTimes,
                                    mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes,
                                    mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            mActivityInfos.add(mActivityInfo);
                            AndLog.d(
                                    "HomeScene",
                                    "Normal:"
                                            + mNormalFreeLeftTimes
                                            + "   "
                                            + mNormalCostLeftTimes
                                            + "  Hero:"
                                            + mHeroFreeLeftTimes
                                            + "   "
                                            + mHeroCostLeftTimes
                                            + "  Lengend"
                                            + mLengendFreeLeftTimes
                                            + "   " + mLengendCostLeftTimes);
                            AndLog.d("HomeScene", "ActivityType:"
                                    + mActivityType + "TabType:" + mTabType
                                    + "GroupId:" + mGroupId + "  start_time:"
                                    + start + "  end_time:" + end + " current:"
                                    + current + "  state:" + state);

                        }
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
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
                            String detailContent = "";
                            int skipIndex = reader.getInt();
                            String iconName = reader.getString();
                            int state = reader.getInt();

                            AndLog.d("HomeScene", "Id:" + id + "   TitleName:"
                                    + titleName + "   Start:" + startTime
                                    + "   End:" + endTime
                                    + "   ActivitySummary:" + activitySummary
                                    + "   CurrentProgress:" + currentProgress
                                    + "DetailContent:" + detailContent
                                    + "SkipIndex:" + skipIndex + "   IconName:"
                                    + iconName + "   State:" + state);

                            ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(
                                    id, titleName, startTime, endTime,
                                    activitySummary, currentProgress,
                                    skipIndex, iconName, state);
                            mActivityAnnounceInfos.add(mActivityAnnounceInfo);
                        }
                        ActivityScene mActivityScene = GameContext
                                .getActivityScene();

                        GameContext.isLoadDailySalary = false;

                        // In this callback a new scene is always built and registered, replacing
                        // whatever getActivityScene returned.
                        mActivityScene = new ActivityScene(mActivityInfos,
                                mActivityAnnounceInfos);
                        mActivityScene.setBackScene(GameContext.mHomeScene);
                        GameContext.setActivityScene(mActivityScene);
                        GameContext.setCurrentScene(mActivityScene);

                        // The tag must be selected before the daily-login page, and the page
                        // before its view is initialised.
                        GameContext.getActivityScene().setQiyuTagSelected();
                        GameContext.getActivityScene().setDailyLoginSelected();
                        GameContext.getActivityScene().initDailyLoginView();

                        return;
                    }
                    // Reached only when the response code is not 0.
                    UiTools.showLoadingView(false);
                    AndLog.d("HomeScene", "获取活动信息失败");
                    GameContext.toast("获取活动信息失败");
                }
            };
            try {
                // As above, a send failure is caught and the loading view is hidden here.
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
                UiTools.showLoadingView(false);
            }
        }
    }
}
