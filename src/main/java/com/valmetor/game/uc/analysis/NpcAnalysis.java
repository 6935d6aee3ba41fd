/*
 * A plain holder with public fields and no behaviour of its own.
 */
package com.valmetor.game.uc.analysis;

/**
 * One stage fight against an NPC, as stored in AnalysisDatabase.
 */
public class NpcAnalysis {
	public String mNpcID;
	public byte mUserLevel;
	public byte mDifficulty;
	public byte mSuccess;
}
