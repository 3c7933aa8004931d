// Stand-in for part of the iFlytek speech SDK (com.iflytek.cloud), which no registry serves and
// whose cloud is out of reach here. It is created by an init string that holds an app id
// ("appid=<id>").
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;

    public static SpeechUtility createUtility(Context context, String params) {
        for (String param : params.split(",")) {
            if (param.startsWith("appid=") && param.length() > 6) {
                utility = new SpeechUtility();
            }
        }
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
