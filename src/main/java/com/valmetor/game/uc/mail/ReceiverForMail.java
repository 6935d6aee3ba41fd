/*
 * Turns server push messages into local mail records, friend updates, resource changes,
 * announcements and dialogs. parseResponse switches on the message key and starts one worker
 * thread per message, and that thread reads the fields from the Response. Most mail cases build an
 * LRSGMail, set the new-mail flag, store the mail, fetch the sender through searchPlayer if the
 * friends database lacks them, and then dispatch events. searchPlayer and sendMoneyToServer block
 * their worker thread on a Semaphore until the request callback fires. getFriendsFromResponse
 * decodes player records, including bit-flagged equipment, into FriendPlayer objects and saves
 * them.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.database.FriendsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.AnnouncementInfo;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import org.anddev.andengine.entity.text.Text;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class ReceiverForMail {

	private static final String TAG = "ReceiverForMail";

	/**
	 * Returns at once for every key, because each handled key only starts a new thread. Handlers
	 * for separate messages therefore run at the same time with no ordering between them. Unknown
	 * keys are ignored. Any blocking in searchPlayer or sendMoneyToServer holds only the worker
	 * thread.
	 */
	public static void parseResponse(final Response response, int key) {
		AndLog.d(TAG , "Key:"+ key);
		switch (key) {
		case 133:
			// The field ids are local to this key: field 14 is the mail id and field 12 the type,
			// while other keys put these under other ids.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int uid = response.getField((byte) 10).getInt();
					String message = response.getField((byte) 11).getString();
					byte type = response.getByteFieldValue((byte) 12);
					// The int is widened to long before the multiplication below, so time * 1000
					// is done in long arithmetic and cannot overflow int; a field value of 12 is
					// stored as 12000.
					long time = response.getField((byte) 13).getInt();

					int mailID = response.getField((byte) 14).getInt();
					LRSGMail mail = new LRSGMail(mailID, uid, "", message,
							(byte) 0, (byte) 1,
							time * 1000, type);

					GameContext.getEmailDatabase().setIfHaveNewMail(
							(byte) 1, true);

					// saveMail's result becomes the flag carried by get_request_from_server, so
					// listeners can tell a newly stored mail from one that was already saved.
					boolean isNewMail = GameContext.getEmailDatabase().saveMail(mail);

					// searchPlayer blocks until the server answers or the send fails, so the
					// sender's friend record is saved before the events below are dispatched.
					if (!GameContext.getFriendsDatabase().checkFriend(uid))
						searchPlayer(String.valueOf(uid));
					
					// For type 1 the UI is told first, and then the database is updated to friend
					// type 3.
					if (type == 1) {
						GameContext
								.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.refresh_friend_state,
										uid,
										(byte) 3);

						GameContext
								.getFriendsDatabase()
								.setFriendType(
										uid,
										(byte) 3);
					}
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.get_request_from_server, mail,
							isNewMail);
						
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_homescene_email, true);
				}
			}).start();
			break;
		case 134:
			new Thread(new Runnable() {
				@Override
				public void run() {
					int uid = response.getField((byte) 10).getInt();
					
					// Maps the stored friend type: 3 or 2 becomes 2 and anything else becomes 0,
					// so a stored 3 is saved as 2 and a stored 1 as 0. The event and the database
					// both receive the mapped value.
					byte friendType = GameContext.getFriendsDatabase().getFriendType(uid);
					byte tmpFriendType = 0;
					if(friendType == 3 ||
							friendType == 2)
						tmpFriendType = 2;
						
						GameContext
								.getGameEventDispatcher()
								.dispatchEvent(
										GameEvent.refresh_friend_state,
										uid,
										tmpFriendType);
						
						GameContext
								.getFriendsDatabase()
								.setFriendType(
										uid,
										tmpFriendType);
				}
			}).start();
			break;
		case 145:
			new Thread(new Runnable() {
				@Override
				public void run() {
					int uid = response.getField((byte) 10).getInt();
					String nickName = response.getField((byte) 11).getString();
					byte type = response.getByteFieldValue((byte) 13);
					long time = response.getField((byte) 14).getInt();
					int mailID = response.getField((byte) 12).getInt();
					// Only type 0 produces a mail, and it is stored as type 1. Any other type
					// value leaves the message without effect.
					if (type == 0) {
						type = 1;
						LRSGMail mail = new LRSGMail(mailID, uid, "", nickName,
								(byte) 0, (byte) 1,
								time * 1000, type);

						GameContext.getEmailDatabase().setIfHaveNewMail(
								(byte) 1, true);

						boolean isNewMail = GameContext.getEmailDatabase().saveMail(mail);

						if (!GameContext.getFriendsDatabase().checkFriend(uid))
							searchPlayer(String.valueOf(uid));
						
						// type was set to 1 just above, so this branch always runs on this path.
						if (type == 1) {
							GameContext
									.getGameEventDispatcher()
									.dispatchEvent(
											GameEvent.refresh_friend_state,
											uid,
											(byte) 3);

							GameContext
									.getFriendsDatabase()
									.setFriendType(
											uid,
											(byte) 3);
						}
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.get_request_from_server, mail,
								isNewMail);
							
						GameContext.getGameEventDispatcher().
						dispatchEvent(GameEvent.refresh_homescene_email, true);
					}
				}
			}).start();
			break;
		// recharge received
		case 200:
			new Thread(new Runnable() {
				@Override
				public void run() {
					int mailID = response.getField((byte) 10).getInt();
					long time = response.getField((byte) 13).getInt();
					int rmbCost = response.getField((byte) 11).getInt();
					int moneyGet = response.getField((byte) 12).getInt();
					int total_charge_money = response.getField((byte) 14).getInt();
					
					// The totals and VIP state go into GameContext before any event fires, so
					// listeners read the new values.
					GameContext.mAccumualteChargeNum = total_charge_money;
					
					GameContext.mCurrentVipGrade = response.getField((byte) 15).getInt();
					GameContext.mAccumulateIsCanGetAward = response.getField((byte) 16).getInt();
					
					// A grade of 23 or below dispatches vip_grade_changed and copies the grade
					// into both counters; grade 5 sets each to 5. Grades above 23 skip all three
					// steps.
					if(GameContext.mCurrentVipGrade <= 23){
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.vip_grade_changed);
						GameContext.mAddFoodLeftTimes = GameContext.mCurrentVipGrade;
						GameContext.mAddArmyLeftTimes = GameContext.mCurrentVipGrade;
					}
					// A cost of 30 or more dispatches notify_month_card_activate and sets
					// mMonthCardState to 1; a cost of 29 changes neither.
					if(rmbCost >= 30){
						GameContext.getGameEventDispatcher().
						dispatchEvent(GameEvent.notify_month_card_activate);
						GameContext.mMonthCardState = 1;
					}
					GameContext.mIsOpenFirstRecharge = 0;
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.first_charge_activity_finished);
					
					AndLog.d(TAG , "total_charge_money:"+total_charge_money);
					String message = International.getString(R.string.get_money_by_RMB , rmbCost , moneyGet);
					// Recharge mails are stored with sender uid 8000 and type 6, and saveMoneyMail
					// is used in place of saveMail.
					int uid = 8000;
					byte type = 6;
					LRSGMail mail = new LRSGMail(mailID , uid, "", message ,
							(byte) 0, (byte) 1,
							time * 1000, type);
					
					GameContext.getEmailDatabase().setIfHaveNewMail(
							(byte) 0, true);

					GameContext.getEmailDatabase().saveMoneyMail(mail);

					if (!GameContext.getFriendsDatabase().checkFriend(uid))
						searchPlayer(String.valueOf(uid));
					
					// The balance is read before the credit, so the server receives the pre-credit
					// value. With 500 money and moneyGet 100, the local value becomes 600, 500 is
					// sent, and the reply's value then replaces the local one.
					int currentMoney = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
					GameResourceProxy.getInstance().offset(GameResourceType.money, moneyGet);
					sendMoneyToServer(currentMoney);
					
					GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.get_dynamic_from_server, mail, true);
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_homescene_email, true);
					
					// Only index 0 of the stage list is overwritten, with the running total. The
					// list must already hold at least one element, or set throws.
					ArrayList<Integer> rechareMoneyNum = GameContext.getRechargeMoneyStageNums();
					rechareMoneyNum.set(0, total_charge_money);
					GameContext.setRechargeMoneyStageNums(rechareMoneyNum);
					
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.accumulate_charge_success, total_charge_money);
					
				}
			}).start();
			break;
		case 221:
			new Thread(new Runnable() {
				@Override
				public void run() {
					int uid = response.getField((byte) 10).getInt();
					long time = response.getField((byte) 12).getInt();
					int mailID = response.getField((byte) 11).getInt();
					byte type = 2;
					LRSGMail mail = new LRSGMail(mailID, uid, "", "",
							(byte) 0, (byte) 1,
							time * 1000, type);

					GameContext.getEmailDatabase().setIfHaveNewMail(
							(byte) 0, true);

					// The type is fixed at 2 and the message is empty. saveMailById's result is
					// passed as the event flag, the same way as saveMail's in key 133.
					boolean isNewMail = GameContext.getEmailDatabase().saveMailById(mail);

					if (!GameContext.getFriendsDatabase().checkFriend(uid))
						searchPlayer(String.valueOf(uid));
					

					GameContext
							.getGameEventDispatcher()
							.dispatchEvent(
									GameEvent.get_dynamic_from_server,
									mail,
									isNewMail);
					
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_homescene_email, true);
				}
			}).start();
			break;
		case 225:
			new Thread(new Runnable() {
				@Override
				public void run() {
					int uid = response.getField((byte) 10).getInt();
					long time = response.getField((byte) 14).getInt();
					int mailID = response.getField((byte) 11).getInt();
					byte result = response.getByteFieldValue((byte) 12);
					byte activeType = response.getByteFieldValue((byte) 13);
					byte type = 0;
					
					// Picks the mail type: result 0 with activeType 1 gives 5, result 0 with any
					// other activeType gives 3, and any non-zero result gives 4.
					if(result == 0){
						if(activeType == 1){
							type = 5;
						}
						else{
							type = 3;
						}
					}
					else{
						type = 4;
					}
					LRSGMail mail = new LRSGMail(mailID, uid, "", "",
							(byte) 0, (byte) 1,
							time * 1000, type);
					
					GameContext.getEmailDatabase().setIfHaveNewMail(
							(byte) 0, true);

					 boolean isNewMail = GameContext.getEmailDatabase().saveMailById(mail);

					if (!GameContext.getFriendsDatabase().checkFriend(uid))
						searchPlayer(String.valueOf(uid));
					

					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.get_dynamic_from_server, mail,
							isNewMail);
					
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_homescene_email, true);
				}
			}).start();
			break;
		case 240:
			new Thread(new Runnable() {
				@Override
				public void run() {
					int mailID = response.getField((byte) 10).getInt();
					int uid = response.getField((byte) 11).getInt();
					String message = response.getField((byte) 12).getString();
					int level = response.getField((byte) 13).getInt();
					long time = response.getField((byte) 14).getInt();
					byte type = 8;
					
					AndLog.d("Recevier" , "message="+message);
					AndLog.d("Recevier" , "level="+level);
					
					// The level is stored as text in the third constructor slot, which other keys
					// leave empty. The event flag is always true here, whatever saveMailById
					// returns.
					LRSGMail mail = new LRSGMail(mailID , uid, level+"", message ,
							(byte) 0, (byte) 1,
							time * 1000, type);
					
					
					GameContext.getEmailDatabase().setIfHaveNewMail(
							(byte) 0, true);

					GameContext.getEmailDatabase().saveMailById(mail);

					if (!GameContext.getFriendsDatabase().checkFriend(uid))
						searchPlayer(String.valueOf(uid));
					
					GameContext.getGameEventDispatcher().dispatchEvent(
 							GameEvent.get_dynamic_from_server, mail,
 							true);
					
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_homescene_email, true);
				}
			}).start();
			break;
			
		case 241:
			new Thread(new Runnable() {
				@Override
				public void run() {
					int mailID = response.getField((byte) 10).getInt();
					int uid = response.getField((byte) 11).getInt();
					String message = response.getField((byte) 12).getString();
					int level = response.getField((byte) 13).getInt();
					long time = response.getField((byte) 14).getInt();
					int newRank = response.getField((byte) 15).getInt();
					int friendRank = response.getField((byte) 16).getInt();
					byte type = 10;
					// Both ranks are stored before the mail work, and refresh_friend_armory_rank
					// is dispatched last, so its listeners read the updated ranks.
					GameContext.setFriendArmoryRank(uid, friendRank);
					GameContext.setArmoryRank(newRank);
					
					
					
					AndLog.d("Recevier" , "message="+message);
					AndLog.d("Recevier" , "level="+level);
					
					LRSGMail mail = new LRSGMail(mailID , uid, level+"", message ,
							(byte) 0, (byte) 1,
							time * 1000, type);
					
					
					GameContext.getEmailDatabase().setIfHaveNewMail(
							(byte) 0, true);

					GameContext.getEmailDatabase().saveMailById(mail);

					if (!GameContext.getFriendsDatabase().checkFriend(uid))
						searchPlayer(String.valueOf(uid));
					
					GameContext.getGameEventDispatcher().dispatchEvent(
 							GameEvent.get_dynamic_from_server, mail,
 							true);
					
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_homescene_email, true);
						
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_friend_armory_rank, uid);
					
				}
			}).start();
			break;
			
		case 280:
			new Thread(new Runnable() {
				@Override
				public void run() {
					int mailID = response.getField((byte) 10).getInt();
					int uid = response.getField((byte) 11).getInt();
					String message = response.getField((byte) 12).getString();
					String nickname = response.getField((byte) 13).getString();
					long time = response.getField((byte) 14).getInt();
					byte type = 9;
					
					AndLog.d("Recevier" , "mailID="+mailID);
					AndLog.d("Recevier" , "uid="+uid);
					AndLog.d("Recevier" , "message="+message);
					AndLog.d("Recevier" , "nickname="+nickname);
					AndLog.d("Recevier" , "time="+time);
					
					LRSGMail mail = new LRSGMail(mailID , uid, "", message ,
							(byte) 0, (byte) 1,
							time * 1000, type);
					
					
					GameContext.getEmailDatabase().setIfHaveNewMail(
							(byte) 0, true);

					GameContext.getEmailDatabase().saveMailById(mail);

					if (!GameContext.getFriendsDatabase().checkFriend(uid))
						searchPlayer(String.valueOf(uid));
					
					GameContext.getGameEventDispatcher().dispatchEvent(
 							GameEvent.get_dynamic_from_server, mail,
 							true);
					
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_homescene_email, true);
				}
			}).start();
			break;
			
		case 242:
			AndLog.d(TAG, "242");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The field ids here follow a different order from key 240: the message is
					// field 10, the time 11, the mail id 12 and the uid 13.
					int mailID = response.getField((byte) 12).getInt();
					String message = response.getField((byte) 10).getString();
					long time = response.getField((byte) 11).getInt();
					int uid = response.getField((byte) 13).getInt();
					byte type = 11;
					
					LRSGMail mail = new LRSGMail(mailID , uid, "", message ,
							(byte) 0, (byte) 1,
							time * 1000, type);
					
					GameContext.getEmailDatabase().setIfHaveNewMail(
							(byte) 0, true);

					boolean isNewMail = GameContext.getEmailDatabase().saveMail(mail);
					AndLog.d("ReceiverForMail", "IsNewMail:"+isNewMail);
					if (!GameContext.getFriendsDatabase().checkFriend(uid))
						searchPlayer(String.valueOf(uid));
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.get_dynamic_from_server, mail,
							isNewMail);
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_homescene_email, true);
				}
			}).start();
			break;
			
		case 230:
			new Thread(new Runnable() {
				@Override
				public void run() {
					int mailID = response.getField((byte) 10).getInt();
					response.getField((byte) 11).getByte();
					long time = response.getField((byte) 12).getInt();
					// Field 13 is optional. When it is absent the mail is stored with an empty
					// message, and it always uses sender uid 8000 and type 7.
					Field tmpFd = response.getField((byte) 13);
					String message = "";
					if(tmpFd != null)
						message = response.getField((byte) 13).getString();
					
					
					int uid = 8000;
					byte type = 7;
					
					LRSGMail mail = new LRSGMail(mailID , uid, "", message ,
							(byte) 0, (byte) 1,
							time * 1000, type);
					
					GameContext.getEmailDatabase().setIfHaveNewMail(
							(byte) 0, true);

					GameContext.getEmailDatabase().saveMailById(mail);
					
					if (!GameContext.getFriendsDatabase().checkFriend(uid))
						searchPlayer(String.valueOf(uid));
					
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.get_dynamic_from_server, mail,
							true);
					
					GameContext.getGameEventDispatcher().
					dispatchEvent(GameEvent.refresh_homescene_email, true);
				}
			}).start();
			break;
		// forced offline notice
		case 301:
			new Thread(new Runnable() {
				@Override
				public void run() {
					String message = response.getField((byte) 10).getString();
					// The text is centred horizontally in the 433-wide container. Text 100 wide is
					// placed at x = 216 - 50 = 166, at a fixed y of 85.
					AndviewContainer background = new AndviewContainer(433f, 289f);
					
					Text mText_ExitName = new Text(0f, 0f, ResourceFacade.font_brown_24, message);
					mText_ExitName.setPosition(216f - mText_ExitName.getWidth() / 2f, 85f);
					background.attachChild(mText_ExitName);
					
					LRSGDialog offlineDialog = new LRSGDialog("下线通知", background, "下线", false, 10);
					offlineDialog.setListener(new LRSGDialog.DialogListener() {
						
						@Override
						public void onOkClicked() {
							// Only the OK button acts. It exits the game, and dismissing the
							// dialog does nothing.
							GameContext.mLrsgProcedure.exitGame();
						}
						
						@Override
						public void onDismissed() {
							
						}
					});
					offlineDialog.show();
				}
			}).start();
			break;
			
		// system announcements
		case 192:
			AndLog.d(TAG, "192");
			new Thread(new Runnable() {
				@Override
				public void run() {
					int type = response.getField((byte) 10).getInt();
					AndLog.d(TAG , "Type:"+type);
					
					// Each announcement kind reads its repeated fields from the field id equal to
					// the type value, decodes each one with ByteStreamReader, and queues
					// AnnouncementInfo entries. receive_new_system_announcement is dispatched once
					// after every kind, including unknown ones.
					switch (type) {
					case 71:
						ArrayList<Field> fields = response.getFields((byte)71);
						for (Field field : fields) {
							// Each record holds two strings, a nickname and an equip id. The equip
							// is generated from the config table only to take its display name.
							ByteStreamReader reader = new ByteStreamReader(field.getValue());
							String nick = reader.getString();
							String equipId = reader.getString();
							AndLog.d(TAG , "Equip Nick:"+nick+"   EquipID:"+equipId);
							Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable
									.generateEquip(equipId, false);
							AnnouncementInfo announcementInfo = new AnnouncementInfo(
									2, nick, mEquip.getName(), 0, 0);
							GameContext.mAnnounceQueue.offer(announcementInfo);
						}
						break;
					case 72:
						ArrayList<Field> armoryFields = response.getFields((byte)72);
						for (Field field : armoryFields) {
							ByteStreamReader reader = new ByteStreamReader(field.getValue());
							String nickName = reader.getString();
							int pre = reader.getInt();
							int now = reader.getInt();
							AndLog.d(TAG , "Armory Nick:"+nickName+"   pre:"+pre+"   now:"+now);
							
							AnnouncementInfo announcementInfo = null;
							// now 8 gives kind 4. pre 250 with now 120, a drop of 130, gives kind
							// 3. pre 50 with now 30 passes neither test and leaves
							// announcementInfo null.
							if (now <= 10) {
								announcementInfo = new AnnouncementInfo(
										4, nickName, "", pre, now);
							} else if (pre - now >= 100) {
								announcementInfo = new AnnouncementInfo(
										3, nickName, "", pre, now);
							}
							
							GameContext.mAnnounceQueue.offer(announcementInfo);
						}
						break;
					case 73:
						ArrayList<Field> assistantFields = response.getFields((byte)73);
						for (Field field : assistantFields) {
							ByteStreamReader reader = new ByteStreamReader(field.getValue());
							String nickName = reader.getString();
							int assistantId = reader.getInt();
							AndLog.d(TAG , "Assistant Nick:"+nickName+"   AssistantId:"+assistantId);
							// The assistant's display name comes from the assistants database by
							// id; the nickname in the record is the player's.
							AnnouncementInfo announcementInfo = new AnnouncementInfo(
									1, nickName, GameContext.getAssistantsDatabase()
											.getAssistantFigureById(assistantId).getNickName(), 0, 0);
							GameContext.mAnnounceQueue.offer(announcementInfo);
						}
						// no break: falls through to case 75
					case 75:
						// Reached both for type 75 and after the type 73 loop, and in both cases
						// it reads the field 75 records as nickname and equip id pairs queued as
						// kind 6.
						ArrayList<Field> soulFields = response.getFields((byte)75);
						for (Field field : soulFields) {
							ByteStreamReader reader = new ByteStreamReader(field.getValue());
							String nickName = reader.getString();
							String equipId = reader.getString();
							AndLog.d(TAG , "Equip Nick:"+nickName+"   EquipID:"+equipId);
							Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable
									.generateEquip(equipId, false);
							AnnouncementInfo announcementInfo = new AnnouncementInfo(
									6, nickName, mEquip.getName(), 0, 0);
							GameContext.mAnnounceQueue.offer(announcementInfo);
						}
						break;
					default:
						break;
					}
					
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.receive_new_system_announcement);
				}
			}).start();
			break;
		// first charge award
		case 199:
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ArrayList<Field> rewards = response.getFields((byte)10);
					int assistantID = 0;
					int moneyNum = 0;
					// Each reward starts with a type byte followed by a numeric string. Type 5
					// sets the assistant id and type 8 the money, and a later entry of the same
					// type overwrites an earlier one. A type that never appears leaves its value
					// at 0.
					for(Field filed : rewards){
						ByteStreamReader mByteStreamReader = new ByteStreamReader(filed.getValue());
						byte type = mByteStreamReader.getByte();
						switch (type) {
						case 5:
							assistantID = Integer.parseInt(mByteStreamReader.getString());
							break;
						case 8:
							moneyNum = Integer.parseInt(mByteStreamReader.getString());
							break;
						default:
							break;
						}
					}
					// The award values are stored and isCanGetAward is set before
					// first_charge_award_received fires.
					GameContext.firstChargeAssistantID = assistantID;
					AndLog.d(TAG , "AssistantID:"+assistantID);
					GameContext.firstChargeMoney = moneyNum;
					GameContext.isCanGetAward = true;
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.first_charge_award_received);
				}
			}).start();
			
			break;
		// logged in elsewhere
		case 30001:
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The connection is dropped first, and the user is then told through a toast.
					GameContext.getClient().disConnect();
					GameContext.toast(International.getString(R.string.login_in_other_positions));
				}
			}).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the balance to the server and blocks the calling thread until the reply or a send
	 * failure releases the semaphore. Nothing is sent when the client is not connected.
	 */
	private static void sendMoneyToServer(final int currentMoney) {
		// Starts with zero permits, so acquire below waits until one of the two callbacks calls
		// release.
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();
		if (client.isConnected()) {
			Request request = RequestFactory
					.createRequest(CommandID.send_money_to_server);
			request.addField(new Field((byte) 10, currentMoney));
			Request.Callback mCallback = new Request.Callback() {

				@Override
				public void onSendFailed(Transaction transaction) {
					semaphore.release();
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode)
							.getByte();
					if (responseCode == 0) {
						// On response code 0 the server's money value replaces the local one
						// through initGameResource. That update runs on yet another thread, so it
						// can land after this method returns.
						int currentMoney = response.getIntFieldValue((byte) 10);
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								GameResourceProxy.getInstance().initGameResource(
										GameResourceType.money, currentMoney);
								GameContext.getGameEventDispatcher().dispatchEvent(
										GameEvent.game_resource_update);
							}
						}).start();
						

					}
					semaphore.release();
				}

			};
			request.Callback = mCallback;
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
			}
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up a player by uid and blocks until the lookup ends. On success the first decoded
	 * player is saved to the friends database.
	 */
	public static void searchPlayer(final String uid) {
		final Semaphore semaphore = new Semaphore(0);
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory
				.createRequest(CommandID.search_player);
		request.addField(new Field((byte) 10, 0));
		// The uid travels as the bytes of its decimal string in field 11, with field 10 fixed at
		// 0. The buffer is sized to the exact byte count, so array() holds just those bytes.
		byte[] nickName = ArrayUtil.getBytesFromString(uid);
		ByteBuffer mBuffer01 = ByteBuffer.allocate(nickName.length);
		mBuffer01.put(nickName);
		request.addField(new Field((byte) 11,
				mBuffer01.array()));
		Request.Callback mCallback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				semaphore.release();
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();
				byte responseCode = response.getField(FieldType.ResponseCode)
						.getByte();
				if (responseCode == 0) {
					// getFriendsFromResponse already saves every decoded player, and the first one
					// is then saved once more here.
					ArrayList<FriendPlayer> friendPlayers = getFriendsFromResponse(response);
					if(friendPlayers.size() >= 1)
						GameContext.getFriendsDatabase().saveFriend(friendPlayers.get(0));
				}
				semaphore.release();
			}

		};
		request.Callback = mCallback;
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			// Returns without acquiring, because no callback will release the semaphore for a
			// request that was never sent.
			return;
		}
		try {
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes every field 60 record into a FriendPlayer, saving each player's equipment and friend
	 * entry to the friends database as it goes. The reads must follow the server's byte layout
	 * exactly, because any skipped or extra read shifts every field after it.
	 */
	public static ArrayList<FriendPlayer> getFriendsFromResponse(Response response) {
		ArrayList<FriendPlayer> friendPlayers = new ArrayList<FriendPlayer>();
		ArrayList<Field> playerList = response.getFields((byte) 60);
		FriendsDatabase mDatabase = GameContext
				.getFriendsDatabase();EquipGenerateTable mEquipGenerateTable = GameContext
						.getConfigTableFacade().EquipGenerateTable;
		for (int i = 0; i < playerList.size(); i++) {
			ByteStreamReader reader = new ByteStreamReader(playerList.get(
					i).getValue());
			// Fixed header order: int id, string nickname, byte country, short level, six ints
			// (atk, def, life, maxLife, army, maxArmy), then bytes order, activity and equipInfo.
			int userid = reader.getInt();
			String nickName = reader.getString();
			byte country = reader.getByte();
			short level = reader.getShort();
			int atk = reader.getInt();
			int def = reader.getInt();
			int life = reader.getInt();
			int maxLife = reader.getInt();
			int army = reader.getInt();
			int maxArmy = reader.getInt();
			byte order = reader.getByte();
			byte activity = reader.getByte();
			byte equipInfo = reader.getByte();
			// index walks the bits 1, 2, 4 … 64 for slots 0 to 6, so entries are read in slot
			// order. An equipInfo of 5 reads a head entry and then a horse entry and skips the
			// rest.
			byte index = 1;
			User user = new User(userid, nickName);
			AvatarFigure avatarFigure = user.getAvatarFigure();
			int t;
			// each bit of equipInfo marks an equip slot present in the stream
			for(int j=0;j<7;j++){
				// A slot is present only when its bit is set in equipInfo.
				t = index & equipInfo;
				if(t==index){
					switch (j) {
					case 0:
						String head = reader.getString();
						short headLevel = reader.getShort();
						// Slots 0 to 3 carry a string id followed by a short level. Slots 4 to 6
						// carry only the string, so they use the constructor that takes no level.
						String[] heads = mEquipGenerateTable.getAnimBySid(head);
						Equip headEquip = new Equip((byte) 0, head, heads[0], "", headLevel);
						avatarFigure.putonEquip(headEquip);
						mDatabase.saveEquip(userid, headEquip);
						break;
					case 1:
						String cloth = reader.getString();
						short clothLevel = reader.getShort();
						String[] cloths = mEquipGenerateTable.getAnimBySid(cloth);
						// Only the body slot uses the second animation name from getAnimBySid; the
						// other slots pass an empty string.
						Equip bodyEquip = new Equip((byte) 1, cloth, cloths[0], cloths[1], clothLevel);
						mDatabase.saveEquip(userid, bodyEquip);
						avatarFigure.putonEquip(bodyEquip);
						break;
					case 2:
						String horse = reader.getString();
						short horseLevel = reader.getShort();
						String[] horses = mEquipGenerateTable.getAnimBySid(horse);
						Equip horsEquip = new Equip((byte) 2, horse, horses[0], "", horseLevel);
						avatarFigure.putonEquip(horsEquip);
						mDatabase.saveEquip(userid, horsEquip);
						break;
					case 3:
						String weapon = reader.getString();
						short weaponLevel = reader.getShort();
						String[] weapons = mEquipGenerateTable.getAnimBySid(weapon);
						Equip weaponEquip = new Equip((byte) 3, weapon, weapons[0], "", weaponLevel);
						avatarFigure.putonEquip(weaponEquip);
						mDatabase.saveEquip(userid, weaponEquip);
						break;
					case 4:
						String hair = reader.getString();
						String[] hairs = mEquipGenerateTable.getAnimBySid(hair);
						Equip hairEquip = new Equip((byte) 4, hair, hairs[0], "");
						avatarFigure.putonEquip(hairEquip);
						mDatabase.saveEquip(userid, hairEquip);
						break;
					case 5:
						String eye = reader.getString();
						String[] eyes = mEquipGenerateTable.getAnimBySid(eye);
						Equip eyeEquip = new Equip((byte) 5, eye, eyes[0], "");
						avatarFigure.putonEquip(eyeEquip);
						mDatabase.saveEquip(userid, eyeEquip);
						// The eye entry also yields a slot-7 equip. Its name is "mm" plus eyes[0]
						// after the first two characters, so "ab12" gives "mm12", which needs
						// eyes[0] to be at least two characters long.
						String eyeBrow = "mm" + eyes[0].substring(2);
						Equip eyeBrowEquip = new Equip((byte) 7, eye, eyeBrow, "");
						avatarFigure.putonEquip(eyeBrowEquip);
						mDatabase.saveEquip(userid, eyeBrowEquip);
						break;
					case 6:
						String mouth = reader.getString();
						String[] mouths = mEquipGenerateTable.getAnimBySid(mouth);
						Equip mouthEquip = new Equip((byte) 6, mouth, mouths[0], "");
						avatarFigure.putonEquip(mouthEquip);
						mDatabase.saveEquip(userid, mouthEquip);
						break;
					}
				}
				// The shift runs after every slot, present or not, so index stays matched to j.
				index <<= 1;
			}
			
			// The friend type byte comes after all the equipment entries, so it can be read only
			// once the slot loop has finished.
			byte friendType = reader.getByte();
			avatarFigure.setAttrib(Player.Attrib.atk, atk);
			avatarFigure.setAttrib(Player.Attrib.def, def);
			avatarFigure.setAttrib(Player.Attrib.life, life);
			avatarFigure.setAttrib(Player.Attrib.army, army);
			avatarFigure.setAttrib(Player.Attrib.level, (int)level);
			avatarFigure.setMaxArmy(maxArmy);
			avatarFigure.setMaxHp(maxLife);
			avatarFigure.setGroup(country);
			FriendPlayer friend = new FriendPlayer(user);
			friend.setFriendType(friendType);
			// The activity byte is scaled by ten, so 7 becomes 70. Products above 127 wrap when
			// cast back to byte.
			friend.setActivity((byte)(activity*10));
			friend.setIsBeated(false);
			friend.setOrderInWar(order);
			// Each player is saved here while the list is built, so callers get records that are
			// already stored.
			mDatabase.saveFriend(friend);
			friendPlayers.add(friend);
		}
		return friendPlayers;
	}
}
