// Stand-in for the host engine's module base class: a module is made on the page's UZWebView and
// works in that page's Activity.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
    protected Context mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getContext();
    }

    public Context context() {
        return mContext;
    }

    public Context getContext() {
        return mContext;
    }

    /** The engine calls this when the page closes. */
    protected void onClean() {
    }
}
