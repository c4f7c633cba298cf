/*
 * Tells the user their free checks are used up. It shows the tip text passed in the launching
 * intent under the "tips" key, highlights fixed phrases in it and in a second fixed notice, and
 * offers a button to the paid check screen. onResume logs a page view.
 */
package com.calnelio.xai.one;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnelio.xai.R;
import com.calnelio.xai.pay.PayCheckActivity;

import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.UrlConstants;

public class NoAvalibleTipsActivity extends BaseActivity {



  @Override
  public String getAppId() {
    return NoAvalibleTipsActivity.class.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.no_more_tips_activity2);
    TextView rulesView = findViewById(R.id.core_rules_view);
    TextView freeRechecksRulesView = findViewById(R.id.free_rechecks_rules_view);
    AppUtils.highlightText(freeRechecksRulesView, "此外，系统每日0点为您自动赠送1次免费查重次数\n敬请关注使用！", "自动赠送1次免费查重");
    Button pay = findViewById(R.id.pay_new);

    pay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getContext(), PayCheckActivity.class);
        // The extra under logInfoKey carries a log label that names this page as the source.
        intent.putExtra(UrlConstants.logInfoKey, "pv_ps_付费查重介绍页(价格)from免费用尽");
        startActivity(intent);
      }
    });

    Intent intent = getIntent();
    String text = intent.getStringExtra("tips");
    rulesView.setText(text);

    // The phrase is highlighted inside the text just set; with no "tips" extra, that text is null.
    AppUtils.highlightText(rulesView, text, "免费查重");



  }


  @Override
  public void onResume() {
    super.onResume();
    sendOperateLog("pv_ps_免费查重次数用尽提示页");
  }

  @Override
  public Context getContext() {
    return this;
  }
}
