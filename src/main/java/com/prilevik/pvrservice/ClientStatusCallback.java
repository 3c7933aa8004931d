package com.prilevik.pvrservice;

/**
 * Told of client status changes from PvrService: the status and its event arguments.
 */
public interface ClientStatusCallback {
    /**
     * events holds the arguments that go with status.
     */
    void onClientStatusChanged(int status, int[] events);
}
