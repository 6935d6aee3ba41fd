package com.valmetor.game.uc.guide;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.ui.UiTools;

/**
 * <code>FirstGuide</code>点击抽卡
 */
public class FirstGuide extends GuideBase {

	public FirstGuide() {
		AndviewContainer tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 1, "点击抽武将");
		tip.setPosition(331, 152);
		tips.add(tip);
		// The hole spans x 470 to 596, just right of the tip, which ends at 331 + 128 = 459.
		BlackRect gRect = new BlackRect(new TouchRect(470, 149, 126, 54));
		blackRects.add(gRect);

		/** 现在每小时可免费抽到武将哦~ */
		tip = UiTools.createGuidanceBackGroundContent(165, 70, (byte) 1, "现在每小时来可\n免费抽到武将哦~");
		tip.setPosition(450, 90);
		tips.add(tip);
		gRect = new BlackRect(new TouchRect(622, 107, 110, 43));
		blackRects.add(gRect);

		/** 确定关闭界面 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "确定关闭界面");
		tip.setPosition(337, 368);
		tips.add(tip);
		gRect = new BlackRect(new TouchRect(337, 312, 128, 54));
		blackRects.add(gRect);

		/** 确定关闭界面 */
		tip = UiTools.createGuidanceBackGroundContent(128, 45, (byte) 0, "确定关闭界面");
		tip.setPosition(336, 385);
		tips.add(tip);
		// Same text as the previous step, but the hole is 1 px left and 21 px lower.
		gRect = new BlackRect(new TouchRect(336, 333, 128, 54));
		blackRects.add(gRect);
	}
}
