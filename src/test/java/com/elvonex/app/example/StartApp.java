/*
 * Runs the app as Android would launch it and prints the page URL and the push status; it asserts
 * nothing. The launch intent comes from the manifest, its component class is loaded by name, and
 * the activity goes through full setup. The main looper is idled so that register's reply is in
 * the status.
 */
package com.elvonex.app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elvonex.app.NjPushApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way Android does, with Robolectric as the host: the Application comes from
 * the manifest, the first screen from the package's launch intent. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, and the next line then throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen =
            Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the launched screen's first content child is a WebView, as MainActivity sets it.
        System.out.println("page: " + shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        System.out.println("status: " + NjPushApplication.statusJson());
    }
}
