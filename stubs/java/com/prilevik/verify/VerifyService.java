// Stand-in for the vendor's app-verify service (package com.prilevik.verify): there is no licence
// server here, so it refuses every app, at once and through the callback.
package com.prilevik.verify;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class VerifyService extends Service {
    public static final int REFUSED = -1;

    @Override
    public IBinder onBind(Intent intent) {
        return new IVerify.Stub() {
            @Override
            public int verify(String arg1, String arg2, String arg3) {
                return REFUSED;
            }

            @Override
            public void verifyAsync(String arg1, String arg2, String arg3, ICallback callback) throws RemoteException {
                if (callback != null) {
                    callback.onVerifyResult(REFUSED);
                }
            }
        };
    }
}
