/*
 * Sends mail-related requests to the game server and applies their results on the client: deleting
 * a mail's dynamic entry, querying a gift and confirming it, claiming the gift, and moving to the
 * armory or escort-map scenes. The request methods share one pattern. Each checks the connection,
 * builds a request with the mail ID in field 10, attaches a callback, sends it, then blocks on a
 * zero-permit semaphore until the callback or a failed send releases it. Successful responses hand
 * database updates and event dispatches to a new thread. For an equipment gift,
 * getGiftButtonClicked must run before getGift, because it sets mEquipGift and the mail's gift
 * type, number and info that getGift reads.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.escort.SelfMapScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.text.Text;

/**
 * 邮件相关的功能常用操作
 * <p>
 * 包括删除动态，铜钱动态，领取礼包
 */

public class MailUtil {

	/**
	 * Equipment generated by getGiftButtonClicked for a type-5 gift and used by getGift; being
	 * static and shared, it holds whichever equipment gift was queried last.
	 */
	public static Equip mEquipGift;

	/**
	 * 刪除動態
	 */
	public static void deleteDynamic(final LRSGMail mail) {

		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法操作!");
		} else {

			// Zero permits, so the acquire below waits until the callback, or the catch for a
			// failed send, releases one.
			final Semaphore semaphore = new Semaphore(0);
			Request req = RequestFactory.createRequest(CommandID.delete_dynamic);
			// Field 10 carries the mail ID, which identifies the dynamic entry for the server.
			req.addField(new Field((byte) 10, mail.getMailID()));
			req.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("消息发送失败！");
					semaphore.release();
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					// Response code 0 means success; any other code only shows a toast and leaves
					// the local record in place.
					if (responseCode == 0) {
						// Local deletion and the list-refresh event run on their own thread, so
						// the callback returns and releases the semaphore without waiting for
						// database work.
						new Thread(new Runnable() {
							@Override
							public void run() {
								GameContext.getEmailDatabase().deleteDynamic(mail);
								GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.delete_dynamic_in_list, mail);
							}
						}).start();
					} else {
						GameContext.toast("消息发送失败！");
					}
					// Released on both the success and error branches so the caller blocked at
					// acquire resumes once a response arrives.
					semaphore.release();
				}
			};
			try {
				client.sendRequest(req);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				// Also released when sending throws, so the caller does not wait for a callback
				// after the send failed.
				semaphore.release();
			}
			try {
				// Blocks the calling thread until a permit is released; an interrupt is printed
				// and the method simply returns.
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 這個動態是從後台刪除
	 */
	public static void deleteMoneyDynamic(final LRSGMail mail) {

		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法操作!");
		} else {

			final Semaphore semaphore = new Semaphore(0);
			// Same flow as deleteDynamic but with the money-dynamic command; locally it still
			// removes the mail through the email database's deleteDynamic and then dispatches
			// delete_money_dynamic_in_list.
			Request req = RequestFactory.createRequest(CommandID.delete_money_dynamic);
			req.addField(new Field((byte) 10, mail.getMailID()));
			req.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("消息发送失败！");
					semaphore.release();
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if (responseCode == 0) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								GameContext.getEmailDatabase().deleteDynamic(mail);
								GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.delete_money_dynamic_in_list, mail);
							}
						}).start();
					} else {
						GameContext.toast("消息发送失败！");
					}
					semaphore.release();
				}
			};
			try {
				client.sendRequest(req);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				semaphore.release();
			}
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 领取奖励
	 */
	public static void getGift(final LRSGMail mail) {

		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法操作!");
		} else {
			final Semaphore semaphore = new Semaphore(0);
			Request req = RequestFactory.createRequest(CommandID.get_gift);
			// The claim request sends only the mail ID; the gift type, number and info used below
			// come from the mail object as filled in by getGiftButtonClicked.
			req.addField(new Field((byte) 10, mail.getMailID()));
			req.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("消息发送失败！");
					semaphore.release();
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if (responseCode == 0) {
						new Thread(new Runnable() { // 创建一个线程
							@Override
							public void run() {
								// Read type 0 is set first so the saveMailById at the end persists
								// it together with the claim.
								mail.setReadType((byte) 0);

								// Gift types are tested by separate ifs, each parsing the gift
								// number string as an int. Example: type 2 with number "500"
								// offsets gold by 500 and fires a resource update; a non-numeric
								// number makes parseInt throw inside this thread.
								if (mail.getGiftType() == 2) { // 铜钱
									GameResourceProxy.getInstance().offset(GameResourceType.gold,
											Integer.parseInt(mail.getGiftNumber()));
									GameContext.getGameEventDispatcher().dispatchEvent(
											GameEvent.game_resource_update, 0, 0, 0, 0);
								}
								if (mail.getGiftType() == 8) { // 金币
									// Money goes through offsetMoneyNotSyn, not offset as for
									// gold, army and food.
									GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money,
											Integer.parseInt(mail.getGiftNumber()));
									GameContext.getGameEventDispatcher().dispatchEvent(
											GameEvent.game_resource_update, 0, 0, 0, 0);
								}
								if (mail.getGiftType() == 4) { // 主力部队
									GameResourceProxy.getInstance().offset(GameResourceType.army,
											Integer.parseInt(mail.getGiftNumber()));
									GameContext.getGameEventDispatcher().dispatchEvent(
											GameEvent.game_resource_update, 0, 0, 0, 0);
								}
								if (mail.getGiftType() == 3) { // 经验
									// Experience is updated both in the persistent user attributes
									// and in the in-memory avatar figure, each by reading its own
									// current value. Example: 1200 plus gift "300" gives 1500 in
									// both.
									UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
									userDb.setAttrib(Player.Attrib.exp, userDb.getAttrib(Player.Attrib.exp)
											+ Integer.parseInt(mail.getGiftNumber()));
									GameContext.getUser().getAvatarFigure().setAttrib(
											Player.Attrib.exp,
											GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.exp)
													+ Integer.parseInt(mail.getGiftNumber()));
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
								}
								if (mail.getGiftType() == 1) { // 兵粮
									GameResourceProxy.getInstance().offset(GameResourceType.food,
											Integer.parseInt(mail.getGiftNumber()));
									GameContext.getGameEventDispatcher().dispatchEvent(
											GameEvent.game_resource_update, 0, 0, 0, 0);
								}
								if (mail.getGiftType() == 7) { // Z币
									// Z-money is a static counter on GameContext, incremented
									// directly with no database write here.
									GameContext.zmoney += Integer.parseInt(mail.getGiftNumber());
									GameContext.getGameEventDispatcher().dispatchEvent(
											GameEvent.game_resource_update, 0, 0, 0, 0);
								}
								// The equipment is the one generated during the gift query; gift
								// info holds the level from response field 12, and level 0 keeps
								// the generated level. Example: info "3" sets level 3 before
								// saving and adding it to the package.
								if (mail.getGiftType() == 5) { // 装备
									// 查询礼品时生成的装备
									Equip equip = mEquipGift;
									// 装备等级
									int equip_level = Integer.valueOf(mail.getGiftInfo());
									if (equip_level != 0) {
										equip.setLevel(equip_level);
									}
									// 存储装备
									GameContext.getEquipDatabase().saveEquip(equip);
									// 在背包里加入装备
									GameContext.getUser().getGamePackage().addEquip(equip);

									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, equip);
								}
								if (mail.getGiftType() == 6) { // 英雄
									// 邮件中存储的talentId
									int talentId = Integer.parseInt(mail.getGiftNumber());
									AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
									// 得到新的名将
									AssistantFigure assistantFigure = mAssistantsDatabase
											.getAssistantFigureById(talentId);
									AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
									int userId = (int) assistantFigure.getUser().getID();
									int assistantID;
									boolean new_ = false;
									boolean showByTalentType = false;
									// Quality 0 marks a hero not yet obtained; on first
									// acquisition quality and skill level both become 1.
									if (assistantFigure.getQuanlity() == 0) { // 如果名将刚到手
										new_ = true;
										assistantFigure.setQuanlity(1);
										assistantFigure.setmSkillLevel(1);

										// 是否可以上阵
										int assistantCountInTroop = GameContext.getUser().getHerosInWarNum();
										// With fewer than five heroes in war, the new hero takes
										// order equal to the current count and is switched with
										// the figure at count minus 1. Example: 3 in war gives
										// order 3, switched with the figure at index 2. Otherwise
										// it is added with order -1.
										if (assistantCountInTroop < 5) {
											assistantFigure.setOrderInWar(assistantCountInTroop);
											GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(),
													assistantFigure);
											GameContext.getUser().switchOrder(assistantFigure,
													GameContext.getUser().getAvatarFigure(assistantCountInTroop - 1));
										} else {
											assistantFigure.setOrderInWar(-1);
											GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(),
													assistantFigure);
										}
										mAssistantsDatabase.saveAssistant(assistantFigure);
										// State byte 2 is written in both the new-hero and
										// duplicate branches.
										mAssistantsDatabase.changeAssistantState(assistantFigure, (byte) 2);
									} else {
										// A hero already owned turns into skill experience:
										// getNewSkillLevelInfo returns the new level at index 1
										// and current experience at index 2, and the level is
										// capped at the type's maximum. Example: computed level 11
										// with maximum 10 stores 10.
										assistantID = assistantFigure.getAssistantID();
										int[] skill_level_info = GameContext.getConfigTableFacade().skillExperenceTable
												.getNewSkillLevelInfo(assistantFigure, 1);
										int max_level = mAssistantsTable.getAssistantMaxSkillLevel(assistantFigure
												.getType());
										if (skill_level_info[1] > max_level) {
											skill_level_info[1] = max_level;
										}
										AndLog.d("Accumulate", "当前技能:" + assistantFigure.getmSkillLevel() + "最大技能:"
												+ max_level + "新技能:" + skill_level_info[1]);
										// Cakes are granted only when the hero was already at the
										// maximum skill level and stays there, meaning the
										// duplicate could not raise the skill.
										if (assistantFigure.getmSkillLevel() == max_level
												&& skill_level_info[1] >= max_level) {
											showByTalentType = true;
										}
										assistantFigure.setmSkillLevel(skill_level_info[1]);
										assistantFigure.setmCurrentSkillExperence(skill_level_info[2]);
										mAssistantsDatabase.saveAssistant(assistantFigure);
										mAssistantsDatabase.changeAssistantState(assistantFigure, (byte) 2);

										if (showByTalentType) {
											// Four slots in the order chief, murder, famous,
											// common; only the slot for the hero's type is filled,
											// and any other type leaves all four at zero.
											int[] cakeNums = new int[4];
											AndLog.d("Accumulate", "蛋糕+++");
											switch (assistantFigure.getType()) { // 类型信息
											case chief: // 统帅
												// assistantID is assigned only in this duplicate
												// branch, before the cake lookup uses it.
												cakeNums[0] = mAssistantsTable.getCakeNumChangedBySkillLevel(assistantID);
												break;
											case murder: // 猛将
												cakeNums[1] = mAssistantsTable.getCakeNumChangedBySkillLevel(assistantID);
												break;
											case famous: // 谋士
												cakeNums[2] = mAssistantsTable.getCakeNumChangedBySkillLevel(assistantID);
												break;
											case common: // 侍卫
												cakeNums[3] = mAssistantsTable.getCakeNumChangedBySkillLevel(assistantID);
												break;
											default:
												break;
											}
											assistantSkillLevelMaxChangeCakes(cakeNums);
										}
									}

									// new_ is true only on first acquisition, so listeners can
									// tell a new hero from a duplicate.
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant,
											talentId, mAssistantsTable.getAssistantCountry(talentId), new_,
											false, assistantFigure);

								}
								// The mail is saved for every gift type, including unmatched ones,
								// before the button switches to delete.
								GameContext.getEmailDatabase().saveMailById(mail);
								GameContext.getGameEventDispatcher().dispatchEvent(
										GameEvent.change_gift_button_to_delete, mail);
							}
						}).start();
					} else {
						GameContext.toast("消息发送失败！");
					}
					semaphore.release();
				}
			};
			try {
				client.sendRequest(req);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				semaphore.release();
			}
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the four cake counts in fields 10 to 13 without blocking the caller; a failed response
	 * or send only shows a toast.
	 */
	static void assistantSkillLevelMaxChangeCakes(int[] cakeNums) {
		Request mRequest = RequestFactory.createRequest(CommandID.assistant_skill_max_change_cakes);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte) 10, cakeNums[0])); // 统帅
		mRequest.addField(new Field((byte) 11, cakeNums[1])); // 猛将
		mRequest.addField(new Field((byte) 12, cakeNums[2])); // 谋士
		mRequest.addField(new Field((byte) 13, cakeNums[3])); // 侍卫

		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("同步蛋糕失败！");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				byte responseCode = mResponse.getField(FieldType.ResponseCode).getByte();
				// Success needs no local change here; only failure is reported.
				if (responseCode == 0) {
				} else {
					GameContext.toast("同步蛋糕失败！");
				}
			}
		};
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			// Unlike the mail methods, a send that throws also tells the user the network failed.
			GameContext.toast("网络连接失败");
		}
	}

	/**
	 * 查询礼品信息并弹出领取确认框
	 */
	public static void getGiftButtonClicked(final LRSGMail mail) {
		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法操作!");
		} else {
			final Semaphore semaphore = new Semaphore(0);
			Request req = RequestFactory.createRequest(CommandID.check_gift);
			req.addField(new Field((byte) 10, mail.getMailID()));
			req.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("消息发送失败！");
					semaphore.release();
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					if (responseCode == 0) {
						// 礼品类型
						byte type = response.getByteFieldValue((byte) 10);
						AndLog.d("MailUtil", "type:" + type);
						// 礼品数量
						String number = response.getField((byte) 11).getString();
						// 礼品等级（装备）
						int gift_level = response.getField((byte) 12).getInt();
						mail.setGiftInfo(gift_level + "");
						mail.setGiftType(type);
						mail.setGiftNumber(number);

						// The dialog is built on its own thread; its OK button calls getGift,
						// which sends the claim request for this mail.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (mail.getGiftType() == 5) { // 是否是装备类型
									// 生成装备
									mEquipGift = GameContext.getConfigTableFacade().EquipGenerateTable
											.generateEquip(mail.getGiftNumber(), false);
								}
								GetGiftDialog dialog = new GetGiftDialog(mail);
								dialog.setListener(new GetGiftDialog.BuildingUpdateSucessListener() {
									@Override
									public void onDialogClose() {
									}

									@Override
									public void onOkClicked() {
										getGift(mail);
									}

									@Override
									public void onOkClicked2() {
									}
								});
								dialog.show();
							}
						}).start();
					} else {
						GameContext.toast("消息发送失败！");
					}
					semaphore.release();
				}
			};
			try {
				client.sendRequest(req);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				semaphore.release();
			}
			try {
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 進入城牆場景的軍械庫
	 */
	public static void clickToArmoryScene(LRSGMail mail) {

		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) { // 检查网络
			GameContext.toast("离线状态下无法操作!");
		} else if (GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 22) {
			GameContext.toast("22级后可开启英雄榜，还能进行软妹调教哦!");
		} else {
			CityWallScene mCityWallScene = GameContext.getCityWallScene();
			// The city wall scene is created once and cached in GameContext; its back scene is
			// reset every time to the current engine scene so leaving returns the user to where
			// they came from.
			if (mCityWallScene == null) {
				mCityWallScene = new CityWallScene(GameContext.getEngine().getScene());
				GameContext.setCityWallScene(mCityWallScene);
			}
			mCityWallScene.setBackScene(GameContext.getEngine().getScene());
			// Reads the scene back from GameContext, which by now holds mCityWallScene.
			GameContext.setCurrentScene(GameContext.getCityWallScene());
			mCityWallScene.refreshArmoryView();
		}

	}

	/**
	 * 進入自己的押鏢地圖
	 */
	public static void clickToSelfMapScene() {
		if (GameContext.getClient().isConnected()) { // 检查网络
			UiTools.showLoadingView(true);
			// The friend and escort-map requests run on a worker thread behind the loading view;
			// friends are fetched, with argument 4, only when the local friend list is empty.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (GameContext.getFriendsDatabase().getFriends().size() == 0) {
						GameContext.mLrsgProcedure.getFriendsData((byte) 4);
					}
					GameContext.mLrsgProcedure.requestEscortMap();
					// When no escort data is available after the map request, the loading view is
					// hidden and the scene does not change.
					if (GameContext.mSelfEscortDatas != null) {
						SelfMapScene selfMapScene = new SelfMapScene(GameContext.mSelfEscortDatas);
						GameContext.setSelfMapScene(selfMapScene);
						selfMapScene.setMapIndex(0);
						UiTools.showLoadingView(false);
						GameContext.setCurrentScene(selfMapScene);
					} else {
						UiTools.showLoadingView(false);
					}
				}
			}).start();
		} else {
			// Offline, a dialog offering to reconnect is queued instead of shown directly; its OK
			// button calls tryConnectToServer(true).
			LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.connect_net_dialog_title),
					new Text(0, 0, ResourceFacade.font_brown_24, International
							.getString(R.string.connect_net_dialog_message)), International
							.getString(R.string.try_connect_net), true);
			mDialog.setListener(new LRSGDialog.DialogListener() {

				@Override
				public void onOkClicked() {
					GameContext.mLrsgProcedure.tryConnectToServer(true);
				}
			});
			DialogQueue.enqueue(mDialog);
		}
	}

}
