/*
 * Drives the modules, delegates and the beacon library as a host would, inside Robolectric, and
 * prints each answer to standard output instead of asserting anything. One Activity and one
 * UZWebView page are shared by every module call. Each call gets a context whose callback puts its
 * answer into a queue, and print takes the next answer off that queue, so each call that answers
 * needs exactly one print after it or later lines show the wrong answer. The steps run in a fixed
 * order on the test thread, and the main looper is idled wherever posted work must finish before
 * the next step.
 */
package com.uzmap.pkg;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.alibaba.sdk.android.push.CommonCallback;
import com.dallarex.abeacon.APIAxaModule;
import com.dorrobex.alipush.AliPushRegister;
import com.dorrobex.alipush.XhPushDelegate;
import com.dorrobex.pictureWarterMark.WarterMarkModule;
import com.dorrobex.third.yoga.YogaPositionType;
import com.dorrobex.yoga.convert.YogaConverter;
import com.jalvevik.gus.wxapi.WXEntryActivity;
import com.jalvevik.gus.wxapi.WXEntryActivityTest;
import com.oblafen.keyboard.EasDelegate;
import com.oblafen.keyboard.MengKeyBMgr;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.zalteTix.XBeacon;
import com.zalteTix.XBeaconManager;
import com.zalteTix.XBeaconScanerListener;
import com.zalteTix.XBeaconService;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the host's part under Robolectric: the engine calls the modules and delegates, WeChat opens
 * the entry activity, an app uses the xBeacon library, and the radio delivers advertisements. It
 * prints what comes back. Run: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    /**
     * Holds answers in arrival order; a blocking queue lets print wait for an answer that comes
     * from any thread.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    /**
     * Set at the start of run, and call passes it to every context, so call must not be used
     * before then.
     */
    private UZWebView page;

    /** A page's call: its JSON arguments, and the callback that receives the answer. */
    private UZModuleContext call(String arguments) throws Exception {
        return new UZModuleContext(page, new JSONObject(arguments), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                answers.add(value);
            }
        });
    }

    private void print(String step) throws Exception {
        // Waits at most ten seconds. poll returns null on timeout, so a call that never answers
        // prints "null" instead of hanging, and a late answer would then be printed by the next
        // step.
        System.out.println(step + " -> " + answers.poll(10, TimeUnit.SECONDS));
    }

    private static byte[] hex(String advertisement) {
        // BigInteger drops leading zero bytes and may add a sign byte, so "01" is put in front and
        // its byte is cut off again. For example, "00FF" becomes 0x0100FF, toByteArray gives
        // {0x01, 0x00, 0xFF}, and the copy from index 1 keeps {0x00, 0xFF}.
        byte[] bytes = new BigInteger("01" + advertisement, 16).toByteArray();
        return Arrays.copyOfRange(bytes, 1, bytes.length);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new UZWebView(activity);
        activity.setContentView(page);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter on, initManager answers poweredOn and starts its scan, as
        // APIAxaModuleTest shows; with it off, no scan callback would exist to feed below.
        shadowOf(adapter).setEnabled(true);

        APIAxaModule beacons = new APIAxaModule(page);
        beacons.jsmethod_initManager(call("{}"));
        print("initManager");
        // Takes the scan callback that initManager registered and hands it one advertisement at
        // -70 dBm, so that getPeripheral has an entry to list.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:01"), -70,
                hex("0201061AFF4C000215E2C56DB5DFFB48D2B060D0F5A71096E000010002C5"));
        beacons.jsmethod_getPeripheral(call("{}"));
        print("getPeripheral");

        // Writes an 80 by 60 red PNG into the app's files directory; this is the picture that the
        // watermark calls below name.
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "photo.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        WarterMarkModule watermark = new WarterMarkModule(page);
        watermark.jsmethod_getPictureSize(call("{\"path\":\"fs://photo.png\"}"));
        print("getPictureSize");
        watermark.jsmethod_mark(call("{\"watermark\":{\"text\":\"(c) uzmap\",\"image\":\"fs://photo.png\",\"rect\":{\"x\":5,\"y\":5,\"w\":20,\"h\":10}}}"));
        print("mark");
        watermark.jsmethod_clearCache(call("{}"));
        // clearCache has no answer to wait for, so the count of files left is taken after a fixed
        // pause.
        Thread.sleep(500);
        System.out.println("clearCache -> files left: " + new File(app.getExternalCacheDir(), "wartermark").list().length);

        MengKeyBMgr keyboard = new MengKeyBMgr(page);
        keyboard.jsmethod_showKeyBoard(call("{}"));
        print("showKeyBoard");
        keyboard.jsmethod_addKBListener(call("{}"));
        print("addKBListener");
        keyboard.jsmethod_hideKeyBoard(call("{}"));
        print("hideKeyBoard");

        AppInfo appInfo = new AppInfo(new JSONObject("{\"aliPush\":{\"channelId\":\"news\",\"channelName\":\"News\","
                + "\"AppKey_Android\":\"333444\",\"AppSecret_Android\":\"s3cr3t\"}}"));
        new XhPushDelegate().onApplicationCreate(app, appInfo);
        // Runs the registration work that onApplicationCreate posted, so isRegister has a result
        // to give straight away, as PushTest checks.
        shadowOf(Looper.getMainLooper()).idle();
        AliPushRegister.getInstance().isRegister(new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                System.out.println("isRegister -> success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                System.out.println("isRegister -> failed " + errorCode + " " + errorMessage);
            }
        });
        // Nothing from this call is printed.
        new EasDelegate().onActivityPause(activity, appInfo);

        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "auth-code-1";
        Bundle resp = new Bundle();
        // The login response travels to the entry activity as a Bundle inside the intent it is
        // started with.
        login.toBundle(resp);
        Robolectric.buildActivity(WXEntryActivity.class, WXEntryActivityTest.fromWeChat(1, resp)).create();
        // Reads only the newest broadcast the app sent; the -1 defaults make a missing extra
        // visible in the output.
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        System.out.println("WXEntryActivity -> " + broadcast.getAction() + " errCode=" + broadcast.getIntExtra("errCode", -1)
                + " type=" + broadcast.getIntExtra("type", -1) + " code=" + broadcast.getStringExtra("code"));

        // The permission is granted before both calls below run.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        System.out.println("device id -> " + com.uzmap.pkg.a.b.e.a(app));
        System.out.println("device info -> " + com.uzmap.pkg.a.b.e.c(app));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        XBeaconService service = Robolectric.buildService(XBeaconService.class).create().get();
        // Registers the service's binder for this component, so bindService connects to the
        // instance created above without starting a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, XBeaconService.class),
                service.onBind(new Intent(app, XBeaconService.class)));
        XBeaconManager xBeacons = XBeaconManager.get(app);
        xBeacons.bindService(app);
        // Delivers the pending service connection before startScan runs.
        shadowOf(Looper.getMainLooper()).idle();
        xBeacons.startScan(new XBeaconScanerListener() {
            @Override
            public void onxBeaconFound(XBeacon b) {
                System.out.println("onxBeaconFound -> " + b.getName() + " " + b.getAddress() + " " + b.getUUID() + " major=" + b.getMajor()
                        + " minor=" + b.getMinor() + " rssi=" + b.getRssi() + " battery=" + b.getBattery() + " interval=" + b.getInterval()
                        + " power=" + b.getPower() + " calibratedRssi=" + b.getCalibratedRssi());
            }
        }, "Name");
        // Every registered callback receives the same advertisement, both initManager's scan and
        // the library's, just as a radio reports to every scanner.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(adapter.getRemoteDevice("C4:7C:8D:00:00:01"), -66,
                    hex("0201061AFF4C000215E2C56DB5DFFB48D2B060D0F5A71096E001020304C50809784E616D652D310A16291550000003E80209"));
        }

        // Prints the converted Yoga values, including parseValue's value and unit for "50%".
        System.out.println("YogaConverter -> " + YogaConverter.toFlexDirection(1) + " " + YogaConverter.toJustify(3) + " "
                + YogaConverter.positionTypeToInt(YogaPositionType.ABSOLUTE) + " " + YogaConverter.parseValue("50%").value
                + " " + YogaConverter.parseValue("50%").unit);
    }
}
