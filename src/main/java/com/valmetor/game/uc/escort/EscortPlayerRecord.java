/*
 * Holds one escort or robbery record: the names involved, the escorted player's UID and the reward
 * amount. The strings stay null and the numbers stay 0 until set.
 */
package com.valmetor.game.uc.escort;

public class EscortPlayerRecord {

	private String escortName;

	private String beRobName;

	private String beEscortName;

	private int beEscortUID;

	private int rewardNum;

	public String getEscortName() {
		return escortName;
	}

	public void setEscortName(String mEscortName) {
		this.escortName = mEscortName;
	}

	public String getBeRobName() {
		return beRobName;
	}

	public void setBeRobName(String mBeRobName) {
		this.beRobName = mBeRobName;
	}

	public String getBeEscortName() {
		return beEscortName;
	}

	public void setBeEscortName(String mBeEscortName) {
		this.beEscortName = mBeEscortName;
	}

	public int getBeEscortUID() {
		return beEscortUID;
	}

	public void setBeEscortUID(int mBeEscortUID) {
		this.beEscortUID = mBeEscortUID;
	}

	public int getRewardNum() {
		return rewardNum;
	}

	public void setRewardNum(int rewardNum) {
		this.rewardNum = rewardNum;
	}

}
