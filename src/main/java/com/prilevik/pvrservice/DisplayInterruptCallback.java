package com.prilevik.pvrservice;

/**
 * Told of each display interrupt from PvrService, with its timestamp.
 */
public interface DisplayInterruptCallback {
    /**
     * Called once for each display interrupt.
     */
    void onDisplayInterrupt(long timestamp);
}
