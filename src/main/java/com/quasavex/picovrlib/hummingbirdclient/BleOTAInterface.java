package com.quasavex.picovrlib.hummingbirdclient;

/**
 * The controller firmware upgrade as Java clients see it: the last progress (0-100) and the last
 * error code that HbClientReceiver was told of.
 */
public class BleOTAInterface {
    /**
     * Static, so both values stay until the next set call.
     */
    public static int otaProgress = 0;
    public static int otaErroCode = 0;

    /**
     * Stored unchecked; keeping it within 0-100 is up to the caller.
     */
    public static void setOTAProgress(int progress) {
        otaProgress = progress;
    }

    public static void setOTAErroCode(int erroCode) {
        otaErroCode = erroCode;
    }
}
