/*
 * Builds guide 275 in three steps (enter the expedition, open a campaign, enter battle), each
 * appending a positioned tip to tips and a BlackRect to blackRects so both lists share step order.
 * Only the campaign step's tip and hole differ noticeably from guides 282 and 286.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

/**
 * 275 引导对战张角
 *
 */
public class FightWithZhangJiao extends GuideBase {

	public FightWithZhangJiao() {
		mGuideId = 275;
		/** 讨伐 */
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入讨伐");
		tip.setPosition(677, 343);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(720, 400, 70, 70));
		blackRects.add(rect);
		/** 打开战役 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击打开战役");
		tip.setPosition(540, 260);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(545, 324, 118, 80));
		blackRects.add(rect);
		/** 进入战斗 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击进入战斗");
		tip.setPosition(402, 154);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(414, 213, 70, 70));
		blackRects.add(rect);
	}

}
