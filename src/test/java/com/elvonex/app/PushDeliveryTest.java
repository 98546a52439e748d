package com.elvonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.sdk.android.push.MessageReceiver;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Plain messages pass null extras, and the other actions carry a JSON object string under
     * EXTRA_EXTRAS.
     */
    private void deliver(String action, String title, String content, String extras) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
            .putExtra(MessageReceiver.EXTRA_TITLE, title)
            .putExtra(MessageReceiver.EXTRA_CONTENT, content)
            .putExtra(MessageReceiver.EXTRA_EXTRAS, extras));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        // Reads the shadow NotificationManager, which lists the notices currently posted in this
        // test's application.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static String channelOfStarted(Intent started) {
        // Fails the test unless the started intent targets MainActivity, and returns its channel
        // extra, which may be null.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra(NjPushOpen.EXTRA_CHANNEL);
    }

    @Test
    public void messagePostsOneInboxNoticeThatOpensMainActivity() {
        deliver(MessageReceiver.ACTION_MESSAGE, "Inbox title", "Inbox body", null);
        assertEquals(1, posted().size());
        Notification notice = posted().get(0);
        assertEquals(NjPushApplication.CHANNEL_ID, notice.getChannelId());
        assertEquals("Inbox title", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Inbox body", notice.extras.getString(Notification.EXTRA_TEXT));
        // contentIntent is a PendingIntent, and its saved intent shows that an inbox notice opens
        // MainActivity on "star".
        assertEquals("star", channelOfStarted(shadowOf(notice.contentIntent).getSavedIntent()));

        deliver(MessageReceiver.ACTION_MESSAGE, "Inbox title", "Inbox body", null);
        // No clock time passes between the two deliveries, so the repeat falls inside 1.5 s, and
        // assertSame shows the first entry is still the original object.
        assertSame("a repeat within 1.5 s is dropped", notice, posted().get(0));
    }

    @Test
    public void noticeKindsPostByVisibilityAndBlankTitleGivesAppName() {
        // The title " " counts as blank, so the posted title falls back to app_name. Each delivery
        // below uses a distinct value under the same extras key.
        deliver(MessageReceiver.ACTION_NOTIFICATION_IN_APP, " ", "Untitled body",
            "{\"_ALIYUN_NOTIFICATION_MSG_ID_\":\"in-app\"}");
        assertEquals(app.getString(R.string.app_name),
            posted().get(0).extras.getString(Notification.EXTRA_TITLE));

        // Visibility is static state in NjPushNotice, so the test sets it directly and ends by
        // setting it false again for later tests in the same JVM.
        NjPushNotice.markVisible(false);
        deliver(MessageReceiver.ACTION_NOTIFICATION, "Hidden", "body",
            "{\"_ALIYUN_NOTIFICATION_MSG_ID_\":\"hidden\"}");
        // While hidden, ACTION_NOTIFICATION adds nothing and the count stays 1.
        // ACTION_NOTIFICATION_WITHOUT_SHOW then posts one, and once visible, ACTION_NOTIFICATION
        // posts the third.
        assertEquals(1, posted().size());
        deliver(MessageReceiver.ACTION_NOTIFICATION_WITHOUT_SHOW, "Without show", "body",
            "{\"_ALIYUN_NOTIFICATION_MSG_ID_\":\"without-show\"}");
        assertEquals(2, posted().size());
        NjPushNotice.markVisible(true);
        deliver(MessageReceiver.ACTION_NOTIFICATION, "Visible", "body",
            "{\"_ALIYUN_NOTIFICATION_MSG_ID_\":\"visible\"}");
        assertEquals(3, posted().size());
        NjPushNotice.markVisible(false);
    }

    @Test
    public void bannerReachesPageOnlyAfterResumeGrace() {
        // This activity has only just resumed, and with no clock advance the message reaches no
        // page script.
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).setup();
        deliver(MessageReceiver.ACTION_MESSAGE, "Early", "body", null);
        assertNull(shadowOf(AppStartTest.webViewOf(early.get())).getLastEvaluatedJavascript());
        // Pausing marks the app hidden before the second activity resumes.
        early.pause();

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Moves the main looper clock 2.6 s past the resume, and only then is the next message
        // evaluated on the page, as a call naming 'elvonex-aliyun-push' with a JSON title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        deliver(MessageReceiver.ACTION_MESSAGE, "Late", "body", null);
        WebView webView = AppStartTest.webViewOf(main.get());
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.contains("'elvonex-aliyun-push'") && js.contains("\"title\":\"Late\""));
    }

    @Test
    public void openedAndClickedStartMainActivityOnChannel() {
        // These actions pass the raw extras string. A "channel" of " Trend " opens "index", and
        // text that is not JSON opens "star".
        deliver(MessageReceiver.ACTION_NOTIFICATION_OPENED, "Opened", "s", "{\"channel\":\" Trend \"}");
        // getNextStartedActivity takes the oldest start from the application's queue, so each call
        // sees the start caused by the delivery just before it.
        assertEquals("index", channelOfStarted(shadowOf(app).getNextStartedActivity()));
        deliver(MessageReceiver.ACTION_NOTIFICATION_CLICKED, "Clicked", "s", "not json");
        assertEquals("star", channelOfStarted(shadowOf(app).getNextStartedActivity()));
    }

    private String popup(Intent intent) {
        // create alone is enough, because the popup must parse its data, start MainActivity and
        // finish itself within onCreate.
        PopupPushActivity popup =
            Robolectric.buildActivity(PopupPushActivity.class, intent).create().get();
        assertTrue(popup.isFinishing());
        return channelOfStarted(shadowOf(popup).getNextStartedActivity());
    }

    @Test
    public void popupOpensPushChannelThenExtraThenLastPending() {
        Intent data = new Intent().putExtra(AndroidPopupActivity.EXTRA_PUSH_DATA,
            "{\"title\":\"Popup\",\"summary\":\"s\",\"extras\":{\"channel\":\"europetrend\"}}");
        // Channel "europetrend" in the push data gives "index", unreadable data also gives
        // "index", and no push data with an EXTRA_CHANNEL of "inbox" gives "star".
        assertEquals("index", popup(data));
        Intent unreadable = new Intent().putExtra(AndroidPopupActivity.EXTRA_PUSH_DATA, "{Popup");
        assertEquals("index", popup(unreadable));
        assertEquals("star", popup(new Intent().putExtra(NjPushOpen.EXTRA_CHANNEL, "inbox")));
    }
}
