/*
 * Presents a paged reward screen for cumulative recharge tiers. For each of 23 tiers it shows how
 * much more must be charged to reach the tier's lower limit, how many claims have been made, and a
 * claim button whose look and touch state follow whether the tier is reached or claimed. A
 * three-page strip inside a viewport holds the previous, current and next tier sprites; dragging
 * the strip or tapping an arrow animates it, and setMapIndex then rebuilds it around the new
 * index. Claiming sends a server request; on success a gift dialog previews the reward, and its OK
 * handler grants the reward locally, marks the tier claimed and broadcasts events. The tier list
 * lives in GameContext, and recharge, VIP-grade and claim events arriving in onEvent refresh the
 * display.
 */
package com.valmetor.game.uc.activity;

import android.annotation.SuppressLint;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyCard;
import com.valmetor.game.uc.mail.GetGiftDialog;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseLinear;

/**
 * Implements GameEventListener so that recharge, VIP-grade and claim events reach onEvent once the
 * constructor has registered the view.
 */
public class AccumulateChargeView extends AndviewContainer implements GameEventListener {
	private static final String TAG = "AccumulateChargeView";
	/**
	 * Extra vertical gap used only to lift the VIP badge sprite in initBackground, which sits at y
	 * = 395 - height - 10.
	 */
	private static final int OFFSET = 10;

	/**
	 * Values compared against AccumulateInfo.getState(): 1 marks a tier whose award was claimed, 0
	 * a tier still open. A tier is claimable only when the total reaches its lower limit and its
	 * state is 0.
	 */
	public static final byte HAS_GET_AWARD = 1;
	public static final byte NOT_GET_AWARD = 0;

	private AnimButton mGetAwardButton;
	private AnimButton mChargeButton;

	private Sprite mBtnBgEnable;
	private Sprite mBtnBgDisable;

	private NumberEntity mAddResourceEntity;
	private NumberEntity mVipEntity;

	/**
	 * Index 0 shows the amount still missing to reach the current tier's lower limit, and index 1
	 * shows that tier's claim count. setNumberEntity refreshes both.
	 */
	private NumberEntity[] mNumberEntities = new NumberEntity[2];
	/**
	 * Three sprites laid out in one row around number entity 0 and the VIP number. They are
	 * created only when the VIP grade is at most VIP_MAX_GRADE, so they may stay null.
	 */
	private Sprite[] mTitleSprites = new Sprite[3];

	/**
	 * Index 0 is the left arrow, which moves to the previous tier; index 1 is the right arrow,
	 * which moves to the next tier.
	 */
	private AnimButton[] mDirectionButton = new AnimButton[2];

	/**
	 * Drag state for the page strip. scrolling becomes true once a single move exceeds 10 px, or
	 * while a scroll animation runs; lastX and lastOffset hold the previous touch x and step.
	 * Touch events reach the pages only while scrolling is false.
	 */
	private boolean scrolling = false;
	private float lastX;
	private float lastOffset = 0;
	private AndviewContainer mContainers;
	/**
	 * Strip x after the latest drag step, read on ACTION_UP to choose the page. It is static, so
	 * every instance of this view shares it.
	 */
	private static float mLastXPosition = 0;

	/**
	 * Size of the visible window. Tier pages are placed 640 apart in the strip, so with the strip
	 * at x = -640 the middle page fills the window.
	 */
	private static final int VIEWPORT_WIDTH = 640;
	private static final int VIEWPORT_HEIGHT = 300;

	/**
	 * Tier shown now, 0-based. mLeftIndex and mRightIndex are its neighbours as computed by
	 * setMapIndex, which wraps them at both ends.
	 */
	private int mCurrentIndex;
	private int mRightIndex;
	private int mLeftIndex;

	@SuppressLint("UseSparseArrays")
	private Map<Integer, SoftReference<AccumulateSprite>> mAccumulateSprites = new HashMap<Integer, SoftReference<AccumulateSprite>>();

	private Viewport mViewport;

	private int total_charge_money;

	/**
	 * Guards the claim button against repeat taps. It is cleared on click and set again when a
	 * send or response fails, or one second after the gift dialog opens.
	 */
	private boolean isCanClickBtn = true;

	/**
	 * Tier of the claim whose success response arrived last; the gift dialog is built for it.
	 */
	private int mClaimIndex;

	/**
	 * Positions of the first and second reward slot in the gift dialog content; each case in
	 * showGetGiftDialog uses one or both.
	 */
	private int[] card1Position = { 240, 210 };
	private int[] card2Position = { 433, 210 };

	/**
	 * Highest VIP grade for which the VIP row is built. At or above this grade, initNumberEntity
	 * hides number entity 0, and a grade-change event removes the row.
	 */
	private static final int VIP_MAX_GRADE = 23;

	/**
	 * Order matters here. The tier list and total must be stored before getLatestIndex runs, and
	 * initButtons reads the claim state of mCurrentIndex. The strip container must exist before
	 * setMapIndex fills it. setNumberEntity runs before mVipEntity exists, so its VIP branch is
	 * skipped here and the block below does that layout. accumulateInfos needs at least MAXINDEX
	 * (23) entries, because getLatestIndex and setMapIndex index it up to 22.
	 */
	public AccumulateChargeView(int pWidth, int pHeight, List<AccumulateInfo> accumulateInfos, int total_charge_money) {
		super(pWidth, pHeight);

		// Registered before any UI is built, so events this class dispatches later, such as
		// after_get_accumulate_award, also reach this view's own onEvent.
		GameContext.getGameEventDispatcher().registerListener(this);

		// The list is stored on GameContext rather than on the view, and every lookup in this
		// class goes through GameContext.mAccumulateInfos.
		GameContext.mAccumulateInfos = accumulateInfos;
		this.total_charge_money = total_charge_money;
		// Opens on the tier returned by getLatestIndex, not on tier 0.
		mCurrentIndex = getLatestIndex();

		initBackground();
		initButtons();
		initNumberEntity();
		initDirectionButton();

		mContainers = getBgContainer();
		// The viewport clips the strip to 640x300 and is centred horizontally in this view; the
		// strip itself moves inside it.
		mViewport = new Viewport(VIEWPORT_WIDTH, VIEWPORT_HEIGHT, mContainers, true);
		mViewport.setPosition(getWidth() / 2 - mViewport.getWidth() / 2, 0);
		attachChild(mViewport);

		setMapIndex(mCurrentIndex);

		setNumberEntity();

		// VIP
		if (GameContext.mCurrentVipGrade <= VIP_MAX_GRADE) {
			// Both entities show the tier number, index + 1; for tier index 9 they show 10.
			mVipEntity = new NumberEntity(NumberEntity.Color.orange, 0, false);
			mVipEntity.setNumber(NumberEntity.Color.orange, mCurrentIndex + 1);

			mAddResourceEntity = new NumberEntity(NumberEntity.Color.orange, 0, false);
			mAddResourceEntity.setNumber(NumberEntity.Color.orange, mCurrentIndex + 1);
			// A two-digit number is shifted 10 px left to keep its place. Index 9 gives 10, which
			// is placed at x = 185 instead of 195.
			if (mCurrentIndex + 1 >= 10)
				mAddResourceEntity.setPosition(185, 360);
			else
				mAddResourceEntity.setPosition(195, 360);

			mTitleSprites[0] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("vip03.png"));
			mTitleSprites[1] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("vip04.png"));

			mTitleSprites[2] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("vip05.png"));
			// Builds the row title0, entity 0, title1, VIP number, title2 from left to right. Each
			// piece starts at the right edge of the previous one, all on entity 0's y.
			// setNumberEntity repeats this layout when entity 0's width changes.
			mTitleSprites[0].setPosition(mNumberEntities[0].getX() - mTitleSprites[0].getWidth(), mNumberEntities[0].getY());

			mTitleSprites[1].setPosition(mNumberEntities[0].getX() + mNumberEntities[0].getWidth(), mNumberEntities[0].getY());

			mVipEntity.setPosition(mTitleSprites[1].getX() + mTitleSprites[1].getWidth(), mTitleSprites[1].getY());
			mTitleSprites[2].setPosition(mVipEntity.getX() + mVipEntity.getWidth(), mVipEntity.getY());

			attachChild(mTitleSprites[0]);
			attachChild(mTitleSprites[1]);
			attachChild(mVipEntity);
			attachChild(mTitleSprites[2]);
			attachChild(mAddResourceEntity);

		}
	}

	/**
	 * Counts how many of the first MAXINDEX tiers have a lower limit at or below the total
	 * charged, and uses that count as the index. Example: lower limits 100, 500, 1000 and higher,
	 * with a total of 600, give a count of 2, so tier index 2 is shown. A total below the first
	 * limit gives 0.
	 */
	private int getLatestIndex() {
		int index = 0;
		for (int i = 0; i < MAXINDEX; i++) {
			if (total_charge_money >= GameContext.mAccumulateInfos.get(i).getDown_limit()) {
				index++;
			}
		}
		// When all 23 tiers are reached the count is 23, one past the last index, so it is clamped
		// to 22.
		if (index >= MAXINDEX) {
			index = MAXINDEX - 1;
		}
		return index;
	}

	private void initBackground() {
		Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_chaozhi_back.jpg"));
		this.attachChild(mBgSprite);
		Sprite mVipSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("vip24.png"));
		// Placed 30 px from the left, with its bottom edge 10 px above y = 395.
		mVipSprite.setPosition(30, 395 - mVipSprite.getHeight() - OFFSET);
		this.attachChild(mVipSprite);
	}

	private void initButtons() {
		Text mChargeText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_charge));
		Text mGetAwardText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_get_award));

		mBtnBgEnable = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));

		mBtnBgDisable = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("graybutton.png"));

		// Opens the money resource panel; this button sends no request itself.
		mChargeButton = new AnimButton(mBtnBgEnable.getWidth(), mBtnBgEnable.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
				mGameResourceInfo.show();
			}
		};
		mChargeButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mChargeButton.setContent(mChargeText);
		mChargeButton.setPosition(372, 330);
		attachChild(mChargeButton);
		registerTouchArea(mChargeButton);
		// The flag is cleared before sending, so further taps are ignored until a failure or the
		// post-dialog timer resets it.
		mGetAwardButton = new AnimButton(mBtnBgEnable.getWidth(), mBtnBgEnable.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				if (isCanClickBtn) {
					isCanClickBtn = false;
					doGetAwardButtonClicked(mCurrentIndex);
				}
			}
		};

		mGetAwardButton.setContent(mGetAwardText);
		mGetAwardButton.setPosition(506, 330);
		attachChild(mGetAwardButton);
		// Initial look. A claimable tier gets the enabled background, a touch area and a pulsing
		// scale. Otherwise the button is not registered for touch here, so taps on it are not
		// delivered.
		if (getIsCanGetAward(mCurrentIndex)) {
			mGetAwardButton.setNormalBg(mBtnBgEnable);
			mGetAwardButton.setContent(mGetAwardText);
			registerTouchArea(mGetAwardButton);
			mGetAwardButton.registerEntityModifier(getButtonModifier());
		} else {
			// A reached and claimed tier shows the gray background with the claimed text. An
			// unreached tier keeps the claim text on a gray background.
			if (total_charge_money >= GameContext.mAccumulateInfos.get(mCurrentIndex).getDown_limit() && GameContext.mAccumulateInfos.get(mCurrentIndex).getState() == HAS_GET_AWARD) {
				// 已领取
				mGetAwardButton.setNormalBg(mBtnBgDisable);
				mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_has_get)));
			} else {
				// 未解锁
				mGetAwardButton.setNormalBg(mBtnBgDisable);
			}
		}
	}

	/**
	 * Sends the claim for the given tier. The parameter shadows the field, so the callback keeps
	 * the tier that was tapped even if the user pages away before the reply arrives.
	 */
	private void doGetAwardButtonClicked(final int mCurrentIndex) {
		Request mRequest = RequestFactory.createRequest(CommandID.accumulate_charge_get_award);
		// Field 10 carries the user id and field 11 the 1-based tier number, so index 3 is sent as
		// 4.
		mRequest.addField(new Field((byte) 10, GameConfigs.getUserId()));
		mRequest.addField(new Field((byte) 11, mCurrentIndex + 1));

		// Only tiers 1 and 2 add field 12, which is the tier's value2 parsed as an int. A
		// non-numeric value2 throws NumberFormatException here, before anything is sent.
		if (mCurrentIndex == 1 || mCurrentIndex == 2) {
			mRequest.addField(new Field((byte) 12, Integer.parseInt(GameContext.mAccumulateInfos.get(mCurrentIndex).getValue2())));
		}

		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction trans) {
				GameContext.toast("领取奖励失败failed");
				AndLog.d(TAG, "领取奖励失败failed");
				// Re-enables the claim button so the user can retry.
				isCanClickBtn = true;

			}

			@Override
			public void onResponseReceived(Transaction trans) {
				Response resp = trans.getResponse();
				// Response code 0 means success; any other code shows a failure toast and
				// re-enables the button.
				if (resp.getField(FieldType.ResponseCode).getByte() == 0) {
					// 领取成功
					AndLog.d(TAG, "领取奖励成功");
					// Stored in mClaimIndex because showGetGiftDialog takes no argument and reads
					// the tier from this field.
					mClaimIndex = mCurrentIndex;
					showGetGiftDialog();

				} else {
					AndLog.d(TAG, "领取奖励失败");
					GameContext.toast("领取奖励失败！");
					isCanClickBtn = true;
				}

			}
		};
		// If the client is not connected, the exception is caught here, a toast is shown and the
		// button is re-enabled.
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
			isCanClickBtn = true;
		}
	}

	private void showGetGiftDialog() {
		// Copied into a final local, so the dialog's OK handler keeps this tier even if
		// mClaimIndex or mCurrentIndex change while the dialog is open.
		final int mCurrentIndex = mClaimIndex;
		final AndviewContainer mContent = new AndviewContainer();
		// Centred on x = 400 by subtracting half the text width.
		Text mText = new Text(0, 0, ResourceFacade.font_brown_18, "领取奖励成功！请到[主将更换装备] 中查看");
		mText.setPosition(400 - mText.getWidth() / 2, 180);
		mContent.attachChild(mText);

		final AccumulateInfo accumulateInfo = GameContext.mAccumulateInfos.get(mCurrentIndex);
		QuickBuyCard card1 = null, card2 = null;
		FriendsThumbnails pack = null;
		AssistantFigure mFigure = null;
		EquippedThumbnails mEquippedThumbnails = null;
		// Builds the preview. Tier 0 shows a gold card and a food card. Tiers 1–6 and 15–20 show a
		// gold card plus an assistant thumbnail from value2. Tiers 7–14 show a gold card plus an
		// equipment thumbnail generated from value2. Tiers 21 and 22 show two assistant
		// thumbnails, from value1 and value2. Any other index leaves only the text.
		switch (mCurrentIndex) {
		case 0:
			// value1 and value2 are parsed as ints for the card amounts. The byte passed after the
			// amount is 1 for the gold card and 4 for the food card.
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			card2 = new QuickBuyCard(GameResourceItem.Type.food, Integer.parseInt(accumulateInfo.getValue2()), (byte) 4, Integer.parseInt(accumulateInfo.getValue2()), false);
			card2.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(card2);
			break;
		// The assistant preview loads the figure from the assistants database and gives it default
		// equipment. Tiers 1–3 and 15 also set its quality to 1 before the thumbnail is filled.
		case 1:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			mFigure.setQuanlity(1);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;

		case 2:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			mFigure.setQuanlity(1);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;

		case 3:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			mFigure.setQuanlity(1);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;

		// In this case, and in 5, 6 and 16–22, the figure's quality is left as loaded.
		case 4:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;

		case 5:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;

		case 6:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;

		// The previewed equipment is only displayed. It is kept in mEquip01 with id 99999 and is
		// not saved; onOkClicked generates a separate Equip to grant.
		case 7:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			mEquip01 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
			mEquip01.setId(99999);
			mEquippedThumbnails = new EquippedThumbnails(mEquip01);
			mEquippedThumbnails.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(mEquippedThumbnails);
			break;

		case 8:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			mEquip01 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
			mEquip01.setId(99999);
			mEquippedThumbnails = new EquippedThumbnails(mEquip01);
			mEquippedThumbnails.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(mEquippedThumbnails);
			break;

		case 9:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			mEquip01 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
			mEquip01.setId(99999);
			mEquippedThumbnails = new EquippedThumbnails(mEquip01);
			mEquippedThumbnails.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(mEquippedThumbnails);
			break;
		case 10:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			mEquip01 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
			mEquip01.setId(99999);
			mEquippedThumbnails = new EquippedThumbnails(mEquip01);
			mEquippedThumbnails.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(mEquippedThumbnails);
			break;
		case 11:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			mEquip01 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
			mEquip01.setId(99999);
			mEquippedThumbnails = new EquippedThumbnails(mEquip01);
			mEquippedThumbnails.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(mEquippedThumbnails);
			break;
		case 12:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			mEquip01 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
			mEquip01.setId(99999);
			mEquippedThumbnails = new EquippedThumbnails(mEquip01);
			mEquippedThumbnails.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(mEquippedThumbnails);
			break;
		case 13:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			mEquip01 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
			mEquip01.setId(99999);
			mEquippedThumbnails = new EquippedThumbnails(mEquip01);
			mEquippedThumbnails.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(mEquippedThumbnails);
			break;
		case 14:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			mEquip01 = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
			mEquip01.setId(99999);
			mEquippedThumbnails = new EquippedThumbnails(mEquip01);
			mEquippedThumbnails.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(mEquippedThumbnails);
			break;
		case 15:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			mFigure.setQuanlity(1);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;
		case 16:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;
		case 17:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;
		case 18:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;
		case 19:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;
		case 20:
			card1 = new QuickBuyCard(GameResourceItem.Type.gold, Integer.parseInt(accumulateInfo.getValue1()), (byte) 1, Integer.parseInt(accumulateInfo.getValue1()), false);
			card1.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(card1);
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;
		// Tiers 21 and 22 show no gold card. Both slots show assistants, value1 in the first slot
		// and value2 in the second, reusing the pack and mFigure variables.
		case 21:
			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue1()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(pack);

			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack); 
			break;
		case 22:

			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue1()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card1Position[0], card1Position[1]);
			mContent.attachChild(pack);

			pack = new FriendsThumbnails();
			mFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(accumulateInfo.getValue2()));
			LRSGUtil.loadDefaultEquip(mFigure);
			pack.setAssistantThumbnailsInfo(mFigure);
			pack.setPosition(card2Position[0], card2Position[1]);
			mContent.attachChild(pack);
			break;
		}

		// The reward is applied only in onOkClicked; the close callback and the second OK callback
		// have empty bodies.
		GetGiftDialog mGetGiftDialog = new GetGiftDialog(mContent);
		mGetGiftDialog.setListener(new GetGiftDialog.BuildingUpdateSucessListener() {
			@Override
			public void onDialogClose() {

			}

			@Override
			public void onOkClicked2() {

			}

			@Override
			public void onOkClicked() {
				// Applies the reward for the claimed tier. Tiers 0–20 add gold from value1, and
				// tier 0 also adds food from value2. Tiers 1–6 and 15–20 call
				// getAssistant(value2), tiers 7–14 grant new equipment, and tiers 21–22 grant two
				// assistants. game_resource_update is dispatched after each gold change so
				// resource displays refresh.
				switch (mCurrentIndex) {
				case 0:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameResourceProxy.getInstance().offset(GameResourceType.food, Integer.parseInt(accumulateInfo.getValue2()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					break;
				case 1:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					getAssistant(accumulateInfo.getValue2());
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					break;
				case 2:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				case 3:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				case 4:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				case 5:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				case 6:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				// Equipment grant: the Equip is generated again from value2, saved, added to the
				// user's package and announced with get_new_equip. Tiers 7–10 also set its
				// database state to 1; tiers 11–14 skip that call.
				case 7:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
					GameContext.getEquipDatabase().saveEquip(mEquip);
					GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
					GameContext.getUser().getGamePackage().addEquip(mEquip);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
					break;
				case 8:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(GameContext.mAccumulateInfos.get(mCurrentIndex).getValue2(), true);
					GameContext.getEquipDatabase().saveEquip(mEquip);
					GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
					GameContext.getUser().getGamePackage().addEquip(mEquip);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
					break;
				case 9:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
					GameContext.getEquipDatabase().saveEquip(mEquip);
					GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
					GameContext.getUser().getGamePackage().addEquip(mEquip);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
					break;
				case 10:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(GameContext.mAccumulateInfos.get(mCurrentIndex).getValue2(), true);
					GameContext.getEquipDatabase().saveEquip(mEquip);
					GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
					GameContext.getUser().getGamePackage().addEquip(mEquip);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
					break;
				case 11:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
					GameContext.getEquipDatabase().saveEquip(mEquip);
					GameContext.getUser().getGamePackage().addEquip(mEquip);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
					break;
				case 12:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
					GameContext.getEquipDatabase().saveEquip(mEquip);
					GameContext.getUser().getGamePackage().addEquip(mEquip);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
					break;
				case 13:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
					GameContext.getEquipDatabase().saveEquip(mEquip);
					GameContext.getUser().getGamePackage().addEquip(mEquip);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
					break;
				case 14:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(accumulateInfo.getValue2(), true);
					GameContext.getEquipDatabase().saveEquip(mEquip);
					GameContext.getUser().getGamePackage().addEquip(mEquip);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
					break;
				case 15:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				case 16:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				case 17:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				case 18:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				case 19:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				case 20:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, Integer.parseInt(accumulateInfo.getValue1()));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					getAssistant(accumulateInfo.getValue2());
					break;
				// No gold and no resource event for the last two tiers. Each assistant id goes
				// through getAssistant, which either adds the figure or raises its skill.
				case 21:
					getAssistant(accumulateInfo.getValue1());
					getAssistant(accumulateInfo.getValue2());
					break;
				case 22:
					getAssistant(accumulateInfo.getValue1());
					getAssistant(accumulateInfo.getValue2());
					break;
				}

				// After the grant the local data is synced, the tier is marked claimed, and, if
				// that tier is still shown, the button is switched to its claimed look.
				GameContext.mLrsgProcedure.synchrodataToServer(false, false);
				GameContext.mAccumulateInfos.get(mCurrentIndex).setState(HAS_GET_AWARD);
				// The local mCurrentIndex is the claimed tier, and
				// AccumulateChargeView.this.mCurrentIndex is the tier on screen now. They differ
				// when the user paged away while the dialog was open, and then the on-screen
				// button and counter are left untouched.
				final boolean isShown = mCurrentIndex == AccumulateChargeView.this.mCurrentIndex;
				if (isShown) {
					mGetAwardButton.setNormalBg(mBtnBgDisable);
					mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_has_get)));
					// The scale is reset to 1 and the pulse modifier removed so the button does
					// not stay shrunk mid-pulse. Unregistering it then stops further taps on this
					// tier.
					mGetAwardButton.setScale(1.0f);
					mGetAwardButton.clearEntityModifiers();
					unRegisterTouchArea(mGetAwardButton);
				}
				// The claim counter is incremented locally and, if the tier is still shown,
				// redisplayed in the lower number entity.
				GameContext.mAccumulateInfos.get(mCurrentIndex).setTotalGetAwardNum(GameContext.mAccumulateInfos.get(mCurrentIndex).getTotalGetAwardNum() + 1);

				if (isShown) {
					mNumberEntities[1].setNumber(NumberEntity.Color.orange, GameContext.mAccumulateInfos.get(mCurrentIndex).getTotalGetAwardNum());
				}

				// This view also receives the event in its own onEvent, which stops the left-arrow
				// pulse when no tier is claimable any more.
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.after_get_accumulate_award);

			}
		});
		mGetGiftDialog.show();
		// Re-enables the claim button one second after the dialog is shown, on a separate thread,
		// whether or not OK has been pressed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isCanClickBtn = true;

			}
		}).start();
	}

	/**
	 * Creates the two counters with the same constructor arguments; counter 1 is drawn at 80%
	 * scale.
	 */
	private void initNumberEntity() {
		for (int i = 0; i < mNumberEntities.length; i++) {
			mNumberEntities[i] = new NumberEntity(2, 0, false);
			if (i == 1) {
				mNumberEntities[i].setScale(0.8f);
			}

			this.attachChild(mNumberEntities[i]);

			// At or above VIP_MAX_GRADE, counter 0 is still created and attached but hidden.
			if (GameContext.mCurrentVipGrade >= VIP_MAX_GRADE && i == 0) {
				mNumberEntities[i].setVisible(false);
			}
		}

	}

	/**
	 * Number of tiers. Valid indices are 0–22, and 22 also appears as a literal for the last tier
	 * in the drag handler and in setMapIndex.
	 */
	private static final int MAXINDEX = 23;

	/**
	 * Refreshes both counters for mCurrentIndex and recentres them. It then lays out the VIP row
	 * again, because entity 0's width can change with its digit count.
	 */
	private void setNumberEntity() {
		int downLimit = GameContext.mAccumulateInfos.get(mCurrentIndex).getDown_limit();
		int upLimit = GameContext.mAccumulateInfos.get(mCurrentIndex).getUp_limit();

		// Shows the amount still missing, floored at zero. With a lower limit of 500, a total of
		// 320 shows 180 and a total of 600 shows 0.
		mNumberEntities[0].setNumber(NumberEntity.Color.orange, (downLimit - total_charge_money) > 0 ? (downLimit - total_charge_money) : 0);
		mNumberEntities[1].setNumber(NumberEntity.Color.orange, GameContext.mAccumulateInfos.get(mCurrentIndex).getTotalGetAwardNum());

		// Centred on x = 312 and x = 117 by subtracting half of each current width, so the numbers
		// must be set before positioning.
		mNumberEntities[0].setPosition(312 - mNumberEntities[0].getWidth() / 2, 40);
		mNumberEntities[1].setPosition(117 - mNumberEntities[1].getWidth() / 2, 321);

		if (GameContext.mCurrentVipGrade <= VIP_MAX_GRADE) {
			// mVipEntity is still null during the constructor's call, so this branch applies only
			// to later refreshes.
			if (mVipEntity != null) {
				mVipEntity.setNumber(NumberEntity.Color.orange, mCurrentIndex + 1);
				mTitleSprites[0].setPosition(mNumberEntities[0].getX() - mTitleSprites[0].getWidth(), mNumberEntities[0].getY());

				mTitleSprites[1].setPosition(mNumberEntities[0].getX() + mNumberEntities[0].getWidth(), mNumberEntities[0].getY());

				mVipEntity.setPosition(mTitleSprites[1].getX() + mTitleSprites[1].getWidth(), mTitleSprites[1].getY());
				mTitleSprites[2].setPosition(mVipEntity.getX() + mVipEntity.getWidth(), mVipEntity.getY());
			}
			if (mAddResourceEntity != null) {
				mAddResourceEntity.setNumber(NumberEntity.Color.orange, mCurrentIndex + 1);
				if (mCurrentIndex + 1 >= 10)
					mAddResourceEntity.setPosition(185, 360);
				else
					mAddResourceEntity.setPosition(195, 360);
			}

		}
	}

	/**
	 * Grants one assistant by an id string parsed with Integer.parseInt. A figure with quality 0
	 * is treated as not yet owned and is added. Any other figure gains skill experience instead,
	 * and a figure already at maximum skill level is converted into cakes sent to the server. In
	 * both cases get_new_assistant is dispatched with the id, the country from the assistants
	 * table, the isNew flag, false and the figure.
	 */
	private void getAssistant(String assistantIdStr) {
		boolean isNew = false;
		AssistantFigure mFigure = null;
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		int newAssistantId = Integer.parseInt(assistantIdStr);
		mFigure = mAssistantsDatabase.getAssistantFigureById(newAssistantId);
		if (mFigure.getQuanlity() == 0) {
			isNew = true;
			mFigure.setQuanlity(1);
			mFigure.setmSkillLevel(1);

			// With fewer than 5 heroes in the war lineup, the figure takes order equal to the
			// current count (3 heroes give order 3) and is switched with the figure at count - 1.
			// With 5 or more heroes it is added with order -1.
			int newSize = GameContext.getUser().getHerosInWarNum();
			if (newSize < 5) {
				mFigure.setOrderInWar(newSize);
				GameContext.getUser().addAssistant(mFigure.getOrderInWar(), mFigure);
				GameContext.getUser().switchOrder(mFigure, GameContext.getUser().getAvatarFigure(newSize - 1));
			} else {
				mFigure.setOrderInWar(-1);
				GameContext.getUser().addAssistant(mFigure.getOrderInWar(), mFigure);
			}
			// Both the new-figure path and the existing-figure path persist the figure and set its
			// database state to 2.
			mAssistantsDatabase.saveAssistant(mFigure);
			mAssistantsDatabase.changeAssistantState(mFigure, (byte) 2);
		} else {
			int currentMaxSkillLevel = mAssistantsTable.getAssistantMaxSkillLevel(mFigure.getType());// 武将类型最大熟练度等级
			// 技能等级升级到这么高了
			int newLevelInfo[] = GameContext.getConfigTableFacade().skillExperenceTable.getNewSkillLevelInfo(mFigure, 1);

			// 如果武将等级加经验后大于武将技能最大等级，则设置成最大等级
			if (newLevelInfo[1] > currentMaxSkillLevel) {
				newLevelInfo[1] = currentMaxSkillLevel;
			}
			boolean isSkillNumGiveCakeMax = false;
			AndLog.d("Accumulate", "当前技能:" + mFigure.getmSkillLevel() + "最大技能:" + currentMaxSkillLevel + "新技能:" + newLevelInfo[1]);
			// Cakes are granted only when the figure was already at the type's maximum level
			// before this gift. A figure that just reaches the maximum gets the level but no
			// cakes.
			if (mFigure.getmSkillLevel() == currentMaxSkillLevel && newLevelInfo[1] >= currentMaxSkillLevel) {
				isSkillNumGiveCakeMax = true;
			}

			// 保存技能信息
			mFigure.setmSkillLevel(newLevelInfo[1]);
			mFigure.setmCurrentSkillExperence(newLevelInfo[2]);
			mAssistantsDatabase.saveAssistant(mFigure);
			mAssistantsDatabase.changeAssistantState(mFigure, (byte) 2);

			if (isSkillNumGiveCakeMax) {
				AndLog.d("Accumulate", "蛋糕+++");
				// Four slots by figure type, in the order chief, murder, famous, common. Only the
				// slot for this figure's type receives the table's cake count, and the other slots
				// stay 0; any other type sends all zeros.
				int[] skillLevelMaxGiveCakes = new int[4];
				switch (mFigure.getType()) {
				case chief:
					skillLevelMaxGiveCakes[0] = mAssistantsTable.getCakeNumChangedBySkillLevel(newAssistantId);
					break;
				case murder:
					skillLevelMaxGiveCakes[1] = mAssistantsTable.getCakeNumChangedBySkillLevel(newAssistantId);

					break;
				case famous:
					skillLevelMaxGiveCakes[2] = mAssistantsTable.getCakeNumChangedBySkillLevel(newAssistantId);
					break;
				case common:
					skillLevelMaxGiveCakes[3] = mAssistantsTable.getCakeNumChangedBySkillLevel(newAssistantId);
					break;
				default:
					break;
				}

				assistantSkillLevelMaxChangeCakes(skillLevelMaxGiveCakes);
			}
		}

		int assistantType = mAssistantsTable.getAssistantCountry(newAssistantId);
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant, newAssistantId, assistantType, isNew, false, mFigure);
	}

	/**
	 * Sends the four cake counts as fields 10–13 in array order. Failures are only reported by
	 * toast; the local skill change made by getAssistant is not undone.
	 */
	private void assistantSkillLevelMaxChangeCakes(final int[] cakes) {
		Request mRequest = RequestFactory.createRequest(CommandID.assistant_skill_max_change_cakes);
		mRequest.setStateObject(false);// 静默请求
		mRequest.addField(new Field((byte) 10, cakes[0]));
		mRequest.addField(new Field((byte) 11, cakes[1]));
		mRequest.addField(new Field((byte) 12, cakes[2]));
		mRequest.addField(new Field((byte) 13, cakes[3]));

		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction trans) {
				AndLog.d(TAG, "同步蛋糕失败");
				GameContext.toast("同步蛋糕失败！");

			}

			@Override
			public void onResponseReceived(Transaction trans) {
				Response resp = trans.getResponse();
				if (resp.getField(FieldType.ResponseCode).getByte() != 0) {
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
	 * Builds the 640x300 strip container with its own drag handling. Pages sit at x 0, 640 and
	 * 1280 inside it, and the strip rests at -640, showing the middle page. Drags move the strip
	 * directly; on release, scrollBy animates it to a neighbour page or back to rest. The handler
	 * returns true for every event.
	 */
	private AndviewContainer getBgContainer() {

		AndviewContainer bg = new AndviewContainer(VIEWPORT_WIDTH, VIEWPORT_HEIGHT) {

			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				int action = pSceneTouchEvent.getAction();
				// A new touch resets the drag state and passes the down event on to the pages.
				if (action == TouchEvent.ACTION_DOWN) {
					lastX = pTouchAreaLocalX;
					scrolling = false;
					lastOffset = 0;
					mLastXPosition = 0;
					super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
				} else if (action == TouchEvent.ACTION_MOVE) {
					// 滑动中
					float xoffset = pTouchAreaLocalX - lastX;// 水平方向的偏移

					// Both branches move the strip by the step. Only a step over 20 px whose sum
					// with the previous stored step also exceeds 20 px is stored and re-anchors
					// lastX. Smaller steps keep being measured from the older anchor.
					if (Math.abs(xoffset) > 20 && Math.abs(lastOffset + xoffset) > 20) {
						lastOffset = xoffset;
						lastX = pTouchAreaLocalX;
						final float newx = mContainers.getX() + xoffset;
						mLastXPosition = newx;
						mContainers.setPosition(newx, 0);

					} else {
						final float newx = mContainers.getX() + xoffset;
						mLastXPosition = newx;
						mContainers.setPosition(newx, 0);

					}
					// Once any step exceeds 10 px the gesture counts as a drag. From then on it no
					// longer reaches the pages, including the later up event.
					if (Math.abs(xoffset) > 10) {
						// 拖拽中
						scrolling = true;
					}
					if (!scrolling) {
						super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

					}
				} else if (action == TouchEvent.ACTION_UP) {
					lastX = 0;

					if (!scrolling) {
						// A tap with no drag returns the strip to -640 without changing tier and
						// is forwarded to the pages.
						scrollBy(-640 - mContainers.getX(), false);
						super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);
					} else {
						// Example: a strip released at -490 after a 150 px right drag is above
						// -640, so the previous tier is chosen and scrollBy(490) slides the strip
						// to 0. A strip released at -800 chooses the next tier, and scrollBy(-480)
						// slides it to -1280. On the first or last tier, or at exactly -640, the
						// strip snaps back to -640 without a page change.
						if (mLastXPosition > -640 && mCurrentIndex != 0) {
							mCurrentIndex = (mCurrentIndex - 1 == -1) ? MAXINDEX : (mCurrentIndex - 1);
							scrollBy(0 - mLastXPosition, true);

						} else if (mLastXPosition < -640 && mCurrentIndex != 22) {
							mCurrentIndex = (mCurrentIndex + 1) == MAXINDEX + 1 ? 0 : (mCurrentIndex + 1);
							scrollBy(-1280 - mLastXPosition, true);
						} else {
							scrollBy(-640 - mLastXPosition, false);
						}
					}
					scrolling = false;
				} else
					super.onAreaTouched(pSceneTouchEvent, pTouchAreaLocalX, pTouchAreaLocalY);

				return true;
			}
		};

		return bg;
	}

	/**
	 * Animates the strip horizontally by offset over 0.3 s; while this runs, scrolling is true and
	 * the claim button is unregistered. If changeMap is set, the finish posts a runnable that
	 * rebuilds the pages around the already updated mCurrentIndex. setMapIndex resets the strip to
	 * -640, so the page that slid in reappears in the same place as the new centre.
	 */
	public void scrollBy(float offset, final boolean changeMap) {
		IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				scrolling = true;
				unRegisterTouchArea(mGetAwardButton);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				scrolling = false;
				if (changeMap) {
					// The rebuild is posted to the engine runnable dispatcher instead of running
					// inside the modifier callback.
					GameContext.getEngineRunnableDispatcher().post(new Runnable() {
						@Override
						public void run() {
							AndLog.d(TAG, "index:" + mCurrentIndex);
							setMapIndex(mCurrentIndex);
							setNumberEntity();
							// The button is registered first and unregistered again in the
							// non-claimable branch, so it stays touchable only for claimable
							// tiers.
							registerTouchArea(mGetAwardButton);
							if (getIsCanGetAward(mCurrentIndex)) {
								mGetAwardButton.setNormalBg(mBtnBgEnable);
								mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_get_award)));
								registerTouchArea(mGetAwardButton);
								mGetAwardButton.registerEntityModifier(getButtonModifier());
							} else {
								mGetAwardButton.setScale(1.0f);
								mGetAwardButton.clearEntityModifiers();

								// Same three-way state as in initButtons, except that an unreached
								// tier also has the claim text set again, replacing any claimed
								// text left from another tier.
								if (total_charge_money >= GameContext.mAccumulateInfos.get(mCurrentIndex).getDown_limit() && GameContext.mAccumulateInfos.get(mCurrentIndex).getState() == HAS_GET_AWARD) {
									// 已领取
									mGetAwardButton.setNormalBg(mBtnBgDisable);
									mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_has_get)));
								} else {
									// 未解锁
									mGetAwardButton.setNormalBg(mBtnBgDisable);
									mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_get_award)));
								}

								unRegisterTouchArea(mGetAwardButton);
							}

						}
					});
				} else if (getIsCanGetAward(mCurrentIndex)) {
					// Without a page change, as after a snap back, the button regains its touch
					// area only if the tier is claimable; its look is not changed.
					registerTouchArea(mGetAwardButton);
				}
			}
		};
		float duration = 0.3f;
		mContainers.registerEntityModifier(new MoveByModifier(duration, offset, 0, listener));
	}

	/**
	 * Listener for the arrow animations. isLeft true is passed by the right arrow and moves to the
	 * next tier; false is passed by the left arrow and moves to the previous tier, clamped at 0.
	 * After the index change, the display is rebuilt on the engine dispatcher with the same
	 * three-way button state as in scrollBy.
	 */
	private IEntityModifier.IEntityModifierListener getModifierListerner(final boolean isLeft) {
		return new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				unRegisterTouchArea(mGetAwardButton);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {

				if (!isLeft) {
					// 查看左边
					if (mCurrentIndex > 0) {
						mCurrentIndex--;
					} else {
						mCurrentIndex = 0;
					}
				} else {
					if (mCurrentIndex < MAXINDEX) {
						mCurrentIndex++;
					} else {
						mCurrentIndex = MAXINDEX;
					}
				}
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					@Override
					public void run() {
						AndLog.d(TAG, "index:" + mCurrentIndex);
						if (mCurrentIndex >= MAXINDEX)
							mCurrentIndex = 10;
						setMapIndex(mCurrentIndex);
						setNumberEntity();

						if (getIsCanGetAward(mCurrentIndex)) {
							mGetAwardButton.setNormalBg(mBtnBgEnable);
							mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_get_award)));
							registerTouchArea(mGetAwardButton);
							mGetAwardButton.registerEntityModifier(getButtonModifier());
						} else {
							mGetAwardButton.setScale(1.0f);
							mGetAwardButton.clearEntityModifiers();
							if (total_charge_money >= GameContext.mAccumulateInfos.get(mCurrentIndex).getDown_limit() && GameContext.mAccumulateInfos.get(mCurrentIndex).getState() == HAS_GET_AWARD) {
								// 已领取
								mGetAwardButton.setNormalBg(mBtnBgDisable);
								mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_has_get)));
							} else {
								// 未解锁
								mGetAwardButton.setNormalBg(mBtnBgDisable);
							}
							unRegisterTouchArea(mGetAwardButton);
						}
					}
				});
			}
		};

	}

	/**
	 * Endless pulse about the button's centre: 0.2 s growing from 0.8 to 1.0, then 0.2 s shrinking
	 * back, 0.4 s per cycle. Each call returns a new modifier object.
	 */
	private IEntityModifier getButtonModifier() {
		LoopEntityModifier m = new LoopEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.2f, 0.8f, 1.0f, mGetAwardButton.getWidth() / 2, mGetAwardButton.getHeight() / 2), new ScaleAtModifier(0.2f, 1.0f, 0.8f, mGetAwardButton.getWidth() / 2, mGetAwardButton.getHeight() / 2)));

		return m;
	}

	/**
	 * Pages currently attached to the strip, for the previous, current and next tier; each
	 * setMapIndex call replaces them.
	 */
	private AccumulateSprite mCurrentSprite;
	private AccumulateSprite mLeftSprite;
	private AccumulateSprite mRightSprite;

	/**
	 * 设置当前index并且吧ASprite设置成相关index的
	 * 
	 * @param currentIndex
	 */
	public void setMapIndex(int currentIndex) {
		// Sets the tier and rebuilds the strip. Neighbours wrap: index 0 gets left 22 and right 1,
		// index 22 gets left 21 and right 0, and any other index i gets i - 1 and i + 1. The
		// wrapped neighbour is still fetched or built but not attached, so no page shows beyond
		// the first or last tier.
		this.mCurrentIndex = currentIndex;
		// 保证边界的情况的另一端是正确的
		if (mCurrentIndex < 1) {
			mLeftIndex = MAXINDEX - 1;
			mRightIndex = mCurrentIndex + 1;
		} else if (mCurrentIndex < MAXINDEX - 1) {
			mLeftIndex = mCurrentIndex - 1;
			mRightIndex = mCurrentIndex + 1;
		} else {
			mLeftIndex = mCurrentIndex - 1;
			mRightIndex = 0;
		}

		// The previous three pages are detached and their touch areas removed before new ones are
		// chosen, because a cached sprite may be reused in a different slot.
		if (mCurrentSprite != null) {
			mCurrentSprite.detachSelf();
			mContainers.unRegisterTouchArea(mCurrentSprite);
		}
		if (mRightSprite != null) {
			mRightSprite.detachSelf();
			mContainers.unRegisterTouchArea(mRightSprite);
		}
		if (mLeftSprite != null) {
			mLeftSprite.detachSelf();
			mContainers.unRegisterTouchArea(mLeftSprite);
		}

		// 如果已经存在就设置左右位置
		if (mAccumulateSprites.get(mCurrentIndex) != null) {
			// On a cache entry, the soft reference may have been cleared; in that case a new
			// sprite is built and cached, otherwise the cached sprite is detached from wherever it
			// was. Missing entries are built fresh in the else branch.
			mCurrentSprite = mAccumulateSprites.get(mCurrentIndex).get();

			unRegisterTouchArea(mCurrentSprite);
			if (mCurrentSprite == null) {
				mCurrentSprite = new AccumulateSprite(GameContext.mAccumulateInfos.get(mCurrentIndex), mCurrentIndex);
				mAccumulateSprites.put(mCurrentIndex, new SoftReference<AccumulateSprite>(mCurrentSprite));
			} else {
				mCurrentSprite.detachSelf();
			}

		} else {
			mCurrentSprite = new AccumulateSprite(GameContext.mAccumulateInfos.get(mCurrentIndex), mCurrentIndex);
			mAccumulateSprites.put(mCurrentIndex, new SoftReference<AccumulateSprite>(mCurrentSprite));
		}

		if (mAccumulateSprites.get(mLeftIndex) != null) {
			mLeftSprite = mAccumulateSprites.get(mLeftIndex).get();
			unRegisterTouchArea(mLeftSprite);
			if (mLeftSprite == null) {
				mLeftSprite = new AccumulateSprite(GameContext.mAccumulateInfos.get(mLeftIndex), mLeftIndex);
				mAccumulateSprites.put(mLeftIndex, new SoftReference<AccumulateSprite>(mLeftSprite));
			} else {
				mLeftSprite.detachSelf();
			}
		} else {
			mLeftSprite = new AccumulateSprite(GameContext.mAccumulateInfos.get(mLeftIndex), mLeftIndex);
			mAccumulateSprites.put(mLeftIndex, new SoftReference<AccumulateSprite>(mLeftSprite));
		}

		if (mAccumulateSprites.get(mRightIndex) != null) {
			mRightSprite = mAccumulateSprites.get(mRightIndex).get();
			unRegisterTouchArea(mRightSprite);
			if (mRightSprite == null) {
				mRightSprite = new AccumulateSprite(GameContext.mAccumulateInfos.get(mRightIndex), mRightIndex);
				mAccumulateSprites.put(mRightIndex, new SoftReference<AccumulateSprite>(mRightSprite));
			} else {
				mRightSprite.detachSelf();
			}
		} else {
			mRightSprite = new AccumulateSprite(GameContext.mAccumulateInfos.get(mRightIndex), mRightIndex);
			mAccumulateSprites.put(mRightIndex, new SoftReference<AccumulateSprite>(mRightSprite));
		}

		// Page slots inside the strip are left at 0, current at 640 and right at 1280. With the
		// strip at -640, the current page lines up with the viewport.
		mCurrentSprite.setPosition(640, 0);
		mLeftSprite.setPosition(0, 0);
		mRightSprite.setPosition(1280, 0);

		mContainers.registerTouchArea(mCurrentSprite);
		mContainers.attachChild(mCurrentSprite);

		// Index 22 is treated as the last tier here, matching MAXINDEX - 1.
		if (mCurrentIndex != 0) {
			mContainers.attachChild(mLeftSprite);
			mContainers.registerTouchArea(mLeftSprite);
		}
		if (mCurrentIndex != 22) {
			mContainers.attachChild(mRightSprite);
			mContainers.registerTouchArea(mRightSprite);
		}

		// Returns the strip to its rest position, wherever a drag or animation left it, and
		// registers it for touch again.
		mContainers.setPosition(-640, 0);
		registerTouchArea(mContainers);
	}

	/**
	 * Builds the two arrow buttons from the same texture, mirroring the right one; both are drawn
	 * at 1.5 scale.
	 */
	private void initDirectionButton() {
		Sprite mleftArrowSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow1.png"));
		Sprite mRightArrowSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow1.png"));
		mRightArrowSprite.setFlippedHorizontal(true);

		mDirectionButton[0] = new AnimButton(mleftArrowSprite.getWidth(), mleftArrowSprite.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				if (mCurrentIndex != 0) {
					// Slides the strip linearly from -640 to 0 over 0.5 s; the listener then
					// decrements the tier. Taps on tier 0 do nothing.
					mContainers.registerEntityModifier(new MoveXModifier(0.5f, -640, 0, getModifierListerner(false), EaseLinear.getInstance()));
				}

			}
		};
		mDirectionButton[0].setScale(1.5f);
		mDirectionButton[0].setPosition(11, 166);
		mDirectionButton[0].setContent(mleftArrowSprite);
		registerTouchArea(mDirectionButton[0]);
		attachChild(mDirectionButton[0]);
		// The left arrow pulses between 1.0 and 1.5 when GameContext reports a claimable award and
		// the view is not already on tier 0.
		if (GameContext.isCanGetAccumulateAward() && mCurrentIndex != 0) {
			LoopEntityModifier m = new LoopEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1.0f, 1.5f, mDirectionButton[0].getWidth() / 2, mDirectionButton[0].getHeight() / 2), new ScaleAtModifier(0.2f, 1.5f, 1.0f, mDirectionButton[0].getWidth() / 2, mDirectionButton[0].getHeight() / 2)));
			mDirectionButton[0].registerEntityModifier(m);

		}

		mDirectionButton[1] = new AnimButton(mRightArrowSprite.getWidth(), mRightArrowSprite.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				if (mCurrentIndex != MAXINDEX - 1) {
					// Slides the strip from -800 to -1280 over 0.5 s; the listener then increments
					// the tier. Taps on the last tier (MAXINDEX - 1) do nothing.
					mContainers.registerEntityModifier(new MoveXModifier(0.5f, -800, -1280, getModifierListerner(true), EaseLinear.getInstance()));
				}
			}
		};
		mDirectionButton[1].setScale(1.5f);
		mDirectionButton[1].setPosition(590, 166);
		mDirectionButton[1].setContent(mRightArrowSprite);
		registerTouchArea(mDirectionButton[1]);
		attachChild(mDirectionButton[1]);
	}

	/**
	 * Example: with lower limit 500, a total of 600 and state 0 return true; state 1, or a total
	 * of 400, return false.
	 */
	private boolean getIsCanGetAward(int index) {
		AccumulateInfo mAccumulateInfo = GameContext.mAccumulateInfos.get(index);
		return (total_charge_money >= mAccumulateInfo.getDown_limit()) && (mAccumulateInfo.getState() == NOT_GET_AWARD);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// A new recharge total arrives as param[0], an Integer. The index is recomputed at once,
		// but the strip and button are rebuilt in a posted runnable. There the button is first
		// reset to unregistered and unpulsed, then set to claimable, claimed or not reached.
		if (event == GameEvent.accumulate_charge_success) {
			total_charge_money = (Integer) param[0];
			mCurrentIndex = getLatestIndex();
			GameContext.getEngineRunnableDispatcher().post(new Runnable() {

				@Override
				public void run() {
					setMapIndex(mCurrentIndex);
					setNumberEntity();
					mGetAwardButton.setScale(1.0f);
					mGetAwardButton.clearEntityModifiers();
					unRegisterTouchArea(mGetAwardButton);
					if (getIsCanGetAward(mCurrentIndex)) {
						mGetAwardButton.setNormalBg(mBtnBgEnable);
						mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_get_award)));
						registerTouchArea(mGetAwardButton);
						mGetAwardButton.registerEntityModifier(getButtonModifier());
					} else if (total_charge_money >= GameContext.mAccumulateInfos.get(mCurrentIndex).getDown_limit() && GameContext.mAccumulateInfos.get(mCurrentIndex).getState() == HAS_GET_AWARD) {
						mGetAwardButton.setNormalBg(mBtnBgDisable);
						mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_has_get)));
					} else {
						mGetAwardButton.setNormalBg(mBtnBgDisable);
						mGetAwardButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_center_get_award)));
					}
				}
			});
			// Restarts the left-arrow pulse, clearing any earlier modifier first so pulses do not
			// stack.
			if (GameContext.isCanGetAccumulateAward() && mCurrentIndex != 0) {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						mDirectionButton[0].clearEntityModifiers();
						LoopEntityModifier m = new LoopEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1.0f, 1.5f, mDirectionButton[0].getWidth() / 2, mDirectionButton[0].getHeight() / 2), new ScaleAtModifier(0.2f, 1.5f, 1.0f, mDirectionButton[0].getWidth() / 2, mDirectionButton[0].getHeight() / 2)));
						mDirectionButton[0].registerEntityModifier(m);
					}
				});

			}
		}
		if (event == GameEvent.vip_grade_changed) {
			// At or above the top grade, the VIP row and the missing-amount counter are detached
			// on the update thread. The null check skips this when the row was never built.
			if (GameContext.mCurrentVipGrade >= VIP_MAX_GRADE && mTitleSprites[0] != null) {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {

					@Override
					public void run() {
						mTitleSprites[0].detachSelf();
						mTitleSprites[1].detachSelf();
						mTitleSprites[2].detachSelf();
						mVipEntity.detachSelf();
						mNumberEntities[0].detachSelf();
					}
				});

			}
		}
		if (event == GameEvent.after_get_accumulate_award) {
			// After a claim, the left-arrow pulse stops once GameContext reports nothing left to
			// claim.
			if (!GameContext.isCanGetAccumulateAward()) {
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						mDirectionButton[0].clearEntityModifiers();

					}
				});
			}
		}
	}

	/**
	 * List adapter that serves a given list of containers by position, with no gap between items.
	 */
	class DataAdapter implements AndListView.AndListAdapter {
		private List<AndviewContainer> mViews;
		private int gap = 0;

		public DataAdapter(List<AndviewContainer> mViews) {
			this.mViews = mViews;

		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public AndView getView(int position) {
			return mViews.get(position);
		}

		@Override
		public int getGap() {
			return gap;
		}

	}

	/**
	 * Equipment generated for the gift dialog preview in showGetGiftDialog.
	 */
	private Equip mEquip01;

}
