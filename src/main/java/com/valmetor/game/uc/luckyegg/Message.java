/*
 * A bean for one list entry, filled through setters.
 */
package com.valmetor.game.uc.luckyegg;

/**
 * One line of the recent-draw list: who won which item, and when (milliseconds).
 */
public class Message {
	private String mIdStr;
	private String mNickName;
	/**
	 * A long, so millisecond times past the int range fit without loss.
	 */
	private long mTime;
	private byte mType;

	public String getIdStr() {
		return mIdStr;
	}

	public void setIdStr(String idStr) {
		mIdStr = idStr;
	}

	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String nickName) {
		mNickName = nickName;
	}

	public long getTime() {
		return mTime;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public void setType(byte type) {
		mType = type;
	}
}
