package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.LuanShiPlayersDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.BuildingThumbnails;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;

public class LRSGProcedure {

	public Equip buyEquip(Equip e, Scene scene, LRSGDialog dialog){
		// Generated up front for both payment types. Every refusal branch replaces it with null,
		// so callers get null whenever nothing was bought.
		Equip result = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(e.getStringID(), true);
		// Prize type 1 is paid in gold, locally and without the server. Every other value is paid
		// in money through the server.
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
					// Cleared before sending so a second money purchase is refused while this one
					// is pending. Only the failure paths shown here set it back to true.
					GameContext.setIfCanConsumeMoney(false);
					final int moneyCost = e.getPrize();
					// Starts with zero permits, so the acquire below waits for exactly one release
					// from either callback.
					final Semaphore consumeMoneySema = new Semaphore(0);
					final LRSGClient client = GameContext.getClient();
					Request mrequest = null;
					mrequest = RequestFactory.createRequest(CommandID.consume_money_new);
					byte equipType = 0;
					byte equipSubType = 0;
					// Maps local equip types 0–6 to the server's type/subtype pair. Types 0–3 map
					// to type 9 and types 4–6 to type 8. Any other value sends 0/0.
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
					// Final copy so the anonymous callback can capture the generated equip.
					final Equip result1 = result;
					mrequest.Callback = new Request.Callback() {

						@Override
						public void onResponseReceived(Transaction transaction) {
							Response response = transaction.response();
							if (response.getField(FieldType.ResponseCode).getByte() == 0) {
								result1.copyPropertyFromEquip(e);
								GameContext.getEquipDatabase().saveEquip(result1);
								GameContext.getUser().getGamePackage().addEquip(result1);
								
								// The sound, event, quest check and balance deduction run on a new
								// thread. They can finish after the toast below and after buyEquip
								// has returned.
								new Thread(new Runnable() {
		
									@Override
									public void run() {
										MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
										GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, result1);
										AndLog.d("Task System", "更新任务系统: 15-在商店购买物品, by money");
										QuestManager.getInstance().checkQuests(new String[]{"15", ""+result1.getStringID()});
										// The local money balance drops only after the server
										// accepts. It drops by the price captured before sending,
										// so a price change during the request has no effect.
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
						// Blocks the calling thread until a callback releases the semaphore, so
						// buyEquip returns only after the server has answered or the send has
						// failed. Either way it returns the same object the callback fills in.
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
		BuildingThumbnails result = build;
		// Same payment split as buyEquip: type 1 is gold and is handled locally; anything else
		// goes through the server.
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
				// The new building id is the current maximum plus one, e.g. a max of 12 gives 13.
				// The row is saved with "notusing" and state 2.
				int maxid = GameContext.getBuildingDatabase().getMaxCid();
				maxid = maxid + 1;
				GameContext.getBuildingDatabase().saveBuildingEquip(maxid, build.getPngName(), build.getType(), "notusing", (byte)2);
				
				GameContext.toast(International.getString(R.string.puchase_success));
				// The database row is written synchronously, but the use status, event and gold
				// deduction happen later on a background thread.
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
					// Building types 14–18 map to server type 11 with subtypes 1–5 in order. Any
					// other type sends 0/0.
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
					// Drops the last four characters, e.g. "tower.png" becomes "tower". A name
					// shorter than four characters throws StringIndexOutOfBoundsException.
					mrequest.addField(new Field((byte) 12, build.getPngName().substring(0, build.getPngName().length()-4))); //去掉扩展名的图片名
					mrequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money))); // 消耗前的美钞数
					mrequest.setStateObject(false);
					mrequest.Callback = new Request.Callback() {

						@Override
						public void onResponseReceived(
								Transaction transaction) {
							Response response = transaction.response();
							if (response.getField(FieldType.ResponseCode).getByte() == 0) {
								// The id is computed only after the server accepts, so a rejected
								// purchase leaves no building row.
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
						// Waits for one release from onResponseReceived or onSendFailed, as in
						// buyEquip.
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
		// Each field 62 is one assistant record. It holds an int stringId, a short quality, a byte
		// equip mask, one string per set mask bit, five ints, a byte order in war, and two ints
		// for skill level and experience.
		ArrayList<Field> mAssistantList = response
				.getFields((byte) 62);
		LuanShiPlayersDatabase mDatabase = GameContext.getLuanShiPlayersDatabase();
		EquipGenerateTable mEquipGenerateTable = GameContext
				.getConfigTableFacade().EquipGenerateTable;
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		for (int i = 0; i < mAssistantList.size(); i++) {
			ByteStreamReader reader = new ByteStreamReader(mAssistantList
					.get(i).getValue());
			int mStringId = reader.getInt();
			
			User user = new User(mStringId,
					mAssistantsTable.getAssistantName(mStringId));
			AssistantFigure af = new AssistantFigure(user, mStringId);
			short quality = reader.getShort();
			byte isHaveEquip = reader.getByte();
			byte bit = 1;
			byte mResult = 0;
			// Mask bits 0–3 stand for helmet, cloth, horse and weapon. A sid string follows only
			// for a set bit, in that order, which keeps the reader aligned. For example, mask
			// 0b0101 reads two strings: helmet, then horse.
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
			// These reads must stay in this order and come after all the equip strings, or every
			// later value shifts.
			int atk = reader.getInt();
			int def = reader.getInt();
			int life = reader.getInt();
			int maxhp = reader.getInt();
			int army = reader.getInt();
			// Also used as the key when the assistant is added to the friend's user below, so a
			// repeated order replaces the earlier entry under that key.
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
			// Stored under the friend's user id, not the local user's.
			mDatabase.saveAssistant((int)player.getUser().getID(), af);
		}
	}

	/**
	 * Maps server slots 0–8 to map positions 4,5,3,6,2,7,1,8,0, alternating outward from 4. Any
	 * other value gives 9.
	 */
	private byte getMapPositionFromServer(int pos){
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
		AssistantFigure newAssistant = mAssistantsDatabase.getAssistantFigureById(mNewAssistantID);
		int assistantStringId = (int) newAssistant.getUser().getID();
		// Index 1 of the hp and army info arrays is added on top of the stored life and army
		// values.
		newAssistant.setAttrib(Player.Attrib.life, newAssistant.getAttrib(Player.Attrib.life) + mAssistantsTable.getAssistantHpInfo(assistantStringId)[1]);
		newAssistant.setAttrib(Player.Attrib.army, newAssistant.getAttrib(Player.Attrib.army) + mAssistantsTable.getAssistantArmyInfo(assistantStringId)[1]);
		// Quality goes up by one. The skill restarts at level 1 with zero experience before the
		// state is saved.
		newAssistant.setQuanlity(newAssistant.getQuanlity()+1);
		newAssistant.setmSkillLevel(1);
		newAssistant.setmCurrentSkillExperence(0);
		mAssistantsDatabase.saveAssistant(newAssistant);                                      
		mAssistantsDatabase.changeAssistantState(newAssistant, (byte) 2);

		// 把这个助手放到war_queue的第2个位置
		newAssistant.setOrderInWar(1);
		GameContext.getUser().addAssistant(newAssistant.getOrderInWar(), newAssistant);
		// Swaps the new assistant with avatar figure 0 after it has been placed at order 1.
		GameContext.getUser().switchOrder(newAssistant, GameContext.getUser().getAvatarFigure(0));
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant,
				mNewAssistantID, mAssistantsTable.getAssistantCountry(mNewAssistantID), true, true, newAssistant);
	}
	
	public void showConnectNetDialog(){
		//提示连接网络
		LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.connect_net_dialog_title), 
				new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.connect_to_cost_money)), International.getString(R.string.try_connect_net), true);
		mDialog.setListener(new LRSGDialog.DialogListener() {
			
			@Override
			public void onOkClicked() {
				// Called only when the player confirms the dialog; declining does nothing here.
				GameContext.mLrsgProcedure.tryConnectToServer(true);
			}
		});
		DialogQueue.enqueue(mDialog);
	}

}
