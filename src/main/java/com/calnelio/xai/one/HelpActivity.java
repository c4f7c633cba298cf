package com.calnelio.xai.one;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.calnelio.xai.R;

import app.ui.BaseActivity;
import app.util.UrlConstants;

/**
 * 帮助页：显示 UrlConstants.helpUrl。
 */
public class HelpActivity extends BaseActivity {

    private WebView webView;

    @Override
    public String getAppId() {
        return HelpActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        setTitle("帮助");
        webView = findViewById(R.id.webView);
        webView.loadUrl(UrlConstants.helpUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        shareImage("pv_ps_帮助");
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
