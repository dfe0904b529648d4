/*
 * Hooks the push module into application start-up: on creation it initializes DatabaseHelper in
 * every process, then, in the main process only, creates the notification channel before starting
 * the push channel. The activity lifecycle hooks do nothing.
 */
package com.dorrobex.alipush;

import android.app.Activity;
import android.content.Context;

import com.alibaba.sdk.android.push.common.util.AppInfoUtil;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class XhPushDelegate extends ApplicationDelegate {
    private static String modulename="aliPush";

    @Override
    public void onApplicationCreate(Context applicationContext, AppInfo appInfo) {
        DatabaseHelper.initHelper(applicationContext);
        // Channel setup and push registration run only in the main process, so other app processes
        // do not repeat them.
        if (AppInfoUtil.isMainProcess(applicationContext)){
            AliPushRegister.getInstance().createNotificationChannel(applicationContext,modulename,appInfo);
            AliPushRegister.getInstance().initCloudChannel(applicationContext,modulename,appInfo);
        }
    }

    @Override
    public boolean supportMulti() {
        return true;
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {

    }
}
