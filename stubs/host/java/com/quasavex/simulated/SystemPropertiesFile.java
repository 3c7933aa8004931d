// Host side of the getprop stand-in (stubs/bin/getprop): Robolectric keeps the system properties in
// this process, where a getprop process can't read them, so each property that the run sets is also
// written to the file that GETPROP_FILE names, a "name=value" line each; the last line of a name
// counts. Registered for every run in robolectric.properties.
package com.quasavex.simulated;

import android.os.SystemProperties;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSystemProperties;

@Implements(value = SystemProperties.class, isInAndroidSdk = false)
public class SystemPropertiesFile extends ShadowSystemProperties {
    static final String FILE = System.getenv("GETPROP_FILE");

    static {
        reset();
    }

    /**
     * Unlike the framework, each set value is also appended to the file. A failed write throws.
     */
    @Implementation
    protected static void native_set(String key, String val) {
        ShadowSystemProperties.native_set(key, val);
        try (FileWriter out = new FileWriter(FILE, true)) {
            out.write(key + "=" + val + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Resetter
    public static synchronized void reset() {
        ShadowSystemProperties.reset();
        try {
            Files.deleteIfExists(Paths.get(FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
