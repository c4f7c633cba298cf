/*
 * Shows a fixed payment-success notice: onCreate sets a status icon, a static message text and a
 * window title, and wires the left button to finish() so it closes this screen and returns to the
 * one beneath on the back stack. onResume logs a page view.
 */
package com.calnelio.xai.promotion;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.BaseActivity;

import com.calnelio.xai.R;

public class UnlockOrderPaySuccessActivity extends BaseActivity {
    @Override
    public String getAppId() {
        return UnlockOrderPaySuccessActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_order_pay_success_act);

        ImageView statusImage = findViewById(R.id.statusImage);
        TextView statusText = findViewById(R.id.statusText);

        // setBackgroundResource sets the view's background, not its image source, so any src set
        // in the layout would draw on top of this icon.
        statusImage.setBackgroundResource(R.drawable.xai_status_last_big_icon);
        statusText.setText("您已支付成功！\n报告正在解锁中，预计1-2分钟解锁完成，请您稍后重新进入「报告」列表页使用！");

        setTitle("支付成功提示");
        Button leftButton = findViewById(R.id.leftButton);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        // Here super.onResume() runs before sendOperateLog, the reverse of the other screens in this
        // package.
        super.onResume();
        sendOperateLog("pv_ps_解锁报告成功页");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
