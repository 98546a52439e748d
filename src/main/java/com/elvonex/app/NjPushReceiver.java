/*
 * Receives Alibaba Cloud push callbacks: arrivals go to NjPushNotice.show, and openings record the
 * channel in NjPushOpen before starting MainActivity.
 */
package com.elvonex.app;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

/** 收透传/通知 → 系统通知；点开 → 收件箱 */
public class NjPushReceiver extends MessageReceiver {
    private static final String TAG = "NjPush";

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        Log.i(TAG, "notification " + title);
        // This path reaches show only while the app is visible; otherwise it just logs.
        if (NjPushNotice.isAppVisible()) {
            NjPushNotice.show(context, title, summary, extraMap);
        }
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // A null message gives an empty title and body, which show replaces with the app name;
        // null extras make the key title plus body and the channel star.
        String title = cPushMessage == null ? "" : cPushMessage.getTitle();
        String body = cPushMessage == null ? "" : cPushMessage.getContent();
        Log.i(TAG, "message " + title);
        NjPushNotice.show(context, title, body, null);
    }

    @Override
    public void onNotificationReceivedWithoutShow(
        Context context, String title, String summary, Map<String, String> extraMap,
        int openType, String openActivity, String openUrl
    ) {
        Log.i(TAG, "notification without show " + title);
        // Unlike onNotification, this path calls show whatever the visibility.
        NjPushNotice.show(context, title, summary, extraMap);
    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        if (context == null) return;
        // extraMap is a JSON string here; rememberJson stores its channel and inboxIntent(Context)
        // reads it.
        NjPushOpen.rememberJson(extraMap);
        // 系统通知栏点开也直接进消息通知
        context.startActivity(NjPushOpen.inboxIntent(context));
    }

    @Override
    protected void onNotificationClickedWithNoAction(
        Context context, String title, String summary, String extraMap
    ) {
        if (context == null) return;
        // Same routing as an opened notification.
        NjPushOpen.rememberJson(extraMap);
        context.startActivity(NjPushOpen.inboxIntent(context));
    }

    @Override
    protected void onNotificationReceivedInApp(
        Context context, String title, String summary, Map<String, String> extraMap,
        int openType, String openActivity, String openUrl
    ) {
        Log.i(TAG, "notification in app " + title);
        // Goes through show directly, so the dedup window in show also covers this path.
        NjPushNotice.show(context, title, summary, extraMap);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
