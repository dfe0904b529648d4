/*
 * Checks the beacon module against Robolectric's shadow Bluetooth adapter. It covers initManager's
 * answer for each adapter state and the scan it starts or stops, how getPeripheral merges repeated
 * reports into one entry per device, that getPeripheral still answers whole lists while another
 * thread delivers advertisements, and which records the iBeacon parser turns away. Each module
 * call answers through a callback that appends to answers, and the assertions read the newest
 * entry. Advertisements are built by iBeaconRecord and handed straight to the scan callback the
 * module registered.
 */
package com.dallarex.abeacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.webkit.ValueCallback;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class APIAxaModuleTest {
    private final List<String> answers = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UZWebView page = new UZWebView(activity);

    private UZModuleContext call() {
        return new UZModuleContext(page, new JSONObject(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                answers.add(value);
            }
        });
    }

    private String lastStatus() throws Exception {
        // Status field of the newest answer; the answer must be a JSON object.
        return new JSONObject(answers.get(answers.size() - 1)).getString("status");
    }

    /** An iBeacon advertisement: flags, then Apple's manufacturer data. */
    static byte[] iBeaconRecord(int uuidSeed, int major, int minor, int txPower) {
        // Layout as formToiBeacon reads it: a 3-byte flags structure, then length 0x1A (26, the
        // type byte plus 25 data bytes) at index 3, type 0xFF at 4, a 2-byte company id at 5 and
        // 6, type bytes at 7 and 8, the UUID at 9 to 24, major at 25 and 26, minor at 27 and 28,
        // and tx power at 29.
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        for (int i = 0; i < 16; i++) {
            // The UUID bytes count up from the seed. For example, 0xA0 gives a0 to af, which reads
            // back as "a0a1a2a3-a4a5-a6a7-a8a9-aaabacadaeaf".
            record[9 + i] = (byte) (uuidSeed + i);
        }
        // Big-endian, and only the low 16 bits are kept. For example, 10001 is 0x2711, stored as
        // 0x27 then 0x11.
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) txPower;
        return record;
    }

    @Test
    public void initManagerAnswersTheAdapterStateAndStartsTheScan() throws Exception {
        APIAxaModule module = new APIAxaModule(page);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        module.jsmethod_initManager(call());
        // With the adapter off, the first call answers poweredOff and turns the adapter on, but it
        // starts no scan; only the second call does.
        assertEquals("poweredOff", lastStatus());
        assertTrue(adapter.isEnabled());
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        module.jsmethod_initManager(call());
        assertEquals("poweredOn", lastStatus());
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        // onClean stops the scan that initManager started.
        module.onClean();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        module.jsmethod_initManager(call());
        assertEquals("unsupported", lastStatus());
    }

    @Test
    public void getPeripheralListsOneEntryPerBeaconTheNewestLast() throws Exception {
        APIAxaModule module = new APIAxaModule(page);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        module.jsmethod_initManager(call());
        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        BluetoothDevice first = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        BluetoothDevice second = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");

        radio.onLeScan(first, -70, iBeaconRecord(0x10, 10001, 7, -59));
        radio.onLeScan(second, -80, iBeaconRecord(0xA0, 2, 65535, -65));
        radio.onLeScan(first, -60, iBeaconRecord(0x10, 10001, 8, -59));
        // This report at RSSI 127 is not kept: the entry for the second device below still shows
        // major 2 and RSSI -80.
        radio.onLeScan(second, 127, iBeaconRecord(0xA0, 3, 3, -65));
        byte[] notIBeacon = iBeaconRecord(0x10, 1, 1, -59);
        // Changes the first iBeacon type byte, so the parser returns null and this device gets no
        // entry.
        notIBeacon[7] = 0x03;
        radio.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:03"), -50, notIBeacon);

        module.jsmethod_getPeripheral(call());
        // data is a JSON array encoded as a string, so it is parsed a second time.
        JSONArray list = new JSONArray(new JSONObject(answers.get(answers.size() - 1)).getString("data"));
        assertEquals(2, list.length());
        // The second device comes first because the first device's last accepted report, the third
        // one, came after the second device's.
        JSONObject beacon = list.getJSONObject(0);
        assertEquals("AA:BB:CC:DD:EE:02", beacon.getString("deviceAddress"));
        assertEquals("a0a1a2a3-a4a5-a6a7-a8a9-aaabacadaeaf", beacon.getString("proximityUuid"));
        assertEquals(2, beacon.getInt("major"));
        assertEquals(65535, beacon.getInt("minor"));
        assertEquals(-65, beacon.getInt("txPower"));
        assertEquals(-80, beacon.getInt("rssi"));
        beacon = list.getJSONObject(1);
        assertEquals("AA:BB:CC:DD:EE:01", beacon.getString("deviceAddress"));
        assertEquals("10111213-1415-1617-1819-1a1b1c1d1e1f", beacon.getString("proximityUuid"));
        assertEquals(10001, beacon.getInt("major"));
        assertEquals(8, beacon.getInt("minor"));
        assertEquals(-60, beacon.getInt("rssi"));
    }

    @Test
    public void getPeripheralWhileTheRadioAddsBeaconsAnswersWholeLists() throws Exception {
        APIAxaModule module = new APIAxaModule(page);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        module.jsmethod_initManager(call());
        BluetoothAdapter.LeScanCallback radio = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        AtomicBoolean scanning = new AtomicBoolean(true);
        // Cycles through 8 addresses, 00 to 07, with a new major each time, until it is told to
        // stop.
        Thread bluetoothThread = new Thread(() -> {
            for (int i = 0; scanning.get(); i++) {
                radio.onLeScan(adapter.getRemoteDevice(String.format("AA:BB:CC:DD:EE:%02X", i % 8)), -70, iBeaconRecord(0x10, i, 1, -59));
            }
        });
        bluetoothThread.start();
        // finally stops and joins the thread even if a call throws, so no scan keeps running into
        // the next test.
        try {
            for (int i = 0; i < 300; i++) {
                module.jsmethod_getPeripheral(call());
            }
        } finally {
            scanning.set(false);
            bluetoothThread.join();
        }
        // By the end, each of the 8 addresses has been reported, so the newest list holds all of
        // them.
        assertEquals(8, new JSONArray(new JSONObject(answers.get(answers.size() - 1)).getString("data")).length());
    }

    @Test
    public void parserRefusesRecordsThatAreNoIBeacon() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:04");
        iBeaconClass parser = iBeaconClass.getInstance();
        byte[] record = iBeaconRecord(0x10, 1, 2, -59);
        assertEquals(1, parser.formToiBeacon(device, -40, record).major);
        byte[] wrongType = record.clone();
        // Changes the second iBeacon type byte from 0x15.
        wrongType[8] = 0x16;
        assertNull(parser.formToiBeacon(device, -40, wrongType));
        byte[] serviceData = record.clone();
        // Changes the AD type at index 4 away from 0xFF, so the record is no longer manufacturer
        // data.
        serviceData[4] = 0x16;
        assertNull(parser.formToiBeacon(device, -40, serviceData));
        // Cut to 28 bytes: the data starts at 5, and 5 + 25 = 30 is greater than 28, so the record
        // is refused as too short.
        assertNull(parser.formToiBeacon(device, -40, Arrays.copyOf(record, 28)));
        // On an empty array the loop condition 0 + 1 < 0 fails at once, so null comes back.
        assertNull(parser.formToiBeacon(device, -40, new byte[0]));
    }
}
