package com.calnelio.xai.login;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

/**
 * 用户协议页：显示配置中的 statementUrl。
 */
public class StatementActivity extends BaseActivity {

    /** Used until the config ("statementUrl", stored by MainActivity) has been loaded. */
    public static final String DEFAULT_URL = "https://www.app.example/common/statement.html";

    private WebView webView;

    @Override
    public String getAppId() {
        return StatementActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        setTitle("用户协议");
        webView = findViewById(R.id.webView);
        webView.loadUrl(getStringPrefOrDefault("statementUrl", DEFAULT_URL));
    }

    @Override
    public void onResume() {
        super.onResume();
        shareImage("pv_ps_用户协议");
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
