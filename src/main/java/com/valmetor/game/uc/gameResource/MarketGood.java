/*
 * Mutable record of one market entry: what is sold (type, ID, count), its price type and amount, a
 * position and a level range; the constructor sets only type and price, leaving the rest to
 * setters.
 */
package com.valmetor.game.uc.gameResource;

public class MarketGood {

	private String mSid;
    private byte mType;
    private int mID;
    private int mNum;
    private byte mPrizeType;
    private int mPrize;
    private int mPosition;
    private int mMinLevel;
    private int mMaxLevel;
    
    /**
     * Fields not set here keep Java defaults, null for the sid and zero for ID, count, position
     * and both levels, until their setters are called.
     */
    public MarketGood(byte type,byte prizeType,int prize)
    {
    	mType = type;
    	mPrizeType = prizeType;
    	mPrize = prize;
    }

	public int getNum() {
		return mNum;
	}

	public void setNum(int num) {
		this.mNum = num;
	}

	public String getSid() {
		return mSid;
	}

	public void setSid(String mSid) {
		this.mSid = mSid;
	}

	public byte getType() {
		return mType;
	}

	public void setType(byte mType) {
		this.mType = mType;
	}

	public int getID() {
		return mID;
	}

	public void setID(int mID) {
		this.mID = mID;
	}

	public byte getPrizeType() {
		return mPrizeType;
	}

	public void setPrizeType(byte mPrizeType) {
		this.mPrizeType = mPrizeType;
	}

	public int getPrize() {
		return mPrize;
	}

	public void setPrize(int mPrize) {
		this.mPrize = mPrize;
	}

	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	public int getMinLevel() {
		return mMinLevel;
	}

	public void setMinLevel(int mMinLevel) {
		this.mMinLevel = mMinLevel;
	}

	public int getMaxLevel() {
		return mMaxLevel;
	}

	public void setMaxLevel(int mMaxLevel) {
		this.mMaxLevel = mMaxLevel;
	}

	
}
