package com.calnelio.xai.login;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

/**
 * 隐私政策页：显示配置中的 privacyUrl。
 */
public class PrivacyActivity extends BaseActivity {

    /** Used until the config ("privacyUrl", stored by MainActivity) has been loaded. */
    public static final String DEFAULT_URL = "https://www.app.example/common/privacy.html";

    private WebView webView;

    @Override
    public String getAppId() {
        return PrivacyActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        setTitle("隐私政策");
        webView = findViewById(R.id.webView);
        webView.loadUrl(getStringPrefOrDefault("privacyUrl", DEFAULT_URL));
    }

    @Override
    public void onResume() {
        super.onResume();
        shareImage("pv_ps_隐私政策");
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
