/*
 * Shows the heroes of the current war lineup, up to five, as one selectable slot each: a preview
 * sprite, a card along the top and an info view, with one slot shown as current at a time. The
 * constructor registers the scene for game events and then builds the skill popup, the background,
 * the slots and the buttons in that order. Selecting a card swaps the four mCurrent* fields
 * together, and the backpack listeners, the buttons and the event handlers all act on whichever
 * slot is current when they run. Whether an assistant shows its default equips is written to the
 * figure, to the user's assistant record and to the assistants database, and other scenes are told
 * through game events. Lineup changes reach refresh(), which reuses sprites and cards cached by
 * user ID in soft-reference maps.
 */
package com.valmetor.game.uc.assistants;

import android.annotation.SuppressLint;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.GameScene;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.AssistantSkillShow;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.map.fight.SkillInfoShowInFightView;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.AvatarCard;
import com.valmetor.game.uc.ui.Backpack;
import com.valmetor.game.uc.ui.UiTools;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * 显示角色装备等信息的场景
 */
public class AvatarInfoScene extends GameScene implements GameEventListener {
	private static final String TAG = "AvatarInfoScene";
	
	/**
	 * Resolved once when the scene is created and then used for every texture lookup by file name
	 * in this class.
	 */
	private ResourceFacade mResourceFacade = GameContext.getResourceFacade();
	
	/**
	 * The four mCurrent* fields always describe the same slot; onAvatarCardClicked,
	 * setNoneChiefSelected, the close handler and refresh() reassign all four together.
	 */
	private PreviewAvatarSprite mCurrentAvatarSprite;
	private AvatarCard mCurrentAvatarCard;
	private AvatarInfoView mCurrentAvatarInfoView;
	private AvatarFigure mCurrentAvatarFigure;
	/**
	 * Top-left position of each of the five cards, indexed by slot; x advances by 93 per slot, so
	 * slot 2 sits at 506,59.
	 */
	private int[][] mAvatarCardPosition = {{320, 59}, {413, 59},
			                               {506, 59}, {599, 59}, {692, 59}};
	
	/**
	 * Parallel arrays indexed by war order, as returned by getAvatarFigure(i). Slots at or past
	 * getHerosInWarNum() hold only an empty card, and their sprite, info view and figure entries
	 * stay null.
	 */
	private PreviewAvatarSprite[] mAvatarSprites= new PreviewAvatarSprite[5];
	private AvatarCard[] mAvatarCards = new AvatarCard[5];
	private AvatarInfoView[] mAvatarInfoViews = new AvatarInfoView[5];
	private AvatarFigure[] mAvatarFigures = new AvatarFigure[5];
	
	/**
	 * Icon 1 takes element 0 of getTypeTextureRegion and icon 2 takes element 1; icon 2 is made
	 * visible only when an assistant is current.
	 */
	private ChangeableTextureSprite mTypeIcon1 = new ChangeableTextureSprite();
	private ChangeableTextureSprite mTypeIcon2 = new ChangeableTextureSprite();
	
	
	/**
	 * Keyed by user ID so refresh() can reuse a hero's objects after the lineup order changes. The
	 * soft references may be cleared under memory pressure, which is why refresh() checks get()
	 * for null and rebuilds.
	 */
	private Map<Long, SoftReference<AvatarCard>> mAvatarCardMap= new HashMap<Long, SoftReference<AvatarCard>>();
	private Map<Long, SoftReference<PreviewAvatarSprite>> mAvatarSpriteMap= new HashMap<Long, SoftReference<PreviewAvatarSprite>>();
	private Map<Long, SoftReference<AvatarInfoView>> mAvatarInfoViewMap= new HashMap<Long, SoftReference<AvatarInfoView>>();
	/**
	 * Placeholder cards keyed by slot index; refresh() detaches those whose index is now below the
	 * hero count.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, AvatarCard> mEmptyAvatarCardMap= new HashMap<Integer, AvatarCard>();
	
	private AnimButton mChangeEquipBtn;
	private AnimButton mDefaultFigureBtn;
	private AnimButton mFightSetBtn;
	/**
	 * Used only to size the three buttons; each button gets its own background sprite.
	 */
	private Sprite mBtnEnableBg, mBtnDisableBg;
	

	/**
	 * Built lazily by getBackpackListeners and then reused: index 0 is the normal listener and
	 * index 1 the try-on listener.
	 */
	private Backpack.BackpackListener[] mBackpackListeners;
	private ChangeableText mAssistantNameText;
	/**
	 * Re-read from GameContext on every change-equip click, so it follows the backpack shared with
	 * the rest of the game.
	 */
	private Backpack mBackpack;
	
	/**
	 * Created on a background thread on the first fight-setting click and only shown again on
	 * later clicks.
	 */
	private AssistantFightSettingDown mAssistantFightSettingSprite;
	private AssistantSkillShow mAssistantSkillShow;

	/**
	 * One-shot flag: on close it triggers refresh_gold_alliance_view once and is then cleared.
	 */
	public boolean mIsFromGoldAllianceView = false;
	
	/**
	 * Scene made current again when the close control of the background is used.
	 */
	private Scene mBackScene;
	
	public AvatarInfoScene(Scene pScene) {
		// The scene to return to can also be replaced later through setBackScene.
		mBackScene = pScene;

		// Registered for the life of the scene, so onEvent receives every dispatched game event
		// from here on.
		GameContext.getGameEventDispatcher().registerListener(this);

		// Order matters: initPreviewAvatar writes mAssistantNameText and the type icons built by
		// initBackground, and initButtons reads mCurrentAvatarFigure, which initPreviewAvatar sets
		// to the chief.
		initAssistantSkillShow();
		initBackground();
		initPreviewAvatar();
		initButtons();

	}

	public PreviewAvatarSprite getCurrentPreviewAvatarSprite(){
		return mCurrentAvatarSprite;
	}
	public void setIsFromGoldAllianceView(boolean isFromGold) {
		mIsFromGoldAllianceView = isFromGold;
	}

	public void setBackScene(Scene mScene) {
		mBackScene = mScene;
	}

	/**
	 * The popup is built once here but attached only in showAssistantSkill; its return button
	 * detaches it again, and its OK button does nothing.
	 */
	private void initAssistantSkillShow() {
		mAssistantSkillShow = new AssistantSkillShow(true, false, false);
		mAssistantSkillShow
				.setButtonsListener(new SkillInfoShowInFightView.SkillInfoViewListener() {

					@Override
					public void onReturnClicked() {
						skillShowViewCloseButtonClicked();
					}

					@Override
					public void onOkClicked() {

					}

				});
	}
	 
	/**
	 * Selects the first non-chief hero in war order; if the lineup holds only the chief, nothing
	 * changes. Unlike onAvatarCardClicked it hides mTypeIcon2, sets only mTypeIcon1, leaves the
	 * default-figure button as it is and pulses the skill-teach button of the newly selected view.
	 */
	public void setNoneChiefSelected(){
		int heroNums = GameContext.getUser().getHerosInWarNum();
		for (int i = 0; i < heroNums; i++) {
			AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(i);

			if ( getIsChief(avatarFigure)) {
				continue;
			}
			
			// The previous current slot is hidden and its card animation stopped before the fields
			// are pointed at slot i.
			mTypeIcon2.setVisible(false);
			
			mCurrentAvatarSprite.setVisible(false);
			mCurrentAvatarCard.cancelEnableAnimation();
			mCurrentAvatarInfoView.setVisible(false);
			mCurrentAvatarFigure = avatarFigure;
			mAvatarSprites[i].setVisible(true);
			mAvatarCards[i].showEnableAnimation();
			mAvatarInfoViews[i].setVisible(true);
			mCurrentAvatarSprite = mAvatarSprites[i];
			mCurrentAvatarCard = mAvatarCards[i];
			mCurrentAvatarInfoView = mAvatarInfoViews[i];
			mAssistantNameText.setText(LRSGUtil.getLimitLengthString(avatarFigure.getUser().getNickName(), 4));
			// Centres the name on x = 102: a text 80 pixels wide is placed at 102 - 40 = 62, at y
			// 419 inside the name background.
			mAssistantNameText.setPosition(102 - mAssistantNameText.getWidth() / 2, 419);
			
			//Change type region
			TextureRegion[] mTextureRegions = getTypeTextureRegion(avatarFigure);
			
			mTypeIcon1.setTextureRegion(mTextureRegions[0]);
			
			mCurrentAvatarInfoView.makeSkillTeachButtonZoomable(true);
			
			break;
		}
	}

	/**
	 * Builds the static layers and the full-screen background whose close listener resets the
	 * scene before leaving. On close the chief slot is made current again, all guide pulsing is
	 * stopped and the back scene becomes current.
	 */
	private void initBackground() {
		AndviewContainer bg = UiTools.getBackground(false,
				new UiTools.CloseListener() {
					@Override
					public void close() {
						
						int heroNums = GameContext.getUser()
								.getHerosInWarNum();

						// Finds the chief slot so the scene reopens on the chief the next time it
						// is shown.
						for (int i = 0; i < heroNums; i++) {
							AvatarFigure avatarFigure = GameContext
									.getUser().getAvatarFigure(i);

							if (!getIsChief(avatarFigure)) {
								continue;
							}
							
							mTypeIcon2.setVisible(false);

							mCurrentAvatarSprite.setVisible(false);
							mCurrentAvatarCard.cancelEnableAnimation();
							mCurrentAvatarInfoView.setVisible(false);
							mCurrentAvatarFigure = avatarFigure;
							mAvatarSprites[i].setVisible(true);
							mAvatarCards[i].showEnableAnimation();
							mAvatarInfoViews[i].setVisible(true);
							mCurrentAvatarSprite = mAvatarSprites[i];
							mCurrentAvatarCard = mAvatarCards[i];
							mCurrentAvatarInfoView = mAvatarInfoViews[i];
							mAssistantNameText
									.setText(LRSGUtil.getLimitLengthString(
											avatarFigure.getUser()
													.getNickName(), 4));
							mAssistantNameText.setPosition(
									102 - mAssistantNameText.getWidth() / 2,
									419);

							// Change type region
							TextureRegion[] mTextureRegions = getTypeTextureRegion(avatarFigure);

							mTypeIcon1
									.setTextureRegion(mTextureRegions[0]);

							break;
						}

						
						// Clears the pulsing that goToAssistantView, setNoneChiefSelected or other
						// code may have started, so it does not persist into the next visit.
						makeChangeEquipButtonZoomable(false);
						for (int i = 0; i < mAvatarInfoViews.length; i++) 
						{
							if (mAvatarInfoViews[i] != null) {
								mAvatarInfoViews[i].makeLevelUpButtonZoomable(false);
								mAvatarInfoViews[i].makeSkillTeachButtonZoomable(false);
							}
						}
						
						
						
						// Cleared after dispatch so a later close coming from elsewhere does not
						// refresh that view again.
						if (mIsFromGoldAllianceView) {
							GameContext
									.getGameEventDispatcher()
									.dispatchEvent(
											GameEvent.refresh_gold_alliance_view);
							mIsFromGoldAllianceView = false;
						}

					 
						
						GameContext.setCurrentScene(mBackScene);
					}
				});
		// Attached first so every later child is drawn above it; registered so its close control
		// receives touches.
		attachChild(bg);
		registerTouchArea(bg);

		AndviewContainer mBg = UiTools.createAvatarInfoBg();
		// Same position as every AvatarInfoView, so the info views lie on this panel.
		mBg.setPosition(321, 158);
		attachChild(mBg);
		
		Sprite heroNameBgSprite  = new Sprite(0, 0, mResourceFacade.getTextureRegion("heroNameBg.png"));
		heroNameBgSprite.setPosition(23, 416);
		attachChild(heroNameBgSprite);

		Sprite mTitleSprite = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("jm_battlecheck.png"));
		attachChild(mTitleSprite);

		Sprite mShadowSprite = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("shadow.png"));
		mShadowSprite.setPosition(10, 320);
		attachChild(mShadowSprite);

		// Capacity of 16 characters; the names written to it are cut to 4 by getLimitLengthString.
		mAssistantNameText = new ChangeableText(0,0, ResourceFacade.font_white_36, "", 16);
		attachChild(mAssistantNameText);
		 
		Sprite mTypeBg = new Sprite(20, 60, mResourceFacade.getTextureRegion("jm_xuetiao.png"));
		attachChild(mTypeBg);
		
		mTypeIcon1.setPosition(50, 80);
		attachChild(mTypeIcon1);
		mTypeIcon2.setPosition(88, 100);
		attachChild(mTypeIcon2);

	}

	/**
	 * For each hero in the war lineup, builds a preview sprite, a clickable card and an info view,
	 * attaches all three hidden, caches them by user ID and makes the chief's slot current. The
	 * remaining slots up to five receive empty cards.
	 */
	private void initPreviewAvatar() {
		int mHerosNum = GameContext.getUser().getHerosInWarNum();
		for(int i = 0; i < mHerosNum; i++){
			// Copied into a final local so the card's touch listener keeps the slot number of this
			// pass.
			final int index = i;
			AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(i);
			mAvatarFigures[i] = avatarFigure;
			mAvatarSprites[i] = new PreviewAvatarSprite(avatarFigure);
			mAvatarSprites[i].doAction(AvatarAction.stop);
			mAvatarSprites[i].setPosition(6, 129);
			
			mAvatarSprites[i].setVisible(false);
			mAvatarSprites[i].setScale(0.8f);
			// Scaling around the centre keeps the 0.8 scale from shifting the sprite away from
			// 6,129.
			mAvatarSprites[i].setScaleCenter(mAvatarSprites[i].getWidth() / 2, mAvatarSprites[i].getHeight() / 2);
			
			attachChild(mAvatarSprites[i]);
			mAvatarSpriteMap.put(avatarFigure.getUser().getID(), new SoftReference<PreviewAvatarSprite>(mAvatarSprites[i]));
			// Holds the result of getIsChief and is passed on to the info view.
			boolean isAvatarFigure = getIsChief(avatarFigure);
			mAvatarCards[i] = new AvatarCard(90, 90, avatarFigure, getIsChief(avatarFigure), i);
			mAvatarCards[i].setTouchEventListener(new AndviewContainer.TouchEventListener() {

				@Override
				public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY,
						AndView view) {

					// Only the release selects the slot, while true is returned for every action
					// so the card consumes the whole gesture.
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						onAvatarCardClicked(index);
					}

					return true;
				}
			});
			registerTouchArea(mAvatarCards[i]);
			mAvatarCards[i].setPosition(mAvatarCardPosition[i][0], mAvatarCardPosition[i][1]);
			
			attachChild(mAvatarCards[i]);
			mAvatarCardMap.put(avatarFigure.getUser().getID(), new SoftReference<AvatarCard>(mAvatarCards[i]));
			mAvatarInfoViews[i] =  new AvatarInfoView( avatarFigure, isAvatarFigure);
			registerTouchArea(mAvatarInfoViews[i]);
			mAvatarInfoViews[i].setPosition(321, 158);
			attachChild(mAvatarInfoViews[i]);
			mAvatarInfoViews[i].setVisible(false);
			
			// Assistants start in their saved equip mode: with the show flag false LRSGUtil
			// applies their default equips, otherwise any preview is cleared and the default equip
			// is filled in where missing.
			if (!getIsChief(mAvatarFigures[i])) {

				AssistantFigure assistantFigure = (AssistantFigure) mAvatarFigures[i];
				boolean showEquip = assistantFigure.getIsShowEquips();

				if (showEquip == false) {
					LRSGUtil.assistantShowDefaultEquips(mAvatarSprites[i],
							(int) assistantFigure.getUser().getID());
				} else {
					mAvatarSprites[i].unPrechange();
					mAvatarSprites[i].showDefaultEquipIfNot();
				}

			}

			mAvatarInfoViewMap.put(avatarFigure.getUser().getID(),
					new SoftReference<AvatarInfoView>(mAvatarInfoViews[i]));

			// Only the chief's slot is made current here, so the scene always opens on the chief.
			if (getIsChief(avatarFigure) ) {
				mCurrentAvatarFigure = avatarFigure;
				mAvatarSprites[i].setVisible(true);
				mAvatarCards[i].showEnableAnimation();
				mAvatarInfoViews[i].setVisible(true);
				mCurrentAvatarSprite = mAvatarSprites[i];
				mCurrentAvatarCard = mAvatarCards[i];
				mCurrentAvatarInfoView = mAvatarInfoViews[i];
				mAssistantNameText.setText(LRSGUtil.getLimitLengthString(avatarFigure.getUser().getNickName(), 4));
				mAssistantNameText.setPosition(102 - mAssistantNameText.getWidth() / 2, 419);
				
				//Change type region
				TextureRegion[] mTextureRegions = getTypeTextureRegion(avatarFigure);
				
				mTypeIcon1.setTextureRegion(mTextureRegions[0]);
			}
		}
		
		// Placeholder cards get a null figure and are never registered as touch areas, so
		// onAvatarCardClicked is never reached for an empty slot.
		for (int i = mHerosNum; i < 5; i++) {
			mAvatarCards[i] = new AvatarCard(90, 90, null, false, i);
			mEmptyAvatarCardMap.put(i, mAvatarCards[i]);
			mAvatarCards[i].setPosition(mAvatarCardPosition[i][0],
					mAvatarCardPosition[i][1]);
			attachChild(mAvatarCards[i]);
		}
	}
	
	/**
	 * Returns a two-element array. For the chief only element 0 is set and element 1 stays null;
	 * for an assistant both come from its type, and a type outside the listed cases leaves both
	 * null. Callers use element 1 only for assistants.
	 */
	private TextureRegion[] getTypeTextureRegion(AvatarFigure mAvatarFigure){
		TextureRegion[] mTextureRegions = new TextureRegion[2];
		TextureRegion mTextureRegion1 = null, mTextureRegion2 = null;
		
		if ( getIsChief(mAvatarFigure)) {
			mTextureRegion1 = mResourceFacade.getTextureRegion("yx_jiang.png");
			mTextureRegions[0] = mTextureRegion1;
			
		} else {
			// Every non-chief figure in the lineup is treated as an AssistantFigure.
			AssistantFigure assistantFigure = (AssistantFigure)mAvatarFigure;
			switch (assistantFigure.getType()) {
			case common:
				mTextureRegion1 = mResourceFacade.getTextureRegion("jm_dengjiC.png");
				mTextureRegion2 = mResourceFacade.getTextureRegion("jm_wujiang.png");
				break;
			case famous:
				mTextureRegion1 = mResourceFacade.getTextureRegion("jm_dengjiB.png");
				mTextureRegion2 = mResourceFacade.getTextureRegion("jm_mingjiang.png");
				break;
			case murder:
				mTextureRegion1 = mResourceFacade.getTextureRegion("jm_dengjiA.png");
				mTextureRegion2 = mResourceFacade.getTextureRegion("jm_mengjiang.png");
				break;
			case chief:
				mTextureRegion1 = mResourceFacade.getTextureRegion("jm_dengjiS.png");
				mTextureRegion2 = mResourceFacade.getTextureRegion("jm_wushuang.png");
				break;
			default:
				break;
			}
			mTextureRegions[0] = mTextureRegion1;
			mTextureRegions[1] = mTextureRegion2;
		}
		
		return mTextureRegions;
	}
	/**
	 * Removal is posted to the engine runnable dispatcher instead of being done inside the
	 * listener callback that reports the click; showAssistantSkill can attach the popup again
	 * later.
	 */
	private void skillShowViewCloseButtonClicked() {
		GameContext.getEngineRunnableDispatcher().post(
				new Runnable() {

					@Override
					public void run() {
						mAssistantSkillShow.detachSelf();
						unregisterTouchArea(mAssistantSkillShow);
					}

				});
	}

	/**
	 * Builds the change-equip, default-figure and war-setting buttons along y = 410 at x 353, 504
	 * and 656. The default-figure button depends on the current slot, so this runs after
	 * initPreviewAvatar.
	 */
	private void initButtons() {
		mBtnEnableBg = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("jm_button.png"));
		mBtnDisableBg = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("graybutton.png"));
		mChangeEquipBtn = new AnimButton(mBtnEnableBg.getWidth(),
				mBtnEnableBg.getHeight()) {

			@Override
			protected void onClick(AndButton3 button3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				// The level checked is that of the user's own figure, not of the current slot:
				// below level 3 only a toast is shown.
				if (GameContext.getUser().getAvatarFigure()
						.getAttrib(Player.Attrib.level) < 3) {
					GameContext.toast("此功能3级开放。");
				} else {
					changeEquipButtonClicked();
				}
			}

		};
		mChangeEquipBtn.setNormalBg(new Sprite(0, 0, mResourceFacade
				.getTextureRegion("jm_button.png")));
		mChangeEquipBtn.setContent(new Text(0, 0,
				ResourceFacade.font_white_22, International
						.getString(R.string.change_equip)));
		mChangeEquipBtn.setPosition(353, 410);
		attachChild(mChangeEquipBtn);
		registerTouchArea(mChangeEquipBtn);

		// This button's touch area is registered only while an assistant is current;
		// onAvatarCardClicked and refresh() register or unregister it as the selection changes.
		mDefaultFigureBtn = new AnimButton(mBtnEnableBg.getWidth(),
				mBtnEnableBg.getHeight()) {

			@Override
			protected void onClick(AndButton3 button3) {
				hideEquipButtonClicked();
			}
		};

		mDefaultFigureBtn.setContent(new Text(0, 0,
				ResourceFacade.font_white_22, International
						.getString(R.string.default_equips)));
		mDefaultFigureBtn.setPosition(504, 410);
		attachChild(mDefaultFigureBtn);

		// The label names the mode the button switches to: an assistant showing its equips is
		// offered default_equips, one showing default equips is offered show_equips.
		if ( getIsChief(mCurrentAvatarFigure)) {
			mDefaultFigureBtn.setNormalBg(new Sprite(0, 0, mResourceFacade
					.getTextureRegion("graybutton.png")));
		} else {
			mDefaultFigureBtn.setNormalBg(new Sprite(0, 0, mResourceFacade
					.getTextureRegion("jm_button.png")));
			registerTouchArea(mDefaultFigureBtn);
			boolean isShowEquip = ((AssistantFigure)mCurrentAvatarFigure).getIsShowEquips();
			if (isShowEquip) {
				mDefaultFigureBtn.setContent(new Text(0, 0,
						ResourceFacade.font_white_22, International
								.getString(R.string.default_equips)));
			} else {
				mDefaultFigureBtn.setContent(new Text(0, 0,
						ResourceFacade.font_white_22, International
								.getString(R.string.show_equips)));
			}
			
		}

		mFightSetBtn = new AnimButton(mBtnEnableBg.getWidth(),
				mBtnEnableBg.getHeight()) {

			@Override
			protected void onClick(AndButton3 button3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				fightSettingChange();
			}
		};

		mFightSetBtn.setNormalBg(new Sprite(0, 0, mResourceFacade
				.getTextureRegion("jm_button.png")));

        mFightSetBtn.setContent(new Text(0, 0,
                ResourceFacade.font_white_22, International
                        .getString(R.string.war_set)));
        
		mFightSetBtn.setPosition(656, 410);
		attachChild(mFightSetBtn);
		registerTouchArea(mFightSetBtn);
	    
	}
	
	/**
	 * true registers a looping pulse that scales the button from 1 to 0.8 and back over 0.2 s each
	 * way, a 0.4 s cycle around its centre. false removes every modifier on the button and resets
	 * it to scale 1.
	 */
	public void makeChangeEquipButtonZoomable(boolean flag){
		if (flag) {
			IEntityModifier mPrizeBoxEnableModifier = 
					new LoopEntityModifier(
						new SequenceEntityModifier(
							new ScaleAtModifier(0.2f,1f,0.8f, mChangeEquipBtn.getWidth()/ 2, mChangeEquipBtn.getHeight()/2),
							new ScaleAtModifier(0.2f,0.8f,1f, mChangeEquipBtn.getWidth()/ 2, mChangeEquipBtn.getHeight()/2)
						)
					);
			mChangeEquipBtn.registerEntityModifier(mPrizeBoxEnableModifier);
		} else { 
			mChangeEquipBtn.clearEntityModifiers();
			mChangeEquipBtn.setScaleCenter(mChangeEquipBtn.getWidth() / 2, mChangeEquipBtn.getHeight() / 2);
			mChangeEquipBtn.setScale(1);
		}
	}
	
	/**
	 * Selects the first assistant in war order and pulses the level-up button for 0 or the
	 * skill-teach button for 1; any other value only selects. With a single hero, the chief alone,
	 * it returns at once.
	 */
	public void goToAssistantView(int zoomIndex) {
		final int mHerosNum = GameContext.getUser().getHerosInWarNum();
		AndLog.d("AvatarInfoSceneRefresh", "数量"+ mHerosNum);
		if (mHerosNum == 1)
		{
			return;
		}
		 
		for(int i = 0; i < mHerosNum; i++){
			AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(i);
			if ( !getIsChief(avatarFigure)) {
				 
				onAvatarCardClicked(i); 
				switch (zoomIndex) {
				case 0:
					 mCurrentAvatarInfoView.makeLevelUpButtonZoomable(true);
					break;
				case 1:
					 mCurrentAvatarInfoView.makeSkillTeachButtonZoomable(true);
					 break;
				default:
					break;
				}
				 break;
			}
		}
	}
	
	/**
	 * Fills the popup with the given values, then attaches and registers it only if it has no
	 * parent yet, so repeated clicks never attach it twice.
	 */
	public void showAssistantSkill(int assistantID, int assistantLevel,
			int skillLevel, int skillExp) {
		GameContext.toast("加载中");
		mAssistantSkillShow.showAssistantSkill(assistantID, assistantLevel, skillLevel, skillExp, false, true);
		
		if ( !mAssistantSkillShow.hasParent() ) {
			attachChild(mAssistantSkillShow);
			registerTouchArea(mAssistantSkillShow);
		}
	}
	
	/**
	 * Toggles the default-equip display of the current assistant and does nothing for the chief.
	 * The new flag is written to the figure, to the user's assistant record found by user ID and
	 * to the database row found by assistant ID.
	 */
	private void hideEquipButtonClicked() {

		if (!getIsChief(mCurrentAvatarFigure)) {
			AssistantFigure mAssistantFigure = ((AssistantFigure) mCurrentAvatarFigure);

			boolean showEquip = mAssistantFigure.getIsShowEquips();
			if (showEquip) {
				mDefaultFigureBtn.setContent(new Text(0, 0,
						ResourceFacade.font_white_22, International
								.getString(R.string.show_equips)));

				LRSGUtil.assistantShowDefaultEquips(mCurrentAvatarSprite,
						(int) mAssistantFigure.getUser().getID());
				mAssistantFigure.setIsShowEquips(false);
				GameContext.getUser()
						.getAssistant(
								(int) mAssistantFigure.getUser().getID())
						.setIsShowEquips(false);

				GameContext.getAssistantsDatabase().setIfShowEquips(
						mAssistantFigure.getAssistantID(), false);
			} else {
				mDefaultFigureBtn.setContent(new Text(0, 0,
						ResourceFacade.font_white_22, International
								.getString(R.string.default_equips)));

				mCurrentAvatarSprite.unPrechange();
				mCurrentAvatarSprite.showDefaultEquipIfNot();
				mAssistantFigure.setIsShowEquips(true);

				GameContext.getUser()
						.getAssistant(
								(int) mAssistantFigure.getUser().getID())
						.setIsShowEquips(true);

				GameContext.getAssistantsDatabase().setIfShowEquips(
						mAssistantFigure.getAssistantID(), true);
			}
			// The event carries showEquip as read before the toggle; the
			// default_equip_show_to_check branch of onEvent reads the same pre-toggle meaning,
			// where true means switch to default equips.
			GameContext
					.getGameEventDispatcher()
					.dispatchEvent(
							GameEvent.default_equip_show_to_assistant,
							mAssistantFigure.getAssistantID(), showEquip);
			
		}
	}
	
	/**
	 * Used while the backpack is open to move it to another hero. An empty slot or the slot
	 * already current is ignored; otherwise the slot is selected and the backpack is rebound. It
	 * relies on mBackpack having been set by an earlier changeEquipButtonClicked call.
	 */
	public void refreshWhileEquipListOpen(int avatarCardIndex)
	{
		if (mAvatarFigures[avatarCardIndex] == null
				|| mAvatarFigures[avatarCardIndex].getUser().getID() == mCurrentAvatarFigure
						.getUser().getID()) {
			return;
		} else {
			onAvatarCardClicked(avatarCardIndex);
			if (mBackpackListeners == null) {
				mBackpackListeners = getBackpackListeners();
			}
			mBackpack.setCanClick(true);
			mBackpack.setListener(mBackpackListeners[0]);
			mBackpack.setTryOnListener(mBackpackListeners[1]);
			mBackpack.setCurrentBackpackUser((int) mCurrentAvatarFigure.getUser().getID());
		}
	}
	
	/**
	 * Stops the guide pulse, builds the listener pair on first use and opens the backpack for the
	 * current hero's user ID.
	 */
	private void changeEquipButtonClicked() {
		makeChangeEquipButtonZoomable(false);
		 
		if (mBackpackListeners == null) {
			mBackpackListeners = getBackpackListeners();
			changeEquipButtonClicked(mBackpackListeners, (int) mCurrentAvatarFigure.getUser()
				.getID());
		} else {
			changeEquipButtonClicked(mBackpackListeners, (int) mCurrentAvatarFigure.getUser()
					.getID());
		}
 
	}
	
	/**
	 * @param mbackpackListener The listener and the try-on listener for the backpack window.
	 * @param id The ID of current avatarFigure who's equips are  shown in the backpack window.
	 */
	public void changeEquipButtonClicked(final Backpack.BackpackListener[] mbackpackListener, final int id) {
		// Reuses the backpack kept in GameContext when there is one; otherwise builds it on a new
		// thread behind the loading view and stores it there, so later calls take the reuse
		// branch. On the build path the ID goes to the constructor instead of
		// setCurrentBackpackUser.
		mBackpack = GameContext.mContext.getBackpack();
		 
		
		if (mBackpack == null) {
			
			UiTools.showLoadingView(true);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mBackpack = new Backpack(id);
					mBackpack.setListener(mbackpackListener[0]);
					mBackpack.setTryOnListener(mbackpackListener[1]);
					GameContext.mContext.setBackpack(mBackpack);
					mBackpack.setPosition(0, 0);
					
					UiTools.showLoadingView(false);
					mBackpack.setIsShowInAvatarInfScene(true);
					mBackpack.show();
				}
			}).start();
			
		} else {
			mBackpack.setCanClick(true);
			mBackpack.setListener(mbackpackListener[0]);
			mBackpack.setTryOnListener(mbackpackListener[1]);
			mBackpack.setCurrentBackpackUser(id);
			mBackpack.setIsShowInAvatarInfScene(true);
			mBackpack.show();
		}
		
	}
	/**
	 * Both listeners read mCurrentAvatarFigure, mCurrentAvatarSprite and mCurrentAvatarInfoView
	 * when they fire, not when they are built, so they always act on the slot current at that
	 * moment. Index 0 handles owned equips and index 1 handles try-on and purchase.
	 */
	private Backpack.BackpackListener[] getBackpackListeners() {
		Backpack.BackpackListener[] results = new Backpack.BackpackListener[2];
		
		final AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		
		results[0]/*listener*/ = new Backpack.BackpackListener() {
			
			@Override
			public void onDismissed() {
			}
			
			@Override
			public void onPreviewClicked(Equip equip) {
				// Tapping an equip the current hero already wears takes it off; any other equip is
				// only previewed on the sprite and in the info view.
				AndLog.d("AvatarInfoScene", "EquipName:" + equip.getName());
				//if current avatarfigure has this equip already, then take it off
				if (equip.getUserId() == (int)mCurrentAvatarFigure.getUser().getID() ) {
					mCurrentAvatarFigure.takeOff(equip);
					mCurrentAvatarInfoView.refresh(mCurrentAvatarFigure);
					if (GameContext.mContext.getBackpack() != null) {
						GameContext.mContext.getBackpack().setCanClick(true);
					}
					GameContext.toast("脱掉装备！");

					GameContext
							.getGameEventDispatcher()
							.dispatchEvent(
									GameEvent.avatar_update,
									(int) mCurrentAvatarFigure.getUser()
											.getID());
					if (!getIsChief(mCurrentAvatarFigure)) {
						GameContext
								.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.assistant_equip_takeoff_in_check,
										((AssistantFigure) mCurrentAvatarFigure).getAssistantID(),
										equip);
					}
					// The preview is cleared before the redraw; an assistant in show-equips mode
					// then gets its default equip filled in where the removed piece was.
					mCurrentAvatarSprite.unPrechange();
					mCurrentAvatarSprite.refresh();
					if (!getIsChief(mCurrentAvatarFigure)) {
						if ( ((AssistantFigure)mCurrentAvatarFigure).getIsShowEquips()) {
							mCurrentAvatarSprite.showDefaultEquipIfNot();
						}
					}
				} else {
					// An assistant showing default equips drops any earlier preview first so only
					// this equip is overlaid; one showing its equips gets its default equip filled
					// in under the preview.
					if (!getIsChief(mCurrentAvatarFigure)) {
						if (!((AssistantFigure) mCurrentAvatarFigure).getIsShowEquips()) {
							mCurrentAvatarSprite.unPrechange();
						} else {
							mCurrentAvatarSprite.showDefaultEquipIfNot();
						}
					}
					mCurrentAvatarSprite.prechange(equip);
					mCurrentAvatarInfoView.setEquip(equip);
				}
			}
			
			@Override
			public void onOkClicked(final Equip equip) {
				
                final Equip equip2 = equip;
                // Chooses the sound from the equip position: head, body, horse and weapon each
                // have their own, and any other position passes -1 to play.
                int part;
                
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
                default:
                    part = -1;
                    break;
                }
                MyMusicManager.getInstance().play(part);
                
				GameContext.getEngineRunnableDispatcher().post(
						new Runnable() {

							@Override
							public void run() {
								// The equip's user ID selects the path. A value of 10000 goes
								// straight to change. The user's own ID means the chief wears it,
								// so the chief takes it off first. Any other ID names the
								// assistant wearing it, which takes it off first.
								if (equip2.getUserId() == 10000) {
									mCurrentAvatarFigure.change(equip2);
								} else if (equip2.getUserId() == GameContext
										.getUser().getID()) {
									GameContext.getUser().getAvatarFigure()
											.takeOff(equip2);
									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.refresh_avatar_info_view,
													(int) GameContext.getUser().getID());
									// Each branch that takes the equip from another wearer
									// refreshes that wearer's info view through
									// refresh_avatar_info_view before the current hero puts it on.
									mCurrentAvatarFigure.change(equip2);
									GameContext.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.avatar_update,
													(int) GameContext.getUser()
															.getID());
								} else if ((equip2.getUserId() != 10000)
										&& (equip2.getUserId() != GameContext
												.getUser().getID())) {
									// the equip's user id is the id of the AssistantFigure wearing it
									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.take_off_assistant_equip,
													equip2.getUserId(),
													equip2);

									// The wearer is found by the equip's user ID among the user's
									// assistants.
									AssistantFigure assistantFigure = GameContext
											.getUser().getAssistant(
													equip2.getUserId());
									assistantFigure.takeOff(equip2);
									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.refresh_avatar_info_view,
													(int) assistantFigure
															.getUser().getID());
									mCurrentAvatarFigure.change(equip2);
									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.avatar_update,
													(int) assistantFigure
															.getUser().getID());
								}
								// After the change the preview is cleared and the sprite redrawn
								// from the figure's actual equips.
								mCurrentAvatarSprite.unPrechange();
								mCurrentAvatarSprite.refresh();
								
								// For an assistant in default-equip mode, the user's assistant
								// record found by assistant ID receives the equip through
								// changeWithoutDatabaseVary, default equips are re-applied over
								// the new gear and the false flag is stored again in all three
								// places.
								if (!getIsChief(mCurrentAvatarFigure)) {
									if (!((AssistantFigure) mCurrentAvatarFigure)
											.getIsShowEquips()) {
										GameContext
												.getUser()
												.getAssistant(
														((AssistantFigure) mCurrentAvatarFigure)
																.getAssistantID())
												.changeWithoutDatabaseVary(
														equip2);
										LRSGUtil.assistantShowDefaultEquips(
												mCurrentAvatarSprite,
												(int) ((AssistantFigure) mCurrentAvatarFigure)
														.getUser().getID());
										((AssistantFigure) mCurrentAvatarFigure)
												.setIsShowEquips(false);

										GameContext
												.getUser()
												.getAssistant(
														(int) ((AssistantFigure) mCurrentAvatarFigure)
																.getUser()
																.getID())
												.setIsShowEquips(false);

										mAssistantsDatabase
												.setIfShowEquips(
														((AssistantFigure) mCurrentAvatarFigure)
																.getAssistantID(),
														false);
									} else {
										mCurrentAvatarSprite
												.showDefaultEquipIfNot();

									}
									// Tells listeners elsewhere that this assistant's equip
									// changed while this scene was open.
									GameContext.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.assistant_equip_changed_in_check,
													((AssistantFigure) mCurrentAvatarFigure)
															.getAssistantID(),
													equip2);
								}
								
								
								AndLog.d("AvatarInfoScene", "AvatarId:"
										+ mCurrentAvatarFigure.getUser()
												.getID());

							}

						});
			}
			

			@Override
			public void onReturnClicked() {
				 
				GameContext.getEngineRunnableDispatcher().post(
						new Runnable() {

							@Override
							public void run() {
								// Leaving the backpack discards any preview, restores the
								// assistant's display mode and redraws the info view from the
								// figure's real equips.
								mCurrentAvatarSprite.unPrechange();
								
								if (!getIsChief(mCurrentAvatarFigure)) {
									if (!((AssistantFigure) mCurrentAvatarFigure)
											.getIsShowEquips()) {
										LRSGUtil.assistantShowDefaultEquips(
												mCurrentAvatarSprite,
												(int) ((AssistantFigure) mCurrentAvatarFigure)
														.getUser().getID());
										((AssistantFigure) mCurrentAvatarFigure)
												.setIsShowEquips(false);

										GameContext
												.getUser()
												.getAssistant(
														(int) ((AssistantFigure) mCurrentAvatarFigure)
																.getUser()
																.getID())
												.setIsShowEquips(false);

										mAssistantsDatabase.setIfShowEquips(
												((AssistantFigure) mCurrentAvatarFigure)
														.getAssistantID(),
												false);

									} else {
										mCurrentAvatarSprite
												.showDefaultEquipIfNot();
									}

								}
								
								 
								mCurrentAvatarInfoView.refresh(mCurrentAvatarFigure);
							}

						});
			 
			}
		};
		
		// The try-on listener previews and buys equips; onOkClicked receives null when the
		// purchase failed.
		results[1]/*tryOnListener*/ = new Backpack.BackpackListener() {

			@Override
			public void onDismissed() {
			}

			@Override
			public void onPreviewClicked(Equip equip) {
				 
				AndLog.d("AvatarInfoScene", "Preview_Equip:" + equip.getName());
				// An assistant in default-equip mode drops its earlier preview first; one in
				// show-equips mode keeps it, so pieces previewed in sequence stack on the sprite.
				if (!getIsChief(mCurrentAvatarFigure)) {
					if (!((AssistantFigure) mCurrentAvatarFigure)
							.getIsShowEquips()) {
						mCurrentAvatarSprite.unPrechange();
					}
				}
				// Clicks are enabled again after every preview so the next item can be tried.
				mCurrentAvatarSprite.prechange(equip);
				mCurrentAvatarInfoView.setEquip(equip);
				if (GameContext.mContext.getBackpack() != null) {
					GameContext.mContext.getBackpack().setCanClick(true);
				}

			}

			@Override
			public void onOkClicked(final Equip equip) {

				// A null equip restores the sprite, re-enables the backpack and shows a failure
				// toast; nothing is changed on the figure.
				if (equip == null) {
					mCurrentAvatarSprite.unPrechange();
					GameContext.mContext.getBackpack().setCanClick(true);
					GameContext.toast("购买失败!");
				} else {
					AndLog.d("AvatarInfoScene", "Ok_Equip:" + equip.getName());
					
					final Equip equip2 = equip;
					
					int part;
	                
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
	                default:
	                    part = -1;
	                    break;
	                }
	                MyMusicManager.getInstance().play(part);
					
					GameContext.getEngineRunnableDispatcher().post(
							new Runnable() {

								@Override
								public void run() {
									mCurrentAvatarSprite.unPrechange();
									AndLog.d("AvatarInfoScene", "Ok_Equip2:"
											+ equip2.getName());
									mCurrentAvatarFigure.change(equip2);
									if (!getIsChief(mCurrentAvatarFigure)) {
										 
										GameContext
												.getUser()
												.getAssistant(
														((AssistantFigure) mCurrentAvatarFigure)
																.getAssistantID())
												.changeWithoutDatabaseVary(
														equip2);
										if (!((AssistantFigure) mCurrentAvatarFigure)
												.getIsShowEquips()) {
											LRSGUtil.assistantShowDefaultEquips(
													mCurrentAvatarSprite,
													(int) ((AssistantFigure) mCurrentAvatarFigure)
															.getUser().getID());
											((AssistantFigure) mCurrentAvatarFigure)
													.setIsShowEquips(false);

											GameContext
													.getUser()
													.getAssistant(
															(int) ((AssistantFigure) mCurrentAvatarFigure)
																	.getUser()
																	.getID())
													.setIsShowEquips(false);
											
											mAssistantsDatabase
													.setIfShowEquips(
															((AssistantFigure) mCurrentAvatarFigure)
																	.getAssistantID(),
															false);

											// In both modes the sprite is redrawn; in show-equips
											// mode missing slots are then filled with default
											// equips.
											mCurrentAvatarSprite.refresh();
										} else {
											 
											mCurrentAvatarSprite.refresh();
											mCurrentAvatarSprite
													.showDefaultEquipIfNot();
										}

										GameContext
												.getGameEventDispatcher()
												.dispatchEvent(
														GameEvent.assistant_equip_changed_in_check,
														((AssistantFigure) mCurrentAvatarFigure)
																.getAssistantID(),
														equip2);
									} else {
										mCurrentAvatarSprite.refresh();
									}
									
								}

							});
				}

			}

			@Override
			public void onReturnClicked() {
				 
				GameContext.getEngineRunnableDispatcher().post(
						new Runnable() {

							@Override
							public void run() {
								// Same cleanup as the return handler of listener 0: drop the
								// preview, restore the assistant's display mode, refresh the info
								// view.
								mCurrentAvatarSprite.unPrechange();
								if (!getIsChief(mCurrentAvatarFigure)) {
									if (!((AssistantFigure) mCurrentAvatarFigure)
											.getIsShowEquips()) {
										LRSGUtil.assistantShowDefaultEquips(
												mCurrentAvatarSprite,
												(int) ((AssistantFigure) mCurrentAvatarFigure)
														.getUser().getID());
										((AssistantFigure) mCurrentAvatarFigure)
												.setIsShowEquips(false);

										GameContext
												.getUser()
												.getAssistant(
														(int) ((AssistantFigure) mCurrentAvatarFigure)
																.getUser()
																.getID())
												.setIsShowEquips(false);

										mAssistantsDatabase.setIfShowEquips(
												((AssistantFigure) mCurrentAvatarFigure)
														.getAssistantID(),
												false);

									} else {
										mCurrentAvatarSprite
												.showDefaultEquipIfNot();
									}

								}
								
								mCurrentAvatarInfoView.refresh(mCurrentAvatarFigure);
									
								
							}

						});
				
			}
		};
		
		return results;
	}
	
	 
	/**
	 * The first call builds the fight-setting view on a background thread behind the loading view,
	 * places it at 0,480, attaches and registers it and shows it. Later calls just show the
	 * existing view. The guide is shown after either path.
	 */
	private void fightSettingChange() { 	
		
		if (mAssistantFightSettingSprite == null) {
			UiTools.showLoadingView(true);
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mAssistantFightSettingSprite = new AssistantFightSettingDown(); 
					mAssistantFightSettingSprite.setPosition(0, 480);
					attachChild(mAssistantFightSettingSprite);
					registerTouchArea(mAssistantFightSettingSprite);
					mAssistantFightSettingSprite.show();
					
					UiTools.showLoadingView(false);
					GuideSystem.getInstance().show();
				}
			}).start();
		} else {
			mAssistantFightSettingSprite.show(); 
			GuideSystem.getInstance().show();
		}
		 
	}
	 
	/**
	 * Identifies the chief by comparing the figure's user ID with the logged-in user's ID. The
	 * figure must not be null, which is why callers test empty slots for null first.
	 */
	private boolean getIsChief(AvatarFigure avatarFigure) {
		return (avatarFigure.getUser().getID() == GameContext.getUser().getID());
	}
	
	/**
	 * Makes the given slot current. The index must name a filled slot, since empty slots hold null
	 * sprites and views; placeholder cards have no listener, so touches cannot reach here for
	 * them. The default-figure button, the type icons and the guide are updated to match.
	 */
	private void onAvatarCardClicked(int index) {
		
		
		mCurrentAvatarSprite.setVisible(false);
		mCurrentAvatarCard.cancelEnableAnimation();
		mCurrentAvatarInfoView.setVisible(false);
		
		mAvatarSprites[index].setVisible(true);
		mAvatarCards[index].showEnableAnimation();
		mAvatarInfoViews[index].setVisible(true);
		mCurrentAvatarSprite = mAvatarSprites[index];
		mCurrentAvatarCard = mAvatarCards[index];
		mCurrentAvatarInfoView = mAvatarInfoViews[index];
		mCurrentAvatarFigure = mAvatarFigures[index];
		
		mAssistantNameText.setText(LRSGUtil.getLimitLengthString(mCurrentAvatarFigure.getUser().getNickName(), 4));
		mAssistantNameText.setPosition(102 - mAssistantNameText.getWidth() / 2, 419);
		
		// For the chief the default-figure button is greyed and its touch area removed, so it
		// cannot toggle anything, and only the first type icon is shown.
		if ( getIsChief(mCurrentAvatarFigure)) {
			mDefaultFigureBtn.setNormalBg(new Sprite(0, 0, mResourceFacade
					.getTextureRegion("graybutton.png")));
			unregisterTouchArea(mDefaultFigureBtn);
			
			//Change type region
			TextureRegion[] mTextureRegions = getTypeTextureRegion(mCurrentAvatarFigure);
			
			mTypeIcon1.setTextureRegion(mTextureRegions[0]);
			
			mTypeIcon2.setVisible(false);
			
			
		} else {
			mDefaultFigureBtn.setNormalBg(new Sprite(0, 0, mResourceFacade
					.getTextureRegion("jm_button.png")));
			// For an assistant the button becomes active and both type icons are shown; its label
			// follows the same rule as in initButtons.
			registerTouchArea(mDefaultFigureBtn);
			
			
			//Change type region
			TextureRegion[] mTextureRegions = getTypeTextureRegion((AssistantFigure)mCurrentAvatarFigure);
			
			mTypeIcon1.setTextureRegion(mTextureRegions[0]);
			
			mTypeIcon2.setVisible(true);
			mTypeIcon2.setTextureRegion(mTextureRegions[1]);
			
			AssistantFigure assistantFigure = (AssistantFigure) mCurrentAvatarFigure;
			boolean isShowEquips = assistantFigure.getIsShowEquips();
			if (isShowEquips) {
				mDefaultFigureBtn.setContent(new Text(0,0,ResourceFacade.font_white_22,International.getString(R.string.default_equips)));
			} else 
			{
				mDefaultFigureBtn.setContent(new Text(0,0,ResourceFacade.font_white_22,International.getString(R.string.show_equips)));
			}
		}
		
		// The guide is updated and shown again after every selection.
		GuideSystem.getInstance().update();
		GuideSystem.getInstance().show();
	}
	/**
	 * Rebuilds the slots after the war lineup changes. The per-hero loop runs on the calling
	 * thread first, and the removal of departed heroes below follows it on the same thread.
	 * Sprites and cards are reused by user ID while their soft references hold, and recreated once
	 * cleared. Info views are always recreated. The chief is selected again inside the loop.
	 */
	private void refresh(){
		// The anonymous Runnable is run directly, so the rebuild executes synchronously on the
		// calling thread; only scene-graph changes inside it are deferred to the update thread.
		new Runnable() {
			
			@Override
			public void run() {
				int mHerosNum = GameContext.getUser().getHerosInWarNum();
				AndLog.d("AvatarInfoSceneRefresh", "数量"+ mHerosNum);
				for(int i = 0; i < mHerosNum; i++){
					final int index = i;
					
					// If the slot was filled before, its old info view stops receiving touches
					// before the slot is rebuilt.
					if (mAvatarSprites[index] != null) {
						unregisterTouchArea(mAvatarInfoViews[index]);
						 
					}
					
					AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(i);
					mAvatarFigures[index] = avatarFigure;
					AndLog.d("AvatarInfoSceneRefresh", "索引"+ i);
					AndLog.d("AvatarInfoSceneRefresh", "名字" + avatarFigure.getUser().getNickName());
					// A missing map entry means this user ID has never had a sprite, so one is
					// built, cached and attached.
					if (mAvatarSpriteMap.get(avatarFigure.getUser().getID()) == null) {
						//从未出现该avatarSprite
						AndLog.d("AvatarInfoScene", "Refresh AvatarSprite:" + avatarFigure.getUser().getNickName());
						AndLog.d("AvatarInfoSceneRefresh", "没有获得，新副将"+ avatarFigure.getUser().getID());
						mAvatarSprites[index] = new PreviewAvatarSprite(avatarFigure);
						mAvatarSprites[index].doAction(AvatarAction.stop);
						mAvatarSprites[index].setPosition(6f, 129f);
						
						mAvatarSprites[index].setVisible(false);
						mAvatarSprites[index].setScale(0.8f);
						mAvatarSprites[index].setScaleCenter(mAvatarSprites[index].getWidth() / 2, mAvatarSprites[index].getHeight() / 2);
						
						
						mAvatarSpriteMap.put(avatarFigure.getUser().getID(), new SoftReference<PreviewAvatarSprite>(mAvatarSprites[index]));
						attachChild(mAvatarSprites[index]);
						 
					} else {
						AndLog.d("AvatarInfoSceneRefresh", "拥有副将"+avatarFigure.getUser().getNickName());
						// The soft reference may have been cleared; in that case the entry is
						// dropped and the sprite rebuilt as for a new hero. A reused sprite is
						// attached only if it has no parent.
						mAvatarSprites[index] = mAvatarSpriteMap.get(avatarFigure.getUser().getID()).get();
						if (mAvatarSprites[index] != null) {
							AndLog.d("AvatarInfoSceneRefresh", "取出AvatarSprite不为null");
							if ( !mAvatarSprites[index].hasParent()) {
								attachChild(mAvatarSprites[index]);
							} 
							
						} else {
							AndLog.d("AvatarInfoSceneRefresh", "取出AvatarSprite为null");
							mAvatarSpriteMap.remove(avatarFigure.getUser().getID());
							mAvatarSprites[index] = new PreviewAvatarSprite(avatarFigure);
							mAvatarSprites[index].doAction(AvatarAction.stop);
							mAvatarSprites[index].setPosition(6f, 129f);
							
							mAvatarSprites[index].setVisible(false);
							mAvatarSprites[index].setScale(0.8f);
							mAvatarSprites[index].setScaleCenter(mAvatarSprites[index].getWidth() / 2, mAvatarSprites[index].getHeight() / 2);
							
							
							mAvatarSpriteMap.put(avatarFigure.getUser().getID(), new SoftReference<PreviewAvatarSprite>(mAvatarSprites[index]));
							attachChild(mAvatarSprites[index]);
						}
					}
					
					
					boolean isAvatarFigure = getIsChief(avatarFigure);
					// Cards follow the same reuse-or-rebuild rule as sprites; new and rebuilt
					// cards are also registered as touch areas.
					if (mAvatarCardMap.get(avatarFigure.getUser().getID()) == null) {
						AndLog.d("AvatarInfoSceneRefresh", "取出AvatarCard软引用为null");
						//从未出现该AvatarCard
						AndLog.d("AvatarInfoScene", "Refresh AvatarCard:" + avatarFigure.getUser().getNickName());
						mAvatarCards[index] =  new AvatarCard(90, 90, avatarFigure, getIsChief(avatarFigure), index);
						registerTouchArea(mAvatarCards[index]);
						
 
						// i and index are equal here, so the cached reference is the card just
						// created.
						mAvatarCardMap.put(avatarFigure.getUser().getID(), new SoftReference<AvatarCard>( mAvatarCards[i]) );
						attachChild(mAvatarCards[index]);
					} else {
						
						mAvatarCards[index] = mAvatarCardMap.get(avatarFigure.getUser().getID()).get();
						if (mAvatarCards[index] != null) {
							AndLog.d("AvatarInfoSceneRefresh", "取出AvatarCard不为null");
							if ( !mAvatarCards[index].hasParent()) {
								attachChild(mAvatarCards[index]);
							}
						} else {
							AndLog.d("AvatarInfoSceneRefresh", "取出AvatarCard为null");
							mAvatarCardMap.remove(avatarFigure.getUser().getID());
							mAvatarCards[index] =  new AvatarCard(90, 90, avatarFigure, getIsChief(avatarFigure), index);
							registerTouchArea(mAvatarCards[index]);
							mAvatarCardMap.put(avatarFigure.getUser().getID(), new SoftReference<AvatarCard>( mAvatarCards[i]) );
							attachChild(mAvatarCards[index]);
						}
						// The order image comes from getOrderSprite for the new index, so a reused
						// card that moved shows its new position.
						mAvatarCards[index].setOrderSprite(getOrderSprite(index));
					}
						// The listener is set again on every refresh because a reused card may now
						// sit in a different slot; the new listener captures the current index.
						mAvatarCards[index].setTouchEventListener(new AndviewContainer.TouchEventListener() {
							
							@Override
							public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
									float pTouchAreaLocalX,
									float pTouchAreaLocalY, AndView view) {
								
								if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
									onAvatarCardClicked(index);
								}
								
								return true;
							}
						});
						mAvatarCards[index].setPosition(mAvatarCardPosition[index][0], mAvatarCardPosition[index][1]);
						
					// Info views are always rebuilt. The old one is kept in temp so it can be
					// unregistered and detached on the update thread, where the new one is
					// attached too.
					final AvatarInfoView temp = mAvatarInfoViews[index];
					mAvatarInfoViews[index] = new AvatarInfoView( avatarFigure, isAvatarFigure);
					registerTouchArea(mAvatarInfoViews[index]);
					mAvatarInfoViews[index].setPosition(321, 158);
					mAvatarInfoViews[index].setVisible(false);
					
					mAvatarInfoViewMap.put(avatarFigure.getUser().getID(), new SoftReference<AvatarInfoView>(mAvatarInfoViews[index]));
					
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						
						@Override
						public void run() {
							if (temp != null) {
								unregisterTouchArea(temp);
								temp.detachSelf();
							}
							if (!mAvatarInfoViews[index].hasParent()) {
								attachChild(mAvatarInfoViews[index]);
							}
							
						}
					});
					// Each assistant's sprite is put back into its saved equip mode, as in
					// initPreviewAvatar.
					if (!getIsChief(mAvatarFigures[index])) {

						AssistantFigure assistantFigure = (AssistantFigure) mAvatarFigures[index];
						AndLog.d("AssistantsInfo", "RefreshAssistantName:" + assistantFigure.getNickName());
						AndLog.d("AssistantsInfo", "RefreshAssistantOrder:" + assistantFigure.getOrderInWar());
						boolean showEquip = assistantFigure.getIsShowEquips();

						if (showEquip == false) {
							LRSGUtil.assistantShowDefaultEquips(mAvatarSprites[index],
									(int) assistantFigure.getUser().getID());
							AndLog.d("AvatarInfoSceneRefresh", "显示默认装备");
						} else {
							AndLog.d("AvatarInfoSceneRefresh", "显示自定义装备");
							mAvatarSprites[index].unPrechange();
							mAvatarSprites[index].showDefaultEquipIfNot();
						}

					}
				
					// The chief's slot becomes current again. The previous current objects are
					// hidden first, and the default-figure button is greyed and unregistered.
					if (getIsChief(avatarFigure) ) {
						AndLog.d("AvatarInfoSceneRefresh", "是主将");
						AndLog.d("AvatarInfoScene", "index == 0");
						AndLog.d("AssistantsInfo", "RefreshChiefName:" + avatarFigure.getUser().getNickName());
						AndLog.d("AssistantsInfo", "RefreshChiefOrder:" + avatarFigure.getUser().getChiefIndex());
						
						
						mAssistantNameText.setText(LRSGUtil.getLimitLengthString(avatarFigure.getUser().getNickName(), 4));
						mAssistantNameText.setPosition(102 - mAssistantNameText.getWidth() / 2, 419);
						
						mCurrentAvatarSprite.setVisible(false);
						mCurrentAvatarCard.cancelEnableAnimation();
						mCurrentAvatarInfoView.setVisible(false);
						mCurrentAvatarFigure = avatarFigure;
						mCurrentAvatarSprite = mAvatarSprites[index];
						mCurrentAvatarCard = mAvatarCards[index];
						mCurrentAvatarInfoView = mAvatarInfoViews[index];
						mCurrentAvatarSprite.setVisible(true);
						mCurrentAvatarCard.showEnableAnimation();
						mCurrentAvatarInfoView.setVisible(true);
						
						mDefaultFigureBtn.setNormalBg(new Sprite(0, 0, mResourceFacade
								.getTextureRegion("graybutton.png")));
						unregisterTouchArea(mDefaultFigureBtn);
						
						//Change type region
						TextureRegion[] mTextureRegions = getTypeTextureRegion(mCurrentAvatarFigure);
						
						mTypeIcon1.setTextureRegion(mTextureRegions[0]);
						
						mTypeIcon2.setVisible(false); 
						
					}
				}
				
				// Remove the empty cards whose slots are now taken by heroes
				for (final Map.Entry<Integer, AvatarCard> e : mEmptyAvatarCardMap.entrySet()) {
					// Posted only for placeholders whose slot index is now below the hero count;
					// with 3 heroes, the cards for slots 3 and 4 stay attached.
					if (e.getKey() < GameContext.getUser().getHerosInWarNum()) {
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							
							@Override
							public void run() {
								e.getValue().detachSelf();
							}
						});
					}
				}
			}
		}.run();
		
		
		
		// Collects the user IDs still in the lineup, so cached heroes that left can be found by
		// key.
		Map<Long, AvatarFigure> mAllAvatars= new HashMap<Long, AvatarFigure>();
		int herosInWarNum = GameContext.getUser().getHerosInWarNum();
		for (int i = 0; i < herosInWarNum; i++) {
			AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(i);
			mAllAvatars.put(avatarFigure.getUser().getID(), avatarFigure);
		}
		
		// For each cached user ID no longer in the lineup, its card, info view and sprite are
		// detached on the update thread while still referenced. For example, if the lineup goes
		// from IDs 1, 7, 9 to 1, 9, everything cached for 7 is detached; the cache entries remain
		// for reuse if 7 returns.
		for (final Map.Entry<Long, SoftReference<AvatarCard>> e : mAvatarCardMap.entrySet()) {
			if (!mAllAvatars.containsKey(e.getKey())) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						if (mAvatarCardMap.get(e.getKey()) != null) {
							if (mAvatarCardMap.get(e.getKey()).get() != null) {
								mAvatarCardMap.get(e.getKey()).get().detachSelf();
							}
						} else {
							mAvatarCardMap.remove(e.getKey());
						}
						if (mAvatarInfoViewMap.get(e.getKey()) != null) {
							if (mAvatarInfoViewMap.get(e.getKey()).get() != null) {
								mAvatarInfoViewMap.get(e.getKey()).get().detachSelf();
							}
						} else {
							mAvatarInfoViewMap.remove(e.getKey());
						}
						if (mAvatarSpriteMap.get(e.getKey()) != null) {
							if (mAvatarSpriteMap.get(e.getKey()).get() != null) {
								mAvatarSpriteMap.get(e.getKey()).get().detachSelf();
							}
						} else {
							mAvatarSpriteMap.remove(e.getKey());
						}
						
					}
				});
				
			}
		}
		
	}

	/**
	 * Slot index 0 loads "1.png" and so on up to index 4, which loads "5.png"; any other index
	 * returns null.
	 */
	private TextureRegion getOrderSprite(int order) {
		TextureRegion mTextureRegion = null;
		switch (order) {
		case 0:
			mTextureRegion = mResourceFacade.getTextureRegion("1.png");
			break;
		case 1:
			mTextureRegion = mResourceFacade.getTextureRegion("2.png");
			break;
		case 2:
			mTextureRegion = mResourceFacade.getTextureRegion("3.png");
			break;
		case 3:
			mTextureRegion = mResourceFacade.getTextureRegion("4.png");
			break;
		case 4:
			mTextureRegion = mResourceFacade.getTextureRegion("5.png");
			break;
		default:
			break;
		}
		return mTextureRegion;
	}
	@Override
	public void onEvent(GameEvent event, Object... params) {
		
		// params[0] must be an AssistantFigure; its getQuanlity value is passed as the
		// assistantLevel argument of showAssistantSkill.
		if (event == GameEvent.assistant_skill_button_click) {
			
			AssistantFigure mAssistantFigure = (AssistantFigure) params[0]; 
			
			showAssistantSkill(mAssistantFigure.getAssistantID(), mAssistantFigure.getQuanlity(), mAssistantFigure.getmSkillLevel(), mAssistantFigure.getmCurrentSkillExperence());
		} else if (event == GameEvent.assistant_fight_set_closed) {
			// Only a changed order triggers a rebuild; closing the fight settings without changes
			// leaves the slots as they are.
			boolean isOrderChanged = (Boolean) params[0];
			if (isOrderChanged) {
				refresh();
			}
		} else if (event == GameEvent.backpack_closed) {
		} else if (event == GameEvent.get_new_assistant) {
			// params[0] is the assistant ID and params[2] the new-assistant flag; params[1] is not
			// read here.
			int mNewAssistantId = (Integer) params[0];
			boolean isNewAssistant = (Boolean) params[2]; // 是否为新副将
			AndLog.d("AvatarInfoScene", mNewAssistantId + "   " + isNewAssistant);
			AssistantFigure mAssistantFigure = GameContext
					.getAssistantsDatabase().getAssistantFigureById(
							mNewAssistantId);
			// A rebuild runs only for a new assistant whose war order lies in 0 to 4, the range of
			// the five slots.
			int order =mAssistantFigure.getOrderInWar();
			 
			// 如果是新上阵的副将
			if (order >= 0 && order < 5 && isNewAssistant) {
				refresh();
			}
			
		} else if (event == GameEvent.default_equip_show_to_check) {

			// Toggle the default-equip display of the given assistant
			int assistantId = (Integer) params[0];
			// params[1] carries the mode before the toggle, as sent by hideEquipButtonClicked:
			// true switches the found assistant to default equips and false back to its own. Only
			// the figure's flag is changed; the user record and the database are left to the
			// sender.
			boolean isShowEquip = (Boolean) params[1];
			AssistantFigure assistantFigure = null;
			int index = 0;
			// Finds the slot of the assistant with this ID; index is used only when a match is
			// found.
			for (int i = 0; i < mAvatarFigures.length; i++) {
				if (mAvatarFigures[i] != null && !getIsChief(mAvatarFigures[i])) {
					if ( ((AssistantFigure) mAvatarFigures[i])
							.getAssistantID() == assistantId) {
						assistantFigure = (AssistantFigure) mAvatarFigures[i];
						index = i;
						break;
					}
				}
			}
			if (assistantFigure != null) {
				// The button label is replaced whichever slot is current, not only when the
				// matched assistant is selected.
				if (isShowEquip) {
					mDefaultFigureBtn.setContent(new Text(0, 0,
							ResourceFacade.font_white_22, International
									.getString(R.string.show_equips)));

					LRSGUtil.assistantShowDefaultEquips(
							mAvatarSprites[index],
							(int) assistantFigure.getUser().getID());
					assistantFigure.setIsShowEquips(false);
				} else {
					mDefaultFigureBtn.setContent(new Text(0, 0,
							ResourceFacade.font_white_22,
							International
									.getString(R.string.default_equips)));

					mAvatarSprites[index].unPrechange();
					assistantFigure.setIsShowEquips(true);
					mAvatarSprites[index].showDefaultEquipIfNot();
				}
			}

		} else if ( event == GameEvent.refresh_avatarinfo_equip) {
			// Fills in default equips on the sprite of the assistant with the given ID; the chief,
			// empty slots and unmatched IDs are skipped.
			int assistantid = (Integer)params[0];
			for (int i = 0; i < mAvatarFigures.length; i++) {
				if (mAvatarFigures[i] == null || getIsChief(mAvatarFigures[i])) {
					
				} else
				{
					if (((AssistantFigure)mAvatarFigures[i]).getAssistantID()==assistantid) {
						if (mAvatarSprites[i]!=null) {
							mAvatarSprites[i].showDefaultEquipIfNot();
						}
						break;
					}
				}
			}
		}
	}
}
