// Stand-in for the host engine's privacy gate that com.uzmap.pkg.a.b.e asks before each read.
package com.uzmap.pkg.a.f;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class d {

    /** Whether the app may read device identifiers: READ_PHONE_STATE is granted. */
    public static boolean a(Context context) {
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }
}
