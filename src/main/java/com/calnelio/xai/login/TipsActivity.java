/*
 * Shows a tips page about the privacy policy and user agreement in a WebView, with agree and
 * disagree buttons, and reports the choice to the caller as a result code. Agree sets 200 and
 * saves "isAgree" as "agree"; disagree sets 999. Both buttons finish the screen.
 */
package com.calnelio.xai.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

public class TipsActivity extends BaseActivity {

    WebView webView;
    Button agreeButton, disagreeButton;

    /**
     * Needs setContentView(R.layout.activity_tips) to have run, since every view here is looked up
     * by id.
     */
    public void initViews() {
        webView =  findViewById(R.id.webView);
        agreeButton =  findViewById(R.id.agreeButton);
        disagreeButton =  findViewById(R.id.disagreeButton);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // 200 and 999 are custom codes, not RESULT_OK; the caller must compare against
                // these numbers.
                TipsActivity.this.setResult(200, i);
                // Only agreeing is persisted; disagreeing stores nothing.
                TipsActivity.this.saveString("isAgree", "agree");
                TipsActivity.this.finish();
            }
        });
        // Leaving with back calls no setResult, so the caller receives RESULT_CANCELED.
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                TipsActivity.this.setResult(999, i);
                TipsActivity.this.finish();
            }
        });
        WebSettings webViewSettings = webView.getSettings();
        // LOAD_NO_CACHE makes every load of the page fetch it from the network.
        webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webViewSettings.setJavaScriptEnabled(true);
        this.webView.loadUrl(buildAppUrl("https://www.app.example/common/tips.html?"));
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public String getAppId() {
        return TipsActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The action bar is used without a null check, so the theme must provide one.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        setContentView(R.layout.activity_tips);
        this.initViews();
        this.sendSimpleOperateLog("温馨提示");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.sendSimpleOperateLog("pv_ps_是否同意(隐私政策&用户协议)");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
