/*
 * Singleton logic module that registers five slots in slotMap by their messageCode, all sharing
 * the module's handler. It then posts code 2000 with a new action, so leftover track files are
 * resent once the instance is created.
 */
package com.garbevia.android;

import android.os.Message;

//追踪消息模块
public class SoquTrackModule extends SoquLogicModule {

    private static SoquTrackModule ourInstance = new SoquTrackModule();

    public static SoquTrackModule getInstance() {
        return ourInstance;
    }

    private SoquTrackModule() {
        // handler and slotMap come from SoquLogicModule.
        SoquTrackInitSlot slot1 = new SoquTrackInitSlot(this.handler);
        this.slotMap.put(slot1.messageCode, slot1);

        SoquTrackActivationSlot slot2 = new SoquTrackActivationSlot(this.handler);
        this.slotMap.put(slot2.messageCode, slot2);

        SoquTrackLoginServerSlot slot3 = new SoquTrackLoginServerSlot(this.handler);
        this.slotMap.put(slot3.messageCode, slot3);

        SoquTrackCreateCharacterSlot slot4 = new SoquTrackCreateCharacterSlot(this.handler);
        this.slotMap.put(slot4.messageCode, slot4);

        SoquCheckTokenSlot slot5 = new SoquCheckTokenSlot(this.handler);
        this.slotMap.put(slot5.messageCode, slot5);

        // Posted only after every slot is registered, so the init slot is in place to handle it.
        Message message = this.handler.obtainMessage(2000);
        message.obj = new SoquAction();
        message.sendToTarget();
    }
}
