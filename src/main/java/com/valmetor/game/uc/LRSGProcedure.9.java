package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.escort.EscortMapPlayer;
import com.valmetor.game.uc.escort.EscortPlayerRecord;
import com.valmetor.game.uc.escort.FriendMapScene;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.FriendsDatabase;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

public class LRSGProcedure {
	
	// Each field holds: uid (int), escort state (byte), armory rank (int), vip grade (int)
	private void getFriendEscortState(Response response)
	{
		ArrayList<Field> playerList = response.getFields((byte) 10);
		FriendsDatabase mDatabase=GameContext.getFriendsDatabase();
		ArrayList<FriendPlayer> mFriendPlayers = mDatabase.getFriends();
		if(mFriendPlayers!=null)
		{
			AndLog.d("LRSGProcedure", "mFriendPlayers.size()="+mFriendPlayers.size());
			AndLog.d("LRSGProcedure","playerList.size()="+playerList.size());
			// Entries are applied only when the server returns exactly one entry per local friend.
			// On any count mismatch nothing is updated, and the earlier escort, rank and VIP
			// values stay in GameContext. Each entry is keyed by the uid it carries, not by its
			// position.
			if(mFriendPlayers.size()==playerList.size())
			{
				for (int i = 0; i < playerList.size(); i++) {
					ByteStreamReader reader = new ByteStreamReader(playerList
							.get(i).getValue());
					int userid = reader.getInt();
					byte isEscort = reader.getByte();
					int rank = reader.getInt();
					int vipGrade=reader.getInt();
					AndLog.d("LRSGProcedure","Vipgrade:"+vipGrade);
					AndLog.d("LRSG", "排行榜名次" + rank);
					GameContext.mFriendEscortState.put(userid, isEscort);
					GameContext.setFriendArmoryRank(userid,rank);
					GameContext.setFriendVipGrade(userid, vipGrade);
				}
			}
		}
	}
	
	/**
	 * 获取护送各项开启条件，0：关闭，1：开启
	 * 
	 * @return list
	 */
	public ArrayList<Integer> getEscortPlayerIsOpen() {
		ArrayList<Integer> playerOpenState = new ArrayList<Integer>();
		// Each add(index, …) appends at the next free position, so the order 0..6 must be kept.
		// Inserting at a later index first would throw IndexOutOfBoundsException. Index 0 is
		// always 1, and index 1 carries mPlaceInArmoryWithHundred truncated to int.
		playerOpenState.add(0, 1);
		AndLog.d("LRSGProcedure",
				"GameContext.mPlaceInArmoryWithHundred="
						+ GameContext.mPlaceInArmoryWithHundred);
		playerOpenState.add(1, (int) GameContext.mPlaceInArmoryWithHundred);
		AndLog.d("LRSGProcedure",
				"GameContext.getUserAttribDatabase().getAttrib(Attrib.level)="
						+ GameContext.getUserAttribDatabase().getAttrib(
								Player.Attrib.level));
		if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 50) {
			playerOpenState.add(2, 1);
		} else {
			playerOpenState.add(2, 0);
		}
		AndLog.d(
				"LRSGProcedure",
				"GameContext.getStageInfoDatabase().getLastestOpenChapter()="
						+ GameContext.getStageInfoDatabase()
								.getLastestOpenChapter());
		if (GameContext.getStageInfoDatabase().getLastestOpenChapter() >= 5) {
			playerOpenState.add(3, 1);
		} else {
			playerOpenState.add(3, 0);
		}
		if (GameContext.mLeiJiRMB >= 100) {
			playerOpenState.add(4, 1);
		} else {
			playerOpenState.add(4, 0);
		}
		// Set only when all four buildings are at level 3 or higher. One building at level 2 gives
		// 0.
		if (BuildingFacade.getInstance()
				.getBuilding(BuildingType.bank).getCurrentLevel() >= 3
				&& BuildingFacade.getInstance()
						.getBuilding(BuildingType.barrack).getCurrentLevel() >= 3
				&& BuildingFacade.getInstance()
				.getBuilding(BuildingType.peachGarden).getCurrentLevel() >= 3
				&& BuildingFacade.getInstance()
						.getBuilding(BuildingType.farm).getCurrentLevel() >= 3) {
			playerOpenState.add(5, 1);
		} else {
			playerOpenState.add(5, 0);
		}
		AndLog.d("LRSGProcedure", "getFriendSize="+GameContext.getFriendsDatabase().getFriends().size());
		// Strictly more than 30 friends is needed, so exactly 30 gives 0.
		if (GameContext.getFriendsDatabase().getFriends().size()>30) {
			playerOpenState.add(6, 1);
		} else {
			playerOpenState.add(6, 0);
		}
		return playerOpenState;
	}

	private HashMap<Integer, Byte> getOpenTents() {
		HashMap<Integer, Byte> mOpen = new HashMap<Integer, Byte>();
		// Keys 1..7 map to a tent open flag of 1 or 0. Tents 1, 2 and 5 are fixed regardless of
		// player state.
		mOpen.put(1, (byte) 1);
		mOpen.put(2, (byte) 0);
		if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 30) {
			mOpen.put(3, (byte) 1);
		} else {
			mOpen.put(3, (byte) 0);
		}
		AndLog.d(
				"LRSGProcedure",
				"chapter="
						+ GameContext.getStageInfoDatabase().getChapterIsOpened(
								4));
		// Tent 4 stays closed while the server stage load state is 0, even if chapter 4 is opened.
		if (GameConfigs.getLoadStageFromServerState() == 0) {
			mOpen.put(4, (byte) 0);
		} else {
			if (GameContext.getStageInfoDatabase().getChapterIsOpened(4)) {
				mOpen.put(4, (byte) 1);
			} else {
				mOpen.put(4, (byte) 0);
			}
		}
		mOpen.put(5, (byte) 0);
		AndLog.d(
				"LRSGProcedure",
				"bank level="
						+ BuildingFacade.getInstance().getBuilding(
								BuildingType.bank).getCurrentLevel());
		AndLog.d(
				"LRSGProcedure",
				"peachGarden level="
						+ BuildingFacade.getInstance().getBuilding(
						BuildingType.peachGarden).getCurrentLevel());
		AndLog.d(
				"LRSGProcedure",
				"barrack level="
						+ BuildingFacade.getInstance().getBuilding(
								BuildingType.barrack).getCurrentLevel());
		AndLog.d(
				"LRSGProcedure",
				"farm level="
						+ BuildingFacade.getInstance().getBuilding(
								BuildingType.farm).getCurrentLevel());
		// Level thresholds: tent 3 opens at 30, tent 7 at 50 and tent 6 at 70.
		if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 70) {
			mOpen.put(6, (byte) 1);
		} else {
			mOpen.put(6, (byte) 0);
		}
		if (GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) >= 50) {
			mOpen.put(7, (byte) 1);
		} else {
			mOpen.put(7, (byte) 0);
		}
		return mOpen;
	}

	public Request createEscortMapRequest(Request request) {
		HashMap<Integer, Byte> mOpen = getOpenTents();
		if (mOpen != null && mOpen.size() > 0) {
			// Walks keys 1..size(), so getOpenTents must keep its keys contiguous from 1. A gap
			// would make mOpen.get(i) return null and fail on unboxing.
			for (int i = 1; i <=  mOpen.size(); i++) {
				// Tents 2, 4 and 5 are always sent, 2 and 5 with flag 0 and 4 with its computed
				// flag. Other tents are sent only when open. Each field is two bytes, [tent id,
				// flag]. With level 55, chapter 4 opened and a nonzero server stage state, the
				// fields are [1,1] [2,0] [3,1] [4,1] [5,0] [7,1], and tent 6 is left out.
				if (i == 2 || i == 4||i == 5) {
					if(i == 4){
						ByteBuffer mBuffer = ByteBuffer.allocate(2);
						mBuffer.put((byte)i);
						mBuffer.put((byte)mOpen.get(i).byteValue());
						byte[] ss = mBuffer.array(); 
						for(int j=0;j<ss.length;j++){
							AndLog.d("LRSGProcedure", "i="+i+",index="+j+",ss[index]="+ss[j]);
						}
						request.addField(new Field((byte) 10,
								mBuffer.array()));
					}else{
						ByteBuffer mBuffer = ByteBuffer.allocate(2);
						mBuffer.put((byte)i);
						mBuffer.put((byte)0);
						byte[] ss = mBuffer.array(); 
						for(int j=0;j<ss.length;j++){
							AndLog.d("LRSGProcedure", "i="+i+",index="+j+",ss[index]="+ss[j]);
						}
						request.addField(new Field((byte) 10,
								mBuffer.array()));
					}
				} else {
					if (mOpen.get(i)==(byte)1) {
						ByteBuffer mBuffer = ByteBuffer.allocate(2);
						mBuffer.put((byte)i);
						mBuffer.put((byte)1);
						byte[] ss = mBuffer.array(); 
						for(int j=0;j<ss.length;j++){
							AndLog.d("LRSGProcedure", "i="+(i+1)+",index="+j+",ss[index]="+ss[j]);
						}
						request.addField(new Field((byte) 10,
								mBuffer.array()));
					}
				}
			}
		}
		return request;
	}
	public void requestEscortMap() {
		final LRSGClient client = GameContext.getClient();
		// The calling thread blocks on this semaphore until a callback releases it. Every callback
		// branch releases it exactly once.
		final Semaphore semaphore = new Semaphore(0);
		Request mrequest = RequestFactory.createRequest(
				CommandID.escort_get_map_info);
		final Request request = createEscortMapRequest(mrequest);
		request.setStateObject(false);
		request.Callback =new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.i("LRSGProcedure", "获取游戏信息失败!onSendFailed()");
				GameContext.toast("请求护送界面数据失败！");
				UiTools.showLoadingView(false);
				semaphore.release();
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					final ArrayList<EscortMapPlayer> escortMapPlayers = getEscortInfos(response);
					AndLog.d("LRSGProcedure", "escortMapPlayers size="
							+ escortMapPlayers.size());
					final ArrayList<EscortPlayerRecord> escortPlayerRecords = getEscortRecord(response);
					AndLog.d("LRSGProcedure", "escortPlayerRecords size="
							+ escortPlayerRecords.size());
					// The stored self escort data is replaced only when at least one player comes
					// back. An empty result keeps the previous map and records.
					if (escortMapPlayers != null && escortMapPlayers.size() > 0) {
						// Orders players by ascending tent ID, using the sign of the difference.
						Collections.sort(escortMapPlayers, new Comparator<EscortMapPlayer>() {
							@Override
							public int compare(EscortMapPlayer lhs,
									EscortMapPlayer rhs) {
								int place = lhs.getTentID()-rhs.getTentID();
								if (place > 0) {
									return 1;
								} else if (place < 0) {
									return -1;
								} else {
									return 0;
								}
							}
						});
						GameContext.mSelfEscortDatas
								.setEscortMapPlayer(escortMapPlayers);
						GameContext.mSelfEscortDatas
								.setEscortPlayerRecords(escortPlayerRecords);
					}
					semaphore.release();
				} else {
					// The loading view is hidden here only on failure; the success branch leaves
					// it as it is.
					UiTools.showLoadingView(false);
					GameContext.toast("请求护送界面数据失败！");
					AndLog.e("LRSGProcedure", "请求护送界面数据失败！");
					semaphore.release();
				}
				
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e1) {
			e1.printStackTrace();
		}
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
	}

	public void requestRecaptureFightResult(final int uid,
			final byte result,final int tentID,final int escortID) {
		if(GameContext.getClient().isConnected()){
			final LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(
					CommandID.request_recapture_fight_result);
			// Field ids 10–13 carry uid, result, tent ID and escort ID, in that order.
			request.addField(new Field((byte) 10, uid));
			request.addField(new Field((byte) 11, result));
			request.addField(new Field((byte) 12, tentID));
			request.addField(new Field((byte) 13, escortID));
			AndLog.d("LRSGProcedure","recapture uid="+uid);
			AndLog.d("LRSGProcedure","result="+result);
			AndLog.d("LRSGProcedure","tentID uid="+tentID);
			AndLog.d("LRSGProcedure","escortID="+escortID);
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d("LRSGProcedure", "请求夺回战斗奖励失败");
					GameContext.toast("请求夺回战斗奖励失败");
					// isCanClick is set back to true on every callback outcome and when offline.
					GameContext.isCanClick = true;
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						GameContext.isCanClick = true;
						final int reward = response
								.getField((byte) 10).getInt();
						AndLog.d("LRSGProcedure","reward="+reward);
						// A reward of 0 is reported as a lost recapture, and no refresh event is
						// sent.
						if (reward != 0) {
							GameContext.toast("夺回金币奖励"+reward+"金币");
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.recapture_escort_refresh_event);
						}else{
							GameContext.toast("夺回战斗失败！");
						}
					} else {
						GameContext.isCanClick = true;
						GameContext.toast("请求夺回战斗奖励失败");
						AndLog.d("LRSGProcedure", "请求夺回战斗奖励失败");
					}
				}
			};
			try{
				client.sendRequest(request);
			}catch(LRSGClient.NotConnectedException e){
				AndLog.d("LRSGProcedure","联网不成");
				e.printStackTrace();
			}
		}else{
			GameContext.isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
		}
		
	}
	public void requestRobFightResult(final int uid,
			final byte result,final int tentID,final int escortID) {
		if(GameContext.getClient().isConnected()){
			final LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(
					CommandID.request_rob_fight_result);
			request.addField(new Field((byte) 10, uid));
			request.addField(new Field((byte) 11, result));
			request.addField(new Field((byte) 12, tentID));
			request.addField(new Field((byte) 13, escortID));
			AndLog.d("LRSGProcedure","rob uid="+uid);
			AndLog.d("LRSGProcedure","result="+result);
			AndLog.d("LRSGProcedure","tentID="+tentID);
			AndLog.d("LRSGProcedure","escortID="+escortID);
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d("LRSGProcedure", "请求劫镖战斗奖励失败");
					GameContext.toast("请求劫镖战斗奖励失败");
					GameContext.isCanClick = true;
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						GameContext.isCanClick = true;
						final int reward = response
								.getField((byte) 10).getInt();
						AndLog.d("LRSGProcedure","reward="+reward);
						// A reward of 0 gives no toast and no refresh.
						if (reward != 0) {
							GameContext.toast("劫镖成功奖励"+reward+"金币");
							// The event is dispatched off the callback thread. It goes only to
							// whichever of SelfMapScene or FriendMapScene is the current scene,
							// and to neither otherwise.
							new Thread(new Runnable() {
								@Override
								public void run() {
									if(GameContext.getEngine().getScene() instanceof  SelfMapScene){
										GameContext.getGameEventDispatcher().dispatchEvent(
												GameEvent.refresh_self_rob_view,uid,tentID,escortID);
									}
									if(GameContext.getEngine().getScene() instanceof FriendMapScene){
										GameContext.getGameEventDispatcher().dispatchEvent(
												GameEvent.refresh_friend_rob_view,uid,tentID,escortID);
									}
								}
							}).start();
						}
					} else {
						GameContext.isCanClick = true;
						GameContext.toast("请求劫镖战斗奖励失败");
						AndLog.d("LRSGProcedure", "请求劫镖战斗奖励失败");
					}
				}
			};
			try{
				client.sendRequest(request);
			}catch(LRSGClient.NotConnectedException e){
				AndLog.d("LRSGProcedure","联网不成");
				e.printStackTrace();
			}
		}else{
			GameContext.isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
		}
	}
	/**
	 * 获取所有好友的uid
	 */
	public Request getAllFriendUID(Request request){
		ArrayList<FriendPlayer> friendPlayers = GameContext.getFriendsDatabase().getFriends();
		if(friendPlayers!=null && friendPlayers.size()>0){
			AndLog.d("LRSGProcedure", "fsize="+friendPlayers.size());
			for(int i=0;i<friendPlayers.size();i++){
				// Each friend uid goes out as its own 4-byte field, in friend-list order, with the
				// ID narrowed to int. A null or empty friend list yields a request with no fields.
				ByteBuffer mBuffer = ByteBuffer.allocate(4);
				AndLog.d("LRSGProcedure", "fid="+friendPlayers.get(i).getUser().getID());
				mBuffer.put(ArrayUtil.getBytesFromInt((int)friendPlayers.get(i).getUser().getID()));
				request.addField(new Field((byte) 10, mBuffer.array()));
			}
		}
		return request;
	}
	public void requestFriendsEscortStates(final boolean isHomeScene,final boolean isShowList) {
		// The loading view shown here is hidden in each callback branch.
		UiTools.showLoadingView(true);
		final LRSGClient client = GameContext.getClient();
		Request mrequest = RequestFactory.createRequest(
				CommandID.request_all_friends_escort_state);
		final Request request = getAllFriendUID(mrequest);
		request.setStateObject(false);
		request.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.i("LRSGProcedure", "刷新好友护送数据失败！");
				GameContext.toast("刷新好友护送数据失败！");
				// The refresh event is dispatched only when isShowList is set, on success and on
				// failure alike.
				if(isShowList)
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_friend_escort_state,isHomeScene);
				UiTools.showLoadingView(false);
			}
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.i("LRSGProcedure","刷新好友护送数据成功！");
					getFriendEscortState(response);
					if(isShowList)
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_friend_escort_state,isHomeScene);
					UiTools.showLoadingView(false);
				} else {
					AndLog.e("LRSGProcedure","刷新好友护送数据失败！");
					GameContext.toast("刷新好友护送数据失败！");
					if(isShowList)
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_friend_escort_state,isHomeScene);
					UiTools.showLoadingView(false);
				}
			}
		};	
		try{
			client.sendRequest(request);
		}catch(LRSGClient.NotConnectedException e){
			// A send that throws NotConnectedException still dispatches the refresh when
			// isShowList is set.
			if(isShowList)
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_friend_escort_state,isHomeScene);
			e.printStackTrace();
		}
	}
}
