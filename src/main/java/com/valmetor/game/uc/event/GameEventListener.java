/*
 * Callback each registered listener receives for every dispatched event.
 */
package com.valmetor.game.uc.event;

public interface GameEventListener {
	void onEvent(GameEvent event, Object... param);
}
