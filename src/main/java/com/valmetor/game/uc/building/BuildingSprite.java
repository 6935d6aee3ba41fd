/*
 * Draws one building on the city map as a container of stacked sprites and turns taps and game
 * events into the matching scene, menu, dialog or harvest request. The constructor builds the
 * building image, a fixed-size tap area placed by building type, a hidden harvest bubble for every
 * type but the peach garden, and an upgrade hint badge, and registers the sprite with the game
 * event dispatcher. Taps arrive in handleTouchEvent, which either collects a shown harvest bubble
 * or routes by building type and player level through toFindBuildingIsOpen, while the BuildingMenu
 * offers gather and level-up actions. Harvest requests go to the server through LRSGClient and, on
 * a zero response code, update the time and count fields shared through GameContext; the
 * hand-harvest path also dispatches harvest events. Child order decides what draws on top, so
 * elements that must stay visible are detached and reattached after anything new is added.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.armory.ArmoryDatas;
import com.valmetor.game.uc.armory.ArmoryScene;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.luckyegg.LuckyEggScene;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.BuildingMenu;
import com.valmetor.game.uc.ui.BuildingThumbnails;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * Implementing GameEventListener lets the dispatcher call onEvent with broadcast game events;
 * implementing TouchEventListener lets the tap area pass its touches to handleTouchEvent.
 */
public class BuildingSprite extends AndviewContainer implements GameEventListener, AndviewContainer.TouchEventListener {

    private static final String TAG = "BuildingSprite";

    private final float mSecondPerFrame = 0.07F;

    private int lockHintIndex = 0;

    /**
     * Flat list of x, y offset pairs for the tap area: pair i sits at indices 2i and 2i+1, and
     * initTouchArea picks one pair from the building type code, so six pairs serve codes 0 to 5.
     * Changing an entry moves the tap area of whichever type maps to it.
     */
    private final float[] TOUCH_AREA_POSITION = {
            42, 10,
            29, 12,
            39, 16,
            40, 22,
            39, 16,
            30, 23
    };

    /**
     * The model this sprite draws; its type drives almost every branch in this class, and its
     * level, animation ID and countdown are read or updated here.
     */
    public final Building mBuilding;
    /**
     * Container of 130 by 130 that receives taps for the building; onEvent can unregister it to
     * turn building clicks off and register it again to turn them back on.
     */
    private AndviewContainer mTouchArea;
    /**
     * Collectable harvest bubble drawn over the building; it stays null for the peach garden, so
     * each use checks for null first.
     */
    private ManualHavestSprite mManualHavestSprite;
    /**
     * Built on the first showMenu call and reused after that; it is hidden by making it invisible,
     * unregistering its touch area and disabling its inner touch areas, in that order.
     */
    private BuildingMenu mMenu;
    /**
     * Set by changeAppearance(String) to the model's animation ID before the first switch; this
     * class sets it only while it is null, so it keeps the earliest appearance rather than the
     * previous one.
     */
    public String oldAppearance = null;

    /**
     * Current building image, attached first so everything else draws over it;
     * changeAppearanceAnimation points this at the new image once the old one has shrunk away.
     */
    public Sprite mBuildingSprite2;

    public BuildingThumbnails oldBuildingThumbnails;

    /**
     * Replaced in initLockSprite by a yellow text attached to the hint badge; showCanLevelUpHint
     * then changes the text of that replacement.
     */
    private ChangeableText mOpenTip = new ChangeableText(0, 0, ResourceFacade.font_white_18,
            "可升级");
    /**
     * Badge sprite carrying mOpenTip; created in initLockSprite but attached to this container
     * only when canLevelUp allows it.
     */
    private Sprite openTip_sprites;

    public BuildingSprite(Building building, float width, float height) {
        super(width, height);
        mBuilding = building;
        GameContext.getGameEventDispatcher().registerListener(this);

        initAppearance();
        initTouchArea();
        // Only buildings other than the peach garden get a bubble; it starts hidden but already
        // registered for touches, and showManualHavest makes it visible later.
        if (building.getBuildingType() != BuildingType.peachGarden) {
            mManualHavestSprite = new ManualHavestSprite(mBuilding, getWidth(), getHeight());
            mManualHavestSprite.setVisible(false);
            registerTouchArea(mManualHavestSprite);
            attachChild(mManualHavestSprite);
        }

        // Must run before showCanLevelUpHint, which reads openTip_sprites and the mOpenTip created
        // here.
        initLockSprite();

        if (canLevelUp()) {

            showCanLevelUpHint();
        }

    }

    /**
     * Each event is tested in its own if block rather than an else chain, so every block runs only
     * for its own event and their order does not matter. The layout of param depends on the event:
     * a Boolean at index 0, a building type at index 1 or 0, or a Byte at index 0.
     */
    @Override
    public void onEvent(GameEvent event, Object... param) {

        if (event == GameEvent.unregister_building_click) {
            // Unboxing means a null first parameter throws NullPointerException. False removes
            // both the tap area registration and its listener so taps reach nothing; true restores
            // both with this sprite as listener.
            Boolean can = (Boolean) param[0];
            if (!can) {
                unRegisterTouchArea(mTouchArea);
                mTouchArea.setTouchEventListener(null);
            } else {
                registerTouchArea(mTouchArea);
                mTouchArea.setTouchEventListener(BuildingSprite.this);
            }
        }

        // Gold, player level and building level all feed canLevelUp, so any of these events
        // re-evaluates the hint. showCanLevelUpHint detaches before it attaches, so repeated
        // events never add the badge twice, and the else branch removes it once the conditions no
        // longer hold.
        if (event == GameEvent.player_upgrade || event == GameEvent.game_resource_update
                || event == GameEvent.building_upgrade) {
            if (canLevelUp()) {
                showCanLevelUpHint();
            } else {
                detachChild(openTip_sprites);
            }

        }

        if (event == GameEvent.building_appearance_changed) {
            // The building type comes from the second parameter here, unlike the harvest events
            // below, which read the first; only the sprite whose building matches reacts, taking
            // its new look from the model.
            BuildingType type = (BuildingType) param[1];
            if (type == mBuilding.getBuildingType()) {
                changeAppearance();
            }
        }

        if ((event == GameEvent.clear_building_harvest_time)
                || (event == GameEvent.one_hour_show_harvest_pop))
        {
            // Market, city wall and bank never show a bubble through this path, even when the
            // event names them. For a matching type an open menu is first closed with the same
            // three steps the menu actions use, then the bubble is shown.
            BuildingType type = (BuildingType) param[0];
            if (type != BuildingType.market && type != BuildingType.citywall
                    && type != BuildingType.bank) {
                if (type == mBuilding.getBuildingType()) {
                    AndLog.d(TAG, "显示手动收获气泡");
                    MyMusicManager.getInstance().play(MyMusicManager.GENERATE_HARVEST_PACK);
                    if (mMenu != null && mMenu.isVisible()) {
                        mMenu.setVisible(false);
                        unRegisterTouchArea(mMenu);
                        mMenu.registerAllTouchAreas(false);
                    }
                    showManualHavest();
                }
            }
        }
        if (event == GameEvent.background_load_over) {
            // Loading content 1 together with UiTools.mCurrentLoading equal to 1 marks a pending
            // request to open the assistant scene; it is the code passed to showLoadingView while
            // that scene is still loading, so when loading ends the scene opens with the current
            // scene as its back target.
            byte loadingContent = (Byte) param[0];
            if (loadingContent == 1) {
                if (UiTools.mCurrentLoading == 1) {
                    UiTools.showLoadingView(false);
                    AssistantScene assistantScene = GameContext.getAssistantScene();
                    assistantScene.setBackScene(GameContext.getEngine().getScene());
                    GameContext.setCurrentScene(assistantScene);
                }
            }
        }
    }

    // 建筑点击弹出的菜单
    protected final BuildingMenu createMenu() {

        // The listener handles the two menu buttons. Gather routes by building type: the peach
        // garden opens the assistant scene, the market opens the lucky egg scene, the city wall
        // only shows a toast, and the remaining types send a harvest request when something is
        // waiting to be collected.
        BuildingMenu.BuildingMenuListener buildingMenuListener = new BuildingMenu.BuildingMenuListener() {

            @Override
            public void OnlGatherClicked() {
                AndLog.d(TAG, "OnlGatherClicked");
                if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.peachGarden) {
                    AssistantScene assistantScene = GameContext.getAssistantScene();
                    // An open child scene on the engine's current scene is closed first, before
                    // the assistant scene is looked up or switched to.
                    if (GameContext.getEngine().getScene().getChildScene() != null) {
                        GameContext.getEngine().getScene().getChildScene().back();
                    }

                    // Three cases: with no scene and no load in progress, one is built on a new
                    // thread behind a loading view; with a load in progress, the loading view is
                    // shown with content code 1 so the background_load_over handler in onEvent
                    // opens the scene when it completes; otherwise the stored scene is reused with
                    // the current scene as its back target.
                    if (assistantScene == null && !GameContext.mLoadingAssistant) {
                        UiTools.showLoadingView(true);
                        new Thread(new Runnable() {
                            public void run() {
                                // Built on the worker thread, so the scene constructor, the tab
                                // selection and the switch all run there; tab 4 is selected before
                                // the scene becomes current.
                                AssistantScene assistantScene = new AssistantScene(GameContext
                                        .getEngine().getScene());
                                GameContext.setAssistantScene(assistantScene);
                                assistantScene.setBackScene(GameContext.getEngine().getScene());
                                UiTools.showLoadingView(false);
                                GameContext.toast("loading");

                                assistantScene.tabClicked((byte) 4);
                                GameContext.setCurrentScene(assistantScene);
                            }
                        }).start();
                    } else {
                        if (GameContext.mLoadingAssistant) {
                            UiTools.showLoadingView(true, (byte) 1);
                        } else {
                            assistantScene.setBackScene(GameContext.getEngine().getScene());
                            GameContext.setCurrentScene(assistantScene);
                        }
                    }

                } else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.market) {
                    // A new lucky egg scene is created on every tap and needs a live connection;
                    // without one the standard network dialog appears instead.
                    if (GameContext.getClient().isConnected()) {
                        // 幸运彩蛋界面
                        LuckyEggScene mLuckyEggScene = new LuckyEggScene(GameContext.getEngine()
                                .getScene());
                        GameContext.setCurrentScene(mLuckyEggScene);
                    } else {
                        GameContext.showNetWorkConnectionDialog();
                    }

                } else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.citywall) {
                    // Shows a toast saying the hero ranking opens at level 14 and earns plenty of
                    // gold, then closes the menu; no request is sent.
                    GameContext.toast("14级开启英雄榜，赚取大量金币！");
                    BuildingSprite.this.mMenu.setVisible(false);
                    BuildingSprite.this.unRegisterTouchArea(BuildingSprite.this.mMenu);
                    BuildingSprite.this.mMenu.registerAllTouchAreas(false);
                } else {
                    // Offline, a dialog offers to reconnect; its OK button calls
                    // tryConnectToServer(true) and no harvest is tried. Online, each type checks
                    // its pending harvest count in GameContext and shows a nothing-to-harvest
                    // toast when that count is zero.
                    if (!GameContext.getClient().isConnected()) {
                        LRSGDialog mDialog = new LRSGDialog(
                                International.getString(R.string.connect_net_dialog_title),
                                new Text(0, 0, ResourceFacade.font_brown_24,
                                        International
                                                .getString(R.string.connect_net_dialog_harvest_message)),
                                International.getString(R.string.try_connect_net), true);
                        mDialog.setListener(new LRSGDialog.DialogListener() {
                            @Override
                            public void onOkClicked() {
                                GameContext.mLrsgProcedure.tryConnectToServer(true);
                            }

                        });
                        DialogQueue.enqueue(mDialog);
                    } else {
                        if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.farm) {
                            if (GameContext.mCurrentFarmHarvestNum == 0) {
                                GameContext.toast("目前没有资源可供收获。");
                            } else {
                                harvestNum();
                            }
                        } else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.bank) {
                            if (GameContext.mCurrentBankHarvestNum == 0) {
                                GameContext.toast("目前没有资源可供收获。");
                            } else {
                                harvestNum();
                            }
                        } else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.barrack) {
                            if (GameContext.mCurrentBarrackHarvestNum == 0) {
                                GameContext.toast("目前没有资源可供收获。");
                            } else {
                                harvestNum();
                            }
                        } else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.peachGarden) {
                            if (GameContext.mCurrentPeachHarvestNum == 0) {
                                GameContext.toast("目前没有资源可供收获。");
                            } else {
                                harvestNum();
                            }
                        }
                    }
                    // Runs on both the offline and online paths, so the menu always closes after a
                    // gather tap on these building types.
                    BuildingSprite.this.mMenu.setVisible(false);
                    BuildingSprite.this.unRegisterTouchArea(BuildingSprite.this.mMenu);
                    BuildingSprite.this.mMenu.registerAllTouchAreas(false);
                }
            }

            @Override
            public void OnLevelUpClicked() {
                AndLog.d(TAG, "OnLevelUpClicked");
                // The menu is hidden right after upgrade returns, with the same three steps as the
                // gather action.
                upgrade();
                BuildingSprite.this.mMenu.setVisible(false);
                BuildingSprite.this.unRegisterTouchArea(BuildingSprite.this.mMenu);
                BuildingSprite.this.mMenu.registerAllTouchAreas(false);
            }

        };

        // Built once per sprite; showMenu stores the returned menu in mMenu and reuses it.
        BuildingMenu buildingMenu = new BuildingMenu(mBuilding);
        buildingMenu.setListener(buildingMenuListener);

        return buildingMenu;
    }

    private void initLockHintIndex() {
        switch (mBuilding.getBuildingType()) {
            case farm:
                lockHintIndex = 4;
                break;
            case barrack:
                lockHintIndex = 2;
                break;
            case bank:
                lockHintIndex = 3;
                break;
            case market:
                lockHintIndex = 1;
                break;
            case citywall:
                lockHintIndex = 0;
                break;

        }
    }

    /**
     * Entries 0 to 4 hold unlock-level texts (opens at level 14, 12, 5, 10, 9) and the last entry
     * is the can-upgrade label. initLockSprite shows the entry at lockHintIndex, and
     * showCanLevelUpHint always switches to the last entry.
     */
    private String[] mTips = {
            "14级开启", "12级开启", "5级开启", "10级开启", "9级开启", "可升级"
    };

    /**
     * Sets the badge text to the upgrade label and centres it in the badge; for example, a 40 by
     * 18 text in the 76 by 24 badge lands at (18, 3). Detaching before attaching keeps one copy
     * and moves the badge to the end of the child list, so it draws above the building image and
     * the bubble.
     */
    private void showCanLevelUpHint() {

        mOpenTip.setText(mTips[mTips.length - 1]);
        mOpenTip.setPosition((openTip_sprites.getWidth() - mOpenTip.getWidth()) / 2, (openTip_sprites.getHeight() - mOpenTip.getHeight()) / 2);

        detachChild(openTip_sprites);
        attachChild(openTip_sprites);
    }

    /**
     * Creates the first building image at the container's full size from the texture named by the
     * animation ID and attaches it as the bottom child; everything attached later draws over it.
     */
    private void initAppearance() {
        String newAnimID = mBuilding.getAnimID();
        AndLog.d(TAG, "设置建筑外形," + newAnimID);
        mBuildingSprite2 = new Sprite(0, 0, getWidth(), getHeight(),
                GameContext.getResourceFacade().getTextureRegion(newAnimID));
        attachChild(mBuildingSprite2);
    }

    // 进入游戏，显示等级开启提示
    private void initLockSprite() {
        // Builds the upgrade badge from a fixed texture, forces it to 76 by 24 and centres the tip
        // text inside it. The text is centred after the resize because the centring uses the
        // badge's final width and height.
        openTip_sprites = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("card_pro1.png"));
        mOpenTip = new ChangeableText(0, 0, ResourceFacade.font_yellow_15, mTips[lockHintIndex]);

        openTip_sprites.setWidth(76);
        openTip_sprites.setHeight(24);

        mOpenTip.setPosition((openTip_sprites.getWidth() - mOpenTip.getWidth()) / 2, (openTip_sprites.getHeight() - mOpenTip.getHeight()) / 2);

        // Detach then attach keeps the text attached only once even if this method runs again.
        openTip_sprites.detachChild(mOpenTip);
        openTip_sprites.attachChild(mOpenTip);

        // Centred horizontally, with its bottom edge 20 below the container's vertical middle.
        // Example: in a 200 by 160 container, x = 100 - 38 = 62 and y = 80 - 24 + 20 = 76.
        openTip_sprites.setPosition(getWidth() / 2f - openTip_sprites.getWidth() / 2, getHeight()
                / 2f - openTip_sprites.getHeight() + 20);
    }

    /**
     * Returns true only when every check passes: the building is below level 15, its type is farm
     * or barrack, gold covers this level's upgrade cost, the player meets the table's level
     * requirement, and the player is at least level 20. Example: a level 3 farm costing 500 gold,
     * with 600 gold in hand and a requirement of 10, still returns false for a level 18 player
     * because of the final check.
     */
    private boolean canLevelUp() {
        boolean result = false;
        // Level 15 and above counts as capped here, whatever the table's maximum level is.
        if (mBuilding.getCurrentLevel() >= 15) {
            return false;
        }

        boolean isCanUp = false;
        // Every other type leaves isCanUp false, so market, bank, city wall and peach garden never
        // show the badge.
        switch (mBuilding.getBuildingType()) {
            case farm:
            case barrack: {
                isCanUp = true;
                break;
            }
        }
        if (isCanUp) {
            BuildingTable bTable = GameContext.getConfigTableFacade().BuildingTable;
            // Both the cost and the level requirement are looked up for the building's current
            // level, so after an upgrade the next level's values apply.
            boolean isGoldEnough = (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) >= bTable
                    .getLevelUpGoldCost(mBuilding.getBuildingType(), mBuilding.getCurrentLevel()) ? true
                    : false);
            if (isGoldEnough) {
                int needLev = bTable.getBuildingUpUserLevel(mBuilding.getBuildingType(),
                        mBuilding.getCurrentLevel());
                int actualLev = GameContext.getUser().getAvatarFigure()
                        .getAttrib(Player.Attrib.level);
                boolean levelEnough = (needLev > actualLev ? false : true);
                AndLog.d("Building", "needLev=" + needLev + ", act=" + actualLev);

                if (levelEnough) {
                    // Reads the level again from the same avatar figure; the player must reach
                    // level 20 even when the table asks for less.
                    result = (GameContext.getUser().getAvatarFigure()
                            .getAttrib(Player.Attrib.level) >= 20) ? true : false;
                }
            }
        }

        return result;
    }

    /**
     * 新建筑出现时的动画
     */
    public void registerBuildingAppearModifier() {

        // Two-step pop-in about the centre: scale from 0 to 1.2 over 0.3 seconds, then back to 1.0
        // over 0.1 seconds, 0.4 seconds in all. Scaling about the centre keeps the building in
        // place while it grows.
        IEntityModifier modifier = new SequenceEntityModifier(
                new ScaleAtModifier(0.3f, 0.0f, 1.2f, getWidth() / 2, getHeight() / 2),
                new ScaleAtModifier(0.1f, 1.2f, 1.0f, getWidth() / 2, getHeight() / 2));

        registerEntityModifier(modifier);
    }

    /**
     * 清除当前建筑的收获时间
     */
    public void clearBuildHarvestTime() {
        // Does nothing when offline. The building code sent under field 10 is 0 for farm, 1 for
        // barrack, 2 for bank and 3 for peach garden; any other type returns before a callback is
        // set or anything is sent.
        if (GameContext.getClient().isConnected()) {
            LRSGClient client = GameContext.getClient();
            Request request = RequestFactory.createRequest(CommandID.hour_harvest);
            switch (mBuilding.getBuildingType()) {
                case farm:
                    request.addField(new Field((byte) 10, (byte) 0));
                    break;
                case barrack:
                    request.addField(new Field((byte) 10, (byte) 1));
                    break;
                case bank:
                    request.addField(new Field((byte) 10, (byte) 2));
                    break;
                case peachGarden:
                    request.addField(new Field((byte) 10, (byte) 3));
                    break;
                default:
                    return;
            }

            request.Callback = new Request.Callback() {
                @Override
                public void onResponseReceived(Transaction transaction) {
                    // Only response code 0 changes state, and the peach garden changes nothing
                    // here. Each branch acts at one exact player level (farm at 2, barrack at 6,
                    // bank at 5), where it resets the type's time sum, recomputes the remaining
                    // time through GameConfigs, raises a zero harvest count to 1 and passes the
                    // new remaining time to the building's countdown.
                    int errorcode = transaction.getResponse().getField(FieldType.ResponseCode)
                            .getByte();
                    if (errorcode == 0) {
                        if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.farm) {
                            if (GameContext.getUserAttribDatabase().getAttrib(
                                    Player.Attrib.level) == 2) {
                                // The recomputation runs after the sum is set and before
                                // mFarmTimeLeft is read, so the countdown receives whatever
                                // getBuildingTypeLeftTime leaves there.
                                GameContext.mFarmTimeSum = 43200;
                                GameConfigs.getBuildingTypeLeftTime(BuildingSprite.this.mBuilding);
                                if (GameContext.mCurrentFarmHarvestNum == 0) {
                                    GameContext.mCurrentFarmHarvestNum = 1;
                                }
                                BuildingSprite.this.mBuilding
                                        .updateCountdownTime(GameContext.mFarmTimeLeft);
                            }

                        } else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.barrack) {

                            if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) == 6)
                            {

                                GameContext.mBarrackTimeSum = 43200;
                                GameConfigs.getBuildingTypeLeftTime(BuildingSprite.this.mBuilding);
                                if (GameContext.mCurrentBarrackHarvestNum == 0) {
                                    GameContext.mCurrentBarrackHarvestNum = 1;
                                }
                                BuildingSprite.this.mBuilding
                                        .updateCountdownTime(GameContext.mBarrackTimeLeft);

                            }
                        } else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.bank)
                        {
                            if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) == 5)
                            {

                                GameContext.mBankTimeSum = 43200;
                                GameConfigs.getBuildingTypeLeftTime(BuildingSprite.this.mBuilding);
                                if (GameContext.mCurrentBankHarvestNum == 0) {
                                    GameContext.mCurrentBankHarvestNum = 1;
                                }
                                BuildingSprite.this.mBuilding
                                        .updateCountdownTime(GameContext.mBankTimeLeft);

                            }

                        }
                    }
                }

                @Override
                public void onSendFailed(Transaction transaction) {
                    AndLog.d(TAG, "收获请求发送失败");
                }

            };

            // The connection can drop between the isConnected check and this call;
            // NotConnectedException is then logged and the request is not sent again.
            try {
                client.sendRequest(request);
            } catch (LRSGClient.NotConnectedException e) {
                AndLog.d(TAG, "联网不成");
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlock animation for any sprite: over one second it fades from opaque to transparent while
     * doubling in size about its centre. The sequence wraps a single parallel step, so both
     * effects run together once.
     */
    public static void lockFadeOut(final Sprite sprite) {

        final IEntityModifier modifier = new SequenceEntityModifier(
                new ParallelEntityModifier(
                        new AlphaModifier(1.0f, 1.0f, 0.0f),
                        new ScaleAtModifier(1.0f, 1.0f, 2.0f, sprite.getWidth() / 2, sprite
                                .getHeight() / 2)));

        IModifier.IModifierListener<IEntity> listener = new IModifier.IModifierListener<IEntity>()
        {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                // The unlock sound starts together with the animation, not after it.
                MyMusicManager.getInstance().play(MyMusicManager.UNLOCKING);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                // Hiding and detaching are posted to the update thread so the sprite leaves its
                // parent outside the modifier callback, which runs while the entity is being
                // updated.
                GameContext.getEngine().runOnUpdateThread(new Runnable() {

                    @Override
                    public void run() {

                        sprite.setVisible(false);
                       sprite.detachSelf();

                    }
                });
            }
        };
        modifier.addModifierListener(listener);
        sprite.registerEntityModifier(modifier);
    }

    /**
     * 通知建筑更新形象
     */
    private void changeAppearance() {
        // Takes the new look from the model's current animation ID, as the
        // building_appearance_changed event requires.
        String newAnimID = mBuilding.getAnimID();
        AndLog.d(TAG, "设置建筑外形," + newAnimID);

        changeAppearanceAnimation(newAnimID);
    }

    /**
     * 通知建筑更新形象
     */
    public void changeAppearance(String pngName) {
        AndLog.e(TAG, "设置建筑外形," + pngName + "," + "老建筑：" + mBuilding.getAnimID());
        // Only the first call records the model's animation ID, so a run of calls keeps the
        // appearance the building had before any of them. The model is not changed here; only the
        // drawn image switches to pngName.
        if (oldAppearance == null) {
            oldAppearance = mBuilding.getAnimID();
        }
        changeAppearanceAnimation(pngName);

    }

    private void changeAppearanceAnimation(final String pngName) {
        // The new image is created at the container's full size and attached at once, but its
        // first modifier step holds alpha at 0, so it stays invisible until that step ends.
        final Sprite newSprite = new Sprite(0, 0, getWidth(), getHeight(), GameContext
                .getResourceFacade()
                .getTextureRegion(pngName));

        // 旧建筑隐藏效果
        IEntityModifier modifier01 = new SequenceEntityModifier(new ScaleAtModifier(0.21000001f, 1, 1.15f, mBuildingSprite2
                .getWidth() / 2, mBuildingSprite2.getHeight() / 2), new ScaleAtModifier(0.70f, 1.15f, 0.38f, mBuildingSprite2
                .getWidth() / 2, mBuildingSprite2.getHeight() / 2));
        // Old image: grows from 1 to 1.15 in 0.21 seconds, then shrinks to 0.38 over 0.7 seconds,
        // ending at 0.91 seconds. When it finishes it is detached and mBuildingSprite2 is pointed
        // at the new sprite, both on the update thread so the tree does not change inside the
        // modifier callback.
        modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                MyMusicManager.getInstance().play(MyMusicManager.BUILDING_CONSTRACT);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {

                        mBuildingSprite2.detachSelf();
                        mBuildingSprite2 = newSprite;
                    }
                });
            }

        });
        mBuildingSprite2.registerEntityModifier(modifier01);
        // 新建筑出现效果
        IEntityModifier modifier02 = new SequenceEntityModifier(
                new AlphaModifier(0.77f, 0f, 0f),
                new ParallelEntityModifier(new AlphaModifier(0.05f, 0, 1),
                        new ScaleAtModifier(0.14f, 0.38f, 1.1f, newSprite.getWidth() / 2, newSprite
                                .getHeight() / 2)),
                new ScaleAtModifier(0.14f, 1.1f, 0.95f, newSprite.getWidth() / 2, newSprite.getHeight() / 2),
                new ScaleAtModifier(0.14f, 0.95f, 1, newSprite
                        .getWidth() / 2, newSprite.getHeight() / 2));
        // New image timeline: hidden for 0.77 seconds, then a 0.14 second step fades it in during
        // its first 0.05 seconds while scaling from 0.38 to 1.1, then 1.1 to 0.95 and 0.95 to 1 in
        // 0.14 seconds each, ending near 1.19 seconds. It starts at the old image's final size of
        // 0.38 and appears 0.14 seconds before the old one finishes, so the two overlap briefly.
        modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                MyMusicManager.getInstance().play(MyMusicManager.BUILDING_EXPAND);
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                // The new image was attached after the bubble and covers it; moving the bubble to
                // the end of the child list once the animation ends puts it back on top.
                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mManualHavestSprite != null) {
                            BuildingSprite.this.detachChild(mManualHavestSprite);
                            BuildingSprite.this.attachChild(mManualHavestSprite);
                        }
                    }
                });
            }

        });

        // Attaching now, rather than after the old image finishes, lets the two animations overlap
        // as timed above.
        attachChild(newSprite);
        newSprite.registerEntityModifier(modifier02);

        // The new image also covers the badge, so the badge is moved back to the top, but only
        // while the upgrade check still passes; otherwise it is left where it is.
        if (canLevelUp()) {
            detachChild(openTip_sprites);
            attachChild(openTip_sprites);
        }
    }

    private void initTouchArea() {
        // Fixed at 130 by 130 whatever the building's size, and attached after the building image.
        mTouchArea = new AndviewContainer(130, 130);
        attachChild(mTouchArea);

        float x = 0, y = 0;

        // Maps the type code to an offset pair: 0 to (39, 16), 1 to (30, 23), 2 to (42, 10), 3 to
        // (40, 22), 4 to (29, 12), 5 to (39, 16). Any other code leaves the area at (0, 0).
        switch (mBuilding.getBuildingType().getType()) {
            case 0:
                x = TOUCH_AREA_POSITION[8];
                y = TOUCH_AREA_POSITION[9];
                break;
            case 1:
                x = TOUCH_AREA_POSITION[10];
                y = TOUCH_AREA_POSITION[11];
                break;
            case 2:
                x = TOUCH_AREA_POSITION[0];
                y = TOUCH_AREA_POSITION[1];
                break;
            case 3:
                x = TOUCH_AREA_POSITION[6];
                y = TOUCH_AREA_POSITION[7];
                break;
            case 4:
                x = TOUCH_AREA_POSITION[2];
                y = TOUCH_AREA_POSITION[3];
                break;
            case 5:
                x = TOUCH_AREA_POSITION[4];
                y = TOUCH_AREA_POSITION[5];
                break;
        }

        mTouchArea.setPosition(x, y);
        // Registering the area and making this sprite its listener sends taps inside it to
        // handleTouchEvent; onEvent repeats or undoes exactly these two steps.
        registerTouchArea(mTouchArea);
        mTouchArea.setTouchEventListener(this);
    }

    /**
     * Empty override: the container draws nothing of its own, leaving the visuals to its child
     * sprites.
     */
    @Override
    protected void doDraw(GL10 pGL, Camera pCamera) {

    }

    private void doClickCityWall() {
        if (GameContext.getClient().isConnected()) {
            UiTools.showLoadingView(true);
            LRSGClient client = GameContext.getClient();
            Request request = RequestFactory.createRequest(CommandID.armoryinfo_request);
            int uid = GameConfigs.getUserId();
            AndLog.d(TAG, "uid" + uid);
            request.addField(new Field((byte) 10, uid));
            request.setStateObject(false);
            request.Callback = new Request.Callback() {

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response response = transaction.response();
                    int errorcode = response.getField(FieldType.ResponseCode).getByte();
                    if (errorcode == 0) {
                        int leftFightTimes = response.getField((byte) 11).getInt();
                        int goldCanBeGet = response.getField((byte) 12).getInt();
                        int playerRank = response.getField((byte) 15).getInt();
                        AndLog.d(TAG, "leftFightTimes" + leftFightTimes);
                        AndLog.d(TAG, "goldCanBeGet" + goldCanBeGet);
                        AndLog.d(TAG, "playerRank" + playerRank);
                        ArmoryDatas armoryDatas = new ArmoryDatas();
                        armoryDatas.setMapPlayers(GameContext.mLrsgProcedure
                                .getArmoryPlayerList(response));
                        armoryDatas.setFightRecord(GameContext.mLrsgProcedure
                                .getArmoryFightRecord(response));
                        armoryDatas.setAnnouceSystem(GameContext.mLrsgProcedure
                                .getArmoryFightAnnoucement(response));
                        armoryDatas.setLeftFightTimes(leftFightTimes);
                        armoryDatas.setGoldCanBeGet(goldCanBeGet);
                        armoryDatas.setPlayerRank(playerRank);

                        ArmoryScene mArmoryScene = new ArmoryScene(GameContext.getEngine()
                                .getScene(), armoryDatas);
                        GameContext.setArmoryScene(mArmoryScene);

                        UiTools.showLoadingView(false);

                    }
                    else {
                        GameContext.toast("英雄榜请求发送失败");
                        AndLog.d(TAG, "英雄请求发送失败");
                        UiTools.showLoadingView(false);
                    }
                }

                @Override
                public void onSendFailed(Transaction transaction) {
                    AndLog.d(TAG, "英雄请求发送失败");
                    UiTools.showLoadingView(false);
                    GameContext.toast("英雄榜请求发送失败");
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
     * 查看当前建筑未开启之等级要求
     */
    private void toFindBuildingIsOpen() {
        // Handles a tap on the building when no harvest bubble is up. The peach garden first tries
        // the assistant scene with the same three-way logic as the menu's gather action, returning
        // early in the threaded and still-loading cases. Every type then passes through player
        // level tiers (up to 1, 2, 3 to 4, 5, above 5) that either show the unlock level in a
        // toast or open the building's scene.
        if (mBuilding.getBuildingType() == BuildingType.peachGarden) {
            // Offline, the peach garden shows the network dialog and goes no further.
            if (!GameContext.getClient().isConnected()) {
                GameContext.showNetWorkConnectionDialog();
                return;
            } else {
                AssistantScene assistantScene = GameContext.getAssistantScene();
                if (GameContext.getEngine().getScene().getChildScene() != null) {
                    GameContext.getEngine().getScene().getChildScene().back();
                }

                if (assistantScene == null && !GameContext.mLoadingAssistant) {
                    UiTools.showLoadingView(true);
                    new Thread(new Runnable() {
                        public void run() {
                            AssistantScene assistantScene = new AssistantScene(GameContext
                                    .getEngine()
                                    .getScene());
                            GameContext.setAssistantScene(assistantScene);
                            assistantScene.setBackScene(GameContext.getEngine().getScene());
                            UiTools.showLoadingView(false);
                            GameContext.toast("loading");

                            assistantScene.tabClicked((byte) 4);
                            GameContext.setCurrentScene(assistantScene);
                        }
                    }).start();
                    // The stored-scene case has no return, but the level tiers below have no peach
                    // garden branch, so nothing more happens.
                    return;
                } else {
                    if (GameContext.mLoadingAssistant) {
                        UiTools.showLoadingView(true, (byte) 1);
                        return;
                    } else {
                        assistantScene.setBackScene(GameContext.getEngine().getScene());
                        GameContext.setCurrentScene(assistantScene);
                    }
                }
            }
        }
        // Tiers up to level 5 mostly show unlock levels in toasts; the city wall message names
        // level 25 only in this first tier and level 22 in the others. Example: a level 3 player
        // tapping the farm falls in the 3 to 4 tier and sees the level 8 message.
        if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) <= 1) {
            if (mBuilding.getBuildingType() == BuildingType.bank) {
                GameContext.toast("此功能25级开放。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.barrack) {
                GameContext.toast("此功能需要5级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.farm) {
                GameContext.toast("此功能需要8级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.market) {
                GameContext.toast("此功能需要9级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.citywall) {
                GameContext.toast("25级开启英雄榜，赚取大量金币！");
            }

        } else if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) > 1
                && GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) <= 2) {
            if (mBuilding.getBuildingType() == BuildingType.bank) {
                GameContext.toast("此功能25级开放。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.barrack) {
                GameContext.toast("此功能需要5级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.farm) {
                GameContext.toast("此功能需要8级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.market) {
                GameContext.toast("此功能需要9级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.citywall) {
                GameContext.toast("22级开启英雄榜，赚取大量金币！");
            }

        }
        else if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) > 2
                && GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) <= 4) {
            if (mBuilding.getBuildingType() == BuildingType.bank) {
                GameContext.toast("此功能25级开放。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.barrack) {
                GameContext.toast("此功能需要5级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.farm) {
                GameContext.toast("此功能需要8级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.market) {
                GameContext.toast("此功能需要9级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.citywall) {
                GameContext.toast("22级开启英雄榜，赚取大量金币！");
            }

        } else if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) > 4
                && GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) <= 5) {
            // At exactly level 5 the barrack opens the army info scene instead of showing a toast;
            // the other types behave as in the lower tiers.
            if (mBuilding.getBuildingType() == BuildingType.bank) {
                GameContext.toast("此功能25级开放。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.barrack) {

                // Without a stored scene, one is built, set up and made current on a worker thread
                // behind a loading view; otherwise the stored scene gets the current scene as its
                // back target, is shown and becomes current. The equipment tab is selected after
                // the switch on the stored path and before it on the new path.
                ArmyInfoScene mArmyInfoScene = GameContext.getArmyInfoScene();
                if (mArmyInfoScene == null) {
                    UiTools.showLoadingView(true);
                    new Thread(new Runnable() {
                        public void run() {
                            ArmyInfoScene mArmyInfoScene = new ArmyInfoScene(GameContext.getEngine().getScene(),
                                    BuildingFacade.getInstance().getBuilding(BuildingType.barrack));

                            GameContext.setArmyinfoScene(mArmyInfoScene);
                            mArmyInfoScene.setIsFromBackpack(false);
                            mArmyInfoScene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
                            mArmyInfoScene.onShow();
                            GameContext.setCurrentScene(mArmyInfoScene);

                            UiTools.showLoadingView(false);
                        }
                    }).start();

                }

                else {
                    mArmyInfoScene.setBackScene(GameContext.getEngine().getScene());
                    mArmyInfoScene.setIsFromBackpack(false);
                    mArmyInfoScene.onShow();
                    GameContext.setCurrentScene(mArmyInfoScene);

                    mArmyInfoScene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
                }
            }
            else if (mBuilding.getBuildingType() == BuildingType.farm) {
                GameContext.toast("此功能需要8级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.market) {
                GameContext.toast("此功能需要9级才可开启。");
            }
            else if (mBuilding.getBuildingType() == BuildingType.citywall) {
                GameContext.toast("22级开启英雄榜，赚取大量金币！");
            }

        }
        else if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) > 5) {
            // Above level 5 each type checks its own unlock level: the bank needs 25 for the
            // dress-up scene, the farm needs more than 7, the market more than NINE, and the city
            // wall at least 22.
            if (mBuilding.getBuildingType() == BuildingType.bank) {

                // The level here comes from the avatar figure, while the tiers above read the user
                // attribute database; the not-opened string is formatted with 25.
                if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 25) {
                    GameContext.toast(International.getString(R.string.dress_up_scene_not_opened,
                            25));
                } else {

                    // The dress-up scene is stored in GameContext; a stored one refreshes its
                    // master info before it is shown. After the switch, tab 0 is selected and the
                    // guide system is asked to show.
                    DressUpScene mDressUpScene = GameContext.getDressUpScene();
                    if (mDressUpScene == null) {
                        mDressUpScene = new DressUpScene(GameContext.getEngine().getScene());
                        GameContext.setDressUpScene(mDressUpScene);
                    }
                    else {
                        mDressUpScene.refreshDressUpMasterInfo();
                    }
                    mDressUpScene.setBackScene(GameContext.getEngine().getScene());
                    GameContext.setCurrentScene(mDressUpScene);
                    mDressUpScene.tabClicked((byte) 0);

                    GuideSystem.getInstance().show();
                }
            }
            else if (mBuilding.getBuildingType() == BuildingType.barrack) {

                ArmyInfoScene mArmyInfoScene = GameContext.getArmyInfoScene();
                if (mArmyInfoScene == null) {
                    UiTools.showLoadingView(true);
                    // Same build-or-reuse logic as the level 5 tier.
                    new Thread(new Runnable() {
                        public void run() {
                            ArmyInfoScene mArmyInfoScene = new ArmyInfoScene(GameContext.getEngine().getScene(),
                                    BuildingFacade.getInstance().getBuilding(BuildingType.barrack));

                            GameContext.setArmyinfoScene(mArmyInfoScene);
                            mArmyInfoScene.setIsFromBackpack(false);
                            mArmyInfoScene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
                            mArmyInfoScene.onShow();
                            GameContext.setCurrentScene(mArmyInfoScene);
                            UiTools.showLoadingView(false);
                        }
                    }).start();

                }

                else {
                    mArmyInfoScene.setBackScene(GameContext.getEngine().getScene());
                    mArmyInfoScene.setIsFromBackpack(false);
                    mArmyInfoScene.onShow();
                    GameContext.setCurrentScene(mArmyInfoScene);

                    mArmyInfoScene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
                }
            }
            else if (mBuilding.getBuildingType() == BuildingType.farm) {
                // Above 7 means level 8 and up; the farm info scene is created once and stored in
                // GameContext, and no back scene is set on it here.
                if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) > 7) {

                    FarmInfoScene mFarmInfoScene = GameContext.getFarmInfoScene();
                    if (mFarmInfoScene == null) {
                        mFarmInfoScene = new FarmInfoScene(GameContext.getEngine()
                                .getScene(),
                                BuildingFacade.getInstance().getBuilding(BuildingType.farm));

                        GameContext.setFarmInfoScene(mFarmInfoScene);
                    }
                    GameContext.setCurrentScene(mFarmInfoScene);
                } else {
                    GameContext.toast("此功能8级开启");
                }
            }
            else if (mBuilding.getBuildingType() == BuildingType.market) {
                // NINE holds 8, so with the strict comparison levels 9 and up pass, matching the
                // level 9 message in the else branch. A new lucky egg scene is built on every tap
                // and needs a connection.
                if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) > NINE) {
                    if (GameContext.getClient().isConnected()) {
                        MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                        // 幸运彩蛋界面
                        LuckyEggScene mLuckyEggScene = new LuckyEggScene(GameContext.getEngine()
                                .getScene());
                        GameContext.setCurrentScene(mLuckyEggScene);

                    } else {

                        GameContext.showNetWorkConnectionDialog();

                    }
                } else {
                    GameContext.toast("此功能需要9级才可开启。");
                }

            }
            else if (mBuilding.getBuildingType() == BuildingType.citywall) {
                // At 22 or above, the stored city wall scene, created on first use, gets the
                // current scene as its back target, becomes current and refreshes its armory view
                // after the switch.
                if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 22) {

                    CityWallScene mCityWallScene = GameContext.getCityWallScene();
                    if (mCityWallScene == null) {
                        mCityWallScene = new CityWallScene(GameContext.getEngine().getScene());
                        GameContext.setCityWallScene(mCityWallScene);
                    }
                    mCityWallScene.setBackScene(GameContext.getEngine().getScene());
                    GameContext.setCurrentScene(GameContext.getCityWallScene());

                    mCityWallScene.refreshArmoryView();
                } else {
                    GameContext.toast("22级后可开启英雄榜，还能进行软妹调教哦!");
                }
            }
        }
    }

    // 9级开启市场
    private final static int NINE = 8;

    /**
     * Returns whether the touch is consumed. A release (action 1, Android's ACTION_UP) first
     * advances the guide system. With no bubble, or a bubble not shown, a release opens the
     * building through toFindBuildingIsOpen and any other action is simply consumed. While the
     * bubble is shown, any action, not only a release, collects it and returns false, leaving the
     * touch unconsumed.
     */
    @Override
    public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
            float pTouchAreaLocalY,
            AndView view) {
        boolean consume = true;
        AndLog.d("on area touched.action=" + pSceneTouchEvent.getAction());
        if (pSceneTouchEvent.getAction() == 1) {
            GuideSystem.getInstance().update();
        }
        if (mManualHavestSprite == null) {
            if (pSceneTouchEvent.getAction() == 1) {
                toFindBuildingIsOpen();
            }

        } else {

            if (!mManualHavestSprite.getShow()) {
                if (pSceneTouchEvent.getAction() == 1) {
                    toFindBuildingIsOpen();
                }
            }
            else {
                mManualHavestSprite.havest();
                consume = false;
            }
        }

        return consume;
    }

    /**
     * Opens the building menu as an overlay scene at this sprite's position. The menu is created
     * once, refreshed with showNoNetTime, registered for touches and grown from half size to full
     * over 0.2 seconds with a back-out ease that overshoots a little before settling.
     */
    protected void showMenu() {
        AndLog.d("Building", "show menu!");
        if (mMenu == null) {
            mMenu = createMenu();
        }
        mMenu.showNoNetTime();
        mMenu.setOpen(true);
        registerTouchArea(mMenu);
        MyMusicManager.getInstance().play(MyMusicManager.OPEN_BUILDING);
        mMenu.setVisible(true);
        mMenu.registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1, mMenu.getWidth() / 2, mMenu
                .getHeight() / 2, EaseBackOut.getInstance()));
        mMenu.registerAllTouchAreas(true);
        Scene mainScene = SceneUtil.getParentScene(BuildingSprite.this);
        final Scene scene = SceneUtil.showInNewScene(mMenu, mMenu, mainScene, getX(), getY());
        scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene pScene,
                    TouchEvent pSceneTouchEvent) {
                // A release anywhere on the overlay scene closes it: any level-up containers still
                // attached to the menu are detached, the menu is marked closed and its inner touch
                // areas disabled, then the scene goes back. Returning true marks every touch on
                // this scene as handled.
                if (pSceneTouchEvent.getAction() == 1) {// 点击menu外消失

                    MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUILDING);
                    if (mMenu.containerFarmLevelup != null) {
                        mMenu.containerFarmLevelup.detachSelf();
                    }
                    if (mMenu.containerPeachLevelUp != null) {
                        mMenu.containerPeachLevelUp.detachSelf();
                    }
                    if (mMenu.containerBankLevelUp != null) {
                        mMenu.containerBankLevelUp.detachSelf();
                    }
                    if (mMenu.containerBarrackLevelUp != null) {
                        mMenu.containerBarrackLevelUp.detachSelf();
                    }
                    mMenu.setOpen(false);
                    mMenu.registerAllTouchAreas(false);
                    scene.back();
                }

                return true;
            }
        });
    }

    /**
     * 手动收获
     */
    public void showManualHavest() {
        // Each gated type returns without showing anything below its level (farm 2, bank 5,
        // barrack 6); once past its gate, the matching GameContext click flag is cleared. The
        // peach garden only clears its flag and has no bubble. Market and city wall pass no gate
        // and show the bubble directly.
        if (mBuilding.getBuildingType() == BuildingType.farm) {
            if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 2) {
                return;
            }
            GameContext.isCanClickFarm = false;
        }

        if (mBuilding.getBuildingType() == BuildingType.bank) {
            if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 5) {
                return;
            }
            GameContext.isCanClickBank = false;
        }

        if (mBuilding.getBuildingType() == BuildingType.barrack) {
            if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 6) {
                return;
            }
            GameContext.isCanClickBarrack = false;
        }

        if (mBuilding.getBuildingType() == BuildingType.peachGarden) {

            GameContext.isCanClickPeach = false;
        }
        if (mBuilding.getBuildingType() != BuildingType.peachGarden) {
            // The bubble is made visible, told to show itself and moved to the end of the child
            // list so it draws above the building image and the badge.
            mManualHavestSprite.setVisible(true);
            mManualHavestSprite.showManualHavest();
            detachChild(mManualHavestSprite);
            attachChild(mManualHavestSprite);
        }
    }

    /**
     * At or above the table's maximum level for this type and level, an information dialog titled
     * with the building name and level is queued; below it, the upgrade dialog opens and its
     * confirm button upgrades the model, paying with gold.
     */
    private void upgrade() {
        BuildingTable table = GameContext.getConfigTableFacade().BuildingTable;
        int level = mBuilding.getCurrentLevel();
        byte maxLevel = table.getMaxLevel(
                mBuilding.getBuildingType(), mBuilding.getCurrentLevel());
        if (mBuilding.getCurrentLevel() >= maxLevel) {
            LRSGDialog dialog = new LRSGDialog(
                    International.getString(R.string.building_update_dialog_title,
                            getBuildingTypeString(), level),
                    createBuildingLevelUpDialog());
            DialogQueue.enqueue(dialog);
        }
        else {

            BuildingUpdateDialog mBuildingUpdateDialog = new BuildingUpdateDialog(mBuilding,
                    new LRSGDialog.DialogListener() {
                        @Override
                        public void onOkClicked1() {
                            mBuilding.doUpgrade(GameResourceType.gold);
                        }
                    });
            mBuildingUpdateDialog.show();
        }

    }

    /**
     * Builds the 433 by 289 body of the max-level dialog; x = 216 - width / 2 centres an element
     * on the container's middle. Market and city wall get two centred text lines at y 99 and 159.
     * Other types get the message at y 73 and an income row showing the table's manual income for
     * the current level, coloured by type.
     */
    private AndviewContainer createBuildingLevelUpDialog() {
        AndviewContainer container = new AndviewContainer(433, 289);
        Text message = new Text(0, 0, ResourceFacade.font_brown_24,
                International.getString(R.string.building_level_up, getBuildingTypeString()));
        if (mBuilding.getBuildingType() == BuildingType.market
                || mBuilding.getBuildingType() == BuildingType.citywall) {
            message.setPosition(216 - message.getWidth() / 2, 99);
        } else {
            message.setPosition(216 - message.getWidth() / 2, 73);
        }
        container.attachChild(message);
        if (mBuilding.getBuildingType() == BuildingType.market) {
            // 市场
            Text message2 = new Text(0, 0, ResourceFacade.font_brown_24,
                    International.getString(R.string.have_all_gifts));
            message2.setPosition(216 - message2.getWidth() / 2, 159);
            container.attachChild(message2);

        } else if (mBuilding.getBuildingType() == BuildingType.citywall) {
            // 英雄榜
            Text message2 = new Text(0, 0, ResourceFacade.font_brown_24,
                    International.getString(R.string.have_all_guards));
            message2.setPosition(216 - message2.getWidth() / 2, 159);
            container.attachChild(message2);
        } else {
            Text product_hourText = new Text(0, 0, ResourceFacade.font_brown_24,
                    International.getString(R.string.building_update_sucess_hour));

            // Colour by type: farm green, barrack blue, bank orange, peach garden pink; anything
            // else falls back to blue.
            NumberEntity.Color mColor;
            switch (mBuilding.getBuildingType()) {
                case farm:
                    mColor = NumberEntity.Color.green;
                    break;
                case barrack:
                    mColor = NumberEntity.Color.blue;
                    break;
                case bank:
                    mColor = NumberEntity.Color.orange;
                    break;
                case peachGarden:
                    mColor = NumberEntity.Color.pink;
                    break;
                default:
                    mColor = NumberEntity.Color.blue;
                    break;
            }
            BuildingTable mBuildingTable = GameContext.getConfigTableFacade().BuildingTable;
            NumberEntity hourNumberEntity = new NumberEntity(mColor,
                    mBuildingTable.getManualIncome(mBuilding.getBuildingType(),
                            mBuilding.getCurrentLevel()), false);

            // Icon texture by type; both icons below use the same texture.
            String iconPath;
            switch (mBuilding.getBuildingType()) {
                case farm:
                    iconPath = "tb035.png";
                    break;
                case barrack:
                    iconPath = "l01.png";
                    break;
                case bank:
                    iconPath = "tb036.png";
                    break;
                case peachGarden:
                    iconPath = "tb037.png";
                    break;
                case market:
                    iconPath = "gfx/ui/tb011.png";
                    break;
                case citywall:
                    iconPath = "gfx/ui/tb011.png";
                    break;
                default:
                    iconPath = "gfx/ui/tb011.png";
                    break;
            }

            Sprite icon1 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                    iconPath));
            Sprite icon2 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                    iconPath));

            // The row of text, gap of 6, icon, gap of 6 and number is centred as a whole. Example:
            // text 120 wide, icon 30 and number 50 give a total of 212, so the text starts at 216
            // - 106 = 110, the icon at 236 and the number at 272, ending at 322, which is 110 +
            // 212.
            product_hourText.setPosition(
                    216 - (product_hourText.getWidth() + icon2.getWidth() + 12 + hourNumberEntity
                            .getWidth()) / 2,
                    172);
            container.attachChild(product_hourText);
            // 收获的
            icon1.setPosition(product_hourText.getWidth() + product_hourText.getX() + 6, 104);

            // 每小时的
            icon2.setPosition(product_hourText.getWidth() + product_hourText.getX() + 6, 162);
            container.attachChild(icon1);
            container.attachChild(icon2);

            // The number follows icon1 horizontally but is centred vertically on icon2, so it
            // lines up with the text row.
            hourNumberEntity.setPosition(icon1.getX() + icon1.getWidth() + 6,
                    icon2.getY() + icon2.getHeight() / 2 - hourNumberEntity.getHeight() / 2);
            container.attachChild(hourNumberEntity);
        }
        return container;
    }

    /**
     * Looks up the localised name for the building type; an unrecognised type falls back to the
     * city wall name.
     */
    private String getBuildingTypeString() {
        int mBuildingTypeStringId;
        switch (mBuilding.getBuildingType()) {
            case farm:
                mBuildingTypeStringId = R.string.farm;
                break;
            case barrack:
                mBuildingTypeStringId = R.string.barrack;
                break;
            case bank:
                mBuildingTypeStringId = R.string.bank;
                break;
            case peachGarden:
                mBuildingTypeStringId = R.string.peachgarden;
                break;
            case market:
                mBuildingTypeStringId = R.string.market;
                break;
            case citywall:
                mBuildingTypeStringId = R.string.citywall;
                break;
            default:
                mBuildingTypeStringId = R.string.citywall;
                break;
        }
        return International.getString(mBuildingTypeStringId);
    }

    /**
     * 收获食物或银两
     */
    private void harvestNum() {
        // Sends the hourly harvest request for this building. Offline, it queues the same
        // reconnect dialog as the menu and sends nothing. Online, it sends the building code under
        // field 10 (0 farm, 1 barrack, 2 bank, 3 peach garden) and returns without sending for any
        // other type.
        if (!GameContext.getClient().isConnected()) {
            LRSGDialog mDialog = new LRSGDialog(
                    International.getString(R.string.connect_net_dialog_title),
                    new Text(0, 0, ResourceFacade.font_brown_24,
                            International
                                    .getString(R.string.connect_net_dialog_harvest_message)),
                    International.getString(R.string.try_connect_net), true);
            mDialog.setListener(new LRSGDialog.DialogListener() {
                @Override
                public void onOkClicked() {
                    GameContext.mLrsgProcedure.tryConnectToServer(true);
                }

            });
            DialogQueue.enqueue(mDialog);
        } else {

            LRSGClient client = GameContext.getClient();
            Request request = RequestFactory.createRequest(CommandID.hour_harvest);
            switch (mBuilding.getBuildingType()) {
                case farm:
                    request.addField(new Field((byte) 10, (byte) 0));
                    break;
                case barrack:
                    request.addField(new Field((byte) 10, (byte) 1));
                    break;
                case bank:
                    request.addField(new Field((byte) 10, (byte) 2));
                    break;
                case peachGarden:
                    request.addField(new Field((byte) 10, (byte) 3));
                    break;
                default:
                    return;
            }

            request.Callback = new Request.Callback() {
                @Override
                public void onResponseReceived(Transaction transaction) {
                    // On response code 0, each type dispatches its harvest event carrying the
                    // pending count from GameContext, read before anything is reset, then resets
                    // its time sum, recomputes the remaining time and restarts the building's
                    // countdown with it. Any other code leaves all state unchanged.
                    int errorcode = transaction.getResponse().getField(FieldType.ResponseCode)
                            .getByte();
                    if (errorcode == 0) {
                        if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.farm) {
                            // 食物
                            GameContext.getGameEventDispatcher().dispatchEvent(
                                    GameEvent.hand_harvest_food,
                                    GameContext.mCurrentFarmHarvestNum);
                            AndLog.d(TAG, "GameContext.mCurrentFarmHarvestNum0="
                                    + GameContext.mCurrentFarmHarvestNum);
                            GameContext.mFarmTimeSum = 43200;
                            GameConfigs.getBuildingTypeLeftTime(BuildingSprite.this.mBuilding);
                            AndLog.d(TAG, "GameContext.mCurrentFarmHarvestNum1="
                                    + GameContext.mCurrentFarmHarvestNum);
                            BuildingSprite.this.mBuilding
                                    .updateCountdownTime(GameContext.mFarmTimeLeft);
                        } else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.bank)
                        {
                            // 银两
                            GameContext.getGameEventDispatcher().dispatchEvent(
                                    GameEvent.hand_harvest_gold,
                                    GameContext.mCurrentBankHarvestNum);
                            AndLog.d(TAG, "GameContext.mCurrentBankHarvestNum0="
                                    + GameContext.mCurrentBankHarvestNum);
                            GameContext.mBankTimeSum = 43200;
                            GameConfigs.getBuildingTypeLeftTime(BuildingSprite.this.mBuilding);
                            AndLog.d(TAG, "GameContext.mCurrentBankHarvestNum1="
                                    + GameContext.mCurrentBankHarvestNum);
                            BuildingSprite.this.mBuilding
                                    .updateCountdownTime(GameContext.mBankTimeLeft);
                        } else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.barrack)
                        {
                            // 将领
                            GameContext.getGameEventDispatcher().dispatchEvent(
                                    GameEvent.hand_harvest_army,
                                    GameContext.mCurrentBarrackHarvestNum);
                            AndLog.d(TAG, "GameContext.mBarrackTimeSum0="
                                    + GameContext.mBarrackTimeSum);
                            GameContext.mBarrackTimeSum = 43200;
                            GameConfigs.getBuildingTypeLeftTime(BuildingSprite.this.mBuilding);
                            AndLog.d(TAG, "GameContext.mBarrackTimeSum1="
                                    + GameContext.mBarrackTimeSum);
                            BuildingSprite.this.mBuilding
                                    .updateCountdownTime(GameContext.mBarrackTimeLeft);
                        }
                        else if (BuildingSprite.this.mBuilding.getBuildingType() == BuildingType.peachGarden)
                        {
                            // exp
                            GameContext.getGameEventDispatcher().dispatchEvent(
                                    GameEvent.hand_harvest_exp,
                                    GameContext.mCurrentPeachHarvestNum);
                            AndLog.d(TAG, "GameContext.mPeachTimeSum0="
                                    + GameContext.mPeachTimeSum);
                            GameContext.mPeachTimeSum = 43200;
                            GameConfigs.getBuildingTypeLeftTime(BuildingSprite.this.mBuilding);
                            AndLog.d(TAG, "GameContext.mPeachTimeSum1="
                                    + GameContext.mPeachTimeSum);
                            BuildingSprite.this.mBuilding
                                    .updateCountdownTime(GameContext.mPeachTimeLeft);
                        }
                    }
                }

                @Override
                public void onSendFailed(Transaction transaction) {
                    // Send failures are only logged; the pending count and countdown stay as they
                    // were, so another tap can try again.
                    AndLog.d(TAG, "收获请求发送失败");
                }

            };

            // NotConnectedException covers a drop between the isConnected check and the send; it
            // is logged and the harvest is not retried.
            try {
                client.sendRequest(request);
            } catch (LRSGClient.NotConnectedException e) {
                AndLog.d(TAG, "联网不成");
                e.printStackTrace();
            }
        }
    }
}
