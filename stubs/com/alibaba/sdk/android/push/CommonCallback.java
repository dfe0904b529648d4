// Stand-in for the push SDK (not served by any registry): the answer of an asynchronous call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
