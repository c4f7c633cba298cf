/*
 * Shows the paid check intro page with a pay button and an options menu. When
 * AppUtils.isCompanyWechatEnabled is false, the pay button is hidden. Otherwise
 * WebViewHelper.bindWebView is given the button id, the web view id, this activity and
 * UrlConstants.workUrl5. The menu's demo item opens WebActivity on the sample report. onResume
 * logs a page view whose key the launching intent can supply.
 */
package com.calnelio.xai.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.calnelio.xai.R;
import com.calnelio.xai.webview.WebActivity;

import helper.WebViewHelper;
import org.apache.commons.lang3.StringUtils;
import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.UrlConstants;

public class PayCheckActivity extends BaseActivity {

    @Override
    public String getAppId() {
        return PayCheckActivity.class.getName();
    }

    // Opens the sample check report in a web page
    private void openReportPage() {
        // Extras for WebActivity are the content URL, the log key it reports the page view under,
        // a display title, and its PAGE_MODE_KEY flag.
        final Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra(UrlConstants.contentUrlKey, UrlConstants.reportDemoUrl);
        intent.putExtra(UrlConstants.logInfoKey, "pv_ps_付费查重报告示例(wv)");
        intent.putExtra("title", "查重报告示例");
        intent.putExtra(WebActivity.PAGE_MODE_KEY, WebActivity.FIT_SCREEN_MODE);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pay_check);

        // Only one branch runs, so a hidden button is never bound to the web view.
        if(!AppUtils.isCompanyWechatEnabled(getContext())){
            Button payButton = findViewById(R.id.template_pay_button);
            payButton.setVisibility(View.GONE);
        }else{
            WebViewHelper.bindWebView(
                R.id.template_pay_button,
                R.id.webView,
                this,
                UrlConstants.workUrl5
            );
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pay_check, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The demo item opens the report and is still passed on to the base class, whose result is
        // returned for every item.
        if (id == R.id.action_demo) {
            openReportPage();
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();

    }



    @Override
    public void onResume() {
        // A caller can set the logInfoKey extra to have this visit logged under its own key. When
        // the extra is null or "", StringUtils.isNotEmpty is false and the fixed intro key is
        // logged instead.
        final String from = this.getIntent().getStringExtra(UrlConstants.logInfoKey);
        if(StringUtils.isNotEmpty(from)){
            sendOperateLog(from);
        }else{
            sendOperateLog("pv_ps_付费查重介绍页(价格)");
        }

        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }

}
