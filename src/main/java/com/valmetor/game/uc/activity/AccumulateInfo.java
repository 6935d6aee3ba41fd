/*
 * Plain value holder with a lower and an upper limit, five paired byte-array type and string value
 * slots, a state byte and a total award count. It has no logic: it is filled through the
 * all-arguments constructor and then read or changed through getters and setters, with no check on
 * ranges or that down_limit is below up_limit.
 */
package com.valmetor.game.uc.activity;

public class AccumulateInfo {
	
	/**
	 * Neither limit is validated against the other; callers supply both as given.
	 */
	private int down_limit;
	private int up_limit;
	
	/**
	 * These two-byte arrays are only defaults; the constructor replaces all five with the caller's
	 * arrays.
	 */
	private byte[] type1 = new byte[2];
	private byte[] type2 = new byte[2];
	private byte[] type3 = new byte[2];
	private byte[] type4 = new byte[2];
	private byte[] type5 = new byte[2];
	
	private String value1;
	private String value2;
	private String value3;
	private String value4;
	private String value5;
	
	private byte state;
	
	private int totalGetAwardNum;

	/**
	 * Stores each array reference as passed, so later changes the caller makes to type1 through
	 * type5 show up in this object, and the getters hand out the same arrays.
	 */
	public AccumulateInfo(int down_limit, int up_limit, byte[] type1,
			byte[] type2, byte[] type3, byte[] type4, byte[] type5,
			String value1, String value2, String value3, String value4,
			String value5, byte state, int totalGetAwardNum) {
		super();
		this.down_limit = down_limit;
		this.up_limit = up_limit;
		// Assigning here discards the two-byte default, so a null argument leaves the slot null
		// rather than empty.
		this.type1 = type1;
		this.type2 = type2;
		this.type3 = type3;
		this.type4 = type4;
		this.type5 = type5;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
		this.value4 = value4;
		this.value5 = value5;
		this.state = state;
		this.totalGetAwardNum = totalGetAwardNum;
	}

	/**
	 * Award count is kept as passed; nothing here increments it or bounds it against the limits.
	 */
	public int getTotalGetAwardNum() {
		return totalGetAwardNum;
	}

	public void setTotalGetAwardNum(int totalGetAwardNum) {
		this.totalGetAwardNum = totalGetAwardNum;
	}

	public int getDown_limit() {
		return down_limit;
	}

	public void setDown_limit(int down_limit) {
		this.down_limit = down_limit;
	}

	public int getUp_limit() {
		return up_limit;
	}

	public void setUp_limit(int up_limit) {
		this.up_limit = up_limit;
	}

	public byte[] getType1() {
		return type1;
	}

	public void setType1(byte[] type1) {
		this.type1 = type1;
	}

	public byte[] getType2() {
		return type2;
	}

	public void setType2(byte[] type2) {
		this.type2 = type2;
	}

	public byte[] getType3() {
		return type3;
	}

	public void setType3(byte[] type3) {
		this.type3 = type3;
	}

	public byte[] getType4() {
		return type4;
	}

	public void setType4(byte[] type4) {
		this.type4 = type4;
	}

	public byte[] getType5() {
		return type5;
	}

	public void setType5(byte[] type5) {
		this.type5 = type5;
	}

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public String getValue4() {
		return value4;
	}

	public void setValue4(String value4) {
		this.value4 = value4;
	}

	public String getValue5() {
		return value5;
	}

	public void setValue5(String value5) {
		this.value5 = value5;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}
	
}
