/*
 * Builds guide 288 in two steps, claiming a task and then starting it, each adding one positioned
 * tip to tips and one BlackRect to blackRects in matching order.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

public class AfterOpenTask extends GuideBase {
	public AfterOpenTask() {
		mGuideId = 288;
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击领取任务");
		tip.setPosition(3, 333);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(12, 390, 78, 87));
		blackRects.add(rect);
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "开始任务");
		tip.setPosition(418, 378);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(549, 372, 130, 59));
		blackRects.add(rect);
	}
}
