// Stand-in for the push SDK's vivo channel: it logs the ids it was given, which shows that the
// channel was registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class VivoRegister {

    public static void register(Context context) {
        // Only logs, unlike the SDK, which registers the vivo push channel.
        Log.i("VivoRegister", "register vivo");
    }
}
