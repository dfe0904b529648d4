package com.dallarex.abeacon;

import android.bluetooth.BluetoothDevice;

/**
 * Reads iBeacon advertisements: manufacturer data (AD type 0xFF) holding a 2-byte company id, the
 * iBeacon type bytes 0x02 0x15, a 16-byte proximity UUID, big-endian major and minor, and a signed
 * tx-power byte.
 */
public class iBeaconClass {
    private static final int MANUFACTURER_DATA = 0xFF;
    // company id (2) + type (2) + UUID (16) + major (2) + minor (2) + tx power (1)
    private static final int IBEACON_DATA_LENGTH = 25;
    private static iBeaconClass instance;

    /** What getPeripheral reports of one beacon; plain fields so that Gson serializes them. */
    public static class iBeacon {
        public String name;
        public String deviceAddress;
        public String proximityUuid;
        public int major;
        public int minor;
        public int txPower;
        public int rssi;
    }

    private iBeaconClass() {
    }

    /**
     * Synchronized so that concurrent first calls make only one instance.
     */
    public static synchronized iBeaconClass getInstance() {
        if (instance == null) {
            instance = new iBeaconClass();
        }
        return instance;
    }

    /**
     * The iBeacon the record advertises, or null when it holds none or is cut short.
     */
    public iBeacon formToiBeacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int offset = 0;
        // Each AD structure is a length byte, then a type byte and len-1 data bytes. The loop
        // needs both the length byte and the type byte inside the array.
        while (offset + 1 < scanRecord.length) {
            int len = scanRecord[offset] & 0xFF;
            // A zero length ends the significant part of the record; the rest is padding.
            if (len == 0) {
                break;
            }
            int data = offset + 2;
            // The bounds check refuses a length byte that claims more than the array holds. A
            // 28-byte record gives data = 5, and 5 + 25 = 30 > 28, so it is skipped.
            if ((scanRecord[offset + 1] & 0xFF) == MANUFACTURER_DATA && len - 1 >= IBEACON_DATA_LENGTH
                    && data + IBEACON_DATA_LENGTH <= scanRecord.length
                    && scanRecord[data + 2] == 0x02 && scanRecord[data + 3] == 0x15) {
                iBeacon beacon = new iBeacon();
                beacon.name = device.getName();
                beacon.deviceAddress = device.getAddress();
                beacon.proximityUuid = hexUuid(scanRecord, data + 4);
                // Major and minor are unsigned big-endian, 0 to 65535; the bytes 27 11 give 10001.
                beacon.major = ((scanRecord[data + 20] & 0xFF) << 8) | (scanRecord[data + 21] & 0xFF);
                beacon.minor = ((scanRecord[data + 22] & 0xFF) << 8) | (scanRecord[data + 23] & 0xFF);
                // Left signed: the byte C5 gives -59.
                beacon.txPower = scanRecord[data + 24];
                beacon.rssi = rssi;
                return beacon;
            }
            // Steps past the length byte and the len bytes that follow it.
            offset += len + 1;
        }
        return null;
    }

    // 16 bytes as 8-4-4-4-12 hex
    private static String hexUuid(byte[] bytes, int start) {
        StringBuilder uuid = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            if (i == 4 || i == 6 || i == 8 || i == 10) {
                uuid.append('-');
            }
            uuid.append(String.format("%02x", bytes[start + i] & 0xFF));
        }
        return uuid.toString();
    }
}
