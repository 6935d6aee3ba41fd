/*
 * Shows a system-announcement bar on an 800×480 container: a centred background, an icon and a
 * yellow title, followed by a 600×23 horizontal list that scrolls one entry per player. The view,
 * its adapters and refreshSystemAnnounce all share a single item list by reference, so refilling
 * that list changes what every adapter reports. Each entry pairs a player name with one of ten
 * fixed battle-report lines, picked at random when the entry is built. Relayout and scrolling are
 * posted to the engine's update thread rather than run in place.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

/**
 * 系统公告，带横向滚动的公告条
 */
public class StageAnnouncementView extends AndviewContainer {

    /** 滚动公告 */
    private AndListView mAnouncementListView;

    /** 系统公告标题 */
    private Text mSystemAnnouncementText;

    /** 滚动公告List */
    private ArrayList<AnouncementListViewItem> mAnounceListViews = new ArrayList<AnouncementListViewItem>();

    /** 随机战报列表 */
    private String[] mNoticeStrings = {
            "打败了传说颜良，获得了【幽暗刀A】！第3章【传说难度】起掉落【A装备】哦！",
            "打败了传说文丑，获得了【牛头盔A】！第3章【传说难度】起掉落【A装备】哦！",
            "打败了传说淳于琼，获得了【奇形剑A】！第3章【传说难度】起掉落【A装备】哦！",
            "打败了传说袁绍，获得了【蝶舞钺A】！第3章【传说难度】起掉落【A装备】哦！",
            "打败了传说吕布，获得了【方天戟A】！第3章【传说难度】起掉落【A装备】哦！",
            "打败了英雄曹丕，获得了【帝浩冠A】！第3章【传说难度】起掉落【A装备】哦！",
            "打败了传说典韦，获得了【风刃盔A】！第3章【传说难度】起掉落【A装备】哦！",
            "打败了传说许褚，获得了【阳炎刃A】！第3章【传说难度】起掉落【A装备】哦！",
            "打败了传说曹仁，获得了【赤翼铠A】！第3章【传说难度】起掉落【A装备】哦！",
            "打败了传说夏侯惇，获得了【苍狼刀A】！第3章【传说难度】起掉落【A装备】哦！",
    };

    /**
     * The 800×480 size is also the frame for the centring in initSystemNote, where 400 is half the
     * width.
     */
    public StageAnnouncementView() {
        super(800, 480);
        initSystemNote();
    }

    /**
     * Rebuilds exactly 50 entries from GameContext.mPlayersName[0..49], so that array must hold at
     * least 50 names or this throws. The same list is cleared and refilled, then wrapped in a
     * fresh adapter. The X position and scroll are set in a Runnable on the engine's update
     * thread. Here X is title X plus title width, without the extra 2 px used in initSystemNote.
     */
    private void refreshSystemAnnounce() {
        mAnounceListViews.clear();
        for (int i = 0; i < 50; i++) {
            AnouncementListViewItem mView = new AnouncementListViewItem(GameContext.mPlayersName[i]);
            mAnounceListViews.add(mView);
        }
        mAnouncementListView.setAdapter(new AnouncementListViewAdapter(mAnounceListViews));
        mAnouncementListView.setScrollBarEnable(false);
        GameContext.getEngine().runOnUpdateThread(new Runnable() {

            public void run() {
                mAnouncementListView.reLayout();
                mAnouncementListView.setX(mSystemAnnouncementText.getX() + mSystemAnnouncementText.getWidth());
                mAnouncementListView.scrollByHorizontal(388f, 50);
            }
        });
    }

    /**
     * The order matters: each sprite is placed from the one before it, and refreshSystemAnnounce
     * reads both mAnouncementListView and mSystemAnnouncementText, so it must run last.
     */
    private void initSystemNote() {

        Sprite mAnnounceBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("ggt01.png"));
        // Centres the background on the 800-wide container. For example, a 600 px image lands at x
        // = 400 − 300 = 100.
        mAnnounceBg.setPosition(400 - mAnnounceBg.getWidth() / 2, 100);
        attachChild(mAnnounceBg);

        Sprite mAnnounceIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_trumpet.png"));
        mAnnounceIcon.setPosition(mAnnounceBg.getX() + 5, mAnnounceBg.getY() + 3);
        attachChild(mAnnounceIcon);

        mSystemAnnouncementText = new Text(0, 0, ResourceFacade.font_yellow_22,
                International.getString(R.string.lucky_egg_announcement));
        mSystemAnnouncementText.setPosition(mAnnounceIcon.getX() + mAnnounceIcon.getWidth() + 5, mAnnounceBg.getY());
        attachChild(mSystemAnnouncementText);

        // Built over the still-empty shared list; refreshSystemAnnounce fills it and replaces this
        // adapter.
        mAnouncementListView = new AndListView(600, 23, true, ScrollViewport.Direction.horizontal, new AnouncementListViewAdapter(
                mAnounceListViews));
        attachChild(mAnouncementListView);
        mAnouncementListView.setPosition(
                mSystemAnnouncementText.getX() + 2 + mSystemAnnouncementText.getWidth(),
                mSystemAnnouncementText.getY());

        refreshSystemAnnounce();
    }

    /**
     * Adapts a caller-owned list without copying it. All add, change, delete and clear calls
     * modify the list passed in, which is the same list StageAnnouncementView holds.
     */
    public class AnouncementListViewAdapter implements AndListView.AndListAdapter {
        private ArrayList<AnouncementListViewItem> msgViews;
        /**
         * Spacing reported to the list view through getGap; 30 unless setGap changes it.
         */
        private int mGap = 30;

        /**
         * 设置间距
         *
         * @param pGap
         */
        public void setGap(int pGap) {
            mGap = pGap;
        }

        /**
         * @param pMsgViews 会被引用，小心使用
         */
        public AnouncementListViewAdapter(ArrayList<AnouncementListViewItem> pMsgViews) {
            msgViews = pMsgViews;
        }

        @Override
        public int getCount() {
            return msgViews.size();
        }

        @Override
        public AndView getView(int index) {
            return msgViews.get(index);
        }

        @Override
        public int getGap() {
            return mGap;
        }

        public ArrayList<AnouncementListViewItem> getListViewItems() {
            return msgViews;
        }

        public void addListViews(AnouncementListViewItem mgListView) {
            msgViews.add(mgListView);
        }

        public void addListViews(AnouncementListViewItem msgListView, int index) {
            msgViews.add(index, msgListView);
        }

        public void changeListItem(AnouncementListViewItem newItem, int index) {
            msgViews.set(index, newItem);
        }

        public void deleteListViews(int index) {
            msgViews.remove(index);
        }

        public void clear() {
            msgViews.clear();
        }
    }
    
    /**
     * One scrolling entry: the name in yellow, followed directly by a random report in white.
     */
    public class AnouncementListViewItem extends AndviewContainer {
        private ChangeableText anounceText;
        private Text mText;

        /**
         * 玩家名加一条随机战报
         *
         * @param string 玩家名
         */
        public AnouncementListViewItem(String string) {
            anounceText = new ChangeableText(0, 0, ResourceFacade.font_yellow_22, string);
            // The report starts at x = name width, so it follows the name with no gap.
            // (int)(Math.random() * 10) gives 0–9; for example 0.97 gives 9. Only the first ten
            // entries of mNoticeStrings can be chosen, and the array must keep at least ten.
            mText = new Text(anounceText.getWidth(), 0, ResourceFacade.font_white_22,
                    mNoticeStrings[(int) (Math.random() * 10)]);
            attachChild(anounceText);
            attachChild(mText);
        }

        @Override
        public float getWidth() {
            return anounceText.getWidth() + mText.getWidth() + 5;
        }
    }
}
