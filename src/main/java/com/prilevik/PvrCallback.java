package com.prilevik;

import android.os.Bundle;

/**
 * Receives the messages that pvr_manager sends to the callbacks added with
 * PvrManager.addPvrCallback.
 */
public interface PvrCallback
{
    /**
     * Called once for each message; the keys in msg are set by the sender.
     */
    void onEventChanged(Bundle msg);
}
