/*
 * Builds guide 280 as three ordered steps: close the screen, claim a task, then start it. Each
 * step appends a tip bubble at a fixed screen position and a black rect, so the two inherited
 * lists line up by step.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

/**
 * 关卡后征招副将引导步骤
 */
public class AfterConscriptionTask extends GuideBase{
	public AfterConscriptionTask(){
		mGuideId = 280;
		byte dir = 1;
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点此关闭");
		tip.setPosition(591, 9);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(729, 0, 60, 64));
		blackRects.add(rect);
		
		// dir is reassigned before each tip, and each tip takes the value current when it is
		// created.
		dir = 2;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击领取任务");
		tip.setPosition(3, 333);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(8, 396, 82, 81));
		blackRects.add(rect);

		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击开始任务");
		tip.setPosition(418, 378);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(570, 377, 130, 50));
		blackRects.add(rect);
	}
}
