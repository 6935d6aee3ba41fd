/*
 * Shows a full-screen toast after a successful training of one attribute, with a title, two
 * matching attribute icons, and the bonus before and after training. show fills these fixed
 * children from the attribute and levels, places the container in a new scene over the engine's
 * current one and starts a blinking-arrow loop. The toast closes through dismiss, reached either
 * by a finger lift or when that loop ends. The optional listener hears onShow at the end of show
 * and onDismissed after each dismiss.
 */
package com.valmetor.game.uc.armory;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.SceneUtil;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.LRSGApplication;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.map.fight.ModifierListener;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.TeachSoftSisterInfoTable;
import com.valmetor.game.uc.resource.ResourceFacade;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.input.touch.TouchEvent;

/**
 * 女兵调教成功提示窗口
 *
 */
public class SSTSuccessToast extends AndviewContainer{

	private SplashSprite mRedUpArrowSprite;
	private Sprite[] mTeachTypesSprites = new Sprite[2];
	private ChangeableText mTotastTitleText;
	private ChangeableText[] mTeachAttribTexts = new ChangeableText[2];
	private Scene mScene;
	private ToastListener mListener = null;
	
	public SSTSuccessToast() {
		// The 800 by 480 container is the area all the fixed pixel positions below refer to.
		super(800, 480);
		initBackground();
	}
	
	private void initBackground() {
		//红色向上循环闪动箭头
		mRedUpArrowSprite = new SplashSprite(546, 216, GameContext.getResourceFacade().getTextureRegion("zd_jiantou.png"));
		EffectManager.getInstance().addEffect(mRedUpArrowSprite);
		// The arrow starts hidden; show only restarts its blink loop.
		mRedUpArrowSprite.setVisible(false);
		attachChild(mRedUpArrowSprite);
		
		//白色深色灰底背景
		Sprite grayBgSprite = new Sprite(309, 207, GameContext.getResourceFacade().getTextureRegion("teachSuccessGrayBg.png"));
		attachChild(grayBgSprite);
		
		//标题
		mTotastTitleText = new ChangeableText(0 , 0, ResourceFacade.font_white_18, "防御调教成功！");
		// Centres the title on x = 400; a text 120 wide starts at 340.
		mTotastTitleText.setPosition(400 - mTotastTitleText.getWidth() / 2, 216);
		attachChild(mTotastTitleText);
		
		//加成数值
		mTeachAttribTexts[0] = new ChangeableText(0, 0, ResourceFacade.font_white_18, "+000000");
		// The "+000000" placeholder sets the text's capacity at seven characters, which later
		// setText values must fit.
		mTeachAttribTexts[1] = new ChangeableText(0, 0, ResourceFacade.font_white_18, "+000000");
		mTeachAttribTexts[0].setPosition(355, 256);
		mTeachAttribTexts[1].setPosition(477, 256);
		attachChild(mTeachAttribTexts[0]);
		attachChild(mTeachAttribTexts[1]);
		
		//左右两个调教属性图标文字，因为特殊性动态加载，不在这里处理
	}
	
	public void show(Player.Attrib teachType, int currentLevel, int oldTeachLevel, int newTeachLevel) {
		String teachTypeSpriteName = "";
		String teachTypeName = "";
		switch (teachType) {
		case atk:
			teachTypeSpriteName = "atkWhiteLine.png";
			teachTypeName = International.getString(R.string.attack);
			break;
		case def:
			teachTypeSpriteName = "defWhiteLine.png";
			teachTypeName = International.getString(R.string.def);
			break;
		case life:
			teachTypeSpriteName = "lifeWhiteLine.png";
			teachTypeName = "HP";
			break;
		case army:
			teachTypeSpriteName = "armyWhiteLine.png";
			teachTypeName = International.getString(R.string.take_army);
			break;
		// Any other attribute leaves both the sprite name and the title prefix empty.
		default:
			break;
		}
		
		//标题
		mTotastTitleText.detachSelf();
		mTotastTitleText = new ChangeableText(0, 0, ResourceFacade.font_white_18, teachTypeName + International.getString(R.string.teach) + International.getString(R.string.success) + "!");
		mTotastTitleText.setPosition(400 - mTotastTitleText.getWidth() / 2, 216);
		attachChild(mTotastTitleText);
		
		//调教加成类型
		if(mTeachTypesSprites[0] != null) {
			mTeachTypesSprites[0].detachSelf();
			mTeachTypesSprites[1].detachSelf();
		}
		mTeachTypesSprites[0] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(teachTypeSpriteName));
		mTeachTypesSprites[1] = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(teachTypeSpriteName));
		mTeachTypesSprites[0].setPosition(321, 247);
		mTeachTypesSprites[1].setPosition(441, 247);
		
		attachChild(mTeachTypesSprites[0]);
		attachChild(mTeachTypesSprites[1]);
		
		//加成数值 = 上阵人数 * 对应等级的属性加成
		int heroNum = GameContext.getUser().getHerosInWarNum();
		TeachSoftSisterInfoTable mTable = GameContext.getConfigTableFacade().teachSoftSisterInfoTable;
		// Left shows the bonus at oldTeachLevel and right at newTeachLevel, each times the
		// heroes in war; for example a bonus of 5 with 3 heroes reads "+15".
		mTeachAttribTexts[0].setText("+" + mTable.getAttribAddition(currentLevel, oldTeachLevel, teachType) * heroNum);
		mTeachAttribTexts[1].setText("+" + mTable.getAttribAddition(currentLevel ,newTeachLevel, teachType) * heroNum);
		
		// Clearing first stops an earlier loop from also calling dismiss.
		mRedUpArrowSprite.clearEntityModifiers();
		mRedUpArrowSprite.registerEntityModifier(getLevelUpIconModifier());
		
		// Centres the 800 by 480 container on the screen.
		mScene = SceneUtil.showInNewScene(this, this, GameContext.getEngine().getScene(), 
				(LRSGApplication.SCREEN_WIDTH - this.getWidth()) / 2, (LRSGApplication.SCREEN_HEIGHT - this.getHeight()) / 2);
		
		mScene.attachChild(this);
		// Only a finger lift closes the toast, but returning true consumes every touch, so nothing
		// reaches the scene beneath.
		mScene.setOnSceneTouchListener(new Scene.IOnSceneTouchListener() {
			
			@Override
			public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
					dismiss();
				}
				return true;
			}
		});
		
		if(mListener != null) {
			mListener.onShow();
		}
	}

	private IEntityModifier getLevelUpIconModifier() {
		// Each pass fades out then in over 0.3 seconds; eight passes make the toast close itself
		// after about 2.4 seconds.
		IEntityModifier modifier = new LoopEntityModifier(
				new SequenceEntityModifier(
						new AlphaModifier(0.15f, 1.0f, 0.0f),	//渐变
						new AlphaModifier(0.15f, 0.0f, 1.0f)
						)
				, 8);
		modifier.addModifierListener(new ModifierListener() {
			@Override
			public void modifierFinished() {
				dismiss();
			}
		});;
		return modifier;
	}
	
	/**
	 * Needs mScene, so it is only valid after show has run.
	 */
	private void dismiss() {
		mScene.detachChild(this);
		// Leaves the scene opened by show before telling the listener.
		mScene.back();
		if(mListener != null) {
			mListener.onDismissed();
		}
	}
	
	/**
	 * Set this before show, or the onShow call is missed.
	 */
	public void setListener(ToastListener l) {
		mListener = l;
	}
	
	/**
	 * Empty adapter so callers override only the callback they need.
	 */
	public static class ToastListener implements IToastListener {
		public void onShow() {}
		public void onDismissed() {}
	}
	
	/**
	 * Callbacks for the toast appearing and closing.
	 */
	public static interface IToastListener {
		
		/** 当本对象被显示时的回调 */
		public void onShow();
		/** 当本对象被消失时的回调 */
		public void onDismissed();
	}
}
