/*
 * Runnable that dispatches refresh_friend_armory_rank with uid on the game event dispatcher, on
 * its own thread rather than the one that received the response.
 */
package com.valmetor.game.uc;

import com.valmetor.game.uc.event.GameEvent;

class FriendArmoryRankRefresh implements Runnable {
		final FriendArmoryRankCallback callback;
		private final int uid;

		FriendArmoryRankRefresh(final FriendArmoryRankCallback friendArmoryRankCallback, final int i) {
			this.callback = friendArmoryRankCallback;
			uid = i;
		}

		public void run() {
			GameContext.getGameEventDispatcher().dispatchEvent(
					GameEvent.refresh_friend_armory_rank, uid);
		}
	}
