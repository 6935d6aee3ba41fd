/*
 * Builds guide 273 as seven ordered steps: tap to enhance equipment, switch to the weapon tab, put
 * in the item, start enhancing, close, enhance again, and close again. Each step appends one tip
 * and one black rect to the inherited lists.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

/**
 * 打开装备合成引导步骤
 */
public class AfterOpenEquipSynthetic extends GuideBase{
	public AfterOpenEquipSynthetic(){
		mGuideId = 273;
		byte dir = 1;
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击强化装备");
		tip.setPosition(490, 213);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(635, 217, 126, 54));
		blackRects.add(rect);
		
		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"切换武器页签");
		tip.setPosition(160, 260);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(304, 260, 74, 53));
		blackRects.add(rect);
		
		dir = 2;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"放入强化装备");
		tip.setPosition(70, 248);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(55, 322, 130, 140));
		blackRects.add(rect);

		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击开始强化");
		tip.setPosition(500, 257);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(644, 251, 133, 59));
		blackRects.add(rect);
		
		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击关闭");
		tip.setPosition(193, 365);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(300, 340, 180, 100));
		blackRects.add(rect);

		// This step and the next copy the start and close steps above, changing only this tip's
		// text, so the enhance-then-close pair is guided twice.
		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击再次强化");
		tip.setPosition(500, 257);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(644, 251, 133, 59));
		blackRects.add(rect);
		
		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击关闭");
		tip.setPosition(193, 365);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(300, 340, 180, 100));
		blackRects.add(rect);
	}
}
