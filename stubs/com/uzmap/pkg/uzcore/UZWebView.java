// Stand-in for the host engine's page view (the engine is not served by any registry): a plain
// android.webkit.WebView made on the page's Activity.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
    }
}
