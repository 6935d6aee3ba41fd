/*
 * Singleton that runs SoquTasks on a four-thread scheduled pool and keeps each task's
 * ScheduledFuture by taskUUID, so the task can be restarted or cancelled later. A task must be
 * registered before resetSoquTask or unregisterSoquTask has any effect; both do nothing for an
 * unknown UUID.
 */
package com.garbevia.android;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

//定时任务模块
public class SoquTaskModule {

    private static SoquTaskModule ourInstance = new SoquTaskModule();

    private final ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(4);
    private final ConcurrentHashMap<UUID, ScheduledFuture<?>> scheduledFutureMap;

    public static SoquTaskModule getInstance() {
        return ourInstance;
    }

    private SoquTaskModule() {
        scheduledFutureMap = new ConcurrentHashMap<>();
    }

    /**
     * isRate chooses repetition every periodTime seconds after delayTime; otherwise the task runs
     * once after delayTime seconds.
     */
    public void registerSoquTask(SoquTask task) {
        if (task.isRate) {
            ScheduledFuture<?> scheduledFuture = stpe.scheduleAtFixedRate(task, task.delayTime, task.periodTime, TimeUnit.SECONDS);
            scheduledFutureMap.put(task.taskUUID, scheduledFuture);
        } else {
            ScheduledFuture<?> scheduledFuture = stpe.schedule(task, task.delayTime, TimeUnit.SECONDS);
            scheduledFutureMap.put(task.taskUUID, scheduledFuture);
        }
    }

    /**
     * Applies only to one-shot tasks. For example, with delayTime 30 and a reset 20 seconds after
     * registering, the run moves to 30 seconds after the reset.
     */
    public void resetSoquTask(SoquTask task) {
        if (scheduledFutureMap.containsKey(task.taskUUID) && !task.isRate) {
            ScheduledFuture<?> scheduledFuture = scheduledFutureMap.get(task.taskUUID);
            // Cancel is skipped only when the future is both done and cancelled; cancelling an
            // already finished future has no effect.
            if (!scheduledFuture.isDone() || !scheduledFuture.isCancelled()) {
                scheduledFuture.cancel(true);
            }

            scheduledFuture = stpe.schedule(task, task.delayTime, TimeUnit.SECONDS);
            scheduledFutureMap.replace(task.taskUUID, scheduledFuture);
        }
    }

    /**
     * Cancels with interruption, then forgets the future so a later reset no longer applies.
     */
    public void unregisterSoquTask(SoquTask task) {
        if (scheduledFutureMap.containsKey(task.taskUUID)) {
            scheduledFutureMap.get(task.taskUUID).cancel(true);
            scheduledFutureMap.remove(task.taskUUID);
        }
    }
}
