// Stand-in for the host engine's call context: one call from a page, with its JSON arguments and
// the page's callback, both handed in by the engine when it makes the context.
package com.uzmap.pkg.uzcore.uzmodule;

import android.webkit.ValueCallback;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

import org.json.JSONObject;

public class UZModuleContext {
    private static final String FS_SCHEME = "fs://";

    private final UZWebView mWebView;
    private final JSONObject mArguments;
    private final ValueCallback<String> mCallback;

    public UZModuleContext(UZWebView webView, JSONObject arguments, ValueCallback<String> callback) {
        mWebView = webView;
        mArguments = arguments;
        mCallback = callback;
    }

    public String optString(String name) {
        return mArguments.optString(name);
    }

    public JSONObject optJSONObject(String name) {
        return mArguments.optJSONObject(name);
    }

    public void success(JSONObject result, boolean delete) {
        // Delete is ignored here, unlike the engine, which then drops the page's callback.
        mCallback.onReceiveValue(result.toString());
    }

    public void success(String json, boolean isJson, boolean delete) {
        mCallback.onReceiveValue(json);
    }

    /** An fs:// path lies under the app's files folder; any other path is a file path already. */
    public String makeRealPath(String path) {
        if (path != null && path.startsWith(FS_SCHEME)) {
            return new File(mWebView.getContext().getFilesDir(), path.substring(FS_SCHEME.length())).getAbsolutePath();
        }
        return path;
    }
}
