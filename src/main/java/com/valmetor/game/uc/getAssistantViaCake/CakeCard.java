/*
 * A 132x152 touchable card for one assistant figure type, showing a tier background, a cake image,
 * a "current/needed" cake count and a pulsing "click to rob" prompt. The constructor builds the
 * background first and then the counters and name, so every later setter finds its sprites already
 * attached. Each count setter stores the value, pushes it to the number sprite and then calls
 * refreshCakeNumberPosition, which re-centres the count row and starts or stops the pulse. A touch
 * release plays the button sound and forwards to the registered CakeCardClickedListener.
 */
package com.valmetor.game.uc.getAssistantViaCake;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.ColorfulNumber;

import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.ScaleAtModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

/**
 * 显示在强盗页面上的卡牌
 * 各种吃货蛋糕
 */
public class CakeCard extends AndviewContainer implements AndviewContainer.TouchEventListener {

	public final String TAG = "CakeCard";
	/**
	 * Chooses both the background texture and the letter suffix of the cake name.
	 */
	private AssistantFigure.Type mCardType; // 卡牌的类型，按形象来定
	/**
	 * Keeps the real count even when the display is clamped to 999, so the enough-cake comparison
	 * uses the true value.
	 */
	private int mCurrentCakeNum; // 玩家当前的吃货蛋糕数量
	private int mNeedCakeNum;    // 抢劫需要的吃货蛋糕数量
	private ColorfulNumber mCurrentCakeNumber;
	private ColorfulNumber mNeedCakeNumber;
	private Sprite mSlashSprite;
	private Sprite clickToRobText;
	/**
	 * Only shown when the current count exceeds 999, to render it as "999+".
	 */
	private Sprite mPlusSignSprite;
	
	public CakeCard (AssistantFigure.Type type) {
		// The fixed 132x152 size is the same size that the layout code centres against.
		super(132, 152);
		mCardType = type;
		
		// Registered before the children are built; the card itself handles the touches and passes
		// clicks on to mListener.
		setTouchEventListener(this);
		initBackground();
		initText();
	}
	
	/**
	 * Picks one of four tier backgrounds; a type outside the four listed cases falls back to the
	 * first tier.
	 */
	private void initBackground () {
		String bgPicName = "jm_rare1.png";
		switch (mCardType) {
		case common:
			bgPicName = "jm_rare1.png";
			break;
		case famous:
			bgPicName = "jm_rare2.png";
			break;
		case murder:
			bgPicName = "jm_rare3.png";
			break;
		case chief:
			bgPicName = "jm_rare4.png";
			break;
		default:
			bgPicName = "jm_rare1.png";
			break;
		}
		
		Sprite bg = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(bgPicName));
		attachChild(bg);
				
		Sprite cakeSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("dj001007.png"));
		// Scaling around the centre keeps the cake centred after it is enlarged by 1.1, because
		// the position below is computed from the unscaled size.
		cakeSprite.setScaleCenter(cakeSprite.getWidth() / 2, cakeSprite.getHeight() / 2);
		cakeSprite.setScale(1.1f);
		cakeSprite.setPosition(132 / 2 - cakeSprite.getWidth() / 2, 152 / 2 - cakeSprite.getHeight() / 2);
		attachChild(cakeSprite);
	}
	
	/**
	 * 设置集齐吃货蛋糕的数量
	 * @param num
	 */
	public void setCurrentCakeNumber (int num) {
		// Must run after initText, which the constructor guarantees, because mCurrentCakeNumber is
		// created there.
		mCurrentCakeNum = num;
		mCurrentCakeNumber.setNumber(mCurrentCakeNum);
		
		refreshCakeNumberPosition();
	}
	
	/**
	 * 设置抢劫需要的吃货蛋糕的数量
	 * @param num
	 */
	public void setNeedCakeNumber (int num) {
		mNeedCakeNum = num;
		mNeedCakeNumber.setNumber(mNeedCakeNum);
		
		refreshCakeNumberPosition();
	}
	
	/**
	 * 设置抢劫需要的吃货蛋糕的数量和集齐吃货蛋糕的数量
	 * 
	 * @param currentCakeNum
	 * @param needCakeNum
	 */
	public void setCakeNumber (int currentCakeNum, int needCakeNum) {
		mCurrentCakeNum = currentCakeNum;
		mCurrentCakeNumber.setNumber(mCurrentCakeNum);
		
		mNeedCakeNum = needCakeNum;
		mNeedCakeNumber.setNumber(mNeedCakeNum);
		
		refreshCakeNumberPosition();
	}
	
	/**
	 * 把多余的数字显示为"999+"
	 * 或从"999+"变为正常显示
	 * 现在只支持三位数
	 */
	private void refreshCakeNumberPosition () {
		// The display is clamped to 999 and a plus sign follows it. For example, 1500 shows as
		// "999+/needed", while 1500 stays stored for the comparison below.
		if (mCurrentCakeNum > 999) {
			mCurrentCakeNumber.setNumber(999);
			mPlusSignSprite.setVisible(true);
			
			// Centres the whole row on x=66 by subtracting half of each part's width. For example,
			// widths of 30 (current), 10 (slash), 20 (needed) and 12 (plus) give a start of
			// 66-15-5-10-6=30, and the row ends at 102.
			mCurrentCakeNumber.setPosition(
					(float)(132 / 2 - mCurrentCakeNumber.getWidth() / 2 - mSlashSprite.getWidth() / 2 - mNeedCakeNumber.getWidth() / 2 - mPlusSignSprite.getWidth() / 2),
					8f);
			// Centres the plus sign vertically on the number row, which starts at y=8.
			mPlusSignSprite.setPosition(mCurrentCakeNumber.getX() + mCurrentCakeNumber.getWidth(), (float)(mCurrentCakeNumber.getHeight() / 2 + 8 - mPlusSignSprite.getHeight() / 2));
			mSlashSprite.setPosition(mPlusSignSprite.getX() + mPlusSignSprite.getWidth(), 8f);
			mNeedCakeNumber.setPosition(mSlashSprite.getX() + mSlashSprite.getWidth(), 8f);
		} else {
			mPlusSignSprite.setVisible(false);
			
			// The same centring without the plus sign. For example, widths 30, 10 and 20 place the
			// slash at 66 and the needed count at 76.
			mCurrentCakeNumber.setPosition(
					(float)(132 / 2 - mCurrentCakeNumber.getWidth() / 2 - mSlashSprite.getWidth() / 2 - mNeedCakeNumber.getWidth() / 2),
					8f);
			mSlashSprite.setPosition(mCurrentCakeNumber.getX() + mCurrentCakeNumber.getWidth(), 8f);
			mNeedCakeNumber.setPosition(mSlashSprite.getX() + mSlashSprite.getWidth(), 8f);
		}
		
		// Equal counts count as enough, so the prompt pulses only while needed is strictly greater
		// than current.
		boolean ifPlayerHasEnoughCake = true;
		if (mNeedCakeNum > mCurrentCakeNum) {
			ifPlayerHasEnoughCake = false;
		}
		
		if (ifPlayerHasEnoughCake) {
			// Removes the pulse and resets the scale, so the prompt is not left stuck at a
			// mid-pulse size.
			clickToRobText.clearEntityModifiers();
			clickToRobText.setScale(1.0f);
		} else {
			// Each call in this branch registers a fresh looping pulse on the prompt.
			clickToRobText.registerEntityModifier(getClickToRobModifier(
					clickToRobText.getWidth(),
					clickToRobText.getHeight()));
		}
	}
	
	private void initText () {
		mCurrentCakeNumber = new ColorfulNumber("jm_equipmentlv_");
		mNeedCakeNumber = new ColorfulNumber("jm_equipmentlv_");
		
		mSlashSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_equipmentlv_gang.png"));
		
		mPlusSignSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("jm_equipmentlv_+.png"));
	
		attachChild(mCurrentCakeNumber);
		attachChild(mNeedCakeNumber);
		attachChild(mSlashSprite);
		attachChild(mPlusSignSprite);
		
		// Centred on the card and attached after the counters, so it draws above them.
		clickToRobText = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("click_to_rob.png"));
		clickToRobText.setPosition(
				132 / 2 - clickToRobText.getWidth() / 2,
				152 / 2 - clickToRobText.getHeight() / 2);
		attachChild(clickToRobText);
		
		String cakeNameString = "吃货蛋糕";
		// The letter mapping runs common→C, famous→B, murder→A, chief→S, and any other type falls
		// back to S.
		switch (mCardType) {
		case common:
			cakeNameString += "C";
			break;
		case famous:
			cakeNameString += "B";
			break;
		case murder:
			cakeNameString += "A";
			break;
		case chief:
			cakeNameString += "S";
			break;
		default:
			cakeNameString += "S";
			break;
		}
		
		Text cakeNameText = new Text (0, 0, ResourceFacade.font_brown_22, cakeNameString);
		// Centred horizontally near the bottom of the 152-pixel card.
		cakeNameText.setPosition(132 / 2 - cakeNameText.getWidth() / 2, 121);
		attachChild(cakeNameText);
	}

	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
		// Only the release triggers the click. The method returns true for every action, so the
		// card consumes down and move events as well.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			AndLog.d(TAG, "点击卡牌");
			MyMusicManager.getInstance().play(MyMusicManager.GLOBAL_BUTTON_UP);
			if (mListener != null) {
				mListener.onCakeCardClicked();
			}
		}
		
		return true;
	}
	
	private CakeCardClickedListener mListener = null;
	public void setListener (CakeCardClickedListener listener) {
		mListener = listener;
	}
	
	/**
	 * Scales from 1 to 1.2 in 0.25 s and back in 0.25 s about the sprite centre, repeating without
	 * end, which gives a 0.5 s pulse.
	 */
	private IEntityModifier getClickToRobModifier(float width, float height) {
		IEntityModifier modifier01 = 
			new ScaleAtModifier(0.25f, 1f, 1.2f, 1f, 1.2f, width / 2, height / 2);
		IEntityModifier modifier02 = 
			new ScaleAtModifier(0.25f, 1.2f, 1f, 1.2f, 1f, width / 2, height / 2);
		IEntityModifier modifier = new SequenceEntityModifier(modifier01, modifier02);
		IEntityModifier finalModifier = new LoopEntityModifier(modifier);
		return finalModifier;
	}
	
	public interface CakeCardClickedListener {
		public void onCakeCardClicked ();
	}
}
