/*
 * Handles the token-check action by writing a request line to a track file and sending a track
 * message for it. processSoquAction builds the text from the action's url, code and token params,
 * stores it under the data dir's Track folder, registers the action in actionMap and the
 * message-to-action link in mtaMap, then pushes the message to SoquNetModule.
 */
package com.garbevia.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

public class SoquCheckTokenSlot extends SoquTrackSlot {

	protected SoquCheckTokenSlot(Handler handler) {
		super(handler);
		messageCode = SoquCode.Check_Token_Action;
	}

	@Override
	protected void processSoquAction(SoquAction action) {
		final StringBuilder sb = new StringBuilder();
		sb.append(action.params.getString("url"));
		sb.append("code=" + action.params.getString("code"));
		sb.append("&token=" + action.params.getString("token"));
		Time time = new Time();
		time.setToNow();
		// Name is seconds since the epoch, "_" and a random UUID, so concurrent calls don't
		// collide; initSoquInfo must have run, otherwise the path starts with "null".
		final String file = SoquAppInfo.packageDataDir + "/" + "Track" + "/"
				+ String.valueOf(time.toMillis(true) / 1000) + "_"
				+ UUID.randomUUID().toString() + ".dat";
		final File outputFile = new File(file);
		outputFile.getParentFile().mkdirs();
		SoquFileUtility.writeStringToFile(outputFile, sb.toString());
		SoquLog.d(getClass(), sb.toString());
		actionMap.put(action.actionUUID, action);
		SoquTrackMessage message = new SoquTrackMessage();
		message.trackPath = file;
		message.callback = callback;
		action.messageQueue.add(message);
		mtaMap.put(message.messageUUID, action.actionUUID);
		SoquNetModule.getInstance().pushSoquMessage(message);
	}
	
}
