/*
 * Receives install and delete outcomes as a package name plus result code.
 */
package android.content.pm;

public interface OnPackageListener {
	public void packageInstalled(String name, int result);
	public void packageDeleted(String name, int result);
}
