/*
 * Shows how to unlock a report: onCreate loads an image from a URL read from preferences into the
 * report view through ImageLoader, sets title and description texts from preferences, and makes
 * the unlock row open FreeUnlockActivity. Each preference read has a built-in default, and
 * onResume logs a page view before the base resume.
 */
package com.calnelio.xai.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.util.ImageLoader;

import com.calnelio.xai.R;

public class UnlockReportActActivity extends BaseActivity {

    private ImageView reportImage;

    private TextView describeText;

    private TextView titleText;

    private LinearLayout unlockButton;

    @Override
    public String getAppId() {
        return UnlockReportActActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_report_act);

        this.reportImage = findViewById(R.id.reportImage);
        // Each getStringPrefOrDefault call here pairs a preference key with the literal to use as
        // its default; the resulting URL goes to ImageLoader.load with this activity as context.
        String imageUrl = getStringPrefOrDefault("conf_image_for_unlock_report", "http://www.promo.example/base/wechat2.jpg");
        ImageLoader.load(getContext(), imageUrl, this.reportImage);

        // The title is read before the description but set after it; the order has no effect
        // because the two texts go to separate views.
        String title = getStringPrefOrDefault("conf_title_for_unlock_report", "如何解锁？只需1元");

        String describe = getStringPrefOrDefault("conf_describe_for_unlock_report", "操作方式：扫一扫公众号↓发送「查重编号」并注明「解锁报告」");
        this.describeText = findViewById(R.id.describeText);
        this.describeText.setText(describe);

        this.titleText = findViewById(R.id.titleText);
        this.titleText.setText(title);

        this.unlockButton = findViewById(R.id.unlockButton);
        this.unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens FreeUnlockActivity without extras.
                Intent intent = new Intent(getContext(), FreeUnlockActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        sendOperateLog("pv_ps_报告_解锁查重报告");
        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
