/*
 * Reads a daily type from the launching intent's "dailyType" extra, using 0 when it is missing.
 * The value is stored before the superclass onCreate and setContentView run, so anything that
 * calls getDailyType while the screen is being created already sees it.
 */
package com.calnelio.xai.daily;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

public class DailyListActivity extends BaseActivity {

    public int dailyType;

    /**
     * Set to 6, which differs from the 0 that onCreate uses when the extra is missing; onCreate
     * does not read this field.
     */
    public static int defaultDailyType = 6;

    public int getDailyType() {
        return dailyType;
    }

    public void setDailyType(int dailyType) {
        this.dailyType = dailyType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int dailyType = this.getIntent().getIntExtra("dailyType", 0);
        this.setDailyType(dailyType);
        logDebug("dailyType is " + dailyType);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_daily_list);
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
        super.onResume();
    }

    @Override
    public String getAppId() {
       return DailyListActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

}
