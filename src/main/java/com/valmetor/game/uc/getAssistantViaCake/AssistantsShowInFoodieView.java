/*
 * Shows four assistant card slots, each with a tap area and a refresh button, and fills them from
 * a server request. refreshNewAssistants sends the player's level. On reply it stores per-slot
 * cake costs, current cake counts and unlock values, recolors the refresh buttons, and calls
 * showAssistants, which posts card updates to the engine's update thread. Card taps open the
 * parent FoodieView's change-assistant view with the stored cake arrays, and refresh taps open a
 * per-slot dialog once that slot's unlock value reaches its threshold. Card tap areas are
 * unregistered while a request is pending and registered again only in showAssistants.
 */
package com.valmetor.game.uc.getAssistantViaCake;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;

/**
 * Slots sit in columns 181 px apart, starting at x 70 for cards and tap areas, so slot i's card,
 * tap area, hint text and refresh button all share index i across the arrays below.
 */
public class AssistantsShowInFoodieView extends AndviewContainer implements GameEventListener {
	private final static String TAG = "AssistantsShowInFoodieView";
	private FoodieView mParentView;
	//临时用变量，用于变量的传递
	private int[] mAssistantIDs = new int[4];
	/**
	 * Written by assistantLevelUp; showAssistants copies its current value into every slot of
	 * mGetAssistantsType.
	 */
	private byte mGetAssistantType;
	private byte mSkillExpAdded;
	//属性变量部分
	private FriendsThumbnails[] mAssistantCards = new FriendsThumbnails[4];
	/**
	 * Cached before initBackground and initButtons run, since both read it.
	 */
	private ResourceFacade mResourceFacade;
	private byte[] mGetAssistantsType = new byte[4];//记录重新获得王将的类型
	/**
	 * Figures shown in each slot, filled by showAssistants and passed to the change-assistant view
	 * and the refresh dialog; they stay null until the first successful reply.
	 */
	private AssistantFigure[] mAssistantFigures = new AssistantFigure[4];//获得的四张王将卡
	/**
	 * Per-slot "click" label; showAssistants moves it onto the matching card each time cards are
	 * shown.
	 */
	private Sprite[] mClickBgSprites = new Sprite[4];
	/**
	 * Hidden hit areas laid exactly over the cards (same position, 132 x 152), registered as touch
	 * areas only after cards are shown.
	 */
	private AndButton3[] mAssistantCardTouchAreas = new AndButton3[4];
	/**
	 * Four cake counts from reply field 12; the whole array goes to the change-assistant view,
	 * while the refresh dialog gets a single entry.
	 */
	private int[] mCurrentCakeNumbers = new int[4];
	/**
	 * Each of these four arrays holds the four cake costs read after one slot's id in reply field
	 * 13, and only that slot's card tap passes it on.
	 */
	private int[] mFirstAssistantNeedCakeNumbers = new int[4];
	private int[] mSecAssistantNeedCakeNumbers = new int[4];
	private int[] mThirdAssistantNeedCakeNumbers = new int[4];
	private int[] mFourthAssistantNeedCakeNumbers = new int[4];
	/**
	 * Re-entry guard for the two click handlers; it is set and cleared within the same call, so it
	 * only blocks a click that arrives while a handler is still running.
	 */
	private boolean mIsLoading = false;
	//按钮及其背景属性（包括文字在按钮上的表现方式）
	private AnimButton[] mRefreshButtons = new AnimButton[4];
	/**
	 * Yellow and gray backgrounds are created lazily per slot by refreshButtonBg and reused on
	 * later refreshes.
	 */
	private Sprite[] mBtnYellowBgs = new Sprite[4];
	private Sprite[] mBtnGrayBgs = new Sprite[4];
	/**
	 * Per-slot value compared with the unlock threshold: indexes 0 and 1 hold the player level, 2
	 * the latest open chapter, 3 the VIP grade. Until the first reply all are 0, so every refresh
	 * tap only shows the locked toast.
	 */
	private int[] mRefreshInfo = new int[4];
	//开放条件说明文字
	private ChangeableText[] mOpenLevelText = new ChangeableText[4];
	/**
	 * One dialog per slot, created on the first unlocked refresh tap and reused afterwards.
	 */
	private RefreshAssistantDialogInFoodie[] mrefreshDialog = new RefreshAssistantDialogInFoodie[4];

	/**
	 * 构造一个对象
	 */
	public AssistantsShowInFoodieView(FoodieView foodieView) {
		// The container covers the full 800 x 480 layout; the x = 400 centering used below is half
		// this width.
		super(800F, 480F);
		mParentView = foodieView;
		mResourceFacade = GameContext.getResourceFacade();
		// initBackground fills mOpenLevelText, mClickBgSprites and mAssistantCards, which
		// refreshButtonBg and showAssistants later use without null checks.
		initBackground();//初始化背景
		initButtons();//初始化按钮
		// Registration lets onEvent receive game events such as get_new_assistant.
		GameContext.getGameEventDispatcher().registerListener(this);//注册事件监听
	}

	/**
	 * Turns a looping pulse on or off for one card. When on, the card scales 1 to 0.8 and back in
	 * two 0.2-second steps around its center, repeating; when off, modifiers are removed and the
	 * scale reset to 1 around the same center, so the card is not left mid-pulse at, say, 0.9.
	 */
	public void setAssistantCardZooming(int cardIndex, boolean zooming) {
		if (zooming) {
			IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(new SequenceEntityModifier(
					new ScaleAtModifier(0.2f, 1f, 0.8f, mAssistantCards[cardIndex].getWidth() / 2, mAssistantCards[cardIndex].getHeight() / 2),
					new ScaleAtModifier(0.2f, 0.8f, 1f, mAssistantCards[cardIndex].getWidth() / 2, mAssistantCards[cardIndex].getHeight() / 2)));
			mAssistantCards[cardIndex].registerEntityModifier(mPrizeBoxEnableModifier);
		} else {
			mAssistantCards[cardIndex].clearEntityModifiers();
			mAssistantCards[cardIndex].setScaleCenter(mAssistantCards[cardIndex].getWidth() / 2, mAssistantCards[cardIndex].getHeight() / 2);
			mAssistantCards[cardIndex].setScale(1f);
		}
	}

	/**
	 * 初始化艺术字和卡槽背景图
	 */
	private void initBackground() {
		//链接：艺术字
		Sprite titleTextSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("mfhwj04.png"));
		// x = 400 minus half the sprite width places the title in the middle of the 800-wide
		// container.
		titleTextSprite.setPosition(400 - titleTextSprite.getWidth() / 2, 82);
		attachChild(titleTextSprite);

		//链接：粉色背景
		Sprite pinkBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("mfhwj01.png"));
		pinkBgSprite.setPosition(400 - pinkBgSprite.getWidth() / 2, 147);
		attachChild(pinkBgSprite);

		//链接：文字背景、激活条件说明文字
		for (int i = 0; i < 4; i++) {
			// Hint backgrounds step 181 px per slot, so slot 2 starts at x = 71 + 362 = 433.
			Sprite textBg = new Sprite(71 + i * 181, 400, GameContext.getResourceFacade().getTextureRegion("mfhwj02.png"));
			attachChild(textBg);
			// Initial hint text per slot; refreshButtonBg replaces the text of slots 2 and 3 after
			// each server reply.
			switch (i) {
			case 0:
				mOpenLevelText[i] = new ChangeableText(0, 0, ResourceFacade.font_yellow_15, International.getString(R.string.up_to_20_level_get_all_C_assistant));
				break;
			case 1:
				mOpenLevelText[i] = new ChangeableText(0, 0, ResourceFacade.font_yellow_15, International.getString(R.string.up_to_30_level_get_all_B_assistant));
				break;
			case 2:
				mOpenLevelText[i] = new ChangeableText(0, 0, ResourceFacade.font_yellow_15, International.getString(R.string.chapter_to_get_more_A_assistant, 20));
				break;
			case 3:
				mOpenLevelText[i] = new ChangeableText(0, 0, ResourceFacade.font_yellow_15, International.getString(R.string.vip_to_get_more_S_assistant, 20));
				break;
			}
			// Centers the hint inside its background; these coordinates stay when refreshButtonBg
			// later changes the text, except in the max-reached cases, which recenter.
			mOpenLevelText[i].setPosition(textBg.getWidth() / 2 - mOpenLevelText[i].getWidth() / 2, textBg.getHeight() / 2 - mOpenLevelText[i].getHeight() / 2);
			textBg.attachChild(mOpenLevelText[i]);
		}

		//初始化卡牌背景图、点击提示符和手提示符
		for (int i = 0; i < 4; i++) {
			//带“点击”的卡槽背景图
			mClickBgSprites[i] = new Sprite(0, 0, mResourceFacade.getTextureRegion("card_4.png"));
			Text clickText = new Text(0, 0, ResourceFacade.font_white_22, "点击");
			// The label background is sized to its text plus 6 px of width and 4 px of height, so
			// it fits the font rather than the texture.
			mClickBgSprites[i].setSize(clickText.getWidth() + 6, clickText.getHeight() + 4);
			clickText.setPosition(mClickBgSprites[i].getWidth() / 2 - clickText.getWidth() / 2 - 2, mClickBgSprites[i].getHeight() / 2 - clickText.getHeight() / 2);
			mClickBgSprites[i].attachChild(clickText);
			// This position is relative to the label's parent, and the label is only attached to a
			// card later, in showAssistants.
			mClickBgSprites[i].setPosition(66 - mClickBgSprites[i].getWidth() / 2, 10);

			//卡槽
			mAssistantCards[i] = new FriendsThumbnails();
			// Cards use the same 181 px column step as the tap areas and refresh buttons.
			mAssistantCards[i].setPosition(70 + i * 181, 188);
			attachChild(mAssistantCards[i]);

			//手提示符
			Sprite handSprite = new Sprite(186 + i * 181, 303, mResourceFacade.getTextureRegion("mr51.png"));
			attachChild(handSprite);
		}
	}

	/**
	 * 初始化王将卡的点击触屏和刷新按钮
	 */
	private void initButtons() {
		for (int i = 0; i < 4; i++) {
			// Copied into a final local so each anonymous button's onClick keeps its own slot
			// index.
			final int clickedIndex = i;
			// Tap area matching the card's 132 x 152 footprint; it is hidden and not registered
			// here, so cards ignore taps until showAssistants registers them.
			mAssistantCardTouchAreas[i] = new AnimButton(132, 152) {

				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					assistantCardClicked(clickedIndex);
				}
			};
			mAssistantCardTouchAreas[i].setPosition(70 + i * 181, 188);
			attachChild(mAssistantCardTouchAreas[i]);
			mAssistantCardTouchAreas[i].setVisible(false);

			mRefreshButtons[i] = new AnimButton(127, 50) {

				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					refreshButtonClicked(clickedIndex);
				}
			};
			mRefreshButtons[i].setPosition(76 + i * 181, 345);
			mRefreshButtons[i].setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.refresh_assistant)));
			attachChild(mRefreshButtons[i]);
			// Unlike the card tap areas, refresh buttons accept taps as soon as the view is built.
			registerTouchArea(mRefreshButtons[i]);
		}
	}

	/**
	 * 第i个刷新按钮被点击后触发的方法
	 */
	private void refreshButtonClicked(final int index) {
		// The flag is cleared at the end whichever case ran, including the toast cases.
		if (!mIsLoading) {
			mIsLoading = true;
			switch (index) {
			case 0:
				// Each slot has its own unlock threshold, mirrored in refreshButtonBg: level 20
				// for slot 0, level 30 for slot 1, chapter 4 for slot 2, VIP 5 for slot 3. A level
				// of 25 opens slot 0 but shows the toast for slot 1.
				if (mRefreshInfo[index] < 20) {
					GameContext.toast(International.getString(R.string.up_to_20_level_get_all_C_assistant_01));
				} else {
					if (mrefreshDialog[0] == null) {
						mrefreshDialog[0] = new RefreshAssistantDialogInFoodie(0, AssistantsShowInFoodieView.this);
					}
					// The dialog gets the slot's figure, its unlock value, and the cake count at
					// index 3 minus the slot, so slot 0 passes mCurrentCakeNumbers[3] and slot 3
					// passes mCurrentCakeNumbers[0].
					mrefreshDialog[0].show(mAssistantFigures[index], mRefreshInfo[index], mCurrentCakeNumbers[3]);
				}
				break;
			case 1:
				if (mRefreshInfo[index] < 30) {
					GameContext.toast(International.getString(R.string.up_to_30_level_get_all_B_assistant_01));
				} else {
					if (mrefreshDialog[1] == null) {
						mrefreshDialog[1] = new RefreshAssistantDialogInFoodie(1, AssistantsShowInFoodieView.this);
					}
					mrefreshDialog[1].show(mAssistantFigures[index], mRefreshInfo[index], mCurrentCakeNumbers[2]);
				}
				break;
			case 2:
				if (mRefreshInfo[index] < 4) {
					GameContext.toast(International.getString(R.string.chapter_to_get_more_A_assistant_01, 4));
				} else {
					if (mrefreshDialog[2] == null) {
						mrefreshDialog[2] = new RefreshAssistantDialogInFoodie(2, AssistantsShowInFoodieView.this);
					}
					mrefreshDialog[2].show(mAssistantFigures[index], mRefreshInfo[index], mCurrentCakeNumbers[1]);
				}
				break;
			case 3:
				if (mRefreshInfo[index] < 5) {
					GameContext.toast(International.getString(R.string.vip_to_get_more_S_assistant_01, 5));
				} else {
					if (mrefreshDialog[3] == null) {
						mrefreshDialog[3] = new RefreshAssistantDialogInFoodie(3, AssistantsShowInFoodieView.this);
					}
					mrefreshDialog[3].show(mAssistantFigures[index], mRefreshInfo[index], mCurrentCakeNumbers[0]);
				}
				break;
			}
			mIsLoading = false;
		}
	}

	/**
	 * 第i张王将卡被点击后触发的方法
	 */
	private void assistantCardClicked(int index) {
		if (!mIsLoading) {
			mIsLoading = true;
			// Slot 3 is the only slot whose pulse is stopped before leaving this view.
			if (index == 3) {
				setAssistantCardZooming(index, false);
			}
			// Each slot passes its own figure, the shared current cake counts, and its own
			// cake-cost array from the last reply.
			switch (index) {
			case 0:
				mParentView.gotoChangeAssistantView(index, mAssistantFigures[index], mCurrentCakeNumbers, mFirstAssistantNeedCakeNumbers);
				break;
			case 1:
				mParentView.gotoChangeAssistantView(index, mAssistantFigures[index], mCurrentCakeNumbers, mSecAssistantNeedCakeNumbers);
				break;
			case 2:
				mParentView.gotoChangeAssistantView(index, mAssistantFigures[index], mCurrentCakeNumbers, mThirdAssistantNeedCakeNumbers);
				break;
			case 3:
				mParentView.gotoChangeAssistantView(index, mAssistantFigures[index], mCurrentCakeNumbers, mFourthAssistantNeedCakeNumbers);
				break;
			}
			mIsLoading = false;
		}
	}

	/**
	 * 从服务器上请求新王将，并初始化王将信息
	 */
	public void refreshNewAssistants() {
		// Card taps are disabled while the request is pending, so a card cannot be opened with
		// figures from the previous reply; on send failure or an error code they stay disabled
		// until a later successful refresh.
		for (int i = 0; i < 4; i++) {
			unRegisterTouchArea(mAssistantCardTouchAreas[i]);
		}
		Request mRequest = RequestFactory.createRequest(CommandID.request_assistant_in_foodie);
		// Field 10 carries the player's current level.
		mRequest.addField(new Field((byte) 10, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)));
		mRequest.setStateObject(Boolean.FALSE);
		mRequest.Callback = new Request.Callback() {

			//网络请求发送出错
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d(TAG, "刷新副将失败！");
				GameContext.toast("刷新副将失败！");
			}

			//网络请求后，接受数据并处理数据
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				// Only response code 0 is parsed; any other code just logs and toasts.
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					//获得新王将的ID
					ArrayList<Field> assistantList = mResponse.getFields((byte) 13);
					int[] newAssistantsID = new int[4];
					int i, j;
					// Entries are handled by position, so the first entry fills slot 0's id and
					// mFirstAssistantNeedCakeNumbers; with fewer than four entries the remaining
					// ids stay 0.
					for (i = 0; i < assistantList.size(); i++) {
						ByteStreamReader tempReader = new ByteStreamReader(assistantList.get(i).getValue());
						newAssistantsID[i] = tempReader.getInt();
						switch (i) {
						case 0:
							for (j = 0; j < 4; j++) {
								mFirstAssistantNeedCakeNumbers[j] = tempReader.getInt();
							}
							break;

						case 1:
							for (j = 0; j < 4; j++) {
								mSecAssistantNeedCakeNumbers[j] = tempReader.getInt();
							}
							break;

						case 2:
							for (j = 0; j < 4; j++) {
								mThirdAssistantNeedCakeNumbers[j] = tempReader.getInt();
							}
							break;

						case 3:
							for (j = 0; j < 4; j++) {
								mFourthAssistantNeedCakeNumbers[j] = tempReader.getInt();
							}
							break;
						}
					}

					// Field 12 packs the four current cake counts as consecutive ints.
					ByteStreamReader reader = new ByteStreamReader(mResponse.getField((byte) 12).getValue());
					for (i = 0; i < 4; i++) {
						mCurrentCakeNumbers[i] = reader.getInt();
					}
					// Fields 11, 14 and 15 are not kept here but passed straight to the parent
					// view.
					mParentView.setLeftTimesOfRob(mResponse.getField((byte) 11).getInt());
					mParentView.setTimesOfBuyRobingTimes(mResponse.getField((byte) 14).getInt(), mResponse.getField((byte) 15).getInt());

					// Field 17 packs two ints, start then end, widened to long.
					ByteStreamReader timeReader = new ByteStreamReader(mResponse.getField((byte) 17).getValue());
					long startTime = timeReader.getInt();
					long endTime = timeReader.getInt();

					// Unlock values come from local state, not from the reply: level for slots 0
					// and 1, latest open chapter for slot 2, current VIP grade for slot 3.
					mRefreshInfo[0] = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
					mRefreshInfo[1] = mRefreshInfo[0];
					mRefreshInfo[2] = GameContext.getStageInfoDatabase().getLastestOpenChapter();
					mRefreshInfo[3] = GameContext.mCurrentVipGrade;

					// Buttons are recolored before cards are shown, using the unlock values just
					// set.
					refreshButtonBg();
					refreshActivityText(startTime, endTime);
					showAssistants(newAssistantsID);
				} else {
					AndLog.d(TAG, "获取副将失败Money");
					GameContext.toast("获取副将失败Money");
				}
			}
		};
		// If the client is not connected the catch only prints and toasts, and card tap areas stay
		// unregistered.
		try {
			//发送请求
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}

	private void refreshActivityText(long startTime, long endTime) {
	}

	/**
	 * 刷新按钮背景
	 */
	private void refreshButtonBg() {
		// Uses the same per-slot thresholds as refreshButtonClicked: gray background below the
		// threshold, yellow at or above it.
		for (int i = 0; i < 4; i++) {
			int openLevel = 20;
			switch (i) {
			case 0:
				openLevel = 20;
				break;
			case 1:
				openLevel = 30;
				break;
			case 2:
				openLevel = 4;
				break;
			case 3:
				openLevel = 5;
				break;
			default:
				break;
			}
			if (mRefreshInfo[i] < openLevel) {
				if (mBtnGrayBgs[i] == null) {
					mBtnGrayBgs[i] = new Sprite(0, 0, mResourceFacade.getTextureRegion("graybutton.png"));
				}
				mRefreshButtons[i].setNormalBg(mBtnGrayBgs[i]);
			} else {
				if (mBtnYellowBgs[i] == null) {
					mBtnYellowBgs[i] = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_button.png"));
				}
				mRefreshButtons[i].setNormalBg(mBtnYellowBgs[i]);
			}
			// Slot 2's hint names the next chapter to reach: below 4 it asks for chapter 4, from
			// 11 up it shows the max text, otherwise the latest chapter plus one, so chapter 6
			// gives 7.
			if (i == 2) {
				if (mRefreshInfo[i] < 4) {
					mOpenLevelText[i].setText(International.getString(R.string.chapter_to_get_more_A_assistant, 4));
				} else if (mRefreshInfo[i] >= 11) {
					mOpenLevelText[i].setText(International.getString(R.string.reach_max_chapter));
					// The max text has a different length, so it is recentered on (68, 14) inside
					// the hint background.
					mOpenLevelText[i].setPosition(68 - mOpenLevelText[i].getWidth() / 2, 14 - mOpenLevelText[i].getHeight() / 2);
				} else {
					mOpenLevelText[i].setText(International.getString(R.string.chapter_to_get_more_A_assistant, (mRefreshInfo[i] + 1)));
				}
			} else if (i == 3) {
				// Slot 3 follows the same pattern with VIP grades: below 5 it asks for 5, from 23
				// up it shows the max text, otherwise grade plus one, so VIP 7 gives 8.
				if (mRefreshInfo[i] < 5) {
					mOpenLevelText[i].setText(International.getString(R.string.vip_to_get_more_S_assistant, 5));
				} else if (mRefreshInfo[i] >= 23) {
					mOpenLevelText[i].setText(International.getString(R.string.reach_max_vip));
					mOpenLevelText[i].setPosition(68 - mOpenLevelText[i].getWidth() / 2, 14 - mOpenLevelText[i].getHeight() / 2);
				} else {
					mOpenLevelText[i].setText(International.getString(R.string.vip_to_get_more_S_assistant, (mRefreshInfo[i] + 1)));
				}
			}
		}
	}

	/**
	 * 取得王将成功后显示最新获得的王将信息
	 */
	private void showAssistants(int[] ids) {
		// Keeps the reply's id array by reference; onEvent matches incoming ids against it.
		mAssistantIDs = ids;
		AssistantsTable mTable = GameContext.getConfigTableFacade().AssistantsTable;
		int i;
		for (i = 0; i < 4; i++) {
			final int tempI = i;
			final AssistantFigure tempAssistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(mAssistantIDs[i]);
			// A figure with level below 1 gets starting stats from the config table: level 1, the
			// first army and life entries, base attack and defense, and skill level 1.
			if (tempAssistantFigure.getAttrib(Player.Attrib.level) < 1) {
				tempAssistantFigure.setAttrib(Player.Attrib.level, 1);
				tempAssistantFigure.setAttrib(Player.Attrib.army, mTable.getAssistantArmyInfo(ids[i])[0]);
				tempAssistantFigure.setAttrib(Player.Attrib.atk, mTable.getAssistantAtkBase(ids[i]));
				tempAssistantFigure.setAttrib(Player.Attrib.def, mTable.getAssistantDefBase(ids[i]));
				tempAssistantFigure.setAttrib(Player.Attrib.life, mTable.getAssistantHpInfo(ids[i])[0]);
				tempAssistantFigure.setmSkillLevel(1);
			}
			// Every slot gets the same current mGetAssistantType value.
			mGetAssistantsType[i] = mGetAssistantType;
			mAssistantFigures[i] = tempAssistantFigure;
			// When the assistant scene asks to go straight to robbing cake, slot 0's change view
			// opens during the first iteration, before the other slots are filled.
			if (GameContext.getAssistantScene().mIfGotoRobCakeImmediately && i == 0) {
				mParentView.gotoChangeAssistantView(0, mAssistantFigures[0], mCurrentCakeNumbers, mFirstAssistantNeedCakeNumbers);
			}
			if (tempAssistantFigure != null) {
				// Thumbnail and label changes are posted to the engine's update thread rather than
				// applied inside the network callback.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						mAssistantCards[tempI].setAssistantThumbnailsInfo(tempAssistantFigure);
					}
				});
			}

			GameContext.getEngine().runOnUpdateThread(new Runnable() {

				@Override
				public void run() {
					// Detaching first lets the label move onto the card on every refresh, whatever
					// its previous parent.
					mClickBgSprites[tempI].detachSelf();
					mAssistantCards[tempI].attachChild(mClickBgSprites[tempI]);
				}
			});
		}
		// Tap areas are registered only after all four slots have figures, matching the unregister
		// at the start of refreshNewAssistants.
		for (i = 0; i < 4; i++) {
			registerTouchArea(mAssistantCardTouchAreas[i]);
		}
	}

	/**
	 * 对新王将的数据进行升级
	 */
	private AssistantFigure assistantLevelUp(int mNewAssistantID) {
		AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
		AssistantFigure assistantFigure = mAssistantsDatabase.getAssistantFigureById(mNewAssistantID);
		if (assistantFigure.getQuanlity() == 0) {
			//该王将为全新的王将，直接返回一个最基本级别的王将
			assistantFigure.setQuanlity(1);
			assistantFigure.setmSkillLevel(1);
			assistantFigure.setmCurrentSkillExperence(0);
			mGetAssistantType = 0;
		} else {
			AndLog.d(TAG, "AssistantQuanty:" + assistantFigure.getQuanlity());
			//该王将为某个级别的王将，进行数值的运算
			int[] newLevelInfo = GameContext.getConfigTableFacade().skillExperenceTable.getNewSkillLevelInfo(assistantFigure, 1);
			if (newLevelInfo[0] == newLevelInfo[1]) {
				//技能升级失败，熟练度增加
				mGetAssistantType = 2;
				mSkillExpAdded = (byte) (100.0F / newLevelInfo[3]);
			} else {
				//技能升级
				mGetAssistantType = 1;
			}
			assistantFigure.setmSkillLevel(newLevelInfo[1]);
			assistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);
		}
		return assistantFigure;
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Only get_new_assistant is handled, with the assistant id as param[0]; other events are
		// ignored.
		if (event == GameEvent.get_new_assistant) {
			boolean isReturn = true;
			if (isReturn) {
				int assistantId = (Integer) param[0];
				for (int i = 0; i < 4; i++) {
					// Every slot showing that id and already holding a figure gets a fresh copy
					// from the assistant database, so later card or refresh taps pass the updated
					// data; slots without a figure are skipped.
					if (mAssistantIDs[i] == assistantId && mAssistantFigures[i] != null) {
						mAssistantFigures[i] = GameContext.getAssistantsDatabase().getAssistantFigureById(assistantId);
					}
				}
				return;
			} else {
			int assistantId = (Integer) param[0];
			for (int i = 0; i < 4; i++) {
				if (mAssistantIDs[i] == assistantId) {
					// 对王将数据进行升级
					mAssistantFigures[i] = assistantLevelUp(mAssistantIDs[i]);
					mGetAssistantsType[i] = mGetAssistantType;
					if (mAssistantFigures[i] != null) {
						mAssistantCards[i].setAssistantThumbnailsInfo(mAssistantFigures[i]);
						mAssistantCards[i].setIfShowLevel(false);
						mAssistantCards[i].setIfShowTotalForce(false);
					}

					final int tempI = i;
					Sprite skillInfoSprite;
					switch (mGetAssistantType) {
					case 0:
						skillInfoSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("xinhuode.png"));
						break;
					case 1:
						skillInfoSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jinengshengji.png"));
						break;
					case 2:
						skillInfoSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("shulian.png"));
						break;
					default:
						skillInfoSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("xinhuode.png"));
						break;
					}
					if (mGetAssistantType == 2) {
						ColorfulNumber skillExpAddedSigns = new ColorfulNumber("jm_equipmentlv_");
						skillExpAddedSigns.setIfShowPlus(false);
						skillExpAddedSigns.setNumber(mSkillExpAdded);

						Sprite plusSignSprite = new Sprite(0, 0, mResourceFacade.getTextureRegion("jm_equipmentlv_+.png"));
						plusSignSprite.setPosition(63 - skillExpAddedSigns.getWidth() / 2 - plusSignSprite.getWidth() / 2 - 2, skillInfoSprite.getHeight() / 2
								- plusSignSprite.getHeight() / 2);
						skillExpAddedSigns.setPosition(plusSignSprite.getX() + 4 + plusSignSprite.getWidth(), skillInfoSprite.getHeight() / 2 - skillExpAddedSigns.getHeight()
								/ 2);

						skillInfoSprite.attachChild(plusSignSprite);
						skillInfoSprite.attachChild(skillExpAddedSigns);
					}
					skillInfoSprite.setPosition(66 - skillInfoSprite.getWidth() / 2, 99);

					Sprite skillInfoBackground = new Sprite(0, 0, mResourceFacade.getTextureRegion("labelbg.png"));
					skillInfoBackground.setSize(112, skillInfoSprite.getHeight() + 4);
					skillInfoBackground.setPosition(10, skillInfoSprite.getY() - 2);
					mAssistantCards[i].attachChild(skillInfoBackground);
					mAssistantCards[i].attachChild(skillInfoSprite);

					GameContext.getEngine().runOnUpdateThread(new Runnable() {

						@Override
						public void run() {
							mClickBgSprites[tempI].detachSelf();
							mAssistantCards[tempI].attachChild(mClickBgSprites[tempI]);
						}
					});
					return;
				}
			}
			return;
		}
		}
	}
}
