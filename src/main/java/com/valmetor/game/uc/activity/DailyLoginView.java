/*
 * Builds a seven-card daily login reward panel. The constructor stores one claim flag per day,
 * draws the streak header, and places seven AwardCardSprite cards at fixed coordinates, each
 * registered as a touch area. Each card asks the drop table for its day's award (type, id and
 * count as strings) and renders a matching thumbnail with a day caption; once the historical
 * streak reaches that day, it also shows a claim or claimed tag. Touching an unclaimed, reachable
 * card sends a claim request. On a zero response code the card flips to claimed, applies the award
 * locally by day index, shows a GetGiftDialog, and may send follow-up sync requests for currency
 * or cakes.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.ChangeableTextureSprite;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGUtil;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyCard;
import com.valmetor.game.uc.mail.GetGiftDialog;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.AssistantsTable;
import com.valmetor.game.uc.persistance.database.AssistantsDatabase;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.FriendsThumbnails;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceItem;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 
 * @Description: 每日登陆
 * @FileName: DailyLoginView.java
 */
public class DailyLoginView extends AndviewContainer {
	/**
	 * Log tag shared by the outer view and the inner card class.
	 */
	private static final String TAG = "DailyLoginView";

	/**
	 * Per-day claim flags from the caller, read only through getDayStatus; 0 means not claimed and
	 * 1 means claimed. Each card copies its own value, so a later claim inside a card is not
	 * written back to these fields.
	 */
	private short mDay1Status;
	private short mDay2Status;
	private short mDay3Status;
	private short mDay4Status;
	private short mDay5Status;
	private short mDay6Status;
	private short mDay7Status;

	/**
	*
	* @param mDay1Status  0表示还没领取 1表示已领取
	* @param mDay2Status
	* @param mDay3Status
	* @param mDay4Status
	* @param mDay5Status
	* @param mDay6Status
	* @param mDay7Status
	* @param mHistoryMax       历史连接登陆的最大值（用于判断是否可点击领取）
	* @param mCurrentReach     当前连接登陆的值
	*/
	public DailyLoginView(short mDay1Status, short mDay2Status, short mDay3Status,
						  short mDay4Status, short mDay5Status, short mDay6Status, short mDay7Status,
						  short mHistoryMax, short mCurrentReach) {
		// Fixed 648 by 395 panel; the card coordinates in awardCardPosition are laid out inside
		// this size.
		super(648,395);
		this.mDay1Status = mDay1Status;
		this.mDay2Status = mDay2Status;
		this.mDay3Status = mDay3Status;
		this.mDay4Status = mDay4Status;
		this.mDay5Status = mDay5Status;
		this.mDay6Status = mDay6Status;
		this.mDay7Status = mDay7Status;


		// The background is attached first so every later child draws above it.
		Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("liandeng_1.jpg"));
		this.attachChild(mBgSprite);

		Sprite mContinousLoginSprite = new Sprite(420,15,GameContext.getResourceFacade().getTextureRegion("liandeng_4.png"));
		// The header reads as label, current streak number, then day suffix. Each piece starts at
		// the right edge of the one before it, so the suffix x depends on the rendered width of
		// the number; a two-digit streak pushes it further right.
		NumberEntity mDayEntity = new NumberEntity(NumberEntity.Color.orange,mCurrentReach,false);
		mDayEntity.setPosition(mContinousLoginSprite.getX() + mContinousLoginSprite.getWidth(), mContinousLoginSprite.getY());
		Sprite mDaySprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tian_2.png"));
		mDaySprite.setPosition(mDayEntity.getX() + mDayEntity.getWidth(),mContinousLoginSprite.getY());
		this.attachChild(mContinousLoginSprite);
		this.attachChild(mDayEntity);
		this.attachChild(mDaySprite);

		// Index i runs 0 to 6 and is both the zero-based day and the row in awardCardPosition.
		// Registering the touch area is what routes touches to the card's handleTouchEvent.
		for(int i = 0; i<7; i++){
			AwardCardSprite mAwardCardSprite = new AwardCardSprite(i,getDayStatus(i),mHistoryMax,mCurrentReach);
			mAwardCardSprite.setPosition(awardCardPosition[i][0],awardCardPosition[i][1]);
			this.registerTouchArea(mAwardCardSprite);
			this.attachChild(mAwardCardSprite);
		}

	}
	
	/**
	 * Maps a zero-based day index to its stored flag. Any index outside 0 to 6 falls to default
	 * and returns 0, the not-claimed value.
	 */
	private short getDayStatus(int ds){
		short dayStatus = 0;
		switch (ds) {
		case 0:
			dayStatus = mDay1Status;
			break;
		case 1:
			dayStatus = mDay2Status;
			break;
		case 2:
			dayStatus = mDay3Status;
			break;
		case 3:
			dayStatus = mDay4Status;
			break;
		case 4:
			dayStatus = mDay5Status;
			break;
		case 5:
			dayStatus = mDay6Status;
			break;
		case 6:
			dayStatus = mDay7Status;
			break;
		default:
			break;
		}
		return dayStatus;
	}
	
	/**
	 * Top-left corners of the cards: days 1 to 3 in a row at y 66, days 4 to 6 in a row at y 225,
	 * and day 7 alone at x 410, y 150. As an instance initializer it runs before the constructor
	 * body, so the loop finds it filled.
	 */
	private int[][] awardCardPosition = {{16,66},{149,66},{283,66},{16,225},{149,225},{283,225},{410,150}};

	/**
	 * One clickable reward card. It keeps its own copies of the claim flag, historical max streak
	 * and current streak, builds its visuals once in the constructor, and on touch up either shows
	 * a toast or sends a claim request.
	 */
	class AwardCardSprite extends AndviewContainer implements TouchEventListener{

		private AndviewContainer mAwardSprite = null;// 奖励的图片
		/**
		 * Created without a texture; it gets one in getAwardByDay only for reachable days, and the
		 * success callback later swaps it to the claimed image.
		 */
		private ChangeableTextureSprite mTagSprite = new ChangeableTextureSprite();// 设置领取标志

		private int dayIndex; // 第几天的卡片精灵
		private int dayStatus; // 此卡是否已领过奖励 1表示已领 0表示未领
		private int historyMax; // 历史登陆的最大值，用于判断是否可点击领取
		private int mCurrentReach; // 当前登陆的天数

		/**
		 * Debounce flag. A claim clears it, and a helper thread sets it back about one second
		 * after each touch on an unclaimed, reachable card.
		 */
		private boolean isCanClick = true;

		public AwardCardSprite(int dayIndex,int dayStatus,int historyMax,int currentReach) {
			super(132, 170);
			// Registers the card as its own listener so touches on this container reach
			// handleTouchEvent.
			this.setTouchEventListener(this);

			this.dayIndex = dayIndex;
			this.dayStatus = dayStatus;
			this.historyMax = historyMax;
			this.mCurrentReach = currentReach;

			// getAwardByDay reads historyMax and dayStatus, so those fields must be assigned
			// before this call.
			this.mAwardSprite = getAwardByDay(dayIndex);
			this.attachChild(mAwardSprite);

		}

		/** 根据获取的天数，显示不同的奖励物品 */
		private AndviewContainer getAwardByDay(int day) {
			// Default 132 by 152 container tinted with setColor(1, 0, 0). Award types other than
			// 1, 5, 6, 7, 8 and 9, and assistant ids other than 23 and 27, add no award child to
			// it.
			AndviewContainer mContainer = new AndviewContainer(132,152);
			mContainer.setColor(1, 0, 0);

			// The drop table is keyed by one-based day, hence day + 1. The result is read as [0]
			// award type, [1] item or assistant id, [2] count. Fields parsed with Integer.parseInt
			// throw NumberFormatException if they are not numeric.
			String[] award = GameContext.getConfigTableFacade().DailyLoginDropTable.getAwardByDay(day + 1);
			AndLog.d(TAG, "Type:" + award[0]+" Id:"+award[1]+"  Num:"+award[2]);

			Sprite mLianDengSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("liandeng_3.png"));
			// The caption shows the one-based day; for example, index 3 shows 4.
			NumberEntity mDayEntity = new NumberEntity(NumberEntity.Color.orange,day+1,false);
			Sprite mDaySprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tian_1.png"));

			mLianDengSprite.setScale(0.8f);
			mDayEntity.setScale(0.8f);
			mDaySprite.setScale(0.8f);

			// The summed caption width centers the caption over the award at x = awardWidth/2 -
			// titleWidth/2. For example, an award 120 wide with a caption 80 wide puts the first
			// piece at x 20, and each later piece follows at the right edge of the one before.
			int titleWidth = (int) (mLianDengSprite.getWidth()+mDayEntity.getWidth()+mDaySprite.getWidth());
			// Caption pieces are attached to the award itself, so y -10 places them 10 pixels
			// above the award's own top edge.
			int y = -10;
			switch (Integer.parseInt(award[0])) {
				case 1:
					/* 食粮*/
					QuickBuyCard foodCard = new QuickBuyCard(GameResourceItem.Type.food, Integer.parseInt(award[2]), (byte)4, Integer.parseInt(award[2]),false);
					mLianDengSprite.setPosition(foodCard.getWidth()/2 - titleWidth/2,y);
					mDayEntity.setPosition(mLianDengSprite.getX()+mLianDengSprite.getWidth(), y);
					mDaySprite.setPosition(mDayEntity.getX()+mDayEntity.getWidth(),y);
					foodCard.attachChild(mLianDengSprite);
					foodCard.attachChild(mDayEntity);
					foodCard.attachChild(mDaySprite);
					mContainer.attachChild(foodCard);
					break;
				case 5:
					/* 装备 */
					Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(award[1],true);
					mEquip.setId(99999);
					EquippedThumbnails mEquippedThumbnails = new EquippedThumbnails(mEquip);
					mLianDengSprite.setPosition(mEquippedThumbnails.getWidth()/2 - titleWidth/2,y);
					mDayEntity.setPosition(mLianDengSprite.getX()+mLianDengSprite.getWidth(), y);
					mDaySprite.setPosition(mDayEntity.getX()+mDayEntity.getWidth(),y);
					mEquippedThumbnails.attachChild(mLianDengSprite);
					mEquippedThumbnails.attachChild(mDayEntity);
					mEquippedThumbnails.attachChild(mDaySprite);
					mContainer.attachChild(mEquippedThumbnails);
					break;
				case 6:
					/* 丞相*/
					int assistantId = Integer.parseInt(award[1]);
					// Looks up the assistant record, loads its default equipment and sets quality
					// 1 before building the preview.
					AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(assistantId);
					LRSGUtil.loadDefaultEquip(assistantFigure);
					assistantFigure.setQuanlity(1);

					// Only ids 23 and 27 have layouts here: 23 becomes a FriendsThumbnails and 27
					// a PreviewAvatarSprite. In both cases the thumbnail replaces mContainer
					// instead of being added to it, so the tag and the final scale below apply to
					// that thumbnail.
					if (assistantId == 23) {
						FriendsThumbnails friendsThumbnails = new FriendsThumbnails();
						friendsThumbnails.setAssistantThumbnailsInfo(assistantFigure);
						mLianDengSprite.setPosition(friendsThumbnails.getWidth()/2 - titleWidth/2,y);
						mDayEntity.setPosition(mLianDengSprite.getX()+mLianDengSprite.getWidth(), y);
						mDaySprite.setPosition(mDayEntity.getX()+mDayEntity.getWidth(),y);
						friendsThumbnails.attachChild(mLianDengSprite);
						friendsThumbnails.attachChild(mDayEntity);
						friendsThumbnails.attachChild(mDaySprite);
						mContainer = friendsThumbnails;
					} else if (assistantId == 27) {
						PreviewAvatarSprite avatarSprite = new PreviewAvatarSprite(assistantFigure);
						avatarSprite.setScale(0.8f);
						mLianDengSprite.setPosition(avatarSprite.getWidth()/2 - titleWidth/2,y);
						// Caption pieces go back to scale 1.0 here. Scales compose through
						// parents, and this avatar is scaled 0.8 and later 0.7, so keeping 0.8 on
						// the caption would shrink it a third time.
						mLianDengSprite.setScale(1.0f);
						mDayEntity.setPosition(mLianDengSprite.getX()+mLianDengSprite.getWidth(), y);
						mDayEntity.setScale(1.0f);
						mDaySprite.setPosition(mDayEntity.getX()+mDayEntity.getWidth(),y);
						mDaySprite.setScale(1.0f);
						avatarSprite.attachChild(mLianDengSprite);
						avatarSprite.attachChild(mDayEntity);
						avatarSprite.attachChild(mDaySprite);
						mContainer = avatarSprite;
					}

					break;
				case 7:
					/* 银两*/
					QuickBuyCard moneyCard = new QuickBuyCard(GameResourceItem.Type.money, Integer.parseInt(award[2]), (byte)2, Integer.parseInt(award[2]),false);
					mLianDengSprite.setPosition(moneyCard.getWidth()/2 - titleWidth/2,y);
					mDayEntity.setPosition(mLianDengSprite.getX()+mLianDengSprite.getWidth(), y);
					mDaySprite.setPosition(mDayEntity.getX()+mDayEntity.getWidth(),y);
					moneyCard.attachChild(mLianDengSprite);
					moneyCard.attachChild(mDayEntity);
					moneyCard.attachChild(mDaySprite);
					mContainer.attachChild(moneyCard);
					break;
				case 8:
					/* 钻石*/
					QuickBuyCard zMoneyCard = new QuickBuyCard(GameResourceItem.Type.zmoney, Integer.parseInt(award[2]), (byte)3, Integer.parseInt(award[2]),false);
					mLianDengSprite.setPosition(zMoneyCard.getWidth()/2 - titleWidth/2,y);
					mDayEntity.setPosition(mLianDengSprite.getX()+mLianDengSprite.getWidth(), y);
					mDaySprite.setPosition(mDayEntity.getX()+mDayEntity.getWidth(),y);
					zMoneyCard.attachChild(mLianDengSprite);
					zMoneyCard.attachChild(mDayEntity);
					zMoneyCard.attachChild(mDaySprite);
					mContainer.attachChild(zMoneyCard);
					break;
				case 9:
					/* 蛋糕 */
					Sprite mACakeSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("chihuoA.png"));
					// The cake award is a plain sprite with the count text centered horizontally
					// at y 20 inside it.
					Text mNumText = new Text(0,0,ResourceFacade.font_brown_22,award[2]);
					mNumText.setPosition(mACakeSprite.getX() + mACakeSprite.getWidth()/2 - mNumText.getWidth()/2, 20);

					mACakeSprite.attachChild(mNumText);
					mLianDengSprite.setPosition(mACakeSprite.getWidth()/2 - titleWidth/2,y);
					mDayEntity.setPosition(mLianDengSprite.getX()+mLianDengSprite.getWidth(), y);
					mDaySprite.setPosition(mDayEntity.getX()+mDayEntity.getWidth(),y);
					mACakeSprite.attachChild(mLianDengSprite);
					mACakeSprite.attachChild(mDayEntity);
					mACakeSprite.attachChild(mDaySprite);
					mContainer.attachChild(mACakeSprite);

					break;
			}

			// The tag appears only when the historical max streak reaches this one-based day. For
			// example, historyMax 3 tags indices 0 to 2 and leaves days 4 to 7 bare. dayStatus 0
			// picks the claim image and 1 the claimed image; any other value sets no texture.
			if (this.historyMax >= day + 1) {
				if (dayStatus == 0) { // 点击领取
					mTagSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("dianji_1.png"));
				} else if (dayStatus == 1) { // 已领取
					mTagSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("dianji_2.png"));
				}

				// The tag is centered horizontally and straddles the container's bottom edge. Day
				// 7 (index 6) sits 35 pixels higher: the offset is -30 there instead of +5.
				if(day != 6){
					mTagSprite.setPosition(mContainer.getWidth()/2 - mTagSprite.getWidth()/2, mContainer.getHeight()-mTagSprite.getHeight()/2+5);
				}else{
					mTagSprite.setPosition(mContainer.getWidth()/2 - mTagSprite.getWidth()/2, mContainer.getHeight()-mTagSprite.getHeight()/2-30);
				}

				mContainer.attachChild(mTagSprite);
			}

			// The assistant-27 preview shrinks to 0.7 with the tag enlarged to 1.1; every other
			// award uses 0.9. Short-circuiting means award[1] is parsed only when award[0] is 6.
			if (Integer.parseInt(award[0]) == 6 && Integer.parseInt(award[1]) == 27) {
				mTagSprite.setScale(1.1f);
				mContainer.setScale(0.7f);
			} else {
				mContainer.setScale(0.9f);
			}

			return mContainer;
		}

		@Override
		public boolean handleTouchEvent(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
			// Only ACTION_UP acts, and every path returns false.
			if (TouchEvent.ACTION_UP == pSceneTouchEvent.getAction()) {
				// Same reachability rule as the tag: historyMax must be at least the one-based
				// day.
				if (this.historyMax >= dayIndex + 1) {
					if (this.dayStatus == 1) {
						GameContext.toast("您已领取过此奖励了");
					} else if (this.dayStatus == 0) {
						// isCanClick blocks repeat claims. The reset thread starts on every such
						// touch, even when the flag is already false, so the flag becomes true
						// about one second after the touch that cleared it, whether or not the
						// server has answered.
						if (isCanClick) {
							isCanClick = false;
							getAward(dayIndex);
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
								isCanClick = true;
							}
						}).start();
					}
				} else {
					// Locked card: the tip gets the number of days still needed, dayIndex + 1 -
					// mCurrentReach. For example, tapping day 5 with a current streak of 2 passes
					// 3.
					GameContext.toast(International.getString(R.string.activity_daily_login_tip,(dayIndex + 1 - mCurrentReach)));
				}
			}
			return false;
		}

		/** 领取奖励 */
		private void getAward(int day) {
			AndLog.d(TAG, "execute get award");
			// The overlay shown here is hidden on every outcome: send failure, non-zero response,
			// not-connected exception, and after the dialog shows on success.
			UiTools.showLoadingView(true);
			Request mRequest = RequestFactory.createRequest(CommandID.request_get_award_daily_login);
			// 领取奖励
			mRequest.setStateObject(false);
			// Field 10 carries the one-based day; index 6 sends 7.
			mRequest.addField(new Field((byte) 10, day + 1));

			mRequest.Callback = new Request.Callback() {

				@Override
				public void onSendFailed(Transaction transaction) {
					UiTools.showLoadingView(false);
					AndLog.d(TAG, "领取奖励失败Failed");
					GameContext.toast("领取奖励失败Failed");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					// Response code 0 is success. Any other code goes to the else branch with a
					// toast, and the card stays unclaimed.
					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
						AndLog.d(TAG, "Success");
						// The local flag and tag flip to claimed, so later touches get the
						// already-claimed toast without a round trip.
						dayStatus = 1;
						mTagSprite.setTextureRegion(GameContext.getResourceFacade().getTextureRegion("dianji_2.png"));
						AndviewContainer mContent = new AndviewContainer();
						Text mText = new Text(0, 0, ResourceFacade.font_brown_18, "领取奖励成功！请到[主将更换装备] 中查看");
						// Text and reward are centered on x 400 of the dialog content, with the
						// text at y 180 and the reward at y 210.
						mText.setPosition(400 - mText.getWidth()/2, 180);
						mContent.attachChild(mText);

						String[] award = GameContext.getConfigTableFacade().DailyLoginDropTable.getAwardByDay(day + 1);

						int awardNum;

						// The award is applied by day index, not by award[0]: index 0 food, 1
						// silver, 2 diamonds, 3 cakes, 4 equipment, 5 and 6 assistants.
						// getAwardByDay displays by award type, so the display and the grant match
						// only while the drop table puts those types on these days.
						switch (day) {
							case 0:
								// Food is offset through GameResourceProxy with no further request
								// here, and a resource update event then refreshes listeners.
								GameResourceProxy.getInstance().offset(GameResourceType.food, Integer.parseInt(award[2]));// 修改粮食数
								GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
								QuickBuyCard goldCard = new QuickBuyCard(GameResourceItem.Type.food, Integer.parseInt(award[2]), (byte)4, Integer.parseInt(award[2]),false);
								goldCard.setPosition(400 - goldCard.getWidth()/2, 210);
								mContent.attachChild(goldCard);
								break;
							case 1:
								awardNum = Integer.parseInt(award[2]);
								// Type 2 means silver in awardMoneyOrZMoney; the local balance
								// changes only when that second request succeeds.
								awardMoneyOrZMoney(2,awardNum);
								QuickBuyCard moneyCard = new QuickBuyCard(GameResourceItem.Type.money, awardNum, (byte)2, awardNum,false);
								moneyCard.setPosition(400 - moneyCard.getWidth()/2, 210);
								mContent.attachChild(moneyCard);
								break;
							case 2:
								awardNum = Integer.parseInt(award[2]);
								// Type 1 means diamonds, applied the same way.
								awardMoneyOrZMoney(1,awardNum);
								QuickBuyCard zMoneyCard = new QuickBuyCard(GameResourceItem.Type.zmoney, awardNum, (byte)3, awardNum,false);
								zMoneyCard.setPosition(400 - zMoneyCard.getWidth()/2, 210);
								mContent.attachChild(zMoneyCard);
								break;
							case 3:
								// Cake counts form a four-slot array sent as fields 10 to 13; this
								// award fills slot 1 only, and the others stay 0.
								int[] cakeNums = new int[4];
								cakeNums[1] = Integer.parseInt(award[2]);
								assistantSkillLevelMaxChangeCakes(cakeNums);
								Sprite mACakeSprite = new Sprite(0, 0,GameContext.getResourceFacade().getTextureRegion("chihuoA.png"));
								mACakeSprite.setPosition(400 - mACakeSprite.getWidth()/2, 210);
								Text mNumText = new Text(0,0,ResourceFacade.font_white_18,award[2]);
								mNumText.setPosition(mACakeSprite.getX() + mACakeSprite.getWidth()/2 - mNumText.getWidth()/2, 20);
								mACakeSprite.attachChild(mNumText);
								mContent.attachChild(mACakeSprite);
								break;
							case 4:
								// The equipment is generated from award[1], saved, given state 1,
								// added to the package and announced with get_new_equip before its
								// thumbnail is built.
								Equip mEquip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(award[1],true);
								GameContext.getEquipDatabase().saveEquip(mEquip);
								GameContext.getEquipDatabase().setEquipState(mEquip, (byte) 1);
								GameContext.getUser().getGamePackage().addEquip(mEquip);
								GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_equip, mEquip);
								EquippedThumbnails mEquippedThumbnails = new EquippedThumbnails(mEquip);
								mEquippedThumbnails.setPosition(400 - mEquippedThumbnails.getWidth()/2, 210);
								mContent.attachChild(mEquippedThumbnails);
								break;
							case 5:
							case 6:
								// getAssistant grants or upgrades the assistant first; the
								// following lookup then builds the thumbnail with quality set to
								// 1.
								getAssistant(award[1]);
								AssistantFigure assistantFigure = GameContext.getAssistantsDatabase().getAssistantFigureById(Integer.parseInt(award[1]));
								assistantFigure.setQuanlity(1);
								FriendsThumbnails friendsThumbnails = new FriendsThumbnails();
								friendsThumbnails.setAssistantThumbnailsInfo(assistantFigure);
								friendsThumbnails.setPosition(400 - friendsThumbnails.getWidth()/2, 210);
								mContent.attachChild(friendsThumbnails);
								break;
						}

						GetGiftDialog mDialog = new GetGiftDialog(mContent);
						mDialog.setListener(new GetGiftDialog.BuildingUpdateSucessListener() {
							@Override
							public void onOkClicked() {
								// Only confirming the day-7 gift dispatches
								// daily_login_activity_finished; the other two listener hooks do
								// nothing.
								if(day == 6){
									GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.daily_login_activity_finished);
								}
							}

							@Override
							public void onOkClicked2() {

							}

							@Override
							public void onDialogClose() {

							}
						});
						mDialog.show();
						UiTools.showLoadingView(false);

					} else {
						UiTools.showLoadingView(false);
						AndLog.d(TAG, "领取奖励失败");
						GameContext.toast("领取奖励失败");
					}
				}
			};

			try {
				// A not-connected failure surfaces here as an exception rather than through
				// onSendFailed, so this catch hides the overlay itself.
				GameContext.getClient().sendRequest(mRequest);
			} catch (LRSGClient.NotConnectedException e) {
				UiTools.showLoadingView(false);
				e.printStackTrace();
				GameContext.toast("网络连接失败");
			}

		}

		/**
		 * Grants an assistant by id. Quality 0 marks a first grant, which sets up a new member.
		 * Any other quality gives one skill upgrade step, capped at the type's max level; an
		 * assistant already at max is paid out in cakes instead.
		 */
		private void getAssistant(String assistntIdStr) {
			boolean isNew = false;
			int newAssistantId = Integer.parseInt(assistntIdStr);
			AssistantsDatabase mAssistantsDatabase = GameContext.getAssistantsDatabase();
			AssistantFigure assistantFigure = mAssistantsDatabase.getAssistantFigureById(newAssistantId);
			AssistantsTable mAssistantsTable = GameContext.getConfigTableFacade().AssistantsTable;

			if (assistantFigure.getQuanlity() == 0) {// 如果是第一次获得该丞相
				isNew = true;
				assistantFigure.setQuanlity(1);
				assistantFigure.setmSkillLevel(1);
				int herosInWarNum = GameContext.getUser().getHerosInWarNum();
				// Fewer than five in war puts the assistant at the next slot. For example, with 3
				// in war it gets order 3 and is then switched with the avatar figure at index 2,
				// the current last member.
				if (herosInWarNum < 5) {
					assistantFigure.setOrderInWar(herosInWarNum);
					GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
					GameContext.getUser().switchOrder(assistantFigure, GameContext.getUser().getAvatarFigure(herosInWarNum - 1));// 更换顺序
				} else {
					// Order -1 keeps the assistant out of the war lineup when five or more are
					// already in it.
					assistantFigure.setOrderInWar(-1);
					GameContext.getUser().addAssistant(assistantFigure.getOrderInWar(), assistantFigure);
				}
				// Both branches save the assistant and then set its state to 2.
				mAssistantsDatabase.saveAssistant(assistantFigure);
				mAssistantsDatabase.changeAssistantState(assistantFigure, (byte) 2);
			} else {
				// Called with 1; in the result, index 1 is the new skill level and index 2 the new
				// current experience.
				int[] newLevelInfo = GameContext.getConfigTableFacade().skillExperenceTable.getNewSkillLevelInfo(assistantFigure, 1);

				int maxSkillLevel = mAssistantsTable.getAssistantMaxSkillLevel(assistantFigure.getType());
				if (newLevelInfo[1] > maxSkillLevel) {
					newLevelInfo[1] = maxSkillLevel;
				}

				boolean giveCake = false;
				AndLog.d("Accumulate", "当前技能:" + assistantFigure.getmSkillLevel() + "最大技能:" + maxSkillLevel + "新技能:" + newLevelInfo[1]);
				// Cakes are given only if the assistant was already at max before this grant and
				// the capped level is still max. An assistant that just reaches max gets the
				// level, not cakes.
				if (assistantFigure.getmSkillLevel() == maxSkillLevel && newLevelInfo[1] >= maxSkillLevel) {
					giveCake = true;
				}
				assistantFigure.setmSkillLevel(newLevelInfo[1]);
				assistantFigure.setmCurrentSkillExperence(newLevelInfo[2]);
				mAssistantsDatabase.saveAssistant(assistantFigure);
				mAssistantsDatabase.changeAssistantState(assistantFigure, (byte) 2);

				if (giveCake) {
					AndLog.d("Accumulate", "蛋糕+++");
					int[] cakeNums = new int[4];
					// The assistant type picks the cake slot (chief 0, murder 1, famous 2, common
					// 3), and the count comes from the assistant table for this id.
					switch (assistantFigure.getType()) {
						case common:
							cakeNums[3] = mAssistantsTable.getCakeNumChangedBySkillLevel(newAssistantId);
							break;
						case famous:
							cakeNums[2] = mAssistantsTable.getCakeNumChangedBySkillLevel(newAssistantId);
							break;
						case murder:
							cakeNums[1] = mAssistantsTable.getCakeNumChangedBySkillLevel(newAssistantId);
							break;
						case chief:
							cakeNums[0] = mAssistantsTable.getCakeNumChangedBySkillLevel(newAssistantId);
							break;
					}
					assistantSkillLevelMaxChangeCakes(cakeNums);
				}
			}
			// Fires for both first and repeat grants; isNew tells listeners which path ran.
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.get_new_assistant,
					newAssistantId,
					mAssistantsTable.getAssistantCountry(newAssistantId), isNew, false,
					assistantFigure);
		}

		/**
		 * Sends the four cake counts as fields 10 to 13 in slot order. No local state changes
		 * here; failures are only logged and shown as a toast.
		 */
		private void assistantSkillLevelMaxChangeCakes(int[] cakeNums) {
			Request mRequest = RequestFactory.createRequest(CommandID.assistant_skill_max_change_cakes);
			mRequest.setStateObject(false);
			mRequest.addField(new Field((byte) 10, cakeNums[0]));
			mRequest.addField(new Field((byte) 11, cakeNums[1]));
			mRequest.addField(new Field((byte) 12, cakeNums[2]));
			mRequest.addField(new Field((byte) 13, cakeNums[3]));

			mRequest.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d(TAG, "同步蛋糕失败");
					GameContext.toast("同步蛋糕失败！");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					if (mResponse.getField(FieldType.ResponseCode).getByte() != 0) {
						AndLog.d(TAG, "同步蛋糕失败！");
						GameContext.toast("同步蛋糕失败！");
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

		// 奖励钻石或银两
		private void awardMoneyOrZMoney(final int type, final int num) {
			// Uses the same command id as the cake sync but carries fields 14 (type) and 15
			// (amount) instead of 10 to 13.
			Request mRequest = RequestFactory.createRequest(CommandID.assistant_skill_max_change_cakes);
			mRequest.setStateObject(false);
			mRequest.addField(new Field((byte) 14, type));
			mRequest.addField(new Field((byte) 15, num));
			mRequest.Callback = new Request.Callback() {
				@Override
				public void onSendFailed(Transaction transaction) {
					AndLog.d(TAG, "同步蛋糕失败");
					GameContext.toast("同步蛋糕失败！");
				}

				@Override
				public void onResponseReceived(Transaction transaction) {
					Response mResponse = transaction.getResponse();
					// The local balance changes only after success: type 1 adds to
					// GameContext.zmoney, type 2 goes through offsetMoneyNotSyn, and any other
					// type changes nothing.
					if (mResponse.getField(FieldType.ResponseCode).getByte() == 0) {
						if (type == 1) { // 钻石
							GameContext.zmoney += num;
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update);
						} else if (type == 2) {// 银两
							GameResourceProxy.getInstance().offsetMoneyNotSyn(GameResourceType.money, num);
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.game_resource_update, 0, 0, 0, 0);
						}
					} else {
						AndLog.d(TAG, "同步蛋糕失败！");
						GameContext.toast("同步蛋糕失败！");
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

	}

}
