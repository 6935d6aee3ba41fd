/*
 * A modal level-up notice made of a centred light effect, a background panel, an icon with a
 * second image centred under it, and an OK button. It also shows either caller-supplied content
 * or, with the no-argument constructor, a fixed picture and a localized message. show() adds the
 * dialog to the engine's current scene with a grow-in animation, then hands it to
 * SceneUtil.showInNewScene and stores the returned scene. Clicking OK undoes that: it removes the
 * dialog and its touch area, goes back from the stored scene, tells the listener and hides the
 * black mask, so show() has to run before OK can be clicked.
 */
package com.valmetor.game.uc.assistants;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.IBasicDialog;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

public class SkillTeachLevelUpSuccessDialog extends AndviewContainer implements
		IBasicDialog {
	/**
	 * Level-up notice with an ok button on the bottom; clicking ok
	 * closes the dialog and goes back to the previous scene.
	 */
	private final static String TAG="AvatarLevelUp";
	/**
	 * Layout origin and size of the dialog; the position arrays below add offsets to its x and y.
	 * Example: the OK button lands at 147 + 192 = 339 and 11 + 336 = 347, and is then shifted 40
	 * lower to 387.
	 */
	private final float[] POSITION_SIZE = { 147f, 11f, 506f, 407f };
	private float[] LV_ICON_POSITION = { POSITION_SIZE[0] + 0f,
			POSITION_SIZE[1] + 0f };
	private float[] LV_UP_POSITION = { POSITION_SIZE[0] + 116f,
			POSITION_SIZE[1] + 32f };
	private final float[] LV_BG_POSITION_SIZE = { POSITION_SIZE[0] + 17f,
			POSITION_SIZE[1] + 93f, 475f, 314f };
	private final float[] OK_BUTTON_POSITION = { POSITION_SIZE[0] + 192f,
			POSITION_SIZE[1] + 336f };
	private AndviewContainer mLvBg;
	private AnimButton mOkButton;
	private AndView mLvIcon;
	private AndView mLvUp;
	private BuildingUpdateSucessListener mListener;
	private LightEffect mNeonLight = new LightEffect(10);
	private Scene mScene;
	/**
	 * Holds this same instance so the anonymous OK button can refer to the dialog; it is assigned
	 * before any child is attached through it.
	 */
	private SkillTeachLevelUpSuccessDialog mContext;
	public SkillTeachLevelUpSuccessDialog(AndView content) {
		initDialog(content);
	}

	private void initDialog(AndView content) {
		// Must come first, because the later attachChild calls go through mContext.
		mContext = this;
		mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH/2, 
				LRSGApplication.SCREEN_HEIGHT/2);
		attachChild(mNeonLight);
		// The panel is built 50 taller than listed, 314 + 50 = 364, so it reaches from y 104 down
		// to y 468.
		mLvBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2],
				LV_BG_POSITION_SIZE[3]+50, true);
		mLvBg.setPosition(LV_BG_POSITION_SIZE[0],
				LV_BG_POSITION_SIZE[1]);
		mContext.attachChild(mLvBg);
		mLvIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("lv_icon.png"));
		mLvIcon.setPosition(LV_ICON_POSITION[0], LV_ICON_POSITION[1]);
		mContext.attachChild(mLvIcon);
		mLvUp = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jinjie.png"));
		// Centres the second image horizontally on the icon, x = 147 + iconWidth/2 - imageWidth/2;
		// y comes from LV_UP_POSITION as 11 + 32 = 43.
		mLvUp.setPosition(LV_ICON_POSITION[0] + mLvIcon.getWidth() / 2
				- mLvUp.getWidth() / 2, LV_UP_POSITION[1]);
		ChangeableText mButtonContent = new ChangeableText(0, 0,
				ResourceFacade.font_white_22,
				International.getString(R.string.confirm),
				HorizontalAlign.CENTER, 2);
		
		mContext.attachChild(mLvUp);
		mOkButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				// Teardown order: touch areas are dropped and the dialog detached before
				// mScene.back() and the listener run, so the listener sees the dialog already
				// gone. mScene is only set in show().
				unRegisterTouchArea(mOkButton);
				GameContext.getEngine().getScene()
						.unregisterTouchArea(mContext);
				GameContext.getEngine().getScene().detachChild(mContext);
				mContext.detachSelf();
				mScene.back();
				if(mListener!=null){
					mListener.onOkClicked();
				}
				UiTools.showBlackMaskOnScene(false);
				AndLog.d("Task System", "level up ok clicked");
			}
		};
		mOkButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_button.png")));
		mOkButton.setContent(mButtonContent);
		mOkButton.setPosition(OK_BUTTON_POSITION[0],  OK_BUTTON_POSITION[1]+40);
		mContext.attachChild(mOkButton);
		registerTouchArea(mOkButton);
		// The caller's content is attached last, so it draws above the panel and button, and it is
		// registered as a touch area so its own touch handling receives events.
		mContext.attachChild(content);
		registerTouchArea(content);
	}

	public void setListener(BuildingUpdateSucessListener listener) {
		mListener = listener;
	}
	

	public interface BuildingUpdateSucessListener {
		public void onOkClicked();
		public void onDialogClose();
	}
	
	/**
	 * Variant that needs no content: it builds the same frame and button, plus a fixed picture and
	 * message on the panel.
	 */
	public SkillTeachLevelUpSuccessDialog() {
		mContext = this;
		initBackGround();
	}
	
	
	private void initBackGround(){
		mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH/2, 
				LRSGApplication.SCREEN_HEIGHT/2);
		attachChild(mNeonLight);
		mLvBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2],
				LV_BG_POSITION_SIZE[3]+50, true);
		mLvBg.setPosition(LV_BG_POSITION_SIZE[0],
				LV_BG_POSITION_SIZE[1]);
		mContext.attachChild(mLvBg);
		Sprite pleaseAssistantSprite = new Sprite(207, 78, GameContext.getResourceFacade()
				.getTextureRegion("tb075.png"));
		mLvBg.attachChild(pleaseAssistantSprite);
		Text message = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.now_you_can_teach_more_skill));
		// Centred across mLvBg's width, at y 170 inside the panel.
		message.setPosition(mLvBg.getWidth() / 2 - message.getWidth() / 2,
				170);
		mLvBg.attachChild(message);
		mLvIcon = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("lv_icon.png"));
		mLvIcon.setPosition(LV_ICON_POSITION[0], LV_ICON_POSITION[1]);
		mContext.attachChild(mLvIcon);
		mLvUp = new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jinjie.png"));
		mLvUp.setPosition(LV_ICON_POSITION[0] + mLvIcon.getWidth() / 2
				- mLvUp.getWidth() / 2, LV_UP_POSITION[1]);
		mContext.attachChild(mLvUp);
		ChangeableText mButtonContent = new ChangeableText(0, 0,
				ResourceFacade.font_white_22,
				International.getString(R.string.confirm),
				HorizontalAlign.CENTER, 2);
		mOkButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(
						MyMusicManager.GLOBAL_BUTTON_UP);
				unRegisterTouchArea(mOkButton);
				GameContext.getEngine().getScene()
						.unregisterTouchArea(mContext);
				GameContext.getEngine().getScene().detachChild(mContext);
				mContext.detachSelf();
				mScene.back();
				if(mListener!=null){
					mListener.onOkClicked();
				}
				UiTools.showBlackMaskOnScene(false);
				AndLog.d("Task System", "level up ok clicked");
			}
		};
		mOkButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade()
				.getTextureRegion("jm_button.png")));
		mOkButton.setContent(mButtonContent);
		mOkButton.setPosition(OK_BUTTON_POSITION[0], OK_BUTTON_POSITION[1]+40);
		mContext.attachChild(mOkButton);
		registerTouchArea(mOkButton);
	}
	
	@Override
	public void show() {
		AndLog.d(TAG, "show Level Up "+this);
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		this.setVisible(true);
		// Grows from half size to full over 0.2 seconds around the screen centre, with a back-out
		// ease that overshoots slightly before settling.
		registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1,
				LRSGApplication.SCREEN_WIDTH / 2,
				LRSGApplication.SCREEN_HEIGHT / 2, EaseBackOut.getInstance()));
		mScene = SceneUtil.showInNewScene(this, this,
				GameContext.getEngine().getScene(), 0, 0);
		// Returning true marks every touch on the new scene as handled.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener(){

			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				return true;
			}
			
		});
	}

}
