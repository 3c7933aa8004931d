/*
 * Sends string messages to one named Unity object and method through UnityPlayer.UnitySendMessage.
 * If either name is null, it logs an error and drops the message.
 */
package com.welritor.vr.androidmanager;

import com.unity3d.player.UnityPlayer;

public class UnityListener {
    private final static String TAG = "UnityListener";
    private final String mObjName;
    private final String mFunName;

    public UnityListener(String objName, String funName) {
        this.mObjName = objName;
        this.mFunName = funName;
    }

    public void sendMsgToUnity(String msg){
        sendMsgToUnity(msg, true);
    }

    /**
     * The log flag lets callers that send often skip the debug line.
     */
    public void sendMsgToUnity(String msg, boolean log){
        if (mObjName == null || mFunName == null) {
            L.e(TAG, "ObjName or FunName is null.");
            return;
        }
        UnityPlayer.UnitySendMessage(mObjName, mFunName, msg);
        if (log)
            L.d(TAG, "ObjName:" + mObjName + ", FunName:" + mFunName + ", Msg:" + msg);
    }
}
