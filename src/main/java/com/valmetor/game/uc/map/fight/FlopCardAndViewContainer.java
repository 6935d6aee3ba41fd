/*
 * A 132×152 tappable card: a back sprite, plus a front background and an inset photo that stay
 * hidden after setup. initSprites re-parents the sprites it is given into this card, and releasing
 * a tap calls the registered FlopCardClickListener. Cards are matched by their photo resource
 * string. exchange swaps that string between two cards at once and swaps their whole sprite sets
 * on the engine's update thread.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class FlopCardAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener {
    // 一个精灵在背面，一个精灵在正面
    private Sprite mFlopCardCoverSprite;
    private Sprite mFlopCardFrontSprite;
    private Sprite mFlopCardFrontPhotoSprite;
    private String photoResource;

    /**
     * initSprites resets these flags to true and false; otherwise they change only through their
     * setters.
     */
    private Boolean isCover;
    private Boolean isFormGroup;
    


    public Sprite getmFlopCardCoverSprite() {
        return mFlopCardCoverSprite;
    }

    public Sprite getmFlopCardFrontSprite() {
        return mFlopCardFrontSprite;
    }

    public Sprite getmFlopCardFrontPhotoSprite() {
        return mFlopCardFrontPhotoSprite;
    }

    /**
     * The stored string is what compare matches and what exchange swaps.
     */
    public void setFrontForegroundId(String photo) {
        this.photoResource = photo;
    }

    // constant
    private final int CARD_WIDTH = 132;
    private final int CARD_HEIGHT = 152;
    private final int PHOTO_WIDTH = 116;
    /**
     * The photo is inset at (8, 10): 8 + 116 = 124 leaves 8 px on each side, and 10 + 132 = 142
     * leaves 10 px above and below.
     */
    private final int PHOTO_HEIGHT = 132;

    /**
     * 初始化精灵
     * 
     * @param back
     * @param frontBackground
     * @param frontForeground
     */
    public void initSprites(Sprite back, Sprite frontBackground, Sprite frontForeground) {
        isCover = true;
        isFormGroup = false;
        // Children from an earlier call are removed, and each new sprite is detached from any
        // previous parent before it is attached here.
        detachChildren();
        mFlopCardCoverSprite = back;
        mFlopCardFrontSprite = frontBackground;
        mFlopCardFrontPhotoSprite = frontForeground;

        mFlopCardCoverSprite.detachSelf();
        mFlopCardFrontSprite.detachSelf();
        mFlopCardFrontPhotoSprite.detachSelf();
        mFlopCardCoverSprite.setSize(CARD_WIDTH, CARD_HEIGHT);
        mFlopCardCoverSprite.setPosition(0, 0);
        mFlopCardCoverSprite.setVisible(true);
        this.attachChild(mFlopCardCoverSprite);

        mFlopCardFrontSprite.setSize(CARD_WIDTH, CARD_HEIGHT);
        mFlopCardFrontSprite.setPosition(0, 0);
        // Only the back is visible after setup; revealing the front is up to the caller.
        mFlopCardFrontSprite.setVisible(false);
        this.attachChild(mFlopCardFrontSprite);

        mFlopCardFrontPhotoSprite.setSize(PHOTO_WIDTH, PHOTO_HEIGHT);
        mFlopCardFrontPhotoSprite.setPosition(8, 10);
        mFlopCardFrontPhotoSprite.setVisible(false);
        this.attachChild(mFlopCardFrontPhotoSprite);
    }

    public Boolean getIsCover() {
        return isCover;
    }

    public void setIsCover(Boolean isCover) {
        this.isCover = isCover;
    }

    public Boolean getIsFormGroup() {
        return isFormGroup;
    }

    public void setIsFormGroup(Boolean isFormGroup) {
        this.isFormGroup = isFormGroup;
    }

    // # 侦听器接口
    /**
     * 翻牌对战点击监听器
     */
    public interface FlopCardClickListener {
        /**
         * 点击翻牌对战的卡片
         */
        void onClickFlopCard();
    }

    /**
     * 默认构造函数
     */
    public FlopCardAndViewContainer() {
        super(132, 152);
        // The card listens to its own touches and forwards them to mListener.
        this.setTouchEventListener(this);
    }

    private FlopCardClickListener mListener;

    @Override
    public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY,
            AndView view) {
        // Only a finger-up notifies the listener, and every event is reported as handled.
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
            AndLog.d("aaa~~~~", "点击翻牌对战的卡牌");

            // 回调监听器
            if (mListener != null) {
                mListener.onClickFlopCard();
            }
        }
        return true;
    }

    public void setListener(FlopCardClickListener listener) {
        mListener = listener;
    }

    public static boolean compare(FlopCardAndViewContainer one, FlopCardAndViewContainer another) {
        // Two cards match when their photo resource strings are equal.
        return one.photoResource.equals(another.photoResource);
    }

    public void exchange(final FlopCardAndViewContainer another) {
        // The photo strings swap immediately, while the sprites swap later on the update thread.
        String photo = another.photoResource;
        another.photoResource = photoResource;
        photoResource = photo;
        final FlopCardAndViewContainer container = this;
        GameContext.getEngine().runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                // The current sprites are captured before initSprites overwrites the fields.
                Sprite oldCover = container.getmFlopCardCoverSprite();
                Sprite oldFrontBackground = container.getmFlopCardFrontSprite();
                Sprite oldFrontForeground = container.getmFlopCardFrontPhotoSprite();
                Sprite newCover = another.getmFlopCardCoverSprite();
                Sprite newFrontBackground = another.getmFlopCardFrontSprite();
                Sprite newFrontForeground = another.getmFlopCardFrontPhotoSprite();
                // This card takes the other card's sprites first, detaching them from it. The
                // other card then gets the captured old set.
                container.initSprites(newCover, newFrontBackground, newFrontForeground);
                another.initSprites(oldCover, oldFrontBackground, oldFrontForeground);
            }

        });

    }
}
