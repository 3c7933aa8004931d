package com.brilerel.link.ble;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device config text, from the file "config" in the link service's storage.
 */
public class SPUtils {
    public static final String TAG = "SPUtils";
    public static final String CONFIG_FILE = "config";

    /** The config text, trimmed; "" when there is no service or no file. */
    public static String readFromConfigFile() {
        // The file lives in the service's storage, so nothing is read while the service is not
        // running.
        Context context = BluetoothLeService.mContext;
        if (context == null) {
            return "";
        }
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        StringBuilder config = new StringBuilder();
        FileReader reader = null;
        try {
            reader = new FileReader(file);
            int data;
            while ((data = reader.read()) != -1) {
                // Decoded with FileReader's default charset.
                config.append((char) data);
            }
            return config.toString().trim();
        } catch (IOException e) {
            // A missing or unreadable file also gives "".
            Log.i(TAG, "no config file " + file);
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, "close " + file + ": " + e);
                }
            }
        }
    }
}
