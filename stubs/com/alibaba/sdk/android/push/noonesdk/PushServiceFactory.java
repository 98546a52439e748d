// Stand-in for the push SDK's entry point (no registry serves the SDK). There is no push server
// here: register makes a random device id once and keeps it, with the bound account, in the app's
// preferences, and every reply arrives later on the main looper, as a server's would.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public final class PushServiceFactory {
    static final String PREFS = "push_stand_in";
    static final String KEY_DEVICE_ID = "deviceId";
    static final String KEY_ACCOUNT = "account";

    private static volatile Service service;

    private PushServiceFactory() {}

    public static void init(PushInitConfig config) {
        service = new Service(config);
    }

    /** Throws until init has run. */
    public static CloudPushService getCloudPushService() {
        Service s = service;
        if (s == null) throw new IllegalStateException("push not initialised");
        return s;
    }

    private static final class Service implements CloudPushService {
        private final PushInitConfig config;
        private final SharedPreferences prefs;
        private final Handler main = new Handler(Looper.getMainLooper());

        Service(PushInitConfig config) {
            this.config = config;
            this.prefs = config.application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }

        @Override
        public void register(Context context, CommonCallback callback) {
            if (blank(config.appKey) || blank(config.appSecret)) {
                reply(callback, "invalid_key", "appKey and appSecret are required");
                return;
            }
            String id = prefs.getString(KEY_DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
            reply(callback, null, id);
        }

        @Override
        public String getDeviceId() {
            return prefs.getString(KEY_DEVICE_ID, null);
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            prefs.edit().putString(KEY_ACCOUNT, account).apply();
            reply(callback, null, account);
        }

        @Override
        public void unbindAccount(CommonCallback callback) {
            prefs.edit().remove(KEY_ACCOUNT).apply();
            reply(callback, null, "");
        }

        /** A null error code means success, with the message as the response. */
        private void reply(CommonCallback callback, String errorCode, String message) {
            if (callback == null) return;
            main.post(() -> {
                if (errorCode == null) callback.onSuccess(message);
                else callback.onFailed(errorCode, message);
            });
        }

        private static boolean blank(String value) {
            return value == null || value.trim().isEmpty();
        }
    }
}
