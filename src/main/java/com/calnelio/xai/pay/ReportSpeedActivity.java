/*
 * Shows the speed-up offer for a report. The description comes from the preference
 * conf_describe_for_speed_report, with a built-in fallback text. WebViewHelper.bindWebView binds
 * the speed-up button and the web view to UrlConstants.workUrl2. Each resume logs a fixed
 * page-view key.
 */
package com.calnelio.xai.pay;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.calnelio.xai.R;

import helper.WebViewHelper;
import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.UrlConstants;

public class ReportSpeedActivity extends BaseActivity {

    @Override
    public String getAppId() {
        return ReportSpeedActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_speed);

        final TextView textView = findViewById(R.id.report_desc);
        final String text = getStringPrefOrDefault(
                "conf_describe_for_speed_report",
        "如需加急，可选购加速包(低至3.99元)\n3分钟出快速出报告，请添加客服专员立即加速!"
        );
        textView.setText(text);

        // The longer phrase "加速包" is highlighted when present, as in the default text. A
        // preference text without it gets "加速" highlighted instead.
        if (text.contains("加速包")) {
            AppUtils.highlightText(textView, text, "加速包");
        } else {
            AppUtils.highlightText(textView, text, "加速");
        }

        WebViewHelper.bindWebView(R.id.speed_report_immediate, R.id.webView, this, UrlConstants.workUrl2);

    }

    @Override
    public void onResume(){
        super.onResume();

        sendOperateLog("pv_ps_报告_立即加速");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
