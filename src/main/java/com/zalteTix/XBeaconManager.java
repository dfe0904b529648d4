/*
 * Exposes one process-wide object that scans for, connects to, reads and writes the configuration
 * of a BLE beacon, handing each operation to a bound XBeaconService through its ServiceBinder.
 * Most public calls first check that Bluetooth is on, that the binder exists and, for reads and
 * writes, that the link is not disconnected, then forward to the binder. The caller must call
 * bindService and wait for onServiceConnected before anything else works. Results come back as
 * broadcasts to one receiver, which caches the read values, tracks connection flags and reports to
 * an XBeaconConnectListener. Multi-field writes run as a chain: write stores the pending fields,
 * and each ACTION_NEW_VALUE broadcast sends the next one.
 */
package com.zalteTix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class XBeaconManager {

    /**
     * XBeacon 的UUID
     */
    public static final UUID CONFIG_UUID_CHARACTERISTIC_UUID = new UUID(-7684806569524791894L, -6875724801706301267L);
    /**
     * RSSI@1m 根据环境进行校准，取值在 -127 到 20 dBm
     */
    public static final UUID CONFIG_RSSI_CHARACTERISTIC_UUID = new UUID(-7684806565229824598L, -6875724801706301267L);
    /**
     * Major和Minor 16位无符号整型 *
     */
    public static final UUID CONFIG_MAJOR_MINOR_CHARACTERISTIC_UUID = new UUID(-7684806560934857302L, -6875724801706301267L);
    /**
     * 广播间隔 *
     */
    public static final UUID CONFIG_ADINTERVAL_CHARACTERISTIC_UUID = new UUID(-7684806556639890006L, -6875724801706301267L);
    /**
     * 广播发射功率 *
     */
    public static final UUID CONFIG_TRANSPOWER_CHARACTERISTIC_UUID = new UUID(-7684806552344922710L, -6875724801706301267L);
    /**
     * 登录密码，6字节 *
     */
    public static final UUID CONFIG_PSK_CHARACTERISTIC_UUID = new UUID(-7684806543754988118L, -6875724801706301267L);
    /**
     * 电池电量 *
     */
    public static final UUID CONFIG_BATTERY_CHARACTERISTIC_UUID = new UUID(-7684806548049955414L, -6875724801706301267L);
    public static final int REQUEST_ENABLE_BT = 1;
    /**
     * Reason codes passed to onxBeaconDisConnect; the STATE_DISCONNECTED branch of the receiver
     * picks one per disconnect.
     */
    public static final int DISCONNECT_SUCCESS = 0;
    public static final int PSK_IS_WRONG = 1;
    public static final int BLUETOOTH_TURN_OFF = 2;
    public static final int UNKNOW_ERROR = 3;
    /**
     * Sentinel meaning "leave unchanged" in writeMajorAndMinor and write. It lies outside every
     * range the check methods accept (above 65535, 20 and 5000, and not in the power list), so it
     * cannot be mistaken for a real value.
     */
    public static final int DEFAULT_VALUE = 9999999;
    private static final String TAG = "com.mybeaconLibrary.xBeaconManager";
    private static final String ACTION_UUID_READY = "com.mybeaconLibrary.ACTION_UUID_READY";
    private static final String ACTION_MAJOR_MINOR_READY = "com.mybeaconLibrary.ACTION_MAJOR_MINOR_READY";
    private static final String ACTION_RSSI_READY = "com.mybeaconLibrary.ACTION_RSSI_READY";
    private static final String ACTION_INTERVAL_READY = "com.mybeaconLibrary.ACTION_INTERVAL_READY";
    private static final String ACTION_POWER_READY = "com.mybeaconLibrary.ACTION_POWER_READY";
    private static final String ACTION_BATTERY_READY = "no.nordicsemi.android.nrfbeacon.ACTION_BATTERY_READY";
    private static final String ACTION_STATE_CHANGED = "com.mybeaconLibrary.ACTION_STATE_CHANGED";
    private static final String ACTION_NEW_VALUE = "com.mybeaconLibrary.ACTION_NEW_VALUE";
    private static final String ACTION_BLUETOOTH_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";
    private static final String ACTION_DONE = "com.mybeaconLibrary.ACTION_DONE";
    private static final String ACTION_GATT_ERROR = "com.mybeaconLibrary.ACTION_GATT_ERROR";
    private static final String EXTRA_DATA = "com.mybeaconLibrary.EXTRA_DATA";
    private static final String EXTRA_MAJOR = "com.mybeaconLibrary.EXTRA_MAJOR";
    private static final String EXTRA_MINOR = "com.mybeaconLibrary.EXTRA_MINOR";
    /**
     * Single instance made by get; it holds the application context, so it lives as long as the
     * process, not as long as any Activity.
     */
    private static XBeaconManager sxBeaconManager;
    /**
     * Set and cleared only by mServiceConnection; most operations test it for null before using
     * it.
     */
    private XBeaconService.ServiceBinder mBinder;
    private Context mContext;
    /**
     * Values cached from the READY broadcasts and passed together to onxBeaconConnect; mMajor and
     * mMinor also stand in for DEFAULT_VALUE in writeMajorAndMinor.
     */
    private int mCalibratedRssi;
    private UUID mUUID;
    private int mMajor;
    private int mMinor;
    private int mInterval;
    private int mBattery;
    private int mPower;
    /**
     * Set by startScan and cleared by stopScan, even when Bluetooth is already off.
     */
    private boolean isScan = false;
    private boolean isBindService = false;
    /**
     * Set once the delayed check after ACTION_DONE finds the service connected, and cleared on
     * disconnect; ACTION_NEW_VALUE broadcasts are ignored while it is false.
     */
    private boolean isConnectSuccess = false;
    /**
     * Set by disconnectDevice so that the next disconnect is reported as DISCONNECT_SUCCESS rather
     * than as an error.
     */
    private boolean isTrytoDisconnect = false;
    /**
     * Comes from adapter state changes and takes priority over every other reason when the next
     * disconnect is reported.
     */
    private boolean isBluetoothTurnOff = false;
    /**
     * True while a write chain is running; decides whether ACTION_NEW_VALUE advances the chain or
     * goes to the listener.
     */
    private boolean isStartModify = false;
    /**
     * Pending fields of the current write chain; each call to write replaces it.
     */
    private xBeaconModify modify;
    private XBeaconConnectListener mConnectListener;
    private ArrayList<Integer> mPowerList;
    /**
     * Last GATT error status. It is 4 at start and is reset to 4 after each error-reported
     * disconnect; the values 4 and 19 are reported as PSK_IS_WRONG.
     */
    private int mStatus = 4;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBinder = (XBeaconService.ServiceBinder) service;
        }
    };
    /**
     * One handler for both the service's local broadcasts and the system adapter broadcast; both
     * registrations deliver on the main thread.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra defaults to STATE_DISCONNECTED, so it is handled as a
                // disconnect.
                int state = intent.getIntExtra(EXTRA_DATA, BluetoothGatt.STATE_DISCONNECTED);
                switch (state) {
                    case (BluetoothGatt.STATE_DISCONNECTED):
                        // Without a listener, the branch returns before isConnectSuccess and the
                        // other flags are touched.
                        if (mConnectListener == null) {
                            return;
                        }
                        try {
                            // Blocks the receiving thread for 450 ms before the reason is
                            // reported.
                            Thread.sleep(450);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        isConnectSuccess = false;
                        // Reasons are checked in this order: adapter turning off, then a requested
                        // disconnect, then the stored status. For example, with isTrytoDisconnect
                        // false and mStatus still 4 because no GATT error arrived, the listener
                        // gets PSK_IS_WRONG; after a GATT error with any status other than 4 or
                        // 19, it gets UNKNOW_ERROR.
                        if (!isBluetoothTurnOff) {
                            if (isTrytoDisconnect) {
                                mConnectListener.onxBeaconDisConnect(DISCONNECT_SUCCESS);
                                isTrytoDisconnect = false;
                            } else if (mStatus == 4 || mStatus == 19) {
                                mConnectListener.onxBeaconDisConnect(PSK_IS_WRONG);
                                mStatus = 4;
                            } else {
                                mConnectListener.onxBeaconDisConnect(UNKNOW_ERROR);
                                mStatus = 4;
                            }
                        } else {
                            mConnectListener.onxBeaconDisConnect(BLUETOOTH_TURN_OFF);
                            isBluetoothTurnOff = false;
                        }
                        break;
                }
            } else if (ACTION_DONE.equals(action)) {
                // Waits 1.5 s after ACTION_DONE before checking the state and reading. State 3 is
                // treated as connected, and only then do writes through ACTION_NEW_VALUE reach the
                // listener. Every ACTION_DONE makes a new Timer thread, which ends after its task.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        if (mBinder == null) {
                            return;
                        }
                        if (mBinder.getState() == XBeaconService.STATE_CONNECTED) {//如果是已经连接
                            isConnectSuccess = true;
                            mBinder.read();
                        }
                    }
                }, 1500);
            } else if (ACTION_UUID_READY.equals(action)) {
                // Each READY branch only caches its value; nothing reaches the listener until the
                // battery broadcast.
                mUUID = ((ParcelUuid) intent.getParcelableExtra(EXTRA_DATA)).getUuid();
            } else if (ACTION_MAJOR_MINOR_READY.equals(action)) {
                mMajor = intent.getIntExtra(EXTRA_MAJOR, 0);
                mMinor = intent.getIntExtra(EXTRA_MINOR, 0);
            } else if (ACTION_RSSI_READY.equals(action)) {
                // A missing extra leaves -61 as the cached calibrated RSSI.
                mCalibratedRssi = intent.getIntExtra(EXTRA_DATA, -61);
            } else if (ACTION_INTERVAL_READY.equals(action)) {
                mInterval = intent.getIntExtra(EXTRA_DATA, 0);
            } else if (ACTION_POWER_READY.equals(action)) {
                mPower = intent.getIntExtra(EXTRA_DATA, 0);
            } else if (ACTION_BATTERY_READY.equals(action)) {
                mBattery = intent.getIntExtra(EXTRA_DATA, 0);
                if (mConnectListener == null) {
                    return;
                }
                // Reports everything cached so far. A field whose READY broadcast has not arrived
                // yet still holds its previous or initial value.
                mConnectListener.onxBeaconConnect(mUUID, mMajor, mMinor, mCalibratedRssi, mInterval, mPower, mBattery);
            } else if (ACTION_BLUETOOTH_STATE_CHANGED.equals(action)) {
                // Only an ON to TURNING_OFF transition sets the flag (checkBluetoothState also
                // stops a running scan). Every adapter state change still calls disConnect once the
                // service is bound.
                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                isBluetoothTurnOff = checkBluetoothState(previousState, state);
                if (mBinder != null)
                    mBinder.disConnect();
            } else if (ACTION_NEW_VALUE.equals(action)) {
                if (!isConnectSuccess) {
                    return;
                }
                if (mConnectListener == null) {
                    return;
                }
                // Outside a write chain, the UUID from EXTRA_DATA overwrites mUUID, which is the
                // same field later reported as the beacon UUID in onxBeaconConnect.
                if (!isStartModify) {
                    mUUID = ((ParcelUuid) intent.getParcelableExtra(EXTRA_DATA)).getUuid();
                    mConnectListener.onxBeaconCharacteristicChanged(mUUID);
                } else {
                    // Inside a chain, each acknowledged write sends the next pending field. The
                    // boolean result is dropped here, so a failing step ends the chain with
                    // isStartModify still true and no onWriteDone.
                    startModify(modify);
                }
            } else if (ACTION_GATT_ERROR.equals(action)) {
                // The status is stored before disconnecting so that the STATE_DISCONNECTED branch
                // can choose the reason from it.
                mStatus = intent.getIntExtra(EXTRA_DATA, 0);
                mBinder.disConnect();
            }
        }
    };

    private XBeaconManager(Context context) {
        mContext = context;
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(mBroadcastReceiver, getFilter());
        // The adapter's state changes come from the system, not from the service's local broadcasts.
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_BLUETOOTH_STATE_CHANGED));
        // Fills the allowed power levels that checkPower tests against.
        initList();
    }

    /**
     * Creates the instance lazily. Only the first caller's context is used, converted to its
     * application context; the context passed on later calls is ignored.
     */
    public static XBeaconManager get(Context context) {
        if (sxBeaconManager == null) {
            sxBeaconManager = new XBeaconManager(context.getApplicationContext());
        }
        return sxBeaconManager;
    }

    /**
     * Binding is asynchronous. A true result only means the request was accepted, and mBinder
     * stays null until onServiceConnected runs, so calls made straight after this still log
     * "Please bind xBeaconService".
     */
    public boolean bindService(Context context) {
        Intent service = new Intent();
        service.setClass(context, XBeaconService.class);
        isBindService = context.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        return isBindService;
    }

    /**
     * mBinder can be null here, before the service connects or after the connection was lost, even
     * while isBindService is true; there is then no beacon to disconnect.
     */
    public void unbindService(Context context) {
        if (isBindService) {
            if (mBinder != null && mBinder.getState() == XBeaconService.STATE_CONNECTED) {
                disconnectDevice();
            }
            context.unbindService(mServiceConnection);
        }
        isBindService = false;
    }

    /**
     * Returns false and shows the system enable prompt when Bluetooth is off. If a scan is already
     * flagged, it is stopped first and restarted with the new listener and filter, so a repeated
     * call replaces the running scan.
     */
    public boolean startScan(XBeaconScanerListener listener, String filter) {
        if (!isBleEnabled()) {
            enableBle();
            return false;
        }
        if (mBinder != null) {
            if (!isScan) {
                isScan = true;
                return mBinder.startScanxBeacon(listener, filter);
            }
            stopScan();
            isScan = true;
            return mBinder.startScanxBeacon(listener, filter);//重新扫描
        }
        Log.e(TAG, "Please bind xBeaconService");
        return false;
    }

    public boolean isScan() {
        return isScan;
    }

    /**
     * isScan is cleared even when Bluetooth is off or the service is unbound, so the next
     * startScan takes its first branch.
     */
    public void stopScan() {
        if (isBleEnabled()) {
            if (mBinder != null) {
                if (isScan) {
                    mBinder.stopScanxBeacon();
                }
            } else {
                Log.e(TAG, "Please bind xBeaconService");
            }
        }
        isScan = false;
    }

    /**
     * Starts only from STATE_DISCONNECTED. The listener is stored before the PSK length check, so
     * a call rejected for length still replaces it. Example: "123456" passes the check, while
     * "12345" logs and returns false.
     */
    public boolean connectDevice(XBeacon xbeacon, XBeaconConnectListener connectLitener, String psk) {
        if (!isBleEnabled()) {
            enableBle();
            return false;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                mConnectListener = connectLitener;
                if (psk.length() != 6) {
                    Log.e(TAG, " the Psk length must be 6");
                    return false;
                }
                // The listener's onxBeaconConnect is called later by the broadcast handler, when
                // the battery value arrives.
                return mBinder.connect(xbeacon, psk);
            }
            Log.e(TAG, "a xBeacon has been connected");
            return false;
        }
        Log.e(TAG, "a xBeacon has been connected");
        return false;
    }

    /**
     * Acts only in the connected, connecting or disconnecting states. isTrytoDisconnect is set
     * before the call so that the resulting disconnect is reported as DISCONNECT_SUCCESS. In
     * STATE_DISCONNECTED it does nothing and logs nothing.
     */
    public void disconnectDevice() {
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_CONNECTED ||
                    mBinder.getState() == BluetoothGatt.STATE_CONNECTING ||
                    mBinder.getState() == BluetoothGatt.STATE_DISCONNECTING) {
                if (mBinder != null) {
                    isTrytoDisconnect = true;
                    mBinder.disConnect();
                }
            }
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
    }

    /**
     * Queries the binder rather than the cached mUUID. Returns null when Bluetooth is off, the
     * service is unbound or the beacon is disconnected.
     */
    public UUID readUUID() {
        if (!isBleEnabled()) {
            enableBle();
            return null;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return null;
            }
            return mBinder.getBeaconUuid();
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return null;
    }

    /**
     * Returns 0 both for "unavailable" (also before the value was read) and for a real major of 0,
     * so callers cannot tell the two apart.
     */
    public Integer readMajor() {
        if (!isBleEnabled()) {
            enableBle();
            return 0;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return 0;
            }
            // A null pair from the binder also produces 0.
            Pair<Integer, Integer> majorAndMinor = mBinder.getMajorAndMinor();
            return majorAndMinor == null ? 0 : majorAndMinor.first;
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return 0;
    }

    /**
     * Same checks and failure value as readMajor, but takes the second element of the binder's
     * pair.
     */
    public Integer readMinor() {
        if (!isBleEnabled()) {
            enableBle();
            return 0;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return 0;
            }
            Pair<Integer, Integer> majorAndMinor = mBinder.getMajorAndMinor();
            return majorAndMinor == null ? 0 : majorAndMinor.second;
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return 0;
    }

    /**
     * 0 marks every failure, but 0 also lies inside the accepted range of -127 to 20, so a 0
     * result cannot be told apart from a real setting.
     */
    public Integer readCalibratedRssi() {
        if (!isBleEnabled()) {
            enableBle();
            return 0;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return 0;
            }
            return mBinder.getCalibratedRssi();
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return 0;
    }

    /**
     * 0 marks failure. Because writeInterval accepts only 100 to 5000, a 0 can never be a value
     * this class would have written.
     */
    public Integer readInterval() {
        if (!isBleEnabled()) {
            enableBle();
            return 0;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return 0;
            }
            return mBinder.getInterval();
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return 0;
    }

    /**
     * 0 is one of the allowed power levels, so a 0 result may be a real setting or a failure.
     */
    public Integer readPower() {
        if (!isBleEnabled()) {
            enableBle();
            return 0;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return 0;
            }
            return mBinder.getPower();
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return 0;
    }

    /**
     * The UUID is forwarded with no validation.
     */
    public boolean writeUUID(UUID uuid) {
        if (!isBleEnabled()) {
            enableBle();
            return false;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return false;
            }
            return mBinder.setBeaconUuid(uuid);
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return false;
    }

    /**
     * Either argument may be DEFAULT_VALUE to keep the cached value. Example: with mMajor 100 from
     * the last read, (DEFAULT_VALUE, 7) sends major 100 and minor 7, while passing both as
     * DEFAULT_VALUE returns false without writing. The substituted cached values are not
     * range-checked.
     */
    public boolean writeMajorAndMinor(int major, int minor) {
        if (!isBleEnabled()) {
            enableBle();
            return false;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return false;
            }
            if (major == DEFAULT_VALUE && minor == DEFAULT_VALUE) {
                return false;
            } else if (major == DEFAULT_VALUE) {
                major = mMajor;
            } else {
                if (!checkMajor(major)) {
                    return false;
                }
            }
            if (minor == DEFAULT_VALUE) {
                minor = mMinor;
            } else {
                if (!checkMinor(minor)) {
                    return false;
                }
            }
            return mBinder.setMajorAndMinor(major, minor);
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return false;
    }

    public boolean writeCalibratedRssi(int calirssi) {
        if (!isBleEnabled()) {
            enableBle();
            return false;
        }
        // Unlike the other writes, the range is checked before the binder and connection checks.
        if (!checkCalibratedRssi(calirssi)) {
            return false;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return false;
            }
            return mBinder.setCalibratedRssi(calirssi);
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return false;
    }

    /**
     * An out-of-range value is logged by checkInterval and falls through to the final false.
     * Example: 50 is rejected, while 100 and 5000 are sent.
     */
    public boolean writeInterval(int inter) {
        if (!isBleEnabled()) {
            enableBle();
            return false;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return false;
            }
            if (checkInterval(inter)) {
                return mBinder.setInterval(inter);
            }
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return false;
    }

    /**
     * Example: -4 is sent, while -2 is rejected because only the listed levels pass.
     */
    public boolean writePower(int power) {
        if (!isBleEnabled()) {
            enableBle();
            return false;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return false;
            }
            if (checkPower(power)) {
                return mBinder.setPower(power);
            }
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return false;
    }

    /**
     * Only the length is checked, counted in chars: it must be exactly 6.
     */
    public boolean writePsk(String psk) {
        if (!isBleEnabled()) {
            enableBle();
            return false;
        }
        if (mBinder != null) {
            if (mBinder.getState() == BluetoothGatt.STATE_DISCONNECTED) {
                Log.e(TAG, "Please connect xBeacon");
                return false;
            }
            if (psk.length() != 6) {
                Log.e(TAG, " the Psk length must be 6");
                return false;
            }
            return mBinder.setPsk(psk);
        } else {
            Log.e(TAG, "Please bind xBeaconService");
        }
        return false;
    }

    /**
     * Validates every supplied field before anything is sent, so one invalid value rejects the
     * whole request. DEFAULT_VALUE for an int and null for uuid, pair or psk mean "leave
     * unchanged". The return value only says whether the first step went out; the rest follow one
     * per ACTION_NEW_VALUE, and the end is signalled by onWriteDone. If nothing is marked to
     * change, onWriteDone is called at once.
     */
    public boolean write(UUID uuid, Pair<Integer, Integer> value, int calirssi, int inter, int power, String psk) {
        // A pair with both halves DEFAULT_VALUE passes here but is rejected later by
        // writeMajorAndMinor, which stops the chain at that step.
        if (value != null) {
            if (value.first != DEFAULT_VALUE) {
                if (!checkMajor(value.first)) {
                    return false;
                }
            }
            if (value.second != DEFAULT_VALUE) {
                if (!checkMinor(value.second)) {
                    return false;
                }
            }
        }
        if (calirssi != DEFAULT_VALUE) {
            if (!checkCalibratedRssi(calirssi)) {
                return false;
            }
        }
        if (inter != DEFAULT_VALUE) {
            if (!checkInterval(inter)) {
                return false;
            }
        }
        if (power != DEFAULT_VALUE) {
            if (!checkPower(power)) {
                return false;
            }
        }
        if (psk != null) {
            if (psk.length() != 6) {
                Log.e(TAG, " the Psk length must be 6");
                return false;
            }
        }
        // Replaces any previous pending chain, including one that stopped partway.
        modify = new XBeaconManager.xBeaconModify(uuid, value, calirssi, inter, power, psk);
        return startModify(modify);
    }

    /**
     * Sends at most one field per call, in the fixed order UUID, major/minor, calibrated RSSI,
     * interval, power, PSK, and clears that field's flag only on success. A failed write returns
     * false and leaves the flag set, so the next call tries the same field again. Each write
     * re-checks Bluetooth and the connection state. When no flag remains, it reports onWriteDone
     * and ends the chain.
     */
    private boolean startModify(xBeaconModify modify) {
        isStartModify = true;
        if (modify.isUuidModify) {
            if (writeUUID(modify.getUuid())) {
                modify.isUuidModify = false;
            } else {
                return false;
            }
        } else if (modify.isMajorAndMinorModify) {
            if (writeMajorAndMinor(modify.getMajor(), modify.getMinor())) {
                modify.isMajorAndMinorModify = false;
            } else {
                return false;
            }
        } else if (modify.isCalibratedRssiModify) {
            if (writeCalibratedRssi(modify.getCalibratedRssi())) {
                modify.isCalibratedRssiModify = false;
            } else {
                return false;
            }
        } else if (modify.isIntervalModify) {
            if (writeInterval(modify.getInterval())) {
                modify.isIntervalModify = false;
            } else {
                return false;
            }
        } else if (modify.isPowerModify) {
            if (writePower(modify.getPower())) {
                modify.isPowerModify = false;
            } else {
                return false;
            }
        } else if (modify.isPskValueModify) {
            if (writePsk(modify.getPskValue())) {
                modify.isPskValueModify = false;
            } else {
                return false;
            }
        } else {
            mConnectListener.onWriteDone();
            isStartModify = false;
        }
        return true;
    }

    /**
     * The adapter action added here only matches local broadcasts; the system's own broadcast
     * arrives through the separate registration in the constructor.
     */
    private IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(ACTION_UUID_READY);
        intentFilter.addAction(ACTION_INTERVAL_READY);
        intentFilter.addAction(ACTION_MAJOR_MINOR_READY);
        intentFilter.addAction(ACTION_POWER_READY);
        intentFilter.addAction(ACTION_RSSI_READY);
        intentFilter.addAction(ACTION_BATTERY_READY);
        intentFilter.addAction(ACTION_STATE_CHANGED);
        intentFilter.addAction(ACTION_NEW_VALUE);
        intentFilter.addAction(ACTION_DONE);
        intentFilter.addAction(ACTION_GATT_ERROR);
        intentFilter.addAction(ACTION_BLUETOOTH_STATE_CHANGED);

        return intentFilter;
    }

    private boolean ensureBleExists() {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.e(TAG, "Device doesn't have BLE support!");
            return false;
        }
        return true;
    }

    /**
     * Returns false when the device lacks the BLE feature, has no adapter, or the adapter is off.
     */
    public boolean isBleEnabled() {
        if (ensureBleExists()) {
            final BluetoothManager btManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter btAdapter = btManager.getAdapter();
            if (btAdapter != null && btAdapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system enable-Bluetooth prompt. FLAG_ACTIVITY_NEW_TASK is required because
     * mContext is an application context, not an Activity. It does not wait for the user's answer,
     * so the caller still returns failure.
     */
    private void enableBle() {
        Log.e(TAG, "Bluetooth is not enable");
        final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Unsigned 16-bit range with inclusive bounds: 0 and 65535 pass, while -1 and 65536 fail.
     */
    private boolean checkMajor(int major) {
        if ((major >= 0) && (major <= 65535)) {
            return true;
        } else {
            Log.e(TAG, " Value of Major or Minor must between 0 and 65535 are allowed");
            return false;
        }
    }

    /**
     * Same inclusive 0 to 65535 range as checkMajor.
     */
    private boolean checkMinor(int minor) {
        if ((minor >= 0) && (minor <= 65535)) {
            return true;
        } else {
            Log.e(TAG, " Value of Major or Minor must between 0 and 65535 are allowed");
            return false;
        }
    }

    /**
     * Inclusive bounds: -127 and 20 pass, while -128 and 21 fail.
     */
    private boolean checkCalibratedRssi(int calirssi) {
        if (calirssi >= -127 && calirssi <= 20) {
            return true;
        } else {
            Log.e(TAG, "the CalibratedRssi must between -127 and 20");
            return false;
        }
    }

    /**
     * Inclusive bounds: 100 and 5000 pass, while 99 and 5001 fail.
     */
    private boolean checkInterval(int inter) {
        if (inter >= 100 && inter <= 5000) {
            return true;
        } else {
            Log.e(TAG, "the Interval is out of range");
            Log.e(TAG, "only 100~5000 is allowed");
            return false;
        }
    }

    /**
     * Membership test on the list built by initList; contains boxes the int, so the match is by
     * value.
     */
    private boolean checkPower(int power) {
        if (mPowerList.contains(power)) {
            return true;
        } else {
            Log.e(TAG, "the Power is out of range");
            Log.e(TAG, "only 4,0,-4,-8,-12,-16,-20 ,-30 is allowed");
            return false;
        }
    }

    /**
     * Returns true only for the ON to TURNING_OFF step, and stops a flagged scan at that point.
     * The receiver assigns this result on every change, so the later TURNING_OFF to OFF broadcast
     * sets isBluetoothTurnOff back to false.
     */
    private boolean checkBluetoothState(int previousState, int currentState) {
        if (previousState == BluetoothAdapter.STATE_ON && currentState == BluetoothAdapter.STATE_TURNING_OFF) {
            if (isScan) {
                stopScan();
            }
            return true;
        }
        return false;
    }

    /**
     * The eight accepted power levels, from 4 down to -30.
     */
    private void initList() {
        mPowerList = new ArrayList<>();
        mPowerList.add(4);
        mPowerList.add(0);
        mPowerList.add(-4);
        mPowerList.add(-8);
        mPowerList.add(-12);
        mPowerList.add(-16);
        mPowerList.add(-20);
        mPowerList.add(-30);
    }

    /**
     * Pending multi-field write. The constructor raises a flag for each supplied value, and
     * startModify clears the flags one at a time. Values without a flag keep their zero or null
     * defaults, and startModify only calls a getter when its flag is set.
     */
    private class xBeaconModify {
        /**
         * Public and changed by startModify; together they record how far the chain has
         * progressed.
         */
        public boolean isUuidModify = false;
        public boolean isMajorAndMinorModify = false;
        public boolean isCalibratedRssiModify = false;
        public boolean isIntervalModify = false;
        public boolean isPowerModify = false;
        public boolean isPskValueModify = false;
        private UUID Uuid;
        private int Major;
        private int Minor;
        private int CalibratedRssi;
        private int Interval;
        private int Power;
        private String PskValue;

        /**
         * A non-null pair counts as a change even if both halves are DEFAULT_VALUE. Its halves are
         * copied as given, DEFAULT_VALUE included, for writeMajorAndMinor to resolve.
         */
        public xBeaconModify(UUID _Uuid, Pair<Integer, Integer> value, int _CalibratedRssi, int _Interval, int _Power, String _PskValue) {
            if (_Uuid != null) {
                isUuidModify = true;
                Uuid = _Uuid;
            }
            if (value != null) {
                isMajorAndMinorModify = true;
                Major = value.first;
                Minor = value.second;
            }
            if (_CalibratedRssi != DEFAULT_VALUE) {
                isCalibratedRssiModify = true;
                CalibratedRssi = _CalibratedRssi;
            }
            if (_Interval != DEFAULT_VALUE) {
                isIntervalModify = true;
                Interval = _Interval;
            }
            if (_Power != DEFAULT_VALUE) {
                isPowerModify = true;
                Power = _Power;
            }
            if (_PskValue != null) {
                isPskValueModify = true;
                PskValue = _PskValue;
            }
        }

        public UUID getUuid() {
            return Uuid;
        }

        public int getMajor() {
            return Major;
        }

        public int getMinor() {
            return Minor;
        }

        public int getCalibratedRssi() {
            return CalibratedRssi;
        }

        public int getInterval() {
            return Interval;
        }

        public int getPower() {
            return Power;
        }

        public String getPskValue() {
            return PskValue;
        }
    }


}
