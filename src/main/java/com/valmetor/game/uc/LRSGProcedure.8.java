package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.armory.ArmoryFightRecord;
import com.valmetor.game.uc.escort.EscortMapPlayer;
import com.valmetor.game.uc.escort.EscortPlayerRecord;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.mail.ReceiverForMail;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Wraps the friend and fight requests, which block until their reply arrives. It also parses
 * armory and escort responses into model lists.
 */
public class LRSGProcedure {

	/**
	 * 向服务器发送加好友的请求，加成功后再修改数据库
	 * @param newFriendPlayer 要添加的好友
	 * @param onlySendRequest 是否只发送好友请求
	 */
	public void sendAddFriendRequest(
			final FriendPlayer newFriendPlayer, final boolean onlySendRequest) {
		// 发送对方的uid和附言

		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法添加好友!");
			return;
		}

		// 检查加好友相关的任务
		QuestManager.getInstance().checkQuests(
				new String[] {
						"10",
						"-1"
				});

		final Semaphore semaphore = new Semaphore(0);
		Request request = RequestFactory.createRequest(CommandID.add_friend);
		request.addField(new Field((byte) 10, (int) newFriendPlayer
				.getUser().getID()));

		// The note is a fixed 40-byte field, and unused bytes stay zero. If the encoded text were
		// longer than 40 bytes, put would throw before writing anything, the catch would swallow
		// it, and an all-zero field would still be sent.
		ByteBuffer mBuffer = ByteBuffer.allocate(40);
		try {
			mBuffer.put(ArrayUtil.getBytesFromString("I like you"));
		} catch (Exception e) {
		}

		request.addField(new Field((byte) 11, mBuffer.array()));
		request.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction t) {
				// Every reply path turns clicking back on, so a failed or rejected request does
				// not leave the UI locked.
				GameContext.isCanClick = true;
				GameContext.toast("消息发送失败！");
				semaphore.release();
			}

			@Override
			public void onResponseReceived(Transaction t) {
				Response response = t.response();
				byte responseCode = response.getField(FieldType.ResponseCode)
						.getByte();

				if (responseCode == 0) {
					GameContext.isCanClick = true;
					byte result = response.getField((byte) 9)
							.getByte();
					AndLog.d("Accept", "result Add=" + result);
					// Results 0 and 1 both count as success and differ only in the friend type
					// stored below: 0 gives type 2, and anything else that reaches here (1) gives
					// type 3.
					switch (result) {
					case 0:
					case 1:

						if (onlySendRequest)
							GameContext.toast(International.getString(R.string.friend_request_send_success));
						else
							GameContext.toast(International.getString(
									R.string.add_friend_success_toast,
									newFriendPlayer.getUser().getNickName()));

						// Response field 10 carries the friend's armory rank, which is cached here
						// before the database work starts.
						GameContext.setFriendArmoryRank(
								(int) newFriendPlayer.getUser().getID(),
								response.getField((byte) 10).getInt());

						// The database lookup, the possible network search and the event dispatch
						// run off the callback thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 本地数据库中没有该好友时，先向服务器查询再保存到本地数据库。
								FriendPlayer friendPlayer = GameContext
										.getFriendsDatabase().getFriendPlayer(
												(int) newFriendPlayer
														.getUser().getID());
								// If the friend is not yet stored locally, it is fetched with a
								// player search and saved before its type is set. If that send
								// fails, the database is left unchanged and no add_friend event is
								// dispatched.
								if (friendPlayer == null) {
									LRSGClient client = GameContext.getClient();
									Request request = RequestFactory
											.createRequest(CommandID.search_player);
									request.addField(new Field(
											(byte) 10, 0));

									// The search carries the uid as its decimal text, in a buffer
									// sized exactly to those bytes, while field 10 is sent as 0.
									byte[] tempUIDBytes = ArrayUtil
											.getBytesFromString(String
													.valueOf(newFriendPlayer
															.getUser().getID()));
									ByteBuffer mBuffer01 = ByteBuffer
											.allocate(tempUIDBytes.length);
									mBuffer01.put(tempUIDBytes);
									request.addField(new Field((byte) 11, mBuffer01
											.array()));

									request.Callback = new Request.Callback() {

										@Override
										public void onSendFailed(Transaction t) {

										}

										@Override
										public void onResponseReceived(
												Transaction t) {
											Response response = t.response();
											byte responseCode = response
													.getField(
															FieldType.ResponseCode)
													.getByte();
											if (responseCode == 0) {
												ArrayList<FriendPlayer> friendPlayers = ReceiverForMail
														.getFriendsFromResponse(response);
												if (friendPlayers.size() >= 1) {
													GameContext
															.getFriendsDatabase()
															.saveFriend(
																	friendPlayers
																			.get(0));
													// The player is re-read from the database rather
													// than using the parsed object, so the type and
													// event apply to the stored record. Only the first
													// search result is used.
													FriendPlayer friendPlayer = GameContext
															.getFriendsDatabase()
															.getFriendPlayer(
																	(int) friendPlayers
																			.get(
																					0)
																			.getUser()
																			.getID());
													// 加好友后，更新地图界面运镖状态
													if (GameContext.getEngine()
															.getScene() instanceof SelfMapScene)
														GameContext.mFriendEscortState
																.put((int) newFriendPlayer
																		.getUser()
																		.getID(),
																		(byte) 1);

													// The in-memory object and the database row must get
													// the same type. The two ternaries are written in
													// opposite forms but give the same mapping.
													friendPlayer
															.setFriendType(result == 0 ? (byte) 2
																	: (byte) 3);
													GameContext
															.getFriendsDatabase()
															.setFriendType(
																	(int) friendPlayer
																			.getUser()
																			.getID(),
																	result != 0 ? (byte) 3
																			: (byte) 2);
													GameContext
															.getGameEventDispatcher()
															.dispatchEvent(
																	GameEvent.add_friend,
																	friendPlayer);
												}
											}
										}
									};
									try {
										client.sendRequest(request);
									} catch (LRSGClient.NotConnectedException e) {
										e.printStackTrace();
									}
								} else {
									// 加好友后，更新地图界面运镖状态
									if (GameContext.getEngine().getScene() instanceof SelfMapScene)
										GameContext.mFriendEscortState.put(
												(int) newFriendPlayer.getUser()
														.getID(),
												(byte) 1);
									friendPlayer
											.setFriendType(result == 0 ? (byte) 2
													: (byte) 3);
									GameContext
											.getFriendsDatabase()
											.setFriendType(
													(int) friendPlayer
															.getUser().getID(),
													result != 0 ? (byte) 3
															: (byte) 2);
									GameContext
											.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.add_friend,
													friendPlayer);
								}
							}
						}).start();

						break;
					// Result 2 is the friend-limit reply, and the toast is formatted with the
					// fixed value 50.
					case 2:
						GameContext.toast(International.getString(
								R.string.the_most_friends_you_can_have,
								50));
						break;
					default:
						GameContext.toast("添加好友失败！");
					}
				} else {
					GameContext.isCanClick = true;
					GameContext.toast("消息发送失败！");
				}

				semaphore.release();
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d("LRSGProcedure", "联网不成");
			e.printStackTrace();
		}
		// Blocks the calling thread until a callback calls release, so this method returns only
		// after the server answers or the send fails. Every callback path must release exactly
		// once. A success releases before the background thread below has finished, so the
		// database update can still be running when this method returns.
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除好友
	 * 
	 * @param newFriendPlayer
	 *            要删除的好友
	 */
	public void deletFriend(final FriendPlayer newFriendPlayer) {
		// This ID is refused locally, before the connection check and without contacting the
		// server.
		if (newFriendPlayer.getUser().getID() == 8000L) {
			GameContext.toast("于吉为系统好友，无法删除！");
			return;
		}
		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法删除好友!");
			return;
		}

		final Semaphore semaphore = new Semaphore(0);
		Request request = RequestFactory.createRequest(CommandID.delete_friend);
		request.addField(new Field((byte) 10, (int) newFriendPlayer
				.getUser().getID()));
		request.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction t) {
				GameContext.toast("消息发送失败！");
				semaphore.release();
			}

			// 如果删除好友成功，则从数据库中删除该好友
			@Override
			public void onResponseReceived(Transaction t) {
				Response response = t.response();
				byte responseCode = response.getField(FieldType.ResponseCode)
						.getByte();

				if (responseCode == 0) {
					GameContext.toast("删除好友成功!");
					// The stored friend-home uid is cleared to -1 once a deletion succeeds.
					GameContext.mCurrentFriendHomeUid = -1;

					new Thread(new Runnable() {

						@Override
						public void run() {
							FriendPlayer friendPlayer = GameContext
									.getFriendsDatabase().getFriendPlayer(
											(int) newFriendPlayer.getUser()
													.getID());
							// deleteFriend changes the type first. That new type is written and
							// then passed to removeFriend, so this order must be kept.
							friendPlayer.deleteFriend();
							GameContext.getFriendsDatabase().setFriendType(
									(int) friendPlayer.getUser().getID(),
									friendPlayer.getFriendType());
							GameContext.getFriendsDatabase()
									.removeFriend(
											(int) friendPlayer.getUser()
													.getID(),
											friendPlayer.getFriendType());
							GameContext.getGameEventDispatcher()
									.dispatchEvent(GameEvent.delete_friend,
											friendPlayer);
						}
					}).start();

				} else {
					MyMusicManager.getInstance().play(
							MyMusicManager.ERROR_HINT);
					GameContext.toast("消息发送失败！");
				}

				semaphore.release();
			}

		};

		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d("LRSGProcedure", "联网不成");
			e.printStackTrace();
		}
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 发送与好友战斗的结果到服务器
	 * 
	 * @param uid
	 * @param ifActive
	 *            为true时上报类型0，否则上报类型1
	 * @param result
	 *            为2时上报1，否则上报0
	 */
	public void sendFightResultWithFriendToServer(
			final int uid, boolean ifActive, byte result) {
		// When offline, this returns silently with no toast and no request, unlike the friend
		// methods.
		LRSGClient client = GameContext.getClient();
		if (!client.isConnected())
			return;

		final Semaphore semaphore = new Semaphore(0);
		Request request = RequestFactory.createRequest(CommandID.fight_result);
		request.addField(new Field((byte) 10, uid));
		request.addField(new Field((byte) 11,
				(byte) (ifActive ? 0 : 1)));
		request.addField(new Field((byte) 12,
				(byte) (result == 2 ? 1 : 0)));
		request.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction t) {
				GameContext.toast("同步战斗结果失败！");
				semaphore.release();
			}

			@Override
			public void onResponseReceived(Transaction t) {
				Response response = t.response();
				byte responseCode = response.getField(FieldType.ResponseCode)
						.getByte();
				if (responseCode != 0)
					GameContext.toast("同步战斗结果失败！");
				semaphore.release();
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d("LRSGProcedure", "联网不成");
			e.printStackTrace();
		}

		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从获取挑战列表返回消息得到对手列表
	 */
	public ArrayList<MapPlayer> getArmoryPlayerList(Response response) {
		ArrayList<MapPlayer> mapPlayers = new ArrayList<MapPlayer>();
		// Each repeated field 10 is one player record, read strictly in wire order: int uid, int
		// rank, byte country, string nickname, int prize, byte enemy flag, int VIP grade. Changing
		// the read order misaligns every later value.
		ArrayList<Field> playerList = response.getFields((byte) 10);
		AndLog.d("LRSGProcedure", "playerList=" + playerList.size());
		for (int i = 0; i < playerList.size(); i++) {
			ByteStreamReader reader = new ByteStreamReader(playerList.get(i)
					.getValue());

			int uid = reader.getInt();
			AndLog.d("LRSGProcedure", "uid=" + uid);
			int rank = reader.getInt();
			AndLog.d("LRSGProcedure", "place=" + rank);
			byte country = reader.getByte();
			AndLog.d("LRSGProcedure", "country=" + country);
			String nickName = reader.getString();
			AndLog.d("LRSGProcedure", "nickName=" + nickName);
			int prize = reader.getInt();
			AndLog.d("LRSGProcedure", "prize=" + prize);
			byte isEnemy = reader.getByte();
			AndLog.d("LRSGProcedure", "isEnemy=" + isEnemy);
			int vipGrade = reader.getInt();
			AndLog.d("LRSGProcedure", "VipGrade=" + vipGrade);
			// As a side effect, this caches each listed player's VIP grade by uid.
			GameContext.setFriendVipGrade(uid, vipGrade);

			User user = new User(uid, nickName);

			MapPlayer mapPlayer = new MapPlayer(user);
			mapPlayer.setPlace(rank);
			mapPlayer.setTeam(country);
			mapPlayer.setPrizeInHalfHour(prize);
			mapPlayer.setIsEnemy(isEnemy);
			// Players built here are always marked as coming from the armory, not beaten and not
			// NPCs.
			mapPlayer.setIsFromArmory(true);
			mapPlayer.setIsBeated(false);
			mapPlayer.setIsNpc(false);

			mapPlayers.add(mapPlayer);
		}

		return mapPlayers;
	}

	/**
	 * 从获取挑战列表返回消息得到挑战记录
	 */
	public ArrayList<ArmoryFightRecord> getArmoryFightRecord(Response response) {
		ArrayList<ArmoryFightRecord> records = new ArrayList<ArmoryFightRecord>();
		// Records arrive as repeated field 13: two strings, a byte result, then three ints for
		// time and places.
		ArrayList<Field> recordList = response
				.getFields((byte) 13);
		for (int i = 0; i < recordList.size(); i++) {
			ByteStreamReader reader = new ByteStreamReader(recordList.get(i)
					.getValue());

			String playerName = reader.getString();

			String enemyName = reader.getString();

			byte result = reader.getByte();

			int time = reader.getInt();

			int curPlace = reader.getInt();

			int targetPlace = reader.getInt();

			ArmoryFightRecord armoryFightRecord = new ArmoryFightRecord();

			armoryFightRecord.setPlayerName(playerName);

			armoryFightRecord.setEnemyName(enemyName);

			armoryFightRecord.setFightResult(result);

			armoryFightRecord.setTime(time);

			armoryFightRecord.setCurPlace(curPlace);

			armoryFightRecord.setTargetPlace(targetPlace);

			records.add(armoryFightRecord);
		}

		AndLog.d("LRSGProcedure", "records=" + records.size());
		return records;
	}

	/**
	 * 从获取挑战列表返回消息得到排位公告
	 */
	public ArrayList<ArmoryFightRecord> getArmoryFightAnnoucement(Response response) {
		ArrayList<ArmoryFightRecord> annouces = new ArrayList<ArmoryFightRecord>();
		// Announcements arrive as repeated field 14: a string name followed by two int places.
		ArrayList<Field> announceList = response
				.getFields((byte) 14);
		for (int i = 0; i < announceList.size(); i++) {
			ByteStreamReader reader = new ByteStreamReader(announceList.get(i)
					.getValue());

			String gainerName = reader.getString();
			AndLog.d("LRSGProcedure", "gainerName=" + gainerName);

			int curPlace = reader.getInt();

			int targetPlace = reader.getInt();

			ArmoryFightRecord armoryFightRecord = new ArmoryFightRecord();

			armoryFightRecord.setGainerName(gainerName);

			armoryFightRecord.setCurPlace(curPlace);

			armoryFightRecord.setTargetPlace(targetPlace);

			annouces.add(armoryFightRecord);
		}

		AndLog.d("LRSGProcedure", "annouces=" + annouces.size());
		return annouces;
	}

	/**
	 * 从查询押镖信息返回消息得到押镖信息列表
	 */
	public ArrayList<EscortMapPlayer> getEscortInfos(Response response) {
		ArrayList<EscortMapPlayer> mEscortMapPlayers = new ArrayList<EscortMapPlayer>();
		// Each repeated field 10 is one tent. It starts with five bytes and two ints, then a byte
		// count followed by that many int assistant IDs.
		ArrayList<Field> players = response.getFields((byte) 10);
		AssistantsDatabase mAssistantsDatabase = GameContext
				.getAssistantsDatabase();
		mAssistantsDatabase.getAssistantFigures();
		for (int i = 0; i < players.size(); i++) {
			ArrayList<Integer> mAssistantIDS = new ArrayList<Integer>();
			ByteStreamReader reader = new ByteStreamReader(players.get(i)
					.getValue());

			byte isOpen = reader.getByte();

			byte tentID = reader.getByte();

			byte isYunbiao = reader.getByte();

			byte robTimes = reader.getByte();

			byte leftEscortTimes = reader.getByte();

			int time = reader.getInt();

			int zhujiangID = reader.getInt();

			byte assistantNum = reader.getByte();

			AndLog.d("LRSGProcedure", "isOpen=" + isOpen);
			AndLog.d("LRSGProcedure", "tentID=" + tentID);
			AndLog.d("LRSGProcedure", "isYunbiao=" + isYunbiao);
			AndLog.d("LRSGProcedure", "robTimes=" + robTimes);
			AndLog.d("LRSGProcedure", "leftEscortTimes=" + leftEscortTimes);
			AndLog.d("LRSGProcedure", "time=" + time);
			AndLog.d("LRSGProcedure", "zhujiangID=" + zhujiangID);
			AndLog.d("LRSGProcedure", "assistantNum=" + assistantNum);

			// The count is a signed byte, so a negative value reads no IDs. Each listed assistant
			// is marked as escorting (state 1) in the global map, and this method never clears
			// those entries.
			for (int j = 0; j < assistantNum; j++) {
				int ID = reader.getInt();
				mAssistantIDS.add(ID);
				AndLog.d("LRSGProcedure", "assistantID=" + ID);

				GameContext.mAssistantEscortState.put(ID, (byte) 1);
			}

			EscortMapPlayer escortMapPlayer = new EscortMapPlayer();
			escortMapPlayer.setTentID(tentID);
			escortMapPlayer.setIsOpen(isOpen);
			escortMapPlayer.setScortState(isYunbiao);
			escortMapPlayer.setBeRobbedTime(robTimes);
			escortMapPlayer.setDayLeftTimes(leftEscortTimes);
			escortMapPlayer.setScortTime(time);
			escortMapPlayer.setZhuJiangID(zhujiangID);
			// Quality is looked up from the zhujiang ID rather than read from the message.
			escortMapPlayer.setZhujiangQuality(GameContext
					.getZhujiangQuality(zhujiangID));
			escortMapPlayer.setAssistantNum(assistantNum);
			escortMapPlayer.setAssistantID(mAssistantIDS);

			mEscortMapPlayers.add(escortMapPlayer);
		}

		AndLog.d("LRSGProcedure", "mEscortMapPlayers.size="
				+ mEscortMapPlayers.size());
		return mEscortMapPlayers;
	}

	/**
	 * 从打开押镖后返回消息得到押镖记录
	 */
	public ArrayList<EscortPlayerRecord> getEscortRecord(Response response) {
		ArrayList<EscortPlayerRecord> mEscortRecords = new ArrayList<EscortPlayerRecord>();
		// Records arrive as repeated field 11, read as string, int uid, string, int reward. The
		// setters below use a different order, but the reads must follow the wire layout.
		ArrayList<Field> records = response.getFields((byte) 11);
		for (int i = 0; i < records.size(); i++) {
			ByteStreamReader reader = new ByteStreamReader(records.get(i)
					.getValue());
			String escortName = reader.getString();
			int beEscortUID = reader.getInt();
			String beEscortName = reader.getString();
			int rewardNum = reader.getInt();

			AndLog.d("LRSGProcedure", "escortName=" + escortName);
			AndLog.d("LRSGProcedure", "beEscortUID=" + beEscortUID);
			AndLog.d("LRSGProcedure", "beEscortName=" + beEscortName);
			AndLog.d("LRSGProcedure", "rewardNum=" + rewardNum);

			EscortPlayerRecord escortPlayerRecord = new EscortPlayerRecord();
			escortPlayerRecord.setEscortName(escortName);
			escortPlayerRecord.setBeEscortName(beEscortName);
			escortPlayerRecord.setBeEscortUID(beEscortUID);
			escortPlayerRecord.setRewardNum(rewardNum);
			mEscortRecords.add(escortPlayerRecord);
		}

		AndLog.d("LRSGProcedure", "mEscortRecords.size="
				+ mEscortRecords.size());
		return mEscortRecords;
	}

}
