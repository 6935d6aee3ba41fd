/*
 * Shows a 515×331 prize-box dialog for one battle stage. It either previews the stage's whole
 * prize package in a scrollable card list or, when a prize may be claimed, lets the player flip
 * one of three face-down cards. The constructor draws three random package entries into parallel
 * slot arrays and builds both views; refreshPrizeBox switches between them by attaching and
 * registering one set of widgets and detaching the other. Clicking a card flips it, shows that
 * slot's prize, grants it through savePrize and records the claim, then flips the other two cards
 * after one second and closes the dialog after three. show puts the dialog on the scene.
 */
package com.valmetor.game.uc.stage;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.DropedPrizeTable;
import com.valmetor.game.uc.persistance.database.StageInfoDatabase;
import com.valmetor.game.uc.persistance.database.UserAttribDatabase;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.BuildingThumbnails;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.IBasicDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.timer.ITimerCallback;
import org.anddev.andengine.engine.handler.timer.TimerHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * Child order matters throughout: widgets attached later are drawn above earlier ones, which is
 * why the touch areas and the mask are attached after the cards they cover.
 */
public class StageBattlePrizeBox extends AndviewContainer implements IBasicDialog {

	private AnimButton mCloseButton;
	private AndListView mCardsListView;
	private ChangeableText titleText;
	private ChangeableText mDpChangeableText;
	private Sprite mDpSprite;
	/**
	 * Both timer handles are kept in fields so that each timer's callback can unregister its own
	 * handler.
	 */
	private TimerHandler mOpenRestCardHandler;
	private TimerHandler mTimerHandler;
	/**
	 * Preview cards, one per package entry, built by initQuickBuyResource; the list view's adapter
	 * reads this same list object.
	 */
	private ArrayList<AndviewContainer> mCards = new ArrayList<AndviewContainer>();
	/**
	 * x, y, width and height of the preview list view, in that order, as read by initListView.
	 */
	private final int[] LISTVIEW_INFO = new int[]{52, 107, 396, 152};
	/**
	 * The three flippable cards, each 132 wide with a 26 gap, so their x positions are 36, 194 and
	 * 352.
	 */
	private AndviewContainer[] mPrizeCards = new AndviewContainer[3];
	/**
	 * One row per arrow button holding x, y, width and height; the left arrow sits at x 10 and the
	 * right arrow at x 463.
	 */
	private final float[][] mDirectionButtonInfo = {{10, 158, 42, 58}, {463, 158, 42, 58}};	
	private AnimButton[] mDirectionButton = new AnimButton[2];
	/**
	 * True while the dialog is in draw mode (cards shown, preview hidden).
	 */
	private boolean mCanHavePrize = false;
	/**
	 * False only while a drawn card is still waiting to be clicked; the first click sets it back
	 * to true, so each draw grants one prize.
	 */
	private boolean mHaveOnePrize = true;
	private boolean mIsFirstTime = true;
	/**
	 * Invisible 132×152 buttons laid over the cards; they are registered only in draw mode, so the
	 * cards cannot be clicked while previewing.
	 */
	private AndButton3[] mTouchAreas = new AndButton3[3];
	// prize types: 1 food, 2 gold, 3 exp, 4 army, 5 equip, 6 hero, 7 building
	private byte[] mEggPrizeType = new byte[3];
	/**
	 * Slot arrays filled together with mEggPrizeType: slot i holds the prize id and amount
	 * revealed by card i.
	 */
	private String[]mEggPrizeID = new String[3];
	private int[] mEggPrizeNum= new int[3];
	/**
	 * Click gate cleared on the first accepted click, so further taps on any card are ignored
	 * while it is false.
	 */
	private boolean isCanClickCard = true;
	private int mChapterIndex; 
	private byte mBattleIndex;
	private byte mDifficulty;
	private ResourceFacade	mResource;
	private StageInfoDatabase mStageInfoDatabase;
	/**
	 * Screen-sized button kept as the last child and touch area; refreshPrizeBox re-adds it after
	 * every mode switch.
	 */
	private AndButton3 maskButton3;
	
	/**
	 * The init calls run in order: background first so it is drawn underneath, prize data before
	 * the list view so the adapter's list is already filled, and the cards last so their touch
	 * buttons sit on top.
	 */
	public StageBattlePrizeBox(int chapterindex, byte battleIndex, byte difficulty){
		super(515, 331);
		mChapterIndex = chapterindex;
		mBattleIndex = battleIndex;
		mDifficulty = difficulty;
		mResource = GameContext.getResourceFacade();
		mStageInfoDatabase = GameContext.getStageInfoDatabase();
		initBg();
		initText();
		initDirectionButton();
		initQuickBuyResource();
		initListView();
		initPrizeCards();
		maskButton3 = new AnimButton(LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
		// show centres the box on (400, 240), so this offset cancels the box position: with width
		// 515 the box lands at x 142.5 and the mask at local x -142.5, which is the frame's left
		// edge.
		maskButton3.setPosition(getWidth()/2-400, getHeight()/2-240);
		attachChild(maskButton3);
		registerTouchArea(maskButton3);
	}

	/**
	 * Switches the dialog between preview mode (false) and draw mode (true).
	 */
	public void refreshPrizeBox(boolean canHavePrize) {
		// Skipped only when already in draw mode with a card not yet flipped. Example: on a new
		// box refreshPrizeBox(true) passes, and a second call with true before any click does
		// nothing.
		if((mCanHavePrize&&canHavePrize&&mHaveOnePrize) || (!mCanHavePrize)||(!canHavePrize)){
			// The first entry into draw mode arms exactly one draw by clearing mHaveOnePrize.
			if(mIsFirstTime && canHavePrize){
				mHaveOnePrize = false;
				mIsFirstTime = false;
			}
			// Nothing changes when the box is in preview mode and preview is asked for again,
			// since the constructor already built that layout.
			if(mCanHavePrize || canHavePrize){
				mCanHavePrize = canHavePrize;
				if(canHavePrize){
					// In draw mode the close button, arrows and preview list are detached and
					// unregistered, so the dialog can only close through the timer started by a
					// card click.
					mCloseButton.detachSelf();
					unRegisterTouchArea(mCloseButton);
					// An empty caption has zero width, so the centring below puts the hidden icon
					// alone at the middle.
					mDpChangeableText.setText("");
					mDpSprite.setVisible(false);
					titleText.setText(International.getString(R.string.prize_box_luckyDraw));
					for(int i=0; i<mDirectionButton.length; i++){
						mDirectionButton[i].detachSelf();
						unRegisterTouchArea(mDirectionButton[i]);
					}
					unRegisterTouchArea(mCardsListView);
					mCardsListView.detachSelf();
					for(int j=0; j<3; j++){
						// mCanHavePrize was just set to true, so this tests only mHaveOnePrize.
						// When an earlier draw has already flipped the cards, they are replaced
						// with fresh face-down cards; otherwise the hidden cards from
						// initPrizeCards are just shown.
						if((mCanHavePrize&&canHavePrize&&mHaveOnePrize)){
							mPrizeCards[j].detachSelf();
							mPrizeCards[j] = new AndviewContainer(132, 152);
							mPrizeCards[j].attachChild(new Sprite(0, 0, mResource.getTextureRegion("tb053.png")));
							mPrizeCards[j].setPosition(36+j*132+j*26, 106);
							attachChild(mPrizeCards[j]);
							
							Text clickToHave = new Text(4, 5, ResourceFacade.font_white_22, "点击抽奖");
							AndviewContainer textBg = UiTools.getWhiteGray3Rect(clickToHave.getWidth()+8, clickToHave.getHeight()+10);
							textBg.attachChild(clickToHave);
							// 66 is half the card width, so the label is centred horizontally on
							// the card.
							textBg.setPosition(66-textBg.getWidth()/2, 10);
							mPrizeCards[j].attachChild(textBg);
						}else{
							mPrizeCards[j].setVisible(true);
						}
						// The touch buttons stay attached at all times; registering them is what
						// makes the cards clickable.
						registerTouchArea(mTouchAreas[j]);
					}
				}else{
					// Preview mode re-adds the close button, the arrows and the list, and hides
					// the cards and their touch areas.
					attachChild(mCloseButton);
					registerTouchArea(mCloseButton);
					mDpChangeableText.setText("满战绩后，每天可领取3次奖励。");
					titleText.setText(International.getString(R.string.prize_box_preview));
					for(int i=0; i<mDirectionButton.length; i++){
						// Detaching first keeps the arrow from being attached twice when it is
						// already a child.
						mDirectionButton[i].detachSelf();
						attachChild(mDirectionButton[i]);
						registerTouchArea(mDirectionButton[i]);
					}
					attachChild(mCardsListView);
					registerTouchArea(mCardsListView);
					for(int j=0; j<3; j++){
						mPrizeCards[j].setVisible(false);
						unRegisterTouchArea(mTouchAreas[j]);
					}
				}
				// Centres the icon-plus-caption pair on x 257: the pair is spriteW + 6 + textW
				// wide and starts at 257 - textW/2 - spriteW/2 - 3, which is 257 minus half that
				// width.
				mDpSprite.setPosition(257-mDpChangeableText.getWidth()/2-mDpSprite.getWidth()/2-3, 272);
				mDpChangeableText.setPosition(mDpSprite.getX()+mDpSprite.getWidth()+6, mDpSprite.getY()+mDpSprite.getHeight()/2-mDpChangeableText.getHeight()/2);
				// Detaching and re-attaching moves the mask to the end of the child list and touch
				// areas, above anything attached earlier in this call.
				unRegisterTouchArea(maskButton3);
				maskButton3.detachSelf();
				attachChild(maskButton3);
				registerTouchArea(maskButton3);
			}
		}
	}

	/**
	 * Builds the three face-down cards (hidden until draw mode) and the touch buttons that run the
	 * draw.
	 */
	private void initPrizeCards() {
		for(int i=0; i<mPrizeCards.length; i++){
			mPrizeCards[i] = new AndviewContainer(132, 152);
			mPrizeCards[i].attachChild(new Sprite(0, 0, mResource.getTextureRegion("tb053.png")));
			mPrizeCards[i].setPosition(36+i*132+i*26, 106);
			attachChild(mPrizeCards[i]);
			mPrizeCards[i].setVisible(false);
			
			Text clickToHave = new Text(4, 5, ResourceFacade.font_white_22, "点击抽奖");
			AndviewContainer textBg = UiTools.getWhiteGray3Rect(clickToHave.getWidth()+8, clickToHave.getHeight()+10);
			textBg.attachChild(clickToHave);
			textBg.setPosition(66-textBg.getWidth()/2, 10);
			mPrizeCards[i].attachChild(textBg);
			
			// Copies the loop index into a final local so the listeners below can tell which slot
			// was clicked.
			final int temp = i;
			mTouchAreas[i] = new AndButton3(132, 152){
				@Override
				protected void onClick(AndButton3 andButton3) {
					MyMusicManager.getInstance().play(MyMusicManager.CLICK_CARD_IN_BATTLE_PRIZE_BOX);
					if(isCanClickCard){
						isCanClickCard = false;
						// Reports the click to the server once per accepted click, before the
						// one-prize check.
						LRSGUtil.sendLosingInfoToServer(GameContext.getUser().getNickName(), (byte) 16);
						// Only the first click after draw mode was armed flips a card and grants a
						// prize.
						if(!mHaveOnePrize){
							mHaveOnePrize = true;
							// First half of the flip: over 0.2 s the card narrows from x scale 0.8
							// to 0.05 while y grows from 0.8 to 1.2, about its centre (66, 76),
							// which is half of 132×152.
							IEntityModifier modifier01 = new ScaleAtModifier(0.2f, 0.8f, 0.05f, 0.8f,	1.2f, 66, 76);
							/** 奖励出来（缩放） **/
							IEntityModifier modifier02 = new ScaleAtModifier(0.2f, 0.05f, 1.0f, 1.2f,	1.0f, 66, 76);
							modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
								@Override
								public void onModifierFinished(final IModifier<IEntity> pModifier, IEntity pItem) {
									// Grant and bookkeeping run only after the flip finishes: the
									// prize is saved, the claimed count for this chapter, battle
									// and difficulty goes up by one, and listeners are told to
									// clear that battle's points.
									mPrizeCards[temp].registerEntityModifier(LRSGUtil.getSelectedCardEntityModifier(132, 152));
									/**保存当前盲盒数据 **/
									savePrize((byte)temp);
									mStageInfoDatabase.offsetBattlePrizeBoxClaimedTimes(mChapterIndex, mBattleIndex, mDifficulty, 1);
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.clear_battle_dp, mChapterIndex, mBattleIndex, mDifficulty);
									QuestManager.getInstance().clearKilledBosses(true);
									QuestManager.getInstance().clearAllDelayAwards();
									/** 关闭界面 计时器**/
									mTimerHandler = new TimerHandler(3, true,
											new ITimerCallback() {
												@Override
												public void onTimePassed(TimerHandler pTimerHandler) {
													UiTools.showBlackMaskOnScene(false);
													AndLog.d("TAG", "close chapter prize:"+DialogQueue.getDialogsInQueue());
													StageBattlePrizeBox.this.detachSelf();
													// The caption icon was hidden in draw mode; it is
													// made visible again as the dialog closes.
													mDpSprite.setVisible(true);
													GameContext.getEngine().getScene().unregisterTouchArea(StageBattlePrizeBox.this);
													GameContext.getEngine().unregisterUpdateHandler(mTimerHandler);
													DialogQueue.dequeue();
												}
											});
									GameContext.getEngine().registerUpdateHandler(mTimerHandler);
									/** 其他卡牌 奖励出来的计时器**/
									mOpenRestCardHandler = new TimerHandler(1, true,
											new ITimerCallback() {
												@Override
												public void onTimePassed(TimerHandler pTimerHandler) {
													openRestPrizeCard(temp);
													GameContext.getEngine().unregisterUpdateHandler(mOpenRestCardHandler);
												}
									});
									GameContext.getEngine().registerUpdateHandler(mOpenRestCardHandler);
								}
							});
							modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									// The card face is built in a runnable posted to the engine's
									// runnable dispatcher, and modifier02 is registered at its
									// end, so the widening always starts after the face is
									// attached.
									GameContext.getEngineRunnableDispatcher().post(new Runnable() {
										@Override
										public void run() {
											byte type = mEggPrizeType[temp];
											switch (type) {
											// Gold shows a toast and then falls through to the
											// shared resource-card branch; food, experience and
											// army get the card without a toast.
											case 2:
												showCongratulation("金币");
											case 1:	
											case 3:
											case 4:
												mPrizeCards[temp].attachChild(createResourceCard(type, mEggPrizeNum[temp]));
												break;
											case 5:
												// The equipment is generated again from the slot id
												// only to draw and name it; the copy that is stored
												// comes from savePrize.
												Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(mEggPrizeID[temp], false);
												showCongratulation(equip.getName());
												EquippedThumbnails equippedThumbnails = new EquippedThumbnails(equip);
												mPrizeCards[temp].attachChild(equippedThumbnails);
												break;
											case 6:
												// Hero prizes keep a numeric id as text;
												// Integer.parseInt throws NumberFormatException if
												// it is not a number.
												int id = Integer.parseInt(mEggPrizeID[temp]);
												AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(id);
												showCongratulation(assistantFigure.getNickName());
												mPrizeCards[temp].attachChild(getAssistant(id));
												break;
											case 7:
												// Building prizes are drawn from an image named
												// after the prize id.
												String  buildingPng= mEggPrizeID[temp]+".png";
												BuildingThumbnails bThumnails = new BuildingThumbnails(buildingPng , false, 10000);
												mPrizeCards[temp].attachChild(bThumnails);
												showCongratulation("建筑外形");
												break;
											}
											mPrizeCards[temp].registerEntityModifier(modifier02);
										}
									});
								}
							});
							mPrizeCards[temp].registerEntityModifier(modifier01);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(6000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									isCanClickCard = true;
								}
							}).start();
						}
					}
				}
			};
			mTouchAreas[i].setPosition(36+i*132+i*26, 106);
			attachChild(mTouchAreas[i]);

		}
	}
	/**
	 * Reveals every card except prizeIndex with the same two-stage flip, but shows no toast and
	 * grants nothing; only the clicked slot is saved.
	 */
	private void openRestPrizeCard(final int prizeIndex) {
		for(int i=0; i<3; i++){
			if(i!=prizeIndex){
				final int temp = i;
				IEntityModifier modifier01 = new ScaleAtModifier(0.2f, 0.8f, 0.05f, 0.8f,	1.2f, 66, 76);
				IEntityModifier modifier02 = new ScaleAtModifier(0.2f, 0.05f, 1.0f, 1.2f,	1.0f, 66, 76);
				// The second stage needs no completion work here, so its listener is empty.
				modifier02.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					}
				});
				modifier01.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						GameContext.getEngineRunnableDispatcher().post(new Runnable() {
							@Override
							public void run() {
								byte type = mEggPrizeType[temp];
								switch (type) {
								case 2:	
								case 1:	
								case 3:
								case 4:
									mPrizeCards[temp].attachChild(createResourceCard(type, mEggPrizeNum[temp]));
									break;
								case 5:
									Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(mEggPrizeID[temp], false);
									EquippedThumbnails equippedThumbnails = new EquippedThumbnails(equip);
									mPrizeCards[temp].attachChild(equippedThumbnails);
									break;
								case 6:
									int id = Integer.parseInt(mEggPrizeID[temp]);
									mPrizeCards[temp].attachChild(getAssistant(id));
									break;
								case 7:
									String  buildingPng= mEggPrizeID[temp]+".png";
									BuildingThumbnails bThumnails = new BuildingThumbnails(buildingPng , false, 10000);
									mPrizeCards[temp].attachChild(bThumnails);
									break;
								}
								mPrizeCards[temp].registerEntityModifier(modifier02);
							}
						});
					}
				});
				// Each of the two cards starts its own flip at the same moment.
				mPrizeCards[temp].registerEntityModifier(modifier01);
			}
		}	
	}

	/**
	 * Every prize type that calls this shows the same sentence, with only the prize name changing.
	 */
	private void showCongratulation(String type){
		GameContext.toast("恭喜你得到" + type +"，请到[主将更换装备] 中查看");
	}
	
	/**
	 * Grants the prize stored in slot index and sends the matching update event.
	 */
	private void savePrize(byte index){
		byte type = mEggPrizeType[index];
		// The amount is widened to long here and cast back to int at each use.
		long param = mEggPrizeNum[index];
		switch (type) {
		case 1:
		case 2:	
		case 3:
		case 4:
			switch (type) {
			case 1:
				// Food, gold and army are added to the shared resource store, and the event
				// carries the amount as its first value.
				GameResourceProxy.getInstance().offset(GameResourceType.food, (int)param);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, (int)param, 0, 0, 0);
				break;
			case 2:
				GameResourceProxy.getInstance().offset(GameResourceType.gold, (int)param);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, (int)param, 0, 0, 0);
				break;
			case 3:
				UserAttribDatabase userDb = GameContext.getUserAttribDatabase();
				// Experience is added both to the stored attribute and to the live avatar, so the
				// saved and in-memory values both go up by the same amount.
				userDb.setAttrib(Player.Attrib.exp, userDb.getAttrib(Player.Attrib.exp)+(int)param);
				GameContext.getUser().getAvatarFigure().setAttrib(Player.Attrib.exp, GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.exp)+(int)param);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.player_update_exp);
				break;
			case 4:
				GameResourceProxy.getInstance().offset(GameResourceType.army, (int)param);
				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, (int)param, 0, 0, 0);
				break;
			default:
				break;
			}
			break;
		case 5:
			//装备加到player身上
			Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(mEggPrizeID[index], false);
			GameContext.getEquipDatabase().saveEquip(equip);
			//装备加到背包中
			GameContext.getUser().getGamePackage().addEquip(equip);
			//通知添加到背包
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, equip);
			break;
		case 6:
			AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(mEggPrizeID[index]));
			AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
			// Quality 0 means the hero is being obtained for the first time; it becomes quality 1
			// and joins the user's heroes.
			if(assistantFigure.getQuanlity()==0){
				int herosInWarNum = GameContext.getUser().getHerosInWarNum();
				assistantFigure.setQuanlity(assistantFigure.getQuanlity()+1);
				// With fewer than five heroes in the war line-up, the new hero takes the next
				// order slot. Example: with 3 heroes it gets order 3 and is swapped with the
				// figure at position 2.
				if(herosInWarNum<5){
					assistantFigure.setOrderInWar(herosInWarNum);
					GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
					GameContext.getUser().switchOrder(assistantFigure, GameContext.getUser().getAvatarFigure(herosInWarNum-1));
				}else{
					// With five or more heroes in the line-up the hero is added with order -1 and
					// does not join it.
					assistantFigure.setOrderInWar(-1);
					GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
				}
			}else{
				// A repeat hero raises quality by one and adds element [1] of its table rows to
				// life and army.
				assistantFigure.setQuanlity(assistantFigure.getQuanlity()+1);
				assistantFigure.setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life) + mAssistantsTable.getAssistantHpInfo(Integer.parseInt(mEggPrizeID[index]))[1]);
				assistantFigure.setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army) + mAssistantsTable.getAssistantArmyInfo(Integer.parseInt(mEggPrizeID[index]))[1]);
			}
			break;
		case 7:
			String  buildingPng= mEggPrizeID[index]+".png";
			BuildingThumbnails bThumnails = new BuildingThumbnails(buildingPng , false, 10000);
			// The new building record takes an id one above the current maximum, so it differs
			// from every id already stored.
			int cid = GameContext.getBuildingDatabase().getMaxCid() + 1;
			GameContext.getBuildingDatabase().saveBuildingEquip(cid, bThumnails.getPngName(), bThumnails.getType(), "notusing", (byte) 2);
			//通知添加到背包
			GameContext.getUser().getGamePackage().addBuildingPng(bThumnails.getPngName());
			// The thumbnail's use status is set before it is sent with the event.
			bThumnails.setUseStatus(10000);
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_building_equip, bThumnails);
			break;
		}
	}
	/**
	 * The background is registered as a touch area as well as drawn.
	 */
	private void initBg() {
		AndviewContainer mBackground = UiTools.getWhiteGray4RectWhitCloudmark(515, 331);
		attachChild(mBackground);
		registerTouchArea(mBackground);
		mBackground.setPosition(0, 0);
		// 关闭按钮
		mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				UiTools.showBlackMaskOnScene(false);
				StageBattlePrizeBox.this.detachSelf();
				GameContext.getEngine().getScene().unregisterTouchArea(StageBattlePrizeBox.this);
				DialogQueue.dequeue();
			};
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
		mCloseButton.setPosition(455, 4);
	
	}

	/**
	 * The title is changeable so refreshPrizeBox can switch it between preview and draw wording;
	 * the fixed hint line stays the same in both modes.
	 */
	private void initText() {
		titleText = new ChangeableText(0, 0, ResourceFacade.font_brown_36, International.getString(R.string.prize_box_preview));
		titleText.setPosition(257 - titleText.getWidth()/2, 18);
		attachChild(titleText);
		Text messageText = new Text(0, 0, ResourceFacade.font_brown_24, "打战役怪物可以积累战绩哦。");
		messageText.setPosition(257 - messageText.getWidth()/2, 67);
		attachChild(messageText);
		mDpSprite	= new Sprite(0,0,mResource.getTextureRegion("fb_zj.png"));
		mDpChangeableText	= new ChangeableText(0, 0, ResourceFacade.font_brown_24, "满战绩后，每天可领取3次奖励。");
		// Uses the same centring sum as refreshPrizeBox, so the pair starts out centred on x 257.
		mDpSprite.setPosition(257 - mDpChangeableText.getWidth()/2-mDpSprite.getWidth()/2-3, 272);
		mDpChangeableText.setPosition(mDpSprite.getX()+mDpSprite.getWidth()+6, mDpSprite.getY()+mDpSprite.getHeight()/2-mDpChangeableText.getHeight()/2);
		attachChild(mDpSprite);
		attachChild(mDpChangeableText);
		
	}

	/**
	 * Horizontal list with gap 0 over mCards; each card is 132 wide, which matches the arrow
	 * scroll step.
	 */
	private void initListView() {
		mCardsListView = new AndListView(LISTVIEW_INFO[2], LISTVIEW_INFO[3], 
				true, ScrollViewport.Direction.horizontal, 
				new PrizeBoxListViewAdapter(this.mCards, 0));
		mCardsListView.setPosition(LISTVIEW_INFO[0], LISTVIEW_INFO[1]);
		attachChild(mCardsListView);
		registerTouchArea(mCardsListView);
	}
	/**
	 * Loads the prize package for this chapter, difficulty and battle, picks three random entries
	 * for the cards, and builds preview cards for every entry.
	 */
	private void initQuickBuyResource(){
		String prizePackage = GameContext.getStageConfigDatabase().getBattlePrizePackage(mChapterIndex, mDifficulty, mBattleIndex);
		DropedPrizeTable mDropedPrizeTable	 = GameContext.getConfigTableFacade().DropedPrizeTable;
		byte[] types = mDropedPrizeTable.getPrizeType(prizePackage);
		String[] ids = mDropedPrizeTable.getPrizeID(prizePackage);
		int[] nums = mDropedPrizeTable.getPrizeNum(prizePackage);
		// The three requested indices go into the package's parallel type, id and amount arrays.
		ArrayList<Integer> indexs = mDropedPrizeTable.getRandomIndexs(3, prizePackage);
		int i=0;
		// If fewer than three indices come back, the remaining slots keep type 0, a null id and
		// amount 0, and type 0 matches no case when a card is flipped.
		for(i=0; i<indexs.size(); i++){
			mEggPrizeType[i] = types[indexs.get(i)];
			mEggPrizeID[i] = ids[indexs.get(i)];
			mEggPrizeNum[i] = nums[indexs.get(i)];
		}
		// The preview lists every entry in the package, not just the three drawn; types outside 1
		// to 7 add no card.
		for(i=0; i<types.length; i++){
			byte type = types[i];
			switch (type) {
			case 2:	
			case 1:	
			case 3:
			case 4:
				mCards.add(createResourceCard(type, nums[i]));
				break;
			case 5:
				Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip(ids[i], false);
				EquippedThumbnails equippedThumbnails = new EquippedThumbnails(equip);
				mCards.add(equippedThumbnails);
				break;
			case 6:
				FriendsThumbnails mFriendsThumbnails = getAssistant(Integer.parseInt(ids[i]));
				mCards.add(mFriendsThumbnails);
				break;
			case 7:
				String  buildingPng= ids[i]+".png";
				BuildingThumbnails bThumnails = new BuildingThumbnails(buildingPng , false, 10000);
				mCards.add(bThumnails);
				break;
			}
				
		}
	}
	/**
	 * Builds a 132×152 card for food (1), gold (2), experience (3) or army (4), with a name label,
	 * the resource icon and the amount.
	 */
	private AndviewContainer createResourceCard(byte type, int param) {
		AndviewContainer egg = new AndviewContainer(132, 152);
		NumberEntity.Color color = null;
		TextureRegion iconRegion = null;
		// Starts as the army name; for a type outside 1 to 4 the colour and icon stay null.
		int resourceName = R.string.card_name_army;
		switch (type) {
		case 1:
			color = NumberEntity.Color.green;
			iconRegion = mResource.getTextureRegion("tb012.png");
			resourceName = R.string.card_name_food;
			break;
		case 2:
			color = NumberEntity.Color.orange;
			iconRegion = mResource.getTextureRegion("tb013.png");
			resourceName = R.string.card_name_gold;
			break;
		case 3:
			color = NumberEntity.Color.pink;
			iconRegion = mResource.getTextureRegion("tb025.png");
			resourceName = R.string.card_name_exp;
			break;
		case 4:
			color = NumberEntity.Color.blue;
			iconRegion = mResource.getTextureRegion("tb011.png");
			resourceName = R.string.card_name_army;
			break;
		}
		AndviewContainer nameBg = UiTools.getWhiteGray3Rect(63, 34);
		nameBg.setPosition(8, 6);
		Text resourceNameText = new Text(0, 0, ResourceFacade.font_white_22, International.getString(resourceName));
		// Centres the name inside its 63×34 label at (8, 6).
		resourceNameText.setPosition(nameBg.getX()+nameBg.getWidth()/2 - resourceNameText.getWidth()/2, nameBg.getY()+nameBg.getHeight()/2-resourceNameText.getHeight()/2);
		Sprite bg = new Sprite(0, 0, mResource.getTextureRegion("tb_052.png"));
		NumberEntity number 	= new NumberEntity(color, param, true);
		Sprite icons = new Sprite(0, 0, iconRegion);
		// The icon is centred on the card and the amount is centred horizontally with its top at y
		// 103, near the bottom edge.
		icons.setPosition((egg.getWidth() - icons.getWidth())/2, egg.getHeight()/2-icons.getHeight()/2);
		number.setPosition((egg.getWidth()-number.getWidth())/2, 103);
		// Attach order sets draw order: the background goes first, and the amount and icon are
		// drawn over the label.
		egg.attachChild(bg);
		egg.attachChild(nameBg);
		egg.attachChild(resourceNameText);
		egg.attachChild(number);
		egg.attachChild(icons);
		return egg;
	}
	private FriendsThumbnails getAssistant(int id) {
		AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(id);
		AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;
		if(assistantFigure.getQuanlity()==0){
			assistantFigure.setQuanlity(assistantFigure.getQuanlity()+1);
		}else{
			assistantFigure.setQuanlity(assistantFigure.getQuanlity()+1);
			assistantFigure.setAttrib(Player.Attrib.life, assistantFigure.getAttrib(Player.Attrib.life) + mAssistantsTable.getAssistantHpInfo(id)[1]);
			assistantFigure.setAttrib(Player.Attrib.army, assistantFigure.getAttrib(Player.Attrib.army) + mAssistantsTable.getAssistantArmyInfo(id)[1]);
		}
		// The hero card reuses the friends thumbnail with its level hidden.
		FriendsThumbnails assistantThumbnails = new FriendsThumbnails();
		assistantThumbnails.setFriendsThumbnailsInfo(assistantFigure);
		assistantThumbnails.setIfShowLevel(false);
		assistantThumbnails.setPosition(0, 0);
		return assistantThumbnails;
	}
	private void initDirectionButton(){
		TextureRegion textureRegion = GameContext.getResourceFacade().getTextureRegion("jm_arrow.png");
		// The arrow texture is flipped for the left button, which then shows a mirrored arrow.
		textureRegion.setFlippedHorizontal(true);
		mDirectionButton[0] = new AnimButton(mDirectionButtonInfo[0][2],mDirectionButtonInfo[0][3]) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				directionClick(0);
			}
			
		};
		mDirectionButton[0].setNormalBg(new Sprite(0, 0, textureRegion));
		mDirectionButton[0].setContent(new Sprite(0, 0, textureRegion));
		mDirectionButton[0].setPosition(mDirectionButtonInfo[0][0], mDirectionButtonInfo[0][1]);
		attachChild(mDirectionButton[0]);
		registerTouchArea(mDirectionButton[0]);
		mDirectionButton[1] = new AnimButton(mDirectionButtonInfo[1][2],mDirectionButtonInfo[1][3]) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				directionClick(1);
			}
		};
		mDirectionButton[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));
		mDirectionButton[1].setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));
		mDirectionButton[1].setPosition(mDirectionButtonInfo[1][0], mDirectionButtonInfo[1][1]);
		attachChild(mDirectionButton[1]);
		registerTouchArea(mDirectionButton[1]);
	}
	/**
	 * Button 0 scrolls the list by +132 and button 1 by -132, exactly one card width since the gap
	 * is 0.
	 */
	private void directionClick(int index){
		switch (index) {
		case 0:
			mCardsListView.scrollBy(132);
			break;
		case 1:
			mCardsListView.scrollBy(-132);
			break;
		}
	}

	@Override
	public void show() {
		MyMusicManager.getInstance().play(MyMusicManager.OPENING_PRIZE_BOX);
		// Centres the box on (400, 240); with a 515×331 box the top-left corner is (142.5, 74.5).
		setPosition(400 - getWidth() / 2, 240 - getHeight() / 2);
		UiTools.showBlackMaskOnScene(true);
		// Detaching first keeps the box from being attached twice if show is called again while it
		// is already shown.
		detachSelf();
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
	}

	/**
	 * Adapter that hands the list view the shared card list unchanged, so position i shows card i
	 * and the count follows the list size.
	 */
	public class PrizeBoxListViewAdapter implements AndListView.AndListAdapter {

		private int mGap;
		private ArrayList<AndviewContainer> mCards;

		public PrizeBoxListViewAdapter(ArrayList<AndviewContainer> cards, int gap) {
			mGap = gap;
			mCards = cards;
		}

		@Override
		public int getCount() {
			return mCards.size();
		}

		@Override
		public AndView getView(int position) {
			return mCards.get(position);
		}

		@Override
		public int getGap() {
			return mGap;
		}
	}

}
