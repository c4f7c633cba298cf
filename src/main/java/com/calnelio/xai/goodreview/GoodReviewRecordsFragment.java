/*
 * Shows the signed-in user's good-review records in a grid and switches among loading, empty and
 * data panels. onCreateView inflates the layout and caches the panels, which onLoadData then uses;
 * onLoadData stops when checkLoginOrRedirect(true) returns false, otherwise it queues a GET for
 * the list tagged with the page name and shows the loading panel. RecordsLoadCallback.onSuccess
 * either binds the rows through RecordAdapter or shows the empty panel, and onDestroy cancels
 * every request still carrying the page-name tag.
 */
package com.calnelio.xai.goodreview;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.calnelio.xai.R;

import java.util.List;
import java.util.Map;

import app.ui.BaseFragment;
import app.util.RequestManager;
import app.util.UrlConstants;
import app.callback.ListApiCallback;
import app.collection.ListUtils;
import app.request.JsonGetRequest;
import org.apache.commons.lang3.StringUtils;

/**
 * 好评记录
 */
public class GoodReviewRecordsFragment extends BaseFragment {
    /**
     * Kept after onCreateView so showRecords can find the grid when the response arrives.
     */
    private View rootView;
    private GridView gridView;
    /**
     * In the shown code the scroll view, loading view and empty view are switched together so that
     * one of the three is visible at a time.
     */
    private ScrollView scrollView;
    private LinearLayout loadingView;
    private LinearLayout emptyView;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_\u597d\u8bc4\u8bb0\u5f55\u9875");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getPageName() {
        return GoodReviewRecordsFragment.class.getName();
    }

    @Override
    public void onLoadData() {
        // A failed check returns before any request is queued or any panel is changed.
        if (!checkLoginOrRedirect(true)) {
            return;
        }
        RecordsLoadCallback callback = new RecordsLoadCallback(getContext());
        // The user id becomes the userId query parameter of the list endpoint under
        // UrlConstants.baseUrl.
        String url = UrlConstants.baseUrl + "v1/goodreviews/list?userId=" + getUserId();
        // The same callback object fills both listener arguments of JsonGetRequest.
        JsonGetRequest request = new JsonGetRequest(getActivity(), callback, callback, null, url, Request.Method.GET);
        // The page-name tag is what lets onDestroy's cancelAll find this request.
        request.setTag(getPageName());
        RequestManager.getInstance(getActivity()).add(request);

        // Loading is shown as soon as the request is queued; onSuccess later replaces it with the
        // data or empty panel.
        loadingView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

    }

    /**
     * Each call builds a new adapter and looks the grid up in rootView again, so a reload replaces
     * the old rows.
     */
    public void showRecords(List<Map<String, Object>> dataList) {
        RecordAdapter adapter = new RecordAdapter(getActivity(), dataList);
        this.gridView = rootView.findViewById(R.id.grid_records);
        this.gridView.setAdapter(adapter);
    }

    public class RecordsLoadCallback extends ListApiCallback {
        public RecordsLoadCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<Map<String, Object>> result) {
            // An empty result shows the empty panel and leaves the grid's previous adapter in
            // place.
            if (ListUtils.isNotEmpty(result)) {
                showRecords(result);
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Serves one grid cell per record map; position doubles as the item id.
     */
    public class RecordAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Map<String, Object>> records;

        public RecordAdapter(Context context, List<Map<String, Object>> records) {
            this.records = records;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only a freshly inflated row looks up its child views; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_record, parent, false);
                holder = new ViewHolder();
                holder.idView = convertView.findViewById(R.id.view_record_id);
                holder.timeView = convertView.findViewById(R.id.view_record_time);
                holder.remarkView = convertView.findViewById(R.id.view_record_remark);
                holder.statusView = convertView.findViewById(R.id.view_record_status);
                holder.statusIcon = convertView.findViewById(R.id.view_record_status_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = records.get(position);
            // Each record must carry id, createTime and status: a missing key makes toString throw
            // a NullPointerException.
            holder.idView.setText(map.get("id").toString());
            holder.timeView.setText(map.get("createTime").toString());
            String statusValue = map.get("status").toString();
            // A recycled row still shows its last record, so it starts again from the layout's
            // waiting state, which a pending or unknown status keeps.
            holder.statusView.setText("等待审核");
            holder.statusView.setTextColor(getResources().getColor(R.color.gray_dark));
            holder.statusIcon.setBackgroundResource(R.drawable.good_review_status_waiting);
            holder.remarkView.setText("截图审核中，请耐心等待");
            // Status is compared as text, so a numeric 2 from the JSON becomes "2" and takes the
            // green branch; "3" takes the red branch and any other value keeps the waiting
            // defaults set above.
            if (statusValue.equals("2")) {
                holder.statusView.setText("\u5ba1\u6838\u901a\u8fc7");
                holder.statusView.setTextColor(getResources().getColor(R.color.good_review_status_green));
                holder.statusIcon.setBackgroundResource(R.drawable.good_review_status_green);
                holder.remarkView.setText("\u5df2\u8d60\u90011\u6b21\u514d\u8d39\u67e5\u91cd\u673a\u4f1a\uff0c\u5feb\u53bb\u67e5\u91cd\u9875\u4f7f\u7528\u5427~");
            } else if (statusValue.equals("3")){
                holder.statusView.setText("\u5ba1\u6838\u62d2\u7edd");
                holder.statusView.setTextColor(Color.RED);
                holder.statusIcon.setBackgroundResource(R.drawable.good_review_status_red);
                holder.remarkView.setText("\u8bf7\u60a8\u4e0a\u4f20\u6b63\u786e\u7684\u597d\u8bc4\u622a\u56fe(\u60a8\u5728\u5e94\u7528\u5546\u5e97\u9488\u5bf9\u6211\u4eecAPP\u7684\u597d\u8bc4)\u3001\u8bf7\u4e0d\u8981\u4e0a\u4f20\u4ed6\u4eba\u7684\u597d\u8bc4\u622a\u56fe\u3001\u540c\u4e00\u5e94\u7528\u5546\u5e97\u53ea\u80fd\u597d\u8bc4\u4e00\u6b21\u3002");
            } else if(statusValue.equals("1")){
                holder.statusView.setText("\u7b49\u5f85\u5ba1\u6838");
            }
            // A non-blank mark overrides the remark chosen by status; a null, empty or
            // whitespace-only mark such as "  " keeps the status remark.
            Object markValue = map.get("mark");
            if (markValue != null && StringUtils.isNotBlank(markValue.toString())) {
                holder.remarkView.setText(markValue.toString());
            }
            return convertView;
        }

        /**
         * Holds the five child views so a recycled row is rebound without further findViewById
         * calls.
         */
        public class ViewHolder {
            TextView idView;
            TextView timeView;
            TextView remarkView;
            TextView statusView;
            ImageView statusIcon;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment machinery.
        rootView = inflater.inflate(R.layout.fragment_goodreview_records, container, false);
        // These panels must be assigned here, before onLoadData and the callback change their
        // visibility.
        scrollView=rootView.findViewById(R.id.view_records_data_layout);
        loadingView=rootView.findViewById(R.id.view_records_loading);
        emptyView=rootView.findViewById(R.id.view_records_empty);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this page's name.
        RequestManager.getInstance(getActivity()).cancelAll(getPageName());
    }
}
