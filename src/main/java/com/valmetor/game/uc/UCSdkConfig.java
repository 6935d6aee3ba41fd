/*
 * Holds the game, server and CP identifiers, plus a debug-mode flag, as mutable static fields.
 */
package com.valmetor.game.uc;

public class UCSdkConfig {

	/**
	 * 游戏ID
	 */
	public static int gameId = 0;

	/**
	 * 服务器ID
	 */
	public static int serverId = 0;

	/**
	 * CP(商户)ID
	 */
	public static int cpId = 0;

	/**
	 * 调试模式设置
	 */
	 public static boolean debugMode = true;

}
