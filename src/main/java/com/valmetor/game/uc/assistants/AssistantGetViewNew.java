/*
 * Builds and runs the assistant draw screen. It has three draw buttons (standard, advanced and
 * ten-draw), and each one opens a confirmation dialog; confirming sends a free or paid draw
 * request to the server. A successful single draw swaps the placeholder figure for the drawn
 * assistant with a shrink and expand animation, then queues a result dialog. Dismissing that
 * dialog resets the scene, restarts the free-draw countdown and, on a background thread, saves the
 * assistant's quality, skill level and war order. Per-slot free flags are set from server
 * timestamps in the constructor, set to true by CountDown timers and cleared by restartCountDown.
 * The shared isDoingGet flag stops a second draw from starting before the first finishes, and a
 * list of recent draw announcements is fetched at start-up and refreshed after each draw.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarAction;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.luckyegg.LuckyEggScene;
import com.valmetor.game.uc.luckyegg.Message;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.SkillExperenceTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * A container view that also listens for game events. The constructor registers it with the global
 * dispatcher so it receives VIP grade changes through onEvent.
 */
public class AssistantGetViewNew extends AndviewContainer implements
		GameEventListener {

	private static final String TAG = "AssistantGetViewNew";
	/**
	 * Cooldowns are in seconds and are compared with the difference of server timestamps: 3600 for
	 * the standard slot, 86400 for the advanced slot and 259200 for the third slot.
	 */
	private static final int TOTAL_TIME_JIESHI = 60 * 60;
	private static final int TOTAL_TIME_ZHULIN = 60 * 60 * 24;
	private static final int TOTAL_TIME_XIANSHAN = 60 * 60 * 24 * 3;
	/**
	 * Players below this VIP grade never get a free advanced draw. For them the advanced button
	 * always goes to the paid dialog, and the countdown label shows a prompt text instead of a
	 * timer.
	 */
	private static final int ADVANCED_INCORPORATE_FREE_VIP_GRADE = 4;

	/**
	 * Static, so every instance of this view shares it. It is incremented each time a single-draw
	 * result dialog is dismissed.
	 */
	public static int getAssistantNum = 0;

	private PreviewAvatarSprite mAssistantAvatarSprite01;
	private Sprite mRandomSprite01;
	private Sprite mRibbonSprite;

	/**
	 * Glow shown behind a newly drawn assistant. It stays hidden and is not updated between draws;
	 * showModifier enables it and resetScene disables it again.
	 */
	private LightEffect mlightEffect01;

	/**
	 * One label per draw slot, each shown in a 160-pixel-wide cell at x = 598. The label shows
	 * either a free-now text or a running countdown, and it is re-centred every time its text
	 * changes.
	 */
	private ChangeableText mCountDown1 = new ChangeableText(0, 0,
			ResourceFacade.font_white_18, "", 20);
	private ChangeableText mCountDown2 = new ChangeableText(0, 0,
			ResourceFacade.font_white_18, "", 20);
	private ChangeableText mCountDown3 = new ChangeableText(0, 0,
			ResourceFacade.font_white_18, "", 20);

	/**
	 * Set to true when the slot's cooldown has passed. isFreeObtain reads these flags to choose
	 * between the free dialog and the cost dialog.
	 */
	private boolean isFreeObtain1 = false;
	private boolean isFreeObtain2 = false;
	private boolean isFreeObtain3 = false;

	/**
	 * mFreeLeftTimes counts today's remaining free standard draws. A value of 5 is treated as the
	 * first draw of the day, which is free no matter what the cooldown says. mStateLB equal to 0
	 * means the ribbon sprite is shown; a paid advanced draw sets it to 1 and index 3 sets it to
	 * 2.
	 */
	private byte mStateDC, mStateLB, mFreeLeftTimes;

	private ResourceFacade mResourceFacade;
	private AssistantsDatabase mAssistantsDatabase;
	private AssistantsTable mAssistantsTable;

	private AnimButton mAnimButton02;

	private NumberEntity mGoldNumEntity, mMoney01NumEntity, mMoney02NumEntity;
	private AnimButton mTenPumpingButton;

	/**
	 * Guards against overlapping draws. Each button sets it before opening a dialog. It is cleared
	 * when a dialog is dismissed, when a request or send fails, when a ten-draw completes, and in
	 * resetScene.
	 */
	private boolean isDoingGet = false;

	/**
	 * Holds the parsed announcements and their list rows. The first fetch appends to them; each
	 * later refresh clears and refills both lists on a background thread before swapping the
	 * adapter.
	 */
	private ArrayList<Message> msgList = new ArrayList<Message>();
	private ArrayList<LuckyEggScene.MsgListViewItem> mViews = new ArrayList<LuckyEggScene.MsgListViewItem>();
	private AndListView mMsgListView;

	/**
	 * The three start times and mCurrentTime are in the same time unit as the cooldown constants
	 * (seconds). The init calls must run in this order: initBackground creates mRandomSprite01,
	 * which the draw animation in initButtons later relies on, and the countdown labels are
	 * attached after the background, so they draw above it.
	 */
	public AssistantGetViewNew(int mStartTime1, int mStartTime2,
			int mStartTime3, int mCurrentTime, byte mFreeLeftTimes,
			byte mStateDC, byte mStateLB) {
		GameContext.getGameEventDispatcher().registerListener(this);

		this.mFreeLeftTimes = mFreeLeftTimes;
		this.mStateDC = mStateDC;
		this.mStateLB = mStateLB;

		// A strict comparison is used. With mCurrentTime 10000 and mStartTime1 6400, the elapsed
		// time is exactly 3600, so the slot is not yet free; one more second makes it free.
		if (mCurrentTime - mStartTime1 > TOTAL_TIME_JIESHI) {
			isFreeObtain1 = true;
		}

		if (mCurrentTime - mStartTime2 > TOTAL_TIME_ZHULIN) {
			isFreeObtain2 = true;
		}

		if (mCurrentTime - mStartTime3 > TOTAL_TIME_XIANSHAN) {
			isFreeObtain3 = true;
		}

		mResourceFacade = GameContext.getResourceFacade();
		mAssistantsDatabase = GameContext.getAssistantsDatabase();
		mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;

		initBackground();
		initButtons();
		initCountDown(mStartTime1, mStartTime2, mStartTime3, mCurrentTime);
		initMsgListView();
	}

	/**
	 * Turning zooming on loops a pulse around the button's centre: the scale goes from 1 to 0.8
	 * and back, 0.2 s each way. Turning it off clears all modifiers and resets the scale to 1, so
	 * the button does not stay stuck at whatever point the pulse had reached.
	 */
	public void setTenPumpingButtonZooming(boolean isZooming) {
		if (isZooming) {
			IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
					new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1f,
							0.8f, mTenPumpingButton.getWidth() / 2,
							mTenPumpingButton.getHeight() / 2),
							new ScaleAtModifier(0.2f, 0.8f, 1f,
									mTenPumpingButton.getWidth() / 2,
									mTenPumpingButton.getHeight() / 2)));
			mTenPumpingButton.registerEntityModifier(mPrizeBoxEnableModifier);
		} else {
			mTenPumpingButton.clearEntityModifiers();
			mTenPumpingButton.setScaleCenter(
					mTenPumpingButton.getWidth() / 2,
					mTenPumpingButton.getHeight() / 2);
			mTenPumpingButton.setScale(1f);
		}
	}

	/**
	 * Sets each label's initial text and starts a CountDown only for a slot that is still cooling
	 * down. The standard slot checks three things in turn: first-free-draw (5), no free draws
	 * left, then the cooldown. Example: elapsed 1000 s gives 2600 s left, shown as "00:43:20"
	 * followed by the free-after suffix.
	 */
	private void initCountDown(int mStartTime1, int mStartTime2,
			int mStartTime3, int mCurrentTime) {
		if (mFreeLeftTimes == 5) {
			mCountDown1.setText("本次免费");
		} else {
			if (mFreeLeftTimes <= 0) {
				mCountDown1.setText("今日免费结束");
			} else {
				AndLog.d(TAG, mCurrentTime + "   " + mStartTime1 + "  "
						+ (mCurrentTime - mStartTime1));
				if (mCurrentTime - mStartTime1 > TOTAL_TIME_JIESHI) {
					mCountDown1.setText("本次免费");
				} else {
					long mLeftTime1 = TOTAL_TIME_JIESHI
							- (mCurrentTime - mStartTime1);
					mCountDown1.setText(convertTime(mLeftTime1));
					CountDown countDown = new CountDown(mLeftTime1, mCountDown1,
							1);
					countDown.start();
				}
			}
		}
		// Centres the label horizontally in the 160-pixel cell that starts at x = 598, and
		// vertically in a 26-pixel row offset by 5. For example, a 100-pixel-wide label lands at x
		// = 628. The same formula is repeated wherever the text changes, because the text width
		// changes with it.
		mCountDown1.setPosition(580 + 18 + (160 - mCountDown1.getWidth()) / 2,
				130 + 22 + (26 - mCountDown1.getHeight()) / 2 + 5);
		attachChild(mCountDown1);

		AndLog.d(TAG, mCurrentTime + "   " + mStartTime2 + "   "
				+ (mCurrentTime - mStartTime2));
		// Below the VIP threshold the advanced slot never counts down. It only shows the prompt
		// string from resources.
		if (GameContext.mCurrentVipGrade < ADVANCED_INCORPORATE_FREE_VIP_GRADE) {
			mCountDown2.setText(International
					.getString(R.string.assistant_advanced_incorporate_text));
		} else {
			if (mCurrentTime - mStartTime2 > TOTAL_TIME_ZHULIN) {
				mCountDown2.setText("本次免费");
			} else {
				long mLeftTime2 = TOTAL_TIME_ZHULIN
						- (mCurrentTime - mStartTime2);
				mCountDown2.setText(convertTime(mLeftTime2));
				CountDown countDown = new CountDown(mLeftTime2, mCountDown2, 2);
				countDown.start();
			}
		}
		mCountDown2.setPosition(580 + 18 + (160 - mCountDown2.getWidth()) / 2,
				269 + 22 + (26 - mCountDown2.getHeight()) / 2 + 5);
		attachChild(mCountDown2);

		AndLog.d(TAG, mCurrentTime + "   " + mStartTime3 + "   "
				+ (mCurrentTime - mStartTime3));
		// The third label is fixed text and no timer is started for it.
		mCountDown3.setText("必得S副将");
		mCountDown3.setPosition(580 + 18
				+ (160 - mCountDown3.getWidth()) / 2, 408 + 22
				+ (26 - mCountDown3.getHeight()) / 2 + 5);
		attachChild(mCountDown3);
	}

	/**
	 * Splits the seconds into zero-padded hh:mm:ss and appends the free-after suffix. Example:
	 * 3725 gives 1 h, 2 min, 5 s, so "01:02:05". Hours are not wrapped at 24, so 86400 shows as
	 * "24:00:00" and 259200 as "72:00:00".
	 */
	private String convertTime(long leftTime) {
		String hourStr, minuteStr, secondStr;
		long hour = leftTime / 3600;
		long minute = leftTime % 3600 / 60;
		long second = leftTime % 60;
		if (hour < 10) {
			hourStr = "0" + hour;
		} else {
			hourStr = hour + "";
		}
		if (minute < 10) {
			minuteStr = "0" + minute;
		} else {
			minuteStr = minute + "";
		}
		if (second < 10) {
			secondStr = "0" + second;
		} else {
			secondStr = second + "";
		}
		String timeStr = hourStr + ":" + minuteStr + ":" + secondStr + "后免费";
		return timeStr;
	}

	private void initBackground() {
		Sprite bg = new Sprite(8 - 1, 48 + 6, mResourceFacade
				.getTextureRegion(GameContext.mAssistantGetViewBgName));
		attachChild(bg);

		Sprite chouWuJiangSprite = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("chouwujiang.png"));
		chouWuJiangSprite.setPosition(307, 70);
		attachChild(chouWuJiangSprite);

		Sprite shadowSprite = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("jm_avatarstone.png"));
		shadowSprite.setPosition(291 - 8, 364 + 2);
		attachChild(shadowSprite);

		// The placeholder figure is scaled to 0.712 around its own centre and then placed so that
		// its unscaled centre sits at (414, 290). The shrink animation in showModifier starts from
		// this same 0.712 scale.
		mRandomSprite01 = new Sprite(-8, 70,
				mResourceFacade.getTextureRegion("randomcharactor.png"));
		mRandomSprite01.setScaleCenter(mRandomSprite01.getWidth() / 2,
				mRandomSprite01.getHeight() / 2);
		mRandomSprite01.setScale(0.712f);
		mRandomSprite01.setPosition(414 - mRandomSprite01.getWidth() / 2, 290
				- mRandomSprite01.getHeight() / 2);
		attachChild(mRandomSprite01);

		// The ribbon is shown only while mStateLB is 0. It is positioned relative to the
		// placeholder: horizontally centred plus 16, and 50 pixels above the placeholder's bottom
		// edge.
		if (mStateLB == 0) {
			mRibbonSprite = new Sprite(350, 337,
					mResourceFacade.getTextureRegion("xy_red.png"));
			mRibbonSprite
					.setPosition(mRandomSprite01.getX()
							+ mRandomSprite01.getWidth() / 2
							- mRibbonSprite.getWidth() / 2 + 16,
							mRandomSprite01.getY() + mRandomSprite01.getHeight()
									- mRibbonSprite.getHeight() - 50);
			attachChild(mRibbonSprite);
		}

		// Price labels for the standard, advanced and ten-draw slots, read from PriceManager once
		// at build time. Each is centred on x = 700 at the row height of its button.
		mGoldNumEntity = new NumberEntity(NumberEntity.Color.green, PriceManager.getInstance().getAssistantGetType1Cost(), false);
		mGoldNumEntity.setPosition(700 - mGoldNumEntity.getWidth() / 2, 87 - mGoldNumEntity.getHeight()/2 + 7 - 2);
		attachChild(mGoldNumEntity);
		
		mMoney01NumEntity = new NumberEntity(NumberEntity.Color.green, PriceManager.getInstance().getAssistantGetType2Cost(), false);
		mMoney01NumEntity.setPosition(700 - mMoney01NumEntity.getWidth() / 2, 224 - mMoney01NumEntity.getHeight()/2 + 7 - 2);
		attachChild(mMoney01NumEntity);

		mMoney02NumEntity = new NumberEntity(NumberEntity.Color.green, PriceManager.getInstance().getAssistantGetType4Cost(), false);
		mMoney02NumEntity.setPosition(700 - mMoney02NumEntity.getWidth() / 2,363 - mMoney02NumEntity.getHeight()/2 + 7 - 2);
		attachChild(mMoney02NumEntity);
		
		Sprite gotoPleaseAssistantViewMessageSprite = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("slc01.png"));
		gotoPleaseAssistantViewMessageSprite.setPosition(284, 410);
		attachChild(gotoPleaseAssistantViewMessageSprite);
	}

	private void initButtons() {
		Sprite btnBackgroundEnable = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("jm_button.png"));

		AnimButton mAnimButton01 = new AnimButton(110, 43) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// A draw may start only while connected and while GameContext allows price-based
				// actions. Otherwise the network dialog is shown.
				if (GameContext.getClient().isConnected()
						&& GameContext.isCanGetPrice) {
					if (!isDoingGet) {
						isDoingGet = true;
						// A draw counts as free when isFreeObtain(1) is true. Even then, once no
						// free draws remain today, the paid dialog is shown. This is why the
						// cooldown alone does not decide the outcome.
						if (isFreeObtain(1)) {
							if (mFreeLeftTimes <= 0) {
								showCostDialog(1, PriceManager.getInstance().getAssistantGetType1Cost(), 1);
							} else {
								// If a guide step is active, the guide is re-shown alongside the
								// free dialog.
								if(GuideSystem.getInstance().getCurrentGuideId() > 0){
									GuideSystem.getInstance().show();
								}
								// Slot index 1, request type 2. The type is the value sent to the
								// server in getAssistantFromServer.
								showFreeDialog(1, 2);
							}
						} else {
							showCostDialog(1, PriceManager.getInstance().getAssistantGetType1Cost(), 1);
						}
					}
				}else {
					GameContext.showNetWorkConnectionDialog();
				}
			}
		};
		btnBackgroundEnable.setSize(110, 43);
		mAnimButton01.setPosition(622, 112);
		mAnimButton01.setNormalBg(btnBackgroundEnable);
		mAnimButton01.setContent(new Text(0, 0, ResourceFacade.font_white_22,
				"抽取"));
		attachChild(mAnimButton01);
		registerTouchArea(mAnimButton01);

		mAnimButton02 = new AnimButton(110, 43) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (GameContext.getClient().isConnected()
						&& GameContext.isCanGetPrice) {
					// Players below the VIP threshold always get the paid dialog here, and this
					// branch skips the isDoingGet check. At or above the threshold the usual guard
					// applies, and a free dialog with request type 4 is used when the slot is
					// free.
					if (GameContext.mCurrentVipGrade < ADVANCED_INCORPORATE_FREE_VIP_GRADE) {
						showCostDialog(2, PriceManager.getInstance().getAssistantGetType2Cost(), 3);
					} else {
						if (!isDoingGet) {
							isDoingGet = true;
							if (isFreeObtain(2)) {
								showFreeDialog(2, 4);
							} else {
								showCostDialog(2, PriceManager.getInstance().getAssistantGetType2Cost(), 3);
							}
						}
					}
				} else {
					GameContext.showNetWorkConnectionDialog();
				}
			}
		};
		mAnimButton02.setPosition(622, 251);
		Sprite btnBackgroundEnable2 = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("jm_button.png"));
		btnBackgroundEnable2.setSize(110, 43);
		mAnimButton02.setNormalBg(btnBackgroundEnable2);
		mAnimButton02.setContent(new Text(0, 0,
				ResourceFacade.font_white_22, "高级抽取"));
		attachChild(mAnimButton02);
		registerTouchArea(mAnimButton02);

		mTenPumpingButton = new AnimButton(110, 43) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// The pulse is stopped on every tap, before the connection check, so the button
				// stops drawing attention once the player has touched it.
				setTenPumpingButtonZooming(false);
				if (GameContext.getClient().isConnected()
						&& GameContext.isCanGetPrice) {
					if (!isDoingGet) {
						isDoingGet = true;
						// Index 4 sends the cost dialog down the ten-draw path in its OK handler.
						// The trailing 5 is passed as the type argument.
						showCostDialog(4, PriceManager.getInstance().getAssistantGetType4Cost(), 5);
					}
				} else {
					GameContext.showNetWorkConnectionDialog();
				}

			}
		};

		Sprite btnBackgroundEnable3 = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("jm_button.png"));
		btnBackgroundEnable3.setSize(110, 43);
		mTenPumpingButton.setPosition(622, 389);
		mTenPumpingButton.setNormalBg(btnBackgroundEnable3);

		mTenPumpingButton.setContent(new Text(0, 0,
				ResourceFacade.font_white_22, "十连抽"));
		attachChild(mTenPumpingButton);
		registerTouchArea(mTenPumpingButton);

		// The light effect lives inside its own 770x412 container, wrapped in a Viewport at (15,
		// 58). Its x of 414 lines it up with the placeholder centre used in initBackground.
		AndviewContainer lightContainer = new AndviewContainer(770, 412);
		mlightEffect01 = new LightEffect(10);
		mlightEffect01.setPosition(414, lightContainer.getHeight() / 2);
		mlightEffect01.setIgnoreUpdate(true);
		lightContainer.attachChild(mlightEffect01);
		mlightEffect01.setVisible(false);

		Viewport lightViewport = new Viewport(770, 412, lightContainer, true);
		lightViewport.setPosition(15, 58);
		attachChild(lightViewport);

		Sprite gotoPleaseAssistantBg = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("slc06.png"));
		AnimButton gotoPleaseAssistantButton = new AnimButton(
				gotoPleaseAssistantBg.getWidth(),
				gotoPleaseAssistantBg.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance()
						.play(MyMusicManager.CLOSE_BUILDING);
				// The avatar info scene is created lazily. The first time, it is built on a new
				// thread behind the loading view and stored in GameContext, so later taps take the
				// else branch and reuse it, resetting its back scene to the home scene.
				if (GameContext.mAvatarInfoScene == null) {
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							final AvatarInfoScene mAvatarInfoScene = new AvatarInfoScene(
									GameContext.mHomeScene);
							GameContext
									.setAvatarInfoScene(mAvatarInfoScene);
							UiTools.showLoadingView(false);
							mAvatarInfoScene
									.goToAssistantView(1);
							mAvatarInfoScene.setIsFromGoldAllianceView(true);
							GameContext
									.setCurrentScene(mAvatarInfoScene);
						}
					}).start();
				} else {
					GameContext.mAvatarInfoScene
							.setBackScene(GameContext.mHomeScene);
					GameContext.mAvatarInfoScene
							.goToAssistantView(1);
					GameContext.mAvatarInfoScene
							.setIsFromGoldAllianceView(true);
					GameContext
							.setCurrentScene(GameContext.mAvatarInfoScene);
				}
			}
		};
		gotoPleaseAssistantButton.setContent(gotoPleaseAssistantBg);
		gotoPleaseAssistantButton.setPosition(419, 436);
		attachChild(gotoPleaseAssistantButton);
		registerTouchArea(gotoPleaseAssistantButton);
	}

	/**
	 * Index 1 is free either on the first draw of the day (mFreeLeftTimes == 5) or when the
	 * cooldown flag is set. Indexes 2 and 3 depend only on their flags. Any other index returns
	 * false.
	 */
	private boolean isFreeObtain(int index) {
		switch (index) {
		case 1:
			if (mFreeLeftTimes == 5) {
				return true;
			} else if (isFreeObtain1) {
				return true;
			}
			break;

		case 2:
			if (isFreeObtain2) {
				return true;
			}
			break;

		case 3:
			if (isFreeObtain3) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Runs the reveal in order. The placeholder shrinks from 0.712 to 0 in 0.2 s, which is
	 * registered on mRandomSprite01, the object every caller passes in. When the shrink finishes,
	 * on the update thread, the placeholder is detached and the new avatar scales 0 to 0.83 to
	 * 0.783 (0.1 s per step), the light is switched on and the avatar is attached playing its
	 * attack action. After another 500 ms on a separate thread, the result dialog is queued.
	 */
	private void showModifier(final Sprite mRandomSprite,
			final PreviewAvatarSprite mAssistantAvatarSprite,
			final int index, final int newAssistantID) {
		// The avatar is stopped first so it is not animating before it is attached.
		mAssistantAvatarSprite.doAction(AvatarAction.stop);
		IEntityModifier mShrinkModifier = new ScaleAtModifier(0.2f, 0.712f,
				0f, mRandomSprite.getWidth() / 2, mRandomSprite.getHeight() / 2);
		mRandomSprite01.registerEntityModifier(mShrinkModifier);
		mShrinkModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// Detaching and attaching entities is done on the update thread, not on the thread
				// that called the modifier listener, so the scene graph is not changed mid-frame.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						mRandomSprite.detachSelf();
						IEntityModifier mExpandModifier = new SequenceEntityModifier(
								new ScaleAtModifier(0.1f, 0, 0.83f,
										mAssistantAvatarSprite.getWidth() / 2,
										mAssistantAvatarSprite.getHeight() / 2),
								new ScaleAtModifier(0.1f, 0.83f, 0.783f,
										mAssistantAvatarSprite.getWidth() / 2,
										mAssistantAvatarSprite.getHeight() / 2));
						mAssistantAvatarSprite.registerEntityModifier(mExpandModifier);
						mlightEffect01.setIgnoreUpdate(false);
						mlightEffect01.setVisible(true);
						mAssistantAvatarSprite.doAction(AvatarAction.attack);
						attachChild(mAssistantAvatarSprite);
						
						// Sleeping here gives the expand animation time to play before the dialog
						// covers it. The sleep runs on a new thread so that the update thread is
						// not blocked.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								showAssistantDialog(newAssistantID, index);

								GuideSystem.getInstance().showTipAndShield();
							}
						}).start();
					}

				});
			}
		});
	}

	/**
	 * Sends one paid draw. The request carries 20 as a byte in field 10, the slot index in field
	 * 11, the string "1" in field 12 and the player's current money in field 13. When the response
	 * code is 0, the cost is deducted locally without syncing, a resource-update event carries the
	 * negative cost, and the drawn id in response field 10 drives the same reveal as a free draw.
	 */
	private void getAssistantByMoney(final int index, final int cost) {
		Request mRequest = RequestFactory
				.createRequest(CommandID.consume_money_new);
		mRequest.addField(new Field((byte) 10, (byte) 20));
		mRequest.addField(new Field((byte) 11, (byte) index));
		mRequest.addField(new Field((byte) 12, String.valueOf(1)));
		mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
		// The state object is set to Boolean.FALSE, the same value used by every other request
		// built in this view.
		mRequest.setStateObject(Boolean.FALSE);
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				isDoingGet = false;
				AndLog.d(TAG, "获取副将失败MoneyFailed");
				GameContext.toast("获取副将失败MoneyFailed");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();

				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, -cost);
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.game_resource_update, -cost, 0, 0, 0);

					final int newAssistantID = mResponse.getField(
							(byte) 10).getInt();
					switch (index) {
					case 1:
						AssistantFigure assistantFigure01 = mAssistantsDatabase
								.getAssistantFigureById(newAssistantID);

						LRSGUtil.loadDefaultEquip(assistantFigure01);
						mAssistantAvatarSprite01 = new PreviewAvatarSprite(
								assistantFigure01);

						mAssistantAvatarSprite01.setPosition(425
								- mAssistantAvatarSprite01.getWidth() / 2, 140);

						showModifier(mRandomSprite01, mAssistantAvatarSprite01,
								index, newAssistantID);
						break;
					case 2:
						AssistantFigure assistantFigure02 = mAssistantsDatabase
								.getAssistantFigureById(newAssistantID);

						LRSGUtil.loadDefaultEquip(assistantFigure02);
						mAssistantAvatarSprite01 = new PreviewAvatarSprite(
								assistantFigure02);

						mAssistantAvatarSprite01.setPosition(425
								- mAssistantAvatarSprite01.getWidth() / 2, 140);
						// A paid advanced draw marks the ribbon as used (state 1) and removes the
						// ribbon on the update thread. The null check covers the case where the
						// ribbon was never created because mStateLB was not 0 at build time.
						if (mStateLB == 0) {
							mStateLB = 1;
							GameContext.getEngine().runOnUpdateThread(
									new Thread() {
										@Override
										public void run() {
											if (mRibbonSprite != null)
												mRibbonSprite.detachSelf();
										}
									});
						}
						showModifier(mRandomSprite01, mAssistantAvatarSprite01,
								index, newAssistantID);
						break;
					case 3:
						AssistantFigure assistantFigure03 = mAssistantsDatabase
								.getAssistantFigureById(newAssistantID);

						LRSGUtil.loadDefaultEquip(assistantFigure03);
						mAssistantAvatarSprite01 = new PreviewAvatarSprite(
								assistantFigure03);

						mAssistantAvatarSprite01.setPosition(425
								- mAssistantAvatarSprite01.getWidth() / 2, 140);
						// Index 3 marks the ribbon state as 2 but leaves the ribbon sprite
						// attached until resetScene decides about it.
						if (mStateLB == 0) {
							mStateLB = 2;
						}
						showModifier(mRandomSprite01, mAssistantAvatarSprite01,
								index, newAssistantID);
						break;
					// Indexes 4 and 5 only pass through the resource deduction above, with no
					// reveal and no change to isDoingGet.
					case 4:
					case 5:
					default:
						break;
					}
				} else {
					isDoingGet = false;
					AndLog.d(TAG, "获取副将失败Money");
					GameContext.toast("获取副将失败Money");
				}
			}
		};

		// A send that fails immediately with NotConnectedException clears the draw guard, so the
		// buttons work again.
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			isDoingGet = false;
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}

	/**
	 * The ten-draw request uses the same command and field layout as getAssistantByMoney. The
	 * success response packs ten ints into field 10, and they are read in order into
	 * newAssistantsID. The ten-assistant view is created once and kept in GameContext; later draws
	 * refresh it with the new ids. It is then attached to the engine's current scene and
	 * registered for touch.
	 */
	private void getTenAssistantByMoney(final int index, final int cost) {
		Request mRequest = RequestFactory
				.createRequest(CommandID.consume_money_new);
		mRequest.addField(new Field((byte) 10, (byte) 20));
		mRequest.addField(new Field((byte) 11, (byte) index));
		mRequest.addField(new Field((byte) 12, String.valueOf(1)));
		mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
		mRequest.setStateObject(Boolean.FALSE);
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				isDoingGet = false;
				AndLog.d(TAG, "获取副将失败MoneyFailed");
				GameContext.toast("获取副将失败MoneyFailed");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();

				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, -cost);
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.game_resource_update, -cost, 0, 0, 0);

					ByteStreamReader reader = new ByteStreamReader(mResponse
							.getField((byte) 10).getValue());
					int[] newAssistantsID = new int[10];
					// The reader is consumed strictly in sequence, so the array order matches the
					// order in which the server wrote the ids.
					for (int i = 0; i < 10; i++) {
						newAssistantsID[i] = reader.getInt();
					}

					GameContext.toast("加载中");
					GetTenAssistants mGetTenAssistants = GameContext
							.getGetTenAssistantsView();
					if (mGetTenAssistants == null) {
						mGetTenAssistants = new GetTenAssistants(
								newAssistantsID, GameContext.getEngine()
										.getScene(), cost);
						GameContext.setGetTenAssistantsView(mGetTenAssistants);
					} else {
						mGetTenAssistants.refreshNewAssistant(newAssistantsID);
					}
					GameContext.getAssistantScene()
							.setNewAssistantAlertVisibility(false);
					GameContext.getEngine().getScene()
							.attachChild(mGetTenAssistants);
					GameContext.getEngine().getScene().registerTouchArea(mGetTenAssistants);
					// The guard is cleared as soon as the ten-draw view is shown, because no
					// result dialog follows this path.
					isDoingGet = false;
				} else {
					isDoingGet = false;
					AndLog.d(TAG, "获取副将失败Money");
					GameContext.toast("获取副将失败Money");
				}
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			isDoingGet = false;
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}

	/**
	 * Sends a free draw (showFreeDialog always passes cost 0 and isCostGold false). The type goes
	 * into field 10 as an int. On success, the player's avatar group can replace the returned id,
	 * and the chosen figure goes through the same reveal. Failure only logs and clears the guard;
	 * no toast is shown.
	 */
	private void getAssistantFromServer(final int type, final int index,
			final int cost, final boolean isCostGold) {
		Request mRequest = RequestFactory
				.createRequest(CommandID.request_assistant_get_obtain);
		mRequest.addField(new Field((byte) 10, type));

		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				isDoingGet = false;
				AndLog.d(TAG, "获取副将失败Failed");
				GameContext.toast("获取副将失败Failed");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();

				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					int newAssistantID = mResponse.getField(
							(byte) 10).getInt();
					AndLog.d(TAG, "NewAssistantID:" + newAssistantID);

					switch (index) {
					case 1:
						// Only slot 1 handles cost or free-draw bookkeeping here. A free draw uses
						// up one of today's free draws, never going below zero. As a result, a
						// first-of-day draw (5) leaves 4, which stops the value-of-5 free rule
						// from applying again.
						if (isCostGold) {
							GameResourceProxy.getInstance().offset(GameResourceType.gold, -cost);
							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.game_resource_update, 0, 0, 0, 0);
						} else {
							if (mFreeLeftTimes > 0)
								mFreeLeftTimes--;
						}
						// While the player owns no assistants at all, the server's id is replaced
						// by a fixed id chosen by the player avatar's group: group 0 gets 2, group
						// 1 gets 1 and group 2 gets 3. Any other group keeps the server's id.
						if (mAssistantsDatabase.getAssistantsNum() == 0) {
							if (GameContext.getUser().getAvatarFigure()
									.getGroup() == 0)
								newAssistantID = 2;
							if (GameContext.getUser().getAvatarFigure()
									.getGroup() == 1)
								newAssistantID = 1;
							if (GameContext.getUser().getAvatarFigure()
									.getGroup() == 2)
								newAssistantID = 3;
						}
						AssistantFigure assistantFigure01 = mAssistantsDatabase
								.getAssistantFigureById(newAssistantID);

						LRSGUtil.loadDefaultEquip(assistantFigure01);
						mAssistantAvatarSprite01 = new PreviewAvatarSprite(
								assistantFigure01);
						mAssistantAvatarSprite01.setPosition(425
								- mAssistantAvatarSprite01.getWidth() / 2, 140);
						showModifier(mRandomSprite01, mAssistantAvatarSprite01,
								index, newAssistantID);
						break;
					case 2:
						if (mAssistantsDatabase.getAssistantsNum() == 0) {
							if (GameContext.getUser().getAvatarFigure()
									.getGroup() == 0)
								newAssistantID = 2;
							if (GameContext.getUser().getAvatarFigure()
									.getGroup() == 1)
								newAssistantID = 1;
							if (GameContext.getUser().getAvatarFigure()
									.getGroup() == 2)
								newAssistantID = 3;
						}
						AssistantFigure assistantFigure02 = mAssistantsDatabase
								.getAssistantFigureById(newAssistantID);
						LRSGUtil.loadDefaultEquip(assistantFigure02);
						mAssistantAvatarSprite01 = new PreviewAvatarSprite(
								assistantFigure02);
						mAssistantAvatarSprite01.setPosition(425
								- mAssistantAvatarSprite01.getWidth() / 2, 140);
						showModifier(mRandomSprite01, mAssistantAvatarSprite01,
								index, newAssistantID);
						break;
					case 3:
						if (mAssistantsDatabase.getAssistantsNum() == 0) {
							if (GameContext.getUser().getAvatarFigure()
									.getGroup() == 0)
								newAssistantID = 2;
							if (GameContext.getUser().getAvatarFigure()
									.getGroup() == 1)
								newAssistantID = 1;
							if (GameContext.getUser().getAvatarFigure()
									.getGroup() == 2)
								newAssistantID = 3;
						}
						AssistantFigure assistantFigure03 = mAssistantsDatabase
								.getAssistantFigureById(newAssistantID);
						LRSGUtil.loadDefaultEquip(assistantFigure03);
						mAssistantAvatarSprite01 = new PreviewAvatarSprite(
								assistantFigure03);
						mAssistantAvatarSprite01.setPosition(425
								- mAssistantAvatarSprite01.getWidth() / 2, 140);
						showModifier(mRandomSprite01, mAssistantAvatarSprite01,
								index, newAssistantID);
						break;
					case 4:
					case 5:
					default:
						break;
					}
				} else {
					isDoingGet = false;
					AndLog.d(TAG, "获取副将失败");
				}
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			isDoingGet = false;
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}

	/**
	 * Builds the free confirmation dialog. index must be 1, 2 or 3, because messageText is
	 * dereferenced after the switch; the shown callers pass 1 and 2. OK requests the draw with the
	 * given server type. Dismissing clears the draw guard, so closing the dialog without
	 * confirming unlocks the buttons.
	 */
	private void showFreeDialog(final int index, final int type) {
		String title = null;
		AndviewContainer mContent = new AndviewContainer(433, 289);
		Text messageText = null;
		switch (index) {
		case 1:
			title = "招募副将";
			messageText = new Text(0, 0, ResourceFacade.font_brown_24,
					"招募副将可获得B、C副将。");
			break;
		case 2:
			title = "高级招募";
			messageText = new Text(0, 0, ResourceFacade.font_brown_24,
					"高级招募可获得S、A副将。");
			break;
		case 3:
			title = "仙山寻隐";
			messageText = new Text(0, 0, ResourceFacade.font_brown_24,
					International.getString(R.string.assistant_get_cost_dialog_content, 
							"仙山寻隐", "S"));
			break;
		default:
			break;
		}
		// Centres the message on x = 216, about half of the 433-pixel content width.
		messageText.setPosition(216 - messageText.getWidth() / 2, 100);
		mContent.attachChild(messageText);
		final LRSGDialog mDialog = new LRSGDialog(title, mContent,
				International.getString(R.string.assistant_get_free_this_time), true);
		mDialog.setListener(new LRSGDialog.DialogListener() {

			@Override
			public void onOkClicked() {
				getAssistantFromServer(type, index, 0, false);
			}

			@Override
			public void onDismissed2() {
				super.onDismissed();
				isDoingGet = false;
			}

		});
		mDialog.show();
	}

	/**
	 * Builds the paid confirmation dialog. index must be 1 to 4, because iconSprite and
	 * moneyCostEntity are dereferenced after the switch. Index 4 adds its own message line; the
	 * layout is otherwise the same for every index. The type argument is not read in this method.
	 */
	private void showCostDialog(final int index, final int cost, final int type) {
		String title = null;
		AndviewContainer mContent = new AndviewContainer(433, 289);
		Text messageText = null;
		Sprite iconSprite = null;
		NumberEntity moneyCostEntity = null;
		switch (index) {
		case 1:
			title = "招募副将";
			messageText = new Text(0, 0, ResourceFacade.font_brown_24,
					"招募副将可获得B、C副将。");
			messageText.setPosition(216 - messageText.getWidth() / 2, 80);
			mContent.attachChild(messageText);
			iconSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb047.png"));
			moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost,
					false);
			break;
		case 2:
			title = "高级招募";
			Text advancedMessageText = new Text(0, 0, ResourceFacade.font_brown_24,
					International.getString(R.string.assistant_advanced_incorporate_tip));
			advancedMessageText.setPosition(216 - advancedMessageText.getWidth() / 2, 80);
			mContent.attachChild(advancedMessageText);
			iconSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb047.png"));
			moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost,
					false);
			break;
		case 3:
			title = "仙山寻隐";
			iconSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb047.png"));
			moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost,
					false);
			break;
		case 4:
			title = "十连抽";
			iconSprite = new Sprite(0, 0, GameContext.getResourceFacade()
					.getTextureRegion("tb047.png"));
			moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost,
					false);
			break;
		case 5:
		default:
			break;
		}
		String buttonContentString = "";
		if (index == 4) {
			Text tenMessageText = new Text(0, 0, ResourceFacade.font_brown_24,
					"十连抽必得S副将");
			tenMessageText.setPosition(216 - tenMessageText.getWidth() / 2, 80);
			mContent.attachChild(tenMessageText);
			buttonContentString = International.getString(R.string.confirm);
			// The icon and number are centred as a pair around x = 216, with a 4-pixel gap.
			// Example: a 40-pixel icon and a 60-pixel number put the icon at 166 to 206 and the
			// number at 210 to 270.
			iconSprite
					.setPosition(
							216 - iconSprite.getWidth() / 2
									- moneyCostEntity.getWidth() / 2, 140);
			moneyCostEntity
					.setPosition(
							216 + iconSprite.getWidth() / 2
									- moneyCostEntity.getWidth() / 2 + 4, 140 + 11);
			mContent.attachChild(iconSprite);
			mContent.attachChild(moneyCostEntity);
		} else {
			buttonContentString = International.getString(R.string.confirm);
			iconSprite
					.setPosition(
							216 - iconSprite.getWidth() / 2
									- moneyCostEntity.getWidth() / 2, 140);
			moneyCostEntity
					.setPosition(
							216 + iconSprite.getWidth() / 2
									- moneyCostEntity.getWidth() / 2 + 4, 140 + 11);
			mContent.attachChild(iconSprite);
			mContent.attachChild(moneyCostEntity);
		}
		final LRSGDialog mDialog = new LRSGDialog(title, mContent,
				buttonContentString, true);
		mDialog.setListener(new LRSGDialog.DialogListener() {

			@Override
			public void onOkClicked() {
				// The money check runs when OK is pressed, not when the dialog opens. The early
				// return happens only when a not-enough view exists; otherwise execution goes on
				// to the purchase request.
				if (GameResourceProxy.getInstance().getGameResource(
						GameResourceType.money) < cost) {
					isDoingGet = false;
					GameResourceNotEnoughView view = GameContext
							.getMoneyNotEnoughView();
					if (view != null) {
						view.setTotalNeedResourceNum(cost);
						view.show();
						return;
					}
				}
				// Index 4 is the ten-draw. Every other index goes through the single paid draw.
				if (index == 4) {
					getTenAssistantByMoney(index, cost);
				} else {
					getAssistantByMoney(index, cost);
				}
			}

			@Override
			public void onDismissed2() {
				super.onDismissed();
				isDoingGet = false;
			}

		});
		mDialog.show();
	}

	private Text[] getMessageTexts(int moneyCost, String assistantType) {
		Text[] messageTexts = { new Text(0, 0, ResourceFacade.font_brown_24,
				"招募副将可获得B、C副将。" + moneyCost + "美钞"),
				new Text(0, 0, ResourceFacade.font_brown_24, "最高可获得"
						+ assistantType + "副将") };
		messageTexts[0].setPosition(
				216 - messageTexts[0].getWidth() / 2, 80);
		messageTexts[1].setPosition(216 - messageTexts[1].getWidth() / 2,
				80 + 65);
		return messageTexts;
	}

	/**
	 * Shows the result of a single draw and applies its effect on dismissal. Quality 0 means the
	 * assistant is not yet owned, which counts as a first get at skill level 1. Otherwise, an
	 * assistant already at the table's maximum skill level for its type becomes a cake exchange.
	 * In all other cases the skill level advances. Because getNewSkillLevelInfo always returns new
	 * level = old level + 1, that last path always takes the level-up message.
	 */
	private void showAssistantDialog(final int mNewAssistantID, final int index) {
		AndLog.d("AssistantGetSprite", "show assistant dlg");
		MyMusicManager.getInstance().play(
				MyMusicManager.ASSSISTANT_LOTTERY_OVER);

		AssistantFigure assistantFigure = mAssistantsDatabase
				.getAssistantFigureById(mNewAssistantID);
		LRSGUtil.loadDefaultEquip(assistantFigure);
		boolean isFirstGet = false;
		boolean isSkillLevelToMax = false;
		// The skill level must be set to 1 before getNewSkillLevelInfo is called, so that a first
		// get yields [1, 2, 0, 1].
		if (assistantFigure.getQuanlity() == 0) {
			isFirstGet = true;
			assistantFigure.setmSkillLevel(1);
		}
		int[] newLevelInfo = getNewSkillLevelInfo(assistantFigure, 1);
		String messageString;
		if (assistantFigure.getQuanlity() == 0) {
			assistantFigure.setQuanlity(1);
			messageString = International.getString(R.string.fight_prize_get_assistant_first,
					assistantFigure.getNickName());
		} else if (assistantFigure.getmSkillLevel() >= mAssistantsTable
				.getAssistantMaxSkillLevel(assistantFigure.getType())) {
			isSkillLevelToMax = true;
			messageString = International.getString(R.string.get_assistant_change_cake,
					assistantFigure.getNickName(), mAssistantsTable
							.getCakeNameByAssistantType(assistantFigure
									.getType()), mAssistantsTable
							.getCakeNumChangedBySkillLevel(assistantFigure
									.getType()));
		} else {
			// These values are applied here only to the copy shown in the dialog. The database is
			// updated later, in the dismissal thread, which reloads the figure and applies the
			// same values.
			assistantFigure.setmSkillLevel(newLevelInfo[1]);
			assistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);
			if (newLevelInfo[0] != newLevelInfo[1]) {
				messageString = International.getString(R.string.get_assistant_skill_level_up, 
						assistantFigure.getNickName(),
						newLevelInfo[1]);
			} else {
				// This branch is not reached while slot 1 of newLevelInfo is always slot 0 plus
				// one. If it were, a requirement of 1 would give 100 percent.
				int skillUpPercent = (int) (100f / newLevelInfo[3]);
				messageString = International.getString(R.string.get_assistant_skill_up, 
						assistantFigure.getNickName(),
						skillUpPercent);
			}
		}

		SkillAndPropTable mSkillAndPropTable = GameContext
				.getConfigTableFacade().SkillAndPropTable;

		AndviewContainer content = new AndviewContainer(515, 331);
		FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(assistantFigure);
		avatarCard.setNationAndRank(assistantFigure);
		avatarCard.setPosition(35, 66);
		content.attachChild(avatarCard);
		Font font_brown_24 = ResourceFacade.font_brown_24;
		Text messageText = new Text(0, 0, font_brown_24, messageString);

		messageText.setPosition((content.getWidth() - messageText.getWidth())/2, 220);
		content.attachChild(messageText);
		AndviewContainer mAttribBg = UiTools.getBlackGrayRect(315, 152);
		mAttribBg.setPosition(170, 66);
		content.attachChild(mAttribBg);
		// The skill and proficiency panel is shown for owned assistants whose CG entry in the
		// table is not the "-" placeholder. First gets show the stats grid further below instead.
		if (!mAssistantsTable.getAssistantCG(
				(int) assistantFigure.getUser().getID()).equals("-")
				&& !isFirstGet) {
			Font font_white_22 = ResourceFacade.font_white_22;
			String skillString = "技能："
					+ mSkillAndPropTable.getName(mAssistantsTable
							.getAssistantSkill((int) assistantFigure.getUser()
									.getID()))[0] + " LV "
					+ assistantFigure.getmSkillLevel();
			Text skillInfo = new Text(0, 0, font_white_22, skillString);
		
			skillInfo.setPosition(182, 87);
			content.attachChild(skillInfo);
			Font expFont = ResourceFacade.font_white_22;
			Text experence = new Text(0, 0, expFont,
					"熟练:");
			experence.setPosition(182, 130);
			content.attachChild(experence);
			
			String skillExpInfoString;
			if (isSkillLevelToMax) {
				skillExpInfoString = International.getString(R.string.skill_level_to_max);
			} else {
				int skillIncrease = mSkillAndPropTable
				.getIncrease(mAssistantsTable
						.getAssistantSkill((int) assistantFigure.getUser()
								.getID()))[0];
				skillExpInfoString = International.getString(R.string.skill_demage_up_to, skillIncrease);
			}
			
			Font expInfoFont = ResourceFacade.font_white_22;
			Text experenceInfoText = new Text(0, 0, expInfoFont,
					skillExpInfoString);
			experenceInfoText.setPosition(327 - experenceInfoText.getWidth() / 2, 173);
			content.attachChild(experenceInfoText);

			AndviewContainer backgroundBar = UiTools
					.getThreePartsAndviewContainer(231,
							23, "exp_bg.png", "exp_bg_x.png");
			backgroundBar.setPosition(232, experence.getY() + experence.getHeight() / 2 - backgroundBar.getHeight()/2);
			content.attachChild(backgroundBar);
			AndviewContainer yellowBar = UiTools
					.getThreePartsSplashAndviewContainer(223,
							17, "yellowbar.png", "yellowbar_x.png");
			float width = yellowBar.getWidth();
			float height = yellowBar.getHeight();
			// The yellow bar is shown through a viewport, so narrowing the viewport's width cuts
			// the bar off and works as a progress meter.
			Viewport skillExperenceLevelViewport = new Viewport(width, height, yellowBar, false);
			skillExperenceLevelViewport.setPosition(backgroundBar.getX() + 4, backgroundBar.getY() + 3);
			content.attachChild(skillExperenceLevelViewport);

			String skillExpString;
			if (isSkillLevelToMax) {
				skillExpString = "100%";
				skillExperenceLevelViewport	.setWidth(skillExperenceLevelViewport.getWidth());
			} else {
				// On a level change the bar is full and a flashing arrow is placed 3 pixels to the
				// right of the skill text. Otherwise the width is scaled by current experience
				// over the experience needed, so 0 of 1 gives an empty bar.
				if (newLevelInfo[0] != newLevelInfo[1]) {
					skillExperenceLevelViewport
							.setWidth(skillExperenceLevelViewport.getWidth());

					TextureRegion textureRegion = GameContext.getResourceFacade()
							.getTextureRegion("zd_jiantou.png");
					SplashSprite up_jiantou = new SplashSprite(0, 0,
							textureRegion);

					up_jiantou.setPosition(skillInfo.getX() + skillInfo.getWidth() + 3, skillInfo.getY()
							+ skillInfo.getHeight()/2 - up_jiantou.getHeight()/2);

					EffectManager.getInstance().addEffect(up_jiantou);
					content.attachChild(up_jiantou);
				} else {
					skillExperenceLevelViewport.setWidth(skillExperenceLevelViewport
							.getWidth()
							* newLevelInfo[2]
							/ newLevelInfo[3]);
				}
				// For a level change, the old value is the requirement minus one. Example with [3,
				// 4, 0, 1]: oldExp = 0, oldPercent = 0 and addedPercent = 100, giving "0%(+100%)".
				int oldExp = newLevelInfo[2] - 1;
				if (newLevelInfo[0] != newLevelInfo[1]) {
					oldExp = newLevelInfo[3] - 1;
				}
				int fullExp = newLevelInfo[3];
				int oldPercent = (int) (100f * oldExp / fullExp);
				int addedPercent = (int) (100f / fullExp);
				String oldPercentString = String.valueOf(oldPercent);

				skillExpString = oldPercentString + "%(+" + addedPercent + "%)";
			}
			Font skillExpFont = ResourceFacade.font_white_22;
			Text skillExpLevelText = new Text(0, 0, skillExpFont,
					skillExpString);
			skillExpLevelText.setPosition(backgroundBar.getX() + backgroundBar.getWidth()/2 - skillExpLevelText.getWidth()/2,
					backgroundBar.getY() + backgroundBar.getHeight()/2 - skillExpLevelText.getHeight()/2);
			content.attachChild(skillExpLevelText);
		}
		if (isFirstGet) {
			Font font_white_22 = ResourceFacade.font_white_22;
			String skillString = "技能："
					+ mSkillAndPropTable.getName(mAssistantsTable
							.getAssistantSkill((int) assistantFigure.getUser()
									.getID()))[0] + " LV "
					+ assistantFigure.getmSkillLevel();
			Text skillInfoFirst = new Text(0, 0, font_white_22, skillString);
			skillInfoFirst.setPosition(mAttribBg.getX()
					+ mAttribBg.getWidth() / 2 - skillInfoFirst.getWidth() / 2,
					mAttribBg.getY() + 40 + 66);
			content.attachChild(skillInfoFirst);


			TextureRegion armyRegion = GameContext.getResourceFacade()
					.getTextureRegion("army32.png");
			// Army, hp, atk and def icons form a 2x2 grid starting at (190, 77), 134 pixels apart
			// horizontally and 48 vertically. Each value is drawn 4 pixels to the right of its
			// icon and centred vertically on it.
			final Sprite armyIcon = new Sprite(190, 77, armyRegion);

			final Sprite hpIcon = new Sprite(armyIcon.getX() + 134,
					armyIcon.getY(), GameContext.getResourceFacade()
							.getTextureRegion("hp32.png"));

			final Sprite atkIcon = new Sprite(armyIcon.getX(),
					armyIcon.getY() + 48, GameContext.getResourceFacade()
							.getTextureRegion("atk32.png"));

			final Sprite defIcon = new Sprite(atkIcon.getX() + 134,
					atkIcon.getY(), GameContext.getResourceFacade()
							.getTextureRegion("def32.png"));

			content.attachChild(armyIcon);
			content.attachChild(hpIcon);
			content.attachChild(atkIcon);
			content.attachChild(defIcon);

			Font armyFont = ResourceFacade.font_white_22;
			String armyString = String.valueOf(assistantFigure
					.getAttrib(Player.Attrib.army)).toString();

			Text armyText = new Text(0, 0, armyFont, armyString);
			armyText.setPosition(190 + armyIcon.getWidth() + 4, armyIcon
					.getY()
					+ armyIcon.getHeight() / 2 - armyText.getHeight() / 2);

			Font hpFont = ResourceFacade.font_white_22;
			String hpString = String.valueOf(assistantFigure
					.getAttrib(Player.Attrib.life)).toString();

			Text hpText = new Text(0, 0, hpFont, hpString);
			hpText.setPosition(hpIcon.getX() + hpIcon.getWidth() + 4, hpIcon
					.getY()
					+ hpIcon.getHeight() / 2 - hpText.getHeight() / 2);

			Font atkFont = ResourceFacade.font_white_22;
			String atkString = String.valueOf(assistantFigure
					.getAttrib(Player.Attrib.atk)).toString();
			Text atkText = new Text(0, 0, atkFont, atkString);
			atkText.setPosition(atkIcon.getX() + atkIcon.getWidth() + 4, atkIcon
					.getY()
					+ atkIcon.getHeight() / 2 - atkText.getHeight() / 2);

			Font defFont = ResourceFacade.font_white_22;
			String defString = String.valueOf(assistantFigure
					.getAttrib(Player.Attrib.def)).toString();
			Text defText = new Text(0, 0, defFont, defString);
			defText.setPosition(defIcon.getX() + defIcon.getWidth() + 4, defIcon
					.getY()
					+ defIcon.getHeight() / 2 - defText.getHeight() / 2);
			content.attachChild(armyText);
			content.attachChild(hpText);
			content.attachChild(atkText);
			content.attachChild(defText);
		}

		String string;
		String dialogTitle = International.getString(R.string.good_lucky);
		// The title defaults to the good-luck string, switches to the MAX text for a maxed skill,
		// and to the skill-level-up string when it is neither a first get nor a maxed skill. The
		// button is always the confirm string.
		if (isSkillLevelToMax || isFirstGet) {
			string = International.getString(R.string.confirm);
			if (isSkillLevelToMax) {
				dialogTitle = "技能MAX！";
			}
		} else {
			string = International.getString(R.string.confirm);
			dialogTitle = International.getString(R.string.skill_level_up);
		}
		LRSGDialog dialog = new LRSGDialog(dialogTitle, content, string, 
				515, 331);
		// Copied into final locals so the anonymous listener can read them.
		final boolean finalIsSkillLevelToMax = isSkillLevelToMax;
		final boolean finalIsFirstGet = isFirstGet;
		final int[] finalNewLevelInfo = newLevelInfo;

		LightEffect dialogLightEffect = new LightEffect(10);
		dialogLightEffect.setPosition(400, 480/2);
		dialog.setListener(new LRSGDialog.DialogListener() {
			@Override
			public void onOkClicked() {
			}

			@Override
			public void onDismissed() {
				// Dismissing the dialog first resets the placeholder scene and clears the draw
				// guard. It then restarts the countdown only if the slot still counts as free,
				// since the draw just finished should now start a new cooldown.
				resetScene(index);
				getAssistantNum++;

				if (isFreeObtain(index)) {
					restartCountDown(index);
				}

				// A maxed skill is turned into cakes: the array has four slots, one per rank
				// (chief, murder, famous, common), and only the slot for this assistant's rank
				// gets a count. Example: a common assistant sends [0, 0, 0, n].
				if (finalIsSkillLevelToMax) {
					int[] cakeNums = new int[4];
					switch (assistantFigure.getType()) {
					case chief:
						cakeNums[0] = mAssistantsTable
								.getCakeNumChangedBySkillLevel(mNewAssistantID);
						break;
					case murder:
						cakeNums[1] = mAssistantsTable
								.getCakeNumChangedBySkillLevel(mNewAssistantID);
						break;
					case famous:
						cakeNums[2] = mAssistantsTable
								.getCakeNumChangedBySkillLevel(mNewAssistantID);
						break;
					case common:
						cakeNums[3] = mAssistantsTable
								.getCakeNumChangedBySkillLevel(mNewAssistantID);
						break;
					}
					assistantSkillLevelMaxChangeCakes(cakeNums);

					QuestManager.getInstance().checkQuests(
							new String[] { "5", "-1" });
				} else {
					// The database work runs off the UI thread. It reloads the figure by id rather
					// than reusing the dialog's copy, and it is started before the announcement
					// refresh and the quest check, which do not wait for it.
					new Thread(new Runnable() {
						@Override
						public void run() {
							boolean isNewAssistant = false;
							AssistantFigure assistantFigure = mAssistantsDatabase
									.getAssistantFigureById(mNewAssistantID);
							if (finalIsFirstGet) {
								assistantFigure.setQuanlity(1);
								assistantFigure.setmSkillLevel(1);
								assistantFigure.setIsShowEquips(true);
								isNewAssistant = true;
								int herosInWarNum = GameContext.getUser()
										.getHerosInWarNum();
								// At most five heroes go to war. A new assistant takes the next
								// free order (the current count) and then swaps with the figure in
								// the last occupied order. When the war line is full it gets order
								// -1 and is only added to the roster.
								if (herosInWarNum < 5) {
									assistantFigure
											.setOrderInWar(herosInWarNum);
									GameContext.getUser().addAssistant(
											assistantFigure.getOrderInWar(),
											assistantFigure);
									GameContext.getUser().switchOrder(
											assistantFigure,
											GameContext.getUser()
													.getAvatarFigure(
															herosInWarNum - 1));

									int mHerosNum = GameContext.getUser()
											.getHerosInWarNum();
									AvatarFigure figure;
									// Only logs the resulting war lineup. Figures whose user id
									// differs from the player's are cast to AssistantFigure, while
									// the player's own figure is logged through its chief index.
									for (int i = 0; i < mHerosNum; i++) {
										figure = GameContext.getUser()
												.getAvatarFigure(i);
										if (figure.getUser().getID() != GameContext
												.getUser().getID()) {
											AssistantFigure assistant = (AssistantFigure) figure;
											AndLog.d("AssistantsInfo",
													"GetAssistantName:"
															+ assistant
																	.getNickName());
											AndLog.d("AssistantsInfo",
													"GetAssistantOrder:"
															+ assistant
																	.getOrderInWar());
										}
										if (figure.getUser().getID() == GameContext
												.getUser().getID()) {
											AndLog.d("AssistantsInfo",
													"GetChiefName:"
															+ figure.getUser()
																	.getNickName());
											AndLog.d("AssistantsInfo",
													"GetChiefOrder:"
															+ figure.getUser()
																	.getChiefIndex());
										}
									}
								} else {
									assistantFigure.setOrderInWar(-1);
									GameContext.getUser().addAssistant(
											assistantFigure.getOrderInWar(),
											assistantFigure);
								}
								mAssistantsDatabase
										.saveAssistant(assistantFigure);
								// State 2 is written after each save in both branches.
								mAssistantsDatabase.changeAssistantState(assistantFigure,
										(byte) 2);
							} else {
								AndLog.d(TAG, "AssistantQuanty:" + assistantFigure.getQuanlity());
								int[] newLevelInfo = finalNewLevelInfo;
								assistantFigure.setmSkillLevel(newLevelInfo[1]);
								assistantFigure
										.setmCurrentSkillExperence(newLevelInfo[2]);
								mAssistantsDatabase
										.saveAssistant(assistantFigure);
								mAssistantsDatabase.changeAssistantState(assistantFigure,
										(byte) 2);
							}
							// For an assistant that is in the war lineup (order 0 to 4), the user
							// object holds its own instance, so quality, skill level, experience
							// and the four attributes are copied onto it one by one to keep that
							// instance in line with the database.
							if (assistantFigure.getOrderInWar() >= 0
									&& assistantFigure.getOrderInWar() < 5) {
								GameContext
										.getUser()
										.getAssistant(
												(int) assistantFigure.getUser()
														.getID())
										.setQuanlity(
												assistantFigure.getQuanlity());
								GameContext
										.getUser()
										.getAssistant(
												(int) assistantFigure.getUser()
														.getID())
										.setmSkillLevel(
												assistantFigure.getmSkillLevel());
								GameContext
										.getUser()
										.getAssistant(
												(int) assistantFigure.getUser()
														.getID())
										.setmCurrentSkillExperence(
												assistantFigure
														.getmCurrentSkillExperence());
								GameContext
										.getUser()
										.getAssistant(
												(int) assistantFigure.getUser()
														.getID())
										.setAttrib(
												Player.Attrib.life,
												assistantFigure
														.getAttrib(Player.Attrib.life));
								GameContext
										.getUser()
										.getAssistant(
												(int) assistantFigure.getUser()
														.getID())
										.setAttrib(Player.Attrib.def,
												assistantFigure
														.getAttrib(Player.Attrib.def));
								GameContext
										.getUser()
										.getAssistant(
												(int) assistantFigure.getUser()
														.getID())
										.setAttrib(Player.Attrib.atk,
												assistantFigure
														.getAttrib(Player.Attrib.atk));
								GameContext
										.getUser()
										.getAssistant(
												(int) assistantFigure.getUser()
														.getID())
										.setAttrib(
												Player.Attrib.army,
												assistantFigure
														.getAttrib(Player.Attrib.army));
							}
							AndLog.d(TAG, "IsNewAssistant:" + isNewAssistant);
							// Announces the draw to other listeners with the id, the assistant's
							// country, whether it is newly owned, false, and the updated figure.
							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.get_new_assistant,
									mNewAssistantID,
									mAssistantsTable.getAssistantCountry(mNewAssistantID),
									isNewAssistant, false, assistantFigure);
						}
					}).start();
					getMessagesFromServer();

					AndLog.d("Task System", "更新任务系统: 5-副将任意招募");
					
					QuestManager.getInstance().checkQuests(
							new String[] { "5", "-1" });
				}
			}

		});

		DialogQueue.enqueue(dialog);
	}

	/**
	 * Sends the four per-rank cake counts as int fields 10 to 13, in the same order as the array
	 * built on dismissal. Failure only shows a toast; no local state is rolled back.
	 */
	private void assistantSkillLevelMaxChangeCakes(int[] cakeNums) {
		Request mRequest = RequestFactory
				.createRequest(CommandID.assistant_skill_max_change_cakes);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10,
				cakeNums[0]));
		mRequest.addField(new Field((byte) 11,
				cakeNums[1]));
		mRequest.addField(new Field((byte) 12,
				cakeNums[2]));
		mRequest.addField(new Field((byte) 13,
				cakeNums[3]));
		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d(TAG, "同步蛋糕失败");
				GameContext.toast("同步蛋糕失败！");
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if (mResponse.getField(FieldType.ResponseCode).getByte() != 0) {
					AndLog.d(TAG, "同步蛋糕失败！");
					GameContext.toast("同步蛋糕失败！");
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
	 * Returns a four-slot array: slot 0 is the current skill level, slot 1 is the next level, slot
	 * 2 is the experience within the new level (left at the default 0) and slot 3 is the
	 * experience needed (1). Example: level 3 gives [3, 4, 0, 1].
	 */
	private int[] getNewSkillLevelInfo(AssistantFigure assistantFigure,
			int mGetSkillExperence) {
		SkillExperenceTable skillExperenceTable = GameContext
				.getConfigTableFacade().skillExperenceTable;
		skillExperenceTable.getExperenceToNextLevel(
				assistantFigure.getmSkillLevel(), assistantFigure.getType());
		int[] newLevelAndExp = new int[4];
		newLevelAndExp[0] = assistantFigure.getmSkillLevel();
		newLevelAndExp[1] = assistantFigure.getmSkillLevel() + 1;
		newLevelAndExp[3] = 1;

		return newLevelAndExp;
	}

	/**
	 * Puts the placeholder back after a draw. Entity changes are made on the update thread. The
	 * placeholder is detached if it still has a parent, so it is not attached twice, then restored
	 * to 0.712 scale. The ribbon is re-attached after it, so it draws on top while mStateLB is 0.
	 * The light is hidden and the guard cleared right away on the calling thread.
	 */
	private void resetScene(final int index) {
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				mAssistantAvatarSprite01.detachSelf();
				
				if (mRandomSprite01.hasParent()) {
					mRandomSprite01.detachSelf();
				}
				mRandomSprite01.setScale(0.712f);
				attachChild(mRandomSprite01);
				if (mRibbonSprite != null && mStateLB == 0) {
					mRibbonSprite.detachSelf();
					attachChild(mRibbonSprite);
				}
			}
		});
		mlightEffect01.setIgnoreUpdate(true);
		mlightEffect01.setVisible(false);
		isDoingGet = false;
	}

	private void showLevelUpCompleteDialog(final int mNewAssistantID,
			final int index) {
		AssistantFigure assistantFigure = mAssistantsDatabase
				.getAssistantFigureById(mNewAssistantID);
		AndviewContainer mContent = new AndviewContainer(515, 331);
		FriendsThumbnails avatarCard = new FriendsThumbnails();
		avatarCard.setAssistantThumbnailsInfo(assistantFigure);
		avatarCard.setNationAndRank(assistantFigure);
		avatarCard.setPosition(35, 66);
		mContent.attachChild(avatarCard);
		Text mText = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.assistant_levelup_complete_content, 
						assistantFigure.getNickName()));
		mText.setPosition(190, 66);
		mContent.attachChild(mText);
		Sprite mGoldSprite = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("tb036.png"));
		mGoldSprite.setPosition(210, 170);
		mContent.attachChild(mGoldSprite);
		NumberEntity mGoldNum = new NumberEntity(NumberEntity.Color.orange,
				getGoldAwardNum(index, assistantFigure), false);
		mGoldNum.setPosition(280, 180);
		mContent.attachChild(mGoldNum);
		final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.good_lucky),
				mContent, International.getString(R.string.confirm), 515, 331);
		LightEffect dialogLightEffect = new LightEffect(10);
		dialogLightEffect.setPosition(400, 480 / 2);
		dialog.setListener(new LRSGDialog.DialogListener() {

			@Override
			public void onOkClicked() {
			}

			@Override
			public void onDismissed() {
				getAssistantNum++;
				resetScene(index);
				if (isFreeObtain(index)) {
					restartCountDown(index);
				}
				GameResourceProxy.getInstance().offset(GameResourceType.gold, getGoldAwardNum(index,
						assistantFigure));
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.game_resource_update);
				AndLog.d("Task System", "更新任务系统: 5-副将任意招募");
				QuestManager.getInstance().checkQuests(
						new String[] { "5", "-1" });

			}

		});

		DialogQueue.enqueue(dialog);
	}

	/**
	 * Starts a new full cooldown after a free draw has been used. Slot 1 shows the end-of-day text
	 * instead when no free draws remain. Slot 2 below the VIP threshold shows the prompt text and
	 * starts no timer. Slot 3 only clears its flag and re-centres its label.
	 */
	private void restartCountDown(int index) {
		switch (index) {
		case 1:
			isFreeObtain1 = false;
			if (mFreeLeftTimes <= 0) {
				mCountDown1.setText("今日免费结束");
				mCountDown1.setPosition(580 + 18 + (160 - mCountDown1.getWidth()) / 2,
						130 + 22 + (26 - mCountDown1.getHeight()) / 2 + 5);
			} else {
				mCountDown1.setText(convertTime((long) TOTAL_TIME_JIESHI));
				mCountDown1.setPosition(580 + 18 + (160 - mCountDown1.getWidth()) / 2,
						130 + 22 + (26 - mCountDown1.getHeight()) / 2 + 5);
				CountDown countDown = new CountDown(TOTAL_TIME_JIESHI, mCountDown1,
						1);
				countDown.start();
			}
			break;
		case 2:
			isFreeObtain2 = false;
			if (GameContext.mCurrentVipGrade < ADVANCED_INCORPORATE_FREE_VIP_GRADE) {
				mCountDown2.setText(International.
						getString(R.string.assistant_advanced_incorporate_text));
			} else {
				mCountDown2.setText(convertTime((long) TOTAL_TIME_ZHULIN));
				mCountDown2
						.setPosition(580 + 18
								+ (160 - mCountDown2.getWidth()) / 2, 269 + 22
								+ (26 - mCountDown2.getHeight()) / 2 + 5);
				CountDown countDown = new CountDown(TOTAL_TIME_ZHULIN,
						mCountDown2, 2);
				countDown.start();
			}
			break;
		case 3:
			isFreeObtain3 = false;
			mCountDown3.setPosition(580 + 18 + (160 - mCountDown3.getWidth()) / 2,
					408 + 22 + (26 - mCountDown3.getHeight()) / 2 + 5);
			break;
		}
	}

	/**
	 * A fixed gold reward per slot: 1000, 28800 and 88800 for indexes 1 to 3, and 0 for any other
	 * index.
	 */
	private int getGoldAwardNum(int index, AssistantFigure assistantFigure) {
		int goldNum = 0;
		switch (index) {
		case 1:
			goldNum = 1000;
			break;
		case 2:
			goldNum = 28800;
			break;
		case 3:
			goldNum = 88800;
			break;
		case 4:
		case 5:
		default:
			break;
		}

		return goldNum;
	}

	/**
	 * A one-second countdown that runs on its own java.util.Timer thread, so label updates happen
	 * off the engine thread. Each instance owns its timer and cancels it when the count is done,
	 * so the task runs at most once to completion.
	 */
	class CountDown extends TimerTask {

		private Timer mTimer = new Timer();

		private long mLeftTime;

		private ChangeableText mCountDownText;

		private int index;

		public CountDown(long mLeftTime, ChangeableText mCountDownText,
				int index) {
			this.mLeftTime = mLeftTime;
			this.mCountDownText = mCountDownText;
			this.index = index;
		}

		public void start() {
			// Runs at a fixed rate starting now, with the first tick immediate. A task started
			// with 2 seconds shows 00:00:01, then 00:00:00, and only on the third tick sets the
			// free flag and text.
			mTimer.scheduleAtFixedRate(this, new Date(), 1000);
		}

		@Override
		public void run() {
			if (mLeftTime > 0) {
				mLeftTime -= 1;
				mCountDownText.setText(convertTime(mLeftTime));
			} else {
				AndLog.d(TAG, "倒计时完成");
				switch (index) {
				case 1:
					isFreeObtain1 = true;
					mCountDown1.setText("本次免费");
					mCountDown1.setPosition(580 + 18 + (160 - mCountDown1.getWidth()) / 2,
							130 + 22 + (26 - mCountDown1.getHeight()) / 2 + 5);
					break;
				case 2:
					isFreeObtain2 = true;
					mCountDown2.setText("本次免费");
					mCountDown2
							.setPosition(580 + 18
									+ (160 - mCountDown2.getWidth()) / 2, 269
									+ 22 + (26 - mCountDown2.getHeight()) / 2
									+ 5);
					break;
				case 3:
					isFreeObtain3 = true;
					mCountDown3
							.setPosition(580 + 18
									+ (160 - mCountDown3.getWidth()) / 2,
									408 + 22
											+ (26 - mCountDown3.getHeight())
											/ 2 + 5);
					break;
				}
				// Cancelling the timer stops further ticks and ends the timer's thread. Without it
				// the task would keep resetting the label every second.
				mTimer.cancel();
			}
		}
	}

	class CountDownThread extends Thread {

		private long mLeftTime;

		private ChangeableText mCountDownText;

		private int index;

		public CountDownThread(long mLeftTime, ChangeableText mCountDownText,
				int index) {
			this.mLeftTime = mLeftTime;
			this.mCountDownText = mCountDownText;
			this.index = index;
		}

		@Override
		public void run() {
			while (mLeftTime > 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mLeftTime -= 1;
				mCountDownText.setText(convertTime(mLeftTime));
			}
			AndLog.d(TAG, "倒计时完成");
			switch (index) {
			case 1:
				isFreeObtain1 = true;
				mCountDown1.setText("本次免费");
				mCountDown1.setPosition(580 + 18 + (160 - mCountDown1.getWidth()) / 2,
						130 + 22 + (26 - mCountDown1.getHeight()) / 2 + 5);
				break;
			case 2:
				isFreeObtain2 = true;
				mCountDown2.setText("本次免费");
				mCountDown2
						.setPosition(580 + 18
								+ (160 - mCountDown2.getWidth()) / 2, 269 + 22
								+ (26 - mCountDown2.getHeight()) / 2 + 5);
				break;
			case 3:
				isFreeObtain3 = true;
				mCountDown3
						.setPosition(580 + 18
								+ (160 - mCountDown3.getWidth()) / 2, 408 + 22
								+ (26 - mCountDown3.getHeight()) / 2 + 5);
				break;
			}
		}
	}

	/**
	 * Draws the trumpet icon and the announcement label, vertically centred on the icon, then
	 * starts the fetch that will build the list under them.
	 */
	private void initMsgListView() {
		Sprite mTrumpetSprite = new Sprite(39, 313, GameContext
				.getResourceFacade().getTextureRegion("xy_trumpet.png"));
		attachChild(mTrumpetSprite);

		Text mSystemAnnouncementText = new Text(67, 317,
				ResourceFacade.font_yellow_22,
				International.getString(R.string.lucky_egg_announcement));
		mSystemAnnouncementText.setPosition(
				67,
				mTrumpetSprite.getY() + mTrumpetSprite.getHeight() / 2
						- mSystemAnnouncementText.getHeight() / 2);
		attachChild(mSystemAnnouncementText);

		getLatestMessageFromServer();
	}

	/**
	 * Fetches recent draw announcements. Each repeated field 10 holds a string nickname, an int
	 * time in seconds and an int assistant id, read in that order. This is the only place that
	 * creates mMsgListView: a 191x100 vertical list at (40, 348).
	 */
	private void getLatestMessageFromServer() {
		Request mRequest = RequestFactory
				.createRequest(CommandID.get_assistant_announcement);
		mRequest.setStateObject(false);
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
						ByteStreamReader reader = new ByteStreamReader(
								messages.get(i).getValue());
						String nickName = reader.getString();
						// The time is in seconds; it is multiplied by 1000 below because
						// StringUtil.parseTime is called with milliseconds.
						long time = reader.getInt();
						int assistantID = reader.getInt();
						Message message = new Message();
						message.setNickName(nickName);
						message.setTime(time);
						message.setIdStr(assistantID + "");
						msgList.add(message);
					}
					// The second loop walks msgList by index up to messages.size(), so it assumes
					// msgList held no earlier entries when this response arrived.
					for (int i = 0; i < messages.size(); i++) {
						Message message = msgList.get(i);
						LuckyEggScene.MsgListViewItem mView = new LuckyEggScene.MsgListViewItem(
								StringUtil.parseTime(message.getTime() * 1000L),
								message.getNickName(),
								getAnnouncementAssistantName(Integer
										.valueOf(message.getIdStr())));
						mViews.add(mView);
					}

					mMsgListView = new AndListView(191, 100, true,
							ScrollViewport.Direction.vertical,
							new LuckyEggScene.MsgListViewAdapter(mViews));
					mMsgListView.setScrollBarEnable(true);
					mMsgListView.setPosition(40, 348);
					attachChild(mMsgListView);
					registerTouchArea(mMsgListView);
				} else {
					AndLog.d(TAG, "获取最新20条数据失败");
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
	 * Appends the rank letter to the table name: chief gives S, murder A, famous B and common C. A
	 * common assistant named X shows as "XC".
	 */
	public String getAnnouncementAssistantName(int assistantID) {
		String result = GameContext.getConfigTableFacade().AssistantsTable
				.getAssistantName(assistantID);
		AssistantFigure.Type rank = mAssistantsTable
				.getAssistantType(assistantID);
		switch (rank) {
		case chief:
			result += "S";
			break;
		case murder:
			result += "A";
			break;
		case famous:
			result += "B";
			break;
		case common:
			result += "C";
			break;
		}
		return result;
	}

	/**
	 * Refreshes the announcements after a draw. The response is handled on a new thread that first
	 * waits 2000 ms, then clears and rebuilds msgList and mViews. If the list view was never
	 * created (for example, the first fetch failed), only the data is rebuilt. Otherwise the
	 * adapter is swapped and the list is re-laid out on the update thread.
	 */
	public void getMessagesFromServer() {
		Request mRequest = RequestFactory
				.createRequest(CommandID.get_assistant_announcement);
		mRequest.setStateObject(false);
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
					final ArrayList<Field> messages = mResponse
							.getFields((byte) 10);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							msgList.clear();
							mViews.clear();
							for (int i = 0; i < messages.size(); i++) {
								ByteStreamReader reader = new ByteStreamReader(
										messages.get(i).getValue());
								String nickName = reader.getString();
								long time = reader.getInt();
								int assistantID = reader.getInt();
								Message message = new Message();
								message.setNickName(nickName);
								message.setTime(time);
								message.setIdStr(assistantID + "");
								msgList.add(message);
							}
							for (int i = 0; i < msgList.size(); i++) {
								Message message = msgList.get(i);
								LuckyEggScene.MsgListViewItem viewItem = new LuckyEggScene.MsgListViewItem(
										StringUtil.parseTime(message.getTime() * 1000L),
										message.getNickName(),
										getAnnouncementAssistantName(Integer.valueOf(message
												.getIdStr())));
								mViews.add(viewItem);
							}

							if (mMsgListView == null) {
								return;
							}
							mMsgListView.setAdapter(new LuckyEggScene.MsgListViewAdapter(
									mViews));
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									mMsgListView.reLayout();
								}

							});
						}
					}).start();
				} else {
					AndLog.d(TAG, "获取最新20条数据失败");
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
	 * Lets other code check or set the draw guard shared by the buttons and dialogs.
	 */
	public boolean getIsGetingAssistants() {
		return isDoingGet;
	}

	public void setIsGetingAssistants(boolean isGetingAssistants) {
		this.isDoingGet = isGetingAssistants;
	}

	/**
	 * Reacts only to VIP grade changes. Reaching the free-advanced threshold resets the advanced
	 * button's background, marks the advanced draw free and shows the free text. Dropping below
	 * the threshold changes nothing here.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.vip_grade_changed) {
			if (GameContext.mCurrentVipGrade >= ADVANCED_INCORPORATE_FREE_VIP_GRADE) {
				
				Sprite btnBackgroundEnable2 = new Sprite(0, 0,
						mResourceFacade.getTextureRegion("jm_button.png"));
				btnBackgroundEnable2.setSize(110, 43);
				mAnimButton02.setNormalBg(btnBackgroundEnable2);
				isFreeObtain2 = true;
				mCountDown2.setText("本次免费");
				mCountDown2
						.setPosition(580 + 18
								+ (160 - mCountDown2.getWidth()) / 2, 269 + 22
								+ (26 - mCountDown2.getHeight()) / 2 + 5);
			}
		}
	}

}
