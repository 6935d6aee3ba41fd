/*
 * Feeds equipment thumbnails to an AndListView and fills out at least four cells. Positions past
 * the list get a new PlaceholderThumbnails of this adapter's type. EquipTabHostAdapter builds one
 * adapter per tab with types 4, 3, 6 and 7, and sets each list's scrolling from the list size.
 */
package com.valmetor.game.uc.item;

import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.PlaceholderThumbnails;

import java.util.ArrayList;

import org.anddev.andengine.myext.AndView;

/**
 * @category 装备列表适配器
 */
public class EquipListViewAdapter implements AndListView.AndListAdapter {

    /**
     * Placeholder type for the padding cells; it stays 55 unless the two-argument constructor sets
     * it.
     */
    private byte type = 55;
    private ArrayList<EquippedThumbnails> mViews;
    private int mGap = 8;

    public EquipListViewAdapter(ArrayList<EquippedThumbnails> equips) {
        super();
        // Stores the caller's list, not a copy, so equipment added to it later shows up on the
        // next getCount().
        this.mViews = equips;
        mGap = 8;
    }

    /**
     * 
     * @category 构造函数(设置不能滑动时显示哪种占位)
     * @param equips
     * @param type
     */
    public EquipListViewAdapter(ArrayList<EquippedThumbnails> equips, byte type) {
        super();
        this.type = type;
        this.mViews = equips;
        mGap = 8;
    }

    /*
     * (non-Javadoc)
     * @see com.valmetor.andengine.ext.widget.AndListView.AndListAdapter#getCount()
     */
    @Override
    public int getCount() {
        // Never below 4. For example, 1 equip gives 4 cells, of which positions 1 to 3 are
        // placeholders.
        return mViews.size() >= 4 ? mViews.size() : 4;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valmetor.andengine.ext.widget.AndListView.AndListAdapter#getView(int)
     */
    @Override
    public AndView getView(int position) {
        AndView res;
        if (mViews.size() > position) {
            res = mViews.get(position);
        } else {
            // Any position at or past the list size, including one beyond getCount(), gets a
            // placeholder.
            res = new PlaceholderThumbnails(type);
        }
        return res;
    }

    /*
     * (non-Javadoc)
     * @see com.valmetor.andengine.ext.widget.AndListView.AndListAdapter#getGap()
     */
    @Override
    public int getGap() {
        return mGap;
    }
    
    /**
     * 
     * @category 是否可以滚动
     */
    public boolean scrollable(){
        // Scrolling becomes possible exactly when the padding stops, at four or more real items.
        return mViews.size() >= 4;
    }

}
