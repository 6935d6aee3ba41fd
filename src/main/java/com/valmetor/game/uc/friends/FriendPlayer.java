/*
 * Wraps a non-null User with per-friend state for display and war: armory rank, order in war,
 * friend type, activity, escort state, a beaten flag and a total force value. Every field except
 * the user is set through setters after construction and starts at zero or false.
 */
package com.valmetor.game.uc.friends;

import com.valmetor.game.uc.User;

public class FriendPlayer {
	private final User mUser;	//用于存储好友的普通信息
	
	private int mArmoryRank;
	private byte mOrderInWar;

	private byte mFriendType;			//好友类型
	private byte mActivities;	//活跃度
	private byte mEscortState;  //运送状态
	private boolean mIsBeated;	//true:已经被打败
	private int mTotalForce;
	/**
	 * Rejects a null user with a RuntimeException, so getUser never returns null; friend type
	 * starts at 0.
	 */
	public FriendPlayer(User user)
	{	
		if(user == null)
		{
			throw new RuntimeException("user can NOT be NULL!");
		}
		mUser = user;
		mFriendType = 0;
	}	
	public User getUser()
	{
		return mUser;
	}
	
	public void setArmoryRank(int rank) {
		this.mArmoryRank = rank;
	}
	public int getArmoryRank() {
		return mArmoryRank;
	}
	public byte getActivity() {
		return mActivities;
	}
	public void setActivity(byte activity) {
		this.mActivities = activity;
	}
	public boolean getIsBeated() {
		return mIsBeated;
	}
	public void setIsBeated(boolean isbeated) {
		this.mIsBeated = isbeated;
	}
	public void setOrderInWar(byte type) {
		mOrderInWar = type;
	}
	public byte getOrderInWar(){
		return mOrderInWar;
	}
	public void setFriendType(byte friendType) {
		this.mFriendType = friendType;
	}
	
	/**
	 * Lowers types 2 and 3 by two (2 becomes 0, 3 becomes 1); types 0 and 1 and any other value
	 * are left unchanged.
	 */
	public void deleteFriend(){
		switch (mFriendType){
		case 0:break;
		case 1:break;
		case 2:this.mFriendType = 0;break;
		case 3:this.mFriendType = 1;break;
		}
	}
	
	public byte getFriendType() {
		return mFriendType;
	}
	public byte getEscortState() {
		return mEscortState;
	}
	public void setEscortState(byte escortState) {
		this.mEscortState = escortState;
	}

	public void setTotalForceInFoodie(int mTotalForce) {
		this.mTotalForce = mTotalForce;
	}
	public int getTotalForceInFoodie() {
		return mTotalForce;
	}
}
