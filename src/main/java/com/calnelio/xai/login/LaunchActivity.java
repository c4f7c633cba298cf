/*
 * Splash screen: it hides the action bar, shows activity_launch and sends launch events. After
 * 1500 ms of staying resumed it opens LoginActivity and finishes. The delay is a Handler message
 * with what 0, posted in onResume and removed in onPause.
 */
package com.calnelio.xai.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

public class LaunchActivity extends BaseActivity {

    /**
     * Created with the no-arg constructor while the activity is being built, so it runs on the
     * main thread's looper. Any message it receives opens login.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            super.handleMessage(msg);
        }
    };

    @Override
    public String getAppId() {
        return LaunchActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent once per creation; the page-view event in onResume is sent on every resume.
        this.sendSimpleOperateLog("app_launch_xai");
        
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        
        setContentView(R.layout.activity_launch);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.sendSimpleOperateLog("pv_ps_启动");
        // what 0 must match removeMessages(0) in onPause, or leaving the splash would not stop
        // login from opening.
        this.delayHandler.sendEmptyMessageDelayed(0, 1500);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume sends it again, so login opens once and never after the splash is left.
        this.delayHandler.removeMessages(0);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
