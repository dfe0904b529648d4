/*
 * Produces identifiers and network details for the current device. Method a returns one device id:
 * the cached value, else the IMEI, else the id stored in UzAppStorage preferences. Failing those,
 * it derives a new id from IMEI, Android ID, serial, MAC and finally a random id kept in a file by
 * nested class a, then stores it. Method c gathers IMEI, MAC, Android ID, processed phone number
 * and IPv4 address into one object, built once and held in a static field. The IMEI, Android ID,
 * serial, MAC, phone and IP readers swallow exceptions and return null.
 */
package com.uzmap.pkg.a.b;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

import org.json.JSONObject;

public class e {

    /**
     * This is filled on the first call to c and reused afterwards. Nothing in this class refreshes
     * it once set.
     */
    private static com.uzmap.pkg.uzcore.external.g deviceInfo;
    /**
     * This is set only when a finds an IMEI. Ids that come from preferences or a new derivation
     * are not cached here, so those paths read preferences again on each call.
     */
    private static String deviceId;

    private static String getSerial(){
        String serial = null;
        try{
            // Build.SERIAL is read by reflection, so any failure, including a missing field,
            // leaves the result null.
            serial = Build.class.getField("SERIAL").get(null).toString();
        }catch(Exception ignored){}
        return serial;
    }

    public static String a(Context context) {
        // 1. 已有内存缓存，直接返回
        if (!com.deepe.a.e.d.a((CharSequence)deviceId)) {
            return deviceId;
        }
        // 2. 尝试重新读取 IMEI（API 26+ 改为 getImei()，低版本用 getDeviceId()）
        String imei = getImei(context);
        if (!com.deepe.a.e.d.a((CharSequence)imei)) {
            deviceId = imei;
            return imei;
        }
        // 3. 从 SharedPreferences 读取上次保存的 ID
        String storedId = getStoredDeviceId(context);
        // 4. 若存储的 ID 无效或不存在，重新解析并保存
        if (!isValidId(storedId)) {
            // A stored id that fails isValidId is replaced, so a saved value containing unknown is
            // overwritten with a freshly derived one.
            String newId = newDeviceId(context);
            storeDeviceId(context, newId);
            return newId;
        }
        return storedId;
    }

    private static void storeDeviceId(Context context, String id) {
        if (!com.deepe.a.e.d.a((CharSequence)id)) {
            SharedPreferences prefs = context.getSharedPreferences("UzAppStorage", com.uzmap.pkg.uzcore.external.n.b_3);
            // commit writes synchronously, so the id is persisted before a returns.
            prefs.edit().putString("device_id", id).commit();
        }
    }

    private static boolean isValidId(String id) {
        if (com.deepe.a.e.d.a((CharSequence)id)){
            return false;
        }
        // 包含 "unknown" 视为无效
        if (id.toLowerCase().contains("unknown")) return false;
        // 非法 MAC
        if ("02:00:00:00:00:00".equals(id)) return false;
        // 非法 Android ID
        if ("9774d56d682e549c".equals(id)) return false;
        // 连续相同字符（如 00:00:00 或 aaaa）视为无效
        String cleaned = id.replace(":", "");
        // Example: aa:aa:aa becomes aaaaaa, where every character equals the first, so the id is
        // rejected. By contrast, 0a:1b becomes 0a1b and passes.
        int len = cleaned.length();
        char first = cleaned.charAt(0);
        boolean uniform = true;
        for (int i = 1; i < len; i++) {
            if (cleaned.charAt(i) != first) {
                uniform = false;
                break;
            }
        }
        return !uniform;
    }

    public static String b(Context context) {
        if (!com.uzmap.pkg.a.f.d.a(context)) {
            return null;
        }
        String phoneNumber = null;
        try {
            TelephonyManager tm = com.deepe.a.a.d.h(context);
            // Any exception from obtaining the manager or reading the line number leaves
            // phoneNumber null.
            phoneNumber = tm.getLine1Number();
        }catch(Exception ignored){}
        return phoneNumber;
    }

    public static final JSONObject c(Context context) {
        if(deviceInfo != null){
            // A cached object short-circuits here, so the readers below run at most once per
            // process once the cache is set.
            return deviceInfo.a();
        }
        com.uzmap.pkg.uzcore.external.g info = new com.uzmap.pkg.uzcore.external.g();
        String s;

        s = getImei(context);
        // The keys are i for IMEI, m for MAC, ai for Android ID, p for phone number and ip for the
        // IPv4 address. A value that fails the test is stored as an empty string.
        info.a("i", !com.deepe.a.e.d.a((CharSequence)s) ? s : "");

        s  = getMac(context);
        info.a("m", !com.deepe.a.e.d.a((CharSequence)s) ? s : "");

        s = getAndroidId(context);
        info.a("ai", !com.deepe.a.e.d.a((CharSequence)s) ? s : "");

        s = b(context);
        if (!com.deepe.a.e.d.a((CharSequence)s)) {
            // Before being stored under p, the phone number passes through com.deepe.a.e.d.b.
            s = com.deepe.a.e.d.b(s);
        } else {
            s = "";
        }
        info.a("p", s);

        s = getIpAddress(context);
        info.a("ip", !com.deepe.a.e.d.a((CharSequence)s) ? s : "");
        deviceInfo = info;
        return deviceInfo.a();
    }

    /**
     * Tries IMEI, Android ID, serial and MAC in turn, taking the first that passes isValidId;
     * otherwise uses the file-based instance id.
     */
    private static String newDeviceId(Context context) {
        String imei = getImei(context);
        if (isValidId(imei)) {
            return imei;
        }
        String androidId = getAndroidId(context);
        if (isValidId(androidId)) {
            return androidId;
        }
        String serial = getSerial();
        if (isValidId(serial))
            return serial;

        String mac = getMac(context);
        if (isValidId(mac)) {
            return mac;
        }
        // This is reached only when all four hardware ids fail isValidId. The file-based id may
        // itself be null if its file cannot be written or read.
        return getInstanceId(context);
    }

    private static String getAndroidId(Context context) {

        if (!com.uzmap.pkg.a.f.d.a(context)) {
            return null;
        }
        String androidId = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            androidId = Settings.Secure.getString(resolver, android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // ignore
        }
        return androidId;

    }

    private static String getImei(Context context) {
        if (!com.uzmap.pkg.a.f.d.a(context)) {
            return null;
        }
        String imeiOrMeid = null;
        // 高版本优先调用 getImei()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                TelephonyManager tm = com.deepe.a.a.d.h(context);
                imeiOrMeid = tm.getImei();
            } catch (Exception ignored) {
            }
        }
        // 若上一步为空，或版本 < O，则调用 getDeviceId()
        if (imeiOrMeid == null) {
            try {
                TelephonyManager tm = com.deepe.a.a.d.h(context);
                imeiOrMeid = tm.getDeviceId();
            } catch (Exception ignored) {
            }
        }
        return imeiOrMeid;
    }


    private static String getMac(Context context) {
        if (!com.uzmap.pkg.a.f.d.a(context)) {
            return null;
        }
        String mac = null;
        // API < 23 可以直接用 WifiManager 获取 MAC
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                WifiManager wm = com.deepe.a.a.d.k(context);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                mac = wifiInfo.getMacAddress();
            } catch (Exception e) {

            }
        } else {
           return getWlanMac(context);
        }
        // 如果仍然为 null，或者返回了系统隐藏的 MAC
        if (com.deepe.a.e.d.a((CharSequence)mac) || com.deepe.a.e.d.a(mac, "02:00:00:00:00:00")) {
            return getWlanMac(context);
        }
        return mac;
    }

    private static String getInstanceId(Context context) {
        return a.a(context);
    }

    private static String getWlanMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null || address.length == 0) {
                return null;
            }
            StringBuilder mac = new StringBuilder();
            for (byte b : address) {
                if (mac.length() > 0) {
                    mac.append(':');
                }
                // Masking with 0xFF gives a value from 0 to 255, so each byte prints as two
                // lowercase hex digits. For example, bytes 0x0A and 0xFF give 0a:ff.
                mac.append(String.format("%02x", b & 0xFF));
            }
            return mac.toString();
        } catch (Exception ignored) {
        }
        return null;
    }


    private static String getIpAddress(Context context) {
        if (!com.uzmap.pkg.a.f.d.a(context)) {
            return null;
        }
        try {
            // Interfaces are walked in the order the system lists them, skipping down and loopback
            // ones. The first IPv4 address found is returned, so interfaces with only IPv6
            // addresses are passed over.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String getStoredDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("UzAppStorage", com.uzmap.pkg.uzcore.external.n.b_3);
        // This uses the same file and key as storeDeviceId, so it returns what that method last
        // committed, or null.
        return prefs.getString("device_id", null);
    }

    public static class a {
        private static String instanceId = null;
        /**
         * The method is synchronized so concurrent first calls create and read the file once. On
         * any failure instanceId stays null, and the next call tries again.
         */
        public static synchronized String a(Context context) {
            if (instanceId == null) {
                // The file sits in the app's private files directory, so it survives restarts but
                // not clearing the app data.
                File id = new File(context.getFilesDir(), "APICLOUD_INSTANCE_ID");
                try {
                    if (!id.exists()) {
                        writeNewId(id);
                    }
                    instanceId = readId(id);
                } catch (Exception ignored) {
                }
            }
            return instanceId;
        }

        private static String readId(File idFile) throws IOException {
            RandomAccessFile f = new RandomAccessFile(idFile, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            // The whole file content becomes the id, decoded with the platform default charset.
            return new String(bytes);
        }

        private static void writeNewId(File id) throws IOException {
            try (FileOutputStream fos = new FileOutputStream(id)) {
                // A random UUID without dashes is 32 hex characters, written as bytes in the
                // default charset.
                fos.write(UUID.randomUUID().toString().replaceAll("-", "").getBytes());
            } catch (IOException e) {
                // A failed write leaves no empty id file behind; the next call writes a new one.
                id.delete();
                throw e;
            }
        }

    }

}
