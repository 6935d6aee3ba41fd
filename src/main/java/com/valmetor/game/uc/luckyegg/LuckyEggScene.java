/*
 * Runs the lucky-egg draw screen as one scene: three type selectors, a handle that starts a draw,
 * a shaking egg box, an announcement list and a prize-show panel. A selector click stores the type
 * in mEggType and swaps between the gray and gold sprite sets. A handle press checks the
 * connection and the zmoney balance, starts the shake loops and sends a lucky_egg_award_egg
 * request; the response callback deducts the cost and either builds the won Equip or opens the
 * ten-draw result. Delayed threads then drop the award egg, reveal the equipment with a light
 * burst and add an announcement row. The isDoingLottery flag ties these steps together: it is set
 * when a draw starts and cleared on a failure path, when the award drop ends or through
 * setIsDoingLottory.
 */
package com.valmetor.game.uc.luckyegg;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.GameScene;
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
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Scene for the lucky-egg draw; it also listens for game events so the zmoney counter follows
 * resource updates made anywhere in the game.
 */
public class LuckyEggScene extends GameScene implements GameEventListener {
	private final static String	TAG	= "LuckyEggScene";
	/**
	 * Possible values of response field 11, which is stored in isShowAnnouncement; the delayed
	 * announcement thread adds a row only when that value equals SHOW_IN_ANNOUNCEMENT.
	 */
	private final static int	NOTSHOW_IN_ANNOUNCEMENT		= 0;
	private final static int	SHOW_IN_ANNOUNCEMENT			= 1;

	/**
	 * Resting points of the four small eggs, 35 pixels apart on one row at y 250. Both egg arrays
	 * are created at these points, and clearAllModifier moves eggs back here because the bounce
	 * modifiers change their Y.
	 */
	private final static int[][]	EGG_POSITION	= { 
		{ 325, 250 },
		{ 360, 250 },
		{ 395, 250 },
		{ 430, 250 } };

	/**
	 * Sparkle effect attached to handleButton; a draw detaches it, and onManagedUpdate attaches it
	 * again at each six-second mark.
	 */
	private ParticleSystem		particleSystem1;
	/**
	 * Burst drawn behind the won equipment; created without a parent, attached by the award-drop
	 * finish listener and detached again when its modifier sequence ends.
	 */
	private Sprite				lightSprite;

	/**
	 * Index i of each array sits at EGG_POSITION[i]; the gray set is shown for type 0 and the gold
	 * set for types 1 and 2.
	 */
	private Sprite[]			mGrayEggSprites				= new Sprite[4];
	private Sprite[]			mGoldEggSprites				= new Sprite[4];
	/**
	 * Top shells drawn at the same point; exactly one is visible, chosen by the selected type.
	 */
	private Sprite				mTopGrayEggSprite;
	private Sprite				mTopGoldEggSprite;

	/**
	 * Box backgrounds for the two colours; they swing with the top shell while a draw runs.
	 */
	private Sprite				mGrayEggBackground;
	private Sprite				mGoldEggBackground;

	/**
	 * Opens the prize panel; removed from the scene while a draw runs so it cannot be pressed
	 * during the shake.
	 */
	private AnimButton			mPrizeShowButton;
	private AndButton3			mTenPumpingButton;
	private Text				mNormalText;
	private Text				mExtremeText;
	private Text				mTenPumpingText;

	/**
	 * Shaking box sprite; it is the parent of the two handle-down sprites, and its half width and
	 * height are also used as the rotation point for the top shell and background swing.
	 */
	private Sprite				mEggBoxSprite;
	private Sprite				mBarSprite;
	/**
	 * Starts a draw; hidden and removed from touch during a draw. The selectors switch its normal
	 * background between the gray and gold up sprites.
	 */
	private AnimButton			handleButton;
	/**
	 * Shown instead of the handle while the box shakes; both are children of mEggBoxSprite, so
	 * their positions are relative to the box.
	 */
	private Sprite				handleGrayDownSprite;
	private Sprite				handleGoldDownSprite;
	private Sprite				handleGrayUpSprite;
	private Sprite				handleGoldUpSprite;
	
	/**
	 * Label and cost sprites of the three selectors. For types 1 and 2 the selected label omits
	 * the 8-pixel downward offset the others get, while type 0 places its label 22 pixels below
	 * the selector top; only the selected type's cost sprite is visible.
	 */
	private Sprite				mNormalEggSprite;
	private Sprite				mExtremeEggSprite;
	private Sprite				mTenPumpingEggSprite;
	private Sprite				mCostZOneSprite;
	private Sprite				mCostZFiveSprite;
	private Sprite				mCostZFiftySprite;

	/**
	 * Shows GameContext.zmoney capped at 999; refreshed in onEvent.
	 */
	private NumberEntity		mNumberEntity;

	/**
	 * Announcement list; it stays null until the latest-messages response arrives, which is why
	 * the delayed single-draw thread checks it for null.
	 */
	private AndListView			mMsgListView;
	/**
	 * Thumbnail of the last won equipment, placed over the blank card at (74, 87) and replaced
	 * after each successful single draw.
	 */
	private EquippedThumbnails	mEquippedThumbnails;

	/**
	 * Also picks the cost the handle checks (1, 5 or 50 zmoney) and the sprite set
	 * clearAllModifier resets: 0 resets the gray set, any other value the gold set.
	 */
	private int					mEggType					= 0;										// 0代表普通蛋，1代表至尊蛋，2代表十连抽	

	/**
	 * Result of the last single draw, read by the announcement thread two seconds after the
	 * response.
	 */
	private Message				message;
	private Sprite				mAwardGrayEggSprite;
	private Sprite				mAwardGoldEggSprite;

	/**
	 * Filled only from the latest-messages response; its entries are turned into rows in mViews.
	 */
	private ArrayList<Message>	msgList						= new ArrayList<Message>();								// 消息列表
	/**
	 * Set from response field 11 of each single draw and compared with SHOW_IN_ANNOUNCEMENT.
	 */
	private byte				isShowAnnouncement			= 0;
	/**
	 * Rows shared with the list adapter. New draw results are inserted at index 0 so the newest is
	 * on top, and a fresh adapter is set over the same list after each insert.
	 */
	private ArrayList<MsgListViewItem>	mViews				= new ArrayList<MsgListViewItem>();
	/**
	 * Scene restored by the close button, or when the draw request cannot be sent because the
	 * client is not connected.
	 */
	private Scene				mBackScene;

	/**
	 * Selector clicks show a toast instead of switching while this is set, and the handle ignores
	 * further presses.
	 */
	private boolean				isDoingLottery				= false;								// 是否正在抽奖
	/**
	 * Debounce for the prize-show button: set on click and cleared by a background thread one
	 * second later.
	 */
	private boolean				isShowAward					= false;
	/**
	 * Same one-second debounce for the buy-zmoney button.
	 */
	private boolean				isCanBuyZMoney				= true;

	/**
	 * Top-left corners of the normal, extreme and ten-draw selectors. The click handlers centre
	 * labels with a fixed 57-pixel half width and 53-pixel half height instead of measuring the
	 * buttons.
	 */
	private int[][]				mButtonPosition				= { 
			{ 525, 64 },
			{ 651, 64 },
			{ 604, 179 } 
		};
	/**
	 * Time of the last sparkle restart, compared with the clock in onManagedUpdate.
	 */
	private long				startTime					= System.currentTimeMillis();

	/**
	 * Registers for game events first so the counter follows later updates. mPrizeShowButton is
	 * created in initButtons but attached only here, after initEggBox, so it is drawn above the
	 * box sprites.
	 */
	public LuckyEggScene(Scene pBackScene) {
		GameContext.getGameEventDispatcher().registerListener(this);
		mBackScene = pBackScene;
		initBackground();
		initButtons();
		initEggBox();
		initMsgListView();
		attachChild(mPrizeShowButton);
		registerTouchArea(mPrizeShowButton);
		
	}

	/**
	 * Builds the static frame: background with close button, title, the left card panel with its
	 * gray egg, the announcement header and the zmoney counter.
	 */
	private void initBackground() {
		// Closing stops the ten-draw pulsing and resets its scale before switching back to
		// mBackScene.
		AndviewContainer bg = UiTools.getBackground(false, new UiTools.CloseListener() {
			public void close() {
				setTenPumpingButtonZooming(false);
				GameContext.setCurrentScene(mBackScene);
			}
		});

		attachChild(bg);
		registerTouchArea(bg);

		Sprite yellowBg = new Sprite(380, 365, GameContext.getResourceFacade().getTextureRegion("xy_back.png"));
		attachChild(yellowBg);

		// 顶图
		Sprite mTopicSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_topic.png"));
		attachChild(mTopicSprite);
		
		// 银幕部分背景
		AndviewContainer mBlackGrayBg = UiTools.getBlackGrayRect(240, 389);
		mBlackGrayBg.setPosition(20, 72);
		attachChild(mBlackGrayBg);		
		
		Sprite mBlankCard = new Sprite(74, 87, GameContext.getResourceFacade().getTextureRegion("blankcard.png"));
		attachChild(mBlankCard);

		//闪光
		lightSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("light.png"));
		// Placed relative to the blank card's size but not attached here; the award animation
		// attaches it. Example: a card 150 wide at y 87 and 200 high with a light 100 square gives
		// x = 75 + 50 - 5 = 120 and y = 87 + 100 - 50 = 137.
		lightSprite.setPosition((mBlankCard.getWidth() / 2) + (lightSprite.getWidth() / 2) - 5, mBlankCard.getY()+mBlankCard.getHeight()/2 - lightSprite.getHeight() / 2);
		// 无显示框下的灰蛋
		Sprite mGrayEgg = new Sprite(103,121, GameContext.getResourceFacade().getTextureRegion("xy_egg_gray.png"));
		attachChild(mGrayEgg);
		
		//分割线
		Sprite mLineSprite = new Sprite(23, 251, GameContext.getResourceFacade().getTextureRegion("xy_line.png"));
		mLineSprite.setWidth(233);
		attachChild(mLineSprite);
		
		// 红色喇叭
		Sprite mTrumpetSprite = new Sprite(34, 255, GameContext.getResourceFacade().getTextureRegion("xy_trumpet.png"));
		attachChild(mTrumpetSprite);
		
		// 系统公告
		Text mSystemAnnouncementText = new Text(61, 255, ResourceFacade.font_yellow_22, International.getString(R.string.lucky_egg_announcement));
		attachChild(mSystemAnnouncementText);

		// 筹码	
		Sprite mChipSprite = new Sprite(606, 356, GameContext.getResourceFacade().getTextureRegion("xy_chip.png"));
		attachChild(mChipSprite);

		// Balances above 999 are shown as 999, e.g. 1500 displays 999; onEvent applies the same
		// cap.
		int mZMoneyNum = GameContext.zmoney;
		if (mZMoneyNum >= 999) {
			mZMoneyNum = 999;
		}

		mNumberEntity = new NumberEntity(NumberEntity.Color.blue, mZMoneyNum, false);
		mNumberEntity.setPosition(mChipSprite.getX() + mChipSprite.getWidth() + 3, mChipSprite.getY() + mChipSprite.getHeight() / 2 - mNumberEntity.getHeight() / 2);
		attachChild(mNumberEntity);
	}

	/**
	 * Creates the three type selectors with their label and cost sprites, the buy-zmoney button
	 * and the prize-show button, which is left for the constructor to attach.
	 */
	private void initButtons() {
		Sprite mGrayStarSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_gray01.png"));
		AndButton3 mNormalEggButton = new AndButton3(mGrayStarSprite.getWidth(), mGrayStarSprite.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				// Switching to type 0 shows the gray sets and hides the gold award egg. mEggType
				// is set before clearAllModifier runs, so that call resets the gray set.
				if (!isDoingLottery) {// 不在抽奖状态
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					mNormalText.setVisible(true);
					mExtremeText.setVisible(false);
					mTenPumpingText.setVisible(false);
					mEggType = 0;
					mCostZFiveSprite.setVisible(false);
					mCostZOneSprite.setVisible(true);
					mCostZFiftySprite.setVisible(false);
					
					// The normal label sits 22 pixels below its selector top, while the other two
					// use the centred formula plus 8; example for the extreme label 40 high: 64 +
					// 53 - 20 + 8 = 105.
					mNormalEggSprite.setPosition(mButtonPosition[0][0]+57-mNormalEggSprite.getWidth()/2, mButtonPosition[0][1]+22);
					mExtremeEggSprite.setPosition(mButtonPosition[1][0]+57 - mExtremeEggSprite.getWidth() / 2.0f, mButtonPosition[1][1] + 53 - mExtremeEggSprite.getHeight() / 2.0f + 8);
					mTenPumpingEggSprite.setPosition(mButtonPosition[2][0]+57 - mTenPumpingEggSprite.getWidth() / 2.0f, mButtonPosition[2][1] + 53 - mTenPumpingEggSprite.getHeight() / 2.0f + 8);
					
					
					handleButton.setNormalBg(handleGrayUpSprite);
					mTopGoldEggSprite.setVisible(false);
					mTopGrayEggSprite.setVisible(true);

					mGrayEggBackground.setVisible(true);
					mGoldEggBackground.setVisible(false);

					for (int i = 0; i < mGrayEggSprites.length; i++) {
						mGrayEggSprites[i].setVisible(true);
					}

					for (int i = 0; i < mGoldEggSprites.length; i++) {
						mGoldEggSprites[i].setVisible(false);
					}

					// Returns the other colour's award egg to the drop start, x centred on 420 and
					// y 300, and hides it.
					mAwardGoldEggSprite.setPosition(400 - mAwardGoldEggSprite.getWidth() / 2 + 20, 300);
					mAwardGoldEggSprite.setVisible(false);

					clearAllModifier();
				} else {
					GameContext.toast("正在抽奖，请稍候!");
				}
			}

		};
		mNormalEggButton.setContent(mGrayStarSprite);
		
		
		mNormalEggButton.setPosition(mButtonPosition[0][0], mButtonPosition[0][1]);
		attachChild(mNormalEggButton);
		registerTouchArea(mNormalEggButton);

		Sprite mGoldStarSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_gold01.png"));
		AndButton3 mExtremeEggButton = new AndButton3(mGoldStarSprite.getWidth(), mGoldStarSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Types 1 and 2 share the gold set, so this handler and the ten-draw one differ
				// only in the label shown, the cost sprite and which label loses the 8-pixel
				// offset.
				if (!isDoingLottery) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					mNormalText.setVisible(false);
					mExtremeText.setVisible(true);
					mTenPumpingText.setVisible(false);
					mEggType = 1;
					mCostZOneSprite.setVisible(false);
					mCostZFiveSprite.setVisible(true);
					mCostZFiftySprite.setVisible(false);
					
					mExtremeEggSprite.setPosition(mButtonPosition[1][0]+57-mExtremeEggSprite.getWidth()/2, mButtonPosition[1][1]+53-mExtremeEggSprite.getHeight()/2);
					mNormalEggSprite.setPosition(mButtonPosition[0][0]+57 - mNormalEggSprite.getWidth() / 2.0f, mButtonPosition[0][1] + 53 - mNormalEggSprite.getHeight() / 2.0f + 8);
					mTenPumpingEggSprite.setPosition(mButtonPosition[2][0] + 57 - mTenPumpingEggSprite.getWidth() / 2.0f, mButtonPosition[2][1] + 53 - mTenPumpingEggSprite.getHeight() / 2.0f + 8);
					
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

					mAwardGrayEggSprite.setPosition(400 - mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
					mAwardGrayEggSprite.setVisible(false);

					clearAllModifier();

					// Refreshes the guide overlay after the switch; of the three selectors only
					// the two gold ones do this.
					GuideSystem.getInstance().show();
				} else {
					GameContext.toast("正在抽奖，请稍候!");
				}
			}
		};
		mExtremeEggButton.setContent(mGoldStarSprite);
		
		
		mExtremeEggButton.setPosition(mButtonPosition[1][0], mButtonPosition[1][1]);
		attachChild(mExtremeEggButton);
		registerTouchArea(mExtremeEggButton);
		
		Sprite mTenEggSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_slc01.png"));
		mTenPumpingButton = new AndButton3(mTenEggSprite.getWidth(), mTenEggSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Ten-draw selection; the draw it starts costs 50 zmoney and is answered with up
				// to ten results.
				if (!isDoingLottery) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					mNormalText.setVisible(false);
					mExtremeText.setVisible(false);
					mTenPumpingText.setVisible(true);
					
					mEggType = 2;
					mCostZOneSprite.setVisible(false);
					mCostZFiveSprite.setVisible(false);
					mCostZFiftySprite.setVisible(true);
					
					mExtremeEggSprite.setPosition(mButtonPosition[1][0]+57-mExtremeEggSprite.getWidth()/2, mButtonPosition[1][1]+53-mExtremeEggSprite.getHeight()/2 + 8);
					mNormalEggSprite.setPosition(mButtonPosition[0][0]+57 - mNormalEggSprite.getWidth() / 2.0f, mButtonPosition[0][1] + 53 - mNormalEggSprite.getHeight() / 2.0f + 8);
					// Here the ten-draw label loses the 8-pixel offset while the normal and
					// extreme labels keep it.
					mTenPumpingEggSprite.setPosition(mButtonPosition[2][0] + 57 - mTenPumpingEggSprite.getWidth() / 2.0f, mButtonPosition[2][1] + 53 - mTenPumpingEggSprite.getHeight() / 2.0f);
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

					mAwardGrayEggSprite.setPosition(400 - mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
					mAwardGrayEggSprite.setVisible(false);

					clearAllModifier();

					GuideSystem.getInstance().show();
				} else {
					GameContext.toast("正在抽奖，请稍候!");
				}
			}
		};
		mTenPumpingButton.setContent(mTenEggSprite);
		
		mTenPumpingButton.setPosition(mButtonPosition[2][0], mButtonPosition[2][1]);
		attachChild(mTenPumpingButton);
		registerTouchArea(mTenPumpingButton);
		
		mNormalEggSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_gray02.png"));
		mCostZOneSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_red1.png"));
		mNormalEggSprite.setPosition(mNormalEggButton.getX() + mNormalEggButton.getWidth() / 2 - mNormalEggSprite.getWidth() / 2, mNormalEggButton.getY() + 22);
		mCostZOneSprite.setPosition(mNormalEggButton.getX() + mNormalEggButton.getWidth() / 2 - mCostZOneSprite.getWidth() / 2, mNormalEggButton.getY() + 64);
		attachChild(mNormalEggSprite);
		attachChild(mCostZOneSprite);
		mCostZOneSprite.setVisible(false);
		
		mExtremeEggSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_gold02.png"));
		mCostZFiveSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_red5.png"));
		mExtremeEggSprite.setPosition(mExtremeEggButton.getX() + mExtremeEggButton.getWidth() / 2 - mExtremeEggSprite.getWidth() / 2, mExtremeEggButton.getY() + mExtremeEggButton.getHeight() / 2 - mExtremeEggSprite.getHeight() / 2  + 8);
		mCostZFiveSprite.setPosition(mExtremeEggButton.getX() + mExtremeEggButton.getWidth() / 2 - mCostZFiveSprite.getWidth() / 2, mExtremeEggButton.getY() + 64);
		attachChild(mExtremeEggSprite);
		attachChild(mCostZFiveSprite);
		mCostZFiveSprite.setVisible(false);
		
		mTenPumpingEggSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_slc02.png"));
		mCostZFiftySprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_red03.png"));
		mTenPumpingEggSprite.setPosition(mTenPumpingButton.getX() + mTenPumpingButton.getWidth() / 2 - mTenPumpingEggSprite.getWidth() / 2, mTenPumpingButton.getY() + mTenPumpingButton.getHeight() / 2 - mTenPumpingEggSprite.getHeight() / 2  + 8);
		mCostZFiftySprite.setPosition(mTenPumpingButton.getX() + mTenPumpingButton.getWidth() / 2 - mCostZFiftySprite.getWidth() / 2, mTenPumpingButton.getY() + 64);
		attachChild(mTenPumpingEggSprite);
		attachChild(mCostZFiftySprite);
		mCostZFiftySprite.setVisible(false);
		
		// mEggType is 0 during construction, so this makes the one-zmoney cost visible at start.
		if (mEggType == 0) {
			mCostZOneSprite.setVisible(true);
		} else if (mEggType == 1) {
			mCostZOneSprite.setVisible(true);
		} else if (mEggType == 2)
		{
			mCostZFiftySprite.setVisible(true);
		}

		Sprite mBtnEnableSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
		// Opens the zmoney resource panel; isCanBuyZMoney stops a second panel from opening until
		// a background thread resets it one second later.
		AnimButton mBuyZMoneyButton = new AnimButton(mBtnEnableSprite.getWidth(), mBtnEnableSprite.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				AndLog.d(TAG, "" + isCanBuyZMoney);
				if (isCanBuyZMoney) {
					isCanBuyZMoney = false;
					GameResourceInfo gameResourceInfo = new GameResourceInfo(GameResourceItem.Type.zmoney);
					gameResourceInfo.show();
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isCanBuyZMoney = true;
						}
					}).start();
				}
			}

		};
		mBuyZMoneyButton.setNormalBg(mBtnEnableSprite);
		mBuyZMoneyButton.setContent(new Text(0, 0, ResourceFacade.font_brown_22, International.getString(R.string.lucky_egg_buyzmoney)));
		mBuyZMoneyButton.setPosition(609, 411);
		attachChild(mBuyZMoneyButton);
		registerTouchArea(mBuyZMoneyButton);

		// 奖品展示按钮
		mPrizeShowButton = new AnimButton(219, 327) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				// The panel receives true only when mEggType is 0, and false for both gold types;
				// isShowAward keeps a second click within one second from opening another panel.
				if (!isShowAward) {
					isShowAward = true;
					AndLog.d(TAG, "onclick");
					MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
					AwardShow mAwardShow = new AwardShow(mEggType == 0 ? true : false);
					mAwardShow.show();
					new Thread(new Runnable() {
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

		// Fixed 219 by 327 touch area over the egg box.
		mPrizeShowButton.setPosition(305, 98);

		Sprite buttonContentSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_cover01.png"));
		// Cover image centred horizontally 54 pixels down inside the button; with a 150-wide
		// image, x = 109.5 - 75 = 34.5.
		buttonContentSprite.setPosition(mPrizeShowButton.getWidth() / 2 - buttonContentSprite.getWidth() / 2, 54);
		mPrizeShowButton.setNormalBg(buttonContentSprite);
	}

	/**
	 * Builds the egg machine: top shells, backgrounds, the two award eggs, two rows of four small
	 * eggs, the handle with its down sprites, the type label bar and the handle sparkle. Gray
	 * variants start visible and gold ones hidden, matching the initial mEggType of 0.
	 */
	private void initEggBox() {

		// 顶部灰色蛋壳
		mTopGrayEggSprite = new Sprite(377, 70, GameContext.getResourceFacade().getTextureRegion("xy_egg.png"));
		attachChild(mTopGrayEggSprite);

		// 顶部金色蛋壳
		mTopGoldEggSprite = new Sprite(377, 70, GameContext.getResourceFacade().getTextureRegion("xy_egg2.png"));
		attachChild(mTopGoldEggSprite);
		mTopGoldEggSprite.setVisible(false);

		// 下面灰蛋背景
		mGrayEggBackground = new Sprite(322, 210, GameContext.getResourceFacade().getTextureRegion("xy_background.png"));
		attachChild(mGrayEggBackground);

		// 下面金蛋背景
		mGoldEggBackground = new Sprite(324, 210, GameContext.getResourceFacade().getTextureRegion("xy_background2.png"));
		attachChild(mGoldEggBackground);
		mGoldEggBackground.setVisible(false);

		// 下面领取的灰色蛋
		mAwardGrayEggSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_egg.png"));
		// Award eggs start hidden at the drop start, scaled to 0.7; each draw moves them back here
		// before the drop.
		mAwardGrayEggSprite.setPosition(400 - mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
		mAwardGrayEggSprite.setScale(0.7f);
		attachChild(mAwardGrayEggSprite);
		mAwardGrayEggSprite.setVisible(false);

		// 下面领取的金色蛋
		mAwardGoldEggSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_egg2.png"));
		mAwardGoldEggSprite.setPosition(400 - mAwardGoldEggSprite.getWidth() / 2 + 20, 300);
		mAwardGoldEggSprite.setScale(0.7f);
		attachChild(mAwardGoldEggSprite);
		mAwardGoldEggSprite.setVisible(false);

		// 灰色蛋
		for (int i = 0; i < mGrayEggSprites.length; i++) {
			mGrayEggSprites[i] = new Sprite(EGG_POSITION[i][0], EGG_POSITION[i][1], GameContext.getResourceFacade().getTextureRegion("xy_egg.png"));
			mGrayEggSprites[i].setScale(0.7f);
			// Scale centre set to the middle of the sprite so the 0.7 shrink is about the egg's
			// centre.
			mGrayEggSprites[i].setScaleCenter(mGrayEggSprites[i].getWidth() / 2, mGrayEggSprites[i].getHeight() / 2);
			attachChild(mGrayEggSprites[i]);
		}

		// 金色蛋
		for (int i = 0; i < mGoldEggSprites.length; i++) {
			mGoldEggSprites[i] = new Sprite(EGG_POSITION[i][0], EGG_POSITION[i][1], GameContext.getResourceFacade().getTextureRegion("xy_egg2.png"));
			mGoldEggSprites[i].setScale(0.7f);
			mGoldEggSprites[i].setScaleCenter(mGoldEggSprites[i].getWidth() / 2, mGoldEggSprites[i].getHeight() / 2);
			attachChild(mGoldEggSprites[i]);
			mGoldEggSprites[i].setVisible(false);
		}

		// 手柄按钮
		handleGoldUpSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_handle2.png"));
		handleGrayUpSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_handle4.png"));

		// A missing connection opens the network dialog and nothing else. Otherwise a balance
		// below the selected type's cost (1, 5 or 50) shows a toast; with enough zmoney and no
		// draw running, it locks the draw, hides the prize-show button and handle, starts the
		// shake loops and sends the request.
		handleButton = new AnimButton(handleGrayUpSprite.getWidth(), handleGrayUpSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (GameContext.getClient().isConnected()) {
					// Example: with zmoney 4 and type 1 the second branch shows the toast, while
					// type 0 would pass.
					if (GameContext.zmoney < 1 && mEggType == 0) {

						GameContext.toast("Z币不足!");
					} else if (GameContext.zmoney < 5 && mEggType == 1) {

						GameContext.toast("Z币不足!");
					} else if (GameContext.zmoney < 50 && mEggType == 2) {

						GameContext.toast("Z币不足!");
					}

					else {// 向服务器发送摇的请求，
						if (!isDoingLottery) {
							isDoingLottery = true;
							// Restored by the failure paths and the award-drop finish listener,
							// which attach it again only if it has no parent.
							mPrizeShowButton.detachSelf();
							unregisterTouchArea(mPrizeShowButton);

							mAwardGrayEggSprite.setPosition(400 - mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
							mAwardGoldEggSprite.setPosition(400 - mAwardGoldEggSprite.getWidth() / 2 + 20, 300);

							// Detaching is posted to the engine runnable dispatcher;
							// onManagedUpdate attaches the system again at its next six-second
							// mark, so the sparkle can return while a draw still runs.
							GameContext.getEngineRunnableDispatcher().post(new Runnable() {
								@Override
								public void run() {
									particleSystem1.detachSelf();
								};
							});

							MyMusicManager.getInstance().play(MyMusicManager.LUCKY_EGG_BOX);
							// Made visible again by clearAllModifier; its touch area comes back on
							// failure, through setIsDoingLottory(false) or when the award drop
							// ends.
							handleButton.setVisible(false);
							unregisterTouchArea(handleButton);
							if (mEggType == 0) {
								mTopGrayEggSprite.clearEntityModifiers();
								// Top shell swings between -5 and 5 degrees and the background
								// between -2 and 2, each pass 0.1 s about the box's centre point,
								// looping until clearAllModifier clears them.
								mTopGrayEggSprite.registerEntityModifier(new LoopEntityModifier(new RotationAtModifier(0.1f, -5, 5, mEggBoxSprite.getWidth() / 2, mEggBoxSprite.getHeight() / 2)));
								mGrayEggBackground.clearEntityModifiers();
								mGrayEggBackground.registerEntityModifier(new LoopEntityModifier(new RotationAtModifier(0.1f, -2, 2, mEggBoxSprite.getWidth() / 2, mEggBoxSprite.getHeight() / 2)));
								for (int i = 0; i < mGrayEggSprites.length; i++) {
									mGrayEggSprites[i].clearEntityModifiers();
									// Each egg gets its own random bounce from getEggModidier, so
									// the four move out of step.
									mGrayEggSprites[i].registerEntityModifier(getEggModidier(mGrayEggSprites[i]));
								}

								mAwardGrayEggSprite.setPosition(400 - mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
								mAwardGrayEggSprite.setVisible(false);

								handleGrayDownSprite.setVisible(true);
							} else {
								mTopGoldEggSprite.clearEntityModifiers();
								mTopGoldEggSprite.registerEntityModifier(new LoopEntityModifier(new RotationAtModifier(0.1f, -5, 5, mEggBoxSprite.getWidth() / 2, mEggBoxSprite.getHeight() / 2)));
								mGoldEggBackground.clearEntityModifiers();
								mGoldEggBackground.registerEntityModifier(new LoopEntityModifier(new RotationAtModifier(0.1f, -2, 2, mEggBoxSprite.getWidth() / 2, mEggBoxSprite.getHeight() / 2)));
								for (int i = 0; i < mGoldEggSprites.length; i++) {
									mGoldEggSprites[i].clearEntityModifiers();
									mGoldEggSprites[i].registerEntityModifier(getEggModidier(mGoldEggSprites[i]));
								}
								mAwardGoldEggSprite.setPosition(400 - mAwardGoldEggSprite.getWidth() / 2 + 20, 300);
								mAwardGoldEggSprite.setVisible(false);
								handleGoldDownSprite.setVisible(true);
							}

							mEggBoxSprite.clearEntityModifiers();
							mEggBoxSprite.registerEntityModifier(getEggBoxModifier(mEggBoxSprite));
							GuideSystem.getInstance().show();

							// 向服务器请求抽中的蛋
							getAwardEggFromServer(mEggType);

							// 幸运蛋任务的状态
							QuestManager.getInstance().checkQuests(new String[] { "32", "-1" });
						}
					}
				} else {
					// With no connection nothing is locked or animated; only the dialog appears.
					GameContext.showNetWorkConnectionDialog();
				}

			}
		};
		handleButton.setNormalBg(handleGrayUpSprite);
		// Handle sits at (500, 245) scaled to 0.7. The down sprites use (195, 212) inside the box,
		// whose origin is (298, 107), so they appear near (493, 319) on screen.
		handleButton.setPosition(550 - 50, 245);
		handleButton.setScale(0.7f);
		attachChild(handleButton);
		registerTouchArea(handleButton);

		// Attached after the small eggs and handle, so it is drawn over them.
		mEggBoxSprite = new Sprite(298, 107, GameContext.getResourceFacade().getTextureRegion("xy_box.png"));
		attachChild(mEggBoxSprite);
		
		
		
		// Hidden until a draw starts; clearAllModifier hides the one for the selected colour
		// again.
		handleGrayDownSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_handle3.png"));
		handleGrayDownSprite.setScale(0.7f);
		handleGrayDownSprite.setPosition(245 - 50, 212);
		handleGrayDownSprite.setVisible(false);
		mEggBoxSprite.attachChild(handleGrayDownSprite);

		handleGoldDownSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_handle1.png"));
		handleGoldDownSprite.setScale(0.7f);
		handleGoldDownSprite.setPosition(245 - 50, 212);
		handleGoldDownSprite.setVisible(false);
		mEggBoxSprite.attachChild(handleGoldDownSprite);		

		// ------------------进度条----------------------------
		mBarSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_bar.png"));
		// Bar centred on x 420 at y 425; its three texts are stacked at its centre and only the
		// selected type's text is visible.
		mBarSprite.setPosition(400 - mBarSprite.getWidth() / 2 + 20, 425);
		attachChild(mBarSprite);

		mNormalText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.lucky_egg_normal_text));
		mNormalText.setPosition(mBarSprite.getWidth() / 2 - mNormalText.getWidth() / 2, mBarSprite.getHeight() / 2 - mNormalText.getHeight() / 2);

		mExtremeText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.lucky_egg_extreme_text));
		mExtremeText.setPosition(mBarSprite.getWidth() / 2 - mExtremeText.getWidth() / 2, mBarSprite.getHeight() / 2 - mExtremeText.getHeight() / 2);
		
		mTenPumpingText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.lucky_egg_ten_pumping_text));
		mTenPumpingText.setPosition(mBarSprite.getWidth() / 2 - mTenPumpingText.getWidth() / 2, mBarSprite.getHeight() / 2 - mTenPumpingText.getHeight() / 2);
		

		mBarSprite.attachChild(mTenPumpingText);
		mBarSprite.attachChild(mNormalText);
		mBarSprite.attachChild(mExtremeText);
		mNormalText.setVisible(true);
		mExtremeText.setVisible(false);
		mTenPumpingText.setVisible(false);

		// 粒子效果
		particleSystem1 = getParticleEffect((555 - handleButton.getX()), (250 - handleButton.getY()));
		handleButton.attachChild(particleSystem1);
	}

	/**
	 * Sends the draw request with the egg type in field 10 and handles three outcomes: send
	 * failure, a non-zero response code and success. Both failure callbacks unlock the draw,
	 * restore the prize-show button, stop the shaking and register the handle again.
	 */
	private void getAwardEggFromServer(final int eggType) {
		// A ten-draw stops the selector pulse before the request is sent.
		if (eggType == 2)
		{
			setTenPumpingButtonZooming(false);
		}
		Request mRequest = RequestFactory.createRequest(CommandID.lucky_egg_award_egg);
		mRequest.setStateObject(false);

		mRequest.addField(new Field((byte) 10, eggType));

		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				// Recovery after a failed send, so the player can try again.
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
				// Response code 0 means success; any other code takes the same recovery as a
				// failed send.
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

					if (eggType == 2)
					{
						// Each field 10 value holds a leading byte that is skipped, an equipment
						// id string and an int notice flag; at most ten are read.
						ArrayList<Field> fields =  mResponse.getFields((byte)10);
						String [] equipIds = new String[10];
						int [] notics = new int[10];
						for(int i = 0; i < fields.size(); i++)
						{
							ByteStreamReader reader = new ByteStreamReader(fields.get(i).getValue());
							// The check comes after the reader is built, so an eleventh field
							// creates a reader but stops before reading it.
							if (i >= 10)
							{
								break;
							}
							reader.getByte();
							equipIds[i] = reader.getString();
							notics[i] = reader.getInt();
							AndLog.d("TenEquips", "" + notics[i]);
						}						
						GameContext.toast("加载中");
						// The fixed 50 cost is subtracted locally, then the resource event
						// refreshes the counter through onEvent.
						GameContext.zmoney -= 50;
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
						TenPumpingResult mGetTenEquips = GameContext.getTenPumpingResult();
						// The ten-draw result view is attached to whatever scene the engine shows
						// now; isDoingLottery is not cleared in this branch.
						clearAllModifier();
						GameContext.getEngine().getScene().attachChild(mGetTenEquips);
						GameContext.getEngine().getScene().registerTouchArea(mGetTenEquips);
					}
					else 
					{
						// Field 11 decides whether the result joins the announcement list; field
						// 10 holds a skipped leading byte followed by the equipment id string.
						isShowAnnouncement = mResponse.getField((byte) 11).getByte();
						Field field = mResponse.getField((byte) 10);
						ByteStreamReader reader = new ByteStreamReader(field.getValue());
						reader.getByte();
						final String sid = reader.getString();
						
						// Local deduction by type: 1 zmoney for type 0 and 5 for type 1.
						if (eggType == 0)
							GameContext.zmoney--;
						else if (eggType == 1)
							GameContext.zmoney-=5;
						else if (eggType == 2)
							GameContext.zmoney-=50;
						
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
							// The won Equip is generated from its id, saved, marked with state 1,
							// added to the player's package, announced with get_new_equip and
							// handed to the guide under luckyEquip.
							final Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(sid, false);
							GameContext.getEquipDatabase().saveEquip(mEquip);
							GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
							GameContext.getUser().getGamePackage().addEquip(mEquip);
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip,mEquip);
							GuideFactory.putExtra("luckyEquip", mEquip);
							// Recorded with the local clock in milliseconds, unlike server
							// messages, whose times are multiplied by 1000 when their rows are
							// built.
							message = new Message();
							message.setIdStr(sid);
							message.setNickName(GameContext.getUser().getNickName());
							message.setTime(System.currentTimeMillis());
							message.setType((byte) 5);
							
						// 延迟后加入公告列表
						new Thread(new Runnable() {
							@Override
							public void run() {
		
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// Runs two seconds after the response on a plain thread and does
								// nothing if the list is not loaded yet. The new row goes to index
								// 0 and the relayout is posted to the update thread.
								if (isShowAnnouncement == SHOW_IN_ANNOUNCEMENT && mMsgListView != null) {
									MsgListViewItem tempItem = new MsgListViewItem(StringUtil.parseTime(message.getTime()), message.getNickName(), GameContext.getConfigTableFacade().EquipGenerateTable.getEquipName(message.getIdStr()));
									mViews.add(0, tempItem);
									mMsgListView.setAdapter(new MsgListViewAdapter(mViews));
									GameContext.getEngine().runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
											mMsgListView.reLayout();
										}
									});

								}						
							}
						}).start();					
						// The previous thumbnail is detached on the update thread before the field
						// is replaced; the new one is attached only when the award egg finishes
						// dropping.
						final EquippedThumbnails oldThumbnails = mEquippedThumbnails;
						if (oldThumbnails != null && oldThumbnails.hasParent()) {
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								public void run() {
									oldThumbnails.detachSelf();
								}
							});
						}
						mEquippedThumbnails = new EquippedThumbnails(mEquip);			
						mEquippedThumbnails.setPosition(74, 87);
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Waits one second so the box shakes a little longer before the
								// award egg appears.
								try {
										Thread.sleep(1000);
									}
									catch (InterruptedException e) {
									e.printStackTrace();
								}
								// On the update thread, shows the award egg for the type current
								// at that moment, starts its drop and resets the shaking with
								// clearAllModifier.
								GameContext.getEngine().runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										if (mEggType == 0) {
											mAwardGrayEggSprite.setVisible(true);
											mAwardGrayEggSprite.registerEntityModifier(getAwardEggModifier(mAwardGrayEggSprite));
										} else {
											mAwardGoldEggSprite.setVisible(true);
											mAwardGoldEggSprite.registerEntityModifier(getAwardEggModifier(mAwardGoldEggSprite));
										}
										clearAllModifier();
									}
								});
							}
						}).start();
					}
					
				} else {
					// Non-zero response code: same recovery as a failed send.
					isDoingLottery = false;
					if (!mPrizeShowButton.hasParent()) {
						attachChild(mPrizeShowButton);
						registerTouchArea(mPrizeShowButton);
					}

					clearAllModifier();
					registerTouchArea(handleButton);
					AndLog.d(TAG, "获取扭蛋信息失败");
					GameContext.toast("获取扭蛋信息失败");

				}
			}

		};
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			// Unlike the callback failures, this path leaves for mBackScene and does not register
			// the handle touch area again.
			isDoingLottery = false;
			if (!mPrizeShowButton.hasParent()) {
				attachChild(mPrizeShowButton);
				registerTouchArea(mPrizeShowButton);
			}

			clearAllModifier();
			GameContext.setCurrentScene(mBackScene);
			GameContext.toast("网络连接失败");
		}
	}
	
	/**
	 * Adds one announcement row for each equipment with a non-zero notice flag, walking backwards
	 * so that, with each insert at index 0, the first equipment ends on top. Example: A, B, C with
	 * flags 1, 0, 1 insert C then A, leaving A, C above older rows. notics must have at least
	 * equips.size() entries and mMsgListView must already exist.
	 */
	public void refreshAnnouncement(final ArrayList<Equip> equips,final  int[]notics) {
		new Thread(new Runnable() 
		{
			@Override
			public void run() {
				for(int i = equips.size() - 1; i >= 0;i--)
				{
					if (notics[i] != 0)
					{
						Message mMessage = new Message();
						mMessage.setIdStr(equips.get(i).getStringID());
						mMessage.setNickName(GameContext.getUser().getNickName());
						mMessage.setTime(System.currentTimeMillis());
						mMessage.setType((byte) 5);
						MsgListViewItem tempItem = new MsgListViewItem(StringUtil.parseTime(mMessage.getTime()), mMessage.getNickName(), GameContext.getConfigTableFacade().EquipGenerateTable.getEquipName(mMessage.getIdStr()));
						mViews.add(0,tempItem);	
					}
						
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
	 * Stops the shake and restores the resting layout of the set chosen by mEggType: box, shell
	 * and background at rotation 0, eggs back at EGG_POSITION, handle-down sprite hidden and
	 * handle shown. The other colour's set is left as it is, so callers that change mEggType call
	 * this after the change.
	 */
	private void clearAllModifier() {
		// Rotation is zeroed as well as the modifiers cleared, because clearing a running
		// RotationAtModifier leaves the sprite at whatever angle it had reached.
		mEggBoxSprite.setRotation(0);
		mEggBoxSprite.clearEntityModifiers();
		if (mEggType == 0) {
			handleGrayDownSprite.setVisible(false);
			mTopGrayEggSprite.setRotation(0);
			mTopGrayEggSprite.clearEntityModifiers();
			mGrayEggBackground.setRotation(0);
			mGrayEggBackground.clearEntityModifiers();
			for (int i = 0; i < mGrayEggSprites.length; i++) {
				// Eggs are moved back because the bounce leaves each one somewhere between y -
				// offset and y + offset.
				mGrayEggSprites[i].setPosition(EGG_POSITION[i][0], EGG_POSITION[i][1]);
				mGrayEggSprites[i].clearEntityModifiers();
			}
		} else {
			handleGoldDownSprite.setVisible(false);
			mTopGoldEggSprite.setRotation(0);
			mTopGoldEggSprite.clearEntityModifiers();
			mGoldEggBackground.setRotation(0);
			mGoldEggBackground.clearEntityModifiers();
			for (int i = 0; i < mGoldEggSprites.length; i++) {
				mGoldEggSprites[i].setPosition(EGG_POSITION[i][0], EGG_POSITION[i][1]);
				mGoldEggSprites[i].clearEntityModifiers();
			}
		}
		handleButton.setVisible(true);
	}

	/**
	 * Asks for recent announcements with 0 in field 10. On success each field 10 is read as
	 * nickname, int time, type byte and equipment id and appended in server order to msgList, and
	 * every message is then turned into a row; finally the list view is created.
	 */
	private void getLatestMessageFromServer() {
		Request mRequest = RequestFactory.createRequest(CommandID.lucky_egg_get_message);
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
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					ArrayList<Field> messages = mResponse.getFields((byte) 10);
					for (int i = 0; i < messages.size(); i++) {
						ByteStreamReader reader = new ByteStreamReader(messages.get(i).getValue());
						String nickName = reader.getString();
						// Read as an int and widened to long; it is multiplied by 1000 when the
						// row is built, so it is treated as seconds.
						long time = reader.getInt();
						byte type = reader.getByte();
						String idStr = reader.getString();
						Message message = new Message();
						message.setNickName(nickName);
						message.setTime(time);
						message.setType(type);
						message.setIdStr(idStr);
						msgList.add(message);
					}

					for (Message message : msgList) {
					
						// Rows keep the order the server sent them in, appended after any rows
						// already in mViews.
						MsgListViewItem mView = new MsgListViewItem(StringUtil.parseTime(message.getTime() * 1000), message.getNickName(), GameContext.getConfigTableFacade().EquipGenerateTable.getEquipName(message.getIdStr()));
						mViews.add(mView);
					}			
					// The list is created only here, 191 by 160 at (40, 284), scrolling
					// vertically; if this request fails mMsgListView stays null.
					mMsgListView = new AndListView(191, 160, true, ScrollViewport.Direction.vertical, new MsgListViewAdapter(mViews));
					mMsgListView.setScrollBarEnable(true);
					mMsgListView.setPosition(40, 284);
					attachChild(mMsgListView);
					registerTouchArea(mMsgListView);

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
	 * Builds an endless swing between -5 and 5 degrees, 0.1 s per pass, about the centre of the
	 * given sprite.
	 */
	private IEntityModifier getEggBoxModifier(Sprite mEggBoxSprite) {
		IEntityModifier modifier = new RotationAtModifier(0.1f, -5, 5, mEggBoxSprite.getWidth() / 2, mEggBoxSprite.getHeight() / 2);
		IEntityModifier loopModifier = new LoopEntityModifier(modifier);
		loopModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
			}

			public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
			}
		});

		return loopModifier;
	}

	/**
	 * Emits from a circle outline of radius 15 around (x, y) at 3 particles per second, at most 3
	 * alive. Particles start at alpha 0.5 with random velocity within 20 on each axis, fade from 1
	 * to 0 over 1.4 s, grow from 0.2 to 1 over the first second and expire after 0.9 to 1.4 s;
	 * SRC_ALPHA with ONE blending makes overlaps add up in brightness.
	 */
	private ParticleSystem getParticleEffect(float x, float y) {
		CircleOutlineParticleEmitter particleEmitter = new CircleOutlineParticleEmitter(x, y, 15);
		ParticleSystem particleSystem = new ParticleSystem(particleEmitter, 3, 3, 3, GameContext.getResourceFacade().getTextureRegion("xy_xx.png"));
		particleSystem.addParticleInitializer(new AlphaInitializer(0.5f));
		particleSystem.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		particleSystem.addParticleModifier(new AlphaModifier(1, 0, 0, 1.4f));
		particleSystem.addParticleInitializer(new VelocityInitializer(-20, 20, -20, 20));
		particleSystem.addParticleModifier(new ExpireModifier(0.9f, 1.4f));
		particleSystem.addParticleModifier(new ScaleModifier(0.2f, 1.0f, 0.f, 1f));
		return particleSystem;
	}

	/**
	 * Serves rows straight from the caller's list, with a 50-pixel gap; inserts into that list
	 * show after the view is laid out again.
	 */
	public static class MsgListViewAdapter implements AndListView.AndListAdapter {
		private int						mGap	= 50;
		private ArrayList<MsgListViewItem>	msgViews;

		public MsgListViewAdapter(ArrayList<MsgListViewItem> msgViews) {
			this.msgViews = msgViews;
		}

		@Override
		public int getCount() {
			return msgViews.size();
		}

		@Override
		public AndView getView(int position) {
			return msgViews.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}
	}

	/**
	 * Two-line announcement row: time, nickname and a comma on the first line, then fixed text and
	 * the equipment name 5 pixels below; pieces on a line are 2 pixels apart.
	 */
	public static class MsgListViewItem extends AndviewContainer {
		private Text	mTimeText;
		private Text	mNickText;
		private Text	mSignText;
		private Text	mGetText;
		private Text	mEquipText;

		/**
		 * Builds a row with no texts.
		 */
		public MsgListViewItem() {

		}

		public MsgListViewItem(String timeStr, String nickName, String equipStr) {

			mTimeText = new Text(0, 0, ResourceFacade.font_white_15, timeStr);
			mNickText = new Text(mTimeText.getWidth() + 2, 0, ResourceFacade.font_yellow_15, nickName);
			mSignText = new Text(mNickText.getX() + mNickText.getWidth() + 2, 0, ResourceFacade.font_white_15, ",");
			mGetText = new Text(0, mTimeText.getY() + mTimeText.getHeight() + 5, ResourceFacade.font_white_15, "幸运地获得了");
			mEquipText = new Text(mGetText.getX() + mGetText.getWidth() + 2, mTimeText.getY() + mTimeText.getHeight() + 5, ResourceFacade.font_yellow_15, equipStr);
			attachChild(mTimeText);
			attachChild(mNickText);
			attachChild(mSignText);
			attachChild(mGetText);
			attachChild(mEquipText);
		}
	}

	/**
	 * Random bounce for one small egg: a 0.2 s move from y - offset to y + offset, then a 0.2 s
	 * turn of the same size in a random direction, looped. The start y is read when this is built,
	 * so eggs should be back at EGG_POSITION, which clearAllModifier restores.
	 */
	private IEntityModifier getEggModidier(Sprite mEggSprite) {
		Random mRandom = new Random();

		// Offset lies between 5 and 24. Example: offset 10 on an egg at y 250 moves it from 240 to
		// 260 and turns it between -10 and 10 degrees.
		int offset = mRandom.nextInt(20) + 5;
		IEntityModifier mEggMoveModifier = new MoveYModifier(0.2f, mEggSprite.getY() - offset, mEggSprite.getY() + offset);
		IEntityModifier mEggRotateModifier = null;
		int flag = mRandom.nextInt(2);
		if (flag == 0) {
			mEggRotateModifier = new RotationAtModifier(0.2f, -offset, offset, mEggSprite.getWidth() / 2, mEggSprite.getHeight() / 2);
		} else if (flag == 1) {
			mEggRotateModifier = new RotationAtModifier(0.2f, offset, -offset, mEggSprite.getWidth() / 2, mEggSprite.getHeight() / 2);
		}

		return new LoopEntityModifier(new SequenceEntityModifier(mEggMoveModifier, mEggRotateModifier));
	}

	/**
	 * Drop and bounce of the award egg, 0.1 s per step, each step starting from its own value.
	 * With y 300: 300 to 360, then 350 to 330, then 320 to 350, then a tilt from 0 to 15 degrees.
	 */
	private IEntityModifier getAwardEggModifier(Sprite mAwardEggSprite) {
		IEntityModifier modifier01 = new MoveYModifier(0.1f, mAwardEggSprite.getY(), mAwardEggSprite.getY() + 60);
		IEntityModifier modifier02 = new MoveYModifier(0.1f, mAwardEggSprite.getY() + 50, mAwardEggSprite.getY() + 30);
		IEntityModifier modifier03 = new MoveYModifier(0.1f, mAwardEggSprite.getY() + 20, mAwardEggSprite.getY() + 50);
		IEntityModifier modifier04 = new RotationAtModifier(0.1f, 0.0f, 15f, mAwardEggSprite.getWidth() / 2, mAwardEggSprite.getHeight() / 2);

		IEntityModifier mSequceneEntityModifier = new SequenceEntityModifier(modifier01, modifier02, modifier03, modifier04);

		mSequceneEntityModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
			}

			// When the drop ends the draw is unlocked, the prize-show button and handle touch
			// return, the thumbnail is attached at scale 0 and the light burst starts.
			public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
				isDoingLottery = false;
				if (!mPrizeShowButton.hasParent()) {
					attachChild(mPrizeShowButton);
					registerTouchArea(mPrizeShowButton);
				}
				registerTouchArea(handleButton);

				if (mEquippedThumbnails.hasParent())
				{
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						public void run() {
							mEquippedThumbnails.detachSelf();
						}
					});
				}
				// Starts at scale 0 so it stays hidden until equipModifier pops it in.
				mEquippedThumbnails.setScale(0.0f);
				attachChild(mEquippedThumbnails);

				// Pop: 0.2 s from 0 to 1.2, then 0.1 s back to 1, about the thumbnail centre.
				SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(
						new ScaleAtModifier(0.2f, 0f, 1.2f, mEquippedThumbnails.getWidth()/2,mEquippedThumbnails.getHeight()/2),
						new ScaleAtModifier(0.1f, 1.2f,1f,mEquippedThumbnails.getWidth()/2,mEquippedThumbnails.getHeight()/2)
				);
				
				DelayModifier mDelayModifier = new DelayModifier(0.5f);
				// The 0.5 s delay roughly matches the light's own 0.54 s wait, so thumbnail and
				// burst appear together.
				final SequenceEntityModifier equipModifier = new SequenceEntityModifier(
						mDelayModifier,
						sequenceEntityModifier
				);
				
				// Attaching runs on the update thread; any earlier parent is dropped first so the
				// sprite is attached to this scene once.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						if (lightSprite.hasParent()) lightSprite.detachSelf();
						attachChild(lightSprite);
					}
				});
				
				
				final IEntityModifier lightModifier = getEquipLightModifier();
				lightModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					// The thumbnail pop is started when the light sequence starts, not when the
					// drop ends.
					public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
						mEquippedThumbnails.registerEntityModifier(
								equipModifier
								);
						}

					public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
						GameContext.getEngineRunnableDispatcher().post(new Runnable() {
							@Override
							public void run() {					
								lightSprite.detachSelf();
							}
						});

					}
				});
				
				
				lightSprite.registerEntityModifier(lightModifier);
			}
		});

		return mSequceneEntityModifier;
	}
	
	/**
	 * Light burst timeline: a 0.54 s wait, scale 1.845 to 2.05 to 2.214 to 2.583 over 0.17, 0.125
	 * and 0.17 s, then 0.21 s growing to 3.034 while fading to alpha 0, then a 1 s hold; about
	 * 2.21 s in all.
	 */
	private IEntityModifier getEquipLightModifier()
	{
		IEntityModifier delayModifier = new DelayModifier(0.5416666f);
		IEntityModifier scaleModifier1 = new org.anddev.andengine.entity.modifier.ScaleModifier(0.16666666f, 1.8449999f, 2.05f);
		IEntityModifier scaleModifier2 = new org.anddev.andengine.entity.modifier.ScaleModifier(0.125f, 2.05f, 2.214f);
		IEntityModifier scaleModifier3 = new org.anddev.andengine.entity.modifier.ScaleModifier(0.16666666f, 2.214f, 2.583f);
		IEntityModifier scaleModifier4 = new org.anddev.andengine.entity.modifier.ScaleModifier(0.20833333f, 2.583f, 3.034f);
		IEntityModifier alphaModifier = new org.anddev.andengine.entity.modifier.AlphaModifier(0.20833333f, 1, 0);
		ParallelEntityModifier parallel = new ParallelEntityModifier(scaleModifier4, alphaModifier);
		// Keeps the faded sprite for one more second before the sequence ends, hides it and the
		// outer listener detaches it.
		DelayModifier delayModifier2 = new DelayModifier(1);
		IEntityModifier lightSequenceModifier = new SequenceEntityModifier(delayModifier, scaleModifier1, scaleModifier2, scaleModifier3, parallel, delayModifier2);
		alphaModifier.addModifierListener(new IEntityModifier.IEntityModifierListener()
		{
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
			}
		});
		
		delayModifier.addModifierListener(new IEntityModifier.IEntityModifierListener()
		{
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
				// Sets the first scale at the start of the wait so the first scale step continues
				// from it.
				lightSprite.setScale(1.845f);
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
				// Alpha is reset because the previous burst ended at alpha 0.
				lightSprite.setAlpha(1);
				lightSprite.setVisible(true);
			}
		});
		
		lightSequenceModifier.addModifierListener(new IEntityModifier.IEntityModifierListener()
		{
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem)
			{
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem)
			{
				lightSprite.setVisible(false);
			}
		});
		return lightSequenceModifier;
	}

	/**
	 * The list view is built later, in the response callback of this request.
	 */
	private void initMsgListView() {
		getLatestMessageFromServer();
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		super.doDraw(pGL, pCamera);
	}

	/**
	 * Redraws the counter with zmoney capped at 999 and pulses it: 0.2 s from 0.9 to 1.3, then 0.2
	 * s back to 1, about its centre.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.game_resource_update) {
			mNumberEntity.setNumber(NumberEntity.Color.blue, GameContext.zmoney < 999 ? GameContext.zmoney : 999);
			mNumberEntity.registerEntityModifier(new SequenceEntityModifier(
					new ScaleAtModifier(0.2f, 0.9f, 1.3f, mNumberEntity.getWidth()/2, mNumberEntity.getHeight()/2),
					new ScaleAtModifier(0.2f, 1.3f, 1f, mNumberEntity.getWidth()/2,mNumberEntity.getHeight()/2)));
		}
	}

	protected void onManagedUpdate(float pSecondsElapsed) {
		super.onManagedUpdate(pSecondsElapsed);
		// Every 6000 ms the sparkle system is detached if it has a parent and attached to
		// handleButton again, which brings it back after a draw detached it.
		if (System.currentTimeMillis() - startTime >= 6000) {
			if (particleSystem1.hasParent())
				particleSystem1.detachSelf();
			handleButton.attachChild(particleSystem1);
			startTime = System.currentTimeMillis();

		}
	}

	/**
	 * Lets other code set the draw lock; clearing it restores the prize-show button if it has no
	 * parent and registers the handle touch area, while setting it changes nothing else.
	 */
	public void setIsDoingLottory(boolean isDoingLottory) {
		isDoingLottery = isDoingLottory;
		if (!isDoingLottory) {
			if (!mPrizeShowButton.hasParent()) {
				attachChild(mPrizeShowButton);
				registerTouchArea(mPrizeShowButton);
			}

			registerTouchArea(handleButton);
		}
	}

	/**
	 * true starts a looping pulse, 1 to 0.8 and back at 0.2 s each, on the ten-draw selector, its
	 * cost sprite and its label; false clears their modifiers and sets each back to scale 1.
	 */
	private void setTenPumpingButtonZooming(boolean zooming)
	{
		if (zooming)
		{
			IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
					new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1, 0.8f, mTenPumpingButton.getWidth() / 2, mTenPumpingButton.getHeight() / 2),
							new ScaleAtModifier(0.2f, 0.8f, 1f, mTenPumpingButton.getWidth() / 2, mTenPumpingButton.getHeight() / 2)
					)
				);

		mTenPumpingButton.registerEntityModifier(mPrizeBoxEnableModifier);
	
		IEntityModifier modifier01 = new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleAtModifier(0.2f, 1, 0.8f, mCostZFiftySprite.getWidth() / 2, mCostZFiftySprite.getHeight() / 2),
						new ScaleAtModifier(0.2f, 0.8f, 1f, mCostZFiftySprite.getWidth() / 2, mCostZFiftySprite.getHeight() / 2)
				)
			);

		mCostZFiftySprite.registerEntityModifier(modifier01);
	
		
		IEntityModifier modifier02 = new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleAtModifier(0.2f, 1, 0.8f, mTenPumpingEggSprite.getWidth() / 2, mTenPumpingEggSprite.getHeight() / 2),
						new ScaleAtModifier(0.2f, 0.8f, 1f, mTenPumpingEggSprite.getWidth() / 2, mTenPumpingEggSprite.getHeight() / 2)
				)
			);

		mTenPumpingEggSprite.registerEntityModifier(modifier02);
		}
		else
		{
			// Scale centre set to the middle before resetting, matching the point the pulse scaled
			// about.
			mTenPumpingButton.clearEntityModifiers();
			mTenPumpingButton.setScaleCenter(mTenPumpingButton.getWidth()/2, mTenPumpingButton.getHeight()/2);
			mTenPumpingButton.setScale(1);
			
			mCostZFiftySprite.clearEntityModifiers();
			mCostZFiftySprite.setScaleCenter(mCostZFiftySprite.getWidth()/2, mCostZFiftySprite.getHeight()/2);
			mCostZFiftySprite.setScale(1);
			
			mTenPumpingEggSprite.clearEntityModifiers();
			mTenPumpingEggSprite.setScaleCenter(mTenPumpingEggSprite.getWidth()/2, mTenPumpingEggSprite.getHeight()/2);
			mTenPumpingEggSprite.setScale(1);
		}
		
	}
	
	/**
	 * Puts the scene into the ten-draw state from outside: starts or stops the pulse as
	 * setTenPumpingButtonZooming does, then repeats the ten-draw selector's switch without the
	 * isDoingLottery check or the click sound.
	 */
	public void goTenPumpingViewFromStage(boolean zooming)
	{
		if (zooming)
		{
			IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
					new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1, 0.8f, mTenPumpingButton.getWidth() / 2, mTenPumpingButton.getHeight() / 2),
							new ScaleAtModifier(0.2f, 0.8f, 1f, mTenPumpingButton.getWidth() / 2, mTenPumpingButton.getHeight() / 2)
					)
				);

		mTenPumpingButton.registerEntityModifier(mPrizeBoxEnableModifier);
	
		IEntityModifier modifier01 = new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleAtModifier(0.2f, 1, 0.8f, mCostZFiftySprite.getWidth() / 2, mCostZFiftySprite.getHeight() / 2),
						new ScaleAtModifier(0.2f, 0.8f, 1f, mCostZFiftySprite.getWidth() / 2, mCostZFiftySprite.getHeight() / 2)
				)
			);

		mCostZFiftySprite.registerEntityModifier(modifier01);
	
		
		IEntityModifier modifier02 = new LoopEntityModifier(
				new SequenceEntityModifier(
						new ScaleAtModifier(0.2f, 1, 0.8f, mTenPumpingEggSprite.getWidth() / 2, mTenPumpingEggSprite.getHeight() / 2),
						new ScaleAtModifier(0.2f, 0.8f, 1f, mTenPumpingEggSprite.getWidth() / 2, mTenPumpingEggSprite.getHeight() / 2)
				)
			);

		mTenPumpingEggSprite.registerEntityModifier(modifier02);
		}
		else
		{
			mTenPumpingButton.clearEntityModifiers();
			mTenPumpingButton.setScaleCenter(mTenPumpingButton.getWidth()/2, mTenPumpingButton.getHeight()/2);
			mTenPumpingButton.setScale(1);
			
			mCostZFiftySprite.clearEntityModifiers();
			mCostZFiftySprite.setScaleCenter(mCostZFiftySprite.getWidth()/2, mCostZFiftySprite.getHeight()/2);
			mCostZFiftySprite.setScale(1);
			
			mTenPumpingEggSprite.clearEntityModifiers();
			mTenPumpingEggSprite.setScaleCenter(mTenPumpingEggSprite.getWidth()/2, mTenPumpingEggSprite.getHeight()/2);
			mTenPumpingEggSprite.setScale(1);
		}
		
		mNormalText.setVisible(false);
		mExtremeText.setVisible(false);
		mTenPumpingText.setVisible(true);
		
		// Type 2 makes clearAllModifier below reset the gold set and makes the handle check for 50
		// zmoney.
		mEggType = 2;
		mCostZOneSprite.setVisible(false);
		mCostZFiveSprite.setVisible(false);
		mCostZFiftySprite.setVisible(true);
		
		mExtremeEggSprite.setPosition(mButtonPosition[1][0]+57-mExtremeEggSprite.getWidth()/2, mButtonPosition[1][1]+53-mExtremeEggSprite.getHeight()/2 + 8);
		mNormalEggSprite.setPosition(mButtonPosition[0][0]+57 - mNormalEggSprite.getWidth() / 2.0f, mButtonPosition[0][1] + 53 - mNormalEggSprite.getHeight() / 2.0f + 8);
		mTenPumpingEggSprite.setPosition(mButtonPosition[2][0] + 57 - mTenPumpingEggSprite.getWidth() / 2.0f, mButtonPosition[2][1] + 53 - mTenPumpingEggSprite.getHeight() / 2.0f);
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

		mAwardGrayEggSprite.setPosition(400 - mAwardGrayEggSprite.getWidth() / 2 + 20, 300);
		mAwardGrayEggSprite.setVisible(false);
		
		clearAllModifier();
		
		GuideSystem.getInstance().show();
		
	}
}
