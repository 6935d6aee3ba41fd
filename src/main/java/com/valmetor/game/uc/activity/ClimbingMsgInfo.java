/*
 * A record filled by the constructor and read only through getters; nothing checks or changes its
 * values.
 */
package com.valmetor.game.uc.activity;

/**
 * One climb-tower message: when (seconds), who, and the level reached.
 */
public class ClimbingMsgInfo {
	/**
	 * Seconds, with no epoch or time zone fixed here.
	 */
	private int time;
	private String nickName;
	private int level;

	public ClimbingMsgInfo(int time, String nickName, int level) {
		this.time = time;
		this.nickName = nickName;
		this.level = level;
	}

	public int getTime() {
		return time;
	}

	public String getNickName() {
		return nickName;
	}

	public int getLevel() {
		return level;
	}
}
