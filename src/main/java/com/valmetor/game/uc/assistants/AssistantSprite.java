/*
 * Builds the 800x434 detail panel for one assistant figure: avatar preview, rank badge, battle
 * state label, stat texts with a total score, four equipment slots, skill and skill-teach widgets,
 * and the buttons for level up, level down, equipment display, equipment change and purchase. The
 * constructor runs initBackGround, createRankPane, initButtons, initInfo and showAssistantInfo in
 * that order, because each later step reads widgets built by an earlier one. mAssistantFigure is
 * the shared state. initInfo swaps in the stored copy and showAssistantInfo reloads it from the
 * assistants database. The level-up, purchase and equipment handlers change it and copy the
 * changes onto the user's own entry. The panel listens to game events and redraws when one
 * concerns its assistant; paid actions go through the game client, and GameContext's consume-money
 * flag blocks a second spend until the reply arrives.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.IGameResourceManager;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.Calculator;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure.Position;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.net.LRSGClient.NotConnectedException;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.Backpack;
import com.valmetor.game.uc.ui.Backpack.BackpackListener;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.ColorfulSigns;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.LRSGDialog.DialogListener;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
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
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.IModifier.IModifierListener;

public class AssistantSprite extends AndviewContainer implements
		GameEventListener, IGameResourceManager{
	
	private static final String TAG = "AssistantSprite";
	
	private ResourceFacade mResource;
	private PreviewAvatarSprite mAssistantsAvatarSprite;
	/**
	 * Button slots: [0] levels up, [1] switches between real and default equipment display, [2]
	 * changes equipment when owned or opens the acquire tab when not, and [3] previews the skill.
	 * [3] is created only when the assistant's CG entry is not "-".
	 */
	private AnimButton[] mButtons = new AnimButton[4];
	/**
	 * Overlay button that exists while the assistant's quality is below 1. The fade-out modifier
	 * sets it to null once a purchase finishes, which is why updateToOwning and
	 * firstTimeGetAssistant check it for null.
	 */
	private AnimButton mBlockSprite;
	private Text mAssistantName;
	/**
	 * Stat texts shown beside the avatar. showAssistantInfo and the level-up paths overwrite them
	 * with plain numbers, while changeEquip appends signed deltas to whatever they currently hold.
	 */
	private ChangeableText mArmy,mDef,mAtk,mHp,mTotalForce;
	/**
	 * Per-slot widgets indexed 0 head, 1 body, 2 weapon, 3 horse, the mapping used by
	 * showAssistantInfo and changeEquip. mEquipNameId lists the slot name strings in the same
	 * order; each is joined to the not-equipped string when its slot is empty.
	 */
	private ChangeableText[] mEquipNames = new ChangeableText[4];
	private int[] mEquipNameId = {R.string.helmet,R.string.armour,R.string.weapon,R.string.mount};
	private AndButton3[] mEquipIcons = new AndButton3[4];
	private ChangeableText mQuality;
	private SkillAndPropTable mSkillTable;
	private AssistantsTable mAssistantsTable;
	/**
	 * Three state labels stacked at the same point; setStateLabel keeps at most one of them
	 * visible.
	 */
	private Sprite mStateLabel1,mStateLabel2,mStateLabel3;
	/**
	 * Rank read from AssistantsTable by user id. It picks the rank badge and decides whether the
	 * block overlay buys the assistant or switches tabs.
	 */
	private AssistantFigure.Type type;
	/**
	 * OFFSET[1] (46) is subtracted from the y of the state labels, the rank pane and the skill
	 * buttons, so a label given 63 ends up at 17.
	 */
	private static final int[] OFFSET = {0,46};
	/**
	 * Listener pair built on the first equipment-change click and reused for later ones. [1]
	 * treats a null equip as a failed result; [0] also handles equips currently worn by the user
	 * or another assistant.
	 */
	private BackpackListener[] mBackpackListeners;
	private ChangeableText mSkillLevel;
	/**
	 * Clipping viewport around the yellow progress bar; progress out of 10 is shown by changing
	 * the viewport's width, not the bar's.
	 */
	private Viewport mSkillTeachBar;
	/**
	 * [0] is the button face while teach progress is below 10 and [1] once it reaches 10; onEvent
	 * starts a pulsing scale loop on [1].
	 */
	private Sprite mSkillTeachButtonContents[] = new Sprite[2];
	private AnimButton mSkillTeachButton;
	private ColorfulNumber mSkillTeachDemageInfo;
	/**
	 * Teach stage number, displayed as the stored stage plus 1.
	 */
	private ColorfulNumber mSkillTeachLevel;
	private ChangeableText mSkillDescribe;
	
	/**
	 * Next-level damage increase, or a fixed max text once the skill level reaches the table
	 * maximum for the rank.
	 */
	private ChangeableText mNextSkillLevelDemage;

	/**
	 * Level numbers drawn inside each slot icon; they stay hidden and detached until an equip
	 * fills the slot.
	 */
	private ColorfulSigns[] mEquipNumViews = new ColorfulSigns[4];
	private AssistantsDatabase mAssistantsDatabase;
	/**
	 * Last quick level-up dialog. The listener inside showAssistantQuickLevelUpDialog calls
	 * dismiss on this field, so it must hold that dialog while the dialog is open.
	 */
	private LRSGDialog dialog = null;
	private NumberEntity assistantPrice;
	private Sprite dollarSprite;
	/**
	 * Re-entry guard for the level-up button. It is cleared when a tap is accepted and set back on
	 * every early exit, on the dialog's OK and on its dismissal, so a second tap cannot open a
	 * second dialog meanwhile.
	 */
	private boolean isCanClickLevelUp = true;
	/**
	 * Guards the dialog's OK handler so that an upgrade already in progress is not started twice;
	 * every exit path of that handler sets it back.
	 */
	private boolean isCanClickGoldLevelUp = true;
	/**
	 * Gray and normal faces of the level-down button. They are kept as fields so the
	 * quality-below-2 checks can swap them without creating new sprites.
	 */
	private Sprite mLevelDownBtnBgGraySprite = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("jm_jiangji_gray.png")); 
	private Sprite mLevelDownBtnBgSprite = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("jm_jiangji.png"));
	private AnimButton mLevelDownButton;
	
	/**
	 * Blinking arrows beside the stats. All five are registered with EffectManager and shown
	 * briefly after a level up.
	 */
	private SplashSprite mArmyUpSprite;
	private SplashSprite mHpUpSprite;
	private SplashSprite mSkillUpSprite;
	/**
	 * Static ring shared by every instance. getArraySprite hands out the 10 slots in turn and
	 * creates each slot's sprite on first use.
	 */
	private static final int SPLASH_SPRITE_CNT = 10;
	private static int arraySpirteIdx = 0;
	private static SplashSprite[] arraySprites = new SplashSprite[SPLASH_SPRITE_CNT];
	private SplashSprite mAtkUpSprite;
	private SplashSprite mDefUpSprite;
	private AndviewContainer background;
	/**
	 * The figure this panel edits. initInfo replaces the constructor's object with the database
	 * copy; several handlers change it and then copy the changes onto the user's own assistant
	 * entry.
	 */
	private AssistantFigure mAssistantFigure;
	/**
	 * User id of the figure, captured once as an int. It is used for the table lookups and for the
	 * refresh event in the quick level-up dialog.
	 */
	private final int ID;
	
	@Override
	public void prepareResource() {
		// Redraws the avatar preview; the preview exists only after initInfo has created it.
		mAssistantsAvatarSprite.refresh();
	}

	@Override
	public void releaseResource() {
	}

	/* 
	 * default background
	 * */
	public void setDefBackground(AndviewContainer bgrd)
	{
		// Removes the previous background and detaches the new one from any old parent. It then
		// adds the new one at child index 0, so it draws below every other child.
		if(background != null)
			background.detachSelf();
		bgrd.detachSelf();
		background = bgrd;
		attachChild(bgrd,0);
	}
	public AndviewContainer getDefBackground()
	{
		return background;
	}
	
	public AssistantSprite( AssistantFigure assistantFigure) {
		// Fixed 800x434 panel; every position below is absolute within this area.
		super(800, 434);
		
		mAssistantFigure = assistantFigure;
		// The user id is a long and is narrowed to int here and in every later lookup.
		ID = (int)assistantFigure.getUser().getID();
		mResource = GameContext.getResourceFacade();

		// Created before the rest of the layout because showAssistantInfo, which runs at the end
		// of construction, positions and attaches them.
		for (int i = 0; i < 4; i++) {
			mEquipNumViews[i] = new ColorfulSigns("jm_equipmentlv_");
			mEquipNumViews[i].setVisible(false);
		}

		mAssistantsDatabase = GameContext.getAssistantsDatabase();
		mSkillTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;

		// Must run before initInfo, which centres and re-attaches mSkillUpSprite created here.
		initBackGround();
		
		AssistantFigure.Type t = mAssistantsTable
				.getAssistantType((int) assistantFigure.getUser().getID());
		type = t;

		// Badge chosen from the rank read just above.
		attachChild(createRankPane(type));
		// Buttons come before initInfo because showAssistantInfo at the end reads mButtons[0] and
		// mLevelDownButton. initButtons still sees the figure passed in; initInfo then swaps in
		// the database copy.
		initButtons();
		initInfo();
		showAssistantInfo();
		
		assistantFigure.getQuanlity();
		// Sets the toggle label and the avatar's look from the stored preference. When equips are
		// hidden, the label offers to show them and default equips are applied. Otherwise the
		// label offers defaults and any preview is cleared.
		boolean showEquip = mAssistantFigure
				.getIsShowEquips();
		if (!showEquip) {
			mButtons[1]
					.setContent(new Text(0, 0, ResourceFacade.font_white_22,
							International.getString(R.string.show_equips)));
			LRSGUtil.assistantShowDefaultEquips(mAssistantsAvatarSprite,
					(int) mAssistantFigure.getUser()
							.getID());
		} else {
			mButtons[1]
					.setContent(new Text(0, 0, ResourceFacade.font_white_22,
							International.getString(R.string.default_equips)));
			mAssistantsAvatarSprite.unPrechange();
			mAssistantsAvatarSprite.showDefaultEquipIfNot();
		}

		// Registered for every game event; onEvent filters by this assistant's id.
		GameContext.getGameEventDispatcher().registerListener(this);
		
	}

	/**
	 * Re-reads the battle order of an owned assistant (quality above 0) from the user and stores
	 * it on the figure. A non-negative order shows the in-war label and a negative one the
	 * out-of-war label; unowned assistants are left as they are.
	 */
	public void updateInwar(){
		if(mAssistantFigure.getQuanlity() > 0){
			int newOrder = GameContext.getUser().getOrder(mAssistantFigure);
			
			mAssistantFigure.setOrderInWar(newOrder);
			if(newOrder >= 0){
				setStateLabel(2);
			}else{
				setStateLabel(1);
			}
			
		}
	}
	
	private void initInfo() {
		// Shadow under the avatar, attached before the viewport so it draws beneath it.
		Sprite shadow = new Sprite(13, 291, mResource
				.getTextureRegion("shadow.png"));
		attachChild(shadow);
		// From here on the panel works on the stored copy rather than the object passed to the
		// constructor.
		mAssistantFigure = mAssistantsDatabase
				.getAssistantFigureById(mAssistantFigure.getAssistantID());
		mAssistantsAvatarSprite = new PreviewAvatarSprite(mAssistantFigure);

		// Stopped so the preview stands still instead of animating.
		mAssistantsAvatarSprite.doAction(AvatarAction.stop);
		mAssistantsAvatarSprite.setPosition(10, 44 );
		
		// Clips the avatar to its own width and the panel's height.
		Viewport viewport = new Viewport(mAssistantsAvatarSprite.getWidth(),434,mAssistantsAvatarSprite,false);
		viewport.setPosition(10,34 );
		attachChild(viewport);
		// All three labels share (283, 17); visibility decides which one shows.
		mStateLabel1 = new Sprite(283, 63 - OFFSET[1], mResource
				.getTextureRegion("jm_without.png"));
		mStateLabel2 = new Sprite(283, 63 - OFFSET[1], mResource
				.getTextureRegion("jm_outwar.png"));
		mStateLabel3 = new Sprite(283, 63 - OFFSET[1], mResource
				.getTextureRegion("jm_inwar.png"));
		attachChild(mStateLabel1);
		attachChild(mStateLabel2);
		attachChild(mStateLabel3);
		// Unowned assistants get the not-owned label and a clickable block overlay centred on
		// (170, 217).
		if (mAssistantFigure.getQuanlity() < 1) {
			setStateLabel(0);
			Sprite blockSprite = new Sprite(0, 0, mResource
					.getTextureRegion("tb051.png"));
			mBlockSprite = new AnimButton(blockSprite.getWidth(),
					blockSprite.getHeight()) {
				public void onClick(AndButton3 b) {
					MyMusicManager.getInstance().play(
							MyMusicManager.CLICK_AVATAR);
					// Chief and murder ranks open tab 4 of the assistant scene; other ranks offer
					// a direct purchase.
					if (type == AssistantFigure.Type.chief
							|| type == AssistantFigure.Type.murder) {
						if (GameContext.getAssistantScene() != null){
							GameContext.getAssistantScene().tabClicked((byte) 4);
						}
					} else {
						buyAssistant();
					}
				}
			};
			mBlockSprite.setContent(blockSprite);
			mBlockSprite.setPosition(170 - mBlockSprite.getWidth() / 2, 217
					- mBlockSprite.getHeight() / 2);
			attachChild(mBlockSprite);
			
			// Without this registration the overlay would not receive touches.
			registerTouchArea(mBlockSprite);
		} else {
			// For an owned assistant, order -1 means out of battle and 0 to 4 means in battle; any
			// other order leaves the labels as they are.
			if (mAssistantFigure.getOrderInWar() == -1) {
				setStateLabel(1);
			} else if (mAssistantFigure.getOrderInWar() >= 0
					&& mAssistantFigure.getOrderInWar() <= 4) {
				setStateLabel(2);
			}
		}

		Sprite heroNameBgSprite = new Sprite(0, 0, mResource
				.getTextureRegion("heroNameBg.png"));
		heroNameBgSprite.setPosition(23, 370);
		attachChild(heroNameBgSprite);
		// Nickname cut by LRSGUtil.getLimitLengthString with a limit of 4, then centred on x =
		// 102.
		mAssistantName = new Text(0, 0, ResourceFacade.font_white_36,
				LRSGUtil.getLimitLengthString(mAssistantFigure.getUser()
						.getNickName(), 4));
		mAssistantName.setPosition(102 - mAssistantName.getWidth() / 2, 373
				);
		attachChild(mAssistantName);

		Sprite mTotalForceSprite = new Sprite(0,0,mResource.getTextureRegion("jm_totalforce.png")); 
		mTotalForceSprite.setSize(62, 26);
		// Vertically centred on the name background.
		mTotalForceSprite.setPosition(176,heroNameBgSprite.getY() + (heroNameBgSprite.getHeight() / 2 - mTotalForceSprite.getHeight()/2));
		attachChild(mTotalForceSprite);
		
		// Each stat text starts as "0000" with room for 10 characters. Its left edge is computed
		// from that placeholder so it is centred on x = 474, which means longer values extend
		// further to the right.
		mArmy = new ChangeableText(0, 0, ResourceFacade.font_white_22, "0000",10);
		mArmy.setPosition(474 - mArmy.getWidth() / 2, 79 - mArmy.getHeight() / 2);
		attachChild(mArmy);
		
		mDef = new ChangeableText(0, 0, ResourceFacade.font_white_22, "0000",10);
		mDef.setPosition(474 - mDef.getWidth() / 2, 113 - mDef.getHeight() / 2);
		attachChild(mDef);
		
		mAtk = new ChangeableText(0, 0, ResourceFacade.font_white_22, "0000",10);
		mAtk.setPosition(474 - mAtk.getWidth() / 2, 149 - mAtk.getHeight() / 2);
		attachChild(mAtk);
		
		mHp = new ChangeableText(0, 0, ResourceFacade.font_white_22, "0000",10);
		mHp.setPosition(474 - mHp.getWidth() / 2, 184 - mHp.getHeight() / 2);
		attachChild(mHp);
		
		// Placed by its left edge at x = 250 and vertically centred on the name background.
		mTotalForce = new ChangeableText(0, 0, ResourceFacade.font_white_22, "00000");
		mTotalForce.setPosition(250 ,heroNameBgSprite.getY() + (heroNameBgSprite.getHeight() / 2 - mTotalForce.getHeight() / 2 ) );
		attachChild(mTotalForce);

		// Row i sits at y = i * 35 + 61, giving 61, 96, 131 and 166. Names are centred on x = 700
		// and on the row's midpoint 16 pixels down; icons sit at x = 595.
		for (int i = 0; i < 4; i++) {
			mEquipNames[i] = new ChangeableText(0, 0,
					ResourceFacade.font_white_22,
					International.getString(R.string.not_equiped)
							+ International.getString(mEquipNameId[i]));
			mEquipNames[i].setPosition((700 - mEquipNames[i].getWidth() / 2),
					i * 35 + 61 + 16 - mEquipNames[i].getHeight() / 2);
			attachChild(mEquipNames[i]);
			mEquipIcons[i] = new AndButton3(32, 32);
			mEquipIcons[i].setNormalBg(new Sprite(0, 0, mResource
					.getTextureRegion("jm_totalforce1.png")));
			mEquipIcons[i].setContent(new Text(0, 0,
					ResourceFacade.font_white_22, ""));
			mEquipIcons[i].setPosition(595, i * 35 + 61);
			attachChild(mEquipIcons[i]);
		}
		// Quality 0 (not owned) is displayed as 1.
		int showQuality ;
		if(mAssistantFigure.getQuanlity() == 0)
		{
			showQuality = 1;
		}
		else
		{
			showQuality = mAssistantFigure.getQuanlity();
		}
		mQuality = new ChangeableText(0, 0, ResourceFacade.font_white_18, showQuality + "   " , 8);
		mQuality.setPosition(465 - mQuality.getWidth() / 2, 43 - mQuality.getHeight() / 2);
		attachChild(mQuality);

		// Skill name, then "LV" and the skill level, with level 0 shown as 1; the text has room
		// for 20 characters.
		mSkillLevel = new ChangeableText(0,0,ResourceFacade.font_white_22,
				mSkillTable.getName(mAssistantFigure.getSkillID())[0]+"LV"
				+ (mAssistantFigure.getmSkillLevel() == 0?1:mAssistantFigure.getmSkillLevel()) , 20);
		// Placeholder text. The real increase is written below when the assistant has a skill, and
		// showAssistantInfo rewrites it.
		mNextSkillLevelDemage = new ChangeableText(0,0,ResourceFacade.font_white_22,"下级伤害+1111111");
		// A CG entry of "-" means no skill. The skill level text is then hidden and never
		// attached, and the teach bar, level number, damage figure and button are not created;
		// showAssistantInfo checks the same condition before using them.
		if (mAssistantsTable.getAssistantCG((int) mAssistantFigure.getUser()
				.getID()).equals("-")) {
			mSkillLevel.setVisible(false);
		}else {
			mSkillLevel.setPosition(424, 216 );
			attachChild(mSkillLevel);
			
			final SkillAndPropTable mSkillAndPropTable = GameContext
					.getConfigTableFacade().SkillAndPropTable;
			
			// First increase value of the assistant's skill, read from SkillAndPropTable.
			int skillIncrease = mSkillAndPropTable.getIncrease(
					mAssistantsTable
							.getAssistantSkill((int) mAssistantFigure
									.getUser().getID()))[0];
			mNextSkillLevelDemage.setText("下级伤害+" + skillIncrease );
			mNextSkillLevelDemage.setPosition(571, 216);
			attachChild(mNextSkillLevelDemage);
			
			// A 229x23 frame at (495, 321), with the 221x17 yellow bar inset 4 and 3 pixels inside
			// a viewport.
			AndviewContainer backgroundBar = UiTools.getThreePartsAndviewContainer(229f, 23f, "exp_bg.png", "exp_bg_x.png");
			backgroundBar.setPosition(495,321);
			attachChild(backgroundBar);

			AndviewContainer yellowBar = UiTools.getThreePartsAndviewContainer(221f, 17f, "yellowbar.png", "yellowbar_x.png");
			mSkillTeachBar = new Viewport(yellowBar.getWidth(),yellowBar.getHeight(),yellowBar,false);
			mSkillTeachBar.setPosition(backgroundBar.getX() + 4 ,backgroundBar.getY() + 3);
			attachChild(mSkillTeachBar);
			
			// Centred on the frame, then detached and attached again so it draws after the bar.
			mSkillUpSprite.setPosition(
					backgroundBar.getX() + backgroundBar.getWidth()/2 - mSkillUpSprite.getWidth()/2,
					backgroundBar.getY() + backgroundBar.getHeight()/2 - mSkillUpSprite.getHeight()/2);
			
			mSkillUpSprite.detachSelf();
			
			attachChild(mSkillUpSprite);
			
			// How this file uses the array: [0] is the teach stage (shown plus 1), [1] the
			// progress out of 10, [2] the percentage that scales skill damage, and [3] is compared
			// with 43 as the top level. Bar width is [1] * 221 / 10 in integer math, so progress 7
			// gives 154 pixels and progress 10 fills all 221.
			int[] skillTeachInfo = GameContext.getSkillTeachLevels((int) mAssistantFigure.getUser().getID());
			mSkillTeachBar.setWidth(skillTeachInfo[1] * 221 / 10);
			mSkillTeachLevel = new ColorfulNumber("jm_avatarlvno");
			mSkillTeachLevel.setPosition(467, 319);
			attachChild(mSkillTeachLevel);
			mSkillTeachLevel.setNumber(skillTeachInfo[0] + 1);
			
			Sprite skillDemageSprite = new Sprite(544,323,GameContext.getResourceFacade().getTextureRegion("jnsh.png")) ;
			attachChild(skillDemageSprite) ;
			
			Sprite multyText = new Sprite(544,321,GameContext.getResourceFacade().getTextureRegion("jm_equipmentlv_x.png")) ;
			multyText.setPosition(skillDemageSprite.getX() + skillDemageSprite.getWidth() + 2, 
					skillDemageSprite.getY() + skillDemageSprite.getHeight() / 2 - multyText.getHeight() / 2) ;
			attachChild(multyText) ;
			
			mSkillTeachDemageInfo = new ColorfulNumber("jm_equipmentlv_");
			// 222 is set first only to give the number a three-digit width, so the percent sign
			// placed after it has room; the real value is set before attaching.
			mSkillTeachDemageInfo.setNumber(222);
			mSkillTeachDemageInfo.setPosition( 
					multyText.getX() + multyText.getWidth() + 2, 
					 skillDemageSprite.getY() + skillDemageSprite.getHeight() / 2 - mSkillTeachDemageInfo.getHeight() / 2)  ; 
			
			Sprite percentSprite = new Sprite(311, 57, GameContext
					.getResourceFacade().getTextureRegion("jm_equipmentlv_%.png")) ;
			percentSprite.setPosition(
					mSkillTeachDemageInfo.getX() + mSkillTeachDemageInfo.getWidth() + 4 , 				
					 skillDemageSprite.getY() + skillDemageSprite.getHeight() / 2 - percentSprite.getHeight() / 2) ;
			attachChild(percentSprite);
			
			mSkillTeachDemageInfo.setNumber(skillTeachInfo[1]);
			attachChild(mSkillTeachDemageInfo);
			
			// Syncs the assistant data before handling the tap.
			mSkillTeachButton = new AnimButton(48f,55f) {
				@Override
				protected void onClick(AndButton3 button) {
					GameContext.syncAssistants();
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					skillTeachButtonClicked();
				}
			};
			
			mSkillTeachButtonContents[0] = new Sprite(0, 0,
					mResource.getTextureRegion("tb075.png"));
			mSkillTeachButtonContents[1] = new Sprite(0, 0,
					mResource.getTextureRegion("tb077.png"));
			mSkillTeachButtonContents[0].setSize(48f, 55f);
			mSkillTeachButtonContents[1].setSize(48f, 55f);
			// Full progress shows the second button face.
			if(skillTeachInfo[1] < 10){
				mSkillTeachButton.setContent(mSkillTeachButtonContents[0]);
			}else{
				mSkillTeachButton.setContent(mSkillTeachButtonContents[1]);
			}
			
			mSkillTeachButton.setPosition(724, 352 - OFFSET[1]);
			attachChild(mSkillTeachButton);
			
			registerTouchArea(mSkillTeachButton);
			
		}
		// Skill description with room for 25 characters; it is filled in just below.
		mSkillDescribe = new ChangeableText(0, 0,
				ResourceFacade.font_white_22, "", 25);
		// Damage value: base + increase * (level - 1), with level forced to 1 when not owned. It
		// is then scaled by teach percentage [2] and truncated, and the group addition is added.
		// Example: base 20, increase 5 and level 3 give 30; [2] = 150 gives 45; an addition of 2
		// gives 47. Every "d" in the description is replaced by that number, with a percent sign
		// appended when the read type is not 0.
		int skillLevel = mAssistantFigure.getQuanlity() < 1?1:mAssistantFigure.getmSkillLevel();
		int skillValue = mSkillTable.getBase(mAssistantFigure.getSkillID())[0] + 
						mSkillTable.getIncrease(mAssistantFigure.getSkillID())[0] * (skillLevel - 1);
		
		int[] skillTeachInfo = GameContext.getSkillTeachLevels((int) mAssistantFigure.getUser().getID());
		
		skillValue = (int)(skillValue / 100.0f * skillTeachInfo[2]);
		int assistantGroupAddition = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
		mSkillDescribe.setText(mSkillTable.getDescribe(mAssistantFigure.getSkillID())[0].replaceAll("d", "" + 
				(assistantGroupAddition + skillValue )+ (mSkillTable.getReadType(mAssistantFigure.getSkillID())[0] == 0?"":"%")));
		mSkillDescribe.setPosition(429 ,270);
		attachChild(mSkillDescribe);
	}
	
	
	/**
	 * Decides which teach dialog to open. Avatar level below 14 gets a toast and an unowned
	 * assistant does nothing. An owned one first stops the pulsing on the full-bar face.
	 */
	private void skillTeachButtonClicked(){
		boolean ifCanLevelUp = false;
		if(GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level) < 14){
			GameContext.toast(International.getString(R.string.skill_teach_not_opened, 14));
			return;
		}else{
			if(mAssistantFigure.getQuanlity() < 1){
				return;
			}else{
				mSkillTeachButtonContents[1].clearEntityModifiers();
			}
		}
		int[] skillTeachInfo = GameContext.getSkillTeachLevels((int)mAssistantFigure.getUser().getID());
		// A value of 43 or more at [3] counts as the maximum, and the tap only shows a toast.
		if(skillTeachInfo[3] >= 43){
			GameContext.toast(International.getString(R.string.skill_teach_level_max));
			return;
		}
		// Bar not full: open the shared teach dialog, creating it and storing it in GameContext on
		// first use. If it is still attached it is dismissed first, so show starts fresh.
		if(skillTeachInfo[1] < 10){
			SkillTeachDialog dialog = GameContext.getSkillTeachDialog();
			if(dialog == null){
				dialog = new SkillTeachDialog();
				GameContext.setSkillTeachDialog(dialog);
			}
			dialog.setIsInAssistantScene(true);
			if(dialog.hasParent()){
				dialog.dismiss();
			}
			dialog.show((int)(mAssistantFigure.getUser().getID()), GameContext.getEngine().getScene());
		}else{
			// Bar full: moving to the next stage needs a skill level and VIP grade that depend on
			// the current stage [0]. Stage 0 needs 2 and 5, stage 1 needs 3 and 10, and stages 2
			// and 3 need 4 and 13. Any other stage leaves both at 0, which skill levels and grades
			// of 0 or more meet.
			int skillLevel = mAssistantFigure.getmSkillLevel();
			int needSkillLevel = 0;
			ArrayList<Integer> numbers = GameContext.getRechargeMoneyStageNums();
			numbers.get(0).intValue();
			int nextLevelNum = 0;
			switch(skillTeachInfo[0]){
			case 0:
				nextLevelNum = 5;
				needSkillLevel = 2;
				break;
			case 1:
				nextLevelNum = 10;
				needSkillLevel = 3;
				break;
			case 2:
				nextLevelNum = 13;
				needSkillLevel = 4;
				break;
			case 3:
				nextLevelNum = 13;
				needSkillLevel = 4;
				break;
			}
			
			
			if((skillLevel >= needSkillLevel)
				&& (GameContext.mCurrentVipGrade >= nextLevelNum)) {
				ifCanLevelUp = true;
			}
			
			// When both are met, the stage level-up dialog opens. Otherwise a low skill level
			// takes precedence and opens the get-assistant dialog; only a low VIP grade opens the
			// recharge dialog with the grade needed.
			if (ifCanLevelUp){
				SkillTeachDialog dialog = GameContext.getSkillTeachDialog();
				if(dialog == null){
					dialog = new SkillTeachDialog();
					GameContext.setSkillTeachDialog(dialog);
				}
				dialog.setIsInAssistantScene(true);
				dialog.showSkillTeachLevelUpDialog((int)mAssistantFigure.getUser().getID(),GameContext.getEngine().getScene());
			}else{
				if(skillLevel < needSkillLevel){
					SkillTeachDialog dialog = GameContext.getSkillTeachDialog();
					if(dialog == null){
						dialog = new SkillTeachDialog();
						GameContext.setSkillTeachDialog(dialog);
					}
					dialog.setIsInAssistantScene(true);
					dialog.showGetAssistantDialog(needSkillLevel,GameContext.getEngine().getScene());
				}else{
					SkillTeachDialog dialog = GameContext.getSkillTeachDialog();
					if(dialog == null){
						dialog = new SkillTeachDialog();
						GameContext.setSkillTeachDialog(dialog);
					}
					dialog.setIsInAssistantScene(true);
					dialog.showRechargeDialog(nextLevelNum,GameContext.getEngine().getScene());
				}
			}
		}
	}
	/**
	 * 0 shows the not-owned label, 1 the out-of-battle label and 2 the in-battle label; any other
	 * value hides all three.
	 */
	private void setStateLabel(int state) {
		mStateLabel1.setVisible(false);
		mStateLabel2.setVisible(false);
		mStateLabel3.setVisible(false);
		switch (state) {
		case 0:
			mStateLabel1.setVisible(true);
			break;
		case 1:
			mStateLabel2.setVisible(true);
			break;
		case 2:
			mStateLabel3.setVisible(true);
			break;
		default:
			break;
		}
	}
	
	private void initButtons() {
		
		// Level-up tap, ignored while a previous tap is still in progress. Avatar level below 6,
		// or a quality already at or above the avatar level, shows a toast and re-enables the
		// button. Otherwise the flag stays cleared until the dialog path sets it back.
		mButtons[0] = new AnimButton(76, 76) {
			public void onClick(AndButton3 b) {
				if(isCanClickLevelUp == true){
					isCanClickLevelUp = false;
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					if(GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level) < 6){
						GameContext.toast("【武将升级】6级开放");
						isCanClickLevelUp = true;
					}else if(mAssistantFigure.getQuanlity() >= GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level))
					{
						GameContext.toast("副将等级不可超过主将等级，给副将换装也可提升副将实力！");
						isCanClickLevelUp = true;
					}else{
						levelUpButtonClicked();
					}
				}
			}
		};
		// Below 150 the button is gray and untouchable at quality 0 and active when owned; at 150
		// or above it is gray and not registered.
		if (mAssistantFigure.getQuanlity() < 150) {
			if (mAssistantFigure.getQuanlity() == 0) {
				mButtons[0].setContent(new Sprite(0, 0, mResource
						.getTextureRegion("jm_shengji_gray.png")));
				
			} else {
				mButtons[0].setContent(new Sprite(0, 0, mResource
						.getTextureRegion("jm_shengji.png")));
				
				registerTouchArea(mButtons[0]);
			}
			
		} else {
			mButtons[0].setContent(new Sprite(0, 0, mResource
					.getTextureRegion("jm_shengji_gray.png")));
		}
		mButtons[0].setPosition(493, 1);
		attachChild(mButtons[0]);
		
		// Level-down needs avatar level 9; the dialog itself is opened through
		// AssistantLevelDownUtiles.
		mLevelDownButton = new AnimButton(94,31) {
			public void onClick(AndButton3 b) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if(GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level) < 9){
					GameContext.toast("此功能9级开放");
				}else{
					AssistantLevelDownUtiles.showAssistantLevelDownDialog((int) mAssistantFigure
							.getUser().getID());
				}
			}
		};
		// Quality below 2 gives the gray face and no touch area; showAssistantInfo and the
		// level-up paths apply this rule again.
		if(mAssistantFigure.getQuanlity() < 2)
		{
			mLevelDownButton.setContent(mLevelDownBtnBgGraySprite);
		}
		else
		{
			mLevelDownButton.setContent(mLevelDownBtnBgSprite);
			registerTouchArea(mLevelDownButton);
		}
		
		// Placed 100 pixels to the right of the level-up button.
		mLevelDownButton.setPosition(mButtons[0].getX()+100, 24);
		attachChild(mLevelDownButton);

		// Captured now because mAssistantFigure is replaced later in construction. It decides
		// below whether the toggle button gets a touch area.
		final int assistantQuality = mAssistantFigure.getQuanlity();
		mButtons[1] = new AnimButton(127, 50) {
			public void onClick(AndButton3 b) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				hideEquipButtonClicked();
			}
		};
		mButtons[1].setNormalBg(new Sprite(0, 0, mResource
				.getTextureRegion("jm_button.png")));
		if (mAssistantFigure.getIsShowEquips()) {
			mButtons[1].setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.default_equips)));
		} else {
			mButtons[1]
					.setContent(new Text(0, 0, ResourceFacade.font_white_22,
							International.getString(R.string.show_equips)));
		}
		mButtons[1].setPosition(500, 364);

		// Owned assistants can change equipment once the avatar reaches level 12; unowned ones
		// jump to tab 4 of the assistant scene.
		mButtons[2] = new AnimButton(127, 50) {
			public void onClick(AndButton3 b) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				if (mAssistantFigure.getQuanlity() > 0) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					if (GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level) < 12) {
						GameContext.toast("此功能12级开放");
					} else {
						changeEquipButtonClicked();
					}
				} else {
					if (GameContext.getAssistantScene() != null)
						GameContext.getAssistantScene().tabClicked((byte) 4);
				}
			}
		};
		mButtons[2].setNormalBg(new Sprite(0, 0, mResource
				.getTextureRegion("jm_button.png")));
		mButtons[2].setPosition(648, 364);

		// The toggle is attached only for owned assistants. Button 2 is attached in both cases,
		// with a label matching its action.
		if (mAssistantFigure.getQuanlity() > 0) {
			attachChild(mButtons[1]);
			mButtons[2].setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.change_equip)));
		} else {
			mButtons[2].setContent(new Text(0, 0, ResourceFacade.font_white_22,
					"获取副将"));
		}

		attachChild(mButtons[2]);
		registerTouchArea(mButtons[2]);
		
		// The skill preview exists only when the CG entry is not "-"; it passes the assistant id,
		// quality, skill level and skill experience to the scene.
		if (!mAssistantsTable.getAssistantCG((int) mAssistantFigure.getUser()
				.getID()).equals("-")) {
			mButtons[3] = new AnimButton(49, 56) {
				public void onClick(AndButton3 b) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					GameContext.getAssistantScene().showAssistantSkill(
							mAssistantFigure.getAssistantID(),
							mAssistantFigure.getQuanlity(),
							mAssistantFigure.getmSkillLevel(),
							mAssistantFigure.getmCurrentSkillExperence());
				}
			};
			mButtons[3].setContent(new Sprite(0, 0, mResource
					.getTextureRegion("jm_preview_s.png")));
			mButtons[3].setPosition(722, 201);
			attachChild(mButtons[3]);
			registerTouchArea(mButtons[3]);
		}

		// Registers the toggle only in the case where it was attached above.
		if (assistantQuality > 0) {
			registerTouchArea(mButtons[1]);
		}

		// A second tab-4 shortcut placed beside the skill-teach area, again only when the
		// assistant has a skill.
		if (!mAssistantsTable.getAssistantCG(
				(int) mAssistantFigure.getUser().getID()).equals("-")) {
			AnimButton skillUpButton = new AnimButton(39, 48) {
				public void onClick(AndButton3 b) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					if (GameContext.getAssistantScene() != null)
						GameContext.getAssistantScene().tabClicked((byte) 4);
				}
			};
			Sprite buttonContent = new Sprite(0, 0, mResource
					.getTextureRegion("tb067.png"));
			buttonContent.setSize(39, 48);
			skillUpButton.setContent(buttonContent);
			skillUpButton.setPosition(727, 301 - OFFSET[1]);
			attachChild(skillUpButton);
			registerTouchArea(skillUpButton);
		}
	}

	/**
	 * Purchase flow: checks the connection, looks up the price from AssistantsTable and queues a
	 * confirmation dialog.
	 */
	private void buyAssistant() {
		if (!GameContext.getClient().isConnected()) {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast("未连接网络，无法消耗美钞！");
			return;
		}
		
		final int id = (int)mAssistantFigure.getUser().getID();
		final int moneyCost = mAssistantsTable.getPrice(id);
		
		LRSGDialog mDialog = new LRSGDialog("直接购买", 
				createForceResetDialogContent(moneyCost), 
				International.getString(R.string.pay), true);
		mDialog.setListener(new DialogListener(){
			@Override
			public void onOkClicked() {
				// The connection is checked again because it may drop while the dialog is open.
				if(!GameContext.getClient().isConnected()){
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("未连接网络，无法消耗美钞！");
					return ;
				}

				// Not enough money opens the not-enough view; otherwise the purchase request is
				// sent.
				if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < moneyCost){
					showMoneyNotEnough(moneyCost);
				}else{
					doGetAssistantByMoney(moneyCost);
				}
			}
		});
		DialogQueue.enqueue(mDialog);
	}
	
	/**
	 * Sends the purchase request and blocks the calling thread until the callback or a send
	 * failure releases the semaphore. The shared consume-money flag rejects a second spend while
	 * one is pending; the failure paths here set it back.
	 */
	private void doGetAssistantByMoney(final int moneyCost){
		if (!GameContext.getIfCanConsumeMoney()){
			MyMusicManager.getInstance().play(
					MyMusicManager.ERROR_HINT);
			GameContext.toast(International.getString(R.string.consume_money_to_fast));
			return;
		}

		GameContext.setIfCanConsumeMoney(false);
		
		final Semaphore semaphore = new Semaphore(0);

		LRSGClient client = GameContext.getClient();
		final Request mrequest = RequestFactory
			.createRequest(CommandID.get_assistant_money_consume);
		// Field 14 carries the cost and field 13 the current money balance.
		mrequest.addField(new Field((byte) 14, moneyCost));
		mrequest.addField(new Field((byte) 13, GameResourceProxy
			.getInstance().getGameResource(GameResourceType.money)));
		mrequest.setStateObject(false);
		mrequest.Callback = new Request.Callback() {
			public void onSendFailed(Transaction t) {
				MyMusicManager.getInstance().play(
						MyMusicManager.ERROR_HINT);
				GameContext.toast("消耗美钞失败！");
				GameContext.setIfCanConsumeMoney(true);
				semaphore.release();
			}

			@Override
			public void onResponseReceived(Transaction t) {
				Response response = t.response();
				// Response code 0 is success. A zero-distance MoveByModifier on mSkillUpSprite
				// acts as a 0.1 s delay. When it ends, the UI work is posted to the engine
				// runnable dispatcher: button 2 loses its touch area, updateAssistant runs, the
				// money is deducted locally and a resource update is dispatched.
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					IEntityModifier modifier = new MoveByModifier(0.1f, 0, 0);
					modifier.addModifierListener(new ModifierListener(){
						public void modifierFinished() {
							GameContext.getEngineRunnableDispatcher().post(
									new Runnable() {
										@Override
										public void run() {
											unRegisterTouchArea(mButtons[2]);
											MyMusicManager.getInstance().play(
													MyMusicManager.BUY_ASSISTANT_SUCCESS);
											GameContext.toast("购买成功！");
											updateAssistant();
											GameResourceProxy
													.getInstance()
													.offset(GameResourceType.money, moneyCost * -1);
											GameContext
													.getGameEventDispatcher()
													.dispatchEvent(
															GameEvent.game_resource_update);
										}
									});
						}
					});
					mSkillUpSprite.registerEntityModifier(modifier);
				} else {
					MyMusicManager.getInstance().play(
							MyMusicManager.ERROR_HINT);
					GameContext.toast("消耗美钞失败！");
					GameContext.setIfCanConsumeMoney(true);
				}
				// Released after either outcome, so the acquire below returns.
				semaphore.release();
			}
		};
		try {
			client.sendRequest(mrequest);
		} catch (NotConnectedException e1) {
			// A send that cannot start never reaches a callback, so the flag and the semaphore are
			// reset here.
			GameContext.setIfCanConsumeMoney(true);
			semaphore.release();
			e1.printStackTrace();
		}
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			GameContext.setIfCanConsumeMoney(true);
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a just-bought assistant into an owned one. With fewer than 5 in battle, it takes the
	 * next order, is added to the user and swapped with the figure at order count - 1, and shows
	 * the in-war label. For example, 3 in battle gives order 3 and a swap with order 2. Otherwise
	 * it is added with order -1 and shows the out-of-war label.
	 */
	private void updateAssistant(){
		int herosInWarNum = 
				GameContext.getUser().getHerosInWarNum();
		mAssistantFigure.setQuanlity(mAssistantFigure.getQuanlity());
		
		if(herosInWarNum < 5)
		{
			mAssistantFigure.setOrderInWar(herosInWarNum);
			
			GameContext.getUser().addAssistant(
					mAssistantFigure.getOrderInWar(), mAssistantFigure);
			
			GameContext.getUser().switchOrder(
					mAssistantFigure, GameContext.getUser()
							.getAvatarFigure((herosInWarNum - 1)));
			setStateLabel(2);

		}else{
			mAssistantFigure.setOrderInWar(-1);
			
			GameContext.getUser().addAssistant(
					mAssistantFigure.getOrderInWar(), mAssistantFigure);
			
			
			setStateLabel(1);
		}
	
		mAssistantFigure.getAssistantID();

		// On the engine thread, showAssistantInfo reloads the stored copy. Quality and skill level
		// are then set to 1 and saved, and the state is changed to 2. Last, get_new_assistant is
		// dispatched with the id, the country, true (quality is 1), false and the figure.
		GameContext.getEngineRunnableDispatcher().post(
				new Runnable() {

					@Override
					public void run() {
						showAssistantInfo();
						mAssistantFigure
								.setQuanlity(1);
						mAssistantFigure.setmSkillLevel(1);
						mAssistantsDatabase
								.saveAssistant(mAssistantFigure);
						mAssistantsDatabase
								.changeAssistantState(
										mAssistantFigure,
										(byte) 2);
						int id = (int) mAssistantFigure
								.getUser().getID();
						GameContext
								.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.get_new_assistant,
										id,
										mAssistantsTable
												.getAssistantCountry(id),
										(mAssistantFigure
												.getQuanlity() == 1),
										false, mAssistantFigure);
					}
				});
		// The overlay stops taking touches and fades out; the modifier's finish sets mBlockSprite
		// to null.
		unRegisterTouchArea(mBlockSprite);
		mBlockSprite.registerEntityModifier(getBlockSpriteFadeOutModifier());
	}

	/**
	 * Switches the panel to the owned layout after a refresh event reports a new assistant. It
	 * removes the overlay and price widgets and attaches and registers buttons 1 and 2 if missing.
	 * It then relabels button 2 and gives the level-up button its active face.
	 */
	private void updateToOwning() {
		if (mBlockSprite != null) {
			mBlockSprite.detachSelf();
			unRegisterTouchArea(mBlockSprite);
		}
		if (dollarSprite != null) {
			dollarSprite.detachSelf();
		}
		if (assistantPrice != null) {
			assistantPrice.detachSelf();
		}
		if (!mButtons[1].hasParent()) {
			attachChild(mButtons[1]);
			registerTouchArea(mButtons[1]);
		}
		if (!mButtons[2].hasParent()) {
			attachChild(mButtons[2]);
			registerTouchArea(mButtons[2]);
		}
		mButtons[2].setContent(new Text(0, 0, ResourceFacade.font_white_22,
				"更换装备"));
		registerTouchArea(mButtons[2]);

		mButtons[0].setContent(new Sprite(0, 0, mResource
				.getTextureRegion("jm_shengji.png")));
		registerTouchArea(mButtons[0]);
	}

	/**
	 * A 2.2 s zero-distance move works as a pause, followed by a 1 s fade to transparent while
	 * scaling from 1 to 3 about the centre. Start plays the unlock sound; finish hides the overlay
	 * and sets the field to null.
	 */
	private IEntityModifier getBlockSpriteFadeOutModifier() {
		IEntityModifier res = new SequenceEntityModifier(
				new MoveByModifier(2.2f, 0, 0),
				new ParallelEntityModifier(
						new AlphaModifier(1.0f, 1.0f, 0.0f),
						new ScaleAtModifier(1.0f, 1.0f, 3.0f, mBlockSprite.getWidth() / 2, mBlockSprite.getHeight() / 2)));
		res.addModifierListener(new IModifierListener<IEntity>(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				AndLog.d("Music", "play unlock, after an assistant bought");
				MyMusicManager.getInstance().play(MyMusicManager.UNLOCKING);

			}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				mBlockSprite.setVisible(false);
				mBlockSprite = null;
			}
		});
		return res;
	}

/**
 * Purchase confirmation body, 433x289. The message is centred on x = 216, and the money icon and
 * number are centred as a pair around 216 with 4 pixels between them.
 */
private AndviewContainer createForceResetDialogContent(int moneyCost){
		

		AndviewContainer background = new AndviewContainer(433, 289);

		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24,
				"直接获得武将需要花费：");
		
		Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb014.png"));

		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, moneyCost, false);
		
		messageText.setPosition(216 - messageText.getWidth() / 2, 85); 
		moneyIcon.setPosition(216 - moneyIcon.getWidth()/2- moneyCostEntity.getWidth()/2, 140);
		moneyCostEntity.setPosition(216 - moneyCostEntity.getWidth()/2 + moneyIcon.getWidth()/2 + 4, 151);
		background.attachChild(moneyIcon);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);

		return background;
	}
	
	private void hideEquipButtonClicked(){
		// the state before toggling is what gets reported
		boolean showEquip = mAssistantFigure.getIsShowEquips();
		// Showing real equips switches to defaults; otherwise defaults switch back to real equips.
		// Each branch updates the label, the avatar, this figure, the user's copy and the database
		// so they all stay in step.
		if (showEquip) {
			mButtons[1]
					.setContent(new Text(0, 0, ResourceFacade.font_white_22,
							International.getString(R.string.show_equips)));
			
			LRSGUtil.assistantShowDefaultEquips(mAssistantsAvatarSprite,
					(int) mAssistantFigure.getUser().getID());
			
			mAssistantFigure.setIsShowEquips(false);
			GameContext.getUser()
					.getAssistant(
							(int) mAssistantFigure.getUser().getID())
					.setIsShowEquips(false);
			mAssistantsDatabase.setIfShowEquips(
					mAssistantFigure.getAssistantID(), false);
		} else {
			mButtons[1]
					.setContent(new Text(0, 0, ResourceFacade.font_white_22,
							International.getString(R.string.default_equips)));
			mAssistantsAvatarSprite.unPrechange();
			mAssistantsAvatarSprite.showDefaultEquipIfNot();
			
			mAssistantFigure
					.setIsShowEquips(true);
			GameContext.getUser()
					.getAssistant(
							(int) mAssistantFigure.getUser().getID())
					.setIsShowEquips(true);
			mAssistantsDatabase.setIfShowEquips(
					mAssistantFigure.getAssistantID(), true);
		}

		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.default_equip_show_to_check,
				mAssistantFigure.getAssistantID(),
				showEquip);
	}

	/**
	 * Creates the five arrow sprites at fixed points near the stats and skill area, hands each to
	 * EffectManager and attaches them. The skill arrow is hidden when there is no skill. All five
	 * are hidden unless the database flags a pending level up for this id.
	 */
	private void initBackGround() {
		mArmyUpSprite = new SplashSprite(533, 60, mResource
				.getTextureRegion("zd_jiantou.png"));
		mHpUpSprite = new SplashSprite(533, 60 + 108, mResource
				.getTextureRegion("zd_jiantou.png"));
		mSkillUpSprite = new SplashSprite(533 + 127, 60 + 205, mResource
				.getTextureRegion("zd_jiantou.png"));
		mSkillUpSprite.setVisible(false);
		mAtkUpSprite = new SplashSprite(533, 131, mResource
				.getTextureRegion("zd_jiantou.png"));
		mDefUpSprite = new SplashSprite(0
				, 0, mResource
				.getTextureRegion("zd_jiantou.png"));
		mDefUpSprite.setPosition(533, 94.5f);
		
		EffectManager.getInstance().addEffect(mArmyUpSprite);
		EffectManager.getInstance().addEffect(mDefUpSprite);
		EffectManager.getInstance().addEffect(mHpUpSprite);
		EffectManager.getInstance().addEffect(mSkillUpSprite);
		EffectManager.getInstance().addEffect(mAtkUpSprite);
		
		attachChild(mArmyUpSprite);
		attachChild(mDefUpSprite);
		attachChild(mAtkUpSprite);
		attachChild(mHpUpSprite);
		attachChild(mSkillUpSprite);
		if (mAssistantsTable.getAssistantCG((int) mAssistantFigure
				.getUser().getID()).equals("-")) {
			mSkillUpSprite.setVisible(false);
		}
		if(!mAssistantsDatabase.getIfLevelUp((int) mAssistantFigure
				.getUser().getID())){
			mArmyUpSprite.setVisible(false);
			mHpUpSprite.setVisible(false);
			mSkillUpSprite.setVisible(false);
			mAtkUpSprite.setVisible(false);
			mDefUpSprite.setVisible(false);
		}
	}
	
	/**
	 * Round-robin over the 10 static slots. The index is read, then advanced and wrapped, so calls
	 * return slots 0 to 9 and then 0 again. A slot's sprite is created on first use; a reused one
	 * is detached from its current parent, so the 11th call takes the first sprite away from where
	 * it was attached.
	 */
	public static Sprite getArraySprite(){
		int idx = arraySpirteIdx;
		if(++arraySpirteIdx >= SPLASH_SPRITE_CNT){
			arraySpirteIdx = 0;
		}
		if(arraySprites[idx] == null){
			arraySprites[idx] 
							  = new SplashSprite(0, 0, GameContext.getResourceFacade()
									.getTextureRegion("zd_jiantou.png"));
		}else{
			arraySprites[idx].detachSelf();
		}
		return arraySprites[idx];
	}
	
	/**
	 * Makes buttons 1 and 2 (when present) and the level-up button touchable, and removes the
	 * overlay.
	 */
	private void firstTimeGetAssistant(){
		for(int i = 1; i < 3;i++){
			if(mButtons[i] != null){
				mButtons[i].setNormalBg(new Sprite(0, 0, mResource
						.getTextureRegion("jm_button.png")));
				registerTouchArea(mButtons[i]);
			}
		}
		registerTouchArea(mButtons[0]);
		
		if (mBlockSprite != null) {
			mBlockSprite.detachSelf();
			unRegisterTouchArea(mBlockSprite);
		}
	}
	
	/**
	 * A new assistant gets its touch areas enabled. A level up shows the four stat arrows.
	 * Otherwise the skill arrow is hidden when there is no skill. The stats are redrawn in every
	 * case.
	 */
	private void refreshAssistantInfo(int id, boolean isNew, boolean isAssistantLevelUp) {
		if (isNew) {
			firstTimeGetAssistant();
		} else {
			if(isAssistantLevelUp){
				mArmyUpSprite.setVisible(true);
				mHpUpSprite.setVisible(true);
				mAtkUpSprite.setVisible(true);
				mDefUpSprite.setVisible(true);
			}else{
				if(mAssistantsTable.getAssistantCG((int) mAssistantFigure
						.getUser().getID()).equals("-")){
					mSkillUpSprite.setVisible(false);
				}
			}
		}
		showAssistantInfo();
	}
	
	/**
	 * Runs when the panel is shown and consumes the pending level-up or skill level-up flags
	 * stored in the database.
	 */
	public void onShow(){
		boolean isAssistantLevelUp = mAssistantsDatabase.getIfLevelUp((int) mAssistantFigure
				.getUser().getID());
		boolean isAssistantSkillLevelUp = mAssistantsDatabase.getIfSkillLevelUp((int) mAssistantFigure
				.getUser().getID());
		
		if(isAssistantLevelUp || isAssistantSkillLevelUp){
			// Decrements the group's pending count; once it drops below 1, the group's alert is
			// cleared.
			int count = GameConfigs.updateNewAssistantNum((byte) mAssistantFigure.getGroup(), -1);
			
			if(count < 1){
				GameContext
				.getGameEventDispatcher()
				.dispatchEvent(
						GameEvent.clear_assistant_level_up_alert,
						mAssistantFigure.getGroup());
			}
			
			// Quality 1 or less with a level-up flag: the arrows are hidden and the flag is
			// cleared without any animation.
			if(mAssistantFigure.getQuanlity() <= 1 && isAssistantLevelUp)
			{
				mArmyUpSprite.setVisible(false);
				mHpUpSprite.setVisible(false);
				mSkillUpSprite.setVisible(false);
				mAtkUpSprite.setVisible(false);
				mDefUpSprite.setVisible(false);
				mAssistantsDatabase.setIfLevelUp((int) mAssistantFigure
						.getUser().getID(), false);
			}
			else
			{
				// Otherwise a level up makes the four stat arrows blink and clears that flag; when
				// only the skill flag is set, that flag is cleared instead. With both set, only
				// the level-up flag is cleared here.
				if(isAssistantLevelUp){
					mArmyUpSprite.registerEntityModifier(getLevelUpIconModifier());
					mHpUpSprite.registerEntityModifier(getLevelUpIconModifier());
					mAtkUpSprite.registerEntityModifier(getLevelUpIconModifier());
					mDefUpSprite.registerEntityModifier(getLevelUpIconModifier());
					mAssistantsDatabase.setIfLevelUp((int) mAssistantFigure
							.getUser().getID(), false);
				}else{
					mAssistantsDatabase.setIfSkillLevelUp((int) mAssistantFigure
							.getUser().getID(), false);
				}
				// A blink on the skill arrow serves as the timer. When it ends, all arrows are
				// hidden and the stats, score and quality are redrawn on the engine thread.
				IEntityModifier modifier = getLevelUpIconModifier();
				modifier.addModifierListener(new ModifierListener(){
					@Override
					public void modifierFinished() {
						GameContext.getEngineRunnableDispatcher().post(
								new Runnable() {
									@Override
									public void run() {

										mArmyUpSprite.setVisible(false);
										mHpUpSprite.setVisible(false);
										mSkillUpSprite.setVisible(false);
										mAtkUpSprite.setVisible(false);
										mDefUpSprite.setVisible(false);
										
										int atk = mAssistantFigure
												.getTotalAttribWithoutSSTAttrib(Attrib.atk) + GameContext.getSSTTeachAttrib(Attrib.atk);
										int def = mAssistantFigure
												.getTotalAttribWithoutSSTAttrib(Attrib.def) + GameContext.getSSTTeachAttrib(Attrib.def);
										int hp = mAssistantFigure
												.getTotalAttribWithoutSSTAttrib(Attrib.life) + GameContext.getSSTTeachAttrib(Attrib.life);
										int army = mAssistantFigure
												.getTotalAttribWithoutSSTAttrib(Attrib.army) + GameContext.getSSTTeachAttrib(Attrib.army);
										mAtk.setText(String.valueOf(atk));
										mDef.setText(String.valueOf(def));
										mHp.setText(String.valueOf(hp));
										mArmy.setText(String.valueOf(army));
										mTotalForce.setText(""
												+ Calculator.getAtkScore(atk, def, hp, army));
										mQuality.setText(String
												.valueOf(mAssistantFigure
														.getQuanlity()));
										AndLog.d(TAG, "refresh level=" + mQuality.getText());
									}
								});
					}
				});
				mSkillUpSprite.registerEntityModifier(modifier);
			}
		}
	}
	
	/**
	 * A 0.1 s fade out and 0.1 s fade in, looped 8 times, about 1.6 s in all. Each call builds a
	 * new modifier, so every sprite gets its own.
	 */
	private IEntityModifier getLevelUpIconModifier(){
		IEntityModifier res = new LoopEntityModifier(
				new SequenceEntityModifier(
						new AlphaModifier(0.1f, 1.0f, 0.0f), new AlphaModifier(
								0.1f, 0.0f, 1.0f)), 8);
		return res;
	}
	
	/**
	 * Dispatches by event type. The assistant-specific events match on the user id or assistant id
	 * in param[0], or on the equip's owner.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.refresh_assistant_sprite) {
			// param[0] is the user id, param[2] isNew and param[3] the level-up flag; param[1] is
			// not read. showAssistantQuickLevelUpDialog dispatches this event with false and true
			// when it closes after an upgrade.
			int id = (Integer) param[0];
			if (id == mAssistantFigure.getUser().getID()) {
				
				boolean isNew = (Boolean) param[2];
				boolean isAssistantLevelUp = (Boolean) param[3];
				refreshAssistantInfo(id,isNew,isAssistantLevelUp);
				if(isNew){
					updateToOwning();
				}
			}
		} else if (event == GameEvent.change_assistant_order) {
			int id = (Integer) param[0];
			int order = (Integer) param[1];
			
			if (id == mAssistantFigure.getUser().getID()) {
				AndLog.d("AssistantSprite", "ID:" 
						+ id + "   " + mAssistantFigure.getNickName() 
						+ "    order:" + order
						+ "   orderinwar:" + mAssistantFigure.getOrderInWar());
				mAssistantFigure.setOrderInWar(order);
				AndLog.d("AssistantSprite", "after set order:"
						+ mAssistantFigure.getNickName() + "   " + mAssistantFigure.getOrderInWar());
				// Orders 0 to 4 are battle slots; anything else, such as -1 or 5, shows the
				// out-of-war label.
				if (order < 0 || order >= 5) {
					setStateLabel(1);
				} else {
					setStateLabel(2);
				}
			}
		} else if (event == GameEvent.refresh_equip_card) {
			// param[1] is the equip and param[3] a user id; only a value of -2 updates the figure
			// and redraws.
			Equip equip = (Equip) param[1];
			if (equip.getUserId() == mAssistantFigure.getUser().getID()) {
				int userId = (Integer) param[3];
				if (userId == -2) {
					mAssistantFigure.updateEquip(equip);
					showAssistantInfo();
				}
			}
		}
		else if(event == GameEvent.assistant_equip_changed_in_check)
		{
			int assistntID = (Integer) param[0];
			Equip mEquip= (Equip)param[1];
			// Matched on assistant id. The equip change skips the database and only the avatar is
			// refreshed.
			if(assistntID!=mAssistantFigure.getAssistantID())return;
				
				AndLog.d("AssistantSprite","Assistant_Refresh");
				mAssistantFigure.changeWithoutDatabaseVary(mEquip);
				mAssistantsAvatarSprite.refresh();

		}
		else if(event == GameEvent.assistant_equip_takeoff_in_check)
		{
			int assistntID = (Integer) param[0];
			Equip mEquip= (Equip)param[1];
			if(assistntID!=mAssistantFigure.getAssistantID())return;
			mAssistantFigure.takeOffWithoutDatabaseVary(mEquip);
			
			mAssistantsAvatarSprite.refresh();
		}
		else if(event == GameEvent.default_equip_show_to_assistant){
			int assistantId = (Integer) param[0];
			boolean isShowEquip = (Boolean) param[1];
			// A true param[1] switches to default equips and false to real ones. Unlike
			// hideEquipButtonClicked, this writes nothing to the database and dispatches no event.
			if(assistantId == mAssistantFigure.getAssistantID()){
				if(isShowEquip){
					mButtons[1]
							.setContent(new Text(0, 0, ResourceFacade.font_white_22,
									International.getString(R.string.show_equips)));
					LRSGUtil.assistantShowDefaultEquips(mAssistantsAvatarSprite,
							(int) mAssistantFigure.getUser().getID());
					mAssistantFigure.setIsShowEquips(false);
					GameContext.getUser()
							.getAssistant(
									(int) mAssistantFigure.getUser().getID())
							.setIsShowEquips(false);
				}else{
					mButtons[1]
					.setContent(new Text(0, 0, ResourceFacade.font_white_22,
							International.getString(R.string.default_equips)));
					mAssistantsAvatarSprite.unPrechange();
					mAssistantsAvatarSprite.showDefaultEquipIfNot();
					mAssistantFigure
							.setIsShowEquips(true);
					GameContext.getUser()
							.getAssistant(
									(int) mAssistantFigure.getUser().getID())
							.setIsShowEquips(true);
				}
			}
		}
		else if(event == GameEvent.assistant_level_down_success)
		{
			int id = (Integer) param[0];
			AssistantFigure figure = (AssistantFigure) param[1];
			// Copies quality and the four base attributes from the figure carried in the event,
			// then redraws.
			if (id == mAssistantFigure.getUser().getID()) {
				mAssistantFigure.setQuanlity(figure.getQuanlity());
				mAssistantFigure.setAttrib(Attrib.atk, figure.getAttrib(Attrib.atk));
				mAssistantFigure.setAttrib(Attrib.def, figure.getAttrib(Attrib.def));
				mAssistantFigure.setAttrib(Attrib.life, figure.getAttrib(Attrib.life));
				mAssistantFigure.setAttrib(Attrib.army, figure.getAttrib(Attrib.army));			
				
				showAssistantInfo();
			}
		} else if(event == GameEvent.soft_sister_teach_success) {
			// Applied whatever the id: recomputes the four totals and the score, since the teach
			// bonus is read from GameContext.
			int atk = mAssistantFigure.getTotalAttribWithoutSSTAttrib(Attrib.atk) + GameContext.getSSTTeachAttrib(Attrib.atk);
			int def = mAssistantFigure.getTotalAttribWithoutSSTAttrib(Attrib.def) + GameContext.getSSTTeachAttrib(Attrib.def);
			int hp = mAssistantFigure.getTotalAttribWithoutSSTAttrib(Attrib.life) + GameContext.getSSTTeachAttrib(Attrib.life);
			int army = mAssistantFigure.getTotalAttribWithoutSSTAttrib(Attrib.army) + GameContext.getSSTTeachAttrib(Attrib.army);
			
			mAtk.setText(String.valueOf(atk ) );
			mDef.setText(String.valueOf(def ) );
			mHp.setText(String.valueOf(hp ));
			mArmy.setText(String.valueOf(army));
			mTotalForce.setText(""
					+ Calculator.getAtkScore(atk, def, hp, army));
			
				
		}else if(event == GameEvent.skill_teach_success ){			
			int assistantID = (Integer) param[0] ;
			// Refreshes the teach widgets. A full bar shows the second face, pulsing unless [3]
			// has reached 43.
			if(mAssistantFigure.getUser().getID() == assistantID){
				int[] skillTeachLevel = GameContext.getSkillTeachLevels((int)mAssistantFigure.getUser().getID());

				mSkillTeachLevel.setNumber(skillTeachLevel[0] + 1);
				mSkillTeachDemageInfo.setNumber(skillTeachLevel[2]);
				if(skillTeachLevel[1] >= 10){
					mSkillTeachButton.setContent(mSkillTeachButtonContents[1]);
					if(skillTeachLevel[3] >= 43){
						mSkillTeachButtonContents[1].clearEntityModifiers();
					}else{
						// Scales 1 to 0.8 and back in 0.2 s steps about the centre, looped without
						// a count.
						IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(new SequenceEntityModifier(
			        			new ScaleAtModifier(0.2F,1, 0.8F,mSkillTeachButtonContents[1].getWidth() / 2,mSkillTeachButtonContents[1].getHeight() / 2),
			        			new ScaleAtModifier(0.2F,0.8F, 1, mSkillTeachButtonContents[1].getWidth() / 2,mSkillTeachButtonContents[1].getHeight() / 2)));
						mSkillTeachButtonContents[1].registerEntityModifier( mPrizeBoxEnableModifier);
					}
				}else{
					mSkillTeachButton.setContent(mSkillTeachButtonContents[0]);
				}
				
				// Same bar width and damage formulas as in initInfo.
				mSkillTeachBar.setWidth(skillTeachLevel[1] * 221 / 10);
				int skillLevel = mAssistantFigure.getQuanlity() < 1?1:mAssistantFigure.getmSkillLevel();
				int skillValue = mSkillTable.getBase(mAssistantFigure.getSkillID())[0] + 
								mSkillTable.getIncrease(mAssistantFigure.getSkillID())[0] * (skillLevel - 1);
				skillValue = (int)(skillValue / 100.0f * skillTeachLevel[2]);
				int assistantGroupAddition = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
				mSkillDescribe.setText(mSkillTable.getDescribe(mAssistantFigure.getSkillID())[0].replaceAll("d", "" + 
						(assistantGroupAddition + skillValue )+(mSkillTable.getReadType(mAssistantFigure.getSkillID())[0] == 0?"":"%")));
			}
		}else if(event == GameEvent.refresh_after_assistant_group_info_change){
			int atk = mAssistantFigure.getTotalAttribWithoutSSTAttrib(Attrib.atk) + GameContext.getSSTTeachAttrib(Attrib.atk);
			int def = mAssistantFigure.getTotalAttribWithoutSSTAttrib(Attrib.def) + GameContext.getSSTTeachAttrib(Attrib.def);
			int hp = mAssistantFigure.getTotalAttribWithoutSSTAttrib(Attrib.life) + GameContext.getSSTTeachAttrib(Attrib.life);
			int army = mAssistantFigure.getTotalAttribWithoutSSTAttrib(Attrib.army) + GameContext.getSSTTeachAttrib(Attrib.army);
			mAtk.setText(String.valueOf(atk ) );
			mDef.setText(String.valueOf(def ) );
			mHp.setText(String.valueOf(hp ));
			mArmy.setText(String.valueOf(army));
			mTotalForce.setText(""
					+ Calculator.getAtkScore(atk, def, hp, army));
		}
	}
	
	/**
	 * Builds the listener pair once and passes it, with the user id, to the assistant scene.
	 */
	private void changeEquipButtonClicked() {
		if (mBackpackListeners == null) {
			mBackpackListeners = getBackpackListeners();
			GameContext
					.getAssistantScene()
					.changeEquipButtonClicked(
							mBackpackListeners,
							(int) mAssistantFigure
									.getUser().getID());
		} else {
			GameContext
					.getAssistantScene()
					.changeEquipButtonClicked(
							mBackpackListeners,
							(int) mAssistantFigure
									.getUser().getID());
		}
	
	}
	/**
	 * Builds the two backpack listeners. Both post their model changes to the engine runnable
	 * dispatcher and end by applying the show-equips preference again and redrawing.
	 */
	private BackpackListener[] getBackpackListeners() {
		BackpackListener[] results = new BackpackListener[2];
		results[0] = new BackpackListener() {
			@Override
			public void onDismissed() {

			}

			@Override
			public void onOkClicked(Equip equip) {
				final Equip clickedEquip = equip;
				int part = -1;
				// Picks the change sound by slot; a position outside the four cases keeps -1.
				switch (equip.getPosition()) {
				case head:
					part = MyMusicManager.CHANGE_HELMET;
					break;
				case body:
					part = MyMusicManager.CHANGE_CLOTHES;
					break;
				case horse:
					part = MyMusicManager.CHANGE_HORSE;
					break;
				case weapon:
					part = MyMusicManager.CHANGE_WEAPON;
					break;
				}
				MyMusicManager.getInstance().play(part);

				GameContext.getEngineRunnableDispatcher().post(
						new Runnable() {
							public void run() {
								// An equip with owner id 10000 is put on this assistant directly.
								// One owned by the user is first taken off the user's avatar. One
								// owned by another assistant is announced, taken off that
								// assistant and that assistant's view is refreshed. The last two
								// branches dispatch avatar_update for the previous owner.
								if (clickedEquip.getUserId() == 10000) {
									mAssistantFigure
											.change(clickedEquip);
								} else if (clickedEquip.getUserId() == GameContext
										.getUser().getID()) {
									GameContext.getUser()
											.getAvatarFigure()
											.takeOff(clickedEquip);
									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.refresh_avatar_info_view,
													(int)(GameContext
															.getUser()
															.getID()));
									mAssistantFigure.change(clickedEquip);
									GameContext.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.avatar_update,
													(int)(GameContext
															.getUser()
															.getID()));
								} else if (clickedEquip.getUserId() != 10000
										&& clickedEquip.getUserId() != GameContext
												.getUser().getID()) {

									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.take_off_assistant_equip,
													clickedEquip.getUserId(),
													clickedEquip);
									AssistantFigure assistantFigure = GameContext
											.getUser().getAssistant(
													clickedEquip
															.getUserId());
									assistantFigure.takeOff(clickedEquip);
									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.refresh_avatar_info_view,
													(int)(assistantFigure
															.getUser()
															.getID()));
									mAssistantFigure.change(clickedEquip);

									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.avatar_update,
													(int)assistantFigure
															.getUser()
															.getID());
								}
								// Clears the preview and copies the change onto the user's entry
								// for this assistant when that entry exists.
								mAssistantsAvatarSprite.unPrechange();
								mAssistantsAvatarSprite.refresh();
								if (GameContext.getUser()
										.getAssistant(
												mAssistantFigure
																.getAssistantID()) != null)
									GameContext
											.getUser()
											.getAssistant(
													mAssistantFigure
															.getAssistantID())
											.changeWithoutDatabaseVary(
													clickedEquip);

								// When equips are hidden, defaults are applied again and false is
								// persisted; otherwise any missing default pieces are shown.
								if (!mAssistantFigure.getIsShowEquips()) {
									
									LRSGUtil.assistantShowDefaultEquips(
											mAssistantsAvatarSprite,
											(int) mAssistantFigure
													.getUser().getID());
									mAssistantFigure
											.setIsShowEquips(false);
									GameContext
											.getUser()
											.getAssistant(
													(int)mAssistantFigure
																	.getUser()
																	.getID())
											.setIsShowEquips(false);
									mAssistantsDatabase.setIfShowEquips(mAssistantFigure.getAssistantID(), false);
								} else {
									mAssistantsAvatarSprite
											.showDefaultEquipIfNot();
								}

								GameContext
										.getGameEventDispatcher()
										.dispatchEvent(
												GameEvent.refresh_avatarinfo_equip,
												(int)(mAssistantFigure
														.getUser()
														.getID()));

								showAssistantInfo();
							}
						});
			}

			@Override
			public void onReturnClicked() {
				GameContext.getEngineRunnableDispatcher().post(
						new Runnable() {
							public void run() {
								mAssistantsAvatarSprite.unPrechange();
								if (!mAssistantFigure
										.getIsShowEquips()) {
									LRSGUtil.assistantShowDefaultEquips(
											mAssistantsAvatarSprite,
											(int) mAssistantFigure
													.getUser().getID());
									mAssistantFigure
											.setIsShowEquips(false);
									GameContext
											.getUser()
											.getAssistant(
													(int)mAssistantFigure
																	.getUser()
																	.getID())
											.setIsShowEquips(false);
									mAssistantsDatabase.setIfShowEquips(mAssistantFigure.getAssistantID(), false);
								} else {
									mAssistantsAvatarSprite
											.showDefaultEquipIfNot();
								}
								showAssistantInfo();
							}
						});

			}


			// Previewing an item this assistant already wears takes it off. The model, the user
			// entry and three refresh events are updated, and backpack clicks are re-enabled.
			// Other items are only previewed: changeEquip shows the stat deltas and the avatar
			// prechanges, after any prechange is cleared when defaults are displayed.
			public void onPreviewClicked(Equip equip) {
				if (equip.getUserId() == (int) mAssistantFigure.getUser()
						.getID()) {
					mAssistantFigure.takeOff(equip);
					showAssistantInfo();
					if (GameContext.mContext.getBackpack() != null) {
						GameContext.mContext.getBackpack().setCanClick(true);
					}
					GameContext.toast("脱掉装备！");
					GameContext
							.getUser()
							.getAssistant(mAssistantFigure.getAssistantID())
							.takeOffWithoutDatabaseVary(equip);
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.avatar_update,
							(int)mAssistantFigure.getUser().getID());
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.refresh_avatarinfo_equip,
							(int)mAssistantFigure.getUser().getID());
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.refresh_avatar_info_view,
							(int)mAssistantFigure.getUser().getID());
					if (mAssistantFigure.getIsShowEquips()) {
						mAssistantsAvatarSprite.unPrechange();
						mAssistantsAvatarSprite.refresh();
						mAssistantsAvatarSprite.showDefaultEquipIfNot();
					}
				} else {
					changeEquip(equip);
					/******** 在更换装备前判断武将是否正在显示默认装备 ********/
					if(!mAssistantFigure.getIsShowEquips()){
						mAssistantsAvatarSprite.unPrechange();
					}
					mAssistantsAvatarSprite.prechange(equip);
				}
			}
		};
		results[1] = new BackpackListener() {
			
			@Override
			public void onDismissed() {
			}

			@Override
			public void onOkClicked(Equip equip) {
				// A null equip is reported as a failure: the preview is cleared, backpack clicks
				// are re-enabled and nothing else changes.
				if(equip == null){
					mAssistantsAvatarSprite.unPrechange();
					GameContext.mContext.getBackpack().setCanClick(true);
					GameContext.toast("购买失败!");
					return;
				}
				final Equip clickedEquip = equip;
				int part = -1;
				switch (equip.getPosition()) {
				case head:
					part = MyMusicManager.CHANGE_HELMET;
					break;
				case body:
					part = MyMusicManager.CHANGE_CLOTHES;
					break;
				case horse:
					part = MyMusicManager.CHANGE_HORSE;
					break;
				case weapon:
					part = MyMusicManager.CHANGE_WEAPON;
					break;
				}
				MyMusicManager.getInstance().play(part);
				GameContext.getEngineRunnableDispatcher().post(
						new Runnable() {
							public void run() {
								// Applies the equip to this figure and copies it to the user's
								// entry when that entry exists.
								mAssistantsAvatarSprite.unPrechange();
								if (clickedEquip != null) {
									mAssistantFigure.change(clickedEquip);
									if (GameContext.getUser()
											.getAssistant(
													mAssistantFigure
															.getAssistantID()) != null)
										GameContext
												.getUser()
												.getAssistant(
														mAssistantFigure
																.getAssistantID())
												.changeWithoutDatabaseVary(
														clickedEquip);
								}
								mAssistantsAvatarSprite.refresh();

								if (!mAssistantFigure.getIsShowEquips()) {

									LRSGUtil.assistantShowDefaultEquips(
											mAssistantsAvatarSprite,
											(int) mAssistantFigure
													.getUser().getID());
									mAssistantFigure
											.setIsShowEquips(false);
									GameContext
											.getUser()
											.getAssistant(
													(int)mAssistantFigure
																	.getUser()
																	.getID())
											.setIsShowEquips(false);
									mAssistantsDatabase.setIfShowEquips(mAssistantFigure.getAssistantID(), false);
								} else {
									mAssistantsAvatarSprite
											.showDefaultEquipIfNot();
								}

								showAssistantInfo();
								
								GameContext
										.getGameEventDispatcher()
										.dispatchEvent(
												GameEvent.refresh_avatarinfo_equip,
												(int)(mAssistantFigure
														.getUser()
														.getID()));
							}
						});
			}

			@Override
			public void onReturnClicked() {
				GameContext.getEngineRunnableDispatcher().post(
						new Runnable() {
							public void run() {
								mAssistantsAvatarSprite
										.unPrechange();
								if (!mAssistantFigure
										.getIsShowEquips()) {

									LRSGUtil.assistantShowDefaultEquips(
											mAssistantsAvatarSprite,
											(int) mAssistantFigure
													.getUser().getID());
									mAssistantFigure
											.setIsShowEquips(false);
									GameContext
											.getUser()
											.getAssistant(
													(int)mAssistantFigure
																	.getUser()
																	.getID())
											.setIsShowEquips(false);
									mAssistantsDatabase.setIfShowEquips(mAssistantFigure.getAssistantID(), false);
								} else {
									mAssistantsAvatarSprite
											.showDefaultEquipIfNot();
								}
								showAssistantInfo();
							}
						});

			}

			// Previews without an ownership check, then re-enables backpack clicks.
			@Override
			public void onPreviewClicked(Equip equip) {
				changeEquip(equip);
				/******** 在更换装备前判断武将是否正在显示默认装备 ********/
				if(!mAssistantFigure.getIsShowEquips()){
					mAssistantsAvatarSprite.unPrechange();
				}
				mAssistantsAvatarSprite.prechange(equip);
				
				if(GameContext.mContext.getBackpack() != null)
					GameContext.mContext.getBackpack().setCanClick(true);
			}
		};
		return results;
	}
	/**
	 * Central redraw. It reloads the stored copy and copies its attributes, skill level,
	 * experience and quality into mAssistantFigure. It then rebuilds the stats, quality, skill
	 * text, state label, slots, skill-teach widgets and button states.
	 */
	private void showAssistantInfo(){
		AndLog.d(TAG, "AssistantSprite");
		AssistantFigure assistantFigure = mAssistantsDatabase
				.getAssistantFigureById(mAssistantFigure.getAssistantID());

		mAssistantFigure.setAttrib(Attrib.life, assistantFigure
				.getAttrib(Attrib.life));
		mAssistantFigure.setAttrib(Attrib.atk, assistantFigure
				.getAttrib(Attrib.atk));
		mAssistantFigure.setAttrib(Attrib.def, assistantFigure
				.getAttrib(Attrib.def));
		mAssistantFigure.setAttrib(Attrib.army, assistantFigure
				.getAttrib(Attrib.army));
		
		mAssistantFigure.setmSkillLevel(assistantFigure.getmSkillLevel());
		mAssistantFigure.setmCurrentSkillExperence(assistantFigure
				.getmCurrentSkillExperence());
		mAssistantFigure.setQuanlity(assistantFigure.getQuanlity());
		
		// Each total is the figure's attribute without the SST part plus GameContext's SST teach
		// bonus; the score comes from Calculator.getAtkScore(atk, def, hp, army).
		int atk = assistantFigure
				.getTotalAttribWithoutSSTAttrib(Attrib.atk) + GameContext.getSSTTeachAttrib(Attrib.atk);
		int def = assistantFigure
				.getTotalAttribWithoutSSTAttrib(Attrib.def) + GameContext.getSSTTeachAttrib(Attrib.def);
		int hp = assistantFigure
				.getTotalAttribWithoutSSTAttrib(Attrib.life) + GameContext.getSSTTeachAttrib(Attrib.life);
		int army = assistantFigure
				.getTotalAttribWithoutSSTAttrib(Attrib.army) + GameContext.getSSTTeachAttrib(Attrib.army);
		mAtk.setText(String.valueOf(atk ) );
		mDef.setText(String.valueOf(def ) );
		mHp.setText(String.valueOf(hp ));
		mArmy.setText(String.valueOf(army));
		mTotalForce.setText(""
				+ Calculator.getAtkScore(atk, def, hp, army));
		
		// Quality 0 is shown as 1, as in initInfo.
		if(mAssistantFigure.getQuanlity() == 0)
		{
			mQuality.setText(String.valueOf(mAssistantFigure.getQuanlity() + 1));
		}else
		{
			mQuality.setText(String.valueOf(assistantFigure.getQuanlity()));
		}
		int skillLevel = mAssistantFigure.getQuanlity() < 1?1:mAssistantFigure.getmSkillLevel();
		int skillValue = mSkillTable.getBase(mAssistantFigure.getSkillID())[0] + 
						mSkillTable.getIncrease(mAssistantFigure.getSkillID())[0] * (skillLevel - 1);
		
		int[] skillTeachInfo = GameContext.getSkillTeachLevels((int) mAssistantFigure.getUser().getID());
		skillValue = (int)(skillValue / 100.0f * skillTeachInfo[2]);
		int assistantGroupAddition = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
		mSkillDescribe.setText(mSkillTable.getDescribe(assistantFigure.getSkillID())[0].replace("d", "" + 
				(assistantGroupAddition + skillValue )+ (mSkillTable.getReadType(assistantFigure.getSkillID())[0] == 0?"":"%")));
		
		
		// Same label rules as in initInfo, read from the stored copy.
		if (assistantFigure.getQuanlity() < 1) {
			setStateLabel(0);
		} else if (assistantFigure.getOrderInWar() == -1) {
			setStateLabel(1);
		} else if (assistantFigure.getOrderInWar() >= 0
				&& assistantFigure.getOrderInWar() <= 4) {
			setStateLabel(2);
		}

		// Slots are reset first, so those without an equip show the not-equipped text.
		clearEquips();
		for (Equip equip : assistantFigure.getEquips()) {
			String name = equip.getName();
			if (name == null)
			{
				continue;
			}
			int level = equip.getLevel();
			Sprite icon = null;
			// Rare values 1 to 4 map to jm_totalforce1, 3, 2 and 0; any other value leaves icon
			// null.
			switch (equip.getRare()) {
			case 1:
				icon = new Sprite(0, 0,
						GameContext.getResourceFacade().getTextureRegion(
								"jm_totalforce1.png"));
				break;
			case 2:
				icon = new Sprite(0, 0,
						GameContext.getResourceFacade().getTextureRegion(
								"jm_totalforce3.png"));
				break;
			case 3:
				icon = new Sprite(0, 0,
						GameContext.getResourceFacade().getTextureRegion(
								"jm_totalforce2.png"));
				break;
			case 4:
				icon = new Sprite(0, 0,
						GameContext.getResourceFacade().getTextureRegion(
								"jm_totalforce0.png"));
				break;
			}
			
			// Head, body, weapon and horse fill slots 0 to 3. The level number is centred inside
			// the 32x32 icon after the icon's previous children are removed.
			Position position = equip.getPosition();
			if (position == Position.head) {
				mEquipNames[0].setText(name);
				mEquipIcons[0].setNormalBg(icon);
				mEquipIcons[0].detachChildren();
				mEquipNumViews[0].setNumber(level);
				mEquipIcons[0].attachChild(mEquipNumViews[0]);
				float x = ((mEquipIcons[0].getWidth() - mEquipNumViews[0]
						.getWidth()) / 2), y = ((mEquipIcons[0].getHeight() - mEquipNumViews[0]
						.getHeight()) / 2);
				mEquipNumViews[0].setPosition(x, y);
				mEquipNumViews[0].setVisible(true);
			} else if (position == Position.body) {
				mEquipNames[1].setText(name);
				mEquipIcons[1].setNormalBg(icon);
				mEquipIcons[1].detachChildren();
				mEquipNumViews[1].setNumber(level);
				mEquipIcons[1].attachChild(mEquipNumViews[1]);
				float x = ((mEquipIcons[1].getWidth() - mEquipNumViews[1]
						.getWidth()) / 2), y = ((mEquipIcons[1].getHeight() - mEquipNumViews[1]
						.getHeight()) / 2);
				mEquipNumViews[1].setPosition(x, y);
				mEquipNumViews[1].setVisible(true);
			} else if (position == Position.weapon) {
				mEquipNames[2].setText(name);
				mEquipIcons[2].setNormalBg(icon);
				mEquipIcons[2].detachChildren();
				mEquipNumViews[2].setNumber(level);
				mEquipIcons[2].attachChild(mEquipNumViews[2]);
				float x = ((mEquipIcons[2].getWidth() - mEquipNumViews[2]
						.getWidth()) / 2), y = ((mEquipIcons[2].getHeight() - mEquipNumViews[2]
						.getHeight()) / 2);
				mEquipNumViews[2].setPosition(x, y);
				mEquipNumViews[2].setVisible(true);
			} 
			else if (position == Position.horse) {
				mEquipNames[3].setText(name);
				mEquipIcons[3].setNormalBg(icon);
				mEquipIcons[3].detachChildren();
				mEquipNumViews[3].setNumber(level);
				mEquipIcons[3].attachChild(mEquipNumViews[3]);
				float x = ((mEquipIcons[3].getWidth() - mEquipNumViews[3]
						.getWidth()) / 2), y = ((mEquipIcons[3].getHeight() - mEquipNumViews[3]
						.getHeight()) / 2);
				mEquipNumViews[3].setPosition(x, y);
				mEquipNumViews[3].setVisible(true);
			}
		}
		
		// Without a skill, only the description is hidden. With one, the skill level, bar, numbers
		// and button face are refreshed.
		if (mAssistantsTable.getAssistantCG((int) mAssistantFigure
				.getUser().getID()).equals("-")) {
			mSkillDescribe.setVisible(false);
		}else {
			
			mSkillLevel.setText(mSkillTable.getName(assistantFigure.getSkillID())[0]+"LV"
					+ (assistantFigure.getmSkillLevel() == 0?1:assistantFigure.getmSkillLevel()) );
		
			mSkillTeachBar.setWidth(skillTeachInfo[1] * 221 / 10);
			mSkillTeachDemageInfo.setNumber(skillTeachInfo[2]);
			mSkillTeachLevel.setNumber(skillTeachInfo[0] + 1);
			if(skillTeachInfo[1] >= 10){
				mSkillTeachButton.setContent(mSkillTeachButtonContents[1]);
			}else{
				mSkillTeachButton.setContent(mSkillTeachButtonContents[0]);
			}
			final SkillAndPropTable mSkillAndPropTable = GameContext
					.getConfigTableFacade().SkillAndPropTable;
			// At or above the rank's maximum skill level, the next-level text shows a fixed max
			// label.
			if(assistantFigure.getmSkillLevel() >= mAssistantsTable.getAssistantMaxSkillLevel(assistantFigure
					.getType())){
				mNextSkillLevelDemage.setText("技能MAX");
			}else{
				int skillIncrease = mSkillAndPropTable.getIncrease(mAssistantsTable.getAssistantSkill(
						(int) mAssistantFigure.getUser().getID()))[0];
				mNextSkillLevelDemage.setText("下级伤害+" + skillIncrease);
			}
		}
		
		// refresh the state of the level up button
		if(assistantFigure.getQuanlity() >= 150)
		{
			// At quality 150 the level-up button gets a different gray texture and loses its touch
			// area.
			unRegisterTouchArea(mButtons[0]);
			mButtons[0].setContent(new Sprite(0, 0, mResource
					.getTextureRegion("jm_add_gray.png")));
		}
		
		// Level-down is available from quality 2 upward.
		if(assistantFigure.getQuanlity() < 2)
		{
			mLevelDownButton.setContent(mLevelDownBtnBgGraySprite);
			unRegisterTouchArea(mLevelDownButton);
		}
		else
		{
			mLevelDownButton.setContent(mLevelDownBtnBgSprite);
			registerTouchArea(mLevelDownButton);
		}
		
		mAssistantsAvatarSprite.refresh();
	}

	/**
	 * A new background sprite is created for each slot, since one sprite can have only one parent.
	 * Names are reset, and the level numbers are detached and hidden.
	 */
	private void clearEquips() {
		Sprite[] icon = new Sprite[4];
		for (int i = 0; i < icon.length; i++) {
			icon[i] = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce1.png"));
		}
		for (int i = 0; i < mEquipIcons.length; i++) {
			mEquipIcons[i].setNormalBg(icon[i]);
			mEquipNames[i].setText(International.getString(R.string.not_equiped)
					+ International.getString(mEquipNameId[i]));
		}
		for (int i = 0; i < 4; i++) {
			if (mEquipIcons[i] == null || mEquipNumViews[i] == null)
				continue;
			mEquipIcons[i].detachChild(mEquipNumViews[i]);
			mEquipNumViews[i].setVisible(false);
		}
	}
	
	/**
	 * Writes the configured default equip names into the slots in table order; the table must
	 * return no more than four entries.
	 */
	private void showDefaultEquip(){
		String[] equips = GameContext.getConfigTableFacade().AssistantsTable
				.getAssistantEquip(mAssistantFigure.getAssistantID());
		EquipGenerateTable equipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		for(int i = 0 ; i < equips.length; i++){
			mEquipNames[i].setText(equipGenerateTable.getNameBySid(equips[i]));
		}
	}
	
	/**
	 * Previews a candidate equip. Each stat's delta is the new value minus that of the item worn
	 * in the same slot, or the full value when the slot is empty. The delta is appended to the
	 * current text: army "1200" with 150 against a worn 100 becomes "1200+50". Negatives carry
	 * their own minus sign and 0 appends nothing. A later showAssistantInfo restores the plain
	 * numbers.
	 */
	private void changeEquip(Equip equip) {
		final String name = equip.getName();
		final int level = equip.getLevel();
		int army = 0,def = 0,atk = 0,life = 0;
		boolean temp = true;
		for (Equip equip2 : mAssistantFigure.getEquips()) {
			if (equip.getPosition() == equip2.getPosition()) {
				army = equip.getArmy() - equip2.getArmy();
				def = equip.getDef() - equip2.getDef();
				atk = equip.getAtk() - equip2.getAtk();
				life = equip.getLife() - equip2.getLife();
				temp = false;
			}
		}
		if(temp){
			army = equip.getArmy();
			def = equip.getDef();
			atk = equip.getAtk();
			life = equip.getLife();
		}
		String armySign = army>=0?"+":"";
		String defSign = def>=0?"+":"";
		String atkSign = atk>=0?"+":"";
		String lifeSign = life>=0?"+":"";
		mArmy.setText(mArmy.getText()+(army==0?"":armySign+army));
		mDef.setText(mDef.getText()+(def==0?"":defSign+def));
		mAtk.setText(mAtk.getText()+(atk==0?"":atkSign+atk));
		mHp.setText(mHp.getText()+(life==0?"":lifeSign+life));
		Sprite icon = null;
		// Same rarity icons and slot layout as in showAssistantInfo.
		switch (equip.getRare()) {
		case 1:
			icon = new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion(
							"jm_totalforce1.png"));
			break;
		case 2:
			icon = new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion(
							"jm_totalforce3.png"));
			break;
		case 3:
			icon = new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion(
							"jm_totalforce2.png"));
			break;
		case 4:
			icon = new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion(
							"jm_totalforce0.png"));
			break;
		}
		Position position = equip.getPosition();
		if (position == Position.body) {
			mEquipNames[1].setText(name);
			mEquipIcons[1].setNormalBg(icon);
			mEquipIcons[1].detachChildren();
			mEquipNumViews[1].setNumber(level);
			mEquipIcons[1].attachChild(mEquipNumViews[1]);
			float x = ((mEquipIcons[1].getWidth() - mEquipNumViews[1]
					.getWidth()) / 2), y = ((mEquipIcons[1].getHeight() - mEquipNumViews[1]
					.getHeight()) / 2);
			mEquipNumViews[1].setPosition(x, y);
			mEquipNumViews[1].setVisible(true);

		} else if (position == Position.horse) {
			mEquipNames[3].setText(name);
			mEquipIcons[3].setNormalBg(icon);
			mEquipIcons[3].detachChildren();
			mEquipNumViews[3].setNumber(level);
			mEquipIcons[3].attachChild(mEquipNumViews[3]);
			float x = ((mEquipIcons[3].getWidth() - mEquipNumViews[3]
					.getWidth()) / 2), y = ((mEquipIcons[3].getHeight() - mEquipNumViews[3]
					.getHeight()) / 2);
			mEquipNumViews[3].setPosition(x, y);
			mEquipNumViews[3].setVisible(true);
		} else if (position == Position.head) {
			mEquipNames[0].setText(name);
			mEquipIcons[0].setNormalBg(icon);
			mEquipIcons[0].detachChildren();
			mEquipNumViews[0].setNumber(level);
			mEquipIcons[0].attachChild(mEquipNumViews[0]);
			float x = ((mEquipIcons[0].getWidth() - mEquipNumViews[0]
					.getWidth()) / 2), y = ((mEquipIcons[0].getHeight() - mEquipNumViews[0]
					.getHeight()) / 2);
			mEquipNumViews[0].setPosition(x, y);
			mEquipNumViews[0].setVisible(true);
		} else if (position == Position.weapon) {
			mEquipNames[2].setText(name);
			mEquipIcons[2].setNormalBg(icon);
			mEquipIcons[2].detachChildren();
			mEquipNumViews[2].setNumber(level);
			mEquipIcons[2].attachChild(mEquipNumViews[2]);
			float x = ((mEquipIcons[2].getWidth() - mEquipNumViews[2]
					.getWidth()) / 2), y = ((mEquipIcons[2].getHeight() - mEquipNumViews[2]
					.getHeight()) / 2);
			mEquipNumViews[2].setPosition(x, y);
			mEquipNumViews[2].setVisible(true);
		}
	}
	
	
	/**
	 * Rank badge in a 123x72 container. RANK_OFFSET is {11, 59}, so the name sprite sits at (43,
	 * 32) and the letter is re-centred on (31, 36). The pane goes to (11, 59 - 46 = 13). An
	 * unexpected rank yields an empty pane.
	 */
	private AndviewContainer createRankPane(AssistantFigure.Type rank) {
		AndviewContainer bg = new AndviewContainer(123, 72);
		Sprite nameSprite = null,letterSprite = null;
		float[] RANK_OFFSET = {35 - 24,125 - 66};
		switch (rank) {
		case common:
			letterSprite = new Sprite(25 - RANK_OFFSET[0], 66 - RANK_OFFSET[1], mResource
					.getTextureRegion("jm_dengjiC.png"));
			nameSprite = new Sprite(54 - RANK_OFFSET[0], 91 - RANK_OFFSET[1], mResource
					.getTextureRegion("jm_wujiang.png"));
			break;
		case famous:
			letterSprite = new Sprite(25 - RANK_OFFSET[0], 66 - RANK_OFFSET[1], mResource
					.getTextureRegion("jm_dengjiB.png"));
			nameSprite = new Sprite(54 - RANK_OFFSET[0], 91 - RANK_OFFSET[1], mResource
					.getTextureRegion("jm_mingjiang.png"));
			break;
		case murder:
			letterSprite = new Sprite(25 - RANK_OFFSET[0], 66 - RANK_OFFSET[1], mResource
					.getTextureRegion("jm_dengjiA.png"));
			nameSprite = new Sprite(54 - RANK_OFFSET[0], 91 - RANK_OFFSET[1], mResource
					.getTextureRegion("jm_mengjiang.png"));
			break;
		case chief:
			letterSprite = new Sprite(25 - RANK_OFFSET[0], 66 - RANK_OFFSET[1], mResource
					.getTextureRegion("jm_dengjiS.png"));
			nameSprite = new Sprite(54 - RANK_OFFSET[0], 91 - RANK_OFFSET[1], mResource
					.getTextureRegion("jm_wushuang.png"));
			break;
		}
		if (letterSprite != null) {
			letterSprite.setPosition(31 - letterSprite.getWidth() / 2, 36 - letterSprite.getHeight() / 2);
			bg.attachChild(letterSprite);
			bg.attachChild(nameSprite);
		}
		
		bg.setPosition(RANK_OFFSET[0], RANK_OFFSET[1] - OFFSET[1]);
		return bg;
	}
	
	/**
	 * Needs a connection; opens the quick level-up dialog in gold mode.
	 */
	private void levelUpButtonClicked(){
		if (!GameContext.getClient().isConnected()){
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			isCanClickLevelUp = true;
			GameContext.toast("未连接网络，无法升级副将！");
			return;
		}
		showAssistantQuickLevelUpDialog(false);
	}

	/**
	 * A gold level up happens locally, without a server request. Stats and quality change, gold is
	 * deducted, a resource update is dispatched and the database state is set to 2. Quests are
	 * then checked on a new thread with "4" and the new quality.
	 */
	private void doAssistantLevelUpByGold(int goldCost){
		int id = (int) mAssistantFigure.getUser()
								.getID();
		assistantLevelUpOperation(id, goldCost);
		
		GameResourceProxy
		.getInstance()
		.offset(GameResourceType.gold, -goldCost);

		GameContext
				.getGameEventDispatcher()
				.dispatchEvent(
						GameEvent.game_resource_update);

		GameContext.getAssistantsDatabase()
				.changeAssistantState(
						mAssistantFigure
								.getAssistantID(),
						(byte) 2);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				QuestManager
				.getInstance()
				.checkQuests(
						new String[] {
								"4",
								""
										+ mAssistantFigure
												.getQuanlity() });
				
			}}).start();
	}
	
	/**
	 * Money level up, using the same request and semaphore pattern as doGetAssistantByMoney, with
	 * the cost in field 14 and the balance in field 13. On success the level up is applied from
	 * the callback. A new thread then checks quests, deducts the money and dispatches the resource
	 * update with the negative cost.
	 */
	private void doAssistantLevelUp(final int moneyCost){
		if (!GameContext.getIfCanConsumeMoney()){
			MyMusicManager.getInstance().play(
					MyMusicManager.ERROR_HINT);
			GameContext.toast(International.getString(R.string.consume_money_to_fast));
			return;
		}

		GameContext.setIfCanConsumeMoney(false);
		
		final Semaphore semaphore = new Semaphore(0);
		
		final int id = (int) mAssistantFigure.getUser()
				.getID();
		LRSGClient client = GameContext.getClient();
		final Request mrequest = RequestFactory
				.createRequest(CommandID.assistant_level_up_money_consume);
		mrequest.addField(new Field((byte) 14, moneyCost));
		mrequest.addField(new Field((byte) 13, GameResourceProxy
				.getInstance().getGameResource(GameResourceType.money)));
		mrequest.setStateObject(false);
		mrequest.Callback = new Request.Callback() {

			@Override
			public void onResponseReceived(Transaction t) {
				Response response = t.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.d("Assistant","levelup response ok");
					assistantLevelUpOperation(id, moneyCost);
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							QuestManager
							.getInstance()
							.checkQuests(
									new String[] {
											"4",
											""
													+ mAssistantFigure
															.getQuanlity() });
							
							GameResourceProxy
							.getInstance()
							.offset(GameResourceType.money, moneyCost * -1);

							GameContext
									.getGameEventDispatcher()
									.dispatchEvent(
											GameEvent.game_resource_update, moneyCost * -1, 0, 0,0);
						}}).start();
					
				} else {
					MyMusicManager.getInstance().play(
							MyMusicManager.ERROR_HINT);
					GameContext.toast("消耗美钞失败！");
					GameContext.setIfCanConsumeMoney(true);
				}
				semaphore.release();
			}

			@Override
			public void onSendFailed(Transaction t) {
				MyMusicManager.getInstance().play(
						MyMusicManager.ERROR_HINT);
				GameContext.toast("消耗美钞失败！");
				GameContext.setIfCanConsumeMoney(true);
				semaphore.release();
			}

		};
		try {
			client.sendRequest(mrequest);
		} catch (NotConnectedException e1) {
			GameContext.setIfCanConsumeMoney(true);
			e1.printStackTrace();
		}
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one level of table increments (index 1 of each info array) to hp, army, attack and
	 * defence and raises quality by 1. It then updates the button states, saves without equipment,
	 * and redraws the numbers and skill text.
	 */
	private void assistantLevelUpOperation(int id, int moneyOrGoldCost){
		mAssistantFigure
		.setAttrib(
				Attrib.life,
				mAssistantFigure
						.getAttrib(Attrib.life)
						+ mAssistantsTable
								.getAssistantHpInfo(id)[1]);
		
		mAssistantFigure
		.setAttrib(
				Attrib.army,
				mAssistantFigure
						.getAttrib(Attrib.army)
						+ mAssistantsTable
								.getAssistantArmyInfo(id)[1]);

		mAssistantFigure
		.setAttrib(
				Attrib.atk,
				mAssistantFigure
						.getAttrib(Attrib.atk)
						+ mAssistantsTable
								.getAssistantAtkInfo(id)[1]);
		
		mAssistantFigure
		.setAttrib(
				Attrib.def,
				mAssistantFigure
						.getAttrib(Attrib.def)
						+ mAssistantsTable
								.getAssistantDefInfo(id)[1]);
		
		mAssistantFigure.setQuanlity(mAssistantFigure.getQuanlity() + 1);
		
		// Reaching 150, for example from 149, grays and disables the level-up button.
		if (mAssistantFigure.getQuanlity() >= 150) {
			mButtons[0].setContent(new Sprite(0, 0, mResource
					.getTextureRegion("jm_add_gray.png")));
			unRegisterTouchArea(mButtons[0]);
		}
		
		if(mAssistantFigure.getQuanlity() < 2)
		{
			mLevelDownButton.setContent(mLevelDownBtnBgGraySprite);
			unRegisterTouchArea(mLevelDownButton);
		}
		else
		{
			mLevelDownButton.setContent(mLevelDownBtnBgSprite);
			registerTouchArea(mLevelDownButton);
		}
		
		mAssistantsDatabase.updateAssistantWithoutEquip(mAssistantFigure);
			int atk = mAssistantFigure
					.getTotalAttribWithoutSSTAttrib(Attrib.atk) + GameContext.getSSTTeachAttrib(Attrib.atk);
			int def = mAssistantFigure
					.getTotalAttribWithoutSSTAttrib(Attrib.def) + GameContext.getSSTTeachAttrib(Attrib.def);
			int hp = mAssistantFigure
					.getTotalAttribWithoutSSTAttrib(Attrib.life) + GameContext.getSSTTeachAttrib(Attrib.life);
			int army = mAssistantFigure
					.getTotalAttribWithoutSSTAttrib(Attrib.army) + GameContext.getSSTTeachAttrib(Attrib.army);
			mAtk.setText(String.valueOf(atk));
			mDef.setText(String.valueOf(def));
			mHp.setText(String.valueOf(hp));
			mArmy.setText(String.valueOf(army));
			mTotalForce.setText(""
					+ Calculator.getAtkScore(atk, def, hp, army));
			mQuality.setText("" + mAssistantFigure.getQuanlity() );
			AndLog.d(TAG,"level="+mAssistantFigure.getQuanlity());
			int skillLevel = mAssistantFigure.getQuanlity() < 1?1:mAssistantFigure.getmSkillLevel();
			int skillValue = mSkillTable.getBase(mAssistantFigure.getSkillID())[0] + 
							mSkillTable.getIncrease(mAssistantFigure.getSkillID())[0] * (skillLevel - 1);
			
			int[] skillTeachInfo = GameContext.getSkillTeachLevels((int) mAssistantFigure.getUser().getID());
			skillValue = (int)(skillValue / 100.0f * skillTeachInfo[2]);
			int assistantGroupAddition = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
			mSkillDescribe.setText(mSkillTable.getDescribe(mAssistantFigure.getSkillID())[0].replace("d", "" + 
					(assistantGroupAddition + skillValue )+ (mSkillTable.getReadType(mAssistantFigure.getSkillID())[0] == 0?"":"%")));

			GameContext.toast(International.getString(R.string.quality_up_success));
			
		// Assistants in a battle slot (order 0 to 4) also get their quality and attributes copied
		// to the user's entry.
		if(mAssistantFigure.getOrderInWar() >= 0
				&& mAssistantFigure.getOrderInWar() < 5)
		{
			GameContext.getUser()
					.getAssistant(
							(int)mAssistantFigure.getUser().getID())
					.setQuanlity(
							mAssistantFigure.getQuanlity());
			GameContext.getUser()
					.getAssistant(
							(int)mAssistantFigure.getUser().getID())
					.setAttrib(
							Attrib.life,
							mAssistantFigure
									.getAttrib(
											Attrib.life));
			GameContext.getUser()
			.getAssistant(
					(int)mAssistantFigure.getUser().getID())
			.setAttrib(
					Attrib.army,
					mAssistantFigure
							.getAttrib(
									Attrib.army));
			GameContext.getUser()
			.getAssistant(
					(int)mAssistantFigure.getUser().getID())
			.setAttrib(
					Attrib.atk,
					mAssistantFigure
							.getAttrib(
									Attrib.atk));
			GameContext.getUser()
			.getAssistant(
					(int)mAssistantFigure.getUser().getID())
			.setAttrib(
					Attrib.def,
					mAssistantFigure
							.getAttrib(
									Attrib.def));
		}
		
		mArmyUpSprite.setVisible(true);
		mHpUpSprite.setVisible(true);
		mAtkUpSprite.setVisible(true);
		mDefUpSprite.setVisible(true);
		
		// Modifiers are cleared before the blink, so repeated level ups restart it rather than
		// stacking it.
		mArmyUpSprite.clearEntityModifiers();
		mArmyUpSprite.registerEntityModifier(getLevelUpIconModifier());
		
		mHpUpSprite.clearEntityModifiers();
		mHpUpSprite.registerEntityModifier(getLevelUpIconModifier());
		
		mAtkUpSprite.clearEntityModifiers();
		mAtkUpSprite.registerEntityModifier(getLevelUpIconModifier());
		
		mDefUpSprite.clearEntityModifiers();
		mDefUpSprite.registerEntityModifier(getLevelUpIconModifier());
		
		mSkillUpSprite
				.registerEntityModifier(getLevelUpIconModifier());
		// A 2 s delay on the skill arrow hides all five arrows after the 1.6 s blinks.
		mSkillUpSprite.registerEntityModifier(new DelayModifier(2.0f, 
				new ModifierListener(){
					@Override
					public void modifierFinished() {
						mArmyUpSprite.setVisible(false);
						mHpUpSprite.setVisible(false);
						mAtkUpSprite.setVisible(false);
						mDefUpSprite.setVisible(false);
						mSkillUpSprite.setVisible(false);
					}
				}));
	}

	/**
	 * Same level-up steps as assistantLevelUpOperation, but saved with saveAssistant and always
	 * copied to the user's entry. It is followed by a quest check and assistant_level_up_success
	 * once the skill arrow's blink ends.
	 */
	private void doNoMoneyCost(){

		final int id = (int) mAssistantFigure.getUser()
				.getID();
		
		mAssistantFigure
		.setAttrib(
				Attrib.life,
				mAssistantFigure
						.getAttrib(Attrib.life)
						+ mAssistantsTable
								.getAssistantHpInfo(id)[1]);
		
		mAssistantFigure
		.setAttrib(
				Attrib.army,
				mAssistantFigure
						.getAttrib(Attrib.army)
						+ mAssistantsTable
								.getAssistantArmyInfo(id)[1]);

		mAssistantFigure
		.setAttrib(
				Attrib.atk,
				mAssistantFigure
						.getAttrib(Attrib.atk)
						+ mAssistantsTable
								.getAssistantAtkInfo(id)[1]);
		
		mAssistantFigure
		.setAttrib(
				Attrib.def,
				mAssistantFigure
						.getAttrib(Attrib.def)
						+ mAssistantsTable
								.getAssistantDefInfo(id)[1]);
		
		mAssistantFigure.setQuanlity(mAssistantFigure.getQuanlity() + 1);
		
		if (mAssistantFigure.getQuanlity() >= 150) {
			mButtons[0].setContent(new Sprite(0, 0, mResource
					.getTextureRegion("jm_add_gray.png")));
			unRegisterTouchArea(mButtons[0]);
		}
		
		if(mAssistantFigure.getQuanlity() < 2)
		{
			mLevelDownButton.setContent(mLevelDownBtnBgGraySprite);
			unRegisterTouchArea(mLevelDownButton);
		}
		else
		{
			mLevelDownButton.setContent(mLevelDownBtnBgSprite);
			registerTouchArea(mLevelDownButton);
		}
		
			mAssistantsDatabase.saveAssistant(mAssistantFigure);
			int atk = mAssistantFigure
					.getTotalAttribWithoutSSTAttrib(Attrib.atk) + GameContext.getSSTTeachAttrib(Attrib.atk);
			int def = mAssistantFigure
					.getTotalAttribWithoutSSTAttrib(Attrib.def) + GameContext.getSSTTeachAttrib(Attrib.def);
			int hp = mAssistantFigure
					.getTotalAttribWithoutSSTAttrib(Attrib.life) + GameContext.getSSTTeachAttrib(Attrib.life);
			int army = mAssistantFigure
					.getTotalAttribWithoutSSTAttrib(Attrib.army) + GameContext.getSSTTeachAttrib(Attrib.army);
			mAtk.setText(String.valueOf(atk));
			mDef.setText(String.valueOf(def));
			mHp.setText(String.valueOf(hp));
			mArmy.setText(String.valueOf(army));
			mTotalForce.setText(""
					+ Calculator.getAtkScore(atk, def, hp, army));
			mQuality.setText(String
					.valueOf(mAssistantFigure
							.getQuanlity()));
			AndLog.d(TAG,"no money: lev="+mAssistantFigure.getQuanlity());
			int skillLevel = mAssistantFigure.getQuanlity() < 1?1:mAssistantFigure.getmSkillLevel();
			int skillValue = mSkillTable.getBase(mAssistantFigure.getSkillID())[0] + 
							mSkillTable.getIncrease(mAssistantFigure.getSkillID())[0] * (skillLevel - 1);
			
			int[] skillTeachInfo = GameContext.getSkillTeachLevels((int) mAssistantFigure.getUser().getID());
			skillValue = (int)(skillValue / 100.0f * skillTeachInfo[2]);
			int assistantGroupAddition = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
			mSkillDescribe.setText(mSkillTable.getDescribe(mAssistantFigure.getSkillID())[0].replace("d", "" + 
					(assistantGroupAddition + skillValue )+ (mSkillTable.getReadType(mAssistantFigure.getSkillID())[0] == 0?"":"%")));

			GameContext.toast(International.getString(R.string.quality_up_success));
			
			GameContext.getUser()
					.getAssistant(
							(int)mAssistantFigure.getUser().getID())
					.setQuanlity(
							mAssistantFigure.getQuanlity());
			GameContext.getUser()
					.getAssistant(
							(int)mAssistantFigure.getUser().getID())
					.setAttrib(
							Attrib.life,
							mAssistantFigure
									.getAttrib(
											Attrib.life));
			GameContext.getUser()
			.getAssistant(
					(int)mAssistantFigure.getUser().getID())
			.setAttrib(
					Attrib.army,
					mAssistantFigure
							.getAttrib(
									Attrib.army));
			GameContext.getUser()
			.getAssistant(
					(int)mAssistantFigure.getUser().getID())
			.setAttrib(
					Attrib.atk,
					mAssistantFigure
							.getAttrib(
									Attrib.atk));
			GameContext.getUser()
			.getAssistant(
					(int)mAssistantFigure.getUser().getID())
			.setAttrib(
					Attrib.def,
					mAssistantFigure
							.getAttrib(
									Attrib.def));
		mArmyUpSprite.setVisible(true);
		mHpUpSprite.setVisible(true);
		mAtkUpSprite.setVisible(true);
		mDefUpSprite.setVisible(true);
		
		mArmyUpSprite.registerEntityModifier(getLevelUpIconModifier());
		mHpUpSprite.registerEntityModifier(getLevelUpIconModifier());
		mAtkUpSprite.registerEntityModifier(getLevelUpIconModifier());
		mDefUpSprite.registerEntityModifier(getLevelUpIconModifier());
		
		IEntityModifier modifier = getLevelUpIconModifier();
		modifier.addModifierListener(new ModifierListener(){
			@Override
			public void modifierFinished() {
				GameContext.getEngineRunnableDispatcher().post(
						new Runnable() {
							@Override
							public void run() {
								mArmyUpSprite.setVisible(false);
								mHpUpSprite.setVisible(false);
								mAtkUpSprite.setVisible(false);
								mDefUpSprite.setVisible(false);
								mSkillUpSprite.setVisible(false);
								QuestManager
									.getInstance()
									.checkQuests(
											new String[] {
											"4",
											""
													+ mAssistantFigure
															.getQuanlity() });
								
								GameContext.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.assistant_level_up_success, mAssistantFigure);
							}
						});
			}
		});
		mSkillUpSprite
		.registerEntityModifier(modifier);
	}
	
	/**
	 * Empty, so the container paints nothing of its own.
	 */
	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) 
	{
	}

	/**
	 * Nothing is shown when no view is registered in GameContext.
	 */
	private void showMoneyNotEnough(int moneyCost){
		GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
		if (view != null){
			view.setTotalNeedResourceNum(moneyCost);
			view.show();
		}
	}
	
	/**
	 * Gold price. The tier comes from the rank (common 0, famous 1, murder 2, chief 3); base is 50
	 * for tiers 0 and 1 and 300 for tiers 2 and 3. The price is (tier + 1) * base + (tier + 1) *
	 * base * (quality - 1), which equals (tier + 1) * base * quality. A famous assistant at
	 * quality 10 costs 2 * 50 * 10 = 1000; a chief at quality 3 costs 4 * 300 * 3 = 3600.
	 */
	private int getLevelUpGoldCost(){
		int id = (int) mAssistantFigure.getUser()
				.getID();
		mAssistantsTable.getPrice(id);
		int tier = 0, base = 0;
		switch (mAssistantFigure.getType()){
			case murder:
				tier = 2;
				break;
			case common:
				tier = 0;
				break;
			case famous:
				tier = 1;
				break;
			case chief:
				tier = 3;
				break;
		};
		switch (tier){
			case 0: case 1:
				base = 50;
				break;
			case 2: case 3:
				base = 300;
				break;
		}
		int price = (tier + 1) * base + (tier + 1) * base * (mAssistantFigure.getQuanlity() - 1);
		AndLog.d("Assistant", "level up, id=" + id + "gold cost=" + price);
		return price;
	}
	
	/**
	 * The money price does not depend on quality: (tier + 1) * 150, from 150 for common up to 600
	 * for chief.
	 */
	private int getLevelUpMoneyCost(){
		int id = (int) mAssistantFigure.getUser()
				.getID();
		mAssistantsTable.getPrice(id);
		int tier = 0, base = 150;
		switch (mAssistantFigure.getType()){
			case common:
				tier = 0;
				break;
			case famous:
				tier = 1;
				break;
			case murder:
				tier = 2;
				break;
			case chief:
				tier = 3;
				break;
		};
		int price = (tier + 1) * base;
		AndLog.d("Assistant", "level up, id=" + id + "money cost=" + price);
		return price;
	}
	
	/**
	 * Builds and shows the quick level-up dialog; isMoney chooses between the gold and money cost
	 * displays.
	 */
	private void showAssistantQuickLevelUpDialog(final boolean isMoney) {
		// Here we get the most recent info so we can use it directly.
		AndLog.d(TAG,"showAssistantQuickLevelUpDialog");
		// Fresh stored copy with quality raised by 1, so the thumbnail previews the next level
		// without touching mAssistantFigure.
		final AssistantFigure assistantFigure = mAssistantsDatabase
				.getAssistantFigureById(mAssistantFigure.getAssistantID());
		assistantFigure.setQuanlity(assistantFigure.getQuanlity() + 1);
		String messageString = "副将升级可以提升各项基本属性";
		final SkillAndPropTable mSkillAndPropTable = GameContext
				.getConfigTableFacade().SkillAndPropTable;

		AndviewContainer content = new AndviewContainer(515, 331);


		// Four arrows for army, hp, attack and defence, hidden until OK is pressed.
		final SplashSprite[] arrows = new SplashSprite[4];
		for (int i = 0; i < arrows.length; i++) {
			arrows[i] = new SplashSprite(0, 0, mResource
					.getTextureRegion("zd_jiantou.png"));
			arrows[i].setVisible(false);
			
			EffectManager.getInstance().addEffect(arrows[i]);
		}

		final FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(assistantFigure);
		avatarCard.setPosition(35, 66);

		content.attachChild(avatarCard);

		AndviewContainer mAttribBg;
		mAttribBg = UiTools.getBlackGrayRect(315, 152);
		mAttribBg.setPosition(170, 66);
		content.attachChild(mAttribBg);

		Text messageText = new Text(0, 0, ResourceFacade.font_brown_18,
				messageString);
		messageText.setPosition((mAttribBg.getX() + mAttribBg.getWidth() / 2)
				- messageText.getWidth() / 2, 220);
		content.attachChild(messageText);

		
		if (!mAssistantsTable.getAssistantCG(
				(int) assistantFigure.getUser().getID()).equals("-")) {
			Text skillInfo = new Text(
					4,
					3,
					ResourceFacade.font_white_22,
					"技能："
							+ mSkillAndPropTable.getName(mAssistantsTable
									.getAssistantSkill((int) assistantFigure
											.getUser().getID()))[0]
							+ " + " + 1);
			skillInfo.setPosition(327 - skillInfo.getWidth() / 2,
					174);
		} else {
			Text skillInfo = new Text(154, 3, ResourceFacade.font_white_22,
					International.getString(R.string.have_no_skill));
			skillInfo.setPosition(327 - skillInfo.getWidth() / 2,
					174);
		}
		
		// attribute icons with their increase arrows and values
		Sprite armyIcon = new Sprite(194, 88, mResource
				.getTextureRegion("army32.png"));
		// The arrows sit 108 and 106 pixels right of the army and hp icons; attack and defence use
		// the same x positions 48 pixels lower.
		int offx1 = 108;
		int offx2 = 106;
		arrows[0].setPosition(armyIcon.getX() + offx1, armyIcon.getY()
				- arrows[0].getHeight() / 2 + armyIcon.getHeight() / 2);
		Sprite hpIcon = new Sprite(armyIcon.getX() + 143, armyIcon.getY(), mResource
				.getTextureRegion("hp32.png"));

		arrows[1].setPosition(hpIcon.getX() + offx2, hpIcon.getY()
				- arrows[1].getHeight() / 2 + hpIcon.getHeight() / 2);
		content.attachChild(arrows[0]);
		content.attachChild(arrows[1]);
		content.attachChild(armyIcon);
		content.attachChild(hpIcon);

		// The army gain, '+' followed by the per-level increment for ID, is centred between the
		// icon's right edge and its arrow.
		ChangeableText armyText = new ChangeableText(0, 0,
				ResourceFacade.font_white_22,
				"+" + mAssistantsTable.getAssistantArmyInfo(ID)[1]);
		armyText.setPosition(armyIcon.getX()
				+ armyIcon.getWidth()
				+ (arrows[0].getX() - armyIcon.getX() - armyIcon.getWidth()) / 2
				- armyText.getWidth() / 2, armyIcon.getY() + armyIcon.getHeight() / 2
				- armyText.getHeight() / 2);

		content.attachChild(armyText);

		ChangeableText hpText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "+"
				+ mAssistantsTable.getAssistantHpInfo(ID)[1]);
		hpText.setPosition(hpIcon.getX()
				+ hpText.getWidth()
				+ (arrows[1].getX() - hpIcon.getX() - hpIcon.getWidth()) / 2
				- hpText.getWidth() / 2, hpIcon.getY() + hpIcon.getHeight() / 2
				- hpText.getHeight() / 2);
		content.attachChild(hpText);

		Sprite atkIcon = new Sprite(armyIcon.getX(), armyIcon.getY()
				+ 48, mResource.getTextureRegion("atk32.png"));

		arrows[2].setPosition(arrows[0].getX(), atkIcon.getY()
				- arrows[2].getHeight() / 2 + atkIcon.getHeight() / 2);
		content.attachChild(atkIcon);
		content.attachChild(arrows[2]);

		Sprite defIcon = new Sprite(hpIcon.getX(), atkIcon.getY(), mResource
				.getTextureRegion("def32.png"));
		arrows[3].setPosition(arrows[1].getX(), defIcon.getY()
				- arrows[3].getHeight() / 2 + defIcon.getHeight() / 2);
		content.attachChild(defIcon);
		content.attachChild(arrows[3]);

		// The attack and defence gains are placed the same way as the army gain.
		ChangeableText atkText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "+"
				+ mAssistantsTable.getAssistantAtkInfo(ID)[1]);
		atkText.setPosition(atkIcon.getX()
				+ atkIcon.getWidth()
				+ (arrows[2].getX() - atkIcon.getX() - atkIcon.getWidth()) / 2
				- atkText.getWidth() / 2, atkIcon.getY() + atkIcon.getHeight() / 2
				- atkText.getHeight() / 2);
		content.attachChild(atkText);

		ChangeableText defText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "+"
				+ mAssistantsTable.getAssistantDefInfo(ID)[1]);
		defText.setPosition(defIcon.getX()
				+ defIcon.getWidth()
				+ (arrows[3].getX() - defIcon.getX() - defIcon.getWidth()) / 2
				- defText.getWidth() / 2, defIcon.getY() + defIcon.getHeight() / 2
				- defText.getHeight() / 2);
		content.attachChild(defText);
		
		// Both costs are computed, but only the one matching isMoney is attached.
		final int goldCost = getLevelUpGoldCost();
		Sprite goldIcon = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("tb036.png"));
		goldIcon.setPosition(70, 253);
		
		final int moneyCost = getLevelUpMoneyCost();
		Sprite moneyIcon = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("tb047.png"));
		moneyIcon.setPosition(89, 253);

		final NumberEntity goldCostEntity = new NumberEntity(NumberEntity.Color.orange, goldCost, false);
		goldCostEntity.setPosition(130, 266);
		final NumberEntity goldCostNum = goldCostEntity;

		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, moneyCost, false);
		moneyCostEntity.setPosition(159, 266);
		
		if (!isMoney){
			content.attachChild(goldIcon);
			content.attachChild(goldCostEntity);
			dialog = new LRSGDialog("副将升级", content,
					International.getString(R.string.gold_update), 515, 331);
		}else{
			content.attachChild(moneyIcon);
			content.attachChild(moneyCostEntity);
			dialog = new LRSGDialog("副将升级", content,
					International.getString(R.string.dollar_update), 515, 331);
		}
		dialog.setOKButtonPos(271, 260);
		
		UiTools.createGuidanceBackGroundContent(
				128, 45, (byte) 0, "点击金币升级");
		
		if(mAssistantFigure.getQuanlity() < 2)
		{
			dialog.setDismissByOkButton(false);
		}
		else
		{
			dialog.setDismissByOkButton(false);
		}
		// isUpgraded records whether OK raised the level, so onDismissed knows whether to send a
		// refresh.
		dialog.setListener(new DialogListener() {
			private boolean isUpgraded = false;
			@Override
			public void onOkClicked() {
				isCanClickLevelUp = true;
				if(isCanClickGoldLevelUp == true)
				{
					isCanClickGoldLevelUp = false;
					// A quality at or above the avatar level blocks the upgrade and closes the
					// dialog.
					if (mAssistantFigure.getQuanlity() >= GameContext.getUser().getAvatarFigure().getAttrib(Attrib.level))
					{
						GameContext.toast("不可通过升级使副将超过主将等级");
						dialog.dismiss();
						isCanClickGoldLevelUp = true;
						return;
					}
					if (!isMoney) {
						final int cst = getLevelUpGoldCost();
						
						// Short of gold: the dialog closes and the quick-buy dialog opens if one
						// is registered.
						if (GameResourceProxy.getInstance().getGameResource(
								GameResourceType.gold) < cst) {
							dialog.dismiss();
							QuickBuyResourceDialog quickBuyDialog = GameContext
									.getGoldQuickBuyDialog();
							if (quickBuyDialog != null) {
								quickBuyDialog.show();
							}
							isCanClickGoldLevelUp = true;
							return;
						}
						doAssistantLevelUpByGold(cst);
						/** 通过金币升级，界面显示改变 */
						isUpgraded = true;
				}
				}
				// Shows each arrow for 2 s. It then updates the thumbnail to the following level,
				// refreshes the gold cost from the new quality, and reports the level up.
				for (int i = 0; i < arrows.length; i++) {
					final int idx =i;
					arrows[i].setVisible(true);
					arrows[i].clearEntityModifiers();
					
					IEntityModifier modifier = new DelayModifier(2.0f, 
						new ModifierListener(){
							@Override
							public void modifierFinished() {
								arrows[idx].setVisible(false);
							}
						});
					
					arrows[i].registerEntityModifier(modifier);
				}
				AssistantFigure tmpAvFig = mAssistantsDatabase.getAssistantFigureById(ID);
				tmpAvFig.setQuanlity(mAssistantFigure.getQuanlity() + 1);
				avatarCard.setAssistantThumbnailsInfo(tmpAvFig);
				goldCostNum.setNumber(NumberEntity.Color.orange, getLevelUpGoldCost());
				isCanClickGoldLevelUp = true;
				GameContext.getGameEventDispatcher()
				.dispatchEvent(
						GameEvent.assistant_level_up_success, mAssistantFigure);
				QuestManager
					.getInstance()
					.checkQuests(
							new String[] {
									"4",
									""
											+ mAssistantFigure
													.getQuanlity() });
			}

			@Override
			public void onDismissed() {
				// On close, a refresh_assistant_sprite event with isNew false and the level-up
				// flag true lets onEvent redraw the panel.
				isCanClickLevelUp = true;
				if (isUpgraded)
					GameContext
							.getGameEventDispatcher()
							.dispatchEvent(
									GameEvent.refresh_assistant_sprite, ID,
									mAssistantFigure.getGroup(), false,true);
				isUpgraded = false;
			}

		});

		dialog.show();

	}
}
