/*
 * A 132 by 152 tappable card that offers one resource (army, food, gold, money, zmoney or exp) for
 * a price and runs the purchase when tapped. The constructor builds the background, the "click to
 * buy" bar, the resource icon, the amount and the price label, choosing the layout from the
 * resource type, the price type and whether the price is shown. A tap either hands the price to
 * the SDK pay call or, after cap checks, queues a confirm dialog whose OK runs buyResource.
 * buyResource pays in gold locally or sends a consume_money_new request, and credits the resource
 * on success. The card also listens for the month card activation event and drops its month card
 * badge when it arrives.
 */
package com.valmetor.game.uc.gameResource;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.game.uc.ui.main.GameResourceItem.Type;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * Registers itself both as its own touch listener and as a game event listener, so one instance
 * handles taps and the month card event.
 */
public class QuickBuyCard extends AndviewContainer implements AndviewContainer.TouchEventListener, GameEventListener{
	private final String TAG = "QuickBuyCard";
	/**
	 * Background sprite whose texture is swapped: tb_0521.png while the month card offer applies,
	 * otherwise tb_052.png.
	 */
	private ChangeableTextureSprite mBg = new ChangeableTextureSprite();
	
	private GameResourceItem.Type mType;
	/**
	 *  要购买的资源数量
	 */
	private int mResourceNum;
	/**
	 *  购买该数量资源需要花费的美金
	 */
	private int mMoneyNum;
	
	private Text mResourceNumText;
	
	private Text mClickToBuyText;
	private AndviewContainer mBlackBg;
	private Sprite mResourceIcon;
	private Text mMoneyNumText;
	private Sprite mMoneyIcon;
	/**
	 * Price type code that picks both the label drawn in initContent and the payment path in
	 * handleTouchEvent and buyResource: 0 goes to the SDK pay call, 1 spends gold locally, 3 sends
	 * a request that credits zmoney, and every other value sends a request keyed by the resource
	 * type.
	 */
	private byte mPrizeType;
	private ResourceFacade mResource;
	/**
	 * Purchase lock: cleared just before buyResource runs from the dialog's OK, and set back to
	 * true by each outcome branch, so a second OK press while a purchase is in flight does
	 * nothing.
	 */
	private boolean isCanClick = true;
	
	/**
	 * Kept after construction so onEvent can tell whether the month card badge was laid out at
	 * all.
	 */
	private boolean isShowPrice;
	private Sprite mMonthCardSprite;
	
	/**
	 * super(132, 152) must run first because the layout code centres items on x = 66 and uses
	 * getWidth(); initBg runs before initContent so the background is attached first and drawn
	 * underneath the content.
	 */
	public QuickBuyCard(GameResourceItem.Type type, int num, byte priceType, int price, boolean isShowPrice) {
		super(132, 152);
		GameContext.getGameEventDispatcher().registerListener(QuickBuyCard.this);
		mType = type;
		mResourceNum = num;
		mMoneyNum = price;
		mPrizeType = priceType;
		this.isShowPrice = isShowPrice;
		mResource = GameContext.mResourceFacade;
		
		initBg(isShowPrice);
		initContent(isShowPrice);
	}
	
	/** 初始化背景图及文字 */
	private void initBg(boolean isShowPrice) {
		// Month card variant: for example a money card priced 30 with mMonthCardState 0 and the
		// price shown uses tb_0521.png; a price of 29, a non-zero state or a hidden price falls
		// back to tb_052.png.
		if(mType == Type.money && mMoneyNum >= 30 && GameContext.mMonthCardState == 0 && isShowPrice) {
			mBg.setTextureRegion(mResource.getTextureRegion("tb_0521.png"));
		}else {
			mBg.setTextureRegion(mResource.getTextureRegion("tb_052.png"));
		}
		attachChild(mBg);
		
		if(mType == Type.money) {
			mClickToBuyText = new Text(0, 0, ResourceFacade.font_white_18, International.getString(R.string.click_to_recharge));
		}else {
			mClickToBuyText = new Text(0, 0, ResourceFacade.font_white_18, International.getString(R.string.click_to_buy));
		}
		
		// The bar is 116 wide and 4 taller than the text; at x = 66 - 58 = 8 it is centred on the
		// card, and the text is then centred inside the bar on both axes.
		mBlackBg = UiTools.getWhiteGray3Rect(116, mClickToBuyText.getHeight() + 4);
		mBlackBg.setPosition(66 - mBlackBg.getWidth() / 2, 11);
		mClickToBuyText.setPosition(mBlackBg.getX() + mBlackBg.getWidth() / 2 - mClickToBuyText.getWidth() / 2, mBlackBg.getY() + mBlackBg.getHeight() / 2 - mClickToBuyText.getHeight() / 2);
		
		// Both bar and text are built in every case so their sizes are known, but they are
		// attached only when the price is shown.
		if(isShowPrice) {
			attachChild(mBlackBg);
			attachChild(mClickToBuyText);
		}
		
		setTouchEventListener(this);
		
	}
	/** 初始化卡片正中心内容 */
	private void initContent(boolean isShowPrice) {
		String resourceIconPath;
		switch(mType) {
		case army:
			resourceIconPath = "l01.png";
			break;
		case food:
			resourceIconPath = "tb035.png";
			break;
		case gold:
			resourceIconPath = "tb036.png";
			break;
		case money:
			resourceIconPath = "tb047.png";
			break;
		case zmoney:
			resourceIconPath = "xy_chip.png";
			break;
		case exp:
			resourceIconPath = "tb025.png";
			break;
		default:
			resourceIconPath = "";
		}
		
		// The icon is centred on x = 66; with a 40 wide icon it lands at x = 46, y = 46.
		mResourceIcon = new Sprite(0, 0, mResource.getTextureRegion(resourceIconPath));
		mResourceIcon.setPosition(66 - mResourceIcon.getWidth() / 2, 46);
		attachChild(mResourceIcon);
		
		if(isShowPrice) {
			mResourceNumber = new ColorfulNumber("jm_equipmentlv_");
			
			if(mType == Type.money) {
				// For money cards the main number is price times ten, not mResourceNum; the
				// remainder is shown as a bonus further down.
				mResourceNumber.setNumber(mMoneyNum * 10);
			}else {
				mResourceNumber.setNumber(mResourceNum);
			}
			mResourceNumber.setPosition(0, 20);
			attachChild(mResourceNumber);
			
			if(mType == Type.money) {
				mResourceNumber.setScale(0.8f);
			}
			
			mZengResourceNumber = new ColorfulNumber("jm_equipmentlv_");
			// Bonus amount is what the card grants beyond price times ten: price 30 with
			// mResourceNum 350 gives 350 - 300 = 50. It is created here but attached only in the
			// price-20-or-more block below.
			mZengResourceNumber.setNumber(mResourceNum-mMoneyNum*10);
			mZengResourceNumber.setPosition(0, 20);
			mZengResourceNumber.setScale(0.8f);
			
			mZengIcon = new Sprite(0, 0, mResource.getTextureRegion("jm_equipmentlv_zheng.png"));
			
			// Same condition as the month card background in initBg, so badge and texture appear
			// together; the badge pushes the icon down to y = 63 and the number row to y = 88.
			if(mType == Type.money && mMoneyNum >= 30 && GameContext.mMonthCardState == 0) {
				mMonthCardSprite = new Sprite(0, 0, mResource.getTextureRegion("ykwz01.png"));
				mMonthCardSprite.setPosition(66 - mMonthCardSprite.getWidth() / 2, 40);
				attachChild(mMonthCardSprite);
				
				mResourceIcon.setPosition(66 - mResourceIcon.getWidth() / 2, 63);
				// Centres the whole row (main number, bonus sign, bonus number) on x = 66 by
				// subtracting half their combined width; the sign overlaps the main number by 4
				// and sits 2 higher, and the bonus number starts 2 past the sign.
				mResourceNumber.setPosition(66 - (mResourceNumber.getWidth() + mZengIcon.getWidth() + mZengResourceNumber.getWidth()) / 2, 88);
				mZengIcon.setPosition(mResourceNumber.getX() + mResourceNumber.getWidth() - 4, mResourceNumber.getY() - 2);
				mZengResourceNumber.setPosition(mZengIcon.getX()+mZengIcon.getWidth()+2, mResourceNumber.getY());
			}else {
				mResourceNumber.setPosition(66 - mResourceNumber.getWidth() / 2, 88);
			}
			
			// Bonus is displayed only for money cards priced 20 or more; the row is laid out again
			// here because the else branch above centred the main number alone.
			if(mType == Type.money && mMoneyNum >= 20) {
				attachChild(mZengIcon);
				attachChild(mZengResourceNumber);
				mResourceNumber.setPosition(66 - (mResourceNumber.getWidth() + mZengIcon.getWidth() + mZengResourceNumber.getWidth()) / 2, 88);
				mZengIcon.setPosition(mResourceNumber.getX() + mResourceNumber.getWidth() - 4, mResourceNumber.getY() - 2);
				mZengResourceNumber.setPosition(mZengIcon.getX()+mZengIcon.getWidth()+2, mResourceNumber.getY());
			}
		}
		
		// When the price is hidden, price types 1 to 6 draw a 58 by 30 label box at (64, 12)
		// naming the resource and print mMoneyNum centred at y = 110; here mMoneyNum is drawn as
		// an amount, not as a cost.
		if(mPrizeType == 5) {
			if(!isShowPrice) {
				AndviewContainer mBlackBg = UiTools.getWhiteGray3Rect(58, 30);
				mBlackBg.setPosition(64, 12);
				
				attachChild(mBlackBg);
				
				Text mText = new Text(0, 0, ResourceFacade.font_white_18, "兵力");
				mText.setPosition(mBlackBg.getX() + mBlackBg.getWidth() / 2 - mText.getWidth() / 2, mBlackBg.getY() + 3);
				attachChild(mText);
				
				Text numberText = new Text(0, 0, ResourceFacade.font_white_18, String.valueOf(mMoneyNum));
				
				numberText.setPosition(getWidth()/2 - numberText.getWidth()/2, 110);
				attachChild(numberText);
			}
		}else if(mPrizeType == 4) {
			if(!isShowPrice) {
				AndviewContainer mBlackBg = UiTools.getWhiteGray3Rect(58, 30);
				mBlackBg.setPosition(64, 12);
				
				attachChild(mBlackBg);

				Text mText = new Text(0, 0, ResourceFacade.font_white_18, "粮草");
				mText.setPosition(mBlackBg.getX() + mBlackBg.getWidth() / 2 - mText.getWidth() / 2, mBlackBg.getY() + 3);
				attachChild(mText);
				
				Text numberText = new Text(0, 0, ResourceFacade.font_white_18, String.valueOf(mMoneyNum));
				numberText.setPosition(getWidth()/2 - numberText.getWidth()/2, 110);
				attachChild(numberText);
			}
		}else if(mPrizeType == 1) {
			if(isShowPrice) {
				mMoneyNumText = new Text(0, 0, ResourceFacade.font_brown_18, String.valueOf(mMoneyNum));
				
				mMoneyIcon = new Sprite(0, 0, 24, 18, mResource.getTextureRegion("tb013.png"));
				// Icon and price text are centred as one group: with a 30 wide text and the 24
				// wide icon, the icon starts at 66 - 15 - 12 = 39, the text at 63, and the group
				// ends at 93.
				mMoneyIcon.setPosition(66 - mMoneyNumText.getWidth() / 2 - mMoneyIcon.getWidth() / 2, 118);
				attachChild(mMoneyIcon);
				
				mMoneyNumText.setPosition(mMoneyIcon.getX() + mMoneyIcon.getWidth(), mMoneyIcon.getY() + mMoneyIcon.getHeight() / 2 - mMoneyNumText.getHeight() / 2);
			}else {
				AndviewContainer mBlackBg = UiTools.getWhiteGray3Rect(58, 30);
				mBlackBg.setPosition(64, 12);
				
				attachChild(mBlackBg);
					
				Text mText = new Text(0, 0, ResourceFacade.font_white_18, "金币");
				mText.setPosition(mBlackBg.getX() + mBlackBg.getWidth() / 2 - mText.getWidth() / 2, mBlackBg.getY() + 3);
				attachChild(mText);
					
				Text numberText = new Text(0, 0, ResourceFacade.font_white_18, String.valueOf(mMoneyNum));
				numberText.setPosition(getWidth()/2 - numberText.getWidth()/2, 110);
				attachChild(numberText);
			}
			
		}else if(mPrizeType == 2 || mPrizeType == 3) {
			if(isShowPrice) {
				mMoneyNumText = new Text(0, 0, ResourceFacade.font_brown_18, String.valueOf(mMoneyNum));
				
				mMoneyIcon = new Sprite(0, 0, 24, 18, mResource.getTextureRegion("tb047.png"));
				mMoneyIcon.setPosition(66 - mMoneyNumText.getWidth() / 2 - mMoneyIcon.getWidth() / 2, 118);
				attachChild(mMoneyIcon);
				
				mMoneyNumText.setPosition(mMoneyIcon.getX() + mMoneyIcon.getWidth(), mMoneyIcon.getY() + mMoneyIcon.getHeight() / 2 - mMoneyNumText.getHeight() / 2);
			}else {
				AndviewContainer mBlackBg = UiTools.getWhiteGray3Rect(58, 30);
				mBlackBg.setPosition(64, 12);
				
				attachChild(mBlackBg);
				
				Text mText;
				if(mPrizeType == 2) {
					mText = new Text(0, 0, ResourceFacade.font_white_18, "美金");
				}else {
					mText = new Text(0, 0, ResourceFacade.font_white_18, "Z币");
				}
				mText.setPosition(mBlackBg.getX() + mBlackBg.getWidth() / 2 - mText.getWidth() / 2, mBlackBg.getY() + 3);
				attachChild(mText);
				
				Text numberText = new Text(0, 0, ResourceFacade.font_white_18, String.valueOf(mMoneyNum));
				numberText.setPosition(getWidth()/2 - numberText.getWidth()/2, 110);
				attachChild(numberText);
			}
			
		}else if(mPrizeType == 6) {
			if(!isShowPrice) {
				AndviewContainer mBlackBg = UiTools.getWhiteGray3Rect(58, 30);
				mBlackBg.setPosition(64, 12);
				
				attachChild(mBlackBg);
				
				Text mText = new Text(0, 0, ResourceFacade.font_white_18, "经验");
				mText.setPosition(mBlackBg.getX() + mBlackBg.getWidth() / 2 - mText.getWidth() / 2, mBlackBg.getY() + 3);
				attachChild(mText);
				
				Text numberText = new Text(0, 0, ResourceFacade.font_white_18, String.valueOf(mMoneyNum));
				numberText.setPosition(getWidth()/2 - numberText.getWidth()/2, 110);
				attachChild(numberText);
			}
		}else {
			// Price types not matched above, including 0 which goes to the SDK pay call, show the
			// price as an RMB amount.
			mMoneyNumText = new Text(0, 0, ResourceFacade.font_brown_18, "RMB：" + String.valueOf(mMoneyNum) + "元");
			mMoneyNumText.setPosition(66 - mMoneyNumText.getWidth() / 2, 118);
		}
		
		// Attaches the price text that the branch above built for the shown-price case.
		if(isShowPrice) {
			attachChild(mMoneyNumText);
		}
		
	}

	/** 获取对话框内容 */
	private AndviewContainer getDialogContainer() {
		// Builds the body of the confirm dialog: a prompt, a currency icon (tb013.png for price
		// type 1, tb047.png otherwise) and the price drawn orange for type 1 and green otherwise,
		// all centred near x = 216 of the 433 wide panel.
		AndviewContainer background = new AndviewContainer(433, 289);
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.need_to_pay));
		
		String textureString;
		if(mPrizeType == 1){
			textureString = "tb013.png";
		}else{
			textureString = "tb047.png";
		}
		
		Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(textureString));
		NumberEntity.Color color = (mPrizeType == 1) ? NumberEntity.Color.orange : NumberEntity.Color.green;
		NumberEntity moneyCostEntity = new NumberEntity(color, mMoneyNum, false);
		
		messageText.setPosition(216 - messageText.getWidth() / 2, 85);
		// The icon is shifted left by half the number's width and 8 more, and the number starts 16
		// past the icon's right edge, so the pair sits roughly centred with a gap between them.
		moneyIcon.setPosition(216 - moneyIcon.getWidth() / 2 - moneyCostEntity.getWidth() / 2 - 8, 160);
		moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth() + 16, moneyIcon.getY() + moneyIcon.getHeight() / 2 - moneyCostEntity.getHeight() / 2);
		
		background.attachChild(moneyIcon);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);
		
		return background;
	}
	/**
	 * Acts only on ACTION_UP but returns true for every action, so this card consumes the whole
	 * touch sequence.
	 */
	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
			if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP)
			{
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Price type 0 goes straight to the SDK pay call with the price, with no
				// connection check or confirm dialog.
				if(mPrizeType == 0){
					GameContext.mContext.ucSdkPay(mMoneyNum);
				}else if(GameContext.getClient().isConnected()) {
					int curFood = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
					int curArmy = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
					// Food and army purchases are refused once the current amount has reached
					// GameContext.foodMax or armyMax, before any dialog is shown.
					if(mType == Type.food && curFood >= GameContext.foodMax) {
						GameContext.toast("粮草已达到上限，请消耗后购买。");
					}else if(mType == Type.army && curArmy >= GameContext.armyMax) {
						GameContext.toast("兵力已达到上限，请消耗后购买。");
					}else {
						LRSGDialog dialog;
							dialog = new LRSGDialog(International.getString(R.string.buy_resource), getDialogContainer(),
									International.getString(R.string.pay_money), true);
							dialog.setListener(new LRSGDialog.DialogListener() {
								
								@Override
								public void onOkClicked() {
									// Only the first OK press gets through until buyResource or
									// its request callback sets isCanClick back to true.
									if(isCanClick) {
										isCanClick = false;
										buyResource();
									}
								}
								@Override
								public void onDismissed() {
									super.onDismissed();
								}
							});
							// The dialog goes through DialogQueue rather than showing at once, and
							// without a mask behind it.
							dialog.setIsShowMask(false);
							DialogQueue.enqueue(dialog);
					}
							
				}else {
					GameContext.showNetWorkConnectionDialog();
				}
			}	
		return true;
	}
	/**
	 * Display fields used by initContent; mZengIcon and mZengResourceNumber are only created when
	 * the price is shown.
	 */
	private Sprite mZengIcon;
	private ColorfulNumber mZengResourceNumber;
	private ColorfulNumber mResourceNumber;
	
	/**
	 * Charges the price and credits the resource; called only from the confirm dialog with
	 * isCanClick already false. Every branch, including failures and callbacks, sets isCanClick
	 * back to true.
	 */
	private void buyResource(){
		// Price type 1 is settled entirely on the client: the gold balance is checked and changed
		// locally, with no server request.
		if(mPrizeType == 1) {
			if(GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < mMoneyNum) {//金币不足无法购买
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("金币不足，无法购买！");
				
				// Offers the gold quick-buy dialog only when GameContext has one available.
				QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
				if(dialog != null) {
					dialog.show();
				}
				
				isCanClick = true;
			}else {
				// Gold is taken off before the resource is added, so a gold card priced 100 that
				// grants 500 changes gold by -100 then +500. exp has no case and is not credited.
				GameResourceProxy.getInstance().offset(GameResourceType.gold, mMoneyNum * -1);
				GameContext.toast("支付成功");
				
				switch(mType) {
				case food:
					GameResourceProxy.getInstance().offset(GameResourceType.food, mResourceNum);
					break;
				case army:
					GameResourceProxy.getInstance().offset(GameResourceType.army, mResourceNum);
					break;
				case gold:
					GameResourceProxy.getInstance().offset(GameResourceType.gold, mResourceNum);
					break;
				case money:
					GameResourceProxy.getInstance().offset(GameResourceType.money, mResourceNum);
					break;
				case zmoney:
					GameContext.zmoney += mResourceNum;
					  break;
				}
				
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
				
				isCanClick = true;
			}
		}else if(mPrizeType == 3){
			if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) <  mMoneyNum) { 
				GameContext.toast("兑换美金");
				GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
				if(view != null) {
					// The shortfall view is given the full price, and is shown inside the current
					// scene when one exists.
					view.setTotalNeedResourceNum(mMoneyNum);
					if(GameContext.mScene != null){
						view.showInPack(GameContext.mScene, true);
					}else
					{
					view.show();
					}
				}
				
				isCanClick = true;
				
			}else if(!GameContext.getClient().isConnected() || !GameContext.isCanGetPrice) {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				
				GameContext.toast("无网络连接，无法消耗美金！");
				isCanClick = true;
			}else {
				// getIfCanConsumeMoney acts as a throttle; when it is false the purchase is
				// refused with the consume_money_to_fast message.
				if(!GameContext.getIfCanConsumeMoney()) {
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					
					GameContext.toast(International.getString(R.string.consume_money_to_fast));
					isCanClick = true;
				}else {
				LRSGClient client = GameContext.getClient();
				
				Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
				// Unlike the branch below, this path neither clears the consume throttle nor waits
				// for the reply; buyResource returns right after the send.
				mRequest.setStateObject(Boolean.FALSE);
				
				mRequest.addField(new Field((byte) 10, (byte) 3));
				mRequest.addField(new Field((byte) 11, (byte) 4));
				mRequest.addField(new Field((byte) 12, String.valueOf(mResourceNum)));
				mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
				
				mRequest.Callback = new Request.Callback() {
					
					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.toast("购买扭蛋币失败Failed");
						isCanClick = true;
					}
					
					@Override
					public void onResponseReceived(Transaction transaction) {
						Response mResponse = transaction.getResponse();
						
						if(mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
							GameContext.zmoney += mResourceNum;
							
							// Sound, money deduction, event dispatch and unlocking run on a new
							// thread, so isCanClick turns true only after that thread runs.
							new Thread(new Runnable() {
								@Override
								public void run() {
									MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
									GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, mMoneyNum * -1);
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
									isCanClick = true;
								}
							}).start();
							
						}else {
							GameContext.toast("购买扭蛋币失败");
							isCanClick = true;
						}	
					}
				};
				
				// NotConnectedException can still occur if the connection drops after the
				// isConnected check above.
				try {
					client.sendRequest(mRequest);
				} catch (LRSGClient.NotConnectedException e) {
					e.printStackTrace();
					GameContext.toast("网络连接失败");
					isCanClick = true;
				}
			}
		}
		}else{
			if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) <  mMoneyNum) { 
				GameContext.toast("兑换美金");
				GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
				if(view != null) {
					view.setTotalNeedResourceNum(mMoneyNum);
					if(GameContext.mScene != null){
						view.showInPack(GameContext.mScene, true);
					}else
					{
					view.show();
					}
				}
				isCanClick = true;
			}else if(!GameContext.getClient().isConnected() || !GameContext.isCanGetPrice) {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("无网络连接，无法消耗美金！");
				isCanClick = true;
			}else {
				if(!GameContext.getIfCanConsumeMoney()) {
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					
					GameContext.toast(International.getString(R.string.consume_money_to_fast));
					isCanClick = true;
				}else {
					// Closes the throttle before sending; only the failure paths below set it back
					// to true.
					GameContext.setIfCanConsumeMoney(false);
					
						// Starts with no permits, so acquire below blocks the calling thread until
						// the response callback, the send-failure callback or the send exception
						// releases it.
						final Semaphore semaphore = new Semaphore(0);
						byte sub_type = 0;
						// Sub-type sent to the server: food 1, army 2, gold 3, zmoney 4; money and
						// exp keep 0.
						switch(mType){
						case food:
							sub_type = 1;  
							break;
						case army:
							sub_type = 2;
							break;
						case gold:
							sub_type = 3;
							break;
						case zmoney:
							sub_type = 4;
							break;
						}
						
						LRSGClient client = GameContext.getClient();
						Request mrequest = RequestFactory.createRequest(CommandID.consume_money_new);
						mrequest.addField(new Field((byte) 10, (byte) 3));
						mrequest.addField(new Field((byte) 11, sub_type));
						mrequest.addField(new Field((byte) 12, String.valueOf(mResourceNum)));
						mrequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));

						mrequest.setStateObject(Boolean.FALSE);
						
						mrequest.Callback = new Request.Callback()
						{

							@Override
							public void onResponseReceived(Transaction transaction) {
								Response response = transaction.response();
								
								// Response code 0 is handled as success: the resource is credited
								// first, then money is deducted on a separate thread.
								if(response.getField(FieldType.ResponseCode).getByte() == 0){
									GameContext.toast(International.getString(R.string.puchase_resource_success));
									
									switch(mType){
									case food:
										GameResourceProxy.getInstance().offset(GameResourceType.food, mResourceNum);
										break;
									case army:
										GameResourceProxy.getInstance().offset(GameResourceType.army, mResourceNum);
										break;
									case gold:
										GameResourceProxy.getInstance().offset(GameResourceType.gold, mResourceNum);
										break;
									case money:
										GameResourceProxy.getInstance().offset(GameResourceType.money, mResourceNum);
										break;
									case zmoney:
										GameContext.zmoney += mResourceNum;
									  break;
									}
									
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
											GameResourceProxy.getInstance().offset(GameResourceType.money, mMoneyNum * -1);
											GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
											isCanClick = true;
										}
									}).start();
								}else{
									GameContext.toast(International.getString(R.string.puchase_resource_failed));
									GameContext.setIfCanConsumeMoney(true);
									isCanClick = true;
								}
								// Released on both the success and failure outcomes of a received
								// response, so the waiting caller always wakes once a reply
								// arrives.
								semaphore.release();
							}

							@Override
							public void onSendFailed(Transaction transaction) {
								GameContext.setIfCanConsumeMoney(true);
								semaphore.release();
								isCanClick = true;
							}
							
						};
						
						try {
							client.sendRequest(mrequest);
						} catch (LRSGClient.NotConnectedException e1) {
							e1.printStackTrace();
							// Releasing before acquire is reached lets acquire return at once
							// instead of blocking.
							semaphore.release();
							GameContext.setIfCanConsumeMoney(true);
							isCanClick = true;
						}
						
						// Blocks until one of the callbacks or the catch above releases the
						// semaphore; an interrupt restores the throttle and the click lock.
						try {
							semaphore.acquire();
						} catch (InterruptedException e) {
							e.printStackTrace();
							GameContext.setIfCanConsumeMoney(true);
							isCanClick = true;
						}
					}
				}
		}
		
	}
	
	@Override
	public void onEvent(GameEvent event, Object... param) {
		// On month card activation, a card that showed the month card offer goes back to the plain
		// background and the normal icon position.
		if(event == GameEvent.notify_month_card_activate) {
			// mMonthCardSprite is non-null only if initContent built the badge, which rules out
			// cards built without it.
			if(mType == Type.money && mMoneyNum >= 30 && isShowPrice && mMonthCardSprite != null) {
				mBg.setTextureRegion(mResource.getTextureRegion("tb_052.png"));
				mResourceIcon.setPosition(66 - mResourceIcon.getWidth() / 2, 46);
				
				// Detaching is posted to the engine's runnable dispatcher so the scene graph is
				// changed on the engine's own thread.
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {
					
					@Override
					public void run() {
						mMonthCardSprite.detachSelf();
					}
				});
			}
		}
	}
}
