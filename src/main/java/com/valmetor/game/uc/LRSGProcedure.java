package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.item.GamePackage;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.EquipDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class LRSGProcedure {
	private static final String TAG = "LRSGProcedure";

	private boolean mIsVisitor = false;// 是否是游客模式

	private short num = 53;

	private LRSGGame mGame = null;

	private QuestManager mQuestManager;
	
	private PriceManager mPriceManager = new PriceManager();

	LRSGProcedure(LRSGGame game) {
		mGame = game;
	}

	/** ********************************以下是加载资源、服务器访问方法**************************************** */
	/** 加载loading界面 */
	public void loadLoadingResource() {
		GameContext.getResourceFacade().loadLoadingResource();
	}

	/** 加载通用图素 */
	public void loadTexture() {
		GameContext.getResourceFacade().load();
	}

	/** 加载动画资源 */
	public void loadAni(String titlePath) {
		GameContext.getResourceFacade().loadAni(titlePath);
	}

	/** 连接服务器 */
	public boolean connectToServer() {
		boolean ssi = GameContext.getClient().connect();
		if (ssi) {
			GameContext.toast("连接成功");
			AndLog.i(TAG, "连接Server成功...");
		} else {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast("连接失败");
			AndLog.i(TAG, "连接Server失败...");
		}
		return ssi;
	}

	/** 暂停进程 */
	public void pauseGame() {
		AndLog.d(TAG, "pause game...");

	}

	/** 恢复游戏进程 */
	public void resumeGame() {
		AndLog.d(TAG, "resume game...");
	}

	/** 加載遊戲配置表格 */
	public boolean loadingGameConfig() {

		boolean ssi = false;
		/** 加載配置表 */
		try {

			GameContext.getConfigTableFacade().loadConfigTable();
			ssi = true;
		} catch (IOException e) {
			ssi = false;
			e.printStackTrace();
		}
		return ssi;
	}
	/**
	 * 取得好友资料
	 */
	public void retrieveFriendsData() {
		// Starts at zero permits, so acquire() below blocks the calling thread until one of the
		// callbacks releases it.
		final Semaphore semaphore = new Semaphore(0);

		final LRSGClient client = GameContext.getClient();

		// 生成 query friendslist request
		// 生成request. Command:request_friendsList.
		final Request request = RequestFactory
				.createRequest(CommandID.request_friendsList);
		request.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("获取好友列表失败！");
				semaphore.release();
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response r = transaction.response();
				byte responseCodeData = r.getField(FieldType.ResponseCode)
						.getByte();
				// A response code of 0 means success; any other code leaves the friends data
				// unchanged.
				if (responseCodeData == 0) {
					initFriendsData(r);
				} else {
					GameContext.toast("获取好友列表失败1！");
				}

				semaphore.release();
			}
		};

		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d(TAG, "联网不成");
			e.printStackTrace();
		}

		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void clearGameLocalData() {

	}

	/**好友列表*/
	private void initFriendsData(Response r) {
		
		// The fields come as parallel lists, one entry per friend, matched by index.
		ArrayList<Field> id = r.getFields((byte) 10);
		ArrayList<Field> name = r.getFields((byte) 11);
		ArrayList<Field> level = r.getFields((byte) 12);
		ArrayList<Field> country = r
				.getFields((byte) 13);
		ArrayList<Field> atk = r.getFields((byte) 14);
		ArrayList<Field> def = r.getFields((byte) 15);
		ArrayList<Field> life = r.getFields((byte) 16);
		ArrayList<Field> army = r.getFields((byte) 17);
		ArrayList<Field> unilateral = r
				.getFields((byte) 18);
		ArrayList<Field> head = r.getFields((byte) 19);
		ArrayList<Field> cloth = r.getFields((byte) 20);
		ArrayList<Field> handguard = r
				.getFields((byte) 21);
		ArrayList<Field> horse = r.getFields((byte) 22);
		ArrayList<Field> weapon = r
				.getFields((byte) 23);
		ArrayList<Field> hair = r.getFields((byte) 24);
		ArrayList<Field> eye = r.getFields((byte) 25);
		ArrayList<Field> mouth = r.getFields((byte) 26);

		// The loop runs over the id list, so every other list must hold at least as many entries,
		// or get(i) throws IndexOutOfBoundsException.
		for (int i = 0; i < id.size(); i++) {
			final long userid = id.get(i).getLong();
			final long headid = head.get(i).getLong();
			final long clothid = cloth.get(i).getLong();
			final long handguardid = handguard.get(i).getLong();
			final long horseid = horse.get(i).getLong();
			final long weaponid = weapon.get(i).getLong();
			final long hairid = hair.get(i).getLong();
			final long eyeid = eye.get(i).getLong();
			final long mouthid = mouth.get(i).getLong();
			
			final int levelid = level.get(i).getInt();
			final int atkid = atk.get(i).getInt();
			final int defid = def.get(i).getInt();
			final int lifeid = life.get(i).getInt();
			final int armyid = army.get(i).getInt();
			
			final byte countryid = country.get(i).getByte();
			final byte unilateralid = unilateral.get(i).getByte();
			
			User mUser = new User(userid, name.get(i).getString());
			
			// Only the id comes from the server; the other Equip arguments are the same fixed
			// values for every slot.
			Equip h = new Equip(headid, 0, (byte)1, (short) 1);
			Equip c = new Equip(clothid, 0, (byte)1, (short) 1);
			Equip hg  = new Equip(handguardid, 0, (byte)1, (short) 1);
			Equip ho = new Equip(horseid, 0, (byte)1, (short) 1);
			Equip w = new Equip(weaponid, 0, (byte)1, (short) 1);
			Equip hr = new Equip(hairid, 0, (byte)1, (short) 1);
			Equip e = new Equip(eyeid, 0, (byte)1, (short) 1);
			Equip m = new Equip(mouthid, 0, (byte)1, (short) 1);
			
			mUser.getAvatarFigure().change(h);
			mUser.getAvatarFigure().change(c);
			mUser.getAvatarFigure().change(hg);
			mUser.getAvatarFigure().change(ho);
			mUser.getAvatarFigure().change(w);
			mUser.getAvatarFigure().change(hr);
			mUser.getAvatarFigure().change(e);
			mUser.getAvatarFigure().change(m);

			mUser.getAvatarFigure().setAttrib(Attrib.level, levelid);
			mUser.getAvatarFigure().setAttrib(Attrib.atk, atkid);
			mUser.getAvatarFigure().setAttrib(Attrib.def, defid);
			mUser.getAvatarFigure().setAttrib(Attrib.life, lifeid);
			mUser.getAvatarFigure().setAttrib(Attrib.army, armyid);
			
			mUser.setConnection(unilateralid);
			mUser.getAvatarFigure().setGroup(countryid);
			GameContext.getFriendsData().addFriend(mUser);
		}
	}

	/** 取得遊戲資料 */
	public boolean retrieveGameData() {
		
		// Same blocking pattern as retrieveFriendsData: the caller waits here until the response
		// or the send failure has been handled.
		final Semaphore semaphore = new Semaphore(0);

		final LRSGClient client = GameContext.getClient();
		Request mrequest = RequestFactory.createRequest(CommandID.request_game_resource);
		long start = System.currentTimeMillis();
		final Request request = createUpdateDateRequest(mrequest, false, true);
		long end=System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","准备同步数据时间:"+String.valueOf(end-start));
		final long sstart=System.currentTimeMillis();
		// The state object starts FALSE and becomes TRUE only at the end of the success path, so
		// the return value reports whether the whole update ran.
		request.setStateObject(Boolean.FALSE);
		request.Callback = new Request.Callback() {
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response r = transaction.response();
				byte responseCode = r.getField(FieldType.ResponseCode).getByte();
				if (responseCode == 0) {// success
					long end=System.currentTimeMillis();
					AndLog.d("ConfigTableFacade","同步数据从服务器返回时间:"+String.valueOf(end-sstart));
					AndLog.i(TAG, "获取游戏信息完毕!,CheckCode:"+ (int) r.getField((byte) 5).getByte());
					
					//取得SST的資料
					ByteStreamReader sstReader = new ByteStreamReader(r.getField((byte)0xdc).getValue());
					// The server value is stored one lower; for example, a received 3 is kept as
					// sstLevel 2.
					int sstLevel = sstReader.getInt()-1;
					int atkTeachLevel = sstReader.getInt();
					int armyTeachLevel = sstReader.getInt();
					int defTeachLevel = sstReader.getInt();
					int lifeTeachLevel = sstReader.getInt();
					// The array order (atk, def, army, life) differs from the read order (atk,
					// army, def, life), so the four ints are reordered here.
					GameContext.setSSTInfo(sstLevel, new int[]{atkTeachLevel, defTeachLevel, armyTeachLevel, lifeTeachLevel});
						
					//军械科等级
					int armoryRank = r.getField((byte)0xde).getInt();
					GameContext.setArmoryRank(armoryRank);
					
					//取得研究了的技能資料
					ArrayList<Field> fStudySkill = r.getFields((byte)0xdd);
					for(Field f: fStudySkill){
						ByteStreamReader reader = new ByteStreamReader(f.getValue());
						int assistantID = reader.getInt();
						int level = reader.getInt();
						GameContext.setSkillTeachLevelInfo(assistantID, level);
					}
					
					//存儲遊戲最新章節
					GameContext.mStageLastestChapter = r.getField((byte)0xc7).getInt();
					
					Field goldAlliance = r.getField((byte) 49);
					// Without field 49 the gold alliance time is reset to 0 and the 0xbf ability
					// data is not read at all.
					if (goldAlliance != null){
						long alliancedTime = goldAlliance.getInt();
						GameContext.setGoldAllianceInfo(alliancedTime);
						ArrayList<Field> tempField = r.getFields((byte)0xbf);
						if (tempField.size() > 0){
							// Only the first 0xbf field is used, even if more arrive.
							ByteStreamReader abilityReader = new ByteStreamReader(tempField.get(0).getValue());
							GameContext.refreshIfHaveGoldAssistantClimable(abilityReader);
						}
					}else{
						GameContext.setGoldAllianceInfo(0L);
					}
					
					//新玩家
					if (r.getField((byte) 5).getByte() == 1) {

						GameContext.getAssistantsDatabase().initDatabase();
						GameContext.getEquipDatabase().clearDatabase();
						
						// The free equipment is fetched on its own thread so this callback can
						// release the semaphore without waiting for it.
						new Thread(new Runnable(){
							@Override
							public void run() {
								getAllFreeEquips();
							}
						}).start();
						
						initGameData(r);
					}
					//老玩家
					else {

						initGameDataFromLocal(r);
						GameContext.getAssistantsDatabase().changeAssistantsStateToNormal();
					}
					
					// Runs for both new and existing players, after the data above has been
					// stored.
					GameContext.getEquipDatabase().clearEquipState();
					GameContext.getStageInfoDatabase().changeAllStateToNormal();
					GameContext.getBuildingDatabase().clearStateToNormal();
					
					request.setStateObject(Boolean.TRUE);
				} else {
					AndLog.e(TAG, "获取游戏信息失败！没有美元code="+r.getField(FieldType.ResponseCode).getByte());
				}
				semaphore.release();
			}
			
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.i(TAG, "获取游戏信息失败!");
				semaphore.release();
			}
		};

		try {	
			start = System.currentTimeMillis();
			client.sendRequest(request);
			end = System.currentTimeMillis();
			AndLog.d("ConfigTableFacade","发送同步数据时间:"+String.valueOf(end-start));
		} catch (LRSGClient.NotConnectedException e1) {
			e1.printStackTrace();
		}
		
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
			AndLog.w(TAG, "", e);
		}
		// This reads the flag the callback set; it stays FALSE on any failure path.
		return (Boolean) request.getStateObject();
	}
	/**同步装备*/
	public Boolean getAllEquipsFromServer(){
		final LRSGClient client = GameContext.getClient();
		// 生成request. Command:request_all_equips.
		final Request request = RequestFactory.createRequest(CommandID.request_all_equips);
		final long sstart=System.currentTimeMillis();
		request.Callback = new Request.Callback() {
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response r = transaction.response();
				byte responseCode = r.getField(FieldType.ResponseCode).getByte();
				if (responseCode == 0) {// success
					long end=System.currentTimeMillis();
					AndLog.d("ConfigTableFacade","获取所有装备同步数据从服务器返回时间:"+String.valueOf(end-sstart));
					long start = System.currentTimeMillis();
					ArrayList<Field> equipsField = r.getFields((byte) 70);
					EquipDatabase mDatabase = GameContext.getEquipDatabase();
					GamePackage mGamePackage = GameContext.getUser().getGamePackage();
					for(Field field : equipsField){
						Equip equip = getEquipFromField(field);
						AndLog.d(TAG,"equip sid:"+equip.getStringID()+" equipName:"+equip.getName()+"  type:"+equip.getUserId());
						// Every received equip is saved first, so the loop below works on the
						// whole database, not only on this response.
						mDatabase.saveEquip(equip);
					}
					for(Equip equip : mDatabase.getAllEquips()){
						// Only states 0, 1 and 2 go into the package; equips with any other state
						// are left out.
						if(equip.getState() == 0 || equip.getState() == 1 || equip.getState() == 2){
							mGamePackage.addEquip(equip);
							// An equip with user id 0 is also put on the player's own avatar.
							if(equip.getUserId() == 0){
								GameContext.getUser().getAvatarFigure().change(equip);
							}
						}
					}
					end=System.currentTimeMillis();
					AndLog.d("ConfigTableFacade","客户端初始化装备数据时间:"+String.valueOf(end-start));
				}
				
			}
			
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.i(TAG, "获取游戏装备信息失败!");
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e1) {
			e1.printStackTrace();
		}
		return true;
	}
	
	/** 同步遊戲資料到服務器 */
	public void synchrodataToServer(final boolean ifGetMessage,final boolean isAffterMoneyChange) {
		
		final LRSGClient client = GameContext.getClient();
		// With no connection nothing is sent, but the consume-money flag is still restored when
		// requested, so that flag is never left unset.
		if (!client.isConnected()) {// 还没联网
			if(isAffterMoneyChange){
				GameContext.setIfCanConsumeMoney(true);
			}
			return;
		}
		// The request runs on a background thread so the caller is not blocked; the semaphore
		// keeps this thread alive until the callback finishes.
		new Thread(new Runnable(){
			@Override
			public void run() {
				final LRSGClient client = GameContext.getClient();
				
				final Semaphore semaphore = new Semaphore(0);
				Request mrequest = RequestFactory.createRequest(CommandID.synchrodata_to_server);
				final Request request = createUpdateDateRequest(mrequest, true, false);
				
				if(ifGetMessage){
					// Field 6 set to 1 is added only when the caller asks for messages.
					request.addField(new Field((byte) 6, 1));
				}
				request.setStateObject(Boolean.FALSE);
				request.Callback = new Request.Callback() {
					
					@Override
					public void onResponseReceived(Transaction transaction) {
						Response r = transaction.response();
						byte responseCode = r.getField(FieldType.ResponseCode).getByte();
						if (responseCode == 0) {// success
							AndLog.i(TAG, "向服务器同步游戏信息完毕!");
							// On success the local databases mark their records back to normal.
							GameContext.getAssistantsDatabase().changeAssistantsStateToNormal();
							GameContext.getStageInfoDatabase().changeAllStateToNormal();
							GameContext.getEquipDatabase().clearEquipState();
							GameContext.getBuildingDatabase().clearStateToNormal();
							// mCanUpdateVersion is set only while the update dialog is showing.
							if (GameContext.mUpdateVersionDialogShowing){
								GameContext.mCanUpdateVersion = true;
							}

						} else {
							AndLog.e(TAG, "获取游戏信息失败！synch code="+r.getField(FieldType.ResponseCode).getByte());
						}
						// Runs for both success and error codes, like every other exit path in
						// this method that re-enables money consumption.
						if(isAffterMoneyChange){
							GameContext.setIfCanConsumeMoney(true);
						}
						
						semaphore.release();
						
					}

					@Override
					public void onSendFailed(Transaction transaction) {
						AndLog.i(TAG, "获取游戏信息失败!onSendFailed()");
						if(isAffterMoneyChange){
							GameContext.setIfCanConsumeMoney(true);
						}
						semaphore.release();
					}
				};
				try {
					client.sendRequest(request);
				} catch (LRSGClient.NotConnectedException e1) {
					e1.printStackTrace();
					if(isAffterMoneyChange){
						GameContext.setIfCanConsumeMoney(true);
					}
				}
				try {
					semaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
					if(isAffterMoneyChange){
						GameContext.setIfCanConsumeMoney(true);
					}
				}
				
			}
		}).start();
		

	}

}
