/*
 * Exposes Bluetooth LE beacon scanning to a web view's scripts through its jsmethod_ methods.
 * initManager has to run first: it creates the parser and an empty list, picks up the adapter,
 * reports its state as JSON and starts scanning only if Bluetooth is already on. Each scan result
 * that the parser accepts is merged into the shared list by device address. getPeripheral
 * serializes that list for the caller, and onClean stops the scan.
 */
package com.dallarex.abeacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.google.gson.Gson;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class APIAxaModule extends UZModule {
    private static final String TAG = "APIAxaModule";
    private iBeaconClass beaconParser;
    private ArrayList<iBeaconClass.iBeacon> iBlist;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Scan results come in through this callback, apart from the script calls, so both list
     * accessors are synchronized.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            iBeaconClass.iBeacon iB;
            // The parser runs only when the device is non-null and rssi is not 127, because the
            // assignment sits after those checks in the condition.
            if (device != null && rssi != 127 && (iB = APIAxaModule.this.beaconParser.formToiBeacon(device, rssi, scanRecord)) != null) {
                APIAxaModule.this.addData(iB);
            }
        }
    };

    public APIAxaModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_initManager(UZModuleContext moduleContext) throws JSONException {
        this.beaconParser = iBeaconClass.getInstance();
        // Calling initManager again swaps in an empty list, so every beacon found earlier is
        // dropped.
        this.iBlist = new ArrayList<>();
        BluetoothManager bluetoothManager = (BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = bluetoothManager.getAdapter();
        if (this.mBluetoothAdapter == null) {
            JSONObject response = new JSONObject();
            response.put("status", "unsupported");
            moduleContext.success(response.toString(), false, true);
            return;
        }
        if (!this.mBluetoothAdapter.isEnabled()) {
            // In this branch no scan is started. The caller has to call initManager again once the
            // adapter is on.
            this.mBluetoothAdapter.enable();
            JSONObject response = new JSONObject();
            response.put("status", "poweredOff");
            moduleContext.success(response.toString(), false, true);
        } else {
            this.mBluetoothAdapter.startLeScan(this.mLeScanCallback);
            JSONObject response = new JSONObject();
            response.put("status", "poweredOn");
            moduleContext.success(response.toString(), false, true);
        }
    }

    public synchronized void jsmethod_getPeripheral(UZModuleContext moduleContext) {
        // The list is stored as a JSON string inside "data", so consumers parse twice. If
        // initManager never ran, this serializes to "null". Synchronized like addData, so the
        // scan callbacks do not change the list while it is serialized.
        String jsonString = new Gson().toJson(this.iBlist);
        JSONObject response = new JSONObject();
        try {
            response.put("data", jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(response.toString(), false, true);
    }

    // Replaces an entry with the same device address, or appends a new one
    private synchronized void addData(iBeaconClass.iBeacon iBeacon) {
        if (iBeacon == null) {
            return;
        }
        boolean exist = false;
        Iterator<iBeaconClass.iBeacon> it = this.iBlist.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            iBeaconClass.iBeacon iB = it.next();
            if (iB.deviceAddress.equals(iBeacon.deviceAddress)) {
                // Removing inside the iterator loop works only because of the break that follows.
                // Another next() would throw ConcurrentModificationException. The updated beacon
                // is appended, so it moves to the end of the list.
                this.iBlist.remove(iB);
                this.iBlist.add(iBeacon);
                exist = true;
                break;
            }
        }
        if (!exist) {
            this.iBlist.add(iBeacon);
        }
    }

    @Override
    protected void onClean() {
        // The LE scan that initManager started stops here; initManager has to run again to scan.
        if (this.mBluetoothAdapter != null) {
            this.mBluetoothAdapter.stopLeScan(this.mLeScanCallback);
            this.mBluetoothAdapter.cancelDiscovery();
            // Setting the field to null makes a second onClean do nothing.
            this.mBluetoothAdapter = null;
        }
    }
}
