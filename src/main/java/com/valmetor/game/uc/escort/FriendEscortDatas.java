/*
 * Holds the escort data shown when visiting a friend: record entries, map players, and the friend
 * whose map it is. Getters return the same lists the setters received, and every field stays null
 * until its setter runs.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.game.uc.friends.FriendPlayer;

import java.util.ArrayList;

public class FriendEscortDatas {

	private ArrayList<EscortPlayerRecord> escortPlayerRecords;
	private ArrayList<EscortMapPlayer> escortMapPlayer;
	/**
	 * FriendMapScene reads this in its constructor to build the nickname label, so it must be set
	 * before that scene is created.
	 */
	private FriendPlayer friendPlayer;

	public ArrayList<EscortPlayerRecord> getEscortPlayerRecords() {
		return escortPlayerRecords;
	}

	public void setEscortPlayerRecords(ArrayList<EscortPlayerRecord> escortPlayerRecords) {
		this.escortPlayerRecords = escortPlayerRecords;
	}

	public ArrayList<EscortMapPlayer> getEscortMapPlayer() {
		return escortMapPlayer;
	}

	public void setEscortMapPlayer(ArrayList<EscortMapPlayer> escortMapPlayer) {
		this.escortMapPlayer = escortMapPlayer;
	}

	public FriendPlayer getFriendPlayer() {
		return friendPlayer;
	}

	public void setFriendPlayer(FriendPlayer friendPlayer) {
		this.friendPlayer = friendPlayer;
	}

}
