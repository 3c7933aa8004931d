/*
 * Installs and uninstalls packages by calling PackageManager's installPackage and deletePackage
 * through reflection. Both methods are looked up once, in the constructor. Results come back later
 * through two observer stubs, which pass the package name and result code to the single
 * OnPackageListener given at construction. If the listener is null, those results are dropped. If
 * a method could not be found, the matching call sends an internal-error code to the listener
 * straight away and invokes nothing, while exceptions thrown by the reflective invoke itself reach
 * the caller.
 */
package android.content.pm;

import android.net.Uri;
import android.os.RemoteException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApkManager {
	private PackageManager packageManager;
	private OnPackageListener listener;
	private PackageInstallObserver  installObserver;
	private PackageDeleteObserver deleteObserver;
	private Method installMethod,deleteMethod;
	public ApkManager(PackageManager packageManager,OnPackageListener listener) {
		this.listener=listener;
		this.packageManager=packageManager;
		deleteObserver=new PackageDeleteObserver();
		installObserver = new PackageInstallObserver();
        // getMethod matches public methods by exact parameter types, so these arrays must match
        // the target signatures exactly. Any mismatch leaves the method field null.
        Class<?>[] installParamTypes = new Class<?>[] { Uri.class,
                IPackageInstallObserver.class, int.class, String.class };
        Class<?>[] deleteParamTypes = new Class<?>[] { String.class,
        		IPackageDeleteObserver.class,int.class};
        try {
			// If either lookup fails, the exception is printed and the method field stays null, so
			// later calls report the failure to the listener.
			installMethod=packageManager.getClass().getMethod("installPackage", installParamTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        try {
			deleteMethod=packageManager.getClass().getMethod("deletePackage", deleteParamTypes);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	public void deletePackage(String packageName) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		if (deleteMethod == null) {
			if(listener!=null)listener.packageDeleted(packageName, PackageManager.DELETE_FAILED_INTERNAL_ERROR);
			return;
		}
        // Passes 0 as the int argument. The outcome does not come back from this call; it arrives
        // later through deleteObserver.
        deleteMethod.invoke(packageManager, packageName, deleteObserver, 0);
	}
	public void installPackage(File file) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException{
		 if (installMethod == null) {
			 // This failure report carries the file path. Callbacks from the observer carry
			 // whatever name the system passes instead.
			 if(listener!=null)listener.packageInstalled(file.getPath(), PackageManager.INSTALL_FAILED_INTERNAL_ERROR);
			 return;
		 }
		 // Uri.fromFile turns the path into a file URI. INSTALL_REPLACE_EXISTING allows an already
		 // installed package to be replaced.
		 Uri packageURI = Uri.fromFile(file);
		 // The file name is the last argument.
		 installMethod.invoke(packageManager, packageURI, installObserver, PackageManager.INSTALL_REPLACE_EXISTING,file.getName());
	}
	/**
	 * Both observers are inner classes so they can read the enclosing listener field. One instance
	 * of each is shared by every call, so results from overlapping requests can be told apart only
	 * by name.
	 */
	class PackageInstallObserver extends IPackageInstallObserver.Stub{  
		 @Override  
		 public void packageInstalled(String name, int result) throws RemoteException {  
		 if(listener!=null)listener.packageInstalled(name, result);
		 }  
	}
	class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
		@Override
		public void packageDeleted(String name, int result) throws RemoteException {
		if(listener!=null)listener.packageDeleted(name, result);
		}
	}
}
