/*
 * Builds guide 281 in three steps: enter the expedition, open a campaign, then tap enter
 * expedition again inside it. Each step appends one 128 by 45 tip, placed with setPosition, to
 * tips and one BlackRect to blackRects, keeping both lists in step order. The first step is
 * identical to that of guides 282, 275 and 286.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

//进入征讨-打开战役-进入讨伐
/**
 * 281 征讨打败李傕
 */
public class DefeatLiQueTask extends GuideBase {

	public DefeatLiQueTask() {
		mGuideId = 281;
		/** 讨伐 */
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
		tip.setPosition(677, 343);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(720, 400, 70, 70));
		blackRects.add(rect);
		/** 打开战役 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击打开战役");
		tip.setPosition(170, 80);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(102, 170, 247, 178));
		blackRects.add(rect);
		/** 讨伐 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
		tip.setPosition(260, 157);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(252, 212, 103, 74));
		blackRects.add(rect);
	}

}
