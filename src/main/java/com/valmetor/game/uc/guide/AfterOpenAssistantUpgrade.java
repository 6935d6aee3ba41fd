/*
 * Builds guide 284 as five ordered steps: tap to deploy and view, choose a deputy, tap upgrade,
 * then raise the general to level 2 and then level 3. Each step appends one tip and one black rect
 * to the inherited lists.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

/**
 * 打开副将提升界面后引导步骤
 */
public class AfterOpenAssistantUpgrade extends GuideBase{
	public AfterOpenAssistantUpgrade(){
		mGuideId = 284;
		byte dir = 5;
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击出阵查看");
		tip.setPosition(315, 234);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(61, 118, 235, 272));
		blackRects.add(rect);
		
		dir = 0;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"选择副将");
		tip.setPosition(309, 166);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(318, 67, 91, 79));
		blackRects.add(rect);
		
		dir = 0;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击升级");
		tip.setPosition(320, 250);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(330, 200, 97, 63));
		blackRects.add(rect);

		dir = 5;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"武将升到2级");
		tip.setPosition(561, 336);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(409, 326, 133, 63));
		blackRects.add(rect);

		// This step reuses the previous tip position and rect and changes only the text, so the
		// same spot is guided twice.
		dir = 5;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"武将升到3级");
		tip.setPosition(561, 336);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(409, 326, 133, 63));
		blackRects.add(rect);
	}
}
