/*
 * Shows a screen with a web view and a button that loads a fixed work URL into it, and fills a
 * description text from a stored preference or a built-in price text. The button is hidden when
 * the company-chat check in AppUtils returns false. A page view is logged on every resume.
 */
package com.calnelio.xai.create;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.calnelio.xai.R;
import com.calnelio.xai.util.customview.CustomWebView;

import org.apache.commons.lang3.StringUtils;

import app.ui.BaseActivity;

import app.util.AppUtils;
import app.util.UrlConstants;

public class CreateReduceActivity extends BaseActivity  {

    private CustomWebView webView;
    private Button loadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_create_reduce);
        loadButton = findViewById(R.id.go_to_get_baidu);
        webView = findViewById(R.id.webview);
        // Caching is turned off and JavaScript is turned on, so each button tap fetches the page
        // fresh and lets its scripts run.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        View.OnClickListener loadButtonOnClick = new View.OnClickListener () {
            @Override
            public void onClick(View view) {
                webView.loadUrl(UrlConstants.workUrl11);
            }
        };
        loadButton.setOnClickListener(loadButtonOnClick);

        // The listener is already attached at this point, so hiding the button only removes it
        // from the layout; it stays wired.
        if (! AppUtils.isCompanyWechatEnabled(this.getContext())) {
            loadButton.setVisibility(View.GONE);
        }

        showReduceDescribe();
    }

    public void showReduceDescribe() {
        String[] confNames = { "reduceDescribe" };
        int[] viewIds = { R.id.reduceDescribe };
        TextView tv = null;
        // each key's stored text, or its default, is shown in the view at the same index
        for (int i = 0; i < viewIds.length; i++) {
            // The built-in price text is passed as the fallback to getStringPrefOrDefault; an
            // empty result skips the view and leaves its layout text in place.
            String content = getStringPrefOrDefault(confNames[i], "档位多样：30%、20%、10%任选\n降重费用：低至25元(按重复字数计费)\n交付日期：当天可加急！");
            if (StringUtils.isNotEmpty(content)) {
                tv = this.findViewById(viewIds[i]);
                if (tv != null) {
                    tv.setText(content);
                    // Highlighting runs after setText and is given the same string, so both work
                    // on identical text.
                    AppUtils.highlightDaysPercent(tv, content);
                }
            }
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

    @Override public void onResume() {
        // The page-view log is sent before the superclass resume, whereas CreateTextCheckActivity
        // logs after it.
        this.sendOperateLog("pv_ps_降重快捷下单页");
        super.onResume();
    }

    @Override
    public String getAppId() {
        // The fully qualified class name serves as this screen's identifier.
        return CreateReduceActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
