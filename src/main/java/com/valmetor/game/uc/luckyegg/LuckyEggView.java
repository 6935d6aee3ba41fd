/*
 * Runs a lucky-egg draw screen. The player picks one of three draw kinds, held in mEggType, pulls
 * the handle, watches shake animations and sends a lucky_egg_award_egg request. A single-draw
 * reply generates and stores one equip, drops an award egg and then reveals the equip with a light
 * burst. A ten-draw reply (type 2) is handed to a TenPumpingResult view attached to the engine
 * scene. The isDoingLottery flag is shared by every button handler and network callback, and
 * mEggType picks which of two twin sprite sets (gray or gold) the animations and clearAllModifier
 * act on. A second request fills the announcement list, and game_resource_update events refresh
 * the currency counter.
 */
package com.valmetor.game.uc.luckyegg;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideFactory;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.RotationAtModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.particle.ParticleSystem;
import org.anddev.andengine.entity.particle.emitter.CircleOutlineParticleEmitter;
import org.anddev.andengine.entity.particle.initializer.AlphaInitializer;
import org.anddev.andengine.entity.particle.initializer.VelocityInitializer;
import org.anddev.andengine.entity.particle.modifier.AlphaModifier;
import org.anddev.andengine.entity.particle.modifier.ExpireModifier;
import org.anddev.andengine.entity.particle.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Registers itself as a game event listener in the constructor. During a draw the prize button is
 * detached and the handle's touch area is unregistered. The award-egg finish listener, a non-zero
 * result code, a failed send, a NotConnectedException or setIsDoingLottory(false) put them back.
 */
public class LuckyEggView extends AndviewContainer implements GameEventListener {
	/**
	 * Log tag passed to AndLog by this view's debug output.
	 */
	private static final String TAG = "LuckyEggScene";
	// not show in announcement;
	private static final int NOTSHOW_IN_ANNOUNCEMENT = 0;
	// show in announcement
	private static final int SHOW_IN_ANNOUNCEMENT = 1;

	// egg positions in the box
	private static final int[][] EGG_POSITION = { { 325, 250 }, { 360, 250 },
			{ 395, 250 }, { 430, 250 } };

	/**
	 * Thumbnail of the last equip won by a single draw. Each single-draw response replaces it,
	 * placed over the blank card at (74, 87). It is attached only when the award egg animation
	 * finishes.
	 */
	private EquippedThumbnails mEquippedThumbnails;
	// the grey background
	private Sprite mGrayEggBackground;
	// the gold background
	private Sprite mGoldEggBackground;

	// the sprite in the stage
	private Sprite mAwardGrayEggSprite;
	/**
	 * Award eggs drop out of the box at the end of a single draw: the gray one for type 0, the
	 * gold one otherwise. Both start hidden at scale 0.7, with x = 420 - width/2 and y = 300.
	 */
	private Sprite mAwardGoldEggSprite;

	// the light effect behind the won equip
	private Sprite lightSprite;

	// top grey egg
	private Sprite mTopGrayEggSprite;
	// top gold egg
	private Sprite mTopGoldEggSprite;

	// 4 grey eggs
	private Sprite[] mGrayEggSprites = new Sprite[4];
	// 4 gold eggs
	private Sprite[] mGoldEggSprites = new Sprite[4];
	// the egg box
	private Sprite mEggBoxSprite;
	/**
	 * Pulled-handle images, attached as children of mEggBoxSprite, so their (195, 212) position is
	 * relative to the box. The handle click shows the one matching mEggType, and clearAllModifier
	 * hides it again.
	 */
	private Sprite handleGrayDownSprite;
	/**
	 * Gold counterpart of handleGrayDownSprite, shown during draws of type 1 or 2.
	 */
	private Sprite handleGoldDownSprite;
	// the two handles belonging to different buttons
	private Sprite handleGoldUpSprite;
	/**
	 * The two resting-handle images swapped into handleButton's normal background: gray for type
	 * 0, gold for types 1 and 2.
	 */
	private Sprite handleGrayUpSprite;

	// handle button to control their states
	private AnimButton handleButton;
	/**
	 * Currency counter, shown with a cap of 999. For example, a zmoney of 1234 displays as 999,
	 * both here and in onEvent.
	 */
	private NumberEntity mNumberEntity;
	// prize button to show prize
	private AnimButton mPrizeShowButton;
	// the bar under the egg box
	private Sprite mBarSprite;
	// text
	private Text mNormalText;
	// text
	private Text mExtremeText;
	// text
	private Text mTenPumpingText;

	/**
	 * Egg icons drawn over the three kind buttons. The selected kind's icon sits 8 px higher than
	 * the other two, which get the extra +8f in their y formula.
	 */
	private Sprite mNormalEggSprite;
	/**
	 * Icon over the extreme button, which sits at mButtonPosition[1].
	 */
	private Sprite mExtremeEggSprite;
	/**
	 * Icon over the ten-draw button. The ten-draw pulse animation scales it together with the
	 * button and its cost label.
	 */
	private Sprite mTenPumpingEggSprite;
	/**
	 * Selected draw kind: 0 is normal with the gray set and a cost of 1, 1 is extreme with the
	 * gold set and a cost of 5, and 2 is the ten draw with the gold set and a cost of 50. The
	 * handle checks these costs, and the response handler deducts them.
	 */
	private int mEggType = 0;

	/**
	 * Cost labels placed 64 px below each kind button's top. The selection handlers show only the
	 * label of the current kind.
	 */
	private Sprite mCostZOneSprite;
	private Sprite mCostZFiveSprite;
	/**
	 * Cost label for the ten draw, also pulsed by the zoom animation.
	 */
	private Sprite mCostZFiftySprite;

	// ListView Messages
	private Message message;
	/**
	 * Messages parsed from the get_message response. The parse loop only appends to it, and the
	 * display loop then turns every entry into a list item.
	 */
	private ArrayList<Message> msgList = new ArrayList<Message>();
	/**
	 * Announcement flag read from field 11 of a single-draw response. A background thread compares
	 * it with SHOW_IN_ANNOUNCEMENT two seconds later to decide whether to add the win to the list.
	 */
	private byte isShowAnnouncement = NOTSHOW_IN_ANNOUNCEMENT;
	/**
	 * Backing list shared with every MsgListViewAdapter built here. New wins are inserted at index
	 * 0 so they appear first, and server messages are appended in the order received.
	 */
	private ArrayList<MsgListViewItem> mViews = new ArrayList<MsgListViewItem>();

	/**
	 * Null until the get_message response succeeds. The announcement threads still add their items
	 * to mViews while it is null, so those items appear once the list is built over mViews.
	 */
	private AndListView mMsgListView;
	/**
	 * Sparkle effect attached to the handle. A draw start detaches it, and onManagedUpdate
	 * re-attaches it every 6 seconds.
	 */
	private ParticleSystem particleSystem1;
	// the ten pumping button
	private AndButton3 mTenPumpingButton;
	// whether now is being lotteried
	private boolean isDoingLottery = false;
	// whether the award is showing
	// 是否显示奖项
	private boolean isShowAward = false;
	// 是否可以点击购买z币
	private boolean isCanBuyZMoney = true;

	// button position
	private int[][] mButtonPosition = { { 525, 64 }, { 651, 64 },
			{ 604, 179 } };

	/**
	 * The order of calls matters: initButtons creates mPrizeShowButton and the cost sprites, and
	 * initEggBox creates the handle and egg sets that the button handlers use. Attaching the prize
	 * button last adds it after the egg box, so it is drawn over the box.
	 */
	public LuckyEggView() {
		// Registers for game events so that game_resource_update reaches onEvent and refreshes the
		// counter.
		GameContext.getGameEventDispatcher().registerListener(this);
		// set the background
		initBackground();
		// create the three buttons
		initButtons();
		// init the egg box
		initEggBox();
		// init the message listView
		initMsgListView();
		// The prize button is a 219x327 touch area at (305, 98), laid over the egg box. A tap on
		// the box area opens the award display.
		this.attachChild(mPrizeShowButton); // show the button
		this.registerTouchArea(mPrizeShowButton);
	}

	/**
	 * Wall-clock base for the 6-second particle restart in onManagedUpdate. It is reset each time
	 * the restart fires.
	 */
	private long startTime = System.currentTimeMillis();

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		super.doDraw(pGL, pCamera);
	}

	/**
	 * Handles only game_resource_update. It re-reads GameContext.zmoney with the 999 cap and plays
	 * a pop around the counter's center: scale 0.9 to 1.3 in 0.2 s, then 1.3 to 1.0 in 0.2 s. This
	 * view dispatches the event itself after deducting a draw's cost.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.game_resource_update) {

			// Same cap as initBackground: any balance of 999 or more displays as 999.
			mNumberEntity.setNumber(NumberEntity.Color.blue,
					(GameContext.zmoney < 999) ? GameContext.zmoney : 999);
			mNumberEntity
					.registerEntityModifier(new SequenceEntityModifier(

							new ScaleAtModifier(0.2f, 0.9f, 1.3f, mNumberEntity
									.getWidth() / 2f, mNumberEntity.getHeight() / 2f),

							new ScaleAtModifier(0.2f, 1.3f, 1.0f, mNumberEntity
									.getWidth() / 2f, mNumberEntity.getHeight() / 2f)));

		}
	}

	/**
	 * Runs every frame. Once 6000 ms of wall-clock time have passed, it detaches the particle
	 * system and re-attaches it to handleButton, which restarts the emitter. This happens whether
	 * or not a draw is in progress, so the sparkle can reappear during a draw.
	 */
	@Override
	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Measured with System.currentTimeMillis rather than by summing pSecondsElapsed.
		if ((System.currentTimeMillis() - startTime) >= 6000) {
			// remove the particle system
			if (particleSystem1.hasParent()) {
				// Detaching first means the re-attach below never adds the particle system while
				// it still has a parent.
				particleSystem1.detachSelf();
			}
			// attach the particle system again
			handleButton.attachChild(particleSystem1);
			// Restarting the window from now gives a restart roughly every 6 s, at most one frame
			// late.
			startTime = System.currentTimeMillis();
		}
	}

	/**
	 * True starts a looping pulse on the ten-draw button, its cost label and its egg icon. Each
	 * pulse scales 1.0 to 0.8 to 1.0 around the sprite's center, 0.2 s per leg. False stops the
	 * pulse and restores scale 1. getAwardEggFromServer calls it with false before a ten draw.
	 */
	private void setTenPumpingButtonZooming(boolean isZoom) {
		if (isZoom) {

			// LoopEntityModifier with no count repeats the 0.4 s sequence until
			// clearEntityModifiers removes it.
			IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
					new SequenceEntityModifier(
							new ScaleAtModifier(0.2f, 1.0f, 0.8f,
									mTenPumpingButton.getWidth() / 2f,
									mTenPumpingButton.getHeight() / 2f),
							new ScaleAtModifier(0.2f, 0.8f, 1.0f,
									mTenPumpingButton.getWidth() / 2f,
									mTenPumpingButton.getHeight() / 2f)));

			mTenPumpingButton.registerEntityModifier(mPrizeBoxEnableModifier);

			IEntityModifier modifier01 = new LoopEntityModifier(
					new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1.0f,
							0.8f, mCostZFiftySprite.getWidth() / 2f,
							mCostZFiftySprite.getHeight() / 2f),
							new ScaleAtModifier(0.2f, 0.8f, 1.0f,
									mCostZFiftySprite.getWidth() / 2f,
									mCostZFiftySprite.getHeight() / 2f)));
			mCostZFiftySprite.registerEntityModifier(modifier01);

			IEntityModifier modifier02 = new LoopEntityModifier(
					new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1.0f,
							0.8f, mTenPumpingEggSprite.getWidth() / 2f,
							mTenPumpingEggSprite.getHeight() / 2f),
							new ScaleAtModifier(0.2f, 0.8f, 1.0f,
									mTenPumpingEggSprite.getWidth() / 2f,
									mTenPumpingEggSprite.getHeight() / 2f)));
			mTenPumpingEggSprite.registerEntityModifier(modifier02);

		} else {

			// Clearing modifiers leaves the button at whatever mid-pulse scale it had, so the
			// scale center and scale are set back to 1.0 explicitly.
			mTenPumpingButton.clearEntityModifiers();
			mTenPumpingButton.setScaleCenter(
					mTenPumpingButton.getWidth() / 2f,
					mTenPumpingButton.getHeight() / 2f);
			mTenPumpingButton.setScale(1.0f);

			// The cost label gets the same reset as the button, so all three pulsing entities end
			// at full size.
			mCostZFiftySprite.clearEntityModifiers();
			mCostZFiftySprite.setScaleCenter(
					mCostZFiftySprite.getWidth() / 2f,
					mCostZFiftySprite.getHeight() / 2f);
			mCostZFiftySprite.setScale(1.0f);

			mTenPumpingEggSprite.clearEntityModifiers();
			mTenPumpingEggSprite.setScaleCenter(
					mTenPumpingEggSprite.getWidth() / 2f,
					mTenPumpingEggSprite.getHeight() / 2f);
			mTenPumpingEggSprite.setScale(1.0f);
		}
	}

	/**
	 * Public entry that selects the ten-draw kind: it optionally starts or stops the pulse, then
	 * applies the same state as the ten-draw button's click. Unlike the click, it plays no sound
	 * and does not check isDoingLottery.
	 */
	public void goTenPumpingViewFromStage(boolean needZoom) {
		if (needZoom) {

			IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
					new SequenceEntityModifier(
							new ScaleAtModifier(0.2f, 1.0f, 0.8f,
									mTenPumpingButton.getWidth() / 2f,
									mTenPumpingButton.getHeight() / 2f),
							new ScaleAtModifier(0.2f, 0.8f, 1.0f,
									mTenPumpingButton.getWidth() / 2f,
									mTenPumpingButton.getHeight() / 2f)));

			mTenPumpingButton.registerEntityModifier(mPrizeBoxEnableModifier);

			IEntityModifier modifier01 = new LoopEntityModifier(
					new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1.0f,
							0.8f, mCostZFiftySprite.getWidth() / 2f,
							mCostZFiftySprite.getHeight() / 2f),
							new ScaleAtModifier(0.2f, 0.8f, 1.0f,
									mCostZFiftySprite.getWidth() / 2f,
									mCostZFiftySprite.getHeight() / 2f)));
			mCostZFiftySprite.registerEntityModifier(modifier01);

			IEntityModifier modifier02 = new LoopEntityModifier(
					new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1.0f,
							0.8f, mTenPumpingEggSprite.getWidth() / 2f,
							mTenPumpingEggSprite.getHeight() / 2f),
							new ScaleAtModifier(0.2f, 0.8f, 1.0f,
									mTenPumpingEggSprite.getWidth() / 2f,
									mTenPumpingEggSprite.getHeight() / 2f)));
			mTenPumpingEggSprite.registerEntityModifier(modifier02);

		} else {

			mTenPumpingButton.clearEntityModifiers();
			mTenPumpingButton.setScaleCenter(
					mTenPumpingButton.getWidth() / 2f,
					mTenPumpingButton.getHeight() / 2f);
			mTenPumpingButton.setScale(1.0f);

			mCostZFiftySprite.clearEntityModifiers();
			mCostZFiftySprite.setScaleCenter(
					mCostZFiftySprite.getWidth() / 2f,
					mCostZFiftySprite.getHeight() / 2f);
			mCostZFiftySprite.setScale(1.0f);

			mTenPumpingEggSprite.clearEntityModifiers();
			mTenPumpingEggSprite.setScaleCenter(
					mTenPumpingEggSprite.getWidth() / 2f,
					mTenPumpingEggSprite.getHeight() / 2f);
			mTenPumpingEggSprite.setScale(1.0f);
		}

		mNormalText.setVisible(false);
		mExtremeText.setVisible(false);
		mTenPumpingText.setVisible(true);
		// mEggType must be 2 before clearAllModifier runs below, because that method resets only
		// the sprite set chosen by mEggType, here the gold set.
		mEggType = 2;

		mCostZOneSprite.setVisible(false);
		mCostZFiveSprite.setVisible(false);
		mCostZFiftySprite.setVisible(true);

		// The offsets 57 and 53 from a button's top-left give the icon's center. Unselected icons
		// get +8f on y. For example, with the extreme button at (651, 64) and a 40x40 icon: x =
		// 651 + 57 - 20 = 688, y = 64 + 53 - 20 + 8 = 105.
		mExtremeEggSprite.setPosition(mButtonPosition[1][0] + 57
				- mExtremeEggSprite.getWidth() / 2,
				mButtonPosition[1][1] + 53 - mExtremeEggSprite.getHeight() / 2
						+ 8f);
		mNormalEggSprite.setPosition(mButtonPosition[0][0] + 57
				- mNormalEggSprite.getWidth() / 2,
				mButtonPosition[0][1] + 53 - mNormalEggSprite.getHeight() / 2
						+ 8f);
		// The selected ten-draw icon omits the +8f, so it sits 8 px higher than the other two.
		mTenPumpingEggSprite.setPosition(mButtonPosition[2][0] + 57
				- mTenPumpingEggSprite.getWidth() / 2,
				mButtonPosition[2][1] + 53 - mTenPumpingEggSprite.getHeight()
						/ 2);

		// The ten draw uses the gold handle, box top, background and eggs.
		handleButton.setNormalBg(handleGoldUpSprite);
		mTopGoldEggSprite.setVisible(true);
		mTopGrayEggSprite.setVisible(false);
		mGrayEggBackground.setVisible(false);
		mGoldEggBackground.setVisible(true);
		for (int i = 0; i < mGrayEggSprites.length; i++) {
			mGrayEggSprites[i].setVisible(false);
		}
		for (int i = 0; i < mGoldEggSprites.length; i++) {
			mGoldEggSprites[i].setVisible(true);
		}
		// Returns the gray award egg to its start spot, x = 420 - width/2 and y = 300, and hides
		// it, so no type-0 prize stays on screen under the gold set.
		mAwardGrayEggSprite.setPosition(400 - mAwardGrayEggSprite.getWidth()
				/ 2 + 20, 300);
		mAwardGrayEggSprite.setVisible(false);

		// 清除所有的modifier
		clearAllModifier();
		// Shows the guide after the kind switch.
		GuideSystem.getInstance().show();
	}

	/**
	 * Builds the fixed left panel, the announcement header and the currency counter. lightSprite
	 * is created and positioned here but not attached; the award reveal attaches it.
	 */
	private void initBackground() {
		Sprite yellowBg = new Sprite(380, 365, GameContext.getResourceFacade()
				.getTextureRegion("xy_back.png"));
		this.attachChild(yellowBg);

		AndviewContainer mBlackGrayBg = UiTools
				.getBlackGrayRect(240, 389);
		mBlackGrayBg.setPosition(20, 72);
		this.attachChild(mBlackGrayBg);

		Sprite mBlankCard = new Sprite(74, 87, GameContext
				.getResourceFacade().getTextureRegion("blankcard.png"));
		this.attachChild(mBlankCard);
		lightSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("light.png"));
		// y centers the light vertically on the blank card. x is half the card's width plus half
		// the light's width, minus 5.
		lightSprite.setPosition(mBlankCard.getWidth() / 2
				+ lightSprite.getWidth() / 2 - 5, mBlankCard.getY()
				+ mBlankCard.getHeight() / 2 - lightSprite.getHeight() / 2);
		Sprite mGrayEgg = new Sprite(103, 121, GameContext
				.getResourceFacade().getTextureRegion("xy_egg_gray.png"));
		this.attachChild(mGrayEgg);

		Sprite mLineSprite = new Sprite(23, 251,
				GameContext.getResourceFacade().getTextureRegion("xy_line.png"));
		// The divider texture is stretched to 233 px to span the 240-wide dark panel that starts
		// at x = 20.
		mLineSprite.setWidth(233);
		this.attachChild(mLineSprite);

		Sprite mTrumpetSprite = new Sprite(34, 255, GameContext
				.getResourceFacade().getTextureRegion("xy_trumpet.png"));
		this.attachChild(mTrumpetSprite);

		Text mSystemAnnouncementText = new Text(61, 255,
				ResourceFacade.font_yellow_22,
				International.getString(R.string.lucky_egg_announcement));
		this.attachChild(mSystemAnnouncementText);

		Sprite mChipSprite = new Sprite(606, 356,
				GameContext.getResourceFacade().getTextureRegion("xy_chip.png"));
		this.attachChild(mChipSprite);

		// Capped at 999 before building the counter, the same cap onEvent applies later.
		int zMoney = GameContext.zmoney;
		if (zMoney >= 999) {
			zMoney = 999;
		}
		mNumberEntity = new NumberEntity(NumberEntity.Color.blue, zMoney, false);

		// The counter sits 3 px right of the chip icon and is centered on the icon's vertical
		// middle.
		mNumberEntity.setPosition(
				mChipSprite.getX() + mChipSprite.getWidth() + 3f, mChipSprite
						.getY()
						+ mChipSprite.getHeight() / 2 - mNumberEntity.getHeight()
						/ 2);
		this.attachChild(mNumberEntity);
	}

	/**
	 * Creates the three kind buttons, their icons and cost labels, the buy-currency button and the
	 * prize button. It does not attach the prize button; the constructor does that after the egg
	 * box exists.
	 */
	private void initButtons() {
		Sprite mGrayStarSprite = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("xy_gray01.png"));
		AndButton3 mNormalEggButton = new AndButton3(
				mGrayStarSprite.getWidth(), mGrayStarSprite.getHeight()) {
			// Selects the normal kind, switching every visible piece to the gray set. While a draw
			// is running it only shows a toast saying a draw is in progress.
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (!isDoingLottery) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					mNormalText.setVisible(true);
					mExtremeText.setVisible(false);
					mTenPumpingText.setVisible(false);
					// Setting mEggType to 0 before the clearAllModifier call below makes that call
					// reset the gray set.
					mEggType = 0;
					mCostZFiveSprite.setVisible(false);
					mCostZOneSprite.setVisible(true);
					mCostZFiftySprite.setVisible(false);

					// The selected normal icon uses button y + 22 rather than the centered formula
					// the other kinds use.
					mNormalEggSprite.setPosition(mButtonPosition[0][0] + 57
							- mNormalEggSprite.getWidth() / 2,
							mButtonPosition[0][1] + 22);
					mExtremeEggSprite.setPosition(mButtonPosition[1][0] + 57
							- mExtremeEggSprite.getWidth() / 2,
							mButtonPosition[1][1] + 53
									- mExtremeEggSprite.getHeight() / 2 + 8f);
					mTenPumpingEggSprite.setPosition(mButtonPosition[2][0] + 57
							- mTenPumpingEggSprite.getWidth() / 2,
							mButtonPosition[2][1] + 53
									- mTenPumpingEggSprite.getHeight() / 2
									+ 8f);

					// set the handle button state
					handleButton.setNormalBg(handleGrayUpSprite);
					// set the egg box sprite state
					mTopGoldEggSprite.setVisible(false);
					mTopGrayEggSprite.setVisible(true);
					mGrayEggBackground.setVisible(true);
					mGoldEggBackground.setVisible(false);
					// show the grey eggs, hide the gold eggs
					for (int i = 0; i < mGrayEggSprites.length; i++) {
						mGrayEggSprites[i].setVisible(true);
					}

					for (int i = 0; i < mGoldEggSprites.length; i++) {
						mGoldEggSprites[i].setVisible(false);
					}

					// Hides the gold award egg left over from an earlier type-1 or type-2 draw.
					// The gray award egg is left untouched.
					mAwardGoldEggSprite.setPosition(400
							- mAwardGoldEggSprite.getWidth() / 2 + 20, 300);
					mAwardGoldEggSprite.setVisible(false);

					// 清除所有的modifier
					clearAllModifier();

				} else {
					GameContext.toast("正在抽奖，请稍候!");
				}

			}
		};

		mNormalEggButton.setContent(mGrayStarSprite);
		mNormalEggButton.setPosition(mButtonPosition[0][0],
				mButtonPosition[0][1]);
		this.attachChild(mNormalEggButton);
		// Without a registered touch area the button receives no clicks.
		registerTouchArea(mNormalEggButton);

		Sprite mGoldStarSprite = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("xy_gold01.png"));
		AndButton3 mExtremeEggButton = new AndButton3(
				mGoldStarSprite.getWidth(), mGoldStarSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (!isDoingLottery) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					mNormalText.setVisible(false);
					mExtremeText.setVisible(true);
					mTenPumpingText.setVisible(false);
					mEggType = 1;

					mCostZFiveSprite.setVisible(true);
					mCostZOneSprite.setVisible(false);
					mCostZFiftySprite.setVisible(false);

					// The selected icon is centered on the button with no +8f; the other two drop
					// 8 px.
					mExtremeEggSprite.setPosition(mButtonPosition[1][0] + 57
							- mExtremeEggSprite.getWidth() / 2,
							mButtonPosition[1][1] + 53
									- mExtremeEggSprite.getHeight() / 2);
					mNormalEggSprite.setPosition(mButtonPosition[0][0] + 57
							- mNormalEggSprite.getWidth() / 2,
							mButtonPosition[0][1] + 53
									- mNormalEggSprite.getHeight() / 2 + 8f);
					mTenPumpingEggSprite.setPosition(mButtonPosition[2][0] + 57
							- mTenPumpingEggSprite.getWidth() / 2,
							mButtonPosition[2][1] + 53
									- mTenPumpingEggSprite.getHeight() / 2
									+ 8f);

					handleButton.setNormalBg(handleGoldUpSprite);
					mTopGoldEggSprite.setVisible(true);
					mTopGrayEggSprite.setVisible(false);
					mGrayEggBackground.setVisible(false);
					mGoldEggBackground.setVisible(true);
					for (int i = 0; i < mGrayEggSprites.length; i++) {
						mGrayEggSprites[i].setVisible(false);
					}
					for (int i = 0; i < mGoldEggSprites.length; i++) {
						mGoldEggSprites[i].setVisible(true);
					}

					mAwardGrayEggSprite.setPosition(400
							- mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
					mAwardGrayEggSprite.setVisible(false);

					// 清除所有的modifier
					clearAllModifier();
					// add guide
					GuideSystem.getInstance().show();
				} else {
					GameContext.toast("正在抽奖，请稍候!");

				}

			}
		};
		mExtremeEggButton.setContent(mGoldStarSprite);
		mExtremeEggButton.setPosition(mButtonPosition[1][0],
				mButtonPosition[1][1]);
		this.attachChild(mExtremeEggButton);
		registerTouchArea(mExtremeEggButton);

		Sprite mTenEggSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("xy_slc01.png"));
		// Kept in a field, unlike the other two kind buttons, because both zoom toggles animate
		// it.
		mTenPumpingButton = new AndButton3(mTenEggSprite.getWidth(),
				mTenEggSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (!isDoingLottery) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					mNormalText.setVisible(false);
					mExtremeText.setVisible(false);
					mTenPumpingText.setVisible(true);
					mEggType = 2;
					mCostZOneSprite.setVisible(false);
					mCostZFiveSprite.setVisible(false);
					mCostZFiftySprite.setVisible(true);

					mExtremeEggSprite.setPosition(mButtonPosition[1][0] + 57
							- mExtremeEggSprite.getWidth() / 2,
							mButtonPosition[1][1] + 53
									- mExtremeEggSprite.getHeight() / 2 + 8f);
					mNormalEggSprite.setPosition(mButtonPosition[0][0] + 57
							- mNormalEggSprite.getWidth() / 2,
							mButtonPosition[0][1] + 53
									- mNormalEggSprite.getHeight() / 2 + 8f);
					mTenPumpingEggSprite.setPosition(mButtonPosition[2][0] + 57
							- mTenPumpingEggSprite.getWidth() / 2,
							mButtonPosition[2][1] + 53
									- mTenPumpingEggSprite.getHeight() / 2);

					handleButton.setNormalBg(handleGoldUpSprite);
					mTopGoldEggSprite.setVisible(true);
					mTopGrayEggSprite.setVisible(false);
					mGrayEggBackground.setVisible(false);
					mGoldEggBackground.setVisible(true);
					for (int i = 0; i < mGrayEggSprites.length; i++) {
						mGrayEggSprites[i].setVisible(false);
					}
					for (int i = 0; i < mGoldEggSprites.length; i++) {
						mGoldEggSprites[i].setVisible(true);
					}
					mAwardGrayEggSprite.setPosition(400
							- mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
					mAwardGrayEggSprite.setVisible(false);

					// 清除所有modifier
					clearAllModifier();
					// add guide
					GuideSystem.getInstance().show();
				} else {
					GameContext.toast("正在抽奖，请稍候!");

				}

			}
		};
		mTenPumpingButton.setContent(mTenEggSprite);

		mTenPumpingButton
				.setPosition(mButtonPosition[2][0], mButtonPosition[2][1]);
		this.attachChild(mTenPumpingButton);
		registerTouchArea(mTenPumpingButton);

		// The icons and cost labels are attached after the buttons, so they are drawn over them.
		// Their starting positions match the type-0 layout the normal-kind click produces.
		mNormalEggSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_gray02.png"));
		mCostZOneSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_red1.png"));

		mNormalEggSprite.setPosition(
				mNormalEggButton.getX() + mNormalEggButton.getWidth() / 2
						- mNormalEggSprite.getWidth() / 2,
				mNormalEggButton.getY() + 22);
		mCostZOneSprite.setPosition(
				mNormalEggButton.getX() + mNormalEggButton.getWidth() / 2
						- mCostZOneSprite.getWidth() / 2,
				mNormalEggButton.getY() + 64);
		this.attachChild(mNormalEggSprite);
		this.attachChild(mCostZOneSprite);
		// Every cost label starts hidden; the mEggType check below shows the one for the initial
		// kind.
		mCostZOneSprite.setVisible(false);

		mExtremeEggSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_gold02.png"));
		mCostZFiveSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_red5.png"));
		mExtremeEggSprite.setPosition(
				mExtremeEggButton.getX() + mExtremeEggButton.getWidth() / 2
						- mExtremeEggSprite.getWidth() / 2,
				mExtremeEggButton.getY() + mExtremeEggButton.getHeight() / 2
						- mExtremeEggSprite.getHeight() / 2 + 8f);
		mCostZFiveSprite.setPosition(
				mExtremeEggButton.getX() + mExtremeEggButton.getWidth() / 2
						- mCostZFiveSprite.getWidth() / 2,
				mExtremeEggButton.getY() + 64);
		this.attachChild(mExtremeEggSprite);
		this.attachChild(mCostZFiveSprite);
		mCostZFiveSprite.setVisible(false);

		mTenPumpingEggSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("xy_slc02.png"));
		mCostZFiftySprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_red03.png"));
		mTenPumpingEggSprite.setPosition(
				mTenPumpingButton.getX() + mTenPumpingButton.getWidth() / 2
						- mTenPumpingEggSprite.getWidth() / 2,
				mTenPumpingButton.getY() + mTenPumpingButton.getHeight() / 2
						- mTenPumpingEggSprite.getHeight() / 2 + 8f);
		mCostZFiftySprite.setPosition(
				mTenPumpingButton.getX() + mTenPumpingButton.getWidth() / 2
						- mCostZFiftySprite.getWidth() / 2,
				mTenPumpingButton.getY() + 64);

		this.attachChild(mTenPumpingEggSprite);
		this.attachChild(mCostZFiftySprite);
		mCostZFiftySprite.setVisible(false);

		// mEggType is still 0 here, so this reveals the 1-cost label.
		if (mEggType == 0) {
			mCostZOneSprite.setVisible(true);
		} else if (mEggType == 1) {
			mCostZOneSprite.setVisible(true);
		} else if (mEggType == 2) {
			mCostZFiftySprite.setVisible(true);
		}

		Sprite mBtnEnableSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("jm_button.png"));
		// Opens the currency resource dialog. isCanBuyZMoney blocks further taps until a helper
		// thread sleeps 1000 ms and clears it, so a quick double tap opens only one dialog.
		AnimButton mBuyZMoneyButton = new AnimButton(
				mBtnEnableSprite.getWidth(), mBtnEnableSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				AndLog.d(TAG, "" + isCanBuyZMoney);
				if (isCanBuyZMoney) {
					isCanBuyZMoney = false;
					// 增加安全性设置，控制不可快速刷取z币
					GameResourceInfo gameResourceInfo = new GameResourceInfo(
							GameResourceItem.Type.zmoney);
					gameResourceInfo.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// Runs on the helper thread after the one-second pause and re-enables
							// the button.
							isCanBuyZMoney = true;
						}
					}).start();
				}

			}
		};
		mBuyZMoneyButton.setNormalBg(mBtnEnableSprite);
		mBuyZMoneyButton.setContent(new Text(

		0, 0, ResourceFacade.font_brown_22, International
				.getString(R.string.lucky_egg_buyzmoney))

		);
		mBuyZMoneyButton.setPosition(609, 411);
		this.attachChild(mBuyZMoneyButton);
		registerTouchArea(mBuyZMoneyButton);

		// Opens AwardShow, passing true only for type 0. isShowAward blocks repeat taps for one
		// second, the same way the buy button does. The button is detached during a draw, so it
		// cannot be tapped then.
		mPrizeShowButton = new AnimButton(219, 327) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (!isShowAward) {
					isShowAward = true;
					AndLog.d(TAG, "onclick");
					MyMusicManager.getInstance().play(
							MyMusicManager.SHOW_VIEW);
					AwardShow mAwardShow = new AwardShow(
							(mEggType == 0) ? true : false);
					mAwardShow.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isShowAward = false;
						}
					}).start();
				}
			}
		};
		mPrizeShowButton.setPosition(305, 98);
		Sprite buttonContentSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("xy_cover01.png"));
		// The cover image is centered horizontally inside the button and placed 54 px from its
		// top.
		buttonContentSprite.setPosition(mPrizeShowButton.getWidth() / 2
				- buttonContentSprite.getWidth() / 2, 54);
		mPrizeShowButton.setNormalBg(buttonContentSprite);
	}

	/**
	 * Builds two stacked copies of the egg box contents: top egg, background, four small eggs and
	 * award egg, in gray and gold. Only the set for the current kind is visible. It also creates
	 * the handle button that starts a draw, the box sprite, the pulled-handle images, the kind
	 * label bar and the handle sparkle.
	 */
	private void initEggBox() {
		// 蛋盒
		mTopGrayEggSprite = new Sprite(377, 70, GameContext.getResourceFacade()
				.getTextureRegion("xy_egg.png"));
		// The gray set starts visible to match the initial mEggType of 0; the gold copies below
		// start hidden.
		this.attachChild(mTopGrayEggSprite);
		mTopGoldEggSprite = new Sprite(377, 70, GameContext.getResourceFacade()
				.getTextureRegion("xy_egg2.png"));
		this.attachChild(mTopGoldEggSprite);
		mTopGoldEggSprite.setVisible(false);
		mGrayEggBackground = new Sprite(322, 210, GameContext
				.getResourceFacade().getTextureRegion("xy_background.png"));
		this.attachChild(mGrayEggBackground);

		mGoldEggBackground = new Sprite(324, 210, GameContext
				.getResourceFacade().getTextureRegion("xy_background2.png"));
		this.attachChild(mGoldEggBackground);
		mGoldEggBackground.setVisible(false);
		// ---------------------------------------
		// 大盒子内的蛋
		mAwardGrayEggSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("xy_egg.png"));
		// Evaluates to x = 420 - width/2, the same start spot every reset in this class uses.
		mAwardGrayEggSprite.setPosition(
				400 - +mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
		mAwardGrayEggSprite.setScale(0.7f);
		this.attachChild(mAwardGrayEggSprite);
		mAwardGrayEggSprite.setVisible(false);

		mAwardGoldEggSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion("xy_egg2.png"));
		mAwardGoldEggSprite.setPosition(
				400 - mAwardGoldEggSprite.getWidth() / 2 + 20, 300);
		mAwardGoldEggSprite.setScale(0.7f);
		this.attachChild(mAwardGoldEggSprite);
		mAwardGoldEggSprite.setVisible(false);

		// The four small eggs sit 35 px apart along y = 250 at scale 0.7 around their own centers.
		// clearAllModifier moves them back to these EGG_POSITION spots after a shake.
		for (int i = 0; i < mGrayEggSprites.length; i++) {
			mGrayEggSprites[i] = new Sprite(EGG_POSITION[i][0],
					EGG_POSITION[i][1], GameContext.getResourceFacade()
							.getTextureRegion("xy_egg.png"));
			mGrayEggSprites[i].setScale(0.7f);
			mGrayEggSprites[i].setScaleCenter(
					mGrayEggSprites[i].getWidth() / 2,
					mGrayEggSprites[i].getHeight() / 2);
			this.attachChild(mGrayEggSprites[i]);
		}

		// Gold eggs share the gray eggs' positions and start hidden.
		for (int i = 0; i < mGoldEggSprites.length; i++) {
			mGoldEggSprites[i] = new Sprite(EGG_POSITION[i][0],
					EGG_POSITION[i][1], GameContext.getResourceFacade()
							.getTextureRegion("xy_egg2.png"));
			mGoldEggSprites[i].setScale(0.7f);
			mGoldEggSprites[i].setScaleCenter(
					mGoldEggSprites[i].getWidth() / 2,
					mGoldEggSprites[i].getHeight() / 2);
			this.attachChild(mGoldEggSprites[i]);
			mGoldEggSprites[i].setVisible(false);
		}

		// 不同大盒子手柄
		handleGoldUpSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_handle2.png"));
		handleGrayUpSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_handle4.png"));

		// Starts a draw. First it requires a live connection. Then it checks the balance against
		// the kind's cost; for example, a zmoney of 4 rejects type 1 (needs 5) but allows type 0.
		// Finally it refuses when a draw is already running. Only after all of these does it set
		// isDoingLottery and begin the animations and request.
		handleButton = new AnimButton(handleGrayUpSprite.getWidth(),
				handleGrayUpSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (GameContext.getClient().isConnected()) {
					if (GameContext.zmoney < 1 && mEggType == 0) {
						GameContext.toast("Z币不足!");
					} else if (GameContext.zmoney < 5 && mEggType == 1) {
						GameContext.toast("Z币不足!");
					} else if (GameContext.zmoney < 50 && mEggType == 2) {
						GameContext.toast("Z币不足!");
					} else if (!isDoingLottery) {

						// 正在抽奖
						isDoingLottery = true;
						// Removing and unregistering the prize button keeps it from being tapped
						// mid-draw. Every path that ends the draw re-attaches it behind a
						// hasParent check.
						mPrizeShowButton.detachSelf();
						LuckyEggView.this.unRegisterTouchArea(mPrizeShowButton);

						mAwardGrayEggSprite.setPosition(400
								- mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
						mAwardGoldEggSprite.setPosition(400
								- mAwardGoldEggSprite.getWidth() / 2 + 20, 300);
						// The sparkle is detached through the engine runnable dispatcher rather
						// than inline. onManagedUpdate re-attaches it within 6 s.
						GameContext.getEngineRunnableDispatcher().post(
								new Runnable() {
									@Override
									public void run() {
										particleSystem1.detachSelf();
									}
								});
						MyMusicManager.getInstance().play(
								MyMusicManager.LUCKY_EGG_BOX);
						// The handle is hidden and loses touch for the whole draw.
						// clearAllModifier makes it visible again, but touch only returns at the
						// end of the award animation, on a non-zero result, on a failed send, or
						// through setIsDoingLottory.
						handleButton.setVisible(false);
						// While unregistered, further taps on the handle cannot start a second
						// draw.
						unRegisterTouchArea(handleButton);
						// Type 0 shakes the gray set; types 1 and 2 shake the gold set. The top
						// egg swings -5 to 5 degrees every 0.1 s and the background -2 to 2, both
						// around the box sprite's center. Each small egg gets its own random
						// bounce.
						if (mEggType == 0) {
							// 第一个动画效果
							mTopGrayEggSprite.clearEntityModifiers();
							mTopGrayEggSprite
									.registerEntityModifier(new LoopEntityModifier(
											new RotationAtModifier(0.1f, -5,
													5, mEggBoxSprite.getWidth() / 2,
													mEggBoxSprite.getHeight() / 2)));
							// 第二个动画效果
							mGrayEggBackground.clearEntityModifiers();
							mGrayEggBackground
									.registerEntityModifier(new LoopEntityModifier(
											new RotationAtModifier(0.1f, -2,
													2, mEggBoxSprite.getWidth() / 2,
													mEggBoxSprite.getHeight() / 2)));
							// 第三个动画效果
							for (int i = 0; i < mGrayEggSprites.length; i++) {
								mGrayEggSprites[i].clearEntityModifiers();
								mGrayEggSprites[i]
										.registerEntityModifier(getEggModidier(mGrayEggSprites[i]));
							}

							// Hides any award egg still showing from the previous draw before the
							// new one drops.
							mAwardGrayEggSprite.setPosition(400
									- mAwardGrayEggSprite.getWidth() / 2 + 20,
									300);
							mAwardGrayEggSprite.setVisible(false);
							// Shows the pulled handle on the box while the real handle is hidden.
							handleGrayDownSprite.setVisible(true);

						} else {
							// 第一个动画效果
							mTopGoldEggSprite.clearEntityModifiers();
							mTopGoldEggSprite
									.registerEntityModifier(new LoopEntityModifier(
											new RotationAtModifier(0.1f, -5,
													5, mEggBoxSprite.getWidth() / 2,
													mEggBoxSprite.getHeight() / 2)));
							// 第二个动画效果
							mGoldEggBackground.clearEntityModifiers();
							mGoldEggBackground
									.registerEntityModifier(new LoopEntityModifier(
											new RotationAtModifier(0.1f, -2,
													2, mEggBoxSprite.getWidth() / 2,
													mEggBoxSprite.getHeight() / 2)));
							// 第三个动画效果
							for (int i = 0; i < mGoldEggSprites.length; i++) {
								mGoldEggSprites[i].clearEntityModifiers();
								mGoldEggSprites[i]
										.registerEntityModifier(getEggModidier(mGoldEggSprites[i]));
							}

							mAwardGoldEggSprite.setPosition(400
									- mAwardGoldEggSprite.getWidth() / 2 + 20,
									300);
							mAwardGoldEggSprite.setVisible(false);
							handleGoldDownSprite.setVisible(true);
						}

						// The box itself shakes with the same 0.1 s swing of -5 to 5 degrees.
						// clearAllModifier stops it and zeroes its rotation.
						IEntityModifier mEggBoxModifier = getEggBoxModifier(mEggBoxSprite);
						mEggBoxSprite.clearEntityModifiers();
						mEggBoxSprite.registerEntityModifier(mEggBoxModifier);

						// add guide
						GuideSystem.getInstance().show();

						// 从服务端获取信息
						getAwardEggFromServer(mEggType);

						// 开始检查任务
						QuestManager.getInstance().checkQuests(
								new String[] { "32", "-1" });
					}
				} else {

					// Without a connection nothing else changes: the draw flag and touch areas
					// stay as they were.
					GameContext.showNetWorkConnectionDialog();
				}

			}

		};
		// Starts with the gray handle to match the initial type 0. It is scaled to 0.7, like the
		// small eggs.
		handleButton.setNormalBg(handleGrayUpSprite);
		handleButton.setPosition(500, 245);
		handleButton.setScale(0.7f);
		this.attachChild(handleButton);
		this.registerTouchArea(handleButton);

		// Attached after the eggs and handle, so the box frame is drawn over them. The
		// pulled-handle images are its children so they move and rotate with the box.
		mEggBoxSprite = new Sprite(298, 107, GameContext.getResourceFacade()
				.getTextureRegion("xy_box.png"));
		this.attachChild(mEggBoxSprite);

		handleGrayDownSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_handle3.png"));
		handleGrayDownSprite.setScale(0.7f);
		handleGrayDownSprite.setPosition(195, 212);
		handleGrayDownSprite.setVisible(false);
		mEggBoxSprite.attachChild(handleGrayDownSprite);

		handleGoldDownSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_handle1.png"));
		handleGoldDownSprite.setScale(0.7f);
		handleGoldDownSprite.setPosition(195, 212);
		handleGoldDownSprite.setVisible(false);
		mEggBoxSprite.attachChild(handleGoldDownSprite);

		// Bar
		mBarSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("xy_bar.png"));
		// The bar is centered on x = 420 like the award eggs. The three kind texts are centered
		// inside it, and only one is visible at a time.
		mBarSprite.setPosition(
				400 - mBarSprite.getWidth() / 2 + 20, 425);
		this.attachChild(mBarSprite);
		mNormalText = new Text(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.lucky_egg_normal_text));
		mNormalText.setPosition(mBarSprite.getWidth() / 2
				- mNormalText.getWidth() / 2, mBarSprite.getHeight() / 2
				- mNormalText.getHeight() / 2);
		mExtremeText = new Text(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.lucky_egg_extreme_text));
		mExtremeText.setPosition(mBarSprite.getWidth() / 2
				- mExtremeText.getWidth() / 2, mBarSprite.getHeight() / 2
				- mExtremeText.getHeight() / 2);
		mTenPumpingText = new Text(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.lucky_egg_ten_pumping_text));
		mTenPumpingText.setPosition(mBarSprite.getWidth() / 2
				- mTenPumpingText.getWidth() / 2, mBarSprite.getHeight() / 2
				- mTenPumpingText.getHeight() / 2);
		mBarSprite.attachChild(mTenPumpingText);
		mBarSprite.attachChild(mNormalText);
		mBarSprite.attachChild(mExtremeText);
		mNormalText.setVisible(true);
		mExtremeText.setVisible(false);
		mTenPumpingText.setVisible(false);

		// light effect
		particleSystem1 = getParticleEffect(
				555 - handleButton.getX(),
				250 - handleButton.getY());
		handleButton.attachChild(particleSystem1);
	}

	/**
	 * Sends one draw request carrying the kind in field 10. The callback either finishes the draw
	 * or rolls back its state. A ten draw first stops the pulse on its button.
	 */
	private void getAwardEggFromServer(final int eggType) {
		if (eggType == 2) {
			setTenPumpingButtonZooming(false);
		}
		Request mRequest = RequestFactory
				.createRequest(CommandID.lucky_egg_award_egg);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10, eggType));
		mRequest.Callback = new Request.Callback() {
			// Rollback when the send fails: it clears the flag, restores the prize button, stops
			// the shakes and makes the handle touchable again. No currency has been deducted on
			// this path.
			@Override
			public void onSendFailed(Transaction transaction) {
				// RelaseResource the Modifier
				isDoingLottery = false;
				if (!mPrizeShowButton.hasParent()) {
					attachChild(mPrizeShowButton);
					registerTouchArea(mPrizeShowButton);
				}
				clearAllModifier();
				registerTouchArea(handleButton);
				AndLog.d(TAG, "获取扭蛋信息失败Failed");
				GameContext.toast("获取扭蛋信息失败Failed");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				// A result code of 0 means success; any other value takes the rollback branch at
				// the bottom of this callback.
				byte resultCode = mResponse.getField(FieldType.ResponseCode)
						.getByte();
				if (resultCode == 0) {
					// The ten-draw reply repeats field 10 once per equip. Each entry holds one
					// skipped byte, an equip id string and an int notice flag. The arrays hold 10
					// entries, so with fewer fields the remaining slots stay null and 0.
					if (eggType == 2) {// 全部拿到
						ArrayList<Field> equipfields = mResponse
								.getFields((byte) 10);
						String[] equips = new String[10];
						int[] notices = new int[10];
						for (int i = 0; i < equipfields.size(); i++) {
							ByteStreamReader buf = new ByteStreamReader(
									equipfields.get(i).getValue());
							// Checked before anything is read, so any field past the tenth is
							// ignored.
							if (i >= 10) {
								break; // 最多只能装备10个，所以需要进行下标越界判断
							}
							buf.getByte(); // 占位作用，不使用
							equips[i] = buf.getString();
							notices[i] = buf.getInt();
							AndLog.d("TenEquips", "" + notices[i]);
						}
						GameContext.toast("加载中");
						// The balance is reduced locally by the fixed cost, and the update event
						// makes onEvent redraw the counter.
						GameContext.zmoney = GameContext.zmoney - 50;
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.game_resource_update);
						// The result view is cached in GameContext. On first use it is created and
						// stored; otherwise it is pointed at the current scene and this view, then
						// given the new equips.
						TenPumpingResult mGetTenEquips = GameContext
								.getTenPumpingResult();
						if (mGetTenEquips == null) {
							mGetTenEquips = new TenPumpingResult(equips,
									GameContext.getEngine().getScene(), 50,
									LuckyEggView.this, notices);
							GameContext.setTenPumpingView(mGetTenEquips);
						} else {
							mGetTenEquips.setParentScene(GameContext
									.getEngine().getScene());
							mGetTenEquips.setLuckyEggScene(LuckyEggView.this);
							mGetTenEquips.refreshNewEquips(equips, notices);
						}

						// RelaseResource the Modifier
						clearAllModifier();
						// The result view goes onto the engine scene, not onto this view. This
						// branch leaves isDoingLottery true and the handle unregistered;
						// setIsDoingLottory(false) is the shown way to restore them.
						GameContext.getEngine().getScene()
								.attachChild(mGetTenEquips);
						GameContext.getEngine().getScene()
								.registerTouchArea(mGetTenEquips);
					} else {// 其他类型
						// A single-draw reply carries the announcement flag in field 11 and the
						// equip record in field 10. In that record, one leading byte is skipped
						// before the id string.
						isShowAnnouncement = mResponse.getField((byte) 11)
								.getByte();
						final Field field = mResponse.getField((byte) 10);
						final ByteStreamReader buf = new ByteStreamReader(
								field.getValue());
						buf.getByte();// 跳过首字节
						final String idString = buf.getString();// 装备id
						// Deducts the cost of the drawn kind locally: 1 for type 0, 5 for type 1.
						if (eggType == 0) {// 普通手柄
							GameContext.zmoney -= 1;
						} else if (eggType == 1) {
							GameContext.zmoney -= 5;
						} else if (eggType == 2) {
							GameContext.zmoney -= 50;
						}

						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.game_resource_update);
						// get a new equip;
						// 获取一件新装备
						Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable
								.generateEquip(idString, false);
						// The new equip is saved to the equip database with state 1, added to the
						// user's package, announced by a get_new_equip event and stored as the
						// guide's luckyEquip extra.
						GameContext.getEquipDatabase().saveEquip(mEquip);
						GameContext.getEquipDatabase().setEquipState(mEquip,
								(byte) 1);

						GameContext.getUser().getGamePackage().addEquip(mEquip);
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.get_new_equip, mEquip);
						GuideFactory.putExtra("luckyEquip", mEquip);

						// The win's announcement message is stamped with the current time in
						// milliseconds. Server messages carry seconds and are multiplied by 1000
						// before display.
						message = new Message();
						message.setIdStr(idString);
						message.setNickName(GameContext.getUser()
								.getNickName());
						message.setTime(System.currentTimeMillis());
						message.setType((byte) 5);

						// Waits two seconds off the update thread, then adds the win to the top of
						// the list if the server flagged it for announcement. The list relayout is
						// posted to the update thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (isShowAnnouncement == SHOW_IN_ANNOUNCEMENT) {
									MsgListViewItem viewItem = new MsgListViewItem(
											StringUtil.parseTime(message
													.getTime()), message
													.getNickName(),
											GameContext.getConfigTableFacade().EquipGenerateTable
													.getEquipName(message
															.getIdStr()));
									mViews.add(0, viewItem);
									if (mMsgListView == null) {
										return;
									}
									mMsgListView
											.setAdapter(new MsgListViewAdapter(
													mViews));
									GameContext.getEngine()
											.runOnUpdateThread(new Runnable() {
												@Override
												public void run() {
													mMsgListView.reLayout();
												}
											});
								}
							}
						}).start();

						// 1秒后显示扭出的蛋
						final EquippedThumbnails oldThumbnails = mEquippedThumbnails;
						// The previous thumbnail is captured in a final local because the field is
						// replaced on the next line, before the posted detach runs.
						if (oldThumbnails != null && oldThumbnails.hasParent()) {
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								public void run() {
									oldThumbnails.detachSelf();
								}
							});
						}
						// The new thumbnail is created but not attached. The award egg's finish
						// listener attaches it and pops it in.
						mEquippedThumbnails = new EquippedThumbnails(mEquip);
						mEquippedThumbnails.setPosition(74, 87);

						// After one second the award egg is shown and its drop animation
						// registered on the update thread. clearAllModifier then stops the box
						// shake, so the drop plays over a still box.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								GameContext.getEngine().runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (mEggType == 0) {// 普通手柄
											mAwardGrayEggSprite.setVisible(true);
											mAwardGrayEggSprite
													.registerEntityModifier(getAwardEggModifier(mAwardGrayEggSprite));
										} else {
											mAwardGoldEggSprite.setVisible(true);
											mAwardGoldEggSprite
													.registerEntityModifier(getAwardEggModifier(mAwardGrayEggSprite));
										}
										// RelaseResource the Modifier
										clearAllModifier();
									}
								});
							}
						}).start();

					}
				} else {
					// Non-zero result code: the same rollback as a failed send, with no currency
					// deducted.
					isDoingLottery = false;
					if (!mPrizeShowButton.hasParent()) {
						attachChild(mPrizeShowButton);
						registerTouchArea(mPrizeShowButton);
					}
					// RelaseResource the Modifier
					clearAllModifier();
					registerTouchArea(handleButton);
					AndLog.d(TAG, "获取扭蛋信息失败");
					GameContext.toast("获取扭蛋信息失败");
				}
			}
		};
		// NotConnectedException gets the same rollback as onSendFailed, so the handle and prize
		// button come back.
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			isDoingLottery = false;
			if (!mPrizeShowButton.hasParent()) {
				attachChild(mPrizeShowButton);
				registerTouchArea(mPrizeShowButton);
			}
			clearAllModifier();
			registerTouchArea(handleButton);
			GameContext.toast("网络连接失败");
		}
	}

	/**
	 * Public helper that adds the equips from a ten draw whose notice value is non-zero to the
	 * announcement list. notics must have at least equips.size() entries. It loops from the last
	 * equip down and inserts each at index 0, so the list keeps their original order; for example,
	 * A, B, C come out as A, B, C above older entries.
	 */
	public void refreshAnnouncement(final ArrayList<Equip> equips,
			final int[] notics) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = equips.size() - 1; i >= 0; i--) {
					if (notics[i] != 0) {
						Message mMessage = new Message();
						mMessage.setIdStr(equips.get(i).getStringID());
						mMessage.setNickName(GameContext.getUser()
								.getNickName());
						mMessage.setTime(System.currentTimeMillis());
						mMessage.setType((byte) 5);

						MsgListViewItem viewItem = new MsgListViewItem(
								StringUtil.parseTime(mMessage.getTime()),
								mMessage.getNickName(),
								GameContext.getConfigTableFacade().EquipGenerateTable
										.getEquipName(mMessage.getIdStr()));
						mViews.add(0, viewItem);
					}
				}

				// When the list was never built, the items stay in mViews and are shown once a
				// list is created over that list.
				if (mMsgListView == null) {
					return;
				}
				mMsgListView.setAdapter(new MsgListViewAdapter(mViews));

				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						mMsgListView.reLayout();
					}
				});
			}
		}).start();

	}

	/**
	 * Stops the shake animations and snaps everything back for the set chosen by mEggType only, so
	 * it must run while mEggType still matches the set that was animated. It makes the handle
	 * visible again but does not re-register its touch area.
	 */
	private void clearAllModifier() {
		// Clearing a rotation modifier leaves the sprite at its last angle, so the rotation is
		// zeroed explicitly.
		mEggBoxSprite.setRotation(0.0f);
		mEggBoxSprite.clearEntityModifiers();

		if (mEggType == 0) {
			handleGrayDownSprite.setVisible(false);
			mTopGrayEggSprite.setRotation(0.0f);
			mTopGrayEggSprite.clearEntityModifiers();
			mGrayEggBackground.setRotation(0.0f);
			mGrayEggBackground.clearEntityModifiers();
			// The bounce modifier leaves each egg up to 24 px off its spot, so the eggs are moved
			// back to EGG_POSITION.
			for (int i = 0; i < mGrayEggSprites.length; i++) {
				mGrayEggSprites[i].setPosition(EGG_POSITION[i][0],
						EGG_POSITION[i][1]);
				mGrayEggSprites[i].clearEntityModifiers();
			}

		} else {
			handleGoldDownSprite.setVisible(false);
			mTopGoldEggSprite.setRotation(0.0f);
			mTopGoldEggSprite.clearEntityModifiers();
			mGoldEggBackground.setRotation(0.0f);
			mGoldEggBackground.clearEntityModifiers();
			for (int i = 0; i < mGoldEggSprites.length; i++) {
				mGoldEggSprites[i].setPosition(EGG_POSITION[i][0],
						EGG_POSITION[i][1]);
				mGoldEggSprites[i].clearEntityModifiers();
			}
		}
		handleButton.setVisible(true);
	}

	// 初始化消息
	private void getLatestMessageFromServer() {

		// Asks for the announcement messages with 0 in field 10. Each reply field holds a nickname
		// string, a time int in seconds, a type byte and an equip id string. On success it builds
		// the 191x160 vertical list at (40, 284) over mViews.
		Request mRequest = RequestFactory
				.createRequest(CommandID.lucky_egg_get_message);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10, 0));
		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d(TAG, "获取最新20条数据失败Failed");
				GameContext.toast("获取最新20条数据失败Failed");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				byte resultCode = mResponse.getField(FieldType.ResponseCode)
						.getByte();
				if (resultCode == 0) {
					ArrayList<Field> messages = mResponse

					.getFields((byte) 10);
					for (int i = 0; i < messages.size(); i++) {
						ByteStreamReader buff = new ByteStreamReader(messages
								.get(i).getValue());
						String nickName = buff.getString();
						// The int is widened to long; the display loop multiplies it by 1000 to
						// get milliseconds.
						long removeTime = buff.getInt();
						byte type = buff.getByte();
						String idString = buff.getString();

						Message message = new Message();
						message.setNickName(nickName);
						message.setTime(removeTime);
						message.setType(type);
						message.setIdStr(idString);
						msgList.add(message);
					}

					// Walks the whole of msgList, so every entry parsed so far becomes an item
					// appended after any wins already inserted.
					for (Message message : msgList) {

						MsgListViewItem mView = new MsgListViewItem(
								StringUtil
										.parseTime((message.getTime() * 1000L)),
								message.getNickName(),
								GameContext.getConfigTableFacade().EquipGenerateTable
										.getEquipName(message.getIdStr()));
						mViews.add(mView);
					}

					// The list view is created only after a successful reply, so on failure
					// mMsgListView stays null and the announcement threads skip their refresh.
					mMsgListView = new AndListView(191, 160, true,
							ScrollViewport.Direction.vertical,
							new MsgListViewAdapter(mViews));

					mMsgListView.setScrollBarEnable(true);
					mMsgListView.setPosition(40, 284);
					LuckyEggView.this.attachChild(mMsgListView);
					LuckyEggView.this.registerTouchArea(mMsgListView);

				} else {
					AndLog.d(TAG, "获取最新20条数据失败");
					GameContext.toast("获取最新20条数据失败");
				}
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}

	/**
	 * A 0.1 s swing from -5 to 5 degrees around the sprite's center, repeated until cleared. The
	 * attached listener does nothing on start or finish.
	 */
	private IEntityModifier getEggBoxModifier(Sprite mEggBoxSprite) {
		IEntityModifier modifier = new RotationAtModifier(0.1f, -5, 5,
				mEggBoxSprite.getWidth() / 2, mEggBoxSprite.getHeight() / 2);

		IEntityModifier loopModifier = new LoopEntityModifier(modifier);
		IModifier.IModifierListener<IEntity> listener = new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		};
		loopModifier.addModifierListener(listener);
		return loopModifier;
	}

	/**
	 * Creates the handle sparkle. Particles spawn on a radius-15 circle at about 3 per second, at
	 * most 3 alive, and are drawn with additive blending (SRC_ALPHA, ONE). Each starts at alpha
	 * 0.5, moves at a random velocity of up to 20 on each axis, grows in scale from 0.2 to 1 over
	 * its first second, fades from 1 to 0 by 1.4 s, and expires after 0.9 to 1.4 s.
	 */
	private ParticleSystem getParticleEffect(float x, float y) {
		CircleOutlineParticleEmitter particleEmitter = new CircleOutlineParticleEmitter(
				x, y, 15);

		ParticleSystem particleSystem = new ParticleSystem(particleEmitter,
				3.0f, 3.0f, 3, GameContext.getResourceFacade()
						.getTextureRegion("xy_xx.png"));

		particleSystem.addParticleInitializer(new AlphaInitializer(0.5f));
		particleSystem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		particleSystem.addParticleModifier(new AlphaModifier(1f, 0.0f, 0, 1.4f));
		particleSystem.addParticleInitializer(new VelocityInitializer(-20, 20,
				-20, 20));
		particleSystem.addParticleModifier(new ExpireModifier(0.9f, 1.4f));
		particleSystem.addParticleModifier(new ScaleModifier(0.2f, 1f, 0f, 1f));
		return particleSystem;
	}

	/**
	 * Each egg gets a random offset from 5 to 24. The egg moves on y from its current y minus the
	 * offset to y plus the offset in 0.2 s, then rotates between minus and plus the offset degrees
	 * in a random direction. For example, offset 12 at y = 250 moves the egg from 238 to 262 and
	 * rotates it from -12 to 12 degrees, looping until cleared.
	 */
	private IEntityModifier getEggModidier(Sprite mEggSprite) {

		Random mRandom = new Random();
		int offset = mRandom.nextInt(20) + 5;
		IEntityModifier mEggMoveModifier = new MoveYModifier(0.2f,
				mEggSprite.getY() - offset, mEggSprite.getY() + offset);
		IEntityModifier mEggRotateModifier = null;
		int flag = mRandom.nextInt(2);
		// nextInt(2) returns only 0 or 1, so one of the two branches always assigns the rotation.
		if (flag == 0) {
			mEggRotateModifier = new RotationAtModifier(0.2f, -offset, offset,
					mEggSprite.getWidth() / 2, mEggSprite.getHeight() / 2);
		} else if (flag == 1) {
			mEggRotateModifier = new RotationAtModifier(0.2f, offset, -offset,
					mEggSprite.getWidth() / 2, mEggSprite.getHeight() / 2);
		}

		return new LoopEntityModifier(new SequenceEntityModifier(
				mEggMoveModifier, mEggRotateModifier));
	}

	/**
	 * Drop animation built from the sprite's y at build time, four 0.1 s steps. With y = 300 it
	 * moves 300 to 360, 350 to 330 and 320 to 350, then tilts 0 to 15 degrees. The finish listener
	 * ends a single draw.
	 */
	private IEntityModifier getAwardEggModifier(Sprite mAwardEggSprite) {

		IEntityModifier modifier01 = new MoveYModifier(0.1f,
				mAwardEggSprite.getY(), mAwardEggSprite.getY() + 60);
		IEntityModifier modifier02 = new MoveYModifier(0.1f,
				mAwardEggSprite.getY() + 50, mAwardEggSprite.getY() + 30);
		IEntityModifier modifier03 = new MoveYModifier(0.1f,
				mAwardEggSprite.getY() + 20, mAwardEggSprite.getY() + 50);
		IEntityModifier modifier04 = new RotationAtModifier(0.1f, 0, 15,
				mAwardEggSprite.getWidth() / 2, mAwardEggSprite.getHeight() / 2);

		IEntityModifier mSequceneEntityModifier = new SequenceEntityModifier(
				modifier01, modifier02, modifier03, modifier04);

		IModifier.IModifierListener<IEntity> modifierListener = new IModifier.IModifierListener<IEntity>(

		) {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// Ends the draw: clears the flag, restores the prize button and makes the handle
				// touchable again before the equip is revealed.
				isDoingLottery = false;
				if (!mPrizeShowButton.hasParent()) {
					attachChild(mPrizeShowButton);
					registerTouchArea(mPrizeShowButton);
				}
				registerTouchArea(handleButton);

				if (mEquippedThumbnails.hasParent()) {
					GameContext.getEngine().runOnUpdateThread(
							new Runnable() {
								@Override
								public void run() {
									mEquippedThumbnails.detachSelf();
								}
							});
				}
				// Starting at scale 0 lets the later pop grow the thumbnail from nothing: 0 to 1.2
				// in 0.2 s, then 1.2 to 1.0 in 0.1 s.
				mEquippedThumbnails.setScale(0f);
				LuckyEggView.this.attachChild(mEquippedThumbnails);

				// 装备的modifier;

				SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(

				new ScaleAtModifier(0.2f, 0.0f, 1.2f,
						mEquippedThumbnails.getWidth() / 2,
						mEquippedThumbnails.getHeight() / 2),

				new ScaleAtModifier(0.1f, 1.2f, 1.0f,
						mEquippedThumbnails.getWidth() / 2,
						mEquippedThumbnails.getHeight() / 2));

				// The 0.5 s delay holds the pop until the light, which waits about 0.54 s, is
				// about to appear.
				DelayModifier mDelayModifier = new DelayModifier(0.5f);
				final SequenceEntityModifier equipModifier = new SequenceEntityModifier(

				mDelayModifier, sequenceEntityModifier);

				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						if (lightSprite.hasParent()) {
							lightSprite.detachSelf();
						}
						LuckyEggView.this.attachChild(lightSprite);
					}
				});

				// The light modifier's start listener registers the thumbnail's pop, so both
				// timelines begin together. Its finish listener posts the light's removal.
				IEntityModifier lightModifier = getEquipLightModifier();
				lightModifier
						.addModifierListener(new IModifier.IModifierListener<IEntity>() {
							@Override
							public void onModifierStarted(
									IModifier<IEntity> arg0, IEntity arg1) {
								mEquippedThumbnails
										.registerEntityModifier(equipModifier);
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> arg0, IEntity arg1) {
								GameContext.getEngineRunnableDispatcher().post(
										new Runnable() {
											@Override
											public void run() {
												lightSprite.detachSelf();
											}
										});
							}
						});
				lightSprite.registerEntityModifier(lightModifier);

			}
		};

		mSequceneEntityModifier.addModifierListener(modifierListener);
		return mSequceneEntityModifier;
	}

	/**
	 * Builds the light burst timeline. It waits 0.5417 s; the start of that wait sets scale 1.845,
	 * and its end makes the light opaque and visible. The light then scales 1.845 to 2.05 to 2.214
	 * to 2.583 over 0.458 s, grows to 3.034 while fading to 0 over 0.208 s, and holds 1 s before
	 * being hidden. The whole run takes about 2.21 s.
	 */
	private IEntityModifier getEquipLightModifier() {
		IEntityModifier lm1 = new DelayModifier(0.5416666f);
		IEntityModifier lm2 = new org.anddev.andengine.entity.modifier.ScaleModifier(
				0.16666666f, 1.8449999f, 2.05f);
		IEntityModifier lm3 = new org.anddev.andengine.entity.modifier.ScaleModifier(
				0.125f, 2.05f, 2.214f);
		IEntityModifier lm4 = new org.anddev.andengine.entity.modifier.ScaleModifier(
				0.16666666f, 2.214f, 2.583f);
		IEntityModifier lm5 = new org.anddev.andengine.entity.modifier.ScaleModifier(
				0.20833333f, 2.583f, 3.034f);
		IEntityModifier lm55 = new org.anddev.andengine.entity.modifier.AlphaModifier(
				0.20833333f, 1f, 0);
		IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4,
				new ParallelEntityModifier(lm5, lm55), new DelayModifier(1));
		lm55.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0,
					IEntity arg1) {
			}
		});
		lm1.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				lightSprite.setScale(1.8449999f);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0,
					IEntity arg1) {
				lightSprite.setAlpha(1);
				lightSprite.setVisible(true);
			}
		});
		lm.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0,
					IEntity arg1) {
				lightSprite.setVisible(false);
			}
		});
		return lm;
	}

	/**
	 * Only starts the asynchronous message request; the list view appears when the reply arrives.
	 */
	private void initMsgListView() {
		getLatestMessageFromServer();
	}

	/**
	 * Public way to set the draw flag. False restores the prize button and the handle's touch
	 * area, as the award animation's end does, without calling clearAllModifier.
	 */
	public void setIsDoingLottory(boolean isDoingLottory) {
		this.isDoingLottery = isDoingLottory;
		if (!isDoingLottory) {
			if (!mPrizeShowButton.hasParent()) {
				attachChild(mPrizeShowButton);
				registerTouchArea(mPrizeShowButton);
			}
			registerTouchArea(handleButton);
		}
	}

	// 消息显示ListView内容
	public static class MsgListViewItem extends AndviewContainer {
		/**
		 * Time, nickname and comma form the first row; the fixed text and the equip name form a
		 * second row 5 px below the first.
		 */
		private Text mTimeText;
		private Text mNickText;
		private Text mSignText;
		private Text mGetText;
		private Text mEquipText;

		/**
		 * Leaves every text field null and attaches no children.
		 */
		public MsgListViewItem() {
			super();
		}

		/**
		 * Each text's x is the right edge of the text before it plus 2 px, so the row adapts to
		 * the widths of the time and nickname.
		 */
		public MsgListViewItem(String timeStr, String nickName, String equipStr) {
			mTimeText = new Text(0, 0, ResourceFacade.font_white_15,
					timeStr);
			mNickText = new Text(mTimeText.getWidth() + 2, 0,
					ResourceFacade.font_yellow_15, nickName);

			mSignText = new Text(mNickText.getX() + mNickText.getWidth() + 2, 0,
					ResourceFacade.font_white_15, ",");
			mGetText = new Text(0, mTimeText.getY() + mTimeText.getHeight() + 5,
					ResourceFacade.font_white_15, "幸运地获得了");
			mEquipText = new Text(mGetText.getX() + mGetText.getWidth() + 2,
					mTimeText.getY() + mTimeText.getHeight() + 5,
					ResourceFacade.font_yellow_15, equipStr);

			this.attachChild(mTimeText);
			this.attachChild(mNickText);
			this.attachChild(mSignText);
			this.attachChild(mGetText);
			this.attachChild(mEquipText);

		}
	}

	public static class MsgListViewAdapter implements AndListView.AndListAdapter {
		/**
		 * Holds the list it is given rather than a copy, so items inserted into mViews show up
		 * after the list view is re-laid out.
		 */
		private ArrayList<MsgListViewItem> msgViews;
		/**
		 * Vertical spacing of 50 between items, room for the two 15-size text rows of each item.
		 */
		private int mGap = 50;

		public MsgListViewAdapter(ArrayList<MsgListViewItem> msgViews) {
			this.msgViews = msgViews;
		}

		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView(int position) {
			// Returns the stored item itself, so the list view reuses the same entity instances on
			// each layout.
			return msgViews.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}
	}

}
