/*
 * Hosts a full-screen SurfaceView and hands lifecycle and surface events to native code. onCreate
 * builds the layout, registers itself for surface callbacks and stores the native handle from
 * getNativePtr. Each later pause, resume, destroy and surface callback passes that handle to its
 * native counterpart. The handle must be set before these callbacks reach native code. setRt
 * separately decodes a bitmap file into the currently bound GL texture.
 */
package com.quasavex.vractivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.brilerel.vrlib.QuasavexSDK;

public class VRActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * The handle returned by getNativePtr in onCreate. It is the ptr argument of every native call
     * in this class.
     */
    public long nativePtr;
    protected SurfaceView MySurfaceView = null;
    /**
     * The default file that setRt decodes.
     */
    static String imagePath = "/sdcard/input.bmp";
    public Bitmap bt;

    public native long getNativePtr();
    public native void nativeDestroy(long ptr);
    public native void nativePause(long ptr);
    public native void nativeResume(long ptr);
    public native void nativeSetMultisamples(long ptr, int sampleVal);
    public native void nativesurfaceChanged(long ptr);
    public native void nativesurfaceCreated(long ptr);
    public native void nativesurfaceDestroyed(long ptr);

    public native String stringFromJNI();
    public native void nativeRenderEventPush(long ptr, int event);

    public native void nativesurTouchEvent(long ptr);

    /**
     * The logs before and after the native call bracket it, so a missing second log shows the
     * native push did not return.
     */
    public void RenderEventPush(int event) {
        Log.d("VRActivity", "UER_EVENT1 " + event);
        nativeRenderEventPush(nativePtr, event);
        Log.d("VRActivity", "UER_EVENT2 " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("VRActivity", "  onCreate begin! " + QuasavexSDK.getSDKVersion());

        LinearLayout ll = new LinearLayout(this);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        ll.setBackgroundColor(0xffffffff);

        MySurfaceView = new SurfaceView(this);
        // Registering this activity routes surfaceCreated, surfaceChanged and surfaceDestroyed to
        // the native methods below.
        MySurfaceView.getHolder().addCallback(this);
        LayoutParams surfaceParams = new LayoutParams(
                LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);


        ll.addView(MySurfaceView, surfaceParams);

        setContentView(ll, layoutParams);

        MySurfaceView.requestFocus();

        // Fetched once per activity instance. Every lifecycle and surface method below passes this
        // value unchanged.
        nativePtr = getNativePtr();

        hideBottomUIMenu();
        Log.i("VRActivity", "  onCreate end!");
    }

    @Override
    protected void onDestroy() {
        Log.i("VRActivity", "  onDestroy begin!");
        // Native teardown runs before super.onDestroy, while the handle and activity are still
        // valid.
        nativeDestroy(nativePtr);
        Log.i("VRActivity", "  onDestroy end!");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.i("VRActivity", "  onPause begin!");
        // Native pause happens before the framework pause. onResume uses the mirror order: the
        // framework resumes first, then native.
        nativePause(nativePtr);
        Log.i("VRActivity", "  onPause end!");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("VRActivity", "  onResume begin!");
        nativeResume(nativePtr);
        // Immersive flags are applied again on every resume, not only in onCreate.
        hideBottomUIMenu();
        Log.i("VRActivity", "  onResume end!");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("VRActivity", "  surfaceChanged begin!");
        nativesurfaceChanged(nativePtr);
        Log.i("VRActivity", "  surfaceChanged end!");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("VRActivity", "  surfaceCreated begin!");
        nativesurfaceCreated(nativePtr);
        Log.i("VRActivity", "  surfaceCreated end!");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("VRActivity", "  surfaceDestroyed begin!");
        nativesurfaceDestroyed(nativePtr);
        Log.i("VRActivity", "  surfaceDestroyed end!");
    }

    protected void hideBottomUIMenu()
    {
        // On API 12 to 18 only the navigation bar is hidden. On API 11 and below nothing is hidden.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * If the file cannot be decoded, it logs and returns without any GL call. Otherwise it keeps
     * the bitmap in bt and uploads it.
     */
    public void setRt(){
        bt = BitmapFactory.decodeFile(imagePath);
        if(bt == null){
            Log.d("xx", " " + imagePath + " open failed");
            return;
        } else{
            Log.d("xx", " " + imagePath + " open succussed");
        }



        // Uploads to mip level 0 of whatever texture is bound to GL_TEXTURE_2D, with border 0.
        // This needs a current GL context on the calling thread.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bt, 0);

    }
}
