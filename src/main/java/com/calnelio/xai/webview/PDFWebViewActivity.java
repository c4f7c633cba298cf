package com.calnelio.xai.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.apache.commons.lang3.StringUtils;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

/**
 * Report preview: shows the report file of the "result" extra, titled with the "fileName" extra
 * (the report "id" when there is no file name).
 */
public class PDFWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    public String getAppId() {
        return PDFWebViewActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        Intent intent = getIntent();
        String fileName = intent.getStringExtra("fileName");
        setTitle(StringUtils.isNotEmpty(fileName) ? fileName : "报告 " + StringUtils.defaultString(intent.getStringExtra("id")));

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // 报告页面较宽：适应屏幕并允许缩放
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        String result = intent.getStringExtra("result");
        if (StringUtils.isNotEmpty(result)) {
            webView.loadUrl(result);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        shareImage("pv_ps_报告_预览报告");
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
