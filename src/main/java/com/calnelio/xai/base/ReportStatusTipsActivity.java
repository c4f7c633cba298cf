/*
 * Shows a tip page for a report that is still in progress, laid out like the check-success page.
 * It reads the same preference keys for its image and description, shows the intent's "tips"
 * extra, and closes on the back button. Each resume logs a page view.
 */
package com.calnelio.xai.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.ImageLoader;

import com.calnelio.xai.R;

public class ReportStatusTipsActivity extends BaseActivity {


   @Override
   public String getAppId() {
      return ReportStatusTipsActivity.class.getName();
   }

   @Override
   public Context getContext() {
      return ReportStatusTipsActivity.this;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_report_status_tips);

      ImageView statusImage = findViewById(R.id.check_status_image);
      String imageUrl = getStringPrefOrDefault("conf_image_for_check_status",
            "http://images.example/base/wechat2.jpg");
      ImageLoader.load(getContext(), imageUrl, statusImage);

      TextView describeView = findViewById(R.id.check_describe_view);
      String describe = getStringPrefOrDefault("conf_describe_for_check_status",
            "如需加急，可选购加速包(低至4元)，3分钟出结果!\n" +
                  "扫一扫↑联系企业客服立即加速!");
      describeView.setText(describe);

      // Highlights the longer phrase when it is present, otherwise the shorter word; the built-in
      // default text takes the first branch.
      if (describe.contains("加速包")) {
         AppUtils.highlightText(describeView, describe, "加速包");
      } else {
         AppUtils.highlightText(describeView, describe, "加速");
      }

      TextView orderInfoView = findViewById(R.id.check_order_info_view);
      // This is null when the extra is missing, which leaves the text view empty.
      String orderInfo = getIntent().getStringExtra("tips");
      orderInfoView.setText(orderInfo);

      // Finishing returns to whichever screen launched this one.
      Button backButton = findViewById(R.id.check_success_finish_button);
      backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            finish();
         }
      });
   }

   @Override
   public void onResume() {
      super.onResume();
      sendOperateLog("pv_ps_报告_进行中提示页");
   }
}
