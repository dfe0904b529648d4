/*
 * Receives callbacks from the WeChat Open SDK and turns them into app actions. onCreate and
 * onNewIntent pass the launching intent to IWXAPI.handleIntent, which calls back into onReq for
 * requests that come from WeChat or onResp for results of calls the app made. A get-message
 * request is forwarded to EntranceActivity, and any other request delivers mini program
 * parameters. A response becomes a broadcast limited to this package. Every path closes the screen
 * except a null request.
 */
package com.jalvevik.gus.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;
import com.uzmap.pkg.uzmodules.uzWx.utils.Util;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Alex", "=========onCreate============");
        // The api object is created only here and reused by onNewIntent, so onNewIntent relies on
        // onCreate having run first for this instance.
        api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("Alex", "=========onNewIntent============");
        // setIntent keeps getIntent() pointing at the newest intent, which is the one goToGetMsg
        // copies extras from.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("Alex", "=========onReq============");
        try {
            // Get-message requests go to EntranceActivity with the original extras; every other
            // non-null request is treated as a mini program opening the app.
            if (req != null && req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
                goToGetMsg();
                return;
            } else if (req != null) {
                Log.e("Alex", "=========req is not null ============");
                //小程序打开app
                ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
                if (showReq != null) {
                    Log.e("Alex", "=========showReq is not null ============");
                    // The mediaObject must be a WXAppExtendObject, and its extInfo string becomes
                    // the value of app_params. Any other media type throws ClassCastException,
                    // which the catch below turns into finish().
                    String appParams = ((WXAppExtendObject) showReq.message.mediaObject).extInfo;
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("app_params", appParams);
                    // When no callback is stored in UzWx.miniToApp, the parameters still reach the
                    // app through the EntranceActivity extra started next.
                    if(UzWx.miniToApp != null){
                        UzWx.miniToApp.success(jsonObject, false);
                    }
                    startMyActivity(jsonObject);
                    finish();
                }
            }
        } catch (Exception e) {
            // A request of another kind fails the cast; the screen still closes.
            finish();
        }
    }

    private void goToGetMsg() {
        Intent intent = new Intent(this, EntranceActivity.class);
        // With SINGLE_TOP, an EntranceActivity already at the top of the task receives this intent
        // through onNewIntent instead of a second copy being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every extra of the intent WeChat delivered is copied, so EntranceActivity receives the
        // original message data unchanged.
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    private void startMyActivity(final JSONObject jsonObject) {
        Intent intent = new Intent(this, EntranceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The JSON travels as a string under wx_arguments. The caller finishes this activity after
        // this returns.
        intent.putExtra("wx_arguments", jsonObject.toString());
        startActivity(intent);
    }


    @Override
    public void onResp(BaseResp resp) {
        Log.e("Alex", "=========onResp============");
        // The broadcast always carries errCode, type and msg. The branches below add fields only
        // for login, mini program launch and subscribe message responses, so other types send just
        // these three.
        Intent intent = new Intent();
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("type", resp.getType());
        intent.putExtra("msg", resp.errStr);
        // Each cast matches the type checked before it.
        if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp response = (SendAuth.Resp) resp;
            intent.putExtra("code", response.code);
        }
        else if(resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp response = (WXLaunchMiniProgram.Resp) resp;
            intent.putExtra("extMsg", response.extMsg);
        }
        else if(resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            //订阅消息
            SubscribeMessage.Resp response = (SubscribeMessage.Resp) resp;
            intent.putExtra("templateId", response.templateID);
            intent.putExtra("action", response.action);
            intent.putExtra("openId", response.openId);
            intent.putExtra("reserved", response.reserved);
            intent.putExtra("scene", response.scene);
        }
        // The action is the package name plus .weixinshare, and setPackage restricts delivery to
        // receivers inside this same app.
        intent.setAction(getPackageName() +".weixinshare");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        // The switch only logs. Receivers learn the outcome from errCode in the broadcast sent
        // above.
        switch(resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG, "发送被拒绝"); break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG, "发送取消"); break;
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG, "发送成功"); break;
            default: Log.v(TAG, "发送返回"); break;
        }
        finish();
    }
}
