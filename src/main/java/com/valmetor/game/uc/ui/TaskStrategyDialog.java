/*
 * A singleton modal dialog with three tabs: regular quests, daily quests and help entries. Each
 * tab is backed by an expandable list whose section rows hold child rows. show() rebuilds all
 * three lists from QuestManager and HelpSystem and preselects an entry in each through select(),
 * which fills the description and award area and records currentQuest, currentDaily or
 * currentHelp. The tab listener swaps which panels, titles and hints are visible and sets the
 * action button. The action button reads currentTabHostIndex and those fields to claim a section
 * award, remove a quest or start a guide, and dismiss() closes the scene that show() stored.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndExpandableListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ExpandableListItem;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.help.HelpBase;
import com.valmetor.game.uc.help.HelpSystem;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.quest.QuestAward;
import com.valmetor.game.uc.quest.QuestBase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * Tab:
 *	1.newbieTask;2.daily;3.attntation.
 */
public class TaskStrategyDialog extends AndviewContainer implements ExpandableListItem.IListItemSelectListener, GameEventListener {

	private static final String TAG = "Task System";

	/**
	 * Lazily created by getInstance; every caller shares this one dialog and its selection state.
	 */
	private static TaskStrategyDialog instance; 

	/**
	 * Offsets subtracted from absolute layout coordinates to get dialog-local ones: 149-118 puts
	 * the lock hint at x 31 and 386-22 puts it at y 364.
	 */
	private static final float[] POS = {118, 22};

	private ResourceFacade resource = GameContext.getResourceFacade();

	/**
	 * One button serves all tabs; the tab listener and select() swap its background and label, and
	 * onClick branches on currentTabHostIndex.
	 */
	private AnimButton startTaskButton;

	/**
	 * Index 0 is the graybutton.png background and index 1 the jm_button.png one; both are reused
	 * by every setNormalBg call rather than recreated.
	 */
	private Sprite[] buttonBgs;

	/**
	 * Shared by the quest and daily tabs; only the titles and the hint switch between them.
	 */
	private AndviewContainer taskDescriptionPanel;
	private ChangeableText taskDescriptionText;
	/**
	 * The three hint texts share one position, and the tab listener shows just the one that
	 * belongs to the selected tab.
	 */
	private ChangeableText taskLockHintText;
	private Text dailyHintText;

	private Text strategyHintText;

	/**
	 * The task and daily title pairs overlap at the same coordinates, so visibility decides which
	 * pair shows.
	 */
	private Text taskDescTitle;
	private Text taskAwardTitle;
	private Text dailyDescTitle;
	private Text dailyAwardTitle;

	/**
	 * Tab order 0 quests, 1 daily, 2 help matches the indexes of listContents and every branch on
	 * currentTabHostIndex.
	 */
	private AndTabHost taskTabHost;

	/**按钮文字*/
	private Text[] buttonContents;
	/**攻略dialog*/
	private AndviewContainer strategyDescriptionPanel;
	/**攻略描述*/
	private ChangeableText strategyDescriptionText;
	
	/**
	 * Background behind the list area; it also parents the two no-task texts, and the tab host is
	 * placed 34 px above it.
	 */
	private AndviewContainer listItemBackground;

	/**Thumbnail of the equip or assistant award*/
	private AndviewContainer thumbnailContainer;

	/**
	 * Lock icon over the daily tab, attached by updateTasks while the player level is under 18 and
	 * faded and detached by lockFadeOut from level 18 on.
	 */
	private Sprite dailyLockSprite;

	private TaskStrategyTabHostAdapter tabHostAdapter;

	/**
	 * Two award rows whose indexes match awards[1] and awards[2]; every case in setAwardContent
	 * assigns an icon and its number together, which clearAwardContent relies on.
	 */
	private Sprite[] awardAssetIcons = new Sprite[2];
	private NumberEntity[] awardAssetNums = new NumberEntity[2];

	/**
	 * Entries last passed to select() while the quest or daily tab was current; show() clears them
	 * and initSelction refills them.
	 */
	private QuestBase currentQuest;
	private QuestBase currentDaily = null;
	private HelpBase currentHelp;
	/**The text when there is no more task to be done*/
	private Text[] noTaskToDoText;

	/** Tab列表显示的内容 */
	private AndExpandableListView[] listContents = new AndExpandableListView[3];

	/**
	 * Set by show() and by the tab listener when the quest tab shows a non-section quest; the
	 * first button click then starts the guide and clears it, so repeated clicks don't restart the
	 * guide.
	 */
	private boolean isGetTask = true;

	/**
	 * Kept so select() can hide the previous row's highlight before showing the new one.
	 */
	private ExpandableListItem lastSelectedItem;

	/**
	 * Scene returned by SceneUtil.showInNewScene in show(); dismiss() calls back() on it, so
	 * dismiss must follow a show.
	 */
	private Scene mScene;

	/**
	 * Index of the tab last accepted by the listener; select() uses it to decide whether a quest
	 * becomes currentQuest or currentDaily, and initSelction sets it per list for the same reason.
	 */
	private int currentTabHostIndex;

	/**
	 * Builds the dialog and all of its UI on the first call only; later calls return the same
	 * object.
	 */
	public static TaskStrategyDialog getInstance() {
		if (instance == null) {
			instance = new TaskStrategyDialog();
		}
		return instance;
	}

	private TaskStrategyDialog() {
		// The size is fixed at 604 x 423, and mWidth and mHeight are set as well because the
		// layout below reads them.
		super(604, 423);
		mWidth = 604;
		mHeight = 423;

		AndviewContainer bgContainer = UiTools.getWhiteGray4RectWhitCloudmark(mWidth, mHeight);
		attachChild(bgContainer);

		// The close button plays the close sound and then dismisses the dialog.
		closeDlgButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager
					.getInstance()
					.play(MyMusicManager.CLOSE_BUTTON);	
				TaskStrategyDialog.this.dismiss();
			}
		};
		closeDlgButton.setNormalBg(new Sprite(0, 0, 
				GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		closeDlgButton.setContent(new Sprite(0, 0, 
				GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		attachChild(closeDlgButton);
		registerTouchArea(closeDlgButton);
		// Placed 10 px from the right edge and 5 px from the top, using the button's own width.
		closeDlgButton.setPosition(mWidth - closeDlgButton.getWidth() - 10, 5);

		initTaskUi();
	}

	private AnimButton closeDlgButton ;

	/**
	 * Builds every child once: button labels, the action button, hint texts, the task and help
	 * panels, the award thumbnail slot and the tab host with its three lists, all at dialog-local
	 * positions.
	 */
	private void initTaskUi() {
		String[] conts = {
			"开始任务",
			"领取奖励",
			"立即前往"
		};
		// Label 0 starts a task, label 1 claims an award and label 2 goes to the help location;
		// select() and the tab listener pick among them.
		buttonContents = new Text[conts.length];
		for (int i = 0; i < conts.length; i++) {
			buttonContents[i] = new Text(0, 0, ResourceFacade.font_white_22, conts[i]);
		}

		buttonBgs = new Sprite[2];
		buttonBgs[0] = new Sprite(0, 0, resource.getTextureRegion("graybutton.png"));
		buttonBgs[1] = new Sprite(0, 0, resource.getTextureRegion("jm_button.png"));
		
		dailyLockSprite = new Sprite(0, 0, resource.getTextureRegion("tb051.png"));

		// Guidance bubble captured by the click handler so that it can be removed on the first
		// press.
		final AndviewContainer container = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击开始任务");
		// The dialog is dismissed before the handler acts, so every branch below runs with the
		// dialog already closed.
		startTaskButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				AndLog.d(TAG, "once click start task button, idx="+currentTabHostIndex);
				MyMusicManager.getInstance().play(MyMusicManager.ROUND_START);
				if (container != null) {
					container.detachSelf();
				}
				TaskStrategyDialog.this.dismiss();
				if (currentTabHostIndex == 0) {
					if (currentQuest != null) {
						// A section in state 1 is claimed through removeCurrentQuest; any other
						// quest either ends at once if it finishes on trigger or starts its guide.
						if (currentQuest.isSectionQuest() && currentQuest.getQuestState() == 1 ) {
							QuestManager.getInstance().removeCurrentQuest(currentQuest.getQuestID());
						}
						else {
							AndLog.d(TAG, "start task; check finish-on-trig");
							if (currentQuest.isFinishedOnceTrig()) {
								AndLog.d(TAG, "start task; finish-on-trig");
								QuestManager.getInstance().removeQuest(currentQuest);
								currentQuest = null;
							} else {
								// Cleared before the guide starts, so a second click within the
								// same showing does nothing.
								if (isGetTask) {
									isGetTask = false;
									int gid = currentQuest.getGuideType();
									AndLog.d(TAG, "guide id="+gid);
									// A guide type of 0 skips the guide; type 304 additionally
									// dispatches close_stage_battle_sprite before the guide is set
									// and shown.
									if (gid != 0) {
										if (gid==304) {
											GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_stage_battle_sprite);
										}
										GuideSystem.getInstance().setCurrentGuideId(gid);
										GuideSystem.getInstance().show();
									}
								}
							}
						}
					}
				} else if (currentTabHostIndex == 1) {
					AndLog.d(TAG, "to get daily award");
					if (currentDaily != null) {
						AndLog.d(TAG, "currentDaily is not null");
						// Daily awards are claimed only while the client is connected; offline, a
						// toast is shown instead.
						if (GameContext.getClient().isConnected()) {
							if (currentDaily.isSectionQuest() && currentDaily.getQuestState() == 1 ) {
								QuestManager.getInstance().removeCurrentQuest(currentDaily.getQuestID());
							}
						}
						else {
							GameContext.toast("离线状态下无法完成日常任务");
						}
					}
				} else {
					// On the help tab the button only shows a toast.
					GameContext.toast("帮助功能尚未完成");
				}
			}

		};	
		// Starts on the jm_button.png background with the start-task label, 26 px from the right
		// and 20 px from the bottom.
		startTaskButton.setNormalBg(buttonBgs[1]);
		startTaskButton.setContent(buttonContents[0]);
		startTaskButton.setPosition(mWidth - startTaskButton.getWidth() - 26, mHeight - startTaskButton.getHeight() - 20);
		attachChild(startTaskButton);
		registerTouchArea(startTaskButton);

		// Level 18 is also hard-coded in updateTasks and show(); changing it here changes only the
		// hint text.
		int unlockLevel = 18;
		taskLockHintText = new ChangeableText(149-POS[0], 386-POS[1], ResourceFacade.font_brown_24, "到达" + unlockLevel + "级可以解锁日常任务。");
		attachChild(taskLockHintText);

		// Placed exactly over the lock hint, and starts hidden because the quest tab is selected
		// first.
		dailyHintText = new Text(taskLockHintText.getX(), taskLockHintText.getY(), ResourceFacade.font_brown_24, "日常任务将于每天0点刷新。");
		dailyHintText.setVisible(false);
		attachChild(dailyHintText);

		strategyHintText = new Text(taskLockHintText.getX(), taskLockHintText.getY(), ResourceFacade.font_brown_24, "点击立即前往可到达相应位置。");
		strategyHintText.setVisible(false);
		attachChild(strategyHintText);

		// The panel lands at (266, 65) after subtracting POS; the 2 px light line at y 93
		// separates the description from the award area.
		taskDescriptionPanel = UiTools.getBlackGrayRect(308, 280);
		taskDescriptionPanel.setPosition(384-POS[0], 87-POS[1]);
		attachChild(taskDescriptionPanel);
		taskDescriptionPanel.attachChild(new Sprite(12, 93, 283, 2, resource.getTextureRegion("generallight.png")));

		// Same size and position as the task panel, and shown in its place on the help tab.
		strategyDescriptionPanel = UiTools.getBlackGrayRect(308, 280);
		strategyDescriptionPanel.setPosition(taskDescriptionPanel);
		strategyDescriptionPanel.setVisible(false);
		attachChild(strategyDescriptionPanel);
		strategyDescriptionPanel.attachChild(new Sprite(12, 93, 283, 2, resource.getTextureRegion("generallight.png")));

		Text des = new Text(20, 60, ResourceFacade.font_white_22, "攻略内容: ");
		strategyDescriptionPanel.attachChild(des);

		// The blank placeholder sets how many characters this ChangeableText can hold for later
		// setText calls.
		strategyDescriptionText = new ChangeableText(20, 100, ResourceFacade.font_white_18, 
				"                                    \n"+
				"                                    \n"+
				"                                    \n"+
				"                                    \n"+
		"                                    ");
		strategyDescriptionPanel.attachChild(strategyDescriptionText);

		taskDescTitle = new Text(10, 7, ResourceFacade.font_white_22, "任务描述：");
		dailyDescTitle = new Text(10, 7, ResourceFacade.font_white_22, "日常目标：");
		dailyDescTitle.setVisible(false);
		taskDescriptionPanel.attachChild(dailyDescTitle);
		taskDescriptionPanel.attachChild(taskDescTitle);

		// A fixed 0/1 progress text that nothing updates.
		Text progress = new Text(253, taskDescTitle.getY(), ResourceFacade.font_white_22, "0/1");
		taskDescriptionPanel.attachChild(progress);

		taskAwardTitle = new Text(10, 98, ResourceFacade.font_white_22, "任务奖励：");
		taskDescriptionPanel.attachChild(taskAwardTitle);
		dailyAwardTitle = new Text(10, 98, ResourceFacade.font_white_22, "日常奖励：");
		dailyAwardTitle.setVisible(false);
		taskDescriptionPanel.attachChild(dailyAwardTitle);

		// The multi-line blank placeholder reserves room for the wrapped quest descriptions set
		// later.
		taskDescriptionText = new ChangeableText(0, 0, ResourceFacade.font_white_18, 
				"                             \n"+
				"                           \n"+
		"                            ");
		taskDescriptionText.setPosition(6, 36);
		taskDescriptionPanel.attachChild(taskDescriptionText);

		// Holds the equipment or assistant thumbnail drawn by setAwardContent, and is cleared on
		// every award change.
		thumbnailContainer = new AndviewContainer();
		thumbnailContainer.setPosition(169, 110);
		taskDescriptionPanel.attachChild(thumbnailContainer);

		listItemBackground = UiTools.getTaskStrategyBg();
		listItemBackground.setPosition(33, 62);
		attachChild(listItemBackground);

		// Index 0 is shown when the quest tab has nothing and index 1 when the daily tab has
		// nothing; both sit at the same spot.
		noTaskToDoText = new Text[2];
		noTaskToDoText[0] = new Text(20, 30, ResourceFacade.font_white_22, "你已经完成了\n所有的常规任务！");
		noTaskToDoText[1] = new Text(20, 30, ResourceFacade.font_white_22, "你已经完成了\n今天的日常任务。");
		listItemBackground.attachChild(noTaskToDoText[0]);
		listItemBackground.attachChild(noTaskToDoText[1]);

		// These are the initial lists; updateTasks rebuilds them on every show.
		listContents[0] = new AndExpandableListView(188, 270, true, ScrollViewport.Direction.vertical, getQuestList());
		listContents[1] = new AndExpandableListView(188, 270, true, ScrollViewport.Direction.vertical, getDailyList());
		listContents[2] = new AndExpandableListView(188, 270, true, ScrollViewport.Direction.vertical, getHelpList());

		tabHostAdapter = new TaskStrategyTabHostAdapter(listContents);
		taskTabHost = new AndTabHost(AndTabHost.Align.top, tabHostAdapter, 2, 0);
		taskTabHost.setPosition(listItemBackground.getX() + 13, listItemBackground.getY() - 34);
		taskTabHost.setTabListener(new AndTabHost.TabListener() {
			@Override
			public void onSelectedTabChanged(
					AndviewContainer tab, 
					final int index
			) {
				// Every tab is deselected first, and the chosen one is reselected below only if
				// the switch is accepted.
				for (AndviewContainer temp : taskTabHost.getTabs()) 
					((AndButton3) temp).setSelected(false);
				// The daily tab is refused while it is locked, which reselects the previous tab,
				// and also while offline; both paths return before the panels change or
				// currentTabHostIndex moves.
				if (index == 1) {
					if (!QuestManager.getInstance().isDailyTaskUnlocked()) {
						GameContext.toast("【日常任务】18级开放");
						AndLog.d(TAG, "CurrentIndex:"+currentTabHostIndex);
						taskTabHost.setSelected(currentTabHostIndex);
						return;
					} else if (!GameContext.getClient().isConnected()) {
						GameContext.toast("日常任务需要在联网情况下才能完成!");
						return;
					}
				}

				((AndButton3) tab).setSelected(true);
				AndLog.d(TAG, "sel tab="+index);

				// The quest and daily tabs share taskDescriptionPanel and differ only in titles
				// and hint; the help tab shows strategyDescriptionPanel instead.
				taskDescriptionPanel.setVisible(index == 0 || index == 1);
				taskAwardTitle.setVisible(index == 0);
				taskDescTitle.setVisible(index == 0);
				taskLockHintText.setVisible(index==0);
				dailyAwardTitle.setVisible(index == 1);
				dailyDescTitle.setVisible(index == 1);
				dailyHintText.setVisible(index==1);
				strategyDescriptionPanel.setVisible(index == 2);
				strategyHintText.setVisible(index==2);

				noTaskToDoText[1].setVisible(false);
				noTaskToDoText[0].setVisible(false);

				// On the help tab the button takes the go-now label on the jm_button.png
				// background.
				if (index == 2) {
					isGetTask = false;
					startTaskButton.setNormalBg(buttonBgs[1]);
					startTaskButton.setContent(buttonContents[2]);
				} else if (index == 0) {
					// A section in state 1 shows the claim label on jm_button.png, a section in
					// state 0 shows it on graybutton.png, and any other quest shows start task and
					// sets isGetTask.
					if (currentQuest != null) {
						taskDescriptionText.setText(breakDownBigText(currentQuest.getQuestDescript(), 16));
						setAwardContent(currentQuest.getQuestAwards());
						if (currentQuest.isSectionQuest() && currentQuest.getQuestState() == 1) {
							isGetTask = false;
							startTaskButton.setNormalBg(buttonBgs[1]);
							startTaskButton.setContent(buttonContents[1]);
						} else if (currentQuest.isSectionQuest() && currentQuest.getQuestState() == 0) {
							isGetTask = false;
							startTaskButton.setNormalBg(buttonBgs[0]);
							startTaskButton.setContent(buttonContents[1]);
						} else {
							isGetTask = true;
							startTaskButton.setNormalBg(buttonBgs[1]);
							startTaskButton.setContent(buttonContents[0]);
						}
					} else {
						noTaskToDoText[0].setVisible(true);
						taskDescriptionText.setText("");
						clearAwardContent();
					}
				} else {
					isGetTask = false;
					if (currentDaily != null) {
						taskDescriptionText.setText(breakDownBigText(currentDaily.getQuestDescript(), 16));
						setAwardContent(currentDaily.getQuestAwards());
					} else {
						noTaskToDoText[1].setVisible(true);
						taskDescriptionText.setText("");
						clearAwardContent();
					}
				}
				// Recorded last, so the refusal paths above keep the old index.
				currentTabHostIndex = index;
			}
		});
		((AndButton3) taskTabHost.getTabs()[0]).setSelected(true);
		// isGetTask follows whether tab 0 reports itself as selected after being selected just
		// above.
		if (((AndButton3) taskTabHost.getTabs()[0]).isSelected()) {
			isGetTask = true;
		} else {
			isGetTask = false;
		}
		attachChild(taskTabHost);
		registerTouchArea(taskTabHost);
	}

	/**
	 * 获取帮助列表
	 * @return
	 */
	private ArrayList<ExpandableListItem> getHelpList() {
		// Builds one expandable item per section help entry, with child entries whose parent ID
		// equals the section's help ID; both levels are kept in ascending numeric ID order by
		// insertion.
		ArrayList<ExpandableListItem> list = new ArrayList<ExpandableListItem>();
		ArrayList<HelpBase> hlist = HelpSystem.getInstance().getHelpList();
		if (hlist != null) {
			for (HelpBase hb : hlist) { 
				// Only section entries start a group, and their children are found by rescanning
				// the whole list for each section.
				if (hb.isSectionHelp()) {
					String id = hb.getHelpID();
					ExpandableListItem item = createHelpItem(hb);
					item.setModel(hb);

					for (HelpBase h: hlist) {
						if (id.equals(h.getParentID())) {
							ExpandableListItem subitem = createHelpItem(h);
							subitem.setModel(h);

							//添加在任务列表
							int j;
							// Help IDs must parse as integers or this throws
							// NumberFormatException. A child goes before the first existing child
							// with a larger ID, so with children 2 and 9, child 5 lands between
							// them; an equal ID lands after.
							int curj = Integer.parseInt(h.getHelpID());
							for (j = 0; j < item.size(); j++) {
								HelpBase h0 = (HelpBase) item.get(j).getModel();
								if (Integer.parseInt(h0.getHelpID()) > curj) {
									item.add(j, subitem);
									break;
								}
							}
							if (j == item.size()) {
								item.add(subitem);
							}
						}
					}

					// Groups start collapsed.
					item.setExpanded(false);

					int i;
					// Groups follow the same insertion rule: with groups 1 and 4 present, group 3
					// is inserted at index 1.
					int curi = Integer.parseInt(hb.getHelpID());
					for (i = 0; i < list.size(); i++) {
						HelpBase h = (HelpBase) list.get(i).getModel();
						if (Integer.parseInt(h.getHelpID()) > curi) {
							list.add(i, item);
							break;
						}
					}
					if (i == list.size()) {
						list.add(item);
					}
				}

			}
		} 
		return list;
	}

	/**
	 * 获取日常任务列表
	 * @return
	 */
	private ArrayList<ExpandableListItem> getDailyList() {
		// Sorts the daily quests in place by QuestManager.getQuestIndex, ascending, swapping any
		// later entry that ranks lower into position i; for indexes 5, 2, 7 the first pass yields
		// 2, 5, 7.
		ArrayList<ExpandableListItem> list = new ArrayList<ExpandableListItem>();
		List<QuestBase> qblist = QuestManager.getInstance().getCurrentDaily();
		for (int i = 0; i < qblist.size(); i++) {
			for (int j = i;j < qblist.size();j ++) {
				if (QuestManager.getInstance().getQuestIndex(qblist.get(i).getQuestID())
				> QuestManager.getInstance().getQuestIndex(qblist.get(j).getQuestID())) {
					QuestBase temp = qblist.get(i);
					qblist.set(i, qblist.get(j));
					qblist.set(j, temp);
				}
			}
		}
		// Grouping then orders sections by numeric ID, so the index order mainly decides the order
		// of children within a section.
		list = convertFromModelList(qblist);
		AndLog.d(TAG, "daily sections, from "+qblist.size()+" to "+list.size());
		return list;
	}

	/**
	 * 获取任务列表
	 * @return
	 */
	private ArrayList<ExpandableListItem> getQuestList() {
		ArrayList<ExpandableListItem> list = new ArrayList<ExpandableListItem>();
		// Expects a non-null list from getCurrentQuests, since size() is read before grouping.
		ArrayList<QuestBase> qlist = QuestManager.getInstance().getCurrentQuests();
		AndLog.d(TAG, "任务数目：" + qlist.size());
		return convertFromModelList(qlist);
	}

	/**
	 * Turns a flat quest list into section items with their children attached, in the list's
	 * order. Only sections become top-level items.
	 */
	private ArrayList<ExpandableListItem> convertFromModelList(List<QuestBase> qlist) {
		ArrayList<ExpandableListItem> list = new ArrayList<ExpandableListItem>();
		for (QuestBase qb: qlist) { 
			if (qb.isSectionQuest()) {
				String pId = qb.getQuestID();
				ExpandableListItem item = createQuestItem(qb);
				item.setModel(qb);

				for (QuestBase b: qlist) {
					if (pId.equals(b.getParentQuestID())) {
						ExpandableListItem subitem = createQuestItem(b);
						subitem.setModel(b);

						//添加在任务列表
						item.add(subitem);
					}
				}

				// Repairs the section state from its children: a childless section not in state 1
				// is set to 1 in both the manager and the model and rebuilt so it gets the done
				// label. A section with children in state 1 is set to 2 and its label cleared.
				if (item.size() < 1) {
					if (qb.getQuestState() != 1) {
						AndLog.w(TAG, "bad section task state "+qb.getQuestState()+", it should be 1");
						QuestManager.getInstance().updateCurrentQuest(Integer.parseInt(pId), 1);
						qb.setQuestState(1);
						item = createQuestItem(qb);
						item.setModel(qb);
					}
				} else if (qb.getQuestState()==1) {
					AndLog.w(TAG, "bad section task state, when it has children");
					qb.setQuestState(2);
					QuestManager.getInstance().updateCurrentQuest(Integer.parseInt(pId), 2);
					item.setLabel(null);
				}

				item.setExpanded(false);
				int i;
				// Sections are inserted before the first one with a larger numeric ID, and equal
				// IDs go after; quests whose parent section isn't in qlist don't appear.
				int qbsectionid = Integer.parseInt(pId);
				for (i = 0; i < list.size(); i++) {
					QuestBase qtmp = (QuestBase) list.get(i).getModel();
					int cur = Integer.parseInt(qtmp.getQuestID());
					if (qbsectionid < cur) {
						list.add(i, item);
						break;
					}
				}
				if (i >= list.size()) {
					list.add(item);
				}
			}
		}
		return list;
	}

	/**
	 * Needs at least three awards. awards[0] may carry an equipment thumbnail (type 5, generated
	 * from its value) or an assistant thumbnail (type 6, value parsed as an ID). awards[1] and
	 * awards[2] give the two asset rows, and their values must parse as integers.
	 */
	private void setAwardContent(QuestAward[] awards) {
		//礼包
		Object figure = null;
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		if (awards[0].getAwardType() == 5){
			figure = mEquipGenerateTable.generateEquip(awards[0].getAwardValue(), false);
		} else if (awards[0].getAwardType() == 6) {
			AndLog.d("Get Ass", "val="+awards[0].getAwardValue());
			figure =  GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(awards[0].getAwardValue()));
		}

		setAwardContent(figure, new int[]{awards[1].getAwardType(), awards[2].getAwardType()},
				new int[]{Integer.parseInt(awards[1].getAwardValue()), Integer.parseInt(awards[2].getAwardValue())});
	}

	private void clearAwardContent() {
		// Removes the thumbnail and the previous asset rows from the panel; the array slots keep
		// their old references.
		thumbnailContainer.detachChildren();
		for (int i = 0; i < 2; i++) {
			if (awardAssetIcons[i]!= null) {
				awardAssetIcons[i].detachSelf();
				awardAssetNums[i].detachSelf();
			}
		}
	}

	/**
	 * Draws the optional thumbnail and one icon-and-number row per type. Rows sit at y = i*62+151,
	 * so row 0 is at 151 and row 1 at 213; with a thumbnail the icons start at x 15, otherwise at
	 * x 96.
	 */
	private void setAwardContent(Object figure, int[] types, int[] vals) {
		// Cleared first so the rows from the previous quest don't stack under the new ones.
		clearAwardContent();

		if (figure != null) {
			if (figure instanceof Equip) {
				thumbnailContainer.attachChild(new EquippedThumbnails((Equip)figure));
			} else if (figure instanceof AssistantFigure) {
				FriendsThumbnails thumb = new FriendsThumbnails();
				// Default equipment is loaded into the figure before the thumbnail reads it.
				LRSGUtil.loadDefaultEquip((AssistantFigure)figure);
				thumb.setAssistantThumbnailsInfo((AssistantFigure)figure);
				thumb.setNationAndRank((AssistantFigure)figure);
				thumbnailContainer.attachChild(thumb);
			}

			// Types 1, 2, 3, 4 and 7 map to an icon and a number color; any other type is only
			// logged.
			for (int i = 0; i < types.length; i++) {
				switch (types[i]) {
				case 1:
					awardAssetIcons[i] = new Sprite(15, i*62+151, resource.getTextureRegion("tb035.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.green, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				case 2:
					awardAssetIcons[i] = new Sprite(15, i*62+151, resource.getTextureRegion("tb036.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.orange, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				case 3:
					awardAssetIcons[i] = new Sprite(15, i*62+151, resource.getTextureRegion("tb037.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.pink, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				case 4:
					awardAssetIcons[i] = new Sprite(15, i*62+151, resource.getTextureRegion("l01.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.blue, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				case 7:
					awardAssetIcons[i] = new Sprite(15, i*62+151, resource.getTextureRegion("tb047.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.green, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				default:
					AndLog.d(TAG, "unknow award type ");
					break; 
				}
				// Icons are scaled from their top-left to 42 px wide, so an 84 px texture gets
				// scale 0.5. The number is then centered around x 110, 6 px below the icon top,
				// replacing the position set in the case.
				if (awardAssetIcons[i]!= null) {
					awardAssetIcons[i].setScaleCenter(0, 0);
					float scale = 42 / awardAssetIcons[i].getWidth();
					awardAssetIcons[i].setScale(scale);
					awardAssetNums[i].setPosition(100 - awardAssetNums[i].getWidth()/2 + 10, awardAssetIcons[i].getY()+6);
				}
			}
		} else {
			// Without a thumbnail the same layout moves right and also accepts type 8
			// (xy_chip.png); icons are scaled to 40 px wide and numbers are centered around x 208.
			for (int i = 0; i < types.length; i++) {
				switch (types[i]) {
				case 1:
					awardAssetIcons[i] = new Sprite(96, i*62+151, resource.getTextureRegion("tb035.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.green, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				case 2:
					awardAssetIcons[i] = new Sprite(96, i*62+151, resource.getTextureRegion("tb036.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.orange, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				case 3:
					awardAssetIcons[i] = new Sprite(96, i*62+151, resource.getTextureRegion("tb037.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.pink, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				case 4:
					awardAssetIcons[i] = new Sprite(96, i*62+151, resource.getTextureRegion("l01.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.blue, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				case 7:
					awardAssetIcons[i] = new Sprite(96, i*62+151, resource.getTextureRegion("tb047.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.green, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				case 8:
					awardAssetIcons[i] = new Sprite(96, i*62+151, resource.getTextureRegion("xy_chip.png"));
					taskDescriptionPanel.attachChild(awardAssetIcons[i]);
					awardAssetNums[i] = new NumberEntity(NumberEntity.Color.blue, vals[i], false);
					awardAssetNums[i].setPosition(awardAssetIcons[i].getX() + awardAssetIcons[i].getWidth() + 10, i*62+158);
					taskDescriptionPanel.attachChild(awardAssetNums[i]);
					break;
				default:
					AndLog.d(TAG, "unknow award type ");
					break; 
				}

				if (awardAssetIcons[i]!= null) {
					awardAssetIcons[i].setScaleCenter(0, 0);
					float scale = 40/awardAssetIcons[i].getWidth();
					awardAssetIcons[i].setScale(scale);
					awardAssetNums[i].setPosition(198 - awardAssetNums[i].getWidth()/2+10, 
							awardAssetIcons[i].getY()+6);
				}
			}
		}
	}

	/**
	 * @param type :0 tab; 1: item
	 * @param text
	 * @return
	 */
	private ExpandableListItem createExpandItem(int type, String text) {
		// Type 0 builds a section header on rw_button.png with the -/+ state sprites. Any other
		// type builds a child row on rw_button_s.png with a hidden highlight that select() toggles
		// through setSelectedBg. Both register this dialog as the select listener.
		ExpandableListItem item;
		switch (type) {
		case 0:
			Sprite bg = new Sprite(0, 0, resource.getTextureRegion("rw_button.png"));
			item = new ExpandableListItem(bg.getWidth(), bg.getHeight(), 0, 7);
			item.attachChild(bg);

			Text txt = new Text(0, 0, ResourceFacade.font_brown_22, text);
			// Text is vertically centered in a 36 px header.
			txt.setPosition(21, (36-txt.getHeight())/2);
			item.attachChild(txt);

			item.setStateSprite( 
					new Sprite(5, 14, resource.getTextureRegion("rw_-.png")), 
					new Sprite(5, 9, resource.getTextureRegion("rw_+.png")));
			item.registerListItemSelectListener(this);
			break;
		default:
			// The highlight is inset by 1.5 px and attached before the row background, so it draws
			// underneath it.
			Sprite selBg = new Sprite(1.5f,1.5f,resource.getTextureRegion("rw_button_back.png"));
			selBg.setVisible(false);
			bg = new Sprite(0, 0, resource.getTextureRegion("rw_button_s.png"));
			item = new ExpandableListItem(bg.getWidth(), bg.getHeight(), 0, 3);
			item.attachChild(selBg);
			item.setSelectedBg(selBg);
			item.attachChild(bg);
			txt = new Text(0, 0, ResourceFacade.font_white_18, text);
			// Text is centered in a 172 x 29 row.
			txt.setPosition((172-txt.getWidth())/2, (29-txt.getHeight())/2);
			item.attachChild(txt);
			item.registerListItemSelectListener(this);
		}
		return item;
	}

	private ExpandableListItem createQuestItem(QuestBase qb) {
		// Sections become headers and other quests child rows; a section in state 1 gets the done
		// label and one in state 2 the new label, each stretched to 36 px high at x 130.
		ExpandableListItem item = createExpandItem(qb.isSectionQuest() ? 0 : 1 , qb.getQuestName());
		// section items get a "done" or "new" label
		if (qb.isSectionQuest()) {
			if (qb.getQuestState() == 1) {
				Sprite done = new Sprite(130, 0, resource.getTextureRegion("label_done.png"));
				done.setHeight(36);
				item.attachChild(done);
				item.setLabel(done);
			} else if (qb.getQuestState() == 2) {
				Sprite fresh = new Sprite(130, 0, resource.getTextureRegion("label_blue_new.png"));
				fresh.setHeight(36);
				item.attachChild(fresh);
				item.setLabel(fresh);
			}
		}		

		return item;
	}

	private ExpandableListItem createHelpItem(HelpBase hb) {
		// Help entries get no state label.
		ExpandableListItem item = createExpandItem(hb.isSectionHelp() ? 0 : 1 , hb.getHelpName());
		return item;
	}

	private void updateTasks() {		
		// Below level 18 the lock icon is scaled to 26 x 36, made half transparent and centered on
		// the daily tab; it is detached first because show() can run many times.
		if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) < 18 && dailyLockSprite != null) {
			final AndButton3 contain = (AndButton3)tabHostAdapter.getTab(1);
			dailyLockSprite.setScale(26/dailyLockSprite.getWidth(), 36/dailyLockSprite.getHeight());
			dailyLockSprite.setAlpha(0.5f);
			dailyLockSprite.setPosition( (contain.getWidth()-dailyLockSprite.getWidth())/2, (contain.getHeight()-dailyLockSprite.getHeight())/2);
			dailyLockSprite.detachSelf();	//in case
			contain.attachChild(dailyLockSprite);	
		}

		// The lists are rebuilt from the managers on each show, so changes since the last show
		// appear; the adapter gets the refilled array before the relayout.
		listContents[0] = new AndExpandableListView(188, 270, true, ScrollViewport.Direction.vertical, getQuestList());
		listContents[1] = new AndExpandableListView(188, 270, true, ScrollViewport.Direction.vertical, getDailyList());
		listContents[2] = new AndExpandableListView(188, 270, true, ScrollViewport.Direction.vertical, getHelpList());

		tabHostAdapter.setContents(listContents);
		taskTabHost.reLayout();

		// Selection must run after the relayout, because it reads the new list views from the
		// adapter.
		initSelction();
	}

	public void show() {
		AndLog.d(TAG,"show dialog "+this);

		// Selections are cleared first; updateTasks then refills them through initSelction.
		isGetTask = true;
		currentDaily = null;
		currentQuest = null;
		currentHelp = null;

		updateTasks();

		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		UiTools.showBlackMaskOnScene(true);
		// Scales in over 0.2 s from half to full size around the screen center, with EaseBackOut
		// giving a slight overshoot.
		registerEntityModifier(
				new ScaleAtModifier(0.2f, 0.5f, 1, 
						LRSGApplication.SCREEN_WIDTH/2, LRSGApplication.SCREEN_HEIGHT/2, EaseBackOut.getInstance()) );

		// mScene is kept for dismiss(), and the dialog is centered on screen.
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 
				(LRSGApplication.SCREEN_WIDTH-this.getWidth())/2, 
				(LRSGApplication.SCREEN_HEIGHT-this.getHeight())/2);
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		// 如果已经到达18级，直接显示解锁动画
		if(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 18 && dailyLockSprite != null){
			lockFadeOut(dailyLockSprite);
		}
		GuideSystem.getInstance().show();
		
	}

	private void dismiss() {
		// Reverses show(): hides the mask, returns from the scene opened by show, and removes the
		// dialog and its touch area from the engine scene.
		UiTools.showBlackMaskOnScene(false);

		mScene.back(); 
		GameContext.getEngine().getScene().detachChild(this);
		GameContext.getEngine().getScene().unregisterTouchArea(this);

		UiTools.showBlackMaskOnScene(false);
	}

	// 使缩放和渐变以同一个中心进行
	private void lockFadeOut(final Sprite sprite){	
		// A one-second fade from alpha 0.5 to 0 runs alongside a scale from 1 to 2 around the
		// sprite's center, so the icon grows as it vanishes.
		IEntityModifier modifier = new SequenceEntityModifier(
				new ParallelEntityModifier(
						//fade
						new AlphaModifier(1, 0.5f, 0),
						new ScaleAtModifier(1, 1, 2,sprite.getWidth() / 2, sprite.getHeight() / 2)
				)
		);
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(final IModifier<IEntity> effect,	final IEntity target) {
				MyMusicManager.getInstance().play(MyMusicManager.UNLOCKING);
			}
			@Override
			public void onModifierFinished(	IModifier<IEntity> effect, IEntity target) {
				AndLog.d("Finish", "finish");
				sprite.setAlpha(0f);
				sprite.setVisible(false);
				// Detaching is deferred to the update thread so the sprite isn't removed from its
				// parent while the engine is still updating it.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						sprite.setAlpha(0f);
						sprite.setVisible(false);
						sprite.detachSelf();
					}
				});
			}
		});
		sprite.registerEntityModifier(modifier);
	}

	@Override
	public void select(Object model, ExpandableListItem item) {
		// Called by list items on tap and by initSelction. It moves the highlight, then handles
		// the model. A quest gets its description at 16 chars per line and its awards, is recorded
		// as currentQuest or currentDaily by the current tab, and sets the action button. A help
		// entry fills the strategy text at 14 chars per line.
		AndLog.d(TAG, "select model = "+model);
		if (lastSelectedItem != null) {
			lastSelectedItem.setSelectedBgVisible(false);
		}
		item.setSelectedBgVisible(true);

		if (model != null) {
			if (model instanceof QuestBase) {
				QuestBase qb = (QuestBase) model;
				String desc = qb.getQuestDescript();

				AndLog.d(TAG, "sel model{QuestBase} name="+qb.getQuestName() + ", stat=="+qb.getQuestState());

				//描述
				desc = breakDownBigText(desc, 16);
				taskDescriptionText.setText(desc);

				//礼包
				QuestAward[] awards = qb.getQuestAwards();
				setAwardContent(awards);

				if (currentTabHostIndex == 0) {
					currentQuest = qb;
				} else if (currentTabHostIndex == 1) {
					currentDaily = qb;
				}

				// Viewing a quest in state 2 moves it to state 0 in the manager and removes its
				// row label.
				if (qb.getQuestState()==2) {
					QuestManager.getInstance().updateCurrentQuest(Integer.parseInt(qb.getQuestID()), 0);
					item.setLabel(null);
				}

				// Sections show the claim label, on jm_button.png only in state 1; other quests
				// show start task.
				if (qb.isSectionQuest()) {
					if (qb.getQuestState() == 1) {
						startTaskButton.setNormalBg(buttonBgs[1]);
					} else {
						startTaskButton.setNormalBg(buttonBgs[0]);
					}
					startTaskButton.setContent(buttonContents[1]);
				} else {
					startTaskButton.setNormalBg(buttonBgs[1]);
					startTaskButton.setContent(buttonContents[0]);
				}
			} else if (model instanceof HelpBase) {
				HelpBase hb = (HelpBase) model;
				String desc = hb.getHelpDesc();
				AndLog.d(TAG, "Help desc: "+desc);
				desc = breakDownBigText(desc, 14); 
				strategyDescriptionText.setText(desc);

				currentHelp = hb;
			}
		}

		lastSelectedItem = item;
	}

	private void initSelction() {
		// The help tab comes first: the first section with children is selected; if there is none,
		// the strategy panel is stripped down to a placeholder text.
		AndExpandableListView view = (AndExpandableListView) tabHostAdapter.getContent(2);
		ArrayList<ExpandableListItem> exp = view.getExpandableListItems();
		ExpandableListItem item = null;
		for (ExpandableListItem e : exp) {
			if (e.size() > 0) {
				item = e;
				break;
			}
		}
		if (item != null) {
			select(item.getModel(), item); 
		} else {
			// Detaching all children also removes the title and the divider, leaving only the
			// placeholder.
			strategyDescriptionPanel.detachChildren();
			strategyDescriptionText.setText("暂无攻略");
			strategyDescriptionPanel.attachChild(strategyDescriptionText);
		}

		// Runs the daily tab before the quest tab, so currentTabHostIndex ends at 0; each pass
		// sets it so that select() stores into currentDaily and then into currentQuest.
		for (int i = 1; i >= 0; i--) {
			noTaskToDoText[i].setVisible(false);
			currentTabHostIndex = i;
			AndExpandableListView listView = (AndExpandableListView) tabHostAdapter.getContent(i);
			exp = listView.getExpandableListItems();
			item = null;
			for (ExpandableListItem e : exp) {
				if (e.size() > 0) {
					item = e;
					break;
				}
			}
			// Prefers the first section with children and falls back to the first item.
			if (item==null && !exp.isEmpty()) {
				item = exp.get(0);
			}

			if (item != null) {
				// The section is selected, then expanded and its first child selected, so the
				// first child becomes current and sets the button.
				select(item.getModel(), item);
				if (item.size() > 0) {
					listView.expandItem(item);
					select(item.get(0).getModel(), item.get(0));	//select the first child
					item.get(0);
				}
			} else {
				// An empty list puts the button on graybutton.png, and only the quest tab shows
				// its no-task text here.
				startTaskButton.setNormalBg(buttonBgs[0]);
				if (i==0) {
					noTaskToDoText[0].setVisible(true);
				}
			}
		}

		// Panels are reset for the quest tab explicitly, matching what the listener does for index
		// 0.
		taskTabHost.setSelected(0);
		taskDescriptionPanel.setVisible(true);
		taskAwardTitle.setVisible(true);
		taskDescTitle.setVisible(true);
		taskLockHintText.setVisible(true);
		dailyAwardTitle.setVisible(false);
		dailyDescTitle.setVisible(false);
		dailyHintText.setVisible(false);
		strategyDescriptionPanel.setVisible(false);
		strategyHintText.setVisible(false);
	}
	/**
	 * breakdown text
	 * @param text
	 */
	private String breakDownBigText(String text, final int width) {
		// Splits the text into paragraphs, indents each by two spaces and inserts a newline every
		// width chars, then prefixes seven spaces and ends each paragraph with a newline.
		StringBuffer buf = new StringBuffer(128);
		// The string holds backslash, backslash, n; as a regex it matches a literal backslash
		// followed by n, not a newline character.
		final String sep = "\\\\n";

		String paragraphs[] = text.split(sep);
		for (String para : paragraphs) {
			StringBuffer b = new StringBuffer("  " + para);
			// With width 16 and a 40-char paragraph, the length is 42 and loop = 41/16 = 2, so
			// breaks go in at 16 and then at 33; the +i steps over the newline already added.
			int loop = (b.length()-1) / width;		
			for (int i=0; i < loop; i++) {
				b.insert((i + 1)*width + i, '\n');
			}
			//blank to begin
			b.insert(0, "       ");
			//end with a new line
			b.append('\n');
			buf.append(b);
		}
		return buf.toString();
	}

	/**
	 * Every event is ignored.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
	}

	/**
	 * TabHost的适配器
	 */
	private class TaskStrategyTabHostAdapter implements AndTabHost.AndTabHostAdapter {
		/**
		 * Three tabs, in the order quest, daily, help.
		 */
		private AndButton3[] mTabs = new AndButton3[3];
		private AndExpandableListView[] mViewContents;

		/**
		 * Tabs are created once here; setContents later swaps only the list views.
		 */
		public TaskStrategyTabHostAdapter(AndExpandableListView[] contents) {
			mViewContents = contents;
			initTabs();
		}

		public void setContents(AndExpandableListView[] contents){
			mViewContents = contents;
		}
		private void initTabs() {
			for (int i = 0; i < mTabs.length; i++) {
				mTabs[i] = createTab(i);
			}
		}

		/**
		 * The normal state shows the second icon on jm_label.png and the selected state the first
		 * icon on jm_label_selected.png. Backgrounds are scaled from the top-left to 56 px wide,
		 * and icons are scaled by 1.5 and centered.
		 */
		private AndButton3 createTab(int index) {
			ResourceFacade resource = GameContext.getResourceFacade();
			AndButton3 tab = new AndButton3(56, 38);
			TextureRegion[] tabIconRegion = new TextureRegion[2];
			switch (index) {
			case 0:
				tabIconRegion[0] = resource.getTextureRegion("rw_mission_1.png");
				tabIconRegion[1] = resource.getTextureRegion("rw_mission_2.png");
				break;
			case 1:
				tabIconRegion[0] = resource.getTextureRegion("rw_daily_1.png");
				tabIconRegion[1] = resource.getTextureRegion("rw_daily_2.png");
				break;
			case 2:
				tabIconRegion[0] = resource.getTextureRegion("tips_1.png");
				tabIconRegion[1] = resource.getTextureRegion("tips_2.png");
				break;
			default:
				break;
			}
			//底图
			Sprite normalBg = new Sprite(0,0,resource.getTextureRegion("jm_label.png"));
			normalBg.setScaleCenter(0, 0);
			normalBg.setScale(56/normalBg.getWidth());
			//字图
			Sprite normalTxt = new Sprite(0, 0, tabIconRegion[1]);
			normalTxt.setScale(1.5f);
			normalTxt.setPosition((normalBg.getWidth()-normalTxt.getWidth())/2, (normalBg.getHeight()-normalTxt.getHeight())/2);
			normalBg.attachChild(normalTxt);
			tab.setNormalBg(normalBg);

			Sprite selBg = new Sprite(0,0,resource.getTextureRegion("jm_label_selected.png"));
			selBg.setScaleCenter(0, 0);
			selBg.setScale(56/selBg.getWidth());
			Sprite selTxt = new Sprite(0, 0, tabIconRegion[0]);
			selTxt.setScale(1.5f);
			selTxt.setPosition((selBg.getWidth()-selTxt.getWidth())/2, (selBg.getHeight()-selTxt.getHeight())/2);
			selBg.attachChild(selTxt);
			tab.setSelectedBg(selBg);

			return tab;
		}

		@Override
		public int getTabCount() {
			// The smaller of the list and tab counts, which is 3 here for three lists and three
			// tabs.
			return mViewContents.length < mTabs.length ? mViewContents.length : mTabs.length;
		}

		@Override
		public float getGap() {
			return 2;
		}

		@Override
		public float getTabGap() {
			return 2;
		}

		@Override
		public AndviewContainer getTab(int index) {
			return mTabs[index];
		}

		@Override
		public AndView getContent(int index) {
			return mViewContents[index];
		}

	}
}
