/*
 * Handles message code 2004. It builds a tracking URL from the configured base, the api key, the
 * stored user_id and channelId, the gameServerId parameter, the isNew flag as "&new=", and the
 * device and android IDs. The URL is saved to a file under packageDataDir/Track so it can be
 * resent after a restart, then sent as a SoquTrackMessage tied to the registered action.
 */
package com.garbevia.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

//登录服务器卡槽
public class SoquTrackLoginServerSlot extends SoquTrackSlot {
    protected SoquTrackLoginServerSlot(Handler handler) {
        super(handler);
        this.messageCode = 2004;
    }

    @Override
    protected void processSoquAction(SoquAction action) {
        String apiKey = action.params.getString("apiKey");

        StringBuilder trackData = new StringBuilder();
        trackData.append(SoquManager.getInstance().getConfigURL("track"));
        trackData.append("ver=soqu_act_1.0");
        trackData.append("&api=" + apiKey);
        // user_id comes from preferences at the time of the call, not from the action params.
        trackData.append("&uid=" + SoquPreferences.getInstance().getStringValue("user_id"));
        trackData.append("" + action.params.getString("gameServerId"));
        // isNew is read as a String param and appended as-is.
        trackData.append("&new="+action.params.getString("isNew"));
        trackData.append("" + SoquPreferences.getInstance().getStringValue("channelId"));
        trackData.append("&dev=3");
        trackData.append("&mac=" + SoquDeviceInfo.deviceID);
        trackData.append("&udid=" + SoquDeviceInfo.androidID);

        Time trackTime = new Time();
        trackTime.setToNow();
        // Whole seconds plus '_' plus a random UUID give each track file its own name.
        String trackPath = new StringBuilder(String.valueOf(SoquAppInfo.packageDataDir))
                .append("/").append("Track").append("/")
                .append(String.valueOf(trackTime.toMillis(true) / 1000)).append("_")
                .append(UUID.randomUUID().toString()).append("").toString();

        File trackFile = new File(trackPath);
        // Creates the Track directory when absent so the write succeeds.
        trackFile.getParentFile().mkdirs();
        SoquFileUtility.writeStringToFile(trackFile, trackData.toString());

        SoquLog.d(this.getClass(), trackData.toString());

        // Registered before sending so processSoquTrackMessage can find and close it.
        this.actionMap.put(action.actionUUID, action);

        SoquTrackMessage msg = new SoquTrackMessage();
        msg.trackPath = trackPath;
        msg.callback = this.callback;

        action.messageQueue.add(msg);
        this.mtaMap.put(msg.messageUUID, action.actionUUID);

        SoquNetModule.getInstance().pushSoquMessage(msg);
    }
}
