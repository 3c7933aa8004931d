package com.brilerel.link.ble;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The device config text, from the file "config" in the link service's storage.
 */
public class SPUtils {
    public static final String TAG = "SPUtils";
    public static final String CONFIG_FILE = "config";

    /** The config text, trimmed; "" when there is no service or no file. */
    public static String readFromConfigFile() {
        Context context = BluetoothLeService.mContext;
        if (context == null) {
            return "";
        }
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            Log.i(TAG, "no config file " + file);
            return "";
        }
    }
}
