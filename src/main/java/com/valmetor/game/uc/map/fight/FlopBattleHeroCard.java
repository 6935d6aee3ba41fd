/*
 * A battle-scene card that shows one fighter: a portrait clipped in a viewport, the life count,
 * the name, a coloured bar picked by fighter type, and the star cost of the fighter's skill, plus
 * a looping four-sprite glow when that skill can be afforded. The constructor builds the whole
 * child tree once through piecenHeroCard, while init reuses a built card for another figure,
 * recomputes its state and calls piecenHeroCardFromCache, which only repositions and toggles
 * visibility. The card registers itself for game events: heal events refresh the life text and
 * star-count events switch the glow. attacked plays a shake, updates life, floats a damage number
 * made by createLife and marks death through heroDie. The flags mDied, mDoNotHaveCg, star and
 * mSkillEnable tie these paths together.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.widget.ViewportStatic;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.quest.QuestManager;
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
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

public class FlopBattleHeroCard extends AndviewContainer implements
		GameEventListener {

	/**
	 * Fetched once when the class loads and shared by every card; the static createLife also
	 * depends on it.
	 */
	private static ResourceFacade resource = GameContext.getResourceFacade();
	/**
	 * Glow sprites made by initModifierForSkillReady, stacked at one offset; their looping alpha
	 * modifiers keep running while hidden, so only visibility switches the glow on and off.
	 */
	private Sprite g01, g02, g03, g04;
	private IEntityModifier g01Modifier, g02Modifier, g03Modifier, g04Modifier;

	/**
	 * Clips the portrait, either the hero sprite or the empty placeholder container, to the card
	 * size minus 8 px; setContent swaps the content when the card is reused.
	 */
	private ViewportStatic mViewport;
	private ChangeableText mHeroNameChangeableText;
	private NumberEntity mLegatusStarCountChangeableText;
	private ChangeableText mLifeChangeableText;
	private ChangeableText mHeroMark;
	private Sprite mShouSprite,mGongSprite;
	/**
	 * Set by heroDie and by the death checks, and cleared only in init and in refresh for a living
	 * figure; isDied reports an empty card as dead whatever this holds.
	 */
	private boolean mDied;
	private Sprite mEmptySprite;
	private AndviewContainer mNonAssisContainer;
	private AndviewContainer mBackGround;
	private Sprite bottomDevideLine, topDevideLine;
	private AndviewContainer heroOwenlife;
	private Sprite blood, starPic;
	/**
	 * Five bars overlapping at (3, 69): index 0 marks the main avatar, indexes 1 to 4 match
	 * fighter types 0 to 3, and index 1 is also shown for an empty slot.
	 */
	private AndviewContainer mHeroDescription[] = new AndviewContainer[5];
	private Sprite overSprite;
	private float[] bgcolor = new float[] { 21, 21, 21, 0.62f };
	/**
	 * Sum of the skill's star costs; onEvent compares the current star count against it, and a sum
	 * of 0 hides the star display and counts as having no skill.
	 */
	private int star = 0;
	private boolean mSkillEnable = false;
	private boolean mSelected = false;
	private Text mEmptyText;
	/**
	 * True when the cg string is "-" or empty, or when skill display is forced off; hasSkill
	 * returns its negation and onEvent never lights the glow while it is true.
	 */
	private boolean mDoNotHaveCg = true; // 没有cg相当于技能不满
	private int width, height;
	private boolean isMainAvatarFigure;
	/**
	 * Portrait offset inside the viewport, chosen by side, kept so resetAvatarSprite can put the
	 * portrait back after animations move it.
	 */
	private int posx;
	private int posy;

	private AvatarFigure mFigure;
	private AvatarSprite heroSprite;
	private FightScene mFightScene;
	/**
	 * Last known life, written by attacked, refresh, setLife and the constructors, and shown
	 * through mLifeChangeableText.
	 */
	private int mLife;
	private boolean isOurArmyHero;

	/**
	 * Field values and the star sum must be set before piecenHeroCard runs, because it reads star
	 * and mDoNotHaveCg to decide whether the star indicator shows.
	 */
	public FlopBattleHeroCard(int width, int height, boolean isAvatarFigure,
			AvatarSprite avaterSprite, int life, boolean isOurArmyHero,
			FightScene fightScene,
			AvatarFigure player
	) {
		super(width, height);
		posx = posy = 0;

		// Registration lets onEvent receive heal and star-count events; onEvent returns at once
		// while the card has no figure.
		GameContext.getGameEventDispatcher().registerListener(this);

		this.width = width;
		this.height = height;
		this.isMainAvatarFigure = isAvatarFigure;
		this.mFigure = player;
		this.heroSprite = avaterSprite;
		this.mFightScene = fightScene;
		// Default equipment is forced only on the player's own side and not in the first battle.
		if (heroSprite != null && !fightScene.isFirstBattle() && isOurArmyHero) {
			heroSprite.showDefaultEquipIfNot();
		}
		this.mLife = life;

		this.isOurArmyHero = isOurArmyHero;

		// 夥伴累加星级
		if (mFigure != null && !isAvatarFigure) {

			// Enemies coming from a stage, the gold-or-pearch activity or the climb-tower activity
			// are looked up in the stage config database by user ID; all other figures use the
			// assistants table. The same test repeats wherever skill or type data is read.
			if (!isOurArmyHero&&(mFightScene.getMapPlayer().getIsFromStage()||mFightScene
					.getMapPlayer().getIsFromGoldOrPearchActivity()||mFightScene
					.getMapPlayer().getIsFromClimbTowerActivity())) {
				String cg = GameContext.getStageConfigDatabase().getCG(
						(int) mFigure.getUser().getID());
				// equals("-") runs first, so a null cg would throw here rather than count as
				// empty.
				mDoNotHaveCg = cg.equals("-") || cg.length() == 0;
			} else {
				String cg = GameContext.getConfigTableFacade().AssistantsTable.getAssistantCG((int) mFigure.getUser().getID());
				mDoNotHaveCg = cg.equals("-") || cg.length() == 0; // 可出现技能图
			}

			if (!mDoNotHaveCg) {

				String skillID ;
				if(!isOurArmyHero&&(mFightScene.getMapPlayer().getIsFromStage()||mFightScene
						.getMapPlayer().getIsFromGoldOrPearchActivity()||mFightScene
						.getMapPlayer().getIsFromClimbTowerActivity())){
					skillID = GameContext.getStageConfigDatabase().getNpcSkillID((int) mFigure.getUser().getID());
				}else{
					 skillID = GameContext.getConfigTableFacade().AssistantsTable.getAssistantSkill((int) mFigure.getUser().getID());
				}
				 // Every cost entry is added: costs {2, 1} give star 3, and an empty array leaves
				 // star at 0.
				 int[] starCosts =GameContext.getConfigTableFacade().SkillAndPropTable.getStarCost(skillID);
				 for (int i = 0; i < starCosts.length; i++) {
					star += starCosts[i];
				}
			}
		}
		// Builds every child entity; the empty-slot text and the shou and gong sprites are
		// attached afterwards so they draw above it.
		piecenHeroCard();
		mEmptyText = new Text(0, 0, ResourceFacade.font_yellow_15,
				International.getString(R.string.no_assistant));
		// Centres the text on x 45 and puts it on the same row, y 69, as the description bars.
		mEmptyText.setPosition(45 - mEmptyText.getWidth() / 2, 69);
		this.attachChild(mEmptyText);
		mEmptyText.setVisible(false);
		// mGongSprite is always created by piecenHeroCard, so both icons are attached here and
		// drawn over the portrait and bars.
		if(mGongSprite!=null){
			this.attachChild(mGongSprite);
			this.attachChild(mShouSprite);
		}
		if (mFigure == null) {
			mEmptyText.setVisible(true);
		} else {

			// 对方阵亡判断
			if (isOurArmyHero) {
				// The player's own side reads the total life attribute and the enemy side the base
				// attribute; refresh, init and onEvent keep the same split.
				if (mFigure.getTotalAttrib(Player.Attrib.life) <= 0) {
					mDied = true;
					mLifeChangeableText.setText("0");
					heroDie();
				}
			} else {
				if (mFigure.getAttrib(Player.Attrib.life) <= 0) {
					mDied = true;
					mLifeChangeableText.setText("0");
					heroDie();
				}
			}

			// A main avatar on the enemy side gets a skill only in stage-type fights, read from
			// the NPC tables; star still holds 0 here because the assistant branch above skips
			// avatars.
			if (isAvatarFigure && !isOurArmyHero) {

				if (mFightScene.getMapPlayer().getIsFromStage()||mFightScene
						.getMapPlayer().getIsFromGoldOrPearchActivity()||mFightScene
						.getMapPlayer().getIsFromClimbTowerActivity()) {
					String cg = GameContext.getStageConfigDatabase().getCG(
							(int) mFigure.getUser().getID());
					mDoNotHaveCg = cg.equals("-") || cg.length() == 0; // 不出现技能图

					if (!mDoNotHaveCg) {
						String skillID = GameContext.getStageConfigDatabase().getNpcSkillID(
								(int) mFigure.getUser().getID());
						int[] starCosts = GameContext.getConfigTableFacade().SkillAndPropTable.getStarCost(skillID);
						for (int i = 0; i < starCosts.length; i++) {
							star += starCosts[i];
						}
					}
				} else {
					mDoNotHaveCg = true;
				}
			}
			// Glow sprites are built even for figures without a skill; they just stay hidden.
			initModifierForSkillReady();

			// A main avatar outside stage, gold-or-pearch and climb-tower fights never shows a
			// skill. The first test reads the FightScene singleton while the others use
			// mFightScene.
			if (isMainAvatarFigure
					&& !FightScene
							.getInstance()
							.getMapPlayer()
							.getIsFromStage()
					&& !mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity()&&
					!mFightScene.getMapPlayer().getIsFromClimbTowerActivity()
					) {
				mDoNotHaveCg = true;
			}

		}
	}
	
	/**
	 * Reuses a card already built by a constructor for another figure: it resets the flags,
	 * recomputes the star sum and relies on the child entities from piecenHeroCard existing.
	 */
	public void init(boolean isAvatarFigure, AvatarSprite avaterSprite, int life, boolean isOurArmyHero, FightScene fightScene,
			 AvatarFigure player
				){

		this.isMainAvatarFigure = isAvatarFigure;
		this.mFigure = player;
		this.heroSprite = avaterSprite;
    	if (heroSprite != null && !fightScene.isFirstBattle() &&isOurArmyHero) {
    		heroSprite.showDefaultEquipIfNot();
		}
		this.mLife = life;
		this.mSkillEnable = false;
		this.mSelected = false;

		this.isOurArmyHero = isOurArmyHero;
		this.mFightScene = fightScene;
        
		if(mEmptyText!=null){
			mEmptyText.setVisible(false);
		}
		
		if(overSprite!=null){
			overSprite.setVisible(false);
		}
        // Starts as no skill until the tables show a cg; star is zeroed below so a repeated init
        // does not add to the previous sum.
        mDoNotHaveCg = true;
        AndLog.d("herocard", ""+life);
		mDied = false;

		
		
        star = 0 ;
		if (mFigure != null && !isAvatarFigure) {

			if (!isOurArmyHero&&(mFightScene.getMapPlayer().getIsFromStage()||mFightScene
					.getMapPlayer().getIsFromGoldOrPearchActivity()||mFightScene
					.getMapPlayer().getIsFromClimbTowerActivity())) {
				String cg = GameContext.getStageConfigDatabase().getCG(
						(int) mFigure.getUser().getID());
				mDoNotHaveCg = cg.equals("-") || cg.length() == 0;
			} else {
				String cg = GameContext.getConfigTableFacade().AssistantsTable
						.getAssistantCG((int) mFigure.getUser().getID());
				mDoNotHaveCg = cg.equals("-") || cg.length() == 0; // 可出现技能图
			}

			if (!mDoNotHaveCg) {

				String skillID ;
				if(!isOurArmyHero&&(mFightScene.getMapPlayer().getIsFromStage()||mFightScene
						.getMapPlayer().getIsFromGoldOrPearchActivity()||mFightScene
						.getMapPlayer().getIsFromClimbTowerActivity())){
					skillID = GameContext.getStageConfigDatabase().getNpcSkillID((int) mFigure.getUser().getID());
				}else{
					 skillID = GameContext.getConfigTableFacade().AssistantsTable.getAssistantSkill((int) mFigure.getUser().getID());
				}
				
				 int[] starCosts =GameContext.getConfigTableFacade().SkillAndPropTable.getStarCost(skillID);
				 for (int i = 0; i < starCosts.length; i++) {
					star += starCosts[i];
				}
			}
		}
		// Run after star and mDoNotHaveCg are recomputed, since it decides star and mark
		// visibility from them.
		piecenHeroCardFromCache();
		if(mFigure==null){
			if(mEmptyText==null){
				mEmptyText = new Text(0, 0, ResourceFacade.font_yellow_15,
						International.getString(R.string.no_assistant));
				mEmptyText.setPosition(45 - mEmptyText.getWidth() / 2, 69);
				this.attachChild(mEmptyText);
			}
			mEmptyText.setVisible(true);
			mLifeChangeableText.setVisible(false);
			// The glow sprites are null when the card was first built empty, because the
			// constructor only creates them for a figure.
			if(g01!=null&&g02!=null&&g03!=null&&g04!=null){
				cancelEnableAnimation();
			}
		}else{
			mEmptyText.setVisible(false);
			mLifeChangeableText.setVisible(true);

			// 对方阵亡判断
			if (isOurArmyHero) {
				if (mFigure.getTotalAttrib(Player.Attrib.life) <= 0) {
					mDied = true;
					mLifeChangeableText.setText("0");
					heroDie();
				}
			} else {
				if (mFigure.getAttrib(Player.Attrib.life) <= 0) {
					mDied = true;
					mLifeChangeableText.setText("0");
					heroDie();
				}
			}

			if (isAvatarFigure && !isOurArmyHero) {

				if (mFightScene.getMapPlayer().getIsFromStage()||mFightScene
						.getMapPlayer().getIsFromGoldOrPearchActivity()||mFightScene
						.getMapPlayer().getIsFromClimbTowerActivity()) {
					String cg = GameContext.getStageConfigDatabase().getCG(
							(int) mFigure.getUser().getID());
					mDoNotHaveCg = cg.equals("-") || cg.length() == 0; // 不出现技能图

					if (!mDoNotHaveCg) {
						String skillID = GameContext.getStageConfigDatabase().getNpcSkillID(
								(int) mFigure.getUser().getID());
						int[] starCosts = GameContext.getConfigTableFacade().SkillAndPropTable.getStarCost(skillID);
						for (int i = 0; i < starCosts.length; i++) {
							star += starCosts[i];
						}
					}
				} else {
					mDoNotHaveCg = true;
				}
			}

			
			// Existing glow sprites are hidden rather than rebuilt, so their loops keep running;
			// they are created only when this card had none yet.
			if(g01!=null&&g02!=null&&g03!=null&&g04!=null){
				g01.setVisible(false);
				g02.setVisible(false);
				g03.setVisible(false);
				g04.setVisible(false);
			}else{
				initModifierForSkillReady();
			}
		     

		     if (isMainAvatarFigure
						&& !FightScene
								.getInstance()
								.getMapPlayer()
								.getIsFromStage()
						&& !mFightScene.getMapPlayer().getIsFromGoldOrPearchActivity()&&
						!mFightScene.getMapPlayer().getIsFromClimbTowerActivity()
						) {
					mDoNotHaveCg = true;
				}
		     
			// refresh re-reads the figure's life, updates the text and shows or clears the death
			// overlay.
			if(player!=null){
				refresh(player, isOurArmyHero);
			}
		}
	
	}

	public AvatarSprite getAvatarSprite() {
		return this.heroSprite;
	}

	/**
	 * Passes a null sprite when there is no player. In the fight-prize context a life of 0 or less
	 * marks the card dead even when the figure's own attribute is positive.
	 */
	public FlopBattleHeroCard(int width, int height, boolean isAvatarFigure,
			AvatarFigure player, int life, boolean isOurArmyHero,
			boolean isInFightPrize, FightScene fightScene, AvatarSprite asp) {
		this(width, height, isAvatarFigure, player == null ? null : asp, life, isOurArmyHero, fightScene, player);
		if (isInFightPrize && life <= 0) {
			mDied = true;
			mLifeChangeableText.setText("0");
			heroDie();
		}
	}

	/**
	 * Each loop lasts 0.8 s, and an AlphaModifier whose start and end match just holds that alpha.
	 * Full alpha falls at 0–0.2 s for g01, 0.2–0.4 for g02, 0.4–0.6 for g03 and 0.6–0.8 for g04,
	 * so the four frames light one after another.
	 */
	private void initModifierForSkillReady() {
		TextureRegion g01Region = resource.getTextureRegion("g01.png");
		g01 = new Sprite(0, 0, g01Region);
		g01.setPosition(20-30, 20-30);
		this.attachChild(g01);
		g01.setVisible(false);
		
		TextureRegion g02Region = resource.getTextureRegion("g02.png");
		g02 = new Sprite(0, 0, g02Region);
		g02.setPosition(20-30, 20-30);
		this.attachChild(g02);
		g02.setVisible(false);
		
		TextureRegion g03Region = resource.getTextureRegion("g03.png");
		g03 = new Sprite(0, 0, g03Region);
		g03.setPosition(20-30, 20-30);
		this.attachChild(g03);
		g03.setVisible(false);
		
		TextureRegion g04Region = resource.getTextureRegion("g04.png");
		g04 = new Sprite(0, 0, g04Region);
		g04.setPosition(20-30, 20-30);
		this.attachChild(g04);
		g04.setVisible(false);
		//添加技能特效  技能特效淡入淡出循环
		IEntityModifier firstModifier =  new SequenceEntityModifier(
	                new AlphaModifier(0.2f, 1, 1),
	                new AlphaModifier(0.6f, 0, 0)
	                );
	        IEntityModifier secondModifier = new SequenceEntityModifier(
	                new AlphaModifier(0.2f, 0, 0),
	                new AlphaModifier(0.2f, 1, 1),
	                new AlphaModifier(0.4f, 0, 0)
	                );
	        IEntityModifier thirdModifier =new SequenceEntityModifier(
	                new AlphaModifier(0.4f, 0, 0),
	                new AlphaModifier(0.2f, 1, 1),
	                new AlphaModifier(0.2f, 0, 0)
	                );
	        IEntityModifier fourModifier =new SequenceEntityModifier(
	                new AlphaModifier(0.6f, 0,0),
	                new AlphaModifier(0.2f, 1, 1)
	                );
	    	g01Modifier = new LoopEntityModifier(firstModifier);
			g02Modifier = new LoopEntityModifier(secondModifier);
			g03Modifier = new LoopEntityModifier(thirdModifier);
			g04Modifier = new LoopEntityModifier(fourModifier);
			g01.registerEntityModifier(g01Modifier);
			g02.registerEntityModifier(g02Modifier);
			g03.registerEntityModifier(g03Modifier);
			g04.registerEntityModifier(g04Modifier);
		
	}

	/**
	 * The text shows mLife as read, so a negative value stays negative; only attacked and the
	 * death checks in the constructor and init write "0".
	 */
	public void refresh(AvatarFigure player, boolean isOurArmyHero) {
        
		if (isOurArmyHero ) {
			mLife = player.getTotalAttrib(Player.Attrib.life);
			if (mLife <= 0) {
				mDied = true;
				heroDie();
			}else{
				 mDied = false;
				 if(overSprite!=null){
						overSprite.setVisible(false);
				 }
			}

		} else {
			mLife = player.getAttrib(Player.Attrib.life);
			if (mLife <= 0) {
				mDied =  true;
				heroDie();
			}else{
				mDied = false;
				if(overSprite!=null){
					overSprite.setVisible(false);
				}
			}
		}
		mLifeChangeableText.setText(mLife+"");
	}

	/**
	 * Mirrors piecenHeroCard's layout without creating the main children: it hides every bar, sets
	 * positions by side, swaps the viewport content and re-shows the right pieces.
	 */
	private void piecenHeroCardFromCache() {
		mHeroDescription[0].setVisible(false);
		mHeroDescription[1].setVisible(false);
		mHeroDescription[2].setVisible(false);
		mHeroDescription[3].setVisible(false);
		mHeroDescription[4].setVisible(false);
		this.mHeroMark.setVisible(false);
		if (mFigure != null) {
			mShouSprite.setVisible(false);
			mGongSprite.setVisible(false);
			blood.setVisible(true);
			mHeroNameChangeableText.setVisible(true);
			mLegatusStarCountChangeableText.setVisible(true);
			starPic.setVisible(true);
			if (!isOurArmyHero) {
				// Enemy portraits are flipped and shifted to x -31 with the icons at x 1; the
				// player's own portraits sit at x -60 with the icons at x 54.
				mShouSprite.setPosition(1, 34);
				mGongSprite.setPosition(1, 34);
				heroSprite.doAction(AvatarAction.stop);
				heroSprite.setFlippedHorizontal(true);
				posx = -31;
				posy = -5;
			} else {
				mShouSprite.setPosition(54, 34);
				mGongSprite.setPosition(54, 34);
				heroSprite.doAction(AvatarAction.stop);
				posx = -60;
				posy = -5;
			}

			heroSprite.setPosition(posx,posy);
			heroSprite.setScale(0.55f);
			if (mViewport != null)
				mViewport.setContent(heroSprite, false);

			if (isMainAvatarFigure) {
				mHeroDescription[0].setVisible(true);
		    	starPic.setVisible(false);
				mLegatusStarCountChangeableText.setVisible(false);
			} else {

				int type ;
				if(!isOurArmyHero&&(mFightScene.getMapPlayer().getIsFromStage()||mFightScene
						.getMapPlayer().getIsFromGoldOrPearchActivity()||mFightScene
						.getMapPlayer().getIsFromClimbTowerActivity())){
					 type = GameContext.getStageConfigDatabase().getNpcType((int) mFigure
							.getUser().getID());
				}else{
					 type = GameContext.getConfigTableFacade().AssistantsTable
							.getType((int) mFigure.getUser().getID());
				}
				// Types 0 to 3 show bars 1 to 4; any other value leaves every bar hidden.
				switch (type) {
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
				}
			}

		} else {
			mLegatusStarCountChangeableText.setVisible(false);
			starPic.setVisible(false);
			blood.setVisible(false);
			mHeroNameChangeableText.setVisible(false);
			// The placeholder is scaled 0.53 from its top-left corner; its container is made once
			// and reused by later calls.
			mEmptySprite.setScaleCenter(0, 0);
			mEmptySprite.setScale(0.53f);
			if (isOurArmyHero) {
				mEmptySprite.setPosition(-53, -6);
			} else {
				mEmptySprite.setPosition(-15, -6);
			}
			if(mNonAssisContainer==null){
				mNonAssisContainer = new AndviewContainer(
						mEmptySprite.getWidth(), mEmptySprite.getHeight());
				mNonAssisContainer.attachChild(mEmptySprite);
			}
			if(mViewport!=null)
			mViewport.setContent(mNonAssisContainer, false);
			mHeroDescription[1].setVisible(true);

		}

		heroOwenlife.setPosition(3, 4);
		

		if (mFigure != null) {
			// Pads with one space plus 4 − len more, so a name of length 2 gets 3 spaces and a
			// name of length 4 or more gets one.
			int len = getHeroName().length();
			String space = " ";
			for (int i = 0; i < (4 - len); i++) {
				space = space + " ";
			}

			mHeroNameChangeableText
					.setText(getHeroName() + space);
			if (isMainAvatarFigure) {
				this.mHeroMark.setVisible(true);
			} else {

				// A skill whose star sum is 0 is treated as no skill, which also makes hasSkill
				// false.
				if (mDoNotHaveCg || star == 0) {
					mDoNotHaveCg = true;
					mLegatusStarCountChangeableText.setVisible(false);
					starPic.setVisible(false);
				} else {

					mLegatusStarCountChangeableText.setNumber(NumberEntity.Color.pink,
							star);
					starPic.setVisible(true);
				}
			}

		} else {
			mLegatusStarCountChangeableText.setVisible(false);
			starPic.setVisible(false);
		}

	}
	/**
	 * Builds every child once in drawing order: background, viewport, the five bars, life bar,
	 * dividers, star count, mark, blood icon, life text and name text, so later children draw on
	 * top.
	 */
	private void piecenHeroCard() {
		// 黑底背景
		mBackGround = UiTools.getRect(width, height, "gfx/ui/whitegray3.png",
				"gfx/ui/whitegray3_x.png", "gfx/ui/whitegray3_y.png",
				bgcolor);
		this.attachChild(mBackGround);
		mShouSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("zd_shou.png"));
		mShouSprite.setVisible(false);
		mGongSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("zd_gong.png"));
		mGongSprite.setVisible(false);
		mShouSprite.setPosition(1, 34);
		mGongSprite.setPosition(1, 34);
		mEmptySprite = new Sprite(0, 0,
				resource.getTextureRegion("randomcharactor.png"));
        // 名字标识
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
			if (!isOurArmyHero) {
				mShouSprite.setPosition(1, 34);
				mGongSprite.setPosition(1, 34);
				heroSprite.doAction(AvatarAction.stop);
				heroSprite.setFlippedHorizontal(true);
				posx = -31;
				posy = -5;
			} else {
				
				mShouSprite.setPosition(54, 34);
				mGongSprite.setPosition(54, 34);
				heroSprite.doAction(AvatarAction.stop);
				posx = -60;
				posy = -5;
			}

			heroSprite.setPosition(posx,posy);
			heroSprite.setScale(0.55f);
			// The viewport is 8 px smaller than the card in each direction and centred in it.
			mViewport = new ViewportStatic(width - 8, height - 8, heroSprite,
					false);
			LayoutUtil.alignCenter(mViewport, getWidth(), getHeight());
			this.attachChild(mViewport);
			this.attachChild(mHeroDescription[0]);
			this.attachChild(mHeroDescription[1]);
			this.attachChild(mHeroDescription[2]);
			this.attachChild(mHeroDescription[3]);
			this.attachChild(mHeroDescription[4]);
			if (isMainAvatarFigure) {
				mHeroDescription[0].setVisible(true);
			} else {
				int type ;
				if(!isOurArmyHero&&(mFightScene.getMapPlayer().getIsFromStage()||mFightScene
						.getMapPlayer().getIsFromGoldOrPearchActivity()||mFightScene
						.getMapPlayer().getIsFromClimbTowerActivity())){
					type = GameContext.getStageConfigDatabase().getNpcType((int) mFigure.getUser().getID());
				}else{
					type = GameContext.getConfigTableFacade().AssistantsTable.getType((int) mFigure.getUser().getID());
				}
				
				switch (type) {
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
				}
			}
		} else {
			mEmptySprite.setScaleCenter(0, 0);
			mEmptySprite.setScale(0.53f);
			if (isOurArmyHero) {
				mEmptySprite.setPosition(-53, -6);
			} else {
				mEmptySprite.setFlippedHorizontal(true);
				mEmptySprite.setPosition(-15, -6);
			}
			
			mNonAssisContainer = new AndviewContainer(
					mEmptySprite.getWidth(), mEmptySprite.getHeight());
			mNonAssisContainer.attachChild(mEmptySprite);
			mViewport = new ViewportStatic(width - 8, height - 8,
					mNonAssisContainer, false);
			LayoutUtil.alignCenter(mViewport, getWidth(), getHeight());
			this.attachChild(mViewport);
			this.attachChild(mHeroDescription[0]);
			this.attachChild(mHeroDescription[1]);
			this.attachChild(mHeroDescription[2]);
			this.attachChild(mHeroDescription[3]);
			this.attachChild(mHeroDescription[4]);
			mHeroDescription[1].setVisible(true);

		}

		// hero owenlife......
		heroOwenlife = UiTools.getThreePartsAndviewContainer(85, 19,
				"new_gray.png", "new_gray_x.png");
		heroOwenlife.setPosition(3, 4);
		this.attachChild(heroOwenlife);

		// hero divider line..
		bottomDevideLine = new Sprite(3, 67, 85, 4, resource
				.getTextureRegion("whitegray3_line.png"));
		this.attachChild(bottomDevideLine);
		topDevideLine = new Sprite(3, 22, 85, 4, resource
				.getTextureRegion("whitegray3_line.png"));
		this.attachChild(topDevideLine);

		// hero star count
		starPic = new Sprite(69, 70, 17, 16, resource
				.getTextureRegion("tb052.png"));

		// Starts with the star sum as it stands now; piecenHeroCardFromCache updates it through
		// setNumber.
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

		// blood
		blood = new Sprite(1, 2, 18, 18, resource.getTextureRegion("hp32.png"));
		this.attachChild(blood);
		
		mLifeChangeableText = new ChangeableText(18, 3,
				ResourceFacade.font_yellow_15, (getHeroHpCount() + "                 "));
		this.attachChild(mLifeChangeableText);

		mHeroNameChangeableText = new ChangeableText(4, 69,
				ResourceFacade.font_yellow_15, getHeroName()
						+ "                                         ");
		this.attachChild(mHeroNameChangeableText);
		if (mFigure != null) {
			blood.setVisible(true);
			mLifeChangeableText.setVisible(true);
			int len = getHeroName().length();
			String space = " ";
			for (int i = 0; i < (4 - len); i++) {
				space = space + " ";
			}

			mHeroNameChangeableText.setVisible(true);
			if (isMainAvatarFigure) {
				mHeroMark.setVisible(true);
				mLegatusStarCountChangeableText.setVisible(false);
				starPic.setVisible(false);
			} else {
				if (mDoNotHaveCg || star == 0) {
					mDoNotHaveCg = true;
					mLegatusStarCountChangeableText.setVisible(false);
					starPic.setVisible(false);
					// With no skill or a star sum of 0 the star display stays hidden; this return
					// is the end of the method anyway.
					return;
				}

			}
		} else {
			mLegatusStarCountChangeableText.setVisible(false);
			starPic.setVisible(false);
			blood.setVisible(false);
			mLifeChangeableText.setVisible(false);
			mHeroNameChangeableText.setVisible(false);
		}

	}

	/**
	 * Needs mViewport, which piecenHeroCard always creates.
	 */
	public void setHeroSprite(AvatarSprite spr) {
		heroSprite = spr;
		mViewport.setContent(heroSprite, false);
	}

	public int getLife() {
		return mLife;
	}

	public int setLife(int mLeftLife) {
		return this.mLife = mLeftLife;
	}

	/**
	 * Names longer than 8 units as counted by StringUtil.getStringLength are cut to their first 6
	 * through getStringFromHanziString and end with "...".
	 */
	private String getHeroName() {
		String name ;
		if (mFigure == null) {
			name = "";
		} else {
			name = mFigure.getUser().getNickName();
			 if (StringUtil.getStringLength(name)>8){
				  String subStr = StringUtil.getStringFromHanziString(name, 0, 6);
				  name = subStr +"...";
			 }
		}
		return name;
	}


	private String getHeroHpCount() {
		return String.valueOf(mLife);
	}

	public int getStarCost() {
		return star;
	}

	private AndviewContainer currentLifeView;
	/**
	 * Start and end positions are captured now. With isSelfAtk the card moves 15 px right over
	 * 0.15 s, jumps back and moves 15 px left over 0.1 s, then snaps home; otherwise it goes left
	 * first. Returns true while the fighter is still alive.
	 */
	public boolean attacked(int damageNum, boolean isSelfAtk,
			int leftLife) {// 选中的人被砍
		IEntityModifier modifier = null;
		boolean isSelfAttack = isSelfAtk;
		if (isSelfAttack) {
			modifier = (IEntityModifier) new SequenceEntityModifier(
					new MoveXModifier(0.15f, this.getX(), this.getX() + 15),
					new MoveXModifier(0.1f, this.getX(), this.getX() - 15),
					new MoveXModifier(0.1f, this.getX(), this.getX()));
		} else {
			modifier = (IEntityModifier) new SequenceEntityModifier(
					new MoveXModifier(0.15f, this.getX(), this.getX() - 15),
					new MoveXModifier(0.1f, this.getX(), this.getX() + 15),
					new MoveXModifier(0.1f, this.getX(), this.getX()));
		}
		this.registerEntityModifier(modifier);
		mLife = leftLife;
		mLifeChangeableText.setText(leftLife + "");
		// Pulses the life text from scale 1 to 1.2 and back, 0.3 s each way, around its centre.
		mLifeChangeableText
				.registerEntityModifier((IEntityModifier) new SequenceEntityModifier(
						new ScaleAtModifier(0.3f, 1, 1.2f, mLifeChangeableText
								.getWidth() / 2, mLifeChangeableText
								.getHeight() / 2),
						new ScaleAtModifier(0.3f, 1.2f, 1,
								mLifeChangeableText.getWidth() / 2,
								mLifeChangeableText.getHeight() / 2)));
		if (isOurArmyHero) {
			if (leftLife <= 0) {
				mDied = true;
				mLifeChangeableText.setText("0");
				heroDie();
				mSkillEnable = false;
				setSkillEnableAnimation(false);
			}
		} else {
			if (leftLife <= 0) {
				mDied = true;
				mLifeChangeableText.setText("0");
				heroDie();
				mSkillEnable = false;
				setSkillEnableAnimation(false);
				// Enemy deaths play the fail sound and, for an NPC user, report its NPC ID to
				// QuestManager as a killed boss.
				MyMusicManager.getInstance().play(MyMusicManager.AVATAR_FAIL);
				//告诉任务系统
				if(mFigure.getUser() instanceof User){
					User user = (User) mFigure.getUser();
					if(user.isNPC()){
						String bossId=  (user.getNpcFigure().getmNpcID());
						QuestManager.getInstance().addKilledBoss(bossId);
					}
				}
				
			}
		}
		
		// Keeps the latest floating number so resetAvatarSprite can remove it early; the number
		// otherwise detaches itself when its animation ends.
		currentLifeView = createLife(damageNum, false);
		this.attachChild(currentLifeView);
		return !mDied;
	}

	/**
	 * add_hp_hero expects param[0] Integer amount, param[1] Long user ID and param[2] Boolean
	 * isEnemy; fight_star_num_change expects param[0] Integer star count.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (mFigure == null) {
			return;
		}
		if (event == GameEvent.add_hp_hero) {
			if ((Long) param[1] != mFigure.getUser().getID()) {
				return;
			}
			if (mDied) {
				return;
			}
			boolean isEnemy = (Boolean) param[2];
			// Skips an event for the other side: an enemy heal ignores the player's own cards and
			// a friendly heal ignores enemy cards.
			if (isEnemy ? isOurArmyHero : !isOurArmyHero) {
				return;
			}
			int add = (Integer) param[0];
			// The text comes from the figure's current life rather than from the amount in
			// param[0].
			mLifeChangeableText
					.setText((isOurArmyHero ? mFigure
							.getTotalAttrib(Player.Attrib.life) : mFigure
							.getAttrib(Player.Attrib.life)) + "");
			mLifeChangeableText
					.registerEntityModifier((IEntityModifier) new SequenceEntityModifier(
							new ScaleAtModifier(0.3f, 1, 1.2f, mLifeChangeableText.getWidth() / 2,
									mLifeChangeableText.getHeight() / 2),
							new ScaleAtModifier(0.3f, 1.2f, 1, mLifeChangeableText.getWidth() / 2,
									mLifeChangeableText.getHeight() / 2)));
		}

		if (event == GameEvent.fight_star_num_change) {
			if (isMainAvatarFigure) {
				return;
			}// 主夥伴没有技能显示
			// Only the player's own cards that have a skill react to star changes.
			if (isOurArmyHero) {
				boolean doNotHave = mDoNotHaveCg;
				boolean he_have_skill = !doNotHave;
				if (he_have_skill) {
					if (mDied) {
						setSkillEnableAnimation(false);
						mSkillEnable = false;
					} else {
						int newNum = (Integer) param[0];
						// With star 3, a count of 2 turns the glow off and a count of 3 turns it
						// on; mSkillEnable keeps the ready sound from repeating while the count
						// stays high.
						if (newNum < star) {
							setSkillEnableAnimation(false);
							mSkillEnable = false;
						} else {
							if (!mSkillEnable) {
								setSkillEnableAnimation(true);
								mSkillEnable = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Calls the animation only when the state changes, so the ready sound plays once per
	 * switch-on.
	 */
	public void setSkillEnable(boolean enable) {
		if (mSkillEnable != enable) {
			setSkillEnableAnimation(enable);
			mSkillEnable = enable;
		}
	}

	/**
	 * Creates the overlay once, centred on the card; every call shows it again and replays a 0.4 s
	 * scale from 2 down to 1.
	 */
	public void heroDie() {
		if (overSprite == null) {
			overSprite = new Sprite(0, 0, resource
					.getTextureRegion("zd_lose.png"));
			overSprite.setPosition(this.getWidth() / 2 - overSprite.getWidth()
					/ 2, this.getHeight() / 2 - overSprite.getHeight() / 2);
			this.attachChild(overSprite);
		}
		overSprite.setVisible(true);
		overSprite.registerEntityModifier(new ScaleAtModifier(0.4f, 2, 1,
				overSprite.getWidth() / 2, overSprite.getHeight() / 2));
		mDied = true;
	}

	public boolean isDied() {
		// An empty card counts as dead.
		return mFigure == null ? true : mDied;
	}

	/**
	 * True only when there is a figure and skill display was not turned off.
	 */
	public boolean hasSkill() {
		return !(mFigure == null || mDoNotHaveCg);
	}

	/**
	 * Builds the floating number; the caller must attach it. With isAdd false the value is
	 * negated, so 120 shows as -120.
	 */
	public static AndviewContainer createLife(int lifeNum, boolean isAdd) {
		// 伤害数字 以及对应增加hp
		AndLog.d("battle", "life offset=" + lifeNum);
		int finalNum = lifeNum;
		if (!isAdd) {
			finalNum = 0 - lifeNum;
		}

		Sprite mStarSprite;
		NumberEntity mLifeNumber;

		mStarSprite = new Sprite(0, 0,
				resource.getTextureRegion("hp32.png"));

		mLifeNumber = new NumberEntity(1, finalNum, true);

		// Width is the number plus the icon plus 10 px, height 33.
		final AndviewContainer mContainer = new AndviewContainer(mLifeNumber
				.getWidth()
				+ mStarSprite.getWidth() + 10, 33);

		mLifeNumber.setPosition(0, 0);
		mStarSprite.setPosition(mLifeNumber.getX() + mLifeNumber.getWidth()
				+ 4, mLifeNumber.getHeight() / 2 - mStarSprite.getHeight() / 2);

		mContainer.attachChild(mLifeNumber);
		mContainer.attachChild(mStarSprite);
		// Centres the container on x 45 with its bottom at y 86; after a 0.3 s delay it rises 30
		// px while fading out over 1 s, then detaches itself.
		float startX = (45 - mContainer.getWidth() / 2);
		float startY = 86 - mContainer.getHeight();
		mContainer.setPosition(startX, startY);

		IEntityModifier modifierIcon = new SequenceEntityModifier(
				new DelayModifier(0.3f),
				new ParallelEntityModifier(new MoveByModifier(1f, 0, -30),
						new AlphaModifier(1f, 1, 0)));
		modifierIcon
				.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						mContainer.detachSelf();
					}
				});
		mContainer.registerEntityModifier(modifierIcon);
		return mContainer;
	}

	/**
	 * Turning the glow on plays the ready sound on every call, so callers guard it with
	 * mSkillEnable.
	 */
	private void setSkillEnableAnimation(boolean enable) {
		if (enable) {//开启技能特效
			MyMusicManager.getInstance().play(MyMusicManager.SKILL_READY);
			showEnableAnimation();
		} else {
		   cancelEnableAnimation();
		}

	}

	/**
	 * Only visibility changes; the loops were registered when the sprites were made.
	 */
	private void showEnableAnimation() {
		g01.setVisible(true);
		g02.setVisible(true);
		g03.setVisible(true);
		g04.setVisible(true);		
	}

	private void cancelEnableAnimation() {
		g01.setVisible(false);
		g02.setVisible(false);
		g03.setVisible(false);
		g04.setVisible(false);
		
	}

	/**
	 * Deselecting clears every modifier on the card, including a running shake from attacked, and
	 * resets the scale to 1.
	 */
	public void setSelected(boolean selected) {

		if (selected) {
			mSelected = true;
			// 被选中
			this.registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(
					getWidth(), getHeight()));
		} else {
			mSelected = false;
			// 取消选中
			this.clearEntityModifiers();
			this.setScale(1);
		}
	}

	/**
	 * Main avatars and enemy cards always report false.
	 */
	public boolean getSkillEnable() {
		return isMainAvatarFigure || !isOurArmyHero ? false : mSkillEnable;
	}

	public boolean getSelected() {
		return mSelected;
	}

	/**
	 * prepare turns on mGongSprite and shakeHead turns on mShouSprite, leaving the other icon as
	 * it was; any other action hides both.
	 */
	public void changeFightingState(AvatarAction action) {
		if(mGongSprite!=null){
		if (action == AvatarAction.prepare) {
			mGongSprite.setVisible(true);
		} else if (action == AvatarAction.shakeHead) {
			mShouSprite.setVisible(true);
		}else{
			mShouSprite.setVisible(false);
			mGongSprite.setVisible(false);
		}
		}
	}

	/**
	 * Restores the portrait's scale, offset and idle action. Removing the floating number is
	 * posted to the engine's update thread so the entity tree changes there.
	 */
	public void resetAvatarSprite() {
		if(heroSprite != null)
		{
			heroSprite.setScale(0.55f);
			heroSprite.setPosition(posx,posy);
			heroSprite.doAction(AvatarAction.stop);

    		if(currentLifeView != null && currentLifeView.hasParent()){
    			GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						if(currentLifeView != null){
							currentLifeView.detachSelf();
						}
					}
				});
    			
    		}
		}
	}

	/**
	 * Sets the text unpadded; it must fit the capacity reserved by the padded text given at
	 * construction.
	 */
	public void setName(String targetName) {
		this.mHeroNameChangeableText.setText(targetName);
	}
	
}
