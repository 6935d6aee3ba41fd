/*
 * Sends a friend-home request and, on a successful reply, builds the friend's home scene.
 * requestFriendHome first rejects a null user, a visit to the home already shown
 * (GameContext.mCurrentFriendHomeUid) and an offline client. It then sends the uid and a flag
 * telling whether a mail prompted the visit. The response callback decodes six building fields,
 * the rob count, rank and VIP grade, and stores rank and VIP in GameContext. It may upgrade the
 * friend relation on a background thread, then switches to FriendHomeScene and records the uid as
 * current.
 */
package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.mail.LRSGMail;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

public class FriendHomeRequest {
    private static final String TAG = "FriendHomeRequest";

    /**
     * 请求查看好友家园
     * 
     * @param user
     *            : who to visit
     * @param mail
     *            : the mail that led to this visit, may be null
     * **/
    public static void requestFriendHome(final FriendPlayer user, final LRSGMail mail) {
    
        if (user == null) {
            GameContext.toast("获取玩家信息失败。");
            return;
        }
    
        // The uid is compared with the value stored at the end of a successful reply, so asking
        // again for the friend whose home is already shown is refused.
        if (GameContext.mCurrentFriendHomeUid == user.getUser().getID()) {
            GameContext.toast("当前已在此好友家园!");
            return;
        }
    
        // This check runs before the request is built; sendRequest can still throw
        // NotConnectedException, which is handled at the end.
        if (!GameContext.getClient().isConnected()) {
            GameContext.toast("离线状态下无法请求好友家园数据！");
            return;
        }
    
        Request request = RequestFactory.createRequest(CommandID.request_friend_home);
        request.addField(new Field((byte) 10, user.getUser().getID()));
        // Field 11 is 1 when a mail led to this visit and 0 otherwise; the same mail is checked
        // again in the response to decide on the return-visit toast.
        if (mail != null) {
            request.addField(new Field((byte) 11, 1));
        }
        else {
            request.addField(new Field((byte) 11, 0));
        }
        request.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                AndLog.d(TAG, "请求家园数据发送失败");
            }
    
            @Override
            public void onResponseReceived(Transaction t) {
                Response res = t.response();
                byte responseCode = res.getField(FieldType.ResponseCode).getByte();
                if (responseCode == 0) {
                    // There are six slots, index-aligned across the three arrays: 0 farm, 1
                    // barrack, 2 bank, 3 market, 4 citywall, 5 peachGarden, read from response
                    // fields 30 to 35.
                    BuildingType[] btarray = new BuildingType[6];
                    String[] buildingTypeIds = new String[btarray.length];
                    boolean[] canHelpArray = new boolean[btarray.length];
                    int i = 0;
                    // Fields 30 to 32 carry a help byte after the default-appearance byte, while
                    // fields 33 to 35 do not, so the two groups are read in separate loops.
                    for (i = 0; i < 3; i++) {
                        ByteStreamReader message = new ByteStreamReader(res.getField((byte) (i + 30))
                                .getValue());
    
                        byte ifdefaultSteleIds = message.getByte();
                        byte canHelp = message.getByte();
    
                        switch (i) {
                        case 0:
                            btarray[i] = BuildingType.farm;
                            break;
                        case 1:
                            btarray[i] = BuildingType.barrack;
                            break;
                        case 2:
                            btarray[i] = BuildingType.bank;
                            break;
                        }
    
                        String number;
    
                        // With flag 1 the short is a level and the appearance id comes from the
                        // building table, e.g. farm at level 3 gives getAppearanceId(farm, 3).
                        // Otherwise the short is read and discarded to reach the string id that
                        // follows it.
                        if (ifdefaultSteleIds == 1) {
                            short level = message.getShort();
                            number = GameContext.getConfigTableFacade().BuildingTable
                                    .getAppearanceId(btarray[i], level);
                        }
                        else {
                            message.getShort();
                            number = message.getString();
                        }
                        buildingTypeIds[i] = number;
                        canHelpArray[i] = (canHelp == 1);
                    }
    
                    // These fields have no help byte, so canHelpArray stays false for market,
                    // citywall and peachGarden.
                    for (i = 3; i < btarray.length; i++) {
                        ByteStreamReader message = new ByteStreamReader(res.getField((byte) (i + 30))
                                .getValue());
    
                        byte ifdefaultSteleIds = message.getByte();
    
                        switch (i) {
                        case 3:
                            btarray[i] = BuildingType.market;
                            break;
                        case 4:
                            btarray[i] = BuildingType.citywall;
                            break;
                        case 5:
                            btarray[i] = BuildingType.peachGarden;
                            break;
                        }
                        String number;
    
                        if (ifdefaultSteleIds == 1) {
                            short level = message.getShort();
                            number = GameContext.getConfigTableFacade().BuildingTable
                                    .getAppearanceId(btarray[i], level);
                        }
                        else {
                            message.getShort();
                            number = message.getString();
                        }
                        buildingTypeIds[i] = number;
                        canHelpArray[i] = false;
                    }
    
                    // A rob count of 0 makes canRob true. A count of 2 also sets the last
                    // FriendHomeScene argument. Any other nonzero count only disables robbing.
                    final byte happen_rob_times = res.getField((byte) 40).getByte();
                    int ranking = res.getField((byte) 41).getInt();
                    int vip = res.getField((byte) 42).getInt();
                    // Rank and VIP grade are stored under the user id cast to int, the same key
                    // the rank callback uses.
                    GameContext.setFriendArmoryRank((int) user.getUser().getID(), ranking);
                    GameContext.setFriendVipGrade((int) user.getUser().getID(), vip);
                    boolean canRob;
                    if (happen_rob_times == 0) {
                        canRob = true;
                    }
                    else {
                        canRob = false;
                    }
                    // 回访反馈
                    if (mail != null
                            && mail.getType() == GameConstants.EMAIL_TYPE_FRIEND_VISIT) {
                        GameContext.toast(International.getString(R.string.return_visit_ok));
                    }
                    // 如果对方既不是互相关注也不是被关注的好友，则设为互相关注好友
                    if (user.getFriendType() != GameConstants.FRIEND_TYPE_BOTHWAY
                            && user.getFriendType() != GameConstants.FRIEND_TYPE_BEING_ATTENTIONED) {
                        // This runs only for relation types other than BOTHWAY and
                        // BEING_ATTENTIONED. It sets BOTHWAY in the friends database, then
                        // dispatches add_friend with the reloaded player and refresh_friend_state.
                        // Being on a new thread, it may finish after the scene switch below.
                        new Thread(new Runnable() {
                            public void run() {
                                GameContext.getFriendsDatabase().setFriendType(
                                        (int) user.getUser().getID(), GameConstants.FRIEND_TYPE_BOTHWAY);
                                GameContext.getGameEventDispatcher().dispatchEvent(
                                        GameEvent.add_friend,
                                        GameContext.getFriendsDatabase().getFriendPlayer(
                                                (int) user.getUser().getID()));
                                GameContext.getGameEventDispatcher().dispatchEvent(
                                        GameEvent.refresh_friend_state, (int) user.getUser().getID(),
                                        GameConstants.FRIEND_TYPE_BOTHWAY);
                            }
                        }).start();
                    }
                    GameContext.setCurrentScene(new FriendHomeScene(user, btarray, canHelpArray,
                            buildingTypeIds, canRob, (happen_rob_times == 2)));
                    // The uid is set only after a successful reply, so a failed or unsent request
                    // leaves the previous value and the same friend can be requested again.
                    GameContext.mCurrentFriendHomeUid = (int) user.getUser().getID();
                }
                else {
                    // A nonzero response code leaves the current scene and mCurrentFriendHomeUid
                    // untouched.
                    GameContext.toast("获取好友家园信息失败!");
                }
            }
        };
    
        // A NotConnectedException here is only logged; unlike the offline check above, the user
        // gets no toast.
        try {
            GameContext.getClient().sendRequest(request);
        }
        catch (LRSGClient.NotConnectedException e) {
            AndLog.d(TAG, "没有网络，无法请求好友家园");
        }
    }

}
