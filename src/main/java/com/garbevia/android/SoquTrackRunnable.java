/*
 * Sends one SoquTrackMessage on a network thread. It builds a fresh HttpClient with plain http on
 * port 80 and https through SNSSSLSocketFactory, executes the message's request, and stores
 * StatusCode and ResponseBody in msg.result. On any exception it clears both keys and waits one
 * second. The callback runs in finally, so the slot gets a result for every attempt; a missing
 * StatusCode reads as 0 and leads to a retry.
 */
package com.garbevia.android;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

//追踪启动程序
class SoquTrackRunnable extends SoquRunnable {
    SoquTrackRunnable(SoquTrackMessage msg) {
        super(msg);
    }

    @Override
    public void run() {
        try {
            SchemeRegistry supportedSchemes = new SchemeRegistry();
            supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            supportedSchemes.register(new Scheme("https", new SNSSSLSocketFactory(), 443));

            HttpParams params = new BasicHttpParams();
            // Both timeouts are 5000 ms, so an unreachable server fails in about five seconds
            // rather than hanging the thread.
            params.setParameter("http.connection.timeout", 5000);
            params.setParameter("http.socket.timeout", 5000);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            // A new single-connection manager per run, so no connection is shared between
            // messages.
            SingleClientConnManager connMgr = new SingleClientConnManager(params, supportedSchemes);
            HttpClient client = new DefaultHttpClient(connMgr, params);
            HttpResponse response = client.execute(msg.createHttpRequest());

            this.msg.result.putInt("StatusCode", response.getStatusLine().getStatusCode());
            byte[] responseData = EntityUtils.toByteArray(response.getEntity());

            this.msg.result.putByteArray("ResponseBody", responseData);
        } catch (Exception e) {
            try {
                // Clears a partial result; for example, if the status was stored but reading the
                // body threw, the slot would otherwise see a success without a body.
                this.msg.result.remove("StatusCode");
                this.msg.result.remove("ResponseBody");

                // Delays the callback, and so any resend, by about one second after a failure.
                Thread.currentThread().sleep(1000, 0);
            } catch (InterruptedException e1) {
            }
        } finally {
            // finally makes the callback fire on success and on failure alike.
            if (this.msg.callback != null)
                this.msg.callback.onSoquMessageFinish(this.msg);
        }
        // Runs after the callback, once the result has already been reported.
        super.run();
    }
}
