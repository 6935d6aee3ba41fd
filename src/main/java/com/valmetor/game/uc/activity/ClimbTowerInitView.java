/*
 * Shows the tower-climb start screen: the player's lose count, remaining tries, farthest level,
 * best star count, rank, a scrollable leaderboard, a skip button and a start-or-buy button. The
 * constructor builds every widget once, and setContent later refreshes those same widgets with new
 * server data. Button taps send requests through the game client. Each response callback either
 * updates the on-screen counters or parses the climb-start payload and dispatches it as a game
 * event. mLeftTimes and mHasBuyTimes are shared state: the start button reads them to choose
 * between starting and buying, and a successful purchase increments both.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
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

public class ClimbTowerInitView extends AndviewContainer implements GameEventListener {
    /**
     * VIP grade at or above which the skip dialog shows a cost of 0 and has no recharge button. At
     * this grade requestConsumeMoney skips both the balance check and the local money deduction.
     */
    private static final int SKIP_CLIMB_TOWER_FREE_VIP_GRADE = 11;
    private static final String TAG = "ClimbTowerInitView";
    /**
     * Lose-count display. The next field, mNumberEntity2, shows remaining tries and is also
     * refreshed after a purchase.
     */
    private NumberEntity mNumberEntity1 = new NumberEntity(NumberEntity.Color.orange, 1, false);
    private NumberEntity mNumberEntity2 = new NumberEntity(NumberEntity.Color.orange, 1, false);
    private ChangeableText mFarthestRecord;
    private ChangeableText mMaxStarNum;
    private ChangeableText mCurrentRankText;
    private AndListView mListView;
    private ArrayList<ArmoryListViewItem> mArmoryListItems;
    /**
     * One grey sprite, reused as the skip button background whenever no tries are left.
     */
    private Sprite mContinueBgDisable;
    private int mHasLoseTimes;
    /**
     * Remaining tries. A value of 0 or less puts the start button into buying mode.
     */
    private int mLeftTimes ;
    /**
     * Purchases already made. The start button uses this to pick the price tier of the next
     * purchase.
     */
    private int mHasBuyTimes;
    private AnimButton mContinueButton ;
    private AnimButton mStartButton ;
    

    /**
     * rest_times is the number of remaining tries. farthestRecord decides whether the skip button
     * is visible, and currentRank decides the rank text.
     */
    public ClimbTowerInitView(ArrayList<ClimbTowerArmoryInfo> armoryInfos,int hasLoseTimes,int rest_times,int farthestRecord,int maxStarNum,int currentRank,int hasBuyTimes) {
        super(648, 395);
        mFarthestRecord = new ChangeableText(510,160, ResourceFacade.font_white_18, "",20);
        mMaxStarNum = new ChangeableText(580,160, ResourceFacade.font_white_18, "",20);
        mCurrentRankText = new ChangeableText(80,348, ResourceFacade.font_white_22, "",66);
        mArmoryListItems = new ArrayList<ArmoryListViewItem>();
        mContinueBgDisable = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png"));
        getCurrentMaxClimbTimes(GameContext.mCurrentVipGrade);
        // Registers this view with the game event dispatcher, which then calls onEvent.
        GameContext.getGameEventDispatcher().registerListener(this);
        mHasLoseTimes = hasLoseTimes;
        mLeftTimes = rest_times;
        mHasBuyTimes = hasBuyTimes;
        Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("ct_bg1.jpg"));
        attachChild(mBgSprite);
        mFarthestRecord.setText(String.valueOf(farthestRecord));
        mMaxStarNum.setText(String.valueOf(maxStarNum));
        attachChild(mFarthestRecord);
        attachChild(mMaxStarNum);
        mNumberEntity1.setPosition(411, 125);
        mNumberEntity1.setNumber(NumberEntity.Color.orange, hasLoseTimes);
        attachChild(mNumberEntity1);
        mNumberEntity2.setPosition(518, 125);
        mNumberEntity2.setNumber(NumberEntity.Color.orange, rest_times);
        attachChild(mNumberEntity2);
        AndLog.d(TAG, "CurrantRank:"+currentRank);
        // Rank 0 and any rank above 20 both show the "not ranked" text. For example, 21 shows "not
        // ranked" and 5 shows "5".
        if(currentRank>20||currentRank==0){
            mCurrentRankText.setText("你的排名：未进榜");
        }else{
            mCurrentRankText.setText("你的排名："+String.valueOf(currentRank));
        }
        attachChild(mCurrentRankText);
        Sprite btnContinueBgEnable = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
        mContinueButton = new AnimButton(btnContinueBgEnable.getWidth(), btnContinueBgEnable.getHeight()) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                requestClimbTowerContinue();
                
            }
        };
        mContinueButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,"跳关推倒"));
        mContinueButton.setPosition(345, 335);
        attachChild(mContinueButton);
        // With no tries left, the skip button gets the grey background and is never registered as
        // a touch area, so taps cannot reach its onClick.
        if(rest_times<=0){
            mContinueButton.setNormalBg(mContinueBgDisable);
        }else{
            mContinueButton.setNormalBg(btnContinueBgEnable);
            registerTouchArea(mContinueButton);
        }
        // A farthest record of 0 hides the skip button. setContent shows it again once maxHistory
        // is above 0.
        if(farthestRecord==0){
            mContinueButton.setVisible(false);
        }
        

        Sprite btnStartBgEnable = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
        mStartButton = new AnimButton(btnStartBgEnable.getWidth(), btnStartBgEnable.getHeight()) {
            @Override
            protected void onClick(AndButton3 andButton3) {
               // When out of tries, the price tier is the purchases made plus one, capped at 4.
               // For example, 0 bought gives tier 1, 3 gives tier 4, and 7 stays at 4.
               if(mLeftTimes<=0){
                   int subType = 4;
                   if(mHasBuyTimes<4){
                       subType = mHasBuyTimes+1;
                   }
                   int MoneyCost = PriceManager.getInstance().getClimbTowerTimes(subType);
                   AndLog.d(TAG, "MoneyCost:"+MoneyCost+"SubType:"+subType);
                   showBuyTimesDialog(MoneyCost,subType);
               }else{
                   //发送开始爬塔的请求
                   requestClimbTowerStart();
               }
            }
        };
        mStartButton.setNormalBg(btnStartBgEnable);
        // The label follows the same mLeftTimes test as onClick, so the text matches what a tap
        // will do.
        if(mLeftTimes<=0){
            mStartButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.climb_tower_buy_times_dialog_title)));
        }else{
            mStartButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.climb_tower_start_climb)));
        }
        mStartButton.setPosition(480, 335);
        attachChild(mStartButton);
        registerTouchArea(mStartButton);
        
        // Each leaderboard entry becomes a prebuilt row. The adapter shares this same list, and
        // setContent clears and refills it.
        for(ClimbTowerArmoryInfo info:armoryInfos){
            mArmoryListItems.add(new ArmoryListViewItem(info.getRank(),info.getNickName(),info.getMaxLevel(),info.getMaxStar()));
        }
        // A vertical, scrollable 280 by 175 list placed at the left of the background.
        mListView = new AndListView(280, 175, true, ScrollViewport.Direction.vertical, new ArmoryListViewAdapter(mArmoryListItems));
        mListView.setScrollBarEnable(true);
        mListView.setPosition(25, 160);
        mListView.setScrollEnable(true);
        attachChild(mListView);
        registerTouchArea(mListView);

    }
    /**
     * Builds the buy-tries dialog: a centered message, then a second line followed by the cost
     * number and a money icon. On OK, a balance below the cost opens the money info panel. Only a
     * sufficient balance goes on to consumeMoney and the server request.
     */
    private void showBuyTimesDialog(final int MoneyCost,final int subType) {
        AndviewContainer content = new AndviewContainer(433, 289);
        ChangeableText mText =  new ChangeableText(0, 0, ResourceFacade.font_brown_22, "",50);
        final ChangeableText mText2 =  new ChangeableText(0, 0, ResourceFacade.font_brown_22, "",50);
        mText.setText(International.getString(R.string.climb_tower_buy_times_dialog_content));
        // 216 is about half of the 433-wide content, so this centers the text horizontally.
        mText.setPosition(216-mText.getWidth()/2, 90);
        content.attachChild(mText);
        mText2.setText(International.getString(R.string.climb_tower_buy_times_dialog_content2));
        mText2.setPosition(85, 130);
        content.attachChild(mText2);
        NumberEntity mMoneyEntity = new NumberEntity(NumberEntity.Color.green, MoneyCost, false);
        // Each element's x is the previous element's x plus its width, so the cost follows the
        // text and the icon follows the cost.
        mMoneyEntity.setPosition(mText2.getX()+mText2.getWidth(), 130);
        content.attachChild(mMoneyEntity);
        Sprite mMoneySprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
        mMoneySprite.setPosition(mMoneyEntity.getX()+mMoneyEntity.getWidth(), 115);
        content.attachChild(mMoneySprite);
        LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.climb_tower_buy_times_dialog_title), content,
                International.getString(R.string.click_to_buy), true);
        mDialog.setListener(new LRSGDialog.DialogListener() {
            @Override
            public void onOkClicked() {
                // 检测美金是否够，购买
                if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < MoneyCost) {
                    GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
                    mGameResourceInfo.show();
                } else {
                    consumeMoney(MoneyCost,subType);
                }
            }
        });
        mDialog.show();
    }
    /**
     * Sends a money-consume request for the chosen price tier. Field 13 carries the player's money
     * balance as the client currently knows it. The loading view is turned on here and turned off
     * on every path: send failure, both response outcomes, and no connection.
     */
    private void consumeMoney(final int cost,int subType) {
        UiTools.showLoadingView(true);
        Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
        mRequest.addField(new Field((byte)10, (byte)36));
        mRequest.addField(new Field((byte)11, subType));
        mRequest.addField(new Field((byte)12, String.valueOf(1)));
        mRequest.addField(new Field((byte)13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
        mRequest.setStateObject(false);
        mRequest.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                AndLog.d(TAG, "消费美钞失败MoneyFailed");
                GameContext.toast("消费美钞失败MoneyFailed");
                UiTools.showLoadingView(false);
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response mResponse = transaction.getResponse();
                int responseCode = mResponse.getField(FieldType.ResponseCode).getByte();
                if (0 == responseCode) {
                    // Deducts locally without syncing and tells listeners about it. For example, a
                    // cost of 50 offsets money by -50 and dispatches -50.
                    GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, cost*-1);
                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, cost*-1, 0, 0, 0);
                    // The start button only buys while mLeftTimes is 0 or less. Raising it from 0
                    // to 1 makes the next tap start a climb instead.
                    mLeftTimes++;
                    if(mLeftTimes>=0){
                       // Restores the normal skip button background and registers it for touches
                       // again.
                       Sprite btnContinueBgEnable = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
                       mContinueButton.setNormalBg(btnContinueBgEnable);
                       registerTouchArea(mContinueButton);
                    }
                 
                    mNumberEntity2.setNumber(NumberEntity.Color.orange, mLeftTimes);
                    // Moves the next purchase to the next price tier, which is capped at 4 by the
                    // start button.
                    mHasBuyTimes++;
                    // Switches the label back to "start", matching the new positive mLeftTimes.
                    mStartButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.climb_tower_start_climb)));
                    UiTools.showLoadingView(false);
                } else {
                    UiTools.showLoadingView(false);
                    AndLog.d(TAG, "消费美钞失败Money");
                    GameContext.toast("消费美钞失败Money");
                }
            }
        };
        try {
            GameContext.getClient().sendRequest(mRequest);
        } catch (LRSGClient.NotConnectedException e) {
            e.printStackTrace();
            UiTools.showLoadingView(false);
            GameContext.toast("网络连接失败");
        }
    }
    
    /**
     * Serves the prebuilt row views from the shared list. getView returns the stored row for a
     * position rather than building a new one, and rows are spaced 20 apart.
     */
    public static class ArmoryListViewAdapter implements AndListView.AndListAdapter {

        private ArrayList<ArmoryListViewItem> mArmoryItems;

        private int mGap = 20;

        public ArmoryListViewAdapter(ArrayList<ArmoryListViewItem> armoryItems) {
            mArmoryItems = armoryItems;
        }

        @Override
        public int getCount() {
            return mArmoryItems.size();
        }

        @Override
        public AndView getView(int position) {
            return mArmoryItems.get(position);
        }

        @Override
        public int getGap() {
            return mGap;
        }

    }
    
    /**
     * One leaderboard row with four text columns at fixed x offsets: rank at 10, nickname at 33,
     * farthest level at 190 and stars at 240. The no-argument constructor creates and attaches no
     * texts.
     */
    public static class ArmoryListViewItem extends AndviewContainer{
        
        private Text mRankText;
        private Text mNickText;
        private Text mFarthestText;
        private Text mStarNumText;
        
        public ArmoryListViewItem() {
            
        }
        
        public ArmoryListViewItem(int rank,String nickName,int farthest,int starNum){
            mRankText = new Text(10, 0, ResourceFacade.font_white_15, String.valueOf(rank));
            mNickText = new Text(33, 0, ResourceFacade.font_yellow_15, nickName);
            mFarthestText = new Text(190, 0, ResourceFacade.font_white_15, String.valueOf(farthest));
            mStarNumText = new Text(240, 0, ResourceFacade.font_white_15, String.valueOf(starNum));
            attachChild(mRankText);
            attachChild(mNickText);
            attachChild(mFarthestText);
            attachChild(mStarNumText);
        }
        
    }

    private int getCurrentMaxClimbTimes(int currentVipGrade) {
        return 2;
    }

    @Override
    public void onEvent(GameEvent event, Object... param) {

    }
    /**
     * Builds a dialog with the VIP message and a charge button. OK opens the money info panel.
     */
    private void showChargeDialog() {
        AndviewContainer mContent = new AndviewContainer(433, 289);
        Text mText1 = new Text(0, 0, ResourceFacade.font_brown_24,International.getString(R.string.climb_tower_dialog_vip8));
        mText1.setPosition(216-mText1.getWidth()/2, 90);
        mContent.attachChild(mText1);
        LRSGDialog mEntrustDialog = new LRSGDialog(International.getString(R.string.climb_tower_title), mContent,
                International.getString(R.string.activity_center_charge), true);
        mEntrustDialog.setListener(new LRSGDialog.DialogListener() {
            @Override
            public void onOkClicked() {
                GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
                mGameResourceInfo.show();
            }
            @Override
            public void onDismissed2() {
                super.onDismissed();
            }
        });
        mEntrustDialog.show();
    }

    /**
     * Refreshes the existing widgets with fresh server data instead of rebuilding them. The
     * arguments mirror the constructor, with maxHistory and maxHistoryStar in place of
     * farthestRecord and maxStarNum.
     */
    public void setContent(ArrayList<ClimbTowerArmoryInfo> armoryInfos, final int hasLoseTimes, final int rest_times,int maxHistory, int maxHistoryStar,
            int currentRank, int hasBuyTimes) {
        getCurrentMaxClimbTimes(GameContext.mCurrentVipGrade);
        mHasLoseTimes = hasLoseTimes;
        mLeftTimes = rest_times;
        mHasBuyTimes = hasBuyTimes;
        // Reveals the skip button once a farthest record exists, since the constructor hid it when
        // the record was 0.
        if(maxHistory>0&!mContinueButton.isVisible()){
            mContinueButton.setVisible(true);
        }
        // Out of tries: greys out the skip button and removes its touch area, so taps stop
        // reaching onClick.
        if(mLeftTimes<=0){
            mContinueButton.setNormalBg(mContinueBgDisable);
            unRegisterTouchArea(mContinueButton);
        }
        
        mFarthestRecord.setText(String.valueOf(maxHistory));
        mMaxStarNum.setText(String.valueOf(maxHistoryStar));
        mNumberEntity1.setNumber(NumberEntity.Color.orange, hasLoseTimes);
        mNumberEntity2.setNumber(NumberEntity.Color.orange, rest_times);
        if(currentRank>20||currentRank==0){
            mCurrentRankText.setText("你的排名：未进榜");
        }else{
            mCurrentRankText.setText("你的排名："+String.valueOf(currentRank));
        }
        // Keeps the start label in step with the new mLeftTimes, using the same test as the click
        // handler.
        if(mLeftTimes<=0){
            mStartButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.climb_tower_buy_times_dialog_title)));
        }else{
            mStartButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.climb_tower_start_climb)));
        }
        // Refills the shared row list in place, then hands the list view a new adapter over it.
        mArmoryListItems.clear();
        for(ClimbTowerArmoryInfo info:armoryInfos){
            mArmoryListItems.add(new ArmoryListViewItem(info.getRank(),info.getNickName(),info.getMaxLevel(),info.getMaxStar()));
        }
        mListView.setAdapter(new ArmoryListViewAdapter(mArmoryListItems));
        // The re-layout is posted to the engine's update thread, so it runs with the scene update
        // rather than on the calling thread.
        GameContext.getEngine().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                mListView.reLayout();
            }
        });
    }
    //继续爬塔申请
    private void requestClimbTowerContinue() {
        UiTools.showLoadingView(true);
        Request mRequest = RequestFactory.createRequest(CommandID.request_activity_climb_tower_continue);
        mRequest.setStateObject(false);
        mRequest.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                UiTools.showLoadingView(false);
            }
            @Override
            public void onResponseReceived(Transaction transaction) {
                Response mResponse = transaction.getResponse();
                int responseCode = mResponse.getField(FieldType.ResponseCode).getByte();
                if (0 == responseCode) {
                    AndLog.d(TAG, "获取继续爬塔信息成功");
                    int Flag = mResponse.getField((byte)10).getByte();
                    AndLog.d(TAG, "Flag:"+Flag);
                    if(Flag==0){
                        Field EndInfo = mResponse.getField((byte)11);
                        // Field 11 holds six ints, read in this order: previous level, previous
                        // stars, then the four cake counts. The read order must match the order
                        // the server writes them.
                        ByteStreamReader mReader = new ByteStreamReader(EndInfo.getValue());
                        final int mPreviousLevel = mReader.getInt();
                        int mPreviousStarNum = mReader.getInt();
                        int mSCakeNum = mReader.getInt();
                        int mACakeNum = mReader.getInt();
                        int mBCakeNum = mReader.getInt();
                        int mCCakeNum = mReader.getInt();
                        AndLog.d(TAG, "CurrentLevel:"+mPreviousLevel+"   CurrentStarNum:"+mPreviousStarNum+
                                "   S Cake:"+mSCakeNum+"   A Cake:"+mACakeNum+"   B Cake:"+mBCakeNum+"   C Cake:"+mCCakeNum);
                        AndviewContainer content = new AndviewContainer(473, 300);
                        Text mText1 =  new Text(40, 70, ResourceFacade.font_brown_22, International.getString(R.string.climb_tower_dialog_text1,String.valueOf(mPreviousLevel)));
                        content.attachChild(mText1);
                        // The diamond icon starts where the first text ends, and the second text
                        // starts where the icon ends, keeping the line contiguous.
                        Sprite mRedDiamond = new Sprite(mText1.getX()+mText1.getWidth(), 70, GameContext.getResourceFacade().getTextureRegion("hongzuanshi.png"));
                        content.attachChild(mRedDiamond);
                        Text mText2 = new Text(mRedDiamond.getX()+mRedDiamond.getWidth(), 70, ResourceFacade.font_brown_22,International.getString(R.string.climb_tower_dialog_text2,String.valueOf(mPreviousStarNum)));
                        content.attachChild(mText2);
                        Text mText3 = new Text(76, 99, ResourceFacade.font_brown_22, International.getString(R.string.climb_tower_dialog_text3, String.valueOf(mSCakeNum),
                                String.valueOf(mACakeNum),String.valueOf(mBCakeNum),String.valueOf(mCCakeNum)));
                        content.attachChild(mText3);
                        Sprite mMoneySprite = new Sprite(105, 176, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
                        content.attachChild(mMoneySprite);
                        // The VIP cake bonus for the current grade, centered on 236, which is half
                        // of the 473-wide content.
                        Text mVipText = new Text(0, 0, ResourceFacade.font_yellow_22,International.getString(R.string.prize_bottom_climb_tower_vip_text,Integer.valueOf(LRSGUtil.getCakeVipAddition(GameContext.mCurrentVipGrade))));
                        mVipText.setPosition(236-mVipText.getWidth()/2, 153);
                        content.attachChild(mVipText);
                        NumberEntity mMoneyEntity = new NumberEntity(NumberEntity.Color.green, PriceManager.getInstance().getContinueClimbTowerCost(), false);
                        // At or above the free grade the cost reads 0. For example, grade 11 shows
                        // 0 and grade 10 shows the continue cost.
                        if(GameContext.mCurrentVipGrade>=SKIP_CLIMB_TOWER_FREE_VIP_GRADE){
                            mMoneyEntity.setNumber(NumberEntity.Color.green, 0);
                        }
                        mMoneyEntity.setPosition(180, 185);
                        content.attachChild(mMoneyEntity);
                        Text mVipText2 = new Text(0, 0, ResourceFacade.font_brown_22,International.getString(R.string.climb_tower_vip_11_free));
                        mVipText2.setPosition(250, 190);
                        content.attachChild(mVipText2);
                        LRSGDialog mDialog ;
                        // Below the free grade, the dialog gets a second, recharge button, handled
                        // by onOkClicked1, which opens the money info panel.
                        if(GameContext.mCurrentVipGrade<SKIP_CLIMB_TOWER_FREE_VIP_GRADE){
                             mDialog= new LRSGDialog("跳关推倒", content, "支付", "充值", 473, 300);
                        }
                        else{
                            mDialog= new LRSGDialog("跳关推倒", content, "支付", 473, 300);
                        }
                        mDialog.setListener(new LRSGDialog.DialogListener() {
                            @Override
                            public void onDismissed() {
                                  
                            }
                            @Override
                            public void onOkClicked() {
                                requestConsumeMoney();
                            }
                            @Override
                            public void onOkClicked1() {
                                GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
                                mGameResourceInfo.show();
                            }
                        });
                        // The dialog is queued rather than shown directly, and the loading view is
                        // hidden only after queuing.
                        DialogQueue.enqueue(mDialog);
                        UiTools.showLoadingView(false);
                    } else {
                        UiTools.showLoadingView(false);
                    }
                } else {
                    AndLog.d(TAG, "获取继续爬塔信息失败");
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
    //消耗美钞并发送开始爬塔申请
    private void requestConsumeMoney() {
        if (GameContext.mCurrentVipGrade < SKIP_CLIMB_TOWER_FREE_VIP_GRADE
                && GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < PriceManager.getInstance().getContinueClimbTowerCost()) {
            GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
            mGameResourceInfo.show();
        } else {
            final Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
            mRequest.addField(new Field((byte)10, (byte)23));
            mRequest.addField(new Field((byte)11, (byte)1));
            mRequest.addField(new Field((byte)12, String.valueOf(1)));
            mRequest.addField(new Field((byte)13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
            mRequest.setStateObject(false);
            mRequest.Callback = new Request.Callback() {
                @Override
                public void onSendFailed(Transaction transaction) {
                }
                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response mResponse = transaction.getResponse();
                    int responseCode = mResponse.getField(FieldType.ResponseCode).getByte();
                    if (0 == responseCode) {
                        // The money deduction and resource update apply only below the free grade,
                        // matching the 0 cost shown in the dialog for higher grades.
                        if (GameContext.mCurrentVipGrade < SKIP_CLIMB_TOWER_FREE_VIP_GRADE) {
                            GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, PriceManager.getInstance().getContinueClimbTowerCost()*-1);
                            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, PriceManager.getInstance().getContinueClimbTowerCost()*-1, 0, 0, 0);
                        }
                        AndLog.d(TAG, "获取开始爬塔信息成功");
                        
                        // Field 10 holds four ints, in order: current rank, historical max level,
                        // historical max stars and current level.
                        Field mRankField = mResponse.getField((byte)10);
                        ByteStreamReader reader = new ByteStreamReader(mRankField.getValue());
                        int mCurrentRank = reader.getInt();
                        int historyMaxLevel = reader.getInt();
                        int historyMaxStar = reader.getInt();
                        int mCurrentLevel = reader.getInt();
                        AndLog.d(TAG, mCurrentRank + "    " + historyMaxLevel + "   " + historyMaxStar+ "    " + mCurrentLevel);
                        AndLog.d(TAG, "CurrentLevel:"+mCurrentLevel);
                        Field mStarField = mResponse.getField((byte)12);
                        // Field 12 is one byte followed by one int. Reading the byte with getInt
                        // would shift the int's bytes.
                        ByteStreamReader starReader = new ByteStreamReader(mStarField.getValue());
                        int mWinGetStarNum = starReader.getByte();
                        int mCurrentStarNum = starReader.getInt();
                        AndLog.d(TAG, "WinGetStarNum:"+mWinGetStarNum+"   CurrentStarNum:"+mCurrentStarNum);
                        // Field 13 may repeat. getFields returns every occurrence, and each one
                        // holds a time int, a nickname string and a level int. The capacity of 20
                        // is only an initial size.
                        ArrayList<Field> msgFields = mResponse.getFields((byte)13);
                        ArrayList<ClimbingMsgInfo> msgInfos = new ArrayList<ClimbingMsgInfo>(20);
                        for (Field field : msgFields) {
                            ByteStreamReader msgReader = new ByteStreamReader(field.getValue());
                            int time = msgReader.getInt();
                            String nickName = msgReader.getString();
                            int level = msgReader.getInt();
                            AndLog.d(TAG, "Time:"+time+"NickName:"+nickName+"Level:"+level);
                            msgInfos.add(new ClimbingMsgInfo(time, nickName, level));
                        }
                        // Field 14 is a single int, the suggested level.
                        int mSuggestLevel = mResponse.getField((byte)14).getInt();
                        AndLog.d(TAG, "SuggestLevel:"+mSuggestLevel);
                        // Listeners receive eight values in this order: rank, max level, max
                        // stars, current level, stars won, current stars, message list, suggested
                        // level.
                        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.button_clicked_in_Climb_tower_init,mCurrentRank,historyMaxLevel,historyMaxStar,mCurrentLevel,mWinGetStarNum,mCurrentStarNum,msgInfos,mSuggestLevel);
                    } else {
                        AndLog.d(TAG, "继续爬塔支付美钞失败");
                        GameContext.toast("继续爬塔支付美钞失败");
                    }
                }
            };

            try {
                GameContext.getClient().sendRequest(mRequest);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
                GameContext.toast("网络连接失败");
            }
        }
    }
  //开始爬塔申请
    private void requestClimbTowerStart() {
        UiTools.showLoadingView(true);
        Request mRequest = RequestFactory.createRequest(CommandID.request_activity_climb_tower_start);
        mRequest.setStateObject(false);
        mRequest.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                UiTools.showLoadingView(false);
            }
            @Override
            public void onResponseReceived(Transaction transaction) {
                Response mResponse = transaction.getResponse();
                int responseCode = mResponse.getField(FieldType.ResponseCode).getByte();
                if (0 == responseCode) {
                        AndLog.d(TAG, "获取开始爬塔信息成功");
                        
                        Field mRankField = mResponse.getField((byte)10);
                        ByteStreamReader reader = new ByteStreamReader(mRankField.getValue());
                        int mCurrentRank = reader.getInt();
                        int historyMaxLevel = reader.getInt();
                        int historyMaxStar = reader.getInt();
                        int mCurrentLevel = reader.getInt();
                        AndLog.d(TAG, mCurrentRank + "    " + historyMaxLevel + "   " + historyMaxStar+ "    " + mCurrentLevel);
                        AndLog.d(TAG, "CurrentLevel:"+mCurrentLevel);
                        Field mStarField = mResponse.getField((byte)12);
                        ByteStreamReader starReader = new ByteStreamReader(mStarField.getValue());
                        int mWinGetStarNum = starReader.getByte();
                        int mCurrentStarNum = starReader.getInt();
                        AndLog.d(TAG, "WinGetStarNum:"+mWinGetStarNum+"   CurrentStarNum:"+mCurrentStarNum);
                        ArrayList<Field> msgFields = mResponse.getFields((byte)13);
                        ArrayList<ClimbingMsgInfo> msgInfos = new ArrayList<ClimbingMsgInfo>(20);
                        for (Field field : msgFields) {
                            ByteStreamReader msgReader = new ByteStreamReader(field.getValue());
                            int time = msgReader.getInt();
                            String nickName = msgReader.getString();
                            int level = msgReader.getInt();
                            AndLog.d(TAG, "Time:"+time+"NickName:"+nickName+"Level:"+level);
                            msgInfos.add(new ClimbingMsgInfo(time, nickName, level));
                        }
                        int mSuggestLevel = mResponse.getField((byte)14).getInt();
                        AndLog.d(TAG, "SuggestLevel:"+mSuggestLevel);
                        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.button_clicked_in_Climb_tower_init,mCurrentRank,historyMaxLevel,historyMaxStar,mCurrentLevel,mWinGetStarNum,mCurrentStarNum,msgInfos,mSuggestLevel);
                        UiTools.showLoadingView(false);
                } else {
                    AndLog.d(TAG, "获取开始爬塔信息失败");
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

}
