/*
 * Builds the guidance popups shown during a fight. Each factory asks UiTools for a guidance
 * background of a given size and style byte, places Text and Sprite children on it at
 * hand-computed coordinates, and wraps it in a TouchScreenToCancelView of the same size. Every
 * factory but createLongTimeNoTouchPrompt builds a new view per call. That one caches its view and
 * animated sprite in static fields, so all callers share one instance. One message comes from
 * International lookup; the rest are literal strings.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.effect.EffectManager;
import com.valmetor.game.uc.effect.SplashSprite;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.ui.TouchScreenToCancelView;
import com.valmetor.game.uc.ui.UiTools;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;

public class FightUtiles {
	/**
	 * Created lazily on the first createLongTimeNoTouchPrompt call and never cleared in this
	 * class, so every later call returns this same object.
	 */
	private static TouchScreenToCancelView mLongTimeNoTouchScreenToCancelView;
	/**
	 * Kept alongside the view because it is the sprite registered with EffectManager; it is
	 * registered only once, together with the view.
	 */
	private static SplashSprite mLongTimeNoTouchSprite;

	public static TouchScreenToCancelView createLeftCardsNumPrompt(){
		// The panel is 280 wide, so 140 is its horizontal centre: a 120-wide text gets x = 140 -
		// 60 = 80 and sits centred.
		AndviewContainer bg = UiTools.createGuidanceBackGround(280, 90, (byte) 0);
		Text message = new Text(0, 0, ResourceFacade.font_brown_18, International.getString(R.string.fight_leftCardsNum_toast));
		message.setPosition(140 - message.getWidth() / 2, 37);
		bg.attachChild(message);
		// Sizing the wrapper from the background makes the touch area match the visible panel
		// exactly.
		TouchScreenToCancelView result = new TouchScreenToCancelView(bg.getWidth(), bg.getHeight());
		result.attachChild(bg);
		return result;
	}
	
	
	public static TouchScreenToCancelView createLongTimeNoTouchPrompt(){
		// The null check is the only guard, so the sprite, its effect registration and the view
		// are built just once.
		if(mLongTimeNoTouchScreenToCancelView == null){
			mLongTimeNoTouchSprite = new SplashSprite(0, 0, GameContext.getResourceFacade().getTextureRegion("zd_touch.png"));
			EffectManager.getInstance().addEffect(mLongTimeNoTouchSprite);
			// Started right after registration, so the splash animation is already running when
			// the view is first returned.
			mLongTimeNoTouchSprite.startEffect();
			mLongTimeNoTouchScreenToCancelView = new TouchScreenToCancelView(mLongTimeNoTouchSprite.getWidth(),mLongTimeNoTouchSprite.getHeight());
			mLongTimeNoTouchScreenToCancelView.attachChild(mLongTimeNoTouchSprite);
		}
		return mLongTimeNoTouchScreenToCancelView;

	}
	
	public static TouchScreenToCancelView createStarNumPrompt(){
		AndviewContainer bg = UiTools.createGuidanceBackGround(280, 90, (byte) 0);
		Text message01 = new Text(0, 0, ResourceFacade.font_brown_18, "积攒技能点数");
		Text message02 = new Text(0, 0, ResourceFacade.font_brown_18, "可释放技能");
		Text message03 = new Text(0, 0, ResourceFacade.font_brown_18, "使用技能将消耗");
		Sprite star01 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb052.png"));
		Sprite star02 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb052.png"));
		// Centres the whole first row (text, star, text) on 140 by subtracting half of each width:
		// widths 100, 20, 80 give x = 40, the star at 140 and the second text at 160, ending at
		// 240, centred on 140.
		message01.setPosition(140 - message01.getWidth() / 2 - star01.getWidth() / 2 - message02.getWidth() / 2, 35);
		// The star sits 5 pixels higher than the text (30 vs 35), which offsets the icon against
		// the text baseline.
		star01.setPosition(message01.getX() + message01.getWidth(), 30);
		message02.setPosition(star01.getX() + star01.getWidth(), 35);
		// The second row (text plus star) is centred the same way on 140.
		message03.setPosition(140 - message03.getWidth() / 2 - star02.getWidth() / 2, 71);
		star02.setPosition(message03.getX() + message03.getWidth(), 66);
		bg.attachChild(message01);
		bg.attachChild(message02);
		bg.attachChild(message03);
		bg.attachChild(star01);
		bg.attachChild(star02);
		TouchScreenToCancelView result = new TouchScreenToCancelView(bg.getWidth(), bg.getHeight());
		result.attachChild(bg);
		return result;
	}
	
	public static TouchScreenToCancelView createAvatarHeroCardPrompt(){
		AndviewContainer bg = UiTools.createGuidanceBackGround(280, 90, (byte) 5);
		Text message01 = new Text(0, 0, ResourceFacade.font_brown_18, "主将存活时，每回合+11");
		Text message02 = new Text(0, 0, ResourceFacade.font_brown_18, "主将死亡时，每回合+5");
		Sprite star01 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb052.png"));
		Sprite star02 = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb052.png"));
		// This panel uses style 5 and centres on 160 instead of 140; the 4-pixel gap before the
		// star is left out of the centring sum.
		message01.setPosition(160 - message01.getWidth() / 2 - star01.getWidth() / 2, 17);
		star01.setPosition(message01.getX() + message01.getWidth() + 4, 12);
		message02.setPosition(160 - message02.getWidth() / 2 - star02.getWidth() / 2, 49);
		// Reusing star01's x stacks both stars in one column, whatever message02's width is.
		star02.setPosition(star01.getX(), 44);
		bg.attachChild(message01);
		bg.attachChild(message02);
		bg.attachChild(star01);
		bg.attachChild(star02);
		TouchScreenToCancelView result = new TouchScreenToCancelView(bg.getWidth(), bg.getHeight());
		result.attachChild(bg);
		return result;
	}
	
	public static TouchScreenToCancelView createStageGuideView(){
		AndviewContainer bg = UiTools.createGuidanceBackGround(330, 124, (byte) 0);
		
		// Placed at a fixed position; the embedded line break makes this one Text two lines tall.
		Text messageText = new Text(3, 26, ResourceFacade.font_brown_24, "每回合可翻牌6次,凑对成\n功后,角色将发动攻击。");
		// The continue label is pinned near the bottom-right of the 330x124 panel.
		Text clickContinue = new Text(200, 95, ResourceFacade.font_brown_22, "点此继续");
		
		bg.attachChild(messageText);
		bg.attachChild(clickContinue);
		
		TouchScreenToCancelView result = new TouchScreenToCancelView(bg.getWidth(), bg.getHeight());
		result.attachChild(bg);
		return result;
	}
	
	public static TouchScreenToCancelView createAttackExternalPrompt(){
		AndviewContainer bg = UiTools.createGuidanceBackGround(280, 90, (byte) 0);
		Text message01 = new Text(0, 0, ResourceFacade.font_brown_18, "越快翻出1对牌");
		Text message02 = new Text(0, 0, ResourceFacade.font_brown_18, "攻击力越强！");
		// Two rows, each centred on 140, at y 34 and 68.
		message01.setPosition(140 - message01.getWidth() / 2, 34);
		message02.setPosition(140 - message02.getWidth() / 2, 68);
		bg.attachChild(message01);
		bg.attachChild(message02);
		TouchScreenToCancelView result = new TouchScreenToCancelView(bg.getWidth(), bg.getHeight());
		result.attachChild(bg);
		return result;
	}
	
	public static TouchScreenToCancelView createArmyBarPrompt(){
		AndviewContainer bg = UiTools.createGuidanceBackGround(280, 90, (byte) 0);
		Text message01 = new Text(0, 0, ResourceFacade.font_brown_18, "士兵耗尽时，战斗失败。");
		Text message02 = new Text(0, 0, ResourceFacade.font_brown_18, "武将被击败时，将减少与其带");
		Text message03 = new Text(0, 0, ResourceFacade.font_brown_18, "兵量一样的士兵。");
		// Three centred rows spaced 24 pixels apart.
		message01.setPosition(140 - message01.getWidth() / 2, 24);
		message02.setPosition(140 - message02.getWidth() / 2, 48);
		message03.setPosition(140 - message03.getWidth() / 2, 72);
		bg.attachChild(message01);
		bg.attachChild(message02);
		bg.attachChild(message03);
		TouchScreenToCancelView result = new TouchScreenToCancelView(bg.getWidth(), bg.getHeight());
		result.attachChild(bg);
		return result;
	}
	
	public static TouchScreenToCancelView createEmptyHeroCardPrompt(){
		AndviewContainer bg = UiTools.createGuidanceBackGround(280, 90, (byte) 5);
		Text message = new Text(0, 0, ResourceFacade.font_brown_18, "讨伐武将后抽奖、或到副将界面\n招募，均可获得更多副将。");
		// Left-aligned at x 30 and vertically centred on 45, half the 90-pixel panel height, so
		// the two-line text stays balanced.
		message.setPosition(30,  45 - message.getHeight() / 2);
		bg.attachChild(message);
		TouchScreenToCancelView result = new TouchScreenToCancelView(bg.getWidth(), bg.getHeight());
		result.attachChild(bg);
		return result;
	}
	
	public static TouchScreenToCancelView createEnemyHeroCardPrompt(){
		AndviewContainer bg = UiTools.createGuidanceBackGround(280, 90, (byte) 1);
		Text message = new Text(0, 0, ResourceFacade.font_brown_18, "击败该敌将会减少敌方士兵");
		message.setPosition(140 - message.getWidth() / 2,  7);
		bg.attachChild(message);
		// The sprite sits at a fixed spot below the title line, which is placed at y 7.
		Sprite armySprite = new Sprite(39, 27, GameContext.getResourceFacade().getTextureRegion("l01.png"));
		bg.attachChild(armySprite);
		TouchScreenToCancelView result = new TouchScreenToCancelView(bg.getWidth(), bg.getHeight());
		result.attachChild(bg);
		return result;
	}
}
