/*
 * Gives apps one shared entry point to a VR device service, choosing once at construction between
 * a binder service (when binding succeeds) and a JNI-backed native client (otherwise), and keeping
 * that choice in mRemoteServiceExist for later calls. getInstance creates the single instance,
 * which binds through serviceConnection. Its onServiceConnected stores the proxy in a static
 * field, then either posts message 1 to the caller's Handler or wakes threads waiting on the class
 * monitor. Most public methods branch on the mode. In remote mode they call the proxy and turn a
 * missing proxy or a RemoteException into a logged -1 or null; in native mode they call the
 * matching native method. A global setting read at construction picks how getTrackingDataExt reads
 * poses in remote mode: shared memory, a native socket, or the binder. The proxy is cleared on
 * disconnect or binder death, and remote calls then fail until onServiceConnected runs again.
 */
package com.prilevik.pvrservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

/**
 * Client-side manager for PvrService.
 *
 * Calls are forwarded to the remote PvrService over binder when binding
 * succeeds, otherwise they go to the native service through JNI.
 */
public class PvrServiceManager implements IBinder.DeathRecipient{
    private static final String TAG = "PvrServiceManager";
    /**
     * The one instance handed out by getInstance. unbindService sets it back to null, so the next
     * getInstance builds and binds a new manager.
     */
    private static PvrServiceManager mPvrServiceManager = null;
    /**
     * Static binder proxy, set in onServiceConnected and cleared by onServiceDisconnected and
     * binderDied. While it is null, every remote-mode call logs and returns its failure value.
     */
    private static IPvrServiceInterface mIPvrServiceInterface = null;

    /**
     * Handler from the most recent getInstance call. When non-null, a finished connection (or the
     * native fallback) is reported as message 1 instead of through notifyAll.
     */
    private static Handler mHandler;

    private Context mContext;

    /**
     * The constructor's switch overwrites this for setting values 0 to 2. Only an unrecognised
     * value leaves this initial true together with mUseNativeSocket false.
     */
    private boolean mUseShareMemTracker = true;
    /**
     * Fixed after construction. getShareMemoryFd, setShareMemoryFd, the dispatch methods,
     * onDestroy and binderDied do not consult it; the other public API methods branch on it.
     */
    private boolean mRemoteServiceExist = false;//true if binding to the remote service succeeded, false otherwise.
    /**
     * When true, onServiceConnected opens the native socket, getTrackingDataExt reads poses
     * through it instead of the binder, and onDestroy closes it.
     */
    private boolean mUseNativeSocket = false;

    /**
     * Passed to both bindService and unbindService, so the same object must be used to end the
     * binding that started it.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v(TAG, "PvrServiceManager onServiceConnected");
            // linkToDeath
            mIPvrServiceInterface =
                IPvrServiceInterface.Stub.asInterface(service);

            try {
                // Registers this manager for binder death so binderDied clears the proxy; failing
                // to register is rethrown unchecked instead of leaving a proxy that is not
                // watched.
                service.linkToDeath(PvrServiceManager.this, 0);
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
            // Handler callers get message 1. Otherwise notifyAll wakes getInstance, which waits on
            // the same class monitor; notifyAll needs that monitor held, hence the synchronized
            // block.
            if(mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(1));
            }else {
                synchronized (PvrServiceManager.class) {
                    PvrServiceManager.class.notifyAll();
                }
            }

            // The socket is connected only once the service is up, so socket reads in
            // getTrackingDataExt depend on this connection having happened.
            if(mUseNativeSocket) {
                nativeConnectSocket();
            }

        }
        public void onServiceDisconnected(ComponentName name) {
            Log.v(TAG, "PvrServiceManager onServiceDisconnected.");
            // Clearing the proxy makes remote-mode calls return -1 or null until
            // onServiceConnected stores a new one; the mode flag itself stays true.
            if(mIPvrServiceInterface != null) {
                mIPvrServiceInterface = null;
            }
        }
    };

    /**
     * Set only in native mode by setClientStatusCallback and read by dispatchClientStatus; the
     * lock guards just the reference swap.
     */
    private ClientStatusCallback mClientStatusCallback;
    private Object mClientStatusCallbackLock = new Object();
    /**
     * Native-mode counterpart for display interrupts, guarded the same way by its own lock, so the
     * two callbacks never contend.
     */
    private DisplayInterruptCallback mDisplayInterruptCallback;
    private final Object mDisplayInterruptCallbackLock = new Object();

    private PvrServiceManager() {}

    /**
     * Binding is tried first. Only if the bind request is refused is the native client
     * initialised, which the native*FromNativeService calls rely on.
     */
    private PvrServiceManager(Context context) {
        Log.v(TAG, "PvrServiceManager constructor...");
        if (!bindService(context)) {
            mRemoteServiceExist = false;
            nativeInitPvrServiceClient();
            // In native mode a caller with a handler is still sent message 1 after 20 ms so it
            // proceeds as if a service had connected; a caller without one does not wait.
            if(mHandler != null) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(1),20);
            }
        } else {
            // True here means only that the bind request was accepted; the proxy arrives later in
            // onServiceConnected.
            mRemoteServiceExist = true;
        }

        // The default 2 applies when the setting is absent, giving binder reads for tracking data.
        // For example, a value of 1 selects the socket path: mUseNativeSocket becomes true and
        // mUseShareMemTracker false.
        int type = Settings.Global.getInt(context.getContentResolver(), "nean_debug_pvrservice_t",2);
        Log.v(TAG, "type.........." + type );

        switch (type) {
            case 0:
                mUseShareMemTracker = true;
                mUseNativeSocket = false;
                break;
            case 1:
                mUseShareMemTracker = false;
                mUseNativeSocket = true;
                break;
            case 2:
                mUseShareMemTracker = false;
                mUseNativeSocket = false;
                break;
            default:
                break;
        }

        // Kept so unbindService can release the binding with the same context that created it.
        mContext = context;
    }

    static {
        // Runs when the class loads, before any constructor or native call, so every native method
        // declared below can be resolved from this library.
        System.loadLibrary("native");
    }

    /**
     * Targets the service by explicit package and class name. BIND_AUTO_CREATE starts the service
     * if it is not running. The returned flag only says whether the request was accepted; the
     * connection itself is delivered asynchronously to serviceConnection.
     */
    private boolean bindService(Context context){
        Log.v(TAG, "PvrServiceManager bindservice");
        Intent service = new Intent();
        service.setClassName("com.prilevik.pvrservice",
            "com.prilevik.pvrservice.PvrService");
        boolean bindResult = context.bindService(
            service, serviceConnection, Context.BIND_AUTO_CREATE);
        Log.v(TAG, "bindService result:" + bindResult);
        return bindResult;
    }

    /**
     * Ignores the bind result, so mRemoteServiceExist keeps the value decided at construction.
     */
    private void rebindService(Context context){

        bindService(context);
    }

    /**
     * Releasing the binding and dropping the singleton together means a later getInstance
     * constructs a fresh manager rather than reusing an unbound one.
     */
    private void unbindService() {
        Log.v(TAG, "PvrServiceManager unbindService");
        mContext.unbindService(serviceConnection);
        mPvrServiceManager = null;
    }

    /**
     * Returns the single shared manager; the first call's context decides remote vs native mode
     * for the life of the instance. The handler is replaced on every call, so the latest caller is
     * the one notified. With a null handler in remote mode this blocks until onServiceConnected
     * sets the proxy, waiting on PvrServiceManager.class, which this synchronized static method
     * already holds, so the wait releases the monitor for the notifyAll in onServiceConnected.
     */
    public static synchronized PvrServiceManager getInstance(Context context, Handler handler) {
        // Assigned before the instance check, so even an existing instance takes its signalling
        // behaviour from this call's handler.
        mHandler = handler;
        if(mPvrServiceManager == null) {
            mPvrServiceManager = new PvrServiceManager(context);
        } else {
            Log.v(TAG, "mPvrServiceManager is NOT null");
        }

        // Only the handler-less remote case blocks. Native mode and callers with a handler return
        // at once; the handler caller learns of readiness through message 1.
        if(mHandler == null && mPvrServiceManager.mRemoteServiceExist) {
            // The loop re-checks after each wakeup because wait can return spuriously or on an
            // interrupt; an interrupt is logged and waiting resumes, so this never returns a null
            // proxy in the handler-less remote case.
            while(mIPvrServiceInterface == null) {
                //Waiting for service connected.
                Log.v(TAG, "Waiting for service to bind...");
                try {
                    PvrServiceManager.class.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException when waiting for service to bind.", e);
                }
            }
        }
        Log.v(TAG, "Service bind succeed!");
        return mPvrServiceManager;
    }

    /*JNI interface*/

    // hands the shared memory fd to native code
    private native void nativeSetShareMemoryFd(int fd);
    // reads tracking data from shared memory
    private native TrackingData nativeGetTrackingData(long timestamp); 
    /**
     * Called from onServiceConnected only when mUseNativeSocket is set.
     */
    private native void nativeConnectSocket();
    /**
     * Called from onDestroy only when mUseNativeSocket is set.
     */
    private native void nativeCloseSocket();
    /**
     * Used by getTrackingDataExt in remote mode when the socket path is selected.
     */
    private native TrackingData nativeGetTrackingDataBySocket(long timestamp);
    
    /*API impl*/
    private native void nativeInitPvrServiceClient();
    
    /**
     * Each FromNativeService method backs the public method with the same stem, and is used only
     * when mRemoteServiceExist is false.
     */
    private native String nativeGetParameterFromNativeService(String name);
    private native int nativeSetParameterFromNativeService(String name, String value);
    private native int nativeStartVRModeFromNativeService();
    private native int nativeStopVRModeFromNativeService();
    private native int nativeGetVRModeFromNativeService();
    private native int nativeGetSupportedTrackingModeFromNativeService();
    private native int nativeSetTrackingModeFromNativeService(int mode);
    private native TrackingData nativeGetTrackingDataFromNativeService(long timestamp);
    private native DeviceInfo nativeGetDeviceInfoFromNativeService();
    private native DisplayInfo nativeGetDisplayInfoFromNativeService();
    private native LensParameters nativeGetLensInfoFromNativeService();
    private native int nativeResetTrackingFromNativeService(int reason);
    private native int nativeSetThreadPriorityFromNativeService(int pid, int tid,int priority);
    private native int nativeSetThreadAffinityFromNativeService(int pid, int tid, boolean isWorkAffinity);
    private native VersionInfo nativeGetVersionInfoFromNativeService();
    private native int nativeHasFeatureFromNativeService(String name);
    private native int nativeHmdIsExistFromNativeService();
    private native int nativeHmdSetScreenBrightnessFromNativeService(int level);
    private native int nativeHmdGetScreenBrightnessFromNativeService();
    private native int nativeHmdSetProximitySensorStatusFromNativeService(int on);
    private native int nativeHmdGetProximitySensorStatusFromNativeService();
    private native int nativeHmdSetProximitySensorDelayTimeFromNativeService(int millis);
    private native int nativeHmdGetProximitySensorDelayTimeFromNativeService();
    private native BatteryInfo nativeGetBatteryInfoFromNativeService();
    private native byte[] nativeHmdGetFeatureFromNativeService(byte[] request);
    private native int nativeHmdSetFeatureFromNativeService(byte[] request);

    /**
     * Remote mode returns the service's string, or null when there is no proxy or the call throws.
     * Native mode returns the native result directly.
     */
    public String getParameter(String name) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getParameter(name);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getParameter!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return null;
        } else {
            return nativeGetParameterFromNativeService(name);
        }
    }

    /**
     * Remote failures return -1, which callers cannot tell apart from a -1 the service itself
     * returned.
     */
    public int setParameter(String key, String value) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.setParameter(key, value);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setParameter!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeSetParameterFromNativeService(key, value);
        }
    }

    /**
     * Same pattern: the service result in remote mode, -1 for a missing proxy or a
     * RemoteException, otherwise the native call.
     */
    public int startVRMode() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.startVRMode();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when startVRMode!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeStartVRModeFromNativeService();
        }
    }

    /**
     * Mirrors startVRMode, returning -1 on a remote-side failure.
     */
    public int stopVRMode() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.stopVRMode();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when stopVRMode!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeStopVRModeFromNativeService();
        }
    }

    /**
     * The mode value comes from the service or native code; -1 signals a local remote-mode
     * failure.
     */
    public int getVRMode() {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getVRMode();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getVRMode!", e);
                }
            } else {
                Log.e(TAG, "PvrService does not initialize properly!");
            }
            return -1;
        } else {
            return nativeGetVRModeFromNativeService();
        }
    }

    /**
     * Returns the service's value in remote mode, or -1 when it can't be reached.
     */
    public int getSupportedTrackingMode() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getSupportedTrackingMode();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getTrackingMode!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeGetSupportedTrackingModeFromNativeService();
        }
    }

    /**
     * Forwards the mode unchecked; any validation happens on the service or native side.
     */
    public int setTrackingMode(int mode) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.setTrackingMode(mode);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setTrackingMode!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeSetTrackingModeFromNativeService(mode);
        }
    }

    /**
     * Checks only the proxy, not the mode, and returns null when there is no proxy or the call
     * throws. getTrackingDataExt uses it to recover the shared memory fd.
     */
    public ParcelFileDescriptor getShareMemoryFd() {
        if(mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getShareMemoryFd();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getBatteryInfo!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }
        return null;
    }

    /**
     * Remote mode picks one of three readers from the construction-time flags. Native mode always
     * asks the native service, whatever those flags say.
     */
    public TrackingData getTrackingDataExt(long timestamp) {
        if (mRemoteServiceExist) {
            if (mUseShareMemTracker) {
                // A null first read makes the code fetch the fd and retry. On a first call, for
                // example, the read returns null, getShareMemoryFd yields an fd, setShareMemoryFd
                // passes it to native code, and a second read is made. Later calls that get data
                // take only this first read.
                TrackingData data = nativeGetTrackingData(timestamp);

                if (data == null){
                    ParcelFileDescriptor pfd = getShareMemoryFd();
                    if (pfd == null) {
                        return null;
                    }
                    Log.d(TAG,"getTrackingDataExt: getShareMemoryFd return " + pfd.getFd());
                    setShareMemoryFd(pfd.getFd());
                    // Retried exactly once. If the second read also gives null, that null is
                    // returned, and the next call repeats the fetch-and-retry.
                    return nativeGetTrackingData(timestamp);
                }
                return data;
            } else {
                // The socket was connected in onServiceConnected, so this path assumes the service
                // connected before the first read.
                if(mUseNativeSocket){
                    Log.v(TAG,"GetTrackingDataExt from native socket");
                    return nativeGetTrackingDataBySocket(timestamp); 
                }else{
                    // Binder path, used when neither shared memory nor socket was selected. It
                    // returns null on a missing proxy or a RemoteException.
                    if(mIPvrServiceInterface != null) {
                        try {
                            Log.v(TAG,"getTrackingDataExt from binder service");
                            return mIPvrServiceInterface.getTrackingDataExt(timestamp);
                        } catch (RemoteException e) {
                            Log.e(TAG, "RemoteException when getTrackingDataExt!", e);
                        }
                    } else {
                        Log.e(TAG, "Get PvrService local proxy failed!");
                    }
                 return null;
                }
            }

        } else {
            Log.v(TAG,"getTrackingDataExt get data from native service");
            return nativeGetTrackingDataFromNativeService(timestamp);
        }
    }

    /**
     * Passes the raw int descriptor to native code without checking the mode; getTrackingDataExt
     * calls this after fetching the fd from the service.
     */
    public void setShareMemoryFd(int fd) {
            Log.v(TAG, "setShareMemoryFd:" + fd);
            nativeSetShareMemoryFd(fd);
    }

    /**
     * Returns null in remote mode when the proxy is missing or the call throws.
     */
    public DeviceInfo getDeviceInfo() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getDeviceInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getDeviceInfo!", e);
                }
            } else {
                Log.e(TAG, "PvrService does not initialize properly!");
            }
            return null;
        } else {
            return nativeGetDeviceInfoFromNativeService();
        }
    }

    /**
     * Same contract as getDeviceInfo: null on any remote-mode failure.
     */
    public DisplayInfo getDisplayInfo() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getDisplayInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getDisplayInfo!", e);
                }
            } else {
                Log.e(TAG, "PvrService does not initialize properly!");
            }
            return null;
        } else {
            return nativeGetDisplayInfoFromNativeService();
        }
    }

    /**
     * Same contract as getDeviceInfo, for lens parameters.
     */
    public LensParameters getLensInfo() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getLensInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getLensInfo!", e);
                }
            } else {
                Log.e(TAG, "PvrService does not initialize properly!");
            }
            return null;
        } else {
            return nativeGetLensInfoFromNativeService();
        }
    }

    /**
     * Copies the reference under the lock and invokes it outside, so user code never runs while
     * the lock is held. In remote mode nothing stores a callback here, so the call does nothing.
     */
    public void dispatchClientStatus(int orientationStatus, int[] events) {
        ClientStatusCallback callback;
        synchronized (mClientStatusCallbackLock) {
            callback = mClientStatusCallback;
        }
        if (callback != null) {
            callback.onClientStatusChanged(orientationStatus, events);
        }
    }

    /**
     * Same copy-then-call pattern as dispatchClientStatus, for the display interrupt callback.
     */
    public void dispatchDisplayInterrupt(long timestamp) {
        DisplayInterruptCallback callback;
        synchronized (mDisplayInterruptCallbackLock) {
            callback = mDisplayInterruptCallback;
        }
        if (callback != null) {
            callback.onDisplayInterrupt(timestamp);
        }
    }

    /**
     * In remote mode the observer is wrapped in a binder (null is passed on as null) and
     * registered with the service; nothing is stored locally. Returns -2 with no proxy and -3 on a
     * RemoteException. In native mode the observer is stored for dispatchClientStatus and 0 is
     * returned; passing null clears it.
     */
    public int setClientStatusCallback(ClientStatusCallback observer) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface == null) {
                Log.e(TAG, "PvrService does not initialize properly!");
                return -2;
            }
             
            try {
                // A new binder wrapper is created on every call; the service receives the wrapper,
                // not the observer itself.
                return mIPvrServiceInterface.setClientStatusCallback(observer == null ? null : new ClientStatusCallbackBinder(observer));
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setDisplayInterruptCallback!", e);
               return -3;
            }
        } else {
        synchronized (mClientStatusCallbackLock) {
                mClientStatusCallback = observer;
        }
        return 0;
      }
    }

    /**
     * Same contract as setClientStatusCallback: -2 with no proxy and -3 on a RemoteException in
     * remote mode; in native mode it stores the observer for dispatchDisplayInterrupt and returns
     * 0.
     */
    public int setDisplayInterruptCallback(DisplayInterruptCallback observer) {
        if (mRemoteServiceExist) {
            if (mIPvrServiceInterface == null) {
                Log.e(TAG, "PvrService does not initialize properly!");
                return -2;
            }

            try {
                return mIPvrServiceInterface.setDisplayInterruptCallback(observer == null ? null : new DisplayInterruptBinder(observer));
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setDisplayInterruptCallback!", e);
                return -3;
            }
        } else {
        synchronized (mDisplayInterruptCallbackLock) {
                mDisplayInterruptCallback = observer;
        }
        return 0;
      }
    }

    /**
     * Forwards the reason code unchanged and returns -1 on a remote-mode failure.
     */
    public int resetTracking(int reason) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.resetTracking(reason);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when resetTracking!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeResetTrackingFromNativeService(reason);
        }
    }

    /**
     * Passes pid, tid and priority through unchanged; remote-mode failures give -1.
     */
    public int setThreadPriority(int pid, int tid, int priority) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.setThreadPriority(pid, tid, priority);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setThreadPriority!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeSetThreadPriorityFromNativeService(pid, tid, priority);
        }
    }

    /**
     * The boolean selects the affinity choice on the service or native side; remote-mode failures
     * give -1.
     */
    public int setThreadAffinity(int pid, int tid, boolean isWorkAffinity) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.setThreadAffinity(pid, tid, isWorkAffinity);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when setThreadAffinity!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeSetThreadAffinityFromNativeService(pid, tid, isWorkAffinity);
        }
    }

    /**
     * Returns null in remote mode when the proxy is missing or the call throws.
     */
    public VersionInfo getVersionInfo() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getVersionInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getBatteryInfo!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return null;
        } else {
            return nativeGetVersionInfoFromNativeService();
        }
    }

    /**
     * Returns the service's or native answer for the named feature, or -1 on a remote-mode
     * failure.
     */
    public int hasFeature(String name) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hasFeature(name);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hasFeature!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeHasFeatureFromNativeService(name);
        }
    }

    /**
     * -1 means the remote call could not be made, not an answer from the service.
     */
    public int hmdIsExist() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdIsExist();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdIsExist!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeHmdIsExistFromNativeService();
        }
    }

    /**
     * Forwards the level unchecked; -1 on a remote-mode failure.
     */
    public int hmdSetScreenBrightness(int level) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetScreenBrightness(level);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdSetScreenBrightness!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeHmdSetScreenBrightnessFromNativeService(level);
        }
    }

    /**
     * -1 on a remote-mode failure, otherwise the level reported by the service or native code.
     */
    public int hmdGetScreenBrightness() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetScreenBrightness();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdGetScreenBrightness!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeHmdGetScreenBrightnessFromNativeService();
        }
    }

    /**
     * Takes an int flag rather than a boolean and forwards it as is.
     */
    public int hmdSetProximitySensorStatus(int on) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetProximitySensorStatus(on);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdSetProximitySensorStatus!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeHmdSetProximitySensorStatusFromNativeService(on);
        }
    }

    /**
     * Returns the int status as reported, or -1 on a remote-mode failure.
     */
    public int hmdGetProximitySensorStatus() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetProximitySensorStatus();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdGetProximitySensorStatus!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeHmdGetProximitySensorStatusFromNativeService();
        }
    }

    /**
     * Forwards the delay in milliseconds unchecked; -1 on a remote-mode failure.
     */
    public int hmdSetProximitySensorDelayTime(int millis) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetProximitySensorDelayTime(millis);
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdSetProximitySensorDelayTime!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
            return nativeHmdSetProximitySensorDelayTimeFromNativeService(millis);
        }
    }

    /**
     * Returns the reported delay, or -1 on a remote-mode failure.
     */
    public int hmdGetProximitySensorDelayTime() {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetProximitySensorDelayTime();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when hmdGetProximitySensorDelayTime!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return -1;
        } else {
           return nativeHmdGetProximitySensorDelayTimeFromNativeService();
        }
    }

    /**
     * The request and reply are opaque byte arrays passed through unchanged; null signals a
     * remote-mode failure.
     */
    public byte[] hmdGetFeature(byte[] request) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdGetFeature(request);
                } catch (RemoteException e) {
                    Log.e(TAG,"RemoteException when hmdGetFeature!",e);
                }
            } else {
                Log.e(TAG,"Get PvrService local proxy failed!");
            }
            return null;
        } else {
           return nativeHmdGetFeatureFromNativeService(request);
        }
    }

    /**
     * Sends an opaque byte array request; -1 on a remote-mode failure.
     */
    public int hmdSetFeature(byte[] request) {
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.hmdSetFeature(request);
                } catch (RemoteException e) {
                    Log.e(TAG,"RemoteException when hmdSetFeature!",e);
                }
            } else {
                Log.e(TAG,"Get PvrService local proxy failed!");
            }
            return -1;
        } else {
           return nativeHmdSetFeatureFromNativeService(request);
        }
    }

    // get battery info
    public BatteryInfo getBatteryInfo() {
        // Returns null in remote mode when the proxy is missing or the call throws.
        if (mRemoteServiceExist) {
            if(mIPvrServiceInterface != null) {
                try {
                    return mIPvrServiceInterface.getBatteryInfo();
                } catch (RemoteException e) {
                    Log.e(TAG, "RemoteException when getBatteryInfo!", e);
                }
            } else {
                Log.e(TAG, "Get PvrService local proxy failed!");
            }
            return null;
        } else {
            return nativeGetBatteryInfoFromNativeService();
        }
    }

    /**
     * Unbinds first, which also drops the singleton. The socket is closed only if it was opened
     * for socket-mode reads.
     */
    public void onDestroy() {
        unbindService();
        if (mUseNativeSocket) {
            nativeCloseSocket();
        }
    }

    /**
     * Invoked through the linkToDeath registration made in onServiceConnected; clearing the proxy
     * makes remote calls fail fast instead of throwing on a dead binder.
     */
    public void binderDied() {
        Log.v(TAG, "PvrServiceManager binder died.");
        if(mIPvrServiceInterface != null) {
            mIPvrServiceInterface = null;
        }
    }

    /*Methods called by PvrService*/

    /*
    * Forwards client status changes from PvrService to the registered callback.
    */
    private class ClientStatusCallbackBinder extends IClientStatusCallback.Stub {
        /**
         * The app observer this wrapper forwards to; it is set once in the constructor.
         */
        private ClientStatusCallback mClientStatusCallback;

        public ClientStatusCallbackBinder(ClientStatusCallback callback) {
            mClientStatusCallback = callback;
        }

        /**
         * Invoked by the service through binder and forwarded directly, without going through
         * dispatchClientStatus or its lock.
         */
        public void onClientStatusChanged(int status, int[] events) {
            mClientStatusCallback.onClientStatusChanged(status, events);
        }
    }

    /**
     * Binder wrapper that setDisplayInterruptCallback registers with the service in remote mode.
     */
    private class DisplayInterruptBinder extends IDisplayInterruptCallback.Stub {
        private DisplayInterruptCallback mDisplayInterruptCallback;

        public DisplayInterruptBinder(DisplayInterruptCallback callback) {
            mDisplayInterruptCallback = callback;
        }

        /**
         * Forwards the service's timestamp straight to the wrapped observer, bypassing
         * dispatchDisplayInterrupt and its lock.
         */
        public void onDisplayInterrupt(long timestamp) {
            mDisplayInterruptCallback.onDisplayInterrupt(timestamp);
        }
    }
}
