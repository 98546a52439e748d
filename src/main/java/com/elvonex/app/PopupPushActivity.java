/*
 * Popup activity for the push SDK; every outcome starts MainActivity through NjPushOpen and then
 * finishes.
 */
package com.elvonex.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.sdk.android.push.AndroidPopupActivity;

import java.util.Map;

/** 阿里云弹窗：点开也直接进消息通知模块（收件箱） */
public class PopupPushActivity extends AndroidPopupActivity {
    private static final String TAG = "NjPush";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        Log.i(TAG, "popup open " + title);
        // The map's channel is remembered so inboxIntent(this) puts it in the started intent.
        NjPushOpen.remember(extraMap);
        startActivity(NjPushOpen.inboxIntent(this));
        finish();
    }

    @Override
    public void onNotPushData(Intent intent) {
        super.onNotPushData(intent);
        // Only a non-empty channel extra replaces the remembered one.
        NjPushOpen.rememberIntent(intent);
        startActivity(NjPushOpen.inboxIntent(this));
        finish();
    }

    @Override
    public void onParseFailed(Intent intent) {
        // No channel is read, so the intent carries the channel still remembered, or star if none.
        super.onParseFailed(intent);
        // 解析失败也直接进消息通知
        startActivity(NjPushOpen.inboxIntent(this));
        finish();
    }
}
