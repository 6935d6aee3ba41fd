/*
 * Handles message code 2000, which SoquTrackModule posts at startup. It resends every track file
 * left in packageDataDir/Track, all under one action. A file is deleted only after a 200 or 302
 * response, so each undelivered track is retried on the next run.
 */
package com.garbevia.android;

import android.os.Handler;

import java.io.File;

//初始化卡槽
class SoquTrackInitSlot extends SoquTrackSlot {

    SoquTrackInitSlot(Handler handler) {
        super(handler);
        this.messageCode = 2000;
    }

    @Override
    protected void processSoquAction(SoquAction action) {
        // Registered first so that results for the messages pushed below can find the action.
        this.actionMap.put(action.actionUUID, action);
        File trackDir = new File(new StringBuilder(String.valueOf(SoquAppInfo.packageDataDir))
                .append("/").append("Track").append("/").toString());

        if (!trackDir.exists())
            trackDir.mkdirs();

        // listFiles returns null if the path is not a directory or cannot be read; nothing is sent
        // then.
        File[] trackFileList = trackDir.listFiles();

        if (trackFileList != null) {
            for (int index = 0; index < trackFileList.length; index++) {
                SoquTrackMessage message = new SoquTrackMessage();
                message.trackPath = trackFileList[index].getPath();
                message.callback = this.callback;

                action.messageQueue.add(message);
                this.mtaMap.put(message.messageUUID, action.actionUUID);

                SoquNetModule.getInstance().pushSoquMessage(message);
            }
        }

        // Checked right after queuing; if it reports finished, the action is closed here,
        // otherwise processSoquTrackMessage closes it once all its messages have succeeded.
        if (action.isActionFinish()) {
            this.actionMap.remove(action.actionUUID);
            if (action.callback != null)
                action.callback.onSoquActionFinish(action);
        }
    }
}
