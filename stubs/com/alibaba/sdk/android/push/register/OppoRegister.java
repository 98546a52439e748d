// Stand-in for the push SDK's OPPO vendor channel (no registry serves the SDK, and the vendor
// service is a device's): it logs the request; no vendor server answers here.
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public final class OppoRegister {
    private OppoRegister() {}

    public static void register(Context context, String appKey, String appSecret) {
        // Ignores appKey and appSecret, unlike the SDK's OppoRegister, which registers with OPPO
        // push.
        Log.i("OppoRegister", "register requested for " + context.getPackageName());
    }
}
