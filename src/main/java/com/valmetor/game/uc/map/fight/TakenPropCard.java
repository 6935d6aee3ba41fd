/*
 * Draws a 90x90 slot for a carried SkillOrProp. A white-gray background is built first, with a
 * shine, a divider line and a green strip stacked under it. A present item adds a 90x68 icon
 * button and its name. A null item shows an empty-slot text instead, and the shine is left off. A
 * release on the card is forwarded to an optional TakenPropCardListener.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.widget.AnimButton;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.assistants.SkillOrProp;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.myext.AndView;

public class TakenPropCard extends AndviewContainer implements AndviewContainer.TouchEventListener{
	public static final int WIDTH = 90;
	public static final int HEIGHT = 90;

	public final String TAG = "TakenPropCard";

	//data&info
	private SkillOrProp mSkillOrProp;

	//UI
	private AnimButton mTakenPropIcon;
	private Text mName;

	private ResourceFacade mResource;
	private TakenPropCardListener mListener = null;
	private AndviewContainer mBg;
	private Text mEmptyText;

	public TakenPropCard(SkillOrProp skillOrProp) {
		super(WIDTH, HEIGHT);
		mSkillOrProp = skillOrProp;
		// mResource must be set before createBackGround, which loads its textures through it.
		mResource = GameContext.mResourceFacade;
		mBg = createBackGround();
		attachChild(mBg);
		// A null item is allowed. It produces an empty slot with a placeholder text, and getProp
		// later returns null.
		if (skillOrProp != null) {
			initPropInfo();
		} else {//缺省提示道具
			mEmptyText = new Text(0, 0, ResourceFacade.font_white_22,
					International.getString(R.string.empty));
			// The placeholder is centred horizontally and raised 12 units above the vertical
			// centre.
			mEmptyText.setPosition(WIDTH/2-mEmptyText.getWidth()/2, HEIGHT/2-12-mEmptyText.getHeight()/2);
			attachChild(mEmptyText);
		}

		setTouchEventListener(this);
	}

	/**创建背景*/
	private AndviewContainer createBackGround() {
		AndviewContainer bg = UiTools.getWhiteGray3Rect(WIDTH, HEIGHT);
		// The shine is always created because the line below is positioned from it. It is attached
		// only when an item exists.
		Sprite shine = new Sprite(2,-1,mResource.getTextureRegion("shine.png"));
		if (mSkillOrProp != null) {
			bg.attachChild(shine);
		}
		Sprite line = new Sprite(0, 0, 86, 4, mResource.getTextureRegion("whitegray3_line.png"));
		// The line starts right under the shine's bottom edge. The green strip then starts at the
		// line's bottom minus 1, overlapping it by one unit.
		line.setPosition(2,shine.getY()+shine.getHeight());
		bg.attachChild(line);
		AndviewContainer greenLabel = UiTools.getThreePartsAndviewContainer(
				86, 20, "green.png", "green_x.png");
		greenLabel.setPosition(2, line.getY()+line.getHeight()-1);
		bg.attachChild(greenLabel);
		return bg;
	}

	public SkillOrProp getProp() {
		return mSkillOrProp;}

	private void initPropInfo() {
		// The icon button spans the full width and the top 68 units. The name at y 65 slightly
		// overlaps its bottom.
		mTakenPropIcon = new AnimButton(WIDTH,68);
		mTakenPropIcon.setContent(new Sprite(0,0,mResource.getTextureRegion(mSkillOrProp.getAppearance())));
		mTakenPropIcon.setPosition(0,0);
		attachChild(mTakenPropIcon);
		mName = new Text(0,0,ResourceFacade.font_white_18,mSkillOrProp.getName());
		mName.setPosition(WIDTH/2-mName.getWidth()/2, 65);
		attachChild(mName);
	}

	@Override
	public boolean handleTouchEvent(TouchEvent pSceneTouchEvent,
			float pTouchAreaLocalX, float pTouchAreaLocalY, AndView view) {
		// Only a release fires the listener, and only when one is set. All touch actions are
		// consumed by returning true.
		if (pSceneTouchEvent.getAction()==TouchEvent.ACTION_UP&&mListener!=null) {
			mListener.onPropCardClick();
		}
		return true;
	}

	public void setListener(TakenPropCardListener listener) {
		mListener = listener;
	}

	public interface TakenPropCardListener{
		public void onPropCardClick();
	}
}
