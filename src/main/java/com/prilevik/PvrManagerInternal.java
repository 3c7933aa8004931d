/*
 * Binds to the system service registered as "pvr_manager" and exposes its calls as plain methods
 * that never throw RemoteException. getInstance looks up the binder, caches it in a static field
 * and builds the singleton from it, rebuilding the singleton while its service proxy is still
 * null. Each method checks the proxy and makes one remote call; on a RemoteException it logs and
 * returns a default of a zeroed two-element array, an empty string or false. Callbacks are wrapped
 * in PvrCallbackAdapter, a binder stub, so the service can call back into the app's PvrCallback.
 */
package com.prilevik;

import android.content.Context;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class PvrManagerInternal
{
    private static PvrManagerInternal instance;
    /**
     * Set only by the Context constructor; the no-argument constructor leaves it null.
     */
    private Context context;
    /**
     * Static and shared by every instance; once the lookup returns non-null it is kept and not
     * looked up again.
     */
    private static IBinder serviceBinder;
    /**
     * Fixed at construction; an instance built without a service is replaced by getInstance once
     * the lookup succeeds.
     */
    private final IPvrManagerService service;
    /**
     * One Binder per instance, passed on every getSystemFeatures, setSystemFeatures and
     * addSystemService call, so the service sees the same token from this instance each time; a
     * rebuilt instance brings a new token.
     */
    private final Binder callerToken = new Binder();
    
    /**
     * Same as the Context constructor but leaves context null; both read the static serviceBinder
     * as it stands when they run.
     */
    private PvrManagerInternal()
    {
        service = IPvrManagerService.Stub.asInterface(serviceBinder);
        if(service == null)
        {
            Log.e("PvrManagerInternal", "Could not instantiate PvrManagerService when construct PvrManagerInternal.");
        }
        else
        {
            Log.i("PvrManagerInternal", "PvrManagerInternal");
        }
    }
    
    private PvrManagerInternal(Context context)
    {
        this.context = context;
        // The generated asInterface returns a local object when the service lives in this process,
        // a proxy otherwise, and null for a null binder, which every method checks for.
        service = IPvrManagerService.Stub.asInterface(serviceBinder);
        if(service == null)
        {
            Log.e("PvrManagerInternal", "Could not instantiate PvrManagerService when construct PvrManagerInternal.");
        }
        else
        {
            Log.i("PvrManagerInternal", "PvrManagerInternal");
        }
    }
    
    public static synchronized PvrManagerInternal getInstance(Context context)
    {
        // Retried on each call while null; a later success rebuilds an instance built without a
        // service.
        if (serviceBinder  == null)
        {
            serviceBinder = ServiceManager.getService("pvr_manager");
        }
        // Because a rebuild happens only while service is null, a Context passed on a later call
        // is used only then; otherwise the first instance and its Context stay.
        if (instance == null || instance.service == null)
        {
            instance = new PvrManagerInternal(context);
        }
        return instance;
    }
    
    public void sendPvrMessage(String message, String content, int type)
    {
        if (service == null)
        {
            Log.e("PvrManagerInternal", "sendPvrMessage PvrManagerService dont instantiate properly,please check it.");
        }
        else
        {
            try
            {
                // Only RemoteException is caught here; runtime exceptions from the proxy go up to
                // PvrManager, which catches Exception.
                service.sendPvrMessage(message, content, type);
            }
            catch(RemoteException e)
            {
                Log.e("PvrManagerInternal", "Exception occured when sendPvrMessage : " + e.toString());
            }
        }
    }
    
    public void addPvrCallback(String key, PvrCallback callback, int type)
    {
        if (service == null)
        {
            Log.e("PvrManagerInternal", "addPvrCallBack PvrManagerService dont instantiate properly,please check it.");
        }
        else
        {
            try
            {
                // A new adapter is made on every call, so registering the same PvrCallback twice
                // sends two distinct binder objects; no local reference is kept, and removal goes
                // by key alone.
                PvrCallbackAdapter pvrCallbackAdapter = new PvrCallbackAdapter(callback);
                service.addPvrCallback(key, pvrCallbackAdapter, type);
            }
            catch(RemoteException e)
            {
                Log.e("PvrManagerInternal", "addPvrCallBack : " + e.toString());
            }
        }
    }
    
    public void removePvrCallback(String key)
    {
        if(service == null)
        {
            Log.e("PvrManagerInternal", "removePvrCallBack PvrManagerService dont instantiate properly,please check it.");
        }
        else
        {
            try
            {
                service.removePvrCallback(key);
            }
            catch(RemoteException e)
            {
                Log.e("PvrManagerInternal", "Exception occured when removePvrCallBack : " + e.toString());
            }
        }
    }
    
    public void setCurrentScreenBrightnessLevel(int flag, int index)
    {
        if(service == null)
        {
            Log.e("PvrManagerInternal", "setCurrentScreenBrightnessLevel PvrManagerService dont instantiate properly,please check it.");
        }
        else
        {
            try
            {
                service.setCurrentScreenBrightnessLevel(flag, index);
            }
            catch(RemoteException e)
            {
                Log.e("PvrManagerInternal", "Exception occured when setCurrentScreenBrightnessLevel : " + e.toString());
            }
        }
    }
    
    public int[] getScreenbBrightnessLevel()
    {
        // Default of {0, 0} when the proxy is null or the remote call fails; on success the
        // service's array replaces it.
        int[] level = new int[2];
        if(service == null)
        {
            Log.e("PvrManagerInternal", "getScreenbBrightnessLevel PvrManagerService dont instantiate properly,please check it.");
        }
        else
        {
            
            try
            {
                level = service.getScreenBrightnessLevel();
            }
            catch(RemoteException e)
            {
                Log.e("PvrManagerInternal", "Exception occured when getScreenbBrightnessLevel : " + e.toString());
            }
        }
        return level;
    }
    
    public String getSystemFeatures(int type)
    {
        String result = "";
        if (service == null)
        {
            Log.e("PvrManagerInternal", "PvrManagerService dont instantiate properly,please check it.");
        }
        else
        {
            try
            {
                // callerToken goes along so the service receives this instance's token with the
                // request.
                result = service.getSystemFeatures(type, callerToken);
            }
            catch(RemoteException e)
            {
                Log.e("PvrManagerInternal", "Exception occured when getSystemFeatures : " + e.toString());
            }
        }
        return result;
    }
    
    public boolean setSystemFeatures(int type ,String value)
    {
        boolean result = false;
        if (service == null)
        {
            Log.e("PvrManagerInternal", "PvrManagerService dont instantiate properly,please check it.");
        }
        else
        {
            try
            {
                result = service.setSystemFeatures(type, value, callerToken);
            }
            catch(RemoteException e)
            {
                Log.e("PvrManagerInternal", "Exception occured when setSystemFeatures : " + e.toString());
            }
        }
        return result;
    }
    
    /**
     * The parameter named service shadows the field, which is why this method reaches the field
     * through this.service.
     */
    public boolean addSystemService(String name, IBinder service)
    {
        boolean result = false;
        if (this.service == null)
        {
            Log.e("PvrManagerInternal", "PvrManagerService dont instantiate properly,please check it.");
        }
        else
        {
            try
            {
                // Passes the caller's binder under name, with callerToken as the third argument.
                result = this.service.addSystemService(name, service, callerToken);
            }
            catch(RemoteException e)
            {
                Log.e("PvrManagerInternal", "Exception occured when addSystemService : " + e.toString());
            }
        }
            return result;
    }

    /**
     * Like sendPvrMessage, no result comes back; content goes to the service unchanged.
     */
    public void updateUserSettings(String content)
    {
        if (this.service == null)
        {
            Log.e("PvrManagerInternal", "updateUserSettings PvrManagerService dont instantiate properly,please check it.");
        }
        else
        {
            try
            {
                service.updateUserSettings(content);
            }
            catch(RemoteException e)
            {
                Log.e("PvrManagerInternal", "Exception occured when updateUserSettings : " + e.toString());       
            }
        }
    }
    
    /**
     * Inner rather than static, so each adapter also holds a reference to the PvrManagerInternal
     * that created it.
     */
    private class PvrCallbackAdapter extends IPvrCallback.Stub
    {
        private PvrCallback callback;
        
        PvrCallbackAdapter(PvrCallback callback)
        {
            this.callback = callback;
        }

        /**
         * Runs when the service calls back; for a service in another process this happens on one
         * of this process's binder threads, so the PvrCallback must not assume the main thread.
         */
        @Override
        public void onEventChanged(Bundle msg)
        {
            // The Bundle is handed to the wrapped PvrCallback as received.
            callback.onEventChanged(msg);
        }
    }
}
