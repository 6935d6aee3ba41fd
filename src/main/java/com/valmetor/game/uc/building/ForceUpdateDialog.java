/*
 * Presents a modal cost dialog for a forced update or, through the constructor that takes a time
 * string, a manual harvest. Whether the player has enough money decides the title, the message,
 * the button label and the warning icon. The constructors only build the entities. show() must run
 * before any close path, because it attaches the dialog to the engine's current scene, turns on
 * the black mask, plays the scale-in animation and opens the separate scene stored in mScene. The
 * close and OK buttons each remove touch areas, detach the dialog, go back from mScene and hide
 * the mask. They then end in dimiss or clickOk, which report onDismissed or onOkClicked to the
 * optional DialogListener.
 */
package com.valmetor.game.uc.building;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.LRSGDialog;
import com.valmetor.game.uc.ui.NumberEntity;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

public class ForceUpdateDialog extends AndviewContainer {
	private static final String TAG = "ForceUpdateDialog";
	
	/* {width, height, x, y} */
	private final static float[] BACKGROUND_SIZE_POSITION = {433, 289, 184, 100};
	/* {x, y} */
	private final static float[] TITLE_POSITION = {BACKGROUND_SIZE_POSITION[2] + 143, BACKGROUND_SIZE_POSITION[3] + 20};
	/**
	 * From the base (184, 100), the title lands at y 120, the message at y 180, the money icon at
	 * y 258 and the cost number at y 270. Only the y entries of these position arrays are read;
	 * the x positions are centred at runtime.
	 */
	private final static float[] MESSEGE_POSITION  = {BACKGROUND_SIZE_POSITION[2] + 125, BACKGROUND_SIZE_POSITION[3]+80};
	private final static float[] MONEY_ICON_POSITION  = {BACKGROUND_SIZE_POSITION[2] + 110, BACKGROUND_SIZE_POSITION[3]+158};
	/* {x, y, width, height} */
	private final static float[] OK_BUTTON_INFO = {BACKGROUND_SIZE_POSITION[2] + 153, BACKGROUND_SIZE_POSITION[3] + 219, 127, 50};
	private final static float[] MONEY_COST_VALUE_POSITION = {BACKGROUND_SIZE_POSITION[2] + 200, BACKGROUND_SIZE_POSITION[3]+170};
	/**
	 * The error icon uses both entries and lands at (209, 160).
	 */
	private final static float[] ERROR_ICON_POSITION = {BACKGROUND_SIZE_POSITION[2] + 25, BACKGROUND_SIZE_POSITION[3]+60};
	
	
	private AndviewContainer mBackground;
	private AnimButton mCloseButton;
	private AnimButton mOKButton;
	private ChangeableText mTitle;
	private ChangeableText mMessage;
	private Scene mScene;
	private LRSGDialog.DialogListener mDialogListener;
	private NumberEntity mMoneyCostValue;
	private AndView mMoneyIcon;						//金钱的小图标
	private AndView mErrorIcon;						//金钱不足时显示的警告小感叹号
	/**
	 * Points to the dialog itself, so that the button click handlers, where this is the button,
	 * can detach and unregister the dialog.
	 */
	private ForceUpdateDialog mContext;
	/**
	 * Decides the title, the message, the button label and whether the error icon is attached.
	 */
	private boolean isMoneyEnough;					//用于标志详细内容
	/**
	 * Set by the constructor that was used. When true, the harvest title and the pay label replace
	 * the update ones.
	 */
	private boolean isForceHarvest;					//是否是手动补时模式
	
	private String manualHarvestLeftTime;
	
	public ForceUpdateDialog(int costMoney, boolean enough, LRSGDialog.DialogListener listener) {
		isMoneyEnough = enough;
		mDialogListener = listener;
		mContext = this;
		isForceHarvest = false;
		initBackGround();
		initText(costMoney);
		initIcons(costMoney);
		initButtons();
	}
	
	/* 手动补时的构造函数 */
	public ForceUpdateDialog(int costMoney, boolean enough, String leftTime, LRSGDialog.DialogListener listener) {
		isMoneyEnough = enough;
		mDialogListener = listener;
		mContext = this;
		isForceHarvest = true;
		manualHarvestLeftTime = leftTime;
		initBackGround();
		initText(costMoney);
		initIcons(costMoney);
		initButtons();
	}
	
	private void initText(int costMoney) 
	{
		if(isForceHarvest) {
			mTitle = new ChangeableText(0, 0, ResourceFacade.font_brown_36,
			isMoneyEnough ? International.getString(R.string.building_force_harvest):International.getString(R.string.money_not_enough), HorizontalAlign.CENTER, 4);
		} else {
			mTitle = new ChangeableText(0, 0, ResourceFacade.font_brown_36,
			isMoneyEnough ? International.getString(R.string.building_update_right_button):International.getString(R.string.money_not_enough), HorizontalAlign.CENTER, 4);
		}
		// Only the height comes from TITLE_POSITION. The x centres the text on an 800-pixel-wide
		// screen, so a 200-wide title lands at x 300.
		mTitle.setPosition((800 -  mTitle.getWidth()) / 2, TITLE_POSITION[1]);
		attachChild(mTitle);
		
		mMessage = new ChangeableText(0, 0, ResourceFacade.font_brown_24,
		isMoneyEnough ? International.getString(R.string.building_update_force_update):International.getString(R.string.building_update_operation_cost), HorizontalAlign.CENTER, 8);
		mMessage.setPosition((800 -  mMessage.getWidth()) / 2, MESSEGE_POSITION[1]);
		attachChild(mMessage);
	}
	
	private void initIcons(int costMoney) {
		mMoneyCostValue = new NumberEntity(NumberEntity.Color.green, costMoney, false);
		mMoneyIcon = new Sprite(0, 0,GameContext .getResourceFacade().getTextureRegion("gfx/ui/tb047.png"));
		// Icon and number are centred together about x 400. With a 40-wide icon and a 60-wide
		// number, the icon starts at 400-20-30-15 = 335 and the number at 335+40+30 = 405, so the
		// 130-pixel group spans 335 to 465 with its middle at 400.
		mMoneyIcon.setPosition(400 - mMoneyIcon.getWidth()/2 - mMoneyCostValue.getWidth()/2 -15 , MONEY_ICON_POSITION[1]);
		attachChild(mMoneyIcon);
		
		mMoneyCostValue.setPosition(mMoneyIcon.getX() + mMoneyIcon.getWidth() + 30, MONEY_COST_VALUE_POSITION[1]);
		attachChild(mMoneyCostValue);
		
		// The error icon is always created, but it is attached only when money is short.
		mErrorIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("gfx/ui/error.png"));
		mErrorIcon.setPosition(ERROR_ICON_POSITION[0], ERROR_ICON_POSITION[1]);
		if(!isMoneyEnough) {
			attachChild(mErrorIcon);
		}
	}
	
	private void initBackGround() 
	{

		mBackground = UiTools.getWhiteGray4RectWhitCloudmark(BACKGROUND_SIZE_POSITION[0], BACKGROUND_SIZE_POSITION[1]);
		
		attachChild(mBackground);
		registerTouchArea(mBackground);
		
		// The background is centred at runtime at (800-433)/2 = 183.5 and (480-289)/2 = 95.5. This
		// is close to, but not the same as, the 184, 100 base that the other positions are offset
		// from.
		mBackground.setPosition((800 - mBackground.getWidth()) / 2,(480 - mBackground.getHeight()) / 2);
		mCloseButton = new AnimButton(55, 54) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.CLOSE_BUTTON);		// 按下取消后的音效;
				unRegisterTouchArea(mCloseButton);
				unRegisterTouchArea(mOKButton);
				GameContext.getEngine().getScene().unregisterTouchArea(mContext);
				GameContext.getEngine().getScene().detachChild(mContext);
				mContext.detachSelf();
				mScene.back();
				UiTools.showBlackMaskOnScene(false);
				dimiss();
			}
		};
		
		mCloseButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_close.png")));
		
		attachChild(mCloseButton);
		registerTouchArea(mCloseButton);

		// Places the close button at (554, 107), near the background's top right corner.
		mCloseButton.setPosition(BACKGROUND_SIZE_POSITION[2]+370 , BACKGROUND_SIZE_POSITION[3]+7);

	}
	
	private void initButtons() 
	{
		ChangeableText mButtonContent;
		if(isForceHarvest) {
			mButtonContent = new ChangeableText(0, 0, ResourceFacade.font_white_22,
			isMoneyEnough ? International.getString(R.string.pay_money):International.getString(R.string.exchange_money), HorizontalAlign.CENTER, 4);
		} else {
			mButtonContent = new ChangeableText(0, 0, ResourceFacade.font_white_22,
			isMoneyEnough ? International.getString(R.string.building_update_right_button):International.getString(R.string.exchange_money), HorizontalAlign.CENTER, 4);
		}
		mOKButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);		// 按下确定后的音效;
				unRegisterTouchArea(mCloseButton);
				unRegisterTouchArea(mOKButton);
				GameContext.getEngine().getScene().unregisterTouchArea(mContext);
				GameContext.getEngine().getScene().detachChild(mContext);
				mContext.detachSelf();
				mScene.back();
				UiTools.showBlackMaskOnScene(false);
				clickOk();
			}
		};
		mOKButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mOKButton.setContent(mButtonContent);
		
		// Only the x and y of OK_BUTTON_INFO are used, which places the button at (337, 319); its
		// size comes from the constructor arguments.
		mOKButton.setPosition(OK_BUTTON_INFO[0]  , OK_BUTTON_INFO[1] );
		attachChild(mOKButton);
		registerTouchArea(mOKButton);
	}
	
	/**
	 * Adds the dialog to the engine's current scene under a black mask. It then grows the dialog
	 * from half to full size in 0.2 seconds about the screen centre, using a back-out ease that
	 * briefly overshoots.
	 */
	public void show() 
	{
		AndLog.d(TAG, "show Backpack " + this);
		MyMusicManager.getInstance().play(MyMusicManager.SHOW_VIEW);
		UiTools.showBlackMaskOnScene(true);
		GameContext.getEngine().getScene().attachChild(mContext);
		GameContext.getEngine().getScene().registerTouchArea(mContext);
		mContext.setVisible(true);
		this.registerEntityModifier(new ScaleAtModifier(
				0.2f, 0.5f, 1f, LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2, EaseBackOut.getInstance()));
		// The dialog is also shown in a new scene from SceneUtil, kept in mScene so that every
		// close path can call back() on it.
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);
		// The listener reports every touch on this scene as handled, so touches that miss the
		// dialog's buttons are consumed here.
		this.mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
	}
	
	/**
	 * Removes the touch areas, detaches the dialog, goes back from mScene and clears the mask,
	 * then calls onOkClicked if a listener was given. mScene is set only in show(), so calling
	 * this before show() fails.
	 */
	public void clickOk() 
	{
		unRegisterTouchArea(mCloseButton);
		unRegisterTouchArea(mOKButton);
		GameContext.getEngine().getScene().unregisterTouchArea(this);
		mContext.detachSelf();
		mScene.back();
		UiTools.showBlackMaskOnScene(false);
		
		if(mDialogListener != null) {
			mDialogListener.onOkClicked();
		}
	}
	
	/**
	 * Runs the same steps as clickOk but reports onDismissed instead.
	 */
	public void dimiss()
	{
		unRegisterTouchArea(mCloseButton);
		unRegisterTouchArea(mOKButton);
		GameContext.getEngine().getScene().unregisterTouchArea(this);
		mContext.detachSelf();
		mScene.back();
		UiTools.showBlackMaskOnScene(false);
		if(mDialogListener != null) {
			mDialogListener.onDismissed();
		}
	}
}
