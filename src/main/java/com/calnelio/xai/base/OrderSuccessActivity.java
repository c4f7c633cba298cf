/*
 * Shows the order-confirmation page with the order id from the intent's "id" extra. One button
 * copies that id to the clipboard, and another loads an instructions page into an embedded web
 * view. Each resume logs a page view.
 */
package com.calnelio.xai.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.UrlConstants;

import com.calnelio.xai.R;
import com.calnelio.xai.util.customview.CustomWebView;

public class OrderSuccessActivity extends BaseActivity {

   /**
    * These are held as fields because the copy listener reads orderIdView's text only when it is
    * tapped.
    */
   TextView copyOrderIdButton;
   TextView orderIdView;

   @Override
   public String getAppId() {
      return OrderSuccessActivity.class.getName();
   }

   @Override
   public Context getContext() {
      return OrderSuccessActivity.this;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_order_success);

      // 查看说明按钮
      Button instructionsButton = findViewById(R.id.order_success_finish_button);
      copyOrderIdButton = findViewById(R.id.order_success_copy_order_id_button);
      orderIdView = findViewById(R.id.order_id_view);

      copyOrderIdButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Copies whatever the view shows at click time, so the layout's own text is copied
            // when no id was passed.
            AppUtils.copyToClipboard(getContext(), orderIdView.getText().toString());
         }
      });

      Intent intent = getIntent();

      String orderId = intent.getStringExtra("id");
      // Only a non-empty value replaces the layout text.
      if (StringUtils.isNotEmpty(orderId)) {
         orderIdView.setText(orderId);
      }


      final CustomWebView webView = findViewById(R.id.payment_success_dialog_view);

      // Caching is turned off so each load fetches the page again, and JavaScript is enabled for
      // that page.
      webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      webView.getSettings().setJavaScriptEnabled(true);
      instructionsButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The page loads only on tap, never during creation.
            webView.loadUrl(UrlConstants.workUrl3);
         }
      });
   }

   @Override
   public void onResume() {
      super.onResume();
      sendOperateLog("pv_ps_下单成功页");
   }
}
