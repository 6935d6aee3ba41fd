/*
 * Builds a modal panel that shows the lucky-egg award items in a sideways-scrolling list, with a
 * close button, a title and left/right arrows. The constructor lays out the parts in a fixed
 * order, because the arrows and the list place themselves relative to the background panel. show()
 * pushes the panel in a new scene and adds it to the engine scene. The close button calls
 * dismiss(), which undoes those steps.
 */
package com.valmetor.game.uc.dressup;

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

public class DressUpMasterPrizeShow extends AndviewContainer {
	private Scene mScene;
	private AndviewContainer mBackground;
	private AndListView mAwardListView;
	
	/**
	 * The toast is shown before layout starts; initBackground must run first because the other two
	 * methods read mBackground's position and size.
	 */
	public DressUpMasterPrizeShow(boolean isNormalEgg) {
		GameContext.toast(International.getString(R.string.loading));
		initBackground();
		createDirectionButton();
		initListView(isNormalEgg);
	}
	
	private void initBackground() {
		mBackground =UiTools.getWhiteGray4RectWhitCloudmark(671, 250);
		// Centres the panel on (400, 240). For a panel 671 wide, x = 400 - 335.5 = 64.5.
		mBackground.setPosition(400 - mBackground.getWidth() / 2, 240 - mBackground.getHeight() / 2);
		attachChild(mBackground);
		registerTouchArea(mBackground);
		
		Sprite mCloseSprite = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("jm_close.png"));
		AnimButton mCloseButton = new AnimButton(mCloseSprite.getWidth(), mCloseSprite.getHeight())
		{
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);
				DressUpMasterPrizeShow.this.dismiss();
			}
		};
		// Places the close button flush with the panel's top-right corner.
		mCloseButton.setPosition(mBackground.getX() + mBackground.getWidth() - mCloseButton.getWidth(), mBackground.getY());
		mCloseButton.setNormalBg(mCloseSprite);
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);
		
		Text mTitle = new Text(0, 0, ResourceFacade.font_brown_36, International.getString(R.string.lucky_egg_award_show));
		// Centred across the panel and placed 10 units below its top edge.
		mTitle.setPosition(mBackground.getX() + mBackground.getWidth() /2  - mTitle.getWidth() / 2, mBackground.getY() + 10);
		attachChild(mTitle);
		
		Sprite mBorderSprite = new Sprite(0, 0, 
				GameContext.getResourceFacade().getTextureRegion("friend_border.png"));
		// The frame sits 53 across and 51 down from the panel's corner, so the list at 53 down
		// lines up inside it.
		mBorderSprite.setPosition(mBackground.getX() + 53, mBackground.getY() + 51);
		// The backing is 5 narrower on each side than the frame. It is attached first so the frame
		// draws over it.
		Sprite bg = new Sprite(mBorderSprite.getX() + 5, mBorderSprite.getY(), 
				mBorderSprite.getWidth() - 10, mBorderSprite.getHeight(),
				GameContext.getResourceFacade().getTextureRegion("caseback.png"));
		attachChild(bg);
		attachChild(mBorderSprite);
	}
	
	private void createDirectionButton() {
		Sprite mLeftArrowSprite = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
		// One arrow texture is used for both buttons; flipping it makes the left-pointing one.
		mLeftArrowSprite.setFlippedHorizontal(true);
		Sprite mRightArrowSprite = new Sprite(0, 0,
				GameContext.getResourceFacade().getTextureRegion("jm_arrow.png"));
		
		AnimButton mLeftDirectionButton = new AnimButton(mLeftArrowSprite.getWidth(), mLeftArrowSprite.getHeight())
		{				
			@Override
			protected void onClick(AndButton3 andButton3) {
				directionButtonClicked(0);
			}
		};
		mLeftDirectionButton.setNormalBg(mLeftArrowSprite);
		// Placed 10 in from the panel's left edge and centred vertically, like the right arrow
		// below.
		mLeftDirectionButton.setPosition(mBackground.getX() + 10, mBackground.getY() + mBackground.getHeight() / 2 - mLeftDirectionButton.getHeight() / 2);
		
		attachChild(mLeftDirectionButton);
		registerTouchArea(mLeftDirectionButton);
		
		AnimButton mRightDirectionButton = new AnimButton(mRightArrowSprite.getWidth(), mRightArrowSprite.getHeight())
		{
			@Override
			protected void onClick(AndButton3 andButton3) {
				directionButtonClicked(1);
			}
		};
		mRightDirectionButton.setNormalBg(mRightArrowSprite);
		mRightDirectionButton.setPosition(mBackground.getX() + mBackground.getWidth() - mRightDirectionButton.getWidth() - 10, mBackground.getY() + mBackground.getHeight() / 2 - mRightDirectionButton.getHeight() / 2);
		attachChild(mRightDirectionButton);
		registerTouchArea(mRightDirectionButton);
	}
	
	/**
	 * Direction 0 is the left arrow and scrolls by +140; 1 is the right arrow and scrolls by -140.
	 * Any other value does nothing. mAwardListView is set by the constructor before any button can
	 * be pressed.
	 */
	private void directionButtonClicked(int direction) {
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
	
	private void initListView(boolean isNormal) {
		ArrayList<EquippedThumbnails> equippedThumbnails = new ArrayList<EquippedThumbnails>();
		List<Equip> equips = new ArrayList<Equip>();
		
		// Takes the award ids stored in the table under key 3 and builds one Equip for each id, in
		// table order.
		String[] Sid = GameContext.getConfigTableFacade().luckyEggAwardTable.getSid((byte)3);
		for(String sid: Sid) {
			Equip equip = GameContext.getConfigTableFacade().EquipGenerateTable.generateEquip2(sid, false);
			equips.add(equip);
		}
		
		for(Equip equip: equips) {
			EquippedThumbnails et = new EquippedThumbnails(equip);
			// Thumbnails are built with refreshing turned off.
			et.setIfRefresh(false);
			equippedThumbnails.add(et);
		}
		
		// A horizontal list 552 by 159, centred across the panel and sharing the frame's top
		// offset of 53.
		mAwardListView = new AndListView(552, 159, true, ScrollViewport.Direction.horizontal,
				new EquipListViewAdapter(equippedThumbnails));
		mAwardListView.setPosition(mBackground.getX() + mBackground.getWidth() / 2 -  mAwardListView.getWidth() / 2,
				   mBackground.getY() + 53);
		attachChild(mAwardListView);
		registerTouchArea(mAwardListView);
	}
	
	/**
	 * show() stores the scene that dismiss() later leaves, so dismiss() must not run before
	 * show(). It resets the list to its start on every showing.
	 */
	public void show() {
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);
		mAwardListView.setContentPositionToInitial();
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
	}
	
	/**
	 * Undoes show(): it leaves the pushed scene, then detaches this panel from the engine scene
	 * and stops its touch handling.
	 */
	private void dismiss() {
		mScene.back();
		GameContext.getEngine().getScene().detachChild(this);
		GameContext.getEngine().getScene().unregisterTouchArea(this);
	}
}
