/*
 * Contract for preparing a set of game resources and later releasing them.
 */
package com.valmetor.game;

/**
 * 游戏资源管理器<br>
 */
public interface IGameResourceManager {
	/**
	 * 初始化。
	 */
	void prepareResource();
	
	void releaseResource();
	
}
