// Stand-in for the push SDK's process helper.
package com.alibaba.sdk.android.push.common.util;

import android.app.Application;
import android.content.Context;

public class AppInfoUtil {

    /** True when this process's name is the package name. */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
