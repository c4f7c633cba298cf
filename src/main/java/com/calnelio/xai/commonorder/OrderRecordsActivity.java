/*
 * Shows the order records layout and keeps the "orderType" string from the launching intent for
 * getOrderType. It logs a page view on each resume and uses itself as its context.
 */
package com.calnelio.xai.commonorder;

import android.content.Context;
import android.os.Bundle;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

public class OrderRecordsActivity extends BaseActivity {

    public String orderType;

    public String getOrderType() {
        return orderType;
    }

    @Override
    public String getAppId() {
        return OrderRecordsActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle activityState) {
        super.onCreate(activityState);

        // Null when the activity is started without the extra; the create-order fragment always
        // passes "5".
        orderType = getIntent().getStringExtra("orderType");
        setContentView(R.layout.activity_order_records);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_我的订单");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
