/*
 * Drives an equip strengthening screen: the player picks a main equip and, for some mains, a vice
 * equip from a four-tab bag list. The screen shows the current and projected experience, level and
 * gold cost, and a confirmed strengthening raises the main's level and experience using
 * EquipLevelUpTable. Slot state lives in mMainEquip, mViceEquip and mTempTabIndex, most click
 * handlers branch on which of them are set, and sortBagEquips keeps the chosen items at the front
 * of the main's tab and reinstalls the list adapters after each change. A strengthening starts in
 * judgeSynthetic or a one-key handler and ends in one of three success animations; the equip
 * write-back, gold deduction and game events run in an animation finish listener, in the network
 * callback, or directly in the one-key methods before their animation. createOrRefreshTabHost must
 * run before anything touches mBagTabhost, because the constructor builds only the fixed widgets.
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
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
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
import com.valmetor.game.uc.quest.QuestBase;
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
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveXModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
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

public class EquipSyntheticView extends AndviewContainer implements
		GameEventListener {
	/**
	 * Level bound for the one-key paths. A rare-1 main at or above it is refused by the one-key
	 * button, any other main below it is strengthened with generated template exp instead of a
	 * real vice, and doCRareOneKeySynthetic stops raising the level once it reaches this value.
	 * The value is also formatted into several of the toast and dialog strings.
	 */
	private static final int C_EQUIP_ONE_KEY_MAX_LEVEL = 100;
	private static final String TAG = "EquipSyntheticView";

	/**
	 * Width and height of the container built by createExpInfo, which holds the exp bar, the level
	 * arrow and the gold cost line.
	 */
	private static final float[] EXP_INFO_SIZE = {430, 180};
	/**
	 * Top-left of the main slot thumbnail. The same point is used for the overlay copies in
	 * showMenu, for centring equipLight, and as the target x of the vice card's fly-in animation.
	 */
	private static final float[] MAIN_EQUIP_POS = {32, 84};
	/**
	 * Top-left of the vice slot thumbnail. The fly-in animation starts its x moves from here and
	 * moves left by 60 and then 38 pixels before finishing at the main slot x.
	 */
	private static final float[] VICE_EQUIP_POS = {192, 84};
	/**
	 * Position of mMiddleBackground, which holds the exp info container and the level and gold
	 * NumberEntity objects that are recreated on every slot change.
	 */
	private static final float[] PROGRESS_PAN_POS = {345, 69};
	/**
	 * Offset of the exp bar viewport inside expInfoBackground. The success animations also use it
	 * to keep exProgressLight at the bar's moving right edge, 28 pixels above the bar.
	 */
	private static final float[] EXP_VIEWPORT_POS = {40, 70};

	private AndviewContainer mMiddleBackground;

	private Sprite coinSprite;
	private Sprite levelSprite;
	private Text levelExpText;
	private Sprite arraySprite;

	/**
	 * Four marker badges. Indices 0 and 1 carry the main label and are attached to the chosen list
	 * item and to the main slot copy; indices 2 and 3 carry the vice label in the same way. An
	 * entity can have only one parent, so each badge is detached before it is attached again.
	 */
	private AndviewContainer[] mFlags = new AndviewContainer[4];
	private  ChangeableText chooseConsumingEquipText;
	private Scene mBackScene;

	private Scene mChangeScene;

	private AnimButton[] mDirectionButtons = new AnimButton[2];
	/**
	 * Shared position of both tab hosts, which sit on top of each other while only one of them is
	 * visible.
	 */
	private float[] mTabhostPosition = { 55, 260};
	/**
	 * One row per direction button: x, y, width and height. Row 0 is the left arrow, which is
	 * drawn rotated by 180 degrees.
	 */
	private float[][] mDirectionInfo = {{7, 359, 42, 58}, {611, 359, 43, 58}};


	/**
	 * Bag thumbnails per tab, indexed 0 head, 1 body, 2 weapon and 3 horse, following the mapping
	 * in initBagEquips. The lists are reordered in place by the sort methods and handed to new
	 * list adapters by refeshTabHost.
	 */
	private ArrayList<EquippedThumbnails>[] mBagEquips = new ArrayList[4];
	/**
	 * Shop thumbnails per tab, built in initStoreEquips from price lists; clicking one opens a
	 * purchase dialog instead of selecting it.
	 */
	private ArrayList<EquippedThumbnails>[] mStoreEquips = new ArrayList[4];

	private AndTabHost mBagTabhost;
	private  AndTabHost mStoreTabhost;

	/**
	 * Slot copy of the chosen main equip, a new EquippedThumbnails made from the list item's
	 * Equip, or null when the slot is empty. Many methods dereference it without a check, so they
	 * may only run while a main is set.
	 */
	private EquippedThumbnails mMainEquip;
	/**
	 * Slot copy of the chosen vice equip, or null. createViceEquip leaves it null for rare-1 mains
	 * and for other mains below level 100.
	 */
	private EquippedThumbnails mViceEquip;

	/**
	 * Avatar level cached at construction and refreshed on player_upgrade. Some checks read this
	 * cache, while others read the avatar's level attribute again each time.
	 */
	private int userLevel;
	/**
	 * Bag tab index where the main equip was chosen, or -1 while no main is set. doThumbnailClick
	 * refuses clicks on other tabs while it is set, and updateSyntheticEquips indexes mBagEquips
	 * with it, so it must be 0 to 3 when that method runs.
	 */
	private int mTempTabIndex = -1;

	public AndviewContainer strengthenEquipButton;
	public AndviewContainer strengthenEquipCard;

	/**
	 * True while the bag tab host is visible, false while the shop tab host is shown;
	 * directionClick picks which list to scroll from it.
	 */
	private boolean mIsBag;

	private Sprite mBagIcon;
	private Sprite mStoreIcon;

	private Sprite mGoStore;
	private  Sprite mOpenBag;
	private  AnimButton mBagAndStore;
	private final float[] mBagAndStorePosition = {650, 315};

	/**
	 * Light effect shown at the screen centre while the level-up dialog is open.
	 */
	private LightEffect mNeonLight = new LightEffect(10);

	private SplashAnimButton syntheticButton;
	private SplashAnimButton oneKeySyntheticButton;

	private Sprite equipLight;
	private AndviewContainer mMenu;

	private EquipLevelUpTable mEquipLevelUpTable;

	/**
	 * Bag equips picked by doOneKeySynthetic. playSuccAnim2 shows the last one in the vice slot,
	 * and updateSyntheticEquips removes every one of them from the main's tab list and empties
	 * this list only on its one-key path.
	 */
	private ArrayList<Equip> consumeEquips = new ArrayList<Equip>();

	private Sprite exProgressLight;

	private EquippedThumbnails tempSec;


	/**
	 * Amount charged for the current strengthening. judgeSynthetic sets it to the gold cost, or to
	 * getMoneyCost when gold is short. playSuccAnim and playSuccAnim3 subtract it from gold when
	 * they finish, and doSynthetic sends it in the money request.
	 */
	private int cost;
	/**
	 * Exp bar width captured just before a one-key write-back; playSuccAnim2 animates the bar from
	 * this width to the new one.
	 */
	private float originExpWidth = 0;
	private AndviewContainer closeContainerTip = null;

	//当前升级度
	private ColorfulSigns mCurrentSysthicRateNumber;
	//左括号
	private ColorfulSigns mColorLeftBrack;
	//右括号
	private ColorfulSigns mColorRightBrack;
	//左百分号
	private ColorfulSigns mColorPercentLeft;
	/**
	 * Percent sign that follows the added rate; createViceEquip places it directly right of
	 * mColorAddRateNumber.
	 */
	private ColorfulSigns mColorPercentRight;
	/**
	 * Plus sign placed between the left bracket and the added rate, three pixels lower than the
	 * bracket.
	 */
	private ColorfulSigns mColorPlus;
	//祭品对主装备进化率
	private ColorfulSigns mColorAddRateNumber;

	/**
	 * Level before strengthening, shown once a vice is chosen. It is detached and rebuilt on every
	 * createViceEquip call and only hidden when a slot is cleared.
	 */
	private NumberEntity fromLVNumberEntity;
	/**
	 * Predicted level after strengthening, rebuilt together with fromLVNumberEntity;
	 * deleteMainEquip and deleteViceEquip hide both of them together.
	 */
	private NumberEntity toLVNumberEntity;
	private ResourceFacade mResource = GameContext.getResourceFacade();

	/**
	* Constructor.
	*/
	public EquipSyntheticView()
	{
		// Registering here means onEvent can run before the tab hosts exist. Only the
		// close_army_info_scene branch checks for that, by testing mStoreTabhost for null.
		GameContext.getGameEventDispatcher().registerListener(this);
		mIsBag = true; 
	
		// Supplies the exp needed per level and the gold cost per level that the prediction, the
		// bar and the cost display all read.
		mEquipLevelUpTable = GameContext.getConfigTableFacade().EquipLevelUpTable;

		initBackground();
		mMiddleBackground = UiTools.getEquipSyntheticInfo();
		mMiddleBackground.attachChild(createExpInfo());
		mMiddleBackground.setPosition (PROGRESS_PAN_POS[0], PROGRESS_PAN_POS[1]);
		attachChild(mMiddleBackground);
		// Snapshot of the avatar level used by the one-key dialog text and by the level check
		// before showMenu, until a player_upgrade event refreshes it.
		userLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);

		createFlags();

		createDirectionButtons();

		createBagAndStoreButton();

		// The one-key button below is placed relative to syntheticButton's width, so this call
		// must come first.
		createsyntheticButton();

		createOneKeySyntheticButton();

		initColorfulNumber();
	}

	/**
	 * When enabled, registers a looping pulse that scales the button from 1 to 0.8 and back in 0.2
	 * seconds each way around its centre. When disabled, it removes every modifier on the button
	 * and resets the scale to 1 about the same centre, so the button does not stay mid-pulse.
	 */
	public void setSyntheticButtonZoomable(boolean enable){
		if(enable){
			IEntityModifier mPrizeBoxEnableModifier = new LoopEntityModifier(
					new SequenceEntityModifier(
							new ScaleAtModifier(0.2f, 1f, 0.8f, syntheticButton.getWidth()/2, syntheticButton.getHeight()/2),
							new ScaleAtModifier(0.2f, 0.8f, 1f, syntheticButton.getWidth()/2, syntheticButton.getHeight()/2)));
			syntheticButton.registerEntityModifier(mPrizeBoxEnableModifier);
		}else{
			syntheticButton.clearEntityModifiers();
			syntheticButton.setScaleCenter(syntheticButton.getWidth()/2, syntheticButton.getHeight()/2);
			syntheticButton.setScale(1f);
		}
	}


	public void setBackScene(Scene backScene)
	{
		mBackScene = backScene;
	}
	
	/**
	* Init the EquipmentThumbnail List view.
	*/
	public void initThumbnailList()
	{
		if(mIsBag == false){
			mBagAndStore.setContent(mGoStore);
			mStoreTabhost.setVisible(false);
			mBagTabhost.setVisible(true);
			unRegisterTouchArea(mStoreTabhost);
			registerTouchArea(mBagTabhost);
			mBagTabhost.setSelected(0);
			mIsBag = true;
		}
		else
		{
			if(mBagTabhost.getCurrentIndex() != 0){
				mBagTabhost.setSelected(0);
			}
		}

		((AndListView)mBagTabhost.getTabHostAdapter().getContent(0)).setX(0);
		((AndListView)mBagTabhost.getTabHostAdapter().getContent(1)).setX(0);
		((AndListView)mBagTabhost.getTabHostAdapter().getContent(2)).setX(0);
		((AndListView)mBagTabhost.getTabHostAdapter().getContent(3)).setX(0);

		((AndListView)mStoreTabhost.getTabHostAdapter().getContent(0)).setX(0);
		((AndListView)mStoreTabhost.getTabHostAdapter().getContent(1)).setX(0);
		((AndListView)mStoreTabhost.getTabHostAdapter().getContent(2)).setX(0);
		((AndListView)mStoreTabhost.getTabHostAdapter().getContent(3)).setX(0);
	}

	//init 便于刷新的变成图片
	private void initColorfulNumber(){
		// Creates the seven pieces of the rate readout, all hidden. The readout reads, in order:
		// current rate, percent, left bracket, plus, added rate, percent, right bracket. Only the
		// current rate has a fixed position; the others start at 0,0 and are chained left to right
		// by createMainEquip and createViceEquip from the widths of the pieces before them.
		mCurrentSysthicRateNumber = new ColorfulSigns("jm_equipmentlv_");
		mCurrentSysthicRateNumber.setPosition(508,144);
		mCurrentSysthicRateNumber.setVisible(false);
		attachChild(mCurrentSysthicRateNumber);

		// These flag setters are static on ColorfulSigns, so each one is called right before
		// constructing the piece it goes with. Moving a setter changes which later constructions
		// it precedes.
		ColorfulSigns.setIfShowPercent(true);
		mColorPercentLeft = new ColorfulSigns("jm_equipmentlv_");
		mColorPercentLeft.setPosition(0,0);

		mColorPercentLeft.setVisible(false);
		attachChild(mColorPercentLeft);

		ColorfulSigns.setIfShowLeftBracket(true);
		mColorLeftBrack = new ColorfulSigns("jm_equipmentlv_");
		mColorLeftBrack.setPosition(0,0);

		mColorLeftBrack.setVisible(false);
		attachChild(mColorLeftBrack);

		ColorfulSigns.setIfShowPlus(true);
		mColorPlus = new ColorfulSigns("jm_equipmentlv_");
		mColorPlus.setPosition(0,0);
		mColorPlus.setVisible(false);
		attachChild(mColorPlus);

		mColorAddRateNumber =  new ColorfulSigns("jm_equipmentlv_");
		mColorAddRateNumber.setPosition(0,0);

		mColorAddRateNumber.setVisible(false);
		attachChild(mColorAddRateNumber);

		ColorfulSigns.setIfShowPercent(true);
		mColorPercentRight =	new ColorfulSigns("jm_equipmentlv_");
		mColorPercentRight.setPosition(0,0);
		mColorPercentRight.setVisible(false);
		attachChild(mColorPercentRight);

		ColorfulSigns.setIfShowRightBracket(true);
		mColorRightBrack =	new ColorfulSigns("jm_equipmentlv_");
		mColorRightBrack.setPosition(0,0);
		mColorRightBrack.setVisible(false);
		attachChild(mColorRightBrack);
	}

	/**
	 * Builds the static parts of the screen: a grey lower panel with a frame for the tab hosts,
	 * two blank cards under the slot positions with centred prompt texts, an arrow between the
	 * cards, and the main and vice badges over the cards.
	 */
	private void initBackground()
	{

		AndviewContainer bg2 = UiTools.getRect(784, 166, "gray.png", "gray_x.png", "gray_y.png", new float[]{124, 124, 124});
		bg2.setPosition(8,310);
		attachChild(bg2);
		Sprite bg3 = new Sprite(53, 316, 556, 152, mResource.getTextureRegion("caseback.png"));
		attachChild(bg3);
		Sprite bg4 = new Sprite(48, 315, 565, 156, mResource.getTextureRegion("friend_border.png"));
		attachChild(bg4);

		Sprite emptyCard1 = new Sprite(25, 77, 149, 168, mResource.getTextureRegion("blankcard.png"));
		Sprite emptyCard2 = new Sprite(185, 77, 149, 168, mResource.getTextureRegion("blankcard.png"));
		Text chooseStrengtheningEquipText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.choose_the_strengthening_equip));
		// Kept as a ChangeableText with room for 50 characters, because createMainEquip and the
		// click handlers replace its prompt with other strings.
		chooseConsumingEquipText = new ChangeableText(0, 0, ResourceFacade.font_white_22, International.getString(R.string.choose_the_consuming_equip), 50);
		// Centres the text on the card. For example, a 149-wide card and a 100-wide text give an x
		// of 74.5 minus 50, which is 24.5.
		chooseConsumingEquipText.setPosition(emptyCard2.getWidth()/2 - chooseConsumingEquipText.getWidth()/2, emptyCard2.getHeight()/2 - chooseConsumingEquipText.getHeight()/2);
		chooseStrengtheningEquipText.setPosition(emptyCard1.getWidth()/2 - chooseStrengtheningEquipText.getWidth()/2, emptyCard1.getHeight()/2 - chooseStrengtheningEquipText.getHeight()/2);
		emptyCard1.attachChild(chooseStrengtheningEquipText);
		emptyCard2.attachChild(chooseConsumingEquipText);
		// Scaled to 0.8 about its top-left corner, so it shrinks towards the point 170,146 instead
		// of towards its centre.
		arrowToMainEquip = new Sprite(170, 146, mResource.getTextureRegion("jm_arrow1.png"));
		arrowToMainEquip.setScaleCenter(0, 0);
		arrowToMainEquip.setScale(0.8f);
		attachChild(emptyCard1);
		attachChild(emptyCard2);
		attachChild(arrowToMainEquip);
		Sprite mainSpriteText = new Sprite(43, 94, mResource.getTextureRegion("jm_fusion_main.png"));
		Sprite mainSpriteBg = new Sprite(37, 89, mResource.getTextureRegion("markbg.png"));
		Sprite viceSpriteText = new Sprite(203, 94, mResource.getTextureRegion("jm_fusion_sec.png"));
		Sprite viceSpriteBg = new Sprite(197, 89, mResource.getTextureRegion("markbg.png"));
		attachChild(mainSpriteBg);
		attachChild(viceSpriteBg);
		attachChild(mainSpriteText);
		attachChild(viceSpriteText);

	}



	private Sprite arrowToMainEquip;

	/**
	 * Builds a close button that returns to mBackScene, or to the home scene when none was set,
	 * and then empties the slots. With both slots filled it clears main and vice; with only a main
	 * it clears the main; with no main it changes nothing.
	 */
	private AnimButton createCloseButton()
	{
		AnimButton closeButton = new AnimButton(55, 54)
		{
			@Override
			protected void onClick(AndButton3 andButton3) {
				
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				if(mBackScene != null)
				{			
					GameContext.setCurrentScene(mBackScene);
				}
				else
				{
					GameContext.setCurrentScene(GameContext.mHomeScene);
				}

				// The nested check takes both the "only a main" case and the "no main at all"
				// case; the else below runs only when both slots are filled.
				if(mMainEquip == null || mViceEquip == null){
					if(mMainEquip != null){
						deleteMainEquip(false);
					}
				}

				else{
					deleteMainEquip(true);
				}

			}
		};
		closeButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_close.png")));
		closeButton.setPosition(739f,6f);

		registerTouchArea(closeButton);

		return closeButton;
	}

	private void createsyntheticButton()
	{
		// The click handler stops the pulse, refuses players below level 5, and refuses while a
		// quest with ID 33001 is among the current quests. Otherwise it hands over to
		// judgeSynthetic, which does the slot and gold checks.
		syntheticButton = new SplashAnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				
				MyMusicManager.getInstance().play(MyMusicManager.CLICK_SYNTHETIC_BUTTON);
				setSyntheticButtonZoomable(false);
				if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) >= 5){
					ArrayList<QuestBase> mQuestBases = QuestManager.getInstance().getCurrentQuests();
					// Scans the current quests; a match shows a toast and returns, so
					// judgeSynthetic is not reached.
					for(QuestBase questBase : mQuestBases){
						if(questBase.getQuestID().equals("33001")){
							GameContext.toast("您必须先进行一次一键强化");
							return;
						}
					}
					judgeSynthetic();
				}
				else{
					
					GameContext.toast("此功能5级开放");
				}
				
			}
		};
		syntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
		syntheticButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.do_synthetic)));
		syntheticButton.setPosition(648, 255);

		registerTouchArea(syntheticButton);
		attachChild(syntheticButton);
	}



	private void createOneKeySyntheticButton()
	{
		// The click handler picks one of four branches from the main slot: a rare-1 main, a
		// non-rare-1 main below C_EQUIP_ONE_KEY_MAX_LEVEL, no main, or a non-rare-1 main at or
		// above that level. Each branch that can proceed checks the gold cost first and shows
		// either the quick-buy dialog or the confirmation dialog. No strengthening starts here.
		oneKeySyntheticButton = new SplashAnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				
				MyMusicManager.getInstance().play(MyMusicManager.CLICK_SYNTHETIC_BUTTON);

				if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 5){
					
					GameContext.toast("此功能5级开放");
				}else{

					// Rare-1 main: the level must be below the one-key bound and below the avatar
					// level. It needs no vice, because the one-key path uses generated template
					// exp.
					if(mMainEquip != null && mMainEquip.getEquip().getRare() == 1){
						if (mMainEquip.getEquip().getLevel() < C_EQUIP_ONE_KEY_MAX_LEVEL){
							if(mMainEquip.getEquip().getLevel() >=  GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level))
							{
								
								GameContext.toast(International.getString(R.string.equip_level_max));
							}
							else
							{
								int goldCost = getGoldCost();
								// When gold is below the next level's cost, cost is set to the
								// money price (gold cost divided by 25) and the gold quick-buy
								// dialog opens if one exists; the strengthening does not start.
								if(GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < goldCost)
								{
									cost = getMoneyCost();
									
									QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
									if(dialog != null)
									{
										dialog.show(); 
									}
								}
								else
								{
									showOneKeySyntheticDialog(International.getString(R.string.one_key_synthetic_dialog_content2, C_EQUIP_ONE_KEY_MAX_LEVEL));
								}
							}
						}else{
							
							GameContext.toast(International.getString(R.string.c_equip_levelup_max_level, C_EQUIP_ONE_KEY_MAX_LEVEL));
						}
					}else if(mMainEquip != null && mMainEquip.getEquip().getLevel() < C_EQUIP_ONE_KEY_MAX_LEVEL && mMainEquip.getEquip().getRare() != 1)
					{
						if(mMainEquip.getEquip().getLevel() >=  GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level))
						{
							
							GameContext.toast(International.getString(R.string.equip_level_max));
						}
						else
						{
							int goldCost = getGoldCost();

							AndLog.d (TAG, "GoldCost:" + goldCost);

							if(GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < goldCost)
							{
								cost = getMoneyCost();
								
								QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
								if(dialog != null)
								{
									dialog.show(); 
								}
							}
							else
							{					
								showOneKeySyntheticDialog(International.getString(R.string.one_key_synthetic_dialog_content, userLevel, C_EQUIP_ONE_KEY_MAX_LEVEL));
							}
						}
					}else if(mMainEquip == null){
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
						GameContext.toast(International.getString(R.string.synthetic_no_main_equip));
					}else{
						if (mMainEquip.getEquip().getLevel() < GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)){

							int goldCost = getGoldCost();
							//先对装备排个序
							ArrayList<EquippedThumbnails> equippedThumbnails = mBagEquips[mBagTabhost.getCurrentIndex()];
							// Sorting descending and then reversing puts the lowest rarity first.
							// Both steps reorder the tab's live list in place; a later
							// sortBagEquips moves the slot items back to the front.
							sortEquips(equippedThumbnails, 0);
							Collections.reverse(equippedThumbnails);
							boolean isCanSynthetic = false;
							// Looks for an unused item (user id 10000) of rarity below 3. The list
							// is in ascending rarity, so the first item of rarity 3 or more ends
							// the scan; for example, rarities 1, 2 and 4 find the rarity-1 item at
							// once, while rarities 3 and 4 stop on the first item.
							for(EquippedThumbnails equippedThumbnail:equippedThumbnails){
								if(equippedThumbnail.getEquip().getRare() < 3 && equippedThumbnail.getEquip().getUserId() == 10000){
									isCanSynthetic = true;
									break;
								}
								if(equippedThumbnail.getEquip().getRare() >= 3){
									break;
								}
							}
						
							if(!isCanSynthetic){
								GameContext.toast("无同类1级C、B级装备，无法进行一键强化！");
								return;
							}

							// This path still expects a vice slot: with none, the no-vice dialog
							// offers one, and a vice whose getEquipTarget is not null gets an
							// error dialog.
							if(mViceEquip == null)
								createNoViceEquipDialog();
							else if(mViceEquip.getEquip().getEquipTarget() != null){
								showEquipDialog(R.string.synthetic, new LRSGDialog.DialogListener(), International.getString(R.string.synthetic_vice_equip_error), null);
							}

							else{
								if(GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < goldCost)
								{
									cost = getMoneyCost();
									
									QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
									if(dialog != null)
									{
										dialog.show(); 
									}
								}
								else
								{
									showOneKeySyntheticDialog(International.getString(R.string.one_key_synthetic_dialog_content, userLevel, C_EQUIP_ONE_KEY_MAX_LEVEL));
								}
							}
						}else{
							
							GameContext.toast(International.getString(R.string.equip_level_max));
						}
					}
				}
			}
		};

		oneKeySyntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
		oneKeySyntheticButton.setContent(new Text(0, 0, ResourceFacade.font_white_22,International.getString(R.string.onekey_synthetic)));
		// Placed directly left of the synthetic button. With a button width of 127 this gives x
		// 513, next to the synthetic button at 648.
		oneKeySyntheticButton.setPosition(640 - syntheticButton.getWidth(), 255);

		registerTouchArea(oneKeySyntheticButton);
		attachChild(oneKeySyntheticButton);

	}

	/**
	 * Shows a confirmation dialog with a copy of the main card and the given text. The OK handler
	 * reads mMainEquip when it is pressed, so a main must still be set then.
	 */
	private void showOneKeySyntheticDialog(final String contentStr)
	{
		AndviewContainer content = new AndviewContainer(433, 289);

		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, contentStr);
		messageText.setPosition(207, 67);

		EquippedThumbnails equippedThumbnails1 = new EquippedThumbnails(mMainEquip.getEquip());
		equippedThumbnails1.setPosition(60, 61);

		content.attachChild(equippedThumbnails1);
		content.attachChild(messageText);

		LRSGDialog dialog = new LRSGDialog(International.getString(R.string.onekey_synthetic), content, International.getString(R.string.start_synthetic), true);
		dialog.setListener(new LRSGDialog.DialogListener(){
			@Override
			public void onOkClicked()
			{
				GameContext.toast("开始强化");

				// Rare-1 mains and any main below the one-key bound both use the template-exp
				// path. doOneKeySynthetic, which consumes bag equips, runs only for non-rare-1
				// mains at or above the bound.
				if(mMainEquip.getEquip ().getRare () == 1)
				{
					doCRareOneKeySynthetic();
				}

				else if(mMainEquip.getEquip ().getLevel () < C_EQUIP_ONE_KEY_MAX_LEVEL)
				{
					doCRareOneKeySynthetic();
				}
				else
				{
					doOneKeySynthetic();
				}
			}
		});
		dialog.show();
	}

	/**
	 * Container from createExpInfo. playSuccAnim and playSuccAnim2 attach exProgressLight to it
	 * once; playSuccAnim3 attaches a new one on each call.
	 */
	private AndviewContainer expInfoBackground;

	/**
	 * Gold cost number in mMiddleBackground. It is detached and rebuilt whenever the cost changes
	 * and only hidden when a slot is cleared.
	 */
	private NumberEntity goldCostNumberEntity;

	//创建经验条和金币
	private AndviewContainer createExpInfo()
	{
		//返回的经验条大背景
		expInfoBackground = new AndviewContainer(EXP_INFO_SIZE[0], EXP_INFO_SIZE[1]);
		expInfoBackground.setPosition(0, 0);

		AndviewContainer bg1 = UiTools.getRect(358, 40, "blackgray.png", "blackgray_x.png", "blackgray_y.png", new float[]{79, 79,81});
		bg1.setPosition(EXP_VIEWPORT_POS[0]-4, EXP_VIEWPORT_POS[1]-4);
		expInfoBackground.attachChild(bg1);

		levelExpText = new Text(15, 16, ResourceFacade.font_white_22,International.getString(R.string.synthetic_upgrade_need_exp));
		expInfoBackground.attachChild(levelExpText);

		mEquipExpSprite = UiTools.getEquipSyntheticBar();
		mFusionBarViewport = new Viewport(mEquipExpSprite.getWidth(), mEquipExpSprite.getHeight(), mEquipExpSprite, false);
		// Full bar width. It is the 100 percent reference for getExpWidth and for the rate numbers
		// computed in createMainEquip and createViceEquip.
		mEquipExpWidth = mEquipExpSprite.getWidth();
		mFusionBarViewport.setPosition(EXP_VIEWPORT_POS[0], EXP_VIEWPORT_POS[1]);
		expInfoBackground.attachChild(mFusionBarViewport);
		// Sized from the exp snapshot kept by setExps; createMainEquip and the animations set the
		// width again once a main exists.
		mFusionBarViewport.setWidth(getExpWidth());
		Text properText = new Text(21, 127, ResourceFacade.font_white_22,International.getString(R.string.synthetic_cost));
		expInfoBackground.attachChild(properText);


		coinSprite = new Sprite(143, 115, mResource.getTextureRegion("tb036.png"));
		coinSprite.setVisible(false);
		expInfoBackground.attachChild(coinSprite);

		levelSprite = new Sprite(19, 17, mResource.getTextureRegion("jm_avatarlv.png"));
		levelSprite.setScaleCenter(0, 0);
		levelSprite.setScale(0.75f);
		levelSprite.setVisible(false);
		expInfoBackground.attachChild(levelSprite);

		arraySprite = new Sprite(155, 20, mResource.getTextureRegion("arrow_red.png"));
		arraySprite.setVisible(false);
		expInfoBackground.attachChild(arraySprite);

		return expInfoBackground;
	}

	/**
	 * Builds the two scroll arrows. The loop index is copied into a final local so each anonymous
	 * button passes its own index to directionClick.
	 */
	private void createDirectionButtons()
	{
		TextureRegion directionRegion = mResource.getTextureRegion("jm_arrow.png");

		for(int i = 0; i < mDirectionButtons.length; ++i)
		{
			final int index = i;
			final Sprite sprite = new Sprite(0, 0, directionRegion);
			if(i == 0)
			{
				sprite.setRotation(180);
			}

			mDirectionButtons[i] = new AnimButton(mDirectionInfo[i][2], mDirectionInfo[i][3])
			{
				@Override
				protected void onClick(AndButton3 andButton3) {
					
					MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
					directionClick(index);
				}
			};

			mDirectionButtons[i].setNormalBg(sprite);
			// The same sprite is used as both background and content of the button.
			mDirectionButtons[i].setContent(sprite);
			mDirectionButtons[i].setPosition(mDirectionInfo[i][0], mDirectionInfo[i][1]);

			registerTouchArea(mDirectionButtons[i]);
			attachChild(mDirectionButtons[i]);
		}

	}

	/**
	 * Creates the bag and store tab hosts, or reuses the shared ones if they already exist.
	 */
	public void createOrRefreshTabHost()
	{
		// Tab hosts are shared through GameContext. When they already exist they are moved onto
		// this view and their thumbnail lists are adopted; otherwise the lists are built from the
		// equip database and the shop prices and the new hosts are stored for reuse. Both paths
		// end by registering touch areas and installing tab listeners, which replace any listeners
		// set by an earlier call.
		AndTabHost[] mEquipTabHosts = GameContext.getEquipTabHosts();

		mBagTabhost = mEquipTabHosts[0];
		mStoreTabhost = mEquipTabHosts[1];
		if(mBagTabhost != null)
		{

			// The move runs on the update thread because the hosts may still be attached to
			// another live container. mBagEquips and mStoreEquips change only when this runnable
			// runs; refreshEquipCardListener, called right after, reads the adapters directly and
			// so does not depend on that timing.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					mBagTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);
					mStoreTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);

					mBagTabhost.detachSelf();
					
					mStoreTabhost.detachSelf();


					// From here on the per-tab lists are the adapters' own lists, so in-place
					// sorting and removal here change what the shared hosts display.
					mBagEquips = ((EquipTabHostAdapter) mBagTabhost.getTabHostAdapter()).getEquippedThumbnails();
					mStoreEquips = ((EquipTabHostAdapter)mStoreTabhost.getTabHostAdapter()).getEquippedThumbnails();

					sortBagEquips();

					attachChild(mBagTabhost);
					mBagTabhost.setVisible(true);
					mStoreTabhost.setVisible(false);
					attachChild(mStoreTabhost);
					mBagTabhost.setSelected(0);


					((AndButton3) mBagTabhost.getTabs()[0]).setSelected(true);


					EquipTabHostAdapter adapter = (EquipTabHostAdapter)mBagTabhost.getTabHostAdapter();
					// Every list view is given a width of 552, which fits inside the 556-wide case
					// background drawn by initBackground.
					int tabs = adapter.getTabCount();
					for(int i = 0; i < tabs; ++i)
					{
						((AndListView)adapter.getContent(i)).setWidth(552);
					}
				}
			});
			refreshEquipCardListener();
		}
		else
		{
			//获取当前需要的所有装备
			initEquips();
			mBagTabhost = new AndTabHost(AndTabHost.Align.top, new EquipTabHostAdapter(mBagEquips), 80, 0);
			((AndButton3) mBagTabhost.getTabs()[0]).setSelected(true);
			mBagTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);

			// sortBagEquips needs mBagTabhost, so it can only run after the host above has been
			// created.
			sortBagEquips();

			attachChild(mBagTabhost);

			mStoreTabhost = new AndTabHost(AndTabHost.Align.top, new EquipTabHostAdapter(mStoreEquips), 80, 0);
			((AndButton3) mStoreTabhost.getTabs()[0]).setSelected(true);
			mStoreTabhost.setPosition(mTabhostPosition[0], mTabhostPosition[1]);
			mStoreTabhost.setVisible(false);
			attachChild(mStoreTabhost);

			// Publishes the new hosts so later instances of this view take the reuse branch above.
			GameContext.setEquipTabHosts(mBagTabhost, mStoreTabhost);
		}

		registerTouchArea(mBagTabhost);
		registerTouchArea(mStoreTabhost);

		// On a tab change the tab highlights are reset. A lone main is cleared when the new tab is
		// not the tab for its position, both slots are cleared when a vice is also set, and the
		// newly shown tab is then re-sorted.
		mBagTabhost.setTabListener(new AndTabHost.TabListener(){
			@Override
			public void onSelectedTabChanged(AndviewContainer tab, int index)
			{
				for(AndviewContainer temp : mBagTabhost.getTabs())
				{
					((AndButton3)temp).setSelected(false);
				}
				((AndButton3)tab).setSelected(true);

				if(mMainEquip != null && mViceEquip == null){
					// Maps the main's position to its tab: head 0, body 1, weapon 2, horse 3. Any
					// other position keeps 0.
					int tempIndex = 0;
					if(mMainEquip.getEquip().getPosition() == AvatarFigure.Position.head){
						tempIndex = 0;
					}else if(mMainEquip.getEquip().getPosition() == AvatarFigure.Position.body){
						tempIndex = 1;
					}else if(mMainEquip.getEquip().getPosition() == AvatarFigure.Position.weapon){
						tempIndex = 2;
					}else if(mMainEquip.getEquip().getPosition() == AvatarFigure.Position.horse){
						tempIndex = 3;
					}

					if(tempIndex != index)
						deleteMainEquip(false);
				}else if(mMainEquip != null && mViceEquip != null){
					deleteMainEquip(true);
					deleteViceEquip();
				}

				sortBagEquips();
			}
		});

		mStoreTabhost.setTabListener(new AndTabHost.TabListener(){
			@Override
			public void onSelectedTabChanged(AndviewContainer tab, int index)
			{
				for(AndviewContainer view : mStoreTabhost.getTabs())
				{
					((AndButton3)view).setSelected(false);
				}
				((AndButton3)tab).setSelected(true);
			}}
		);
	}

	/**
	 * Builds the four 34 by 34 badges, each a markbg background with a centred label, sitting 5
	 * pixels inside the card they are attached to. For example, a 34-wide background and a 20-wide
	 * label put the label at x 7.
	 */
	private void createFlags()
	{
		for(int i = 0; i < mFlags.length; ++i)
		{
			if(i < 2){
				Sprite spriteText = new Sprite(0, 0, mResource.getTextureRegion("jm_fusion_main.png"));
				Sprite spriteBg = new Sprite(0, 0, mResource.getTextureRegion("markbg.png"));
				mFlags[i] = new AndviewContainer(34, 34);
				mFlags[i].attachChild(spriteBg);
				spriteText.setPosition((float)(spriteBg.getWidth() - spriteText.getWidth()) / 2, (float)(spriteBg.getHeight() - spriteText.getHeight()) / 2);
				mFlags[i].attachChild(spriteText);
				mFlags[i].setPosition(5, 5);
			}else{
				Sprite spriteText = new Sprite(0, 0, mResource.getTextureRegion("jm_fusion_sec.png"));
				Sprite spriteBg = new Sprite(0, 0, mResource.getTextureRegion("markbg.png"));
				mFlags[i] = new AndviewContainer(34, 34);
				mFlags[i].attachChild(spriteBg);
				spriteText.setPosition((float)(spriteBg.getWidth() - spriteText.getWidth()) / 2, (float)(spriteBg.getHeight() - spriteText.getHeight()) / 2);
				mFlags[i].attachChild(spriteText);
				mFlags[i].setPosition(5, 5);
			}
		}
	}

	/**
	 * Builds the button that switches between the bag and shop views. It is refused below player
	 * level 12. Going to the shop keeps the same tab index, clears a lone main but keeps a main
	 * and vice pair; going back to the bag re-sorts the current tab.
	 */
	private void createBagAndStoreButton()
	{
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
		// The button's size comes from a tb050 sprite that stays as its background, while the
		// content sprite is swapped between mGoStore and mOpenBag.
		mBagAndStore = new AnimButton(back.getWidth(), back.getHeight()){
			@Override
			protected void onClick(AndButton3 andButton3) {

				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);

				if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) < 12){
					
					GameContext.toast("此功能12级开放");
				}else{
					if(mIsBag){

						mIsBag = false;
						mBagAndStore.setContent(mOpenBag);
						mBagTabhost.setVisible(false);
						mStoreTabhost.setVisible(true);
						mStoreTabhost.setSelected(mBagTabhost.getCurrentIndex());

						mBagIcon.setVisible(false);
						mStoreIcon.setVisible(true);

						if(mMainEquip != null && mViceEquip == null){
							deleteMainEquip(false);
						}

					}else{
						mIsBag = true;
						mBagAndStore.setContent(mGoStore);
						mStoreTabhost.setVisible(false);
						mBagTabhost.setVisible(true);
						mBagTabhost.setSelected(mStoreTabhost.getCurrentIndex());
						sortBagEquips();
						mBagIcon.setVisible(true);
						mStoreIcon.setVisible(false);
					}
				}
			}};
			mBagAndStore.setNormalBg(back);
			mBagAndStore.setContent(mGoStore);
			mBagAndStore.setPosition(mBagAndStorePosition[0], mBagAndStorePosition[1]);
			attachChild(mBagAndStore);
			registerTouchArea(mBagAndStore);
	}



	/**
	 * Opens an overlay when both slots are filled and a third bag item is clicked. It holds a
	 * half-transparent mask, tappable copies of the main and vice cards, a two-button menu, and a
	 * copy of the clicked item at its on-screen position that closes the overlay. The overlay runs
	 * in a new scene stored in mChangeScene.
	 */
	private void showMenu(final EquippedThumbnails equippedThumbnails)
	{
		final AndviewContainer bg = new AndviewContainer(800, 800);

		float[] position = {34, 140};
		Rectangle mMaskRectangle = new Rectangle(0, 0, 800, 480);
		mMaskRectangle.setColor(0,0,0, 0.5f);		
		bg.attachChild(mMaskRectangle);
		createMenu(equippedThumbnails, bg);

			// Tapping the main copy makes the clicked item the main. A rare-1 item also drops the
			// vice, and the vice is then rebuilt from the current vice copy, which createViceEquip
			// skips for rare-1 mains and for mains below level 100.
			EquippedThumbnails tempMain = new EquippedThumbnails(mMainEquip.getEquip());
			tempMain.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
			{
				@Override
				public void onClickedEquippedThumbnails()
				{
					// Removing the overlay runs on the update thread because this callback is
					// triggered by a touch on that overlay.
					GameContext.getEngine().runOnUpdateThread(new Runnable()
					{
						@Override
						public void run()
						{
							detachChild(bg);
							unRegisterTouchArea(bg);
						}
					});


					//删除
					mMenu.detachSelf();
					//隐藏
					GameContext.getEngine().getScene().back();
					AndLog.d(TAG, "MainEquip id = " + mMainEquip.getEquip().getID());
					AndLog.d(TAG, "select Equip id = " + equippedThumbnails.getEquip().getID());
					deleteMainEquip(false);
					if(equippedThumbnails.getEquip().getRare() == 1)
						deleteViceEquip();
					createMainEquip(equippedThumbnails);
					if(mViceEquip != null)
					{
						createViceEquip(mViceEquip);
					}
				}
			});
			// Tapping the vice copy makes the clicked item the new vice, with the same rules and
			// rejections as createViceEquip.
			tempSec = new EquippedThumbnails(mViceEquip.getEquip());
			tempSec.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
			{
				@Override
				public void onClickedEquippedThumbnails()
				{
					GameContext.getEngine().runOnUpdateThread(new Runnable()
					{
						@Override
						public void run()
						{
							detachChild(bg);
							unRegisterTouchArea(bg);
						}
					});
					//删除
					mMenu.detachSelf();
					//隐藏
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

			mMenu.setPosition(position[0], position[1]);
			bg.attachChild(mMenu);

		EquippedThumbnails tempCurrent = new EquippedThumbnails(equippedThumbnails.getEquip());

		tempCurrent.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
		{
			@Override
			public void onClickedEquippedThumbnails() {
				detachChild(bg);
				unRegisterTouchArea(bg);
				bg.detachChild(mMenu);

				mChangeScene.back();
			}
		});
		
		// Converts the original thumbnail's origin to scene coordinates so the copy lies exactly
		// over the item in the full-screen overlay.
		float[] positions = equippedThumbnails.convertLocalToSceneCoordinates(0, 0);
		tempCurrent.setPosition(positions[0], positions[1]);

		bg.attachChild(tempCurrent);

		bg.registerTouchArea(mMenu);
		bg.registerTouchArea(tempCurrent);
		registerTouchArea(bg);
		attachChild(bg);

		Sprite mainSpriteText = new Sprite(43, 94, mResource.getTextureRegion("jm_fusion_main.png"));
		Sprite mainSpriteBg = new Sprite(37, 89, mResource.getTextureRegion("markbg.png"));
		Sprite viceSpriteText = new Sprite(203, 94, mResource.getTextureRegion("jm_fusion_sec.png"));
		Sprite viceSpriteBg = new Sprite(197, 89, mResource.getTextureRegion("markbg.png"));
		bg.attachChild(mainSpriteBg);
		bg.attachChild(viceSpriteBg);
		bg.attachChild(mainSpriteText);
		bg.attachChild(viceSpriteText);

		// The overlay is shown in its own scene on top of the current one, so the list underneath
		// gets no touches until the scene is closed with back().
		mChangeScene = SceneUtil.showInNewScene(bg, bg, GameContext.getEngine().getScene(), 0, 0);
	}


	/**
	 * Builds the 263-wide menu with two buttons. The left one replaces the main with the clicked
	 * item; the right one, placed at x 160, makes it the vice. Both remove the overlay and close
	 * its scene before changing the slots.
	 */
	private void createMenu(final EquippedThumbnails equippedThumbnails, final AndviewContainer bg)
	{
		AnimButton mainButton = new AnimButton(128, 34){
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				detachChild(bg);
				unRegisterTouchArea(bg);
				mMenu.detachSelf();
				GameContext.getEngine().getScene().back();
				AndLog.d(TAG, "MainEquip id = " + mMainEquip.getEquip().getID());
				AndLog.d(TAG, "select Equip id = " + equippedThumbnails.getEquip().getID());
				deleteMainEquip(false);
				createMainEquip(equippedThumbnails);
			}
		};
		setButton(mainButton,International.getString(R.string.click_to_change));

		AnimButton viceButton = new AnimButton(128, 34){
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				detachChild(bg);
				unRegisterTouchArea(bg);
				bg.detachSelf();
				mMenu.detachSelf();
				GameContext.getEngine().getScene().back();
				createViceEquip(equippedThumbnails);
			}
		};
		viceButton.setPosition(160, 0);

		setButton(viceButton,International.getString(R.string.click_to_change));

		mMenu = new AndviewContainer(263, 34);
		mMenu.attachChild(mainButton);
		mMenu.attachChild(viceButton);
		mMenu.registerTouchArea(mainButton);
		mMenu.registerTouchArea(viceButton);
	}

	/**
	 * Gives a menu button a 128 by 34 label background and white text.
	 */
	private void setButton(AnimButton button, String content)
	{
		button.setNormalBg(new Sprite(0, 0, 128, 34, mResource.getTextureRegion("labelbg.png")));
		button.setContent(new Text(0, 0, ResourceFacade.font_white_22,content));
	}

	/**
	 * Fills the main slot from a list item. Rare-1 mains and mains below the one-key bound get a
	 * no-vice prompt and their gold cost straight from the table. It then creates the slot copy,
	 * updates the exp bar and rate, moves the badges, records the tab, re-sorts so the item leads
	 * its tab, and greys the synthetic button when the main is already at the avatar level.
	 */
	private void createMainEquip(final EquippedThumbnails equipThumbnail)
	{
		final Equip equip = equipThumbnail.getEquip();

		if(equip.getRare () == 1)
		{
			chooseConsumingEquipText.setText(International.getString(R.string.c_equip_levelup_not_need_equip));

			coinSprite.setVisible(true);
			if(goldCostNumberEntity != null)
			{
				mMiddleBackground.detachChild(goldCostNumberEntity);
			}
			goldCostNumberEntity = new NumberEntity(NumberEntity.Color.orange, mEquipLevelUpTable.getSyntheticCost(equip.getLevel(), equip.getRare()), false);
			goldCostNumberEntity.setPosition(196, 125);
			mMiddleBackground.attachChild(goldCostNumberEntity);
		}

		else if(equip.getLevel() < C_EQUIP_ONE_KEY_MAX_LEVEL)
		{
			chooseConsumingEquipText.setText(International.getString(R.string.bas_equip_levelup_not_need_equip, C_EQUIP_ONE_KEY_MAX_LEVEL));
			coinSprite.setVisible(true);
			if(goldCostNumberEntity != null)
			{
				mMiddleBackground.detachChild(goldCostNumberEntity);
			}
			goldCostNumberEntity = new NumberEntity(NumberEntity.Color.orange, mEquipLevelUpTable.getSyntheticCost(equip.getLevel(), equip.getRare()), false);
			goldCostNumberEntity.setPosition(196, 125);
			mMiddleBackground.attachChild(goldCostNumberEntity);
		}

		// The slot holds a new thumbnail over the same Equip, so level and exp changes made
		// through either thumbnail's Equip are seen by both.
		mMainEquip = new EquippedThumbnails(equip);
		mMainEquip.setPosition(MAIN_EQUIP_POS[0], MAIN_EQUIP_POS[1]);
		registerTouchArea(mMainEquip);
		attachChild(mMainEquip);
		// Tapping the main slot restores the main prompt and clears both slots.
		mMainEquip.setListener(new EquippedThumbnails.EquippedThumbnailsListener(){
			@Override
			public void onClickedEquippedThumbnails()
			{
				chooseConsumingEquipText.setText(International.getString(R.string.choose_the_strengthening_equip));
				deleteMainEquip(true);
			}});
		// The exp snapshot must be taken before the bar width and rate below are computed from it.
		setExps(equip);

		mFusionBarViewport.setWidth(getExpWidth());

		// Rate is the bar fill as a truncated percentage. For example, exp 30 of a 120 requirement
		// on a 300-wide bar gives a width of 75 and a rate of 25. getExpWidth caps the width at
		// the full bar, so the rate stays at or below 100.
		int curNum = (int)(getExpWidth() / mEquipExpWidth * 100);

		mCurrentSysthicRateNumber.setNumber(curNum);
		mColorPercentLeft.setPosition(mCurrentSysthicRateNumber.getX()+ mCurrentSysthicRateNumber.getWidth(),mCurrentSysthicRateNumber.getY());

		mCurrentSysthicRateNumber.setVisible(true);
		mColorPercentLeft.setVisible(true);
		// The bracketed added rate is shown only with a vice, because its value is computed in
		// createViceEquip.
		if(mViceEquip != null){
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

		mFlags[0].detachSelf();
		mFlags[1].detachSelf();

		equipThumbnail.attachChild(mFlags[0]);
		mMainEquip.attachChild(mFlags[1]);

		// Recorded before sorting, so sortBagEquips sees the main's tab and keeps slot 0 out of
		// the sort.
		mTempTabIndex = mBagTabhost.getCurrentIndex();

		sortBagEquips();

		//更改合成按钮
		if(equip.getLevel() >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)){
			syntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
			EffectManager.getInstance().removeEffect(syntheticButton);
		}else
			syntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
	}

	/**
	 * Picks a vice automatically from the current tab: for each rarity 1 to 4, the lowest-level
	 * unused item (user id 10000) other than the main, where the first item wins ties. The lowest
	 * rarity that has a candidate is used; items of any other rarity are ignored, and nothing
	 * happens when there is no candidate.
	 */
	private void autoCreateViceEquip(){
		int rare;
		int minRare1 = -1, minRare2 = -1, minRare3 = -1, minRare4 = -1;
		// 1000 works as a start value, so any item below level 1000 becomes a candidate for its
		// rarity.
		int minLevel1 = 1000, minLevel2 = 1000, minLevel3 = 1000, minLevel4 = 1000;
		for(int i = 0; i < mBagEquips[mBagTabhost.getCurrentIndex()].size(); ++i)
		{
			Equip equip = mBagEquips[mBagTabhost.getCurrentIndex()].get(i).getEquip();
			if(equip.getID() != mMainEquip.getEquip().getID() && equip.getUserId() == 10000)
			{
				rare = equip.getRare();

				switch (rare)
				{
					case 1:
						if(equip.getLevel() < minLevel1)
						{
							minLevel1 = equip.getLevel();
							minRare1 = i;
						}
						break;
					case 2:
						if(equip.getLevel() < minLevel2)
						{
							minLevel2 = equip.getLevel();
							minRare2 = i;
						}
						break;
					case 3:
						if(equip.getLevel() < minLevel3)
						{
							minLevel3 = equip.getLevel();
							minRare3 = i;
						}
						break;
					case 4:
						if(equip.getLevel() < minLevel4)
						{
							minLevel4 = equip.getLevel();
							minRare4 = i;
						}
						break;
				}
			}
		}

		if(minRare1 != -1)
		{
				createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare1));
		}
		else if(minRare2 != -1)
		{
				createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare2));
		}
		else if(minRare3 != -1)
		{
				createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare3));
		}
		else if(minRare4 != -1)
		{
				createViceEquip(mBagEquips[mBagTabhost.getCurrentIndex()].get(minRare4));
		}
	}

	/**
	 * Sets the vice slot and refreshes the preview. Nothing is set for rare-1 mains or for other
	 * mains below level 100, and items not marked with user id 10000 are refused. Otherwise it
	 * replaces the previous vice copy, lays out the rate readout, predicts the level and exp after
	 * strengthening, and shows the levels and gold cost.
	 */
	private void createViceEquip(final EquippedThumbnails equipThumbnail)
	{
		//C级装备无需小牌升级或进化
		if(mMainEquip.getEquip ().getRare () == 1)
		{
			return;
		}
		if(mMainEquip.getEquip ().getLevel () < 100 && mMainEquip.getEquip().getRare() != 1) {
			GameContext.toast(International.getString(R.string.below_20_equip_levelup_not_need_equip, C_EQUIP_ONE_KEY_MAX_LEVEL));
			return;
		}

		Equip equip = equipThumbnail.getEquip();
		if(equip.getUserId() != 10000)
		{
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast(International.getString(R.string.sec_equip_used));
			return;
		} else
		{
			if(mViceEquip != null)
			{
				// The old vice copy is detached and its children, including the badge, are removed
				// before the new copy takes the slot.
				mViceEquip.detachSelf();
				mViceEquip.detachChildren();
			}
			mViceEquip = new EquippedThumbnails(equip);
			mViceEquip.setPosition(VICE_EQUIP_POS[0], VICE_EQUIP_POS[1]);
			registerTouchArea(mViceEquip);
			attachChild(mViceEquip);
			AndLog.d(TAG, "getExpWidth()=" + getExpWidth());
			AndLog.d(TAG, "mEquipExpWidth=" + mEquipExpWidth);
			int curNums1 = (int)(getExpWidth() / mEquipExpWidth * 100);

			mCurrentSysthicRateNumber.setNumber(curNums1);
			// Chains the readout left to right from each piece's width; the plus sign is placed
			// three pixels lower than the bracket.
			mColorPercentLeft.setPosition(mCurrentSysthicRateNumber.getX()+ mCurrentSysthicRateNumber.getWidth(),mCurrentSysthicRateNumber.getY() );
			mColorLeftBrack.setPosition(mColorPercentLeft.getX() + mColorPercentLeft.getWidth(), mColorPercentLeft.getY());
			mColorPlus.setPosition(mColorLeftBrack.getX() +mColorLeftBrack.getWidth(), mColorLeftBrack.getY()+3);

			mColorAddRateNumber.setPosition(mColorPlus.getX() + mColorPlus.getWidth(), mColorPercentLeft.getY());


			mCurrentSysthicRateNumber.setVisible(true);
			mColorPercentLeft.setVisible(true);
			mColorLeftBrack.setVisible(true);
			mColorPlus.setVisible(true);
			mColorAddRateNumber.setVisible(true);
			mColorPercentRight.setVisible(true);
			mColorRightBrack.setVisible(true);



			mViceEquip.setListener(new EquippedThumbnails.EquippedThumbnailsListener(){
				@Override
				public void onClickedEquippedThumbnails()
				{
					deleteViceEquip();
				}});

			mFlags[2].detachSelf();
			mFlags[3].detachSelf();

			equipThumbnail.attachChild(mFlags[2]);
			mViceEquip.attachChild(mFlags[3]);

			sortBagEquips();
			levelExpText.setVisible(false);
			levelSprite.setVisible(true);
			equip = mMainEquip.getEquip();

			Equip secEquip = mViceEquip.getEquip();
			//合成后预计的等级和剩余经验
			int[] expects = getSyntheticExpection(equip, secEquip);

			AndLog.i(TAG, "expects[0] level=" + expects[0]);
			AndLog.i(TAG, "expects[1] left exp=" + expects[1]);

			//主装备的经验
			int mainExp = equip.getExp();
			AndLog.i(TAG, "mainExp=" + mainExp);
			//当前级别的经验
			int expValue = mEquipLevelUpTable.getExpVal(equip.getLevel(), equip.getRare());
			AndLog.i(TAG, "当前经验=" + expValue);

			AndLog.i(TAG, "equip.getLevel()=" + equip.getLevel());
			AndLog.i(TAG, "equip.getRare()=" + equip.getRare());
			AndLog.i(TAG, "equip.getExp()="+equip.getExp());

			// Added rate in percent of the current level's requirement, counting each full level
			// as 100. For example, main level 10 with exp 40 and a requirement of 100, predicted
			// level 11 with 30 left: 100 plus 100 times (30 minus 40) over 100 gives 90. Later
			// levels are measured against the current level's requirement.
			int mAddNum ;
			if(equip.getLevel() < expects[0]){
				mAddNum = (int) ( (expects[0] - equip.getLevel()) * 100f + 100f * (expects[1] - mainExp) / expValue);
				AndLog.i(TAG, "mAddNum=" + mAddNum);
			}
			else{
				mAddNum = (int) (100f * (expects[1] - mainExp) / expValue);
				AndLog.i(TAG, ">mAddNum=" + mAddNum);
			}

			mColorAddRateNumber.setNumber(mAddNum);
			mColorPercentRight.setPosition(mColorAddRateNumber.getX() + mColorAddRateNumber.getWidth(), mColorAddRateNumber.getY());
			mColorRightBrack.setPosition(mColorPercentRight.getX() + mColorPercentRight.getWidth(), mColorPercentRight.getY());



			if(fromLVNumberEntity != null)
			{
				mMiddleBackground.detachChild(fromLVNumberEntity);
			}
			fromLVNumberEntity = new NumberEntity(NumberEntity.Color.orange, equip.getLevel(), false);
			fromLVNumberEntity.setPosition(81, 21);
			mMiddleBackground.attachChild(fromLVNumberEntity);

			if(toLVNumberEntity != null)
			{
				mMiddleBackground.detachChild(toLVNumberEntity);
			}
			toLVNumberEntity = new NumberEntity(NumberEntity.Color.orange, expects[0], false);
			toLVNumberEntity.setPosition(210, 21);
			mMiddleBackground.attachChild(toLVNumberEntity);

			arraySprite.setVisible(true);

			coinSprite.setVisible(true);

			if(goldCostNumberEntity != null)
			{
				mMiddleBackground.detachChild(goldCostNumberEntity);
			}
			// Gold cost for raising the main from its current level, read from the table by
			// getGoldCost.
			goldCostNumberEntity = new NumberEntity(NumberEntity.Color.orange, getGoldCost(), false);
			goldCostNumberEntity.setPosition(196, 125);
			mMiddleBackground.attachChild(goldCostNumberEntity);

			//更改合成按钮
			if(equip.getLevel() >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)){
				syntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
				EffectManager.getInstance().removeEffect(syntheticButton);
			}else{
				syntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
				EffectManager.getInstance().addEffect(syntheticButton);

			}

			return;
		}
	}

	/**
	 * Predicts the main's level and leftover exp. The vice contribution is raised to at least 1
	 * and truncated, added to the main's exp, and then levels are taken while the sum covers the
	 * current level's requirement. For example, level 5 with exp 20, contribution 90 and
	 * requirements of 100 at level 5 and 120 at level 6 gives 110, then level 6 with 10 left, so
	 * the result is {6, 10}.
	 */
	private int[] getSyntheticExpection(Equip main, Equip vice){
		int[] res = new int[2];

		float contri0 = vice.getExpFromSec2Main();

		AndLog.i(TAG, "contri0=" + contri0);
		// A contribution below 1, such as 0.4, is counted as 1, so every vice adds at least one
		// point.
		if(contri0 < 1){
			contri0 = 1;
		}
		AndLog.i(TAG, "contri00=" + contri0);
		int contri = (int)contri0;
		AndLog.i(TAG, "contri=" + contri);
		int lev = main.getLevel();

		int addition = contri + main.getExp();
		AndLog.i(TAG, "addition=" + addition);
		AndLog.i(TAG, "main.getExp()=" + main.getExp());
		int rare = main.getRare();
		int cst = mEquipLevelUpTable.getExpVal(lev, rare);
		AndLog.i(TAG, "cst=" + cst);
		while(addition >= cst){
			++lev;
			AndLog.i(TAG, "lev--=" + lev);
			addition -= cst;
			AndLog.i(TAG, "addition--=" + addition);
			// Leveling stops at 150 even when the leftover would still cover the next requirement,
			// so the leftover can then be larger than a level's requirement.
			if(lev >= 150){
				break;
			}
			cst = mEquipLevelUpTable.getExpVal(lev, rare);
			AndLog.i(TAG, "cst--=" + cst);
		}
		res[0] = lev;
		res[1] = addition;

		return res;
	}

	/**
	 * Clears the main slot, and the vice too when asked, and resets the preview. It does nothing
	 * when no main is set. mTempTabIndex goes back to -1 before re-sorting, so no front positions
	 * are reserved in the sort. The number entities are hidden rather than detached, because the
	 * next selection rebuilds them.
	 */
	private void deleteMainEquip(boolean deleteVice)
	{
		if(mMainEquip != null)
		{
			unRegisterTouchArea(mMainEquip);

			// Must run before mMainEquip is set to null, because deleteMainFlag detaches a badge
			// from the main copy.
			deleteMainFlag(mMainEquip.getEquip().getID());

			detachChild(mMainEquip);
			mMainEquip = null;
			// A width of 0 empties the bar until the next main sets it again from its exp.
			mFusionBarViewport.setWidth(0);

			if(deleteVice && mViceEquip != null)
			{
				unRegisterTouchArea(mViceEquip);

				// Likewise must run before mViceEquip is set to null.
				deleteViceFlag(mViceEquip.getEquip().getID());

				detachChild(mViceEquip);
				mViceEquip = null;
			}

			mTempTabIndex = -1;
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
			if(goldCostNumberEntity != null)
			{
				goldCostNumberEntity.setVisible(false);
			}

			arraySprite.setVisible(false);
			if(fromLVNumberEntity != null)
			{
				fromLVNumberEntity.setVisible(false);
				toLVNumberEntity.setVisible(false);
			}
			levelExpText.setVisible(true);

			EffectManager.getInstance().removeEffect(syntheticButton);

		}
	}

	/**
	 * Clears only the vice slot. The current rate and its percent sign stay visible for the
	 * remaining main, while the bracketed part, coin, level numbers and gold cost are hidden, and
	 * the synthetic button loses its effect.
	 */
	private void deleteViceEquip()
	{
		if(mViceEquip != null)
		{
			unRegisterTouchArea(mViceEquip);

			deleteViceFlag(mViceEquip.getEquip().getID());

			detachChild(mViceEquip);
			mViceEquip = null;

			sortBagEquips();

			mColorLeftBrack.setVisible(false);
			mColorPlus.setVisible(false);
			mColorAddRateNumber.setVisible(false);
			mColorPercentRight.setVisible(false);
			mColorRightBrack.setVisible(false);

			coinSprite.setVisible(false);
			levelSprite.setVisible(false);
			if(goldCostNumberEntity != null)
			{
				goldCostNumberEntity.setVisible(false);
			}

			arraySprite.setVisible(false);

			if(fromLVNumberEntity != null)
			{
				fromLVNumberEntity.setVisible(false);
				toLVNumberEntity.setVisible(false);
			}
			levelExpText.setVisible(true);
			EffectManager.getInstance().removeEffect(syntheticButton);

		}
	}

	/**
	 * Clears both slots; unlike deleteMainEquip(true), the vice is also cleared when no main is
	 * set.
	 */
	public void resetEquipSyntheticView()
	{
		deleteMainEquip(false);
		deleteViceEquip();
	}

	/**
	 * Finds the list item with the given ID in every tab, detaches badge 0 from it and badge 1
	 * from the main copy. The break leaves only the inner loop, so the remaining tabs are still
	 * scanned.
	 */
	private void deleteMainFlag(long id)
	{
		for(int i = 0; i < mBagEquips.length; ++i)
		{
			for(int j = 0; j < mBagEquips[i].size(); ++j)
			{
				if(id == mBagEquips[i].get(j).getEquip().getID())
				{
					mBagEquips[i].get(j).detachChild(mFlags[0]);
					mMainEquip.detachChild(mFlags[1]);
					break;
				}
			}
		}
	}

	/**
	 * Same search for the vice ID, removing badge 2 from the list item and badge 3 from the vice
	 * copy.
	 */
	private void deleteViceFlag(long id)
	{
		for(int i = 0; i < mBagEquips.length; ++i)
		{
			for(int j = 0; j < mBagEquips[i].size(); ++j)
			{
				if(id == mBagEquips[i].get(j).getEquip().getID())
				{
					mBagEquips[i].get(j).detachChild(mFlags[2]);
					mViceEquip.detachChild(mFlags[3]);
					break;
				}
			}
		}
	}

	/**
	 * Click handler for every bag item. With no main, it sets one, provided the level is below 150
	 * and below the avatar level. With only a main, it clears it or sets the vice. With both set,
	 * it clears the main, clears the vice, or opens showMenu for a third item. Clicks on another
	 * tab while a main is set only show an error dialog.
	 */
	private void doThumbnailClick(EquippedThumbnails equippedThumbnails)
	{
		// mTempTabIndex is -1 with no main, so this branch applies only while a main is set on a
		// different tab.
		if(mBagTabhost.getCurrentIndex() != mTempTabIndex && mTempTabIndex != -1)
		{
			if(mMainEquip != null)
			{
				showEquipDialog(R.string.synthetic, new LRSGDialog.DialogListener(), International.getString(R.string.synthetic_diffient_equip_kind), null);
			}
		}
		else
		{
			long id = equippedThumbnails.getEquip().getID();
			if(mMainEquip == null)
			{
				if(equippedThumbnails.getEquip().getLevel() >= 150)
				{
					
					GameContext.toast(International.getString(R.string.main_equip_level_max));
				}
				else if(equippedThumbnails.getEquip().getLevel() >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level))
				{
					
					GameContext.toast(International.getString(R.string.equip_level_max));
				}
				else
				{
					createMainEquip(equippedThumbnails);

					// A non-rare-1 main at level 100 or more needs a real vice, so one is chosen
					// automatically, and the no-vice dialog offers one when none is found.
					if(mMainEquip.getEquip().getLevel() >= 100 && mMainEquip.getEquip().getRare() != 1)
					{
						autoCreateViceEquip();

						if(mViceEquip == null && mMainEquip.getEquip().getRare() != 1)
						{
							createNoViceEquipDialog();
						}
					}
				}

			}
			else if(mViceEquip == null)
			{
				if(id == mMainEquip.getEquip().getID())
				{
					chooseConsumingEquipText.setText(International.getString(R.string.choose_the_strengthening_equip));
					deleteMainEquip(true);
				}
				else if (equippedThumbnails.getEquip().getUserId() != 10000){
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast(International.getString(R.string.sec_equip_used));
				}
				else
				{
					createViceEquip(equippedThumbnails);
				}

			}
			else
			{
				if(id == mMainEquip.getEquip().getID())
				{
					deleteMainEquip (true);
				}
				else if(id == mViceEquip.getEquip().getID())
				{
					deleteViceEquip();
				}
				else
				{
					// Compares with the cached userLevel, not the current level attribute.
					if(equippedThumbnails.getEquip().getLevel() >= userLevel){
						
						GameContext.toast(International.getString(R.string.equip_level_max));
					}else
						showMenu(equippedThumbnails);
				}
			}
		}
	}

	/**
	 * Scrolls the visible tab's current list by 140 pixels: the left arrow, index 0, scrolls by
	 * +140 and the right arrow by -140.
	 */
	private void directionClick(int index)
	{
		AndListView listview;
		if(mIsBag)
		{
			listview = (AndListView)mBagTabhost.getCurrentContent();
		}

		else
		{
			listview = (AndListView)mStoreTabhost.getCurrentContent();
		}

		switch (index)
		{
		case 0:
			listview.scrollBy(140);
			break;
		case 1:
			listview.scrollBy(-140);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks one strengthening step and starts it. It requires a main below the avatar level, asks
	 * for a vice where one is needed, rejects a vice whose getEquipTarget is not null, and routes
	 * to quick-buy when gold is short. Otherwise rare-1 mains and mains below level 100 get the
	 * template-exp step, and the rest get the vice step, with a warning dialog first when the
	 * result would reach the avatar level with exp left over.
	 */
	private void judgeSynthetic()
	{
		if(mMainEquip == null)
		{
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			GameContext.toast(International.getString(R.string.synthetic_no_main_equip));
			return;
		}
		else {
			if(mMainEquip.getEquip().getLevel() >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level))
			{
				
				GameContext.toast(International.getString(R.string.equip_level_max));
				return;
			}
		}
		
		// Read before the branches because the gold check below compares against it; cost itself
		// is set only on the chosen branch.
		int goldCost = getGoldCost();

		//C级装备可以无小牌升级或进化
		if(mViceEquip == null && mMainEquip.getEquip().getLevel() >= 100 && mMainEquip.getEquip().getRare() != 1)
		{
			createNoViceEquipDialog();
		}
		else if(mViceEquip != null && mViceEquip.getEquip().getEquipTarget() != null)
		{
			showEquipDialog(R.string.synthetic, new LRSGDialog.DialogListener(), International.getString(R.string.synthetic_vice_equip_error), null);
		}
		else if(GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < goldCost)
		{
			cost = getMoneyCost();
			
			QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
			if(dialog != null)
			{
				dialog.show(); 
			}
		}
		else
		{
			AndLog.d(TAG, "金币充足");
			// Stored in cost so the success animation subtracts this amount from gold when it
			// finishes.
			cost = getGoldCost();
			if(mMainEquip.getEquip ().getRare () == 1)
			{
				QuestManager.getInstance().checkQuests(new String[] {"6", "-1"});
				doCRareEquipSynthetic();
				return;
			}

			else if(mMainEquip.getEquip ().getLevel () < 100 && mMainEquip.getEquip().getRare() != 1)
			{
				QuestManager.getInstance().checkQuests(new String[] {"6", "-1"});
				doCRareEquipSynthetic();
				return;
			}
			Equip equip = mMainEquip.getEquip();
			Equip vice = mViceEquip.getEquip();
			int[] expects = getSyntheticExpection(equip, vice);

			// Warns only when the predicted level reaches the avatar level and some exp would
			// remain; the animation then caps the level and sets the leftover to 0.
			if (expects[0] >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) && expects[1] > 0) {

				AndviewContainer mContent = new AndviewContainer(433, 289);
				Text dialogMessage01 = new Text(0, 0, ResourceFacade.font_brown_24, "这个装备最多升到主将级别" + GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level) + "级，");
				Text dialogMessage02 = new Text(0, 0, ResourceFacade.font_brown_24, "多余经验将被浪费。");
				dialogMessage01.setPosition(216 - dialogMessage01.getWidth() / 2, 80);
				dialogMessage02.setPosition(216 - dialogMessage02.getWidth() / 2, 145);
				mContent.attachChild(dialogMessage01);
				mContent.attachChild(dialogMessage02);
				LRSGDialog mDialog = new LRSGDialog("装备满级", mContent, "继续合成", true);
				mDialog.setListener(new LRSGDialog.DialogListener() {
					@Override
					public void onOkClicked() {
						QuestManager.getInstance().checkQuests(new String[]{"6", "-1"});
						doSynthetic(GameResourceType.gold);
					}

					@Override
					public void onDismissed2() {
						super.onDismissed();
					}
				});
				mDialog.show();
			} else {
				QuestManager.getInstance().checkQuests(new String[]{"6", "-1"});
				doSynthetic(GameResourceType.gold);
			}
		}

	}

	private Viewport mFusionBarViewport;
	private float mEquipExpWidth;
	/**
	 * Full-size bar sprite shown through mFusionBarViewport; its width is the reference for every
	 * bar length computed in the animations.
	 */
	private AndviewContainer mEquipExpSprite;
	/**
	 * Exp snapshot taken by setExps. getExpWidth reads this copy, not the Equip, so the bar only
	 * follows an Equip after setExps is called again.
	 */
	private int mEquipExp;
	/**
	 * Level-up requirement snapshot taken together with mEquipExp and used as the denominator in
	 * getExpWidth.
	 */
	private int mEquipLevelUpExp;

	/**
	 * Success animation for a vice strengthening. It caps the prediction at the avatar level,
	 * blocks input with a placeholder scene, fills the bar in 50 steps, flies the vice card onto
	 * the main, and flashes equipLight. When the light sequence finishes, it writes the equip
	 * back, deducts cost, sends events and closes the scene. It needs both slots filled.
	 */
	private void playSuccAnim()
	{
		Equip equip = mMainEquip.getEquip();
		Equip vice = mViceEquip.getEquip();
		int[] expects = getSyntheticExpection(equip, vice);
		AndLog.d(TAG, "equipLevel1:" + expects[0] + "  equipExp:" + expects[1]);
		// Capping sets the leftover to 0, so a capped main shows an empty bar at the avatar level.
		if (expects[0] >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)) {

			expects[0] = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
			expects[1] = 0;
		}

		AndLog.d(TAG, "equipLevel2:" + expects[0] + "  equipExp:" + expects[1]);


		int levelUp = expects[0] - equip.getLevel();
		//占位场景，动画期间拦截触摸

		AndviewContainer takeplace = new AndviewContainer(200, 100);

		// The placeholder scene is centred on screen, and its touch listener reports every
		// ACTION_UP as handled until the animation closes it with back().
		final Scene scene = SceneUtil.showInNewScene(takeplace, takeplace, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - takeplace.getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - takeplace.getHeight()) / 2);
		scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP;
			}
		});


		// equipLight and exProgressLight are created on the first call only; later calls detach
		// and reattach equipLight so it is drawn above the cards again.
		if(equipLight == null){
			equipLight = new Sprite(MAIN_EQUIP_POS[0]+2, MAIN_EQUIP_POS[1]+3, GameContext.getResourceFacade().getTextureRegion("light.png"));

			equipLight.setPosition(MAIN_EQUIP_POS[0] + (132 - equipLight.getWidth()) / 2, MAIN_EQUIP_POS[1] + (152 - equipLight.getHeight()) / 2);

			attachChild(equipLight);

			//闪光点的地方
			exProgressLight = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xp_progress_light.png"));
			expInfoBackground.attachChild(exProgressLight);
		}else{
			detachChild(equipLight);
			attachChild(equipLight);
		}



		float originExpl = getExpWidth();//计算初始的经验值
		float tmpExpl, newExpl;
		// The new level and exp are written into the Equip here, before the animation, and setExps
		// refreshes the bar snapshot from them.
		equip.setExp(expects[1]);
		equip.setLevel(expects[0]);
		AndLog.d(TAG, "equipLevel3:" + expects[0] + "  equipExp:" + expects[1]);
		AndLog.d(TAG, "equipLevel4:" + equip.getLevel() + "  equipExp:" + equip.getExp());
		setExps(equip);
		//吞小牌之后的经验值和等级
		if(levelUp > 0)
			tmpExpl = mEquipExpSprite.getWidth();
		else
			tmpExpl = expects[1] * mEquipExpSprite.getWidth() / equip.getLevelUpExp();

		newExpl = tmpExpl;
		//计算划动
		final float stepExpl = (newExpl-originExpl)/50;
		AndLog.d(TAG, "StepExp1:" + stepExpl);

		DelayModifier[] dm = new DelayModifier[50];
		int i = 0;
		// Fifty delays of 0.02 seconds each; each one grows the viewport by one step when it
		// finishes and moves the light to the new right edge.
		for( i = 0; i < 50; ++i)
		{
			dm[i] = new DelayModifier(0.02f);
			dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {

				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
					mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
					exProgressLight.setPosition(EquipSyntheticView.EXP_VIEWPORT_POS[0] + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2, EXP_VIEWPORT_POS[1] - 28);
				}
			});
		}
		// Half-second pause after the bar fill, during which the light is hidden.
		IEntityModifier delaym = new DelayModifier(0.5f);
		delaym.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
				exProgressLight.setVisible(false);

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {

			}
		});
		IEntityModifier vportm = new SequenceEntityModifier(new SequenceEntityModifier(dm), delaym);


		vportm.addModifierListener(new IEntityModifier.IEntityModifierListener()
		{
			@Override
			public void onModifierStarted(final IModifier<IEntity> modifier, IEntity item) {
				mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
				exProgressLight.setPosition(EquipSyntheticView.EXP_VIEWPORT_POS[0] + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2, EXP_VIEWPORT_POS[1] - 28);
				exProgressLight.setVisible(true);
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
			{
				exProgressLight.setVisible(false);
			}
		});
		exProgressLight.clearEntityModifiers();
		exProgressLight.registerEntityModifier(vportm);


		// The vice card animation and the light sequence, whose finish listener does the
		// write-back, are registered only when a vice slot is filled.
		if(mViceEquip != null)
		{
			mViceEquip.setScaleCenter(mViceEquip.getWidth() / 2, mViceEquip.getHeight() / 2);

			IEntityModifier m1 = new ScaleModifier(0.125f, 1f, 0.95f);
			IEntityModifier m2 = new ScaleModifier(0.16666666f, 0.95f, 1.05f);
			IEntityModifier m22 = new MoveXModifier(0.16666666f, VICE_EQUIP_POS[0], VICE_EQUIP_POS[0] - 60);
			IEntityModifier m3 = new ScaleModifier(0.08333333f, 1.05f, 1.04f);
			IEntityModifier m33 = new MoveXModifier(0.08333333f, VICE_EQUIP_POS[0] - 60, VICE_EQUIP_POS[0] - 60 - 38);
			IEntityModifier m4 = new ScaleModifier(0.16666666f, 1.04f, 1f);
			IEntityModifier m44 = new MoveXModifier(0.16666666f, VICE_EQUIP_POS[0] - 60 - 38, MAIN_EQUIP_POS[0]);
			IEntityModifier m5 = new AlphaModifier( 0.16666666f, 1, 0);
			// Vice card path: shrink to 0.95, then grow while moving left 60, then 38 more, then
			// to the main slot x, then fade out, about 0.71 seconds in total.
			IEntityModifier viceEquipm = new SequenceEntityModifier(m1, new ParallelEntityModifier(m2, m22), new ParallelEntityModifier(m3, m33), new ParallelEntityModifier(m4, m44), m5);
			viceEquipm.addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(final IModifier<IEntity> modifier, IEntity item) {
					MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIC_CARD_FLY);
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
					mViceEquip.setVisible(false);
				}
			});
			mViceEquip.clearEntityModifiers();
			mViceEquip.registerEntityModifier(viceEquipm);

			IEntityModifier lm1 = new DelayModifier(0.5416666f);
			IEntityModifier lm2 = new ScaleModifier(0.16666666f, 1.8449999f, 2.05f);
			IEntityModifier lm3 = new ScaleModifier(0.125f, 2.05f, 2.214f);
			IEntityModifier lm4 = new ScaleModifier(0.16666666f, 2.214f, 2.583f);
			IEntityModifier lm5 = new ScaleModifier(0.20833333f, 2.583f, 3.034f);
			IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1, 0);
			// Light path: wait about 0.54 seconds, grow from 1.845 to 3.034 in four stages while
			// fading in the last one, then hold for 1 second before the finish listener runs.
			IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4, new ParallelEntityModifier(lm5, lm55), new DelayModifier(1f));


			lm55.addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(final IModifier<IEntity> modifier, IEntity item) {
					MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIZING);
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
				}
			});

			lm1.addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(final IModifier<IEntity> modifier, IEntity item) {
					equipLight.setScale(1.8449999f);
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
					equipLight.setAlpha(1);
					equipLight.setVisible(true);
				}
			});
			lm.addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(final IModifier<IEntity> modifier, IEntity item) {
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
					// Commits the strengthening: the main gets state 2 and is saved; the vice is
					// removed from the game package and marked state 3; the main is removed and
					// added again to the game package; cost is subtracted from gold; and refresh
					// events are sent, with the main's marked -2.
					Equip equip = mMainEquip.getEquip();
					Equip secEquip = mViceEquip.getEquip();

					equip.setState((byte) 2);
					if (equip.getUserId() == GameContext.getUser().getID())
					{
						GameContext.getUser().getAvatarFigure().updateEquip(equip);
					}
					GameContext.getEquipDatabase().updateEquip(equip);
					GameContext.getUser().getGamePackage().deleteEquip(secEquip);

					GameContext.getEquipDatabase().setEquipState(secEquip, (byte) 3);
					GameContext.getUser().getGamePackage().deleteEquip(equip);
					GameContext.getUser().getGamePackage().addEquip(equip);

					GameResourceProxy.getInstance().offset(GameResourceType.gold, cost * (-1));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, secEquip.getID(), secEquip, true, -1);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, equip.getID(), equip, false, -2, true);

					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.equip_synthetic_suceess, mTempTabIndex);

					equipLight.setVisible(false);
					scene.back();

					// With no level gained, the slots are refreshed here and another vice is
					// picked for non-rare-1 mains; with a level gained, displayLevelUp does this
					// when its dialog closes.
					if(levelUp == 0)
					{
						updateSyntheticEquips(mMainEquip.getEquip(), false);

						if(mMainEquip.getEquip().getRare () != 1)
						{
							autoCreateViceEquip();
						}
					}
					else if(levelUp > 0)
					{
						displayLevelUp(mMainEquip.getEquip().getLevel(), false);
					}
				}
			});
			equipLight.clearEntityModifiers();
			equipLight.registerEntityModifier(lm);
		}
	}

	/**
	 * Success animation for the one-key paths, run after the caller has already written the new
	 * level and exp. For the bag-consuming path it first shows the last consumed equip in the vice
	 * slot so the card can fly. The bar animates from originExpWidth to finalExp as a share of the
	 * main's level-up exp.
	 */
	private void playSuccAnim2(final int finalExp, final boolean isCRare)
	{
		if(!isCRare)
		{
			deleteViceEquip();

			createViceEquip(new EquippedThumbnails(consumeEquips.get(consumeEquips.size() - 1)));
		}

		AndviewContainer takeplace = new AndviewContainer(200, 100);

		final Scene scene = SceneUtil.showInNewScene(takeplace, takeplace, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - takeplace.getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - takeplace.getHeight()) / 2);
		scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP;
			}
		});
		if(equipLight == null){
			equipLight = new Sprite(MAIN_EQUIP_POS[0]+2, MAIN_EQUIP_POS[1]+3,
					GameContext.getResourceFacade().getTextureRegion("light.png"));
			equipLight.setPosition(
				MAIN_EQUIP_POS[0] + (132 - equipLight.getWidth()) / 2, 
				MAIN_EQUIP_POS[1] + (152 - equipLight.getHeight()) / 2);
			attachChild(equipLight);

			//闪光点的地方
			exProgressLight = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xp_progress_light.png"));
			expInfoBackground.attachChild(exProgressLight);
		}else{
			detachChild(equipLight);
			attachChild(equipLight);
		}
		float tmpExpl, newExpl;
		// New bar width. For example, finalExp 60 of a 120 requirement on a 300-wide bar gives
		// 150; the step is then (150 minus originExpWidth) over 50.
		tmpExpl = finalExp * mEquipExpSprite.getWidth() / mMainEquip.getEquip().getLevelUpExp();

		newExpl = tmpExpl;
		//计算划动
		final float stepExpl = (newExpl-originExpWidth)/50;
		AndLog.d(TAG, "newExp1:" + newExpl);
		AndLog.d(TAG, "originExpWidth:" + originExpWidth);
		AndLog.d(TAG, "StepExp2:" + stepExpl);
		DelayModifier[] dm = new DelayModifier[50];
		int i = 0;
		for( i = 0; i < 50; ++i)
		{
			dm[i] = new DelayModifier(0.02f);
			dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
					mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
					exProgressLight.setPosition(EquipSyntheticView.EXP_VIEWPORT_POS[0] + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2, EXP_VIEWPORT_POS[1] - 28);
				}
			});
		}
		IEntityModifier delaym = new DelayModifier(0.5f);
		delaym.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
				exProgressLight.setVisible(false);

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {

			}
		});
		IEntityModifier vportm = new SequenceEntityModifier(new SequenceEntityModifier(dm), delaym);


		vportm.addModifierListener(new IEntityModifier.IEntityModifierListener()
		{
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
				mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
				exProgressLight.setPosition(EquipSyntheticView.EXP_VIEWPORT_POS[0] + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2, EXP_VIEWPORT_POS[1] - 28);
				exProgressLight.setVisible(true);
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
			{
				exProgressLight.setVisible(false);
			}
		});
		exProgressLight.clearEntityModifiers();
		exProgressLight.registerEntityModifier(vportm);


		// The light sequence, whose finish refreshes the slots and closes the placeholder scene,
		// is registered only when a vice slot is filled.
		if(mViceEquip != null)
		{
			mViceEquip.setScaleCenter(mViceEquip.getWidth() / 2, mViceEquip.getHeight() / 2);

			IEntityModifier m1 = new ScaleModifier(0.125f, 1f, 0.95f);
			IEntityModifier m2 = new ScaleModifier(0.16666666f, 0.95f, 1.05f);
			IEntityModifier m22 = new MoveXModifier(0.16666666f, VICE_EQUIP_POS[0], VICE_EQUIP_POS[0] - 60);
			IEntityModifier m3 = new ScaleModifier(0.08333333f, 1.05f, 1.04f);
			IEntityModifier m33 = new MoveXModifier(0.08333333f, VICE_EQUIP_POS[0] - 60, VICE_EQUIP_POS[0] - 60 - 38);
			IEntityModifier m4 = new ScaleModifier(0.16666666f, 1.04f, 1f);
			IEntityModifier m44 = new MoveXModifier(0.16666666f, VICE_EQUIP_POS[0] - 60 - 38, MAIN_EQUIP_POS[0]);
			IEntityModifier m5 = new AlphaModifier( 0.16666666f, 1, 0);
			IEntityModifier viceEquipm = new SequenceEntityModifier(m1, new ParallelEntityModifier(m2, m22), new ParallelEntityModifier(m3, m33), new ParallelEntityModifier(m4, m44), m5);
			viceEquipm.addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
					MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIC_CARD_FLY);
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
					mViceEquip.setVisible(false);
				}
			});
			mViceEquip.clearEntityModifiers();
			mViceEquip.registerEntityModifier(viceEquipm);


			IEntityModifier lm1 = new DelayModifier(0.5416666f);
			IEntityModifier lm2 = new ScaleModifier(0.16666666f, 1.8449999f, 2.05f);
			IEntityModifier lm3 = new ScaleModifier(0.125f, 2.05f, 2.214f);
			IEntityModifier lm4 = new ScaleModifier(0.16666666f, 2.214f, 2.583f);
			IEntityModifier lm5 = new ScaleModifier(0.20833333f, 2.583f, 3.034f);
			IEntityModifier lm55 = new AlphaModifier(0.20833333f, 1, 0);
			IEntityModifier lm = new SequenceEntityModifier(lm1, lm2, lm3, lm4, new ParallelEntityModifier(lm5, lm55), new DelayModifier(1f));


			lm55.addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(final IModifier<IEntity> modifier, IEntity item) {
					MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIZING);
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
				}
			});

			lm1.addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(final IModifier<IEntity> modifier, IEntity item) {
					equipLight.setScale(1.8449999f);
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
					equipLight.setAlpha(1);
					equipLight.setVisible(true);
				}
			});
			lm.addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(final IModifier<IEntity> modifier, IEntity item) {
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
					AndLog.d(TAG, "modifier finish");
					updateSyntheticEquips(mMainEquip.getEquip(), true);

					equipLight.setVisible(false);
					scene.back();
				}
			});
			equipLight.clearEntityModifiers();
			equipLight.registerEntityModifier(lm);
		}
	}

	/**
	 * Success animation for a single template-exp step, used for rare-1 mains and mains below
	 * level 100. A generated template equip stands in for the vice and only its exp is used. The
	 * prediction is capped at the avatar level, and the write-back, gold deduction and events run
	 * when the bar sequence finishes, since there is no vice card to animate.
	 */
	private void playSuccAnim3()
	{
		Equip equip = mMainEquip.getEquip();
		Equip vice = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip("ts_001_a", false);
		int[] expects = getSyntheticExpection(equip, vice);
		if (expects[0] >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)) {

			expects[0] = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
			expects[1] = 0;
		}

		int levelUp = expects[0] - equip.getLevel();

		AndviewContainer takeplace = new AndviewContainer(200, 100);

		final Scene scene = SceneUtil.showInNewScene(takeplace, takeplace, GameContext.getEngine().getScene(), (LRSGApplication.SCREEN_WIDTH - takeplace.getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - takeplace.getHeight()) / 2);
		scene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP;
			}
		});

		// A new progress light sprite is created and attached on each call.
		exProgressLight = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("xp_progress_light.png"));
		expInfoBackground.attachChild(exProgressLight);

		float originExpl = getExpWidth();//计算初始的经验值
		float tmpExpl, newExpl;
		equip.setExp(expects[1]);
		equip.setLevel(expects[0]);

		setExps(equip);
		//吞小牌之后的经验值和等级
		if(levelUp > 0)
			tmpExpl = mEquipExpSprite.getWidth();
		else
			tmpExpl = expects[1] * mEquipExpSprite.getWidth() / equip.getLevelUpExp();

		newExpl = tmpExpl;
		//计算划动
		final float stepExpl = (newExpl-originExpl)/50;
		AndLog.d(TAG, "StepExp1:" + stepExpl);
		DelayModifier[] dm = new DelayModifier[50];
		int i = 0;
		for( i = 0; i < 50; ++i)
		{
			dm[i] = new DelayModifier(0.02f);
			dm[i].addModifierListener(new IEntityModifier.IEntityModifierListener(){
				@Override
				public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
				}
				@Override
				public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
				{
					mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
					exProgressLight.setPosition(EquipSyntheticView.EXP_VIEWPORT_POS[0] + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2, EXP_VIEWPORT_POS[1] - 28);
				}
			});
		}
		IEntityModifier delaym = new DelayModifier(0.5f);
		delaym.addModifierListener(new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> modifier, IEntity item) {
				exProgressLight.setVisible(false);

			}

			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item) {

			}
		});
		IEntityModifier vportm = new SequenceEntityModifier(new SequenceEntityModifier(dm), delaym);

		vportm.addModifierListener(new IEntityModifier.IEntityModifierListener()
		{
			@Override
			public void onModifierStarted(final IModifier<IEntity> modifier, IEntity item) {
				mFusionBarViewport.setWidth(mFusionBarViewport.getWidth() + stepExpl);
				exProgressLight.setPosition(EquipSyntheticView.EXP_VIEWPORT_POS[0] + mFusionBarViewport.getWidth() - exProgressLight.getWidth() / 2, EXP_VIEWPORT_POS[1] - 28);
				exProgressLight.setVisible(true);
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> modifier, IEntity item)
			{
				exProgressLight.setVisible(false);

				Equip equip = mMainEquip.getEquip();

				equip.setState((byte) 2);
				if (equip.getUserId() == GameContext.getUser().getID())
				{
					GameContext.getUser().getAvatarFigure().updateEquip(equip);
				}
				GameContext.getEquipDatabase().updateEquip(equip);
				GameContext.getUser().getGamePackage().addEquip(equip);

				// Deducts the amount judgeSynthetic stored in cost for this step.
				GameResourceProxy.getInstance().offset(GameResourceType.gold, cost * (-1));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, equip.getID(), equip, false, -2, true);

				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.equip_synthetic_suceess, mTempTabIndex);

				scene.back();

				// With no level gained the slots are refreshed here; otherwise displayLevelUp
				// takes over and refreshes them when its dialog closes.
				if(levelUp == 0)
				{
					updateSyntheticEquips(mMainEquip.getEquip(), false);
				}
				else if(levelUp > 0)
				{
					displayLevelUp(mMainEquip.getEquip().getLevel(), false);
				}
			}
		});
		exProgressLight.clearEntityModifiers();
		exProgressLight.registerEntityModifier(vportm);
	}

	/**
	 * For money, it checks the connection and the consume rate limit, sends the request, and
	 * starts the animation and write-back only when the response code is 0; every failure path
	 * clears the rate-limit flag again. For any other type it only plays the animation, whose
	 * finish listener does the write-back and gold deduction.
	 */
	private void doSynthetic(GameResourceType type)
	{

		if(type == GameResourceType.money)
		{
			if(GameContext.getClient().isConnected() == false)
			{	
				GameContext.mLrsgProcedure.showConnectNetDialog();
			}

			else if(GameContext.getIfCanConsumeMoney() == false)
			{
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast(International.getString(R.string.consume_money_to_fast));
			}
			else
			{
				// Blocks further money spending until a response, a timeout, a send failure or a
				// connection error clears the flag again.
				GameContext.setIfCanConsumeMoney(false);

				Request request = RequestFactory.createRequest(CommandID.equip_synthetic);

				// The two numbered fields carry the amount in cost and the current money balance.
				request.addField(new Field((byte) 14, cost));
				request.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));

				request.Callback = new Request.ICallback()
				{
					@Override
					public void onTimeout(Transaction transaction)
					{
						GameContext.toast( "合成失败！");
						GameContext.setIfCanConsumeMoney(true);
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					}

					@Override
					public void onSendFailed(Transaction transaction)
					{
						GameContext.toast("合成发送失败");
						GameContext.setIfCanConsumeMoney(true);
						MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					}

					@Override
					public void onResponseReceived(Transaction transaction)
					{
						Response response = transaction.response();
						byte responseCode = response.getField(FieldType.ResponseCode).getByte();

						if(responseCode == 0)
						{
							MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);

							// mMainEquip and mViceEquip are read when the response arrives, so
							// both slots must still be filled at that time.
							Equip equip = mMainEquip.getEquip();
							Equip viceEquip = mViceEquip.getEquip();

							playSuccAnim();

							updateResource(type);

							GameContext.getEquipDatabase().setEquipState(viceEquip, (byte) 3);

							equip.setState((byte) 2);
							GameContext.getEquipDatabase().updateEquip(equip);

							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, viceEquip.getID(), viceEquip, true, -1);
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, equip.getID(), equip, false, -2);

							GameContext.getUser().getGamePackage().deleteEquip(viceEquip);
						}
						else
						{
							GameContext.debugToast("合成失败！");
							GameContext.setIfCanConsumeMoney(true);

						}
					}
				};

				try
				{
					GameContext.getClient().sendRequest(request);
				}

				catch (LRSGClient.NotConnectedException e)
				{
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("网络连接失败");
					GameContext.setIfCanConsumeMoney(true);
				}
			}
		}

		else
		{
			playSuccAnim();
		}
	}


	/**
	 * Template-exp single step; all of the work happens in playSuccAnim3.
	 */
	private void doCRareEquipSynthetic()
	{
		playSuccAnim3();
	}

	/**
	 * One-key strengthening for C-rank mains, and for other mains below C_EQUIP_ONE_KEY_MAX_LEVEL.
	 * No real equip is consumed. Each round adds the exp of a freshly generated template equip.
	 * The whole computation, the equip write-back and the follow-up UI run on the engine update
	 * thread while the loading view is shown.
	 */
	private void doCRareOneKeySynthetic()
	{
		// The loading view stays up until the runnable below finishes.
		UiTools.showLoadingView(true);

		GameContext.getEngine().runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				boolean flag = true;
				int totalGoldCost = 0;
				int finalGoldCost = 0;
				int finalLevel = 0,finalExp = 0 ;

				int mainEquipExp = mMainEquip.getEquip().getExp();

				int mainEquipLevel = mMainEquip.getEquip().getLevel();

				// Each round generates a template equip, adds its truncated exp, and raises the
				// level while the exp covers the requirement. Before each raise it charges the
				// cost of the level being left from gold, without syncing. Rounds end when gold is
				// short, or the level reaches the avatar level or the one-key bound. For example,
				// level 10, exp 50, template exp 80 and a requirement of 100 give 130, so the cost
				// at level 10 is charged and the main reaches level 11 with 30 left.
				for (int times = 0; times < 1000000000 && flag; ++times) {
					AndLog.d(TAG, "Times:" + times);

					Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip("ts_001_a", false);
					int viceExp = (int) equip.getExpFromSec2Main();
					int lev = mainEquipLevel;
					int addition = viceExp + mainEquipExp;
					int rare = mMainEquip.getEquip().getRare();
					int cst = mEquipLevelUpTable.getExpVal(lev, rare);

					AndLog.d(TAG, "Addition:" + addition + "   Cost:" + cst);

					while (addition >= cst) {
						// Charges the cost at the level being left, while doOneKeySynthetic
						// charges the cost at lev plus one.
						finalGoldCost = mEquipLevelUpTable.getSyntheticCost(lev, mMainEquip.getEquip().getRare());
						if (GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < finalGoldCost) {
							flag = false;
							break;
						}
						++lev;

						AndLog.d(TAG, "EveryCost:" + finalGoldCost);
						GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.gold, finalGoldCost * (-1));

						totalGoldCost += finalGoldCost;
						addition -= cst;

						if (lev >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)) {
							flag = false;
							break;
						}

						if(lev >= C_EQUIP_ONE_KEY_MAX_LEVEL){
							flag = false;
							break;
						}

						cst = mEquipLevelUpTable.getExpVal(lev, rare);
					}
					finalLevel = lev;
					finalExp = addition;
					mainEquipExp = addition;
					mainEquipLevel = lev;
				}

				AndLog.d(TAG, "TotalGoldCost:" + totalGoldCost);
				AndLog.d(TAG, "EquipExp:" + mMainEquip.getEquip().getExp());

				// Captured before setExps replaces the snapshot, so playSuccAnim2 can animate from
				// the old width.
				originExpWidth = getExpWidth();

				if (finalLevel > GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)) {
					finalLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
					finalExp = 0;
				}

				// Final so the level-up branch below can use it; 0 means only exp was gained.
				final int levelUp = finalLevel - mMainEquip.getEquip().getLevel();

				mMainEquip.getEquip().setLevel(finalLevel);
				mMainEquip.getEquip().setExp(finalExp);
				setExps(mMainEquip.getEquip());

				mMainEquip.getEquip().setState((byte) 2);
				if (mMainEquip.getEquip().getUserId() == GameContext.getUser().getID()) {
					GameContext.getUser().getAvatarFigure().updateEquip(mMainEquip.getEquip());
				}
				GameContext.getEquipDatabase().updateEquip(mMainEquip.getEquip());

				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, mMainEquip.getEquip().getID(), mMainEquip.getEquip(), false, -2, true);

				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);

				QuestManager.getInstance().checkQuests(new String[]{"33", "-1"});
				QuestManager.getInstance().checkQuests(new String[]{"6", "-1"});

				// A level gain opens the level-up dialog, whose close handler refreshes the slots.
				// Otherwise a toast and playSuccAnim2 on the template path, which does not put
				// anything in the vice slot.
				if (levelUp > 0) {
					displayLevelUp(finalLevel, true);
				} else {
					
					GameContext.toast("装备经验提升!");
					playSuccAnim2(finalExp, true);
				}
				
				UiTools.showLoadingView(false);
			}

		});
	}

	/**
	 * One-key strengthening that consumes real bag items, for non-rare-1 mains at or above the
	 * one-key bound. It charges the current level's cost up front, sorts the tab weakest first,
	 * and feeds every unused rare 1 or 2 item other than the main into the level loop until it
	 * stops. It then writes back the main, marks the consumed items, and sends events.
	 */
	private void doOneKeySynthetic()
	{
		boolean flag = true;
		int finalGoldCost = mEquipLevelUpTable.getSyntheticCost(mMainEquip.getEquip().getLevel(), mMainEquip.getEquip().getRare());

		// Charged before anything is consumed; it is refunded below when no item qualifies.
		GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.gold, finalGoldCost * (-1));

		int finalLevel = 0,finalExp = 0 ;

		ArrayList<EquippedThumbnails> equippedThumbnails = mBagEquips[mBagTabhost.getCurrentIndex()];
		sortEquips(equippedThumbnails, 0);
		Collections.reverse(equippedThumbnails);
		int mainEquipExp = mMainEquip.getEquip().getExp();

		int mainEquipLevel = mMainEquip.getEquip().getLevel();

		for(int i = 0; i < equippedThumbnails.size() && flag; ++i)
		{
			AndLog.d(TAG, "times:" + i + flag);
			Equip equip = equippedThumbnails.get(i).getEquip();

			// Consumable items must have rarity 1 or 2, must not be the main, and must have user
			// id 10000. Each is recorded in consumeEquips before its exp is added.
			if((equip.getRare () == 1 || equip.getRare() == 2) && equip.getID() != mMainEquip.getEquip().getID() && equip.getUserId() == 10000)
			{
				AndLog.d(TAG, "add one equip");
				consumeEquips.add(equip);

				int viceExp = (int) equip.getExpFromSec2Main();
				int lev = mainEquipLevel;
				int addition = viceExp + mainEquipExp;
				int rare = mMainEquip.getEquip().getRare();
				int cst = mEquipLevelUpTable.getExpVal(lev, rare);

				// In this loop the cost for the next level is checked against the balance before
				// it is deducted and the level is raised. The
				// level cap here is 150, not C_EQUIP_ONE_KEY_MAX_LEVEL.
				while(addition >= cst)
				{
					finalGoldCost = mEquipLevelUpTable.getSyntheticCost(lev + 1, mMainEquip.getEquip().getRare());
					if(GameResourceProxy.getInstance().getGameResource(GameResourceType.gold) < finalGoldCost){
						flag = false;
						break;
					}
					++lev;
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.gold, finalGoldCost * (-1));

					addition -= cst;

					if(lev >= GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level))
					{
						flag = false;
						break;
					}

					if(lev >= 150)
					{
						flag = false;
						break;
					}

					cst = mEquipLevelUpTable.getExpVal(lev, rare);
				}
				finalLevel = lev;
				finalExp = addition;

				// The running level and exp carry over to the next consumed item, so the items
				// stack in list order.
				mainEquipExp = addition;
				mainEquipLevel = lev;
			}
		}

		// With nothing consumed, the inner loop never ran, so finalGoldCost still holds the
		// up-front charge and the refund matches it exactly.
		if(consumeEquips.isEmpty())
		{
			GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.gold, finalGoldCost);
			GameContext.toast("无同类1级C、B级装备，无法进行一键强化！");
			return;
		}

		AndLog.d(TAG, "EquipCount:" + consumeEquips.size());
		AndLog.d(TAG, "finalLevel:" + finalLevel);
		AndLog.d(TAG, "finalExp:" + finalExp);

		originExpWidth = getExpWidth();

		// Caps at the avatar level and drops the leftover exp, as the other paths do.
		if(finalLevel > GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level))
		{
			finalLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
			finalExp = 0;
		}

		final int levelUp = finalLevel - mMainEquip.getEquip().getLevel();
		mMainEquip.getEquip().setLevel(finalLevel);
		mMainEquip.getEquip().setExp(finalExp);
		setExps(mMainEquip.getEquip());
		mMainEquip.getEquip().setState((byte) 2);
		if (mMainEquip.getEquip().getUserId() == GameContext.getUser().getID()) {
			GameContext.getUser().getAvatarFigure().updateEquip(mMainEquip.getEquip());
		}
		GameContext.getEquipDatabase().updateEquip(mMainEquip.getEquip());

		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, mMainEquip.getEquip().getID(), mMainEquip.getEquip(), false, -2, true);

		// Each consumed equip is removed from the game package, marked state 3, and announced with
		// the delete flag set, which makes onEvent drop it from its bag tab list.
		for(Equip equip:consumeEquips)
		{
			GameContext.getUser().getGamePackage().deleteEquip(equip);
			GameContext.getEquipDatabase().setEquipState(equip, (byte) 3);

			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_equip_card, equip.getID(), equip, true, -1);
		}
		// Sent with mTempTabIndex so listeners know which tab held the main.
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.equip_synthetic_suceess, mTempTabIndex);

		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);

		QuestManager.getInstance().checkQuests(new String[] {"33", "-1"});
		QuestManager.getInstance().checkQuests(new String[] {"6", "-1"});

		if(levelUp > 0)
		{
			displayLevelUp(finalLevel, true);
		}
		else
		{
			
			GameContext.toast("装备经验提升!");
			playSuccAnim2(finalExp, false);
		}
	}

	/*
	 * after the synthetic successfully, we should update the backpack, the flags, the main and sec equip
	 */
	private void updateSyntheticEquips(Equip equip, final boolean isOneKeySynthetic)
	{
		MyMusicManager.getInstance().play(MyMusicManager.SYNTHETIC_SUCCESS);

		for(int i = 0; i < mFlags.length; ++i)
		{
			mFlags[i].detachSelf();
		}

		// One-key runs remove every recorded consumed equip by ID and then empty the record; other
		// runs remove only the current vice.
		if(isOneKeySynthetic){
			for(Equip consumeEquip : consumeEquips){
				for(int i = 0; i < mBagEquips[mTempTabIndex].size(); ++i){
					if(mBagEquips[mTempTabIndex].get(i).getEquip().getID() == consumeEquip.getID()){
						mBagEquips[mTempTabIndex].remove(i);
						break;
					}
				}
			}
			consumeEquips.clear();
		}else{
			AndLog.d(TAG, "in backpack there are " + mBagEquips[mTempTabIndex].size());
			if(mViceEquip != null)
				for(int i = 0; i < mBagEquips[mTempTabIndex].size(); ++i){
					if(mBagEquips[mTempTabIndex].get(i).getEquip().getID() == mViceEquip.getEquip().getID()){
						mBagEquips[mTempTabIndex].remove(i);
						break;
					}
				}
		}

		unRegisterTouchArea(mViceEquip);
		detachChild(mViceEquip);
		mViceEquip = null;

		int i = 0;
		for(i = 0; i < mBagEquips[mTempTabIndex].size(); ++i)
		{
			if (mBagEquips[mTempTabIndex].get(i).getEquip().getID() == equip.getID())
			{
				final EquippedThumbnails newEquip = new EquippedThumbnails(equip);

				newEquip.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
				{
					@Override
					public void onClickedEquippedThumbnails()
					{
						doThumbnailClick(newEquip);
					}
				});

				// The replacement thumbnail takes the same list position, so the main keeps its
				// place at the front of the tab.
				mBagEquips[mTempTabIndex].set(i, newEquip);
				if(equip.getLevel() < 150){
					deleteMainEquip(false);
					createMainEquip(newEquip);
				}else{
					deleteMainEquip(true);
					// deleteMainEquip set the index to -1; it is restored to the current tab so
					// the refresh below gets a valid index.
					mTempTabIndex = mBagTabhost.getCurrentIndex();
				}
				break;
			}
		}

		refeshBagTabHost(mTempTabIndex);
	}

	/**
	 * Builds a dialog from the content text, or from the container when the text is null, and
	 * queues it in DialogQueue instead of showing it at once.
	 */
	private void showEquipDialog(int titleID, LRSGDialog.DialogListener listener, String content, AndviewContainer container)
	{
		LRSGDialog dialog ;
		if(content == null)
			dialog = new LRSGDialog(International.getString(titleID), container);
		else
			dialog = new LRSGDialog(International.getString(titleID), new LRSGRichText(content));
		dialog.setListener(listener);
		DialogQueue.enqueue(dialog);
	}

	/**
	 * Same as the overload above, with a caller-chosen OK label.
	 */
	private void showEquipDialog(int titleID, LRSGDialog.DialogListener listener, String content, AndviewContainer container, String okContent)
	{
		LRSGDialog dialog ;
		if(content == null)
			dialog = new LRSGDialog(International.getString(titleID), container, okContent,true);
		else
			dialog = new LRSGDialog(International.getString(titleID), new LRSGRichText(content), okContent,true);
		dialog.setListener(listener);
		DialogQueue.enqueue(dialog);
	}

	/**
	 * Offers a vice when the main needs one. It finds the main's tab from its type, and if an
	 * unused item other than the main exists there, it picks the lowest-rarity, lowest-level one
	 * and offers to select it. Otherwise it offers to buy the first shop item of that tab.
	 */
	private void createNoViceEquipDialog()
	{
		int tabIndexOfMainEquip = 0;
		// Type maps to tab as 0 to 0, 1 to 1, 2 to 3 and 3 to 2, which is a different order from
		// the position mapping used elsewhere.
		switch(mMainEquip.getEquip().getType())
		{
		case 0:
			tabIndexOfMainEquip = 0;
			break;
		case 1:
			tabIndexOfMainEquip = 1;
			break;
		case 2:
			tabIndexOfMainEquip = 3;
			break;
		case 3:
			tabIndexOfMainEquip = 2;
			break;
		}

		int equip_notuse_count = 0;
		for(int i = 0; i < mBagEquips[tabIndexOfMainEquip].size(); ++i)
		{
			if(mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getUserId() == 10000 && mMainEquip.getEquip().getID() != mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getID())
			{
				equip_notuse_count++;
			}
		}

		if(equip_notuse_count >= 1)
		{
			// The scan starts at the first unused item, which may be the main. A lower rarity
			// always replaces the candidate; an equal rarity replaces it when its level is lower
			// or equal and it is not the main. For example, the main at rarity 2 level 100, A at
			// rarity 2 level 1 and B at rarity 3 give A.
			int firstIndex = 0;
			Equip tempEquip;
			for(int i = 0; i < mBagEquips[tabIndexOfMainEquip].size(); ++i)
			{
				if(mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getUserId() == 10000)
				{
					firstIndex = i;
					break;
				}
			}

			tempEquip = mBagEquips[tabIndexOfMainEquip].get(firstIndex).getEquip();
			for(int i = firstIndex; i < mBagEquips[tabIndexOfMainEquip].size(); ++i)
			{
				if(mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getUserId() == 10000)
				{
					byte rare = mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getRare();

					if(tempEquip.getRare() > rare)
					{
						tempEquip = mBagEquips[tabIndexOfMainEquip].get(i).getEquip();
					}
					else if(tempEquip.getRare() == rare && (tempEquip.getLevel() >= mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getLevel()) && mMainEquip.getEquip().getID() != mBagEquips[tabIndexOfMainEquip].get(i).getEquip().getID())
					{
						tempEquip = mBagEquips[tabIndexOfMainEquip].get(i).getEquip();
					}
				}
			}

			// When the scan ends on the main itself, the shop offer below is shown instead.
			if(tempEquip.getUserId() == 10000 && tempEquip.getID() != mMainEquip.getEquip().getID())
			{
				AndviewContainer background = new AndviewContainer(433, 289);

				Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.no_vice_equip_dialog_content));
				final EquippedThumbnails equip = new EquippedThumbnails(tempEquip);

				messageText.setPosition(207, 67);
				equip.setPosition(60, 61);
				background.attachChild(equip);
				background.attachChild(messageText);

				final int temp = tabIndexOfMainEquip;
				LRSGDialog dialog = new LRSGDialog(International.getString(R.string.condition_not_enough), background, International.getString(R.string.quick_choose), true);
				dialog.setListener(new LRSGDialog.DialogListener(){

					@Override
					public void onOkClicked() {
						// Switches the bag to the candidate's tab and highlights that tab before
						// setting the vice, so the list on screen matches the slots.
						for(AndviewContainer tab : mBagTabhost.getTabs())
						{
							((AndButton3)tab).setSelected(false);
						}

						((AndButton3)mBagTabhost.getTabs()[temp]).setSelected(true);
						mBagTabhost.setSelected(temp);

						sortBagEquips();
						createViceEquip(equip);
					
					}});
				DialogQueue.enqueue(dialog);
			}
			else
			{
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				final Equip tempEquip01 = mStoreEquips[tabIndexOfMainEquip].get(0).getEquip();
				AndviewContainer background = new AndviewContainer(433, 289);

				Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.no_vice_equip_dialog_content1));
				final EquippedThumbnails equip = new EquippedThumbnails(tempEquip01);

				messageText.setPosition(207, 87);
				equip.setPosition(60, 61);
				background.attachChild(equip);
				background.attachChild(messageText);

				LRSGDialog dialog = new LRSGDialog(International.getString(R.string.equip_not_enough), background, International.getString(R.string.quick_supply), true);

				dialog.setListener(new LRSGDialog.DialogListener()
				{
					@Override
					public void onOkClicked()
					{
						GameContext.mLrsgProcedure.buyEquip(tempEquip01, GameContext.getEngine().getScene(), null);
					}
				});
				DialogQueue.enqueue(dialog);
			}
		}
		else
		{
			MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
			final Equip tempEquip = mStoreEquips[tabIndexOfMainEquip].get(0).getEquip();
			AndviewContainer background = new AndviewContainer(433, 289);

			Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.no_vice_equip_dialog_content1));
			final EquippedThumbnails equip = new EquippedThumbnails(tempEquip);

			messageText.setPosition(207, 87);
			equip.setPosition(60, 61);
			background.attachChild(equip);
			background.attachChild(messageText);

			LRSGDialog dialog = new LRSGDialog(International.getString(R.string.equip_not_enough), background, International.getString(R.string.quick_supply), true);

			dialog.setListener(new LRSGDialog.DialogListener()
			{
				@Override
				public void onOkClicked()
				{
					GameContext.mLrsgProcedure.buyEquip(tempEquip, GameContext.getEngine().getScene(), null);
				}
			});
			DialogQueue.enqueue(dialog);
		}
	}

	/**
	 * Builds dialog content with a centred message and a money icon followed by a green cost
	 * number, centred around x 216 of the 433-wide box.
	 */
	private AndviewContainer createMoneyCostDialog(int costMoney)
	{
		AndviewContainer background = new AndviewContainer(433, 289);

		Sprite moneyIconSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));

		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.synthetic_not_enough_gold));

		NumberEntity moneyCostEntity = new NumberEntity(NumberEntity.Color.green, costMoney, false);

		moneyIconSprite.setPosition(216 - moneyIconSprite.getWidth() / 2 - moneyCostEntity.getWidth() / 2 - 8, 127);
		moneyCostEntity.setPosition(moneyIconSprite.getX() + moneyIconSprite.getWidth() + 16, 139);
		messageText.setPosition(216 - messageText.getWidth() / 2, 79);

		background.attachChild(moneyIconSprite);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);

		return background;
	}

	/**
	 * Subtracts cost from the given resource and sends a resource update only when the offset
	 * reports success.
	 */
	private void updateResource(GameResourceType type)
	{

		if(GameResourceProxy.getInstance().offset(type, (-1) * cost))
		{			
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
		}
	}

	/**
	 * Shows the level-up dialog. The property increases are collected as pairs, for example {5, 0,
	 * 3, 0} gives types {0, 2} and increases {5, 3}. While the dialog is open the neon light is
	 * shown. On close it resets the bar, refreshes the slots, checks quests with the new level,
	 * and picks another vice for a non-rare-1 main still below the avatar level.
	 */
	private void displayLevelUp(int newLevel, final boolean isOneKeySynthetic)
	{
		final Equip mainEquip = mMainEquip.getEquip();
		final int lev = newLevel;
		int[] propertys = mainEquip.getSyntheticPropertys();
		int cnt = 0;
		for(int i = 0; i < 4; ++i)
			if(propertys[i] > 0)
				++cnt;
		//记录浮动的属性(types)和增加值(ups)
		final int[] types = new int[cnt];
		final int[] ups = new int[cnt];

		final int fnewLevel = newLevel;
		final int[] ftypes = types;
		final int[] fups = ups;
		final Equip fmain = mainEquip;

		for(int i = 0, j = 0; i < 4; ++i){
			if(propertys[i] > 0){
				types[j] = i;
				ups[j] = propertys[i];
				++j;
			}
		}

		final EquipLevelUpDialog.EquipUpdateSucessListener listener = new EquipLevelUpDialog.EquipUpdateSucessListener()
		{
			@Override
			public void onDialogShow()
			{
				showNeonLight();
			}
			@Override
			public void onDialogClose()
			{
				closeNeonLight();
				mFusionBarViewport.setWidth(getExpWidth());
				updateSyntheticEquips(mMainEquip.getEquip(), isOneKeySynthetic);
				QuestManager.getInstance().checkQuests(new String[] {"7", "" + lev});
				if(mMainEquip != null && (mMainEquip.getEquip().getLevel() < GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)) && mMainEquip.getEquip().getRare() != 1 )
				{
					autoCreateViceEquip();
				}
			}
		};

		// With an existing dialog instance it is filled and queued right away. Otherwise
		// getInstance and init run on a background thread behind the loading view, and the final
		// copies give that thread its own references.
		if(EquipLevelUpDialog.isInstanceValid())
		{
			EquipLevelUpDialog dlg = EquipLevelUpDialog.getInstance();
			//根据升级前后的信息进行更新dialog
			dlg.init(mainEquip, newLevel, types, ups);

			dlg.setListener(listener);
			DialogQueue.enqueue(dlg);
		}
		else
		{
				UiTools.showLoadingView(true);

				new Thread(new Runnable(){
					@Override
					public void run() {
						EquipLevelUpDialog dlg = EquipLevelUpDialog.getInstance();
						dlg.init(fmain, fnewLevel, ftypes, fups);

						dlg.setListener(listener);
						UiTools.showLoadingView(false);
						DialogQueue.enqueue(dlg);
					}

				}).start();
		}
	}

	/**
	 * Detaches first so repeated calls do not attach the light twice, then centres it on screen.
	 */
	public void showNeonLight(){
		detachChild(mNeonLight);
		mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2);
		attachChild(mNeonLight);
	}
	public void closeNeonLight(){
		mNeonLight.detachSelf();
	}

	/**
	 * Copies the Equip's exp and level-up requirement into the fields that getExpWidth reads; it
	 * must be called after every change to the main's level or exp.
	 */
	private void setExps(Equip equip)
	{
		mEquipLevelUpExp = equip.getLevelUpExp();
		mEquipExp = equip.getExp();
	}

	/**
	 * Bar width is exp over requirement times the full width, capped at the full width. For
	 * example, 30 of 120 on a 300-wide bar gives 75, and 150 of 100 gives 450, which is capped to
	 * 300.
	 */
	private float getExpWidth()
	{
		AndLog.d(TAG, "EquipExp:" + mEquipExp  + "   EquipExpWidth:" + mEquipExpWidth + "  EquipLevelUpExp:" + mEquipLevelUpExp);
		float length = (((float)mEquipExp) * mEquipExpWidth / mEquipLevelUpExp);

		if(length > mEquipExpWidth)
		{
			length = mEquipExpWidth;
		}

		return length;
	}

	/**
	 * Cost of raising the main from its current level, or 25 when no main is set.
	 */
	private int getGoldCost()
	{
		int val = 25;
		if(mMainEquip != null){
			Equip equip = mMainEquip.getEquip();
			val = mEquipLevelUpTable.getSyntheticCost(equip.getLevel(), equip.getRare());
		}
		AndLog.d("Synchetic", "gold cost=" + val);
		return val;
	}

	/**
	 * Money price is the gold cost divided by 25 using integer division; for example, 130 gold
	 * gives 5, and anything below 25 gives 0.
	 */
	private int getMoneyCost()
	{
		int val = getGoldCost() / 25;
		AndLog.d("Synthetic", "money cost=" + val);
		return val;
	}



	private void initEquips()
	{
		initBagEquips();
		initStoreEquips();
	}


	/**
	 * Rebuilds the four bag lists from every database equip that passes getIfEquipShouldShow, each
	 * thumbnail wired to doThumbnailClick. Equips with a position other than head, body, weapon or
	 * horse are not added.
	 */
	private void initBagEquips()
	{
		for(int i = 0; i < mBagEquips.length; ++i)
		{
			mBagEquips[i] = new ArrayList<EquippedThumbnails>();
		}

		List<Equip> list = GameContext.getEquipDatabase().getAllEquips();
		AndLog.d(TAG, "EquipCount:" + list.size());
		for(int i = 0; i < list.size(); ++i)
		{
			final Equip equip = list.get(i);
			if(getIfEquipShouldShow(equip)){
				AndLog.d(TAG, "EquipName:" + equip.getName());
				final EquippedThumbnails et = new EquippedThumbnails(equip);
				et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
				{
					@Override
					public void onClickedEquippedThumbnails()
					{
						doThumbnailClick(et);
					}
				});
				if(equip.getPosition() == AvatarFigure.Position.head)
				{
					mBagEquips[0].add(et);
				}
				else if(equip.getPosition() == AvatarFigure.Position.body)
				{
					mBagEquips[1].add(et);
				}
				else if(equip.getPosition() == AvatarFigure.Position.weapon)
				{
					mBagEquips[2].add(et);
				}
				else if(equip.getPosition() == AvatarFigure.Position.horse)
				{
					mBagEquips[3].add(et);
				}
			}
		}
	}

	/**
	 * Rewires click listeners on reused shared thumbnails to this instance: shop items open a
	 * purchase dialog and bag items go to doThumbnailClick. Bag items that fail
	 * getIfEquipShouldShow keep whatever listener they had before.
	 */
	private void refreshEquipCardListener(){
		ArrayList<EquippedThumbnails>[] mStoreEquipsArrayLists = ((EquipTabHostAdapter)mStoreTabhost.getTabHostAdapter()).getEquippedThumbnails();
		for(int i = 0; i < 4; ++i){
			ArrayList<EquippedThumbnails> tempArrayList = mStoreEquipsArrayLists[i];
			for(int j = 0; j < tempArrayList.size(); ++j){
				final EquippedThumbnails et = tempArrayList.get(j);
				final Equip equip = et.getEquip();
				et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
				{
					@Override
					public void onClickedEquippedThumbnails()
					{
						LRSGDialog dialog = new LRSGDialog(International.getString(R.string.confirm_to_purchase), getDialogContainer(equip), International.getString(R.string.pay_money), true);
						dialog.setListener(new LRSGDialog.DialogListener(){
							@Override
							public void onOkClicked()
							{
								GameContext.mLrsgProcedure.buyEquip(equip, GameContext.getEngine().getScene(), null);
							}});
						DialogQueue.enqueue(dialog);
					}
				});
			}
		}

		ArrayList<EquippedThumbnails>[] mBackPackEquipsArrayLists = ((EquipTabHostAdapter)mBagTabhost.getTabHostAdapter()).getEquippedThumbnails();

		for(int i = 0 ; i< 4 ; i++){
			ArrayList<EquippedThumbnails> tempArrayList = mBackPackEquipsArrayLists[i];
			for(int j = 0; j < tempArrayList.size(); ++j)
			{
				Equip equip = tempArrayList.get(j).getEquip();
				if(getIfEquipShouldShow(equip)){
					AndLog.d(TAG, "EquipName:" + equip.getName());

					final EquippedThumbnails et = tempArrayList.get(j);
					et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
					{
						@Override
						public void onClickedEquippedThumbnails()
						{
							doThumbnailClick(et);
						}
					});
				}
			}
		}
	}

	/**
	 * True for equips with user id 10000 or 0. For any other id, true only when the user's
	 * assistant with that id has a quality above 0.
	 */
	private boolean getIfEquipShouldShow(Equip equip){
		boolean value = false;
		if(equip.getUserId() == 10000){
			value = true;
		}else{
			int userId = equip.getUserId();
			if(userId != 0){
				AssistantFigure assistantFigure = GameContext.getUser().getAssistant (userId);
				if(assistantFigure.getQuanlity() > 0){
					value = true;
				}
			}else{
				value = true;
			}
		}
		return value;
	}

	/**
	 * Builds the shop lists from the price tables, one per tab, in reversed order. Each generated
	 * equip carries its price type, price and market flag, takes its level from the extra
	 * attribute, and opens a purchase confirmation when clicked.
	 */
	private void initStoreEquips()
	{
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		for(int i = 0; i < mStoreEquips.length; ++i)
		{
			mStoreEquips[i] = new ArrayList<EquippedThumbnails>();
			ArrayList<PriceData> goods = null;
			switch (i)
			{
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

			Collections.reverse(goods);
			for(int j = 0; j < goods.size(); ++j)
			{
				final Equip equip = mEquipGenerateTable.generateEquip(goods.get(j).value, true, true);
				equip.setPrizeType((byte) goods.get(j).cost_type);
				equip.setPrize(goods.get(j).cost);
				equip.setIsInMarket(true);
				equip.setLevel(goods.get(j).extra_attribute);

				final EquippedThumbnails et = new EquippedThumbnails(equip);

				et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
				{
					@Override
					public void onClickedEquippedThumbnails()
					{
						LRSGDialog dialog = new LRSGDialog(International.getString(R.string.confirm_to_purchase), getDialogContainer(equip), International.getString(R.string.pay_money), true);
						dialog.setListener(new LRSGDialog.DialogListener(){
							@Override
							public void onOkClicked()
							{
								GameContext.mLrsgProcedure.buyEquip(equip, GameContext.getEngine().getScene(), null);
							}});
						DialogQueue.enqueue(dialog);
					}
				});
				mStoreEquips[i].add(et);
			}
		}
	}

	/**
	 * Builds purchase content: price type 1 shows the tb013 icon with an orange number, any other
	 * type the tb047 icon with a green number, centred around x 216.
	 */
	private AndviewContainer getDialogContainer(Equip equip)
	{
		AndviewContainer background = new AndviewContainer(433, 289);
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.need_to_pay));

		String textureString;
		if(equip.getPrizeType() == 1)
		{
			textureString = "tb013.png";
		}

		else
		{
			textureString = "tb047.png";
		}
		Sprite moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(textureString));

		NumberEntity.Color color = (equip.getPrizeType() == 1) ? NumberEntity.Color.orange : NumberEntity.Color.green;
		NumberEntity moneyCostEntity = new NumberEntity(color, equip.getPrize(), false);

		messageText.setPosition(216 - messageText.getWidth() / 2, 80);
		moneyIcon.setPosition(216 - moneyIcon.getWidth() / 2 - moneyCostEntity.getWidth() / 2 - 8, 155);
		moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth() + 16, moneyIcon.getY() + moneyIcon.getHeight() / 2 - moneyCostEntity.getHeight() / 2);

		background.attachChild(moneyIcon);
		background.attachChild(moneyCostEntity);
		background.attachChild(messageText);

		return background;
	}
	/**
	 * Moves the main equip to the first and the vice equip to the second slot of the given tab.
	 * @param index the current tabhost index
	 */
	//在背包中对装备chongxin排序
	private void sortMainEquipAndViceEquip(int index)
	{
		int count = 0;

		// The loop stops once the expected number of swaps is done: one with only a main, two with
		// both. For example, [X, V, M] with vice V and main M first swaps V with itself at index
		// 1, then swaps M into index 0, giving [M, V, X].
		for(int i = 0; i < mBagEquips[index].size() && mMainEquip != null; ++i)
		{
			if(mBagEquips[index].get(i).getEquip().getID() == mMainEquip.getEquip().getID())
			{
				EquippedThumbnails temp = mBagEquips[index].get(0);
				mBagEquips[index].set(0, mBagEquips[index].get(i));
				mBagEquips[index].set(i, temp);
				++count;
			}
			if(mViceEquip == null)
			{
				if(count == 1)
				{
					return;
				}
			}

			else
			{

				if(mBagEquips[index].get(i).getEquip().getID() == mViceEquip.getEquip().getID())
				{
					EquippedThumbnails temp = mBagEquips[index].get(1);
					mBagEquips[index].set(1, mBagEquips[index].get(i));
					mBagEquips[index].set(i, temp);
					++count;
				}
				if(count == 2)
					return;
			}
		}
	}

	/**
	 * Reorders the visible bag tab and reinstalls its adapters. On the main's tab the first one or
	 * two positions hold the slot items and are left out of the sort; on any other tab, or with no
	 * main, the whole list is sorted.
	 */
	private void sortBagEquips()
	{
		int index = mBagTabhost.getCurrentIndex();

		sortMainEquipAndViceEquip(index);

		int start = 0;
		if(index == mTempTabIndex)
		{
			if(mMainEquip == null)
			{
				start = 0;
			}
			else if(mViceEquip == null)
			{
				start = 1;
			}
			else
			{
				start = 2;
			}
		}
		sortEquips(mBagEquips[index], start);

		refeshBagTabHost(index);
	}

	/**
	 * Bubble sort from index start onward. It orders by rarity descending, then by major stat at
	 * the current level (initial value plus level minus 1 times the increase), then puts items
	 * whose user id is not 10000 first, then higher IDs first. For example, initial 10, increase 4
	 * and level 3 give a stat of 18.
	 */
	private void sortEquips(ArrayList<EquippedThumbnails> equips, int start)
	{
		// Makes size minus start minus 1 passes; for example, size 3 with start 2 makes none.
		for(int i = 1; i <= equips.size() - start - 1; ++i)
		{
			for(int j = start; j < equips.size() - i; ++j)
			{
				EquippedThumbnails formerET = equips.get(j);
				EquippedThumbnails latterET = equips.get(j + 1);
				Equip former = formerET.getEquip();
				Equip latter = latterET.getEquip();

				//降序
				if(former.getRare() < latter.getRare())
				{
					EquippedThumbnails tempET = formerET;
					equips.set(j, latterET);
					equips.set(j + 1, tempET);
				}
				else  if(former.getRare() == latter.getRare ())
				{
					int mFormerMajorProperty = former.getMajorInial () + (former.getLevel () - 1) * former.getMajorIncrease ();
					int mLatterMajorProperty = latter.getMajorInial () + (latter.getLevel ()-1) * latter.getMajorIncrease ();
					if(mFormerMajorProperty < mLatterMajorProperty)
					{
						EquippedThumbnails tempET = formerET;
						equips.set(j, latterET);
						equips.set(j + 1, tempET);
					}
					else if(mFormerMajorProperty == mLatterMajorProperty)
					{
						if(former.getUserId() == 10000 && latter.getUserId() != 10000)
						{
							EquippedThumbnails tempET = formerET;
							equips.set(j, latterET);
							equips.set(j + 1, tempET);
						}
						else if((former.getUserId() != 10000 && latter.getUserId() != 10000) || (former.getUserId() == 10000 && latter.getUserId() == 10000))
						{
							if(former.getID() < latter.getID())
							{
								EquippedThumbnails tempET = formerET;
								equips.set(j, latterET);
								equips.set(j + 1, tempET);
							}
						}
					}

				}
			}
		}
	}

	private void refeshBagTabHost(int index)
	{
		refeshTabHost(index, mBagEquips, mBagTabhost);
	}

	/**
	 * Builds a new list adapter per tab, each with its own type byte, installs them in the tab
	 * host, and posts a relayout of the given tab's list view to the engine. The index must be a
	 * valid tab, since it is used to pick the list view.
	 */
	private void refeshTabHost(final int index, ArrayList<EquippedThumbnails>[] equips, final AndTabHost tabHost)
	{
		EquipListViewAdapter[] listAdapter = new EquipListViewAdapter[4];
		byte[] types = {4, 3, 6, 7};

		for(int i = 0; i < equips.length; ++i)
		{
			listAdapter[i] = new EquipListViewAdapter(equips[i], types[i]);
		}

		((EquipTabHostAdapter)tabHost.getTabHostAdapter()).setListViewAdapter(listAdapter);

		GameContext.getEngineRunnableDispatcher().post(  
				new Runnable() {  
					public void run() {  
						((AndListView)tabHost.getTabHostAdapter().getContent(index)).reLayout();  
					}  
				});  
	}


	/**
	 * Handles several events. Closing the army info scene clears the slots and returns to the bag
	 * view. Refresh events with the delete flag drop an equip from its bag tab. A card event
	 * rebuilds or reuses the tab hosts, a new-equip event adds a thumbnail, and a player upgrade
	 * refreshes the cached level.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param)
	{
		if(event == GameEvent.close_army_info_scene)
		{
			if(mStoreTabhost == null)
			{
				return;
			}

			if(mMainEquip != null && mViceEquip != null){
				deleteMainEquip(true);
				oneKeySyntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
			}
			else if(mMainEquip != null){
				deleteMainEquip(false);
				oneKeySyntheticButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
			}

			mIsBag = true;
			mBagAndStore.setContent(mGoStore);
			mStoreTabhost.setVisible(false);
			mBagTabhost.setVisible(true);
			// Selects the tab index the shop view was on, so the bag view opens on the same tab.
			mBagTabhost.setSelected(mStoreTabhost.getCurrentIndex());
			sortBagEquips();

			mBagIcon.setVisible(true);
			mStoreIcon.setVisible(false);

		}
		if(event == GameEvent.refresh_equip_card)
		{
			// Parameters are ID, equip, delete flag and a marker. The marker -2 is sent for main
			// equips after strengthening and leaves the lists unchanged; consumed equips are sent
			// with -1 and the flag set.
			if((Integer)param[3] == -2){
				return;
			}
			Equip equip = (Equip)param[1];
			int tabIndex = 0;
			if(equip.getPosition() == AvatarFigure.Position.head)
			{
				tabIndex = 0;
			}
			else if(equip.getPosition() == AvatarFigure.Position.body)
			{
				tabIndex = 1;
			}
			else if(equip.getPosition() == AvatarFigure.Position.weapon)
			{
				tabIndex = 2;
			}
			else if(equip.getPosition() == AvatarFigure.Position.horse)
			{
				tabIndex = 3;
			}
			// The ID arrives boxed as an Integer and is compared with the list items' IDs.
			int equipID = (Integer)param[0];
			boolean shuldDelete = (Boolean) param[2];

			if(shuldDelete)
			{
				if(mBagEquips[tabIndex] != null){
					for(int i = 0; i < mBagEquips[tabIndex].size(); ++i)
					{
						if(mBagEquips[tabIndex].get(i).getEquip().getID() == equipID)
						{
							mBagEquips[tabIndex].remove(i);
							break;
						}
					}

					sortBagEquips();
				}
			}
		}


		if(event == GameEvent.equip_synthetic_get_card)
		{
			createOrRefreshTabHost();
		}

		else if(event == GameEvent.get_new_equip)
		{
			// Skipped while the backpack list is shown, in which case no thumbnail is added to the
			// lists here.
			if(GameContext.getIsEquipListInBackpack())
			{
				return;
			}

			final Equip equip = (Equip)param[0];

			final EquippedThumbnails et = new EquippedThumbnails(equip);
			et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
			{
				@Override
				public void onClickedEquippedThumbnails()
				{
					doThumbnailClick(et);
				}
			});

			if(equip.getPosition() == AvatarFigure.Position.head)
			{
				mBagEquips[0].add(et);
			}
			else if(equip.getPosition() == AvatarFigure.Position.body)
			{
				mBagEquips[1].add(et);
			}
			else if(equip.getPosition() == AvatarFigure.Position.weapon)
			{
				mBagEquips[2].add(et);
			}
			else if(equip.getPosition() == AvatarFigure.Position.horse)
			{
				mBagEquips[3].add(et);
			}

			else
			{
				return;
			}

			sortBagEquips();


			// With a lone main, the new item may now be a usable vice, so one is picked again.
			if(mMainEquip != null && mViceEquip == null)
			{
				autoCreateViceEquip();
			}
		}

		if(event == GameEvent.player_upgrade){

			// Keeps the cached level current for the checks that read userLevel instead of the
			// attribute.
			userLevel = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
		}
	}
}
