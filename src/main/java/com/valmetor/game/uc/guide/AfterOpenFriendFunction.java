/*
 * Builds guide 277: open the friend bar, view a friend's details, then tap visit and help. Every
 * step pairs one positioned tip with one BlackRect, appended at the same index of tips and
 * blackRects. The first step matches guide 278's first step exactly in text, tip position and
 * hole.
 */
package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

//打开好友栏，查看好友详细信息，点击拜访/帮忙好友
/**
 * 277 打开好友栏-查看好友详细信息-点击拜访/帮忙好友
 */
public class AfterOpenFriendFunction extends GuideBase {

	public AfterOpenFriendFunction() {
		mGuideId = 277;
		/** 打开好友栏 */
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "打开好友栏");
		tip.setPosition(72, 335);
		tips.add(tip);
		BlackRect rect = new BlackRect(new TouchRect(94, 390, 83, 80));
		blackRects.add(rect);
		/** 查看好友详细信息 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "查看好友信息");
		tip.setPosition(60, 250);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(52, 314, 142, 155));
		blackRects.add(rect);
		/** 拜访好友 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "点击拜访好友");
		tip.setPosition(358, 284);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(358, 213, 120, 53));
		blackRects.add(rect);
		/** 帮忙好友 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 2, "点击帮忙好友");
		tip.setPosition(494, 100);
		tips.add(tip);
		rect = new BlackRect(new TouchRect(515, 180, 80, 190));
		blackRects.add(rect);
	}
}
