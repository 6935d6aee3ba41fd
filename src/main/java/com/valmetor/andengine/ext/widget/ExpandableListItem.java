package com.valmetor.andengine.ext.widget;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.music.MyMusicManager;

import java.util.ArrayList;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * Expandable list item which holds children items.<br>
 * Touching it notifies the expand/contract and select listeners.
 * 
 */
public class ExpandableListItem extends AndviewContainer
{
	private String TAG = "ExpandableListItem";

	/** Open sprite which display when current list item is in state expanded */
	private Sprite openSprite;

	/** sprite which display when current list item closed */
	private Sprite closedSprite;

	/** list item 选中后的背景，环绕整个list item区域 */
	private Sprite selectedBackground;
	
	/** 对该list item绘制其他内容 */
	private Sprite label;

	/**
	 * additional data,if user need to groups the list item information
	 */
	private int additionData;

	/** whether list item is opened */
	private boolean isExpanded;

	/** children items shown when this item is expanded */
	private ArrayList<ExpandableListItem> children;

	/** the gap between this item and its parent container， on x-axis */
	private float xGap;

	/** the gap between this item and its parent container， on y-axis */
	private float yGap;

	private IExpandContractListener expandListener;
	private IListItemSelectListener selListener;
	/**list item对应的数据模型*/
	private Object model;

	public interface IListItemSelectListener
	{
		public void select(Object model, ExpandableListItem listItem);
	}

	public interface IExpandContractListener
	{
		public void expand(ExpandableListItem listItem);

		public void contract(ExpandableListItem listItem);
	}

	/**
	 * init an expandable list item
	 * 
	 * @param width
	 *            item width; set 0 to get auto-resize
	 * @param height
	 *            item height; set 0 to get auto-resize
	 * @param xgap
	 *            the gap between this item and its parent container， on x-axis
	 * @param ygap
	 *            the gap between this item and its parent container， on y-axis
	 */
	public ExpandableListItem(float width, float height, float xgap, float ygap)
	{
		super(width, height);
		this.xGap = xgap;
		this.yGap = ygap;
		this.isExpanded = false;
		// The item starts closed with no children, so canExpand is false until add is called.
		this.children = new ArrayList<ExpandableListItem>();
	}

	/** 设置list item的附加信息 */
	public void setData(int data)
	{
		additionData = data;
	}

	/** 获得当前item的额外信息 */
	public int getData()
	{
		return additionData;
	}

	/**
	 * when list item is in expanded state, use open sprite to mark this item.<br>
	 * when list item is in closed state, use closed sprite to mark this item.
	 */
	public void setStateSprite(Sprite open, Sprite closed)
	{
		// The state sprites show only if children already exist. add does not update them, so set
		// them after adding children or call setExpanded again.
		this.openSprite = open;
		this.closedSprite = closed;
		attachChild(openSprite);
		attachChild(closedSprite);
		if (canExpand())
		{
			setExpanded(isExpanded);
		} else {
			if (openSprite!=null)
			{
				openSprite.setVisible(false);
			}
			if (closedSprite!=null)
			{
				closedSprite.setVisible(false);
			}
		}
	}
	
	/** set label widget for current list item */
	public void setLabel(Sprite label)
	{
		// The old label is detached here, but the new one is not attached.
		if (this.label!=null)
		{
			this.label.detachSelf();
		}
		this.label = label;
	}

	/** whether current item can be expanded, not relative to its expand status */
	public boolean canExpand()
	{
		return !children.isEmpty();
	}

	/** x range this list item content will be expanded(all children)*/
	public float getExpandX()
	{
		// Sum of widths plus the first child's xGap once per child. Widths 100 and 80 with gap 10
		// give 200.
		if (!children.isEmpty())
		{
			float tWidth = 0;
			for (ExpandableListItem e : children)
			{
				tWidth += e.getWidth();
			}
			tWidth += children.get(0).getXGap() * children.size();
			return tWidth;
		} else
		{
			return 0;
		}
	}

	/** y range this list item content will be expanded */
	public float getExpandY()
	{
		if (!children.isEmpty())
		{
			float tHeight = 0;
			for (ExpandableListItem e : children)
			{
				tHeight += e.getHeight();
			}
			// Here the gap counts only between children. Heights 30, 30, 30 with gap 5 give 100.
			tHeight += children.get(0).getYGap() * (children.size() - 1);
			return tHeight;
		} else
		{
			return 0;
		}
	}

	public int size()
	{
		return children.size();
	}

	public ExpandableListItem get(int index)
	{
		// An index past the end gives null. A negative index throws from ArrayList.
		if (index >= children.size())
		{
			return null;
		}
		return children.get(index);
	}

	public void add(ExpandableListItem child)
	{
		children.add(child);
	}

	public void add(int index, ExpandableListItem child)
	{
		children.add(index, child);
	}

	public ExpandableListItem remove(int index)
	{
		// Throws for an out-of-range index, unlike get.
		return children.remove(index);
	}

	public void remove(ExpandableListItem child)
	{
		children.remove(child);
	}

	/** gap between item and the previous one */
	public float getXGap()
	{
		return xGap;
	}

	/** gap between item and the previous one */
	public float getYGap()
	{
		return yGap;
	}

	public boolean isExpanded()
	{
		return isExpanded;
	}

	public void setExpanded(boolean expanded)
	{
		// The flag is stored even without children, but the sprites change only when there are
		// children.
		if (canExpand())
		{
			if (openSprite != null)
			{
				openSprite.setVisible(expanded);
			}
			if (closedSprite != null)
			{
				closedSprite.setVisible(!expanded);
			}
		}
		this.isExpanded = expanded;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY)
	{
		// Only ACTION_UP acts. The listeners are told, but isExpanded is not changed here, so the
		// expand listener has to call setExpanded.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
		{
			AndLog.d(TAG + this, "area touched; action_UP. model="+model);
			if(expandListener != null && canExpand())
			{
				if(!isExpanded)
				{
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_FLEXIBLE_BUTTON_SHOW);
					expandListener.expand(this);
				}else{
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_FLEXIBEL_BUTTON_CLOSE);
					expandListener.contract(this);
				}
			}
			// Selection is reported on every touch-up, including right after an expand or
			// contract.
			if(selListener != null)
			{
				AndLog.d(TAG ,"select "+model);
				selListener.select(model,this);
			}else{
				AndLog.d(TAG ,  " sel listener is null");
			}
		}

		// This is always true, so the touch counts as handled for any action.
		return true;
	}

	/** @param selBg the selected background */
	public void setSelectedBg(Sprite selBg)
	{
		this.selectedBackground = selBg;
	}

	/** @param visible whether the selected background is visible */
	public void setSelectedBgVisible(boolean visible)
	{
		if(selectedBackground != null)
		{
			selectedBackground.setVisible(visible);
		}
	}

	/**
	 * register a listener listen to expand or contract event which user expands
	 * or contracts a list item
	 * */
	public void registerExpandContractListener(IExpandContractListener l)
	{
		expandListener = l;
	}

	/**
	 * 设置选中监听器
	 * 
	 * */
	public void registerListItemSelectListener(IListItemSelectListener l)
	{
		this.selListener = l;
	}

	public Object getModel()
	{
		return model;
	}

	public void setModel(Object model)
	{
		this.model = model;
	}
}
