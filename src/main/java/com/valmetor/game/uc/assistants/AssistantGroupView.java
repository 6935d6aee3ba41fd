/*
 * Shows one assistant group as a row or grid of cards laid out for two to five assistants. Each
 * card has a name and a skill-level line; above them sit a two-line group title and two lines of
 * bonus text. A level of 1 or more counts as obtained and shows the colour card; otherwise the
 * card is the "_bw" grey image. refreshView rereads levels, swaps grey cards for colour ones and
 * recomputes the bonus from the lowest level in the group. It runs at construction and on a
 * get_new_assistant event for an assistant in this group. The constructor order matters: initBg
 * sets the ids, levels and positions that initText and initButton use, and initText creates the
 * texts that refreshView fills.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantGroupTable;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * 武将组条目
 * 
 */
public class AssistantGroupView extends AndviewContainer implements GameEventListener {

	/** 组中的武将ID */
	private int[] mAssistantIDs;
	/**
	 * Levels by assistant index, reloaded on every refresh.
	 */
	private int[] mSkillLevels;
	/**
	 * Card image base names, indexed like mAssistantIDs.
	 */
	private String[] mCGNames;

	/** 卡牌位置，初始化时减去OFFSET_X，OFFSET_Y转为相对坐标 */
	private float[][] mCardPositions;
	/** 高度 */
	private final static int HEIGHT = 372;
	/** 宽度 */
	private final static int WIDTH = 482;
	/** X坐标偏移量 */
	private final static int OFFSET_X = 273;
	/** Y坐标偏移量 */
	private final static int OFFSET_Y = 82;

	/** 组ID */
	private int mGroupID;

	/**
	 * Holds only the card sprites. It is attached first, so cards swapped in later still draw
	 * behind the texts and buttons attached to this view.
	 */
	private AndviewContainer mCardsContainer;
	/** 未获得的卡牌 */
	private Sprite[] mGrayCards;
	/** 已获得的卡牌 */
	private Sprite[] mColorCards;

	/**
	 * One 132x152 touch button per card, placed at that card's position.
	 */
	private AndButton3[] mCardTouchAreas;
	/** 文字,显示等级 */
	private ChangeableText[] mSkillLevelTexts;
	/**
	 * The two bonus lines, each with room for 50 characters.
	 */
	private ChangeableText mTitleText01;
	private ChangeableText mTitleText02;
	/** 父窗口 */
	private AssistantGroupSprite mParentSprite;
	/** 武将组表格 */
	private AssistantGroupTable mAssistantGroupTable;
	private AssistantsDatabase mAssistantsDatabase;
	private ResourceFacade mResource;

	public AssistantGroupView(int groupId, AssistantGroupSprite parentView) {
		super(WIDTH, HEIGHT);
		this.mParentSprite = parentView;
		this.mGroupID = groupId;
		this.mAssistantGroupTable = GameContext.getConfigTableFacade().assistantGroupTable;
		this.mAssistantsDatabase = GameContext.getAssistantsDatabase();
		this.mResource = GameContext.getResourceFacade();
		initBg();
		initText();
		initButton();
		refreshView();

		GameContext.getGameEventDispatcher().registerListener(this);
	}

	/** 创建卡牌容器和卡牌图 */
	private void initBg() {
		mCardsContainer = new AndviewContainer(WIDTH, HEIGHT);
		attachChild(mCardsContainer);
		mAssistantIDs = mAssistantGroupTable.getAssistantIDs(mGroupID);
		mSkillLevels = mAssistantsDatabase.getAssistantsLevels(mAssistantIDs);
		mCGNames = mAssistantGroupTable.getAssistantCGs(mGroupID);
		// 按武将数分配灰色和彩色卡牌数组，下标与武将对应，已获得的武将之后可由灰色换为彩色
		mGrayCards = new Sprite[mAssistantIDs.length];
		mColorCards = new Sprite[mAssistantIDs.length];
		// Positions are given in panel coordinates for 2 to 5 cards. Any other count leaves
		// mCardPositions null, and the loop below throws NullPointerException.
		switch (mAssistantIDs.length) {
		case 2:
			mCardPositions = new float[][] { { 339, 219 }, { 545, 219 } };
			break;
		case 3:
			mCardPositions = new float[][] { { 278, 219 }, { 444, 219 }, { 608, 219 }, };
			break;
		case 4:
			mCardPositions = new float[][] { { 344, 145 }, { 550, 145 }, { 344, 299 }, { 550, 299 }, };
			break;
		case 5:
			mCardPositions = new float[][] { { 371, 145 }, { 519, 145 }, { 295, 299 }, { 442, 299 }, { 590, 299 }, };
			break;
		}
		// 修正卡片坐标到相对坐标
		for (int i = 0; i < mAssistantIDs.length; i++) {
			// Converts the positions to view-relative coordinates. For example, {339, 219} becomes
			// {66, 137}.
			mCardPositions[i][0] -= OFFSET_X;
			mCardPositions[i][1] -= OFFSET_Y;
		}

		// 初始卡牌
		for (int i = 0; i < mSkillLevels.length; i++) {
			// 若已获得，则绘制彩图
			if (mSkillLevels[i] >= 1) {
				mColorCards[i] = new Sprite(0, 0, mResource.getTextureRegion((mCGNames[i] + ".png")));
				mColorCards[i].setPosition(mCardPositions[i][0], mCardPositions[i][1]);
				mCardsContainer.attachChild(mColorCards[i]);
			} else {
				mGrayCards[i] = new Sprite(0, 0, mResource.getTextureRegion(getGrayCGName(mCGNames[i])));
				mGrayCards[i].setPosition(mCardPositions[i][0], mCardPositions[i][1]);
				mCardsContainer.attachChild(mGrayCards[i]);
			}
		}
	}

	private void initButton() {
		mCardTouchAreas = new AndButton3[mAssistantIDs.length];
		for (int i = 0; i < mAssistantIDs.length; i++) {
			final int tempI = i;
			// tempI is a final copy of i, so each button reports its own card index.
			mCardTouchAreas[i] = new AndButton3(132, 152) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					assistantCardClicked(tempI);
				}
			};
			mCardTouchAreas[i].setPosition(mCardPositions[i][0], mCardPositions[i][1]);
			attachChild(mCardTouchAreas[i]);
			registerTouchArea(mCardTouchAreas[i]);
		}
	}
	/**
	 * @param index 点击哪个武将头像
	 */
	private void assistantCardClicked(int index) {
		// For an assistant not yet obtained, the panel opens at level 1, skill level 1 and
		// experience 0. Otherwise the database returns {level, skill level, skill experience}.
		int skillLevel =mSkillLevels[index];
		if (skillLevel<1) {
			mParentSprite.showAssistantSkill(mAssistantIDs[index], 1, 1, 0);
		}else {
			int[] levels = mAssistantsDatabase.getAssistantLevelAndSkillInfo(mAssistantIDs[index]);
			mParentSprite.showAssistantSkill(mAssistantIDs[index], levels[0],  levels[1],  levels[2]);
		}
	}

	private void initText() {
		String[] groupNames = getGroupNameSplited(mAssistantGroupTable.getGroupName(mGroupID));
		Text groupNameText01 = new Text(0, 0, ResourceFacade.font_white_18, groupNames[0]);
		Text groupNameText02 = new Text(0, 0, ResourceFacade.font_white_18, groupNames[1]);
		mTitleText01 = new ChangeableText(63, 6, ResourceFacade.font_yellow_15, "", 50);
		mTitleText02 = new ChangeableText(63, 29, ResourceFacade.font_yellow_15, "", 50);
		// Splits a 56-pixel band into three gaps around two lines. With a line height of 20,
		// offsetY = (56 - 40) / 3 = 5, so line one sits at y = 6 and line two at 6 + 20 + 5 - 1 =
		// 30. OFFSET_Y cancels out, and x centres on 301 - OFFSET_X = 28.
		int offsetY = (int) ((56 - (groupNameText01.getHeight() * 2)) / 3f);
		groupNameText01.setPosition(301 - groupNameText01.getWidth() / 2f - OFFSET_X, offsetY + OFFSET_Y
				- OFFSET_Y + 1);
		groupNameText02.setPosition(301 - groupNameText02.getWidth() / 2f - OFFSET_X, groupNameText01.getY()
				+ groupNameText01.getHeight() + offsetY - 1);

		attachChild(groupNameText01);
		attachChild(groupNameText02);
		attachChild(mTitleText01);
		attachChild(mTitleText02);

		mSkillLevelTexts = new ChangeableText[mAssistantIDs.length];
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		// 显示卡牌名字和等级
		for (int i = 0; i < mAssistantIDs.length; i++) {
			// The name background sits 8 px right of the card and 102 px down; the name and level
			// text centre on card x + 66.
			Sprite nameBgSprite = new Sprite(mCardPositions[i][0] + 8, mCardPositions[i][1] + 102,
					mResource.getTextureRegion("jxl07.png"));
			attachChild(nameBgSprite);
			Text assistantName = new Text(0, 0, ResourceFacade.font_white_18, mAssistantsTable
					.getAssistantName(mAssistantIDs[i]));
			assistantName.setPosition(mCardPositions[i][0] + 66 - assistantName.getWidth() / 2f,
					mCardPositions[i][1] + 102);
			attachChild(assistantName);

			// Left empty here; refreshView sets the text, with room for 15 characters.
			mSkillLevelTexts[i] = new ChangeableText(0, 0, ResourceFacade.font_yellow_15, "", 15);
			mSkillLevelTexts[i].setPosition(mCardPositions[i][0] + 66 - mSkillLevelTexts[i].getWidth() / 2f,
					mCardPositions[i][1] + 126);
			attachChild(mSkillLevelTexts[i]);
		}
	}

	/**
	 * 将一个字符串分成两半
	 */
	private String[] getGroupNameSplited(String oldName) {
		// The first part gets floor(length / 2) characters, so an odd length puts the extra
		// character in the second part. For example, 5 characters split into 2 and 3, and an empty
		// name gives two empty strings.
		int length = oldName.length() / 2;
		String[] result = new String[] { oldName.substring(0, length), oldName.substring(length, oldName.length()) };
		return result;
	}

	/**
	 * 获取灰色底图的名字
	 */
	private String getGrayCGName(String colorCGName) {
		String grayCGName = colorCGName + "_bw.png";
		return grayCGName;
	}

	public void refreshView() {
		mSkillLevels = mAssistantsDatabase.getAssistantsLevels(mAssistantIDs);
		for (int i = 0; i < mAssistantIDs.length; i++) {
			if (mSkillLevels[i] < 1) {
				// 若未获得，显示“技能：未获得”
				mSkillLevelTexts[i].setText(International.getString(R.string.skill) + "："
						+ International.getString(R.string.not_get));
			} else {
				// 显示技能等级，并换为彩色卡牌
				mSkillLevelTexts[i].setText(International.getString(R.string.skill) + "：LV" + mSkillLevels[i]);
				// A colour card is created only once and then kept, so a card never returns to
				// grey.
				if (mColorCards[i] == null) {
					if (mGrayCards[i] != null) {
						mGrayCards[i].detachSelf();
					}
					mColorCards[i] = new Sprite(0, 0, mResource.getTextureRegion((mCGNames[i] + ".png")));
					mColorCards[i].setPosition(mCardPositions[i][0], mCardPositions[i][1]);
					mCardsContainer.attachChild(mColorCards[i]);
				}

			}
			// Recentred after every setText because the text width changes.
			mSkillLevelTexts[i].setPosition(mCardPositions[i][0] + 66 - mSkillLevelTexts[i].getWidth() / 2f,
					mCardPositions[i][1] + 126);
		}

		// 刷新文字
		int rare = mAssistantGroupTable.getGroupRare(mGroupID);
		// 最高等级
		int maxLevelOfGroup = 0;
		// 按稀有度设置组的最高等级
		switch (rare) {
		case 1:
			maxLevelOfGroup = 7;
			break;
		case 2:
			maxLevelOfGroup = 7;
			break;
		case 3:
			maxLevelOfGroup = 10;
			break;
		case 4:
			maxLevelOfGroup = 15;
			break;
		}
		// The lowest level in the group, so any assistant not yet obtained makes it 0.
		// assistantNum counts levels above zero.
		int minLevel = mSkillLevels[0];
		int assistantNum = 0;
		for (int i = 0; i < mAssistantIDs.length; i++) {
			if (minLevel >= mSkillLevels[i]) {
				minLevel = mSkillLevels[i];
			}
			if (mSkillLevels[i] > 0) {
				assistantNum++;
			}
		}
		// From its use below, element 0 is the base bonus and element 1 is the increase per level.
		int[] demageNum = mAssistantGroupTable.getHarmBaseAndIncrease(mGroupID);
		int stringId = R.string.group_not_activited;
		// Skill types outside 1–5 keep the initial group_not_activited id as the type name.
		switch (mAssistantGroupTable.getSkillType(mGroupID)) {
		case 1:
			stringId = R.string.assistant_atk;
			break;
		case 2:
			stringId = R.string.assistant_def;
			break;
		case 3:
			stringId = R.string.assistant_hp;
			break;
		case 4:
			stringId = R.string.assistant_skill_demage;
			break;
		case 5:
			stringId = R.string.assistant_army;
			break;

		default:
			break;
		}
		String demageType = International.getString(stringId);
		// With base 10, increase 5, maximum 7 and lowest level 3, line one shows level 3 with a
		// total of 10 + 2 × 5 = 20, and line two shows level 4 adding 5. At a lowest level of 7 or
		// more, the total is 10 + 6 × 5 = 40 and line two shows the maximum.
		if (minLevel == 0) {
			mTitleText01.setText(International.getString(R.string.group_not_activited, assistantNum,
					mAssistantIDs.length));
			mTitleText02.setText(International.getString(R.string.group_demage_increase_addition, 1, demageType,
					demageNum[0]));
		} else if (minLevel >= maxLevelOfGroup) {
			mTitleText01.setText(International.getString(R.string.group_demage_increase_addition, maxLevelOfGroup,
					demageType, demageNum[0] + ((maxLevelOfGroup - 1) * demageNum[1])));
			mTitleText02.setText(International.getString(R.string.group_demage_max));
		} else {
			mTitleText01.setText(International.getString(R.string.group_demage_total_addition, minLevel, demageType,
					demageNum[0] + ((minLevel - 1) * demageNum[1])));
			mTitleText02.setText(International.getString(R.string.group_demage_increase_addition, minLevel + 1,
					demageType, demageNum[1]));

		}

	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.get_new_assistant) {
			// 只有当前武将组中有这个武将时，才更新界面
			int mNewAssistantId = (Integer) param[0];
			// Refreshes only when the new id belongs to this group; other groups' views ignore the
			// event.
			for (int i = 0; i < mAssistantIDs.length; i++) {
				if (mAssistantIDs[i] == mNewAssistantId) {
					refreshView();
				}
			}
			return;
		}
	}
}
