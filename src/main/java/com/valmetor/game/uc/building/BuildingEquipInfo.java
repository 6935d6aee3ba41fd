/*
 * Holds the four values passed to the constructor, with a getter and setter for each and no checks
 * or derived state.
 */
package com.valmetor.game.uc.building;

public class BuildingEquipInfo {
	
	private int cid;
	private String png;
	private byte type;
	private int used;
	
	/**
	 * Stores each argument unchanged; a null png is accepted.
	 */
	public BuildingEquipInfo(int cid, String png, byte type, int used) {
		super();
		this.cid = cid;
		this.png = png;
		this.type = type;
		this.used = used;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public String getPng() {
		return png;
	}
	public void setPng(String png) {
		this.png = png;
	}
	public byte getType() {
		return type;
	}
	public void setType(byte type) {
		this.type = type;
	}
	public int getUsed() {
		return used;
	}
	public void setUsed(int used) {
		this.used = used;
	}


}
