/*
 * Tests WifiUtils under Robolectric by driving the shadow WifiManager and sending the framework's
 * Wi-Fi broadcasts, then checking what reached Unity through the log entries tagged "Unity". Setup
 * registers every listener on the Unity object "Wifi" before resume(), and teardown pauses and
 * releases in the reverse order. Each helper that sends a broadcast idles the main looper
 * afterwards, so the receivers have run before a test asserts anything.
 */
package com.welritor.vr.androidmanager.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.welritor.vr.androidmanager.AndroidInterface;
import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {
    private Application app;
    private WifiManager wifiManager;
    private WifiUtils wifi;

    @Before
    public void resume() {
        // Setting the activity up through its lifecycle gives the application, whose Wi-Fi service
        // is the shadowed manager the tests feed.
        app = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get().getApplication();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Initialisation comes before getWifiUtils(), and release() in pause() pairs with it.
        AndroidInterface.getInstance().init(null);
        wifi = AndroidInterface.getInstance().getWifiUtils();
        wifi.setOnOpenedListener("Wifi", "onOpened");
        wifi.setOnConnectingListener("Wifi", "onConnecting");
        wifi.setOnScanResultListener("Wifi", "onScan");
        wifi.setRssiLevelChangedListener("Wifi", "onRssi");
        wifi.resume();
    }

    @After
    public void pause() {
        wifi.pause();
        AndroidInterface.getInstance().release();
    }

    /**
     * Collects the text of each "Unity" log entry in logged order, such as "UnitySendMessage
     * Wifi.onOpened(true)".
     */
    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static ScanResult scanResult(String ssid, int level, int frequency) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        // The BSSID's last digit is the SSID length: "strong" gives 00:00:00:00:00:06, the BSSID
        // the connect test passes for "office", and "" gives 00:00:00:00:00:00.
        result.BSSID = "00:00:00:00:00:0" + ssid.length();
        result.level = level;
        result.frequency = frequency;
        result.capabilities = "[WPA2-PSK-CCMP][ESS]";
        return result;
    }

    private void networkState(NetworkInfo.DetailedState state, String ssid) {
        // Type 1 is TYPE_WIFI; the SSID goes into the extra info in quotes, and a null SSID leaves
        // the extra info null.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, 1, 0, true, NetworkInfo.State.UNKNOWN);
        shadowOf(info).setExtraInfo(ssid == null ? null : "\"" + ssid + "\"");
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openAndCloseReachUnity() {
        // Wi-Fi is closed first so that opening it is a real change; neither call alone should log
        // a message, so the list holds only the reply to the ENABLED broadcast.
        wifi.closeWifi();
        assertFalse(wifi.isOpenWifi());
        wifi.openWifi();
        assertTrue(wifi.isOpenWifi());
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("UnitySendMessage Wifi.onOpened(true)"), unityMessages());
    }

    @Test
    public void searchGivesSavedThenFiveGigahertzThenStrongestFirst() throws Exception {
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"home\"";
        saved.status = WifiConfiguration.Status.ENABLED;
        // A saved configuration stores its SSID in quotes, unlike a scan result.
        wifiManager.addNetwork(saved);
        List<ScanResult> results = new ArrayList<>();
        results.add(scanResult("strong", -40, 2412));
        results.add(scanResult("fast", -80, 5180));
        results.add(scanResult("home", -90, 2412));
        // Of the four results, only the one with the empty SSID is expected to be dropped, which
        // leaves three.
        results.add(scanResult("", -30, 2412));
        shadowOf(wifiManager).setScanResults(results);
        assertTrue(wifi.searchWifi());
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        ShadowLooper.idleMainLooper();
        String message = unityMessages().get(0);
        // The JSON array is the text between the first '(' and the closing ')'.
        JSONArray list = new JSONArray(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals(3, list.length());
        // "home" comes first even at -90 dBm because it is saved; "fast" at 5180 MHz comes next
        // despite -80 dBm; "strong" at -40 dBm comes last and has level 3.
        assertEquals("home", list.getJSONObject(0).getString("SSID"));
        assertEquals(WifiInfo.STATUS_SAVED, list.getJSONObject(0).getInt("wifiStatus"));
        assertEquals("fast", list.getJSONObject(1).getString("SSID"));
        assertEquals("strong", list.getJSONObject(2).getString("SSID"));
        assertEquals(3, list.getJSONObject(2).getInt("rssiLevel"));
    }

    @Test
    public void connectingReachesUnityAndTheConnectionIsRead() {
        int netId = wifi.connectWifi("office", "00:00:00:00:00:06", "[WPA2-PSK-CCMP][ESS]", "secret");
        // A non-negative id means the network was added, and the stored configuration keeps the
        // BSSID passed in.
        assertTrue(netId >= 0);
        assertEquals("00:00:00:00:00:06", wifiManager.getConfiguredNetworks().get(0).BSSID);
        shadowOf(wifiManager).setConnectionInfo(new android.net.wifi.WifiInfo.Builder()
                .setSsid("office".getBytes()).setBssid("00:00:00:00:00:06").setNetworkId(netId).setRssi(-60).build());
        // A state without its SSID names the connected network.
        networkState(NetworkInfo.DetailedState.CONNECTING, null);
        networkState(NetworkInfo.DetailedState.CONNECTED, "office");
        // Advancing the clock one second runs delayed posts; the -60 dBm connection is expected to
        // appear as onRssi(2) after the three onConnecting codes that the two broadcasts produce.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("UnitySendMessage Wifi.onConnecting(7;office)", "UnitySendMessage Wifi.onConnecting(2;office)",
                "UnitySendMessage Wifi.onConnecting(3;office)", "UnitySendMessage Wifi.onRssi(2)"), unityMessages());
        assertTrue(wifi.getConnectedWifi().contains("\"networkID\":" + netId));
        assertEquals(netId, wifi.getCurrentNetworkID());

        wifi.disconnectWifi(netId);
        networkState(NetworkInfo.DetailedState.DISCONNECTED, "office");
        // Index 4 is the first message after the four checked above, so the disconnect must report
        // code 1.
        assertEquals("UnitySendMessage Wifi.onConnecting(1;office)", unityMessages().get(4));
    }

    @Test
    public void emptyPasswordOnASecuredNetworkEndsInPasswordError() {
        // An empty password on a WPA2 network, followed by CONNECTING, AUTHENTICATING and
        // DISCONNECTED, is expected to make the third message carry code 4.
        wifi.connectWifi("office", "00:00:00:00:00:06", "[WPA2-PSK-CCMP][ESS]", "");
        networkState(NetworkInfo.DetailedState.CONNECTING, "office");
        networkState(NetworkInfo.DetailedState.AUTHENTICATING, "office");
        networkState(NetworkInfo.DetailedState.DISCONNECTED, "office");
        assertEquals("UnitySendMessage Wifi.onConnecting(4;office)", unityMessages().get(2));
    }
}
