/*
 * Shows the settings list and routes taps on its rows. initViews finds three row views and gives
 * each one the shared itemClickListener. That listener switches on the tapped view's id to open
 * the help, about, feedback or service screen or to show the exit dialog; ids without a case do
 * nothing. onResume logs a page view.
 */
package com.calnelio.xai.one;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calnelio.xai.R;
import com.calnelio.xai.navigation.AboutActivity;
import com.calnelio.xai.navigation.FeedbackActivity;

import app.ui.BaseActivity;

public class ToolSettingActivity extends BaseActivity {

  private LinearLayout aboutLayout;
  private LinearLayout logoutLayout;
  private LinearLayout helpLayout;

  public void initViews() {
    helpLayout = findViewById(R.id.tool_help_item);
    aboutLayout = findViewById(R.id.tool_about_item);
    // logoutLayout holds the logout_button view, so tapping it goes to the logout_button case and
    // opens the exit dialog.
    logoutLayout = findViewById(R.id.logout_button);

    // All three lookups must find views in the layout; a missing id leaves a null in the array,
    // and setOnClickListener then throws.
    LinearLayout[] itemList = new LinearLayout[]{aboutLayout, helpLayout, logoutLayout};
    for (int i = 0; i < itemList.length; i++) {
      itemList[i].setOnClickListener(itemClickListener);
    }

  }


  @Override
  public void onDestroy() {
    super.onDestroy();
  }


  @Override
  public String getAppId() {
    return ToolSettingActivity.class.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.tool_fragment_setting);

    initViews();

  }

  /**
   * As a field initializer, this runs when the activity object is constructed, before onCreate, so
   * initViews always finds it set.
   */
  View.OnClickListener itemClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Dispatch goes by view id, so a row reacts only if it was given this listener and its id
      // has a case here.
      switch (v.getId()) {
        case R.id.tool_help_item:
          Intent intent = new Intent(getContext(), HelpActivity.class);
          startActivity(intent);
          break;
        case R.id.tool_about_item:
          Intent aboutIntent = new Intent(getContext(), AboutActivity.class);
          startActivity(aboutIntent);
          break;
        case R.id.tool_feedback_item:
          Intent feedbackIntent = new Intent(getContext(), FeedbackActivity.class);
          startActivity(feedbackIntent);
          break;

        case R.id.logout_button:
          showExitDialog();
          break;

        case R.id.tool_service_item:
          Intent serviceIntent = new Intent(getContext(), ServiceActivity.class);
          startActivity(serviceIntent);
          break;

        default:
          break;
      }
    }
  };

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    sendOperateLog("pv_ps_设置");
  }

  @Override
  public Context getContext() {
    return this;
  }
}
