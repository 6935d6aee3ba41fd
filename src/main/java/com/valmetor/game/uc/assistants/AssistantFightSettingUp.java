/*
 * Shows, on a panel that slides down from the top of a scene, the assistants loaded by
 * getNoOrderAssistantFigures as cards in a horizontally scrolling list, and runs a tap-driven swap
 * flow on them. The constructor builds the background, the card list and the scroll arrows. Card
 * taps go through assistantCardClicked, a state machine on mState. Events from the global
 * dispatcher in onEvent also move mState and rewrite cards, so the two paths share mState,
 * mFirstClickIndex, mSelectedFigureInFightOrder and the card list. A STATE_CLICK_TO_REPLACE tap
 * relies on an earlier avatar_inorder_click event having stored mSelectedFigureInFightOrder.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

public class AssistantFightSettingUp extends AndviewContainer implements GameEventListener {


    /**
     * Tag for every AndLog debug line written here.
     */
    private static final String TAG = "AssistantFightSettingUp";
    /**
     * Counter that gives each card built in initAssistants its list position; only that loop
     * advances it, while get_new_assistant takes the list size instead.
     */
    int nextThumbnailIndex = 0;
    /**
     * Cards in display order. A card's position here is the index its click listener captures and
     * the value mFirstClickIndex holds, and the list adapter keeps this same list object.
     */
    List<FriendsThumbnails> mFriendsThumbnails;
    /**
     * Step of the swap interaction; STATE_TO_CLICK is the idle state that most paths return to.
     */
    AssistantFightSettingDown.ExchangeState mState = AssistantFightSettingDown.ExchangeState.STATE_TO_CLICK;
    /**
     * Figure passed with the last avatar_inorder_click event whose owner was not the current user;
     * read when a card is tapped in STATE_CLICK_TO_REPLACE.
     */
    private AssistantFigure mSelectedFigureInFightOrder;

    private AndListView mAssistantsList;

    /**
     * Scene given to show, kept so the dismiss animation can detach the panel from it.
     */
    private Scene mScene;

    /**
     * Index of the card highlighted as the first pick; starts at 0, and dismiss resets the card at
     * this index even if none was picked.
     */
    private int mFirstClickIndex;
    private AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();

    private ResourceFacade mResourceFacade = GameContext.getResourceFacade();
    /**
     * Stops show from attaching the panel twice; it is cleared only when the dismiss animation
     * finishes.
     */
    private boolean isShowing = false;

    /**
     * Figures in the same order as the cards after construction; get_new_assistant appends to both
     * lists together.
     */
    List<AssistantFigure> assistantFigures;

    /**
     * The panel is 800 by 234. The arrows are created after the list, so they are attached later
     * and are drawn above it.
     */
    public AssistantFightSettingUp() {
        super(800, 234);

        // Registration lets onEvent run even before show is called.
        GameContext.getGameEventDispatcher().registerListener(this);

        initBackground();

        initAssistants();

        createDirectionButton();
    }

    private void createDirectionButton() {
        // Both arrows use one texture; the left one is flipped horizontally to point the other
        // way.
        Sprite mLeftArrowSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
        mLeftArrowSprite.setFlippedHorizontal(true);
        Sprite mRightArrowSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
        // The button is sized to the unscaled sprite and then scaled to 0.7.
        AnimButton mLeftDirectionButton = new AnimButton(mLeftArrowSprite.getWidth(), mLeftArrowSprite.getHeight()) {
            @Override
            protected void onClick(AndButton3 button) {
                directionButtonClicked(0);
            }
        };
        mLeftDirectionButton.setScale(0.7f);
        mLeftDirectionButton.setNormalBg(mLeftArrowSprite);
        // Placed at x 18, and the right arrow at x 755, near the two edges of the 800-wide panel,
        // both at y 120.
        mLeftDirectionButton.setPosition(18, 120);
        attachChild(mLeftDirectionButton);
        // Without a registered touch area the container would not pass taps to the button.
        registerTouchArea(mLeftDirectionButton);
        AnimButton mRightDirectionButton = new AnimButton(mRightArrowSprite.getWidth(), mRightArrowSprite.getHeight()) {
            @Override
            protected void onClick(AndButton3 button) {
                directionButtonClicked(1);
            }
        };
        mRightDirectionButton.setScale(0.7f);
        mRightDirectionButton.setNormalBg(mRightArrowSprite);
        mRightDirectionButton.setPosition(755, 120);
        attachChild(mRightDirectionButton);
        registerTouchArea(mRightDirectionButton);
    }

    /**
     * 0 (left arrow) scrolls by +140 and 1 (right arrow) by -140, which is one 132-wide card plus
     * the adapter's 8 gap; other values do nothing.
     */
    private void directionButtonClicked(int i) {
        switch (i) {
            case 0:
                mAssistantsList.scrollBy(140);
                break;
            case 1:
                mAssistantsList.scrollBy(-140);
                break;
        }
    }

    private void initBackground() {

        // The background is attached first so it is drawn under the list and arrows; the title
        // sits on it at (5, 10).
        AndviewContainer mBg = UiTools.getAssistantListBg();

        attachChild(mBg);

        Sprite mTitle = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_battleawait.png"));
        mTitle.setPosition(5, 10);

        mBg.attachChild(mTitle);

    }

    private void initAssistants() {
        // The figures are sorted in place before any card is built, so card i always shows
        // assistantFigures.get(i).
        assistantFigures = mAssistantsDatabase.getNoOrderAssistantFigures();

        sortAssistants(assistantFigures);

        mFriendsThumbnails = new ArrayList<FriendsThumbnails>();
        for (final AssistantFigure assistantFigure : assistantFigures) {

            AndLog.d(TAG, "AssistantName:" + assistantFigure.getNickName());
            // Fixed per card for the listener closure; it matches the card's position because
            // cards are added in the same order.
            final int index = nextThumbnailIndex++;

            FriendsThumbnails friendsThumbnails = new FriendsThumbnails();

            friendsThumbnails.setAssistantThumbnailsInfo(assistantFigure);

            // Cards of assistants owned by another user show skill level, and the current user's
            // own show total force; every rebind below repeats this rule.
            if (assistantFigure.getUser().getID() != GameContext.getUser().getID()) {
                friendsThumbnails.setIfShowSkillLevel(true);
                friendsThumbnails.setIfShowTotalForce(false);
            } else {
                friendsThumbnails.setIfShowSkillLevel(false);
                friendsThumbnails.setIfShowTotalForce(true);
            }

            // The click text is set up before the click buttons are made visible.
            friendsThumbnails.initClickText();

            friendsThumbnails.setClickButtonsVisibility(true);

            friendsThumbnails.setListener(new FriendsThumbnails.FriendsThumbnailsListener() {
                @Override
                public void onClickedFriendsThumbnails() {

                    assistantCardClicked(assistantFigure, index);
                }
            });

            mFriendsThumbnails.add(friendsThumbnails);
        }

        // The adapter holds the same list, but cards added later show only after a new adapter is
        // set and the list is laid out again.
        AssistantsListAdapter mAdapter = new AssistantsListAdapter(mFriendsThumbnails);

        // The list area is 695 by 270 (657 + 38) and scrolls horizontally.
        mAssistantsList = new AndListView(657 + 38, 270, true, ScrollViewport.Direction.horizontal, mAdapter);
        // Five 132-wide slots with four 8-wide gaps take 692, which fits in 695, so scrolling
        // stays off up to five cards; a sixth card turns it on in get_new_assistant.
        if (mFriendsThumbnails.size() <= 5) {
            mAssistantsList.setScrollEnable(false);
        }
        // Sits at (55, 70) inside the panel, below the title.
        mAssistantsList.setPosition(40 + 15, 54 + 16);

        attachChild(mAssistantsList);
        registerTouchArea(mAssistantsList);
    }


    /**
     * Tap handler for the card at index. In idle a tap picks that card. In
     * STATE_CLICK_TO_CHANGE_POSITION, tapping the same card unpicks it and tapping another moves
     * the pick. In STATE_CLICK_TO_REPLACE the tap puts the selected in-order figure into this
     * card. In STATE_EXTRA it only shows a toast.
     */
    private void assistantCardClicked(final AssistantFigure assistantFigure, final int index) {
        switch (mState) {
            case STATE_TO_CLICK:
                mState = AssistantFightSettingDown.ExchangeState.STATE_CLICK_TO_CHANGE_POSITION;
                mFirstClickIndex = index;
                AndLog.d(TAG, "UpAssistant:" + assistantFigure.getNickName() + "   index:" + index);
                // The pick is shown by a modifier built for the 132 by 152 card size, and the
                // card's click buttons are hidden; the event carries the figure so listeners know
                // which one was picked.
                mFriendsThumbnails.get(index).registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                mFriendsThumbnails.get(index).setClickButtonsVisibility(false);

                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_await_click_first, assistantFigure);
                break;
            case STATE_CLICK_TO_CHANGE_POSITION:
                // Tapping the picked card again cancels: it sends the cancel event, restores scale
                // 1 and the buttons, and goes back to idle.
                if (index == mFirstClickIndex) {
                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_await_click_first_cancel);
                    mState = AssistantFightSettingDown.ExchangeState.STATE_TO_CLICK;
                    mFriendsThumbnails.get(index).clearEntityModifiers();
                    mFriendsThumbnails.get(index).setScale(1f);
                    mFriendsThumbnails.get(index).setClickButtonsVisibility(true);
                } else {
                    // The earlier pick is reset before the new card is highlighted, so only one
                    // card shows the pick at a time.
                    mFriendsThumbnails.get(mFirstClickIndex).clearEntityModifiers();
                    mFriendsThumbnails.get(mFirstClickIndex).setScale(1f);
                    mFriendsThumbnails.get(mFirstClickIndex).setClickButtonsVisibility(true);


                    mState = AssistantFightSettingDown.ExchangeState.STATE_CLICK_TO_CHANGE_POSITION;
                    mFirstClickIndex = index;
                    AndLog.d(TAG, "UpAssistant:" + assistantFigure.getNickName() + "   index:" + index);
                    mFriendsThumbnails.get(index).registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
                    mFriendsThumbnails.get(index).setClickButtonsVisibility(false);
                    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_await_click_first, assistantFigure);
                }
                break;
            case STATE_CLICK_TO_REPLACE:
                AndLog.d(TAG, assistantFigure.getNickName());
                // The tapped card now shows the in-order figure, and its new listener passes a
                // clone of that figure, so later taps on this card act on the swapped-in
                // assistant.
                final AssistantFigure mNewAssistant = (AssistantFigure) mSelectedFigureInFightOrder.clone();
                mFriendsThumbnails.get(index).setAssistantThumbnailsInfo(mSelectedFigureInFightOrder);
                // Skill level or total force is chosen by the owner of the tapped (outgoing)
                // figure.
                if (assistantFigure.getUser().getID() != GameContext.getUser().getID()) {
                    mFriendsThumbnails.get(index).setIfShowSkillLevel(true);
                    mFriendsThumbnails.get(index).setIfShowTotalForce(false);
                } else {
                    mFriendsThumbnails.get(index).setIfShowSkillLevel(false);
                    mFriendsThumbnails.get(index).setIfShowTotalForce(true);
                }

                mFriendsThumbnails.get(index).setListener(new FriendsThumbnails.FriendsThumbnailsListener() {
                    @Override
                    public void onClickedFriendsThumbnails() {
                        assistantCardClicked(mNewAssistant, index);
                    }
                });

                // Tells listeners which figure left this list so they can place it in the fight
                // order.
                GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_await_click_return, assistantFigure);

                mState = AssistantFightSettingDown.ExchangeState.STATE_TO_CLICK;

                // switchOrder runs on a new thread, so the card and state change before it
                // finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GameContext.getUser().switchOrder(assistantFigure, mSelectedFigureInFightOrder);
                    }
                }).start();


                // Every card goes back to its normal click buttons and hides the change buttons
                // shown for the replace step.
                for (FriendsThumbnails thumbnail : mFriendsThumbnails) {
                    thumbnail.setClickButtonsVisibility(true);
                    thumbnail.setClickToChangeButtonsVisibility(false);
                }
                break;

            // STATE_EXTRA is set when the in-order figure belongs to the current user; a tap here
            // shows a toast and leaves the state unchanged.
            case STATE_EXTRA:
                GameContext.toast("主将不能被换下");
                break;

        }

    }

    /**
     * Slides the panel in. It is placed at y -234, its own height, so it starts fully above the
     * scene, then moves to 0 over 0.1 s. A second call while showing does nothing.
     */
    public void show(Scene scene) {

        AndLog.d(TAG, "show:" + isShowing);
        if (!isShowing) {

            isShowing = true;
            MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);

            mScene = scene;

            setPosition(0, -234);
            scene.attachChild(this);
            scene.registerTouchArea(this);

            IEntityModifier modifier = new MoveYModifier(0.1f, -234, 0);
            registerEntityModifier(modifier);

        }

    }

    /**
     * Slides the panel back to y -234 over 0.1 s, but only if it is attached. Detaching, clearing
     * isShowing and resetting the pick wait for the animation to finish.
     */
    public void dismiss() {
        if (hasParent()) {
            registerEntityModifier(new MoveYModifier(0.1f, 0, -234, new IEntityModifier.IEntityModifierListener() {
                @Override
                public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
                }

                @Override
                public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                    mScene.detachChild(AssistantFightSettingUp.this);

                    isShowing = false;

                    mState = AssistantFightSettingDown.ExchangeState.STATE_TO_CLICK;
                    // The size check keeps get from failing when there are no cards.
                    if (mFriendsThumbnails.size() > 0) {
                        mFriendsThumbnails.get(mFirstClickIndex).clearEntityModifiers();
                        mFriendsThumbnails.get(mFirstClickIndex).setScale(1f);
                        mFriendsThumbnails.get(mFirstClickIndex).setClickButtonsVisibility(true);
                    }
                }
            }));

        }
    }

    /**
     * Routes dispatcher events. The meaning of param depends on the event and is cast without
     * checks, so the sender must pass the types read in each branch.
     */
    @Override
    public void onEvent(GameEvent event, Object... param) {
        if (event == GameEvent.avatar_inorder_click) {

            // Replace mode is set first and then overridden to STATE_EXTRA when the clicked figure
            // belongs to the current user; only other owners' figures are cast to AssistantFigure
            // and stored.
            mState = AssistantFightSettingDown.ExchangeState.STATE_CLICK_TO_REPLACE;



            AvatarFigure avatarFigure = (AvatarFigure) param[0];
            if (avatarFigure.getUser().getID() == GameContext.getUser().getID()) {
                mState = AssistantFightSettingDown.ExchangeState.STATE_EXTRA;
            } else {
                mSelectedFigureInFightOrder = (AssistantFigure) avatarFigure;
                AndLog.d(TAG, "FirstSelectedAssistantName" + mSelectedFigureInFightOrder.getNickName());
                if (mFriendsThumbnails != null)
                    for (FriendsThumbnails friendsThumbnails : mFriendsThumbnails) {
                        // Every card switches from its click buttons to its change buttons while a
                        // replace tap is awaited.
                        friendsThumbnails.setClickButtonsVisibility(false);
                        friendsThumbnails.setClickToChangeButtonsVisibility(true);

                    }
            }

        } else if (event == GameEvent.avatar_inorder_click_cancel) {
            // The cancel and panel-closed events both return to idle and restore normal buttons on
            // every card.
            mState = AssistantFightSettingDown.ExchangeState.STATE_TO_CLICK;

            if (mFriendsThumbnails != null)
                for (FriendsThumbnails friendsThumbnails : mFriendsThumbnails) {
                    friendsThumbnails.setClickButtonsVisibility(true);
                    friendsThumbnails.setClickToChangeButtonsVisibility(false);

                }
        } else if (event == GameEvent.assistant_fight_set_closed) {

            mState = AssistantFightSettingDown.ExchangeState.STATE_TO_CLICK;

            if (mFriendsThumbnails != null)
                for (FriendsThumbnails friendsThumbnails : mFriendsThumbnails) {
                    friendsThumbnails.setClickButtonsVisibility(true);
                    friendsThumbnails.setClickToChangeButtonsVisibility(false);

                }
        } else if (event == GameEvent.avatar_inorder_click_return) {


            // The figure in param[0] moves into this list. It goes into the card at
            // mFirstClickIndex, the card picked in the first step, shown as a clone.
            final AssistantFigure assistantFigure = (AssistantFigure) param[0];

            final AssistantFigure mNewAssistant = (AssistantFigure) assistantFigure.clone();
            // Copied into a final local so the new listener keeps this index even after
            // mFirstClickIndex changes.
            final int mCurrentIndex = mFirstClickIndex;
            mFriendsThumbnails.get(mCurrentIndex).setAssistantThumbnailsInfo(mNewAssistant);


            if (mNewAssistant.getUser().getID() != GameContext.getUser().getID()) {
                mFriendsThumbnails.get(mCurrentIndex).setIfShowSkillLevel(true);
                mFriendsThumbnails.get(mCurrentIndex).setIfShowTotalForce(false);
            } else {
                mFriendsThumbnails.get(mCurrentIndex).setIfShowSkillLevel(false);
                mFriendsThumbnails.get(mCurrentIndex).setIfShowTotalForce(true);
            }

            mFriendsThumbnails.get(mCurrentIndex).setListener(new FriendsThumbnails.FriendsThumbnailsListener() {
                @Override
                public void onClickedFriendsThumbnails() {
                    assistantCardClicked(mNewAssistant, mCurrentIndex);
                }
            });

            // The pick highlight is removed and scale reset, then every card gets its normal
            // buttons back.
            mFriendsThumbnails.get(mFirstClickIndex).clearEntityModifiers();
            mFriendsThumbnails.get(mFirstClickIndex).setScale(1f);
            for (FriendsThumbnails friendsThumbnails : mFriendsThumbnails) {
                friendsThumbnails.setClickButtonsVisibility(true);
                friendsThumbnails.setClickToChangeButtonsVisibility(false);
            }

            mState = AssistantFightSettingDown.ExchangeState.STATE_TO_CLICK;

        } else if (event == GameEvent.get_new_assistant) {
            // param[0] is the assistant id and param[2] says whether it is newly gained; param[1]
            // is not read.
            int mNewAssistantId = (Integer) param[0];

            boolean isNewAssistant = (Boolean) param[2];

            final AssistantFigure assistantFigure = mAssistantsDatabase.getAssistantFigureById(mNewAssistantId);

            // A card is added only for a figure with no war order (-1) that is new. An existing
            // one with no order only has its skill data refreshed.
            if (assistantFigure.getOrderInWar() == -1 && isNewAssistant) {
                // The size before adding is the new card's position, for example 3 existing cards
                // give index 3.
                final int index = mFriendsThumbnails.size();

                FriendsThumbnails friendsThumbnails = new FriendsThumbnails();

                friendsThumbnails.setAssistantThumbnailsInfo(assistantFigure);

                if (assistantFigure.getUser().getID() != GameContext.getUser().getID()) {
                    friendsThumbnails.setIfShowSkillLevel(true);
                    friendsThumbnails.setIfShowTotalForce(false);
                } else {
                    friendsThumbnails.setIfShowSkillLevel(false);
                    friendsThumbnails.setIfShowTotalForce(true);
                }

                friendsThumbnails.initClickText();

                friendsThumbnails.setListener(new FriendsThumbnails.FriendsThumbnailsListener() {
                    @Override
                    public void onClickedFriendsThumbnails() {
                        assistantCardClicked(assistantFigure, index);
                    }
                });

                mFriendsThumbnails.add(friendsThumbnails);
                assistantFigures.add(assistantFigure);

                // Scrolling turns on once there are more than five cards. A fresh adapter is set,
                // and reLayout runs on the engine update thread.
                if (mFriendsThumbnails.size() > 5) {
                    mAssistantsList.setScrollEnable(true);
                }
                mAssistantsList.setAdapter(new AssistantsListAdapter(mFriendsThumbnails));
                GameContext.getEngine().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        mAssistantsList.reLayout();
                    }
                });
            } else if (assistantFigure.getOrderInWar() == -1 && !isNewAssistant) {
                // Only the first card with a matching assistant id is switched to show skill
                // level.
                for (FriendsThumbnails thumbnail : mFriendsThumbnails) {
                    if (thumbnail.getAssistantID() == assistantFigure.getAssistantID()) {
                        thumbnail.setIfShowSkillLevel(true);
                        break;
                    }
                }
                // Skill level and skill experience are copied into every stored figure with that
                // assistant id.
                for (AssistantFigure listFigure : assistantFigures) {
                    if (assistantFigure.getAssistantID() == listFigure.getAssistantID()) {
                        listFigure.setmSkillLevel(assistantFigure.getmSkillLevel());
                        listFigure.setmCurrentSkillExperence(assistantFigure.getmCurrentSkillExperence());

                        AndLog.d(TAG, "Assistant:" + listFigure.getNickName() + "SkillLevel:" + listFigure.getmSkillLevel() + "SkillExperence:" + listFigure.getmCurrentSkillExperence());
                    }
                }
            }
        } else if (event == GameEvent.assistant_level_up_success) {
            // param[0] is the upgraded figure. Its level attribute is stored as quality and its
            // atk, def, life and army are copied into each stored figure with the same id; then
            // the matching card is rebound to it.
            final AssistantFigure assistantFigure = (AssistantFigure) param[0];

            for (AssistantFigure listFigure : assistantFigures) {
                if (assistantFigure.getAssistantID() == listFigure.getAssistantID()) {
                    listFigure.setQuanlity(assistantFigure.getAttrib(Player.Attrib.level));

                    listFigure.setAttrib(Player.Attrib.atk, assistantFigure.getAttrib(Player.Attrib.atk));
                    listFigure.setAttrib(Player.Attrib.def, assistantFigure.getAttrib(Player.Attrib.def));
                    listFigure.setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life));
                    listFigure.setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army));
                }
            }

            FriendsThumbnails friendsThumbnails = null;
            for (FriendsThumbnails friendsThumbnail : mFriendsThumbnails) {
                if (friendsThumbnail.getAssistantID() == assistantFigure.getAssistantID()) {
                    friendsThumbnails = friendsThumbnail;
                    break;
                }
            }

            // No matching card means no visible card shows this assistant, so only the data list
            // changes.
            if (friendsThumbnails != null) {
                friendsThumbnails.setAssistantThumbnailsInfo(assistantFigure);

                if (assistantFigure.getUser().getID() != GameContext.getUser().getID()) {
                    friendsThumbnails.setIfShowSkillLevel(true);
                    friendsThumbnails.setIfShowTotalForce(false);
                } else {
                    friendsThumbnails.setIfShowSkillLevel(false);
                    friendsThumbnails.setIfShowTotalForce(true);
                }
            }
        } else if (event == GameEvent.ten_assistant_over) {

            // The figures are reloaded and re-sorted, and the existing cards are rebound by
            // position. This needs at least as many cards as figures, since get(i) is read for
            // each figure; extra cards keep their old content.
            assistantFigures = mAssistantsDatabase.getNoOrderAssistantFigures();

            sortAssistants(assistantFigures);


            for (int i = 0; i < assistantFigures.size(); i++) {
                // Copy of i for the listener, since a closure cannot capture the changing loop
                // variable.
                final int j = i;
                final AssistantFigure assistantFigure = assistantFigures.get(i);

                mFriendsThumbnails.get(i).setAssistantThumbnailsInfo(assistantFigure);

                if (assistantFigure.getUser().getID() != GameContext.getUser().getID()) {
                    mFriendsThumbnails.get(i).setIfShowSkillLevel(true);
                    mFriendsThumbnails.get(i).setIfShowTotalForce(false);
                } else {
                    mFriendsThumbnails.get(i).setIfShowSkillLevel(false);
                    mFriendsThumbnails.get(i).setIfShowTotalForce(true);
                }

                mFriendsThumbnails.get(i).setListener(new FriendsThumbnails.FriendsThumbnailsListener() {
                    @Override
                    public void onClickedFriendsThumbnails() {
                        assistantCardClicked(assistantFigure, j);
                    }
                });
            }
        } else if (event == GameEvent.assistant_level_down_success) {
            // param[0] is the assistant id and param[1] the updated figure; the first stored
            // figure with that id gets its quality and stats updated.
            final int assistantID = (Integer) param[0];
            final AssistantFigure assistantFigure = (AssistantFigure) param[1];

            for (AssistantFigure listFigure : assistantFigures) {
                if (assistantID == listFigure.getAssistantID()) {
                    listFigure.setQuanlity(assistantFigure.getAttrib(Player.Attrib.level));
                    listFigure.setAttrib(Player.Attrib.atk, assistantFigure.getAttrib(Player.Attrib.atk));
                    listFigure.setAttrib(Player.Attrib.def, assistantFigure.getAttrib(Player.Attrib.def));
                    listFigure.setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life));
                    listFigure.setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army));
                    break;
                }
            }

            // The card is looked up by the figure's own id, not by param[0].
            FriendsThumbnails friendsThumbnails = null;
            for (FriendsThumbnails friendsThumbnail : mFriendsThumbnails) {
                if (friendsThumbnail.getAssistantID() == assistantFigure.getAssistantID()) {
                    friendsThumbnails = friendsThumbnail;
                    break;
                }
            }
            if (friendsThumbnails != null) {
                friendsThumbnails.setAssistantThumbnailsInfo(assistantFigure);

                if (assistantFigure.getUser().getID() != GameContext.getUser().getID()) {
                    friendsThumbnails.setIfShowSkillLevel(true);
                    friendsThumbnails.setIfShowTotalForce(false);
                } else {
                    friendsThumbnails.setIfShowSkillLevel(false);
                    friendsThumbnails.setIfShowTotalForce(true);
                }
            }
        } else if (event == GameEvent.take_off_assistant_equip) {
            // param[0] is the id of the assistant wearing the equip and param[1] the equip. The
            // first card with that id has the equip removed from its temp avatar through
            // takeOffWithoutDatabaseVary.
            int equipUserId = (Integer) param[0];
            Equip equip = (Equip) param[1];

            AndLog.d(TAG, "EquipUserId:" + equipUserId + "   EquipName:" + equip.getName());

            for (FriendsThumbnails friendsThumbnail : mFriendsThumbnails) {
                if (friendsThumbnail.getAssistantID() == equipUserId) {

                    AndLog.d(TAG, "AssistantId:" + friendsThumbnail.getAssistantID() + "   EquipUserId:" + equip.getUserId());

                    AssistantFigure tempAvatar = (AssistantFigure) friendsThumbnail.getAssistantTempAvatar();
                    tempAvatar.takeOffWithoutDatabaseVary(equip);

                    break;
                }
            }
        }

    }

    /**
     * Sorts in place by comparing each position i with every later j (and itself) and swapping
     * when isSwitchOrder says so, giving descending type id and then quality. For example, type
     * ids [1, 3, 2] become [3, 1, 2] after i = 0 and [3, 2, 1] after i = 1. The work is quadratic
     * in the list size.
     */
    private void sortAssistants(List<AssistantFigure> assistantFigures) {
        for (int i = 0; i < assistantFigures.size(); i++) {
            for (int j = i; j < assistantFigures.size(); j++) {

                AssistantFigure mFigure1 = assistantFigures.get(i);
                AssistantFigure mFigure2 = assistantFigures.get(j);


                if (isSwitchOrder(mFigure1, mFigure2)) {
                    AssistantFigure temp = mFigure1;
                    mFigure1 = mFigure2;
                    mFigure2 = temp;

                    assistantFigures.set(i, mFigure1);
                    assistantFigures.set(j, mFigure2);

                }
            }
        }
    }

    // Higher type id first, then higher quality first.
    private boolean isSwitchOrder(AssistantFigure f1, AssistantFigure f2) {

        // Returns true when f2 should come before f1. Equal type id and quality return false, so a
        // figure compared with itself is never swapped.
        int typeId1 = f1.getTypeId(f1.getType());
        int typeId2 = f2.getTypeId(f2.getType());

        if (typeId1 < typeId2) {
            return true;
        } else if (typeId1 == typeId2) {

            int quanlity1 = f1.getQuanlity();
            int quanlity2 = f2.getQuanlity();

            if (quanlity1 < quanlity2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blank 132 by 152 card that fills empty slots up to five.
     */
    public class PlaceHolderBg extends AndviewContainer {

        public PlaceHolderBg() {
            super(132, 152);

            Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("blankcard.png"));

            attachChild(mBgSprite);

        }
    }

    /**
     * Supplies the list's views from the shared card list, padding short lists with placeholders.
     */
    public class AssistantsListAdapter implements AndListView.AndListAdapter {

        private List<FriendsThumbnails> mFriendsThumbnails;
        /**
         * Spacing between adjacent views in the list.
         */
        private int gap = 8;

        public AssistantsListAdapter(List<FriendsThumbnails> mFriendsThumbnails) {
            this.mFriendsThumbnails = mFriendsThumbnails;
        }

        @Override
        public int getCount() {
            // Never fewer than five views; for example, 3 cards give a count of 5 with positions 3
            // and 4 as placeholders.
            return mFriendsThumbnails.size() >= 5 ? mFriendsThumbnails.size() : 5;
        }

        @Override
        public AndView getView(int position) {
            AndviewContainer content;
            // Positions past the last card get a new placeholder on each call.
            if (position < mFriendsThumbnails.size())
                content = mFriendsThumbnails.get(position);
            else
                content = new PlaceHolderBg();


            return content;
        }

        @Override
        public int getGap() {
            return gap;
        }
    }
}
