/*
 * Builds a slide-in equipment panel with two tab hosts: one holds owned-equipment thumbnails and
 * one holds store items, each split into four lists (head, body, weapon, horse). The constructor
 * assembles the buttons and tab hosts and registers for game events. show() attaches the panel to
 * the engine's current scene and slides it in; dismiss() slides it out and detaches it. Clicking a
 * thumbnail notifies a BackpackListener and slides the panel down to reveal confirm and return.
 * Tab hosts are cached in GameContext and reused by later instances, and mBagAndStore's user data
 * (true = bag, false = store) selects the mode.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AndTabHost;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameConstants;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.building.ArmyInfoScene;
import com.valmetor.game.uc.building.BuildingFacade;
import com.valmetor.game.uc.building.BuildingType;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashAnimButton;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.guide.TouchRect;
import com.valmetor.game.uc.item.EquipListViewAdapter;
import com.valmetor.game.uc.item.EquipTabHostAdapter;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.EquipGenerateTable;
import com.valmetor.game.uc.persistance.PriceData;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.MoveYModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

public class Backpack extends AndviewContainer implements GameEventListener
{
	
	public final String TAG = "Backpack";
	/**
	 * Left (index 0) and right (index 1) arrow buttons; directionButtonClick receives the same
	 * index.
	 */
	private AnimButton mDirectionButtons[] = new AnimButton[2];
	/**
	 * One row per arrow holding x, y, width and height, read by createDirectionButtons (row 0
	 * left, row 1 right).
	 */
	private float[][] mDirectionInfo = {{7.0f,359.0f,42.0f,58.0f},
			                      {611.0f,359.0f,43.0f,58.0f}};
	//设置背包窗口的移动高度,衣橱呼出的位置
	private int moveY = 250;
	
	/**
	 * Hidden and not touchable until a thumbnail click finishes the slide-down; its onClick either
	 * commits the bag change or buys the tried-on store item, depending on mBagAndStore's flag.
	 */
	private SplashAnimButton confirmButton;      //确认按钮
	private AnimButton closeButton;               //关闭按钮
	private AnimButton mBagAndStore;              //开包裹的按钮
	private AnimButton returnButton;              //关闭更换装备时得到的确认默认按钮
	/**
	 * Owned thumbnails per tab: 0 head, 1 body, 2 weapon, 3 horse. When cached tab hosts exist,
	 * this array is replaced on the update thread by the adapter's own arrays, so edits here
	 * change what the lists display.
	 */
	private ArrayList<EquippedThumbnails> mBackpackEquips[] = new ArrayList[4];
	/**
	 * Store thumbnails per tab in the same head/body/weapon/horse order, filled by textInitStore
	 * or taken from the cached adapter.
	 */
	private ArrayList<EquippedThumbnails> mStoreEquips[] = new ArrayList[4];
	private AndviewContainer mBackgroundSprite;  //背包窗口背景
	private Sprite mOpenBag,mGoStore;            //开包裹或者是去商店的icon 
	private Sprite mBagIcon,mStoreIcon;          //包裹和商店icon;
	//包裹和商店按钮的位置
	private final float[] mBagAndStorePosition = new float[]{650.0f,308.0f + 7.0f};
	private ResourceFacade mResource;
	/**
	 * Both hosts sit at (55, 257); only one is attached and registered for touch at a time,
	 * swapped by the bag/store toggle.
	 */
	private AndTabHost mBackpacktabHost,mStoreTabhost;
	/**
	 * Set in show() to the scene the panel is attached to; purchase dialogs, buyEquip, dismiss and
	 * onEvent use it, so it is null until show() has run.
	 */
	private Scene mScene;            //当前场景
	/**
	 * Id of the figure being equipped; sortEquips puts that id's item first, and confirm compares
	 * it with the user's own id to choose quest arguments.
	 */
	private int mUserID;
	/**
	 * Last bag thumbnail accepted by a click; passed to onOkClicked when confirm fires in bag
	 * mode.
	 */
	private Equip mEquip;
	/**
	 * Click gate for bag thumbnails: the first accepted click clears it, and confirm, return,
	 * dismiss and the not-enough event set it back to true.
	 */
	private boolean isCanClickCard = true;
	/**
	 * Holds the list view picked by the last arrow click.
	 */
	private AndListView mAndListView;
	
	
	/**
	 * Five 90x90 buttons over the avatar cards; attached at construction but touchable only while
	 * setAvatarCardTouchAreaEnable(true) is in effect.
	 */
	private AndButton3[] mAvatarCardTouchArea = new AndButton3[5];
	/**
	 * Top-left corner of each card area: x starts at 320 and steps by 93, y is 59, so card 2 sits
	 * at (506, 59).
	 */
	private int[][] mAvatarCardTouchAreaPosition = new int[][]{
			{320,52+7},
			{320+93,52+7},
			{320+93*2,52+7},
			{320+93*3,52+7},
			{320+93*4,52+7},
	};
	
	/**
	 * When true, the card areas are re-enabled after confirm, return or a switch back to the bag,
	 * and disabled during previews and store mode.
	 */
	private boolean mIsShowInAvatarInfoScene = false;
	
	
	/**
	 * Set by show() and cleared by dismiss() or the not-enough event; dismiss does its slide-out
	 * only while this is true.
	 */
	private boolean isShowing = false;
	/**
	 * Store item chosen through try-on; in store mode the confirm button buys this item and hands
	 * the bought result to the try-on listener.
	 */
	private Equip mTryOnEquip;
	/**
	 * Builds an 800x400 container. The create calls run in this order because later ones read
	 * fields set by earlier ones; for example, createDirectionButtons registers the
	 * mBackpacktabHost that createTabHost assigned.
	 */
	public Backpack(int userID)
	{
		super(800.0f,400.0f);
		
		mUserID = userID;
		mResource = GameContext.getResourceFacade();
		
		createBackgroundSprite();//背包窗口基础背景(未打开包裹之前)
		createTabHost();//得到四个装备的列表(装备和商店)
		createCloseButton();// 关闭按钮
		createDirectionButtons();//显示左右箭头
		createBagAndStoreButton();//显示商店和背包按钮
		createOKButton();//创建确认按钮
		createReturButton();//创建返回按钮
		createAvatarCardTouchAreaButton();

		GameContext.getGameEventDispatcher().registerListener(this);//注册事件监听
		
		//为合成装备按钮
		AnimButton mEquipSyntheticBtn = new AnimButton(127.0f, 50.0f){
			@Override
			protected void onClick(AndButton3 andButton3) 
			{
				// Below GameConstants.EQUIP_SYNTHETIC_OPEN_LEVEL only a toast appears; otherwise
				// the army info scene opens on its synthetic tab.
				if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)<GameConstants.EQUIP_SYNTHETIC_OPEN_LEVEL)
				{
					GameContext.toast("此功能5级开放");
				}else 
				{
					// Reuses the ArmyInfoScene cached in GameContext when present; otherwise one
					// is built on the update thread behind a loading view and stored in
					// GameContext for next time.
					final ArmyInfoScene mArmyInfoScene = GameContext.getArmyInfoScene();
					if(mArmyInfoScene == null)
					{
						UiTools.showLoadingView(true);
						// Building and switching scenes is posted to the engine update thread, so
						// the scene graph is not changed from the touch callback.
						GameContext.getEngine().runOnUpdateThread(new Runnable()
						{
							@Override
							public void run()
							{
								ArmyInfoScene mArmyInfoScene = new ArmyInfoScene(GameContext.getEngine().getScene(),
										BuildingFacade.getInstance().getBuilding(BuildingType.barrack));
								
								// Detaches both tab hosts before leaving; they are the objects
								// cached in GameContext, and initThumbnailList attaches them again
								// on the next show.
								releaseEquipLists();
								mArmyInfoScene.setIsFromBackpack(true);
								mArmyInfoScene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
								mArmyInfoScene.onShow();
								GameContext.setArmyinfoScene(mArmyInfoScene);
								GameContext.setCurrentScene(mArmyInfoScene);
								UiTools.showLoadingView( false);
							}
						});
					}else 
					{
						GameContext.getEngine().runOnUpdateThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Points the cached scene's back scene at whatever scene is
								// current now, because it may have been opened from somewhere else
								// earlier.
								mArmyInfoScene.setBackScene(GameContext.getEngine().getScene());
								releaseEquipLists();
								mArmyInfoScene.setIsFromBackpack(true);
								mArmyInfoScene.onShow();
								GameContext.setCurrentScene(mArmyInfoScene);
								mArmyInfoScene.setTagSelected(ArmyInfoScene.Tag.equip_synthetic);
							}
						});
					}
					
				}
			}
		};
		mEquipSyntheticBtn.setNormalBg(new Sprite(0f, 0f, 
				mResource.getTextureRegion("jm_button.png")));
		mEquipSyntheticBtn.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, 
				International.getString(R.string.synthetic_equip)));
		// Synthetic button at (603, 254) and sell button at (470, 254), just below the top of the
		// background, which starts at y 244.
		mEquipSyntheticBtn.setPosition(603.0f,100f+154);
		attachChild(mEquipSyntheticBtn);
		registerTouchArea(mEquipSyntheticBtn);
		
		AnimButton mEquipSellBtn = new AnimButton(127.0f, 50.0f) 
		{
			@Override
			protected void onClick(AndButton3 andButton3)
			{
				// Same reuse-or-create flow as the synthetic button, but it selects the sell_equip
				// tab and has no level gate.
				final ArmyInfoScene mArmyInfoScene = GameContext.getArmyInfoScene();
	
				if(mArmyInfoScene == null)
				{
					UiTools.showLoadingView(true);
					GameContext.getEngine().runOnUpdateThread(new Runnable()
					{
						@Override
						public void run()
						{
							final ArmyInfoScene mArmyInfoScene = new ArmyInfoScene(GameContext.getEngine().getScene(),
									BuildingFacade.getInstance().getBuilding(BuildingType.barrack));
							
							releaseEquipLists();
							mArmyInfoScene.setIsFromBackpack(true);
							mArmyInfoScene.setTagSelected(ArmyInfoScene.Tag.sell_equip);
							GameContext.setArmyinfoScene(mArmyInfoScene);
							GameContext.setCurrentScene(mArmyInfoScene);
							UiTools.showLoadingView( false);
						}
					});
				}else 
				{
					GameContext.getEngine().runOnUpdateThread(new Runnable()
					{
						@Override
						public void run()
						{
							mArmyInfoScene.setBackScene(GameContext.getEngine().getScene());
							releaseEquipLists();
							mArmyInfoScene.setIsFromBackpack(true);
							GameContext.setCurrentScene(mArmyInfoScene);
							mArmyInfoScene.setTagSelected(ArmyInfoScene.Tag.sell_equip);
						}
					});
				}
			}

		};
		mEquipSellBtn.setNormalBg(new Sprite(0f, 0f, mResource.getTextureRegion("jm_button.png")));
		mEquipSellBtn.setContent(new Text(0f, 0f, ResourceFacade.font_white_22, 
				International.getString(R.string.sell_button_content)));
		mEquipSellBtn.setPosition(470.0f,100f+154);
		attachChild(mEquipSellBtn);
		registerTouchArea(mEquipSellBtn);
	
	}
	
	
	/**
	 * Passing true also enables the five card touch areas; passing false only clears the flag and
	 * leaves their registration as it is.
	 */
	public void setIsShowInAvatarInfScene(boolean isInAvatarInfoScene)
	{
		mIsShowInAvatarInfoScene = isInAvatarInfoScene;
		if(mIsShowInAvatarInfoScene){
			setAvatarCardTouchAreaEnable(true);
		}
	}
	
	/**
	 * 设置点击间隔
	 * @param click
	 */
	public void setCanClick(boolean click){
		// Thumbnail clicks in the bag lists are ignored while this is false.
		isCanClickCard = click;
	}
	
	/**
	 * Creates the card buttons attached but unregistered; setAvatarCardTouchAreaEnable decides
	 * when they respond to touch.
	 */
	private void createAvatarCardTouchAreaButton(){
		for( int i=0; i<5; i++){
			// Copies the loop index into a final local so each anonymous button keeps its own card
			// index.
			final int tempI = i;
			mAvatarCardTouchArea[i] = new AndButton3(90,90){
				@Override
				protected void onClick(AndButton3 andButton3) 
				{
					// A card tap only forwards its index when an avatar info scene is present;
					// otherwise it does nothing.
					if(GameContext.getAvatarInfoScene() != null)
					{
						GameContext.getAvatarInfoScene().refreshWhileEquipListOpen(tempI);
					}
				}
			};
			mAvatarCardTouchArea[i].setPosition(mAvatarCardTouchAreaPosition[i][0], mAvatarCardTouchAreaPosition[i][1]);
			attachChild(mAvatarCardTouchArea[i]);
		}
		
	}
	
	/**
	 * Registers or unregisters all five card areas together; called whenever the bag view, the
	 * preview state or avatar mode changes.
	 */
	public void setAvatarCardTouchAreaEnable(boolean enable){
		if(enable){
			for( int i=0; i<5; i++){
				registerTouchArea(mAvatarCardTouchArea[i]);
			}
		}else {
			for( int i=0; i<5; i++){
				unRegisterTouchArea(mAvatarCardTouchArea[i]);
			}
		}
	}
	
	/**
	 * 释放所有的listView
	 */
	private void releaseEquipLists()
	{
		// Detaching alone would leave the touch registration in place, so both are undone for each
		// host.
		mBackpacktabHost.detachSelf();
		unRegisterTouchArea(mBackpacktabHost);
		
		mStoreTabhost.detachSelf();
		unRegisterTouchArea(mStoreTabhost);
	}
	
	/**
	 * 判断装备是否显示在背包中
	 * @param equip
	 * @return
	 */
	private boolean getIfEquipShouldShow(Equip equip)
	{
		// Decides visibility by owner id. Ids 10000 and 0 always show; any other id shows only
		// when the user's assistant with that id has quality above zero, so an owner with quality
		// 0 is hidden.
		boolean result = false;
		
		final int EquipUserId = equip.getUserId();
		if(EquipUserId == 10000 )
		{
			result = true;
		}
		else if(EquipUserId == 0)
		{
			result = true;
		}
		else
		{
			AndLog.d("Card", "装备用户" + EquipUserId);
			AssistantFigure assistantFigure = GameContext.getUser().getAssistant(EquipUserId);
			int assistantQuanlity = assistantFigure.getQuanlity();
			if(assistantQuanlity>0)
			{
				result = true;
			}
		}
		
		return result;
	}
	
	private void initEquips() 
	{
		// Fresh lists per tab, so a repeated call does not accumulate thumbnails.
		for(int i = 0;i < mBackpackEquips.length; i++){
			mBackpackEquips[i] = new ArrayList<EquippedThumbnails>();
		}
		// Every equip in the database is checked. Those failing getIfEquipShouldShow, or whose
		// position is not one of the four tabs, end up in no list.
		List<Equip> list = GameContext.getEquipDatabase().getAllEquips();
		AndLog.d("Backpack", "EquipCount:"+list.size());
		for (int i = 0; i < list.size(); i++) 
		{
			final Equip equip = list.get(i);
			
			//是否可以显示 boolean
			boolean if_equip_show = getIfEquipShouldShow(equip);
		
			if(if_equip_show)
			{
				AndLog.d("Backpack", "EquipName:"+equip.getName());
				final EquippedThumbnails et = new EquippedThumbnails(equip);
		
				et.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
				{
					@Override
					public void onClickedEquippedThumbnails() 
					{
						
						AndLog.d("Backpack", "click listener, isCanClickCard="+isCanClickCard);
						
						// Only the first click is acted on until the gate is reset; later clicks
						// do nothing.
						if( isCanClickCard ){
							isCanClickCard = false;
							mEquip = et.getEquip();
							
							// An item owned by mUserID (and not 10000) is only previewed. Any
							// other item is previewed and the panel slides down by moveY to expose
							// confirm and return.
							if(mEquip.getUserId()==mUserID && mEquip.getUserId()!=10000 ){
								if(mListener != null)
									mListener.onPreviewClicked(et.getEquip());
								
								
							}else {
								if(mListener != null)
									mListener.onPreviewClicked(et.getEquip());
								
								// Slides from y 0 to moveY in 0.2 s. The buttons are registered
								// only when the slide ends, so they cannot be hit while it is
								// still moving.
								registerEntityModifier(new MoveYModifier(0.2f,0.0f,moveY,new IEntityModifier.IEntityModifierListener(){
									@Override
									public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) 
									{
										confirmButton.setVisible(true);
										registerTouchArea(confirmButton);
										returnButton.setVisible(true);
										registerTouchArea(returnButton);
									}
									@Override
									public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) 
									{
									}
								}));
							}
							
						}
					}
				});
				
				// Tab order is head 0, body 1, weapon 2, horse 3, the same mapping onEvent uses
				// for position-based events.
				if(equip.getPosition() == AvatarFigure.Position.head)
					mBackpackEquips[0].add(et);
				
				else if(equip.getPosition() == AvatarFigure.Position.body)
					mBackpackEquips[1].add(et);
				
				else if(equip.getPosition() == AvatarFigure.Position.weapon)
					mBackpackEquips[2].add(et);
				
				else if(equip.getPosition() == AvatarFigure.Position.horse)
					mBackpackEquips[3].add(et);
				
			}
			
			
		}
	}
	
	
	/**
	 * Returns the live list for tab 0 to 3 and null for any other index; mutating the returned
	 * list changes what the bag shows.
	 */
	public List<EquippedThumbnails> getThumbnails(int tabIndex) {
		if(tabIndex >= 0 && tabIndex < mBackpackEquips.length) {
			return mBackpackEquips[tabIndex];
		}
		return null;
	}
	
	/**
	 * 初始化商店数据
	 */
	private void textInitStore(){
		// For each tab i the price list comes from getPrices(9, i + 1), and each entry becomes one
		// store thumbnail. The default branch never runs with four tabs and would leave an empty
		// list.
		EquipGenerateTable mEquipGenerateTable = GameContext.getConfigTableFacade().EquipGenerateTable;
		
		for(int i = 0;i < mStoreEquips.length; i++){
			mStoreEquips[i] = new ArrayList<EquippedThumbnails>();
			ArrayList<PriceData> goods;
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
			for(int index=0; index<goods.size(); index++){
				// The entry's value drives generateEquip; the entry's cost type, cost and
				// extra_attribute then set the price type, price and level, and the equip is
				// flagged as a market item.
				final Equip equip = mEquipGenerateTable.generateEquip(goods.get(index).value, true, true);
				equip.setIsInMarket(true);
				equip.setPrizeType((byte) goods.get(index).cost_type);
				equip.setPrize(goods.get(index).cost);
				equip.setLevel(goods.get(index).extra_attribute);
				final EquippedThumbnails et = new EquippedThumbnails(equip);
				et.setListener(new EquippedThumbnails.EquippedThumbnailsListener(){
					@Override
					public void onClickedEquippedThumbnails() {
						// A store click opens a purchase dialog: the pay button buys right away,
						// and the second button starts a try-on preview instead.
						final LRSGDialog dialog = new LRSGDialog(International.getString(R.string.confirm_to_purchase), getDialogContainer(equip),
								International.getString(R.string.pay) , International.getString(R.string.try_on), true);
						dialog.setListener(new LRSGDialog.DialogListener(){
							@Override
							public void onOkClicked() {
								GameContext.mLrsgProcedure.buyEquip(equip,mScene, null);
								dialog.dismiss();
								
							}
							@Override
							public void onOkClicked1() {
								
								// Remembers the item so confirm later buys exactly this one.
								// Without a try-on listener the panel still slides down, but
								// mTryOnEquip keeps its previous value.
								if(mTryOnListener != null){
									mTryOnEquip = equip;
									mTryOnListener.onPreviewClicked(equip);
								}
								
								registerEntityModifier(new MoveYModifier(0.2f,0.0f,moveY,new IEntityModifier.IEntityModifierListener(){
									@Override
									public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) 
									{
										confirmButton.setVisible(true);
										registerTouchArea(confirmButton);
										returnButton.setVisible(true);
										registerTouchArea(returnButton);
									}
									@Override
									public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) 
									{
									}
								}));
							}
						});
						// Without a mask or new scene, the dialog is queued on mScene, which
						// show() must have set.
						dialog.setIsShowMask(false);
						dialog.setIfCreateNewScene(false, mScene);
						DialogQueue.enqueue(dialog);
					}
				
				});
				mStoreEquips[i].add(et);
			}
		}
	}


	/**
	 * @param equip
	 * @return
	 */
	private AndviewContainer getDialogContainer(Equip equip)
	{
		// Lays out a 433x289 dialog body: a message centred on x 216, then a currency icon with
		// the price beside it. Price type 1 uses the tb013 icon with orange digits; any other type
		// uses tb047 with green digits.
		final float width = 433,height = 289;
		final float padding = 15;
		final AndviewContainer container = new AndviewContainer(width,height);
		final Text messageText = new Text(padding,padding, ResourceFacade.font_brown_24,
				International.getString(R.string.need_to_pay));
		Sprite moneyIcon;
		String textureString;
		if(equip.getPrizeType() == 1)
		{
			textureString = "tb013.png";
		}else {
			textureString = "tb047.png";
		}
		moneyIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(textureString));
		
		final NumberEntity.Color color = (equip.getPrizeType() == 1) ? NumberEntity.Color.orange : NumberEntity.Color.green;
		final NumberEntity moneyCostEntity = new NumberEntity(color, equip.getPrize(), false);
	
		messageText.setPosition(216-messageText.getWidth()/2, 80);
		
		// Centres the icon and number as a pair around x 216. The icon starts half the number's
		// width further left, minus 8, and the number sits 16 to the right of the icon, centred on
		// it vertically. With padding 15 the row's top is at y 155.
		moneyIcon.setPosition(216-moneyIcon.getWidth()/2-moneyCostEntity.getWidth()/2-8, padding+115+25);
		moneyCostEntity.setPosition(moneyIcon.getX()+moneyIcon.getWidth()+16, moneyIcon.getY()+moneyIcon.getHeight()/2-moneyCostEntity.getHeight()/2);
		
		container.attachChild(moneyIcon);
		container.attachChild(moneyCostEntity);
		container.attachChild(messageText);
		return container;
	}
	
	
	/**
	 * Resets the cached hosts for a new show. A posted update-thread task detaches both hosts,
	 * reattaches and registers only the bag host, and forces the toggle back to bag mode. The
	 * icons, first tab, scroll offsets and listeners are reset right away on the calling thread.
	 */
	public void initThumbnailList()
	{
		final AndTabHost[] equipTabHosts = GameContext.getEquipTabHosts();
		mBackpacktabHost = equipTabHosts[0];
		mStoreTabhost = equipTabHosts[1];
		GameContext.getEngine().runOnUpdateThread(new Runnable()
		{
			@Override
			public void run() 
			{
				unRegisterTouchArea(mStoreTabhost);
				unRegisterTouchArea(mBackpacktabHost);
				mBackpacktabHost.detachSelf();
				mStoreTabhost.detachSelf();
				//初始时为背包栏
				if(!(Boolean) mBagAndStore.getUserData())
				{
					mBagAndStore.setContent(mGoStore);
					mBagAndStore.setUserData(true);
				}
				mStoreTabhost.setVisible(false);
				mBackpacktabHost.setVisible(true);
				registerTouchArea(mBackpacktabHost);
				attachChild(mBackpacktabHost);
			}
		});
		// These lines run before the posted task, so the icon change comes ahead of the tab-host
		// swap.
		mStoreIcon.setVisible(false);
		mBagIcon.setVisible(true);
		// Every show reopens the bag on the head tab.
		if(mBackpacktabHost.getCurrentIndex() != 0)
		{
			mBackpacktabHost.setSelected(0);
		}
		//将所有的listview的x移动到0
		((AndListView)(mBackpacktabHost.getTabHostAdapter().getContent(0))).setX(0);
		((AndListView)(mBackpacktabHost.getTabHostAdapter().getContent(1))).setX(0);
		((AndListView)(mBackpacktabHost.getTabHostAdapter().getContent(2))).setX(0);
		((AndListView)(mBackpacktabHost.getTabHostAdapter().getContent(3))).setX(0);
		((AndListView)(mStoreTabhost.getTabHostAdapter().getContent(0))).setX(0);
		((AndListView)(mStoreTabhost.getTabHostAdapter().getContent(1))).setX(0);
		((AndListView)(mStoreTabhost.getTabHostAdapter().getContent(2))).setX(0);
		((AndListView)(mStoreTabhost.getTabHostAdapter().getContent(3))).setX(0);
		// Rebinds every cached thumbnail's click listener to this instance, since the thumbnails
		// may still carry listeners created by an earlier Backpack.
		refreshEquipCardListener();
	}
	
	/**
	 * initThumbnailList must run first because it fetches the cached hosts. The slide-in from
	 * moveY to 0 with a back-out ease is registered before the panel is centred and attached to
	 * the current scene, which is then stored in mScene.
	 */
	public void show()
	{
		AndLog.d("Backpack", "show Backpack ");
		// onEvent checks this flag before adding a thumbnail for get_new_equip.
		GameContext.setIsEquipListInBackpack(true);
		isShowing = true;
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		initThumbnailList();
		registerEntityModifier(new MoveYModifier(0.2f, moveY, 0.0f,EaseBackOut.getInstance()));
		UiTools.showInvisibleMaskOnCurrentScene(true);
		// Centres the 800-wide panel; if the screen were 960 wide, x would be (960 - 800) / 2 =
		// 80.
		setPosition((LRSGApplication.SCREEN_WIDTH-getWidth())/2, 0);
		Scene curScene =GameContext.getEngine().getScene();
		curScene.attachChild(Backpack.this);
		// Unregistering before registering keeps a repeated show from leaving two registrations on
		// the scene.
		curScene.unregisterTouchArea(this);
		curScene.registerTouchArea(this);
		mScene = curScene;
		GuideSystem.getInstance().show();
	}
	
	/**
	 * 背包基础背景添加
	 */
	private void createBackgroundSprite() 
	{
		// Background placed at y 244 inside the panel and registered as one of its touch areas.
		mBackgroundSprite = UiTools.getFriendListBg();
		
		attachChild(mBackgroundSprite);
		mBackgroundSprite.setPosition(0, 244);
		registerTouchArea(mBackgroundSprite);
	}
	
	/**
	 * Has two paths. When GameContext already holds tab hosts, they are reused and reconfigured on
	 * the update thread, and their adapters' thumbnail arrays are adopted. Otherwise the store and
	 * bag thumbnails are built here, new hosts are created, and the pair is stored in GameContext.
	 */
	private void createTabHost()
	{
		AndTabHost[] mEquipTabHosts = GameContext.getEquipTabHosts();
		mBackpacktabHost = mEquipTabHosts[0];
		mStoreTabhost = mEquipTabHosts[1];
		if(mBackpacktabHost != null)
		{
			GameContext.getEngine().runOnUpdateThread(new Runnable(){
				@Override
				public void run() 
				{
					// Adopting the adapters' arrays makes this instance sort and edit the same
					// lists the cached hosts render.
					mBackpackEquips = ((EquipTabHostAdapter)mBackpacktabHost.getTabHostAdapter()).getEquippedThumbnails();
					mStoreEquips = ((EquipTabHostAdapter)mStoreTabhost.getTabHostAdapter()).getEquippedThumbnails();
					mBackpacktabHost.setPosition(55.0f,257.0f);
					
					mStoreTabhost.setPosition(55.0f,257.0f);
					
					// Each host may still be attached to a previous panel, so it is detached and
					// unregistered first; only the bag host is attached back here.
					mBackpacktabHost.detachSelf();
					unRegisterTouchArea(mBackpacktabHost);
					attachChild(mBackpacktabHost);
					registerTouchArea(mBackpacktabHost);
					
					mStoreTabhost.detachSelf();
					unRegisterTouchArea(mStoreTabhost);
					
					((AndButton3)mBackpacktabHost.getTabs()[0]).setSelected(true);
					((AndButton3)mStoreTabhost.getTabs()[0]).setSelected(true);
					
					
					// Replaces the listener so tab changes sort this instance's lists instead of a
					// previous panel's.
					mBackpacktabHost.setTabListener(new AndTabHost.TabListener() {
						
						@Override
						public void onSelectedTabChanged(AndviewContainer tab, int index) 
						{
							for(AndviewContainer temp : mBackpacktabHost.getTabs()){
								((AndButton3)temp).setSelected(false);
							}
							((AndButton3)tab).setSelected(true);
							sortBagEquips(mBackpacktabHost.getCurrentIndex());
						}
					});
					// Sorts the currently selected tab and then the head list, so both are ordered
					// before the panel is first shown.
					sortBagEquips(mBackpacktabHost.getCurrentIndex());
					sortEquips(mBackpackEquips[0], 0);
					
					mStoreTabhost.setVisible(false);
					
					EquipTabHostAdapter adapter = (EquipTabHostAdapter)mBackpacktabHost.getTabHostAdapter();
					int tabs = adapter.getTabCount();
					for( int i=0; i<tabs; i++){
						((AndListView)adapter.getContent(i)).setWidth(552);
					}
				}
			});
		}else
		{
			// Both arrays must be filled before the hosts exist, since each EquipTabHostAdapter is
			// built from them.
			textInitStore();
			initEquips();
			mBackpacktabHost = new AndTabHost(AndTabHost.Align.top,
			          new EquipTabHostAdapter(mBackpackEquips),80,0);
			
			mBackpacktabHost.setPosition(55.0f,257.0f);
		
			mBackpacktabHost.setTabListener(new AndTabHost.TabListener() {
				
				@Override
				public void onSelectedTabChanged(AndviewContainer tab, int index) 
				{
					for(AndviewContainer temp : mBackpacktabHost.getTabs()){
						((AndButton3)temp).setSelected(false);
					}
					((AndButton3)tab).setSelected(true);
					sortBagEquips(mBackpacktabHost.getCurrentIndex());
					
				}
			});
			((AndButton3)mBackpacktabHost.getTabs()[0]).setSelected(true);
			sortBagEquips(mBackpacktabHost.getCurrentIndex());
			attachChild(mBackpacktabHost);
			
			
			// The store host's tab listener only moves the selection highlight; store lists are
			// never re-sorted.
			mStoreTabhost = new AndTabHost(AndTabHost.Align.top,
			          new EquipTabHostAdapter(mStoreEquips),80,0);
			mStoreTabhost.setTabListener(new AndTabHost.TabListener() {
				
				@Override
				public void onSelectedTabChanged(AndviewContainer tab, int index) {
					for(AndviewContainer view : mStoreTabhost.getTabs()){
						((AndButton3)view).setSelected(false);
					}
					((AndButton3)tab).setSelected(true);
				}
			});
			
			((AndButton3)mStoreTabhost.getTabs()[0]).setSelected(true);
			
			mStoreTabhost.setPosition(55.0f,257.0f);
			sortEquips(mBackpackEquips[0], 0);
			mStoreTabhost.setVisible(false);
			attachChild(mStoreTabhost);
			// Once this pair is cached, every later Backpack takes the reuse branch above.
			GameContext.setEquipTabHosts(mBackpacktabHost, mStoreTabhost);
		}
		
			
	}
	
	/**
	 * Walks all four store lists and all four bag lists of the cached adapters and attaches
	 * listeners bound to this instance. Bag items that fail getIfEquipShouldShow keep whatever
	 * listener they already had.
	 */
	private void refreshEquipCardListener() {
		ArrayList<EquippedThumbnails>[] mStoreEquipsArrayLists = ((EquipTabHostAdapter) mStoreTabhost.getTabHostAdapter()).getEquippedThumbnails();
		for (int i = 0; i < 4; i++) {
			ArrayList<EquippedThumbnails> tempArrayList = mStoreEquipsArrayLists[i];
			for (int j = 0; j < tempArrayList.size(); j++) {
				final EquippedThumbnails et_store = tempArrayList.get(j);
				final Equip equip = et_store.getEquip();
				et_store.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
				{
					@Override
					public void onClickedEquippedThumbnails() {
						// Same purchase dialog as textInitStore: pay buys at once, and try-on
						// previews and slides the panel down.
						final LRSGDialog dialog = new LRSGDialog(
								International
										.getString(R.string.confirm_to_purchase),
								getDialogContainer(equip), International
										.getString(R.string.pay),
								International.getString(R.string.try_on), true);
						dialog.setListener(new LRSGDialog.DialogListener() {
							@Override
							public void onOkClicked() {
								GameContext.mLrsgProcedure.buyEquip(equip,
										mScene, null);
								dialog.dismiss();

							}

							@Override
							public void onOkClicked1() {

								if (mTryOnListener != null) {
									mTryOnEquip = equip;
									mTryOnListener.onPreviewClicked(equip);
								}

								registerEntityModifier(new MoveYModifier(0.2f, 0.0f, moveY,
										new IEntityModifier.IEntityModifierListener() {
											@Override
											public void onModifierFinished(
													IModifier<IEntity> arg0,
													IEntity arg1) {
												confirmButton.setVisible(true);
												registerTouchArea(confirmButton);
												returnButton.setVisible(true);
												registerTouchArea(returnButton);
											}

											@Override
											public void onModifierStarted(
													IModifier<IEntity> arg0,
													IEntity arg1) {
											}
										}));

							}
						});
						dialog.setIsShowMask(false);
						dialog.setIfCreateNewScene(false, mScene);
						DialogQueue.enqueue(dialog);
					}

				});
			}
		}
		
		
		ArrayList<EquippedThumbnails>[] mBackPackEquipsArrayLists = ((EquipTabHostAdapter) mBackpacktabHost.getTabHostAdapter()).getEquippedThumbnails();
		for (int i = 0; i < 4; i++) {
			ArrayList<EquippedThumbnails> tempArrayList = mBackPackEquipsArrayLists[i];
			for (int j = 0; j < tempArrayList.size(); j++) {

				final EquippedThumbnails et = tempArrayList.get(j);
				final Equip equip = et.getEquip();
				if (getIfEquipShouldShow(equip)) {
					AndLog.d("Backpack", "EquipName:" + equip.getName());
					et.setListener(new EquippedThumbnails.EquippedThumbnailsListener() {
										@Override
										public void onClickedEquippedThumbnails() {

											AndLog.d("Backpack",
													"click listener, isCanClickCard="
															+ isCanClickCard);

											if (isCanClickCard) {
												isCanClickCard = false;
												mEquip = et.getEquip();

												if (mEquip.getUserId() == mUserID
														&& mEquip.getUserId() != 10000) {
													if (mListener != null)
														mListener.onPreviewClicked(et.getEquip());

												} else {
													if (mListener != null)
														mListener.onPreviewClicked(et.getEquip());
													// In avatar mode the card areas are disabled during
													// the preview; confirm or return re-enables them.
													if(mIsShowInAvatarInfoScene){
														setAvatarCardTouchAreaEnable(false);
													}
													registerEntityModifier(new MoveYModifier(
																	0.2f,
																	0.0f,
																	moveY,
																	new IEntityModifier.IEntityModifierListener() {
																		@Override
																		public void onModifierFinished(
																				IModifier<IEntity> arg0,
																				IEntity arg1) {
																			confirmButton.setVisible(true);
																			registerTouchArea(confirmButton);
																			returnButton.setVisible(true);
																			registerTouchArea(returnButton);
																		}

																		@Override
																		public void onModifierStarted(
																				IModifier<IEntity> arg0,
																				IEntity arg1) {
																		}
																	}));
												}

											}
										}
									});
				}

			}

		}
	}
	
	/**
	 * @return the current tab index
	 */
	public int getCurrentTabIndex() {
		// Index of the bag host's selected tab, even while the store host is the one showing.
		return mBackpacktabHost.getCurrentIndex();
	}

	/*
	 * 关闭背包窗口,把窗口移回默认位置
	 */
	public void dismiss()
	{
		// The card areas are disabled even when the panel is already hidden; the rest runs only
		// while isShowing is true.
		AndLog.d("Backpack", "关闭 isShowing="+isShowing);
		setAvatarCardTouchAreaEnable(false);
		if (!isShowing){
			AndLog.d("Backpack", "nothing to do when its invisible");
		}else {
			isShowing = false;
			isCanClickCard = true;
			// Slides down by moveY in 0.2 s. When the slide ends, the hosts are released, the
			// buttons are hidden, the panel is unregistered from mScene and the mask is removed.
			// The detach is posted to the update thread rather than run inside the modifier
			// callback.
			registerEntityModifier(new MoveYModifier(0.2f,0.0f,moveY,
					new IEntityModifier.IEntityModifierListener(){
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) 
							{
								releaseEquipLists();
								confirmButton.setVisible(false);
								unRegisterTouchArea(confirmButton);
								returnButton.setVisible(false);
								unRegisterTouchArea(returnButton);
								mScene.unregisterTouchArea(Backpack.this);
								UiTools.showInvisibleMaskOnCurrentScene(false);
								GameContext.getEngine().runOnUpdateThread(new Runnable()
								{
									@Override
									public void run()
									{
										Backpack.this.detachSelf();
									}
								});
							}
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) 
							{
							}
					}));
			// The listener hears of the dismissal right away, before the slide-out finishes.
			if (mListener != null) {
				mListener.onDismissed();
			}
		}
	}

	/**
	 * Close plays a sound, dismisses the panel and then re-shows the guide system.
	 */
	private void createCloseButton() 
	{
		closeButton = new AnimButton(55.0f, 54.0f)
		{
			@Override
			protected void onClick(AndButton3 andButton3) 
			{
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				dismiss();
				GuideSystem.getInstance().show();
			}
		};
		closeButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		closeButton.setPosition(735.0f, 250.0f);
		registerTouchArea(closeButton);
		attachChild(closeButton);
	}
	
	/**
	 * Confirm's meaning depends on mBagAndStore's flag. In bag mode it reports mEquip, re-sorts,
	 * fires avatar_update and checks quests. In store mode it checks gold against the try-on
	 * price, then buys and reports the bought equip. Either way the panel slides back up and the
	 * buttons are removed when the slide ends.
	 */
	private void createOKButton() 
	{
		confirmButton = new SplashAnimButton(89.0f,87.0f) {
			@Override
			protected void onClick(AndButton3 andButton)
			{
				isCanClickCard = true;
				if((Boolean)mBagAndStore.getUserData())
				{
					if (mListener != null) 
					{
						mListener.onOkClicked(mEquip);				
						
						// Drops the guidance bubble created by initClickOKToWearEquip once a bag
						// confirm has happened.
						if(sureToWear!=null){
							sureToWear.detachSelf();
							sureToWear = null;
						}
						
						AndLog.d("Backpack", "AvatarId:"+mUserID);
						sortBagEquips(mBackpacktabHost.getCurrentIndex());
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_update,mUserID);
						if(mUserID != GameContext.getUser().getID())
						{
							// Quest key "1" is used when mUserID differs from the user's own id;
							// keys "8" and "20" are used when they match.
							QuestManager.getInstance().checkQuests(new String[]{"1",""+ mEquip .getID()});
						}
						else
						{
							QuestManager.getInstance().checkQuests(new String[]{"8",""+ mEquip .getID()});
							QuestManager.getInstance().checkQuests(new String[]{"20", ""+GameContext.getUser().getAvatarFigure().getAtkScore()});
						}

						
						
						if(mIsShowInAvatarInfoScene){
							setAvatarCardTouchAreaEnable(true);
						}
					}
				}else 
				{
					if(mTryOnListener!=null){
						
						// With too little gold it cancels like the return button, plays an error
						// sound and offers the quick-buy dialog. The early return skips the slide
						// below, because returnButtonClicked starts its own.
						if(GameResourceProxy.getInstance()
								.getGameResource(GameResourceType.gold) < mTryOnEquip.getPrize()) {
							GameContext.toast("金币不足");
							returnButtonClicked();
							MyMusicManager.getInstance().play(MyMusicManager.ERROR_HINT);
							QuickBuyResourceDialog dialog = GameContext.getGoldQuickBuyDialog();
							if( dialog != null ){
								dialog.showInPack(mScene,true);
							}
							return;
						}
						
						
						// buyEquip's return value replaces mTryOnEquip, and that result is what
						// the try-on listener receives.
						mTryOnEquip = GameContext.mLrsgProcedure.buyEquip(mTryOnEquip,mScene, null);
						mTryOnListener.onOkClicked(mTryOnEquip);	
						GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_update,mUserID);
						
					}
				}
				
				GuideSystem.getInstance().show();
				
				// After sliding from moveY back to 0, quest "20" is checked again. Then quest "1"
				// or "8" is checked with the string id of mTryOnEquip in store mode, or of mEquip
				// in bag mode.
				Backpack.this.registerEntityModifier(new MoveYModifier(0.2f,
						moveY, 0.0f, new IEntityModifier.IEntityModifierListener() 
				{
					@Override
					public void onModifierFinished(IModifier<IEntity> hright, IEntity element) 
					{
						deleteChangeButton();
						
						QuestManager.getInstance().checkQuests(new String[]{"20", ""+GameContext.getUser().getAvatarFigure().getAtkScore()});
						if(!(Boolean)mBagAndStore.getUserData())
						{
							if(mTryOnEquip != null)
							{
								if(mUserID != GameContext.getUser().getID())
								{
									QuestManager.getInstance().checkQuests(new String[]{"1",mTryOnEquip.getStringID()});
								}
								else
								{
									QuestManager.getInstance().checkQuests(new String[]{"8",mTryOnEquip.getStringID()});
								}
							}
						}else if(mEquip != null)
						{
							if(mUserID != GameContext.getUser().getID())
							{
								QuestManager.getInstance().checkQuests(new String[]{"1",mEquip.getStringID()});
							}
							else
							{
								QuestManager.getInstance().checkQuests(new String[]{"8",mEquip.getStringID()});
							}
						}
					}
					@Override
					public void onModifierStarted(IModifier<IEntity> flip, IEntity element) 
					{
					}
				}));
			}
		};
		confirmButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_ok.png")));
		// Confirm sits at (250, 143) and return at (20, 143), above the background that starts at
		// y 244.
		confirmButton.setPosition(250.0f, 137.0f+6);
		attachChild(confirmButton);	
		// Starts hidden and unregistered; a thumbnail click shows and registers it only after the
		// slide-down.
		confirmButton.setVisible(false);
		
		EffectManager.getInstance().addEffect(confirmButton);
	}
	
	/*
	 * 除掉更换确定按钮
	 */
	private void deleteChangeButton() 
	{
		// Hides and unregisters both buttons, so a hidden button no longer takes touches.
		returnButton.setVisible(false);
		confirmButton.setVisible(false);
		unRegisterTouchArea(returnButton);
		unRegisterTouchArea(confirmButton);
	}

	
	private void createReturButton() {
		// Return reopens the click gate and then cancels the preview.
		returnButton = new AnimButton(89.0f,87.0f) {
			@Override
			protected void onClick(AndButton3 andButton)
			{
				isCanClickCard = true;
				returnButtonClicked();
			}
		};
		returnButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_cancel.png")));
		returnButton.setPosition(20.0f, 137.0f+6);
		attachChild(returnButton);
		returnButton.setVisible(false);
	}
	
	/**
	 * Cancels a preview. In store mode the try-on listener is told; in bag mode the main listener
	 * is told and the card areas come back in avatar mode. The panel then slides from moveY back
	 * to 0 before the buttons are removed.
	 */
	private void returnButtonClicked() {
		MyMusicManager.getInstance().play(MyMusicManager.GIVE_UP_CHANGE_WEARING);
		AndLog.d("Backpack", "取消了换装");
		if(!(Boolean)mBagAndStore.getUserData())
		{
			if (mTryOnListener != null) {
				mTryOnListener.onReturnClicked();
			}
		}
		else
		{
			if (mListener != null) {
				mListener.onReturnClicked();
			}
			if(mIsShowInAvatarInfoScene){
				setAvatarCardTouchAreaEnable(true);
			}
		}
		
		registerEntityModifier(new MoveYModifier(0.2f,
				moveY, 0.0f, new IEntityModifier.IEntityModifierListener()
		{
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) 
			{
				deleteChangeButton();
			}
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) 
			{
				
			}
		}));
	}

	
	
	private void createDirectionButtons() 
	{
		//产生左按钮
		TextureRegion texturergion = GameContext.getResourceFacade().getTextureRegion("jm_arrow.png");
		// The region is flipped before the left arrow's sprites are made from it, so the left
		// arrow faces the other way from the right one.
		texturergion.setFlippedHorizontal(true);
		// Left arrow uses mDirectionInfo row 0: a 42x58 button at (7, 359).
		mDirectionButtons[0] =  new AnimButton(mDirectionInfo[0][2],mDirectionInfo[0][3]) {

			@Override
			protected void onClick(AndButton3 andButton) 
			{
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				AndLog.d("Backpack", "左按键");
				directionButtonClick(0);
			}
		};
		mDirectionButtons[0].setNormalBg(new Sprite(0, 0, texturergion));
		mDirectionButtons[0].setContent(new Sprite(0,0, texturergion));
		mDirectionButtons[0].setPosition(mDirectionInfo[0][0],mDirectionInfo[0][1]);
		registerTouchArea(mDirectionButtons[0]);
		attachChild(mDirectionButtons[0]);
	
	    //产生右按钮
		mDirectionButtons[1] =  new AnimButton(mDirectionInfo[1][2],mDirectionInfo[1][3]) {

			@Override
			protected void onClick(AndButton3 andButton)
			{
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				AndLog.d("Backpack", "右按键");
				directionButtonClick(1);
			}
		};
		mDirectionButtons[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));
		mDirectionButtons[1].setContent(new Sprite(0,0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));
		mDirectionButtons[1].setPosition(mDirectionInfo[1][0],mDirectionInfo[1][1]);
		registerTouchArea(mDirectionButtons[1]);
		attachChild(mDirectionButtons[1]);
		// Registers the bag host that createTabHost assigned earlier in the constructor.
		registerTouchArea(mBackpacktabHost);
	}
	
	/**
	 * Builds the bag/store toggle. Its user data is the mode flag: true shows the bag host with
	 * the go-to-store icon, and false shows the store host with the open-bag icon.
	 */
	private void createBagAndStoreButton() 
	{
		mOpenBag = new Sprite(0.0f, 0.0f, mResource.getTextureRegion("tb049.png"));//包裹打开后的icon
		mGoStore = new Sprite(0.0f, 0.0f, mResource.getTextureRegion("tb050.png"));//去商店的icon
		
		mBagIcon = new Sprite(0.0f, 0.0f, mResource.getTextureRegion("bag.png"));//包裹icon
		mStoreIcon = new Sprite(0.0f, 0.0f, mResource.getTextureRegion("store.png"));//商店icon
		mStoreIcon.setVisible(false);
		attachChild(mBagIcon);                     
		mBagIcon.setPosition(23, 252);
		
		attachChild(mStoreIcon);                    
		mStoreIcon.setPosition(23, 252);
		
		
		Sprite back = new Sprite(0.0f, 0.0f,
				mResource.getTextureRegion("tb050.png"));//半透明背景图
		mBagAndStore = new AnimButton(back.getWidth(), back.getHeight())
		{
			@Override
			protected void onClick(AndButton3 andButton)
			{
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Below level 12 the toggle only shows a toast and the mode stays as it is.
				if(GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level)<12)
				{
					GameContext.toast("此功能需要12级才可开启。");
				}
				else if ((Boolean)mBagAndStore.getUserData()) 
				{
					// Switching to the store: the store host replaces the bag host as child and
					// touch area and selects the bag's tab index, so the weapon tab 2 opens store
					// tab 2.
					mBagAndStore.setContent(mOpenBag);
                    
					mBackpacktabHost.setVisible(false);
					mStoreTabhost.setVisible(true);
					
					Backpack.this.unRegisterTouchArea(mBackpacktabHost);
					Backpack.this.registerTouchArea(mStoreTabhost);
					
					mBackpacktabHost.detachSelf();
					mStoreTabhost.detachSelf();
					Backpack.this.attachChild(mStoreTabhost);
				
					mStoreTabhost.setSelected(mBackpacktabHost.getCurrentIndex());
					sortBagEquips(mBackpacktabHost.getCurrentIndex());
					
					mBagAndStore.setUserData(false);
					
					
					mBagIcon.setVisible(false);
					mStoreIcon.setVisible(true);
					
					if(mIsShowInAvatarInfoScene){
						setAvatarCardTouchAreaEnable(false);
					}
					
				} 
				else
				{
					// Switching back to the bag mirrors the store switch and carries the store's
					// tab index back to the bag host.
					mBagAndStore.setContent(mGoStore);
					
					mStoreTabhost.setVisible(false);
					mBackpacktabHost.setVisible(true);
					
					Backpack.this.unRegisterTouchArea(mStoreTabhost);
					Backpack.this.registerTouchArea(mBackpacktabHost);
					
					mBackpacktabHost.detachSelf();
					mStoreTabhost.detachSelf();
					Backpack.this.attachChild(mBackpacktabHost);
	
					mBackpacktabHost.setSelected(mStoreTabhost.getCurrentIndex());
					mBagAndStore.setUserData(true);
					
					mBagIcon.setVisible(true);
					mStoreIcon.setVisible(false);
					
					if(mIsShowInAvatarInfoScene){
						setAvatarCardTouchAreaEnable(true);
					}
				}
			}
		};
		// Initial mode is bag; initThumbnailList restores this mode on every show.
		mBagAndStore.setUserData(true);
		mBagAndStore.setNormalBg(back);
		mBagAndStore.setContent(mGoStore);
		mBagAndStore.setPosition(mBagAndStorePosition[0],mBagAndStorePosition[1]);
		
		registerTouchArea(mBagAndStore);
		attachChild(mBagAndStore);
	}
	
	/**
	 * the info of the thumnails of equipment change
	 * like judging the equipment index 
	 * @param tabIndex---index of the back pack tab
	 */
	private void sortBagEquips(int tabIndex)
	{
		// Sorts the live list first, then rebuilds the adapters so the list view picks up the new
		// order.
		sortEquips(mBackpackEquips[tabIndex], 0);
		refeshBagTabHost(tabIndex);
	}

	/**
	 *  the info of the thumnails of equipment change
	 * @param index
	 */
	private void refeshBagTabHost(int index)
	{
		refeshTabHost(true, index, mBackpackEquips, mBackpacktabHost);
	}
	

	/**
	 * tabHost adjust
	 * @param isBackpackOrStore---ture:back pack false:store
	 * @param index
	 * @param equips
	 * @param tabHost
	 */
	private void refeshTabHost(boolean isBackpackOrStore,final int index,final ArrayList<EquippedThumbnails>[] equips, final AndTabHost tabHost)
	{
		// Builds one EquipListViewAdapter per tab, pairing list i with types[i]; both branches
		// install them the same way. The relayout of the requested tab is posted to the engine
		// runnable dispatcher, so it runs after the new adapters are in place.
		EquipListViewAdapter[] listAdapter = new EquipListViewAdapter[4];
		byte[] types = new byte[] {4, 3, 6, 7};
		// equips must hold at most four lists, the length of listAdapter and types.
		for (int i = 0; i < equips.length; i++) 
		{
			listAdapter[i] = new EquipListViewAdapter(equips[i],types[i]);
		}
		if (isBackpackOrStore) 
		{
			((EquipTabHostAdapter)tabHost.getTabHostAdapter()).setListViewAdapter(listAdapter);
		}
		else 
		{
			((EquipTabHostAdapter)tabHost.getTabHostAdapter()).setListViewAdapter(listAdapter);
		}
		GameContext.getEngineRunnableDispatcher().post(new Runnable(){
			@Override
			public void run() {
				((AndListView)tabHost.getTabHostAdapter().getContent(index)).reLayout();
			}
		});
	}
	
	/**
	 * 默认是帽子列表
	 * @param equips
	 * @param start
	 */
	private void sortEquips(ArrayList<EquippedThumbnails> equips, int start) 
	{
		// Moves the first thumbnail owned by mUserID to slot 0, then bubble-sorts from start in
		// descending rank. Higher rarity comes first, then the higher major value computed as
		// initial + (level - 1) × increase. Next, owner 10000 comes before other owners, and
		// otherwise the higher id comes first. For example, initial 10, increase 3 and level 4
		// give a major value of 19.
		EquippedThumbnails tempET;
		EquippedThumbnails formerET = null;
		EquippedThumbnails latterET = null;
		
		int i,j;
		
		int userEquipIndex = 0;
		
		for (i = 0; i < equips.size(); i++)
		{
			// Finding an owned item sets start to 1, so the sort leaves slot 0 alone; otherwise
			// the caller's start is used unchanged.
			if (equips.get(i).getEquip().getUserId() == mUserID) 
			{
				userEquipIndex = i;
				latterET = equips.get(i);
				start = 1;
				break;
			}
		}
		//交换
		if (userEquipIndex != 0) 
		{
			formerET = equips.get(0);
			tempET = formerET;
			equips.set(0, latterET);
			equips.set(userEquipIndex, tempET);
		}
		
		
		
		// Each outer pass sinks the lowest-ranked remaining item to the end of the list; lists
		// with fewer than two items after start skip the loop.
		for (i = 1; i <= equips.size() - start - 1; i++)
		{
			for (j = start; j < equips.size() - i; j++) 
			{
				formerET = equips.get(j);
				latterET = equips.get(j + 1);
				Equip former = formerET.getEquip();
				Equip latter = latterET.getEquip();
				if (former.getRare() < latter.getRare()) 
				{
					tempET = formerET;
					equips.set(j, latterET);
					equips.set(j + 1, tempET);
				} 
				else if (former.getRare() == latter.getRare()) 
				{
					int mFormerMajorProperty = former.getMajorInial()+
					(former.getLevel() - 1)*former.getMajorIncrease();
					
					int mLatterMajorProperty =latter.getMajorInial()+ 
					(latter.getLevel() - 1)*latter.getMajorIncrease();
					if( mFormerMajorProperty < mLatterMajorProperty )
					{
						
						tempET = formerET;
						equips.set(j, latterET);
						equips.set(j + 1, tempET);
					}
					else if(mFormerMajorProperty == mLatterMajorProperty){
						// An item not owned by 10000 is moved behind one that is.
						if(former.getUserId() != 10000 && latter.getUserId() == 10000){
							tempET = formerET;
							equips.set(j, latterET);
							equips.set(j + 1, tempET);
						}else if((former.getUserId() != 10000 && latter.getUserId() != 10000) || (former.getUserId() == 10000 && latter.getUserId() == 10000)){
							if(former.getID() < latter.getID()){
								tempET = formerET;
								equips.set(j, latterET);
								equips.set(j + 1, tempET);
							}
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Main listener for bag previews, confirm, return and dismissal; each call site checks it for
	 * null.
	 */
	private BackpackListener mListener = null;
	
	public interface BackpackListener 
	{
		void onDismissed();
		void onOkClicked(Equip equip);
		void onReturnClicked();
		void onPreviewClicked(Equip equip);
	}
	
	public void setListener(BackpackListener l) 
	{
		mListener = l;
	}
	
	/**
	 * Listener for the store try-on flow; it gets preview, confirm and return calls, while
	 * onDismissed goes only to mListener.
	 */
	private BackpackListener mTryOnListener = null;
	
	public void setTryOnListener(BackpackListener l)
	{
		mTryOnListener = l;
	}
	
	
	//0表示左,1表示右
	public void directionButtonClick(int direction)
	{
		// Scrolls the visible host's current list: direction 0 scrolls by +140, 1 by -140, and any
		// other value does nothing.
		if(mBackpacktabHost.isVisible()){
			//得到Listview;
			mAndListView = ((EquipTabHostAdapter)mBackpacktabHost.getTabHostAdapter())
			.getListViewByIndex(mBackpacktabHost.getCurrentIndex());
		}else 
		{
			//得到Listview;
			mAndListView = ((EquipTabHostAdapter)mStoreTabhost.getTabHostAdapter())
			.getListViewByIndex(mStoreTabhost.getCurrentIndex());
		}
		if(mAndListView != null)
		{
			switch (direction) 
			{
				case 0:
					mAndListView.scrollBy(140);
					break;
				case 1:
					mAndListView.scrollBy(-140);
					break;
			}
		}
		
	}
	
	
	public AndviewContainer sureToWear = null;
	
	/**
	 * Builds the guidance bubble once and re-attaches it as a child of the confirm button, just to
	 * the right of the button's width.
	 */
	private void initClickOKToWearEquip(TouchRect touchRect,float width,float height,String content){
		
		if(sureToWear == null){
			sureToWear = UiTools.createGuidanceBackGroundContent(128f, 45f, (byte) 5, content);
		}
		if(sureToWear != null){
			confirmButton.detachChild(sureToWear);
			sureToWear.detachSelf();
			sureToWear.setPosition(confirmButton.getWidth(),0f);
			confirmButton.attachChild(sureToWear);
		}
	}
	
	
	/**
	 * Handles four events: not-enough resources hides the panel, refresh_equip_card removes and
	 * re-sorts, get_new_equip adds a thumbnail, and close_backpack dismisses.
	 */
	@Override
	public void onEvent(GameEvent event, Object... param) {
		if( event == GameEvent.food_army_gold_not_enough)
		{
			// Acts only when the panel's scene is GameContext's current scene, so a panel left on
			// another scene is untouched.
			if(GameContext.mScene != null && mScene != null && GameContext.mScene == mScene){
				
				
				// Slides out and detaches like dismiss(), but the tab hosts stay attached and the
				// card areas are left as they are.
				isCanClickCard = true;
				isShowing = false;
				registerEntityModifier(new MoveYModifier(0.2f,0.0f,moveY,
						new IEntityModifier.IEntityModifierListener(){
								@Override
								public void onModifierStarted(IModifier< IEntity > e, IEntity i) 
								{
								}     
									
								@Override
								public void onModifierFinished(IModifier< IEntity > e, IEntity i) 
								{
									confirmButton.setVisible(false);
									unRegisterTouchArea(confirmButton);
									returnButton.setVisible(false);
									unRegisterTouchArea(returnButton);
									mScene.unregisterTouchArea(Backpack.this);
									GameContext.getEngine().runOnUpdateThread(new Runnable()
									{
										@Override
										public void run()
										{
											Backpack.this.detachSelf();
										}
									});
									UiTools.showInvisibleMaskOnCurrentScene(false);							
								}
						}));
				if(mListener != null ){
					mListener.onDismissed();
				}
			}
			
		}
		if( event == GameEvent.refresh_equip_card){
			AndLog.d("Backpack", "backpack_refresh_equip_card");
			// Parameters read here: [0] an Integer equip id, [1] the Equip, [2] a Boolean delete
			// flag, [3] an Integer; a value of -2 in [3] skips the refresh.
			if(((Integer)param[3]).intValue() == -2){
				return;
			}
			// An equip whose position is not one of the four tabs falls back to tab 0, so the head
			// list is re-sorted.
			int tabIndex = 0;
			Equip equip = (Equip) param[1];
			if(equip.getPosition() == AvatarFigure.Position.head){
				tabIndex = 0;
			}else if(equip.getPosition() == AvatarFigure.Position.body){
				tabIndex = 1;
			}else if(equip.getPosition() == AvatarFigure.Position.weapon){
				tabIndex = 2;
			}else if(equip.getPosition() == AvatarFigure.Position.horse){
				tabIndex = 3;
			}
			int equipID = ((Integer) param[0]).intValue();
			boolean shuldDelete = ((Boolean)param[2]).booleanValue();
			// Removes only the first thumbnail whose id matches.
			if(shuldDelete){
				for(int i=0; i<mBackpackEquips[tabIndex].size(); i++){
					if(mBackpackEquips[tabIndex].get(i).getEquip().getID() == equipID){
						mBackpackEquips[tabIndex].remove(i);
						break;
					}
				}
			}			
			sortBagEquips(tabIndex);
			
		}else if( event == GameEvent.get_new_equip ){
			// Ignored unless the equipment list is flagged as being in the backpack, which show()
			// sets.
			if(!GameContext.getIsEquipListInBackpack()){
				return;
			}
			Equip equip = (Equip) param[0];
			int tabIndex = 0;
			if(equip.getPosition() == AvatarFigure.Position.head){
				tabIndex = 0;
			}else if(equip.getPosition() == AvatarFigure.Position.body){
				tabIndex = 1;
			}else if(equip.getPosition() == AvatarFigure.Position.weapon){
				tabIndex = 2;
			}else if(equip.getPosition() == AvatarFigure.Position.horse){
				tabIndex = 3;
			}else {
				// An unknown position is dropped here, whereas refresh_equip_card falls back to
				// tab 0.
				return;
			}
			final EquippedThumbnails equippedThumbnails = new EquippedThumbnails(equip);
			equippedThumbnails.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
			{
				@Override
				public void onClickedEquippedThumbnails() 
				{
					// Unlike the initEquips listeners, this one does not check or clear
					// isCanClickCard.
					mEquip = equippedThumbnails.getEquip();
					
					// Any owner other than 10000 only previews; owner 10000 previews and slides
					// the panel down to show confirm and return.
					if(mEquip.getUserId() != 10000)
					{
						if(mListener != null)
							mListener.onPreviewClicked(equippedThumbnails.getEquip());
					}
					else
					{
						if(mListener != null)
							mListener.onPreviewClicked(equippedThumbnails.getEquip());
						
						if(mIsShowInAvatarInfoScene){
							setAvatarCardTouchAreaEnable(false);
						}
						
						registerEntityModifier(new MoveYModifier(0.2f,0.0f,moveY,new IEntityModifier.IEntityModifierListener(){
											@Override
											public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) 
											{
												confirmButton.setVisible(true);
												registerTouchArea(confirmButton);
												returnButton.setVisible(true);
												registerTouchArea(returnButton);
											}
											@Override
											public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) 
											{
											}
										}));
					}
				}
			});
			mBackpackEquips[tabIndex].add(equippedThumbnails);
			sortBagEquips(tabIndex);
		}
		if( event == GameEvent.close_backpack ){
			dismiss();
		}
	}
	
	/**
	 * Re-sorts only the current tab, so the new user's item moves to the front there; other tabs
	 * keep their order until they are re-sorted.
	 */
	public void setCurrentBackpackUser(int userID){
		mUserID = userID;
		sortBagEquips(mBackpacktabHost.getCurrentIndex());
	}
	
	/**
	 * Rebuilds the bag lists for one user: every thumbnail whose owner is not 10000 is removed,
	 * that user's equips from the database are added by type, and all four tabs are re-sorted.
	 */
	public void refreshEquipsByUser( int userID ){
		mUserID = userID;
		final ArrayList<Equip> equips= GameContext.getEquipDatabase().getEquipByUserID(userID);
		
		for( int i=0; i<mBackpackEquips.length; i++ ){
			for( int j=0; j<mBackpackEquips[i].size(); j++){
				EquippedThumbnails equippedThumbnails = mBackpackEquips[i].get(j);
				Equip equip = equippedThumbnails.getEquip();
				if( equip.getUserId() != 10000 ){
					mBackpackEquips[i].remove(j);
					// Steps back after a removal so the element shifted into slot j is checked as
					// well.
					j--;
				}
			}
		}
		
		for( int i=0; i<equips.size(); i++ ){
			Equip equip = equips.get(i);
			
			int tabIndex = -1;
			// Maps type to tab as 0→0, 1→1, 2→3, 3→2; any other type gets no thumbnail.
			switch (equip.getType()) {
				case 0:
					tabIndex = 0;
					break;
				case 1:
					tabIndex = 1;
					break;
				case 2:
					tabIndex = 3;
					break;
				case 3:
					tabIndex = 2;
					break;
			}
			
			if( tabIndex != -1 ){
				final EquippedThumbnails equippedThumbnails = new EquippedThumbnails(equip);
				equippedThumbnails.setListener(new EquippedThumbnails.EquippedThumbnailsListener()
				{
					@Override
					public void onClickedEquippedThumbnails() 
					{
						mEquip = equippedThumbnails.getEquip();
						
						if(mEquip.getUserId() != 10000)
						{
							if(mListener != null)
								mListener.onPreviewClicked(equippedThumbnails.getEquip());
						}
						else
						{
							if(mListener != null)
								mListener.onPreviewClicked(equippedThumbnails.getEquip());
							
							registerEntityModifier(new MoveYModifier(0.2f,0.0f,moveY,new IEntityModifier.IEntityModifierListener(){
												@Override
												public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) 
												{
													confirmButton.setVisible(true);
													registerTouchArea(confirmButton);
													returnButton.setVisible(true);
													registerTouchArea(returnButton);
												}
												@Override
												public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) 
												{
												}
											}));
						}
					}
				});
				mBackpackEquips[tabIndex].add(equippedThumbnails);
			}
		}
		
		
		// Each sort also rebuilds the adapters and posts a relayout for that tab.
		for( int i=0; i<mBackpackEquips.length; i++ ){
			sortBagEquips(i);
		}
		
	}


	/**
	 * True from show() until dismiss() or the not-enough event clears it.
	 */
	public boolean isShowing() {
		return isShowing;
	}
	
	
}
