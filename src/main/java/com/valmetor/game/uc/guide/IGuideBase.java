package com.valmetor.game.uc.guide;

/**
 * 引导接口
 */
public interface IGuideBase {

	/**
	 * 显示下一步引导
	 */
	public void goNextStep();

	/**
	 * 获取引导ID
	 */
	public int getGuideId();

	/**
	 * 获取总的引导步骤数目
	 */
	public int getStepCount();

	/**
	 * 获取当前引导步骤
	 * 
	 * @return 当前步骤
	 */
	public int getCurrentStep();

	/**
	 * 是否达成
	 * 
	 * @return true if end, otherwise false
	 */
	public boolean isFinished();

	
	/**
	 * 设置完成状态
	 */
	public void setFinished(boolean flag);
	/**
	 * 显示此引导
	 */
	public void show();

	/**
	 * 清除引导(恢复操作等)
	 */
	public void clear();
}
