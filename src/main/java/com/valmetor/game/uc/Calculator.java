/*
 * Adds four stats into one combat-power score; an int overflow wraps silently.
 */
package com.valmetor.game.uc;

/**
 * 战力计算
 */
public class Calculator {

	/**
	 * 总计战力: the sum of attack, defence, life and army. XianGong is not part of it.
	 */
	public static int getAtkScore(int atk, int def, int life, int army) {
		return atk + def + life + army;
	}
}
