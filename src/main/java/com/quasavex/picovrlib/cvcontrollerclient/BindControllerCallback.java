package com.quasavex.picovrlib.cvcontrollerclient;

/**
 * Told when the CV controller service is bound and unbound.
 */
public interface BindControllerCallback {
    /**
     * Called after the service handle and the bound flag have been set.
     */
    void bindSuccess();

    void unbindSuccess();
}
