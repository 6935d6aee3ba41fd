/*
 * Shows the request mails in an 800 by 434 panel, with a count label and two buttons that accept
 * all or delete all of them in one server call. The constructor reads request mails from the mail
 * database and keeps those whose sender passes the friends-database check. It hands that list to
 * an adapter, and the list view and every later edit share that same list. Game events for
 * incoming or removed requests edit the adapter's list in place, then rebind the view, reapply the
 * scroll rule and recount. The two bulk actions send a handle_all request and block the caller on
 * a semaphore until the callback answers, then clean the database and list on a separate thread.
 */
package com.valmetor.game.uc.mail;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

public class MailReqesutsSprite extends AndviewContainer implements GameEventListener {
	private ResourceFacade mResourceFacade;
	private AndListView mRequestsListView;
	private RequestsListViewAdapter mListViewAdapter;
	private ChangeableText mRequestNotHandle;
	/**
	 * Number of results in the last accept-all response that are not 2. It is written in the
	 * response callback before the cleanup thread starts, and read there as the cap on how many
	 * items become friends.
	 */
	private int canAccept = 0;

	public MailReqesutsSprite() {
		super(800, 434);
		mResourceFacade = GameContext.getResourceFacade();
		initBg();
		initTextAndButton();
		GameContext.getGameEventDispatcher().registerListener(this);
		// Must run last: initBg builds the adapter through initListViews, initTextAndButton
		// creates the label, and this method needs both.
		refreshNewRequestNum();
	}

	private void initBg() {
		AndviewContainer bg = UiTools.createBgWithDiWen(750, 330);
		bg.setPosition(25, 22);
		attachChild(bg);
		// Called after the background is attached, so the list view is attached after it and drawn
		// above it.
		initListViews();
	}

	// 刷新未处理请求的个数
	private void refreshNewRequestNum() {
		// Counts only items whose mail type is 0, the same type the accept-all button looks for;
		// an empty list gives 0.
		int leftNum = 0;
		ArrayList<MailRequestListItem> items = mListViewAdapter.getListItems();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getMail().getType() == 0) {
				leftNum++;
			}
		}
		mRequestNotHandle.setText(International.getString(R.string.n_request_not_handled, leftNum));
	}

	private void initTextAndButton() {
		// The 100 is only an initial format argument; the constructor replaces this text through
		// refreshNewRequestNum once the list exists.
		mRequestNotHandle = new ChangeableText(35, 373, ResourceFacade.font_white_22, International.getString(R.string.n_request_not_handled, 100));
		attachChild(mRequestNotHandle);
		AnimButton acceptAllBtn = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Acts only when at least one type 0 item is listed; otherwise it just shows a
				// toast, with no dialog and no request. The request is sent only after the player
				// confirms in the queued dialog.
				if (!mListViewAdapter.getIfHaveUnHandledRequest((byte) 0)) {
					GameContext.toast("全部接受");
				} else {
					LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.accept_all), International.getString(R.string.sure_to_accept_all), International
							.getString(R.string.confirm));
					mDialog.setListener(new LRSGDialog.DialogListener() {

						@Override
						public void onOkClicked() {
							acceptAll();
						}
					});
					DialogQueue.enqueue(mDialog);
				}
			}
		};
		acceptAllBtn.setPosition(502, 363);
		acceptAllBtn.setNormalBg(new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_button.png")));
		acceptAllBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.accept_all)));
		attachChild(acceptAllBtn);
		registerTouchArea(acceptAllBtn);
		AnimButton deleteAllBtn = new AnimButton(127, 50) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Same flow as the accept button, but it checks for type 1 items, and confirming
				// leads to deleteAll.
				if (!mListViewAdapter.getIfHaveUnHandledRequest((byte) 1)) {
					GameContext.toast("全部删除");
				} else {
					LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.delete_all), International.getString(R.string.sure_to_delete_all), International
							.getString(R.string.confirm));
					mDialog.setListener(new LRSGDialog.DialogListener() {

						@Override
						public void onOkClicked() {
							deleteAll();
						}
					});
					DialogQueue.enqueue(mDialog);
				}
			}
		};
		deleteAllBtn.setPosition(640, 363);
		deleteAllBtn.setNormalBg(new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_button.png")));
		deleteAllBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.delete_all)));
		attachChild(deleteAllBtn);
		registerTouchArea(deleteAllBtn);
	}

	private void initListViews() {
		ArrayList<LRSGMail> mails = GameContext.getEmailDatabase().getRequestMails();
		ArrayList<MailRequestListItem> mViews = new ArrayList<MailRequestListItem>();
		for (int i = 0; i < mails.size(); i++) {
			// 如果是好友请求在好友数据库中找不到时（证明已经不是好友了），不显示
			if (GameContext.getFriendsDatabase().checkFriend((int) mails.get(i).getUserID())){
				mViews.add(new MailRequestListItem(mails.get(i)));
			}
		}
		mListViewAdapter = new RequestsListViewAdapter(mViews);
		mRequestsListView = new AndListView(748, 316, true, ScrollViewport.Direction.vertical, mListViewAdapter);
		mRequestsListView.setScrollBarEnable(true);
		// With fewer than 3 items, scrolling is turned off and the content snaps back to its
		// start; the same rule is reapplied after every list change below.
		if (mViews.size() < 3) {
			mRequestsListView.setScrollEnable(false);
			mRequestsListView.setContentPositionToInitial();
		} else {
			mRequestsListView.setScrollEnable(true);
		}
		mRequestsListView.setPosition(39, 29);
		attachChild(mRequestsListView);
		// 享用点击功能
		registerTouchArea(mRequestsListView);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// param[0] is the mail and param[1] says whether it is new. A known mail replaces the
		// first item with the same user id and type; a new one is inserted at the top.
		if (event == GameEvent.get_request_from_server) {
			LRSGMail mail = (LRSGMail) param[0];
			boolean isNewMail = (Boolean) param[1];
			if (!isNewMail) {
				// 如果是老的 就找到当前view 的position 然后在这个位置改变其内容
				ArrayList<MailRequestListItem> items = mListViewAdapter.getListItems();
				for (int i = 0; i < items.size(); i++) {
					// If no item matches, nothing is replaced, but the list is still rebound, laid
					// out and recounted.
					if (items.get(i).getMail().getUserID() == mail.getUserID() && items.get(i).getMail().getType() == mail.getType()) {
						MailRequestListItem newItem = new MailRequestListItem(mail);
						mListViewAdapter.changeListItem(newItem, i);
						break;
					}
				}
			} else {
				MailRequestListItem newItem = new MailRequestListItem(mail);
				mListViewAdapter.addListViews(newItem, 0);
			}
			mRequestsListView.setAdapter(mListViewAdapter);
			if (mListViewAdapter.getCount() < 3) {
				mRequestsListView.setScrollEnable(false);
				mRequestsListView.setContentPositionToInitial();
			} else {
				mRequestsListView.setScrollEnable(true);
			}
			mRequestsListView.reLayout();
			// 刷新剩余的待处理请求的条数
			refreshNewRequestNum();
		} else if (event == GameEvent.delete_request_in_list) {
			// Removes only the first item matching both user id and type; a mail with no matching
			// item leaves the list unchanged.
			LRSGMail mail = (LRSGMail) param[0];
			ArrayList<MailRequestListItem> items = mListViewAdapter.getListItems();
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getMail().getUserID() == mail.getUserID() && items.get(i).getMail().getType() == mail.getType()) {
					mListViewAdapter.deleteListViews(i);
					break;
				}
			}
			mRequestsListView.setAdapter(mListViewAdapter);
			if (mListViewAdapter.getCount() < 3) {
				mRequestsListView.setScrollEnable(false);
				mRequestsListView.setContentPositionToInitial();
			} else {
				mRequestsListView.setScrollEnable(true);
			}
			mRequestsListView.reLayout();
			// 刷新剩余的待处理请求的条数
			refreshNewRequestNum();
		}
	}

	// 全部删除
	private void deleteAll() {
		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法操作!");
		} else {
			// Starts with zero permits, so acquire below waits for a release from the callback or
			// from the catch.
			final Semaphore semaphore = new Semaphore(0);
			Request request = RequestFactory.createRequest(CommandID.handle_all);
			// Field 10 carries 2 here and 0 in acceptAll; that value is the only difference
			// between the two bulk requests.
			request.addField(new Field((byte) 10, (byte) 2));
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("消息发送失败！");
					semaphore.release();
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					byte responseCode = response.getField(FieldType.ResponseCode).getByte();
					// Any nonzero code is shown as a send failure and leaves the database and list
					// untouched.
					if (responseCode == 0) {
						// 请求服务器，数据删除成功
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Database deletion of type 1 requests runs on this extra thread,
								// so the callback can release the semaphore without waiting for
								// it.
								GameContext.getEmailDatabase().deleteRequest((byte) 1);
								// The list changes and reLayout are posted to the engine update
								// thread rather than done on this worker thread.
								GameContext.getEngine().runOnUpdateThread(new Runnable() {

									@Override
									public void run() {
										ArrayList<MailRequestListItem> items = mListViewAdapter.getListItems();
										// items is the adapter's own list, so each removal shifts
										// later items down and i-- makes the loop recheck the same
										// index. Example: types [1,1,0] remove index 0 twice,
										// leaving [0].
										for (int i = 0; i < items.size(); i++) {
											if (i < mListViewAdapter.getListItems().size()) {
												if (items.get(i).getMail().getType() == 1) {
													mListViewAdapter.deleteListViews(i);
													i--;
												}
											}
										}
										mRequestsListView.setAdapter(mListViewAdapter);
										if (mListViewAdapter.getCount() < 3) {
											mRequestsListView.setScrollEnable(false);
											mRequestsListView.setContentPositionToInitial();
										} else {
											mRequestsListView.setScrollEnable(true);
										}
										mRequestsListView.reLayout();
										refreshNewRequestNum();
									}
								});

								// This toast is issued right after posting, so it can appear
								// before the list is redrawn.
								GameContext.toast(International.getString(R.string.delete_success));
							}
						}).start();
					} else {
						GameContext.toast("消息发送失败！");
					}
					semaphore.release();
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				// A send that throws never reaches the callback, so the permit is released here;
				// otherwise acquire would wait forever.
				semaphore.release();
			}
			try {
				// Blocks the calling thread until the permit is released, on send failure, on a
				// send that throws or on any response. The list cleanup thread started in the callback may
				// still be running when this returns.
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private byte[] getResultCode(Response response) {
		// Each field with tag 9 yields one result: its value starts with an int that is read and
		// skipped, then one byte that is kept. With no such fields the array is empty, and
		// accept-all then leaves the list alone.
		ArrayList<Field> results = response.getFields((byte) 9);
		byte[] mResult = new byte[results.size()];
		for (int i = 0; i < results.size(); i++) {
			ByteStreamReader reader = new ByteStreamReader(results.get(i).getValue());
			reader.getInt();
			mResult[i] = reader.getByte();
			AndLog.d("Accept", "mResult[i]=" + i + "," + mResult[i]);
		}
		return mResult;
	}

	// 全部接受
	private void acceptAll() {
		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			GameContext.toast("离线状态下无法操作!");
		} else {
			final Semaphore semaphore = new Semaphore(0);
			Request request = RequestFactory.createRequest(CommandID.handle_all);
			request.addField(new Field((byte) 10, (byte) 0));
			request.Callback = new Request.Callback() {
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
						byte[] results = getResultCode(response);
						AndLog.d("Accept", "results=" + results.length);
						// Reset on each response so the count reflects only this reply; for
						// example, results {0,2,0} give canAccept 2.
						canAccept = 0;
						for (int k = 0; k < results.length; k++) {
							if (results[k] != 2) {
								canAccept++;
							}
						}
						// 服务器对每条好友请求返回一个处理结果
						boolean started = false;
						// Each result of 2 raises its own toast, while the first other result
						// starts the cleanup thread exactly once. If every result is 2, no thread
						// runs and the list stays as it was. With {0,2,0} the thread starts at j 0
						// and one toast shows.
						for (int j = 0; j < results.length; j++) {
							AndLog.d("Accept", "results[i]=" + j + "," + results[j]);
							if (results[j] == 2) {
								// 已经达到最大可添加好友的个数
								GameContext.toast(International.getString(R.string.the_most_friends_you_can_have, 50));
							} else if (!started) {
								started = true;
								// 请求服务器，数据删除成功
								new Thread(new Runnable() {
									@Override
									public void run() {
										GameContext.getEmailDatabase().deleteRequest((byte) 0);
										ArrayList<MailRequestListItem> items = mListViewAdapter.getListItems();
										int marked = 0;
										// Marks at most canAccept type 0 items, in list order from
										// the top, as friend type 3, and announces each one with
										// two events. Type 0 items past that cap are still removed
										// by the loop below.
										for (int l = 0; l < items.size() && marked < canAccept; l++) {
											if (items.get(l).getMail().getType() == 0) {
												marked++;
												GameContext.getFriendsDatabase().setFriendType((int) items.get(l).getMail().getUserID(), (byte) 3);
												// 通知添加好友并刷新好友状态
												GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.add_friend,
														GameContext.getFriendsDatabase().getFriendPlayer((int) items.get(l).getMail().getUserID()));
												GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_friend_state, (int) items.get(l).getMail().getUserID(), (byte) 3);
											}
										}
										// Unlike in deleteAll, these removals and setAdapter run
										// on this worker thread; only reLayout is posted to the
										// engine update thread.
										for (int i = 0; i < items.size(); i++) {
											if (i < mListViewAdapter.getListItems().size()) {
												if (items.get(i).getMail().getType() == 0) {
													mListViewAdapter.deleteListViews(i);
													i--;
												}
											}
										}
										mRequestsListView.setAdapter(mListViewAdapter);
										if (mListViewAdapter.getCount() < 3) {
											mRequestsListView.setScrollEnable(false);
											mRequestsListView.setContentPositionToInitial();
										} else {
											mRequestsListView.setScrollEnable(true);
										}
										GameContext.getEngine().runOnUpdateThread(new Runnable() {

											@Override
											public void run() {
												mRequestsListView.reLayout();
											}
										});

										// After the removal loop no type 0 items remain, so this
										// count normally shows 0.
										refreshNewRequestNum();
										GameContext.toast(International.getString(R.string.accept_all));
									}
								}).start();
							}
						}
					} else {
						GameContext.toast("消息发送失败！");
					}
					semaphore.release();
				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				semaphore.release();
			}
			try {
				// The caller stays blocked until the callback or a NotConnectedException releases
				// the single permit.
				semaphore.acquire();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the list it is given by reference rather than copying it. getListItems hands out that
	 * same list, so edits made through it are what getCount and getView report. Items are spaced
	 * by a fixed gap of 10.
	 */
	public class RequestsListViewAdapter implements AndListView.AndListAdapter {
		private ArrayList<MailRequestListItem> mViews;
		private int mGap;

		public RequestsListViewAdapter(ArrayList<MailRequestListItem> friends) {
			mViews = friends;
			mGap = 10;
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public int getGap() {
			return mGap;
		}

		@Override
		public AndView getView(int position) {
			return mViews.get(position);
		}

		public void addListViews(MailRequestListItem friendsThumbnails) {
			mViews.add(friendsThumbnails);
		}

		public void addListViews(MailRequestListItem friendsThumbnails, int index) {
			// Index 0 puts the item at the top; an index past the size makes ArrayList throw.
			mViews.add(index, friendsThumbnails);
		}

		public ArrayList<MailRequestListItem> getListItems() {
			return mViews;
		}

		public void changeListItem(MailRequestListItem newItem, int index) {
			mViews.set(index, newItem);
		}

		public void deleteListViews(int index) {
			mViews.remove(index);
		}

		/**
		 * Returns on the first item whose mail type matches; an empty list gives false.
		 */
		public boolean getIfHaveUnHandledRequest(byte type) {
			boolean hasRequest = false;
			for (int i = 0; i < mViews.size(); i++) {
				if (mViews.get(i).getMail().getType() == type) {
					hasRequest = true;
					break;
				}
			}
			return hasRequest;
		}
	}
}
