/*
 * Describes one fighting side through read-only getters. getAvatarFigure() gives the chief, the
 * indexed overload reads any of the five slots, and getChiefIndex tells which slot holds the
 * chief.
 */
package com.valmetor.game.uc;

import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.AvatarFigure;

import java.util.List;

/**
 * One side of a fight: the chief, the assistants and the slots (0-4) they stand in.
 */
public interface FightingTeam {

	long getID();

	String getNickName();

	/**
	 * The chief's figure.
	 */
	AvatarFigure getAvatarFigure();

	/**
	 * The figure standing in slot index (0-4), or null when the slot is empty.
	 */
	AvatarFigure getAvatarFigure(int index);

	/**
	 * The slot the chief stands in.
	 */
	int getChiefIndex();

	List<AssistantFigure> getAllAssistant();
}
