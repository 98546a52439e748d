// Stand-in for the push SDK's receiver (no registry serves the SDK). A delivery is a broadcast to
// the app's package of one of the actions below; onReceive turns it into the matching callback.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.action.MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.action.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_WITHOUT_SHOW =
        "com.alibaba.sdk.android.push.action.NOTIFICATION_WITHOUT_SHOW";
    public static final String ACTION_NOTIFICATION_IN_APP =
        "com.alibaba.sdk.android.push.action.NOTIFICATION_IN_APP";
    public static final String ACTION_NOTIFICATION_OPENED =
        "com.alibaba.sdk.android.push.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_CLICKED =
        "com.alibaba.sdk.android.push.action.NOTIFICATION_CLICKED";
    public static final String ACTION_NOTIFICATION_REMOVED =
        "com.alibaba.sdk.android.push.action.NOTIFICATION_REMOVED";

    public static final String EXTRA_TITLE = "title";
    /** The message content, or a notification's summary. */
    public static final String EXTRA_CONTENT = "content";
    /** The push's extras as a JSON object string. */
    public static final String EXTRA_EXTRAS = "extras";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) return;
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String extras = intent.getStringExtra(EXTRA_EXTRAS);
        int openType = intent.getIntExtra(EXTRA_OPEN_TYPE, 0);
        String openActivity = intent.getStringExtra(EXTRA_OPEN_ACTIVITY);
        String openUrl = intent.getStringExtra(EXTRA_OPEN_URL);
        switch (action) {
            case ACTION_MESSAGE:
                onMessage(context, new CPushMessage(title, content));
                break;
            case ACTION_NOTIFICATION:
                onNotification(context, title, content, mapOf(extras));
                break;
            case ACTION_NOTIFICATION_WITHOUT_SHOW:
                onNotificationReceivedWithoutShow(context, title, content, mapOf(extras),
                    openType, openActivity, openUrl);
                break;
            case ACTION_NOTIFICATION_IN_APP:
                onNotificationReceivedInApp(context, title, content, mapOf(extras),
                    openType, openActivity, openUrl);
                break;
            case ACTION_NOTIFICATION_OPENED:
                onNotificationOpened(context, title, content, extras);
                break;
            case ACTION_NOTIFICATION_CLICKED:
                onNotificationClickedWithNoAction(context, title, content, extras);
                break;
            case ACTION_NOTIFICATION_REMOVED:
                onNotificationRemoved(context, intent.getStringExtra(EXTRA_MESSAGE_ID));
                break;
            default:
                break;
        }
    }

    /** The keys of a JSON object string; text that is not such an object gives an empty map. */
    static Map<String, String> mapOf(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.trim().isEmpty()) return map;
        try {
            JSONObject o = new JSONObject(json);
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, o.optString(key));
            }
        } catch (JSONException ignored) {
        }
        return map;
    }

    protected abstract void onNotification(Context context, String title, String summary,
        Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotificationReceivedWithoutShow(Context context, String title,
        String summary, Map<String, String> extraMap, int openType, String openActivity,
        String openUrl);

    protected abstract void onNotificationOpened(Context context, String title, String summary,
        String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title,
        String summary, String extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title,
        String summary, Map<String, String> extraMap, int openType, String openActivity,
        String openUrl);

    protected abstract void onNotificationRemoved(Context context, String messageId);
}
