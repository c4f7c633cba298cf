/*
 * Shows a paged list of daily items. onLoadData resets the paging state and requests page 1, and
 * the scroll listener asks for the next page whenever the last row is visible. Each page is a GET
 * tagged with the page name, so a new view cancels the pages still pending for the old one.
 * DailyListCallback appends the rows, decides whether more pages exist and refreshes the adapter,
 * which reads dailyList directly. The loading and hasMore flags stop a second request while one is
 * pending and stop all requests after a short page.
 */
package com.calnelio.xai.daily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.calnelio.xai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.callback.ListApiCallback;
import app.request.JsonGetRequest;
import app.ui.BaseFragment;
import app.util.RequestManager;
import app.util.UrlConstants;

/**
 * Daily items of one type, page by page as the list is scrolled to its end; a tap opens
 * DailyDetailActivity with the item's "id". Hosted by DailyListActivity (its getDailyType()) and
 * by MainActivity's discovery tab (DailyListActivity.defaultDailyType).
 */
public class DailyListFragment extends BaseFragment {

    /**
     * A page shorter than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Shared with the adapter, which reads it directly; this fragment only clears it and appends
     * to it.
     */
    private final List<Map<String, Object>> dailyList = new ArrayList<>();
    private DailyListAdapter listAdapter;
    private ListView listView;
    private TextView emptyView;
    private View loadingView;

    /**
     * The next page to request, counting from 1; it advances only after a full page arrives.
     */
    private int pageNum = 1;
    /**
     * True while a request is out. The scroll listener fires many times near the end of the list,
     * and this flag keeps those calls from requesting the same page again.
     */
    private boolean loading;
    private boolean hasMore = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_daily_list, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        listView = rootView.findViewById(R.id.daily_list);
        emptyView = rootView.findViewById(R.id.daily_empty);
        loadingView = rootView.findViewById(R.id.daily_loading);

        listAdapter = new DailyListAdapter(getActivity(), dailyList, R.layout.list_daily_grid_item);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), DailyDetailActivity.class);
            Bundle bundle = new Bundle();
            // DailyDetailActivity reads the id back with getString.
            bundle.putString("id", String.valueOf(dailyList.get(position).get("id")));
            intent.putExtras(bundle);
            startActivity(intent);
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is the last item. totalItemCount > 0 keeps an
                // empty list from starting loads, since page 1 comes from onLoadData.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadPage();
                }
            }
        });
        return rootView;
    }

    /** Called from onViewCreated (BaseFragment): the first page, once per view. */
    @Override
    public void onLoadData() {
        // A page still on its way belongs to the old view.
        RequestManager.getInstance(getActivity()).cancelAll(getPageName());
        // Resetting pageNum, hasMore and loading after the cancel lets page 1 start even if a
        // cancelled request had left loading set to true.
        dailyList.clear();
        pageNum = 1;
        hasMore = true;
        loading = false;
        loadPage();
    }

    public int getDailyType() {
        FragmentActivity activity = getActivity();
        if (activity instanceof DailyListActivity) {
            return ((DailyListActivity) activity).getDailyType();
        }
        return DailyListActivity.defaultDailyType;
    }

    private void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        // The spinner appears only for the first page; later pages arrive while the rows already
        // loaded stay on screen.
        if (dailyList.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // For type 3 and page 2 the query is type=3&pageNum=2&pageSize=20.
        String url = UrlConstants.baseUrl + "v3/daily/list?type=" + getDailyType() + "&pageNum=" + pageNum + "&pageSize=" + PAGE_SIZE;
        DailyListCallback callback = new DailyListCallback(getActivity());
        JsonGetRequest<Map<String, Object>> request = new JsonGetRequest<>(getActivity(), callback, callback, null, url, Request.Method.GET);
        request.setTag(getPageName());
        RequestManager.getInstance(getActivity()).add(request);
    }

    /** Failures arrive as an empty list (ListApiCallback shows the message). */
    public class DailyListCallback extends ListApiCallback {

        public DailyListCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<Map<String, Object>> list) {
            // Cleared before the isAdded check, so the flag is reset even when the view is gone.
            loading = false;
            if (listView == null || !isAdded()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (list != null) {
                dailyList.addAll(list);
            }
            // A page of 20 items keeps paging and moves pageNum from 1 to 2. A page of 7 items, or
            // an empty list (which is also what failures deliver), sets hasMore to false, so
            // further scrolling sends nothing until onLoadData runs again.
            hasMore = list != null && list.size() >= PAGE_SIZE;
            if (hasMore) {
                pageNum++;
            }
            listAdapter.notifyDataSetChanged();
            // The empty view shows only while no page has produced any row.
            emptyView.setVisibility(dailyList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_精选列表");
    }

    @NonNull
    @Override
    public String getPageName() {
        return DailyListFragment.class.getName();
    }

    /**
     * Rows of daily items: fills the title, time, viewTimes, praise and content views that the row
     * layout has from the item's keys of the same names ("createTime" when there is no "time").
     */
    public static class DailyListAdapter extends BaseAdapter {

        /**
         * Indexes line up with keys. A row layout without one of these ids leaves that slot null,
         * and getView skips it.
         */
        private static final int[] viewIds = { R.id.title, R.id.time, R.id.viewTimes, R.id.praise, R.id.content };
        private static final String[] keys = { "title", "time", "viewTimes", "praise", "content" };

        private final Context context;
        private final List<Map<String, Object>> list;
        private final int layoutId;

        public DailyListAdapter(Context context, List<Map<String, Object>> list, int layoutId) {
            this.context = context;
            this.list = list;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView[] views;
            // The row's TextViews are looked up once, when the row is inflated, and kept in its
            // tag, so recycled rows reuse them without findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
                views = new TextView[viewIds.length];
                for (int i = 0; i < viewIds.length; i++) {
                    views[i] = convertView.findViewById(viewIds[i]);
                }
                convertView.setTag(views);
            } else {
                views = (TextView[]) convertView.getTag();
            }
            Map<String, Object> item = list.get(position);
            for (int i = 0; i < keys.length; i++) {
                if (views[i] == null) {
                    continue;
                }
                Object value = item.get(keys[i]);
                // An item without "time" shows its "createTime" in the time view instead.
                if (value == null && "time".equals(keys[i])) {
                    value = item.get("createTime");
                }
                views[i].setText(value == null ? "" : value.toString());
            }
            return convertView;
        }
    }
}
