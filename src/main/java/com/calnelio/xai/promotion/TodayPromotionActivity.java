/*
 * Shows today's promotion: onCreate sets the layout, passes the banner to the inherited
 * loadQrImage, fills the title and description from stored preferences, then sets the window title
 * to a fixed prefix joined with AppUtils.getToday(). onResume logs a page-view tag before the base
 * resume.
 */
package com.calnelio.xai.promotion;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.util.AppUtils;

import com.calnelio.xai.R;

import org.apache.commons.lang3.StringUtils;

public class TodayPromotionActivity extends BaseActivity {

    private ImageView banner;

    public void loadPromotionTexts() {

        TextView title = findViewById(R.id.bannerTitle);
        String titleText = getStringPref("conf_xai_todayPromotionTitle");
        // A null or empty preference falls back to a built-in headline, so the title always gets
        // text.
        if (StringUtils.isNotEmpty(titleText)) {
            title.setText(titleText);
        } else {
            title.setText("凭借好评截图，立享优惠！");
        }

        TextView describe = findViewById(R.id.describe);
        String describeText = getStringPref("conf_xai_todayPromotionDescribe");
        // The description has no fallback; when the preference is empty the layout's text stays.
        if (StringUtils.isNotEmpty(describeText)) {
            describe.setText(describeText);
        }
    }

    @Override
    public String getAppId() {
        return TodayPromotionActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.today_promotion_act);

        this.banner = findViewById(R.id.banner);
        loadQrImage(this.banner);

        loadPromotionTexts();

        // Computed once here in onCreate, so the date in the title is not refreshed on later
        // resumes of the same instance.
        setTitle("今日活动 | " + AppUtils.getToday());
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
        sendOperateLog("pv_ps_报告_福利群活动详情");
        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
