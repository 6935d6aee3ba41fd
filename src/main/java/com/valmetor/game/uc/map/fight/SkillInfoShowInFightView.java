/*
 * Builds a fixed-size panel showing one assistant's or stage NPC's skill: its name, target, damage
 * and, in preview, its star cost. Two constructor flags pick the layout. mIsInFight chooses
 * between the battle layout and a wider one with a skill-upgrade row. mIsFromAssistantGroup adds
 * the buttons that lead to the change and extract tabs. The constructor must build the background,
 * buttons and texts in that order, because showAssistantSkillInfo later writes into those fields
 * and getHarmNum computes the damage it shows. Button clicks reach the outside only through the
 * SkillInfoViewListener set with setListener, and some also switch the game to the assistant
 * scene.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.database.StageConfigDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

public class SkillInfoShowInFightView extends AndviewContainer {

	/**
	 * Tag for the AndLog debug lines written while computing damage.
	 */
	private static final String TAG = "SkillInfoShowInFightView";

	private ResourceFacade mResourceFacade;
	private StageConfigDatabase mStageConfigDatabase;
	private AssistantsTable mAssistantsTable;
	private SkillAndPropTable mSkillAndPropTable;

	private AnimButton mCloseButton;
	private AnimButton mSkillUpButton;
	private SplashAnimButton mOkButton;
	private ChangeableText mAssistantName;
	/**
	 * Two lines of status text, created only in the assistant-group layout; the slots stay null in
	 * the other layouts.
	 */
	private ChangeableText[] mAssistantGroupTexts = new ChangeableText[2];
	private ChangeableText mSkillName;
	private ChangeableText mSkillTeachHarm;
	private ChangeableText mSkillTargetText;
	/**
	 * Created only when the panel is outside a fight and not opened from the assistant group, so
	 * it is null otherwise and must be guarded by the same two flags.
	 */
	private ColorfulNumber mSkillTeachLevel;
	private ChangeableText mSkillDemageText;
	private NumberEntity mHarmNumberEntity;
	private NumberEntity mStarNumberEntity;
	/**
	 * Skill key last resolved by showAssistantSkillInfo, taken either from the stage NPC data or
	 * from the assistants table.
	 */
	private String skillID;
	private Sprite starSprite;
	private Text mSkillLevelInfoText;
	private Sprite consumeIconSprite;
	private static final int WIDTH = 330;
	/**
	 * 438 in total, which matches the bottom edge of the gray background: 103 + 335.
	 */
	private static final int HEIGHT = 338 + 100;
	
	private boolean mIsInFight;
	private boolean mIsFromAssistantGroup;
	
	/**
	 * Both flags are stored before the init methods run, because each init method branches on
	 * them.
	 */
	public SkillInfoShowInFightView(final boolean isInFight, boolean isFromAssistantGroup) {
		super(WIDTH, HEIGHT);
		this.mIsInFight = isInFight;
		this.mIsFromAssistantGroup = isFromAssistantGroup;
		
		mResourceFacade = GameContext.mResourceFacade;
		mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		mStageConfigDatabase = GameContext.getStageConfigDatabase();
		initBackGround(isFromAssistantGroup);
		initButtons();
		initChangeableText();
	}
	
	/**
	 * Does nothing in the in-fight layout, where mSkillUpButton is never created. The hasParent
	 * check keeps a second call from attaching and registering the same button twice.
	 */
	public void setSkillUpButtonVisible(boolean bVisiable) {
		if(mSkillUpButton != null) {
			if(bVisiable) {
				if(!mSkillUpButton.hasParent()) {
					attachChild(mSkillUpButton);
					registerTouchArea(mSkillUpButton);
				}
			}else {
				mSkillUpButton.detachSelf();
				unRegisterTouchArea(mSkillUpButton);
			}
		}
	}

	/**
	 * Gray box from y 103 down, 335 high so it ends at HEIGHT. The assistant-group layout adds 29
	 * to make room for the two status lines, which takes it to y 467.
	 */
	private void initBackGround(boolean isFromAssistantGroup) {
		float bgHeight = 335;
		if(isFromAssistantGroup) {
			bgHeight += 29;
		}
		AndviewContainer mGrayBg = UiTools.getWhiteGray3Rect(330, bgHeight);
		mGrayBg.setPosition(0, 103);
		attachChild(mGrayBg);
		
		Sprite redCloud = new Sprite(-41, 25, mResourceFacade.getTextureRegion("zd001027.png"));
		attachChild(redCloud);

		Sprite mSkillIcon = new Sprite(36, 141, mResourceFacade.getTextureRegion("jm_skill.png"));
		
		attachChild(mSkillIcon);
		
		Sprite targetIconSprite = new Sprite(36, 241, mResourceFacade.getTextureRegion("jm_target.png"));
		attachChild(targetIconSprite);
		
		Sprite harmIconSprite = new Sprite(36, 302, mResourceFacade.getTextureRegion("jm_harm.png"));
		attachChild(harmIconSprite);
		
		// Outside a fight the icons shift 25 px left. The skill icon ends at x 11; the target and
		// harm icons get absolute positions a few lines below.
		if(!mIsInFight) {
			mSkillIcon.setPosition(mSkillIcon.getX() - 25, mSkillIcon.getY());
			targetIconSprite.setPosition(targetIconSprite.getX() - 25, targetIconSprite.getY());
			harmIconSprite.setPosition(harmIconSprite.getX() - 25, harmIconSprite.getY());
		}

		consumeIconSprite = new Sprite(36, 363, mResourceFacade.getTextureRegion("jm_consume.png"));
		attachChild(consumeIconSprite);
		
		starSprite = new Sprite(187, 358, mResourceFacade.getTextureRegion("tb052.png"));
		attachChild(starSprite);

		// The damage text is left at 0,0 here. It is positioned only in the out-of-fight branch,
		// and showAssistantSkillInfo hides it in a fight.
		mSkillDemageText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "", 20);
		attachChild(mSkillDemageText);
		
		if(!mIsInFight) {
			// The skill-teach row (icon, level badge, level number, bonus percent and hint) is
			// built only outside a fight and outside the assistant group. Those are the same
			// conditions under which showAssistantSkillInfo writes mSkillTeachLevel and
			// mSkillTeachHarm.
			if(!mIsFromAssistantGroup) {
				Sprite skillTeachIcon = new Sprite(11, 261, mResourceFacade.getTextureRegion("jm_jiacheng.png"));
				attachChild(skillTeachIcon);

				Sprite lvSprite = new Sprite(11, 261, mResourceFacade.getTextureRegion("jm_avatarlv_s.png"));
				lvSprite.setSize(36, 22);
				// The level badge sits 10 px right of the teach icon and 4 px higher.
				lvSprite.setPosition(skillTeachIcon.getX() + skillTeachIcon.getWidth() + 10, skillTeachIcon.getY() - 4);
				attachChild(lvSprite);

				mSkillTeachLevel = new ColorfulNumber("jm_avatarlvno");
				mSkillTeachLevel.setPosition(lvSprite.getX() + lvSprite.getWidth(), lvSprite.getY() - 2);
				
				attachChild(mSkillTeachLevel);

				mSkillTeachHarm = new ChangeableText(0, 0, ResourceFacade.font_white_18, "", 20);
				mSkillTeachHarm.setPosition(mSkillTeachLevel.getX() + 28, lvSprite.getY() - 2);
	
				attachChild(mSkillTeachHarm);
				
				Text useCakeToTeachSkillText = new Text(0, 0, ResourceFacade.font_yellow_15, International.getString(R.string.use_cake_to_teach_skill));
				useCakeToTeachSkillText.setPosition(lvSprite.getX(), 282);
				attachChild(useCakeToTeachSkillText);
			}
			
			// In the out-of-fight layout the harm row moves up to y 201 and the target row moves
			// down to y 321, swapping their order from the in-fight layout.
			targetIconSprite.setPosition(11, 321);
			harmIconSprite.setPosition(11, 201);
			consumeIconSprite.setPosition(11, 381);
			
			mSkillDemageText.setPosition(80, harmIconSprite.getY() - 6);
			starSprite.setPosition(162, consumeIconSprite.getY() - 5);
			
			mSkillLevelInfoText = new Text(0, 0, ResourceFacade.font_yellow_15, International.getString(R.string.get_same_assistant_strong_skill_1));
			mSkillLevelInfoText.setPosition(mSkillDemageText.getX(), harmIconSprite.getY() + 20);
			attachChild(mSkillLevelInfoText);
			mSkillLevelInfoText.setVisible(true);
		}
		
		// Runs after the out-of-fight block, so the assistant group's target position and hidden
		// cost icons override whatever that block set.
		if(mIsFromAssistantGroup) {
			targetIconSprite.setPosition(11, 261);
			consumeIconSprite.setVisible(false);
			starSprite.setVisible(false);
		}
	}

	private void initButtons() {
		// The close button only plays a sound and asks the listener to return. Hiding or removing
		// the panel is left to the listener.
		mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 pButtonSprite) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_CG);
				if(mListener != null) {
					mListener.onReturnClicked();
				}
			}
		};
		Sprite buttonContent = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_close.png"));
		mCloseButton.setContent(buttonContent);
		// Right-aligned with a 2 px margin: x = 330 - width - 2.
		mCloseButton.setPosition(WIDTH - mCloseButton.getWidth() - 2, 105);
		registerTouchArea(mCloseButton);
		attachChild(mCloseButton);

		// The release button is centered horizontally, registered with EffectManager and has its
		// effect started at once.
		mOkButton = new SplashAnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 pButtonSprite) {
				MyMusicManager.getInstance().play(MyMusicManager.MAP_HINT_CONTRACT);
				GuideSystem.getInstance().show();
				
				if(mListener != null) {
					mListener.onOkClicked();
				}
			}
		};
		Sprite buttonBg = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_button.png"));
		mOkButton.setNormalBg(buttonBg);
		
		Text buttonText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.release_skill));
		mOkButton.setContent(buttonText);
		mOkButton.setPosition(WIDTH / 2 - mOkButton.getWidth() / 2, 361);
		registerTouchArea(mOkButton);
		attachChild(mOkButton);
		
		EffectManager.getInstance().addEffect(mOkButton);
		mOkButton.startEffect();

		// The skill-up button exists only outside a fight. It first asks the listener to return,
		// then opens tab 4 of the assistant scene.
		if(!mIsInFight) {
			buttonContent = new Sprite(0, 0, mResourceFacade.getTextureRegion("tb067.png"));
			buttonContent.setSize(39, 48);
			mSkillUpButton = new AnimButton(55, 54) {
				@Override
				protected void onClick(AndButton3 pButtonSprite) {
					MyMusicManager.getInstance().play(MyMusicManager.CLOSE_CG);
					if(mListener != null) {
						mListener.onReturnClicked();
					}
					
					// If the assistant scene already exists, it switches tab and becomes the
					// current scene directly.
					if(GameContext.getAssistantScene() != null) {
						GameContext.getAssistantScene().tabClicked((byte)4);
						GameContext.setCurrentScene(GameContext.getAssistantScene());
					}else {
						// 初始化 伙伴界面
						AssistantScene assistantScene = GameContext.getAssistantScene();
						// A child scene on the engine's current scene is backed out before the
						// assistant scene is loaded or shown.
						if(GameContext.getEngine().getScene().getChildScene() != null)
							GameContext.getEngine().getScene().getChildScene().back();
						
						// The scene is built on a new thread behind a loading view, unless
						// GameContext reports that it is already being loaded. In that case only
						// the loading view (with argument 1) is shown.
						if(assistantScene == null && GameContext.mLoadingAssistant == false) {
							UiTools.showLoadingView(true);
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The new scene gets the current engine scene as its back
									// scene, then is stored in GameContext before it becomes
									// current.
									AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
									GameContext.setAssistantScene(assistantScene);
									assistantScene.setBackScene(GameContext.getEngine().getScene());
									UiTools.showLoadingView(false);
									GameContext.toast("loading");
									assistantScene.tabClicked((byte)4);
									GameContext.setCurrentScene(assistantScene);
								}
							}).start();
						}else if(GameContext.mLoadingAssistant == true) {
							UiTools.showLoadingView(true , Byte.valueOf((byte)1));
						}else {
							assistantScene.setBackScene(GameContext.getEngine().getScene());						
							GameContext.setCurrentScene(assistantScene);
						}
					}
					
				}
			};
			mSkillUpButton.setContent(buttonContent);
			mSkillUpButton.setPosition(WIDTH - mSkillUpButton.getWidth() - 2, 191);

			attachChild(mSkillUpButton);
			registerTouchArea(mSkillUpButton);
		}
		
		// Assistant-group extras: two buttons side by side at y 383. In this layout the skill-up
		// button built above is detached and unregistered again.
		if(mIsFromAssistantGroup) {
			//前往改种
			AnimButton gotoChangeButton = new AnimButton(127, 50) {
				@Override
				protected void onClick(AndButton3 pButtonSprite) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					// The change tab (5) opens only at avatar level 14 or higher; below that the
					// player gets only a toast.
					if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 14) {
						GameContext.toast("此功能14级开放。");
					}else {
						if(mListener != null) {
							mListener.onReturnClicked();
						}
						GameContext.getAssistantScene().tabClicked((byte)5);
					}
				}
			};
			gotoChangeButton.setNormalBg(new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_button.png")));
			gotoChangeButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.go_to_change)));
			gotoChangeButton.setPosition(34, 383);
			attachChild(gotoChangeButton);
			registerTouchArea(gotoChangeButton);
			
			//前往抽取
			AnimButton gotoPumpButton = new AnimButton(127, 50) {
				@Override
				protected void onClick(AndButton3 pButtonSprite) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					if(mListener != null) {
						mListener.onReturnClicked();
					}
					GameContext.getAssistantScene().tabClicked((byte)4);
				}
			};
			gotoPumpButton.setNormalBg(new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_button.png")));
			gotoPumpButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.go_to_extract)));
			gotoPumpButton.setPosition(175, 383);
			attachChild(gotoPumpButton);
			registerTouchArea(gotoPumpButton);
			
			if(mSkillUpButton != null) {
				mSkillUpButton.detachSelf();
				unRegisterTouchArea(mSkillUpButton);
			}
		}
	}

	private void initChangeableText() {
		// The last argument of each ChangeableText is its character capacity, so longer names need
		// a larger value.
		mAssistantName = new ChangeableText(11, 61, ResourceFacade.font_white_36, "", 10);
		attachChild(mAssistantName);

		mSkillName = new ChangeableText(0, 0, ResourceFacade.font_white_36, "", 10);
		attachChild(mSkillName);

		mSkillTargetText = new ChangeableText(105, 240, ResourceFacade.font_white_22, "", 20);
		attachChild(mSkillTargetText);

		mHarmNumberEntity = new NumberEntity(NumberEntity.Color.pink, 0, false);
		mHarmNumberEntity.setPosition(117, 299);
		attachChild(mHarmNumberEntity);

		mStarNumberEntity = new NumberEntity(NumberEntity.Color.pink, 0, false);
		mStarNumberEntity.setPosition(116, 361);
		attachChild(mStarNumberEntity);

		// Outside a fight the 36-size skill name is replaced by a 22-size one, vertically centered
		// on y 156 with its text drawn to the right of the skill icon. The old one is detached
		// first so it is not drawn.
		if(!mIsInFight) {
			mSkillName.detachSelf();
			mSkillName = new ChangeableText(0, 0, ResourceFacade.font_white_22, "0", 10);
			mSkillName.setPosition(96, 156 - mSkillName.getHeight()/2);
			attachChild(mSkillName);

			mSkillTargetText.setPosition(mSkillTargetText.getX() - 25, 324);
			
			// The harm and star numbers move 25 px left and 20 px down, matching the shifted
			// icons.
			mHarmNumberEntity.setPosition(mHarmNumberEntity.getX() - 25, mHarmNumberEntity.getY() + 20);
			mStarNumberEntity.setPosition(mStarNumberEntity.getX() - 25, mStarNumberEntity.getY() + 20);
		}
		
		if(mIsFromAssistantGroup) {
			mSkillTargetText.setPosition(mSkillTargetText.getX(), 261);
			mStarNumberEntity.setVisible(false);
			
			mAssistantGroupTexts[0] = new ChangeableText(78, 300, ResourceFacade.font_white_22, "", 30);
			// The second line starts 2 px below the first line's height.
			mAssistantGroupTexts[1] = new ChangeableText(78, 302 + mAssistantGroupTexts[0].getHeight(), ResourceFacade.font_white_22, "", 30);
			attachChild(mAssistantGroupTexts[0]);
			attachChild(mAssistantGroupTexts[1]);
		}
	}

	/**
	 * Resolves the skill from the stage NPC data when isFromStage is set, otherwise from the
	 * assistants table. It then fills the name, damage, cost, target and close-button state. The
	 * layout flags decide which of the widgets created in the constructor are touched.
	 */
	public void showAssistantSkillInfo(final int assistantID, int assistantLevel
			, int skillLevel, int skillExp, boolean isFromStage, boolean isPreview, final boolean mIsSelfTeam) {
		if(isFromStage) {
			skillID = mStageConfigDatabase.getNpcSkillID(assistantID);
			mAssistantName.setText(mStageConfigDatabase.getNpcName(assistantID));
		}else {
			skillID = mAssistantsTable.getAssistantSkill(assistantID);
			mAssistantName.setText(mAssistantsTable.getAssistantName(assistantID));
		}

		if(!mIsInFight) {
			// skillTeachInfo[0] is shown plus one (0 appears as level 1), and skillTeachInfo[2] is
			// used as a percentage applied to the base damage below.
			int[] skillTeachInfo = GameContext.getSkillTeachLevels(assistantID);
			
			if(!mIsFromAssistantGroup) {
				mSkillTeachLevel.setNumber(skillTeachInfo[0]+1);
				mSkillTeachHarm.setText(International.getString(R.string.skill_demage_percent, skillTeachInfo[2]));
			}
			
			final int[] skillLevelAndExp = new int[2];
			skillLevelAndExp[0] = skillLevel;
			skillLevelAndExp[1] = skillExp;
			mSkillName.setText(mSkillAndPropTable.getName(skillID)[0] + "LV" + skillLevelAndExp[0]);
			
			GameContext.getConfigTableFacade().skillExperenceTable.getExperenceToNextLevel(skillLevel
					,GameContext.getConfigTableFacade().AssistantsTable.getAssistantType(assistantID));
			
			boolean isSkillLevelToMax = false;
			// A skill at or above the assistant's max skill level shows "MAX" instead of the
			// next-level increase.
			if(skillLevelAndExp[0] >= mAssistantsTable.getAssistantMaxSkillLevel(assistantID)) {
				isSkillLevelToMax = true;
			}
			if(isSkillLevelToMax) {
				int harmNum = getHarmNum(assistantID, skillLevelAndExp[0], isFromStage, mIsSelfTeam);
				// The harm is divided as a float before scaling, so the fraction is kept. For
				// example, 250 with a teach value of 150 gives 2.5 * 150 = 375, whereas integer
				// division would give 2 * 150 = 300.
				harmNum = (int)(((float)harmNum/100)*skillTeachInfo[2]);
				
				int extraHaram = 0;
				if(mIsSelfTeam) {
					// Only the player's own assistants get the assistant-group skill bonus; it is
					// added after the percentage, e.g. 375 + 20 = 395.
					extraHaram = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
				}
				
				harmNum += extraHaram;
				mHarmNumberEntity.setVisible(false);
				mSkillDemageText.setVisible(true);
				mSkillDemageText.setText(harmNum + "(技能MAX）");
			}else {
				int harmNum = getHarmNum(assistantID, skillLevelAndExp[0], isFromStage, mIsSelfTeam);
				
				AndLog.d(TAG,"Harm:" + harmNum);
				
				harmNum = (int)(((float)harmNum/100)*skillTeachInfo[2]);
				
				int extraHaram = 0;
				if(mIsSelfTeam) {
					extraHaram = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
				}
				harmNum += extraHaram;

				AndLog.d(TAG,"Not In Fight:"+assistantID + "  " + skillLevelAndExp[0]+ "   "+skillTeachInfo[2]+" "+harmNum);
				
				// The number entity is filled but hidden; outside a fight only the text form of
				// the damage is shown.
				mHarmNumberEntity.setNumber(NumberEntity.Color.pink, harmNum);
				mHarmNumberEntity.setVisible(false);
				mSkillDemageText.setVisible(true);
				
				SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
				// The increase is looked up with the skill ID chosen above from the table that
				// matches isFromStage.
				int skillIncrease = mSkillAndPropTable.getIncrease(skillID)[0];
				mSkillDemageText.setText(harmNum + "(下级伤害+" + skillIncrease + ")");
			}
		}else {
			// In a fight the plain skill name is centered horizontally at y 170.
			mSkillName.setText(mSkillAndPropTable.getName(skillID)[0]);
			mSkillName.setPosition(WIDTH / 2 - mSkillName.getWidth() / 2, 170);
			
			int harmNum = getHarmNum(assistantID, skillLevel, isFromStage, mIsSelfTeam);
			// Own assistants use their own teach levels plus the group bonus. Enemies use the
			// enemy teach levels plus GameContext's enemy skill addition. Both apply
			// skillTeachInfo[2] as a percentage first.
			if (mIsSelfTeam) {
				int[] skillTeachInfo = GameContext.getSkillTeachLevels(assistantID);
				harmNum = (int) (((float) harmNum / 100) * skillTeachInfo[2]);
				
				int gridAddition = GameContext.getAssistantsDatabase().getAssistantGroupSkillAddition();
				harmNum += gridAddition;
			} else {
				int[] skillTeachInfo = GameContext.getEnemySkillTeachLevels(assistantID);
				
				AndLog.d(TAG,"Harm:" + harmNum);
				
				harmNum = (int) (((float) harmNum / 100) * skillTeachInfo[2]);
				harmNum += GameContext.getEnemySkillAddition();
				
				AndLog.d(TAG,"In Fight:" + assistantID + "  " + skillLevel+ "   " + skillTeachInfo[2] + "  " + harmNum);
			}

			mHarmNumberEntity.setNumber(NumberEntity.Color.pink, harmNum);
			mHarmNumberEntity.setVisible(true);
			mSkillDemageText.setVisible(false);
		}

		// Outside preview the release button is shown and touchable and the star cost is hidden;
		// in preview the reverse holds, with the cost read from the skill's star cost.
		if(!isPreview) {
			mStarNumberEntity.setVisible(false);
			
			consumeIconSprite.setVisible(false);
			starSprite.setVisible(false);

			registerTouchArea(mOkButton);
			mOkButton.setVisible(true);
		}else {
			unRegisterTouchArea(mOkButton);
			mOkButton.setVisible(false);

			mStarNumberEntity.setNumber(NumberEntity.Color.pink, mSkillAndPropTable.getStarCost(skillID)[0]);
			mStarNumberEntity.setVisible(true);

			consumeIconSprite.setVisible(true);
			starSprite.setVisible(true);
		}

		// Type 1 skills describe the hero target with the skill's target value; any other type
		// shows the soldier text.
		if(mSkillAndPropTable.getType(skillID)[0] == 1) {
			mSkillTargetText.setText(International.getString(R.string.enemy_hero
					,mSkillAndPropTable.getTarget(skillID)[0]));
		}else {
			mSkillTargetText.setText(International.getString(R.string.enemy_soldier));
		}
		
		// The close button is visible only for the player's own team.
		if(!mIsSelfTeam) {
			mCloseButton.setVisible(false);
		}else {
			mCloseButton.setVisible(true);
		}
		
		// Runs last, so in the assistant-group layout the cost widgets stay hidden even in
		// preview.
		if(mIsFromAssistantGroup) {
			consumeIconSprite.setVisible(false);
			mStarNumberEntity.setVisible(false);
			starSprite.setVisible(false);
			
			int[] levels = GameContext.getAssistantsDatabase().getAssistantLevelAndSkillInfo(assistantID);
			// levels[0] below 1 is taken as not owning the assistant. Otherwise levels[1], the
			// owned skill level, is compared with the max skill level to pick the two status
			// lines.
			if(levels[0] < 1) {
				mAssistantGroupTexts[0].setText(International.getString(R.string.you_do_not_have_this_assistant));
				mAssistantGroupTexts[1].setText(International.getString(R.string.you_can));
			}else {
				if(levels[1] >= GameContext.getConfigTableFacade().AssistantsTable.getAssistantMaxSkillLevel(assistantID)) {
					mAssistantGroupTexts[0].setText(International.getString(R.string.assistant_skill) + "MAX。");
					mAssistantGroupTexts[1].setText(International.getString(R.string.get_more_assistants));
				}else {
					mAssistantGroupTexts[0].setText(International.getString(R.string.your_assistant_skill) + "LV" + levels[1] + "。");
					mAssistantGroupTexts[1].setText(International.getString(R.string.get_higher_skill));
				}
			}
		}
	}

	/**
	 * Raw skill damage before teach percentages and bonuses: base + increase * (level - 1). With
	 * readType 1 that value is a percentage of the figure's total attack. For example, base 120,
	 * increase 10, level 3 gives 140, and with attack 500 that is 700; other read types return 140
	 * as is. A readType of -1 returns 0.
	 */
	public int getHarmNum(final int assistantID, final int assistantSkillLevel, boolean isFromStage, boolean mIsSelfTeam){
	
		String skillStringID = "";
		int atk = 0;

		if(isFromStage) {
			// Stage NPCs take their skill and attack from StageConfigDatabase; player assistants
			// take them from the assistants table and the assistants database.
			skillStringID = mStageConfigDatabase.getNpcSkillID(assistantID);
			atk = mStageConfigDatabase.getAssisntantNpcFigureById(assistantID).getTotalAttrib(Player.Attrib.atk);
		}else {
			skillStringID = mAssistantsTable.getAssistantSkill(assistantID);
			atk = GameContext.getAssistantsDatabase().getAssistantFigureById(assistantID).getTotalAttrib(Player.Attrib.atk);
		}
		int result = 0;

		AndLog.d("skill show","atk:"+atk);
		AndLog.d("skill show","length:"+mSkillAndPropTable.getReadType(skillStringID).length);
		
		if(mSkillAndPropTable.getReadType(skillStringID)[0] != -1) {
			int[] readType = mSkillAndPropTable.getReadType(skillStringID);
			int[] skillBase = mSkillAndPropTable.getBase(skillStringID);
			int[] skillIncrease = mSkillAndPropTable.getIncrease(skillStringID);
	
			if(readType[0] == 1) {
				int skillBaseNum = skillBase[0] + skillIncrease[0] * (assistantSkillLevel - 1);
				result = (int)(skillBaseNum / (float)100 * (float)atk);
			}else {
				int skillBaseNum = skillBase[0] + skillIncrease[0] * (assistantSkillLevel - 1);
				result = skillBaseNum;
			}
		}

		return result;
	}
	
	/**
	 * Same base formula as getHarmNum, but multiplied by the skill's target value. It also applies
	 * the teach percentage here, though only for non-1 read types. For example, base 100, increase
	 * 20, level 4 gives 160; a teach value of 150 gives 160 * 150 / 100 = 240; target 3 gives 720.
	 * Read type -1 returns 0.
	 */
	public int getHarmNumTotal(final int assistantID, final int assistantSkillLevel, boolean isFromStage, boolean mIsSelfTeam){
	
		String skillStringID = "";
		int atk = 0;

		if(isFromStage) {
			skillStringID = mStageConfigDatabase.getNpcSkillID(assistantID);
			atk = mStageConfigDatabase.getAssisntantNpcFigureById(assistantID).getTotalAttrib(Player.Attrib.atk);
		}else {
			skillStringID = mAssistantsTable.getAssistantSkill(assistantID);
			atk = GameContext.getAssistantsDatabase().getAssistantFigureById(assistantID).getTotalAttrib(Player.Attrib.atk);
		}
		
		AndLog.d("skill show","atk:"+atk);
		AndLog.d("skill show","length:"+mSkillAndPropTable.getReadType(skillStringID).length);
		
		if(mSkillAndPropTable.getReadType(skillStringID)[0] != -1) {			
			int[] skillTarget = mSkillAndPropTable.getTarget(skillStringID);
			int[] skillType = mSkillAndPropTable.getType(skillStringID);
		
			int[] readType = mSkillAndPropTable.getReadType(skillStringID);
			int[] skillBase = mSkillAndPropTable.getBase(skillStringID);
			int[] skillIncrease = mSkillAndPropTable.getIncrease(skillStringID);
			
			for (int i = 0; i < skillTarget.length; i++) {
				AndLog.d("skill show","skillTarget[i]="+i+","+skillTarget[i]);
			}
			for (int i = 0; i < skillType.length; i++) {
				AndLog.d("skill show","skillType[i]="+i+","+skillType[i]);
			}
			
			int harm = 0;
			if(readType[0] == 1) {
				// For read type 1 the result is a percentage of attack, and the teach percentage
				// is not applied.
				harm = (int)(((float)(skillBase[0] + (assistantSkillLevel - 1) * skillIncrease[0])) / 100 * atk);
			}else {
				int[] skillTeachInfo = null;
				if (mIsSelfTeam) {
					skillTeachInfo = GameContext.getSkillTeachLevels(assistantID);
				} else {
					skillTeachInfo = GameContext.getEnemySkillTeachLevels(assistantID);
				}

				// The base is multiplied by the teach value as int before the float division by
				// 100.
				harm = (int)((skillBase[0] + (assistantSkillLevel - 1) * skillIncrease[0]) * skillTeachInfo[2] / 100.0F);
			}

			AndLog.d(TAG,"assistantid:" + assistantID + "  skilltarge:" + skillTarget[0] + "  Harm:" + harm + "   Skill Harm:"+(skillTarget[0] * harm));
			
			return skillTarget[0] * harm;
		}else {
			return 0;
		}
		
	}

	/**
	 * Simpler fill for a stage NPC by string id: name, centered skill name at y 135, star cost and
	 * a target description. It does not touch damage or button state.
	 */
	public void showAssistantSkillInfo(String npcID, int npcLevel) {
		String skillID = GameContext.getStageConfigDatabase().getNpcSkillID(npcID);
		mAssistantName.setText(GameContext.getStageConfigDatabase().getNpcName(npcID));
		mSkillName.setText(mSkillAndPropTable.getName(skillID)[0]);

		mSkillName.setPosition(WIDTH / 2 - mSkillName.getWidth() / 2, 135);
		mStarNumberEntity.setNumber(
				NumberEntity.Color.pink, mSkillAndPropTable.getStarCost(skillID)[0]);

		int stringID = 0;

		// Target codes 0 to 3 map to all enemies, a selected enemy, all own heroes and a selected
		// own hero.
		switch(mSkillAndPropTable.getTarget(skillID)[0]) {
		case 0:
			stringID = R.string.can_attack_all_enemy;
			break;
		case 1:
			stringID = R.string.can_select_enemy_to_attack;
			break;
		case 2:
			stringID = R.string.all_self_heros_to_use;
			break;
		case 3:
			stringID = R.string.can_select_self_to_use;
			break;
		}

		mSkillTargetText.setText(International.getString(stringID));

		// The target text is re-centered after setText because its width depends on the new
		// string.
		mSkillTargetText.setPosition(WIDTH / 2 - mSkillTargetText.getWidth() / 2, 335);
	}
	
	/**
	 * Null until setListener is called; every button handler checks for null, so clicks without a
	 * listener only play sounds or switch scenes.
	 */
	private SkillInfoViewListener mListener = null;
	
	public void setListener(SkillInfoViewListener l) {
		mListener = l;
	}
	
	/**
	 * onReturnClicked is fired by close, skill-up and both assistant-group buttons, and
	 * onOkClicked only by the release button.
	 */
	public interface SkillInfoViewListener {
		public void onReturnClicked();
		
		public void onOkClicked();
	}
}
