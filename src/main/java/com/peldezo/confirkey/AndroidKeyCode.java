/*
 * Forwards Enter-key presses from Android to Unity by sending a ConfirmKey message to the
 * VideoSearchPanel object. SendData sends a SendData message to that same object. There are two
 * paths for Enter. The onKeyListener field consumes Enter key-down events and passes every other
 * event on. The ConfirmKey method also hides the soft keyboard before sending. Neither path sends
 * anything for key-up or non-Enter events.
 */
package com.peldezo.confirkey;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayer;

 public  class AndroidKeyCode 
    {
    	 
    	public AndroidKeyCode()
    	{
    	}
    	
        /**
         * Returning true keeps other handlers from seeing the Enter key-down. The matching key-up
         * returns false and is passed on.
         */
        private View.OnKeyListener onKeyListener=new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){//修改回车键功能
                    UnityPlayer.UnitySendMessage("VideoSearchPanel", "ConfirmKey", "");
                    Log.d("<<<<<LGW","XXXXXX111");
                    return true;
                }
                else{
                    Log.d("<<<<<LGW","XXXXXX222");
                    return false;
                }
            }
        };

         public void ConfirmKey(Context context, KeyEvent event)//修改回车键功能2
        {
            // Only key-down counts, so one press sends one message rather than two.
            if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE); 
                // The keyboard is hidden only from a focused view; without one the confirm is still
                // sent.
                if(inputManager.isActive() && UnityPlayer.currentActivity.getCurrentFocus() != null){
                    inputManager.hideSoftInputFromWindow(UnityPlayer.currentActivity.getCurrentFocus().getWindowToken(),0);
                }
                UnityPlayer.UnitySendMessage("VideoSearchPanel", "ConfirmKey", "");
                Log.d("<<<<<LGW","ConfirmKey1");
            }
             // Logged for every event passed in, whether or not it matched.
             Log.d("<<<<<LGW","ConfirmKey2");

         }
         
         /**
          * Takes no input and sends an empty string as the message argument.
          */
         public void SendData()
        {
             UnityPlayer.UnitySendMessage("VideoSearchPanel", "SendData", "");
             Log.d("AndroidKeyCode:", "<<<< LGW");
        }
         
    }
