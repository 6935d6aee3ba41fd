/*
 * Builds and shows a modal reward popup with a neon light effect, a pink panel, a congratulations
 * banner and one or three buttons. One constructor reads a mail gift and draws its reward itself;
 * the other two place a caller-built view inside the same frame, either with a single confirm
 * button or with two draw buttons plus a close button. show() must run before any button is
 * pressed, because it creates the scene that each button's handler steps back from. Every button
 * handler unregisters touch areas, detaches the dialog, leaves that scene, notifies the optional
 * listener and hides the black mask, in that order.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.LevelUpTable;
import com.valmetor.game.uc.persistance.SkillExperenceTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.IBasicDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * Popup container that also acts as the dialog contract used by show(); its children are drawn in
 * the order they are attached, so backgrounds are attached before icons and text.
 */
public class GetGiftDialog extends AndviewContainer implements
		IBasicDialog {
	private static final String TAG = "GetGiftDialog";
	private final ResourceFacade mResource = GameContext.getResourceFacade();
	
	/**
	 * Assigned only in show(); every button handler calls back() on it, so pressing a button
	 * before show() fails on a null field.
	 */
	private Scene mScene;
	/**
	 * Self reference set at the start of the constructors that draw, so anonymous button classes
	 * and SceneUtil receive the dialog itself rather than the inner instance.
	 */
	private GetGiftDialog mContext;
	private AndView mLvIcon;
	private AndView mLvUp;
	private AndviewContainer mLvBg;
	private AnimButton mOkButton;
	private AnimButton mOk2Button;
	/**
	 * Optional receiver of the button outcomes; every handler checks it for null, so a dialog
	 * without a listener still closes normally.
	 */
	private BuildingUpdateSucessListener mListener;
	private Text mTitleText1;
	private Sprite mGoldIconSprite;
	private NumberEntity mGoldNumberEntity;
	private LRSGMail mMail;
	private LevelUpTable mLevelUpTable;
	
	/**
	 * Outer frame of the popup; every position array below is an offset from its X and Y, so
	 * moving this frame moves the title, banner, panel and buttons together.
	 */
	private final float[] POSITION_SIZE = { 147, 11, 506, 407 }; // X,Y,W,H
	private final float[] TITLE_POSITION = { POSITION_SIZE[0] + 109,
			POSITION_SIZE[1] + 166 };
	private final float[] LV_ICON_POSITION = { POSITION_SIZE[0] + 0,
			POSITION_SIZE[1] + 0 };
	private final float[] LV_UP_POSITION = { POSITION_SIZE[0] + 116,
			POSITION_SIZE[1] + 32 };
	/**
	 * The panel is drawn 50 pixels taller than the height stored here, so its real size is 475 by
	 * 364 at (164, 104).
	 */
	private final float[] LV_BG_POSITION_SIZE = { POSITION_SIZE[0] + 17,
			POSITION_SIZE[1] + 93, 475, 314 }; // X,Y,W,H
	/**
	 * Resolves to (339, 347); the buttons are always placed 40 pixels lower, so a single button
	 * sits at (339, 387).
	 */
	private final float[] OK_BUTTON_POSITION = { POSITION_SIZE[0] + 192,
			POSITION_SIZE[1] + 336 };
	private final float[] MESSAGE_POSITION = { POSITION_SIZE[0] + 115,
			POSITION_SIZE[1] + 216 };
	private final float[] ARMY_ICON_POSITION = { POSITION_SIZE[0] + 91,
			POSITION_SIZE[1] + 270 };
	private AnimButton mCloseButton;
	/**
	 * Read by initDialog, so the three-argument constructor must store it before calling
	 * initDialog; the two-argument constructor leaves it false.
	 */
	private boolean isDoubleButton;
	
	/**
	 * Mail path: mContext and the level table are set first because initBackGround attaches
	 * through mContext, and the title is added last so it draws above the panel.
	 */
	public GetGiftDialog(LRSGMail mail) {
		mContext = this;
		mMail = mail;
		mLevelUpTable = GameContext.getConfigTableFacade().LevelUpTable;
		initBackGround();
		initText();
	}
	/**
	 * @param content
	 */
	public GetGiftDialog(AndView content) {
		// Single-button variant; isDoubleButton keeps its default false, so one confirm button is
		// built.
		initDialog(content);
	}
	/**
	 * 多次抽奖使用
	 * @param content
	 * @param isDoubleButton
	 */
	public GetGiftDialog(AndView content,boolean isDoubleButton) {
		// Stored before initDialog because initDialog decides on it whether to build the draw and
		// close buttons.
		this.isDoubleButton = isDoubleButton;
		initDialog(content);
	}
	/**
	 * Shared layout for the caller-content constructors: light, panel, icon and banner first, then
	 * the buttons, then the supplied content on top.
	 */
	private void initDialog(AndView content) {
		mContext = this;
		// mNeonLight is already created here even though it is declared at the end of the class,
		// because field initializers run before any constructor body.
		mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH / 2,
				LRSGApplication.SCREEN_HEIGHT / 2);
		attachChild(mNeonLight);
		mLvBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2],
				LV_BG_POSITION_SIZE[3] + 50, true);
		mLvBg.setPosition(LV_BG_POSITION_SIZE[0], LV_BG_POSITION_SIZE[1]);
		mContext.attachChild(mLvBg);

		mLvIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("lv_icon.png"));
		mLvIcon.setPosition(LV_ICON_POSITION[0], LV_ICON_POSITION[1]);
		mContext.attachChild(mLvIcon);

		mLvUp = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("congratulations.png"));
		// Centres the banner horizontally over the level icon: the icon's centre minus half the
		// banner width, at the banner's own Y of 43.
		mLvUp.setPosition(LV_ICON_POSITION[0] + mLvIcon.getWidth() / 2
				- mLvUp.getWidth() / 2, LV_UP_POSITION[1]);

		// Used only when isDoubleButton is false; the double-button path gives the first button
		// its own label instead.
		ChangeableText mButtonContent = new ChangeableText(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.confirm),HorizontalAlign.CENTER,2);

		mContext.attachChild(mLvUp);
		// Single-confirm handler; in double mode the same button carries the one-more-draw label
		// but still reports onOkClicked.
		mOkButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				unRegisterTouchArea(mOkButton);
				GameContext.getEngine().getScene()
						.unregisterTouchArea(mContext);
				GameContext.getEngine().getScene().detachChild(mContext);
				mContext.detachSelf();
				// Leaving the popup scene happens before the listener runs, so the listener works
				// with the scene that was showing before show().
				mScene.back();
				if (mListener != null) {
					mListener.onOkClicked();
				}
				UiTools.showBlackMaskOnScene(false);
				AndLog.d("Task System", "level up ok clicked");
			}
		};
		mOkButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_button.png")));
		mContext.attachChild(mOkButton);
		registerTouchArea(mOkButton);
		
		AndLog.d(TAG,"isDoubleButton:" + isDoubleButton);
		
		if(isDoubleButton) {
			mOkButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.treasure_hunt_one_more)));
			// Second draw button, reported to the listener as onOkClicked2.
			mOk2Button = new AnimButton(127, 50) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					unRegisterTouchArea(mOkButton);
					unRegisterTouchArea(mOk2Button);
					GameContext.getEngine().getScene()
							.unregisterTouchArea(mContext);
					GameContext.getEngine().getScene().detachChild(mContext);
					mContext.detachSelf();
					mScene.back();
					if (mListener != null) {
						mListener.onOkClicked2();
					}
					UiTools.showBlackMaskOnScene(false);
					AndLog.d("Task System", "level up ok clicked");
				}
			};
			// In double mode the two draw buttons sit 100 pixels left and 80 pixels right of the
			// single-button X, giving (239, 387) and (419, 387).
			mOkButton.setPosition(OK_BUTTON_POSITION[0]-100,
					OK_BUTTON_POSITION[1] + 40);
			mOk2Button.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("jm_button.png")));
			mOk2Button.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.treasure_hunt_ten)));
			mOk2Button.setPosition(OK_BUTTON_POSITION[0] + 80,
					OK_BUTTON_POSITION[1] + 40);
			attachChild(mOk2Button);
			registerTouchArea(mOk2Button);
			
			// Close button reports onDialogClose instead of either OK callback; its position is
			// fixed in screen coordinates rather than derived from POSITION_SIZE.
			mCloseButton = new AnimButton(55, 54)
			{
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(
							MyMusicManager.CLOSE_BUILDING);
					unRegisterTouchArea(mOkButton);
					unRegisterTouchArea(mOk2Button);
					GameContext.getEngine().getScene()
							.unregisterTouchArea(mContext);
					GameContext.getEngine().getScene().detachChild(mContext);
					mContext.detachSelf();
					mScene.back();
					if (mListener != null)
						mListener.onDialogClose();
					UiTools.showBlackMaskOnScene(false);
				}
			};
			mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
			mCloseButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
			mCloseButton.setPosition(590,113);
			attachChild(mCloseButton);
			registerTouchArea(mCloseButton);
			
		} else {
			mOkButton.setContent(mButtonContent);
			mOkButton.setPosition(OK_BUTTON_POSITION[0],
					OK_BUTTON_POSITION[1] + 40);
		}

		// Attached after the buttons, so the caller's view is drawn above them, and registered so
		// it receives its own touches.
		mContext.attachChild(content);
		registerTouchArea(content);
	}
	
	public void setListener(BuildingUpdateSucessListener l) {
		mListener = l;
	}

	/**
	 * Mail path counterpart of initDialog with a single confirm button, followed by a gift view
	 * chosen from the mail's gift type.
	 */
	private void initBackGround() {

		mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH / 2,
				LRSGApplication.SCREEN_HEIGHT / 2);
		attachChild(mNeonLight);
		mLvBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2],
				LV_BG_POSITION_SIZE[3] + 50, true);
		mLvBg.setPosition(LV_BG_POSITION_SIZE[0], LV_BG_POSITION_SIZE[1]);
		mContext.attachChild(mLvBg);

		mLvIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("lv_icon.png"));
		mLvIcon.setPosition(LV_ICON_POSITION[0], LV_ICON_POSITION[1]);
		mContext.attachChild(mLvIcon);

		mLvUp = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("congratulations.png"));
		mLvUp.setPosition(LV_ICON_POSITION[0] + mLvIcon.getWidth() / 2
				- mLvUp.getWidth() / 2, LV_UP_POSITION[1]);
		mContext.attachChild(mLvUp);

		ChangeableText mButtonContent = new ChangeableText(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.confirm),HorizontalAlign.CENTER,2);

		mOkButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				unRegisterTouchArea(mOkButton);
				GameContext.getEngine().getScene()
						.unregisterTouchArea(mContext);
				GameContext.getEngine().getScene().detachChild(mContext);
				mContext.detachSelf();
				mScene.back();
				if (mListener != null) {
					mListener.onOkClicked();
				}
				UiTools.showBlackMaskOnScene(false);
				AndLog.d("Task System", "level up ok clicked");
			}
		};
		mOkButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_button.png")));
		mOkButton.setContent(mButtonContent);
		mOkButton.setPosition(OK_BUTTON_POSITION[0],
				OK_BUTTON_POSITION[1] + 40);
		mContext.attachChild(mOkButton);
		registerTouchArea(mOkButton);

		// Types 1–4, 7, 8 and 10 only pick an icon that the block after the switch pairs with a
		// count; 5, 6 and 9 build their own views; other values log an error and leave the icon
		// null, so nothing is drawn for them.
		switch (mMail.getGiftType()) {
		case 1:
			mGoldIconSprite = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion("tb035.png"));
			break;
		case 2:
			mGoldIconSprite = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion("tb036.png"));
			break;
		case 3:
			mGoldIconSprite = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion("tb037.png"));
			break;
		case 4:
			mGoldIconSprite = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion("l01.png"));
			break;
		case 5:
			// The equipment object comes from a static field on MailUtil, so it must be filled
			// before this dialog is built, and setLevel changes that shared object.
			Equip equip = MailUtil.mEquipGift;
			//设置装备强化等级（神秘礼物）
			int equipLevel = Integer.valueOf(mMail.getGiftInfo());
			// A level of 0 keeps the equipment's own level; for example gift info "3" sets level
			// 3. Non-numeric gift info makes Integer.valueOf throw NumberFormatException.
			if (equip != null && equipLevel != 0) {
				equip.setLevel(equipLevel);
			}
			if (equip != null) {
				EquippedThumbnails ethu = new EquippedThumbnails(equip);
				ethu.setPosition(335, 230);
				attachChild(ethu);
			}
			break;
		case 6:
			// The gift number is parsed as the assistant id; an id with no assistant draws nothing
			// for this gift.
			AssistantFigure assis = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(mMail.getGiftNumber()));
				if(assis != null) {
					FriendsThumbnails fthu = new FriendsThumbnails();
					LRSGUtil.loadDefaultEquip(assis);
					// The original quality is saved because the thumbnail is built with quality
					// forced to 1, while the message below depends on whether it was 0 before.
					int originalQuality = assis.getQuanlity();
					assis.setQuanlity(1);
					fthu.setAssistantThumbnailsInfo(assis);
					fthu.setNationAndRank(assis);
					fthu.setPosition(330,210);
					fthu.setScale(0.8f);
					fthu.setScaleCenter(fthu.getWidth() / 2, fthu.getHeight() / 2);
					attachChild(fthu);
					AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
					int[] newLevelInfo = getNewSkillLevelInfo(assis,1);
					String messageString;
					if (originalQuality == 0) {
						assis.setQuanlity(1);
						messageString = International.getString(R.string.fight_prize_get_assistant_first,assis.getNickName());
					} else {
						// An assistant already at the maximum skill level for its type gets the
						// cake conversion message and keeps its skill values unchanged.
						if (assis.getmSkillLevel() >= mAssistantsTable.getAssistantMaxSkillLevel(assis.getType())){
							messageString = International.getString(R.string.get_assistant_change_cake, assis.getNickName(),
									mAssistantsTable.getCakeNameByAssistantType(assis.getType()),mAssistantsTable.getCakeNumChangedBySkillLevel(assis.getType())); 
						}else {
							// Otherwise the skill level and experience on the assistant object are
							// overwritten with the values computed by getNewSkillLevelInfo.
							assis.setmSkillLevel(newLevelInfo[1]);
							assis.setmCurrentSkillExperence(newLevelInfo[2]);
							// Because index 1 is built one above index 0, a level-3 assistant
							// gives 3 against 4 and gets the level-up message naming level 4.
							if (newLevelInfo[0] != newLevelInfo[1]){
								messageString = International.getString(R.string.get_assistant_skill_level_up, assis.getNickName(),newLevelInfo[1]);
							} else {
								// Percentage of one step shown as skill growth: 100 divided by
								// index 3, so an index of 1 yields 100.
								int skillUpPercent = (int)(100.0f/newLevelInfo[3]);
								messageString = International.getString(R.string.get_assistant_skill_up, assis.getNickName(),skillUpPercent);
							}
						}
					} 
					Text mText = new Text(0,0,ResourceFacade.font_brown_22,messageString);
					// Centres the message on x 400 at y 350, below the thumbnail.
					mText.setPosition(400 - mText.getWidth()/2,350);
					attachChild(mText);
				} 
			
			break;
		case 7:
			mGoldIconSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("xy_chip.png"));
			break;
		case 8:
			mGoldIconSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb047.png"));
			break;
		case 9:
			AndviewContainer cakecard = getCakeCard(mMail);
            cakecard.setPosition(335, 230);
            attachChild(cakecard);
			break;
		case 10:
			mGoldIconSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb072.png"));
			break;
		default:
			AndLog.e(TAG, "unknown icon type");
			break;
		}

        // Every gift type except 5, 6 and 9 reaches this block; a type whose switch case set no
        // mGoldIconSprite skips it. The gift number must parse as an int, or parseInt throws
        // NumberFormatException.
        if (mMail.getGiftType() != 5 && mMail.getGiftType() != 6 && mMail.getGiftType()!=9
                && mGoldIconSprite != null) {
            mGoldNumberEntity = new NumberEntity(NumberEntity.Color.orange,
                    Integer.parseInt(mMail.getGiftNumber()), false);

            // Centres the icon-plus-number row on x 400: with a 60-wide icon and a 40-wide number
            // the icon starts at 400 − 30 − 20 − 5 = 345 and the number at 345 + 60 + 10 = 415,
            // ending at 455, so the row spans 345 to 455.
            mGoldIconSprite.setPosition(400
                    - mGoldIconSprite.getWidth() / 2 - mGoldNumberEntity.getWidth() / 2 - 5,
                    ARMY_ICON_POSITION[1]);
            // The number's Y is set so that its vertical centre lines up with the icon's vertical
            // centre.
            mGoldNumberEntity.setPosition(mGoldIconSprite.getX()
                    + mGoldIconSprite.getWidth() + 10, mGoldIconSprite.getY()
                    + mGoldIconSprite.getHeight() / 2
                    - mGoldNumberEntity.getHeight() / 2);

            attachChild(mGoldNumberEntity);
            attachChild(mGoldIconSprite);
        }

	}

	/**
	 * Returns [current level, current level + 1, 0, 1]; index 2 is left at zero, so the caller
	 * resets current skill experience to 0.
	 */
	private int[] getNewSkillLevelInfo(AssistantFigure assistantFigure, int mSkillExperenceAdded) {
		SkillExperenceTable mSkillExperenceTable = GameContext.getConfigTableFacade().skillExperenceTable;
		mSkillExperenceTable.getExperenceToNextLevel(assistantFigure.getmSkillLevel(),assistantFigure.getType());
		int[] newLevelAndExp = new int[4];
		newLevelAndExp[0] = assistantFigure.getmSkillLevel();
		newLevelAndExp[1] = assistantFigure.getmSkillLevel() + 1;
		newLevelAndExp[3] = 1;
		return newLevelAndExp;
	}

	/**
	 * Builds a 132 by 152 card: the gift info picks the rarity background and letter, and the gift
	 * number is shown as the level in the top-right corner.
	 */
	private AndviewContainer getCakeCard(LRSGMail mail) {
        AndviewContainer ret = new AndviewContainer(132, 152);
        String bg = "";
        String cake = "吃货蛋糕";
        int type = Integer.valueOf(mail.getGiftInfo());
        // Values 1 to 4 map to backgrounds jm_rare4 down to jm_rare1 and letters S, A, B, C; any
        // other value appends S without choosing a background.
        switch (type) {
            case 1:
                bg = "jm_rare4.png";
                cake += "S";
                break;
            case 2:
                bg = "jm_rare3.png";
                cake += "A";
                break;
            case 3:
                bg = "jm_rare2.png";
                cake += "B";
                break;
            case 4:
                bg = "jm_rare1.png";
                cake += "C";
                break;
            default:
                cake += "S";
                break;
        }
        Sprite bgd = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                (bg)));
        ret.attachChild(bgd);
        Sprite head = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
                "dj001007.png"));
        head.setScaleCenter(head.getWidth()/2,head.getHeight()/2);
        head.setScale(1.1f);
        // Places the cake image's centre at (66, 76), the card's centre; the 1.1 scale is taken
        // around the image's own centre, so the scaling keeps it centred.
        head.setPosition(66 - head.getWidth() / 2, 76 - head.getHeight() / 2);
        ret.attachChild(head);
        Text cakeName = new Text(0, 0, ResourceFacade.font_brown_22, cake);
        // Name is centred on the card's middle column, near the bottom edge.
        cakeName.setPosition(66 - cakeName.getWidth() / 2, 121);
        ret.attachChild(cakeName);

        ColorfulNumber level = new ColorfulNumber("jm_equipmentlv_");
        level.setNumber(Integer.valueOf(mail.getGiftNumber()));
        // Right-aligns the level number to x 124, leaving 8 pixels to the card's right edge, with
        // its top 8 pixels down.
        level.setPosition(124 - level.getWidth(), 8);
        ret.attachChild(level);
        return ret;
    }

	private void initText() {
		mTitleText1 = new Text(0, 0, ResourceFacade.font_brown_36,
				International
						.getString(R.string.congratuation_get_gift));
		// Centres the title on x 400 at y 177, taken from TITLE_POSITION.
		mTitleText1.setPosition(400
				- mTitleText1.getWidth() / 2, TITLE_POSITION[1]);

		attachChild(mTitleText1);
	}

	@Override
	public void show() {
		AndLog.d("GetGiftDialog", "show Level Up " + this);
		// Attaches to and registers with the current engine scene before a new scene is created
		// around the dialog.
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		setVisible(true);
		// Pop-in animation: over 0.2 seconds the scale grows from 0.5 to 1 around the screen
		// centre, with a back-out ease that briefly overshoots.
		registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1, LRSGApplication.SCREEN_WIDTH/2,LRSGApplication.SCREEN_HEIGHT/2,EaseBackOut.getInstance()));
		mScene = SceneUtil.showInNewScene(mContext, mContext,
				GameContext.getEngine().getScene(), 0, 0);
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(final Scene pScene,
					final TouchEvent pSceneTouchEvent) {
				// Returning true consumes every touch on the popup scene, so nothing under the
				// dialog reacts while it is open; only touches on the dialog's registered areas do
				// anything.
				return true;
			}
		});
	}

	/**
	 * Callbacks for the three exits: the first button, the second draw button, and the close
	 * button shown only in double mode.
	 */
	public interface BuildingUpdateSucessListener {
		public void onOkClicked();
		
		public void onOkClicked2();

		public void onDialogClose();
	}

	/**
	 * The 10 passed to LightEffect is not explained here; the effect is positioned at the screen
	 * centre by the init methods.
	 */
	private LightEffect mNeonLight = new LightEffect(10);

}
