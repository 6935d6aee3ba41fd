/*
 * Pairs the rob records with the rob map players of one rob map; both lists are stored as given
 * and are null until set.
 */
package com.valmetor.game.uc.escort;

import java.util.ArrayList;

public class RobMapDatas {
	private ArrayList<EscortPlayerRecord> robPlayerRecords;
	private ArrayList<RobMapplayer> robMapplayers;

	public ArrayList<RobMapplayer> getRobMapplayers() {
		return robMapplayers;
	}

	public void setRobMapplayers(ArrayList<RobMapplayer> robMapplayers) {
		this.robMapplayers = robMapplayers;
	}

	public ArrayList<EscortPlayerRecord> getRobPlayerRecords() {
		return robPlayerRecords;
	}

	public void setRobPlayerRecords(ArrayList<EscortPlayerRecord> robPlayerRecords) {
		this.robPlayerRecords = robPlayerRecords;
	}

}
