/*
 * Runs the client side of the game's server protocol and decodes the replies into local state.
 * Most public methods build a Request through RequestFactory, attach a Request.Callback and send
 * it on the shared LRSGClient, and many then block the caller on a zero-permit Semaphore until the
 * callback releases it. Replies are read field by field, often through ByteStreamReader, and
 * written into GameContext statics, the local databases, QuestManager and the user's avatar. At
 * login, retrieveGameData packs local state with createUpdateDateRequest and then fills data
 * either from the reply (initGameData) or from local tables (initGameDataFromLocal). Money
 * purchases hold GameContext's consume flag false until their reply arrives.
 */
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
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.ui.FunctionOpenDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.International;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.mail.LRSGMail;
import com.valmetor.game.uc.mail.ReceiverForMail;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.database.GameResourceDatabase;
import com.valmetor.game.uc.analysis.NpcAnalysis;
import com.valmetor.game.uc.building.BuildingEquipInfo;
import com.valmetor.game.uc.persistance.database.AnalysisDatabase;
import com.valmetor.game.uc.persistance.database.QuestDatabase;
import com.valmetor.game.uc.quest.QuestBase;
import com.valmetor.game.util.ArrayUtil;
import java.nio.ByteBuffer;
import java.util.List;
import com.valmetor.game.uc.event.GameEvent;
import android.database.sqlite.SQLiteDatabase;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.mail.MailUtil;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.persistance.database.FriendsDatabase;
import com.valmetor.game.uc.persistance.database.LuanShiPlayersDatabase;
import org.anddev.andengine.entity.scene.Scene;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.BuildingThumbnails;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import org.anddev.andengine.entity.text.Text;
import com.valmetor.game.uc.armory.ArmoryFightRecord;
import com.valmetor.game.uc.escort.EscortMapPlayer;
import com.valmetor.game.uc.escort.EscortPlayerRecord;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.escort.FriendMapScene;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Holds almost no protocol state of its own: decoded data goes into GameContext, the database
 * singletons it exposes, QuestManager, PriceManager and BuildingFacade. Callers of the blocking
 * methods must not be the thread that delivers callbacks, or acquire() would never return.
 */
public class LRSGProcedure {
	/**
	 * Log tag for a few methods; most other log calls pass the literal class name or a timing tag
	 * such as "ConfigTableFacade" instead.
	 */
	private static final String TAG = "LRSGProcedure";

	private boolean mIsVisitor = false;// 是否是游客模式

	private short num = 53;

	private LRSGGame mGame = null;

	private QuestManager mQuestManager;
	
	private PriceManager mPriceManager = new PriceManager();

	/**
	 * Package-private, so only classes in com.valmetor.game.uc can create the procedure; the
	 * constructor only stores the game reference.
	 */
	LRSGProcedure(LRSGGame game) {
		mGame = game;
	}

	/** ********************************以下是加载资源、服务器访问方法**************************************** */
	/** 加载loading界面 */
	public void loadLoadingResource() {
		// The three load methods delegate straight to the shared ResourceFacade and add no checks
		// or ordering of their own.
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
		// connect() reports success as a boolean. The toast, error sound and log depend only on
		// that value, which is returned unchanged so that tryConnectToServer can skip the login
		// request when it is false.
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
		// Pausing and resuming only log; neither method changes any state here.
		AndLog.d(TAG, "pause game...");

	}

	/** 恢复游戏进程 */
	public void resumeGame() {
		AndLog.d(TAG, "resume game...");
	}

	/** 加載遊戲配置表格 */
	public boolean loadingGameConfig() {

		// An IOException from loading the config tables is printed and turned into false. Any
		// other exception type is not caught and reaches the caller.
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
		// Zero permits means the acquire() at the end blocks until a callback calls release();
		// both callback methods release exactly once.
		final Semaphore semaphore = new Semaphore(0);

		final LRSGClient client = GameContext.getClient();

		// 生成 query friendslist request
		// 生成request. Command:request_friendsList.
		final Request request = RequestFactory
				.createRequest(CommandID.request_friendsList);
		// Both callback paths end in release(), so the blocking acquire() below returns whether
		// the send fails or a reply arrives with any response code.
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
				// Response code 0 is the only success value. Any other code shows a toast and
				// leaves the friends data as it was.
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

		// Blocks the calling thread until a callback releases the permit. An interrupt is printed
		// and the method returns without waiting any further.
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
		
		// Reads seventeen parallel field lists, one per tag from 10 to 26. Entry i of every list
		// belongs to the same friend, so each list needs at least as many entries as the id list,
		// or get(i) throws IndexOutOfBoundsException.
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

		// The friend count comes from the id list alone; the other sixteen lists are indexed with
		// the same i without any size check.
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
			
			// Each appearance id becomes an Equip built with the same fixed extra arguments, so
			// the eight parts differ only by their id.
			Equip h = new Equip(headid, 0, (byte)1, (short) 1);
			Equip c = new Equip(clothid, 0, (byte)1, (short) 1);
			Equip hg  = new Equip(handguardid, 0, (byte)1, (short) 1);
			Equip ho = new Equip(horseid, 0, (byte)1, (short) 1);
			Equip w = new Equip(weaponid, 0, (byte)1, (short) 1);
			Equip hr = new Equip(hairid, 0, (byte)1, (short) 1);
			Equip e = new Equip(eyeid, 0, (byte)1, (short) 1);
			Equip m = new Equip(mouthid, 0, (byte)1, (short) 1);
			
			// The eight parts are applied to the friend's AvatarFigure in head, cloth, handguard,
			// horse, weapon, hair, eye, mouth order.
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
			
			// The tag 18 byte is stored as the user's connection value, while the tag 13 byte
			// becomes the avatar's group.
			mUser.setConnection(unilateralid);
			mUser.getAvatarFigure().setGroup(countryid);
			// Friends are added to GameContext's friends data one by one; nothing in this method
			// clears earlier entries first.
			GameContext.getFriendsData().addFriend(mUser);
		}
	}

	/** 取得遊戲資料 */
	public boolean retrieveGameData() {
		
		// Same blocking pattern as retrieveFriendsData: the caller waits here until the callback
		// below has finished decoding the whole reply, including initGameData or
		// initGameDataFromLocal.
		final Semaphore semaphore = new Semaphore(0);

		final LRSGClient client = GameContext.getClient();
		// The base command is request_game_resource. createUpdateDateRequest then appends all
		// local state, with isUpdateHero false, so harvest counts and the IMEI are included, and
		// shouldClear true, so the local databases may be wiped once they have been copied into
		// the request.
		Request mrequest = RequestFactory.createRequest(CommandID.request_game_resource);
		// The timestamps taken around this method only feed debug logs under the
		// "ConfigTableFacade" tag; they do not affect the flow.
		long start = System.currentTimeMillis();
		final Request request = createUpdateDateRequest(mrequest, false, true);
		long end=System.currentTimeMillis();
		AndLog.d("ConfigTableFacade","准备同步数据时间:"+String.valueOf(end-start));
		final long sstart=System.currentTimeMillis();
		// The state object doubles as the return value. It starts as FALSE, and only the success
		// branch of the callback sets it to TRUE, so a send failure, a non-zero response code or
		// an interrupt all return false.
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
					// The tag 0xdc block holds five ints read in order. The first is stored minus
					// one, and the four teach levels arrive as atk, army, def, life but are passed
					// on as atk, def, army, life. For example, ints 3, 10, 20, 30, 40 store level
					// 2 and the array {10, 30, 20, 40}.
					int sstLevel = sstReader.getInt()-1;
					int atkTeachLevel = sstReader.getInt();
					int armyTeachLevel = sstReader.getInt();
					int defTeachLevel = sstReader.getInt();
					int lifeTeachLevel = sstReader.getInt();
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
					
					// Tag 49 is optional. When present, its int becomes the alliance time and the
					// first 0xbf field, if any, is handed on as a reader. When absent, the
					// alliance time is reset to 0.
					Field goldAlliance = r.getField((byte) 49);
					if (goldAlliance != null){
						long alliancedTime = goldAlliance.getInt();
						GameContext.setGoldAllianceInfo(alliancedTime);
						ArrayList<Field> tempField = r.getFields((byte)0xbf);
						if (tempField.size() > 0){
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
						
						// getAllFreeEquips only sends its request and returns, so this thread ends
						// quickly. That request's equipment is applied later by its own callback,
						// independently of this reply.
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
						// On the returning-player path, the assistant states are reset right after
						// the local restore. Reply fields that initGameDataFromLocal reads, such
						// as money and prices, have already been applied by then.
						GameContext.getAssistantsDatabase().changeAssistantsStateToNormal();
					}
					
					// The same four reset calls follow every successful sync in this class: here,
					// in synchrodataToServer and in exitGame. They only run when the response code
					// is 0.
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
		// The Boolean is read only after acquire() returns, so it reflects whichever callback ran.
		return (Boolean) request.getStateObject();
	}
	/**同步装备*/
	public Boolean getAllEquipsFromServer(){
		// Unlike most methods here, it does not wait. It sends request_all_equips, returns true at
		// once whatever the outcome, and lets the callback fill the data later.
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
					// Each tag 70 field is decoded by getEquipFromField and saved. The whole equip
					// database is then scanned, not just the new fields, so equips saved earlier
					// in states 0 to 2 also go into the package.
					ArrayList<Field> equipsField = r.getFields((byte) 70);
					EquipDatabase mDatabase = GameContext.getEquipDatabase();
					GamePackage mGamePackage = GameContext.getUser().getGamePackage();
					for(Field field : equipsField){
						Equip equip = getEquipFromField(field);
						AndLog.d(TAG,"equip sid:"+equip.getStringID()+" equipName:"+equip.getName()+"  type:"+equip.getUserId());
						mDatabase.saveEquip(equip);
					}
					for(Equip equip : mDatabase.getAllEquips()){
						if(equip.getState() == 0 || equip.getState() == 1 || equip.getState() == 2){
							mGamePackage.addEquip(equip);
							// A user id of 0 marks an equip worn by the player's own figure, the
							// same test getAttribFromTotalAttrib uses. Such equips are applied to
							// the avatar, while other ids stay only in the package.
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
		
		// Nothing here waits for the reply: the caller returns immediately, and the sync runs on
		// the new thread started below.
		final LRSGClient client = GameContext.getClient();
		// When offline, nothing is sent, but the consume flag is still set back to true if the
		// caller locked it. Otherwise buyEquip and buyBuilding would keep refusing money
		// purchases.
		if (!client.isConnected()) {// 还没联网
			if(isAffterMoneyChange){
				GameContext.setIfCanConsumeMoney(true);
			}
			return;
		}
		// The semaphore inside this thread only holds the worker until a callback ends; the caller
		// of synchrodataToServer has already returned.
		new Thread(new Runnable(){
			@Override
			public void run() {
				final LRSGClient client = GameContext.getClient();
				
				final Semaphore semaphore = new Semaphore(0);
				Request mrequest = RequestFactory.createRequest(CommandID.synchrodata_to_server);
				// isUpdateHero true leaves out the four harvest counts and the IMEI, and
				// shouldClear false means this sync never wipes the local databases.
				final Request request = createUpdateDateRequest(mrequest, true, false);
				
				// When ifGetMessage is true, tag 6 is added with value 1. The reply handler below
				// reads no fields beyond the response code either way.
				if(ifGetMessage){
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
							GameContext.getAssistantsDatabase().changeAssistantsStateToNormal();
							GameContext.getStageInfoDatabase().changeAllStateToNormal();
							GameContext.getEquipDatabase().clearEquipState();
							GameContext.getBuildingDatabase().clearStateToNormal();
							// A pending version dialog gets mCanUpdateVersion only after a sync
							// that the server accepted with code 0.
							if (GameContext.mUpdateVersionDialogShowing){
								GameContext.mCanUpdateVersion = true;
							}

						} else {
							AndLog.e(TAG, "获取游戏信息失败！synch code="+r.getField(FieldType.ResponseCode).getByte());
						}
						// For isAffterMoneyChange callers, every exit below sets the consume flag
						// back to true: a reply with any code, a send failure, the not-connected
						// exception and an interrupt.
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

	/**
	 * Sends request_all_quest without waiting. The callback rebuilds quest state from tag 61
	 * (logged as normal tasks) and tag 62 (daily tasks), the same decoding that the normal branch
	 * of initGameData uses.
	 */
	public void getAllQuests() {
		Request mRequest = RequestFactory
				.createRequest(CommandID.request_all_quest);
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("获取任务列表失败！");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					long start = System.currentTimeMillis();
					AndLog.d("Task System", "down 100-61, normal task");
					// Each tag 61 value is an int quest id followed by a state byte. State 3 sends
					// the quest to the finished set; every other state is added as a current quest
					// with that state.
					ArrayList<Field> quests = mResponse.getFields((byte) 61);
					for (Field field : quests) {
						ByteStreamReader reader = new ByteStreamReader(
								field.getValue());
						int questid = reader.getInt();
						byte queststate = reader.getByte();
						AndLog.d("Task System", "down: (" + questid + ", "
								+ queststate + ")");
						// state 3: quest already finished
						if (queststate == 3) {
							QuestManager.getInstance().addFinishedQuest(
									questid);
						} else {
							QuestManager.getInstance().addCurrentQuest(questid,
									queststate, false);
						}
					}

					AndLog.d("Task System",
							"down----62, daily task, initGameData, ignore local db");
					ArrayList<Field> dailys = mResponse.getFields((byte) 62);
					// Daily quests in the local database are cleared only when the server sent at
					// least one. An empty tag 62 list keeps the local dailies and only logs an
					// error.
					if (!dailys.isEmpty()) {
						QuestManager.getInstance().clearDailyFromDB();
						for (Field field : dailys) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());
							int questid = reader.getInt();
							byte queststate = reader.getByte();
							AndLog.d("Task System", "donw: daily(" + questid
									+ ", " + queststate + ")");
							if (queststate == 3) {
								QuestManager.getInstance().addFinishedQuest(
										questid);
							} else {
								QuestManager.getInstance().addCurrentQuest(
										questid, queststate, false);
							}
						}
					} else {
						AndLog.e("Task System",
								"62: no daily task from server!");
					}

					// Tag 41 is stored as the game timestamp. A value of 1 resets all daily tasks,
					// and the stored value is then moved to 2, which createUpdateDateRequest later
					// sends back under tag 0x29.
					int tm = mResponse.getField((byte) 41).getInt();
					GameContext.getQuestDatabase().setGameTimestamp(tm);

					if (tm == 1) {
						QuestManager.getInstance().resetAllDailyTasks();
						GameContext.getQuestDatabase().setGameTimestamp(2);
					}

					// getAllFreeEquips hides the loading view under the same condition, so
					// whichever of the two replies arrives first hides it.
					if (GameContext.isWaitAllFreeEquipsLoading) {
						UiTools.showLoadingView(false);
					}
					long end = System.currentTimeMillis();
					AndLog.d("ConfigTableFacade",
							"客户端初始化任务数据时间:" + String.valueOf(end - start));
					// State 1 records that quests were loaded from the server. It is set only on a
					// reply with code 0; the not-connected path below instead shows a toast and
					// hides the loading view.
					GameConfigs.setLoadQuestFromServerState(1);
				}
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
			UiTools.showLoadingView(false);
		}
	}

	/**
	 * Sends request_allfree_equips and returns without waiting; the callback later writes the
	 * package, the avatar and the equip database.
	 */
	public void getAllFreeEquips() {
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.request_allfree_equips);
		long sstart = System.currentTimeMillis();
		// Send to load equipment from server;
		request.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.i("LRSGProcedure", "获取游戏装备信息失败!");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();
				if (response.getField(FieldType.ResponseCode).getByte() == 0) {
					long end = System.currentTimeMillis();
					AndLog.d("ConfigTableFacade",
							"获取所有未穿装备同步数据从服务器返回时间:" + String.valueOf(end - sstart));
					long start = System.currentTimeMillis();
					// Decoded equips are collected in a temporary list and handed to
					// initEquipsFromServer in a single call after the loop, while package and
					// avatar updates happen one equip at a time.
					ArrayList<Field> equips = response.getFields((byte) 70);
					EquipDatabase mDatabase = GameContext.getEquipDatabase();
					GamePackage mGamePackage = GameContext.getUser()
							.getGamePackage();
					ArrayList<Equip> equipsTemp = new ArrayList<Equip>();
					for (Field field : equips) {

						Equip equip = getEquipFromField(field);
						equipsTemp.add(equip);
						// Only states 0, 1 and 2 enter the package. Any other state, such as 3,
						// which createUpdateDateRequest reports by id alone under tag 0x47, still
						// goes into the list given to the database.
						if (equip.getState() == 0
								|| equip.getState() == 1
								|| equip.getState() == 2) {
							mGamePackage.addEquip(equip);
							// 穿戴
							if(equip.getUserId() == 0){
								GameContext
								.getUser()
								.getAvatarFigure()
								.change(equip);
							}
						}
						AndLog.d("LRSGProcedure",
								"equip sid:" + equip.getStringID() + " equipName:"
										+ equip.getName() + "  type:"
										+ equip.getUserId());
					}
					mDatabase.initEquipsFromServer(equipsTemp);
					GameConfigs.setLoadFreeEquipsFromServerState(1);
					if (GameContext.isWaitAllFreeEquipsLoading) {
						UiTools.showLoadingView(false);
					}
					end = System.currentTimeMillis();
					AndLog.d("ConfigTableFacade",
							"客户端初始化未穿装备数据时间:" + String.valueOf(end - start));
				}
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Fills all game data from a full reply on the new-player path. It runs inside
	 * retrieveGameData's callback, so retrieveGameData's caller stays blocked until it returns.
	 */
	private void initGameData(Response response) {

		AndLog.d("100", "login 51");

		User myUser = GameContext.getUser();
		// The map position starts at senior map 0, junior index 0, position 5, the same values
		// that initGameDataFromLocal sets.
		GameContext.setSeniorMapID(0);
		GameContext.setJuniorMapIndex((byte) 0);
		GameContext.setJuniorMapPosition((byte) 5);

		// Each resource defaults to 0 and is overwritten only when its tag (10 to 14) is present,
		// so a missing tag sets that resource to zero instead of keeping an older value.
		int food = 0;
		int army = 0;
		int gold = 0;
		int money = 0;
		int zmoney = 0;

		if (response.getField((byte) 10) != null) {
			food = response.getField((byte) 10).getInt();
		}

		if (response.getField((byte) 11) != null) {
			army = response.getField((byte) 11).getInt();
		}

		if (response.getField((byte) 12) != null) {
			gold = response.getField((byte) 12).getInt();
		}

		if (response.getField((byte) 13) != null) {
			money = response.getField((byte) 13).getInt();
		}

		if (response.getField((byte) 14) != null) {
			zmoney = response.getField((byte) 14).getInt();
		}

		if (response.getField((byte) 20) != null) {
			String nickName = response.getField((byte) 20).getString();
			GameContext.getUser().setNickName(nickName);
			GameConfigs.setNickName(nickName);
		}

		GameResourceProxy.getInstance().initGameResource(
				GameResourceType.food, food);
		GameResourceProxy.getInstance().initGameResource(
				GameResourceType.army, army);
		GameResourceProxy.getInstance().initGameResource(
				GameResourceType.gold, gold);
		GameResourceProxy.getInstance().initGameResource(
				GameResourceType.money, money);

		GameContext.zmoney = zmoney;
		// Tag -55 is read with no null check, unlike tags 10 to 14 above, so the reply has to
		// contain it.
		GameContext.mIsOpenFirstRecharge = response.getField((byte) -55).getInt();

		long start = System.currentTimeMillis();
		BuildingDatabase database = GameContext.getBuildingDatabase();
		// The building table is wiped before the tag 30 entries are replayed, so any building
		// equipment the server does not list is dropped.
		database.clearDatabase();
		ArrayList<Field> equips = response.getFields((byte) 30);
		Field levelsField = response.getField((byte) 29);
		// Tag 29 holds six level bytes in the order farm, barrack, bank, market, citywall, peach
		// garden. createUpdateDateRequest packs them back into tag 0x1D in the same order.
		byte[] levels = new byte[6];
		ByteStreamReader levelsReader = new ByteStreamReader(
				levelsField.getValue());
		BuildingTable buildingTable = GameContext.getConfigTableFacade().BuildingTable;
		levels[0] = levelsReader.getByte();
		levels[1] = levelsReader.getByte();
		levels[2] = levelsReader.getByte();
		levels[3] = levelsReader.getByte();
		levels[4] = levelsReader.getByte();
		levels[5] = levelsReader.getByte();
		// Each tag 30 field holds a short cid, a string id, a kind byte and a short used value,
		// followed by two ints and a byte that are read only to advance the reader.
		for (Field field : equips) {
			ByteStreamReader reader = new ByteStreamReader(field.getValue());
			Short cid = reader.getShort();
			String stringID = reader.getString();
			// maps the server's building kind to the equip position type
			byte type;
			// Kinds 0 to 4 map to types 17, 15, 14, 18, 16, and any other kind maps to 15.
			// getBytesFromBuilding applies the reverse table, so a received kind of 7 would be
			// sent back as 1.
			switch (reader.getByte()) {
			case 0:
				type = 17;
				break;
			case 1:
				type = 15;
				break;
			case 2:
				type = 14;
				break;
			case 3:
				type = 18;
				break;
			case 4:
				type = 16;
				break;
			default:
				type = 15;
				break;
			}
			short used = reader.getShort();
			reader.getInt();
			reader.getInt();
			reader.getByte();
			
			// A used value of exactly 10000 saves the entry as "notusing"; every other value,
			// including 0, saves it as "using". The state byte is 0 either way.
			if(used == 10000){
				database.saveBuildingEquip(cid, stringID, type,
						"notusing", (byte) 0);
			}else{
				database.saveBuildingEquip(cid, stringID, type,
						"using", (byte) 0);
			}
		}
		
		// Farm, barrack, bank and peach garden take their remaining time from GameContext's
		// time-left fields, while market and citywall get a fixed 59. Each appearance comes from
		// BuildingTable for the level just received.
		initBuilding(GameContext.mFarmTimeLeft, BuildingType.farm, new byte[] { levels[0] }, buildingTable.getAppearanceId(BuildingType.farm, levels[0]));
		initBuilding(GameContext.mBarrackTimeLeft, BuildingType.barrack, new byte[] { levels[1] }, buildingTable.getAppearanceId(BuildingType.barrack, levels[1]));
		initBuilding(GameContext.mBankTimeLeft, BuildingType.bank, new byte[] { levels[2] }, buildingTable.getAppearanceId(BuildingType.bank, levels[2]));
		initBuilding(GameContext.mPeachTimeLeft, BuildingType.peachGarden, new byte[] { levels[5] }, buildingTable.getAppearanceId(BuildingType.peachGarden, levels[5]));
		initBuilding(59, BuildingType.market, new byte[] { levels[3] }, buildingTable.getAppearanceId(BuildingType.market, levels[3]));
		initBuilding(59, BuildingType.citywall, new byte[] { levels[4] }, buildingTable.getAppearanceId(BuildingType.citywall, levels[4]));
		long end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "客户端初始化建筑数据时间:" + String.valueOf(end - start));

		start = System.currentTimeMillis();
		// Equipment handling follows getAllFreeEquips, except that the equip database is cleared
		// first, so only the tag 70 list remains afterwards.
		equips = response.getFields((byte) 70);
		EquipDatabase mDatabase = GameContext.getEquipDatabase();
		mDatabase.clearDatabase();
		GamePackage mGamePackage = GameContext.getUser()
				.getGamePackage();
		ArrayList<Equip> equipsTemp = new ArrayList<Equip>();
		for (Field field : equips) {

			Equip equip = getEquipFromField(field);
			equipsTemp.add(equip);
			if (equip.getState() == 0
					|| equip.getState() == 1
					|| equip.getState() == 2) {
				mGamePackage.addEquip(equip);

				// 穿戴
				if(equip.getUserId() == 0){
					GameContext
					.getUser()
					.getAvatarFigure()
					.change(equip);
				}
				
			}
			AndLog.d("LRSGProcedure",
					"equip sid:" + equip.getStringID() + " equipName:"
							+ equip.getName() + "  type:"
							+ equip.getUserId());
		}
		mDatabase.initEquipsFromServer(equipsTemp);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "客户端初始化装备数据时间:" + String.valueOf(end - start));

		// 1.保存玩家属性
		UserAttribDatabase mAttribDatabase = GameContext.getUserAttribDatabase();
		AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure();
		// Attributes come from tags 50 to 58 and are written both to the live avatar and to
		// UserAttribDatabase, so the local and offline paths later read the same numbers back.
		short level = (short) response
				.getIntFieldValue((byte) 55);
		int exp = response
				.getIntFieldValue((byte) 56);
		army = response
				.getIntFieldValue((byte) 50);
		int atk = response
				.getIntFieldValue((byte) 51);
		int def = response
				.getIntFieldValue((byte) 52);
		byte group = response
				.getByteFieldValue((byte) 53);
		int life = response
				.getIntFieldValue((byte) 57);
		// The tag 58 byte sets the chief order on the user and in GameConfigs, which
		// initGameDataFromLocal and loadOfflineGameData read on later starts.
		byte chiefOrder = response.getField((byte) 58)
				.getByte();
		avatarFigure.setAttrib(Player.Attrib.level, level);
		avatarFigure.setAttrib(Player.Attrib.exp, exp);
		avatarFigure.setAttrib(Player.Attrib.atk, atk);
		avatarFigure.setAttrib(Player.Attrib.def, def);
		avatarFigure.setGroup(group);
		avatarFigure.setAttrib(Player.Attrib.life, life);
		avatarFigure.setAttrib(Player.Attrib.army, army);
		myUser.setChiefOrder(chiefOrder);
		GameConfigs.setChiefOrder(chiefOrder);
		mAttribDatabase.setAttrib(Player.Attrib.level, level);
		mAttribDatabase.setAttrib(Player.Attrib.exp, exp);
		mAttribDatabase.setAttrib(Player.Attrib.atk, atk);
		mAttribDatabase.setAttrib(Player.Attrib.def, def);
		mAttribDatabase.setAttrib(Player.Attrib.life, life);
		mAttribDatabase.setAttrib(Player.Attrib.army, army);
		mAttribDatabase.setAttrib(Player.Attrib.group, group);
		AndLog.d("LRSGProcedure", "level+---+" + level);
		start = System.currentTimeMillis();
		AssistantsDatabase mAssistantsDatabase = GameContext
				.getAssistantsDatabase();

		ArrayList<Field> assistants = response.getFields((byte) 80);
		for (Field field : assistants) {
			AssistantFigure assistantFigure = mAssistantsDatabase
					.getAssistantFromField(field);
			AndLog.d("LRSGProcedure",
					"AssistantName:" + assistantFigure.getNickName());
			// Assistants with a quality above 0 are placed into the user's war order at their own
			// position. Every assistant, including those with quality 0, is saved to the
			// assistants database.
			if (assistantFigure.getQuanlity() > 0) {
				GameContext.getUser().addAssistant(
						assistantFigure.getOrderInWar(), assistantFigure);
			}

			if (assistantFigure.getOrderInWar() >= 0
					&& assistantFigure.getOrderInWar() <= 4) {
				AndLog.d("LRSGProcedure",
						"AssistantOrder:" + assistantFigure.getOrderInWar());
			}

			mAssistantsDatabase.saveAssistant(assistantFigure);
		}
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "客户端初始化副将数据时间:" + String.valueOf(end - start));

		start = System.currentTimeMillis();
		// The tag 40 price list goes to the PriceManager singleton, which tryConnectToServer also
		// fills from request_all_price.
		ArrayList<Field> prices = response.getFields((byte) 40);
		PriceManager.getInstance().init(prices);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "客户端初始化邮件数据时间:" + String.valueOf(end - start));

		start = System.currentTimeMillis();
		// Quest loading runs in order: an adjustment for level 1, QuestManager initialised with
		// the quest table, saved quests loaded from the database, and then the server's tag 61 and
		// 62 lists applied on top.
		if (mAttribDatabase.getAttrib(Player.Attrib.level) == 1)
			GameContext.getQuestDatabase().fixQuestOnLevel1();
		QuestManager.getInstance().init(
				GameContext.getConfigTableFacade().QuestTable);
		QuestManager.getInstance().initFromDatabase();
		// The register branch and the normal branch decode tags 61 and 62 in the same way. Only
		// the normal branch also applies the tag 41 timestamp and may hide the loading view.
		if (GameContext.isRegisterProcedure) {
			// 第一次注册登陆的任务处理。
			AndLog.d("Task System", "down 100-61");
			for (Field field : response.getFields((byte) 61)) {
				ByteStreamReader reader = new ByteStreamReader(field.getValue());
				int questid = reader.getInt();
				byte queststate = reader.getByte();
				AndLog.d("Task System", "down: (" + questid + ", " + queststate
						+ ")");
				if (queststate == 3) {
					QuestManager.getInstance().addFinishedQuest(questid);
				} else {
					QuestManager.getInstance().addCurrentQuest(questid,
							queststate, false);
				}
			}
			AndLog.d("Task System",
					"down----62, initGameData, ignore local db");
			ArrayList<Field> dailys = response.getFields((byte) 62);
			if (!dailys.isEmpty()) {
				QuestManager.getInstance().clearDailyFromDB();
				for (Field field : dailys) {
					ByteStreamReader reader = new ByteStreamReader(
							field.getValue());
					int questid = reader.getInt();
					byte queststate = reader.getByte();
					AndLog.d("Task System", "donw: daily(" + questid + ", "
							+ queststate + ")");
					if (queststate == 3) {
						QuestManager.getInstance().addFinishedQuest(questid);
					} else {
						QuestManager.getInstance().addCurrentQuest(questid,
								queststate, false);
					}
				}
			} else {
				AndLog.e("Task System", "62: no daily task from server!");
			}
			// isRegisterProcedure is cleared here and again at the end of the method, so it is
			// false afterwards whichever branch ran.
			GameContext.isRegisterProcedure = false;
			GameConfigs.setLoadQuestFromServerState(1);
		} else {
			start = System.currentTimeMillis();
			AndLog.d("Task System", "down 100-61, normal task");
			for (Field field : response.getFields((byte) 61)) {
				ByteStreamReader reader = new ByteStreamReader(field.getValue());
				int questid = reader.getInt();
				byte queststate = reader.getByte();
				AndLog.d("Task System", "down: (" + questid + ", " + queststate
						+ ")");
				if (queststate == 3) {
					QuestManager.getInstance().addFinishedQuest(questid);
				} else {
					QuestManager.getInstance().addCurrentQuest(questid,
							queststate, false);
				}
			}
			AndLog.d("Task System",
					"down----62, daily task, initGameData, ignore local db");
			ArrayList<Field> dailys = response.getFields((byte) 62);
			if (!dailys.isEmpty()) {
				QuestManager.getInstance().clearDailyFromDB();
				for (Field field : dailys) {
					ByteStreamReader reader = new ByteStreamReader(
							field.getValue());
					int questid = reader.getInt();
					byte queststate = reader.getByte();
					AndLog.d("Task System", "donw: daily(" + questid + ", "
							+ queststate + ")");
					if (queststate == 3) {
						QuestManager.getInstance().addFinishedQuest(questid);
					} else {
						QuestManager.getInstance().addCurrentQuest(questid,
								queststate, false);
					}
				}
			} else {
				AndLog.e("Task System", "62: no daily task from server!");
			}

			int tm = response.getField((byte) 41).getInt();
			GameContext.getQuestDatabase().setGameTimestamp(tm);

			if (tm == 1) {
				QuestManager.getInstance().resetAllDailyTasks();
				GameContext.getQuestDatabase().setGameTimestamp(2);
			}

			if (GameContext.isWaitAllFreeEquipsLoading) {
				UiTools.showLoadingView(false);
			}
			long taskEnd = System.currentTimeMillis();
			AndLog.d("ConfigTableFacade", "客户端初始化任务数据时间:" + String.valueOf(taskEnd - start));
			GameConfigs.setLoadQuestFromServerState(1);
		}
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "客户端初始化任务数据时间:" + String.valueOf(end - start));
		// The first-charge data, recharge stages, VIP grade and every later tag are read with no
		// null check, so the reply has to contain all of them.
		initFirstChargeAwardFromServer(response);

		//充值活动返回充值数额
		ArrayList<Field> reChargeMoneyNums = response.getFields((byte) -54);
		// The recharge list starts with the accumulated total from tag -53 and is followed by each
		// tag -54 value. For example, a total of 30 with stages 6 and 60 gives [30, 6, 60].
		ArrayList<Integer> rechareMoneyNums = new ArrayList<Integer>();
		GameContext.mAccumualteChargeNum = response.getField((byte) -53).getInt();
		rechareMoneyNums.add(GameContext.mAccumualteChargeNum);

		for (int i = 0; i < reChargeMoneyNums.size(); i++) {
			rechareMoneyNums.add(reChargeMoneyNums.get(i).getInt());
		}
		GameContext.setRechargeMoneyStageNums(rechareMoneyNums);

		// Tags -33, -52 and -51 set the VIP grade, the bubble flag and the all-award flag.
		// initGameDataFromLocal reads the same tags into the same fields.
		GameContext.mCurrentVipGrade = response.getField((byte) -33).getInt();
		AndLog.d("LRSGProcedure","CurrentVipGrade:" + GameContext.mCurrentVipGrade);

		GameContext.isShowActivityBubble = response.getField((byte) -52).getInt();
		AndLog.d("LRSGProcedure","IsShowBubble:" + GameContext.isShowActivityBubble);

		GameContext.hasGetAllAward = response.getField((byte) -51).getInt();
		AndLog.d("LRSGProcedure","HasGetAllAward:" + GameContext.hasGetAllAward);

		// 月卡状态值
		GameContext.mMonthCardState = response.getField((byte) 45).getInt();

		//返回寻龙诀剩余时间
		GameContext.mTreasureHuntLeftTime = response.getField((byte) 46).getInt();

		//返回寻龙诀总的抽取次数
		GameContext.mTotalHuntTimes = response.getField((byte) 47).getInt();

		//新手特权剩余时间
		GameContext.mNewPlayerPrivilegeLeftTime = response.getField((byte) -64).getInt();

		//副将分布地图的背景
		GameContext.mAssistantGetViewBgName = response.getField((byte) -63).getString();

		//累计签到是否进行过签到
		GameContext.mAccumulateIsCanGetAward = response.getField((byte) 118).getInt();

		//美味素食、强兵速成每天可领取次数
		GameContext.mAddFoodLeftTimes = response.getField((byte) -62).getInt();
		GameContext.mAddArmyLeftTimes = response.getField((byte) -61).getInt();

		FunctionOpenDialog.getInstance();
		GameContext.isRegisterProcedure = false;
	
	}
	
	/**
	 * Decodes three kinds of mail from one reply: tag 105 personal messages, tag 106 typed notices
	 * and tag 107 gifts. Each is saved through the email database, and senders not yet stored as
	 * friends are looked up on background threads.
	 */
	private void initEmailFromResponse(final Response response){
		// isSystemMail stays 0 for every mail built in this method.
		byte isSystemMail = 0;
		for(Field field : response.getFields((byte) 105)){
			ByteStreamReader stream = new ByteStreamReader(field.getValue());
			final int uid = stream.getInt();
			String mail = stream.getString();
			byte isPersonalMail = stream.getByte();
			byte friendType = stream.getByte();
			// The time arrives as an int of seconds and is widened to long before the
			// multiplication by 1000 below, so the milliseconds cannot overflow int. For example,
			// 3000000 seconds becomes 3000000000 ms.
			long time = stream.getInt();
			int identity = stream.getInt();
			// The last argument inverts the received flag: isPersonalMail 1 becomes mail type 0,
			// and any other value becomes type 1.
			LRSGMail lrsgMail = new LRSGMail(identity, uid, "", mail, isSystemMail, (byte) 1, time * 1000, isPersonalMail == 1 ? (byte) 0 : (byte) 1);
			GameContext.getEmailDatabase().setIfHaveNewMail((byte) 1, true);
			GameContext.getEmailDatabase().saveMailById(lrsgMail);
			// For an unknown sender, searchPlayer runs on a new thread before the friend type is
			// stored, so the type is written after the lookup. A known friend gets its type set at
			// once.
			if(!GameContext.getFriendsDatabase().checkFriend(uid)) {
				new Thread(new Runnable() {
					public void run() {
						ReceiverForMail.searchPlayer(String.valueOf(uid));
						GameContext.getFriendsDatabase().setFriendType(uid, friendType);
					}
				}).start();
			} else {
				GameContext.getFriendsDatabase().setFriendType(uid, friendType);
			} 
		}
		ArrayList<Field> mFieldArrayList = response.getFields((byte) 106);
		for(Field field : mFieldArrayList){
			ByteStreamReader stream = new ByteStreamReader(field.getValue());
			int identity = stream.getInt();
			final int uid = stream.getInt();
			byte type = stream.getByte();
			long time = stream.getInt();
			String message = "";
			byte mailType = 2;
			// Notice types map to mail types as 0→2, 1→3, 2 and 4→4, 3→5, 5→7, 8→8, 9→9. Only
			// types 5, 8 and 9 carry a message string. Any other type keeps mail type 2 with an
			// empty message and reads nothing further.
			switch(type) {
			case 0:
				mailType = 2;
				break;
			case 1:
				mailType = 3;
				break;
			case 2:
			case 4:
				mailType = 4;
				break;
			case 3:
				mailType = 5;
				break;
			case 5:
				mailType = 7;
				message = stream.getString();
				break;
			case 8:
				mailType = 8;
				message = stream.getString();
				break;
			case 9:
				mailType = 9;
				message = stream.getString();
				break;
			}
			AndLog.d("Recevier", "message="+message);
			LRSGMail lrsgMail = new LRSGMail(identity, uid, "", message, isSystemMail, (byte) 1, time * 1000, mailType);
			// Notices and gifts flag new mail in category 0, while personal messages use category
			// 1.
			GameContext.getEmailDatabase().setIfHaveNewMail((byte) 0, true);
			GameContext.getEmailDatabase().saveMailById(lrsgMail);
			
			//发件人不是好友时，后台查询其信息
			if(!GameContext.getFriendsDatabase().checkFriend(uid)) {
				new Thread(new Runnable() {
					public void run() {
						ReceiverForMail.searchPlayer(String.valueOf(uid));
					}
				}).start();
			} 
		}
		
		ArrayList<Field> mGiftfields = response.getFields((byte) 107);
		for(Field field : mGiftfields){
			ByteStreamReader stream = new ByteStreamReader(field.getValue());
			int userId = stream.getInt();
			int rmbNumber = stream.getInt();
			int zhengnumber = stream.getInt();
			long time = stream.getInt();
			byte mailType = 6;
			// The gift text is built from the localized template with the two amounts, and the
			// sender uid is fixed to 8000.
			String message = International.getString(R.string.get_money_by_RMB, rmbNumber, zhengnumber);
			LRSGMail lrsgMail = new LRSGMail(userId, 8000, "", message, isSystemMail, (byte) (1), time * 1000, mailType);
			GameContext.getEmailDatabase().setIfHaveNewMail((byte) 0, true);
			GameContext.getEmailDatabase().saveMailById(lrsgMail);
		}	
		
		// The uid 8000 lookup runs once after the loop, and only when at least one gift arrived
		// and 8000 is not already in the friends database.
		if(mGiftfields.size() > 0 && !GameContext.getFriendsDatabase().checkFriend(8000)) {
			new Thread(new Runnable() {
				public void run() {
					ReceiverForMail.searchPlayer(String.valueOf(8000));
				}
			}).start();
		} 
	}
	
	/**
	 * attr 为总属性
	 * 算出的数值为基础属性
	 * */
	public int getAttribFromTotalAttrib(int attr,Attrib type){
		// Subtracts the matching stat of every equip with user id 0 from the total. For example, a
		// total atk of 120 with worn equips giving atk 20 and 15 returns 85. For types other than
		// atk, def, life and army, the total is returned unchanged.
		int attribute = attr;
		EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
		for(Equip equipment : mEquipDatabase.getAllEquips()){
			// Only equips worn by the player, with user id 0, count. The switch is the body of the
			// if even without braces.
			if(equipment.getUserId() == 0)
				switch (type) {
				case atk:
					attribute -= equipment.getAtk();
					break;
				case def:
					attribute -= equipment.getDef();
					break;
				case life:
					attribute -= equipment.getLife();
					break;
				case army:
					attribute -= equipment.getArmy();
					break;	
				default:
					break;
				}
		}
		return attribute;
	}
	
	/**
	 * Reads the fields in the same order that getBytesFromEquip writes them: int id, string id,
	 * type byte, four ints, exp byte, two attribute triples (type byte, base int, growth int) and
	 * the overdue byte. A field with a different layout misreads every value after the first
	 * mismatch.
	 */
	private Equip getEquipFromField(Field field) {
		ByteStreamReader stream = new ByteStreamReader(field.getValue());
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		int id = stream.getInt();
		String stringId = stream.getString();
		byte type = stream.getByte();
		int equipTime = stream.getInt();
		int usefulDay = stream.getInt();
		int left = stream.getInt();
		int level = stream.getInt();
		// Name, rarity, animations and useful-day count come from EquipGenerateTable by string id,
		// not from the stream.
		String name = mEquipGenerateTable.getNameBySid(stringId);
		byte rare = mEquipGenerateTable.getRareBySid(stringId);
		String anim[] = mEquipGenerateTable.getAnimBySid(stringId);
		byte exp = stream.getByte();
		byte baseAtribType = stream.getByte(); // 基础属性类型
		int baseValue = stream.getInt(); // 基础属性基础值
		int baseValueIncrease = stream.getInt(); // 基础属性成长值
		byte otherAtribType = stream.getByte(); // 另一个属性类型
		int otherBaseValue = stream.getInt(); // 另一个属性基础值
		int otherBaseValueIncrease = stream.getInt(); // 另一个属性成长值
		byte isOverdued = stream.getByte();
		short leftday = (short) mEquipGenerateTable.getUserfulDayBySid(stringId);
		// A second animation name is passed only when the table returns exactly two names;
		// otherwise null is passed.
		return new Equip(id, stringId, type, level, name, rare, anim[0], anim.length == 2 ? anim[1] : null, (byte)0, 
					baseAtribType, baseValue, baseValueIncrease, otherAtribType, otherBaseValue, otherBaseValueIncrease, exp, leftday,  left, (byte)0, equipTime, usefulDay, isOverdued);
	
	}
	
	
	/**
	 * Restores a returning player from the local databases. From the reply it takes only money,
	 * zmoney, prices, the tag 41 timestamp and the event tags.
	 */
	private void initGameDataFromLocal(Response response) {
		BuildingDatabase mBuildingDatabase = GameContext.getBuildingDatabase();
		UserAttribDatabase mAttribDatabase = GameContext.getUserAttribDatabase();
		
		User mUser = GameContext.getUser();
	
		GameContext.setSeniorMapID(0);
		GameContext.setJuniorMapIndex((byte)0);
		GameContext.setJuniorMapPosition((byte)5);
		
		if(GameConfigs.getNickName() != null &&
				!GameConfigs.getNickName().equals(""))
			GameContext.getUser().setNickName(GameConfigs.getNickName());

		//资源初始化
		GameResourceDatabase mGameResourceDatabase = GameContext.getGameResourceDatabase();
		// Every resource type except money and zmoney comes from the local database. Money comes
		// from tag 13 and zmoney from tag 14, each defaulting to 0 when absent.
		for(GameResourceType gameType:GameResourceType.values()){
			int value = mGameResourceDatabase.getResource(gameType);
			if(gameType==GameResourceType.money||gameType==GameResourceType.zmoney) {
				continue;
			} 
			GameResourceProxy.getInstance().initGameResource(gameType, value);
		}
		int money = 0;
		if (response.getField((byte) 13)!=null) {	
			money = response.getField((byte) 13).getInt();
		} 
		GameResourceProxy.getInstance().initGameResource(GameResourceType.money, money);
		int z = 0;
		if (response.getField((byte) 14)!=null) {
			z = response.getField((byte) 14).getInt();
		} 
		GameContext.zmoney = z;
		GameContext.mIsOpenFirstRecharge = response.getField((byte) -55).getInt();
		ArrayList<Field> lFieldArrayList = response.getFields((byte) 40);
		PriceManager pManager =PriceManager.getInstance();
		pManager.init(lFieldArrayList);
		
		//玩家信息初始化
		AvatarFigure avatarFigure = mUser.getAvatarFigure();
		short level = (short) mAttribDatabase.getAttrib(Attrib.level);
		int exp = mAttribDatabase.getAttrib(Attrib.exp);
		// A stored level of 0 is raised to 1 on the avatar only; the database keeps 0, and the log
		// below prints the raw value.
		avatarFigure.setAttrib(Attrib.level, level==0?1:level);
		avatarFigure.setAttrib(Attrib.exp, exp);
		avatarFigure.setAttrib(Attrib.atk, mAttribDatabase.getAttrib(Attrib.atk));
		avatarFigure.setAttrib(Attrib.def, mAttribDatabase.getAttrib(Attrib.def));
		avatarFigure.setAttrib(Attrib.life, mAttribDatabase.getAttrib(Attrib.life));
		avatarFigure.setAttrib(Attrib.army, mAttribDatabase.getAttrib(Attrib.army));
		avatarFigure.setAttrib(Attrib.group, mAttribDatabase.getAttrib(Attrib.group)); 
		// group is applied twice, once as an attribute and once through setGroup, matching what
		// initGameData does with the server value.
		avatarFigure.setGroup(mAttribDatabase.getAttrib(Attrib.group));
		AndLog.d("LRSGProcedure", "level+---+"+level);
		BuildingFacade mBuildingFacade = BuildingFacade.getInstance();

		int farmTime = GameContext.mFarmTimeLeft;
		int barrackTime = GameContext.mBarrackTimeLeft;
		int bankTime = GameContext.mBankTimeLeft;
		int peachGardenTime =GameContext.mPeachTimeLeft;
		
		AndLog.d("LRSGProcedure","farmtime+-1-+"+(farmTime));
		AndLog.d("LRSGProcedure","bankTime+-1-+"+(bankTime));
		AndLog.d("LRSGProcedure","barrackTime+-1-+"+(barrackTime));
		AndLog.d("LRSGProcedure","peachGardenTime+-1-+"+(peachGardenTime));
		
		AndLog.d("LRSGProcedure","farmtime+--+"+(farmTime));
		AndLog.d("LRSGProcedure","bankTime+--+"+(bankTime));
		AndLog.d("LRSGProcedure","barrackTime+--+"+(barrackTime));
		AndLog.d("LRSGProcedure","peachGardenTime+--+"+(peachGardenTime));
		// Only farm, barrack, bank and peach garden are initialised here, from their stored level
		// and appearance. Market and citywall are left to other code such as loadLocalGameData.
		mBuildingFacade.initBuilding(BuildingType.farm,farmTime, mBuildingDatabase.getBuildingLevel(BuildingType.farm), mBuildingDatabase.getBuildingId(BuildingType.farm));		
		mBuildingFacade.initBuilding(BuildingType.barrack,barrackTime, mBuildingDatabase.getBuildingLevel(BuildingType.barrack), mBuildingDatabase.getBuildingId(BuildingType.barrack));
		mBuildingFacade.initBuilding(BuildingType.bank,bankTime, mBuildingDatabase.getBuildingLevel(BuildingType.bank), mBuildingDatabase.getBuildingId(BuildingType.bank));
		mBuildingFacade.initBuilding(BuildingType.peachGarden,peachGardenTime, mBuildingDatabase.getBuildingLevel(BuildingType.peachGarden), mBuildingDatabase.getBuildingId(BuildingType.peachGarden));

		// Resets the manual harvest counters, as initBuilding does on the server path.
		GameConfigs.clearBuildingManualHavestNum();
		
		//读取本地装备
		long st = System.currentTimeMillis();
		User euser = GameContext.getUser();
		GamePackage mGamePackage = euser.getGamePackage();
		EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
		ArrayList<Equip> equipList = mEquipDatabase.getAllEquips();
		for(Equip equip : equipList){
			AndLog.d("LRSGProcedure", "equip sid:"+equip.getStringID()+" equipName:"+equip.getName()+"  type:"+equip.getUserId());
			// Only states 0, 1 and 2 reach the package. Worn equips are applied with putonEquip
			// here, while the server paths use change.
			if(equip.getState() != 0 && equip.getState() != 1 && equip.getState() != 2)
				continue;
			mGamePackage.addEquip(equip);
			if(equip.getUserId() == 0)
				GameContext.getUser().getAvatarFigure().putonEquip(equip);
		}
		long end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "初始化装备时间:"+String.valueOf(end - st));
		
		//读取本地副将
		st = System.currentTimeMillis();
		euser.setChiefOrder(GameConfigs.getChiefOrder());
		AndLog.d("LRSGProcedure", "ChiefOrder:"+GameConfigs.getChiefOrder());
		AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		ArrayList<AssistantFigure> mAssistantFigures = mAssistantsDatabase.getOwnerAssistantFigures();
		for(AssistantFigure assistantFigure : mAssistantFigures) {
			if(assistantFigure.getQuanlity() > 0){
				GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
			}
			if(assistantFigure.getOrderInWar() >= 0 && assistantFigure.getOrderInWar() <= 4)
				AndLog.d("LRSGProcedure", "Local Assistant Order In War:"+assistantFigure.getOrderInWar());
		}
		// When only one hero is in the war line-up, the chief order is reset to 0 in both the user
		// and GameConfigs.
		if(GameContext.getUser().getHerosInWarNum() == 1) {
			GameContext.getUser().setChiefOrder(0);
			GameConfigs.setChiefOrder(0);
		}
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "初始化副将时间:"+String.valueOf(end - st));
		
        if(mAttribDatabase.getAttrib(Attrib.level)==1)
            GameContext.getQuestDatabase().fixQuestOnLevel1();
        QuestManager.getInstance().init(GameContext.getConfigTableFacade().QuestTable);
        QuestManager.getInstance().initFromDatabase();
        
        AndLog.d("Task System", "down---62, {BYTE 5,0}" );
        // Unlike initGameData, tag 41 is read through getFields(...).get(0), so at least one tag
        // 41 field must be present or get(0) throws.
        ArrayList<Field>  timestamps = response.getFields((byte) 41);
        int time = timestamps.get(0).getInt();
        GameContext.getQuestDatabase().setGameTimestamp(time);
        if( time == 1 ){
            QuestManager.getInstance().resetAllDailyTasks();
            GameContext.getQuestDatabase().setGameTimestamp(2);
        }
        
        // From here on, the tag handling matches the end of initGameData.
        initFirstChargeAwardFromServer(response);
        //累充
        ArrayList<Field> lRechargeNums = response.getFields((byte) -54);
        ArrayList<Integer> rechareMoneyNums = new ArrayList<Integer>();
        GameContext.mAccumualteChargeNum = response.getField((byte) -53).getInt();
        rechareMoneyNums.add(GameContext.mAccumualteChargeNum);
        for (int i=0; i<lRechargeNums.size(); i++) {
        	int tempInt = lRechargeNums.get(i).getInt();
        	rechareMoneyNums.add(tempInt);
        }
        GameContext.setRechargeMoneyStageNums(rechareMoneyNums);
        GameContext.mCurrentVipGrade = response.getField((byte) -33).getInt();
        AndLog.d("LRSGProcedure", "CurrentVipGrade Local:"+GameContext.mCurrentVipGrade);
		GameContext.isShowActivityBubble = response.getField((byte) -52).getInt();
		AndLog.d("LRSGProcedure", "IsShowBubbleLocal:"+GameContext.isShowActivityBubble);
		GameContext.hasGetAllAward = response.getField((byte) -51).getInt();
		AndLog.d("LRSGProcedure", "HasGetAllAward:"+GameContext.hasGetAllAward);
		GameContext.mMonthCardState = response.getField((byte) 45).getInt();	
		GameContext.mTreasureHuntLeftTime = response.getField((byte) 46).getInt();
		GameContext.mTotalHuntTimes = response.getField((byte) 47).getInt();
		GameContext.mNewPlayerPrivilegeLeftTime = response.getField((byte) -64).getInt();
		GameContext.mAssistantGetViewBgName = response.getField((byte) -63).getString();
		GameContext.mAccumulateIsCanGetAward = response.getField((byte) 118).getInt();
		GameContext.mAddFoodLeftTimes = response.getField((byte) -62).getInt();
		GameContext.mAddArmyLeftTimes = response.getField((byte) -61).getInt();
		FunctionOpenDialog.getInstance();
	}
	
	private void initFirstChargeAwardFromServer(Response response) {
        Field field = response.getField((byte) 108);
        // Tag 108 gives the charge state and is read with no null check; tag 109 is optional.
        byte state = field.getByte();
        GameContext.moneyChargeState = state;
        ArrayList<Field> mFieldArrayList = response.getFields((byte) 109);
        // With no tag 109 fields, the method returns early and leaves firstChargeMoney and
        // firstChargeAssistantID at their previous values.
        if(mFieldArrayList.isEmpty())
        	return;
        int money = 0;
        int assistantID = 0;
        for(Field field1:mFieldArrayList){
        	ByteStreamReader byteStreamReader = new ByteStreamReader(field1.getValue());
        	// Each 109 field starts with a type byte. Type 5 carries the assistant id and type 8
        	// the money, both as decimal strings parsed with Integer.parseInt, which throws
        	// NumberFormatException on non-numeric text. A later field of the same type overwrites
        	// an earlier one, and a type absent from every field stays 0.
        	byte type = byteStreamReader.getByte();
        	switch (type) {
			case 5:
				assistantID = Integer.parseInt(byteStreamReader.getString());
				break;
			case 8:
				money = Integer.parseInt(byteStreamReader.getString());
				break;
			}
        }
        GameContext.firstChargeMoney = money;
        GameContext.firstChargeAssistantID = assistantID;
        AndLog.d("LRSGProcedure", "AssistantID:"+assistantID);
	}
	
	
	/**
	 * The first argument is used as the building's remaining time, and only the first byte of
	 * buildingInfos is read as its level.
	 */
	private void initBuilding(int ownId, BuildingType buildingType, byte[] buildingInfos, 
			String buildingIcon){
		GameConfigs.clearBuildingManualHavestNum();
		int leftTime = ownId;
		int level = buildingInfos[0];
		String appearance = buildingIcon;
		AndLog.d("LRSGProcedure", "在线初始化建筑信息.buildingType is " + buildingType+",leftTime="+leftTime+",level="+level+",appearance="+appearance);
		BuildingFacade.getInstance().initBuilding(buildingType, leftTime, level,
				appearance);
		BuildingDatabase mBuildingDatabase = GameContext.getBuildingDatabase();
		// The appearance and level are written back to the building database, which is where
		// loadLocalGameData and initGameDataFromLocal read them on later starts.
		mBuildingDatabase.setBuildingIdAndLevel(buildingType, appearance,(byte) level);
	}
	
    
	/**
	 * Maps the four timed buildings to GameContext's countdown fields; every other building type
	 * gets 0.
	 */
	private int returnLeftTime(BuildingType buildtype){

		int time;

		switch (buildtype) {

		case farm:

			time = GameContext.mFarmTimeLeft;

			break;

		case barrack:

			time = GameContext.mBarrackTimeLeft;

			break;

		case bank:

			time = GameContext.mBankTimeLeft;

			break;


		case peachGarden :

			time =GameContext.mPeachTimeLeft;

			break;

		default:

			time = 0;

		}
		return time;

	}

    /**
     * 
     * Procedure: off line
     * 
     */
    
    public void loadOfflineGameData() {
        
        // Restores the player without any server data. Resources except money and zmoney,
        // attributes, equipment, quests and assistants come only from local storage. Buildings are
        // not touched here; loadLocalGameData handles them.
        UserAttribDatabase mAttribDatabase;
        if(GameConfigs.getNickName()!=null&&!GameConfigs.getNickName().equals("")) GameContext.getUser().setNickName(GameConfigs.getNickName());
        
        // GameResource.
        GameResourceDatabase db = GameContext.getGameResourceDatabase();
        int value;
        for (GameResourceType type : GameResourceType.values()) {
            value = db.getResource(type);
            if (type == GameResourceType.money || type == GameResourceType.zmoney) {
                continue;
            }
            GameResourceProxy.getInstance().initGameResource(type, value);
        }
        
        // 角色属性
        AvatarFigure figure = GameContext.getUser().getAvatarFigure();
        mAttribDatabase = GameContext.getUserAttribDatabase();
        // A level of 0 is shown as 1 on the avatar, as in initGameDataFromLocal; the database
        // value is not changed.
        int level = mAttribDatabase.getAttrib(Player.Attrib.level);
        figure.setAttrib(Player.Attrib.atk, mAttribDatabase.getAttrib(Player.Attrib.atk));
        figure.setAttrib(Player.Attrib.def, mAttribDatabase.getAttrib(Player.Attrib.def));
        figure.setAttrib(Player.Attrib.life, mAttribDatabase.getAttrib(Player.Attrib.life));
        figure.setAttrib(Player.Attrib.army,
                mAttribDatabase.getAttrib(Player.Attrib.army));
        figure.setAttrib(Player.Attrib.level, (level == 0 ? 1 : level));
        figure.setAttrib(Player.Attrib.exp, mAttribDatabase.getAttrib(Player.Attrib.exp));
        figure.setGroup(mAttribDatabase.getAttrib(Player.Attrib.group));
        AndLog.d("LRSGProcedure", "level+---+"+level);
        long start = System.currentTimeMillis();
        // 装备
        User mUser = GameContext.getUser();
        GamePackage mGamePackage = mUser.getGamePackage();
        EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
        List<Equip> mList = mEquipDatabase.getAllEquips();

        // Equipment follows the same state 0 to 2 filter and putonEquip rule as
        // initGameDataFromLocal.
        for (Equip equip : mList) {
        	AndLog.d("LRSGProcedure","equip sid:"+equip.getStringID()+" equipName:"+equip.getName()+"  type:"+equip.getUserId());
            if (equip.getState() == 0 || equip.getState() == 1 || equip.getState() == 2) {
                mGamePackage.addEquip(equip);
                if (equip.getUserId() == 0) {
                    GameContext.getUser().getAvatarFigure().putonEquip(equip);
                }
            }
        }
        long end = System.currentTimeMillis();
        AndLog.d("ConfigTableFacade", "初始化装备时间:" + String.valueOf(end - start));
        QuestManager.getInstance().init(GameContext.getConfigTableFacade().QuestTable);
        QuestManager.getInstance().initFromDatabase();
        

        // 副将初始化
        start = System.currentTimeMillis();
        GameContext.getUser().setChiefOrder(GameConfigs.getChiefOrder());
        AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
        ArrayList<AssistantFigure> mAssistantFigures = mAssistantsDatabase.getOwnerAssistantFigures();
        for (AssistantFigure assistantFigure : mAssistantFigures) {
            if (assistantFigure.getQuanlity() > 0) {
                GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
            }
            if (assistantFigure.getOrderInWar() >= 0 && assistantFigure.getOrderInWar() <= 4)
            AndLog.d("LRSGProcedure", "Local Assistant Order In War:" + assistantFigure.getOrderInWar());
        }
        if (GameContext.getUser().getHerosInWarNum() == 1) {
            GameContext.getUser().setChiefOrder(0);
            GameConfigs.setChiefOrder(0);
        }
        end = System.currentTimeMillis();
        AndLog.d("ConfigTableFacade", "初始化副将时间:" + String.valueOf(end - start));
        
        FunctionOpenDialog.getInstance();
    }

    /**
     * Procedure: local 建筑
     * 
     */
    public void loadLocalGameData() {
        // Iterates over every BuildingType, market and citywall included. Each building takes its
        // level and appearance from the database and its countdown from returnLeftTime, so
        // buildings without a countdown start at 0.
        BuildingType[] buildingTypes = BuildingType.values();
        int level = 1;
        String appearance = null;
        BuildingDatabase db = null;
        long start = System.currentTimeMillis();
        db = GameContext.getBuildingDatabase();
        for (BuildingType buildingType : buildingTypes) {
            level = db.getBuildingLevel(buildingType);
            appearance = db.getBuildingId(buildingType);
            AndLog.d("LRSGProcedure","离线初始化建筑信息.buildingType is " + buildingType+",level="+level+",appearance="+appearance);
            BuildingFacade.getInstance().initBuilding(buildingType, returnLeftTime(buildingType), level, appearance);
        }
        long end = System.currentTimeMillis();
        AndLog.d("ConfigTableFacade", "初始化建筑时间:" + String.valueOf(end - start));
    }

    public void exitGame() {
        // saveAttribToDatabase returns false only when there is no user. The process then exits at
        // once without syncing.
        if (!saveAttribToDatabase()) {
            System.exit(0);
        }
        if (GameContext.getClient().isConnected()) {
            UiTools.showLoadingView(true);
            final LRSGClient client = GameContext.getClient();
            Request mrequest = RequestFactory.createRequest(CommandID.exit_game);
            // Both flags are false, so harvest counts and the IMEI are included and the databases
            // are not cleared on exit.
            final Request request = createUpdateDateRequest(mrequest, false, false);
            request.setStateObject(false);

            // Each callback path ends with System.exit(0), so once connected, the process waits
            // for either a reply or a send failure before it exits.
            request.Callback = new Request.Callback() {
                @Override
                public void onResponseReceived(Transaction transaction) {
                    final Response response = transaction.response();
                    if (response.getField(FieldType.ResponseCode).getByte() == 0) {
                        // 将 已经保存于服务端的游戏数据状态 修改为其相应的初始状态.
                        GameContext.getAssistantsDatabase().changeAssistantsStateToNormal();
                        GameContext.getStageInfoDatabase().changeAllStateToNormal();
                        GameContext.getEquipDatabase().clearEquipState();
                        GameContext.getBuildingDatabase().clearStateToNormal();
                        request.setStateObject(true);
                    } else {
                        AndLog.e("LRSGProcedure", "获取游戏信息失败！");
                    }
                    System.exit(0);

                }

                @Override
                public void onSendFailed(Transaction transaction) {
                    AndLog.i("LRSGProcedure", "获取游戏信息失败!");
                    System.exit(0);

                }
            };
            try {
                client.sendRequest(request);
            } catch (LRSGClient.NotConnectedException e1) {
                e1.printStackTrace();
                System.exit(0);
            }
        } else {
            System.exit(0);
        }

    }

    /**
     * 保存玩家的属性到数据库中
     */
    public boolean saveAttribToDatabase() {
        // Copies level, army, atk, def, exp, honor and maxArmy from the avatar into
        // UserAttribDatabase, and returns false only when GameContext has no user.
        UserAttribDatabase userDatabase = GameContext.getUserAttribDatabase();
        if(GameContext.getUser()==null) return false;
        AvatarFigure mAvatarFigure = GameContext.getUser().getAvatarFigure();

        // 主角属性同步到数据库中
        userDatabase.setAttrib(Player.Attrib.level, mAvatarFigure.getAttrib(Player.Attrib.level)); // 主角等级
        userDatabase.setAttrib(Player.Attrib.army, mAvatarFigure.getAttrib(Player.Attrib.army)); // 兵
        userDatabase.setAttrib(Player.Attrib.atk, mAvatarFigure.getAttrib(Player.Attrib.atk)); // 攻
        userDatabase.setAttrib(Player.Attrib.def, mAvatarFigure.getAttrib(Player.Attrib.def)); // 防
        userDatabase.setAttrib(Player.Attrib.exp, mAvatarFigure.getAttrib(Player.Attrib.exp)); // 经验
        userDatabase.setAttrib(Player.Attrib.honor, mAvatarFigure.getAttrib(Player.Attrib.honor)); // 名
        userDatabase.setAttrib(Player.Attrib.maxArmy, mAvatarFigure.getAttrib(Player.Attrib.maxArmy)); // 最大

        return true;
    }
    /**
     * 清空所有数据库数据.
     */
    public void clearAllDatabase() {
        // Wipes seven local databases and resets the user info in GameConfigs; nothing is sent to
        // the server.
        AndLog.d("LRSGProcedure", "ClearAllDatabase");
        GameContext.getEquipDatabase().clearDatabase();
        GameContext.getAssistantsDatabase().clearDatabase();
        GameContext.getBuildingDatabase().clearDatabase();
        GameContext.getQuestDatabase().clearDatabase();
        GameContext.getEmailDatabase().clearDatabase();
        GameContext.getStageInfoDatabase().clearDatabase();
        GameContext.getFriendsDatabase().clearDatabase();
        
        GameConfigs.resetUserInfo();
    }
    
    /**
     * 
     * @param request      传进一个Request，设置好属性再返回
     * @param isUpdateHero  为true时不发送建筑手动收获次数和IMEI
     * @param shouldClear   是否允许在需要时清空数据库
     * @return
     */
    public Request createUpdateDateRequest(Request request, boolean isUpdateHero,
            boolean shouldClear) {

        // Appends the whole local state to the given request and returns the same object, so the
        // caller's Callback and state object can still be set afterwards.
        GameResourceDatabase db = GameContext.getGameResourceDatabase();
        boolean isNewerGameData = false;

        // Tag 0x04 is 2 after a version change during registration, 1 after a version change
        // otherwise or when mIsGetDataFromServer is 1, and 0 in every other case. Only the cases
        // that send 1 set isNewerGameData, which can trigger clearAllDatabase at the end.
        if (GameConfigs.getGameAppVersion().equals("")
                || !GameConfigs.getGameAppVersion().equals(GameContext.GameVersion)) {

            if (GameContext.isRegisterProcedure) {
                request.addField(new Field((byte) 0x04, 2));
            } else {
                request.addField(new Field((byte) 0x04, 1));
                isNewerGameData = true;
            }

            // The stored version is updated at once, so only the first request after a version
            // change sees the mismatch.
            GameConfigs.setGameAppVersion(GameContext.GameVersion);
            AndLog.d("GameVersion", GameConfigs.getGameAppVersion() + "~" + GameContext.GameVersion);
        } else if (GameContext.mIsGetDataFromServer == 1) {
            // 最新数据
            request.addField(new Field((byte) 0x04, 1));
            isNewerGameData = true;
        } else {
            request.addField(new Field((byte) 0x04, 0));
        }

        GameConfigs.setFirstLoginFalse();
        int value;
        // Each resource type is sent with its own type code as the tag, using values from the
        // local resource database rather than the live proxy.
        for (GameResourceType type : GameResourceType.values()) {
            value = db.getResource(type);
            request.addField(new Field(type.getType(), value));
        }

        if (!isUpdateHero) {
            // The farm, barrack, bank and peach garden harvest counts use tags 0x14, 0x16, 0x18
            // and 0x1A, followed by the IMEI under 0x1C.
            request.addField(new Field((byte) 0x14, GameConfigs
                    .getBuildingManaulHarvestNum(BuildingType.farm)));
            request.addField(new Field((byte) 0x16, GameConfigs
                    .getBuildingManaulHarvestNum(BuildingType.barrack)));
            request.addField(new Field((byte) 0x18, GameConfigs
                    .getBuildingManaulHarvestNum(BuildingType.bank)));
            request.addField(new Field((byte) 0x1A, GameConfigs
                    .getBuildingManaulHarvestNum(BuildingType.peachGarden)));

            request.addField(new Field((byte) 0x1C, GameContext.getIMEINumber()));
        }
        UserAttribDatabase userDatabase = GameContext.getUserAttribDatabase();
        BuildingDatabase buildingDatabase = GameContext.getBuildingDatabase();
        AvatarFigure avatarFigure = GameContext.getUser().getAvatarFigure();

        buildingDatabase.getUsingBuilding();
        List<BuildingEquipInfo> buildingEquipInfos = buildingDatabase.getBuildingsToServer();
        // Six level bytes fill a 6-byte buffer. If an exception interrupts the filling, the
        // remaining bytes stay 0 and the buffer is still sent.
        ByteBuffer mBuffer = ByteBuffer.allocate(6);
        try {
            mBuffer.put(buildingDatabase.getBuildingLevel(BuildingType.farm));
            mBuffer.put(buildingDatabase.getBuildingLevel(BuildingType.barrack));
            mBuffer.put(buildingDatabase.getBuildingLevel(BuildingType.bank));
            mBuffer.put(buildingDatabase.getBuildingLevel(BuildingType.market));
            mBuffer.put(buildingDatabase.getBuildingLevel(BuildingType.citywall));
            mBuffer.put(buildingDatabase.getBuildingLevel(BuildingType.peachGarden));
        } catch (Exception e) {
        }
        request.addField(new Field((byte) 0x1D, mBuffer.array()));
        // One 0x1E field is added per building equipment entry, each serialized by
        // getBytesFromBuilding.
        for (int i = 0; i < buildingEquipInfos.size(); i++) {
            request.addField(new Field((byte) 0x1E, getBytesFromBuilding(buildingEquipInfos.get(i))));
        }
        // 兵
        request.addField(new Field((byte) 0x32, avatarFigure.getAttrib(Player.Attrib.army)));
        // 攻击力
        request.addField(new Field((byte) 0x33, avatarFigure.getAttrib(Player.Attrib.atk)));
        // 防御力
        request.addField(new Field((byte) 0x34, avatarFigure.getAttrib(Player.Attrib.def)));
        request.addField(new Field((byte) 0x35, (byte) 1));
        // Level and exp come from UserAttribDatabase, while army, atk, def and life come from the
        // live avatar; tag 0x35 is a constant byte 1.
        request.addField(new Field((byte) 0x37, (short) userDatabase.getAttrib(Player.Attrib.level)));
        // exp
        request.addField(new Field((byte) 0x38, userDatabase.getAttrib(Player.Attrib.exp)));
        request.addField(new Field((byte) 0x39, avatarFigure.getAttrib(Player.Attrib.life)));
        // 主将排序
        request.addField(new Field((byte) 0x3A, (byte) GameConfigs.getChiefOrder()));

        // 装备
        EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
        List<Equip> mList = mEquipDatabase.getAllEquips();

        // States 1 and 2 upload the whole equip under 0x46, and state 3 sends only its id under
        // 0x47. State 0 and any other state send nothing.
        for (Equip equip : mList) {
            if (equip.getState() == 1 || equip.getState() == 2) {
                request.addField(new Field((byte) 0x46, getBytesFromEquip(equip)));
            } else if (equip.getState() == 3) {
                request.addField(new Field((byte) 0x47, equip.getID()));
            }
        }

        AnalysisDatabase mAnalysisDatabase = GameContext.getAnalysisDatabase();
        // 统计信息
        List<NpcAnalysis> npcs = mAnalysisDatabase.getNpcAnalysises();
        for (NpcAnalysis npc : npcs) {
            // Each NPC record holds 2 length bytes, the id string, and then level, success and
            // difficulty bytes. For example, id "n12" takes 2 + 3 + 3 = 8 bytes. The size uses the
            // String length, so the id has to encode to one byte per character.
            ByteBuffer buffer = ByteBuffer.allocate(2 + npc.mNpcID.length() + 1 + 1 + 1);
            buffer.put(ArrayUtil.getBytesFromShort((short) npc.mNpcID.length()));
            buffer.put(ArrayUtil.getBytesFromString(npc.mNpcID));
            buffer.put(npc.mUserLevel);
            buffer.put(npc.mSuccess);
            buffer.put(npc.mDifficulty);
            request.addField(new Field((byte) 0x6F, buffer.array()));
        }
        // The analysis rows are deleted as soon as they are copied into the request, before it is
        // sent, so they are not kept for a later request.
        mAnalysisDatabase.deleteAllNpcAnalysis();

        AndLog.d("Task System", "to send to server");
        QuestDatabase mQuestDatabase = GameContext.getQuestDatabase();
        ArrayList<Integer> allcqb = mQuestDatabase.getQuests();
        // Quests that QuestManager cannot find are skipped. The others send their id and stored
        // state in 5 bytes, under 0x3E when daily and 0x3D otherwise.
        for (Integer qq : allcqb) {
            int id = qq;
            QuestBase qb = QuestManager.getInstance().get("" + id);
            if (qb == null) {
                AndLog.d("Task System", "failed to get quest " + id);
                continue;
            }
            AndLog.d("Task System", "got quest" + id + ", " + qb.getQuestName());

            ByteBuffer buffer = ByteBuffer.allocate(4 + 1);
            buffer.put(ArrayUtil.getBytesFromInt(id));
            buffer.put((byte) mQuestDatabase.getQuestState(id));
            byte byteid = 0;
            if (qb.isDaily()) {
                byteid = 0x3E;
            } else {
                byteid = 0x3D;
            }
            request.addField(new Field(byteid, buffer.array()));

        }
        // 等待副将配置表加载完成
        while (GameContext.getConfigTableFacade().AssistantsTable == null) {
        }
        AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
        ArrayList<AssistantFigure> mAssistantFigures = mAssistantsDatabase.getAssistantFigures();
        for (AssistantFigure assistantFigure : mAssistantFigures) {
            // Only assistants in state 1 or 2 with a quality above 0 are sent, one 0x50 field
            // each.
            if (assistantFigure.getState() == 1 || assistantFigure.getState() == 2) {
                if (assistantFigure.getQuanlity() > 0) {
                    request.addField(new Field((byte) 0x50,
                            getBytesFromAssistant(assistantFigure)));
                }
            }
        }

        // 副本的信息
        GameContext.getStageInfoDatabase().addStageInfoToRequest(request);

        // 生成游戏数据和 空闲 时间戳
        request.addField(new Field((byte) 0x29, GameContext.getQuestDatabase()
                .getGameTimestamp()));

        // Clearing happens last, after every database has been read into the request, so the
        // request still carries the data from before the clear.
        if (isNewerGameData && shouldClear) {
            clearAllDatabase();
        }

        return request;

    }

    
    /**
     * The size is 4 bytes for the short cid and the short length, then the png bytes, then 12
     * more: the type byte, the used short, two zero ints and a zero byte. For example, a
     * 10-character name needs 26 bytes.
     */
    private byte[] getBytesFromBuilding(BuildingEquipInfo buildingEquipInfo) {
        ByteBuffer mBuffer = ByteBuffer.allocate((4 + buildingEquipInfo.getPng().length()
                + 12));
        try {
            mBuffer.put(ArrayUtil.getBytesFromShort((short) buildingEquipInfo.getCid()));
            mBuffer.put(ArrayUtil.getBytesFromShort((short) buildingEquipInfo.getPng().length()));
            mBuffer.put(ArrayUtil.getBytesFromString(buildingEquipInfo.getPng()));
            byte type = -1;
            // Reverses initGameData's kind table (17→0, 15→1, 14→2, 18→3, 16→4); any other type is
            // written as -1.
            switch (buildingEquipInfo.getType()) {
            case 17:
                type = 0;
                break;
            case 15:
                type = 1;
                break;
            case 14:
                type = 2;
                break;
            case 18:
                type = 3;
                break;
            case 16:
                type = 4;
                break;
            default:
                break;
            }
            mBuffer.put(type);
            mBuffer.put(ArrayUtil.getBytesFromShort((short) buildingEquipInfo.getUsed()));
            mBuffer.put(ArrayUtil.getBytesFromInt(0));
            mBuffer.put(ArrayUtil.getBytesFromInt(0));
            mBuffer.put((byte) 0);
        } catch (Exception e) {
        }
        return mBuffer.array();
    }

    public byte[] getBytesFromAssistant(AssistantFigure assistantFigure) {
        // The buffer holds 54 bytes, but only 46 are written: short id, four equip ints, short
        // quality, four attribute ints, order and show-equips bytes, and two skill ints. The last
        // 8 bytes stay zero.
        ByteBuffer mBuffer = ByteBuffer.allocate(2 + 4 + 4 + 4 + 4 + 2 + 4 + 4 + 4 + 4 + 10 + 4 + 4);
        try {
            // The user id is cast to int and then to short, so ids above 32767 wrap. For example,
            // 40000 is written as -25536.
            mBuffer.put(ArrayUtil.getBytesFromShort((short) (int) assistantFigure.getUser().getID()));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getEquipWeapon()));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getEquipCloth()));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getEquipHead()));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getEquipHorse()));
            mBuffer.put(ArrayUtil.getBytesFromShort((short) assistantFigure.getQuanlity()));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getAttrib(Player.Attrib.atk)));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getAttrib(Player.Attrib.def)));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getAttrib(Player.Attrib.life)));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getAttrib(Player.Attrib.army)));
            mBuffer.put((byte) assistantFigure.getOrderInWar());
            // The show-equips flag is inverted on the wire: true is written as 0 and false as 1.
            mBuffer.put((byte) (assistantFigure.getIsShowEquips() ? 0 : 1));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getmSkillLevel()));
            mBuffer.put(ArrayUtil.getBytesFromInt(assistantFigure.getmCurrentSkillExperence()));
        } catch (Exception e) {
        }
        return mBuffer.array();
    }

    public void setIsVisitor() {
        mIsVisitor = true;
    }

	public void tryConnectToServer(boolean isFromLuanShi) {
		GameContext.toast("正在连接到服务器。。。");
		// Drops any current connection first, so the login below always goes over a fresh
		// connect() call.
		GameContext.getClient().disConnect();
		boolean mConnected = connectToServer();
		final Semaphore semaphore = new Semaphore(0);
		// The semaphore is waited on only when connect succeeded. A failed connect just shows the
		// toast and plays the error sound.
		if (mConnected) {
			LRSGClient client = GameContext.getClient();

			Request request = RequestFactory.createRequest(CommandID.login);

			// The login carries the platform open id, the server id, the locally stored money, the
			// game version and the IMEI under tags 10, 11, 12, 14 and 15.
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
						// Tags 11 to 14 of the reply are optional building time totals for farm,
						// barrack, bank and peach garden. A missing tag keeps the previous total.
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

						GameConfigs.getBuildingLeftTime();

						// Money from tag 17 replaces the local value, and the resource update
						// event is dispatched from a new thread instead of from the callback.
						if (response.getField((byte) 17) != null) {
							int money = response.getField((byte) 17).getInt();
							GameResourceProxy.getInstance().initGameResource(GameResourceType.money, money);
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
						// The reconnect event is dispatched only for a code 0 reply and passes
						// isFromLuanShi through to its listeners.
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.reconnect_net_suceess, isFromLuanShi);

					} else {
						AndLog.e("LRSGProcedure", "验证失败！");
						GameContext.toast("连接失败");
						GameContext.getClient().disConnect();
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					}
					semaphore.release();
				}

				@Override
				public void onSendFailed(Transaction transaction) {
					// On a send failure, the permit is released before the sound and toast, so the
					// waiting caller may resume before they run.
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
		// The record has 43 fixed bytes plus the string: 4 id, 2 length, 1 type, four ints (16), 1
		// exp, two triples of 1 + 4 + 4 (18) and 1 overdue byte. For example, a 6-character id
		// gives 49 bytes.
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

		return mBuffer.array();
	}

	public void getMapDataFromServer() {
		// Blocks until the map reply or a send failure. The reply updates the stored map timing
		// and, when allowed, the saved list of map players.
		AndLog.d("LRSGProcedure", "get map data from server");
		GameContext.toast("正在从服务器读取数据。。。");
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();

		Request mrequest = RequestFactory.createRequest(CommandID.request_map_data);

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
					// Tag 100 decides whether the player list is rebuilt: 0 runs initMapPlayer,
					// and any other value only stores the timing. Both branches save tags 70, 71
					// and 10 in the same way.
					if (response.getField((byte) 100).getByte() == 0) {
						initMapPlayer(response);
						int nextRequestTimeStamp = response.getField((byte) 70).getInt();
						// Tag 71 is read as a byte and widened to int before it is saved.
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
			semaphore.acquire();

		} catch (InterruptedException e) {
			e.printStackTrace();
			AndLog.w("LRSGProcedure", "", e);
		}
	}

	public void getMapDataFromServerFree() {
		// Same refresh as forceResetMap but without a money request. The remaining reset count is
		// the one stored in GameConfigs minus one, so a stored 3 becomes 2.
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
					GameContext.getLuanShiPlayersDatabase().clearDatabase();
					initMapPlayer(response);
					int nextRequestTimeStamp = response.getField((byte) 70).getInt();
					// Index 1 of the stored map info is treated as the remaining reset count. It
					// is decremented locally rather than taken from the reply.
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

	public void forceResetMap(final int moneyCost) {
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();

		// A consume-money request whose successful reply both rebuilds the map players and deducts
		// moneyCost locally. The deducted amount comes from the argument, not from the reply.
		Request mrequest = RequestFactory.createRequest(CommandID.consume_money_new);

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
				// Each failure path, including the not-connected exception and an interrupt, sets
				// the consume flag back to true.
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
					// moneyCost * (-1) turns the cost into a negative offset. For example, a cost
					// of 20 lowers money by 20, and the event carries -20 as its first value.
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
		// Shows the loading view before sending and hides it when the send fails, when any reply
		// arrives, and on the two exceptions. The operation byte goes under tag 10.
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
		// Same flow as getFriendsData with the id under tag 10, but without a loading view and
		// with the error sound on failure.
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();

		Request mrequest = RequestFactory.createRequest(CommandID.get_find_friends); // get_find_friends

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

    /*
    游戏流程统一接口
     */
    private void initMapPlayer(Response response) {//初始化地图上的其他人
        // Tag 60 holds players and tag 61 holds NPCs, both shown on junior map index 4.
        ArrayList<Field> playerFields = response.getFields((byte) 60);
        ArrayList<Field> npcFields = response.getFields((byte) 61);
        LuanShiPlayersDatabase mLuanShiPlayersDatabase = GameContext.getLuanShiPlayersDatabase();
        // The table is cleared first, so afterwards the stored map players are exactly those in
        // this reply.
        mLuanShiPlayersDatabase.clearDatabase();

        //========================玩家的变量================================
        int uid;                        //user的id
        String nickname;                //user的昵称
        byte groupid;                   //user的阵营id
        short userlevel;                //user的等级
        int totalAttack;                 //user的总攻击力
        int totalDefense;                //user的总防御力
        int curLife;
        int maxLife;
        int curArmy;
        int maxArmy;
        byte order;
        int needFood;
        byte isBeated;
        for (int i = 0; i < playerFields.size(); i++) {
            // A player record holds an int uid, a string nickname, a group byte, a short level,
            // six ints (attack, defence, current and max life, current and max army), an order
            // byte, an int food cost and a beaten byte.
            ByteStreamReader reader = new ByteStreamReader(playerFields.get(i).getValue());
            uid = reader.getInt();
            nickname = reader.getString();
            groupid = reader.getByte();
            userlevel = reader.getShort();
            totalAttack = reader.getInt();
            totalDefense = reader.getInt();
            curLife = reader.getInt();
            maxLife = reader.getInt();
            curArmy = reader.getInt();
            maxArmy = reader.getInt();
            order = reader.getByte();
            needFood = reader.getInt();
            isBeated = reader.getByte();

            User player = new User(uid, nickname);
            AvatarFigure avatarFigure = player.getAvatarFigure();
            avatarFigure.setAttrib(Player.Attrib.atk, totalAttack);
            avatarFigure.setAttrib(Player.Attrib.def, totalDefense);
            avatarFigure.setAttrib(Player.Attrib.life, curLife);
            avatarFigure.setAttrib(Player.Attrib.army, curArmy);
            avatarFigure.setAttrib(Player.Attrib.level, userlevel);
            avatarFigure.setMaxArmy(maxArmy);
            avatarFigure.setMaxHp(maxLife);
            avatarFigure.setGroup(groupid);
            int selfAtk = avatarFigure.getAtkScore();
            int otherAtk = GameContext.getUser().getAvatarFigure().getAtkScore();
            int type = 1;
            // Picks city art 1 to 4 by comparing this player's attack score with the user's: below
            // 90% gives 1, below 110% gives 2, below 120% gives 3, anything else 4. With a user
            // score of 1000, a score of 1050 gives type 2.
            if (selfAtk < 0.9f * otherAtk) {
                type = 1;
            } else if (selfAtk < 1.1f * otherAtk) {
                type = 2;
            } else if (selfAtk < 1.2f * otherAtk) {
                type = 3;
            } else {
                type = 4;
            }
            MapPlayer mMapPlayer = new MapPlayer(player, "ls211_playercity" + type + ".png");
            mMapPlayer.setAttackNeedFood(needFood);
            mMapPlayer.setIsBeated(false);
            mMapPlayer.setIsNpc(false);
            mMapPlayer.setIsBeated(isBeated == 1);
            // Beaten cities get a gray_ prefix on the art name read back from the MapPlayer. If
            // that is the constructor's name, type 2 becomes gray_ls211_playercity2.png.
            mMapPlayer.setCityAppearance((isBeated == 1 ? "gray_" : "") + mMapPlayer.getCityAppearance());
            mMapPlayer.setJuniorMapIndex((byte) 4);
            // Players spread over positions 0 to 5 by index modulo 6, so the seventh player shares
            // position 0 with the first. Every NPC uses position 6.
            mMapPlayer.setPositionIndex((byte) (i % 6));
            mMapPlayer.setOrderInWar(order);
            mLuanShiPlayersDatabase.saveLuanShiPlayer(mMapPlayer, mMapPlayer.getIsNPC());
        }

        for (int i = 0; i < npcFields.size(); i++) {
            ByteStreamReader reader = new ByteStreamReader(npcFields.get(i).getValue());
            uid = reader.getInt();
            userlevel = reader.getShort();
            totalAttack = reader.getInt();
            totalDefense = reader.getInt();
            curLife = reader.getInt();
            maxLife = reader.getInt();
            curArmy = reader.getInt();
            maxArmy = reader.getInt();
            order = reader.getByte();
            needFood = reader.getInt();
            isBeated = reader.getByte();
            // NPC records carry no nickname or group, so both come from the stage config database
            // by uid.
            nickname = (GameContext.getStageConfigDatabase().getLuanShiBossName(uid));
            groupid = (GameContext.getStageConfigDatabase().getLuanShiBossCountry(uid));


            User player = new User(uid, nickname);
            AvatarFigure avatarFigure = player.getAvatarFigure();
            avatarFigure.setAttrib(Player.Attrib.atk, totalAttack);
            avatarFigure.setAttrib(Player.Attrib.def, totalDefense);
            avatarFigure.setAttrib(Player.Attrib.life, curLife);
            avatarFigure.setAttrib(Player.Attrib.army, curArmy);
            avatarFigure.setAttrib(Player.Attrib.level, userlevel);
            avatarFigure.setMaxArmy(maxArmy);
            avatarFigure.setMaxHp(maxLife);
            avatarFigure.setGroup(groupid);
            int selfAtk = avatarFigure.getAtkScore();
            int otherAtk = GameContext.getUser().getAvatarFigure().getAtkScore();
            int type = 1;
            // NPC camps use three bands: below the user's score gives 1, below 140% gives 2,
            // anything else 3. With a user score of 500, an NPC at 600 gets type 2.
            if (selfAtk < otherAtk) {
                type = 1;
            } else if (selfAtk < 1.4f * otherAtk) {
                type = 2;
            } else {
                type = 3;
            }
            MapPlayer mMapPlayer = new MapPlayer(player, "ls23" + type + "_enemycamp" + type + ".png");
            mMapPlayer.setAttackNeedFood(needFood);
            mMapPlayer.setIsBeated(false);
            mMapPlayer.setIsNpc(true);
            mMapPlayer.setIsBeated(isBeated == 1);
            mMapPlayer.setJuniorMapIndex((byte) 4);
            mMapPlayer.setPositionIndex((byte) (6));
            mMapPlayer.setOrderInWar(order);
            mLuanShiPlayersDatabase.saveLuanShiPlayer(mMapPlayer, mMapPlayer.getIsNPC());
        }
    }

    private void initFriendsQuickly(Response response) {
        // Stores the friends from tag 60 together with their worn parts, VIP grade and armory
        // rank.
        ArrayList<Field> friendsFields = response.getFields((byte) 60);
        FriendsDatabase mFriendsDatabase = GameContext.getFriendsDatabase();
        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        // Every insert goes through one writable SQLiteDatabase transaction, which is marked
        // successful and ended only after the loop finishes.
        SQLiteDatabase database = mFriendsDatabase.getWritableDatabase();
        database.beginTransaction();
        //========================好友的变量================================
        int uid;                        //user的id
        String nickname;                //user的昵称
        byte groupid;                   //user的阵营id
        short userlevel;                //user的等级
        int totalAttack;                 //user的总攻击力
        int totalDefense;                //user的总防御力
        int curLife;                                //当前血量
        int maxLife;
        int curArmy;                                //当前兵力
        int maxArmy;
        byte order;                                  //玩家排序
        byte activity;                                //玩家活跃度

        byte equipInfo;

        //========================好友装备的变量================================
        String equipImage;              //装备的名称
        int armoryRank;
        short levelID;

        for (int i = 0; i < friendsFields.size(); i++) {
            ByteStreamReader reader = new ByteStreamReader(friendsFields.get(i).getValue());
            uid = reader.getInt();
            nickname = reader.getString();
            groupid = reader.getByte();
            userlevel = reader.getShort();
            totalAttack = reader.getInt();
            totalDefense = reader.getInt();
            curLife = reader.getInt();
            maxLife = reader.getInt();
            curArmy = reader.getInt();
            maxArmy = reader.getInt();
            order = reader.getByte();
            activity = reader.getByte();
            // equipInfo is a bit mask in which bit j set means part j follows in the stream, in
            // the order head, cloth, horse, weapon, hair, eye, mouth. For example, mask 0x09 means
            // a head entry followed by a weapon entry.
            equipInfo = reader.getByte();

            byte a = 0x01;
            AndLog.d("LRSGProcedure", "userid:" + uid + "  nickname:" + nickname);
            for (int j = 0; j < 7; j++) {
                int flag = a & equipInfo;
                if (flag == a) {
                    switch (j) {
                        case 0:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "head :" + equipImage);
                            // Head, cloth, horse and weapon entries carry a short level after the
                            // string; hair, eye and mouth do not. Cloth is the only part that
                            // takes two animation names.
                            levelID = reader.getShort();
                            String[] headRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquipQuickly(database, uid, new Equip((byte) 0, equipImage, headRes[0], "", levelID));
                            break;
                        case 1:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "cloth :" + equipImage);
                            levelID = reader.getShort();
                            String[] clothRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquipQuickly(database, uid, new Equip((byte) 1, equipImage, clothRes[0], clothRes[1], levelID));
                            break;
                        case 2:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "horse :" + equipImage);
                            levelID = reader.getShort();
                            String[] horseRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquipQuickly(database, uid, new Equip((byte) 2, equipImage, horseRes[0], "", levelID));
                            break;
                        case 3:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "weapon :" + equipImage);
                            levelID = reader.getShort();
                            String[] weaponRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquipQuickly(database, uid, new Equip((byte) 3, equipImage, weaponRes[0], "", levelID));
                            break;
                        case 4:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "hair :" + equipImage);
                            String[] res = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquipQuickly(database, uid, new Equip((byte) 4, "", res[0], ""));
                            break;
                        case 5:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "eye :" + equipImage);
                            res = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquipQuickly(database, uid, new Equip((byte) 5, equipImage, res[0], ""));
                            //眉毛数据 和眼睛数据映射

                            String eyebrow = "mm" + res[0].substring(2);
                            Equip eyebrowEquip = new Equip((byte) 7, equipImage, eyebrow, "");
                            mFriendsDatabase.saveEquipQuickly(database, uid, eyebrowEquip);
                            break;
                        case 6:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "mouth :" + equipImage);
                            res = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquipQuickly(database, uid, new Equip((byte) 6, equipImage, res[0], ""));
                            break;
                        default:
                            break;
                    }
                }

                // The mask bit shifts left after each step, so bits 0 to 6 are tested and bit 7 is
                // ignored.
                a = (byte) (a << 1);
            }

            // After the parts come the friend type byte, the armory rank and the VIP grade. The
            // VIP grade is stored in GameContext by uid.
            byte friendType = reader.getByte();
            armoryRank = reader.getInt();
            int vip = reader.getInt();
            GameContext.setFriendVipGrade(uid, vip);
            AndLog.d("LRSG", "排行榜名次" + nickname + ":" + armoryRank);
            User player = new User(uid, nickname);
            AvatarFigure avatarFigure = player.getAvatarFigure();
            avatarFigure.setAttrib(Player.Attrib.atk, totalAttack);
            avatarFigure.setAttrib(Player.Attrib.def, totalDefense);
            avatarFigure.setAttrib(Player.Attrib.life, curLife);
            avatarFigure.setAttrib(Player.Attrib.army, curArmy);
            avatarFigure.setAttrib(Player.Attrib.level, userlevel);
            avatarFigure.setMaxArmy(maxArmy);
            avatarFigure.setMaxHp(maxLife);
            avatarFigure.setGroup(groupid);


            FriendPlayer player1 = new FriendPlayer(player);
            player1.setFriendType(friendType);
            // Activity is stored multiplied by ten, so 7 becomes 70. From 13 upward the product
            // leaves the byte range and wraps; 13 gives -126.
            player1.setActivity((byte) (activity * 10));
            player1.setIsBeated(false);
            player1.setOrderInWar(order);
            player1.setArmoryRank(armoryRank);
            mFriendsDatabase.saveFriendQuickly(database, player1);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    private void initFriends(Response response) {
        // Same decoding as initFriendsQuickly, but each save is a separate database call, and the
        // record ends at the friend type, with no armory rank or VIP grade.
        ArrayList<Field> friendsFields = response.getFields((byte) 60);
        FriendsDatabase mFriendsDatabase = GameContext.getFriendsDatabase();
        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        //========================好友的变量================================
        int uid;                        //user的id
        String nickname;                //user的昵称
        byte groupid;                   //user的阵营id
        short userlevel;                //user的等级
        int totalAttack;                 //user的总攻击力
        int totalDefense;                //user的总防御力
        int curLife;                                //当前血量
        int maxLife;
        int curArmy;                                //当前兵力
        int maxArmy;
        byte order;                                  //玩家排序
        byte activity;                                //玩家活跃度

        byte equipInfo;

        //========================好友装备的变量================================
        String equipImage;              //装备的名称
        short levelID;
        for (int i = 0; i < friendsFields.size(); i++) {
            ByteStreamReader reader = new ByteStreamReader(friendsFields.get(i).getValue());
            uid = reader.getInt();
            nickname = reader.getString();
            groupid = reader.getByte();
            userlevel = reader.getShort();
            totalAttack = reader.getInt();
            totalDefense = reader.getInt();
            curLife = reader.getInt();
            maxLife = reader.getInt();
            curArmy = reader.getInt();
            maxArmy = reader.getInt();
            order = reader.getByte();
            activity = reader.getByte();
            equipInfo = reader.getByte();

            byte a = 0x01;
            AndLog.d("LRSGProcedure", "userid:" + uid + "  nickname:" + nickname);
            for (int j = 0; j < 7; j++) {
                int flag = a & equipInfo;
                if (flag == a) {
                    switch (j) {
                        case 0:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "head :" + equipImage);
                            levelID = reader.getShort();
                            String[] headRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquip(uid, new Equip((byte) 0, equipImage, headRes[0], "", levelID));
                            break;
                        case 1:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "cloth :" + equipImage);
                            levelID = reader.getShort();
                            String[] clothRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquip(uid, new Equip((byte) 1, equipImage, clothRes[0], clothRes[1], levelID));
                            break;
                        case 2:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "horse :" + equipImage);
                            levelID = reader.getShort();
                            String[] horseRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquip(uid, new Equip((byte) 2, equipImage, horseRes[0], "", levelID));
                            break;
                        case 3:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "weapon :" + equipImage);
                            levelID = reader.getShort();
                            String[] weaponRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquip(uid, new Equip((byte) 3, equipImage, weaponRes[0], "", levelID));
                            break;
                        case 4:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "hair :" + equipImage);
                            String[] res = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquip(uid, new Equip((byte) 4, "", res[0], ""));
                            break;
                        case 5:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "eye :" + equipImage);
                            res = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquip(uid, new Equip((byte) 5, equipImage, res[0], ""));
                            //眉毛数据 和眼睛数据映射

                            String eyebrow = "mm" + res[0].substring(2);
                            Equip eyebrowEquip = new Equip((byte) 7, equipImage, eyebrow, "");
                            mFriendsDatabase.saveEquip(uid, eyebrowEquip);
                            break;
                        case 6:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "mouth :" + equipImage);
                            res = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquip(uid, new Equip((byte) 6, equipImage, res[0], ""));
                            break;
                        default:
                            break;
                    }
                }

                a = (byte) (a << 1);
            }

            byte friendType = reader.getByte();
            User player = new User(uid, nickname);
            AvatarFigure avatarFigure = player.getAvatarFigure();
            avatarFigure.setAttrib(Player.Attrib.atk, totalAttack);
            avatarFigure.setAttrib(Player.Attrib.def, totalDefense);
            avatarFigure.setAttrib(Player.Attrib.life, curLife);
            avatarFigure.setAttrib(Player.Attrib.army, curArmy);
            avatarFigure.setAttrib(Player.Attrib.level, userlevel);
            avatarFigure.setMaxArmy(maxArmy);
            avatarFigure.setMaxHp(maxLife);
            avatarFigure.setGroup(groupid);


            FriendPlayer player1 = new FriendPlayer(player);
            player1.setFriendType(friendType);
            player1.setActivity((byte) (activity * 10));
            player1.setIsBeated(false);
            player1.setOrderInWar(order);
            mFriendsDatabase.saveFriend(player1);
        }
    }

    public boolean getFriendAssistantFromServer(final FriendPlayer mFriendPlayer, final boolean ifGoToFight, final boolean ifActive, final LRSGMail mail, final Scene backScene) {
        // Blocks until the reply. On success, the friend's assistants are added to the friend's
        // user and cached, and the fight can start directly from the callback.
        final Semaphore lock = new Semaphore(0);
        final Request request = RequestFactory.createRequest(CommandID.get_friend_assistant);
        if (GameContext.getClient().isConnected()) {
            LRSGClient client = GameContext.getClient();
            request.addField(new Field((byte) 10, (int) mFriendPlayer.getUser().getID()));
            // The state object becomes true only on response code 0 and is what the method
            // returns.
            request.setStateObject(false);
            request.Callback = new Request.Callback() {

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response response = transaction.response();

                    byte responseCode = response.getField(FieldType.ResponseCode).getByte();

                    if (responseCode == 0) {//获取成功
                        request.setStateObject(true);
                        getFriendAssistatnsFromResponse(response, mFriendPlayer);
                        // With ifGoToFight set, the fight starts inside the callback, after
                        // getFriendAssistatnsFromResponse has added the assistants.
                        if (ifGoToFight) {
                            goToFightWithFriend(mFriendPlayer, ifActive, mail, backScene);
                        }
                    } else {
                        GameContext.toast("获取玩家信息失败！");
                    }
                    lock.release();
                }

                @Override
                public void onSendFailed(Transaction transaction) {
                    lock.release();
                }
            };

            try {
                client.sendRequest(request);
            } catch (LRSGClient.NotConnectedException e1) {
                e1.printStackTrace();
            }
            try {
                lock.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return request == null ? false : (Boolean) request.getStateObject();
    }

    public void fightFriend(final FriendPlayer mFriendPlayer, final boolean ifActive, final LRSGMail mail, final Scene backScene) {
        // Uses assistants cached in the friends database when there are any. Otherwise it fetches
        // them on a new thread, which blocks in getFriendAssistantFromServer and starts the fight
        // from that request's callback.
        GameContext.toast("加载中");
        ArrayList<AssistantFigure> assistantFigures = GameContext.getFriendsDatabase().getAssistantFiguresByPlayer((int) mFriendPlayer.getUser().getID());
        mFriendPlayer.getUser().setChiefOrder(mFriendPlayer.getOrderInWar());
        if (assistantFigures.size() != 0) {
            for (int i = 0; i < assistantFigures.size(); i++) {
                mFriendPlayer.getUser().addAssistant(assistantFigures.get(i).getOrderInWar(), assistantFigures.get(i));
            }
            goToFightWithFriend(mFriendPlayer, ifActive, mail, backScene);
        } else {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    GameContext.mLrsgProcedure.getFriendAssistantFromServer(mFriendPlayer, true, ifActive, mail, backScene);
                }
            });
            thread.start();
        }


    }

    private void goToFightWithFriend(FriendPlayer mFriendPlayer, boolean ifActive, final LRSGMail mail, final Scene backScene) {
        //===============================开始战斗======================================
        MapPlayer myRival = new MapPlayer(mFriendPlayer.getUser(), "");
        myRival.setIsFromFriend(true);
        myRival.setAttackNeedFood(0);
        myRival.setOrderInWar(mFriendPlayer.getOrderInWar());
        myRival.setIfActive(ifActive);

        int rivalMaxArmy = 0;

        // Sums the total army over the rival's figure slots 0 to 4, skipping empty slots, and
        // stores the sum as the main figure's max army. For example, armies of 300 and 200 plus an
        // empty slot give 500.
        for (int k = 0; k < 5; k++) {
            AvatarFigure figure = myRival.getUser().getAvatarFigure(k);
            if (figure != null) {
                rivalMaxArmy += figure.getTotalAttrib(Player.Attrib.army);
            }
        }
        myRival.getUser().getAvatarFigure().setMaxArmy(rivalMaxArmy);

        // When the fight comes from a mail, that mail is deleted on a background thread.
        if (mail != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MailUtil.deleteDynamic(mail);
                }
            });
            thread.start();
        }

        BattleTools mBattleTools = new BattleTools(myRival, backScene, new ArrayList<SkillOrProp>(4), false, false, 0);
        QuestManager.getInstance().checkQuests(new String[]{"23", "-1"});
    }

	public Equip buyEquip(Equip e, Scene scene, LRSGDialog dialog){
		// A fresh equip is generated from the given equip's string id before any check. Every
		// refusal path below sets the result to null before returning.
		Equip result = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(e.getStringID(), true);
		// Prize type 1 is paid with gold entirely on the client, with no server call. Any other
		// prize type is paid with money through consume_money_new.
		if (e.getPrizeType() == 1){ // 金币支付
			if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < e.getPrize()) {
				GameContext.toast("\u91d1\u5e01\u4e0d\u8db3");
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				QuickBuyResourceDialog dlg = GameContext.getGoldQuickBuyDialog();
				if (dlg != null) {
					dlg.showInPack(scene, true);
				}
				result = null;
			} else {
				MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
				result.copyPropertyFromEquip(e);
				GameContext.getEquipDatabase().saveEquip(result);
				GameContext.getUser().getGamePackage().addEquip(result);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, result);
				
				GameContext.toast(International.getString(R.string.puchase_success));
				// 更新任务系统
				AndLog.d("Task System", "更新任务系统: 15-在商店购买物品, by coin");
				QuestManager.getInstance().checkQuests(new String[]{"15", ""+result.getStringID()});
				//更新资源显示
				GameResourceProxy.getInstance().offset(GameResourceType.gold, e.getPrize()*-1);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
			}
			
		} else { // 美钞支付
			// 判断网络是否可用
			if (GameContext.getClient().isConnected() && GameContext.isCanGetPrice) {
				if (!GameContext.getIfCanConsumeMoney()) {
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast(International.getString(R.string.consume_money_to_fast));
					result = null;
				} else if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < e.getPrize()) {
					GameContext.toast("\u7f8e\u949e\u4e0d\u8db3");
					GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
					if (view != null) {
						view.setTotalNeedResourceNum(e.getPrize());
						view.showInPack(scene, true);
					}
					result = null;
				} else {
					// The consume flag is cleared before sending; the failure paths below set it
					// back to true.
					GameContext.setIfCanConsumeMoney(false);
					final int moneyCost = e.getPrize();
					final Semaphore consumeMoneySema = new Semaphore(0);
					final LRSGClient client = GameContext.getClient();
					Request mrequest = null;
					mrequest = RequestFactory.createRequest(CommandID.consume_money_new);
					byte equipType = 0;
					byte equipSubType = 0;
					// Equip types 0 to 3 map to category 9 with sub-types 1, 2, 4, 3, and types 4
					// to 6 map to category 8 with sub-types 1, 2, 3. Any other type sends 0 and 0.
					switch (e.getType()) {
					case 0:
						equipType = 9;
						equipSubType = 1;
						break;
					case 1:
						equipType = 9;
						equipSubType = 2;
						break;
					case 2:
						equipType = 9;
						equipSubType = 4;
						break;
					case 3:
						equipType = 9;
						equipSubType = 3;
						break;
					case 4:
						equipType = 8;
						equipSubType = 1;
						break;
					case 5:
						equipType = 8;
						equipSubType = 2;
						break;
					case 6:
						equipType = 8;
						equipSubType = 3;
						break;
					default:
						break;
					}
					mrequest.addField(new Field((byte) 10, equipType)); // 单品类型
					mrequest.addField(new Field((byte) 11, equipSubType)); // 单品的子类型
					mrequest.addField(new Field((byte) 12, e.getStringID())); // 单品的stringID
					mrequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money))); // 消耗前的美钞数
					mrequest.setStateObject(false);
					final Equip result1 = result;
					mrequest.Callback = new Request.Callback() {

						@Override
						public void onResponseReceived(Transaction transaction) {
							Response response = transaction.response();
							if (response.getField(FieldType.ResponseCode).getByte() == 0) {
								// The equip is saved and packed only after the server accepts the
								// charge. The sound, events, quest check and money deduction then
								// run on a new thread.
								result1.copyPropertyFromEquip(e);
								GameContext.getEquipDatabase().saveEquip(result1);
								GameContext.getUser().getGamePackage().addEquip(result1);
								
								new Thread(new Runnable() {
		
									@Override
									public void run() {
										MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
										GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, result1);
										AndLog.d("Task System", "更新任务系统: 15-在商店购买物品, by money");
										QuestManager.getInstance().checkQuests(new String[]{"15", ""+result1.getStringID()});
										GameResourceProxy.getInstance().offset(GameResourceType.money, moneyCost*-1);
										GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
									}
								}).start();

								GameContext.toast(International.getString(R.string.puchase_success));
							} else {
								GameContext.toast("\u6d88\u8017\u7f8e\u949e\u5931\u8d25\uff01");
								GameContext.setIfCanConsumeMoney(true);
							}
							consumeMoneySema.release();
						}

						@Override
						public void onSendFailed(Transaction transaction) {
							GameContext.setIfCanConsumeMoney(true);
							consumeMoneySema.release();
						}
						
					};
					try {
						client.sendRequest(mrequest);
					} catch (LRSGClient.NotConnectedException ex) {
						ex.printStackTrace();
						GameContext.setIfCanConsumeMoney(true);
					}
					
					try {
						consumeMoneySema.acquire();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
						GameContext.setIfCanConsumeMoney(true);
					}
					
				}
			} else {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u65e0\u6cd5\u6d88\u8017\u7f8e\u949e\uff01");
				result = null;
			}
		}
		return result;
	}
	
	public BuildingThumbnails buyBuilding(BuildingThumbnails build, Scene scene){
		// Returns the same thumbnail object when the purchase goes through, and null on every
		// refusal path the method checks.
		BuildingThumbnails result = build;
		if (build.getPrizeType() == 1){ // 金币支付
			if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < build.getPrizeNum()) {
				GameContext.toast("\u91d1\u5e01\u4e0d\u8db3");
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				QuickBuyResourceDialog dlg = GameContext.getGoldQuickBuyDialog();
				if (dlg != null) {
					dlg.showInPack(scene, true);
				}
				result = null;
			} else {
				MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
				final int moneyCost = build.getPrizeNum();
				// New building equipment takes the largest cid plus one, so 7 when the current
				// maximum is 6, and is saved as "notusing" with state byte 2.
				int maxid = GameContext.getBuildingDatabase().getMaxCid();
				maxid = maxid + 1;
				GameContext.getBuildingDatabase().saveBuildingEquip(maxid, build.getPngName(), build.getType(), "notusing", (byte)2);
				
				GameContext.toast(International.getString(R.string.puchase_success));
				// The gold deduction and the events run on a new thread after the save, so the
				// method can return before the displayed resources change.
				new Thread(new Runnable(){
					@Override
					public void run() {
						MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
						build.setUseStatus(1);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_building_equip, build);
						//更新资源显示
						GameResourceProxy.getInstance().offset(GameResourceType.gold, moneyCost*-1);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					}
				}).start();

			}
		} else {
			// 判断网络是否可用
			if (GameContext.getClient().isConnected() && GameContext.isCanGetPrice) {
				if (!GameContext.getIfCanConsumeMoney()){
					GameContext.toast(International.getString(R.string.consume_money_to_fast));
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					result = null;
				} else if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < build.getPrizeNum()) {
					GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
					if (view != null) {
						view.setTotalNeedResourceNum(build.getPrizeNum());
						view.showInPack(scene, true);
					}
					result = null;
				} else {
					GameContext.setIfCanConsumeMoney(false);
					final int moneyCost = build.getPrizeNum();
					final Semaphore consumeMoneySema = new Semaphore(0);
					final LRSGClient client = GameContext.getClient();
					Request mrequest = null;
					byte equipType = 0;
					byte equipSubType = 0;
					// Building types 14 to 18 map to category 11 with a sub-type equal to the type
					// minus 13, so 16 gives 3. Any other type sends 0 and 0.
					switch(build.getType()){
					case 14:
						equipType = 11;
						equipSubType = 1;
						break;
					case 15:
						equipType = 11;
						equipSubType = 2;
						break;
					case 16:
						equipType = 11;
						equipSubType = 3;
						break;
					case 17:
						equipType = 11;
						equipSubType = 4;
						break;
					case 18:
						equipType = 11;
						equipSubType = 5;
						break;
					default:
						break;
					}
					mrequest = RequestFactory.createRequest(CommandID.consume_money_new);
					mrequest.addField(new Field((byte) 10, equipType)); // 单品类型
					mrequest.addField(new Field((byte) 11, equipSubType)); // 单品的子类型
					// The png name is sent without its last four characters, so wall01.png becomes
					// wall01. A name shorter than four characters throws
					// StringIndexOutOfBoundsException.
					mrequest.addField(new Field((byte) 12, build.getPngName().substring(0, build.getPngName().length()-4))); //去掉扩展名的图片名
					mrequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money))); // 消耗前的美钞数
					mrequest.setStateObject(false);
					mrequest.Callback = new Request.Callback() {

						@Override
						public void onResponseReceived(
								Transaction transaction) {
							Response response = transaction.response();
							if (response.getField(FieldType.ResponseCode).getByte() == 0) {
								int maxid = GameContext.getBuildingDatabase().getMaxCid();
								maxid = maxid + 1;
								GameContext.getBuildingDatabase().saveBuildingEquip(maxid, build.getPngName(), build.getType(), "notusing", (byte)2);
								GameContext.toast(International.getString(R.string.puchase_success));
								new Thread(new Runnable(){
									@Override
									public void run() {
										MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
										build.setUseStatus(1);
										GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_building_equip, build);
										//更新资源显示
										GameResourceProxy.getInstance().offset(GameResourceType.money, moneyCost*-1);
										GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
									}
								}).start();	
							} else {
								GameContext.toast("\u6d88\u8017\u7f8e\u949e\u5931\u8d25\uff01");
								GameContext.setIfCanConsumeMoney(true);
								MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
							}
							consumeMoneySema.release();
						}
	
						@Override
						public void onSendFailed(Transaction transaction) {
							GameContext.toast("\u53d1\u9001\u6d88\u606f\u5931\u8d25\uff01");
							GameContext.setIfCanConsumeMoney(true);
							consumeMoneySema.release();
							MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						}
						
					};
					
					try {
						client.sendRequest(mrequest);
					} catch (LRSGClient.NotConnectedException ex) {
						ex.printStackTrace();
						GameContext.setIfCanConsumeMoney(true);
					}
					
					try {
						consumeMoneySema.acquire();
					} catch (InterruptedException ex) {
						ex.printStackTrace();
						GameContext.setIfCanConsumeMoney(true);
					}
				}
			} else {
				GameContext.toast("\u65e0\u7f51\u7edc\u8fde\u63a5\uff0c\u65e0\u6cd5\u6d88\u8017\u7f8e\u949e\uff01");
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				result = null;
			}
		}
		return result;
	}
	
	//更新助手列表
	public void getFriendAssistatnsFromResponse(Response response,FriendPlayer player) {
		// Each tag 62 record describes one of the friend's assistants, which is attached to the
		// given FriendPlayer and also saved locally.
		ArrayList<Field> mAssistantList = response
				.getFields((byte) 62);
		LuanShiPlayersDatabase mDatabase = GameContext.getLuanShiPlayersDatabase();
		EquipGenerateTable mEquipGenerateTable = GameContext
				.getConfigTableFacade().EquipGenerateTable;
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		for (int i = 0; i < mAssistantList.size(); i++) {
			ByteStreamReader reader = new ByteStreamReader(mAssistantList
					.get(i).getValue());
			// The first int of each record is the assistant id, used both as the user id and to
			// look up the name in AssistantsTable.
			int mStringId = reader.getInt();
			
			User user = new User(mStringId,
					mAssistantsTable.getAssistantName(mStringId));
			AssistantFigure af = new AssistantFigure(user, mStringId);
			short quality = reader.getShort();
			byte isHaveEquip = reader.getByte();
			byte bit = 1;
			byte mResult = 0;
			// isHaveEquip bits 0 to 3 flag helmet, cloth, horse and weapon strings, in that order.
			// Only the cloth takes a second animation name.
			for (int j = 0; j < 4; j++) {
				mResult = (byte) (bit & isHaveEquip);
				if (mResult == bit) {
					switch (j) {
					case (byte)0: //头盔
						String mSid = reader.getString();
						String[] mHelmetAnimInfo = mEquipGenerateTable
								.getAnimBySid(mSid);
						Equip equipHelmet = new Equip((byte) 0,
								mSid,mHelmetAnimInfo[0],"");
						af.putonEquip(equipHelmet);
						break;
					case (byte)1: //衣服
						String mSid2 = reader.getString();
						String[] mClothAnimInfo = mEquipGenerateTable.getAnimBySid(mSid2);
						Equip equipCloth = new Equip((byte) 1,
								mSid2,mClothAnimInfo[0],mClothAnimInfo[1]);
						af.putonEquip(equipCloth);
						break;
					case (byte)2: //马
						String mSid3 = reader.getString();
						String[] mHorseAnimInfo = mEquipGenerateTable.getAnimBySid(mSid3);
						Equip equipHorse = new Equip((byte) 2,
								mSid3,mHorseAnimInfo[0],"");
						af.putonEquip(equipHorse);
						break;
					case (byte)3: //武器
						String mSid4 = reader.getString();
						String[] mWeaponAnimInfo = mEquipGenerateTable.getAnimBySid(mSid4);
						Equip equipWeapon = new Equip((byte) 3,
								mSid4,mWeaponAnimInfo[0],"");
						af.putonEquip(equipWeapon);
						break;
					}
				}
				bit = (byte) (bit << 1);
			}
			// After the equips come atk, def, life, max hp and army as ints, then the order byte,
			// then the skill level and skill experience ints, read in exactly this order.
			int atk = reader.getInt();
			int def = reader.getInt();
			int life = reader.getInt();
			int maxhp = reader.getInt();
			int army = reader.getInt();
			byte MyOrderId = reader.getByte();
			int SkillLevel = reader.getInt();
			int SkillExperence = reader.getInt();
			af.setQuanlity(quality);
			af.setAttrib(Player.Attrib.atk, atk);
			af.setAttrib(Player.Attrib.def, def);
			af.setAttrib(Player.Attrib.life, life);
			af.setAttrib(Player.Attrib.army, army);			
			af.setOrderInWar(MyOrderId);
			af.setMaxHp(maxhp);
			af.setmSkillLevel(SkillLevel);
			af.setmCurrentSkillExperence(SkillExperence);
			
			//以orderinwar为key , 将assistantFigure放入好友的助手列表中
			player.getUser().addAssistant(MyOrderId,af);
			// The assistant is also saved in the LuanShi players database under the friend's id.
			mDatabase.saveAssistant((int)player.getUser().getID(), af);
		}
	}

	private byte getMapPositionFromServer(int pos){
		// Maps server slots 0 to 8 to positions 4, 5, 3, 6, 2, 7, 1, 8, 0, alternating outward
		// from 4; any other value maps to 9.
		if (pos == 0)
			return 4;
		else if (pos == 1)
			return 5;
		else if (pos == 2)
			return 3;
		else if (pos == 3)
			return 6;
		else if (pos == 4)
			return 2;
		else if (pos == 5)
			return 7;
		else if (pos == 6)
			return 1;
		else if (pos == 7)
			return 8;
		else if (pos == 8)
			return 0;
		else 
			return 9;
	}
	
	public void getNewAssistantWhenFirstTimeRegister(int mNewAssistantID){
		// 本地添加这个助手
		AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		final AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		// The assistant must already exist in the assistants database under this id, because its
		// stored values are the base for the increases below.
		AssistantFigure newAssistant = mAssistantsDatabase.getAssistantFigureById(mNewAssistantID);
		int assistantStringId = (int) newAssistant.getUser().getID();
		// Life and army grow by the second entry of the table's hp and army info for this
		// assistant, and quality rises by one. For example, life 100 with hp info {5, 20} becomes
		// 120.
		newAssistant.setAttrib(Player.Attrib.life, newAssistant.getAttrib(Player.Attrib.life) + mAssistantsTable.getAssistantHpInfo(assistantStringId)[1]);
		newAssistant.setAttrib(Player.Attrib.army, newAssistant.getAttrib(Player.Attrib.army) + mAssistantsTable.getAssistantArmyInfo(assistantStringId)[1]);
		newAssistant.setQuanlity(newAssistant.getQuanlity()+1);
		newAssistant.setmSkillLevel(1);
		newAssistant.setmCurrentSkillExperence(0);
		mAssistantsDatabase.saveAssistant(newAssistant);                                      
		// State 2 is one of the two states that createUpdateDateRequest sends, so this assistant
		// goes out with the next sync.
		mAssistantsDatabase.changeAssistantState(newAssistant, (byte) 2);

		// 把这个助手放到war_queue的第2个位置
		newAssistant.setOrderInWar(1);
		GameContext.getUser().addAssistant(newAssistant.getOrderInWar(), newAssistant);
		GameContext.getUser().switchOrder(newAssistant, GameContext.getUser().getAvatarFigure(0));
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant,
				mNewAssistantID, mAssistantsTable.getAssistantCountry(mNewAssistantID), true, true, newAssistant);
	}
	
	public void showConnectNetDialog(){
		//提示连接网络
		LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.connect_net_dialog_title), 
				new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.connect_to_cost_money)), International.getString(R.string.try_connect_net), true);
		// The OK button calls tryConnectToServer(true) through GameContext.mLrsgProcedure rather
		// than through this instance, and the dialog is queued, not shown at once.
		mDialog.setListener(new LRSGDialog.DialogListener() {
			
			@Override
			public void onOkClicked() {
				GameContext.mLrsgProcedure.tryConnectToServer(true);
			}
		});
		DialogQueue.enqueue(mDialog);
	}

	/**
	 * 向服务器发送加好友的请求，加成功后再修改数据库
	 * @param newFriendPlayer 要添加的好友
	 * @param onlySendRequest 是否只发送好友请求
	 */
	public void sendAddFriendRequest(
			final FriendPlayer newFriendPlayer, final boolean onlySendRequest) {
		// 发送对方的uid和附言

		LRSGClient client = GameContext.getClient();
		// Offline, the method returns after a toast, before the quest check or any request.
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

		// The note goes into a fixed 40-byte buffer, and shorter text is zero-padded. Text
		// encoding to more than 40 bytes makes put throw before copying anything, the empty catch
		// drops it, and 40 zero bytes are sent.
		ByteBuffer mBuffer = ByteBuffer.allocate(40);
		try {
			mBuffer.put(ArrayUtil.getBytesFromString("I like you"));
		} catch (Exception e) {
		}

		request.addField(new Field((byte) 11, mBuffer.array()));
		request.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction t) {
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
					// Results 0 and 1 both show success and update the friend; 0 later stores
					// friend type 2 and 1 stores type 3. Result 2 shows the 50-friend limit
					// message, and anything else shows a generic failure.
					switch (result) {
					case 0:
					case 1:

						if (onlySendRequest)
							GameContext.toast(International.getString(R.string.friend_request_send_success));
						else
							GameContext.toast(International.getString(
									R.string.add_friend_success_toast,
									newFriendPlayer.getUser().getNickName()));

						// Tag 10 of the reply is stored as the friend's armory rank before any
						// database work.
						GameContext.setFriendArmoryRank(
								(int) newFriendPlayer.getUser().getID(),
								response.getField((byte) 10).getInt());

						// Database and event work moves to a new thread. When the friend is not
						// stored locally, a search_player request by uid fetches and saves them
						// first, and the friend type and add_friend event follow in that request's
						// callback.
						new Thread(new Runnable() {

							@Override
							public void run() {
								// 本地数据库中没有该好友时，先向服务器查询再保存到本地数据库。
								FriendPlayer friendPlayer = GameContext
										.getFriendsDatabase().getFriendPlayer(
												(int) newFriendPlayer
														.getUser().getID());
								if (friendPlayer == null) {
									LRSGClient client = GameContext.getClient();
									Request request = RequestFactory
											.createRequest(CommandID.search_player);
									request.addField(new Field(
											(byte) 10, 0));

									// The uid is sent as its decimal text, so 1234 becomes the
									// bytes of "1234", under tag 11 with tag 10 set to 0.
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

													// Both expressions give the same value: type 2 for
													// result 0 and type 3 otherwise, applied to the
													// object and to the database.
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
		// Uid 8000 is refused with a toast before any connection check.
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
					GameContext.mCurrentFriendHomeUid = -1;

					// Removal runs on a new thread: the stored friend is fetched, deleteFriend()
					// updates it, and its resulting type is written and then passed to
					// removeFriend.
					new Thread(new Runnable() {

						@Override
						public void run() {
							FriendPlayer friendPlayer = GameContext
									.getFriendsDatabase().getFriendPlayer(
											(int) newFriendPlayer.getUser()
													.getID());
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
		LRSGClient client = GameContext.getClient();
		// Offline calls return at once; the result is neither sent nor kept for later.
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
		// Each tag 10 record holds a uid, rank, country byte, nickname, prize, enemy byte and VIP
		// grade. Parsing also stores every VIP grade in GameContext.
		ArrayList<MapPlayer> mapPlayers = new ArrayList<MapPlayer>();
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
			// The VIP grade is written to GameContext while parsing, so even a list the caller
			// discards changes the stored grades.
			GameContext.setFriendVipGrade(uid, vipGrade);

			User user = new User(uid, nickName);

			MapPlayer mapPlayer = new MapPlayer(user);
			mapPlayer.setPlace(rank);
			mapPlayer.setTeam(country);
			mapPlayer.setPrizeInHalfHour(prize);
			mapPlayer.setIsEnemy(isEnemy);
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
		// Tag 13 records hold the player name, enemy name, result byte, time, and current and
		// target place. An empty tag list gives an empty list.
		ArrayList<ArmoryFightRecord> records = new ArrayList<ArmoryFightRecord>();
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
		// Tag 14 records carry only the gainer name and the two places; the other record fields
		// are not set.
		ArrayList<ArmoryFightRecord> annouces = new ArrayList<ArmoryFightRecord>();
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
		// Builds one EscortMapPlayer per tag 10 record and marks every listed assistant as
		// escorting in GameContext.
		ArrayList<EscortMapPlayer> mEscortMapPlayers = new ArrayList<EscortMapPlayer>();
		ArrayList<Field> players = response.getFields((byte) 10);
		AssistantsDatabase mAssistantsDatabase = GameContext
				.getAssistantsDatabase();
		mAssistantsDatabase.getAssistantFigures();
		for (int i = 0; i < players.size(); i++) {
			ArrayList<Integer> mAssistantIDS = new ArrayList<Integer>();
			ByteStreamReader reader = new ByteStreamReader(players.get(i)
					.getValue());

			// A record holds five bytes (open, tent id, escort flag, rob count, remaining
			// escorts), an int time, an int main-general id, and then a count byte followed by
			// that many assistant id ints.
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

			for (int j = 0; j < assistantNum; j++) {
				int ID = reader.getInt();
				mAssistantIDS.add(ID);
				AndLog.d("LRSGProcedure", "assistantID=" + ID);

				// Each listed assistant is set to 1 in mAssistantEscortState; entries are only
				// added here, never cleared.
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
			// The states are applied only when the reply lists exactly as many players as the
			// local friends database holds. Any mismatch skips the whole update.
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
		// Builds seven entries by index: 0 is always 1, 1 is the armory value, 2 means level 50 or
		// above, 3 chapter 5 or above, 4 mLeiJiRMB of 100 or more, 5 all four economy buildings at
		// level 3 or more, and 6 more than 30 friends.
		ArrayList<Integer> playerOpenState = new ArrayList<Integer>();
		playerOpenState.add(0, 1);
		AndLog.d("LRSGProcedure",
				"GameContext.mPlaceInArmoryWithHundred="
						+ GameContext.mPlaceInArmoryWithHundred);
		playerOpenState.add(1, (int) GameContext.mPlaceInArmoryWithHundred);
		AndLog.d("LRSGProcedure",
				"GameContext.getUserAttribDatabase().getAttrib(Attrib.level)="
						+ GameContext.getUserAttribDatabase().getAttrib(
								Player.Attrib.level));
		// The level comes from UserAttribDatabase, not from the live avatar.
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
		// The test is strictly greater than 30, so exactly 30 friends gives 0.
		if (GameContext.getFriendsDatabase().getFriends().size()>30) {
			playerOpenState.add(6, 1);
		} else {
			playerOpenState.add(6, 0);
		}
		return playerOpenState;
	}

	private HashMap<Integer, Byte> getOpenTents() {
		// Tents 1 to 7: 1 is always open, 2 and 5 always closed, 3 opens at level 30, 6 at 70 and
		// 7 at 50. Tent 4 opens only when stages were loaded from the server and chapter 4 is
		// open.
		HashMap<Integer, Byte> mOpen = new HashMap<Integer, Byte>();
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
		// A stage load state of 0 keeps tent 4 closed without consulting the chapter.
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
			// Walks tents 1 to 7, adding each as a two-byte [tent, flag] field under tag 10. Tents
			// 2 and 5 are always sent as closed, tent 4 with its real flag, and the others only
			// when open. At level 40, tents 1 and 3 go as open, 2 and 5 as closed, 4 as 0 or 1,
			// and 6 and 7 are left out.
			for (int i = 1; i <=  mOpen.size(); i++) {
				if (i == 2 || i == 4||i == 5) {
					if(i == 4){
						ByteBuffer mBuffer = ByteBuffer.allocate(2);
						mBuffer.put((byte)i);
						mBuffer.put(mOpen.get(i).byteValue());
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
					// The Byte from the map is unboxed for the comparison; every key from 1 to 7
					// is present, so none is null.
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
		// Blocks until the reply, a send failure or the not-connected path releases the semaphore.
		final LRSGClient client = GameContext.getClient();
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
					if (escortMapPlayers != null && escortMapPlayers.size() > 0) {
						// Players are sorted by ascending tent id before they are stored. An empty
						// list leaves mSelfEscortDatas unchanged, records included.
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
					// Only failure paths hide the loading view here; on success it is left as it
					// is.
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
			// No callback runs for a request that was not sent, so the semaphore is released here.
			GameContext.toast("请求护送界面数据失败！");
			UiTools.showLoadingView(false);
			semaphore.release();
		}
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	
	}

	public void requestRecaptureFightResult(final int uid,
			final byte result,final int tentID,final int escortID) {
		// Does not wait for the reply. The callbacks set isCanClick back to true, and an offline
		// call shows the network dialog instead of sending.
		if(GameContext.getClient().isConnected()){
			final LRSGClient client = GameContext.getClient();
			Request request = RequestFactory.createRequest(
					CommandID.request_recapture_fight_result);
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
						// A reward of 0 is reported as a lost fight, while a non-zero reward shows
						// the amount and refreshes the view through an event.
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
	/**
	 * Same flow as requestRecaptureFightResult, except that a zero reward shows no toast at all.
	 */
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
						if (reward != 0) {
							GameContext.toast("劫镖成功奖励"+reward+"金币");
							// The refresh event matches whichever of the self or friend map scenes
							// is showing and is dispatched from a new thread.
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
		// Adds one 4-byte tag 10 field per stored friend, with the id cast to int. With no
		// friends, the request goes out unchanged.
		ArrayList<FriendPlayer> friendPlayers = GameContext.getFriendsDatabase().getFriends();
		if(friendPlayers!=null && friendPlayers.size()>0){
			AndLog.d("LRSGProcedure", "fsize="+friendPlayers.size());
			for(int i=0;i<friendPlayers.size();i++){
				ByteBuffer mBuffer = ByteBuffer.allocate(4);
				AndLog.d("LRSGProcedure", "fid="+friendPlayers.get(i).getUser().getID());
				mBuffer.put(ArrayUtil.getBytesFromInt((int)friendPlayers.get(i).getUser().getID()));
				request.addField(new Field((byte) 10, mBuffer.array()));
			}
		}
		return request;
	}
	public void requestFriendsEscortStates(final boolean isHomeScene,final boolean isShowList) {
		// Sends without waiting. Each outcome dispatches the refresh event only when isShowList is
		// true, and the callbacks hide the loading view shown here.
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
			if(isShowList)
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_friend_escort_state,isHomeScene);
			e.printStackTrace();
		}
	}

}
