// Stand-in for the Unity engine's base activity: the engine is not part of this project. It only
// makes itself the current activity, as the engine does, so that the Java side can reach it.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
