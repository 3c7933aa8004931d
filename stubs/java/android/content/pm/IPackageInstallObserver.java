// Stand-in for the hidden framework interface android.content.pm.IPackageInstallObserver, which
// API 35 no longer has: the observer of the legacy silent install, as a binder interface.
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, there is no onTransact here, so binder calls never reach
     * packageInstalled.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
