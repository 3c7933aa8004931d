/*
 * Defines a Binder IPC interface with two calls that each take three strings: one returns an int,
 * and the other also passes a callback binder. Callers get an IVerify from Stub.asInterface, which
 * returns the local object in the same process and a StubProxy otherwise. The proxy writes the
 * token and arguments with code 1 or 2, and onTransact reads them back in the same order before
 * calling a Stub subclass.
 */
package com.prilevik.verify;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVerify extends IInterface {
  public static abstract class Stub extends Binder implements IVerify {
    private static class StubProxy implements IVerify {
      /**
       * Binder of the remote service, through which every proxy call is sent.
       */
      private IBinder remote;
      
      StubProxy(IBinder binder) {
        this.remote = binder;
      }
      
      @Override
      public IBinder asBinder() {
        return this.remote;
      }
      
      @Override
      public int verify(String arg1, String arg2, String arg3) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          // The token and argument order must match what onTransact enforces and reads for code 1.
          parcel1.writeInterfaceToken("com.prilevik.verify.IVerify");
          parcel1.writeString(arg1);
          parcel1.writeString(arg2);
          parcel1.writeString(arg3);
          // Flags 0 makes this a two-way call that blocks until the reply parcel is filled.
          this.remote.transact(1, parcel1, parcel2, 0);
          // Rethrows any exception the service recorded before the result int is read.
          parcel2.readException();
          int i = parcel2.readInt();
          return i;
        } finally {
          // Both parcels are recycled even when transact or readException throws.
          parcel2.recycle();
          parcel1.recycle();
        } 
      }
      
      @Override
      public void verifyAsync(String arg1, String arg2, String arg3, ICallback callback) throws RemoteException {
        IBinder iBinder;
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
          parcel1.writeInterfaceToken("com.prilevik.verify.IVerify");
          parcel1.writeString(arg1);
          parcel1.writeString(arg2);
          parcel1.writeString(arg3);
          if (callback != null) {
            iBinder = callback.asBinder();
          } else {
            iBinder = null;
          } 
          parcel1.writeStrongBinder(iBinder);
          this.remote.transact(2, parcel1, parcel2, 0);
          parcel2.readException();
          return;
        } finally {
          parcel2.recycle();
          parcel1.recycle();
        } 
      }
    }
    
    /**
     * Registers this object under the descriptor so queryLocalInterface finds it for same-process
     * callers.
     */
    public Stub() { attachInterface(this, "com.prilevik.verify.IVerify"); }
    
    public static IVerify asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.prilevik.verify.IVerify");
      // Same-process callers get the stub itself with no parceling, and remote binders are wrapped
      // in a StubProxy.
      return (iInterface != null && iInterface instanceof IVerify) ? (IVerify)iInterface : new StubProxy(binder);
    }
    
    @Override
    public IBinder asBinder() { return this; }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String arg1, arg2, arg3;
      switch (code) {
        default:
          return super.onTransact(code, data, reply, flags);
        case 1598968902:
          // Replies with the interface name without enforcing the token.
          reply.writeString("com.prilevik.verify.IVerify");
          return true;
        case 1:
          data.enforceInterface("com.prilevik.verify.IVerify");
          arg1 = data.readString();
          arg2 = data.readString();
          arg3 = data.readString();
          code = verify(arg1, arg2, arg3);
          reply.writeNoException();
          reply.writeInt(code);
          return true;
        case 2:
          // Code 2 leaves the switch and is handled after it.
          break;
      } 
      data.enforceInterface("com.prilevik.verify.IVerify");
      String asyncArg1 = data.readString();
      String asyncArg2 = data.readString();
      String asyncArg3 = data.readString();
      ICallback iCallback = ICallback.Stub.asInterface(data.readStrongBinder());
      verifyAsync(asyncArg1, asyncArg2, asyncArg3, iCallback);
      reply.writeNoException();
      return true;
    }
  }
  
  int verify(String arg1, String arg2, String arg3) throws RemoteException;
  
  void verifyAsync(String arg1, String arg2, String arg3, ICallback callback) throws RemoteException;
}
