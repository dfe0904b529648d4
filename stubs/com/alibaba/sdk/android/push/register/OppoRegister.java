// Stand-in for the push SDK's OPPO channel: it logs the ids it was given, which shows that the
// channel was registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
        // Only logs, unlike the SDK, which registers the OPPO push channel.
        Log.i("OppoRegister", "register OPPO appKey=" + appKey + " appSecret=" + appSecret);
    }
}
