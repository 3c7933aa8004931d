/*
 * Static relay that forwards OTA progress and error events for the station and controllers to a
 * single registered CvOTACallback. Events that arrive before registration, or after null is
 * registered, are dropped silently.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

public class CvOTACb {

    /**
     * Only one listener is held, so each registration replaces the one before.
     */
    private static CvOTACallback callback = null;

    public static void StationOTAProgress(int process) {
        if (callback != null) {
            callback.StationOTAProgress(process);
        }
    }

    public static void StationOTAErroCode(int error) {
        if (callback != null) {
            callback.StationOTAErroCode(error);
        }
    }

    /**
     * Progress passes (controller, bin_num, process), but the error call passes (controller,
     * error, bin_num), so bin_num sits in a different position.
     */
    public static void ControllerOTAProgress(int controller, int bin_num, int process) {
        if (callback != null) {
            callback.ControllerOTAProgress(controller, bin_num, process);
        }
    }

    public static void ControllerOTAErroCode(int controller, int error, int bin_num) {
        if (callback != null) {
            callback.ControllerOTAErroCode(controller, error, bin_num);
        }
    }

    public static void FileStatusErro(int controller, int bindError) {
        if (callback != null) {
            callback.FileStatusErro(controller, bindError);
        }
    }

    public static void OTAInitComplete(int controller) {
        if (callback != null) {
            callback.OTAInitComplete(controller);
        }
    }

    /**
     * Passing null stops all forwarding.
     */
    public static void registerCvOTACallback(CvOTACallback cb) {
        callback = cb;
    }
}
