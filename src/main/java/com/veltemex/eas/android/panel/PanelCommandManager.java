/*
 * Runs panel commands one at a time from a queue, sends each to the available panel, and reports
 * start, finish and per-device completion to registered listeners. sendCommand enqueues a command
 * and, when nothing is in flight, calls executeNextCommand. That method marks the manager busy,
 * takes the head of the queue and calls the matching panel method. The REST callback clears the
 * busy flag and starts the next command, so the queue drains as a chain of callbacks. Queue access
 * goes through synchronized helpers, while the busy flag and the listener list are not locked.
 */
package com.veltemex.eas.android.panel;

import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;

import java.util.LinkedList;
import java.util.List;

/**
 * A manager to send all command to panel. And push result to listener.
 */

public class PanelCommandManager {

    private static final String TAG = "PanelCommandManager";

    /**
     * Created lazily by getInstance on first use.
     */
    private static PanelCommandManager sInstance;

    private List<PanelCommandResultListener> mPanelCommandListenerList = new LinkedList<>();

    /**
     * Holds commands that are waiting; the command being run has already been polled out of it.
     */
    private LinkedList<PanelCommand> mCommandQueue;

    /**
     * Queue Strategy.
     * Default is {@code Strategy.REPLACE}
     */
    private Strategy mQueueStrategy = Strategy.REPLACE;

    /**
     * Set just before a command is taken from the queue and cleared in that command's REST
     * callback.
     */
    private boolean isBusy;

    private PanelCommandManager() {
        mCommandQueue = new LinkedList<>();
    }

    /**
     * The method is synchronized so two threads making the first call cannot each construct an
     * instance.
     */
    public synchronized static PanelCommandManager getInstance() {
        if (sInstance == null) {
            sInstance = new PanelCommandManager();
        }

        return sInstance;
    }

    public void sendCommand(final PanelCommand command) {
        if(command != null) {
            this.offer(command);

            // When a command is already in flight, the new one only waits in the queue; the
            // running command's callback picks it up through executeNextCommand.
            if(!isBusy) {
                executeNextCommand();
            }
        }
    }


    /**
     * Drops only the queued commands; a command already sent still gets its callback and still
     * notifies listeners.
     */
    public void cancel() {
        mCommandQueue.clear();
    }

    public Strategy getQueueStrategy() {
        return mQueueStrategy;
    }

    public boolean isBusy() {
        return isBusy;
    }

    /**
     * Set the queue strategy of send command.
     * Default is {@code Strategy.REPLACE}
     * @param strategy
     */
    public void setQueueStrategy(Strategy strategy){
        mQueueStrategy = strategy;
    }

    /**
     * Returns at once if the queue is empty or a command is running, so repeated calls never start
     * two commands together.
     */
    private void executeNextCommand() {
        if(!hasNext() || isBusy) {
            return;
        }

        isBusy = true;

        final PanelCommand cmd = poll();

        notifyCommandStarted(cmd);

        // The panel is looked up when each command runs, not when it was queued.
        final Panel panel = PanelManager.getInstance().getAvailablePanel();
        switch (cmd.getName()) {
            case "v2/switchDevicePSS":
                // The "switch" parameter must hold a decimal integer; a missing parameter makes
                // Integer.parseInt throw NumberFormatException.
                int switchState = Integer.parseInt(cmd.getParamValue("switch"));

                panel.switchDevicePSS(cmd.getDeviceId(), switchState, new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object restObj, Throwable error) {
                        notifyCommandFinished(cmd, restObj, error);
                        // This runs after the finished command has been polled, so the pending
                        // check looks only at commands still waiting for the same device.
                        notifyAllCommandFinished(cmd);
                        // The flag is cleared before the recursive call, because
                        // executeNextCommand returns without doing anything while isBusy is true.
                        isBusy = false;
                        executeNextCommand();
                    }
                });

                break;
            case "v2/switchDimmer":
                // The "level" parameter is parsed the same way as "switch" above and must be an
                // integer string.
                int level = Integer.parseInt(cmd.getParamValue("level"));

                panel.switchDimmer(cmd.getDeviceId(), level, new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object restObj, Throwable error) {
                        notifyCommandFinished(cmd, restObj, error);
                        notifyAllCommandFinished(cmd);
                        isBusy = false;
                        executeNextCommand();
                    }
                });

                break;

            default:
                break;
        }
    }

    /**
     * Under REPLACE, a newer command takes the slot of a waiting one. For example, with the queue
     * [switchDimmer dev 5 level 20, switchDevicePSS dev 7], offering switchDimmer dev 5 level 80
     * gives [switchDimmer dev 5 level 80, switchDevicePSS dev 7], which keeps its original
     * position. Under ADD, the command is always appended.
     */
    private synchronized void offer (PanelCommand command) {

        if(mQueueStrategy == Strategy.REPLACE) {

            boolean isReplaced = false;

            // if there is a pending command with the same name and deviceId,
            // replace it.
            for (int i = 0; i < mCommandQueue.size(); i++) {
                PanelCommand cmd = mCommandQueue.get(i);

                // Only the first match is replaced; the loop stops at once.
                if (cmd.getName().equals(command.getName())
                        && cmd.getDeviceId() == command.getDeviceId()) {
                    mCommandQueue.set(i, command);
                    isReplaced = true;
                    break;
                }
            }

            if(!isReplaced) {
                mCommandQueue.offer(command);
            }

        } else {
            mCommandQueue.offer(command);
        }
    }

    private synchronized PanelCommand poll() {
        return mCommandQueue.poll();
    }

    private synchronized boolean hasNext() {
        return !mCommandQueue.isEmpty();
    }

    public void addCommandResultListener (PanelCommandResultListener listener) {
        // Duplicates are detected with equals, so the same listener is registered at most once.
        if(listener != null && !mPanelCommandListenerList.contains(listener)) {
            mPanelCommandListenerList.add(listener);
        }
    }

    public void removeCommandResultListener (PanelCommandResultListener listener) {
        if(listener != null) {
            mPanelCommandListenerList.remove(listener);
        }
    }

    /**
     * Scans only the waiting queue, not the command that is currently running.
     */
    private boolean hasPendingCommand(int deviceId) {

        for(PanelCommand cmd : mCommandQueue) {
            if(cmd.getDeviceId() == deviceId) {
                return true;
            }
        }

        return false;
    }

    private void notifyCommandStarted(PanelCommand command) {

        for (PanelCommandResultListener listener : mPanelCommandListenerList) {
            listener.commandStarted(command);
        }

    }

    private void notifyCommandFinished(PanelCommand command, Object responseObject, Throwable throwable) {

        for (PanelCommandResultListener listener : mPanelCommandListenerList) {
            listener.commandFinished(command, responseObject, throwable);
        }

    }

    /**
     * For example, when two dimmer commands for device 5 are queued, finishing the first does not
     * fire allCommandFinished(5), because the second is still pending; finishing the second does
     * fire it.
     */
    private void notifyAllCommandFinished(PanelCommand command) {
        if(!hasPendingCommand(command.getDeviceId())) {
            for (PanelCommandResultListener listener : mPanelCommandListenerList) {
                listener.allCommandFinished(command.getDeviceId());
            }
        }
    }


    /**
     * REPLACE merges a new command with a queued one that has the same name and device id; ADD
     * always appends.
     */
    public enum Strategy {
        REPLACE,
        ADD,
    }
}
