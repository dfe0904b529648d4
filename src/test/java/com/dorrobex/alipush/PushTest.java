/*
 * Checks the push delegate and its helpers as one app process would see them. It covers the
 * notification channel built from the app's aliPush settings, a registration result that reaches
 * isRegister whether it is asked before or after the result exists, which vendor channels register
 * and in which process, and that delivered messages end up as database rows. newProcess clears the
 * two singletons before each test and again within a test, so a second createApp behaves like a
 * fresh start. Vendor registration is observed only through the log entries under each vendor's
 * tag.
 */
package com.dorrobex.alipush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private final List<String> results = new ArrayList<>();
    /**
     * Records each result as "success" or as the error code and message.
     */
    private final CommonCallback page = new CommonCallback() {
        @Override
        public void onSuccess(String response) {
            results.add("success");
        }

        @Override
        public void onFailed(String errorCode, String errorMessage) {
            results.add(errorCode + " " + errorMessage);
        }
    };

    /** Each test is a freshly started app process. */
    @Before
    public void newProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singleton fields are cleared through reflection, because neither class offers a way
        // to reset them.
        forget(AliPushRegister.class, "instance");
        forget(DatabaseHelper.class, "helper");
    }

    private static void forget(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    private void createApp(String aliPush) throws Exception {
        // Wraps the given settings under the aliPush key of the app info.
        new XhPushDelegate().onApplicationCreate(app, new AppInfo(new JSONObject("{\"aliPush\":" + aliPush + "}")));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationChannelTakesTheAppsSettingsOrItsDefaults() throws Exception {
        createApp("{\"channelId\":\"news\",\"channelName\":\"News\",\"channelDes\":\"Daily news\","
                + "\"enableLights\":\"true\",\"enableVibration\":\"false\"}");
        NotificationChannel channel = notifications().getNotificationChannel("news");
        assertEquals("News", channel.getName().toString());
        assertEquals("Daily news", channel.getDescription());
        assertTrue(channel.shouldShowLights());
        assertFalse(channel.shouldVibrate());
        // The importance is high even though the settings do not name one.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        createApp("{}");
        // With no settings, the channel gets id "1" and is named after the app's label.
        channel = notifications().getNotificationChannel("1");
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString(), channel.getName().toString());
    }

    @Test
    public void registrationResultReachesTheCallbackBeforeOrAfterItArrives() throws Exception {
        createApp("{\"AppKey_Android\":\"333444\",\"AppSecret_Android\":\"s3cr3t\"}");
        // Runs the posted registration, so the result exists before isRegister is called and is
        // answered at once.
        shadowOf(Looper.getMainLooper()).idle();
        AliPushRegister.getInstance().isRegister(page);
        assertEquals("[success]", results.toString());

        newProcess();
        results.clear();
        createApp("{}");
        AliPushRegister.getInstance().isRegister(page);
        // Nothing is answered before the looper runs; the callback is kept and answered once the
        // result arrives.
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        // The failure carries ERROR_NO_APP_KEY, because no key was given.
        assertTrue(results.get(0), results.get(0).startsWith(CloudPushService.ERROR_NO_APP_KEY + " "));
    }

    @Test
    public void vendorChannelsRegisterOnlyWithBothIdsAndInTheMainProcess() throws Exception {
        createApp("{\"XmAppID\":\"2882\",\"XmAppKey\":\"5551\",\"sendId\":\"77\",\"fcmSendId\":\"88\",\"fcmAppId\":\"1:88:android\","
                + "\"OppoAppKey\":\"ok\",\"OppoAppSecret\":\"os\",\"MeizuAppId\":\"123\"}");
        // Each vendor that registers logs exactly once under its own tag.
        assertEquals(1, ShadowLog.getLogsForTag("MiPushRegister").size());
        assertEquals(1, ShadowLog.getLogsForTag("GcmRegister").size());
        // When both sendId and fcmSendId are given, the fcm id is the one used.
        assertTrue(ShadowLog.getLogsForTag("GcmRegister").get(0).msg.contains("sendId=88"));
        assertEquals(1, ShadowLog.getLogsForTag("OppoRegister").size());
        // This vendor is given only an app id and no key, so it does not register.
        assertTrue(ShadowLog.getLogsForTag("MeizuRegister").isEmpty());
        // These two vendors register even though the settings give them no ids.
        assertEquals(1, ShadowLog.getLogsForTag("HuaWeiRegister").size());
        assertEquals(1, ShadowLog.getLogsForTag("VivoRegister").size());

        ShadowLog.clear();
        newProcess();
        // A process name with a suffix makes this a side process, not the main one.
        ShadowApplication.setProcessName(app.getPackageName() + ":channel");
        createApp("{\"channelId\":\"side\",\"XmAppID\":\"2882\",\"XmAppKey\":\"5551\"}");
        assertTrue(ShadowLog.getLogsForTag("MiPushRegister").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("HuaWeiRegister").isEmpty());
        // No channel is created in a side process, although the settings name one.
        assertNull(notifications().getNotificationChannel("side"));
        // The database helper is still made in a side process, so a message service running there
        // can save rows.
        assertNotNull(DatabaseHelper.getHelper());
    }

    @Test
    public void deliveredMessagesAndNotificationsAreKept() throws Exception {
        createApp("{}");
        Intent message = new Intent(AliyunMessageIntentService.ACTION_MESSAGE)
                .putExtra(AliyunMessageIntentService.EXTRA_TITLE, "Hello")
                .putExtra(AliyunMessageIntentService.EXTRA_CONTENT, "first message");
        Intent notification = new Intent(AliyunMessageIntentService.ACTION_NOTIFICATION)
                .putExtra(AliyunMessageIntentService.EXTRA_TITLE, "Sale")
                .putExtra(AliyunMessageIntentService.EXTRA_CONTENT, "50% off");
        // startCommand hands each intent to the service; the rows are read by polling below rather
        // than straight away.
        Robolectric.buildService(MyMessageIntentService.class, message).create().startCommand(0, 1);
        Robolectric.buildService(MyMessageIntentService.class, notification).create().startCommand(0, 1);

        List<String> kept = new ArrayList<>();
        // Polls every 50 ms, up to 100 times (about 5 seconds), until both rows are present.
        for (int i = 0; i < 100 && kept.size() < 2; i++) {
            Thread.sleep(50);
            kept.clear();
            try (Cursor rows = DatabaseHelper.getHelper().getReadableDatabase().rawQuery(
                    "SELECT kind, title, content FROM " + DatabaseHelper.TABLE_PUSH + " ORDER BY kind", null)) {
                while (rows.moveToNext()) {
                    kept.add(rows.getString(0) + "|" + rows.getString(1) + "|" + rows.getString(2));
                }
            }
        }
        assertEquals("[message|Hello|first message, notification|Sale|50% off]", kept.toString());
    }
}
