/*
 * Sets up push for the app: on Android 8.0 and later it builds a notification channel from the
 * module's feature values, then starts the push SDK, registers the device and, in the main process
 * only, adds the optional vendor channels. The one shared instance keeps the SDK's registration
 * result from commonCallback, so isRegister can replay it to a listener set afterwards, or the
 * callback forwards it to a listener set beforehand.
 */
package com.dorrobex.alipush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.common.util.AppInfoUtil;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;

public class AliPushRegister {
    private static AliPushRegister instance;

    private AliPushRegister(){
    }
    /**
     * Lazily creates the shared instance on first call; every later call returns that same object,
     * so the stored registration result is shared by all callers.
     */
    public static AliPushRegister getInstance(){
        if(instance==null)
            instance=new AliPushRegister();
        return  instance;
    }

    //创建通知渠道
    public void createNotificationChannel(Context context,String modulename,AppInfo appInfo){
        // Notification channels exist only from API 26 (Android 8.0), so on older versions this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId=appInfo.getFeatureValue(modulename,"channelId");
            String channelName=appInfo.getFeatureValue(modulename,"channelName");
            String channelDes=appInfo.getFeatureValue(modulename,"channelDes");
            String enableLights=appInfo.getFeatureValue(modulename,"enableLights");
            String enableVibration=appInfo.getFeatureValue(modulename,"enableVibration");
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing channel id falls back to "1" and a missing name to the app name, so a
            // channel is still created with no configuration.
            if(TextUtils.isEmpty(channelId)) {channelId="1";}
            if(TextUtils.isEmpty(channelName)){ channelName= UZCoreUtil.getAppName();}
            //Channel ID 可以随便定义，只要在同一个APP内是唯一的就可以。
            NotificationChannel mChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH);
            if(!TextUtils.isEmpty(channelDes)){mChannel.setDescription(channelDes);}
            // Lights are touched only when a value is configured; any value other than exactly
            // "true" turns them off, and the red light colour is set in both cases.
            if(!TextUtils.isEmpty(enableLights)){
                if("true".equals(enableLights)){
                    mChannel.enableLights(true);
                }else{
                    mChannel.enableLights(false);
                }
                //设置默认灯光颜色
                mChannel.setLightColor(Color.RED);
            }
            if(!TextUtils.isEmpty(enableVibration)){
                if("true".equals(enableVibration)){
                    mChannel.enableVibration(true);
                }else {
                    mChannel.enableVibration(false);
                }
            }
            // A custom sound is used only when the raw resource alicloud_notification_sound
            // resolves to a nonzero id; otherwise the channel keeps the system default sound.
            if(UZResourcesIDFinder.getResRawID("alicloud_notification_sound") != 0) {
                mChannel.setSound(Uri.parse("android.resource://" +
                                context.getPackageName() + "/"
                                + UZResourcesIDFinder.getResRawID("alicloud_notification_sound")),
                        Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            // The channel is registered last, after all settings, because changes made to the
            // object afterwards would not reach the system.
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }
    //初始化云推送通道
    public void initCloudChannel(Context applicationContext,String modulename,AppInfo appInfo) {

        String AppKey_Android= appInfo.getFeatureValue(modulename,"AppKey_Android");
        String AppSecret_Android=appInfo.getFeatureValue(modulename,"AppSecret_Android");
        // Only when both the key and the secret are empty is the SDK started from the context
        // alone; if either is given, the builder path runs and passes both values, even if one is
        // empty.
        if(TextUtils.isEmpty(AppKey_Android) && TextUtils.isEmpty(AppSecret_Android)){
            PushServiceFactory.init(applicationContext);
        }else {
            PushInitConfig.Builder builder = new PushInitConfig.Builder();
            builder.application((Application) applicationContext.getApplicationContext());
            builder.appKey(AppKey_Android);
            builder.appSecret(AppSecret_Android);
            PushServiceFactory.init(builder.build());
        }

        //实例化推送通道
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        //通道注册
        pushService.register(applicationContext,commonCallback);
        // Incoming push messages are delivered to MyMessageIntentService.
        pushService.setPushIntentService(MyMessageIntentService.class);
        //添加第三方平台推送

        if (AppInfoUtil.isMainProcess(applicationContext)) {

            //注册小米推送，参数1为上下文，参数2为小米AppID，参数3为小米AppKey。
            String XmAppID= appInfo.getFeatureValue(modulename,"XmAppID");
            String XmAppKey= appInfo.getFeatureValue(modulename,"XmAppKey");
            if(!TextUtils.isEmpty(XmAppID)&& !TextUtils.isEmpty(XmAppKey)){
                MiPushRegister.register(applicationContext, XmAppID,XmAppKey, false); // 初始化小米辅助推送
            }
            //参数为Application级别的上下文，初始化调用
            HuaWeiRegister.register((Application) applicationContext.getApplicationContext());
            //初始化GCM辅助推送
            String sendId=appInfo.getFeatureValue(modulename,"sendId");
            String applicationId=appInfo.getFeatureValue(modulename,"applicationId");
            if(!TextUtils.isEmpty(sendId)&& !TextUtils.isEmpty(applicationId)){
                GcmRegister.register(applicationContext, sendId, applicationId);
            }

            //初始化FCM辅助推送
            String fcmSendId=appInfo.getFeatureValue(modulename,"fcmSendId");
            String fcmAppId=appInfo.getFeatureValue(modulename,"fcmAppId");
            if(!TextUtils.isEmpty(fcmSendId)&& !TextUtils.isEmpty(fcmAppId)){
                GcmRegister.register(applicationContext, fcmSendId, fcmAppId);
            }

            //初始化OPPO辅助推送，注册OPPO辅助推送通道，该功能为可选功能
            String OppoAppKey=appInfo.getFeatureValue(modulename,"OppoAppKey");
            String OppoAppSecret=appInfo.getFeatureValue(modulename,"OppoAppSecret");
            if(!TextUtils.isEmpty(OppoAppKey)&& !TextUtils.isEmpty(OppoAppSecret)){
                OppoRegister.register(applicationContext, OppoAppKey, OppoAppSecret);
            }

            //初始化魅族辅助推送，注册魅族辅助推送通道，该功能为可选功能
            String MeizuAppId=appInfo.getFeatureValue(modulename,"MeizuAppId");
            String MeizuAppKey=appInfo.getFeatureValue(modulename,"MeizuAppKey");
            if(!TextUtils.isEmpty(MeizuAppId)&& !TextUtils.isEmpty(MeizuAppKey)){
                MeizuRegister.register(applicationContext, MeizuAppId, MeizuAppKey);
            }

            //注册vivo推送
            VivoRegister.register(applicationContext);
        }
    }

    /**
     * Listener set through isRegister; it stays null until isRegister is called.
     */
    private CommonCallback myCommonCallback;
    /**
     * Last registration result; null means the SDK has not replied yet.
     */
    private RegisterCallback registerBean= null;
    /**
     * Passed to pushService.register; it records each outcome in registerBean and forwards it to
     * myCommonCallback if one is already set.
     */
    private CommonCallback commonCallback = new CommonCallback() {
        @Override
        public void onSuccess(String s) {
            // Every reply replaces the stored result, so a later failure overwrites an earlier
            // success and the reverse.
            registerBean= new RegisterCallback();
            registerBean.setStatus(true);
            if(myCommonCallback!=null){
                myCommonCallback.onSuccess(s);
            }
            Log.d("XhPushDelegate", "init cloudchannel success");
        }

        @Override
        public void onFailed(String errorCode, String errorMessage) {
            registerBean= new RegisterCallback();
            registerBean.setStatus(false);
            registerBean.setErrorCode(errorCode);
            registerBean.setErrorMessage(errorMessage);
            if(myCommonCallback!=null){
                myCommonCallback.onFailed(registerBean.getErrorCode(),registerBean.getErrorMessage());
            }
            Log.d("XhPushDelegate", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
        }
    };

    /**
     * Stores the listener, then replays the stored result at once if one exists (success with an
     * empty string); if registration is still pending, commonCallback forwards the result when it
     * arrives. Each call replaces the previous listener.
     */
    public void isRegister(CommonCallback commonCallback){
        myCommonCallback=commonCallback;
        if(registerBean!=null){
            if(registerBean.isStatus()){
                myCommonCallback.onSuccess("");
            }else{
                myCommonCallback.onFailed(registerBean.getErrorCode(),registerBean.getErrorMessage());
            }
        }
    }
}
