/*
 * Runs a four-level draw screen made of four master-card buttons, the player's corn count, a prize
 * card area and a scrolling announcement list. The constructor builds the sprites in a fixed
 * order, registers for game events, loads prices, then asks the server for the current level and
 * corn count and fetches announcements. A click on the active level's card, or on the fourth card
 * at any level, sends a consume request paid in corn or money. Its reply updates level and corn,
 * adds the won equip to the player's package, plays a scale-and-light animation and refreshes the
 * announcements. mIsGetting blocks a second draw until the first fails or its animation is set up.
 */
package com.valmetor.game.uc.dressup;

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
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.luckyegg.LuckyEggScene;
import com.valmetor.game.uc.luckyegg.Message;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.EquippedThumbnails;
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

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Receives game events through onEvent; the constructor registers it with the dispatcher, so corn
 * count refreshes sent elsewhere reach this view.
 */
public class DressUpMasterView extends AndviewContainer implements GameEventListener {
	private static final String TAG = "DressUpMasterView";

	/**
	 * Index 0 to 3 of the active card, taken from the server level minus one. A server level of 5
	 * gives 4, which is clamped to 3 so the fourth card stays active.
	 */
	private int mCurrentLevel;
	/**
	 * Keeps the server's level value before the clamp, rewritten on every info or consume reply.
	 */
	private int mLevelInServer;
	private int mCurrentSstNum;			// 当前金穗数目
	// 服装大师小头像
	private Sprite mMasterCards[] = new Sprite[4];

	// 服装大师小头像灰色
	private Sprite mGrayMasterCards[] = new Sprite[4];

	// 按钮下的五指
	private Sprite mHandSprites[] = new Sprite[4];

	// 四个抽奖按钮
	private AnimButton mButtons[] = new AnimButton[4];

	// 金穗价格文字
	private ChangeableText mPriceTexts[] = new ChangeableText[4];
	/**
	 * Corn price for each level, filled from the first four entries of the price array in the
	 * constructor.
	 */
	private int mSstPriceNum[] = new int[4];
	/**
	 * Money price of a draw on the fourth card, from the fifth entry of the same price array.
	 */
	private int mMoneyPriceNum;
	private ChangeableText mSstCornNumber;
	private EquippedThumbnails mPrizeDressUpCard;
	private DressUpMasterPrizeShow[] mPrizeShows = new DressUpMasterPrizeShow[4];
	/**
	 * Created in initBackground but not attached there; getPrizeAnim attaches it for each draw,
	 * and the end of its modifier detaches it again.
	 */
	private Sprite lightSprite;

	//获取服装大师公告广播
	private ArrayList<Message> msgList = new ArrayList<Message>();
	/**
	 * Stays null until the first announcement reply succeeds.
	 */
	private AndListView mMsgListView;
	/**
	 * Rows built from msgList and handed to the list adapter; both announcement callbacks rebuild
	 * it.
	 */
	private ArrayList<LuckyEggScene.MsgListViewItem> mViews = new ArrayList<LuckyEggScene.MsgListViewItem>();

	/**
	 * Set when a consume request starts. Every failure path clears it, and after a success the
	 * update-thread runnable in getPrizeAnim clears it.
	 */
	private boolean mIsGetting = false;
	private ResourceFacade mResource;

	public DressUpMasterView() {
		super(800, 480);
		GameContext.toast(International.getString(R.string.loading));
		mCurrentLevel = 0;
		mResource = GameContext.getResourceFacade();
		// initButton reads the card sizes that initTexture creates, and initText attaches price
		// texts to the buttons initButton builds, so these calls must keep this order.
		initBackground();
		initTexture();
		initButton();
		initText();
		GameContext.getGameEventDispatcher().registerListener(this);

		// The array must hold at least five entries: four corn prices by level, then the money
		// price.
		int prices[] = PriceManager.getInstance().getDressUpMasterCost();
		mSstPriceNum[0] = prices[0];
		mSstPriceNum[1] = prices[1];
		mSstPriceNum[2] = prices[2];
		mSstPriceNum[3] = prices[3];
		mMoneyPriceNum = prices[4];

		// Both requests go out right away; their results arrive later through callbacks, which
		// then update the view.
		requestDressupInfo();
		getLatestMessageFromServer();
	}

	/**
	 * Removes the last won card. The detach is posted to the engine's update thread because
	 * callers such as the info reply run on the network callback.
	 */
	public void clearPrizeCard() {
		if (mPrizeDressUpCard != null && mPrizeDressUpCard.hasParent()) {
			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					mPrizeDressUpCard.detachSelf();
				}

			});
		}
	}

	/**
	 * 请求服装大师信息，并刷新界面
	 */
	public void requestDressupInfo() {
		// With no connection it shows the network dialog and sends nothing.
		if (GameContext.getClient().isConnected()) {
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(CommandID.request_dressup_master_info);
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(final Transaction transaction) {
					final Response response = transaction.response();
					// Response code 0 means success. Field 11 becomes the corn count and field 10
					// the level.
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						mCurrentSstNum = response.getField((byte) 11).getInt();
						// Example: field 10 = 3 gives index 2, so the third card becomes active.
						mCurrentLevel = response.getField((byte) 10).getInt() - 1;
						mLevelInServer = mCurrentLevel + 1;
						if (mCurrentLevel == 4) {
							mCurrentLevel = 3;
						}
						// The previous prize card is removed before the cards are redrawn for the
						// new level.
						clearPrizeCard();
						refreshView();
					} else {
						GameContext.toast("获取信息失败！");
					}
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取信息失败！");
					AndLog.d("DressUpMasterView", "获取信息失败！");
				}
			};
			// The connection can still drop between the check above and this send, which is why
			// the exception path shows the same failure toast.
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d("DressUpMasterView", "联网不成");
				GameContext.toast("获取信息失败！");
				e.printStackTrace();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}

	private void initBackground() {
		Sprite prizeShowButtonBgSprite = new Sprite(0, 0, mResource.getTextureRegion("mr35.png"));
		// Opens the prize preview for the current level. Each level's preview is created on first
		// click and cached in mPrizeShows, so a level builds at most one.
		AnimButton prizeShowButton = new AnimButton(prizeShowButtonBgSprite.getWidth(), prizeShowButtonBgSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				if (mPrizeShows[mCurrentLevel] == null) {
					mPrizeShows[mCurrentLevel] = new DressUpMasterPrizeShow(true);
				}
				mPrizeShows[mCurrentLevel].show();
			}
		};
		prizeShowButton.setPosition(11, 92);
		prizeShowButton.setContent(prizeShowButtonBgSprite);
		attachChild(prizeShowButton);
		registerTouchArea(prizeShowButton);

		Sprite yiRongShuDaShiSprite = new Sprite(14, 57, mResource.getTextureRegion("mr22.png"));
		attachChild(yiRongShuDaShiSprite);

		Sprite prizeBgSprite = new Sprite(312, 68, mResource.getTextureRegion("mr52.png"));
		attachChild(prizeBgSprite);

		Sprite emptyCardsSprite = new Sprite(321, 111, mResource.getTextureRegion("blankcard.png"));
		attachChild(emptyCardsSprite);

		Sprite buildingSprite = new Sprite(345, 151, mResource.getTextureRegion("jm_building_market.png"));
		buildingSprite.setSize(79, 73);
		attachChild(buildingSprite);

		Sprite getPrizeTextSprite = new Sprite(334, 75, mResource.getTextureRegion("mr29.png"));
		attachChild(getPrizeTextSprite);

		//系统播报区
		AndviewContainer mBlackGrayRect = UiTools.getBlackGrayRect(272, 162);
		mBlackGrayRect.setPosition(502, 104);
		attachChild(mBlackGrayRect);

		//小喇叭
		Sprite mTrumpetSprite = new Sprite(507,113, GameContext.getResourceFacade().getTextureRegion("xy_trumpet.png"));
		attachChild(mTrumpetSprite);

		Text mSystemAnnouncementText = new Text(67, 317, ResourceFacade.font_yellow_22,
				International.getString(R.string.lucky_egg_announcement));
		// Centres the announcement title vertically on the trumpet icon; its x position is fixed.
		mSystemAnnouncementText.setPosition(538,
				mTrumpetSprite.getY() + mTrumpetSprite.getHeight() / 2 - mSystemAnnouncementText.getHeight() / 2);
		attachChild(mSystemAnnouncementText);

		lightSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("light.png"));
		// Centres the light on the blank card. The scale centre is the sprite's own midpoint, so
		// later scaling grows it in place over the card.
		lightSprite.setPosition(emptyCardsSprite.getX() + emptyCardsSprite.getWidth() / 2 - lightSprite.getWidth() / 2,
				emptyCardsSprite.getY() + emptyCardsSprite.getHeight() / 2 - lightSprite.getHeight() / 2);
		lightSprite.setScaleCenter(lightSprite.getWidth() / 2, lightSprite.getHeight() / 2);

		Sprite blueBox = new Sprite(15, 277, mResource.getTextureRegion("mr31.png"));
		attachChild(blueBox);
	}

	private void initTexture() {
		// For each index this picks a colour card, a gray card and a label image. The cards are
		// not attached here; initButton uses them as button content and background.
		for (int i = 0; i < 4; i++) {
			String cardPngName = "";
			String grayCardPngName = "";
			String textSpriteName = "";
			switch (i) {
			case 0:
				cardPngName = "mr48.png";
				grayCardPngName = "mr49.png";
				textSpriteName = "mr26.png";
				break;
			case 1:
				cardPngName = "mr46.png";
				grayCardPngName = "mr47.png";
				textSpriteName = "mr25.png";
				break;
			case 2:
				cardPngName = "mr44.png";
				grayCardPngName = "mr45.png";
				textSpriteName = "mr27.png";
				break;
			case 3:
				cardPngName = "mr42.png";
				grayCardPngName = "mr50.png";
				textSpriteName = "mr28.png";
				break;
			}
			mMasterCards[i] = new Sprite(0, 0, mResource.getTextureRegion(cardPngName));
			mGrayMasterCards[i] = new Sprite(0, 0, mResource.getTextureRegion(grayCardPngName));
			// The hand's x is the button's left edge (i * 181 + 62) plus 101. For i = 1 that is
			// 181 + 62 + 101 = 344.
			mHandSprites[i] = new Sprite(i * 181 + 62 + 101, 407, mResource.getTextureRegion("mr51.png"));

			// A gray plate under each column with its label centred inside it, 181 pixels apart
			// like the buttons.
			Sprite grayBgSprite = new Sprite(i * 181 + 75, 426, mResource.getTextureRegion("mr20.png"));
			attachChild(grayBgSprite);
			Sprite textSprite = new Sprite(0, 0, mResource.getTextureRegion(textSpriteName));
			textSprite.setPosition(grayBgSprite.getWidth() / 2 - textSprite.getWidth() / 2, grayBgSprite.getHeight() / 2 - textSprite.getHeight() / 2);
			grayBgSprite.attachChild(textSprite);
		}
	}

	private void initButton() {
		for (int i = 0; i < 4; i++) {
			// Final copy of the loop index so the anonymous onClick reports which button was
			// pressed.
			final int tempI = i;
			mButtons[i] = new AnimButton(mMasterCards[i].getWidth(), mMasterCards[i].getHeight()) {
				@Override
				protected void onClick(AndButton3 andButton3) {
					super.onClick(andButton3);
					buttonClicked(tempI);
				}
			};

			mButtons[i].setPosition(i * 181 + 62, 297);
			// The gray card is the normal background and the colour card the content. refreshView
			// toggles their visibility so only one of them shows per button.
			mButtons[i].setNormalBg(mGrayMasterCards[i]);
			mButtons[i].setContent(mMasterCards[i]);

			attachChild(mButtons[i]);
			registerTouchArea(mButtons[i]);
			// Attached after the button so the hand draws above it.
			attachChild(mHandSprites[i]);

			String masterNamePng = "";
			switch (i) {
			case 0:
				masterNamePng = "mr19.png";
				break;
			case 1:
				masterNamePng = "mr18.png";
				break;
			case 2:
				masterNamePng = "mr17.png";
				break;
			case 3:
				masterNamePng = "mr16.png";
				break;
			}
			Sprite masterNameSprite = new Sprite(0, 0, mResource.getTextureRegion(masterNamePng));
			masterNameSprite.setPosition(mMasterCards[i].getWidth() / 2 - masterNameSprite.getWidth() / 2, 2);
			// The name image is centred horizontally on the card, 2 pixels from its top.
			mButtons[i].attachChild(masterNameSprite);
		}
	}

	/**
	 * On the active card, enough corn pays the level's corn price. Too little corn on the fourth
	 * card offers a money draw; on the other cards it opens the quick-buy dialog. Any other card
	 * does nothing unless it is the fourth, which draws with money. Example: at level index 1,
	 * clicking card 1 with 50 corn against a price of 100 opens quick buy.
	 */
	private void buttonClicked(int index) {
		if (index == mCurrentLevel) {
			if (mCurrentSstNum < mSstPriceNum[index]) {
				if (index == 3) {
					showSstCornNotEnoughDialog();
				} else {
					QuickBuyResourceDialog dialog = GameContext.getSstCornQuickBuyDialog();
					if (dialog != null) {
						dialog.setListener(new QuickBuyResourceDialog.QuickBuyDialogListener() {
							@Override
							public void onButton1Clicked() {
								// The listener only defers to the default handling and adds no
								// step after a purchase.
								super.onButton1Clicked();
							}
						});
						dialog.show();
					}
				}
			} else {
				consumeSstCornOrMoney(false, mSstPriceNum[index]);
			}
		} else {
			//只有Lv4能抽
			if (index == 3) {
				if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < mMoneyPriceNum) {
					GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
					if (view != null) {
						view.setTotalNeedResourceNum(mMoneyPriceNum);
						view.show();
					}
				} else {
					consumeSstCornOrMoney(true, mMoneyPriceNum);
				}
			}

		}
	}

	private void showSstCornNotEnoughDialog() {
		// Confirming pays the money price instead. The dialog goes through DialogQueue rather than
		// being shown directly.
		LRSGDialog dialog = new LRSGDialog(International.getString(R.string.earn_sstCorn), getDialogContainer(mMoneyPriceNum),  International.getString(R.string.confirm), true);
		dialog.setListener(new LRSGDialog.DialogListener() {

			@Override
			public void onOkClicked() {
				consumeSstCornOrMoney(true, mMoneyPriceNum);
			}

		});
		DialogQueue.enqueue(dialog);
	}

	/**
	 * Builds the 433 by 289 dialog body. The message is centred on x 216, half the width, and the
	 * icon and number are centred together as a pair on row 155.
	 */
	private AndviewContainer getDialogContainer(int cost) {
		AndviewContainer background = new AndviewContainer(433, 289);
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.sst_corn_not_enough_you_can_consume_money, cost));
		String textureString = "tb047.png";
		Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(textureString));
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, cost, false);

		messageText.setPosition(216 - messageText.getWidth() / 2, 80);
		// The icon starts at 216 minus half of each width minus 8, and the number follows 16
		// pixels after the icon. With an icon 40 wide and a number 60 wide, the icon sits at 158
		// and the number at 214, so the pair spans 158 to 274 and centres on 216.
		moneyIcon.setPosition(216 - moneyIcon.getWidth() / 2 - moneyCostEntity.getWidth() / 2 - 8, 155);
		moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth() + 16, moneyIcon.getY() + moneyIcon.getHeight() / 2 - moneyCostEntity.getHeight() / 2);

		background.attachChild(moneyIcon);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);
		return background;
	}

	private void consumeSstCornOrMoney(final boolean isMoney, final int cost) {
		// A click while a draw is pending is refused with a toast instead of sending a second
		// request.
		if (mIsGetting) {
			GameContext.toast("点击太快，稍后重试");
		} else {
			mIsGetting = true;
			if (GameContext.getClient().isConnected()) {
				LRSGClient client = GameContext.getClient();
				Request request = RequestFactory.createRequest(CommandID.consume_money_new);
				request.addField(new Field((byte) 10, (byte) 39));
				// A corn draw sends the level index plus one and a money draw always sends 5.
				// Example: level index 2 with corn sends 3, and with money sends 5.
				int subType = 0;
				switch (mCurrentLevel) {
				case 0:
					subType = 1;
					break;
				case 1:
					subType = 2;
					break;
				case 2:
					subType = 3;
					break;
				case 3:
					subType = 4;
					break;
				}

				if (isMoney) {
					subType = 5;
				}

				request.addField(new Field((byte) 11, subType));
				request.addField(new Field((byte) 12, String.valueOf(1)));
				// Field 13 carries the client's current money count.
				request.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
				request.setStateObject(false);

				request.Callback = new Request.Callback() {
					@Override
					public void onResponseReceived(final Transaction transaction) {
						final Response response = transaction.response();
						if (response.getField(FieldType.ResponseCode).getByte() == 0) {
							QuestManager.getInstance().checkQuests(new String[]{"41", "-1"});
							// Same clamp as the info reply, but here the level comes from field
							// 14.
							mCurrentLevel = response.getField((byte) 14).getInt() - 1;
							mLevelInServer = mCurrentLevel + 1;
							if (mCurrentLevel == 4) {
								mCurrentLevel = 3;
							}
							// For money draws the server returns the remaining money in field 13.
							// The local balance is offset by the negative of the spent amount:
							// current 500 and left 300 give -200, and the same -200 goes out in
							// the resource update event.
							if (isMoney) {
								int leftMoney = response.getField((byte) 13).getInt();
								int currentMoney = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
								GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money,  (currentMoney - leftMoney) * -1);
								GameContext.getGameEventDispatcher().dispatchEvent(
										GameEvent.game_resource_update,  (currentMoney - leftMoney) * -1, 0, 0, 0);
							}

							// The corn count comes from field 12.
							mCurrentSstNum = response.getField((byte) 12).getInt();
							Field field = response.getField((byte) 10);
							ByteStreamReader reader = new ByteStreamReader(field.getValue());
							// Field 10 holds a byte followed by the equip sid string, so the reads
							// must keep this order.
							reader.getByte();// level is meaningless
							String equipSid = reader.getString();

							// The busy flag is cleared later inside getPrizeAnim, while the cards
							// and announcements are refreshed right away.
							getPrizeAnim(equipSid);

							refreshView();

							getMessagesFromServer();
						} else {
							// Every failure clears the busy flag so the player can try again.
							GameContext.toast("获取信息失败！");
							mIsGetting = false;
						}
					}

					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.toast("获取信息失败！");
						AndLog.d("DressUpMasterView", "获取信息失败！");
						mIsGetting = false;
					}
				};
				try {
					client.sendRequest(request);
				} catch (LRSGClient.NotConnectedException e) {
					AndLog.d("DressUpMasterView", "联网不成");
					GameContext.toast("获取信息失败！");
					e.printStackTrace();
					mIsGetting = false;
				}
			} else {
				// The flag is reset before the dialog appears, because no request was sent.
				mIsGetting = false;
				GameContext.showNetWorkConnectionDialog();
			}
		}
	}

	/**
	 * Must run after initButton, since the price texts are attached to the buttons. The corn
	 * counter holds up to 15 characters and each price text up to 8.
	 */
	private void initText() {

		Sprite sstSprite = new Sprite(647, 57, mResource.getTextureRegion("mr21.png"));
		attachChild(sstSprite);

		mSstCornNumber = new ChangeableText(0, 0, ResourceFacade.font_white_22, "000000", 15);

		mSstCornNumber.setPosition(688, sstSprite.getY() + sstSprite.getHeight() / 2 - mSstCornNumber.getHeight() / 2);
		attachChild(mSstCornNumber);

		for (int i = 0; i < 4; i++) {
			mPriceTexts[i] = new ChangeableText(47, 97, ResourceFacade.font_white_18, "", 8);
			mButtons[i].attachChild(mPriceTexts[i]);
		}
	}

	/**
	 * The active card shows in colour with its hand, and the others show gray. Example: at level
	 * index 1, card 1 is coloured, cards 0, 2 and 3 are gray, and hands 1 and 3 are visible.
	 */
	private void refreshView() {
		for (int i = 0; i < 4; i++) {
			if (i == mCurrentLevel) {
				mMasterCards[i].setVisible(true);
				mGrayMasterCards[i].setVisible(false);
				mHandSprites[i].setVisible(true);
			} else {
				mMasterCards[i].setVisible(false);
				mGrayMasterCards[i].setVisible(true);
				mHandSprites[i].setVisible(false);
			}
			mPriceTexts[i].setText(mSstPriceNum[i] + "");
		}
		// At the top level the fourth text shows its corn price. Below that level the fourth card
		// can only be bought with money, so it shows the money price moved to x 59.
		if (mCurrentLevel == 3) {
			mPriceTexts[3].setPosition(47, 97);
			mPriceTexts[3].setText(mSstPriceNum[3] + "");
		} else {
			mPriceTexts[3].setPosition(59, 97);
			mPriceTexts[3].setText(mMoneyPriceNum + "");
		}
		// The hand under the fourth card stays visible at every level, because that card can
		// always be clicked to draw.
		mHandSprites[3].setVisible(true);
		mSstCornNumber.setText(mCurrentSstNum + "");
	}

	/**
	 * Sends field 10 = 0 and builds the announcement list the first time. Each record holds a
	 * nickname, an int time, a type byte and an equip id, read in that order.
	 */
	private void getLatestMessageFromServer() {
		Request mRequest = RequestFactory.createRequest(CommandID.request_dressup_master_announcement);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10, 0));

		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d("DressUpMasterView", "获取最新20条数据失败Failed");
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

					// Builds one row per message. The time is multiplied by 1000L into
					// milliseconds for formatting, and the equip id is turned into a name through
					// the equip table.
					for (int i = 0; i < messages.size(); i++) {
						Message message = msgList.get(i);
						LuckyEggScene.MsgListViewItem mView = new LuckyEggScene.MsgListViewItem(
								StringUtil.parseTime(message.getTime() * 1000L),
								message.getNickName(),GameContext.getConfigTableFacade().EquipGenerateTable.getEquipName(message.getIdStr()));
						mViews.add(mView);
					}
					// The list view is created only on a successful response.
					// getMessagesFromServer later calls setAdapter and reLayout on it, and skips both while
					// it is missing.
					mMsgListView = new AndListView(250, 116, true,
							ScrollViewport.Direction.vertical, new LuckyEggScene.MsgListViewAdapter(mViews));
					mMsgListView.setScrollBarEnable(true);
					// Placed inside the gray broadcast box drawn at 502, 104.
					mMsgListView.setPosition(513, 143);
					attachChild(mMsgListView);
					registerTouchArea(mMsgListView);
				} else {
					AndLog.d("DressUpMasterView", "获取最新20条数据失败");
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
	 * Called after each successful draw. On success a new thread waits 2000 ms, clears msgList and
	 * mViews, rebuilds them from the reply and swaps in a new adapter.
	 */
	public void getMessagesFromServer() {
		Request mRequest = RequestFactory
				.createRequest(CommandID.request_dressup_master_announcement);
		mRequest.setStateObject(false);

		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d("DressUpMasterView", "获取最新20条数据失败Failed");
				GameContext.toast("获取最新20条数据失败Failed");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					final ArrayList<Field> messages = mResponse.getFields((byte) 10);
					Thread thread = new Thread(new Runnable() {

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
								ByteStreamReader reader = new ByteStreamReader(messages.get(i).getValue());
								String nickName = reader.getString();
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

							for (int i = 0; i < msgList.size(); i++) {
								Message message = msgList.get(i);
								LuckyEggScene.MsgListViewItem viewItem = new LuckyEggScene.MsgListViewItem(
										StringUtil.parseTime(message.getTime() * 1000L),
										message.getNickName(),
										GameContext.getConfigTableFacade().EquipGenerateTable.getEquipName(message.getIdStr()));
								mViews.add(viewItem);
							}
							// If the list view was never created, the lists are still rebuilt but
							// nothing is shown.
							if (mMsgListView == null) {
								return;
							}
							mMsgListView.setAdapter(new LuckyEggScene.MsgListViewAdapter(mViews));
							// reLayout is posted to the update thread because this code runs on
							// the worker thread.
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									mMsgListView.reLayout();
								}
							});
						}
					});
					thread.start();
				} else {
					AndLog.d("DressUpMasterView", "获取最新20条数据失败");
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
	 * Builds the equip from the sid, saves it to the equip database, adds it to the player's
	 * package and announces it with get_new_equip before the animation starts.
	 */
	private void getPrizeAnim(String sid) {
		Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(sid, false);
		GameContext.getEquipDatabase().saveEquip(mEquip);
		GameContext.getUser().getGamePackage().addEquip(mEquip);
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
		final EquippedThumbnails mEquippedThumbnails = new EquippedThumbnails(mEquip);
		mEquippedThumbnails.setIfRefresh(false);
		// On the update thread this detaches the previous prize card, records the new one and ends
		// the busy state.
		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				if (mPrizeDressUpCard != null && mPrizeDressUpCard.hasParent()) {
					mPrizeDressUpCard.detachSelf();
				}
				mPrizeDressUpCard = mEquippedThumbnails;
				mIsGetting = false;
			}

		});
		mEquippedThumbnails.setPosition(321, 111);
		// Starts at scale 0 on the blank card position, so it stays hidden until its modifier
		// runs.
		mEquippedThumbnails.setScale(0);
		attachChild(mEquippedThumbnails);

		// Pops the card from 0 to 1.2 in 0.2 s, then settles it to 1.0 in 0.1 s, both about its
		// centre.
		SequenceEntityModifier sequenceEntityModifier =
				new SequenceEntityModifier(
						new ScaleAtModifier(0.2F, 0.0F, 1.2F, mEquippedThumbnails.getWidth() / 2, mEquippedThumbnails.getHeight() / 2),
						new ScaleAtModifier(0.1F, 1.2F, 1.0F, mEquippedThumbnails.getWidth() / 2, mEquippedThumbnails.getHeight() / 2));

		DelayModifier mDelayModifier = new DelayModifier(0.5f);
		// The card waits 0.5 s before the pop.
		final SequenceEntityModifier equipModifier = new SequenceEntityModifier(mDelayModifier, sequenceEntityModifier);

		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				if (lightSprite.hasParent()) {
					lightSprite.detachSelf();
				}
				// The light is detached first if a previous draw left it attached, so it is never
				// attached twice.
				attachChild(lightSprite);
			}
		});
		IEntityModifier lightModifier = getEquipLightModifier();
		lightModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				// The card's modifier starts when the light's does, so the pop begins 0.5 s after
				// the light starts.
				mEquippedThumbnails.registerEntityModifier(equipModifier);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Detaching is posted through the runnable dispatcher instead of running inside
				// the modifier callback.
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

	/**
	 * Waits about 0.542 s, grows the light 1.845 to 2.05 to 2.214 to 2.583 in 0.167, 0.125 and
	 * 0.167 s, then grows it to 3.034 while fading it to 0 over 0.208 s, and finally holds 1 s.
	 * The total is about 2.208 s.
	 */
	private IEntityModifier getEquipLightModifier() {
		IEntityModifier lm1 = new DelayModifier(0.5416666f);
		IEntityModifier lm2 = new ScaleModifier(0.16666666f, 1.8449999f, 2.05f);
		IEntityModifier lm3 = new ScaleModifier(0.125f, 2.05f, 2.214f);
		IEntityModifier lm4 = new ScaleModifier(0.16666666f, 2.214f, 2.583f);
		IEntityModifier lm5 = new ScaleModifier(0.20833333f, 2.583f, 3.034f);
		IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1, 0);
		IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4, new ParallelEntityModifier(lm5, lm55), new DelayModifier(1f));
		lm55.addModifierListener(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
			}

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			}
		});
		lm1.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				// Resets the scale to the first step's start value, so a light left large by an
				// earlier draw does not jump.
				lightSprite.setScale(1.8449999f);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Restores full alpha and visibility, since the previous run ended faded and
				// hidden.
				lightSprite.setAlpha(1);
				lightSprite.setVisible(true);
			}
		});
		lm.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				// Hides the light once the final hold ends.
				lightSprite.setVisible(false);
			}
		});
		return lm;
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if (event == GameEvent.refresh_sst_corn_number) {
			mCurrentSstNum = (Integer) param[0];
			mSstCornNumber.setText(mCurrentSstNum + "");
		}
	}
}
