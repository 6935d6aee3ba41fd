/*
 * Builds one row of a mail-request list, showing the sender's card, the time, a message and action
 * buttons chosen by the mail's type. Type 0 shows an accept button and an ignore button that asks
 * for confirmation first, while type 1 shows a delete button. Each network action sends a request
 * through the shared client and blocks on a semaphore until a callback or a send exception
 * releases it. A successful response starts a worker thread that updates the local email and
 * friends databases and dispatches game events, so the owning list can drop this row.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.friends.FriendInfoDialog;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.game.util.StringUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.nio.ByteBuffer;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * Fixed 727x91 row; every child is placed in absolute coordinates inside that box.
 */
public class MailRequestListItem extends AndviewContainer{
	private FriendPlayer  mFriendPlayer ;
	private LRSGMail mail ;
	private AnimButton mButton ; 
	/**
	 * Click guard for the main button: cleared on click and set back by a helper thread about one
	 * second later.
	 */
	private boolean isCanClick = true ;
	
	/**
	 * Runs initInfo before initButton, so mFriendPlayer is already looked up when the button and
	 * dialog code use it.
	 */
	public MailRequestListItem(LRSGMail mail) {
		super(727, 91);
		this.mail = mail ;
		initInfo();
		initButton();
	}
	
	public LRSGMail getMail(){
		return mail ;
	}
	
	private void initInfo(){
		// The lookup may return null, and later code falls back to a literal nickname when it
		// does.
		mFriendPlayer = GameContext.getFriendsDatabase().getFriendPlayer((int)mail.getUserID()) ;
		FriendCardInMailSystem  senderCard = new FriendCardInMailSystem(90, 91, mFriendPlayer);
		attachChild(senderCard);
		senderCard.setTouchEventListener(new TouchEventListener() {
			
			@Override
			public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY, AndView pAndView) {
				boolean isSuccess = false ;
				// The card reacts only on ACTION_UP and consumes only that event, so down and move
				// events pass on.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					isSuccess = true ;
					friendCardClicked();
				}
				
				return isSuccess;
			}
		});
        // Registering the touch area is what routes touches to the listener above; attaching the
        // card only draws it.
        registerTouchArea(senderCard);
               
        // The two 480-wide lines at y 27 and y 86 frame the message text, which starts at y 29
        // just under the first line.
        Sprite   lineSprite01 = new Sprite(97, 27, GameContext.getResourceFacade().getTextureRegion("whitegray3_line.png"));
        lineSprite01.setSize(480, 2);
        attachChild(lineSprite01);
        
        Sprite   lineSprite02 = new Sprite(97, 86, GameContext.getResourceFacade().getTextureRegion("whitegray3_line.png"));
        lineSprite02.setSize(480, 2);
        attachChild(lineSprite02);
        
        Text  timeText = new Text(100, 1, ResourceFacade.font_white_22, 
        		International.getString(R.string.time) + ":" + mail.getTimeForString()) ;
        attachChild(timeText);
        
        Text  messageText = new Text(101, 29, ResourceFacade.font_white_22, getMessageText()); 
        attachChild(messageText);
	}
	
	private void initButton(){
		mButton = new AnimButton(127, 50) {
			
			@Override
			protected void onClick(AndButton3 pButton) {
				// A second tap within the guard window is ignored, so one tap cannot send the same
				// request twice.
				if(isCanClick){
					isCanClick = false ;
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					// Type 1 deletes the notice; every other type goes to acceptRequest, including
					// types that keep the default label.
					if(mail.getType() == 1){
						deleteInfo();
					}else{
						acceptRequest();
					}
					// This thread is started only after deleteInfo or acceptRequest returns, and
					// those calls block until their callback runs, so the one-second window counts
					// from the end of the request.
					new Thread(
							new Runnable() {
								
								@Override
								public void run() {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									} 
									isCanClick = true ;
								}
							}
							).start();
				}
			}
		};
		
		mButton.setNormalBg(new Sprite(0,0 ,GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		
		// Default label, kept for any type other than 0 or 1.
		String buttonString = "接受" ;
		
		switch (mail.getType()) {
		case 0:
			buttonString = International.getString(R.string.accept);
			break;
			
		case 1 :
			buttonString = International.getString(R.string.delete);
			break ;
		default:
			break;
		}
		
		mButton.setPosition(600, 27);
		mButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, buttonString));
		attachChild(mButton);
		registerTouchArea(mButton);
		//添加忽略按钮
		
		if (mail.getType() == 0) {
			// Only type 0 gets an ignore button; it goes through a confirmation dialog instead of
			// the click guard.
			AnimButton ignoreButton = new AnimButton(127,
					50) {

				@Override
				protected void onClick(AndButton3 pButton) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					LRSGDialog  mDialog = new LRSGDialog(International.getString(R.string.ignore_request),
							getIgnoreDialogContent(mail) ,
							International.getString(R.string.delete), true) ;
					mDialog.setListener(new LRSGDialog.DialogListener() {
						
						@Override
						public void onOkClicked() {
							// The ignore request is sent only if the user confirms; closing the
							// dialog any other way sends nothing.
							ignoreRequest();
							
						}
					});
					DialogQueue.enqueue(mDialog);

				}
			};
			ignoreButton.setNormalBg(new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion("jm_button.png")));
			String contentText = "忽略" ;
			// Placed 10 px left of the main button at the same y. For example, if getWidth()
			// returns 127, x is 600 - 127 - 10 = 463.
			ignoreButton.setPosition(mButton.getX()
					- ignoreButton.getWidth() - 10, 27);
			ignoreButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,contentText));
			attachChild(ignoreButton);
			registerTouchArea(ignoreButton);
		}
	}
	
	/**
	 * Picks the message by mail type and wraps it once; any other type gives an empty string.
	 */
	private String getMessageText(){
		// Used in the message when the sender is not in the friends database.
		String messageString = "XXX";
		String resultString = "";
		if(mFriendPlayer != null){
			messageString = mFriendPlayer.getUser().getNickName() ;
		}
		switch (mail.getType()) {
		case 1 : 
			resultString = International.getString(R.string.x_accept_your_friend_request,messageString);
			break;
		case 0 :
			resultString = International.getString(R.string.x_send_you_friend_request,messageString);
			break ;
		default:
			break;
		}
		// Wraps only once, at the index StringUtil maps from position 30, so very long messages
		// still end up on two lines only. A message that StringUtil measures at 40 is split into a
		// first line up to that index and a second line with the rest.
		if(StringUtil.getStringLength(resultString)>=30){
			int index = StringUtil.getIndexFromChineseIndex(30, resultString);
			resultString = resultString.substring(0, index) + "\n" + resultString.substring(index ,resultString.length());
		}
		return resultString ;
	}
	
	/**
	 * Opens the sender's profile centred on an 800x480 area. Only the add-friend callback does
	 * anything, and it calls acceptRequest directly, outside the main button's click guard.
	 */
	private void friendCardClicked(){
		//打开资料窗口
		FriendInfoDialog   dialog = new FriendInfoDialog(mFriendPlayer, GameContext.getEngine().getScene());
		dialog.setListener(new FriendInfoDialog.FriendInfoDialogListener() {
			
			@Override
			public void onVisitButtonClicked() {
			}
			
			@Override
			public void onFightButtonClicked() {
				
			}
			
			@Override
			public void onCloseButtonClicked() {
				
			}
			
			@Override
			public void onAddFriendButtonCliced() {
				acceptRequest();

			}
		});
		dialog.show(400 - dialog.getWidth() / 2, 240 - dialog.getHeight() / 2);
	}
	
	private void ignoreRequest(){
		final LRSGClient  client = GameContext.getClient();
		// Offline is checked before sending, so no request or semaphore is created when
		// disconnected.
		if(!client.isConnected()){
			GameContext.toast("离线状态下无法操作!");
			return ;
		}
		// Starts with zero permits, so the acquire below waits until one callback or the catch
		// block releases it.
		final  Semaphore  semaphore = new Semaphore(0);
		Request request = RequestFactory.createRequest(CommandID.handle_request);
		request.addField(new Field((byte)10 ,(int)mail.getUserID()));
		// Field 12 is 1 here and 0 in acceptRequest; the other fields of the two requests match.
		request.addField(new Field((byte)12 ,(byte)1));
		request.addField(new Field((byte)13 ,mail.getMailID()));
		
		// Field 11 carries the bytes of a one-character string, copied through a buffer sized to
		// exactly that length.
		byte [] tempBytes = ArrayUtil.getBytesFromString("a");
		ByteBuffer  mBuffer01 = ByteBuffer.allocate(tempBytes.length);
		mBuffer01.put(tempBytes);
		request.addField(new Field((byte)11 ,mBuffer01.array()));
		
		request.Callback = new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction t) {
				GameContext.toast("消息发送失败！");
				semaphore.release();
			}
			
			@Override
			public void onResponseReceived(Transaction t) {
				Response response = t.response();
                // Only response code 0 counts as success; any other code shows the failure toast
                // and leaves the local data unchanged.
                byte responseCode = response.getField(FieldType.ResponseCode).getByte();
                if (responseCode == 0)
                {
                	// Database and event work runs on its own thread, so the callback can release
                	// the semaphore without waiting for it.
                	new Thread(new Runnable() {
						
						@Override
						public void run() {
							GameContext.getEmailDatabase().deleteRequest(mail);
							//发送从列表中删除请求事件
			                GameContext.getGameEventDispatcher().dispatchEvent(
			                		GameEvent.delete_request_in_list, mail);
						}
					}).start();
                }
                else
                {
                	GameContext.toast("消息发送失败！");
                }
                // Released on both branches so the waiting caller always wakes after a response.
                semaphore.release();
			}
		};
		try {
			client.sendRequest(request);
		}catch(LRSGClient.NotConnectedException ex) {
            ex.printStackTrace();
            // Without this release the acquire below would wait forever, because no callback runs
            // when the send throws.
            semaphore.release();
        }
		try {
			// Blocks the calling thread until the request finishes. If interrupted, the method
			// returns at once without waiting for the response.
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	private void acceptRequest(){
		GameContext.toast("接受请求");
		final LRSGClient  client = GameContext.getClient();
		if(!client.isConnected()){
			GameContext.toast("离线状态下无法接受请求!");
			return ;
		}
		final  Semaphore  semaphore = new Semaphore(0);
		Request request = RequestFactory.createRequest(CommandID.handle_request);
		request.addField(new Field((byte)10 ,(int)mail.getUserID()));
		request.addField(new Field((byte)12 ,(byte)0));
		request.addField(new Field((byte)13 ,mail.getMailID()));
		
		byte [] tempBytes = ArrayUtil.getBytesFromString("a");
		ByteBuffer  mBuffer01 = ByteBuffer.allocate(tempBytes.length);
		mBuffer01.put(tempBytes);
		// The quest check runs before the request is sent, whatever the server later replies.
		QuestManager.getInstance().checkQuests(new String[]{"10","-1"});
		request.addField(new Field((byte)11 ,mBuffer01.array()));
		
		request.Callback = new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction t) {
				GameContext.toast("消息发送失败！");
				semaphore.release();
			}
			
			@Override
			public void onResponseReceived(Transaction t) {
				Response response = t.response();
                byte responseCode = response.getField(FieldType.ResponseCode).getByte();
                if (responseCode == 0)
                {
                	// Even with response code 0, a value of 0x02 in field 9 shows the friend-limit
                	// message with 50 and keeps the request in the database.
                	if( response.getField((byte)9).getByte() == 0x02)
                	{
                		GameContext.toast(International.getString(R.string.the_most_friends_you_can_have ,50));
                	}
                	else
                	{
                		new Thread(new Runnable() {
    						
    		                @Override
    						public void run() {
    							// Order: drop the request, mark the user with friend type 3, then
    							// dispatch add_friend with the player read again after that
    							// change, then the state refresh and the list removal.
    							GameContext.getEmailDatabase().deleteRequest(mail);
    							GameContext.getFriendsDatabase().setFriendType((int)mail.getUserID(), (byte)3);
    							//发送添加好友事件
                	            GameContext.getGameEventDispatcher().dispatchEvent(
                	            		GameEvent.add_friend,GameContext.getFriendsDatabase().getFriendPlayer((int)mail.getUserID()));
                	            //发送刷新好友状态事件
                	            GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_friend_state, (int)mail.getUserID() ,(byte)3);
                	            //发送从列表中删除请求事件
                                GameContext.getGameEventDispatcher().dispatchEvent(
                                		GameEvent.delete_request_in_list, mail);
                	            // Falls back to the same literal nickname as getMessageText when
                	            // the sender was not found at construction.
                	            GameContext.toast(International.getString(R.string.accept_friend_request_toast,mFriendPlayer != null ? mFriendPlayer.getUser().getNickName() : "XXX"));
    						}
    					}).start();
                	}
                	
                }
                else
                {
                	GameContext.toast("消息发送失败！");
                }
                semaphore.release();
			}
		};
		try {
			client.sendRequest(request);
		}catch(LRSGClient.NotConnectedException ex) {
            ex.printStackTrace();
            semaphore.release();
        }
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses a different command from the other two actions and sends only the mail ID, as field 10.
	 */
	private void deleteInfo(){
		GameContext.toast("删除");
		final LRSGClient  client = GameContext.getClient();
		if(!client.isConnected()){
			GameContext.toast("离线状态下无法操作!");
			return ;
		}
		final  Semaphore  semaphore = new Semaphore(0);
		Request request = RequestFactory.createRequest(CommandID.delete_request);
		request.addField(new Field((byte)10 ,mail.getMailID()));
		
		request.Callback = new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction t) {
				GameContext.toast("消息发送失败！");
				semaphore.release();
			}
			
			@Override
			public void onResponseReceived(Transaction t) {
				Response response = t.response();
                byte responseCode = response.getField(FieldType.ResponseCode).getByte();
                if (responseCode == 0)
                {
                	new Thread(new Runnable() {
						
						@Override
						public void run() {
							GameContext.getEmailDatabase().deleteRequest(mail);
							//发送从列表中删除请求事件
			                GameContext.getGameEventDispatcher().dispatchEvent(
			                		GameEvent.delete_request_in_list, mail);
			                // 提示删除成功
			                GameContext.toast(International.getString(R.string.delete_success));
						}
					}).start();
                }
                else
                {
                	GameContext.toast("消息发送失败！");
                }
                semaphore.release();
			}
		};
		try {
			client.sendRequest(request);
		}catch(LRSGClient.NotConnectedException ex) {
            ex.printStackTrace();
            semaphore.release();
        }
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the body of the ignore dialog inside a 433x289 box, with the time strip above the
	 * message box.
	 */
	private AndviewContainer getIgnoreDialogContent(LRSGMail mail){
		AndviewContainer  bg = new AndviewContainer(433,289);
		AndviewContainer  timeBg = UiTools.getBlackGrayRect(246, 30);
		AndviewContainer  contentBg = UiTools.getBlackGrayRect(395, 77);
		// Centres the 395-wide message box on x 216: 216 - 395 / 2 = 18.5, at y 108.
		contentBg.setPosition(216 - contentBg.getWidth() / 2, 108);
		// Puts the time strip at the same x, 5 px above the message box. With a height of 30, y is
		// 108 - 30 - 5 = 73.
		timeBg.setPosition(contentBg.getX() ,contentBg.getY() - timeBg.getHeight() - 5);
		Text   timeText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.time) + ":" + mail.getTimeForString());
		// Centres the time text vertically inside its strip, 5 px in from the left edge.
		timeText.setPosition(5, timeBg.getHeight() / 2 - timeText.getHeight() / 2);
		timeBg.attachChild(timeText);
		// Reuses getMessageText, so the dialog shows the same wrapped message as the row.
		Text  messageText = new Text(10, 5, ResourceFacade.font_white_22, getMessageText()); 
		contentBg.attachChild(messageText);
		bg.attachChild(timeBg);
		bg.attachChild(contentBg);
		return bg ;
	}

}
