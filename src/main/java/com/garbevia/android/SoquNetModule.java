/*
 * Runs queued messages on their own threads while capping how many run at once. Messages wait in
 * one queue per type. Every push, cancel or finish calls scheduleMessageMap, which starts request
 * messages until 16 are running, then track messages until 12 are running. Running work is kept in
 * runnableMap under the message's UUID. Each SoquRunnable removes itself through
 * onSoquRunnableFinish at the end of run, which frees a slot and starts the next round.
 */
package com.garbevia.android;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 网络模块
 *
 * @hide
 */
public class SoquNetModule {
    private static SoquNetModule ourInstance = new SoquNetModule();

    /**
     * Track messages start only while fewer than 12 are running, which keeps up to 4 slots for
     * request messages, whose limit is 16.
     */
    private static final int Default_Pool_Size = 12;
    private static final int Max_Pool_Size = 16;

    /**
     * @return 网络模块单例
     */
    public static SoquNetModule getInstance() {
        return ourInstance;
    }

    /**
     * HTTP请求子线程映射
     */
    private final ConcurrentHashMap<UUID, SoquRunnable> runnableMap;

    /**
     * 处理各种类型SoquMessage的Map
     */
    private final ConcurrentHashMap<Integer, ConcurrentLinkedQueue<SoquMessage>> messageMap;

    /**
     * 构造函数
     */
    private SoquNetModule() {
        this.runnableMap = new ConcurrentHashMap<UUID, SoquRunnable>();
        this.messageMap = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<SoquMessage>>();
        // Only these three types get queues; a message of any other type is never queued.
        this.messageMap.put(SoquMessage.HTTP_REQ_MESSAGE, new ConcurrentLinkedQueue<SoquMessage>());
        this.messageMap.put(SoquMessage.HTTP_TRACK_MESSAGE, new ConcurrentLinkedQueue<SoquMessage>());
        this.messageMap.put(SoquMessage.HTTP_SUSPEND_MESSAGE, new ConcurrentLinkedQueue<SoquMessage>());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.messageMap.clear();
        this.runnableMap.clear();
    }

    /**
     * @param messageList SoquMessage列表
     */
    public void pushSoquMessageArray(LinkedBlockingQueue<SoquMessage> messageList) {
        // Each message is pushed and scheduled on its own, so the first messages may already be
        // running before the later ones are queued.
        while (messageList.size() != 0) {
            SoquMessage msg = messageList.poll();
            this.pushSoquMessage(msg);
        }
    }

    /**
     * @param msg 待加入SoquMessage
     */
    public void pushSoquMessage(SoquMessage msg) {
        // A message whose type has no queue is dropped without notice; a null msg throws
        // NullPointerException.
        if (this.messageMap.containsKey(msg.messageType)) {
            ConcurrentLinkedQueue<SoquMessage> targetQueue = this.messageMap.get(msg.messageType);
            targetQueue.add(msg);
            this.scheduleMessageMap();
        }
    }

    /**
     * @param msg 待取消SoquMessage
     */
    public void cancelSoquMessage(SoquMessage msg) {
        // A message still queued is simply removed. A running message is found by UUID, its client
        // is shut down and its slot freed at once, without waiting for its thread to end.
        // Rescheduling follows in both cases so a freed slot gets filled.
        if (this.messageMap.containsKey(msg.messageType)) {
            ConcurrentLinkedQueue<SoquMessage> targetQueue = this.messageMap.get(msg.messageType);
            if (targetQueue.contains(msg)) {
                targetQueue.remove(msg);
            } else if (this.runnableMap.containsKey(msg.messageUUID)) {
                SoquRunnable runnable = this.runnableMap.get(msg.messageUUID);
                runnable.destoryRunnable();
                this.runnableMap.remove(msg.messageUUID);
            }
            this.scheduleMessageMap();
        }
    }

    /**
     * Stops at the first stage that reports the pool full. Example: with 10 running and 3 requests
     * queued, all 3 start, giving 13, and tracks are then skipped because 13 >= 12.
     */
    public void scheduleMessageMap() {
        boolean schedule = this.scheduleHTTPReqMessage();

        if (schedule) {
            schedule = this.scheduleTrackMessage();
            if (schedule) {
                schedule = this.scheduleSuspendMessage();
            }
        }
    }

    /**
     * 填充线程池直到数量达到Max_Pool_Size
     */
    private boolean scheduleHTTPReqMessage() {
        boolean success = true;

        // Starts nothing if the pool is already full. Otherwise the cap is rechecked after each
        // start, so the loop stops at exactly 16. A null from poll, possible if another thread
        // took the item first, is skipped.
        if (runnableMap.size() >= SoquNetModule.Max_Pool_Size) {
            success = false;
        } else {
            ConcurrentLinkedQueue<SoquMessage> targetQueue = this.messageMap.get(SoquMessage.HTTP_REQ_MESSAGE);
            while (targetQueue.size() != 0) {
                SoquMessage msg = targetQueue.poll();
                if (null == msg) {
                    continue;
                }
                SoquRunnable runnable = (SoquRunnable) msg.createMessageRunnable();
                // The runnable is put in the map before its thread starts, so its own removal in
                // onSoquRunnableFinish can never run before the put.
                runnableMap.put(msg.messageUUID, runnable);
                Thread thread = new Thread(runnable);
                thread.start();
                if (runnableMap.size() >= SoquNetModule.Max_Pool_Size) {
                    success = false;
                    break;
                }
            }
        }
        return success;
    }

    /**
     * @return 调度结果
     */
    private boolean scheduleTrackMessage() {
        boolean success = true;
        // Same loop as for requests, but with the lower limit of 12.
        if (this.runnableMap.size() >= SoquNetModule.Default_Pool_Size) {
            success = false;
            return success;
        }
        ConcurrentLinkedQueue<SoquMessage> targetQueue = this.messageMap.get(SoquMessage.HTTP_TRACK_MESSAGE);
        while (targetQueue.size() != 0) {
            SoquMessage msg = targetQueue.poll();
            if (null == msg) {
                continue;
            }
            SoquRunnable runnable = (SoquRunnable) msg.createMessageRunnable();
            this.runnableMap.put(msg.messageUUID, runnable);
            Thread thread = new Thread(runnable);
            thread.start();
            if (runnableMap.size() >= SoquNetModule.Default_Pool_Size) {
                success = false;
                break;
            }
        }
        return success;
    }

    /**
     * @return 方法调用结果
     */
    private boolean scheduleSuspendMessage() {
        // Always reports success and starts nothing, so suspend-type messages stay queued until
        // they are cancelled.
        return true;
    }

    /**
     *
     * 从SoquRunnable的Run调用,移除待完成Runnable并调用Schedule继续调度
     *
     */
    void onSoquRunnableFinish(SoquMessage msg) {
        // Runs on the finishing runnable's own thread, so the next round of scheduling also runs
        // there.
        this.runnableMap.remove(msg.messageUUID);
        this.scheduleMessageMap();
    }
}
