/*
 * Starts a StubServer, points GameContext's server info at its TCP port, connects an LRSGClient
 * and sends one login request. The callback stores the response and releases a semaphore, both on
 * a reply and on a failed send. The test thread waits at most 10 s and then tells the two cases
 * apart by whether a response was stored. tearDown disconnects the client before it stops the
 * server.
 */
package com.valmetor.game.uc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.valmetor.game.RequestFactory;
import com.valmetor.game.ServerInfo;
import com.valmetor.game.uc.GameContext;
import com.valmetor.socketclient.Transaction;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;
import com.valmetor.socketclient.message.Response;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Account;
import stubserver.StubServer;

/**
 * The login command's round trip through the game's socket client: LRSGClient connects to the
 * server the server list named, sends login for a returning account and gets back its uid.
 */
@RunWith(RobolectricTestRunner.class)
public class LRSGClientTest {
	private StubServer mServer;
	private LRSGClient mClient;

	@After
	public void tearDown() {
		if (mClient != null) {
			mClient.disConnect();
		}
		if (mServer != null) {
			mServer.stop();
		}
	}

	@Test
	public void loginAnswersWithTheAccountsUid() throws Exception {
		mServer = StubServer.start();
		Account account = mServer.account("returning");
		GameContext.mGamePlatformInfo.serverinfo = new ServerInfo(StubServer.SERVER_NAME, 2, true, account.nick,
				account.level, System.getProperty("stubserver.ip", "127.0.0.1"), 8085, mServer.tcpPort(), StubServer.SERVER_ID);
		mClient = new LRSGClient();
		assertTrue(mClient.connect());
		// SendingThread's handler exists only once its looper runs.
		Thread.sleep(500);

		// A one-slot array and a semaphore hand the response from the client's callback thread to
		// the test thread. The release comes after the write, and a successful acquire sees
		// everything done before the release.
		final Response[] answer = new Response[1];
		final Semaphore done = new Semaphore(0);
		Request request = RequestFactory.createRequest(CommandID.login);
		// Field 10 carries the account name the stub account was fetched by. The answer's field 10
		// must hold that account's uid.
		request.addField(new Field((byte) 10, "returning"));
		request.addField(new Field((byte) 11, StubServer.SERVER_ID));
		request.addField(new Field((byte) 14, "1.0.0"));
		request.addField(new Field((byte) 15, "device"));
		request.Callback = new Request.Callback() {
			@Override
			public void onResponseReceived(Transaction transaction) {
				answer[0] = transaction.response();
				done.release();
			}

			@Override
			public void onSendFailed(Transaction transaction) {
				done.release();
			}
		};
		mClient.sendRequest(request);

		// tryAcquire fails the test after 10 s if neither callback ran. onSendFailed releases but
		// leaves answer[0] null, which assertNotNull then catches.
		assertTrue(done.tryAcquire(10, TimeUnit.SECONDS));
		assertNotNull(answer[0]);
		// The login must answer with 0 in ResponseCode and the uid in field 10, and loginCount 1
		// shows that the server handled exactly one login.
		assertEquals(0, answer[0].getField(FieldType.ResponseCode).getByte());
		assertEquals(account.uid, answer[0].getField((byte) 10).getInt());
		assertEquals(1, account.loginCount);
	}
}
