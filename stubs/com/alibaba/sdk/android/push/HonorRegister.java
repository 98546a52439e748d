// Stand-in for the push SDK's Honor vendor channel (no registry serves the SDK, and the vendor
// service is a device's): registration starts only once push has been initialised.
package com.alibaba.sdk.android.push;

import android.content.Context;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public final class HonorRegister {
    private HonorRegister() {}

    /** Says whether registration started. */
    public static boolean register(Context context) {
        if (context == null) return false;
        try {
            PushServiceFactory.getCloudPushService();
            return true;
        } catch (IllegalStateException notInitialised) {
            return false;
        }
    }
}
