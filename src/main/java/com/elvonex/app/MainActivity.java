/*
 * Shows the bundled page in a single WebView and picks the page's URL fragment from the intent
 * that opened the screen. onCreate and onNewIntent both go through openChannel, which hands the
 * intent to NjPushOpen and loads PAGE with the pending channel, or HOME_CHANNEL when none is
 * pending. onResume attaches the WebView to NjPushNotice, marks the app visible and clears posted
 * notices, and onPause marks it hidden. The page's script reaches NjPushApplication only through
 * Bridge.
 */
package com.elvonex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/** 主界面：WebView 载入内置页面，并打开推送所指的模块（默认消息通知） */
public class MainActivity extends Activity {
    private static final String PAGE = "file:///android_asset/index.html";
    private static final String HOME_CHANNEL = "index";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Tests fetch the Bridge by this name, and each Bridge method needs @JavascriptInterface
        // or the page cannot call it.
        webView.addJavascriptInterface(new Bridge(), "NjPush");
        setContentView(webView);
        openChannel(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces what getIntent returns, so later reads see this intent rather than the one that
        // first created the screen.
        setIntent(intent);
        openChannel(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NjPushNotice.attachWebView(webView);
        NjPushNotice.markVisible(true);
        NjPushNotice.clearPosted(this);
    }

    @Override
    protected void onPause() {
        NjPushNotice.markVisible(false);
        super.onPause();
    }

    private void openChannel(Intent intent) {
        NjPushOpen.rememberIntent(intent);
        String channel = NjPushOpen.takePending();
        webView.loadUrl(PAGE + "#" + (channel.isEmpty() ? HOME_CHANNEL : channel));
    }

    /** The page's NjPush object. */
    static final class Bridge {
        @JavascriptInterface
        public String status() {
            return NjPushApplication.statusJson();
        }

        @JavascriptInterface
        public void bindAccount(String account) {
            NjPushApplication.bindAccount(account);
        }

        @JavascriptInterface
        public void unbindAccount() {
            NjPushApplication.unbindAccount();
        }
    }
}
