/*
 * Drives the equip-strengthening screen: the player picks a main equip and a vice equip from
 * per-slot bag lists (head, body, weapon, horse), sees the projected level, exp gain and gold
 * cost, and then runs a single, one-key or rare-1 synthesis. Selection state lives in mMainEquip,
 * mViceEquip and mTempTabIndex, which ties the selection to the bag tab the main was picked from.
 * sortBagEquips and refeshTabHost rebuild the visible lists after every change. judgeSynthetic and
 * the one-key button check level, vice and gold, then call doSynthetic, doCRareEquipSynthetic or
 * doOneKeySynthetic, which write the equip database, dispatch game events and end in
 * updateSyntheticEquips or displayLevelUp. getSyntheticExpection projects the level and leftover
 * exp by walking mEquipLevelUpTable, and getExpWidth turns exp into the width of the progress-bar
 * viewport.
 */
package com.valmetor.game.uc.item;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.GameScene;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.EquipLevelUpDialog;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.EquipLevelUpTable;
import com.valmetor.game.uc.persistance.PriceData;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulSigns;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.LRSGRichText;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * 装备强化
 */
public class EquipSyntheticScene extends GameScene implements GameEventListener {
	private static final String TAG = "EquipSyntheticScene";
	
	private AndviewContainer mBackgroundSprite; // 背景
	private AnimButton mBagAndStore; // 背包和商店的按钮
	private Scene mBackScene;
	
	/**
	 * Label centred on the second blank card. createMainEquip rewrites it when a rare-1 main is
	 * picked, and that main thumbnail's click listener rewrites it again before deselecting.
	 */
	private ChangeableText chooseConsumingEquipText;
	
	private Sprite mOpenBag, mGoStore; // 打开背包，打开商店
	private Sprite mBagIcon; // 打开背包的按钮上的图标
	private Sprite mStoreIcon; // 商店的按钮上的图标
	
	//实际用来计算数字的变量
	private int cost; // 计算要花费多少的金币
	
	//强化功能的变量
	private EquippedThumbnails mMainEquip;
	/**
	 * Selected main and vice thumbnails, drawn at MAIN_EQUIP_POS and VICE_EQUIP_POS. Each is a new
	 * EquippedThumbnails wrapping the same Equip as the bag entry, so the bag entry stays in its
	 * list and only carries a flag from mFlags; null means that slot is empty.
	 */
	private EquippedThumbnails mViceEquip;
	
	
	/**
	 * Both buttons start with the jm_button background; createMainEquip and createViceEquip swap
	 * in graybutton when the main's level is at or above userLevel, and a rare-1 main grays the
	 * one-key button.
	 */
	private SplashAnimButton syntheticButton;
	private SplashAnimButton oneKeySyntheticButton;
	
	/**
	 * Called from the level-up dialog listener in displayLevelUp. Detaching before attaching again
	 * moves the light to the end of the child list, so it is drawn above everything attached
	 * since, centred on the screen.
	 */
	public void showNeonLight(){
		detachChild(mNeonLight);
		mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2);
		attachChild(mNeonLight);
	}
	
	/**
	 * Counterpart of showNeonLight, run when the level-up dialog closes.
	 */
	public void closeNeonLight(){
		mNeonLight.detachSelf();
	}

	/**
	 * Only one host is visible and registered for touches at a time; the bag/store button and
	 * initThumbnailList swap them.
	 */
	private AndTabHost mBagTabhost, mStoreTabhost; // 装备列表
	private AnimButton mDirectionButtons[] = new AnimButton[2]; // 左右方向键的按钮
	private float[] mTabhostPosition = {55, 260}; // 装备列表位置
	/**
	 * Per direction button: x, y, width, height. Index 0 is the left arrow at x 7, which
	 * createDirectionButtons rotates 180 degrees; index 1 is the right arrow at x 611.
	 */
	private float[][] mDirectionInfo = {{7, 359, 42, 58}, {611, 359, 43, 58}}; // 方向键的位置和形状
	/**
	 * One list per tab, filled by initBagEquips and onEvent: 0 head, 1 body, 2 weapon, 3 horse.
	 * The sort helpers reorder these lists in place and refeshTabHost builds the list views from
	 * them, so a change to a list shows only after a refresh.
	 */
	private ArrayList<EquippedThumbnails>[] mBagEquips = new ArrayList[4]; // 背包中的装备
	/**
	 * Store lists indexed like the tabs; list i holds the goods PriceManager returns for group 9,
	 * subgroup i + 1 in initStoreEquips.
	 */
	private ArrayList<EquippedThumbnails>[] mStoreEquips = new ArrayList[4]; // 商店中的装备
	private ResourceFacade mResource = GameContext.getResourceFacade(); // 资源管理
	
	/**
	 * Flags 0 and 1 mark the main, 2 and 3 the vice. The even flag hangs on the bag thumbnail and
	 * the odd one on the selected thumbnail at the top; since an entity has one parent, each is
	 * detached before being attached elsewhere.
	 */
	private AndviewContainer[] mFlags = new AndviewContainer[4]; // 标志主、副将的旗子
	
	/**
	 * -1 while no main is chosen; otherwise the bag tab the main came from. doThumbnailClick
	 * ignores taps on other tabs while it is set, sortBagEquips pins the selections only on this
	 * tab, and updateSyntheticEquips indexes mBagEquips with it.
	 */
	private int mTempTabIndex = -1; // 暂时的tabIndex，有主、副将是锁定装备列表，表示选择的装备

	private final float[] mBagAndStorePosition = new float[] { 650, 315 }; // 背包和商店的位置

	/**
	 * Toggled by the bag/store button and forced back to true by initThumbnailList; directionClick
	 * reads it to decide which host's list scrolls.
	 */
	private boolean mIsBag; // 当前是否显示背包
		
	private static final float[] EXP_INFO_SIZE = new float[] { 430,  180};
	private static final float[] MAIN_EQUIP_POS = new float[] { 32, 84}; // 主将装备位置
	private static final float[] VICE_EQUIP_POS = new float[] { 192, 84}; // 副将装备位置
	/**
	 * Offset of mMiddleBackground, the panel holding the exp bar, the cost line and the level
	 * numbers that createViceEquip adds.
	 */
	private static final float[] PROGRESS_PAN_POS = new float[] { 345, 69}; // 进度条盘位置
	/**
	 * Top-left of the exp-bar viewport inside expInfoBackground; the animations also place
	 * exProgressLight from it, 28 px above the bar's growing right edge.
	 */
	private static final float[] EXP_VIEWPORT_POS = new float[] { 40, 70};
	
	public AndviewContainer strengthenEquipCard;
	public AndviewContainer strengthenEquipButton;
	
	//合成动画光效
	private Sprite equipLight;
	/**
	 * Created on first use together with equipLight in the animation methods and reused
	 * afterwards; it is a child of expInfoBackground so it shares the viewport's coordinate frame.
	 */
	private Sprite exProgressLight;
	private LightEffect mNeonLight = new LightEffect(10);
	
	private AndviewContainer mEquipExpSprite;
	/**
	 * Full width of the bar sprite, taken in createExpInfo before the viewport is narrowed;
	 * getExpWidth scales exp against it and clamps to it.
	 */
	private float mEquipExpWidth;//!白色强化条的长度
	/**
	 * mEquipExp and mEquipLevelUpExp are a snapshot written only by setExps; getExpWidth reads
	 * them, so setExps must run for the equip whose bar is being drawn.
	 */
	private int mEquipExp;
	private int mEquipLevelUpExp;
	private AndviewContainer expInfoBackground;
	private Viewport mFusionBarViewport;
	
	/**
	 * The read-out "current% (+add%)" is built from these seven ColorfulSigns placed left to
	 * right; each x is the previous one's x plus its width, so positions are recomputed whenever a
	 * number changes.
	 */
	private ColorfulSigns mCurrentSysthicRateNumber;
	private ColorfulSigns mColorPercentLeft, mColorLeftBrack, mColorPlus, mColorAddRateNumber, mColorPercentRight, mColorRightBrack;
	/**
	 * Level panel numbers, replaced by new entities in createViceEquip and only hidden by
	 * deleteMainEquip and deleteViceEquip.
	 */
	private NumberEntity fromLVNumberEntity;
	private NumberEntity toLVNumberEntity;
	private NumberEntity goldCostNumberEntity;
	private Sprite arrowToMainEquip;
	private Sprite coinSprite;
	private Text levelExpText;
	private Sprite levelSprite;
	private Sprite arraySprite;
	
	/**
	 * Config table read for exp needed per level (getExpVal) and gold cost per synthesis
	 * (getSyntheticCost), both keyed by level and rare.
	 */
	private EquipLevelUpTable mEquipLevelUpTable;
	private AndviewContainer mMiddleBackground;
	
	//以下为一键强化数据
	private ArrayList<Equip> consumeEquips = new ArrayList<Equip>();
	/**
	 * Bar width taken by doOneKeySynthetic before it writes the new level and exp; playSuccAnim2
	 * animates from this value.
	 */
	private float originExpWidth = 0;
	/**
	 * Read once in the constructor from the avatar's level attribute and not reassigned in this
	 * class; equips at or above it cannot be strengthened here.
	 */
	private int userLevel;// 主将等级

	/**
	 * Build order matters. initEquips fills the lists before createTabHost hands them to the
	 * adapters, createTabHost runs before createDirectionButtons registers both hosts for touches,
	 * and createsyntheticButton runs before createOneKeySyntheticButton, which places itself from
	 * syntheticButton's width. Registering as listener first means onEvent may run as soon as any
	 * event is dispatched.
	 */
	public EquipSyntheticScene() {
		super();
		GameContext.getGameEventDispatcher().registerListener(this);
		mIsBag = true;
		mEquipLevelUpTable = GameContext.getConfigTableFacade().EquipLevelUpTable;
		initBackground(); // 初始化背景
				
		mMiddleBackground = UiTools.getEquipSyntheticInfo();
		// createExpInfo also sets mEquipExpWidth and the viewport, which later methods depend on,
		// so it runs before any selection can happen.
		mMiddleBackground.attachChild(createExpInfo());	// 装备信息的界面
		mMiddleBackground.setPosition(PROGRESS_PAN_POS[0], PROGRESS_PAN_POS[1]);
		
		attachChild(mBackgroundSprite);
		attachChild(mMiddleBackground);
		
		// 初始化装备
		userLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
		
		initEquips();
		createFlags(); // 主、副将标记
		createTabHost(); // 标签
		createDirectionButtons(); // 左右方向键
		createBagAndStoreButton(); // 背包和商店按钮
		createsyntheticButton();
		createOneKeySyntheticButton();
		initColorfulNumber();
	}
	
	// 设置back的背景
	public void setBackScene(Scene backScene) {
		// Target of the close button and of onEvent's scene switch; when null both fall back to
		// GameContext.mHomeScene.
		mBackScene = backScene;
	}
	
	/**
	 * Resets the list area: in store mode it performs the same host swap as the bag/store button
	 * and selects tab 0; in bag mode it selects tab 0 only when another tab is current. Afterwards
	 * all eight list views are scrolled back to x 0.
	 */
	public void initThumbnailList(){
		
		if(mIsBag == false){ // 当前显示商店时切回背包
			
			mBagAndStore.setContent(mGoStore); // 设置button
			mStoreTabhost.setVisible(false); // 设置可见性
			mBagTabhost.setVisible(true);
			unregisterTouchArea(mStoreTabhost); // 设置是否有效
			registerTouchArea(mBagTabhost);
			mBagTabhost.setSelected(0);
			mIsBag = true;
		}
		else
		{
			if(mBagTabhost.getCurrentIndex()!=0){
				mBagTabhost.setSelected(0);
			}
			
		}		
		
		// 装备列表归零		
			((AndListView) (mBagTabhost.getTabHostAdapter().getContent(0))).setX(0);
			((AndListView) (mBagTabhost.getTabHostAdapter().getContent(1))).setX(0);
			((AndListView) (mBagTabhost.getTabHostAdapter().getContent(2))).setX(0);
			((AndListView) (mBagTabhost.getTabHostAdapter().getContent(3))).setX(0);	
		
			((AndListView) (mStoreTabhost.getTabHostAdapter().getContent(0))).setX(0);
			((AndListView) (mStoreTabhost.getTabHostAdapter().getContent(1))).setX(0);
			((AndListView) (mStoreTabhost.getTabHostAdapter().getContent(2))).setX(0);
			((AndListView) (mStoreTabhost.getTabHostAdapter().getContent(3))).setX(0);
	}
		
	/**
	 * Seven signs share one texture prefix. Each static ColorfulSigns setter is called just before
	 * the instance that follows it is built; all but the first start at (0, 0), and
	 * createMainEquip and createViceEquip position and show them.
	 */
	private void initColorfulNumber(){
		mCurrentSysthicRateNumber = new ColorfulSigns("jm_equipmentlv_");
		// The only fixed position in the read-out; every other sign is placed relative to this
		// one.
		mCurrentSysthicRateNumber.setPosition(508, 144);
		mCurrentSysthicRateNumber.setVisible(false);
		this.attachChild(mCurrentSysthicRateNumber);
		
		ColorfulSigns.setIfShowPercent(true);
		mColorPercentLeft = new ColorfulSigns("jm_equipmentlv_");
		mColorPercentLeft.setPosition(0, 0);
		mColorPercentLeft.setVisible(false);
		this.attachChild(mColorPercentLeft);
		
		ColorfulSigns.setIfShowLeftBracket(true);
		mColorLeftBrack = new ColorfulSigns("jm_equipmentlv_");
		mColorLeftBrack.setPosition(0, 0);
		mColorLeftBrack.setVisible(false);
		this.attachChild(mColorLeftBrack);
		
		ColorfulSigns.setIfShowPlus(true);
		mColorPlus = new ColorfulSigns("jm_equipmentlv_");
		mColorPlus.setPosition(0, 0);
		mColorPlus.setVisible(false);
		this.attachChild(mColorPlus);
	
		mColorAddRateNumber = new ColorfulSigns("jm_equipmentlv_");
		mColorAddRateNumber.setPosition(0, 0);
		mColorAddRateNumber.setVisible(false);
		this.attachChild(mColorAddRateNumber);
		
		ColorfulSigns.setIfShowPercent(true);
		mColorPercentRight = new ColorfulSigns("jm_equipmentlv_");
		mColorPercentRight.setPosition(0, 0);
		mColorPercentRight.setVisible(false);
		this.attachChild(mColorPercentRight);
		
		ColorfulSigns.setIfShowRightBracket(true);
		mColorRightBrack = new ColorfulSigns("jm_equipmentlv_");
		mColorRightBrack.setPosition(0, 0);
		mColorRightBrack.setVisible(false);
		this.attachChild(mColorRightBrack);
		
	}
	
	/**
	 * 创建装备界面的背景以及一些小标识
	 */
	private void initBackground() {
		// Two blank cards mark the main and vice slots under the selected thumbnails, with the
		// main/vice marker sprites drawn over them.
		mBackgroundSprite = UiTools.getEquipSynthetizeBg();
		Sprite emptyCard1 = new Sprite(25,77,149,168,mResource.getTextureRegion("blankcard.png"));
		Sprite emptyCard2 = new Sprite(185,77,149,168,mResource.getTextureRegion("blankcard.png"));
		
		Text chooseStrengtheningEquipText = new Text(0,0,ResourceFacade.font_white_22,International.getString(R.string.choose_the_strengthening_equip));
		chooseConsumingEquipText = new ChangeableText(0,0,ResourceFacade.font_white_22,International.getString(R.string.choose_the_consuming_equip));
		// The prompt is a child of the card, so centring uses the card's own size: for a 149-wide
		// card and a 100-wide text, x = 74.5 - 50 = 24.5.
		chooseConsumingEquipText.setPosition(emptyCard2.getWidth()/2-chooseConsumingEquipText.getWidth()/2, emptyCard2.getHeight()/2-chooseConsumingEquipText.getHeight()/2);
		chooseStrengtheningEquipText.setPosition(emptyCard1.getWidth()/2-chooseStrengtheningEquipText.getWidth()/2, emptyCard1.getHeight()/2-chooseStrengtheningEquipText.getHeight()/2);
		emptyCard1.attachChild(chooseStrengtheningEquipText);
		emptyCard2.attachChild(chooseConsumingEquipText);
		
		// Scaled about its top-left corner, so the arrow keeps its anchor at (170, 146) while
		// shrinking to 80 %.
		arrowToMainEquip = new Sprite(170,146,mResource.getTextureRegion("jm_arrow1.png"));
		arrowToMainEquip.setScaleCenter(0, 0);
		arrowToMainEquip.setScale(0.8f);
		
		mBackgroundSprite.attachChild(emptyCard1);
		mBackgroundSprite.attachChild(emptyCard2);
		mBackgroundSprite.attachChild(arrowToMainEquip);
		mBackgroundSprite.attachChild(createCloseButton());
		mBackgroundSprite.attachChild(createTitle());
		
		Sprite mainSpriteText = new Sprite(43, 94, mResource.getTextureRegion("jm_fusion_main.png"));
		Sprite mainSpriteBg = new Sprite(37, 89, mResource.getTextureRegion("markbg.png"));
		Sprite viceSpriteText = new Sprite(203, 94, mResource.getTextureRegion("jm_fusion_sec.png"));
		Sprite viceSpriteBg = new Sprite(197, 89, mResource.getTextureRegion("markbg.png"));
		
		mBackgroundSprite.attachChild(mainSpriteBg);
		mBackgroundSprite.attachChild(viceSpriteBg);
		mBackgroundSprite.attachChild(mainSpriteText);
		mBackgroundSprite.attachChild(viceSpriteText);	
		
		registerTouchArea(mBackgroundSprite);		
	}
	
	private Sprite createTitle(){
		Sprite sprite = new Sprite(0,0,mResource.getTextureRegion("fusion.png"));
		sprite.setPosition(20, 0);
		return sprite;
	}
	/**
	 * 创建关闭按钮，返回上一层
	 */
	private AnimButton createCloseButton() {
		// Leaves the scene first, then clears the selection; deleteMainEquip(true) drops the vice
		// as well when both are set, so the bag lists return to their unlocked state.
		AnimButton closeButton = new AnimButton(55, 54) {
			
			@Override
			protected void onClick(AndButton3 pButton) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				if( mBackScene != null )
					GameContext.setCurrentScene(mBackScene);
				else
					GameContext.setCurrentScene(GameContext.mHomeScene);
				if (mMainEquip != null && mViceEquip != null) {
					deleteMainEquip(true);
				} else if (mMainEquip != null) {
					deleteMainEquip(false);
				}
			}
		};
		
		closeButton.setNormalBg(new Sprite(0, 0, mResource
				.getTextureRegion("jm_close.png")));
		closeButton.setPosition(739, 6);
		registerTouchArea(closeButton);
		return closeButton;
	}
	
	/**
	 * 创建强化按钮
	 */
	private void createsyntheticButton() {
		// Tapping runs judgeSynthetic, which performs all checks; the button's gray look does not
		// block the tap.
		syntheticButton = new SplashAnimButton(127,50) {

			@Override
			protected void onClick(AndButton3 pAndButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLICK_SYNTHETIC_BUTTON);
				judgeSynthetic();
				
			}
		};
		
		syntheticButton.setNormalBg(new Sprite(0, 0,mResource
				.getTextureRegion("jm_button.png")));
		syntheticButton.setContent(new Text(0, 0,
				ResourceFacade.font_white_22,
				International.getString(R.string.do_synthetic)));
		syntheticButton.setPosition(648, 255);
		registerTouchArea(syntheticButton);
		this.attachChild(syntheticButton);
	}
	
	private void createOneKeySyntheticButton() {
		oneKeySyntheticButton = new SplashAnimButton(127,50) {

			@Override
			protected void onClick(AndButton3 pAndButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLICK_SYNTHETIC_BUTTON);				
				// C牌 做特殊处理，不能够自动升级
				if (mMainEquip != null && mMainEquip.getEquip().getRare() == 1){
					GameContext.toast("C装备不可一键强化");
				}
				else if (mMainEquip == null) {
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast(International.getString(R.string.synthetic_no_main_equip));
					
				} else if (mMainEquip.getEquip().getLevel() >= userLevel) {
					GameContext.toast(International.getString(R.string.equip_level_max));
					
				} else {
					
					//一键强化必须存在C或B装备
					int goldCost = getGoldCost();
					// One-key needs at least one other rare-1 or rare-2 candidate; the checks
					// below then mirror judgeSynthetic's vice, equip-target and gold checks.
					boolean isCanSynthetic = false;
					ArrayList<EquippedThumbnails> equippedThumbnails = mBagEquips[mBagTabhost.getCurrentIndex()];
					// sortEquips ranks best first, so reversing yields the lowest-ranked entries
					// first: user id 10000 entries, lowest rare first. This reorders the live bag
					// list without rebuilding the list view.
					sortEquips(equippedThumbnails,0);
					Collections.reverse(equippedThumbnails);
					// Entries are checked in order. One with rare below 3, user id 10000 and not
					// the main passes the check; one with rare 3 or more ends the loop.
					for (EquippedThumbnails equippedThumbnail:equippedThumbnails){
						// Example: reversed list [M(rare 1), A(rare 2), B(rare 3)] with M the
						// main: M is skipped as the main, A passes. With [B(rare 3), A(rare 2)],
						// the loop ends at B and one-key is refused.
						if(equippedThumbnail.getEquip().getRare()<3 && equippedThumbnail.getEquip().getID()!=mMainEquip.getEquip().getID() && equippedThumbnail.getEquip().getUserId()==10000){
							isCanSynthetic = true;
							break;
						}
						if(equippedThumbnail.getEquip().getRare()>=3) break;
					}
					
					if (isCanSynthetic == true){
						// A vice must already be chosen even though doOneKeySynthetic picks its
						// own equips; without one the no-vice dialog offers a candidate.
						if (mViceEquip == null) { // 没有副将
							createNoViceEquipDialog();
						} 
						else if (mViceEquip.getEquip().getEquipTarget() != null) {
							showEquipDialog(R.string.synthetic, new LRSGDialog.DialogListener(), International.getString(R.string.synthetic_vice_equip_error), null);
						} 
						else if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < goldCost) { // 请求金币
							// cost holds the money price while the quick-buy dialog is open;
							// nothing is shown when GameContext returns no dialog.
							int moneyCost = getMoneyCost();
							cost = moneyCost;
							QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
							if(dialog!=null)
								dialog.show();
						}
						else {
							// 433 x 289 is the dialog body size used by every custom dialog in
							// this class, with the thumbnail on the left and text from x 207.
							AndviewContainer mContent = new AndviewContainer(433, 289);
							Text messageText = new Text(0,0,ResourceFacade.font_brown_24,International.getString(R.string.one_key_synthetic_dialog_content,userLevel));
							messageText.setPosition(207, 67);
							
							
							EquippedThumbnails mainThumbnail = new EquippedThumbnails(mMainEquip.getEquip());							
							mainThumbnail.setPosition(60, 61);
							
							mContent.attachChild(mainThumbnail);
							mContent.attachChild(messageText);

							LRSGDialog dialog = new LRSGDialog(International.getString(R.string.onekey_synthetic), mContent,
									International.getString(R.string.start_synthetic), true);
							dialog.setListener(new LRSGDialog.DialogListener() {

								@Override
								public void onOkClicked() {
									
									GameContext.toast("开始强化");
									// Everything happens inside doOneKeySynthetic once OK is
									// tapped; cancelling leaves the selection untouched.
									doOneKeySynthetic();
									
								}
							});
							dialog.show();						
						}
					}
					else{
						GameContext.toast("无同类1级C、B级装备，无法进行一键强化！");
					}
					
				}

			}
		};
		
		oneKeySyntheticButton.setNormalBg(new Sprite(0, 0,mResource
				.getTextureRegion("jm_button.png")));
		oneKeySyntheticButton.setContent(new Text(0, 0,
				ResourceFacade.font_white_22,
				International.getString(R.string.onekey_synthetic)));
		// Placed left of the synthesis button: if its width is 127, x = 640 - 127 = 513, leaving 8
		// px before the other button at 648.
		oneKeySyntheticButton.setPosition(640-syntheticButton.getWidth(), 255);
		registerTouchArea(oneKeySyntheticButton);
		this.attachChild(oneKeySyntheticButton);
	}
	
	/**
	 *创建装备信息 
	 */
	private AndviewContainer createExpInfo() {
		
		// The panel mMiddleBackground hosts: a viewport clipping the exp bar sprite so that only
		// getExpWidth pixels show, the cost label, and hidden coin, level and arrow sprites that
		// createViceEquip shows.
		expInfoBackground = new AndviewContainer(EXP_INFO_SIZE[0], EXP_INFO_SIZE[1]);
		expInfoBackground.setPosition(0,0);		
		
		AndviewContainer bg1 = UiTools.getRect(358, 40, "blackgray.png",
				"blackgray_x.png", "blackgray_y.png", new float[] { 79,79, 81 });
		bg1.setPosition(EXP_VIEWPORT_POS[0]-4,EXP_VIEWPORT_POS[1]-4);
		expInfoBackground.attachChild(bg1);
		
		levelExpText = new Text(15,16,ResourceFacade.font_white_22,International.getString(R.string.synthetic_upgrade_need_exp));
		expInfoBackground.attachChild(levelExpText);
		
		mEquipExpSprite = UiTools.getEquipSyntheticBar();	
		// The viewport wraps mEquipExpSprite; narrowing the viewport reveals only the bar's left
		// part, which is how partial progress is drawn.
		mFusionBarViewport = new Viewport(mEquipExpSprite.getWidth(),mEquipExpSprite.getHeight(),mEquipExpSprite,false);	
		mEquipExpWidth = mEquipExpSprite.getWidth();
		mFusionBarViewport.setPosition(EXP_VIEWPORT_POS[0],EXP_VIEWPORT_POS[1]);	
		expInfoBackground.attachChild(mFusionBarViewport);
		mFusionBarViewport.setWidth(getExpWidth());
			
		Text properText = new Text(21,127,ResourceFacade.font_white_22,International.getString(R.string.synthetic_cost));
		expInfoBackground.attachChild(properText);
		coinSprite = new Sprite(143,115,mResource.getTextureRegion("tb036.png"));
		coinSprite.setVisible(false);
		expInfoBackground.attachChild(coinSprite);
		
		levelSprite = new Sprite(19,17,mResource.getTextureRegion("jm_avatarlv.png"));
		levelSprite.setScaleCenter(0, 0);
		levelSprite.setScale(0.75f);
		levelSprite.setVisible(false);
		expInfoBackground.attachChild(levelSprite);
		
		arraySprite = new Sprite(155,20,mResource.getTextureRegion("arrow_red.png"));
		arraySprite.setVisible(false);
		expInfoBackground.attachChild(arraySprite);

		return expInfoBackground;
	}

	/**
	 * 创建方向键
	 */
	private void createDirectionButtons() {

		// Both buttons share one texture; the same sprite serves as background and content.
		// directionClick receives the loop index, so 0 scrolls one way and 1 the other.
		TextureRegion directionRegion = mResource
				.getTextureRegion("jm_arrow.png");

		for (int i = 0; i < mDirectionButtons.length; i++) {
			final int index = i;
			final Sprite sprite = new Sprite(0, 0, directionRegion);

			if (i == 0) {
				sprite.setRotation(180);
			}

			mDirectionButtons[i] = new AnimButton(mDirectionInfo[i][2],
					mDirectionInfo[i][3]) {
				@Override
				protected void onClick(AndButton3 pButton) {
					MyMusicManager.getInstance()
							.play(MyMusicManager.CHANGE_PAGE);
					directionClick(index);
				}
			};

			mDirectionButtons[i].setNormalBg(sprite);
			mDirectionButtons[i].setContent(sprite);
			mDirectionButtons[i].setPosition(mDirectionInfo[i][0],
					mDirectionInfo[i][1]);

			registerTouchArea(mDirectionButtons[i]);
			attachChild(mDirectionButtons[i]);
		}

		// 标签列表
		registerTouchArea(mBagTabhost);
		// Both hosts are registered here, though only the visible one should react; the bag/store
		// button adjusts registration on each swap.
		registerTouchArea(mStoreTabhost);
	}

	/**
	 * 创建装备列表
	 */
	private void createTabHost() {

		// 背包装备TAb

		mBagTabhost = new AndTabHost(AndTabHost.Align.top, new EquipTabHostAdapter(
				mBagEquips), 80, 0);
		// On a tab change: only the tapped tab stays highlighted, the selection is dropped as
		// needed, and the newly current list is re-sorted and rebuilt.
		mBagTabhost.setTabListener(new AndTabHost.TabListener() {
			@Override
			public void onSelectedTabChanged(AndviewContainer pTab,int pIndex) {
				for (AndviewContainer temp : mBagTabhost.getTabs()) {
				
					((AndButton3) temp).setSelected(false);
				}

				((AndButton3) pTab).setSelected(true);
				
				
				if(mMainEquip!=null&&mViceEquip==null){//在只有主将情况下切换tab的话，删掉主将;如果已选了副将，则两个装备被选的框都显示，切换tab只修改listview上装备的框
					// Maps the main's slot to a tab with the same order initBagEquips uses; any
					// other position keeps 0.
					int tempIndex = 0;
					if(mMainEquip.getEquip().getPosition() == AvatarFigure.Position.head){
						tempIndex = 0;
					}
					else if(mMainEquip.getEquip().getPosition() == AvatarFigure.Position.body){
						tempIndex = 1;
					}
					else if(mMainEquip.getEquip().getPosition() == AvatarFigure.Position.weapon){
						tempIndex = 2;
					}
					else if(mMainEquip.getEquip().getPosition() == AvatarFigure.Position.horse){
						tempIndex = 3;
					}
					if(tempIndex!=pIndex){
						deleteMainEquip(false);
					}
				}else if(mMainEquip!=null&&mViceEquip!=null){
					// deleteMainEquip(true) already clears the vice, so the following
					// deleteViceEquip finds it null and does nothing.
					deleteMainEquip(true);deleteViceEquip();
				}
				// 排序
				sortBagEquips();
			}
		});

		((AndButton3) (mBagTabhost.getTabs()[0])).setSelected(true);

		mBagTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);
		// No main exists yet, so this sorts tab 0 from index 0 and installs the first list
		// adapters.
		sortBagEquips();
		attachChild(mBagTabhost);
		
		// 商店装备tab
		mStoreTabhost = new AndTabHost(AndTabHost.Align.top, new EquipTabHostAdapter(
				mStoreEquips), 80, 0);
		// The store listener only moves the highlight; store lists are never re-sorted and carry
		// no selection.
		mStoreTabhost.setTabListener(new AndTabHost.TabListener() {

			@Override
			public void onSelectedTabChanged(AndviewContainer pTab, int pIndex) {
				for (AndviewContainer temp : mStoreTabhost.getTabs()) {
					((AndButton3) temp).setSelected(false);
				}

				((AndButton3) pTab).setSelected(true);
			}
		});

		((AndButton3) (mStoreTabhost.getTabs()[0])).setSelected(true);
		mStoreTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);

		// Starts hidden; the bag/store button or initThumbnailList shows it.
		mStoreTabhost.setVisible(false);
		attachChild(mStoreTabhost);

	}

	/**
	 * 创建标志主、副将的旗子
	 */
	private void createFlags() {

		// The first two flags use the main texture, the last two the vice texture; text is centred
		// on markbg, and each flag sits at (5, 5) inside whichever thumbnail it is attached to.
		for (int i = 0; i < mFlags.length; i++) {
			if (i < 2) {

				Sprite spriteText = new Sprite(0, 0, mResource
						.getTextureRegion("jm_fusion_main.png"));
				Sprite spriteBg = new Sprite(0, 0, mResource
						.getTextureRegion("markbg.png"));

				mFlags[i] = new AndviewContainer(34, 34);
				mFlags[i].attachChild(spriteBg);
				spriteText.setPosition((spriteBg.getWidth() - spriteText
						.getWidth()) / 2,
						(spriteBg.getHeight() - spriteText.getHeight()) / 2);
				mFlags[i].attachChild(spriteText);
				mFlags[i].setPosition(5, 5);
			} else {
				Sprite spriteText = new Sprite(0, 0, mResource
						.getTextureRegion("jm_fusion_sec.png"));
				Sprite spriteBg = new Sprite(0, 0, mResource
						.getTextureRegion("markbg.png"));

				mFlags[i] = new AndviewContainer(34, 34);
				mFlags[i].attachChild(spriteBg);
				spriteText.setPosition((spriteBg.getWidth() - spriteText
						.getWidth()) / 2,
						(spriteBg.getHeight() - spriteText.getHeight()) / 2);
				mFlags[i].attachChild(spriteText);
				mFlags[i].setPosition(5, 5);
			}
		}
	}
	
	/**
	 * 打开商店和打开背包的按钮
	 */
	private void createBagAndStoreButton() {
		
		// mGoStore is shown as content while the bag is visible and mOpenBag while the store is;
		// back uses the same texture as mGoStore and is the permanent background.
		mOpenBag = new Sprite(0, 0, mResource.getTextureRegion("tb049.png"));
		mGoStore = new Sprite(0, 0, mResource.getTextureRegion("tb050.png"));
		Sprite back = new Sprite(0, 0, mResource.getTextureRegion("tb050.png"));
		mBagIcon = new Sprite(0, 0, mResource.getTextureRegion("bag.png"));
		mStoreIcon = new Sprite(0, 0, mResource.getTextureRegion("store.png"));
		mStoreIcon.setVisible(false);
		
		attachChild(mBagIcon);
		mBagIcon.setPosition(23, 258);
		attachChild(mStoreIcon);
		mStoreIcon.setPosition(23, 258);
		
		// Each swap carries the current tab index to the other host, toggles icons and touch
		// registration, and flips mIsBag only after the branch, so the test reflects the mode
		// before the tap.
		mBagAndStore = new AnimButton(back.getWidth(), back.getHeight()) {

			@Override
			protected void onClick(AndButton3 pButton) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				if (mIsBag) {
					mBagAndStore.setContent(mOpenBag);
					mBagTabhost.setVisible(false);
					mStoreTabhost.setVisible(true);
					unregisterTouchArea(mBagTabhost);
					registerTouchArea(mStoreTabhost);
					
					mStoreTabhost.setSelected(mBagTabhost.getCurrentIndex());
					
					mBagIcon.setVisible(false);
					mStoreIcon.setVisible(true);
					
					//切换到商店的情况下
					if (mMainEquip != null && mViceEquip == null) { // 只有主将的情况下
						// A main-only selection is dropped when entering the store; a main plus
						// vice selection is kept and still shown.
						deleteMainEquip(false);
					}

				} else {

					mBagAndStore.setContent(mGoStore);
					mStoreTabhost.setVisible(false);
					mBagTabhost.setVisible(true);
					unregisterTouchArea(mStoreTabhost);
					registerTouchArea(mBagTabhost);
					mBagTabhost.setSelected(mStoreTabhost.getCurrentIndex());
					
					// Returning to the bag re-sorts so the pinned selections and ranking are
					// reapplied to the current tab.
					sortBagEquips();

					mBagIcon.setVisible(true);
					mStoreIcon.setVisible(false);
				}

				mIsBag = !mIsBag;
			}
		};

		mBagAndStore.setNormalBg(back); // 用back作为背景
		mBagAndStore.setContent(mGoStore);
		mBagAndStore.setPosition(mBagAndStorePosition[0],
				mBagAndStorePosition[1]);

		registerTouchArea(mBagAndStore);
		attachChild(mBagAndStore);
	}
	
	/**
	 * 创建选择的装备所在的窗口
	 * @param equippedThumbnails
	 */
	private void showMenu(final EquippedThumbnails equippedThumbnails) {
		// Overlay for tapping a third equip while main and vice are both chosen. It shows a 50 %
		// black mask, copies of the main and vice thumbnails, a copy of the tapped thumbnail at
		// its screen position, and mMenu from createMenu. Tapping the main copy or the first menu
		// button makes the tapped equip the main; tapping the vice copy or the second button makes
		// it the vice; tapping the copy of the tapped one closes the overlay.
		final AndviewContainer bg = new AndviewContainer(800, 800);
		final float position[] = new float[] { 34, 140 };

		Rectangle mMaskRectangle = new Rectangle(0, 0, 800, 480);
		mMaskRectangle.setColor(0, 0, 0, 0.5f);
		bg.attachChild(mMaskRectangle);

		createMenu(equippedThumbnails, bg); // 创建选择的菜单
		// createMenu has just assigned mMenu. showMenu is only reached with both selections set,
		// which both copies need.
		final EquippedThumbnails tempMain = new EquippedThumbnails(mMainEquip.getEquip());//
		tempMain.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
			
			@Override
			public void onClickedEquippedThumbnails() {
				// This path removes bg on the update thread; the other exits detach it directly.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						detachChild(bg);
						unregisterTouchArea(bg);
					}
				});
				
				mMenu.detachSelf();
				GameContext.getEngine().getScene().back();
				
				
				
				AndLog.d(TAG, "MainEquip id = " + mMainEquip.getEquip().getID());
				AndLog.d(TAG, "select Equip id = " + equippedThumbnails.getEquip().getID());
				// deleteMainEquip(false) keeps the vice; createViceEquip is then run with the
				// current vice thumbnail so the gain read-out and gold cost are recomputed against
				// the new main.
				deleteMainEquip(false);
				createMainEquip(equippedThumbnails);
				
				if(mViceEquip!=null){
					createViceEquip(mViceEquip);
				}
			}
		});
		tempSec = new EquippedThumbnails(mViceEquip.getEquip());
		tempSec.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
			
			@Override
			public void onClickedEquippedThumbnails() {
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					
					@Override
					public void run() {
						detachChild(bg);
						unregisterTouchArea(bg);
					}
				});
				
				mMenu.detachSelf();
				GameContext.getEngine().getScene().back();
				
				createViceEquip(equippedThumbnails);
			}
		});
		
		tempMain.setPosition(MAIN_EQUIP_POS[0], MAIN_EQUIP_POS[1]);
		tempSec.setPosition(VICE_EQUIP_POS[0], VICE_EQUIP_POS[1]);
		bg.attachChild(tempMain);
		bg.attachChild(tempSec);
		bg.registerTouchArea(tempMain);
		bg.registerTouchArea(tempSec);

		mMenu.setPosition(position[0], position[1]); // 按钮容器作在合成界面的位置
		bg.attachChild(mMenu);
		
		// Copy of the tapped thumbnail, placed at the original's scene coordinates so it appears
		// in place above the mask; tapping it closes the overlay unchanged.
		final EquippedThumbnails tempCurrent = new EquippedThumbnails(equippedThumbnails.getEquip());
		
		
		tempCurrent.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

			@Override
			public void onClickedEquippedThumbnails() {
				detachChild(bg);				
				unregisterTouchArea(bg);				
				bg.detachChild(mMenu);
				mChangeScene.back();
				
			}
			
		});
		
		// convertLocalToSceneCoordinates(0, 0) gives the tapped thumbnail's top-left in scene
		// space, which matches bg's space because bg is shown at (0, 0).
		float[] positions = equippedThumbnails.convertLocalToSceneCoordinates(0,0);
		tempCurrent.setPosition(positions[0], positions[1]);
		bg.attachChild(tempCurrent);
		bg.registerTouchArea(mMenu);
		bg.registerTouchArea(tempCurrent);
		registerTouchArea(bg);
		attachChild(bg);
		
		// Same marker sprites and positions as in initBackground, drawn again on bg because the
		// mask covers the originals.
		Sprite mainSpriteText = new Sprite(43, 94, mResource.getTextureRegion("jm_fusion_main.png"));
		Sprite mainSpriteBg = new Sprite(37, 89, mResource.getTextureRegion("markbg.png"));
		Sprite viceSpriteText = new Sprite(203, 94, mResource.getTextureRegion("jm_fusion_sec.png"));
		Sprite viceSpriteBg = new Sprite(197, 89, mResource.getTextureRegion("markbg.png"));
		
		bg.attachChild(mainSpriteBg);
		bg.attachChild(viceSpriteBg);
		bg.attachChild(mainSpriteText);
		bg.attachChild(viceSpriteText);
		
		// Kept so the tapped copy's listener can leave this overlay scene with back().
		this.mChangeScene = SceneUtil.showInNewScene(bg, bg, GameContext.getEngine().getScene(), 0, 0);
	}

	private Scene mChangeScene;
	
	private AndviewContainer mMenu;

	private EquippedThumbnails tempSec;

	/**
	 * 创建菜单窗口，有替换和副将两个选项
	 * @param equippedThumbnails
	 * @param bg
	 */
	private void createMenu(final EquippedThumbnails equippedThumbnails,
			final AndviewContainer bg) {
		// Both buttons first close the overlay and return from its scene, then change the
		// selection; the second also detaches bg itself before picking the vice.
		AnimButton mainButton = new AnimButton(128, 34) {

			@Override
			protected void onClick(AndButton3 pButton) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				detachChild(bg);		
				unregisterTouchArea(bg);
				
				mMenu.detachSelf();
				GameContext.getEngine().getScene().back();
				
				
				
				AndLog.d(TAG, "MainEquip id = " + mMainEquip.getEquip().getID());
				AndLog.d(TAG, "select Equip id = " + equippedThumbnails.getEquip().getID());
				deleteMainEquip(false);
				createMainEquip(equippedThumbnails);
			}
		};
		setButton(mainButton, International.getString(R.string.click_to_change));

		AnimButton viceButton = new AnimButton(128, 34) {

			@Override
			protected void onClick(AndButton3 pButton) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				detachChild(bg);				
				unregisterTouchArea(bg);				
				
				bg.detachSelf();
				mMenu.detachSelf();
				GameContext.getEngine().getScene().back();
				
				
				createViceEquip(equippedThumbnails);
			}
		};
		// The second button sits 160 px right of the first; both are 128 x 34 as set by setButton.
		viceButton.setPosition(160, 0);
		setButton(viceButton, International.getString(R.string.click_to_change));

		mMenu = new AndviewContainer(263, 34);

		mMenu.attachChild(mainButton);
		mMenu.attachChild(viceButton);
		mMenu.registerTouchArea(mainButton);
		mMenu.registerTouchArea(viceButton);
	}

	private void setButton(AnimButton button, String content) {
		// Stretches labelbg to 128 x 34, the size both menu AnimButtons are created with.
		button.setNormalBg(new Sprite(0, 0, 128, 34, mResource.getTextureRegion("labelbg.png")));
		button.setContent(new Text(0, 0, ResourceFacade.font_white_22, content));
	}

	/**
	 * 创建主将装备，移动到主将装备的位置和刷新界面上的装备列表所选装备显示等
	 * @param equipThumbnail
	 */
	private void createMainEquip(final EquippedThumbnails equipThumbnail) {
		// Makes a fresh thumbnail of equipThumbnail's Equip the main, refreshes the bar and
		// percentage from that Equip's exp, moves flags 0 and 1, locks the selection to the
		// current tab, re-sorts, and sets the synthesis button's look from the level cap.
		final Equip equip = equipThumbnail.getEquip();
		
		// A rare-1 main grays the one-key button and changes the vice prompt; the main thumbnail's
		// listener sets both back before deselecting.
		if(equip.getRare()==1){
			oneKeySyntheticButton.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("graybutton.png")));
			chooseConsumingEquipText.setText(International.getString(R.string.c_equip_levelup_not_need_equip));
		}
		
		mMainEquip = new EquippedThumbnails(equip);
		mMainEquip.setPosition(MAIN_EQUIP_POS[0], MAIN_EQUIP_POS[1]);

		registerTouchArea(mMainEquip);
		attachChild(mMainEquip);
		mMainEquip.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

			@Override
			public void onClickedEquippedThumbnails() {
				
				
				if(equip.getRare()==1){
					oneKeySyntheticButton.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("jm_button.png")));
					chooseConsumingEquipText.setText(International.getString(R.string.choose_the_strengthening_equip));
				}
				deleteMainEquip(true);
			}
		});

		// setExps must precede getExpWidth, which reads the snapshot this call writes.
		setExps(equip);
		mFusionBarViewport.setWidth(getExpWidth());     
        
        // Example: bar width 300, exp 50 of 200 → getExpWidth 75 → (int)(75 / 300 * 100) = 25 %.
        int curNum = (int)(getExpWidth()/mEquipExpWidth*100);
		mCurrentSysthicRateNumber.setNumber(curNum);
		mColorPercentLeft.setPosition(mCurrentSysthicRateNumber.getX()+mCurrentSysthicRateNumber.getWidth(), mCurrentSysthicRateNumber.getY());
		
		mCurrentSysthicRateNumber.setVisible(true);
		mColorPercentLeft.setVisible(true);
		if(mViceEquip!=null){
			mColorLeftBrack.setVisible(true);
			mColorPlus.setVisible(true);
			mColorAddRateNumber.setVisible(true);
			mColorPercentRight.setVisible(true);
			mColorRightBrack.setVisible(true);
		}else{
			mColorLeftBrack.setVisible(false);
			mColorPlus.setVisible(false);
			mColorAddRateNumber.setVisible(false);
			mColorPercentRight.setVisible(false);
			mColorRightBrack.setVisible(false);
		}

		
		// 状态
		mFlags[0].detachSelf();
		mFlags[1].detachSelf();
		// Flag 0 goes on the tapped bag thumbnail and flag 1 on the new top thumbnail; both are
		// detached first since each can have one parent.
		equipThumbnail.attachChild(mFlags[0]);

		mMainEquip.attachChild(mFlags[1]);
		
		// From here doThumbnailClick only accepts taps on this tab until the selection is cleared.
		mTempTabIndex = mBagTabhost.getCurrentIndex();// 锁定装备列表

		// With the lock equal to the current tab and no vice, sortBagEquips starts ranking at 1,
		// keeping the main first.
		sortBagEquips();
		
		// 若主将达到上限则强化按钮不可用
        
        if (equip.getLevel() >= userLevel) {
			// At the cap the button is grayed and its splash effect removed; below it only the
			// background is restored, and createViceEquip adds the effect.
			syntheticButton.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("graybutton.png")));
			EffectManager.getInstance().removeEffect(syntheticButton);
		}else{
			syntheticButton.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("jm_button.png")));	
		}	
	}
	
	private void createViceEquip(EquippedThumbnails equipThumbnail) {

		// Only user id 10000 equips are accepted as vice; any other gets the error sound and toast
		// and the selection is unchanged.
		Equip equip = equipThumbnail.getEquip();
		if(equip.getUserId() == 10000 ){
			if (mViceEquip != null) {
				// The old vice thumbnail and its children are detached before the new one takes
				// its place.
				mViceEquip.detachSelf();
				mViceEquip.detachChildren();
			}
			mViceEquip = new EquippedThumbnails(equip);
			mViceEquip.setPosition(VICE_EQUIP_POS[0], VICE_EQUIP_POS[1]);
			registerTouchArea(mViceEquip);
			attachChild(mViceEquip);
			
			AndLog.d(TAG, "getExpWidth()=" + getExpWidth());
			AndLog.d(TAG, "mEquipExpWidth="+ mEquipExpWidth); 
			
			// Same current percentage as createMainEquip; getExpWidth still reads the main's
			// snapshot from setExps.
			int curNums1 = (int)(getExpWidth()/mEquipExpWidth*100);
			mCurrentSysthicRateNumber.setNumber(curNums1);
			// Each sign is placed at the previous one's right edge; the plus is lowered 3 px.
			mColorPercentLeft.setPosition(mCurrentSysthicRateNumber.getX()+mCurrentSysthicRateNumber.getWidth(), mCurrentSysthicRateNumber.getY());
			mColorLeftBrack.setPosition(mColorPercentLeft.getX()+mColorPercentLeft.getWidth(), mColorPercentLeft.getY());
			mColorPlus.setPosition(mColorLeftBrack.getX()+mColorLeftBrack.getWidth(), mColorLeftBrack.getY()+3);
			mColorAddRateNumber.setPosition(mColorPlus.getX()+mColorPlus.getWidth(), mColorPercentLeft.getY());
		
		    mCurrentSysthicRateNumber.setVisible(true);
			mColorPercentLeft.setVisible(true);
			mColorLeftBrack.setVisible(true);
			mColorPlus.setVisible(true);
			mColorAddRateNumber.setVisible(true);
			mColorPercentRight.setVisible(true);
			mColorRightBrack.setVisible(true);
			
			
			mViceEquip.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
				
				@Override
				public void onClickedEquippedThumbnails() {
					deleteViceEquip();
				}
			});
			
			
			// 状态
			mFlags[2].detachSelf();
			mFlags[3].detachSelf();
			equipThumbnail.attachChild(mFlags[2]);
			mViceEquip.attachChild(mFlags[3]);

			sortBagEquips();
			
			//计算升级所需要花费的金币，使用者等级的数据放到动画展示之后
			levelExpText.setVisible(false);
			levelSprite.setVisible(true);
			equip = this.mMainEquip.getEquip();
			Equip secEquip = this.mViceEquip.getEquip();
			// expects holds the projected level and leftover exp for this main and vice; the
			// read-out, to-level and gold cost below all come from it.
			int[] expects = getSyntheticExpection(equip, secEquip);
			AndLog.i(TAG,"expects[0] level="+expects[0]);
			AndLog.i(TAG,"expects[1] left exp="+expects[1]);
			
			int mainExp = equip.getExp();//主装备的exp
			AndLog.i(TAG,"mainExp="+mainExp);//主装备的exp
			int expValue=mEquipLevelUpTable.getExpVal(equip.getLevel(), equip.getRare());
			AndLog.i(TAG,"当前经验="+expValue);
			
			int mAddNum;

			AndLog.i(TAG,"equip.getLevel()="+equip.getLevel());
			AndLog.i(TAG,"equip.getRare()="+equip.getRare());
			AndLog.i(TAG,"equip.getExp()="+equip.getExp());

			if(equip.getLevel()<expects[0]){
				// Example: main level 3, exp 40, expValue 200 for level 3, expects {5, 30}: (5 -
				// 3) * 100 + 100 * (30 - 40) / 200 = 200 - 5 = 195 %. Each extra level counts 100
				// % whatever its real exp need.
				mAddNum = (int)((expects[0]-equip.getLevel())*100.0f+100.0f*(expects[1]-mainExp)/expValue);//用经验值所占百分比 + 等级差*100 = 百分比
				AndLog.i(TAG,"mAddNum="+mAddNum);
			}else{
				// Same level: only the exp share of the current level, e.g. exp 40 → 120 of 200
				// gives 100 * 80 / 200 = 40 %.
				mAddNum = (int)(100.0f*(expects[1]-mainExp)/expValue);//只用经验值所占百分比	
				AndLog.i(TAG,">mAddNum="+mAddNum);
			}
			mColorAddRateNumber.setNumber(mAddNum);
			
			mColorPercentRight.setPosition(mColorAddRateNumber.getX()+mColorAddRateNumber.getWidth(), mColorAddRateNumber.getY());
			mColorRightBrack.setPosition(mColorPercentRight.getX()+mColorPercentRight.getWidth(), mColorPercentRight.getY());
			
			if (fromLVNumberEntity != null) 		
				mMiddleBackground.detachChild(fromLVNumberEntity);
			
			// Old number entities are detached from mMiddleBackground and replaced, so at most one
			// of each is attached.
			fromLVNumberEntity = new NumberEntity(NumberEntity.Color.orange, equip.getLevel(), false);
			fromLVNumberEntity.setPosition(81,21);
			mMiddleBackground.attachChild(fromLVNumberEntity);
			
			if (toLVNumberEntity != null) 		
				mMiddleBackground.detachChild(toLVNumberEntity);
			
			toLVNumberEntity = new NumberEntity(NumberEntity.Color.orange, expects[0], false);
			toLVNumberEntity.setPosition(210,21);
			mMiddleBackground.attachChild(toLVNumberEntity);

			arraySprite.setVisible(true);
			coinSprite.setVisible(true);
			if (goldCostNumberEntity != null) 		
				mMiddleBackground.detachChild(goldCostNumberEntity);

			// The cost is the table cost for the main's current level and rare, not for the
			// projected level.
			goldCostNumberEntity = new NumberEntity(NumberEntity.Color.orange, getGoldCost(), false);
			goldCostNumberEntity.setPosition(196,125);
			mMiddleBackground.attachChild(goldCostNumberEntity);
			
			//若主装备的级数等于使用者的级数完全，不能够进行升级
			if (equip.getLevel() >= userLevel) {
				// Same cap test as createMainEquip; below the cap the button also gets its splash
				// effect.
				syntheticButton.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("graybutton.png")));
				EffectManager.getInstance().removeEffect(syntheticButton);
			}else{
				syntheticButton.setNormalBg(new Sprite(0,0,mResource.getTextureRegion("jm_button.png")));
				EffectManager.getInstance().addEffect(syntheticButton);
			}

		}
		else{
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast(International.getString(R.string.sec_equip_used));
		}
	}

	
	private int[] getSyntheticExpection(Equip main, Equip vice) {
		// Returns {level, leftover exp} after feeding the vice into the main. It spends
		// getExpVal(level, rare) per level until the remainder is short, and stops at level 150
		// with whatever is left. Example: level 3, exp 40, vice gives 300, table 200 for level 3
		// and 250 for level 4: 340 → level 4 with 140; 140 < 250 → {4, 140}. userLevel is not
		// applied here; judgeSynthetic warns about it instead.
		int[] res = new int[2];
		
		float contri0 = vice.getExpFromSec2Main();
		AndLog.i(TAG,"contri0="+contri0);
		// Values below 1, including 0 or negatives, become 1, so every vice adds at least one exp.
		if(contri0<1){contri0 = 1;}
		AndLog.i(TAG,"contri00="+contri0);
		// Truncation toward zero, e.g. 12.7 → 12.
		int contri = (int)contri0;
		AndLog.i(TAG,"contri="+contri);
		int lev = main.getLevel();
		int addition = contri + main.getExp();
		AndLog.i(TAG,"addition="+addition);
		AndLog.i(TAG,"main.getExp()="+main.getExp());
		int rare = main.getRare();
	
		int cst = mEquipLevelUpTable.getExpVal(lev, rare);
		AndLog.i(TAG,"cst="+cst);
		while (addition >= cst) {
			lev ++;
			AndLog.i(TAG,"lev--="+lev);
			addition -= cst;
			AndLog.i(TAG,"addition--="+addition);
			// Exits before reading the next level's need, so at 150 the leftover may exceed it.
			if (lev >= 150) {
				break;
			}
			cst = mEquipLevelUpTable.getExpVal(lev, rare);
			AndLog.i(TAG,"cst--="+cst);
		}

		res[0] = lev;
		res[1] = addition;

		return res;
	}
	
	/**
	 * 删除标记主、副将的旗子，复原选中装备的位置，若为true则删除副将。重新排序
	 * @param deleteVice
	 */
	private void deleteMainEquip(boolean deleteVice) {
		// Clears the main and, when deleteVice is true, the vice. deleteMainFlag and
		// deleteViceFlag run while the thumbnails still exist because they detach flags from them.
		// Then it empties the bar, releases the lock, re-sorts and hides every read-out part. Does
		// nothing when no main is chosen.
		if (mMainEquip != null) {
			unregisterTouchArea(mMainEquip);
			deleteMainFlag(mMainEquip.getEquip().getID());
			detachChild(mMainEquip);
			mMainEquip = null;
			
			mFusionBarViewport.setWidth(0);

			// With deleteVice false the vice thumbnail and mViceEquip stay set, while the
			// bracketed gain read-out is hidden.
			if (deleteVice && mViceEquip != null) {
				unregisterTouchArea(mViceEquip);
				deleteViceFlag(mViceEquip.getEquip().getID());
				detachChild(mViceEquip);
				mViceEquip = null;
			}
			
			// The lock is released before sorting, so sortBagEquips ranks the current list from
			// index 0.
			mTempTabIndex = -1; // 释放锁定状态
			
			// 排序
			sortBagEquips();

			mCurrentSysthicRateNumber.setVisible(false);
			mColorPercentLeft.setVisible(false);
			mColorLeftBrack.setVisible(false);
			mColorPlus.setVisible(false);
			mColorAddRateNumber.setVisible(false);
			mColorPercentRight.setVisible(false);
			mColorRightBrack.setVisible(false);
			
			coinSprite.setVisible(false);			
			levelSprite.setVisible(false);

			if (goldCostNumberEntity != null) 		
				goldCostNumberEntity.setVisible(false);
	
			arraySprite.setVisible(false);
			
			// fromLVNumberEntity and toLVNumberEntity are always created together in
			// createViceEquip, so one null check covers both.
			if (fromLVNumberEntity != null) 	{
				fromLVNumberEntity.setVisible(false);
				toLVNumberEntity.setVisible(false);
			}
			
			levelExpText.setVisible(true);
			
			EffectManager.getInstance().removeEffect(syntheticButton);
		}
	}

	/**
	 * 删除标志副将的旗子，复原选中装备的位置，重新排序
	 */
	private void deleteViceEquip() {
		// Clears only the vice; the main and the lock stay, so the following sort keeps the main
		// first on the locked tab.
		if (mViceEquip != null) {
			unregisterTouchArea(mViceEquip);
			deleteViceFlag(mViceEquip.getEquip().getID());
			detachChild(mViceEquip);
			mViceEquip = null;

			// 排序
			sortBagEquips();
			
			mColorLeftBrack.setVisible(false);
			mColorPlus.setVisible(false);
			mColorAddRateNumber.setVisible(false);
			mColorPercentRight.setVisible(false);
			mColorRightBrack.setVisible(false);
			
			coinSprite.setVisible(false);			
			levelSprite.setVisible(false);

			if (goldCostNumberEntity != null) 		
				goldCostNumberEntity.setVisible(false);
	
			arraySprite.setVisible(false);
			
			if (fromLVNumberEntity != null) 	{
				fromLVNumberEntity.setVisible(false);
				toLVNumberEntity.setVisible(false);
			}
			
			levelExpText.setVisible(true);

			EffectManager.getInstance().removeEffect(syntheticButton);
		}
	}

	/**
	 * 删除主将的旗子标识
	 * 
	 * @param id
	 */
	private void deleteMainFlag(long id) {
		// Finds the bag entry with this id in any of the four lists and detaches flag 0 from it
		// and flag 1 from mMainEquip. The break leaves only the inner loop, so later lists are
		// still scanned; if no entry matches, no flag is detached here.
		for (int i = 0; i < mBagEquips.length; i++) {
			for (int j = 0; j < mBagEquips[i].size(); j++) {
				if (id == mBagEquips[i].get(j).getEquip().getID()) {
					mBagEquips[i].get(j).detachChild(mFlags[0]);
					mMainEquip.detachChild(mFlags[1]);
					break;
				}
			}
		}
	}

	/**
	 * 删除副将的旗子标识
	 * 
	 * @param id
	 */
	private void deleteViceFlag(long id) {
		for (int i = 0; i < mBagEquips.length; i++) {
			for (int j = 0; j < mBagEquips[i].size(); j++) {
				if (id == mBagEquips[i].get(j).getEquip().getID()) {
					mBagEquips[i].get(j).detachChild(mFlags[2]);
					mViceEquip.detachChild(mFlags[3]);
					break;
				}
			}
		}
	}

	/**
	 * 装备列表的点击事件
	 * @param equippedThumbnails
	 */
	private void doThumbnailClick(final EquippedThumbnails equippedThumbnails) {
		// Taps act only on the locked tab or when no lock is set; otherwise, with a main chosen, a
		// dialog about a different equip kind is queued. Without a main the tapped equip becomes
		// the main unless capped, and a vice is auto-picked for mains not of rare 1. With only a
		// main, tapping it deselects, and another user id 10000 equip becomes the vice. With both,
		// tapping either deselects it and a third opens showMenu unless at or above userLevel.
		if( mBagTabhost.getCurrentIndex() == mTempTabIndex || mTempTabIndex ==  -1){
			long id = equippedThumbnails.getEquip().getID();
			if (mMainEquip == null) { // 没有主将的情况下
				// The 150 test comes first, so its message wins when both limits hold.
				if(equippedThumbnails.getEquip().getLevel() >= 150){
					GameContext.toast(International.getString(R.string.main_equip_level_max));
				}else if (equippedThumbnails.getEquip().getLevel() >= userLevel) {
					GameContext.toast(International.getString(R.string.equip_level_max));
				} else {
					createMainEquip(equippedThumbnails);
					
						if(mMainEquip.getEquip().getRare()!=1)
							autoCreateViceEquip();	// 自动装备副将
				}

			} else if (mViceEquip == null) { // 有主将没副将的情况下
				if (id == mMainEquip.getEquip().getID()) {
					deleteMainEquip(true);
				} else if(equippedThumbnails.getEquip().getUserId() == 10000){
					createViceEquip(equippedThumbnails);
				}else{
					MyMusicManager.getInstance().play(
							MyMusicManager.ERROR_HINT);
					GameContext.toast(International.getString(R.string.sec_equip_used));
				}
			} else { // 主副将都有的情况下
				if (id == mMainEquip.getEquip().getID()) {
					deleteMainEquip(true);
				} else if (id == mViceEquip.getEquip().getID()) {
					deleteViceEquip();
				} else {
					if(equippedThumbnails.getEquip().getLevel() >= userLevel){
						GameContext.toast(International.getString(R.string.equip_level_max));
					}else{
						showMenu(equippedThumbnails);
					}
				}
			}
		} else if (mMainEquip != null) {
			showEquipDialog(R.string.synthetic, new LRSGDialog.DialogListener(), International.getString(R.string.synthetic_diffient_equip_kind), null);
			
		} 
	}
	
	private void autoCreateViceEquip() {
		//在当前列表中查找未被使用、不是主将、稀有度不高于3且等级不高于5的装备，优先稀有度低的，同稀有度取等级最低的
		int index = 0, minRare1=-1, minRare2=-1, minRare3=-1,minLevel1=1000, minLevel2=1000 ,minLevel3=1000;
		// Scans the current tab; index counts every entry, so the saved indexes are positions in
		// this same list for the get calls below.
		for (EquippedThumbnails equipThumbnail : mBagEquips[mBagTabhost.getCurrentIndex()]) {
			Equip equip = equipThumbnail.getEquip();
			// Strict "<" keeps the first entry of the lowest level per rare. Example: rare-2 level
			// 1 at index 4 and rare-1 level 3 at index 7 → rare 1 wins, index 7.
			if (equip.getRare() <= 3 && equip.getLevel() <= 5 && equip.getID() != mMainEquip.getEquip().getID() && equip.getUserId() == 10000) {
				
				switch (equip.getRare()) {
				case 1:
					if (equip.getLevel() < minLevel1) {
						minLevel1 = equip.getLevel();
						minRare1 = index;
					}
					break;
				case 2:
					if (equip.getLevel() < minLevel2) {
						minLevel2 = equip.getLevel();
						minRare2 = index;
					}
					break;
				case 3:
					if (equip.getLevel() < minLevel3) {
						minLevel3 = equip.getLevel();
						minRare3 = index;
					}
					break;

				default:
					break;
				}	
			}

			index++;
		}

		// Rare 1 beats rare 2 beats rare 3 whatever the levels; when nothing qualifies no vice is
		// chosen.
		if (minRare1 != -1)
			createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare1));
		else if (minRare2 != -1)
			createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare2));
		else if (minRare3 != -1)
			createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare3));
	}

	/**
	 * 方向键
	 * 
	 * @param index
	 */
	private void directionClick(int index) {
		// Scrolls whichever host is visible by 140 px: index 0 (left arrow) by +140, index 1 by
		// -140.
		AndListView listview;

		if (mIsBag) {
			listview = (AndListView) mBagTabhost.getCurrentContent();

		} else {
			listview = (AndListView) mStoreTabhost.getCurrentContent();
		}

		switch (index) {
		case 0:
			listview.scrollBy(140);
			break;
		case 1:
			listview.scrollBy(-140);
			break;
		}
	}

	/**
	 * Checks in order: main chosen, main below userLevel, vice present unless the main is rare 1,
	 * vice without an equip target, enough gold. Short of gold, cost takes the money price and the
	 * quick-buy dialog opens. Otherwise cost takes the gold price and the run proceeds, behind a
	 * warning dialog when the projection reaches the avatar's level with leftover exp.
	 */
	private void judgeSynthetic() {
		
		// 判断主将是否存在
		if (mMainEquip == null) {
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast(International.getString(R.string.synthetic_no_main_equip));
		} else if (mMainEquip.getEquip().getLevel() >= userLevel) {
			GameContext.toast(International.getString(R.string.equip_level_max));
		}
		else {		
			int goldCost = getGoldCost();
			
			// A rare-1 main may proceed without a vice; with a vice it only feeds the warning
			// check below, since doCRareEquipSynthetic uses a generated equip.
			if(mViceEquip==null && mMainEquip.getEquip().getRare()!=1)
				createNoViceEquipDialog();
			else if (mViceEquip != null && mViceEquip.getEquip().getEquipTarget() != null)		
				showEquipDialog(R.string.synthetic, new LRSGDialog.DialogListener(), International.getString(R.string.synthetic_vice_equip_error), null);
			else if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < goldCost) { // 请求金币
				

				int moneyCost = getMoneyCost();

				cost = moneyCost;

				QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
				if(dialog!=null)
					dialog.show();			
			} else {
				AndLog.d("EquipSyntheticScene", "金币充足");

				// cost is set here, and the animation callbacks later subtract it from gold.
				cost = getGoldCost();
				final Equip equip = mMainEquip.getEquip();
				// 合成多少级，C装备可以没有副将
				final Equip vice = mViceEquip != null ? mViceEquip.getEquip() : null;
				final int[] expects = vice != null ? getSyntheticExpection(equip, vice) : null;
				// Example: avatar level 20 and expects {20, 15} → warning; {20, 0} or {19, 50} →
				// straight to synthesis. The avatar level is read again here rather than taken
				// from userLevel.
				if (expects != null && expects[0] >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) && expects[1]>0) {
					
					AndviewContainer mContent = new AndviewContainer(433, 289);
					Text dialogMessage01 = new Text(0,0,ResourceFacade.font_brown_24,"这个装备最多升到主将级别"+GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)+"级，");
					Text dialogMessage02 = new Text(0,0,ResourceFacade.font_brown_24,"多于经验将无法升到更高等级。");
					dialogMessage01.setPosition(216 - dialogMessage01.getWidth()/2,80);
					dialogMessage02.setPosition(216 - dialogMessage02.getWidth()/2,145);
					mContent.attachChild(dialogMessage01);
					mContent.attachChild(dialogMessage02);
					
					LRSGDialog mDialog = new LRSGDialog("提示",mContent,"继续合成",true);
					
					mDialog.setListener(new LRSGDialog.DialogListener(){

						@Override
						public void onOkClicked() {
							if(mMainEquip.getEquip().getRare() == 1){
								doCRareEquipSynthetic();
							}
							else{
								doSynthetic(GameResourceType.gold);
							}							
						}

						@Override
						public void onDismissed2() {
							super.onDismissed();
						}								
					});
					mDialog.show();
				} 

				else{
					if(mMainEquip.getEquip().getRare() == 1){
						doCRareEquipSynthetic();
					}else{
						doSynthetic(GameResourceType.gold);
					}
				}
			}
		}
	}
	
	/**
	 * Standard success sequence. It shows a 200 x 100 placeholder in a new scene whose touch
	 * listener returns true only for ACTION_UP, snapshots the bar width, writes the projected
	 * level and exp into the main Equip, and plays three timelines: the bar grows, the vice card
	 * flies onto the main and fades, and a light over the main grows and fades. The light's end
	 * does the bookkeeping, then refreshes or opens the level-up dialog.
	 */
	private void playSuccAnim() {
		final Equip equip = mMainEquip.getEquip();
		final Equip vice = mViceEquip.getEquip();
		final int[] expects = getSyntheticExpection(equip, vice);
		
		// Computed before setLevel below changes the main's level.
		final int levelUp = expects[0] - equip.getLevel();// 等级提升的级数

		AndviewContainer takeplace = new AndviewContainer(200, 100);
		// Centred: x = (SCREEN_WIDTH - 200) / 2, y = (SCREEN_HEIGHT - 100) / 2; the end of the
		// light timeline calls back() on it.
		final Scene scene = SceneUtil.showInNewScene(takeplace, takeplace, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - takeplace.getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - takeplace.getHeight()) / 2);
		scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override          
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP;					
			}
		});
		
		// 定位合成动画的开始位置
		if (equipLight == null) {
			// Created on first use and reused; the else branch re-attaches equipLight so it is
			// drawn above thumbnails attached since.
			equipLight = new Sprite(MAIN_EQUIP_POS[0] + 2,
					MAIN_EQUIP_POS[1] + 3, GameContext.getResourceFacade()
							.getTextureRegion("light.png"));
			// Centres the light over a 132 x 152 area starting at MAIN_EQUIP_POS.
			equipLight.setPosition(MAIN_EQUIP_POS[0]
					+ (132 - equipLight.getWidth()) / 2, MAIN_EQUIP_POS[1]
					+ (152 - equipLight.getHeight()) / 2);
			this.attachChild(equipLight);

			exProgressLight = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion(
							"xp_progress_light.png"));
			expInfoBackground.attachChild(exProgressLight);
		} else {
			this.detachChild(equipLight);
			this.attachChild(equipLight);
		}
		
		//因为要在equip.setExp和setlevel前调用getExpWidth(),否则结果不准确
		final float originExpl = getExpWidth();
		
		equip.setExp(expects[1]);
		equip.setLevel(expects[0]);
		setExps(equip);
		
		float tmpExpl;
		// On a level-up the bar fills completely; otherwise it ends at the leftover's share of the
		// new need, e.g. 50 of 200 on a 300 bar → 75.
		if(levelUp>0)
			tmpExpl = mEquipExpSprite.getWidth();
		else
			tmpExpl = expects[1] * mEquipExpSprite.getWidth() / equip.getLevelUpExp();
		
		final float newExpl = tmpExpl;// 进度条的最终位置
		// Example: from 75 to 300 gives 4.5 px per step. The sequence's start adds one step and
		// each of the 50 delays adds one, so the bar moves 51 steps in all.
		final float stepExpl = (newExpl - originExpl) / 50;// 进度条单次增加距离
		AndLog.d(TAG, "StepExp1:" + stepExpl);
		
		// 进度条动画模块===================================
		IEntityModifier vportm;
		// 50 delays of 0.02 s make one second of growth; the 0.5 s delay that follows hides the
		// light while the bar rests.
		DelayModifier dm[] = new DelayModifier[50];
		for (int i = 0; i < 50; i++) {
			dm[i] = new DelayModifier(0.02f);
			dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					}

				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
					exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
							+ mFusionBarViewport.getWidth()
							- exProgressLight.getWidth() / 2,
							EXP_VIEWPORT_POS[1] - 28);
				}
			});
		}
		IEntityModifier delaym = new DelayModifier(0.5f);
		delaym.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				exProgressLight.setVisible(false);
			}

			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		});
		// Both the step delays and the hold run on exProgressLight; clearing its modifiers first
		// drops any sequence left from an earlier run.
		vportm = new SequenceEntityModifier(
				new SequenceEntityModifier(dm), delaym);
		vportm
				.addModifierListener(new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						mFusionBarViewport.setWidth(mFusionBarViewport
								.getWidth()
								+ stepExpl);
						exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
								+ mFusionBarViewport.getWidth()
								- exProgressLight.getWidth() / 2,
								EXP_VIEWPORT_POS[1] - 28);
						exProgressLight.setVisible(true);
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						exProgressLight.setVisible(false);
					}
				});

		exProgressLight.clearEntityModifiers();
		exProgressLight.registerEntityModifier(vportm);

		// The card flight and the light timeline, and so all the bookkeeping below, run only when
		// a vice is selected.
		if (mViceEquip != null) {
			// 副将缩放并移动到主将
			mViceEquip.setScaleCenter(mViceEquip.getWidth() / 2,
					mViceEquip.getHeight() / 2);
			// Card timeline, about 0.71 s: shrink to 0.95, then grow while moving 60 px left, then
			// 38 px more, then slide to MAIN_EQUIP_POS x, then fade out. From x 192 it passes 132
			// and 94 and ends at 32.
			IEntityModifier m1 = new ScaleModifier(0.125f, 1, 0.95f);
			IEntityModifier m2 = new ScaleModifier(0.16666666f, 0.95f, 1.05f);
			IEntityModifier m22 = new MoveXModifier(0.16666666f,
					VICE_EQUIP_POS[0], VICE_EQUIP_POS[0] - 60f);
			IEntityModifier m3 = new ScaleModifier(0.08333333f, 1.05f, 1.04f);
			IEntityModifier m33 = new MoveXModifier(0.08333333f,
					VICE_EQUIP_POS[0] - 60f, VICE_EQUIP_POS[0] - 60f - 38f);
			IEntityModifier m4 = new ScaleModifier(0.16666666f, 1.04f, 1.0f);
			IEntityModifier m44 = new MoveXModifier(0.16666666f,
					VICE_EQUIP_POS[0] - 60f - 38f, MAIN_EQUIP_POS[0]);
			IEntityModifier m5 = new AlphaModifier(0.16666666f, 1.0f, 0.0f);

			IEntityModifier viceEquipm = new SequenceEntityModifier(
					m1,
					new ParallelEntityModifier(m2, m22),
					new ParallelEntityModifier(m3, m33),
					new ParallelEntityModifier(m4, m44), m5);
			viceEquipm
					.addModifierListener(new IEntityModifier.IEntityModifierListener() {
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
							MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIC_CARD_FLY);
						}

						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							mViceEquip.setVisible(false);
						}
					});

			mViceEquip.clearEntityModifiers();
			mViceEquip.registerEntityModifier(viceEquipm);

			// 主将亮光
			IEntityModifier lm1 = new DelayModifier( 0.5416666f);
			// The light timeline waits 0.54 s, grows from 1.845 to 3.034 over 0.67 s while fading
			// in the last 0.21 s, then holds 1 s, about 2.2 s in all, so the bookkeeping starts
			// after the 1.5 s bar timeline.
			IEntityModifier lm2 = new ScaleModifier( 0.16666666f, 1.8449999f, 2.05f);
			IEntityModifier lm3 = new ScaleModifier( 0.125f, 2.05f, 2.214f);
			IEntityModifier lm4 = new ScaleModifier( 0.16666666f, 2.214f, 2.583f);
			IEntityModifier lm5 = new ScaleModifier( 0.20833333f, 2.583f, 3.034f);
			IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1.0f, 0.0f);
			IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4,
					new ParallelEntityModifier(lm5, lm55),
					new DelayModifier(1f));
			
			lm55.addModifierListener(new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIZING);
				}
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}
			});
			lm1.addModifierListener(new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					equipLight.setScale(1.8449999f);
				}
				
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					equipLight.setAlpha(1f);
					equipLight.setVisible(true);
				}
			});

			lm.addModifierListener(new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}

				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					
					// 主将是否人物，确定属性的改变	
					Equip equip = mMainEquip.getEquip();
					// Reads mMainEquip and mViceEquip when the light finishes, so both must still
					// be selected then.
					Equip secEquip = mViceEquip.getEquip();
					// The main is saved with state byte 2 and the vice with 3; the avatar is
					// updated only when the main belongs to the current user.
					equip.setState((byte) 2);
					if (equip.getUserId() == GameContext.getUser().getID())
						GameContext.getUser().getAvatarFigure().updateEquip(equip);
					GameContext.getEquipDatabase().updateEquip(equip);

					// 删除副将
					GameContext.getUser().getGamePackage().deleteEquip(secEquip);
					// The vice leaves the game package and its database state becomes 3 before the
					// server sync.
					GameContext.getEquipDatabase().setEquipState(secEquip, (byte) 3);
					// 同步到服务器
					GameContext.mLrsgProcedure.synchrodataToServer(false, false);

					// 从副将得到经验值
					GameContext.getUser().getGamePackage().deleteEquip(equip);
					GameContext.getUser().getGamePackage().addEquip(equip);
					// 资源更新
					GameResourceProxy.getInstance().offset(GameResourceType.gold, cost * -1);
					// Gold is reduced by cost only now, at the end of the animation.
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.game_resource_update);

					// 装备列表更新
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.refresh_equip_card, secEquip.getID(), secEquip, true, -1);
					// The fifth argument is -2 for the main and -1 for the consumed vice; onEvent
					// returns early on -2, so only the vice refresh re-sorts this scene.
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.refresh_equip_card, equip.getID(), equip, false, -2, true);
					// Carries the locked tab index to listeners.
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.equip_synthetic_suceess, mTempTabIndex);
					
					equipLight.setVisible(false);
					
					scene.back();
					
					//这里统一做级数的逻辑处理
					if(levelUp == 0){
						// No level gained: the lists refresh here and, unless the main is rare 1,
						// the next vice is auto-picked; a level gain defers both to the dialog's
						// close handler.
						updateSyntheticEquips(mMainEquip.getEquip(),false);
						
						if(mMainEquip.getEquip().getRare() != 1){ // C将不提供自动装备
							autoCreateViceEquip(); //升级后添加副装备
						}	
					}else if(levelUp > 0){
						displayLevelUp(mMainEquip.getEquip().getLevel(), false);
					}
				}
			});

			equipLight.clearEntityModifiers();
			equipLight.registerEntityModifier(lm);
		}
	}
	
	private void playSuccAnim2(int finalExp){
		// Replay for one-key synthesis without a level gain; doOneKeySynthetic has already written
		// every result. The last consumed equip is shown as the vice so the card flight has
		// something to move.
		deleteViceEquip();
		createViceEquip(new EquippedThumbnails(consumeEquips.get(consumeEquips.size()-1)));
		
		// 定位合成动画的开始位置
		if (equipLight == null) {
			equipLight = new Sprite(MAIN_EQUIP_POS[0] + 2,
					MAIN_EQUIP_POS[1] + 3, GameContext.getResourceFacade()
							.getTextureRegion("light.png"));
			equipLight.setPosition(MAIN_EQUIP_POS[0]
					+ (132 - equipLight.getWidth()) / 2, MAIN_EQUIP_POS[1]
					+ (152 - equipLight.getHeight()) / 2);
			this.attachChild(equipLight);

			exProgressLight = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion(
							"xp_progress_light.png"));
			expInfoBackground.attachChild(exProgressLight);
		} else {
			this.detachChild(equipLight);
			this.attachChild(equipLight);
		}
		
		AndviewContainer takeplace = new AndviewContainer(200, 100);
		// Same input placeholder and centring as playSuccAnim.
		final Scene scene = SceneUtil.showInNewScene(takeplace, takeplace, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - takeplace.getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - takeplace.getHeight()) / 2);
		scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override          
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP;					
			}
		});
		
		float tmpExpl;
		// Target width from the exp left after one-key, e.g. finalExp 50 with a need of 200 on a
		// 300 bar → 75.
		tmpExpl = finalExp * mEquipExpSprite.getWidth() / mMainEquip.getEquip().getLevelUpExp();
		
		final float newExpl = tmpExpl;// 进度条的最终位置
		// Starts from originExpWidth, taken before doOneKeySynthetic changed the main.
		final float stepExpl = (newExpl - originExpWidth) / 50;// 进度条单次增加距离
		AndLog.d(TAG, "newExp1:" + newExpl);
		AndLog.d(TAG, "originExpWidth:" + originExpWidth);
		AndLog.d(TAG, "StepExp2:" + stepExpl);
		
		IEntityModifier vportm;
		DelayModifier dm[] = new DelayModifier[50];
		for (int i = 0; i < 50; i++) {
			dm[i] = new DelayModifier(0.02f);
			dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					}

				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
					exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
							+ mFusionBarViewport.getWidth()
							- exProgressLight.getWidth() / 2,
							EXP_VIEWPORT_POS[1] - 28);
				}
			});
		}
		IEntityModifier delaym = new DelayModifier(0.5f);
		delaym.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				exProgressLight.setVisible(false);
			}

			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		});
		vportm = new SequenceEntityModifier(
				new SequenceEntityModifier(dm), delaym);
		vportm
				.addModifierListener(new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						mFusionBarViewport.setWidth(mFusionBarViewport
								.getWidth()
								+ stepExpl);
						exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
								+ mFusionBarViewport.getWidth()
								- exProgressLight.getWidth() / 2,
								EXP_VIEWPORT_POS[1] - 28);
						exProgressLight.setVisible(true);
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						exProgressLight.setVisible(false);
					}
				});

		exProgressLight.clearEntityModifiers();
		exProgressLight.registerEntityModifier(vportm);

		if (mViceEquip != null) {
			// 副将缩放并移动到主将
			mViceEquip.setScaleCenter(mViceEquip.getWidth() / 2,
					mViceEquip.getHeight() / 2);
			IEntityModifier m1 = new ScaleModifier(0.125f, 1, 0.95f);
			IEntityModifier m2 = new ScaleModifier(0.16666666f, 0.95f, 1.05f);
			IEntityModifier m22 = new MoveXModifier(0.16666666f,
					VICE_EQUIP_POS[0], VICE_EQUIP_POS[0] - 60f);
			IEntityModifier m3 = new ScaleModifier(0.08333333f, 1.05f, 1.04f);
			IEntityModifier m33 = new MoveXModifier(0.08333333f,
					VICE_EQUIP_POS[0] - 60f, VICE_EQUIP_POS[0] - 60f - 38f);
			IEntityModifier m4 = new ScaleModifier(0.16666666f, 1.04f, 1.0f);
			IEntityModifier m44 = new MoveXModifier(0.16666666f,
					VICE_EQUIP_POS[0] - 60f - 38f, MAIN_EQUIP_POS[0]);
			IEntityModifier m5 = new AlphaModifier(0.16666666f, 1.0f, 0.0f);

			IEntityModifier viceEquipm = new SequenceEntityModifier(
					m1,
					new ParallelEntityModifier(m2, m22),
					new ParallelEntityModifier(m3, m33),
					new ParallelEntityModifier(m4, m44), m5);
			viceEquipm
					.addModifierListener(new IEntityModifier.IEntityModifierListener() {
						public void onModifierStarted(
								IModifier<IEntity> pModifier, IEntity pItem) {
							MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIC_CARD_FLY);
						}

						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {
							mViceEquip.setVisible(false);
						}
					});

			mViceEquip.clearEntityModifiers();
			mViceEquip.registerEntityModifier(viceEquipm);

			// 主将亮光
			IEntityModifier lm1 = new DelayModifier(0.5416666f);
			IEntityModifier lm2 = new ScaleModifier(0.16666666f, 1.8449999f, 2.05f);
			IEntityModifier lm3 = new ScaleModifier(0.125f, 2.05f, 2.214f);
			IEntityModifier lm4 = new ScaleModifier(0.16666666f, 2.214f, 2.583f);
			IEntityModifier lm5 = new ScaleModifier(0.20833333f, 2.583f, 3.034f);
			IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1.0f, 0.0f);
			IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4,
					new ParallelEntityModifier(lm5, lm55),
					new DelayModifier(1f));
			
			lm55.addModifierListener(new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIZING);
				}
				
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}
			});
			lm1.addModifierListener(new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					equipLight.setScale(1.8449999f);
				}
				
				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					equipLight.setAlpha(1f);
					equipLight.setVisible(true);
				}
			});

			lm.addModifierListener(new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
				}

				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					// One-key mode: updateSyntheticEquips removes every consumed equip from the
					// locked list and clears consumeEquips.
					updateSyntheticEquips(mMainEquip.getEquip(),true);
					equipLight.setVisible(false);
					scene.back();
				}
			});

			equipLight.clearEntityModifiers();
			equipLight.registerEntityModifier(lm);
		}
	}
	
	private void playSuccAnim3(){
		final Equip equip = mMainEquip.getEquip();
		// Rare-1 path: no bag equip is consumed; a generated Equip only supplies the exp that
		// getSyntheticExpection feeds into the main.
		final Equip vice = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip("ts_001_a", false);
		final int[] expects = getSyntheticExpection(equip, vice);
		
		// Computed before setLevel below changes the main's level.
		final int levelUp = expects[0] - equip.getLevel();// 等级提升的级数

		AndviewContainer takeplace = new AndviewContainer(200, 100);
		final Scene scene = SceneUtil.showInNewScene(takeplace, takeplace, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - takeplace.getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - takeplace.getHeight()) / 2);
		scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override          
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP;					
			}
		});
		
		// 定位合成动画的开始位置
		if (equipLight == null) {
			equipLight = new Sprite(MAIN_EQUIP_POS[0] + 2,
					MAIN_EQUIP_POS[1] + 3, GameContext.getResourceFacade()
							.getTextureRegion("light.png"));
			equipLight.setPosition(MAIN_EQUIP_POS[0]
					+ (132 - equipLight.getWidth()) / 2, MAIN_EQUIP_POS[1]
					+ (152 - equipLight.getHeight()) / 2);
			this.attachChild(equipLight);

			exProgressLight = new Sprite(0, 0, GameContext
					.getResourceFacade().getTextureRegion(
							"xp_progress_light.png"));
			expInfoBackground.attachChild(exProgressLight);
		} else {
			this.detachChild(equipLight);
			this.attachChild(equipLight);
		}
		
		//因为要在equip.setExp和setlevel前调用getExpWidth(),否则结果不准确
		final float originExpl = getExpWidth();
		
		// The main is changed before any animation runs; the bookkeeping follows when the bar
		// sequence ends, after about 1.5 s.
		equip.setExp(expects[1]);
		equip.setLevel(expects[0]);
		
		setExps(equip);
		
		float tmpExpl;
		// Same target rule as playSuccAnim: full bar on a level gain, otherwise the leftover's
		// share.
		if(levelUp>0)
			tmpExpl = mEquipExpSprite.getWidth();
		else
			tmpExpl = expects[1] * mEquipExpSprite.getWidth() / equip.getLevelUpExp();
		
		final float newExpl = tmpExpl;// 进度条的最终位置
		final float stepExpl = (newExpl - originExpl) / 50;// 进度条单次增加距离
		AndLog.d(TAG, "StepExp1:" + stepExpl);
		
		// 进度条动画模块===================================
		IEntityModifier vportm;
		DelayModifier dm[] = new DelayModifier[50];
		for (int i = 0; i < 50; i++) {
			dm[i] = new DelayModifier(0.02f);
			dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener() {
				public void onModifierStarted(IModifier<IEntity> pModifier,
						IEntity pItem) {
					}

				public void onModifierFinished(IModifier<IEntity> pModifier,
						IEntity pItem) {
					mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
					exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
							+ mFusionBarViewport.getWidth()
							- exProgressLight.getWidth() / 2,
							EXP_VIEWPORT_POS[1] - 28);
				}
			});
		}
		IEntityModifier delaym = new DelayModifier(0.5f);
		delaym.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				exProgressLight.setVisible(false);
			}

			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
		});
		// Unlike the other two animations there is no card or light timeline; the end of the bar
		// sequence runs the bookkeeping.
		vportm = new SequenceEntityModifier(
				new SequenceEntityModifier(dm), delaym);
		vportm
				.addModifierListener(new IEntityModifier.IEntityModifierListener() {
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {
						mFusionBarViewport.setWidth(mFusionBarViewport
								.getWidth()
								+ stepExpl);
						exProgressLight.setPosition(EXP_VIEWPORT_POS[0]
								+ mFusionBarViewport.getWidth()
								- exProgressLight.getWidth() / 2,
								EXP_VIEWPORT_POS[1] - 28);
						exProgressLight.setVisible(true);
					}

					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						exProgressLight.setVisible(false);
						
						// 主将是否人物，确定属性的改变	
						Equip equip = mMainEquip.getEquip();
						// State byte 2 and the database update mirror playSuccAnim, without any
						// vice deletion.
						equip.setState((byte) 2);
						if (equip.getUserId() == GameContext.getUser().getID())
							GameContext.getUser().getAvatarFigure().updateEquip(equip);
						GameContext.getEquipDatabase().updateEquip(equip);

						// 同步到服务器
						GameContext.mLrsgProcedure.synchrodataToServer(false, false);

						GameContext.getUser().getGamePackage().addEquip(equip);
						// 资源更新
						GameResourceProxy.getInstance().offset(GameResourceType.gold, cost * -1);
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.game_resource_update);

						// 装备列表更新
						GameContext.getGameEventDispatcher().dispatchEvent(
								GameEvent.refresh_equip_card, equip.getID(), equip, false, -2, true);
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.equip_synthetic_suceess, mTempTabIndex);
						
						equipLight.setVisible(false);
						
						scene.back();
						
						//这里统一做级数的逻辑处理
						if(levelUp == 0){
							updateSyntheticEquips(mMainEquip.getEquip(),false);
						}else if(levelUp > 0){
							displayLevelUp(mMainEquip.getEquip().getLevel(), false);
						}
					}
				});
		exProgressLight.clearEntityModifiers();
		exProgressLight.registerEntityModifier(vportm);		
	}
	
		
	/**
	 * 执行强化动作
	 * 
	 * @param type
	 */
	private void doSynthetic(final GameResourceType type) {
		
		
		// 请求强化
		if (type == GameResourceType.money) {
			// Only the money branch contacts the server. It needs a connection and the GameContext
			// consume flag, clears that flag while the request is pending, and sets it again on
			// timeout, send failure, a non-zero response code or NotConnectedException. Any other
			// type, including the gold that judgeSynthetic passes, goes straight to playSuccAnim.
			if (!GameContext.getClient().isConnected()) {
				GameContext.mLrsgProcedure.showConnectNetDialog();
			}
			else if(!GameContext.getIfCanConsumeMoney()) {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast(International.getString(R.string.consume_money_to_fast));
			} else {
				GameContext.setIfCanConsumeMoney(false);
				Request request = RequestFactory.createRequest(CommandID.equip_synthetic);

				// Field tag 14 carries cost and tag 13 the current money balance.
				request.addField(new Field((byte) 14, cost));
				request.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));

				request.Callback = new Request.ICallback() {
					@Override
					public void onTimeout(Transaction pTransaction) {
						GameContext.toast("合成失败！");
						GameContext.setIfCanConsumeMoney(true);
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					}

					@Override
					public void onSendFailed(Transaction pTransaction) {
						GameContext.toast("合成发送失败");
						GameContext.setIfCanConsumeMoney(true);
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					}

					@Override
					public void onResponseReceived(Transaction pTransaction) {
						Response response = pTransaction.response();

						// Response code 0 means success; any other code only shows a debug toast
						// and re-enables spending.
						byte code = response.getField(FieldType.ResponseCode).getByte();
						if (code == 0) { // 成功
							MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
							
							Equip equip = mMainEquip.getEquip();
							final Equip viceEquip = mViceEquip.getEquip();
							
							// playSuccAnim is started before the database writes below; those
							// writes run at once while the animation plays.
							playSuccAnim();
							updateResource(type);
	
							GameContext.getEquipDatabase().setEquipState(viceEquip, (byte) 3); // 修改数据
							equip.setState((byte) 2);
							GameContext.getEquipDatabase().updateEquip(equip);
							
							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.refresh_equip_card, viceEquip.getID(), viceEquip, true, -1);
							GameContext.getGameEventDispatcher().dispatchEvent(
									GameEvent.refresh_equip_card, equip.getID(), equip, false, -2);
							GameContext.getUser().getGamePackage().deleteEquip(viceEquip);
						} else {
							GameContext.debugToast("合成失败！");
							GameContext.setIfCanConsumeMoney(true);
						}
					}
				};

				try {
					GameContext.getClient().sendRequest(request);
				} catch (LRSGClient.NotConnectedException e) {
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("网络连接失败");
					GameContext.setIfCanConsumeMoney(true);
				}
			}
		}
		else{
			playSuccAnim();
		}
	}
	
	/**
	 * Kept as a separate step so judgeSynthetic and its warning dialog choose between the rare-1
	 * path and doSynthetic in one place.
	 */
	private void doCRareEquipSynthetic(){
		playSuccAnim3();
	}
	
	// 一键强化：依次消耗列表中的C、B装备，直到金币不足或达到等级上限
	private void doOneKeySynthetic(){
		// Consumes rare-1 and rare-2 equips with user id 10000, other than the main, from the
		// current tab in ascending ranking order, feeding each one's exp into a running level and
		// exp. Gold is taken with offsetMoneyNotSyn: once up front at the starting level and once
		// per level gained at the new level's cost. It stops when gold drops below the cost just
		// charged, the level reaches userLevel, or 150. Then the result is written, consumed
		// equips are deleted and marked state 3, the server is synced, and the level-up dialog or
		// playSuccAnim2 follows.
		boolean flag = true;
		int finalLevel;
		int finalExp;
		// Example: a level-3 main pays getSyntheticCost(3, rare) here even if no level is gained.
		int finalGoldCost = mEquipLevelUpTable.getSyntheticCost(mMainEquip.getEquip().getLevel(), mMainEquip.getEquip().getRare());
		
		GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.gold, finalGoldCost * -1);
		
		finalLevel = 0;
		finalExp = 0;
							
		ArrayList<EquippedThumbnails> equippedThumbnails =  mBagEquips[mBagTabhost.getCurrentIndex()];
		// Same ascending order as the one-key button's check, so the lowest-ranked candidates are
		// consumed first.
		sortEquips(equippedThumbnails, 0);
		Collections.reverse(equippedThumbnails);
		
		//自动提升
		int mainEquipExp = mMainEquip.getEquip().getExp();
		// Running values carried from one consumed equip to the next.
		int mainEquipLevel = mMainEquip.getEquip().getLevel();
		// Clearing flag ends the scan at the next iteration; the equip being processed is already
		// in consumeEquips and its exp has been applied up to the stop.
		for(int i=0;i<equippedThumbnails.size() && flag;i++){
			AndLog.d(TAG, "times:"+i+flag);
			Equip equip = equippedThumbnails.get(i).getEquip();	
			if((equip.getRare()==1 || equip.getRare()==2) && equip.getID()!=mMainEquip.getEquip().getID() && equip.getUserId()==10000){
				AndLog.d(TAG, "add one equip");
				consumeEquips.add(equip);
				
				// Truncated without the floor of 1 that getSyntheticExpection applies.
				int viceExp = (int)equip.getExpFromSec2Main();
				int lev = mainEquipLevel;
				int addition = (viceExp + mainEquipExp);
				int rare = mMainEquip.getEquip().getRare();
				int cst = mEquipLevelUpTable.getExpVal(lev, rare);
				
				// Example: level 3 with exp 0, a need of 100 at level 3 and 150 at level 4, an
				// equip giving 120: 120 → level 4, gold for level 4 charged, 20 left; 20 < 150 so
				// the loop ends with level 4 and exp 20.
				while(addition>=cst){
					lev ++;
					finalGoldCost = mEquipLevelUpTable.getSyntheticCost(lev,mMainEquip.getEquip().getRare());
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.gold, finalGoldCost * -1);
					
					addition -= cst;
					// The test follows the charge, so the run stops once gold left is below the
					// cost just paid.
					if(GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < finalGoldCost){
						flag = false;
						break;
					}
					
					if(lev >= userLevel){
						flag =false;
						break;
					}
					
					if(lev >= 150){
						flag =false;
						break;
					}
					cst = mEquipLevelUpTable.getExpVal(lev, rare);
				}
				finalLevel = lev;
				finalExp = addition;
				
				
				mainEquipExp = addition;
				mainEquipLevel = lev;
			}
		}

		AndLog.d(TAG, "EquipCount:"+consumeEquips.size());
		AndLog.d(TAG, "finalLevel:"+finalLevel);
		AndLog.d(TAG, "finalExp:"+finalExp);

		// Taken before setExps below, so playSuccAnim2 animates from the old bar width.
		originExpWidth = getExpWidth();
		//将主装备的级别设定到服务器中
		int levelUp = finalLevel - mMainEquip.getEquip().getLevel();
		// The result is written before any animation; playSuccAnim2 and displayLevelUp only show
		// it.
		mMainEquip.getEquip().setLevel(finalLevel);
		mMainEquip.getEquip().setExp(finalExp);
		setExps(mMainEquip.getEquip());
		
		mMainEquip.getEquip().setState((byte) 2);
		
		if (mMainEquip.getEquip().getUserId() == GameContext.getUser().getID())
			GameContext.getUser().getAvatarFigure().updateEquip(mMainEquip.getEquip());

		GameContext.getEquipDatabase().updateEquip(mMainEquip.getEquip());
		
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, 
				mMainEquip.getEquip().getID(), mMainEquip.getEquip(), false, -2,true);
		
		// Each consumed equip leaves the package, is marked state 3, and triggers a -1 refresh,
		// which re-sorts this scene.
		for(Equip equip:consumeEquips){
			GameContext.getUser().getGamePackage().deleteEquip(equip);
			
			GameContext.getEquipDatabase().setEquipState(equip, (byte) 3);
			
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, 
					equip.getID(), equip, true, -1);
		}
		
		GameContext.mLrsgProcedure.synchrodataToServer(false, false);
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.equip_synthetic_suceess,mTempTabIndex);
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
		
		// The level-up dialog's close handler calls updateSyntheticEquips in one-key mode;
		// otherwise playSuccAnim2 does so at its end.
		if(levelUp >0 ){
			displayLevelUp(finalLevel, true);
		}else{
			GameContext.toast("装备经验提升!");
			playSuccAnim2(finalExp);
		}
		
		QuestManager.getInstance().checkQuests(new String[]{"33","-1"});
	}
			
			
	
	/**
	 * 更新装备列表
	 * 
	 * @param pEquip
	 */
	private void updateSyntheticEquips(Equip pEquip, boolean isOneKeySynthetic) {

		// After a synthesis: detaches all four flags, removes consumed entries from the locked
		// list, drops the vice thumbnail, replaces the main's bag entry with a fresh thumbnail of
		// pEquip and re-selects it, then rebuilds the locked tab's list view. mTempTabIndex must
		// be a valid tab on entry, as it indexes mBagEquips directly.
		MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIC_SUCCESS);
		
		for (int i = 0; i < mFlags.length; i++) {
			mFlags[i].detachSelf();
		}
		
		//合成完毕清除消耗的装备列表，再刷新一遍表
		if(isOneKeySynthetic){
			// One-key: every equip in consumeEquips is removed by id, then the list is cleared for
			// the next run.
			for(Equip equip:consumeEquips){
				for(int i=0;i<mBagEquips[mTempTabIndex].size();i++){
					if(mBagEquips[mTempTabIndex].get(i).getEquip().getID() == equip.getID()){
						mBagEquips[mTempTabIndex].remove(i);
						break;
					}
				}
			}
			consumeEquips.clear();
		}else{
			// Single synthesis: only the current vice's entry is removed, found by id.
			AndLog.d(TAG, "in backpack there are "+mBagEquips[mTempTabIndex].size());
			if(mViceEquip!=null){
				for(int i=0;i<mBagEquips[mTempTabIndex].size();i++){
					if(mBagEquips[mTempTabIndex].get(i).getEquip().getID() == mViceEquip.getEquip().getID()){
						mBagEquips[mTempTabIndex].remove(i);
						break;
					}
				}
			}
		}
		
		unregisterTouchArea(mViceEquip);
		detachChild(mViceEquip);
		mViceEquip = null;
		
		// Finds the main's bag entry by id and swaps in a new thumbnail wired to doThumbnailClick
		// like those from initBagEquips.
		for (int i = 0; i < mBagEquips[mTempTabIndex].size(); i++) {

			if (mBagEquips[mTempTabIndex].get(i).getEquip().getID() == pEquip
					.getID()) {		
				final EquippedThumbnails newEquip = new EquippedThumbnails(pEquip);
				
				newEquip.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

					@Override
					public void onClickedEquippedThumbnails() {
						doThumbnailClick(newEquip);
						
					}
				
				});
				mBagEquips[mTempTabIndex].set(i, newEquip);
				
				// 更新主将
				if (pEquip.getLevel() < 150) {
					// deleteMainEquip(false) releases the lock and createMainEquip sets it again
					// from the current tab.
					deleteMainEquip(false);
					createMainEquip(newEquip);
				} else {
					// At level 150 the selection is cleared; the lock is set back to the current
					// tab so the refresh below still has a valid index.
					deleteMainEquip(true);
					mTempTabIndex = mBagTabhost.getCurrentIndex();
				}
				
				break;
			}
		}
		
		refeshBagTabHost(mTempTabIndex);
	}

	/**
	 * Text content wins over the container; the dialog is queued in DialogQueue rather than shown
	 * at once.
	 */
	private void showEquipDialog(int titleID, LRSGDialog.DialogListener listener, String content, AndviewContainer container) {
		LRSGDialog dialog;
		if (content == null) {
			dialog = new LRSGDialog(International.getString(titleID), container);
		} else {
			dialog = new LRSGDialog(International.getString(titleID), new LRSGRichText(content));
		}

		dialog.setListener(listener);
		DialogQueue.enqueue(dialog);
	}
	
	/**
	 * Same as the overload above, with a custom OK label.
	 */
	private void showEquipDialog(int titleID, LRSGDialog.DialogListener listener, String content, AndviewContainer container, String okContent) {
		LRSGDialog dialog;
		if (content == null) {
			dialog = new LRSGDialog(International.getString(titleID), container, okContent, true);
		} else {
			dialog = new LRSGDialog(International.getString(titleID), new LRSGRichText(content), okContent, true);
		}

		dialog.setListener(listener);
		DialogQueue.enqueue(dialog);
	}
	/*
	 * 没有副将时，提示快速选择副将或从商店购买
	 */
	private void createNoViceEquipDialog(){
		// Maps equip type to tab: 0 and 1 to themselves, 2 to tab 3, 3 to tab 2; any other type
		// falls back to tab 0. This mapping uses getType, while the rest of the class maps by
		// position.
		int tabIndexOfMainEquip = 0;
		switch (mMainEquip.getEquip().getType()){
		case 0: tabIndexOfMainEquip = 0;break;
		case 1: tabIndexOfMainEquip = 1;break;
		case 2: tabIndexOfMainEquip = 3;break;
		case 3: tabIndexOfMainEquip = 2;break;
		}
		// Counts entries in the main's tab with user id 10000 that pass the != name test against
		// the main.
		int equip_notuse_count = 0;
		for(int i=0;i<mBagEquips[tabIndexOfMainEquip].size();i++){
			if(mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getUserId() == 10000)
				if(mMainEquip.getEquip().getName() != mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getName())
				equip_notuse_count++;
		}
		if(equip_notuse_count>=1){
			// Starting from the first user id 10000 entry, picks the lowest rare and, within it,
			// the lowest level. Example: (rare 2, lv 3), (rare 1, lv 5), (rare 1, lv 2) → the last
			// one.
			int firstIndex = 0;
			for(int i=0;i<mBagEquips[tabIndexOfMainEquip].size();i++){
				if(mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getUserId() == 10000){
					firstIndex=i;
					break;
				}
			}
			Equip tempEquip = mBagEquips[tabIndexOfMainEquip].get(firstIndex).getEquip();
			
			for(int i=firstIndex;i<mBagEquips[tabIndexOfMainEquip].size();i++){
				if(mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getUserId() == 10000){
					byte rare = mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getRare();
					if(tempEquip.getRare()>rare){
						tempEquip = mBagEquips[tabIndexOfMainEquip].get(i).getEquip();
					}else if(tempEquip.getRare()==rare){
						if(tempEquip.getLevel()>mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getLevel())
							tempEquip = mBagEquips[tabIndexOfMainEquip].get(i).getEquip();
					}
				}
				
			}
			if(tempEquip.getUserId() != 10000){
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("没有可供合成的副装备！");
				}else {
				AndviewContainer background = new AndviewContainer(433, 289);
				Text messageText = new Text(0,0,ResourceFacade.font_brown_24,International.getString(R.string.no_vice_equip_dialog_content));
				final EquippedThumbnails equip = new EquippedThumbnails(tempEquip);
				messageText.setPosition(207, 67);
				equip.setPosition(60, 61);
				background.attachChild(equip);
				background.attachChild(messageText);
				// The tab index is captured for the listener; OK selects that tab, re-sorts it,
				// then makes the offered equip the vice.
				final int temp = tabIndexOfMainEquip;
				LRSGDialog dialog = new LRSGDialog(International.getString(R.string.condition_not_enough), background,International.getString(R.string.quick_choose), true);
				dialog.setListener(new LRSGDialog.DialogListener() {
                       
					@Override
					public void onOkClicked() {
							for (AndviewContainer temp1 : mBagTabhost.getTabs()) {										
								((AndButton3) temp1).setSelected(false);
							}
		
							((AndButton3) mBagTabhost.getTabs()[temp]).setSelected(true);
							mBagTabhost.setSelected(temp);
							  sortBagEquips();
							
							createViceEquip(equip);								
					}					
				});
				DialogQueue.enqueue(dialog);
			}
		}else{
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			// With no spare equip in the bag, this offers the last store item from the same tab.
			final Equip tempEquip = mStoreEquips[tabIndexOfMainEquip].get(mStoreEquips[tabIndexOfMainEquip].size()-1).getEquip();			
			
			AndviewContainer background = new AndviewContainer(433, 289);
			Text messageText = new Text(0,0,ResourceFacade.font_brown_24,International.getString(R.string.no_vice_equip_dialog_content1));
			final EquippedThumbnails equip = new EquippedThumbnails(tempEquip);
			messageText.setPosition(207, 87);
			equip.setPosition(60, 61);
			background.attachChild(equip);
			background.attachChild(messageText);
			LRSGDialog dialog = new LRSGDialog(International.getString(R.string.equip_not_enough), background,International.getString(R.string.quick_supply), true);
			dialog.setListener(new LRSGDialog.DialogListener() {
                          
				@Override
				public void onOkClicked() {
					// Buying goes through the shared procedure with this scene passed along; the
					// dialog only queues the request.
					GameContext.mLrsgProcedure.buyEquip(tempEquip,EquipSyntheticScene.this,null);								
				}
			});
			DialogQueue.enqueue(dialog);
			return;
		}	
	}
	

	/**
	 * Centres an icon plus number pair on x 216, about half the 433 body width. Example: icon 40
	 * wide, number 60 wide → icon x = 216 - 20 - 30 - 8 = 158, number x = 158 + 40 + 16 = 214.
	 */
	private AndviewContainer createMoneyCostDialog(int costMoney) {
		final AndviewContainer background = new AndviewContainer(433, 289);
		Sprite moneyIconSprite = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb047.png"));		
		Text messageText = new Text(0,0,ResourceFacade.font_brown_24,International.getString(R.string.synthetic_not_enough_gold));			
		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green,costMoney,false);
		
		moneyIconSprite.setPosition(216 - moneyIconSprite.getWidth()/2 - moneyCostEntity.getWidth()/2 - 8, 127);
		moneyCostEntity.setPosition(moneyIconSprite.getX() + moneyIconSprite.getWidth() + 16, 139);
		messageText.setPosition(216 - messageText.getWidth()/2,79);

		background.attachChild(moneyIconSprite);			
		background.attachChild(moneyCostEntity);	
		background.attachChild(messageText);

		return background;
	}

	/**
	 * 资源更新
	 * 
	 * @param type
	 */
	private void updateResource(GameResourceType type) {
		// The update event is dispatched only when offset returns true.
		if (GameResourceProxy.getInstance().offset(type, -cost)) {
			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.game_resource_update);
		}
	}
	
	/**
	 * 显示装备升级的对话框
	 * 
	 * @param newLevel
	 * @param isOneKeySynthetic
	 */
	private void displayLevelUp(final int newLevel, final boolean isOneKeySynthetic) {
		// Collects the positive entries among the first four of getSyntheticPropertys into
		// parallel arrays of indexes and values, e.g. {0, 5, 0, 2} → types {1, 3}, ups {5, 2}. The
		// listener shows and hides the neon light; on close it resets the bar, runs
		// updateSyntheticEquips, checks quests and auto-picks a vice while the main is below
		// userLevel and not rare 1.
		final int lev = newLevel;
		final Equip mainEquip = mMainEquip.getEquip();
		// getSyntheticPropertys must return at least four entries, since both loops read indexes 0
		// to 3.
		int[] propertys = mainEquip.getSyntheticPropertys();
		
		// 统计提升了的属性
		int cnt = 0;
		for (int i = 0; i < 4; i++) {
			if (propertys[i] > 0)
				cnt++;
		}
		
		final int[] types = new int[cnt];
		final int[] ups = new int[cnt];
		int j = 0;
		for (int i = 0; i < 4; i++) {
			if (propertys[i] > 0) {
				types[j] = i;
				ups[j] = propertys[i];
				j++;
			}
		}
		
		final EquipLevelUpDialog.EquipUpdateSucessListener listener = new EquipLevelUpDialog.EquipUpdateSucessListener() {

			@Override
			public void onDialogShow() {
				showNeonLight();
			}

			@Override
			public void onDialogClose() {
				closeNeonLight();
				// The main's level and exp were written before the dialog, so this width reflects
				// the new values already in the setExps snapshot.
				mFusionBarViewport.setWidth(getExpWidth());
				updateSyntheticEquips(mMainEquip.getEquip(), isOneKeySynthetic);
				QuestManager.getInstance().checkQuests(new String[]{"7", "" + lev});
				QuestManager.getInstance().checkQuests(new String[]{"6", "-1"});
				if (mMainEquip.getEquip().getLevel() < userLevel && mMainEquip.getEquip().getRare() != 1) {
					autoCreateViceEquip();
				}
			}
		};
		
		// A valid singleton is filled and queued at once; otherwise it is built on a new thread
		// behind the loading view, which is hidden before the dialog is queued.
		if (EquipLevelUpDialog.isInstanceValid()) {
			EquipLevelUpDialog dlg = EquipLevelUpDialog.getInstance();
			dlg.init(mainEquip, newLevel, types, ups);
			dlg.setListener(listener);
			DialogQueue.enqueue(dlg);
		} else {
			// 对话框未创建时在后台线程中创建
			UiTools.showLoadingView(true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					EquipLevelUpDialog dlg = EquipLevelUpDialog.getInstance();
					dlg.init(mainEquip, newLevel, types, ups);
					dlg.setListener(listener);
					UiTools.showLoadingView(false);
					DialogQueue.enqueue(dlg);
				}
			}).start();
		}
	}
	
	/**
	 * 记录装备的经验
	 */
	private void setExps(Equip equip) {
		// Must run whenever the main's level or exp changes, since getExpWidth reads only these
		// copies.
		mEquipLevelUpExp = equip.getLevelUpExp();
		mEquipExp = equip.getExp();
	}
	/**
	 * 计算经验条的宽度
	 * 
	 * @return
	 */
	private float getExpWidth() {
		// Example: exp 50 of 200 on a 300 bar → 75; exp 250 → 375, clamped to 300.
		float length = mEquipExp * mEquipExpWidth / mEquipLevelUpExp;
		
		if (length > mEquipExpWidth)
			length = mEquipExpWidth;
		
		return length;
	}

	private int getGoldCost() {
		// 25 when no main is chosen; otherwise the table cost for the main's level and rare.
		int val = 25;
		if(mMainEquip != null){
			Equip equip = mMainEquip.getEquip();
			val = mEquipLevelUpTable.getSyntheticCost(equip.getLevel(), equip.getRare());
		}
		AndLog.d("Synchetic", "gold cost=" + val);		
		return val;
	}

	private int getMoneyCost() {		
		// Integer division: a gold cost of 130 gives 5, and 24 or less gives 0.
		int val = getGoldCost() / 25;
		AndLog.d("Synthetic", "money cost=" + val);
		
		return val; 
	}

	/**
	 * 初始化背包和商店的装备列表
	 */
	private void initEquips() {
		initBagEquips();
		initStoreEquips();
	}

	private void initBagEquips() {
		for (int i = 0; i < mBagEquips.length; i++) {
			// Lists are created before the loop, so every tab has a list even when the database
			// returns no equips for it.
			mBagEquips[i] = new ArrayList<EquippedThumbnails>();
		}
		
		List<Equip> list = GameContext.getEquipDatabase().getAllEquips();
		
		for (int i = 0; i < list.size(); i++) {
			final Equip equip = list.get(i);
			// One thumbnail per shown equip, routed to its slot list by position; an equip with
			// any other position is dropped.
			if (getIfEquipShouldShow(equip)) {
				final EquippedThumbnails et = new EquippedThumbnails(equip);
				et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

					@Override
					public void onClickedEquippedThumbnails() {
						doThumbnailClick(et);
					}

				});

				if (equip.getPosition() == AvatarFigure.Position.head) {
					mBagEquips[0].add(et);

				} else if (equip.getPosition() == AvatarFigure.Position.body) {
					mBagEquips[1].add(et);

				} else if (equip.getPosition() == AvatarFigure.Position.weapon) {
					mBagEquips[2].add(et);

				} else if (equip.getPosition() == AvatarFigure.Position.horse) {
					mBagEquips[3].add(et);
				}
			}
		}
	}
	
	/**
	 * 判断装备是否由该放到背包
	 * @return
	 */
	private boolean getIfEquipShouldShow(Equip equip)
	{
		// User id 10000 equips always show; any other user id shows only when it matches the user
		// of one of the first getHerosInWarNum avatar figures.
		if(equip.getUserId() != 10000)
		{
			int userID = equip.getUserId();
			for (int i = 0; i < GameContext.getUser().getHerosInWarNum(); i++) {
				if (userID == GameContext.getUser().getAvatarFigure(i).getUser().getID()) {
					return true;
				}
			}			
			return false;
		}
		return true;
	}

	private void initStoreEquips() {
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;

		for (int i = 0; i < mStoreEquips.length; i++) {
			mStoreEquips[i] = new ArrayList<EquippedThumbnails>();

			ArrayList<PriceData> goods;

			// Tab i gets price group 9, subgroup i + 1; the default branch cannot be reached with
			// four lists.
			switch (i) {
			case 0:
				goods = PriceManager.getInstance().getPrices(9, 1);
				break;
			case 1:
				goods = PriceManager.getInstance().getPrices(9, 2);
				break;
			case 2:
				goods = PriceManager.getInstance().getPrices(9, 3);
				break;
			case 3:
				goods = PriceManager.getInstance().getPrices(9, 4);
				break;
			default:
				goods = new ArrayList<PriceData>();
				break;
			}

			for (int j = 0; j < goods.size(); j++) {
				// Each price entry generates a market Equip with the price type and cost copied
				// from it; tapping the thumbnail queues a purchase confirmation.
				final Equip equip = mEquipGenerateTable.generateEquip(goods.get(j).value,true, true);
				equip.setPrizeType((byte) goods.get(j).cost_type);
				equip.setPrize(goods.get(j).cost);
				equip.setIsInMarket(true);
				final EquippedThumbnails et = new EquippedThumbnails(equip);
				et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
					@Override
					public void onClickedEquippedThumbnails() {
						LRSGDialog dialog = new LRSGDialog(International.getString(R.string.confirm_to_purchase), getDialogContainer(equip), International.getString(R.string.pay_money), true);
						dialog.setListener(new LRSGDialog.DialogListener() {
							@Override
							public void onOkClicked() {
								GameContext.mLrsgProcedure.buyEquip(equip,EquipSyntheticScene.this,null);								
							}
						});
						DialogQueue.enqueue(dialog);
					}
				});
				mStoreEquips[i].add(et);
			}
		}
	}

	/**
	 * 创建商店中装备的购买对话框内容
	 * @param equip
	 * @return
	 */
	private AndviewContainer getDialogContainer(final Equip equip) {
		AndviewContainer background = new AndviewContainer(433, 289);
		Text messageText = new Text(0,0,ResourceFacade.font_brown_24,International.getString(R.string.need_to_pay));
		String textureString;
		// Price type 1 uses the tb013 icon with orange digits; any other type uses tb047 with
		// green digits.
		if(equip.getPrizeType() == 1)
			textureString = "tb013.png";
		else
			textureString = "tb047.png";
		Sprite moneyIcon = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion(textureString));		
		NumberEntity.Color color;
		if(equip.getPrizeType() == 1)
			color = NumberEntity.Color.orange;
		else
			color = NumberEntity.Color.green;
		NumberEntity moneyCostEntity = new NumberEntity(color,equip.getPrize(),false);
		
		// Same centring as createMoneyCostDialog, with the number also centred vertically on the
		// icon.
		messageText.setPosition(216 - messageText.getWidth()/2, 80);
		moneyIcon.setPosition(216 - moneyIcon.getWidth()/2 - moneyCostEntity.getWidth()/2 - 8, 155);
		moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth() + 16, moneyIcon.getY()+moneyIcon.getHeight()/2-moneyCostEntity.getHeight()/2);
	
		background.attachChild(moneyIcon);			
		background.attachChild(moneyCostEntity);	
		background.attachChild(messageText);

		return background;
	}

	/**
	 * 排序，将主将和副将放到最前面
	 */
	private void sortMainEquipAndViceEquip(int index) {
		// Moves the main's entry to index 0 and the vice's to index 1 in list index, returning
		// once every chosen selection is found; with no main the loop does not run. Example: [A,
		// B, M, V] → M swaps with A giving [M, B, A, V] → V swaps with B giving [M, V, A, B].
		int count = 0;
		EquippedThumbnails temp;
		for (int i = 0; i < mBagEquips[index].size() && mMainEquip != null; i++) {
			if (mBagEquips[index].get(i).getEquip().getID() == mMainEquip.getEquip().getID()) {
				temp = mBagEquips[index].get(0);
				mBagEquips[index].set(0, mBagEquips[index].get(i));
				mBagEquips[index].set(i, temp);
				
				count++;
			}
			
			// When the vice is null, finding the main alone ends the scan.
			if (mViceEquip == null) {
				if (count == 1)
					return;
			}
			else
			{
				if (mBagEquips[index].get(i).getEquip().getID() == mViceEquip.getEquip().getID()) {
					temp = mBagEquips[index].get(1);
					mBagEquips[index].set(1, mBagEquips[index].get(i));
					mBagEquips[index].set(i, temp);

					count++;
				}

				if (count == 2)
					return;
			}
		}
	}

	/**
	 * 对背包中的装备排序
	 */
	private void sortBagEquips() {
		// Sorts and rebuilds only the current tab. Ranking starts after the pinned selections (1
		// with a main, 2 with both) only when the current tab is the locked one; otherwise the
		// whole list is ranked.
		int index = mBagTabhost.getCurrentIndex();
		
		sortMainEquipAndViceEquip(index);
		
		int start = 0;
		if (index == mTempTabIndex) {
			if (mMainEquip == null)
				start = 0;
			else if (mViceEquip == null)
				start = 1;
			else
				start = 2;
		}
		
		sortEquips(mBagEquips[index],start);
		
		refeshBagTabHost(index);
	}

	/**
	 * 从大到小排序
	 * @param equips
	 * @param start
	 */
	private void sortEquips(ArrayList<EquippedThumbnails> equips,int start) {
		// Bubble sort from start to the end, best first: entries whose user id is not 10000 come
		// before those with 10000; within each group higher rare first, then a higher score
		// army/30 + atk/4 + life/5.2 + def/4. Example: army 300, atk 40, life 52, def 20 → 10 + 10
		// + 10 + 5 = 35.
		for (int i=1;i <=equips.size()-start-1;i++) {
			for (int j = start; j < equips.size() - i; j++) {
				EquippedThumbnails formerET = equips.get(j), latterET = equips.get(j + 1);
				EquippedThumbnails tempET;
				
				Equip former = formerET.getEquip(), latter = latterET.getEquip();
				//装备大小的排序逻辑
				//判断是否属于使用者
				if (former.getUserId() == 10000 && latter.getUserId() != 10000) {
					// Swapped only when a user id 10000 entry precedes one with another id, which
					// pushes 10000 entries toward the end.
					tempET = formerET;
					equips.set(j, latterET);
					equips.set(j + 1, tempET);
				}
				//等级排序、数值排序
				else if (former.getUserId() == 10000 || latter.getUserId() != 10000) {
					// Reached only when both entries fall in the same user-id group; higher rare
					// moves forward, and equal rare falls back to the score.
					if (former.getRare() < latter.getRare()) {
						tempET = formerET;
						equips.set(j, latterET);
						equips.set(j + 1, tempET);
					} 
					else if (former.getRare() == latter.getRare()) {
						double formertval = former.getArmy()/30.0+former.getAtk()/4.0+former.getLife()/5.2+former.getDef()/4.0;
						double lattertval = latter.getArmy()/30.0+latter.getAtk()/4.0+latter.getLife()/5.2+latter.getDef()/4.0;							
						if ((formertval < lattertval)) {
							tempET = formerET;
							equips.set(j, latterET);
							equips.set(j + 1, tempET);
						}
					}
				}
			}
		}
	}

	/**
	 * 刷新背包中的装备列表
	 * @param index
	 */
	private void refeshBagTabHost(int index) {
		refeshTabHost(index, mBagEquips, mBagTabhost);
	}
	
	/**
	 * 刷新标签列表
	 * @param index
	 * @param equips
	 * @param tabHost
	 */
	private void refeshTabHost(final int index, ArrayList<EquippedThumbnails>[] equips, final AndTabHost tabHost) {
		// Builds a fresh list adapter for every tab from the current lists, with type bytes 4, 3,
		// 6, 7 per tab, installs them all, and posts a reLayout of only tab index's list view to
		// the engine runnable dispatcher.
		EquipListViewAdapter[] listAdapter = new EquipListViewAdapter[4];
		byte[] types = { 4, 3, 6, 7 };

		for (int i = 0; i < equips.length; i++) {
			listAdapter[i] = new EquipListViewAdapter(equips[i], types[i]);
		}

		((EquipTabHostAdapter) tabHost.getTabHostAdapter()).setListViewAdapter(listAdapter);

		GameContext.getEngineRunnableDispatcher().post(new Runnable() {

			@Override
			public void run() {
				((AndListView) (tabHost.getTabHostAdapter().getContent(index))).reLayout();
			}

		});
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Events other than those this scene dispatches during synthesis first leave this scene
		// and clear the selection, before the event-specific handling below.
		if (event != GameEvent.game_resource_update && event != GameEvent.refresh_equip_card
				&& event != GameEvent.equip_synthetic_suceess) {
			if( mBackScene != null )
				GameContext.setCurrentScene(mBackScene);
			else
				GameContext.setCurrentScene(GameContext.mHomeScene);
			if (mMainEquip != null && mViceEquip != null) {
				deleteMainEquip(true);
			} else if (mMainEquip != null) {
				deleteMainEquip(false);
			}
		}
		// param[3] is the fifth argument given to dispatchEvent: -1 for a consumed equip, -2 for
		// the main. A -2 returns before any re-sort; other refreshes re-sort the current tab.
		if( event == GameEvent.refresh_equip_card )
		{
			if( (Integer)param[3] == -2) // 主将装备，不能删除
				return ;
			final Equip equip = (Equip) param[1];
			final EquippedThumbnails et = new EquippedThumbnails(equip);
			et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

				@Override
				public void onClickedEquippedThumbnails() {
					doThumbnailClick(et);
				}

			});
			sortBagEquips();
		}
		// Rebuilds the tab hosts by calling createTabHost again; like every event outside the
		// three synthesis events, this one first leaves the scene and clears the selection above.
		if( event == GameEvent.equip_synthetic_get_card ){
			createTabHost();
		}
		else if( event == GameEvent.get_new_equip )
		{
			// param[0] is the new Equip; it is added to its slot list with a tap listener, and an
			// equip with any other position returns before re-sorting.
			final Equip equip = (Equip) param[0];
			final EquippedThumbnails et = new EquippedThumbnails(equip);
			et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {

				@Override
				public void onClickedEquippedThumbnails() {
					doThumbnailClick(et);
				}

			});

			if (equip.getPosition() == AvatarFigure.Position.head) {
				mBagEquips[0].add(et);

			} else if (equip.getPosition() == AvatarFigure.Position.body) {
				mBagEquips[1].add(et);

			} else if (equip.getPosition() == AvatarFigure.Position.weapon) {
				mBagEquips[2].add(et);

			} else if (equip.getPosition() == AvatarFigure.Position.horse) {
				mBagEquips[3].add(et);
			} else {
				return;
			}
			sortBagEquips();
		}
	}
}
