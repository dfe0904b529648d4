// Stand-in for the push SDK's entry point: init sets the app key and secret that the push
// channel registers with.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static CloudPushService sService;

    /** Takes the key and secret from the application's meta-data. */
    public static void init(Context context) {
        Bundle metaData = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        sService = metaData == null ? new CloudPushService(null, null)
                : new CloudPushService(metaData.getString("com.alibaba.app.appkey"), metaData.getString("com.alibaba.app.appsecret"));
    }

    public static void init(PushInitConfig config) {
        sService = new CloudPushService(config.appKey, config.appSecret);
    }

    public static CloudPushService getCloudPushService() {
        return sService;
    }
}
