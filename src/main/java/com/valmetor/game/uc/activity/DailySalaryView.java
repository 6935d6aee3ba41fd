/*
 * Builds a daily-salary activity panel with a background, two looping sprite animations, up to
 * three claim buttons (gold, zmoney, money), a status line and a description. The buttons, texts
 * and award icons come from a list of DailySalaryInfo entries. A click clears the shared
 * isCanClickBtn flag, shows the guide system and sends the entry's type to the server. On a
 * success response, the award icon and number created earlier in initResourceIcon float up and
 * fade out, the amount is credited locally, and the button switches to its claimed image and stops
 * taking touches. The view registers itself for game events, so a month-card activation event can
 * refresh the status text built in initBoxSprite.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.List;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

public class DailySalaryView extends AndviewContainer implements GameEventListener {

	private static final String TAG = "DailySalaryView";
	/**
	 * Static, so every constructor overwrites it for all instances; initResourceIcon reads both
	 * sizes to centre the award icons.
	 */
	private static int VIEW_WIDTH;
	private static int VIEW_HEIGHT;

	/**
	 * Type codes matched against DailySalaryInfo.getmType() and also sent to the server as the
	 * request's only field.
	 */
	private static final byte Type_GOLD = 1;
	private static final byte Type_ZMONEY = 2;
	private static final byte Type_MONEY = 3;

	private AnimButton mGoldBtn, mZMoneyBtn, mMoneyBtn;
	private Sprite mGoldBtnBg, mGoldGetBtnBg, mZMoneyBtnBg, mZMoneyGetBtnBg, mMoneyBtnBg, mMoneyGetBtnBg;
	private Sprite mMoneySprite, mGoldSprite, mZMoneySprite;
	private ChangeableText mText;
	private NumberEntity mGoldEntity, mZMoneyEntity, mMoneyEntity;
	/**
	 * Cleared when a claim request is sent and set back on every outcome: send failure, any
	 * response, or no connection. This allows at most one pending claim at a time.
	 */
	private boolean isCanClickBtn = true;
	/**
	 * Counts claimed gold and zmoney entries. It is seeded while the buttons are built and raised
	 * on each successful claim; the money claim is not counted.
	 */
	private int mFinishCount = 0;
	/**
	 * mActivateState 0 selects the inactive status text and makes the money button only open an
	 * info panel; mGetState 0 leaves the money button claimable.
	 */
	private byte mActivateState, mGetState;
	/**
	 * Shown in the status text; lowered by one on each successful money claim and set to 30 by the
	 * activation event.
	 */
	private int mLeftDays;
	//资源数目
	private int goldAward;
	private int zMoneyAward;
	private int moneyAward;

	/**
	 * The state fields must be assigned before the init calls, because initButtons and
	 * initBoxSprite read them. mLeftDays arrives as a byte and is widened to int.
	 */
	public DailySalaryView(int w, int h, List<DailySalaryInfo> mDailySalaryInfos, byte mActivateState, byte mGetState, byte mLeftDays) {
		super(w, h);
		GameContext.getGameEventDispatcher().registerListener(this);
		VIEW_WIDTH = w;
		VIEW_HEIGHT = h;
		this.mActivateState = mActivateState;
		this.mGetState = mGetState;
		this.mLeftDays = mLeftDays;
		initBackground();
		initCornAnim();
		initButtons(mDailySalaryInfos);
		initBoxSprite(mDailySalaryInfos);
		initResourceIcon(mDailySalaryInfos);
	}

	private void initBackground() {
		// Attached first so later children draw over it.
		Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_fl_05.jpg"));
		attachChild(mBgSprite);
		
		Sprite mTitleSprite = new  Sprite(10f, 10f, GameContext.getResourceFacade().getTextureRegion("hd_fl_13.png"));
		// Shrinks the title to 70% around the local point (10, 10). It is attached last, so it
		// draws above the face sprites.
		mTitleSprite.setScaleCenter(10f, 10f);
		mTitleSprite.setScale(.7f);
		
		Sprite sp2eye1  = new Sprite(60, 95, GameContext.getResourceFacade().getTextureRegion("02-eye1.png"));
        
        Sprite sp2face  = new Sprite(1, 15, GameContext.getResourceFacade().getTextureRegion("02-face.png")); 
        
        sp2eye1.setScale(0.8f);
        sp2eye1.setScaleCenter(60, 95);
        
        sp2face.setScale(0.8f);
        sp2face.setScaleCenter(1, 15);
		
        
        // The face is attached before the eye so the eye draws on top of it.
        attachChild(sp2face);
        attachChild(sp2eye1);
		
		attachChild(mTitleSprite);
	}

	private void initCornAnim() {
		final Sprite mCornSprite = new Sprite(238, 268, GameContext.getResourceFacade().getTextureRegion("02-corn.png"));
		// Overrides the constructor position, so the corn starts at (40, 200).
		mCornSprite.setPosition(40, 200);
		
		// Shows the corn when its rise starts.
		IEntityModifier cornm1 = new MoveByModifier(0.2f, 0, -50);
		cornm1.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				mCornSprite.setVisible(true);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
		});
		// Hides the corn once it has dropped below its start point.
		IEntityModifier cornm2 = new MoveByModifier(0.2f, 0, 81);
		cornm2.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				mCornSprite.setVisible(false);
			}
		});
		
		// One loop cycle moves -50, +81, then -31, a net of 0, so each cycle ends where it began.
		// It lasts 0.2 + 0.2 + 0.1 + 1.5 = 2.0 s.
		IEntityModifier cornm = new SequenceEntityModifier(cornm1, cornm2, new MoveByModifier(0.1f, 0, -31), new DelayModifier(1.5f));
		
		// Hidden until the first 0.5 s delay ends.
		mCornSprite.setVisible(false);
		// Intro before the loop starts: wait 0.5 s, appear, rise 50, fall 50 and hide, then wait
		// 0.6 s. The loop therefore begins 1.5 s after registration.
		mCornSprite
			.registerEntityModifier(
				new SequenceEntityModifier(
					new DelayModifier(0.5f, new ModifierListener() {
						@Override
						public void modifierFinished() {
							mCornSprite.setVisible(true);
						}
					}),
					new MoveByModifier(0.2f, 0, -50),
					new MoveByModifier(0.2f, 0, 50, new ModifierListener() {
						@Override
						public void modifierFinished() {
							mCornSprite.setVisible(false);
						}
					}),
					new DelayModifier(0.6f),
					new LoopEntityModifier(cornm)
				)
			);
		
		Sprite sp2hand = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("02-hand.png"));
		// Starts below the visible area; the entry animation brings it up.
		sp2hand.setPosition(-15, 400);
		
		// Entry: over 0.6 s the hand moves 5 right and 182 up while its scale is held at 0.9, then
		// drops 18. Its final y is 400 - 182 + 18 = 236.
		IEntityModifier handm = new SequenceEntityModifier(
				new ParallelEntityModifier(
					new MoveByModifier(0.6f, 5, -182),
					new ScaleModifier(0.6f, 0.9f, 0.9f)
				),
				new MoveByModifier(0.3f, 0, 18)
		);
		
		// Bob of -25, +29, -4 (net 0) plus a 1.2 s pause, which gives a 2.0 s cycle that matches
		// the corn loop.
		IEntityModifier handupdnm = new SequenceEntityModifier(
				new MoveByModifier(0.3f, 0, -25),
				new MoveByModifier(0.3f, 0, 29),
				new MoveByModifier(0.2f, 0, -4),
				new DelayModifier(1.2f)
		);
		// The bob loop begins after a 0.3 s delay, so it starts 1.2 s after registration, 0.3 s
		// ahead of the corn loop.
		IEntityModifier handcornm = new SequenceEntityModifier(new DelayModifier(.3f), new LoopEntityModifier(handupdnm));
		IEntityModifier handm2 = new SequenceEntityModifier(handm, handcornm);
		sp2hand.registerEntityModifier(handm2);
		sp2hand.setScale(.9f);
		mCornSprite.setScale(.9f);
		attachChild(sp2hand);
		attachChild(mCornSprite);
	}

	/**
	 * Builds a button for each entry with a known type; other types are skipped. An unclaimed
	 * button sits at y 139 with a touch area. A claimed one sits 21 px lower at y 160, shows the
	 * claimed image, gets no touch area and adds to mFinishCount.
	 */
	private void initButtons(List<DailySalaryInfo> mDailySalaryInfos) {
		for (DailySalaryInfo mDailySalaryInfo : mDailySalaryInfos) {
			switch (mDailySalaryInfo.getmType()) {
			case Type_GOLD:
				mGoldBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_fl_08.png"));
				mGoldGetBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_fl_09.png"));
				// 金币按钮
				mGoldBtn = new AnimButton(mGoldBtnBg.getWidth(), mGoldBtnBg.getHeight()) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						// Ignores clicks while another claim request is pending.
						if (isCanClickBtn) {
							isCanClickBtn = false;
							GuideSystem.getInstance().show();
							sendDailySalaryInfoToServer(Type_GOLD);
						}
					}
				};
				attachChild(mGoldBtn);
				if (mDailySalaryInfo.getmState() == 0) {
					mGoldBtn.setPosition(299, 139);
					mGoldBtn.setNormalBg(mGoldBtnBg);
					registerTouchArea(mGoldBtn);
				} else {
					mGoldBtn.setPosition(299, 160);
					mGoldBtn.setNormalBg(mGoldGetBtnBg);
					mFinishCount++;
				}
				
				break;
			case Type_ZMONEY:
				mZMoneyBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("Salary.png"));
				mZMoneyGetBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_fl_02.png"));
				// 钻石按钮
				mZMoneyBtn = new AnimButton(mZMoneyBtnBg.getWidth(), mZMoneyBtnBg.getHeight()) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						if (isCanClickBtn) {
							isCanClickBtn = false;
							GuideSystem.getInstance().show();
							sendDailySalaryInfoToServer(Type_ZMONEY);
						}
					}
				};
				attachChild(mZMoneyBtn);
				if (mDailySalaryInfo.getmState() == 0) {
					mZMoneyBtn.setNormalBg(mZMoneyBtnBg);
					mZMoneyBtn.setPosition(481, 139);
					registerTouchArea(mZMoneyBtn);
				} else {
					mZMoneyBtn.setNormalBg(mZMoneyGetBtnBg);
					mZMoneyBtn.setPosition(481, 160);
					mFinishCount++;
				}
				
				break;
			case Type_MONEY:

				mMoneyBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_fl_0401.png"));
				mMoneyGetBtnBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_fl_04.png"));
				// 点资大放送按钮
				mMoneyBtn = new AnimButton(mMoneyBtnBg.getWidth(), mMoneyBtnBg.getHeight()) {
					@Override
					protected void onClick(AndButton3 andButton3) {
						// While the month card is inactive, a click only opens the money resource
						// info panel; no request is sent and the flag is untouched.
						if (mActivateState == 0) {
							// 若月卡未激活就点领取只会弹出资源信息界面
							GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
							mGameResourceInfo.show();
						} else {
							if (isCanClickBtn) {
								isCanClickBtn = false;
								GuideSystem.getInstance().show();
								sendDailySalaryInfoToServer(Type_MONEY);
							}
						}
					}
				};
				attachChild(mMoneyBtn);
				// The money button's claimed state comes from mGetState, not from the entry's own
				// state.
				if (mGetState == 0) {
					mMoneyBtn.setNormalBg(mMoneyBtnBg);
					mMoneyBtn.setPosition(380, 20);
					registerTouchArea(mMoneyBtn);
				} else {
					mMoneyBtn.setNormalBg(mMoneyGetBtnBg);
					mMoneyBtn.setPosition(380, 50);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws the text background, the status line and the description. The gold amount goes into
	 * mGoldResNum and the zmoney amount into mMoneyResNum; an absent entry leaves its amount at 0.
	 */
	private void initBoxSprite(List<DailySalaryInfo> mDailySalaryInfos) {
		Sprite textbg = new Sprite(1, 263, GameContext.getResourceFacade().getTextureRegion("talk_grey_background.png"));
		textbg.setScaleY(.7f);
		attachChild(textbg);

		int mGoldResNum = 0;
		int mMoneyResNum = 0;
		for (DailySalaryInfo mDailySalaryInfo : mDailySalaryInfos) {
			switch (mDailySalaryInfo.getmType()) {
			case Type_GOLD:
				mGoldResNum = mDailySalaryInfo.getmResNum();
				break;
			case Type_ZMONEY:
				mMoneyResNum = mDailySalaryInfo.getmResNum();
				break;
			default:
				break;
			}
		}
		// Arguments are passed in this order: player level, zmoney amount, gold amount.
		String mTextContent = International.getString(R.string.activity_daily_salary_text, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level), mMoneyResNum, mGoldResNum);
		// Changeable text with room for 50 characters; onEvent and the money-claim response
		// rewrite it later.
		mText = new ChangeableText(0, 0, ResourceFacade.font_yellow_22, "", 50);
		if (mActivateState == 0) {
			mText.setText(International.getString(R.string.inactivate_state));
		} else {
			mText.setText(International.getString(R.string.activate_state, mLeftDays));
		}
		mText.setPosition(60, 300);
		attachChild(mText);

		Text mText2 = new Text(0, 0, ResourceFacade.font_white_18, mTextContent);
		mText2.setPosition(60, 330);
		attachChild(mText2);
	}
	
	/**
	 * Creates each award icon and its number but does not attach them; showResourceModifier
	 * attaches them after a confirmed claim. The icon's right edge sits on the horizontal centre
	 * and the number starts there. For example, with an 800x480 view and a 64x64 icon, the icon
	 * goes to (336, 208), and a 30 px tall number goes to y 208 + 17 = 225.
	 */
	private void initResourceIcon(List<DailySalaryInfo> mDailySalaryInfos) {
		for (DailySalaryInfo mDailySalaryInfo : mDailySalaryInfos) {
			switch (mDailySalaryInfo.getmType()) {
			case Type_GOLD:
				goldAward = mDailySalaryInfo.getmResNum();
				mGoldEntity = new NumberEntity(NumberEntity.Color.green, goldAward ,true);
				mGoldSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb036.png"));
				mGoldSprite.setPosition(VIEW_WIDTH / 2 - mGoldSprite.getWidth(), VIEW_HEIGHT / 2 - mGoldSprite.getHeight() / 2);
				mGoldEntity.setPosition(VIEW_WIDTH / 2, mGoldSprite.getY() + (mGoldSprite.getHeight() - mGoldEntity.getHeight()) / 2);
				break;
			case Type_ZMONEY:
				zMoneyAward = mDailySalaryInfo.getmResNum();
				mZMoneyEntity = new NumberEntity(NumberEntity.Color.blue, zMoneyAward, true);
				mZMoneySprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xy_chip.png"));
				mZMoneySprite.setPosition(VIEW_WIDTH / 2 - mZMoneySprite.getWidth(), VIEW_HEIGHT / 2 - mZMoneySprite.getHeight() / 2);
				mZMoneyEntity.setPosition(VIEW_WIDTH / 2, mZMoneySprite.getY() + (mZMoneySprite.getHeight() - mZMoneyEntity.getHeight()) / 2);
				break;
			case Type_MONEY:
				moneyAward = mDailySalaryInfo.getmResNum();
				mMoneyEntity = new NumberEntity(NumberEntity.Color.green, moneyAward, true);
				mMoneySprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
				mMoneySprite.setPosition(VIEW_WIDTH / 2 - mMoneySprite.getWidth(), VIEW_HEIGHT / 2 - mMoneySprite.getHeight() / 2);
				mMoneyEntity.setPosition(VIEW_WIDTH / 2, mMoneySprite.getY() + (mMoneySprite.getHeight() - mMoneyEntity.getHeight()) / 2);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends a claim request whose field 10 holds the type code; the callback decides what the UI
	 * does next.
	 */
	private void sendDailySalaryInfoToServer(final int mType) {
		Request mRequest = RequestFactory.createRequest(CommandID.send_daily_salary_info);
		mRequest.addField(new Field((byte) 10, mType));
		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("发送每日俸禄信息失败failed");
				AndLog.d(TAG, "发送每日俸禄信息失败failed");
				isCanClickBtn = true;
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				// A response code of 0 means the claim succeeded; any other code only shows a
				// toast and re-enables clicks.
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.d(TAG, "发送每日俸禄信息成功");
					Sprite mAwardSprite = null;
					NumberEntity mAwardNumberEntity = null;
					GameResourceType mResType = GameResourceType.money;
					int mResNum = 0;
					switch (mType) {
					case Type_GOLD:
						mAwardSprite = mGoldSprite;
						mAwardNumberEntity = mGoldEntity;
						mResType = GameResourceType.gold;
						mResNum = goldAward;
						showResourceModifier(mAwardSprite, mAwardNumberEntity, mResType, mResNum);
						// 在发送消息收到确认后会改变图片
						mGoldBtn.setNormalBg(mGoldGetBtnBg);
						mGoldBtn.setPosition(299, 160);
						unRegisterTouchArea(mGoldBtn);
						// Pre-increment, so the quest check runs when this claim brings the count
						// to 2. For example, if zmoney was already claimed at build time (count
						// 1), claiming gold now makes it 2.
						if (++mFinishCount == 2) {
							QuestManager.getInstance().checkQuests(new String[] { "37", "-1" });
						}
						break;
					case Type_ZMONEY:
						mAwardSprite = mZMoneySprite;
						mAwardNumberEntity = mZMoneyEntity;
						mResType = GameResourceType.zmoney;
						mResNum = zMoneyAward;
						showResourceModifier(mAwardSprite, mAwardNumberEntity, mResType, mResNum);
						mZMoneyBtn.setNormalBg(mZMoneyGetBtnBg);
						mZMoneyBtn.setPosition(481, 160);
						unRegisterTouchArea(mZMoneyBtn);
						if (++mFinishCount == 2) {
							QuestManager.getInstance().checkQuests(new String[] { "37", "-1" });
						}
						break;
					case Type_MONEY:
						mAwardSprite = mMoneySprite;
						mAwardNumberEntity = mMoneyEntity;
						mResType = GameResourceType.money;
						mResNum = moneyAward;
						showResourceModifier(mAwardSprite, mAwardNumberEntity, mResType, mResNum);
						mMoneyBtn.setNormalBg(mMoneyGetBtnBg);
						mMoneyBtn.setPosition(380, 50);
						unRegisterTouchArea(mMoneyBtn);
						// Pre-decrement, so the text shows the days left after this claim, for
						// example 30 becomes 29.
						mText.setText(International.getString(R.string.activate_state, --mLeftDays));
						break;
					default:
						break;
					}
					// Re-enables clicks after any success, including an unknown type.
					isCanClickBtn = true;
				} else {
					AndLog.d(TAG, "发送每日俸禄信息失败");
					GameContext.toast("发送每日俸禄信息失败");
					isCanClickBtn = true;
				}
			}
		};
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
			UiTools.showLoadingView(false);
			isCanClickBtn = true;
		}
	}
	
	/** 获得资源的信息动画特效  **/
	private void showResourceModifier(Sprite mSprite, NumberEntity mNumberEntity, GameResourceType mType, int mResNum) {
		attachChild(mSprite);
		attachChild(mNumberEntity);
		mSprite.registerEntityModifier(getDeleteModifier(mSprite));
		mNumberEntity.registerEntityModifier(getDeleteModifier(mNumberEntity));
		switch (mType) {
		case gold:
			GameResourceProxy.getInstance().offset(GameResourceType.gold, mResNum);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
			break;
		case zmoney:
			GameResourceProxy.getInstance().offset(GameResourceType.zmoney, mResNum);
			GameContext.zmoney += mResNum;
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
			break;
		case money:
			GameResourceProxy.getInstance().offset(GameResourceType.money, mResNum);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the entity's y at call time. The entity rises 120 px over 1 s, for example from 208 to
	 * 88, then fades from 1 to 0 over 0.5 s. The detach is posted to the update thread so the
	 * entity is not removed from its parent inside the modifier callback.
	 */
	private SequenceEntityModifier getDeleteModifier(final Entity sprite) {
		float padding = 120;
		return new SequenceEntityModifier(
				new MoveYModifier(1f, sprite.getY(), sprite.getY() - padding), 
				new AlphaModifier(0.5f, 1f, 0f, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								sprite.detachSelf();
							}
						});
					}
				})
			);
	}
	
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.notify_month_card_activate && mActivateState == 0) {
			mActivateState = 1;
			mLeftDays = 30;
			mText.setText(International.getString(R.string.activate_state, mLeftDays));
		}
	}
}
