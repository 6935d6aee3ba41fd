/*
 * Operations GuideSystem exposes for choosing, showing and advancing the single active guide.
 */
package com.valmetor.game.uc.guide;

public interface IGuideSystem {

	/**
	 * 更新引导
	 */
	public void update();

	/**
	 * 获取当前引导ID
	 */
	public int getCurrentGuideId();
	
	/**
	 * 是否有引导
	 */
	public boolean hasGuide();

	/**
	 * 设置当前引导ID
	 */
	public void setCurrentGuideId(int id);
	
	/**
	 * 显示当前引导
	 */
	public void show();
}
