/*
 * Shows the paid order's number and offers two ways out: the records button opens
 * CoreOrderRecordsActivity for reduce orders and closes this page, and the close button only
 * closes it. Each resume logs a page view.
 */
package com.calnelio.xai.reduce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.calnelio.xai.R;
import com.calnelio.xai.util.OrderType;

import app.ui.BaseActivity;
import app.util.AppUtils;

/**
 * Shown after a reduce order was paid (CreateMachineReduceActivity): the "orderNo" extra and a way
 * to the reduce order records.
 */
public class ReduceOrderPaySuccessActivity extends BaseActivity {

    @Override
    public String getAppId() {
        return ReduceOrderPaySuccessActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reduce_order_pay_success);
        setTitle("支付成功");

        final String orderNo = getIntent().getStringExtra("orderNo");
        TextView orderNoView = findViewById(R.id.reduce_success_order_no);
        // isNotEmpty treats both a missing extra and "" as no order number, and the line is then
        // hidden.
        if (StringUtils.isNotEmpty(orderNo)) {
            orderNoView.setText("订单号：" + orderNo);
            // 长按复制订单号
            orderNoView.setOnLongClickListener(v -> {
                // A long press copies only the bare order number, without the label.
                AppUtils.copyToClipboard(getContext(), orderNo);
                return true;
            });
        } else {
            orderNoView.setVisibility(View.GONE);
        }

        findViewById(R.id.reduce_success_records_button).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), CoreOrderRecordsActivity.class);
            // Sent as text, e.g. REDUCE's code 1 becomes "1".
            intent.putExtra("orderType", String.valueOf(OrderType.REDUCE.getCode()));
            startActivity(intent);
            // Closing here means going back from the records does not return to this page.
            finish();
        });
        findViewById(R.id.reduce_success_close_button).setOnClickListener(v -> finish());
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_降重支付成功页");
    }
}
