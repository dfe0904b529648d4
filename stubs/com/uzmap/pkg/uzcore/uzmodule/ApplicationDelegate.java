// Stand-in for the host engine's application delegate: the engine calls these hooks when the app
// is created and as its activities resume, pause and finish.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public abstract class ApplicationDelegate {

    public void onApplicationCreate(Context context, AppInfo appInfo) {
    }

    public void onActivityResume(Activity activity, AppInfo appInfo) {
    }

    public void onActivityPause(Activity activity, AppInfo appInfo) {
    }

    public void onActivityFinish(Activity activity, AppInfo appInfo) {
    }

    /** Whether the engine also calls the delegate in the app's other processes. */
    public boolean supportMulti() {
        return false;
    }
}
