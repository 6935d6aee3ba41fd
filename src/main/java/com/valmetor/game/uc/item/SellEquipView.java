/*
 * Lets the player pick equipment from the bag and sell it for gold. initEquips loads the equip
 * database, keeps each equip whose user id equals 10000 and files it under one of four slot lists
 * (head, body, weapon, horse), and each list is shown as one tab of list views. A thumbnail tap
 * toggles that thumbnail in mEquipsToSell, and refreshSellPrice then shows the summed price and
 * enables the sell button only while the sum is non-zero. Confirming the dialog credits the gold,
 * marks each chosen equip sold and deletes it from the package, then clears the selection. As a
 * registered GameEventListener, the view also keeps its slot lists in step with equip events,
 * re-sorting and rebuilding the list adapters after each change.
 */
package com.valmetor.game.uc.item;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 出售背包中装备的界面
 */
public class SellEquipView extends AndviewContainer implements GameEventListener {

    /**
     * Tag passed to AndLog for this view's debug output.
     */
    private static final String TAG = "SellEquipView";

    /**
     * Holds one AndListView per slot; the arrow buttons, the post-sale scroll and the per-tab
     * sorting all act on its current content.
     */
    private AndTabHost mTabHost;
    /**
     * Registered as a touch area only while the selected total is non-zero, so a gray button does
     * not react to taps.
     */
    private AnimButton mSellButton;
    private Sprite mGoldSprite;
    private NumberEntity mSellPrice;
    /**
     * Shown or hidden together with mGoldSprite and mSellPrice by refreshSellPrice.
     */
    private Text mText2;

    /**
     * Index 0 is the left arrow (its sprite is rotated 180 degrees) and index 1 is the right
     * arrow.
     */
    private AnimButton[] mDirectionButtons = new AnimButton[2]; // 方向按钮

    /**
     * Each row is x, y, width, height for the arrow button with the same index.
     */
    private float[][] mDirectionInfo = { // 左右箭头信息
            { 7, 359, 42, 58}, {754, 359, 43, 58}
    };
    /**
     * Slot order is 0 head, 1 body, 2 weapon, 3 horse; refreshTabHost pairs the same indices with
     * the types 4, 3, 6, 7.
     */
    private ArrayList<EquippedThumbnails>[] mBagEquips = new ArrayList[4]; // 将背包中的装备分类储存(头,衣,武,马)

    /**
     * Every entry here is also an entry of one mBagEquips list; the order is the order of
     * selection.
     */
    private ArrayList<EquippedThumbnails> mEquipsToSell = new ArrayList<EquippedThumbnails>(); // 需要出售的装备

    /**
     * initBackground must run before any price refresh, because refreshSellPrice works on mText2,
     * mGoldSprite and mSellPrice. The sell button starts gray and is never registered here, which
     * matches the zero-total state.
     */
    public SellEquipView() {

        // 注册事件
        GameContext.getGameEventDispatcher().registerListener(this);

        initBackground();
        createDirectionButtons();
        createTabhost();

        // This sprite is never attached; only its size is read, so that the button takes the size
        // of the enabled texture.
        Sprite mBtnEnableBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));

        mSellButton = new AnimButton(mBtnEnableBg.getWidth(), mBtnEnableBg.getHeight()) {
            @Override
            protected void onClick(AndButton3 andButton3) {
                // The total is read once when the dialog opens, and the OK handler credits exactly
                // this value.
                final int totalPrice = getTotalPrice();

                AndviewContainer mContent = new AndviewContainer(433, 289);

                Text mText1 = new Text(0, 0, ResourceFacade.font_brown_24, International
                        .getString(R.string.sell_equip_dialog_content));

                NumberEntity mGoldEntity = new NumberEntity(NumberEntity.Color.orange, totalPrice, false);
                Sprite mGoldSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));

                // 216 is about half the 433-wide content, so the text is centred: a 200-wide text
                // gets x = 216 - 100 = 116.
                mText1.setPosition(216 - mText1.getWidth() / 2.0f, 90);
                // The icon and the number together are centred as one group, with the icon placed
                // 20 px below the text.
                mGoldSprite.setPosition(216 - ((mGoldEntity.getWidth() + mGoldSprite.getWidth()) / 2.0f),
                        mText1.getY() + mText1.getHeight() + 20);
                mGoldEntity.setPosition(mGoldSprite.getX() + mGoldSprite.getWidth(), mGoldSprite.getY() + 10);

                mContent.attachChild(mText1);
                mContent.attachChild(mGoldEntity);
                mContent.attachChild(mGoldSprite);

                final LRSGDialog mDialog = new LRSGDialog("确认出售", mContent, International.getString(R.string.confirm), true);
                mDialog.setListener(new LRSGDialog.DialogListener() {

                    @Override
                    public void onOkClicked() {
                        // Adds the sale total to the gold resource; the following update event
                        // lets resource displays redraw.
                        GameResourceProxy.getInstance().offset(GameResourceType.gold, totalPrice);
                        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);

                        for (EquippedThumbnails equippedThumbnails : mEquipsToSell) {
                            Equip equip = equippedThumbnails.getEquip();

                            // 将装备设置成已售出
                            GameContext.getEquipDatabase().setEquipState(equip, (byte) 3);
                            // Event parameters are id, equip, delete flag true and marker -1.
                            // onEvent ignores only the marker -2, so when this event reaches this
                            // view it removes the thumbnail from its slot list.
                            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, equip.getID(),
                                    equip, true, -1);
                            // The removal is made while looping over mEquipsToSell, not over the
                            // slot lists, and resetSellList then clears mEquipsToSell.
                            GameContext.getUser().getGamePackage().deleteEquip(equip);
                        }

                        GameContext.toast(International.getString(R.string.sell_equip_sell_success, totalPrice));
                        
                        ((AndListView) mTabHost.getCurrentContent()).scrollBy(1400000000);

                        // Toggles each sold thumbnail back, empties the selection and refreshes
                        // the price to zero, which hides the price and grays the button.
                        resetSellList();
                    }
                });

                mDialog.show();
            }
        };
        mSellButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
        mSellButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.sell_button_content)));
        mSellButton.setPosition(641, 182);

        attachChild(mSellButton);
    }

    /**
     * Lays out the static frame and the price widgets, which start hidden. The two framed sprites
     * are stretched horizontally by 1.25.
     */
    private void initBackground() {
        // 背景
        AndviewContainer topBg = UiTools.getBlackGrayRectWithCloud(766, 183);
        topBg.setPosition(17, 63);
        attachChild(topBg);

        AndviewContainer bg2 = UiTools.getRect(784, 166, "gray.png", "gray_x.png", "gray_y.png", new float[] { 124, 124,
                124 });
        bg2.setPosition(8, 310);
        attachChild(bg2);

        // 带格子的灰色框: 底部固定部分
        Sprite bg3 = new Sprite(122, 316, 556, 152, GameContext.getResourceFacade().getTextureRegion("caseback.png"));
        attachChild(bg3);
        bg3.setScaleX(1.25f);

        Sprite bg4 = new Sprite(117, 315, 565, 156, GameContext.getResourceFacade().getTextureRegion("friend_border.png"));
        bg4.setScaleX(1.25f);
        attachChild(bg4);

        Sprite mBagIcon = new Sprite(23, 258, GameContext.getResourceFacade().getTextureRegion("bag.png"));
        attachChild(mBagIcon);

        Text mText = new Text(110, 108, ResourceFacade.font_white_22, International.getString(R.string.sell_equip_content1));
        attachChild(mText);

        mText2 = new Text(110, 170, ResourceFacade.font_white_22, International.getString(R.string.sell_equip_content2));
        attachChild(mText2);
        mText2.setVisible(false); // 需要动态控制显示与隐藏

        // The gold icon sits 5 px to the right of mText2's right edge, so mText2 must be created
        // first.
        mGoldSprite = new Sprite(mText2.getX() + mText2.getWidth() + 5, mText2.getY(), GameContext.getResourceFacade()
                .getTextureRegion("tb059.png"));
        attachChild(mGoldSprite);
        mGoldSprite.setVisible(false); // 需要动态控制显示与隐藏

        mSellPrice = new NumberEntity(NumberEntity.Color.orange, 0, false);
        // The number is placed 10 px to the right of the gold icon, on the same line.
        mSellPrice.setPosition(mGoldSprite.getX() + mGoldSprite.getWidth() + 10, mGoldSprite.getY());
        attachChild(mSellPrice);
        mSellPrice.setVisible(false); // 需要动态控制显示与隐藏
    }

    /**
     * 一次刷新所有与价格显示相关的控件。
     *
     * @param totalPrice 已选中装备的总价
     */
    private void refreshSellPrice(int totalPrice) {

        // A total of zero covers both an empty selection and chosen equips whose prices add up to
        // zero; either way the price is hidden and the button is disabled.
        if (totalPrice == 0) {
            mText2.setVisible(false);

            mGoldSprite.setVisible(false);

            mSellPrice.setVisible(false);

            mSellButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png")));
            unRegisterTouchArea(mSellButton);
        } else {
            mText2.setVisible(true);
            
            mGoldSprite.setVisible(true);
           
            mSellPrice.setVisible(true);
            mSellPrice.setNumber(NumberEntity.Color.orange, totalPrice);

            // A fresh enabled background is set each time the total is non-zero.
            mSellButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));

            registerTouchArea(mSellButton);
        }
    }


    /**
     * initEquips must fill mBagEquips before the tab host adapter is built from it. Each tab's
     * list is widened to 689.
     */
    private void createTabhost() {
        initEquips();

        mTabHost = new AndTabHost(AndTabHost.Align.top, new EquipTabHostAdapter2(mBagEquips), 80, 0);
        ((AndButton3) mTabHost.getTabs()[0]).setSelected(true);

        EquipTabHostAdapter2 adapter = (EquipTabHostAdapter2) mTabHost.getTabHostAdapter();
        int tabs = adapter.getTabCount();
        for (int i = 0; i < tabs; i++) {
            ((AndListView) adapter.getContent(i)).setWidth(689.0F);
        }

        ((AndButton3) mTabHost.getTabs()[0]).setSelected(true);

        // When the tab changes, the listener marks only the tapped tab as selected, sorts the
        // newly shown slot, and resets the selection so that chosen equips do not carry over to
        // another tab.
        mTabHost.setTabListener(new AndTabHost.TabListener() {
            public void onSelectedTabChanged(AndviewContainer tab, int index) {
                for (AndviewContainer temp : mTabHost.getTabs()) {
                    ((AndButton3) temp).setSelected(false);
                }
                ((AndButton3) tab).setSelected(true);
                sortEquips(mTabHost.getCurrentIndex());
                
                resetSellList();
            }
        });
        
        // Sorts the tab that is current at start-up before the tab host is attached.
        sortEquips(mTabHost.getCurrentIndex());

        mTabHost.setPosition(55, 260);
        attachChild(mTabHost);

        registerTouchArea(mTabHost);
    }

    /**
     * This only works if onClickedToSellOrUnsell flips a selected thumbnail back to unselected,
     * since the method is called once on each selected entry.
     */
    public void resetSellList() {
        for (EquippedThumbnails equip : mEquipsToSell) {
            equip.onClickedToSellOrUnsell();
        }
        mEquipsToSell.clear();
        
        refreshSellPrice(getTotalPrice());
    }

    /**
     * 按稀有度和主属性对数据源重新排序
     *
     * @param tabIndex 要排序的标签页
     */
    private void sortEquips(int tabIndex) {

        // An exchange sort in place, ascending by rarity, with ties broken by the main stat at the
        // equip's level. It takes about n*n/2 comparisons, and equal pairs keep their order.
        ArrayList<EquippedThumbnails> equips = mBagEquips[tabIndex];

        for (int i = 0; i < equips.size(); i++) {
            for (int j = i + 1; j < equips.size(); j++) {
                // Both elements are re-read on every inner step, so after a swap position i holds
                // its new value for the next comparison.
                EquippedThumbnails formerET = equips.get(i);
                EquippedThumbnails latterET = equips.get(j);
                Equip former = formerET.getEquip();
                Equip latter = latterET.getEquip();
                if (former.getRare() > latter.getRare()) {
                    EquippedThumbnails tempET = formerET;
                    equips.set(i, latterET);
                    equips.set(j, tempET);
                } else if (former.getRare() == latter.getRare()) {
                    // Main stat = initial + (level - 1) * increase; for example initial 10, level
                    // 3, increase 4 gives 10 + 2 * 4 = 18.
                    int mFormerMajorProperty = former.getMajorInial() + (former.getLevel() - 1)
                            * former.getMajorIncrease();
                    int mLatterMajorProperty = latter.getMajorInial() + (latter.getLevel() - 1)
                            * latter.getMajorIncrease();

                    if (mFormerMajorProperty > mLatterMajorProperty) {
                        EquippedThumbnails tempET = formerET;
                        equips.set(i, latterET);
                        equips.set(j, tempET);
                    }
                }
            }
        }

        // Rebuilds the adapters so that the list shows the new order.
        refreshTabHost(tabIndex);
    }

    /**
     * 数据源排序后刷新.
     */
    private void refreshTabHost(final int index) {
        // New adapters are made for all four slots, not only the sorted one, so every tab reflects
        // the current lists.
        EquipListViewAdapter2[] listAdapter = new EquipListViewAdapter2[4];
        byte[] types = { 4, 3, 6, 7 };
        for (int i = 0; i < mBagEquips.length; i++) {
            listAdapter[i] = new EquipListViewAdapter2(mBagEquips[i], types[i]);
        }
        ((EquipTabHostAdapter2) mTabHost.getTabHostAdapter()).setListViewAdapter(listAdapter);
        // The re-layout of the given tab is posted through the engine runnable dispatcher rather
        // than run right away.
        GameContext.getEngineRunnableDispatcher().post(new Runnable() {
            public void run() {
                ((AndListView) mTabHost.getTabHostAdapter().getContent(index)).reLayout();
            }
        });

    }

    /**
     * Thumbnails are created only for equips that pass getIfEquipShouldShow; an equip in a
     * position other than the four slots is dropped. Unlike the event path, this initial load does
     * not skip equips whose price is zero.
     */
    private void initEquips() {
        for (int i = 0; i < mBagEquips.length; i++) {
            mBagEquips[i] = new ArrayList<EquippedThumbnails>();
        }

        List<Equip> list = GameContext.getEquipDatabase().getAllEquips();
        AndLog.d(TAG, "EquipCount:" + list.size());
        for (int i = 0; i < list.size(); i++) {
            final Equip equip = list.get(i);
            if (getIfEquipShouldShow(equip)) {
                AndLog.d(TAG, "EquipName:" + equip.getName());
                // Each thumbnail's click is routed to doThumbnailClick, which keeps the selection
                // and the price in step.
                final EquippedThumbnails et = new EquippedThumbnails(equip);
                et.createSellEquipContent();
                et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
                    @Override
                    public void onClickedEquippedThumbnails() {
                        doThumbnailClick(et);
                    }
                });

                if (equip.getPosition() == AvatarFigure.Position.head) {
                    mBagEquips[0].add(et);
                } else if (equip.getPosition() == AvatarFigure.Position.body) {
                    mBagEquips[1].add(et);
                } else if (equip.getPosition() == AvatarFigure.Position.weapon) {
                    mBagEquips[2].add(et);
                } else if (equip.getPosition() == AvatarFigure.Position.horse) {
                    mBagEquips[3].add(et);
                }
            }
        }

    }

    /**
     * The thumbnail's selected state is toggled first and then read, and mEquipsToSell follows it.
     * Selecting adds an entry and unselecting removes it, so a thumbnail is never in the list
     * twice.
     */
    private void doThumbnailClick(EquippedThumbnails equippedThumbnails) {

        equippedThumbnails.onClickedToSellOrUnsell();

        if (equippedThumbnails.isSelectedToSell()) {
            mEquipsToSell.add(equippedThumbnails);
        } else {
            mEquipsToSell.remove(equippedThumbnails);
        }

        // 刷新价格显示
        refreshSellPrice(getTotalPrice());
    }
    
    /**
     * 返回所有已选中的出售装备的总价(金币).
     *
     * @return 总价
     */
    private int getTotalPrice() {
        // An empty selection sums to 0.
        int totalPrice = 0;
        for (EquippedThumbnails equip : mEquipsToSell) {
            totalPrice += equip.getEquipPrice();
        }
        return totalPrice;
    }


    /**
     * 有效性判断.
     *
     * @param equip 要判断的装备
     * @return true表示有效,反之无效
     */
    private boolean getIfEquipShouldShow(Equip equip) {
        // True only when the equip's user id equals 10000; every other value hides the equip.
        if (equip.getUserId() == 10000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 构造左右方向按钮.
     */
    private void createDirectionButtons() {
        // Both arrows share one texture region; the left arrow is the same image turned by 180
        // degrees.
        TextureRegion directionRegion = GameContext.getResourceFacade().getTextureRegion("jm_arrow.png");
        for (int i = 0; i < mDirectionButtons.length; i++) {
            final int index = i;
            Sprite sprite = new Sprite(0, 0, directionRegion);
            if (i == 0) {
                sprite.setRotation(180);
            }
            mDirectionButtons[i] = new AnimButton(mDirectionInfo[i][2], mDirectionInfo[i][3]) {
                @Override
                protected void onClick(AndButton3 andButton3) {
                    MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);

                    directionClick(index);
                }
            };
            // The same sprite serves as both the normal background and the content of the button.
            mDirectionButtons[i].setNormalBg(sprite);
            mDirectionButtons[i].setContent(sprite);
            mDirectionButtons[i].setPosition(mDirectionInfo[i][0], mDirectionInfo[i][1]);
            registerTouchArea(mDirectionButtons[i]);
            attachChild(mDirectionButtons[i]);
        }
    }

    /**
     * The left arrow scrolls the current list by +140 and the right arrow by -140; any other index
     * does nothing.
     */
    private void directionClick(int index) {
        AndListView listview = (AndListView) mTabHost.getCurrentContent();
        switch (index) {
            case 0: // 左
                listview.scrollBy(140);
                break;
            case 1: // 右
                listview.scrollBy(-140);
                break;
        }
    }
    
    @Override
    public void onEvent(GameEvent event, Object... param) {
        // param[0] is the Integer id, param[1] the Equip, param[2] the Boolean delete flag and
        // param[3] an Integer marker. A marker of -2 makes the view ignore the event.
        if (event == GameEvent.refresh_equip_card) {

            if (((Integer) param[3]) == -2) {
                return;
            }

            // An equip whose position is none of the four slots falls back to slot 0.
            int index = 0;

            Equip equip = (Equip) param[1];

            if (equip.getPosition() == AvatarFigure.Position.head) {
                index = 0;
            } else if (equip.getPosition() == AvatarFigure.Position.body) {
                index = 1;
            } else if (equip.getPosition() == AvatarFigure.Position.weapon) {
                index = 2;
            } else if (equip.getPosition() == AvatarFigure.Position.horse) {
                index = 3;
            }

            final int equipID = (Integer) param[0];
            boolean shuldDelete = ((Boolean) param[2]).booleanValue();
            // Delete requests remove only the first thumbnail in that slot with a matching id.
            if (shuldDelete) {
                for (int i = 0; i < mBagEquips[index].size(); i++) {
                    if (mBagEquips[index].get(i).getEquip().getID() == equipID) {
                        mBagEquips[index].remove(i);
                        break;
                    }
                }
            } else {
                AndLog.d(TAG, "EquipName:" + equip.getName() + "  UserId:" + equip.getUserId());
                // An equip with user id 10000 that is not yet listed is added, but only if its
                // price is non-zero. An equip with another user id that is still listed is taken
                // out.
                if (equip.getUserId() == 10000
                        && !isContainEquip(index, equip)) {
                    final EquippedThumbnails et = new EquippedThumbnails(equip);
                    et.createSellEquipContent();
                    et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
                        @Override
                        public void onClickedEquippedThumbnails() {
                            doThumbnailClick(et);
                        }
                    });

                    if (et.getEquipPrice() != 0) {
                        mBagEquips[index].add(et);
                    }

                } else if (equip.getUserId() != 10000
                        && isContainEquip(index, equip)) {
                    for (int i = 0; i < mBagEquips[index].size(); i++) {
                        if (mBagEquips[index].get(i).getEquip().getID() == equipID) {
                            mBagEquips[index].remove(i);
                            break;
                        }
                    }
                }
            }

            // Only the current tab is re-sorted, but refreshTabHost rebuilds the adapters for all
            // four slots.
            sortEquips(mTabHost.getCurrentIndex());

        }

        // param[0] is the new Equip. An unknown position ends the handling; otherwise the equip is
        // added with no user-id, price or duplicate check.
        if (event == GameEvent.get_new_equip) {
            Equip equip = (Equip) param[0];
            int index;

            if (equip.getPosition() == AvatarFigure.Position.head) {
                index = 0;
            } else if (equip.getPosition() == AvatarFigure.Position.body) {
                index = 1;
            } else if (equip.getPosition() == AvatarFigure.Position.weapon) {
                index = 2;
            } else if (equip.getPosition() == AvatarFigure.Position.horse) {
                index = 3;
            } else {
                return;
            }

            final EquippedThumbnails et = new EquippedThumbnails(equip);
            et.createSellEquipContent();
            et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
                @Override
                public void onClickedEquippedThumbnails() {
                    doThumbnailClick(et);
                }
            });

            mBagEquips[index].add(et);

            sortEquips(mTabHost.getCurrentIndex());
        }
    }

    /**
     * A linear scan of one slot list that compares equips by id, not by reference.
     */
    private boolean isContainEquip(int index, Equip equip) {
        for (int i = 0; i < mBagEquips[index].size(); i++) {
            if (mBagEquips[index].get(i).getEquip().getID() == equip.getID()) {
                return true;
            }
        }
        return false;
    }

}
