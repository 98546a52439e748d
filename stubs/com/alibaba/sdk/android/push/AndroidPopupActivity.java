// Stand-in for the push SDK's vendor popup activity (no registry serves the SDK). A vendor notice
// starts it with EXTRA_PUSH_DATA, a JSON object of title, summary and extras (a JSON object).
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AndroidPopupActivity extends Activity {
    public static final String EXTRA_PUSH_DATA = "pushData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String data = intent == null ? null : intent.getStringExtra(EXTRA_PUSH_DATA);
        if (data == null || data.trim().isEmpty()) {
            onNotPushData(intent);
            return;
        }
        String title;
        String summary;
        Map<String, String> extras;
        try {
            JSONObject o = new JSONObject(data);
            title = o.optString("title");
            summary = o.optString("summary");
            JSONObject ext = o.optJSONObject("extras");
            extras = MessageReceiver.mapOf(ext == null ? null : ext.toString());
        } catch (JSONException e) {
            onParseFailed(intent);
            return;
        }
        onSysNoticeOpened(title, summary, extras);
    }

    protected abstract void onSysNoticeOpened(String title, String summary,
        Map<String, String> extraMap);

    public void onNotPushData(Intent intent) {
    }

    public void onParseFailed(Intent intent) {
    }
}
