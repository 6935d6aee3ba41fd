/*
 * Popup panel that lists every equip a lucky egg can award, for either the normal or the extreme
 * egg. The constructor builds it in a fixed order: background, close button, title and list frame,
 * then the two arrow buttons, then the list. The later steps position themselves from mBackground,
 * so they must come after it. show() puts the panel into a new scene and onto the engine's current
 * scene, and the close button calls dismiss() to reverse those steps.
 */
package com.valmetor.game.uc.luckyegg;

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
import com.valmetor.game.uc.item.EquipListViewAdapter;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

public class AwardShow extends AndviewContainer {
	private Scene mScene;
	private AndviewContainer mBackground;
	private AndListView mAwardListView;

	/**
	 * Keys into the lucky egg award table; initListView picks one of them from the isNormalEgg
	 * flag.
	 */
	private static final byte NORMAL_EGG_AWARD = 1;
	private static final byte EXTREME_EGG_AWARD = 2;

	public AwardShow(boolean isNormalEgg) {
		super();

		initBackground();

		createDirectionButton();

		initListView(isNormalEgg);
	}

	private void initBackground() {
		this.mBackground = UiTools.getWhiteGray4RectWhitCloudmark(
				671.0F,
				250.0F);
		// Centers the background on the point (400, 240); at the requested 671 by 250 it lands at
		// (64.5, 115).
		mBackground.setPosition(400.0F
				- mBackground.getWidth() / 2, 240.0F
				- mBackground.getHeight() / 2);
		this.attachChild(mBackground);
		this.registerTouchArea(mBackground);

		// create close button
		Sprite mCloseSprite = new Sprite(
				0,
				0,
				GameContext.getResourceFacade().getTextureRegion(
						"jm_close.png"));
		// The button takes the close texture's size, so its touch area matches the sprite it
		// shows.
		AnimButton mCloseButton = new AnimButton(mCloseSprite.getWidth(),
				mCloseSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.CLOSE_BUTTON);
				dismiss();
			}
		};
		mCloseButton.setPosition(mBackground.getX() + mBackground.getWidth()
				- mCloseButton.getWidth(), mBackground.getY());
		mCloseButton.setNormalBg(mCloseSprite);
		this.attachChild(mCloseButton);
		this.registerTouchArea(mCloseButton);

		// create title
		Text mTitle = new Text(0, 0, ResourceFacade.font_brown_36,
				International.getString(R.string.lucky_egg_award_show));
		mTitle.setPosition(mBackground.getX() + mBackground.getWidth() / 2
				- mTitle.getWidth() / 2f, mBackground.getY() + 10f);
		this.attachChild(mTitle);

		// add listview background
		Sprite mBorderSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion(
						"friend_border.png"));
		mBorderSprite.setPosition(mBackground.getX() + 53f,
				mBackground.getY() + 51f);
		// The case background is inset 5 px on each side of the border and attached first, so the
		// border draws over it.
		Sprite bg = new Sprite(mBorderSprite.getX() + 5f, mBorderSprite.getY(),
				mBorderSprite.getWidth() - 10f, mBorderSprite.getHeight(),
				GameContext.getResourceFacade().getTextureRegion("caseback.png"));
		this.attachChild(bg);
		this.attachChild(mBorderSprite);
	}

	private void createDirectionButton() {
		// add direction button
		Sprite mLeftArrowSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion(
						"jm_arrow.png"));
		mLeftArrowSprite.setFlippedHorizontal(true);

		Sprite mRightArrowSprite = new Sprite(0, 0, GameContext
				.getResourceFacade().getTextureRegion(
						"jm_arrow.png"));

		AnimButton mLeftDirectionButton = new AnimButton(
				mLeftArrowSprite.getWidth(), mLeftArrowSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				directionButtonClicked(0);
			}
		};
		mLeftDirectionButton.setNormalBg(mLeftArrowSprite);
		// Sits 10 px in from the background's left edge, centered vertically on it.
		mLeftDirectionButton.setPosition(mBackground.getX() + 10, mBackground
				.getY()
				+ mBackground.getHeight()
				/ 2
				- mLeftDirectionButton.getHeight()
				/ 2);
		this.attachChild(mLeftDirectionButton);
		this.registerTouchArea(mLeftDirectionButton);

		AnimButton mRightDirectionButton = new AnimButton(
				mRightArrowSprite.getWidth(), mRightArrowSprite.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				directionButtonClicked(1);
			}
		};
		mRightDirectionButton.setNormalBg(mRightArrowSprite);

		// Mirrors the left button: 10 px in from the right edge, with the same vertical centering.
		mRightDirectionButton.setPosition(mBackground.getX()
				+ mBackground.getWidth() - mRightDirectionButton.getWidth()
				- 10, mBackground.getY() + mBackground.getHeight() / 2
				- mRightDirectionButton.getHeight() / 2);
		this.attachChild(mRightDirectionButton);
		this.registerTouchArea(mRightDirectionButton);
	}

	// direction: 0 = left arrow, 1 = right arrow
	private void directionButtonClicked(int direction) {
		// The left arrow scrolls the list by +140 and the right arrow by -140, so each press moves
		// it one fixed step; any other value does nothing. mAwardListView is only set at the end
		// of the constructor.
		switch (direction) {
		case 0:
			mAwardListView.scrollBy(140);
			break;
		case 1:
			mAwardListView.scrollBy(-140);
			break;
		default:
			break;
		}
	}

	/**
	 * Resolves the award ids for the chosen egg type, turns each id into an Equip and then a
	 * thumbnail, and feeds them to a horizontal list. The order of the ids is kept, and an empty
	 * id array gives an empty list.
	 */
	private void initListView(boolean isNormalEgg) {
		ArrayList<EquippedThumbnails> equippedThumbnails = new ArrayList<EquippedThumbnails>();
		List<Equip> equips = new ArrayList<Equip>();
		String[] Sid;

		// add all possible prize Equips to List<Equip>
		if (isNormalEgg)
			Sid = GameContext.getConfigTableFacade().luckyEggAwardTable
					.getSid(NORMAL_EGG_AWARD);
		else
			Sid = GameContext.getConfigTableFacade().luckyEggAwardTable
					.getSid(EXTREME_EGG_AWARD);
		
		for (String sid : Sid) {
			// Yields one Equip per id, duplicates included, with false passed for every id.
			Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(sid,false);
			equips.add(equip);
		}

		for (Equip equip : equips) {
			EquippedThumbnails et = new EquippedThumbnails(equip);
			equippedThumbnails.add(et);
		}

		mAwardListView = new AndListView(552, 159, true,
				ScrollViewport.Direction.horizontal, new EquipListViewAdapter(
						equippedThumbnails));
		// Centered horizontally on the background and placed 53 px below its top, 2 px inside the
		// border frame, which sits at 51.
		mAwardListView.setPosition(mBackground.getX() + mBackground.getWidth()
				/ 2 - mAwardListView.getWidth() / 2f, mBackground.getY() + 53f);
		this.attachChild(mAwardListView);
		this.registerTouchArea(mAwardListView);
	}

	public void show() {
		// Keeps the returned scene so dismiss() can call back() on it; calling dismiss() before
		// show() would find mScene null.
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine()
				.getScene(), 0.0F, 0f);
		// Also attaches the panel to the scene the engine is showing and lets it receive touches.
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
	}

	private void dismiss() {
		mScene.back();
		// Runs after back(), so these calls act on whatever scene is current at that moment.
		GameContext.getEngine().getScene().detachChild(this);
		GameContext.getEngine().getScene().unregisterTouchArea(this);

	}
}
