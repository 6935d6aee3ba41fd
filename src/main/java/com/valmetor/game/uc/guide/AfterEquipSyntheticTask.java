/*
 * Builds guide 274 as three ordered steps: confirm closing the screen, claim a task, then start
 * it. Each step appends one tip and one black rect to the inherited lists. The last two tips match
 * guide 280 in text and position, but their rects differ.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

/**
 * 关卡后装备合成引导步骤
 */
public class AfterEquipSyntheticTask extends GuideBase{
	public AfterEquipSyntheticTask(){
		mGuideId = 274;
		byte dir = 1;
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"确定关闭界面");
		tip.setPosition(594, 10);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(722, 0, 100, 100));
		blackRects.add(rect);
		
		dir = 2;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击领取任务");
		tip.setPosition(3, 333);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(8, 394, 100, 100));
		blackRects.add(rect);

		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击开始任务");
		tip.setPosition(418, 378);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(567, 376, 127, 50));
		blackRects.add(rect);
	}
}
