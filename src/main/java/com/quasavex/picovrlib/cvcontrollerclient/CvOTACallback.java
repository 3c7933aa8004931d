package com.quasavex.picovrlib.cvcontrollerclient;

/**
 * The CV controller and station firmware-upgrade events that CvOTACb relays.
 */
public interface CvOTACallback {
    /**
     * The values are passed on unchanged; no range is checked here.
     */
    void StationOTAProgress(int process);

    void StationOTAErroCode(int error);

    void ControllerOTAProgress(int controller, int bin_num, int process);

    void ControllerOTAErroCode(int controller, int error, int bin_num);

    void FileStatusErro(int controller, int bindError);

    void OTAInitComplete(int controller);
}
