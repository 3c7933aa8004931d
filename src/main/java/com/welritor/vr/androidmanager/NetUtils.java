/*
 * Static network helpers: an uppercase MD5 hex digest, a download speed estimate based on readings
 * saved between calls, a connectivity check, and a one-packet ping with a one-second limit.
 */
package com.welritor.vr.androidmanager;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class NetUtils {
    /**
     * Returns 32 uppercase hex characters. Any failure, including a null input, returns "".
     */
    public static String MD5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("utf-8"));
            byte messageDigest[] = digest.digest();

            //Create Hex String
            final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
            StringBuilder ret = new StringBuilder(messageDigest.length*2);
            for (int i = 0; i < messageDigest.length; ++i) {
                // Shifting a signed byte extends its sign, so the mask keeps only the high nibble.
                // For example, byte 0xA7 (-89) >> 4 gives -6, and -6 & 0x0f gives 10, which maps
                // to 'A'. The low nibble 7 maps to '7'.
                ret.append(HEX_DIGITS[(messageDigest[i] >> 4) & 0x0f]);
                ret.append(HEX_DIGITS[messageDigest[i] & 0x0f]);
            }

            return ret.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Saved between calls and shared by all callers. The first call compares against these zero
     * values.
     */
    private static long lastTotalRxBytes = 0;
    private static long lastTimeStamp = 0;
    private static long getTotalRxBytes(ApplicationInfo application) {
        // Returns kilobytes, or 0 when per-app traffic counting is unsupported.
        return TrafficStats.getUidRxBytes(application.uid)==TrafficStats.UNSUPPORTED ? 0 :(TrafficStats.getTotalRxBytes()/1024);//转为KB
    }

    private static float toMB(long size) {
        return size / 1024f;
    }

    public static String getNetSpeed(Application app) {
        long rxtotal = getTotalRxBytes(app.getApplicationInfo());//总字节流量
        long nowTimeStamp = System.currentTimeMillis();
        long timeInterval = nowTimeStamp-lastTimeStamp;//总时间
        // Two calls in the same millisecond return early and leave the saved readings unchanged.
        if (timeInterval == 0) {
            return "0 kb/s";
        }
        // Gives KB per second. For example, 2048 KB over 1000 ms gives 2048, which is over 1024
        // and becomes "2.0 MB/s". 500 KB over 2000 ms gives "250 kb/s".
        long speed = ((rxtotal - lastTotalRxBytes) * 1000 / timeInterval);//每秒流速
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = rxtotal;
        if (speed > 1024) {
            DecimalFormat df = new DecimalFormat("######0.0");
            String format = df.format(toMB(speed));
            return format+" MB/s";
        }
        return String.valueOf(speed) + " kb/s";
    }

    public static boolean isNetworkAvailable(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // False when there is no active network.
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

    /**
     * The host comes from a system property, with a built-in default. exitValue() throws while the
     * process is still running, so the loop checks every 100 ms until about one second has passed.
     * If the process has not finished by then, exitValue stays -1 and the result is false. The
     * calling thread blocks for up to about a second.
     */
    public final static boolean ping() {
        String pingCommand = "ping -c 1 -W 1000 " + SystemPropertyUtils.get("persist.vr.ping.host", "8.8.8.8");
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec(pingCommand);
            int exitValue = -1;
            long startTime= System.currentTimeMillis();
            while(true){
                long duration = (System.currentTimeMillis()-startTime);
                if(duration>=1000){
                    break;
                }
                try{
                    exitValue = process.exitValue();
                    break;
                }catch (Exception e){
                    Thread.sleep(100);
                }
            }
            process.destroy();

            return exitValue == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

}
