/*
 * Holds a rank, a nickname and an integral, set once in the constructor and read only through
 * getters; no value is checked.
 */
package com.valmetor.game.uc.activity;

/**
 * One row of the treasure-hunt ranking.
 */
public class TreasureHuntRankInfo {
	private int rank;
	private String nick;
	private int integral;

	public TreasureHuntRankInfo(int rank, String nick, int integral) {
		this.rank = rank;
		this.nick = nick;
		this.integral = integral;
	}

	public int getRank() {
		return rank;
	}

	public String getNick() {
		return nick;
	}

	public int getIntegral() {
		return integral;
	}
}
