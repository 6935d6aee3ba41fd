/*
 * Builds and maintains a 464x244 panel that shows one figure's level, group emblem, attack score,
 * army/defence/attack/HP totals and four equipment slots, either for the player's own figure
 * (chief) or for an assistant. The constructor builds widgets in a fixed order (initBackground,
 * initAvatarInfo, initAttribAndEquip, refreshVipInfo), and later changes arrive through refresh,
 * setEquip and onEvent, which the view receives as a registered game event listener. isChief picks
 * which widgets exist: the chief gets an experience bar, VIP bonus and dress-up button, while an
 * assistant gets level-up, level-down, skill and skill-teach controls. The other branch's fields
 * stay null. Assistant level-up runs through a dialog that charges gold, updates the figure, the
 * database and the user's copy, then dispatches assistant_level_up_success.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.Calculator;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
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
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.LevelUpTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.ColorfulSigns;
import com.valmetor.game.uc.ui.DressUpPack;
import com.valmetor.game.uc.ui.DressUpPack.DressUpListener;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * Consumes every touch that reaches it (handleTouchEvent always returns true) and reacts to game
 * events through onEvent.
 */
public class AvatarInfoView extends AndviewContainer implements AndviewContainer.TouchEventListener,
		GameEventListener {
	private static final String TAG = "AvatarInfoView";
	/**
	 * WIDTH and HEIGHT go straight to the container's constructor; several sprites are placed at
	 * negative or larger coordinates and so draw outside this box.
	 */
	private static final int WIDTH = 464;
	private static final int HEIGHT = 244;
	/**
	 * Created only for the chief; initAvatarInfo and refreshWhenLevelUp center mExp inside it, so
	 * both need it to exist.
	 */
	private AndviewContainer expBg;
	private ChangeableText mHp;
	private ChangeableText mAtk;
	private ChangeableText mDef;
	private ChangeableText mArmy;
	private ChangeableText mXianGong;
	private ChangeableText mExp;
	private ChangeableText mAtkScore;
	private Sprite groupBg;
	/**
	 * Shows the player level for the chief; for an assistant the level-up, level-down and event
	 * paths set it from getQuanlity().
	 */
	private ColorfulNumber mLevel;
	/**
	 * The three slot arrays share one index order: 0 head, 1 body, 2 weapon, 3 horse, matching
	 * mEquipNameId and the position mapping in initAttribAndEquip and setEquip.
	 */
	private AndButton3[] mEquipIcons;
	private ColorfulSigns[] mEquipNumViews;
	private ChangeableText[] mEquipNames;
	/**
	 * Level-down and level-up buttons exist only for assistants; they stay null in a chief view.
	 */
	AnimButton mLevelDownBtn;
	AnimButton mLevelUpBtn;

	private AvatarFigure mAvatarFigure;
	/**
	 * Both references are taken once from GameContext when the view is created.
	 */
	private AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
	private AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;


	/**
	 * Skill and skill-teach widgets are created only in the assistant branch of initBackground.
	 */
	private ColorfulNumber mSkillLevel;
	private AnimButton mSkillTeachButton;
	private ColorfulNumber mSkillTeachLevel;
	private ChangeableText mskillTeachInfo;
	

	/**
	 * VIP widgets exist only for the chief; refreshVipInfo touches them only when isChief is true.
	 */
	private ColorfulNumber mVipNumber;
	private ChangeableText mVipAddition;

	/**
	 * The two level-down backgrounds are swapped by Quanlity: gray and untouchable below 2, normal
	 * and registered for touch at 2 or more.
	 */
	private Sprite mLevelDownBtnBgGraySprite;
	private Sprite mLevelDownBtnBgSprite;
	/**
	 * Slot names in index order, appended to the "not equipped" text for empty slots.
	 */
	private int[] mEquipNameId = { R.string.helmet, R.string.armour,
			R.string.weapon, R.string.mount };

	private ResourceFacade mResourceFacade;

	/**
	 * Holds the level-up dialog most recently built by showAssistantQuickLevelUpDialog; its
	 * listener dismisses through this field.
	 */
	LRSGDialog dialog = null;

	

	/**
	 * Index 0 is the normal skill-teach art, index 1 the art shown once skillTeachLevel[1] reaches
	 * 10.
	 */
	private Sprite[] mSkillTeachButtonBgs = new Sprite[2];
	
	/**
	 * Set by the constructor and reassigned in refresh by comparing the figure's user ID with the
	 * current user's ID.
	 */
	private boolean isChief;

	private float X = 321;
	private float y = 158;

	/**
	 * The widgets that the init methods position or attach (mLevel, mExp, the slot arrays,
	 * mAtkScore) are created before those methods run. isChief is stored before initBackground
	 * because that method branches on it.
	 */
	public AvatarInfoView(AvatarFigure mAvatarFigure, boolean isChief) {
		super(WIDTH, HEIGHT);
		mLevel = new ColorfulNumber("jm_avatarlvno");
		mExp = new ChangeableText(0, 0, ResourceFacade.font_white_18, "",
				30);
		// Four entries, one per equipment slot; initBackground fills them.
		mEquipIcons = new AndButton3[4];
		mEquipNumViews = new ColorfulSigns[4];
		mEquipNames = new ChangeableText[4];
		mAtkScore = new ChangeableText(0, 0, ResourceFacade.font_white_18, "",
				30);
		this.mAvatarFigure = mAvatarFigure;
		this.isChief = isChief;
		// Registration lets onEvent react to level, equipment, VIP and skill changes for the shown
		// figure.
		GameContext.getGameEventDispatcher().registerListener(this);
		mResourceFacade = GameContext.getResourceFacade();
		// The order matters: initAvatarInfo reads expBg and groupBg, which initBackground creates.
		this.initBackground();
		this.initAvatarInfo();
		this.initAttribAndEquip();
		this.refreshVipInfo();
	}
	
	/**
	 * Enabling loops a pulse about the button center, 0.2 s from scale 1.0 to 0.8 and 0.2 s back.
	 * Disabling clears the modifiers and resets the scale to 1.0. In a chief view mLevelUpBtn is
	 * null and the call does nothing.
	 */
	public void makeLevelUpButtonZoomable(boolean enable) {
		if (mLevelUpBtn != null) {
			if (enable) {
				IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
						new SequenceEntityModifier(new ScaleAtModifier(0.2f,
								1.0f, 0.8f, mLevelUpBtn.getWidth() / 2,
								mLevelUpBtn.getHeight() / 2),
								new ScaleAtModifier(0.2f, 0.8f, 1.0f,
										mLevelUpBtn.getWidth() / 2,
										mLevelUpBtn.getHeight() / 2)));
				mLevelUpBtn.registerEntityModifier(mPrizeBoxEnableModifier);
			} else {
				mLevelUpBtn.clearEntityModifiers();
				mLevelUpBtn.setScaleCenter(mLevelUpBtn.getWidth() / 2,
						mLevelUpBtn.getHeight() / 2);
				mLevelUpBtn.setScale(1.0f);
			}
		}
	}
	
	/**
	 * Same pulse as the level-up button. Existing modifiers are cleared before the loop is
	 * registered, so enabling twice leaves one loop. A chief view has no skill-teach button, so
	 * the call does nothing there.
	 */
	public void makeSkillTeachButtonZoomable(boolean enable) {
		if (mSkillTeachButton != null) {
			if (enable) {
				IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
						new SequenceEntityModifier(new ScaleAtModifier(0.2f,
								1.0f, 0.8f, mSkillTeachButton.getWidth() / 2,
								mSkillTeachButton.getHeight() / 2),
								new ScaleAtModifier(0.2f, 0.8f, 1.0f,
										mSkillTeachButton.getWidth() / 2,
										mSkillTeachButton.getHeight() / 2)));
				mSkillTeachButton.clearEntityModifiers();
				mSkillTeachButton.registerEntityModifier(mPrizeBoxEnableModifier);
			} else {
				mSkillTeachButton.clearEntityModifiers();
				mSkillTeachButton.setScaleCenter(mSkillTeachButton.getWidth() / 2,
						mSkillTeachButton.getHeight() / 2);
				mSkillTeachButton.setScale(1.0f);
			}
		}
	}

	/**
	 * Attaches the stat icons, level label, group backdrop and total-force label, then the
	 * chief-only or assistant-only controls, then the four equipment slots and the stat texts. The
	 * order fixes draw order, since later children draw over earlier ones.
	 */
	private void initBackground() {
		Sprite armyIcon = new Sprite(10, 103, mResourceFacade
				.getTextureRegion("army32.png"));
		this.attachChild(armyIcon);
		Sprite defIcon = new Sprite(10, 139, mResourceFacade
				.getTextureRegion("def32.png"));

		this.attachChild(defIcon);
		Sprite atkIcon = new Sprite(8, 174, mResourceFacade
				.getTextureRegion("atk32.png"));

		this.attachChild(atkIcon);
		Sprite hpIcon = new Sprite(8, 207, mResourceFacade
				.getTextureRegion("hp32.png"));
		
		this.attachChild(hpIcon);

		Sprite mLvSprite = new Sprite(11, 12, mResourceFacade
				.getTextureRegion("jm_avatarlv_s.png"));
		this.attachChild(mLvSprite);
		groupBg = new Sprite(0, 0, mResourceFacade
				.getTextureRegion("faction.png"));
		// The group backdrop sits above and left of the panel origin; initAvatarInfo centers the
		// group emblem on it.
		groupBg.setPosition(-82, -98);
		this.attachChild(groupBg);
		Sprite mTotalForceSprite = new Sprite(0, 0, mResourceFacade
				.getTextureRegion("jm_totalforce.png"));
		mTotalForceSprite.setSize(62, 26);
		// The total-force label sits at y 268 with height 26, so its vertical center is 281;
		// initAvatarInfo centers mAtkScore on that line.
		mTotalForceSprite.setPosition(-146, 268);
		this.attachChild(mTotalForceSprite);

		if (isChief) {
			Sprite expIcon = new Sprite(195, 11, mResourceFacade
					.getTextureRegion("tb037.png"));
			expIcon.setScaleCenter(0, 0);
			expIcon.setScale(0.6f);

			this.attachChild(expIcon);
			Sprite expText = new Sprite(146, 14, mResourceFacade
					.getTextureRegion("xp.png"));

			this.attachChild(expText);
			// A stretchable 222x36 bar built from two texture parts; mExp is centered inside it.
			expBg = UiTools.getThreePartsAndviewContainer(222, 36,
					"exp_bg.png", "exp_bg_x.png");
			expBg.setPosition(230, 13);
			this.attachChild(expBg);

			Sprite xianGongSprite = new Sprite(11, 56, mResourceFacade
					.getTextureRegion("mr02.png"));

			this.attachChild(xianGongSprite);

			Sprite VIPSprite = new Sprite(178, 68, mResourceFacade
					.getTextureRegion("mr03.png"));

			this.attachChild(VIPSprite);

			mVipNumber = new ColorfulNumber("g_");
			mVipNumber.setPosition(230, 69);
			this.attachChild(mVipNumber);

			// The initial text only sizes the field (capacity 20 characters); refreshVipInfo
			// replaces it with the real bonus.
			mVipAddition = new ChangeableText(0, 0, ResourceFacade.font_white_18,
					"加成X100%", 20);
			mVipAddition.setPosition(268, 68);
			this.attachChild(mVipAddition);
			// Opens the dress-up pack. Below player level 25 it toasts and stops. During guide
			// step 300 it first dispatches unregister_building_click. It then builds the pack,
			// waits on a pack still loading, or reuses the cached pack.
			AnimButton changeDressAnimButton = new AnimButton(79, 32) {
				
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					GameContext.toast("换形象");
					if (GameContext.getUser().getAvatarFigure().getAttrib(
							Player.Attrib.level)<25) {
						GameContext.toast("【装饰】玩法，25级开启");
						return;
					} 
					
					if (GuideSystem.getInstance().getCurrentGuideId() == 300) {
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.unregister_building_click, true);
					}
					
					DressUpPack dressUpPack = GameContext.mDressUpPack;
					// First open: no cached pack and none loading, so a loading view is shown and
					// the pack is built on a new thread.
					if (dressUpPack == null && !GameContext.mLoadingDressups) {
						UiTools.showLoadingView(true);

						// The thread builds the pack, wires the two listeners from
						// getDressUpListener (0 main, 1 try-on) and caches it in
						// GameContext.mDressUpPack so later clicks reuse it. It then attaches the
						// pack to the current scene and shows it.
						new Thread(new Runnable() {
									@Override
									public void run() {
										DressUpPack dressUpPack = new DressUpPack();
										
										DressUpListener[] mDressUpListeners = AvatarInfoView.this.getDressUpListener();
										dressUpPack.setListener(mDressUpListeners[0]);
										dressUpPack.setTryOnListener(mDressUpListeners[1]);
										GameContext.mDressUpPack = dressUpPack;
										GameContext.getEngine().getScene().attachChild(dressUpPack);
										dressUpPack.setPosition(0, 0);
										UiTools.showLoadingView(false);
										dressUpPack.show();
										GuideSystem.getInstance().show();
									}
								}).start();
					} else if(GameContext.mLoadingDressups) {
						UiTools.showLoadingView(true, (byte)3);
						GuideSystem.getInstance().show();
					} else {
						// Detaching and reattaching moves the cached pack onto the current scene
						// as its last child, so it draws above the scene's other children. Fresh
						// listeners are set because this view instance may differ from the one
						// that built the pack.
						dressUpPack.detachSelf();
						GameContext.getEngine().getScene().attachChild(dressUpPack);
						DressUpListener[] mDressUpListeners = AvatarInfoView.this.getDressUpListener();
						dressUpPack.setListener(mDressUpListeners[0]);
						dressUpPack.setTryOnListener(mDressUpListeners[1]);
						dressUpPack.show();
						GuideSystem.getInstance().show();
						
					}
				}
			};
			changeDressAnimButton.setPosition(377, 64);
			changeDressAnimButton.setContent(new Sprite(0, 0,
					mResourceFacade.getTextureRegion("mr01.png")));
			this.attachChild(changeDressAnimButton);
			this.registerTouchArea(changeDressAnimButton);
		} else {
			// Assistant branch: level-up, level-down, skill preview and skill-teach controls.
			Sprite mLevelUpBg = new Sprite(0, 0, mResourceFacade
					.getTextureRegion("jm_shengji.png"));
			mLevelUpBtn = new AnimButton(mLevelUpBg.getWidth(), mLevelUpBg
					.getHeight()) {

				// Stops the pulse first, then checks in order: player level at least 6, assistant
				// Quanlity below the player's level, client connected. Only then does it open the
				// gold level-up dialog (isMoney false). Example: player level 20 and assistant
				// Quanlity 20 stops at the second check.
				@Override
				protected void onClick(AndButton3 andButton3) {
				    AvatarInfoView.this.makeLevelUpButtonZoomable(false);
					if (GameContext.getUser().getAvatarFigure().getAttrib(
							Player.Attrib.level) < 6) {
						GameContext.toast("【武将升级】6级开放");
						return;
					}

					if (((AssistantFigure) mAvatarFigure).getQuanlity() >= GameContext
							.getUser().getAvatarFigure().getAttrib(
									Player.Attrib.level)) {
						GameContext.toast("副将等级不可超过主将等级，给副将换装也可提升副将实力！");
						return;
					}

					if (!GameContext.getClient().isConnected()) {
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast("未连接网络，无法升级副将！");
						return;
					}

					AndLog.d("AssistantsInfo", "LevelupAssistantName:"
							+ ((AssistantFigure) mAvatarFigure).getNickName());
					AndLog
							.d("AssistantsInfo", "LevelupAssistantOrder:"
									+ ((AssistantFigure) mAvatarFigure)
											.getOrderInWar());
					showAssistantQuickLevelUpDialog(
							(AssistantFigure) mAvatarFigure, false);
				}
			};
			mLevelUpBtn.setNormalBg(mLevelUpBg);
			mLevelUpBtn.setPosition(11, 56);
			this.registerTouchArea(mLevelUpBtn);
			this.attachChild(mLevelUpBtn);

			// Checks player level at least 9, Quanlity at least 2 and a connection, then hands the
			// assistant's user ID to AssistantLevelDownUtiles.
			mLevelDownBtn = new AnimButton(94, 31) {

				@Override
				protected void onClick(AndButton3 andButton3) {

					if (GameContext.getUser().getAvatarFigure().getAttrib(
							Player.Attrib.level) < 9) {
						GameContext.toast("此功能9级开放。");
						return;
					}

					if (((AssistantFigure) mAvatarFigure).getQuanlity() < 2) {
						GameContext.toast("不可降级！");
						return;
					}

					if (!GameContext.getClient().isConnected()) {
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast("未连接网络，无法降级副将！");
						return;
					}

					AssistantLevelDownUtiles
							.showAssistantLevelDownDialog((int) mAvatarFigure
									.getUser().getID());

				}
			};
			mLevelDownBtnBgGraySprite = new Sprite(0, 0, mResourceFacade
					.getTextureRegion("jm_jiangji_gray.png"));
			mLevelDownBtnBgSprite = new Sprite(0, 0, mResourceFacade
					.getTextureRegion("jm_jiangji.png"));
			// The level-down button is registered for touch only at Quanlity 2 or more; below that
			// it shows gray and receives no clicks. refresh and the level events in onEvent toggle
			// it the same way.
			if (((AssistantFigure) mAvatarFigure).getQuanlity() < 2) {
				mLevelDownBtn.setNormalBg(mLevelDownBtnBgGraySprite);
			} else {
				this.registerTouchArea(mLevelDownBtn);
				mLevelDownBtn.setNormalBg(mLevelDownBtnBgSprite);
			}
			mLevelDownBtn.setPosition(122, 56);
			this.attachChild(mLevelDownBtn);
			

			Sprite mSkillSprite = new Sprite(226, 11, mResourceFacade
					.getTextureRegion("mr05.png"));
			this.attachChild(mSkillSprite);
			Sprite skillLvSprite = new Sprite(268, 22, mResourceFacade
					.getTextureRegion("jm_avatarlv_s.png"));
			skillLvSprite.setSize(38, 24);
			this.attachChild(skillLvSprite);
			mSkillLevel = new ColorfulNumber("jm_avatarlvno");
			// Index 0 of the stored skill data is shown as the skill level.
			int[] skillLevelAndExp = GameContext.getAssistantsDatabase().getAssistantSkillLevelAndExp((int)mAvatarFigure.getUser().getID());
			mSkillLevel.setNumber(skillLevelAndExp[0]);
			mSkillLevel.setPosition(306, 22);
			this.attachChild(mSkillLevel);
			Sprite mPreviewBg = new Sprite(0, 0, mResourceFacade
					.getTextureRegion("jm_preview_s.png"));
			mPreviewBg.setSize(39, 45);
			// A "-" entry in the assistant table means no skill, the same test the level-up dialog
			// uses to show have_no_skill. Only assistants with a skill dispatch
			// assistant_skill_button_click.
			AnimButton mPreviewBtn = new AnimButton(mPreviewBg.getWidth(), mPreviewBg
					.getHeight()) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					if(!GameContext.getConfigTableFacade().AssistantsTable.getAssistantCG((int)((AssistantFigure) mAvatarFigure).getUser().getID()).equals("-")){
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.assistant_skill_button_click, (AssistantFigure) mAvatarFigure);
					}else{
						GameContext.toast("无技能");
					}
				}
			};
			mPreviewBtn.setNormalBg(mPreviewBg);
			mPreviewBtn.setPosition(414, 51);
			this.registerTouchArea(mPreviewBtn);
			this.attachChild(mPreviewBtn);
			AndLog.d(TAG, "create skill button");
			
			
			Sprite skillTeachSprite = new Sprite(353, 12, mResourceFacade
					.getTextureRegion("mr04.png"));
			this.attachChild(skillTeachSprite);
			Sprite skillTeachLvSprite = new Sprite(395, 22, mResourceFacade
					.getTextureRegion("jm_avatarlv_s.png"));
			skillTeachLvSprite.setSize(38, 24);
			this.attachChild(skillTeachLvSprite);
			mSkillTeachLevel = new ColorfulNumber("jm_avatarlvno");
			// The array from getSkillTeachLevels is used by index: [0] is shown plus one, [1]
			// picks the button art at 10, [2] fills the damage percent text, and [3] is compared
			// with 43 in skillTeachButtonClicked.
			int[] skillTeachLevel = GameContext.getSkillTeachLevels((int)mAvatarFigure.getUser().getID());
			
			// Adding one makes a stored 0 display as level 1.
			mSkillTeachLevel.setNumber(skillTeachLevel[0]+1);
			mSkillTeachLevel.setPosition(434, 22);
			this.attachChild(mSkillTeachLevel);
			
			mskillTeachInfo = new ChangeableText(261, 66, ResourceFacade.font_white_18, 
					"", 15);
			
			mskillTeachInfo.setText(International.getString(R.string.skill_demage_percent, skillTeachLevel[2]));
			this.attachChild(mskillTeachInfo);
			
			mSkillTeachButtonBgs[0] = new Sprite(0, 0,
					mResourceFacade.getTextureRegion("tb075.png"));
			mSkillTeachButtonBgs[1] = new Sprite(0, 0,
					mResourceFacade.getTextureRegion("tb077.png"));
			
			
			mSkillTeachButton = new AnimButton(82, 83) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					skillTeachButtonClicked();
				}
			};
			mSkillTeachButton.setNormalBg(new Sprite(0, 0, mResourceFacade
					.getTextureRegion("tb015.png")));
			
			// Art is chosen with == 10 here and in refresh, while the skill_teach_success handler
			// uses >= 10.
			if (skillTeachLevel[1]==10) {
				mSkillTeachButton.setContent(mSkillTeachButtonBgs[1]);
			} else {
				mSkillTeachButton.setContent(mSkillTeachButtonBgs[0]);
			}
			
			// Placed 309 units left of the panel origin, outside the panel's own box.
			mSkillTeachButton.setPosition(-309, 170);
			this.registerTouchArea(mSkillTeachButton);
			this.attachChild(mSkillTeachButton);
		}

		// Each slot starts hidden and labeled "not equipped" plus its slot name. Labels are
		// centered on x 359 and rows step by 35: slot 2 gets its label at y 176 and its 32x32 icon
		// at x 237, y 177.
		for (int i = 0; i < 4; i++) {
			mEquipNumViews[i] = new ColorfulSigns("jm_equipmentlv_");
			mEquipNumViews[i].setVisible(false);
			mEquipNames[i] = new ChangeableText(0, 0,
					ResourceFacade.font_white_22, International
							.getString(R.string.not_equiped)
							+ International.getString(mEquipNameId[i]));
			mEquipNames[i]
					.setPosition(359 - mEquipNames[i].getWidth() / 2, i * 35
							+ 110 - 4);
			this.attachChild(mEquipNames[i]);
			mEquipIcons[i] = new AndButton3(32, 32);
			mEquipIcons[i].setNormalBg(new Sprite(0, 0, mResourceFacade
					.getTextureRegion("jm_totalforce1.png")));
			// The number view is the icon's content from the start, so later code only has to set
			// its number and make it visible.
			mEquipIcons[i].setContent(mEquipNumViews[i]);
			mEquipIcons[i].setPosition(237, i * 35 + 107);
			this.attachChild(mEquipIcons[i]);
		}
		// The stat texts start with a "0000" placeholder (capacity 10) and are centered on x 111
		// by that width. refresh and the event handlers re-center them after writing real values.
		mArmy = new ChangeableText(0, 0, ResourceFacade.font_white_22, "0000",
				10);
		mArmy.setPosition(111 - mArmy.getWidth() / 2, 110);
		this.attachChild(mArmy);
		mDef = new ChangeableText(0, 0, ResourceFacade.font_white_22, "0000",
				10);
		mDef.setPosition(111 - mDef.getWidth() / 2, 149);
		this.attachChild(mDef);
		mAtk = new ChangeableText(0, 0, ResourceFacade.font_white_22, "0000",
				10);
		mAtk.setPosition(111 - mAtk.getWidth() / 2, 184);
		this.attachChild(mAtk);
		mHp = new ChangeableText(0, 0, ResourceFacade.font_white_22, "0000",
				10);
		mHp.setPosition(111 - mHp.getWidth() / 2, 211);
		this.attachChild(mHp);

		// Only the chief has this field; setEquip, refresh and refreshVipInfo all guard on isChief
		// before using it.
		if (isChief) {
			mXianGong = new ChangeableText(0, 0, ResourceFacade.font_white_22,
					"0000", 10);
			mXianGong.setPosition(115 - mXianGong.getWidth() / 2, 66);
			this.attachChild(mXianGong);
		}
	}

	/**
	 * Chief only: shows the VIP grade and a bonus of 100 + 5 × grade percent, so grade 3 reads
	 * 115%. It also rewrites the mXianGong value and re-centers it on x 115.
	 */
	private void refreshVipInfo() {

		if (isChief) {
			int vip = GameContext.mCurrentVipGrade;
			mVipNumber.setNumber(vip);
			int vipAddition = 100 + (vip * 5);

			mVipAddition.setText("加成X" + vipAddition+"%");

			int xianGong = mAvatarFigure.getXianGong();
			mXianGong.setText(String.valueOf(xianGong));

			mXianGong.setPosition(115 - mXianGong.getWidth() / 2, 66);
		}

	}

	/**
	 * Runs on a skill-teach click. It stops the pulse, needs player level 14, stops at the cap
	 * ([3] at 43 or more), and opens the plain teach dialog while [1] is below 10. After that it
	 * checks the level-up requirements for the current tier [0] and opens a level-up,
	 * get-assistant or recharge dialog.
	 */
	private void skillTeachButtonClicked() {
		makeSkillTeachButtonZoomable(false);
		
		if (GameContext.getUser().getAvatarFigure().getAttrib(
				Player.Attrib.level) < 14) {
			GameContext.toast(International.getString(R.string.skill_teach_not_opened, 14));
			return;
		} else {
			int[] skillTeachInfo = GameContext.getSkillTeachLevels((int)mAvatarFigure.getUser().getID());
			
			if (skillTeachInfo[3]>=43) {
				GameContext.toast(International.getString(R.string.skill_teach_level_max));
				return;
			} else {
				if (skillTeachInfo[1] < 10) {
					// The dialog is created lazily and cached in GameContext, so every path reuses
					// one instance and resets its scene flag before showing it.
					SkillTeachDialog dialog = GameContext.getSkillTeachDialog();
					if (dialog == null) {
						dialog = new SkillTeachDialog();
						GameContext.setSkillTeachDialog(dialog);
					}
					dialog.setIsInAssistantScene(false);
					dialog.show((int)mAvatarFigure.getUser().getID(), GameContext.getEngine().getScene());
					return;
				}
				
				int skillLevel = ((AssistantFigure) mAvatarFigure).getmSkillLevel();
				int needSkillLevel = 0;
				ArrayList<Integer> rechargeNums = GameContext.getRechargeMoneyStageNums();
				rechargeNums.get(0).intValue();
				int nextLevelNum = 0;
				// Tier [0] sets the VIP grade and assistant skill level needed: 0 needs 5 and 2, 1
				// needs 10 and 3, 2 and 3 need 13 and 4. Any other tier leaves both at 0, so the
				// check below passes. Example: tier 1, skill 3 and VIP 8 fail only on VIP, so the
				// recharge dialog opens with 10.
				switch(skillTeachInfo[0]) {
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
				
				
				boolean ifCanLevelUp = true;
				if (skillLevel < needSkillLevel ||
						GameContext.mCurrentVipGrade < nextLevelNum) {
					ifCanLevelUp = false;
				}
				
				if (ifCanLevelUp) {
					SkillTeachDialog dialog = GameContext.getSkillTeachDialog();
					if (dialog == null) {
						dialog = new SkillTeachDialog();
						GameContext.setSkillTeachDialog(dialog);
					}
					dialog.setIsInAssistantScene(false);
					dialog.showSkillTeachLevelUpDialog((int)mAvatarFigure.getUser().getID(), GameContext.getEngine().getScene());
					
				} else {
					// Skill level is checked before VIP, so when both are short the get-assistant
					// dialog is shown rather than the recharge one.
					if (skillLevel < needSkillLevel) {
						SkillTeachDialog dialog = GameContext.getSkillTeachDialog();
						if (dialog == null) {
							dialog = new SkillTeachDialog();
							GameContext.setSkillTeachDialog(dialog);
						}
						dialog.setIsInAssistantScene(false);
						dialog.showGetAssistantDialog(needSkillLevel, GameContext.getEngine().getScene());
					} else {
						SkillTeachDialog dialog = GameContext.getSkillTeachDialog();
						if (dialog == null) {
							dialog = new SkillTeachDialog();
							GameContext.setSkillTeachDialog(dialog);
						}
						dialog.setIsInAssistantScene(false);
						dialog.showRechargeDialog(nextLevelNum, GameContext.getEngine().getScene());
					}
				}
				
				return;
				
			}
		}
		
	}

	/**
	 * For the chief, writes experience as "current/next" from the level table and centers it in
	 * expBg, so initBackground must have run. For all views it sets the attack score, the level
	 * (scaled 1.3) and the group emblem.
	 */
	private void initAvatarInfo() {
		if (isChief) {
			LevelUpTable mLevelUpTable = GameContext.getConfigTableFacade().LevelUpTable;
			int nextLevelExp = mLevelUpTable.getNextLevelExp(mAvatarFigure
					.getAttrib(Player.Attrib.level));
			mExp.setText(mAvatarFigure.getAttrib(Player.Attrib.exp) + "/"
					+ nextLevelExp);
			mExp.setPosition(expBg.getX() + expBg.getWidth() / 2
					- mExp.getWidth() / 2, expBg.getY() + expBg.getHeight() / 2
					- mExp.getHeight() / 2);
			this.attachChild(mExp);
		}
		mAtkScore.setText(String.valueOf(mAvatarFigure.getAtkScore()));
		// Centers the score vertically on y 281, the middle of the total-force label (268 + 26 /
		// 2).
		mAtkScore.setPosition(-72, 281 - mAtkScore.getHeight() / 2);
		this.attachChild(mAtkScore);
		mLevel.setPosition(64, 15);
		mLevel.setScale(1.3f);
		mLevel.setNumber(mAvatarFigure.getAttrib(Player.Attrib.level));
		this.attachChild(mLevel);
		Sprite mGroupSprite;
		int group = mAvatarFigure.getGroup();
		// Groups 0, 1 and 2 each have their own emblem; any other value, negatives included, uses
		// the fourth texture.
		if (group == 0) {
			mGroupSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_wei.png"));
		} else if (group == 1) {
			mGroupSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_shu.png"));
		} else if (group == 2) {
			mGroupSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_wu.png"));
		} else {
			mGroupSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_ta.png"));
		}
		// The emblem is centered horizontally on the group backdrop and placed 20 units below its
		// top.
		mGroupSprite.setPosition(groupBg.getX() + groupBg.getWidth() / 2
				- mGroupSprite.getWidth() / 2, groupBg.getY() + 20);
		this.attachChild(mGroupSprite);
	}

	/**
	 * Each total is getTotalAttribWithoutSSTAttrib plus GameContext.getSSTTeachAttrib for the same
	 * attribute. refresh, refreshWhenLevelUp, assistantLevelUpOperation and onEvent repeat this
	 * sum, so a change to it must be made in every place.
	 */
	private void initAttribAndEquip() {
		int atk, def, hp, army;


		atk = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.atk)+GameContext.getSSTTeachAttrib(Player.Attrib.atk);
		def = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.def)+GameContext.getSSTTeachAttrib(Player.Attrib.def);
		hp = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.life)+GameContext.getSSTTeachAttrib(Player.Attrib.life);
		army = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.army)+GameContext.getSSTTeachAttrib(Player.Attrib.army);
		

		mAtk.setText(String.valueOf(atk));
		mDef.setText(String.valueOf(def));
		mHp.setText(String.valueOf(hp));
		mArmy.setText(String.valueOf(army));

		if (isChief) {
			int xianGong = mAvatarFigure.getXianGong();
			mXianGong.setText(String.valueOf(xianGong));
			mXianGong.setPosition(115 - mXianGong.getWidth() / 2, 66);
		}

		AndLog.d(TAG, "EquipCount:" + this.mAvatarFigure.getEquips().size());
		// Equipment with a null name is skipped and its slot keeps its default. Positions other
		// than body, horse, head and weapon match no branch and change nothing.
		for (Equip equip : mAvatarFigure.getEquips()) {
			String name = equip.getName();
			if (name == null) {
				continue;
			}

			int level = equip.getLevel();
			Sprite icon = null;
			// Rarity 1 to 4 each pick a frame texture; any other rarity leaves icon null, and that
			// null is passed to setNormalBg.
			switch (equip.getRare()) {
			case 1:
				icon = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_totalforce1.png"));
				break;
			case 2:
				icon = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_totalforce3.png"));
				break;
			case 3:
				icon = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_totalforce2.png"));
				break;
			case 4:
				icon = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_totalforce0.png"));
				break;
			}

			Position position = equip.getPosition();
			float x;
			float y;
			if (position == Position.body) {
				mEquipNames[1].setText(name);
				mEquipIcons[1].setNormalBg(icon);
				mEquipNumViews[1].setNumber(level);
				mEquipIcons[1].setContent(mEquipNumViews[1]);
				// Centers the level number inside the icon: with a 32-wide icon and a 20-wide
				// number, x = (32 − 20) / 2 = 6.
				x = (mEquipIcons[1].getWidth() - mEquipNumViews[1].getWidth()) / 2;
				y = (mEquipIcons[1].getHeight() - mEquipNumViews[1].getHeight()) / 2;
				mEquipNumViews[1].setPosition(x, y);
				mEquipNumViews[1].setVisible(true);
			} else if (position == Position.horse) {
				mEquipNames[3].setText(name);
				mEquipIcons[3].setNormalBg(icon);
				mEquipNumViews[3].setNumber(level);
				mEquipIcons[3].setContent(mEquipNumViews[3]);
				x = (mEquipIcons[3].getWidth() - mEquipNumViews[3].getWidth()) / 2;
				y = (mEquipIcons[3].getHeight() - mEquipNumViews[3].getHeight()) / 2;
				mEquipNumViews[3].setPosition(x, y);
				mEquipNumViews[3].setVisible(true);
			} else if (position == Position.head) {
				mEquipNames[0].setText(name);
				mEquipIcons[0].setNormalBg(icon);
				mEquipNumViews[0].setNumber(level);
				mEquipIcons[0].setContent(mEquipNumViews[0]);
				x = (mEquipIcons[0].getWidth() - mEquipNumViews[0].getWidth()) / 2;
				y = (mEquipIcons[0].getHeight() - mEquipNumViews[0].getHeight()) / 2;
				mEquipNumViews[0].setPosition(x, y);
				mEquipNumViews[0].setVisible(true);
			} else if (position == Position.weapon) {
				mEquipNames[2].setText(name);
				mEquipIcons[2].setNormalBg(icon);
				mEquipNumViews[2].setNumber(level);
				mEquipIcons[2].setContent(mEquipNumViews[2]);

				x = (mEquipIcons[2].getWidth() - mEquipNumViews[2].getWidth()) / 2;
				y = (mEquipIcons[2].getHeight() - mEquipNumViews[2].getHeight()) / 2;
				mEquipNumViews[2].setPosition(x, y);
				mEquipNumViews[2].setVisible(true);

			}
		}
	}

	/**
	 * Previews an equipment change by appending the stat difference in parentheses to each text
	 * and putting the item into its slot. If any stat text already contains "(", a preview is
	 * already shown and the call returns, so differences never stack. A refresh writes plain
	 * numbers again, which lets the next preview through.
	 */
	public void setEquip(Equip equip) {
		if (mArmy.getText().contains("(") || mDef.getText().contains("(")
				|| mAtk.getText().contains("(") || mHp.getText().contains("(")
				|| (isChief && mXianGong != null && mXianGong.getText()
						.contains("("))) {
			return;
		}
		String name = equip.getName();
		int level = equip.getLevel();
		AndLog.d("AvatarInfoPanel", "equip-level=" + level);

		boolean temp = true;
		int army = 0;
		int def = 0;
		int atk = 0;
		int life = 0;
		int xianGong = 0;
		// Difference = new item minus the equipped item in the same position. If several equipped
		// items share that position, the last one wins. If none does, the new item's full values
		// are the difference.
		for (Equip equip2 : mAvatarFigure.getEquips()) {
			if (equip.getPosition() == equip2.getPosition()) {
				army = equip.getArmy() - equip2.getArmy();
				def = equip.getDef() - equip2.getDef();
				atk = equip.getAtk() - equip2.getAtk();
				life = equip.getLife() - equip2.getLife();
				xianGong = equip.getXianGong() - equip2.getXianGong();
				temp = false;
			}
		}
		if (temp) {
			army = equip.getArmy();
			def = equip.getDef();
			atk = equip.getAtk();
			life = equip.getLife();
			xianGong = equip.getXianGong();
		}

		// Non-negative differences get a plus sign: +30 becomes "(+30)" and −3 becomes "(-3)". A
		// zero difference appends nothing, so mAtk "980" with +30 reads "980(+30)".
		String s = army >= 0 ? "(+" : "(";
		s = s + army + ")";
		String s1 = def >= 0 ? "(+" : "(";
		s1 = s1 + def + ")";
		String s2 = atk >= 0 ? "(+" : "(";
		s2 = s2 + atk + ")";
		String s3 = life >= 0 ? "(+" : "(";
		s3 = s3 + life + ")";

		mArmy.setText(mArmy.getText() + (army == 0 ? "" : s));
		mDef.setText(mDef.getText() + (def == 0 ? "" : s1));
		mAtk.setText(mAtk.getText() + (atk == 0 ? "" : s2));
		mHp.setText(mHp.getText() + (life == 0 ? "" : s3));
		if (isChief) {
			int vip = GameContext.mCurrentVipGrade;
			int vipAddition = 100 + (vip * 5);

			// The difference is scaled by the VIP bonus and truncated toward zero by the int cast:
			// grade 2 gives 110%, so 10 becomes 11 and −7 becomes −7 (from −7.7).
			xianGong = (int) (1.0f * xianGong * vipAddition / 100);

			String s4 = xianGong >= 0 ? "(+" : "(";
			s4 = s4 + xianGong + ")";

			mXianGong.setText(mXianGong.getText() + (xianGong == 0 ? "" : s4));

			mXianGong.setPosition(115 - mXianGong.getWidth() / 2, 66);
		}
		Sprite icon = null;
		switch (equip.getRare()) {
		case 1:
			icon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce1.png"));
			break;
		case 2:
			icon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce3.png"));
			break;
		case 3:
			icon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce2.png"));
			break;
		case 4:
			icon = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_totalforce0.png"));
			break;
		}
		Position position = equip.getPosition();
		// Switching on an enum throws NullPointerException when getPosition() returns null;
		// positions outside the four slots fall through every case.
		switch (position) {
		case body:
			mEquipNames[1].setText(name);
			mEquipIcons[1].setNormalBg(icon);
			mEquipNumViews[1].setNumber(level);
			mEquipNumViews[1].setVisible(true);
			mEquipIcons[1].setContent(mEquipNumViews[1]);
			break;
		case horse:
			mEquipNames[3].setText(name);
			mEquipIcons[3].setNormalBg(icon);
			mEquipNumViews[3].setNumber(level);
			mEquipNumViews[3].setVisible(true);
			mEquipIcons[3].setContent(mEquipNumViews[3]);
			break;
		case head:
			mEquipNames[0].setText(name);
			mEquipIcons[0].setNormalBg(icon);
			mEquipNumViews[0].setNumber(level);
			mEquipNumViews[0].setVisible(true);
			mEquipIcons[0].setContent(mEquipNumViews[0]);
			break;
		case weapon:
			mEquipNames[2].setText(name);
			mEquipIcons[2].setNormalBg(icon);
			mEquipNumViews[2].setNumber(level);
			mEquipNumViews[2].setVisible(true);
			mEquipIcons[2].setContent(mEquipNumViews[2]);
			break;
		}

	}


	/**
	 * Rebuilds the whole panel for a figure. isChief is recomputed from the user ID, but the
	 * widgets built in the constructor stay the same, so the assistant branch needs a view that
	 * was built for an assistant. The four totals come from the argument, while the attack score
	 * and equipment come from avatarFigure: the user's figure for the chief, or a fresh database
	 * copy for an assistant.
	 */
	public void refresh(AvatarFigure mAvatarFigure) {
	    
		this.mAvatarFigure = mAvatarFigure;
		
		AndLog.d(TAG, "AvatarName:" + mAvatarFigure.getUser().getNickName());

		long start = System.currentTimeMillis();
		AvatarFigure avatarFigure;
		if (mAvatarFigure.getUser().getID() == GameContext.getUser()
				.getID()) {
			avatarFigure = GameContext.getUser().getAvatarFigure();
			isChief = true;
		} else {
			isChief = false;
			avatarFigure = mAssistantsDatabase
					.getAssistantFigureById(((AssistantFigure) mAvatarFigure).getAssistantID());
			// Keeps the level-down button in step with the database Quanlity: unregistered and
			// gray below 2, registered and normal otherwise.
			if (((AssistantFigure) avatarFigure).getQuanlity() < 2) {
				unRegisterTouchArea(mLevelDownBtn);
				mLevelDownBtn.setNormalBg(mLevelDownBtnBgGraySprite);
			} else {
				this.registerTouchArea(mLevelDownBtn);
				mLevelDownBtn.setNormalBg(mLevelDownBtnBgSprite);
			}
			
			int[] skillTeachLevel = GameContext.getSkillTeachLevels((int)mAvatarFigure.getUser().getID());
			
			mSkillTeachLevel.setNumber(skillTeachLevel[0]+1);
			mskillTeachInfo.setText(International.getString(R.string.skill_demage_percent, skillTeachLevel[2]));
			
			if (skillTeachLevel[1]==10) {
				mSkillTeachButton.setContent(mSkillTeachButtonBgs[1]);
			} else {
				mSkillTeachButton.setContent(mSkillTeachButtonBgs[0]);
			}
			
			
		}
		mAtkScore.setText(avatarFigure.getAtkScore() + "");

		// Every slot is reset to its empty state first, so slots with no equipment in the new
		// figure show "not equipped" instead of the previous figure's item.
		for (int i = 0; i < 4; i++) {
			mEquipNumViews[i].setVisible(false);

			mEquipNames[i].setText(International
					.getString(R.string.not_equiped)
					+ International.getString(mEquipNameId[i]));

			mEquipNames[i].setPosition(359 - mEquipNames[i].getWidth() / 2,
					i * 35 + 110 - 4);

			mEquipIcons[i].setNormalBg(new Sprite(0, 0, mResourceFacade
					.getTextureRegion("jm_totalforce1.png")));
			mEquipIcons[i].setContent(mEquipNumViews[i]);
			mEquipIcons[i].setPosition(237, i * 35 + 107);
		}

		int atk, def, hp, army;
		atk = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.atk) +GameContext.getSSTTeachAttrib(Player.Attrib.atk);
		def = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.def) +GameContext.getSSTTeachAttrib(Player.Attrib.def);
		hp = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.life) +GameContext.getSSTTeachAttrib(Player.Attrib.life);
		army = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.army) + GameContext.getSSTTeachAttrib(Player.Attrib.army);

		// Checks mXianGong for null as well as isChief, because a view built for an assistant has
		// no such field even after isChief becomes true.
		if (isChief && mXianGong != null) {
			int xianGong = mAvatarFigure.getXianGong();
			mXianGong.setText(xianGong + "");
			mXianGong.setPosition(115 - mXianGong.getWidth() / 2, 66);
		}
		mAtk.setText(String.valueOf(atk));
		mDef.setText(String.valueOf(def));
		mHp.setText(String.valueOf(hp));
		mArmy.setText(String.valueOf(army));
		// Re-centers each text on x 111 after the new value changes its width; this also clears
		// any "(+n)" preview that setEquip appended.
		mArmy.setPosition(111 - mArmy.getWidth() / 2, 110);
		mDef.setPosition(111 - mDef.getWidth() / 2, 149);
		mAtk.setPosition(111 - mAtk.getWidth() / 2, 184);
		mHp.setPosition(111 - mHp.getWidth() / 2, 211);

		for (Equip equip : avatarFigure.getEquips()) {
			String name = equip.getName();
			if (name == null) {
				continue;
			}

			int level = equip.getLevel();
			Sprite icon = null;
			switch (equip.getRare()) {
			case 1:
				icon = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_totalforce1.png"));
				break;
			case 2:
				icon = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_totalforce3.png"));
				break;
			case 3:
				icon = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_totalforce2.png"));
				break;
			case 4:
				icon = new Sprite(0, 0, GameContext.getResourceFacade()
						.getTextureRegion("jm_totalforce0.png"));
				break;
			}

			Position position = equip.getPosition();
			float x;
			float y;
			if (position == Position.body) {
				mEquipNames[1].setText(name);
				mEquipIcons[1].setNormalBg(icon);
				mEquipNumViews[1].setNumber(level);
				mEquipIcons[1].setContent(mEquipNumViews[1]);
				x = (mEquipIcons[1].getWidth() - mEquipNumViews[1]
						.getWidth()) / 2;
				y = (mEquipIcons[1].getHeight() - mEquipNumViews[1]
						.getHeight()) / 2;
				mEquipNumViews[1].setPosition(x, y);
				mEquipNumViews[1].setVisible(true);
			} else if (position == Position.horse) {
				mEquipNames[3].setText(name);
				mEquipIcons[3].setNormalBg(icon);
				mEquipNumViews[3].setNumber(level);
				mEquipIcons[3].setContent(mEquipNumViews[3]);
				x = (mEquipIcons[3].getWidth() - mEquipNumViews[3]
						.getWidth()) / 2;
				y = (mEquipIcons[3].getHeight() - mEquipNumViews[3]
						.getHeight()) / 2;
				mEquipNumViews[3].setPosition(x, y);
				mEquipNumViews[3].setVisible(true);
			} else if (position == Position.head) {
				mEquipNames[0].setText(name);
				mEquipIcons[0].setNormalBg(icon);
				mEquipNumViews[0].setNumber(level);
				mEquipIcons[0].setContent(mEquipNumViews[0]);
				x = (mEquipIcons[0].getWidth() - mEquipNumViews[0]
						.getWidth()) / 2;
				y = (mEquipIcons[0].getHeight() - mEquipNumViews[0]
						.getHeight()) / 2;
				mEquipNumViews[0].setPosition(x, y);
				mEquipNumViews[0].setVisible(true);
			} else if (position == Position.weapon) {
				mEquipNames[2].setText(name);
				mEquipIcons[2].setNormalBg(icon);
				mEquipNumViews[2].setNumber(level);
				mEquipIcons[2].setContent(mEquipNumViews[2]);

				x = (mEquipIcons[2].getWidth() - mEquipNumViews[2]
						.getWidth()) / 2;
				y = (mEquipIcons[2].getHeight() - mEquipNumViews[2]
						.getHeight()) / 2;
				mEquipNumViews[2].setPosition(x, y);
				mEquipNumViews[2].setVisible(true);

			}

		}
		// Also refreshes the VIP line and the mXianGong value; the elapsed time is logged.
		refreshVipInfo();
		long end = System.currentTimeMillis();
		AndLog.d(TAG, "RefreshCostTime:" + (end - start));
	}

	/**
	 * Runs on player_update_exp in a chief view. It updates the level and the experience text
	 * centered in expBg, and recomputes the four totals. The attack score comes from
	 * Calculator.getAtkScore over those totals, not from the figure. The skill-teach block runs
	 * only when the figure is not the current user.
	 */
	private void refreshWhenLevelUp(AvatarFigure mAvatarFigure) {
		this.mAvatarFigure = mAvatarFigure;
		mLevel.setNumber(mAvatarFigure.getAttrib(Player.Attrib.level));
		LevelUpTable mLevelUpTable = GameContext.getConfigTableFacade().LevelUpTable;
		int nextLevelExp = mLevelUpTable.getNextLevelExp(mAvatarFigure
				.getAttrib(Player.Attrib.level));
		mExp.setText(mAvatarFigure.getAttrib(Player.Attrib.exp) + "/"
				+ nextLevelExp);
		mExp.setPosition(expBg.getX() + expBg.getWidth() / 2
				- mExp.getWidth() / 2, expBg.getY() + expBg.getHeight() / 2
				- mExp.getHeight() / 2);

		if (mAvatarFigure.getUser().getID()!=GameContext.getUser().getID()) {
			int[] skillTeachLevel = GameContext.getSkillTeachLevels((int)mAvatarFigure.getUser().getID());
			
			mSkillTeachLevel.setNumber(skillTeachLevel[0]+1);
			mskillTeachInfo.setText(International.getString(R.string.skill_demage_percent, skillTeachLevel[2]));
			
			if (skillTeachLevel[1]==10) {
				mSkillTeachButton.setContent(mSkillTeachButtonBgs[1]);
			} else {
				mSkillTeachButton.setContent(mSkillTeachButtonBgs[0]);
			}
		}
		

		int atk, def, hp, army;

		atk = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.atk) +GameContext.getSSTTeachAttrib(Player.Attrib.atk);
		def = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.def) +GameContext.getSSTTeachAttrib(Player.Attrib.def);
		hp = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.life) + GameContext.getSSTTeachAttrib(Player.Attrib.life);
		army = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.army) + GameContext.getSSTTeachAttrib(Player.Attrib.army);

		mAtk.setText(String.valueOf(atk));
		mDef.setText(String.valueOf(def));
		mHp.setText(String.valueOf(hp));
		mArmy.setText(String.valueOf(army));

		mAtkScore.setText(Calculator.getAtkScore(atk, def, hp, army) + "");

		mArmy.setPosition(111 - mArmy.getWidth() / 2, 110);
		mDef.setPosition(111 - mDef.getWidth() / 2, 149);
		mAtk.setPosition(111 - mAtk.getWidth() / 2, 184);
		mHp.setPosition(111 - mHp.getWidth() / 2, 211);

		refreshVipInfo();
	}

	/**
	 * Builds the assistant level-up dialog. The content shows a card previewing the next level,
	 * the gain per attribute from index 1 of each table info array, and the gold or money cost.
	 * Four hidden arrows are registered with EffectManager and flash on success. OK does not close
	 * the dialog, so each OK click attempts one more level and charges again.
	 */
	private void showAssistantQuickLevelUpDialog(final AssistantFigure assistantFigure, final boolean isMoney) {
	    final int ID = assistantFigure.getAssistantID();
	    // This database copy is separate from assistantFigure; raising its Quanlity only changes
	    // what the card shows and is not saved here.
	    final AssistantFigure mAssistantFigure = mAssistantsDatabase.getAssistantFigureById(assistantFigure.getAssistantID());
		mAssistantFigure.setQuanlity(mAssistantFigure.getQuanlity() + 1);
		final String messageString = "副将升级可以提升各项基本属性";
		SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		AndviewContainer content = new AndviewContainer(515,
				331);
		final SplashSprite[] arrows = new SplashSprite[4];
		for (int i = 0; i < arrows.length; ++i) {
			arrows[i] = new SplashSprite(0, 0, mResourceFacade
					.getTextureRegion("zd_jiantou.png"));
			arrows[i].setVisible(false);
			EffectManager.getInstance().addEffect(arrows[i]);
		}

		final FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(mAssistantFigure);
		avatarCard.setPosition(35, 66);
		content.attachChild(avatarCard);

		AndviewContainer mAttribBg = UiTools.getBlackGrayRect(
				(515 - 200), 152);
		mAttribBg.setPosition(170, 66);
		content.attachChild(mAttribBg);


		Text messageText = new Text(0, 0, ResourceFacade.font_brown_18,
				messageString);
		
		messageText.setPosition(mAttribBg.getX() + mAttribBg.getWidth()
				/ 2 - messageText.getWidth() / 2, 220);

		content.attachChild(messageText);

		Text skillInfo;

		// A "-" CG entry selects the no-skill text; otherwise the first name from
		// SkillAndPropTable for the assistant's skill is shown with "+ 1".
		if (mAssistantsTable.getAssistantCG((int)mAssistantFigure.getUser()
				.getID()).equals("-")) {
			skillInfo = new Text(164 - 10, 3 + 0, ResourceFacade.font_white_22,
					International.getString(R.string.have_no_skill));
			skillInfo.setPosition(327 - skillInfo.getWidth() / 2, 24 + 150);
		} else {
			skillInfo = new Text(4 + 0, 3 + 0, ResourceFacade.font_white_22, "技能："
					+ mSkillAndPropTable.getName(mAssistantsTable
							.getAssistantSkill((int)mAssistantFigure.getUser().getID()))[0]
					+ " + 1");
			skillInfo.setPosition(327 - skillInfo.getWidth() / 2, 24 + 150);
		}

		final Sprite armyIcon = new Sprite(48 + 146, 21 + 67, mResourceFacade
				.getTextureRegion("army32.png"));
		int offx1 = 48 + 60;
		int offx2 = 48 + 58;
		// Each arrow sits a fixed offset right of its icon and is vertically centered on it; the
		// gain text is then centered in the gap between icon and arrow.
		arrows[0].setPosition(armyIcon.getX() + offx1, armyIcon.getY()
				- arrows[0].getHeight() / 2 + armyIcon.getHeight() / 2);
		final Sprite hpIcon = new Sprite(armyIcon.getX() + 95 + 48, armyIcon
				.getY(), mResourceFacade.getTextureRegion("hp32.png"));
		arrows[1].setPosition(hpIcon.getX() + offx2, hpIcon.getY()
				- arrows[1].getHeight() / 2 + hpIcon.getHeight() / 2);

		content.attachChild(arrows[0]);
		content.attachChild(arrows[1]);

		content.attachChild(armyIcon);
		content.attachChild(hpIcon);
		ChangeableText armyText = new ChangeableText(0, 0,
				ResourceFacade.font_white_22, "+"
						+ mAssistantsTable.getAssistantArmyInfo(ID)
								[1]);
		armyText.setPosition(armyIcon.getX()
				+ armyIcon.getWidth()
				+ (arrows[0].getX() - armyIcon.getX() - armyIcon
						.getWidth()) / 2 - armyText.getWidth() / 2, armyIcon
				.getY()
				+ armyIcon.getHeight() / 2 - armyText.getHeight() / 2);
		content.attachChild(armyText);

		ChangeableText hpText = new ChangeableText(0, 0,
				ResourceFacade.font_white_22, "+" + mAssistantsTable.getAssistantHpInfo(ID)
						[1]);
		hpText.setPosition(hpIcon.getX()
				+ hpIcon.getWidth()
				+ (arrows[1].getX() - hpIcon.getX() - hpIcon.getWidth()) / 2
				- hpText.getWidth() / 2, hpIcon.getY()
				+ hpIcon.getHeight() / 2 - hpText.getHeight() / 2);
		content.attachChild(hpText);

		final Sprite atkIcon = new Sprite(armyIcon.getX(),armyIcon.getY() + 48, mResourceFacade
				.getTextureRegion("atk32.png"));
		arrows[2].setPosition(arrows[0].getX(), atkIcon.getY()
				- arrows[2].getHeight() / 2 + atkIcon.getHeight() / 2);
		content.attachChild(atkIcon);
		content.attachChild(arrows[2]);
		Sprite defIcon = new Sprite(hpIcon.getX(), atkIcon.getY(), mResourceFacade
				.getTextureRegion("def32.png"));
		arrows[3].setPosition(arrows[1].getX(), defIcon.getY()
				- arrows[3].getHeight() / 2 + defIcon.getHeight() / 2);
		content.attachChild(defIcon);
		content.attachChild(arrows[3]);

		ChangeableText atkText = new ChangeableText(0, 0,
				ResourceFacade.font_white_22, "+" + mAssistantsTable.getAssistantAtkInfo(ID)
						[1]);
		atkText.setPosition(atkIcon.getX()
				+ atkIcon.getWidth()
				+ (arrows[2].getX() - atkIcon.getX() - atkIcon
						.getWidth()) / 2 - atkText.getWidth() / 2, atkIcon
				.getY()
				+ atkIcon.getHeight() / 2 - atkText.getHeight() / 2);
		content.attachChild(atkText);

		ChangeableText defText = new ChangeableText(0, 0,
				ResourceFacade.font_white_22, "+" + mAssistantsTable.getAssistantDefInfo(ID)
						[1]);
		defText.setPosition(defIcon.getX()
				+ defIcon.getWidth()
				+ (arrows[3].getX() - defIcon.getX() - defIcon.getWidth()) / 2
				- defText.getWidth() / 2, defIcon.getY()
				+ defIcon.getHeight() / 2 - defText.getHeight() / 2);
		content.attachChild(defText);

		// Both costs are computed from the figure's current Quanlity, but only the one matching
		// isMoney is attached and shown.
		int goldCost = this.getLevelUpGoldCost(assistantFigure);

		Sprite goldIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb036.png"));

		goldIcon.setPosition(40 + 30, 242 + 11);

		int moneyCost = this.getLevelUpMoneyCost(assistantFigure);
		Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb047.png"));
		
		moneyIcon.setPosition(59 + 30, 242 + 11);

		final NumberEntity goldCostEntity = new NumberEntity(NumberEntity.Color.orange, goldCost,
				false);
		goldCostEntity.setPosition(130, 266);
		final NumberEntity goldCostNum = goldCostEntity;
		final NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green,
				moneyCost, false);
		moneyCostEntity.setPosition(159, 266);

		if (!isMoney) {
			content.attachChild(goldIcon);
			content.attachChild(goldCostEntity);
		dialog = new LRSGDialog("副将升级", content, International
					.getString(R.string.gold_update), 515, 331);
		} else {
			content.attachChild(moneyIcon);
		content.attachChild(moneyCostEntity);
		dialog = new LRSGDialog("副将升级", content, International
					.getString(R.string.dollar_update), 515, 331);
		}

		// Shown over the current scene instead of a new one, and touches to the original scene are
		// ignored while it is open.
		dialog.setIfCreateNewScene(false, GameContext.getEngine().getScene());
		dialog.setIgnoreTouchForOriginScene(true);
		dialog.setOKButtonPos(271, 260);
		
		dialog.setDismissByOkButton(false);
		
		dialog.setListener(new LRSGDialog.DialogListener() {

			// Records whether at least one level-up happened, so dismissal dispatches
			// refresh_assistant_sprite only after a real change; the flag is reset on dismissal.
			private boolean isUpgraded = false;
			
			@Override
			public void onDismissed() {
				if (isUpgraded) {
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_assistant_sprite, ID, assistantFigure.getGroup(), false, true);
				}
				isUpgraded = false;
			}

			@Override
			public void onOkClicked() {
				// assistantFigure is the object that assistantLevelUpOperation changes, so each
				// click sees the new Quanlity. Example: player level 30 and assistant 29: the
				// first OK raises it to 30, and the second toasts, dismisses and clears
				// GameContext.mAssistantUpgradeDialog.
				if (assistantFigure.getQuanlity() >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)) {
					GameContext.toast("不可通过升级使副将超过主将等级");
					AvatarInfoView.this.dialog.dismiss();
					GameContext.mAssistantUpgradeDialog = null;
					return;
				}
				
				if (isMoney) {
					
				} else {
					int cst = AvatarInfoView.this.getLevelUpGoldCost(assistantFigure);
					// With too little gold the dialog closes and the gold quick-buy dialog opens
					// if GameContext has one; nothing is charged.
					if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold)<cst){
						AvatarInfoView.this.dialog.dismiss();
						QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
						if(dialog!=null){
							dialog.show();
						}
						return;
					}else{
						GuideSystem.getInstance().show();
					}
					
					doAssistantLevelUpByGold(assistantFigure,cst);
					
				}
				// Every arrow is shown and hidden again by a 2-second delay modifier; clearing old
				// modifiers first restarts the timer on repeated clicks.
				for (int i = 0; i < arrows.length; ++i) {
					final int idx = i;
					arrows[i].setVisible(true);
					arrows[i].clearEntityModifiers();
					arrows[i]
							.registerEntityModifier(new DelayModifier(
									2, new ModifierListener() {
										@Override
										public void modifierFinished() {
											arrows[idx].setVisible(false);
										}
									}));
				}
				
				// The card is reloaded from the database after the upgrade was saved and set one
				// above the upgraded figure, so it again previews the next level.
				AssistantFigure tmpAvFig = mAssistantsDatabase
				.getAssistantFigureById(ID);
				tmpAvFig.setQuanlity(assistantFigure.getQuanlity() + 1);
				avatarCard.setAssistantThumbnailsInfo(tmpAvFig);
				// The shown cost follows the new Quanlity: a common assistant going from 4 to 5
				// changes from 200 to 250.
				goldCostNum.setNumber(NumberEntity.Color.orange, getLevelUpGoldCost(assistantFigure));
				
				isUpgraded = true;
				
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.assistant_level_up_success, assistantFigure);
				// Reports the upgrade to the quest system with the key "4" and the new Quanlity as
				// text.
				QuestManager.getInstance().checkQuests(new String[]{"4",""+assistantFigure.getQuanlity()});
			}
		});
		dialog.show();
		AndLog.d("Guide", "the very dialog showing and record it");
		// The open dialog is also published in GameContext; the cap branch in onOkClicked sets it
		// back to null.
		GameContext.mAssistantUpgradeDialog = dialog;
	}

	/**
	 * Applies the level-up, subtracts the gold with a negative offset, dispatches
	 * game_resource_update so resource displays refresh, and sets the assistant's stored state to
	 * 2.
	 */
	private void doAssistantLevelUpByGold(AssistantFigure mAssistantFigure, int goldCost) {
		int id = (int) mAssistantFigure.getUser().getID();
		assistantLevelUpOperation(mAssistantFigure,
				id, goldCost);
		GameResourceProxy.getInstance().offset(
				GameResourceType.gold,
				-goldCost);
		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.game_resource_update);
		GameContext
				.getAssistantsDatabase()
				.changeAssistantState(
						mAssistantFigure.getAssistantID(),
						(byte) 2);
	}

	/**
	 * Adds the per-level gains (index 1 of each table info array) to HP, army, attack and defence,
	 * raises Quanlity by one and saves the figure without equipment. The display is recomputed
	 * from mAvatarFigure, which may be a different object from the argument. Finally the new
	 * Quanlity and four attributes are copied into the user's own assistant object so it matches.
	 */
	private void assistantLevelUpOperation(AssistantFigure mAssistantFigure, final int id,
			final int moneyOrGoldCost) {
		mAssistantFigure.setAttrib(Player.Attrib.life,
				mAssistantFigure.getAttrib(Player.Attrib.life)
						+ mAssistantsTable.getAssistantHpInfo(id)
								[1]);
		mAssistantFigure.setAttrib(Player.Attrib.army,
				mAssistantFigure.getAttrib(Player.Attrib.army)
						+ mAssistantsTable.getAssistantArmyInfo(id)
								[1]);
		mAssistantFigure.setAttrib(Player.Attrib.atk,
				mAssistantFigure.getAttrib(Player.Attrib.atk)
						+ mAssistantsTable.getAssistantAtkInfo(id)
								[1]);
		mAssistantFigure.setAttrib(Player.Attrib.def,
				mAssistantFigure.getAttrib(Player.Attrib.def)
						+ mAssistantsTable.getAssistantDefInfo(id)
								[1]);
		mAssistantFigure.setQuanlity(mAssistantFigure.getQuanlity() + 1);
		// At Quanlity 150 or more the level-up button is grayed and removed from touch handling;
		// 150 is also the player level cap in onEvent.
		if (mAssistantFigure.getQuanlity() >= 150) {
			mLevelUpBtn
					.setNormalBg(new Sprite(0, 0, mResourceFacade
									.getTextureRegion("jm_shengji_gray.png")));
			this.unRegisterTouchArea(mLevelUpBtn);
		}
		mAssistantsDatabase.updateAssistantWithoutEquip(mAssistantFigure);

		int atk, def, hp, army;

		atk = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.atk)
				+GameContext.getSSTTeachAttrib(Player.Attrib.atk);
		def = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.def)
				+GameContext.getSSTTeachAttrib(Player.Attrib.def);
		hp = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.life)
				+GameContext.getSSTTeachAttrib(Player.Attrib.life);
		army = mAvatarFigure
				.getTotalAttribWithoutSSTAttrib(Player.Attrib.army)
				+GameContext.getSSTTeachAttrib(Player.Attrib.army);
		mAtk.setText(String.valueOf(atk));
		mDef.setText(String.valueOf(def));
		mHp.setText(String.valueOf(hp));
		mArmy.setText(String.valueOf(army));
		mAtkScore.setText(Calculator.getAtkScore(atk, def, hp, army) + "");
		mArmy.setPosition(111 - mArmy.getWidth() / 2, 110);
		mDef.setPosition(111 - mDef.getWidth() / 2, 149);
		mAtk.setPosition(111 - mAtk.getWidth() / 2, 184);
		mHp.setPosition(111 - mHp.getWidth() / 2, 211);

		mLevel.setNumber(mAssistantFigure.getQuanlity());

		GameContext.toast(International.getString(R.string.quality_up_success));

		GameContext
				.getUser()
				.getAssistant((int) mAssistantFigure.getUser().getID())
				.setQuanlity(mAssistantFigure.getQuanlity());

		GameContext
				.getUser()
				.getAssistant((int) mAssistantFigure.getUser().getID())
				.setAttrib(Player.Attrib.life,
						mAssistantFigure.getAttrib(Player.Attrib.life));
		GameContext
				.getUser()
				.getAssistant((int) mAssistantFigure.getUser().getID())
				.setAttrib(Player.Attrib.army,
						mAssistantFigure.getAttrib(Player.Attrib.army));
		GameContext
				.getUser()
				.getAssistant((int) mAssistantFigure.getUser().getID())
				.setAttrib(Player.Attrib.atk,
						mAssistantFigure.getAttrib(Player.Attrib.atk));
		GameContext
				.getUser()
				.getAssistant((int) mAssistantFigure.getUser().getID())
				.setAttrib(Player.Attrib.def,
						mAssistantFigure.getAttrib(Player.Attrib.def));

		refreshVipInfo();
	}
	
	
	/**
	 * Gold cost = (t + 1) × x × Quanlity, since (t+1)x + (t+1)x(Quanlity−1) simplifies to it.
	 * Common uses t 0 and x 50, famous t 1 and x 50, murder t 2 and x 300, any other type t 3 and
	 * x 300. Examples: common at 4 costs 200, famous at 4 costs 400, murder at 3 costs 2700.
	 * Quanlity 0 costs 0.
	 */
	private int getLevelUpGoldCost(AssistantFigure mAssistantFigure) {
		int id = (int) mAssistantFigure.getUser().getID();
		int pric = mAssistantsTable.getPrice(id);
		int t = 0;
		int x = 50;
		switch (mAssistantFigure.getType()) {
		case common:
			t = 0;
			x = 50;
			break;
		case famous:
			t = 1;
			x = 50;
			break;
		case murder:
			t = 2;
			x = 300;
			break;
		default:
			t = 3;
			x = 300;
			break;
		}
		pric = (t+ 1) * x + (t +1) * x * (mAssistantFigure.getQuanlity() -1);
		AndLog.d("Assistant", "level up, id=" + id + "gold cost=" + pric);
		return pric;
	}
	
	/**
	 * Money cost depends only on type, not level: (t + 1) × 150 gives common 150, famous 300,
	 * murder 450 and any other type 600.
	 */
	private int getLevelUpMoneyCost(AssistantFigure mAssistantFigure) {
		int id = (int) mAssistantFigure.getUser().getID();
		int pric = mAssistantsTable.getPrice(id);
		int t = 0;
		
		switch (mAssistantFigure.getType()) {
		case common:
			t = 0;
			break;
		case famous:
			t = 1;
			break;
		case murder:
			t = 2;
			break;
		default:
			t = 3;
			break;
		}
		pric = (t+ 1) * 150;
		AndLog.d("Assistant", "level up, id=" + id + "money cost=" + pric);
		return pric;
	}

	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
		return true;
	}

	/**
	 * Events are filtered three ways: soft_sister_teach_success and
	 * refresh_after_assistant_group_info_change recompute totals in any view, and the others are
	 * handled by the chief or assistant branch.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.soft_sister_teach_success) {
			int atk, def, hp, army;

			atk = mAvatarFigure
					.getTotalAttribWithoutSSTAttrib(Player.Attrib.atk) +GameContext.getSSTTeachAttrib(Player.Attrib.atk);
			def = mAvatarFigure
					.getTotalAttribWithoutSSTAttrib(Player.Attrib.def) +GameContext.getSSTTeachAttrib(Player.Attrib.def);
			hp = mAvatarFigure
					.getTotalAttribWithoutSSTAttrib(Player.Attrib.life) +GameContext.getSSTTeachAttrib(Player.Attrib.life);
			army = mAvatarFigure
					.getTotalAttribWithoutSSTAttrib(Player.Attrib.army) + GameContext.getSSTTeachAttrib(Player.Attrib.army);
			mAtk.setText(String.valueOf(atk));
			mDef.setText(String.valueOf(def));
			mHp.setText(String.valueOf(hp));
			mArmy.setText(String.valueOf(army));
			mAtkScore.setText(Calculator.getAtkScore(atk, def, hp, army) + "");
			mArmy.setPosition(111 - mArmy.getWidth() / 2, 110);
			mDef.setPosition(111 - mDef.getWidth() / 2, 149);
			mAtk.setPosition(111 - mAtk.getWidth() / 2, 184);
			mHp.setPosition(111 - mHp.getWidth() / 2, 211);
		}
		if (this.isChief) {
			if (event == GameEvent.player_update_exp) {
				LevelUpTable mLevelUpTable = GameContext
						.getConfigTableFacade().LevelUpTable;
				AvatarFigure mAvatarFigure = GameContext.getUser()
						.getAvatarFigure();
				int currentLevel = mAvatarFigure
						.getAttrib(Player.Attrib.level);
				AndLog.d(TAG, "CurrentLevel:" + currentLevel);

				// At level 150 or more, experience is forced to 0 in both the figure and the user
				// attribute database before the panel is refreshed, so it cannot build up past the
				// cap.
				if (currentLevel >= 150) {
					mAvatarFigure.setAttrib(Player.Attrib.exp, 0);
					GameContext.getUserAttribDatabase().setAttrib(
							Player.Attrib.exp, 0);
					GameContext
							.toast(International
									.getString(R.string.hint_player_level_highest));
					AvatarInfoView.this.refreshWhenLevelUp(mAvatarFigure);
					return;
				}

				// These values are only logged; refreshWhenLevelUp recomputes what it shows.
				int nextLevelExp = mLevelUpTable.getNextLevelExp(currentLevel);
				int currentLevelExp = mAvatarFigure
						.getAttrib(Player.Attrib.exp);

				AndLog.d(TAG, "Level:" + currentLevelExp + "/" + nextLevelExp);
				this.refreshWhenLevelUp(mAvatarFigure);

			} else if (event == GameEvent.refresh_equip_card) {
				// The equipment arrives in param[1]; the panel refreshes only when its owner is
				// the figure on display.
				Equip mEquip = (Equip) param[1];
				if (mEquip.getUserId() == mAvatarFigure.getUser().getID()) {
					refresh(GameContext.getUser().getAvatarFigure());
				}
			} else if (event == GameEvent.refresh_avatar_info_view) {
				int id = (Integer) param[0];
				
				if (id == mAvatarFigure.getUser().getID()) {
					refresh(GameContext.getUser().getAvatarFigure());
				}
			} else if (event == GameEvent.vip_grade_changed) {
				refreshVipInfo();
			}

		} else {
			// Level-up passes the figure in param[0], while level-down below uses param[1]; both
			// match on assistant ID, not object identity.
			if (event == GameEvent.assistant_level_up_success) {
				AssistantFigure mAssistantFigure = (AssistantFigure) param[0];
				if (((AssistantFigure) this.mAvatarFigure).getAssistantID() == mAssistantFigure
						.getAssistantID()) {
					AndLog.d("AssistantsInfo", "LevelupedAssistantName:"
							+ mAssistantFigure.getNickName());
					AndLog.d("AssistantsInfo", "LevelupedAssistantOrder:"
							+ mAssistantFigure.getOrderInWar());
					// Reaching 150 grays the level-up button and unregisters it, the same rule
					// assistantLevelUpOperation applies.
					if (mAssistantFigure.getQuanlity() >= 150) {
						mLevelUpBtn.setNormalBg(new Sprite(0,
										0,
										mResourceFacade
												.getTextureRegion("jm_shengji_gray.png")));
						this.unRegisterTouchArea(mLevelUpBtn);
					}

					int atk, def, hp, army;

					atk = mAvatarFigure
							.getTotalAttribWithoutSSTAttrib(Player.Attrib.atk) +GameContext.getSSTTeachAttrib(Player.Attrib.atk);
					def = mAvatarFigure
							.getTotalAttribWithoutSSTAttrib(Player.Attrib.def)+GameContext.getSSTTeachAttrib(Player.Attrib.def);
					hp = mAvatarFigure
							.getTotalAttribWithoutSSTAttrib(Player.Attrib.life)+GameContext.getSSTTeachAttrib(Player.Attrib.life);
					army = mAvatarFigure
							.getTotalAttribWithoutSSTAttrib(Player.Attrib.army)+ GameContext.getSSTTeachAttrib(Player.Attrib.army);

					mAtk.setText(String.valueOf(atk));
					mDef.setText(String.valueOf(def));
					mHp.setText(String.valueOf(hp));
					mArmy.setText(String.valueOf(army));
					mAtkScore.setText(Calculator.getAtkScore(atk, def, hp, army)
							+ "");
					mArmy.setPosition(111 - mArmy.getWidth() / 2, 110);
					mDef.setPosition(111 - mDef.getWidth() / 2, 149);
					mAtk.setPosition(111 - mAtk.getWidth() / 2, 184);
					mHp.setPosition(111 - mHp.getWidth() / 2, 211);

					mLevel.setNumber(mAssistantFigure.getQuanlity());

					// Quanlity exactly 2 means this level-up raised it from 1, so the level-down
					// button becomes usable again.
					if (((AssistantFigure) this.mAvatarFigure).getQuanlity() == 2) {
						registerTouchArea(mLevelDownBtn);
						mLevelDownBtn.setNormalBg(mLevelDownBtnBgSprite);
					}

				}
			} else if (event == GameEvent.assistant_level_down_success) {
				// Copies Quanlity and the four attributes from the event's figure into the shown
				// figure. The level-down button is then grayed and unregistered whatever the new
				// Quanlity is.
				AssistantFigure mAssistantFigure = (AssistantFigure) param[1];
				if (((AssistantFigure) this.mAvatarFigure).getAssistantID() == mAssistantFigure
						.getAssistantID()) {

					AndLog.d("AssistantsInfo", "Level down AssistantName:"
							+ mAssistantFigure.getNickName());
					AndLog.d("AssistantsInfo", "Level down AssistantOrder:"
							+ mAssistantFigure.getOrderInWar());
					((AssistantFigure) this.mAvatarFigure)
							.setQuanlity(mAssistantFigure.getQuanlity());
					((AssistantFigure) this.mAvatarFigure).setAttrib(
							Player.Attrib.atk, mAssistantFigure
									.getAttrib(Player.Attrib.atk));
					((AssistantFigure) this.mAvatarFigure).setAttrib(
							Player.Attrib.def, mAssistantFigure
									.getAttrib(Player.Attrib.def));
					((AssistantFigure) this.mAvatarFigure).setAttrib(
							Player.Attrib.life, mAssistantFigure
									.getAttrib(Player.Attrib.life));
					((AssistantFigure) this.mAvatarFigure).setAttrib(
							Player.Attrib.army, mAssistantFigure
									.getAttrib(Player.Attrib.army));

					mLevelDownBtn.setNormalBg(mLevelDownBtnBgGraySprite);
					this.unRegisterTouchArea(mLevelDownBtn);

					int atk, def, hp, army;

					atk = mAvatarFigure
							.getTotalAttribWithoutSSTAttrib(Player.Attrib.atk) +GameContext.getSSTTeachAttrib(Player.Attrib.atk);
					def = mAvatarFigure
							.getTotalAttribWithoutSSTAttrib(Player.Attrib.def) +GameContext.getSSTTeachAttrib(Player.Attrib.def);
					hp = mAvatarFigure
							.getTotalAttribWithoutSSTAttrib(Player.Attrib.life) + GameContext.getSSTTeachAttrib(Player.Attrib.life);
					army = mAvatarFigure
							.getTotalAttribWithoutSSTAttrib(Player.Attrib.army) + GameContext.getSSTTeachAttrib(Player.Attrib.army);

					mAtk.setText(String.valueOf(atk));
					mDef.setText(String.valueOf(def));
					mHp.setText(String.valueOf(hp));
					mArmy.setText(String.valueOf(army));
					mAtkScore.setText(Calculator.getAtkScore(atk, def, hp, army)
							+ "");
					mArmy.setPosition(111 - mArmy.getWidth() / 2, 110);
					mDef.setPosition(111 - mDef.getWidth() / 2, 149);
					mAtk.setPosition(111 - mAtk.getWidth() / 2, 184);
					mHp.setPosition(111 - mHp.getWidth() / 2, 211);

					mLevel.setNumber(mAssistantFigure.getQuanlity());

				}
			} else if (event == GameEvent.refresh_equip_card) {
				// Reloads the assistant from the database by the equipment owner's ID when that
				// owner is the figure on display.
				Equip mEquip = (Equip) param[1];
				AndLog.d("AvatarInfoView", "refresh_equip_card   "
						+ mEquip.getName());
				if (mEquip.getUserId() == mAvatarFigure.getUser().getID()) {
					refresh(GameContext
							.getAssistantsDatabase()
							.getAssistantFigureById(mEquip.getUserId()));

				}
			} else if (event == GameEvent.refresh_avatar_info_view) {
				int id = (Integer) param[0];
				if (id == mAvatarFigure.getUser().getID()) {
					AndLog.d("AvatarInfoView", "刷新成功" + mAvatarFigure.getUser()
							.getNickName() + ":" + id);
					refresh(GameContext.getUser()
							.getAssistant(id));
				}
			} else if (event == GameEvent.get_new_assistant) {
				// param[2] tells whether the assistant is new and param[4] carries the figure.
				// Only an already-owned assistant has its skill level and skill experience copied
				// over and the skill number updated.
				boolean isNewAssistant = (Boolean) param[2];

				AssistantFigure assistantFigure = (AssistantFigure) param[4];
				if (mAvatarFigure.getUser().getID() == assistantFigure
						.getUser().getID()) {
					if (!isNewAssistant) {
						AssistantFigure mCurrentFigure = (AssistantFigure) mAvatarFigure;
						mCurrentFigure.setmSkillLevel(assistantFigure
								.getmSkillLevel());
						mCurrentFigure
								.setmCurrentSkillExperence(assistantFigure
										.getmCurrentSkillExperence());
						mSkillLevel.setNumber(assistantFigure.getmSkillLevel());
						AndLog.d(TAG, "Assistant:"
								+ mCurrentFigure.getNickName() + "SkillLevel:"
								+ mCurrentFigure.getmSkillLevel()
								+ "SkillExperence:"
								+ mCurrentFigure.getmCurrentSkillExperence());
					}
				}
			} else if (event == GameEvent.skill_teach_success) {
				// Refreshes the skill-teach level and damage text. Once [1] reaches 10 the
				// alternate art is shown and the button pulses unless [3] is at the cap of 43;
				// below 10 the pulse stops and the normal art returns.
				int assistantID = (Integer) param[0];
				
				if (mAvatarFigure.getUser().getID() == assistantID) {
					int[] skillTeachLevel = GameContext.getSkillTeachLevels((int)mAvatarFigure.getUser().getID());
					
					mSkillTeachLevel.setNumber(skillTeachLevel[0]+1);
					mskillTeachInfo.setText(International.getString(R.string.skill_demage_percent, skillTeachLevel[2]));
					
					if (skillTeachLevel[1] >= 10) {
						mSkillTeachButton.setContent(mSkillTeachButtonBgs[1]);
						if (skillTeachLevel[3]>=43)
						makeSkillTeachButtonZoomable(false);
						else {
							makeSkillTeachButtonZoomable(true);
						}
					} else {
						makeSkillTeachButtonZoomable(false);
						mSkillTeachButton.setContent(mSkillTeachButtonBgs[0]);
					}
				}
				
			}
		}
		
		// Handled for both chief and assistant views; the totals and attack score are recomputed
		// from the current figure.
		if (event == GameEvent.refresh_after_assistant_group_info_change) {
			int atk, def, hp, army;

			atk = mAvatarFigure
					.getTotalAttribWithoutSSTAttrib(Player.Attrib.atk) +GameContext.getSSTTeachAttrib(Player.Attrib.atk);
			def = mAvatarFigure
					.getTotalAttribWithoutSSTAttrib(Player.Attrib.def) +GameContext.getSSTTeachAttrib(Player.Attrib.def);
			hp = mAvatarFigure
					.getTotalAttribWithoutSSTAttrib(Player.Attrib.life) +GameContext.getSSTTeachAttrib(Player.Attrib.life);
			army = mAvatarFigure
					.getTotalAttribWithoutSSTAttrib(Player.Attrib.army) + GameContext.getSSTTeachAttrib(Player.Attrib.army);
			mAtk.setText(String.valueOf(atk));
			mDef.setText(String.valueOf(def));
			mHp.setText(String.valueOf(hp));
			mArmy.setText(String.valueOf(army));
			mAtkScore.setText(Calculator.getAtkScore(atk, def, hp, army) + "");
			mArmy.setPosition(111 - mArmy.getWidth() / 2, 110);
			mDef.setPosition(111 - mDef.getWidth() / 2, 149);
			mAtk.setPosition(111 - mAtk.getWidth() / 2, 184);
			mHp.setPosition(111 - mHp.getWidth() / 2, 211);
		}
	}
	
	/**
	 * Returns two listeners: index 0 is set as the dress-up pack's main listener and index 1 as
	 * its try-on listener. Both return handlers cancel the preview and dispatch
	 * refresh_avatar_info_view with the user's ID, which makes a chief view rebuild and drop any
	 * setEquip preview text.
	 */
	private DressUpListener[] getDressUpListener() {
		DressUpListener[] results = new DressUpListener[] {
				new DressUpListener() {
					@Override
					public void onReturnClicked() {
						AndLog.d(TAG, "onReturnClicked");
						PreviewAvatarSprite.cancelChange = true;
						GameContext.getAvatarInfoScene()
								.getCurrentPreviewAvatarSprite().unPrechange();
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.refresh_avatar_info_view,
								(int) GameContext.getUser().getID());
					}

					@Override
					public void onPreviewClicked(Equip equip) {
						// Equipment whose user ID is not 10000 is taken off the user's figure
						// instead of previewed; the preview sprite and this panel are then
						// refreshed.
						if (equip.getUserId() != 10000) {
							PreviewAvatarSprite.sameEquip = true;
							GameContext.getUser().getAvatarFigure().takeOff(
									equip);
							GameContext.getAvatarInfoScene()
									.getCurrentPreviewAvatarSprite()
									.refresh();
							GameContext.toast("脱掉装备！");
							AndLog.e("HomeScene", "脱掉装备");
							// PreviewAvatarSprite.sameEquip is set only while the take-off and
							// preview refresh run, and is cleared before the panel refresh.
							PreviewAvatarSprite.sameEquip = false;
							AvatarInfoView.this.refresh(GameContext.getUser().getAvatarFigure());
							return;
						}
						// Other equipment is shown on the preview sprite and its stat difference
						// is appended by setEquip.
						GameContext.getAvatarInfoScene()
								.getCurrentPreviewAvatarSprite().prechange(
										equip);
						AvatarInfoView.this.setEquip(equip);
					}

					@Override
					public void onOkClicked(Equip equip) {
						// Hair, eye and mouth play the CHANGE_HAIR sound; every other position
						// passes −1 to the music manager.
						int part;
						switch (equip.getPosition()) {
						case hair:
						case eye:
						case mouth:
							part = MyMusicManager.CHANGE_HAIR;
							break;
						default:
							part = -1;
						}
						MyMusicManager.getInstance().play(part);
						GameContext.getAvatarInfoScene()
								.getCurrentPreviewAvatarSprite().unPrechange();
						// Puts the item on the user's figure after clearing the preview, then
						// dispatches refresh_avatar_info_view so the panel shows the new totals.
						GameContext.getUser().getAvatarFigure().change(equip);
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.refresh_avatar_info_view,
								(int) GameContext.getUser().getID());
						GuideSystem.getInstance().show();
					}

					@Override
					public void onDismissed() {
					}
				},
				
				new DressUpListener() {
					@Override
					public void onReturnClicked() {
						AndLog.d(TAG, "onReturnClicked");
						PreviewAvatarSprite.cancelChange = true;
						GameContext.getAvatarInfoScene()
								.getCurrentPreviewAvatarSprite().unPrechange();
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.refresh_avatar_info_view,
								(int) GameContext.getUser().getID());
					}

					@Override
					public void onPreviewClicked(Equip equip) {
						GameContext.getAvatarInfoScene()
								.getCurrentPreviewAvatarSprite().prechange(
										equip);
						AvatarInfoView.this.setEquip(equip);
					}

					@Override
					public void onOkClicked(Equip equip) {
						// The try-on listener accepts a null item: it still clears the preview and
						// shows the guide, but changes nothing and dispatches no refresh.
						GameContext.getAvatarInfoScene()
								.getCurrentPreviewAvatarSprite().unPrechange();
						if(equip!=null){
							int part;
							switch (equip.getPosition()) {
							case hair:
							case eye:
							case mouth:
								part = MyMusicManager.CHANGE_HAIR;
								break;
							default:
								part = -1;
							}
							MyMusicManager.getInstance().play(part);
						
							GameContext.getUser().getAvatarFigure()
									.change(equip);
						}
						GuideSystem.getInstance().show();
					}

					@Override
					public void onDismissed() {
					}
				} };

		return results;
	}
}
