// Stand-in for the push SDK's Meizu channel: it logs the ids it was given, which shows that the
// channel was registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
        // Only logs, unlike the SDK, which registers the Meizu push channel.
        Log.i("MeizuRegister", "register Meizu appId=" + appId + " appKey=" + appKey);
    }
}
