/*
 * Asks for a package's storage size by calling PackageManager.getPackageSizeInfo through
 * reflection, with the method looked up once in the constructor. The answer arrives later in a
 * shared observer stub, which hands the PackageStats and success flag to the listener. If the
 * lookup failed, storageSize instead reports null stats with false at once. A null listener means
 * results are dropped.
 */
package android.content.pm;

import android.os.RemoteException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PackageStatsManager {
	private PackageManager packageManager;
	private OnPackageStatsListener listener;
	private PackageStatsObserver storageSizeObserver;
	/**
	 * Stays null when the getPackageSizeInfo lookup fails; storageSize then reports a failure to
	 * the listener.
	 */
	private Method storageSizeMethod;
	public PackageStatsManager(PackageManager packageManager,OnPackageStatsListener listener) {
		this.listener=listener;
		this.packageManager=packageManager;
		storageSizeObserver=new PackageStatsObserver();
		Class<?>[] paramTypes = new Class<?>[] { String.class,IPackageStatsObserver.class};    
		 try {
			storageSizeMethod=packageManager.getClass().getMethod("getPackageSizeInfo", paramTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	public void storageSize(String packageName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		if (storageSizeMethod == null) {
			if(listener!=null)listener.onGetStatsCompleted(null, false);
			return;
		}
		// Returns without a result. Sizes come back only through storageSizeObserver's callback.
		storageSizeMethod.invoke(packageManager, packageName, storageSizeObserver);
	}
	class PackageStatsObserver extends IPackageStatsObserver.Stub {   
		 @Override
		 public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {//此方法返回参数为包信息类(PackageStats)  
			if(listener!=null)listener.onGetStatsCompleted(pStats, succeeded);
		 }  	  
	}
}
