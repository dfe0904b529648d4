/*
 * Scans for Bluetooth LE advertisements whose device name contains a chosen string and turns each
 * match into an XBeacon for a listener. It also connects over GATT to one beacon to read and write
 * its configuration characteristics. Clients drive everything through ServiceBinder, and results
 * arrive later in BluetoothGattCallback, which reports them as LocalBroadcastManager intents. The
 * binder and the callbacks share the connection state, the BluetoothGatt handle and the cached
 * characteristic objects. onBind must run before scanning because it creates the device list, and
 * services must be discovered after connect before read or any setter finds a characteristic to
 * use.
 */
package com.zalteTix;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The connection state normally moves from DISCONNECTED to CONNECTING, DISCOVERING_SERVICES and
 * CONNECTED, then through DISCONNECTING back to DISCONNECTED, and every step goes out as an
 * ACTION_STATE_CHANGED broadcast.
 */
public class XBeaconService extends Service {
    /**
     * Sent as the ACTION_GATT_ERROR extra in place of a GATT status when the configuration
     * service, or each of the checked characteristics, is missing.
     */
    private static final int ERROR_UNSUPPORTED_DEVICE = -1;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_DISCOVERING_SERVICES = 2;
    /**
     * Package-private, unlike the other states, so other classes in the package can compare it
     * with ServiceBinder.getState().
     */
    static final int STATE_CONNECTED = 3;
    private static final int STATE_DISCONNECTING = 4;

    private final static String TAG = "xBeaconService";

    /**
     * Every broadcast is sent through LocalBroadcastManager, so only receivers registered with it
     * in the same process get them, and they must match these literal action strings.
     */
    private final static String ACTION_STATE_CHANGED = "com.mybeaconLibrary.ACTION_STATE_CHANGED";
    private final static String ACTION_UUID_READY = "com.mybeaconLibrary.ACTION_UUID_READY";
    private final static String ACTION_NEW_VALUE = "com.mybeaconLibrary.ACTION_NEW_VALUE";
    private final static String ACTION_MAJOR_MINOR_READY = "com.mybeaconLibrary.ACTION_MAJOR_MINOR_READY";
    private final static String ACTION_RSSI_READY = "com.mybeaconLibrary.ACTION_RSSI_READY";
    private final static String ACTION_INTERVAL_READY = "com.mybeaconLibrary.ACTION_INTERVAL_READY";
    private final static String ACTION_POWER_READY = "com.mybeaconLibrary.ACTION_POWER_READY";
    private final static String ACTION_BATTERY_READY = "no.nordicsemi.android.nrfbeacon.ACTION_BATTERY_READY";
    private final static String ACTION_DONE = "com.mybeaconLibrary.ACTION_DONE";
    private final static String ACTION_GATT_ERROR = "com.mybeaconLibrary.ACTION_GATT_ERROR";
    private final static String EXTRA_DATA = "com.mybeaconLibrary.EXTRA_DATA";
    private final static String EXTRA_MAJOR = "com.mybeaconLibrary.EXTRA_MAJOR";
    private final static String EXTRA_MINOR = "com.mybeaconLibrary.EXTRA_MINOR";

    /**
     * The characteristic UUIDs below share this service's low 64 bits and differ only in their
     * high half.
     */
    private final static UUID CONFIG_SERVICE_UUID = new UUID(-7684806573819759190L, -6875724801706301267L);

    private final static UUID CONFIG_UUID_CHARACTERISTIC_UUID = new UUID(-7684806569524791894L, -6875724801706301267L);
    private final static UUID CONFIG_RSSI_CHARACTERISTIC_UUID = new UUID(-7684806565229824598L, -6875724801706301267L);
    private final static UUID CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID = new UUID(-7684806560934857302L, -6875724801706301267L);
    private final static UUID CONFIG_ADINTERVAL_CHARACTERISTIC_UUID = new UUID(-7684806556639890006L, -6875724801706301267L);
    private final static UUID CONFIG_TRANSPOWER_CHARACTERISTIC_UUID = new UUID(-7684806552344922710L, -6875724801706301267L);

    private final static UUID CONFIG_PSK_CHARACTERISTIC_UUID = new UUID(-7684806543754988118L, -6875724801706301267L);
    private final static UUID CONFIG_BATTERY_CHARACTERISTIC_UUID = new UUID(-7684806548049955414L, -6875724801706301267L);

    /**
     * Set to DISCONNECTED in onCreate and changed afterwards only through setState. connect and
     * the disconnect fallback both read it.
     */
    private int mConnectionState;
    private Handler mHandler;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothDevice mBluetoothDevice;
    private BluetoothAdapter mAdapter;
    /**
     * These stay null until onServicesDiscovered fills them, and any characteristic the device
     * lacks stays null. Each binder method that uses one checks for null first. The getters decode
     * the value last cached in these objects and start no new read.
     */
    private BluetoothGattCharacteristic mUuidCharacteristic;
    private BluetoothGattCharacteristic mMajorMinorCharacteristic;
    private BluetoothGattCharacteristic mRssiCharacteristic;
    private BluetoothGattCharacteristic mIntervalCharacteristic;
    private BluetoothGattCharacteristic mPowerCharacteristic;
    private BluetoothGattCharacteristic mBatteryCharacteristic;
    private BluetoothGattCharacteristic mPskCharacteristic;
    /**
     * Created anew in onBind and cleared at every scan start. Each matching advertisement appends
     * its device, so one beacon can appear more than once.
     */
    private List<BluetoothDevice> mDeviceList;
    /**
     * Receives onxBeaconFound for every matching advertisement. It is set by setScanListener or
     * startScanxBeacon and must be set before any match arrives.
     */
    private XBeaconScanerListener mScanListener;
    /**
     * Matched as a substring of the advertised local name, not as an exact name.
     */
    private String mSelectDeviceName;
    /**
     * Stored by connect and setPsk, then written to the PSK characteristic once services are
     * discovered.
     */
    private String mPsk;
    /**
     * Set only when the interval characteristic is read; until then it stays 0, matches neither
     * encoding branch, and setInterval refuses to write.
     */
    private int version;
    /**
     * True from the connected callback until the disconnected one. The 900 ms Timer thread reads
     * it, while mConnectionState is left out of that check.
     */
    private boolean mGattConnected = false;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A failed status is only broadcast. mConnectionState and mBluetoothGatt are left as
            // they were, so the state can stay at CONNECTING or DISCOVERING_SERVICES.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                loge("Connection state change error: " + status);
                broadcastError(status);
                return;
            } else {
                if (newState == BluetoothGatt.STATE_CONNECTED) {
                    mGattConnected = true;
                    setState(STATE_DISCOVERING_SERVICES);
                    // The result of discovery comes back in onServicesDiscovered.
                    gatt.discoverServices();
                } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {

                    mGattConnected = false;
                    setState(STATE_DISCONNECTED);
                    // The hidden refresh call drops the stack's cached service table, so the next
                    // connection discovers services again. close releases the link, and clearing
                    // mBluetoothGatt makes read and disConnectAndClose do nothing until a new
                    // connect.
                    refreshDeviceCache(gatt);
                    gatt.close();
                    mBluetoothGatt = null;
                    XBeaconService.this.stopSelf();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                loge("Service discovery error: " + status);
                broadcastError(status);
                return;
            } else {
                // The state becomes CONNECTED before the service is checked, so a device without
                // it briefly reports CONNECTED and then DISCONNECTING.
                setState(STATE_CONNECTED);
                final BluetoothGattService service = gatt.getService(CONFIG_SERVICE_UUID);
                if (service == null) {
                    broadcastError(ERROR_UNSUPPORTED_DEVICE);
                    setState(STATE_DISCONNECTING);
                    disConnectAndClose();
                } else {

                    // getCharacteristic returns null for each characteristic the service does not
                    // have.
                    mPskCharacteristic = service.getCharacteristic(CONFIG_PSK_CHARACTERISTIC_UUID);
                    mUuidCharacteristic = service.getCharacteristic(CONFIG_UUID_CHARACTERISTIC_UUID);
                    mMajorMinorCharacteristic = service.getCharacteristic(CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID);
                    mRssiCharacteristic = service.getCharacteristic(CONFIG_RSSI_CHARACTERISTIC_UUID);
                    mIntervalCharacteristic = service.getCharacteristic(CONFIG_ADINTERVAL_CHARACTERISTIC_UUID);
                    mPowerCharacteristic = service.getCharacteristic(CONFIG_TRANSPOWER_CHARACTERISTIC_UUID);
                    mBatteryCharacteristic = service.getCharacteristic(CONFIG_BATTERY_CHARACTERISTIC_UUID);

                    // The battery characteristic is not part of this test. A service that offers
                    // only battery therefore takes the unsupported branch below.
                    if (mUuidCharacteristic != null || mMajorMinorCharacteristic != null || mRssiCharacteristic != null
                            || mIntervalCharacteristic != null || mPowerCharacteristic != null
                            || mPskCharacteristic != null) {
                        // A new binder works on this service's own fields, so this writes the key
                        // passed to connect to the PSK characteristic. It does nothing when the
                        // device has none. The write's callback then sends ACTION_NEW_VALUE for
                        // the PSK.
                        ServiceBinder binder = new ServiceBinder();
                        binder.setPsk(mPsk);
                        // The Timer runs on its own thread; after 900 ms ACTION_DONE is sent only
                        // if the link is still up, since mGattConnected is cleared on disconnect.
                        final Timer timer= new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                if(mGattConnected)
                                broadcastOperationCompleted();
                            }
                        },900);
                    }

                    if (mUuidCharacteristic != null || mMajorMinorCharacteristic != null || mRssiCharacteristic != null
                            || mIntervalCharacteristic != null || mPowerCharacteristic != null || mPskCharacteristic != null) {
                        //wait for the user to select which action is going to be performed
                    } else {
                        // Reached only when none of the six tested characteristics exist.
                        // disConnectAndClose sets DISCONNECTING again and arms its 1500 ms
                        // fallback.
                        broadcastError(ERROR_UNSUPPORTED_DEVICE);
                        setState(STATE_DISCONNECTING);
                        disConnectAndClose();
                    }

                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // A failed write is broadcast as an error and no ACTION_NEW_VALUE follows.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                loge("Characteristic write error: " + status);
                broadcastError(status);
                return;
            }

            // Each successful write schedules ACTION_NEW_VALUE with the characteristic's UUID
            // after 500 ms on mHandler, the main-thread Handler made in onCreate. The value is not
            // read back. Writes to any other characteristic send nothing.
            if (CONFIG_UUID_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        broadcastNewValue(CONFIG_UUID_CHARACTERISTIC_UUID);
                    }
                }, 500);
            } else if (CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        broadcastNewValue(CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID);
                    }
                }, 500);
            } else if (CONFIG_RSSI_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        broadcastNewValue(CONFIG_RSSI_CHARACTERISTIC_UUID);
                    }
                }, 500);
            } else if (CONFIG_ADINTERVAL_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        broadcastNewValue(CONFIG_ADINTERVAL_CHARACTERISTIC_UUID);
                    }
                }, 500);
            } else if (CONFIG_TRANSPOWER_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        broadcastNewValue(CONFIG_TRANSPOWER_CHARACTERISTIC_UUID);
                    }
                }, 500);
            } else if (CONFIG_PSK_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        broadcastNewValue(CONFIG_PSK_CHARACTERISTIC_UUID);
                    }
                }, 500);
            }
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            // Only a successful read starts the next one, so an error stops the chain at this
            // characteristic.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                logw("Characteristic read error: " + status);
                broadcastError(status);
                return;
            } else {

                if (CONFIG_UUID_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                    // Decoded with the first byte as most significant and broadcast as a
                    // ParcelUuid.
                    final UUID uuid = decodexBeaconUUID(characteristic);
                    broadcastUuid(uuid);

                    // BluetoothGatt runs one request at a time, so each read is issued from the
                    // previous read's callback. The chain goes UUID, major/minor, RSSI, interval,
                    // power, battery; a step whose characteristic already holds a value is handled
                    // as read, and a characteristic the device lacks ends the chain.
                    if (mMajorMinorCharacteristic != null && mMajorMinorCharacteristic.getValue() == null)
                        gatt.readCharacteristic(mMajorMinorCharacteristic);
                    else if (mMajorMinorCharacteristic != null)
                        onCharacteristicRead(gatt, mMajorMinorCharacteristic, BluetoothGatt.GATT_SUCCESS);
                } else if (CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                    // Major sits at bytes 0 and 1 and minor at bytes 2 and 3, each with the high
                    // byte first. For example, 0x12, 0x34, 0x00, 0x05 gives major 4660 and minor
                    // 5.
                    final int major = decodeUInt16(characteristic, 0);
                    final int minor = decodeUInt16(characteristic, 2);
                    broadcastMajorAndMinor(major, minor);

                    if (mRssiCharacteristic != null && mRssiCharacteristic.getValue() == null)
                        gatt.readCharacteristic(mRssiCharacteristic);
                    else if (mRssiCharacteristic != null)
                        onCharacteristicRead(gatt, mRssiCharacteristic, BluetoothGatt.GATT_SUCCESS);
                } else if (CONFIG_RSSI_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

                    // Read as a signed byte, so a stored 0xC5 gives -59.
                    final int rssi = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0);
                    broadcastRssi(rssi);

                    if (mIntervalCharacteristic != null && mIntervalCharacteristic.getValue() == null)
                        gatt.readCharacteristic(mIntervalCharacteristic);
                    else if (mIntervalCharacteristic != null)
                        onCharacteristicRead(gatt, mIntervalCharacteristic, BluetoothGatt.GATT_SUCCESS);
                } else if (CONFIG_ADINTERVAL_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

                    int interval;
                    // A two-byte value is milliseconds with the low byte first: 0xF4, 0x01 gives
                    // 244 + 1 * 256 = 500 and sets version 2. Any other length takes the first
                    // byte as a code, so 3 gives 750 ms and sets version 1.
                    byte[] bytes = characteristic.getValue();
                    if (bytes.length == 2) {
                        version = 2;
                        interval = unsignedByteToInt(bytes[0]) + unsignedByteToInt(bytes[1]) * 256;
                    } else {
                        version = 1;
                        int value = unsignedByteToInt(bytes[0]);
                        interval = IntervalToMillSecond(value);
                    }

                    broadcastInterval(interval);

                    if (mPowerCharacteristic != null && mPowerCharacteristic.getValue() == null)
                        gatt.readCharacteristic(mPowerCharacteristic);
                    else if (mPowerCharacteristic != null)
                        onCharacteristicRead(gatt, mPowerCharacteristic, BluetoothGatt.GATT_SUCCESS);
                } else if (CONFIG_TRANSPOWER_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {

                    // The raw code is passed on, and broadcastPower converts it to dBm.
                    byte[] bytes = mPowerCharacteristic.getValue();
                    int powerCode = unsignedByteToInt(bytes[0]);
                    broadcastPower(powerCode);

                    if (mBatteryCharacteristic != null && mBatteryCharacteristic.getValue() == null)
                        gatt.readCharacteristic(mBatteryCharacteristic);
                    else if (mBatteryCharacteristic != null)
                        onCharacteristicRead(gatt, mBatteryCharacteristic, BluetoothGatt.GATT_SUCCESS);
                } else if (CONFIG_BATTERY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                    // Sent as a signed byte widened to int, so a stored 0xFF arrives as -1.
                    // Battery is the last step, so the chain ends here.
                    byte battery = mBatteryCharacteristic.getValue()[0];
                    broadcastBattery(battery);
                }
            }
        }

    };

    /**
     * onBind returns a new instance each time, but every instance works on the same service
     * fields, so all binders see one shared connection.
     */
    public class ServiceBinder extends Binder {

        public void setScanListener(XBeaconScanerListener listener) {
            mScanListener = listener;
        }

        /**
         * Returns true as soon as a connection attempt starts or a link is already up. The outcome
         * arrives later in onConnectionStateChange. autoConnect is false, so this is one direct
         * attempt.
         */
        public boolean connect(XBeacon device, String psk) {

            // The device and key are stored before any check, so even a call that returns false
            // replaces the earlier ones.
            mBluetoothDevice = device.getDevice();
            mPsk = psk;
            if (mAdapter == null) {
                logw("BluetoothAdapter not initialized or unspecified address.");
                return false;
            }

            if (mBluetoothDevice == null) {
                logw("Target device not specified. Start service with the BluetoothDevice set in EXTRA_DATA field.");
                return false;
            }

            // Only the state is compared, so while one link is up a call for another device
            // returns true without connecting to it.
            if (mConnectionState == STATE_CONNECTED)
                return true;

            setState(STATE_CONNECTING);
            mBluetoothGatt = mBluetoothDevice.connectGatt(XBeaconService.this, false, mGattCallback);
            return true;
        }

        public void disConnect() {
            disConnectAndClose();
        }

        /**
         * Starts the read chain at the first characteristic present, in chain order. A second call
         * reads the UUID again, but the steps after it see cached values and broadcast them
         * without rereading. onCharacteristicRead has no PSK branch, so a read that begins with
         * the PSK broadcasts nothing.
         */
        public boolean read() {
            if (mBluetoothGatt == null)
                return false;
            if (mUuidCharacteristic != null) {
                mBluetoothGatt.readCharacteristic(mUuidCharacteristic);
                return true;
            } else if (mMajorMinorCharacteristic != null) {
                mBluetoothGatt.readCharacteristic(mMajorMinorCharacteristic);
                return true;
            } else if (mRssiCharacteristic != null) {
                mBluetoothGatt.readCharacteristic(mRssiCharacteristic);
                return true;
            } else if (mIntervalCharacteristic != null) {
                mBluetoothGatt.readCharacteristic(mIntervalCharacteristic);
                return true;
            } else if (mPowerCharacteristic != null) {
                mBluetoothGatt.readCharacteristic(mPowerCharacteristic);
                return true;
            } else if(mPskCharacteristic != null){
                mBluetoothGatt.readCharacteristic(mPskCharacteristic);
                return true;
            }
            return false;
        }

        public boolean setBeaconUuid(UUID uuid) {
            final BluetoothGattCharacteristic characteristic = mUuidCharacteristic;
            if (characteristic != null && uuid != null) {

                // Bytes are laid out most significant first, which is the reverse of
                // decodexBeaconUUID. In the second loop 8 * (7 - i) is negative, and Java uses
                // only the low six bits of a long shift count. So i = 8 shifts by -8, which is 56,
                // and i = 15 shifts by -64, which is 0.
                final byte[] value = new byte[16];
                for (int i = 0; i < 8; ++i) {
                    value[i] = (byte) ((uuid.getMostSignificantBits() >>> 8 * (7 - i)) & 0xFF);
                }
                for (int i = 8; i < 16; ++i) {
                    value[i] = (byte) ((uuid.getLeastSignificantBits() >>> 8 * (7 - i)) & 0xFF);
                }
                // The cached value changes at once, so getBeaconUuid returns the new UUID before
                // the write is confirmed.
                mUuidCharacteristic.setValue(value);
                mBluetoothGatt.writeCharacteristic(mUuidCharacteristic);
                return true;
            }
            return false;
        }

        /**
         * Returns null unless a 16-byte value has been read or set.
         */
        public UUID getBeaconUuid() {
            final BluetoothGattCharacteristic characteristic = mUuidCharacteristic;
            if (characteristic != null) {
                final byte[] value = characteristic.getValue();
                if (value != null && value.length == 16) {

                    return decodexBeaconUUID(characteristic);
                }
            }
            return null;
        }

        public boolean setMajorAndMinor(int major, int minor) {

            if (mMajorMinorCharacteristic == null)
                return false;

            // Each part must fit the two bytes it gets, 0 to 65535, or nothing is written.
            if (major < 0 || major > 0xFFFF)
                return false;
            if (minor < 0 || minor > 0xFFFF)
                return false;

            // FORMAT_UINT16 stores the value little-endian, so swapping the two bytes first leaves
            // the most significant byte at the lower offset; for example 0x1234 becomes 0x3412 and
            // is stored as 0x12, 0x34, which is the order decodeUInt16 reads back. Both go into a
            // new 4-byte value, so the minor fits even when the characteristic was never read.
            mMajorMinorCharacteristic.setValue(new byte[4]);
            mMajorMinorCharacteristic.setValue(major >> 8 & 0xFF | (major & 0xFF) << 8, BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            mMajorMinorCharacteristic.setValue(minor >> 8 & 0xFF | (minor & 0xFF) << 8, BluetoothGattCharacteristic.FORMAT_UINT16, 2);
            mBluetoothGatt.writeCharacteristic(mMajorMinorCharacteristic);
            return true;
        }

        /**
         * Returns null unless a 4-byte value is cached, whether from a read or from
         * setMajorAndMinor.
         */
        public Pair<Integer, Integer> getMajorAndMinor() {
            final BluetoothGattCharacteristic characteristic = mMajorMinorCharacteristic;
            if (characteristic != null) {
                final byte[] value = characteristic.getValue();
                if (value != null && value.length == 4) {

                    final int major = decodeUInt16(characteristic, 0);
                    final int minor = decodeUInt16(characteristic, 2);
                    return new Pair<Integer, Integer>(major,minor);
                }
            }
            return null;
        }

        /**
         * FORMAT_SINT8 stores one byte, so -59 becomes 0xC5. No range check is made here.
         */
        public boolean setCalibratedRssi(int rssi) {
            if (mRssiCharacteristic == null)
                return false;

            mRssiCharacteristic.setValue(rssi, BluetoothGattCharacteristic.FORMAT_SINT8, 0);
            mBluetoothGatt.writeCharacteristic(mRssiCharacteristic);
            return true;
        }

        public Integer getCalibratedRssi() {
            final BluetoothGattCharacteristic characteristic = mRssiCharacteristic;
            if (characteristic != null) {
                final byte[] value = characteristic.getValue();
                if (value != null && value.length >= 1) {
                    return characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT8, 0);
                }
            }
            return null;
        }

        /**
         * The encoding follows the version learned from the last interval read. Before any such
         * read, version is 0 and false is returned. For 500 ms, version 1 writes code 2, and
         * version 2 writes 0xF4, 0x01.
         */
        public boolean setInterval(int millSecond) {
            if (mIntervalCharacteristic == null)
                return false;
            List<Integer> bytes = millSecondToInterval(millSecond);
            byte[] data = null;

            if (version == 1) {
                data = new byte[1];
                data[0] = bytes.get(0).byteValue();
            } else {
                if (version == 2) {
                    data = new byte[2];
                    data[0] = bytes.get(0).byteValue();
                    data[1] = bytes.get(1).byteValue();
                }
            }
            if (data == null)
                return false;

            mIntervalCharacteristic.setValue(data);
            mBluetoothGatt.writeCharacteristic(mIntervalCharacteristic);
            return true;
        }

        /**
         * Version 2 splits the value low byte first: 1000 gives high 3 and low 1000 - 768 = 232.
         * Version 0 returns an empty list.
         */
        public List<Integer> millSecondToInterval(int millSeconds) {
            List<Integer> bytes = new ArrayList<Integer>();
            if (version == 1) {
                bytes.add(parseMillSecond(millSeconds));
            } else if (version == 2) {
                int high = millSeconds / 256;
                int low = millSeconds - high * 256;
                bytes.add(low);
                bytes.add(high);
            }
            return bytes;
        }

        /**
         * Takes dBm and writes the matching code. A value missing from ValueToPower's table
         * becomes code 0, which getPower reads back as 4.
         */
        public boolean setPower(int value) {
            if (mPowerCharacteristic == null)
                return false;

            byte b = (byte) ValueToPower(value);
            byte data[] = new byte[1];
            data[0] = b;
            mPowerCharacteristic.setValue(data);
            mBluetoothGatt.writeCharacteristic(mPowerCharacteristic);
            return true;
        }

        /**
         * Fills a 6-byte buffer, one byte per char with only its low 8 bits kept, so "1234" is
         * written as '1', '2', '3', '4', 0, 0. Returns whether the write request was accepted, and
         * mPsk is updated even when it was not.
         */
        public boolean setPsk(String psk) {
            if(mPskCharacteristic == null)
                return false;
            mPsk = psk;
            byte data[] = new byte[6];
            char[] chars = psk.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                data[i] = (byte) chars[i];
            }
            mPskCharacteristic.setValue(data);
            return mBluetoothGatt.writeCharacteristic(mPskCharacteristic);

        }

        /**
         * Returns 0 rather than null when the characteristic is absent or not read yet.
         */
        public Integer getInterval() {
            // Decodes the cached value the same way as the read callback, but leaves version
            // unchanged.
            final BluetoothGattCharacteristic characteristic = mIntervalCharacteristic;
            int value = 0;
            if (characteristic != null && characteristic.getValue() != null) {
                final byte[] data = characteristic.getValue();
                if (data.length == 2) {
                    value = unsignedByteToInt(data[0]) + unsignedByteToInt(data[1]) * 256;
                } else {
                    value = unsignedByteToInt(data[0]);
                    value = IntervalToMillSecond(value);
                }
            }
            return value;
        }

        /**
         * Returns 0 rather than null when the characteristic is absent or not read yet.
         */
        public Integer getPower() {
            // Converts the cached code with PowerToValue, so code 3 gives -8.
            final BluetoothGattCharacteristic characteristic = mPowerCharacteristic;
            int value = 0;
            if (characteristic != null && characteristic.getValue() != null) {
                final byte[] data = characteristic.getValue();
                value = unsignedByteToInt(data[0]);
                value = PowerToValue(value);
            }
            return value;
        }

        public int getState() {
            return mConnectionState;
        }

        /**
         * Uses the legacy startLeScan, which keeps scanning until stopScanxBeacon. mDeviceList
         * exists only after onBind. Returns the adapter's result.
         */
        public boolean startScanxBeacon(XBeaconScanerListener listener, String name) {
            mSelectDeviceName = name;
            mScanListener = listener;
            mDeviceList.clear();
            return mAdapter.startLeScan(mLeScanCallback);
        }

        public void stopScanxBeacon() {
            mAdapter.stopLeScan(mLeScanCallback);
        }

        /**
         * The thresholds are the midpoints between neighbouring entries of IntervalToMillSecond,
         * so the nearest code wins and a tie goes to the lower one. For example, 450 gives code 2
         * (500 ms), 200 gives code 0, and any value above 3500 gives code 6.
         */
        private int parseMillSecond(int input) {
            int count = 0;
            if (input <= 200) {
                count = 0;
            } else if (input <= 400) {
                count = 1;
            } else if (input <= 625) {
                count = 2;
            } else if (input <= 875) {
                count = 3;
            } else if (input <= 1500) {
                count = 4;
            } else if (input <= 3500) {
                count = 5;
            } else {
                count = 6;
            }

            return count;
        }

    }

    /**
     * Does nothing without a link. Otherwise it asks for a disconnect and expects
     * onConnectionStateChange to close the link. If no callback has moved the state off
     * DISCONNECTING after 1500 ms, the same cleanup runs by calling the callback with status 0,
     * which is GATT_SUCCESS. A callback that arrives in time sets DISCONNECTED, so the fallback
     * does nothing.
     */
    private void disConnectAndClose() {
        if (mBluetoothGatt == null)
            return;
        setState(STATE_DISCONNECTING);
        mBluetoothGatt.disconnect();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mConnectionState == STATE_DISCONNECTING) {
                    // No disconnect callback arrived in time; finish the disconnect manually
                    mGattCallback.onConnectionStateChange(mBluetoothGatt, 0, BluetoothGatt.STATE_DISCONNECTED);
                }
            }
        }, 1500);

    }

    /**
     * The Handler is made here on the main thread, so the delayed broadcasts and the disconnect
     * fallback run on the main looper.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initialize();
        mHandler = new Handler();
        mConnectionState = STATE_DISCONNECTED;
    }

    /**
     * Starts a disconnect if a link object exists, and then drops the Handler and device
     * references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBluetoothGatt != null) {
            disConnectAndClose();
        }

        mHandler = null;
        mBluetoothDevice = null;
    }

    /**
     * Each call makes a new device list, so devices collected under an earlier bind are dropped.
     */
    @Override
    public IBinder onBind(Intent intent) {
        mDeviceList = new ArrayList<BluetoothDevice>();
        return new ServiceBinder();
    }

    /**
     * Returning true asks the system to call onRebind, not onBind, when clients bind again after
     * all have unbound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * getAdapter returns null where Bluetooth is missing, and connect checks mAdapter for that
     * case.
     */
    private void initialize() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = bluetoothManager.getAdapter();
    }

    /**
     * Broadcasts the new state as an int extra on every call, even when the state is unchanged.
     */
    private void setState(int state) {
        mConnectionState = state;
        final Intent broadcast = new Intent(ACTION_STATE_CHANGED);
        broadcast.putExtra(EXTRA_DATA, state);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void broadcastUuid(UUID uuid) {
        final Intent broadcast = new Intent(ACTION_UUID_READY);
        broadcast.putExtra(EXTRA_DATA, new ParcelUuid(uuid));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void broadcastNewValue(UUID uuid) {
        final Intent broadcast = new Intent(ACTION_NEW_VALUE);
        broadcast.putExtra(EXTRA_DATA, new ParcelUuid(uuid));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void broadcastMajorAndMinor(int major, int minor) {
        final Intent broadcast = new Intent(ACTION_MAJOR_MINOR_READY);
        broadcast.putExtra(EXTRA_MAJOR, major);
        broadcast.putExtra(EXTRA_MINOR, minor);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void broadcastRssi(int rssi) {
        final Intent broadcast = new Intent(ACTION_RSSI_READY);
        broadcast.putExtra(EXTRA_DATA, rssi);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void broadcastInterval(int value) {

        final Intent broadcast = new Intent(ACTION_INTERVAL_READY);
        broadcast.putExtra(EXTRA_DATA, value);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    /**
     * Takes the raw code and sends dBm, so code 2 goes out as -4.
     */
    private void broadcastPower(int value) {

        final Intent broadcast = new Intent(ACTION_POWER_READY);
        broadcast.putExtra(EXTRA_DATA, PowerToValue(value));
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void broadcastBattery(int value) {
        final Intent broadcast = new Intent(ACTION_BATTERY_READY);
        broadcast.putExtra(EXTRA_DATA, value);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    /**
     * Carries no extras. Only the 900 ms timer after discovery sends it.
     */
    private void broadcastOperationCompleted() {
        final Intent broadcast = new Intent(ACTION_DONE);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void broadcastError(int error) {
        final Intent broadcast = new Intent(ACTION_GATT_ERROR);
        broadcast.putExtra(EXTRA_DATA, error);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    /**
     * Calls the hidden BluetoothGatt.refresh by reflection. Any exception, including a missing
     * method, is logged and gives false.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                return (Boolean) refresh.invoke(gatt);
            }
        } catch (Exception e) {
            loge("An exception occured while refreshing device");
        }
        return false;
    }

    private void loge(String error) {
        Log.e(TAG, error);
    }

    private void logw(String error) {
        Log.w(TAG, error);
    }

    /**
     * Needs at least 16 bytes, with bytes 0 to 7 forming the high half, most significant first.
     * Masking each byte stops sign extension: a 0xFF byte adds 255 << shift, not -1.
     */
    private UUID decodexBeaconUUID(BluetoothGattCharacteristic characteristic) {

        final byte[] value = characteristic.getValue();
        long topLong = (unsignedByteToLong(value[0]) << 56) + (unsignedByteToLong(value[1]) << 48) + (unsignedByteToLong(value[2]) << 40)
                + (unsignedByteToLong(value[3]) << 32) + (unsignedByteToLong(value[4]) << 24) + (unsignedByteToLong(value[5]) << 16)
                + (unsignedByteToLong(value[6]) << 8) + unsignedByteToLong(value[7]);

        long lowLong = (unsignedByteToLong(value[8]) << 56) + (unsignedByteToLong(value[9]) << 48) + (unsignedByteToLong(value[10]) << 40)
                + (unsignedByteToLong(value[11]) << 32) + (unsignedByteToLong(value[12]) << 24) + (unsignedByteToLong(value[13]) << 16)
                + (unsignedByteToLong(value[14]) << 8) + unsignedByteToLong(value[15]);
        return new UUID(topLong, lowLong);
    }

    /**
     * Reads the high byte first, so 0x01, 0xF4 gives 500.
     */
    private int decodeUInt16(BluetoothGattCharacteristic characteristic, int offset) {
        final byte[] data = characteristic.getValue();
        return (unsignedByteToInt(data[offset + 0]) << 8)			/* msb */
                | (unsignedByteToInt(data[offset + 1]));			/* lsb */
    }

    private static final int SHORTENED_LOCAL_NAME = 0x08;
    private static final int COMPLETE_LOCAL_NAME = 0x09;

    /**
     * Walks the advertising data, where each structure is a length byte followed by that many
     * bytes, the first of which is the type. For 0x05, 0x09, 'A', 'B', 'C', 'D', the length is 5,
     * the type is 9 and the name is the next 4 bytes, "ABCD". A zero length or a truncated header
     * ends the walk, and a record with no name gives null.
     */
    private String decodeDeviceName(byte[] data) {
        int offset = 0;

        while (offset < data.length) {

            int len = data[offset++] & 0xFF;
            if (len == 0 || offset >= data.length) {
                break;
            }

            int type = (data[offset++] & 0xFF);
            switch (type) {
                case SHORTENED_LOCAL_NAME:
                case COMPLETE_LOCAL_NAME:
                    return decodeLocalName(data, offset, len - 1);
            }
            offset += len - 1;
        }

        return null;
    }

    /**
     * A name that runs past the end of the record throws IndexOutOfBoundsException, which is
     * logged and gives null.
     */
    private String decodeLocalName(byte[] data, final int offset, final int length) {
        try {
            return new String(data, offset, length, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            Log.e(TAG, "Unable to convert the complete local name to UTF-8", e);
            return null;
        } catch (final IndexOutOfBoundsException e) {
            Log.e(TAG, "Error when reading complete local name", e);
            return null;
        }
    }

    /**
     * Assembles eight bytes from offset into a long, most significant first.
     */
    private long decodeHalfUuid(byte[] data, final int offset) {

        return (unsignedByteToLong(data[offset + 0]) << 56) + (unsignedByteToLong(data[offset + 1]) << 48) + (unsignedByteToLong(data[offset + 2]) << 40)
                + (unsignedByteToLong(data[offset + 3]) << 32) + (unsignedByteToLong(data[offset + 4]) << 24) + (unsignedByteToLong(data[offset + 5]) << 16)
                + (unsignedByteToLong(data[offset + 6]) << 8) + unsignedByteToLong(data[offset + 7]);
    }

    /**
     * Reads a big-endian 16-bit value at the fixed offsets 25 and 26, and readMinor uses 27 and
     * 28. The scan callback only calls these on records of at least 29 bytes.
     */
    private int readMajor(byte[] data) {
        return ((data[25] & 0xff) << 8) | (data[26] & 0xff);
    }

    private int readMinor(byte[] data) {
        return ((data[27] & 0xff) << 8) | (data[28] & 0xff);
    }

    /**
     * Any code outside the table gives 0.
     */
    private int IntervalToMillSecond(int value) {
		/*
		value		code
		000000		100ms
		000001		300ms
		000002		500ms
		000003		750ms
		000004		1s
		000005		2s
		000006		5s
		 */
        int result = 0;
        switch (value) {
            case 0:
                result = 100;
                break;
            case 1:
                result = 300;
                break;
            case 2:
                result = 500;
                break;
            case 3:
                result = 750;
                break;
            case 4:
                result = 1000;
                break;
            case 5:
                result = 2000;
                break;
            case 6:
                result = 5000;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Maps a power code to dBm. Codes 6 and 7 both give -30, and any other code, 0 included, gives
     * 4.
     */
    private int PowerToValue(int value) {
        int result = 0;

        switch (value) {
            case 1:
                result = 0;
                break;
            case 2:
                result = -4;
                break;
            case 3:
                result = -8;
                break;
            case 4:
                result = -12;
                break;
            case 5:
                result = -16;
                break;
            case 6:
            case 7:
                result = -30;
                break;
            default:
                result = 4;
                break;
        }

        return result;
    }

    /**
     * The reverse of PowerToValue. -20 and -30 both become code 7, which reads back as -30. Any
     * unlisted value becomes 0, which reads back as 4.
     */
    private int ValueToPower(int value) {
        int result = 0;

        switch (value) {
            case 0:
                result = 1;
                break;
            case -4:
                result = 2;
                break;
            case -8:
                result = 3;
                break;
            case -12:
                result = 4;
                break;
            case -16:
                result = 5;
                break;
            case -20:
                result = 7;
                break;
            case -30:
                result = 7;
                break;
            default:
                result = 0;
                break;
        }

        return result;
    }

    /**
     * Callers pass bytes already widened with sign, and the mask restores 0 to 255. For example,
     * (byte) 0xF4 arrives as -12 and returns 244.
     */
    private int unsignedByteToInt(int b) {
        return b & 0xFF;
    }

    private static long unsignedByteToLong(byte b) {
        return b & 0xFF;
    }

    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Records shorter than 29 bytes are skipped, because major and minor are read at fixed
            // offsets up to 28.
            if (scanRecord == null || scanRecord.length < 29) {
                return;
            }
            String deviceName = decodeDeviceName(scanRecord);
            if (deviceName != null && deviceName.contains(mSelectDeviceName)) {
                byte softVersion = 0;
                // Keeps the last place where the two marker bytes appear. The loop bound keeps i +
                // 8 inside the record, and with no match softVersion stays 0. softVersion is a
                // signed byte, so stored values of 0x80 or more compare as negative below.
                for (int i = 0; i + 8 < scanRecord.length; i++) {
                    if (scanRecord[i] == 0x29 && scanRecord[i + 1] == 0x15) {
                        softVersion = scanRecord[i + 8];
                    }
                }
                // Bytes 9 to 24 form the UUID, most significant first.
                long topLong = decodeHalfUuid(scanRecord, 9);
                long lowLong = decodeHalfUuid(scanRecord, 17);
                UUID uuid = new UUID(topLong, lowLong);
                String address = device.getAddress();
                int major = readMajor(scanRecord);
                int minor = readMinor(scanRecord);
                byte battery = 0;
                int interval = 0;
                int power = 0;
                byte calibratedRssi = 0;
                // Below version 9 the battery, interval, power and calibrated RSSI stay 0 on the
                // XBeacon.
                if (softVersion >= 0x09) {
                    for (int i = 0; i + 8 < scanRecord.length; i++) {
                        // After the three-byte marker, battery is at +3, the interval high byte at
                        // +6 and low byte at +7, and the power code at +8. Here the interval is
                        // high byte first, unlike the two-byte characteristic, so 0x01, 0xF4 gives
                        // 500. Adding 256 to a negative byte matches masking it with 0xFF.
                        if (scanRecord[i] == 0x16 && scanRecord[i + 1] == 0x29 && scanRecord[i + 2] == 0x15) {
                            battery = scanRecord[i + 3];
                            int intervalHigh = scanRecord[i + 6];
                            int intervalLow = scanRecord[i + 7];
                            if (intervalHigh < 0)
                                intervalHigh = intervalHigh + 256;
                            if (intervalLow < 0)
                                intervalLow = intervalLow + 256;
                            interval = intervalLow + intervalHigh * 256;
                            // The code is passed signed, so a stored byte of 0x80 or more is
                            // negative and maps to the default of 4.
                            power = PowerToValue(scanRecord[i + 8]);
                        }
                    }
                    // The calibrated RSSI is taken from fixed index 29, and only when the record
                    // is long enough to hold it.
                    if (scanRecord.length > 29) {
                        calibratedRssi = scanRecord[29];
                    }
                }

                XBeacon beacon = new XBeacon();
                beacon.setSoftwareVersion(softVersion);
                beacon.setName(deviceName);
                beacon.setUUID(uuid);
                beacon.setAddress(address);
                beacon.setRssi(rssi);
                beacon.setMajor(major);
                beacon.setMinor(minor);
                beacon.setDevice(device);
                beacon.setBattery(battery);
                beacon.setInterval(interval);
                beacon.setCalibratedRssi(calibratedRssi);
                beacon.setPower(power);
                // Every matching advertisement adds the device and calls the listener again, so a
                // beacon that keeps advertising is reported repeatedly.
                mDeviceList.add(device);

                mScanListener.onxBeaconFound(beacon);
            }
        }
    };
}
