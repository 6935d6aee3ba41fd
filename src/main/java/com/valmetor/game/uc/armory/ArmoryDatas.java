/*
 * Holds one batch of arena data: opponents as map players, fight records, system announcement
 * records, remaining fights, collectable gold and the player's rank. Setting the rank also stores
 * it in GameContext.
 */
package com.valmetor.game.uc.armory;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.map.MapPlayer;

import java.util.ArrayList;

public class ArmoryDatas {
	private ArrayList<MapPlayer> mMapPlayers;
	private ArrayList<ArmoryFightRecord> mFightRecord;
	private ArrayList<ArmoryFightRecord> mAnnouceSystem;
	/**
	 * These int fields are package-private, so code in this package can write playerRank directly
	 * and skip the GameContext update done by setPlayerRank.
	 */
	int leftFightTimes;
	int goldCanBeGet;
	int playerRank;

	public ArrayList<MapPlayer> getMapPlayers() {
		return mMapPlayers;
	}

	public void setMapPlayers(ArrayList<MapPlayer> mapPlayers) {
		this.mMapPlayers = mapPlayers;
	}

	public ArrayList<ArmoryFightRecord> getFightRecord() {
		return mFightRecord;
	}

	public void setFightRecord(ArrayList<ArmoryFightRecord> fightRecord) {
		this.mFightRecord = fightRecord;
	} 

	public ArrayList<ArmoryFightRecord> getAnnouceSystem() {
		return mAnnouceSystem;
	}

	public void setAnnouceSystem(ArrayList<ArmoryFightRecord> announceSystem) {
		this.mAnnouceSystem = announceSystem;
	}

	public int getLeftFightTimes() {
		return leftFightTimes;
	}

	public void setLeftFightTimes(int leftFightTimes) {
		this.leftFightTimes = leftFightTimes;
	}

	public int getGoldCanBeGet() {
		return goldCanBeGet;
	}

	public void setGoldCanBeGet(int goldCanBeGet) {
		this.goldCanBeGet = goldCanBeGet;
	}
	
	public int getPlayerRank() {
		return playerRank;
	}

	public void setPlayerRank(int playerRank) {
		this.playerRank = playerRank;
		GameContext.setArmoryRank(playerRank);
	}

}
