/*
 * Shows a promotion screen: onCreate inflates the layout and hands its banner image view to the
 * inherited loadQrImage, and each onResume records a page-view tag through sendOperateLog before
 * the base resume runs.
 */
package com.calnelio.xai.promotion;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import app.ui.BaseActivity;

import com.calnelio.xai.R;

public class FreeOfficaActivity extends BaseActivity {

    private ImageView banner;

    @Override
    public String getAppId() {
        return FreeOfficaActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_office_act);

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
        // Logged on every resume, so returning to this screen from another one counts as a new
        // view.
        sendOperateLog("pv_ps_报告_福利群活动详情");
        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
