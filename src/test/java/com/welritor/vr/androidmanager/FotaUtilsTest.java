/*
 * Checks FotaUtils against the real UpgradeService, bound in Robolectric, for offering and
 * downloading an upgrade. Setup maps the service's action-and-component intent to its binder, sets
 * the running build to 1.0 and records listener events as strings. describe() writes a package
 * file and a properties file that names its version, description, force flag and path. It then
 * points the upgrade.description system property at that file and calls resume(). Teardown clears
 * the property so one test's description cannot leak into the next.
 */
package com.welritor.vr.androidmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemProperties;

import com.zennetra.upgrade.service.UpgradeService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FotaUtilsTest {
    private final List<String> heard = new ArrayList<>();
    private FotaUtils fota;

    @Before
    public void bind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("zennetra.intent.action.Upgrade_SERVICE")
                .setComponent(new ComponentName("com.zennetra.upgrade", "com.zennetra.upgrade.service.UpgradeService"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                Robolectric.buildService(UpgradeService.class).create().get().onBind(intent));
        // This is the current build version that the offered version is compared against.
        SystemProperties.set("ro.build.display.id", "1.0");
        fota = new FotaUtils(app);
        fota.setListener(new FotaUtils.FotaListener() {
            public void onVersion(boolean newversion, boolean forced, String desc, String pkgversion) {
                heard.add("version " + newversion + " " + forced + " " + desc + " " + pkgversion);
            }

            public void onDownloadProgress(int progress) {
                heard.add("progress " + progress);
            }

            public void onDownloadError(int errorcode) {
                heard.add("error " + errorcode);
            }

            public void onDownloadFinish() {
                heard.add("finish");
            }
        });
    }

    @After
    public void pause() {
        System.clearProperty("upgrade.description");
    }

    private void describe(String version) throws Exception {
        File pkg = File.createTempFile("update", ".zip");
        Files.write(pkg.toPath(), new byte[2000]);
        File description = File.createTempFile("update", ".properties");
        // force=1 is written in every case, yet the same-version test expects forced to be false.
        Files.write(description.toPath(), ("version=" + version + "\ndescription=Fixes\nforce=1\npackage=" + pkg + "\n").getBytes());
        System.setProperty("upgrade.description", description.getPath());
        // resume() followed by the idle is what delivers the onVersion event checked by each test.
        fota.resume();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        describe("2.0");
        assertEquals(List.of("version true true Fixes 2.0"), heard);
        assertTrue(fota.hasNewVersion());
        assertEquals("2.0", fota.getUpgradeInfo().getVersion());
        assertEquals(2000, fota.getPackageSize());

        fota.goToDownload();
        ShadowLooper.idleMainLooper();
        // One version entry, ten progress entries from 10 to 100, and finish: 1 + 10 + 1 = 12.
        assertEquals(12, heard.size());
        assertEquals("progress 10", heard.get(1));
        assertEquals("progress 100", heard.get(10));
        assertEquals("finish", heard.get(11));
        assertFalse(fota.isDownloading());
        assertTrue(fota.isDownloadingFinished());
        fota.pause();
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        describe("1.0");
        // With no newer version, the description and version come back empty, leaving two trailing
        // spaces in the entry.
        assertEquals(List.of("version false false  "), heard);
        assertFalse(fota.hasNewVersion());
        fota.goToDownload();
        ShadowLooper.idleMainLooper();
        // Downloading without an offer gives UpgradeService's no-update code instead of any
        // progress.
        assertEquals("error " + UpgradeService.ERROR_NO_UPDATE, heard.get(1));
        fota.pause();
    }
}
