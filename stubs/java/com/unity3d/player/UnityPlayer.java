// Stand-in for the Unity engine's player class: the engine is not part of this project. It holds
// the current activity and prints every message that the Java side sends to the Unity scene.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String text) {
        // Only printed here; Unity delivers it to the scene object.
        String line = "UnitySendMessage " + object + "." + method + "(" + text + ")";
        System.out.println(line);
        Log.i("Unity", line);
    }
}
