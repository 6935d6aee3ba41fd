/*
 * Shows an in-game announcement popup and, from its action button, jumps to one of several game
 * screens. The card holds a title, a time line, a scrolling list built from content split at '^',
 * a close button and one action button. The skip index given to the constructor decides both that
 * button's label and which jump runs after the popup is dismissed. show() puts the card in a new
 * child scene over a black mask, and dismiss() reads the scene that show() stored, so it must only
 * be called after show(). Jumps that need the server check the client connection and send a
 * request. Their callbacks then build the target scene, or reuse one cached in GameContext, and
 * make it current.
 */
package com.valmetor.game.uc.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.InputText;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameConfigs;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.friends.FriendPlayer;
import com.valmetor.game.uc.mail.LRSGMail;
import com.valmetor.game.uc.mail.MailScene;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * Reports the background card's size as its own through getWidth/getHeight, so every position
 * computed in initDialog is relative to that card.
 */
public class ActivityAnnounceDialog extends AndviewContainer implements
		IBasicDialog {

	int TitleX = 192, TitleY = 30,
	textContentX = 60, textContentY = 90;
	/**
	 * Card dimensions handed to the background factory: 538 wide by 360 high.
	 */
	private float mWidth = 538;
	private float mHeight = 360;

	/**
	 * Every widget of the dialog is attached to this container, and getWidth/getHeight delegate to
	 * it, so it must exist before anything calls those methods.
	 */
	AndviewContainer mDialogBackgroundSprite;

	private static final String TAG = "ActivityAnnounceDialog";

	/**
	 * Skip codes matched by the action button's switch; 0 means no jump, and any value outside
	 * 1..7 only dismisses the popup.
	 */
	private static final int ACCUMULATECHARGE = 1;
	private static final int ARMORY = 2;
	private static final int CLIMBTOWER = 3;
	private static final int ROBCAKE = 4;
	private static final int GETASSISTANT = 5;
	private static final int EMAIL_MESSAGE = 6;
	private static final int INPUT_PHONE_NUMBER = 7;

	/**
	 * Child scene created by show(); dismiss() detaches from it and backs out of it.
	 */
	private Scene mScene;

	private AnimButton mClose;
	private AnimButton mGoBtn;
	private AndListView mMsgListView;
	private ChangeableText mTitleText;
	private ChangeableText mTimeRestrictText;

	private InputText mPhoneInputText;

	/**
	 * Read by the action button's click handler and by the label choice; it is fixed once the
	 * constructor stores it.
	 */
	private int mSkipIndex;

	/**
	 * One list entry per '^'-separated segment of the content; the list adapter reads this same
	 * list object.
	 */
	private ArrayList<MsgListViewItem> mViews = new ArrayList<ActivityAnnounceDialog.MsgListViewItem>();

	/**
	 * initDialog has to run before setScaleCenter, because getWidth/getHeight read the background
	 * container that initDialog creates.
	 */
	public ActivityAnnounceDialog(String textTitle, String timeText,
			String content, int skipIndex) {

		mSkipIndex = skipIndex;

		initDialog(textTitle, timeText, content, skipIndex);
		setScaleCenter(getWidth() / 2, getHeight() / 2);
	}

	private void initDialog(String textTitle, String timeText,
			String mContentText, int skipIndex) {
		// Centres the card on the point (400, 240); for a card 538 wide and 360 high that puts its
		// top-left corner at (131, 60).
		mDialogBackgroundSprite = UiTools.getWhiteGray4RectWhitCloudmark(
				mWidth, mHeight);

		mDialogBackgroundSprite.setPosition(
				400 - mDialogBackgroundSprite.getWidth() / 2, 240
						- mDialogBackgroundSprite.getHeight() / 2);
		attachChild(mDialogBackgroundSprite);
		// Registering the card lets touches reach it and, through its own registrations, the close
		// button, the list and the action button.
		registerTouchArea(mDialogBackgroundSprite);

		// 55x54 close button; it plays the close sound and then dismisses the popup, with no jump.
		mClose = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLOSE_BUILDING);
				dismiss();
			}
		};
		// Top-right corner of the card, inset 8 pixels; with a card 538 wide, x = 538 - 55 - 8 =
		// 475.
		mClose.setPosition(getWidth() - mClose.getWidth() - 8, 8);
		// The same texture serves as both the normal background and the content of the close
		// button.
		mClose.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_close.png")));
		mClose.setContent(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_close.png")));
		mDialogBackgroundSprite.attachChild(mClose);
		mDialogBackgroundSprite.registerTouchArea(mClose);

		// The last argument is the ChangeableText character capacity (100), which limits how long
		// a title refreshDialog can later set. The title is centred horizontally at y 20.
		mTitleText = new ChangeableText(0, 0, ResourceFacade.font_brown_36,
				textTitle, 100);
		mTitleText.setPosition((getWidth() - mTitleText.getWidth()) / 2, 20);
		mDialogBackgroundSprite.attachChild(mTitleText);

		// Time line centred under the title at y 60, also limited to 100 characters for later
		// refreshes.
		mTimeRestrictText = new ChangeableText(0, 0,
				ResourceFacade.font_brown_22, timeText, 100);
		mTimeRestrictText.setPosition(
				(getWidth() / 2 - mTimeRestrictText.getWidth() / 2), 60);
		mDialogBackgroundSprite.attachChild(mTimeRestrictText);

		// the content holds one list entry per '^'-separated segment
		String results[] = mContentText.split("\\^");
		// String.split drops trailing empty strings, so "a^b^" gives two entries, while an empty
		// content gives one empty entry.
		for (String message : results) {
			MsgListViewItem mView = new MsgListViewItem(message);
			mViews.add(mView);
		}

		// 465x190 vertical list with a scroll bar, centred on the card at y 90, just below the
		// time line.
		mMsgListView = new AndListView(465, 190,
				true, ScrollViewport.Direction.vertical,
				new MsgListViewAdapter(mViews));
		mMsgListView.setScrollEnable(true);
		mMsgListView.setScrollBarEnable(true);
		mMsgListView.setPosition((getWidth() / 2 - mMsgListView.getWidth() / 2),
				90);
		mDialogBackgroundSprite.attachChild(mMsgListView);
		mDialogBackgroundSprite.registerTouchArea(mMsgListView);

		// dismiss() runs first, so the popup's scene is backed out before any target scene is made
		// current or an Android dialog opens.
		mGoBtn = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				dismiss();

				if (mSkipIndex != 0) {
					// Switches on the constructor argument captured by the anonymous class; it
					// holds the same value as mSkipIndex.
					switch (skipIndex) {
					// The money resource panel opens locally, without the connection check that
					// the other jumps make.
					case ACCUMULATECHARGE:
						GameResourceInfo mGameResourceInfo = new GameResourceInfo(
								GameResourceItem.Type.money);
						mGameResourceInfo.show();
						break;
					case ARMORY:
						skipToArmory();
						break;
					case CLIMBTOWER:
						skipToClimbTower();
						break;
					case ROBCAKE:
						skipToRobCake();
						break;
					case GETASSISTANT:
						skipToAssistant();
						break;
					case EMAIL_MESSAGE:
						skipToEmailMessage();
						break;
					case INPUT_PHONE_NUMBER:
						showInputDialog();
						break;
					default:
						break;
					}
				}
			}
		};
		mGoBtn.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_button.png")));

		// Label choice: a nonzero code other than INPUT_PHONE_NUMBER gets the "go and look" label,
		// INPUT_PHONE_NUMBER gets the bind-phone label, and 0 gets the plain confirm label.
		if (mSkipIndex != 0 && mSkipIndex != INPUT_PHONE_NUMBER) {
			mGoBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					"去看看"));
		} else if(mSkipIndex == INPUT_PHONE_NUMBER){
			mGoBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22,
					"绑定手机"));
		}else {
			mGoBtn.setContent(new Text(0, 0, ResourceFacade.font_white_22, "确定"));
		}
		// 127x50 button centred horizontally at y 290, near the bottom of a 360-high card.
		mGoBtn.setPosition(getWidth() / 2 - mGoBtn.getWidth() / 2, 290);
		mDialogBackgroundSprite.attachChild(mGoBtn);
		mDialogBackgroundSprite.registerTouchArea(mGoBtn);

	}

	/**
	 * Builds the phone input dialog inside runOnUiThread, because Android views and dialogs have
	 * to be created on the UI thread.
	 */
	private void showInputDialog() {
		GameContext.mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder alert = new AlertDialog.Builder(
						GameContext.mContext);
				alert.setTitle("请输入绑定手机号：");
				final EditText editText = new EditText(GameContext.mContext);
				editText.setTextSize(20);
				editText.setText("");
				editText.setGravity(Gravity.CENTER_HORIZONTAL);
				alert.setView(editText);
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								MyMusicManager.getInstance().play(
										MyMusicManager.GLOBAL_BUTTON_UP);
								String number = editText.getText().toString();
								// "[0-9]*" also matches the empty string, so an empty field passes
								// the check and gets sent; input such as "138a" fails it and shows
								// the format toast instead.
								Pattern pattern = Pattern.compile("[0-9]*");
								Matcher isNum = pattern.matcher(number);
								if (isNum.matches()) {
									sendPhoneNumber(number);
								} else {
									GameContext.toast("手机号格式不正确，请输入数字。");
								}
							}
						});

				alert.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								MyMusicManager.getInstance().play(
										MyMusicManager.GLOBAL_BUTTON_UP);
							}
						});
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
					}
				});
				// The dialog is stored on the activity's mDialog field before it is shown.
				GameContext.mContext.mDialog = alert.create();
				GameContext.mContext.mDialog.show();
				editText.requestFocus();
			}
		});
	}

	/**
	 * Sends the number as a string in field tag 10 when the client reports a connection; otherwise
	 * it shows the network dialog. Only response code 0 produces a toast repeating the number, and
	 * any other code gives no feedback. A NotConnectedException raised during sending is only
	 * logged.
	 */
	private void sendPhoneNumber(final String number) {
		if (GameContext.getClient().isConnected()) {
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory
					.createRequest(CommandID.send_phone_number);
			request.addField(new Field((byte) 10, number));

			request.setStateObject(Boolean.FALSE);
			request.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("刷新副将失败！");
					AndLog.d("ActivityAnnounceDialog", "刷新副将失败");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					if (response.getField(FieldType.ResponseCode).getByte() == 0) {
						AndLog.d("ActivityAnnounceDialog", "success");
						GameContext.toast("绑定成功，您绑定的手机号为" + number
								+ "\n重复绑定，将以最后输入的手机号为准。");
					}

				}
			};
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				AndLog.d("ActivityAnnounceDialog", "联网不成");
				e.printStackTrace();
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * Only the title and the time line can change after construction; the list entries stay as
	 * they were built.
	 */
	public void refreshDialog(String titleText, String timeText) {
		mTitleText.setText(titleText);
		mTimeRestrictText.setText(timeText);
	}

	@Override
	public float getWidth() {
		return mDialogBackgroundSprite.getWidth();
	}

	@Override
	public float getHeight() {
		return mDialogBackgroundSprite.getHeight();
	}

	@Override
	public void show() {
		// The mask goes on before the new scene is created, and dismiss() takes it off again.
		UiTools.showBlackMaskOnScene(true);
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine()
				.getScene(), 0, 0);

		// swallow all touches so the scene below stays inactive
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {

			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
		// Attaching and registering the dialog in its own scene is what lets its children receive
		// touches there.
		mScene.attachChild(this);
		mScene.registerTouchArea(this);
	}

	public void dismiss() {
		UiTools.showBlackMaskOnScene(false);
		mScene.detachChild(this);
		mScene.unregisterTouchArea(this);
		mScene.back();
		// When the free-equipment load state is 0, closing the popup shows the loading view and
		// sets GameContext's waiting flag.
		if (GameConfigs.getLoadFreeEquipsFromServerState() == 0) {
			UiTools.showLoadingView(true);
			GameContext.isWaitAllFreeEquipsLoading = true;
		}
	}

	/**
	 * Reuses the cached CityWallScene or creates and caches one, sets its back scene to the
	 * engine's current scene, makes it current and then refreshes its armory view.
	 */
	private void skipToArmory() {
		if (GameContext.getClient().isConnected()) {
			CityWallScene mCityWallScene = GameContext.getCityWallScene();
			if (mCityWallScene == null) {
				mCityWallScene = new CityWallScene(GameContext.getEngine()
						.getScene());
				GameContext.setCityWallScene(mCityWallScene);
			}
			mCityWallScene.setBackScene(GameContext.getEngine().getScene());
			GameContext.setCurrentScene(GameContext.getCityWallScene());
			mCityWallScene.refreshArmoryView();

		} else {
			GameContext.showNetWorkConnectionDialog();
		}
	}

	/**
	 * Players below level 13 only get a toast. If no activity scene is cached, the activity info
	 * is requested and the scene is built in the callback. Otherwise the cached scene gets the
	 * home scene as its back scene, is switched to its climb-tower view and is made current.
	 */
	private void skipToClimbTower() {
		if (!GameContext.getClient().isConnected()) {
			GameContext.showNetWorkConnectionDialog();
		} else {
			if (GameContext.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level) < 13) {
				GameContext.toast("此功能13级开放");
			} else if (GameContext.getActivityScene() == null) {
				Request mRequest;
				mRequest = RequestFactory
						.createRequest(CommandID.request_activity_info);
				mRequest.Callback = new Request.Callback() {

					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.toast("获取活动信息失败failed");
						AndLog.d("ActivityAnnounceDialog", "获取活动信息失败failed");
					}

					@Override
					public void onResponseReceived(Transaction transaction) {
						Response mResponse = transaction.getResponse();
						if (mResponse.getField(FieldType.ResponseCode)
								.getByte() == 0) {
							AndLog.d("ActivityAnnounceDialog", "获取活动信息成功");
							List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
							// Each tag-10 field has a fixed layout of twelve ints (type, three
							// free counts, three paid counts, tab, group, start, end, current)
							// followed by one byte of state. The reads must stay in this order.
							ArrayList<Field> fields = mResponse
									.getFields((byte) 10);
							for (Field field : fields) {
								ByteStreamReader reader = new ByteStreamReader(
										field.getValue());
								int mActivityType = reader.getInt();
								int mNormalFreeLeftTimes = reader.getInt();
								int mHeroFreeLeftTimes = reader.getInt();
								int mLengendFreeLeftTimes = reader.getInt();

								int mNormalCostLeftTimes = reader.getInt();
								int mHeroCostLeftTimes = reader.getInt();
								int mLengendCostLeftTimes = reader.getInt();

								int mTabType = reader.getInt();
								int mGroupId = reader.getInt();

								int start = reader.getInt();
								int end = reader.getInt();
								int current = reader.getInt();
								byte state = reader.getByte();

								ActivityInfo activityInfo = new ActivityInfo(
										mActivityType, mNormalFreeLeftTimes,
										mHeroFreeLeftTimes,
										mLengendFreeLeftTimes,
										mNormalCostLeftTimes,
										mHeroCostLeftTimes,
										mLengendCostLeftTimes, mTabType,
										mGroupId, start, end, current, state);
								mActivityInfos.add(activityInfo);
								AndLog.d("ActivityAnnounceDialog", "Normal:"
										+ mNormalFreeLeftTimes
										+ "   "
										+ mNormalCostLeftTimes
										+ "  Hero:"
										+ mHeroFreeLeftTimes
										+ "   "
										+ mHeroCostLeftTimes
										+ "  Lengend"
										+ mLengendFreeLeftTimes
										+ "   "
										+ mLengendCostLeftTimes);
								AndLog.d("ActivityAnnounceDialog",
										"ActivityType:" + mActivityType
												+ "TabType:" + mTabType
												+ "GroupId:" + mGroupId
												+ "  start_time:" + start
												+ "  end_time:" + end
												+ " current:" + current
												+ "  state:" + state);
							}

							List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
							// Each tag-80 field is read in this order: an int id, a title string,
							// start and end ints, summary and progress strings, an int skip index,
							// an icon name string and an int state.
							ArrayList<Field> fields2 = mResponse
									.getFields((byte) 80);
							for (Field field : fields2) {
								ByteStreamReader reader = new ByteStreamReader(
										field.getValue());
								int id = reader.getInt();
								String titleName = reader.getString();
								int startTime = reader.getInt();
								int endTime = reader.getInt();
								String activitySummary = reader.getString();
								String currentProgress = reader.getString();
								int skipIndex = reader.getInt();
								String iconName = reader.getString();
								int state = reader.getInt();

								AndLog.d("ActivityAnnounceDialog", "TitleName:"
										+ titleName + "   Start:" + startTime
										+ "   End:" + endTime
										+ "   ActivitySummary:"
										+ activitySummary
										+ "   CurrentProgress:"
										+ currentProgress + "SkipIndex:"
										+ skipIndex + "   IconName:" + iconName
										+ "   State:" + state);

								ActivityAnnounceInfo activityAnnounceInfo = new ActivityAnnounceInfo(
										id, titleName, startTime, endTime,
										activitySummary, currentProgress,
										skipIndex, iconName, state);
								mActivityAnnounceInfos.add(activityAnnounceInfo);
							}

							ActivityScene mActivityScene = GameContext
									.getActivityScene();
							// Checked again because a scene may have been cached while the request
							// was pending; in that case the parsed lists are dropped and no switch
							// happens.
							if (mActivityScene == null) {
								mActivityScene = new ActivityScene(
										mActivityInfos, mActivityAnnounceInfos);
								mActivityScene.setBackScene(GameContext.mHomeScene);
								GameContext.setActivityScene(mActivityScene);
								GameContext.setCurrentScene(GameContext
										.getActivityScene());
								// Selects the tag and the climb-tower entry before building the
								// tower view; the scene was already made current just above.
								mActivityScene.setJiDouTagSelected();
								mActivityScene.setClimbTowerSelected();
								mActivityScene.initClimbTowerView();
							}
						} else {
							AndLog.d("ActivityAnnounceDialog", "获取活动信息失败");
							GameContext.toast("获取活动信息失败");
						}
					}
				};

				try {
					GameContext.getClient().sendRequest(mRequest);

				} catch (LRSGClient.NotConnectedException e) {
					e.printStackTrace();
					GameContext.toast("网络连接失败");
				}

			} else {
				GameContext.getActivityScene().setBackScene(
						GameContext.mHomeScene);
				GameContext.getActivityScene().setJiDouTagSelected();
				GameContext.getActivityScene().setClimbTowerSelected();
				GameContext.getActivityScene().initClimbTowerView();
				GameContext.setCurrentScene(GameContext.getActivityScene());

			}
		}
	}

	/**
	 * Players below level 14 only get a toast. Otherwise any child scene of the engine's current
	 * scene is backed out first, then the assistant scene is opened on tab 5.
	 */
	private void skipToRobCake() {
		if (!GameContext.getClient().isConnected()) {
			GameContext.showNetWorkConnectionDialog();
		} else {
			if (GameContext.getUser().getAvatarFigure()
					.getAttrib(Player.Attrib.level) < 14) {
				GameContext.toast("此功能14级开放");
			} else {
				AssistantScene assistantScene = GameContext.getAssistantScene();
				if (GameContext.getEngine().getScene().getChildScene() != null) {
					GameContext.getEngine().getScene().getChildScene().back();
				}
				// Three cases: with no cached scene and no load in progress, the scene is built on
				// a background thread behind the loading view. If a load is already running, the
				// loading view is shown with a byte argument of 1. If the scene is cached, it is
				// reused directly.
				if (assistantScene == null && !GameContext.mLoadingAssistant) {
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							AssistantScene assistantScene = new AssistantScene(
									GameContext.getEngine().getScene());
							GameContext.setAssistantScene(assistantScene);
							assistantScene.setBackScene(GameContext
									.getEngine().getScene());
							assistantScene.tabClicked((byte) 5);
							UiTools.showLoadingView(false);
							GameContext.toast("loading");
							GameContext.setCurrentScene(assistantScene);
						}
					}).start();
				} else if (GameContext.mLoadingAssistant) {
					UiTools.showLoadingView(true,
							Byte.valueOf((byte) 1));
				} else {
					assistantScene.setBackScene(GameContext.getEngine()
							.getScene());
					assistantScene.tabClicked((byte) 5);
					GameContext.setCurrentScene(assistantScene);
				}

			}
		}
	}

	/**
	 * Follows the same steps as skipToRobCake but has no level check, and a newly built scene
	 * opens on tab 4. A cached scene gets no tabClicked call, so it keeps whatever tab it last
	 * showed.
	 */
	private void skipToAssistant() {
		if (!GameContext.getClient().isConnected()) {
			GameContext.showNetWorkConnectionDialog();
		} else {
			AssistantScene assistantScene = GameContext.getAssistantScene();
			if (GameContext.getEngine().getScene().getChildScene() != null) {
				GameContext.getEngine().getScene().getChildScene().back();
			}
			if (assistantScene == null && !GameContext.mLoadingAssistant) {
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						AssistantScene assistantScene = new AssistantScene(
								GameContext.getEngine().getScene());
						GameContext.setAssistantScene(assistantScene);
						assistantScene.setBackScene(GameContext.getEngine()
								.getScene());
						UiTools.showLoadingView(false);
						GameContext.toast("loading");
						assistantScene.tabClicked((byte) 4);
						GameContext.setCurrentScene(assistantScene);
					}
				}).start();
			} else if (GameContext.mLoadingAssistant) {
				UiTools.showLoadingView(true,
						Byte.valueOf((byte) 1));
			} else {
				assistantScene.setBackScene(GameContext.getEngine().getScene());
				GameContext.setCurrentScene(assistantScene);
			}

		}
	}

	/**
	 * Asks for all mail newer than the latest time stored in the email database (field tag 6),
	 * behind the loading view. The response stores three kinds of mail and collects sender uids
	 * that are not yet friends. Those uids are looked up before the mail scene opens; with none,
	 * the scene opens right away.
	 */
	private void skipToEmailMessage() {
		if (GameContext.getClient().isConnected()) {
			UiTools.showLoadingView(true);

			Request mRequest;
			mRequest = RequestFactory
					.createRequest(CommandID.request_all_email);
			mRequest.addField(new Field((byte) 6, GameContext
					.getEmailDatabase().getLastestTime()));
			mRequest.Callback = new Request.Callback() {

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("获取邮件列表失败！");
					UiTools.showLoadingView(false);
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
						long start = System.currentTimeMillis();
						ArrayList<Integer> uids = new ArrayList<Integer>();

						// Tag-105 fields are request mails read as uid, message, request type,
						// friend type, time in seconds and id. The time is multiplied by 1000 to
						// give milliseconds. The last mail argument is 0 when the request type is
						// 1 and 1 otherwise.
						ArrayList<Field> requests = mResponse
								.getFields((byte) 105);
						for (Field field : requests) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());

							int uid = reader.getInt();
							String message = reader.getString();
							byte requestType = reader.getByte();
							byte friendType = reader.getByte();
							long time = (long) reader.getInt();
							int id = reader.getInt();

							LRSGMail mail = new LRSGMail(
									id,
									(long) uid,
									"",
									message,
									(byte) 0,
									(byte) 1,
									time * 1000,
									requestType == 1 ? (byte) 0
											: (byte) 1);

							GameContext.getEmailDatabase().setIfHaveNewMail(
									(byte) 1, true);
							GameContext.getEmailDatabase().saveMailById(mail);

							// A sender that is not a friend is queued once for lookup; a known
							// friend has its friend type updated from this field.
							if (!GameContext.getFriendsDatabase().checkFriend(
									uid)) {
								if (!uids.contains(uid))
									uids.add(uid);
							} else {
								GameContext.getFriendsDatabase().setFriendType(
										uid, friendType);
							}
						}
						// Tag-106 fields are read as id, uid, request type and time. Types 5 and 8
						// to 11 carry an extra content string. Types 2 and 4 both map to mail type
						// 4, and a type not listed keeps mail type 2 with empty content. For
						// example, request type 3 gives mail type 5 with "".
						ArrayList<Field> dynamics = mResponse
								.getFields((byte) 106);
						for (Field field : dynamics) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());

							int id = reader.getInt();
							int uid = reader.getInt();
							byte requestType = reader.getByte();
							long time = (long) reader.getInt();
							String contentString = "";
							byte mailType = 2;
							switch (requestType) {
							case 0:
								mailType = 2;
								break;

							case 1:
								mailType = 3;
								break;
							case 2:

								mailType = 4;
								break;
							case 3:
								mailType = 5;
								break;
							case 4:
								mailType = 4;
								break;
							case 5:
								mailType = 7;
								contentString = reader.getString();
								break;
							case 8:
								mailType = 8;
								contentString = reader.getString();
								break;
							case 9:
								mailType = 9;
								contentString = reader.getString();
								break;
							case 10:
								mailType = 10;
								contentString = reader.getString();
								break;
							case 11:
								mailType = 11;
								contentString = reader.getString();
								break;

							}
							AndLog.d("Recevier", "message=" + contentString);
							LRSGMail mail = new LRSGMail(id, (long) uid, "",
									contentString, (byte) 0,
									(byte) 1, time * 1000,
									mailType);

							GameContext.getEmailDatabase().setIfHaveNewMail(
									(byte) 0, true);
							GameContext.getEmailDatabase().saveMailById(mail);
							if (!GameContext.getFriendsDatabase().checkFriend(
									uid)) {
								if (!uids.contains(uid))
									uids.add(uid);
							}
						}
						// Tag-107 fields are money mails read as id, rmb, money and time. They are
						// stored as mail type 6 from sender uid 8000, with text formatted from the
						// two amounts.
						ArrayList<Field> moneyInfos = mResponse
								.getFields((byte) 107);
						for (Field field : moneyInfos) {
							ByteStreamReader reader = new ByteStreamReader(
									field.getValue());

							int id = reader.getInt();
							int rmb = reader.getInt();
							int money = reader.getInt();
							long time = (long) reader.getInt();

							byte mailType = 6;
							String message = International.getString(
									R.string.get_money_by_RMB, rmb, money);

							LRSGMail mail = new LRSGMail(id,
									8000L, "", message,
									(byte) 0,
									(byte) 1, time * 1000,
									mailType);
							GameContext.getEmailDatabase().setIfHaveNewMail(
									(byte) 0, true);
							GameContext.getEmailDatabase().saveMailById(mail);

						}
						// Uid 8000 is queued for lookup only when at least one money mail arrived
						// and it is not already a friend.
						if (moneyInfos.size() > 0
								&& !GameContext.getFriendsDatabase()
										.checkFriend(8000)) {
							if (!uids.contains(8000))
								uids.add(8000);
						}
						if (uids.size() > 0) {
							requestFriendPlayerWithUids(uids);
						} else {
							UiTools.showLoadingView(false);
							onEnterEmailSystem();
						}
						// The logged duration covers only parsing and storing this response, not
						// the player lookup.
						long end = System.currentTimeMillis();
						AndLog.d("ConfigTableFacade",
								"客户端邮件数据时间:" + String.valueOf(end - start));
					} else {
						UiTools.showLoadingView(false);
						GameContext.toast("获取邮件列表失败！");
					}
				}

			};
			try {
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				e.printStackTrace();
				GameContext.toast("网络连接失败");
				UiTools.showLoadingView(false);
			}
		} else {
			GameContext.showNetWorkConnectionDialog();
		}

	}

	/**
	 * Sends one tag-6 field per uid, each a 4-byte buffer filled from ArrayUtil.getBytesFromInt.
	 * Every response path saves any returned players and opens the mail scene, and a toast marks
	 * failure. A failed send only hides the loading view and shows a toast, without opening the
	 * scene.
	 */
	private void requestFriendPlayerWithUids(ArrayList<Integer> uids) {
		LRSGClient client = GameContext.getClient();

		Request request = RequestFactory
				.createRequest(CommandID.request_search_players);

		for (Integer uid : uids) {
			// A fresh 4-byte buffer per uid, so each field holds exactly one int.
			ByteBuffer buffer = ByteBuffer.allocate(4);
			buffer.put(ArrayUtil.getBytesFromInt(uid));
			request.addField(new Field((byte) 6, buffer.array()));
		}

		request.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				UiTools.showLoadingView(false);
				GameContext.toast("获取邮件详细信息失败！");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();
				byte responseCode = response.getField(FieldType.ResponseCode)
						.getByte();
				if (responseCode == (byte) 0) {
					ArrayList<FriendPlayer> friendPlayers = GameContext
							.getFriendsDatabase()
							.getFriendsFromResponse(response);
					if (friendPlayers.size() >= 1) {
						for (int i = 0; i < friendPlayers.size(); i++) {
							GameContext.getFriendsDatabase().saveFriend(
									friendPlayers.get(i));
						}
						onEnterEmailSystem();
						UiTools.showLoadingView(false);
					} else {
						onEnterEmailSystem();
						UiTools.showLoadingView(false);
						GameContext.toast("获取邮件详细信息失败！");
					}
				} else {
					onEnterEmailSystem();
					UiTools.showLoadingView(false);
					GameContext.toast("获取邮件详细信息失败！");
				}
			}
		};
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the cached mail scene or creates and caches one, sets its back scene to the engine's
	 * current scene, makes it current and then shows tab 0.
	 */
	private void onEnterEmailSystem() {
		MailScene scene = GameContext.getMailScene();
		if (scene == null) {
			scene = new MailScene(GameContext.getEngine().getScene());
			GameContext.setMailScene(scene);
		}
		scene.setBackScene(GameContext.getEngine().getScene());
		GameContext.setCurrentScene(scene);
		scene.showTab(0);

	}

	/**
	 * Hands the list view the prebuilt items by index, with a 20-pixel gap; it keeps the list it
	 * was given rather than a copy.
	 */
	public static class MsgListViewAdapter implements AndListView.AndListAdapter {
		private ArrayList<MsgListViewItem> msgViews;
		private int mGap = 20;

		public MsgListViewAdapter(ArrayList<MsgListViewItem> msgViews) {
			this.msgViews = msgViews;
		}

		@Override
		public int getCount() {

			return msgViews.size();
		}

		@Override
		public AndView getView(int position) {

			return msgViews.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}
	}

	/**
	 * One list row: a centre-aligned text with a 1000-character capacity, placed 10 pixels from
	 * the left edge.
	 */
	public static class MsgListViewItem extends AndviewContainer {
		private ChangeableText mSignText;

		public MsgListViewItem(String text) {
			mSignText = new ChangeableText(0, 0, ResourceFacade.font_brown_22,
					"", HorizontalAlign.CENTER, 1000);
			mSignText.setPosition(10, 0);
			mSignText.setText(text);
			attachChild(mSignText);
		}

	}

}
