package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.item.GamePackage;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.BuildingTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.persistance.database.EquipDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.FunctionOpenDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;
import java.util.ArrayList;

public class LRSGProcedure {

	/**
	 * Requests the quest list and rebuilds quest state from the reply. A reply with a non-zero
	 * response code is ignored, so the quest-load state is never set to 1 in that case.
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
					// Each field 61 value is an int quest id followed by a byte state. State 3
					// means finished and any other state means current.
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
					// Stored daily quests are cleared only when the server sends at least one. An
					// empty field 62 list leaves the local dailies in place.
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

					// Field 41 is stored as the game timestamp. A value of 1 also resets every
					// daily task and then stores 2 instead.
					int tm = mResponse.getField((byte) 41).getInt();
					GameContext.getQuestDatabase().setGameTimestamp(tm);

					if (tm == 1) {
						QuestManager.getInstance().resetAllDailyTasks();
						GameContext.getQuestDatabase().setGameTimestamp(2);
					}

					// The loading view is hidden here only when a screen is waiting on this load.
					if (GameContext.isWaitAllFreeEquipsLoading) {
						UiTools.showLoadingView(false);
					}
					long end = System.currentTimeMillis();
					AndLog.d("ConfigTableFacade",
							"客户端初始化任务数据时间:" + String.valueOf(end - start));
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
	 * Requests every equip the player owns and rebuilds the package, the worn gear and the equip
	 * database. Unlike initGameData, this does not clear the equip database first.
	 */
	public void getAllFreeEquips() {
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory.createRequest(CommandID.request_allfree_equips);
		// This is taken before sending, so the first log below measures the full round trip.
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
					ArrayList<Field> equips = response.getFields((byte) 70);
					EquipDatabase mDatabase = GameContext.getEquipDatabase();
					GamePackage mGamePackage = GameContext.getUser()
							.getGamePackage();
					ArrayList<Equip> equipsTemp = new ArrayList<Equip>();
					for (Field field : equips) {

						Equip equip = getEquipFromField(field);
						// Every equip is kept for the database whatever its state. Only states 0,
						// 1 and 2 go into the package.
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
			// On a failed connection only the stack trace is printed. The load state stays unset
			// and the loading view is left as it is.
			e1.printStackTrace();
		}
	}

	/**
	 * Applies the login reply to the whole client state: resources, buildings, equips, attributes,
	 * assistants, prices, quests and event values. The building and equip databases are cleared
	 * and refilled from the reply.
	 */
	private void initGameData(Response response) {

		AndLog.d("100", "login 51");

		User myUser = GameContext.getUser();
		GameContext.setSeniorMapID(0);
		GameContext.setJuniorMapIndex((byte) 0);
		GameContext.setJuniorMapPosition((byte) 5);

		int food = 0;
		int army = 0;
		int gold = 0;
		int money = 0;
		int zmoney = 0;

		// Resource fields 10 to 14 and the nickname are optional. A missing resource counts as 0.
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
		// Unlike the fields above, this one and the later event fields are read without a null
		// check, so the reply must carry them.
		GameContext.mIsOpenFirstRecharge = response.getField((byte) -55).getInt();

		long start = System.currentTimeMillis();
		BuildingDatabase database = GameContext.getBuildingDatabase();
		database.clearDatabase();
		ArrayList<Field> equips = response.getFields((byte) 30);
		Field levelsField = response.getField((byte) 29);
		// Field 29 holds six level bytes in the order farm, barrack, bank, market, city wall,
		// peach garden. The peach garden uses index 5 even though it is initialised fourth below.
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
		for (Field field : equips) {
			// Each field 30 record is a short id, a string id, a byte kind, a short use marker,
			// two ints and a byte. The trailing values are read but not kept.
			ByteStreamReader reader = new ByteStreamReader(field.getValue());
			Short cid = reader.getShort();
			String stringID = reader.getString();
			// maps the server's building kind to the equip position type
			byte type;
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
				// An unknown kind falls back to 15, the same as kind 1.
				type = 15;
				break;
			}
			short used = reader.getShort();
			reader.getInt();
			reader.getInt();
			reader.getByte();
			
			// A use marker of exactly 10000 means not in use. Any other value counts as in use.
			if(used == 10000){
				database.saveBuildingEquip(cid, stringID, type,
						"notusing", (byte) 0);
			}else{
				database.saveBuildingEquip(cid, stringID, type,
						"using", (byte) 0);
			}
		}
		
		initBuilding(GameContext.mFarmTimeLeft, BuildingType.farm, new byte[] { levels[0] }, buildingTable.getAppearanceId(BuildingType.farm, levels[0]));
		initBuilding(GameContext.mBarrackTimeLeft, BuildingType.barrack, new byte[] { levels[1] }, buildingTable.getAppearanceId(BuildingType.barrack, levels[1]));
		initBuilding(GameContext.mBankTimeLeft, BuildingType.bank, new byte[] { levels[2] }, buildingTable.getAppearanceId(BuildingType.bank, levels[2]));
		initBuilding(GameContext.mPeachTimeLeft, BuildingType.peachGarden, new byte[] { levels[5] }, buildingTable.getAppearanceId(BuildingType.peachGarden, levels[5]));
		// The market and the city wall get a fixed 59 instead of a stored time left.
		initBuilding(59, BuildingType.market, new byte[] { levels[3] }, buildingTable.getAppearanceId(BuildingType.market, levels[3]));
		initBuilding(59, BuildingType.citywall, new byte[] { levels[4] }, buildingTable.getAppearanceId(BuildingType.citywall, levels[4]));
		long end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "客户端初始化建筑数据时间:" + String.valueOf(end - start));

		start = System.currentTimeMillis();
		equips = response.getFields((byte) 70);
		EquipDatabase mDatabase = GameContext.getEquipDatabase();
		// The equip database is cleared first, so equips missing from this reply are dropped.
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
		short level = (short) response
				.getIntFieldValue((byte) 55);
		int exp = response
				.getIntFieldValue((byte) 56);
		// This reuses army for the avatar attribute from field 50. The army resource was already
		// set from field 11 above and is not changed here.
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
			// Only assistants with a quality above 0 are attached to the user. Every assistant is
			// still saved to the database.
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
		ArrayList<Field> prices = response.getFields((byte) 40);
		PriceManager.getInstance().init(prices);
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "客户端初始化邮件数据时间:" + String.valueOf(end - start));

		start = System.currentTimeMillis();
		// This runs before the quest manager loads from the database, so the level 1 correction is
		// what gets loaded.
		if (mAttribDatabase.getAttrib(Player.Attrib.level) == 1)
			GameContext.getQuestDatabase().fixQuestOnLevel1();
		QuestManager.getInstance().init(
				GameContext.getConfigTableFacade().QuestTable);
		// Local quests load first, and the server quest lists below are applied on top of them.
		QuestManager.getInstance().initFromDatabase();
		// The first login after registering skips the timestamp handling and the loading view step
		// of the normal branch.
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
			GameContext.isRegisterProcedure = false;
			GameConfigs.setLoadQuestFromServerState(1);
		} else {
			// This restarts the timer, so the log after this branch covers only the normal quest
			// path.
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
		initFirstChargeAwardFromServer(response);

		//充值活动返回充值数额
		ArrayList<Field> reChargeMoneyNums = response.getFields((byte) -54);
		// The list starts with the accumulated total from field -53, followed by each stage from
		// field -54. For example, a total of 300 with stages 100 and 500 gives [300, 100, 500].
		ArrayList<Integer> rechareMoneyNums = new ArrayList<Integer>();
		GameContext.mAccumualteChargeNum = response.getField((byte) -53).getInt();
		rechareMoneyNums.add(GameContext.mAccumualteChargeNum);

		for (int i = 0; i < reChargeMoneyNums.size(); i++) {
			rechareMoneyNums.add(reChargeMoneyNums.get(i).getInt());
		}
		GameContext.setRechargeMoneyStageNums(rechareMoneyNums);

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
		// Only the register branch clears this flag itself, so this line makes sure it is false
		// after either path.
		GameContext.isRegisterProcedure = false;
	
	}
}
