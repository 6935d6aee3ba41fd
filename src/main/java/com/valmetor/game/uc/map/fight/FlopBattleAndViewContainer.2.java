package com.valmetor.game.uc.map.fight;

import android.annotation.SuppressLint;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.MonsterPrizeDataTable;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.TouchScreenToCancelView;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import java.util.ArrayList;
import java.util.Random;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

/**
 * Battle screen for the flop-card fight. It holds both sides' army bars, star counts, hero cards
 * and effect layers, and reacts to touches and game events.
 */
public class FlopBattleAndViewContainer extends AndviewContainer implements AndviewContainer.TouchEventListener,
		GameEventListener {
	private static final String[] resultArray = {"zd_win02.png", "zd_win01.png", "zd_lose02.png", "zd_lose01.png"};
	private Sprite[] resultIconSprites;
	
	private Viewport mSelfArmyBarViewport;
	private Viewport mEnemyArmyBarViewport;
	
	private NumberEntity mSelfTotalArmyNumberEntity;
	private NumberEntity mEnemyTotalArmyNumberEntity;
	private NumberEntity mSelfArmyStarCount;
	private NumberEntity mEnemyArmyStarCount;
	
	private int[] anyCnt = new int[5];
	
	@SuppressLint("UseSparseArrays")
	private Sprite vs;
	@SuppressLint("UseSparseArrays")
	private Sprite mLevelNumberBg;
	private Sprite mEntrustBg;
	private Sprite mManualBg;
	private AnimButton mEntrustBtn;			//托管按钮
	private AnimButton mSkipBtn;			//跳过按钮
	private LRSGDialog mEntrustDialog;		//托管提示对话框
	private LRSGDialog mSkipFightDialog;	//跳过按钮引发的对话框
	
	private Sprite mFlopBackGround;
	private Sprite mSelfXGSprite;
	private Sprite mEnemyXGSprite;
	
	private ChangeableText mSelfXianGongText;
	private ChangeableText mEnemyXianGongText;
	private Sprite mRedSelfXG;
	private Sprite mRedEnemyXG;
	
	private Sprite[] selfAttackAdditionShowSprites;
	private Sprite[] enemyAttackAdditionShowSprites;
	private AssistantSkillShow mSelfAssistantSkillShow;
	private AssistantSkillShow mEnemyAssistantSkillShow;
	
	private Random mRandom;
	private Sprite mNormalStartSprite;
	private ChangeableTextureSprite mRobStartSprite;
	
	private Sprite mZaoyuSprite;
	
	private final float mDelayTimeAfterCardOpen = 1.0f;
	
	private final byte STATE_SELECT_TARGET_ENEMY = 1;
	private final byte STATE_SELECT_TARGET_SELF = 2;
	private final byte STATE_NORMAL = 0;
	
	private ArrayList<Boolean> mSelfHeroLived = new ArrayList<Boolean>();
	private ArrayList<Boolean> mEnemyHeroLived = new ArrayList<Boolean>();
	
	private ArrayList<Byte> mSelectedTargets = new ArrayList<Byte>();
	
	/**
	 * Four attribute rows per side, each an empty array until filled.
	 */
	private int[][] mSelfAttributes = new int[4][0];
	private int[][] mEnemyAttributes = new int[4][0];
	
	private final ResourceFacade resource = GameContext.getResourceFacade();
	private FlopCardAndViewContainer[] mCards = new FlopCardAndViewContainer[6];
	private ArrayList<FlopCardAndViewContainer> mFlopcardArray = new ArrayList<FlopCardAndViewContainer>();
	
	private ArrayList<FlopBattleHeroCard> mSelfHeroCards = new ArrayList<FlopBattleHeroCard>();
	private ArrayList<FlopBattleHeroCard> mEnemyHeroCards = new ArrayList<FlopBattleHeroCard>();
	
	private ArrayList<AvatarFigure> mSelfAvatarFigures = new ArrayList<AvatarFigure>(5);
	private ArrayList<AvatarFigure> mEnemyAvatarFigures = new ArrayList<AvatarFigure>(5);
	
	private AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
	private SkillAndPropTable mSkillAndPropTable = GameContext.getConfigTableFacade().SkillAndPropTable;
	private MonsterPrizeDataTable mPrizeTable = GameContext.getConfigTableFacade().MonsterPrizeDataTable;
	
	/**
	 * DAMAGE_Y = 365 − 135 = 230.
	 */
	private final int DAMAGE_Y = 365 - 135;
	private final float groundClashOffY = 38.0f;
	private final float SPEED_HORI = 0.5f;
	private AndviewContainer middleLayerContainer,atkCtn,defCtn,highLayerContainer;
	private int mSelfMaxArmy=0,mSelfTotalArmy=0,mSelfCurrentMaxArmy=0;
	private byte skillType = 0;
	private byte mState = STATE_NORMAL;
	
	private int mSkillAssistantIndex = 0;
	
	private int mEnemyTotalArmy=0,mEnemyMaxArmy=0;
	private int mSelfStarCount;
	private int mEnemyStarCount;
	private int starCost = 0;
	
	private long mLastTouchTime = System.currentTimeMillis();
	private boolean mIfShouldCountTime = true;
	
	private boolean isAnimating = false;
	
	//战斗结束tag
	private boolean isRoundOver=false,isRoundOver1=false;
	
	private Sprite[] bleedSprites,dustSprites,groundClashSprites;
	
	private boolean releaseSkillHint = false;
	private boolean isDoingSkip = false;
	private AndviewContainer firstBattleHintView;
	
	private int mEntrustOpenLevel = 20;
	private int openCardsNum = 0;
	private boolean allFlopCardCanTouch = false;
	private int lastClickedCardId = 0;
	private int lastClickHeroIndex = 0;
	private boolean ourHeroReleaseSkillReady = false;
	private long mRoundStartAniMaskButtonLastTimeClicked = System.currentTimeMillis();
	
	int[] enemySkillHarmNums = new int[5];
	int[] enemySkillTypes = new int[5];
	int[] selfSkillHarmNums = new int[5];
	int[] selfSkillTypes = new int[5];
	
	private boolean touchAreaInited = false;
	
	byte mLastSelfIndex = 0;
	byte mLastEnemyIndex = 0;
	byte mLastSelfIndex01 = 0;
	byte mLastEnemyIndex01 = 0;
	
	private TouchScreenToCancelView mLongTimeNoTouchPrompt;
	/**
	 * The constructor builds the whole screen. Attach order sets draw order, so moving an
	 * attachChild call changes what covers what.
	 */
	private FlopBattleAndViewContainer() {
		super(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
	
		GameContext.getGameEventDispatcher().registerListener(this);
		
		mRandom = new Random();
		
		// The start banner and encounter sprite are built at x = -400, to the left of the visible
		// area. They are not attached here.
		mNormalStartSprite = new Sprite(-400, 178, resource.getTextureRegion("zd_start.png"));
		mRobStartSprite = new ChangeableTextureSprite();
		
		mZaoyuSprite = new Sprite(-400, 178, resource.getTextureRegion("zaoyu.png"));
		
		initBackGround();
		
		// One icon slot for each result image, in the order of resultArray.
		resultIconSprites = new Sprite[resultArray.length];
		
		AndviewContainer mSelfBackgroundCountBar = UiTools.getThreePartsAndviewContainer(220.0f, 30.0f, "exp_bg.png", "exp_bg_x.png");
		mSelfBackgroundCountBar.setPosition(126.0f, 14.0f);
		this.attachChild(mSelfBackgroundCountBar);
		AndviewContainer mSelfArmyCountBar = UiTools.getThreePartsAndviewContainer(212.0f, 22.0f, "gfx/ui/yellowbar.png", "gfx/ui/yellowbar_x.png");
		// The self army bar is wrapped in a viewport at full width. Narrowing the viewport hides
		// the right end of the yellow bar.
		mSelfArmyBarViewport = new Viewport(mSelfArmyCountBar.getWidth(), mSelfArmyCountBar.getHeight(), mSelfArmyCountBar, false);
		mSelfArmyBarViewport.setPosition(130.0f, 18.0f);
		mSelfArmyBarViewport.setWidth(mSelfArmyBarViewport.getWidth());
		this.attachChild(mSelfArmyBarViewport);
		
		AndviewContainer mEmenyBackgroundCountBar = UiTools.getThreePartsAndviewContainer(220.0f, 30.0f, "exp_bg.png", "exp_bg_x.png");
		mEmenyBackgroundCountBar.setPosition(454.0f, 13.0f);
		this.attachChild(mEmenyBackgroundCountBar);
		// The enemy yellow bar is drawn whole. A copy of the background inside
		// mEnemyArmyBarViewport is drawn over it.
		AndviewContainer mEnemyArmyCountBar = UiTools.getThreePartsAndviewContainer(212.0f, 22.0f, "gfx/ui/yellowbar.png", "gfx/ui/yellowbar_x.png");
		mEnemyArmyCountBar.setPosition(458.0f, 17.0f);
		this.attachChild(mEnemyArmyCountBar);
		AndviewContainer enemyArmyBg = UiTools.getThreePartsAndviewContainer(220.0f, 30.0f, "exp_bg.png", "exp_bg_x.png");
		mEnemyArmyBarViewport = new Viewport(enemyArmyBg.getWidth(), enemyArmyBg.getHeight(), enemyArmyBg, false);
		mEnemyArmyBarViewport.setPosition(454.0f, 13.0f);
		// The covering viewport starts at width 0, so the enemy bar first appears full. Widening
		// the viewport covers more of the yellow bar.
		mEnemyArmyBarViewport.setWidth(0.0f);
		this.attachChild(mEnemyArmyBarViewport);
		
		
		TextureRegion mSelfItemHead = resource.getTextureRegion("gfx/ui/tb057.png");
		mSelfItemHead.setFlippedHorizontal(true);
		Sprite headSprite1 = new Sprite(121, 9, 38, 38, mSelfItemHead);
		this.attachChild(headSprite1);
		
		Sprite headSprite2 = new Sprite(642, 9, 38, 38, resource.getTextureRegion("gfx/ui/tb057.png"));
		this.attachChild(headSprite2);
		
		mSelfTotalArmyNumberEntity = new NumberEntity(NumberEntity.Color.blue, 0, false);
		mSelfTotalArmyNumberEntity.setScale(0.5f);
		this.attachChild(mSelfTotalArmyNumberEntity);
		
		mEnemyTotalArmyNumberEntity = new NumberEntity(NumberEntity.Color.blue, 0, false);
		mEnemyTotalArmyNumberEntity.setScale(0.5f);
		this.attachChild(mEnemyTotalArmyNumberEntity);
		
		
		mSelfStarCount = 5;
		mSelfArmyStarCount = new NumberEntity(NumberEntity.Color.pink, mSelfStarCount, false);
		mSelfArmyStarCount.setPosition(159, 88);
		this.attachChild(mSelfArmyStarCount);

		mEnemyStarCount = 5;
		mEnemyArmyStarCount = new NumberEntity(NumberEntity.Color.pink, mEnemyStarCount, false);
		// The enemy star count is right-aligned at x = 643 using its own width, so wider numbers
		// grow to the left.
		mEnemyArmyStarCount.setPosition(643 - mEnemyArmyStarCount.getWidth(), 88);
		this.attachChild(mEnemyArmyStarCount);

		Sprite leftStarSprite = new Sprite(124, 87, 31, 30, resource.getTextureRegion("gfx/ui/tb052.png"));
		this.attachChild(leftStarSprite);
		
		Sprite rightStarSprite = new Sprite(647, 87, 31, 30, resource.getTextureRegion("gfx/ui/tb052.png"));
		this.attachChild(rightStarSprite);
		
		vs = new Sprite(357, 8, 84, 43, resource.getTextureRegion("gfx/ui/vs.png"));
		this.attachChild(vs);
		
		
		mLevelNumberBg = new Sprite(296, 47, resource.getTextureRegion("zhandou.png"));
		
		mEntrustBg = new Sprite(0, 0, resource.getTextureRegion("tuoguan.png"));
		mManualBg = new Sprite(0, 0, resource.getTextureRegion("shoudong.png"));
		// The entrust button's touch area is 15 px wider and taller than its image.
		mEntrustBtn = new AnimButton(mEntrustBg.getWidth() + 15, mEntrustBg.getHeight() + 15){
			@Override
			protected void onClick(AndButton3 andButton3) {
				//点托管按钮时移除首场战斗的引导提示
				GuideSystem.getInstance().show();
				if (firstBattleHintView != null) {
					// The detach is posted to the engine's runnable dispatcher so the scene graph
					// changes on the engine thread and not inside the touch callback.
					GameContext.getEngineRunnableDispatcher().post(new Runnable() {
						@Override
						public void run() {
							firstBattleHintView.detachSelf();
						}
					});
				}
				// Clicks are taken while entrusted, or while no animation runs. So switching
				// entrust off is always allowed, but switching it on waits until the current
				// animation ends.
				if(AISystem.getInstance().isEntrusted() || !isAnimating){
					if(AISystem.getInstance().isEntrusted()){
						// Leaving entrust mode is free only at level 20 or above with accumulated
						// charge of at least 20. Below level 20 it is also free. Level 20 or above
						// with less charge opens the paid dialog.
						if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)>= mEntrustOpenLevel
								&& GameContext.mAccumualteChargeNum>=20){
							AISystem.getInstance().setEntrusted(false);
							mEntrustBtn.setNormalBg(mEntrustBg);
						}else{
							String title = International.getString(R.string.fight_entrust_dialog_title);
							AndviewContainer mContent = new AndviewContainer(433, 289);
							if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < mEntrustOpenLevel){
								AISystem.getInstance().setEntrusted(false);
								mEntrustBtn.setNormalBg(mEntrustBg);
							}else{
								Text mText1 = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.fight_entrust_dialog_gold_text1));
								// The gold price is level × 50, so a level 30 player sees 1500.
								// This must match the price charged in onOkClicked.
								NumberEntity mGoldEntity = new NumberEntity(NumberEntity.Color.orange, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) * 50, false);
								Sprite mGoldSprite = new Sprite(0, 0, resource.getTextureRegion("tb036.png"));
								Text mRechargeText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.fight_entrust_dialog_gold_recharge));
								
								// The row of text, number and icon is centred on x = 216, about
								// half of the 433-wide content. The pieces then follow each other
								// left to right, and the icon is raised 10 px.
								mText1.setPosition(216 - (mText1.getWidth() + mGoldEntity.getWidth() + mGoldSprite.getWidth()) / 2, 90);
								mGoldEntity.setPosition(mText1.getX() + mText1.getWidth(), mText1.getY());
								mGoldSprite.setPosition(mGoldEntity.getX() + mGoldEntity.getWidth(), mText1.getY() - 10);
								mRechargeText.setPosition(216 - mRechargeText.getWidth() / 2, 130);
								mContent.attachChild(mText1);
								mContent.attachChild(mGoldEntity);
								mContent.attachChild(mGoldSprite);
								mContent.attachChild(mRechargeText);
								
								mEntrustDialog = new LRSGDialog(title, mContent, International.getString(R.string.fight_skip_fight_dialog_start_entrust), International.getString(R.string.fight_elevate_vip), true);
								mEntrustDialog.setListener(new LRSGDialog.DialogListener() {
									
									@Override
									public void onOkClicked() {
										// The level is checked again because it may have changed
										// while the dialog was open. Only players at or above the
										// entrust level pay.
										if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= mEntrustOpenLevel){
											int entrustCost = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) * 50;
											long currentGold = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
											// With too little gold the method returns early, so
											// entrust stays on and no gold is taken.
											if (currentGold < entrustCost) {
												GameContext.toast(International.getString(R.string.gold_not_enough));
												return;
											} else {
												// Gold is deducted before the update event is sent,
												// so listeners read the new balance.
												GameResourceProxy.getInstance().offset(GameResourceType.gold, -entrustCost);
												GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
											}
										}
										AISystem.getInstance().setEntrusted(false);
										mEntrustBtn.setNormalBg(mEntrustBg);
									}
									
									@Override
									public void onOkClicked1()
									{
										super.onOkClicked1();
										GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
										mGameResourceInfo.show();
									}

									@Override
									public void onDismissed2()
									{
										super.onDismissed();
									}
								});
								mEntrustDialog.show();
							}
						}
						
					}else{
						showLongTimeNoTouchPrompt(false);
						if(isAnimating){
							AISystem.getInstance().setEntrusted(true);
							mEntrustBtn.setNormalBg(mManualBg);
						}else{
							// Entrust is not started while a skip is being processed.
							if(!isDoingSkip){
								AISystem.getInstance().setEntrusted(true);
								AISystem.getInstance().onStartEntrusted();
								mEntrustBtn.setNormalBg(mManualBg);
							}
						}
					}
				}
			}
		};
		mEntrustBtn.setNormalBg(mEntrustBg);
		mEntrustBtn.setPosition(mLevelNumberBg.getX() + 15, mLevelNumberBg.getY() + 15);
		
		//"跳过按钮"那张图的宽和高,  点击区域比那张图的宽和高多出5个像素
		Sprite mSkipBg = new Sprite(0, 0, resource.getTextureRegion("tianguo.png"));
		mSkipBtn = new AnimButton(mSkipBg.getWidth() + 10, mSkipBg.getHeight() + 10){
			@Override
			protected void onClick(AndButton3 andButton3) {
				// isDoingSkip blocks a second skip while one is in progress. It also stops entrust
				// from starting. After consumeMoney it stays set.
				if(!isDoingSkip){
					AndLog.d("FlopBattleAndViewContainer", "AccumulateNum:" + GameContext.mAccumualteChargeNum);
					//累积充值达到50时直接跳过战斗，否则弹出付费跳过的对话框
					if(GameContext.mAccumualteChargeNum >= 50){
						// The loading view is shown before calculating the result so the screen
						// does not look frozen meanwhile.
						UiTools.showLoadingView(true);
						calcFightResult();
					}else{
						String title = International.getString(R.string.fight_skip_fight_dialog_title);
						AndviewContainer mContent = new AndviewContainer(433, 289);
						
						Text mText1 = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.fight_skip_fight_dialog_text1));
						NumberEntity mMoneyEntity = new NumberEntity(NumberEntity.Color.green, PriceManager.getInstance().getSkipFightCost(), false);
						Sprite mMoneySprite = new Sprite(0, 0, resource.getTextureRegion("tb047.png"));
						Text mRechargeText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.fight_skip_fight_dialog_recharge));
						
						mText1.setPosition(216 - (mText1.getWidth() + mMoneyEntity.getWidth() + mMoneySprite.getWidth()) / 2, 90);
						mMoneyEntity.setPosition(mText1.getX() + mText1.getWidth(), mText1.getY());
						mMoneySprite.setPosition(mMoneyEntity.getX() + mMoneyEntity.getWidth(), mText1.getY() - 10);
						mRechargeText.setPosition(216 - mRechargeText.getWidth() / 2, 130);
						mContent.attachChild(mText1);
						mContent.attachChild(mMoneyEntity);
						mContent.attachChild(mMoneySprite);
						mContent.attachChild(mRechargeText);
						
						mSkipFightDialog = new LRSGDialog(title, mContent, International.getString(R.string.fight_skip_fight_dialog_title), International.getString(R.string.fight_elevate_vip), true);
						mSkipFightDialog.setListener(new LRSGDialog.DialogListener() {
							
							@Override
							public void onOkClicked() {
								// The flag is set before the balance check. It is cleared again
								// only when money is short, so a failed purchase does not block
								// later skips.
								isDoingSkip = true;
								int cost = PriceManager.getInstance().getSkipFightCost();
								long currentMoney = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
								if (currentMoney < cost) {
									GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
									mGameResourceInfo.show();
									isDoingSkip = false;
								} else {
									consumeMoney(cost);
								}
							}
							
							@Override
							public void onOkClicked1()
							{
								super.onOkClicked1();
								GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
								mGameResourceInfo.show();
							}

							@Override
							public void onDismissed2()
							{
								super.onDismissed();
							}
						});
						mSkipFightDialog.show();
					}
				}
			}
		};
		mSkipBtn.setNormalBg(mSkipBg);
		// The skip button is right-aligned inside the level background with a 10 px margin. The
		// entrust button sits 15 px in from the left of the same background.
		mSkipBtn.setPosition(mLevelNumberBg.getX() + mLevelNumberBg.getWidth() - 10 - mSkipBtn.getWidth(), mLevelNumberBg.getY() + 15);
		
		// Players at level 20 or below get a pulsing skip button. It scales 0.9 → 1.2 → 0.9 in a
		// 0.4 s loop.
		if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) <= 20) {
			LoopEntityModifier loopModifier = new LoopEntityModifier(new SequenceEntityModifier(
					new ScaleModifier(0.2f, 0.9f, 1.2f),
					new ScaleModifier(0.2f, 1.2f, 0.9f)));
			mSkipBtn.registerEntityModifier(loopModifier);
		}
		
		// Scaling around the button's centre keeps the pulse from drifting toward a corner.
		mSkipBtn.setScaleCenter(mSkipBtn.getWidth() / 2, mSkipBtn.getHeight() / 2);
		this.attachChild(mLevelNumberBg);
		this.attachChild(mEntrustBtn);
		registerTouchArea(mEntrustBtn);
		this.attachChild(mSkipBtn);//添加跳过按钮
		registerTouchArea(mSkipBtn);
		
		mFlopBackGround = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("fightscene_bk.png"));
		mFlopBackGround.setPosition(108, 120);
		this.attachChild(mFlopBackGround);
		
		TextureRegion mXGRegion = GameContext.getResourceFacade().getTextureRegion("mr02.png");
		mSelfXGSprite = new Sprite(108, 434, mXGRegion);
		mEnemyXGSprite = new Sprite(653, 434, mXGRegion);
		this.attachChild(mSelfXGSprite);
		this.attachChild(mEnemyXGSprite);
		
		mSelfXianGongText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "", 20);
		mEnemyXianGongText = new ChangeableText(0, 0, ResourceFacade.font_white_22, "", 20);
		this.attachChild(mSelfXianGongText);
		this.attachChild(mEnemyXianGongText);
		
		TextureRegion mRedXGRegion = GameContext.getResourceFacade().getTextureRegion("mr15.png");
		mRedSelfXG = new Sprite(212, 89, mRedXGRegion);
		mRedEnemyXG = new Sprite(526, 89, mRedXGRegion);
		this.attachChild(mRedSelfXG);
		this.attachChild(mRedEnemyXG);
		
		// The self and enemy addition arrays share images only at indices 0–3. From index 4 on
		// they differ, so the same index does not mean the same image on both sides.
		String[] selfPngs = new String[] {"zd_100.png", "zd_110.png", "zd_120.png", "zd_max.png", "zd_good.png", "zd_great.png", "zd_perfect.png", "zd_bingo.png"};
		selfAttackAdditionShowSprites = new Sprite[selfPngs.length];
		for (int i=0; i<selfPngs.length; ++i) {
			selfAttackAdditionShowSprites[i] = new Sprite(0, 0, resource.getTextureRegion(selfPngs[i]));
			selfAttackAdditionShowSprites[i].setVisible(false);
			this.attachChild(selfAttackAdditionShowSprites[i]);
		}
		
		String[] enemyPngs = new String[] {"zd_100.png", "zd_110.png", "zd_120.png", "zd_max.png", "zd_bingo.png"};
		enemyAttackAdditionShowSprites = new Sprite[enemyPngs.length];
		for (int i=0; i<enemyPngs.length; ++i) {
			enemyAttackAdditionShowSprites[i] = new Sprite(0, 0, resource.getTextureRegion(enemyPngs[i]));
			enemyAttackAdditionShowSprites[i].setVisible(false);
			this.attachChild(enemyAttackAdditionShowSprites[i]);
		}
		// Only the last enemy sprite gets a fixed position here. The others stay at (0, 0).
		enemyAttackAdditionShowSprites[enemyPngs.length - 1].setPosition(515, 54);
		
		//初始化战斗助力技能显示面板
		mSelfAssistantSkillShow = new AssistantSkillShow(true, true, false);
		mSelfAssistantSkillShow.setButtonsListener(new SkillInfoShowInFightView.SkillInfoViewListener() {

			@Override
			public void onReturnClicked() {
				skillShowViewCloseButtonClicked();
			}

			@Override
			public void onOkClicked() {
				skillShowViewOkButtonClicked();
			}
		});
		this.attachChild(mSelfAssistantSkillShow);
		mEnemyAssistantSkillShow = new AssistantSkillShow(false, true, false);
		this.attachChild(mEnemyAssistantSkillShow);
		
		// Children draw in attach order. The middle layer, attackers, defenders and effects are
		// attached in that order, so each layer draws over the ones before it.
		middleLayerContainer = new AndviewContainer(800, 480);
		this.attachChild(middleLayerContainer);
		//attacker's container
		atkCtn= new AndviewContainer(800, 480);
		this.attachChild(atkCtn);
		//defenders's container
		defCtn = new AndviewContainer(800, 480);
		this.attachChild(defCtn);
		//layer for effects
		highLayerContainer = new AndviewContainer(800, 480);
		this.attachChild(highLayerContainer);
		
		// Texture names are numbered from 1, so file i goes into slot i − 1.
		bleedSprites = new Sprite[4];
		for(int i=1;i<=bleedSprites.length;i++){
			bleedSprites[i-1] = new Sprite(0, 0, resource.getTextureRegion("zd_bleed"+i+".png"));
			bleedSprites[i-1].setVisible(false);
			highLayerContainer.attachChild(bleedSprites[i-1]);
		}
		dustSprites = new Sprite[3];
		for(int i=1;i<=dustSprites.length;i++){
			dustSprites[i-1] = new Sprite(0, 0, resource.getTextureRegion("zd_dust"+i+".png"));
			dustSprites[i-1].setVisible(false);
			highLayerContainer.attachChild(dustSprites[i-1]);
		}
		// The later dust frames shrink by a factor of 0.8 each step: 1, 0.8 and 0.64.
		dustSprites[1].setScale(0.8f);
		dustSprites[2].setScale(0.64f);
		groundClashSprites = new Sprite[3];
		for(int i=1;i<=groundClashSprites.length;i++){
			groundClashSprites[i-1] = new Sprite(0, 0, resource.getTextureRegion("zd_ground_clash"+i+".png"));
			groundClashSprites[i-1].setVisible(false);
			highLayerContainer.attachChild(groundClashSprites[i-1]);
		}
		
		// The idle-touch prompt stays hidden until showLongTimeNoTouchPrompt makes it visible.
		mLongTimeNoTouchPrompt = FightUtiles.createLongTimeNoTouchPrompt();
		mLongTimeNoTouchPrompt.setPosition(115.0f, 260.0f);
		mLongTimeNoTouchPrompt.setVisible(false);
		this.attachChild(mLongTimeNoTouchPrompt);
		// initTouchArea is called last, after every child above has been attached.
		initTouchArea();
	}
}
