/*
 * Set once in the constructor and read back only through getters; there are no setters.
 */
package com.valmetor.game.uc.activity;

/**
 * One activity announcement, in the server's field order. A start or end time of 0 means no
 * limit.
 */
public class ActivityAnnounceInfo {
	private int id;
	private String titleName;
	/**
	 * Times are plain ints; only 0 is given a meaning (no limit).
	 */
	private int startTime;
	private int endTime;
	private String activitySummary;
	private String currentProgress;
	private int skipIndex;
	private String iconName;
	private int state;

	/**
	 * Takes the nine values in field order and checks none of them, so null strings pass straight
	 * through.
	 */
	public ActivityAnnounceInfo(int id, String titleName, int startTime, int endTime, String activitySummary,
			String currentProgress, int skipIndex, String iconName, int state) {
		this.id = id;
		this.titleName = titleName;
		this.startTime = startTime;
		this.endTime = endTime;
		this.activitySummary = activitySummary;
		this.currentProgress = currentProgress;
		this.skipIndex = skipIndex;
		this.iconName = iconName;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public String getTitleName() {
		return titleName;
	}

	public int getStartTime() {
		return startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public String getActivitySummary() {
		return activitySummary;
	}

	public String getCurrentProgress() {
		return currentProgress;
	}

	public int getSkipIndex() {
		return skipIndex;
	}

	public String getIconName() {
		return iconName;
	}

	public int getState() {
		return state;
	}
}
