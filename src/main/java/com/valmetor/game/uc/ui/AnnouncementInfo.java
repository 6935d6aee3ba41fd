/*
 * Plain data holder for one announcement entry: a type code, a name string, an award string, and a
 * previous and a current rank, all set by the constructor and changeable through setters.
 */
package com.valmetor.game.uc.ui;

public class AnnouncementInfo {
	private int type;
	private String nameStr;
	private String awardStr;
	private int mPreRank;
	private int mNowRank;
	
	/**
	 * The str argument is stored as nameStr. No argument is checked, so null strings are stored as
	 * given.
	 */
	public AnnouncementInfo(int type,String str,String awardStr,int mPreRank,int mNowRank) {
		super();
		this.type = type;
		this.nameStr = str;
		this.awardStr = awardStr;
		this.mPreRank = mPreRank;
		this.mNowRank = mNowRank;
	}
	
	public String getNameStr() {
		return nameStr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setNameStr(String nameStr) {
		this.nameStr = nameStr;
	}

	public String getAwardStr() {
		return awardStr;
	}

	public void setAwardStr(String awardStr) {
		this.awardStr = awardStr;
	}

	public int getmPreRank() {
		return mPreRank;
	}

	public void setmPreRank(int mPreRank) {
		this.mPreRank = mPreRank;
	}

	public int getmNowRank() {
		return mNowRank;
	}

	public void setmNowRank(int mNowRank) {
		this.mNowRank = mNowRank;
	}


}
