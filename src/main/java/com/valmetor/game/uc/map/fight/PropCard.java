/*
 * Builds a fixed 132x152 card for one SkillOrProp from stacked sprites: a background, a centred
 * appearance icon, a name plate, a description and a hidden black label. Market cards show a
 * currency icon and a price. Other cards show the label when the item is taken. The card registers
 * with the game event dispatcher so that refresh_prop_card broadcasts can toggle the label of a
 * non-market card whose ID matches. A release (ACTION_UP) is forwarded to an optional
 * PropCardListener.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;
import org.anddev.andengine.util.HorizontalAlign;

public class PropCard extends AndviewContainer implements GameEventListener, AndviewContainer.TouchEventListener {

	public static final String TAG = "PropCard";

	//数据
	private SkillOrProp mSkillOrProp;

	//UI
	private Sprite mLabel;
	private Text mDescribe;
	private Text mName;
	private AndviewContainer mNameBg;
	/**
	 * Holds the x, y, width and height of the name plate, in that order. initCard uses indexes 2
	 * and 3 for the size and 0 and 1 for the position.
	 */
	private final float[] mNameBgInfo = { 39, 7, 87, 34 };
	private Sprite mAppearance;
	//价格组件
	private Sprite mMoneySprite;
	private ChangeableText mMoneyNum;
	
	private Sprite mBackground;

	private ResourceFacade mResourceFacade;
	private PropCardListener mListener = null;

	public static final int WIDTH = 132;
	public static final int HEIGHT = 152;

	public PropCard(SkillOrProp skillOrProp) {
		super(WIDTH, HEIGHT);
		mSkillOrProp = skillOrProp;
		// Registration is what lets onEvent receive refresh_prop_card broadcasts for this card.
		GameContext.getGameEventDispatcher().registerListener(this);
		mResourceFacade = GameContext.getResourceFacade();
		// initCard reads mSkillOrProp and mResourceFacade, so both must be assigned before this
		// call.
		initCard();
		setTouchEventListener(this);
	}

	private void initCard() {
		mBackground = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("jm_rare4.png"));
		attachChild(mBackground);
		mAppearance = new Sprite(0, 0,
				mResourceFacade.getTextureRegion(mSkillOrProp.getAppearance()));
		// The icon is centred within the card. For example, an 80x60 icon lands at (66-40, 76-30)
		// = (26, 46).
		mAppearance.setPosition(WIDTH / 2 - mAppearance.getWidth() / 2,
				HEIGHT / 2 - mAppearance.getHeight() / 2);
		attachChild(mAppearance);

		mNameBg = UiTools.getWhiteGray3Rect(mNameBgInfo[2], mNameBgInfo[3]);
		mNameBg.setPosition(mNameBgInfo[0], mNameBgInfo[1]);
		attachChild(mNameBg);
		mName = new Text(0, 0, ResourceFacade.font_white_18,
				mSkillOrProp.getName());
		// The name is centred inside the name plate rather than the card, using the plate's
		// position plus half its size.
		mName.setPosition(mNameBg.getX() + mNameBg.getWidth() / 2 - mName.getWidth() / 2,
				mNameBg.getY() + mNameBg.getHeight() / 2 - mName.getHeight() / 2);
		attachChild(mName);

		mDescribe = new Text(0, 0, ResourceFacade.font_white_22,
				mSkillOrProp.getDescribe());
		// The description is centred horizontally, and its top sits at 76+27 = 103, in the lower
		// part of the card.
		mDescribe.setPosition(WIDTH / 2 - mDescribe.getWidth() / 2, HEIGHT / 2
				+ 27);
		attachChild(mDescribe);

		mLabel = new Sprite(0, 0,
				mResourceFacade.getTextureRegion("label_black.png"));
		mLabel.setPosition(-1, -1);
		attachChild(mLabel);
		// The label starts hidden. Only non-market cards whose item is taken show it, here or
		// later in onEvent.
		mLabel.setVisible(false);

		// Market cards never show the taken label from initCard. Only non-market cards consult
		// getIsTaken.
		if (mSkillOrProp.getIsInMarket()) {//显示市场价
			createPrice(mSkillOrProp.getPrizeType(), mSkillOrProp.getPrize());
		} else {//显示是否已经购买
			if (mSkillOrProp.getIsTaken()) {
				mLabel.setVisible(true);
			} else {
				mLabel.setVisible(false);
			}
		}
	}

	/**创建自定义物品的货币图标*/
	private void createPrice(byte type,int num){
		// Type 2 gets one icon with its own offset. Every other type value falls back to the
		// second icon and offset.
		if (type == 2) {
			mMoneySprite = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb014.png"));
			mMoneySprite.setPosition(-10, 75);
		} else {
			mMoneySprite = new Sprite(0,0,GameContext.getResourceFacade().getTextureRegion("tb013.png"));
			mMoneySprite.setPosition(5, 80);
		}
		mMoneySprite.setScale(0.4f);
		// The price text is left-aligned and can hold up to 10 characters, which leaves room for
		// changes without rebuilding it.
		mMoneyNum = new ChangeableText(31, 90, ResourceFacade.font_white_22, num+"", HorizontalAlign.LEFT, 10);
		attachChild(mMoneySprite);
		attachChild(mMoneyNum);
	}

	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
		// Only a release triggers the listener. Returning true consumes every touch action,
		// including down and move.
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_UP) {
			if (mListener != null) {
				mListener.onClickedPropCard();
			}
		}
		return true;
	}

	/**监听点击事件*/
	public void setListener(PropCardListener l) {
		mListener = l;
	}

	public interface PropCardListener {
		public void onClickedPropCard();
	}

	/**监听购买状态*/
	@Override
	public void onEvent(GameEvent event, Object... param) {
		// Market cards ignore refreshes. param[0] must be an Integer ID and param[1] a Boolean
		// taken flag, or the casts throw.
		if (event == GameEvent.refresh_prop_card&&!mSkillOrProp.getIsInMarket()) {//刷新状态
			int id = (Integer) param[0];
			boolean isTaken = (Boolean)param[1];
			if (id == mSkillOrProp.getID()) {
				mSkillOrProp.setIsTaken(isTaken);
				mLabel.setVisible(isTaken);
			}
		}
	}

	public SkillOrProp getSkillOrProp() {
		return mSkillOrProp;}

	/**
	 * Only the data reference is swapped. The sprites built from the previous item stay as they
	 * are.
	 */
	public void setSkillOrProp(SkillOrProp mSkillOrProp) {
		this.mSkillOrProp = mSkillOrProp;}
}
