package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingSprite;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.friends.FriendsListSprite;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.mail.LRSGMail;
import com.valmetor.game.uc.mail.MailScene;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.ui.TaskStrategyDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class HomeScene extends AbstractHomeScene implements GameEventListener, BuildingUpdateSuccess.BuildingUpdateSucessListener {
	public AndviewContainer helpFriendsInfo;
	public AndviewContainer fightFriendsInfo;
	private FriendsListSprite mFriendsListSprite;
	@Override
	AndviewContainer.TouchEventListener getAvatarTouchListener() {
		return new AndviewContainer.TouchEventListener() {
			@Override
			public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY, AndView pAndroidView) {
				// Only ACTION_UP is handled; other actions return false and are not consumed.
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_AVATAR);
					// Below level 3 the touch is consumed and only a toast is shown.
					if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 3) {
						GameContext.toast("【出阵查看】3级开放。");
						return true;
					}
					GameContext.syncAssistants();
					GuideSystem.getInstance().update();
					// The avatar scene is built once, on a worker thread, behind the loading view.
					// Later taps reuse it and point its back scene at whatever scene is current.
					if (GameContext.mAvatarInfoScene == null) {
						UiTools.showLoadingView(true);
						new Thread(new Runnable() {
							public void run() {
								AvatarInfoScene assistanceScene = new AvatarInfoScene(HomeScene.this);
								GameContext.setAvatarInfoScene(assistanceScene);
								UiTools.showLoadingView(false);
								GameContext.setCurrentScene(assistanceScene);
							}
						}).start();
					} else {
						GameContext.mAvatarInfoScene.setBackScene(GameContext.getEngine().getScene());
						GameContext.setCurrentScene(GameContext.mAvatarInfoScene);
					}
					return true;
				}
				return false;
			}};
	}

	@Override
	BuildingSprite createBuildingSprite(BuildingType type) {
		return new BuildingSprite(BuildingFacade.getInstance().getBuilding(type), buildingSizes.get(type)[0], buildingSizes.get(type)[1]);
	}
	
	/**
	 * Reuses the cached mail scene, sets its back scene to this scene each time, and opens the
	 * first tab.
	 */
	private void onEnterEmailSystem(){
		MailScene mailSence=GameContext.getMailScene();
		if(mailSence==null){
			mailSence = new MailScene(this);
			GameContext.setMailScene(mailSence);
		}
		mailSence.setBackScene(this);
		GameContext.setCurrentScene(mailSence);
		mailSence.showTab(0);
	}

	@Override
	void doBtnEmailClick() {
		if (GameContext.getClient().isConnected()) {
			UiTools.showLoadingView(true);
			Request request = RequestFactory.createRequest(CommandID.request_all_email);
			// Field 6 carries the latest mail time from the local mail database.
			request.addField(new Field((byte) 6, GameContext.getEmailDatabase().getLastestTime()));
			request.Callback = new Request.Callback(){

				@Override
				public void onSendFailed(Transaction tx) {
					GameContext.toast("获取邮件列表失败！");
					UiTools.showLoadingView(false);
				}

				@Override
				public void onResponseReceived(Transaction tx) {
					Response response = tx.getResponse();
					byte rc = response.getField(FieldType.ResponseCode).getByte();
					if (rc == 0) {
						long startTime=System.currentTimeMillis();
						ArrayList<Integer> ilist=new ArrayList<Integer>();
						// Each field 105 is read in a fixed order: user id, content, type, state,
						// then create time and mail id. The reads must match the sender's byte
						// layout or every later value shifts.
						ArrayList<Field> re=response.getFields((byte) 105);
						for(Field f:re){
							ByteStreamReader bsr=new ByteStreamReader(f.getValue());
							int userId=bsr.getInt();
							String content=bsr.getString();
							byte type=bsr.getByte();
							byte state=bsr.getByte();
							// The time arrives as seconds in an int but is held as a long, so the
							// later multiply by 1000 is done in long; 2,000,000,000 s becomes
							// 2,000,000,000,000 ms instead of wrapping as an int would.
							long createTime=bsr.getInt();
							int mailID=bsr.getInt();
							// A server type of 1 is stored as local type 0; any other value is
							// stored as 1.
							LRSGMail mail=new LRSGMail(mailID,userId,"",content,(byte)0,(byte)1,createTime*1000,type==1?(byte)0:(byte)1);
							GameContext.getEmailDatabase().setIfHaveNewMail((byte) 1, true);
							GameContext.getEmailDatabase().saveMailById(mail);
							// Senders without a friend record are collected once each for a detail
							// lookup. Known friends instead get their friend type updated from the
							// state byte.
							if(!GameContext.getFriendsDatabase().checkFriend(userId)){
								if(!ilist.contains(userId)){
									ilist.add(userId);
								}
							}else{
								GameContext.getFriendsDatabase().setFriendType(userId, state);
							}
						}
						// Field 106 records carry an extra string only for types 5, 8, 9, 10 and
						// 11, read after the time. Unlisted types keep type 2 and an empty
						// message.
						ArrayList<Field> dynamic=response.getFields((byte) 106);
						for(Field f:dynamic){
							ByteStreamReader bsr=new ByteStreamReader(f.getValue());
							int mailID=bsr.getInt();
							int userId=bsr.getInt();
							byte type=bsr.getByte();
							long createTime=bsr.getInt();
							String message="";
							byte mailDynamicType=2;
							// map the server's dynamic type to the local mail type; some types carry a text
							switch(type){
							case 0:
								mailDynamicType=2;
								break;
							case 1:
								mailDynamicType=3;
								break;
							case 2:
							case 4:
								mailDynamicType=4;
								break;
							case 3:
								mailDynamicType=5;
								break;
							case 5:
								mailDynamicType=7;
								message=bsr.getString();
								break;
							case 8:
								message=bsr.getString();
								mailDynamicType=8;
								break;
							case 9:
								message=bsr.getString();
								mailDynamicType=9;
								break;
							case 10:
								message=bsr.getString();
								mailDynamicType=10;
								break;
							case 11:
								message=bsr.getString();
								mailDynamicType=11;
								break;
							}
							AndLog.d("Recevier", "message="+message);
							LRSGMail mail=new LRSGMail(mailID,userId,"",message,(byte)0,(byte)1,createTime*1000,mailDynamicType);
							GameContext.getEmailDatabase().setIfHaveNewMail((byte) 0, true);
							GameContext.getEmailDatabase().saveMailById(mail);
							if(!GameContext.getFriendsDatabase().checkFriend(userId)){
								if(!ilist.contains(userId)){
									ilist.add(userId);
								}
							}
						}
						// Field 107 records are payment notices. They always use sender id 8000,
						// and their text is formatted from the two amounts.
						ArrayList<Field> money=response.getFields((byte) 107);
						for(Field f:money){
							ByteStreamReader bsr=new ByteStreamReader(f.getValue());
							int mailID=bsr.getInt();
							int RMB=bsr.getInt();
							int money_=bsr.getInt();
							long createTime=bsr.getInt();
							byte mailDynamicType=6;
							String message=International.getString(R.string.get_money_by_RMB,RMB,money_);
							LRSGMail mail=new LRSGMail(mailID,8000,"",message,(byte)0,(byte)1,createTime*1000,mailDynamicType);
							GameContext.getEmailDatabase().setIfHaveNewMail((byte) 0, true);
							GameContext.getEmailDatabase().saveMailById(mail);
						}
						// The fixed sender 8000 is queued for lookup once, and only if at least
						// one payment notice arrived.
						if(money.size()>0){
							if(!GameContext.getFriendsDatabase().checkFriend(8000)){
								if(!ilist.contains(8000)){
									ilist.add(8000);
									}
								}
						}
						// Stored request and dynamic mails are also checked, so older mails whose
						// sender has no friend record get looked up too.
						ArrayList<LRSGMail> request=GameContext.getEmailDatabase().getRequestMails();
						for(LRSGMail m:request){
							if(!GameContext.getFriendsDatabase().checkFriend((int)m.getUserID())){
								if(!ilist.contains((int)m.getUserID())){
									ilist.add((int)m.getUserID());
								}
							}
						}
						ArrayList<LRSGMail> dynamic_=GameContext.getEmailDatabase().getDynamicMails();
						for(LRSGMail m:dynamic_){
							if(!GameContext.getFriendsDatabase().checkFriend((int)m.getUserID())){
								if(!ilist.contains((int)m.getUserID())){
									ilist.add((int)m.getUserID());
								}
							}
						}
						// With unknown senders, the mail scene is opened from the lookup callback;
						// otherwise it opens here. Both paths hide the loading view.
						if(ilist.size()>0){
							for(int i=0;i<ilist.size();i++){
								AndLog.d("MailXXX", ""+String.valueOf(ilist.get(i)));
							}
							requestFriendPlayerWithUids(ilist);
						}else{
							UiTools.showLoadingView(false);
							onEnterEmailSystem();
						}
						long currentTime=System.currentTimeMillis();
						AndLog.d("ConfigTableFacade", "客户端邮件数据时间:"+String.valueOf(currentTime-startTime));
					}
					
				}
				
			};
			try {
				GameContext.getClient().sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}
	/**
	 * 请求邮件玩家详细信息
	 */
	private void requestFriendPlayerWithUids(ArrayList<Integer> uids){
		// One request is sent with one 4-byte field 6 per user id; 3 ids give 3 fields. The mail
		// scene opens even when no player comes back, with a toast.
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.request_search_players);
		//遍历所有UID，查找对应玩家
		for (Integer userId : uids) {
			ByteBuffer uidBuffer = ByteBuffer.allocate(4);
			uidBuffer.put(ArrayUtil.getBytesFromInt(userId));
			request.addField(new Field((byte) 6, uidBuffer.array()));
		}
		request.Callback = new Request.Callback(){

			@Override
			public void onSendFailed(Transaction tx) {
				UiTools.showLoadingView(false);
				GameContext.toast("获取邮件详细信息失败！");
			}

			@Override
			public void onResponseReceived(Transaction tx) {
				Response response = tx.response();
				byte rc = response.getField(FieldType.ResponseCode).getByte();
				if (rc == 0) {
					ArrayList<FriendPlayer> players = GameContext.getFriendsDatabase().getFriendsFromResponse(response);
					if(players.size()>=1){
						for(int i=0;i<players.size();i++){
							GameContext.getFriendsDatabase().saveFriend(players.get(i));
						}
						onEnterEmailSystem();
						UiTools.showLoadingView(false);
					}else{
						onEnterEmailSystem();
						UiTools.showLoadingView(false);
						GameContext.toast("获取邮件详细信息失败！");
					}
				}
				
			}
			
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
		}
	}
	@Override
	void doScreenCaptureClick() {
		GameContext.toast("此功能暂未开放。");
	}
	public FriendsListSprite getFriendsListSprite(){
		return mFriendsListSprite;
	}
	@Override
	void doFriendsIconClick() {
		if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 11) {
			GameContext.toast("【好友】玩法11级开放");
		} else {
			// Detaching is deferred to the engine update thread so the entity tree is not changed
			// while it is being updated or drawn.
			if(helpFriendsInfo!=null){
				GameContext.getEngine().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
						helpFriendsInfo.detachSelf();
					}
					
				});
			}
			if(fightFriendsInfo!=null){
				GameContext.getEngine().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
						fightFriendsInfo.detachSelf();
					}
					
				});
			}
			if (GameContext.getClient().isConnected()) {
				// Friend icon clicks stay blocked until the friends list is shown or the network
				// dialog appears.
				GameContext.isCanClickFriendIcon = false;
				mFriendsListSprite = GameContext.getFriendsListSprite();
				
				// The first open loads friend data on a worker thread before the escort states.
				// Later opens only refresh the escort states.
				if (mFriendsListSprite == null) {
					UiTools.showLoadingView(true);
					new Thread(new Runnable(){
						@Override
						public void run() {
							GameContext.mLrsgProcedure.getFriendsData((byte) 4);
							GameContext.mLrsgProcedure.requestFriendsEscortStates(true, true);
						}	
					}).start();
				} else {
					UiTools.showLoadingView(true);
					GameContext.mLrsgProcedure.requestFriendsEscortStates(true, true);
				}
			} else {
				GameContext.isCanClickFriendIcon = true;
				GameContext.showNetWorkConnectionDialog();
			}
		}
	}
	
	/**
	 * The first call creates and shows the list. Later calls back out of the online list if it is
	 * open, rebind the list to this scene, refresh it and show it.
	 */
	private void callBackFriendIconClick(){
		//没有第一次加载过好友不在线列表
			if (mFriendsListSprite == null) {
				mFriendsListSprite = new FriendsListSprite(this);
				GameContext.setFriendsListSprite(mFriendsListSprite);
				UiTools.showLoadingView(false);
				mFriendsListSprite.show();
				GameContext.isCanClickFriendIcon = true;
			} else {
				//如果已经在线玩家列表出来啦
				if (mFriendsListSprite.getFriendsShow()) {
					mFriendsListSprite.back(false);
					mFriendsListSprite.setFriendsShow(false);
				}
				mFriendsListSprite.setGameScene(this);
				mFriendsListSprite.refreshFriendThumbnailRob();
				//如果有第一次加载过好友不在线列表
				mFriendsListSprite.show();
				mFriendsListSprite.setFriendsShow(true);
				GameContext.isCanClickFriendIcon = true;
				UiTools.showLoadingView(false);
			}
	}
	
	private void onEnterTaskSystem(){
		noTouchTime1 = System.currentTimeMillis();
		TaskStrategyDialog.getInstance().show();
		
	}

	@Override
	public void doTaskIconClick() {
		onEnterTaskSystem();
	}

	@Override
	public void onDialogShow() {
		
	}

	@Override
	public void onDialogClose() {
		
	}

}
