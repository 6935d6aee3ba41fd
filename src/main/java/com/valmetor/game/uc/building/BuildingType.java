/*
 * Lists the building types, each pairing a byte code that callers switch on with a string resource
 * ID for its display name.
 */
package com.valmetor.game.uc.building;

import com.valmetor.game.uc.R;

//建筑类型:农田-兵营-银行
public enum BuildingType {
	farm((byte) 0, R.string.farm),
	barrack((byte) 1, R.string.barrack),
	bank((byte) 2, R.string.bank),
	/**
	 * Codes don't follow declaration order, so ordinal() and getType() differ for the last three
	 * constants.
	 */
	peachGarden((byte)5,R.string.peachgarden),
	market((byte)3,R.string.market),
	citywall((byte)4,R.string.citywall);

	private byte mType;
	private int mNameResID;

	private BuildingType(byte t, int r) {
		mType = t;
		mNameResID = r;
	}

	public byte getType() {
		return mType;
	}

	public int getNameResID() {
		return mNameResID;
	}
}
