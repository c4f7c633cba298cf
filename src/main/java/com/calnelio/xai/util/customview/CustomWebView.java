/*
 * A WebView that sets itself up in all three constructors through init. init turns on JavaScript
 * and DOM storage and installs a client that lets the view load http(s) itself and sends every
 * other scheme to an ACTION_VIEW intent.
 */
package com.calnelio.xai.util.customview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView used by the layouts: JavaScript and DOM storage on, http(s) links stay inside the view,
 * other schemes (wxwork://, weixin://, alipays://, tel: ...) are handed to the app that owns them.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout editor preview skips the settings and the client.
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the URL itself; a null URL is handled the
                // same way.
                if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
                    // 站内链接留在当前页面打开
                    return false;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The view's context need not be an Activity, and starting an activity from a
                    // context that is not an Activity needs NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // 没有能打开该链接的应用，忽略
                }
                // true for every non-http scheme, even when no app could take it, so the WebView
                // never tries to load such a URL itself.
                return true;
            }
        });
    }
}
