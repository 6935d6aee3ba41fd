/*
 * Two constants with no fields or methods.
 */
package com.valmetor.game.uc.map;

/**
 * The way a map page turns.
 */
public enum MapDirection {
	LEFT, RIGHT
}
