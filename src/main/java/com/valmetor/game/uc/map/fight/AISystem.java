/*
 * Single shared record of whether the fight is entrusted, which forwards the entrust-start and
 * round-over events to the game event dispatcher. getInstance creates the object on its first call
 * and returns that same object afterwards. The flag only changes through setEntrusted.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.event.GameEvent;

public class AISystem implements IAISystem {
	private static AISystem mInstance;

	private boolean isEntrusted = false;

	private AISystem() {

	}

	public static AISystem getInstance() {
		if (mInstance == null) {
			mInstance = new AISystem();
		}

		return mInstance;
	}

	public void setEntrusted(boolean isEntrusted) {
		this.isEntrusted = isEntrusted;
	}

	@Override
	public boolean isEntrusted() {
		return this.isEntrusted;
	}

	@Override
	public void onStartEntrusted() {
		// start_entrust is sent only while the flag is set; round_over below is sent every time.
		if (this.isEntrusted) {
			GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.start_entrust);
		}

	}

	@Override
	public void onRoundOver() {
		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.round_over);

	}

}
