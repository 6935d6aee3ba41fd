/*
 * Holds one player's escort state on the map as plain fields with getters and setters. There is no
 * validation or derived logic, so every value is exactly what the last setter stored. Unset fields
 * stay at 0, and the lists stay null until they are set.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.game.uc.avatar.AssistantFigure;

import java.util.ArrayList;

public class EscortMapPlayer {

	/**是否开启了护送帐篷**/
	private byte isOpen;

	/**护送状态**/
	private byte mScortState;

	/**护送已经持续的时间**/
	private int mScortTime;

	/**护送奖励的金子**/
	private int mScortPay;

	/**被抢劫的时间**/
	private int mBeRobbedTime;

	/**自己已经抢劫了的次数**/
	private byte mSelfRobTimes;

	/**助阵侍从数量**/
	private int mEscortAssistantNum;

	/**主将品质**/
	private int mZhujiangQuality;

	/**主将模型**/
	private int mZhuJiangID;

	/**
	 * Stored separately from mEscortAssistantNum and from the size of either list. Nothing here
	 * keeps them equal.
	 */
	private byte mAssistantNum;

	private byte mOverEscortTimes;

	/**
	 * Like the other byte counters, it can only hold -128 to 127.
	 */
	private byte mDayLeftTimes;
	
	/**
	 * Set through setAssistantID. The list is kept by reference, so a caller who changes the list
	 * it passed, or the one the getter returns, changes this player's data.
	 */
	private ArrayList<Integer> mAssistantIDs;
	
	/**
	 * Kept by reference like mAssistantIDs. It is not tied to that list's contents or order.
	 */
	private ArrayList<AssistantFigure> mAssistantFigures;
	
	private byte mTentID;

	public byte getTentID() {
		return mTentID;
	}

	public void setTentID(byte tentID) {
		this.mTentID = tentID;
	}

	public byte getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(byte isOpen) {
		this.isOpen = isOpen;
	}

	public byte getScortState() {
		return mScortState;
	}

	public void setScortState(byte scortState) {
		this.mScortState = scortState;
	}

	public int getScortTime() {
		return mScortTime;
	}

	public void setScortTime(int scortTime) {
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

	public byte getSelfRobTimes() {
		return mSelfRobTimes;
	}

	public void setSelfRobTimes(byte selfRobTimes) {
		this.mSelfRobTimes = selfRobTimes;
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

	public byte getOverEscortTimes() {
		return mOverEscortTimes;
	}

	public void setOverEscortTimes(byte overEscortTimes) {
		this.mOverEscortTimes = overEscortTimes;
	}

	public byte getDayLeftTimes() {
		return mDayLeftTimes;
	}

	public void setDayLeftTimes(byte dayLeftTimes) {
		this.mDayLeftTimes = dayLeftTimes;
	}

	public ArrayList<Integer> getAssistantIDs() {
		return mAssistantIDs;
	}

	public void setAssistantID(ArrayList<Integer> assistantIDs) {
		this.mAssistantIDs = assistantIDs;
	}

	public ArrayList<AssistantFigure> getAssistantFigures() {
		return mAssistantFigures;
	}

	public void setAssistantFigures(ArrayList<AssistantFigure> assistantFigures) {
		this.mAssistantFigures = assistantFigures;
	}
	
	
	
}
