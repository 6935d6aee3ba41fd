/*
 * A singleton level-up popup that shows the new level, four stat gains with arrow effects, and an
 * OK button. init (directly or through a forLevel queue entry) fills in the values and places the
 * arrows, then show attaches the popup to the engine's current scene inside a new scene that
 * swallows touches. The OK button plays a shrink-and-fade animation, then on the update thread
 * tears the popup down, dequeues the DialogQueue and runs quest and function-open checks for the
 * level just closed. The one shared instance is reused, so each show must be preceded by its own
 * init.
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
import com.valmetor.game.uc.map.fight.LightEffect;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.quest.QuestManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.DialogQueue;
import com.valmetor.game.uc.ui.FunctionOpenDialog;
import com.valmetor.game.uc.ui.IBasicDialog;
import com.valmetor.game.uc.ui.LevelNumber;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.ParallelEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseBackOut;

/**
 * The layout arrays and mContext are instance field initializers, which Java runs before the
 * constructor body. That is why initBackGround and initStaticText can already read every position
 * and attach through mContext.
 */
public class AvatarLevelUpDialog extends AndviewContainer implements IBasicDialog{
	private static final String TAG = "AvatarLevelUp";
	private static AvatarLevelUpDialog instance;
	private AvatarLevelUpDialog(){
		initBackGround();
		initStaticText();
	}
	/** OK按钮, 关闭对话框 */
	private  AnimButton mOkButton;
	/** 升级 */
	private ChangeableText mLifeUpNum,mAtkUpNum,mArmyUpNum,mDefUpNum;
	//血量，带兵，攻击，防御
	private AndView mLifeIcon,mArmyIcon,mAtkIcon,mDefIcon;
	private Text mMessageText;
	private int mLifeUp,mArmyUp,mAtkUp,mDefUp;//提升的数值
	private final ResourceFacade mResource = GameContext.getResourceFacade();
	/** 控件的整体位置与尺寸 */
	private final float[] POSITION_SIZE = new float[]{147,11,// 起始位置
			506, 407};
	/**
	 * One arrow per stat, placed in init and registered with EffectManager while the popup is
	 * shown. The close path removes all four again.
	 */
	private SplashSprite[] arrows = new SplashSprite[4];
	/** 标题位置，居中显示 */
	private final float[] TITLE_POSITION = new float[]{
			POSITION_SIZE[0] + 109, POSITION_SIZE[1] + 166
	};
	/** 等级图标位置 */
	private final float[] LV_ICON_POSITION = new float[]{
			POSITION_SIZE[0] + 0, POSITION_SIZE[1] + 0
	};
	/** 升级位置 */
	private final float[] LV_UP_POSITION = new float[]{
			POSITION_SIZE[0] + 116, POSITION_SIZE[1] + 32
	};
	/** 等级背景图片位置与大小 */
	private final float[] LV_BG_POSITION_SIZE = new float[]{
			POSITION_SIZE[0] + 17, POSITION_SIZE[1] + 93, 475, 340 
	};
	/** OK按钮的位置 */
	private final float[] OK_BUTTON_POSITION = new float[]{
			POSITION_SIZE[0] + 192, POSITION_SIZE[1] + 356
	};
	/** 提示文字的位置 */
	private final float[] MESSAGE_POSITION = new float[]{
			POSITION_SIZE[0] + 115, POSITION_SIZE[1] + 216
	};
	/** 血量图标位置 */
	private final float[] LIFE_ICON_POSITION = new float[]{
			POSITION_SIZE[0] + 281, POSITION_SIZE[1] + 259
	};
	/** 带兵图标位置 */
	private final float[] ARMY_ICON_POSITION = new float[]{
			POSITION_SIZE[0] + 91, POSITION_SIZE[1] + 254
	};
	/** 标题达到XX级，XX是一个图片 */
	private Text mTitleText1,mTitleText2;
	private LevelNumber mNewLevelNumber;
	private AndviewContainer mLvBg; 
	private AndviewContainer tipView;
	private AndView mLvIcon, mLvUp;
	/** 更新完成后主动通知 */
	private IPlayerUpdateSucessListener mListener;
	private Scene mScene;
	private AvatarLevelUpDialog mContext = this;
	/**
	 * Read by the close path after the popup hides, to drive quest checks for the level that was
	 * just shown.
	 */
	private int mCurrentLevel;// 当前等级，升级用，传入的是已经升级后的和等级
	/**
	 * Must run before show on every use, because the instance is shared. It also registers the
	 * arrow effects, which the OK handler removes. Calling init twice without a close would add
	 * them again.
	 */
	public void init(int currentLevel, int upLife, int upArmy, int upAtk, int upDef){
		mCurrentLevel = currentLevel;
		mLifeUp = upLife;
		mArmyUp = upArmy;
		mAtkUp = upAtk;
		mDefUp = upDef;
		mContext = this;
		 setUpgradeValues(currentLevel, upLife, upArmy, upAtk, upDef);
		 
		 // Each arrow sits 111 px (202-91) right of its icon. For example, the army icon x is
		 // 147+91=238, so arrows[0] lands at 349. The attack and defence arrows reuse those x
		 // values on the lower row.
		 arrows[0].setPosition(mArmyIcon.getX()+202-91, mArmyIcon.getY());
		 arrows[1].setPosition(mLifeIcon.getX()+202-91, mLifeIcon.getY());
		 arrows[2].setPosition(arrows[0].getX(), mAtkIcon.getY());
		 arrows[3].setPosition(arrows[1].getX(), mDefIcon.getY());
		 for(int i = 0; i < arrows.length; i++){
			 EffectManager.getInstance().addEffect(arrows[i]);
		 }
		 // The close-button guidance tip appears only while the stored player level is 22 or
		 // lower.
		 if(GameContext.getUserAttribDatabase().getAttrib(Player.Attrib.level) <= 22){
			 tipView.setVisible(true);
		 }else{
			 tipView.setVisible(false);
		 }
	}
	/**
	 * The queue entry for one level-up. The instance is shared, so it is inited with these values
	 * only when the entry is shown, once per show, and an entry queued behind it keeps its own.
	 */
	public IBasicDialog forLevel(final int currentLevel, final int upLife, final int upArmy, final int upAtk, final int upDef){
		return new IBasicDialog() {
			@Override
			public void show() {
				init(currentLevel, upLife, upArmy, upAtk, upDef);
				AvatarLevelUpDialog.this.show();
			}
		};
	}
	/**
	 * Lazily creates the one shared instance. The constructor builds every sprite, so the first
	 * call must happen where texture lookups already work.
	 */
	public static AvatarLevelUpDialog getInstance(){
		if(instance == null)
			instance = new AvatarLevelUpDialog();
		return instance;
	}
	public static boolean hasInstance(){
		return instance != null;
	}
	/** 玩家信息更新完成后回调 */
	public interface IPlayerUpdateSucessListener{
		void onDialogShow();
		void onDialogClose();
	}
	public void setListener(IPlayerUpdateSucessListener listener){
		mListener = listener;
		
	}
	/**
	 * Builds the light effect, background, level icons, OK button, guidance tip, the four stat
	 * icons and the arrow sprites. The order of attachChild calls sets draw order, so later
	 * children draw on top.
	 */
	private void initBackGround(){
		LightEffect mNeonLight = new LightEffect(10);
		mNeonLight.setPosition(LRSGApplication.SCREEN_WIDTH/2, LRSGApplication.SCREEN_HEIGHT/2);
		attachChild(mNeonLight);
		// 第一层矩形,  渐变
		mLvBg = UiTools.getWhitePink2Rect(LV_BG_POSITION_SIZE[2], LV_BG_POSITION_SIZE[3], true);
		mLvBg.setPosition(LV_BG_POSITION_SIZE[0], LV_BG_POSITION_SIZE[1]);
		mContext.attachChild(mLvBg);
		
		mLvIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("gfx/ui/lv_icon.png"));
		mLvIcon.setPosition(LV_ICON_POSITION[0], LV_ICON_POSITION[1]);
		mContext.attachChild(mLvIcon);
		
		mLvUp = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("gfx/ui/lv_up.png"));
		mLvUp.setPosition(LV_UP_POSITION[0], LV_UP_POSITION[1]);
		mContext.attachChild(mLvUp);
		
		ChangeableText mButtonContent = new ChangeableText(0, 0, 
				ResourceFacade.font_white_22, 
				International.getString(R.string.confirm),
				HorizontalAlign.CENTER, 2);
		
		// Closing runs in two phases. Touch is removed at once so a second click cannot restart
		// the animation, and teardown waits for the 0.3 s scale/alpha animation to finish.
		mOkButton = new AnimButton(127f, 50f){
			

			@Override
			protected void onClick(AndButton3 andButton3) {
				MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
				unRegisterTouchArea(mOkButton);
				GameContext.getEngine().getScene().unregisterTouchArea(mContext);
				IEntityModifier scal = new ParallelEntityModifier(
						new SequenceEntityModifier(
								new ScaleAtModifier(0.2f, 1, 0.8f, LRSGApplication.SCREEN_WIDTH/2, LRSGApplication.SCREEN_HEIGHT/2, EaseBackOut.getInstance()), 
								new ScaleAtModifier(0.1f, 0.8f, 0.9f, LRSGApplication.SCREEN_WIDTH/2, LRSGApplication.SCREEN_HEIGHT/2)
								),
						new AlphaModifier(0.3f, 1, 0));
				AvatarLevelUpDialog.this.registerEntityModifier(scal);
				scal.addModifierListener(new IModifier.IModifierListener<IEntity>() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						// Detaching and scene changes are posted to the update thread, because
						// modifier callbacks fire during the entity update pass.
						GameContext.getEngine().runOnUpdateThread(new Runnable() {
							
							@Override
							public void run() {
								GameContext.getEngine().getScene().detachChild(mContext);
								mContext.detachSelf();
								// Leaves the scene that show opened with SceneUtil.showInNewScene.
								// This needs show to have run first, or mScene is null.
								mScene.back();
								if(mListener != null){
									mListener.onDialogClose();
								}
								UiTools.showBlackMaskOnScene(false);
								for (int i = 0; i < 4; i++) {
									EffectManager.getInstance().removeEffect(arrows[i]);
								}
								// Read before the dequeue, which can show the next level-up and
								// init this instance with its level.
								int closedLevel = mCurrentLevel;
								DialogQueue.dequeue();
								AndLog.d("Task System", "level up ok clicked");
								// TASK SYSTEM UPDATE POINT
								QuestManager.getInstance().checkQuests(new String[]{"3", closedLevel + ""});
								QuestManager.getInstance().checkNewQuests(0, closedLevel);
								FunctionOpenDialog.checkLevel(closedLevel);
							}
						});
					}
				});
			}
		};
		mOkButton.setNormalBg(new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_button.png")));
		mOkButton.setContent(mButtonContent);
		mOkButton.setPosition(OK_BUTTON_POSITION[0], OK_BUTTON_POSITION[1]);
		mContext.attachChild(mOkButton);
		
		tipView = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "确定关闭界面");
		// The tip sits left of the OK button, with a 128 px width plus a 30 px gap.
		tipView.setPosition(mOkButton.getX()-128.0f-30.0f, mOkButton.getY());
		this.attachChild(tipView);
		
		// This registration only covers the first show. The click handler unregisters the button,
		// so show registers it again each time.
		registerTouchArea(mOkButton);
		
		/** 初始化带兵、攻击、血量、防御图标 */
		mArmyIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("army32.png"));
		mArmyIcon.setPosition(ARMY_ICON_POSITION[0], ARMY_ICON_POSITION[1]);
		mLifeIcon = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("hp32.png"));
		// The life icon takes the army icon's y, so both share one row.
		mLifeIcon.setPosition(LIFE_ICON_POSITION[0], mArmyIcon.getY());
		this.attachChild(mLifeIcon);
		this.attachChild(mArmyIcon);
		// The attack row is 39 px (293-254) below the army row. Defence mirrors life's x on that
		// lower row.
		mAtkIcon = new Sprite(mArmyIcon.getX(), mArmyIcon.getY()+293-254, mResource.getTextureRegion("atk32.png"));
		mDefIcon = new Sprite(mLifeIcon.getX(), mAtkIcon.getY(), mResource.getTextureRegion("def32.png"));
		attachChild(mAtkIcon);
		attachChild(mDefIcon);
		
		for (int i = 0; i < arrows.length; i++) {
			arrows[i] = new SplashSprite(0, 0, 
					mResource.getTextureRegion("zd_jiantou.png"));
		}
		for (int i = 0; i < arrows.length; i++) {
			attachChild(arrows[i]);
		}
	}
	
	private void initStaticText(){
		mTitleText1 = new Text(0, 0, ResourceFacade.font_brown_36,
				International.getString(R.string.avatar_levelup_title1));
		mTitleText2 = new Text(0, 0, ResourceFacade.font_brown_36,
				International.getString(R.string.avatar_levelup_title2));
		mNewLevelNumber = new LevelNumber(99);
		
		// Centers the title across an 800 px width. It sums both text widths and the level number
		// width, measured with LevelNumber(99) before any real level is set.
		mTitleText1.setPosition((800 - mTitleText1.getWidth() - mTitleText2.getWidth() - mNewLevelNumber.getWidth())/2, TITLE_POSITION[1]);
		mNewLevelNumber.setPosition(mTitleText1.getX() + mTitleText1.getWidth() + 4, TITLE_POSITION[1] + 6);
		mTitleText2.setPosition(mNewLevelNumber.getX() + mNewLevelNumber.getWidth(), TITLE_POSITION[1]);
		attachChild(mTitleText1);
		attachChild(mTitleText2);
		attachChild(mNewLevelNumber);
		
		mMessageText = new Text(0, 0, ResourceFacade.font_brown_24,
				International.getString(R.string.avatar_levelup_message));
		mMessageText.setPosition((800 - mMessageText.getWidth())/2, MESSAGE_POSITION[1]);
		attachChild(mMessageText);
		
		
		
		// The five-character placeholder sizes each ChangeableText, so later values are shown
		// within that length.
		mLifeUpNum = new ChangeableText(0,0,ResourceFacade.font_brown_24,"12345");
		
		mArmyUpNum = new ChangeableText(0,0,ResourceFacade.font_brown_24,"12345");
		attachChild(mLifeUpNum);
		attachChild(mArmyUpNum);
		
		mAtkUpNum = new ChangeableText(0,0,ResourceFacade.font_brown_24,"12345");
		attachChild(mAtkUpNum);
		
		mDefUpNum = new ChangeableText(0,0,ResourceFacade.font_brown_24,"12345");
		attachChild(mDefUpNum);
	}
	/**
	 * 血量，带兵，攻击，防御
	 * @param level
	 * @param life
	 * @param army
	 * @param atk
	 * @param def
	 */
	private void setUpgradeValues(int level, int life, int army, int atk, int def){
		mNewLevelNumber.setNumber(level);
		mNewLevelNumber.setPosition(mTitleText1.getX() + mTitleText1.getWidth() + 4, TITLE_POSITION[1]);
		mTitleText2.setPosition(mNewLevelNumber.getX() + mNewLevelNumber.getWidth(), TITLE_POSITION[1]);
		
		mLifeUpNum.setText(life+"");
		mLifeUpNum.setPosition(mLifeIcon.getX()+73-mLifeUpNum.getWidth()/2, mLifeIcon.getY());
		mArmyUpNum.setText(army+"");
		mArmyUpNum.setPosition(mArmyIcon.getX()+73-mArmyUpNum.getWidth()/2, mArmyIcon.getY());
		mAtkUpNum.setText(atk + "");
		mAtkUpNum.setPosition(mAtkIcon.getX()+73-mAtkUpNum.getWidth()/2, mAtkIcon.getY());
		mDefUpNum.setText(def+"");
		mDefUpNum.setPosition(mDefIcon.getX()+73-mDefUpNum.getWidth()/2, mDefIcon.getY());
	}
	
	@Override
	public void show() {
		AndLog.d(TAG, "show Level Up " + this);
		MyMusicManager.getInstance().play(MyMusicManager.AVATAR_LEVEL_UP);
		if(mListener != null){
			mListener.onDialogShow();
		}
		GameContext.getEngine().getScene().attachChild(this);
		GameContext.getEngine().getScene().registerTouchArea(this);
		this.setVisible(true);
		registerEntityModifier(new ScaleAtModifier(0.2f, 0.5f, 1, LRSGApplication.SCREEN_WIDTH/2, LRSGApplication.SCREEN_HEIGHT/2, EaseBackOut.getInstance()));
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 0, 0);
		// Returning true consumes every touch on the new scene, so nothing underneath reacts while
		// the popup is up.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene,
					TouchEvent pSceneTouchEvent) {
				return true;
			}
		});
		// Restores the OK button's touch area, which the previous close unregistered.
		registerTouchArea(mOkButton);
	}

}
