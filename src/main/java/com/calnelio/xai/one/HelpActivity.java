/*
 * Fills its intent with the help URL and title before WebActivity's onCreate reads them, and logs
 * a page view on each resume.
 */
package com.calnelio.xai.one;

import android.os.Bundle;

import com.calnelio.xai.webview.WebActivity;

import app.util.UrlConstants;

/**
 * 帮助页：显示 UrlConstants.helpUrl。
 */
public class HelpActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(UrlConstants.contentUrlKey, UrlConstants.helpUrl).putExtra("title", "帮助");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_帮助");
    }
}
