/*
 * Shows a screen where the player chooses up to four props to carry into a fight against a map
 * player, buys more props from the market, and starts either a normal fight or a paid quick fight.
 * The constructor builds the static background, the three action buttons, the bag/store toggle,
 * the arrows and the four slots, and then the two card lists. The selection lives in three places
 * that the click handlers keep in step: mTakenProps, the isTaken flag on each SkillOrProp, and the
 * stored row plus a refresh_prop_card event. Each change is followed by sortProps and
 * refreshTakenProps. Money spends go to the server behind a shared GameContext flag and a
 * semaphore wait.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.GameScene;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.Calculator;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.MarketGood;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.SkillAndPropTable;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.StageBattleInfo;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.PlaceholderThumbnails;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;

public class FightingPropScene extends GameScene {
	private final String TAG = "FightingPropScene";
	private ResourceFacade mResource;	
	private AndButton3 guideView;
	
	/**主背景图*/
	private AndviewContainer mBackgroundSprite;
	
	/**过度用背景*/
	private AndviewContainer bg;
	
	/**左右翻页按钮*/
	private AnimButton[] mDirectionButtons = new AnimButton[2];
	
	/**翻页按钮信息*/
	private float[][] mDirectionInfo = new float[][]{{14, 360, 42, 58}, {608, 360, 42, 58}};
	
	/**背包商店按钮*/
	private AnimButton mBagAndStore;	
	/**背包商店按钮位置*/
	private final float[] mBagAndStorePosition = new float[]{650, 315};
	/**
	 * True while the owned-props list is shown and takes touches, false while the sell list does;
	 * flipped by the bag/store button and reset by initThumbnailList.
	 */
	private boolean mIsBag = true;
	
	/**商店图片*/
	private Sprite mOpenBag;
	/**
	 * Content of the bag/store button while the bag view is showing; mOpenBag replaces it while
	 * the store view is showing.
	 */
	private Sprite mGoStore;
	
	/**黑色背景位置*/
	private final float[][] mBlackBgPosition = new float[][]{{30, 76}, {334, 76}, {30, 190}, {334, 190}};
	/**黑色背景尺寸*/
	private final float[] mBlackBgSize = new float[]{295, 104};
	
	/**底部背景置*/
	private final float[] mBottomBgInfo = new float[]{11, 311, 779, 159};
	
	/**最上方的3个按钮*/
	private AnimButton mTopButton;
	private AnimButton mMidButton;
	private AnimButton mBottomButton;
	/**最上方的3个按钮的位置*/
	private final float[][] mButtonsPosition = new float[][]{{650,75} , {650,160} , {650,240}};
	
	/**已被选择的卡片或道具*/
	private ChangeableText[] mTakenPropName = new ChangeableText[4];
	/**已被选择的卡片或道具的描述*/
	private ChangeableText[] mTakenPropDescribe = new ChangeableText[4];
	/**已被选择的卡片或道具的图片*/
	private AnimButton[] mTakenPropIcons = new AnimButton[4];
		
	/**前往的玩家*/
	private MapPlayer mMapPlayer;
	
	/**已选择的道具*/
	private ArrayList<SkillOrProp> mTakenProps = new ArrayList<SkillOrProp>(4);
	/**所有道具的信息*/
	private ArrayList<SkillOrProp> mProps;
	/**可购买的道具的信息*/
	private ArrayList<SkillOrProp> mPropsInSell = new ArrayList<SkillOrProp>();
	
	
	/**所有道具的卡片*/
	private ArrayList<PropCard> mPropCards = new ArrayList<PropCard>();
	/**可购买的道具的卡片*/
	private ArrayList<PropCard> mSellPropCards = new ArrayList<PropCard>();
	
	/**上一级的场景，用来返回的时候*/
	private Scene mBackScene;
	
	/**
	 * Both lists sit at (59,315) with the same size; at any time only one is visible and
	 * registered for touches.
	 */
	private AndListView mPropsListView;
	private AndListView mSellListView;
	
	/**true代表打开的是从战役打开的这个界面，false代表普通界面*/
	private boolean mIsFromFight;
	
	/**
	 * initListView must run last: refreshTakenProps writes into the slot texts and icons made by
	 * initTakenProp, and sortProps relayouts mPropsListView, which initListView creates.
	 */
	public FightingPropScene (MapPlayer player ,Scene backScene, boolean ifFromFight){
		mMapPlayer = player;
		mBackScene = backScene;
		mIsFromFight = ifFromFight;
		mResource = GameContext.getResourceFacade();
		initBackGround();
		initButtons();
		initBagAndStoreButton();
		initDirectionButtons();
		initTakenProp();
		initListView();
	}
	
	/**切换回背包列表，并将两个列表滚动到起始位置*/
	public void initThumbnailList(){
		// Swaps only when the store view is up, repeating the toggle's else branch so that touch
		// registration matches visibility.
		if (!mIsBag){
			mBagAndStore.setContent(mGoStore);
			mPropsListView.setVisible(true);
			mSellListView.setVisible(false);
			unregisterTouchArea(mSellListView);
			registerTouchArea(mPropsListView);
			mIsBag = true;
		}
		// Both scroll offsets are reset in either mode, so the screen reopens at the first card.
		mPropsListView.setX(0);
		mSellListView.setX(0);
	}
	
	/**初始化道具或卡片选择滚动列表*/
	private void initListView(){
		// A card is built for every owned prop; props already flagged as taken in storage seed
		// mTakenProps in database order.
		mProps = GameContext.getSkillOrPropDatabase().getAllSkillOrProp();
		for (int i=0; i< mProps.size(); i++){
			final SkillOrProp sp = mProps.get(i);
			if (sp.getIsTaken()){
				mTakenProps.add(sp);
			}
			
			// The listener captures this final card, so each card passes itself to
			// andListViewClick.
			final PropCard propCard = new PropCard(sp);			
			propCard.setListener(new PropCard.PropCardListener(){
				@Override
				public void onClickedPropCard() {
					andListViewClick(propCard);
				}				
			});
			mPropCards.add(propCard);
		}
		
		// Market goods of type 8 become fresh SkillOrProp objects marked as in-market and carrying
		// price type and price; they are kept apart from mProps, so a market card is never
		// selected.
		ArrayList<MarketGood> goods = GameContext.getConfigTableFacade().MarketTable.getGoodsByType((byte) 8);
		SkillAndPropTable mTable = GameContext.getConfigTableFacade().SkillAndPropTable;
		for (int i=0; i< goods.size(); i++){
			
			SkillOrProp skillOrProp = mTable.generateSkillOrProp(goods.get(i).getSid());
			skillOrProp.setIsInMarket(true);
			skillOrProp.setPrizeType(goods.get(i).getPrizeType());
			skillOrProp.setPrize(goods.get(i).getPrize());
			mPropsInSell.add(skillOrProp);
		}
		for (int j=0 ; j<mPropsInSell.size(); j++){
			final PropCard propCard = new PropCard(mPropsInSell.get(j));
			propCard.setListener(new PropCard.PropCardListener(){
				@Override
				public void onClickedPropCard() {
					// A sell-card click only queues a confirm dialog; buyProp runs on OK.
					LRSGDialog dialog = new LRSGDialog(International.getString(R.string.buy_resource), getDialogContainer(propCard.getSkillOrProp()), International.getString(R.string.pay_money), true);
					dialog.setListener(new LRSGDialog.DialogListener(){
						@Override
						public void onOkClicked() {
							buyProp(propCard.getSkillOrProp());
						}				
					});
					DialogQueue.enqueue(dialog);
				}			
			});
			mSellPropCards.add(propCard);
		}
		
		//判断道具是否少于4个，如果少于4个，则无法滑动
		mPropsListView = new AndListView(545, 154, true , ScrollViewport.Direction.horizontal , new PropListViewAdapter (mPropCards,5));
		mSellListView = new AndListView(545, 154, true , ScrollViewport.Direction.horizontal , new PropListViewAdapter (mSellPropCards,5));
		// getCount pads every list to four views, so a list with fewer real cards still fills the
		// row without scrolling.
		if (mPropCards.size() < 4){
			mPropsListView.setScrollEnable(false);
		}
		if (mSellPropCards.size() < 4){
			mSellListView.setScrollEnable(false);
		}
		mPropsListView.setPosition(59, 315);
		mSellListView.setPosition(59, 315);
		this.attachChild(mPropsListView);
		this.attachChild(mSellListView);
		
		// Only the props list is registered at first; the hidden sell list gets touches only after
		// the toggle.
		registerTouchArea(mPropsListView);
		mSellListView.setVisible(false);
		
		// Refresh then sort, so the slots show the seeded selection and taken cards move to the
		// front of the list.
		refreshTakenProps();
		sortProps();
	}
	
	/**创建购买道具时对话框中展示的内容*/
	private AndviewContainer getDialogContainer(SkillOrProp prop) {
		// Elements centre on x=216, about half of the 433 width. Example: icon width 40 and number
		// width 60 give icon x = 216-20-30-8 = 158 and number x = 158+40+16 = 214, with the number
		// vertically centred on the icon.
		AndviewContainer content = new AndviewContainer(433, 289);
		Text txt = new Text(0, 0,
				ResourceFacade.font_brown_24,
				International.getString(R.string.need_to_pay));
		
		String moneyPath = "";
		// Price type 1 is the one buyProp pays with gold, shown with its own icon and an orange
		// number; any other type takes the money path and gets a green number.
		if (prop.getPrizeType() == 1){
			moneyPath = "tb013.png";
		}else{
			moneyPath = "tb014.png";
		}
		Sprite moneyIcon = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion(moneyPath));
		
		NumberEntity.Color color;
		if (prop.getPrizeType() == 1){
			color = NumberEntity.Color.orange;
		}else{
			color = NumberEntity.Color.green;
		}
		
		NumberEntity moneyCostEntity = new NumberEntity(color, prop.getPrize(), false);		
		
		txt.setPosition(216 - txt.getWidth() / 2, 80);
		moneyIcon.setPosition(216 - moneyIcon.getWidth() / 2
				- moneyCostEntity.getWidth() / 2 - 8, 155);
		moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth()
				+ 16, moneyIcon.getY() + moneyIcon.getHeight() / 2
				- moneyCostEntity.getHeight() / 2);
		content.attachChild(moneyIcon);
		content.attachChild(moneyCostEntity);
		content.attachChild(txt);
		return content;
	}
	
	/**
	 * Same layout as getDialogContainer, but always with the non-gold icon and a green number; num
	 * is the cost, which the top button passes as 100.
	 */
	private AndviewContainer getQuickFightDialogContent(final int num) {
		AndviewContainer content = new AndviewContainer(433, 289);
		Text txt = new Text(0, 0,
				ResourceFacade.font_brown_24,
				International.getString(R.string.quickfight_need_to_pay));
		
		String moneyPath = "";
		moneyPath = "tb014.png";

		Sprite moneyIcon = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion(moneyPath));
		
		NumberEntity.Color color;
		color = NumberEntity.Color.green;
		
		NumberEntity moneyCostEntity = new NumberEntity(color, num, false);		
		
		txt.setPosition(216 - txt.getWidth() / 2, 80);
		moneyIcon.setPosition(216 - moneyIcon.getWidth() / 2
				- moneyCostEntity.getWidth() / 2 - 8, 155);
		moneyCostEntity.setPosition(moneyIcon.getX() + moneyIcon.getWidth()
				+ 16, moneyIcon.getY() + moneyIcon.getHeight() / 2
				- moneyCostEntity.getHeight() / 2);
		content.attachChild(moneyIcon);
		content.attachChild(moneyCostEntity);
		content.attachChild(txt);
		return content;
	}
	

	
	/**点击了底部Listview的卡片或道具
	 * @param propCard 被点击的道具
	 * */
	private void andListViewClick(final PropCard propCard){
		// getPropIsTaken both tests and removes the first matching entry from mTakenProps, so in
		// the first branch the entry is already gone before the remove call below.
		final SkillOrProp skillOrProp = propCard.getSkillOrProp();			
		if (getPropIsTaken(skillOrProp.getID())){//与propCard同Id的卡片已被选择
			// Requires skillOrProp to be the same instance held in mProps, otherwise indexOf gives
			// -1; initListView and getNewProp keep this by adding each card's object to mProps.
			int mIndex = mProps.indexOf(skillOrProp);
			//将道具未被选择的理念更新
			mProps.get(mIndex ).setIsTaken(false);
			propCard.getSkillOrProp().setIsTaken(false);
			mTakenProps.remove(propCard.getSkillOrProp());
			refreshTakenProps();
			// The object flag, the stored row and the dispatched event change together, so other
			// views that show this prop stay in step.
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_prop_card, skillOrProp.getID(), false);
			GameContext.getSkillOrPropDatabase().setSkillOrPropIsTaken(skillOrProp.getID(), false);
			
			sortProps();
		}else {			
			//与propCard同Id的卡片未被选择
			if (mTakenProps.size() < 4){//现在已选择的道具少于4个
				mTakenProps.add(skillOrProp);
				refreshTakenProps();
				int mIndex = mProps.indexOf(skillOrProp);
				mProps.get(mIndex ).setIsTaken(true);
				propCard.getSkillOrProp().setIsTaken(true);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_prop_card, skillOrProp.getID(), true);
				GameContext.getSkillOrPropDatabase().setSkillOrPropIsTaken(skillOrProp.getID(), true);
						
				sortProps();
			}else{//已选满4个道具，弹出替换菜单
				showChangeMenu(propCard);	
			}																				
		}
	}
	
	/**显示更新已选卡片时需弹出的界面
	 * @param propCard 被单击需替换的卡片
	 * */
	private void showChangeMenu(final PropCard propCard){
		// The 800x800 overlay covers the screen and is registered as a touch area; the copy card,
		// each replacement button and the bag/store button detach it.
		bg = new AndviewContainer(800, 800);
		// A copy is animated so that the clicked card stays in the list; it starts at the
		// original's scene coordinates, so the animation begins where the card sits.
		final PropCard tempCurrent = new PropCard(propCard.getSkillOrProp());
		createMenu(propCard, bg, tempCurrent);
		tempCurrent.setListener(new PropCard.PropCardListener(){
			@Override
			public void onClickedPropCard() {
				// Tapping the copy cancels: the overlay closes and the selection is unchanged.
				FightingPropScene.this.detachChild(bg);
				FightingPropScene.this.unregisterTouchArea(bg);
				GameContext.getEngine().getScene().back();
			}
		});

		float[] positions = propCard.convertLocalToSceneCoordinates(0,0);
		tempCurrent.registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
		tempCurrent.setPosition(positions[0], positions[1]);
		bg.attachChild(tempCurrent);
		bg.registerTouchArea(tempCurrent);
		this.registerTouchArea(bg);
		this.attachChild(bg);
	}

	
	/**创建更换卡牌菜单
	 * @param propCard 被单击需替换的卡片, bg 需添加替换菜单的背景, tempCard 临时创建的需替换的卡片*/
	private void createMenu(final PropCard propCard, final AndviewContainer bg, final PropCard tempCard){
		// One button per slot; temp captures the loop index so each button replaces its own slot.
		for (int i = 0; i < 4; i++){
			final int temp = i;
			AnimButton animButton = new AnimButton(85, 34){
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
					FightingPropScene.this.detachChild(bg);
					FightingPropScene.this.unregisterTouchArea(bg);
					GameContext.getEngine().getScene().back();
					// The old prop is unflagged before set() overwrites the slot, since after that
					// it can no longer be reached through mTakenProps.get(temp).
					setPropIsTaken(mTakenProps.get(temp).getID(), false);
					mTakenProps.set(temp, propCard.getSkillOrProp());
					setPropIsTaken(propCard.getSkillOrProp().getID(), true);
					sortProps();
					refreshTakenProps();
				}
			};
			animButton.setNormalBg(UiTools.getWhiteGray3Rect(85, 34));
			animButton.setContent(new Text(0, 0, ResourceFacade.font_white_18, International.getString(R.string.click_to_change)));
			// Buttons sit 10 right and 27 down from each black slot background: slot 0 at (30,76)
			// gets (40,103), slot 3 at (334,190) gets (344,217).
			switch (i) {
			case 0:
				animButton.setPosition(40, 103);
				break;
			case 1:
				animButton.setPosition(344, 103);
				break;
			case 2:
				animButton.setPosition(40, 217);
				break;
			default:
				animButton.setPosition(344, 217);
				break;
			}
			bg.attachChild(animButton);
			bg.registerTouchArea(animButton);
		}
	}
	
	/**设置某张卡片是否被选中
	 * @param id 卡片或道具的ID, isTaken 是否被选中*/
	private void setPropIsTaken(int id, boolean isTaken){
		// Scans the whole list instead of stopping at the first hit, so every card with this ID
		// gets the flag, the storage write and the event.
		for (int i=0; i<mPropCards.size(); i++){
			if (mPropCards.get(i).getSkillOrProp().getID() == id){
				mPropCards.get(i).getSkillOrProp().setIsTaken(isTaken);
				GameContext.getSkillOrPropDatabase().setSkillOrPropIsTaken(id, isTaken);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_prop_card, id, isTaken);
			}
		}
	}
	
	/**判断某张卡的是否已被选中，已选中时将其从已选列表中移除
	 * @param id 卡片或道具的ID
	 * */
	private boolean getPropIsTaken(int id){
		// When no entry matches it returns false and leaves mTakenProps unchanged; on a match only
		// the first entry is removed.
		boolean isTaken = false;
		for (int i=0;i<mTakenProps.size();i++){
			if (mTakenProps.get(i).getID() == id){
				isTaken = true;
				mTakenProps.remove(i);
				break;
			}
		}
		return isTaken;
	}
	
	private void initTakenProp(){
		for (int i=0; i<mTakenPropName.length; i++){
			mTakenPropName[i] = new ChangeableText(0,0,ResourceFacade.font_white_18,"      ");
			mTakenPropDescribe[i] = new ChangeableText(0,0,ResourceFacade.font_white_18,
					International.getString(R.string.click_prop_to_fight)+"     ");
			// The name is centred under the 90-wide icon: x = slotX + 7 + 45 - width/2 and y =
			// slotY + 73. For slot 0 at (30,76) the centre is x 82, y 149.
			mTakenPropName[i].setPosition(mBlackBgPosition[i][0] + 7 +45 - mTakenPropName[i].getWidth()/ 2
					, mBlackBgPosition[i][1] + 7 +66);
			attachChild(mTakenPropName[i]);
			// The description starts 102 right of the slot, past the 7 inset and the 90-wide icon.
			mTakenPropDescribe[i].setPosition(mBlackBgPosition[i][0] + 102, mBlackBgPosition[i][1]+7);
			attachChild(mTakenPropDescribe[i]);
			
			/**已选道具图标*/
			mTakenPropIcons[i] = new AnimButton(90, 68);
			// Uses the same +7 inset as the 90x90 frame from getPropTakenBg, so the icon lies over
			// that frame.
			mTakenPropIcons[i].setPosition(mBlackBgPosition[i][0] + 7, mBlackBgPosition[i][1]+7);
			attachChild(mTakenPropIcons[i]);
		}
		
	}
	
	private void initBackGround(){
		// The static decoration is built into one container and attached first, so the buttons,
		// texts and lists attached later draw over it.
		mBackgroundSprite = UiTools.getEquipSynthetizeBg();
		mBackgroundSprite.attachChild(createCloseButton());
		Sprite sprite = new Sprite(0, 0, mResource.getTextureRegion("item.png"));
		sprite.setPosition(20, 2);
		mBackgroundSprite.attachChild(sprite);
		
		/**黑色背景*/
		AndviewContainer[] mBlackBgs = new AndviewContainer[4];
		for (int i=0; i<mBlackBgs.length; i++){
			// The four slot backgrounds follow mBlackBgPosition in a 2x2 grid; each slot frame is
			// inset by 7 on both axes.
			mBlackBgs[i] = UiTools.getRect(mBlackBgSize[0], mBlackBgSize[1], "black_silk.png", "black_silk_x.png", "black_silk_y.png", new float[]{0,0,0, 0.5f});
			mBlackBgs[i].setPosition(mBlackBgPosition[i][0], mBlackBgPosition[i][1]);
			mBackgroundSprite.attachChild(mBlackBgs[i]);
			
			AndviewContainer propTakenBg = getPropTakenBg();
			propTakenBg.setPosition(mBlackBgPosition[i][0] + 7, mBlackBgPosition[i][1] + 7);
			mBackgroundSprite.attachChild(propTakenBg);
		}
		// mBottomBgInfo is {x, y, width, height}; this strip lies behind the list views placed at
		// (59,315).
		AndviewContainer bottomBg = UiTools.getRect(mBottomBgInfo[2], mBottomBgInfo[3], "gray.png", "gray_x.png", "gray_y.png", new float[]{124,124,124});
		bottomBg.setPosition(mBottomBgInfo[0], mBottomBgInfo[1]);
		mBackgroundSprite.attachChild(bottomBg);
		attachChild(mBackgroundSprite);
	}
	
	/**获得已被选择的道具背景*/
	private AndviewContainer getPropTakenBg(){
		// Stacks top to bottom: shine, a line right under the shine, then a green label that
		// overlaps the line by one pixel through the -1.
		AndviewContainer bg = UiTools.getWhiteGray3Rect(90, 90);
		Sprite shine = new Sprite(2, -1, mResource.getTextureRegion("shine.png"));
		bg.attachChild(shine);
		
		Sprite line = new Sprite(0, 0, 86, 4, mResource.getTextureRegion("whitegray3_line.png"));
		line.setPosition(2, shine.getY() + shine.getHeight());
		bg.attachChild(line);
		
		AndviewContainer greenLabel = UiTools.getThreePartsAndviewContainer(86, 20, "green.png", "green_x.png");
		greenLabel.setPosition(2, line.getY() + line.getHeight()-1);
		bg.attachChild(greenLabel);
		return bg;
	}
	
	private void initButtons(){		
		mTopButton = new AnimButton(127, 50) {			
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.FIGHTING);
				// Checked before the dialog opens, so an offline tap never shows the cost prompt.
				if (!GameContext.getClient().isConnected()) {
					MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
					GameContext.toast("离线状态时无法消费美钞进行快速战斗！");
					return;
				}
				
				LRSGDialog dialog = new LRSGDialog(International.getString(R.string.quick_fighting), getQuickFightDialogContent(100), International.getString(R.string.pay_money), true);
				dialog.setListener(new LRSGDialog.DialogListener() {					
					@Override
					public void onOkClicked() {
						// The balance is read when OK is pressed, not when the dialog opens; below
						// 100 a money-shortage dialog is shown instead.
						if (GameResourceProxy.getInstance().getGameResource(
								GameResourceType.money) < 100) {
							// 美钞不足
							LRSGDialog dialog = new LRSGDialog(
									International.getString(R.string.buy_resource),
									UiTools.createMoneyNotEnoughDialog(100),
									International
											.getString(R.string.pay_money),
									true);
							dialog.setListener(new LRSGDialog.DialogListener() {
								@Override
								public void onOkClicked() {
									GameContext.toast("兑换美钞！");
								}

							});
							dialog.show();
						} else {
							// 美钞足够
							if (!GameContext.getIfCanConsumeMoney()) {//消费美钞过于频繁
								MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
								GameContext.toast(International
										.getString(R.string.consume_money_to_fast));
								return;
							} else {
								// 消费美钞
								GameContext.setIfCanConsumeMoney(false);
								// The semaphore starts at zero, so acquire blocks this handler's
								// thread until a callback or the catch block releases it.
								final Semaphore semaphore = new Semaphore(0);
								LRSGClient client = GameContext.getClient();
								Request mrequest = RequestFactory
										.createRequest(CommandID.quick_fight);

								// Field 14 carries the cost of 100 and field 13 the money balance
								// as read at send time.
								mrequest.addField(new Field((byte) 14,
										100));
								mrequest.addField(new Field(
										(byte) 13,
										GameResourceProxy.getInstance()
												.getGameResource(
														GameResourceType.money)));
								mrequest.setStateObject(false);
								mrequest.Callback = new Request.Callback() {

									@Override
									public void onResponseReceived(
											Transaction transaction) {

										Response response = transaction
												.response();
										if (response.getField(
												FieldType.ResponseCode)
												.getByte() == 0) {// 消费美钞成功
											GameContext
													.setIfCanConsumeMoney(true);
											// The local deduction of 100 and the resource event
											// happen only after response code 0, on a new thread
											// that also runs quickFight.
											new Thread(new Runnable() {
												@Override
												public void run() {
													MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
													quickFight();
													GameResourceProxy
															.getInstance()
															.offset(
																	GameResourceType.money,
																	-100);
													GameContext
															.getGameEventDispatcher()
															.dispatchEvent(
																	GameEvent.game_resource_update);
												}
											}).start();
										} else {// 消费失败
											MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
											GameContext
													.toast("消耗美钞失败！");
											GameContext.setIfCanConsumeMoney(true);
										}
										semaphore.release();
									}

									@Override
									public void onSendFailed(
											Transaction transaction) {
										GameContext.setIfCanConsumeMoney(true);
										semaphore.release();
									}
								};
								try {
									client.sendRequest(mrequest);
								} catch (LRSGClient.NotConnectedException e1) {
									e1.printStackTrace();
									GameContext.setIfCanConsumeMoney(true);
									// Released before acquire, so the acquire below returns at
									// once when the send could not be made.
									semaphore.release();
								}
								try {
									semaphore.acquire();
								} catch (InterruptedException e) {
									e.printStackTrace();
									GameContext.setIfCanConsumeMoney(true);
								}
							}
						}										
					}
					
					
				});
				DialogQueue.enqueue(dialog);
				
			}
		};
		mMidButton = new AnimButton(127, 50) {			
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.FIGHTING);
				UiTools.showLoadingView(true);
				//扣除粮草
				int num = - mMapPlayer.getAttackNeedFood();
				GameResourceProxy.getInstance().offset(GameResourceType.food,
						num);
				//如果是从战役中打开的玩家，那么消耗一次挑战次数
				if (mMapPlayer.getIsFromStage()){
					StageBattleInfo battleInfo = mMapPlayer.getBattleInfo();
					GameContext.getStageInfoDatabase().offsetFightTimesInOneDay(battleInfo.getChapterIndex(),
							battleInfo.getBattleIndex(), 
							mMapPlayer.getFightDifficulty(),
							mMapPlayer.getFightIndex(),1);
				}
				GameContext
				.getGameEventDispatcher()
				.dispatchEvent(
						GameEvent.game_resource_update, num, 0, 0, 0);
				//如果是从地图界面上打开的玩家界面，那么起始界面就是地图界面，如果是从战役界面中打开的，那么起始界面应该是战役界面
				if(!mMapPlayer.getIsFromStage()){
					BattleTools battleTools = new BattleTools(mMapPlayer, GameContext.getMapScene(),mTakenProps,false,false, 0);
				}else{
					BattleTools battleTools = new BattleTools(mMapPlayer, GameContext.getStageScene(),mTakenProps,false,false, 0);
				}		
			}
		};
		mBottomButton = new AnimButton(127, 50) {			
			@Override
			protected void onClick(AndButton3 andButton3) {
				// Only plays a sound and shows a debug toast.
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				GameContext.debugToast("功能模块未完成");
			}
		};	
		
		// Top and mid get touches only when opened from a fight; otherwise they get a grey
		// background and no touch area. setIfFromFight applies the same rule later.
		if (mIsFromFight){
			mTopButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
			mMidButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
			registerTouchArea(mTopButton);
			registerTouchArea(mMidButton);
		}else{
			mTopButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
			mMidButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
		}
		
		mBottomButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
		registerTouchArea(mBottomButton);
		
		mTopButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.quick_fighting)));
		mMidButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.begin_fight)));
		mBottomButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.sell_prop)));
		
		mTopButton.setPosition(mButtonsPosition[0][0], mButtonsPosition[0][1]);
		mMidButton.setPosition(mButtonsPosition[1][0], mButtonsPosition[1][1]);
		mBottomButton.setPosition(mButtonsPosition[2][0], mButtonsPosition[2][1]);
		
		attachChild(mTopButton);
		attachChild(mMidButton);
		attachChild(mBottomButton);
		
	}
	
	/**快速战斗，需根据我方和敌方玩家的总战力来判定胜利或失败，然后再根据胜利或失败的结果开始战斗
	 * */
	public void quickFight(){			
		
		//如果是从战役中打开的玩家，那么消耗一次挑战次数
		
		if(mMapPlayer.getIsFromStage()){
			// The stage attempt is charged before the result is computed, the same as the mid
			// button does.
			StageBattleInfo battleInfo = mMapPlayer.getBattleInfo();
			GameContext.getStageInfoDatabase().offsetFightTimesInOneDay(battleInfo.getChapterIndex(),
					battleInfo.getBattleIndex(), mMapPlayer.getFightDifficulty(), mMapPlayer.getFightIndex(),1);
		}
		
		// result[0] == 1 means a win; result[1] is the scaled army value, passed on to BattleTools
		// with true as the fourth argument in every branch.
		int result [] = getQuickFightResult();
		if (result[0] == 1){
			if(!mMapPlayer.getIsFromStage()){
				BattleTools battleTools = new BattleTools(mMapPlayer, GameContext.getMapScene(),mTakenProps,true,true,result[1]);
			}else{
				BattleTools battleTools = new BattleTools(mMapPlayer, GameContext.getStageScene(),mTakenProps,true,true,result[1]);
			}			
		}else{
			if(!mMapPlayer.getIsFromStage()){
				BattleTools battleTools = new BattleTools(mMapPlayer, GameContext.getMapScene(), mTakenProps,true, false, result[1]);
			}else{
				// A lost quick fight from a stage returns to mBackScene, while the other three
				// branches use the map or stage scene.
				BattleTools battleTools = new BattleTools(mMapPlayer, mBackScene, mTakenProps,true,false,result[1]);
			}											
		}		
	}
	
	/**根据我方和敌方的战力和、进行快速战斗，返回快速战斗结果，用整型数组放回*
	 *@return 数组下表为0的为快速战斗结果，如果为1，代表我方胜利，如果为0代表敌方胜利
	 *数组下标为1的为按随机值比例折算的我方总兵力*/
	private int[] getQuickFightResult(){
		int totalForce = 0;
		int matToal = 0;
		int selfTotalForce = 0;
		int enemyTotalForce = 0;
		int[] result = new int[2];
		
		//计算自己的总战力
		for (int i = 0; i < 5; i++) {
			AvatarFigure res = GameContext.getUser().getAvatarFigure(i);
			if (res != null) {
				selfTotalForce += res.getAtkScore();
				matToal += res.getTotalAttrib(Player.Attrib.army);
			}
		}
		
		//计算与自己对战玩家的总战力
		for (int i = 0; i < 5; i++) {
			AvatarFigure res = mMapPlayer.getUser().getAvatarFigure(i);
			if (res != null) {
				enemyTotalForce += Calculator.getAtkScore(res.getAttrib(Player.Attrib.atk), res.getAttrib(Player.Attrib.def), 
						res.getAttrib(Player.Attrib.life), res.getAttrib(Player.Attrib.army));
			}
		}
		
		totalForce = selfTotalForce + enemyTotalForce;
		Random mRandom = new Random();
		// nextInt gives 0..totalForce-1 and throws IllegalArgumentException when totalForce is 0.
		// Example: self 300 and enemy 700 win when temp <= 300, which is 301 of 1000 outcomes.
		int temp = mRandom.nextInt(totalForce);
		if (temp <= selfTotalForce){
			result[0] = 1;
		}else{
			result[0] = 0;
		}
		
		//按随机值比例折算我方总兵力
		result[1] = temp*matToal/totalForce;
		return result;
	}
	
	/**道具或卡牌的ListView的Adapter*/
	public class PropListViewAdapter implements AndListView.AndListAdapter {
		private ArrayList<PropCard> mPropCards;
		private int mGap;
		/**
		 * Used only for placeholder views; the two-argument constructor keeps the default of 55.
		 */
		private byte type = 55;
		
		public PropListViewAdapter(ArrayList<PropCard> propCards, int gap) {
			// Keeps the caller's list itself rather than a copy, so the in-place reorders by
			// sortProps show after reLayout.
			mPropCards = propCards;
			mGap = gap;
		}
		
		public PropListViewAdapter(ArrayList<PropCard> propCards, int gap, byte type) {
			this.type = type;
			mPropCards = propCards;
			mGap = gap;
		}

		@Override
		public int getCount() {
			// Pads to at least four: two cards give a count of 4, and positions 2 and 3 each get a
			// new placeholder.
			return mPropCards.size() >= 4 ? mPropCards.size() : 4;
		}

		@Override
		public AndView getView(int position) {
			return position < mPropCards.size() ? mPropCards.get(position)
					: new PlaceholderThumbnails(type);
		}

		@Override
		public int getGap() {
			return mGap;
		}
		
	}
	
	/**
	 * 初始化背包和购买界面转换的按钮
	 */
	private void initBagAndStoreButton(){
		// The back sprite uses the same texture as mGoStore and only supplies the button's size
		// and background.
		mOpenBag = new Sprite(0, 0, mResource.getTextureRegion("tb049.png")  );
		mGoStore = new Sprite(0, 0, mResource.getTextureRegion("tb050.png")  );
		
		Sprite back = new Sprite(0, 0, mResource.getTextureRegion("tb050.png")  );	
		mBagAndStore = new AnimButton(back.getWidth(),back.getHeight())
		{
			@Override
			protected void onClick(AndButton3 andButton3) 
			{
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// An open replacement overlay is closed first, so it does not stay over a list
				// that is about to be hidden.
				if(bg!=null && bg.hasParent())
				{
					FightingPropScene.this.detachChild(bg);
					FightingPropScene.this.unregisterTouchArea(bg);
					GameContext.getEngine().getScene().back();
				}
				// Swaps both the visible list and the one registered for touches, so taps never
				// reach the hidden list.
				if (mIsBag)
				{
					mBagAndStore.setContent(mOpenBag);
					mPropsListView.setVisible(false);
					mSellListView.setVisible(true);
					
					unregisterTouchArea(mPropsListView);
					registerTouchArea(mSellListView);
					
				}else
				{				
					mBagAndStore.setContent(mGoStore);
					mPropsListView.setVisible(true);
					mSellListView.setVisible(false);
					
					unregisterTouchArea(mSellListView);
					registerTouchArea(mPropsListView);
					
				}
				mIsBag = (mIsBag)?false:true;
			}//end onClick
		};
		
		mBagAndStore.setNormalBg(back); 
		mBagAndStore.setContent(mGoStore);
		mBagAndStore.setPosition(mBagAndStorePosition[0],mBagAndStorePosition[1] );	
		
		registerTouchArea(mBagAndStore);
		this.attachChild(mBagAndStore);

	}
	/**
	 * 初始化左右选择按钮
	 */
	private void initDirectionButtons(){
		TextureRegion directionRegion = mResource.getTextureRegion("jm_arrow.png");
		
		for (int i=0; i<mDirectionButtons.length; i++){
			final int index  = i;
			Sprite sprite = new Sprite(0, 0, directionRegion);
			// Index 0 is the left arrow at (14,360), drawn by rotating the shared arrow texture
			// 180 degrees; index 1 is the right arrow at (608,360).
			if (i == 0){
				sprite.setRotation(180);
			}
			
			mDirectionButtons[i] = new AnimButton(mDirectionInfo[i][2], mDirectionInfo[i][3]){
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
					directionClick(index);
				}
			};
			// The same sprite serves as both background and content.
			mDirectionButtons[i].setNormalBg(sprite);
			mDirectionButtons[i].setContent(sprite);
			mDirectionButtons[i].setPosition(mDirectionInfo[i][0], mDirectionInfo[i][1]);
			
			registerTouchArea(mDirectionButtons[i]);
			attachChild(mDirectionButtons[i]);
		}
	}
	
	private void directionClick(int index){
		AndListView listview;
		// Scrolls whichever list mIsBag says is showing.
		if (mIsBag){
			listview = mPropsListView;
		}else{
			listview = mSellListView;
		}
		switch (index) {
		case 0:
			// Each tap moves 137 pixels: the left arrow +137, the right arrow -137; any other
			// index does nothing.
			listview.scrollBy(137);
			break;
			
		case 1:
			listview.scrollBy(-137);
			break;
		default:
			break;
		}
	}
	
	/**创建关闭按钮*/
	private AnimButton createCloseButton() {
		AnimButton closeButton = new AnimButton(55, 54) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				
				// Returns to mBackScene, which setBackScene can change after construction.
				GameContext.setCurrentScene(mBackScene);
			}
		};
		closeButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_close.png")));
		
		closeButton.setPosition(739, 6);
		// Registered on this scene even though it is a child of the background container.
		registerTouchArea(closeButton);
		return closeButton;
	}
	
	/**将已装备的道具或卡牌排在队列的最前面*/
	private void sortProps(){
		// Any taken card is swapped one step forward on each inner pass. Example: [A, B*, C, D*]
		// with * taken becomes [D, A, B, C] after i=0 and [D, B, A, C] after i=1, so taken cards
		// end first, though not always in their old order.
		for (int i=0; i< mPropCards.size(); i++){
			for (int j=mPropCards.size()-1; j>i; j--){
				if (mPropCards.get(j).getSkillOrProp().getIsTaken()){
					PropCard temPropCard = mPropCards.get(j-1);
					mPropCards.set(j-1, mPropCards.get(j));
					mPropCards.set(j, temPropCard);
				}
			}
		}
		// Only the props list is relaid out; the sell list is not touched.
		mPropsListView.reLayout();
	}

	private void sortPropsInSell(){
		int temp = 0;
		// Scans from index 1 and swaps each taken card into the next front slot, starting at 0.
		// Example: [A, B*, C*] becomes [B, A, C] and then [B, C, A].
		for (int i = 1 ; i < mSellPropCards.size(); i++){
			if (mSellPropCards.get(i).getSkillOrProp().getIsTaken()){
				PropCard tempCard = mSellPropCards.get(temp);
				mSellPropCards.set(temp, mSellPropCards.get(i));
				mSellPropCards.set(i, tempCard);
				temp++;
			}
		}
		mSellListView.reLayout();
	}
	
	private void refreshTakenProps(){
		// All four slots are cleared first, so slots beyond the current count show the prompt, an
		// empty name and an icon whose content is that empty text.
		for (int j=0; j<4; j++){
			mTakenPropDescribe[j].setText(International.getString(R.string.click_prop_to_fight));
			mTakenPropName[j].setText("");
			mTakenPropIcons[j].setContent(mTakenPropName[j]);
		}
		for (int i=0; i<mTakenProps.size(); i++){
			mTakenPropDescribe[i].setText(mTakenProps.get(i).getDescribe());
			mTakenPropName[i].setText(mTakenProps.get(i).getName());
			// The icon texture is named by getAppearance, and the name is centred again because
			// its width changed.
			mTakenPropIcons[i].setContent(new Sprite(0, 0, mResource.getTextureRegion(mTakenProps.get(i).getAppearance())));
			mTakenPropName[i].setPosition(mBlackBgPosition[i][0] + 7 +45 - mTakenPropName[i].getWidth()/ 2
					, mBlackBgPosition[i][1] + 7 +66);
		}
	}
	
	/**购买道具，弹出对话框确认是否购买后，向服务器发送关于道具的信息*/
	private void buyProp(final SkillOrProp prop){
		// Made fresh from the table; the money path reads only its SId inside the callback.
		final SkillOrProp skillOrProp = GameContext.getConfigTableFacade().SkillAndPropTable.generateSkillOrProp(prop.getSId());	
		// Price type 1 is settled locally against gold with no server call; any other type spends
		// money through the server.
		if (prop.getPrizeType() == 1){
			if (GameResourceProxy.getInstance().getGameResource(
					GameResourceType.gold) < prop.getPrize()) {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("金币不足，购买失败！");
			}else{
				
				// Storage save, the new card, the gold deduction and the event all run on the
				// calling thread.
				final SkillOrProp newProp = GameContext.getConfigTableFacade().SkillAndPropTable.generateSkillOrProp(prop.getSId());
				GameContext.getSkillOrPropDatabase().saveSkillOrProp(newProp);
				getNewProp(newProp);
				GameResourceProxy.getInstance().offset(GameResourceType.gold,
						prop.getPrize() * (-1));
				GameContext.getGameEventDispatcher().dispatchEvent(
						GameEvent.game_resource_update);// 派发资源变化事件

			}
		}else{
			if (!GameContext.getClient().isConnected()) {
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast("无网络连接，无法消耗美钞！");
				return;
			}
			if (!GameContext.getIfCanConsumeMoney()) {//消费美钞过于频繁
				MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
				GameContext.toast(International
						.getString(R.string.consume_money_to_fast));
				return;
			}					
			// Captured as final so the callback deducts the amount that was asked for.
			final int moneyCost = prop.getPrize();
			if (GameResourceProxy.getInstance().getGameResource(
					GameResourceType.money) < moneyCost) {
				LRSGDialog dialog = new LRSGDialog(
						International.getString(R.string.buy_resource),
						UiTools.createMoneyNotEnoughDialog(moneyCost),
						International
								.getString(R.string.pay_money),
						true);
				dialog.setListener(new LRSGDialog.DialogListener() {
					@Override
					public void onOkClicked() {
						GameContext.toast("兑换美钞！");
					}

				});
				DialogQueue.enqueue(dialog);
			} else {
				// 美钞足够
				
				// 消费美钞
				GameContext.setIfCanConsumeMoney(false);
				final Semaphore semaphore = new Semaphore(0);
				LRSGClient client = GameContext.getClient();
				Request mrequest = RequestFactory
						.createRequest(CommandID.consume_money);

				// Same field layout as the quick-fight request: field 14 the cost, field 13 the
				// current money balance.
				mrequest.addField(new Field((byte) 14, moneyCost));
				mrequest.addField(new Field((byte) 13,
						GameResourceProxy.getInstance().getGameResource(
								GameResourceType.money)));
				mrequest.setStateObject(false);
				mrequest.Callback = new Request.Callback() {

					@Override
					public void onResponseReceived(Transaction transaction) {

						Response response = transaction.response();
						if (response.getField(FieldType.ResponseCode)
								.getByte() == 0) {// 消费美钞成功
							// The prop is saved only after the server accepts the charge. The card
							// and the local deduction follow on the engine's update thread.
							final SkillOrProp newProp = GameContext.getConfigTableFacade().SkillAndPropTable.generateSkillOrProp(skillOrProp.getSId());
							GameContext.getSkillOrPropDatabase().saveSkillOrProp(newProp);
							GameContext.getEngine().runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									MyMusicManager.getInstance().play(MyMusicManager.CONSUME_SUCCESS);
									getNewProp(newProp);
									GameResourceProxy.getInstance()
											.offset(
													GameResourceType.money,
													moneyCost * (-1));
									GameContext.getGameEventDispatcher()
											.dispatchEvent(
													GameEvent.game_resource_update);
									
								}
							});
						} else {// 消费失败
							MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
							GameContext.toast("消耗美钞失败！");
							GameContext.setIfCanConsumeMoney(true);
						}
						semaphore.release();
					}

					@Override
					public void onSendFailed(Transaction transaction) {
						GameContext.setIfCanConsumeMoney(true);
						semaphore.release();
					}
				};
				try {
					client.sendRequest(mrequest);
				} catch (LRSGClient.NotConnectedException e1) {
					e1.printStackTrace();
					GameContext.setIfCanConsumeMoney(true);
					semaphore.release();
				}
				try {
					// Blocks until a callback or the catch block releases, as in the quick-fight
					// flow.
					semaphore.acquire();
				} catch (InterruptedException e) {
					e.printStackTrace();
					GameContext.setIfCanConsumeMoney(true);
				}
			}

				
			
		}
	}
	
	/**购买成功后获得道具的过程**/
	private void getNewProp(SkillOrProp skillOrProp){
		// Wired like the cards in initListView and added to both mProps and mPropCards, so the
		// indexOf in andListViewClick finds it.
		final PropCard propCard = new PropCard(skillOrProp);			
		propCard.setListener(new PropCard.PropCardListener(){
			@Override
			public void onClickedPropCard() {
				andListViewClick(propCard);			
			}
		});
		this.mProps.add(skillOrProp);
		this.mPropCards.add(propCard);
		// A new adapter is set because the count changed; scrolling follows the same under-four
		// rule as initListView.
		PropListViewAdapter newAdapter = new PropListViewAdapter(mPropCards,5);
		mPropsListView.setListAdapter(newAdapter);
		if (mPropCards.size() < 4){
			mPropsListView.setScrollEnable(false);
		}else{
			mPropsListView.setScrollEnable(true);
		}
		mPropsListView.reLayout();
		// New cards start untaken, so sorting keeps the selected cards at the front.
		sortProps();
		GameContext.toast(International.getString(R.string.puchase_success));
	}
	
	/**设置上一级的场景*/
	public void setBackScene(Scene backScene){
		mBackScene = backScene;
	}
	
	/**设置正被攻击的玩家**/
	public void setMapPlayer(MapPlayer player){
		mMapPlayer = player;
	}
	
	/**设置是否从战役中打开玩家的界面**/
	public void setIfFromFight(boolean ifFromFight){
		// Returns early when the value is unchanged, so the top and mid buttons are never
		// registered twice.
		if ((mIsFromFight && ifFromFight) || (!mIsFromFight && !ifFromFight)){
			return;
		}else{
			mIsFromFight = ifFromFight;
			
			if (mIsFromFight){
				mTopButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
				mMidButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("jm_button.png")));
	
				registerTouchArea(mTopButton);
				registerTouchArea(mMidButton);
			}else{
				mTopButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
				mMidButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("graybutton.png")));
	
				unregisterTouchArea(mTopButton);
				unregisterTouchArea(mMidButton);
			}		
			
			if (!mIsFromFight){
				if (guideView != null){
					unregisterTouchArea(guideView);
					// The touch area is removed at once, while detaching and clearing the field
					// wait for the engine's update thread.
					GameContext.getEngine().runOnUpdateThread(new Runnable() {
						@Override
						public void run() {
							guideView.detachSelf();
							guideView = null;
						}
					});
				}	
			}
		}
	}
}
