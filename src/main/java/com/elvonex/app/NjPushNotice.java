/*
 * Shows an incoming push as a system notification and, once the app has been visible for over 2.5
 * seconds, also as a JavaScript event on the attached WebView. show is the entry point: it drops a
 * repeat of the same key within 1.5 seconds, posts the notice, then checks appVisible and
 * visibleSince, which markVisible keeps current. The WebView is held weakly, so a released view
 * just means no banner.
 */
package com.elvonex.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/** 透传/通知 → 系统通知栏 +（前台时）H5 弹窗事件 */
final class NjPushNotice {
    private static final String TAG = "NjPush";
    /**
     * Foreground flag and the uptime at which it was last set visible; visibleSince is 0 while
     * hidden.
     */
    private static volatile boolean appVisible = false;
    private static volatile long visibleSince = 0L;
    private static volatile WeakReference<WebView> webViewRef = new WeakReference<>(null);
    /**
     * Key and uptime of the last notice shown, used to drop repeats in show.
     */
    private static volatile String lastKey = "";
    private static volatile long lastAt = 0L;
    /** 1.5 秒内重复的同一条消息合并为一条 */
    private static final long DEDUP_MS = 1500L;
    /** 回到前台 2.5 秒内不发 H5 弹窗事件 */
    private static final long BANNER_RESUME_GRACE_MS = 2500L;

    private NjPushNotice() {}

    static void markVisible(boolean visible) {
        appVisible = visible;
        visibleSince = visible ? SystemClock.uptimeMillis() : 0L;
    }

    /** 清掉本应用曾发出的所有系统通知 */
    static void clearPosted(Context context) {
        if (context == null) return;
        try {
            // Cancels every notification this app has posted; failures are only logged.
            NotificationManagerCompat.from(context.getApplicationContext()).cancelAll();
        } catch (Exception e) {
            Log.w(TAG, "clear notices failed " + e.getMessage());
        }
    }

    static boolean isAppVisible() {
        return appVisible;
    }

    static void attachWebView(WebView webView) {
        webViewRef = new WeakReference<>(webView);
    }

    static void show(Context context, String title, String body, Map<String, String> extras) {
        if (context == null) return;
        // Normalised to index or star so the system notice and the banner carry the same value.
        String channel = NjPushOpen.channelFrom(extras);
        String key = noticeKey(title, body, extras);
        long now = SystemClock.uptimeMillis();
        // Example: the same message id at 1000 ms and 2200 ms is shown once; a third copy at 2600
        // ms is 1600 ms after the stored 1000 and is shown, since lastAt only moves when a notice
        // is shown.
        if (key.equals(lastKey) && now - lastAt < DEDUP_MS) return;
        lastKey = key;
        lastAt = now;

        Context app = context.getApplicationContext();
        // 一律写入系统通知栏（通知中心留痕）
        postSystemNotice(app, title, body, channel, key);
        // 前台额外发 H5 弹窗事件
        if (appVisible && visibleSince > 0
            && SystemClock.uptimeMillis() - visibleSince > BANNER_RESUME_GRACE_MS) {
            // Only after more than 2.5 s visible: a notice arriving 1 s after markVisible(true)
            // gets the system notice but no banner.
            emitBanner(title, body, channel);
        }
    }

    private static void postSystemNotice(Context context, String title, String body, String channel, String key) {
        NjPushApplication.ensureInboxChannel(context);
        String text = textOr(title, context.getString(R.string.app_name));
        String detail = textOr(body, "");
        // The same key gives the same id, so a repeat replaces the earlier notice; a zero result
        // is swapped for a time-based id from 1 to 100000.
        int notificationId = Math.abs(key.hashCode());
        if (notificationId == 0) {
            notificationId = (int) (SystemClock.uptimeMillis() % 100000L) + 1;
        }

        // The id doubles as the request code, so each notice keeps its own PendingIntent extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            NjPushOpen.inboxIntent(context, channel),
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NjPushApplication.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setColor(0xFF31E981)
            .setContentTitle(text)
            .setContentText(detail)
            .setStyle(new NotificationCompat.BigTextStyle().bigText(detail))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentIntent(pendingIntent);

        try {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        } catch (SecurityException e) {
            Log.w(TAG, "notify blocked: " + e.getMessage());
        }
    }

    private static void emitBanner(String title, String body, String channel) {
        WebView webView = webViewRef.get();
        if (webView == null) return;
        try {
            JSONObject detail = new JSONObject();
            detail.put("title", textOr(title, ""));
            detail.put("body", textOr(body, ""));
            detail.put("channel", channel);
            // detail comes from JSONObject.toString, so quotes and line breaks in the text are
            // escaped in the script.
            final String js = "window.dispatchEvent(new CustomEvent('elvonex-aliyun-push',{detail:" + detail + "}))";
            // Posted so the script runs on the WebView's own thread.
            webView.post(() -> webView.evaluateJavascript(js, null));
        } catch (Exception e) {
            Log.w(TAG, "emit banner failed " + e.getMessage());
        }
    }

    private static String noticeKey(String title, String body, Map<String, String> extras) {
        // Prefers the message id, then the notification id; without either, title and body joined
        // by a newline form the key.
        String msgId = extraValue(extras, "_ALIYUN_NOTIFICATION_MSG_ID_");
        if (msgId.isEmpty()) msgId = extraValue(extras, "_ALIYUN_NOTIFICATION_ID_");
        if (!msgId.isEmpty()) return msgId;
        return textOr(title, "") + "\n" + textOr(body, "");
    }

    private static String extraValue(Map<String, String> extras, String key) {
        if (extras == null) return "";
        String value = extras.get(key);
        return value == null ? "" : value.trim();
    }

    private static String textOr(String value, String fallback) {
        // Null or blank gives fallback; other values come back trimmed.
        if (value == null) return fallback;
        String next = value.trim();
        return next.isEmpty() ? fallback : next;
    }
}
