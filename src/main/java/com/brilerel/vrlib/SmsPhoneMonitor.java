/*
 * Watches a phone for incoming SMS and MMS, ringing calls and battery changes, and turns each into
 * a callback to registered listeners or a message sent into Unity. SMS arrive through a broadcast
 * receiver, MMS through a content observer on the MMS provider, and ringing calls through a
 * PhoneStateListener. Each of these paths resolves the sender number to contact names with
 * getLocalPhoneContacts and notifies every entry in the shared callbacks list. Battery broadcasts
 * go only to Unity, throttled by lastBatteryNotifyTime and an overheat flag kept by QuasavexSDK.
 * Callers add listeners, then call registeSmsPhoneReceiver and registePhoneStateListener, and undo
 * them with the matching unregister methods.
 */
package com.brilerel.vrlib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivityPico;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SmsPhoneMonitor {
    public final static String TAG = "SmsPhoneMonitor";
    public final static Uri uriMMS = Telephony.Mms.CONTENT_URI;
    public final static String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    public final static String PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE";
    private MMSObserver mmsObserver;
    public Context mContext;
    /**
     * Listeners are notified in the order they were added; duplicates are kept, so a listener
     * added twice is called twice per event.
     */
    private List<onSmsPhoneStateCallback> callbacks;
    /**
     * Bound to the Looper of the constructing thread, so that thread must have one; it runs the
     * MMS observer callbacks and the delayed first battery check.
     */
    public Handler mHandler;
    private SmsPhoneReceiver smsPhoneReceiver;
    private BatteryReceiver batteryReceiver;
    /**
     * Time in milliseconds of the last low-battery message; starting at 0 means the first low
     * reading always passes the 60-second gap test.
     */
    private long lastBatteryNotifyTime = 0;


    /**
     * Contract for listeners. SMS and MMS both arrive as JSON with messageAdr, messageSender,
     * messageTime and messageBody keys, and calls arrive with the raw number and any matching
     * contact names.
     */
    public interface onSmsPhoneStateCallback {
        public void onSmsReceived(JSONObject object);

        public void onPhoneStateChanged(int state, String number, List<String> names);
    }
    public SmsPhoneMonitor(Context context) {
        mHandler = new Handler();
        mmsObserver = new MMSObserver(mHandler);
        this.mContext = context;
        this.callbacks = new ArrayList<onSmsPhoneStateCallback>();
    }

    public void setMonitorListener(onSmsPhoneStateCallback cb) {
        // instanceof is false for null, so this only filters out null listeners.
        if(cb instanceof onSmsPhoneStateCallback) {
            this.callbacks.add(cb);
        }
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.d(TAG, state + " detail :" + incomingNumber);
            // Idle and off-hook states are only logged; listeners hear about a call only while it
            // is ringing.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    List<String> names = getLocalPhoneContacts(mContext, incomingNumber);
                    for (onSmsPhoneStateCallback cb : callbacks) {
                        cb.onPhoneStateChanged(state, incomingNumber, names);
                    }
                    break;
            }
        }
    };

    public void registePhoneStateListener() {
        // mContext must be an Activity here, or the cast throws ClassCastException.
        TelephonyManager telephonyManager = (TelephonyManager) ((Activity) mContext)
                .getSystemService(Context.TELEPHONY_SERVICE);
        Log.d(TAG, "registePhoneStateListener");
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void unRegistePhoneStateListener() {
        TelephonyManager telephonyManager = (TelephonyManager) ((Activity) mContext)
                .getSystemService(Context.TELEPHONY_SERVICE);
        Log.d(TAG, "unRegistePhoneStateListener");
        // Passing the same listener instance with LISTEN_NONE is what stops its updates.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    public void registeSmsPhoneReceiver() {
        smsPhoneReceiver = new SmsPhoneReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SMS_RECEIVED_ACTION);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction(PHONE_STATE_ACTION);
        mContext.registerReceiver(smsPhoneReceiver, filter);
        // With notifyForDescendants set to true, changes under any child URI of the MMS provider
        // also reach mmsObserver.
        mContext.getContentResolver().registerContentObserver(uriMMS, true, mmsObserver);

        // Battery monitoring starts here, so unregisteSmsPhoneReceiver removes it along with the
        // SMS receiver and the MMS observer.
        registerBatteryReceiver();
    }

    private void registerBatteryReceiver() {
        IntentFilter filter = new IntentFilter();
        batteryReceiver = new BatteryReceiver();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest battery intent,
        // which gives a first reading before any new broadcast.
        final Intent batteryIntent = mContext.registerReceiver(batteryReceiver, filter);
        // The stored reading is handled 4500 ms later on mHandler rather than at once.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleBatteryIntent(batteryIntent);
            }
        }, 4500);
    }

    public class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                Log.d(TAG, "onReceive "+intent.getAction());
                handleBatteryIntent(intent);
            }
        }
    }

    private void handleBatteryIntent(Intent intent) {
        // Battery state is reported only in phone-HMD mode; otherwise every reading is dropped.
        if(!VRConfigUtils.isPhoneHmdMode()) {
            return;
        }

        int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // Converts to a percentage, e.g. rawLevel 45 with scale 50 gives 4500 / 50 = 90. An intent
        // without EXTRA_LEVEL yields 0, which counts as low.
        int level = (rawLevel * 100) / scale;
        int batteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        int batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

        Log.d(TAG, "battery1 is " + level + " " + batteryTemperature + " " + batteryHealth);

        JSONObject object = new JSONObject();
        try {
            object.put("phoneBatteryLevel", "" + level);
            object.put("phoneBatteryHealth", "" + batteryHealth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG,"current = "+System.currentTimeMillis()+" last =  "+lastBatteryNotifyTime);
        // Unity is messaged only while the activity is active and a non-empty target object name
        // is known.
        if(UnityPlayerNativeActivityPico.isActivated && HomeKeyReceiver.unityObjectName != null&& !HomeKeyReceiver.unityObjectName.equals("")) {
            if (level <= 5) {
                long currentTime = System.currentTimeMillis();
                // At most one low-battery message per minute: a message at t=0 suppresses a
                // reading at 30 s but lets one at 61 s through.
                if (currentTime - lastBatteryNotifyTime >= 60000) {
                    Log.d(TAG, "notify 1");
                    UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "phoneBatteryStateCallback", object.toString());
                    lastBatteryNotifyTime = currentTime;
                }
            }
            // The overheat message is sent once per overheat episode, and the QuasavexSDK flag
            // records that it was shown. Both this message and the low-level one carry the same
            // payload and can go out for the same reading.
            if (batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                if (!QuasavexSDK.getShowFlag(QuasavexSDK.PHONE_OVERHEAT_SHOW_FLAG)) {
                    Log.d(TAG, "notify 2");
                    UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "phoneBatteryStateCallback", object.toString());
                    QuasavexSDK.setShowFlag(QuasavexSDK.PHONE_OVERHEAT_SHOW_FLAG, true);
                }
            } else {
                // Leaving the overheat state clears the flag, so the next overheat triggers a new
                // message.
                if (QuasavexSDK.getShowFlag(QuasavexSDK.PHONE_OVERHEAT_SHOW_FLAG)) {
                    Log.d(TAG, "clear flag 2");
                    QuasavexSDK.setShowFlag(QuasavexSDK.PHONE_OVERHEAT_SHOW_FLAG, false);
                }
            }
        }
    }

    /**
     * Pairs with registeSmsPhoneReceiver, which assigns the receivers and the observer released
     * here.
     */
    public void unregisteSmsPhoneReceiver() {
        try{
            mContext.unregisterReceiver(smsPhoneReceiver);
            mContext.unregisterReceiver(batteryReceiver);
            mContext.getContentResolver().unregisterContentObserver(mmsObserver);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every phone row in the contacts provider and returns the names whose number, after
     * stripping spaces and hyphens, equals number exactly. Stored "138-0000 1111" matches
     * "13800001111" but not "+8613800001111". The method is static synchronized, so concurrent
     * lookups run one at a time on the class lock.
     */
    public static synchronized List<String> getLocalPhoneContacts(Context context, String number) {
        String[] projections = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        List<ContactItem> items = new ArrayList<ContactItem>();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor phoneCursor = null;
        List<String> names = new ArrayList<String>();
        try {
            phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, null, null, null);

            if (phoneCursor != null) {
                while (phoneCursor.moveToNext()) {
                    String numberItem = phoneCursor.getString(phoneCursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String name = phoneCursor
                            .getString(phoneCursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                    ContactItem item = new ContactItem(numberItem, name);
                    // The number must be normalized before the comparison below.
                    item.format();
                    // A null number matches nothing, so the result is an empty list after a full
                    // scan.
                    if(number != null) {
                        if(number.equals(item.getNumber())) {
                            Log.d(TAG, "find the person: "+item.toString());
                            items.add(item);
                        }
                    }
                }
            }

            // Several contacts sharing a number all contribute names, in cursor order; callers use
            // only the first.
            for(ContactItem item : items) {
                names.add(item.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }

        return names;
    }

    /**
     * A phone row's number and name; format rewrites the number in place.
     */
    public static class ContactItem {
        private String name;
        private String number;
        public void format() {
            number = number.replaceAll(" ", "");
            number = number.replaceAll("-","");
        }

        public ContactItem(String number, String name) {
            this.name = name;
            this.number = number;
        }
        public String getName() {
            return name;
        }

        public String getNumber() {
            return number;
        }

        @Override
        public String toString() {
            return name + " : "+number;
        }
    }

    /**
     * Reacts to any change in the MMS provider by reading the newest unread MMS and reporting it
     * to listeners.
     */
    public class MMSObserver extends ContentObserver {
        public MMSObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Changes that arrive while the activity is inactive are dropped, not queued.
            if(!UnityPlayerNativeActivityPico.isActivated){
                Log.d(TAG, "Background app return");
                return;
            }

            Log.d(TAG, "selfChange = " + selfChange);
            String[] projection = new String[]{" * from pdu where read = 0 order by date DESC --"};
            Cursor c = mContext.getContentResolver().query(uriMMS, projection, null, null, null);

            if (c != null) {
                Log.d(TAG, "c.getCount() = " + c.getCount());
                // Only the first row, the newest one, is reported, even when several are unread.
                if (c.moveToFirst()) {
                    String messageAdr = c.getString(c.getColumnIndex("address"));//发件人地址/电话号码
                    long messageTime =  c.getLong(c.getColumnIndex("date")) * 1000;//发送时间, 毫秒
                    Log.d(TAG, "addr = " + messageAdr + " date = " + messageTime);
                    List<String> names = getLocalPhoneContacts(mContext, messageAdr);
                    String messageSender = names.size() == 0 ? "" : names.get(0);
                    Log.d(TAG, "messageSender = " + messageSender);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // String concatenation turns a null address into the text "null".
                        jsonObject.put("messageAdr", "" + messageAdr);
                        jsonObject.put("messageSender", "" + messageSender);
                        jsonObject.put("messageTime", "" + messageTime);
                        // The MMS path never fills in a body; listeners always get an empty
                        // string.
                        jsonObject.put("messageBody", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (onSmsPhoneStateCallback cb : callbacks) {
                        cb.onSmsReceived(jsonObject);
                    }
                }
                c.close();
            } else {
                Log.d(TAG, "cursor is null");
            }
        }
    }

    /**
     * Handles the SMS and call broadcasts registered in registeSmsPhoneReceiver; PHONE_STATE has
     * no branch here, so those broadcasts do nothing.
     */
    public class SmsPhoneReceiver extends BroadcastReceiver {
        private boolean isOutgoingCall = false;
        private String pendingAddress = null;

        /**
         * Turns the "pdus" extra into SmsMessage objects, one per part of a possibly multi-part
         * SMS.
         */
        private final SmsMessage[] getSmsMessages(Intent intent) {
            // Массив pdus ( protocol data unit - смс сообщение по стандарту PDU)
            // 3GPP TS 23.040
            Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
            SmsMessage[] msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            return msgs;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
                final SmsMessage[] messages = getSmsMessages(intent);
                if (messages.length > 0) {

                    // Parts are joined in the order delivered to rebuild the full body.
                    StringBuilder text = new StringBuilder();
                    for (SmsMessage message : messages) {
                        text.append(message.getDisplayMessageBody());
                    }
                    Log.i("SmsAndPhoneReceiver", messages[0].getOriginatingAddress() + " : " + messages[0].getDisplayOriginatingAddress() + " : "
                            + messages[0].getTimestampMillis() + " : " + text.toString());
                    // Sender address and timestamp come from the first part only.
                    List<String> names = getLocalPhoneContacts(mContext, messages[0].getOriginatingAddress());
                    String messageSender = names.size() == 0 ? "" : names.get(0);
                    Log.d("SmsAndPhoneReceiver", "messageSender = " + messageSender);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("messageAdr", messages[0].getOriginatingAddress());
                        jsonObject.put("messageSender", messageSender);
                        // Unlike the MMS path, messageTime here is a JSON number, not a string.
                        jsonObject.put("messageTime", messages[0].getTimestampMillis());
                        jsonObject.put("messageBody", text.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (onSmsPhoneStateCallback cb : callbacks) {
                        cb.onSmsReceived(jsonObject);
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                isOutgoingCall = false;
                Log.i("SmsAndPhoneReceiver", "call OUT:" + intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
            }
        }
    }
}
