/*
 * Shows a reusable upgrade-result dialog for an item of equipment. The constructor builds the
 * fixed frame once: title, pink panel, level icons and the OK button. init then adds the parts for
 * one upgrade: a thumbnail, the new level number, and an icon, value and animated arrow per
 * property. show attaches the dialog to the engine's current scene, plays a sound, scales it in
 * and pushes it into a new scene that takes all touches. OK reverses this: it goes back a scene,
 * calls the listener, frees the per-upgrade parts on the update thread and dequeues from
 * DialogQueue, so init must come before every show.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.andengine.ext.widget.AndButton3;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.EquippedThumbnails;
import com.valmetor.game.uc.ui.IBasicDialog;
import com.valmetor.game.uc.ui.LevelNumber;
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

/**
 * 装备强化成功对话框
 */
public class EquipLevelUpDialog extends AndviewContainer implements IBasicDialog{
	private static final String TAG = EquipLevelUpDialog.class.getName();
	/**
	 * Created lazily by getInstance and never reset here, so the frame built in the constructor is
	 * reused by every later dialog.
	 */
	private static EquipLevelUpDialog instance;
	
	private ResourceFacade facade;
	
	/**
	 * Holds x, y, width and height of the dialog; the other positions are offsets from its
	 * top-left corner, e.g. LV_ICON_POSITION works out to (145, 36).
	 */
	private final float[] POSITION_SIZE = {133, 36,506,407};
	private final float[] LV_ICON_POSITION = {POSITION_SIZE[0] + 12,        POSITION_SIZE[1] + 0 }; 
	private final float[] TITLE_POSITION = {POSITION_SIZE[0] + 195,            POSITION_SIZE[1] + 146};
	private final float[] THUMBNAIL_POSITION = {POSITION_SIZE[0] + 53,        POSITION_SIZE[1] + 196};
	private final float[] LV_UP_POSITION = {POSITION_SIZE[0] + 121,            POSITION_SIZE[1] + 31  };
	private final float[] LV_BG_POSITION_SIZE = {POSITION_SIZE[0] + 28,    POSITION_SIZE[1] + 102,478,297};
	private final float[] OK_BUTTON_POSITION = {POSITION_SIZE[0] + 194,    POSITION_SIZE[1] + 325};
	
	//保存图标在对话框中的位置（共5组坐标），第1组为等级，后两组为上升箭头
	private final float[] ICONS_POSITION = {
			POSITION_SIZE[0] + 234 , POSITION_SIZE[1] + 205,
			POSITION_SIZE[0] + 233 , POSITION_SIZE[1] + 248,
			POSITION_SIZE[0] + 231 , POSITION_SIZE[1] + 290,
			POSITION_SIZE[0] + 343 , POSITION_SIZE[1] + 245,
			POSITION_SIZE[0] + 344 , POSITION_SIZE[1] + 289
	};
	//保存数值在对话框中的位置（共3组坐标），第1组为等级
	private final float[] PROP_VAL_POSITION = {
			POSITION_SIZE[0] + 290 , POSITION_SIZE[1] + 205,
			POSITION_SIZE[0] + 275 , POSITION_SIZE[1] + 253,
			POSITION_SIZE[0] + 275 , POSITION_SIZE[1] + 296
	};
	
	
	private Text mTitleText;
	private AndviewContainer mLvBg;
	private AndView mLvIcon;
	private AndView mLvUp;
	private AnimButton mOkButton;
	
	private AndView[] propIcons;
	private Text[] propUpNums;
	private SplashSprite[] upArrays;
	
	private LevelNumber mNewLevelNumber;
	private EquippedThumbnails thumbnail;
	private int mCurrentLevel;
	
	/**
	 * Alias for this, so the anonymous button and Runnable classes can reach the dialog rather
	 * than themselves.
	 */
	private EquipLevelUpDialog mContext = this;
	private EquipUpdateSucessListener mListener;
	/**
	 * Set by show from SceneUtil.showInNewScene; the OK handler calls back() on it to leave that
	 * scene.
	 */
	private Scene mScene;
	
	/**
	 * Private so that getInstance is the only way in; only the parts that never change are built
	 * here.
	 */
	private EquipLevelUpDialog() {
		this.facade = GameContext.getResourceFacade();
		
		initBackGround();
	}
	
	public static EquipLevelUpDialog getInstance(){
		if(instance == null)
			instance = new EquipLevelUpDialog();
		return instance;
	}
	
	/**
	 * Lets callers check for a dialog without creating one as a side effect.
	 */
	public static boolean isInstanceValid(){
		return instance != null;
	}
	
	/**
	 * 初始化小对话框数据
	 * @param _equip	被强化的装备
	 */
	public void init(Equip _equip, int _nextLevel, int[] _types, int[] _nums){
		// Adds new children without removing old ones; the OK handler's cleanup clears the
		// previous set. _nums is read at the same index as _types, so it must be at least as long.
		mCurrentLevel = _nextLevel;
		thumbnail = new EquippedThumbnails(_equip);
		thumbnail.setPosition(THUMBNAIL_POSITION[0], THUMBNAIL_POSITION[1]);
		attachChild(thumbnail);
		
		
		// Slot 0 holds the level icon, so property i goes into slot i+1.
		propIcons = new Sprite[_types.length + 1];
		propIcons[0] = new Sprite(ICONS_POSITION[0], ICONS_POSITION[1], facade.getTextureRegion("jm_avatarlv.png")); 
		attachChild(propIcons[0]);
		mNewLevelNumber = new LevelNumber(mCurrentLevel);
		mNewLevelNumber.setPosition(PROP_VAL_POSITION[0], PROP_VAL_POSITION[1]);
		attachChild(mNewLevelNumber);
		
		propUpNums = new Text[_types.length];
		upArrays = new SplashSprite[_types.length];
		// Property i uses icon pair i+1 and arrow pair i+3 of ICONS_POSITION, and value pair i+1
		// of PROP_VAL_POSITION. For i=0 that gives the icon at (366, 284), the value at (408, 289)
		// and the arrow at (476, 281). The arrays hold pairs for two properties.
		for(int i = 0, size = _types.length; i < size; i++){
			//ICON
			switch (_types[i]){
			case  0:
				propIcons[i+1] = new Sprite(ICONS_POSITION[(i+1)*2 + 0], ICONS_POSITION[(i+1)*2 + 1], 
						GameContext.getResourceFacade().getTextureRegion("atk32.png")); 
				attachChild(propIcons[i+1]);
				break;
			case  1:
				propIcons[i+1] = new Sprite(ICONS_POSITION[(i+1)*2 + 0], ICONS_POSITION[(i+1)*2 + 1], 
						GameContext.getResourceFacade().getTextureRegion("def32.png")); 
				attachChild(propIcons[i+1]);
				break;
			case  2:   
				propIcons[i+1] = new Sprite(ICONS_POSITION[(i+1)*2 + 0], ICONS_POSITION[(i+1)*2 + 1], 
						GameContext.getResourceFacade().getTextureRegion("hp32.png")); 
				attachChild(propIcons[i+1]);
				break;
			case  3: 
				propIcons[i+1] = new Sprite(ICONS_POSITION[(i+1)*2 + 0], ICONS_POSITION[(i+1)*2 + 1], 
						GameContext.getResourceFacade().getTextureRegion("army32.png")); 
				attachChild(propIcons[i+1]);
				break;
			case  4: 
				propIcons[i+1] = new Sprite(ICONS_POSITION[(i+1)*2 + 0], ICONS_POSITION[(i+1)*2 + 1], 
						GameContext.getResourceFacade().getTextureRegion("mr36.png")); 
				attachChild(propIcons[i+1]);
				break;
			// Only logs: no icon is created for this slot, but the value and arrow are still
			// added.
			default:
				AndLog.e(TAG, "unknown icon type");
			}
			
			//NUMBER
			propUpNums[i] = new Text( PROP_VAL_POSITION[(i+1)*2 + 0], PROP_VAL_POSITION[(i+1)*2 + 1], 
					ResourceFacade.font_white_22, "" + _nums[i]);
			attachChild(propUpNums[i]);
			
			//UP
			upArrays[i] = new SplashSprite(ICONS_POSITION[(i+3)*2 + 0], ICONS_POSITION[(i+3)*2 + 1], 
					facade.getTextureRegion("zd_jiantou.png")); 
			EffectManager.getInstance().addEffect(upArrays[i]);
			attachChild(upArrays[i]);
		}
	}
	
	/**
	 * Keeps one listener, replaced on each call; null turns the callbacks off.
	 */
	public void setListener(EquipUpdateSucessListener _mListener) {
		this.mListener = _mListener;
	}
	
	private void initBackGround(){
		// Called once from the constructor, so these children stay attached for the singleton's
		// whole life.
		mTitleText=new Text(TITLE_POSITION[0], TITLE_POSITION[1], ResourceFacade.font_brown_36, "装备升级");
		attachChild(mTitleText);
		
		//升级面板背景
		mLvBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2], LV_BG_POSITION_SIZE[3], true);
		mLvBg.setPosition(LV_BG_POSITION_SIZE[0], LV_BG_POSITION_SIZE[1]);
		mContext.attachChild(mLvBg);
		
		//等级
		mLvIcon = new Sprite(LV_ICON_POSITION[0], LV_ICON_POSITION[1], 
				GameContext.getResourceFacade().getTextureRegion("gfx/ui/lv_icon.png"));
		AndLog.d(TAG, "mLvIcon size=(" + mLvIcon.getWidth() + ", " + mLvIcon.getHeight() + ")");
		mContext.attachChild(mLvIcon);
		
		//LV↑↑↑
		mLvUp = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("gfx/ui/lv_up.png"));
		mLvUp.setPosition(LV_UP_POSITION[0], LV_UP_POSITION[1]);
		AndLog.d(TAG, "LvUp size=(" + mLvUp.getWidth() + ", " + mLvUp.getHeight() + ")");
		mContext.attachChild(mLvUp);
		
		//确定按钮
		ChangeableText mButtonContent = new ChangeableText(0,0,ResourceFacade.font_white_22, International.getString(R.string.confirm),HorizontalAlign.CENTER, 2);
		mOkButton = new AnimButton(127, 50) 
		{
			@Override
			protected void onClick(AndButton3 andButton) 
			{		
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);//播放button音效
				
				 // Stops touch input first, then removes the dialog from the scene graph, then
				 // returns to the scene that was active before show.
				 unRegisterTouchArea(mOkButton);
				 GameContext.getEngine().getScene().unregisterTouchArea(mContext);
				 GameContext.getEngine().getScene().detachChild(mContext);
				 mContext.detachSelf();
				 mScene.back();//退出到上一个scene
				
				//处理监听回调
				if (mListener != null)
					mListener.onDialogClose();
				//隐藏黑色mask层
				UiTools.showBlackMaskOnScene(false);
				
				// Detaching is deferred to the engine's update thread so the scene graph isn't
				// changed while it may be in use. The fields are nulled so the next init builds
				// fresh arrays.
				GameContext.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						//释放属性图标、数值、箭头和等级数字
						for(int i = 0; i < propIcons.length; i++){
							propIcons[i].detachSelf();
						}
						propIcons = null;
						
						for(int i = 0; i < propUpNums.length; i++){
							propUpNums[i].detachSelf();
						}
						propUpNums = null;
						
						for(int i = 0; i < upArrays.length; i++){
							EffectManager.getInstance().removeEffect(upArrays[i]);
							upArrays[i].detachSelf();
						}
						upArrays = null;
						
						mNewLevelNumber.detachSelf();
						mNewLevelNumber = null;
						
						thumbnail.detachSelf();
						thumbnail = null;
					}
				});
				
				// 队列中没有其他对话框时显示引导
				if(DialogQueue.getDialogsInQueue() <= 1){
					GuideSystem.getInstance().show();
				}
				DialogQueue.dequeue();
			}
		};
		mOkButton.setNormalBg(new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mOkButton.setContent(mButtonContent);
		// Centres the button on x=400 instead of using OK_BUTTON_POSITION[0]; with width 127 its
		// left edge lands at 336.5.
		mOkButton.setPosition(400-mOkButton.getWidth()/2, OK_BUTTON_POSITION[1]);
		mContext.attachChild(mOkButton);
	}
	
	@Override
	public void show() {
		AndLog.d(TAG, "show equip upgrade dialog");
		//注册触屏事件
		registerTouchArea(mOkButton); 
		
		MyMusicManager.getInstance().play(MyMusicManager.AVATAR_LEVEL_UP);
		
		if (mListener != null)
			mListener.onDialogShow();
		
		// The dialog is attached to the current engine scene and registered for touch before it is
		// moved into its own scene below.
		GameContext.getEngine().getScene().attachChild(mContext);
		GameContext.getEngine().getScene().registerTouchArea(mContext);
		mContext.setVisible(true);
		
		// Scales from 0.5 to 1 over 0.2 seconds around the screen centre; EaseBackOut makes it
		// overshoot slightly before settling.
		mContext.registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1, 
				LRSGApplication.SCREEN_WIDTH / 2, LRSGApplication.SCREEN_HEIGHT / 2, EaseBackOut.getInstance()));
		mScene = SceneUtil.showInNewScene(mContext, mContext, GameContext.getEngine().getScene(), 0, 0);
		// Always returns true, so every touch on the new scene is consumed there and none reaches
		// the scene underneath.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			@Override
			public boolean onSceneTouchEvent(Scene scene, TouchEvent event) {
				return true;
			}
		});
		
		//显示引导
		
		GuideSystem.getInstance().show();
	}
	
	/**
	 * onDialogShow fires in show before the dialog is attached; onDialogClose fires in the OK
	 * handler after returning to the previous scene.
	 */
	public interface EquipUpdateSucessListener{
		void onDialogShow();
		void onDialogClose();
	}
}
