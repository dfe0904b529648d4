// Stand-in for the push SDK's GCM/FCM channel: it logs the ids it was given, which shows that the
// channel was registered.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class GcmRegister {

    public static void register(Context context, String sendId, String applicationId) {
        // Only logs, unlike the SDK, which registers the GCM/FCM push channel.
        Log.i("GcmRegister", "register GCM/FCM sendId=" + sendId + " applicationId=" + applicationId);
    }
}
