/*
 * Extends MapPlayer with the escort and rob details that one camp on the rob map carries, filled
 * in field by field through plain accessors after construction. Both constructors only pass the
 * user, and optionally the city appearance, on to MapPlayer. Every added field therefore keeps its
 * Java default (zero, false or null) until a setter runs.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.game.uc.User;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.map.MapPlayer;

import java.util.ArrayList;

public class RobMapplayer extends MapPlayer {

	private byte mTentID;// 营地ID
	/**
	 * Stored as a byte rather than a boolean; the getter returns the raw byte.
	 */
	private byte isOpen;
	private byte mScortState;// 护送状态
	private long mScortTime;// 已护送时间
	private int mScortPay;// 护送收益
	private int mBeRobbedTime;// 可被掠夺时间
	/**
	 * Kept apart from mAssistantNum below; nothing here keeps the two counts in step with each
	 * other or with the size of mAssistantIDs.
	 */
	private int mEscortAssistantNum;// 护送的帮手人数
	private int mZhujiangQuality;// 主将品质
	private int mZhuJiangID;// 主将ID
	private byte mAssistantNum;// 帮手个数
	private ArrayList<Integer> mAssistantIDs;// 帮手ID

	private ArrayList<AssistantFigure> mAssistantFigures;// 帮手model

	/**
	 * Stays false until setIsFromMap is called.
	 */
	private boolean isFromMap = false;

	/**
	 * A byte flag that stays 0 unless setFromRobFriend is called.
	 */
	private byte mFromRobFriend = 0;

	public String getmEscortNickName() {
		return mEscortNickName;
	}

	public void setmEscortNickName(String mEscortNickName) {
		this.mEscortNickName = mEscortNickName;
	}

	/**
	 * Declared after its accessors; it is null until setmEscortNickName is called.
	 */
	private String mEscortNickName;

	public RobMapplayer(User user, String cityAppearance) {
		super(user, cityAppearance);
	}

	public RobMapplayer(User user) {
		super(user);
	}

	public byte getTentID() {
		return mTentID;
	}

	public void setTentID(byte mTentID) {
		this.mTentID = mTentID;
	}

	public byte getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(byte mIsOpen) {
		this.isOpen = mIsOpen;
	}

	public byte getScortState() {
		return mScortState;
	}

	public void setScortState(byte scortState) {
		this.mScortState = scortState;
	}

	public long getScortTime() {
		return mScortTime;
	}

	public void setScortTime(long scortTime) {
		this.mScortTime = scortTime;
	}

	public int getScortPay() {
		return mScortPay;
	}

	public void setScortPay(int scortPay) {
		this.mScortPay = scortPay;
	}

	public int getBeRobbedTime() {
		return mBeRobbedTime;
	}

	public void setBeRobbedTime(int beRobbedTime) {
		this.mBeRobbedTime = beRobbedTime;
	}

	public int getEscortAssistantNum() {
		return mEscortAssistantNum;
	}

	public void setEscortAssistantNum(int escortAssistantNum) {
		this.mEscortAssistantNum = escortAssistantNum;
	}

	public int getZhujiangQuality() {
		return mZhujiangQuality;
	}

	public void setZhujiangQuality(int zhujiangQuality) {
		this.mZhujiangQuality = zhujiangQuality;
	}

	public int getZhuJiangID() {
		return mZhuJiangID;
	}

	public void setZhuJiangID(int zhuJiangID) {
		this.mZhuJiangID = zhuJiangID;
	}

	public byte getAssistantNum() {
		return mAssistantNum;
	}

	public void setAssistantNum(byte assistantNum) {
		this.mAssistantNum = assistantNum;
	}

	public ArrayList<Integer> getAssistantIDs() {
		return mAssistantIDs;
	}

	/**
	 * Despite the singular name, this replaces the whole list of assistant IDs with the list
	 * passed in.
	 */
	public void setAssistantID(ArrayList<Integer> assistantIDs) {
		this.mAssistantIDs = assistantIDs;
	}

	public ArrayList<AssistantFigure> getAssistantFigures() {
		return mAssistantFigures;
	}

	public void setAssistantFigures(ArrayList<AssistantFigure> assistantFigures) {
		this.mAssistantFigures = assistantFigures;
	}

	public boolean getIsFromMap() {
		return isFromMap;
	}

	public void setIsFromMap(boolean isFromMap) {
		this.isFromMap = isFromMap;
	}

	public byte getFromRobFriend() {
		return mFromRobFriend;
	}

	public void setFromRobFriend(byte fromRobFriend) {
		this.mFromRobFriend = fromRobFriend;
	}
}
