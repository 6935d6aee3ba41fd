/*
 * Contract for a map view that can be placed on the map, switch map in a given direction and
 * report which directions it can move in.
 */
package com.valmetor.game.uc.map;

import org.anddev.andengine.myext.AndView;

public interface MapSprite extends AndView {
	public void toMap();

	public void changeMap(MapDirection direction);

	public boolean[] getDirectionMovable();
}
