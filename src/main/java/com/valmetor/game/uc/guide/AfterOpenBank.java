/*
 * Builds guide 285 as two steps, tap the bank and then tap to collect tax. Each step appends one
 * tip and one black rect to the inherited lists.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

/**
 * 打开钱庄引导步骤
 */
public class AfterOpenBank extends GuideBase{

	public AfterOpenBank(){
		mGuideId = 285;
		
		byte dir = 1;
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击钱庄");
		tip.setPosition(211, 135);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(357, 112, 91, 90));
		blackRects.add(rect);
		
		// dir is not reassigned, so this tip also uses 1.
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击征税");
		tip.setPosition(520, 135);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(666, 118, 87, 75));
		blackRects.add(rect);
	}

}
