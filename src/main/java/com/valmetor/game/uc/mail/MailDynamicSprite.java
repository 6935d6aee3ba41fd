/*
 * Shows a scrollable list of dynamic mails from friends, with a delete-all button and a contact
 * button below it, and keeps that list in step with game events. The constructor builds the
 * background, then the buttons, then the list, and only then registers the panel as an event
 * listener, so events always find mListViewAdapter set. The adapter's backing list is shared
 * state: onEvent and the delete-all callback both edit it, then re-set the adapter, turn scrolling
 * on or off at three items, and relayout the list view. deleteAll blocks its caller on a semaphore
 * until the server request either fails to send or gets a response.
 */
package com.valmetor.game.uc.mail;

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
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

public class MailDynamicSprite extends AndviewContainer implements GameEventListener {
	private AndListView mRequestsListView;
	/**
	 * Built once in initListViews; every later change to the shown rows goes through this
	 * adapter's list.
	 */
	private DynamicsListViewAdapter mListViewAdapter;

	public MailDynamicSprite() {
		super(800, 434);
		initBg();
		GameContext.getGameEventDispatcher().registerListener(this);
	}
	
	private void initBg() {
		AndviewContainer bg = UiTools.createBgWithDiWen(750, 330);
		bg.setPosition(25, 22);
		attachChild(bg);
		
		initTextAndButton();
		initListViews();
	}

	private void initTextAndButton() {
		// delete_all btn:
		AnimButton deleteAllBtn = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// The confirmation dialog appears only when the list has at least one item;
				// confirming calls deleteAll, which blocks until the request finishes.
				if(mListViewAdapter.getCount() >= 1) {
					LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.delete_all), International.getString(R.string.sure_to_delete_all), International.getString(R.string.confirm));
					mDialog.setListener(new LRSGDialog.DialogListener() {	
						@Override
						public void onOkClicked() {
							deleteAll();
						}
					});
					mDialog.show();
				}
			}
		};
		deleteAllBtn.setPosition(640, 363);
		deleteAllBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		deleteAllBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.delete_all)));
		attachChild(deleteAllBtn);
		registerTouchArea(deleteAllBtn);
		
		// contact btn:
		AnimButton contactBtn = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				// This dialog has no listener, so confirming only closes it.
				LRSGDialog mDialog = new LRSGDialog(International.getString(R.string.contact_us), International.getString(R.string.contact_content), International.getString(R.string.confirm));
				mDialog.show();
			}
		};
		contactBtn.setPosition(30, 363);
		contactBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		contactBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.contact_us)));
		attachChild(contactBtn);
		registerTouchArea(contactBtn);	
	}

	private void initListViews() {
		// Only mails whose user ID passes the friends database check become rows; the ID is cast
		// to int before the check.
		ArrayList<LRSGMail> mails = GameContext.getEmailDatabase().getDynamicMails();
		ArrayList<MailDynamicListItem> mViews = new ArrayList<MailDynamicListItem>();
		for(int i = 0; i < mails.size(); i++) {
			if(GameContext.getFriendsDatabase().checkFriend((int)mails.get(i).getUserID())) {
				mViews.add(new MailDynamicListItem(mails.get(i)));
			}
		}
		mListViewAdapter = new DynamicsListViewAdapter(mViews);
		
		mRequestsListView = new AndListView(748, 316, true, ScrollViewport.Direction.vertical, mListViewAdapter);
		mRequestsListView.setScrollBarEnable(true);
		// With fewer than three rows, scrolling is off and the content is reset to its start, so
		// two mails stay pinned at the top; three or more can scroll. The same rule is reapplied
		// after every change to the list.
		if(mViews.size() < 3) {
			mRequestsListView.setScrollEnable(false);
			mRequestsListView.setContentPositionToInitial();
		} else {
			mRequestsListView.setScrollEnable(true);
		}
		mRequestsListView.setPosition(39, 29);
		attachChild(mRequestsListView);
		registerTouchArea(mRequestsListView);
	}
	
	public class DynamicsListViewAdapter implements AndListView.AndListAdapter {
		private ArrayList<MailDynamicListItem> mViews;
		private int mGap;

		/**
		 * The adapter keeps the caller's list itself, not a copy, so edits through these methods
		 * change that same list; the gap between rows is fixed at 10.
		 */
		public DynamicsListViewAdapter(ArrayList<MailDynamicListItem> friends) {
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
		
		public ArrayList<MailDynamicListItem> getListViewItems() {
			return mViews;
		}		

		public void addListViews(MailDynamicListItem friendsThumbnails) {
			mViews.add(friendsThumbnails);
		}

		public void addListViews(MailDynamicListItem friendsThumbnails, int index) {
			mViews.add(index, friendsThumbnails);
		}
		
		public void changeListItem(MailDynamicListItem newItem, int index) {
			mViews.set(index, newItem);
		}

		public void deleteListViews(int index) {
			mViews.remove(index);
		}

		public void clear() {
			mViews.clear();
		}
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		if(event == GameEvent.delete_dynamic_in_list) {
			// param[0] must be the LRSGMail to remove. Only the first row matching mail ID, user
			// ID and type is deleted; if none matches, the list is just laid out again.
			LRSGMail mail = (LRSGMail) param[0];
			ArrayList<MailDynamicListItem> items = mListViewAdapter.getListViewItems();
			for(int i = 0; i < items.size(); i++) {
				if(items.get(i).getMail().getMailID() == mail.getMailID() && items.get(i).getMail().getUserID() == mail.getUserID() && items.get(i).getMail().getType() == mail.getType()) {
					mListViewAdapter.deleteListViews(i);
					break;
				}
			}
			// The adapter is re-set after its list changes, then scrolling is toggled. For
			// example, deleting one of three rows leaves two, so scrolling turns off and the
			// content snaps back.
			mRequestsListView.setAdapter(mListViewAdapter);
			if(mListViewAdapter.getCount() < 3) {
				mRequestsListView.setScrollEnable(false);
				mRequestsListView.setContentPositionToInitial();
			} else {
				mRequestsListView.setScrollEnable(true);
			}
			mRequestsListView.reLayout();
		} else if(event == GameEvent.get_dynamic_from_server) {
			LRSGMail mail = (LRSGMail) param[0];
			// The new mail goes in at index 0 so it shows first. Unlike initListViews, no friend
			// check is made here.
			MailDynamicListItem newItem = new MailDynamicListItem(mail);
			mListViewAdapter.addListViews(newItem, 0);
			mRequestsListView.setAdapter(mListViewAdapter);
			if(mListViewAdapter.getCount() < 3) {
				mRequestsListView.setScrollEnable(false);
				mRequestsListView.setContentPositionToInitial();
			} else {
				mRequestsListView.setScrollEnable(true);
			}
			mRequestsListView.reLayout();
		} else if(event == GameEvent.delete_money_dynamic_in_list) {
			LRSGMail mail = (LRSGMail) param[0];
			ArrayList<MailDynamicListItem> items = mListViewAdapter.getListViewItems();
			for(int i = 0; i < items.size(); i++) {
				if(items.get(i).getMail().getUserID() == mail.getUserID() && items.get(i).getMail().getType() == mail.getType() && items.get(i).getMail().getMailID() == mail.getMailID()) {
					mListViewAdapter.deleteListViews(i);
					break;
				}
			}
			mRequestsListView.setAdapter(mListViewAdapter);
			if(mListViewAdapter.getCount() < 3) {
				mRequestsListView.setScrollEnable(false);
				mRequestsListView.setContentPositionToInitial();
			} else {
				mRequestsListView.setScrollEnable(true);
			}
			mRequestsListView.reLayout();
		} else if(event == GameEvent.change_gift_button_to_delete) {	// change the matching item's gift button to a delete button
			LRSGMail mail = (LRSGMail) param[0];
			ArrayList<MailDynamicListItem> items = mListViewAdapter.getListViewItems();
			for(int i = 0; i < items.size(); i++) {
				if(items.get(i).getMail().getUserID() == mail.getUserID() && items.get(i).getMail().getType() == mail.getType() && items.get(i).getMail().getMailID() == mail.getMailID()) {
					// Only the row's button changes and the count stays the same, so there is no
					// re-set or relayout; return stops at the first match.
					items.get(i).changeGiftButtonToDelete();
					return;
				}
			}
		}
	}

	private void deleteAll() {
		LRSGClient client = GameContext.getClient();
		if (!client.isConnected()) {
			// Without a connection only a toast is shown and no request is sent.
			GameContext.toast("离线状态下无法操作!");
			return;	
		}	
		// Starts with zero permits, so the acquire below waits until one of the callbacks
		// releases.
		final Semaphore semaphore = new Semaphore(0);
		Request request = RequestFactory.createRequest(CommandID.delete_dynamic);
		request.addField(new Field((byte) 9, (byte) 0));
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
				// 000 is an octal literal equal to 0. Any other code shows the send-failed toast
				// and leaves the list and database untouched.
				if (responseCode == 000) {
					// The database and list changes are posted to the engine's update thread
					// instead of running on the callback's thread.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							GameContext.getEmailDatabase().deleteAllDynamic();
							ArrayList<MailDynamicListItem> items = mListViewAdapter.getListViewItems();
							for(int i = 0; i < items.size(); i++) {
								// Rows with type 7 and read type 1 stay. Every other row is
								// removed and i is stepped back so the row that slid into its slot
								// is checked too. For [kept, B, C]: at i=1 B is removed, C moves
								// to index 1, and i-- then i++ visits index 1 again.
								if(items.get(i).getMail().getType() == 7 && items.get(i).getMail().getReadType() == 1) {
									continue;
								} else {
									mListViewAdapter.deleteListViews(i);
									i--;
								}
							}
							mRequestsListView.setAdapter(mListViewAdapter);
							if(mListViewAdapter.getCount() < 3) {
								mRequestsListView.setScrollEnable(false);
								mRequestsListView.setContentPositionToInitial();
							} else {
								mRequestsListView.setScrollEnable(true);
							}
							// reLayout is posted to the engine's update thread to run on a later
							// update.
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									mRequestsListView.reLayout();
								}
							});
							GameContext.toast(International.getString(R.string.delete_success));
						}
					});
				} else {
					GameContext.toast("消息发送失败！");
				}
				// Released whether or not the code was 0. The waiting caller resumes without
				// waiting for the deletion task.
				semaphore.release();
			}
		};
		try {
			// If the client is not connected at send time, the method returns before acquire, so
			// the caller is not blocked.
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			return;
		}
		try {
			// Waits for the single release from onSendFailed or onResponseReceived; an interrupt
			// is only printed and the method then returns.
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
