/*
 * Builds an 82 by 83 activity hub button that expands into a grid of entry buttons and collapses
 * back, with optional countdown buttons shown beside it while it is collapsed. initButtons creates
 * every button once from GameContext flags and remaining times; the countdown buttons are attached
 * at once, and the rest are attached only when the hub opens. Tapping the hub calls
 * openUpButtonShowSwitch, which drives show: opening slides the countdown buttons into the hub and
 * detaches them, then showHideButton slides the other buttons out, and closing reverses both
 * steps. mIsOpen and mIsAnimation are shared by these methods and the modifier callbacks, and they
 * block a new toggle until an animation clears the busy flag. Game events remove finished buttons
 * and add or remove pulsing badges, while TreasureCountDown timers count the remaining times down
 * once a second on their own threads.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.util.StringUtil;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * 活动入口 (包括 领取体力, 登录有礼)
 */
public class ActivityOpenUpButton extends AndviewContainer implements GameEventListener {

    
    // 终点移动坐标（相对按钮）
    private short[] mMovexOpen = { -85, -170, -255 };
    /**
     * Only index 0 (85) is read as a target y; it is the lower row used by the login, announce and
     * vip buttons. Index 1 (-170) is read once, as the vip button's starting x when the hub
     * closes.
     */
    private short[] mMoveyOpen = { 85, -170, -255, -340 };
    /**
     * Paired by index with mMovexOpen, so a button sent to slot k moves for mMoveTime[k] seconds.
     * For example, -85 in 0.05 s, -170 in 0.1 s and -255 in 0.15 s all work out to 1700 units per
     * second, so farther buttons take longer but move at the same speed.
     */
    private float[] mMoveTime = { 0.05f, 0.1f, 0.15f, 0.2f };
    /**
     * Next free countdown slot, advanced once by each countdown button that initButtons creates.
     * There are at most three such buttons, so it stays within mMovexOpen's three entries. After
     * setup, index - 1 is the slot of the last countdown button created, which is also the
     * farthest and slowest one.
     */
    private int index = 0;

    /**
     * One callback per entry button; each button's onClick calls its callback only when a listener
     * has been set through setListener. The hub button itself has no callback here, because it
     * toggles the panel directly.
     */
    public interface ActivityOpenupButtonListener {
        void onSalaryClicked();

        void onRescueClicked();

        void onLoginClicked();

        void onAnnounceClicked();

        void onTreasureClicked();

        void onPrivilegeClicked();

        void onGoldAllianceClicked();
        
        void onVipClicked();
    }
    
    /**
     * Returns null when the gold alliance time was not positive at construction, because the
     * counter is only created in that branch of initButtons.
     */
    public TreasureCountDown getGoldAllianceCounter() {
        return mGoldAllianceCounter;
    }

    /**
     * The container has the same 82 by 83 size as every button. Collapsed buttons sit at the
     * origin under the hub, and all slide offsets are measured from there.
     */
    public ActivityOpenUpButton() {
        super(82f, 83f);
        GameContext.getGameEventDispatcher().registerListener(this);
        initButtons();
    }

    /**
     * Creates all buttons in a fixed order: hub, then the treasure, privilege and alliance
     * countdown buttons, then the five panel buttons. Because of this order, the countdown buttons
     * take slots 0, 1, 2 in that sequence, skipping any whose time is not positive.
     */
    private void initButtons() {
        // The hub is the only button attached and touchable from the start, apart from any
        // countdown buttons.
        mActivityBtn = new AnimButton(82f, 83f) {
            
            @Override
            protected void onClick(AndButton3 andButton3) {
                // 按钮位置变更
                openUpButtonShowSwitch();
                
                // The guide is shown on every tap, even when openUpButtonShowSwitch ignores the
                // tap because an animation is still running.
                GuideSystem.getInstance().show();
            }
        };
        mActivityBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_active.png")));
        attachChild(mActivityBtn);
        registerTouchArea(mActivityBtn);
        
        // The badge is only added when the flag equals exactly 1; other values leave
        // mActivityNotify null until a charge event creates it.
        if (GameContext.mAccumulateIsCanGetAward == 1) {
            //每日开服充值特效
            mActivityNotify = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("error.png"));
            // Pulses forever: scales from 0.5 to 0.7 over 0.2 s, then back to 0.5 over 0.2 s,
            // giving a 0.4 s cycle.
            LoopEntityModifier m = new LoopEntityModifier(new SequenceEntityModifier(
                    new ScaleModifier(0.2f, 0.5f, 0.7f), new ScaleModifier(0.2f, 0.7f, 0.5f)));
            mActivityNotify.registerEntityModifier(m);
            // Placed 64 units left of the hub's right edge and 13 above its top, so the badge
            // overlaps the corner.
            mActivityNotify.setPosition(mActivityBtn.getWidth() - 64, -13);
            mActivityBtn.attachChild(mActivityNotify);
        }

        // 天降财宝倒计时时间判断
        if (GameContext.mTreasureHuntLeftTime > 0) {
            // Created only while the treasure hunt has time left, and always first, so when
            // present it takes slot 0 at x -85.
            mTreasureBtn = new AnimButton(82f, 83f) {
                @Override
                protected void onClick(AndButton3 andButton3) {
                    if (mListener != null) {
                        mListener.onTreasureClicked();
                    }
                }
            };

            mTreasureBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xbtb01.png")));
            // Records this button's slot x and move time for later use by show. For example, if
            // only treasure and alliance exist, treasure gets -85 and 0.05 s, and alliance gets
            // -170 and 0.1 s.
            treasureX = mMovexOpen[index];
            treasureTime = mMoveTime[index];
            index++;
            // The button sits at its slot beside the hub right away, so the countdown is visible
            // while the panel is closed.
            mTreasureBtn.setPosition(treasureX, 0);
            attachChild(mTreasureBtn);
            registerTouchArea(mTreasureBtn);

            // Centring uses the widths and heights of both sprites: half the parent size minus
            // half the child size on each axis.
            Sprite mTimeBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("zjm06.png"));

            // 设置显示坐标，居中
            mTimeBgSprite.setPosition(mTreasureBtn.getWidth() / 2 - mTimeBgSprite.getWidth() / 2, mTreasureBtn.getHeight() / 2
                    - mTimeBgSprite.getHeight() / 2);
            mTreasureBtn.attachChild(mTimeBgSprite);

            // The last argument reserves room for 20 characters of countdown text.
            ChangeableText mCountDownText = new ChangeableText(0f, 0f, ResourceFacade.font_brown_18, "", 20);
            // Shows the starting time at once, before the timer's first tick replaces it.
            mCountDownText.setText(StringUtil.convertTime2(GameContext.mTreasureHuntLeftTime));

            mCountDownText.setPosition(mTimeBgSprite.getWidth() / 2 - mCountDownText.getWidth() / 2, mTimeBgSprite.getHeight()
                    / 2 - mCountDownText.getHeight() / 2);
            mTimeBgSprite.attachChild(mCountDownText);

            // The counter is held only by its timer, not by a field; mKind keeps its default of 0,
            // so each tick decrements GameContext.mTreasureHuntLeftTime.
            TreasureCountDown mCountDown = new TreasureCountDown(GameContext.mTreasureHuntLeftTime, mCountDownText,
                    mTimeBgSprite);
            mCountDown.start();
        }

        // 新手特权
        if (GameContext.mNewPlayerPrivilegeLeftTime > 0) {
            // Unlike the other entry buttons, this onClick calls super.onClick before notifying
            // the listener.
            mPrivilegeBtn = new AnimButton(82f, 83f) {
                @Override
                protected void onClick(AndButton3 andButton3) {
                    super.onClick(andButton3);
                    if (mListener != null) {
                        mListener.onPrivilegeClicked();
                    }
                }
            };

            mPrivilegeBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("sb02.png")));
            // Takes the next free slot: slot 0 if there is no treasure button, otherwise slot 1.
            privilegeX = mMovexOpen[index];
            privilegeTime = mMoveTime[index];
            index++;
            mPrivilegeBtn.setPosition(privilegeX, 0);
            attachChild(mPrivilegeBtn);
            registerTouchArea(mPrivilegeBtn);

            Sprite mTimeBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("zjm06.png"));
            // 设置显示坐标，居中
            mTimeBgSprite.setPosition(mPrivilegeBtn.getWidth() / 2 - mTimeBgSprite.getWidth() / 2, mPrivilegeBtn.getHeight()
                    / 2 - mTimeBgSprite.getHeight() / 2);
            mPrivilegeBtn.attachChild(mTimeBgSprite);

            ChangeableText mCountDownText = new ChangeableText(0f, 0f, ResourceFacade.font_brown_18, "", 20);
            mCountDownText.setText(StringUtil.convertTime2(GameContext.mNewPlayerPrivilegeLeftTime));

            mCountDownText.setPosition(mTimeBgSprite.getWidth() / 2 - mCountDownText.getWidth() / 2, mTimeBgSprite.getHeight()
                    / 2 - mCountDownText.getHeight() / 2);
            mTimeBgSprite.attachChild(mCountDownText);

            TreasureCountDown mCountDown = new TreasureCountDown(GameContext.mNewPlayerPrivilegeLeftTime, mCountDownText,
                    mTimeBgSprite);
            // Kind 1 makes each tick decrement GameContext.mNewPlayerPrivilegeLeftTime instead of
            // the treasure time.
            mCountDown.mKind = 1;
            mCountDown.start();
        }

        // 黄金联盟    GameContext.mGoldAllianceLeftTime
        if (GameContext.mGoldAllianceLeftTime > 0) {
            // The content sprite is created before the button and set after positioning; the final
            // layout matches the other countdown buttons.
            Sprite mRCContentSprite =  new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jb02.png"));
            mGoldAllianceBtn = new AnimButton(82f, 83f) {
                @Override
                protected void onClick(AndButton3 andButton3) {
                    if (mListener != null) {
                        mListener.onGoldAllianceClicked();
                    }
                }
            };
            // Takes the next free slot, which can be 0, 1 or 2 depending on how many of the two
            // earlier countdown buttons exist.
            allianceX = mMovexOpen[index];
            allianceTime = mMoveTime[index];
            index++;
            mGoldAllianceBtn.setPosition(allianceX, 0);
            mGoldAllianceBtn.setContent(mRCContentSprite);
            attachChild(mGoldAllianceBtn);
            registerTouchArea(mGoldAllianceBtn);

            Sprite mTimeBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("zjm06.png"));
            // 设置显示坐标，居中
            mTimeBgSprite.setPosition(mGoldAllianceBtn.getWidth() / 2 - mTimeBgSprite.getWidth() / 2, mGoldAllianceBtn.getHeight()
                    / 2 - mTimeBgSprite.getHeight() / 2);
            mGoldAllianceBtn.attachChild(mTimeBgSprite);

            ChangeableText mCountDownText = new ChangeableText(0f, 0f, ResourceFacade.font_brown_18, "", 20);
            mCountDownText.setText(StringUtil.convertTime2(GameContext.mGoldAllianceLeftTime));

            mCountDownText.setPosition(mTimeBgSprite.getWidth() / 2 - mCountDownText.getWidth() / 2, mTimeBgSprite.getHeight()
                    / 2 - mCountDownText.getHeight() / 2);
            mTimeBgSprite.attachChild(mCountDownText);

            // Kept in a field, unlike the other counters, so callers can reach it through
            // getGoldAllianceCounter, for example to attach a second text with setCountDownText2.
            mGoldAllianceCounter = new TreasureCountDown(GameContext.mGoldAllianceLeftTime, mCountDownText, mTimeBgSprite);
            mGoldAllianceCounter.mKind = 2;
            mGoldAllianceCounter.start();
        }
        // 帮助按钮
        mRescueBtn = new AnimButton(82f, 83f) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                if (mListener != null) {
                    mListener.onRescueClicked();
                }
            }
        };
        mRescueBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("yj_help.png")));
        // 领取体力
        mSalaryBtn = new AnimButton(82f, 83f) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                if (mListener != null) {
                    mListener.onSalaryClicked();
                }
            }
        };
        mSalaryBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("Welfare.png")));
        // The login button exists only when hasGetAllAward is non-zero. Otherwise mLoginBtn stays
        // null, and the open and close animations check for null before using it.
        if (GameContext.hasGetAllAward != 0) {
        // 登录有礼
        mLoginBtn = new AnimButton(82f, 83f) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                if (mListener != null) {
                    mListener.onLoginClicked();
                }
            }
        };
        mLoginBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb076.png")));
        }
        // 公告
        mAnnounceBtn = new AnimButton(82f, 83f) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                if (mListener != null) {
                    mListener.onAnnounceClicked();
                }
            }
        };
        mAnnounceBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_gg.png")));
        
        //赠送超值礼
        mVipBtn = new AnimButton(82f, 83f) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                if (mListener != null) {
                    mListener.onVipClicked();
                }
            }
        };
        mVipBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_chaozhi.png")));
        
        // 按钮是否第一次显示小红叉
        if (GameContext.mAccumulateIsCanGetAward == 1) {
            mAccumulateNotify = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("error.png"));
            LoopEntityModifier m = new LoopEntityModifier(new SequenceEntityModifier(
                    new ScaleModifier(0.2f, 0.5f, 0.7f), new ScaleModifier(0.2f, 0.7f, 0.5f)));
            mAccumulateNotify.registerEntityModifier(m);
            // Sits 54 units left of the vip button's right edge and 27 above it.
            mAccumulateNotify.setPosition(mVipBtn.getWidth() - 54, -27);
            mVipBtn.attachChild(mAccumulateNotify);
        }
    }

    /**
     * Toggles the panel unless an animation is running, in which case taps are dropped. mIsOpen
     * flips immediately, while mIsAnimation is cleared later by a modifier callback, so the next
     * toggle waits for the current animation to finish.
     */
    public void openUpButtonShowSwitch() {
        if (mIsAnimation == false) {
            if (mIsOpen == false) {
                mIsAnimation = true;
                MyMusicManager.getInstance().play(MyMusicManager.CLICK_FLEXIBLE_BUTTON_SHOW);
                // Passes the state from before the flip, so false means the panel is opening.
                show(mIsOpen);
                mIsOpen = true;
            } else {
                mIsAnimation = true;
                // Removes touch from the panel buttons before they slide home, so they cannot be
                // tapped while moving back under the hub.
                unRegisterTouchAreaOpenUpButton();
                MyMusicManager.getInstance().play(MyMusicManager.CLICK_FLEXIBEL_BUTTON_CLOSE);
                show(mIsOpen);
                mIsOpen = false;
            }
        }
    }
    
    /**
     * Attaches the panel buttons at the origin and slides them out into a grid: salary (-85, 0),
     * rescue (-170, 0), login (0, 85), announce (-85, 85) and vip (-170, 85). Each button becomes
     * touchable only when its own move ends.
     */
    private void showHideButton() {
        //领取体力
        attachChild(mSalaryBtn);
        // Salary takes slot 0, moving from x 0 to -85 in 0.05 s.
        mSalaryBtn.registerEntityModifier(new MoveXModifier(mMoveTime[0], 0, mMovexOpen[0],
                new IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }
                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        // Unregisters first so each opening leaves at most one registration of the
                        // button, whatever state earlier cycles left it in.
                        unRegisterTouchArea(mSalaryBtn);
                        registerTouchArea(mSalaryBtn);
                    }
                }));
            
            //帮助按钮
            attachChild(mRescueBtn);
            // Rescue takes slot 1, moving from x 0 to -170 in 0.1 s.
            mRescueBtn.registerEntityModifier(new MoveXModifier(mMoveTime[1], 0, mMovexOpen[1],
                    new IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            unRegisterTouchArea(mRescueBtn);
                            registerTouchArea(mRescueBtn);
                        }
                    }));
            
            //vip按钮
            attachChild(mVipBtn);
            // Moves on both axes at once, from (0, 0) to (-170, 85) in 0.1 s.
            mVipBtn.registerEntityModifier(new MoveModifier(mMoveTime[1], 0, mMovexOpen[1], 0,
                    mMoveyOpen[0], new IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            unRegisterTouchArea(mVipBtn);
                            registerTouchArea(mVipBtn);
                        }
                    }));
            
            //登录有礼
            if (mLoginBtn != null) {
                attachChild(mLoginBtn);
                // Moves straight down from y 0 to 85 in 0.05 s; skipped when the login button was
                // never created.
                mLoginBtn.registerEntityModifier(new MoveYModifier(mMoveTime[0],0, mMoveyOpen[0], new IEntityModifierListener() {
                    @Override
                    public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                    }

                    @Override
                    public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                        unRegisterTouchArea(mLoginBtn);                            
                        registerTouchArea(mLoginBtn);
                    }
                }));
            }
            
            //活动公告
            attachChild(mAnnounceBtn);
            // Moves diagonally from (0, 0) to (-85, 85) in 0.05 s.
            mAnnounceBtn.registerEntityModifier(new MoveModifier(mMoveTime[0],0, mMovexOpen[0], 0,
                    mMoveyOpen[0], new IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            unRegisterTouchArea(mAnnounceBtn);
                            registerTouchArea(mAnnounceBtn);
                            // Only this callback ends the opening animation. It fires after 0.05
                            // s, while rescue and vip keep moving until 0.1 s, so the hub accepts
                            // a new tap before those two buttons arrive.
                            mIsAnimation = false;
                        }
                    }));
    }

    /**
     * Gets the panel state from before the toggle. False opens the panel: the countdown buttons
     * are first pulled into the hub, then showHideButton runs. True closes it: the panel buttons
     * slide home, then the countdown buttons slide out again once the vip button arrives.
     */
    private void show(boolean mIsOpen) {
        if (mIsOpen == false) {
            // With no countdown buttons there is nothing to clear from the row, so the panel opens
            // immediately.
            if (mTreasureBtn == null && mPrivilegeBtn == null && mGoldAllianceBtn == null) {
                showHideButton();
            } else {                
                if (mTreasureBtn != null) {
                    unRegisterTouchArea(mTreasureBtn);
                    // Slides from its slot x back to 0 over its own slot time; touch is removed
                    // first so it cannot be tapped mid-move.
                    mTreasureBtn.registerEntityModifier(new MoveXModifier(treasureTime,treasureX, 0, new IEntityModifierListener() {        
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    // The detach is posted to the engine's runnable queue rather
                                    // than done inside the modifier callback, so the entity is
                                    // removed outside the update that is running the modifier.
                                    GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTreasureBtn.detachSelf();
                                        }});
                                    
                                    // Only the button in the last filled slot opens the panel. It
                                    // travels farthest and finishes last, so the panel opens once
                                    // the whole row is hidden. For example, with treasure and
                                    // privilege, index is 2, so privilege at mMovexOpen[1] = -170
                                    // triggers it.
                                    if (treasureX == mMovexOpen[index -1]) {
                                        showHideButton();
                                    }
                                }
                            }));
                }

                if (mPrivilegeBtn != null) {
                    unRegisterTouchArea(mPrivilegeBtn);
                    // Same as the treasure button: touch removed, slide to 0, deferred detach, and
                    // the panel opens if this is the last slot.
                    mPrivilegeBtn.registerEntityModifier(new MoveXModifier(privilegeTime, privilegeX, 0,
                            new IEntityModifierListener() {

                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                                }

                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mPrivilegeBtn.detachSelf();
                                        }});
                                    
                                    if (privilegeX == mMovexOpen[index - 1]) {
                                        showHideButton();
                                    }
                                }
                            }));
                }
                if (mGoldAllianceBtn != null) {
                    unRegisterTouchArea(mGoldAllianceBtn);
                    // Same pattern for the alliance button, whose slot is compared against the
                    // last filled slot.
                    mGoldAllianceBtn.registerEntityModifier(new MoveXModifier(allianceTime, allianceX, 0,
                            new IEntityModifierListener() {
                                @Override
                                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                                }
                                @Override
                                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                    GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mGoldAllianceBtn.detachSelf();
                                        }});
                                    if (allianceX == mMovexOpen[index - 1]) {
                                        showHideButton();
                                    }
                                }
                            }));
                }
            }
        } else {
            //帮助按钮
            unRegisterTouchArea(mRescueBtn);
            // Closing branch: each panel button loses touch, slides back to the origin over its
            // opening time, and is detached on the engine thread afterwards.
            mRescueBtn.registerEntityModifier(new MoveXModifier(mMoveTime[1], mMovexOpen[1], 0,
                    new IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                                @Override
                                public void run() {
                                    mRescueBtn.detachSelf();
                                }});
                        }
                    }));
            
            //领取体力
            unRegisterTouchArea(mSalaryBtn);
            // Returns from -85 to 0 in 0.05 s.
            mSalaryBtn.registerEntityModifier(new MoveXModifier(mMoveTime[0], mMovexOpen[0],
                    0, new IEntityModifierListener() {

                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier,
                                IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier,
                                IEntity pItem) {
                            GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                                @Override
                                public void run() {
                                    mSalaryBtn.detachSelf();
                                }});
                        }
                    }));            
            
            
            //vip按钮
            unRegisterTouchArea(mVipBtn);
            // Returns from (-170, 85) to (0, 0) in 0.1 s; the starting x is read from
            // mMoveyOpen[1], which holds -170.
            mVipBtn.registerEntityModifier(new MoveModifier(mMoveTime[1], mMoveyOpen[1], 0,
                    mMoveyOpen[0], 0, new IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {                            
                            GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                                @Override
                                public void run() {
                                    mVipBtn.detachSelf();
                                    // The closing animation ends here, inside the posted runnable
                                    // after the vip button's 0.1 s move. This is later than the
                                    // 0.05 s moves of salary, announce and login.
                                    mIsAnimation = false;
                                }});

                            // The countdown buttons reappear only after the panel has closed. Each
                            // one is reattached at the origin, slides back out to its slot, and
                            // becomes touchable when it arrives. A treasure button nulled by the
                            // finished event is skipped.
                            if (mTreasureBtn != null) {
                                attachChild(mTreasureBtn);
                                mTreasureBtn.registerEntityModifier(new MoveXModifier(treasureTime, 0, treasureX,
                                    new IEntityModifierListener() {
                                        @Override
                                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                                        }

                                        @Override
                                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                            registerTouchArea(mTreasureBtn);
                                        }
                                    }));
                            }
                            if (mPrivilegeBtn != null) {
                                attachChild(mPrivilegeBtn);
                                mPrivilegeBtn.registerEntityModifier(new MoveXModifier(privilegeTime, 0, privilegeX,
                                        new IEntityModifierListener() {

                                            @Override
                                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                                            }

                                            @Override
                                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                registerTouchArea(mPrivilegeBtn);
                                                
                                            }
                                        }));          
                            }
                            if (mGoldAllianceBtn != null) {
                                attachChild(mGoldAllianceBtn);
                                mGoldAllianceBtn.registerEntityModifier(new MoveXModifier(allianceTime, 0, allianceX,
                                        new IEntityModifierListener() {

                                            @Override
                                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                                            }

                                            @Override
                                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                                registerTouchArea(mGoldAllianceBtn);                                
                                            }
                                        }));                                
                            }
                        }
                    }));
            
            // 公告
            unRegisterTouchArea(mAnnounceBtn);
            // Returns from (-85, 85) to (0, 0) in 0.05 s.
            mAnnounceBtn.registerEntityModifier(new MoveModifier(mMoveTime[0], mMovexOpen[0], 0,
                    mMoveyOpen[0], 0, new IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                            GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                                @Override
                                public void run() {
                                    mAnnounceBtn.detachSelf();
                                }});
                            
                        }
                    }));
                        
            // 登录有礼
            if (mLoginBtn != null) {
                unRegisterTouchArea(mLoginBtn);
                // Returns from y 85 to 0 in 0.05 s; skipped when the login button does not exist.
                mLoginBtn.registerEntityModifier(new MoveYModifier(mMoveTime[0], mMoveyOpen[0], 0,
                        new IEntityModifierListener() {
                            @Override
                            public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {

                            }

                            @Override
                            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                                GameContext.getEngineRunnableDispatcher().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoginBtn.detachSelf();
                                    }});
                            }
                        }));
            }
        }
    }
    
    /**
     * Covers the five panel buttons only; the countdown buttons lose their touch areas separately
     * inside show.
     */
    private void unRegisterTouchAreaOpenUpButton() {
        unRegisterTouchArea(mRescueBtn);
        unRegisterTouchArea(mSalaryBtn);
        unRegisterTouchArea(mLoginBtn);
        unRegisterTouchArea(mVipBtn);
        unRegisterTouchArea(mAnnounceBtn);
    }

    /*
     * @see
     * com.valmetor.game.uc.event.GameEventListener#onEvent(com.valmetor.game.uc.
     * event.GameEvent, java.lang.Object[])
     */
    @Override
    public void onEvent(GameEvent event, Object... param) {
        // Handles four events: two remove a finished activity's button, and two add or remove the
        // pulsing badges according to GameContext.isCanGetAccumulateAward.
        if (event == GameEvent.daily_login_activity_finished) {
            // Acts only while the login button is attached, that is, while the panel is open; the
            // field itself keeps its reference.
            if (mLoginBtn != null && mLoginBtn.hasParent()) {
                unRegisterTouchArea(mLoginBtn);                
                GameContext.getEngineRunnableDispatcher().post(
                        new Runnable() {

                            @Override
                            public void run() {
                                mLoginBtn.detachSelf();
                            }
                        });
            }
        } else if(event == GameEvent.treasure_hunt_activity_finished) {
            // Acts only while the treasure button is attached, which is when the panel is closed,
            // since opening detaches it.
            if (mTreasureBtn != null && mTreasureBtn.hasParent()) {
                unRegisterTouchArea(mTreasureBtn);                
                GameContext.getEngineRunnableDispatcher().post(
                        new Runnable() {
                            public void run() {
                                mTreasureBtn.detachSelf();
                                // Clearing the field, done on the engine thread, makes show and
                                // the closing callback skip this button from then on.
                                mTreasureBtn = null;
                            }
                        });
            }
        } else if (event == GameEvent.accumulate_charge_success) {
            if (GameContext.isCanGetAccumulateAward()) {
                //每日开服充值特效
                if (mActivityNotify == null) {
                    // Created only if no badge exists yet, so repeated charge events do not stack
                    // badges.
                    mActivityNotify = new Sprite(0, 0,
                            GameContext.getResourceFacade().getTextureRegion(
                                    "error.png"));
                    LoopEntityModifier m = new LoopEntityModifier(
                            new SequenceEntityModifier(new ScaleModifier(0.2f,
                                    0.5f, 0.7f), new ScaleModifier(0.2f, 0.7f,
                                    0.5f)));
                    mActivityNotify.registerEntityModifier(m);
                    // Placed 44 units left of the hub's right edge and 27 above it, which differs
                    // from the startup offset of 64 and 13.
                    mActivityNotify.setPosition(mActivityBtn.getWidth() - 44,
                            -27);
                    mActivityBtn.attachChild(mActivityNotify);
                }
                
                // Checked separately from the hub badge, so either badge can be recreated on its
                // own.
                if (mAccumulateNotify == null) {
                    //每日开服充值特效
                    mAccumulateNotify = new Sprite(0, 0,
                            GameContext.getResourceFacade().getTextureRegion(
                                    "error.png"));
                    LoopEntityModifier m = new LoopEntityModifier(
                            new SequenceEntityModifier(new ScaleModifier(0.2f,
                                    0.5f, 0.7f), new ScaleModifier(0.2f, 0.7f,
                                    0.5f)));
                    mAccumulateNotify.registerEntityModifier(m);
                    mAccumulateNotify.setPosition(mVipBtn.getWidth() - 44, -27);
                    mVipBtn.attachChild(mAccumulateNotify);
                }
            }
        } else if (event == GameEvent.after_get_accumulate_award) {
            // Both badges are removed only once no accumulated award is left to claim.
            if (!GameContext.isCanGetAccumulateAward()) {
                if (mActivityNotify != null) {
                    GameContext.getEngineRunnableDispatcher().post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    mActivityNotify.detachSelf();
                                    // Clearing the field lets a later accumulate_charge_success
                                    // create a fresh badge.
                                    mActivityNotify = null;
                                }
                            });
                }
                if (mAccumulateNotify != null) {
                    GameContext.getEngineRunnableDispatcher().post(
                            new Runnable() {

                                @Override
                                public void run() {
                                    mAccumulateNotify.detachSelf();
                                    mAccumulateNotify = null;
                                }
                            });
                }
            }
        }
    }

    /**
     * Can be set at any time; clicks before this point are ignored because every onClick checks
     * for a null listener.
     */
    public void setListener(ActivityOpenupButtonListener listener) {
        this.mListener = listener;
    }
    /**
     * Slot positions and move times recorded by initButtons for each countdown button, reused by
     * both directions of show.
     */
    private float treasureTime;
    private int treasureX;
    private float privilegeTime;
    private int privilegeX;

    private int allianceX;
    private float allianceTime;
    
    /**
     * The first four fields are the panel buttons that showHideButton attaches; mLoginBtn may be
     * null.
     */
    private AnimButton mSalaryBtn;
    private AnimButton mRescueBtn;
    private AnimButton mLoginBtn;
    private AnimButton mAnnounceBtn;
    private AnimButton mTreasureBtn;
    private TreasureCountDown mGoldAllianceCounter;
    private AnimButton mPrivilegeBtn;
    private AnimButton mActivityBtn;
    private AnimButton mVipBtn;
    /**
     * Pulsing badges on the hub and vip buttons; null means no badge is shown.
     */
    private Sprite mActivityNotify;
    private Sprite mAccumulateNotify;
    private ActivityOpenupButtonListener mListener;

    private AnimButton mGoldAllianceBtn;
    
    /**
     * Public and written by the toggle and modifier callbacks; changing them from outside affects
     * whether the next tap is accepted.
     */
    public boolean mIsOpen = false;
    public boolean mIsAnimation = false;
    
    /**
     * Each instance owns its own Timer, so the task runs on that Timer's background thread, not
     * the engine thread.
     */
    class GoldAllianceCountDown extends TimerTask {

        private Timer mTimer = new Timer();
        private long mLeftTime;
        private ChangeableText mCountDownText;
        private Sprite mSprite;

        public GoldAllianceCountDown(long leftTime, ChangeableText countDownText, Sprite Sprite) {
            this.mLeftTime = leftTime;
            this.mCountDownText = countDownText;
            this.mSprite = Sprite;
        }

        public void start() {
            // Passing the current date makes the first tick run immediately, then once every 1000
            // ms. A TimerTask can only be scheduled once, so a second start throws
            // IllegalStateException.
            mTimer.scheduleAtFixedRate(this, new Date(), 1000);
        }

        @Override
        public void run() {
            // Counts the local and shared times down together and re-centres the text on the
            // sprite after each change.
            if (mLeftTime > 0) {
                mLeftTime --;
                GameContext.mGoldAllianceLeftTime--;
                mCountDownText.setText(StringUtil.convertTime2(mLeftTime));
                mCountDownText.setPosition(mSprite.getWidth() / 2 - mCountDownText.getWidth() / 2,
                        mSprite.getHeight() / 2 - mCountDownText.getHeight() / 2);
            } else {
                // Once the count reaches zero, the next tick shows the end text and stops the
                // timer's thread.
                mCountDownText.setText("活动结束");
                mTimer.cancel();
            }
        }
    }
    
    /**
     * Same timer pattern for the privilege time, but without re-centring the text after it
     * changes.
     */
    class PrivilegeCountDown extends TimerTask {

        private Timer mTimer = new Timer();
        private long mLeftTime;
        private ChangeableText mCountDownText;

        public PrivilegeCountDown(long leftTime, ChangeableText countDownText) {
            this.mLeftTime = leftTime;
            this.mCountDownText = countDownText;
        }

        public void start() {
            mTimer.scheduleAtFixedRate(this, new Date(), 1000);
        }

        @Override
        public void run() {
            if (mLeftTime > 0) {
                mLeftTime --;
                GameContext.mNewPlayerPrivilegeLeftTime --;
                mCountDownText.setText(StringUtil.convertTime2(mLeftTime));
            } else {
                mCountDownText.setText("活动结束");
                mTimer.cancel();
            }
        }
    }    
    
    /**
     * Counts down one activity once a second and mirrors each step into the matching GameContext
     * remaining time. Each instance starts its own Timer thread, and that thread stops once the
     * count has reached zero.
     */
    public class TreasureCountDown extends TimerTask {

        private Timer mTimer = new Timer();
        private long mLeftTime;
        private ChangeableText mCountDownText;
        private Sprite mSprite;
        private ChangeableText mCountDownText2;
        // 0 treasure, 1 privilege, 2 alliance
        private int mKind = 0;
        
        /**
         * The sprite is used only to re-centre the text after each change.
         */
        public TreasureCountDown(long leftTime, ChangeableText countDownText, Sprite Sprite) {
            this.mLeftTime = leftTime;
            this.mCountDownText = countDownText;
            this.mSprite = Sprite;
        }

        /**
         * The first tick runs at once, so a count starting at 120 shows 119 straight away. Calling
         * start twice on one instance throws IllegalStateException.
         */
        public void start() {
            mTimer.scheduleAtFixedRate(this, new Date(), 1000);
        }

        /**
         * Optional second label that receives the same count, formatted with convertTime instead
         * of convertTime2.
         */
        public void setCountDownText2(ChangeableText countDownText) {
            this.mCountDownText2 = countDownText;
        }
        
        @Override
        public void run() {
            // The shared left time of the button this instance belongs to is decremented along
            // with the local count on every tick.
            if (mLeftTime > 0) {
                mLeftTime --;
                // For example, a kind 2 counter at 60 moves both its own count and
                // GameContext.mGoldAllianceLeftTime down by one on this tick.
                if (mKind == 1) {
                    GameContext.mNewPlayerPrivilegeLeftTime--;
                } else if (mKind == 2) {
                    GameContext.mGoldAllianceLeftTime--;
                } else {
                    GameContext.mTreasureHuntLeftTime--;
                }
                mCountDownText.setText(StringUtil.convertTime2(mLeftTime));
                mCountDownText.setPosition(mSprite.getWidth() / 2 - mCountDownText.getWidth() / 2,
                        mSprite.getHeight() / 2 - mCountDownText.getHeight() / 2);
                
                if (mCountDownText2 != null) {
                    // Updated without re-centring, unlike the main text.
                    mCountDownText2.setText(StringUtil.convertTime(mLeftTime));
                }
                
            } else {
                // The shared GameContext time is not decremented on this path, so it stops at the
                // same value as the local count.
                mCountDownText.setText("活动结束");
                mTimer.cancel();
            }
        }
    }    
}
