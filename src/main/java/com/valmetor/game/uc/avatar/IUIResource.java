package com.valmetor.game.uc.avatar;

/**
 * The busy flag marks a resource as in use; reset restores its initial state.
 */
public interface IUIResource {
	/**
	 * 判断当前资源是否空闲
	 */
	public boolean isBusy();
	
	/**
	 * 设置当前资源的使用状态
	 * @param stat
	 */
	public void setBusy(boolean stat);
	
	/**
	 * 重置当前资源至初始状态
	 */
	public void reset();
}
