/*
 * Builds a dialog from a background rectangle, an icon sprite, a title sprite, caller-supplied
 * content and an OK button. show() opens it in a new scene over the engine's current scene, with a
 * light effect behind it. Clicking OK notifies the listener and then dismisses the dialog, which
 * detaches it and returns to the parent scene. show() must run before any click, because dismiss
 * uses the scene it stores.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.resource.ResourceFacade;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 救援成功对话框
 * 
 */
public class RescueSuccessDialog extends AndviewContainer
{
	private static final String TAG = "RescueCompleteDialog";
	/**
	 * Holds x, y, width and height; the other positions are offsets from its origin, e.g. the OK
	 * button sits at (140 + 196, 26 + 356) = (336, 382).
	 */
	private static final float POSITION_SIZE[] = { 140, 26, 506, 427 };
	private static final float PICTURE_SCROLL_POSITION[] = { POSITION_SIZE[0] + 10, POSITION_SIZE[1] + 0 };
	private static final float RESCUE_SUCCESS_POSITION[] = { POSITION_SIZE[0] + 132, POSITION_SIZE[1] + 26 };
	/**
	 * Works out to x 165, y 131, width 457, height 317; only y, width and height are used.
	 */
	private static final float LV_BG_POSITION_SIZE[] = { POSITION_SIZE[0] + 25, POSITION_SIZE[1] + 105, 457, 317*1 };
	
	private static final float OK_BUTTON_POSITION[] = { POSITION_SIZE[0] + 196, POSITION_SIZE[1] + 356 };

	/** 对话框监听器接口，供调用者设置实现 */
	public static interface IDialogListener
	{
		void onOkClicked();// 点击OK
	}

	private IDialogListener mListener;

	private AnimButton mOkButton; // OK按钮

	private Scene mScene;
	private AndviewContainer whitePinkBg;
	private Sprite pictureScroll;
	private Sprite rescueSuccess;
	private AndView content;
	
	/**特效*/
	private LightEffect mLightEffect = new LightEffect(10);
	public RescueSuccessDialog(final AndView pContent)
	{
		initDialog(pContent);
	}

	/**
	 * 初始化本对话框
	 * 
	 * @param pContent
	 *            菜单中间内容
	 */
	private void initDialog(final AndView pContent)
	{
		initBackground();

		// 初始化OK按钮
		mOkButton = new AnimButton(127.0f, 50.0f)
		{
			@Override
			protected void onClick(AndButton3 pButton)
			{
				if (mListener != null)
				{
					mListener.onOkClicked();
				}
				// The listener runs before dismiss, so it still sees the dialog attached to its
				// scene.
				dismiss();
			}
		};
		mOkButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mOkButton.setContent(new Text(0, 0, ResourceFacade.font_white_22, International.getString(R.string.confirm)));
		mOkButton.setPosition(OK_BUTTON_POSITION[0] , OK_BUTTON_POSITION[1]);
		// Registered on this container so the button receives touches passed down from the scene.
		registerTouchArea(mOkButton);

		content = pContent;
		// 把内容水平居中
		int content_x = (int) (400-(pContent.getWidth()/2));
		int content_y = (int) (240-(pContent.getHeight()/2));
		pContent.setPosition(content_x,LV_BG_POSITION_SIZE[1]);
		attachChild(pContent);

		// 将按钮添加为本对话框的子项
		attachChild(mOkButton);
	}

	/**
	 * 初始化背景和标题图片
	 */
	private void initBackground()
	{
		whitePinkBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2], LV_BG_POSITION_SIZE[3],true);
		// Centred about x = 400 as well: 400 − 457 / 2 = 171.5.
		whitePinkBg.setPosition(400-whitePinkBg.getWidth()/2, LV_BG_POSITION_SIZE[1]);
		attachChild(whitePinkBg);
		
		pictureScroll = new Sprite(PICTURE_SCROLL_POSITION[0], PICTURE_SCROLL_POSITION[1], GameContext.getResourceFacade().getTextureRegion("gfx/ui/lv_icon.png"));
		attachChild(pictureScroll);
		
		rescueSuccess = new Sprite(RESCUE_SUCCESS_POSITION[0], RESCUE_SUCCESS_POSITION[1], GameContext.getResourceFacade().getTextureRegion("yj_complete.png"));
		attachChild(rescueSuccess);

	}

	/**
	 * 显示该对话框
	 */
	public void show()
	{
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);
		// Reports every scene touch as handled, whatever it hits.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener(){
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				
				return true;
			}
		});
		// The effect is attached before the dialog, so it is drawn beneath it.
		mLightEffect.setPosition(400, 240);
		mScene.attachChild(mLightEffect);
		mScene.attachChild(this);
		mScene.registerTouchArea(this);
	}

	/**
	 * 消失，回到父场景
	 */
	private void dismiss()
	{
		// Undoes the attachments made in show() and then returns to the parent scene.
		mScene.detachChild(this);
		mScene.detachChild(mLightEffect);
		mScene.unregisterTouchArea(this);
		mScene.back();
	}

	/**
	 * 设置对话框监听器
	 */
	public void setListener(IDialogListener pListener)
	{
		mListener = pListener;
	}

}
