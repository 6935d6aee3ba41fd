/*
 * Shows a modal reward dialog once an escort or a robbery finishes, picking its icon and title
 * from the completion type and showing the reward amount as a gold icon plus number. The
 * constructor builds every child at fixed offsets from one panel origin, and show() then puts the
 * dialog on the running scene and opens it in a new scene. The OK button reverses show() on the
 * update thread and then notifies the listener. show() must run before OK is pressed, because the
 * click handler calls back() on the scene that show() stores.
 */
package com.valmetor.game.uc.escort;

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
import com.valmetor.game.uc.ui.NumberEntity;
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

public class EscortAndRobComplete extends AndviewContainer implements IBasicDialog {
	

	private static final String TAG = "EscortAndRobComplete";

	private final ResourceFacade mResource = GameContext.getResourceFacade();
	
	private Scene mScene;
	public interface BuildingUpdateSucessListener {
		void onOkClicked();

		void onDialogClose();
	}

	private BuildingUpdateSucessListener mListener;

	public void setListener(BuildingUpdateSucessListener listener) {
		mListener = listener;
	}

	/**
	 * Panel origin and size. The x offset works out to 240 - 93 = 147, so for example
	 * LV_ICON_POSITION is (147, 11) and the OK button's base is (339, 347).
	 */
	private final float[] POSITION_SIZE = { 240 - 93, 11, 506, 407 };
	private final float[] TITLE_POSITION = { POSITION_SIZE[0] + 109,
			POSITION_SIZE[1] + 166 };

	private final float[] LV_ICON_POSITION = { POSITION_SIZE[0] + 0,
			POSITION_SIZE[1] + 0 };
	private final float[] LV_UP_POSITION = { POSITION_SIZE[0] + 116,
			POSITION_SIZE[1] + 32 };
	private final float[] LV_BG_POSITION_SIZE = { POSITION_SIZE[0] + 17,
			POSITION_SIZE[1] + 93, 475, 314 };
	private final float[] OK_BUTTON_POSITION = { POSITION_SIZE[0] + 192,
			POSITION_SIZE[1] + 336 };
	private final float[] MESSAGE_POSITION = { POSITION_SIZE[0] + 115,
			POSITION_SIZE[1] + 216 };

	private final float[] ARMY_ICON_POSITION = { POSITION_SIZE[0] + 91,
			POSITION_SIZE[1] + 270 };

	private AnimButton mOkButton;

	private AndviewContainer mLvBg;

	private EscortAndRobComplete mContext;

	private Text mTitleText1;


	private NumberEntity mGoldNumberEntity;

	/**
	 * Attached first in initBackGround, so it is drawn beneath every later child and stays centred
	 * on the screen.
	 */
	private LightEffect mNeonLight = new LightEffect(10);

	private Sprite mGoldIconSprite;

	private AndView mEscortIcon;

	/**
	 * Holds ESCORT_REWARD or ROB_REWAED, and both init methods branch on it to pick the icon
	 * texture and the title string.
	 */
	private int mCompleteType;
	
	public static final int ESCORT_REWARD=1;
	
	public static final int ROB_REWAED=2;
	
	private int mRewardNum;

	private AndView mLvIcon;
	
	
	public EscortAndRobComplete(int completeType,int rewardNum) {
		super();
		// Both fields are set before the init calls because initBackGround and initText read them.
		mContext = this;
		mCompleteType=completeType;
		mRewardNum=rewardNum;
		initBackGround();
		initText();
	}

	private void initBackGround() {
		mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH / 2,
				LRSGApplication.SCREEN_HEIGHT / 2);
		attachChild(mNeonLight);

		// The panel is made 50 taller than LV_BG_POSITION_SIZE gives, so it is 475 by 364 at (164,
		// 104).
		mLvBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2],
				LV_BG_POSITION_SIZE[3]+50, true);
		mLvBg.setPosition(LV_BG_POSITION_SIZE[0], LV_BG_POSITION_SIZE[1]);
		mContext.attachChild(mLvBg);

		mLvIcon = new Sprite(0, 0, mResource.getTextureRegion("lv_icon.png"));
		mLvIcon.setPosition(LV_ICON_POSITION[0], LV_ICON_POSITION[1]);
		mContext.attachChild(mLvIcon);

		AndLog.d(TAG, "mCompleteType="+mCompleteType);
		AndLog.d(TAG, "mRewardNum="+mRewardNum);

		if(mCompleteType==ESCORT_REWARD){
			mEscortIcon = new Sprite(0, 0, mResource.getTextureRegion("husong_complete.png"));
		}else if(mCompleteType==ROB_REWAED){
			mEscortIcon = new Sprite(0, 0, mResource.getTextureRegion("jiebiao_complete.png"));
		}
		
		// Centres the completion icon horizontally over mLvIcon and places it at LV_UP_POSITION's
		// y, which is 11 + 32 = 43.
		mEscortIcon
				.setPosition(
						LV_ICON_POSITION[0] + mLvIcon.getWidth() / 2- mEscortIcon.getWidth()/2,
						LV_UP_POSITION[1]);
		mContext.attachChild(mEscortIcon);



		ChangeableText mButtonContent = new ChangeableText(0, 0,ResourceFacade.font_white_22,
				International.getString(R.string.confirm), HorizontalAlign.CENTER, 2);
		mOkButton = new AnimButton(127, 50) {
			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(com.valmetor.game.uc.music.MyMusicManager.GLOBAL_BUTTON_UP);
				// Detaching and unregistering run on the engine's update thread, not on the thread
				// that delivers the click, so the entity tree does not change during an update
				// pass. Order matters: touch areas go first, then the node, then the scene steps
				// back, then the listener runs, and the black mask is hidden last.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						unRegisterTouchArea(mOkButton);
						GameContext.getEngine().getScene()
								.unregisterTouchArea(mContext);
						GameContext.getEngine().getScene().detachChild(mContext);
						mContext.detachSelf();
						mScene.back();
						if (mListener != null) {
							mListener.onOkClicked();
						}
						
						UiTools.showBlackMaskOnScene(false);
					}

				});

			}
		};
		mOkButton.setNormalBg(new Sprite(0, 0, mResource
				.getTextureRegion("jm_button.png")));
		mOkButton.setContent(mButtonContent);

		// Placed 40 below the OK_BUTTON_POSITION base, at (339, 387).
		mOkButton.setPosition(OK_BUTTON_POSITION[0], OK_BUTTON_POSITION[1] + 40);

		mContext.attachChild(mOkButton);
		registerTouchArea(mOkButton);

		mGoldNumberEntity = new NumberEntity(NumberEntity.Color.orange, mRewardNum,false);
		mGoldIconSprite = new Sprite(0, 0, mResource
				.getTextureRegion("tb036.png"));

		// Centres the icon-plus-number group on x = 400. The icon starts at 400 - iconW/2 - numW/2
		// - 5, and the number follows 10 to its right, so the group's midpoint is exactly 400. It
		// also centres the number vertically on the icon.
		mGoldIconSprite.setPosition((400-mGoldIconSprite.getWidth()/2-mGoldNumberEntity.getWidth()/2)-5,
				ARMY_ICON_POSITION[1]);

		mGoldNumberEntity.setPosition(mGoldIconSprite.getX()
				+ mGoldIconSprite.getWidth() + 10, mGoldIconSprite.getY()
				+ mGoldIconSprite.getHeight() / 2- mGoldNumberEntity.getHeight()/2);

		attachChild(mGoldNumberEntity);
		attachChild(mGoldIconSprite);
	}

	private void initText() {
		
		
		if (mCompleteType==ESCORT_REWARD) {
			mTitleText1 = new Text(0, 0,
					ResourceFacade.font_brown_36,
					International.getString(R.string.husong_complete));
		}
		else if (mCompleteType==ROB_REWAED) {
			mTitleText1 = new Text(0, 0,
					ResourceFacade.font_brown_36,
					International.getString(R.string.jiebiao_complete));
		}
		
		// Centres the title on x = 400 at TITLE_POSITION's y, which is 11 + 166 = 177.
		mTitleText1.setPosition(400-mTitleText1.getWidth()/2, TITLE_POSITION[1]);
		attachChild(mTitleText1);

	}


	public void show() {
		// Detaches first so that a dialog still attached elsewhere is not added to a second
		// parent.
		mContext.detachSelf();
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		this.setVisible(true);
		// A 0.2-second pop-in from half size to full size around the screen centre, eased with
		// EaseBackOut.
		registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1.0f,
				LRSGApplication.SCREEN_WIDTH / 2,
				LRSGApplication.SCREEN_HEIGHT / 2, EaseBackOut.getInstance()));
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine()
				.getScene(), 0, 0);
		
		// Every touch on the new scene is reported as handled.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				
				return true;
			}
		});
		
	}

}
