/*
 * Builds a panel with a scrollable list of assistant groups on the left and, on the right, the
 * AssistantGroupView for the selected entry. Each list entry reads "name(owned/total)" and takes
 * its data from the group config table. Selecting an entry detaches the current group view and
 * attaches a cached or newly built one; views are cached per list index through soft references.
 * Owned counts treat an assistant level above zero as owned, and they are refreshed when a
 * get_new_assistant game event names an assistant in a group. Group views call showAssistantSkill
 * to open one shared skill panel on the assistant scene.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndExpandableListView;
import com.valmetor.andengine.ext.widget.ExpandableListItem;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.AssistantSkillShow;
import com.valmetor.game.uc.map.fight.SkillInfoShowInFightView;
import com.valmetor.game.uc.persistance.AssistantGroupTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * 武将组精灵
 * 
 */
public class AssistantGroupSprite extends AndviewContainer implements
		ExpandableListItem.IListItemSelectListener, GameEventListener {

	private static final String TAG = "AssistantGroupSprite";

	/**
	 * Base offsets used to place the list and the group view inside this panel.
	 */
	private final int OFFSET_X = 16;
	private final int OFFSET_Y = 61;

	/** 武将组列表容器 */
	private AndExpandableListView mListContent;

	/** 每个武将组中已获得的武将数量 */
	private ArrayList<ChangeableText> mGroupAssistantNums;

	/** 各武将组的显示，按组下标缓存 */
	private Map<Integer, SoftReference<AssistantGroupView>> mGroupViews;

	/**
	 * Zero-based list index of the attached group view; its group id is index + 1.
	 */
	private int mCurrentGroupViewIndex = 0;

	/** 资源 */
	private ResourceFacade mResource;

	private AssistantGroupTable mGroupTable;
	/**上次点击的item*/
	private ExpandableListItem lastSelectedItem;
	private AssistantsDatabase mAssistantsDatabase;

	private AssistantSkillShow mAssistantSkillShow;
	public AssistantGroupSprite() {
		super(768, 403);

		mGroupViews = new HashMap<Integer, SoftReference<AssistantGroupView>>();
		mGroupAssistantNums = new ArrayList<ChangeableText>();
		mResource = GameContext.getResourceFacade();
		mGroupTable = GameContext.getConfigTableFacade().assistantGroupTable;
		mAssistantsDatabase = GameContext.getAssistantsDatabase();
		// The fields above must be set before these calls. Building list items fills
		// mGroupAssistantNums and queries the database. setCurrentGroupView(0) shows group 1,
		// which matches the item that getListItems marks as selected.
		initBackGround();
		initListView();
		setCurrentGroupView(0);
		initAssistantSkillShow();

		// Registered so that onEvent receives get_new_assistant and can refresh the owned counts.
		GameContext.getGameEventDispatcher().registerListener(this);
	}

	/** 初始化栏目的背景图 */
	private void initBackGround() {
		Sprite bgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jxl11.jpg"));
		bgSprite.setPosition(0, 0);
		attachChild(bgSprite);
	}
	private void initAssistantSkillShow() {
		mAssistantSkillShow = new AssistantSkillShow(true,false,true);
		mAssistantSkillShow.setButtonsListener(new SkillInfoShowInFightView.SkillInfoViewListener() {
			// OK does nothing here; only the return button closes the panel.
			public void onOkClicked() {
			}
			public void onReturnClicked() {
				 skillShowViewCloseButtonClicked();
			}
		});
	}
	/**
	 * 显示武将技能面板
	 */
	public void showAssistantSkill(int assistantId, int assistantLevel, int skillLevel, int skillExp) {
		GameContext.toast("加载中");
		mAssistantSkillShow.showAssistantSkill(assistantId, assistantLevel, skillLevel, skillExp,false,true);
		// The panel is attached and registered only when it has no parent. Closing it detaches it,
		// so the next call attaches it again.
		if (!mAssistantSkillShow.hasParent()) {
			GameContext.getAssistantScene().attachChild(mAssistantSkillShow);
			GameContext.getAssistantScene().registerTouchArea(mAssistantSkillShow);
		}
	}
	private void skillShowViewCloseButtonClicked() {
		// The panel is detached and unregistered in a posted runnable, so it is removed on a later
		// engine step rather than inside its own button callback.
		GameContext.getEngineRunnableDispatcher().post(new Runnable() {
			public void run() {
				mAssistantSkillShow.detachSelf();
				GameContext.getAssistantScene().unregisterTouchArea(mAssistantSkillShow);
			}
		});
	}
	
	/** 初始化列表 */
	private void initListView() {
		mListContent = new AndExpandableListView(176, 270, true,
				ScrollViewport.Direction.vertical, getListItems());
		mListContent.setPosition(OFFSET_X + 15, OFFSET_Y + 52);
		mListContent.setScrollBarEnable(true);
		attachChild(mListContent);

		// Without this registration, touches would not reach the list and it could not scroll or
		// select.
		registerTouchArea(mListContent);
	}

	private ArrayList<ExpandableListItem> getListItems() {
		ArrayList<ExpandableListItem> list = new ArrayList<ExpandableListItem>();
		// Group ids are 1-based, so list index i shows group i + 1. The item data stores i, and
		// select passes it on to setCurrentGroupView.
		for (int i = 0; i < mGroupTable.getAssistantGroupNum(); i++) {
			int assistantNum = mGroupTable.getAssistantNum(i + 1);
			String groupName = mGroupTable.getGroupName(i + 1);
			ExpandableListItem item = createExpandItem(i + 1, groupName,
					assistantNum);
			item.setData(i);
			list.add(item);
		}
		// The first entry starts highlighted. With no groups, get(0) throws
		// IndexOutOfBoundsException.
		list.get(0).setSelectedBgVisible(true);
		
		// Remembered so that select can clear this highlight on the next selection.
		lastSelectedItem = list.get(0);
		return list;
	}

	private ExpandableListItem createExpandItem(int groupId,String text, int allAssistantNum) {
		Sprite selBg = new Sprite(1.5f, 1.5f, mResource
				.getTextureRegion("rw_button_back.png"));
		selBg.setVisible(false);
		Sprite bg = new Sprite(0, 0, mResource
				.getTextureRegion("rw_button_s.png"));
		selBg.setSize(160, 29);
		bg.setSize(160, 29);
		ExpandableListItem item = new ExpandableListItem(bg.getWidth(), bg
				.getHeight(), 0, 5);
		item.attachChild(selBg);
		item.setSelectedBg(selBg);
		item.attachChild(bg);

		Text txtStart = new Text(0, 0, ResourceFacade.font_white_18, text + "(");
		Text txtEnd = new Text(0, 0, ResourceFacade.font_white_18, "/"
				+ allAssistantNum + ")");
		// Holds the owned count, with room for two characters.
		ChangeableText currentAssistantNum = new ChangeableText(0, 0,
				ResourceFacade.font_white_18, "0", 2);
		// Centres the row start + count + end inside the 160-wide item. For example, widths of 80,
		// 10 and 30 give x = (160 - 120) / 2 = 20, the count at x = 100 and the end at x = 110.
		// The count's width is measured while it still reads "0".
		txtStart.setPosition((selBg.getWidth() - txtStart.getWidth()  - txtEnd.getWidth()
				- currentAssistantNum.getWidth()) / 2, (selBg.getHeight() - txtStart
				.getHeight()) / 2);

		currentAssistantNum.setPosition(txtStart.getX() + txtStart.getWidth(),
				(selBg.getHeight() - currentAssistantNum.getHeight()) / 2);
		txtEnd.setPosition(
				currentAssistantNum.getX() + currentAssistantNum.getWidth(),
				(selBg.getHeight() - txtEnd.getHeight()) / 2);

		// Counters are appended in call order. Index groupId - 1 belongs to this group only
		// because getListItems creates groups 1, 2, 3… in order. The add must come before
		// refreshGroupAssistantNum, which reads that index.
		mGroupAssistantNums.add(currentAssistantNum);
		refreshGroupAssistantNum(groupId);

		item.attachChild(txtStart);
		item.attachChild(currentAssistantNum);
		item.attachChild(txtEnd);
		item.registerListItemSelectListener(this);
		item.setExpanded(false);
		return item;
	}

	private void setCurrentGroupView(int index) {
		// Detaches the view at mCurrentGroupViewIndex first. On the first call the map is empty,
		// so this step is skipped.
		if (mGroupViews.get(mCurrentGroupViewIndex) != null) {
			AssistantGroupView oldTempGroupView = mGroupViews.get(
					mCurrentGroupViewIndex).get();
			unRegisterTouchArea(oldTempGroupView);
			oldTempGroupView.detachSelf();
		}

		// A cached view is reused if its soft reference still holds it. Otherwise a view for group
		// index + 1 is built and cached. Choosing the current index again detaches and reattaches
		// the same view.
		if (mGroupViews.get(index) != null
				&& mGroupViews.get(index).get() != null) {
			AssistantGroupView newTempGroupView = mGroupViews.get(index).get();
			registerTouchArea(newTempGroupView);
			attachChild(newTempGroupView);
		} else {
			// Passing this lets card clicks in the group view reach showAssistantSkill.
			AssistantGroupView groupView = new AssistantGroupView(index+1, this);
			groupView.setPosition(OFFSET_X + 241,
					21);
			mGroupViews.put(index, new SoftReference<AssistantGroupView>(groupView));
			registerTouchArea(groupView);
			attachChild(groupView);
		}

		mCurrentGroupViewIndex = index;
	}

	/**
	 * 刷新指定组已获得的武将数量
	 */
	private void refreshGroupAssistantNum(int groupId) {

			// Counts the group's assistants whose level is above zero. For example, levels {0, 3,
			// 1} give "2".
			int[] skillLevels = mAssistantsDatabase.getAssistantsLevels(mGroupTable.getAssistantIDs(groupId));

			int assistantNum = 0;

			for (int i = 0; i < skillLevels.length; i++) {
				if (skillLevels[i] > 0) {
					assistantNum++;
				}
			}
			mGroupAssistantNums.get(groupId-1).setText(new StringBuilder().append(assistantNum).toString());
	}

	/** 列表项被选中时切换显示对应的武将组 */
	@Override
	public void select(Object model, ExpandableListItem item) {
		AndLog.d(TAG, "select model = " + model);
		// Clears the previous highlight before moving it to the chosen item.
		if (lastSelectedItem != null) {
			lastSelectedItem.setSelectedBgVisible(false);
		}

		item.setSelectedBgVisible(true);
		lastSelectedItem = item;
		// getData is the zero-based index stored in getListItems.
		setCurrentGroupView(item.getData());
	}

	/**
	 * Scans the groups in order and refreshes only the first group whose ids contain assistantID,
	 * then returns. If the id also appears in a later group, that group's count is not refreshed.
	 */
	private void refreshWhenGetAssistant(int assistantID) {
		for (int i = 0; i < mGroupAssistantNums.size(); i++) {
			int assistantIDs[] = mGroupTable.getAssistantIDs(i + 1);
			for (int j = 0; j < assistantIDs.length; j++) {
				if (assistantIDs[j] == assistantID) {
					refreshGroupAssistantNum(i + 1);
					return;
				}
			}
		}
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.get_new_assistant) {
			// param[0] must be the new assistant's id as an Integer; any other type fails the
			// cast.
			int mNewAssistantId = (Integer) param[0];
			
			refreshWhenGetAssistant(mNewAssistantId);
		}
	}

}
