/*
 * Shows the page after a check is submitted. It has a status image and description that
 * preferences can configure, an order summary from the launching intent's "tips" extra, and a
 * button that closes the page. The action bar is hidden, and each resume logs a page view.
 */
package com.calnelio.xai.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.ImageLoader;

import com.calnelio.xai.R;

public class CheckSuccessActivity extends BaseActivity {


   @Override
   public String getAppId() {
      return CheckSuccessActivity.class.getName();
   }

   @Override
   public Context getContext() {
      return CheckSuccessActivity.this;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         actionBar.hide();
      }
      setContentView(R.layout.activity_check_success);
      // 返回按钮
      Button backButton = findViewById(R.id.check_success_finish_button);

      ImageView statusImage = findViewById(R.id.check_status_image);
      // A stored preference value replaces the built-in image address; the default applies only
      // when nothing is stored.
      String imageUrl = getStringPrefOrDefault("conf_image_for_check_status",
            "http://images.example/base/wechat2.jpg");
      logDebug("图片地址：" + imageUrl);
      ImageLoader.load(getContext(), imageUrl, statusImage);

      TextView describeView = findViewById(R.id.check_describe_view);
      String describe = getStringPrefOrDefault("conf_describe_for_check_status",
            "如需加急，可选购加速包(低至4元)，3分钟出结果!\n" +
                  "扫一扫↑联系企业客服立即加速!");
      logDebug("描述内容：" + describe);
      describeView.setText(describe);

      // The longer phrase, which starts with the shorter one, is tested first. When it is present,
      // the highlight then covers all of it rather than only its prefix.
      if (describe.contains("加速包免费")) {
         AppUtils.highlightText(describeView, describe, "加速包免费");
      } else {
         AppUtils.highlightText(describeView, describe, "加速包");
      }

      TextView orderInfoView = findViewById(R.id.check_order_info_view);
      // This is null when the extra is absent, and setText then shows empty text.
      String orderInfo = getIntent().getStringExtra("tips");
      orderInfoView.setText(orderInfo);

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
      sendOperateLog("pv_ps_查重提交成功页");
   }
}
