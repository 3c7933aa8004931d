// Stand-in for a Bluetooth controller: the device is not part of this project. Robolectric's
// Bluetooth shadows are the host; this class is the controller on the other end. It advertises
// under its name, and when the app connects it offers the GATT services that the controller
// service looks for (data: fff1 notify, fff2 write; OAD: ffc1 identify, ffc2 block), answers each
// command on fff2 with a frame in the format that HummingBirdGattCallback parses, takes firmware
// upgrades block by block, and sends sensor and key frames when its driver asks. The name picks
// the protocol: "Hummingbird" is type 1, "Finch2" or "Finch2C" type 2. Its values are public
// fields, set by whoever drives it.
package com.quasavex.simulated;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.Shadows;

public class SimulatedController {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String FIRMWARE_PREFIX = "Finch2C_BK3431Q_st";
    private static final long INTERVAL_MS = 8;

    public final String name;
    public final String mac;
    public int rssi = -50;
    public int mtu = 131;
    public String sn = "PA1234567890ABCDE";
    public String romVersion = "1.05";
    public String appVersion = "2.03";
    /** The raw temperature word: degrees = raw / 326.8 + 25. */
    public int temperatureRaw = 3268;
    public boolean calibrated = true;
    /** The firmware blocks received in order in the last upgrade. */
    public int blocksReceived;

    private final BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic rx;
    private BluetoothGattCharacteristic identify;
    private BluetoothGattCharacteristic block;
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private int imageBlocks;
    private int expectedBlock;
    private int sequence;

    private static final Map<String, SimulatedController> controllers = new HashMap<>();

    /** The controller with this MAC, for whoever drives it. */
    public static SimulatedController find(String mac) {
        return controllers.get(mac);
    }

    public SimulatedController(String name, String mac) {
        controllers.put(mac, this);
        this.name = name;
        this.mac = mac;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        Shadows.shadowOf(device).setName(name);
        Shadows.shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    private int type() {
        return name.equals("Hummingbird") ? 1 : 2;
    }

    /** Puts the controller in range of the next scan. */
    public SimulatedController advertise() {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, rssi, 0));
        return this;
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private void attach(BluetoothGatt newGatt) {
        gatt = newGatt;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ;
        BluetoothGattService data = new BluetoothGattService(UUID.fromString(type() == 1
                ? "0000ffe0-0000-1000-8000-00805f9b34fb" : "0000fff0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx = characteristic(data, "0000fff1-0000-1000-8000-00805f9b34fb", notify);
        characteristic(data, "0000fff2-0000-1000-8000-00805f9b34fb", write);
        BluetoothGattService oad = new BluetoothGattService(UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        identify = characteristic(oad, "0000ffc1-0000-1000-8000-00805f9b34fb", write | notify);
        block = characteristic(oad, "0000ffc2-0000-1000-8000-00805f9b34fb", write | notify);
        Shadows.shadowOf(gatt).addDiscoverableService(data);
        Shadows.shadowOf(gatt).addDiscoverableService(oad);
        app = Shadows.shadowOf(gatt).getGattCallback();
        Shadows.shadowOf(gatt).setGattCallback(new Link());
        new Handler(Looper.getMainLooper()).post(() -> Shadows.shadowOf(gatt).notifyConnection(mac));
    }

    /** Drops the link, as when the controller goes out of range. */
    public void drop() {
        Shadows.shadowOf(gatt).notifyDisconnection(mac);
    }

    /**
     * Sends one sensor frame: acceleration and angular velocity in raw units, touch position, key
     * bits (home 1, app 2, click 4, volume up 8, volume down 16) and battery level.
     */
    public void sendFrame(int[] accel, int[] gyro, int touchX, int touchY, int keys, int battery) {
        ByteBuffer frame = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        frame.put((byte) 1);
        for (int value : accel) {
            frame.putShort((short) value);
        }
        for (int value : gyro) {
            frame.putShort((short) value);
        }
        frame.put((byte) touchX).put((byte) touchY).put((byte) keys).put((byte) battery).put((byte) sequence++).put((byte) 0);
        byte[] bytes = frame.array();
        bytes[19] = crc8(bytes, 19);
        send(rx, bytes);
    }

    /** Sends a frame with keys and no motion. */
    public void sendKeys(int touchX, int touchY, int keys, int battery) {
        sendFrame(new int[3], new int[3], touchX, touchY, keys, battery);
    }

    private static byte crc8(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    private void send(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        app.onCharacteristicChanged(gatt, characteristic);
    }

    /** A command reply: 0xA8, payload length + 2, command, payload; type 2 pads it to 20 bytes. */
    private byte[] reply(int command, byte[] payload) {
        byte[] frame = new byte[Math.max(payload.length + 3, type() == 2 ? 20 : 0)];
        frame[0] = (byte) 0xA8;
        frame[1] = (byte) (payload.length + 2);
        frame[2] = (byte) command;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        return frame;
    }

    private byte[] floats(int count, float first) {
        ByteBuffer buffer = ByteBuffer.allocate(count * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < count; i++) {
            buffer.putFloat(first + i);
        }
        return buffer.array();
    }

    private String versionString() {
        return FIRMWARE_PREFIX + romVersion + "_ap" + appVersion;
    }

    /** Temperature word and three gyro offsets, all little-endian 16-bit. */
    private byte[] offsets() {
        ByteBuffer buffer = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) temperatureRaw);
        buffer.position(8);
        buffer.putShort((short) 10).putShort((short) -10).putShort((short) 5);
        return buffer.array();
    }

    private byte[] answer(int command) {
        byte[] mag = floats(16, 1f);
        byte[] gyro = floats(9, 0.5f);
        byte[] snBytes = sn.getBytes(StandardCharsets.US_ASCII);
        byte[] version = versionString().getBytes(StandardCharsets.US_ASCII);
        if (type() == 1) {
            switch (command) {
                case 2: return reply(2, gyro);
                case 3: case 4: case 5: case 6: return reply(command, Arrays.copyOfRange(mag, (command - 3) * 16, (command - 2) * 16));
                case 8: return reply(8, new byte[] {7, 0});
                case 9: return reply(9, new byte[] {(byte) (calibrated ? 1 : 0)});
                default: return null;
            }
        }
        switch (command) {
            case 0x01: return reply(1, new byte[] {2});
            case 0xF0: case 0xF1: return reply(command, new byte[] {1});
            case 0xF2: {
                ByteBuffer info = ByteBuffer.allocate(121);
                info.position(4);
                info.put(mag).put(gyro).put(snBytes);
                return reply(0xF2, info.array());
            }
            case 0xF3: {
                ByteBuffer info = ByteBuffer.allocate(118);
                info.put(version);
                info.put(offsets()).position(43);
                info.put(offsets()).position(64);
                info.put((byte) (calibrated ? 1 : 0));
                return reply(0xF3, info.array());
            }
            case 2: case 3: case 4: case 5: return reply(command, Arrays.copyOfRange(mag, (command - 2) * 16, (command - 1) * 16));
            case 7: case 8: return reply(command, Arrays.copyOfRange(gyro, (command - 7) * 16, (command - 6) * 16));
            case 9: return reply(9, Arrays.copyOfRange(gyro, 32, 36));
            case 13: {
                byte[] reversed = new byte[6];
                String[] parts = mac.split(":");
                for (int i = 0; i < 6; i++) {
                    reversed[i] = (byte) Integer.parseInt(parts[5 - i], 16);
                }
                return reply(13, reversed);
            }
            case 14: return reply(14, Arrays.copyOf(snBytes, 16));
            case 15: return reply(15, new byte[] {snBytes[16]});
            case 16: return reply(16, new byte[] {(byte) (calibrated ? 1 : 0)});
            case 17: return reply(17, new byte[] {(byte) (temperatureRaw >> 8), (byte) temperatureRaw});
            case 18: return reply(18, Arrays.copyOf(version, 16));
            case 19: return reply(19, Arrays.copyOfRange(version, 16, 29));
            case 20: return reply(20, new byte[] {6});
            case 21: case 22: return reply(command, offsets());
            case 23: return reply(23, "\u0001Fnch2".getBytes(StandardCharsets.US_ASCII));
            default: return null;
        }
    }

    /** "A.BC" as the two bytes whose hex reads "A?BC" once the second digit is replaced by '.'. */
    private static byte[] versionWord(String version) {
        return new byte[] {(byte) Integer.parseInt(version.substring(2, 4), 16), (byte) (Integer.parseInt(version.substring(0, 1), 16) << 4)};
    }

    private void upgrade(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        if (characteristic == identify) {
            if (value.length == 1) {
                byte[] word = versionWord(appVersion);
                byte[] rom = versionWord(romVersion);
                send(identify, new byte[] {word[0], word[1], 0, 0, 0, 0, 0, 0, rom[0], rom[1]});
            } else {
                // The image header: its length word, in 4-byte units, gives the 16-byte blocks.
                imageBlocks = ((value[7] & 0xFF) << 8 | (value[6] & 0xFF)) / 4;
                expectedBlock = 0;
                blocksReceived = 0;
            }
        } else if (characteristic == block) {
            int index = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
            if (index >= imageBlocks) {
                return;
            } else if (index == expectedBlock) {
                blocksReceived = ++expectedBlock;
            } else if (index > expectedBlock) {
                send(block, new byte[] {(byte) expectedBlock, (byte) (expectedBlock >> 8)});
            }
        }
    }

    /** The controller's side of the link, in front of the app's callback. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int requested, int status) {
            app.onMtuChanged(g, Math.min(requested, mtu), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (c.getUuid().toString().startsWith("0000fff2")) {
                byte[] command = c.getValue();
                byte[] answer = command.length > 2 ? answer(command[2] & 0xFF) : null;
                app.onCharacteristicWrite(g, c, status);
                if (answer != null) {
                    send(rx, answer);
                }
            } else {
                // The radio reports each firmware write once it has gone out, a connection interval
                // after the call.
                upgrade(c);
                int writeType = c.getWriteType();
                radio.execute(() -> {
                    try {
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    c.setWriteType(writeType);
                    app.onCharacteristicWrite(g, c, status);
                });
            }
        }
    }
}
