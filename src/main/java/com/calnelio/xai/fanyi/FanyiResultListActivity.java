/*
 * Sets activity_fanyi_result_list as its content, uses its class name as its app id, and logs a
 * page view on each resume.
 */
package com.calnelio.xai.fanyi;

import android.content.Context;
import android.os.Bundle;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

public class FanyiResultListActivity extends BaseActivity {
    @Override
    public String getAppId() {
        return FanyiResultListActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanyi_result_list);

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, including returns from another app, not only after onCreate.
        sendOperateLog("pv_ps_翻译记录");
    }

}
