/*
 * An 800x480 overlay that shows one assistant's picture beside a SkillInfoShowInFightView panel
 * and works out that assistant's skill damage values. The constructor builds the mask and the info
 * panel but does not attach them. Each showAssistantSkill call detaches the previous mask, picture
 * and panel, swaps the texture, then attaches them again. The int overload stores the assistant ID
 * and skill level that getSkillDemage reads, so it must run before damage is asked for. Placement
 * depends on whether this view shows the player's side: enemy pictures are flipped horizontally
 * and placed from the right edge.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;

import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;

public class AssistantSkillShow extends AndviewContainer {
	private Sprite mAssistantSprite;
	private SkillInfoShowInFightView mSkillInfo;
	private Rectangle mMaskRectangle;
	private ResourceFacade mResource;
	private AssistantsTable mAssistantsTable;
	private SkillAndPropTable mSkillAndPropTable;
	private StageConfigDatabase mStageConfigDatabase;
	/**
	 * Set from the int overload of showAssistantSkill; the avatar overload sets it to -1.
	 */
	private int mCurrentAssistantID = 1;
	private int mAssistantLevel = 0;
	/**
	 * Name of the texture the current picture uses; an empty value means this view has not loaded
	 * one yet, so nothing is unloaded on the first show.
	 */
	private String mCGName = "";
	private boolean mIsInFight = false;
	private boolean mIsFromAssistantGroup = false;
	private boolean mIsSelfTeam;
	private int mSkillLevel = 0; // 副将本身技能等级，计算伤害需要用

	public AssistantSkillShow(boolean isSelfTeam, boolean isInFight, boolean isFromAssistantGroup) {
		super(800, 480);

		this.mIsSelfTeam = isSelfTeam;
		this.mIsInFight = isInFight;
		this.mIsFromAssistantGroup = isFromAssistantGroup;
		this.mResource = GameContext.getResourceFacade();
		this.mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		this.mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		this.mStageConfigDatabase = GameContext.getStageConfigDatabase();

		initBg();
		initSkillInfo();
	}

	/**
	 * The player's side gets a full-screen mask; the enemy mask is 690 wide starting at x=110,
	 * which leaves the leftmost 110 pixels unshaded.
	 */
	private void initBg() {
		if (this.mIsSelfTeam) {
			this.mMaskRectangle = new Rectangle(0, 0, 800, 480);
			this.mMaskRectangle.setColor(0, 0, 0, .5F);
		} else {
			this.mMaskRectangle = new Rectangle(0, 0, 690, 480);
			this.mMaskRectangle.setColor(0, 0, 0, .5F);
			this.mMaskRectangle.setPosition(110, 0);
		}
	}

	/**
	 * The panel sits on the right for the player's side and on the left for the enemy, opposite
	 * the picture. It is registered for touches here, once, even though it is attached only when
	 * shown.
	 */
	private void initSkillInfo() {
		this.mSkillInfo = new SkillInfoShowInFightView(mIsInFight, mIsFromAssistantGroup);
		if (this.mIsSelfTeam) {
			this.mSkillInfo.setPosition(460, -17);
		} else {
			this.mSkillInfo.setPosition(41, -17);
		}

		registerTouchArea(this.mSkillInfo);
	}

	/**
	 * 展示副将技能
	 * 
	 * @param assistantID
	 *            英雄ID
	 * @param assistantLevel
	 *            英雄等级
	 * @param skillLevel
	 *            英雄技能等级
	 * @param skillExp
	 *            英雄技能经验
	 * @param isFromStage
	 *            是否来源于闯关
	 * @param isPreview
	 *            是否为预览
	 */
	public void showAssistantSkill(int assistantID, int assistantLevel, int skillLevel, int skillExp, boolean isFromStage, boolean isPreview) {
		// Levels below 1 are raised to 1 so that the (level - 1) * increase step in getSkillDemage
		// never goes negative.
		if (skillLevel < 1) {
			skillLevel = 1;
		}
		// A screen-sized AnimButton is centred, attached and registered for touches before the
		// other children, so it lies under them.
		AnimButton animButton = new AnimButton(800, 480);
		animButton.setPosition(getWidth() / 2 - animButton.getWidth() / 2, getHeight() / 2 - animButton.getHeight() / 2);
		this.attachChild(animButton);
		registerTouchArea(animButton);

		if (this.mMaskRectangle != null) {
			this.mMaskRectangle.detachSelf();
		}
		if (this.mAssistantSprite != null) {
			this.mAssistantSprite.detachSelf();
		}
		if (this.mSkillInfo != null) {
			this.mSkillInfo.detachSelf();
		}

		// Stage NPCs take their picture name from the stage config database; other assistants take
		// it from the assistants table.
		String cgName;
		if (isFromStage) {
			cgName = GameContext.getStageConfigDatabase().getCG(assistantID);
		} else {
			cgName = this.mAssistantsTable.getAssistantCG(assistantID);
		}

		// The old texture is unloaded only when a different picture replaces it, so showing the
		// same assistant again keeps its texture loaded.
		if (!this.mCGName.equals("") && !this.mCGName.equals(cgName)) {
			this.mResource.unloadTexture(this.mCGName);
		}

		this.mCurrentAssistantID = assistantID;
		this.mAssistantLevel = assistantLevel;
		this.mSkillLevel = skillLevel;
		this.mCGName = cgName;

		this.mAssistantSprite = new Sprite(0, 0, this.mResource.getTextureRegion(this.mCGName));
		if (this.mIsSelfTeam) {
			this.mAssistantSprite.setPosition(this.mAssistantsTable.getAssistantCGX(assistantID), this.mAssistantsTable.getAssistantCGY(assistantID));
		} else {// 是敌人
			this.mAssistantSprite.setFlippedHorizontal(true);
			if (isFromStage) {
				int[] position = this.mStageConfigDatabase.getCGPosition(assistantID);
				// Mirrors the x offset from the right edge: with width 300 and offset 50 the
				// picture starts at 800 - 300 - 50 = 450.
				this.mAssistantSprite.setPosition(800 - this.mAssistantSprite.getWidth() - position[0], position[1]);
			} else {
				this.mAssistantSprite.setPosition(800 - this.mAssistantSprite.getWidth() - this.mAssistantsTable.getAssistantCGX(assistantID),
						this.mAssistantsTable.getAssistantCGY(assistantID));
			}
		}

		this.mSkillInfo.showAssistantSkillInfo(assistantID, assistantLevel, skillLevel, skillExp, isFromStage, isPreview, this.mIsSelfTeam);

		// Runs before the children are reattached, while the new sprite already has its final
		// position, which onShow uses as the end point of the slide.
		onShow();
		this.attachChild(this.mMaskRectangle);
		this.attachChild(this.mAssistantSprite);
		this.attachChild(this.mSkillInfo);
	}

	public void setSkillUpButtonVisible(boolean b) {
		mSkillInfo.setSkillUpButtonVisible(b);
	}

	/**
	 * 获取副将技能伤害数值总值
	 */
	public int getAssistantSkillHarmNum(int assistantID, int assistantSkillLevel, boolean isFromStage) {
		// The player's side always adds the group addition; an enemy adds the enemy addition
		// unless it comes from a stage, in which case it adds nothing.
		int skillAddtion = 0;
		if (mIsSelfTeam) {
			skillAddtion = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
		} else if (isFromStage) {
			skillAddtion = 0;
		} else {
			skillAddtion = GameContext.getEnemySkillAddition();
		}

		return mSkillInfo.getHarmNumTotal(assistantID, assistantSkillLevel, isFromStage, mIsSelfTeam) + skillAddtion;
	}

	/**
	 * 获取副将技能类型
	 */
	public int getAssistantSkillType(int assistantID, boolean isFromStage) {
		String skillStringID;
		if (isFromStage) {
			skillStringID = this.mStageConfigDatabase.getNpcSkillID(assistantID);
		} else {
			skillStringID = this.mAssistantsTable.getAssistantSkill(assistantID);
		}

		// Only the first entry of the skill's type array is returned.
		return this.mSkillAndPropTable.getType(skillStringID)[0];
	}

	/**
	 * 闯关中的副将
	 */
	public void showAssistantSkill(String avatarID, int assistantLevel) {
		if (this.mMaskRectangle != null) {
			this.mMaskRectangle.detachSelf();
		}
		if (this.mAssistantSprite != null) {
			this.mAssistantSprite.detachSelf();
		}
		if (this.mSkillInfo != null) {
			this.mSkillInfo.detachSelf();
		}

		String cgName = GameContext.getStageConfigDatabase().getCG(avatarID);
		if (!this.mCGName.equals("") && !this.mCGName.equals(cgName)) {
			this.mResource.unloadTexture(this.mCGName);
		}

		this.mCurrentAssistantID = -1;
		this.mAssistantLevel = assistantLevel;
		this.mCGName = cgName;

		this.mAssistantSprite = new Sprite(0, 0, this.mResource.getTextureRegion(this.mCGName));
		int[] position = GameContext.getStageConfigDatabase().getCGPosition(avatarID);
		// Both sides read their position from the stage config; only the enemy side is flipped and
		// mirrored from the right edge.
		if (this.mIsSelfTeam) {
			this.mAssistantSprite.setPosition(position[0], position[1]);
		} else {
			this.mAssistantSprite.setFlippedHorizontal(true);
			this.mAssistantSprite.setPosition(800 - this.mAssistantSprite.getWidth() - position[0], position[1]);
		}

		this.mSkillInfo.showAssistantSkillInfo(avatarID, assistantLevel);

		this.attachChild(this.mMaskRectangle);
		this.attachChild(this.mAssistantSprite);
		this.attachChild(this.mSkillInfo);
	}

	/**
	 * 获取英雄的ID
	 */
	public int getAssistantID() {
		return this.mCurrentAssistantID;
	}

	/**
	 * 获取英雄等级
	 */
	public int getAssistantLevel() {
		return this.mAssistantLevel;
	}

	/**
	 * 获取英雄技能等级
	 */
	public int getSkillLevel() {
		return this.mSkillLevel;
	}

	/**
	 * 获取英雄的技能伤害
	 * 
	 * @return skillDemages
	 */
	public int[][] getSkillDemage(boolean isFromStage) {
		String skillStringID;
		if (isFromStage) {
			skillStringID = this.mStageConfigDatabase.getNpcSkillID(this.mCurrentAssistantID);
		} else {
			skillStringID = this.mAssistantsTable.getAssistantSkill(this.mCurrentAssistantID);
		}

		AndLog.d("AssistantSkillShow", "skillStringID=" + skillStringID);
		if (this.mSkillAndPropTable.getReadType(skillStringID)[0] == -1) {
			return null;
		}

		int[][] skillDemages;
		int[] readType;
		int[] base;
		int[] increase;
		int[] target = this.mSkillAndPropTable.getTarget(skillStringID);
		int[] type = this.mSkillAndPropTable.getType(skillStringID);
		readType = this.mSkillAndPropTable.getReadType(skillStringID);
		base = this.mSkillAndPropTable.getBase(skillStringID);
		increase = this.mSkillAndPropTable.getIncrease(skillStringID);
		skillDemages = new int[readType.length][4];

		for (int i = 0; i < skillDemages.length; i++) {
			skillDemages[i][0] = target[i];
			skillDemages[i][1] = type[i];
			skillDemages[i][2] = readType[i];
			skillDemages[i][3] = base[i] + (this.mSkillLevel - 1) * increase[i];//等级从1开始
			if (this.mIsSelfTeam) {
				int[] skillTeachLevels = GameContext.getSkillTeachLevels(mCurrentAssistantID);
				// Element 2 of the teach levels acts as a percentage; the cast to int drops any
				// fraction.
				skillDemages[i][3] = (int) ((float) skillDemages[i][3] / 100f * skillTeachLevels[2]);

				int skillAddtion = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
				skillDemages[i][3] += skillAddtion;
			} else {
				int[] skillTeachLevels = GameContext.getEnemySkillTeachLevels(mCurrentAssistantID);
				skillDemages[i][3] = (int) ((float) skillDemages[i][3] / 100f * skillTeachLevels[2]);

				// Enemies from a stage get no enemy addition, the same rule
				// getAssistantSkillHarmNum uses.
				if (!isFromStage) {
					int skillAddtion = GameContext.getEnemySkillAddition();
					skillDemages[i][3] += skillAddtion;
				}
			}

			AndLog.d("AssistantSkillShow", "result[i][0]=" + i + "," + skillDemages[i][0]);
			AndLog.d("AssistantSkillShow", "result[i][1]=" + i + "," + skillDemages[i][1]);
			AndLog.d("AssistantSkillShow", "result[i][2]=" + i + "," + skillDemages[i][2]);
			AndLog.d("AssistantSkillShow", "result[i][3]=" + i + "," + skillDemages[i][3]);
		}
		return skillDemages;
	}

	/**
	 * Slides the picture and the panel in from 800 pixels off-screen to their current positions
	 * over 0.35 seconds. On the player's side the picture comes from the right and the panel from
	 * the left; for the enemy the directions are reversed.
	 */
	public void onShow() {
		MyMusicManager.getInstance().play(MyMusicManager.ASSISTANT_SKILL_PREVIEW_OPEN);

		if (this.mIsSelfTeam) {
			this.mAssistantSprite.registerEntityModifier(new MoveXModifier(.35F, this.mAssistantSprite.getX() + 800, this.mAssistantSprite.getX()));
			this.mSkillInfo.registerEntityModifier(new MoveXModifier(.35F, this.mSkillInfo.getX() - 800, this.mSkillInfo.getX()));
		} else {
			this.mSkillInfo.registerEntityModifier(new MoveXModifier(.35F, this.mSkillInfo.getX() + 800, this.mSkillInfo.getX()));
			this.mAssistantSprite.registerEntityModifier(new MoveXModifier(.35F, this.mAssistantSprite.getX() - 800, this.mAssistantSprite.getX()));
		}
	}

	/**
	 * Passes the listener on to the info panel, which owns the buttons.
	 */
	public void setButtonsListener(SkillInfoShowInFightView.SkillInfoViewListener listener) {
		this.mSkillInfo.setListener(listener);
	}
}
