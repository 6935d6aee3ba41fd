/*
 * Builds a 645×393 reward panel with four columns, one per assistant id (45, 46, 43, 44), and
 * keeps it in sync with the server. refreshGoldAllianceView requests progress data, parses it into
 * the shared arrays mGoldAllianceInfo, mIsAlreadyGetAssistants and mNumberOfLeftAssistants, and
 * then calls refreshView to redraw labels, progress counts and button states. A button click
 * either sends a claim request through sendGetAssistantRequest or switches to the scene where the
 * missing condition can be met. A successful claim goes through getAssistant, which updates the
 * cached assistant and the user's lineup and shows a reward dialog. Throughout, the view
 * recomputes the global GameContext.mIfHaveGoldAllianceClimable flag.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.HomeScene;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.armory.CityWallScene;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.assistants.AvatarInfoScene;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.mail.GetGiftDialog;
import com.valmetor.game.uc.map.fight.AssistantSkillShow;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.map.fight.SkillInfoShowInFightView;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ActivityOpenUpButton;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class GoldAllianceView extends AndviewContainer implements
		GameEventListener {
	/**
	 * Shared resource lookup, used by the init methods to fetch texture regions by file name.
	 */
	private ResourceFacade mResource;
	/**
	 * Claim button for each column; the index matches the column and the slot in mGoldAllianceInfo
	 * and mIsAlreadyGetAssistants.
	 */
	private AnimButton[] mButtons = new AnimButton[4];

	/**
	 * Number of times id 45 has been claimed. It also sets that assistant's next skill level
	 * (claims + 1) and, at 15 or more, marks the column as finished.
	 */
	private int mHaveLiuBeiTimes;

	/**
	 * Progress label for each column, shown as "current/target".
	 */
	private ChangeableText[] mNumsTexts = new ChangeableText[4];
	/**
	 * Only index 0 is rewritten by refreshView; the other three keep the "LV15" text given in
	 * initBackGround.
	 */
	private ChangeableText[] mSkillLevelsTexts = new ChangeableText[4];
	/**
	 * Content text inside each claim button. After every text change refreshView re-centres it,
	 * because its width changes.
	 */
	private ChangeableText[] mButtonContentTexts = new ChangeableText[4];
	/**
	 * Remaining-claims labels for columns 1 to 3 only, so column i uses index i - 1. The same
	 * shift applies to mNumberOfLeftAssistants.
	 */
	private ChangeableText[] mNumOfLeftAssistantTexts = new ChangeableText[3];

	/**
	 * Together with OFFSET_Y, shifts the skill preview up and left of this container's origin (see
	 * initAssistantSkillShow).
	 */
	private final int OFFSET_X = 132;
	private final int OFFSET_Y = 67;

	/**
	 * Countdown label. initText hands it to the activity counter, which drives its text.
	 */
	private ChangeableText mLeftTimeText;

	// 0：十连抽次数；1：孙权条件进度；2：董卓条件进度；3：曹操条件进度
	private int[] mGoldAllianceInfo = new int[4];
	/**
	 * Claimed flags per column. Index 0 is derived in refreshGoldAllianceView from the draw count
	 * and claim count, not read directly from the server.
	 */
	private boolean[] mIsAlreadyGetAssistants = new boolean[4];

	// 剩余可领取数量：孙权、董卓、曹操
	private int[] mNumberOfLeftAssistants = new int[3];
	/**
	 * Skill preview overlay. It is created once and attached or detached on demand.
	 */
	private AssistantSkillShow mAssistantSkillShow;

	public GoldAllianceView() {
		super(645, 393);

		// The resource facade must be set before the init calls below, because they load textures
		// through it.
		mResource = GameContext.getResourceFacade();

		// Children are built before refreshGoldAllianceView runs, because its response handler
		// writes into the texts and buttons created here.
		initBackGround();
		initText();
		initAssistantSkillShow();
		initButtons();
		refreshGoldAllianceView();
		// Registered so that a refresh_gold_alliance_view event re-queries the server (see
		// onEvent).
		GameContext.getGameEventDispatcher().registerListener(this);

		// These defaults are written after the request has been sent. The values the server
		// returns arrive later, in the request callback.
		for (int i = 0; i < 4; i++) {
			mGoldAllianceInfo[i] = 0;
			mIsAlreadyGetAssistants[i] = false;
		}
		mNumberOfLeftAssistants[0] = 3;
		mNumberOfLeftAssistants[1] = 3;
		mNumberOfLeftAssistants[2] = 3;

	}

	/**
	 * Shows the loading overlay, sends the info request, and hides the overlay on every exit path:
	 * send failure, a non-zero response code, a parsed response, or NotConnectedException.
	 */
	public void refreshGoldAllianceView() {
		UiTools.showLoadingView(true);
		Request mRequest = RequestFactory
				.createRequest(CommandID.request_goldAlliance_info);
		// false is stored as the request's state object. The same is done for claim requests.
		mRequest.setStateObject(false);
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("获取黄金联盟信息失败");
				UiTools.showLoadingView(false);
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();

				// A response code of 0 means success. Any other code only shows a toast and leaves
				// the arrays unchanged.
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					// 获取服务器返回的黄金联盟信息
					ByteStreamReader sstReader = new ByteStreamReader(
							mResponse.getField((byte) 0x0A).getValue());

					// The reads below must follow the server's field order exactly: draw count,
					// id-45 claims, id-46 progress, id-46 claims, id-46 remaining, id-43 progress,
					// id-43 claims, id-43 remaining, id-44 progress, id-44 claims, id-44
					// remaining.
					mGoldAllianceInfo[0] = sstReader.getInt();
					int liubeiTimes = sstReader.getInt();
					mHaveLiuBeiTimes = liubeiTimes;
					// 如果刘备领取次数乘以3小于抽卡次数，则刘备为未领取
					if (liubeiTimes * 3 < mGoldAllianceInfo[0]) {
						mIsAlreadyGetAssistants[0] = false;
					}
					// Example: 6 draws with 2 claims gives 2 * 3 == 6 below 10, so the column is
					// marked claimed. 14 draws with 4 claims also counts as claimed. Cases that
					// match none of the checks keep the previous flag.
					if (mGoldAllianceInfo[0] < 10
							&& liubeiTimes * 3 == mGoldAllianceInfo[0]) {
						mIsAlreadyGetAssistants[0] = true;
					} else if (mGoldAllianceInfo[0] >= 14 && liubeiTimes == 4) {
						// 抽卡次数大于等于14且刘备已领取4次，则刘备为已领取
						mIsAlreadyGetAssistants[0] = true;
					}
					// 设置升级状态
					int oriSkillTeachLevel = sstReader.getInt();
					mGoldAllianceInfo[1] = oriSkillTeachLevel;

					int sunquanTimes = sstReader.getInt();
					// Once claimed, progress is forced to 4. refreshView then takes the "condition
					// met" branch and shows "claimed" instead of a request to meet the condition.
					if (sunquanTimes > 0) {
						mIsAlreadyGetAssistants[1] = true;
						// 声明这项条件已经达成
						mGoldAllianceInfo[1] = 4;
					} else {
						mIsAlreadyGetAssistants[1] = false;
					}

					// 剩余可领取的次数
					mNumberOfLeftAssistants[0] = sstReader.getInt();

					mGoldAllianceInfo[2] = sstReader.getInt();
					int dongzhuoTimes = sstReader.getInt();
					if (dongzhuoTimes > 0) {
						mIsAlreadyGetAssistants[2] = true;
						mGoldAllianceInfo[2] = 4;
					} else {
						mIsAlreadyGetAssistants[2] = false;
					}

					mNumberOfLeftAssistants[1] = sstReader.getInt();

					// Column 3 progress is not forced after a claim; its target is 3 and it is
					// capped in refreshView.
					mGoldAllianceInfo[3] = sstReader.getInt();
					int caocaoTimes = sstReader.getInt();
					if (caocaoTimes > 0) {
						mIsAlreadyGetAssistants[3] = true;
					} else {
						mIsAlreadyGetAssistants[3] = false;
					}

					mNumberOfLeftAssistants[2] = sstReader.getInt();

					UiTools.showLoadingView(false);
					// 更新界面
					refreshView();
				} else {
					GameContext.toast("服务器通讯失败");
					UiTools.showLoadingView(false);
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
	}

	/**
	 * Derives every label and button state from the shared arrays. It also resets and recomputes
	 * the global claimable flag, then dispatches refresh_gold_alliance_alert so other UI can
	 * update its alert.
	 */
	private void refreshView() {
		// 刷新达成条件
		GameContext.mIfHaveGoldAllianceClimable = false;
		// 刘备
		if (getSkillLevelForTenPumping(mGoldAllianceInfo[0])[2] == 0) {
			mButtonContentTexts[0].setText(International
					.getString(R.string.consume_money));
			mButtons[0].clearEntityModifiers();
		} else {
			mButtonContentTexts[0].setText(International
					.getString(R.string.claimable));
			GameContext.mIfHaveGoldAllianceClimable = true;
			// 添加一个按钮闪动的动态效果
			mButtons[0].registerEntityModifier(getTwinkleModifier());
		}
		// Once 15 claims exist, the "claimed" text overrides whatever the draw check chose above
		// and stops the twinkle. The global flag may still have been set by that check.
		if (mHaveLiuBeiTimes >= 15) {
			mButtonContentTexts[0].setText(International
					.getString(R.string.claimed));
			// 取消按钮上的动态效果
			mButtons[0].clearEntityModifiers();
		}

		// 孙权
		if (mGoldAllianceInfo[1] < 4) {
			mButtonContentTexts[1].setText(International
					.getString(R.string.please_assistant));
			mButtons[1].clearEntityModifiers();
		} else if (mIsAlreadyGetAssistants[1]) {
			mButtonContentTexts[1].setText(International
					.getString(R.string.claimed));
			mButtons[1].clearEntityModifiers();
		} else {
			mButtonContentTexts[1].setText(International
					.getString(R.string.claimable));
			GameContext.mIfHaveGoldAllianceClimable = true;
			// 添加一个按钮闪动的动态效果
			mButtons[1].registerEntityModifier(getTwinkleModifier());
		}

		// 董卓
		if (mGoldAllianceInfo[2] < 4) {
			mButtonContentTexts[2].setText(International
					.getString(R.string.soft_sister_teach));
			mButtons[2].clearEntityModifiers();
		} else if (mIsAlreadyGetAssistants[2]) {
			mButtonContentTexts[2].setText(International
					.getString(R.string.claimed));
			mButtons[2].clearEntityModifiers();
		} else {
			mButtonContentTexts[2].setText(International
					.getString(R.string.claimable));
			GameContext.mIfHaveGoldAllianceClimable = true;
			// 添加一个按钮闪动的动态效果
			mButtons[2].registerEntityModifier(getTwinkleModifier());
		}

		// 曹操
		if (mGoldAllianceInfo[3] < 3) {
			mButtonContentTexts[3].setText(International
					.getString(R.string.lacking_conditions));
			mButtons[3].clearEntityModifiers();
		} else if (mIsAlreadyGetAssistants[3]) {
			mButtonContentTexts[3].setText(International
					.getString(R.string.claimed));
			mButtons[3].clearEntityModifiers();
		} else {
			mButtonContentTexts[3].setText(International
					.getString(R.string.claimable));
			mButtons[3].registerEntityModifier(getTwinkleModifier());
			GameContext.mIfHaveGoldAllianceClimable = true;
		}

		// 刷新武将等级
		int nextLevel = mHaveLiuBeiTimes + 1;
		if (nextLevel >= 15) {
			nextLevel = 15;
		}

		mSkillLevelsTexts[0]
				.setText(International.getString(R.string.skill)
						+ "LV"
						+ (nextLevel));

		// 刷新条件进度
		for (int i = 0; i < 4; i++) {
			int firstNum = 0;
			int secNum = 0;
			switch (i) {
			case 0:
				// The helper returns progress toward the next threshold, not the raw draw count.
				// With 1 claim and 400 draws this gives 250/500.
				firstNum = getSkillLevelForTenPumping(mGoldAllianceInfo[0])[0];
				secNum = getSkillLevelForTenPumping(mGoldAllianceInfo[0])[1];
				if (mHaveLiuBeiTimes >= 15) {
					// Shows "1000/1000" once all 15 claims are used.
					firstNum = 1000;
					secNum = 1000;
				}
				break;
			case 1:
				// Caps the value at 4. For example, a column forced to 4 after a claim shows
				// "4/4".
				if (mGoldAllianceInfo[i] < 5) {
					firstNum = mGoldAllianceInfo[i];
				} else {
					firstNum = 4;
				}
				secNum = 4;
				break;
			case 2:
				if (mGoldAllianceInfo[i] < 5) {
					firstNum = mGoldAllianceInfo[i];
				} else {
					firstNum = 4;
				}
				secNum = 4;
				break;
			case 3:
				// Column 3 progress can grow past 3 through local increments in
				// sendGetAssistantRequest, so it is capped here.
				if (mGoldAllianceInfo[i] < 3) {
					firstNum = mGoldAllianceInfo[i];
				} else {
					firstNum = 3;
				}
				secNum = 3;
				break;

			default:
				break;
			}
			mNumsTexts[i].setText(firstNum + "/" + secNum);
		}

		for (int i = 0; i < 3; i++) {
			// 剩余获得武将的次数
			mNumOfLeftAssistantTexts[i].setText(International.getString(
					R.string.number_of_left, mNumberOfLeftAssistants[i]));
		}

		// 自适应居中显示
		for (int i = 0; i < 4; i++) {
			// Centres each button label horizontally on x = 63, so labels of different lengths
			// stay centred.
			mButtonContentTexts[i].setPosition(
					63 - mButtonContentTexts[i].getWidth() / 2,
					mButtonContentTexts[i].getY());
		}

		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.refresh_gold_alliance_alert);
	}

	/**
	 * Returns a new looping pulse each time: 0.2 s shrinking from 1 to 0.8, then 0.2 s back,
	 * pivoting on the centre of button 0. All four buttons use the same texture, so the same pivot
	 * fits each of them.
	 */
	private IEntityModifier getTwinkleModifier() {
		IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
				new SequenceEntityModifier(new ScaleAtModifier(0.2f, 1, 0.8f,
						mButtons[0].getWidth() / 2, mButtons[0].getHeight() / 2),
						new ScaleAtModifier(0.2f, 0.8f, 1, mButtons[0]
								.getWidth() / 2,
								mButtons[0].getHeight() / 2)));

		return mPrizeBoxEnableModifier;
	}

	/**
	 * Lays out four columns 160 px apart starting at x = 18. Each has a name strip at y = 286 with
	 * a skill label just to its right, centred vertically on the strip.
	 */
	private void initBackGround() {
		TextureRegion textureRegion = mResource.getTextureRegion("hjlm01.jpg");
		Sprite bgSprite = new Sprite(0, 0, textureRegion);
		this.attachChild(bgSprite);

		for (int i = 0; i < 4; i++) {
			// 武将名称字条精灵
			textureRegion = mResource.getTextureRegion("q0"
					+ String.valueOf(i + 1) + ".png");
			Sprite assistantNameSprite = new Sprite(0, 0, textureRegion);
			assistantNameSprite.setPosition(160 * i + 18, 286);
			this.attachChild(assistantNameSprite);

			// 技能等级字条
			mSkillLevelsTexts[i] = new ChangeableText(0, 0,
					ResourceFacade.font_yellow_15,
					International.getString(R.string.skill) + "LV" + 15);
			mSkillLevelsTexts[i].setPosition(
					assistantNameSprite.getX() + assistantNameSprite.getWidth()
							+ 2,
					assistantNameSprite.getY()
							+ assistantNameSprite.getHeight() / 2
							- mSkillLevelsTexts[i].getHeight() / 2);
			this.attachChild(mSkillLevelsTexts[i]);
		}
	}

	/**
	 * Adds the static "prize" and "conditions" captions for each column, plus the remaining-claims
	 * labels (columns 1 to 3), the progress labels and the countdown label.
	 */
	private void initText() {

		for (int i = 0; i < 4; i++) {
			// [ 奖励 ]:
			Text prizeText = new Text(0, 0, ResourceFacade.font_white_15,
					International.getString(R.string.prize) + ":");
			prizeText.setPosition(160 * i + 18, 265);
			this.attachChild(prizeText);

			// Column 0 has no remaining-claims label, which is why the arrays are shifted by one.
			if (i != 0) {
				// 剩余领取的次数
				mNumOfLeftAssistantTexts[i - 1] = new ChangeableText(0, 0,
						ResourceFacade.font_white_15,
						International.getString(R.string.number_of_left, 3));
				mNumOfLeftAssistantTexts[i - 1].setPosition(prizeText.getX()
						+ prizeText.getWidth() + 2, prizeText.getY());
				this.attachChild(mNumOfLeftAssistantTexts[i - 1]);
			}

			// [ 条件 ]:
			Text conditionsToGet = new Text(0, 0, ResourceFacade.font_white_15,
					International.getString(R.string.conditions_to_get) + ":");
			conditionsToGet.setPosition(160 * i + 18, 303);
			this.attachChild(conditionsToGet);

			// 描述信息
			String messageString = "";
			switch (i) {
			case 0:
				messageString = International
						.getString(R.string.consume_money);
				break;
			case 1:
				messageString = International
						.getString(R.string.please_any_assistant);
				break;
			case 2:
				messageString = International
						.getString(R.string.soft_sister_teach);
				break;
			case 3:
				messageString = International
						.getString(R.string.own_gold_assistant);
				break;

			default:
				break;
			}
			Text messageText = new Text(0, 0, ResourceFacade.font_white_15,
					messageString);
			messageText.setPosition(160 * i + 18, 321);
			this.attachChild(messageText);

			// 显示进度
			mNumsTexts[i] = new ChangeableText(0, 0,
					ResourceFacade.font_yellow_15, "5/4", 10);
			mNumsTexts[i].setPosition(messageText.getX()
					+ messageText.getWidth() + 3, messageText.getY());
			this.attachChild(mNumsTexts[i]);

		}

		mLeftTimeText = new ChangeableText(0, 0, ResourceFacade.font_white_22,
				"00:00:00:00:00:00");
		mLeftTimeText.setPosition(502, 8);
		this.attachChild(mLeftTimeText);
		// The cast assumes GameContext.mHomeScene is a HomeScene. The countdown is linked only
		// when both the button and its counter exist.
		ActivityOpenUpButton activityOpenUpButton = ((HomeScene) GameContext.mHomeScene)
				.getActivityOpenUpButton();
		if (activityOpenUpButton != null
				&& activityOpenUpButton.getGoldAllianceCounter() != null) {
			activityOpenUpButton.getGoldAllianceCounter().setCountDownText2(
					mLeftTimeText);
		}

	}

	/**
	 * Creates, for each column, a preview button (x = 160*i + 111, y = 65) that opens the skill
	 * overlay, and a claim button (x = 160*i + 20, y = 344) that calls buttonClicked.
	 */
	private void initButtons() {

		for (int i = 0; i < 4; i++) {
			// 预览按钮
			Sprite mPreviewBg = new Sprite(0, 0,
					mResource.getTextureRegion("jm_preview_s.png"));
			mPreviewBg.setSize(39, 45);
			// The loop index is copied to a final local so the anonymous click handlers can
			// capture it.
			final int tempI = i;
			AnimButton mPreviewBtn = new AnimButton(mPreviewBg.getWidth(),
					mPreviewBg.getHeight()) {

				@Override
				protected void onClick(AndButton3 andButton) {
					MyMusicManager.getInstance().play(
							MyMusicManager.CLOSE_BUILDING);
					showAssistantSkill(tempI);
				}

			};

			mPreviewBtn.setNormalBg(mPreviewBg);
			mPreviewBtn.setPosition(160 * i + 111, 65);
			registerTouchArea(mPreviewBtn);
			this.attachChild(mPreviewBtn);

			// 按钮文字信息
			mButtonContentTexts[i] = new ChangeableText(0, 0,
					ResourceFacade.font_white_18,
					International.getString(R.string.lacking_conditions));

			// 按钮
			Sprite mBtnEnableBg = new Sprite(0, 0,
					mResource.getTextureRegion("jm_button.png"));

			mButtons[i] = new AnimButton(mBtnEnableBg.getWidth(),
					mBtnEnableBg.getHeight()) {

				@Override
				protected void onClick(AndButton3 andButton) {
					MyMusicManager.getInstance().play(
							MyMusicManager.GLOBAL_BUTTON_UP);
					buttonClicked(tempI);
				}
			};
			mButtons[i].setNormalBg(mBtnEnableBg);
			mButtons[i].setContent(mButtonContentTexts[i]);
			mButtons[i].setPosition(160 * i + 20, 344);
			// Scaling is centred so the twinkle modifier pulses the button in place rather than
			// from its corner.
			mButtons[i].setScaleCenter(mButtons[i].getWidth() / 2,
					mButtons[i].getHeight() / 2);

			this.attachChild(mButtons[i]);
			registerTouchArea(mButtons[i]);

		}

	}

	/**
	 * Applies a successful claim locally. A figure with quality 0 is treated as newly acquired;
	 * otherwise only its skill level is raised. Both paths save it and set its database state to
	 * 2. The method then syncs in-lineup copies, announces the assistant, shows the reward dialog
	 * and recomputes the claimable flag.
	 */
	private void getAssistant(int assistantId, int skillLevel) {
		AssistantsDatabase mAssistantsDatabase = GameContext
				.getAssistantsDatabase();
		// 从缓存里面获取武将数据信息
		AssistantFigure assistantFigure = mAssistantsDatabase
				.getAssistantFigureById(assistantId);
		boolean isNewAssistant = false;
		// update assistants
		// 如果是新武将，则在缓存里面更新武将伙伴信息和武将任务信息
		if (assistantFigure.getQuanlity() == 0) {
			assistantFigure.setQuanlity(1);
			assistantFigure.setmSkillLevel(skillLevel);
			// 新伙伴默认显示装备栏
			assistantFigure.setIsShowEquips(true);
			isNewAssistant = true;
			// 如果刚获得新的伙伴，且有闲置位置，则将伙伴放入闲置位置中；否则，不放入上阵武将
			int herosInWarNum = GameContext.getUser().getHerosInWarNum();
			// A new assistant joins the lineup only if fewer than 5 are in war. It takes the next
			// order index and swaps order with the figure currently last. Otherwise it is stored
			// with order -1.
			if (herosInWarNum < 5) {
				assistantFigure.setOrderInWar(herosInWarNum);
				// 更新伙伴列表
				GameContext.getUser().addAssistant(
						assistantFigure.getOrderInWar(), assistantFigure);
				GameContext
						.getUser()
						.switchOrder(
								assistantFigure,
								GameContext.getUser().getAvatarFigure(
										herosInWarNum - 1));

				// 遍历所有武将取得chiefName信息
				int mHerosNum = GameContext.getUser().getHerosInWarNum();
				// Walks the lineup and logs the chief name and order for entries owned by the
				// current user.
				for (int i = 0; i < mHerosNum; i++) {
					AvatarFigure figure = GameContext.getUser()
							.getAvatarFigure(i);
					figure.getUser().getID();
					GameContext.getUser().getID();
					if (figure.getUser().getID() == GameContext.getUser().getID()) {
						AndLog.d("AssistantsInfo",
								"GetChiefName:" + figure.getUser().getNickName());
						AndLog.d("AssistantsInfo",
								"GetChiefOrder:" + figure.getUser().getChiefIndex());
					}
				}
			} else {
				assistantFigure
						.setOrderInWar(-1);
				// 如果没有闲置位置，更新伙伴列表
				GameContext.getUser().addAssistant(
						assistantFigure.getOrderInWar(), assistantFigure);
			}
			mAssistantsDatabase.saveAssistant(assistantFigure);
			mAssistantsDatabase.changeAssistantState(assistantFigure,
					(byte) 2);

		} else {
			assistantFigure.setmSkillLevel(skillLevel);
			mAssistantsDatabase.saveAssistant(assistantFigure);
			mAssistantsDatabase.changeAssistantState(assistantFigure,
					(byte) 2);
		}

		// 同步上阵武将的数据
		if (assistantFigure.getOrderInWar() >= 0
				&& assistantFigure.getOrderInWar() < 5) {
			GameContext
					.getUser()
					.getAssistant((int) assistantFigure.getUser().getID())
					.setQuanlity(assistantFigure.getQuanlity());
			GameContext
					.getUser()
					.getAssistant((int) assistantFigure.getUser().getID())
					.setmSkillLevel(assistantFigure.getmSkillLevel());
			GameContext
					.getUser()
					.getAssistant((int) assistantFigure.getUser().getID())
					.setmCurrentSkillExperence(
							assistantFigure.getmCurrentSkillExperence());
			// Update assistant attribute
			GameContext
					.getUser()
					.getAssistant((int) assistantFigure.getUser().getID())
					.setAttrib(
							Player.Attrib.life,
							(assistantFigure
									.getAttrib(Player.Attrib.life)));
			GameContext
					.getUser()
					.getAssistant((int) assistantFigure.getUser().getID())
					.setAttrib(
							Player.Attrib.def,
							(assistantFigure
									.getAttrib(Player.Attrib.def)));
			GameContext
					.getUser()
					.getAssistant((int) assistantFigure.getUser().getID())
					.setAttrib(
							Player.Attrib.atk,
							(assistantFigure
									.getAttrib(Player.Attrib.atk)));
			GameContext
					.getUser()
					.getAssistant((int) assistantFigure.getUser().getID())
					.setAttrib(
							Player.Attrib.army,
							(assistantFigure
									.getAttrib(Player.Attrib.army)));
		}

		// 通知获得新武将
		GameContext.getGameEventDispatcher().dispatchEvent(
				GameEvent.get_new_assistant, assistantId,
				GameContext.getConfigTableFacade().AssistantsTable
						.getAssistantCountry(assistantId),
				isNewAssistant, false, assistantFigure);

		showGetAssistantDialog(assistantFigure);

		// Recomputed here with the counters as they were before the response handler updates them.
		// refreshView, which the handler calls next, recomputes it again with the updated values.
		GameContext.mIfHaveGoldAllianceClimable = false;
		// 检查是否有可领取的武将
		if (getSkillLevelForTenPumping(mGoldAllianceInfo[0])[2] == 1) {
			GameContext.mIfHaveGoldAllianceClimable = true;
		}
		if (mGoldAllianceInfo[1] >= 4 && !mIsAlreadyGetAssistants[1]) {
			GameContext.mIfHaveGoldAllianceClimable = true;
		}
		if (mGoldAllianceInfo[2] >= 4 && !mIsAlreadyGetAssistants[2]) {
			GameContext.mIfHaveGoldAllianceClimable = true;
		}
		if (mGoldAllianceInfo[3] >= 3 && !mIsAlreadyGetAssistants[3]) {
			GameContext.mIfHaveGoldAllianceClimable = true;
		}
	}

	/**
	 * Decides, per column, whether to claim or to redirect to the activity that meets the
	 * condition. Claims for columns 1 to 3 are blocked locally with a toast when the remaining
	 * count is below 1, and no request is sent.
	 */
	private void buttonClicked(int assistantNum) {
		switch (assistantNum) {
		case 0:
			if (mHaveLiuBeiTimes < 15) {
				// 如果可以领取刘备
				if (getSkillLevelForTenPumping(mGoldAllianceInfo[0])[2] == 1) {
					// The skill level sent equals the claim number. For example, the third claim
					// requests level 3. The other columns always claim at level 15.
					sendGetAssistantRequest(45, mHaveLiuBeiTimes + 1);
					// 如果还未达成条件，则来到十连抽
				} else {
					gotoAssistantTenPumpingView();

				}
			}
			break;

		case 1:
			// 如果孙权升级状态不满足条件，则来到讨好武将界面
			if (mGoldAllianceInfo[1] < 4) {
				gotoPleaseAssistantView();
			} else {
				// 如果孙权已领取，则不做任何事；否则获取孙权
				if (!mIsAlreadyGetAssistants[1]) {
					if (mNumberOfLeftAssistants[0] < 1) {
						GameContext
								.toast(International
										.getString(R.string.no_more_assistants_to_get));
						return;
					}
					sendGetAssistantRequest(46, 15);
				}
			}
			break;

		case 2:
			// 如果董卓升级状态不满足条件，则来到软妹调教页面
			if (mGoldAllianceInfo[2] < 4) {
				// Below GameContext.SST_OPEN_LEVEL the player only gets a toast and stays on this
				// view.
				if (GameContext.getUser().getAvatarFigure()
						.getAttrib(Player.Attrib.level) < GameContext.SST_OPEN_LEVEL) {
					GameContext
							.toast("【软妹调教】玩法22级开放");
					break;
				}

				CityWallScene mCityWallScene = GameContext
						.getCityWallScene();
				// The city wall scene is created lazily and cached in GameContext. Its back scene
				// is set to the current scene, so returning leads back here.
				if (mCityWallScene == null) {
					mCityWallScene = new CityWallScene(GameContext
							.getEngine().getScene());
					GameContext.setCityWallScene(mCityWallScene);
				}

				mCityWallScene.setBackScene(GameContext.getEngine()
						.getScene());
				mCityWallScene.setIsFromGoldAllianceView(true);

				GameContext.setCurrentScene(GameContext.getCityWallScene());
				GameContext
						.toast(International
								.getString(R.string.goto_sstView_toast));
				boolean isOpenImmediate = false;
				mCityWallScene.gotoSoftSisterTeachView(isOpenImmediate);
			} else {
				// 如果已领取，则不做任何事情；否则，直接领取
				if (!mIsAlreadyGetAssistants[2]) {
					// 如果可领取次数小于1,给出提示
					if (mNumberOfLeftAssistants[1] < 1) {
						GameContext
								.toast(International
										.getString(R.string.no_more_assistants_to_get));
						return;
					}
					sendGetAssistantRequest(43, 15);
				}
			}
			break;
		case 3:
			// 曹操：条件达成且未领取时直接领取
			if (mGoldAllianceInfo[3] >= 3 && !mIsAlreadyGetAssistants[3]) {
				if (mNumberOfLeftAssistants[2] < 1) {
					GameContext.toast(International
							.getString(R.string.no_more_assistants_to_get));
					return;
				}
				sendGetAssistantRequest(44, 15);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Requires player level 14. If no AvatarInfoScene is cached, one is built on a background
	 * thread behind the loading overlay; its constructor receives the current scene. Otherwise the
	 * cached scene is reused, and its back scene is set explicitly.
	 */
	private void gotoPleaseAssistantView() {
		// 如果没有开放等级不进入
		if (GameContext.getUser().getAvatarFigure()
				.getAttrib(Player.Attrib.level) < 14) {
			GameContext.toast("讨好武将"+14+"级开放！");
		// 如果达到等级，则跳转到讨好武将
		} else {
			GameContext.toast(International
					.getString(R.string.goto_please_assistant_toast));
			if (GameContext.mAvatarInfoScene == null) {
				UiTools.showLoadingView(true);
				new Thread(new Runnable() {

					@Override
					public void run() {
						AvatarInfoScene mAvatarInfoScene = new AvatarInfoScene(
								GameContext.getEngine().getScene());
						GameContext.setAvatarInfoScene(mAvatarInfoScene);
						UiTools.showLoadingView(false);
						// View index 1 is opened, and the scene is flagged as coming from this
						// view.
						mAvatarInfoScene.goToAssistantView(1);
						mAvatarInfoScene.setIsFromGoldAllianceView(true);
						GameContext.setCurrentScene(mAvatarInfoScene);
					}
				}).start();

			} else {
				GameContext.mAvatarInfoScene.setBackScene(GameContext
						.getEngine().getScene());
				GameContext.mAvatarInfoScene.goToAssistantView(1);
				GameContext.mAvatarInfoScene.setIsFromGoldAllianceView(true);
				GameContext.setCurrentScene(GameContext.mAvatarInfoScene);
			}
		}
	}

	/**
	 * Closes any open child scene first, then opens the ten-draw view of the assistant scene.
	 */
	private void gotoAssistantTenPumpingView() {
		// 如果有十连抽抽卡界面、则直接跳转，否则新建一个十连抽抽卡场景
		final AssistantScene tempAssistantScene = GameContext
				.getAssistantScene();

		if (GameContext.getEngine().getScene().getChildScene() != null) {
			GameContext.getEngine().getScene().getChildScene().back();
		}

		// There are three cases: no cached scene and nothing loading (build it on a background
		// thread), a build already in progress (only show the loading overlay with mode 1), or a
		// cached scene (reuse it and also show the announcement).
		if (tempAssistantScene == null && !GameContext.mLoadingAssistant) {

			UiTools.showLoadingView(true);

			new Thread(new Runnable() {

				@Override
				public void run() {
					AssistantScene assistantScene = new AssistantScene(
							GameContext.getEngine().getScene());
					GameContext.setAssistantScene(assistantScene);

					UiTools.showLoadingView(false);
					GameContext.toast("loading");
					GameContext.setCurrentScene(assistantScene);
					assistantScene.goToTenPumpingViewFromStage();
					assistantScene.setTenPumpingButtonZooming(true);
					// 设置来自黄金联盟的标识
					assistantScene.setIsFromGoldAlliance(true);
				}
			}).start();

		} else if (GameContext.mLoadingAssistant) {
			// 如果武将场景正在加载
			UiTools.showLoadingView(true, (byte) 1);
		} else {
			tempAssistantScene.setBackScene(GameContext.getEngine().getScene());
			GameContext.setCurrentScene(tempAssistantScene);
			tempAssistantScene.goToTenPumpingViewFromStage();
			tempAssistantScene.setTenPumpingButtonZooming(true);
			// 设置来自黄金联盟的标识
			tempAssistantScene.setIsFromGoldAlliance(true);
			// 显示公告
			GameContext.showAnnouncement();
		}
	}

	// 显示武将信息
	public void showAssistantSkill(int assistantNum) {
		GameContext.toast("加载中");
		// 0刘备，1孙权，2董卓，3曹操
		switch (assistantNum) {
		// Previews use the same level rule as refreshView: the next claim level for id 45, capped
		// at 15, and level 15 for the other ids.
		case 0:
			// 如果等级满了则显示15级
			if (mHaveLiuBeiTimes >= 15) {
				mAssistantSkillShow.showAssistantSkill(
						45, 1, 15, 0,
						false, true);
			} else {

				mAssistantSkillShow.showAssistantSkill(
						45, 1,
						mHaveLiuBeiTimes + 1, 0, false, true);
			}
			break;
		case 1:
			mAssistantSkillShow.showAssistantSkill(
					46, 1, 15, 0, false,
					true);
			break;
		case 2:
			mAssistantSkillShow.showAssistantSkill(
					43, 1, 15, 0, false,
					true);
			break;
		case 3:
			mAssistantSkillShow.showAssistantSkill(
					44, 1, 15, 0, false,
					true);
			break;

		default:
			break;
		}

		// The hasParent check avoids attaching the overlay twice when previews are opened
		// repeatedly. skillShowViewCloseButtonClicked undoes both the attach and the touch
		// registration.
		if (!mAssistantSkillShow.hasParent()) {
			this.attachChild(mAssistantSkillShow);
			registerTouchArea(mAssistantSkillShow);
		}
	}

	/**
	 * 返回武将十连抽等级，以及下一级升级进度
	 * 
	 * @param times
	 * @return 返回int数组，[0]为当前值，[1]为最大值，[2]为是否达成升级条件，0为未达成，1为已达成
	 **/
	private int[] getSkillLevelForTenPumping(int times) {
		// Draw thresholds for the next id-45 claim: 150 for the first, 650 for the second, then
		// (claims - 1) * 1000 + 650. Progress is measured from the previous threshold.
		int[] level = new int[3];
		if (mHaveLiuBeiTimes == 0) {
			// 如果是第一次升级
			if (times < 150) {
				level[0] = times;
				level[1] = 150;
				level[2] = 0;
			} else {
				level[0] = 150;
				level[1] = 150;
				level[2] = 1;
			}
		} else if (mHaveLiuBeiTimes == 1) {
			// 如果是第二次升级
			if (times < 650) {
				level[0] = times - 150;
				level[1] = 500;
				level[2] = 0;
			} else {
				level[0] = 500;
				level[1] = 500;
				level[2] = 1;
			}
		} else {
			// 如果是其他升级
			if (times < (mHaveLiuBeiTimes - 1) * 1000 + 650) {
				level[0] = times - 650 - (mHaveLiuBeiTimes - 2) * 1000;
				level[1] = 1000;
				level[2] = 0;
			} else {
				level[0] = 1000;
				level[1] = 1000;
				level[2] = 1;
			}
		}
		return level;
	}

	private void initAssistantSkillShow() {
		// The overlay's return button closes it. Its OK callback does nothing, and the skill-up
		// button is hidden.
		mAssistantSkillShow = new AssistantSkillShow(true, false, false);
		mAssistantSkillShow
				.setButtonsListener(new SkillInfoShowInFightView.SkillInfoViewListener() {

					@Override
					public void onReturnClicked() {
						skillShowViewCloseButtonClicked();
					}

					@Override
					public void onOkClicked() {
					}
				});
		mAssistantSkillShow.setSkillUpButtonVisible(false);
		mAssistantSkillShow.setPosition(-OFFSET_X, -OFFSET_Y);
	}

	/**
	 * Detaches and unregisters the overlay so it stops receiving touches while hidden.
	 */
	private void skillShowViewCloseButtonClicked() {

		mAssistantSkillShow.detachSelf();
		unRegisterTouchArea(mAssistantSkillShow);

	}

	// ------------------------------------------
	// / 领取武将的请求
	// ------------------------------------------

	private void sendGetAssistantRequest(final int assistantId,
			final int skillLevel) {
		// 使用回调接口
		Request mRequest = RequestFactory
				.createRequest(CommandID.request_get_assistant_in_goldAlliance);
		// Maps the assistant id to the server's claim type: 45→1, 46→2, 43→3, 44→4. Any other id
		// sends 0.
		int type = 0;
		// 刘备1，孙权2，董卓3，曹操4
		if (assistantId == 45) {
			type = 1;
		} else if (assistantId == 46) {
			type = 2;
		} else if (assistantId == 43) {
			type = 3;
		} else if (assistantId == 44) {
			type = 4;
		}

		mRequest.addField(new Field((byte) 0x0A, type));
		mRequest.setStateObject(false);

		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("help查询失败Failed");
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
					// 获取服务器返回的剩余可领取次数
					int leftTimes = 0;
					// Only ids other than 45 get a remaining-claims count back in field 0x0A.
					if (assistantId != 45) {
						leftTimes = mResponse.getField((byte) 0x0A).getInt();
					}

					// getAssistant runs before the counters change. Afterwards refreshView redraws
					// from the updated arrays.
					if (assistantId == 45) {
						getAssistant(assistantId, skillLevel);
						// Only the first claim of id 45 (level 1) counts toward column 3's
						// progress, as does each claim of 46 or 43. Column 3's target is 3, so
						// these increments make it claimable without a new server query.
						if (skillLevel == 1) {
							mGoldAllianceInfo[3]++;
						}
						mHaveLiuBeiTimes++;
						mIsAlreadyGetAssistants[0] = true;
						mButtonContentTexts[0].setText(International
								.getString(R.string.claimed));
					} else if (assistantId == 46) {
						mNumberOfLeftAssistants[0] = leftTimes;
						getAssistant(46,
								skillLevel);
						mIsAlreadyGetAssistants[1] = true;
						mButtonContentTexts[1].setText(International
								.getString(R.string.claimed));
						mGoldAllianceInfo[3]++;
					} else if (assistantId == 43) {
						mNumberOfLeftAssistants[1] = leftTimes;
						getAssistant(43,
								skillLevel);
						mIsAlreadyGetAssistants[2] = true;
						mButtonContentTexts[2].setText(International
								.getString(R.string.claimed));
						mGoldAllianceInfo[3]++;
					} else if (assistantId == 44) {
						mNumberOfLeftAssistants[2] = leftTimes;
						getAssistant(44,
								skillLevel);
						mIsAlreadyGetAssistants[3] = true;
						mButtonContentTexts[3].setText(International
								.getString(R.string.claimed));
						mGoldAllianceInfo[3]++;
					}
					// 刷新按钮状态
					refreshView();
				} else {
					GameContext.toast("服务器通讯失败");
				}
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}

	/**
	 * Builds a reward dialog centred on x = 400: a congratulation line, the assistant's thumbnail
	 * card at y = 200, and a line with the assistant's name and skill level 5 px below the card.
	 */
	private void showGetAssistantDialog(final AssistantFigure assistantFigure) {
		AndviewContainer mContent = new AndviewContainer();

		Text mText = new Text(0, 0, ResourceFacade.font_brown_22,
				International.getString(R.string.congratulations));
		mText.setPosition(400 - mText.getWidth() / 2, 160);
		mContent.attachChild(mText);

		AndviewContainer mAwardCard;
		FriendsThumbnails assistantCard = new FriendsThumbnails();
		assistantCard.setAssistantThumbnailsInfo(assistantFigure);
		mAwardCard = assistantCard;
		mAwardCard.setPosition(400 - mAwardCard.getWidth() / 2, 200);

		mContent.attachChild(mAwardCard);

		Text mText2 = new Text(0, 0, ResourceFacade.font_brown_22,
				International.getString(R.string.get_assistant_success,
						assistantFigure.getNickName(),
						assistantFigure.getmSkillLevel()));
		mText2.setPosition(400 - mText2.getWidth() / 2, mAwardCard.getY()
				+ mAwardCard.getHeight() + 5);
		mContent.attachChild(mText2);

		GetGiftDialog mGetGiftDialog = new GetGiftDialog(mContent, false);
		mGetGiftDialog
				.setListener(new GetGiftDialog.BuildingUpdateSucessListener() {

					@Override
					public void onOkClicked() {
						// 如果获得的是曹操，则关闭活动界面
						if (assistantFigure.getUser().getID() == 44L) {
							GameContext.getActivityScene().close();
							GameContext
									.getGameEventDispatcher()
									.dispatchEvent(
											GameEvent.gold_alliance_activity_finished);
						}

					}

					@Override
					public void onDialogClose() {
					}

					@Override
					public void onOkClicked2() {
					}
				});
		mGetGiftDialog.show();
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Any other event is ignored. This one re-fetches everything from the server rather than
		// redrawing from cached values.
		if (event == GameEvent.refresh_gold_alliance_view) {
			refreshGoldAllianceView();
		}
	}
}
