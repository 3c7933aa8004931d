// Stand-in for part of the iFlytek speech SDK (com.iflytek.cloud), which no registry serves and
// whose cloud is out of reach here. It keeps the app id of the usual "appid=<id>" init string.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        for (String param : params.split(",")) {
            if (param.startsWith("appid=") && param.length() > 6) {
                utility = new SpeechUtility(param.substring(6));
            }
        }
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
