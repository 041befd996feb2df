package com.veltemex.eas.android.panel;

/**
 * Callback to be invoked when command received its result
 */

public interface PanelCommandResultListener {

    /**
     * Called just before the command is sent to the panel.
     */
    void commandStarted(PanelCommand command);

    void commandFinished(PanelCommand command, Object responseObject, Throwable throwable);

    /**
     * Called once no queued command remains for this device.
     */
    void allCommandFinished(int deviceId);
}
