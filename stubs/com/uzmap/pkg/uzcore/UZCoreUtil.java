// Stand-in for the host engine's utilities: facts about the running application.
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.app.Application;

public class UZCoreUtil {

    /** The application's label. */
    public static String getAppName() {
        Application app = ActivityThread.currentApplication();
        return app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString();
    }
}
