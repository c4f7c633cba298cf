/*
 * Displays one article in an in-app WebView: onCreate inflates the layout and calls loadArticle,
 * which reads the article id and address from the launching intent's extras, logs a view event
 * keyed by the id, and loads the address.
 */
package com.calnelio.xai.navigation;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

public class DailyActivity extends BaseActivity {

  WebView webView;

  /**
   * Requires the launching intent to carry extras; if getExtras returns null, this throws before
   * anything loads.
   */
  public void loadArticle() {
    Bundle extras = getIntent().getExtras();
    String articleId = extras.getString("id");
    String articleUrl = extras.getString("url");
    sendOperateLog("dailyArticleView_" + articleId);

    webView = findViewById(R.id.webview);
    //调用loadUrl方法为WebView加入链接
    webView.loadUrl(articleUrl);
    // 防止产生调用系统浏览器的问题
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }
    });
  }

  @Override
  public String getAppId() {
    return DailyActivity.class.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.daily_activity);

    loadArticle();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }

  @Override
  public Context getContext() {
    return this;
  }
}
