package com.elvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Declared before pushState because pushState's initialiser uses it, and field initialisers
     * run in order.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the push stand-in keeps. */
    private final SharedPreferences pushState =
        app.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);

    /**
     * Each call sets up a new MainActivity and returns the Bridge object it registered as
     * "NjPush", the same object the page would call.
     */
    private MainActivity.Bridge bridge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (MainActivity.Bridge) shadowOf(AppStartTest.webViewOf(activity))
            .getJavascriptInterface("NjPush");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void statusReportsRealStateAndSigningCertificate() throws Exception {
        // The host's part: the package is signed, then Android creates the Application.
        SigningInfo signing = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(signing))
            .setSignatures(new Signature[] {new Signature(new byte[] {1, 2, 3})});
        // Robolectric lets the test write signingInfo into the package manager's PackageInfo
        // before the Application start-up runs again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
            .signingInfo = signing;
        // Robolectric already created the Application once, so this second onCreate repeats
        // start-up with the signing info in place.
        app.onCreate();
        idle();

        JSONObject status = new JSONObject(bridge().status());
        assertEquals(true, status.getBoolean("registered"));
        assertEquals(pushState.getString("deviceId", null), status.getString("deviceId"));
        assertEquals("", status.getString("error"));
        assertEquals(NjPushApplication.CHANNEL_ID, status.getString("channelId"));
        assertEquals(true, status.getBoolean("honorStarted"));
        // Colon-separated upper-case hex pairs, and it must match the single signature installed
        // above.
        assertEquals("03:90:58:C6:F2:C0:CB:49:2C:53:3B:0A:4D:14:EF:77:"
            + "CC:0F:78:AB:CC:CE:D5:28:7D:84:A1:A2:01:1C:FB:81", status.getString("certSha256"));
    }

    @Test
    public void accountWaitsForRegisterAndUnbindClearsIt() throws Exception {
        MainActivity.Bridge bridge = bridge();
        // As in a new process, register has not replied yet (this JVM keeps earlier tests' state).
        Field registered = NjPushApplication.class.getDeclaredField("registered");
        registered.setAccessible(true);
        // setBoolean with a null target works only because the field is static, and renaming the
        // field breaks this test at run time, not at compile time.
        registered.setBoolean(null, false);
        bridge.bindAccount("first");
        bridge.bindAccount(" latest ");
        // Three binds before register, and the assertion below expects only "latest": the later
        // value replaces "first", it is trimmed, and the blank one is ignored.
        bridge.bindAccount("  ");
        idle();
        assertNull("waits for register", pushState.getString("account", null));
        // Running onCreate again calls register, and its success reply, run by idle, binds the
        // queued account.
        app.onCreate();
        idle();
        assertEquals("latest", pushState.getString("account", null));

        bridge.unbindAccount();
        idle();
        assertFalse(pushState.contains("account"));
        // A later register success binds nothing: the queue was cleared.
        app.onCreate();
        idle();
        assertNull(pushState.getString("account", null));
    }
}
