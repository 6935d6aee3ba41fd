package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.analysis.NpcAnalysis;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.building.BuildingEquipInfo;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.item.GamePackage;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.AnalysisDatabase;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.BuildingDatabase;
import com.valmetor.game.uc.persistance.database.EquipDatabase;
import com.valmetor.game.uc.persistance.database.GameResourceDatabase;
import com.valmetor.game.uc.persistance.database.QuestDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.quest.QuestBase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.ui.FunctionOpenDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads local data into the game objects, builds the full sync request for the server and handles
 * exit.
 */
public class LRSGProcedure {

    private boolean mIsVisitor = false;

    /**
     * 
     * Procedure: off line
     * 
     */
    
    public void loadOfflineGameData() {
        
        UserAttribDatabase mAttribDatabase;
        // The nickname is applied only when it is non-null and non-empty.
        if(GameConfigs.getNickName()!=null&&!GameConfigs.getNickName().equals("")) GameContext.getUser().setNickName(GameConfigs.getNickName());
        
        // GameResource.
        GameResourceDatabase db = GameContext.getGameResourceDatabase();
        int value;
        for (GameResourceType type : GameResourceType.values()) {
            value = db.getResource(type);
            // money and zmoney are not initialised from the local database here.
            if (type == GameResourceType.money || type == GameResourceType.zmoney) {
                continue;
            }
            GameResourceProxy.getInstance().initGameResource(type, value);
        }
        
        // 角色属性
        AvatarFigure figure = GameContext.getUser().getAvatarFigure();
        mAttribDatabase = GameContext.getUserAttribDatabase();
        int level = mAttribDatabase.getAttrib(Player.Attrib.level);
        figure.setAttrib(Player.Attrib.atk, mAttribDatabase.getAttrib(Player.Attrib.atk));
        figure.setAttrib(Player.Attrib.def, mAttribDatabase.getAttrib(Player.Attrib.def));
        figure.setAttrib(Player.Attrib.life, mAttribDatabase.getAttrib(Player.Attrib.life));
        figure.setAttrib(Player.Attrib.army,
                mAttribDatabase.getAttrib(Player.Attrib.army));
        // A stored level of 0, as in an empty database, is shown as level 1.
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

        for (Equip equip : mList) {
        	AndLog.d("LRSGProcedure","equip sid:"+equip.getStringID()+" equipName:"+equip.getName()+"  type:"+equip.getUserId());
            // Only equips in state 0, 1 or 2 enter the package. An equip with user id 0 is also
            // put on the main avatar.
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
            // Assistants with a quality of 0 or less are not added to the user.
            if (assistantFigure.getQuanlity() > 0) {
                GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
            }
            // Only orders 0 to 4 are logged.
            if (assistantFigure.getOrderInWar() >= 0 && assistantFigure.getOrderInWar() <= 4)
            AndLog.d("LRSGProcedure", "Local Assistant Order In War:" + assistantFigure.getOrderInWar());
        }
        // With a single hero in war, the chief order is reset to 0 in both the user and the
        // configs, so the two stay consistent.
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
        // Saving fails only when there is no user. In that case the game exits at once, without a
        // server sync.
        if (!saveAttribToDatabase()) {
            System.exit(0);
        }
        if (GameContext.getClient().isConnected()) {
            UiTools.showLoadingView(true);
            final LRSGClient client = GameContext.getClient();
            Request mrequest = RequestFactory.createRequest(CommandID.exit_game);
            // shouldClear is false, so exiting never wipes the local databases. isUpdateHero is
            // false, so the harvest counts and IMEI are included.
            final Request request = createUpdateDateRequest(mrequest, false, false);
            // The state object stays false unless the server answers with response code 0.
            request.setStateObject(false);

            request.Callback = new Request.Callback() {
                @Override
                public void onResponseReceived(Transaction transaction) {
                    final Response response = transaction.response();
                    // Response code 0 means the server accepted the data. Only then are the local
                    // state flags returned to normal.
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
                    // Every path, success, failure, send error or no connection, ends in
                    // System.exit.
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
        UserAttribDatabase userDatabase = GameContext.getUserAttribDatabase();
        // With no user, nothing is written and false is returned.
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
        AndLog.d("LRSGProcedure", "ClearAllDatabase");
        GameContext.getEquipDatabase().clearDatabase();
        GameContext.getAssistantsDatabase().clearDatabase();
        GameContext.getBuildingDatabase().clearDatabase();
        GameContext.getQuestDatabase().clearDatabase();
        GameContext.getEmailDatabase().clearDatabase();
        GameContext.getStageInfoDatabase().clearDatabase();
        GameContext.getFriendsDatabase().clearDatabase();
        
        // User info in the configs is reset after the database tables are cleared.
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

        GameResourceDatabase db = GameContext.getGameResourceDatabase();
        boolean isNewerGameData = false;

        // An empty or changed app version sends flag 2 while registering, else flag 1, which
        // counts as newer data. Storing the version afterwards sends later calls to the other
        // branches.
        if (GameConfigs.getGameAppVersion().equals("")
                || !GameConfigs.getGameAppVersion().equals(GameContext.GameVersion)) {

            if (GameContext.isRegisterProcedure) {
                request.addField(new Field((byte) 0x04, 2));
            } else {
                request.addField(new Field((byte) 0x04, 1));
                isNewerGameData = true;
            }

            GameConfigs.setGameAppVersion(GameContext.GameVersion);
            AndLog.d("GameVersion", GameConfigs.getGameAppVersion() + "~" + GameContext.GameVersion);
        } else if (GameContext.mIsGetDataFromServer == 1) {
            // 最新数据
            request.addField(new Field((byte) 0x04, 1));
            isNewerGameData = true;
        } else {
            request.addField(new Field((byte) 0x04, 0));
        }

        // The first-login flag is cleared on every call, whichever branch ran above.
        GameConfigs.setFirstLoginFalse();
        int value;
        for (GameResourceType type : GameResourceType.values()) {
            value = db.getResource(type);
            request.addField(new Field(type.getType(), value));
        }

        if (!isUpdateHero) {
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
        // One byte per building level in a fixed order: farm, barrack, bank, market, citywall,
        // peachGarden. Reordering the puts changes which level lands in which position.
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
        // One 0x1E field is added per building returned by getBuildingsToServer. An empty list
        // adds none.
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
        // Level is read from the database as a short, not from the avatar figure. exitGame calls
        // saveAttribToDatabase first so that the stored level is current.
        request.addField(new Field((byte) 0x37, (short) userDatabase.getAttrib(Player.Attrib.level)));
        // exp
        request.addField(new Field((byte) 0x38, userDatabase.getAttrib(Player.Attrib.exp)));
        request.addField(new Field((byte) 0x39, avatarFigure.getAttrib(Player.Attrib.life)));
        // 主将排序
        request.addField(new Field((byte) 0x3A, (byte) GameConfigs.getChiefOrder()));

        // 装备
        EquipDatabase mEquipDatabase = GameContext.getEquipDatabase();
        List<Equip> mList = mEquipDatabase.getAllEquips();

        for (Equip equip : mList) {
            // Equips in state 1 or 2 are sent in full under 0x46. Equips in state 3 are sent by id
            // only under 0x47. Other states are not sent.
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
            // The size is a 2-byte length prefix, the id, then three single bytes. For example, an
            // id of "n12" gives 2+3+3 = 8 bytes.
            ByteBuffer buffer = ByteBuffer.allocate(2 + npc.mNpcID.length() + 1 + 1 + 1);
            buffer.put(ArrayUtil.getBytesFromShort((short) npc.mNpcID.length()));
            buffer.put(ArrayUtil.getBytesFromString(npc.mNpcID));
            buffer.put(npc.mUserLevel);
            buffer.put(npc.mSuccess);
            buffer.put(npc.mDifficulty);
            request.addField(new Field((byte) 0x6F, buffer.array()));
        }
        // NPC statistics are deleted as soon as they are copied into the request, so each row goes
        // into at most one request whatever the send result.
        mAnalysisDatabase.deleteAllNpcAnalysis();

        AndLog.d("Task System", "to send to server");
        QuestDatabase mQuestDatabase = GameContext.getQuestDatabase();
        ArrayList<Integer> allcqb = mQuestDatabase.getQuests();
        for (Integer qq : allcqb) {
            int id = qq;
            QuestBase qb = QuestManager.getInstance().get("" + id);
            // Quests that QuestManager does not resolve are left out of the request.
            if (qb == null) {
                AndLog.d("Task System", "failed to get quest " + id);
                continue;
            }
            AndLog.d("Task System", "got quest" + id + ", " + qb.getQuestName());

            // Holds a 4-byte quest id followed by a 1-byte state. The field tag is 0x3E for daily
            // quests and 0x3D otherwise.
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
            // Only assistants in state 1 or 2 with a quality above 0 are sent.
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

        // Clearing runs only after every table has been read into the request, so the request
        // already holds the data that is about to be wiped. Moving this earlier would send empty
        // tables.
        if (isNewerGameData && shouldClear) {
            clearAllDatabase();
        }

        return request;

    }

    
    private byte[] getBytesFromBuilding(BuildingEquipInfo buildingEquipInfo) {
        // The size is the png length plus 16: 2 cid, 2 length, png, 1 type, 2 used, 4, 4, 1. For
        // example, a png name of 5 chars gives 21 bytes.
        ByteBuffer mBuffer = ByteBuffer.allocate((4 + buildingEquipInfo.getPng().length()
                + 12));
        try {
            mBuffer.put(ArrayUtil.getBytesFromShort((short) buildingEquipInfo.getCid()));
            mBuffer.put(ArrayUtil.getBytesFromShort((short) buildingEquipInfo.getPng().length()));
            mBuffer.put(ArrayUtil.getBytesFromString(buildingEquipInfo.getPng()));
            byte type = -1;
            // Maps the type codes 17, 15, 14, 18 and 16 to 0 through 4. Any other code is written
            // as -1.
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
        // Allocates 2+4+4+4+4+2+4+4+4+4+10+4+4 = 54 bytes. The puts below fill 2+16+2+16+1+1+4+4 =
        // 46, so the last 8 bytes stay zero because allocate zero-fills.
        ByteBuffer mBuffer = ByteBuffer.allocate(2 + 4 + 4 + 4 + 4 + 2 + 4 + 4 + 4 + 4 + 10 + 4 + 4);
        try {
            // The user id is narrowed to a short. Values outside the short range wrap.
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
            // The order in war is written as a single byte.
            mBuffer.put((byte) assistantFigure.getOrderInWar());
            // The equips flag is inverted: 0 when equips are shown, 1 otherwise.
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
}
