/*
 * Builds a panel with a full-size background and one button that opens the assistant scene. The
 * first press creates that scene on a background thread, and later presses reuse the copy cached
 * in GameContext. The constructor attaches the background before the button, so the button is
 * drawn on top of it.
 */
package com.valmetor.game.uc.activity;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.assistants.AssistantScene;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

public class AssistantView extends AndviewContainer {

	public AssistantView(float mWidth, float mHeight) {
		super(mWidth, mHeight);
		initBackground();
		initButton();
	}

	private void initBackground() {
		Sprite mBgSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hd_zm_bg.jpg"));
		attachChild(mBgSprite);
	}

	private void initButton() {
		Sprite btnBackgroundEnable = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png"));
		// The button takes the texture's own width and height, so its touch area matches the image
		// it shows.
		AnimButton mAnimButton = new AnimButton(btnBackgroundEnable.getWidth(), btnBackgroundEnable.getHeight()) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				AssistantScene assistantScene = GameContext.getAssistantScene();
				// Any child scene open over the current scene is closed before switching scenes.
				if (GameContext.getEngine().getScene().getChildScene() != null) {
					GameContext.getEngine().getScene().getChildScene().back();
				}

				// No cached scene and no load in progress: the scene is built off the UI thread
				// while the loading view is shown.
				if ((assistantScene == null) && (!GameContext.mLoadingAssistant)) {
					UiTools.showLoadingView(true);
					new Thread(new Runnable() {
						public void run() {
							AssistantScene assistantScene = new AssistantScene(GameContext.getEngine().getScene());
							GameContext.setAssistantScene(assistantScene);
							UiTools.showLoadingView(false);
							GameContext.toast("loading");
							GameContext.setCurrentScene(assistantScene);
							assistantScene.tabClicked((byte) 4);
						}
					}).start();
				} else if (GameContext.mLoadingAssistant) {
					// A load is already running, so only the loading view is shown again and no
					// second thread is started.
					UiTools.showLoadingView(true, (byte) 1);
				} else {
					// The back scene is reset on every press because the engine's current scene
					// may differ from the one the cached scene was built with.
					assistantScene.setBackScene(GameContext.getEngine().getScene());
					GameContext.setCurrentScene(assistantScene);
					assistantScene.tabClicked((byte) 4);
				}
			}
		};
		mAnimButton.setNormalBg(btnBackgroundEnable);
		mAnimButton.setContent(
				new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.activity_assistant_get)));
		mAnimButton.setPosition(483, 320);
		// Registering the touch area is what lets onClick fire, and attaching the button makes it
		// drawn.
		registerTouchArea(mAnimButton);
		attachChild(mAnimButton);
	}
}
