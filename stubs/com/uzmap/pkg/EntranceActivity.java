// Stand-in for the host engine's start activity, which opens the app's first page.
package com.uzmap.pkg;

import android.app.Activity;

public class EntranceActivity extends Activity {
}
