/*
 * Maps push payloads to one of two screen names, index or star, and hands the result to
 * MainActivity through the channel extra. The remember methods set pendingChannel, which
 * takePending consumes and inboxIntent(Context) reads without clearing.
 */
package com.elvonex.app;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;

/**
 * 推送点击后按 channel 直接打开主界面对应模块（默认进消息通知 / 收件箱）。
 */
public final class NjPushOpen {
    public static final String EXTRA_CHANNEL = "channel";

    private static volatile String pendingChannel = "";

    private NjPushOpen() {}

    public static String channelFrom(Map<String, String> extras) {
        if (extras == null) return channelOf("");
        String raw = extras.get(EXTRA_CHANNEL);
        return channelOf(raw == null ? "" : raw);
    }

    public static void remember(Map<String, String> extras) {
        pendingChannel = channelFrom(extras);
    }

    public static void rememberJson(String json) {
        pendingChannel = channelOf(parseChannel(json));
    }

    public static void rememberIntent(Intent intent) {
        if (intent == null) return;
        String ch = intent.getStringExtra(EXTRA_CHANNEL);
        // A missing or empty extra keeps the previous value.
        if (ch != null && !ch.isEmpty()) {
            pendingChannel = channelOf(ch);
        }
    }

    public static String takePending() {
        String ch = pendingChannel;
        pendingChannel = "";
        return ch == null ? "" : ch;
    }

    public static Intent inboxIntent(Context context) {
        return inboxIntent(context, pendingChannel);
    }

    public static Intent inboxIntent(Context context, String channel) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets non-Activity contexts such as the receiver start it; CLEAR_TOP with
        // SINGLE_TOP reuses an existing MainActivity instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String ch = channelOf(channel);
        intent.putExtra(EXTRA_CHANNEL, ch.isEmpty() ? "star" : ch);
        return intent;
    }

    private static String parseChannel(String json) {
        if (json == null || json.trim().isEmpty()) return "";
        String raw = json.trim();
        try {
            JSONObject o = new JSONObject(raw);
            // A JSON object with a channel key yields its value; any other text, including invalid
            // JSON, is used whole, so a plain index works too.
            if (o.has(EXTRA_CHANNEL)) return o.optString(EXTRA_CHANNEL, "");
        } catch (Exception ignored) {
        }
        return raw;
    }

    private static String channelOf(String raw) {
        String ch = raw == null ? "" : raw.trim().toLowerCase();
        // After trimming and lower-casing, Trend or index map to index; everything else, empty
        // included, maps to star.
        if (ch.equals("index") || ch.equals("europetrend") || ch.equals("trend")) return "index";
        // 其他 / 空 一律进消息通知（收件箱）
        return "star";
    }
}
