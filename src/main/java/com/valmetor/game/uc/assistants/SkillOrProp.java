/*
 * Plain record for a skill or prop: the ID, SId and name are fixed by the constructor. Every other
 * field is filled in later through its setter and read back through its getter, with no checks or
 * derived values.
 */
package com.valmetor.game.uc.assistants;

public class SkillOrProp {
	private int mID;
	private String mSId;
	private String mName;
	private String mDescribe;
	private String mAni1;
	private String mAni2;
	private String mPng;
	private byte mPirzeType;
	private int mPrize;
	/**
	 * The only field given an explicit default; the others start as zero, false or null until
	 * their setters run.
	 */
	private boolean mIsInMarket = false;
	private byte mState;
	private boolean mIsTaken;
	private int[] mTypes;
	private int[] mTargets;
	private int[] mReadTypes;
	private int[] mBaseNums;
	private int[] mGrowths;
	
	/**
	 * Nothing beyond these three values is required, so a fresh instance returns null from
	 * getAppearance, getDescribe, getAni1, getAni2 and every array getter.
	 */
	public SkillOrProp(int id, String sid, String name) {
		mID = id;
		mSId = sid;
		mName = name;
	}
	
	public void setState(byte state) {
		mState = state;
	}
	
	public void setIsTaken(boolean isTaken) {
		mIsTaken = isTaken;
	}
	
	public void setAppearance(String png) {
		mPng = png;
	}

	public boolean getIsInMarket() {
		return mIsInMarket;
	}

	public void setIsInMarket(boolean mIsInMarket) {
		this.mIsInMarket = mIsInMarket;
	}
	
	public byte getPrizeType() {
		return mPirzeType;
	}
	
	public void setPrizeType(byte priceType) {
		mPirzeType = priceType;
	}
	
	public int getPrize() {
		return mPrize;
	}
	
	public void setPrize(int price) {
		mPrize = price;
	}
	
	public void setAni1(String ani1) {
		mAni1 = ani1;
	}
	
	public void setAni2(String ani2) {
		mAni2 = ani2;
	}
	
	public void setDescribe(String describe) {
		mDescribe = describe;
	}
	
	/**
	 * The int[] setters keep the caller's array itself and the getters hand the same array out, so
	 * writes made through either side show up in this object.
	 */
	public void setTypes(int[] types) {
		mTypes = types;
	}
	
	public void setTargets(int[] targets) {
		mTargets = targets;
	}
	
	public void setReadTypes(int[] readTypes) {
		mReadTypes = readTypes;
	}
	
	public void setBaseNums(int[] baseNums) {
		mBaseNums = baseNums;
	}
	
	public void setGrowths(int[] growths) {
		mGrowths = growths;
	}
	
	public String getAppearance() {
		return mPng;
	}
	
	public String getAni1() {
		return mAni1;
	}
	
	public String getAni2() {
		return mAni2;
	}
	
	public String getDescribe() {
		return mDescribe;
	}
	
	public int[] getTypes() {
		return mTypes;
	}
	
	public int[] getTargets() {
		return mTargets;
	}
	
	public int[] getReadTypes() {
		return mReadTypes;
	}
	
	public int[] getBaseNums() {
		return mBaseNums;
	}
	
	public int[] getGrowths() {
		return mGrowths;
	}
	public int getID() {
		return mID;
	}
	
	public String getSId() {
		return mSId;
	}
	
	public String getName() {
		return mName;
	}
	
	public boolean getIsTaken() {
		return mIsTaken;
	}
	
	public byte getState() {
		return mState;
	}
}
