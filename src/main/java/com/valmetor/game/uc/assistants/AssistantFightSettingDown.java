/*
 * Shows a bottom panel with five card slots for the user's figures in war. It lets the player
 * either put a figure picked elsewhere into a slot or swap two slots. mState drives
 * heroCardClicked. Events from the game event dispatcher move the panel into or out of replace
 * mode, and upper-panel events receive the results. show() resets the state, refreshes the cards,
 * slides the panel up and then opens the companion AssistantFightSettingUp panel. onDismiss()
 * slides the panel down, returns to the previous scene and dispatches assistant_fight_set_closed
 * with whether the order changed.
 */
package com.valmetor.game.uc.assistants;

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
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.modifier.IModifier;

public class AssistantFightSettingDown extends AndviewContainer implements
		GameEventListener {
	/**
	 * The panel is 800 by 234. TOP is the Y it rests at when shown; when hidden it sits at Y 480,
	 * and both slide animations move between these two values.
	 */
	private static final float WIDTH = 800f;
	private static final float HEIGHT = 234;
	private static final float TOP = 246f;
	private static final String TAG = "AssistantsFightSetingDown";
	private AndviewContainer mBackgroundSprite;
	private Sprite SetingBackgroundSprite;
	private AssistantFigure mAssistantfFigure;
	private AnimButton mCloseButton;
	private ResourceFacade mResource = GameContext.getResourceFacade();
	private AssistantFightSettingUp mAssistantFightSettingUp;
	private Scene mScene;
	/**
	 * STATE_TO_CLICK is the idle state. Clicking a card enters STATE_CLICK_TO_CHANGE_POSITION, and
	 * the avatar_await_click_first event enters STATE_CLICK_TO_REPLACE. Every completed or
	 * cancelled action returns to STATE_TO_CLICK.
	 */
	public enum ExchangeState {
		STATE_CLICK_TO_REPLACE,
		STATE_TO_CLICK,
		STATE_CLICK_TO_CHANGE_POSITION,
		STATE_EXTRA}

	private ExchangeState mState = ExchangeState.STATE_TO_CLICK;

	/**
	 * One thumbnail per slot. The array index is the figure's order in war, as passed to
	 * getAvatarFigure.
	 */
	private FriendsThumbnails mAssistants[];

	/**
	 * Each of these three arrays holds one label per slot. Each state shows at most one of the
	 * three label groups.
	 */
	private AnimButton[] mClickToChangeButtons = new AnimButton[5];
	private AnimButton[] mClickButtons = new AnimButton[5];
	private AnimButton[] mClickToChangePositionButtons = new AnimButton[5];


	/**
	 * The slot being replaced in STATE_CLICK_TO_REPLACE. The worker thread started in
	 * heroCardClicked reads it again to fetch the figure that is switched out.
	 */
	private byte mSelectedIndex = 0;

	/**
	 * The card picked first in a position swap. The avatar_await_click_return handler also uses it
	 * as the slot to fill.
	 */
	private int mClickToChangeFirstIndex = 0;
	private int mClickToChangeSecondIndex = 0;

	/**
	 * Set by any replace or swap. It is sent with the closed event in onDismiss and then cleared,
	 * so each opening reports only its own changes.
	 */
	private boolean orderChanged = false;

	/**
	 * Top-left X and Y of each of the five cards, in panel coordinates. The cards are 132 by 152,
	 * set below.
	 */
	private int ThumbnailsXY[][] = { { 23, 69 }, { 176, 69 }, { 332, 69 },
			{ 488, 69 }, { 640, 69 } };

	/**
	 * Attach order sets draw order: the background goes first, then the battle-list sprite, the
	 * close button and the cards, so each layer draws over the previous one.
	 */
	public AssistantFightSettingDown() {
		super(WIDTH, HEIGHT);
		GameContext.getGameEventDispatcher().registerListener(this);
		createBackgroundSprite();
		createSetingSprite();
		initButtons();
		initHerosInWar();
	}

	public void setAssistant(AssistantFigure assistantFigure) {
		mAssistantfFigure = assistantFigure;
	}
	/**
	 * Always builds all five slots with a blank card underneath. Only the first getHerosInWarNum
	 * slots that have a figure are filled, made visible and made touchable; the rest show just the
	 * blank card.
	 */
	private void initHerosInWar() {
		mAssistants = new FriendsThumbnails[5];
		
		int herosNum = GameContext.getUser().getHerosInWarNum();
		for (int i = 0; i < mAssistants.length; i++) {
			final Sprite blankCard = new Sprite(ThumbnailsXY[i][0],
					ThumbnailsXY[i][1],
					mResource.getTextureRegion("blankcard.png"));
			blankCard.setWidth(132f);
			blankCard.setHeight(152f);
			attachChild(blankCard);

			mAssistants[i] = new FriendsThumbnails();
			mAssistants[i].setPosition(ThumbnailsXY[i][0], ThumbnailsXY[i][1]);
			attachChild(mAssistants[i]);
			mAssistants[i].setVisible(false);

			// A final copy of the loop index, so each listener reports its own slot to
			// heroCardClicked.
			final int temp = i;
			FriendsThumbnails.FriendsThumbnailsListener mFriendsThumbnailsListener = new FriendsThumbnails.FriendsThumbnailsListener() {

				@Override
				public void onClickedFriendsThumbnails() {
					heroCardClicked(temp);
				}
			};
			mAssistants[i].setListener(mFriendsThumbnailsListener);

			Text contenText = new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.click_to_change));
			mClickToChangeButtons[i] = new AnimButton(
					contenText.getWidth() + 8, contenText.getHeight());
			mClickToChangeButtons[i].setNormalBg(UiTools.getWhiteGray3Rect(
					mClickToChangeButtons[i].getWidth(),
					mClickToChangeButtons[i].getHeight()));
			mClickToChangeButtons[i].setContent(contenText);
			// 66 is half the 132-pixel card width, so the label is centred on the card. For
			// example, a label 100 wide gets X 66 − 50 = 16.
			mClickToChangeButtons[i].setPosition(
					66f
							- mClickToChangeButtons[i].getWidth() / 2, 10);
			mAssistants[i].attachChild(mClickToChangeButtons[i]);
			mClickToChangeButtons[i].setVisible(false);

			Text contenTextTwo = new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.click));
			mClickButtons[i] = new AnimButton(
					contenTextTwo.getWidth() + 8, contenTextTwo.getHeight());
			mClickButtons[i].setNormalBg(UiTools.getWhiteGray3Rect(
					mClickButtons[i].getWidth(), mClickButtons[i].getHeight()));
			mClickButtons[i].setContent(contenTextTwo);
			mClickButtons[i].setPosition(
					66f
							- mClickButtons[i].getWidth() / 2, 10);
			mAssistants[i].attachChild(mClickButtons[i]);
			mClickButtons[i].setVisible(false);

			Text mChangePositionText = new Text(0, 0,
					ResourceFacade.font_white_22,International.getString(R.string.click_to_change_position));
			mClickToChangePositionButtons[i] = new AnimButton(
					mChangePositionText.getWidth() + 8,
					mChangePositionText.getHeight());
			mClickToChangePositionButtons[i].setNormalBg(UiTools
					.getWhiteGray3Rect(
							mClickToChangePositionButtons[i].getWidth(),
							mClickToChangePositionButtons[i].getHeight()));
			mClickToChangePositionButtons[i].setContent(mChangePositionText);
			mClickToChangePositionButtons[i].setPosition(66f
					- mClickToChangePositionButtons[i].getWidth() / 2, 10);
			mAssistants[i].attachChild(mClickToChangePositionButtons[i]);
			mClickToChangePositionButtons[i].setVisible(false);
		}

		for (int i = 0; i < herosNum; i++) {
			AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(i);
			if (avatarFigure != null) {
				mAssistants[i].setAssistantThumbnailsInfo(avatarFigure);
				// The user's own figures show total force; figures whose user ID differs from the
				// current user's show skill level instead. The same rule recurs wherever a slot's
				// figure is set.
				if (avatarFigure.getUser().getID() != GameContext.getUser().getID()) {
					mAssistants[i].setIfShowSkillLevel(true);
					mAssistants[i].setIfShowTotalForce(false);
				} else {
					mAssistants[i].setIfShowSkillLevel(false);
					mAssistants[i].setIfShowTotalForce(true);
				}
				mAssistants[i].setVisible(true);

				registerTouchArea(mAssistants[i]);
			}
		}
	}

	private void initButtons() {
		// Closing plays the close sound, shows the guide system again and starts the slide-out in
		// onDismiss.
		mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 b) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				GuideSystem.getInstance().show();
				onDismiss();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0,
				GameContext.getResourceFacade()
						.getTextureRegion("jm_close.png")));
		mCloseButton.setPosition(735, 10);
		attachChild(mCloseButton);
	}

	private void createBackgroundSprite() {
		mBackgroundSprite = UiTools.getFriendListBg();
		mBackgroundSprite.setPosition(0, 0);
		attachChild(mBackgroundSprite);
	}

	private void createSetingSprite() {

		SetingBackgroundSprite = new Sprite(
				0,
				0,
				GameContext.getResourceFacade().getTextureRegion(
						"jm_battlelist.png"));
		SetingBackgroundSprite.setPosition(13,13);
		attachChild(SetingBackgroundSprite);
	}

	/**
	 * State and cards are reset on each opening, so leftovers from an earlier opening do not carry
	 * over.
	 */
	public void show() {
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);

		UiTools.showBlackMaskOnScene(true);
		mState=ExchangeState.STATE_TO_CLICK;
		refreshHeros();
		
		// Slides the panel from Y 480 up to TOP over 0.1 seconds. The click labels appear and the
		// upper panel opens only when the slide finishes.
		IEntityModifier modifier = new MoveYModifier(0.1f, 480f, TOP);
		modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						mState=ExchangeState.STATE_TO_CLICK;
						setClickButtonsVisibility(true);
						// On the first opening, AssistantFightSettingUp is built on a new thread
						// behind the loading view, and then shown on the engine update thread. The
						// close button's touch area is registered only in that path, after the
						// upper panel exists. Later openings reuse the stored instance.
						if(mAssistantFightSettingUp == null){
							UiTools.showLoadingView(true);
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									mAssistantFightSettingUp = new AssistantFightSettingUp();
									GameContext.getEngine().runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
											mAssistantFightSettingUp.show(mScene);
											UiTools.showLoadingView(false);
											registerTouchArea(mCloseButton);
										}
									});
								}
							}).start();
						}else{
							mAssistantFightSettingUp.show(mScene);
						}
					}
				});
		// Opens the panel in a new scene, centred horizontally: X is (SCREEN_WIDTH − 800) / 2, so
		// a screen width of 800 gives 0. mScene must be set here, before the slide finishes,
		// because the finish callback shows the upper panel on it.
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine()
				.getScene(), (LRSGApplication.SCREEN_WIDTH - getWidth()) / 2f,
				0f);
		// Returning true consumes every touch on this scene that no touch area handles.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {

			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
		registerEntityModifier(modifier);

	}

	/**
	 * The upper panel is dismissed on the update thread. This panel then slides from TOP back to
	 * 480, and the clean-up runs when the slide ends.
	 */
	private void onDismiss() {
		if (mAssistantFightSettingUp != null) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mAssistantFightSettingUp.dismiss();
				}
			});
		}
		// Only in position mode is the first card still animated. Its modifiers are cleared and
		// its scale reset to 1 so it reopens at normal size.
		if (mState == ExchangeState.STATE_CLICK_TO_CHANGE_POSITION) {
			mAssistants[mClickToChangeFirstIndex].clearEntityModifiers();
			mAssistants[mClickToChangeFirstIndex].setScale(1.0f);
		}
		mState = ExchangeState.STATE_TO_CLICK;
		registerEntityModifier(new MoveYModifier(0.1f, TOP,
				480f,
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						// After the slide: the mask is hidden, the panel is parked at Y 480, the
						// previous scene is restored and all three label groups are hidden. The
						// closed event is then dispatched with orderChanged before the flag is
						// cleared.
						UiTools.showBlackMaskOnScene(false);
						setPosition(0, 480f);
						mScene.back();
						setClickToChangeButtonsVisibility(false);
						setClickButtonsVisibility(false);
						setClickToChangePositionButtonsVisibility(false);

						GameContext
								.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.assistant_fight_set_closed,
										orderChanged);
						orderChanged = false;
						AndLog.d(TAG, "CurrentGuideId:"+GuideSystem.getInstance().getCurrentGuideId());
						// After a further 0.5 seconds, a runnable is posted that checks the guide
						// system's current id against 326. If it matches, the id is set to 999 and
						// the home scene becomes current.
						registerEntityModifier(new DelayModifier(0.5f,
								new IEntityModifier.IEntityModifierListener() {

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										GameContext.getEngineRunnableDispatcher()
												.post(new Runnable() {

													@Override
													public void run() {
														if (GuideSystem
																.getInstance()
																.getCurrentGuideId() == 326) {
															GuideSystem
																	.getInstance()
																	.setCurrentGuideId(
																			999);
															GameContext
																	.setCurrentScene(GameContext.mHomeScene);
														}

													}
												});
									}
								}));

					}
				}));
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.get_new_assistant) {
			// Parameter layout for get_new_assistant: 0 coin, 1 gold, 2 whether the figure is new,
			// 4 the figure. Index 3 is not read here.
			int coin = (Integer) param[0];
			int gold = (Integer) param[1];
			boolean isNewAssistant = (Boolean) param[2];

			AssistantFigure assistantFigure = (AssistantFigure) param[4];
			AndLog.d(TAG, "   "+isNewAssistant);
			// A figure whose orderInWar is -1 changes nothing here. A new figure with an order
			// triggers a full refresh. Otherwise its skill level and experience are copied into
			// the figure already stored at that order, and only that slot is redrawn.
			if (isNewAssistant && assistantFigure.getOrderInWar() != -1) {
				refreshHeros();
			} else if (assistantFigure.getOrderInWar() != -1) {
				int order = assistantFigure.getOrderInWar();
				AssistantFigure assistantFigure2 = (AssistantFigure) GameContext
						.getUser().getAvatarFigure(order);

				assistantFigure2.setmSkillLevel(assistantFigure
						.getmSkillLevel());
				assistantFigure2.setmCurrentSkillExperence(assistantFigure
						.getmCurrentSkillExperence());
				mAssistants[order]
						.setAssistantThumbnailsInfo(assistantFigure2);
				if (assistantFigure2.getUser().getID() != GameContext.getUser()
						.getID()) {
					mAssistants[order].setIfShowSkillLevel(true);
					mAssistants[order].setIfShowTotalForce(false);
				} else {
					mAssistants[order].setIfShowSkillLevel(false);
					mAssistants[order].setIfShowTotalForce(true);
				}
				AndLog.d(TAG, "Assistant:"+assistantFigure2.getNickName()+"SkillLevel:"+assistantFigure2.getmSkillLevel()+"SkillExperence:"+assistantFigure2.getmCurrentSkillExperence());
			}
		} else if (event == GameEvent.avatar_await_click_return) {
			orderChanged = true;
			AssistantFigure assistantFigure = (AssistantFigure) param[0];
			mAssistants[mClickToChangeFirstIndex].setAssistantThumbnailsInfo(assistantFigure);
			if (assistantFigure.getUser().getID() != GameContext.getUser().getID()) {
				mAssistants[mClickToChangeFirstIndex].setIfShowSkillLevel(true);
				mAssistants[mClickToChangeFirstIndex]
						.setIfShowTotalForce(false);
			} else {
				mAssistants[mClickToChangeFirstIndex]
						.setIfShowSkillLevel(false);
				mAssistants[mClickToChangeFirstIndex].setIfShowTotalForce(true);
			}
			mAssistants[mClickToChangeFirstIndex].clearEntityModifiers();
			mState = ExchangeState.STATE_TO_CLICK;
			setClickButtonsVisibility(true);
			setClickToChangePositionButtonsVisibility(false);

		} else if (event == GameEvent.avatar_await_click_first) {
			mAssistantfFigure = (AssistantFigure) param[0];
			mState = ExchangeState.STATE_CLICK_TO_REPLACE;
			setClickButtonsVisibility(false);
			setClickToChangeButtonsVisibility(true);

		} else if (event == GameEvent.avatar_await_click_first_cancel) {

			mState = ExchangeState.STATE_TO_CLICK;
			setClickButtonsVisibility(true);
			setClickToChangeButtonsVisibility(false);
		} else if (event == GameEvent.assistant_level_down_success) {
		}
	}

	/**
	 * Handles a card click according to mState. Every branch except the refused replacement ends
	 * back in STATE_TO_CLICK.
	 */
	private void heroCardClicked(final int index) {
		if (mState == ExchangeState.STATE_CLICK_TO_REPLACE) {
			// A slot whose figure belongs to user ID 0 cannot be replaced: a toast is shown and
			// the state and labels stay as they are.
			if (mAssistants[index].getAssistantTempAvatar().getUser().getID() == 0) {
				GameContext.toast("主将不能被换下");
			}else{
				orderChanged = true;
				mSelectedIndex = (byte) index;
				mAssistants[index]
						.setAssistantThumbnailsInfo(mAssistantfFigure);
				if (mAssistantfFigure.getUser().getID() != GameContext
						.getUser().getID()) {
					mAssistants[index].setIfShowSkillLevel(true);
					mAssistants[index].setIfShowTotalForce(false);
				} else {
					mAssistants[index].setIfShowSkillLevel(false);
					mAssistants[index].setIfShowTotalForce(true);
				}
				// The event carries the figure currently stored at mSelectedIndex, read before the
				// switchOrder thread is started.
				GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.avatar_inorder_click_return,
								GameContext.getUser().getAvatarFigure(
										mSelectedIndex));
				
				// switchOrder runs on a new thread with the incoming figure and the figure found
				// at mSelectedIndex when the thread runs.
				new Thread(new Runnable() {
					public void run() {
						GameContext
						.getUser()
						.switchOrder(
								mAssistantfFigure,
								GameContext.getUser()
										.getAvatarFigure(
												mSelectedIndex));
					}
			}).start();

				setClickButtonsVisibility(true);
				setClickToChangeButtonsVisibility(false);
				mState = ExchangeState.STATE_TO_CLICK;
			}
		} else if (mState == ExchangeState.STATE_TO_CLICK) {

			// Idle click: the card gets the selected-card animation for its 132 by 152 size. It
			// becomes the first index, and every other filled slot shows the change-position
			// label.
			mAssistants[index]
					.registerEntityModifier(LRSGUtil
							.getSelectedCardEntityModifier(
									132f,
									152f));
			mClickButtons[index].setVisible(false);
			mClickToChangeFirstIndex = index;
			mState = ExchangeState.STATE_CLICK_TO_CHANGE_POSITION;
			setClickButtonsVisibility(false);
			setClickToChangePositionButtonsVisibility(true);
			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.avatar_inorder_click,
					GameContext.getUser().getAvatarFigure(index));

		} else if (mState == ExchangeState.STATE_CLICK_TO_CHANGE_POSITION) {
			// Clicking the same card again cancels: the labels reset, the animation stops, the
			// scale returns to 1 and avatar_inorder_click_cancel is dispatched.
			if (index == mClickToChangeFirstIndex) {
				setClickButtonsVisibility(true);
				setClickToChangePositionButtonsVisibility(false);
				mState = ExchangeState.STATE_TO_CLICK;
				mAssistants[mClickToChangeFirstIndex].clearEntityModifiers();
				mAssistants[mClickToChangeFirstIndex].setScale(1.0f);
				GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.avatar_inorder_click_cancel);
			} else {
				// Clicking another card swaps the two thumbnails. For example, with first 1 and
				// second 3, slot 1 shows what slot 3 held and slot 3 shows what slot 1 held. Each
				// slot's stat display follows the figure now in it.
				orderChanged = true;
				setClickToChangePositionButtonsVisibility(false);
				setClickButtonsVisibility(true);
				mAssistants[mClickToChangeFirstIndex].clearEntityModifiers();
				mAssistants[mClickToChangeFirstIndex].setScale(1.0f);
				mClickToChangeSecondIndex = index;
				final AvatarFigure fig ;
				final AvatarFigure fig2;

				fig = mAssistants[mClickToChangeFirstIndex]
						.getAssistantTempAvatar();
				fig2 = mAssistants[mClickToChangeSecondIndex]
						.getAssistantTempAvatar();
				mAssistants[mClickToChangeFirstIndex]
						.setAssistantThumbnailsInfo(fig2);
				mAssistants[mClickToChangeSecondIndex]
						.setAssistantThumbnailsInfo(fig);
				if (fig2.getUser().getID() != GameContext.getUser().getID()) {
					mAssistants[mClickToChangeFirstIndex]
							.setIfShowSkillLevel(true);
					mAssistants[mClickToChangeFirstIndex]
							.setIfShowTotalForce(false);
				} else {
					mAssistants[mClickToChangeFirstIndex]
							.setIfShowSkillLevel(false);
					mAssistants[mClickToChangeFirstIndex]
							.setIfShowTotalForce(true);
				}

				if (fig.getUser().getID() != GameContext.getUser().getID()) {
					mAssistants[mClickToChangeSecondIndex]
							.setIfShowSkillLevel(true);
					mAssistants[mClickToChangeSecondIndex]
							.setIfShowTotalForce(false);
				} else {
					mAssistants[mClickToChangeSecondIndex]
							.setIfShowSkillLevel(false);
					mAssistants[mClickToChangeSecondIndex]
							.setIfShowTotalForce(true);
				}
				

				mState = ExchangeState.STATE_TO_CLICK;
				// The swap is applied to the user's order on a new thread, using the two figures
				// captured before the thumbnails changed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						GameContext.getUser().switchOrder(fig, fig2);
					}
				}).start();
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.avatar_inorder_click_cancel);

			}
		}
	}

	/**
	 * Showing affects only the first getHerosInWarNum slots; hiding always covers all five, so
	 * nothing stays visible after the count changes.
	 */
	private void setClickButtonsVisibility(boolean visible) {
		if (visible) {
			int herosNum = GameContext.getUser().getHerosInWarNum();
			for (int i = 0; i < herosNum; i++) {
				mClickButtons[i].setVisible(true);
			}
		} else {
			for (int i = 0; i < 5; i++) {
				mClickButtons[i].setVisible(false);
			}
		}
	}

	/**
	 * Slots whose figure belongs to user ID 0 get no label, matching the refusal in
	 * heroCardClicked.
	 */
	private void setClickToChangeButtonsVisibility(boolean visible) {
		if (visible) {

			int herosNum = GameContext.getUser().getHerosInWarNum();
			
			for (int i = 0; i < herosNum; i++) {
				final int j = i;
				AvatarFigure av = GameContext.getUser().getAvatarFigure(j);
				if (av.getUser().getID() != 0) {
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							// Detaching and reattaching on the update thread moves the label to
							// the end of the card's children, so it draws above content the
							// thumbnail added later.
							mClickToChangeButtons[j].detachSelf();
							mAssistants[j].attachChild(mClickToChangeButtons[j]);
							mClickToChangeButtons[j].setVisible(true);
						}
					});

				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				mClickToChangeButtons[i].setVisible(false);
			}
		}
	}

	/**
	 * Every filled slot except the first-picked card gets a label, since the first card is the one
	 * being moved.
	 */
	private void setClickToChangePositionButtonsVisibility(boolean visible) {
		if (visible) {
			int herosNum = GameContext.getUser().getHerosInWarNum();
			for (int i = 0; i < herosNum; i++) {
				final int j = i;
				if (j != mClickToChangeFirstIndex) {
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							mClickToChangePositionButtons[j].detachSelf();
							mAssistants[j]
									.attachChild(mClickToChangePositionButtons[j]);
							mClickToChangePositionButtons[j].setVisible(true);
						}
					});

				}
			}
		} else {
			for (int i = 0; i < 5; i++) {
				mClickToChangePositionButtons[i].setVisible(false);
			}
		}
	}

	/**
	 * Reloads the first getHerosInWarNum slots from the user's current figures with the same
	 * display rules used in the constructor. Each filled slot becomes visible and touchable.
	 */
	private void refreshHeros() {
		int herosNum = GameContext.getUser().getHerosInWarNum();
		for (int i = 0; i < herosNum; i++) {
			AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure(i);
			if (avatarFigure != null) {
				mAssistants[i].setAssistantThumbnailsInfo(avatarFigure);
				if (avatarFigure.getUser().getID() != GameContext.getUser().getID()) {
					mAssistants[i].setIfShowSkillLevel(true);
					mAssistants[i].setIfShowTotalForce(false);
				} else {
					mAssistants[i].setIfShowSkillLevel(false);
					mAssistants[i].setIfShowTotalForce(true);
				}
				mAssistants[i].setVisible(true);

				registerTouchArea(mAssistants[i]);
			}
		}
	}
}
