/*
 * Builds guide 282 as three steps: enter the expedition, open a campaign, enter battle. Steps one
 * and three use the same texts as guide 275 with nearly the same holes, while step two points at a
 * different campaign position. Every step adds one tip and one BlackRect in matching order.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

//进入征讨-打开战役-进入战斗
/**
 * 282 引导点击进入讨伐
 */
public class DefeatZhangBao extends GuideBase {

	public DefeatZhangBao() {
		mGuideId = 282;
		/** 讨伐 */
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
		tip.setPosition(677, 343);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(720, 400, 70, 70));
		blackRects.add(rect);
		/** 打开战役 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击打开战役");
		tip.setPosition(420, 115);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(420, 180, 99, 79));
		blackRects.add(rect);
		/** 进入战斗 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
		tip.setPosition(402, 154);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(413, 211, 70, 73));
		blackRects.add(rect);
	}

}
