// Stand-in for the push SDK's callback type (no registry serves the SDK); only what the app calls.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
