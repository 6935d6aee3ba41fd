/*
 * Runs a slot-machine style draw of one random assistant, paid for with either money or gold. A
 * button opens a confirm dialog. The paid request then blocks on a semaphore until the server
 * callback answers. On success, a short timer modifier posts work to the engine thread, which
 * picks a weighted random ID, raises that figure's Quanlity and stats, and writes the result into
 * the last slots of every reel. When mQuality stops, the final avatar replaces the cycling
 * preview. When mSkillName stops, a result dialog is queued; dismissing it resets the reels,
 * persists the figure on a worker thread and fires game events.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.Calculator;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.SkillExperenceTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.EquipDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.LRSGDialog.DialogListener;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Request.Callback;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * Handles GameEvent.assistantLottery_over in onEvent. The touch areas of both buttons are
 * registered while building the buttons, dropped when a paid draw succeeds, and restored by
 * resetScene.
 */
public class AssistantGetSprite extends AndviewContainer
        implements GameEventListener {
    /**
     * Public counter shared by all instances. It is incremented once each time a result dialog
     * from showAssistantDialog or showLevelUpCompleteDialog is dismissed.
     */
    public static int getAssistantNum = 0;
    /**
     * Avatar of the drawn assistant, rebuilt by startGetAssistant on every draw and hidden until
     * mQuality stops scrolling. resetScene, scrollingOverFirst and onEvent dereference it, so they
     * must only run after a first draw has started.
     */
    private PreviewAvatarSprite mFinalAvatarSprite;
    /**
     * Each reel widget cycles through an array. The first slot is a placeholder and the middle
     * slots are filler. The last slot, or the last four for the digit reels, holds the real result
     * written by startGetAssistant.
     */
    private RandomScrollWidget mAssistantName;
    private RandomScrollWidget mSkillDescribe;
    private RandomScrollWidget mSkillName;
    private RandomScrollWidget mQuality;
    private RandomScrollWidget mTotalForce;
    /**
     * Four digit reels, one per decimal place, placed 36 pixels apart from x=544. mFirstLine holds
     * thousands, mSecondLine hundreds, mThirdLine tens and mForthLine units.
     */
    private RandomScrollWidget mFirstLine;
    private RandomScrollWidget mSecondLine;
    private RandomScrollWidget mThirdLine;
    private RandomScrollWidget mForthLine;
    private Sprite mLifeUpSprite;
    private Sprite mArmyUpSprite;
    private Sprite mSkillUpSprite;
    private Text mSkillLevelText;
    private ChangeableText mSkillLevelChangeableText;

    /**
     * Index 0 is the money draw button and index 1 the gold draw button.
     */
    private AnimButton mButtons[] = new AnimButton[2];

    /**
     * Backing arrays handed to the reels through setContents. startGetAssistant rewrites only
     * their last entries and then calls setContents again, so an array and its reel must always be
     * updated together.
     */
    private String[] mSkillDescribes;
    private String[] mFirStrings;
    private String[] mSecStrings;
    private String[] mThirdStrings;
    private String[] mFourStrings;
    private String[] mSkillNames;
    private String[] mTotalAtks;
    private String[] mQualities;
    private String[] mAssistantNames;
    /**
     * Preview that cycles through mAllAssistants while the reels spin; scrollingOverFirst hides it
     * in favour of mFinalAvatarSprite.
     */
    private ChangingAssistantSpriteView mAssistantSpriteView;

    private ArrayList<AssistantFigure> mAllAssistants;

    private SkillAndPropTable mSkillTable = GameContext.getConfigTableFacade().SkillAndPropTable;
    private AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;

    /**
     * Digits of the drawn army and life values, thousands first, filled alongside the reel arrays
     * in startGetAssistant.
     */
    private String[] mNewArmy = new String[4];
    private String[] mNewLife = new String[4];

    /**
     * True when the last draw brought Quanlity to exactly 1, so the figure had Quanlity 0 before
     * the draw. It decides in lastScrollingOver whether the upgrade arrows flash, and it is sent
     * with get_new_assistant.
     */
    private boolean mIsNewAssistant = false;
    /**
     * Table ID (1-based) of the last drawn assistant. lastScrollingOver, both dialogs and the
     * persisting worker thread read it later rather than receiving the figure.
     */
    private int mNewAssistantID = 0;

    /**
     * Last price returned by getMoneyCost; -1 when the request failed or the server answered with
     * a non-zero code.
     */
    private int mMoneyCost = -1;
    /**
     * Written only by getAssistantCheck from the server reply. A reply with a non-zero response
     * code leaves it unchanged, so the previous value then decides whether the gold dialog opens.
     */
    private boolean isCanGetAssistantByGold = false;//每天只能进行一次金币抽将

    /**
     * Debounce flag shared by both buttons. The money button reopens after a one-second sleep on a
     * helper thread; the gold button reopens as soon as its handler returns.
     */
    private boolean isCanClick = true;

    private Random mRandom = new Random();
    private ResourceFacade mResource = GameContext.getResourceFacade();
    private AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();

    /**
     * Order matters here. The background is attached first so it sits behind the other entities.
     * mAllAssistants must be set before showInfo builds the cycling preview. showInfo must create
     * the reel widgets before initFatalData fills them.
     */
    public AssistantGetSprite(ArrayList<AssistantFigure> assistantFigures) {
        super(800, 434);

        mAllAssistants = assistantFigures;

        initBackGround();
        initButtons();
        showInfo();

        initFatalData();
    }

    /**
     * Builds the reel arrays. Each name-like array is the table list framed by a "????" first slot
     * and a result slot at the end: 20 assistants give 22 entries, with index 0 as placeholder,
     * 1..20 as names and 21 as the result. The digit arrays get skills.length + 8 entries: four
     * "?" heads, random digits in between and four trailing result slots.
     */
    private void initFatalData() {
        mAssistantNames = new String[mAssistantsTable.getAssistantNum() + 2];
        mAssistantNames[0] = "????";
        // Copies exactly length - 2 names, so getAllNames must hold at least getAssistantNum
        // entries or arraycopy throws.
        System.arraycopy(mAssistantsTable.getAllNames(), 0, mAssistantNames, 1, mAssistantNames.length - 2);

        String[] skills = mAssistantsTable.getAllSkillName();
        mSkillNames = new String[skills.length + 2];
        mSkillNames[0] = "????";
        System.arraycopy(skills, 0, mSkillNames, 1, mSkillNames.length - 2);

        String[] describes = mAssistantsTable.getAllSkillDescribe();
        mSkillDescribes = new String[describes.length + 2];
        mSkillDescribes[0] = "????";
        System.arraycopy(describes, 0, mSkillDescribes, 1, mSkillDescribes.length - 2);

        // Sized from the skill count, not the assistant count. Slots 1..length-2 get random filler
        // (0..99 for quality, 0..9999 for force) so these reels show changing numbers while
        // spinning.
        mQualities = new String[skills.length + 2];
        mTotalAtks = new String[skills.length + 2];
        mQualities[0] = "????";
        mTotalAtks[0] = "????";

        int i;
        for (i = 1; i < mQualities.length - 1; ++i) {
            mQualities[i] = "" + mRandom.nextInt(100);
            mTotalAtks[i] = "" + mRandom.nextInt(10000);
        }

        mFirStrings = new String[skills.length + 8];
        mSecStrings = new String[skills.length + 8];
        mThirdStrings = new String[skills.length + 8];
        mFourStrings = new String[skills.length + 8];

        // The first four entries are "?", so the four stat rows start as question marks before any
        // draw.
        for (i = 0; i < 4; ++i) {
            mFirStrings[i] = "?";
            mSecStrings[i] = "?";
            mThirdStrings[i] = "?";
            mFourStrings[i] = "?";
        }

        for (i = 4; i < mFirStrings.length - 4; i++) {
            mFirStrings[i] = "" + mRandom.nextInt(10);
            mSecStrings[i] = "" + mRandom.nextInt(10);
            mThirdStrings[i] = "" + mRandom.nextInt(10);
            mFourStrings[i] = "" + mRandom.nextInt(10);
        }

        // The last four entries are the result rows: length-4 army, length-3 def, length-2 atk,
        // length-1 life. This is the same top-to-bottom order as the army, def, atk and hp icons
        // placed in initBackGround.
        for (i = 1; i < 5; i++) {
            mFirStrings[mFirStrings.length - i] = "0";
            mSecStrings[mSecStrings.length - i] = "0";
            mThirdStrings[mThirdStrings.length - i] = "0";
            mFourStrings[mFourStrings.length - i] = "0";
        }

        // Result slots hold zero or empty text until the first draw writes real values.
        mTotalAtks[mTotalAtks.length - 1] = "0";
        mQualities[mQualities.length - 1] = "0";
        mSkillDescribes[mSkillDescribes.length - 1] = "";
        mSkillNames[mSkillNames.length - 1] = "0";
        mAssistantNames[mAssistantNames.length - 1] = "0";

        mFirstLine.setContents(mFirStrings);
        mSecondLine.setContents(mSecStrings);
        mThirdLine.setContents(mThirdStrings);
        mForthLine.setContents(mFourStrings);
        mAssistantName.setContents(mAssistantNames);
        mSkillDescribe.setContents(mSkillDescribes);
        mSkillName.setContents(mSkillNames);
        mTotalForce.setContents(mTotalAtks);
        mQuality.setContents(mQualities);

        // Re-centred after setContents because the width read here reflects the new contents.
        mSkillName.setPosition(564 - mSkillName.getWidth() / 2, 254);
        mSkillDescribe.setPosition(563 - mSkillDescribe.getWidth() / 2, 320);
    }

    /**
     * Creates and positions the reel widgets and the cycling preview. It then wires the two stop
     * listeners that drive the end of a draw: mQuality stopping reveals the avatar, and mSkillName
     * stopping leads to the result dialog.
     */
    private void showInfo() {
        mAssistantName = new RandomScrollWidget(5, new String[]{"????"}, ResourceFacade.font_white_36, 1);
        // Centred horizontally on x=170, below the avatar area; startGetAssistant reapplies the
        // same formula after the name changes.
        mAssistantName.setPosition(170 - mAssistantName.getWidth() / 2, 364);
        attachChild(mAssistantName);

        mFirstLine = new RandomScrollWidget(5, new String[]{"?", "?", "?", "?"}, ResourceFacade.font_white_22, 4);
        mFirstLine.setPosition(544, 60);
        attachChild(mFirstLine);

        mSecondLine = new RandomScrollWidget(5, new String[]{"?", "?", "?", "?"}, ResourceFacade.font_white_22, 4);
        mSecondLine.setPosition(580, 60);
        attachChild(mSecondLine);

        mThirdLine = new RandomScrollWidget(5, new String[]{"?", "?", "?", "?"}, ResourceFacade.font_white_22, 4);
        mThirdLine.setPosition(616, 60);
        attachChild(mThirdLine);

        mForthLine = new RandomScrollWidget(5, new String[]{"?", "?", "?", "?"}, ResourceFacade.font_white_22, 4);
        mForthLine.setPosition(652, 60);
        attachChild(mForthLine);

        mTotalForce = new RandomScrollWidget(3, new String[]{"????"}, ResourceFacade.font_white_22, 1);
        // Centred on (611, 221) using the widget's own size, inside the total-force bar drawn by
        // initBackGround.
        mTotalForce.setPosition(611 - mTotalForce.getWidth() / 2, 221 - mTotalForce.getHeight() / 2);
        attachChild(mTotalForce);

        mQuality = new RandomScrollWidget(3, new String[]{"????"}, ResourceFacade.font_white_22, 1);
        mQuality.setPosition(467, 39 - mQuality.getHeight() / 2);
        attachChild(mQuality);

        mSkillName = new RandomScrollWidget(5, new String[]{"????"}, ResourceFacade.font_white_36, 1);
        mSkillName.setPosition(564 - mSkillName.getWidth() / 2, 254);
        attachChild(mSkillName);

        mSkillDescribe = new RandomScrollWidget(3, new String[]{"????"}, ResourceFacade.font_white_22, 1);
        mSkillDescribe.setPosition(563 - mSkillDescribe.getWidth() / 2, 320);
        attachChild(mSkillDescribe);

        // The preview is placed at (30, 64), near where startGetAssistant later places the final
        // avatar at (10, 64), so one appears to replace the other.
        mAssistantSpriteView = new ChangingAssistantSpriteView(mAllAssistants);
        mAssistantSpriteView.setPosition(30, 64);
        attachChild(mAssistantSpriteView);

        // mQuality stopping is the cue to swap the cycling preview for the drawn avatar.
        mQuality.setListener(new RandomScrollWidget.StopScrollingListener() {

            @Override
            public void onStopScrolling() {
                AssistantGetSprite.this.scrollingOverFirst();
            }
        });
        // mSkillName stopping is the cue to finish the draw with arrows and a dialog.
        mSkillName.setListener(new RandomScrollWidget.StopScrollingListener() {

            @Override
            public void onStopScrolling() {
                lastScrollingOver();
            }
        });
    }

    /**
     * Creates the two draw buttons. The money button only opens a dialog, so its click returns
     * quickly and isCanClick is reset after one second on a helper thread. The gold button's
     * handler blocks in getAssistantCheck until the server replies, so its flag is reset when the
     * handler returns.
     */
    private void initButtons() {
        mButtons[0] = new AnimButton(127, 50) {

            @Override
            protected void onClick(AndButton3 button) {
                if (isCanClick) {
                    isCanClick = false;
                    MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                    getAssistantByMoneyButtonClicked();

                    // The helper thread keeps isCanClick false for one second so a double tap
                    // cannot open two money dialogs.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            isCanClick = true;
                        }
                    }).start();
                }
            }
        };
        mButtons[0].setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
        mButtons[0].setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.get_by_money)));
        mButtons[0].setPosition(648, 364);
        registerTouchArea(mButtons[0]);
        attachChild(mButtons[0]);

        mButtons[1] = new AnimButton(127, 50) {

            @Override
            protected void onClick(AndButton3 button) {
                if (isCanClick) {
                    isCanClick = false;
                    MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
                    getAssistantByGoldButtonClicked();
                    isCanClick = true;
                }
            }
        };
        mButtons[1].setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
        mButtons[1].setContent(new Text(0, 0, ResourceFacade.font_white_22,
                International.getString(R.string.get_for_free)));
        mButtons[1].setPosition(500, 364);
        registerTouchArea(mButtons[1]);
        attachChild(mButtons[1]);
    }

    /**
     * Draws the info panel, the stat icons, the total-force bar, and the hidden upgrade arrows and
     * skill level label. The icon y values 60, 95, 131 and 168 line up with the four result rows
     * of the digit reels, which start at y=60.
     */
    private void initBackGround() {
        AndviewContainer bg = UiTools.createAssistantInfoBg(true);
        bg.setPosition(353, 13);
        attachChild(bg);

        Sprite diff = new Sprite(361, 25, mResource.getTextureRegion("jm_dengji.png"));
        attachChild(diff);
        Sprite skill = new Sprite(360, 259, mResource.getTextureRegion("jm_skill.png"));
        attachChild(skill);

        Sprite army = new Sprite(469, 60, mResource.getTextureRegion("army32.png"));
        attachChild(army);
        Sprite def = new Sprite(467, 95, mResource.getTextureRegion("def32.png"));
        attachChild(def);
        Sprite atk = new Sprite(465, 131, mResource.getTextureRegion("atk32.png"));
        attachChild(atk);
        Sprite hp = new Sprite(469, 168, mResource.getTextureRegion("hp32.png"));
        attachChild(hp);

        Sprite totalForceIcon = new Sprite(385, 202, mResource.getTextureRegion("jm_totalforce.png"));
        attachChild(totalForceIcon);
        AndviewContainer totalForceBg = UiTools.getThreePartsAndviewContainer(254, 36,
                "exp_bg.png", "exp_bg_x.png");
        totalForceBg.setPosition(482, 203);
        attachChild(totalForceBg);

        // The arrows sit at x=694, vertically centred on their stat icon. They start hidden, and
        // lastScrollingOver gives them flash modifiers only for repeat draws.
        mArmyUpSprite = new SplashSprite(0, 0, mResource.getTextureRegion("zd_jiantou.png"));
        mArmyUpSprite.setPosition(694, army.getY() + army.getHeight() / 2
                - mArmyUpSprite.getHeight() / 2);
        attachChild(mArmyUpSprite);
        mArmyUpSprite.setVisible(false);
        mLifeUpSprite = new SplashSprite(0, 0, mResource.getTextureRegion("zd_jiantou.png"));
        mLifeUpSprite.setPosition(694, hp.getY() + hp.getHeight() / 2 - mLifeUpSprite.getHeight()
                / 2);
        attachChild(mLifeUpSprite);
        mLifeUpSprite.setVisible(false);
        mSkillUpSprite = new Sprite(0, 0, mResource.getTextureRegion("zd_jiantou.png"));
        mSkillUpSprite.setPosition(737, 274);
        attachChild(mSkillUpSprite);
        mSkillUpSprite.setVisible(false);
        mSkillLevelText = new Text(0, 0, ResourceFacade.font_white_22, "LV");
        mSkillLevelText.setPosition(700, 257);
        attachChild(mSkillLevelText);
        mSkillLevelText.setVisible(false);
        // The placeholder text "100" reserves room for a three-digit level; lastScrollingOver
        // replaces it and re-centres it under the LV label.
        mSkillLevelChangeableText = new ChangeableText(0, 0, ResourceFacade.font_brown_22, "100");
        attachChild(mSkillLevelChangeableText);
        mSkillLevelChangeableText.setVisible(false);
    }

    /**
     * Loads one drawn figure into every reel's result slot and starts the spin. It must be called
     * after randomOneAssistant or randomOneAssistantByGold has raised Quanlity, because
     * mIsNewAssistant tests for Quanlity 1.
     */
    private void startGetAssistant(AssistantFigure mFigure) {
        // Only one final avatar lives in the container, so the previous draw's avatar is detached
        // before a new one is built.
        if (mFinalAvatarSprite != null) {
            mFinalAvatarSprite.detachSelf();
        }
        // Equipment must be set before PreviewAvatarSprite is constructed so that the preview is
        // drawn with the default gear.
        loadDefaultEquip(mFigure);
        mFinalAvatarSprite = new PreviewAvatarSprite(mFigure);
        mFinalAvatarSprite.setPosition(10, 64);
        mFinalAvatarSprite.setVisible(false);
        attachChild(mFinalAvatarSprite);
        mAssistantNames[mAssistantNames.length - 1] = mFigure.getNickName();
        mAssistantName.setContents(mAssistantNames);
        // An assistant whose CG entry is "-" is treated as having no skill: the description is
        // empty and the skill name reads have_no_skill.
        if (mAssistantsTable.getAssistantCG((int) mFigure.getUser().getID()).equals("-")) {
            mSkillDescribes[mSkillDescribes.length - 1] = "";
            mSkillNames[mSkillNames.length - 1] = International
                    .getString(R.string.have_no_skill);
        } else {
            // Every character d in the description template is replaced by base + increase *
            // (Quanlity - 1), with "%" appended when the read type is non-zero. For base 10,
            // increase 2 and Quanlity 3 the value is 14, shown as "14" or "14%".
            mSkillDescribes[mSkillDescribes.length - 1] = mSkillTable
                    .getDescribe(mFigure.getSkillID())[0].replace(
                    "d",
                    ((mSkillTable.getBase(mFigure.getSkillID())[0] + mSkillTable
                            .getIncrease(mFigure.getSkillID())[0]
                            * (mFigure.getQuanlity() - 1)) + ((mSkillTable
                            .getReadType(mFigure.getSkillID())[0] == 0) ? "" : "%")));
            mSkillNames[mSkillNames.length - 1] = mSkillTable
                    .getName(mFigure.getSkillID())[0];
        }
        mSkillDescribe.setContents(mSkillDescribes);
        mSkillName.setContents(mSkillNames);
        // The total-force reel stops on Calculator.getAtkScore applied to the already-updated atk,
        // def, life and army.
        mTotalAtks[mTotalAtks.length - 1] = ""
                + Calculator.getAtkScore(mFigure.getAttrib(Attrib.atk),
                mFigure.getAttrib(Attrib.def), mFigure.getAttrib(Attrib.life),
                mFigure.getAttrib(Attrib.army));
        mTotalForce.setContents(mTotalAtks);

        // Quanlity was incremented before this call, so 1 means a first acquisition. The quality
        // reel then stops on "1"; any repeat stops on "+1".
        mIsNewAssistant = (mFigure.getQuanlity() == 1);
        mQualities[mQualities.length - 1] = (mIsNewAssistant ? "" + mFigure.getQuanlity() : "+1");
        mQuality.setContents(mQualities);

        // Clears the result rows and the digit buffers so that values with fewer than four digits
        // show leading zeros.
        int i;
        for (i = 1; i < 5; i++) {
            mFirStrings[mFirStrings.length - i] = "0";
            mSecStrings[mSecStrings.length - i] = "0";
            mThirdStrings[mThirdStrings.length - i] = "0";
            mFourStrings[mFourStrings.length - i] = "0";
            mNewArmy[i - 1] = "0";
            mNewLife[i - 1] = "0";
        }

        // Each character's place value is length - 1 - i. For life 1234, "1" (place 3) goes to
        // mFirStrings and "4" (place 0) to mFourStrings. For 56, "5" goes to the tens reel and "6"
        // to units, leaving thousands and hundreds at "0". Life fills the length-1 row.
        int newLife = mFigure.getAttrib(Attrib.life);
        String newLifeString = String.valueOf(newLife);
        for (i = 0; i < newLifeString.length() && i < 4; i++) {
            switch (newLifeString.length() - 1 - i) {
                case 0:
                    mFourStrings[mFourStrings.length - 1] = String
                            .valueOf(newLifeString.charAt(i));
                    mNewLife[3] = String.valueOf(newLifeString.charAt(i));
                    break;
                case 1:
                    mThirdStrings[mThirdStrings.length - 1] = String.valueOf(newLifeString
                            .charAt(i));
                    mNewLife[2] = String.valueOf(newLifeString.charAt(i));
                    break;
                case 2:
                    mSecStrings[mSecStrings.length - 1] = String.valueOf(newLifeString.charAt(i));
                    mNewLife[1] = String.valueOf(newLifeString.charAt(i));
                    break;
                case 3:
                    mFirStrings[mFirStrings.length - 1] = String.valueOf(newLifeString.charAt(i));
                    mNewLife[0] = String.valueOf(newLifeString.charAt(i));
                    break;
            }
        }

        // Same digit split for atk, into the length-2 row.
        int newAtk = mFigure.getAttrib(Attrib.atk);
        String newAtkString = String.valueOf(newAtk);
        for (i = 0; i < newAtkString.length() && i < 4; i++) {
            switch (newAtkString.length() - 1 - i) {
                case 0:
                    mFourStrings[mFourStrings.length - 2] = String
                            .valueOf(newAtkString.charAt(i));
                    break;
                case 1:
                    mThirdStrings[mThirdStrings.length - 2] = String
                            .valueOf(newAtkString.charAt(i));
                    break;
                case 2:
                    mSecStrings[mSecStrings.length - 2] = String.valueOf(newAtkString.charAt(i));
                    break;
                case 3:
                    mFirStrings[mFirStrings.length - 2] = String.valueOf(newAtkString.charAt(i));
                    break;
            }
        }

        // Same digit split for def, into the length-3 row.
        int newDef = mFigure.getAttrib(Attrib.def);
        String newDefString = String.valueOf(newDef);
        for (i = 0; i < newDefString.length() && i < 4; i++) {
            switch (newDefString.length() - 1 - i) {
                case 0:
                    mFourStrings[mFourStrings.length - 3] = String
                            .valueOf(newDefString.charAt(i));
                    break;
                case 1:
                    mThirdStrings[mThirdStrings.length - 3] = String
                            .valueOf(newDefString.charAt(i));
                    break;
                case 2:
                    mSecStrings[mSecStrings.length - 3] = String.valueOf(newDefString.charAt(i));
                    break;
                case 3:
                    mFirStrings[mFirStrings.length - 3] = String.valueOf(newDefString.charAt(i));
                    break;
            }
        }

        // Same digit split for army, into the length-4 row; the digits are also recorded in
        // mNewArmy.
        int newArmy = mFigure.getAttrib(Attrib.army);
        String newArmyString = String.valueOf(newArmy);
        for (i = 0; i < newArmyString.length() && i < 4; i++) {
            switch (newArmyString.length() - 1 - i) {
                case 0:
                    mFourStrings[mFourStrings.length - 4] = String.valueOf(newArmyString
                            .charAt(i));
                    mNewArmy[3] = String.valueOf(newArmyString.charAt(i));
                    break;
                case 1:
                    mThirdStrings[mThirdStrings.length - 4] = String.valueOf(newArmyString
                            .charAt(i));
                    mNewArmy[2] = String.valueOf(newArmyString.charAt(i));
                    break;
                case 2:
                    mSecStrings[mSecStrings.length - 4] = String.valueOf(newArmyString.charAt(i));
                    mNewArmy[1] = String.valueOf(newArmyString.charAt(i));
                    break;
                case 3:
                    mFirStrings[mFirStrings.length - 4] = String.valueOf(newArmyString.charAt(i));
                    mNewArmy[0] = String.valueOf(newArmyString.charAt(i));
                    break;
            }
        }

        mFirstLine.setContents(mFirStrings);
        mSecondLine.setContents(mSecStrings);
        mThirdLine.setContents(mThirdStrings);
        mForthLine.setContents(mFourStrings);

        // Widths may change with the new contents, so the centred widgets are repositioned before
        // scrolling starts.
        mAssistantName.setPosition(170 - mAssistantName.getWidth() / 2, 364);
        mTotalForce.setPosition(611 - mTotalForce.getWidth() / 2, 221 - mTotalForce.getHeight() / 2);
        mSkillName.setPosition(564 - mSkillName.getWidth() / 2, 254);
        mSkillDescribe.setPosition(563 - mSkillDescribe.getWidth() / 2, 320);

        startScrolling();
    }

    /**
     * Starts every reel with a different first argument and a shared second argument of 0.6, and
     * sets the preview cycling. From here on, the stop listeners on mQuality and mSkillName take
     * control.
     */
    private void startScrolling() {
        mAssistantName.startScroll(0.3f, 0.6f);
        mSkillDescribe.startScroll(0.1f, 0.6f);
        mSkillName.startScroll(0.5f, 0.6f);
        mQuality.startScroll(0.01f, 0.6f);
        mTotalForce.startScroll(0.3f, 0.6f);
        mFirstLine.startScroll(0.3f, 0.6f);
        mSecondLine.startScroll(0.2f, 0.6f);
        mThirdLine.startScroll(0.4f, 0.6f);
        mForthLine.startScroll(0.1f, 0.6f);

        mAssistantSpriteView.startChanging();
    }

    /**
     * Undoes a draw. It re-registers the buttons that the consume callbacks unregistered, swaps
     * the final avatar back to the cycling preview, rewinds all reels, and hides the arrows and
     * the level label.
     */
    private void resetScene() {
        registerTouchArea(mButtons[0]);
        registerTouchArea(mButtons[1]);
        mFinalAvatarSprite.setVisible(false);
        mAssistantSpriteView.setVisible(true);
        mAssistantSpriteView.resetToInial();
        mAssistantName.reset();
        mSkillDescribe.reset();
        mSkillName.reset();
        mQuality.reset();
        mTotalForce.reset();
        mFirstLine.reset();
        mSecondLine.reset();
        mThirdLine.reset();
        mForthLine.reset();
        mArmyUpSprite.setVisible(false);
        mLifeUpSprite.setVisible(false);
        mSkillUpSprite.setVisible(false);
        mSkillLevelChangeableText.setVisible(false);
        mSkillLevelText.setVisible(false);
    }

    /**
     * Runs when mQuality stops. It hides the preview, shows the drawn avatar and plays its
     * assistantLottery action, which onEvent later stops.
     */
    private void scrollingOverFirst() {
        mAssistantSpriteView.setVisible(false);
        mFinalAvatarSprite.setVisible(true);
        mFinalAvatarSprite.doAction(AvatarAction.assistantLottery);
    }

    /**
     * Runs when mSkillName stops. For a repeat draw, the army, life and skill arrows flash, and
     * the dialog is chosen only after the army flash ends; for a first draw, the dialog is chosen
     * at once. If the figure's Quanlity has reached the player avatar's level,
     * showLevelUpCompleteDialog grants gold; otherwise showAssistantDialog shows the result.
     */
    private void lastScrollingOver() {
        if (!mIsNewAssistant) {
            // Only the army arrow's modifier carries the listener, so its 0.6 second flash gates
            // the dialog.
            IEntityModifier mIEntityModifier = getPropertyUpIconModifier();
            mIEntityModifier.addModifierListener(new ModifierListener() {
                public void modifierFinished() {

                    int mQuanlity = mAssistantsDatabase.getAssistantFigureById(mNewAssistantID)
                            .getQuanlity();
                    if (mQuanlity >= GameContext.getUser().getAvatarFigure()
                            .getAttrib(Attrib.level)) {
                        showLevelUpCompleteDialog();
                    } else {
                        showAssistantDialog();
                    }
                }
            });
            mArmyUpSprite.registerEntityModifier(mIEntityModifier);

            mLifeUpSprite.registerEntityModifier(getPropertyUpIconModifier());

            // The skill level label is shown only for assistants with a skill, using the same "-"
            // CG test as startGetAssistant.
            if (!mAssistantsTable.getAssistantCG(mNewAssistantID).equals("-")) {
                mSkillLevelText.setVisible(true);
                AssistantFigure assistantFigure = mAssistantsDatabase
                        .getAssistantFigureById(mNewAssistantID);
                // The shown level is Quanlity + 1, centred below the LV label and overlapping it
                // by 3 pixels.
                mSkillLevelChangeableText.setText(""
                        + (assistantFigure.getQuanlity() + 1));
                mSkillLevelChangeableText.setPosition(mSkillLevelText.getX()
                                + mSkillLevelText.getWidth() / 2
                                - mSkillLevelChangeableText.getWidth() / 2.0f,
                        mSkillLevelText.getY() + mSkillLevelText.getHeight() - 3);
                mSkillLevelChangeableText.setVisible(true);
            }

            mSkillUpSprite.registerEntityModifier(getPropertyUpIconModifier());
        } else {
            int mQuanlity = mAssistantsDatabase.getAssistantFigureById(mNewAssistantID)
                    .getQuanlity();
            if (mQuanlity >= GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level)) {
                showLevelUpCompleteDialog();
            } else {
                showAssistantDialog();
            }
        }
    }

    /**
     * Six 0.1 s alpha steps give three fade-out/fade-in cycles over 0.6 s, ending fully opaque. A
     * new sequence is built on each call so every arrow runs its own modifier instance.
     */
    private IEntityModifier getPropertyUpIconModifier() {
        IEntityModifier mAlphaModifier = new SequenceEntityModifier(
                new AlphaModifier(0.1f, 1.0f, 0.0f),
                new AlphaModifier(0.1f, 0.0f, 1.0f),
                new AlphaModifier(0.1f, 1.0f, 0.0f),
                new AlphaModifier(0.1f, 0.0f, 1.0f),
                new AlphaModifier(0.1f, 1.0f, 0.0f),
                new AlphaModifier(0.1f, 0.0f, 1.0f));
        return mAlphaModifier;
    }

    /**
     * Weighted pick using getPossibilityToPick2 weights, then applies the draw to the figure and
     * starts the reels. It runs on the engine thread through the runnable posted by
     * doGetAssistantByGold.
     */
    private void randomOneAssistantByGold() {
        int asnum = mAssistantsTable.getAssistantNum();
        // cols[i] becomes the cumulative share of weights 1..i, ending at 1.0. With weights 3 and
        // 1, cols is [0, 0.75, 1.0]: a random 0.6 picks ID 1 and a random 0.9 picks ID 2.
        float[] cols = new float[asnum + 1];
        cols[0] = 0;
        float total = 0;
        int i;
        for (i = 1; i <= asnum; i++) {
            total += mAssistantsTable.getPossibilityToPick2(i);
            cols[i] = cols[i - 1] + mAssistantsTable.getPossibilityToPick2(i);
        }

        for (i = 1; i <= asnum; i++) {
            cols[i] /= total;
        }

        float pnt = mRandom.nextFloat();
        // ID 1 is the fallback when no bucket satisfies pnt < cols[i].
        int id = 1;
        for (i = 1; i <= asnum; i++) {
            if (pnt < cols[i]) {
                id = i;
                break;
            }
        }
        AndLog.d("AssistantGetSprite", "get assis: id=" + id);
        mNewAssistantID = id;
        AssistantFigure assistantToGet = mAssistantsDatabase
                .getAssistantFigureById(id);
        // When no stored figure exists for the ID, an error sound plays and a failure toast is
        // shown, and no reels start.
        if (assistantToGet == null) {
            MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
            GameContext.toast("抽取副将失败");
        } else {
            // Quanlity 0 means the assistant is not owned yet, so Quanlity is raised to 1. With
            // fewer than five heroes deployed, the figure takes battle order herosInWar and is
            // switched with the figure at herosInWar - 1. Otherwise it is stored with order -1.
            if (assistantToGet.getQuanlity() == 0) {
                int herosInWar = GameContext.getUser().getHerosInWarNum();
                assistantToGet.setQuanlity(assistantToGet.getQuanlity() + 1);
                if (herosInWar < 5) {
                    assistantToGet.setOrderInWar(herosInWar);
                    GameContext.getUser().addAssistant(assistantToGet.getOrderInWar(), assistantToGet);
                    GameContext.getUser().switchOrder(assistantToGet,
                            GameContext.getUser().getAvatarFigure(herosInWar - 1));
                } else {
                    assistantToGet.setOrderInWar(-1);
                    GameContext.getUser().addAssistant(assistantToGet.getOrderInWar(), assistantToGet);
                }
            } else {

                // For an assistant already owned, Quanlity rises by one and each stat gains the
                // [1] entry of its table row. For life 800 and an HP row whose [1] is 120, the new
                // life is 920.
                assistantToGet.setQuanlity(assistantToGet.getQuanlity() + 1);
                assistantToGet.setAttrib(Attrib.life, assistantToGet
                        .getAttrib(Attrib.life)
                        + mAssistantsTable.getAssistantHpInfo(id)[1]);
                assistantToGet.setAttrib(Attrib.def, assistantToGet
                        .getAttrib(Attrib.def)
                        + mAssistantsTable.getAssistantDefInfo(id)[1]);
                assistantToGet.setAttrib(Attrib.atk, assistantToGet
                        .getAttrib(Attrib.atk)
                        + mAssistantsTable.getAssistantAtkInfo(id)[1]);
                assistantToGet.setAttrib(Attrib.army, assistantToGet
                        .getAttrib(Attrib.army)
                        + mAssistantsTable.getAssistantArmyInfo(id)[1]);
            }
            startGetAssistant(assistantToGet);
        }
    }

    /**
     * Same cumulative weighted draw as randomOneAssistantByGold, but weighted with
     * getPossibilityToPick. It is called on the engine thread from the money consume path.
     */
    private void randomOneAssistant() {
        int asnum = mAssistantsTable.getAssistantNum();
        float[] cols = new float[asnum + 1];
        cols[0] = 0;
        float total = 0;
        int i;
        for (i = 1; i <= asnum; i++) {
            total += mAssistantsTable.getPossibilityToPick(i);
            cols[i] = cols[i - 1] + mAssistantsTable.getPossibilityToPick(i);
        }

        for (i = 1; i <= asnum; i++) {
            cols[i] /= total;
        }

        // pnt lies in [0, 1), so it is compared against the normalised cumulative shares; ID 1
        // remains the fallback.
        float pnt = mRandom.nextFloat();
        int id = 1;
        for (i = 1; i <= asnum; i++) {
            if (pnt < cols[i]) {
                id = i;
                break;
            }
        }
        AndLog.d("AssistantGetSprite", "get assis: id=" + id);
        mNewAssistantID = id;
        AssistantFigure assistantToGet = mAssistantsDatabase
                .getAssistantFigureById(id);
        if (assistantToGet == null) {
            MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
            GameContext.toast("抽取副将失败");
        } else {
            // Same first-acquisition handling as the gold path: Quanlity goes 0 to 1 and the
            // figure joins the battle order when fewer than five heroes are deployed.
            if (assistantToGet.getQuanlity() == 0) {
                int herosInWar = GameContext.getUser().getHerosInWarNum();
                assistantToGet.setQuanlity(assistantToGet.getQuanlity() + 1);
                if (herosInWar < 5) {
                    assistantToGet.setOrderInWar(herosInWar);
                    GameContext.getUser().addAssistant(
                            assistantToGet.getOrderInWar(), assistantToGet);
                    GameContext.getUser().switchOrder(assistantToGet,
                            GameContext.getUser().getAvatarFigure(herosInWar - 1));
                } else {
                    assistantToGet.setOrderInWar(-1);
                    GameContext.getUser().addAssistant(
                            assistantToGet.getOrderInWar(), assistantToGet);
                }
            } else {
                // Same repeat-draw growth as the gold path, adding the [1] entry of each stat row
                // from the table.
                assistantToGet.setQuanlity(assistantToGet.getQuanlity() + 1);
                assistantToGet.setAttrib(Attrib.life, assistantToGet
                        .getAttrib(Attrib.life)
                        + mAssistantsTable.getAssistantHpInfo(id)[1]);
                assistantToGet.setAttrib(Attrib.def, assistantToGet
                        .getAttrib(Attrib.def)
                        + mAssistantsTable.getAssistantDefInfo(id)[1]);
                assistantToGet.setAttrib(Attrib.atk, assistantToGet
                        .getAttrib(Attrib.atk)
                        + mAssistantsTable.getAssistantAtkInfo(id)[1]);
                assistantToGet.setAttrib(Attrib.army, assistantToGet
                        .getAttrib(Attrib.army)
                        + mAssistantsTable.getAssistantArmyInfo(id)[1]);
            }
            startGetAssistant(assistantToGet);
        }
    }

    /**
     * Entry point for the gold draw. It needs a connection and prices the draw at 300 gold per
     * player level, so level 12 costs 3600. It asks the server through getAssistantCheck whether
     * today's gold draw is still allowed, and only then opens the confirm dialog.
     */
    private void getAssistantByGoldButtonClicked() {
        if (!(GameContext.getClient().isConnected())) {
            MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
            GameContext.toast("未连接网络，无法消耗金币抽取副将！");
            return;
        }
        int level = GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level);
        final int goldCost = level * 300;
        if (goldCost == -1) {
            MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
            GameContext.toast("查询金币消耗失败，无法消耗金币！");
            return;
        }

        // Blocks the click handler until the check's callback releases its semaphore;
        // isCanGetAssistantByGold is read only after that.
        getAssistantCheck();

        if (isCanGetAssistantByGold) {

            LRSGDialog mDialog = new LRSGDialog(
                    International.getString(R.string.gold_consume),
                    createForceGoldResetDialogContent(goldCost),
                    International.getString(R.string.pay_gold),
                    true);
            mDialog.setListener(new DialogListener() {

                @Override
                public void onOkClicked() {
                    // Connection and balance are checked again on OK because either may change
                    // while the dialog is open.
                    if (!(GameContext.getClient().isConnected())) {
                        MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                        GameContext.toast("未连接网络，无法消耗金币抽取副将！");
                        return;
                    }

                    // When gold is short, the quick-buy dialog opens instead of any request being
                    // sent.
                    if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < goldCost) {
                        showGoldNotEnough(goldCost);
                        return;
                    }

                    doGetAssistantByGold(goldCost);
                }
            });

            mDialog.show();
        }
    }

    /**
     * Entry point for the money draw. It requires a connection and GameContext.isCanGetPrice,
     * reads the price from PriceManager, and refuses when that price is -1. The dialog's OK
     * rechecks the connection and balance, opening the not-enough view when short, before calling
     * doGetAssistantByMoney.
     */
    private void getAssistantByMoneyButtonClicked() {
        if (!GameContext.getClient().isConnected() || !GameContext.isCanGetPrice) {
            MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
            GameContext.toast("未连接网络，无法消耗美钞！");
            return;
        }
        final int moneyCost = PriceManager.getInstance().getMoneyGetAssistantPrice();

        if (moneyCost == -1) {
            MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
            GameContext.toast("查询美钞消耗失败，无法消耗美钞！");
            return;
        }
        final LRSGDialog mDialog = new LRSGDialog(
                International.getString(R.string.money_consume),
                createForceResetDialogContent(moneyCost), International.getString(R.string.pay_money),
                true);
        mDialog.setListener(new DialogListener() {

            @Override
            public void onOkClicked() {
                if (!(GameContext.getClient().isConnected())) {
                    MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                    GameContext.toast("未连接网络，无法消耗美钞！");
                    return;
                }

                // The balance is compared with the cached resource value before any consume
                // request is sent.
                if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < moneyCost) {
                    showMoneyNotEnough(moneyCost);
                    return;
                }

                doGetAssistantByMoney(moneyCost, mDialog);
            }
        });

        mDialog.show();
    }

    /**
     * Synchronous server check for the daily gold draw. The semaphore starts with zero permits,
     * and acquire waits until the response callback, the send-failure callback or the
     * not-connected catch releases one. Each exit path therefore releases exactly once. A response
     * field 10 equal to 0 allows the draw.
     */
    private void getAssistantCheck() {
        final Semaphore semaphore = new Semaphore(0);
        LRSGClient client = GameContext.getClient();
        Request mrequest = RequestFactory
                .createRequest(CommandID.get_assistant_gold_check);
        mrequest.setStateObject(Boolean.FALSE);
        mrequest.Callback = new Callback() {
            @Override
            public void onResponseReceived(Transaction transaction) {
                Response response = transaction.response();
                if (response.getField(FieldType.ResponseCode).getByte() == 0) {
                    if (response.getField((byte) 10).getByte() == 0) {
                        isCanGetAssistantByGold = true;
                    } else {
                        isCanGetAssistantByGold = false;
                        GameContext.toast("每天只能进行1次金币抽取副将.");
                    }
                }

                semaphore.release();
            }

            @Override
            public void onSendFailed(Transaction transaction) {
                semaphore.release();
            }
        };

        try {
            client.sendRequest(mrequest);
        } catch (LRSGClient.NotConnectedException e1) {
            e1.printStackTrace();
            semaphore.release();
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the gold consume request and blocks in the same way as getAssistantCheck. On success,
     * a 0.1 s MoveByModifier with zero offset on mSkillUpSprite acts as a timer. When it finishes,
     * work is posted to the engine thread so that button unregistration, the draw, the local gold
     * deduction and the resource event all run there. On failure, an error sound plays, a toast is
     * shown and the buttons stay registered.
     */
    private void doGetAssistantByGold(final int goldCost) {
        final Semaphore semaphore = new Semaphore(0);
        LRSGClient client = GameContext.getClient();
        Request mrequest = RequestFactory
                .createRequest(CommandID.get_assistant_gold_consume);
        mrequest.setStateObject(Boolean.FALSE);
        mrequest.Callback = new Callback() {
            @Override
            public void onResponseReceived(Transaction transaction) {
                Response response = transaction.response();
                if (response.getField(FieldType.ResponseCode).getByte() == 0) {
                    IEntityModifier mIEntityModifier = new MoveByModifier(0.1f, 0f,
                            0f);
                    mIEntityModifier.addModifierListener(new ModifierListener() {
                        public void modifierFinished() {

                            GameContext.getEngineRunnableDispatcher().post(new Runnable() {

                                @Override
                                public void run() {
                                    MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
                                    // Both buttons stop taking touches until resetScene
                                    // re-registers them once the result dialog closes.
                                    unRegisterTouchArea(mButtons[0]);
                                    unRegisterTouchArea(mButtons[1]);
                                    randomOneAssistantByGold();
                                    // Gold is deducted locally only after the server accepted the
                                    // consume; the event carries the negative amount, for example
                                    // -3600.
                                    GameResourceProxy.getInstance().offset(GameResourceType.gold, -goldCost);
                                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, goldCost * (-1), 0, 0, 0);
                                }
                            });
                        }
                    });
                    mSkillUpSprite.registerEntityModifier(mIEntityModifier);
                } else {
                    MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                    GameContext.toast("消耗金币失败！");
                }
                semaphore.release();
            }

            @Override
            public void onSendFailed(Transaction transaction) {
                MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                GameContext.toast("消耗金币失败！");
                semaphore.release();
            }
        };

        try {
            client.sendRequest(mrequest);
        } catch (LRSGClient.NotConnectedException e1) {
            e1.printStackTrace();
            semaphore.release();
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Money consume guarded by a global flag. GameContext's can-consume flag is cleared before
     * sending and set back on every outcome: send failure, error code, not-connected,
     * interruption, or inside the engine-thread runnable after a successful consume. This keeps
     * two purchases from overlapping.
     */
    private void doGetAssistantByMoney(final int moneyCost,
                                       final LRSGDialog mDialog) {
        if (!GameContext.getIfCanConsumeMoney()) {
            MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
            GameContext.toast(International
                    .getString(R.string.consume_money_to_fast));
            return;
        }
        GameContext.setIfCanConsumeMoney(false);
        final Semaphore semaphore = new Semaphore(0);
        LRSGClient client = GameContext.getClient();
        Request mrequest = RequestFactory.createRequest(CommandID.consume_money_new);
        // Fields 10, 11 and 12 are fixed values; field 13 carries the current money balance read
        // from GameResourceProxy.
        mrequest.addField(new Field((byte) 10, (byte) 4));
        mrequest.addField(new Field((byte) 11, (byte) 1));
        mrequest.addField(new Field((byte) 12, String.valueOf(1)));
        mrequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
        mrequest.setStateObject(Boolean.FALSE);
        mrequest.Callback = new Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                GameContext.toast("消耗美钞失败！");
                GameContext.setIfCanConsumeMoney(true);
                semaphore.release();
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response response = transaction.response();
                if (response.getField(FieldType.ResponseCode).getByte() == 0) {
                    // Same zero-offset timer as the gold path. Here the money is deducted with
                    // offsetMoneyNotSyn and the flag is restored before randomOneAssistant runs on
                    // the engine thread.
                    IEntityModifier mIEntityModifier = new MoveByModifier(0.1f, 0f, 0f);
                    mIEntityModifier.addModifierListener(new ModifierListener() {
                        public void modifierFinished() {
                            GameContext.getEngineRunnableDispatcher().post(new Runnable() {

                                @Override
                                public void run() {
                                    MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
                                    unRegisterTouchArea(mButtons[0]);
                                    unRegisterTouchArea(mButtons[1]);
                                    GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, moneyCost * (-1));
                                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, moneyCost * (-1), 0, 0, 0);
                                    GameContext.setIfCanConsumeMoney(true);
                                    randomOneAssistant();
                                }
                            });
                        }
                    });
                    mSkillUpSprite.registerEntityModifier(mIEntityModifier);
                } else {
                    MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
                    GameContext.toast("消耗美钞失败！");
                    GameContext.setIfCanConsumeMoney(true);
                }
                semaphore.release();
            }
        };

        try {
            client.sendRequest(mrequest);
        } catch (LRSGClient.NotConnectedException e1) {
            e1.printStackTrace();
            GameContext.setIfCanConsumeMoney(true);
            semaphore.release();
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            GameContext.setIfCanConsumeMoney(true);
            e.printStackTrace();
        }

    }

    /**
     * Blocking price query. On response code 0 the price is read from integer field 14; otherwise
     * mMoneyCost becomes -1. The value is both stored in the field and returned.
     */
    private int getMoneyCost() {

        final Semaphore semaphore = new Semaphore(0);
        LRSGClient client = GameContext.getClient();
        Request mrequest = RequestFactory
                .createRequest(CommandID.get_assistant_moneycost);
        mrequest.setStateObject(Boolean.FALSE);
        mrequest.Callback = new Callback() {
            @Override
            public void onResponseReceived(Transaction transaction) {
                Response response = transaction.response();
                if (response.getField(FieldType.ResponseCode).getByte() == 0) {
                    mMoneyCost = response.getField((byte) 14).getInt();
                } else {
                    mMoneyCost = -1;
                }
                semaphore.release();
            }

            @Override
            public void onSendFailed(Transaction transaction) {
                mMoneyCost = -1;
                semaphore.release();
            }
        };

        try {
            client.sendRequest(mrequest);
        } catch (LRSGClient.NotConnectedException e1) {
            e1.printStackTrace();
        }
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return mMoneyCost;

    }

    /**
     * Opens the shared not-enough view with the required amount; nothing happens when GameContext
     * has no such view.
     */
    private void showMoneyNotEnough(int moneyCost) {
        GameResourceNotEnoughView moneyNotEnoughView = GameContext
                .getMoneyNotEnoughView();
        if (moneyNotEnoughView != null) {
            moneyNotEnoughView.setTotalNeedResourceNum(moneyCost);
            moneyNotEnoughView.show();
        }
    }

    /**
     * Opens the shared gold quick-buy dialog when GameContext provides one.
     */
    private void showGoldNotEnough(int goldCost) {
        QuickBuyResourceDialog goldQuickBuyDialog = GameContext.getGoldQuickBuyDialog();
        if (goldQuickBuyDialog != null) {
            goldQuickBuyDialog.show();
        }
    }

    /**
     * Builds the 433x289 confirm body. The title text is centred at x=216, and the gold icon and
     * an orange number are laid out as one pair centred on x=216, with the number shifted 4 pixels
     * right.
     */
    private AndviewContainer createForceGoldResetDialogContent(final int moneyCost) {
        AndviewContainer mContent = new AndviewContainer(433, 289);

        String s1 = International.getString(R.string.gold_consume_title);

        Text mTextMessage = new Text(0, 0, ResourceFacade.font_brown_24, s1);
        Sprite mSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
        NumberEntity mNumberBaseEntity = new NumberEntity(NumberEntity.Color.orange, moneyCost, false);

        mTextMessage.setPosition(216 - mTextMessage.getWidth() / 2, 75);
        mSprite.setPosition(216 - mSprite.getWidth() / 2 - mNumberBaseEntity.getWidth() / 2, 140);
        mNumberBaseEntity.setPosition(216 + mSprite.getWidth() / 2 - mNumberBaseEntity.getWidth()
                / 2 + 4, 151);
        mContent.attachChild(mSprite);
        mContent.attachChild(mNumberBaseEntity);
        mContent.attachChild(mTextMessage);

        return mContent;
    }

    /**
     * Same layout as the gold version, using the money icon and a green number.
     */
    private AndviewContainer createForceResetDialogContent(final int moneyCost) {
        AndviewContainer mContent = new AndviewContainer(433, 289);

        int cost = moneyCost;

        String s1 = International.getString(R.string.money_consume_title);

        Text mTextMessage = new Text(0, 0, ResourceFacade.font_brown_24, s1);
        Sprite mSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
        NumberEntity mNumberBaseEntity = new NumberEntity(NumberEntity.Color.green, cost, false);

        mTextMessage.setPosition(216 - mTextMessage.getWidth() / 2, 75);
        mSprite.setPosition(216 - mSprite.getWidth() / 2 - mNumberBaseEntity.getWidth() / 2, 140);
        mNumberBaseEntity.setPosition(216 + mSprite.getWidth() / 2 - mNumberBaseEntity.getWidth()
                / 2 + 4, 151);

        mContent.attachChild(mSprite);
        mContent.attachChild(mNumberBaseEntity);
        mContent.attachChild(mTextMessage);

        return mContent;
    }

    /**
     * Stops the avatar's lottery animation that scrollingOverFirst started.
     */
    @Override
    public void onEvent(GameEvent event, Object... param) {
        if (event == GameEvent.assistantLottery_over) {
            mFinalAvatarSprite.doAction(AvatarAction.stop);
        }
    }

    /**
     * Builds and queues the result dialog for the drawn assistant. For repeat draws, the figure's
     * skill level and experience are set from entries 1 and 2 of getNewSkillLevelInfo. The skill
     * section appears only for assistants that have a skill and a Quanlity above 1. The stat grid
     * appears only when the figure still had Quanlity 0 on entry.
     */
    private void showAssistantDialog() {
        AndLog.d("AssistantGetSprite", "show assistant dlg");
        MyMusicManager.getInstance().play(MyMusicManager.ASSSISTANT_LOTTERY_OVER);

        AssistantFigure assistantToGet = mAssistantsDatabase
                .getAssistantFigureById(mNewAssistantID);
        loadDefaultEquip(assistantToGet);

        boolean isFirstGet = false;

        // A Quanlity of 0 here marks a first acquisition; the skill starts at level 1 before the
        // level info is computed.
        if (assistantToGet.getQuanlity() == 0) {
            isFirstGet = true;
            assistantToGet.setmSkillLevel(1);
        }
        final int[] newLevelInfo = getNewSkillLevelInfo(assistantToGet, 1);

        String messageString;
        if (assistantToGet.getQuanlity() == 0) {
            assistantToGet.setQuanlity(assistantToGet.getQuanlity() + 1);
            messageString = International.getString(R.string.fight_prize_get_assistant_first,
                    assistantToGet.getNickName(), assistantToGet.getNickName());
        } else {
            assistantToGet.setmSkillLevel(newLevelInfo[1]);
            assistantToGet.setmCurrentSkillExperence(newLevelInfo[2]);
            // Differing old and new levels select the level-up message. Otherwise the message
            // shows a progress percentage of 100 / [3], for example 25 when [3] is 4.
            if (newLevelInfo[0] != newLevelInfo[1]) {
                messageString = International.getString(R.string.get_assistant_skill_level_up,
                        assistantToGet.getNickName(), newLevelInfo[1]);
            } else {
                int skillUpPercent = (int) (100.0f / newLevelInfo[3]);
                messageString = International.getString(R.string.get_assistant_skill_up,
                        assistantToGet.getNickName(), skillUpPercent);
            }
        }
        SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;

        AndviewContainer content = new AndviewContainer(515.0f, 331.0f);
        FriendsThumbnails mAvatarCard = new FriendsThumbnails();
        mAvatarCard.setAssistantThumbnailsInfo(assistantToGet);
        mAvatarCard.setNationAndRank(assistantToGet);
        mAvatarCard.setPosition(35, 66);
        content.attachChild(mAvatarCard);

        Text mText = new Text(0, 0, ResourceFacade.font_brown_24, messageString);
        mText.setPosition((content.getWidth() - mText.getWidth()) / 2, 220);
        content.attachChild(mText);
        AndviewContainer mAttribBg = UiTools.getBlackGrayRect(315, 152);
        mAttribBg.setPosition(170, 66);
        content.attachChild(mAttribBg);

        // The skill block needs both a skill (CG entry not "-") and Quanlity above 1; every other
        // case shows the have_no_skill text instead.
        if (!(mAssistantsTable.getAssistantCG((int) assistantToGet.getUser().getID()).equals("-"))
                && assistantToGet.getQuanlity() > 1) {
            Text skillInfo = new Text(0, 0, ResourceFacade.font_white_22,
                    "技能：" + mSkillAndPropTable.getName(mAssistantsTable.getAssistantSkill(((int) assistantToGet
                            .getUser().getID())))[0] + " LV " + assistantToGet.getmSkillLevel());
            skillInfo.setPosition(182, 87);
            content.attachChild(skillInfo);

            Text experence = new Text(0, 0, ResourceFacade.font_white_22, "熟练:");
            experence.setPosition(182, 130);
            content.attachChild(experence);

            int skillIncrease = mSkillAndPropTable.getIncrease(mAssistantsTable.getAssistantSkill(((int) assistantToGet
                    .getUser().getID())))[0];
            Text experenceInfoText = new Text(0, 0, ResourceFacade.font_white_22,
                    International.getString(R.string.skill_demage_up_to, skillIncrease));
            experenceInfoText.setPosition(327 - experenceInfoText.getWidth() / 2, 173);
            content.attachChild(experenceInfoText);

            AndviewContainer backgroundBar = UiTools.getThreePartsAndviewContainer(231, 23, "exp_bg.png", "exp_bg_x.png");
            backgroundBar.setPosition(232, experence.getY() + experence.getHeight() / 2 - backgroundBar.getHeight() / 2);
            content.attachChild(backgroundBar);
            AndviewContainer yellowBar = UiTools.getThreePartsSplashAndviewContainer(223, 15, "yellowbar.png", "yellowbar_x.png");
            // The yellow bar is wrapped in a Viewport so that narrowing the viewport's width clips
            // the bar to show partial progress.
            Viewport skillExperenceLevelViewport = new Viewport(yellowBar.getWidth(), yellowBar.getHeight(), yellowBar, false);
            skillExperenceLevelViewport.setPosition(backgroundBar.getX() + 4, backgroundBar.getY() + 4);
            content.attachChild(skillExperenceLevelViewport);

            if (newLevelInfo[0] != newLevelInfo[1]) {
                skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport.getWidth());
                final SplashSprite up_jiantou = new SplashSprite(0, 0, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
                up_jiantou.setPosition(skillInfo.getX() + skillInfo.getWidth() + 3,
                        skillInfo.getY() + skillInfo.getHeight() / 2 - up_jiantou.getHeight() / 2);
                EffectManager.getInstance().addEffect(up_jiantou);
                content.attachChild(up_jiantou);
            } else {
                // The width scales by [2] / [3]: with 2 of 4, about 111 of the 223 pixels stay
                // visible.
                skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport.getWidth() * newLevelInfo[2] / newLevelInfo[3]);
            }
            // The label treats [3] - 1 as the old amount. With [3] = 1 it reads "0%(+100%)"; with
            // [3] = 4 it reads "75%(+25%)".
            int oldExp = newLevelInfo[3] - 1;
            int fullExp = newLevelInfo[3];
            int oldPercent = (int) (100.0f * oldExp / fullExp);
            int addedPercent = 100 - oldPercent;

            String skillExpString = oldPercent + "%(+" + addedPercent + "%)";

            Text skillExpLevelText = new Text(0, 0, ResourceFacade.font_white_22, skillExpString);
            skillExpLevelText.setPosition(backgroundBar.getX() + backgroundBar.getWidth() / 2 - skillExpLevelText.getWidth() / 2, backgroundBar.getY() + backgroundBar.getHeight() / 2 - skillExpLevelText.getHeight() / 2);
            content.attachChild(skillExpLevelText);
        } else {
            Text skillInfo = new Text(154, 3, ResourceFacade.font_white_22, International.getString(R.string.have_no_skill));
            skillInfo.setPosition(327 - skillInfo.getWidth() / 2, 174);
            content.attachChild(skillInfo);
        }
        // A first acquisition shows the four stats in a 2x2 grid, with columns 134 px apart and
        // rows 48 px apart and each value beside its icon.
        if (isFirstGet) {
            Sprite army = new Sprite(190, 77, mResource.getTextureRegion("army32.png"));
            Sprite hp = new Sprite(army.getX() + 134, army.getY(), mResource.getTextureRegion("hp32.png"));
            Sprite atk = new Sprite(army.getX(), army.getY() + 48, mResource.getTextureRegion("atk32.png"));
            Sprite def = new Sprite(atk.getX() + 134, atk.getY(), mResource.getTextureRegion("def32.png"));
            content.attachChild(army);
            content.attachChild(hp);
            content.attachChild(atk);
            content.attachChild(def);

            Text armyText = new Text(0, 0, ResourceFacade.font_white_22, assistantToGet.getAttrib(Attrib.army) + "");
            armyText.setPosition(190 + army.getWidth() + 4, army.getY() + army.getHeight() / 2 - armyText.getHeight() / 2);

            Text hpText = new Text(0, 0, ResourceFacade.font_white_22, assistantToGet.getAttrib(Attrib.life) + "");
            hpText.setPosition(hp.getX() + hp.getWidth() + 4, hp.getY() + hp.getHeight() / 2 - hpText.getHeight() / 2);

            Text atkText = new Text(0, 0, ResourceFacade.font_white_22, assistantToGet.getAttrib(Attrib.atk) + "");
            atkText.setPosition(atk.getX() + atk.getWidth() + 4, atk.getY() + atk.getHeight() / 2 - atkText.getHeight() / 2);

            Text defText = new Text(0, 0, ResourceFacade.font_white_22, assistantToGet.getAttrib(Attrib.def) + "");
            defText.setPosition(def.getX() + def.getWidth() + 4, def.getY() + def.getHeight() / 2 - defText.getHeight() / 2);

            content.attachChild(armyText);
            content.attachChild(hpText);
            content.attachChild(atkText);
            content.attachChild(defText);
        }
        // The title is good_lucky only when Quanlity is still 0 at this point, otherwise
        // skill_level_up.
        LRSGDialog dialog = new LRSGDialog(International.getString(assistantToGet
                .getQuanlity() == 0 ? R.string.good_lucky : R.string.skill_level_up),
                content, International.getString(R.string.confirm), 515, 331);
        LightEffect mLightEffect = new LightEffect(10);
        mLightEffect.setPosition(400, 240);
        dialog.setListener(new DialogListener() {
            @Override
            public void onOkClicked() {
                resetScene();
            }

            // Dismissal resets the scene, counts the draw and hands persistence to a worker
            // thread. The quest check runs immediately on this thread without waiting for the
            // worker.
            @Override
            public void onDismissed() {
                resetScene();
                AssistantGetSprite.getAssistantNum++;

                // The worker reads mNewAssistantID when it runs, not when the dialog was built. It
                // saves the figure and then dispatches get_new_assistant.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        AssistantFigure assistantFigure = mAssistantsDatabase
                                .getAssistantFigureById(mNewAssistantID);

                        // A figure still at Quanlity 0 gets skill level 1, zero experience and its
                        // starting equipment before its Quanlity is raised.
                        if (assistantFigure.getQuanlity() == 0) {
                            assistantFigure.setmSkillLevel(1);
                            assistantFigure.setmCurrentSkillExperence(0);
                            // initialize equips
                            EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
                            EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
                            String[] equipId = mAssistantsTable.getAssistantEquip((int) assistantFigure.getUser().getID());
                            // Every equipment ID listed for this assistant is generated, worn,
                            // added to the player's package and saved. Figures in battle orders
                            // 0..4 also announce each piece with get_new_equip.
                            for (int i = 0; i < equipId.length; i++) {
                                Equip equip = mEquipGenerateTable.generateEquip(equipId[i], false);
                                assistantFigure.putonEquip(equip);
                                GameContext.getUser().getGamePackage().addEquip(equip);
                                mEquipDatabase.saveEquip(equip);

                                if (assistantFigure.getOrderInWar() >= 0
                                        && assistantFigure.getOrderInWar() < 5) {
                                    GameContext.getGameEventDispatcher()
                                            .dispatchEvent(GameEvent.get_new_equip,
                                                    equip);
                                }
                            }
                        }

                        // A figure at 0 is raised to 1; any other figure takes the new skill level
                        // and experience from newLevelInfo.
                        if (assistantFigure.getQuanlity() == 0) {
                            assistantFigure.setQuanlity(assistantFigure.getQuanlity() + 1);
                        } else {
                            assistantFigure.setmSkillLevel(newLevelInfo[1]);
                            assistantFigure
                                    .setmCurrentSkillExperence(newLevelInfo[2]);
                        }
                        mAssistantsDatabase.saveAssistant(assistantFigure);

                        // For a figure in battle orders 0..4, the user's in-battle copy, looked up
                        // by ID, receives the new Quanlity and all four stats.
                        if (assistantFigure.getOrderInWar() >= 0
                                && assistantFigure.getOrderInWar() < 5) {
                            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                                    .setQuanlity(assistantFigure.getQuanlity());
                            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                                    .setAttrib(Attrib.life,
                                            assistantFigure.getAttrib(Attrib.life));
                            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                                    .setAttrib(Attrib.def,
                                            assistantFigure.getAttrib(Attrib.def));
                            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                                    .setAttrib(Attrib.atk,
                                            assistantFigure.getAttrib(Attrib.atk));
                            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                                    .setAttrib(Attrib.army,
                                            assistantFigure.getAttrib(Attrib.army));
                        }

                        // The event parameters are the assistant ID, its country from the table,
                        // the mIsNewAssistant flag, false, and the figure itself.
                        GameContext
                                .getGameEventDispatcher()
                                .dispatchEvent(
                                        GameEvent.get_new_assistant,
                                        mNewAssistantID,
                                        mAssistantsTable
                                                .getAssistantCountry(mNewAssistantID),
                                        mIsNewAssistant, false, assistantFigure);
                        long end = System.currentTimeMillis();
                        AndLog.d("AssistantGetSprite", "cost time:"
                                + (end - start) + "ms");
                    }
                }).start();
                AndLog.d("Task System", "更新任务系统: 5-副将任意招募");
                QuestManager.getInstance().checkQuests(new String[]{"5", "-1"});
            }
        });
        // The dialog goes through DialogQueue, so it is shown in turn with other queued dialogs.
        DialogQueue.enqueue(dialog);
    }

    /**
     * Returns a four-entry array: [0] the current skill level, [1] that level plus one, [2] left
     * at 0, and [3] the fixed delta of 1.
     */
    private int[] getNewSkillLevelInfo(AssistantFigure assistantToGet, int expNum) {
        int mDeltaExperence = 1;
        SkillExperenceTable mSkillExperenceTable = GameContext.getConfigTableFacade().skillExperenceTable;
        mSkillExperenceTable.getExperenceToNextLevel(
                assistantToGet.getmSkillLevel(), assistantToGet.getType());

        int[] newLevelAndExp = new int[4];

        newLevelAndExp[0] = assistantToGet.getmSkillLevel();
        newLevelAndExp[1] = assistantToGet.getmSkillLevel() + 1;

        newLevelAndExp[3] = mDeltaExperence;
        return newLevelAndExp;
    }

    /**
     * Dialog for a figure whose Quanlity has reached the player's level. It shows the card, a
     * completion message and the gold award from getGoldAwardNum.
     */
    private void showLevelUpCompleteDialog() {
        final AssistantFigure assistantFigure = mAssistantsDatabase
                .getAssistantFigureById(mNewAssistantID);
        AndviewContainer mContent = new AndviewContainer(515.0f, 331.0f);
        FriendsThumbnails mAvatarCard = new FriendsThumbnails();
        mAvatarCard.setAssistantThumbnailsInfo(assistantFigure);
        mAvatarCard.setNationAndRank(assistantFigure);
        mAvatarCard.setPosition(35, 66);
        mContent.attachChild(mAvatarCard);
        Text mText = new Text(0, 0, ResourceFacade.font_brown_24,
                International.getString(R.string.assistant_levelup_complete_content, assistantFigure.getNickName()));
        mText.setPosition(190, 66);
        mContent.attachChild(mText);

        Sprite mGoldSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
        mGoldSprite.setPosition(210, 170);
        mContent.attachChild(mGoldSprite);
        NumberEntity mGoldNum = new NumberEntity(NumberEntity.Color.orange, getGoldAwardNum(assistantFigure), false);
        mGoldNum.setPosition(280, 180);
        mContent.attachChild(mGoldNum);


        LRSGDialog dialog = new LRSGDialog(International.getString(R.string.good_lucky),
                mContent, International.getString(R.string.confirm), 515, 331);
        LightEffect mLightEffect = new LightEffect(10);
        mLightEffect.setPosition(400, 240);
        dialog.setListener(new DialogListener() {
            @Override
            public void onOkClicked() {
                resetScene();
            }

            @Override
            public void onDismissed() {
                resetScene();
                AssistantGetSprite.getAssistantNum++;

                // The award is added only when the dialog is dismissed, followed by a
                // game_resource_update event.
                GameResourceProxy.getInstance().offset(GameResourceType.gold,
                        getGoldAwardNum(assistantFigure));
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
                AndLog.d("Task System", "更新任务系统: 5-副将任意招募");
                QuestManager.getInstance().checkQuests(new String[]{"5", "-1"});
            }
        });
        DialogQueue.enqueue(dialog);
    }

    /**
     * Fixed award by figure type: common 10000, famous 20000, murder 30000, chief 40000; any other
     * type gets 0.
     */
    private int getGoldAwardNum(AssistantFigure assistantFigure) {
        int goldNum = 0;
        switch (assistantFigure.getType()) {
            case common:
                goldNum = 10000;
                break;
            case famous:
                goldNum = 20000;
                break;
            case murder:
                goldNum = 30000;
                break;
            case chief:
                goldNum = 40000;
                break;
        }
        return goldNum;
    }

    /**
     * Dresses the figure in its table defaults through changeWithoutDatabaseVary. Slot 0 comes
     * from entry 0, slot 1 from entries 1 and 2, slot 3 from entry 3 and slot 2 from entry 4, so
     * the table row must hold at least five strings.
     */
    private void loadDefaultEquip(AssistantFigure assistantToGet) {
        String[] defaultEquips = GameContext.getConfigTableFacade().AssistantsTable.getAssistantDefaultEquip((int) assistantToGet.getUser().getID());
        assistantToGet.changeWithoutDatabaseVary(new Equip((byte) 0, "", defaultEquips[0], ""));
        assistantToGet.changeWithoutDatabaseVary(new Equip((byte) 1, "", defaultEquips[1], defaultEquips[2]));
        assistantToGet.changeWithoutDatabaseVary(new Equip((byte) 3, "", defaultEquips[3], ""));
        assistantToGet.changeWithoutDatabaseVary(new Equip((byte) 2, "", defaultEquips[4], ""));
    }

}
