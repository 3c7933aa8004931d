/*
 * Gives app code one shared entry point to the PVR manager service by forwarding every call to the
 * PvrManagerInternal held in a static field, which getInstance refreshes on each call. Each
 * forwarding method checks that field and then calls the matching internal method inside a catch
 * of Exception, so no error reaches the caller. Failures only log and yield a default: a zeroed
 * two-element array, an empty string or false. getInstance must run before any instance method,
 * because it is the only code that sets the field.
 */
package com.prilevik;

import android.content.Context;
import android.os.IBinder;
import android.util.Log;

public class PvrManager
{
    /**
     * Static and reassigned by every getInstance call, so all holders of the singleton switch to
     * the newest internal manager at once.
     */
    private static PvrManagerInternal internalManager;
    private static PvrManager instance;
    
    public static final int PVR_CALLBACK_TYPE_ALL = 0;
    public static final int PVR_CALLBACK_TYPE_BOX = 1;
    public static final int PVR_CALLBACK_TYPE_HMD = 2;
    
    /**
     * DOWN (1000), UP (1001) and SCREEN_OFF (-100) all lie outside the 1 to 100 range of MIN and
     * MAX, so none of them equals a level; this class never reads them itself.
     */
    public static final int VR_BRIGHTNESS_LEVEL_DOWN = 1000;
    public static final int VR_BRIGHTNESS_LEVEL_UP = 1001;
    public static final int VR_BRIGHTNESS_LEVEL_SCREEN_OFF = -100;
    public static final int VR_BRIGHTNESS_LEVEL_MIN = 1;
    public static final int VR_BRIGHTNESS_LEVEL_MAX = 100;
    
    /**
     * These feature codes are not interpreted here; getSystemFeatures and setSystemFeatures
     * forward any int type unchanged.
     */
    public static final int SF_WORLD_BACKGROUND_CHANGE = 2;
    public static final int SF_CROSSHAIR_VISABLE_CHANGE = 3;
    public static final int SURFACEVIEW_VRMODE_CHANGE = 0;
    public static final int SURFACEVIEW_ORIENTATION_CHANGE = 1;
    public static final int SF_LOCKSCREEN_STATE_CHANGE = 4;
    
    /**
     * Private, so getInstance is the only way to get an object and the only path that fills
     * internalManager.
     */
    private PvrManager()
    {
    }

    /**
     * The Context is only used when the internal manager is built; later calls with a different
     * Context still get the same shared objects.
     */
    public static synchronized PvrManager getInstance(Context context)
    {
        // Lookup happens here, under the class lock, on every call, so a manager built before the
        // service was registered is replaced once it is.
        internalManager = PvrManagerInternal.getInstance(context);
        // The wrapper object is created once; only internalManager changes on later calls.
        if (instance == null)
        {
            instance = new PvrManager();
        }
        return instance;
    }
    
    /**
     * Returns nothing, so a missing manager or a failed send shows up only in the log.
     */
    public void sendPvrMessage(String message, String content,  int type)
    {
        if(internalManager == null)
        {
            Log.e("PvrManager", "sendPvrMessage could not pvrManagerInternal");
        }
        else
        {
            // Catches Exception rather than RemoteException because PvrManagerInternal already
            // handles RemoteException; this layer also absorbs runtime exceptions thrown from
            // there.
            try
            {
                internalManager.sendPvrMessage(message, content, type);
            }
            catch (Exception e)
            {
                Log.e("PvrManager", "Exception occured when sendPvrMessage : " + e.toString());
            }
            
        }
    }
    
    /**
     * The type is forwarded unchanged; the registration is tied to key, and removePvrCallback
     * undoes it with that key alone.
     */
    public void addPvrCallback(String key, PvrCallback callback, int type)
    {
        if(internalManager == null)
        {
            Log.e("PvrManager", "addPvrCallBack could not get pvrManagerInternal");
        }
        else
        {
            try
            {
                internalManager.addPvrCallback(key, callback, type);
            }
            catch (Exception e)
            {
                Log.e("PvrManager", "Exception occured when addPvrCallBack : " + e.toString());
            }
        }
    }
    
    public void removePvrCallback(String key)
    {
        if(internalManager == null)
        {
            Log.e("PvrManager", "removePvrCallBack could not get pvrManagerInternal");
        }
        else
        {
            try
            {
                internalManager.removePvrCallback(key);
            }
            catch (Exception e)
            {
                Log.e("PvrManager", "Exception occured when removePvrCallBack : " + e.toString());
            }
        }
    }
    
    /**
     * flag and index are forwarded without being checked against the VR_BRIGHTNESS constants
     * above.
     */
    public void setCurrentScreenBrightnessLevel(int flag, int index)
    {
        if(internalManager == null)
        {
            Log.e("PvrManager", "setCurrentScreenBrightnessLevel could not get pvrManagerInternal.");
        }
        else
        {
            try
            {
                internalManager.setCurrentScreenBrightnessLevel(flag, index);
            }
            catch(Exception e)
            {
                Log.e("PvrManager", "Exception occured when setCurrentScreenBrightnessLevel : " + e.toString());
            }
        }
    }
    
    public int[] getScreenbBrightnessLevel()
    {
        // Preallocated so callers get {0, 0} instead of null when there is no manager or the call
        // throws.
        int[] level = new int[2];
        if(internalManager == null)
        {
            Log.e("PvrManager", "getScreenbBrightnessLevel could not get pvrManagerInternal.");
        }
        else
        {
            
            try
            {
                // On success the internal manager's array replaces the default as is, so its
                // length is whatever comes back from there.
                level = internalManager.getScreenbBrightnessLevel();
            }
            catch(Exception e)
            {
                Log.e("PvrManager", "Exception occured when getScreenbBrightnessLevel : " + e.toString());
            }
        }
        return level;
    }
    
    public String getSystemFeatures(int type)
    {
        // The empty string is the failure value, so a caller cannot tell a failure from a feature
        // whose value is empty.
        String result = "";
        
        if(internalManager == null)
        {
            Log.e("PvrManager", "getSystemFeatures could not get pvrManagerInternal.");
        }
        else
        {
            try
            {
                result = internalManager.getSystemFeatures(type);
            }
            catch(Exception e)
            {
                Log.e("PvrManager", "Exception occured when getSystemFeatures : " + e.toString());
            }
        }
        return result;
    }
    
    public boolean setSystemFeatures(int type, String value)
    {
        // false covers a missing manager, a thrown exception and a false answer from the service
        // alike.
        boolean result = false;
        
        if(internalManager == null)
        {
            Log.e("PvrManager", "setSystemFeatures could not get pvrManagerInternal.");
        }
        else
        {
            try
            {
                result = internalManager.setSystemFeatures(type, value);
            }
            catch(Exception e)
            {
                Log.e("PvrManager", "Exception occured when setSystemFeatures : " + e.toString());
            }
        }
        return result;
    }
    
  /**
   * Same pattern as setSystemFeatures: false if the manager is missing, the call throws or the
   * service answers false.
   */
  public boolean addSystemService(String name, IBinder service)
{
    boolean result = false;

    if(internalManager == null)
    {
        Log.e("PvrManager", "addSystemService could not get pvrManagerInternal.");
    }
    else
    {
        try
        {
            result = internalManager.addSystemService(name, service);
        }
        catch(Exception e)
        {
            Log.e("PvrManager", "Exception occured when addSystemService : " + e.toString());
        }
    }
    return result;
}

    /**
     * Like sendPvrMessage, the content string is forwarded unchanged and failures only log.
     */
    public void updateUserSettings(String content)
    {
        if(internalManager == null)
        {
            Log.e("PvrManager", "updateUserSettings could not pvrManagerInternal");
        }
        else
        {           
            try
            {
                internalManager.updateUserSettings(content);
            }
            catch(Exception e)
            {
                Log.e("PvrManager", "Exception occured when updateUserSettings : " + e.toString());   
            }
        }
        
    }
}
