package com.calnelio.xai.webview;

import android.content.Intent;
import android.os.Bundle;

import org.apache.commons.lang3.StringUtils;

import app.util.UrlConstants;

/**
 * Report preview: shows the report file of the "result" extra, fitted to the screen, titled with
 * the "fileName" extra (the report "id" when there is no file name).
 */
public class PDFWebViewActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String fileName = intent.getStringExtra("fileName");
        intent.putExtra("title", StringUtils.isNotEmpty(fileName) ? fileName : "报告 " + StringUtils.defaultString(intent.getStringExtra("id")))
                .putExtra(UrlConstants.contentUrlKey, intent.getStringExtra("result")).putExtra(PAGE_MODE_KEY, FIT_SCREEN_MODE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_报告_预览报告");
    }
}
