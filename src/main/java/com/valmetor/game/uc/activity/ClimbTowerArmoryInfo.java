/*
 * Plain mutable holder for a rank, a nickname, a maximum level and a maximum star count. The
 * constructor sets all four together and does no checks, so any int value or a null nickname is
 * kept as given.
 */
package com.valmetor.game.uc.activity;

public class ClimbTowerArmoryInfo {
	private int rank; 
	private String nickName; 
	private int maxLevel; 
	private int maxStar; 
	/**
	 * The order is rank, nickName, maxLevel, maxStar, and swapping the three int arguments still
	 * compiles.
	 */
	public ClimbTowerArmoryInfo(int rank , String nickName , int maxLevel , int maxStar){
		this.rank = rank;
		this.nickName = nickName;
		this.maxLevel = maxLevel;
		this.maxStar = maxStar;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public int getMaxLevel() {
		return maxLevel;
	}
	public void setMaxLevel(int maxLevel) {
		this.maxLevel = maxLevel;
	}
	public int getMaxStar() {
		return maxStar;
	}
	public void setMaxStar(int maxStar) {
		this.maxStar = maxStar;
	}
	
}
