/*
 * Builds guide 278 as four ordered steps: open the friend bar, view a friend's details, open the
 * player profile, then tap add friend. Each step makes a 128 by 45 tip with UiTools, places it and
 * appends it to tips. It then appends to blackRects a BlackRect that, once arranged, blocks
 * touches outside its TouchRect, so both lists grow by one per step in the same order.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

//打开好友栏-查看好友详细信息-查看玩家资料，点击添加好友
public class AfterOpenFindWhoIsPlaying extends GuideBase {

	public AfterOpenFindWhoIsPlaying() {
		mGuideId = 278;
		/** 打开好友栏 */
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "打开好友栏");
		tip.setPosition(72, 335);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(94, 390, 83, 80));
		blackRects.add(rect);
		/** 查看好友详细信息 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "查看好友信息");
		tip.setPosition(651, 253);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(659, 317, 130, 146));
		blackRects.add(rect);
		/** 查看玩家资料 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "查看玩家资料");
		tip.setPosition(199, 135);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(58, 79, 132, 154));
		blackRects.add(rect);
		/** 点击添加好友 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 5, "点击添加好友");
		tip.setPosition(542, 304);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(402, 304, 130, 50));
		blackRects.add(rect);
	}
}
