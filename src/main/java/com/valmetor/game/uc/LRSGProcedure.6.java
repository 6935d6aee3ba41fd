package com.valmetor.game.uc;

import android.database.sqlite.SQLiteDatabase;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.mail.LRSGMail;
import com.valmetor.game.uc.mail.MailUtil;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.database.FriendsDatabase;
import com.valmetor.game.uc.persistance.database.LuanShiPlayersDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.scene.Scene;

/*
游戏流程统一接口
 */
public class LRSGProcedure {


    /**
     * Rebuilds the local list of other players and camps on the map from one response. Field tag
     * 60 holds players and tag 61 holds camps. The table is cleared first, so the result holds
     * only what this response carries, and an empty response leaves it empty.
     */
    private void initMapPlayer(Response response) {//初始化地图上的其他人
        ArrayList<Field> playerFields = response.getFields((byte) 60);
        ArrayList<Field> npcFields = response.getFields((byte) 61);
        LuanShiPlayersDatabase mLuanShiPlayersDatabase = GameContext.getLuanShiPlayersDatabase();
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
            // Each field is read in one fixed order. Reordering, adding or removing a read shifts
            // every later value.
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
            // The city image compares this player's attack score with the current user's. With an
            // own score of 1000: below 900 gives type 1, below 1100 type 2, below 1200 type 3, and
            // anything else type 4, for example "ls211_playercity2.png".
            int selfAtk = avatarFigure.getAtkScore();
            int otherAtk = GameContext.getUser().getAvatarFigure().getAtkScore();
            int type = 1;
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
            // The flag is 1 when beaten. Any other value, including 2, counts as not beaten.
            mMapPlayer.setIsBeated(isBeated == 1);
            // Beaten cities get a "gray_" prefix on top of the image name chosen above.
            mMapPlayer.setCityAppearance((isBeated == 1 ? "gray_" : "") + mMapPlayer.getCityAppearance());
            mMapPlayer.setJuniorMapIndex((byte) 4);
            // Players fill positions 0 to 5 in turn. The seventh player wraps back to position 0.
            mMapPlayer.setPositionIndex((byte) (i % 6));
            mMapPlayer.setOrderInWar(order);
            mLuanShiPlayersDatabase.saveLuanShiPlayer(mMapPlayer, mMapPlayer.getIsNPC());
        }

        // Camp fields carry no name or faction. Both are looked up by the id from the stage
        // config, so the id must exist there.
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
            // Camps use three image types with wider bands. With an own score of 1000: below 1000
            // gives type 1, below 1400 type 2, and anything else type 3, for example
            // "ls232_enemycamp2.png".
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
            // Every camp takes position 6, one past the player positions 0 to 5.
            mMapPlayer.setPositionIndex((byte) (6));
            mMapPlayer.setOrderInWar(order);
            mLuanShiPlayersDatabase.saveLuanShiPlayer(mMapPlayer, mMapPlayer.getIsNPC());
        }
    }

    /**
     * Stores the friend list from field tag 60, with every friend and equip row written inside one
     * database transaction. The wire layout matches initFriends, except that armory rank and VIP
     * grade follow the friend type here.
     */
    private void initFriendsQuickly(Response response) {
        ArrayList<Field> friendsFields = response.getFields((byte) 60);
        FriendsDatabase mFriendsDatabase = GameContext.getFriendsDatabase();
        EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
        SQLiteDatabase database = mFriendsDatabase.getWritableDatabase();
        // The saveEquipQuickly and saveFriendQuickly calls below take this database so they all
        // join this transaction.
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
            // equipInfo is a bit mask over slots 0 to 6. Bit j set means slot j's data follows in
            // the stream, in slot order. A clear bit reads nothing, so the mask must match the
            // bytes exactly.
            equipInfo = reader.getByte();

            byte a = 0x01;
            AndLog.d("LRSGProcedure", "userid:" + uid + "  nickname:" + nickname);
            for (int j = 0; j < 7; j++) {
                // a is 1, 2, 4 and so on up to 64 for j from 0 to 6, so only the low seven bits of
                // equipInfo are tested.
                int flag = a & equipInfo;
                if (flag == a) {
                    switch (j) {
                        case 0:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "head :" + equipImage);
                            // Only head, cloth, horse and weapon carry a level short after the
                            // name. Hair, eye and mouth carry the name alone.
                            levelID = reader.getShort();
                            String[] headRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            mFriendsDatabase.saveEquipQuickly(database, uid, new Equip((byte) 0, equipImage, headRes[0], "", levelID));
                            break;
                        case 1:
                            equipImage = reader.getString();
                            AndLog.d("LRSGProcedure", "cloth :" + equipImage);
                            levelID = reader.getShort();
                            String[] clothRes = mEquipGenerateTable.getAnimBySid(equipImage);
                            // Cloth is the only slot that stores a second animation name.
                            // getAnimBySid must return at least two entries for it.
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
                            // Hair is saved with an empty name and keeps only the animation.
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

                // The cast keeps a in a byte. Bit 6 is the highest used, so the shift never
                // reaches the sign bit.
                a = (byte) (a << 1);
            }

            // These three values come after all equip data. Reading them before the loop would
            // take equip bytes instead.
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
            // Activity is stored times ten and cast to a byte. This holds for activity up to 12,
            // while 13 * 10 = 130 wraps past a byte.
            player1.setActivity((byte) (activity * 10));
            player1.setIsBeated(false);
            player1.setOrderInWar(order);
            player1.setArmoryRank(armoryRank);
            mFriendsDatabase.saveFriendQuickly(database, player1);
        }
        // Commits every row written since beginTransaction. Without this call, endTransaction
        // rolls them all back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Same wire layout as initFriendsQuickly up to the friend type, with no armory rank or VIP
     * after it. Each row is written by its own save call, with no shared transaction.
     */
    private void initFriends(Response response) {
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
                            // Hair is saved with an empty name and keeps only the animation.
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

    /**
     * Blocks the calling thread until the reply or a send failure arrives. It must not run on the
     * thread that delivers callbacks, or it waits forever. It returns true only on response code
     * 0.
     */
    public boolean getFriendAssistantFromServer(final FriendPlayer mFriendPlayer, final boolean ifGoToFight, final boolean ifActive, final LRSGMail mail, final Scene backScene) {
        // Zero permits, so acquire waits until a callback releases once.
        final Semaphore lock = new Semaphore(0);
        final Request request = RequestFactory.createRequest(CommandID.get_friend_assistant);
        if (GameContext.getClient().isConnected()) {
            LRSGClient client = GameContext.getClient();
            request.addField(new Field((byte) 10, (int) mFriendPlayer.getUser().getID()));
            // The state object carries the result out of the callback. It stays false unless the
            // server answers with code 0.
            request.setStateObject(false);
            request.Callback = new Request.Callback() {

                @Override
                public void onResponseReceived(Transaction transaction) {
                    Response response = transaction.response();

                    byte responseCode = response.getField(FieldType.ResponseCode).getByte();

                    if (responseCode == 0) {//获取成功
                        request.setStateObject(true);
                        getFriendAssistatnsFromResponse(response, mFriendPlayer);
                        // The fight starts from the callback thread, before the waiting caller
                        // wakes up.
                        if (ifGoToFight) {
                            goToFightWithFriend(mFriendPlayer, ifActive, mail, backScene);
                        }
                    } else {
                        GameContext.toast("获取玩家信息失败！");
                    }
                    // Released on every reply, success or not, so the caller never stays blocked
                    // after a response.
                    lock.release();
                }

                @Override
                public void onSendFailed(Transaction transaction) {
                    // A send failure leaves the state object false, so the method returns false.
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

    /**
     * Cached assistants for this friend are used when present. Otherwise they are fetched first,
     * and the fight starts after a successful reply.
     */
    public void fightFriend(final FriendPlayer mFriendPlayer, final boolean ifActive, final LRSGMail mail, final Scene backScene) {
        GameContext.toast("加载中");
        ArrayList<AssistantFigure> assistantFigures = GameContext.getFriendsDatabase().getAssistantFiguresByPlayer((int) mFriendPlayer.getUser().getID());
        // The chief's order is set before assistants are added by their own order, so each keeps
        // its slot in the battle line.
        mFriendPlayer.getUser().setChiefOrder(mFriendPlayer.getOrderInWar());
        if (assistantFigures.size() != 0) {
            for (int i = 0; i < assistantFigures.size(); i++) {
                mFriendPlayer.getUser().addAssistant(assistantFigures.get(i).getOrderInWar(), assistantFigures.get(i));
            }
            goToFightWithFriend(mFriendPlayer, ifActive, mail, backScene);
        } else {
            // The fetch blocks on a semaphore, so it runs on its own thread instead of the
            // caller's.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    GameContext.mLrsgProcedure.getFriendAssistantFromServer(mFriendPlayer, true, ifActive, mail, backScene);
                }
            });
            thread.start();
        }


    }

    /**
     * Builds a rival from the friend and opens the battle. Friend fights cost no food.
     */
    private void goToFightWithFriend(FriendPlayer mFriendPlayer, boolean ifActive, final LRSGMail mail, final Scene backScene) {
        //===============================开始战斗======================================
        MapPlayer myRival = new MapPlayer(mFriendPlayer.getUser(), "");
        myRival.setIsFromFriend(true);
        myRival.setAttackNeedFood(0);
        myRival.setOrderInWar(mFriendPlayer.getOrderInWar());
        myRival.setIfActive(ifActive);

        int rivalMaxArmy = 0;

        // The rival's max army is the sum over figure slots 0 to 4, skipping empty ones. For
        // example, 1000, 800 and 600 give 2400.
        for (int k = 0; k < 5; k++) {
            AvatarFigure figure = myRival.getUser().getAvatarFigure(k);
            if (figure != null) {
                rivalMaxArmy += figure.getTotalAttrib(Player.Attrib.army);
            }
        }
        myRival.getUser().getAvatarFigure().setMaxArmy(rivalMaxArmy);

        // Mail deletion runs on its own thread so the battle setup does not wait for it.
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

}
