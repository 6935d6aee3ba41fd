/*
 * Base for track slots, run on the shared handler. processMessage starts an action when given a
 * SoquAction and handles a result when given a SoquTrackMessage. TrackMessageCallback reposts each
 * finished message to the handler with this slot's messageCode, so results are processed on the
 * handler's thread. A 200 or 302 deletes the track file and closes the action when its queue
 * empties; any other status resends, limited by retryTimesMap.
 */
package com.garbevia.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

//追踪卡槽
public abstract class SoquTrackSlot extends SoquSlot {
    /**
     * Lets the inner callback read this slot's messageCode.
     */
    private final SoquTrackSlot slot = this;
    protected TrackMessageCallback callback;

    protected SoquTrackSlot(Handler handler) {
        super(handler);
        this.callback = new TrackMessageCallback();
    }

    @Override
    public void processMessage(Message message) {
        if (message.obj instanceof SoquAction) {
            this.processSoquAction((SoquAction) message.obj);
        } else if (message.obj instanceof SoquTrackMessage) {
            this.processSoquTrackMessage((SoquTrackMessage) message.obj);
        }
    }

    protected abstract void processSoquAction(SoquAction action);

    protected void processSoquTrackMessage(SoquTrackMessage message) {
        // Bundle.getInt gives 0 when StatusCode is absent, as after a network exception, which
        // falls into the retry branch.
        int statusCode = message.result.getInt("StatusCode");

        // A 302 counts as delivered, the same as 200.
        if (statusCode == 200 || statusCode == 302) {
            File trackFile = new File(message.trackPath);
            // Deleting the file keeps SoquTrackInitSlot from resending it on the next start.
            trackFile.delete();

            UUID actionUUID = this.mtaMap.get(message.messageUUID);
            this.mtaMap.remove(message.messageUUID);

            SoquAction action = this.actionMap.get(actionUUID);
            action.messageQueue.remove(message);

            // The action closes only when all its messages have succeeded; the ResponseBody of the
            // last one is decoded as UTF-8 into the action's params before the finish callback.
            if (action.messageQueue.size() == 0) {
                this.actionMap.remove(action.actionUUID);
                if (action.callback != null) {
                    if (message.result.containsKey("ResponseBody"))
                        action.params.putString("ResponseBody", EncodingUtils.getString(message.result.getByteArray("ResponseBody"), "UTF-8"));
                    action.callback.onSoquActionFinish(action);
                }
            }
        } else {
            // For a message that keeps failing: the first failure stores 1 and resends, the second
            // raises it to 2 and resends, and the third removes the entry and stops, so there are
            // three attempts. The file then stays on disk for the next startup.
            UUID actionUUID = this.mtaMap.get(message.messageUUID);
            if (this.retryTimesMap.containsKey(actionUUID)) {
                int retryTimes = this.retryTimesMap.get(actionUUID).intValue();
                if (retryTimes < 2) {
                    this.retryTimesMap.put(actionUUID, retryTimes + 1);

                    // A fresh Bundle so the stale status from the failed attempt is not read
                    // again.
                    message.result = new Bundle();
                    SoquNetModule.getInstance().pushSoquMessage(message);
                } else {
                    this.retryTimesMap.remove(actionUUID);
                }
            } else {
                this.retryTimesMap.put(actionUUID, 1);

                message.result = new Bundle();
                SoquNetModule.getInstance().pushSoquMessage(message);
            }
        }
    }

    /**
     * Called on the network thread; posting to the handler moves result processing onto the
     * handler's thread.
     */
    private class TrackMessageCallback implements ISoquMessageCallback {
        @Override
        public void onSoquMessageFinish(SoquMessage msg) {
            Message message = handler.obtainMessage(slot.messageCode);
            message.obj = msg;
            message.sendToTarget();
        }
    }
}
