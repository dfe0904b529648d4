// Stand-in for the host engine's constants that com.uzmap.pkg.a.b.e reads.
package com.uzmap.pkg.uzcore.external;

import android.content.Context;

public class n {
    /** The SharedPreferences mode of the engine's own storage. */
    public static final int b_3 = Context.MODE_PRIVATE;
}
