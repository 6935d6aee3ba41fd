/*
 * Shows a carousel of assistant figures one at a time in an 800 by 434 view. Behind the view is a
 * 2400-wide inner container holding three sprites at x = 0, 800 and 1600 (previous, current,
 * next); it normally sits at x = -800, so only the middle sprite is visible. Dragging or the
 * direction buttons slide that container and change mCurrentIndex with wraparound; when the slide
 * ends, setAssistantIndex rebuilds the three neighbours and snaps the container back to -800.
 * Sprites are cached per list index behind soft references, so sortAvatars swaps cache entries
 * together with figures, and setAssistantIndexAfterSort then re-places them. The first
 * two-argument onShow call builds the sprites on the engine update thread.
 */
package com.valmetor.game.uc.assistants;

import android.annotation.SuppressLint;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.IGameResourceManager;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.event.GameEvent;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Container for assistant figures
 */
public class AssistantsContainer extends AndviewContainer implements
        IGameResourceManager {

    public static AndviewContainer containerLevelUp = null;
    public static AndviewContainer containerSwitchTab = null;
    public static AndviewContainer containerPreview = null;
    public static AndviewContainer changeEquipTip;
    /**
     * Background containers passed to setDefBackgrounds; they are attached to the sliding inner
     * container, not to this outer view.
     */
    private AndviewContainer[] backgrounds;
    @Override
    public void prepareResource() {

    }

    /**
     * Releases every cached sprite the garbage collector has not yet reclaimed, then empties the
     * cache, so later calls to setAssistantIndex build new sprites; the current, left and right
     * sprite fields keep pointing at the released sprites until the next rebuild.
     */
    @Override
    public void releaseResource() {

        for (SoftReference<AssistantSprite> ass : mAssistantSprites.values()) {
            AssistantSprite sp = ass.get();
            if (sp != null) {
                sp.releaseResource();
            }
        }
        mAssistantSprites.clear();
    }

    /**
     * True while a drag has moved more than 10 px in one step or a slide animation is running;
     * while it is set, move events are not passed on and a release is treated as a swipe.
     */
    private boolean scrolling = false;
    /**
     * Local x of the touch at the last rebase point during a drag; move offsets are measured from
     * it.
     */
    private float lastX;
    /**
     * Size of the last drag step that exceeded 20 px, checked together with the next step to
     * decide whether lastX moves forward.
     */
    private float lastOffset;
    /**
     * The 2400-wide sliding container: x = -800 shows the current sprite, x = 0 the left one, and
     * x = -1600 the right one.
     */
    private AndviewContainer container;

    /**
     * List index of the figure in the middle slot. Swipes and buttons change it before their slide
     * starts, and setAssistantIndex applies it once the slide ends.
     */
    private int mCurrentIndex;
    private int mLeftIndex;
    private int mRightIndex;
    /**
     * Last valid list index, fixed in the constructor from the initial list size and used to wrap
     * between 0 and the end.
     */
    private int mAssistantMaxIndex;

    private ArrayList<AssistantFigure> mAssistantFigures;

    private AssistantSprite mLeftAssistantSprite;
    private AssistantSprite mRightAssistantSprite;
    private AssistantSprite mCurrentAssistantSprite;
    private final int OFFSET = 10;
    /**
     * Container x after the latest move event, reset to 0 on touch down; on release it decides
     * whether the swipe goes left, goes right or snaps back.
     */
    private float mLastXPosition = 0;

    /**
     * map to contain assistant sprites
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, SoftReference<AssistantSprite>> mAssistantSprites = new HashMap<Integer, SoftReference<AssistantSprite>>();

    /**
     * The outer view is 800 wide and registers the inner container as its touch area, so every
     * touch goes through the handler built in getBgContainer. An empty list gives
     * mAssistantMaxIndex = -1. No sprites are built here; that happens on the first
     * setAssistantIndex, normally via onShow.
     */
    public AssistantsContainer(ArrayList<AssistantFigure> assistantFigures) {
        super(800f, 434f);

        lastOffset = 0f;

        container = getBgContainer();
        container.setPosition(-800f, 0f);

        this.attachChild(container);
        this.registerTouchArea(container);

        mAssistantFigures = assistantFigures;
        mAssistantMaxIndex = assistantFigures.size() - 1;
        mCurrentIndex = 0;
    }

    /**
     * Only the list reference changes. mAssistantMaxIndex and the sprite cache keep values tied to
     * the earlier list, so they stay consistent only when the new list has the same length and
     * order.
     */
    public void setAssistantFigures(ArrayList<AssistantFigure> assistantFigures) {
        mAssistantFigures = assistantFigures;
    }

    /**
     * Re-runs prepareResource on the cached sprite for a list index; nothing happens when that
     * index was never built or its soft reference has been cleared.
     */
    public void refresh(int index) {
        SoftReference<AssistantSprite> ref = mAssistantSprites.get(index);
        if (ref == null) {
            return;
        }
        AssistantSprite soft = ref.get();
        if (soft != null) {
            soft.prepareResource();
        }
    }

    /**
     * get index of assistant figure in list, 0 if not found
     */
    public int getAssistantFigureIndex(int id) {
        // Linear scan by assistant ID. Because a miss also returns 0, a caller cannot tell a
        // missing ID from one stored at index 0.
        for (int i = 0; i < mAssistantFigures.size(); i++) {
            if (mAssistantFigures.get(i).getAssistantID() == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for an index outside the list.
     */
    public AssistantFigure getAssistantFigure(int index) {
        return mAssistantFigures.get(index);
    }

    /**
     * set assistant figure that to show
     */
    public void setAssistantIndex(int index) {

        /* set current index */
        mCurrentIndex = index;

        /* if current index is at left most, left sprite is last one */
        if (mCurrentIndex < 1) {
            // Neighbours wrap around the list. With five figures (max index 4), index 0 gives left
            // 4 and right 1, index 2 gives 1 and 3, and index 4 gives 3 and 0. With two figures,
            // index 0 gives left and right both 1, so one sprite fills both slots.
            mLeftIndex = mAssistantMaxIndex;
            mRightIndex = mCurrentIndex + 1;
        } else if (mCurrentIndex < mAssistantMaxIndex) {
            mLeftIndex = mCurrentIndex - 1;
            mRightIndex = mCurrentIndex + 1;
        } else {
            mLeftIndex = mCurrentIndex - 1;
            mRightIndex = 0;
        }

        // remove existing assistant sprites
        if (mCurrentAssistantSprite != null) {
            // All three old sprites are detached first, so any of them can be reused in a
            // different slot below and is then attached again by the hasParent checks.
            mCurrentAssistantSprite.detachSelf();
            container.unRegisterTouchArea(mCurrentAssistantSprite);
        }
        if (mLeftAssistantSprite != null) {
            mLeftAssistantSprite.detachSelf();
            container.unRegisterTouchArea(mLeftAssistantSprite);
        }
        if (mRightAssistantSprite != null) {
            mRightAssistantSprite.detachSelf();
            container.unRegisterTouchArea(mRightAssistantSprite);
        }

        // get CurrentAssistantSprite
        if (mAssistantSprites.get(mCurrentIndex) != null) {
            // A missing key and a cleared soft reference both lead to a new sprite for the figure,
            // stored back under the same index; a live cached sprite is reused and detached so it
            // can be re-added below.
            mCurrentAssistantSprite = mAssistantSprites.get(mCurrentIndex)
                    .get();
            unRegisterTouchArea(mCurrentAssistantSprite);

            if (mCurrentAssistantSprite == null) {
                mCurrentAssistantSprite = new AssistantSprite(
                        mAssistantFigures.get(mCurrentIndex));
                mAssistantSprites.put(mCurrentIndex,
                        new SoftReference<AssistantSprite>(
                                mCurrentAssistantSprite));
            } else {
                mCurrentAssistantSprite.detachSelf();
            }
        } else {
            mCurrentAssistantSprite = new AssistantSprite(
                    mAssistantFigures.get(mCurrentIndex));
            mAssistantSprites.put(mCurrentIndex,
                    new SoftReference<AssistantSprite>(mCurrentAssistantSprite));
        }
        // get LeftAssistantSprite
        if (mAssistantSprites.get(mLeftIndex) != null) {
            // Same cache lookup as for the middle sprite, keyed by mLeftIndex.
            mLeftAssistantSprite = mAssistantSprites.get(mLeftIndex).get();
            unRegisterTouchArea(mLeftAssistantSprite);

            if (mLeftAssistantSprite == null) {
                mLeftAssistantSprite = new AssistantSprite(
                        mAssistantFigures.get(mLeftIndex));
                mAssistantSprites.put(mLeftIndex,
                        new SoftReference<AssistantSprite>(
                                mLeftAssistantSprite));
            } else {
                mLeftAssistantSprite.detachSelf();
            }
        } else {
            mLeftAssistantSprite = new AssistantSprite(
                    mAssistantFigures.get(mLeftIndex));
            mAssistantSprites.put(mLeftIndex,
                    new SoftReference<AssistantSprite>(mLeftAssistantSprite));
        }
        // get RightAssistantSprite
        if (mAssistantSprites.get(mRightIndex) != null) {
            // Same cache lookup again, keyed by mRightIndex; when it equals mLeftIndex, this
            // returns the sprite just placed on the left.
            mRightAssistantSprite = mAssistantSprites.get(mRightIndex).get();
            unRegisterTouchArea(mRightAssistantSprite);

            if (mRightAssistantSprite == null) {
                mRightAssistantSprite = new AssistantSprite(
                        mAssistantFigures.get(mRightIndex));
                mAssistantSprites.put(mRightIndex,
                        new SoftReference<AssistantSprite>(
                                mRightAssistantSprite));
            } else {
                mRightAssistantSprite.detachSelf();
            }
        } else {
            mRightAssistantSprite = new AssistantSprite(
                    mAssistantFigures.get(mRightIndex));
            mAssistantSprites.put(mRightIndex,
                    new SoftReference<AssistantSprite>(mRightAssistantSprite));
        }

        // set position
        mCurrentAssistantSprite.setPosition(800f, 0f);
        // These positions match the container offsets. With the container at -800, the sprite at
        // 800 fills the view; sliding the container to 0 or to -1600 brings the left or right
        // sprite into view. A sprite shared by both side slots ends at 1600 because that call
        // comes last.
        mLeftAssistantSprite.setPosition(0f, 0f);
        mRightAssistantSprite.setPosition(1600f, 0f);

        container.registerTouchArea(mCurrentAssistantSprite);
        container.registerTouchArea(mLeftAssistantSprite);
        container.registerTouchArea(mRightAssistantSprite);

        // attach sprites to container
        if (!mCurrentAssistantSprite.hasParent()) {
            // Every sprite was detached above, so each one is attached here, and a sprite shared
            // by the left and right slots is attached only once.
            container.attachChild(mCurrentAssistantSprite);
        }
        if (!mLeftAssistantSprite.hasParent()) {
            container.attachChild(mLeftAssistantSprite);
        }
        if (!mRightAssistantSprite.hasParent()) {
            container.attachChild(mRightAssistantSprite);
        }
        // Moving the container back to -800 after a slide to 0 or -1600 leaves the picture
        // unchanged, because the new current sprite now sits in the middle slot where the old
        // neighbour was shown.
        container.setPosition(-800f, 0f); // 从中向左
        // Only the middle sprite gets onShow; the neighbours are built and placed but not shown.
        mCurrentAssistantSprite.onShow();
    }

    /**
     * set assistant figure that to show and after sorting
     */
    public void setAssistantIndexAfterSort(int index) {

        /* set current index */
        mCurrentIndex = index;

        /* if current index is at left most, left sprite is last one */
        if (mCurrentIndex < 1) {
            // Same wraparound as in setAssistantIndex. This variant runs after sortAvatars has
            // moved cached sprites to their figures' new indexes, and it never calls onShow.
            mLeftIndex = mAssistantMaxIndex;
            mRightIndex = mCurrentIndex + 1;
        } else if (mCurrentIndex < mAssistantMaxIndex) {
            mLeftIndex = mCurrentIndex - 1;
            mRightIndex = mCurrentIndex + 1;
        } else {
            mLeftIndex = mCurrentIndex - 1;
            mRightIndex = 0;
        }

        // remove existing assistant sprites
        if (mCurrentAssistantSprite != null) {
            mCurrentAssistantSprite.detachSelf();
            container.unRegisterTouchArea(mCurrentAssistantSprite);
        }
        if (mLeftAssistantSprite != null) {
            mLeftAssistantSprite.detachSelf();
            container.unRegisterTouchArea(mLeftAssistantSprite);
        }
        if (mRightAssistantSprite != null) {
            mRightAssistantSprite.detachSelf();
            container.unRegisterTouchArea(mRightAssistantSprite);
        }

        // get CurrentAssistantSprite
        if (mAssistantSprites.get(mCurrentIndex) != null) {
            mCurrentAssistantSprite = mAssistantSprites.get(mCurrentIndex)
                    .get();
            unRegisterTouchArea(mCurrentAssistantSprite);
            if (mCurrentAssistantSprite == null) {
                mCurrentAssistantSprite = new AssistantSprite(
                        mAssistantFigures.get(mCurrentIndex));
                mAssistantSprites.put(mCurrentIndex,
                        new SoftReference<AssistantSprite>(
                                mCurrentAssistantSprite));
            } else {
                mCurrentAssistantSprite.detachSelf();
            }
        } else {
            mCurrentAssistantSprite = new AssistantSprite(
                    mAssistantFigures.get(mCurrentIndex));
            mAssistantSprites.put(mCurrentIndex,
                    new SoftReference<AssistantSprite>(mCurrentAssistantSprite));
        }

        // get LeftAssistantSprite
        if (mAssistantSprites.get(mLeftIndex) != null) {
            mLeftAssistantSprite = mAssistantSprites.get(mLeftIndex).get();
            unRegisterTouchArea(mLeftAssistantSprite);
            if (mLeftAssistantSprite == null) {
                mLeftAssistantSprite = new AssistantSprite(
                        mAssistantFigures.get(mLeftIndex));
                mAssistantSprites.put(mLeftIndex,
                        new SoftReference<AssistantSprite>(
                                mLeftAssistantSprite));
            } else {
                mLeftAssistantSprite.detachSelf();
            }
        } else {
            mLeftAssistantSprite = new AssistantSprite(
                    mAssistantFigures.get(mLeftIndex));
            mAssistantSprites.put(mLeftIndex,
                    new SoftReference<AssistantSprite>(mLeftAssistantSprite));
        }
        // get RightAssistantSprite
        if (mAssistantSprites.get(mRightIndex) != null) {
            mRightAssistantSprite = mAssistantSprites.get(mRightIndex).get();
            unRegisterTouchArea(mRightAssistantSprite);
            if (mRightAssistantSprite == null) {
                mRightAssistantSprite = new AssistantSprite(
                        mAssistantFigures.get(mRightIndex));
                mAssistantSprites.put(mRightIndex,
                        new SoftReference<AssistantSprite>(
                                mRightAssistantSprite));
            } else {
                mRightAssistantSprite.detachSelf();
            }
        } else {
            mRightAssistantSprite = new AssistantSprite(
                    mAssistantFigures.get(mRightIndex));
            mAssistantSprites.put(mRightIndex,
                    new SoftReference<AssistantSprite>(mRightAssistantSprite));
        }

        // set position
        mCurrentAssistantSprite.setPosition(800f, 0f);
        mLeftAssistantSprite.setPosition(0f, 0f);
        mRightAssistantSprite.setPosition(1600f, 0f);

        container.registerTouchArea(mCurrentAssistantSprite);
        container.registerTouchArea(mLeftAssistantSprite);
        container.registerTouchArea(mRightAssistantSprite);

        // attach sprites to container

        if (mCurrentAssistantSprite.hasParent()) {
            // Unlike setAssistantIndex, each sprite is detached and attached again with no
            // condition, so all three end up at the end of the inner container's child list.
            mCurrentAssistantSprite.detachSelf();
        }
        container.attachChild(mCurrentAssistantSprite);

        if (mLeftAssistantSprite.hasParent()) {
            mLeftAssistantSprite.detachSelf();
        }
        container.attachChild(mLeftAssistantSprite);

        if (mRightAssistantSprite.hasParent()) {
            mRightAssistantSprite.detachSelf();
        }
        container.attachChild(mRightAssistantSprite);

        container.setPosition(-800f, 0f); // 从中向左
    }

    /**
     * show current assistant model
     */
    public void onShow() {
        // Requires setAssistantIndex to have run at least once, since mCurrentAssistantSprite is
        // null before that; the two-argument onShow handles that first call.
        mCurrentAssistantSprite.onShow();
    }

    /**
     * move the first assistant figure (after index 0) with quanlity > 0 to the front
     */
    private void sort() {
        for (int i = 1; i < mAssistantFigures.size(); ++i) {
            if (mAssistantFigures.get(i).getQuanlity() > 0) {
                AssistantFigure temp = mAssistantFigures.get(0);
                mAssistantFigures.set(0, mAssistantFigures.get(i));
                mAssistantFigures.set(i, temp);
                return;
            }
        }
    }

    /**
     * sort avatars by order in war
     */
    public void sortAvatars() {
        // Bubble sort with one full pass per element. Each pass compares neighbours j and j+1 and
        // swaps them when isSwitchOrder says the second belongs first. With n figures it always
        // makes n*(n-1) comparisons, for example 20 for five figures.
        for (int i = 0; i < mAssistantFigures.size(); i++) {
            for (int j = 0; j < mAssistantFigures.size() - 1; j++) {
                AssistantFigure f1 = mAssistantFigures.get(j);
                AssistantFigure f2 = mAssistantFigures.get(j + 1);
                if (isSwitchOrder(f1, f2)) {
                    // switch in list
                    AssistantFigure temp = mAssistantFigures.get(j);
                    mAssistantFigures.set(j, mAssistantFigures.get(j + 1));
                    mAssistantFigures.set(j + 1, temp);

                    // switch in sprites
                    SoftReference<AssistantSprite> tempSprite01 = mAssistantSprites
                            .get(j);
                    SoftReference<AssistantSprite> tempSprite02 = mAssistantSprites
                            .get(j + 1);
                    if (tempSprite01 != null) {
                        mAssistantSprites.put(j + 1, tempSprite01);
                    } else {
                        mAssistantSprites.remove(j + 1);
                    }
                    if (tempSprite02 != null) {
                        mAssistantSprites.put(j, tempSprite02);
                    } else {
                        mAssistantSprites.remove(j);
                    }
                }
            }
        }

    }

    /**
     * check orderInWar to determine whether to switch two assistants
     */
    public boolean isSwitchOrder(AssistantFigure f1, AssistantFigure f2) {

        // Returns true when f2 should come before f1. Figures with quanlity of at least 1 go ahead
        // of those below 1, and among those, orderInWar 0..4 goes ahead of -1. Within a group a
        // higher type id comes first, with a higher attack score breaking ties, except that two
        // owned figures both at -1 are compared by type id alone. Any other pairing returns false
        // and keeps the order, including orderInWar values outside -1..4.
        int quanlity_f1 = f1.getQuanlity();
        int quanlity_f2 = f2.getQuanlity();
        boolean needSwitch = false;
        // f1 has no card, f2 has card
        if (quanlity_f1 < 1 && quanlity_f2 >= 1) {
            // For example, f1 with quanlity 0 and f2 with quanlity 3 gives true, so the owned f2
            // moves up.
            needSwitch = true;
        }
        // both have cards
        else if (quanlity_f1 >= 1 && quanlity_f2 >= 1) {
            int orderInWar_f1 = f1.getOrderInWar();
            int orderInWar_f2 = f2.getOrderInWar();

            // sort by order
            if (orderInWar_f1 == -1 && (orderInWar_f2 >= 0 && orderInWar_f2 <= 4)) // f1 not in war, f2 order 0-4
            {
                needSwitch = true;
            }
            else if ((orderInWar_f1 >= 0 && orderInWar_f1 <= 4)
                    && (orderInWar_f2 >= 0 && orderInWar_f2 <= 4)) // both order 0-4
            {
                int type_f1 = f1.getTypeId(f1.getType());
                int type_f2 = f2.getTypeId(f2.getType());
                // For two in-war figures, type ids 5 and 7 give a swap; equal type ids fall
                // through to the attack scores.
                if (type_f1 < type_f2) {
                    needSwitch = true;
                }
                else if (type_f1 == type_f2) {
                    int atk_f1 = f1.getAtkScore();
                    int atk_f2 = f2.getAtkScore();
                    if (atk_f1 < atk_f2) {
                        needSwitch = true;
                    }
                }
            }
            else if (orderInWar_f1 == -1 && orderInWar_f2 == -1) // both not in war
            {
                int type_f1 = f1.getTypeId(f1.getType());
                int type_f2 = f2.getTypeId(f2.getType());
                if (type_f1 < type_f2) {
                    needSwitch = true;
                }
            }
        }
        // both has no card
        else if (quanlity_f1 < 1 && quanlity_f2 < 1) {
            int type_f1 = f1.getTypeId(f1.getType());
            int type_f2 = f2.getTypeId(f2.getType());
            if (type_f1 < type_f2) {
                needSwitch = true;
            }
            else if (type_f1 == type_f2) {
                int atk_f1 = f1.getAtkScore();
                int atk_f2 = f2.getAtkScore();
                if (atk_f1 < atk_f2) {
                    needSwitch = true;
                }
            }
        }

        return needSwitch;
    }

    /**
     * Slides the inner container by offset over duration seconds, with scrolling true while the
     * move runs. With changeMap set, the end of the slide registers a 0.05 s MoveByModifier of
     * zero distance on this outer view, used only as a delay; when it finishes it calls
     * setAssistantIndex, which rebuilds the neighbours and puts the container back at -800.
     * Without changeMap the container simply stays at its new x.
     */
    public void scrollBy(float duration, final float offset,
                         final boolean changeMap) {

        IEntityModifier.IEntityModifierListener l = new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                scrolling = true;
            }

            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier,
                                           IEntity pItem) {
                scrolling = false;
                if (changeMap) {
                    IEntityModifier modifier = new MoveByModifier(0.05f, 0f, 0f);
                    modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

                        @Override
                        public void onModifierStarted(
                                IModifier<IEntity> arg0, IEntity arg1) {
                        }

                        @Override
                        public void onModifierFinished(
                                IModifier<IEntity> arg0, IEntity arg1) {
                            // mCurrentIndex is read when the delay finishes, not when the slide
                            // started, so it reflects any change made in between.
                            setAssistantIndex(mCurrentIndex);

                        }
                    });
                    registerEntityModifier(modifier);
                }
            }
        };

        container.registerEntityModifier(new MoveByModifier(duration, offset,
                0f, l));
    }

    /**
     * Builds the inner container, whose touch handler turns drags into swipes. The handler always
     * returns true, and it passes an event to super.onAreaTouched only for a down, for moves
     * before the gesture counts as scrolling, for a release that was not a drag, and for any other
     * action.
     */
    private AndviewContainer getBgContainer() {
        AndviewContainer bg = new AndviewContainer(2400f, 434f) {
            @Override
            public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
                                         float pTouchAreaLocalX, float pTouchAreaLocalY) {

                int action = pSceneTouchEvent.getAction();

                if (action == TouchEvent.ACTION_DOWN) {
                    // A down resets the drag state; mLastXPosition = 0 marks that no move has
                    // happened yet.
                    lastX = pTouchAreaLocalX;
                    scrolling = false;
                    lastOffset = 0f;
                    mLastXPosition = 0;
                    super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
                            pTouchAreaLocalY);
                }
                else if (action == TouchEvent.ACTION_MOVE) {
                    // Offset from the last rebase point. Both branches move the container by it,
                    // but only a step over 20 px that is also over 20 px when added to the
                    // previous large step moves lastX forward and records lastOffset. Smaller
                    // steps keep being measured from the same point.
                    float xoffset = pTouchAreaLocalX - lastX;
                    if ((Math.abs(xoffset) > 20f)
                            && (Math.abs(lastOffset + xoffset) > 20f)) {
                        lastOffset = xoffset;
                        lastX = pTouchAreaLocalX;
                        float newx = container.getX() + xoffset;
                        mLastXPosition = newx;
                        container.setPosition(newx, 0f);
                    }
                    else {
                        float newx = container.getX() + xoffset;
                        mLastXPosition = newx;
                        container.setPosition(newx, 0f);
                    }
                    // A single step over 10 px marks the gesture as a drag; from then on, moves
                    // are not passed on.
                    if (Math.abs(xoffset) > 10f) {
                        scrolling = true;
                    }
                    if (!scrolling) {
                        super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
                                pTouchAreaLocalY);
                    }
                }
                else if (action == TouchEvent.ACTION_UP) {
                    lastX = 0;
                    // 不移动
                    if (!scrolling) {
                        // A release without a drag snaps the container back to -800 in 0.1 s,
                        // whatever small offset the moves left, and passes the release on.
                        scrollBy(0.1f, -800f - container.getX(), false);
                        super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
                                pTouchAreaLocalY);
                    }
                    // 移动
                    else {
                        // The thresholds are 80 px either side of -800. Dragging 100 px right
                        // gives x = -700, which is above -720, so the previous figure becomes
                        // current (0 wraps to the last index) and the container slides 700 px to x
                        // = 0, showing the left sprite. Dragging 100 px left gives -900, which is
                        // below -880, so the next figure is chosen and the slide ends at -1600.
                        // Between the thresholds the container returns to -800 with no index
                        // change.
                        if (mLastXPosition > -720.0) // to right
                        {
                            mCurrentIndex = ((mCurrentIndex - 1) == -1) ? mAssistantMaxIndex
                                    : mCurrentIndex - 1;
                            scrollBy(0.3f, 0 - mLastXPosition, true);
                        }
                        else if (mLastXPosition < -880.0000000000001) {// to
                            // left
                            mCurrentIndex = ((mCurrentIndex + 1) == (mAssistantMaxIndex + 1)) ? 0
                                    : mCurrentIndex + 1;
                            scrollBy(0.3f, -1600f - mLastXPosition, true);
                        }
                        else {
                            scrollBy(0.3f, -800f - mLastXPosition, false);
                        }
                    }
                    // Cleared once the release has been handled, so the next gesture starts
                    // without drag state.
                    scrolling = false;
                }
                else {
                    super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX,
                            pTouchAreaLocalY);
                }

                return true;
            }
        };
        return bg;
    }

    /**
     * The first call builds the sprites; later calls only run onShow on the middle sprite again.
     * The build is posted to the engine update thread, so it runs after this method returns.
     * showLoadingOrNot only decides whether the loading toast appears.
     */
    public void onShow(final boolean showLoadingOrNot, final int index) {
        if (mCurrentAssistantSprite == null) {

            if (showLoadingOrNot) {
                GameContext.toast("加载中...");
            }
            if (GameContext.getAssistantScene() != null) {
                // Scene touch areas stay disabled while the sprites are built on the update
                // thread. They are re-enabled after setAssistantIndex returns, and
                // assistant_list_load_over is then dispatched with index.
                GameContext.getAssistantScene().registerAllTouchAreaOrNot(false);
            }
            GameContext.getEngine().runOnUpdateThread(new Runnable() {

                @Override
                public void run() {

                    setAssistantIndex(mCurrentIndex);

                    GameContext.getAssistantScene()
                            .registerAllTouchAreaOrNot(true);
                    GameContext
                            .getGameEventDispatcher()
                            .dispatchEvent(GameEvent.assistant_list_load_over,
                                    index);
                }
            });
        }
        else {
            mCurrentAssistantSprite.onShow();
        }
    }

    /**
     * true moves to the next figure (the last index wraps to 0) and slides the container 800 px
     * left to show the right sprite. false moves to the previous figure (0 wraps to the last
     * index) and slides 800 px right. The move is relative, so the container must be at -800 when
     * the button is pressed, and the slide ends in setAssistantIndex through changeMap.
     */
    public void directButtonClicked(boolean left_or_right) {
        if (left_or_right) // to left
        {
            mCurrentIndex = ((mCurrentIndex + 1) == (mAssistantMaxIndex + 1)) ? 0
                    : mCurrentIndex + 1;
            scrollBy(0.5f, -800f, true);
        }
        else // to right
        {
            mCurrentIndex = ((mCurrentIndex - 1) == -1) ? mAssistantMaxIndex
                    : mCurrentIndex - 1;
            scrollBy(0.5f, 800f, true);
        }
    }

    /**
     * Each background is first detached from any parent it has, then attached to the inner
     * container so that it slides together with the sprites.
     */
    public void setDefBackgrounds(AndviewContainer[] backgrounds) {
        for (AndviewContainer ad : backgrounds)
            ad.detachSelf();
        this.backgrounds = backgrounds;
        for (int i = 0; i < backgrounds.length; i++)
            container.attachChild(backgrounds[i]);
    }

}
