/*
 * Builds a popup that previews every reward of one treasure hunt award type as a horizontally
 * scrolling row of cards. The constructor lays out a centred panel with a close button, a title
 * and a framed backdrop, then two arrow buttons, then the list. Each award type reads its own
 * config table getter and turns the entries into card views for the inner adapter, which pads the
 * row with placeholders. show hands the popup to SceneUtil.showInNewScene, keeps the returned
 * scene and attaches itself to the engine's current scene; the close button's dismiss undoes both
 * steps.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AndListView;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.andengine.ext.widget.ScrollViewport;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.gameResource.QuickBuyCard;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.PlaceholderThumbnails;
import com.valmetor.game.uc.ui.UiTools;
import com.valmetor.game.uc.ui.main.GameResourceItem;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.myext.AndView;

public class TreasureHuntAwardShow extends AndviewContainer {

	private AndviewContainer mBackground;
	private AndListView mAwardListView;

	private Scene mScene;

	/**
	 * Order matters: createDirectionButton and initListView read mBackground's position and size,
	 * so initBackground must run first. awardType must be 2, 5, 8, 9 or 10, because only those
	 * cases assign mAwardListView, which initListView then positions.
	 */
	public TreasureHuntAwardShow(int awardType) {

		initBackground();
		createDirectionButton();
		initListView(awardType);
	}

	private void initBackground() {

		mBackground = UiTools.getWhiteGray4RectWhitCloudmark(671, 250);
		// Centres the 671x250 panel on the point (400, 240); for example, x = 400 - 671 / 2 =
		// 64.5.
		mBackground.setPosition(400 - mBackground.getWidth() / 2, 240 - mBackground.getHeight() / 2);
		attachChild(mBackground);
		registerTouchArea(mBackground);

		// close button
		Sprite mCloseSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png"));
		// The click plays the close sound and then calls dismiss, which uses the scene stored by
		// show, so show must have been called before this button can be pressed.
		AnimButton mCloseButton = new AnimButton(mCloseSprite.getWidth(), mCloseSprite.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				dismiss();
			}
		};
		// Pins the button to the panel's top-right corner, flush with its top edge.
		mCloseButton.setPosition(mBackground.getX() + mBackground.getWidth() - mCloseButton.getWidth(), mBackground.getY());
		mCloseButton.setNormalBg(mCloseSprite);
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);

		// title
		Text mTitle = new Text(0, 0, ResourceFacade.font_brown_36, International.getString(R.string.lucky_egg_award_show));
		mTitle.setPosition(mBackground.getX() + mBackground.getWidth() / 2 - mTitle.getWidth() / 2, mBackground.getY() + 10);
		attachChild(mTitle);

		Sprite mBorderSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("friend_border.png"));
		mBorderSprite.setPosition(mBackground.getX() + 53, mBackground.getY() + 51);
		// The backdrop is inset 5 px on each side of the border (width - 10). It is attached
		// before the border so the frame is drawn over it.
		Sprite bg = new Sprite(mBorderSprite.getX() + 5, mBorderSprite.getY(), mBorderSprite.getWidth() - 10,
				mBorderSprite.getHeight(), GameContext.getResourceFacade().getTextureRegion("caseback.png"));
		attachChild(bg);
		attachChild(mBorderSprite);
	}

	private void createDirectionButton() {

		Sprite mLeftArrowSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
		// Both arrows share one texture; flipping this copy makes it point left.
		mLeftArrowSprite.setFlippedHorizontal(true);
		Sprite mRightArrowSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));

		AnimButton mLeftDirectionButton = new AnimButton(mLeftArrowSprite.getWidth(), mLeftArrowSprite.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				directionButtonClicked(0);
			}
		};
		mLeftDirectionButton.setNormalBg(mLeftArrowSprite);
		mLeftDirectionButton.setPosition(mBackground.getX() + 10, mBackground.getY() + mBackground.getHeight() / 2 - mLeftDirectionButton.getHeight() / 2);
		attachChild(mLeftDirectionButton);
		registerTouchArea(mLeftDirectionButton);

		AnimButton mRightDirectionButton = new AnimButton(mRightArrowSprite.getWidth(), mRightArrowSprite.getHeight()) {

			@Override
			protected void onClick(AndButton3 andButton3) {
				directionButtonClicked(1);
			}
		};
		mRightDirectionButton.setNormalBg(mRightArrowSprite);
		mRightDirectionButton.setPosition(mBackground.getX() + mBackground.getWidth() - mRightDirectionButton.getWidth() - 10, mBackground.getY()
				+ mBackground.getHeight() / 2 - mRightDirectionButton.getHeight() / 2);
		attachChild(mRightDirectionButton);
		registerTouchArea(mRightDirectionButton);
	}

	/**
	 * Direction 0 comes from the left arrow and scrolls by +140; direction 1 scrolls by -140. 140
	 * equals a 132-wide card container plus the adapter's gap of 8, so each click moves the row by
	 * about one card.
	 */
	private void directionButtonClicked(int direction) {

		switch (direction) {
		case 0:
			mAwardListView.scrollBy(140);
			break;
		case 1:
			mAwardListView.scrollBy(-140);
			break;
		}

	}

	/**
	 * Every case builds the same 552x159 horizontal list and differs only in how the cards are
	 * made.
	 */
	private void initListView(int awardType) {

		switch (awardType) {

		case 2: // gold
		{
			int[] awards = GameContext.getConfigTableFacade().treasureHuntAwardTable.getGoldAward();
			ArrayList<AndviewContainer> goldCards = new ArrayList<AndviewContainer>();
			AndviewContainer quickBuyCard = null;
			for (int i = 0; i < awards.length; i++) {
				// One card per configured amount, with the amount passed twice. The gold branch
				// passes byte 1 where the money branch passes 2.
				quickBuyCard = new QuickBuyCard(GameResourceItem.Type.gold, awards[i], (byte) 1, awards[i], false);
				goldCards.add(quickBuyCard);
			}
			mAwardListView = new AndListView(552, 159, true, ScrollViewport.Direction.horizontal, new ListViewAdapter(goldCards));
		}
			break;
		case 8: // money
		{
			int[] awards = GameContext.getConfigTableFacade().treasureHuntAwardTable.getMoneyAward();
			ArrayList<AndviewContainer> moneyCards = new ArrayList<AndviewContainer>();
			AndviewContainer quickBuyCard = null;
			for (int i = 0; i < awards.length; i++) {
				quickBuyCard = new QuickBuyCard(GameResourceItem.Type.money, awards[i], (byte) 2, awards[i], false);
				moneyCards.add(quickBuyCard);
			}
			mAwardListView = new AndListView(552, 159, true, ScrollViewport.Direction.horizontal, new ListViewAdapter(moneyCards));
		}
			break;
		case 9: // cake
		{
			List<int[]> cakeAwards = GameContext.getConfigTableFacade().treasureHuntAwardTable.getCakeAward();

			ArrayList<AndviewContainer> cakeCards = new ArrayList<AndviewContainer>();
			AndviewContainer mContainer;

			// Each entry is an int pair: award[0] is the count shown as text, and award[1] must be
			// 1 to 4 to choose one of the four background textures, so that a sprite exists to
			// attach.
			for (int[] award : cakeAwards) {
				mContainer = new AndviewContainer(132, 152);

				Sprite mbgSprite = null;
				switch (award[1]) {
				case 1:
					mbgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoS.png"));
					break;
				case 2:
					mbgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoA.png"));
					break;
				case 3:
					mbgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoB.png"));
					break;
				case 4:
					mbgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("chihuoC.png"));
					break;
				}

				mContainer.attachChild(mbgSprite);

				Text mText = new Text(0, 0, ResourceFacade.font_brown_18, String.valueOf(award[0]));
				// 66 is half of the 132-wide container, so the count is centred horizontally at y
				// = 100.
				mText.setPosition(66 - mText.getWidth() / 2, 100);

				mContainer.attachChild(mText);

				cakeCards.add(mContainer);
			}
			mAwardListView = new AndListView(552, 159, true, ScrollViewport.Direction.horizontal, new ListViewAdapter(cakeCards));
		}
			break;
		case 5: // equip
		{
			ArrayList<AndviewContainer> equippedThumbnails = new ArrayList<AndviewContainer>();


			List<Equip> equips = new ArrayList<Equip>();
			List<String[]> list = GameContext.getConfigTableFacade().treasureHuntAwardTable.getEquipAward();

			// Each entry is a string pair: award[0] is handed to generateEquip2, and award[1] is
			// parsed as the level. A non-numeric level makes Integer.parseInt throw
			// NumberFormatException.
			for (String[] award : list) {
				Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(award[0], false);
				equip.setLevel(Integer.parseInt(award[1]));
				equips.add(equip);
			}
			EquippedThumbnails et;

			// Every equip is generated first and only then wrapped in a thumbnail view.
			for (Equip equip : equips) {
				et = new EquippedThumbnails(equip);
				equippedThumbnails.add(et);
			}

			mAwardListView = new AndListView(552, 159, true, ScrollViewport.Direction.horizontal, new ListViewAdapter(equippedThumbnails));
		}
			break;
		case 10: // softcoin
		{
			
			int[] softCornAwards = GameContext.getConfigTableFacade().treasureHuntAwardTable.getSoftCoinAward();

			ArrayList<AndviewContainer> softCoinCards = new ArrayList<AndviewContainer>();
			AndviewContainer mContainer;

			for (int i = 0; i < softCornAwards.length; i++) {
				mContainer = new AndviewContainer(132, 152);

				Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_rare4.png"));

				Sprite mSoftSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb072.png"));
				Text mText = new Text(0, 0, ResourceFacade.font_brown_18, String.valueOf(softCornAwards[i]));

				// Centres the coin icon on (66, 76), the midpoint of the 132x152 container, and
				// places the amount text directly below the icon.
				mSoftSprite.setPosition(66 - mSoftSprite.getWidth() / 2, 76 - mSoftSprite.getHeight() / 2);
				mText.setPosition(66 - mText.getWidth() / 2, mSoftSprite.getY() + mSoftSprite.getHeight());

				mContainer.attachChild(mBgSprite);
				mContainer.attachChild(mSoftSprite);
				mContainer.attachChild(mText);

				softCoinCards.add(mContainer);
			}
			mAwardListView = new AndListView(552, 159, true, ScrollViewport.Direction.horizontal, new ListViewAdapter(softCoinCards));
		}
			break;
		}
		// Centres the list horizontally in the panel. The offset of 53 sits 2 px under the border
		// sprite, which starts at an offset of 51.
		mAwardListView.setPosition(mBackground.getX() + mBackground.getWidth() / 2 - mAwardListView.getWidth() / 2, mBackground.getY() + 53);
		attachChild(mAwardListView);
		registerTouchArea(mAwardListView);
	}

	public void show() {
		
		// Stores the returned scene so dismiss can call back() on it, then attaches and registers
		// this container on the engine's current scene.
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		
	}
	
	/**
	 * Reverses show: it goes back from the stored scene, then detaches this container and
	 * unregisters its touch area from the engine's scene.
	 */
	private void dismiss() {

		mScene.back();
		GameContext.getEngine().getScene().detachChild(this);
		GameContext.getEngine().getScene().unregisterTouchArea(this);
	}

	/**
	 * Serves the prepared card views by position and fills unused slots with placeholder
	 * thumbnails.
	 */
	class ListViewAdapter implements com.valmetor.andengine.ext.widget.AndListView.AndListAdapter {

		private ArrayList<AndviewContainer> mViews;
		private int mGap;
		/**
		 * Placeholder type code passed to each PlaceholderThumbnails.
		 */
		private byte type = 55;

		public ListViewAdapter(ArrayList<AndviewContainer> views) {
			this.mViews = views;
			mGap = 8;
		}

		public int getCount() {
			// The row always reports at least four slots. With 2 cards the count is 4 and
			// positions 2 and 3 become placeholders; with 6 cards the count is 6.
			return mViews.size() >= 4 ? mViews.size() : 4;
		}

		public AndView getView(int position) {
			AndView res;
			if (mViews.size() > position) {
				res = mViews.get(position);
			} else {

				// A new placeholder is created on every call for a padded position; none is
				// cached.
				res = new PlaceholderThumbnails(type);
			}
			return res;
		}

		public int getGap() {
			return mGap;
		}
	}
}
