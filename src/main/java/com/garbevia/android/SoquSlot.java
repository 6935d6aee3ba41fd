/*
 * Base class for slots that each own a set of in-flight SoquActions. actionMap holds open actions
 * by actionUUID, mtaMap maps each outstanding message UUID back to its owning action, and
 * retryTimesMap counts resends per action. Subclasses override processMessage to start actions and
 * consume results. The error path tears an action down by cancelling its queued messages and
 * failing its sub-actions recursively, then calls its callback. SubActionCallback routes a
 * sub-action's finish or error back into its parent through parentActionUUID.
 */
package com.garbevia.android;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

//卡槽
public abstract class SoquSlot {
    protected Handler handler;
    /**
     * An action is open while it has an entry here; the finish and error paths remove it before
     * calling its callback.
     */
    protected ConcurrentHashMap<UUID, SoquAction> actionMap;
    /**
     * Lets a returned message, which carries only its own UUID, find the action that sent it.
     */
    protected ConcurrentHashMap<UUID, UUID> mtaMap;
    protected SubActionCallback subActionCallback;
    /**
     * Retry counts per action UUID, so every message of one action shares one count; unlike the
     * two maps above, this is a plain HashMap.
     */
    protected Map<UUID, Integer> retryTimesMap;
    /**
     * Handler message code that selects this slot; each subclass sets it in its constructor, for
     * example 2000 for the init slot.
     */
    public int messageCode;

    protected SoquSlot(Handler handler) {
        this.handler = handler;
        actionMap = new ConcurrentHashMap<>();
        mtaMap = new ConcurrentHashMap<>();
        subActionCallback = new SubActionCallback();
        retryTimesMap = new HashMap<>();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.handler = null;
        actionMap.clear();
        mtaMap.clear();
        retryTimesMap.clear();
    }

    public void processMessage(Message message) {
    }

    /**
     * Removes the action before draining its queues, so a sub-action's error that routes back
     * through processSubActionError finds no parent and does not fail it again; an action that is
     * not registered still gets its error callback.
     */
    public final void processSoquActionError(SoquAction action) {
        if (actionMap.containsKey(action.actionUUID)) {
            actionMap.remove(action.actionUUID);

            // Dropping each mtaMap entry leaves a late response with no owning action, and each
            // message is also cancelled in SoquNetModule.
            while (action.messageQueue.size() != 0) {
                SoquMessage resMsg = action.messageQueue.poll();
                this.mtaMap.remove(resMsg.messageUUID);
                SoquNetModule.getInstance().cancelSoquMessage(resMsg);
            }

            // Each sub-action goes through this same method, so a whole tree of nested actions is
            // failed depth-first.
            while (action.subActionQueue.size() != 0) {
                SoquAction subAction = action.subActionQueue.poll();
                this.processSoquActionError(subAction);
            }

            if (action.callback != null)
                action.callback.onSoquActionError(action);
        } else {
            if (action.callback != null)
                action.callback.onSoquActionError(action);
        }
    }

    /**
     * The parent is closed only when isActionFinish reports it done after this sub-action is
     * removed; a parent that is already gone is ignored.
     */
    protected void processSubActionFinish(SoquAction subAction) {
        if (actionMap.containsKey(subAction.parentActionUUID)) {
            SoquAction action = actionMap.get(subAction.parentActionUUID);
            action.subActionQueue.remove(subAction);

            if (action.isActionFinish()) {
                actionMap.remove(action.actionUUID);
                if (action.callback != null)
                    action.callback.onSoquActionFinish(action);
            }
        }
    }

    /**
     * Any single sub-action failure fails the whole parent, along with its remaining messages and
     * sub-actions.
     */
    protected void processSubActionError(SoquAction subAction) {
        if (actionMap.containsKey(subAction.parentActionUUID)) {
            SoquAction action = actionMap.get(subAction.parentActionUUID);
            action.subActionQueue.remove(subAction);

            this.processSoquActionError(action);
        }
    }

    public boolean hasAction(SoquAction action) {
        return actionMap.containsKey(action.actionUUID);
    }

    /**
     * Callback given to sub-actions so their outcome feeds the parent in this slot.
     */
    private class SubActionCallback implements ISoquActionCallback {
        @Override
        public void onSoquActionFinish(SoquAction action) {
            SoquSlot.this.processSubActionFinish(action);
        }

        @Override
        public void onSoquActionError(SoquAction action) {
            SoquSlot.this.processSubActionError(action);
        }
    }
}
