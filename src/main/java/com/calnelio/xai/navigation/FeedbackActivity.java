/*
 * Collects free-text feedback and posts it to the server. The submit item in the options menu
 * triggers submitFeedback, which reads the text box and the stored user id and queues a POST
 * request whose responses go to one FeedbackCallback; a success status closes the screen, and
 * anything else shows a toast. Requests are tagged with getAppId so onDestroy can cancel any that
 * are still pending when the screen goes away.
 */
package com.calnelio.xai.navigation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.calnelio.xai.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.request.JsonGetRequest;
import app.ui.BaseActivity;
import app.util.RequestManager;
import app.util.UrlConstants;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

  EditText contentEdit;

  public void submitFeedback() {
    // The view is looked up on each submit, and the text is sent as-is, so an empty box is still
    // posted.
    contentEdit = findViewById(R.id.content_edit);
    HashMap<String, String> paramsMap = new HashMap<String, String>();
    paramsMap.put("content", contentEdit.getText().toString());
    // The user id falls back to "0" when no id is stored in preferences.
    paramsMap.put("userid", getPrefs().getString("id", "0"));

    FeedbackCallback feedbackCallback = new FeedbackCallback();

    String url = new StringBuilder(UrlConstants.baseUrl)
            .append("v1/feedback/create").toString();
    Request<Map<String, Object>> jsonGetRequest =
            new JsonGetRequest(this, feedbackCallback, feedbackCallback, paramsMap,
                    url, Request.Method.POST);
    // onDestroy's cancelAll matches this tag, so changing getAppId changes which requests are
    // cancelled.
    jsonGetRequest.setTag(getAppId());
    RequestManager.getInstance(this).add(jsonGetRequest);
  }

  @Override
  public String getAppId() {
    return FeedbackActivity.class.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_activity);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.feedback_menu, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    RequestManager.getInstance(this).cancelAll(getAppId());
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Only the submit item is handled here; every other item goes to the base class.
    if (id == R.id.submit_button) {
      submitFeedback();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * One object serves as both listeners of the request. onErrorResponse always shows the fixed
   * network error; onResponse branches on the response status.
   */
  public class FeedbackCallback implements Response.Listener<Map<String, Object>>, Response.ErrorListener {

    Toast toast;

    @Override
    public void onErrorResponse(VolleyError error) {
      toast = Toast.makeText(FeedbackActivity.this, "[CODE 1001]网络请求失败，请稍后重试！",
              Toast.LENGTH_SHORT);
      toast.show();
    }

    @Override
    public void onResponse(Map<String, Object> response) {
      Log.i("sjl", "login res status:" + response.get("status") + " data: " + response.get("data"));
      // The status is compared through toString, so both a numeric 1 and the string "1" count as
      // success; a missing status falls to the error branch.
      if (response.get("status") != null && "1".equals(response.get("status").toString())) {
        toast = Toast.makeText(FeedbackActivity.this, "发送成功", Toast.LENGTH_SHORT);
        toast.show();
        finish();
      } else {
        String msg = "[CODE 1001]网络请求失败，请稍后重试！";
        // When the server's data field is present, it replaces the fixed error text.
        if(response.get("data") != null) {
          msg = response.get("data").toString();
        }

        toast = Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_SHORT);
        toast.show();
      }

    }
  }


  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    sendOperateLog("pv_ps_反馈");
  }

  @Override
  public Context getContext() {
    return this;
  }
}
