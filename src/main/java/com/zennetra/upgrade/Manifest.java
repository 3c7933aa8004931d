/*
 * Declares the string name of one custom permission, write.
 */
package com.zennetra.upgrade;

public final class Manifest {

    public static final class permission {
        public static final String write = "com.zennetra.upgrade.contentProvider.write";
    }
}
