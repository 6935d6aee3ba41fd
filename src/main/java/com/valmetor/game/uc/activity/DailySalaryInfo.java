/*
 * Holds one daily salary entry as a mutable record: a byte type, a byte state and an int resource
 * count, set in the constructor and read or changed through plain accessors.
 */
package com.valmetor.game.uc.activity;

public class DailySalaryInfo {
	private byte mType;
	private byte mState;
	private int mResNum;
	
	public DailySalaryInfo( byte mType, byte mState,  int mResNum){
		this.mType= mType;
		this.mState= mState;
		this.mResNum= mResNum;
	}
	public byte getmType() {
		return mType;
	}
	public void setmType(byte mType) {
		this.mType = mType;
	}
	public byte getmState() {
		return mState;
	}
	public void setmState(byte mState) {
		this.mState = mState;
	}
	public int getmResNum() {
		return mResNum;
	}
	public void setmResNum(int mResNum) {
		this.mResNum = mResNum;
	}
	
	

}
