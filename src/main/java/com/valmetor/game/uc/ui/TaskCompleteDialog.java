/*
 * Shows a modal reward popup when a quest is finished, with the quest title, an optional equipment
 * or assistant thumbnail and up to two reward icons with amounts. init fills the shared instance
 * and show pushes it onto a new scene with a light effect behind it, so init (and setQuest, for
 * quest follow-up) must run before show. show also sends every stored quest's state to the server
 * and fires the task-complete event. Pressing OK plays a close animation, then on the update
 * thread removes the dialog, pops the scene, advances the dialog queue and, for certain quest IDs,
 * sets a guide step and returns to the home scene.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillExperenceTable;
import com.valmetor.game.uc.persistance.database.QuestDatabase;
import com.valmetor.game.uc.quest.QuestBase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

public class TaskCompleteDialog extends AndviewContainer implements IBasicDialog
{
	/**
	 * Lazily created shared dialog returned by getInstance.
	 */
	private static TaskCompleteDialog		instances;
	/**
	 * Dialog frame as {x, y, width, height} on an 800-wide screen; every other position below is
	 * an offset from its x (140) and y (26).
	 */
	private static final float[]			POSITION_SIZE			= { 140, 26,  506, 427, };
	private static final float[]			LV_ICON_POSITION		= { POSITION_SIZE[0] + 10, POSITION_SIZE[1] + 0, };
	private static final float[]			TITLE_POSITION			= { POSITION_SIZE[0] + 195, POSITION_SIZE[1] + 165, };
	private static final float[]			THUMBNAIL_POSITION		= { POSITION_SIZE[0] + 96, POSITION_SIZE[1] + 181, };
	private static final float[]			LV_UP_POSITION			= { POSITION_SIZE[0] + 132, POSITION_SIZE[1] + 26, };
	/**
	 * Only the width (457) and height (317) are used for the background; its x is recomputed to
	 * center it, and its y (26 + 105 = 131) is moved when a thumbnail is shown.
	 */
	private static final float[]			LV_BG_POSITION_SIZE		= { POSITION_SIZE[0] + 25, POSITION_SIZE[1] + 105, 457, 317, };
	private static final float[]			OK_BUTTON_POSITION		= { POSITION_SIZE[0] + 196, POSITION_SIZE[1] + 356, };
	/**
	 * Reward slot positions when a thumbnail is shown: two rows stacked at x 421, y 233 and y 307,
	 * to the right of the thumbnail.
	 */
	private static final float[]			ICONS_POSITION			= { // the first row
			POSITION_SIZE[0] + 281, POSITION_SIZE[1] + 207,
			// the second row
			POSITION_SIZE[0] + 281, POSITION_SIZE[1] + 281,
																	};
	/**
	 * Reward slot positions without a thumbnail: two slots side by side at y 287, x 240 and x 440.
	 */
	private static final float[]			ICONS_POSITION2			= {
			POSITION_SIZE[0] + 100, POSITION_SIZE[1] + 261,
			POSITION_SIZE[0] + 300, POSITION_SIZE[1] + 261,
																	};
	/**
	 * Amount positions paired with ICONS_POSITION; index 2*i is x and 2*i+1 is y for slot i.
	 */
	private static final float[]			PROP_VAL_POSITION		= { // the first row
			POSITION_SIZE[0] + 375, POSITION_SIZE[1] + 215,
			// the second row
			POSITION_SIZE[0] + 375, POSITION_SIZE[1] + 290,
																	};
	/**
	 * Amount positions paired with ICONS_POSITION2, indexed the same way.
	 */
	private static final float[]			PROP_VAL_POSITION2		= {
			POSITION_SIZE[0] + 190, POSITION_SIZE[1] + 273,
			POSITION_SIZE[0] + 390, POSITION_SIZE[1] + 273,
																	};

	private AnimButton						mOkButton;
	private QuestBase						quest;
	private TaskCompleteDialogListener		mListener;
	private AndView							taskComplete;
	private AndView							pictureScroll;
	/**
	 * Target on-screen width of each reward icon; icons are scaled to this whatever their texture
	 * size.
	 */
	private static final float				ICON_WIDTH				= 52;
	/**
	 * Slot i holds the icon for types[i], or null for an unrecognized type; rebuilt on every init.
	 */
	private AndView[]						propIcons;
	private Scene							mScene;
	public static final String				CONGRATULATION_1		= "恭喜你获得了任务奖励";
	public static final String				CONGRATULATION_2		= "恭喜你完成了日常目标";
	private static final String				TAG						= "TaskCompleteDialog";
	private String							taskName				= "任务名称";
	private AndviewContainer				thumbnailEntity;
	/**
	 * Kept across shows; show re-parents it into each new scene.
	 */
	private LightEffect						lightEffect				= new LightEffect(10);
	/**
	 * Chooses between the two congratulation texts when no thumbnail is given.
	 */
	private boolean							isDaily					= false;
	private AndviewContainer				tipView;
	private ChangeableText					titleText;
	private ChangeableText					hintText;
	private ChangeableText					messageText;
	private NumberEntity[]					numbers;
	private AndviewContainer				whitePinkBg;

	public TaskCompleteDialog()
	{
		initBackGround();
		// The padded initial text reserves room for that many characters, since ChangeableText
		// cannot grow past its initial capacity; messageText instead gets an explicit capacity of
		// 60.
		titleText = new ChangeableText(0, 0, ResourceFacade.font_brown_24, "                        ");
		attachChild(titleText);
		hintText = new ChangeableText(0, 0, ResourceFacade.font_brown_24, "                            ");
		attachChild(hintText);
		messageText = new ChangeableText(0, 0, ResourceFacade.font_brown_22, "", 60);
		attachChild(messageText);
	}

	/**
	 * One shared dialog, created lazily on first use. A dialog queued behind another needs its own
	 * instance, since init overwrites the shared one.
	 */
	public static TaskCompleteDialog getInstance()
	{
		// Not synchronized, so the first call is expected on a single thread.
		if (instances == null) {
			instances = new TaskCompleteDialog();
		}
		return instances;
	}

	public void init(String taskname, Object thumbnail, int[] types, int[] ups, boolean boo)
	{

		// Must be set before setDialogContent, which reads it to pick the hint text.
		isDaily = boo;
		taskName = taskname;
		// The shared instance is reused, so widgets built by the previous init are detached first
		// or they would stay on screen.
		clearUIs();
		titleText.setText(taskname);
		// Centers the title horizontally on the 800-pixel screen: a 200-pixel title gets x = (800
		// - 200) / 2 = 300.
		titleText.setPosition((800 - titleText.getWidth()) / 2, TITLE_POSITION[1]);
		setDialogContent(thumbnail, types, ups);
		// Re-registers the OK button, which onClick unregistered on the previous close.
		registerTouchArea(mOkButton);
		// show the close tip to low-level players
		if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) <= 22) {
			tipView.setVisible(true);
		} else {
			tipView.setVisible(false);
		}
	}

	/**
	 * Removes the reward icons, amounts and thumbnail from the last init and blanks the hint and
	 * message texts; arrays are left in place and replaced by setDialogContent.
	 */
	private void clearUIs()
	{
		if (propIcons != null) {
			for (AndView icon : propIcons) {
				if (icon != null) {
					icon.detachSelf();
				}
			}
		}
		if (numbers != null) {
			for (AndView number : numbers) {
				if (number != null) {
					number.detachSelf();
				}
			}
		}
		// The reference is kept; it is only overwritten when the next thumbnail is an Equip or
		// AssistantFigure.
		if (thumbnailEntity != null) {
			thumbnailEntity.detachSelf();
		}
		hintText.setText("");
		messageText.setText("");
	}

	/**
	 * types and ups are parallel arrays; types may hold at most two entries because the slot
	 * arrays have length 2, and ups must be at least as long as types.
	 */
	private void setDialogContent(Object thumbnail, int[] types, int[] ups)
	{
		int len = types.length;
		propIcons = new Sprite[2];
		numbers = new NumberEntity[2];
		for (int i = 0; i < len; i++) {
			// Type codes 1, 2, 3, 4 and 7 pick an icon texture and amount color; any other code
			// only logs, leaving that slot null so the layout loops below skip it.
			switch (types[i]) {

			case 1:
				propIcons[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb035.png"));
				attachChild(propIcons[i]);
				numbers[i] = new NumberEntity(NumberEntity.Color.green, ups[i], false);
				attachChild(numbers[i]);
				break;
			case 2:
				propIcons[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
				attachChild(propIcons[i]);
				numbers[i] = new NumberEntity(NumberEntity.Color.orange, ups[i], false);
				attachChild(numbers[i]);
				break;
			case 3:
				propIcons[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb037.png"));
				numbers[i] = new NumberEntity(NumberEntity.Color.pink, ups[i], false);
				attachChild(numbers[i]);
				attachChild(propIcons[i]);
				break;
			case 4:
				propIcons[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("l01.png"));
				attachChild(propIcons[i]);
				numbers[i] = new NumberEntity(NumberEntity.Color.blue, ups[i], false);
				attachChild(numbers[i]);
				break;
			case 7:
				propIcons[i] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
				attachChild(propIcons[i]);
				numbers[i] = new NumberEntity(NumberEntity.Color.green, ups[i], false);
				attachChild(numbers[i]);
				break;
			default:
				AndLog.e(TAG, "unknown icon type");
			}
		}

		// A non-null thumbnail selects the stacked layout; only Equip and AssistantFigure get a
		// thumbnail widget, but any other non-null object still gets this layout.
		if (thumbnail != null) {
			if (thumbnail instanceof Equip) {
				Equip equip = (Equip) thumbnail;
				EquippedThumbnails ethu = new EquippedThumbnails(equip);
				ethu.setPosition(THUMBNAIL_POSITION[0], THUMBNAIL_POSITION[1]);
				thumbnailEntity = ethu;
				ethu.setScale(0.8f);
				// Scaling about its own center keeps the thumbnail's reduced image centered on its
				// original box.
				ethu.setScaleCenter(ethu.getWidth() / 2, ethu.getHeight() / 2);
				attachChild(ethu);
			} else if (thumbnail instanceof AssistantFigure) {
				FriendsThumbnails fthu = new FriendsThumbnails();
				((AssistantFigure) thumbnail).setQuanlity(1);
				LRSGUtil.loadDefaultEquip(((AssistantFigure) thumbnail));
				fthu.setAssistantThumbnailsInfo(((AvatarFigure) thumbnail));
				fthu.setNationAndRank((AvatarFigure) thumbnail);
				fthu.setPosition(THUMBNAIL_POSITION[0], THUMBNAIL_POSITION[1]);
				thumbnailEntity = fthu;
				fthu.setScale(0.8f);

				fthu.setScaleCenter(fthu.getWidth() / 2, fthu.getHeight() / 2);
				attachChild(fthu);
				AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
				// Looks up the player's own copy of this assistant by ID; its quality and skill
				// fields are changed here, not on the thumbnail object.
				AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(((AssistantFigure) thumbnail).getAssistantID());
				String messageString = "";
				int[] newLevelInfo = getNewSkillLevelInfo(assistantFigure, 1);
				// Quality 0 means the player did not own this assistant yet, so it is marked owned
				// and the first-time message is used.
				if (assistantFigure.getQuanlity() == 0) {
					assistantFigure.setQuanlity(1);
					messageString = International.getString(R.string.fight_prize_get_assistant_first, assistantFigure.getNickName());
				} else if (assistantFigure.getmSkillLevel() >= mAssistantsTable.getAssistantMaxSkillLevel(assistantFigure.getType())) {
					messageString = International.getString(R.string.get_assistant_change_cake, assistantFigure.getNickName(), mAssistantsTable.getCakeNameByAssistantType(assistantFigure.getType()), mAssistantsTable.getCakeNumChangedBySkillLevel(assistantFigure.getType()));
				} else {
					// Applies the level and experience from getNewSkillLevelInfo, so the stored
					// assistant gains one skill level.
					assistantFigure.setmSkillLevel(newLevelInfo[1]);
					assistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);
					if (newLevelInfo[0] != newLevelInfo[1]) {
						messageString = International.getString(R.string.get_assistant_skill_level_up, assistantFigure.getNickName(), newLevelInfo[1]);
					} else {
						// Percentage shown for a partial gain is 100 divided by index 3 of the
						// info array; with the value 1 set there it is 100.
						int skillUpPercent = (int) (100 / ((float) newLevelInfo[3]));
						messageString = International.getString(R.string.get_assistant_skill_up, assistantFigure.getNickName(), skillUpPercent);
					}
				}
				messageText.setText(messageString);
				// Centers the message horizontally just below the bottom edge of the assistant
				// thumbnail.
				messageText.setPosition((800 - messageText.getWidth()) / 2, fthu.getY() + fthu.getHeight());
			}
			// Moves the background down to y = 26 + 112 = 138 to make room for the thumbnail
			// layout.
			whitePinkBg.setPosition(whitePinkBg.getX(), POSITION_SIZE[1] + 112);
			// OK button goes to (336, 385) here.
			mOkButton.setPosition(POSITION_SIZE[0] + 196, POSITION_SIZE[1] + 359);
			// Keeps the close hint 158 pixels left of and 15 above the button: with the button at
			// (336, 385) it sits at (178, 370).
			tipView.setPosition(mOkButton.getX() - 128 - 30, mOkButton.getY() - 15);

			for (int i = 0; i < types.length; i++) {
				if (propIcons[i] == null) {
					continue;
				}
				propIcons[i].setScaleCenter(0, 0);
				// Scales about the top-left corner so the icon keeps its slot position; a
				// 104-pixel-wide texture gets 52 / 104 = 0.5.
				propIcons[i].setScale(ICON_WIDTH / propIcons[i].getWidth());
				propIcons[i].setPosition(ICONS_POSITION[2 * i], ICONS_POSITION[2 * i + 1]);
				// Centers the amount on the slot's x and shifts it 10 right: a 40-pixel-wide
				// amount in slot 0 gets x = 515 - 20 + 10 = 505.
				numbers[i].setPosition(PROP_VAL_POSITION[2 * i] - numbers[i].getWidth() / 2 + 10, PROP_VAL_POSITION[2 * i + 1]);
			}
		} else {
			// With no thumbnail, a congratulation line fills the space, daily or regular depending
			// on the flag from init.
			String hint = isDaily ? CONGRATULATION_2 : CONGRATULATION_1;
			hintText.setText(hint);
			hintText.setPosition((800 - hintText.getWidth()) / 2, POSITION_SIZE[1] + 226);
			mOkButton.setPosition(POSITION_SIZE[0] + 192, POSITION_SIZE[1] + 336);
			tipView.setPosition(mOkButton.getX() - 128 - 30, mOkButton.getY() - 15);
			for (int i = 0; i < types.length; i++) {
				if (propIcons[i] == null) {
					continue;
				}
				propIcons[i].setScaleCenter(0, 0);
				propIcons[i].setScale(ICON_WIDTH / propIcons[i].getWidth());
				propIcons[i].setPosition(ICONS_POSITION2[2 * i], ICONS_POSITION2[2 * i + 1]);
				numbers[i].setPosition(PROP_VAL_POSITION2[2 * i] - numbers[i].getWidth() / 2 + 10, PROP_VAL_POSITION2[2 * i + 1]);
			}
		}

	}

	/**
	 * Returns {current level, current level + 1, experience, divisor}: index 2 is never assigned
	 * so it stays 0, and index 3 is set to 1. The expnum argument and the table lookup's result
	 * are not used.
	 */
	private int[] getNewSkillLevelInfo(AssistantFigure assistantFigure, int expnum)
	{

		SkillExperenceTable skillExperenceTable = GameContext.getConfigTableFacade().skillExperenceTable;
		skillExperenceTable.getExperenceToNextLevel(assistantFigure.getmSkillLevel(), assistantFigure.getType());
		int[] newLevelAndExp = new int[4];
		newLevelAndExp[0] = assistantFigure.getmSkillLevel();
		newLevelAndExp[1] = assistantFigure.getmSkillLevel() + 1;
		newLevelAndExp[3] = 1;

		return newLevelAndExp;
	}

	public void setListener(TaskCompleteDialogListener l)
	{
		mListener = l;
	}

	/**
	 * onDialogShow is called from show; onDialogClose is called as soon as OK is pressed, before
	 * the close animation ends.
	 */
	public interface TaskCompleteDialogListener
	{
		public void onDialogClose();

		public void onDialogShow();
	}

	private void initBackGround()
	{
		// lv bg
		whitePinkBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2], LV_BG_POSITION_SIZE[3], true);
		// Centers the background horizontally: (800 - 457) / 2 = 171.5.
		whitePinkBg.setPosition((800 - whitePinkBg.getWidth()) / 2, LV_BG_POSITION_SIZE[1]);
		attachChild(whitePinkBg);

		// lv icon
		pictureScroll = new Sprite(LV_ICON_POSITION[0], LV_ICON_POSITION[1], GameContext.getResourceFacade().getTextureRegion("gfx/ui/lv_icon.png"));
		attachChild(pictureScroll);

		// MISSION COMPLETE
		taskComplete = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("missioncomplete.png"));
		taskComplete.setPosition(LV_UP_POSITION[0], LV_UP_POSITION[1]);
		attachChild(taskComplete);

		// ok button
		ChangeableText mButtonContent;
		mButtonContent = new ChangeableText(0, 0, ResourceFacade.font_white_22, "确认", HorizontalAlign.CENTER, 2);
		mOkButton = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 button)
			{
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Unregistering at once stops a second tap from starting another close while the
				// animation runs; init and show register the button again.
				TaskCompleteDialog.this.unRegisterTouchArea(TaskCompleteDialog.this.mOkButton);
				// Scales 1 to 0.8 over 0.2s, then 0.8 to 0.9 over 0.1s, about the screen center,
				// while alpha fades 1 to 0 over the same 0.3s.
				IEntityModifier scal = new ParallelEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1, 0.8f, LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2), new ScaleAtModifier(0.1f, 0.8f, 0.9f, LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2)), new AlphaModifier(0.3f, 1, 0));
				TaskCompleteDialog.this.registerEntityModifier(scal);
				scal.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					@Override
					public void onModifierStarted(IModifier<IEntity> modifier, IEntity entity)
					{
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> modifier, IEntity entity)
					{
						// Scene-graph changes are posted to the update thread so they do not run
						// while the engine is updating or drawing entities.
						GameContext.getEngine().runOnUpdateThread(new Runnable() {

							@Override
							public void run()
							{
								mScene.unregisterTouchArea(TaskCompleteDialog.this);
								mScene.detachChild(TaskCompleteDialog.this);
								mScene.detachChild(lightEffect);

								// Alpha and scale are reset here, in case the dialog is shown
								// again.
								TaskCompleteDialog.this.setAlpha(1f);
								TaskCompleteDialog.this.setScale(1f);
								// back() is called after the dialog and light effect are detached,
								// leaving the scene that show pushed.
								mScene.back();
								// Checked before dequeue, so the count still includes this dialog:
								// under 2 means no other dialog waits and the guide may be shown.
								if (DialogQueue.getDialogsInQueue() < 2) {
									GuideSystem.getInstance().show();
								}
								DialogQueue.dequeue();
								// Follow-up only runs when setQuest was called; each listed quest
								// ID sets a guide step and switches to the home scene.
								if (quest != null) {
									String questID = quest.getQuestID();
									if (questID != null) {
										if (questID.equals("5001")) {
											GuideSystem.getInstance().setCurrentGuideId(282);
											GameContext.setCurrentScene(GameContext.mHomeScene);
										}
										if (questID.equals("4001")) {
											GuideSystem.getInstance().setCurrentGuideId(999);
											GameContext.setCurrentScene(GameContext.mHomeScene);
											if (GameContext.mAssistantUpgradeDialog != null && GameContext.mAssistantUpgradeDialog.isShowing()) {
												AndLog.d(TAG, "let assistant upgrade dlg dismiss");
												GameContext.mAssistantUpgradeDialog.dismiss();
											} else {
												AndLog.w(TAG, "no assistant upgrade dlg!");
											}
										}
										if (questID.equals("40001")) {
											GuideSystem.getInstance().setCurrentGuideId(999);
											GameContext.setCurrentScene(GameContext.mHomeScene);

										}
										if (questID.equals("41001")) {
											GuideSystem.getInstance().setCurrentGuideId(328);
											GameContext.setCurrentScene(GameContext.mHomeScene);
										}
									}
									// Cleared so a later show without setQuest does not repeat the
									// follow-up or the event.
									quest = null;
								}
							}
						});

					}
				});
				if (TaskCompleteDialog.this.mListener != null) {
					TaskCompleteDialog.this.mListener.onDialogClose();
				}
			}
		};
		mOkButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mOkButton.setContent(mButtonContent);

		mOkButton.setPosition(OK_BUTTON_POSITION[0], OK_BUTTON_POSITION[1]);
		attachChild(mOkButton);
		registerTouchArea(mOkButton);

		// Close hint shown beside the OK button; init decides its visibility by player level.
		tipView = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "确定关闭界面");
		tipView.setPosition(mOkButton.getX() - 128 - 30, mOkButton.getY() - 15);
		attachChild(tipView);
	}

	@Override
	public void show()
	{
		// Sends every stored quest's state before the dialog appears, whether or not a quest is
		// set.
		synchronizeQuestToServer();
		AndLog.d(TAG, "complete =" + quest);
		// Quest type 8 closes the backpack if it is open before the dialog is shown.
		if (quest != null && quest.getQuestType() == 8) {
			Backpack bp = GameContext.mContext.getBackpack();
			if (bp != null && bp.isShowing()) {
				bp.dismiss();
			}
		}

		if (mListener != null) {
			mListener.onDialogShow();
		}

		if (quest != null) {
			// Other systems are told which quest completed, keyed by its ID.
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.task_complete_event, quest.getQuestID());
		}

		tipView.setPosition(mOkButton.getX() - 128 - 30, mOkButton.getY());
		// Pop-in from half size to full over 0.2s with an overshoot ease, about the screen center.
		registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1, LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2, EaseBackOut.getInstance()));
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);
		// Returning true consumes every touch on the new scene, so nothing under the dialog reacts
		// while it is open.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {

			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent)
			{
				return true;
			}
		});

		lightEffect.setPosition(LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2);
		// After an earlier show the light effect is still attached to its old scene, so both it
		// and the dialog are moved on the update thread; otherwise they are attached directly. In
		// both paths the light effect is attached first so the dialog draws above it.
		if (lightEffect.hasParent()) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run()
				{
					lightEffect.detachSelf();
					mScene.attachChild(lightEffect);
					if (hasParent()) {
						detachSelf();
					}
					mScene.attachChild(TaskCompleteDialog.this);
				}
			});

		} else {
			mScene.attachChild(lightEffect);
			mScene.attachChild(TaskCompleteDialog.this);
		}

		// Touches reach the OK button through the dialog's registration on the scene plus the
		// button's registration on the dialog.
		mScene.registerTouchArea(TaskCompleteDialog.this);
		registerTouchArea(mOkButton);
	}

	/**
	 * Builds one request with a field per stored quest that QuestManager knows; IDs it cannot find
	 * are logged and left out.
	 */
	public void synchronizeQuestToServer()
	{
		Request mRequest = RequestFactory.createRequest(CommandID.synchronize_task_info);
		AndLog.d("Task System", "to send to server");
		QuestDatabase mQuestDatabase = GameContext.getQuestDatabase();
		ArrayList<Integer> allcqb = mQuestDatabase.getQuests();
		for (int id : allcqb) {
			QuestBase qb = QuestManager.getInstance().get("" + id);
			if (qb != null) {
				AndLog.d("Task System", "got quest" + id + ", " + qb.getQuestName());
				// Each field is 5 bytes: the quest ID as 4 bytes from ArrayUtil, then the state
				// narrowed to one byte.
				ByteBuffer buffer = ByteBuffer.allocate(5);
				buffer.put(ArrayUtil.getBytesFromInt(id));
				buffer.put((byte) mQuestDatabase.getQuestState(id));
				byte fieldNo;
				// Daily and regular quests are sent under different field numbers, 62 and 61.
				if (qb.isDaily()) {
					fieldNo = 62;
				} else {
					fieldNo = 61;
				}
				mRequest.addField(new Field(fieldNo, buffer.array()));
			} else {
				AndLog.d("Task System", "failed to get quest " + id);
			}

		}
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction)
			{

			}

			@Override
			public void onResponseReceived(Transaction transaction)
			{
				Response mResponse = transaction.getResponse();
				// A response code of 0 is success; any other code is only logged, with no retry.
				byte code = mResponse.getField(FieldType.ResponseCode).getByte();
				if (code == 0) {
					AndLog.d(TAG, "同步任务信息成功");
				} else {
					AndLog.d(TAG, "同步任务信息失败");
				}
			}
		};
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}

	public void setQuest(QuestBase qb)
	{
		// Read by show for the backpack check and event, and by the close handler for guide
		// follow-up, which then clears it.
		this.quest = qb;
	}
}
