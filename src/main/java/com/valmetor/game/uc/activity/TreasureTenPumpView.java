/*
 * Shows the result of a ten-draw treasure hunt as a full 800 by 480 overlay, credits the gold,
 * money and equipment among the ten awards while building their cards, and lets the player draw
 * ten again or close the overlay. The constructor builds the mask, status text, ten card backs,
 * buttons and titles, then starts the first animation, whose end chains into startAnimation02.
 * That method flips each back into its award card and, after the tenth, shows the finished title
 * and enables the buttons. Drawing again goes through showCostDialog, getTenEquip and the server
 * reply into refreshNewEquips, which replaces mAwardCards and reruns startAnimation02; the
 * emptyCard and mAwardCards arrays are shared by slot index throughout.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyCard;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.MoveByModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

public class TreasureTenPumpView extends AndviewContainer{
	private static final String TAG ="TreasureTenPumpView";
	private Scene mParentScene;
	private ChangeableText mChangeableText;
	private ArrayList<String[]> mAwards; 	//用于显示内容
	
	/**
	 * One card back per award slot; the entry and flip animations run on these, and each is hidden
	 * once its award view is attached.
	 */
	private Sprite[]  emptyCard = new Sprite[10];
	/**
	 * Award view per slot, built together with the card backs but attached only when its flip
	 * reaches the edge-on point; refreshNewEquips replaces the whole array.
	 */
	private AndviewContainer[] mAwardCards = new AndviewContainer[10];
	/**
	 * Index 0 draws ten again and index 1 closes the overlay; both stay hidden and out of touch
	 * handling until the last card has settled.
	 */
	private AnimButton[] mButtons = new AnimButton[2];
	/**
	 * Two dots beside the in-progress title that blink in turn while cards are being revealed.
	 */
	private Sprite[]	mJingXingZhongPoints = new Sprite[2];
	private ResourceFacade mResourceFacade;
	/**
	 * The first is the in-progress title and the second the finished title; the code shows only
	 * one of them at a time.
	 */
	private Sprite 		mTitleSprite01,mTitleSprite02;
	private boolean 	isDoingGet; //当前是否已经在刷新抽盘
	/**
	 * Whole-view button with an empty click handler that stays registered for touch; whenever the
	 * buttons are restored they are registered before it.
	 */
	private AndButton3	backgroundAndButton3;
	
	private static final float HEIGHT = 480;  //相对屏幕
	private static final float WIDTH = 800; 
	/**
	 * Upper bounds of the three hunt-count tiers that getArgs uses to pick the next tier award and
	 * the number of hunts left to reach it.
	 */
	private static final int TREASURE_HUNT_TIMES_LEVEL1 = 30;
	private static final int TREASURE_HUNT_TIMES_LEVEL2 = 100;
	private static final int TREASURE_HUNT_TIMES_LEVEL3 = 200;
	
	/**
	 * Amount checked against the player's money before another ten-draw is requested.
	 */
	private int mMoneyCost;
	/**
	 * The awards list must hold at least ten rows, since slots 0 to 9 each read one, and building
	 * the cards credits those awards to the player.
	 */
	public TreasureTenPumpView(ArrayList<String[]> awards,Scene parentScene,int moneyCost) {
		super(WIDTH, HEIGHT);
		mAwards = awards;
		mParentScene = parentScene;
		mMoneyCost = moneyCost;
		mResourceFacade = GameContext.getResourceFacade();
		// Order matters: initAwardCards needs the resource facade set above, and the animation
		// chain started last reveals the cards, titles and buttons built in between.
		initBackground();
		initAwardCards();
		initButtons();
		initText();
		startAnimation01();
	}
	
	private void initBackground() {
		// Semi-transparent black mask over the whole view, drawn below everything attached after
		// it.
		Rectangle mMaskRectangle = new Rectangle(0, 0, WIDTH, HEIGHT);
		mMaskRectangle.setColor(0, 0, 0,0.5f);
		attachChild(mMaskRectangle);
		
		AndviewContainer bg = UiTools.getWhiteGray2Rect(800, 434,1);
		bg.setPosition(0, 46);
		attachChild(bg);
		
		// args holds the hunts left until the next tier award and that award's equipment name; the
		// 10 passed alongside is the draw count shown in the message.
		String[] args = getArgs();
			
		mChangeableText = new ChangeableText(0, 0, ResourceFacade.font_brown_22,
				International.getString(R.string.treasure_hunt_dialog_content2,10,Integer.parseInt(args[0]), args[1]), 100);
		mChangeableText.setPosition(29, 395);
		attachChild(mChangeableText);
	}	

	/**
	 * Picks the tier from the player's total hunt count and returns the hunts left to its bound
	 * plus the name of that tier's award equipment. Example: 45 total hunts fall in the second
	 * tier, giving 100 - 45 = 55 with the award from getShishiAward; 250 gives 200 - 250 = -50,
	 * clamped to 0.
	 */
	private String[] getArgs(){
		int times ;
		String[] award;
		// A count exactly on a bound stays in the lower tier, so 30 gives 0 hunts left with the
		// first-tier award.
		if (GameContext.mTotalHuntTimes <= TREASURE_HUNT_TIMES_LEVEL1) {
			times = TREASURE_HUNT_TIMES_LEVEL1 - GameContext.mTotalHuntTimes;
			award = GameContext.getConfigTableFacade().treasureHuntAwardTable.getJingpinAward();
		}else if(GameContext.mTotalHuntTimes > TREASURE_HUNT_TIMES_LEVEL1 && GameContext.mTotalHuntTimes <=TREASURE_HUNT_TIMES_LEVEL2){
			times = TREASURE_HUNT_TIMES_LEVEL2 - GameContext.mTotalHuntTimes;
			award = GameContext.getConfigTableFacade().treasureHuntAwardTable.getShishiAward();
		}else {
			times = 200 - GameContext.mTotalHuntTimes;
			award = GameContext.getConfigTableFacade().treasureHuntAwardTable.getXishiAward();
		}
		if (times < 0) {
			times = 0;
		}
		// Only the first entry of the award row is used, as the id of an equipment generated here
		// just to read its name; it is not saved.
		Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(award[0], false);
		return new String[]{String.valueOf(times),mEquip.getName()};
	}
	
	/**
	 * Builds one card back and one award view per slot, applying the award as it goes: type 2 adds
	 * gold, 5 creates and stores an equipment, 8 adds money without syncing, while 9 and 10 only
	 * build a display card. Each row is read as type, id or amount, and level, where a dash means
	 * level 0.
	 */
	private void initAwardCards() {
		for(int i = 0; i< 10;i++){
			emptyCard[i] = new Sprite(0, 0, mResourceFacade.getTextureRegion("tb053.png"));
			String[] award = mAwards.get(i);
			int type = Integer.parseInt(award[0]);
			String awardId = award[1];
			int level = 0;
			if (!"-".equals(award[2])) {
				level = Integer.parseInt(award[2]);
			}
			switch (type) {
			case 2:{
				// For gold and money the id column is the amount, used both for the credit and for
				// the figures on the card.
				GameResourceProxy.getInstance().offset(GameResourceType.gold,Integer.parseInt(awardId));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
				
				QuickBuyCard mGoldCard = new QuickBuyCard(GameResourceItem.Type.gold,Integer.parseInt(awardId), (byte)1, Integer.parseInt(awardId), false);
				mAwardCards[i] = mGoldCard;
				break;
			}
			case 5:{
				Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(awardId, false);
				mEquip.setLevel(level); 
				// The equipment is saved, its state set to 1, added to the package and announced,
				// all before its card is shown.
				GameContext.getEquipDatabase().saveEquip(mEquip);
				GameContext.getEquipDatabase().setEquipState(mEquip, (byte)1);
				GameContext.getUser().getGamePackage().addEquip(mEquip);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip ,mEquip);
				mAwardCards[i] = new EquippedThumbnails(mEquip);
				break;
			}
			case 8:{
				GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money,Integer.parseInt(awardId));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
				
				QuickBuyCard mMoneyCard = new QuickBuyCard(GameResourceItem.Type.money,Integer.parseInt(awardId), (byte)2, Integer.parseInt(awardId), false);
				mAwardCards[i] = mMoneyCard;
				break;
			}
			case 9:{
				// Card sized 132 by 152; its centre 66, 76 is the pivot used by every scale
				// animation in this view.
				AndviewContainer mContainer = new AndviewContainer(132, 152); 
				Sprite mbgSprite = null;
				// Levels 1 to 4 pick the S, A, B or C background.
				switch (level) {
				case 1:
					//S
					mbgSprite =new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoS.png")); 
					break;
				case 2:
					//A
					mbgSprite =new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoA.png")); 
					
					break;
				case 3:
					//B
					mbgSprite =new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoB.png")); 
					break;
				case 4:
					//C
					mbgSprite =new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoC.png")); 
					break;
				default:
					break;
				}
				mContainer.attachChild(mbgSprite); 
				Text mText = new Text(0, 0, ResourceFacade.font_brown_18, awardId); 
				// Centres the label horizontally on the 132-wide card.
				mText.setPosition(66-mText.getWidth()/2, 100);
				mContainer.attachChild(mText);
				mAwardCards[i] = mContainer;
				break;
			}
			case 10:{
				AndviewContainer mRareContainer = new AndviewContainer(132, 152); 
				Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_rare4.png")); 
				Sprite mSoftSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb072.png")); 
				Text mRareText = new Text(0, 0, ResourceFacade.font_brown_18, awardId);
				// Centres the icon on the card and places the centred label directly below it.
				mSoftSprite.setPosition(66-mSoftSprite.getWidth()/2, 76 - mSoftSprite.getHeight()/2);
				mRareText.setPosition(66-mRareText.getWidth()/2, mSoftSprite.getY() + mSoftSprite.getHeight());
				mRareContainer.attachChild(mBgSprite);
				mRareContainer.attachChild(mSoftSprite);
				mRareContainer.attachChild(mRareText);
				mAwardCards[i] = mRareContainer;
				break;
			}
			default:
				break;
			}
			// Two rows of five: slot 3 gets x = 23.3 + 3 * 155.3 = 489.2 and y 68, slot 7 gets x =
			// 23.3 + 2 * 155.3 = 333.9 and y 226.
			float xPosition = 23.3f + (i%5)*155.3f;
			float yPosition;
			if (i < 5) {
				yPosition = 68;
			}else{  
				yPosition = 226;
			}
			emptyCard[i].setPosition(xPosition,yPosition);
			// The award view gets the same position but is not attached yet; startAnimation02
			// attaches it when the back is squeezed edge-on.
			mAwardCards[i].setPosition(xPosition, yPosition);
			attachChild(emptyCard[i]);
		}
	}
	
	private void assistantSkillLevelMaxChangeCakes(final int[] cakeNums){
		Request mRequest = RequestFactory.createRequest(CommandID.assistant_skill_max_change_cakes);
		mRequest.setStateObject(false);
		mRequest.addField(new Field((byte)10, cakeNums[0]));
		mRequest.addField(new Field((byte)11, cakeNums[1]));
		mRequest.addField(new Field((byte)12, cakeNums[2]));
		mRequest.addField(new Field((byte)13, cakeNums[3]));
		mRequest.Callback = new Request.Callback() {
			
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d(TAG, "同步蛋糕失败");
				GameContext.toast("同步蛋糕失败！");
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if(mResponse.getField(FieldType.ResponseCode).getByte() !=0){
					AndLog.d(TAG, "同步蛋糕失败！");
					GameContext.toast("同步蛋糕失败！");
				}
			}
		}	;
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			GameContext.toast("网络连接失败");
		}
	}
	
	/**
	 * Pops the card backs in one after another. Card i waits 0.1 * i seconds held fully
	 * transparent, then grows from 0 to 1.05 while fading in over 0.2 s, dips to 0.95 and settles
	 * at 1, so each pop lasts 0.45 s and card 9 finishes at 0.9 + 0.45 = 1.35 s.
	 */
	private void startAnimation01(){
		for(int i = 0; i<10;i++){
			IEntityModifier modifier = new SequenceEntityModifier(
						new AlphaModifier(0.1f * i, 0,0),		//下一个发射延迟
						new ParallelEntityModifier(
									new ScaleAtModifier(0.2f, 0,1.05f,66,76),
									new AlphaModifier(0.2f,0,1)
						),
						new ScaleAtModifier(0.15f,1.05f,0.95f,66,76),
						new ScaleAtModifier(0.1f,0.95f,1,66,76)
					);
			// Card 9 starts last and every pop lasts equally long, so its end means all backs are
			// in place and the reveal can begin.
			if (i == 9) {
				modifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
						startAnimation02();
					}
				});
			}
			emptyCard[i].registerEntityModifier(modifier);
		}
	}
	
	/**
	 * Reveals the cards one by one. Card i waits (i + 1) * 0.25 + i * 0.4 seconds, so card 0
	 * starts at 0.25 s, card 1 at 0.9 s and card 9 at 6.1 s; its back then squeezes to 0.05 wide
	 * while stretching to 1.2 tall, is swapped for the award view, and that view opens back out to
	 * full size.
	 */
	private void startAnimation02(){
		for (int i = 0; i < 10; i++) {
			// Scale starts from 0.8 rather than the back's resting 1, so the back jumps slightly
			// smaller when its turn comes.
			IEntityModifier scaleModifier = new ScaleAtModifier(0.2f, 0.8f, 0.05f, 0.8f, 1.2f, 66, 76);
			final int finalI = i;
			// Mirror of the squeeze, run on the award view so the flip looks continuous.
			final IEntityModifier settleModifier = new ScaleAtModifier(0.2f, 0.05f, 1.0f,1.2f,1f,66,76);  // 结算
			// Card 9 has the longest delay, so the end of its settle means every card is revealed;
			// only then are the finished title and buttons shown.
			if (i == 9) {
				settleModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
						mTitleSprite01.setVisible(false);
						for (int i = 0; i < 2; i++) {
							mJingXingZhongPoints[i].setVisible(false);
						}
						mTitleSprite02.setVisible(true);
						mButtons[0].setVisible(true);
						mButtons[1].setVisible(true);
						// The background is removed and registered again so that it ends up after
						// both buttons in the touch registration order, the same order
						// registerAllTouchArea keeps.
						unRegisterTouchArea(backgroundAndButton3);
						registerTouchArea(mButtons[0]);
						registerTouchArea(mButtons[1]);
						registerTouchArea(backgroundAndButton3);
					}
				});
			}
			scaleModifier.addModifierListener(new IModifier.IModifierListener<IEntity>() {
				
				@Override
				public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				}
				
				@Override
				public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
					// The swap runs through the engine dispatcher and reads mAwardCards when it
					// runs, so after refreshNewEquips it uses the replaced array.
					GameContext.getEngineRunnableDispatcher().post(new Runnable() {
						
						@Override
						public void run() {
							TreasureTenPumpView.this.attachChild(mAwardCards[finalI]);
							mAwardCards[finalI].registerEntityModifier(settleModifier);
							emptyCard[finalI].setVisible(false);
						}
					});
				}
			});
			// The zero-distance MoveByModifier only serves as a delay before the squeeze.
			IEntityModifier moveModifier = new SequenceEntityModifier(new MoveByModifier((i+1)*0.25f + i *0.4f, 0, 0),scaleModifier);
			emptyCard[i].registerEntityModifier(moveModifier);
		}
	}
	
	private void initButtons() {
		// Its click does nothing; the button covers the whole view as a touch area.
		backgroundAndButton3 = new AndButton3(WIDTH, HEIGHT){

			@Override
			protected void onClick(AndButton3 andButton3) {
			}
			
		};
		backgroundAndButton3.setPosition(0, 0);
		attachChild(backgroundAndButton3);
		registerTouchArea(backgroundAndButton3);
		mButtons[0] = new AnimButton(127, 50) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// mMoneyCost comes from the constructor; the money actually deducted on success is
				// read from PriceManager in getTenEquip.
				showCostDialog(mMoneyCost);
			}
		};	
		mButtons[0].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mButtons[0].setContent(new Text(0, 0, ResourceFacade.font_white_22, "十连抽"));
		mButtons[0].setPosition(441, 396);
		attachChild(mButtons[0]);
		// Attached now but kept hidden and out of touch handling until the reveal ends.
		mButtons[0].setVisible(false);
		
		mButtons[1] = new AnimButton(127, 50) {
			
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				// Removes the overlay from the parent scene both as a touch area and as a child;
				// setParentScene can change which scene this is.
				mParentScene.unregisterTouchArea(TreasureTenPumpView.this);
				mParentScene.detachChild(TreasureTenPumpView.this);
			}
		};
		mButtons[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mButtons[1].setContent(new Text(0, 0, ResourceFacade.font_white_22, "返回"));
		mButtons[1].setPosition(623, 396);
		attachChild(mButtons[1]);
		mButtons[1].setVisible(false);
	}
	
	
	private void initText() {
		//进行中  和 完毕
		mTitleSprite01 = new Sprite(0, 0, mResourceFacade.getTextureRegion("jinxingzhong.png"));
		mTitleSprite02 = new Sprite(0, 0, mResourceFacade.getTextureRegion("wanbi.png"));
		// The in-progress title is shifted 39 left of centre to leave room for the dots placed
		// after it, while the finished title is centred on x 400.
		mTitleSprite01.setPosition(400-mTitleSprite01.getWidth()/2 -39,3);
		mTitleSprite02.setPosition(400-mTitleSprite02.getWidth()/2 ,3);
		mTitleSprite02.setVisible(false);
		
		for(int i =0;i<2;i++){
			mJingXingZhongPoints[i] = new Sprite(0, 0, mResourceFacade.getTextureRegion("jinxingzhongPoint.png"));
			// Dots sit 10 after the title and 10 apart, vertically centred on it.
			mJingXingZhongPoints[i].setPosition(mTitleSprite01.getX() + mTitleSprite01.getWidth() +10 + i*(mJingXingZhongPoints[i].getWidth() + 10),
					mTitleSprite01.getY() + mTitleSprite01.getHeight()/2 - mJingXingZhongPoints[i].getHeight()/2);
			attachChild(mJingXingZhongPoints[i]);
		}
		// The titles are attached after the dots, so they are drawn above them.
		startJinXingZhongModifier();
		attachChild(mTitleSprite01);
		attachChild(mTitleSprite02);
	}

	/**
	 * Each dot waits (i + 1) * 0.25 s, then loops 0.25 s hidden and 0.25 s shown without end, so
	 * dot 1 blinks a quarter second behind dot 0.
	 */
	private void startJinXingZhongModifier() {
			for(int i =0;i<2;i++){		
				IEntityModifier loopModifier = new LoopEntityModifier(new SequenceEntityModifier(
						new AlphaModifier(0.25f, 0.0f, 0.0f),
						new AlphaModifier(0.25f, 1.0f, 1.0f)
						));
				IEntityModifier modifier = new SequenceEntityModifier(new MoveByModifier((i+1)*0.25f, 0, 0),loopModifier);
				mJingXingZhongPoints[i].registerEntityModifier(modifier);
			}
	}

	
	/**
	 * 花费银两弹出框
	 * 
	 * @param cost
	 */
	private void showCostDialog( final int cost) {
		isDoingGet = true;
		// With too little money only the money info panel is shown and no request is sent.
		if(GameResourceProxy.getInstance().getGameResource(GameResourceType.money) < cost) {
			GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
			mGameResourceInfo.show();
		} else {
			getTenEquip(cost);
		}
	}
	
	/**
	 * Asks the server to charge for a ten-draw. While waiting, the two buttons are out of touch
	 * handling and the loading view is up; each failure path restores both, and success hands the
	 * new awards to refreshNewEquips, which keeps the buttons unregistered until its reveal ends.
	 */
	private void getTenEquip(final int cost) {
		unregisterAllTouchArea();
		UiTools.showLoadingView(true);
		Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
		mRequest.addField(new Field((byte) 10, (byte) 37));
		mRequest.addField(new Field((byte) 11, (byte) 2));
		mRequest.addField(new Field((byte) 12, String.valueOf(1)));
		// Field 13 reports the player's money as held locally before the charge.
		mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));
		mRequest.Callback = new Request.Callback() {

			@Override
			public void onSendFailed(Transaction transaction) {
				isDoingGet = false;
				AndLog.d(TAG, "获取扭蛋信息失败Failed");
				GameContext.toast("获取扭蛋信息失败Failed");
				registerAllTouchArea();
				UiTools.showLoadingView(false);
			}

			@Override
			public void onResponseReceived(Transaction transaction) {
				Response mResponse = transaction.getResponse();
				if (mResponse.getField(FieldType.ResponseCode).getByte() == (byte) 0) {
					// This local cost shadows the parameter; the amount deducted is the price
					// PriceManager gives for argument 2, not the value checked in showCostDialog.
					int cost = PriceManager.getInstance().getTreasureHuntCost(2) ;
					// Money is deducted locally without syncing, then listeners are told, with the
					// negative amount as the first value.
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money,-1*cost);
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,-1*cost,0,0,0);
					// A ten-draw adds 10 to the running hunt count, which can move getArgs into
					// the next tier; the message is refreshed right after.
					GameContext.mTotalHuntTimes +=10;
				    GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.treasure_hunt_times_changed);
					String[] args = getArgs();
				    mChangeableText.setText(International.getString(R.string.treasure_hunt_dialog_content2, 10,Integer.parseInt(args[0]), args[1]) );
						// Every field with key 10 in the reply is one award index, looked up in
						// the award table to get its row of type, id and level.
						ArrayList<Field> mFields = mResponse.getFields((byte) 10);
						int[] awards = new int[mFields.size()];
						for(int i = 0;i<mFields.size();i++){
							awards[i] = mFields.get(i).getInt();
						}
						ArrayList<String[]> mAwards = new ArrayList<String[]>();
						for(int j = 0; j< awards.length;j++){
							AndLog.d(TAG, "Award:"+ awards[j]);
							String[] award = GameContext.getConfigTableFacade().treasureHuntAwardTable.getAward(awards[j]);
							mAwards.add(award);
						}
						isDoingGet = false;
						// refreshNewEquips reads ten rows, so the reply needs at least ten award
						// fields.
						refreshNewEquips(mAwards);
				} else {
					isDoingGet = false;
					AndLog.d(TAG, "获取副将失败Money");
					GameContext.toast("获取副将失败Money");
					registerAllTouchArea();
				}
				// The loading view is hidden on both branches, after refreshNewEquips has built
				// the new cards on success.
				UiTools.showLoadingView(false);
			}
		};

		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			isDoingGet = false;
			e.printStackTrace();
			GameContext.toast("网络连接失败");
			registerAllTouchArea();
			UiTools.showLoadingView(false);
		}
	}
	
	/**
	 * Resets the view to the in-progress state and replays the reveal with a new set of awards,
	 * crediting each one as its card is built, the same way initAwardCards does for the first set.
	 */
	public void refreshNewEquips(ArrayList<String[]> mAwards) {
		GameContext.toast("加载中");
		String[] args = getArgs();
		mChangeableText.setText(International.getString(R.string.treasure_hunt_dialog_content2, 10,Integer.parseInt(args[0]), args[1]) );
		unRegisterTouchArea(mButtons[0]);
		unRegisterTouchArea(mButtons[1]);
		for(int i =0;i<10;i++){
			final int tempI = i;
			// The old award views are detached on the update thread; each runnable reads
			// mAwardCards when it runs, so it acts on whichever array the field holds at that
			// moment.
			GameContext.getEngine().runOnUpdateThread(new Runnable() {
				
				@Override
				public void run() { 
					if (mAwardCards[tempI] != null) {
						mAwardCards[tempI].detachSelf();
					}
				}
			});
			// The backs end the previous reveal squeezed and hidden, so they are restored to full
			// size and shown before the next one.
			emptyCard[i].setScale(1.0f, 1.0f);
			emptyCard[i].setVisible(true);
		}
		this.mTitleSprite02.setVisible(false);
		this.mTitleSprite01.setVisible(true);
		for(int i = 0;i<2;i++){
			this.mJingXingZhongPoints[i].setVisible(true);
		}
		this.mButtons[0].setVisible(false);
		this.mButtons[1].setVisible(false);
		// 奖励卡片
		final AndviewContainer[] equipCards = new AndviewContainer[10];
		for (int i = 0; i < 10; i++) {
			String[] award = mAwards.get(i);
			int type = Integer.parseInt(award[0]);
			String awardId = award[1];
			int level = 0;
			if (!"-".equals(award[2])) {
				level = Integer.parseInt(award[2]);
			}
			switch (type) {
			case 2:{
				GameResourceProxy.getInstance().offset(GameResourceType.gold,Integer.parseInt(awardId));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
				
				QuickBuyCard mGoldCard = new QuickBuyCard(GameResourceItem.Type.gold,Integer.parseInt(awardId), (byte)1, Integer.parseInt(awardId), false);
				equipCards[i] = mGoldCard;
				break;
			}
			case 5:{
				Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(awardId, false);
				mEquip.setLevel(level); 
				GameContext.getEquipDatabase().saveEquip(mEquip);
				GameContext.getEquipDatabase().setEquipState(mEquip, (byte)1);
				GameContext.getUser().getGamePackage().addEquip(mEquip);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip ,mEquip);
				equipCards[i] = new EquippedThumbnails(mEquip);
				break;
			}
			case 8:{
				GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money,Integer.parseInt(awardId));
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update,0,0,0,0);
				
				QuickBuyCard mMoneyCard = new QuickBuyCard(GameResourceItem.Type.money,Integer.parseInt(awardId), (byte)2, Integer.parseInt(awardId), false);
				equipCards[i] = mMoneyCard;
				break;
			}
			case 9:{
				AndviewContainer mContainer = new AndviewContainer(132, 152); 
				Sprite mbgSprite = null;
				switch (level) {
				case 1:
					//S
					mbgSprite =new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoS.png")); 
					break;
				case 2:
					//A
					mbgSprite =new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoA.png")); 
					
					break;
				case 3:
					//B
					mbgSprite =new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoB.png")); 
					break;
				case 4:
					//C
					mbgSprite =new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoC.png")); 
					break;
				default:
					break;
				}
				mContainer.attachChild(mbgSprite); 
				Text mText = new Text(0, 0, ResourceFacade.font_brown_18, awardId); 
				mText.setPosition(66-mText.getWidth()/2, 100);
				mContainer.attachChild(mText);
				equipCards[i] = mContainer;
				break;
			}
			case 10:{
				AndviewContainer mRareContainer = new AndviewContainer(132, 152); 
				Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_rare4.png")); 
				Sprite mSoftSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb072.png")); 
				Text mRareText = new Text(0, 0, ResourceFacade.font_brown_18, awardId);
				mSoftSprite.setPosition(66-mSoftSprite.getWidth()/2, 76 - mSoftSprite.getHeight()/2);
				mRareText.setPosition(66-mRareText.getWidth()/2, mSoftSprite.getY() + mSoftSprite.getHeight());
				mRareContainer.attachChild(mBgSprite);
				mRareContainer.attachChild(mSoftSprite);
				mRareContainer.attachChild(mRareText);
				equipCards[i] = mRareContainer;
				break;
			}
			default:
				break;
			}
			float xPosition = 23.3f + (i%5)*155.3f;
			float yPosition;
			if (i < 5) {
				yPosition = 68;
			}else{  
				yPosition = 226;
			}
			// Same layout as initAwardCards: slot 7 lands at 333.9, 226.
			equipCards[i].setPosition(xPosition, yPosition);
		}
		// The swap and the restart of the reveal run through the engine dispatcher, queued after
		// the detach runnables for the old views.
		GameContext.getEngineRunnableDispatcher().post(new Runnable() {

			@Override
			public void run() {
				mAwardCards = equipCards;
				startAnimation02();
			}
		});
	}
	
	/**
	 * Only the two buttons are removed; the whole-view background stays registered.
	 */
	private void unregisterAllTouchArea(){
		unRegisterTouchArea(mButtons[0]);
		unRegisterTouchArea(mButtons[1]);
	}
	/**
	 * Unregisters the background first so that, once added back, it comes after both buttons in
	 * the registration order.
	 */
	private void registerAllTouchArea(){
		unRegisterTouchArea(backgroundAndButton3);
		registerTouchArea(mButtons[0]);
		registerTouchArea(mButtons[1]);
		registerTouchArea(backgroundAndButton3);
	}
	/**
	 * Changes which scene the back button detaches the overlay from.
	 */
	public void setParentScene(Scene parentScene) {
		mParentScene = parentScene;
	}
}
