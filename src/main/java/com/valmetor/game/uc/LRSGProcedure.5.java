package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class LRSGProcedure {

	public void tryConnectToServer(boolean isFromLuanShi) {
		GameContext.toast("正在连接到服务器。。。");
		// Any existing connection is dropped first, so every attempt connects from scratch.
		GameContext.getClient().disConnect();
		boolean mConnected = connectToServer();
		// The caller blocks on this semaphore until one of the login callbacks releases it.
		final Semaphore semaphore = new Semaphore(0);
		if (mConnected) {
			LRSGClient client = GameContext.getClient();

			Request request = RequestFactory.createRequest(CommandID.login);

			request.addField(new Field((byte) 10, GameContext.mGamePlatformInfo.openid));
			request.addField(new Field((byte) 11, GameContext.mGamePlatformInfo.serverinfo.serverid));
			request.addField(new Field((byte) 12, GameContext.getGameResourceDatabase().getResource(GameResourceType.money)));
			request.addField(new Field((byte) 14, GameContext.GameVersion));
			request.addField(new Field((byte) 15, GameContext.getIMEINumber()));

			request.Callback = new Request.Callback() {

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.getResponse();
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						GameContext.toast("连接成功");
						// Each time sum is overwritten only when its field is present; otherwise
						// the value from before login is kept.
						if (transaction.getResponse().getField((byte) 11) != null) {
							GameContext.mFarmTimeSum = transaction.getResponse().getField((byte) 11).getInt();
							AndLog.d("LRSGProcedure", "GameContext.mFarmTimeSum+---" + GameContext.mFarmTimeSum);
						}
						if (transaction.getResponse().getField((byte) 12) != null) {
							GameContext.mBarrackTimeSum = transaction.getResponse().getField((byte) 12).getInt();
							AndLog.d("LRSGProcedure", "GameContext.mBarrackTimeSum+---" + GameContext.mBarrackTimeSum);
						}
						if (transaction.getResponse().getField((byte) 13) != null) {
							GameContext.mBankTimeSum = transaction.getResponse().getField((byte) 13).getInt();
							AndLog.d("LRSGProcedure", "GameContext.mBankTimeSum+---" + GameContext.mBankTimeSum);
						}
						if (transaction.getResponse().getField((byte) 14) != null) {
							GameContext.mPeachTimeSum = transaction.getResponse().getField((byte) 14).getInt();
						}

						// Runs after the four time sums above have been stored from the response.
						GameConfigs.getBuildingLeftTime();

						if (response.getField((byte) 17) != null) {
							int money = response.getField((byte) 17).getInt();
							GameResourceProxy.getInstance().initGameResource(GameResourceType.money, money);
							// Dispatched on its own thread, so this callback goes on to release
							// the semaphore without waiting for event listeners.
							new Thread(new Runnable() {

								@Override
								public void run() {
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);

								}
							}).start();

						}

						/** 获取所有装备售价 **/
						if (!GameContext.isCanGetPrice) {
							LRSGClient client = GameContext.getClient();
							Request request = RequestFactory.createRequest(CommandID.request_all_price);
							request.Callback = new Request.Callback() {

								@Override
								public void onResponseReceived(Transaction transaction) {
									Response response = transaction.getResponse();
									if (response.getField(FieldType.ResponseCode).getByte() == 0) {
										ArrayList<Field> prices = response.getFields((byte) 10);
										PriceManager.getInstance().init(prices);
									} else {
										GameContext.toast("获取售价失败！");
										GameContext.getClient().disConnect();
										MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
									}
								}

								@Override
								public void onSendFailed(Transaction transaction) {
									GameContext.toast("获取售价失败！");
								}
							};
							try {
								client.sendRequest(request);
							} catch (LRSGClient.NotConnectedException e) {
								AndLog.d("LRSGProcedure", "联网不成");
								GameContext.toast("连接失败");
								e.printStackTrace();
								MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
							}
						}

					} else {
						AndLog.e("LRSGProcedure", "验证失败！");
						GameContext.toast("连接失败");
						GameContext.getClient().disConnect();
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					}
					// Released after the price request is only sent, so the caller resumes without
					// waiting for the price response.
					semaphore.release();
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					semaphore.release();
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("连接失败");
				}
			};

			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d("LRSGProcedure", "联网不成");
				GameContext.toast("连接失败");
				e.printStackTrace();
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			}
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {
			GameContext.toast("连接失败");
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
		}
	}

	/** 序列化装备数据 **/
	private byte[] getBytesFromEquip(Equip equip) {

		ByteBuffer mBuffer;
		// Sized as 43 fixed bytes plus one byte per character of the string ID; for a 5-character
		// ID the buffer is 48 bytes. The write order below is the wire layout and must match the
		// 43.
		mBuffer = ByteBuffer.allocate(43 + equip.getStringID().length());
		try {
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getID()));
			mBuffer.put(ArrayUtil.getBytesFromShort((short) equip.getStringID().length()));
			mBuffer.put(ArrayUtil.getBytesFromString(equip.getStringID()));
			mBuffer.put(equip.getType());
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getGetTime()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getUsefulTime()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getUserId()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getLevel()));
			// Narrowed to one byte, so only the low 8 bits of the experience are kept; 300 is
			// written as 44.
			mBuffer.put((byte) equip.getExp());
			mBuffer.put(equip.getMajorType());
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getMajorInial()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getMajorIncrease()));
			mBuffer.put(equip.getSubType());
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getSubInial()));
			mBuffer.put(ArrayUtil.getBytesFromInt(equip.getSubIncrease()));
			mBuffer.put(equip.getIsOverdued());
		} catch (Exception ex) {

		}

		// If any put fails, the exception is swallowed and the unwritten tail of the array stays
		// zero, because allocate zero-fills.
		return mBuffer.array();
	}

	public void getMapDataFromServer() {
		AndLog.d("LRSGProcedure", "get map data from server");
		GameContext.toast("正在从服务器读取数据。。。");
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();

		Request mrequest = RequestFactory.createRequest(CommandID.request_map_data);

		// Index 2 of the stored map info is the last map timestamp, which is sent back to the
		// server.
		mrequest.addField(new Field((byte) 10, GameConfigs.getMapInfo()[2])); // lastMapTime
		mrequest.addField(new Field((byte) 11, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)));
		mrequest.setStateObject(false);

		mrequest.Callback = new Request.Callback() {
			public void onSendFailed(Transaction transaction) {
				AndLog.i("LRSGProcedure", "获取乱世信息失败!");
				semaphore.release();
			}

			public void onResponseReceived(Transaction transaction) {
				int lastMapTimeStamp;
				Response response = transaction.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.i("LRSGProcedure", "获取乱世信息完毕!");
					// Both branches save the same three values; only a zero in field 100 also
					// loads map players from the response.
					if (response.getField((byte) 100).getByte() == 0) {
						initMapPlayer(response);
						int nextRequestTimeStamp = response.getField((byte) 70).getInt();
						// Field 71 is read as a single byte, so the remaining reset count ranges
						// from -128 to 127.
						int resetRemainTime = response.getField((byte) 71).getByte();
						lastMapTimeStamp = response.getField((byte) 10).getInt();
						GameConfigs.saveMapInfo(nextRequestTimeStamp, resetRemainTime, lastMapTimeStamp);
					} else {
						lastMapTimeStamp = response.getField((byte) 10).getInt();
						int nextRequestTimeStamp = response.getField((byte) 70).getInt();
						int resetRemainTime = response.getField((byte) 71).getByte();
						GameConfigs.saveMapInfo(nextRequestTimeStamp, resetRemainTime, lastMapTimeStamp);
					}
				} else {
					AndLog.e("LRSGProcedure", "获取乱世信息失败！");
				}

				semaphore.release();
			}
		};

		try {
			client.sendRequest(mrequest);
			AndLog.d("LRSGProcedure", "get map data from server send request");
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
		}

		try {
			// The calling thread blocks here until a callback releases the semaphore.
			semaphore.acquire();

		} catch (InterruptedException e) {
			e.printStackTrace();
			AndLog.w("LRSGProcedure", "", e);
		}
	}

	public void getMapDataFromServerFree() {
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();

		Request mrequest = RequestFactory.createRequest(CommandID.refresh_map_free);
		mrequest.addField(new Field((byte) 11, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)));
		mrequest.setStateObject(false);

		mrequest.Callback = new Request.Callback() {
			public void onSendFailed(Transaction transaction) {
				AndLog.i("LRSGProcedure", "获取乱世信息失败!");
				semaphore.release();
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("刷新乱世信息失败！");
			}

			public void onResponseReceived(Transaction transaction) {

				Response response = transaction.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.i("LRSGProcedure", "获取乱世信息完毕!");
					// The player database is cleared before loading, so players from the previous
					// map do not remain.
					GameContext.getLuanShiPlayersDatabase().clearDatabase();
					initMapPlayer(response);
					int nextRequestTimeStamp = response.getField((byte) 70).getInt();
					// The remaining reset count is decremented locally from index 1 of the stored
					// map info rather than read from the response; a stored 3 is saved as 2.
					int resetRemainTime = GameConfigs.getMapInfo()[1] - 1;
					int lastMapTimeStamp = response.getField((byte) 10).getInt();
					GameConfigs.saveMapInfo(nextRequestTimeStamp, resetRemainTime, lastMapTimeStamp);
					// 调出弹出框 刷新成功
					GameContext.toast(International.getString(R.string.map_reset_success));

				} else {
					AndLog.e("LRSGProcedure", "获取乱世信息失败！");
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("刷新乱世信息失败！");

				}
				semaphore.release();
			}
		};

		try {
			client.sendRequest(mrequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
		}

		try {
			semaphore.acquire();

		} catch (InterruptedException e) {
			e.printStackTrace();
			AndLog.w("LRSGProcedure", "", e);
		}

	}

	/**
	 * Money is deducted locally only when the server answers with code 0, and by exactly
	 * moneyCost.
	 */
	public void forceResetMap(final int moneyCost) {
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();

		Request mrequest = RequestFactory.createRequest(CommandID.consume_money_new);

		// Category 7 with action 1 and an amount of "1" sent as text; field 13 carries the money
		// held before the cost is taken.
		mrequest.addField(new Field((byte) 10, (byte) 7)); // consume_money_category
		mrequest.addField(new Field((byte) 11, (byte) 1)); // consume_money_action
		mrequest.addField(new Field((byte) 12, String.valueOf(1))); // amount
		mrequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money))); // money
																															// before
																															// cost
		mrequest.addField(new Field((byte) 14, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)));

		mrequest.setStateObject(false);

		mrequest.Callback = new Request.Callback() {
			public void onSendFailed(Transaction transaction) {
				AndLog.i("LRSGProcedure", "获取乱世信息失败!");
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("刷新乱世数据失败！");
				semaphore.release();
				// Every failure path turns money consumption back on; the success path leaves that
				// flag as it was.
				GameContext.setIfCanConsumeMoney(true);
			}

			public void onResponseReceived(Transaction transaction) {

				Response response = transaction.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.i("LRSGProcedure", "获取乱世信息完毕!");
					GameContext.getLuanShiPlayersDatabase().clearDatabase();
					initMapPlayer(response);
					int nextRequestTimeStamp = response.getField((byte) 70).getInt();
					int resetRemainTime = GameConfigs.getMapInfo()[1] - 1;
					int lastMapTimeStamp = response.getField((byte) 10).getInt();
					GameConfigs.saveMapInfo(nextRequestTimeStamp, resetRemainTime, lastMapTimeStamp);
					// The resource offset and the event both carry the negative cost; a cost of 20
					// is applied as -20.
					GameResourceProxy.getInstance().offset(GameResourceType.money, moneyCost * (-1));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, moneyCost * (-1), 0, 0, 0);
					// 调出弹出框 刷新成功
					GameContext.toast(International.getString(R.string.map_reset_success));

				} else {
					AndLog.e("LRSGProcedure", "获取乱世信息失败！");
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("刷新乱世数据失败！");
					GameContext.setIfCanConsumeMoney(true);

				}
				semaphore.release();

			}
		};
		try {
			client.sendRequest(mrequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.setIfCanConsumeMoney(true);
		}

		try {
			semaphore.acquire();

		} catch (InterruptedException e) {
			e.printStackTrace();
			AndLog.w("LRSGProcedure", "", e);
			GameContext.setIfCanConsumeMoney(true);
		}

	}

	/*好友功能*/
	public void getFriendsData(byte operation) {
		// The loading view is shown before sending and hidden again on every path below.
		UiTools.showLoadingView(true);
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();

		Request mrequest = RequestFactory.createRequest(CommandID.get_friends); // get_friends

		mrequest.addField(new Field((byte) 10, operation));
		mrequest.setStateObject(false);

		mrequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.i("LRSGProcedure", "获取好友信息失败!");
				GameContext.toast("刷新好友数据失败！");
				semaphore.release();
				UiTools.showLoadingView(false);
			}

			public void onResponseReceived(Transaction transaction) {

				Response response = transaction.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.i("LRSGProcedure", "获取好友信息完毕!");
					// Friend search results are loaded with the same routine as the friend list.
					initFriendsQuickly(response);
					// 调出弹出框 刷新成功
					GameContext.toast("获取好友信息完毕!");

				} else {
					AndLog.e("LRSGProcedure", "获取好友信息失败！");
					GameContext.toast("刷新好友数据失败！");

				}
				semaphore.release();
				UiTools.showLoadingView(false);
			}
		};
		try {
			client.sendRequest(mrequest);

		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			UiTools.showLoadingView(false);
		}
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			UiTools.showLoadingView(false);
			AndLog.w("LRSGProcedure", "", e);
		}
	}

	/*查找好友功能*/
	public void getFindFriends(int guanjunId) {
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();

		Request mrequest = RequestFactory.createRequest(CommandID.get_find_friends); // get_find_friends

		// The id is sent as an int in field 10.
		mrequest.addField(new Field((byte) 10, guanjunId));
		mrequest.setStateObject(false);

		mrequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.i("LRSGProcedure", "获取好友信息失败!");
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("刷新好友数据失败！");
				semaphore.release();
			}

			public void onResponseReceived(Transaction transaction) {

				Response response = transaction.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					AndLog.i("LRSGProcedure", "获取好友信息完毕!");
					initFriendsQuickly(response);
					// 调出弹出框 刷新成功
					GameContext.toast("获取好友信息完毕!");

				} else {
					AndLog.e("LRSGProcedure", "获取好友信息失败！");
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("刷新好友数据失败！");

				}
				semaphore.release();

			}
		};
		try {
			client.sendRequest(mrequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
		}

		try {
			semaphore.acquire();

		} catch (InterruptedException e) {
			e.printStackTrace();
			AndLog.w("LRSGProcedure", "", e);
		}

	}

}
