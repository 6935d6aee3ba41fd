/*
 * Runs the equipment strengthening panel: the player picks a main card and sometimes a vice card
 * from three bag lists (hair, eye and mouth tabs), previews the resulting level and gold cost, and
 * confirms. Slot state sits in mMainEquip, mViceEquip and mTempTabIndex, which the handlers share.
 * Rare-1 mains and other mains below level 100 take no vice card and gain experience from a
 * table-generated equip instead. Results are written to the equip, the avatar, the equip database
 * and the package, gold is deducted, and game events tell other views to refresh. The constructor
 * builds no tab hosts, so createOrRefreshTabHost must run before any bag interaction.
 */
package com.valmetor.game.uc.item;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.EquipLevelUpDialog;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.EquipLevelUpTable;
import com.valmetor.game.uc.persistance.PriceData;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulSigns;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.DressUpTabHost;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.LRSGDialog.DialogListener;
import com.valmetor.game.uc.ui.LRSGRichText;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.NumberEntity.Color;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class DressUpSyntheticView extends AndviewContainer implements GameEventListener {
    private static final String TAG = "DressUpSyntheticView";

    /**
     * Width and height of the container built by createExpInfo, which sits inside
     * mMiddleBackground at PROGRESS_PAN_POS.
     */
    private static final float[] EXP_INFO_SIZE = { 430, 180 };

    /**
     * Position of the main slot thumbnail; showMenu places its main copy here too, and the vice
     * fly animation ends at this x of 32.
     */
    private static final float[] MAIN_EQUIP_POS = { 32, 84 };
    /**
     * Position of the vice slot; the fly animation starts at its x of 192 and passes 132 and 94
     * before reaching the main slot's x.
     */
    private static final float[] VICE_EQUIP_POS = { 192, 84 };

    private static final float[] PROGRESS_PAN_POS = { 345, 69 };
    /**
     * Top-left of the exp bar viewport inside expInfoBackground; the progress light is placed at
     * this x plus the current bar width, 28 px above this y.
     */
    private static final float[] EXP_VIEWPORT_POS = { 40, 70 };

    private ResourceFacade mResource;

    /**
     * Slot copy of the chosen main card, separate from the bag card that stays in the list; null
     * means no main is chosen, and most handlers branch on that.
     */
    private EquippedThumbnails mMainEquip;
    /**
     * Slot copy of the chosen vice card; null while the vice slot is empty.
     */
    private EquippedThumbnails mViceEquip;
    private EquippedThumbnails tempSec;
    private AndviewContainer expInfoBackground;
    private AndviewContainer mMenu;
    /**
     * Index 0 shows the arrow rotated 180 degrees and scrolls the list by +140; index 1 scrolls by
     * -140.
     */
    private AnimButton[] mDirectionButtons = new AnimButton[2];
    private AndTabHost mBagTabhost;
    private AndTabHost mStoreTabhost;
    /**
     * Top-left shared by the bag and store tab hosts, which sit on top of each other and only swap
     * visibility.
     */
    private float[] mTabhostPosition = { 55, 260 };
    /**
     * Per direction button: x, y, width and height.
     */
    private float[][] mDirectionInfo = { { 7, 359, 42, 58 }, { 611, 359, 43, 58 } };
    /**
     * Scene opened by showMenu; tapping the copy of the tapped card inside it backs out of this
     * scene.
     */
    private Scene mChangeScene;
    /**
     * Scene the close button returns to; when null it returns to the home scene instead.
     */
    private Scene mBackScene;
    /**
     * Bag cards per tab: index 0 hair, 1 eye, 2 mouth, as filled by initBagEquips. In the reuse
     * path of createOrRefreshTabHost this array is replaced by the one the cached adapter returns.
     */
    private ArrayList<EquippedThumbnails>[] mBagEquips = new ArrayList[3];
    /**
     * Store cards per tab, built by initStoreEquips from price lists; each tap opens a purchase
     * dialog.
     */
    private ArrayList<EquippedThumbnails>[] mStoreEquips = new ArrayList[3];
    private SplashAnimButton syntheticButton;
    private AnimButton mBagAndStore;
    private Sprite mBagIcon, mStoreIcon;
    /**
     * Main equip's current exp and the exp needed for its level, written only by setExps and read
     * by getExpWidth.
     */
    private int mEquipExp;
    private int mEquipLevelUpExp;
    /**
     * Full width of the exp bar sprite; getExpWidth scales into it and caps at it, and percentages
     * divide by it.
     */
    private float mEquipExpWidth;
    private AndviewContainer mEquipExpSprite;
    /**
     * Clips the bar sprite; its width is the visible fill and is the value the animations grow
     * step by step.
     */
    private Viewport mFusionBarViewport;
    private Sprite mOpenBag, mGoStore;
    /**
     * Amount charged on success: getGoldCost from judgeSynthetic, or getMoneyCost when gold falls
     * short. Read by playSuccAnim, playSuccAnim3, doSynthetic and updateResource, so it must be
     * set before those run.
     */
    private int cost;
    private Sprite coinSprite;
    private Text levelExpText;
    private Sprite levelSprite;
    private NumberEntity fromLVNumberEntity;
    private NumberEntity toLVNumberEntity;
    private NumberEntity goldCostNumberEntity;
    private Sprite arraySprite;
    private Sprite arrowToMainEquip;
    /**
     * Slot markers: 0 and 1 carry the main label, 2 and 3 the vice label. An entity has only one
     * parent, so one of each pair marks the bag card and the other the slot copy.
     */
    private AndviewContainer[] mFlags = new AndviewContainer[4];
    /**
     * Tab index of the list the main card came from, or -1 when no main is set. doThumbnailClick
     * only accepts cards from this tab, and updateSyntheticEquips edits mBagEquips at this index.
     */
    private int mTempTabIndex = -1;
    private final float[] mBagAndStorePosition = { 650, 315 };

    /**
     * True while the bag tab host is shown, false while the store host is shown.
     */
    private boolean mIsBag;
    private ChangeableText chooseConsumingEquipText;
    private Sprite equipLight;
    private Sprite exProgressLight;

    /**
     * Pieces of the rate readout, laid out left to right as current%, then (+add%) when a vice is
     * set; createMainEquip and createViceEquip chain their x positions from
     * mCurrentSysthicRateNumber.
     */
    private ColorfulSigns mCurrentSysthicRateNumber;
    private ColorfulSigns mColorPercentLeft;
    private ColorfulSigns mColorLeftBrack;
    private ColorfulSigns mColorPlus;
    private ColorfulSigns mColorAddRateNumber;
    private ColorfulSigns mColorPercentRight;
    private ColorfulSigns mColorRightBrack;
    /**
     * Bar width before a one-key run changes the main's exp; playSuccAnim2 animates from this
     * width to the new one.
     */
    private float originExpWidth = 0;
    private LightEffect mNeonLight = new LightEffect(10);
    /**
     * Cards eaten by doOneKeySynthetic; playSuccAnim2 shows the last one in the vice slot, and
     * updateSyntheticEquips removes them from the bag list and then clears this list.
     */
    private ArrayList<Equip> consumeEquips = new ArrayList<Equip>();
    private EquipLevelUpTable mEquipLevelUpTable;
    /**
     * Avatar level read once in the constructor; doThumbnailClick and the one-key dialog text use
     * it, while the other checks read the live avatar level.
     */
    private int userLevel;
    private AndviewContainer mMiddleBackground;

    private SplashAnimButton oneKeySyntheticButton;
    /**
     * Level cap for rare-1 one-key runs, and the level below which non-rare-1 mains take no vice
     * card.
     */
    private static final int C_EQUIP_ONE_KEY_MAX_LEVEL = 100;

    public AndviewContainer strengthenEquipCard, strengthenEquipButton;

    /**
     * Builds the static parts of the panel; the tab hosts are attached later by
     * createOrRefreshTabHost. createsyntheticButton must run before createOneKeySyntheticButton,
     * which places itself using syntheticButton's width, and createExpInfo must run before
     * anything touches the bar, coin or level sprites.
     */
    public DressUpSyntheticView() {
        GameContext.toast(International.getString(R.string.loading));
        mResource = GameContext.getResourceFacade();
        // Registers this view so onEvent receives game events from the dispatcher.
        GameContext.getGameEventDispatcher().registerListener(this);
        mIsBag = true;
        mEquipLevelUpTable = GameContext.getConfigTableFacade().EquipLevelUpTable;
        initBackground();
        mMiddleBackground = UiTools.getEquipSyntheticInfo();
        mMiddleBackground.attachChild(createExpInfo());
        mMiddleBackground.setPosition(PROGRESS_PAN_POS[0], PROGRESS_PAN_POS[1]);
        attachChild(mMiddleBackground);
        userLevel = GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level);
        createFlags();
        createDirectionButtons();
        createBagAndStoreButton();
        createsyntheticButton();
        createOneKeySyntheticButton();
        initColorfulNumber();
    }

    /**
     * When enabled, loops a pulse that shrinks the synthetic button to 0.8 and back over 0.2 s
     * each way around its centre. Disabling clears the loop and restores scale 1 about the same
     * centre, so a pulse stopped midway does not leave the button shrunk.
     */
    public void setSyntheticButtonZoomable(boolean enable) {
        if (enable) {
            IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
                    new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1f, 0.8f,
                            syntheticButton.getWidth() / 2,
                            syntheticButton.getHeight() / 2), new ScaleAtModifier(0.2f, 0.8f, 1f,
                            syntheticButton.getWidth() / 2, syntheticButton.getHeight() / 2)));
            syntheticButton.registerEntityModifier(mPrizeBoxEnableModifier);
        } else {
            syntheticButton.clearEntityModifiers();
            syntheticButton.setScaleCenter(syntheticButton.getWidth() / 2,
                    syntheticButton.getHeight() / 2);
            syntheticButton.setScale(1f);
        }

    }

    public void setBackScene(Scene backScene) {
        mBackScene = backScene;
    }

    /**
     * Returns the panel to the bag on tab 0 and scrolls all six list views back to x 0. It reads
     * both tab hosts, so createOrRefreshTabHost must have run first.
     */
    public void initThumbnailList() {
        if (!mIsBag) {
            mBagAndStore.setContent(mGoStore);
            mStoreTabhost.setVisible(false);
            mBagTabhost.setVisible(true);
            unRegisterTouchArea(mStoreTabhost);
            registerTouchArea(mBagTabhost);
            mBagTabhost.setSelected(0);
            mIsBag = true;
        } else if (mBagTabhost.getCurrentIndex() != 0) {
            mBagTabhost.setSelected(0);
        }
        ((AndListView) mBagTabhost.getTabHostAdapter().getContent(0)).setX(0);
        ((AndListView) mBagTabhost.getTabHostAdapter().getContent(1)).setX(0);
        ((AndListView) mBagTabhost.getTabHostAdapter().getContent(2)).setX(0);
        ((AndListView) mStoreTabhost.getTabHostAdapter().getContent(0)).setX(0);
        ((AndListView) mStoreTabhost.getTabHostAdapter().getContent(1)).setX(0);
        ((AndListView) mStoreTabhost.getTabHostAdapter().getContent(2)).setX(0);
    }

    /**
     * Creates the seven hidden signs of the rate readout, all at 0,0 until a main is chosen. Each
     * static ColorfulSigns switch is set right before one construction, so the order of setters
     * and constructors here matters.
     */
    private void initColorfulNumber() {
        mCurrentSysthicRateNumber = new ColorfulSigns("jm_equipmentlv_");
        // Anchor of the readout; every other sign is positioned from this one when shown.
        mCurrentSysthicRateNumber.setPosition(508, 144);
        mCurrentSysthicRateNumber.setVisible(false);
        attachChild(mCurrentSysthicRateNumber);

        ColorfulSigns.setIfShowPercent(true);
        mColorPercentLeft = new ColorfulSigns("jm_equipmentlv_");
        mColorPercentLeft.setPosition(0, 0);
        mColorPercentLeft.setVisible(false);
        attachChild(mColorPercentLeft);

        ColorfulSigns.setIfShowLeftBracket(true);
        mColorLeftBrack = new ColorfulSigns("jm_equipmentlv_");
        mColorLeftBrack.setPosition(0, 0);
        mColorLeftBrack.setVisible(false);
        attachChild(mColorLeftBrack);

        ColorfulSigns.setIfShowPlus(true);
        mColorPlus = new ColorfulSigns("jm_equipmentlv_");
        mColorPlus.setPosition(0, 0);
        mColorPlus.setVisible(false);
        attachChild(mColorPlus);

        mColorAddRateNumber = new ColorfulSigns("jm_equipmentlv_");
        mColorAddRateNumber.setPosition(0, 0);
        mColorAddRateNumber.setVisible(false);
        attachChild(mColorAddRateNumber);

        ColorfulSigns.setIfShowPercent(true);
        mColorPercentRight = new ColorfulSigns("jm_equipmentlv_");
        mColorPercentRight.setPosition(0, 0);
        mColorPercentRight.setVisible(false);
        attachChild(mColorPercentRight);

        ColorfulSigns.setIfShowRightBracket(true);
        mColorRightBrack = new ColorfulSigns("jm_equipmentlv_");
        mColorRightBrack.setPosition(0, 0);
        mColorRightBrack.setVisible(false);
        attachChild(mColorRightBrack);
    }

    /**
     * Draws the fixed backdrop: the lower panel behind the tab hosts, two empty card slots with
     * centered prompts, the arrow between them and the main and vice labels.
     */
    private void initBackground() {
        // 紧靠底部的背景
        AndviewContainer bg2 = UiTools
                .getRect(784, 166, "gray.png", "gray_x.png", "gray_y.png", new float[] { 124, 124,
                        124 });
        bg2.setPosition(8, 310);
        attachChild(bg2);

        Sprite bg3 = new Sprite(53, 316, 556, 152, mResource.getTextureRegion("caseback.png"));
        attachChild(bg3);

        Sprite bg4 = new Sprite(48, 315, 565, 156, mResource.getTextureRegion("friend_border.png"));
        attachChild(bg4);

        Sprite emptyCard1 = new Sprite(25, 77, 149, 168, mResource.getTextureRegion("blankcard.png"));
        Sprite emptyCard2 = new Sprite(185, 77, 149, 168,
                mResource.getTextureRegion("blankcard.png"));

        Text chooseStrengtheningEquipText = new Text(0, 0, ResourceFacade.font_white_22,
                International.getString(R.string.choose_the_strengthening_equip));
        // ChangeableText with room for 50 characters, because createMainEquip, doThumbnailClick
        // and the main slot's listener replace its text.
        chooseConsumingEquipText = new ChangeableText(0, 0, ResourceFacade.font_white_22,
                International.getString(R.string.choose_the_consuming_equip), 50);
        // Centers each prompt in its 149x168 card: x = 74.5 - textWidth / 2, y = 84 - textHeight /
        // 2, relative to the card it is attached to.
        chooseConsumingEquipText.setPosition(
                emptyCard2.getWidth() / 2 - chooseConsumingEquipText.getWidth() / 2,
                emptyCard2.getHeight() / 2 - chooseConsumingEquipText.getHeight() / 2);
        chooseStrengtheningEquipText.setPosition(
                emptyCard1.getWidth() / 2 - chooseStrengtheningEquipText.getWidth() / 2,
                emptyCard1.getHeight() / 2 - chooseStrengtheningEquipText.getHeight() / 2);
        emptyCard1.attachChild(chooseStrengtheningEquipText);
        emptyCard2.attachChild(chooseConsumingEquipText);

        // Scaled from its top-left so it stays anchored at 170,146.
        arrowToMainEquip = new Sprite(170, 146, mResource.getTextureRegion("jm_arrow1.png"));
        arrowToMainEquip.setScaleCenter(0, 0);
        arrowToMainEquip.setScale(0.8f);

        attachChild(emptyCard1);
        attachChild(emptyCard2);
        attachChild(arrowToMainEquip);

        Sprite mainSpriteText = new Sprite(43, 94, mResource.getTextureRegion("jm_fusion_main.png"));
        Sprite mainSpriteBg = new Sprite(37, 89, mResource.getTextureRegion("markbg.png"));
        Sprite viceSpriteText = new Sprite(203, 94, mResource.getTextureRegion("jm_fusion_sec.png"));
        Sprite viceSpriteBg = new Sprite(197, 89, mResource.getTextureRegion("markbg.png"));

        attachChild(mainSpriteBg);
        attachChild(viceSpriteBg);
        attachChild(mainSpriteText);
        attachChild(viceSpriteText);

    }

    /**
     * Builds a close button that leaves the panel and then empties the slots;
     * deleteMainEquip(true) also drops the vice when both are set. The caller attaches the
     * returned button.
     */
    private AnimButton createCloseButton() {
        AnimButton closeButton = new AnimButton(55, 54) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
                if (mBackScene != null) {
                    GameContext.setCurrentScene(mBackScene);
                } else {
                    GameContext.setCurrentScene(GameContext.mHomeScene);
                }
                if (mMainEquip != null && mViceEquip != null) {
                    deleteMainEquip(true);
                } else if (mMainEquip != null) {
                    deleteMainEquip(false);
                }
            }
        };
        closeButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_close.png")));
        closeButton.setPosition(739, 6);
        registerTouchArea(closeButton);
        return closeButton;
    }

    /**
     * Single strengthening button. Clicking stops its pulse, then gates on a live avatar level of
     * 5 before judgeSynthetic checks slots and gold.
     */
    private void createsyntheticButton() {
        syntheticButton = new SplashAnimButton(127, 50) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                MyMusicManager.getInstance().play(MyMusicManager.CLICK_SYNTHETIC_BUTTON);
                setSyntheticButtonZoomable(false);
                if (GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level) < 5) {
                    GameContext.toast("此功能5级开放");
                } else {
                    judgeSynthetic();
                }
            }
        };
        syntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
        syntheticButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.do_synthetic)));
        syntheticButton.setPosition(648, 255);
        registerTouchArea(syntheticButton);
        attachChild(syntheticButton);
    }

    /**
     * One-key button. A rare-1 main must be under C_EQUIP_ONE_KEY_MAX_LEVEL, any main must be
     * under the avatar level, and gold must cover one getGoldCost step. Mains below 100 go
     * straight to the confirmation dialog, while others at 100 or more also need a free rare-1 or
     * rare-2 card in the current tab and a usable vice.
     */
    private void createOneKeySyntheticButton() {
        oneKeySyntheticButton = new SplashAnimButton(127, 50) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                MyMusicManager.getInstance().play(MyMusicManager.CLICK_SYNTHETIC_BUTTON);
                if (GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level) < 5) {
                    GameContext.toast("此功能5级开放");
                } else {
                    //如果主要强化为C
                    if (mMainEquip != null && mMainEquip.getEquip().getRare() == 1) {
                        if (mMainEquip.getEquip().getLevel() >= C_EQUIP_ONE_KEY_MAX_LEVEL) {
                            GameContext.toast(International.getString(R.string.c_equip_levelup_max_level, C_EQUIP_ONE_KEY_MAX_LEVEL));
                        } else {
                            if (mMainEquip.getEquip().getLevel() >= GameContext.getUser()
                                    .getAvatarFigure().getAttrib(Attrib.level)) {
                                GameContext.toast(International.getString(R.string.equip_level_max));
                            } else {
                                // Only one step's price is checked here; the full charge is taken
                                // during the run.
                                int goldCost = getGoldCost();
                                if (GameResourceProxy.getInstance().getGameResource(
                                        GameResourceType.gold) < goldCost) {
                                    // Stores the money-equivalent cost (gold / 25) before opening
                                    // the quick-buy dialog, when the game provides one.
                                    cost = getMoneyCost();
                                    QuickBuyResourceDialog dialog = GameContext
                                            .getGoldQuickBuyDialog();
                                    if(dialog != null) {
                                        dialog.show();
                                    }
                                } else {
                                    showOneKeySyntheticDialog(International.getString(R.string.one_key_synthetic_dialog_content2, C_EQUIP_ONE_KEY_MAX_LEVEL));
                                }
                            }
                        }
                    } else if (mMainEquip != null
                            && mMainEquip.getEquip().getLevel() < C_EQUIP_ONE_KEY_MAX_LEVEL
                            && mMainEquip.getEquip().getRare() != 1) {
                        // Non-rare-1 mains below C_EQUIP_ONE_KEY_MAX_LEVEL: the same checks as the
                        // rare-1 branch, without its level cap.
                        if (mMainEquip.getEquip().getLevel() >= GameContext.getUser()
                                .getAvatarFigure().getAttrib(Attrib.level)) {
                            GameContext.toast(International.getString(R.string.equip_level_max));
                        } else {
                            int goldCost = getGoldCost();
                            if (GameResourceProxy.getInstance().getGameResource(
                                    GameResourceType.gold) < goldCost) {
                                cost = getMoneyCost();
                                QuickBuyResourceDialog dialog = GameContext
                                        .getGoldQuickBuyDialog();
                                if(dialog != null) {
                                    dialog.show();
                                }
                            } else {
                                showOneKeySyntheticDialog(International.getString(R.string.one_key_synthetic_dialog_content, userLevel, C_EQUIP_ONE_KEY_MAX_LEVEL));
                            }
                        }
                    } else if (mMainEquip == null) {
                        MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                        GameContext.toast(International.getString(R.string.synthetic_no_main_equip));
                    } else {
                        // Reached only for non-rare-1 mains at level 100 or more, which consume
                        // real bag cards.
                        if (mMainEquip.getEquip().getLevel() < GameContext.getUser()
                                .getAvatarFigure().getAttrib(Attrib.level)) {
                            int goldCost = getGoldCost();
                            boolean isCanSynthetic = false;
                            // Sorting from 0 puts rarer cards first; reversing then leaves rare 1
                            // at the front, so the scan below can stop at the first rare-3 card.
                            // Both calls reorder the live tab list in place. Example: rares [3, 2,
                            // 1] after sort and reverse become [1, 2, 3], and a free rare-1 card
                            // at index 0 sets the flag at once.
                            ArrayList<EquippedThumbnails> equippedThumbnails = mBagEquips[mBagTabhost
                                    .getCurrentIndex()];
                            sortEquips(equippedThumbnails, 0);
                            Collections.reverse(equippedThumbnails);
                            for (EquippedThumbnails equippedThumbnail : equippedThumbnails) {
                                if (equippedThumbnail.getEquip().getRare() < 3
                                        && equippedThumbnail.getEquip().getUserId() == 10000) {
                                    isCanSynthetic = true;
                                    break;
                                } else if (equippedThumbnail.getEquip().getRare() >= 3) {
                                    break;
                                }
                            }
                            if (isCanSynthetic) {
                                // The vice must be present and have no equip target before gold is
                                // checked.
                                if (mViceEquip == null) {
                                    createNoViceEquipDialog();
                                } else if (mViceEquip.getEquip().getEquipTarget() != null) {
                                    showEquipDialog(R.string.synthetic, new DialogListener(), International.getString(R.string.synthetic_vice_equip_error),
                                            null);
                                } else if (GameResourceProxy.getInstance().getGameResource(
                                        GameResourceType.gold) < goldCost) {
                                    cost = getMoneyCost();
                                    QuickBuyResourceDialog dialog = GameContext
                                            .getGoldQuickBuyDialog();
                                    if(dialog != null) {
                                        dialog.show();
                                    }
                                } else {
                                    showOneKeySyntheticDialog(International.getString(R.string.one_key_synthetic_dialog_content, userLevel, C_EQUIP_ONE_KEY_MAX_LEVEL));
                                }
                            } else {
                                GameContext.toast("无同类1级C、B级装备，无法进行一键强化！");
                            }
                        } else {
                            GameContext.toast(International.getString(R.string.equip_level_max));
                        }
                    }
                }
            }
        };
        oneKeySyntheticButton.setNormalBg(new Sprite(0, 0, mResource
                .getTextureRegion("jm_button.png")));
        oneKeySyntheticButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.onekey_synthetic)));
        // Sits one button width left of x 640: 640 - 127 = 513.
        oneKeySyntheticButton.setPosition(640 - syntheticButton.getWidth(), 255);
        registerTouchArea(oneKeySyntheticButton);
        attachChild(oneKeySyntheticButton);
    }

    /**
     * Confirmation dialog showing the main card and the given text. It needs mMainEquip set both
     * when shown and when OK is pressed.
     */
    private void showOneKeySyntheticDialog(String contentStr) {
        AndviewContainer content = new AndviewContainer(433, 289);
        Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, contentStr);
        messageText.setPosition(207, 67);
        EquippedThumbnails equippedThumbnails = new EquippedThumbnails(mMainEquip.getEquip());
        equippedThumbnails.setPosition(60, 61);
        content.attachChild(equippedThumbnails);
        content.attachChild(messageText);

        LRSGDialog dialog = new LRSGDialog(International.getString(R.string.onekey_synthetic), content, International.getString(R.string.start_synthetic),
                true);
        dialog.setListener(new DialogListener() {
            @Override
            public void onOkClicked() {
                GameContext.toast("开始强化");
                // Rare-1 mains and mains below C_EQUIP_ONE_KEY_MAX_LEVEL run the generated-equip
                // loop; only other mains consume bag cards in doOneKeySynthetic.
                if (mMainEquip.getEquip().getRare() == 1) {
                    doCRareOneKeySynthetic();
                } else {
                    if (mMainEquip.getEquip().getLevel() < C_EQUIP_ONE_KEY_MAX_LEVEL) {
                        doCRareOneKeySynthetic();
                    } else {
                        doOneKeySynthetic();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds the exp panel: the bar viewport, the cost label and the coin, level and arrow
     * sprites, which stay hidden until a main or vice is chosen. expInfoBackground, the bar sprite
     * and its full width are kept in fields that the animations use.
     */
    private AndviewContainer createExpInfo() {
        expInfoBackground = new AndviewContainer(EXP_INFO_SIZE[0], EXP_INFO_SIZE[1]);
        expInfoBackground.setPosition(0, 0);

        AndviewContainer bg1 = UiTools
                .getRect(358, 40, "blackgray.png", "blackgray_x.png", "blackgray_y.png",
                        new float[] { 79, 79, 81 });
        // The dark frame sits 4 px up and left of the bar viewport.
        bg1.setPosition(EXP_VIEWPORT_POS[0] - 4, EXP_VIEWPORT_POS[1] - 4);
        expInfoBackground.attachChild(bg1);

        levelExpText = new Text(15, 16, ResourceFacade.font_white_22, International.getString(R.string.synthetic_upgrade_need_exp));
        expInfoBackground.attachChild(levelExpText);

        mEquipExpSprite = UiTools.getEquipSyntheticBar();
        // The viewport starts at the bar's full size; afterwards only its width changes, to show
        // the fill.
        mFusionBarViewport = new Viewport(mEquipExpSprite.getWidth(), mEquipExpSprite.getHeight(),
                mEquipExpSprite, false);
        // Captured once; all fill and percentage math divides by this width.
        mEquipExpWidth = mEquipExpSprite.getWidth();
        mFusionBarViewport.setPosition(EXP_VIEWPORT_POS[0], EXP_VIEWPORT_POS[1]);
        expInfoBackground.attachChild(mFusionBarViewport);

        // Sets the initial fill from whatever the bar fields hold; createMainEquip and
        // deleteMainEquip set it again later.
        mFusionBarViewport.setWidth(getExpWidth());

        Text properText = new Text(21, 127, ResourceFacade.font_white_22, International.getString(R.string.synthetic_cost));
        expInfoBackground.attachChild(properText);

        coinSprite = new Sprite(143, 115, mResource.getTextureRegion("tb036.png"));
        coinSprite.setVisible(false);
        expInfoBackground.attachChild(coinSprite);

        levelSprite = new Sprite(19, 17, mResource.getTextureRegion("jm_avatarlv.png"));
        levelSprite.setScaleCenter(0, 0);
        levelSprite.setScale(0.75f);
        levelSprite.setVisible(false);
        expInfoBackground.attachChild(levelSprite);

        arraySprite = new Sprite(155, 20, mResource.getTextureRegion("arrow_red.png"));
        arraySprite.setVisible(false);
        expInfoBackground.attachChild(arraySprite);

        return expInfoBackground;
    }

    /**
     * Two scroll arrows sharing one texture; the loop index is copied to a final local so each
     * click handler passes its own value to directionClick.
     */
    private void createDirectionButtons() {
        TextureRegion directionRegion = mResource.getTextureRegion("jm_arrow.png");
        for (int i = 0; i < mDirectionButtons.length; ++i) {
            final int index = i;
            Sprite sprite = new Sprite(0, 0, directionRegion);
            if (i == 0) {
                sprite.setRotation(180f);
            }
            mDirectionButtons[i] = new AnimButton(mDirectionInfo[i][2], mDirectionInfo[i][3]) {
                @Override
                protected void onClick(AndButton3 andButton3) {
                    MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
                    directionClick(index);
                }
            };
            mDirectionButtons[i].setNormalBg(sprite);
            mDirectionButtons[i].setContent(sprite);
            mDirectionButtons[i].setPosition(mDirectionInfo[i][0], mDirectionInfo[i][1]);

            registerTouchArea(mDirectionButtons[i]);
            attachChild(mDirectionButtons[i]);
        }
    }

    /**
     * Attaches the bag and store tab hosts. When GameContext already caches a pair, they are moved
     * here on the update thread, this view adopts their card lists and every card's listener is
     * rebound; otherwise both are built from initEquips and cached. Touch areas and tab listeners
     * are set on both paths.
     */
    public void createOrRefreshTabHost() {
        AndTabHost[] mEquipTabHosts = GameContext.getDressUpTabHosts();
        mBagTabhost = mEquipTabHosts[0];
        mStoreTabhost = mEquipTabHosts[1];

        if (mBagTabhost != null) {

            // Scene-graph changes run on the engine update thread; the lists are assigned inside
            // the runnable, so mBagEquips still holds the old arrays until it runs.
            GameContext.getEngine().runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    mBagTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);
                    mStoreTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);
                    // Detaching first frees the cached hosts from whatever parent held them
                    // before, so they can be attached here.
                    mBagTabhost.detachSelf();
                    mStoreTabhost.detachSelf();

                    // From here mBagEquips is whatever array the adapter returns, so list edits in
                    // this class act on the tab contents.
                    mBagEquips = ((DressUpTabHost) mBagTabhost.getTabHostAdapter())
                            .getEquippedThumbnails();
                    mStoreEquips = ((DressUpTabHost) mStoreTabhost.getTabHostAdapter())
                            .getEquippedThumbnails();
                    sortBagEquips();
                    attachChild(mBagTabhost);
                    mBagTabhost.setVisible(true);
                    mStoreTabhost.setVisible(false);
                    attachChild(mStoreTabhost);
                    mBagTabhost.setSelected(0);
                    ((AndButton3) mBagTabhost.getTabs()[0]).setSelected(true);
                    mIsBag = true;

                    mBagAndStore.setContent(mGoStore);
                    mBagIcon.setVisible(true);
                    mStoreIcon.setVisible(false);
                }
            });
            // Runs right away without waiting for the runnable, and reads the lists straight from
            // the adapters.
            refreshEquipCardListener();
        } else {
            initEquips();
            // Fresh path: initEquips fills mBagEquips and mStoreEquips first, and the new hosts
            // are built on them.
            mBagTabhost = new AndTabHost(AndTabHost.Align.top, new DressUpTabHost(
                    mBagEquips), 80, 0);
            ((AndButton3) mBagTabhost.getTabs()[0]).setSelected(true);
            mBagTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);
            sortBagEquips();
            attachChild(mBagTabhost);

            mStoreTabhost = new AndTabHost(AndTabHost.Align.top, new DressUpTabHost(
                    mStoreEquips), 80, 0);
            ((AndButton3) mStoreTabhost.getTabs()[0]).setSelected(true);
            mStoreTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);
            mStoreTabhost.setVisible(false);
            attachChild(mStoreTabhost);

            // Cached so a later view reuses these hosts instead of rebuilding the card lists.
            GameContext.setDressUpTabHosts(mBagTabhost, mStoreTabhost);
        }
        registerTouchArea(mBagTabhost);
        registerTouchArea(mStoreTabhost);

        // 绑定事件
        mBagTabhost.setTabListener(new AndTabHost.TabListener() {
            @Override
            public void onSelectedTabChanged(AndviewContainer tab, int index) {
                // Keeps exactly one tab button highlighted.
                for (AndviewContainer temp : mBagTabhost.getTabs()) {
                    ((AndButton3) temp).setSelected(false);
                }
                ((AndButton3) tab).setSelected(true);
                // A lone main stays only if the new tab is its own position's tab (hair 0, eye 1,
                // mouth 2); an eye main survives switching to tab 1 but not to tab 2. With a vice
                // set, both slots are cleared on any switch.
                if (mMainEquip != null && mViceEquip == null) {
                    int tempIndex = 0;
                    if (mMainEquip.getEquip().getPosition() == AvatarFigure.Position.hair) {
                        tempIndex = 0;
                    } else if (mMainEquip.getEquip().getPosition() == AvatarFigure.Position.eye) {
                        tempIndex = 1;
                    } else if (mMainEquip.getEquip().getPosition() == AvatarFigure.Position.mouth) {
                        tempIndex = 2;
                    }
                    if (tempIndex != index) {
                        deleteMainEquip(false);
                    }
                } else if (mMainEquip != null && mViceEquip != null) {
                    deleteMainEquip(true);
                    deleteViceEquip();
                }
                // Re-pins and re-sorts the newly selected tab.
                sortBagEquips();
            }
        });

        mStoreTabhost.setTabListener(new AndTabHost.TabListener() {
            @Override
            public void onSelectedTabChanged(AndviewContainer tab, int index) {
                for (AndviewContainer view : mStoreTabhost.getTabs()) {
                    ((AndButton3) view).setSelected(false);
                }
                ((AndButton3) tab).setSelected(true);
            }
        });
    }

    /**
     * Builds four 34x34 markers placed at 5,5 of whichever card they join; 0 and 1 use the main
     * label, 2 and 3 the vice label, each centered on its background.
     */
    private void createFlags() {
        for (int i = 0; i < mFlags.length; ++i) {
            if (i < 2) {
                Sprite spriteText = new Sprite(0, 0, mResource
                        .getTextureRegion("jm_fusion_main.png"));
                Sprite spriteBg = new Sprite(0, 0, mResource.getTextureRegion("markbg.png"));
                mFlags[i] = new AndviewContainer(34, 34);
                mFlags[i].attachChild(spriteBg);
                spriteText.setPosition((spriteBg.getWidth() - spriteText.getWidth()) / 2,
                        (spriteBg.getHeight() - spriteText.getHeight()) / 2);
                mFlags[i].attachChild(spriteText);
                mFlags[i].setPosition(5, 5);
            } else {
                Sprite spriteText = new Sprite(0, 0, mResource
                        .getTextureRegion("jm_fusion_sec.png"));
                Sprite spriteBg = new Sprite(0, 0, mResource.getTextureRegion("markbg.png"));
                mFlags[i] = new AndviewContainer(34, 34);
                mFlags[i].attachChild(spriteBg);
                spriteText.setPosition((spriteBg.getWidth() - spriteText.getWidth()) / 2,
                        (spriteBg.getHeight() - spriteText.getHeight()) / 2);
                mFlags[i].attachChild(spriteText);
                mFlags[i].setPosition(5, 5);
            }
        }
    }

    /**
     * Detaches each of the four markers that currently has a parent.
     */
    public void clearMainAndViceFlags() {
        for (int i = 0; i < mFlags.length; ++i) {
            if (mFlags[i] != null && mFlags[i].hasParent()) {
                mFlags[i].detachSelf();
            }
        }
    }

    /**
     * Bag/store toggle, locked below live avatar level 12. The button content shows the side a tap
     * goes to, and the corner icon shows the current side. Switching back to the bag re-sorts it.
     */
    private void createBagAndStoreButton() {
        mOpenBag = new Sprite(0, 0, mResource.getTextureRegion("tb049.png"));
        mGoStore = new Sprite(0, 0, mResource.getTextureRegion("tb050.png"));
        Sprite back = new Sprite(0, 0, mResource.getTextureRegion("tb050.png"));

        mBagIcon = new Sprite(0, 0, mResource.getTextureRegion("bag.png"));
        mStoreIcon = new Sprite(0, 0, mResource.getTextureRegion("store.png"));
        mStoreIcon.setVisible(false);

        attachChild(mBagIcon);
        mBagIcon.setPosition(23, 258);

        attachChild(mStoreIcon);
        mStoreIcon.setPosition(23, 258);

        mBagAndStore = new AnimButton(back.getWidth(), back.getHeight()) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                if (GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level) < 12) {
                    GameContext.toast("此功能12级开放");
                } else {
                    if (mIsBag) {
                        mIsBag = false;
                        mBagAndStore.setContent(mOpenBag);
                        mBagTabhost.setVisible(false);
                        mStoreTabhost.setVisible(true);
                        // The store opens on the same tab index the bag was on.
                        mStoreTabhost.setSelected(mBagTabhost.getCurrentIndex());
                        mBagIcon.setVisible(false);
                        mStoreIcon.setVisible(true);
                        // A main without a vice is dropped when the store opens; a full pair
                        // stays.
                        if (mMainEquip != null && mViceEquip == null) {
                            deleteMainEquip(false);
                        }
                    } else {
                        mIsBag = true;
                        mBagAndStore.setContent(mGoStore);
                        mStoreTabhost.setVisible(false);
                        mBagTabhost.setVisible(true);
                        mBagTabhost.setSelected(mStoreTabhost.getCurrentIndex());
                        sortBagEquips();
                        mBagIcon.setVisible(true);
                        mStoreIcon.setVisible(false);
                    }
                }
            }
        };

        mBagAndStore.setNormalBg(back);
        mBagAndStore.setContent(mGoStore);
        mBagAndStore.setPosition(mBagAndStorePosition[0], mBagAndStorePosition[1]);
        attachChild(mBagAndStore);
        registerTouchArea(mBagAndStore);
    }

    /**
     * Overlay shown when both slots are full and a third bag card is tapped. Under a half-black
     * mask it shows copies of the main and vice at their slot positions, the menu from createMenu,
     * and a copy of the tapped card over the original. Tapping the main copy makes the tapped card
     * the main, tapping the vice copy makes it the vice, and tapping the card copy cancels. Needs
     * mMainEquip and mViceEquip non-null.
     */
    private void showMenu(final EquippedThumbnails equippedThumbnails) {
        final AndviewContainer bg = new AndviewContainer(800, 800);
        float[] position = { 34, 140 };

        Rectangle mMaskRectangle = new Rectangle(0, 0, 800, 480);
        mMaskRectangle.setColor(0, 0, 0, 0.5f);
        bg.attachChild(mMaskRectangle);

        // createMenu sets mMenu, which the handlers below and the layout after them use.
        createMenu(equippedThumbnails, bg);

        final EquippedThumbnails tempMain = new EquippedThumbnails(mMainEquip.getEquip());
        tempMain.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

            @Override
            public void onClickedEquippedThumbnails() {
                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        detachChild(bg);
                        unRegisterTouchArea(bg);
                    }
                });
                mMenu.detachSelf();
                GameContext.getEngine().getScene().back();
                AndLog.d(TAG, "MainEquip id = " + mMainEquip.getEquip().getID());
                AndLog.d(TAG, "select Equip id = " + equippedThumbnails.getEquip().getID());
                deleteMainEquip(false);
                // A rare-1 main takes no vice, so the old vice is dropped before the new main is
                // built.
                if (equippedThumbnails.getEquip().getRare() == 1) {
                    deleteViceEquip();
                }
                createMainEquip(equippedThumbnails);
                // Rebuilding the vice slot re-runs its checks and preview against the new main.
                if (mViceEquip != null) {
                    createViceEquip(mViceEquip);
                }
            }
        });
        tempSec = new EquippedThumbnails(mViceEquip.getEquip());
        tempSec.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
            @Override
            public void onClickedEquippedThumbnails() {

                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        detachChild(bg);
                        unRegisterTouchArea(bg);
                    }
                });
                mMenu.detachSelf();
                GameContext.getEngine().getScene().back();
                createViceEquip(equippedThumbnails);
            }
        });

        tempMain.setPosition(MAIN_EQUIP_POS[0], MAIN_EQUIP_POS[1]);
        tempSec.setPosition(VICE_EQUIP_POS[0], VICE_EQUIP_POS[1]);

        bg.attachChild(tempMain);
        bg.attachChild(tempSec);
        bg.registerTouchArea(tempMain);
        bg.registerTouchArea(tempSec);

        mMenu.setPosition(position[0], position[1]);
        bg.attachChild(mMenu);

        EquippedThumbnails tempCurrent = new EquippedThumbnails(equippedThumbnails.getEquip());
        tempCurrent.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

            @Override
            public void onClickedEquippedThumbnails() {

                detachChild(bg);
                unRegisterTouchArea(bg);
                bg.detachChild(mMenu);
                mChangeScene.back();
            }
        });

        // Scene coordinates of the tapped card, so its copy lands exactly over it inside the
        // full-screen overlay.
        float[] positions = equippedThumbnails.convertLocalToSceneCoordinates(0, 0);
        tempCurrent.setPosition(positions[0], positions[1]);

        bg.attachChild(tempCurrent);
        bg.registerTouchArea(mMenu);
        bg.registerTouchArea(tempCurrent);

        registerTouchArea(bg);
        attachChild(bg);

        // Slot labels are drawn again on the overlay so they show above the mask.
        Sprite mainSpriteText = new Sprite(43, 94, mResource.getTextureRegion("jm_fusion_main.png"));
        Sprite mainSpriteBg = new Sprite(37, 89, mResource.getTextureRegion("markbg.png"));
        Sprite viceSpriteText = new Sprite(203, 94, mResource.getTextureRegion("jm_fusion_sec.png"));
        Sprite viceSpriteBg = new Sprite(197, 89, mResource.getTextureRegion("markbg.png"));

        bg.attachChild(mainSpriteBg);
        bg.attachChild(viceSpriteBg);
        bg.attachChild(mainSpriteText);
        bg.attachChild(viceSpriteText);

        // Pushes bg as a new scene over the current one at 0,0; the handlers above leave it
        // through back().
        mChangeScene = SceneUtil.showInNewScene(bg, bg, GameContext.getEngine().getScene(), 0, 0);
    }

    /**
     * Two-button menu for showMenu: the left button replaces the main with the tapped card, the
     * right one the vice. Both close the overlay first and read bg and the card through the
     * enclosing parameters; the container is kept in mMenu.
     */
    private void createMenu(final EquippedThumbnails equippedThumbnails,
            final AndviewContainer bg) {
        AnimButton mainButton = new AnimButton(128, 34) {

            @Override
            protected void onClick(AndButton3 andButton3) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                detachChild(bg);
                unRegisterTouchArea(bg);
                mMenu.detachSelf();
                GameContext.getEngine().getScene().back();
                AndLog.d(TAG, "MainEquip id = " + mMainEquip.getEquip().getID());
                AndLog.d(TAG, "select Equip id = " + equippedThumbnails.getEquip().getID());
                deleteMainEquip(false);
                createMainEquip(equippedThumbnails);
            }
        };

        setButton(mainButton, International.getString(R.string.click_to_change));

        AnimButton viceButton = new AnimButton(128, 34) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                detachChild(bg);
                unRegisterTouchArea(bg);
                bg.detachSelf();
                mMenu.detachSelf();
                GameContext.getEngine().getScene().back();
                createViceEquip(equippedThumbnails);
            }
        };

        // 160 px right of the main button, inside the 263-wide menu.
        viceButton.setPosition(160, 0);
        setButton(viceButton, International.getString(R.string.click_to_change));

        mMenu = new AndviewContainer(263, 34);
        mMenu.attachChild(mainButton);
        mMenu.attachChild(viceButton);

        mMenu.registerTouchArea(mainButton);
        mMenu.registerTouchArea(viceButton);
    }

    /**
     * Styles a menu button with a 128x34 label background and white text.
     */
    private void setButton(AnimButton button, String content) {
        button.setNormalBg(new Sprite(0, 0, 128, 34, mResource.getTextureRegion("labelbg.png")));
        button.setContent(new Text(0, 0, ResourceFacade.font_white_22, content));
    }

    /**
     * Makes the given bag card the main: sets the vice prompt and cost for mains that need no
     * vice, builds the tappable slot copy, shows the current fill percentage, marks both cards,
     * records the tab and re-sorts. Callers clear any earlier main with deleteMainEquip first.
     */
    private void createMainEquip(EquippedThumbnails equipThumbnail) {
        Equip equip = equipThumbnail.getEquip();
        // Rare-1 mains strengthen without a vice card, so the cost shown is the table price for
        // the current level and rare.
        if (equip.getRare() == 1) {
            chooseConsumingEquipText.setText(International.getString(R.string.c_equip_levelup_not_need_equip));
            coinSprite.setVisible(true);

            // The previous cost number is detached before a new one is attached, so only one
            // shows.
            if (goldCostNumberEntity != null) {
                mMiddleBackground.detachChild(goldCostNumberEntity);
            }
            goldCostNumberEntity = new NumberEntity(Color.orange, mEquipLevelUpTable
                    .getSyntheticCost(equip.getLevel(), equip.getRare()), false);
            goldCostNumberEntity.setPosition(196, 125);
            mMiddleBackground.attachChild(goldCostNumberEntity);
        } else if (equip.getLevel() < C_EQUIP_ONE_KEY_MAX_LEVEL) {
            // Other mains below C_EQUIP_ONE_KEY_MAX_LEVEL also need no vice; the prompt names that
            // level.
            chooseConsumingEquipText.setText(International.getString(R.string.bas_equip_levelup_not_need_equip, C_EQUIP_ONE_KEY_MAX_LEVEL));
            coinSprite.setVisible(true);

            if (goldCostNumberEntity != null) {
                mMiddleBackground.detachChild(goldCostNumberEntity);
            }
            goldCostNumberEntity = new NumberEntity(Color.orange, mEquipLevelUpTable
                    .getSyntheticCost(equip.getLevel(), equip.getRare()), false);
            goldCostNumberEntity.setPosition(196, 125);
            mMiddleBackground.attachChild(goldCostNumberEntity);
        }

        // A new thumbnail for the slot, distinct from the bag card that stays in the list.
        mMainEquip = new EquippedThumbnails(equip);
        mMainEquip.setPosition(MAIN_EQUIP_POS[0], MAIN_EQUIP_POS[1]);
        registerTouchArea(mMainEquip);
        attachChild(mMainEquip);

        // Tapping the slot resets the prompt and clears both slots.
        mMainEquip.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
            @Override
            public void onClickedEquippedThumbnails() {
                chooseConsumingEquipText.setText(International.getString(R.string.choose_the_strengthening_equip));
                deleteMainEquip(true);
            }
        });

        // Loads the bar fields from this equip before measuring the fill.
        setExps(equip);
        mFusionBarViewport.setWidth(getExpWidth());
        // Fill as a whole percentage, truncated: with 30 of 120 exp on a 360-px bar the width is
        // 90 and the number is 25.
        int curNum = (int) (getExpWidth() / mEquipExpWidth * 100);
        {
            mCurrentSysthicRateNumber.setNumber(curNum);
            mColorPercentLeft.setPosition(mCurrentSysthicRateNumber.getX()
                    + mCurrentSysthicRateNumber.getWidth(), mCurrentSysthicRateNumber.getY());
            mCurrentSysthicRateNumber.setVisible(true);
            mColorPercentLeft.setVisible(true);
        }
        // The bracketed (+add%) part only shows when a vice is already set.
        if (mViceEquip != null) {
            mColorLeftBrack.setVisible(true);
            mColorPlus.setVisible(true);
            mColorAddRateNumber.setVisible(true);
            mColorPercentRight.setVisible(true);
            mColorRightBrack.setVisible(true);
        } else {
            mColorLeftBrack.setVisible(false);
            mColorPlus.setVisible(false);
            mColorAddRateNumber.setVisible(false);
            mColorPercentRight.setVisible(false);
            mColorRightBrack.setVisible(false);
        }

        // Markers are detached before reattaching, since each can have only one parent; 0 marks
        // the bag card and 1 the slot copy.
        mFlags[0].detachSelf();
        mFlags[1].detachSelf();
        equipThumbnail.attachChild(mFlags[0]);
        mMainEquip.attachChild(mFlags[1]);

        // Locks bag selection to this tab until the main is cleared.
        mTempTabIndex = mBagTabhost.getCurrentIndex();
        sortBagEquips();

        // Grey button with its effect removed once the main has reached the live avatar level; the
        // normal button otherwise.
        if (equip.getLevel() >= GameContext.getUser().getAvatarFigure()
                .getAttrib(Attrib.level)) {
            syntheticButton.setNormalBg(new Sprite(0, 0, mResource
                    .getTextureRegion("graybutton.png")));
            EffectManager.getInstance().removeEffect(syntheticButton);
        } else {
            syntheticButton.setNormalBg(new Sprite(0, 0, mResource
                    .getTextureRegion("jm_button.png")));
        }

    }

    /**
     * Makes the given card the vice and previews the result. The do/while(false) lets each check
     * leave with break: nothing happens for rare-1 mains, other mains below
     * C_EQUIP_ONE_KEY_MAX_LEVEL get a toast, and cards whose user id is not 10000 are refused.
     * Requires mMainEquip non-null.
     */
    private void createViceEquip(EquippedThumbnails equipThumbnail) {
        do {
            if (mMainEquip.getEquip().getRare() == 1) {
                break;
            }
            if (mMainEquip.getEquip().getLevel() < C_EQUIP_ONE_KEY_MAX_LEVEL && mMainEquip.getEquip().getRare() != 1) {
                GameContext.toast(International.getString(R.string.below_20_equip_levelup_not_need_equip, C_EQUIP_ONE_KEY_MAX_LEVEL));
                break;
            }
            Equip equip = equipThumbnail.getEquip();
            if (equip.getUserId() != 10000) {
                MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                GameContext.toast(International.getString(R.string.sec_equip_used));
                break;
            }
            // An old vice slot is detached along with its children, which include marker 3.
            if (mViceEquip != null) {
                mViceEquip.detachSelf();
                mViceEquip.detachChildren();
            }

            mViceEquip = new EquippedThumbnails(equip);
            mViceEquip.setPosition(VICE_EQUIP_POS[0], VICE_EQUIP_POS[1]);

            registerTouchArea(mViceEquip);
            attachChild(mViceEquip);

            AndLog.d(TAG, "getExpWidth()=" + getExpWidth());
            AndLog.d(TAG, "mEquipExpWidth=" + mEquipExpWidth);
            // Same truncated fill percentage as in createMainEquip, since the main has not
            // changed.
            int curNums1 = (int) (getExpWidth() / mEquipExpWidth * 100);
            {
                mCurrentSysthicRateNumber.setNumber(curNums1);
                mColorPercentLeft.setPosition(mCurrentSysthicRateNumber.getX()
                        + mCurrentSysthicRateNumber.getWidth(), mCurrentSysthicRateNumber.getY());
                // Chains each sign after the previous one's right edge; the plus sits 3 px lower.
                mColorLeftBrack.setPosition(
                        mColorPercentLeft.getX() + mColorPercentLeft.getWidth(),
                        mColorPercentLeft.getY());
                mColorPlus.setPosition(mColorLeftBrack.getX() + mColorLeftBrack.getWidth(),
                        mColorLeftBrack.getY() + 3);
                mColorAddRateNumber.setPosition(mColorPlus.getX() + mColorPlus.getWidth(),
                        mColorPercentLeft.getY());

                mCurrentSysthicRateNumber.setVisible(true);
                mColorPercentLeft.setVisible(true);
                mColorLeftBrack.setVisible(true);
                mColorPlus.setVisible(true);
                mColorAddRateNumber.setVisible(true);
                mColorPercentRight.setVisible(true);
                mColorRightBrack.setVisible(true);
            }

            mViceEquip.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

                @Override
                public void onClickedEquippedThumbnails() {
                    deleteViceEquip();
                }
            });

            // Marker 2 goes on the given card, marker 3 on the new slot copy.
            mFlags[2].detachSelf();
            mFlags[3].detachSelf();
            equipThumbnail.attachChild(mFlags[2]);
            mViceEquip.attachChild(mFlags[3]);
            sortBagEquips();

            // The level arrow view replaces the exp hint text.
            levelExpText.setVisible(false);
            levelSprite.setVisible(true);
            int[] expects = getSyntheticExpection(mMainEquip.getEquip(), mViceEquip.getEquip());
            AndLog.i(TAG, "expects[0] level=" + expects[0]);
            AndLog.i(TAG, "expects[1] left exp=" + expects[1]);
            int mainExp = mMainEquip.getEquip().getExp();
            AndLog.i(TAG, "mainExp=" + mainExp);
            Equip equip0 = mMainEquip.getEquip();
            int expValue = mEquipLevelUpTable.getExpVal(equip0.getLevel(),
                    equip0.getRare()); // 当前等级升级所要的总经验
            AndLog.i(TAG, "当前经验=" + expValue);
            AndLog.i(TAG, "equip.getLevel()=" + equip0.getLevel());
            AndLog.i(TAG, "equip.getRare()=" + equip0.getRare());
            AndLog.i(TAG, "equip.getExp()=" + equip0.getExp());
            // Predicted gain in percent of one level's exp, counting each whole level as 100. With
            // a level-100 main at 50 exp, 200 exp for its level and a prediction of {101, 30}: 100
            // + 100 * (30 - 50) / 200 = 90. Without a level-up, going from 50 to 120 of 200 gives
            // 35.
            int mAddNum;
            if (equip0.getLevel() < expects[0]) {
                mAddNum = (int) ((expects[0] - equip0.getLevel()) * 100f
                        + 100f * (expects[1] - mainExp) / expValue);
                AndLog.i(TAG, "mAddNum=" + mAddNum);
            } else {
                mAddNum = (int) (100 * (expects[1] - mainExp) / (float) expValue);
                AndLog.i(TAG, ">mAddNum=" + mAddNum);
            }
            mColorAddRateNumber.setNumber(mAddNum);
            mColorPercentRight.setPosition(mColorAddRateNumber.getX()
                    + mColorAddRateNumber.getWidth(), mColorAddRateNumber.getY());
            mColorRightBrack.setPosition(
                    mColorPercentRight.getX() + mColorPercentRight.getWidth(),
                    mColorPercentRight.getY());

            // The from- and to-level numbers are replaced the same way as the cost number.
            if (fromLVNumberEntity != null) {
                mMiddleBackground.detachChild(fromLVNumberEntity);
            }
            fromLVNumberEntity = new NumberEntity(Color.orange, equip0.getLevel(), false);
            fromLVNumberEntity.setPosition(81, 21);
            mMiddleBackground.attachChild(fromLVNumberEntity);
            if (toLVNumberEntity != null) {
                mMiddleBackground.detachChild(toLVNumberEntity);
            }
            toLVNumberEntity = new NumberEntity(Color.orange, expects[0], false);
            toLVNumberEntity.setPosition(210, 21);
            mMiddleBackground.attachChild(toLVNumberEntity);

            arraySprite.setVisible(true);
            coinSprite.setVisible(true);
            if (goldCostNumberEntity != null) {
                mMiddleBackground.detachChild(goldCostNumberEntity);
            }
            // Cost of one strengthening at the main's current level and rare.
            goldCostNumberEntity = new NumberEntity(Color.orange, getGoldCost(), false);
            goldCostNumberEntity.setPosition(196, 125);
            mMiddleBackground.attachChild(goldCostNumberEntity);

            // Same gating as createMainEquip, but here the button also gets the EffectManager
            // effect when it can strengthen.
            if (equip0.getLevel() >= GameContext.getUser()
                    .getAvatarFigure().getAttrib(Attrib.level)) {
                syntheticButton.setNormalBg(new Sprite(0, 0, mResource
                        .getTextureRegion("graybutton.png")));
                EffectManager.getInstance().removeEffect(syntheticButton);
            } else {
                syntheticButton.setNormalBg(new Sprite(0, 0, mResource
                        .getTextureRegion("jm_button.png")));
                EffectManager.getInstance().addEffect(syntheticButton);
            }
        } while (false);

    }

    /**
     * 功能：根据主栏位装备和副栏位装备，返回合成后的等级和经验值
     * 
     * @param main ：主栏位装备
     * @param vice ：副栏位装备
     * @return int[0]等级 int[1]经验值
     */
    private int[] getSyntheticExpection(Equip main, Equip vice) {
        // Adds the vice's contribution, raised to at least 1 and truncated to int, to the main's
        // exp, then walks up levels while the sum covers the table cost of the current level.
        // Example: main level 10 with 80 exp, contribution 150, costs 100 at level 10 and 120 at
        // 11: 230 becomes level 11 with 130, then level 12 with 10, if the level-12 cost is above
        // 10. The avatar level cap is applied by callers.
        int[] res = new int[2];
        float contri0 = vice.getExpFromSec2Main();
        AndLog.i(TAG, "contri0=" + contri0);
        if (contri0 < 1) {
            contri0 = 1;
        }
        AndLog.i(TAG, "contri00=" + contri0);
        int contri = (int) contri0;
        AndLog.i(TAG, "contri=" + contri);
        int lev = main.getLevel();
        int addition = contri + main.getExp();
        AndLog.i(TAG, "addition=" + addition);
        AndLog.i(TAG, "main.getExp()=" + main.getExp());
        int rare = main.getRare();
        int cst = mEquipLevelUpTable.getExpVal(lev, rare);
        AndLog.i(TAG, "cst=" + cst);
        while (addition >= cst) {
            lev++;
            AndLog.i(TAG, "lev--=" + lev);
            addition = addition - cst;
            AndLog.i(TAG, "addition--=" + addition);
            // Hard stop at 150, even when exp remains; cst is not read for a higher level.
            if (lev >= 150) {
                break;
            }
            cst = mEquipLevelUpTable.getExpVal(lev, rare);
            AndLog.i(TAG, "cst--=" + cst);
        }
        res[0] = lev;
        res[1] = addition;
        return res;
    }

    /**
     * Clears the main slot if set: drops its markers, hides the whole preview and resets
     * mTempTabIndex to -1 so any tab is accepted again. The vice slot is cleared as well only when
     * deleteVice is true; otherwise it stays as it is.
     */
    private void deleteMainEquip(boolean deleteVice) {
        if (mMainEquip != null) {
            unRegisterTouchArea(mMainEquip);
            // Runs before mMainEquip is nulled, because deleteMainFlag detaches marker 1 from it.
            deleteMainFlag(mMainEquip.getEquip().getID());
            detachChild(mMainEquip);
            mMainEquip = null;
            // Empties the bar.
            mFusionBarViewport.setWidth(0);
            if (deleteVice && mViceEquip != null) {
                unRegisterTouchArea(mViceEquip);
                // Same ordering for the vice: deleteViceFlag reads mViceEquip.
                deleteViceFlag(mViceEquip.getEquip().getID());
                detachChild(mViceEquip);
                mViceEquip = null;
            }

            mTempTabIndex = -1;
            // With mTempTabIndex at -1 the current tab is sorted from index 0, so the old main
            // loses its pinned place.
            sortBagEquips();

            mCurrentSysthicRateNumber.setVisible(false);
            mColorPercentLeft.setVisible(false);
            mColorLeftBrack.setVisible(false);
            mColorPlus.setVisible(false);
            mColorAddRateNumber.setVisible(false);
            mColorPercentRight.setVisible(false);
            mColorRightBrack.setVisible(false);

            coinSprite.setVisible(false);
            levelSprite.setVisible(false);
            if (goldCostNumberEntity != null) {
                goldCostNumberEntity.setVisible(false);
            }
            arraySprite.setVisible(false);

            // fromLV and toLV are created together in createViceEquip, so one null check covers
            // both.
            if (fromLVNumberEntity != null) {
                fromLVNumberEntity.setVisible(false);
                toLVNumberEntity.setVisible(false);
            }
            levelExpText.setVisible(true);
            EffectManager.getInstance().removeEffect(syntheticButton);
        }
    }

    /**
     * Clears only the vice slot; the main and its plain fill percentage stay, while the bracketed
     * part, level arrow and cost are hidden.
     */
    private void deleteViceEquip() {
        if (mViceEquip != null) {
            unRegisterTouchArea(mViceEquip);
            deleteViceFlag(mViceEquip.getEquip().getID());
            detachChild(mViceEquip);
            mViceEquip = null;
            sortBagEquips();

            mColorLeftBrack.setVisible(false);
            mColorPlus.setVisible(false);
            mColorAddRateNumber.setVisible(false);
            mColorPercentRight.setVisible(false);
            mColorRightBrack.setVisible(false);

            coinSprite.setVisible(false);
            levelSprite.setVisible(false);
            if (goldCostNumberEntity != null) {
                goldCostNumberEntity.setVisible(false);
            }
            arraySprite.setVisible(false);

            if (fromLVNumberEntity != null) {
                fromLVNumberEntity.setVisible(false);
                toLVNumberEntity.setVisible(false);
            }
            levelExpText.setVisible(true);
            EffectManager.getInstance().removeEffect(syntheticButton);
        }
    }

    /**
     * Empties both slots: the main without touching the vice, then the vice.
     */
    public void resetEquipSyntheticView() {
        deleteMainEquip(false);
        deleteViceEquip();
    }

    /**
     * Looks up the main's id in every tab's list and detaches marker 0 from each match; break
     * leaves only the inner loop, so all three tabs are scanned.
     */
    private void deleteMainFlag(long id) {
        for (int i = 0; i < mBagEquips.length; ++i) {
            for (int j = 0; j < mBagEquips[i].size(); ++j) {
                if (id == mBagEquips[i].get(j).getEquip().getID()) {
                    mBagEquips[i].get(j).detachChild(mFlags[0]);
                    mMainEquip.detachChild(mFlags[1]);
                    break;
                }
            }
        }
    }

    /**
     * Vice counterpart of deleteMainFlag, using markers 2 and 3.
     */
    private void deleteViceFlag(long id) {
        for (int i = 0; i < mBagEquips.length; ++i) {
            for (int j = 0; j < mBagEquips[i].size(); ++j) {
                if (id == mBagEquips[i].get(j).getEquip().getID()) {
                    mBagEquips[i].get(j).detachChild(mFlags[2]);
                    mViceEquip.detachChild(mFlags[3]);
                    break;
                }
            }
        }
    }

    /**
     * Handles a tap on a bag card. Cards from a tab other than the main's are refused with a
     * dialog. With no main the card becomes the main unless its level is 150 or more or has
     * reached the avatar level. With only a main, tapping the main clears it and another free card
     * becomes the vice; with both, tapping either clears it and any other card opens showMenu.
     */
    private void doThumbnailClick(EquippedThumbnails equippedThumbnails) {
        // 处理不是同一个数组新出的牌的情况
        if (mBagTabhost.getCurrentIndex() == mTempTabIndex || mTempTabIndex == -1) {
            long id = equippedThumbnails.getEquip().getID();
            // 顺序判断有无主栏位
            if (mMainEquip == null) {
                if (equippedThumbnails.getEquip().getLevel() >= 150) {
                    GameContext.toast(International.getString(R.string.main_equip_level_max));
                } else if (equippedThumbnails.getEquip().getLevel() >= GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)) {
                    GameContext.toast(International.getString(R.string.equip_level_max));
                } else {
                    createMainEquip(equippedThumbnails);
                    // Only these mains use a vice card, so only they get one picked, or the
                    // no-vice dialog when none is found.
                    if (mMainEquip.getEquip().getLevel() >= C_EQUIP_ONE_KEY_MAX_LEVEL && mMainEquip.getEquip().getRare() != 1) {
                        autoCreateViceEquip();
                        if (mViceEquip == null && mMainEquip.getEquip().getRare() != 1) {
                            createNoViceEquipDialog();
                        }
                    }
                }
            } else // 成功选择主栏位装备, 点下列卡牌可选择副栏位装备
            if (mViceEquip == null) {
                if (id == mMainEquip.getEquip().getID()) {
                    chooseConsumingEquipText.setText(International.getString(R.string.choose_the_strengthening_equip));
                    deleteMainEquip(true);
                } else if (equippedThumbnails.getEquip().getUserId() != 10000) {
                    MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                    GameContext.toast(International.getString(R.string.sec_equip_used));
                } else {
                    createViceEquip(equippedThumbnails);
                }
            } else {
                if (id == mMainEquip.getEquip().getID()) {
                    deleteMainEquip(true);
                } else if (id == mViceEquip.getEquip().getID()) {
                    deleteViceEquip();
                } else {
                    // Uses the constructor's userLevel snapshot, not the live avatar level.
                    if (equippedThumbnails.getEquip().getLevel() >= userLevel) {
                        GameContext.toast(International.getString(R.string.equip_level_max));
                    } else {
                        showMenu(equippedThumbnails);
                    }
                }
            }
        } else if (mMainEquip != null) {
            showEquipDialog(R.string.synthetic, new DialogListener(), International.getString(R.string.synthetic_diffient_equip_kind), null);
        }
    }

    /**
     * Picks the vice from the current tab: it keeps the lowest-level card of each rare 1 to 4,
     * then takes the lowest rare found. Example: rare-2 cards at levels 5 and 3 and a rare-3 card
     * at level 1 pick the rare-2 level-3 card. createViceEquip may still refuse it, and nothing
     * happens if no card qualifies.
     */
    private void autoCreateViceEquip() {
        // 后续需要添加同品质同类型的前提
        int minRare1 = -1;
        int minRare2 = -1;
        int minRare3 = -1;
        int minRare4 = -1;
        int index = 0;
        int minLevel1 = 1000;
        int minLevel2 = 1000;
        int minLevel3 = 1000;
        int minLevel4 = 1000;
        // index counts every card, skipped or not, so it matches positions in the list.
        for (EquippedThumbnails equipThumbnail : mBagEquips[mBagTabhost.getCurrentIndex()]) {
            Equip equip = equipThumbnail.getEquip();
            // Skips the main itself and cards whose user id is not 10000.
            if (equip.getID() != mMainEquip.getEquip().getID()) {
                if (equip.getUserId() != 10000) {
                    index++;
                    continue;
                }
            } else {
                index++;
                continue;
            }
            // Strict < keeps the earliest card when levels tie within a rare.
            switch (equip.getRare()) {
                case 1:
                    if (equip.getLevel() < minLevel1) {
                        minLevel1 = equip.getLevel();
                        minRare1 = index;
                    }
                    break;
                case 2:
                    if (equip.getLevel() < minLevel2) {
                        minLevel2 = equip.getLevel();
                        minRare2 = index;
                    }
                    break;
                case 3:
                    if (equip.getLevel() < minLevel3) {
                        minLevel3 = equip.getLevel();
                        minRare3 = index;
                    }
                    break;
                case 4:
                    if (equip.getLevel() < minLevel4) {
                        minLevel4 = equip.getLevel();
                        minRare4 = index;
                    }
                default:
                    break;
            }
            index++;
        }
        if (minRare1 != -1) {
            createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare1));
        } else if (minRare2 != -1) {
            createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare2));
        } else if (minRare3 != -1) {
            createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare3));
        } else if (minRare4 != -1) {
            createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare4));
        }
    }

    /**
     * Scrolls the current list of whichever host is visible by 140 px: +140 for index 0, -140 for
     * index 1.
     */
    private void directionClick(int index) {
        AndListView listview;
        if (mIsBag) {
            listview = (AndListView) mBagTabhost.getCurrentContent();
        } else {
            listview = (AndListView) mStoreTabhost.getCurrentContent();
        }
        switch (index) {
            case 0:
                listview.scrollBy(140);
                break;
            case 1:
                listview.scrollBy(-140);
            default:
                break;
        }
    }

    /**
     * Checks run in order: a main is set, it is below the live avatar level, a needed vice is
     * present, the vice has no equip target, and gold covers getGoldCost. Mains that take no vice
     * go to doCRareEquipSynthetic; the rest predict the result and warn first when it would reach
     * the avatar level with exp left over.
     */
    private void judgeSynthetic() {
        if (mMainEquip == null) {
            MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
            GameContext.toast(International.getString(R.string.synthetic_no_main_equip));
        } else if (mMainEquip.getEquip().getLevel() >= GameContext.getUser().getAvatarFigure()
                .getAttrib(Attrib.level)) {
            GameContext.toast(International.getString(R.string.equip_level_max));
        } else {
            int goldCost = getGoldCost();
            if (mViceEquip == null && mMainEquip.getEquip().getLevel() >= C_EQUIP_ONE_KEY_MAX_LEVEL && mMainEquip.getEquip().getRare() != 1) {
                createNoViceEquipDialog();
            } else if (mViceEquip != null && mViceEquip.getEquip().getEquipTarget() != null) {
                showEquipDialog(R.string.synthetic, new DialogListener(),
                        International.getString(R.string.synthetic_vice_equip_error), null);
            } else if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < goldCost) {
                cost = getMoneyCost();
                QuickBuyResourceDialog dialog = GameContext
                        .getGoldQuickBuyDialog();
                if(dialog != null) {
                    dialog.show();
                }
            } else {
                AndLog.d(TAG, "金币充足");
                // Fixes cost for the success handlers that deduct it later.
                cost = getGoldCost();
                QuestManager.getInstance().checkQuests(new String[] { "6", "-1" });
                if (mMainEquip.getEquip().getRare() == 1) {
                    doCRareEquipSynthetic();
                } else if (mMainEquip.getEquip().getLevel() < C_EQUIP_ONE_KEY_MAX_LEVEL && mMainEquip.getEquip().getRare() != 1) {
                    doCRareEquipSynthetic();
                } else {
                    // Here the main is not rare 1 and is at level 100 or more, so the vice check
                    // above guarantees mViceEquip is set.
                    Equip equip = mMainEquip.getEquip();
                    Equip vice = mViceEquip.getEquip();
                    int[] expects = getSyntheticExpection(equip, vice);
                    // Example: avatar level 40 and a prediction of {40, 15}: playSuccAnim would
                    // clamp the exp to 0, so the dialog asks before continuing.
                    if (expects[0] >= GameContext.getUser().getAvatarFigure()
                            .getAttrib(Attrib.level)
                            && expects[1] > 0) {
                        AndviewContainer mContent = new AndviewContainer(433, 289);

                        Text dialogMessage01 = new Text(0, 0, ResourceFacade.font_brown_24, "这个装备最多升到主将等级"
                                + GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level) + "级，");
                        Text dialogMessage02 = new Text(0, 0, ResourceFacade.font_brown_24, "多余经验将被浪费。");
                        dialogMessage01.setPosition(216 - (dialogMessage01.getWidth() / 2), 80);
                        dialogMessage02.setPosition(216 - (dialogMessage02.getWidth() / 2), 145);

                        mContent.attachChild(dialogMessage01);
                        mContent.attachChild(dialogMessage02);

                        LRSGDialog mDialog = new LRSGDialog("装备满级", mContent, "继续合成", true);
                        mDialog.setListener(new DialogListener() {
                            @Override
                            public void onOkClicked() {
                                doSynthetic(GameResourceType.gold);
                            }

                            @Override
                            public void onDismissed2() {
                                super.onDismissed();
                            }
                        });
                        mDialog.show();

                    } else {
                        doSynthetic(GameResourceType.gold);
                    }
                }
            }
        }
    }

    /**
     * Single strengthening with a vice card. Clamps the prediction at the avatar level with 0 exp,
     * writes the new level and exp into the equip at once, then animates: the bar fills, the vice
     * card flies into the main slot and fades, and a light grows over the main. Persistence, gold
     * deduction and events happen when the light sequence ends.
     */
    private void playSuccAnim() {
        final Equip equip = mMainEquip.getEquip();
        Equip vice = mViceEquip.getEquip();
        int[] expects = getSyntheticExpection(equip, vice);
        if (expects[0] >= GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)) {
            expects[0] = GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level);
            expects[1] = 0;
        }
        final int levelUp = expects[0] - equip.getLevel();

        AndviewContainer takeplace = new AndviewContainer(200, 100);
        // A blank 200x100 container centered on screen forms a scene pushed over the panel; its
        // touch listener claims ACTION_UP events until back() is called.
        final Scene scene = SceneUtil.showInNewScene(takeplace, takeplace, GameContext.getEngine()
                .getScene(), (LRSGApplication.SCREEN_WIDTH - takeplace.getWidth()) / 2,
                (LRSGApplication.SCREEN_HEIGHT - takeplace.getHeight()) / 2);

        scene.setOnSceneTouchListener(new IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        // The light sprites are created once and reused; re-adding equipLight moves it to the end
        // of the child list so it draws on top.
        if (equipLight == null) {
            equipLight = new Sprite(MAIN_EQUIP_POS[0] + 2, MAIN_EQUIP_POS[1] + 3, GameContext
                    .getResourceFacade().getTextureRegion("light.png"));
            equipLight.setPosition(MAIN_EQUIP_POS[0] + (132 - equipLight.getWidth()) / 2, 
                    MAIN_EQUIP_POS[1] + (152 - equipLight.getHeight()) / 2);
            attachChild(equipLight);

            exProgressLight = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                    "xp_progress_light.png"));
            expInfoBackground.attachChild(exProgressLight);
        } else {
            detachChild(equipLight);
            attachChild(equipLight);
        }

        // Read before setExps switches the fields to the new level and exp.
        final float originExpl = getExpWidth();
        equip.setExp(expects[1]);
        equip.setLevel(expects[0]);
        setExps(equip);// 更新equip的等级与经验
        float tmpExpl;
        // A level-up fills the bar; otherwise the target is proportional, e.g. 60 of 200 exp on a
        // 360-px bar gives 108.
        if (levelUp > 0) {
            // 满级
            tmpExpl = mEquipExpSprite.getWidth();
        } else {
            tmpExpl = expects[1] * mEquipExpSprite.getWidth() / equip.getLevelUpExp();
        }
        final float newExpl = tmpExpl;
        // Each of the 50 steps of 0.02 s adds this width, so the bar moves over about one second;
        // the start listener adds one more step.
        final float stepExpl = (newExpl - originExpl) / 50;

        AndLog.d(TAG, "StepExp1:" + stepExpl);

        DelayModifier[] dm = new DelayModifier[50];
        for (int i = 0; i < dm.length; i++) {
            dm[i] = new DelayModifier(0.02f);
            dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
                    exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
                            + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2,
                            EXP_VIEWPORT_POS[1] - 28);
                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }
            });
        }
        // A 0.5 s tail that hides the light once filling is done.
        IEntityModifier delaym = new DelayModifier(0.5f);
        delaym.addModifierListener(new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                exProgressLight.setVisible(false);
            }
        });

        IEntityModifier vportm = new SequenceEntityModifier(new SequenceEntityModifier(dm),
                delaym);
        // Starting the sequence adds the first step and shows the light; finishing hides it.
        vportm.addModifierListener(new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                exProgressLight.setVisible(false);
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
                exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
                        + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2,
                        EXP_VIEWPORT_POS[1] - 28);
                exProgressLight.setVisible(true);
            }
        });
        exProgressLight.clearEntityModifiers();
        exProgressLight.registerEntityModifier(vportm);

        if (mViceEquip != null) {

            // The card scales about its centre and moves on x only.
            mViceEquip.setScaleCenter(mViceEquip.getWidth() / 2, mViceEquip.getHeight() / 2);
            // Fly sequence: shrink to 0.95 in 0.125 s, then grow to 1.05 while moving from 192 to
            // 132, settle to 1.04 while moving to 94, return to 1.0 while moving to 32, then fade.
            // The first four parts last 0.5417 s, which matches the light's initial delay.
            IEntityModifier m1 = new ScaleModifier(0.125f, 1, 0.95f);
            IEntityModifier m2 = new ScaleModifier(0.16666666f, 0.95f, 1.05f);
            IEntityModifier m22 = new MoveXModifier(0.16666666f, VICE_EQUIP_POS[0], VICE_EQUIP_POS[0]
                    - 60);
            IEntityModifier m3 = new ScaleModifier(0.08333333f, 1.05f, 1.04f);
            IEntityModifier m33 = new MoveXModifier(0.08333333f, VICE_EQUIP_POS[0] - 60,
                    VICE_EQUIP_POS[0] - 60 - 38);
            IEntityModifier m4 = new ScaleModifier(0.16666666f, 1.04f, 1.0f);
            IEntityModifier m44 = new MoveXModifier(0.16666666f, VICE_EQUIP_POS[0] - 60 - 38,
                    MAIN_EQUIP_POS[0]);
            IEntityModifier m5 = new AlphaModifier(0.16666666f, 1.0f, 0.0f);
            IEntityModifier viceEquipm = new SequenceEntityModifier(m1, new ParallelEntityModifier(
                    m2, m22), new ParallelEntityModifier(m3, m33), new ParallelEntityModifier(m4,
                    m44), m5);

            viceEquipm.addModifierListener(new IEntityModifier.IEntityModifierListener() {

                // The vice card is hidden, not detached; updateSyntheticEquips removes it
                // afterwards.
                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    mViceEquip.setVisible(false);

                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIC_CARD_FLY);
                }

            });

            mViceEquip.clearEntityModifiers();
            mViceEquip.registerEntityModifier(viceEquipm);

            // Waits until the card reaches the main slot, then shows the light at scale 1.845 and
            // grows it to 3.034 over 0.667 s, fading during the last 0.208 s, then holds for 1 s.
            IEntityModifier lm1 = new DelayModifier(0.5416666f);
            IEntityModifier lm2 = new ScaleModifier(0.16666666f, 1.8449999f, 2.05f);
            IEntityModifier lm3 = new ScaleModifier(0.125f, 2.05f, 2.214f);
            IEntityModifier lm4 = new ScaleModifier(0.16666666f, 2.214f, 2.583f);
            IEntityModifier lm5 = new ScaleModifier(0.20833333f, 2.583f, 3.034f);
            IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1.0f, 0.0f);
            IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4,
                    new ParallelEntityModifier(lm5, lm55), new DelayModifier(1f));

            lm55.addModifierListener(new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIZING);
                }
            });

            lm1.addModifierListener(new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    equipLight.setAlpha(1f);
                    equipLight.setVisible(true);
                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    equipLight.setScale(1.8449999f);
                }
            });

            lm.addModifierListener(new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    // Commits the result: the main is saved with state 2 and updated on the avatar
                    // when this user owns it, the vice leaves the package and gets state 3 in the
                    // database, and the main is re-added to the package before gold and events go
                    // out.
                    Equip equip = mMainEquip.getEquip();
                    Equip secEquip = mViceEquip.getEquip();
                    equip.setState((byte) 2);
                    if (equip.getUserId() == GameContext.getUser().getID()) {
                        GameContext.getUser().getAvatarFigure().updateEquip(equip); // 修改avatar里内存中的equip
                    }
                    GameContext.getEquipDatabase().updateEquip(equip); // 修改db
                    GameContext.getUser().getGamePackage().deleteEquip(secEquip);
                    GameContext.getEquipDatabase().setEquipState(secEquip, (byte) 3);

                    GameContext.getUser().getGamePackage().deleteEquip(equip);
                    GameContext.getUser().getGamePackage().addEquip(equip);

                    // cost was set by judgeSynthetic before the animation started.
                    GameResourceProxy.getInstance().offset(GameResourceType.gold, cost * -1);
                    GameContext.getGameEventDispatcher().dispatchEvent(
                            GameEvent.game_resource_update);
                    GameContext.getGameEventDispatcher().dispatchEvent(
                            GameEvent.refresh_equip_card, secEquip.getID(), secEquip, true, -1);
                    GameContext.getGameEventDispatcher().dispatchEvent(
                            GameEvent.refresh_equip_card, equip.getID(), equip, false, -2, true);
                    GameContext.getGameEventDispatcher().dispatchEvent(
                            GameEvent.equip_synthetic_suceess, mTempTabIndex);

                    equipLight.setVisible(false);
                    scene.back();

                    // Without a level-up the slots refresh and a new vice is picked here; with
                    // one, the level-up dialog does this when it closes.
                    if (levelUp == 0)// 等级不提升
                    {
                        updateSyntheticEquips(mMainEquip.getEquip(), false);
                        if (mMainEquip.getEquip().getRare() != 1) {
                            autoCreateViceEquip();
                        }
                    } else if (levelUp > 0)// 等级提升
                    {

                        displayLevelUp(mMainEquip.getEquip().getLevel(), false);

                    }
                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }
            });

            equipLight.clearEntityModifiers();
            equipLight.registerEntityModifier(lm);
        }

    }

    /**
     * Animation after a one-key run without a level-up. The equip already holds its final level
     * and exp, and originExpWidth holds the old fill. For a run that consumed bag cards (isCRare
     * false), the last consumed card is put in the vice slot first so the fly animation has a
     * card; the card animations and the final slot refresh run only when a vice is set.
     */
    private void playSuccAnim2(int finalExp, final boolean isCRare) {
        if (!isCRare) {
            // 换个牌
            deleteViceEquip();
            createViceEquip(new EquippedThumbnails(consumeEquips.get(consumeEquips.size() - 1)));
        }
        if (equipLight == null) {
            equipLight = new Sprite(MAIN_EQUIP_POS[0] + 2, MAIN_EQUIP_POS[1] + 3, GameContext
                    .getResourceFacade().getTextureRegion("light.png"));
            equipLight.setPosition(MAIN_EQUIP_POS[0] + (132 - equipLight.getWidth()) / 2, 
                    MAIN_EQUIP_POS[1] + (152 - equipLight.getHeight()) / 2);
            attachChild(equipLight);

            exProgressLight = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                    "xp_progress_light.png"));
            expInfoBackground.attachChild(exProgressLight);
        } else {
            detachChild(equipLight);
            attachChild(equipLight);
        }

        AndviewContainer takeplace = new AndviewContainer(200, 100);
        final Scene scene = SceneUtil.showInNewScene(takeplace, takeplace, GameContext.getEngine()
                .getScene(), (LRSGApplication.SCREEN_WIDTH - takeplace.getWidth()) / 2,
                (LRSGApplication.SCREEN_HEIGHT - takeplace.getHeight()) / 2);

        scene.setOnSceneTouchListener(new IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        // Target width from finalExp; e.g. 90 of 300 exp on a 360-px bar gives 108, and each of
        // the 50 steps adds (108 - originExpWidth) / 50.
        final float newExpl = finalExp * mEquipExpSprite.getWidth()
                / (mMainEquip.getEquip().getLevelUpExp());
        final float stepExpl = (newExpl - originExpWidth) / 50;

        AndLog.d(TAG, "newExp1:" + newExpl);
        AndLog.d(TAG, "originExpWidth:" + originExpWidth);
        AndLog.d(TAG, "StepExp2:" + stepExpl);

        DelayModifier[] dm = new DelayModifier[50];
        for (int i = 0; i < dm.length; i++) {
            dm[i] = new DelayModifier(0.02f);
            dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
                    exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
                            + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2,
                            EXP_VIEWPORT_POS[1] - 28);
                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }
            });
        }
        IEntityModifier delaym = new DelayModifier(0.5f);
        delaym.addModifierListener(new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                exProgressLight.setVisible(false);
            }
        });

        IEntityModifier vportm = new SequenceEntityModifier(new SequenceEntityModifier(dm),
                delaym);
        vportm.addModifierListener(new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                exProgressLight.setVisible(false);
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
                exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
                        + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2,
                        EXP_VIEWPORT_POS[1] - 28);
                exProgressLight.setVisible(true);
            }
        });
        exProgressLight.clearEntityModifiers();
        exProgressLight.registerEntityModifier(vportm);

        if (mViceEquip != null) {

            mViceEquip.setScaleCenter(mViceEquip.getWidth() / 2, mViceEquip.getHeight() / 2);
            IEntityModifier m1 = new ScaleModifier(0.125f, 1, 0.95f);
            IEntityModifier m2 = new ScaleModifier(0.16666666f, 0.95f, 1.05f);
            IEntityModifier m22 = new MoveXModifier(0.16666666f, VICE_EQUIP_POS[0], VICE_EQUIP_POS[0]
                    - 60);
            IEntityModifier m3 = new ScaleModifier(0.08333333f, 1.05f, 1.04f);
            IEntityModifier m33 = new MoveXModifier(0.08333333f, VICE_EQUIP_POS[0] - 60,
                    VICE_EQUIP_POS[0] - 60 - 38);
            IEntityModifier m4 = new ScaleModifier(0.16666666f, 1.04f, 1.0f);
            IEntityModifier m44 = new MoveXModifier(0.16666666f, VICE_EQUIP_POS[0] - 60 - 38,
                    MAIN_EQUIP_POS[0]);
            IEntityModifier m5 = new AlphaModifier(0.16666666f, 1.0f, 0.0f);
            IEntityModifier viceEquipm = new SequenceEntityModifier(m1, new ParallelEntityModifier(
                    m2, m22), new ParallelEntityModifier(m3, m33), new ParallelEntityModifier(m4,
                    m44), m5);

            viceEquipm.addModifierListener(new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    mViceEquip.setVisible(false);

                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIC_CARD_FLY);
                }

            });

            mViceEquip.clearEntityModifiers();
            mViceEquip.registerEntityModifier(viceEquipm);

            IEntityModifier lm1 = new DelayModifier(0.5416666f);
            IEntityModifier lm2 = new ScaleModifier(0.16666666f, 1.8449999f, 2.05f);
            IEntityModifier lm3 = new ScaleModifier(0.125f, 2.05f, 2.214f);
            IEntityModifier lm4 = new ScaleModifier(0.16666666f, 2.214f, 2.583f);
            IEntityModifier lm5 = new ScaleModifier(0.20833333f, 2.583f, 3.034f);
            IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1.0f, 0.0f);
            IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4,
                    new ParallelEntityModifier(lm5, lm55), new DelayModifier(1f));

            lm55.addModifierListener(new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIZING);
                }
            });

            lm1.addModifierListener(new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    equipLight.setAlpha(1f);
                    equipLight.setVisible(true);
                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                    equipLight.setScale(1.8449999f);
                }
            });

            lm.addModifierListener(new IEntityModifier.IEntityModifierListener() {

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    // Refreshes the slots in one-key mode, which removes every card in
                    // consumeEquips from the bag list.
                    updateSyntheticEquips(mMainEquip.getEquip(), true);

                    equipLight.setVisible(false);
                    scene.back();
                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }
            });

            equipLight.clearEntityModifiers();
            equipLight.registerEntityModifier(lm);
        }
    }

    /**
     * Single strengthening for mains that take no vice card. An equip generated from the table
     * entry ts_001_a supplies the contribution to getSyntheticExpection, the result is clamped at
     * the avatar level and written into the main, and only the exp bar animates. Persistence, gold
     * deduction and events happen when the bar sequence ends.
     */
    private void playSuccAnim3() {
        final Equip equip = mMainEquip.getEquip();
        Equip vice = GameContext.getConfigTableFacade().EquipGenerateTable
                .generateEquip("ts_001_a", false);
        int[] expects = getSyntheticExpection(equip, vice);
        if (expects[0] >= GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)) {
            expects[0] = GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level);
            expects[1] = 0;
        }
        final int levelUp = expects[0] - equip.getLevel();

        AndviewContainer takeplace = new AndviewContainer(200, 100);
        final Scene scene = SceneUtil.showInNewScene(takeplace, takeplace, GameContext.getEngine()
                .getScene(), (LRSGApplication.SCREEN_WIDTH - takeplace.getWidth()) / 2,
                (LRSGApplication.SCREEN_HEIGHT - takeplace.getHeight()) / 2);

        scene.setOnSceneTouchListener(new IOnSceneTouchListener() {
            @Override
            public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
                if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        // Unlike playSuccAnim, a new progress light is made and attached on each call.
        exProgressLight = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                "xp_progress_light.png"));
        expInfoBackground.attachChild(exProgressLight);

        final float originExpl = getExpWidth();
        equip.setExp(expects[1]);
        equip.setLevel(expects[0]);
        setExps(equip);// 更新equip的等级与经验
        float tmpExpl;
        // Same fill target as playSuccAnim: full width on a level-up, proportional otherwise.
        if (levelUp > 0) {
            // 满级
            tmpExpl = mEquipExpSprite.getWidth();
        } else {
            tmpExpl = expects[1] * mEquipExpSprite.getWidth() / equip.getLevelUpExp();
        }
        final float newExpl = tmpExpl;
        final float stepExpl = (newExpl - originExpl) / 50;

        AndLog.d(TAG, "StepExp1:" + stepExpl);

        DelayModifier[] dm = new DelayModifier[50];
        for (int i = 0; i < dm.length; i++) {
            dm[i] = new DelayModifier(0.02f);
            dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
                    exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
                            + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2,
                            EXP_VIEWPORT_POS[1] - 28);
                }

                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }
            });
        }
        IEntityModifier delaym = new DelayModifier(0.5f);
        delaym.addModifierListener(new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                exProgressLight.setVisible(false);
            }
        });

        IEntityModifier vportm = new SequenceEntityModifier(new SequenceEntityModifier(dm),
                delaym);
        vportm.addModifierListener(new IEntityModifier.IEntityModifierListener() {
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                exProgressLight.setVisible(false);
                // Same commit as playSuccAnim without a vice: state 2, avatar and database
                // updates, package add, gold deduction by cost, then the refresh and success
                // events.
                Equip equip = mMainEquip.getEquip();
                equip.setState((byte) 2);
                if (equip.getUserId() == GameContext.getUser().getID()) {
                    GameContext.getUser().getAvatarFigure().updateEquip(equip); // 修改avatar里内存中的equip
                }
                GameContext.getEquipDatabase().updateEquip(equip); // 修改db

                GameContext.getUser().getGamePackage().addEquip(equip);

                GameResourceProxy.getInstance().offset(GameResourceType.gold, cost * -1);
                GameContext.getGameEventDispatcher().dispatchEvent(
                        GameEvent.game_resource_update);
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card,
                        equip.getID(), equip, false, -2, true);
                GameContext.getGameEventDispatcher().dispatchEvent(
                        GameEvent.equip_synthetic_suceess, mTempTabIndex);
                scene.back();

                if (levelUp == 0)// 等级不提升
                {
                    updateSyntheticEquips(mMainEquip.getEquip(), false);
                } else if (levelUp > 0)// 等级提升
                {
                    displayLevelUp(mMainEquip.getEquip().getLevel(), false);
                }
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
                exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
                        + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2,
                        EXP_VIEWPORT_POS[1] - 28);
                exProgressLight.setVisible(true);
            }
        });
        exProgressLight.clearEntityModifiers();
        exProgressLight.registerEntityModifier(vportm);

    }

    /**
     * Money goes through the server: it needs a connection and the consume flag, sends the cost
     * and the current money balance under field ids 14 and 13, and on response code 0 plays the
     * success animation and updates local state. Any other type, as judgeSynthetic passes with
     * gold, only runs playSuccAnim, which commits locally.
     */
    private void doSynthetic(GameResourceType type) {
        if (type == GameResourceType.money) {
            if (!GameContext.getClient().isConnected()) {
                GameContext.mLrsgProcedure.showConnectNetDialog();
            } else if (!GameContext.getIfCanConsumeMoney()) {
                MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                GameContext.toast(International.getString(R.string.consume_money_to_fast));
            } else {
                // Cleared until a failure path resets it, so repeated taps cannot send overlapping
                // requests.
                GameContext.setIfCanConsumeMoney(false);
                final Request request = RequestFactory.createRequest(CommandID.equip_synthetic);
                request.addField(new Field((byte) 14, cost));
                request.addField(new Field((byte) 13, GameResourceProxy.getInstance()
                        .getGameResource(GameResourceType.money)));
                request.Callback = new Request.ICallback() {
                    @Override
                    public void onTimeout(Transaction transaction) {

                        GameContext.toast("合成失败！");
                        GameContext.setIfCanConsumeMoney(true);
                        MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                    }

                    @Override
                    public void onSendFailed(Transaction transaction) {

                        GameContext.toast("合成发送失败");
                        GameContext.setIfCanConsumeMoney(true);
                        MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                    }

                    @Override
                    public void onResponseReceived(Transaction transaction) {
                        Response response = transaction.response();
                        byte responseCode = response.getField(FieldType.ResponseCode).getByte();
                        // Only response code 0 counts as success; any other code re-enables money
                        // consumption.
                        if (responseCode == 0) {

                            MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
                            Equip equip = mMainEquip.getEquip();
                            Equip viceEquip = mViceEquip.getEquip();
                            playSuccAnim();
                            updateResource(type);
                            GameContext.getEquipDatabase().setEquipState(viceEquip, (byte) 3);
                            equip.setState((byte) 2);
                            GameContext.getEquipDatabase().updateEquip(equip);
                            GameContext.getGameEventDispatcher().dispatchEvent(
                                    GameEvent.refresh_equip_card, viceEquip.getID(),
                                    viceEquip, true, -1);
                            GameContext.getGameEventDispatcher().dispatchEvent(
                                    GameEvent.refresh_equip_card, equip.getID(), equip,
                                    false, -2);
                            GameContext.getUser().getGamePackage().deleteEquip(viceEquip);

                        } else {
                            GameContext.debugToast("合成失败！");
                            GameContext.setIfCanConsumeMoney(true);
                        }

                    }
                };
                try {
                    GameContext.getClient().sendRequest(request);
                } catch (LRSGClient.NotConnectedException e) {
                    // A send that fails before going out re-enables money consumption as well.
                    MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                    GameContext.toast("网络连接失败");
                    GameContext.setIfCanConsumeMoney(true);
                }
            }
        } else {
            playSuccAnim();
        }

    }

    /**
     * Single strengthening without a vice runs entirely through playSuccAnim3.
     */
    private void doCRareEquipSynthetic() {
        playSuccAnim3();
    }

    /**
     * For rare-1 mains and mains below level 100: feeds equips generated from ts_001_a into the
     * main until gold runs short or the level reaches the avatar level or
     * C_EQUIP_ONE_KEY_MAX_LEVEL, then commits once and shows either the level-up dialog or
     * playSuccAnim2.
     */
    private void doCRareOneKeySynthetic() {
        // The loop and the persistence run on the update thread behind the loading view. The view
        // is hidden only at the end of run().
        UiTools.showLoadingView(true); // 显示等待图层，合成完成后关闭【加载等待图标】显示
        GameContext.getEngine().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                boolean flag = true; // 判断是否金币还是经验值足够，或已合成到满级
                int totalGoldCost = 0; // 强化所花费总金币
                int finalLevel = 0;
                int finalExp = 0;
                int mainEquipExp = mMainEquip.getEquip().getExp();
                int mainEquipLevel = mMainEquip.getEquip().getLevel();
                // The counter only bounds the loop; in practice it ends when flag turns false.
                for (int i = 0; i < 1000000000 && flag; i++) {
                    AndLog.d(TAG, "Times:" + i);
                    Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable
                            .generateEquip("ts_001_a", false);
                    // Each generated equip gives its contribution truncated to int, without the
                    // minimum of 1 used by getSyntheticExpection.
                    int viceExp = (int) equip.getExpFromSec2Main();
                    int lev = mainEquipLevel;
                    int addition = viceExp + mainEquipExp;
                    int rare = mMainEquip.getEquip().getRare();
                    int cst = mEquipLevelUpTable.getExpVal(lev, rare);
                    while (addition >= cst) {
                        // 金币 = 升一级所需金币 * 升一级所需经验
                        int finalGoldCost = mEquipLevelUpTable.getSyntheticCost(lev, mMainEquip
                                .getEquip().getRare()) * cst;
                        // Each level costs its table price times the exp it needs, e.g. price 5
                        // and 300 exp charge 1500 gold, taken before the level rises; when gold is
                        // short the level stays and the exp carries into the final result.
                        if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < finalGoldCost) {
                            flag = false;
                            break;
                        }
                        lev++;
                        AndLog.d(TAG, "EveryCost:" + finalGoldCost);
                        // Deducted per level as the loop goes, so the gold check above always sees
                        // the running balance.
                        GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.gold,
                                finalGoldCost * -1);
                        totalGoldCost += finalGoldCost;
                        addition = addition - cst;
                        if (lev >= GameContext.getUser().getAvatarFigure()
                                .getAttrib(Attrib.level)) { // 如果到达主将等级，设置flag为false
                            flag = false;
                            break;
                        }
                        if (lev >= C_EQUIP_ONE_KEY_MAX_LEVEL) {
                            flag = false;
                            break;
                        }
                        cst = mEquipLevelUpTable.getExpVal(lev, rare);
                    }
                    // Leftover exp and level carry into the next generated equip.
                    finalLevel = lev;
                    finalExp = addition;
                    mainEquipExp = addition;
                    mainEquipLevel = lev;
                }
                AndLog.d(TAG, "TotalGoldCost:" + totalGoldCost);
                // Taken before setExps switches the bar fields, so playSuccAnim2 can animate from
                // the old fill.
                originExpWidth = getExpWidth();
                // Clamps to the avatar level, dropping any exp.
                if (finalLevel > GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)) {
                    finalLevel = GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level);
                    finalExp = 0;
                }
                int levelUp = finalLevel - mMainEquip.getEquip().getLevel();
                mMainEquip.getEquip().setLevel(finalLevel);
                mMainEquip.getEquip().setExp(finalExp);
                setExps(mMainEquip.getEquip());
                mMainEquip.getEquip().setState((byte) 2);
                if (mMainEquip.getEquip().getUserId() == GameContext.getUser().getID()) {
                    GameContext.getUser().getAvatarFigure().updateEquip(mMainEquip.getEquip()); // 修改avatar里内存中的equip
                }
                GameContext.getEquipDatabase().updateEquip(mMainEquip.getEquip()); // 修改db
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card,
                        mMainEquip.getEquip().getID(), mMainEquip.getEquip(), false, -2, true);
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
                QuestManager.getInstance().checkQuests(new String[] { "33", "-1" });
                QuestManager.getInstance().checkQuests(new String[] { "6", "-1" });
                if (levelUp > 0)// 等级提升
                {
                    displayLevelUp(finalLevel, true);
                } else // 等级不提升
                {
                    GameContext.toast("装备经验提升!");
                    playSuccAnim2(finalExp, true);
                }
                UiTools.showLoadingView(false); // 加载完毕，则隐藏加载等待图层
            }
        });
    }

    /**
     * 一键强化
     */
    private void doOneKeySynthetic() {
        // Consumes real bag cards for a non-rare-1 main at level 100 or more. Free rare-1 and
        // rare-2 cards of the current tab are eaten from the lowest rare up, each card's exp
        // walking the level up until gold, the avatar level or 150 stops the run. A card is
        // recorded in consumeEquips as soon as it is used, even if the run stops partway through
        // its exp.
        boolean flag = true; // 判断是否金币还是经验值足够，或已合成到满级
        int finalGoldCost = mEquipLevelUpTable.getSyntheticCost(mMainEquip.getEquip().getLevel(),
                mMainEquip.getEquip().getRare());
        // The price of one step at the current level is taken before any card is counted.
        GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.gold, finalGoldCost * -1);
        int finalLevel = 0; // 所合成到的最终等级
        int finalExp = 0; // 所合成到的最终经验值
        ArrayList<EquippedThumbnails> equippedThumbnails = mBagEquips[mBagTabhost.getCurrentIndex()];
        // Sorted descending then reversed, so rare 1 comes first; the live tab list is reordered
        // in place.
        sortEquips(equippedThumbnails, 0);
        Collections.reverse(equippedThumbnails);
        int mainEquipExp = mMainEquip.getEquip().getExp();
        int mainEquipLevel = mMainEquip.getEquip().getLevel();
        for (int i = 0; i < equippedThumbnails.size() && flag; i++) {
            AndLog.d(TAG, "times:" + i + flag);
            Equip equip = equippedThumbnails.get(i).getEquip();
            // Only rare 1 and 2 cards are eaten; the main and cards whose user id is not 10000 are
            // passed over.
            if (equip.getRare() == 1 || equip.getRare() == 2) {
                if (equip.getID() != mMainEquip.getEquip().getID() && equip.getUserId() == 10000) {
                    AndLog.d(TAG, "add one equip");
                    consumeEquips.add(equip);
                    int viceExp = (int) equip.getExpFromSec2Main();
                    int lev = mainEquipLevel;
                    int addition = viceExp + mainEquipExp;
                    int rare = mMainEquip.getEquip().getRare();
                    int cst = mEquipLevelUpTable.getExpVal(lev, rare);
                    while (addition >= cst) {
                        // Levelling on needs gold for the next level's price.
                        if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold)
                                < mEquipLevelUpTable.getSyntheticCost(lev + 1, rare)) {
                            flag = false;
                            break;
                        }
                        lev++;
                        // The charge here is the cost of the level just entered, taken once gold
                        // covers it. The next level's cost must also stay affordable for the loop
                        // to continue.
                        finalGoldCost = mEquipLevelUpTable.getSyntheticCost(lev, mMainEquip
                                .getEquip().getRare());
                        GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.gold,
                                finalGoldCost * -1);
                        addition = addition - cst;
                        // Stops once the remaining gold would not cover the same price again.
                        if (GameResourceProxy.getInstance()
                                .getGameResource(GameResourceType.gold) < finalGoldCost) {
                            flag = false;
                            break;
                        }
                        if (lev >= GameContext.getUser().getAvatarFigure()
                                .getAttrib(Attrib.level)) { // 如果到达主将等级，设置flag为false
                            flag = false;
                            break;
                        }
                        if (lev >= 150) {
                            flag = false;
                            break;
                        }
                        cst = mEquipLevelUpTable.getExpVal(lev, rare);
                    }
                    finalLevel = lev;
                    finalExp = addition;
                    mainEquipExp = addition;
                    mainEquipLevel = lev;
                }
            }
        }
        AndLog.d(TAG, "EquipCount:" + consumeEquips.size());
        AndLog.d(TAG, "finalLevel:" + finalLevel); // 最终等级
        AndLog.d(TAG, "finalExp:" + finalExp); // 最终经验
        originExpWidth = getExpWidth(); // 会根据mMainEquip更改此值
        if (finalLevel > GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)) {
            finalLevel = GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level);
            finalExp = 0;
        }
        int levelUp = finalLevel - mMainEquip.getEquip().getLevel();
        mMainEquip.getEquip().setLevel(finalLevel);
        mMainEquip.getEquip().setExp(finalExp);
        setExps(mMainEquip.getEquip());
        mMainEquip.getEquip().setState((byte) 2);
        if (mMainEquip.getEquip().getUserId() == GameContext.getUser().getID()) {
            GameContext.getUser().getAvatarFigure().updateEquip(mMainEquip.getEquip()); // 修改avatar里内存中的equip
        }
        GameContext.getEquipDatabase().updateEquip(mMainEquip.getEquip()); // 修改db
        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card,
                mMainEquip.getEquip().getID(), mMainEquip.getEquip(), false, -2, true);
        // Each eaten card leaves the package, gets state 3 in the database and a delete refresh
        // event.
        for (Equip equip : consumeEquips) {
            GameContext.getUser().getGamePackage().deleteEquip(equip);
            GameContext.getEquipDatabase().setEquipState(equip, (byte) 3);
            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card,
                    equip.getID(), equip, true, -1);
        }
        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.equip_synthetic_suceess,
                mTempTabIndex);
        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
        QuestManager.getInstance().checkQuests(new String[] { "33", "-1" });
        QuestManager.getInstance().checkQuests(new String[] { "6", "-1" });
        if (levelUp > 0)// 等级提升
        {
            displayLevelUp(finalLevel, true);
        } else // 等级不提升
        {
            GameContext.toast("装备经验提升!");
            playSuccAnim2(finalExp, false);
        }
    }

    /**
     * Refreshes the slots after a strengthening: detaches all markers, removes the eaten cards
     * (every consumeEquips entry in one-key mode, else the vice) from the main's tab list, empties
     * the vice slot, and swaps the main's bag card for a new thumbnail. Below level 150 the main
     * slot is rebuilt from it; at 150 both slots clear. Needs mTempTabIndex to be a valid tab.
     */
    private void updateSyntheticEquips(Equip equip, boolean isOneKeySynthetic) {
        MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIC_SUCCESS);
        for (int i = 0; i < 4; ++i) {
            mFlags[i].detachSelf();
        }

        if (isOneKeySynthetic) {
            for (Equip consumeEquip : consumeEquips) {
                // Each consumed id is removed once from the main's tab list.
                for (int i = 0; i < mBagEquips[mTempTabIndex].size(); ++i) {
                    if (mBagEquips[mTempTabIndex].get(i).getEquip().getID() == consumeEquip.getID()) {
                        mBagEquips[mTempTabIndex].remove(i);
                        break;
                    }
                }
            }
            consumeEquips.clear();
        } else {
            AndLog.d(TAG, "in backpack there are " + mBagEquips[mTempTabIndex].size());

            if (mViceEquip != null) {
                for (int i = 0; i < mBagEquips[mTempTabIndex].size(); ++i) {
                    if (mBagEquips[mTempTabIndex].get(i).getEquip().getID() == mViceEquip.getEquip()
                            .getID()) {
                        mBagEquips[mTempTabIndex].remove(i);
                        break;
                    }
                }
            }
        }
        unRegisterTouchArea(mViceEquip);
        detachChild(mViceEquip);
        mViceEquip = null;

        // 将卡牌装备更新进mOnePageEquipList，并且如果相同，不清除
        for (int i = 0; i < mBagEquips[mTempTabIndex].size(); ++i) {
            // Matched by id; the new thumbnail gets the bag-card listener so taps go to
            // doThumbnailClick.
            if (mBagEquips[mTempTabIndex].get(i).getEquip().getID() == equip.getID()) {
                final EquippedThumbnails newEquip = new EquippedThumbnails(equip);
                newEquip.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
                    @Override
                    public void onClickedEquippedThumbnails() {
                        doThumbnailClick(newEquip);
                    }
                });
                mBagEquips[mTempTabIndex].set(i, newEquip);
                if (equip.getLevel() < 150) {
                    deleteMainEquip(false);
                    createMainEquip(newEquip);
                } else {
                    deleteMainEquip(true);
                    // deleteMainEquip set mTempTabIndex to -1, so it is set to the current tab for
                    // the refresh below.
                    mTempTabIndex = mBagTabhost.getCurrentIndex();
                }
                break;

            }
        }
        refeshBagTabHost(mTempTabIndex);
    }

    /**
     * Builds a dialog with either the given container (when content is null) or the content string
     * as rich text, and queues it behind any pending dialogs.
     */
    private void showEquipDialog(int titleID, DialogListener listener, String content,
            AndviewContainer container) {
        LRSGDialog dialog;
        if (content == null) {
            dialog = new LRSGDialog(International.getString(titleID), container);
        } else {
            dialog = new LRSGDialog(International.getString(titleID), new LRSGRichText(content));
        }
        dialog.setListener(listener);
        DialogQueue.enqueue(dialog);
    }

    /**
     * Shown when a main needs a vice and none is set. Maps equip type 4, 5, 6 to tabs 0, 1, 2 (tab
     * 0 otherwise), then offers the best free card of that tab; with none, it offers the store's
     * first card of that tab for purchase.
     */
    private void createNoViceEquipDialog() {
        int tabIndexOfMainEquip = 0;
        switch (mMainEquip.getEquip().getType()) {
            case 4:
                tabIndexOfMainEquip = 0;
                break;
            case 5:
                tabIndexOfMainEquip = 1;
                break;
            case 6:
                tabIndexOfMainEquip = 2;
                break;
        }
        // Free cards have user id 10000 and are not the main.
        int equip_notuse_count = 0;
        for (int i = 0; i < mBagEquips[tabIndexOfMainEquip].size(); i++) {
            if (mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getUserId() == 10000
                    && mMainEquip.getEquip().getID() != mBagEquips[tabIndexOfMainEquip].get(i)
                            .getEquip().getID()) {
                equip_notuse_count++;
            }
        }
        if (equip_notuse_count >= 1) {
            // The search starts at the first card with user id 10000 that is not the main.
            int firstIndex = 0;
            for (int i = 0; i < mBagEquips[tabIndexOfMainEquip].size(); i++) {
                if (mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getUserId() == 10000
                        && mMainEquip.getEquip().getID() != mBagEquips[tabIndexOfMainEquip].get(i)
                                .getEquip().getID()) {
                    firstIndex = i;
                    break;
                }
            }
            Equip tempEquip = mBagEquips[tabIndexOfMainEquip].get(firstIndex).getEquip();

            // Keeps the lowest rare, and among equal rares the lowest level, with later cards
            // winning ties: a rare-2 level-4 pick is replaced by a later rare-2 level-4 card, and
            // either by any later rare-1 card.
            for (int i = firstIndex; i < mBagEquips[tabIndexOfMainEquip].size(); i++) {
                if (mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getUserId() == 10000) {
                    byte rare = mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getRare();
                    if (tempEquip.getRare() > rare
                            && mMainEquip.getEquip().getID() != mBagEquips[tabIndexOfMainEquip]
                                    .get(i).getEquip().getID()) {
                        tempEquip = mBagEquips[tabIndexOfMainEquip].get(i).getEquip();
                    } else if (tempEquip.getRare() == rare) {
                        if ((tempEquip.getLevel() >= mBagEquips[tabIndexOfMainEquip].get(i)
                                .getEquip().getLevel())
                                && mMainEquip.getEquip().getID() != mBagEquips[tabIndexOfMainEquip]
                                        .get(i).getEquip().getID()) {
                            tempEquip = mBagEquips[tabIndexOfMainEquip].get(i).getEquip();
                        }
                    }
                }
            }
            // Re-checks the pick before offering it.
            if (tempEquip.getUserId() == 10000 && tempEquip.getID() != mMainEquip.getEquip().getID()) {
                AndviewContainer background = new AndviewContainer(433, 289);
                Text messageText = new Text(0, 0, ResourceFacade.font_brown_24,
                        International.getString(R.string.no_vice_equip_dialog_content));
                final EquippedThumbnails equip = new EquippedThumbnails(tempEquip);
                messageText.setPosition(207, 67);
                equip.setPosition(60, 61);
                background.attachChild(equip);
                background.attachChild(messageText);
                final int temp = tabIndexOfMainEquip;

                LRSGDialog dialog = new LRSGDialog(
                        International.getString(R.string.condition_not_enough), background,
                        International.getString(R.string.quick_choose), true);
                // Quick choose switches the bag to the main's tab, re-sorts it and makes the pick
                // the vice.
                dialog.setListener(new DialogListener() {
                    @Override
                    public void onOkClicked() {
                        for (AndviewContainer temp1 : mBagTabhost.getTabs()) {
                            ((AndButton3) temp1).setSelected(false);
                        }
                        ((AndButton3) mBagTabhost.getTabs()[temp]).setSelected(true);
                        mBagTabhost.setSelected(temp);
                        sortBagEquips();
                        createViceEquip(equip);
                    }
                });
                DialogQueue.enqueue(dialog);
                return;
            }
        }
        MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
        // Needs a non-empty store list for that tab.
        final Equip tempEquip = mStoreEquips[tabIndexOfMainEquip].get(0).getEquip();
        AndviewContainer background = new AndviewContainer(433, 289);
        Text messageText = new Text(0, 0, ResourceFacade.font_brown_24,
                International.getString(R.string.no_vice_equip_dialog_content1));
        EquippedThumbnails equip = new EquippedThumbnails(tempEquip);
        messageText.setPosition(207, 87);
        equip.setPosition(60, 61);
        background.attachChild(equip);
        background.attachChild(messageText);

        LRSGDialog dialog = new LRSGDialog(
                International.getString(R.string.equip_not_enough), background, International.getString(R.string.quick_supply),
                true);
        dialog.setListener(new DialogListener() {
            @Override
            public void onOkClicked() {
                GameContext.mLrsgProcedure.buyEquip(tempEquip, GameContext.getEngine().getScene(),
                        null);
            }
        });
        DialogQueue.enqueue(dialog);

    }

    /**
     * Deducts cost of the given type and fires the resource event only when offset reports
     * success.
     */
    private void updateResource(GameResourceType type) {
        if (GameResourceProxy.getInstance().offset(type, -cost)) {
            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
        }
    }

    // onekey,是否为1键强化 ; true/is ; false/not;
    private void displayLevelUp(int lev, boolean onekeyFlag) {
        // 对话框显示等级
        Equip equip = mMainEquip.getEquip();
        // Collects the indices 0 to 4 whose synthetic property is positive into parallel arrays
        // for the level-up dialog, e.g. {0, 12, 0, 5, 0} gives types {1, 3} and ups {12, 5}.
        int[] propertys = equip.getSyntheticPropertys();
        int cnt = 0;
        for (int i = 0; i < 5; ++i) {
            if (propertys[i] > 0) {
                cnt++;
            }
        }
        int[] types = new int[cnt];
        int[] ups = new int[cnt];
        int j = 0;
        for (int i = 0; i < 5; ++i) {
            if (propertys[i] > 0) {
                types[j] = i;
                ups[j] = propertys[i];
                j++;
            }
        }
        final int fnewLevel = lev;
        final int[] ftypes = types;
        final int[] fups = ups;
        final Equip fmain = equip;

        final boolean isOneKeySynthetic = onekeyFlag;

        // On close the bar is redrawn, the slots refresh and, if the main is still below the
        // avatar level and not rare 1, a new vice is picked.
        EquipLevelUpDialog.EquipUpdateSucessListener listener = new EquipLevelUpDialog.EquipUpdateSucessListener() {
            @Override
            public void onDialogShow() {
                showNeonLight();
            }

            @Override
            public void onDialogClose() {
                closeNeonLight();
                mFusionBarViewport.setWidth(getExpWidth()); // update exp
                updateSyntheticEquips(mMainEquip.getEquip(), isOneKeySynthetic); // update ui
                QuestManager.getInstance().checkQuests(new String[] { "7", "" + lev });
                if (mMainEquip != null
                        && mMainEquip.getEquip().getLevel() < GameContext.getUser()
                                .getAvatarFigure().getAttrib(Attrib.level)
                        && mMainEquip.getEquip().getRare() != 1) {
                    autoCreateViceEquip();
                }

            }

        };

        // A ready dialog instance is filled and queued at once; otherwise it is built on a worker
        // thread behind the loading view.
        if (EquipLevelUpDialog.isInstanceValid()) {
            EquipLevelUpDialog dlg = EquipLevelUpDialog.getInstance();
            dlg.init(fmain, fnewLevel, ftypes, fups);
            dlg.setListener(listener);
            DialogQueue.enqueue(dlg);
        } else {
            UiTools.showLoadingView(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Built off the calling thread; the loading view stays up until the dialog is
                    // ready to queue.
                    EquipLevelUpDialog dlg = EquipLevelUpDialog.getInstance();
                    dlg.init(fmain, fnewLevel, ftypes, fups);
                    dlg.setListener(listener);
                    UiTools.showLoadingView(false);
                    DialogQueue.enqueue(dlg);
                }
            }).start();
        }
    }

    /**
     * Detaching first keeps a single copy and re-adds the light at the end of the child list,
     * centered on screen.
     */
    public void showNeonLight() {
        detachChild(mNeonLight);
        mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2);
        attachChild(mNeonLight);
    }

    public void closeNeonLight() {
        mNeonLight.detachSelf();
    }

    /**
     * Copies the equip's exp and level-up exp into the bar fields; call it before getExpWidth
     * whenever the main's values change.
     */
    private void setExps(Equip equip) {
        mEquipLevelUpExp = equip.getLevelUpExp();
        mEquipExp = equip.getExp();
    }

    /**
     * Fill width = exp * full width / level-up exp, capped at the full width. Example: 50 of 200
     * on 360 px gives 90, and 250 of 200 is capped at 360.
     */
    private float getExpWidth() {
        float length = mEquipExp * mEquipExpWidth / mEquipLevelUpExp;
        if (length > mEquipExpWidth) {
            length = mEquipExpWidth;
        }

        return length;
    }

    /**
     * Price of one strengthening at the main's level and rare from the table; 25 when no main is
     * set.
     */
    private int getGoldCost() {
        int val = 25;
        if (mMainEquip != null) {
            Equip equip = mMainEquip.getEquip();
            val = mEquipLevelUpTable.getSyntheticCost(equip.getLevel(), equip.getRare());
        }
        AndLog.d("Synchetic", "gold cost=" + val);
        return val;
    }

    /**
     * Gold price divided by 25 with integer division, e.g. 130 gives 5 and 20 gives 0.
     */
    private int getMoneyCost() {
        int val = (getGoldCost()) / 25;
        AndLog.d("Synthetic", "money cost=" + val);
        return val;
    }

    private void initEquips() {
        initBagEquips();
        initStoreEquips();
    }

    /**
     * Fills the three bag lists from every equip in the database that passes getIfEquipShouldShow,
     * binding taps to doThumbnailClick; equips at positions other than hair, eye or mouth are left
     * out.
     */
    private void initBagEquips() {
        for (int i = 0; i < mBagEquips.length; i++) {
            mBagEquips[i] = new ArrayList<EquippedThumbnails>();
        }
        List<Equip> list = GameContext.getEquipDatabase().getAllEquips();
        AndLog.d(TAG, "EquipCount:" + list.size());
        for (int i = 0; i < list.size(); i++) {
            Equip equip = list.get(i);
            if (getIfEquipShouldShow(equip)) {
                AndLog.d(TAG, "EquipName:" + equip.getName());
                final EquippedThumbnails et = new EquippedThumbnails(equip);
                et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
                    @Override
                    public void onClickedEquippedThumbnails() {
                        doThumbnailClick(et);
                    }
                });

                if (equip.getPosition() == AvatarFigure.Position.hair) {
                    mBagEquips[0].add(et);
                } else if (equip.getPosition() == AvatarFigure.Position.eye) {
                    mBagEquips[1].add(et);
                } else if (equip.getPosition() == AvatarFigure.Position.mouth) {
                    mBagEquips[2].add(et);
                }
            }
        }
    }

    /**
     * For reused tab hosts: rebinds each store card to a purchase dialog and each shown bag card
     * to doThumbnailClick, so taps reach this instance. Bag cards that fail getIfEquipShouldShow
     * keep the listener they had.
     */
    private void refreshEquipCardListener() {
        ArrayList<EquippedThumbnails>[] mStoreEquipsArrayLists = ((DressUpTabHost) mStoreTabhost
                .getTabHostAdapter()).getEquippedThumbnails();
        for (int i = 0; i < 3; i++) {
            ArrayList<EquippedThumbnails> tempArrayList = mStoreEquipsArrayLists[i];
            for (int j = 0; j < tempArrayList.size(); j++) {
                final EquippedThumbnails et = tempArrayList.get(j);
                final Equip equip = et.getEquip();
                et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
                    @Override
                    public void onClickedEquippedThumbnails() {
                        LRSGDialog dialog = new LRSGDialog(
                                International.getString(R.string.confirm_to_purchase), getDialogContainer(equip),
                                International.getString(R.string.pay_money), true);
                        dialog.setListener(new DialogListener() {
                            @Override
                            public void onOkClicked() {
                                GameContext.mLrsgProcedure.buyEquip(equip, GameContext
                                        .getEngine().getScene(), null);
                            }
                        });
                        DialogQueue.enqueue(dialog);
                    }
                });
            }
        }
        ArrayList<EquippedThumbnails>[] mBackPackEquipsArrayLists = ((DressUpTabHost) mBagTabhost
                .getTabHostAdapter()).getEquippedThumbnails();
        for (int i = 0; i < 3; i++) {
            ArrayList<EquippedThumbnails> tempArrayList = mBackPackEquipsArrayLists[i];
            for (int j = 0; j < tempArrayList.size(); j++) {
                Equip equip = tempArrayList.get(j).getEquip();
                if (getIfEquipShouldShow(equip)) {
                    AndLog.d(TAG, "EquipName:" + equip.getName());
                    final EquippedThumbnails et = tempArrayList.get(j);
                    et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
                        @Override
                        public void onClickedEquippedThumbnails() {
                            doThumbnailClick(et);

                        }
                    });

                }
            }
        }
    }

    /**
     * A card shows when its user id is 10000 or 0, or when the assistant with that id has quality
     * above 0.
     */
    private boolean getIfEquipShouldShow(Equip equip) {
        boolean shouldshow = false;
        if (equip.getUserId() == 10000) {
            shouldshow = true;
        } else {
            int avatarid = equip.getUserId();
            if (avatarid == 0) {
                shouldshow = true;
            }else{
                AssistantFigure assistantFigure = GameContext.getUser().getAssistant(avatarid);
                if(assistantFigure.getQuanlity() > 0){
                    shouldshow = true;
                }
            }
            
        }
        return shouldshow;
    }

    /**
     * Builds store cards per tab from the price list for (8, tab + 1), in reversed order; each
     * generated equip carries the price type and cost, is flagged as in the market, and opens a
     * purchase dialog when tapped.
     */
    private void initStoreEquips() {
        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        for (int i = 0; i < mStoreEquips.length; i++) {
            mStoreEquips[i] = new ArrayList<EquippedThumbnails>();
            ArrayList<PriceData> goods;
            switch (i) {
                case 0:
                    goods = PriceManager.getInstance().getPrices(8, 1);
                    break;
                case 1:
                    goods = PriceManager.getInstance().getPrices(8, 2);
                    break;
                case 2:
                    goods = PriceManager.getInstance().getPrices(8, 3);
                    break;
                default:
                    goods = new ArrayList<PriceData>();
                    break;
            }
            Collections.reverse(goods);
            for (int j = 0; j < goods.size(); ++j) {
                final Equip equip = mEquipGenerateTable
                        .generateEquip(goods.get(j).value, true);
                equip.setPrizeType((byte) goods.get(j).cost_type);
                equip.setPrize(goods.get(j).cost);
                equip.setIsInMarket(true);
                EquippedThumbnails et = new EquippedThumbnails(equip);
                et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
                    @Override
                    public void onClickedEquippedThumbnails() {
                        LRSGDialog dialog = new LRSGDialog(
                                International.getString(R.string.confirm_to_purchase), getDialogContainer(equip),
                                International.getString(R.string.pay_money), true);
                        dialog.setListener(new DialogListener() {
                            @Override
                            public void onOkClicked() {
                                GameContext.mLrsgProcedure.buyEquip(equip, GameContext
                                        .getEngine().getScene(), null);
                            }
                        });
                        DialogQueue.enqueue(dialog);
                    }
                });
                mStoreEquips[i].add(et);
            }
        }
    }

    /**
     * Purchase dialog body. Price type 1 uses the orange number and the tb013 icon, any other type
     * green and tb047. Icon and number are centered as a pair around x 216: with a 40-px icon and
     * a 60-px number the icon sits at 158 and the number at 214, spanning 158 to 274.
     */
    private AndviewContainer getDialogContainer(Equip equip) {
        AndviewContainer background = new AndviewContainer(433, 289);
        Text messageText = new Text(0, 0, ResourceFacade.font_brown_24,
                International.getString(R.string.need_to_pay));
        final String textureString = equip.getPrizeType() == 1 ? "tb013.png" : "tb047.png";
        Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                textureString));
        // 结合数据
        final Color color = equip.getPrizeType() == 1 ? Color.orange : Color.green;
        NumberEntity moneyCostEntity = new NumberEntity(color, equip.getPrize(), false);
        messageText.setPosition(216 - messageText.getWidth() / 2, 80);
        moneyIcon.setPosition(216 - moneyIcon.getWidth() / 2 - moneyCostEntity.getWidth()
                / 2 - 8, 155);
        moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth() + 16, moneyIcon.getY()
                + moneyIcon.getHeight() / 2 - moneyCostEntity.getHeight() / 2);

        background.attachChild(moneyIcon);
        background.attachChild(moneyCostEntity);
        background.attachChild(messageText);

        return background;
    }

    /**
     * Pins the main's card to index 0 and, when set, the vice's card to index 1 by swapping,
     * stopping once each has been found. Does nothing when no main is set.
     */
    private void sortMainEquipAndViceEquip(int index) {
        int count = 0;
        for (int i = 0; i < mBagEquips[index].size() && mMainEquip != null; ++i) {
            if (mBagEquips[index].get(i).getEquip().getID() == mMainEquip.getEquip().getID()) {
                EquippedThumbnails temp = mBagEquips[index].get(0);
                mBagEquips[index].set(0, mBagEquips[index].get(i));
                mBagEquips[index].set(i, temp);
                count++;
            }
            if (mViceEquip == null) {
                if (count == 1) {
                    break;
                }
            } else {
                if (mBagEquips[index].get(i).getEquip().getID() == mViceEquip.getEquip().getID()) {
                    EquippedThumbnails temp = mBagEquips[index].get(1);
                    mBagEquips[index].set(1, mBagEquips[index].get(i));
                    mBagEquips[index].set(i, temp);
                    count++;
                }

                if (count == 2) {
                    break;
                }
            }
        }
    }

    /**
     * Pins the slot cards in the current tab, sorts the rest and redraws it. Only on the main's
     * own tab do the pinned places (one for the main, two with a vice) stay out of the sort.
     */
    private void sortBagEquips() {
        int index = mBagTabhost.getCurrentIndex();
        sortMainEquipAndViceEquip(index);
        int start = 0;
        if (index == mTempTabIndex) {
            if (mMainEquip == null) {
                start = 0;
            } else if (mViceEquip == null) {
                start = 1;
            } else {
                start = 2;
            }
        }
        sortEquips(mBagEquips[index], start);
        refeshBagTabHost(index);
    }

    /**
     * Bubble sort from index start onward, largest first: higher rare, then higher major value
     * (initial + (level - 1) * increase), then cards whose user id is not 10000, then higher id.
     * Example: a rare-2 card at level 5 with initial 10 and increase 3 scores 22 and goes ahead of
     * a rare-2 card scoring 20. Lists with at most start + 1 cards are left unchanged.
     */
    private void sortEquips(ArrayList<EquippedThumbnails> equips, int start) {
        for (int i = 1; i <= equips.size() - start - 1; i++) {
            for (int j = start; j < equips.size() - i; j++) {
                /* 两两比较，将小的向后放 */
                EquippedThumbnails formerET = equips.get(j);
                EquippedThumbnails latterET = equips.get(j + 1);
                Equip former = formerET.getEquip();
                Equip latter = latterET.getEquip();
                EquippedThumbnails tempET;
                if (former.getRare() < latter.getRare()) {
                    tempET = formerET;
                    equips.set(j, latterET);
                    equips.set(j + 1, tempET);
                } else if (former.getRare() == latter.getRare()) {
                    int mFormerMajorProperty = former.getMajorInial()
                            + (former.getLevel() - 1) * former.getMajorIncrease();
                    int mLatterMajorProperty = latter.getMajorInial()
                            + (latter.getLevel() - 1) * latter.getMajorIncrease();

                    if (mFormerMajorProperty < mLatterMajorProperty) {
                        tempET = formerET;
                        equips.set(j, latterET);
                        equips.set(j + 1, tempET);
                    } else if (mFormerMajorProperty == mLatterMajorProperty) {
                        // On equal value, a card with user id 10000 moves behind one without.
                        if (former.getUserId() == 10000 && latter.getUserId() != 10000) {
                            tempET = formerET;
                            equips.set(j, latterET);
                            equips.set(j + 1, tempET);
                            // 判断哪个卡牌没有用途 处理一样的情况
                        } else if ((former.getUserId() != 10000 && latter.getUserId() != 10000)
                                || (former.getUserId() == 10000 && latter.getUserId() == 10000)) {
                            // Same kind on both sides: the higher id goes first.
                            if (former.getID() < latter.getID()) {
                                tempET = formerET;
                                equips.set(j, latterET);
                                equips.set(j + 1, tempET);
                            }
                        }
                    }

                }
            }
        }
    }

    private void refeshBagTabHost(int index) {
        refeshTabHost(index, mBagEquips, mBagTabhost);
    }

    /**
     * Replaces all three list adapters of the tab host, using list types 10, 11 and 12, then posts
     * a re-layout of only the given tab's list to the engine's runnable dispatcher.
     */
    private void refeshTabHost(final int index, ArrayList<EquippedThumbnails>[] equips,
            final AndTabHost tabHost) {
        EquipListViewAdapter[] listAdapter = new EquipListViewAdapter[3];
        byte[] types = new byte[] { 10, 11, 12 };
        for (int i = 0; i < equips.length; i++) {
            listAdapter[i] = new EquipListViewAdapter(equips[i], types[i]);
        }
        ((DressUpTabHost) tabHost.getTabHostAdapter()).setListViewAdapter(listAdapter);
        GameContext.getEngineRunnableDispatcher().post(new Runnable() {
            @Override
            public void run() {
                ((AndListView) tabHost.getTabHostAdapter().getContent(index)).reLayout();
            }
        });
    }

    /**
     * Reacts to four events: closing the army info scene resets the slots and returns to the bag;
     * refresh_equip_card drops a card when param[2] is true; equip_synthetic_get_card rebuilds the
     * tab hosts; get_new_equip adds a card when GameContext.mIsDressUpListInBackPack is false.
     */
    @Override
    public void onEvent(GameEvent event, Object... param) {
        if (event == GameEvent.close_army_info_scene) {
            if (mMainEquip != null && mViceEquip != null) {
                deleteMainEquip(true);
                oneKeySyntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
            } else if (mMainEquip != null) {
                deleteMainEquip(false);
                oneKeySyntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
            }
            mIsBag = true;
            mBagAndStore.setContent(mGoStore);
            mStoreTabhost.setVisible(false);
            mBagTabhost.setVisible(true);
            // Keeps the store's tab index when switching back to the bag.
            mBagTabhost.setSelected(mStoreTabhost.getCurrentIndex());
            sortBagEquips();
            mBagIcon.setVisible(true);
            mStoreIcon.setVisible(false);
        }

        if (event == GameEvent.refresh_equip_card) {

            int tabIndex;
            // param[0] is the equip id, param[1] the equip and param[2] whether to remove its
            // card; equips at other positions end the handler.
            final Equip equip = (Equip) param[1];
            if (equip.getPosition() == AvatarFigure.Position.hair) {
                tabIndex = 0;
            } else if (equip.getPosition() == AvatarFigure.Position.eye) {
                tabIndex = 1;
            } else if (equip.getPosition() == AvatarFigure.Position.mouth) {
                tabIndex = 2;
            } else {
                return;
            }
            int equipID = (Integer) param[0];
            boolean shuldDelete = (Boolean) param[2];

            if (shuldDelete) {
                for (int i = 0; i < mBagEquips[tabIndex].size(); ++i) {
                    if (mBagEquips[tabIndex].get(i).getEquip().getID() == equipID) {
                        mBagEquips[tabIndex].remove(i);
                        break;
                    }
                }
            }
            // Re-sorting runs even when nothing was removed, so updated cards take their new
            // place.
            sortBagEquips();
        }
        if (event == GameEvent.equip_synthetic_get_card) {
            createOrRefreshTabHost();
        } else if (event == GameEvent.get_new_equip && !GameContext.mIsDressUpListInBackPack) {
            // Wrapped in a thumbnail bound to doThumbnailClick and added to its position's tab;
            // other positions end the handler.
            final Equip equip = (Equip) param[0];
            EquippedThumbnails et = new EquippedThumbnails(equip);
            et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
                @Override
                public void onClickedEquippedThumbnails() {
                    doThumbnailClick(et);
                }
            });
            if (equip.getPosition() == AvatarFigure.Position.hair) {
                mBagEquips[0].add(et);
            } else if (equip.getPosition() == AvatarFigure.Position.eye) {
                mBagEquips[1].add(et);
            } else if (equip.getPosition() == AvatarFigure.Position.mouth) {
                mBagEquips[2].add(et);
            } else {
                return;
            }
            sortBagEquips();
            // A new card may serve as the vice for a main that lacks one.
            if (mMainEquip != null && mViceEquip == null) {
                autoCreateViceEquip();
            }
        }
    }
}
