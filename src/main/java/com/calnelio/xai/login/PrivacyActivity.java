/*
 * Puts the privacy URL (the "privacyUrl" preference, else DEFAULT_URL) and a title into its own
 * intent for WebActivity to show, and logs a page view on each resume.
 */
package com.calnelio.xai.login;

import android.os.Bundle;

import com.calnelio.xai.webview.WebActivity;

import app.util.UrlConstants;

/**
 * 隐私政策页：显示配置中的 privacyUrl。
 */
public class PrivacyActivity extends WebActivity {

    /** Used until the config ("privacyUrl", stored by MainActivity) has been loaded. */
    public static final String DEFAULT_URL = "https://www.app.example/common/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because WebActivity reads these extras there.
        getIntent().putExtra(UrlConstants.contentUrlKey, getStringPrefOrDefault("privacyUrl", DEFAULT_URL)).putExtra("title", "隐私政策");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_隐私政策");
    }
}
