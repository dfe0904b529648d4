// Stand-in for the push SDK's Xiaomi channel: it logs the ids it was given, which shows that the
// channel was registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {

    public static void register(Context context, String appId, String appKey, boolean debug) {
        // Only logs, unlike the SDK, which registers the Xiaomi push channel.
        Log.i("MiPushRegister", "register Xiaomi appId=" + appId + " appKey=" + appKey);
    }
}
