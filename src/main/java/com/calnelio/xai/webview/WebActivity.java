package com.calnelio.xai.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import org.apache.commons.lang3.StringUtils;

import com.calnelio.xai.R;
import com.calnelio.xai.commonorder.OrderRecordsActivity;

import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.UrlConstants;

/**
 * Shows the page of the UrlConstants.contentUrlKey extra under the "title" extra and posts the
 * UrlConstants.logInfoKey extra as its usage log on every resume.
 * PAGE_MODE_KEY = FIT_SCREEN_MODE marks a wide page (report, sample report, order pay page): it opens fitted
 * to the screen and can be zoomed. pageTypeKey = payPageType marks the pay page of a new order:
 * the order form is already closed, so leaving the page opens the order records.
 */
public class WebActivity extends BaseActivity {

    public static final String PAGE_MODE_KEY = "pageMode";
    public static final String FIT_SCREEN_MODE = "fitScreen";
    public static final String pageTypeKey = "pageType";
    public static final String payPageType = "pay";

    private WebView webView;

    @Override
    public String getAppId() {
        return getClass().getName();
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
        String title = intent.getStringExtra("title");
        if (StringUtils.isNotEmpty(title)) {
            setTitle(title);
        }
        webView = findViewById(R.id.webView);
        if (FIT_SCREEN_MODE.equals(intent.getStringExtra(PAGE_MODE_KEY))) {
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }
        String url = intent.getStringExtra(UrlConstants.contentUrlKey);
        if (StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String logInfo = getIntent().getStringExtra(UrlConstants.logInfoKey);
        if (StringUtils.isNotEmpty(logInfo)) {
            AppUtils.postLog(logInfo, getContext(), getAppId());
        }
    }

    private boolean isPayPage() {
        return payPageType.equals(getIntent().getStringExtra(pageTypeKey));
    }

    /**
     * Closes the page; the pay page hands over to the order records, where the new order shows.
     */
    private void leave() {
        if (isPayPage()) {
            Intent intent = new Intent(getContext(), OrderRecordsActivity.class);
            intent.putExtra("orderType", "5");
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        leave();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            leave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
