/*
 * Builds a modal popup that tells the player one resource (army, food, gold, money or zmoney,
 * chosen by the constructor's type) is short and offers quick-buy cards in a horizontally
 * scrolling list. The constructor lays out the background, texts, arrow buttons and cards in a
 * fixed order, then registers the view for game events. show() attaches it to the engine scene,
 * and showInPack() attaches it to a caller-supplied scene instead; dismiss() reverses whichever
 * was used, keyed on isInPack. setTotalNeedResourceNum() stores the required amount, which
 * onEvent() then uses on each resource update to redraw the shortfall or close the popup once
 * nothing is missing.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.gameResource.GameResourceProxy;
import com.valmetor.game.uc.gameResource.GameResourceType;
import com.valmetor.game.uc.gameResource.QuickBuyCard;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.PriceData;
import com.valmetor.game.uc.persistance.PriceManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.NumberEntity.Color;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceItem;

import java.util.ArrayList;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * 游戏资源不足提示界面
 * 
 */
public class GameResourceNotEnoughView extends AndviewContainer implements GameEventListener {
	/**
	 * Paired by index with MONEY_TO_RMB_RATE (both hold nine entries) to build the money cards.
	 * For example, 20 × 10.5 gives a card of 210 money for a cost of 20.
	 */
	public static final int[] RMB_EXPENSE_ENUM = { 10, 20, 30, 50, 100, 300, 500, 1000, 2000 };
	public static final int[] RMB_EXPENSE_ENUM1 = { 11, 23, 35 };
	// 元宝换铜钱的比例
	public static final float[] MONEY_TO_RMB_RATE = { 10f, 10.5f, 11f, 11.5f, 11.6f, 11.7f, 11.8f, 11.9f, 12f };
	/**
	 * Index 0 is the left arrow and index 1 the right arrow, matching the rows of
	 * mDirectionButtonInfo.
	 */
	private AnimButton mDirectionButton[] = new AnimButton[2];
	private AndviewContainer mBackground;
	private ChangeableText mTitle, mMessege;
	private AnimButton mCloseButton;
	private AndListView mQuickBuyListView;
	private AndView mResourceIcon;
	private NumberEntity mResourceNumber;
	private ArrayList<QuickBuyCard> mCards = new ArrayList<QuickBuyCard>();
	/**
	 * Width and height of the popup body, which initBackGround centres on an 800×480 screen.
	 */
	private final float[] BACKGROUND_SIZE = { 515, 331 };
	/**
	 * Only the y value (86) is read; the title's x is computed by centring its text.
	 */
	private final float[] TITLE_POSITION_SIZE = { 332, 86, 160, 46 };
	private final float[] MESSEGE_POSITION_SIZE = { 234, 137, 360, 30 };
	/**
	 * Only the y value (172) is read; the icon's x is derived from the icon and number widths in
	 * initText.
	 */
	private final float[] RESOURCE_ICON = { 254, 172, 51, 52 };
	/**
	 * Holds x, y, width and height, in that order.
	 */
	private final int[] LISTVIEW_INFO = { 205, 231, 396, 152 };// 包括位置和列表的宽高
	/**
	 * One row per arrow, each holding x, y, width and height.
	 */
	private final float[][] mDirectionButtonInfo = { { 159, 276, 42, 58 }, { 604, 276, 42, 58 } };
	/**
	 * Stays 0 until setTotalNeedResourceNum is called, so onEvent's shortfall is meaningless
	 * before that call.
	 */
	private int mTotalNeedResourceNum = 0;
	private boolean mIsShow = false;
	/**
	 * Selects which branch dismiss takes; set by showInPack and cleared again by dismiss.
	 */
	private boolean isInPack;
	private Rectangle mMaskRectangle;
	/**
	 * Set only by showInPack; dismiss dereferences it when isInPack is true.
	 */
	private Scene mParentScene;
	private Sprite mBlackSprite;
	private Sprite mBorder;
	/** 是否显示页面后是否应该显示黑色遮罩 */
	private boolean mIfShowBlackMask = true;
	/** 哪种分配资源被点击 */
	private GameResourceItem.Type mType;

	public GameResourceNotEnoughView(GameResourceItem.Type type) {
		mType = type;
		// 顺序不能变
		initBackGround();
		initText();
		initDirectionButton();
		// Fills mCards, the same list instance that initListView then wraps in its adapter.
		initQuickBuyResource();
		initListView();

		// A full-screen 800×480 button that is attached and registered after all other children.
		// It is stored in mMaskBg, which is declared near the end of the class.
		mMaskBg = new AnimButton(800, 480);
		attachChild(mMaskBg);
		registerTouchArea(mMaskBg);

		// Without this registration onEvent would never receive game_resource_update.
		GameContext.getGameEventDispatcher().registerListener(this);
	}

	/** 设置点界面化出现是否显示黑色遮罩，默认true */
	public void setIfShowBlackMask(boolean ifShow) {
		mIfShowBlackMask = ifShow;
	}

	private void initListView() {
		// Builds a 396×152 horizontal list whose adapter reads mCards directly with a gap of 0.
		mQuickBuyListView = new AndListView(LISTVIEW_INFO[2], LISTVIEW_INFO[3], true,
				ScrollViewport.Direction.horizontal, new QuickBuyListViewAdapter(mCards, 0));
		mQuickBuyListView.setPosition(LISTVIEW_INFO[0], LISTVIEW_INFO[1]);
		attachChild(mQuickBuyListView);
		this.registerTouchArea(mQuickBuyListView);
	}

	// 根据资源类型生成快速购买的价格卡
	private void initQuickBuyResource() {
		// Maps the resource kind to a code that picks the price source: army uses table 2, food
		// table 1, gold table 3, zmoney table 4, and money uses the fixed arrays. Any other kind
		// keeps 3 and therefore gets the army table.
		int type = 3;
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
		default:
			break;
		}
		// 铜钱没有价格表,写死
		if (type == 13) {
			// The amount is the product truncated to an int, for example 50 × 11.5 = 575. The cost
			// type is 0 and the cost is the array entry itself.
			for (int i = 0; i < RMB_EXPENSE_ENUM.length; i++) {
				QuickBuyCard quickBuyCard = new QuickBuyCard(mType, (int) (RMB_EXPENSE_ENUM[i] * MONEY_TO_RMB_RATE[i]),
						(byte) 0, RMB_EXPENSE_ENUM[i], true);
				mCards.add(quickBuyCard);
			}
			return;
		}
		if (type == 19) {
			ArrayList<PriceData> goods = PriceManager.getInstance().getResourcePrice(4);
			for (int i = 0; i < goods.size(); i++) {
				// Each PriceData value is parsed with Integer.valueOf, which throws
				// NumberFormatException on non-numeric text; cost_type is narrowed to a byte.
				QuickBuyCard quickBuyCard = new QuickBuyCard(mType, Integer.valueOf(goods.get(i).value),
						(byte) goods.get(i).cost_type, goods.get(i).cost, true);
				mCards.add(quickBuyCard);
			}
			return;
		} else if (type == 3) {
			ArrayList<PriceData> goods = PriceManager.getInstance().getResourcePrice(2);
			for (int i = 0; i < goods.size(); i++) {
				QuickBuyCard quickBuyCard = new QuickBuyCard(mType, Integer.valueOf(goods.get(i).value),
						(byte) goods.get(i).cost_type, goods.get(i).cost, true);
				mCards.add(quickBuyCard);
			}
		}
		if (type == 1) {
			ArrayList<PriceData> goods = PriceManager.getInstance().getResourcePrice(1);
			for (int i = 0; i < goods.size(); i++) {
				QuickBuyCard quickBuyCard = new QuickBuyCard(mType, Integer.valueOf(goods.get(i).value),
						(byte) goods.get(i).cost_type, goods.get(i).cost, true);
				mCards.add(quickBuyCard);
			}
		}
		if (type == 2) {
			ArrayList<PriceData> goods = PriceManager.getInstance().getResourcePrice(3);
			for (int i = 0; i < goods.size(); i++) {
				QuickBuyCard quickBuyCard = new QuickBuyCard(mType, Integer.valueOf(goods.get(i).value),
						(byte) goods.get(i).cost_type, goods.get(i).cost, true);
				mCards.add(quickBuyCard);
			}
		}
	}

	private void initBackGround() {

		mBackground = UiTools.getWhiteGray4RectWhitCloudmark(BACKGROUND_SIZE[0], BACKGROUND_SIZE[1]);
		attachChild(mBackground);
		registerTouchArea(mBackground);
		// With the 515×331 body this gives (142.5, 74.5).
		mBackground.setPosition((800 - mBackground.getWidth()) / 2, (480 - mBackground.getHeight()) / 2);

		mBlackSprite = new Sprite(0, 0, 404, 159, GameContext.getResourceFacade().getTextureRegion(
				"caseback.png"));
		mBackground.attachChild(mBlackSprite);
		mBlackSprite.setPosition(59, 156);

		mBorder = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("buy_border.png"));
		mBackground.attachChild(mBorder);
		mBorder.setPosition(56, 155);

		// 关闭按钮
		mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 pButton) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_VIEW);
				GameResourceNotEnoughView.this.dismiss();
			}
		};
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
				"jm_close.png")));
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
		mCloseButton.setPosition(599, 76);
	}

	/** 销毁界面,回到之前状态 */
	private void dismiss() {
		// Removes the view from whatever parent it has, before the scene-specific detach and
		// unregister calls below.
		detachSelf();
		if (!isInPack) {
			GameContext.getEngine().getScene().detachChild(this);
			GameContext.getEngine().getScene().unregisterTouchArea(this);
			if (mIfShowBlackMask) {
				UiTools.showBlackMaskOnScene(false);
			}
			mIsShow = false;
		} else {
			GameContext.getEngine().getScene().detachChild(this);
			GameContext.getEngine().getScene().unregisterTouchArea(this);

			mParentScene.detachChild(this);
			mParentScene.unregisterTouchArea(this);
			isInPack = false;
		}
	}

	private void initText() {
		// These defaults, the empty icon path and the army count survive only in the default
		// branch.
		int titleID = R.string.buy_atk_title;
		int messegeID = R.string.buy_gold_messege;
		String resourceIconPath = "";
		NumberEntity.Color color = NumberEntity.Color.blue;
		int number;
		switch (mType) {
		case army:
			titleID = R.string.army_not_enough;
			messegeID = R.string.attack_need_to_makeup_army;
			resourceIconPath = "l01.png";
			number = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
			color = Color.blue;
			break;
		case food:
			titleID = R.string.food_not_enough;
			messegeID = R.string.attack_need_to_makeup_food;
			resourceIconPath = "tb035.png";
			number = GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
			color = Color.green;
			break;
		case gold:
			titleID = R.string.gold_not_enough;
			messegeID = R.string.buy_need_gold;
			resourceIconPath = "tb036.png";
			number = GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
			color = Color.orange;
			break;
		case money:
			titleID = R.string.money_not_enough;
			resourceIconPath = "tb047.png";
			messegeID = R.string.buy_need_money;
			number = GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
			color = Color.green;
			break;
		case zmoney:
			titleID = R.string.zmoney_not_enough;
			resourceIconPath = "xy_chip.png";
			messegeID = R.string.buy_need_zmoney;
			// The zmoney count comes from a GameContext field rather than from GameResourceProxy.
			number = GameContext.zmoney;
			color = Color.blue;
			break;
		default:
			number = GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
			break;
		}
		// The last argument is the ChangeableText character capacity: 20 for the message and 4 for
		// the title.
		mMessege = new ChangeableText(0, 0, ResourceFacade.font_brown_24, International.getString(messegeID),
				HorizontalAlign.CENTER, 20);
		mResourceIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(resourceIconPath));
		mTitle = new ChangeableText(0, 0, ResourceFacade.font_brown_36, International.getString(titleID),
				HorizontalAlign.CENTER, 4);
		mResourceNumber = new NumberEntity(color, number, false);

		// Centres the icon and number as one pair around x = 395, with the number 10 px to the
		// right of the icon and vertically centred on it. The width used is that of the starting
		// count, and later setNumber calls do not reposition the pair.
		mResourceIcon.setPosition(395 - mResourceIcon.getWidth() / 2 - mResourceNumber.getWidth() / 2,
				RESOURCE_ICON[1]);
		mMessege.setPosition((800 - mMessege.getWidth()) / 2, MESSEGE_POSITION_SIZE[1]);
		mTitle.setPosition((800 - mTitle.getWidth()) / 2, TITLE_POSITION_SIZE[1]);
		mResourceNumber.setPosition(mResourceIcon.getX() + mResourceIcon.getWidth() + 10, mResourceIcon.getY()
				+ mResourceIcon.getHeight() / 2 - mResourceNumber.getHeight() / 2);

		this.attachChild(mTitle);
		this.attachChild(mMessege);
		this.attachChild(mResourceIcon);
		this.attachChild(mResourceNumber);
	}

	/**
	 * Displays the shortfall as need minus current holding, clamped at 0. For example, need 500
	 * with 320 held shows 180. Food is coloured orange here and in onEvent, but green in initText.
	 */
	public void setTotalNeedResourceNum(int need) {
		this.mTotalNeedResourceNum = need;
		int num = 0;
		Color color = NumberEntity.Color.blue;
		switch (mType) {
		case army:
			color = Color.blue;
			num = mTotalNeedResourceNum - GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
			break;
		case food:
			color = Color.orange;
			num = mTotalNeedResourceNum - GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
			break;
		case gold:
			color = Color.orange;
			num = mTotalNeedResourceNum - GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
			break;
		case money:
			color = Color.green;
			num = mTotalNeedResourceNum - GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
			break;
		case zmoney:
			color = Color.blue;
			num = mTotalNeedResourceNum - GameContext.zmoney;
			break;
		default:
			break;
		}
		if (num < 0) {
			num = 0;
		}
		mResourceNumber.setNumber(color, num);
	}

	// 初始化左右移动按钮
	private void initDirectionButton() {
		TextureRegion textureRegion = GameContext.getResourceFacade().getTextureRegion("jm_arrow.png");

		// The left arrow uses the horizontally flipped region for both its background and its
		// content.
		textureRegion.setFlippedHorizontal(true);
		mDirectionButton[0] = new AnimButton(mDirectionButtonInfo[0][2], mDirectionButtonInfo[0][3]) {
			@Override
			protected void onClick(AndButton3 pButton) {
				directionClick(0);
			}
		};
		mDirectionButton[0].setNormalBg(new Sprite(0, 0, textureRegion));
		mDirectionButton[0].setContent(new Sprite(0, 0, textureRegion));
		mDirectionButton[0].setPosition(mDirectionButtonInfo[0][0], mDirectionButtonInfo[0][1]);
		registerTouchArea(mDirectionButton[0]);
		attachChild(mDirectionButton[0]);

		mDirectionButton[1] = new AnimButton(mDirectionButtonInfo[1][2], mDirectionButtonInfo[1][3]) {
			@Override
			protected void onClick(AndButton3 pButton) {
				directionClick(1);
			}
		};
		mDirectionButton[1].setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
				"jm_arrow.png")));
		mDirectionButton[1].setContent(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
				"jm_arrow.png")));
		mDirectionButton[1].setPosition(mDirectionButtonInfo[1][0], mDirectionButtonInfo[1][1]);
		registerTouchArea(mDirectionButton[1]);
		attachChild(mDirectionButton[1]);
	}

	/**
	 * Each click shifts the list by 132 px: key 0 (left arrow) scrolls by +132 and key 1 by −132.
	 * Other keys do nothing.
	 */
	private void directionClick(int key) {
		switch (key) {
		case 0:
			mQuickBuyListView.scrollBy(132);
			break;
		case 1:
			mQuickBuyListView.scrollBy(-132);
			break;
		default:
			break;
		}
	}

	public void show() {
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		if (mIfShowBlackMask) {
			UiTools.showBlackMaskOnScene(true);
		}

		// Detaching first means a repeated show() re-attaches the view rather than attaching it
		// twice.
		this.detachSelf();
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		GameContext.cancelToast();
		mIsShow = true;
	}

	/***
	 * in the other SCENE show this entity
	 * 
	 * @param mScene
	 *            the other scene you provided
	 */
	public void showInPack(Scene mScene, boolean isInpack) {
		// init the scene
		GameContext.mScene = mScene;
		// Also overwrites GameContext.mScene with the given scene. Each call adds one more
		// full-screen mask button, and unlike show() it plays no sound and does not set mIsShow.
		mParentScene = mScene;
		this.isInPack = isInpack;
		AnimButton maskRect = new AnimButton(800, 480);
		maskRect.setPosition(getWidth() / 2 - maskRect.getWidth() / 2, getHeight() / 2 - maskRect.getHeight() / 2);
		this.attachChild(maskRect);
		this.registerTouchArea(maskRect);

		mScene.attachChild(this);
		mScene.registerTouchArea(this);
	}

	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Recomputes the shortfall the same way as setTotalNeedResourceNum, but only while the
		// view has a parent.
		if (event == GameEvent.game_resource_update) {
			// A view that is not attached to any scene does not react to updates.
			if (getParent() == null) {
				return;
			}
			int num = 0;
			Color color = NumberEntity.Color.blue;
			switch (mType) {
			case army:
				num = mTotalNeedResourceNum
						- GameResourceProxy.getInstance().getGameResource(GameResourceType.army);
				color = Color.blue;
				break;
			case food:
				num = mTotalNeedResourceNum
						- GameResourceProxy.getInstance().getGameResource(GameResourceType.food);
				color = NumberEntity.Color.orange;
				break;
			case gold:
				num = mTotalNeedResourceNum
						- GameResourceProxy.getInstance().getGameResource(GameResourceType.gold);
				color = Color.orange;
				break;
			case money:
				num = mTotalNeedResourceNum
						- GameResourceProxy.getInstance().getGameResource(GameResourceType.money);
				color = NumberEntity.Color.green;
				break;
			case zmoney:
				num = mTotalNeedResourceNum - GameContext.zmoney;
				color = NumberEntity.Color.blue;
				break;
			default:
				break;
			}
			if (num < 0) {
				num = 0;
			}
			// For example, need 500 with a holding that rises to 500 or more gives num 0 and
			// closes the popup.
			if (num == 0) {
				dismiss();
			} else {
				// When the value changes, the number pulses about its centre, scaling from 0.9 to
				// 1.3 and then from 1.3 to 1 over 0.2 s each.
				if (num != mResourceNumber.getNumber()) {
					mResourceNumber.setNumber(color, num);
					mResourceNumber.registerEntityModifier(new SequenceEntityModifier(new ScaleAtModifier(0.2f, 0.9f,
							1.3f, mResourceNumber.getWidth() / 2, mResourceNumber.getHeight() / 2), new ScaleAtModifier(
							0.2f, 1.3f, 1f, mResourceNumber.getWidth() / 2, mResourceNumber.getHeight() / 2)));
				}
			}
		}
	}

	private AnimButton mMaskBg;

	/**
	 * Serves the QuickBuyCard objects themselves as list rows, reading from the list passed in, so
	 * cards added later are counted too.
	 */
	public class QuickBuyListViewAdapter implements AndListView.AndListAdapter {
		private ArrayList<QuickBuyCard> mCards;
		private int mGap;

		public QuickBuyListViewAdapter(ArrayList<QuickBuyCard> cards, int gap) {
			mGap = gap;
			mCards = cards;
		}

		@Override
		public int getCount() {
			return mCards.size();
		}

		@Override
		public AndView getView(int index) {
			return mCards.get(index);
		}

		@Override
		public int getGap() {
			return mGap;
		}
	}
}
