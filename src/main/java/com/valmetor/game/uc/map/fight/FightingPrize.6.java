package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.FriendHomeScene;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.armory.ArmoryDatas;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

/**
 * Holds the prize handling after a fight: assistant reward dialogs, saving won assistants, and
 * reporting fight results to the server.
 */
public class FightingPrize extends AndviewContainer {
    
    /**
     * Config table used to look up assistant skill, CG, country and attribute info by assistant
     * id.
     */
    private AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
    
    private ResourceFacade mResource;
    
    private FightScene mFightingScene;
    
    private BattleReport mBattleReport;
    
    private void showAssistantDialog(final AssistantFigure assistantFigure, String mContentStr) {
        SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
        AndviewContainer content = new AndviewContainer(515, 331);
        
        FriendsThumbnails avatarCard = new FriendsThumbnails();
        avatarCard.setAssistantThumbnailsInfo(assistantFigure);
        avatarCard.setPosition(35, 66);
        content.attachChild(avatarCard);
        
        Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, mContentStr);
        
        // Centers the message horizontally in the 515 px content. A 215 px wide text starts at x
        // 150.
        messageText.setPosition(
                (content.getWidth() - messageText.getWidth()) / 2, 220);
        content.attachChild(messageText);
        
        AndviewContainer mAttribBg = UiTools.getBlackGrayRect(315, 152);
        mAttribBg.setPosition(170, 66);
        content.attachChild(mAttribBg);
        
        // A CG value of "-" in the assistants table means there is no skill entry, so the no-skill
        // text is shown instead of a skill name and level.
        if (!mAssistantsTable.getAssistantCG((int) assistantFigure.getUser().getID()).equals("-")) {
            Text skillInfo = new Text(4, 3,
                    ResourceFacade.font_white_22,
                    "技能："
                            + mSkillAndPropTable.getName(mAssistantsTable.getAssistantSkill((int) assistantFigure.getUser()
                                    .getID()))[0] + " LV " + assistantFigure.getQuanlity());
            // Centers the text under the attribute box. 170 + 315 / 2 = 327.5, so a 100 px wide
            // text starts at x 277.
            skillInfo.setPosition(327 - skillInfo.getWidth() / 2, 174);
            content.attachChild(skillInfo);
        } else {
            Text skillInfo = new Text(154, 3,
                    ResourceFacade.font_white_22,
                    International.getString(R.string.have_no_skill));
            skillInfo.setPosition(327 - skillInfo.getWidth() / 2, 174);
            content.attachChild(skillInfo);
        }
        // The icons form a 2x2 grid with 134 px between columns and 48 px between rows. Each value
        // text below sits 4 px right of its icon and is centered on it vertically.
        Sprite armyIcon = new Sprite(190, 77, mResource.getTextureRegion("army32.png"));
        Sprite hpIcon = new Sprite(armyIcon.getX() + 134, armyIcon.getY(),
                mResource.getTextureRegion("hp32.png"));
        Sprite atkIcon = new Sprite(armyIcon.getX(), armyIcon.getY() + 48,
                mResource.getTextureRegion("atk32.png"));
        Sprite defIcon = new Sprite(atkIcon.getX() + 134, atkIcon.getY(),
                mResource.getTextureRegion("def32.png"));
        content.attachChild(armyIcon);
        content.attachChild(hpIcon);
        content.attachChild(atkIcon);
        content.attachChild(defIcon);
        // At quality 1 the figure's own attributes are shown. At any other quality, element 1 of
        // the table's per-assistant info arrays is shown instead.
        if(assistantFigure.getQuanlity() == 1){
            Text armyText = new Text(0, 0, ResourceFacade.font_white_22,
                    new StringBuilder(String.valueOf(assistantFigure.getAttrib(Player.Attrib.army))).toString());
            armyText.setPosition(armyIcon.getX() + armyIcon.getWidth() + 4,
                    armyIcon.getY() + armyIcon.getHeight() / 2 - armyText.getHeight() / 2);
            Text hpText = new Text(0, 0, ResourceFacade.font_white_22,
                    new StringBuilder(String.valueOf(assistantFigure.getAttrib(Player.Attrib.life))).toString());
            hpText.setPosition(hpIcon.getX() + hpIcon.getWidth() + 4,
                    hpIcon.getY() + hpIcon.getHeight() / 2 - hpText.getHeight() / 2);
            Text atkText = new Text(0, 0, ResourceFacade.font_white_22,
                    new StringBuilder(String.valueOf(assistantFigure.getAttrib(Player.Attrib.atk))).toString());
            atkText.setPosition(atkIcon.getX() + atkIcon.getWidth() + 4,
                    atkIcon.getY() + atkIcon.getHeight() / 2 - atkText.getHeight() / 2);
            Text defText = new Text(0, 0, ResourceFacade.font_white_22,
                    new StringBuilder(String.valueOf(assistantFigure.getAttrib(Player.Attrib.def))).toString());
            defText.setPosition(defIcon.getX() + defIcon.getWidth() + 4,
                    defIcon.getY() + defIcon.getHeight() / 2 - defText.getHeight() / 2);
            content.attachChild(armyText);
            content.attachChild(hpText);
            content.attachChild(atkText);
            content.attachChild(defText);
        }else{
            Text armyText = new Text(0, 0, ResourceFacade.font_white_22,
                    mAssistantsTable.getAssistantArmyInfo((int) assistantFigure.getUser().getID())[1] + "");
            armyText.setPosition(armyIcon.getX() + armyIcon.getWidth() + 4,
                    armyIcon.getY() + armyIcon.getHeight() / 2 - armyText.getHeight() / 2);
            Text hpText = new Text(0, 0, ResourceFacade.font_white_22,
                    mAssistantsTable.getAssistantHpInfo((int) assistantFigure.getUser().getID())[1] + "");
            hpText.setPosition(hpIcon.getX() + hpIcon.getWidth() + 4,
                    hpIcon.getY() + hpIcon.getHeight() / 2 - hpText.getHeight() / 2);
            Text atkText = new Text(0, 0, ResourceFacade.font_white_22,
                    mAssistantsTable.getAssistantAtkInfo((int) assistantFigure.getUser().getID())[1] + "");
            atkText.setPosition(atkIcon.getX() + atkIcon.getWidth() + 4,
                    atkIcon.getY() + atkIcon.getHeight() / 2 - atkText.getHeight() / 2);
            Text defText = new Text(0, 0, ResourceFacade.font_white_22,
                    mAssistantsTable.getAssistantDefInfo((int) assistantFigure.getUser().getID())[1] + "");
            defText.setPosition(defIcon.getX() + defIcon.getWidth() + 4,
                    defIcon.getY() + defIcon.getHeight() / 2 - defText.getHeight() / 2);
            content.attachChild(armyText);
            content.attachChild(hpText);
            content.attachChild(atkText);
            content.attachChild(defText);
        }
        
        final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.good_lucky), content,
                International.getString(R.string.confirm), 515, 331);
        final LightEffect  mLightEffect = new LightEffect(10);
        mLightEffect.setPosition(400, 240);
        // The OK button and dismissal both remove the light effect and save the prize. The
        // assistant is therefore stored however the dialog is closed.
        dialog.setListener(new LRSGDialog.DialogListener() {
            
            @Override
            public void onOkClicked() {
                mLightEffect.detachSelf();
                saveNewAssistantData(assistantFigure);
            }
            
            @Override
            public void onDismissed2() {
                mLightEffect.detachSelf();
                saveNewAssistantData(assistantFigure);
            }
        });
        // Dialogs go through the queue, so this one appears after any already waiting rather than
        // over them.
        DialogQueue.enqueue(dialog);
    }
    
    /**
     * Shows the level-up dialog with the assistant's card, nation, rank and nickname. Closing it
     * triggers no further action.
     */
    private void showLevelUpCompleteDialog(final AssistantFigure assistantFigure) {
        AndviewContainer mContent = new AndviewContainer(515 , 331);
        FriendsThumbnails avatarCard = new FriendsThumbnails();
        avatarCard.setAssistantThumbnailsInfo(assistantFigure);
        avatarCard.setNationAndRank(assistantFigure);
        avatarCard.setPosition(35, 66);
        mContent.attachChild(avatarCard);
        Text mText = new Text(0, 0, ResourceFacade.font_brown_24, 
                International.getString(R.string.assistant_levelup_complete_content2,
                assistantFigure.getNickName()));
        mText.setPosition(190, 100);
        mContent.attachChild(mText);
        
        final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.good_lucky),
                mContent, International.getString(R.string.confirm),515, 331);
        LightEffect  mLightEffect = new LightEffect(10);
        mLightEffect.setPosition(400, 240);
        dialog.setListener(new LRSGDialog.DialogListener() {
            @Override
            public void onOkClicked() {
            }
            
            @Override
            public void onDismissed() {
                
            }
        });
        DialogQueue.enqueue(dialog);
    }
    
    /**
     * Persists a won assistant. The record is loaded from the assistants database by id, so the
     * prize figure itself is used only for its id.
     */
    private void saveNewAssistantData(AssistantFigure prizeFigure) {
        AssistantsDatabase mDatabase = GameContext.getAssistantsDatabase();
        int id = (int) prizeFigure.getUser().getID();
        AssistantFigure assistantFigure = mDatabase.getAssistantFigureById(id);
        boolean isNewAssistant = false;
        // Quality 0 marks an assistant the player does not own yet, so this branch grants it at
        // quality 1 and skill level 1; an owned assistant instead gains skill experience below.
        if(assistantFigure.getQuanlity() == 0) {
            assistantFigure.setQuanlity(1);
            assistantFigure.setmSkillLevel(1);
            isNewAssistant = true;
            int assistantsNum = GameContext.getUser().getHerosInWarNum();
            // With fewer than 5 heroes in the war lineup, the new assistant takes the next free
            // slot and is then swapped with the figure in the slot before it. For example, with 3
            // heroes it gets order 3 and then switches with slot 2. With 5 or more it gets order
            // -1 and joins outside the lineup.
            if(assistantsNum < 5){
                assistantFigure.setOrderInWar(assistantsNum);              
                GameContext.getUser().addAssistant(
                        assistantFigure.getOrderInWar(), assistantFigure);
                GameContext.getUser().switchOrder(assistantFigure,
                        GameContext.getUser().getAvatarFigure(assistantsNum - 1));
            } else {
                assistantFigure.setOrderInWar(-1);
                GameContext.getUser().addAssistant(
                        assistantFigure.getOrderInWar(), assistantFigure);
            }
            // Both branches save the figure before changing its state to 2, and both use the same
            // state value.
            mDatabase.saveAssistant(assistantFigure);
            mDatabase.changeAssistantState(assistantFigure, (byte) 2);
        } else {
            AndLog.d("FightingPrize", "AssistantQuanty:" + assistantFigure.getQuanlity());
            AndLog.d("FightingPrize", "AssistantOrder:" + assistantFigure.getOrderInWar());
            // The new skill state is read from index 1 as the level and index 2 as the current
            // experience. The second argument, 1, is the amount passed in for this prize.
            int[] skillInfo = GameContext.getConfigTableFacade().skillExperenceTable.
                    getNewSkillLevelInfo(assistantFigure, 1);
            assistantFigure.setmSkillLevel(skillInfo[1]);
            assistantFigure.setmCurrentSkillExperence(skillInfo[2]);
            mDatabase.saveAssistant(assistantFigure);
            mDatabase.changeAssistantState(assistantFigure, (byte) 2);
            GameContext.getGameEventDispatcher().dispatchEvent(
                    GameEvent.assistant_level_up_success, assistantFigure, false);
        }
        // Only lineup members, orders 0 to 4, have their in-memory copy on the user synced with
        // the saved quality and four attributes. Assistants with order -1 are left untouched.
        if(assistantFigure.getOrderInWar() >= 0 &&
                assistantFigure.getOrderInWar() < 5){
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setQuanlity(assistantFigure.getQuanlity());
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life));
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setAttrib(Player.Attrib.def, assistantFigure.getAttrib(Player.Attrib.def));
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setAttrib(Player.Attrib.atk, assistantFigure.getAttrib(Player.Attrib.atk));
            GameContext.getUser().getAssistant((int) assistantFigure.getUser().getID())
                .setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army));
        }
        AndLog.d("FightingPrize", "IsNewAssistant:" + isNewAssistant);
        // This fires for new and owned assistants alike; listeners tell them apart by
        // isNewAssistant. An owned assistant has already sent assistant_level_up_success before
        // this.
        GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant, id,
                mAssistantsTable.getAssistantCountry(id),
                isNewAssistant, false , assistantFigure);
    }

    /**
     * Reports a fight's outcome to the server. Field 10 is this user's id, field 11 the opponent's
     * id and field 12 the result byte. The loading view stays up until the response or a send
     * failure is handled.
     */
    private void sendFightResultRequest(byte result) {
        UiTools.showLoadingView(true);
        LRSGClient client = GameContext.getClient();
        Request mrequest =
                RequestFactory.createRequest(CommandID.armory_fight_result_request);
        AndLog.d("FightingPrize", "ID=" + (int) mFightingScene.getMapPlayer()
                .getUser().getID());
        mrequest.addField(new Field(
                (byte) 10,
                GameConfigs.getUserId()));
        mrequest.addField(new Field((byte) 11,
                (int) mFightingScene.getMapPlayer().getUser().getID()));
        mrequest.addField(new Field((byte) 12, result));
        mrequest.setStateObject(false);
        mrequest.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                UiTools.showLoadingView(false);
                GameContext.toast("发送战斗结果失败！");
                AndLog.i("FightingPrize", "发送战斗结果失败！");
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response response = transaction.response();
                // A response code of 0 means the server accepted the result. Any other code is
                // handled like a send failure.
                if (response.getField(FieldType.ResponseCode).getByte() == 0) {
                    // In a rank robbery, the fight scene is ended and its textures are freed. When
                    // the result is not 2, the friend's new rank is requested and the opponent's
                    // place is taken as this user's armory rank.
                    if(mFightingScene.getMapPlayer().getIsRobingArmoryRank()){
                        mFightingScene.over();
                        unLoadTextureRegion();
                        // The back scene is cast to FriendHomeScene, so this branch assumes the
                        // fight was opened from a friend's home.
                        if(mBattleReport.Result != 2){
                            ((FriendHomeScene)mFightingScene.getBackScene()).requestFriendNewRank();
                            GameContext.setArmoryRank(mFightingScene.getMapPlayer().getPlace());
                        }
                    }else{
                        // Response fields 11, 12 and 15 carry the remaining fight count, the gold
                        // that can still be won and the player's rank. The player list, fight
                        // record and announcements are parsed from the same response.
                        int muchLeftFightTimes = response.getField((byte) 11).getInt();
                        int muchGoldCanBeGet = response.getField((byte) 12).getInt();
                        int playerRank = response.getField((byte) 15).getInt();
                        AndLog.d("FightingPrize", "leftFightTimes" + muchLeftFightTimes);
                        AndLog.d("FightingPrize", "goldCanBeGet" + muchGoldCanBeGet);
                        AndLog.d("FightingPrize", "playerRank" + playerRank);
                        final ArmoryDatas armoryDatas = new ArmoryDatas();
                        armoryDatas.setMapPlayers(GameContext.mLrsgProcedure
                                .getArmoryPlayerList(response));
                        armoryDatas.setFightRecord(GameContext.mLrsgProcedure
                                .getArmoryFightRecord(response));
                        armoryDatas.setAnnouceSystem(GameContext.mLrsgProcedure
                                .getArmoryFightAnnoucement(response));
                        armoryDatas.setLeftFightTimes(muchLeftFightTimes);
                        armoryDatas.setGoldCanBeGet(muchGoldCanBeGet);
                        armoryDatas.setPlayerRank(playerRank);
                        AndLog.d("FightingPrize", "armoryDatas" + (armoryDatas == null ? false : true));
                        // The scene is ended and its textures are freed before the refresh event
                        // is sent. The loading view is hidden only after the event has been
                        // dispatched on the new thread.
                        mFightingScene.over();
                        unLoadTextureRegion();
                        new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                GameContext.getGameEventDispatcher().dispatchEvent(
                                        GameEvent.refresh_armory_view, armoryDatas);
                                UiTools.showLoadingView(false);
                            }
                        }).start();
                    }
                    
                    AndLog.i("FightingPrize", "发送战斗结果成功！");
                } else {
                    UiTools.showLoadingView(false);
                    GameContext.toast("发送战斗结果失败！");
                    AndLog.i("FightingPrize", "发送战斗结果失败！");
                }
            }
        };
        try {
            client.sendRequest(mrequest);
        } catch (LRSGClient.NotConnectedException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Uses the same command and fields as sendFightResultRequest. On success it always rebuilds
     * the armory data and refreshes the armory view, with no rank-robbery branch.
     */
    private void sendRobCakeFightResult(byte result) {
        UiTools.showLoadingView(true);
        LRSGClient client = GameContext.getClient();
        Request mrequest =
                RequestFactory.createRequest(CommandID.armory_fight_result_request);
        AndLog.d("FightingPrize", "ID=" + (int) mFightingScene.getMapPlayer()
                .getUser().getID());
        mrequest.addField(new Field(
                (byte) 10,
                GameConfigs.getUserId()));
        mrequest.addField(new Field((byte) 11,
                (int) mFightingScene.getMapPlayer().getUser().getID()));
        mrequest.addField(new Field((byte) 12, result));
        mrequest.setStateObject(false);
        mrequest.Callback = new Request.Callback() {
            @Override
            public void onSendFailed(Transaction transaction) {
                UiTools.showLoadingView(false);
                GameContext.toast("发送战斗结果失败！");
                AndLog.i("FightingPrize", "发送战斗结果失败！");
            }

            @Override
            public void onResponseReceived(Transaction transaction) {
                Response response = transaction.response();
                if (response.getField(FieldType.ResponseCode).getByte() == 0) {
                    
                        int muchLeftFightTimes = response.getField((byte) 11).getInt();
                        int muchGoldCanBeGet = response.getField((byte) 12).getInt();
                        int playerRank = response.getField((byte) 15).getInt();
                        AndLog.d("FightingPrize", "leftFightTimes" + muchLeftFightTimes);
                        AndLog.d("FightingPrize", "goldCanBeGet" + muchGoldCanBeGet);
                        AndLog.d("FightingPrize", "playerRank" + playerRank);
                        final ArmoryDatas armoryDatas = new ArmoryDatas();
                        armoryDatas.setMapPlayers(GameContext.mLrsgProcedure
                                .getArmoryPlayerList(response));
                        armoryDatas.setFightRecord(GameContext.mLrsgProcedure
                                .getArmoryFightRecord(response));
                        armoryDatas.setAnnouceSystem(GameContext.mLrsgProcedure
                                .getArmoryFightAnnoucement(response));
                        armoryDatas.setLeftFightTimes(muchLeftFightTimes);
                        armoryDatas.setGoldCanBeGet(muchGoldCanBeGet);
                        armoryDatas.setPlayerRank(playerRank);
                        AndLog.d("FightingPrize", "armoryDatas" + (armoryDatas == null ? false : true));
                        // The scene is ended and its textures are freed before the refresh,
                        // matching the non-robbery path above.
                        mFightingScene.over();
                        unLoadTextureRegion();
                        new Thread(new Runnable() {
                             
                             @Override
                             public void run() {
                                 GameContext.getGameEventDispatcher().dispatchEvent(
                                         GameEvent.refresh_armory_view, armoryDatas);
                                 UiTools.showLoadingView(false);
                             }
                         }).start();
                    
                    AndLog.i("FightingPrize", "发送战斗结果成功！");
                } else {
                    UiTools.showLoadingView(false);
                    GameContext.toast("发送战斗结果失败！");
                    AndLog.i("FightingPrize", "发送战斗结果失败！");
                }
            }
        };
        try {
            client.sendRequest(mrequest);
        } catch (LRSGClient.NotConnectedException e) {
            e.printStackTrace();
        }
    }
}
