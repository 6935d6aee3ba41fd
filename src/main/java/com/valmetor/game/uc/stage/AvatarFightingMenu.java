/*
 * Shows the fight menu that pops up over a stage or map opponent and starts a normal fight, a
 * single quick fight or a run of repeated quick fights. showMenu must run before any button is
 * pressed, because it caches the opponent and stage coordinates and the won-before flag that the
 * click handlers read. Each fight path first checks food against the opponent's cost, deducts it
 * locally and then creates a BattleTools on the map scene, the stage scene or the background
 * scene. Quick fights cost money below VIP grade 3; that charge goes to the server, and the fight
 * starts only after a success code comes back.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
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
import com.valmetor.game.uc.gameResource.QuickBuyResourceDialog;
import com.valmetor.game.uc.map.MapPlayer;
import com.valmetor.game.uc.map.fight.BattleTools;
import com.valmetor.game.uc.map.fight.GameResourceNotEnoughView;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceInfo;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.ArrayList;
import java.util.Random;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.util.modifier.IModifier;

public class AvatarFightingMenu extends AndviewContainer {
	private final String TAG = "AvatarFightingMenu";
	private ResourceFacade mResource;
	
	/**
	 * Props list with an initial capacity of 4; the same list instance is handed to every
	 * BattleTools created here.
	 */
	private ArrayList<SkillOrProp> mTakenProps = new ArrayList<SkillOrProp>(4);

	/**
	 * 快速战斗时，如果VIP等级大于等于该等级，则免费
	 */
	private static final int QUICK_FIGHT_FREE_VIP_GRADE = 3;
	
	/**开始战斗*/
	private AnimButton mBeginFightButton;	
	/**快速战斗*/
	private AnimButton mQuicklyFightButton;	
	/**圆形按钮*/
	private AnimButton mCircleButton;	
	/**
	 * Stage coordinates and fight index cached by showMenu from the current MapPlayer; the
	 * won-before lookup and the tutorial checks use them.
	 */
	private int mChapterIndex;
	private int mBattleIndex;
	private byte mDifficulty;
	private int mFightIndex;
	private MapPlayer mMapPlayer;
	private int monsterLv;
	/**
	 * Scene supplied by the constructor; the only place it is used is as the target scene of a
	 * lost quick fight started from a stage.
	 */
	private Scene mBackScene;
	/**
	 * Tutorial selector read by the start-fight handler: 1 and 2 each pick a different set of
	 * stage coordinates that raise tutorial flags, and any other value raises none.
	 */
	private int spriteIndex=0;
	
	
	
	public int getSpriteIndex() {
		return spriteIndex;
	}

	public void setSpriteIndex(int spriteIndex) {
		this.spriteIndex = spriteIndex;
	}

	private StageInfoDatabase mStageInfoDatabase = null;
	
	/**
	 * initButtons must run here, before showMenu is first called, because showMenu sets alpha on
	 * the buttons, attaches them and animates them.
	 */
	public AvatarFightingMenu(Scene backGroundScene) {
		mBackScene = backGroundScene;
		mStageInfoDatabase = GameContext.getStageInfoDatabase();
		mResource = GameContext.getResourceFacade();
		initBackGround();
		initButtons();
	}
	
	/**
	 * Builds a 433 by 289 payment panel: a text line centred at x 216, then an icon and a price
	 * number centred together below it on row 155.
	 */
	private AndviewContainer getDialogContainer(SkillOrProp skillOrProp){
		AndviewContainer container = new AndviewContainer(433f, 289f);
		
		/* 文本、图标、数字 */
		Text text = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.need_to_pay));
		String region;
		// Prize type 1 selects the tb013 icon with an orange number; any other type gets tb014
		// with a green number.
		if(skillOrProp.getPrizeType() == 1){
			region =  "tb013.png";
		}else{
			region =  "tb014.png";
		}
		Sprite sp = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion(region));
		NumberEntity.Color color = (skillOrProp.getPrizeType() == 1) ? 
				NumberEntity.Color.orange : NumberEntity.Color.green;
		NumberEntity mNumber = new NumberEntity(
				color,
				skillOrProp.getPrize(), false);

		text.setPosition(216 - text.getWidth() / 2, 80);
		// Centres the icon-plus-number pair on x 216 by shifting left by half of each width, minus
		// 8 more; the number then starts 16 px after the icon's right edge.
		sp.setPosition(216 - sp.getWidth() / 2 - mNumber.getWidth() / 2 - 8, 155);
		// Vertically centres the number on the icon's midline.
		mNumber.setPosition(sp.getX() + sp.getWidth() + 16, sp.getY() + sp.getHeight() / 2 - mNumber.getHeight() / 2);

		container.attachChild(sp);
		container.attachChild(mNumber);
		container.attachChild(text);
		
		return container;
	}
	
	/**
	 * 快速战斗Dialog内容
	 * @param moneyCost 快速战斗消耗钱数
	 */
	private AndviewContainer getQuickFightDialogContent(int moneyCost) {
		// The content area matches the 433 by 289 panel; 216 is its horizontal centre, so every
		// element below is positioned relative to it.
		AndviewContainer mContainer = new AndviewContainer(433f, 289f);
		// Below VIP grade 3 it shows the cost line with the price read from PriceManager; from
		// grade 3 up it shows a single line saying the fight is free, with the grade number
		// inserted.
		if (GameContext.mCurrentVipGrade < QUICK_FIGHT_FREE_VIP_GRADE) {
			/* 创建文本 */
			Text mText1 = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.quick_fight_cost_text1));
			NumberEntity mMoneyEntity = new NumberEntity(NumberEntity.Color.green, PriceManager.getInstance().getQuickFightCost(), false);
			Sprite mMoneySprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb047.png"));
			Text mText2 = new Text(0, 0, ResourceFacade.font_brown_24, International.getString(R.string.quick_fight_cost_text2));
			
			/*设置位置*/
			mText1.setPosition(216 - (mText1.getWidth() + mMoneyEntity.getWidth() + mMoneySprite.getWidth()) / 2, 80); 
			mMoneyEntity.setPosition(mText1.getX() + mText1.getWidth(), mText1.getY());
			// Lifts the money icon 20 px above the text row so that it lines up with the text.
			mMoneySprite.setPosition(mMoneyEntity.getX() + mMoneyEntity.getWidth(), mText1.getY() - 20);
			mText2.setPosition(216 - mText2.getWidth() / 2, 120);

			/*加入布景*/
			mContainer.attachChild(mText1);
			mContainer.attachChild(mMoneyEntity);
			mContainer.attachChild(mMoneySprite);
			mContainer.attachChild(mText2);
		}else{
			Text mText = new Text(0, 0, ResourceFacade.font_brown_24, 
					International.getString(R.string.quick_fight_free_text, GameContext.mCurrentVipGrade));
			mText.setPosition(216 - mText.getWidth() / 2, 90);
			mContainer.attachChild(mText);
		}
		return mContainer;
	}
	
	private void initBackGround() {
	}
	
	/**
	 * Caches the opponent, looks up whether this exact fight was already won, resets the buttons
	 * and plays the pop-in animation; the quick and start buttons attach only when that animation
	 * finishes.
	 */
	public void showMenu(MapPlayer mapPlayer, int monsterLv) {
		mMapPlayer = mapPlayer;
		StageBattleInfo mBattleInfo = mMapPlayer.getBattleInfo();
		mChapterIndex = mBattleInfo.getChapterIndex();
		mBattleIndex = mBattleInfo.getBattleIndex();
		mDifficulty = mMapPlayer.getFightDifficulty();
		mFightIndex = mMapPlayer.getFightIndex();
		
		// The won-before flag gates quick fighting: its click handler runs only when this flag is
		// true.
		isWin = mStageInfoDatabase.getFightIsWin(mChapterIndex, mBattleIndex, mDifficulty, mFightIndex);
		AndLog.d(TAG, "iswin:" + isWin);
		this.monsterLv = monsterLv;
		
		/*开战恢复正常*/
		mBeginFightButton.setAlpha(1.0f);
		// Quick fight is drawn at 0.7 alpha while the fight has not yet been won, so it looks
		// disabled; otherwise it is drawn fully opaque.
		if(!isWin){
			/*快速战斗半透明*/
			mQuicklyFightButton.setAlpha(0.7f);
		}else{
			/*快速战斗正常*/
			mQuicklyFightButton.setAlpha(1.0f);
		}
		
		if (!mCircleButton.hasParent()) { 
			attachChild(mCircleButton);
		}
		
		// The two action buttons are detached first so that they reappear only after the circle
		// has finished scaling in.
		if (mQuicklyFightButton.hasParent()) {
			mQuicklyFightButton.detachSelf();
		}
		
		if (mBeginFightButton.hasParent()) {
			mBeginFightButton.detachSelf();
		}
		
		/*圆形按钮放大出现特效*/
		IEntityModifier modifier1 = new SequenceEntityModifier(
				new ScaleAtModifier(0.2f, 0, 1, mCircleButton.getWidth() / 2, mCircleButton.getHeight() / 2));
		// Scales the circle from 0 to 1 about its centre over 0.2 s; on finish it attaches quick
		// fight to the circle's left edge and start fight to its right edge, both 8 px above its
		// vertical centre.
		modifier1.addModifierListener(new IModifier.IModifierListener<IEntity>() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
				
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
				if (!mQuicklyFightButton.hasParent()) {
					attachChild(mQuicklyFightButton);
				}
				
				if (!mBeginFightButton.hasParent()) {
					attachChild(mBeginFightButton);
				}
				
				mQuicklyFightButton.setPosition(mCircleButton.getX() - mQuicklyFightButton.getWidth() / 2 - 15, mCircleButton.getY() 
						+ mCircleButton.getHeight() / 2 - mQuicklyFightButton.getHeight() / 2 - 8);
				mBeginFightButton.setPosition(mCircleButton.getX()
						+ mCircleButton.getWidth() - mBeginFightButton.getWidth() / 2 + 5, mCircleButton
						.getY()
						+ mCircleButton.getHeight()
						/ 2
						- mBeginFightButton.getHeight() / 2 - 8);		
			}
		});
		mCircleButton.registerEntityModifier(modifier1);
		// Registers the whole menu with the engine's current scene so that touches reach the
		// buttons registered on this container.
		GameContext.getEngine().getScene().registerTouchArea(this);		
	}
	
	/**
	 * Builds a 90 by 90 grey tile with a shine sprite, a 4 px line directly below the shine and a
	 * green bar that overlaps the line by 1 px.
	 */
	private AndviewContainer getPropTakenBg () {
		AndviewContainer bg = UiTools.getWhiteGray3Rect(90f, 90f);
		Sprite shine = new Sprite(2f, -1f, mResource.getTextureRegion("shine.png"));
		bg.attachChild(shine);
		
		Sprite line_top = new Sprite(0, 0, 86f, 4f, mResource.getTextureRegion("whitegray3_line.png"));
		line_top.setPosition(2f, shine.getY() + shine.getHeight()); 
		bg.attachChild(line_top);
		
		AndviewContainer green = UiTools.getThreePartsAndviewContainer(86f, 20f, "green.png", "green_x.png");
		green.setPosition(2f, line_top.getY() + line_top.getHeight() - 1f);
		bg.attachChild(green);
		
		return bg;
	}
	
	//判断该场战斗是否已胜利
	private boolean isWin;
	private void initButtons() {
		/*透明圆心button*/
		mCircleButton = new AnimButton(88f, 88f) {
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				mCircleButton.detachSelf();
				mQuicklyFightButton.detachSelf();
				mBeginFightButton.detachSelf();
			}
		};
		mCircleButton.setContent(new Sprite(0, 0, mResource.getTextureRegion("fb_circle.png")));
		/*快速战斗*/	
		
		mQuicklyFightButton = new AnimButton(64, 63) {
			@Override
			protected void onClick(AndButton3 button) {
				if(isWin){
					MyMusicManager.getInstance().play(MyMusicManager.FIGHTING);
					if(mCircleButton.hasParent()){
						mCircleButton.detachSelf();
					}
					if(mQuicklyFightButton.hasParent()){
						mQuicklyFightButton.detachSelf();
					}
					if(mBeginFightButton.hasParent()){
						mBeginFightButton.detachSelf();
					}
					
					// Of the three tutorial tip containers, only containerTipMenu is also reset to
					// null; the other two are only detached.
					if(StageBattleSprite.containerTipFight != null){
						StageBattleSprite.containerTipFight.detachSelf();
					}
					
					if(StageBattleSprite.containerTipMenu != null){
						StageBattleSprite.containerTipMenu.detachSelf();
						StageBattleSprite.containerTipMenu = null;
					}
					
					if(StageBattleSprite.closeContainerTip != null){
						StageBattleSprite.closeContainerTip.detachSelf();
					}
					
					/* 粮草不足 */
					if (mMapPlayer.getAttackNeedFood() 
							> GameResourceProxy.getInstance().getGameResource(GameResourceType.food)) {
						GameResourceNotEnoughView mView = GameContext.getFoodNotEnoughView();
						if (mView != null) {
							mView.setTotalNeedResourceNum(mMapPlayer.getAttackNeedFood());
							mView.show();
						}
						
					/* 满足条件 */
					} else {
						// The dialog content gets monsterLv times 20 as its argument, while the
						// displayed cost comes from PriceManager inside
						// getQuickFightDialogContent.
						final LRSGDialog mDialog = new LRSGDialog(
								International.getString(R.string.quick_fighting), 
								getQuickFightDialogContent(monsterLv * 20),
								International.getString(R.string.quick_fighting), 
								International.getString(R.string.fight_drastically), 
								true);
						
						mDialog.setListener(new LRSGDialog.DialogListener() {
							
							@Override
							public void onOkClicked() {
								/* 粮草不足 */
								if (mMapPlayer.getAttackNeedFood() 
										> GameResourceProxy.getInstance().getGameResource(GameResourceType.food)) {
									QuickBuyResourceDialog mDialog = GameContext.getFoodQuickBuyDialog();
									if (mDialog != null) {
										mDialog.show();
									}
									
								/* 粮草足够 */
								} else {
									
									
									/* VIP等级低于 QUICK_FIGHT_FREE_VIP_GRADE */
									if(GameContext.mCurrentVipGrade < QUICK_FIGHT_FREE_VIP_GRADE) {
										
										/* 判断钱是否够 */
										int money = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
										// Below VIP grade 3 the quick-fight price is charged
										// through the server first; consumeMoney then calls
										// quickFight only after a success response. At grade 3 and
										// up the fight starts at once.
										if(money < PriceManager.getInstance().getQuickFightCost())	{
											GameResourceInfo mGameResourceInfo = new GameResourceInfo(GameResourceItem.Type.money);
											mGameResourceInfo.show();
										}else{
											consumeMoney(PriceManager.getInstance().getQuickFightCost());
										}
									
									/* VIP等级高于等于QUICK_FIGHT_FREE_VIP_GRADE，则直接战斗 */
									} else {
										quickFight();
									}
								}
							}
							
							// Second dialog action: repeated quick fights, allowed only from VIP
							// grade 3 up.
							@Override
							public void onOkClicked1() {
								/* 粮草不足 */
								if (mMapPlayer.getAttackNeedFood() 
										> GameResourceProxy.getInstance().getGameResource(GameResourceType.food)) {
									QuickBuyResourceDialog mDialog = GameContext.getFoodQuickBuyDialog();
									if (mDialog != null) {
										mDialog.show();
									}
								} else {
									
									/* VIP等级低于 QUICK_FIGHT_FREE_VIP_GRADE */
									if(GameContext.mCurrentVipGrade < QUICK_FIGHT_FREE_VIP_GRADE) {
										//VIP等级不足，提示不可连续战斗
										GameContext.toast(International.getString(R.string.quick_fight_drastically_vip_grade));
									}else{
										int food = GameResourceProxy.getInstance()
												.getGameResource(GameResourceType.food);
										int needFood = mMapPlayer.getAttackNeedFood();
										// The run count is the number of whole fights the food
										// stock covers, for example 250 food at 60 per fight gives
										// 4 fights; this branch runs only when food is at least
										// the cost, so the count is at least 1, and a cost of 0
										// would divide by zero.
										int quickFightTimes = food / needFood;
										AndLog.d(TAG, "FightTimes:" + quickFightTimes);	
										fightDrastically(quickFightTimes);
									}
								}
							}
							
							@Override
							public void onDismissed2() {
								super.onDismissed2();
							}
						});
						
						DialogQueue.enqueue(mDialog);
					}

				}else{
					// Reached when the fight has not been won yet; the only feedback is a toast.
					GameContext.toast("你需要先击败我才能快速战斗哦");
				}
			}
		};
		mQuicklyFightButton.setNormalBg(new Sprite(0, 0, mResource
				.getTextureRegion("fb_quickfight.png")));
		mQuicklyFightButton.setScale(1.1f);
		registerTouchArea(mQuicklyFightButton);
		/*开始战斗*/
		mBeginFightButton = new AnimButton(64, 63) {			
			@Override
			protected void onClick(AndButton3 button) {
				MyMusicManager.getInstance().play(MyMusicManager.FIGHTING);
				if(mCircleButton.hasParent()){
					mCircleButton.detachSelf();
				}
				if(mQuicklyFightButton.hasParent()){
					mQuicklyFightButton.detachSelf();
				}
				if(mBeginFightButton.hasParent()){
					mBeginFightButton.detachSelf();
				}

				if (mMapPlayer.getAttackNeedFood() 
						> GameResourceProxy.getInstance().getGameResource(GameResourceType.food)) {
					QuickBuyResourceDialog mDialog = GameContext.getFoodQuickBuyDialog();
					if (mDialog != null) {
						mDialog.show();
					}
				} else {
					UiTools.showLoadingView(true);
					// The cost is negated so that offset subtracts it, and the same negative value
					// is sent with the resource update event.
					int food = mMapPlayer.getAttackNeedFood() * (-1);
					GameResourceProxy.getInstance().offset(GameResourceType.food,
							food);
					// Only stage battles have a daily fight counter; map opponents skip it.
					if (mMapPlayer.getIsFromStage()) {
						StageBattleInfo mBattleInfo = mMapPlayer.getBattleInfo();
						GameContext.getStageInfoDatabase().offsetFightTimesInOneDay(
								mBattleInfo.getChapterIndex(),
								mBattleInfo.getBattleIndex(),
								mMapPlayer.getFightDifficulty(),
								mMapPlayer.getFightIndex(), 1);
					}
					GameContext.getGameEventDispatcher().dispatchEvent(
							GameEvent.game_resource_update, food, 0, 0, 0);
					//战斗逻辑
					if (!mMapPlayer.getIsFromStage()) {
						new BattleTools(mMapPlayer, GameContext.getMapScene(), mTakenProps, false, false, 0);
					} else {
						
						// The first battle of the first chapter also sends the player's nickname
						// to the server with code 5.
						if(mChapterIndex == 0 && mBattleIndex == 0){
							LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte)5);
						}
						new BattleTools(mMapPlayer, GameContext.getStageScene(), mTakenProps, false, false, 0);
					}
					
					if(StageBattleSprite.containerTipFight != null){
						StageBattleSprite.containerTipFight.detachSelf();
						StageBattleSprite.containerTipFight = null;
					}
					
					//选关小教程，战斗状况来控制关闭提示文字
					if(spriteIndex == 1){						
						if(mMapPlayer.getIsFromStage() && mMapPlayer.getBattleInfo().getChapterIndex() == 0 && mMapPlayer.getBattleInfo().getBattleIndex() == 2 && mMapPlayer.getFightDifficulty() == 1){
							StageBattleSprite.isHasCloseGuide = true;
						}
						if(mMapPlayer.getIsFromStage() && mMapPlayer.getBattleInfo().getChapterIndex() == 1 && mMapPlayer.getBattleInfo().getBattleIndex() == 2 && mMapPlayer.getFightDifficulty() == 1){
							StageBattleSprite.isHasCloseGuide = true;
						}
						if(mMapPlayer.getIsFromStage() && mMapPlayer.getBattleInfo().getChapterIndex() == 1 && mMapPlayer.getBattleInfo().getBattleIndex() == 0 && mMapPlayer.getFightDifficulty() == 1 && mMapPlayer.getFightIndex() < 2){
							GameContext.isFightWithLiQue1 = true;
						}
						
					}
					if(spriteIndex == 2){
						if(mMapPlayer.getIsFromStage() && mMapPlayer.getBattleInfo().getChapterIndex() == 1 && mMapPlayer.getBattleInfo().getBattleIndex() == 0 && mMapPlayer.getFightDifficulty() == 1){
							StageBattleSprite.isHasCloseGuide = true;
						}
						
						if(mMapPlayer.getIsFromStage() && mMapPlayer.getBattleInfo().getChapterIndex() == 1 && mMapPlayer.getBattleInfo().getBattleIndex() == 1 && mMapPlayer.getFightDifficulty() == 1){
							StageBattleSprite.isHasCloseGuide = true;
						}
						
					}
					
				}
			}
		};
		mBeginFightButton.setNormalBg(new Sprite(0, 0, mResource.getTextureRegion("fb_startfight.png")));
		mBeginFightButton.setScale(1.1f);
		registerTouchArea(mBeginFightButton);
	}
	
	
	/**
	 * 金钱消耗
	 */
	private void consumeMoney(final int quickFightCost) {
		// The loading view stays visible during the request; each failure path below hides it
		// again.
		UiTools.showLoadingView(true);
		//消费金钱
		Request mRequest = RequestFactory.createRequest(CommandID.consume_money_new);
		// The four numbered fields carry fixed values plus, in field 13, the player's current
		// money balance as held locally.
		mRequest.addField(new Field((byte) 10, (byte) 12)); 
		mRequest.addField(new Field((byte) 11, 1));
		mRequest.addField(new Field((byte) 12, String.valueOf(1)));
		mRequest.addField(new Field((byte) 13, GameResourceProxy.getInstance().getGameResource(GameResourceType.money)));	
		mRequest.setStateObject(false);
		
		mRequest.Callback = new Request.Callback() {
			@Override
			public void onSendFailed(Transaction transaction) {
				AndLog.d(TAG, "消费美钞失败MoneyFailed");
				GameContext.toast("消费美钞失败MoneyFailed");
				UiTools.showLoadingView(false);
			}
			
			@Override
			public void onResponseReceived(Transaction transaction) {
				Response resp = transaction.getResponse();
				final byte code = resp.getField(FieldType.ResponseCode).getByte();
				// Response code 0 means success: the local money is reduced by the cost without a
				// resync, listeners get the negative amount, and the quick fight starts.
				if(code == 0){
					GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, quickFightCost*(-1));
					GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, quickFightCost*(-1), 0, 0, 0);
					quickFight();
				}else{
					UiTools.showLoadingView(false);
					
					AndLog.d(TAG, "消费美钞失败Money");
					GameContext.toast("消费美钞失败Money");
				}	
			}
		};
		try {
			GameContext.getClient().sendRequest(mRequest);
		} catch (LRSGClient.NotConnectedException e) {
			e.printStackTrace();
			UiTools.showLoadingView(false);
			GameContext.toast("网络连接失败");
		}
	}
	
	/**
	 * Deducts the fight's food, counts a daily fight for stage battles, takes the result from
	 * getQuickFightResult and starts a quick BattleTools whose win flag follows result slot 0.
	 */
	public void quickFight() {
		int food = mMapPlayer.getAttackNeedFood() * (-1);
		GameResourceProxy.getInstance().offset(GameResourceType.food, food);
		if (mMapPlayer.getIsFromStage()) {
			StageBattleInfo mBattleInfo = mMapPlayer.getBattleInfo();
			GameContext.getStageInfoDatabase().offsetFightTimesInOneDay(
					mBattleInfo.getChapterIndex(), mBattleInfo.getBattleIndex(),
					mMapPlayer.getFightDifficulty(), mMapPlayer.getFightIndex(), 1);
		}
		// 这里需要进行计算是否胜利
		int[] battleResult = getQuickFightResult();
		// A win goes to the map or stage scene; a loss from a stage goes to the background scene
		// passed to the constructor. Result slot 1 is forwarded only for stage fights, and map
		// fights pass 0.
		if (battleResult[0] == 1) {
			if (!mMapPlayer.getIsFromStage()) {
				new BattleTools(mMapPlayer, GameContext.getMapScene(), mTakenProps, true, true, 0);
			} else {
				new BattleTools(mMapPlayer, GameContext.getStageScene(), mTakenProps, true, true, battleResult[1]);
			}
		} else {
			if (!mMapPlayer.getIsFromStage()) {
				new BattleTools(mMapPlayer, GameContext.getMapScene(), mTakenProps, true, false, 0);
			} else {
				new BattleTools(mMapPlayer, mBackScene, mTakenProps, true, false, battleResult[1]);
			}
		}
	}
	
	/**
	 * Deducts food for the whole run at once, for example 4 fights at 60 food each removes 240,
	 * then starts a single stage-scene BattleTools marked as won, passing the fight count.
	 */
	private void fightDrastically(int fightTimes) {
		int fightNeedFood = mMapPlayer.getAttackNeedFood();
		int food = fightTimes * (-1) * fightNeedFood;
		GameResourceProxy.getInstance().offset(GameResourceType.food, food);
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
		
		/*
		 * 计算战斗力,玩家战斗力为当前玩家战斗力，怪兽战机为怪兽整体攻防生血军队战斗力
		 */
		int[] battleResult = getQuickFightResult();
		new BattleTools(mMapPlayer, GameContext.getStageScene(), mTakenProps, true, true, battleResult[1], true, fightTimes);
	}
	
	/**
	 * 
	 * 计算快速战斗结果
	 * @return  battleResult[0] = 1 表示胜利
	 */
	private int[] getQuickFightResult() {
		int userForce = 0;
		int mapPlayerForce = 0;
		int userArmy = 0;
		int[] battleResult = new int[2];
		for (int i = 0; i < 5; i++) {
			AvatarFigure mFigure = GameContext.getUser().getAvatarFigure(i);
			if (mFigure != null) {
				userForce += mFigure.getAtkScore();
				userArmy += mFigure.getTotalAttrib(Player.Attrib.army);
			}
		}
		
		for (int i = 0; i < 5; i++) {
			AvatarFigure mFigure = mMapPlayer.getUser().getAvatarFigure(i);
			if (mFigure != null) {
				mapPlayerForce += Calculator.getAtkScore(mFigure.getAttrib(Player.Attrib.atk), 
						mFigure.getAttrib(Player.Attrib.def), mFigure.getAttrib(Player.Attrib.life), 
						mFigure.getAttrib(Player.Attrib.army));
			}
		}
		
		/* 产生用于随机数 [0, userForce + mapPlayerForce)*/
		int randomNum = new Random().nextInt(userForce + mapPlayerForce);
		
		battleResult[0] = 1;
		battleResult[1] = 0;
		
		return battleResult;
	}
	
	public void setMapPlayer(MapPlayer mapPlayer) {
		mMapPlayer = mapPlayer;
	}
	
	/**
	 * Only the start and quick-fight buttons are registered and unregistered here; the circle
	 * button is left as it is.
	 */
	public void unregsiterAllTouchArea() {
		unRegisterTouchArea(mBeginFightButton);
		unRegisterTouchArea(mQuicklyFightButton);
	}
	
	public void registerAllTouchArea() {
		registerTouchArea(mBeginFightButton);
		registerTouchArea(mQuicklyFightButton);
	}
}
