/*
 * Displays the screen that UnlockReportActActivity's unlock button opens; onCreate sets the layout
 * and passes the banner view to the inherited loadQrImage, and onResume logs a page-view tag.
 */
package com.calnelio.xai.promotion;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import app.ui.BaseActivity;

import com.calnelio.xai.R;

public class FreeUnlockActivity extends BaseActivity {

    private ImageView banner;

    @Override
    public String getAppId() {
        return FreeUnlockActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_unlock_act);

        this.banner = findViewById(R.id.banner);
        loadQrImage(this.banner);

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
        // Sent before super.onResume() on each resume rather than once per creation, so the tag is
        // counted again after the user comes back from another screen.
        sendOperateLog("pv_ps_解锁报告活动引导页");
        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
