/*
 * Hosts the core order list with an optional order-type filter and title, both read from the
 * launching intent. orderType is read before setContentView, so it is already set when the layout
 * is inflated and a list fragment can query getOrderType.
 */
package com.calnelio.xai.reduce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.commons.lang3.StringUtils;
import app.ui.BaseActivity;

import com.calnelio.xai.R;

public class CoreOrderRecordsActivity extends BaseActivity {

    public String orderType;

    public String getOrderType() {
        return this.orderType;
    }

    @Override
    public String getAppId() {
        return CoreOrderRecordsActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.orderType = intent.getStringExtra("orderType");

        setContentView(R.layout.activity_core_order_records);

        String title = intent.getStringExtra("title");
        // A null or empty title keeps the activity's default title.
        if (StringUtils.isNotEmpty(title)) {
            setTitle(title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
