/*
 * Holds the data for a recapture reward: one escort map player, the rob map players and the
 * assistant figures. Getters return exactly what the setters received, and each field is null
 * until set.
 */
package com.valmetor.game.uc.escort;

import com.valmetor.game.uc.avatar.AssistantFigure;

import java.util.ArrayList;

public class RecaptureRewardDatas {
	private EscortMapPlayer escortMapPlayer;

	private ArrayList<RobMapplayer> robMapplayers;

	private ArrayList<AssistantFigure> assistantFigures;

	public EscortMapPlayer getEscortMapPlayer() {
		return escortMapPlayer;
	}

	public void setEscortMapPlayer(EscortMapPlayer escortMapPlayer) {
		this.escortMapPlayer = escortMapPlayer;
	}

	public ArrayList<RobMapplayer> getRobMapplayers() {
		return robMapplayers;
	}

	public void setRobMapplayers(ArrayList<RobMapplayer> robMapplayers) {
		this.robMapplayers = robMapplayers;
	}

	/**
	 * These accessors are named for escort assistants but store and read the assistantFigures
	 * field.
	 */
	public ArrayList<AssistantFigure> getEscortAssistants() {
		return assistantFigures;
	}

	public void setEscortAssistants(ArrayList<AssistantFigure> escortAssistants) {
		this.assistantFigures = escortAssistants;
	}

}
