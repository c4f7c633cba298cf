/*
 * Puts the user agreement URL (the "statementUrl" preference, else DEFAULT_URL) and a title into
 * its own intent for WebActivity to show, and logs a page view on each resume.
 */
package com.calnelio.xai.login;

import android.os.Bundle;

import com.calnelio.xai.webview.WebActivity;

import app.util.UrlConstants;

/**
 * 用户协议页：显示配置中的 statementUrl。
 */
public class StatementActivity extends WebActivity {

    /** Used until the config ("statementUrl", stored by MainActivity) has been loaded. */
    public static final String DEFAULT_URL = "https://www.app.example/common/statement.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because WebActivity reads these extras there.
        getIntent().putExtra(UrlConstants.contentUrlKey, getStringPrefOrDefault("statementUrl", DEFAULT_URL)).putExtra("title", "用户协议");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_用户协议");
    }
}
