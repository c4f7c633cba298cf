/*
 * Shows the document-check layout with an options menu whose "my reports" item opens
 * ToolReportActivity, while other items fall through to the base handling. onResume logs a page
 * view after the base resume runs.
 */
package com.calnelio.xai.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.calnelio.xai.R;
import com.calnelio.xai.one.ToolReportActivity;

import app.ui.BaseActivity;

/**
 * 查重主页
 */
public class CreateFileCheckActivity extends BaseActivity {

    @Override
    public String getAppId() {
        return CreateFileCheckActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_file_check);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_file_check, menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_my_reports) {
            Intent intent = new Intent(this, ToolReportActivity.class);
            startActivity(intent);

            // Returning true marks the item as consumed, so the base class does not handle it as
            // well.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        sendOperateLog("pv_ps_查重主页");
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the Context that the base class asks for.
        return this;
    }

}
