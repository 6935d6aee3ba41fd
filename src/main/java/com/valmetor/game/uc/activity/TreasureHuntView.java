/*
 * Runs a treasure-hunt activity screen that draws a fixed layout, spends in-game money on single
 * or ten-draw hunts through the socket client, and lets the player claim prizes at 30, 100 and 200
 * total hunts. Hunt results update the shared GameContext.mTotalHuntTimes counter and the local
 * money balance, then fire game_resource_update, which this view also receives in onEvent to
 * refresh its money text. A single hunt blocks every button, cycles a highlight across the four
 * prize buttons, and after two timed waits on a background thread posts the result dialog back to
 * the engine. A ten-draw hunt hands its award list to a reused TreasureTenPumpView attached to the
 * current scene. Rank requests, milestone claims and a one-second countdown timer complete the
 * screen.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyCard;
import com.valmetor.game.uc.mail.GetGiftDialog;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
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
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

public class TreasureHuntView extends AndviewContainer implements GameEventListener {
	private static final String TAG = "TreasureHuntView";
	/**
	 * Hunt-count thresholds shared by the progress texture, the milestone dialogs and the
	 * next-milestone hint in the result dialog.
	 */
	private static final int TREASURE_HUNT_TIMES_LEVEL1 = 30;
	private static final int TREASURE_HUNT_TIMES_LEVEL2 = 100;
	private static final int TREASURE_HUNT_TIMES_LEVEL3 = 200;

	private ChangeableTextureSprite mCurrentHuntProgressSprite = new ChangeableTextureSprite();
	private AnimButton mHuntTreasureBtn;
	private AnimButton mTenHuntTreasureBtn;
	private AnimButton mRankBtn;
	private SplashAnimButton mEquipBtn;
	private SplashAnimButton mRobCakeBtn;
	private SplashAnimButton mMoneyBtn;
	private SplashAnimButton mSoftCoinBtn;

	private AndButton3 mAndButton3;
	private AndButton3 mJingpinBtn;
	private AndButton3 mShishiBtn;
	private AndButton3 mXishiBtn;

	private TreasureHuntAwardShow mEquipAwardDialog;
	private TreasureHuntAwardShow mCakeAwardDialog;
	private TreasureHuntAwardShow mMoneyAwardDialog;
	private TreasureHuntAwardShow mSoftCoinAwardDialog;
	private RankingListDialog mRankingListDialog;

	private ChangeableText mCurrentMoneyText;
	private ChangeableText mTotalHuntTimesText;

	private TreasureTenPumpView mPumpView;

	/**
	 * Current links of the highlight chain, kept in fields so each listener can unregister the
	 * modifier it belongs to; startTreasureHuntAnimation overwrites all four on every cycle.
	 */
	private IEntityModifier modifier01;
	private IEntityModifier modifier02;
	private IEntityModifier modifier03;
	private IEntityModifier modifier04;
	
	/**
	 * Milestone tier last opened in showAwardDialog (1, 2 or 3); it is sent as field 10 of the
	 * claim request.
	 */
	int mAwardIndex = 0;

	public TreasureHuntView() {
		super(648, 395);

		// Registered before the texts exist; initText creates mCurrentMoneyText and
		// mTotalHuntTimesText, which onEvent writes to.
		GameContext.getGameEventDispatcher().registerListener(this);

		initBackground();
		initButtons();
		initText();
	}

	private void initBackground() {
		Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("bj02.jpg"));
		attachChild(mBgSprite);
		Sprite sprite1 = new Sprite(21, 85, GameContext.getResourceFacade().getTextureRegion("kang01.png"));
		attachChild(sprite1);
		Sprite sprite2 = new Sprite(277, 85, GameContext.getResourceFacade().getTextureRegion("kang02.png"));
		attachChild(sprite2);
		
		Sprite sprite3 = new Sprite(6, 53, GameContext.getResourceFacade().getTextureRegion("zq-01.png"));
		attachChild(sprite3);
		Sprite sprite4 = new Sprite(28, 73, GameContext.getResourceFacade().getTextureRegion("zq-02.png"));
		attachChild(sprite4);
		
		Sprite sprite45 = new Sprite(506, 131, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
		Sprite sprite46 = new Sprite(506, 217, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
		sprite45.setScale(0.6f);
		sprite46.setScale(0.6f);
		attachChild(sprite45);
		attachChild(sprite46);
		
		Sprite sprite7 = new Sprite(506, 315, GameContext.getResourceFacade().getTextureRegion("xy01.png"));
		attachChild(sprite7);
		
		Sprite sprite95 = new Sprite(90, 232, GameContext.getResourceFacade().getTextureRegion("z01.png"));
		attachChild(sprite95);
		Sprite sprite5 = new Sprite(74, 252, GameContext.getResourceFacade().getTextureRegion("jjdj01.png"));
		attachChild(sprite5);

		Sprite mTitleBgSprite1 = new Sprite(5, 308, GameContext.getResourceFacade().getTextureRegion("jp.png"));
		attachChild(mTitleBgSprite1);
		Sprite mTitleBgSprite2 = new Sprite(205, 308, GameContext.getResourceFacade().getTextureRegion("ss.png"));
		attachChild(mTitleBgSprite2);
		Sprite mTitleBgSprite3 = new Sprite(410, 308, GameContext.getResourceFacade().getTextureRegion("xs.png"));
		attachChild(mTitleBgSprite3);

		// The progress sprite is attached last so it draws over the title sprites added above it.
		setCurrentHuntProgress();
		mCurrentHuntProgressSprite.setPosition(12, 330);

		attachChild(mCurrentHuntProgressSprite);
	}

	/**
	 * Chooses one of three progress textures from the shared hunt count: 0 to 30 gives cqk04, 31
	 * to 100 gives cqk05, above 100 gives cqk06. For example a count of 30 stays on cqk04, and 31
	 * moves to cqk05. Called again after each hunt.
	 */
	private void setCurrentHuntProgress() {
		if (GameContext.mTotalHuntTimes <= TREASURE_HUNT_TIMES_LEVEL1) {
			mCurrentHuntProgressSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("cqk04.png"));
		} else if (GameContext.mTotalHuntTimes > TREASURE_HUNT_TIMES_LEVEL1 && GameContext.mTotalHuntTimes <= TREASURE_HUNT_TIMES_LEVEL2) {
			mCurrentHuntProgressSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("cqk05.png"));
		} else {
			mCurrentHuntProgressSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("cqk06.png"));
		}
	}

	private void initButtons() {
		// 抽奖
		mHuntTreasureBtn = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				requestNormalHunt();
			}

		};

		{
			mHuntTreasureBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
			mHuntTreasureBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_hunt)));
			mHuntTreasureBtn.setPosition(499, 86);

			attachChild(mHuntTreasureBtn);
			registerTouchArea(mHuntTreasureBtn);
		}

		// 10抽
		mTenHuntTreasureBtn = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				requestTenHunt();
			}
		};

		{
			mTenHuntTreasureBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
			mTenHuntTreasureBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_10_hunt)));
			mTenHuntTreasureBtn.setPosition(499, 174);

			attachChild(mTenHuntTreasureBtn);
			registerTouchArea(mTenHuntTreasureBtn);
		}

		// 排行榜
		mRankBtn = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				requestRankInfo(false);
			}
		};

		{
			mRankBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
			mRankBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.treasure_hunt_rank)));
			mRankBtn.setPosition(499, 261);

			attachChild(mRankBtn);
			registerTouchArea(mRankBtn);
		}

		// 装备奖励
		mEquipBtn = new SplashAnimButton(84, 85) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Each award-pool dialog is built on the first click and reused afterwards. The
				// argument (2 here, 9, 10 and 8 below) is the same award type code that
				// requestNormalHunt uses to choose which button to highlight.
				if (mEquipAwardDialog == null) {
					mEquipAwardDialog = new TreasureHuntAwardShow(2);
				}

				mEquipAwardDialog.show();
			}
		};
		{
			mEquipBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("fj01.png")));
			mEquipBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("zbs01.png")));
			mEquipBtn.setPosition(290, 96);

			attachChild(mEquipBtn);
			registerTouchArea(mEquipBtn);

			// Splash settings shared by all four prize buttons: range 0.5 to 1.0 in steps of 0.1.
			mEquipBtn.setMin(0.5f);
			mEquipBtn.setMax(1.0f);
			mEquipBtn.setStep(0.1f);

		}

		// 蛋糕奖励
		mRobCakeBtn = new SplashAnimButton(84, 85) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (mCakeAwardDialog == null) {
					mCakeAwardDialog = new TreasureHuntAwardShow(9);
				}

				mCakeAwardDialog.show();
			}
		};

		{
			mRobCakeBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("fj01.png")));
			mRobCakeBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("cgs01.png")));
			mRobCakeBtn.setPosition(383, 96);

			attachChild(mRobCakeBtn);
			registerTouchArea(mRobCakeBtn);

			mRobCakeBtn.setMin(0.5f);
			mRobCakeBtn.setMax(1.0f);
			mRobCakeBtn.setStep(0.1f);
		}

		// 软币
		mSoftCoinBtn = new SplashAnimButton(84, 85) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (mSoftCoinAwardDialog == null) {
					mSoftCoinAwardDialog = new TreasureHuntAwardShow(10);
				}

				mSoftCoinAwardDialog.show();
			}
		};
		{
			mSoftCoinBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("fj01.png")));
			mSoftCoinBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("rb01.png")));
			mSoftCoinBtn.setPosition(290, 187);

			attachChild(mSoftCoinBtn);
			registerTouchArea(mSoftCoinBtn);

			mSoftCoinBtn.setMin(0.5f);
			mSoftCoinBtn.setMax(1.0f);
			mSoftCoinBtn.setStep(0.1f);
		}

		// 金钱
		mMoneyBtn = new SplashAnimButton(84, 85) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (mMoneyAwardDialog == null) {
					mMoneyAwardDialog = new TreasureHuntAwardShow(8);
				}

				mMoneyAwardDialog.show();
			}
		};

		{
			mMoneyBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("fj01.png")));
			mMoneyBtn.setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("mc01.png")));
			mMoneyBtn.setPosition(383, 187);

			attachChild(mMoneyBtn);
			registerTouchArea(mMoneyBtn);

			mMoneyBtn.setMin(0.5f);
			mMoneyBtn.setMax(1.0f);
			mMoneyBtn.setStep(0.1f);
		}
		
		// Opens the same ranking request as mRankBtn, but passes true instead of false; the flag
		// goes on to RankingListDialog.
		mAndButton3 = new AndButton3(205, 148) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// 查询排行榜
				requestRankInfo(true);

			}
		};
		{
			mAndButton3.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("00000.png")));
			mAndButton3.setPosition(39, 94);

			attachChild(mAndButton3);
			registerTouchArea(mAndButton3);
		}
		
		// The three milestone buttons have no background of their own; each is a 100 by 100 touch
		// area placed over one of the jp, ss and xs title sprites drawn in initBackground, and
		// opens tier 1, 2 or 3.
		mJingpinBtn = new AndButton3(100, 100) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				showAwardDialog(1);
			}
		};
		{
			mJingpinBtn.setPosition(20, 300);

			attachChild(mJingpinBtn);
			registerTouchArea(mJingpinBtn);
		}
		
		mShishiBtn = new AndButton3(100, 100) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				showAwardDialog(2);
			}
		};
		{
			mShishiBtn.setPosition(230, 300);

			attachChild(mShishiBtn);
			registerTouchArea(mShishiBtn);
		}
		
		mXishiBtn = new AndButton3(100, 100) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				showAwardDialog(3);
			}
		};
		{
			mXishiBtn.setPosition(430, 300);

			attachChild(mXishiBtn);
			registerTouchArea(mXishiBtn);
		}
	}

	/**
	 * Re-registers the same eleven buttons that initButtons registered; it pairs with
	 * unregisterAllToucharea, which blocks input while a single hunt's animation runs.
	 */
	private void registerAllToucharea() {
		registerTouchArea(mEquipBtn);
		registerTouchArea(mRobCakeBtn);
		registerTouchArea(mMoneyBtn);
		registerTouchArea(mSoftCoinBtn);
		registerTouchArea(mHuntTreasureBtn);
		registerTouchArea(mTenHuntTreasureBtn);
		registerTouchArea(mRankBtn);
		registerTouchArea(mAndButton3);
		
		registerTouchArea(mJingpinBtn);
		registerTouchArea(mShishiBtn);
		registerTouchArea(mXishiBtn);
	}

	private void unregisterAllToucharea() {
		unRegisterTouchArea(mEquipBtn);
		unRegisterTouchArea(mRobCakeBtn);
		unRegisterTouchArea(mMoneyBtn);
		unRegisterTouchArea(mSoftCoinBtn);
		unRegisterTouchArea(mHuntTreasureBtn);
		unRegisterTouchArea(mTenHuntTreasureBtn);
		unRegisterTouchArea(mRankBtn);
		unRegisterTouchArea(mAndButton3);
		
		unRegisterTouchArea(mJingpinBtn);
		unRegisterTouchArea(mShishiBtn);
		unRegisterTouchArea(mXishiBtn);
	}

	/**
	 * Builds a chain of four 0.1 second DelayModifiers. Each one brightens its button when it
	 * starts, then dims it and starts the next button's modifier when it finishes. The fourth
	 * calls this method again, which makes fresh modifiers, so the highlight loops through equip,
	 * cake, money and soft coin every 0.4 seconds until stopTreasureHuntModifier clears them.
	 */
	private void startTreasureHuntAnimation() {

		// All four buttons start dimmed to 0.7, so only the active link of the chain shows at full
		// brightness.
		mEquipBtn.setColor(0.7f);
		mRobCakeBtn.setColor(0.7f);
		mMoneyBtn.setColor(0.7f);
		mSoftCoinBtn.setColor(0.7f);

		modifier01 = new DelayModifier(0.1f);
		modifier02 = new DelayModifier(0.1f);
		modifier03 = new DelayModifier(0.1f);
		modifier04 = new DelayModifier(0.1f);

		mEquipBtn.registerEntityModifier(modifier01);

		modifier01.addModifierListener(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				mEquipBtn.setColor(1.0f);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				mEquipBtn.setColor(0.7f);

				// The removal is posted to run later, rather than done inside the callback fired
				// by the modifier being removed.
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						mEquipBtn.unregisterEntityModifier(modifier01);
					}
				});
				mRobCakeBtn.registerEntityModifier(modifier02);
			}
		});

		modifier02.addModifierListener(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				mRobCakeBtn.setColor(1.0f);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				mRobCakeBtn.setColor(0.7f);

				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						mRobCakeBtn.unregisterEntityModifier(modifier02);
					}
				});

				mMoneyBtn.registerEntityModifier(modifier03);
			}
		});

		modifier03.addModifierListener(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				mMoneyBtn.setColor(1.0f);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				mMoneyBtn.setColor(0.7f);

				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						mMoneyBtn.unregisterEntityModifier(modifier03);
					}
				});

				mSoftCoinBtn.registerEntityModifier(modifier04);

			}
		});

		modifier04.addModifierListener(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				mSoftCoinBtn.setColor(1.0f);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				mSoftCoinBtn.setColor(0.7f);

				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						mSoftCoinBtn.unregisterEntityModifier(modifier04);
					}
				});

				// Restarting here keeps the loop going; stopping it depends on
				// clearEntityModifiers in stopTreasureHuntModifier.
				startTreasureHuntAnimation();
			}
		});

	}

	/**
	 * Clearing the modifiers is posted to the engine, but the colours are reset to full at once,
	 * so all four buttons look normal from this call onward.
	 */
	private void stopTreasureHuntModifier() {
		GameContext.getEngineRunnableDispatcher().post(new Runnable() {

			@Override
			public void run() {
				mEquipBtn.clearEntityModifiers();
				mRobCakeBtn.clearEntityModifiers();
				mMoneyBtn.clearEntityModifiers();
				mSoftCoinBtn.clearEntityModifiers();
			}
		});

		mEquipBtn.setColor(1.0f);
		mRobCakeBtn.setColor(1.0f);
		mMoneyBtn.setColor(1.0f);
		mSoftCoinBtn.setColor(1.0f);
	}
	
	/**
	 * 普通抽奖
	 */
	private void requestNormalHunt(){
		// Cost tier 1 is the single hunt. If money is below it, the resource info dialog opens
		// instead and no request is sent.
		if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < PriceManager.getInstance().getTreasureHuntCost(
				1)) {

			GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
			mGameResourceInfo.show();

		} else {
			UiTools.showLoadingView(true);

			Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
			// Field 11 carries the cost tier (1 here, 2 in requestTenHunt), and field 13 carries
			// the balance the client currently holds.
			mRequest.addField(new Field((byte) 10, (byte) 37));
			mRequest.addField(new Field((byte) 11, (byte) 1));
			mRequest.addField(new Field((byte) 12, String.valueOf(1)));
			mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(
					GameResourceType.money)));

			mRequest.setStateObject(false);
			mRequest.Callback = new Request.Callback() {

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();

					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

						// The cost is read again when the response arrives and subtracted only
						// locally, as the NotSyn call name indicates. The event then makes onEvent
						// refresh the money text from the proxy.
						final int cost = PriceManager.getInstance().getTreasureHuntCost(1);

						// 减去寻宝花费的金钱
						GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, -1 * cost);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, -1 * cost, 0, 0, 0);

						// 抽奖次数加1
						++GameContext.mTotalHuntTimes;
						setCurrentHuntProgress();
						mTotalHuntTimesText.setText(International.getString(R.string.treasure_hunt_total_hunt_times,
								GameContext.mTotalHuntTimes));

						// Response field 10 is the award id. The award table turns it into a
						// string array: [0] is the type code, [1] is the amount or item id, and
						// [2] is the level or "-".
						int id = mResponse.getField((byte) 10).getInt();

						// Touches are disabled only on success, just before the animation starts;
						// they come back in the final posted runnable below.
						unregisterAllToucharea();
						UiTools.showLoadingView(false);

						startTreasureHuntAnimation();

						final String[] award = GameContext.getConfigTableFacade().treasureHuntAwardTable.getAward(id);

						// Type codes 8, 10 and 9 light the money, soft-coin and cake buttons. Both
						// 2 and 5 light the equip button. Any other code adds no effect.
						switch (Integer.parseInt(award[0])) {
						case 8:
							EffectManager.getInstance().addEffect(mMoneyBtn);
							break;
						case 10:
							EffectManager.getInstance().addEffect(mSoftCoinBtn);
							break;
						case 9:
							EffectManager.getInstance().addEffect(mRobCakeBtn);
							break;
						case 2:
							EffectManager.getInstance().addEffect(mEquipBtn);
							break;
						case 5:
							EffectManager.getInstance().addEffect(mEquipBtn);
							break;
						}

						AndLog.d(TAG, "Award:" + award[0] + "  "
								+ award[1] + "   " + award[2]);

						// The timeline runs on a plain thread so the engine is not blocked.
						// Starting from the response, the highlight loop stops at about 2 seconds,
						// and at about 4 seconds the effect is removed, the result dialog opens
						// and touches return. Every UI step is posted back to the engine
						// dispatcher.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								GameContext.getEngineRunnableDispatcher().post(new Runnable() {
									@Override
									public void run() {
										stopTreasureHuntModifier();
									}
								});

								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								GameContext.getEngineRunnableDispatcher().post(new Runnable() {
								@Override
								public void run() {
								// Removes the same effect that was added above, using the same
								// type-code mapping.
								switch (Integer.parseInt(award[0])) {
								case 8:
									EffectManager.getInstance().removeEffect(mMoneyBtn);
									break;
								case 10:
									EffectManager.getInstance().removeEffect(mSoftCoinBtn);
									break;
								case 9:
									EffectManager.getInstance().removeEffect(mRobCakeBtn);
									break;
								case 2:
									EffectManager.getInstance().removeEffect(mEquipBtn);
									break;
								case 5:
									EffectManager.getInstance().removeEffect(mEquipBtn);
									break;
								}

								showNormalHuntDialog(award);
								registerAllToucharea();
								}
								});
							}
						}).start();

					} else {

						// On a non-zero response code, the loading view is hidden and the counter
						// and money are left as they were.
						AndLog.d(TAG, "获取抽奖信息失败");
						GameContext.toast("获取抽奖信息失败");
						UiTools.showLoadingView(false);
					}

				}

				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d(TAG, "获取抽奖信息Failed");
					GameContext.toast("获取抽奖信息Failed");
					UiTools.showLoadingView(false);
				}
			};

			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();

				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		}
	}
	
	/**
	 * 10抽奖
	 */
	private void requestTenHunt(){
		// Same flow as requestNormalHunt, using cost tier 2 and field 11 set to 2. It does not
		// disable touches or play the highlight animation.
		if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < PriceManager.getInstance().getTreasureHuntCost(
				2)) {

			GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
			mGameResourceInfo.show();

		} else {
			UiTools.showLoadingView(true);

			Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
			mRequest.addField(new Field((byte) 10, (byte) 37));
			mRequest.addField(new Field((byte) 11, (byte) 2));
			mRequest.addField(new Field((byte) 12, String.valueOf(1)));
			mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(
					GameResourceType.money)));

			mRequest.setStateObject(false);
			mRequest.Callback = new Request.Callback() {

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();

					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

						final int cost = PriceManager.getInstance().getTreasureHuntCost(2);

						// 减去寻宝花费的金钱
						GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, -1 * cost);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, -1 * cost, 0, 0, 0);

						// 抽奖次数加10
						GameContext.mTotalHuntTimes += 10;
						setCurrentHuntProgress();
						mTotalHuntTimesText.setText(International.getString(R.string.treasure_hunt_total_hunt_times,
								GameContext.mTotalHuntTimes));

						// Each repeated field 10 in the response is one award id. They are turned
						// into award arrays in the same order, one entry for each field returned.
						ArrayList<Field> mFields = mResponse.getFields((byte) 10);
						int[] awards = new int[mFields.size()];

						for (int i = 0; i < mFields.size(); ++i) {
							awards[i] = mFields.get(i).getInt();
						}

						ArrayList<String[]> mAwards = new ArrayList<String[]>();

						for (int i = 0; i < awards.length; ++i) {
							AndLog.d(TAG, "Award:" + awards[i]);

							String[] award = GameContext.getConfigTableFacade().treasureHuntAwardTable.getAward(awards[i]);
							mAwards.add(award);
						}

						// The pump view is built on the first ten-draw hunt and then reused: later
						// calls point it at the current scene and replace its awards. It is
						// attached and registered for touch again each time.
						if (mPumpView == null) {
							mPumpView = new TreasureTenPumpView(mAwards, GameContext.getEngine().getScene(), cost);
						} else {
							mPumpView.setParentScene(GameContext.getEngine().getScene());
							mPumpView.refreshNewEquips(mAwards);
						}

						GameContext.getEngine().getScene().attachChild(mPumpView);
						GameContext.getEngine().getScene().registerTouchArea(mPumpView);
					} else {
						AndLog.d(TAG, "获取抽奖信息失败Ten");
						GameContext.toast("获取抽奖信息失败Ten");
					}

					// The loading view is hidden here, after both the success and the failure
					// branch.
					UiTools.showLoadingView(false);
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d(TAG, "获取抽奖信息TenFailed");
					GameContext.toast("获取抽奖信息TenFailed");
					UiTools.showLoadingView(false);
				}
			};

			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();

				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		}
	}
	
	private void initText() {
		// Both cost labels are filled once from the price tiers and are not updated later.
		ChangeableText mTreasureHuntCostText = new ChangeableText(559, 144, ResourceFacade.font_white_18, 
				String.valueOf(PriceManager.getInstance().getTreasureHuntCost(1)), 20);
		
		ChangeableText mTenTreasureHuntCostText = new ChangeableText(559, 230, ResourceFacade.font_white_18,
				String.valueOf(PriceManager.getInstance().getTreasureHuntCost(2)), 20);

		int money = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);

		mCurrentMoneyText = new ChangeableText(559, 324, ResourceFacade.font_white_18, String.valueOf(money), 20);
		mTotalHuntTimesText = new ChangeableText(211, 290, ResourceFacade.font_white_18, International.getString(
				R.string.treasure_hunt_total_hunt_times, GameContext.mTotalHuntTimes));

		attachChild(mTreasureHuntCostText);
		attachChild(mTenTreasureHuntCostText);
		attachChild(mCurrentMoneyText);
		attachChild(mTotalHuntTimesText);

		// The countdown text starts at the stored remaining time. CountDown then rewrites it every
		// second.
		ChangeableText mCountDownText = new ChangeableText(500, 19, ResourceFacade.font_white_18, "", 20);
		mCountDownText.setText(StringUtil.convertTime(GameContext.mTreasureHuntLeftTime));
		attachChild(mCountDownText);

		CountDown mCountDown = new CountDown(GameContext.mTreasureHuntLeftTime, mCountDownText);
		mCountDown.start();
	}
	
	/**
	 * 展示奖池
	 */
	private void showAwardDialog(final int index){
		// Index 1, 2 or 3 chooses the title, the prize row and the threshold (30, 100 or 200). For
		// example, with 12 hunts done, tier 1 shows 18 left. With 250 done, tier 3 gives -50,
		// which is clamped to 0.
		AndviewContainer mContent = new AndviewContainer(433, 289);
		
		String title = null;
		String[] award = null;
		int leftTimes = 0;
		
		switch(index){
		case 1:
			title = International.getString(R.string.treasure_hunt_title_jingpin);
			award = GameContext.getConfigTableFacade().treasureHuntAwardTable.getJingpinAward();
			leftTimes = TREASURE_HUNT_TIMES_LEVEL1 - GameContext.mTotalHuntTimes;
			mAwardIndex = 1;
			break;
		case 2:
			title = International.getString(R.string.treasure_hunt_title_shishi);
			award = GameContext.getConfigTableFacade().treasureHuntAwardTable.getShishiAward();
			leftTimes = TREASURE_HUNT_TIMES_LEVEL2 - GameContext.mTotalHuntTimes;
			mAwardIndex = 2;
			break;
		case 3:
			title = International.getString(R.string.treasure_hunt_title_xishi);
			award = GameContext.getConfigTableFacade().treasureHuntAwardTable.getXishiAward();
			leftTimes = TREASURE_HUNT_TIMES_LEVEL3 - GameContext.mTotalHuntTimes;
			mAwardIndex = 3;
			break;
		}
		
		if (leftTimes < 0) {
			leftTimes = 0;
		}
		
		// The prize Equip is built as soon as the dialog opens, using award[0] as the item and
		// award[1] as its level. The same instance is saved only if the server later accepts the
		// claim.
		final Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(award[0],
				false);
		equip.setLevel(Integer.parseInt(award[1]));

		EquippedThumbnails et = new EquippedThumbnails(equip);
		et.setPosition(45, 60);
		
		mContent.attachChild(et);
		
		Text mText = new Text(0, 0, ResourceFacade.font_brown_22,
				International.getString(R.string.treasure_hunt_content, leftTimes, "100%", equip.getName()));
		mText.setPosition(190, 80);
		mContent.attachChild(mText);
		
		LRSGDialog mDialog = new LRSGDialog(title, mContent, International.getString(R.string.activity_center_get_award), true);
		mDialog.setListener(new LRSGDialog.DialogListener() {

			@Override
			public void onOkClicked() {
				super.onOkClicked();

				// 需要再次判断次数是否足够
				switch (index) {
				case 1:
					if (GameContext.mTotalHuntTimes < TREASURE_HUNT_TIMES_LEVEL1) {
						GameContext.toast(International.getString(R.string.treasure_hunt_award_tip,
								TREASURE_HUNT_TIMES_LEVEL1 - GameContext.mTotalHuntTimes));
						return;
					}
					break;
				case 2:
					if (GameContext.mTotalHuntTimes < TREASURE_HUNT_TIMES_LEVEL2) {
						GameContext.toast(International.getString(R.string.treasure_hunt_award_tip,
								TREASURE_HUNT_TIMES_LEVEL2 - GameContext.mTotalHuntTimes));
						return;
					}
					break;
				case 3:
					if (GameContext.mTotalHuntTimes < TREASURE_HUNT_TIMES_LEVEL3) {
						GameContext.toast(International.getString(R.string.treasure_hunt_award_tip,
								TREASURE_HUNT_TIMES_LEVEL3 - GameContext.mTotalHuntTimes));
						return;
					}
					break;
				}

				UiTools.showLoadingView(true);

				Request mRequest = RequestFactory.createRequest(CommandID.request_treasure_hunt_get_award_info);
				mRequest.addField(new Field((byte) 10, mAwardIndex));

				mRequest.Callback = new Request.Callback() {

					@Override
					public void onSendFailed(Transaction transaction) {
						AndLog.d(TAG, "获取抽奖信息TenFailed");
						GameContext.toast("获取抽奖信息TenFailed");
						UiTools.showLoadingView(false);
					}

					@Override
					public void onResponseReceived(Transaction transaction) {
						Response mResponse = transaction.getResponse();

						// A zero code stores the equip in the database with state 1, adds it to
						// the player's package, and announces it with get_new_equip before showing
						// it. Any other code only shows a fixed toast.
						if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

							// 保存装备
							GameContext.getEquipDatabase().saveEquip(equip);
							GameContext.getEquipDatabase().setEquipState(equip, (byte) 1);
							GameContext.getUser().getGamePackage().addEquip(equip);
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, equip);

							showGetGiftDialog(equip);
						} else {
							GameContext.toast("已领取");
						}

						UiTools.showLoadingView(false);
					}
				};

				try {
					GameContext.getClient().sendRequest(mRequest);
				} catch (LRSGClient.NotConnectedException e) {
					e.printStackTrace();

					GameContext.toast("网络连接失败");
					UiTools.showLoadingView(false);
				}
			}

		});

		mDialog.show();
	}

	/**
	 * Grants a single hunt's award on the client side and shows it with a hint toward the next
	 * milestone. The award card is centred on x = 400, and the OK buttons of the dialog can start
	 * another single or ten-draw hunt.
	 */
	private void showNormalHuntDialog(String[] award) {
		AndviewContainer mContent = new AndviewContainer();

		Text mText = new Text(0, 0, ResourceFacade.font_brown_22, International.getString(R.string.treasure_hunt_success));
		mText.setPosition(400 - mText.getWidth() / 2f, 160);

		mContent.attachChild(mText);

		AndviewContainer mAwardCard = null;
		
		int type = Integer.parseInt(award[0]);
		String awardId = award[1];
		int level = 0;
		
		// A "-" in the level column means no level, so level stays 0.
		if (!"-".equals(award[2])) {
			level = Integer.parseInt(award[2]);
		}
		
		// Type 8 adds money without a sync, and type 2 adds gold through offset. Both fire
		// game_resource_update with zero arguments, because onEvent reads the balance from the
		// proxy anyway.
		switch (type) {
		case 8:
			GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, Integer.parseInt(awardId));
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, 0, 0, 0);

			QuickBuyCard mMoneyCard = new QuickBuyCard(GameResourceItem.Type.money, Integer.parseInt(awardId), (byte) 2,
					Integer.parseInt(awardId), false);

			mAwardCard = mMoneyCard;
			break;
		case 2:
			GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(awardId));
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, 0, 0, 0);

			QuickBuyCard mGoldCard = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(awardId), (byte) 1,
					Integer.parseInt(awardId), false);

			mAwardCard = mGoldCard;
			break;
		case 9:
			AndviewContainer mContainer = new AndviewContainer(132, 152);
			Sprite mbgSprite = null;
			// Levels 1 to 4 choose the cake card background. The amount text is centred at x = 66,
			// which is half of the 132-wide container.
			switch (level) {
			case 1:
				mbgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoS.png"));
				break;
			case 2:
				mbgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoA.png"));
				break;
			case 3:
				mbgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoB.png"));
				break;
			case 4:
				mbgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoC.png"));
				break;
			}
			mContainer.attachChild(mbgSprite);
			
			Text mText1 = new Text(0, 0, ResourceFacade.font_brown_18, awardId);
			mText1.setPosition(66 - mText1.getWidth() / 2f, 100);
			mContainer.attachChild(mText1);
			
			mAwardCard = mContainer;
			break;
		case 5:
			// Type 5 follows the same save, package and event steps as a milestone claim, with the
			// level taken from award[2].
			Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(awardId, false);
			mEquip.setLevel(level);

			// 保存装备
			GameContext.getEquipDatabase().saveEquip(mEquip);
			GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
			GameContext.getUser().getGamePackage().addEquip(mEquip);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);

			EquippedThumbnails et = new EquippedThumbnails(mEquip);
			mAwardCard = et;
			break;
		case 10:
			AndviewContainer mContainer1 = new AndviewContainer(132, 152);
			
			Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_rare4.png"));
			
			Sprite mSoftSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb072.png"));
			
			Text mText11 = new Text(0, 0, ResourceFacade.font_brown_18, awardId);
			// The icon is centred on (66, 76) in the 132 by 152 card, and the amount is drawn
			// directly below it.
			mSoftSprite.setPosition(66 - mSoftSprite.getWidth()/ 2, 76 - mSoftSprite.getHeight() / 2);
			mText11.setPosition(66 - mText11.getWidth() / 2f, mSoftSprite.getY() + mSoftSprite.getHeight());
			
			mContainer1.attachChild(mBgSprite);
			mContainer1.attachChild(mSoftSprite);
			mContainer1.attachChild(mText11);
			mAwardCard = mContainer1;
			break;
		}

		mAwardCard.setPosition(400 - mAwardCard.getWidth() / 2, 200);
		mContent.attachChild(mAwardCard);

		int times;
		String[] award1 = null;
		
		// Uses the same bands as setCurrentHuntProgress to name the next milestone. For example,
		// at 31 hunts the dialog says 69 more until the tier 2 prize, and any negative remainder
		// is shown as 0.
		if (GameContext.mTotalHuntTimes <= TREASURE_HUNT_TIMES_LEVEL1) {
			times = TREASURE_HUNT_TIMES_LEVEL1 - GameContext.mTotalHuntTimes;
			award1 = GameContext.getConfigTableFacade().treasureHuntAwardTable.getJingpinAward();
		} else if (GameContext.mTotalHuntTimes > TREASURE_HUNT_TIMES_LEVEL1 && GameContext.mTotalHuntTimes <= TREASURE_HUNT_TIMES_LEVEL2) {
			times = TREASURE_HUNT_TIMES_LEVEL2 - GameContext.mTotalHuntTimes;
			award1 = GameContext.getConfigTableFacade().treasureHuntAwardTable.getShishiAward();
		} else {
			times = TREASURE_HUNT_TIMES_LEVEL3 - GameContext.mTotalHuntTimes;
			award1 = GameContext.getConfigTableFacade().treasureHuntAwardTable.getXishiAward();
		}
		
		if(times < 0){
			times = 0;
		}
		
		Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(
				award1[0], false);
		
		Text mText2 = new Text(0, 0, ResourceFacade.font_brown_22,
				International.getString(R.string.treasure_hunt_dialog_content, 1, times, mEquip.getName()));
		mText2.setPosition(400 - mText2.getWidth() / 2f, mAwardCard.getY() + mAwardCard.getHeight() + 5);
		
		mContent.attachChild(mText2);

		GetGiftDialog mGetGiftDialog = new GetGiftDialog(mContent, true);
		// OK starts another single hunt and the second button starts a ten-draw hunt, so hunts can
		// be chained from this dialog.
		mGetGiftDialog.setListener(new GetGiftDialog.BuildingUpdateSucessListener() {

			@Override
			public void onOkClicked() {
				requestNormalHunt();
			}

			@Override
			public void onDialogClose() {
			}

			@Override
			public void onOkClicked2() {
				requestTenHunt();
			}
		});
		mGetGiftDialog.show();
	}

	/**
	 * Shows a claimed milestone equip centred on x = 400; every listener callback is empty.
	 */
	private void showGetGiftDialog(Equip equip) {
		AndviewContainer mContent = new AndviewContainer();

		EquippedThumbnails et = new EquippedThumbnails(equip);
		et.setPosition(400 - et.getWidth() / 2, 220);
		mContent.attachChild(et);

		GetGiftDialog mGetGiftDialog = new GetGiftDialog(mContent);
		mGetGiftDialog.setListener(new GetGiftDialog.BuildingUpdateSucessListener() {

			@Override
			public void onOkClicked() {
			}

			@Override
			public void onDialogClose() {
			}

			@Override
			public void onOkClicked2() {
			}
		});

		mGetGiftDialog.show();
	}

	/**
	 * The flag is only passed on to the ranking dialog: true from mAndButton3, false from
	 * mRankBtn.
	 */
	private void requestRankInfo(final boolean isBangZhu) {
		UiTools.showLoadingView(true);

		Request mRequest = RequestFactory.createRequest(CommandID.request_treasure_hunt_rank_info);
		mRequest.setStateObject(false);

		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d(TAG, "获取Rank信息失败Failed");
				GameContext.toast("获取Rank信息失败Failed");
				UiTools.showLoadingView(false);
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();

				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {

					ArrayList<Field> mFields = mResponse.getFields((byte) 10);
					ArrayList<TreasureHuntRankInfo> mInfos = new ArrayList<TreasureHuntRankInfo>();

					for (Field field : mFields) {
						// Each repeated field 10 is a byte stream read as an int rank, a string
						// nick and an int score, in that order; the reads must follow the order
						// the server writes.
						ByteStreamReader reader = new ByteStreamReader(field.getValue());
						int rank = reader.getInt();
						String nick = reader.getString();
						int integral = reader.getInt();
						AndLog.d(TAG, "Rank:" + rank + "  Nick:" + nick + "  Integral:" + integral);

						mInfos.add(new TreasureHuntRankInfo(rank, nick, integral));
					}

					// The ranking dialog is built once, then refreshed with the new flag and list
					// on later requests.
					if (mRankingListDialog == null) {
						mRankingListDialog = new RankingListDialog(isBangZhu, mInfos);
					} else {
						mRankingListDialog.refreshListView(isBangZhu, mInfos);
					}

					mRankingListDialog.show();
				} else {
					AndLog.d(TAG, "获取Rank信息失败");
					GameContext.toast("获取Rank信息失败");
				}

				UiTools.showLoadingView(false);
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();

			GameContext.toast("网络连接失败");
			UiTools.showLoadingView(false);
		}
	}

	@Override
	public void onEvent(GameEvent event, final Object... param) {
		// Both branches read the current values from shared state and ignore the event parameters.
		if (event == GameEvent.game_resource_update) {
			int number = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
			mCurrentMoneyText.setText(String.valueOf(number));
		} else if (event == GameEvent.treasure_hunt_times_changed) {
			mTotalHuntTimesText.setText(International.getString(R.string.treasure_hunt_total_hunt_times,
					GameContext.mTotalHuntTimes));
		}
	}

	/**
	 * Counts the activity time down by one each second and updates the text it was given. Each
	 * instance owns its own Timer.
	 */
	class CountDown extends TimerTask {
		private ChangeableText mCountDownText;
		private Timer mTimer = new Timer();
		private long mLeftTime;

		public CountDown(long time, ChangeableText text) {
			mLeftTime = time;
			mCountDownText = text;
		}

		public void start() {
			// Starting at new Date() makes the first run happen at once, then every 1000 ms on the
			// Timer's own thread.
			mTimer.scheduleAtFixedRate(this, new Date(), 1000);
		}

		@Override
		public void run() {
			// For example, with 2 left, the first run shows 1, the next shows 0, and the third
			// shows the end text, cancels the timer and fires treasure_hunt_activity_finished.
			if (mLeftTime > 0) {
				--mLeftTime;
				mCountDownText.setText(StringUtil.convertTime(mLeftTime));
			} else {
				AndLog.d(TAG, "倒计时完成");
				mCountDownText.setText("活动结束");
				mTimer.cancel();

				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.treasure_hunt_activity_finished);
			}
		}
	}
}
