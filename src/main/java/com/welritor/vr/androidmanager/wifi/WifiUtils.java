/*
 * Wraps the Android WifiManager for two Java listener interfaces and four UnityListener targets:
 * turning Wi-Fi on and off, scanning, connecting, disconnecting, forgetting, and reporting
 * connection state and signal level. Broadcasts reach mWifiReceiver only between resume and pause,
 * and it turns them into on/off events, a sorted scan list and connection-state codes. Connect,
 * disconnect and forget go through WifiManager methods looked up by reflection in the constructor,
 * and dynamic proxies stand in for their ActionListener callbacks. mCurrOptSSID links each request
 * to its asynchronous callback, and after a connection WifiHandler polls the signal level once a
 * second, notifying only when the level changes.
 */
package com.welritor.vr.androidmanager.wifi;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.welritor.vr.androidmanager.L;
import com.welritor.vr.androidmanager.UnityListener;
import com.welritor.vr.androidmanager.Utils;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiUtils {

    private static final String TAG = "WifiUtils";

    /**
     * Readings at or above this dBm value map to the top level in calculateSignalLevel.
     */
    private static final int MAX_RSSI = -55;

    /**
     * Listeners receive ordinal(), not the name, so the order is the code they see: IDLE=0,
     * Disconnected=1, Connecting=2, Connected=3, PasswordError=4, NotSupport=5, Forget=6,
     * StartConnect=7, ForgetFail=8, ConnectFail=9. Reordering or inserting constants changes those
     * codes.
     */
    private enum WifiConnectionState{
        IDLE, 
        Disconnected,
        Connecting, 
        Connected, 
        PasswordError,
        NotSupport,
        Forget,
        StartConnect,
        ForgetFail,
        ConnectFail
    }

    public interface WifiListener{
        public void onOpened(boolean opened);
        public void onSearchResult(String wifiList);
        public void onRssiLevelChanegd(int rssiLevel);
        /**
         * state is a WifiConnectionState ordinal; ssid is unquoted and may be null.
         */
        public void onConnecting(int state, String ssid);
    }

    public interface WifiListener2{
        public void onOpened(boolean opened);
        /**
         * The list passed is the mScanResult field itself, which the next scan broadcast clears
         * and refills.
         */
        public void onSearchResult(ArrayList<WifiInfo> list);
        public void onRssiLevelChanegd(int rssiLevel);
        public void onConnecting(int state, String ssid);
    }
    
    private Application mApp;
    private WifiManager mWifiManager;
    private WifiListener mWifiListener;
    private WifiListener2 mWifiListener2;
    private UnityListener mOnOpenedListener;
    private UnityListener mOnConnectingListener;
    private UnityListener mOnScanResultListener;
    private UnityListener mOnRssiLevelChangedListener;
    /**
     * Rebuilt on every scan broadcast; mSavedWifi is rebuilt at the same time from the configured
     * networks so scan entries can take their network ID and status.
     */
    private ArrayList<WifiInfo> mScanResult = new ArrayList<>();
    private ArrayList<WifiInfo> mSavedWifi = new ArrayList<>();
    /**
     * Last state sent to listeners; it changes only to a different non-IDLE state, and both
     * Connected and PasswordError are chosen only when it is Connecting.
     */
    private WifiConnectionState mWifiConState = WifiConnectionState.IDLE;

    /**
     * Set by initReflect and null if the lookup failed, in which case the calls that use them do
     * nothing.
     */
    private Method mMtdConnect, mMtdConnectNid, mMtdDisconnect, mMtdForget;
    /**
     * Set by disconnectWifi(int) and forget, and consumed by the next DISCONNECTED broadcast so
     * that one is reported as Disconnected.
     */
    private boolean bRequestDisconnect = false;
    /**
     * Set on AUTHENTICATING; a DISCONNECTED that follows while Connecting is reported as
     * PasswordError. CONNECTED clears it.
     */
    private boolean bPasswordError = false;
    private Object mForgetProxy, mConnectProxy;
    private WifiHandler mWifiHandler = new WifiHandler(this);
    /**
     * Number of signal levels; the default 4 gives levels 0 to 3.
     */
    private int mNumLevel = 4;
    /**
     * Last level sent by WifiHandler, -1 before any; a level is sent again only when it differs
     * from this.
     */
    private int mLastRssiLevel = -1;
    /**
     * SSID of the network last passed to connect or forget; the proxy callbacks report their
     * result under it.
     */
    private String mCurrOptSSID = null;
    
    /**
     * initReflect runs here so the reflected methods and proxies exist before any connect or
     * forget call.
     */
    public WifiUtils(Application app){
        mApp = app;
        mWifiManager = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        initReflect();
    }

    public void setListener(WifiListener lis){
        mWifiListener = lis;
    }

    public void setListener2(WifiListener2 lis){
        mWifiListener2 = lis;
    }

    public void setOnOpenedListener(String elementName, String callback){
        mOnOpenedListener = new UnityListener(elementName, callback);
    }

    public void setOnConnectingListener(String elementName, String callback) {
        mOnConnectingListener = new UnityListener(elementName, callback);
    }

    public void setOnScanResultListener(String elementName, String callback){
        mOnScanResultListener = new UnityListener(elementName, callback);
    }

    public void setRssiLevelChangedListener(String elementName, String callback){
        mOnRssiLevelChangedListener = new UnityListener(elementName, callback);
    }

    /**
     * Scan, state and connection broadcasts reach mWifiReceiver only from here until pause.
     */
    public void resume(){
        //注册接收器
        L.d(TAG, "resume:registerReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mApp.registerReceiver(mWifiReceiver, intentFilter);
    }

    /**
     * Call only after resume: unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    public void pause(){
        //暂停时解绑广播接收器
        L.d(TAG, "pause:unregisterReceiver");
        mApp.unregisterReceiver(mWifiReceiver);
    }

    public boolean isOpenWifi(){
        return mWifiManager.isWifiEnabled();
    }

    public void openWifi(){
        mWifiManager.setWifiEnabled(true);
    }

    public void closeWifi(){
        mWifiManager.setWifiEnabled(false);
    }

    /**
     * Only requests a scan; the results arrive later through SCAN_RESULTS_AVAILABLE_ACTION, and
     * only while the receiver is registered.
     */
    public boolean searchWifi(){
        boolean success = mWifiManager.startScan();
        L.d(TAG, "Starting search wifi success? " + success);
        return success;
    }

    /**
     * Builds a configuration from the scan capabilities, adds it and connects to the new ID, which
     * is returned for later disconnect or forget calls.
     */
    public int connectWifi(final String ssid, String BSSID, String capabilities, final String pwd){
        L.d(TAG, "connectWifi:ssid=" + ssid + ", BSSID=" + BSSID + ", capabilities=" + capabilities);
        WifiConfiguration config = createConfiguration(ssid, BSSID, capabilities, pwd);
        int netId = mWifiManager.addNetwork(config);
        connectWifi(netId);
        return netId;
    }

    /**
     * The SSID is recorded before the call so that both the proxy callback (onSuccess gives
     * StartConnect, anything else ConnectFail) and the failure notices below can name the network.
     */
    public void connectWifi(int networkID) {
        L.d(TAG, "connectWifi:networkID=" + networkID);
        mCurrOptSSID = getSSID(networkID);
        try {
            if(mMtdConnectNid != null)
                mMtdConnectNid.invoke(mWifiManager, networkID, mConnectProxy);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            notifyConnectMsg(WifiConnectionState.ConnectFail, mCurrOptSSID);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            notifyConnectMsg(WifiConnectionState.ConnectFail, mCurrOptSSID);
        }
    }

    /**
     * Does not set bRequestDisconnect, so the DISCONNECTED broadcast that follows keeps the state
     * IDLE and sends no notice.
     */
    public void disconnectWifi() {
        L.d(TAG, "disconnectWifi");
        try {
            if(mMtdDisconnect != null)
                mMtdDisconnect.invoke(mWifiManager);
        } catch (IllegalAccessException e){
            e.printStackTrace();
        } catch (InvocationTargetException e){
            e.printStackTrace();
        }
    }

    /**
     * Disables the saved network; the flag makes the next DISCONNECTED broadcast report
     * Disconnected.
     */
    public void disconnectWifi(int networkID){
        L.d(TAG, "disconnectWifi:networkID=" + networkID);
        bRequestDisconnect = true;
        mWifiManager.disableNetwork(networkID);
    }

    /**
     * The flag is set before the call so the disconnect after a successful forget reports
     * Disconnected; it is reset when the call throws so a later unrelated DISCONNECTED is not
     * reported that way.
     */
    public void forget(int networkID){
        L.d(TAG, "forget:networkID=" + networkID);
        mCurrOptSSID = getSSID(networkID);
        bRequestDisconnect = true;
        try {
            if(mMtdForget != null){
                mMtdForget.invoke(mWifiManager, networkID, mForgetProxy);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            bRequestDisconnect = false;
            notifyConnectMsg(WifiConnectionState.ForgetFail, mCurrOptSSID);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            bRequestDisconnect = false;
            notifyConnectMsg(WifiConnectionState.ForgetFail, mCurrOptSSID);
        }
    }

    /**
     * With no connected network the ID passed on is -1.
     */
    public void forget(){
        int networkID = getCurrentNetworkID();
        forget(networkID);
    }

    /**
     * Returns null when no configured network has the ID.
     */
    private String getSSID(int netID){
        String ssid = null;
        for(WifiConfiguration config : mWifiManager.getConfiguredNetworks()){
            if(config.networkId == netID){
                // Drops the first and last characters, the quotes stored in configured SSIDs, e.g.
                // "\"Home\"" becomes "Home".
                ssid = config.SSID.substring(1, config.SSID.length() - 1);
                break;
            }
        }

        return ssid;
    }

    /**
     * -1 when no network is connected.
     */
    public int getCurrentNetworkID(){
        WifiInfo currWifiInfo = _getConnectedWifi();
        if(currWifiInfo != null){
            return currWifiInfo.getNetworkID();
        }
        return -1;
    }

    public String getConnectedWifi() {
        WifiInfo wifiInfo = _getConnectedWifi();
        return wifiInfo != null ? Utils.objectToJson(wifiInfo) : null;
    }

    public WifiInfo getConnectedWifi2() {
        return _getConnectedWifi();
    }

    /**
     * Builds this package's WifiInfo from the platform connection info; a negative network ID
     * means no connection and gives null, and any exception is logged and also gives null. The
     * SSID is kept as the platform returns it, quotes included.
     */
    private WifiInfo _getConnectedWifi() {
        try {
            android.net.wifi.WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (wifiInfo.getNetworkId() < 0) {
                return null;
            }
            WifiInfo info = new WifiInfo(wifiInfo.getSSID(), wifiInfo.getBSSID());
            info.setNetworkID(wifiInfo.getNetworkId());
            info.setRssi(wifiInfo.getRssi());
            info.setRssiLevel(calculateSignalLevel(wifiInfo.getRssi(), mNumLevel));
            return info;
        } catch (Exception e) {
            L.e(TAG, "getConnectedWifi:Your net is error", e);
        }
        return null;
    }

    /**
     * The value is the count of levels: calculateSignalLevel then returns 0 to maxLevel - 1.
     */
    public void setMaxRssiLevel(int maxLevel){
        mNumLevel = maxLevel;
    }

    /**
     * -1 when not connected or when the RSSI is below getMinRssi, so callers treat negative as no
     * level.
     */
    public int getWifiRssiLevel(){
        WifiInfo info = _getConnectedWifi();
        if(info == null){
            return -1;
        }
        int wifiRssi = info.getRssi();
        return wifiRssi >= getMinRssi() ? calculateSignalLevel(wifiRssi, mNumLevel) : -1;
    }

    /**
     * Maps RSSI linearly from -100 to -55 onto 0..numLevels-1, truncating. With 4 levels: -70
     * gives 30 * 3 / 45 = 2, -80 gives 20 * 3 / 45 = 1.33, so 1; -100 or lower gives 0 and -55 or
     * higher gives 3.
     */
    private int calculateSignalLevel(int wifiRssi, int numLevels) {
        if(wifiRssi <= getMinRssiForLimitLevel()){
            return 0;
        }
        if(wifiRssi >= MAX_RSSI){
            return numLevels - 1;
        }
        // Float keeps the fraction until the final cast truncates it.
        final float rssiRange = MAX_RSSI - getMinRssiForLimitLevel();
        return (int)((float)(wifiRssi - getMinRssiForLimitLevel()) * (numLevels - 1) / rssiRange);
    }

    /**
     * Parses only the first bracket group of a scan capabilities string. "[WPA2-PSK-CCMP][ESS]"
     * gives protocols WPA2, keyMgmt PSK and cipher CCMP: quoted pre-shared key, OPEN auth, RSN,
     * WPA_PSK and CCMP. "[ESS]" gives protocols ESS and no key management, so NONE and the
     * password is unused. capabilities must start with '[' and contain ']', otherwise substring
     * throws StringIndexOutOfBoundsException.
     */
    private WifiConfiguration createConfiguration(String ssid, String BSSID, String capabilities, String pswd){
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = BSSID;
        config.status = WifiConfiguration.Status.ENABLED;
        String encryMsg = capabilities.substring(1, capabilities.indexOf(']'));
        String[] kv = encryMsg.split("-");
        String protocols = kv[0]; //WPA2, WPA, WEP
        String keyMgmt = kv.length > 1 ? kv[1] : ""; //EAP, PSK, IEEE802.1X
        String cipher = kv.length > 2 ? kv[2] : ""; //TKIP, CCMP

        // EAP is tested first, then WPA, then WEP; a token matching none leaves no key or auth
        // algorithm set.
        if(protocols.contains("EAP")){
            config.preSharedKey =  "\"" + pswd + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.LEAP);
        }else if(protocols.contains("WPA")) {
            config.preSharedKey =  "\"" + pswd + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        }else if(protocols.contains("WEP")) {
            config.wepKeys[0] = "\"" + pswd + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        }

        // WPA2 must be tested before WPA because "WPA2" also contains "WPA".
        if(protocols.contains("WPA2")) {
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        }else if(protocols.contains("WPA")) {
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        }

        // An empty second token means an open or WEP-only network, so NONE; EAP and PSK count only
        // when the first token names WPA.
        if(!keyMgmt.equals("")) {
            if (keyMgmt.contains("IEEE802.1X")) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            } else if (protocols.contains("WPA") && keyMgmt.contains("EAP")) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            } else if (protocols.contains("WPA") && keyMgmt.contains("PSK")) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            }
        }else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        // Both branches can apply, e.g. "CCMP+TKIP" sets both ciphers.
        if(!cipher.equals("")) {
            if(cipher.contains("CCMP")){
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            }
            if(cipher.contains("TKIP")){
                config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            }
        }

        return config;
    }

    /**
     * Runs on the main thread for the actions registered in resume; any other action falls through
     * the switch unchanged.
     */
    private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                    // A missing extra counts as disabled; enabling, disabling and unknown states
                    // are ignored.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_ENABLED: { // Wifi is opened
                            L.d(TAG, "Wifi is opened! " + isOpenWifi());
                            if (mOnOpenedListener != null) {
                                mOnOpenedListener.sendMsgToUnity("true");
                            }
                            if (mWifiListener != null) {
                                mWifiListener.onOpened(true);
                            }
                            if (mWifiListener2 != null) {
                                mWifiListener2.onOpened(true);
                            }
                            break;
                        }
                        case WifiManager.WIFI_STATE_DISABLED: { // Wifi is closed
                            L.d(TAG, "Wifi is closed! " + isOpenWifi());
                            if (mOnOpenedListener != null) {
                                mOnOpenedListener.sendMsgToUnity("false");
                            }
                            if (mWifiListener != null) {
                                mWifiListener.onOpened(false);
                            }
                            if (mWifiListener2 != null) {
                                mWifiListener2.onOpened(false);
                            }
                            break;
                        }
                    }
                    break;
                }
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION: { // Wifi search completed
                    mScanResult.clear();
                    mSavedWifi.clear();
                    List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
                    // getConfiguredNetworks can return null, so an empty list is used instead.
                    for(WifiConfiguration config : configs != null ? configs : Collections.<WifiConfiguration>emptyList()){
                        if (config.SSID != null) {
                            // Configured SSIDs are quoted while scan SSIDs are not, so the quotes
                            // are stripped for the comparisons below.
                            WifiInfo info = new WifiInfo(config.SSID.substring(1, config.SSID.length() - 1));
                            info.setNetworkID(config.networkId);
                            info.setWifiStatus(config.status);
                            mSavedWifi.add(info);
                        }
                    }

                    for (ScanResult scanResult : mWifiManager.getScanResults()) {
                        // Networks below -128 dBm and those with an empty SSID, such as hidden
                        // networks, are dropped.
                        if (scanResult.level >= getMinRssi() && scanResult.SSID != null && !scanResult.SSID.equals("")) {
                            WifiInfo info = new WifiInfo(scanResult.SSID, scanResult.BSSID);
                            // Clamps the reading to at most -1, so a non-negative level such as 0
                            // is stored as -1.
                            int rssi = scanResult.level > -1 ? -1 : scanResult.level;
                            info.setRssiLevel(calculateSignalLevel(rssi, mNumLevel));
                            info.setRssi(rssi);
                            info.setCapabilities(scanResult.capabilities);
                            // Frequencies above 5000 MHz mark the 5 GHz band.
                            info.set5G(scanResult.frequency > 5000);
                            // alreadyListed is set only when a saved network of the same SSID is
                            // already in the list, so one saved SSID seen through several access
                            // points appears once.
                            boolean alreadyListed = false;
                            for(WifiInfo saved : mSavedWifi){
                                if(!saved.getSSID().equals(info.getSSID())){
                                    continue;
                                }
                                // The scan list is searched only for saved SSIDs, so unsaved
                                // networks with the same name on several access points stay listed
                                // each time.
                                for(WifiInfo scanned : mScanResult){
                                    if(scanned.getSSID().equals(scanResult.SSID)){
                                        alreadyListed = true;
                                        break;
                                    }
                                }
                                // The entry takes the saved network's ID and status so the
                                // comparator and the connected-network check can use them.
                                info.setNetworkID(saved.getNetworkID());
                                info.setWifiStatusNotChanged(saved.getWifiStatus());
                                break;
                            }
                            if(alreadyListed){ //已保存的同名wifi已在列表中，跳过以免重复
                                continue;
                            }
                            // For the connected network the live connection level replaces the scan
                            // level, and the handler is told at once (delay 0) so the RSSI level
                            // listeners get the same value.
                            if(info.getWifiStatus() == WifiInfo.STATUS_CONNECTED){
                                int currWifiRSSILevel = getWifiRssiLevel();
                                if(currWifiRSSILevel >= 0){
                                    info.setRssiLevel(currWifiRSSILevel);
                                    mWifiHandler.updateRssiLevel(currWifiRSSILevel, 0);
                                }

                            }
                            mScanResult.add(info);
                        }
                    }

                    // Higher getWifiStatus values come first; the status difference is scaled by
                    // 100000 so it outweighs any RSSI term. Within one status, larger scaled RSSI
                    // comes first: 2.4 GHz readings are multiplied by 100, so a 5 GHz network at
                    // -80 (-80) sorts ahead of a 2.4 GHz one at -40 (-4000).
                    Collections.sort(mScanResult, new Comparator<WifiInfo>() {
                        @Override
                        public int compare(WifiInfo o1, WifiInfo o2) {
                            int rt = o2.getWifiStatus() - o1.getWifiStatus();
                            int lRssi = o1.getRssi();
                            int rRssi = o2.getRssi();
                            int x1 = o1.get5G() ? lRssi : 100 * lRssi; //2.4G的信号值放大一百倍，使5G网络排在前面
                            int x2 = o2.get5G() ? rRssi : 100 * rRssi;
                            if(rt == 0){
                                rt = x2 - x1;
                            }else{
                                rt *= 100000;
                            }
                            return rt;
                        }

                    });

                    L.d(TAG, "***************** Wifi search completed! size=" + mScanResult.size());
                    for(WifiInfo wifiInfo : mScanResult){
                        L.d(TAG, wifiInfo.toString());
                    }

                    if (mOnScanResultListener != null) {
                        mOnScanResultListener.sendMsgToUnity(Utils.objectToJson(mScanResult), false);
                    }
                    if (mWifiListener != null) {
                        // The same list, passed as JSON text, since WifiListener takes a string.
                        mWifiListener.onSearchResult(Utils.objectToJson(mScanResult));
                    }
                    if (mWifiListener2 != null) {
                        mWifiListener2.onSearchResult(mScanResult);
                    }
                    break;
                }
                // Maps the detailed state to a WifiConnectionState; states not handled below
                // return without notifying, and those leaving newState at IDLE are never sent.
                case WifiManager.NETWORK_STATE_CHANGED_ACTION: { // Network status changed
                    NetworkInfo nInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    NetworkInfo.DetailedState detailedState = nInfo.getDetailedState();
                    WifiConnectionState newState = WifiConnectionState.IDLE;
                    L.d(TAG, "DetailedState=" + detailedState + ", ssid=" + nInfo.getExtraInfo());
                    switch (detailedState) {
                        case CONNECTING: {
                            newState = WifiConnectionState.Connecting;
                            // A pending signal poll is dropped, so no level changes are reported
                            // while a connection is being made.
                            mWifiHandler.clearMSG();
                            break;
                        }
                        // Both are reported as PasswordError, whatever the previous state.
                        case FAILED:
                        case BLOCKED:{
                            newState = WifiConnectionState.PasswordError;
                            break;
                        }
                        // Only remembers that authentication began; newState stays IDLE, so
                        // nothing is sent yet.
                        case AUTHENTICATING:{
                            bPasswordError = true;
                            break;
                        }
                        // Sequence Connecting, AUTHENTICATING, DISCONNECTED gives PasswordError.
                        // With the flag set but another state current, the flag is cleared and
                        // nothing is sent; without it, only a requested disconnect gives
                        // Disconnected.
                        case DISCONNECTED:{
                            if(bPasswordError){
                                bPasswordError = false;
                                newState = mWifiConState == WifiConnectionState.Connecting ? WifiConnectionState.PasswordError : newState;
                            }else{
                                if(bRequestDisconnect){
                                    bRequestDisconnect = false;
                                    newState = WifiConnectionState.Disconnected;
                                }
                            }
                            break;
                        }
                        // Connected is sent only after Connecting; signal polling restarts one
                        // UPDATE_TIME later either way.
                        case CONNECTED: {
                            newState = mWifiConState == WifiConnectionState.Connecting ? WifiConnectionState.Connected : newState;
                            bPasswordError = false;
                            mWifiHandler.updateRssiLevel(WifiHandler.UPDATE_TIME);
                            break;
                        }
                        case CAPTIVE_PORTAL_CHECK:{ //登陆认证
                            newState = WifiConnectionState.NotSupport;
                            break;
                        }
                        default:
                            return;
                    }
                    // Only a change to a different non-IDLE state is stored and sent, so repeated
                    // broadcasts of one state send one notice.
                    if(newState != mWifiConState && newState != WifiConnectionState.IDLE) {
                        mWifiConState = newState;
                        String wifiSSID = nInfo.getExtraInfo();
                        // The broadcast's extra info can be null or the "<unknown ssid>"
                        // placeholder, so the current connection's SSID is used instead.
                        if(wifiSSID == null || wifiSSID.equals("<unknown ssid>")){
                            WifiInfo connectWifi = _getConnectedWifi();
                            wifiSSID = connectWifi == null ? null : connectWifi.getSSID();
                        }
                        // Quotes are stripped so listeners get the same form as mCurrOptSSID, e.g.
                        // "\"Home\"" becomes Home.
                        if(wifiSSID != null && wifiSSID.startsWith("\"") && wifiSSID.endsWith("\"")) {
                            wifiSSID = wifiSSID.substring(1, wifiSSID.length() - 1);
                        }
                        L.d(TAG, "Wifi connect state changed! SSID=" + wifiSSID + ", CurrSSID=" + mCurrOptSSID + ", state=" + mWifiConState);
                        notifyConnectMsg(mWifiConState, wifiSSID);
                    }
                    break;
                }
            }
        }
    };

    /**
     * RSSI at or below this value maps to level 0.
     */
    private int getMinRssiForLimitLevel(){
        return -100;
    }

    /**
     * Lower limit for scan entries and for getWifiRssiLevel; weaker readings are dropped or give
     * -1.
     */
    public int getMinRssi(){
        return -128;
    }

    /**
     * The UnityListener message is "ordinal;ssid", e.g. Connected for Home is "3;Home"; a null
     * ssid is written as "null" by string concatenation.
     */
    private void notifyConnectMsg(WifiConnectionState state, String ssid){
        if (mOnConnectingListener != null) {
            mOnConnectingListener.sendMsgToUnity(state.ordinal() + ";" + ssid);
        }
        if(mWifiListener != null){
            mWifiListener.onConnecting(state.ordinal(), ssid);
        }
        if(mWifiListener2 != null){
            mWifiListener2.onConnecting(state.ordinal(), ssid);
        }
    }

    /**
     * ActionListener is not in the public SDK, so it is loaded by name. A failed lookup stops the
     * sequence: fields set before it keep their values, and later ones and both proxies stay null.
     */
    private void initReflect(){
        try {
            Class<?> cls = mApp.getClassLoader().loadClass("android.net.wifi.WifiManager$ActionListener");
            mMtdConnect = WifiManager.class.getMethod("connect", WifiConfiguration.class, cls);
            mMtdConnectNid = WifiManager.class.getMethod("connect", int.class, cls);
            mMtdDisconnect = WifiManager.class.getMethod("disconnect");
            mMtdForget = WifiManager.class.getMethod("forget", int.class, cls);
            // The listener's onSuccess gives Forget; any other method called on the proxy gives
            // ForgetFail.
            InvocationHandler forgetHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                    String mtd = method.getName();
                    if(mtd.equals("onSuccess")){
                        notifyConnectMsg(WifiConnectionState.Forget, mCurrOptSSID);
                    }else{
                        notifyConnectMsg(WifiConnectionState.ForgetFail, mCurrOptSSID);
                    }
                    return null;
                }
            };
            // onSuccess only means the request was accepted, reported as StartConnect; Connecting
            // and Connected come later from the network state broadcasts.
            InvocationHandler connectHandler = new InvocationHandler() {
                @Override
                public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                    String mtd = method.getName();
                    if(mtd.equals("onSuccess")){
                        notifyConnectMsg(WifiConnectionState.StartConnect, mCurrOptSSID);
                    }else{
                        notifyConnectMsg(WifiConnectionState.ConnectFail, mCurrOptSSID);
                    }
                    return null;
                }
            };
            // Each proxy implements the loaded ActionListener interface, so it can be passed to
            // the reflected connect and forget methods.
            mForgetProxy = Proxy.newProxyInstance(mApp.getClassLoader(), new Class<?>[]{cls}, forgetHandler);
            mConnectProxy = Proxy.newProxyInstance(mApp.getClassLoader(), new Class<?>[]{cls}, connectHandler);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in a field initializer with the no-argument Handler constructor, so WifiUtils must
     * be built on a thread with a Looper. It holds WifiUtils only through a SoftReference; once
     * that is cleared, messages do nothing and polling stops.
     */
    private static class WifiHandler extends Handler{
        public static final int UPDATE_TIME = 1000;
        private static final int MSG_UPDATE_RSSI = 0;
        private SoftReference<WifiUtils> mSoftWifi;

        public WifiHandler(WifiUtils util){
            mSoftWifi = new SoftReference<>(util);
        }
        @Override
        public void handleMessage(Message msg) {
            WifiUtils util = mSoftWifi.get();
            if(util != null){
                final int lastRssiLevel = msg.arg1;
                // For example arg1 -1 reads the live level, while arg1 2 uses 2 as given.
                int currRssiLevel = lastRssiLevel < 0 ? util.getWifiRssiLevel() : lastRssiLevel;
                if(currRssiLevel >= 0 && util.mLastRssiLevel != currRssiLevel){
                    if (util.mWifiListener != null) {
                        util.mWifiListener.onRssiLevelChanegd(currRssiLevel);
                    }
                    if (util.mWifiListener2 != null) {
                        util.mWifiListener2.onRssiLevelChanegd(currRssiLevel);
                    }
                    if(util.mOnRssiLevelChangedListener != null){
                        util.mOnRssiLevelChangedListener.sendMsgToUnity(String.valueOf(currRssiLevel));
                    }
                    util.mLastRssiLevel = currRssiLevel;
                }

                // Rescheduled even when no level was sent, e.g. while disconnected, so polling
                // runs until clearMSG or the reference is cleared.
                this.updateRssiLevel(UPDATE_TIME);
            }
        }

        /**
         * Removing pending messages first keeps at most one poll queued and restarts its timer on
         * each call.
         */
        public void updateRssiLevel(int lastRssiLevel, int delay) {
            this.removeMessages(MSG_UPDATE_RSSI);
            Message msg = this.obtainMessage();
            msg.what = MSG_UPDATE_RSSI;
            msg.arg1 = lastRssiLevel;
            this.sendMessageDelayed(msg, delay);
        }

        /**
         * -1 tells handleMessage to read the live level when the message arrives.
         */
        public void updateRssiLevel(int delay) {
            this.updateRssiLevel(-1, delay);
        }

        /**
         * Stops polling until the next CONNECTED broadcast or connected scan entry schedules it
         * again.
         */
        public void clearMSG(){
            this.removeMessages(MSG_UPDATE_RSSI);
        }
    }
}
