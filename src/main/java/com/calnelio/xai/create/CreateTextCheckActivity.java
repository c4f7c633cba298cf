/*
 * Hosts the text-check layout and logs a page view on each resume, after the superclass resume has
 * run; the class name serves as its identifier.
 */
package com.calnelio.xai.create;

import android.content.Context;
import android.os.Bundle;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

public class CreateTextCheckActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_create_text_check);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.sendOperateLog("pv_ps_查重主页");
    }

    @Override
    public String getAppId() {
        return CreateTextCheckActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
