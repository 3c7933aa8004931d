package com.quasavex.hummingbirdsvc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quasavex.picovrlib.hummingbird.HummingBirdControllerService;

/**
 * Started by a client to bring the controller services up; it shows nothing and finishes.
 */
public class TranslucentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started, not only bound, so it keeps running when AutoConnectService unbinds.
        startService(new Intent(this, HummingBirdControllerService.class));
        startService(new Intent(this, AutoConnectService.class));
        // Finished inside onCreate, so the activity never shows a window.
        finish();
    }
}
