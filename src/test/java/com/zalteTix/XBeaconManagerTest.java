/*
 * Robolectric tests of XBeaconManager driving XBeaconService over a simulated Bluetooth LE adapter
 * and GATT. Each test starts as a fresh process: the manager and LocalBroadcastManager singletons
 * are nulled by reflection, the service is created and its binder registered for bindService, and
 * the main looper is idled so the binding completes. scan feeds one advertisement to the
 * registered LE scan callback, and open builds a configuration service from BeaconCharacteristic
 * objects and reports the connection. Listener callbacks are recorded as strings in events, which
 * until() polls while advancing the looper, and writes are checked by reading back what the
 * simulated characteristics hold.
 */
package com.zalteTix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XBeaconManagerTest {
    /**
     * The configuration service UUID, given as two raw longs; open() registers it as a primary
     * service.
     */
    private static final UUID CONFIG_SERVICE = new UUID(-7684806573819759190L, -6875724801706301267L);
    /**
     * The UUID advertised by the beacon and held in its UUID characteristic.
     */
    private static final UUID BEACON_UUID = UUID.fromString("e2c56db5-dffb-48d2-b060-d0f5a71096e0");

    private Application app;
    private BluetoothAdapter adapter;
    private XBeaconManager manager;
    /**
     * Thread-safe lists, because the test reads them while callbacks append, and until() sleeps
     * the test thread between checks.
     */
    private final List<XBeacon> found = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * The latest simulated beacon's characteristics by UUID, so tests can read back written
     * values.
     */
    private final Map<UUID, BluetoothGattCharacteristic> onBeacon = new HashMap<>();
    private BluetoothGatt gatt;
    private XBeaconService.ServiceBinder binder;

    /**
     * Turns each callback into a string, such as "connect <uuid> 258 772 -59 1000 -4 90", that
     * tests look up or wait for exactly.
     */
    private final XBeaconConnectListener connection = new XBeaconConnectListener() {
        @Override
        public void onxBeaconCharacteristicChanged(UUID charid) {
            events.add("changed " + charid);
        }

        @Override
        public void onxBeaconConnect(UUID uuid, int major, int minor, int calibratedRssi, int interval, int power, int battery) {
            events.add("connect " + uuid + " " + major + " " + minor + " " + calibratedRssi + " " + interval + " " + power + " " + battery);
        }

        @Override
        public void onxBeaconDisConnect(int status) {
            events.add("disconnect " + status);
        }

        @Override
        public void onWriteDone() {
            events.add("done");
        }
    };

    /**
     * A configuration characteristic of the simulated beacon: as on a real link, the app sees its
     * value only after the GATT has read or written it (the GATT asks for its properties then).
     */
    private static class BeaconCharacteristic extends BluetoothGattCharacteristic {
        /**
         * Becomes true the first time the properties are asked for; until then getValue gives
         * null.
         */
        private boolean transferred;

        BeaconCharacteristic(UUID uuid, byte[] value) {
            super(uuid, PROPERTY_READ | PROPERTY_WRITE, PERMISSION_READ | PERMISSION_WRITE);
            setValue(value);
        }

        @Override
        public int getProperties() {
            // The GATT's first query of the properties marks the value as transferred.
            transferred = true;
            return super.getProperties();
        }

        @Override
        public byte[] getValue() {
            // Before any transfer the app sees null; this is how the zero-read test sees a beacon
            // whose values have not been read.
            return transferred ? super.getValue() : null;
        }
    }

    /** A new app process: the service created and bound as Android binds it. */
    @Before
    public void bindTheService() throws Exception {
        // Cleared so each test starts without a manager or broadcast manager left over from an
        // earlier one.
        forget(XBeaconManager.class, "sxBeaconManager");
        forget(LocalBroadcastManager.class, "mInstance");
        app = RuntimeEnvironment.getApplication();
        // Declares LE support and enables the adapter; the scan test later disables it to see the
        // refusal.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        XBeaconService service = Robolectric.buildService(XBeaconService.class).create().get();
        // The binder from onBind is the one the shadow hands out for this component, so the
        // manager and the test share one service.
        binder = (XBeaconService.ServiceBinder) service.onBind(new Intent(app, XBeaconService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XBeaconService.class), binder);
        manager = XBeaconManager.get(app);
        assertTrue(manager.bindService(app));
        // Robolectric posts the service connection to the main looper, and idling delivers it
        // before the test body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void forget(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    private static byte[] bytes(UUID uuid) {
        // ByteBuffer is big-endian by default, so the most significant half comes first.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
    }

    /** An advertisement: the iBeacon frame, the local name, then the service data of version 9 and on. */
    private static byte[] advertisement(String name, int version) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        // The buffer holds 30 bytes of beacon frame (9 header, 16 UUID, 5 for major, minor and
        // RSSI), then 2 bytes plus the name, then 11 bytes of service data whose last byte is the
        // version.
        return ByteBuffer.allocate(30 + 2 + nameBytes.length + 11)
                .put(new byte[]{0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15})
                .put(bytes(BEACON_UUID)).put(new byte[]{0x01, 0x02, 0x03, 0x04, (byte) -59})
                .put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes)
                .put(new byte[]{0x0A, 0x16, 0x29, 0x15, 80, 0, 0, 0x03, (byte) 0xE8, 0x02, (byte) version})
                .array();
    }

    private void until(BooleanSupplier done) throws Exception {
        // Up to 200 rounds, each sleeping 25 ms and advancing the looper 25 ms (about 5 seconds);
        // on failure the message lists the recorded events.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(events.toString(), done.getAsBoolean());
    }

    private XBeacon scan(String address, String name) {
        assertTrue(manager.startScan(new XBeaconScanerListener() {
            @Override
            public void onxBeaconFound(XBeacon xBeacon) {
                found.add(xBeacon);
            }
        }, "Name"));
        // Calls the manager's registered scan callback directly with RSSI -66.
        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        radio.onLeScan(adapter.getRemoteDevice(address), -66, advertisement(name, 9));
        // Gives null if the advertisement was not reported.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** Connects to a beacon that holds this configuration, and waits for the configuration read. */
    private void connect() throws Exception {
        open();
        until(() -> events.stream().anyMatch(e -> e.startsWith("connect ")));
    }

    /** Connects to a beacon that holds this configuration but the missing characteristics; reads nothing yet. */
    private void open(UUID... missing) {
        XBeacon beacon = scan("C4:7C:8D:00:00:01", "xName-1");
        // Cleared between the scan and the connect, so waits see only this connection's events.
        events.clear();
        // "123456" is the PSK that the connect test later finds on the PSK characteristic.
        assertTrue(manager.connectDevice(beacon, connection, "123456"));
        BluetoothDevice device = beacon.getDevice();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // The newest GATT on the device is the one connectDevice just opened.
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService config = new BluetoothGattService(CONFIG_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        onBeacon.clear();
        onBeacon.put(XBeaconManager.CONFIG_UUID_CHARACTERISTIC_UUID, new BeaconCharacteristic(XBeaconManager.CONFIG_UUID_CHARACTERISTIC_UUID, bytes(BEACON_UUID)));
        onBeacon.put(XBeaconManager.CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID, new BeaconCharacteristic(XBeaconManager.CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID, new byte[]{0x01, 0x02, 0x03, 0x04}));
        onBeacon.put(XBeaconManager.CONFIG_RSSI_CHARACTERISTIC_UUID, new BeaconCharacteristic(XBeaconManager.CONFIG_RSSI_CHARACTERISTIC_UUID, new byte[]{(byte) -59}));
        onBeacon.put(XBeaconManager.CONFIG_ADINTERVAL_CHARACTERISTIC_UUID, new BeaconCharacteristic(XBeaconManager.CONFIG_ADINTERVAL_CHARACTERISTIC_UUID, new byte[]{(byte) 0xE8, 0x03}));
        onBeacon.put(XBeaconManager.CONFIG_TRANSPOWER_CHARACTERISTIC_UUID, new BeaconCharacteristic(XBeaconManager.CONFIG_TRANSPOWER_CHARACTERISTIC_UUID, new byte[]{0x02}));
        onBeacon.put(XBeaconManager.CONFIG_BATTERY_CHARACTERISTIC_UUID, new BeaconCharacteristic(XBeaconManager.CONFIG_BATTERY_CHARACTERISTIC_UUID, new byte[]{90}));
        onBeacon.put(XBeaconManager.CONFIG_PSK_CHARACTERISTIC_UUID, new BeaconCharacteristic(XBeaconManager.CONFIG_PSK_CHARACTERISTIC_UUID, new byte[6]));
        // Each listed UUID is left out, giving a beacon that lacks those characteristics.
        for (UUID absent : missing) {
            onBeacon.remove(absent);
        }
        for (BluetoothGattCharacteristic characteristic : onBeacon.values()) {
            config.addCharacteristic(characteristic);
        }
        shadowOf(gatt).addDiscoverableService(config);
        // Makes the configuration service discoverable, then reports the link as connected.
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    private byte[] held(UUID characteristic) {
        // Goes through BeaconCharacteristic.getValue, so it gives null for a value not yet
        // transferred.
        return onBeacon.get(characteristic).getValue();
    }

    @Test
    public void scanReportsBeaconsWhoseNameHoldsTheFilter() {
        XBeacon beacon = scan("C4:7C:8D:00:00:01", "xName-1");
        assertEquals(1, found.size());
        assertEquals("xName-1", beacon.getName());
        assertEquals("C4:7C:8D:00:00:01", beacon.getAddress());
        assertEquals(BEACON_UUID, beacon.getUUID());
        // The frame's bytes 0x01 0x02 and 0x03 0x04 read as 258 and 772.
        assertEquals(258, beacon.getMajor());
        assertEquals(772, beacon.getMinor());
        assertEquals(-66, beacon.getRssi());
        assertEquals(9, beacon.getSoftwareVersion());
        assertEquals(80, beacon.getBattery());
        assertEquals(1000, beacon.getInterval());
        assertEquals(-4, beacon.getPower());
        assertEquals(-59, beacon.getCalibratedRssi());

        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        radio.onLeScan(adapter.getRemoteDevice("C4:7C:8D:00:00:02"), -70, advertisement("xName-2", 8));
        // The version 8 beacon is still reported, but its battery and interval read 0.
        assertEquals(0, found.get(1).getBattery());
        assertEquals(0, found.get(1).getInterval());
        radio.onLeScan(adapter.getRemoteDevice("C4:7C:8D:00:00:03"), -70, advertisement("Other", 9));
        // "Other" does not contain the filter, so the count stays at 2.
        assertEquals(2, found.size());

        assertTrue(manager.isScan());
        manager.stopScan();
        assertFalse(manager.isScan());
        // Stopping removes the callback from the adapter.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        shadowOf(adapter).setEnabled(false);
        assertFalse(manager.startScan(found::add, "Name"));
        // With the adapter off, startScan refuses and starts the system's enable request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());

        manager.unbindService(app);
        // Unbinding passes the connection to unbindService exactly once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aBluetoothChangeOrAnUnbindBeforeTheServiceConnectsIsNoCrash() throws Exception {
        // A manager that is not yet bound, to check that a Bluetooth state broadcast before
        // binding and an unbind right after binding do not throw.
        forget(XBeaconManager.class, "sxBeaconManager");
        XBeaconManager early = XBeaconManager.get(app);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(early.bindService(app));
        // No looper idle happens between bind and unbind, so the connection callback has not been
        // delivered yet.
        early.unbindService(app);
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void connectSendsThePskReadsTheConfigurationAndDisconnectsWithItsReason() throws Exception {
        connect();
        // The ASCII bytes of "123456" are on the PSK characteristic after connecting.
        assertArrayEquals("123456".getBytes(StandardCharsets.US_ASCII), held(XBeaconManager.CONFIG_PSK_CHARACTERISTIC_UUID));
        // Interval 1000 comes from {0xE8, 0x03} read little-endian; the test expects -4 for the
        // stored power byte 0x02 and battery 90.
        assertTrue(events.contains("connect " + BEACON_UUID + " 258 772 -59 1000 -4 90"));
        manager.disconnectDevice();
        // A disconnect the app asks for is reported as DISCONNECT_SUCCESS.
        until(() -> events.contains("disconnect " + XBeaconManager.DISCONNECT_SUCCESS));

        connect();
        // GATT status 133 is expected to report UNKNOW_ERROR, and status 19 PSK_IS_WRONG.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothGatt.STATE_DISCONNECTED);
        until(() -> events.contains("disconnect " + XBeaconManager.UNKNOW_ERROR));

        connect();
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 19, BluetoothGatt.STATE_DISCONNECTED);
        until(() -> events.contains("disconnect " + XBeaconManager.PSK_IS_WRONG));

        connect();
        // Bluetooth turning off is reported as BLUETOOTH_TURN_OFF.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        until(() -> events.contains("disconnect " + XBeaconManager.BLUETOOTH_TURN_OFF));

        // A five-character PSK is refused.
        assertFalse(manager.connectDevice(scan("C4:7C:8D:00:00:01", "xName-1"), connection, "12345"));
    }

    @Test
    public void readsGiveTheBeaconsConfiguration() throws Exception {
        connect();
        assertEquals(BEACON_UUID, manager.readUUID());
        assertEquals(258, (int) manager.readMajor());
        assertEquals(772, (int) manager.readMinor());
        assertEquals(-59, (int) manager.readCalibratedRssi());
        assertEquals(1000, (int) manager.readInterval());
        assertEquals(-4, (int) manager.readPower());
    }

    @Test
    public void beforeTheConfigurationIsReadReadsGiveZeroAndWritesKeepTheirForm() throws Exception {
        // Opens the connection without waiting, so no characteristic has been read yet.
        open();
        // Reads before the transfer give 0 rather than failing.
        assertEquals(0, (int) manager.readMajor());
        assertEquals(0, (int) manager.readMinor());
        assertEquals(0, (int) manager.readInterval());
        assertEquals(0, (int) manager.readPower());
        // Writing the interval before the read is refused.
        assertFalse(manager.writeInterval(500));
        // As before any read, the app's major/minor characteristic holds no value at all.
        onBeacon.get(XBeaconManager.CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID).setValue((byte[]) null);
        // With no value held, major 513 and minor 1027 are still written as two big-endian bytes
        // each: 0x0201 and 0x0403.
        assertTrue(manager.writeMajorAndMinor(513, 1027));
        assertArrayEquals(new byte[]{0x02, 0x01, 0x04, 0x03}, held(XBeaconManager.CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID));
    }

    @Test
    public void aBeaconWithoutSomeCharacteristicsIsReadAsFarAsItGoes() throws Exception {
        open(XBeaconManager.CONFIG_RSSI_CHARACTERISTIC_UUID);
        // With the RSSI characteristic missing, read() still returns true, and major is read.
        assertTrue(binder.read());
        assertEquals(258, (int) manager.readMajor());
    }

    @Test
    public void writesPutTheEncodedValuesOnTheBeacon() throws Exception {
        connect();
        assertTrue(manager.writeMajorAndMinor(513, 1027));
        assertArrayEquals(new byte[]{0x02, 0x01, 0x04, 0x03}, held(XBeaconManager.CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID));
        // The listener reports the written characteristic's UUID.
        until(() -> events.contains("changed " + XBeaconManager.CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID));
        assertTrue(manager.writeCalibratedRssi(-70));
        assertArrayEquals(new byte[]{(byte) -70}, held(XBeaconManager.CONFIG_RSSI_CHARACTERISTIC_UUID));
        assertTrue(manager.writeInterval(500));
        // Interval is little-endian: 500 = 0x01F4 gives {0xF4, 0x01}.
        assertArrayEquals(new byte[]{(byte) 0xF4, 0x01}, held(XBeaconManager.CONFIG_ADINTERVAL_CHARACTERISTIC_UUID));
        assertTrue(manager.writePower(-8));
        // The test expects power -8 to be stored as 0x03, and power 0 further down as 0x01.
        assertArrayEquals(new byte[]{0x03}, held(XBeaconManager.CONFIG_TRANSPOWER_CHARACTERISTIC_UUID));
        UUID other = UUID.fromString("fda50693-a4e2-4fb1-afcf-c6eb07647825");
        assertTrue(manager.writeUUID(other));
        assertArrayEquals(bytes(other), held(XBeaconManager.CONFIG_UUID_CHARACTERISTIC_UUID));
        assertTrue(manager.writePsk("654321"));
        assertArrayEquals("654321".getBytes(StandardCharsets.US_ASCII), held(XBeaconManager.CONFIG_PSK_CHARACTERISTIC_UUID));
        until(() -> events.contains("changed " + XBeaconManager.CONFIG_PSK_CHARACTERISTIC_UUID));

        // Writes every field in one call, and "done" marks the end of the sequence. Pair (7,8)
        // becomes {0,7,0,8}, and 2000 = 0x07D0 becomes {0xD0, 0x07}.
        assertTrue(manager.write(BEACON_UUID, new Pair<>(7, 8), -60, 2000, 0, "111111"));
        until(() -> events.contains("done"));
        assertArrayEquals(bytes(BEACON_UUID), held(XBeaconManager.CONFIG_UUID_CHARACTERISTIC_UUID));
        assertArrayEquals(new byte[]{0, 7, 0, 8}, held(XBeaconManager.CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID));
        assertArrayEquals(new byte[]{(byte) -60}, held(XBeaconManager.CONFIG_RSSI_CHARACTERISTIC_UUID));
        assertArrayEquals(new byte[]{(byte) 0xD0, 0x07}, held(XBeaconManager.CONFIG_ADINTERVAL_CHARACTERISTIC_UUID));
        assertArrayEquals(new byte[]{0x01}, held(XBeaconManager.CONFIG_TRANSPOWER_CHARACTERISTIC_UUID));
        assertArrayEquals("111111".getBytes(StandardCharsets.US_ASCII), held(XBeaconManager.CONFIG_PSK_CHARACTERISTIC_UUID));
    }

    @Test
    public void outOfRangeValuesAreRefusedBeforeAnythingIsSent() throws Exception {
        connect();
        // Holds the last written array by reference, so the identity check below proves no refused
        // call wrote anything.
        byte[] sent = shadowOf(gatt).getLatestWrittenBytes();
        // Major 70000 exceeds 16 bits (65535), so it is refused, like the other values here;
        // write() also refuses a 7-character PSK, and a major of 70000 even when the other fields
        // are DEFAULT_VALUE or null.
        assertFalse(manager.writeMajorAndMinor(70000, 1));
        assertFalse(manager.writeInterval(50));
        assertFalse(manager.writePower(-6));
        assertFalse(manager.writeCalibratedRssi(30));
        assertFalse(manager.writePsk("12345"));
        assertFalse(manager.write(BEACON_UUID, new Pair<>(1, 2), -60, 1000, 0, "1234567"));
        assertFalse(manager.write(null, new Pair<>(70000, 2), XBeaconManager.DEFAULT_VALUE,
                XBeaconManager.DEFAULT_VALUE, XBeaconManager.DEFAULT_VALUE, null));
        assertTrue(sent == shadowOf(gatt).getLatestWrittenBytes());
        // The UUID characteristic still holds the original UUID.
        assertArrayEquals(bytes(BEACON_UUID), held(XBeaconManager.CONFIG_UUID_CHARACTERISTIC_UUID));
    }
}
