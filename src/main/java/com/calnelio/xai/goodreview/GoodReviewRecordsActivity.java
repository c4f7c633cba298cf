/*
 * Hosts the good-review records screen on BaseActivity: onCreate inflates
 * activity_goodreview_records, getAppId reports the class name as the identifier, getContext
 * returns the activity itself, and every onResume passes a page-view tag to sendOperateLog, so
 * coming back to the screen sends the tag again.
 */
package com.calnelio.xai.goodreview;

import android.content.Context;
import android.os.Bundle;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

/**
 * 好评记录
 */
public class GoodReviewRecordsActivity extends BaseActivity {
    @Override
    public String getAppId() {
        return GoodReviewRecordsActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodreview_records);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_\u6211\u7684\u597d\u8bc4");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
