/*
 * Shows the home of a visited friend, with per-building help flags and animations supplied by the
 * caller, and offers actions against that friend: a recruit-help request, a heroes-ranking plaque
 * that can start an armory battle, escort robbing, and a relation panel for adding or removing the
 * friend. Each action sends a server request built by RequestFactory, and its callback updates the
 * scene or opens another scene. The armory path runs robArmoryCardClicked, then
 * requestFightPlayer, which parses the rival and builds a MapPlayer, then getCanbeFight, which
 * hands the player to BattleTools. The isCanClick flag, the equips list and mFriendPlayer are
 * shared along this path. onEvent receives dispatcher events to refresh the relation, VIP badge
 * and friends list.
 */
package com.valmetor.game.uc;

import android.graphics.Rect;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.ExpProgressBar;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.building.FriendBuildingSprite;
import com.valmetor.game.uc.escort.EscortMapPlayer;
import com.valmetor.game.uc.escort.EscortPlayerRecord;
import com.valmetor.game.uc.escort.FriendEscortDatas;
import com.valmetor.game.uc.escort.FriendMapScene;
import com.valmetor.game.uc.escort.RobMapplayer;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.friends.FriendsListSprite;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.mail.MailScene;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.FriendsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.AvatarInfoPanel;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 好友家园、主界面
 */
public class FriendHomeScene extends AbstractHomeScene implements AndviewContainer.TouchEventListener , GameEventListener{

    public static AndviewContainer helpFriendsInfo;
    /** 调试接口输出tag */
    private final String TAG = "FriendHomeScene";

    /** 表示各建筑物是否可以帮忙 */
    private HashMap<BuildingType , Boolean> mCanHelp = new HashMap<BuildingType , Boolean>();

    /** 表示各建筑物的动画文件 */
    private HashMap<BuildingType , String> mAnimId = new HashMap<BuildingType , String>();

    /** 是否可以抢劫 */
    private boolean mCanRob;

    /** 去我的家按钮 */
    private AnimButton mGoHome;

    /** 去战斗按钮 */
    private AnimButton mFightButton;

    /** 一起抢图片 */
    private Sprite mRobBackground;

    /** 一起抢字样 */
    private Sprite mRobFlag;

    /** 抢字和图片的位置 */
    private final float[] robPosition = { 190 , 70 };

    /**
     * Set by requestRobView or requestYuJiEscort immediately before initFriendMap runs;
     * initFriendMap builds the map scene only when this is not null.
     */
    private FriendEscortDatas mFriendEscortMapDatas;

    /** 移入AvatarInfoPanel 中内容的矩形区域 */
    private final Rect RECT_EXP = new Rect(42 , 58 , 210 , 95);
    /**
     * Inserted into the help-limit toast when the help response arrives after the player has
     * already helped the maximum number of friends.
     */
    private final static int HELP_MAX_COUNT = 10 ;
    /** 好友好友类型 */
    private byte mFriendType;

    /** 显示好友类型（是或否） 的图片 */
    private Sprite friendTypeSprite ;

    /** 显示好友类型 的文字 */
    private ChangeableText mFriendTypeText;

    /** 按钮中的文字 */
    private ChangeableText mBtnText;

    /** 点击AvatarInfoPanel 的按钮 */
    private AnimButton mButtonInAvatarInfoPanel;

    /** 用来将AvatarInfo 添加到主场景上，并将之分离的控价 */
    private AndButton3 mAvatarInfoMaskBg;

    private AvatarInfoPanel mAvatarInfoPanel;

    /**
     * Supplied by the caller. When it is true, a successful help response shows the HELP_MAX_COUNT
     * toast instead of granting resources.
     */
    boolean mAlreadyHelpTenFriends = false;
    /**
     * Receives every main-figure equipment piece that initAvaterFigure parses. requestFightPlayer
     * then puts each entry onto the rival MapPlayer's avatar.
     */
    private ArrayList<Equip> equips;
    /**
     * Set in the constructor. initAvaterFigure replaces it with a new FriendPlayer built from the
     * rival response, so later reads of its order see the parsed value.
     */
    private FriendPlayer mFriendPlayer;
    private ResourceFacade mResource;
    private FriendsListSprite mFriendsListSprite;
    private ExpProgressBar mExpProgressBar;

    /**
     * The type, canHelp and animIds arrays are read in parallel by index for animIds.length
     * entries, so type and canHelp must be at least that long.
     */
    public FriendHomeScene(FriendPlayer user, BuildingType[] type, boolean[] canHelp, String[] animIds, boolean ifCanRob, boolean alreadyHelpTenFriends) {
        super(user.getUser(), false);
        mFriendPlayer = user;

        equips =new ArrayList<Equip>();
        // Each building type is keyed to its help flag and animation id. A duplicate type keeps
        // the values from its last index.
        for(int i = 0; i < animIds.length; ++i) {
            mCanHelp.put(type[i], canHelp[i]);
            mAnimId.put(type[i], animIds[i]);
        }
        mFriendType = user.getFriendType();
        mCanRob = ifCanRob;
        mAlreadyHelpTenFriends = alreadyHelpTenFriends;

        // mResource must be assigned before createButtons and createAvatarInfoPanel, because both
        // fetch textures through it.
        mResource = GameContext.getResourceFacade();

        initPreviewAvatar();
        // The VIP grade comes from GameContext's cache for this friend's id. A later
        // vip_grade_changed event redraws the badge with GameContext.mCurrentVipGrade instead.
        refreshVipNumber(GameContext.getFriendVipGrade((int)mFriendPlayer.getUser().getID()));
        createButtons();
        createAvatarInfoPanel();

        initButtons();
        // Registering here lets onEvent receive add_friend, delete_friend, escort-state and VIP
        // events while this scene exists.
        GameContext.getGameEventDispatcher().registerListener(this);
        // The progress bar shows the friend's user rather than the local player. It sits at (9,
        // 11), and tapping it opens the same info panel as tapping the avatar.
        mExpProgressBar=new ExpProgressBar(false,mFriendPlayer.getUser());
        mExpProgressBar.setPosition(9, 11);
        registerTouchArea(mExpProgressBar);
        attachChild(mExpProgressBar);

        mExpProgressBar.setTouchEventListener(getExpProgressBarListener());

        // 英雄榜动态排名图
        mArmoryRankTouchArea = new AndButton3(67,  274){
            @Override
            protected void onClick(AndButton3 b) {
                super.onClick(b);

                // The dialog is built on the first tap and then reused, so its texts and its OK
                // listener, which calls robArmoryCardClicked, are created only once.
                if (mRobArmoryRankDialog == null) {
                    mRobArmoryRankDialog = new LRSGDialog(International
                            .getString(R.string.armory_rank_card_level),
                            International.getString(R.string.armory_rank_card_level_info),
                            International.getString(R.string.rob_armory_rank_card),
                            515, 351);
                    mRobArmoryRankDialog.setDismissByOkButton(true);
                    mRobArmoryRankDialog.setListener(new LRSGDialog.DialogListener() {
                        @Override
                        public void onOkClicked() {
                            GameContext.toast("抢牌匾");
                            robArmoryCardClicked();
                        }
                    });
                }

                mRobArmoryRankDialog.show();
            }
        };

        // The 67x274 touch area at (5, 131) covers the plaque that refreshArmoryRank centres on
        // (35, 268).
        mArmoryRankTouchArea.setPosition(5, 131);
        attachChild(mArmoryRankTouchArea);
        registerTouchArea(mArmoryRankTouchArea);
        refreshArmoryRank();
        //募兵
        Sprite mArmySprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("qzqd02.png"));
        // The recruit-help button takes its size from the qzqd02.png texture and sends a
        // help_friend request for this friend when clicked.
        AnimButton mAnimButton = new AnimButton(mArmySprite.getWidth(), mArmySprite.getHeight()) {
            @Override
            protected void onClick(AndButton3 b) {
                GuideSystem.getInstance().show();
                // When the client is offline, a toast is shown and no request is built.
                if(!GameContext.getClient().isConnected()) {
                    GameContext.toast("离线状态下无法帮忙！");
                }else {
                    // The loading view is hidden again in both the send-failure and the response
                    // callbacks.
                    UiTools.showLoadingView(true);
                    Request request = RequestFactory.createRequest(CommandID.help_friend);
                    // Field 10 carries the friend's user id as an int, and field 11 carries the
                    // byte 3, the same pair that requestSaveHelpState sends.
                    request.addField(new Field((byte) 10, (int)getFriendPlayer().getUser().getID()));
                    request.addField(new Field((byte) 11, (byte)3));
                    request.Callback = new Request.Callback() {
                        @Override
                        public void onSendFailed(Transaction transaction) {
                            AndLog.d(TAG, "好友帮忙请求发送失败");
                            UiTools.showLoadingView(false);
                        }

                        @Override
                        public void onResponseReceived(Transaction transaction) {
                            Response response = transaction.response();
                            byte responseCode = response.getField(FieldType.ResponseCode).getByte();
                            if(responseCode == 0) {
                                // On response code 0, the local ten-friends limit is checked
                                // first, then response field 12. A field 12 value of 0 means the
                                // friend has not yet been helped today, and only that case grants
                                // resources.
                                boolean mCanNotCanHelp = getIfAlreadyHelpTenFriends();
                                int isAlreadyHelpToday = response.getField((byte)12).getInt();
                                if (!mCanNotCanHelp) {
                                    if (isAlreadyHelpToday==0) {
                                        // When army is already at GameContext.armyMax, the popup
                                        // shows 0 at x=300 and nothing is added. Otherwise it
                                        // shows +1. For example, with army 49 and a cap of 50, one
                                        // unit is added.
                                        int curArmy = GameResourceProxy.getInstance()
                                                .getGameResource(GameResourceType.army);
                                        if (curArmy >= GameContext.armyMax) {
                                            GameContext.toast("将令已达到上限，请消耗后收获。");
                                            showResources(GameResourceType.army, 0, 300);
                                        } else {
                                            showResources(GameResourceType.army, 1, 300);
                                        }
                                        // Food follows the same rule as army against
                                        // GameContext.foodMax, and its popup appears at x=410 so
                                        // the two popups do not overlap.
                                        int curFood = GameResourceProxy.getInstance()
                                                .getGameResource(GameResourceType.food);
                                        if (curFood >= GameContext.foodMax) {
                                            GameContext.toast("粮草已达到上限，请消耗后收获。");
                                            showResources(GameResourceType.food, 0, 410);
                                        }else{
                                            showResources(GameResourceType.food, 1, 410);
                                        }
                                        // After a successful help, the quests are checked with the
                                        // keys "11" and "-1", the same keys robTogether uses.
                                        QuestManager.getInstance().checkQuests(
                                                new String[] { "11", "-1" });
                                    } else {
                                        GameContext.toast(International.getString(R.string.already_help));
                                    }
                                } else {
                                    GameContext.toast(International.getString(
                                            R.string.the_most_friends_you_can_help,
                                            HELP_MAX_COUNT));
                                }
                            } else if (responseCode == 1) {
                                GameContext.toast(International.getString(R.string.already_help));
                            }
                            UiTools.showLoadingView(false);
                        }
                    };
                    try {
                        GameContext.getClient().sendRequest(request);
                    } catch (LRSGClient.NotConnectedException e) {
                        GameContext.debugToast("无网络链接，无法帮忙");
                    }

                }

            }

        };
        // The button sits at (410, 160) and uses the texture sprite as its normal background.
        mAnimButton.setPosition(410, 160);
        mAnimButton.setNormalBg(mArmySprite);
        attachChild(mAnimButton);
        registerTouchArea(mAnimButton);
    }

    // 各名次的英雄榜牌匾
    private Sprite[] mArmoryRankBgs = new Sprite[7];

    // 表示名次的静态文字
    private Sprite[] mArmoryRankTextSprites = new Sprite[3];

    // 表示名次的数字
    private ColorfulNumber mArmoryRankNumber;

    private LRSGDialog mRobArmoryRankDialog;

    private AndButton3 mArmoryRankTouchArea;

    private ColorfulNumber mVipNumber;
    private Sprite mVipSprite;

    // 英雄榜中的点击，用此方法抢牌匾
    private void robArmoryCardClicked() {
        // The player must be level 25 or higher. Below that, a toast is shown and nothing is sent.
        int level = GameContext.getUserAttribDatabase().getAttrib(
                Player.Attrib.level);
        if (level < 25) {
            GameContext.toast("25级后可开启英雄榜，还能进行软妹调教哦！");
            return;
        }
        int friendRank = GameContext.getFriendArmoryRank((int)mFriendPlayer.getUser().getID());
        // A friend rank of 0 means the friend is not ranked. A rank numerically equal to or larger
        // than the player's own rank is not better and is rejected. For example, with own rank 30,
        // a friend at 12 passes and a friend at 45 is refused.
        if (friendRank == 0 || friendRank >= GameContext.getArmoryRank()) {
            GameContext.toast(International.getString(R.string.friend_rank_too_low_to_rob));
            return;
        }
        // The isCanClick gate stops a new rival lookup from being started from here while the flag
        // is false.
        if (isCanClick) {
            requestFightPlayer();
        }
    }

    /**
     * The sprite and number are created on the first call only, and later calls just change the
     * number. The sprite is scaled to 0.8 about its centre at (7, 83), and the number sits 8 px
     * inside the sprite's right edge and 4 px below its top.
     */
    private void refreshVipNumber(int vipNum){
        if (mVipSprite == null) {
            mVipSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                    "VIP_2.png"));
            mVipSprite.setPosition(7, 83);
            mVipSprite.setScale(.8f);
            mVipSprite.setScaleCenter(mVipSprite.getWidth() / 2, mVipSprite.getHeight() / 2);
            mVipNumber = new ColorfulNumber("g_");
            mVipNumber.setPosition(mVipSprite.getX() + mVipSprite.getWidth() - 8, mVipSprite.getY() + 4);
            mVipNumber.setScale(.8f);
            mVipNumber.setScaleCenter(mVipNumber.getWidth() / 2, mVipNumber.getHeight() / 2);
            attachChild(mVipNumber);
            // The sprite is attached after the number, so it is drawn later and covers the number
            // where they overlap.
            attachChild(mVipSprite);
        }
        // One fixed nickname literal always displays 23, whatever grade is passed in. Every other
        // friend shows vipNum.
        if(mFriendPlayer.getUser().getNickName().equals("于吉")){
            mVipNumber.setNumber(23);
        }else {
            mVipNumber.setNumber(vipNum);
        }

    }

    /**
     * Sends armory_fight_request with the local user id in field 10 and the target id in field 11.
     * Response field 10 then decides between starting the battle and showing a refusal toast.
     */
    public void getCanbeFight(final MapPlayer player) {

        if (GameContext.getClient().isConnected()) {

            LRSGClient client = GameContext.getClient();
            Request request = RequestFactory.createRequest(CommandID.armory_fight_request);
            int uid = (int) player.getUser().getID();
            AndLog.d(TAG, "uid=" + uid);
            request.addField(new Field((byte) 10, GameConfigs.getUserId()));
            request.addField(new Field((byte) 11, uid));
            // Both armory requests set the state object to false before sending.
            request.setStateObject(false);

            request.Callback = new Request.Callback() {

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response response = transaction.response();
                    byte responseCode = response.getField(FieldType.ResponseCode)
                            .getByte();
                    if (responseCode == 0) {
                        // A result byte of 0 starts the battle, and only for players marked as
                        // coming from the armory, which requestFightPlayer always sets. Results 1
                        // and 2 show a toast and re-enable clicking.
                        byte result = response.getField((byte) 10).getByte();
                        if (result == 0) {
                            AndLog.d(TAG, "可以战斗");

                            // 0 表示可以战斗

                            if (player.getIsFromArmory()) {
                                UiTools.showLoadingView(false);
                                GameContext.toast("Loading...");
                                // 引导进行中时，对手属性减半
                                if(GuideSystem.getInstance().getCurrentGuideId()>0) {
                                    // While a guide is running (current guide id above 0), the
                                    // atk, def and life of every assistant and the main figure are
                                    // halved with truncation. For example, atk 301 becomes 150 and
                                    // life 1 becomes 0.
                                    List<AssistantFigure> figures = player.getUser().getAllAssistant();
                                    for (AssistantFigure assis : figures) {
                                        int atk = assis.getAttrib(Player.Attrib.atk);
                                        assis.setAttrib(Player.Attrib.atk, (int) (atk * 0.5));
                                        int def = assis.getAttrib(Player.Attrib.def);
                                        assis.setAttrib(Player.Attrib.def, (int) (def * 0.5));
                                        int hp = assis.getAttrib(Player.Attrib.life);
                                        assis.setAttrib(Player.Attrib.life, (int) (hp * 0.5));
                                    }
                                    int atk = player.getUser().getAvatarFigure().getAttrib(Player.Attrib.atk);
                                    AndLog.d("Armory", "player atk:" + atk);
                                    player.getUser().getAvatarFigure().setAttrib(Player.Attrib.atk, (int) (atk * 0.5));
                                    int def = player.getUser().getAvatarFigure().getAttrib(Player.Attrib.def);
                                    AndLog.d("Armory", "player atk:" + def);
                                    player.getUser().getAvatarFigure().setAttrib(Player.Attrib.def, (int) (def * 0.5));
                                    int hp = player.getUser().getAvatarFigure().getAttrib(Player.Attrib.life);
                                    AndLog.d("Armory", "player atk:" + hp);
                                    player.getUser().getAvatarFigure().setAttrib(Player.Attrib.life, (int) (hp * 0.5));
                                }
                                // Clicking is re-enabled, and the player is flagged as robbing the
                                // armory rank before BattleTools receives it.
                                isCanClick = true;
                                player.setIsRobingArmoryRank(true);
                                ArrayList<SkillOrProp> props = new ArrayList<SkillOrProp>();
                                // BattleTools receives the prepared player, this scene and an
                                // empty skill-or-prop list.
                                new BattleTools(player, FriendHomeScene.this, props,
                                        false, false, 0);
                            }
                        } else if (result == 1) {
                            isCanClick = true;
                            // 1 表示挑战次数用完
                            UiTools.showLoadingView(false);
                            GameContext.toast("英雄榜挑战次数用完，不可战斗！");
                        } else if (result == 2) {
                            isCanClick = true;
                            // 2 表示对方正在战斗中
                            UiTools.showLoadingView(false);
                            GameContext.toast("对方正在战斗中……");
                        }
                    } else {
                        // A non-zero response code re-enables clicking, hides the loading view and
                        // reports the failure.
                        isCanClick = true;
                        //失败
                        UiTools.showLoadingView(false);
                        GameContext.toast("请求战斗失败");
                        AndLog.d(TAG, "请求失败");
                    }
                }

                @Override
                public void onSendFailed(Transaction transaction) {
                    isCanClick = true;
                    UiTools.showLoadingView(false);
                    AndLog.d(TAG, "请求战斗失败");
                }
            };

            // When the send throws NotConnectedException, the exception is logged and the loading
            // view is hidden. isCanClick is left unchanged on this path.
            try {
                client.sendRequest(request);
            } catch (LRSGClient.NotConnectedException e) {
                AndLog.d(TAG, "联网不成");
                e.printStackTrace();
                UiTools.showLoadingView(false);
            }
        } else {
            isCanClick = true;
            UiTools.showLoadingView(false);
            GameContext.showNetWorkConnectionDialog();
        }
    }

    // 请求对手的信息
    private boolean isCanClick = true;

    /**
     * Fetches the friend's full battle profile with armory_rival_info_select_request2, rebuilds it
     * as a MapPlayer marked as coming from the armory, and passes it to getCanbeFight.
     */
    private void requestFightPlayer() {
        if (GameContext.getClient().isConnected()) {
            UiTools.showLoadingView(true);
            LRSGClient client = GameContext.getClient();
            Request request = RequestFactory
                    .createRequest(CommandID.armory_rival_info_select_request2);
            int uid = (int) mFriendPlayer.getUser().getID();
            request.addField(new Field((byte) 10, GameConfigs.getUserId()));
            request.addField(new Field((byte) 11, uid));

            request.setStateObject(false);

            request.Callback = new Request.Callback() {

                @Override
                public void onResponseReceived(Transaction transaction) {
                    final Response response = transaction.response();

                    byte responseCode = response.getField(FieldType.ResponseCode)
                            .getByte();

                    if (responseCode == 0) {
                        AndLog.d(TAG, "success");
                        // The main figure is parsed before the assistants. Parsing the main figure
                        // also refills the equips list and replaces mFriendPlayer, and both are
                        // read further down.
                        AvatarFigure figure = initAvaterFigure(response);
                        // The enemy teach-level cache is cleared before initAssistantAvaterFigure
                        // refills it with one entry per parsed assistant.
                        GameContext.clearEnemySkillTeachLevelInfo();
                        ArrayList<AssistantFigure> avaterfigures = initAssistantAvaterFigure(figure,response);
                        // The enemy skill bonus is reset to 0 here, before the 0xB5 equipment
                        // records below add to it.
                        GameContext.mEnemySkillAddition = 0;
                        int i;
                        ArrayList<Field> equipmentFields = response.getFields((byte)0xB5);
                        for ( i = 0; i < equipmentFields.size(); i++) {
                            // Each 0xB5 record holds an int and a byte, both skipped, followed by
                            // an attribute code int and a value int. The read order must match the
                            // server layout.
                            ByteStreamReader reader = new ByteStreamReader(equipmentFields.get(i).getValue());
                            reader.getInt();
                            reader.getByte();
                            int attribute = reader.getInt();
                            int value = reader.getInt();
                            // Attribute code 4 adds to the enemy skill bonus only. Codes 1, 2, 3
                            // and 5 add the value to atk, def, life or army, and any other code
                            // changes nothing.
                            if (attribute == 4) {
                                GameContext.setEnemySkillAddition(GameContext.getEnemySkillAddition() + value);
                            } else {
                                int j;
                                switch (attribute) {
                                    case 1:
                                        figure.setAttrib(Player.Attrib.atk, figure.getAttrib(Player.Attrib.atk) + value);
                                        break;
                                    case 2:
                                        figure.setAttrib(Player.Attrib.def, figure.getAttrib(Player.Attrib.def) + value);
                                        break;
                                    case 3:
                                        figure.setAttrib(Player.Attrib.life, figure.getAttrib(Player.Attrib.life) + value);
                                        break;
                                    case 5:
                                        figure.setAttrib(Player.Attrib.army, figure.getAttrib(Player.Attrib.army) + value);
                                        break;
                                }
                                // The same bonus is added to every assistant as well as to the
                                // main figure. For example, code 2 with value 30 turns main def
                                // 200 and assistant defs 100 and 120 into 230, 130 and 150.
                                for (j = 0; j < avaterfigures.size(); j++) {
                                    AssistantFigure tempFigure = avaterfigures.get(j);
                                    switch (attribute) {
                                        case 1:
                                            tempFigure.setAttrib(Player.Attrib.atk, tempFigure.getAttrib(Player.Attrib.atk) + value);
                                            break;
                                        case 2:
                                            tempFigure.setAttrib(Player.Attrib.def, tempFigure.getAttrib(Player.Attrib.def) + value);
                                            break;
                                        case 3:
                                            tempFigure.setAttrib(Player.Attrib.life, tempFigure.getAttrib(Player.Attrib.life) + value);
                                            break;
                                        case 5:
                                            tempFigure.setAttrib(Player.Attrib.army, tempFigure.getAttrib(Player.Attrib.army) + value);
                                            break;
                                    }
                                }
                            }
                        }

                        AndLog.d(TAG, "figure.ID=" + figure.getUser().getID());

                        // A fresh User is created, and the parsed attributes, group, max values
                        // and the value from getmXGValue are copied onto its avatar figure.
                        User user = new User(figure.getUser().getID(),figure.getUser().getNickName());
                        user.getAvatarFigure().setAttrib(Player.Attrib.life, figure.getAttrib(Player.Attrib.life));
                        user.getAvatarFigure().setAttrib(Player.Attrib.army, figure.getAttrib(Player.Attrib.army));
                        user.getAvatarFigure().setAttrib(Player.Attrib.atk, figure.getAttrib(Player.Attrib.atk));
                        user.getAvatarFigure().setAttrib(Player.Attrib.def, figure.getAttrib(Player.Attrib.def));
                        user.getAvatarFigure().setAttrib(Player.Attrib.exp, figure.getAttrib(Player.Attrib.exp));
                        user.getAvatarFigure().setAttrib(Player.Attrib.group, figure.getAttrib(Player.Attrib.group));
                        user.getAvatarFigure().setAttrib(Player.Attrib.level, figure.getAttrib(Player.Attrib.level));
                        user.getAvatarFigure().setAttrib(Player.Attrib.maxArmy, figure
                                .getAttrib(Player.Attrib.maxArmy));
                        user.getAvatarFigure().setGroup((figure.getAttrib(Player.Attrib.group)));
                        user.getAvatarFigure().setMaxHp(figure.getMaxHp());
                        user.getAvatarFigure().setMaxArmy(figure.getMaxArmy());
                        // At this point mFriendPlayer is the FriendPlayer just built by
                        // initAvaterFigure, so the chief order is the order byte from this
                        // response.
                        user.setChiefOrder(mFriendPlayer
                                .getOrderInWar());
                        user.getAvatarFigure().setmXGValue(figure.getmXGValue());
                        // Assistants are added keyed by their order in war.
                        for (int k = 0; k < avaterfigures.size(); k++) {
                            user.addAssistant(avaterfigures.get(k).getOrderInWar(),
                                    avaterfigures.get(k));
                        }
                        // 计算总兵力
                        int enemyArmy = 0;
                        // The total army is the sum of every assistant's total army plus the main
                        // figure's total army. It then replaces the max army set earlier. For
                        // example, assistants with 500 and 700 and a main figure with 1000 give
                        // 2200.
                        for (i = 0; i < avaterfigures.size(); i++) {
                            AssistantFigure assistantFigure = avaterfigures.get(i);
                            if (assistantFigure != null) {
                                enemyArmy += assistantFigure
                                        .getTotalAttrib(Player.Attrib.army);
                            }
                        }
                        enemyArmy += figure.getTotalAttrib(Player.Attrib.army);
                        user.getAvatarFigure().setMaxArmy(enemyArmy);

                        MapPlayer mapPlayer = new MapPlayer(user);
                        // The map player's place is the cached rank of the parsed user id.
                        mapPlayer.setPlace(GameContext.getFriendArmoryRank((int)figure.getUser().getID()));

                        mapPlayer.setTeam((byte) (mFriendPlayer.getUser()
                                .getAvatarFigure().getGroup()));
                        mapPlayer.setPrizeInHalfHour(0);
                        mapPlayer.setIsEnemy((byte) 0);
                        mapPlayer.setAttackNeedFood(0);
                        // The armory flag must be true, or getCanbeFight ignores a success result.
                        mapPlayer.setIsFromArmory(true);
                        mapPlayer.setIsFromFriend(false);
                        mapPlayer.setOrderInWar(mFriendPlayer.getOrderInWar());
                        /**
                         * 解析主将穿戴的装备
                         */
                        for(i=0;i<equips.size();i++)
                        {
                            // Every Equip gathered in the equips list during parsing is put on the
                            // new avatar figure.
                            AndLog.d(TAG, "equips="+equips.get(i));
                            mapPlayer.getUser().getAvatarFigure().putonEquip(equips.get(i));
                        }

                        for (i = 0; i < avaterfigures.size(); i++) {
                            // 解析副将穿戴的装备
                            ArrayList<Equip> assistantEquips = mapPlayer.getUser()
                                    .getAssistant(
                                            avaterfigures.get(i).getAssistantID()).getAssistantEquips();

                            // Each assistant is looked up in the new user by its assistant id, and
                            // the equipment list stored on it during parsing is put on it piece by
                            // piece.
                            if (assistantEquips.size() > 0 && assistantEquips != null) {
                                int j;
                                for (j = 0; j < assistantEquips.size(); j++) {
                                    mapPlayer.getUser()
                                            .getAssistant(
                                                    avaterfigures.get(i)
                                                            .getAssistantID())
                                            .putonEquip(assistantEquips.get(j));
                                }
                            }

                        }
                        // The rival lookup ends by chaining into the fight-eligibility request.
                        getCanbeFight(mapPlayer);
                    } else {
                        isCanClick = true;
                        UiTools.showLoadingView(false);
                        GameContext.toast("请求对手信息失败");
                        AndLog.d(TAG, "1查询对手信息失败");
                    }
                }

                @Override
                public void onSendFailed(Transaction transaction) {
                    isCanClick = true;
                    UiTools.showLoadingView(false);
                    GameContext.toast("请求对手信息失败");
                    AndLog.d(TAG, "1查询对手信息失败");
                }
            };

            // When the send throws NotConnectedException, the exception is only logged.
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
     * Asks the server for the friend's current ranking. On success it updates the cached rank,
     * redraws the plaque and announces the change. Send failures are ignored.
     */
    public void requestFriendNewRank() {
        LRSGClient client = GameContext.getClient();
        Request request = RequestFactory.createRequest(CommandID.request_user_rank);
        request.addField(new Field((byte) 10, (int)mFriendPlayer.getUser().getID()));
        request.Callback = new Request.Callback() {

            @Override
            public void onSendFailed(Transaction transaction) {

            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response response = transaction.response();
                byte responseCode = response.getField(FieldType.ResponseCode).getByte();
                if (responseCode == 0) {
                    // Response field 10 holds the rank as an int. It is stored in GameContext's
                    // cache, which refreshArmoryRank reads back right away.
                    int rank = response.getField((byte) 10).getInt();
                    GameContext.setFriendArmoryRank((int)mFriendPlayer.getUser().getID(), rank);
                    refreshArmoryRank();
                    // The refresh_friend_armory_rank event, carrying the friend's id, is
                    // dispatched from a newly started thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_friend_armory_rank,
                                    (int)mFriendPlayer.getUser().getID());
                        }
                    }).start();
                }
            }
        };
        try {
            client.sendRequest(request);
        } catch (LRSGClient.NotConnectedException e) {
            e.printStackTrace();
        }
    }


    public FriendPlayer getFriendPlayer() {
        return mFriendPlayer;
    }

    public boolean getIfAlreadyHelpTenFriends() {
        return mAlreadyHelpTenFriends;
    }


    /**
     * Maps the cached rank to one of seven plaque slots and redraws the plaque with a vertical
     * stack of text sprite, rank number and text sprite, centred on the scene point (35, 268).
     */
    public void refreshArmoryRank() {
        int armoryRank = GameContext.getFriendArmoryRank((int)mFriendPlayer.getUser().getID());

        int tempIndex;            // 表示新榜的张数下标
        String bgNameString;    // 新榜的名字

        // 1. 计算下标和名字
        if (armoryRank < 1) {    // 未进榜的临时牌匾
            // A rank below 1 uses slot 6. Rank 1 uses slot 0, ranks 2 to 10 slot 1, 11 to 20 slot
            // 2, 21 to 50 slot 3, 51 to 100 slot 4, and anything above slot 5. For example, rank
            // 37 selects slot 3 with pb_tb.png. Slots 5 and 6 load the same texture name into
            // separate sprites.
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
        // The loop below detaches whichever of the plaque sprites in slots 0 to 5 is still
        // attached.
        int i;
        // 2. 分离老的精灵
        for (i = 0; i < mArmoryRankBgs.length - 1; i++)
            if (mArmoryRankBgs[i] != null && mArmoryRankBgs[i].hasParent())
                mArmoryRankBgs[i].detachSelf();

        // 3. 添加新的精灵(可能需要加载的)
        if (mArmoryRankBgs[tempIndex] == null) {
            // Each slot's sprite is created on first use and kept for later calls.
            mArmoryRankBgs[tempIndex] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion(bgNameString));
        }

        // 4. 分离"第x名"的精灵
        if (mArmoryRankTextSprites[0] != null) {
            // All three text sprites and the number are created together on the first call, so a
            // non-null first entry means they all exist and only need detaching from their
            // previous parents.
            for (i = 0; i < 3; i++)
                if (mArmoryRankTextSprites[i].hasParent())
                    mArmoryRankTextSprites[i].detachSelf();
            if (mArmoryRankNumber.hasParent())
                mArmoryRankNumber.detachSelf();
        } else {
            // static
            mArmoryRankTextSprites[0] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion("pb_txd.png"));
            // The number is created in vertical mode, so its width and height describe a column of
            // digits.
            mArmoryRankTextSprites[1] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion("pb_m.png"));
            mArmoryRankTextSprites[2] = new Sprite(0, 0, GameContext
                    .getResourceFacade().getTextureRegion("pb_zb.png"));
            // number
            mArmoryRankNumber = new ColorfulNumber("new_");
            mArmoryRankNumber.setIsVertical(true);
        }

        // 5.0 未进榜时显示对应文字
        if (tempIndex == 6) {
            // For an unranked friend, only the third text sprite is attached, centred on (35,
            // 268), and no rank number is shown.
            mArmoryRankTextSprites[2].setPosition(
                    35 - mArmoryRankTextSprites[2].getWidth() / 2,
                    268 - mArmoryRankTextSprites[2].getHeight() / 2);

            attachChild(mArmoryRankTextSprites[2]);
        }
        // 5.1 更新排名
        else {
            // The number is set before the layout because its width and height feed the positions
            // computed below.
            mArmoryRankNumber.setNumber(armoryRank);

            mArmoryRankBgs[tempIndex]
                    .setPosition(
                            35 - mArmoryRankBgs[tempIndex].getWidth() / 2,
                            268 - mArmoryRankBgs[tempIndex].getHeight() / 2);
            // startY and height give the vertical band of each plaque texture in which the text
            // stack is centred. Slot 1, for example, centres at 237/2 + 35 = 153 in integer
            // arithmetic.
            int startY = 44;
            int height = 230;
            switch (tempIndex) {
                case 0 :
                    startY = 44;
                    height = 230;
                    break;
                case 1 :
                    startY = 35;
                    height = 237;
                    break;
                case 2 :
                    startY = 43;
                    height = 236;
                    break;
                case 3 :
                    startY = 40;
                    height = 236;
                    break;
                case 4 :
                    startY = 0;
                    height = 241;
                    break;
                case 5 :    // 大于100
                    startY = 0;
                    height = 262;
                    break;
                default :
                    break;
            }

            // The top text starts at the band centre minus half the combined height of the three
            // pieces, so the stack is vertically centred. Each piece is also centred horizontally
            // on the plaque's width.
            mArmoryRankTextSprites[0].setPosition(
                    mArmoryRankBgs[tempIndex].getWidth() / 2
                            - mArmoryRankTextSprites[0].getWidth() / 2,
                    (height / 2 + startY - mArmoryRankTextSprites[0].getHeight() / 2)
                            - mArmoryRankTextSprites[1].getHeight() / 2
                            - mArmoryRankNumber.getHeight() / 2);
            mArmoryRankNumber.setPosition(mArmoryRankBgs[tempIndex].getWidth()
                    / 2 - mArmoryRankNumber.getWidth() / 2, mArmoryRankTextSprites[0].getY()
                    + mArmoryRankTextSprites[0].getHeight());
            mArmoryRankTextSprites[1].setPosition(mArmoryRankBgs[tempIndex]
                            .getWidth() / 2 - mArmoryRankTextSprites[1].getWidth() / 2,
                    mArmoryRankNumber.getY() + mArmoryRankNumber.getHeight());

            // The texts and the number become children of the plaque, so their positions above are
            // relative to it rather than to the scene.
            mArmoryRankBgs[tempIndex].attachChild(mArmoryRankTextSprites[0]);
            mArmoryRankBgs[tempIndex].attachChild(mArmoryRankTextSprites[1]);
            mArmoryRankBgs[tempIndex].attachChild(mArmoryRankNumber);
            attachChild(mArmoryRankBgs[tempIndex]);
        }

    }



    private void createAvatarInfoPanel() {
        // The panel sits at (280, 10) inside the mask and shows this scene's user's avatar figure.
        mAvatarInfoPanel = new AvatarInfoPanel(false);
        mAvatarInfoPanel.setPosition(280, 10);

        mAvatarInfoPanel.refresh(mUser.getAvatarFigure());

        // 添加好友类型的精灵
        switch (mFriendPlayer.getFriendType()) {
            // Relation 1 or 2 uses friend1.png and relation 3 uses friend2.png. Relation 0 creates
            // no icon, and the text is then centred alone.
            case 1 :
            case 2 :
                friendTypeSprite = new Sprite(0, 0, mResource.getTextureRegion("friend1.png"));
                break;

            case 3 :
                friendTypeSprite = new Sprite(0, 0, mResource.getTextureRegion("friend2.png"));
                break;
        }

        // The text is created before the icon is placed because its width shifts the icon left.
        mFriendTypeText = new ChangeableText(0, 0, ResourceFacade.font_white_22, getFriendType());

        if(friendTypeSprite != null) {
            // The icon and text are centred as one unit. For a 30 px icon and 60 px text, the icon
            // x is 126 - 15 - 30 = 81 and the text starts at 111, so the unit spans 81 to 171
            // around centre 126.
            friendTypeSprite.setPosition(
                    RECT_EXP.left + RECT_EXP.width()/2 - friendTypeSprite.getWidth()/2
                            -mFriendTypeText.getWidth()/2,
                    RECT_EXP.top + RECT_EXP.height()/2 - friendTypeSprite.getHeight()/2);
            mAvatarInfoPanel.attachChild(friendTypeSprite);
            mFriendTypeText.setPosition(
                    friendTypeSprite.getX() + friendTypeSprite.getWidth(),
                    RECT_EXP.top + RECT_EXP.height()/2 - mFriendTypeText.getHeight()/2);

        }else{
            LayoutUtil.alignCenter(mFriendTypeText, RECT_EXP);
        }

        mAvatarInfoPanel.attachChild(mFriendTypeText);

        // The 127x40 button sits at (220, 55) inside the panel. Its label comes from getBtnText,
        // and a click runs doPanelBtnClick.
        mButtonInAvatarInfoPanel = new AnimButton(127, 40) {
            @Override
            protected void onClick(AndButton3 b) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                doPanelBtnClick();
            }
        };

        Sprite btnBgSprite = new Sprite(0, 0, mResource.getTextureRegion("jm_button.png"));
        btnBgSprite.setSize(127, 40);
        mButtonInAvatarInfoPanel.setNormalBg(btnBgSprite);

        mBtnText = new ChangeableText(0, 0, ResourceFacade.font_white_22, getBtnText());
        mButtonInAvatarInfoPanel.setContent(mBtnText);

        mButtonInAvatarInfoPanel.setPosition(220, 55);
        mAvatarInfoPanel.attachChild(mButtonInAvatarInfoPanel);

        // Clicking anywhere on the mask unregisters its touch areas straight away. The detach is
        // posted to the engine's update thread, so the scene graph is not changed inside the touch
        // callback.
        mAvatarInfoMaskBg = new AndButton3(800, 480) {
            @Override
            protected void onClick(AndButton3 b) {
                FriendHomeScene.this.unregisterTouchArea(mButtonInAvatarInfoPanel);
                FriendHomeScene.this.unregisterTouchArea(mAvatarInfoMaskBg);
                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {

                        mAvatarInfoMaskBg.detachSelf();

                    }
                });

            }
        };

        // The panel lives only inside the mask, so attaching or detaching the mask shows or hides
        // the whole panel.
        mAvatarInfoMaskBg.attachChild(mAvatarInfoPanel);
    }

    /**
     * Applies a new relation code to the shared FriendPlayer and the local field, then rebuilds
     * the icon, the relation text and the button label to match.
     */
    private void refreshFriendType(byte friendType) {
        // Both copies are updated, because getFriendType and getBtnText read mFriendType while the
        // icon switch reads the FriendPlayer.
        mFriendPlayer.setFriendType(friendType);
        mFriendType = friendType;

        if(friendTypeSprite != null) {
            GameContext.getEngine().runOnUpdateThread(new Runnable(){
                @Override
                public void run() {

                    friendTypeSprite.detachSelf();
                }
            });
        }

        // 添加好友类型的精灵
        switch (mFriendPlayer.getFriendType()) {
            case 1 :
            case 2 :
                friendTypeSprite = new Sprite(0, 0, mResource.getTextureRegion("friend1.png"));
                break;

            case 3 :
                friendTypeSprite = new Sprite(0, 0, mResource.getTextureRegion("friend2.png"));
                break;
        }

        // The text is changed before the icon is positioned, because the icon's x depends on the
        // new text width.
        mFriendTypeText.setText(getFriendType());

        if(friendTypeSprite != null) {
            friendTypeSprite.setPosition(
                    RECT_EXP.left + RECT_EXP.width()/2 - friendTypeSprite.getWidth()/2
                            -mFriendTypeText.getWidth()/2,
                    RECT_EXP.top + RECT_EXP.height()/2 - friendTypeSprite.getHeight()/2);
            mAvatarInfoPanel.attachChild(friendTypeSprite);
            mFriendTypeText.setPosition(
                    friendTypeSprite.getX() + friendTypeSprite.getWidth(),
                    RECT_EXP.top + RECT_EXP.height()/2 - mFriendTypeText.getHeight()/2);

        }else{
            LayoutUtil.alignCenter(mFriendTypeText, RECT_EXP);
        }

        // The button label follows the new code, so the panel action and its label stay
        // consistent.
        mBtnText.setText(getBtnText());
    }

    private String getFriendType() {
        String type = null;
        switch (mFriendType) {
            // Codes 0 to 3 map to localized relation labels. Any other code returns null.
            case 0 :
                type = International.getString(R.string.stranger);
                break;

            case 1 :
                type = International.getString(R.string.relation_funs);
                break;

            case 2 :
                type = International.getString(R.string.relation_follow);
                break;

            case 3 :
                type = International.getString(R.string.relation_friends);
                break;
        }

        // The returned label is used both when the text is created and when refreshFriendType
        // updates it.
        return type;
    }

    private String getBtnText() {
        String text = null;
        switch (mFriendType) {
            // Code 0 offers adding the friend, code 1 shows the friends label, and codes 2 and 3
            // offer cancelling. Other codes return null.
            case 0 :
                text = International.getString(R.string.add_friend);
                break;

            case 1 :
                text = International.getString(R.string.relation_friends);
                break;

            case 2 :
                text = International.getString(R.string.cancel_attention);
                break;

            case 3 :
                text = International.getString(R.string.cancel_attention);
                break;
        }

        return text;
    }

    private void createButtons() {
        // Two bar backgrounds, at x=590 and x=-30 on row 437, are each squeezed to 70% of their
        // width behind the bottom buttons.
        Sprite mBtnBgSprite = new Sprite(590, 437, GameContext.getResourceFacade().getTextureRegion("zjm09.png"));
        attachChild(mBtnBgSprite);
        mBtnBgSprite.setScaleX(0.7f);
        Sprite mBtnBgSprite2 = new Sprite(-30, 437, GameContext.getResourceFacade().getTextureRegion("zjm09.png"));
        attachChild(mBtnBgSprite2);
        mBtnBgSprite2.setScaleX(0.7f);

//去我的家按钮
        Sprite background = new Sprite(0, 0, mResource.getTextureRegion("tb015.png"));
        // The go-home and fight buttons both take their size from tb015.png and differ only in
        // their icon content.
        mGoHome = new AnimButton(background.getWidth(), background.getHeight()) {
            @Override
            protected void onClick(AndButton3 b) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                // Going home switches to the home scene and sets the current friend home uid to
                // -1. The home friends list is reopened only if the home scene already has one.
                GameContext.setCurrentScene(GameContext.mHomeScene);
                GameContext.mCurrentFriendHomeUid = -1;
                if(((HomeScene)GameContext.mHomeScene).getFriendsListSprite() != null){
                    GameContext.mHomeScene.doFriendsIconClick();
                }
            }
        };
        mGoHome.setContent(
                new Sprite(0, 0, mResource.getTextureRegion("tb033.png")));
        mGoHome.setPosition(712, 396);
        registerTouchArea(mGoHome);
        attachChild(mGoHome);

        // 去战斗按钮
        Sprite background01 = new Sprite(0, 0, mResource.getTextureRegion("tb015.png"));
        mFightButton = new AnimButton(background01.getWidth(), background01.getHeight()) {
            @Override
            protected void onClick(AndButton3 b) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                // Escort robbing needs player level 15. Lower levels get a toast instead of
                // fightButtonClicked.
                if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 15)
                    GameContext.toast("【劫镖】玩法15级开放");
                else fightButtonClicked();
            }
        };

        mFightButton.setContent(new Sprite(0, 0, mResource.getTextureRegion("tb041.png")));
        mFightButton.setPosition(636, 396);
        registerTouchArea(mFightButton);
        attachChild(mFightButton);

    }

    /**
     * 生成一起抢的标志
     */
    private void createRobFlag() {
        //修正位置
        float padding = 10.0f;

        // Builds the rob-together badge: a touchable background and a rotated flag, both scaling
        // in, with the flag then breathing in a loop. On the background, a touch ending in
        // ACTION_UP triggers robTogether, and every touch action is reported as handled.
        mRobBackground = new Sprite(0 , 0 , mResource.getTextureRegion("rob.png")) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {
                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    robTogether();
                }
                return true;
            };
        };
        mRobFlag = new Sprite(0 , 0 , mResource.getTextureRegion("tb035.png"));

        mRobBackground.setPosition(robPosition[0], robPosition[1]);
        // The flag is centred on the background and then shifted 5 px right and 10 px up, using
        // half the padding and the full padding.
        mRobFlag.setPosition(
                mRobBackground.getX() + (mRobBackground.getWidth() - mRobFlag.getWidth()) / 2 + padding / 2,
                mRobBackground.getY() + (mRobBackground.getHeight() - mRobFlag.getHeight()) / 2 - padding);

        // The background uses the scale-in with no listener, so it stays at full size once it
        // appears.
        mRobBackground.registerEntityModifier(getRobScaleModifer(null));
        // The flag is rotated by 20 degrees before it scales in.
        mRobFlag.setRotation(20);
        // When the flag's scale-in finishes, the listener starts the breathing loop on the flag.
        mRobFlag.registerEntityModifier(getRobScaleModifer(new ModifierListener() {

            @Override
            public void modifierFinished() {
                mRobFlag.registerEntityModifier(getRobSequenceModifer(mRobFlag));
            }
        }));

        // The background is registered as a touch area, and robTogether unregisters it again.
        registerTouchArea(mRobBackground);
        attachChild(mRobBackground);
        attachChild(mRobFlag);
    }

    /**
     * Shows a floating icon-and-number popup and applies num to the stored resource. The
     * game_resource_update event is dispatched only when the offset call returns true.
     */
    private void showResources(GameResourceType type , int num , int x) {

        final AndviewContainer resource = getResource(type, num);
        // The popup starts at (x, 200), rises 120 px over 1 second, then fades from 1 to 0 over
        // 0.5 seconds.
        resource.setPosition(x, 200);

        // 隐藏后移除
        resource.registerEntityModifier(new SequenceEntityModifier(new MoveYModifier(
                1, resource.getY(), resource.getY() - 120), new AlphaModifier(0.5f , 1 , 0 , new ModifierListener() {
            // When the fade ends, the detach is posted to the engine runnable dispatcher instead
            // of running inside the modifier callback.
            @Override
            public void modifierFinished() {
                GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                    @Override
                    public void run() {
                        detachChild(resource);
                    }
                });
            }
        })));

        attachChild(resource);

        // A num of 0, used when a resource is at its cap, still shows a popup and still calls
        // offset with 0.
        if (GameResourceProxy.getInstance().offset(type, num)) {
            GameContext.getGameEventDispatcher().dispatchEvent(
                    GameEvent.game_resource_update);
        }
    }

    private AndviewContainer getResource(GameResourceType type , int num) {
        NumberEntity.Color color = null;
        TextureRegion iconRegion = null;
        // Food is green, gold orange, and army and money blue, each with its own icon. Any other
        // type leaves the colour and icon null.
        if (type == GameResourceType.food) {
            color = NumberEntity.Color.green;
            iconRegion = mResource.getTextureRegion("tb035.png");
        } else if (type == GameResourceType.gold) {
            color = NumberEntity.Color.orange;
            iconRegion = mResource.getTextureRegion("tb036.png");
        } else if (type == GameResourceType.army) {
            color = NumberEntity.Color.blue;
            iconRegion =
                    mResource.getTextureRegion("l01.png");
        } else if (type == GameResourceType.money) {
            color = NumberEntity.Color.blue;
            iconRegion = mResource.getTextureRegion("tb047.png");
        }

        Sprite icon = new Sprite(0, 0, iconRegion);
        NumberEntity numSprite = new NumberEntity(color, num, true);
        numSprite.setPosition(icon.getWidth(), 0);

        // The container is as wide as the icon and the number side by side and as tall as the
        // icon.
        AndviewContainer resource = new AndviewContainer(
                icon.getWidth() + numSprite.getWidth(), icon.getHeight());
        resource.attachChild(icon);
        resource.attachChild(numSprite);
        return resource;
    }

    /**
     * 面板按钮处理
     */
    private void doPanelBtnClick( ) {
        // Codes 0 and 1 send an add-friend request with false, codes 2 and 3 delete the friend,
        // and other codes do nothing. The result comes back through the add_friend or
        // delete_friend events.
        switch(mFriendType) {
            case 0 :
            case 1 :
                GameContext.mLrsgProcedure.sendAddFriendRequest(mFriendPlayer , false);
                break;

            case 2 :
            case 3 :
                GameContext.mLrsgProcedure.deletFriend(mFriendPlayer);
                break;

            default :
                break;
        }
    }

    /**
     * 缩放出现
     */
    private ScaleModifier getRobScaleModifer(ModifierListener listener) {
        // Scales from 0 to 1 over 0.3 seconds and passes the given listener, which may be null, to
        // the modifier.
        return new ScaleModifier(0.3f, 0.0f, 1.0f, listener);
    }

    /**
     * 一起抢的呼吸效果
     */
    private SequenceEntityModifier getRobSequenceModifer(final Sprite sprite) {
        // Each cycle grows from 1.0 to 1.2 over 0.5 seconds and shrinks back over 0.3 seconds. Its
        // finish listener registers a new cycle on the same sprite, so the 0.8-second loop runs
        // until the sprite's modifiers are cleared, as robTogether does.
        return new SequenceEntityModifier(new ScaleModifier(0.5f , 1.0f , 1.2f) ,
                new ScaleModifier(0.3f, 1.2f, 1.0f, new ModifierListener() {
                    @Override
                    public void modifierFinished() {
                        sprite.registerEntityModifier(getRobSequenceModifer(sprite));
                    }
                }));
    }

    @Override
    public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
                                    float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
        return false;
    }

    public void buildingHelped(BuildingType type) {
        mCanHelp.put(type , false);
        // The rob flag appears only when robbing is allowed and the farm, barrack and bank have
        // all been helped. The map must hold entries for these three types.
        if(mCanRob && mCanHelp.get(BuildingType.farm) == false && mCanHelp.get(BuildingType.barrack) == false &&
                mCanHelp.get(BuildingType.bank) == false) {
            createRobFlag();
        }
        // The counter grows on every call, and only the first helped building sends
        // requestSaveHelpState.
        mHelpCount++;
        if(mHelpCount==1) {
            requestSaveHelpState();
        }
    }

    @Override
    AndviewContainer.TouchEventListener getAvatarTouchListener() {
        return new AndviewContainer.TouchEventListener() {
            @Override
            public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
                                            float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
                // A touch ending in ACTION_UP on the avatar starts robTogether while the rob flag
                // is showing. Otherwise it opens the info panel and reports the touch as handled.
                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    if(mRobFlag != null && mRobFlag.hasParent()) {
                        robTogether();
                    }else {
                        MyMusicManager.getInstance().play(MyMusicManager.CLICK_AVATAR);
                        // The panel is shown by attaching the mask and registering both the mask
                        // and the panel button. The mask's click handler undoes both
                        // registrations.
                        attachChild(mAvatarInfoMaskBg);
                        registerTouchArea(mAvatarInfoMaskBg);
                        registerTouchArea(mButtonInAvatarInfoPanel);
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Counts buildingHelped calls for this scene.
     */
    private int mHelpCount;
    /**
     * Opens the same info panel as the avatar listener, without the rob-flag check.
     */
    private AndviewContainer.TouchEventListener getExpProgressBarListener() {
        return new AndviewContainer.TouchEventListener() {
            @Override
            public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
                                            float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
                if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    MyMusicManager.getInstance().play(MyMusicManager.CLICK_AVATAR);
                    attachChild(mAvatarInfoMaskBg);
                    registerTouchArea(mAvatarInfoMaskBg);
                    registerTouchArea(mButtonInAvatarInfoPanel);
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    AndviewContainer createBuildingSprite(BuildingType type) {
        // Each building sprite is created with this scene, its animation id, its help flag and the
        // width and height from buildingSizes for that type.
        return new FriendBuildingSprite(this ,
                type ,
                mAnimId.get(type) ,
                mCanHelp.get(type) ,
                buildingSizes.get(type)[0] , buildingSizes.get(type)[1] , this) ;
    }

    @Override
    public void doTaskIconClick() {
    }

    @Override
    void doFriendsIconClick() {
        // 获取好友数据，并跳转到好友界面
        mFriendsListSprite = GameContext.getFriendsListSprite();
        // With no cached friends list, the friends data and the escort states are fetched on a new
        // thread. With one, only the escort states are requested. In both cases the list is shown
        // by callBackFriendIconClick when onEvent receives refresh_friend_escort_state with a
        // false parameter.
        if(mFriendsListSprite == null) {
            GameContext.isCanClickFriendIcon = true;
            UiTools.showLoadingView(true);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    GameContext.mLrsgProcedure.getFriendsData((byte) 4);
                    GameContext.mLrsgProcedure.requestFriendsEscortStates(false, true);
                }
            }).start();
        }else{
            UiTools.showLoadingView(true);
            GameContext.mLrsgProcedure.requestFriendsEscortStates(false, true);
        }
    }

    /**
     * On first use, creates the friends list bound to this scene and stores it in GameContext.
     * Otherwise it reuses the list, rebinding it to this scene and refreshing its rob thumbnails.
     * The two reuse branches differ only in clearing the shown flag before back(false).
     */
    private void callBackFriendIconClick() {
        if(mFriendsListSprite == null) {
            mFriendsListSprite = new FriendsListSprite(this);
            GameContext.setFriendsListSprite(mFriendsListSprite);
            UiTools.showLoadingView(false);
            mFriendsListSprite.show();
        }else{
            if(mFriendsListSprite.getFriendsShow()){
                mFriendsListSprite.back(false);
                mFriendsListSprite.setFriendsShow(false);
                mFriendsListSprite.setGameScene(this);
                mFriendsListSprite.refreshFriendThumbnailRob();
                mFriendsListSprite.show();
                mFriendsListSprite.setFriendsShow(true);
            }else{
                mFriendsListSprite.back(false);
                mFriendsListSprite.setGameScene(this);
                mFriendsListSprite.refreshFriendThumbnailRob();
                mFriendsListSprite.show();
                mFriendsListSprite.setFriendsShow(true);

            }
            UiTools.showLoadingView(false);
        }
    }

    /**
     * Mail needs player level 5 and a connection. The MailScene is created once and cached in
     * GameContext, and its back scene is set to this scene so that leaving mail returns here on
     * tab 0.
     */
    @Override
    void doBtnEmailClick() {
        // 等级小于5级不能邮件
        if(GameContext.getUser().getAvatarFigure().getAttrib(
                Player.Attrib.level) < 5) {
            GameContext.toast("此功能5级才开放。");
        } else if (GameContext.getClient().isConnected()){
            MailScene scene = GameContext.getMailScene();
            if(scene == null) {
                scene = new MailScene(this);
                GameContext.setMailScene(scene);
            }
            scene.setBackScene(this);
            GameContext.setCurrentScene(scene);
            scene.showTab(0);
        }else {
            GameContext.showNetWorkConnectionDialog();
        }

    }

    @Override
    void doScreenCaptureClick() {
        GameContext.toast("此功能暂未开放。");
    }

    private void fightButtonClicked() {
        // 判断是否是好友关系
        if (mFriendPlayer.getFriendType() == 0) {
            // A stranger cannot be fought. The queued dialog's OK button sends an add-friend
            // request with true.
            LRSGDialog mDialog = new LRSGDialog(
                    International.getString(R.string.can_not_fight),
                    createCanNotFightDialogContent(),
                    International.getString(R.string.say_hello),
                    true);
            mDialog.setListener(new LRSGDialog.DialogListener() {
                @Override
                public void onOkClicked() {
                    GameContext.mLrsgProcedure
                            .sendAddFriendRequest(mFriendPlayer, true);
                }
            });
            DialogQueue.enqueue(mDialog);
        } else if(GameContext.getClient().isConnected()){
            // The escort-state refresh is requested, but the decision below reads the values
            // already in mFriendEscortState.
            GameContext.mLrsgProcedure.requestFriendsEscortStates(false, false);
            int selfLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
            int friendLevel = mFriendPlayer.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
            // The friend must be at most 5 levels below the player. At player level 30, a friend
            // at level 25 passes and one at 24 gets the not-allowed toast.
            if(friendLevel >= selfLevel - 5){
                if( GameContext.mFriendEscortState.containsKey((int)mFriendPlayer.getUser().getID())){
                    // A cached state of 1 opens the server-backed rob view. Any other state falls
                    // back to locally built escort data for friend id 8000, and to the no-escort
                    // toast for everyone else.
                    if(GameContext.mFriendEscortState.get((int)mFriendPlayer.getUser().getID())==1){
                        requestRobView(mFriendPlayer);
                    }else{
                        if(mFriendPlayer.getUser().getID() == 8000){
                            requestYuJiEscort(mFriendPlayer);
                        }else{
                            GameContext.toast(International.getString(R.string.jiebiao_friend_no_escort));
                        }
                    }
                }else{
                    GameContext.toast(International.getString(R.string.jiebiao_friend_no_escort));
                }
            }else{
                GameContext.toast(International.getString(R.string.jiebiao_friend_not_allow));
            }
        } else{
            GameContext.showNetWorkConnectionDialog();
        }
    }

    private void initFriendMap(final FriendPlayer friendPlayer){
        // Two nested threads are started. The inner one builds the FriendMapScene from
        // mFriendEscortMapDatas, makes it current and hides the loading view left on by
        // requestRobView.
        new Thread(new Runnable() {

            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mFriendEscortMapDatas != null) {
                            FriendMapScene mFriendMapScene = new FriendMapScene(mFriendEscortMapDatas);
                            GameContext.setFriendMapScene(mFriendMapScene);
                            GameContext.setCurrentScene(mFriendMapScene);
                            UiTools.showLoadingView(false);
                        }
                    }
                }).start();

            }
        }).start();
    }

    /**
     * Builds the 433x289 dialog body. The first message is centred at y=98. The second message and
     * the food icon are centred as a pair at x = 216 - textWidth/2 - iconWidth/2 - 3, with the
     * icon 6 px after the text at y=140.
     */
    private AndviewContainer createCanNotFightDialogContent() {
        AndviewContainer bg = new AndviewContainer(433, 289);
        // 第一行信息
        Text message01 = new Text(0, 0, ResourceFacade.font_brown_24,
                International.getString(R.string.only_friends_can_fight));
        message01.setPosition(
                433 / 2 - message01.getWidth() / 2, 98);
        bg.attachChild(message01);

        // 第二行信息
        Text message02 = new Text(0, 0, ResourceFacade.font_brown_24,
                International.getString(R.string.fight_not_cost_food));
        Sprite foodIcon = new Sprite(0, 0, mResource.getTextureRegion("tb035.png"));
        message02.setPosition(433 / 2 - message02.getWidth() / 2
                - foodIcon.getWidth() / 2 - 3, 155);
        foodIcon.setPosition(message02.getX() + message02.getWidth() + 6, 140);
        bg.attachChild(message02);
        bg.attachChild(foodIcon);

        return bg;
    }

    /**
     * 判断是否是当前好友是否可以打
     */
    private void getIfCanFight() {
        // When the client is offline, only a toast is shown and the method returns immediately.
        LRSGClient client = GameContext.getClient();
        if(!client.isConnected()) {
            GameContext.toast("离线状态下无法战斗!");
        }else {
            // The semaphore starts with no permits, so the acquire below waits until one of the
            // callbacks releases it. The method therefore returns only after the response or the
            // send failure has been handled.
            final Semaphore semaphore = new Semaphore(0);
            Request request = RequestFactory.createRequest(CommandID.get_if_can_fight);
            request.addField(new Field((byte) 10 , (int)mFriendPlayer.getUser().getID()));
            request.Callback = new Request.Callback() {
                @Override
                public void onSendFailed(Transaction transaction) {
                    GameContext.toast("获取好友信息失败！");
                    semaphore.release();
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response response = transaction.response();
                    byte responseCode = response.getField(FieldType.ResponseCode).getByte();
                    if(responseCode == 0) {
                        // Response field 10 is the fight check code. Codes 1, 2 and 3 each show a
                        // refusal toast, and any other value starts fightFriend.
                        byte code = response.getByteFieldValue((byte) 10);
                        // 1 表示今天已与该好友战斗过，2 表示非双向好友，3 表示已达战斗好友数上限
                        if(code == 1) {
                            GameContext.toast("一天内每个好友只能战斗一次哦！");
                        }else if(code == 2){
                            GameContext.toast("非双向好友不可比武！");
                        }else if(code == 3){
                            GameContext.toast(International.getString(
                                    R.string.the_most_friends_can_fight,
                                    10));
                        }else {
                            // The current friend home uid is set to -1 before fightFriend runs.
                            GameContext.mCurrentFriendHomeUid = -1;
                            GameContext.mLrsgProcedure.fightFriend(mFriendPlayer , true, null, FriendHomeScene.this);
                        }
                    }else {
                        GameContext.toast("获取好友信息失败！");
                    }
                    semaphore.release();
                }
            };

            try {
                client.sendRequest(request);
            } catch (LRSGClient.NotConnectedException e) {
                e.printStackTrace();
            }
            try {
                semaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onEvent(GameEvent event, Object... param) {
        // For add_friend and delete_friend, param[0] must be a FriendPlayer, and only events whose
        // id matches this scene's user are handled.
        if(event == GameEvent.add_friend) {
            FriendPlayer mfriend = (FriendPlayer) param[0];
            if(mfriend.getUser().getID() == mUser.getID()) {
                refreshFriendType(mfriend.getFriendType());
            }
        }else if(event == GameEvent.delete_friend) {
            FriendPlayer mfriend = (FriendPlayer) param[0];
            if(mfriend.getUser().getID() == mUser.getID()) {
                // 如果已经删好友直接返回家园界面
                GameContext.setCurrentScene(GameContext.mHomeScene);
                GameContext.mHomeScene.doFriendsIconClick();
            }
        }else if(event == GameEvent.refresh_friend_escort_state){
            // For refresh_friend_escort_state, param[0] must be a Boolean. Only a false value
            // shows the friends list from this scene.
            boolean isHomeScene = (Boolean )param[0];
            if(!isHomeScene){
                callBackFriendIconClick();
            }
        }else if(event == GameEvent.vip_grade_changed){
            refreshVipNumber(GameContext.mCurrentVipGrade);
        }
    }

    /**
     * 向服务器保存帮忙状态
     */
    private void requestSaveHelpState() {
        // Sends the same help_friend request as the recruit-help button, with the friend id in
        // field 10 and byte 3 in field 11. Only a send failure is logged.
        if(!GameContext.getClient().isConnected()) {
            GameContext.toast("离线状态下无法帮忙！");
        }else {
            Request request = RequestFactory.createRequest(CommandID.help_friend);
            request.addField(new Field((byte) 10, (int)mFriendPlayer.getUser().getID()));
            request.addField(new Field((byte) 11, (byte)3));
            request.Callback = new Request.Callback() {
                @Override
                public void onSendFailed(Transaction transaction) {
                    AndLog.d(TAG, "好友帮忙请求发送失败");
                }

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response response = transaction.response();
                    response.getField(FieldType.ResponseCode).getByte();
                }
            };
            try {
                GameContext.getClient().sendRequest(request);
            } catch (LRSGClient.NotConnectedException e) {
                GameContext.debugToast("无网络链接，无法帮忙");
            }
        }
    }

    /**
     * 点击一起抢后移除标志
     */
    private void robTogether() {
        GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
        GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
        // Checks the quests with the same keys as a successful help.
        QuestManager.getInstance().checkQuests(new String[] { "11", "-1" });
        // The badge is removed on the update thread. The breathing loop is stopped by clearing the
        // flag's modifiers, and the background's touch area is unregistered so it no longer
        // triggers robTogether.
        GameContext.getEngine().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                detachChild(mRobBackground);
                detachChild(mRobFlag);
                mRobFlag.clearEntityModifiers();
                unregisterTouchArea(mRobBackground);
            }
        });
    }

    @Override
    protected void doDraw(GL10 pGL, Camera pCamera) {
        super.doDraw(pGL, pCamera);
    }

    /**
     * Requests the friend's escort info with request_friend_escort_info. The loading view stays on
     * through the response and is hidden by initFriendMap once the map scene is ready, or here on
     * any error.
     */
    private void requestRobView(final FriendPlayer friendPlayer) {
        if (GameContext.getClient().isConnected()) {

            UiTools.showLoadingView(true);
            LRSGClient client = GameContext.getClient();
            Request request = RequestFactory.createRequest(CommandID.request_friend_escort_info);
            int uid = (int) friendPlayer.getUser().getID();
            AndLog.d(TAG, "uid" + uid);
            request.addField(new Field((byte) 10, uid));

            request.setStateObject(false);

            request.Callback = new Request.Callback() {

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response response = transaction.response();
                    byte responseCode = response.getField(FieldType.ResponseCode)
                            .getByte();
                    if (responseCode == 0) {
                        // A response byte of 0 in field 12 means the daily rob limit has been
                        // reached. Any other value builds the escort map data from the field 10
                        // tent records and the field 11 rob records.
                        byte state = response.getField((byte)12).getByte();
                        AndLog.e(TAG,"state="+state);
                        if(state != 0){
                            ArrayList<EscortMapPlayer> escortMapPlayers = getEscortInfos(response);
                            AndLog.d(TAG,"escortMapPlayers size="+escortMapPlayers.size());
                            ArrayList<EscortPlayerRecord> robPlayerRecords = getEscortRecord(response);
                            mFriendEscortMapDatas = new FriendEscortDatas();
                            mFriendEscortMapDatas.setEscortMapPlayer(escortMapPlayers);
                            mFriendEscortMapDatas.setEscortPlayerRecords(robPlayerRecords);
                            mFriendEscortMapDatas.setFriendPlayer(friendPlayer);
                            // The field is filled in before initFriendMap, because the thread it
                            // starts reads the field rather than its argument.
                            initFriendMap(friendPlayer);
                        }else{
                            UiTools.showLoadingView(false);
                            GameContext.toast("每天只能抢另外一个人3次！");
                        }
                    } else {
                        UiTools.showLoadingView(false);
                        GameContext.toast("获取劫镖信息失败！");
                        AndLog.e(TAG,"获取劫镖信息失败！");
                    }
                }

                @Override
                public void onSendFailed(Transaction transaction) {
                    AndLog.d(TAG, "英雄请求发送失败");
                    GameContext.toast("获取劫镖信息失败！");
                    UiTools.showLoadingView(false);
                }
            };

            try {
                client.sendRequest(request);
            } catch (LRSGClient.NotConnectedException e) {
                AndLog.d(TAG, "联网不成");
                e.printStackTrace();
            }
        } else {
            GameContext.showNetWorkConnectionDialog();
        }
    }

    /**
     * Parses every field 10 record into an EscortMapPlayer. The layout is five bytes (open flag,
     * tent, escort state, times robbed, own rob times), a time int, a main-figure id int, a count
     * byte, and then that many assistant id ints. A record with 2 assistants therefore takes 5 + 4
     * + 4 + 1 + 8 = 22 bytes.
     */
    public ArrayList<EscortMapPlayer> getEscortInfos(Response response) {
        ArrayList<EscortMapPlayer> mEscortMapPlayers = new ArrayList<EscortMapPlayer>();
        ArrayList<Field> players = response
                .getFields((byte) 10);
        AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
        mAssistantsDatabase.getAssistantFigures();
        for(int i = 0;i < players.size();i++) {
            ArrayList<Integer> mAssistantIDS = new ArrayList<Integer>();
            ByteStreamReader reader = new ByteStreamReader(
                    players.get(i).getValue());

            byte isOpen = reader.getByte();
            byte tentID = reader.getByte();
            byte isYunbiao = reader.getByte();
            byte robTimes = reader.getByte();
            byte selfRobTimes = reader.getByte();
            int time = reader.getInt();
            int zhujiangID = reader.getInt();
            byte assistantNum = reader.getByte();
            AndLog.d(TAG, "isOpen=" + isOpen);
            AndLog.d(TAG, "tentID=" + tentID);
            AndLog.d(TAG, "isYunbiao=" + isYunbiao);
            AndLog.d(TAG, "robTimes=" + robTimes);
            AndLog.d(TAG, "selfRobTimes=" + selfRobTimes);
            AndLog.d(TAG, "time=" + time);
            AndLog.d(TAG, "zhujiangID=" + zhujiangID);
            AndLog.d(TAG, "assistantNum=" + assistantNum);
            int j = 0;
            // The count is a signed byte, so a value above 127 reads as negative and no assistant
            // ids are read.
            for(j = 0;j < assistantNum;j++) {
                int ID = reader.getInt();
                mAssistantIDS.add(ID);
                AndLog.d(TAG, "assistantID=" + ID +"," + j);
            }
            EscortMapPlayer escortMapPlayer = new EscortMapPlayer();
            escortMapPlayer.setTentID(tentID);
            escortMapPlayer.setIsOpen(isOpen);
            escortMapPlayer.setScortState(isYunbiao);
            escortMapPlayer.setBeRobbedTime(robTimes);
            escortMapPlayer.setSelfRobTimes(selfRobTimes);
            escortMapPlayer.setScortTime(time);
            escortMapPlayer.setZhuJiangID(zhujiangID);
            escortMapPlayer.setAssistantNum(assistantNum);
            escortMapPlayer.setAssistantID(mAssistantIDS);
            mEscortMapPlayers.add(escortMapPlayer);
        }
        AndLog.d(TAG, "mEscortMapPlayers.size=" + mEscortMapPlayers.size());
        return mEscortMapPlayers;
    }

    /**
     * Parses field 10 records in a different layout from getEscortInfos: name string, user id int,
     * count byte, that many assistant id ints, and then the main-figure id int after the list.
     */
    public ArrayList<RobMapplayer> getRobMapplayerInfos(Response response) {
        ArrayList<RobMapplayer> mRobMapplayers = new ArrayList<RobMapplayer>();
        ArrayList<Field> players = response
                .getFields((byte) 10);
        for(int i = 0;i < players.size();i++) {
            ArrayList<Integer> mAssistantIDS = new ArrayList<Integer>();
            ByteStreamReader reader = new ByteStreamReader(
                    players.get(i).getValue());

            String name = reader.getString();
            int uid = reader.getInt();
            byte assistantNum = reader.getByte();
            int j = 0;
            for(j = 0;j < assistantNum;j++) {
                int ID = reader.getInt();
                AndLog.d(TAG, "assistantID=" + ID +"," + j);
                mAssistantIDS.add(ID);
            }
            int zhujiangID = reader.getInt();
            AndLog.d(TAG, "zhujiangID=" + zhujiangID);
            AndLog.d(TAG, "assistantNum=" + assistantNum);
            // Each record gets a fresh User built from the parsed id and name, wrapped in a
            // RobMapplayer.
            User user = new User(uid, name);
            RobMapplayer robMapplayer = new RobMapplayer(user);
            robMapplayer.setZhuJiangID(zhujiangID);
            robMapplayer.setAssistantNum(assistantNum);
            robMapplayer.setAssistantID(mAssistantIDS);

            mRobMapplayers.add(robMapplayer);
        }
        AndLog.d(TAG, "mRobMapplayers=" + mRobMapplayers.size());
        return mRobMapplayers;
    }

    /**
     * Parses field 11 records, each holding two strings, an escort uid int and a reward int. The
     * first string goes to setEscortName, and the escort's display name is looked up from
     * GameContext by the uid.
     */
    public ArrayList<EscortPlayerRecord> getEscortRecord(Response response) {
        ArrayList<EscortPlayerRecord> mEscortRecords = new ArrayList<EscortPlayerRecord>();
        ArrayList<Field> records = response
                .getFields((byte) 11);
        for(int i = 0;i < records.size();i++) {
            ByteStreamReader reader = new ByteStreamReader(
                    records.get(i).getValue());
            String robName = reader.getString();
            String beRobName = reader.getString();
            int beEscortUID = reader.getInt();
            int rewardNum = reader.getInt();
            AndLog.d(TAG, "robName=" + robName);
            AndLog.d(TAG, "beRobName=" + beRobName);
            AndLog.d(TAG, "beEscortUID="+beEscortUID);
            AndLog.d(TAG, "rewardNum="+rewardNum);
            EscortPlayerRecord escortPlayerRecord = new EscortPlayerRecord();
            escortPlayerRecord.setEscortName(robName);
            escortPlayerRecord.setBeRobName(beRobName);
            escortPlayerRecord.setBeEscortUID(beEscortUID);
            escortPlayerRecord.setBeEscortName(GameContext.getEscortName(beEscortUID));
            escortPlayerRecord.setRewardNum(rewardNum);
            mEscortRecords.add(escortPlayerRecord);
        }
        AndLog.d(TAG, "mEscortRecords=" + mEscortRecords.size());
        return mEscortRecords;
    }

    /**
     * Builds the escort map data locally, with no request: one tent record with fixed values,
     * main-figure id 8001, a single assistant with id 25, and an empty record list. It then opens
     * the map exactly as requestRobView does.
     */
    public void requestYuJiEscort(FriendPlayer friendPlayer){
        ArrayList<EscortMapPlayer> escortMapPlayers = new ArrayList<EscortMapPlayer>();
        ArrayList<Integer> assistantIDs = new ArrayList<Integer>();
        assistantIDs.add(25);
        EscortMapPlayer escortMapPlayer = new EscortMapPlayer();
        escortMapPlayer.setTentID((byte)1);
        escortMapPlayer.setIsOpen((byte)1);
        escortMapPlayer.setScortState((byte)1);
        escortMapPlayer.setBeRobbedTime(0);
        escortMapPlayer.setScortTime(12);
        escortMapPlayer.setZhuJiangID(8001);
        escortMapPlayer.setAssistantNum((byte)1);
        escortMapPlayer.setAssistantID(assistantIDs);
        escortMapPlayers.add(escortMapPlayer);
        AndLog.d(TAG,"escortMapPlayers size="+escortMapPlayers.size());

        ArrayList<EscortPlayerRecord> robPlayerRecords = new ArrayList<EscortPlayerRecord>();
        mFriendEscortMapDatas = new FriendEscortDatas();
        mFriendEscortMapDatas.setEscortMapPlayer(escortMapPlayers);
        mFriendEscortMapDatas.setEscortPlayerRecords(robPlayerRecords);
        mFriendEscortMapDatas.setFriendPlayer(friendPlayer);
        initFriendMap(friendPlayer);
    }

    private AvatarFigure initAvaterFigure(Response response) {
        // Each 0x3C record rebuilds the main figure. When several records arrive, the last one
        // wins both the return value and mFriendPlayer.
        ArrayList<Field> playerList = response.getFields((byte) 0x3C );
        AvatarFigure avatarFigure = null;
        FriendsDatabase mDatabase = GameContext.getFriendsDatabase();

        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        AndLog.d(TAG, "initAvaterFigure.size=" + playerList.size());
        String[] heads,weapons,horses,mouths,cloths,hairs;
        // Any exception while reading is logged and the method returns null. Equipment appended to
        // equips before the failure stays in the list.
        try {
            for (int i = 0; i < playerList.size(); i++) {
                ByteStreamReader reader = new ByteStreamReader(playerList.get(i)
                        .getValue());
                int userid =reader.getInt();
                String nickName = reader.getString();
                byte country = reader.getByte();
                short level = reader.getShort();
                int atk = reader.getInt();
                int def = reader.getInt();
                int life = reader.getInt();
                int maxLife =reader.getInt();
                int army = reader.getInt();
                int maxArmy = reader.getInt();
                byte order = reader.getByte();
                byte activity = reader.getByte();
                // The low 7 bits of equipInfo mark which parts follow, in bit order. Bits 0 to 3
                // (head, cloth, horse, weapon) are each a string and a short level, and bits 4 to
                // 6 (hair, eye, mouth) are a string only. For example, the value 5 reads a head
                // and a horse.
                byte equipInfo = reader.getByte();
                User user = new User(userid, nickName);

                AvatarFigure figure=user.getAvatarFigure();
                figure.setGroup(country);
                AndLog.d(TAG, "userid:"+userid+"  nickname:"+nickName);
                AndLog.d(TAG, "max life="+maxLife);
                AndLog.d(TAG, "life="+life);
                AndLog.d(TAG, "max army="+maxArmy);
                AndLog.d(TAG,"level="+level);
                byte index=1;
                // equipInfo 每一位表示对应部位是否有装备
                for(int j=0;j<7;j++) {
                    // The check passes only when this part's bit is set. index moves one bit left
                    // per part, so it walks the values 1 to 64.
                    int result=index&equipInfo;
                    if (result == index) {
                        String name;
                        short zhuangbeiLevel;
dd:                        switch (j) {
                            case 0:
                                name = reader.getString();
                                AndLog.d(TAG, "head :" + name);
                                zhuangbeiLevel = reader.getShort();

                                AndLog.d(TAG, "headLevel :" + zhuangbeiLevel);
                                heads = mEquipGenerateTable.getAnimBySid(name);
                                // For user ids below 10000, the parsed equipment level is replaced
                                // with the figure's own level. Other users keep the level sent
                                // with each piece.
                                if (userid < 10000){
                                    figure.changeWithoutDatabaseVary(new Equip((byte) 0, name, heads[0], "", level));
                                    equips.add(new Equip((byte) 0, name, heads[0], "", level));
                                } else {
                                    figure.changeWithoutDatabaseVary(new Equip((byte) 0, name, heads[0], "", zhuangbeiLevel));
                                    equips.add(new Equip((byte) 0, name, heads[0], "", zhuangbeiLevel));
                                }
                                break dd;
                            case 1:
                                name = reader.getString();
                                AndLog.d(TAG, "cloth :" + name);
                                zhuangbeiLevel = reader.getShort();
                                AndLog.d(TAG, "clothLevel :" + zhuangbeiLevel);
                                cloths = mEquipGenerateTable.getAnimBySid(name);
                                if (userid < 10000){
                                    zhuangbeiLevel = level;
                                    figure.changeWithoutDatabaseVary(new Equip((byte) 1, name, cloths[0], cloths[1], zhuangbeiLevel));
                                    equips.add(new Equip((byte) 1, name, cloths[0], cloths[1], level));
                                }else {
                                    figure.changeWithoutDatabaseVary(new Equip((byte) 1, name, cloths[0], cloths[1], zhuangbeiLevel));
                                    equips.add(new Equip((byte) 1, name, cloths[0], cloths[1], zhuangbeiLevel));
                                }
                                break dd;
                            case 2:
                                name = reader.getString();
                                AndLog.d(TAG, "horse :" + name);
                                zhuangbeiLevel = reader.getShort();
                                AndLog.d(TAG, "horseLevel :" + zhuangbeiLevel);
                                horses = mEquipGenerateTable.getAnimBySid(name);
                                if (userid < 10000){
                                    zhuangbeiLevel = level;
                                    figure.changeWithoutDatabaseVary(new Equip((byte) 2, name, horses[0], "", zhuangbeiLevel));
                                    equips.add(new Equip((byte) 2, name, horses[0], "", level));
                                }
                                else {
                                    figure.changeWithoutDatabaseVary(new Equip((byte) 2, name, horses[0], "", zhuangbeiLevel));
                                    equips.add(new Equip((byte) 2, name, horses[0], "", zhuangbeiLevel));
                                }
                                break dd;
                            case 3:
                                name = reader.getString();
                                AndLog.d(TAG, "weapon :" + name);
                                zhuangbeiLevel = reader.getShort();
                                AndLog.d(TAG, "weaponLevel :" + zhuangbeiLevel);
                                weapons = mEquipGenerateTable.getAnimBySid(name);
                                if (userid < 10000){
                                    zhuangbeiLevel = level;
                                    figure.changeWithoutDatabaseVary(new Equip((byte) 3, name, weapons[0], "", zhuangbeiLevel));
                                    equips.add(new Equip((byte) 3, name, weapons[0], "", level));
                                }
                                else {
                                    figure.changeWithoutDatabaseVary(new Equip((byte) 3, name, weapons[0], "", zhuangbeiLevel));
                                    equips.add(new Equip((byte) 3, name, weapons[0], "", zhuangbeiLevel));
                                }
                                break dd;
                            case 4:
                                name = reader.getString();
                                AndLog.d(TAG, "hair :" + name);
                                hairs = mEquipGenerateTable.getAnimBySid(name);
                                figure.changeWithoutDatabaseVary(new Equip((byte) 4,name,hairs[0],""));
                                equips.add(new Equip((byte) 4,name,hairs[0],""));
                                break dd;
                            case 5:
                                name = reader.getString();
                                AndLog.d(TAG, "eye :" + name);
                                String []  eyeStrings = mEquipGenerateTable.getAnimBySid(name);
                                // The eye part is stored as Equip type 7, with an animation name
                                // of "mm" followed by the table name from its third character on.
                                // For example, "ey012" gives "mm012".
                                String eyeBrow = "mm" + eyeStrings[0].substring(2);
                                Equip part = new Equip((byte) 7, name, eyeBrow, "");
                                figure.changeWithoutDatabaseVary(part);
                                equips.add(part);
                                break dd;
                            case 6:
                                name = reader.getString();
                                AndLog.d(TAG, "mouth :" + name);
                                mouths = mEquipGenerateTable.getAnimBySid(name);
                                figure.changeWithoutDatabaseVary(new Equip((byte) 6, name, mouths[0], ""));
                                equips.add(new Equip((byte) 6, name, mouths[0], ""));
                                break dd;
                        }
                    }
                    index<<=1;
                }
                // After the parts come the friend type byte, two skipped ints, and the int passed
                // to setmXGValue.
                byte friendType = reader.getByte();
                reader.getInt();
                reader.getInt();
                int mXGValue = reader.getInt();

                figure.setAttrib(Player.Attrib.atk, atk);
                figure.setAttrib(Player.Attrib.def, def);
                figure.setAttrib(Player.Attrib.life, life);
                figure.setAttrib(Player.Attrib.army, army);
                figure.setAttrib(Player.Attrib.level, level);
                figure.setMaxArmy(maxArmy);
                figure.setMaxHp(maxLife);
                figure.setGroup(country);
                figure.setmXGValue(mXGValue);
                AndLog.i(TAG , "zhu order=" + order);
                // The scene-wide mFriendPlayer is replaced by a FriendPlayer built from this
                // record, and it is saved to the friends database. requestFightPlayer later reads
                // its order from here.
                mFriendPlayer = new FriendPlayer(user);
                mFriendPlayer.setFriendType(friendType);
                // Activity is multiplied by 10 and cast back to byte, so values of 13 or more wrap
                // around (13 gives 130, which becomes -126).
                mFriendPlayer.setActivity((byte)(activity * 10));
                mFriendPlayer.setIsBeated(false);
                mFriendPlayer.setOrderInWar(order);
                mDatabase.saveFriend(mFriendPlayer);
                avatarFigure = figure;
            }
        } catch (Exception e) {
            AndLog.e(TAG, e.toString());
            avatarFigure = null;
        }
        return avatarFigure;
    }

    /**
     * Parses each 0x3E record into an AssistantFigure, named from the assistants table. The short
     * after the id is stored as quality, and the equipment found is kept on the figure. Any
     * exception is logged and the method returns null.
     */
    private ArrayList<AssistantFigure> initAssistantAvaterFigure(AvatarFigure figure, Response response) {
        ArrayList<Field> playerList = response.getFields((byte) 0x3E );
        ArrayList<AssistantFigure> avatarFigures = new ArrayList<AssistantFigure>();
        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
        AndLog.d(TAG, "initAssistantAvaterFigure.size=" + playerList.size());
        try {
            for (int i = 0; i < playerList.size(); i++) {
                ByteStreamReader reader = new ByteStreamReader(playerList.get(i)
                        .getValue());
                int assistantID = reader.getInt();
                String assistantName = mAssistantsTable.getAssistantName(assistantID);
                User user = new User(assistantID, assistantName);
                AndLog.d(TAG, "assistantID="+assistantID);
                AndLog.d(TAG, "assistantName="+assistantName);
                ArrayList<Equip> equips=new ArrayList<Equip>();
                AssistantFigure assistantFigure = new AssistantFigure(user,assistantID);
                short level = reader.getShort();
                AndLog.d(TAG, "level="+level);
                byte equipInfo = reader.getByte();
                byte index = 1;
                // Only the low 4 bits of equipInfo are read here. Each set bit is followed by a
                // string and an int level, an int rather than the short the main figure uses.
                for (int j = 0; j < 4; j++) {
                    int result = index & equipInfo;
                    if (result == index) {
                        String name;
                        int zhuangbeiLevel;
                        String[] heads, weapons, horses, cloths;
                        switch (j) {
                            case 0:
                                name = reader.getString();
                                zhuangbeiLevel = reader.getInt();
                                heads = mEquipGenerateTable.getAnimBySid(name);
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 0, name, heads[0], "", zhuangbeiLevel));
                                equips.add(new Equip((byte) 0, name, heads[0], "", zhuangbeiLevel));
                                break;
                            case 1:
                                name = reader.getString();
                                zhuangbeiLevel = reader.getInt();
                                cloths = mEquipGenerateTable.getAnimBySid(name);
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 1, name, cloths[0], cloths[1], zhuangbeiLevel));
                                equips.add(new Equip((byte) 1, name, cloths[0], cloths[1], zhuangbeiLevel));
                                break;
                            case 2:
                                name = reader.getString();
                                zhuangbeiLevel = reader.getInt();
                                horses = mEquipGenerateTable.getAnimBySid(name);
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 2, name, horses[0], "", zhuangbeiLevel));
                                equips.add(new Equip((byte) 2, name, horses[0], "", zhuangbeiLevel));
                                break;
                            case 3:
                                name = reader.getString();
                                zhuangbeiLevel = reader.getInt();
                                weapons = mEquipGenerateTable.getAnimBySid(name);
                                assistantFigure.changeWithoutDatabaseVary(new Equip((byte) 3, name, weapons[0], "", zhuangbeiLevel));
                                equips.add(new Equip((byte) 3, name, weapons[0], "", zhuangbeiLevel));
                                break;
                        }
                    }
                    index <<= 1;
                }
                // After the equipment come five ints (atk, def, hp, max hp, army), an order byte,
                // and four ints (skill level, teach level, skill experience, and the value passed
                // to setmXGValue).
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

                // The teach level is stored in GameContext keyed by assistant id, which
                // requestFightPlayer cleared just before this parse.
                GameContext.setEnemySkillTeachLevelInfo(assistantID, skillTeachLevel);
                AndLog.i(TAG , "order=" + order);
                // The level short read earlier is applied as the assistant's quality rather than
                // as its level attribute.
                assistantFigure.setQuanlity(level);
                assistantFigure.setAttrib(Player.Attrib.atk, atk);
                assistantFigure.setAttrib(Player.Attrib.def, def);
                assistantFigure.setAttrib(Player.Attrib.life, hp);
                assistantFigure.setAttrib(Player.Attrib.army, army);
                assistantFigure.setOrderInWar(order);
                assistantFigure.setMaxHp(maxHp);
                assistantFigure.setmSkillLevel(skillLevel);
                assistantFigure.setmCurrentSkillExperence(skillExp);
                assistantFigure.setAssistantEquips(equips);
                assistantFigure.setmXGValue(mXGValue);
                AndLog.d(TAG, "maxHp="+maxHp);
                AndLog.d(TAG, "hp="+hp);
                for(int j=0;j<equips.size();j++) {
                    AndLog.d(TAG,"assistantEquips="+equips.get(j));
                }
                avatarFigures.add(assistantFigure);
            }

        } catch (Exception e) {
            // On failure the method returns null instead of a partial list.
            AndLog.e(TAG, e.toString());
            avatarFigures = null;
        }
        return avatarFigures;
    }
}
