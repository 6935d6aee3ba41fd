/*
 * Handles the server reply to a friend armory-rank query: on response code 0 it stores field 10 as
 * uid's rank in GameContext, then starts a FriendArmoryRankRefresh thread to announce it.
 */
package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

class FriendArmoryRankCallback extends Request.Callback {
		private final int uid;

		FriendArmoryRankCallback(int i) {
			uid = i;
		}

		/**
		 * A failed send is ignored, so the stored rank stays unchanged and no refresh event fires.
		 */
		@Override
		public void onSendFailed(Transaction transaction) {
		}

		@Override
		public void onResponseReceived(Transaction t) {
			Response res = t.response();
			byte responseCode = res.getField(FieldType.ResponseCode)
					.getByte();
			if (responseCode == 0) {
				int ranking = res.getField((byte) 10).getInt();
				AndLog.d("LRSG", "玩家" + uid + "的排名为:" + ranking);
				GameContext.setFriendArmoryRank(uid, ranking);
				// 通知刷新好友排名
				Thread t1 = new Thread(new FriendArmoryRankRefresh(this, uid));
				t1.start();
			}
		}
	}
