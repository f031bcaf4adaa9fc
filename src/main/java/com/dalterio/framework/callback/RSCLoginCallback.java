package com.dalterio.framework.callback;

/**
 * Channel login result; onSwitchPlatform when the server moves the player to the SDK's own flow.
 */
public interface RSCLoginCallback extends RSResultCallback {
    /**
     * Carries no data; it only signals that the flow switched.
     */
    void onSwitchPlatform();
}
