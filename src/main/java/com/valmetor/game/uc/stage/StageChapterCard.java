/*
 * Builds a 132×152 touchable chapter card from a background, a portrait area, a chapter number and
 * name, and an optional lock mask. The constructor attaches these in that order, so the mask is
 * drawn above everything else. An empty card shows a fixed placeholder image and a fixed name.
 * Otherwise the boss figure and chapter name come from the stage config database. Whether the mask
 * appears depends only on the stage info database. openNewChapter removes the mask, and a touch
 * release calls the registered listener.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.util.StringUtil;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 章节介绍卡片
 */
public class StageChapterCard extends AndviewContainer implements AndviewContainer.TouchEventListener {

    /**
     * 章节依旧封闭的遮罩
     */
    private Sprite mBlockSprite;

    /**
     * 章节ID
     */
    private int mChapterIndex;

    /**
     * 空格子（未开启的章节）
     */
    private boolean mEmpty;

    /**
     * 回调接口
     */
    private StageChapterCardListener mListener = null;

    /**
     * 构造方法
     *
     * @param chapterIndex 章节ID
     * @param empty 是否为空卡
     */
    public StageChapterCard(int chapterIndex, boolean empty) {
        // Each init step reads mChapterIndex and mEmpty, so both must be assigned before the init
        // calls below.
        super(132, 152);

        mChapterIndex = chapterIndex;
        mEmpty = empty;

        initBg();

        initNpcSprite();
        initChapterName();

        initBlock();

        setTouchEventListener(this);
    }

    /**
     * 这个卡片是否是空卡片，即章节尚未开启
     */
    public boolean getIsEmpty() {
        return mEmpty;
    }

    public int getChapterIndex() {
        return mChapterIndex;
    }

    /**
     * 初始化背景
     */
    private void initBg() {
        Sprite background = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("friendcard.png"));
        attachChild(background); // x = 0, y = 0
    }

    /**
     * 初始化NPC头像
     */
    private void initNpcSprite() {
        // A 116×136 viewport placed at (10,10) on the card holds either the placeholder or the
        // boss avatar.
        Viewport mViewPort = new Viewport(116, 136, null, false);
        if (mEmpty) {
            // 如果是空卡，直接载入Neighbour图片
            Sprite sprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("neighbour.png"));
            AndviewContainer cont = new AndviewContainer(sprite.getWidth(), sprite.getHeight());
            cont.attachChild(sprite); // x = 0, y = 0
            mViewPort.setContent(cont, false);
        } else {
            // 获取章节的Boss形象并显示
            NpcFigure boss = GameContext.getStageConfigDatabase().getChapterNpcBossFigureById(mChapterIndex);
            AvatarSprite sprite = new AvatarSprite(boss);

            // The avatar is shifted left and up and scaled to 0.8 inside the viewport.
            sprite.setPosition(-80, -5);
            sprite.setScale(0.8f);

            mViewPort.setContent(sprite, false);
        }
        mViewPort.setPosition(10, 10);
        attachChild(mViewPort);
    }

    /**
     * Plays the unlock sound and detaches the mask only for a non-empty card that still has one.
     * The field is set to null afterwards, so a second call does nothing. Empty cards keep their
     * mask.
     */
    public void openNewChapter() {
        if (!mEmpty && mBlockSprite != null) {
            MyMusicManager.getInstance().play(MyMusicManager.UNLOCKING);
            mBlockSprite.detachSelf();
            mBlockSprite = null;
        }
    }

    /**
     * 显示章节名称
     */
    private void initChapterName() {
        // "卡片2"的背景
        Sprite chapterBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("card_2.png"));
        chapterBg.setPosition(9, 109);
        attachChild(chapterBg);

        // The displayed number is index + 1, so chapter index 0 shows as the first chapter. The
        // text is centred on x = 66, half the card width; for example, a 40 px wide text starts at
        // 46.
        Text chapterNumText = new Text(0, 0, ResourceFacade.font_yellow_15, "第" + StringUtil.getChineseNumFromInt(mChapterIndex + 1) + "章:");
        chapterNumText.setPosition(66 - chapterNumText.getWidth() / 2, 109);

        String chatperNameString;

        if (mEmpty) {
            chatperNameString= "暂未开启";
        } else {
            // 从配置库中获取章节名
            chatperNameString = GameContext.getStageConfigDatabase().getChapterName(mChapterIndex);
        }

        Text chapterNameText = new Text(0, 0, ResourceFacade.font_white_18, chatperNameString);
        // The name is placed 5 px above the bottom of the number text, so the two lines overlap
        // slightly.
        chapterNameText.setPosition(66 - chapterNameText.getWidth() / 2, chapterNumText.getY() + chapterNumText.getHeight() - 5);

        attachChild(chapterNumText);
        attachChild(chapterNameText);
    }

    /**
     * 是否要显示一个封锁的框
     */
    private void initBlock() {
        // This check ignores mEmpty, so an empty card whose chapter is not open also gets the
        // mask.
        if (!GameContext.getStageInfoDatabase().getChapterIsOpened(mChapterIndex)) {
            // 如果章节尚未开启，覆盖一个遮罩
            mBlockSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb051.png"));
            // Centres the mask at (66, 76), the middle of the 132×152 card.
            mBlockSprite.setPosition(66 - mBlockSprite.getWidth() / 2, 76 - mBlockSprite.getHeight() / 2);
            attachChild(mBlockSprite);
        }
    }

    /**
     * Only ACTION_UP fires the listener, so a press does not trigger it on its own. Every event
     * returns true, including when no listener is set.
     */
    @Override
    public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY,
            AndView pTouchedView) {
        if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP && mListener != null) {
            mListener.onClickedCard();
        }
        return true;
    }

    /**
     * 设置监听器
     *
     * @param l 设置监听器
     */
    public void setListener(StageChapterCardListener l) {
        mListener = l;
    }

    /**
     * 章节卡片：回调接口
     */
    public interface StageChapterCardListener {

        /**
         * 章节卡片：回调接口：点击一个卡
         */
        public void onClickedCard();
    }
}
