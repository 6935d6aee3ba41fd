/*
 * Builds guide 286 in three steps: tap to enter the expedition, open a campaign, then enter
 * battle. Each step appends a positioned 128 by 45 tip to tips and a BlackRect to blackRects, so
 * index i of both lists describes the same step. Once arranged, each BlackRect swallows touches
 * outside its hole.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

//进入讨伐-打开战役-进入战斗
/**
 * 286 打开战役-进入战斗
 */
public class AfterOpenStageBattle extends GuideBase {

	public AfterOpenStageBattle() {
		mGuideId = 286;
		/** 讨伐 */
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
		tip.setPosition(677, 343);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(720, 400, 70, 70));
		blackRects.add(rect);
		/** 打开战役 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击打开战役");
		tip.setPosition(160, 165);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(170, 240, 94, 87));
		blackRects.add(rect);
		/** 进入战斗 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
		tip.setPosition(408, 158);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(420, 211, 70, 74));
		blackRects.add(rect);
	}
}
