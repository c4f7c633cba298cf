/*
 * Shows a tips screen for an order that is being processed. It sets two text lines with a
 * highlighted phrase, gives the activity a close button, and has a second button that loads a
 * fixed URL into an embedded web view. A page-view log is sent each time the activity resumes.
 */
package com.calnelio.xai.reduce;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.UrlConstants;

import com.calnelio.xai.R;
import com.calnelio.xai.util.customview.CustomWebView;

public class CoreOrderDoingTipsActivity extends BaseActivity {

    @Override
    public String getAppId() {
        return CoreOrderDoingTipsActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_core_order_doing_tips);

        initViews();
    }

    public void initViews() {
        TextView tipView = findViewById(R.id.tipView);
        // Passes the full sentence and the phrase within it to emphasise; the second line below
        // follows the same pattern.
        AppUtils.highlightText(tipView, "请提前添加↓客服专员，便于获取降重结果！", "提前添加");

        TextView tip2View = findViewById(R.id.tip2View);
        AppUtils.highlightText(tip2View, "如需加急处理，请直接加客服专员免费加速！", "免费加速");

        // The button with id shareButton acts as the close button here and only finishes this
        // activity.
        Button closeButton = findViewById(R.id.shareButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button fileTipsButton = findViewById(R.id.fileTipsButton);

        CustomWebView webView = findViewById(R.id.work1WebView);
        // Caching is off so each tap fetches the page afresh, and JavaScript is enabled before any
        // load because loadUrl runs only on the button tap.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        fileTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(UrlConstants.workUrl1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_降重该订单进展页");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
