package com.valmetor.andengine.ext.simpletouch;

import org.anddev.andengine.input.touch.TouchEvent;

/**
 * 简单的触摸区域接口
 */
public interface ISimpleTouchArea {

	/**
	 * 判断是否包含该点的坐标
	 */
	public abstract boolean contains(final float pX, final float pY);

	/**
	 * 触摸事件回调
	 */
	public abstract boolean onAreaTouched(TouchEvent pSceneTouchEvent);
	
}
