/*
 * Builds a small card for a hero, or an empty placeholder when no figure is given. It shows the
 * avatar, a name label coloured by the assistant's type, the hero's life, and the total star cost
 * of the hero's skill. The constructor works out the star total from the config tables before
 * calling piecenHeroCard, because the star number entity is created from that total. When the hero
 * is another user's assistant whose equipment is not to be shown, the card draws the assistant's
 * default equipment in place of what it wears. haveSkillOrNot and getStarCost expose the skill
 * state to callers.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

public class EscortHeroCard extends AndviewContainer implements GameEventListener {

	private static final String TAG = "EscortHeroCard";

	private float[] bgcolor = { 21, 21, 21, 0.62f };

	/**
	 * Kept because piecenHeroCard sizes the background and the viewport from it; the viewport is
	 * width - 8 by height - 8.
	 */
	private int width;

	private int height;

	private AvatarFigure mAvatarFigure;

	private AvatarSprite mAvaterSprite;

	private Viewport mViewport;

	private AndviewContainer heroDescription;

	private AndviewContainer heroOwenlife;

	private ChangeableText mHeroNameChangeableText;

	private ChangeableText mLifeChangeableText;

	private Sprite topDevideLine;

	private Sprite bottomDevideLine;

	private Sprite blood;

	private NumberEntity mLegatusStarCountChangeableText;

	private Sprite starPic;

	private int mLife;

	private AndviewContainer mBackGround;

	private int star = 0;

	private ResourceFacade resource = GameContext.getResourceFacade();

	/**
	 * True when the assistant's CG entry equals "-". piecenHeroCard also sets it when the star
	 * total is 0, so after construction it means "no skill to show".
	 */
	private boolean mDoNotHaveCg = false;

	public EscortHeroCard(int width, int height, AvatarFigure avatarFigure, int life) {

		super(width, height);
		this.width = width;
		this.height = height;
		mAvatarFigure = avatarFigure;
		mLife = life;
		
		// Sums the star costs of the assistant's skill. For example, costs {2, 3} give star = 5.
		// With a null figure or no CG, star stays 0.
		if (avatarFigure != null) {
			mDoNotHaveCg = GameContext.getConfigTableFacade().AssistantsTable.getAssistantCG((int) avatarFigure.getUser().getID())
					.equals("-");
			if (!mDoNotHaveCg) {

				String skillID = GameContext.getConfigTableFacade().AssistantsTable.getAssistantSkill((int) avatarFigure.getUser()
						.getID());
				int[] starCosts = GameContext.getConfigTableFacade().SkillAndPropTable.getStarCost(skillID);

				for (int i = 0; i < starCosts.length; i++) {

					star += starCosts[i];
				}
			}
		}
		piecenHeroCard();

	}

	public AvatarFigure getAvatarFigure() {
		return this.mAvatarFigure;
	}

	private void piecenHeroCard() {

		mBackGround = UiTools.getRect(width, height, "gfx/ui/whitegray3.png", "gfx/ui/whitegray3_x.png", "gfx/ui/whitegray3_y.png",
				bgcolor);
		attachChild(mBackGround);
		if (mAvatarFigure != null) {
			AndLog.d(TAG, "uid=" + mAvatarFigure.getUser().getID());
			// Takes this branch only for an assistant that is not the current user's own figure
			// and whose equipment is hidden. The avatar is then rebuilt from the assistants
			// database with the configured default equipment.
			if (mAvatarFigure.getUser().getID() != GameContext.getUser().getID()
					&& !GameContext.getUser().getAssistant((int) mAvatarFigure.getUser().getID()).getIsShowEquips()) {

				AvatarFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(
						(int) mAvatarFigure.getUser().getID());

				AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
				// Entries are read by index: 0 for the head, 1 and 2 for the body, 3 for the
				// weapon and 4 for the horse. The table must therefore give at least five entries.
				String[] assistantHero = mTable.getAssistantDefaultEquip((int) mAvatarFigure.getUser().getID());

				// Each slot takes the default look, but copies the properties of any item already
				// in that slot. A missing slot keeps only the default.
				Equip eHead = new Equip((byte) 0, "", assistantHero[0], "");
				Equip head = assistantFigure.getEquip(AvatarFigure.Position.head);
				if (head != null) {
					eHead.copyPropertyFromEquip(head);
				}
				assistantFigure.changeWithoutDatabaseVary(eHead);

				Equip eBody = new Equip((byte) 1, "", assistantHero[1], assistantHero[2]);
				Equip body = assistantFigure.getEquip(AvatarFigure.Position.body);
				if (body != null) {
					eBody.copyPropertyFromEquip(body);
				}
				assistantFigure.changeWithoutDatabaseVary(eBody);

				Equip eWeapon = new Equip((byte) 3, "", assistantHero[3], "");
				Equip weapon = assistantFigure.getEquip(AvatarFigure.Position.weapon);
				if (weapon != null) {
					eWeapon.copyPropertyFromEquip(weapon);
				}
				assistantFigure.changeWithoutDatabaseVary(eWeapon);

				Equip eHorse = new Equip((byte) 2, "", assistantHero[4], "");
				Equip horse = assistantFigure.getEquip(AvatarFigure.Position.horse);
				if (horse != null) {
					eHorse.copyPropertyFromEquip(horse);
				}
				assistantFigure.changeWithoutDatabaseVary(eHorse);

				mAvaterSprite = new AvatarSprite(assistantFigure);
				mAvaterSprite.doAction(AvatarAction.stop);

			} else {

				mAvaterSprite = new AvatarSprite(mAvatarFigure);
				mAvaterSprite.doAction(AvatarAction.stop);
			}

			mAvaterSprite.setPosition(-50, -5);
			mAvaterSprite.setScale(0.55f);
			// The avatar is scaled to 0.55 and offset to (-50, -5) inside a viewport that is
			// centred on the card.
			mViewport = new Viewport(width - 8, height - 8, mAvaterSprite, false);
			LayoutUtil.alignCenter(mViewport, getWidth(), getHeight());
			attachChild(mViewport);

			String graway = "gray1.png";
			String grawayx = "gray1_x.png";

			// The assistant type selects the colour of the name strip behind the label. Any type
			// outside 0 to 3 keeps the gray1 default.
			switch (GameContext.getConfigTableFacade().AssistantsTable.getType((int) mAvatarFigure.getUser().getID())) {
			case 0:
				graway = "gray1.png";
				grawayx = "gray1_x.png";
				break;
			case 1:
				graway = "green.png";
				grawayx = "green_x.png";
				break;
			case 2:
				graway = "blue.png";
				grawayx = "blue_x.png";
				break;
			case 3:
				graway = "purple1.png";
				grawayx = "purple1_x.png";
				break;
			}
			heroDescription = UiTools.getThreePartsAndviewContainer(85, 19, graway, grawayx);
			heroDescription.setPosition(3, 69);
			attachChild(heroDescription);
			mHeroNameChangeableText = new ChangeableText(4, 69, ResourceFacade.font_yellow_15, getHeroName());
			attachChild(mHeroNameChangeableText);

		} else {
			// The placeholder scales from its top-left corner, so the 0.53 scale does not move it
			// away from the (-53, -6) offset.
			Sprite mEmptyHero = new Sprite(0, 0, resource.getTextureRegion("randomcharactor.png"));
			mEmptyHero.setScaleCenter(0, 0);
			mEmptyHero.setScale(0.53f);
			mEmptyHero.setPosition(-53, -6);
			AndviewContainer emptyAndviewContainer = new AndviewContainer(mEmptyHero.getWidth(), mEmptyHero.getHeight());
			emptyAndviewContainer.attachChild(mEmptyHero);
			mViewport = new Viewport(width - 8, height - 8, emptyAndviewContainer, false);
			LayoutUtil.alignCenter(mViewport, getWidth(), getHeight());
			attachChild(mViewport);

			heroDescription = UiTools.getThreePartsAndviewContainer(85, 19, "gray1.png", "gray1_x.png");
			heroDescription.setPosition(3, 69);
			attachChild(heroDescription);
		}
		// These parts are drawn for both cards: the life strip at y = 4 and the dividers at y = 22
		// and y = 67.
		heroOwenlife = UiTools.getThreePartsAndviewContainer(85, 19, "new_gray.png", "new_gray_x.png");
		heroOwenlife.setPosition(3, 4);
		attachChild(heroOwenlife);

		bottomDevideLine = new Sprite(3, 67, 85, 4, resource.getTextureRegion("whitegray3_line.png"));
		attachChild(bottomDevideLine);

		topDevideLine = new Sprite(3, 22, 85, 4, resource.getTextureRegion("whitegray3_line.png"));
		attachChild(topDevideLine);
		if (mAvatarFigure != null) {
			blood = new Sprite(1, 2, 18, 18, resource.getTextureRegion("hp32.png"));
			attachChild(blood);

			mLifeChangeableText = new ChangeableText(18, 3, ResourceFacade.font_yellow_15, getHeroHpCount());
			attachChild(mLifeChangeableText);
			mHeroNameChangeableText = new ChangeableText(4, 69, ResourceFacade.font_yellow_15, getHeroName());
			attachChild(mHeroNameChangeableText);

			starPic = new Sprite(69, 70, 17, 16, resource.getTextureRegion("tb052.png"));

			// The star total is shown scaled to 0.448 at (50, 72), next to the star icon at (69,
			// 70).
			mLegatusStarCountChangeableText = new NumberEntity(NumberEntity.Color.pink, star, false);
			mLegatusStarCountChangeableText.setScale(0.448f);
			mLegatusStarCountChangeableText.setPosition(50, 72);

			attachChild(mLegatusStarCountChangeableText);
			attachChild(starPic);

			// A hero with a CG but a star total of 0 is treated the same as one without a CG. Its
			// number is hidden and haveSkillOrNot returns false.
			if (mDoNotHaveCg || star == 0) {
				mDoNotHaveCg = true;
				mLegatusStarCountChangeableText.setVisible(false);
			}
		}
	}

	private String getHeroName() {

		String mPlayerNickname = mAvatarFigure.getUser().getNickName();

		// Names longer than 8 by StringUtil's measure are cut to the span from 0 to 6, and "..."
		// is added.
		if (StringUtil.getStringLength(mPlayerNickname) > 8) {// 超过四个字

			mPlayerNickname = StringUtil.getStringFromHanziString(mPlayerNickname, 0, 6);
			mPlayerNickname += "...";

		}
		return mPlayerNickname;

	}

	private String getHeroHpCount() {

		return String.valueOf(mLife);
	}

	/**
	 * Returns the summed skill star cost. It is 0 for an empty card or a hero without a CG.
	 */
	public int getStarCost() {

		return star;
	}

	/**
	 * Ignores every event; the card's content is fixed once it is built.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {

	}

	/**
	 * True only when a figure is present, the CG is not "-" and the star total is above 0.
	 */
	public boolean haveSkillOrNot() {

		return mAvatarFigure != null && !mDoNotHaveCg;
	}

}
