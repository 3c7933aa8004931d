package com.quasavex.picovrlib.hummingbirdclient;

/**
 * The platform that the Unity side runs on, set by Unity: its config file and system process
 * kinds, which pick the controller path.
 */
public class UnityClient {
    /**
     * Both stay 0 until Unity sets them.
     */
    public static int myconfigfile = 0;
    public static int mysysproc = 0;
}
