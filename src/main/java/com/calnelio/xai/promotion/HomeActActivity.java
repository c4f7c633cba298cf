/*
 * Presents the day's activity screen with a banner and two entry rows: one opens
 * CreateGoodReviewsActivity carrying a log tag as an extra, the other opens ClockInActivity with
 * no extras. Views are looked up once in onCreate and kept in fields, and onResume logs the page
 * view before the base resume.
 */
package com.calnelio.xai.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.ui.BaseActivity;
import app.util.UrlConstants;

import com.calnelio.xai.R;
import com.calnelio.xai.create.CreateGoodReviewsActivity;
import com.calnelio.xai.one.ClockInActivity;

public class HomeActActivity extends BaseActivity {

    private ImageView banner;

    private LinearLayout goodReviewsButton;

    private LinearLayout clockInButton;

    @Override
    public String getAppId() {
        return HomeActActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act);

        this.banner = findViewById(R.id.banner);
        loadQrImage(this.banner);

        this.goodReviewsButton = findViewById(R.id.goodReviewsButton);
        this.clockInButton = findViewById(R.id.clockInButton);

        // Only this button attaches a string extra under UrlConstants.logInfoKey, so the opened
        // screen receives a tag naming this entry point.
        this.goodReviewsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is overridden below to return this activity, so the Intent is built
                // against the activity rather than the anonymous listener.
                Intent intent = new Intent(getContext(), CreateGoodReviewsActivity.class);
                intent.putExtra(UrlConstants.logInfoKey, "pv_ps_首页_今日活动(好评截图)");
                startActivity(intent);
            }
        });

        this.clockInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without extras, unlike the reviews button.
                Intent intent = new Intent(getContext(), ClockInActivity.class);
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
        sendOperateLog("pv_ps_首页_今日活动详情页");
        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
