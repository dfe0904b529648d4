package com.dorrobex.alipush;

import android.content.Context;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;

/**
 * Receives the push messages and notifications and keeps each one through DatabaseHelper.
 */
public class MyMessageIntentService extends AliyunMessageIntentService {

    @Override
    protected void onMessage(Context context, String title, String content) {
        // DatabaseHelper.initHelper must have run in this process; getHelper is null before it.
        DatabaseHelper.getHelper().save("message", title, content);
    }

    @Override
    protected void onNotification(Context context, String title, String content) {
        DatabaseHelper.getHelper().save("notification", title, content);
    }
}
