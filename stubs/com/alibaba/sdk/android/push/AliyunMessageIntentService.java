// Stand-in for the push SDK's message service: each intent delivered to it carries a title and a
// content, and its action tells a message from a notification.
package com.alibaba.sdk.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class AliyunMessageIntentService extends IntentService {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.NOTIFICATION";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    public AliyunMessageIntentService() {
        super("AliyunMessageIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (ACTION_NOTIFICATION.equals(intent.getAction())) {
            onNotification(this, title, content);
        } else if (ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(this, title, content);
        }
    }

    protected abstract void onMessage(Context context, String title, String content);

    protected abstract void onNotification(Context context, String title, String content);
}
