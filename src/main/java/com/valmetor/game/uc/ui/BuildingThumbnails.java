/*
 * Draws one 132 by 152 shop or inventory tile for a building. The tile shows a background, a
 * half-size building image and the building's name, plus an optional price (a currency icon and a
 * number) and an optional in-use label. The image file name is the single input that decides the
 * rest: the constructor derives the type code and display name from substrings of it before
 * creating the name text, and the static set checks compare the same names. Releasing a touch
 * plays a button sound and calls the registered listener. The price and in-use parts are plain
 * fields that setters create or null out, and doDraw paints whichever of them are present.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.persistance.MarketTable;
import com.valmetor.game.uc.resource.ResourceFacade;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/*用于表示商店里建筑的外观类（显示小图片） */
public class BuildingThumbnails extends AndviewContainer implements AndviewContainer.TouchEventListener {

	private Sprite mBackgroundSprite;
	private Sprite mMoneySprite;
	private Sprite btSprite;
	private Sprite mEquipmentingSprite;
	private Text mStroeText;
	private Text mEquipTapText;
	private String pngName;
	private String name;
	
	/**
	 * Created only by createPrice, so it stays null for tiles built with isInMarket false.
	 */
	private NumberEntity moneyCost;

	// 建筑类型
	private byte buildingType;

	// 套装类型名
	public static final String STEAM_BUILDINGSET = "steam";
	public static final String STONE_BUILDINGSET = "stone";
	public static final String SWEET_BUILDINGSET = "sweet";
	public static final String NO_SET = "noset";

	// 是否为商店物件
	private boolean isInMarket;

	// 价格货币类型
	private byte prizeType = 2;

	// 价格
	private int prizeNum;

	// 建筑使用状态，1 表示使用中
	private int useStatus;

	// 建筑类型
	private int type;

	private BuildingThumbnailsListener mListener = null;

	/**
	 * The call order matters: setBuildingTypeAndName must run before creatSpriteName, which passes
	 * the derived name to the Text. Market tiles start with the field defaults, currency 2 and
	 * amount 0, until setPrizeType or setPrizeNum change them.
	 */
	public BuildingThumbnails(String pngFullName, boolean isInMarket,
			int useStatus) {
		super(132, 152);
		MarketTable mConfigTable = GameContext.getConfigTableFacade().MarketTable;
		pngName = pngFullName;
		this.isInMarket = isInMarket;
		this.useStatus = useStatus;
		// The tile is its own touch listener; see handleTouchEvent.
		this.setTouchEventListener(this);
		setBuildingTypeAndName();
		createSpriteBackground();
		creatSprite();
		creatSpriteName();

		// 商店物件需要显示价格
		if (isInMarket) {
			createPrice(prizeType, prizeNum);
		}
		
		if (useStatus == 1){
			showUsingLable();
		}
	}

	/** 建筑使用中提示 */
	public void showUsingLable() {
		// Each call builds a fresh label sprite at (79, 8); changeStatusNotUsing hides it again by
		// nulling the field.
		mEquipmentingSprite = new Sprite(0f, 0f,
				GameContext.getResourceFacade().getTextureRegion(
						"label_black.png"));
		mEquipmentingSprite.setPosition(79, 8);
	}

	public void removePrice() {
		// Only the currency icon is dropped, and because setPrizeType checks this field, a later
		// setPrizeType will not rebuild the price.
		mMoneySprite = null;
	}

	private void createPrice(byte prizeType, int num) {
		// Currency 2 uses the tb047 icon with a green number; any other value uses tb013 with an
		// orange number, placed 3 pixels lower.
		if (prizeType == 2) {
			mMoneySprite = new Sprite(0f, 0f, GameContext.getResourceFacade()
					.getTextureRegion("tb047.png"));
			mMoneySprite.setPosition(9, 33);
			moneyCost = new NumberEntity(NumberEntity.Color.green, num, false);
		} else {
			mMoneySprite = new Sprite(0f, 0f, GameContext.getResourceFacade()
					.getTextureRegion("tb013.png"));
			mMoneySprite.setPosition(9, 36);
			moneyCost = new NumberEntity(NumberEntity.Color.orange, num, false);
		}
		// Scaling about the top-left corner keeps the icon anchored at its set position while it
		// shrinks to 40 percent.
		mMoneySprite.setScaleCenter(0, 0);
		mMoneySprite.setScale(0.4f);
		moneyCost.setScale(0.6f);
		moneyCost.setPosition(35, 33);
	}

	private void creatSpriteName() {
		if (mStroeText == null)
			mStroeText = new Text(6, 6, ResourceFacade.font_brown_18, name);
	}

	private void createSpriteBackground() {
		if (mBackgroundSprite == null) {
			mBackgroundSprite = new Sprite(0f, 0f, GameContext
					.getResourceFacade().getTextureRegion(
							"jm_rare4.png"));
		}
	}

	private void creatSprite() {
		if (btSprite == null) {
			AndLog.d("BuildingThumbnails", pngName);
			btSprite = new Sprite(0f, 0f, GameContext.getResourceFacade()
					.getTextureRegion(pngName));
			// Centres the unscaled image on (66, 76), the middle of the 132 by 152 tile, before
			// its scale is halved.
			btSprite.setPosition(66 - btSprite.getWidth() / 2,
					76 - btSprite.getHeight() / 2);
			btSprite.setScale(0.5f);
		}
	}

	private void setBuildingTypeAndName() {
		// The checks run in this order and the first match wins, so a name containing both by and
		// wa gets type 15. For example, a name containing qz gives type 14, while a name matching
		// none of the five substrings falls back to type 9.
		if (pngName.contains("nz")) { // 农田
			type = 17;
			name = "农田";
		} else if (pngName.contains("qz")) {  //钱庄
			type = 14;
			name = "钱庄";
		} else if (pngName.contains("by")) { //兵营
			type = 15;
			name = "兵营";
		} else if (pngName.contains("wa")) { //城墙
			type = 16;
			name = "城墙";
		} else if (pngName.contains("mk")) { //市场
			type = 18;
			name = "市场";
		} else {
			type = 9;
			name = "桃园";
		}
	}

	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY, AndView link) {
		// Only a touch release triggers the sound and the listener; because it returns true for
		// every action, down and move events are consumed as well.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			AndLog.e("BuildingThumbnails", "捕捉购买事件");
			MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
			if (mListener != null){
				mListener.onClickedEquippedThumbnails();
			}
		}
		return true;
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera) {
		// Drawn first and with no null check, since the constructor always creates it; each later
		// draw paints over earlier ones, so the in-use label ends up on top.
		mBackgroundSprite.onDraw(pGL, pCamera);
		if (btSprite != null) {
			btSprite.onDraw(pGL, pCamera);
		}
		if (mMoneySprite != null) {
			mMoneySprite.onDraw(pGL, pCamera);
		}
		if (moneyCost != null) {
			moneyCost.onDraw(pGL, pCamera);
		}
		if (mStroeText != null) {
			mStroeText.onDraw(pGL, pCamera);
		}
		if (mEquipmentingSprite != null) {
			mEquipmentingSprite.onDraw(pGL, pCamera);
		}
	}
	
	public void setListener(BuildingThumbnailsListener l) {
		mListener = l;
	}

	public String getPngName() {
		return pngName;
	}

	public int getType() {
		return type;
	}

	public byte getBuildingType() {
		return buildingType;
	}

	public byte getPrizeType() {
		return prizeType;
	}

	/**
	 * Only stores the flag; it neither creates nor removes the price sprites.
	 */
	public void setIsInMarket(boolean isInMarket) {
		this.isInMarket = isInMarket;
	}

	public void setPrizeType(byte prizeType) {
		// The price is rebuilt with the new currency only while a currency icon exists, that is,
		// for market tiles whose price has not been removed.
		this.prizeType = prizeType;
		if (mMoneySprite != null) {
			createPrice(prizeType, prizeNum);
		}
	}

	public int getPrizeNum() {
		return prizeNum;
	}

	public void setPrizeNum(int prizeNum) {
		// Updates the existing number in place, with the colour matching the current prizeType;
		// moneyCost must already exist, which holds only after createPrice has run.
		this.prizeNum = prizeNum;
		moneyCost.setNumber(prizeType == 2 ? NumberEntity.Color.green
				: NumberEntity.Color.orange, prizeNum);
	}

	public int getUseStatus() {
		return useStatus;
	}

	public void setUseStatus(int useStatus) {
		// Stores the value only; the in-use label is changed through changeStatusUsing and
		// changeStatusNotUsing.
		this.useStatus = useStatus;
	}

	public void changeStatusUsing() {
		showUsingLable();
	}

	public void changeStatusNotUsing() {
		mEquipmentingSprite = null;
		mEquipTapText = null;
	}

	
	
	/**
	 * Returns a set name only when all five image names contain the same keyword, testing steam,
	 * then stone, then sweet, and otherwise returns noset. For example, five names that all
	 * contain stone give stone, but if any one lacks it the result is noset. A null argument
	 * throws as soon as it is dereferenced.
	 */
	public static String judgeIsTheSameBuildingSet(
			BuildingThumbnails building0, BuildingThumbnails building1,
			BuildingThumbnails building2, BuildingThumbnails building4,
			BuildingThumbnails building5) {
		if (building0.getPngName().contains(BuildingThumbnails.STEAM_BUILDINGSET)
				&& building1.getPngName().contains(
						BuildingThumbnails.STEAM_BUILDINGSET)
				&& building2.getPngName().contains(
						BuildingThumbnails.STEAM_BUILDINGSET)
				&& building4.getPngName().contains(
						BuildingThumbnails.STEAM_BUILDINGSET)
				&& building5.getPngName().contains(
						BuildingThumbnails.STEAM_BUILDINGSET)) {
			return BuildingThumbnails.STEAM_BUILDINGSET;
		} else if (building0.getPngName().contains(
				BuildingThumbnails.STONE_BUILDINGSET)
				&& building1.getPngName().contains(
						BuildingThumbnails.STONE_BUILDINGSET)
				&& building2.getPngName().contains(
						BuildingThumbnails.STONE_BUILDINGSET)
				&& building4.getPngName().contains(
						BuildingThumbnails.STONE_BUILDINGSET)
				&& building5.getPngName().contains(
						BuildingThumbnails.STONE_BUILDINGSET)) {
			return BuildingThumbnails.STONE_BUILDINGSET;
		} else if (building0.getPngName().contains(
				BuildingThumbnails.SWEET_BUILDINGSET)
				&& building1.getPngName().contains(
						BuildingThumbnails.SWEET_BUILDINGSET)
				&& building2.getPngName().contains(
						BuildingThumbnails.SWEET_BUILDINGSET)
				&& building4.getPngName().contains(
						BuildingThumbnails.SWEET_BUILDINGSET)
				&& building5.getPngName().contains(
						BuildingThumbnails.SWEET_BUILDINGSET)) {
			return BuildingThumbnails.SWEET_BUILDINGSET;
		} else {
			return BuildingThumbnails.NO_SET;
		}
	}
	
	/**
	 * Same test as the overload above, applied to raw image names instead of tiles.
	 */
	public static String judgeIsTheSameBuildingSet(
			String building0, String building1,
			String building2, String building4,
			String building5) {
		if (building0.contains(BuildingThumbnails.STEAM_BUILDINGSET)
				&& building1.contains(
						BuildingThumbnails.STEAM_BUILDINGSET)
				&& building2.contains(
						BuildingThumbnails.STEAM_BUILDINGSET)
				&& building4.contains(
						BuildingThumbnails.STEAM_BUILDINGSET)
				&& building5.contains(
						BuildingThumbnails.STEAM_BUILDINGSET)) {
			return BuildingThumbnails.STEAM_BUILDINGSET;
		} else if (building0.contains(
				BuildingThumbnails.STONE_BUILDINGSET)
				&& building1.contains(
						BuildingThumbnails.STONE_BUILDINGSET)
				&& building2.contains(
						BuildingThumbnails.STONE_BUILDINGSET)
				&& building4.contains(
						BuildingThumbnails.STONE_BUILDINGSET)
				&& building5.contains(
						BuildingThumbnails.STONE_BUILDINGSET)) {
			return BuildingThumbnails.STONE_BUILDINGSET;
		} else if (building0.contains(
				BuildingThumbnails.SWEET_BUILDINGSET)
				&& building1.contains(
						BuildingThumbnails.SWEET_BUILDINGSET)
				&& building2.contains(
						BuildingThumbnails.SWEET_BUILDINGSET)
				&& building4.contains(
						BuildingThumbnails.SWEET_BUILDINGSET)
				&& building5.contains(
						BuildingThumbnails.SWEET_BUILDINGSET)) {
			return BuildingThumbnails.SWEET_BUILDINGSET;
		} else {
			return BuildingThumbnails.NO_SET;
		}
	}
	
	/**
	 * Called on a touch release, and only once a listener has been passed to setListener.
	 */
	public interface BuildingThumbnailsListener {
		void onClickedEquippedThumbnails();
	}
}
