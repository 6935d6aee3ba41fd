/*
 * Drives the assistant level-down flow. A chooser dialog offers a normal level-down, which refunds
 * half the gold from getGoldBackNum, or a paid one, which refunds all of it for an in-game money
 * price. Each dialog and its number widgets are built once into static fields and reused. Every
 * call refreshes the numbers and installs a fresh listener, so the buttons act on the current
 * assistant. The paid path checks the balance, then sends a consume request through
 * requestMoneyCost and blocks on a semaphore until a callback answers. Both paths end in
 * assistantLevelDown, which resets the assistant to level 1, adjusts resources, saves and syncs.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

public class AssistantLevelDownUtiles {
	/**
	 * The card and level number inside the chooser are created on the first
	 * showAssistantLevelDownDialog call and updated in place afterwards.
	 */
	private static FriendsThumbnails mAssistantLevelDownCard;
	private static LRSGDialog mAssistantLevelDownDialog;
	private static ColorfulNumber mOldAssistantLevelNumber;
	/**
	 * The two confirmation dialogs are each built lazily on first use and kept in these static
	 * fields from then on.
	 */
	private static LRSGDialog mAssistantNormalLevelDownDialog;
	private static LRSGDialog mAssistantMoneyLevelDownDialog;
	/**
	 * These number widgets in the paid dialog show the gold refunded and the money charged.
	 */
	private static NumberEntity mGoldBackNumber;
	private static NumberEntity mMoneyCostNumber;
	
	/**
	 * These number widgets in the normal dialog show the half refund it gives and, for comparison,
	 * the full refund the paid path would give.
	 */
	private static NumberEntity mGoldBackByNormalLevelDown;
	private static NumberEntity mGoldBackByMoneylevelDown;
	
	/**
	 * Shows the chooser for one assistant. The first button opens the normal confirmation and the
	 * second opens the paid one, both using the quality and type read when the button is clicked.
	 */
	public static void showAssistantLevelDownDialog(final int assistantID){
		AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		final AssistantFigure mAssistantFigure = mAssistantsDatabase.getAssistantFigureById(assistantID);
		// The content is built only once; later calls take the else branch and refresh the card
		// and level in place.
		if(mAssistantLevelDownDialog==null){
			String messageString = International.getString(R.string.assistant_level_down_skill_not_down);
			AndviewContainer content = new AndviewContainer(515,331);
			
			mAssistantLevelDownCard = new FriendsThumbnails();//加入卡片
			mAssistantLevelDownCard.setAssistantThumbnailsInfo(mAssistantFigure);
			mAssistantLevelDownCard.setPosition(35,66);
			content.attachChild(mAssistantLevelDownCard);
			
			AndviewContainer mAttribBg = UiTools.getBlackGrayRect(315, 152);
			mAttribBg.setPosition(170, 66);
			content.attachChild(mAttribBg);
			
			Text messageText = new Text(0,0,ResourceFacade.font_white_22,messageString);
			messageText.setPosition(mAttribBg.getX()+mAttribBg.getWidth()/2 - messageText.getWidth()/2, 155);
			content.attachChild(messageText);
			
			
			Sprite lvSprite01 = new Sprite(13, 27, GameContext.getResourceFacade().getTextureRegion("jm_avatarlv_s.png"));
			Sprite lvSprite02 = new Sprite(198, 27, GameContext.getResourceFacade().getTextureRegion("jm_avatarlv_s.png"));
			Sprite rightArrowSprite = new Sprite(140, 26, GameContext.getResourceFacade().getTextureRegion("ls105_goleft.png"));
			rightArrowSprite.setSize(46, 38);
			rightArrowSprite.setFlippedHorizontal(true);
			mAttribBg.attachChild(lvSprite01);
			mAttribBg.attachChild(lvSprite02);
			mAttribBg.attachChild(rightArrowSprite);
			
			// The target level is always drawn as 1, matching assistantLevelDown, which resets
			// quality to 1.
			Sprite levelOneSprite = new Sprite(250, 34, GameContext.getResourceFacade().getTextureRegion("jm_avatarlvno_s_1.png"));
			mAttribBg.attachChild(levelOneSprite);
			
			Sprite greenArrowSprite = new Sprite(274, 28, GameContext.getResourceFacade().getTextureRegion("zd_jiantoudown.png"));
			mAttribBg.attachChild(greenArrowSprite);
			
			// The current level comes from the figure's quality, drawn with the jm_avatarlvno_s_
			// digit images.
			mOldAssistantLevelNumber = new ColorfulNumber("jm_avatarlvno_s_");
			mOldAssistantLevelNumber.setNumber(mAssistantFigure.getQuanlity());
			mOldAssistantLevelNumber.setPosition(65, 34);
			mAttribBg.attachChild(mOldAssistantLevelNumber);
			
			
			
			mAssistantLevelDownDialog = new LRSGDialog(International.getString(R.string.assistant_level_down), content, 
					International.getString(R.string.normal_level_down), International.getString(R.string.money_level_down), 515, 331);
			mAssistantLevelDownDialog.setIgnoreTouchForOriginScene(true);
			// Neither button closes the chooser here; assistantLevelDown dismisses it once a
			// level-down completes.
			mAssistantLevelDownDialog.setIfCloseDialogByButtonOK2(false);
			mAssistantLevelDownDialog.setDismissByOkButton(false);
			mAssistantLevelDownDialog
					.setListener(new LRSGDialog.DialogListener() {
						@Override
						public void onOkClicked() {
							super.onOkClicked();
								normalLevelDownDialog(assistantID, mAssistantFigure.getQuanlity(),mAssistantFigure.getType());
						}

						@Override
						public void onOkClicked1() {
							super.onOkClicked1();
							moneyLevelDownDialog(assistantID, mAssistantFigure.getQuanlity(),mAssistantFigure.getType());
						}
					});
		}else{
			mAssistantLevelDownCard.setAssistantThumbnailsInfo(mAssistantFigure);
			mOldAssistantLevelNumber.setNumber(mAssistantFigure.getQuanlity());
			// The listener must be replaced on each call because the previous one captured an
			// earlier assistantID and figure.
			mAssistantLevelDownDialog
			.setListener(new LRSGDialog.DialogListener() {
			@Override
			public void onOkClicked() {
				super.onOkClicked();
					normalLevelDownDialog(assistantID,
							mAssistantFigure.getQuanlity(),mAssistantFigure.getType());
			}

			@Override
			public void onOkClicked1() {
				super.onOkClicked1();
				moneyLevelDownDialog(assistantID, mAssistantFigure.getQuanlity(),mAssistantFigure.getType());
			}
		});
		}
		
		// Reuses the engine's current scene instead of creating one, so the dialog appears over
		// whatever is showing.
		mAssistantLevelDownDialog.setIfCreateNewScene(false, GameContext.getEngine().getScene());
		mAssistantLevelDownDialog.show();
	}
	
	/**
	 * Confirms a normal level-down, which refunds half of getGoldBackNum. For example, a famous
	 * assistant at level 3 has a full refund of 300, so this path gives 150 and shows 300 beside
	 * the paid option.
	 */
	public static void normalLevelDownDialog(final int assistantID, final int currentLevel, final AssistantFigure.Type assistantType) {
		final int goldNum = getGoldBackNum(currentLevel, assistantType);
		if (mAssistantNormalLevelDownDialog == null) {
			AndviewContainer content = new AndviewContainer(515, 331);

			Text sureToNormalLevelDownText = new Text(132, 75,
					ResourceFacade.font_brown_18,
					International.getString(R.string.sure_to_normal_level_down));
			content.attachChild(sureToNormalLevelDownText);
			
			Text moneyLevelDownInfo = new Text(132, 165,
					ResourceFacade.font_brown_18,
					International.getString(R.string.money_level_down_get_all_gold_back));
			content.attachChild(moneyLevelDownInfo);

			Sprite goldSprite01 = new Sprite(184, 130, GameContext
					.getResourceFacade().getTextureRegion("tb036.png"));
			
			Sprite goldSprite02 = new Sprite(184, 195, GameContext
					.getResourceFacade().getTextureRegion("tb036.png"));
			
			goldSprite01.setSize(29, 29);
			goldSprite02.setSize(29, 29);
			
			content.attachChild(goldSprite01);
			content.attachChild(goldSprite02);
			
			mGoldBackByNormalLevelDown = new NumberEntity(NumberEntity.Color.orange, 10, false); 
			mGoldBackByNormalLevelDown.setPosition(
					goldSprite01.getX() + goldSprite01.getWidth() + 2,
					goldSprite01.getY() + goldSprite01.getHeight() / 2
							- mGoldBackByNormalLevelDown.getHeight() / 2);
			content.attachChild(mGoldBackByNormalLevelDown);
			
			mGoldBackByMoneylevelDown = new NumberEntity(NumberEntity.Color.orange, 10, false); 
			mGoldBackByMoneylevelDown.setPosition(
					goldSprite02.getX() + goldSprite02.getWidth() + 2,
					goldSprite02.getY() + goldSprite02.getHeight() / 2
							- mGoldBackByMoneylevelDown.getHeight() / 2);
			content.attachChild(mGoldBackByMoneylevelDown);

			mAssistantNormalLevelDownDialog = new LRSGDialog(
							International.getString(R.string.normal_level_down),
							content,
							International.getString(R.string.confirm_level_down),
							International.getString(R.string.money_level_down),515, 331);
			mAssistantNormalLevelDownDialog.setIgnoreTouchForOriginScene(true);
			mAssistantNormalLevelDownDialog.setIfCloseDialogByButtonOK2(false);
			mAssistantNormalLevelDownDialog.setDismissByOkButton(false);
			mAssistantNormalLevelDownDialog.setIsShowMask(false);
		}
		// The listener is set on every call, outside the lazy block, so the captured id, level,
		// type and goldNum belong to this call rather than to the first one.
		mAssistantNormalLevelDownDialog.setListener(new LRSGDialog.DialogListener() {
							@Override
							public void onOkClicked() {
								super.onOkClicked();
								// Passing false charges no money. goldNum/2 uses integer division,
								// so a common assistant at level 2, with a full refund of 50, gets
								// 25.
								assistantLevelDown(assistantID, goldNum/2, false, 0);
							}

							@Override
							public void onOkClicked1() {
								super.onOkClicked1();
								// The second button switches to the paid confirmation with the
								// same arguments.
								moneyLevelDownDialog(assistantID, currentLevel, assistantType);
							}

						});
		mAssistantNormalLevelDownDialog.setIfCreateNewScene(false, GameContext.getEngine().getScene());
		mGoldBackByNormalLevelDown.setNumber(NumberEntity.Color.orange, goldNum/2);
		mGoldBackByMoneylevelDown.setNumber(NumberEntity.Color.orange, goldNum);
		mAssistantNormalLevelDownDialog.show();
	}
	
	/**
	 * Confirms a paid level-down, which refunds the full getGoldBackNum amount and shows the money
	 * price from PriceManager.
	 */
	public static void moneyLevelDownDialog(final int assistantID,
			final int currentLevel,
			final AssistantFigure.Type assistantType) {
		final int goldNum = getGoldBackNum(currentLevel, assistantType);
		if (mAssistantMoneyLevelDownDialog == null) {
			
			AndviewContainer content = new AndviewContainer(515, 331);

			Text sureToMoneyLevelDownText = new Text(132, 75,
					ResourceFacade.font_brown_18,
					International.getString(R.string.sure_to_money_level_down));
			content.attachChild(sureToMoneyLevelDownText);
			
			Text moneyLevelDownInfo = new Text(132, 165,
					ResourceFacade.font_brown_18,
					International.getString(R.string.need_to_consume)+"：");
			content.attachChild(moneyLevelDownInfo);

			Sprite goldSprite01 = new Sprite(184, 130, GameContext
					.getResourceFacade().getTextureRegion("tb036.png"));
			
			Sprite moneySprite = new Sprite(174, 193, GameContext
					.getResourceFacade().getTextureRegion("tb047.png"));
			
			goldSprite01.setSize(29, 29);
			moneySprite.setSize(42, 34);
			
			content.attachChild(goldSprite01);
			content.attachChild(moneySprite);
			
			mGoldBackNumber = new NumberEntity(NumberEntity.Color.orange, 10, false); 
			mGoldBackNumber.setPosition(
					goldSprite01.getX() + goldSprite01.getWidth() + 2,
					goldSprite01.getY() + goldSprite01.getHeight() / 2
							- mGoldBackNumber.getHeight() / 2);
			content.attachChild(mGoldBackNumber);
			
			mMoneyCostNumber = new NumberEntity(NumberEntity.Color.green, 10, false); 
			mMoneyCostNumber.setPosition(
					moneySprite.getX() + moneySprite.getWidth() + 2,
					moneySprite.getY() + moneySprite.getHeight() / 2
							- mMoneyCostNumber.getHeight() / 2);
			content.attachChild(mMoneyCostNumber);
			
			
			mAssistantMoneyLevelDownDialog = new LRSGDialog(
							International.getString(R.string.money_level_down),
							content,
							International.getString(R.string.confirm_level_down),
							515, 331);
			mAssistantMoneyLevelDownDialog.setIgnoreTouchForOriginScene(true);
			mAssistantMoneyLevelDownDialog.setDismissByOkButton(false);
			mAssistantMoneyLevelDownDialog.setIsShowMask(false);
		}
		// Only one button is wired. The price is read again at click time, so the check uses the
		// current price and balance rather than the values shown when the dialog opened.
		mAssistantMoneyLevelDownDialog.setListener(new LRSGDialog.DialogListener() {
							@Override
							public void onOkClicked() {
								int moneyCost = PriceManager.getInstance().getAssistantLevelDownPrice();
								// With too little money, the not-enough view is shown with the
								// required amount and nothing is sent. If the context has no such
								// view, the click simply returns.
								if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < moneyCost){
									GameResourceNotEnoughView view = GameContext
											.getMoneyNotEnoughView();
									if (view != null) {
										view.setIfShowBlackMask(false);
										view.setTotalNeedResourceNum(moneyCost);
										view.show();
									}
									return;
								}
								
								// Money is deducted locally only after the server confirms, inside
								// requestMoneyCost's callback.
								requestMoneyCost(assistantID, goldNum, false, moneyCost);
							}	

						});
		mAssistantMoneyLevelDownDialog.setIfCreateNewScene(false, GameContext.getEngine().getScene());
		mGoldBackNumber.setNumber(NumberEntity.Color.orange, goldNum);
		mMoneyCostNumber.setNumber(NumberEntity.Color.green, PriceManager.getInstance().getAssistantLevelDownPrice());
		mAssistantMoneyLevelDownDialog.show();
	}

	/**
	 * Computes the full gold refund for an assistant of the given level and type. Each step i from
	 * 0 to level-1 adds (typeValue+1)*offset*i, which sums to
	 * (typeValue+1)*offset*level*(level-1)/2.
	 */
	public static int getGoldBackNum(int currentLevel,AssistantFigure.Type assistantType){
		// These defaults stay in effect for any type the switch does not match.
		int assistantTypeValue = 1;
		int offsetNum = 300;
		switch(assistantType){
		case common:
			assistantTypeValue=0;
			offsetNum = 50;
			break;
		case famous:
			assistantTypeValue = 1;
			offsetNum = 50;
			break;
		case murder:
			assistantTypeValue = 2;
			offsetNum = 300;
			break;
		case chief:
			assistantTypeValue=3;
			offsetNum = 300;
			break;
		}
		
		int goldBackNum = 0;
		int temp = 0;
		// Level 0 or 1 refunds nothing, since i=0 contributes zero. For example, chief
		// (4*300=1200) at level 3 gives 0+1200+2400=3600.
		for(int i = 0 ; i<currentLevel;i++){
			temp = (assistantTypeValue+1)*offsetNum+(assistantTypeValue+1)*offsetNum*(i-1);
			goldBackNum +=temp;
		}
		return goldBackNum;
	}

	/**
	 * Applies a level-down locally. It resets quality to 1 and the four combat attributes to their
	 * base values from the config table, then moves resources, persists, notifies listeners and
	 * syncs.
	 */
	private static void assistantLevelDown(final int assistantID,final int goldBack,final boolean isNormalLevelDown,final int moneyCost) {
		AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
		AssistantFigure mAssistantFigure = mAssistantsDatabase.getAssistantFigureById(assistantID);
		mAssistantFigure.setQuanlity(1);
		// Army and life take the first entry of their arrays; attack and defence use dedicated
		// base getters.
		mAssistantFigure.setAttrib(Player.Attrib.army,mTable.getAssistantArmyInfo(assistantID)[0]);
		mAssistantFigure.setAttrib(Player.Attrib.atk,mTable.getAssistantAtkBase(assistantID));
		mAssistantFigure.setAttrib(Player.Attrib.life,mTable.getAssistantHpInfo(assistantID)[0]);
		mAssistantFigure.setAttrib(Player.Attrib.def,mTable.getAssistantDefBase(assistantID));
		
		// An assistant with an order in war from 0 to 4 also has a copy in the user's lineup. That
		// copy must get the same quality and attributes, or it would keep the old stats.
		if(mAssistantFigure.getOrderInWar() >= 0 && mAssistantFigure.getOrderInWar() <5){//在玩家上阵数组中
			GameContext.getUser().getAssistant((int)mAssistantFigure.getUser().getID()).setQuanlity(mAssistantFigure.getQuanlity());
			GameContext.getUser().getAssistant((int)mAssistantFigure.getUser().getID()).setAttrib(Player.Attrib.life,mAssistantFigure.getAttrib(Player.Attrib.life));
			GameContext.getUser().getAssistant((int)mAssistantFigure.getUser().getID()).setAttrib(Player.Attrib.army,mAssistantFigure.getAttrib(Player.Attrib.army));
			GameContext.getUser().getAssistant((int)mAssistantFigure.getUser().getID()).setAttrib(Player.Attrib.atk,mAssistantFigure.getAttrib(Player.Attrib.atk));
			GameContext.getUser().getAssistant((int)mAssistantFigure.getUser().getID()).setAttrib(Player.Attrib.def,mAssistantFigure.getAttrib(Player.Attrib.def));
		}
		
		// Gold is always refunded; money is charged only when isNormalLevelDown is false. On that
		// path this runs only after the server has accepted the charge.
		GameResourceProxy.getInstance().offset(GameResourceType.gold, goldBack);
		
		if(!isNormalLevelDown){
			GameResourceProxy.getInstance().offset(GameResourceType.money, moneyCost*-1);
		}
		
		mAssistantsDatabase.saveAssistant(mAssistantFigure);
		mAssistantsDatabase.changeAssistantState(mAssistantFigure, (byte) 2);
		
		// Events and dismissals run on a new thread. The success event carries the id, the figure
		// reloaded from the database, and 0 for normal or 1 for paid.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.game_resource_update);
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.assistant_level_down_success,
						assistantID,
						GameContext.getAssistantsDatabase().getAssistantFigureById(assistantID),
						isNormalLevelDown?0:1);
				
				// The chooser is dismissed without a null check, so this relies on
				// showAssistantLevelDownDialog having built it first. The confirmation dialogs are
				// checked because either may never have been opened.
				mAssistantLevelDownDialog.dismiss();
				
				if(mAssistantMoneyLevelDownDialog!=null){
					mAssistantMoneyLevelDownDialog.dismiss();
				}
				
				if(mAssistantNormalLevelDownDialog!=null){
					mAssistantNormalLevelDownDialog.dismiss();
				}
			}
		}).start();

		// The toast names the assistant and the refunded gold.
		GameContext.toast(International.getString(
						R.string.assistant_level_down_success,
						mAssistantFigure.getNickName(),
						goldBack));

		// Pushes the changed local data to the server after the local state is updated.
		GameContext.mLrsgProcedure.synchrodataToServer(false, false);
	}
	
	
	 /**
	  * Asks the server to charge the level-down price and, on response code 0, runs
	  * assistantLevelDown from the response callback. The calling thread blocks until one of the
	  * paths releases the semaphore.
	  */
	 private static void requestMoneyCost(final int assistantID,final int goldBack,final boolean isNormalLevelDown,final int moneyCost) {
			// Without a connection, it plays the error sound, shows a toast and returns without
			// sending.
			if (!GameContext.getClient().isConnected()) {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("未连接网络，无法消耗美钞！");
				return;
			}				
				// Starting with zero permits makes acquire below wait for exactly one release,
				// from the callback, the send-failure handler or the exception path.
				final Semaphore semaphore = new Semaphore(0);
				LRSGClient client = GameContext.getClient();
				Request mrequest = RequestFactory.createRequest(CommandID.consume_money_new);
				mrequest.addField(new Field((byte)10,(byte)25));
				mrequest.addField(new Field((byte)11,(byte)1));
				mrequest.addField(new Field((byte)12,String.valueOf(1)));
				// Field 13 carries the client's current money balance as read at this moment.
				mrequest.addField(new Field((byte)13,GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
				mrequest.setStateObject(Boolean.FALSE);
				mrequest.Callback = new Request.Callback() {	
					@Override
					public void onResponseReceived(Transaction transaction) {	
						Response response =transaction.response();		
						// Any non-zero response code leaves the assistant unchanged and shows a
						// failure toast.
						if(response.getField(FieldType.ResponseCode).getByte()==0){
							assistantLevelDown(assistantID, goldBack, isNormalLevelDown, moneyCost);
						} else {
							GameContext.toast("美钞消费失败!");
						}
						semaphore.release();
					}
					@Override
					public void onSendFailed(Transaction transaction) {	
						GameContext.toast("美钞消费失败!");
						// no response will follow, so wake the waiting caller
						semaphore.release();
					}
				};
				try {
					client.sendRequest(mrequest);
				} catch (LRSGClient.NotConnectedException e1) {
					e1.printStackTrace();
					GameContext.toast("美钞消费失败!");
					GameContext.setIfCanConsumeMoney(true);
					// the request was never sent, so nothing else will release the semaphore
					semaphore.release();
				}
				try {
					// If the wait is interrupted, a failure toast is shown and the consume flag is
					// reset, though the sent request's callback may still run later.
					semaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
					GameContext.toast("美钞消费失败!");
					GameContext.setIfCanConsumeMoney(true);
				}
		}
}
