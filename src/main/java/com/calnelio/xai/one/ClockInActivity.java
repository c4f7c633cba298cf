/*
 * Drives the daily clock-in screen. onCreate wires the views, then fires two independent GET
 * requests: one for the user's clock records, which fills a nine-day grid and disables the button
 * if today is already recorded, and one for the benefit counts shown in two text views. Tapping
 * the button sends a clock-in request and greys the button out while it is sent. Every request
 * carries the activity's tag and the app info appended to the url. A status of "1" counts as
 * success; any other status shows the server's data text in a toast.
 */
package com.calnelio.xai.one;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelio.xai.R;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.collection.ListUtils;
import app.request.JsonGetRequest;
import app.ui.PublishActivity;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClockInActivity extends PublishActivity {

  GridView clockGridView;
  TextView remainingTimesView;
  TextView usedTimesView;

  /**
   * Requests the remaining and used counts for the logged-in user; BenefitCallback writes the
   * results straight into the two text views.
   */
  public void loadBenefit(BenefitCallback benefitCallback) {
    String url = new StringBuilder(UrlConstants.baseUrl)
            .append("v4/one/benefit/view")
            .append("?userId=").append(getLoginUserId())
            .toString();
    url = appendAppInfo(url);

    Request<Map<String, Object>> jsonGetRequest =
            new JsonGetRequest(this, benefitCallback, benefitCallback, null,
                    url, Request.Method.GET);
    jsonGetRequest.setTag(getAppId());
    RequestManager.getInstance(this).add(jsonGetRequest);
  }

  public void loadClockRecords(ClockRecordsCallback clockRecordsCallback) {
    String url = new StringBuilder(UrlConstants.baseUrl)
            .append("v4/one/clock/list")
            .append("?userId=").append(getLoginUserId())
            .append("&pageNum=").append(1)
            .toString();
    url = appendAppInfo(url);

    // Resets the button label before the records arrive; ClockRecordsCallback replaces it when
    // today is already clocked in.
    setButtonLabel("点我打卡");

    Request<Map<String, Object>> jsonGetRequest =
            new JsonGetRequest(this, clockRecordsCallback, clockRecordsCallback, null,
                    url, Request.Method.GET);
    jsonGetRequest.setTag(getAppId());
    RequestManager.getInstance(this).add(jsonGetRequest);

  }


  /**
   * The user id goes out twice: in the url from getLoginUserId, and in paramsMap from the stored
   * preference.
   */
  public void clockIn(HashMap<String, String> paramsMap) {
    PublishCallback publishCallback = new PublishCallback();

    String url = new StringBuilder(UrlConstants.baseUrl)
            .append("v4/one/clock/create")
            .append("?userId=").append(getLoginUserId())
            .toString();
    url = appendAppInfo(url);

    Request<Map<String, Object>> jsonGetRequest =
            new JsonGetRequest(this, publishCallback, publishCallback, paramsMap,
                    url, Request.Method.GET);
    jsonGetRequest.setTag(getAppId());
    // publishButton is inherited from PublishActivity. It is disabled before the request is
    // queued, so a second tap cannot send another clock-in meanwhile.
    publishButton.setEnabled(false);
    publishButton.setTextColor(Color.GRAY);
    RequestManager.getInstance(this).add(jsonGetRequest);
  }


  public void initViews() {
    remainingTimesView = findViewById(R.id.remaining_times);
    usedTimesView = findViewById(R.id.used_times);

    // initViews must run before loadClockRecords, whose callback changes the label of this same
    // button and may disable it.
    publishButton = findViewById(R.id.btn_publish);

    publishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        sendOperateLog("pv_btn_打卡");
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("userId", getPrefs().getString("id", "0"));
        clockIn(paramsMap);
      }
    });
  }


  @Override
  public String getAppId() {
    return ClockInActivity.class.getName();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.clock_in_activity);

    // The two loads are independent; whichever response arrives first updates only its own views.
    initViews();
    loadClockRecords(new ClockRecordsCallback());
    loadBenefit(new BenefitCallback());
  }

  public class BenefitCallback implements Response.Listener<Map<String, Object>>, Response.ErrorListener {
    Toast toast;

    @Override
    public void onErrorResponse(VolleyError error) {
      toast = Toast.makeText(getBaseContext(), "[CODE 1001]网络请求失败，请稍后重试！", Toast.LENGTH_SHORT);
      toast.show();
    }

    @Override
    public void onResponse(Map<String, Object> response) {
      if (response.get("status") != null && "1".equals(response.get("status").toString())) {
        Map<String, Object> data = HttpUtils.getData(response);

        // Each count is written only when the server supplies it, so a missing field leaves the
        // view's earlier text.
        if (data.get("availableTimes") != null) {
          String availableTimes = data.get("availableTimes").toString();
          remainingTimesView.setText(availableTimes);
        }


        if (data.get("usedTimes") != null) {
          String usedTimes = data.get("usedTimes").toString();
          usedTimesView.setText(usedTimes);

        }

      } else {
        // Without a data field, the toast shows the literal text "null".
        String toastText = "null";
        if (response.get("data") != null) {
          toastText = response.get("data").toString();
        }
        toast = Toast.makeText(getBaseContext(), toastText, Toast.LENGTH_SHORT);
        toast.show();
      }
    }
  }


  public class ClockRecordsCallback implements Response.Listener<Map<String, Object>>, Response.ErrorListener {
    Toast toast;

    @Override
    public void onErrorResponse(VolleyError error) {
      toast = Toast.makeText(getBaseContext(), "[CODE 1001]网络请求失败，请稍后重试！", Toast.LENGTH_SHORT);
      toast.show();
    }

    @Override
    public void onResponse(Map<String, Object> response) {
      if (response.get("status") != null && "1".equals(response.get("status").toString())) {
        List<Map<String, Object>> data = HttpUtils.getList(response);

        Set<String> isClockSet = new HashSet<>();
        if (ListUtils.isNotEmpty(data)) {
          for (int i = 0; i < data.size(); i++) {
            // The cast assumes clockDate arrives as a string; any other type throws
            // ClassCastException.
            String key = (String) data.get(i).get("clockDate");
            isClockSet.add(key);
          }
        }
        // the last 9 days, each marked as clocked in or not
        List<Map<String, String>> dateList = new ArrayList<Map<String, String>>();
        for (int i = 0; i < 9; i++) {
          // A day counts as clocked in only when its string exactly equals a returned clockDate,
          // so both must use the same date format.
          String dateStr = AppUtils.getDateBefore(i);
          String isClockText = isClockSet.contains(dateStr) ? "已打卡" : "未打卡";
          Map<String, String> map = new HashMap<String, String>();
          map.put("date", dateStr);
          map.put("isClock", isClockText);
          dateList.add(map);
        }


        // In each grid cell, a row's "date" and "isClock" values go into the views at the matching
        // positions in to.
        String[] from = {"date", "isClock"};
        int[] to = {R.id.date, R.id.isClock};

        SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), dateList,
                R.layout.clock_date_grid_item, from, to);

        clockGridView = findViewById(R.id.grid_view);
        clockGridView.setAdapter(adapter);


        // Only today's entry disables the button; clock-ins on other days show only in the grid.
        if (isClockSet.contains(AppUtils.getToday())) {
          publishButton.setEnabled(false);
          publishButton.setText("今日\n已打卡");
        }
      } else {
        String toastText = "null";
        if (response.get("data") != null) {
          toastText = response.get("data").toString();
        }
        toast = Toast.makeText(getBaseContext(), toastText, Toast.LENGTH_SHORT);
        toast.show();
      }
    }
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
    sendOperateLog("pv_ps_今日打卡");
  }

}
