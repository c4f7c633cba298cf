/*
 * Shows one daily entry with a list of recommendations beneath it. onCreate loads the detail for
 * the id in the launching intent, wires clicks on the recommendation list, then requests the first
 * page of recommendations. onStatusResult fills five text views from a response's data map, while
 * DetailRecommendCallback fills the list. Tapping a recommendation opens another instance of this
 * activity for that entry's id, so the screen can stack on itself.
 */
package com.calnelio.xai.daily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.ApiCallback2;

import app.collection.ListUtils;

import com.calnelio.xai.R;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import app.request.JsonGetRequest;

import app.ui.BaseActivity;

import app.util.HttpUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

public class DailyDetailActivity extends BaseActivity {

    /**
     * Holds the data map of the last detail response.
     */
    private Map<String, Object> detailData;
    /**
     * Backs both the list adapter and the item-click lookup.
     */
    List<Map<String, Object>> recommendList;

    /**
     * Stays 1 in this class, so only the first page is requested.
     */
    int pageNum = 1;

    DailyListFragment.DailyListAdapter listAdapter;

    public void loadRecommendList(int pageNum, ApiCallback2 callback) {
        // For example, pageNum 1 gives "pageNum=1&userId=<id>&pageSize=7&typeList=6,7,8", asking
        // for seven items per page across types 6, 7 and 8.
        String url = UrlConstants.dailyRecommendUrl + "pageNum=" + pageNum + "&userId=" + this.getLoginUserId() + "&pageSize=7&typeList=6,7,8";
        Request<Map<String, Object>> request = new JsonGetRequest(this.getContext(), callback, callback, null, url, Request.Method.GET);
        // The tag is the activity's class name, so these requests can be matched by getAppId.
        request.setTag(this.getAppId());
        RequestManager.getRequestQueue(this.getContext()).add(request);
    }

    @Override
    public String getAppId() {
        return DailyDetailActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_daily_detail);
        this.loadDetail();
        this.setupRecommendClick();
        this.loadRecommendList(pageNum, new DetailRecommendCallback());
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onStatusResult(Map<String, Object> rawData) {
        // Nothing is filled when HttpUtils.getData returns null; the failure is only logged.
        detailData = HttpUtils.getData(rawData);
        if (detailData == null) {
            this.logDebug("网络返回数据异常，res is null");
            return;
        }
        TextView viewTimes = this.findViewById(R.id.viewTimes);
        TextView praise = this.findViewById(R.id.praise);
        TextView createTime = this.findViewById(R.id.time);
        TextView content = this.findViewById(R.id.content);
        TextView title = this.findViewById(R.id.title);
        // tv and keys are parallel arrays; a key that is absent or null in the data leaves that
        // view's layout text unchanged.
        TextView[] tv = { viewTimes, praise, createTime, content, title  };
        String[] keys = {"viewTimes", "praise", "createTime", "content", "title" };
        for (int i = 0; i < keys.length; i++) {
            if (detailData.get(keys[i]) != null) {
                Object value = detailData.get(keys[i]);
                if (value != null) {
                    tv[i].setText(value.toString());
                }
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
        sendOperateLog("pv_ps_精选详情页");
    }

    public void loadDetail() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // Expects the launching intent to carry extras with an "id" string, which is appended
        // straight after dailyViewUrl and before "?userId=".
        String id = bundle.getString("id");

        ResponseCallback callback = new ResponseCallback();

        String url = UrlConstants.dailyViewUrl + id + "?userId=" + getLoginUserId();
        JsonGetRequest request = new JsonGetRequest(this.getContext(), callback, callback, null  , url, Request.Method.GET);
        RequestManager.getRequestQueue(this.getContext()).add(request);
    }

    /**
     * On failure, a short toast is shown. On success, the list is filled only when the status text
     * is "1" and the returned list is non-empty; otherwise the list keeps its layout visibility.
     */
    public class DetailRecommendCallback extends ApiCallback2 {

        Toast errorToast;

        @Override
        public void onFailure(VolleyError volleyError) {
            errorToast = Toast.makeText(getContext(),"网络请求失败，请重试",Toast.LENGTH_SHORT);
            errorToast.show();
        }

        @Override
        public void onSuccess(Map<String, Object> rawData) {
            Object status = rawData.get("status");
            ListView listView;
            if (status != null && "1".equals(status.toString())  ) {
                recommendList = HttpUtils.getList(rawData);
                if (ListUtils.isNotEmpty(recommendList)) {
                    listView = findViewById(R.id.recommendList);
                    listView.setVisibility(View.VISIBLE);
                    // The adapter class from DailyListFragment is reused here, with the grid item
                    // layout.
                    listAdapter = new DailyListFragment.DailyListAdapter(getContext(), recommendList, R.layout.list_daily_grid_item);
                    listView.setAdapter(listAdapter);
                }
            }
        }
    }

    public void setupRecommendClick() {
        // The listener is set in onCreate before any data arrives, so a tap depends on
        // recommendList having been filled by DetailRecommendCallback.
        ListView dailyList = findViewById(R.id.recommendList);
        dailyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DailyDetailActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes recommendList, the same list handed to the adapter, so the
                // tapped row and the map correspond.
                Map<String,Object> data = recommendList.get(position);
                // Each recommendation's id becomes the new activity's "id" extra, which loadDetail
                // reads.
                String noticeId = data.get("id").toString();
                bundle.putString("id" , noticeId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
