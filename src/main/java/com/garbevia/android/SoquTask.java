/*
 * Base Runnable for jobs that SoquTaskModule schedules, keyed by a random taskUUID, with times
 * read as seconds.
 */
package com.garbevia.android;

import java.util.UUID;

//定时任务
public abstract class SoquTask implements Runnable {
    public UUID taskUUID;
    public long delayTime;
    public long periodTime;
    public boolean isRate;

    protected SoquTask() {
        this.taskUUID = UUID.randomUUID();
    }

    public void run() {

    }
}
