/*
 * Value holder for one activity: its type, tab and group, remaining free and paid counts for the
 * normal, hero and lengend tiers, start, end and current times as ints, and a state byte. It is
 * filled either through the full constructor or through the no-argument one plus setters, and it
 * carries no logic or validation.
 */
package com.valmetor.game.uc.activity;

public class ActivityInfo {
	
	/**
	 * Remaining free uses per tier; the next three fields are the matching remaining paid uses.
	 */
	private int normalFreeLeft;
	private int heroFreeLeft;
	private int lengendFreeLeft;
	
	private int normalCostLeft;
	private int heroCostLeft;
	private int lengendCostLeft;
	
	private int activityType;
	private int tabType;
	private int groupId;
	/**
	 * Times are stored as plain ints exactly as passed, with no unit conversion here.
	 */
	private int start_time;
	private int end_time;
	private int current_time;
	private byte state;
	
	/**
	 * Argument order differs from field order: activityType comes first and tabType through state
	 * come last, so callers must follow this signature rather than the field list. The parameter
	 * spelled lengengCostLeft fills lengendCostLeft.
	 */
	public ActivityInfo(int activityType, int normalFreeLeft, int heroFreeLeft, int lengendFreeLeft, int normalCostLeft, int heroCostLeft, 
			int lengengCostLeft, int tabType, int groupId, int start_time, int end_time, int current_time, byte state){
		this.activityType = activityType;
		this.normalFreeLeft = normalFreeLeft;
		this.heroFreeLeft = heroFreeLeft;
		this.lengendFreeLeft = lengendFreeLeft;
		
		this.normalCostLeft = normalCostLeft;
		this.heroCostLeft = heroCostLeft;
		this.lengendCostLeft = lengengCostLeft;
		
		this.tabType = tabType;
		this.groupId = groupId;
		this.start_time = start_time;
		this.end_time = end_time;
		this.current_time = current_time;
		this.state = state;
	}

	public int getNormalFreeLeft() {
		return normalFreeLeft;
	}

	public void setNormalFreeLeft(int normalFreeLeft) {
		this.normalFreeLeft = normalFreeLeft;
	}

	public int getHeroFreeLeft() {
		return heroFreeLeft;
	}

	public void setHeroFreeLeft(int heroFreeLeft) {
		this.heroFreeLeft = heroFreeLeft;
	}

	public int getLengendFreeLeft() {
		return lengendFreeLeft;
	}

	public void setLengendFreeLeft(int lengendFreeLeft) {
		this.lengendFreeLeft = lengendFreeLeft;
	}

	public int getNormalCostLeft() {
		return normalCostLeft;
	}

	public void setNormalCostLeft(int normalCostLeft) {
		this.normalCostLeft = normalCostLeft;
	}

	public int getHeroCostLeft() {
		return heroCostLeft;
	}

	public void setHeroCostLeft(int heroCostLeft) {
		this.heroCostLeft = heroCostLeft;
	}

	public int getLengendCostLeft() {
		return lengendCostLeft;
	}

	public void setLengendCostLeft(int lengendCostLeft) {
		this.lengendCostLeft = lengendCostLeft;
	}

	/**
	 * Leaves every field at its default of zero until setters fill it.
	 */
	public ActivityInfo(){
		
	}
	public int getActivityType() {
		return activityType;
	}
	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}
	public int getTabType() {
		return tabType;
	}
	public void setTabType(int tabType) {
		this.tabType = tabType;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getStart_time() {
		return start_time;
	}
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	public int getEnd_time() {
		return end_time;
	}
	public void setEnd_time(int end_time) {
		this.end_time = end_time;
	}

	public int getCurrent_time() {
		return current_time;
	}

	public void setCurrent_time(int current_time) {
		this.current_time = current_time;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}
	
	
}
