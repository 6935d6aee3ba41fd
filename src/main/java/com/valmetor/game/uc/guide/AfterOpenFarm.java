/*
 * Builds guide 279 as two steps, tap the farm and then tap to collect grain. Each step appends one
 * tip and one black rect to the inherited lists.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

/**
 * 打开农田引导步骤
 */
public class AfterOpenFarm extends GuideBase{
	
	public AfterOpenFarm(){
		mGuideId = 279;
		
		byte dir = 1;
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击农田");
		tip.setPosition(354, 376);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(494, 342, 117, 97));
		blackRects.add(rect);
		
		// dir stays 1, and this tip sits at the same position as the second tip of guide 285.
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击收粮");
		tip.setPosition(520, 135);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(670, 118, 82, 80));
		blackRects.add(rect);
	}
}
