// Stand-in for the push SDK's push channel, a plain stand-in for the push cloud: registration
// succeeds, with a device id made from the app key and the package, only when init was given an
// app key and secret. The answer arrives later on the main thread, as the cloud's would.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CloudPushService {
    public static final String ERROR_NO_APP_KEY = "10002";

    private final String mAppKey;
    private final String mAppSecret;

    public CloudPushService(String appKey, String appSecret) {
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    public void register(Context context, final CommonCallback callback) {
        final String packageName = context.getPackageName();
        // Always answers locally, unlike the SDK, which registers the device with the push cloud.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
                    callback.onFailed(ERROR_NO_APP_KEY, "appKey or appSecret is not set");
                } else {
                    String key = mAppKey + ":" + packageName;
                    callback.onSuccess(UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
                }
            }
        });
    }

    /**
     * The service that messages and notifications are handed to. No cloud delivers here: the
     * host starts that service with each message itself.
     */
    public void setPushIntentService(Class<? extends AliyunMessageIntentService> service) {
    }
}
