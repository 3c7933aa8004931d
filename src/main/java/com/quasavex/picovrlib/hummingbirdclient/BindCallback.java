package com.quasavex.picovrlib.hummingbirdclient;

/**
 * Told when the controller service is bound and unbound.
 */
public interface BindCallback {
    /**
     * Called once the service is bound; unbindSuccess after it is released.
     */
    void bindSuccess();

    void unbindSuccess();
}
