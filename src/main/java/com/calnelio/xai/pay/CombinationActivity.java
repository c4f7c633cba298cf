/*
 * Shows the combination package intro screen with an embedded web view and a pay button. Tapping
 * the button loads UrlConstants.workUrl7 into that web view on this screen rather than opening a
 * new one. The button is hidden when AppUtils.isCompanyWechatEnabled is false for this activity's
 * context. Each resume reports a fixed page-view key through sendOperateLog.
 */
package com.calnelio.xai.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;

import com.calnelio.xai.R;
import com.calnelio.xai.util.customview.CustomWebView;

import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.UrlConstants;

public class CombinationActivity extends BaseActivity {

    private Button payButton;
    private CustomWebView webView;

    @Override
    public String getAppId() {
        return CombinationActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combination);

        payButton = findViewById(R.id.template_pay_button);
        webView = findViewById(R.id.webView);
        // LOAD_NO_CACHE makes each tap fetch the page again instead of reusing a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(UrlConstants.workUrl7);

            }
        };
        payButton.setOnClickListener(onClickListener);

        // The listener is set either way, but a GONE button takes no taps, so the web view then
        // stays empty.
        if (!AppUtils.isCompanyWechatEnabled(getContext())) {
            payButton.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The log is sent before super.onResume, so it goes out ahead of the base class's own
        // resume work.
        sendOperateLog("pv_ps_AIGC套餐包介绍页(价格)");

        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
