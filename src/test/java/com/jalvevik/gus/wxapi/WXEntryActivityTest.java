/*
 * Robolectric tests of the WeChat callback activity. fromWeChat builds the intent the SDK would
 * deliver: the command type, the serialized request or response bundle, and the signing extras.
 * The activity is only created with it and must finish right away. Responses are expected to come
 * out as a broadcast scoped to the app's package, whose extras copy the response fields. Requests
 * are expected to start EntranceActivity and, when UzWx.miniToApp is set, also to pass the
 * message's extension info to that page callback.
 */
package com.jalvevik.gus.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** The intent WeChat opens the entry activity with: the command and its bundle, signed. */
    public static Intent fromWeChat(int command, Bundle bundle) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, WXEntryActivity.class);
        intent.putExtras(bundle);
        // Content, version and package are each used twice: once as extras and once as the inputs
        // of the checksum below.
        String content = "weixin://sendresp?appid=test";
        int sdkVersion = 0x27000D00;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_wxapi_command_type", command);
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // The SDK helper gets the same content, version and package strings that the extras above
        // carry.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    /** WeChat sends the response (or the request that carries it); the app gets its broadcast. */
    private static Intent respond(int command, Bundle bundle, int type, int errCode, String errStr) {
        Application app = RuntimeEnvironment.getApplication();
        // Only create() runs; the activity is expected to handle the intent there and finish
        // without ever being resumed.
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(command, bundle)).create();
        assertTrue(controller.get().isFinishing());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Takes the newest broadcast, because broadcasts from earlier steps in the same test stay
        // in the shadow's list.
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(app.getPackageName() + ".weixinshare", broadcast.getAction());
        assertEquals(app.getPackageName(), broadcast.getPackage());
        // With a default of 99, a missing errCode extra can only pass if 99 was expected; type
        // likewise defaults to 0.
        assertEquals(errCode, broadcast.getIntExtra("errCode", 99));
        assertEquals(type, broadcast.getIntExtra("type", 0));
        assertEquals(errStr, broadcast.getStringExtra("msg"));
        return broadcast;
    }

    private static Bundle toBundle(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return bundle;
    }

    @Test
    public void responsesAreBroadcastToTheAppWithTheirOwnFields() {
        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "auth-code-1";
        login.errStr = "ok";
        // Command 1 carries a login response; errCode is left at its default, which the broadcast
        // is expected to report as 0, and the code comes through as an extra.
        assertEquals("auth-code-1", respond(1, toBundle(login), 1, 0, "ok").getStringExtra("code"));

        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "{\"from\":\"mini\"}";
        mini.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        mini.errStr = "cancel";
        // Command 19 carries a mini-program response; the user-cancel code, errStr and extMsg pass
        // through unchanged.
        Intent sent = respond(19, toBundle(mini), 19, BaseResp.ErrCode.ERR_USER_CANCEL, "cancel");
        assertEquals("{\"from\":\"mini\"}", sent.getStringExtra("extMsg"));

        // WeChat hands a subscribe-message result in as a message whose ext carries its fields
        ShowMessageFromWX.Req subscribe = new ShowMessageFromWX.Req();
        subscribe.message = new WXMediaMessage();
        subscribe.message.messageExt = "weixin://?wx_internal_resptype=subscribemessage&ret=0"
                + "&openid=open-1&template_id=tpl&scene=1000&action=confirm&reserved=r";
        Bundle bundle = new Bundle();
        subscribe.toBundle(bundle);
        // Sent as command 4, yet the broadcast is expected to have type 18 and no msg, and its
        // fields come from the query parameters of messageExt, with scene parsed as an int.
        sent = respond(4, bundle, 18, 0, null);
        assertEquals("tpl", sent.getStringExtra("templateId"));
        assertEquals("confirm", sent.getStringExtra("action"));
        assertEquals("open-1", sent.getStringExtra("openId"));
        assertEquals("r", sent.getStringExtra("reserved"));
        assertEquals(1000, sent.getIntExtra("scene", 0));
    }

    @Test
    public void requestsStartTheEntranceActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> page = new ArrayList<>();
        // miniToApp is static and shared, so it is set before the activity runs and reset to null
        // afterwards.
        UzWx.miniToApp = new UZModuleContext(new UZWebView(app), new JSONObject(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                page.add(value);
            }
        });
        WXAppExtendObject extend = new WXAppExtendObject();
        extend.extInfo = "id=42";
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage(extend);
        Bundle bundle = new Bundle();
        show.toBundle(bundle);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(4, bundle)).create().get();
        // The page callback receives a JSON string whose app_params is the message's extInfo.
        assertEquals("id=42", new JSONObject(page.get(0)).getString("app_params"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        // The same JSON goes to EntranceActivity under wx_arguments.
        assertEquals("id=42", new JSONObject(started.getStringExtra("wx_arguments")).getString("app_params"));
        assertTrue(activity.isFinishing());
        UzWx.miniToApp = null;

        GetMessageFromWX.Req get = new GetMessageFromWX.Req();
        get.username = "someone";
        bundle = new Bundle();
        get.toBundle(bundle);
        // Command 3 with no page callback set: the entrance activity still starts, with the
        // command type forwarded and no wx_arguments.
        activity = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(3, bundle)).create().get();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("_wxapi_command_type", 0));
        assertNull(started.getStringExtra("wx_arguments"));
        assertTrue(activity.isFinishing());
    }
}
