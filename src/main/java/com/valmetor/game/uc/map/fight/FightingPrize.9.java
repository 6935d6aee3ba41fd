package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.ui.LevelNumber;
import com.valmetor.game.uc.ui.NumberEntity;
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
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * Prize panel shown after a fight. It counts down a clock, opens eggs, and can fetch an armory
 * prize or jump to the assistant or climb-tower scenes.
 */
public class FightingPrize extends AndviewContainer {

    private boolean allEggsOpened;
    private BattleReport mBattleReport;
    private FightScene mFightingScene;
    private long startTime;
    private boolean isFirstOpen = false;
    private boolean mIsPrize = false;
    private boolean[] mEggStates = new boolean[5];
    private Sprite mSoftSisterCornSprites[];
    private AndviewContainer mBackground;
    private ChangeableText mExpOrArmyPrize;
    private NumberEntity mExpPrizeNumberEntity;
    private NumberEntity mExpBonusNumberEntity;
    private ChangeableText expBonusText;
    private LevelNumber mClock;
    private Sprite btnBackgroundEnable;
    private AnimButton mBtnOk;

    private void requestArmoryPrize(final byte fightResult) {
        AndLog.d("FightingPrize", "FithtResult:" + fightResult);

        UiTools.showLoadingView(true);

        Request mRequest = RequestFactory
                .createRequest(CommandID.request_activity_armory_fight_prize);
        mRequest.setStateObject(Boolean.FALSE);
        // The user ID is sent as an int.
        mRequest.addField(new Field((byte) 11, (int) mFightingScene.getMapPlayer()
                .getUser().getID()));
        mRequest.addField(new Field((byte) 12, fightResult));
        // Field 13 is 0 while robbing the armory rank, and 1 otherwise.
        if (mFightingScene.getMapPlayer().getIsRobingArmoryRank()) {
            mRequest.addField(new Field((byte) 13, 0));
        } else {
            mRequest.addField(new Field((byte) 13, 1));
        }
        mRequest.Callback = new Request.Callback() {

            @Override
            public void onSendFailed(Transaction transaction) {
                UiTools.showLoadingView(false);
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response mResponse = transaction.getResponse();

                if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                    AndLog.d("FightingPrize", "获取开始爬塔信息成功");

                    // Field 10 feeds the prize number and field 11 feeds the bonus number. Both
                    // are shown in pink.
                    int cornNumber = mResponse.getField((byte) 10).getInt();
                    int vipCornNumber = mResponse.getField((byte) 11).getInt();
                    AndLog.d("FightingPrize", "CornNumber:" + cornNumber
                            + "  VipCorn:" + vipCornNumber);

                    mExpPrizeNumberEntity.setNumber(NumberEntity.Color.pink,
                            cornNumber);
                    mExpBonusNumberEntity.setNumber(NumberEntity.Color.pink,
                            vipCornNumber);

                    // Both icon sprites are created on the first successful response and reused
                    // afterwards, so repeated responses only move them.
                    if (mSoftSisterCornSprites[1] == null) {
                        mSoftSisterCornSprites[1] = new Sprite(
                                0,
                                0,
                                GameContext.getResourceFacade()
                                        .getTextureRegion("tb072.png"));
                    }
                    // Each icon sits 3 px right of its number. It is centred vertically on a label
                    // row: height/2 of the label minus height/2 of the icon. For example, a 20 px
                    // label at y=100 with a 16 px icon gives y=102.
                    mSoftSisterCornSprites[1].setPosition(mExpPrizeNumberEntity
                            .getX() + mExpPrizeNumberEntity.getWidth() + 3,
                            expBonusText.getY() + expBonusText.getHeight() / 2f
                                    - mSoftSisterCornSprites[1].getHeight() / 2);

                    if (mSoftSisterCornSprites[0] == null) {
                        mSoftSisterCornSprites[0] = new Sprite(
                                0,
                                0,
                                GameContext.getResourceFacade()
                                        .getTextureRegion("tb072.png"));
                    }
                    mSoftSisterCornSprites[0]
                            .setPosition(mExpBonusNumberEntity.getX()
                                    + mExpBonusNumberEntity.getWidth() + 3,
                                    mExpOrArmyPrize.getY()
                                            + mExpOrArmyPrize.getHeight() / 2f
                                            - mSoftSisterCornSprites[0]
                                                    .getHeight() / 2);

                    // The loading view is hidden on every outcome: success, error code, send
                    // failure, and no connection.
                    UiTools.showLoadingView(false);
                } else {
                    AndLog.d("FightingPrize", "获取开始爬塔信息失败");
                    UiTools.showLoadingView(false);
                }
            }
        };

        // When there is no connection, the callback never runs, so the loading view is cleared
        // here.
        try {
            GameContext.getClient().sendRequest(mRequest);
        } catch (LRSGClient.NotConnectedException e) {
            e.printStackTrace();
            GameContext.toast("网络连接失败");
            UiTools.showLoadingView(false);
        }
    }

    /*
     * 点击领取烤柿饼
     */
    private void doGetCakeBtnClicked() {
        // Checks run in order: connection, then level 14, then scene setup.
        if (!GameContext.getClient().isConnected()) {
            GameContext.showNetWorkConnectionDialog();
        } else if (GameContext.getUser().getAvatarFigure()
                .getAttrib(Player.Attrib.level) < 14) {
            GameContext.toast("该功能14级开启");
        } else {
            AssistantScene assistantScene = GameContext.getAssistantScene();
            // Any open child scene is closed before the assistant scene becomes current.
            if (GameContext.getEngine().getScene().getChildScene() != null) {
                GameContext.getEngine().getScene().getChildScene().back();
            }
            // The assistant scene is built on a background thread only when it does not exist and
            // no load is already in progress.
            if (assistantScene == null && !GameContext.mLoadingAssistant) {
                UiTools.showLoadingView(true);

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // This thread also registers the new scene globally, so later clicks take
                        // the reuse branch.
                        AssistantScene assistantScene = new AssistantScene(
                                GameContext.getEngine().getScene());
                        GameContext.setAssistantScene(assistantScene);
                        assistantScene.setBackScene(GameContext
                                .getActivityScene());
                        UiTools.showLoadingView(false);
                        GameContext.toast("loading");

                        GameContext.setCurrentScene(assistantScene);
                        // Tab 5 is selected in every path that shows the assistant scene.
                        assistantScene.tabClicked((byte) 5);
                    }
                }).start();
            } else if (GameContext.mLoadingAssistant) {
                // While another load is in progress, only loading view 1 is shown and no scene
                // switch happens.
                UiTools.showLoadingView(true, (byte) 1);
            } else {
                assistantScene.setBackScene(GameContext.getActivityScene());
                GameContext.setCurrentScene(assistantScene);
                assistantScene.tabClicked((byte) 5);
            }
        }
    }

    @Override
    protected void onManagedUpdate(float pSecondsElapsed) {

        // The countdown and egg reveal run only when the player did not come from the climb-tower
        // activity, and the battle report has neither mIsFightDrastically set nor Result 2.
        // Otherwise the clock stays frozen.
        if (!mFightingScene.getMapPlayer().getIsFromClimbTowerActivity() &&
                !(mBattleReport.mIsFightDrastically || (mBattleReport.Result == 2))) {
            // The clock loses one unit per 500 ms of wall-clock time, not per frame. A clock of 10
            // takes about 5 seconds to reach zero.
            if (System.currentTimeMillis() - startTime >= 500) {
                if (mClock.getNumber() > 0) {
                    mClock.setNumber(mClock.getNumber() - 1);
                    startTime = System.currentTimeMillis();
                } else if (!allEggsOpened) {
                    mBtnOk.setNormalBg(btnBackgroundEnable);
                    registerTouchArea(mBtnOk);
                    registerTouchArea(mBackground);
                    // The first pass at zero opens exactly one egg and marks the result as a
                    // prize. Later passes fall through to openAllEggs.
                    if (!isFirstOpen) {
                        isFirstOpen = true;
                        mIsPrize = true;
                        // getIndex must return 0 to 4, because mEggStates has five slots.
                        int idx = getIndex();
                        mEggStates[idx] = true;
                        AndLog.d("FightingPrize", "idx=" + idx);
                        changeEgg(idx);
                        // Pushing startTime 500 ms into the future means the 500 ms check next
                        // passes 1000 ms after the first egg opens. That leaves a pause before
                        // openAllEggs runs.
                        startTime = System.currentTimeMillis() + 1000 - 500l;
                    } else {
                        openAllEggs();
                    }
                }
            }
        }
        super.onManagedUpdate(pSecondsElapsed);
    }

    private void gotoClimbTowerView() {
        if (!GameContext.getClient().isConnected()) {
            GameContext.showNetWorkConnectionDialog();
        } else if (GameContext.getUser().getAvatarFigure()
                .getAttrib(Player.Attrib.level) < 13) {
            GameContext.toast("【爬塔玩法】13级开放");
        } else if (GameContext.getActivityScene() == null) {
            UiTools.showLoadingView(true);
            Request mRequest = RequestFactory
                    .createRequest(CommandID.request_activity_info);
            mRequest.Callback = new Request.Callback() {

                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取活动信息失败failed");
                    AndLog.d("FightingPrize", "获取活动信息失败failed");
                    UiTools.showLoadingView(false);
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response mResponse = transaction.getResponse();
                    if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
                        AndLog.d("FightingPrize", "获取活动信息成功");

                        List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
                        ArrayList<Field> fields = mResponse.getFields((byte) 10);
                        for (Field field : fields) {
                            // Each field-10 record is read as twelve ints followed by one byte.
                            // The read order must match the server layout exactly, or every later
                            // value shifts.
                            ByteStreamReader reader = new ByteStreamReader(field
                                    .getValue());
                            int mActivityType;
                            int mNormalFreeLeftTimes;
                            int mHeroFreeLeftTimes;
                            int mLengendFreeLeftTimes;
                            int mNormalCostLeftTimes;
                            int mHeroCostLeftTimes;
                            int mLengendCostLeftTimes;
                            int mTabType;
                            int mGroupId;
                            int start;
                            int end;
                            int current;
                            byte state;
                            mActivityType = reader.getInt();
                            mNormalFreeLeftTimes = reader.getInt();
                            mHeroFreeLeftTimes = reader.getInt();
                            mLengendFreeLeftTimes = reader.getInt();
                            mNormalCostLeftTimes = reader.getInt();
                            mHeroCostLeftTimes = reader.getInt();
                            mLengendCostLeftTimes = reader.getInt();

                            mTabType = reader.getInt();
                            mGroupId = reader.getInt();
                            start = reader.getInt();
                            end = reader.getInt();
                            current = reader.getInt();
                            state = reader.getByte();

                            ActivityInfo activityInfo = new ActivityInfo(
                                    mActivityType, mNormalFreeLeftTimes,
                                    mHeroFreeLeftTimes, mLengendFreeLeftTimes,
                                    mNormalCostLeftTimes, mHeroCostLeftTimes,
                                    mLengendCostLeftTimes, mTabType, mGroupId,
                                    start, end, current, state);
                            mActivityInfos.add(activityInfo);

                            AndLog.d("FightingPrize", "Normal:"
                                    + mNormalFreeLeftTimes + "   "
                                    + mNormalCostLeftTimes + "  Hero:"
                                    + mHeroFreeLeftTimes + "   "
                                    + mHeroCostLeftTimes + "  Lengend"
                                    + mLengendFreeLeftTimes + "   "
                                    + mLengendCostLeftTimes);
                            AndLog.d("FightingPrize", "ActivityType:"
                                    + mActivityType + "TabType:" + mTabType
                                    + "GroupId:" + mGroupId + "  start_time:"
                                    + start + "  end_time:" + end + " current:"
                                    + current + "  state:" + state);
                        }
                        List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
                        ArrayList<Field> fields2 = mResponse.getFields((byte) 80);
                        // Each field-80 record is read as int, string, int, int, string, string,
                        // int, string, int, in this order.
                        for (Field field : fields2) {
                            ByteStreamReader reader = new ByteStreamReader(field
                                    .getValue());
                            int id;
                            String titleName;
                            int Start;
                            int End;
                            String ActivitySummary;
                            String CurrentProgress;
                            int SkipIndex;
                            String IconName;
                            int State;

                            id = reader.getInt();
                            titleName = reader.getString();
                            Start = reader.getInt();
                            End = reader.getInt();
                            ActivitySummary = reader.getString();
                            CurrentProgress = reader.getString();
                            SkipIndex = reader.getInt();
                            IconName = reader.getString();
                            State = reader.getInt();

                            AndLog.d("FightingPrize", "Id" + id
                                    + "   TitleName:" + titleName + "   Start:"
                                    + Start + "   End:" + End
                                    + "   ActivitySummary:" + ActivitySummary
                                    + "   CurrentProgress:" + CurrentProgress
                                    + "SkipIndex:" + SkipIndex
                                    + "   IconName:" + IconName + "   State:"
                                    + State);
                            ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
                                    id, titleName, Start, End,
                                    ActivitySummary, CurrentProgress,
                                    SkipIndex, IconName, State);
                            mActivityAnnounceInfos.add(activityAnnounceInfo);
                        }

                        ActivityScene mActivityScene = GameContext
                                .getActivityScene();
                        // This is checked again because a scene may have been registered while the
                        // request was in flight. In that case the parsed lists are dropped and no
                        // scene switch happens.
                        if (mActivityScene == null) {
                            mActivityScene = new ActivityScene(mActivityInfos,
                                    mActivityAnnounceInfos);
                            mActivityScene.setBackScene(GameContext.mHomeScene);
                            GameContext.setActivityScene(mActivityScene);
                            GameContext.setCurrentScene(GameContext
                                    .getActivityScene());

                            // The tag, climb-tower tab and view are set up after the scene becomes
                            // current.
                            mActivityScene.setJiDouTagSelected();
                            mActivityScene.setClimbTowerSelected();
                            mActivityScene.initClimbTowerView();
                        }

                        UiTools.showLoadingView(false);
                    } else {

                        AndLog.d("FightingPrize", "获取活动信息失败");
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
            // The back scene is reset to home each time, and the climb-tower view is initialised
            // before the switch.
            GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
            GameContext.getActivityScene().setJiDouTagSelected();
            GameContext.getActivityScene().setClimbTowerSelected();
            GameContext.getActivityScene().initClimbTowerView();
            GameContext.setCurrentScene(GameContext.getActivityScene());
        }
    }

}
