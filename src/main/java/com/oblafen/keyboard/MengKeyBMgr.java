/*
 * Exposes soft keyboard control to page scripts. hideKeyBoard and showKeyBoard act on the module's
 * web view, while addKBListener and removeKBListener install or drop a SoftKeyBoardListener that
 * reports changes by calling the page function onKeyBoardChanged. Callers get replies through the
 * module context as a status object. The web view and the listener are the state shared across
 * calls, and removeKBListener only has an effect after addKBListener has installed a listener.
 */
package com.oblafen.keyboard;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class MengKeyBMgr extends UZModule{

    private WebView mWebView;
    private SoftKeyBoardListener mSoftKeyBoardListener;

    public MengKeyBMgr(UZWebView webView) {
        super(webView);
        try {
            // If the cast fails, mWebView stays null and only a log line records it.
            mWebView = (WebView)webView;
        }catch (Exception e) {
            Log.d("keybo", e.toString());
        }
    }

    public void jsmethod_hideKeyBoard(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();

        try{
            InputMethodManager imm= (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The web view's window token is passed. Only JSONException is caught here, so any
            // other exception reaches the caller without a reply.
            imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);
            ret.put("status", 1);
            moduleContext.success(ret, true);
        }catch (JSONException e) {
            e.printStackTrace();
            Log.d("keybo", e.toString());
        }
    }

    public void jsmethod_showKeyBoard(final UZModuleContext moduleContext) {
        try {
            // Focus moves to the web view first so the input method has a target. The keyboard is
            // shown 800 ms later, while the success reply below is sent right away, before it
            // appears.
            mWebView.requestFocus(View.FOCUS_DOWN);
            // 延时显示
            Handler delayhandler = new Handler();
            delayhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // SHOW_FORCED keeps the keyboard up even though the request comes from code
                    // rather than a user tap.
                    imm.showSoftInput(mWebView, InputMethodManager.SHOW_FORCED);
                }
            }, 800);
            // 回调正确
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", 1);
                moduleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            // 回调异常
            e.printStackTrace();
            JSONObject ret = new JSONObject();
            try {
                // Status 0 reports that focusing or scheduling failed, yet it is still delivered
                // through success rather than an error callback.
                ret.put("status", 0);
                moduleContext.success(ret, true);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void jsmethod_addKBListener(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        try {
            // The reply is sent before the listener is set up, so the caller gets status 1 even
            // when a listener already exists.
            ret.put("status", 1);
            moduleContext.success(ret, true);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        if(mSoftKeyBoardListener == null) {
            mSoftKeyBoardListener = new SoftKeyBoardListener(getContext());
        }
        // An attached change listener means an earlier call installed one. Returning keeps a
        // single listener, so each keyboard change is reported once.
        if(mSoftKeyBoardListener.getOnSoftKeyBoardChangeListener() != null) {
            return ;
        }

        mSoftKeyBoardListener.setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // The page must define a global onKeyBoardChanged(shown, height). For example, the
                // keyboard opening with height 600 runs onKeyBoardChanged(1,600).
                mWebView.loadUrl("javascript:onKeyBoardChanged(1," + height + ")");
            }

            @Override
            public void keyBoardHide(int height) {
                mWebView.loadUrl("javascript:onKeyBoardChanged(0," + height + ")");
            }
        });

    }

    public void jsmethod_removeKBListener(UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", 1);
            moduleContext.success(ret, true);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        if(mSoftKeyBoardListener != null) {
            if (mSoftKeyBoardListener.getOnSoftKeyBoardChangeListener() != null) {
                // Dropping the instance makes the next addKBListener build a new
                // SoftKeyBoardListener.
                mSoftKeyBoardListener.setOnSoftKeyBoardChangeListener(null);
                mSoftKeyBoardListener = null;
            }
        }
    }

}
