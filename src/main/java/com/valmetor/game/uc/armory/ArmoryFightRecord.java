/*
 * A mutable bean of seven fields, each with a getter and a setter. No setter checks or converts
 * its value, so a getter returns exactly what was last set.
 */
package com.valmetor.game.uc.armory;

/**
 * One armory fight record or ranking announcement, as LRSGProcedure reads it from the server.
 */
public class ArmoryFightRecord {
	/**
	 * Both places are plain ints that stay 0 until a setter runs, so 0 cannot be told apart from a
	 * record that never had a place set.
	 */
	private int mCurPlace;
	private int mTargetPlace;
	private String mEnemyName;
	private String mGainerName;
	private String mPlayerName;
	/**
	 * Kept as the raw byte the setter receives; this class gives its values no meaning.
	 */
	private byte mFightResult;
	private int mTime;

	public int getCurPlace() {
		return mCurPlace;
	}

	public void setCurPlace(int curPlace) {
		mCurPlace = curPlace;
	}

	public int getTargetPlace() {
		return mTargetPlace;
	}

	public void setTargetPlace(int targetPlace) {
		mTargetPlace = targetPlace;
	}

	public String getEnemyName() {
		return mEnemyName;
	}

	public void setEnemyName(String enemyName) {
		mEnemyName = enemyName;
	}

	public String getGainerName() {
		return mGainerName;
	}

	public void setGainerName(String gainerName) {
		mGainerName = gainerName;
	}

	public String getPlayerName() {
		return mPlayerName;
	}

	public void setPlayerName(String playerName) {
		mPlayerName = playerName;
	}

	public byte getFightResult() {
		return mFightResult;
	}

	public void setFightResult(byte fightResult) {
		mFightResult = fightResult;
	}

	public int getTime() {
		return mTime;
	}

	public void setTime(int time) {
		mTime = time;
	}
}
