/*
 * Hooks into the app lifecycle through ApplicationDelegate so that the soft keyboard is hidden
 * whenever an activity pauses. The other callbacks do nothing.
 */
package com.oblafen.keyboard;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class EasDelegate extends ApplicationDelegate {


    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
    }

    @Override
    public void onActivityResume(Activity activity, AppInfo appInfo) {

    }

    @Override
    public void onActivityPause(Activity activity, AppInfo appInfo) {
        Log.d("bay", "======onActivityPause====");
        // 隐藏输入法
        InputMethodManager imm= (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token identifies the pausing activity's window, and flag 0 asks
        // for hiding with no extra conditions.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onActivityFinish(Activity activity, AppInfo appInfo) {

    }
}
