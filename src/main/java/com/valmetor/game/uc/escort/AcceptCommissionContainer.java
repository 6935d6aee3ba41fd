/*
 * Builds a full-screen modal panel for accepting an escort commission on one tent. It shows the
 * current escort general's quality, up to four assistant cards, and four quality columns with gold
 * rewards. The change button sends a paid request for a new random general. On success it stores
 * the new id and quality, then dispatches refresh_commission_view_by_change, which this container
 * receives through onEvent to redraw and play a light animation. isCanClick blocks repeat change
 * requests until that animation ends or the request fails. The start button sends
 * request_start_escort; on success it marks the assistants as escorted in
 * GameContext.mAssistantEscortState, updates the database, closes the panel and dispatches
 * start_escort_refresh_event.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.util.ArrayUtil;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * 世界地图接受护送任务tag。
 * 
 */
public class AcceptCommissionContainer extends AndviewContainer implements GameEventListener{
	// 底框的大小和定位
	private final float[] BACKGROUND_SIZE_POSITION = {65f, 28f, 665f, 433f};
	// 初始化的按钮位置
	private final float[][] BUTTON_POSITION = {{670, 30}, {575, 265},{575, 340}};
	// 可点击第二个按钮
	private boolean isCanClick;
	// 上中下三块的底框位置
	private final float[] middleBackgroundPosition = {91, 104};
	/**
	 * Bottom panel origin; the arrow sprite at arrowPosition is attached before it, so the panel
	 * draws over the arrow.
	 */
	private final float[] bottomBackgroundPosition = {91, 245};
	private final float[] arrowPosition = {148, 229};
	// 底部显示四个主将的位置信息
	private final float[][] TIMEBG_POSITION = {{110, 359}, {224, 359}, {342, 359}, {460, 359}};
	private final float[][] GOLDICON_POSITION = {{114, 379}, {228, 379}, {346, 379}, {464, 379}};
	private final float[][] TIMEICON_POSITION = {{116, 362}, {232, 362}, {350, 362}, {466, 362}};
	private final float[][] RANKSPRITE_POSITION = {{96, 248}, {212, 248}, {328, 248}, {446, 248}};
	private final float[][] ZHUJIANGIMAGE_POSITION = {{106, 256}, {222, 256}, {340, 256}, {456, 256}};
	// 底框
	private AndviewContainer mBackground;
	private ChangeableText mBottomTip;
	private Sprite titleSprite;
	private ChangeableText mEscortTip;
	private AnimButton mCloseButton;

	private AnimButton mChangeButton;
	private Sprite mMoneyIcon;
	private NumberEntity mMoneyCostValue;
	/**
	 * Cost of one general change; the constructor overwrites it with the tent's price from
	 * PriceManager before any button exists.
	 */
	private int mMoney = 15;
	private final String TAG = "AcceptCommissionContainer";

	// ----------------------------------------
	// 底部显示四个Zhujiang信息
	private ChangeableText[] mTimes = new ChangeableText[4];
	private ChangeableText[] mGolds = new ChangeableText[4];
	private Sprite[] timeIcons = new Sprite[4];
	private Sprite[] goldIcons = new Sprite[4];
	private Sprite[] timeBg = new Sprite[4];
	private ChangeableTextureSprite[] mZhujiangSprite = new ChangeableTextureSprite[4];
	private Sprite[] mRankSprite = new Sprite[4];
	/**
	 * Gold reward per quality column, read from GameContext in initBottom; indexes 0 to 3 must
	 * exist.
	 */
	private float[] mZhuJiangGoldRewards;
	/**
	 * Created in initBg but only attached while registerLightModifiers plays the glow over the
	 * newly lit column.
	 */
	private Sprite lightSprite;
	/**
	 * Indexed by quality minus one, so quality 1 selects the first image and quality 4 the last.
	 */
	private String[] mRankText = { "jm_dengjiC.png", "jm_dengjiB.png",
			"jm_dengjiA.png", "jm_dengjiS.png" };
	private String[] mZhujiangNameLight = { "escortcg01.png",
			"escortcg02.png", "escortcg03.png", "escortcg04.png" };
	private String[] mZhujiangNameBlack = { "escortcg05.png",
			"escortcg06.png", "escortcg07.png", "escortcg08.png" };
    /**
     * All four entries are equal, so getEscortTime returns the same text for every id.
     */
    private String[] mZhuJiangTimeInfos = { "4小时", "4小时", "4小时", "4小时" };
	// ----------------------------------------
	private EscortMapPlayer mEscortMapPlayer;
	private ChangeableTextureSprite mCurrentZhujiang = new ChangeableTextureSprite();
	private ChangeableTextureSprite mCurrentRank = new ChangeableTextureSprite();
	/**
	 * Holds at most four cards, so mCurrentAssistantNumber must not exceed 4 when initMiddle fills
	 * it.
	 */
	private SelfEscortHeroCard[] mAssistantCards1 = new SelfEscortHeroCard[4];
	private AnimButton mStartEscortButton;
	/**
	 * Stays 0 when the escort player has no assistant list, which makes initMiddle and
	 * requestStartEscort skip their assistant loops.
	 */
	private int mCurrentAssistantNumber;

	private ArrayList<AssistantFigure> mCurrentAssistantFigures;
	private ChangeableText mTimeTip;
	private Sprite mJiangSign;
	/**
	 * 服务器上对应的武将ID。
	 */
	private int mGeneralID;
	/**
	 * Quality of the current general, expected in 1..4; every "mGeneralLevel - 1" array index in
	 * this class depends on that range.
	 */
	private int mGeneralLevel;

    /**
     * Reads the general id, quality and assistant list before the init calls, because initMiddle
     * and initBottom index arrays by mGeneralLevel and loop over mCurrentAssistantNumber.
     */
    public AcceptCommissionContainer(EscortMapPlayer escortMapPlayer) {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		isCanClick = true;
		GameContext.getGameEventDispatcher().registerListener(this);
		mEscortMapPlayer = escortMapPlayer;

		mGeneralID = mEscortMapPlayer.getZhuJiangID();
		AndLog.d(TAG, "mGeneralID=" + mGeneralID);

		AndLog.d(TAG, "tentID=" + mEscortMapPlayer.getTentID());
		// The quality is pushed back to the escort player so it holds the same value this panel
		// displays.
		mGeneralLevel = GameContext.getZhujiangQuality(mGeneralID);
		mEscortMapPlayer.setZhujiangQuality(mGeneralLevel);
		mCurrentAssistantFigures = mEscortMapPlayer.getAssistantFigures();
		if (mCurrentAssistantFigures != null) {
			mCurrentAssistantNumber = mCurrentAssistantFigures.size();
		}
		mMoney = PriceManager.getInstance().getEscortChangeAssistantCost(mEscortMapPlayer.getTentID());
		// initBg must run before initButtons and the light animation, since it creates
		// lightSprite; initButtons also reads mGeneralLevel to pick the grey or normal button
		// image.
		initBg();
		initTop();
		initMiddle();
		initBottom();
		initButtons();
		// A screen-sized button with no click handler is attached and registered after every other
		// child, so it spans the whole panel.
		AndButton3 maskButton3 = new AnimButton(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		attachChild(maskButton3);
		registerTouchArea(maskButton3);
	}


	private void initBg() {

		mBackground = UiTools.getWhiteGray4RectWhitCloudmark(
		        BACKGROUND_SIZE_POSITION[2], BACKGROUND_SIZE_POSITION[3]);
		this.attachChild(mBackground);
		this.registerTouchArea(mBackground);
		// Centres the panel on an 800x480 screen; with the 665x433 size this gives (800-665)/2 =
		// 67.5 and (480-433)/2 = 23.5.
		mBackground.setPosition(
		        (800f - mBackground.getWidth()) / 2f,
		        (480f - mBackground.getHeight()) / 2f);
		// 标题
		titleSprite = new Sprite(318, 6, GameContext.getResourceFacade()
		        .getTextureRegion("jb_tittle03.png"));
		this.attachChild(titleSprite);
		mBottomTip = new ChangeableText(220f, 65f, ResourceFacade.font_yellow_22,
		        International.getString(R.string.husong_bottom_tip));
		mBottomTip.setPosition((800f - mBottomTip.getWidth()) / 2f,
		        412);
		this.attachChild(mBottomTip);
		// Built once and reused for every change animation, which detaches and reattaches it.
		lightSprite = new Sprite(0f, 0f, GameContext.getResourceFacade().getTextureRegion("light.png"));
	}

	/* -----------------------按钮------------------------------- */
	private void initButtons() {
		mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				// The close button unregisters its own touch area before closing, so a second tap
				// during teardown is ignored.
				unRegisterTouchArea(mCloseButton);
				AcceptCommissionContainer.this.close();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext
		        .getResourceFacade().getTextureRegion("jm_close.png")));
		this.attachChild(mCloseButton);
		this.registerTouchArea(mCloseButton);
		mCloseButton.setPosition(BUTTON_POSITION[0][0], BUTTON_POSITION[0][1]);
		

		// Change-general button: level 4 only shows a toast, too little money opens the shortage
		// view, and otherwise getRandomGeneral sends the paid request.
		mChangeButton = new AnimButton(111f, 44f) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				// isCanClick is cleared first. Every branch that sends no request, and every
				// failure path in getRandomGeneral, sets it back; after a success it stays false
				// until the light animation finishes.
				if (isCanClick) {
					isCanClick = false;
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					// 更换主将的时候，如果已经是最高品质，只提示信息。
					if (mGeneralLevel == 4) {
						GameContext.toast("您的护送武将已是最高品质");
						isCanClick = true;
						GameContext.isCanClick = true;
					} else {
						// Compares current money against mMoney, e.g. 10 money against a cost of
						// 15 opens the shortage view with 15 as the total needed.
						if (GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < mMoney) {
							isCanClick = true;
							GameResourceNotEnoughView view = GameContext.getMoneyNotEnoughView();
							if (view != null) {
								view.setTotalNeedResourceNum(mMoney);
								view.show();
							}
						} else {
							getRandomGeneral(mMoney, mEscortMapPlayer.getTentID());
						}
					}
				}
			}
		};
    	Sprite spritebg1 = null;
		// At the top quality the button shows a grey image, matching the click handler, which
		// refuses further changes at level 4.
		if(mGeneralLevel == 4){
			spritebg1 = new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion(
							"graybutton.png"));
		}else{
			spritebg1 = new Sprite(0, 0,
					GameContext.getResourceFacade().getTextureRegion(
							"jm_button.png"));
		}
		spritebg1.setWidth(111);
		spritebg1.setHeight(44);
		ChangeableText mButtonContent = new ChangeableText(0f, 0f, ResourceFacade.font_white_22,
				International.getString(R.string.husong_button_change), HorizontalAlign.LEFT, 4);
		mMoneyIcon = new Sprite(0, 0, GameContext.getResourceFacade()
		        .getTextureRegion("tb047.png"));
		mMoneyIcon.setWidth(46);
		mMoneyIcon.setHeight(36);
		AndLog.d(TAG, "tentID=" + mEscortMapPlayer.getTentID());
		mMoneyCostValue = new NumberEntity(NumberEntity.Color.green, PriceManager.getInstance().
				getEscortChangeAssistantCost(mEscortMapPlayer.getTentID()), false);
		AndviewContainer view1 = new AndviewContainer(111f, 44f);
		view1.attachChild(spritebg1);
		view1.attachChild(mButtonContent);
		view1.attachChild(mMoneyIcon);
		view1.attachChild(mMoneyCostValue);
		// Lays out label, money icon and cost inside the 111x44 button, each vertically centred;
		// the cost number starts 5 px left of the icon's x, so it overlaps the icon.
		mButtonContent.setPosition(8f, (view1.getHeight() - mButtonContent.getHeight())/2);
		mMoneyIcon.setPosition(mButtonContent.getX() + mButtonContent.getWidth() + 6f, (view1.getHeight() - mMoneyIcon.getHeight())/2);
		mMoneyCostValue.setPosition(mMoneyIcon.getX() - 5f, (view1.getHeight() - mMoneyCostValue.getHeight())/2);
		mChangeButton.setNormalBg(view1);
		mChangeButton.setPosition(BUTTON_POSITION[1][0], BUTTON_POSITION[1][1]);
		attachChild(mChangeButton);
		this.registerTouchArea(mChangeButton);				
		ChangeableText mButtonContent1 = new ChangeableText(0f, 0f, ResourceFacade.font_white_22,
				International.getString(R.string.husong_button_start_scort), HorizontalAlign.CENTER, 4);
		// Start button: sends the escort request only while the client is connected, otherwise
		// opens the network dialog.
		mStartEscortButton = new AnimButton(111, 44) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				if (GameContext.getClient().isConnected()) {
					requestStartEscort(mCurrentAssistantFigures);
				} else {
					GameContext.showNetWorkConnectionDialog();
				}
			}
		};

		Sprite spritebg2 = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion(
						"jm_button.png"));
		spritebg2.setWidth(111);
		spritebg2.setHeight(44);
		mStartEscortButton.setNormalBg(spritebg2);
		mStartEscortButton.setContent(mButtonContent1);
		mStartEscortButton.setPosition(BUTTON_POSITION[2][0],
				BUTTON_POSITION[2][1]);
		this.attachChild(mStartEscortButton);
		this.registerTouchArea(mStartEscortButton);

	}

	/**
	 * Hides the loading view and black mask that show() and requestStartEscort turn on, removes
	 * the panel and its scene touch area, and sets the self map's current map state to 1 when that
	 * map exists.
	 */
	public void close() {
		UiTools.showLoadingView(false);
		UiTools.showBlackMaskOnScene(false);
		detachSelf();
		GameContext.getEngine().getScene().unregisterTouchArea(this);
		if(GameContext.getSelfMapScene() != null && GameContext.getSelfMapScene().getCurrentMap() != null){
			GameContext.getSelfMapScene().getCurrentMap().setState((byte) 1);
		}
	}

	public void show() {		
		UiTools.showBlackMaskOnScene(true);
		// Detaches first so the container has the scene as its only parent even when show() is
		// called again.
		detachSelf();
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
	}
	
	// 根据主将ID取护送时间
	private String getEscortTime(int uid) {
		// Ids 8001 to 8004 pick entries 0 to 3; any other id falls back to entry 0.
		String time = mZhuJiangTimeInfos[0];
		switch (uid) {
		case 8001:
			time = mZhuJiangTimeInfos[0];
			break;

		case 8002:
			time = mZhuJiangTimeInfos[1];
			break;

		case 8003:
			time = mZhuJiangTimeInfos[2];
			break;

		case 8004:
			time = mZhuJiangTimeInfos[3];
			break;

		default:
			time = mZhuJiangTimeInfos[0];
			break;
		}
		return time;
	}

	// -------------------初始化标题-----------------
	private void initTop() {
		Sprite topBgSprite = new Sprite(186.0f, 57.0f, GameContext.getResourceFacade()
				.getTextureRegion("jb_short.png"));
		attachChild(topBgSprite);
		mEscortTip = new ChangeableText(220f, 65f, ResourceFacade.font_yellow_22,
				International.getString(R.string.husong_random));
		mEscortTip.setPosition(topBgSprite.getX() + (topBgSprite.getWidth() - mEscortTip.getWidth()) / 2, 65f);
		this.attachChild(mEscortTip);

	}

	/**
	 * Returns up to four assistants not out on escort, highest attack score first.
	 */
	private ArrayList<AssistantFigure> getTotalAttackMax(
			ArrayList<AssistantFigure> assistantFigure) {
		ArrayList<AssistantFigure> mAll = new ArrayList<AssistantFigure>();
		ArrayList<AssistantFigure> mFour = new ArrayList<AssistantFigure>();
		boolean containsKey = false;
		for (int i = 0; i < assistantFigure.size(); i++) {
			AndLog.d(TAG, "assistantFigure.get(i)=" + assistantFigure.get(i)
					+ "," + i);
			AndLog.d(TAG,
					"getAtkScore=" + assistantFigure.get(i).getAtkScore());

			// 装载在全局数据的地方就通过哈希表过滤
			containsKey = GameContext.mAssistantEscortState
					.containsKey(assistantFigure.get(i).getAssistantID());
			// An assistant with an entry in the shared escort-state map is kept only when that
			// entry is 0; one with no entry is always kept. Example: scores 50, 90 and 70, where
			// the 70 is marked 1, give [90, 50].
			if (containsKey) {
				if (GameContext.mAssistantEscortState.get(
						Integer.valueOf(assistantFigure.get(i).getAssistantID())).byteValue() == 0) {
					mAll.add(assistantFigure.get(i));
				}
			} else {
				mAll.add(assistantFigure.get(i));
			}
		}

		// The comparator returns the sign of v2 - v1, so the sort is descending by attack score;
		// Collections.sort is stable, so equal scores keep their input order.
		Collections.sort(mAll, new Comparator<AssistantFigure>() {

			@Override
			public int compare(AssistantFigure object1,
					AssistantFigure object2) {
				int v1 = object1.getAtkScore();
				int v2 = object2.getAtkScore();
				int cmp = v2 - v1;
				return (cmp > 0 ? 1 : (cmp < 0 ? -1 : 0));
			}
		});

		// Both branches copy the first min(size, 4) sorted entries into a new list.
		if (mAll.size() > 4) {
			for (int i = 0; i < 4; i++) {
				AndLog.d(TAG, "mAll.get(i)=" + mAll.get(i) + "," + i);
				AndLog.d(TAG, "getAtkScore=" + mAll.get(i).getAtkScore());
				mFour.add(mAll.get(i));
			}
			return mFour;
		} else {
			for (int i = 0; i < mAll.size(); i++) {
				AndLog.d(TAG, "mAll.get(i)=" + mAll.get(i) + "," + i);
				AndLog.d(TAG, "getAtkScore=" + mAll.get(i).getAtkScore());
				mFour.add(mAll.get(i));
			}
			return mFour;
		}
	}

	private void getCommissionAssistant() {

	}

	// ----------------------初始化中排的位置-------------------------
	private void initMiddle() {
		// The middle strip holds the current general's name image, its rank image, and one card
		// per assistant.
		AndviewContainer mMiddleBackground = UiTools.getRect(611, 125,
				"blackgray.png", "blackgray_x.png", "blackgray_y.png",
				new float[] { 79f, 79f, 81f });
		mMiddleBackground.setPosition(middleBackgroundPosition[0],
				middleBackgroundPosition[1]);
		attachChild(mMiddleBackground);

		// mGeneralLevel must be 1..4 here; level 2, for example, uses the second light name image
		// and the second rank image.
		mCurrentZhujiang.setTextureRegion(GameContext.getResourceFacade()
				.getTextureRegion(mZhujiangNameLight[mGeneralLevel - 1]));
		mCurrentZhujiang.setPosition(123, 116);
		this.attachChild(mCurrentZhujiang);

		// 显示在当前主将名字下方的阶数
		mCurrentRank.setTextureRegion(GameContext.getResourceFacade()
				.getTextureRegion(mRankText[mGeneralLevel - 1]));
		mCurrentRank.setPosition(106, 110);
		this.attachChild(mCurrentRank);

		// ---------------------将字样-----------------------------
		mJiangSign = new Sprite(196.0f, 184.0f, GameContext.getResourceFacade().getTextureRegion("yx_jiang.png"));
		mJiangSign.setScale(0.58f);
		attachChild(mJiangSign);

		// ------------------4个头像显示的位置-----------------------------
		AndLog.d(TAG, "mCurrentAssistantNumber=" + mCurrentAssistantNumber);
		// Any card already in a slot is detached before it is replaced, so a rebuilt slot never
		// leaves an old card on screen.
		for (int i = 0; i < mCurrentAssistantNumber; i++) {
			if (mAssistantCards1[i] != null) {
				mAssistantCards1[i].detachSelf();
			}
			AvatarSprite avatarSprite = new AvatarSprite(
					mCurrentAssistantFigures.get(i));
			int attackScore = mCurrentAssistantFigures.get(i).getAtkScore();
			AndLog.d(TAG, "avatarSprite=" + avatarSprite);
			AndLog.d(TAG, "attackScore=" + attackScore);
			AndLog.d(TAG,
					"mCurrentAssistantFigures.get(i)="
							+ mCurrentAssistantFigures.get(i));
			mAssistantCards1[i] = new SelfEscortHeroCard(90, 91, avatarSprite,
					attackScore, mCurrentAssistantFigures.get(i));
			// Cards are spaced 108 px apart from x = 262, giving x = 262, 370, 478 and 586 for
			// slots 0 to 3.
			mAssistantCards1[i].setPosition(262 + 108 * i, 121f);
			attachChild(mAssistantCards1[i]);
		}
	}
	
	// 刷新中间界面的刷将
	private void refreshMiddle(){
		// Refreshes only the name and rank textures; the assistant cards stay as initMiddle built
		// them.
		mCurrentZhujiang.setTextureRegion(GameContext.getResourceFacade()
				.getTextureRegion(mZhujiangNameLight[mGeneralLevel - 1]));
		mCurrentRank.setTextureRegion(GameContext.getResourceFacade()
				.getTextureRegion(mRankText[mGeneralLevel - 1]));
	}

	// -------------------------初始化下排的位置--------------------------
	private void initBottom() {
		// The bottom strip shows four quality columns, each with a background card, gold icon,
		// label, reward amount, name image and fixed rank image.
		Sprite arrowSprite = new Sprite(arrowPosition[0], arrowPosition[1],
				GameContext.getResourceFacade()
				        .getTextureRegion("jb_corner.png"));
		attachChild(arrowSprite);
		int i = 0;
		AndviewContainer mBottomBackground = UiTools.getRect(611, 162,
				"blackgray.png", "blackgray_x.png", "blackgray_y.png",
				new float[] { 79f, 79f, 81f });
		mBottomBackground.setPosition(bottomBackgroundPosition[0],
				bottomBackgroundPosition[1]);
		attachChild(mBottomBackground);

		for (i = 0; i < timeBg.length; i++) {
			timeBg[i] = new Sprite(TIMEBG_POSITION[i][0],
			        TIMEBG_POSITION[i][1], GameContext.getResourceFacade()
			                .getTextureRegion("card_4.png"));
			attachChild(timeBg[i]);
		}
		// 显示金币图标
		for (int i1 = 0; i1 < goldIcons.length; i1++) {
			TextureRegion textureRegion = GameContext.getResourceFacade()
			        .getTextureRegion("tb059.png");
			goldIcons[i1] = new Sprite(GOLDICON_POSITION[i1][0],
			        GOLDICON_POSITION[i1][1], textureRegion);
			goldIcons[i1].setScale(0.4f);
			this.attachChild(goldIcons[i1]);
			// Each icon is placed 13 px above its table position; the reward text below adds the
			// 13 back, so the text sits at the original table y.
			goldIcons[i1].setPosition(GOLDICON_POSITION[i1][0],
			        GOLDICON_POSITION[i1][1] - 13f);

		}

		for (int i2 = 0; i2 < mTimes.length; i2++) {

			mTimes[i2] = new ChangeableText(TIMEICON_POSITION[i2][0],
					TIMEICON_POSITION[i2][1], ResourceFacade.font_white_15,
					"护送奖励：");
			attachChild(mTimes[i2]);
		}
		// --------------------------------------
		mTimeTip = new ChangeableText(220f, 65f,
				ResourceFacade.font_white_18, "护送时间:4小时");
		mTimeTip.setPosition(BUTTON_POSITION[2][0] - 4,
				BUTTON_POSITION[2][1] + 40f);
		this.attachChild(mTimeTip);
		// 获取奖励
		mZhuJiangGoldRewards = GameContext.getRewardGoldArray();

		// Rewards are rounded to whole numbers for display, e.g. 12.5 becomes 13 and 12.4 becomes
		// 12.
		for (int i4 = 0; i4 < mTimes.length; i4++) {
			float number = mZhuJiangGoldRewards[i4];
			int reward = Math.round(number);
			mGolds[i4] = new ChangeableText(goldIcons[i4].getWidth()
					+ goldIcons[i4].getX() - 5, goldIcons[i4].getY() + 13f,
					ResourceFacade.font_white_15, reward + "");
			attachChild(mGolds[i4]);
		}
		// Name sprites start without a texture; getZhujiangSprite assigns light or dark images
		// right after they are created.
		for (i = 0; i < mZhujiangSprite.length; i++) {
			mZhujiangSprite[i] = new ChangeableTextureSprite();
			mZhujiangSprite[i].setPosition(ZHUJIANGIMAGE_POSITION[i][0],
			        ZHUJIANGIMAGE_POSITION[i][1]);
			attachChild(mZhujiangSprite[i]);
		}
		getZhujiangSprite();

		// Rank images follow column order from the first to the last entry of mRankText and do not
		// depend on the current quality.
		for (i = 0; i < mRankSprite.length; i++) {
			mRankSprite[i] = new Sprite(RANKSPRITE_POSITION[i][0],
			        RANKSPRITE_POSITION[i][1], GameContext.getResourceFacade()
			                .getTextureRegion(mRankText[i]));
			attachChild(mRankSprite[i]);
		}

	}
	
	/**
	 * Runs on the change event: relights the column for the new quality, then plays the light
	 * animation that re-enables the change button.
	 */
	private void refreshBottom(){
		// 把更换成功的主将亮起来.
    	getZhujiangSprite();
    	registerLightModifiers();
	}

	/**
	 * Only the column at index mGeneralLevel - 1 gets its light image and the other three get dark
	 * ones; at level 3, columns 0 and 1 are dark, 2 is light, 3 is dark.
	 */
	private void getZhujiangSprite() {
		int zhujiangQuanlity = mGeneralLevel;

		// A quality outside 1..4 matches no branch and leaves all four textures as they were.
		if (zhujiangQuanlity == 1) {
			mZhujiangSprite[0].setTextureRegion(GameContext.getResourceFacade()
			        .getTextureRegion(mZhujiangNameLight[0]));
			for (int i1 = 1; i1 < mZhujiangSprite.length; i1++) {
				mZhujiangSprite[i1]
				        .setTextureRegion(GameContext.getResourceFacade()
				                .getTextureRegion(mZhujiangNameBlack[i1]));
			}
		} else if (zhujiangQuanlity == 2) {
			mZhujiangSprite[0].setTextureRegion(GameContext.getResourceFacade()
			        .getTextureRegion(mZhujiangNameBlack[0]));
			mZhujiangSprite[1].setTextureRegion(GameContext.getResourceFacade()
			        .getTextureRegion(mZhujiangNameLight[1]));
			for (int i1 = 2; i1 < mZhujiangSprite.length; i1++) {
				mZhujiangSprite[i1]
				        .setTextureRegion(GameContext.getResourceFacade()
				                .getTextureRegion(mZhujiangNameBlack[i1]));
			}
		} else if (zhujiangQuanlity == 3) {
			for (int i1 = 0; i1 < mZhujiangSprite.length - 2; i1++) {
				mZhujiangSprite[i1]
				        .setTextureRegion(GameContext.getResourceFacade()
				                .getTextureRegion(mZhujiangNameBlack[i1]));
			}
			mZhujiangSprite[2].setTextureRegion(GameContext.getResourceFacade()
			        .getTextureRegion(mZhujiangNameLight[2]));
			mZhujiangSprite[3].setTextureRegion(GameContext.getResourceFacade()
			        .getTextureRegion(mZhujiangNameBlack[3]));
		} else if (zhujiangQuanlity == 4) {
			mZhujiangSprite[3].setTextureRegion(GameContext.getResourceFacade()
			        .getTextureRegion(mZhujiangNameLight[3]));
			for (int i1 = 0; i1 < mZhujiangSprite.length - 1; i1++) {
				mZhujiangSprite[i1]
				        .setTextureRegion(GameContext.getResourceFacade()
				                .getTextureRegion(mZhujiangNameBlack[i1]));
			}

		}

	}
	
	 // 亮起主将的过程
    private void registerLightModifiers() {
		// The lit column starts at scale 0, so it stays hidden until its pop-in runs.
		mZhujiangSprite[mGeneralLevel - 1].setScale(0f);

		// After a 1 s delay the column grows from 0 to 1.2 over 0.2 s, then settles to 1 over 0.1
		// s, scaling about its own centre.
		SequenceEntityModifier sequenceEntityModifier = new SequenceEntityModifier(
        		new ScaleAtModifier(0.2f, 0f, 1.2f, mZhujiangSprite[mGeneralLevel - 1].getWidth() / 2 , mZhujiangSprite[mGeneralLevel - 1].getHeight() / 2),
        		new ScaleAtModifier(0.1f, 1.2f, 1f, mZhujiangSprite[mGeneralLevel - 1].getWidth() / 2 , mZhujiangSprite[mGeneralLevel - 1].getHeight() / 2));
        DelayModifier mDelayModifier = new DelayModifier(1f);
        final SequenceEntityModifier equipModifier = new SequenceEntityModifier(mDelayModifier, sequenceEntityModifier);
        
    	// 光效的处理
    	if(lightSprite.hasParent()){
    		// The glow may still be attached from an earlier run, so it is detached before being
    		// attached again.
    		lightSprite.detachSelf();   		
    	}
    	attachChild(lightSprite);
    	// Centres the glow on the lit column by aligning the two centre points.
    	lightSprite.setPosition(mZhujiangSprite[mGeneralLevel - 1].getX() + mZhujiangSprite[mGeneralLevel - 1].getWidth() / 2.0f - lightSprite.getWidth() / 2.0f,
    			mZhujiangSprite[mGeneralLevel - 1].getY() + mZhujiangSprite[mGeneralLevel - 1].getHeight() / 2.0f - lightSprite.getHeight() / 2.0f);
    	IEntityModifier lightModifier = getEquipLightModifier();
    	lightModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				// The column's pop-in is registered when the glow sequence starts, so both
				// animations begin together.
				mZhujiangSprite[mGeneralLevel - 1].registerEntityModifier(equipModifier);
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {

				// When the glow sequence ends, about 2.21 s after it starts, isCanClick is reset
				// and the glow is removed through the engine runnable dispatcher instead of inside
				// the modifier callback.
				GameContext.getEngineRunnableDispatcher().post(new Runnable() {

					@Override
					public void run() {
						isCanClick = true;
			            lightSprite.detachSelf();
					}
				});

            
			}
		});
        lightSprite.registerEntityModifier(lightModifier);
	}

	/**
	 * Reacts only to refresh_commission_view_by_change, which getRandomGeneral dispatches on the
	 * update thread after a successful change.
	 */
	@Override
	public void onEvent(GameEvent event, Object...param) {
		if(event == GameEvent.refresh_commission_view_by_change){
            refreshMiddle();
		    refreshBottom();
		}
	}
    /**
     * Glow timeline: 0.5417 s wait, then growth 1.845 to 2.05 to 2.214 to 2.583 to 3.034, with a
     * fade from 1 to 0 during the last step, then a 1 s hold; total
     * 0.5417+0.1667+0.125+0.1667+0.2083+1 = 2.2083 s.
     */
    private IEntityModifier getEquipLightModifier(){
    	IEntityModifier lm1 = new DelayModifier( 0.5416666f);
		 IEntityModifier lm2 = new ScaleModifier( 0.16666666f, 1.8449999f, 2.05f );
		 IEntityModifier lm3 = new ScaleModifier( 0.125f, 2.05f, 2.214f );
		 IEntityModifier lm4 = new ScaleModifier( 0.16666666f, 2.214f, 2.583f );
		 IEntityModifier lm5 = new ScaleModifier( 0.20833333f, 2.583f, 3.034f );
		 IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1.0f, 0.0f);
		 IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4,
				 new ParallelEntityModifier(lm5, lm55),
				 new DelayModifier(1f));
		 lm55.addModifierListener(new IEntityModifier.IEntityModifierListener() {

				@Override
				public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
					
				}
			});
		 // The glow is set to its starting scale as the wait begins and made opaque and visible as
		 // it ends, so it appears only when growth starts.
		 lm1.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				 lightSprite.setScale(1.8449999f);
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				lightSprite.setAlpha(1.0f);	
            	lightSprite.setVisible(true);			
			}
		});
		 // The whole glow sequence ends by hiding the sprite.
		 lm.addModifierListener(new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {

				lightSprite.setVisible(false);
			}
		});
		 return lm;
    }
	
	// 设置随机的武将
	private void getRandomGeneral(final int cost, final int tentID) {
		// Sends a money-consuming request for a new random general and applies the result. Without
		// a connection it resets isCanClick and shows the network dialog.
		if (GameContext.getClient().isConnected()) {
			LRSGClient client = GameContext.getClient();
			Request request = RequestFactory
			        .createRequest(CommandID.consume_money_new);

			Field type = new Field((byte) 10, (byte) 22);
			// 刷新随机武将
			request.addField(type);
			// The tent id is narrowed to one byte, so only its low 8 bits go into this field.
			Field tentIDField = new Field((byte) 11, (byte) tentID);
			request.addField(tentIDField);
			// The count is sent as the text "1"; the money field carries the player's current
			// money.
			Field countField = new Field((byte) 12, String.valueOf(1));
			request.addField(countField);
			// 当前的金币数目
			Field moneyField = new Field((byte) 13, GameResourceProxy
			        .getInstance().getGameResource(GameResourceType.money));
			request.addField(moneyField);
			request.setStateObject(false);
			request.Callback = new Request.Callback() {
				@Override
				public void onResponseReceived(Transaction transaction) {
					Response response = transaction.response();
					Field responseCode = response
					        .getField(FieldType.ResponseCode);
					// Response code 0 means success; any other code only toasts and re-enables the
					// button.
					if (responseCode.getByte() == 0) {
						// 刷新成功，先扣除玩家的金币，然后刷新主将。
						GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, cost * (-1));
						// Money is reduced locally without syncing and the change is broadcast,
						// e.g. a cost of 15 takes a balance of 100 down to 85.
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,cost * (-1), 0, 0, 0);
						AndLog.d(TAG, "cost=" + cost);
						// The new general id comes from response field 10; its quality is looked
						// up again and both are stored on the escort player before the refresh
						// event fires.
						mGeneralID = response.getField((byte) 10).getInt();
						AndLog.d(TAG, "mGeneralID=" + mGeneralID);
						mEscortMapPlayer.setZhuJiangID(mGeneralID);

						mGeneralLevel = GameContext
						        .getZhujiangQuality(mGeneralID);
						mEscortMapPlayer.setZhujiangQuality(mGeneralLevel);
						AndLog.d(TAG, "mGeneralLevel=" + mGeneralLevel);
						// The refresh is dispatched on the engine's update thread, so onEvent
						// edits sprites and modifiers from there.
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							@Override
							public void run() {
								GameContext.getGameEventDispatcher()
								        .dispatchEvent(
								                GameEvent.refresh_commission_view_by_change);
							}
						});
						GameContext.toast("更换主将成功！");
					} else {
						GameContext.toast("更换主将失败！");
						AndLog.d(TAG, "更换主将失败！");
						isCanClick = true;
					}

				}

				@Override
				public void onSendFailed(Transaction transaction) {
					GameContext.toast("更换主将失败！");
					AndLog.d(TAG, "更换主将失败！");
					isCanClick = true;
				}
			};

			// A NotConnectedException re-enables the button; a failed send is handled by
			// onSendFailed, which does the same.
			try {
				client.sendRequest(request);
			} catch (LRSGClient.NotConnectedException e) {
				isCanClick = true;
				AndLog.d(TAG, "联网不成");
				e.printStackTrace();
			}
		} else {
			isCanClick = true;
			GameContext.showNetWorkConnectionDialog();
		}
	}
	
	// 请求护送相关
	/**
	 * 护送发出后改变武将当前状态，AssistantEscortState key为武将ID，value为护送状态（1为已护送）
	 */
	public void changeAssistantEscortState() {
		// Marks every current assistant with 1 in the shared escort-state map, which makes
		// getTotalAttackMax leave them out. Does nothing when there is no assistant list.
		if (mCurrentAssistantFigures == null) {
			return;
		}
		AndLog.d(TAG, "mCurrentAssistantFigures.size()="
				+ mCurrentAssistantFigures.size());
		for (int j = 0; j < mCurrentAssistantFigures.size(); j++) {
			AndLog.d(TAG,
					"mCurrentAssistantFigures.getAssistantID()="
							+ mCurrentAssistantFigures.get(j).getAssistantID());
			GameContext.mAssistantEscortState.put(mCurrentAssistantFigures
					.get(j).getAssistantID(), (byte) 1);
		}
	}

	/**
	 * Shows the loading view and sends the start-escort request. It carries the tent id and
	 * general id, one 4-byte id field per current assistant, and a serialized record for each
	 * assistant with state 1 or 2 and quality above 0.
	 */
	private void requestStartEscort(final ArrayList<AssistantFigure> assistantFigures) {
		UiTools.showLoadingView(true);
		LRSGClient client = GameContext.getClient();
		Request request = RequestFactory
		        .createRequest(CommandID.request_start_escort);
		AndLog.d(TAG,
		        "mEscortMapPlayer.getTentID()="
		                + mEscortMapPlayer.getTentID());
		AndLog.d(TAG, "mGeneralID=" + mGeneralID);
		request.addField(new Field((byte) 10, mEscortMapPlayer.getTentID()));

		request.addField(new Field((byte) 11, mGeneralID));
		// Uses mCurrentAssistantNumber and mCurrentAssistantFigures, so the count fixed in the
		// constructor decides how many id fields are sent.
		for (int i = 0; i < mCurrentAssistantNumber; i++) {
			ByteBuffer mBuffer = ByteBuffer.allocate(4);
			AndLog.d(
			        TAG,
			        "AssisstantId="
			                + mCurrentAssistantFigures.get(i).getAssistantID());
			// getBytesFromInt must return at most 4 bytes; ByteBuffer.put throws
			// BufferOverflowException on anything larger.
			mBuffer.put(ArrayUtil.getBytesFromInt(mCurrentAssistantFigures
			        .get(i).getAssistantID()));
			request.addField(new Field((byte) 12, mBuffer.array()));

		}
		// A null list is replaced by an empty one, so no field 80 is added and no exception is
		// thrown.
		for (AssistantFigure assistantFigure : assistantFigures != null ? assistantFigures : new ArrayList<AssistantFigure>()) {
			if (assistantFigure.getState() == 1
			        || assistantFigure.getState() == 2) {
				if (assistantFigure.getQuanlity() > 0) {
					Field field = new Field((byte) 80, GameContext.mLrsgProcedure.getBytesFromAssistant(assistantFigure));
					request.addField(field);
				}

			}
		}
		request.setStateObject(false);
		request.Callback = new Request.Callback() {
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response response = transaction.response();
				Field responseCode = response.getField(FieldType.ResponseCode);
				// Success needs response code 0 and then result byte 1 in field 10; result 0
				// toasts a failure and hides the loading view, and any other result value takes
				// neither branch.
				if (responseCode.getByte() == 0) {
					byte result = response.getField((byte) 10).getByte();
					AndLog.d(TAG, "result=" + result);
					if (result == 1) {
						GameContext.toast("护送队出发了，4小时后即可收获金币哦！");
						// Escort state is recorded in the shared map before the database and UI
						// updates, so later panels exclude these assistants.
						changeAssistantEscortState();
						AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
						
						// 检查任务
			            QuestManager.getInstance().checkQuests(new String[]{"35", "-1"});

						// Applies the same state and quality filter used when building field 80,
						// so exactly the assistants that were sent have their database state set
						// to 0.
						for (AssistantFigure assistantFigure : assistantFigures != null ? assistantFigures : new ArrayList<AssistantFigure>()) {
							if (assistantFigure.getState() == 1
							        || assistantFigure.getState() == 2) {
								if (assistantFigure.getQuanlity() > 0) {
									mAssistantsDatabase.changeAssistantState(
									        assistantFigure, (byte) 0);
								}

							}
						}

						// Closing and broadcasting run on the update thread; the event carries the
						// tent id, general id and assistant count, and the guide is shown
						// afterwards.
						GameContext.getEngine().runOnUpdateThread(new Runnable() {

							@Override
							public void run() {
								UiTools.showLoadingView(false);
								close();
								// 关闭本界面并发出事件，刷新护送界面。
								// 参数为帐篷ID、主将ID、武将数量
								GameContext
								        .getGameEventDispatcher()
								        .dispatchEvent(
								                GameEvent.start_escort_refresh_event,
								                mEscortMapPlayer.getTentID(),mGeneralID, mCurrentAssistantNumber);
						        GuideSystem.getInstance().show();

							}
						});

					} else if (result == 0) {
						// Result 0 means the server refused the escort; the panel stays open so
						// the player can try again.
						UiTools.showLoadingView(false);
						GameContext.toast("请求护送失败！");
					}

				} else {
					UiTools.showLoadingView(false);
					GameContext.toast("请求护送失败！");
					AndLog.d(TAG, "请求护送失败！");
				}
			}

			@Override
			public void onSendFailed(Transaction transaction) {
				GameContext.toast("请求护送失败！");
				UiTools.showLoadingView(false);
				AndLog.d(TAG, "请求护送失败！Failed");
			}
		};

		// Only a NotConnectedException is caught here, and it is logged.
		try {
			client.sendRequest(request);
		} catch (LRSGClient.NotConnectedException e) {
			AndLog.d(TAG, "联网不成");
			e.printStackTrace();
		}
	}
	
}
