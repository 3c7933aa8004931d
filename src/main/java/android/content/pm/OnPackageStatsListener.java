package android.content.pm;

/**
 * Receives the package sizes and whether they could be read.
 */
public interface OnPackageStatsListener {
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded);
}
