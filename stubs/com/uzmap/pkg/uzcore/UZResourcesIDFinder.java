// Stand-in for the host engine's resource lookup: ids of the app's own resources by name.
package com.uzmap.pkg.uzcore;

import android.app.ActivityThread;
import android.app.Application;

public class UZResourcesIDFinder {

    /** The raw resource's id, 0 when the app has none of that name. */
    public static int getResRawID(String name) {
        Application app = ActivityThread.currentApplication();
        return app.getResources().getIdentifier(name, "raw", app.getPackageName());
    }
}
