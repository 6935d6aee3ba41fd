/*
 * Builds and updates a small card widget for one escort assistant hero. The card holds a framed
 * background, a clipped viewport with the hero avatar (or a placeholder image when there is no
 * figure), a life value, the name, a colored type bar and an optional star cost. The constructor
 * creates every child entity once through piecenHeroCard, and init later reuses those entities
 * through piecenHeroCardFromCache instead of building new ones. refresh and heroDie track whether
 * life has dropped to zero and show a defeat overlay, while setSkillEnable toggles four looping
 * glow sprites. The static createLife builds a floating life-change label that removes itself once
 * its animation ends.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.widget.ViewportStatic;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * 自己护送英雄卡
 */
public class SelfEscortHeroCard extends AndviewContainer {
	/**
	 * Shared by every card and by the static createLife for all texture lookups.
	 */
	private static ResourceFacade resource = GameContext.getResourceFacade();

	private ViewportStatic mViewport;
	private ChangeableText mHeroNameChangeableText;
	private NumberEntity mLegatusStarCountChangeableText;
	private ChangeableText mLifeChangeableText;
	private ChangeableText mHeroMark;
	private Sprite mEmptySprite;
	private Sprite attackSprite;
	private Sprite starPic;
	/**
	 * Five bars stacked at the same spot (3, 69); entries 1 to 4 match assistant types 0 to 3, and
	 * the build methods hide all of them before showing at most one.
	 */
	private AndviewContainer[] mHeroDescription = new AndviewContainer[5];
	private AndviewContainer heroOwenlife;
	private Sprite bottomDevideLine;
	private Sprite topDevideLine;
	private float[] bgcolor = { 21f, 21f, 21f, 0.62f };
	private AndviewContainer mBackGround;
	/**
	 * Sum of the star costs of the assistant's skill; stays 0 when there is no figure or no CG
	 * entry.
	 */
	private int star = 0;

	private boolean mSkillEnable = false;
	/**
	 * True when the assistant's CG entry is "-" or empty, and also forced true when the star sum
	 * is 0; hasSkill returns its negation.
	 */
	private boolean mDoNotHaveCg = true;
	private AvatarFigure mFigure;
	private AvatarSprite heroSprite;

	/**
	 * Starts as the attackScore constructor argument, later holds the life attribute set by init
	 * or refresh.
	 */
	private int mLife;
	private boolean mDied = false;
	private Text mEmptyText;
	private Sprite overSprite;

	private Sprite skillGlow1;
	private Sprite skillGlow2;
	private Sprite skillGlow3;
	private Sprite skillGlow4;

	/**
	 * Avatar offset inside the viewport, kept so resetAvatarSprite can restore it.
	 */
	private int posx = 0;
	private int posy = 0;

	private AndviewContainer mNonAssisContainer;

	private int width;
	private int height;
	private IEntityModifier skillGlow1Modifier;
	private IEntityModifier skillGlow2Modifier;
	private IEntityModifier skillGlow3Modifier;
	private IEntityModifier skillGlow4Modifier;

	public SelfEscortHeroCard(int pwidth, int pheight, AvatarSprite avaterSprite,
							  int attackScore, AvatarFigure figure) {
		super(pwidth, pheight);
		this.width = pwidth;
		this.height = pheight;

		mFigure = figure;
		heroSprite = avaterSprite;
		mLife = attackScore;

		// Star costs are summed only for assistants with a CG entry, e.g. costs {2, 3} give star =
		// 5.
		if (mFigure != null) {
			String cg = GameContext.getConfigTableFacade().AssistantsTable
					.getAssistantCG((int) mFigure.getUser().getID());
			mDoNotHaveCg = cg.equals("-") || cg.length() == 0;
			if (!mDoNotHaveCg) {
				String skillID = GameContext.getConfigTableFacade().AssistantsTable
						.getAssistantSkill((int) mFigure.getUser().getID());
				int[] starCosts = GameContext.getConfigTableFacade().SkillAndPropTable
						.getStarCost(skillID);
				for (int i = 0; i < starCosts.length; i++) {
					star += starCosts[i];
				}
			}

		}

		// Must run after star and mDoNotHaveCg are set, because it builds the star NumberEntity
		// from star and hides the star display when either check fails.
		piecenHeroCard();

		mEmptyText = new Text(0, 0, ResourceFacade.font_yellow_15,
				International.getString(R.string.no_assistant));
		// Centers the text on x = 45, e.g. a 40-wide text lands at x = 25.
		mEmptyText.setPosition(45 - mEmptyText.getWidth() / 2, 69);
		this.attachChild(mEmptyText);
		mEmptyText.setVisible(false);

		// Glow sprites are only built when a figure exists; init builds them later if this card
		// starts empty.
		if (mFigure == null) {
			mEmptyText.setVisible(true);
		} else {
			// 初始化 可释放技能 Modifier
			initModifierForSkillReady();
		}

	}

	/**
	 * 初始化 护送英雄 卡-hero
	 */
	public void init(AvatarSprite avaterSprite, int life, AvatarFigure figure) {
		mFigure = figure;
		heroSprite = avaterSprite;
		mLife = life;
		// Reset so that the next setSkillEnable(true) counts as a change and plays the sound and
		// glow again.
		mSkillEnable = false;
		if (mEmptyText != null)
			mEmptyText.setVisible(false);
		if (overSprite != null)
			overSprite.setVisible(false);

		// Clearing the skill flag and star sum keeps a reused card from showing the previous
		// assistant's skill when the new figure is null or has no CG.
		mDoNotHaveCg = true;
		AndLog.d("herocard", life + "");

		mDied = false;

		star = 0;

		if (mFigure != null) {
			String cg = GameContext.getConfigTableFacade().AssistantsTable
					.getAssistantCG((int) mFigure.getUser().getID());
			mDoNotHaveCg = cg.equals("-") || cg.length() == 0;
			if (!mDoNotHaveCg) {
				String skillID = GameContext.getConfigTableFacade().AssistantsTable
						.getAssistantSkill((int) mFigure.getUser().getID());
				int[] starCosts = GameContext.getConfigTableFacade().SkillAndPropTable
						.getStarCost(skillID);
				for (int i = 0; i < starCosts.length; i++) {
					star += starCosts[i];
				}
			}

		}

		// Reads mFigure, heroSprite, star and mDoNotHaveCg, so it has to follow the assignments
		// above.
		piecenHeroCardFromCache();

		if (mFigure == null) {
			if (mEmptyText == null) {
				mEmptyText = new Text(0, 0, ResourceFacade.font_yellow_15,
						International.getString(R.string.no_assistant));
				mEmptyText.setPosition(45 - mEmptyText.getWidth() / 2, 69);
				this.attachChild(mEmptyText);
			}
			mEmptyText.setVisible(true);
			mLifeChangeableText.setVisible(false);
			// cancelEnableAnimation touches all four glows; checking skillGlow1 alone works
			// because initModifierForSkillReady creates the four together.
			if (skillGlow1 != null)
				cancelEnableAnimation();
		} else {
			mEmptyText.setVisible(false);
			mLifeChangeableText.setText(mLife + "");
			mLifeChangeableText.setVisible(true);

			// 更新 可释放技能 Modifier
			if (skillGlow1 != null && skillGlow2 != null
					&& skillGlow3 != null && skillGlow4 != null) {
				// Existing glows are only hidden; they keep their looping modifiers, so they blink
				// in step again as soon as they are shown.
				skillGlow1.setVisible(false);
				skillGlow2.setVisible(false);
				skillGlow3.setVisible(false);
				skillGlow4.setVisible(false);
			} else {
				// First figure on a card that was built empty, so the glow sprites are created
				// now.
				initModifierForSkillReady();
			}
		}
	}

	public AvatarSprite getAvatarSprite() {
		return heroSprite;
	}

	/**
	 * Attaches four glow frames at (-10, -10), all hidden, each driven by its own endless alpha
	 * loop so the glow appears to cycle around the card.
	 */
	private void initModifierForSkillReady() {
		// 初始化 可释放技能 Modifier
		TextureRegion textRegion = resource.getTextureRegion("g01.png");
		skillGlow1 = new Sprite(0, 0, textRegion);
		skillGlow1.setPosition(-10, -10);

		this.attachChild(skillGlow1);
		skillGlow1.setVisible(false);

		TextureRegion textRegion02 = resource.getTextureRegion("g02.png");
		skillGlow2 = new Sprite(0, 0, textRegion02);
		skillGlow2.setPosition(-10, -10);
		this.attachChild(skillGlow2);
		skillGlow2.setVisible(false);
		TextureRegion textRegion03 = resource.getTextureRegion("g03.png");
		skillGlow3 = new Sprite(0, 0, textRegion03);
		skillGlow3.setPosition(-10, -10);
		this.attachChild(skillGlow3);
		skillGlow3.setVisible(false);
		TextureRegion textRegion04 = resource.getTextureRegion("g04.png");
		skillGlow4 = new Sprite(0, 0, textRegion04);
		skillGlow4.setPosition(-10, -10);

		this.attachChild(skillGlow4);
		skillGlow4.setVisible(false);

		// Each sequence lasts 0.8 s and holds alpha fixed in each step; glow 1 is opaque for 0 to
		// 0.2 s, glow 2 for 0.2 to 0.4 s, glow 3 for 0.4 to 0.6 s and glow 4 for 0.6 to 0.8 s, so
		// one frame shows at a time.
		IEntityModifier firstModifier = new SequenceEntityModifier(
				new AlphaModifier(0.2f, 1, 1), new AlphaModifier(0.6f, 0, 0));
		IEntityModifier secondModifier = new SequenceEntityModifier(
				new AlphaModifier(0.2f, 0, 0), new AlphaModifier(0.2f, 1, 1),
				new AlphaModifier(0.4f, 0, 0));
		IEntityModifier thirdModifier = new SequenceEntityModifier(
				new AlphaModifier(0.4f, 0, 0), new AlphaModifier(0.2f, 1, 1),
				new AlphaModifier(0.2f, 0, 0));
		IEntityModifier fourModifier = new SequenceEntityModifier(
				new AlphaModifier(0.6f, 0, 0), new AlphaModifier(0.2f, 1, 1));

		// Loops without a count repeat forever, so the glows keep cycling and setVisible alone
		// turns them on or off.
		skillGlow1Modifier = new LoopEntityModifier(firstModifier);
		skillGlow2Modifier = new LoopEntityModifier(secondModifier);
		skillGlow3Modifier = new LoopEntityModifier(thirdModifier);
		skillGlow4Modifier = new LoopEntityModifier(fourModifier);

		skillGlow1.registerEntityModifier(skillGlow1Modifier);
		skillGlow2.registerEntityModifier(skillGlow2Modifier);
		skillGlow3.registerEntityModifier(skillGlow3Modifier);
		skillGlow4.registerEntityModifier(skillGlow4Modifier);
	}

	/**
	 * 更新护送英雄 卡-hero
	 */
	public void refresh(AvatarFigure figure, boolean isOurArmyHero) {
		// Our own heroes use getTotalAttrib, others getAttrib; figure must not be null in either
		// branch.
		if (isOurArmyHero) {
			mLife = figure.getTotalAttrib(Player.Attrib.life);

			// Life of 0 or below marks the hero dead; heroDie registers a new scale animation, so
			// every refresh at zero life replays it.
			if (mLife <= 0) {

				mDied = true;
				heroDie();
			} else {
				mDied = false;
				if (overSprite != null)
					overSprite.setVisible(false);
			}

		} else {
			mLife = figure.getAttrib(Player.Attrib.life);
			if (mLife <= 0) {
				mDied = true;
				heroDie();
			} else {
				mDied = false;
				if (overSprite != null)
					overSprite.setVisible(false);
			}

		}
		// The life text is updated in every branch, including after death.
		mLifeChangeableText.setText(mLife + "");
	}

	/**
	 * Rebuilds the card's state on the entities that piecenHeroCard already created, swapping the
	 * viewport content instead of creating a new viewport.
	 */
	private void piecenHeroCardFromCache() {
		mHeroDescription[0].setVisible(false);
		mHeroDescription[1].setVisible(false);
		mHeroDescription[2].setVisible(false);
		mHeroDescription[3].setVisible(false);
		mHeroDescription[4].setVisible(false);
		mHeroMark.setVisible(false);

		if (mFigure != null) {
			attackSprite.setVisible(true);
			mHeroNameChangeableText.setVisible(true);
			mLegatusStarCountChangeableText.setVisible(true);
			starPic.setVisible(true);
			heroSprite.doAction(AvatarAction.stop);
			heroSprite.setFlippedHorizontal(true);
			posx = -33;
			posy = -5;
			heroSprite.setPosition(posx, posy);
			heroSprite.setScale(0.55f);

			if (mViewport != null) {
				mViewport.setContent(heroSprite, false);
			}

			// Assistant types 0 to 3 show bars 1 to 4; any other type leaves every bar hidden.
			switch (GameContext.getConfigTableFacade().AssistantsTable
					.getType((int) mFigure.getUser().getID())) {

			case 0:
				mHeroDescription[1].setVisible(true);
				break;
			case 1:
				mHeroDescription[2].setVisible(true);
				break;
			case 2:
				mHeroDescription[3].setVisible(true);
				break;
			case 3:
				mHeroDescription[4].setVisible(true);
				break;
			default:
				break;
			}

		} else {
			mLegatusStarCountChangeableText.setVisible(false);
			starPic.setVisible(false);
			attackSprite.setVisible(false);
			mHeroNameChangeableText.setVisible(false);

			mEmptySprite.setScaleCenter(0, 0);
			mEmptySprite.setScale(0.53f);
			mEmptySprite.setPosition(-15, -6);
			// Created here only when the card was first built with a figure; once it exists it is
			// reused.
			if (mNonAssisContainer == null) {
				mNonAssisContainer = new AndviewContainer(
						mEmptySprite.getWidth(), mEmptySprite.getHeight());
				mNonAssisContainer.attachChild(mEmptySprite);
			}
			if (mViewport != null) {
				mViewport.setContent(mNonAssisContainer, false);
			}

			mHeroDescription[1].setVisible(true);
		}
		heroOwenlife.setPosition(3, 4);

		// Pads the name with 5 - len spaces for names under 4 chars, e.g. len 2 gives 3 spaces,
		// and one space otherwise.
		if (mFigure != null) {
			int len = getHeroName().length();
			String blanks = " ";
			for (int i = 0; i < 4 - len; i++) {
				blanks += " ";
			}
			mHeroNameChangeableText.setText(getHeroName() + blanks);
			// A skill with zero total star cost is treated as no skill, so hasSkill returns false
			// for it.
			if (mDoNotHaveCg || star == 0) {
				mDoNotHaveCg = true;
				mLegatusStarCountChangeableText.setVisible(false);
				starPic.setVisible(false);

			} else {
				mLegatusStarCountChangeableText.setNumber(NumberEntity.Color.pink, star);
				starPic.setVisible(true);
			}
		} else {
			mLegatusStarCountChangeableText.setVisible(false);
			starPic.setVisible(false);
		}
	}

	/**
	 * Builds all child entities in order; later attachments draw on top, so the viewport sits
	 * above the background and the bars, lines and texts sit above the avatar.
	 */
	private void piecenHeroCard() {
		mBackGround = UiTools.getRect(width, height, "gfx/ui/whitegray3.png",
				"gfx/ui/whitegray3_x.png", "gfx/ui/whitegray3_y.png", bgcolor);

		attachChild(mBackGround);
		mEmptySprite = new Sprite(0, 0, resource
				.getTextureRegion("randomcharactor.png"));
		mHeroDescription[0] = UiTools.getThreePartsAndviewContainer(85, 19,
				"gfx/ui/red.png", "gfx/ui/red_x.png");
		mHeroDescription[0].setPosition(3, 69);
		mHeroDescription[1] = UiTools.getThreePartsAndviewContainer(85, 19,
				"gray1.png", "gray1_x.png");
		mHeroDescription[1].setPosition(3, 69);
		mHeroDescription[2] = UiTools.getThreePartsAndviewContainer(85, 19,
				"green.png", "green_x.png");
		mHeroDescription[2].setPosition(3, 69);
		mHeroDescription[3] = UiTools.getThreePartsAndviewContainer(85, 19,
				"blue.png", "blue_x.png");
		mHeroDescription[3].setPosition(3, 69);
		mHeroDescription[4] = UiTools.getThreePartsAndviewContainer(85, 19,
				"purple1.png", "purple1_x.png");
		mHeroDescription[4].setPosition(3, 69);

		mHeroDescription[0].setVisible(false);
		mHeroDescription[1].setVisible(false);
		mHeroDescription[2].setVisible(false);
		mHeroDescription[3].setVisible(false);
		mHeroDescription[4].setVisible(false);

		if (mFigure != null) {
			heroSprite.doAction(AvatarAction.stop);
			heroSprite.setFlippedHorizontal(true);
			posx = -33;
			posy = -5;
			heroSprite.setPosition(posx, posy);
			heroSprite.setScale(0.55f);
			// The viewport is 8 smaller than the card in each direction and centered, leaving a
			// 4-pixel margin around the clipped avatar.
			mViewport = new ViewportStatic(width - 8, height - 8, heroSprite,
					false);
			LayoutUtil.alignCenter(mViewport, getWidth(), getHeight());
			attachChild(mViewport);
			attachChild(mHeroDescription[0]);
			attachChild(mHeroDescription[1]);
			attachChild(mHeroDescription[2]);
			attachChild(mHeroDescription[3]);
			attachChild(mHeroDescription[4]);

			// Same type-to-bar mapping as piecenHeroCardFromCache.
			switch (GameContext.getConfigTableFacade().AssistantsTable
					.getType((int) mFigure.getUser().getID())) {

			case 0:
				mHeroDescription[1].setVisible(true);
				break;
			case 1:
				mHeroDescription[2].setVisible(true);
				break;
			case 2:
				mHeroDescription[3].setVisible(true);
				break;
			case 3:
				mHeroDescription[4].setVisible(true);
				break;
			default:
				break;
			}

		} else {
			mEmptySprite.setScaleCenter(0, 0);
			mEmptySprite.setScale(0.53f);
			mEmptySprite.setFlippedHorizontal(true);
			mEmptySprite.setPosition(-15, -6);

			mNonAssisContainer = new AndviewContainer(
					mEmptySprite.getWidth(), mEmptySprite.getHeight());
			mNonAssisContainer.attachChild(mEmptySprite);

			mViewport = new ViewportStatic(width - 8, height - 8,
					mNonAssisContainer, false);

			LayoutUtil.alignCenter(mViewport, getWidth(), getHeight());
			attachChild(mViewport);
			attachChild(mHeroDescription[0]);
			attachChild(mHeroDescription[1]);
			attachChild(mHeroDescription[2]);
			attachChild(mHeroDescription[3]);
			attachChild(mHeroDescription[4]);
			mHeroDescription[1].setVisible(true);
		}

		// Strip at the top of the card behind the attack icon and life text.
		heroOwenlife = UiTools.getThreePartsAndviewContainer(85, 19,
				"new_gray.png", "new_gray_x.png");
		heroOwenlife.setPosition(3, 4);
		attachChild(heroOwenlife);

		// The two divider lines at y = 67 and y = 22 frame the avatar area between the life strip
		// and the name strip.
		bottomDevideLine = new Sprite(3, 67, 85, 4, resource
				.getTextureRegion("whitegray3_line.png"));
		attachChild(bottomDevideLine);

		topDevideLine = new Sprite(3, 22, 85, 4, resource
				.getTextureRegion("whitegray3_line.png"));
		attachChild(topDevideLine);

		starPic = new Sprite(69, 70, 17, 16, resource
				.getTextureRegion("tb052.png"));
		// star is already computed by the constructor at this point, so the number starts with the
		// right value.
		mLegatusStarCountChangeableText = new NumberEntity(NumberEntity.Color.pink, star,
				false);
		mLegatusStarCountChangeableText.setScale(0.448f);
		mLegatusStarCountChangeableText.setPosition(50, 72);
		this.attachChild(mLegatusStarCountChangeableText);
		this.attachChild(starPic);

		mHeroMark = new ChangeableText(68, 70, ResourceFacade.font_yellow_15,
				"将");
		this.attachChild(mHeroMark);
		mHeroMark.setVisible(false);

		attackSprite = new Sprite(1, 2, 18, 18, GameContext
				.getResourceFacade().getTextureRegion("sumpower.png"));
		this.attachChild(attackSprite);

		// ChangeableText sizes its character buffer from the initial string, so the trailing
		// spaces reserve room for longer values set later.
		mLifeChangeableText = new ChangeableText(18, 3,
				ResourceFacade.font_yellow_15, getHeroHpCount()
				+ "                 ");
		this.attachChild(mLifeChangeableText);

		// Same reason: the long run of spaces reserves capacity for the names set by
		// piecenHeroCardFromCache and setName.
		mHeroNameChangeableText = new ChangeableText(4, 69,
				ResourceFacade.font_yellow_15, getHeroName()
				+ "                                         ");
		this.attachChild(mHeroNameChangeableText);
		if (mFigure != null) {
			attackSprite.setVisible(true);
			mLifeChangeableText.setVisible(true);
			int len = getHeroName().length();
			String blanks = " ";
			for (int i = 0; i < 4 - len; i++) {
				blanks += " ";
			}
			mHeroNameChangeableText.setVisible(true);
			// Same zero-star rule as in piecenHeroCardFromCache.
			if (mDoNotHaveCg || star == 0) {
				mDoNotHaveCg = true;
				mLegatusStarCountChangeableText.setVisible(false);
				starPic.setVisible(false);
			}
		} else {
			mLegatusStarCountChangeableText.setVisible(false);
			starPic.setVisible(false);
			attackSprite.setVisible(false);
			mLifeChangeableText.setVisible(false);
			mHeroNameChangeableText.setVisible(false);
		}

	}

	/**
	 * The new sprite is shown as is, without the scale, flip or offset applied to the previous
	 * one; resetAvatarSprite restores scale and offset.
	 */
	public void setHeroSprite(AvatarSprite spr) {
		this.heroSprite = spr;
		mViewport.setContent(spr, false);
	}

	public int getLife() {
		return mLife;
	}

	/**
	 * Empty for no figure; a nickname whose StringUtil length exceeds 8 is cut with
	 * getStringFromHanziString(name, 0, 6) and gets "..." appended.
	 */
	private String getHeroName() {
		String name = "";
		if (mFigure == null) {
			name = "";
		} else {
			name = mFigure.getUser().getNickName();
			int length = StringUtil.getStringLength(name);
			if (length > 8) {
				name = StringUtil.getStringFromHanziString(name, 0, 6);
				name += "...";
			}
		}

		return name;
	}

	private String getHeroHpCount() {
		int hpCount = mLife;
		return String.valueOf(hpCount);
	}


	public int getStarCost() {

		return star;
	}

	/**
	 * Acts only on a change, so the ready sound plays once per transition; relies on the glow
	 * sprites made by initModifierForSkillReady.
	 */
	public void setSkillEnable(boolean enable) {
		if (mSkillEnable != enable) {
			setSkillEnableAnimation(enable);
			mSkillEnable = enable;
		}
	}

	/**
	 * Creates the overlay once, centered, e.g. a 60-wide overlay on a 90-wide card sits at x = 15;
	 * each call scales it from 2 down to 1 around its center over 0.4 s.
	 */
	public void heroDie() {
		if (overSprite == null) {
			overSprite = new Sprite(0, 0,
					resource.getTextureRegion("zd_lose.png"));
			overSprite.setPosition((getWidth() / 2) - (overSprite.getWidth())
					/ 2, (getHeight() / 2) - (overSprite.getHeight()) / 2);
			this.attachChild(overSprite);
		}
		overSprite.setVisible(true);

		overSprite.registerEntityModifier(new ScaleAtModifier(0.4f, 2, 1,
				overSprite.getWidth() / 2, overSprite.getHeight() / 2));

		mDied = true;
	}


	/**
	 * An empty slot always counts as dead.
	 */
	public boolean isDied() {
		if (mFigure == null) {
			return true;
		} else {
			return mDied;
		}

	}

	/**
	 * An empty slot never has a skill; otherwise the CG and star checks decide.
	 */
	public boolean hasSkill() {
		if (mFigure == null) {
			return false;
		} else {
			return !mDoNotHaveCg;
		}
	}

	/**
	 * Life-change label that resetAvatarSprite detaches if it still has a parent.
	 */
	private AndviewContainer currentLifeView;

	/**
	 * Returns an unattached label that the caller must attach; with isAdd false the value is
	 * negated, e.g. (50, false) shows -50.
	 */
	public static AndviewContainer createLife(int lifeNum, boolean isAdd) {
		AndLog.d("battle", "life offset=" + lifeNum);
		if (!isAdd) {
			lifeNum *= -1;
		}
		Sprite mStarSprite = new Sprite(0, 0, resource
				.getTextureRegion("hp32.png"));
		NumberEntity mLifeNumber = new NumberEntity(1, lifeNum, true);
		// Width is the number width plus the icon width plus 10 spacing, and the height is 33.
		final AndviewContainer mContainer = new AndviewContainer(mLifeNumber
				.getWidth()
				+ mStarSprite.getWidth() + 10, 33);
		mLifeNumber.setPosition(0, 0);
		// The icon sits 4 pixels right of the number and is vertically centered on it.
		mStarSprite.setPosition(
				mLifeNumber.getX() + mLifeNumber.getWidth() + 4, mLifeNumber
						.getHeight()
						/ 2 - mStarSprite.getHeight() / 2);
		mContainer.attachChild(mLifeNumber);
		mContainer.attachChild(mStarSprite);

		// The label's horizontal center sits at x = 45 and its bottom edge at y = 86.
		float startX = 45 - mContainer.getWidth() / 2;
		float startY = 86 - mContainer.getHeight();
		mContainer.setPosition(startX, startY);

		// Waits 0.3 s, then over 1 s rises 30 pixels while fading from alpha 1 to 0.
		IEntityModifier modifierIcon = new SequenceEntityModifier(
				new DelayModifier(0.3f), new ParallelEntityModifier(
				new MoveByModifier(1f, 0, -30), new AlphaModifier(1f, 1, 0)));
		modifierIcon.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// 动画结束后移除
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						mContainer.detachSelf();
					}
				});
			}
		});
		mContainer.registerEntityModifier(modifierIcon);
		return mContainer;
	}

	/**
	 * The SKILL_READY sound plays only when the skill becomes enabled, not when it is disabled.
	 */
	private void setSkillEnableAnimation(boolean enable) {
		if (enable) {
			MyMusicManager.getInstance().play(MyMusicManager.SKILL_READY);
			showEnableAnimation();
		} else {
			cancelEnableAnimation();
		}
	}

	/**
	 * 显示可释放技能
	 */
	private void showEnableAnimation() {

		skillGlow1.setVisible(true);
		skillGlow2.setVisible(true);
		skillGlow3.setVisible(true);
		skillGlow4.setVisible(true);
	}

	/**
	 * 取消可释放技能
	 */
	private void cancelEnableAnimation() {
		skillGlow1.setVisible(false);
		skillGlow2.setVisible(false);
		skillGlow3.setVisible(false);
		skillGlow4.setVisible(false);
	}


	/**
	 * Restores the avatar's default scale, offset and stopped action; does nothing when no avatar
	 * is set.
	 */
	public void resetAvatarSprite(){
		if(this.heroSprite!=null){
			//重置平视大小
			this.heroSprite.setScale(0.55f);
			//重置平视位置
			this.heroSprite.setPosition(posx, posy);
			//重置动作
			this.heroSprite.doAction(AvatarAction.stop);
			//移除血量显示
			if (currentLifeView != null && currentLifeView.hasParent()){
				// Posted to the update thread like createLife's removal, and the field is checked
				// again inside because it may change before the runnable runs.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						if(currentLifeView!=null)
							currentLifeView.detachSelf();
					}
				});
			}
		}
	}


	/**
	 * The text must fit the buffer reserved when mHeroNameChangeableText was created.
	 */
	public void setName(String text) {
		mHeroNameChangeableText.setText(text);
	}
}
