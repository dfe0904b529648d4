/*
 * Robolectric tests of the static methods e.a, e.b and e.c called with the application context. e
 * holds static fields named deviceId and deviceInfo, so the @Before method nulls them by
 * reflection, and a test calls it again partway through when it needs a fresh read. Stored ids are
 * written straight into the UzAppStorage preferences under device_id, and the phone-state
 * permission, IMEI, line number and Android ID are set through Robolectric shadows.
 */
package com.uzmap.pkg.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {
    private Application app;

    @Before
    public void forgetCachedValues() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulls both static fields so no value carries over from an earlier test or call.
        for (String name : new String[]{"deviceId", "deviceInfo"}) {
            Field field = e.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private void store(String id) {
        // commit writes synchronously, so the value is in place before the next call; putString
        // with null removes the key.
        app.getSharedPreferences("UzAppStorage", Context.MODE_PRIVATE).edit().putString("device_id", id).commit();
    }

    private TelephonyManager phone() {
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void deviceIdIsTheImeiElseTheStoredIdElseANewStoredOne() {
        store("c0ffee-stored-1");
        // With no phone-state permission granted, the stored id is expected back.
        assertEquals("c0ffee-stored-1", e.a(app));

        store(null);
        String fresh = e.a(app);
        // With the key removed, the result must be 32 lowercase hex digits, saved under device_id
        // and returned again by the next call.
        assertTrue(fresh, fresh.matches("[0-9a-f]{32}"));
        assertEquals(fresh, app.getSharedPreferences("UzAppStorage", Context.MODE_PRIVATE).getString("device_id", null));
        assertEquals(fresh, e.a(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(phone()).setImei("356938035643809");
        // Once the permission is granted and an IMEI is set, the IMEI is expected; a later IMEI
        // change is not picked up while the static fields are not reset.
        assertEquals("356938035643809", e.a(app));
        shadowOf(phone()).setImei("490154203237518");
        assertEquals("356938035643809", e.a(app));
    }

    @Test
    public void invalidStoredIdsAreNeverReturned() {
        // Each of these stored strings must be replaced by a fresh id of 32 hex digits.
        for (String invalid : new String[]{"unknown", "02:00:00:00:00:00", "9774d56d682e549c", "00:00:00:00:00:00", "aaaa"}) {
            store(invalid);
            String id = e.a(app);
            assertNotEquals(invalid, id);
            assertTrue(id, id.matches("[0-9a-f]{32}"));
        }
    }

    @Test
    public void deviceInfoReadsEachFieldBehindTheGate() throws Exception {
        shadowOf(phone()).setImei("356938035643809");
        shadowOf(phone()).setLine1Number("+8613800000000");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a7d1e9b0c3f2a11");
        // Without the permission, each listed key is present as an empty string, and e.b is
        // expected to give null.
        JSONObject closed = e.c(app);
        for (String key : new String[]{"i", "m", "ai", "p", "ip"}) {
            assertEquals(key, "", closed.getString(key));
        }
        assertNull(e.b(app));

        // Clears the static fields so the next read is not served from the earlier result.
        forgetCachedValues();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        JSONObject info = e.c(app);
        assertEquals("356938035643809", info.getString("i"));
        assertEquals("5a7d1e9b0c3f2a11", info.getString("ai"));
        // "p" must equal that helper's result on the line number, and the number's digits must not
        // appear in it.
        assertEquals(com.deepe.a.e.d.b("+8613800000000"), info.getString("p"));
        assertFalse(info.getString("p").contains("13800000000"));
        // Both patterns end in an empty alternative, so an empty ip or m also passes.
        assertTrue(info.getString("ip"), info.getString("ip").matches("(\\d{1,3}\\.){3}\\d{1,3}|"));
        assertTrue(info.getString("m"), info.getString("m").matches("([0-9a-f]{2}:){5}[0-9a-f]{2}|"));
    }
}
