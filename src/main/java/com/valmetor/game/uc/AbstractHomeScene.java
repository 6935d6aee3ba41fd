/*
 * Builds the shared home scene in steps. The constructor adds only the background and fills
 * buildingSizes. initPreviewAvatar creates the six buildings through createBuildingSprite and
 * places the avatar over them. initButtons adds the bottom buttons and applies the level locks,
 * and initNetStateText adds the offline notice. openButtonByLevel, setAdditionalButtonsVisibility
 * and setEmailContent need initButtons to have run, or they throw NullPointerException. Every
 * piece is both attached and registered as a touch area.
 */
package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.GameScene;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.building.BackgroundSprite;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.OpenUpButton;
import com.valmetor.game.uc.ui.main.GameResourcePanel;

import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * What the player's own home (HomeScene) and a friend's home (FriendHomeScene) share: the
 * background, the six buildings, the preview avatar of mUser and the bottom buttons. Each building,
 * the avatar's touch and each button's click are handed to the subclass hooks. The player's own
 * home (isSelf) also gets the resource bar and the feature menu.
 */
public abstract class AbstractHomeScene extends GameScene {
	/** Same gates as the hooks: FriendHomeScene.doBtnEmailClick and HomeScene.doFriendsIconClick. */
	private static final int EMAIL_OPEN_LEVEL = 5;
	/**
	 * These levels only set alpha here; clicks still reach the hooks at any level.
	 */
	private static final int FRIENDS_OPEN_LEVEL = 11;

	/**
	 * Back to front. The index is the sequence HomeScene uses for mBuildings: 0 city wall, 1
	 * barrack, 2 bank, 3 peach garden, 4 farm, 5 market.
	 */
	private static final BuildingType[] BUILDING_ORDER = { BuildingType.citywall, BuildingType.barrack,
			BuildingType.bank, BuildingType.peachGarden, BuildingType.farm, BuildingType.market };

	/**
	 * x, y, width, height in BUILDING_ORDER. Each size centres the building's 130x130 touch area
	 * (BuildingSprite.TOUCH_AREA_POSITION). Barrack, bank and farm put that touch area on the
	 * guide's rectangles (676,173), (357,112) and (494,342); the peach garden sits to the farm as
	 * their harvest numbers in HomeScene do.
	 */
	private static final float[][] BUILDING_BOUNDS = {
			{ 150, 20, 188, 154 },
			{ 646, 150, 190, 176 },
			{ 315, 102, 214, 150 },
			{ 454, 189, 208, 162 },
			{ 455, 326, 208, 162 },
			{ 600, 280, 210, 174 } };

	/** Centres the 360x260 avatar on the guide's avatar rectangle (61,118,235,272). */
	private static final float[] AVATAR_POSITION = { -2, 124 };

	/** Bottom row, after the task icon at (6, 394), 88 apart like the guide's rectangles. */
	private static final float BUTTON_Y = 394;
	private static final float FRIENDS_BUTTON_X = 94;
	private static final float EMAIL_BUTTON_X = 182;
	private static final float SCREEN_CAPTURE_BUTTON_X = 270;

	/**
	 * The owner of the home shown; its avatar figure is drawn by mPreviewAvatarSprite.
	 */
	protected User mUser;
	/**
	 * When true, initButtons casts this to HomeScene, so only a HomeScene may pass true.
	 */
	private final boolean mIsSelf;

	/**
	 * Aliases into mBuildings, set by initPreviewAvatar and null until then.
	 */
	public AndviewContainer mFarm;
	public AndviewContainer mBank;
	public AndviewContainer mBarrack;
	public AndviewContainer mMarket;
	public AndviewContainer mCityWall;
	public AndviewContainer mPeachGarden;
	/**
	 * Indexed as BUILDING_ORDER.
	 */
	protected AndviewContainer[] mBuildings = new AndviewContainer[BUILDING_ORDER.length];
	/**
	 * Width and height per building type, filled in the constructor so they exist before any
	 * building sprite does.
	 */
	protected Map<BuildingType, float[]> buildingSizes = new HashMap<BuildingType, float[]>();

	protected PreviewAvatarSprite mPreviewAvatarSprite;
	protected Text mNetStateText;
	protected AndButton3 mNetStateTextTouchArea;
	/** Time of the last touch on this scene. */
	protected long noTouchTime1 = System.currentTimeMillis();

	private BackgroundSprite mBackground;
	protected GameResourcePanel mGameResourcePanel;
	private OpenUpButton mOpenUpButton;
	private AnimButton mFriendsButton;
	private AnimButton mEmailButton;
	private AnimButton mScreenCaptureButton;
	private Sprite mNewEmailSprite;

	/**
	 * Only the background is built here. The buildings come in initPreviewAvatar, because the
	 * subclasses' createBuildingSprite reads fields they set after this constructor.
	 */
	public AbstractHomeScene(User user, boolean isSelf) {
		mUser = user;
		mIsSelf = isSelf;
		for (int i = 0; i < BUILDING_ORDER.length; i++) {
			// Example: the barrack at index 1 gets {190, 176}.
			buildingSizes.put(BUILDING_ORDER[i], new float[] { BUILDING_BOUNDS[i][2], BUILDING_BOUNDS[i][3] });
		}
		mBackground = new BackgroundSprite();
		// Attached first, so everything added later is drawn over it.
		attachChild(mBackground);
	}

	abstract AndviewContainer.TouchEventListener getAvatarTouchListener();

	abstract AndviewContainer createBuildingSprite(BuildingType type);

	abstract void doBtnEmailClick();

	abstract void doScreenCaptureClick();

	abstract void doFriendsIconClick();

	public abstract void doTaskIconClick();

	public BackgroundSprite getBackGround() {
		return mBackground;
	}

	/** The buildings, then mUser's avatar on top of them; a touch on the avatar goes to the hook. */
	void initPreviewAvatar() {
		for (int i = 0; i < BUILDING_ORDER.length; i++) {
			// createBuildingSprite must not return null, or setPosition throws.
			mBuildings[i] = createBuildingSprite(BUILDING_ORDER[i]);
			mBuildings[i].setPosition(BUILDING_BOUNDS[i][0], BUILDING_BOUNDS[i][1]);
			attachChild(mBuildings[i]);
			registerTouchArea(mBuildings[i]);
		}
		// These indexes must stay in step with BUILDING_ORDER.
		mCityWall = mBuildings[0];
		mBarrack = mBuildings[1];
		mBank = mBuildings[2];
		mPeachGarden = mBuildings[3];
		mFarm = mBuildings[4];
		mMarket = mBuildings[5];

		mPreviewAvatarSprite = new PreviewAvatarSprite(mUser.getAvatarFigure());
		mPreviewAvatarSprite.setPosition(AVATAR_POSITION[0], AVATAR_POSITION[1]);
		mPreviewAvatarSprite.setTouchEventListener(getAvatarTouchListener());
		// Attached after the buildings, so the avatar draws over them.
		attachChild(mPreviewAvatarSprite);
		registerTouchArea(mPreviewAvatarSprite);
	}

	/**
	 * The friends, email and screen-capture buttons. The player's own home also gets the resource
	 * bar and the feature menu from HomeScene.createOpenUpButton.
	 */
	void initButtons() {
		if (mIsSelf) {
			mGameResourcePanel = new GameResourcePanel();
			// Below HomeScene's top row (the ExpProgressBar down to y 96, the activity buttons to
			// 83), so each item takes its own taps and theirs stay with them.
			mGameResourcePanel.setPosition(0, 90);
			attachChild(mGameResourcePanel);
			registerTouchArea(mGameResourcePanel);

			// Throws ClassCastException if a scene other than HomeScene was built with isSelf
			// true.
			mOpenUpButton = ((HomeScene) this).createOpenUpButton();
			attachChild(mOpenUpButton);
			registerTouchArea(mOpenUpButton);
		}

		Sprite friendsBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
		// The button takes its size from its background sprite.
		mFriendsButton = new AnimButton(friendsBg.getWidth(), friendsBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Cleared by doFriendsIconClick while the list is loading.
				if (GameContext.isCanClickFriendIcon) {
					doFriendsIconClick();
				}
			}
		};
		mFriendsButton.setNormalBg(friendsBg);
		mFriendsButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb038.png")));
		mFriendsButton.setPosition(FRIENDS_BUTTON_X, BUTTON_Y);
		attachChild(mFriendsButton);
		registerTouchArea(mFriendsButton);

		Sprite emailBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
		mEmailButton = new AnimButton(emailBg.getWidth(), emailBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				doBtnEmailClick();
			}
		};
		mEmailButton.setNormalBg(emailBg);
		mEmailButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("home_email.png")));
		// The new-mail mark sits in the top right corner, as on the mail scene's tabs.
		mNewEmailSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("notify.png"));
		// Example: a 60-wide button and a 20-wide mark put the mark at x 40.
		mNewEmailSprite.setPosition(mEmailButton.getWidth() - mNewEmailSprite.getWidth(), 0);
		// Hidden until setEmailContent(true).
		mNewEmailSprite.setVisible(false);
		mEmailButton.attachChild(mNewEmailSprite);
		mEmailButton.setPosition(EMAIL_BUTTON_X, BUTTON_Y);
		attachChild(mEmailButton);
		registerTouchArea(mEmailButton);

		Sprite screenCaptureBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb015.png"));
		mScreenCaptureButton = new AnimButton(screenCaptureBg.getWidth(), screenCaptureBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				doScreenCaptureClick();
			}
		};
		mScreenCaptureButton.setNormalBg(screenCaptureBg);
		mScreenCaptureButton.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
				"home_capture.png")));
		mScreenCaptureButton.setPosition(SCREEN_CAPTURE_BUTTON_X, BUTTON_Y);
		attachChild(mScreenCaptureButton);
		registerTouchArea(mScreenCaptureButton);

		// Applies the level locks now that the buttons exist; it can be called again after a level
		// change.
		openButtonByLevel();
	}

	/** A locked button is drawn at half alpha, like HomeScene's own buttons. */
	void openButtonByLevel() {
		// Reads the logged-in player's level, not mUser's, so a friend's home is dimmed by the
		// viewer's level.
		int level = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
		// Example: level 7 leaves email at 1 and friends at 0.5, since 7 is at least 5 but below
		// 11.
		float emailAlpha = level >= EMAIL_OPEN_LEVEL ? 1f : 0.5f;
		// Both the icon and the button get the alpha.
		mEmailButton.getContent().setAlpha(emailAlpha);
		mEmailButton.setAlpha(emailAlpha);
		float friendsAlpha = level >= FRIENDS_OPEN_LEVEL ? 1f : 0.5f;
		mFriendsButton.getContent().setAlpha(friendsAlpha);
		mFriendsButton.setAlpha(friendsAlpha);
		// Null in a friend's home, where initButtons made no menu.
		if (mOpenUpButton != null) {
			mOpenUpButton.openButtonByLevel();
		}
	}

	/** Hides or shows the buttons of initButtons; a hidden button takes no touch. */
	void setAdditionalButtonsVisibility(boolean isShow) {
		mFriendsButton.setVisible(isShow);
		mEmailButton.setVisible(isShow);
		mScreenCaptureButton.setVisible(isShow);
		if (mOpenUpButton != null) {
			mOpenUpButton.setVisible(isShow);
		}
	}

	/** Shows or hides the new-mail mark on the email button. */
	void setEmailContent(boolean hasNewMail) {
		mNewEmailSprite.setVisible(hasNewMail);
	}

	/** Shown while the client is not connected; a tap opens the reconnect dialog. */
	void initNetStateText() {
		mNetStateText = new Text(0, 0, ResourceFacade.font_white_22, "离线状态");
		// Centred on x 400: a 120-wide text starts at 340.
		mNetStateText.setPosition(400 - mNetStateText.getWidth() / 2, 60);
		// A button the text's size, laid over it, takes the tap.
		mNetStateTextTouchArea = new AndButton3(mNetStateText.getWidth(), mNetStateText.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				GameContext.showNetWorkConnectionDialog();
			}
		};
		mNetStateTextTouchArea.setPosition(mNetStateText.getX(), mNetStateText.getY());
		attachChild(mNetStateText);
		attachChild(mNetStateTextTouchArea);
		// The connection state is read once here; nothing in this class updates it later.
		boolean offline = !GameContext.getClient().isConnected();
		mNetStateText.setVisible(offline);
		if (offline) {
			// Registered only when offline, so the hidden text takes no taps.
			registerTouchArea(mNetStateTextTouchArea);
		}
	}

	@Override
	public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		// Stamped before dispatch, so every touch counts, even one no area takes.
		noTouchTime1 = System.currentTimeMillis();
		return super.onSceneTouchEvent(pSceneTouchEvent);
	}
}
