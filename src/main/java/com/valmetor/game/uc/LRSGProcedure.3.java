package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.International;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.item.GamePackage;
import com.valmetor.game.uc.mail.LRSGMail;
import com.valmetor.game.uc.mail.ReceiverForMail;
import com.valmetor.game.uc.map.fight.Player.Attrib;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.persistance.database.EquipDatabase;
import com.valmetor.game.uc.persistance.database.GameResourceDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.FunctionOpenDialog;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;
import java.util.ArrayList;

public class LRSGProcedure{
	
	/**
	 * Stores three field groups as mails: 105 with the mail's own type flag, 106 as notices, and
	 * 107 as recharge gifts. isSystemMail is always 0.
	 */
	private void initEmailFromResponse(final Response response){
		byte isSystemMail = 0;
		for(Field field : response.getFields((byte) 105)){
			ByteStreamReader stream = new ByteStreamReader(field.getValue());
			final int uid = stream.getInt();
			String mail = stream.getString();
			byte isPersonalMail = stream.getByte();
			byte friendType = stream.getByte();
			// The seconds value is held in a long, so time * 1000 is long arithmetic. For example,
			// 2,000,000,000 s becomes 2,000,000,000,000 ms, which would overflow an int.
			long time = stream.getInt();
			int identity = stream.getInt();
			// A personal flag of 1 maps to mail type 0. Any other value maps to 1.
			LRSGMail lrsgMail = new LRSGMail(identity, uid, "", mail, isSystemMail, (byte) 1, time * 1000, isPersonalMail == 1 ? (byte) 0 : (byte) 1);
			GameContext.getEmailDatabase().setIfHaveNewMail((byte) 1, true);
			GameContext.getEmailDatabase().saveMailById(lrsgMail);
			if(!GameContext.getFriendsDatabase().checkFriend(uid)) {
				// For a non-friend, the friend type is set after searchPlayer, on a background
				// thread.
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
			// Only types 5, 8 and 9 carry a trailing string, so it must be read inside its case to
			// keep the stream aligned. Unlisted types keep mailType 2 and an empty message.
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
			String message = International.getString(R.string.get_money_by_RMB, rmbNumber, zhengnumber);
			// Gift mails always use 8000 as the sender uid, and userId goes into the first
			// argument.
			LRSGMail lrsgMail = new LRSGMail(userId, 8000, "", message, isSystemMail, (byte) (1), time * 1000, mailType);
			GameContext.getEmailDatabase().setIfHaveNewMail((byte) 0, true);
			GameContext.getEmailDatabase().saveMailById(lrsgMail);
		}	
		
		// The lookup for sender 8000 starts at most once per response, after every gift mail is
		// saved, and only if there was at least one gift field.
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
		int attribute = attr;
		EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
		for(Equip equipment : mEquipDatabase.getAllEquips()){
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
	 * Reads must follow the field's byte layout exactly. Name, rare, anim and leftday come from
	 * the config table by string id, not from the stream.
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
		// anim must have at least one entry. A second image is used only when the array has
		// exactly two.
		return new Equip(id, stringId, type, level, name, rare, anim[0], anim.length == 2 ? anim[1] : null, (byte)0, 
					baseAtribType, baseValue, baseValueIncrease, otherAtribType, otherBaseValue, otherBaseValueIncrease, exp, leftday,  left, (byte)0, equipTime, usefulDay, isOverdued);
	
	}
	
	
	/**
	 * Every field read here without a null check must be present in the response. Only money (13)
	 * and zmoney (14) default to 0 when missing.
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
		for(GameResourceType gameType:GameResourceType.values()){
			int value = mGameResourceDatabase.getResource(gameType);
			// money and zmoney are skipped here because they are taken from the response below.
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
		// A stored level of 0 is shown as 1.
		avatarFigure.setAttrib(Attrib.level, level==0?1:level);
		avatarFigure.setAttrib(Attrib.exp, exp);
		avatarFigure.setAttrib(Attrib.atk, mAttribDatabase.getAttrib(Attrib.atk));
		avatarFigure.setAttrib(Attrib.def, mAttribDatabase.getAttrib(Attrib.def));
		avatarFigure.setAttrib(Attrib.life, mAttribDatabase.getAttrib(Attrib.life));
		avatarFigure.setAttrib(Attrib.army, mAttribDatabase.getAttrib(Attrib.army));
		avatarFigure.setAttrib(Attrib.group, mAttribDatabase.getAttrib(Attrib.group)); 
		avatarFigure.setGroup(mAttribDatabase.getAttrib(Attrib.group));
		AndLog.d("LRSGProcedure", "level+---+"+level);
		BuildingFacade mBuildingFacade = BuildingFacade.getInstance();

		// Building timers come from GameContext, not from the response.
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
		mBuildingFacade.initBuilding(BuildingType.farm,farmTime, mBuildingDatabase.getBuildingLevel(BuildingType.farm), mBuildingDatabase.getBuildingId(BuildingType.farm));		
		mBuildingFacade.initBuilding(BuildingType.barrack,barrackTime, mBuildingDatabase.getBuildingLevel(BuildingType.barrack), mBuildingDatabase.getBuildingId(BuildingType.barrack));
		mBuildingFacade.initBuilding(BuildingType.bank,bankTime, mBuildingDatabase.getBuildingLevel(BuildingType.bank), mBuildingDatabase.getBuildingId(BuildingType.bank));
		mBuildingFacade.initBuilding(BuildingType.peachGarden,peachGardenTime, mBuildingDatabase.getBuildingLevel(BuildingType.peachGarden), mBuildingDatabase.getBuildingId(BuildingType.peachGarden));

		GameConfigs.clearBuildingManualHavestNum();
		
		//读取本地装备
		long st = System.currentTimeMillis();
		User euser = GameContext.getUser();
		GamePackage mGamePackage = euser.getGamePackage();
		EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
		ArrayList<Equip> equipList = mEquipDatabase.getAllEquips();
		for(Equip equip : equipList){
			AndLog.d("LRSGProcedure", "equip sid:"+equip.getStringID()+" equipName:"+equip.getName()+"  type:"+equip.getUserId());
			// Only equips in state 0, 1 or 2 are loaded.
			if(equip.getState() != 0 && equip.getState() != 1 && equip.getState() != 2)
				continue;
			mGamePackage.addEquip(equip);
			// Equips with userId 0 are worn by the main avatar.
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
			// Assistants with quality 0 or less are not added to the user.
			if(assistantFigure.getQuanlity() > 0){
				GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
			}
			if(assistantFigure.getOrderInWar() >= 0 && assistantFigure.getOrderInWar() <= 4)
				AndLog.d("LRSGProcedure", "Local Assistant Order In War:"+assistantFigure.getOrderInWar());
		}
		// With a single hero in war, the chief order is reset to 0 in both the user and the
		// configs.
		if(GameContext.getUser().getHerosInWarNum() == 1) {
			GameContext.getUser().setChiefOrder(0);
			GameConfigs.setChiefOrder(0);
		}
		end = System.currentTimeMillis();
		AndLog.d("ConfigTableFacade", "初始化副将时间:"+String.valueOf(end - st));
		
        // This runs before initFromDatabase, so the level-1 quest fix is already stored when
        // quests are read.
        if(mAttribDatabase.getAttrib(Attrib.level)==1)
            GameContext.getQuestDatabase().fixQuestOnLevel1();
        QuestManager.getInstance().init(GameContext.getConfigTableFacade().QuestTable);
        QuestManager.getInstance().initFromDatabase();
        
        AndLog.d("Task System", "down---62, {BYTE 5,0}" );
        ArrayList<Field>  timestamps = response.getFields((byte) 41);
        // Field 41 must hold at least one entry. A value of 1 resets daily tasks once and stores
        // 2, so the reset repeats only when 1 is sent again.
        int time = timestamps.get(0).getInt();
        GameContext.getQuestDatabase().setGameTimestamp(time);
        if( time == 1 ){
            QuestManager.getInstance().resetAllDailyTasks();
            GameContext.getQuestDatabase().setGameTimestamp(2);
        }
        
        initFirstChargeAwardFromServer(response);
        //累充
        ArrayList<Field> lRechargeNums = response.getFields((byte) -54);
        // Index 0 holds the accumulated total from field -53, followed by the field -54 values in
        // order. For example, a total of 300 with stages 100 and 500 gives [300, 100, 500].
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
		// The result is discarded, and the call only makes sure the instance exists after the
		// state above is set.
		FunctionOpenDialog.getInstance();
	}
	
	/**
	 * Field 108 must be present. The charge state is stored even when field 109 is empty, and in
	 * that case firstChargeMoney and firstChargeAssistantID keep their previous values.
	 */
	private void initFirstChargeAwardFromServer(Response response) {
        Field field = response.getField((byte) 108);
        byte state = field.getByte();
        GameContext.moneyChargeState = state;
        ArrayList<Field> mFieldArrayList = response.getFields((byte) 109);
        if(mFieldArrayList.isEmpty())
        	return;
        int money = 0;
        int assistantID = 0;
        for(Field field1:mFieldArrayList){
        	ByteStreamReader byteStreamReader = new ByteStreamReader(field1.getValue());
        	byte type = byteStreamReader.getByte();
        	// Type 5 sets the assistant and type 8 the money, and a later entry of the same type
        	// overwrites an earlier one. A missing type leaves 0. parseInt throws on a non-numeric
        	// string.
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
	 * ownId is used as the remaining time, and level is the first byte of buildingInfos, a signed
	 * value. The manual harvest count is cleared on every call.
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
		// The icon is saved as the building id, with the level next to it.
		mBuildingDatabase.setBuildingIdAndLevel(buildingType, appearance,(byte) level);
	}
	
    
	/**
	 * Types without their own timer return 0.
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
}
