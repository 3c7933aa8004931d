/*
 * Shows the activity_s_d_k layout when created and adds no other behavior.
 */
package com.peldezo.confirkey;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SDKActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s_d_k);
    }
}
