package com.valmetor.andengine.ext.widget;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.layout.FrameContainer;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.layout.LinearContainer;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;

import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 支持tab切换的控件<br>
 * 构造时完成布局，并默认选中第一个tab<br>
 */
public class AndTabHost extends AndviewContainer {
	/** 提供给host的tab 的类型 */
	public static enum Align {
		top, bottom, left, right;
	}

	/** adapter，提供tab，提供内容，提供间距值 */
	public static interface AndTabHostAdapter {
		public AndviewContainer getTab(int index);

		public int getTabCount();

		public AndView getContent(int index);

		/** 内容与tab区域之间的间隔值 */
		public float getGap();

		/** tabs布局时的布局间隔值 */
		public float getTabGap();
	}

	/** tab变换的监听器 */
	public static interface TabListener {
		public void onSelectedTabChanged(AndviewContainer tabButton, int index);
	}

	private final AndTabHostAdapter mAdapter; // the adapter of tabhost
	private final LinearContainer mTabLayout; // 容纳所有tab的容器
	private final FrameContainer mContentLayout; // 容纳所有内容（各个tab的内容）的容器
	private AndviewContainer[] mTabs; // 所有布局的tabs
	/** 当前选中的tabindex */
	private int mCurrentIndex;
	/** tabhost布局时，相对于容纳内容与tab的容器的位置 */
	private final Align mAlign;
	/** tab事件的监听器 */
	private TabListener mListener;
	/**标题偏移*/
	private int mTabButtonOffsetX = 0;
	private int mTabButtonOffsetY = 0;
	

	/**
	 * init a tabhost
	 * 
	 * @param align
	 *            whether the tab button located to top/bottom/left/right, aka
	 *            the content is at the bottom/top/right/left
	 * @param adapter
	 *            the adapter to interact with and tabhost
	 */
	public AndTabHost(Align align, AndTabHostAdapter adapter) {
		mAdapter = adapter;
		mAlign = align;
		// 实例化tab布局
		if (mAlign == Align.top || mAlign == Align.bottom) {
			// Tabs at top or bottom are laid out in a row (false), and tabs at left or right in a
			// column (true). getTabGap spaces them either way.
			mTabLayout = new LinearContainer(false, mAdapter.getTabGap());
		} else {
			mTabLayout = new LinearContainer(true, mAdapter.getTabGap());
		}
		
		// 实例化内容布局
		mContentLayout = new FrameContainer();
		// 将tableLayout与contentLayout作为当前布局的子控件
		attachChild(mTabLayout);
		attachChild(mContentLayout);
		// 为每个子控件添加触摸事件的管理对象
		registerTouchArea(mTabLayout);
		registerTouchArea(mContentLayout);
		// draw the tabs according to the count of tabs
		mTabs = new AndviewContainer[adapter.getTabCount()];
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i] = adapter.getTab(i);
		}
		// 开始布局
		initLayout();
		// set the first tab of tabhost selected
		this.setSelected(0);
	}
	
	/**
	 * Works like the two-argument constructor, but the tab row is shifted by offsetx and offsety.
	 * The offsets are set first because initLayout reads them.
	 */
	public AndTabHost(Align align, AndTabHostAdapter adapter,int offsetx,int offsety) {
		mTabButtonOffsetX = offsetx;
		mTabButtonOffsetY = offsety;
		mAdapter = adapter;
		mAlign = align;
		// 实例化tab布局
		if (mAlign == Align.top || mAlign == Align.bottom) {
			mTabLayout = new LinearContainer(false, mAdapter.getTabGap());
		} else {
			mTabLayout = new LinearContainer(true, mAdapter.getTabGap());
		}
		
		// 实例化内容布局
		mContentLayout = new FrameContainer();
		// 将tableLayout与contentLayout作为当前布局的子控件
		attachChild(mTabLayout);
		attachChild(mContentLayout);
		// 为每个子控件添加触摸事件的管理对象
		registerTouchArea(mTabLayout);
		registerTouchArea(mContentLayout);
		// draw the tabs according to the count of tabs
		mTabs = new AndviewContainer[adapter.getTabCount()];
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i] = adapter.getTab(i);
		}
		// 开始布局
		initLayout();
		// set the first tab of tabhost selected
		this.setSelected(0);
	}
	
	/**
	 * 标记当前选中的tab,并显示该tab对应的内容<br>
	 * 改控制不需要重新布局各个控件，只需显示相应控件即可
	 * */
	public void setSelected(int index) {
		// index must be in 0 to tab count minus 1 when a listener is set, or mTabs[index] throws.
		this.mCurrentIndex = index;
		// Content index matches tab index only when getContent returned non-null for every earlier
		// index, because null contents are skipped.
		mContentLayout.setVisibleIndex(index);
		// The listener is null during construction, so the initial setSelected(0) is never
		// reported. Call setSelected after setTabListener to receive it.
		if (mListener != null) {
			mListener.onSelectedTabChanged(mTabs[index], index);
		}
	}

	/** @return index of current selected tab */
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/**
	 * relayout the widget, mainly the content of tabhost<br>
	 * when the data of one teb corresponding changed, use this method to update
	 * the test
	 * */
	public void reLayout() {
		// Only contents are rebuilt. Tabs, positions and the overall size keep their earlier
		// values.
		mContentLayout.clear();
		for (int i = 0; i < mTabs.length; i++) {
			if (mAdapter.getContent(i) != null) {
				mContentLayout.add(mAdapter.getContent(i), true);
			}
		}
	}

	/**
	 * 绑定各个tab的点击事件，把tab与内容加入各自的容器，
	 * 并按照mAlign排列两个容器、计算整体尺寸
	 */
	private void initLayout() {
		// 绑定各个tab的点击事件
		for (int i = 0; i < mTabs.length; i++) {
			// 将当前的tab加入到tabLayout中
			final int index = i;
			mTabs[index].setTouchEventListener(new TouchEventListener() {

				@Override
				public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY,
						AndView view) {
					// Only ACTION_DOWN switches tabs. The sound plays only on a real change, but
					// the listener and guide update also run when the current tab is tapped again.
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
						if(mCurrentIndex != index){
							MyMusicManager.getInstance().play(MyMusicManager.CHANGE_TAB);
						}
						setSelected(index);
						//更新
						GuideSystem.getInstance().update();
						//如果是引导则显示出来
						GuideSystem.getInstance().show();
					}
					// Returning false does not report the touch as handled.
					return false;
				}
			});
			mTabLayout.add(mTabs[index], true);
			if (mAdapter.getContent(i) != null) {
				mContentLayout.add(mAdapter.getContent(i), true);
			}
		}
		// 开始布局 tabLayout与contentLayout
		if (mAlign == Align.top) {
			LayoutUtil.toBottomOf(mContentLayout, mTabLayout,
					mAdapter.getGap());
		} else if (mAlign == Align.bottom) {
			LayoutUtil.toBottomOf(mTabLayout, mContentLayout,
					mAdapter.getGap());
		} else if (mAlign == Align.left) {
			LayoutUtil.toRightOf(mContentLayout, mTabLayout, mAdapter.getGap());
		} else {
			LayoutUtil.toRightOf(mTabLayout, mContentLayout, mAdapter.getGap());
		}
		/** 根据mAlign计算整体的宽高 */
		if (mAlign == Align.top || mAlign == Align.bottom) {
			mWidth = mContentLayout.getWidth() > mTabLayout.getWidth() ? mContentLayout.getWidth():mTabLayout.getWidth();
			mHeight = mContentLayout.getHeight() + mTabLayout.getHeight()
					+ mAdapter.getGap();
		} else {
			mWidth = mContentLayout.getWidth() + mTabLayout.getWidth()
					+ mAdapter.getGap();
			mHeight = mContentLayout.getHeight() > mTabLayout.getHeight() ? mContentLayout
					.getHeight() : mTabLayout.getHeight();
		}
		
		// These shifts come after the size is computed, so mWidth and mHeight include neither the
		// offsets nor the 3-pixel drop of the content.
		mTabLayout.setPosition(mTabLayout.getX() + mTabButtonOffsetX, mTabLayout.getY() + mTabButtonOffsetY);
		mContentLayout.setPosition(mContentLayout.getX(), mContentLayout.getY() + 3);
	}

	public AndTabHostAdapter getTabHostAdapter() {
		return mAdapter;
	}

	public void setTabListener(TabListener l) {
		mListener = l;
	}
	
	public AndviewContainer[] getTabs(){
		return mTabs;
	}
	
	/**获得当前的content，配合tabhost迅速使用*/
	public AndView getCurrentContent(){
		return mContentLayout.getVisibleChild();
	}
}
