/*
 * Builds a 132×152 placeholder card: a blank card background, plus an icon centred on it at double
 * scale when the byte tab type matches one of the listed cases. The no-argument constructor builds
 * only the background.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;

import org.anddev.andengine.entity.sprite.Sprite;

/**
 * 占位卡片
 */
public final class PlaceholderThumbnails extends AndviewContainer {
	private static final String TAG = PlaceholderThumbnails.class.getName();

	private Sprite mBackgroudSprite;

	private Sprite tabSprite;

	public PlaceholderThumbnails(byte tabType) {
		super(132, 152);

		AndLog.d(TAG, "constructor with byte=" + tabType);

		mBackgroudSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
				"blankcard.png"));

		// Tab types not listed leave tabSprite null, so the card shows only its background.
		switch (tabType) {
		case 3:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_equip_armor.png"));
			break;
		case 4:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_equip_helmet.png"));
			break;
		case 6:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_equip_weapon.png"));
			break;
		case 7:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_equip_mount.png"));
			break;
		case 10:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_face_hair.png"));
			break;
		case 11:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_face_eye.png"));
			break;
		case 12:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_face_lips.png"));
			break;
		case 14:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_building_bank.png"));
			break;
		case 15:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_building_barrack.png"));
			break;
		case 16:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_building_wall.png"));
			break;
		case 17:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_building_farm.png"));
			break;
		case 18:
			tabSprite = new Sprite(47, 60, GameContext.getResourceFacade().getTextureRegion(
					"jm_building_market.png"));
			break;
		}

		this.setPosition(0, 0);
		this.attachChild(mBackgroudSprite);

		if (tabSprite != null) {
			// The 47, 60 given at creation is replaced here. The icon is centred by its unscaled
			// size, so a 38-pixel-wide icon gets x = (132 − 38) / 2 = 47, and only then is it
			// scaled by 2.
			tabSprite.setPosition((132 - tabSprite.getWidth()) / 2,
					(152 - tabSprite.getHeight()) / 2);
			tabSprite.setScale(2);
			this.attachChild(tabSprite);
		}
	}
	
	public PlaceholderThumbnails() {
		super(132, 152);

		// This constructor only creates and attaches the background sprite and positions the container.
		mBackgroudSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(
				"blankcard.png"));

		this.setPosition(0, 0);
		this.attachChild(mBackgroudSprite);
	}

}
