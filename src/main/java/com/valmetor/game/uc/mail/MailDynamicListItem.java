/*
 * Builds one 727 by 91 row for a dynamic mail: a sender card, two divider lines, the formatted
 * time, a message chosen by mail type and up to two buttons. The mail type sets the button labels
 * in initButton and the action in rightButtonClicked; the left button, where kept, only deletes.
 * Both buttons share one click flag, which a click clears and a background thread restores a
 * second later. fightFriend asks the server whether a fight is allowed and blocks until it
 * answers.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.FriendHomeRequest;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.util.StringUtil;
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

public class MailDynamicListItem extends AndviewContainer {

	private LRSGMail mail;
	private AnimButton mLeftButton, mRightButton;
	private FriendPlayer mFriendPlayer;
	
	/**
	 * Shared by both buttons, so a click on either blocks the other for one second too.
	 */
	private boolean isCanClick=true;

	public MailDynamicListItem(LRSGMail mail) {
		super(727, 91);
		this.mail = mail;
		initInfo();
		initButton();
	}

	public LRSGMail getMail() {
		return mail;
	}

	private void initInfo() {
		mFriendPlayer = GameContext.getFriendsDatabase()
				.getFriendPlayer((int) mail.getUserID());
		if(mail.getType()==8 && mFriendPlayer!=null) {
			AndLog.d("MailDynamicListItem", "mail name="+mail.getName());
			// For type 8 a non-empty name is parsed as an int and written to the avatar's level
			// attribute; a non-numeric name makes Integer.parseInt throw NumberFormatException.
			if(!mail.getName().equals("")) {
				mFriendPlayer.getUser().getAvatarFigure().setAttrib(Player.Attrib.level, Integer.parseInt(mail.getName()));
			}
		}
		FriendCardInMailSystem senderCard = new FriendCardInMailSystem(90, 91, mFriendPlayer);
		attachChild(senderCard);
		// Sender ID 8000 gets a card with no touch handling.
		if (mail.getUserID() != 8000L) {
			senderCard.setTouchEventListener(new AndviewContainer.TouchEventListener() {
				
				public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
					boolean consume = true;
					// Only the finger-up event is consumed; down and move return false and go on
					// to other handlers.
					if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
						friendCardClicked();
					} else {
						consume = false;
					}
					return consume;
				}
			});
			
			registerTouchArea(senderCard);
		}
		
		Sprite lineSprite01 = new Sprite(97, 27,GameContext.getResourceFacade().getTextureRegion("whitegray3_line.png"));
		lineSprite01.setSize(480,2);
		attachChild(lineSprite01);
		
		Sprite lineSprite03 = new Sprite(97, 86,GameContext.getResourceFacade().getTextureRegion("whitegray3_line.png"));
		lineSprite03.setSize(480,2);
		attachChild(lineSprite03);
		
		
		Text timeText = new Text(100, 1, ResourceFacade.font_white_22,International.getString(R.string.time)+ ":"
				+ mail.getTimeForString());
		attachChild(timeText);
		
		Text messageText = new Text(101, 29, ResourceFacade.font_white_22,getMessageText());
		attachChild(messageText);
	}

	private void initButton() {
		mRightButton = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				// The flag is cleared before the action runs and a separate thread sleeps one
				// second before setting it back, so a double tap runs the action once.
				if(isCanClick) {
					isCanClick=false;
					
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					rightButtonClicked();
					
					new Thread(new Runnable() {
						
						public void run() {
							
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isCanClick = true;
							
						}
					}).start();
				}
				
			}
		};
		mRightButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_button.png")));
		mRightButton.setPosition(600, 27);
		attachChild(mRightButton);
		registerTouchArea(mRightButton);

		mLeftButton = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				if(isCanClick) {
					isCanClick=false;
					
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					leftButtonClicked();
					
					new Thread(new Runnable() {
						
						public void run() {
							
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							isCanClick = true;
							
						}
					}).start();
				}
				
			}
		};
		mLeftButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_button.png")));
		// Placed to the left of the right button, with a 10 px gap between them.
		mLeftButton.setPosition(mRightButton.getX() - mRightButton.getWidth()
				- 10, 27);
		attachChild(mLeftButton);
		registerTouchArea(mLeftButton);

		// Types 4, 5, 6, 7, 10 and 11 drop the left button, unregistering its touch area before
		// detaching it. A type outside 2 to 11 keeps both buttons without labels.
		switch (mail.getType()) {
		case 2:
			mLeftButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, 
					International.getString(R.string.delete)));
			mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.return_visit)));
			break;
		case 3:
			mLeftButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.delete)));
			mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.fight_back)));
			break;
		case 4:
			unRegisterTouchArea(mLeftButton);
			mLeftButton.detachSelf();
			mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.delete)));
			break;
		case 5:
			unRegisterTouchArea(mLeftButton);
			mLeftButton.detachSelf();
			mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.delete)));
			break;
		case 6:
			unRegisterTouchArea(mLeftButton);
			mLeftButton.detachSelf();
			mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.delete)));
			break;
		case 7:
			unRegisterTouchArea(mLeftButton);
			mLeftButton.detachSelf();
			// Read type 1 marks an unclaimed gift; changeGiftButtonToDelete later changes the
			// label and the read type together.
			if (mail.getReadType() == 1) {
				mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
						International.getString(R.string.get_gift)));
			} else {
				mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
						International.getString(R.string.delete)));
			}
			break;
		case 8:
			mLeftButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.delete)));
			mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.armory_checkinfo)));
			break;
		case 9:
			mLeftButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.delete)));
			mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.armory_checkinfo)));
			break;
		case 10:
			unRegisterTouchArea(mLeftButton);
			mLeftButton.detachSelf();
			mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.go_to_check)));
			break;
		case 11:
			unRegisterTouchArea(mLeftButton);
			mLeftButton.detachSelf();
			mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,	
					International.getString(R.string.delete)));
			break;
		}
	}

	private void leftButtonClicked() {
		MailUtil.deleteDynamic(mail);
	}

	private void rightButtonClicked() {
		switch (mail.getType()) {
		case 2:
			// For a visit, the mail is deleted before the friend's home is requested, whereas type
			// 10 requests first and deletes afterwards.
			MailUtil.deleteDynamic(mail);
			FriendHomeRequest.requestFriendHome(mFriendPlayer,mail);
			break;
		case 3:
			fightFriend();
			break;
		case 4:
			MailUtil.deleteDynamic(mail);
			break;
		case 5:
			MailUtil.deleteDynamic(mail);
			break;
		case 6:
			MailUtil.deleteMoneyDynamic(mail);
			break;
		case 7:
			// An unclaimed gift is claimed. Once read type is no longer 1, the mail is removed
			// from the email database and delete_dynamic_in_list is dispatched with it.
			if (mail.getReadType() == 1) {
				MailUtil.getGiftButtonClicked(mail);
			} else {
				GameContext.getEmailDatabase().deleteDynamic(mail);
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.delete_dynamic_in_list, mail);
			}
			break;
		case 8:
			// Types 8 and 9 delete and then navigate on a new thread, so the click handler returns
			// at once.
			new Thread(new Runnable() {
					
					public void run() {
					MailUtil.deleteDynamic(mail);
					MailUtil.clickToArmoryScene(mail);
					}
			}).start();
			break;
		case 9:
			new Thread(new Runnable() {
				
				public void run() {
					MailUtil.deleteDynamic(mail);
					MailUtil.clickToSelfMapScene();
				}
	    		}).start();
			break;
		case 10:
			FriendHomeRequest.requestFriendHome(mFriendPlayer,mail);
			MailUtil.deleteDynamic(mail);
			break;
		case 11:
			MailUtil.deleteDynamic(mail);
			break;
		}
	}

	private void friendCardClicked() {
	}

	/**
	 * Blocks the calling thread on a zero-permit semaphore until onSendFailed, onResponseReceived
	 * or the NotConnectedException handler releases it; each of these paths releases once.
	 */
	private void fightFriend() {
		
		final LRSGClient client = GameContext.getClient();
		// The offline check comes first, so no request is built and nothing waits.
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法战斗!");
			return;
		}
		
		// 判断是否可以和该玩家战斗
		final Semaphore semaphore=new Semaphore(0);
		Request request = RequestFactory
				.createRequest(CommandID.get_if_can_fight);
		// Field 10 carries the friend's user ID narrowed to int, and the reply returns its verdict
		// in the same field ID.
		request.addField(new Field((byte) 10, (int)mFriendPlayer.getUser().getID()));

		request.Callback = new Request.Callback() {
			
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("获取好友信息失败！");
				semaphore.release();
			}
			
			public void onResponseReceived(Transaction transaction) {
				
				Response response = transaction.response();
				byte responseCode = response.getField(FieldType.ResponseCode).getByte();
				// A nonzero response code counts as failure. With code 0, verdict 1, 2 or 3 shows
				// its refusal toast, and any other verdict starts the fight, passing this mail and
				// the mail scene.
				if(responseCode==0)
				{
					byte result=response.getByteFieldValue((byte)10);
					if(result==1)
					{
						GameContext.toast("一天内每个好友只能战斗一次哦！");
					}
					else if(result==2)
					{
						GameContext.toast("非双向好友不可比武！");
					}
					else if(result==3)
					{
						GameContext.toast(International.getString(R.string.the_most_friends_can_fight,10));
					}
					else
						GameContext.mLrsgProcedure.fightFriend(mFriendPlayer, false,mail,GameContext.getMailScene());
				}
				else GameContext.toast("获取好友信息失败！");
				semaphore.release();
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			semaphore.release();
		}
		try {	
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}
	
	private String getMessageText() {
		// Placeholder used when the sender is not in the friends database.
		String name = "XXX";
		String messageText = "";
		if(mFriendPlayer!=null) name = mFriendPlayer.getUser().getNickName();
		// Types 2 to 5 fill a localized template with the sender's name, and types 6 to 11 show
		// the mail's own content. Any other type leaves the text empty.
		switch (mail.getType()) {
		case 2:
			messageText = International.getString(R.string.friend_visit_you,name);
			break;
		case 3:
			messageText = International.getString(R.string.win_in_fight,name);
			break;
		case 4:
			messageText = International.getString(R.string.lose_in_fight,name);
			break;
		case 5:
			messageText = International.getString(R.string.win_in_fight,name);
			break;
		case 6:
			messageText = mail.getContent();
			break;
		case 7:
			messageText = mail.getContent();
			break;
		case 8:
			messageText = mail.getContent();
			break;
		case 9:
		case 10:
			messageText = mail.getContent();
			break;
		case 11:
			messageText = mail.getContent();
			break;
		}
		// When StringUtil measures 30 or more, one newline is inserted at the string index that
		// StringUtil maps position 30 to. The split happens only once, so longer text stays on two
		// lines.
		if (StringUtil.getStringLength(messageText) >= 30) {
			int index = StringUtil.getIndexFromChineseIndex(30,messageText);
			messageText = messageText.substring(0, index) + "\n"
					+ messageText.substring(index,messageText.length());
		}
		return messageText;
	}

	public void changeGiftButtonToDelete() {
		mRightButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,
				International.getString(R.string.delete)));
		// Read type 0 makes the next right-button click take type 7's delete branch instead of
		// claiming the gift again.
		mail.setReadType((byte) 0);
	}
}
