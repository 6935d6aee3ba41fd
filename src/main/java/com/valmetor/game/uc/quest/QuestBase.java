/*
 * Holds one quest's definition, read from an 18-value row, and decides when the quest is complete
 * and what it pays out. init fills the fields. checkQuest then compares each incoming (type,
 * value) progress pair with the quest's finish value and sets the finished flag through doFinish,
 * while isFinishedOnceTrig tests current game state read from GameContext, buildings and the
 * assistants database. getAward applies each of the three awards to shared resources, the user's
 * data and the event dispatcher. On delayed quests the assistant award is skipped there and is
 * granted through a separate call to tryAssitantAward, which may send a server request and re-run
 * quest checks.
 */
package com.valmetor.game.uc.quest;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillExperenceTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.text.Text;

/**
 * Object.clone makes a shallow copy, so clones share the same mQuestAwards array and award
 * objects.
 */
public class QuestBase implements IQuest, Cloneable {

	/**
	 * Log tag for the quest messages in this class.
	 */
	private static final String TAG = "Task System";

	/**
	 * isSectionQuest treats any nonzero mIsSection as true, while mIsMustOnline is returned raw.
	 */
	protected int mIsMustOnline;
	protected int mTriggerType;
	protected int mTriggerValue;
	/**
	 * Set only by doFinish and read by isFinished. It is separate from mState, which changes only
	 * through setQuestState.
	 */
	protected boolean mFinished = false;
	/**
	 * True for quest types 9, 16, 23 and 31. For those types getAward skips an assistant award so
	 * that tryAssitantAward can grant it later.
	 */
	protected boolean mDelayGetAward = false;

	protected int mState = NEW_STATE;
	protected int mQuestType;
	protected String mQuestID;
	protected String mQuestName;
	/**
	 * Kept as text because it is matched against progress values both as an exact string and, for
	 * numeric types, as a threshold.
	 */
	protected String mQuestFinishValue;
	protected String mParentQuestID;
	protected int mIsSection;
	protected int mGuideType;
	protected String mQuestDesc;
	/**
	 * Always three slots, filled by init. getAward and its log line read all three, so init must
	 * have succeeded first.
	 */
	protected QuestAward mQuestAwards[] = new QuestAward[3];
	protected boolean mIsDaily;

	/**
	 * Both values serve as award types in getAward. Value 7 is also a quest type, which
	 * isFinishedOnceTrig compares with equipment levels.
	 */
	public static final int MONEY_PRIZE_TYPE = 7;
	public static final int Z_MONEY_PRIZE_TYPE = 8;
	public static final int ADD_FRIEND_QUEST_TYPE = 10;
	public static final int HELP_FRIENT_HARVEST_QUEST_TYPE = 11;
	public static final int FIGHT_WITH_FRIENT_QUEST_TYPE = 23;
	public static final int FIGHT_WITH_BOSS = 31;
	public static final int GET_LUCKY_EGG = 32;
	public static final int ONE_KEY_EQUIP_SYNTHESIS = 33;
	public static final int ARMORY_FIGHT = 34;
	public static final int HU_SONG = 35;
	public static final int JIE_BIAO = 36;
	public static final int DAILY_SALARY = 37;
	public static final int DAILY_RESCUE_HELP = 38;
	public static final int DAILY_RESCUE_GET = 39;
	public static final int ASSISTENT_SKILL_LEVELUP = 40;

	public static final int USING_DRESS_UP = 41;
	/**
	 * Minimum row length that init accepts.
	 */
	public static final int USER_PARAMS_INDEX = 17;

	/**
	 * Values stored in mState; this class changes mState only through setQuestState.
	 */
	public static final int NEW_STATE = 0;
	public static final int TO_AWARD_STATE = 1;
	public static final int OPEN_STATE = 2;
	public static final int FINISHED_STATE = 3;

	/**
	 * Reads the row by position: 0 id, 1 type, 2 finish value, 3 parent id, 4 name, 5 to 10 three
	 * (award type, award value) pairs, 11 section flag, 12 trigger type, 13 trigger value, 14
	 * must-online flag, 15 guide type, 16 description, 17 daily flag. A short row returns false
	 * with the fields untouched, and a non-numeric number column throws NumberFormatException.
	 */
	public boolean init(Object[] obj) {
		boolean succ = true;
		if (obj.length < QuestBase.USER_PARAMS_INDEX) {
			succ = false;
		} else {
			mQuestID = obj[0].toString();
			mQuestType = Integer.parseInt(obj[1].toString());
			mQuestFinishValue = obj[2].toString();
			mParentQuestID = obj[3].toString();
			mQuestName = obj[4].toString();

			mQuestAwards[0] = new QuestAward(Integer.parseInt(obj[5].toString()), obj[6].toString());
			mQuestAwards[1] = new QuestAward(Integer.parseInt(obj[7].toString()), obj[8].toString());
			mQuestAwards[2] = new QuestAward(Integer.parseInt(obj[9].toString()), obj[10].toString());

			mIsSection = Integer.parseInt(obj[11].toString());
			mTriggerType = Integer.parseInt(obj[12].toString());
			mTriggerValue = Integer.parseInt(obj[13].toString());
			mIsMustOnline = Integer.parseInt(obj[14].toString());
			mGuideType = Integer.parseInt(obj[15].toString());
			mQuestDesc = obj[16].toString();
			// Needs a Boolean object here. Any other type throws ClassCastException, and null
			// throws NullPointerException on unboxing.
			mIsDaily = (Boolean) obj[17];
			// Marks the types whose assistant award is deferred. Every other type resets the flag,
			// so re-running init clears it.
			switch (mQuestType) {
			case 9:
			case 16:
			case QuestBase.FIGHT_WITH_FRIENT_QUEST_TYPE:
			case QuestBase.FIGHT_WITH_BOSS:
				mDelayGetAward = true;
				break;
			default:
				mDelayGetAward = false;
			}
		}
		return succ;
	}

	/**
	 * If cloning fails, the exception is ignored and null is returned.
	 */
	@Override
	public QuestBase clone() {
		Object o = null;
		try {
			o = super.clone();
		} catch (CloneNotSupportedException e) {

		}
		return (QuestBase) o;
	}

	public boolean isDaily() {
		return mIsDaily;
	}

	/**
	 * Tests whether the goal is already met by current game state rather than by an event. It
	 * returns the result without calling doFinish, so mFinished is unchanged, and unlisted types
	 * return false.
	 */
	public boolean isFinishedOnceTrig() {
		boolean succ = false;
		switch (mQuestType) {
		case 1:
			// For type 1, mQuestFinishValue is an equipment string id, and every stored equip with
			// that id is scanned.
			ArrayList<Equip> equips = GameContext.getEquipDatabase().getEquipsByStrinId(mQuestFinishValue);
			// finished once such an equip belongs to neither the system (10000) nor this user
			for (Equip e : equips) {
				if (e.getUserId() != 10000 && e.getUserId() != GameContext.getUser().getID()) {
					succ = true;
					break;
				}
			}
			break;
		// Met when any assistant's skill level reaches the number in mQuestFinishValue. For
		// example, finish value 3 and an assistant at level 4 gives true.
		case QuestBase.ASSISTENT_SKILL_LEVELUP: {
			int skillLevel = Integer.parseInt(mQuestFinishValue);
			ArrayList<AssistantFigure> assistants = GameContext.getAssistantsDatabase().getAssistantFigures();
			for (AssistantFigure assistant : assistants) {
				if (skillLevel <= assistant.getmSkillLevel()) {
					succ = true;
					break;
				}
			}
			break;
		}
		// Compares with the level of each equip in the user's package, not in the equip database.
		case QuestBase.MONEY_PRIZE_TYPE: {
			int need = Integer.parseInt(mQuestFinishValue);
			List<Equip> equip = GameContext.getUser().getGamePackage().getEqiups();
			for (Equip e : equip) {
				if (need <= e.getLevel()) {
					succ = true;
					break;
				}
			}
			break;
		}
		// Types 24 to 29 each compare one building's current level with the finish value: 24 bank,
		// 25 barrack, 26 farm, 27 peachGarden, 28 market, 29 citywall.
		case 24:
			if (BuildingFacade.getInstance().getBuilding(BuildingType.bank).getCurrentLevel() >= Integer
					.parseInt(mQuestFinishValue)) {
				succ = true;
			}
			break;
		case 25:
			if (BuildingFacade.getInstance().getBuilding(BuildingType.barrack).getCurrentLevel() >= Integer
					.parseInt(mQuestFinishValue)) {
				succ = true;
			}
			break;
		case 26:
			if (BuildingFacade.getInstance().getBuilding(BuildingType.farm).getCurrentLevel() >= Integer
					.parseInt(mQuestFinishValue)) {
				succ = true;
			}
			break;
		case 27:
			if (BuildingFacade.getInstance().getBuilding(BuildingType.peachGarden).getCurrentLevel() >= Integer
					.parseInt(mQuestFinishValue)) {
				succ = true;
			}
			break;
		case 29:
			if (BuildingFacade.getInstance().getBuilding(BuildingType.citywall).getCurrentLevel() >= Integer
					.parseInt(mQuestFinishValue)) {
				succ = true;
			}
			break;
		case 28:
			if (BuildingFacade.getInstance().getBuilding(BuildingType.market).getCurrentLevel() >= Integer
					.parseInt(mQuestFinishValue)) {
				succ = true;
			}
			break;
		// Type 20 uses the main avatar's attack score.
		case 20: {
			int needVal = Integer.parseInt(mQuestFinishValue);
			int current = GameContext.getUser().getAvatarFigure().getAtkScore();
			if (needVal <= current) {
				succ = true;
			}
			break;
		}
		// Type 4 compares with each assistant's quality.
		case 4: {
			int needVal = Integer.parseInt(mQuestFinishValue);
			ArrayList<AssistantFigure> assistants = GameContext.getAssistantsDatabase().getAssistantFigures();
			for (AssistantFigure assistantFigure : assistants) {
				if (needVal <= assistantFigure.getQuanlity()) {
					succ = true;
					break;
				}
			}
			break;
		}
		default:
			succ = false;
		}
		return succ;
	}

	/**
	 * Expects params[0] as the numeric event type and params[1] as its value. Both are read by the
	 * log line first, so an array shorter than two throws. Returns true only when this call
	 * finished the quest.
	 */
	@Override
	public boolean checkQuest(String[] params) {
		boolean succ = false;

		AndLog.d(TAG, getClass().getSimpleName() + " checkQuest(), params: {" + params[0] + ", " + params[1]
				+ "}\n while {" + mQuestType + ", " + mQuestFinishValue + "} needed");

		int type = Integer.parseInt(params[0]);
		String value = params[1];
		// Daily quests count progress only while the client is connected; other quests count it
		// offline too.
		if (mQuestType == type && (!mIsDaily || GameContext.getClient().isConnected())) {
			// An exact text match finishes any type, including types with no case below, such as
			// 1, 10, 11 and 23, which finish only this way.
			if (mQuestFinishValue.equals(value)) {
				succ = doFinish();
			} else {
				// Otherwise numeric types finish once the reported value reaches the threshold.
				// For example, type 3 with finish value "10" and params {"3", "12"} gives 10 <=
				// 12, so doFinish runs; with "8" nothing happens. Types 5, 6, 9 and 31 to 39
				// finish on any value of the matching type.
				int needval, acturalval;
				switch (mQuestType) {
				case 3:
					// Only this case trims the stored value before parsing.
					needval = Integer.parseInt(mQuestFinishValue.trim());
					acturalval = Integer.parseInt(value);
					AndLog.d(TAG, "avatar level up, need=" + needval + ", actual=" + acturalval);
					if (needval <= acturalval) {
						succ = doFinish();
					}
					break;
				case 4:
					needval = Integer.parseInt(mQuestFinishValue);
					acturalval = Integer.parseInt(value);
					if (needval <= acturalval) {
						succ = doFinish();
					}
					break;
				case 5:
				case 6:
					succ = doFinish();
					break;
				case 9:
					succ = doFinish();
					break;
				case QuestBase.MONEY_PRIZE_TYPE:
					needval = Integer.parseInt(mQuestFinishValue);
					acturalval = Integer.parseInt(value);
					if (needval <= acturalval) {
						succ = doFinish();
					}
					break;
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29: {
					needval = Integer.parseInt(mQuestFinishValue);
					acturalval = Integer.parseInt(value);
					if (needval <= acturalval) {
						succ = doFinish();
					}
					break;
				}
				case QuestBase.FIGHT_WITH_BOSS:
					succ = doFinish();
					break;
				case QuestBase.GET_LUCKY_EGG:
					succ = doFinish();
					break;
				case QuestBase.ONE_KEY_EQUIP_SYNTHESIS:
					succ = doFinish();
					break;
				case QuestBase.ARMORY_FIGHT:
					succ = doFinish();
					break;
				case QuestBase.HU_SONG:
				case QuestBase.JIE_BIAO:
					succ = doFinish();
					break;
				case QuestBase.DAILY_RESCUE_HELP:
				case QuestBase.DAILY_SALARY:
				case QuestBase.DAILY_RESCUE_GET:
					succ = doFinish();
					break;
				case QuestBase.ASSISTENT_SKILL_LEVELUP:
					needval = Integer.parseInt(mQuestFinishValue);
					acturalval = Integer.parseInt(value);
					if (needval <= acturalval) {
						succ = doFinish();
					}
					break;
				case 20: {
					needval = Integer.parseInt(mQuestFinishValue);
					acturalval = Integer.parseInt(value);
					if (needval <= acturalval) {
						succ = doFinish();
					}
					break;
				}
				}
			}
		}
		// Also false when the type differs or a daily quest is offline.
		return succ;
	}

	public String getQuestID() {
		return mQuestID;
	}

	public int getQuestState() {
		return mState;
	}

	/**
	 * No range check, so any int is stored, not only the four state constants.
	 */
	public void setQuestState(int state) {
		mState = state;

	}

	public boolean isSectionQuest() {
		return mIsSection != 0;
	}

	public int getTriggerType() {
		return mTriggerType;
	}

	public int isMustOnline() {
		return mIsMustOnline;
	}

	public int getGuideType() {
		return mGuideType;
	}

	public boolean isDelayGetAward() {
		return mDelayGetAward;
	}

	public int getTriggerValue() {
		return mTriggerValue;
	}

	public String getFinishValue() {
		return mQuestFinishValue;
	}

	public String getQuestName() {
		return mQuestName;
	}

	/**
	 * Always returns true; calling it again keeps the flag set.
	 */
	public boolean doFinish() {
		mFinished = true;
		return mFinished;
	}

	/**
	 * Applies the three awards in slot order and always returns true. A non-numeric award value
	 * throws NumberFormatException, which stops the later awards and leaves earlier ones applied.
	 */
	public boolean getAward() {
		AndLog.d(TAG, "getting award, types=" + mQuestAwards[0].getAwardType() + ", " + mQuestAwards[1].getAwardType()
				+ ", " + mQuestAwards[2].getAwardType());
		for (int i = 0; i < mQuestAwards.length; i++) {
			switch (mQuestAwards[i].getAwardType()) {
			// Food is added only while below GameContext.foodMax. At or over the cap a toast is
			// shown and the offset is zero, yet the update event still carries the full award
			// value.
			case 1: {
				int curFood = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
				AndLog.d(TAG, "curFood=" + curFood);
				AndLog.d(TAG, "GameContext.foodMax=" + GameContext.foodMax);
				if (curFood >= GameContext.foodMax) {
					GameContext.toast("粮草已达到上限");
					GameResourceProxy.getInstance().offset(GameResourceType.food, 0);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,
							mQuestAwards[i].getAwardValue(), 0, 0, 0);
				} else {
					GameResourceProxy.getInstance().offset(GameResourceType.food,
							Integer.parseInt(mQuestAwards[i].getAwardValue()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,
							mQuestAwards[i].getAwardValue(), 0, 0, 0);
				}
				break;
			}
			// Each resource event has four value slots: food goes in the first, army the second,
			// gold the third, and money and zmoney both the fourth.
			case 2:
				GameResourceProxy.getInstance().offset(GameResourceType.gold,
						Integer.parseInt(mQuestAwards[i].getAwardValue()));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, 0,
						mQuestAwards[i].getAwardValue(), 0);
				break;
			// Experience is added in two places, the stored user attributes and the live avatar,
			// so both stay in step.
			case 3: {
				UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
				userDb.setAttrib(Player.Attrib.exp,
						userDb.getAttrib(Player.Attrib.exp) + Integer.parseInt(mQuestAwards[i].getAwardValue()));
				GameContext.getUser().getAvatarFigure().setAttrib(Player.Attrib.exp,
						GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.exp)
								+ Integer.parseInt(mQuestAwards[i].getAwardValue()));
				// Quest types 2, 9 and 23 get no exp update event.
				if (mQuestType != 2 &&
						mQuestType != 9 && mQuestType != QuestBase.FIGHT_WITH_FRIENT_QUEST_TYPE) {
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
				}
				break;
			}
			case 4:
				GameResourceProxy.getInstance().offset(GameResourceType.army,
						Integer.parseInt(mQuestAwards[i].getAwardValue()));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0,
						mQuestAwards[i].getAwardValue(), 0, 0);
				break;
			// Type 5 generates an equip from the award value, saves it, puts it in the package and
			// announces it.
			case 5: {
				Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable
						.generateEquip(mQuestAwards[i].getAwardValue(), false);
				GameContext.getEquipDatabase().saveEquip(equip);
				GameContext.getUser().getGamePackage().addEquip(equip);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, equip);
				break;
			}
			case 6: {
				// For delayed quests the assistant is granted only through a separate call to
				// tryAssitantAward.
				if (!isDelayGetAward()) {
					tryAssitantAward();
				}
				break;
			}
			case MONEY_PRIZE_TYPE:
				GameResourceProxy.getInstance().offset(GameResourceType.money,
						Integer.parseInt(mQuestAwards[i].getAwardValue()));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, 0, 0,
						mQuestAwards[i].getAwardValue());
				break;
			case Z_MONEY_PRIZE_TYPE:
				GameResourceProxy.getInstance().offset(GameResourceType.zmoney,
						Integer.parseInt(mQuestAwards[i].getAwardValue()));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, 0, 0,
						mQuestAwards[i].getAwardValue());
				break;
			// An unknown award type is logged and skipped, and the loop goes on.
			default:
				AndLog.e(TAG, "bad quest prize type=" + mQuestAwards[i].getAwardType());
			}
		}
		return true;
	}

	/**
	 * Builds a 515 by 331 dialog with the assistant's thumbnail and a congratulation text, and
	 * hands it to DialogQueue rather than showing it directly.
	 */
	private void showLevelUpCompleteDialog(AssistantFigure assistantFigure) {
		AndviewContainer mContent = new AndviewContainer(515, 331);

		FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(assistantFigure);
		avatarCard.setNationAndRank(assistantFigure);
		avatarCard.setPosition(35, 66);
		mContent.attachChild(avatarCard);

		Text mText = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.assistant_levelup_complete_content2, assistantFigure.getNickName()));
		mText.setPosition(190, 100);

		mContent.attachChild(mText);

		LRSGDialog dialog = new LRSGDialog(International.getString(R.string.good_lucky), mContent,
				International.getString(R.string.confirm), 515, 331);

		new LightEffect(10).setPosition(400, 240);

		// Both callbacks are empty, so closing the dialog triggers nothing else.
		dialog.setListener(new LRSGDialog.DialogListener() {
			@Override
			public void onOkClicked() {

			}

			@Override
			public void onDismissed() {
			}
		});
		DialogQueue.enqueue(dialog);
	}

	/**
	 * Acts only when the first award slot has type 6, and reads that slot's value as an assistant
	 * id. An assistant already at its maximum skill level is turned into cakes sent to the server.
	 * Otherwise a new assistant (quality 0) is recruited at quality 1 and skill level 1, or an
	 * owned one gains a skill level; in both of these cases the assistant is saved, marked with
	 * state 2 and announced through get_new_assistant.
	 */
	public void tryAssitantAward() {

		if (mQuestAwards[0].getAwardType() == 6) {
			AndLog.d(TAG, "try delay assistant award succ");
			int awardVal = Integer.parseInt(mQuestAwards[0].getAwardValue());
			AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
			AssistantFigure assistantFigure = mAssistantsDatabase.getAssistantFigureById(awardVal);
			AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
			if (assistantFigure.getmSkillLevel() >= mAssistantsTable
					.getAssistantMaxSkillLevel(assistantFigure.getType())) {
				// Slots follow server fields 10 to 13: chief at 0, murder at 1, famous at 2,
				// common at 3. Only the slot for this assistant's type is set, so a common
				// assistant gives {0, 0, 0, n}.
				int[] cakeNums = new int[4];
				switch (assistantFigure.getType()) {
				case common:
					// The cake count is looked up with awardVal, the assistant id, as its
					// argument.
					cakeNums[3] = mAssistantsTable.getCakeNumChangedBySkillLevel(awardVal);
					break;

				case famous:
					cakeNums[2] = mAssistantsTable.getCakeNumChangedBySkillLevel(awardVal);
					break;

				case murder:
					cakeNums[1] = mAssistantsTable.getCakeNumChangedBySkillLevel(awardVal);
					break;

				case chief:
					cakeNums[0] = mAssistantsTable.getCakeNumChangedBySkillLevel(awardVal);
					break;
				}
				assistantSkillLevelMaxChangeCakes(cakeNums);
				// Reports event type 5 with value -1. checkQuest finishes a type 5 quest on any
				// value, so this completes such quests.
				QuestManager.getInstance().checkQuests(new String[] { "5", "-1" });
			} else {
				boolean isNewAssistant = false;
				if (assistantFigure.getQuanlity() == 0) {
					assistantFigure.setQuanlity(1);
					assistantFigure.setmSkillLevel(1);
					assistantFigure.setIsShowEquips(true);
					isNewAssistant = true;
					// Up to five figures can be in the battle line, and the newcomer takes the
					// next order. For example, with 3 in line it gets order 3 and then swaps
					// places with the figure at index 2.
					int herosInWarNum = GameContext.getUser().getHerosInWarNum();
					if (herosInWarNum < 5) {
						assistantFigure.setOrderInWar(herosInWarNum);
						GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
						GameContext.getUser().switchOrder(assistantFigure,
								GameContext.getUser().getAvatarFigure(herosInWarNum - 1));

						int mHerosNum = GameContext.getUser().getHerosInWarNum();
						// Logs the line-up after the swap and changes no state.
						for (int i = 0; i < mHerosNum; i++) {
							AvatarFigure figure = GameContext.getUser().getAvatarFigure(i);
							if (figure.getUser().getID() != GameContext.getUser().getID()) {
								AndLog.d("AssistantsInfo", "GetAssistantName:" + ((AssistantFigure)figure).getNickName());
								AndLog.d("AssistantsInfo", "GetAssistantOrder:" + ((AssistantFigure)figure).getOrderInWar());
							}
							if (figure.getUser().getID() == GameContext.getUser().getID()) {
								AndLog.d("AssistantsInfo", "GetChiefName:" + figure.getUser().getNickName());
								AndLog.d("AssistantsInfo", "GetChiefOrder:" + figure.getUser().getChiefIndex());
							}
						}

					} else {
						// With the line full, the assistant is added in reserve with order -1.
						assistantFigure.setOrderInWar(-1);
						GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
					}
					mAssistantsDatabase.saveAssistant(assistantFigure);
					mAssistantsDatabase.changeAssistantState(assistantFigure, (byte) 2);
				} else {
					// An owned assistant goes up one level. Its skill experience comes from slot 2
					// of getNewSkillLevelInfo, which is 0.
					AndLog.d("Task System", "AssistantQuanty:" + assistantFigure.getQuanlity());
					int[] newLevelInfo = getNewSkillLevelInfo(assistantFigure, 1);
					assistantFigure.setmSkillLevel(newLevelInfo[1]);
					assistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);
					mAssistantsDatabase.saveAssistant(assistantFigure);
					mAssistantsDatabase.changeAssistantState(assistantFigure, (byte) 2);
				}
				// Only assistants in the battle line have quality and life, def, atk and army
				// copied to the user's stored assistant, which is found by the id of the figure's
				// user.
				if (assistantFigure.getOrderInWar() >= 0 && assistantFigure.getOrderInWar() < 5) {
					GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setQuanlity(assistantFigure.getQuanlity());
					GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life));
					GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.def, assistantFigure.getAttrib(Player.Attrib.def));
					GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.atk, assistantFigure.getAttrib(Player.Attrib.atk));
					GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID()).setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army));
				}
				AndLog.d(TAG, "IsNewAssistant:" + isNewAssistant);
				// Dispatched for both recruits and level-ups, with the isNewAssistant flag to tell
				// them apart.
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant,
						awardVal, mAssistantsTable.getAssistantCountry(awardVal),
						isNewAssistant ,false, assistantFigure);
			}
		}
	}

	/**
	 * Sends the four cake counts and does not wait for the reply. A send failure, a nonzero
	 * response code or no connection only logs and shows a toast, and no local change is undone.
	 */
	private void assistantSkillLevelMaxChangeCakes(int[] cakeNums) {
		Request mRequest = RequestFactory.createRequest(CommandID.assistant_skill_max_change_cakes);
		// The state object false is attached to the request; the callbacks here do not read it.
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10, cakeNums[0]));
		mRequest.addField(new Field((byte) 11, cakeNums[1]));
		mRequest.addField(new Field((byte) 12, cakeNums[2]));
		mRequest.addField(new Field((byte) 13, cakeNums[3]));

		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction t) {
				AndLog.d(TAG, "同步蛋糕失败");
				GameContext.toast("同步蛋糕失败！");
			}

			@Override
			public void onResponseReceived(Transaction t) {
				Response mResponse = t.getResponse();
				byte mResponseCode = mResponse.getField(FieldType.ResponseCode).getByte();
				if (mResponseCode != 0) {
					AndLog.d(TAG, "同步蛋糕失败！");
					GameContext.toast("同步蛋糕失败！");
					return;
				}
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e1) {
			e1.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}

	/**
	 * Returns a four-slot array: slot 0 the current skill level, slot 1 one above it, slot 2 zero
	 * and slot 3 one. For example, level 4 gives {4, 5, 0, 1}.
	 */
	private int[] getNewSkillLevelInfo(AssistantFigure assistantFigure, int expNum) {
		SkillExperenceTable skillExperenceTable = GameContext.getConfigTableFacade().skillExperenceTable;
		skillExperenceTable.getExperenceToNextLevel(assistantFigure.getmSkillLevel(),
				assistantFigure.getType());

		int[] newLevelAndExp = new int[4];
		newLevelAndExp[0] = assistantFigure.getmSkillLevel();
		newLevelAndExp[1] = assistantFigure.getmSkillLevel() + 1;
		newLevelAndExp[3] = 1;
		return newLevelAndExp;
	}

	public String getQuestDescript() {
		return mQuestDesc;
	}

	public String getParentQuestID() {
		return mParentQuestID;
	}

	/**
	 * Returns the internal array itself, so a caller's changes affect this quest and any clone
	 * that shares it.
	 */
	public QuestAward[] getQuestAwards() {
		return mQuestAwards;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public int getQuestType() {
		return mQuestType;
	}

	/**
	 * Lists only id, name, type and the daily flag, not awards or state.
	 */
	@Override
	public String toString() {
		return "id=" + mQuestID + ", name=" + mQuestName + ", type=" + mQuestType + ", daily=" + mIsDaily;
	}

}
