/*
 * Builds a popup panel that shows the current amount of one resource type and a horizontally
 * scrolling list of quick-buy cards for that type. The constructor runs its steps in a fixed
 * order: background and close button, then title, message, icon and amount, then arrow buttons,
 * then the cards, then the list view over those cards. It then adds a screen-sized touch area and
 * subscribes to game events. show() attaches the panel to the current engine scene under a black
 * mask, showInPack() attaches it to the backpack under its own translucent rectangle, and
 * dismiss() undoes either one. onEvent keeps the shown amount and the money recharge hint current,
 * and the money variant's recharge button opens the activity scene, fetching its data from the
 * server first when no scene is cached.
 */
package com.valmetor.game.uc.ui.main;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.RequestFactory;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.activity.ActivityAnnounceInfo;
import com.valmetor.game.uc.activity.ActivityInfo;
import com.valmetor.game.uc.activity.ActivityScene;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyCard;
import com.valmetor.game.uc.map.fight.FightScene;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.game.uc.net.LRSGClient;
import com.valmetor.game.uc.persistance.PriceData;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.StageScene;
import com.valmetor.game.uc.ui.ColorfulSigns;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;
import com.valmetor.socketclient.util.ByteStreamReader;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

public class GameResourceInfo extends AndviewContainer implements GameEventListener {

	/**
	 * Feeds the quick-buy list view. It holds the same ArrayList reference it is given, not a
	 * copy, and returns each card itself as the row view.
	 */
	public class QuickBuyListViewAdapter implements AndListView.AndListAdapter {

		private int mGap;
		private ArrayList<QuickBuyCard> mCards;

		public QuickBuyListViewAdapter(ArrayList<QuickBuyCard> cards, int gap) {
			super();
			this.mGap = gap;
			this.mCards = cards;
		}

		public int getCount() {
			return mCards.size();
		}

		/**
		 * @see com.valmetor.andengine.ext.widget.AndListView.AndListAdapter#getView(int)
		 */
		public AndView getView(int position) {
			// ArrayList.get throws IndexOutOfBoundsException for a position outside 0 to
			// getCount() - 1.
			return mCards.get(position);
		}

		/**
		 * @see com.valmetor.andengine.ext.widget.AndListView.AndListAdapter#getGap()
		 */
		public int getGap() {
			return this.mGap;
		}
	}

	private final static String TAG = "GameResourceInfo";

	/**
	 * 魔币兑换人民币 各个选项
	 */
	public final static int[] RMB_EXPENSE_ENUM = { 10, 20, 30, 50, 100, 200, 300, 500, 1000, 2000 };


	/**
	 * 魔币兑换人民币 各个选项
	 */
	public final static int[] RMB_EXPENSE_ENUM1 = { 11, 23, 35 };

	/**
	 * Read index by index with RMB_EXPENSE_ENUM, and both hold 10 entries. A card's amount is the
	 * expense times the rate, truncated to int: 10 * 10.00 gives 100, and 20 * 10.50 gives 210.
	 */
	public final static float[] MONEY_TO_RMB_RATE = { 10.00f, 10.50f, 11f, 11.2f, 11.7f, 11.7f, 11.7f, 11.8f, 11.9f, 12f };
	/**
	 * Requested width and height of the background panel, before it is centered on the 800 x 480
	 * screen.
	 */
	private final float[] BACKGROUND_SIZE = { 515, 331 };
	private AndviewContainer mBackground;
	/**
	 * Only index 1 is read, as the title's y. The x is computed by centering the title on the
	 * 800-pixel width.
	 */
	private final float[] TITLE_POSITION_SIZE = { 332, 86, 160, 46 };
	private ChangeableText mTitle;
	/**
	 * Only index 1 is read, as the message's y. The x comes from centering, alone or together with
	 * the recharge button.
	 */
	private final float[] MESSEGE_POSITION_SIZE = { 234, 137, 360, 30 };
	private ChangeableText mMessege;
	/**
	 * Only index 1 is read, as the icon's y. The x is derived from the widths of the row's parts.
	 */
	private final float[] RESOURCE_ICON = { 254, 172, 51, 52 };
	private AndView mResourceIcon;
	private NumberEntity mResourceNumber;
	private NumberEntity mResourceMaxNumber;
	private ColorfulSigns mResourceGang1, mResourceGang2;
	private AndListView mQuickBuyListView;
	/**
	 * x, y, width and height of the quick-buy list view, in that order.
	 */
	private final int[] LISTVIEW_INFO = { 202, 231, 397, 152 };

	private AnimButton mCloseButton;
	private AndButton3 mGoToRecharge;

	private Sprite mBlackSprite;
	private Sprite mBorder;

	/**
	 * 箭头button
	 */
	private AnimButton[] mDirectionButton = new AnimButton[2];
	/**
	 * {x, y, width, height} for the left arrow and then the right arrow. Only width and height
	 * reach the constructors; x and y go to setPosition.
	 */
	private final float[][] mDirectionButtonInfo = { { 154, 276, 42, 58 }, { 605, 276, 42, 58 } };

	/**
	 * Fixed at construction. It selects the title, icon, amount source, card source and layout
	 * branch in every init method and in onEvent.
	 */
	private GameResourceItem.Type mType;
	/**
	 * Filled once by initQuickBuyResource and handed by reference to the list adapter, so it must
	 * be complete before initListView runs.
	 */
	private ArrayList<QuickBuyCard> mCards = new ArrayList<QuickBuyCard>();
	private ChangeableText mChargeMessage;
	private AnimButton mMaskBg;
	/**
	 * Only showInPack creates it, and dismiss detaches it and clears the field.
	 */
	private Rectangle mMaskRectangle;

	/**
	 * The order matters. initText relies on mType, and for money it calls refreshRechargeMoneyNum,
	 * which needs mGoToRecharge from the same branch. initQuickBuyResource must precede
	 * initListView because the adapter sizes itself from mCards.
	 */
	public GameResourceInfo(GameResourceItem.Type type) {
		super();
		this.mType = type;
		initBackGround();
		initText();
		initDirectionButton();
		initQuickBuyResource();
		initListView();

		// 480 * 800 / 480f evaluates to 800.0f, so the button covers the full 800 x 480 screen
		// area.
		mMaskBg = new AnimButton(480 * 800 / 480f, 480);
		this.attachChild(mMaskBg);
		this.registerTouchArea(mMaskBg);

		// After this, onEvent receives dispatched game events, including game_resource_update and
		// accumulate_charge_success.
		GameContext.getGameEventDispatcher().registerListener(this);
	}

	private void initListView() {
		// The adapter gap of 0 places the cards edge to edge along the horizontal scroll.
		mQuickBuyListView = new AndListView(LISTVIEW_INFO[2], LISTVIEW_INFO[3], true,
		                                    ScrollViewport.Direction.horizontal, new QuickBuyListViewAdapter(mCards, 0));
		mQuickBuyListView.setPosition(LISTVIEW_INFO[0], LISTVIEW_INFO[1]);
		this.attachChild(mQuickBuyListView);
		this.registerTouchArea(mQuickBuyListView);
	}

	/**
	 * Maps mType to a byte code and then fills mCards from it. money uses the fixed RMB table,
	 * while the other types use PriceManager groups: zmoney 4, army 2, food 1 and gold 3. The byte
	 * codes are not the group numbers. With no default case, an unmatched type keeps code 3 and
	 * gets army prices.
	 */
	private void initQuickBuyResource() {

		byte type = 3;
		switch (mType) {
			case army:
				type = 3;
				break;
			case food:
				type = 1;
				break;
			case gold:
				type = 2;
				break;
			case money:
				type = 13;
				break;
			case zmoney:
				type = 19;
				break;
		}

		// 美币兑换人民币
		if (type == 13) {

			for (int i = 0; i < RMB_EXPENSE_ENUM.length; i++) {
				// Cost type 0 and the RMB expense as cost. For example, index 1 gives a card of
				// 210 for a cost of 20.
				QuickBuyCard quickBuyCard = new QuickBuyCard(mType, (int) (RMB_EXPENSE_ENUM[i] * MONEY_TO_RMB_RATE[i]), (byte) 0, RMB_EXPENSE_ENUM[i], true);
				mCards.add(quickBuyCard);
			}
		}
		else if (type == 19) {
			// 魔币购买配置
			ArrayList<PriceData> goods = PriceManager.getInstance().getResourcePrice(4);

			for (int i = 0; i < goods.size(); i++) {
				// Each PriceData entry becomes one card, with its cost_type narrowed to byte. An
				// empty price list leaves the list view with no cards.
				QuickBuyCard quickBuyCard = new QuickBuyCard(mType, Integer.valueOf(goods.get(i).value), (byte) goods.get(i).cost_type, goods.get(i).cost, true);
				mCards.add(quickBuyCard);
			}
		}
		else {

			ArrayList<PriceData> goods;
			int i;

			// 兵
			if (type == 3) {
				goods = PriceManager.getInstance().getResourcePrice(2);

				for (i = 0; i < goods.size(); i++) {
					QuickBuyCard quickBuyCard = new QuickBuyCard(mType, Integer.valueOf(goods.get(i).value), (byte) goods.get(i).cost_type, goods.get(i).cost, true);
					mCards.add(quickBuyCard);
				}
			}
			// 粮食
			if (type == 1) {
				goods = PriceManager.getInstance().getResourcePrice(1);

				for (i = 0; i < goods.size(); i++) {
					QuickBuyCard quickBuyCard = new QuickBuyCard(mType, Integer.valueOf(goods.get(i).value), (byte) goods.get(i).cost_type, goods.get(i).cost, true);
					mCards.add(quickBuyCard);
				}
			}
			// 铜钱
			if (type == 2) {
				goods = PriceManager.getInstance().getResourcePrice(3);

				for (i = 0; i < goods.size(); i++) {
					QuickBuyCard quickBuyCard = new QuickBuyCard(mType, Integer.valueOf(goods.get(i).value), (byte) goods.get(i).cost_type, goods.get(i).cost, true);
					mCards.add(quickBuyCard);
				}
			}
		}
	}

	/**
	 * The background also registers as a touch area. If it reports 515 x 331, its centered
	 * position is (142.5, 74.5).
	 */
	private void initBackGround() {
		mBackground = UiTools.getWhiteGray4RectWhitCloudmark(BACKGROUND_SIZE[0], BACKGROUND_SIZE[1]);
		this.attachChild(mBackground);
		this.registerTouchArea(mBackground);
		mBackground.setPosition((800 - mBackground.getWidth()) / 2, (480 - mBackground.getHeight()) / 2);

		// Both sprites are children of the background, so their positions are relative to it. The
		// border sits 3 px left of and 1 px above the dark panel so that it frames it.
		mBlackSprite = new Sprite(0, 0, 407, 158, GameContext.getResourceFacade().getTextureRegion("caseback.png"));
		mBackground.attachChild(mBlackSprite);
		mBlackSprite.setPosition(55, 156);

		mBorder = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("buy_border.png"));
		mBackground.attachChild(mBorder);
		mBorder.setPosition(52, 155);

		// The close button is attached to this container, not to the background, so (599, 76) is
		// in the container's own coordinates.
		mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 btn) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				GameResourceInfo.this.dismiss();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		this.attachChild(mCloseButton);
		this.registerTouchArea(mCloseButton);
		mCloseButton.setPosition(599, 76);
	}

	/**
	 * detachSelf removes the panel from whichever parent holds it, the scene or the backpack. The
	 * scene calls then clear it from the current engine scene. The black mask is hidden, and the
	 * backpack's dim rectangle is removed only if showInPack created one.
	 */
	private void dismiss() {
		this.detachSelf();
		GameContext.getEngine().getScene().detachChild(this);
		GameContext.getEngine().getScene().unregisterTouchArea(this);
		UiTools.showBlackMaskOnScene(false);
		if (mMaskRectangle != null) {
			mMaskRectangle.detachSelf();
			mMaskRectangle = null;
		}
	}

	/**
	 * Picks the title, message, icon and current amount for mType, plus a maximum and a separator
	 * sign for army and food. It then creates these and lays them out in one row centered near x
	 * 395. onEvent calls it again for army and food after resetResourceInfo, so the fields that
	 * reset nulls are built afresh each time.
	 */
	private void initText() {
		int resourceNumber = 0;
		int resourceMax = 0;

		int titleID = R.string.buy_atk_title;
		NumberEntity.Color color = NumberEntity.Color.blue;
		String resourceIconPath = "";
		int messageId = R.string.buy_gold_messege;

		switch (mType) {
			case army:
				titleID = R.string.buy_atk_title;
				messageId = R.string.buy_atk_messege;
				resourceIconPath = "l01.png";
				resourceNumber = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
				resourceMax = GameContext.armyMax;

				// The static ColorfulSigns flag is set before the separator is constructed.
				ColorfulSigns.setIfShowGang(true);
				// After resetResourceInfo this field is null, so a rebuild always creates a new
				// separator.
				if (mResourceGang1 == null) {
					mResourceGang1 = new ColorfulSigns("sz003_");
				}
				color = NumberEntity.Color.blue;
				break;
			case food:
				titleID = R.string.buy_food_title;
				messageId = R.string.buy_food_messege;
				resourceIconPath = "tb035.png";
				resourceNumber = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
				resourceMax = GameContext.foodMax;

				ColorfulSigns.setIfShowGang(true);
				if (mResourceGang2 == null) {
					mResourceGang2 = new ColorfulSigns("sz002_");
				}
				color = NumberEntity.Color.orange;
				break;
			case gold:
				titleID = R.string.buy_gold_title;
				messageId = R.string.buy_gold_messege;
				resourceIconPath = "tb036.png";
				resourceNumber = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
				color = NumberEntity.Color.orange;
				break;
			case money:
				titleID = R.string.buy_dollor_title;
				resourceIconPath = "tb047.png";
				messageId = R.string.buy_dollor_messege;
				resourceNumber = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
				color = NumberEntity.Color.green;
				break;
			case zmoney:
				titleID = R.string.buy_zmoney_title;
				messageId = R.string.buy_zmoney_message;
				resourceIconPath = "xy_chip.png";
				resourceNumber = GameContext.zmoney;
				color = NumberEntity.Color.blue;
				break;
			// A type not listed above falls back to the army amount with an empty icon path.
			default:
				resourceNumber = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
		}

		if (mType == GameResourceItem.Type.money) {
			// The value 10 is only a first fill-in. refreshRechargeMoneyNum, called below,
			// replaces the text and positions it.
			mMessege = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(messageId, 10), HorizontalAlign.CENTER, 20);
			Sprite goToRechargeButtonBg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_preview_s.png"));
			// The button takes its size from its background sprite.
			mGoToRecharge = new AndButton3(goToRechargeButtonBg.getWidth(), goToRechargeButtonBg.getHeight()) {
				@Override
				protected void onClick(AndButton3 btn) {
					
					//已在战斗场景不能够点击活动去vip
					if(!(GameContext.getEngine().getScene() instanceof FightScene)){
						if(GameContext.getEngine().getScene() instanceof StageScene) {
							GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.close_juanzhou_in_stage);
						}
						GameResourceInfo.this.dismiss();
						
						//点击vip，需要判断当前场景是不是活动场景，如果不是才去初始化活动场景，并赋值当前模块管理器中的活动场景
						if(GameContext.getActivityScene() == null){
							UiTools.showLoadingView(true);
							Request mRequest = RequestFactory.createRequest(CommandID.request_activity_info);
							mRequest.Callback = new Request.Callback(){
								/**
								 * 处理没有收到的时候
								 * <p>
								 */
								@Override
								public void onSendFailed(Transaction trans) {
									GameContext.toast("获取活动信息失败failed");
									AndLog.d(TAG, "获取活动信息失败failed");
									UiTools.showLoadingView(false);
								}
								@Override
								public void onResponseReceived(Transaction trans) {
									Response mResponse = trans.getResponse();
									// A response code of 0 counts as success. Any other code hides
									// the loading view and shows a failure toast.
									byte reCode = mResponse.getField(FieldType.ResponseCode).getByte();
									if(reCode == 0){
										AndLog.d(TAG, "获取活动信息成功");
										List<ActivityInfo> mActivityInfos = new ArrayList<ActivityInfo>();
										// Each field of type 10 is read as twelve ints followed by
										// one byte, in this exact order. The reads must match the
										// byte layout of the response, or every later value
										// shifts.
										ArrayList<Field> infoField = mResponse.getFields((byte) 10);
										for (Field field : infoField) {
											ByteStreamReader reader = new ByteStreamReader(field.getValue());
											int ActivityType = reader.getInt();
											int NormalFreeLeftTimes = reader.getInt();
											int HeroFreeLeftTimes = reader.getInt();
											int LengendFreeLeftTimes = reader.getInt();
											int NormalCostLeftTimes = reader.getInt();
											int HeroCostLeftTimes = reader.getInt();
											int LengendCostLeftTimes = reader.getInt();
											int TabType = reader.getInt();
											int GroupId = reader.getInt();
											int start_time = reader.getInt();
											int end_time = reader.getInt();
											int current = reader.getInt();
											byte state = reader.getByte();
											ActivityInfo mActivityInfo = new ActivityInfo(ActivityType, 
													                                      NormalFreeLeftTimes, 
													                                      HeroFreeLeftTimes, 
													                                      LengendFreeLeftTimes, 
													                                      NormalCostLeftTimes, 
													                                      HeroCostLeftTimes, 
													                                      LengendCostLeftTimes, 
													                                      TabType, 
													                                      GroupId, 
													                                      start_time, 
													                                      end_time, 
													                                      current,
													                                      state);
											mActivityInfos.add(mActivityInfo);
											AndLog.d(TAG, "Normal:"+NormalFreeLeftTimes+"   "+NormalCostLeftTimes+"  Hero:"+HeroFreeLeftTimes+"   "+HeroCostLeftTimes+"  Lengend"+LengendFreeLeftTimes+"   "+LengendCostLeftTimes);
											AndLog.d(TAG, "ActivityType:"+ActivityType+"TabType:"+TabType+"GroupId:"+GroupId+"  start_time:"+start_time+"  end_time:"+end_time+" current:"+current+"  state:"+state);
										}
										
										List<ActivityAnnounceInfo> mActivityAnnounceInfos = new ArrayList<ActivityAnnounceInfo>();
										// Each field of type 80 is read as int, string, int, int,
										// string, string, int, string, int, in that order.
										ArrayList<Field> infoField2 = mResponse.getFields((byte) 80);
										for (Field field : infoField2) {
											ByteStreamReader reader = new ByteStreamReader(field.getValue());
											int ActivityId = reader.getInt();
											String TitleName = reader.getString();
											int Start = reader.getInt();
											int End = reader.getInt();
											String ActivitySummary = reader.getString();
											String CurrentProgress = reader.getString();
											int SkipIndex = reader.getInt();
											String IconName = reader.getString();
											int State = reader.getInt();
											AndLog.d(TAG, "TitleName:"+TitleName+"   Start:"+Start+"   End:"+End+"   ActivitySummary:"+ActivitySummary+"   CurrentProgress:"+CurrentProgress+"SkipIndex:"+SkipIndex+"   IconName:"+IconName+"   State:"+State);
											ActivityAnnounceInfo mActivityAnnounceInfo = new ActivityAnnounceInfo(ActivityId, 
													                                                              TitleName, 
													                                                              Start, 
													                                                              End, 
													                                                              ActivitySummary, 
													                                                              CurrentProgress, 
													                                                              SkipIndex, 
													                                                              IconName, 
													                                                              State);
											mActivityAnnounceInfos.add(mActivityAnnounceInfo);
										}
										
										ActivityScene mActivityScene = GameContext.getActivityScene();
										// The response arrives asynchronously, so the cache is
										// checked again here. A scene only gets created while none
										// exists; otherwise the parsed lists are dropped and only
										// the loading view is hidden.
										if(mActivityScene == null){
											// Sets the skip flag, makes home the back scene,
											// switches scenes and then selects the tabs, the same
											// sequence the cached branch follows.
											GameContext.mIsSkipToVip = true;
											ActivityScene activityScene = new ActivityScene(mActivityInfos,mActivityAnnounceInfos);
											activityScene.setBackScene(GameContext.mHomeScene);
											GameContext.setActivityScene(activityScene);
											GameContext.getEngine().setScene(GameContext.getActivityScene());
											activityScene.setQiyuTagSelected();
											activityScene.setAccumulateChargeSelected();
											activityScene.initAccumulateChargeView();
										}
										UiTools.showLoadingView(false);
									}else{
										AndLog.d(TAG, "获取活动信息失败");
										GameContext.toast("获取活动信息失败");
										UiTools.showLoadingView(false);
									}
								}
							};
							 try {
								// If the client is not connected, the catch hides the loading view
								// and shows a toast, and the callback never runs.
								GameContext.getClient().sendRequest(mRequest);
							} catch (LRSGClient.NotConnectedException e) {
								e.printStackTrace();
								UiTools.showLoadingView(false);
								GameContext.toast("网络连接失败");
							}
						}else{
							GameContext.mIsSkipToVip = true;
							GameContext.getActivityScene().setBackScene(GameContext.mHomeScene);
							GameContext.getEngine().setScene(GameContext.getActivityScene());
							GameContext.getActivityScene().setQiyuTagSelected();
							GameContext.getActivityScene().setAccumulateChargeSelected();
							GameContext.getActivityScene().initAccumulateChargeView();
						}
					}
				}
			};
			mGoToRecharge.setNormalBg(goToRechargeButtonBg);
			this.registerTouchArea(mGoToRecharge);
			// Inside a fight the button is hidden but stays registered as a touch area; its
			// onClick ignores fight scenes anyway.
			if(GameContext.getEngine().getScene() instanceof FightScene){
				mGoToRecharge.setVisible(false);
			}
			this.attachChild(mGoToRecharge);
			/**
			 * 需要动态设置
			 */
			refreshRechargeMoneyNum();
		}
		else {
			// For types other than money, the message is centered alone on the 800-pixel width.
			mMessege = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(messageId), HorizontalAlign.CENTER, 20);
			mMessege.setPosition((800 - mMessege.getWidth()) / 2, MESSEGE_POSITION_SIZE[1]);
		}

		mResourceIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(resourceIconPath));
		mTitle = new ChangeableText(0, 0, ResourceFacade.font_brown_36, International.getString(titleID), HorizontalAlign.CENTER, 4);

		// Only food and army show a maximum. The null check means it is created only after a reset
		// or on the first build.
		if((mType == GameResourceItem.Type.food || mType == GameResourceItem.Type.army) && mResourceMaxNumber == null){
			mResourceMaxNumber = new NumberEntity(color, resourceMax, false);
		}
		mResourceNumber = new NumberEntity(color, resourceNumber, false);

		mTitle.setPosition((800 - mTitle.getWidth()) / 2, TITLE_POSITION_SIZE[1]);

		/**
		 * 资源图标和资源数量
		 */
		if (mType == GameResourceItem.Type.food) {
			// Centers the row of icon, number, separator and maximum near x 395 by subtracting
			// half of each width. With widths 51, 60, 10 and 60, the icon x is 395 - 25.5 - 30 - 5
			// - 30 = 304.5. The 10 px gap after the icon is not counted in this.
			mResourceIcon.setPosition(395 - mResourceIcon.getWidth() / 2  - mResourceNumber.getWidth() / 2 - mResourceGang2.getWidth() / 2 - mResourceMaxNumber.getWidth() / 2, RESOURCE_ICON[1]);
			// The number sits 10 px right of the icon and is vertically centered on it. The
			// separator and maximum follow on the number's baseline.
			mResourceNumber.setPosition(mResourceIcon.getX() + mResourceIcon.getWidth() + 10, mResourceIcon.getY() + mResourceIcon.getHeight() / 2 - mResourceNumber.getHeight() / 2);
			if(mResourceGang2 != null && mResourceMaxNumber != null){
				mResourceGang2.setPosition(mResourceNumber.getX()+mResourceNumber.getWidth(), mResourceNumber.getY());
				mResourceMaxNumber.setPosition(mResourceGang2.getX()+mResourceGang2.getWidth(), mResourceNumber.getY());
			}
			this.attachChild(mResourceNumber);
		}
		else if (mType == GameResourceItem.Type.army) {
			mResourceIcon.setPosition(395 - mResourceIcon.getWidth() / 2  - mResourceNumber.getWidth() / 2 - mResourceGang1.getWidth() / 2 - mResourceMaxNumber.getWidth() / 2, RESOURCE_ICON[1]);
			mResourceNumber.setPosition(mResourceIcon.getX() + mResourceIcon.getWidth() + 10, mResourceIcon.getY() + mResourceIcon.getHeight() / 2 - mResourceNumber.getHeight() / 2);
			if(mResourceGang1 != null && mResourceMaxNumber != null){
				mResourceGang1.setPosition(mResourceNumber.getX()+mResourceNumber.getWidth(), mResourceNumber.getY());
				mResourceMaxNumber.setPosition(mResourceGang1.getX()+mResourceGang1.getWidth(), mResourceNumber.getY());
			}
			this.attachChild(mResourceNumber);
		}
		else if (mType == GameResourceItem.Type.money) { // 特殊处理 为 需要动态设置
			// A money amount of 0 shows a text prompt instead of the number. mResourceNumber is
			// still created but not attached, and its height is used only to place the prompt
			// vertically.
			if (resourceNumber == 0) {
				// A nonzero mIsOpenFirstRecharge selects the first-recharge wording.
				if(GameContext.mIsOpenFirstRecharge != 0){
					mChargeMessage = new ChangeableText(0, 0, ResourceFacade.font_brown_24, "首充美钞双倍返还");
				}else{
					mChargeMessage = new ChangeableText(0, 0, ResourceFacade.font_brown_24, "点击充值");
				}
				
				mResourceIcon.setPosition(395 - mResourceIcon.getWidth() / 2 - mChargeMessage.getWidth() / 2, RESOURCE_ICON[1]);
				mChargeMessage.setPosition(mResourceIcon.getX() + mResourceIcon.getWidth() + 10, mResourceIcon.getY() + mResourceIcon.getHeight() / 2 - mResourceNumber.getHeight() / 2);
				this.attachChild(mChargeMessage);
			}
			else {
				mResourceIcon.setPosition(395 - mResourceIcon.getWidth() / 2 - mResourceNumber.getWidth() / 2, RESOURCE_ICON[1]);
				mResourceNumber.setPosition(mResourceIcon.getX() + mResourceIcon.getWidth() + 10, mResourceIcon.getY() + mResourceIcon.getHeight() / 2 - mResourceNumber.getHeight() / 2);
				this.attachChild(mResourceNumber);
			}
		}
		else {
			mResourceIcon.setPosition(395 - mResourceIcon.getWidth() / 2 - mResourceNumber.getWidth() / 2, RESOURCE_ICON[1]);
			mResourceNumber.setPosition(mResourceIcon.getX() + mResourceIcon.getWidth() + 10, mResourceIcon.getY() + mResourceIcon.getHeight() / 2 - mResourceNumber.getHeight() / 2);
			this.attachChild(mResourceNumber);
		}

		/**
		 * 添加部件（Text，NumberEntity，ColorfulSigns）到容器
		 */
		if (mType == GameResourceItem.Type.food) {
			this.attachChild(mResourceGang2);
			this.attachChild(mResourceMaxNumber);
		}else if(mType == GameResourceItem.Type.army){
			this.attachChild(mResourceGang1);
			this.attachChild(mResourceMaxNumber);
		}		
		this.attachChild(mTitle);
		this.attachChild(mMessege);
		this.attachChild(mResourceIcon);
	}

	/**
	 * Builds the left and right arrows. The left arrow uses the arrow region with horizontal
	 * flipping turned on, and the right arrow fetches the region by name again.
	 */
	private void initDirectionButton() {
		TextureRegion texturergion = GameContext.getResourceFacade().getTextureRegion("jm_arrow.png");
		texturergion.setFlippedHorizontal(true);
		// The left arrow, index 0, calls directionClick(0).
		mDirectionButton[0] = new AnimButton(mDirectionButtonInfo[0][2], mDirectionButtonInfo[0][3]) {

			@Override
			protected void onClick(AndButton3 btn) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				directionClick(0);
			}
		};

		mDirectionButton[0].setNormalBg(new Sprite(0, 0, texturergion));
		mDirectionButton[0].setContent(new Sprite(0, 0, texturergion));
		mDirectionButton[0].setPosition(mDirectionButtonInfo[0][0], mDirectionButtonInfo[0][1]);
		this.registerTouchArea(mDirectionButton[0]);
		this.attachChild(mDirectionButton[0]);

		mDirectionButton[1] = new AnimButton(mDirectionButtonInfo[1][2], mDirectionButtonInfo[1][3]) {

			@Override
			protected void onClick(AndButton3 btn) {
				MyMusicManager.getInstance().play(MyMusicManager.CHANGE_PAGE);
				directionClick(1);
			}
		};

		mDirectionButton[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));
		mDirectionButton[1].setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png")));
		mDirectionButton[1].setPosition(mDirectionButtonInfo[1][0], mDirectionButtonInfo[1][1]);
		this.registerTouchArea(mDirectionButton[1]);
		this.attachChild(mDirectionButton[1]);
	}

	/**
	 * Each click moves the list 132 px. Index 0 (the left arrow) scrolls by +132 and index 1 (the
	 * right arrow) by -132, and any other index is ignored.
	 */
	private void directionClick(int index) {
		switch (index) {
			case 0:

				mQuickBuyListView.scrollBy(132);

				break;

			case 1:

				mQuickBuyListView.scrollBy(-132);

				break;
		}
	}

	/**
	 * Detaching first lets the panel move from any previous parent without being attached twice.
	 * Registering the panel as a touch area on the scene routes touches to its registered
	 * children.
	 */
	public void show() {

		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		
		UiTools.showBlackMaskOnScene(true);
		this.detachSelf();

		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		this.setVisible(true);
		GameContext.cancelToast();
	}

	/**
	 * A new 800 x 480 black rectangle at 50% alpha is attached to the backpack before the panel.
	 * Because AndEngine draws children in attach order, the rectangle ends up beneath the panel.
	 * dismiss is what removes it.
	 */
	public void showInPack() {
		
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		
		mMaskRectangle = new Rectangle(0f, 0f, 800f, 480);
		mMaskRectangle.setColor(0f, 0f, 0f, .5f);
		mMaskRectangle.detachSelf();
		GameContext.mContext.getBackpack().detachChild(mMaskRectangle);
		GameContext.mContext.getBackpack().attachChild(mMaskRectangle);
		
		this.detachSelf();

		GameContext.mContext.getBackpack().attachChild(this);
		GameContext.mContext.getBackpack().registerTouchArea(this);
		this.setVisible(true);
		GameContext.cancelToast();
	}

	/**
	 * Detaches and nulls the number, icon, maximum and both separators so that initText can
	 * rebuild them. The title, message and charge prompt are left untouched.
	 */
	private void resetResourceInfo() {
		if (this.mResourceNumber != null) {
			detachChild(mResourceNumber);
			mResourceNumber = null;
		}

		if (this.mResourceIcon != null) {
			detachChild(mResourceIcon);
			mResourceIcon = null;
		}
		
		if (this.mResourceMaxNumber != null) {
			detachChild(mResourceMaxNumber);
			mResourceMaxNumber = null;
		}
		
		if (this.mResourceGang1 != null) {
			detachChild(mResourceGang1);
			mResourceGang1 = null;
		}
		
		if (this.mResourceGang2 != null) {
			detachChild(mResourceGang2);
			mResourceGang2 = null;
		}
	}

	/**
	 * Index 0 of the list is the current recharge total. The next level is the first later entry
	 * above it, or index 1 if none is above, so the list needs at least two entries. With [150,
	 * 100, 300, 500] the gap is 300 - 150 = 150. With [600, 100, 300] the gap is -500, which is
	 * shown as 0.
	 */
	private void refreshRechargeMoneyNum() {
		/**
		 * 计算距离下一个阶梯充值数
		 */
		ArrayList<Integer> rechargeNums = GameContext.getRechargeMoneyStageNums();
		int currentRechargeNum = rechargeNums.get(0);
		int nextLevelNum = rechargeNums.get(1);
		for (int i = 1; i < rechargeNums.size(); i++) {
			if (rechargeNums.get(i) > currentRechargeNum) {
				nextLevelNum = rechargeNums.get(i);
				break;
			}
		}
		
		if(nextLevelNum - currentRechargeNum <= 0){
			mMessege.setText(International.getString(R.string.buy_dollor_messege, 0));
		}else{
			// The second message wording is used when food is 0 with no add-food uses left, or
			// when army is 0 with no add-army uses left. Otherwise the standard wording is used.
			if(GameContext.mAddFoodLeftTimes == 0 && GameResourceProxy.getInstance().getGameResource(GameResourceType.food) == 0) {
				mMessege.setText(International.getString(R.string.buy_dollor_messege2, nextLevelNum - currentRechargeNum));
			}else{
				if(GameContext.mAddArmyLeftTimes == 0 && GameResourceProxy.getInstance().getGameResource(GameResourceType.army) == 0){
					mMessege.setText(International.getString(R.string.buy_dollor_messege2, nextLevelNum - currentRechargeNum));
				}else{
					mMessege.setText(International.getString(R.string.buy_dollor_messege, nextLevelNum - currentRechargeNum));
				}
			}
		}
		// The message and button are centered together as a pair on the 800-pixel width, with the
		// button vertically centered on the message's right edge.
		mMessege.setPosition((800 - mMessege.getWidth() - mGoToRecharge.getWidth()) / 2, MESSEGE_POSITION_SIZE[1]);
		mGoToRecharge.setPosition(mMessege.getX() + mMessege.getWidth(), mMessege.getY() + mMessege.getHeight() / 2 - mGoToRecharge.getHeight() / 2);
	}

	/**
	 * On game_resource_update, the method does nothing unless the amount changed. Army and food
	 * rebuild the whole row, because the maximum and separator positions depend on the number's
	 * width. The other types update the number in place and play a pop.
	 */
	public void onEvent(GameEvent event, Object... param) {

		if (event == GameEvent.game_resource_update) {

			// The amount already on display is the default, so a type not matched below compares
			// equal and nothing changes.
			int number = mResourceNumber.getNumber();
			NumberEntity.Color color = NumberEntity.Color.blue;

			switch (mType) {

				case army:
					number = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
					color = NumberEntity.Color.blue;
					break;
				case food:
					number = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
					color = NumberEntity.Color.orange;
					break;
				case gold:
					number = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
					color = NumberEntity.Color.orange;
					break;
				case money:
					number = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
					color = NumberEntity.Color.green;
					break;
				case zmoney:
					number = GameContext.zmoney;
					color = NumberEntity.Color.blue;
					break;
			}

			if (number != mResourceNumber.getNumber()) { // 资源有变化才刷新

				if (mType == GameResourceItem.Type.food) {
					resetResourceInfo();
					initText();
				}else if(mType == GameResourceItem.Type.army){
					this.resetResourceInfo();
					initText();
				}
				else {
					mResourceNumber.setNumber(color, number); // 资源数量有变化 添加缩放效果
					// The pop scales about the entity's center from 0.9 to 1.3 over 0.2 s, then
					// from 1.3 back to 1.0 over 0.2 s.
					mResourceNumber.registerEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.2f, 0.9f, 1.3f, mResourceNumber.getWidth() / 2, mResourceNumber.getHeight() / 2), new ScaleAtModifier(0.2f, 1.3f, 1.0f, mResourceNumber.getWidth() / 2, mResourceNumber.getHeight() / 2)));
				}
			}
		}
		else if(event == GameEvent.accumulate_charge_success){
			// Only the money variant has the recharge message and button that
			// refreshRechargeMoneyNum repositions.
			if(mType == GameResourceItem.Type.money){
				refreshRechargeMoneyNum();
			}
		}
	}
}
