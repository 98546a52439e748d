/*
 * Robolectric checks of app start. One test reads the push status JSON after the main looper has
 * run its queued replies. The other opens the main screen with a channel extra and checks the
 * loaded URL and the visibility that NjPushNotice records. webViewOf is shared with BridgeTest and
 * PushDeliveryTest.
 */
package com.elvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Works because MainActivity passes the WebView alone to setContentView, which makes it child
     * 0 of android.R.id.content.
     */
    static WebView webViewOf(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void appStartRegistersPushAndStartsHonor() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject status = new JSONObject(NjPushApplication.statusJson());
        assertTrue(status.getBoolean("registered"));
        assertFalse(status.getString("deviceId").isEmpty());
        assertEquals("", status.getString("error"));
        assertTrue(status.getBoolean("honorStarted"));
    }

    @Test
    public void mainScreenOpensIntentModuleAndTracksVisibility() {
        Application app = RuntimeEnvironment.getApplication();
        // Posted before any activity exists; after setup, which runs create, start and resume, the
        // assertion expects no notification to remain, because onResume calls clearPosted.
        NjPushNotice.show(app, "Before resume", "posted before resume", null);
        Intent intent = new Intent(app, MainActivity.class)
            .putExtra(NjPushOpen.EXTRA_CHANNEL, " Trend ");
        ActivityController<MainActivity> controller =
            Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class))
            .getAllNotifications().isEmpty());
        assertEquals("file:///android_asset/index.html#index",
            shadowOf(webViewOf(controller.get())).getLastLoadedUrl());
        assertTrue(NjPushNotice.isAppVisible());
        controller.pause();
        assertFalse(NjPushNotice.isAppVisible());
    }
}
