/*
 * Checks SmsPhoneMonitor's SMS, MMS, call-state and battery paths. PhoneData is registered for
 * both the mms and contacts authorities, so every lookup returns fixed rows. Before each test the
 * monitor gets a listener that records each callback as a string in heard, then registers its
 * receiver and phone listener; After undoes both and clears pvr.config.43. Battery results go to
 * Unity instead of the listener, so they are captured from System.out.
 */
package com.brilerel.vrlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmsPhoneMonitorTest {
    /** The device's contacts and MMS store: one contact, one unread MMS from that number. */
    public static class PhoneData extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One provider serves both authorities and picks its rows by authority alone.
            // Projection, selection and order are ignored, so each query of an authority returns
            // the same single row.
            if (uri.getAuthority().equals("mms")) {
                MatrixCursor mms = new MatrixCursor(new String[] {"address", "date"});
                mms.addRow(new Object[] {"5551234", 1700000000L});
                return mms;
            }
            // The contact is stored as 555-1234, yet the tests expect Ann's name for address
            // 5551234, so the monitor's lookup must match across the dash.
            MatrixCursor contacts = new MatrixCursor(new String[] {"display_name", "data1"});
            contacts.addRow(new Object[] {"Ann", "555-1234"});
            return contacts;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ActivityController<UnityPlayerNativeActivityPico> controller;
    private SmsPhoneMonitor monitor;
    /**
     * Callback results in the order they arrived.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void register() {
        // Providers are set up before the activity is built so the monitor can query them from its
        // first callback.
        Robolectric.setupContentProvider(PhoneData.class, "mms");
        Robolectric.setupContentProvider(PhoneData.class, "com.android.contacts");
        controller = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
        monitor = new SmsPhoneMonitor(controller.get());
        monitor.setMonitorListener(new SmsPhoneMonitor.onSmsPhoneStateCallback() {
            public void onSmsReceived(JSONObject object) {
                heard.add(object.toString());
            }

            public void onPhoneStateChanged(int state, String number, List<String> names) {
                heard.add(state + " " + number + " " + names);
            }
        });
        monitor.registeSmsPhoneReceiver();
        monitor.registePhoneStateListener();
    }

    @After
    public void unregister() {
        monitor.unregisteSmsPhoneReceiver();
        monitor.unRegistePhoneStateListener();
        System.clearProperty("pvr.config.43");
    }

    /** A 3GPP SMS-DELIVER PDU from 5551234, its body in UCS-2. */
    private static byte[] pdu(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The fixed header bytes are followed by one length byte and then the body. The length
        // counts bytes, not characters: "Hello " is 12 bytes in UTF-16BE. A body over 127
        // characters would not fit in that single byte.
        pdu.writeBytes(new byte[] {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xf4, 0x00, 0x08,
                0x32, 0x10, 0x31, 0x21, 0x43, 0x65, 0x00});
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        return pdu.toByteArray();
    }

    private void sms(String... bodies) {
        // Each body becomes its own PDU in the "pdus" extra, so several bodies arrive as the parts
        // of one message.
        Object[] pdus = new Object[bodies.length];
        for (int i = 0; i < bodies.length; i++) {
            pdus[i] = pdu(bodies[i]);
        }
        // The "format" extra is 3gpp so the PDUs are parsed in the layout built above.
        controller.get().sendBroadcast(new Intent(SmsPhoneMonitor.SMS_RECEIVED_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void smsOfTwoPartsReachesTheListener() throws Exception {
        // The two parts are expected to be joined into one message with the body "Hello there".
        sms("Hello ", "there");
        JSONObject message = new JSONObject(heard.get(0));
        assertEquals("5551234", message.getString("messageAdr"));
        assertEquals("Ann", message.getString("messageSender"));
        assertEquals("Hello there", message.getString("messageBody"));
    }

    @Test
    public void mmsChangeReachesTheListenerWhileActive() throws Exception {
        // Notifying the MMS uri is what makes the monitor read the MMS row. Its date is expected
        // back multiplied by 1000: 1700000000 becomes 1700000000000.
        controller.get().getContentResolver().notifyChange(SmsPhoneMonitor.uriMMS, null);
        ShadowLooper.idleMainLooper();
        JSONObject message = new JSONObject(heard.get(0));
        assertEquals("5551234", message.getString("messageAdr"));
        assertEquals("Ann", message.getString("messageSender"));
        assertEquals("1700000000000", message.getString("messageTime"));

        // After pause, the same notification adds no entry, so MMS changes are reported only while
        // the activity is resumed.
        controller.pause();
        controller.get().getContentResolver().notifyChange(SmsPhoneMonitor.uriMMS, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, heard.size());
    }

    @Test
    public void ringingCallReachesTheListenerWithTheContact() {
        TelephonyManager phone = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        // Registering a PhoneStateListener delivers the current state at once, so earlier entries
        // can exist; only the newest is checked.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        ShadowLooper.idleMainLooper();
        // The entry is the state, the number and the list of matching contact names.
        assertEquals(TelephonyManager.CALL_STATE_RINGING + " 5551234 [Ann]", heard.get(heard.size() - 1));
    }

    /**
     * Sends one battery change with scale 100 and returns whatever Unity messages it printed.
     * System.out is restored in finally.
     */
    private String battery(int level, int health) {
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sent, true));
        try {
            controller.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_HEALTH, health));
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(out);
        }
        return sent.toString();
    }

    @Test
    public void lowOrOverheatedBatteryReachesUnityWithItsLevel() {
        System.setProperty("pvr.config.43", "1");
        // Before HomeKeyReceiver is started, even level 4 prints nothing.
        assertEquals("", battery(4, BatteryManager.BATTERY_HEALTH_GOOD));
        HomeKeyReceiver.Pvr_StartReceiver(controller.get(), "Phone");
        try {
            // Level 4 with good health is reported; the "2" is BATTERY_HEALTH_GOOD's value.
            assertEquals("UnitySendMessage Phone.phoneBatteryStateCallback({\"phoneBatteryLevel\":\"4\",\"phoneBatteryHealth\":\"2\"})\n",
                    battery(4, BatteryManager.BATTERY_HEALTH_GOOD));
            // Overheat at level 50 is reported the first time. Repeating the same overheat, or
            // sending good health at 50, prints nothing.
            assertTrue(battery(50, BatteryManager.BATTERY_HEALTH_OVERHEAT).contains("\"phoneBatteryLevel\":\"50\""));
            assertEquals("", battery(50, BatteryManager.BATTERY_HEALTH_OVERHEAT));
            assertEquals("", battery(50, BatteryManager.BATTERY_HEALTH_GOOD));
        } finally {
            // Stopped in finally so the receiver does not outlive the test.
            HomeKeyReceiver.Pvr_StopReceiver(controller.get());
        }
    }
}
