/*
 * Sets up push at process start: sweeps notification channels, initialises the Alibaba Cloud push
 * SDK, registers the device, then starts the Honor and OPPO channels. The registration outcome
 * lands in static volatile fields that statusJson reports. bindAccount queues an account in
 * pendingAccount and binds it only once registration has succeeded, and the register success
 * callback flushes that queue.
 */
package com.elvonex.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.HonorRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.OppoRegister;

import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

public class NjPushApplication extends Application {
    private static final String TAG = "NjPush";
    public static final String CHANNEL_ID = "inbox";
    public static final String CHANNEL_NAME = "消息通知";

    private static final String ALIYUN_PUSH_APP_KEY = "YOUR_ALIYUN_PUSH_APP_KEY";
    private static final String ALIYUN_PUSH_APP_SECRET = "YOUR_ALIYUN_PUSH_APP_SECRET";
    private static final String HONOR_APP_ID = "YOUR_HONOR_APP_ID";
    private static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    private static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    /**
     * Written by onCreate, the register callbacks and the Honor setup, and read by statusJson;
     * volatile so a write made on one thread is seen on another.
     */
    private static volatile boolean registered;
    private static volatile String lastError = "";
    private static volatile String certSha256 = "";
    private static volatile boolean honorStarted;
    /**
     * Trimmed account from bindAccount, empty for none; it is kept after binding, so each later
     * register success binds it again, and only unbindAccount empties it.
     */
    private static volatile String pendingAccount = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // The sweep deletes the inbox channel too, so it must come before ensureInboxChannel or
        // the new channel would be removed at once.
        clearExtraChannels(this);
        ensureInboxChannel(this);
        // Without a key or secret the SDK is never initialised, registered stays false and no
        // vendor channel is started.
        if (ALIYUN_PUSH_APP_KEY.isEmpty() || ALIYUN_PUSH_APP_SECRET.isEmpty()) {
            lastError = "缺少 AppKey";
            Log.w(TAG, lastError);
            return;
        }
        PushServiceFactory.init(
            new PushInitConfig.Builder()
                .application(this)
                .appKey(ALIYUN_PUSH_APP_KEY)
                .appSecret(ALIYUN_PUSH_APP_SECRET)
                .build()
        );
        // This second sweep deletes the inbox channel created above; it is rebuilt only when
        // postSystemNotice next calls ensureInboxChannel.
        clearExtraChannels(this);
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                registered = true;
                lastError = "";
                Log.i(TAG, "register ok deviceId=" + safeDeviceId());
                // Binds an account that was queued while registration was pending.
                flushPendingAccount();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                registered = false;
                // Null parts become empty: code E with no message is stored as "E ".
                lastError = (errorCode == null ? "" : errorCode) + " "
                    + (errorMessage == null ? "" : errorMessage);
                Log.e(TAG, "register failed " + lastError);
            }
        });
        // 厂商通道
        registerHonorChannel();
        registerOppoChannel();
    }

    /**
     * 当前推送注册状态（JSON）
     * deviceId：阿里云推送的设备标识
     */
    public static String statusJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("available", true);
            o.put("registered", registered);
            o.put("deviceId", safeDeviceId());
            o.put("error", lastError == null ? "" : lastError);
            o.put("channelId", CHANNEL_ID);
            o.put("honorStarted", honorStarted);
            o.put("certSha256", certSha256 != null ? certSha256 : "");
        } catch (Exception ignored) {
            // put can throw JSONException; the fallback is a fixed object reporting not
            // registered.
            return "{\"available\":true,\"registered\":false,\"deviceId\":\"\",\"error\":\"\"}";
        }
        return o.toString();
    }

    /**
     * 绑定推送账号；尚未注册成功时先排队，注册成功后再绑定。
     */
    public static void bindAccount(String account) {
        if (account == null || account.trim().isEmpty()) return;
        // Stored before the check so both the immediate flush and a later register success bind
        // this account.
        pendingAccount = account.trim();
        if (!registered) {
            Log.i(TAG, "bindAccount queued until register");
            return;
        }
        flushPendingAccount();
    }

    public static void unbindAccount() {
        // Emptied first so a later register success does not bind the old account again.
        pendingAccount = "";
        CloudPushService push = pushOrNull();
        if (push == null) return;
        push.unbindAccount(logCallback("unbindAccount"));
    }

    private static void flushPendingAccount() {
        // One read of the volatile field keeps the check and the bind on the same value.
        String acc = pendingAccount;
        if (acc == null || acc.isEmpty()) return;
        CloudPushService push = pushOrNull();
        if (push == null) return;
        push.bindAccount(acc, logCallback("bindAccount"));
    }

    private void registerHonorChannel() {
        if (HONOR_APP_ID.isEmpty()) {
            Log.w(TAG, "honor skipped: missing honorAppId");
            return;
        }
        // Only computed when the Honor channel is configured; otherwise statusJson shows an empty
        // digest.
        certSha256 = signingSha256();
        // Catching Throwable lets errors as well as exceptions leave honorStarted false without
        // aborting onCreate; the OPPO setup does the same.
        try {
            honorStarted = HonorRegister.register(this);
            Log.i(TAG, "honor register started=" + honorStarted
                + " appId=" + HONOR_APP_ID
                + " sha256=" + certSha256
                + " process=" + currentProcess());
        } catch (Throwable tr) {
            honorStarted = false;
            Log.w(TAG, "honor register skipped " + tr.getMessage());
        }
    }

    /**
     * SHA-256 of the first signing certificate as upper-case hex pairs joined by colons, or empty
     * when there is no signer or any step throws; 32 digest bytes give 95 characters.
     */
    private String signingSha256() {
        try {
            Signature[] signatures = readSignatures();
            if (signatures == null || signatures.length == 0) return "";
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] value = digest.digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder(value.length * 3);
            for (int i = 0; i < value.length; i++) {
                if (i > 0) sb.append(':');
                // Masking gives 0 to 255, so each byte prints as two digits: 10 as 0A, -1 as FF.
                sb.append(String.format(Locale.US, "%02X", value[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w(TAG, "sha256 skipped " + e.getMessage());
            return "";
        }
    }

    private Signature[] readSignatures() throws Exception {
        PackageManager pm = getPackageManager();
        // API 28 and later read the signing certificates; older releases use the signatures field,
        // whose null the caller handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            if (info.signingInfo == null) return new Signature[0];
            return info.signingInfo.getApkContentsSigners();
        }
        PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
        return info.signatures;
    }

    private String currentProcess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getProcessName();
        }
        return "";
    }

    private void registerOppoChannel() {
        if (OPPO_APP_KEY.isEmpty() || OPPO_APP_SECRET.isEmpty()) {
            Log.w(TAG, "oppo skipped: missing appKey/appSecret");
            return;
        }
        try {
            OppoRegister.register(this, OPPO_APP_KEY, OPPO_APP_SECRET);
            Log.i(TAG, "oppo register requested");
        } catch (Throwable tr) {
            Log.w(TAG, "oppo register skipped " + tr.getMessage());
        }
    }

    public static void ensureInboxChannel(Context context) {
        // Channels exist only from API 26, so older releases and a null context do nothing.
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) return;
        NotificationChannel channel = new NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        );
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nm.createNotificationChannel(channel);
    }

    /** 删除 default / inbox / 名为“收件箱”等渠道（inbox 随后由 ensureInboxChannel 重建） */
    public static void clearExtraChannels(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) return;
        // Deletes by id (default or the inbox id) or by name (default in any case, or the fixed
        // literal), with a null id or name read as empty; an existing inbox channel always
        // matches.
        for (NotificationChannel ch : nm.getNotificationChannels()) {
            if (ch == null) continue;
            String id = ch.getId() == null ? "" : ch.getId();
            String name = ch.getName() == null ? "" : ch.getName().toString();
            if ("default".equals(id) || CHANNEL_ID.equals(id) || "default".equalsIgnoreCase(name)
                || "收件箱".equals(name)) {
                nm.deleteNotificationChannel(id);
            }
        }
    }

    private static String safeDeviceId() {
        CloudPushService push = pushOrNull();
        // Empty instead of null when the service or its id is missing.
        if (push == null) return "";
        String id = push.getDeviceId();
        return id == null ? "" : id;
    }

    private static CloudPushService pushOrNull() {
        // Any Exception from the lookup becomes null so callers skip the SDK call.
        try {
            return PushServiceFactory.getCloudPushService();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Only logs; bind and unbind outcomes change no state and do not show in statusJson.
     */
    private static CommonCallback logCallback(final String action) {
        return new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.i(TAG, action + " ok");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e(TAG, action + " failed " + errorCode + " " + errorMessage);
            }
        };
    }
}
