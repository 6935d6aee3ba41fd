/*
 * Holds the player's own escort data: record entries and escort map players. It has the same shape
 * as FriendEscortDatas without the friend, stores the lists as given, and both stay null until
 * set.
 */
package com.valmetor.game.uc.escort;

import java.util.ArrayList;

public class SelfEscortDatas {

	private ArrayList<EscortPlayerRecord> escortPlayerRecords;
	private ArrayList<EscortMapPlayer> escortMapPlayer;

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

}
