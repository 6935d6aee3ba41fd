/*
 * Builds guide 276 as ten steps that appends to the inherited lists in order. The steps change
 * equipment, put it on and confirm, close the bag and two screens, tap the character, then
 * challenge again. A local step counter tracks each entry's index, so the last step's index can be
 * recorded in directSteps.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

import java.util.ArrayList;

/**
 * 与张角战斗失败后引导步骤
 */
public class AfterLoseToZhangjiao extends GuideBase{
	public AfterLoseToZhangjiao(){
		mGuideId = 276;
		// directSteps is replaced by a fresh list here, and only this guide's recorded index goes
		// into it.
		directSteps = new ArrayList<Integer>();
		// step is the index of the entry being added, starting at 0 for the first tip.
		int step = 0;
		byte dir = 0;
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击更改装备");
		tip.setPosition(650, 285);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(650, 234, 127, 52));
		blackRects.add(rect);

		// 此步无提示和遮罩
		step++;
		// Null entries in both lists keep the indexes aligned for a step that shows neither a tip
		// nor a rect.
		tips.add(null);
		blackRects.add(null);
		
		step++;
		dir = 2;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击更换装备");
		tip.setPosition(351, 346);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(360, 410, 120, 50));
		blackRects.add(rect);

		step++;
		dir = 2;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击穿上装备");
		tip.setPosition(70, 248);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(70, 312, 529, 154));
		blackRects.add(rect);
		
		step++;
		dir = 5;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"确认穿着装备");
		tip.setPosition(339, 400);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(251, 382, 87, 80));
		blackRects.add(rect);
		
		step++;
		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"关闭背包栏");
		tip.setPosition(578, 254);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(722, 249, 67, 55));
		blackRects.add(rect);
		
		step++;
		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击关闭界面");
		tip.setPosition(591, 7);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(729, 0, 62, 55));
		blackRects.add(rect);
		
		// This step repeats the previous one exactly, so the close tap is guided twice in a row.
		step++;
		dir = 1;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击关闭界面");
		tip.setPosition(591, 7);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(729, 0, 62, 55));
		blackRects.add(rect);
		
		step++;
		dir = 2;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击人物");
		tip.setPosition(359, 154);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(340, 200, 100, 88));
		blackRects.add(rect);
		
		// step must be incremented before every entry, even unrecorded ones, so the value stored
		// here is 9, the index of this final entry.
		step++;
		directSteps.add(step);
		dir = 2;
		tip = UiTools.createGuidanceBackGroundContent(128,45,dir,"点击再次挑战");
		tip.setPosition(400, 154);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(414, 213, 70, 70));
		blackRects.add(rect);
	}
}
