/*
 * Builds an 800x480 modal panel that asks whether to skip the guide, and shows it over whatever
 * scene is topmost. The constructor layers a half-transparent mask, character art, a white frame,
 * texts and three buttons. show() walks down to the deepest child scene, opens a new scene on it
 * through SceneUtil and sets GameContext.isShowingGuideDialog. dismiss() clears that flag,
 * detaches and goes back. show() must run before dismiss(), because mScene is only assigned in
 * show().
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;

public class StopGuideDialog extends AndviewContainer{
	/**
	 * Scene created by show() that hosts this panel; dismiss() detaches from it and calls back()
	 * on it.
	 */
	private Scene mScene;
	private Scene mCurrentScene;
	
	public StopGuideDialog(){
		super(800,480);
		// Attach order sets draw order: later children are drawn on top, so the mask ends up at
		// the bottom and the buttons at the top.
		initBackground();
		initText();
		initButtons();
	}
	private void initBackground(){
		Rectangle mMaskRectangle = new Rectangle(0, 0, 800, 480);
		// Black at alpha 0.5 dims the scene behind the panel.
		mMaskRectangle.setColor(0, 0, 0, 0.5f);
		attachChild(mMaskRectangle);
		
		//【于吉】对话框背后的图片
		Sprite yujiSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("cg_big_yuji.png"));
		yujiSprite.setPosition(0, 8);
		attachChild(yujiSprite);
		
		//白色边框
		AndviewContainer mGrayBg = UiTools.getWhiteGray3Rect(513, 376);
		// The frame spans x 270 to 783, and its centre is 270 + 513 / 2 = 526.5. The texts below
		// are centred on that x.
		mGrayBg.setPosition(270,77);
		attachChild(mGrayBg);
		
		
		//红色圆云背景
		Sprite redCloud = new Sprite(238, 16,GameContext.getResourceFacade().getTextureRegion("zd001027.png"));
		attachChild(redCloud);
		
		
	}
	private void initText() 
	{
		Text yujiNameText = new Text(268, 31, ResourceFacade.font_white_36, "于吉");
		// The name is placed again after creation so that its vertical centre sits at y 71, which
		// needs the measured height.
		yujiNameText.setPosition(268, 71-yujiNameText.getHeight()/2);
		attachChild(yujiNameText);
		
		Text titleText = new Text(0,0, ResourceFacade.font_white_36,"真的要跳过引导？");
		Text message01= new Text(0,0, ResourceFacade.font_white_22,"完成【主线任务】可领取S武将【暴力董卓】！");
		Text message02= new Text(0,0, ResourceFacade.font_white_22,"完成【支线任务】可领取A武将【于吉】！");
		
		// Centres each line on x 526: a text 300 wide starts at 526 - 150 = 376.
		titleText.setPosition(526-titleText.getWidth()/2, 110);
		message01.setPosition(526-message01.getWidth()/2, 171);
		message02.setPosition(526-message02.getWidth()/2, 246);
		attachChild(titleText);
		attachChild(message01);
		attachChild(message02);
		
	}
	
	private void initButtons()
	{
		//跳过引导按钮
		AnimButton stopGuideButton = new AnimButton(127,50) {
			@Override
			protected void onClick(AndButton3 andButton3) 
			{
				// Closes the panel, then calls GuideSystem update() and then clearGuide(), in that
				// order. The other two buttons only close the panel.
				StopGuideDialog.this.dismiss();
				GuideSystem.getInstance().update();
				GuideSystem.getInstance().clearGuide();
			}
		};
		stopGuideButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		stopGuideButton.setContent(new Text(0,0, ResourceFacade.font_white_22,"跳过引导"));
		stopGuideButton.setPosition(376, 360);
		attachChild(stopGuideButton);
		// Without registering the touch area, the button would not receive touches and onClick
		// would not run.
		registerTouchArea(stopGuideButton);
		
		//继续引导按钮
		AnimButton continueGuideButton = new AnimButton(127,50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				StopGuideDialog.this.dismiss();
			}
		};
		continueGuideButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		continueGuideButton.setContent(new Text(0,0, ResourceFacade.font_white_22,"继续引导"));
		continueGuideButton.setPosition(569, 360);
		attachChild(continueGuideButton);
		registerTouchArea(continueGuideButton);
		
		
		AnimButton closeButton = new AnimButton(55,54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				StopGuideDialog.this.dismiss();
			}
		};
		closeButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		closeButton.setPosition(727, 77);
		attachChild(closeButton);
		registerTouchArea(closeButton);
	}
	
	public void show(){
		GameContext.isShowingGuideDialog = true;
		//模拟二级scene的效果，所以这里获取到当前最上层的scene
		{
			// Starts at the engine's root scene and follows child scenes to the deepest one, so
			// the new scene is layered over what is currently shown.
			mCurrentScene = GameContext.getEngine().getScene();
			while (mCurrentScene.hasChildScene()) {
				mCurrentScene = mCurrentScene.getChildScene();
			}
		}
		
		// Centres the panel on screen: the x offset is (SCREEN_WIDTH - 800) / 2, which gives 27 on
		// an 854-wide screen.
		mScene = SceneUtil.showInNewScene(this, this, mCurrentScene,(LRSGApplication.SCREEN_WIDTH-getWidth())/2,(LRSGApplication.SCREEN_HEIGHT-getHeight())/2);
		
		mScene.attachChild(this);
		mScene.registerTouchArea(this);
		// Returning true reports every scene touch as handled, whatever its action.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
				}
				return true;
			}
		});
	}

	public void dismiss(){
		GameContext.isShowingGuideDialog = false;
		// Reverses show() by detaching and unregistering before back() leaves the scene. If show()
		// never ran, mScene is null and this throws NullPointerException.
		mScene.detachChild(this);
		mScene.unregisterTouchArea(this);
		mScene.back();
	}
}
