/*
 * Stores a fight player's integer attributes, keyed by the Attrib enum, in one attribute map. Max
 * HP and max army are kept in their own fields, outside that map.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.game.IntegerAttribute;

public class Player {
	
	public enum Attrib {
		atk,
		def,
		life,
		army,
		level,//等级
		honor,//荣誉
		maxArmy,//最大兵力
		exp,//经验
		group,//军团
		xianGong//仙宫等级
	}
	/** 角色基本属性 */
	protected IntegerAttribute<Attrib> mAttrib = new IntegerAttribute<Attrib>();
	
	private int mMaxHp;
	/**
	 * This field is separate from Attrib.maxArmy. setMaxArmy never touches the map entry, and
	 * setAttrib never touches this field.
	 */
	private int mMaxArmy;

	/**
	 * Every new player starts at level 2. Callers can overwrite it through setAttrib.
	 */
	public Player() {
		//初始等级
		mAttrib.set(Attrib.level, 2);
	}

	public void setAttrib(Attrib attrib, int value) {
		mAttrib.set(attrib, value);
	}

	public void setMaxHp(int maxHp) {
		mMaxHp = maxHp;
	}

	public void setMaxArmy(int maxArmy) {
		mMaxArmy = maxArmy;
	}

	public int getMaxArmy() {
		return mMaxArmy;
	}

	public int getMaxHp() {
		return mMaxHp;
	}

	public int getAttrib(Attrib attrib) {
		return mAttrib.get(attrib);
	}

}
