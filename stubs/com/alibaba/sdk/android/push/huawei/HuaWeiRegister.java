// Stand-in for the push SDK's Huawei channel: it logs the ids it was given, which shows that the
// channel was registered.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Application application) {
        // Only logs, unlike the SDK, which registers the Huawei push channel.
        Log.i("HuaWeiRegister", "register Huawei");
    }
}
