/*
 * Shows one centred line of text, initially "Loading...", as a whole scene; setText swaps the
 * string and re-centres it.
 */
package com.valmetor.game.uc;

import com.valmetor.andengine.ext.layout.LayoutUtil;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.ChangeableText;

/**
 * <pre>
 * 类用途:资源加载模块
 * </pre>
 */

public class LoadingScene extends Scene {
	private ChangeableText mText;
	
	public LoadingScene(){
		// The last argument, 20, sets how many characters the text can hold.
		mText = new ChangeableText(0, 0, GameContext.getResourceFacade().getWhiteDefaultFont(), "Loading...", 20);
		init();
	}
	
	private void init() {
		attachChild(mText);
		LayoutUtil.alignCenter(mText, LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
	}
	
	public void setText(String text){
		mText.setText(text);
		LayoutUtil.alignCenter(mText, LRSGApplication.SCREEN_WIDTH, LRSGApplication.SCREEN_HEIGHT);
	}
	
}
