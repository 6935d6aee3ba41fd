/*
 * Builds guide 287 as five ordered steps: tap to deploy and view, change equipment, switch to the
 * weapon tab, put the equipment on, then confirm. Each step appends one tip and one black rect to
 * the inherited lists.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

/**
 * 打开装备背包引导步骤
 */
public class AfterOpenEquipBag extends GuideBase{
	public AfterOpenEquipBag(){
		mGuideId = 287;
		// The first step uses the same dir, text, position and rect as the first step of guide
		// 284.
		byte dir = 5;
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击出阵查看");
		tip.setPosition(315, 234);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(61, 118, 235, 272));
		blackRects.add(rect);
		
		dir = 2;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击更换装备");
		tip.setPosition(351, 346);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(351, 410, 128, 54));
		blackRects.add(rect);

		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"切换武器页签");
		tip.setPosition(160, 260);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(304, 260, 78, 57));
		blackRects.add(rect);
		
		dir = 2;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击穿上装备");
		tip.setPosition(200, 248);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(192, 312, 136, 161));
		blackRects.add(rect);

		dir = 5;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"确认穿着装备");
		tip.setPosition(339, 400);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(253, 382, 90, 78));
		blackRects.add(rect);
		
	}
}
