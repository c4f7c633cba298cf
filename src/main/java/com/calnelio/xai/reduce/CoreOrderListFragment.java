/*
 * Lists the logged-in user's core orders in a grid, fetched from the server when onLoadData runs.
 * onCreateView must run first, since it binds the loading, empty and scroll layouts that
 * onLoadData and the callback toggle. The request URL gains an order-type filter when the host is
 * a CoreOrderRecordsActivity with a type set. OrderListCallback either fills the grid through
 * OrderAdapter or shows the empty layout. Tapping a row routes by its raw status code.
 */
package com.calnelio.xai.reduce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;

import java.util.List;
import java.util.Map;

import app.callback.ListApiCallback;
import app.collection.ListUtils;
import org.apache.commons.lang3.StringUtils;
import app.request.JsonGetRequest;
import app.ui.BaseFragment;
import app.util.AppUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

import com.calnelio.xai.R;

public class CoreOrderListFragment extends BaseFragment {
    private View rootView;
    private GridView gridView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ScrollView scrollView;

    @Override
    public String getPageName() {
        return CoreOrderListFragment.class.getName();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_我的核心订单");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onLoadData() {
        // When the login check fails, no request is made and the layouts keep their current
        // visibility.
        if (!checkLoginOrRedirect(true)) {
            return;
        }

        OrderListCallback callback = new OrderListCallback(getContext());
        String url = UrlConstants.baseUrl + "v1/check/core/order/list?userId=" + getUserId();

        String orderType = getOrderType();
        // Example: with orderType "2" the URL ends in list?userId=<id>&orderType=2; a null or
        // empty type leaves the filter off.
        if (StringUtils.isNotEmpty(orderType)) {
            url += "&orderType=" + orderType;
        }

        JsonGetRequest jsonGetRequest = new JsonGetRequest(getActivity(), callback, callback, null, url, Request.Method.GET);
        RequestManager.getInstance(getActivity()).addRequest(jsonGetRequest);

        // Only the loading layout is visible until the callback chooses between the list and the
        // empty state.
        loadingLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Returns null under any other host activity, which leaves the URL without a type filter.
     */
    public String getOrderType() {
        String type = null;
        if (getActivity() instanceof CoreOrderRecordsActivity) {
            CoreOrderRecordsActivity recordsActivity = (CoreOrderRecordsActivity) getActivity();
            type = recordsActivity.getOrderType();
        }
        return type;
    }

    /**
     * Builds a fresh adapter and click listener on each non-empty result; the listener reads the
     * same list the adapter shows, so grid positions match list indexes.
     */
    public void showOrders(List<Map<String, Object>> orders) {
        OrderAdapter adapter = new OrderAdapter(getActivity(), orders);
        // gridView is looked up here, not in onCreateView, so it stays null until the first
        // non-empty result.
        gridView = rootView.findViewById(R.id.gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> order = orders.get(position);
                String orderNo = null;
                if (order.get("orderNo") != null) {
                    orderNo = order.get("orderNo").toString();
                }
                // Status "2" opens the in-progress tips screen with the order number, which may be
                // null. "3" does nothing, "4" and "5" show a confirm dialog, and any other value
                // is ignored.
                String status = order.get("orderStatus").toString();
                if (StringUtils.isNotEmpty(status)) {
                    if (status.equals("2")) {
                        Intent intent = new Intent(getContext(), CoreOrderDoingTipsActivity.class);
                        intent.putExtra("orderNo", orderNo);
                        startActivity(intent);
                    } else if (status.equals("3")) {
                        // status 3 needs no action
                    } else if (status.equals("4")) {
                        AppUtils.showConfirmDialog(getActivity(), "您的订单处理异常，请联系客服人工处理!", "处理异常", "好的", false);
                    } else if (status.equals("5")) {
                        AppUtils.showConfirmDialog(getActivity(), "文档已过期!", "过期提醒", "好的", false);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_core_order_list, container, false);
        scrollView = rootView.findViewById(R.id.scrollView);
        // The loading layout is the view with id tipView.
        loadingLayout = rootView.findViewById(R.id.tipView);
        emptyLayout = rootView.findViewById(R.id.emptyLayout);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests queued under this page's name when the fragment is destroyed.
        RequestManager.getInstance(getActivity()).cancelAll(getPageName());
    }

    public class OrderListCallback extends ListApiCallback {
        public OrderListCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<Map<String, Object>> orders) {
            // A null or empty list shows the empty layout instead of the grid.
            if (ListUtils.isNotEmpty(orders)) {
                showOrders(orders);
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }
        }
    }

    public class OrderAdapter extends BaseAdapter {
        private final List<Map<String, Object>> orders;
        private final LayoutInflater inflater;

        public OrderAdapter(Context context, List<Map<String, Object>> orders) {
            this.orders = orders;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, since rows carry no numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder pattern: a new row is inflated once and keeps its five TextViews in its
            // tag, and a recycled row reuses them through getTag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_row_core_order, parent, false);

                holder = new ViewHolder();
                holder.typeView = convertView.findViewById(R.id.typeView);
                holder.statusView = convertView.findViewById(R.id.statusView);
                holder.priceView = convertView.findViewById(R.id.priceView);
                holder.timeView = convertView.findViewById(R.id.timeView);
                holder.orderNoView = convertView.findViewById(R.id.orderNoView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> order = orders.get(position);
            holder.timeView.setText(order.get("createTime").toString());
            holder.priceView.setText(order.get("orderPrice").toString());

            // A missing orderNo is set to empty text so a recycled row does not keep the previous
            // order's number.
            if (order.get("orderNo") != null) {
                holder.orderNoView.setText(order.get("orderNo").toString());
            } else {
                holder.orderNoView.setText("");
            }

            // Rows show the display values orderTypeValue and orderStatusValue, while clicks route
            // on the raw orderStatus code.
            String type = order.get("orderTypeValue").toString();
            String status = order.get("orderStatusValue").toString();
            holder.statusView.setText(status);
            holder.typeView.setText(type);
            return convertView;
        }

        public class ViewHolder {
            TextView orderNoView;
            TextView statusView;
            TextView priceView;
            TextView timeView;
            TextView typeView;
        }
    }
}
