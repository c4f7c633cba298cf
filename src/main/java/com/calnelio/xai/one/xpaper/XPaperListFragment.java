/*
 * Lists papers for one keyword. onCreateView binds a SimpleAdapter straight to paperList.
 * onLoadData fetches a single page, and PaperListCallback refills paperList in place and refreshes
 * the adapter. Requests are tagged with getPageName, and any pending request under that tag is
 * cancelled before a new load starts. A tap on a row passes that row's "paperId" to
 * XPaperDetailActivity.
 */
package com.calnelio.xai.one.xpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calnelio.xai.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.android.volley.Request;

import app.callback.ListApiCallback;
import app.request.JsonGetRequest;
import app.ui.BaseFragment;
import app.util.RequestManager;
import app.util.UrlConstants;

/**
 * Papers for the "keyword" argument (an empty keyword lists the recommended ones); a tap opens
 * XPaperDetailActivity with the paper's "paperId".
 */
public class XPaperListFragment extends BaseFragment {

    private static final String ARG_KEYWORD = "keyword";
    /**
     * Only pageNum=1 is ever requested, so the list shows at most 30 papers.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * The adapter holds this very list, so it is cleared and refilled rather than replaced; a new
     * list object would never show.
     */
    private final List<Map<String, Object>> paperList = new ArrayList<>();
    private SimpleAdapter listAdapter;
    private TextView emptyView;
    private View loadingView;

    /**
     * The keyword is kept in the fragment arguments, which the system restores when the fragment
     * is re-created.
     */
    public static XPaperListFragment newInstance(String keyword) {
        XPaperListFragment fragment = new XPaperListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    public String getKeyword() {
        Bundle args = getArguments();
        String keyword = args != null ? args.getString(ARG_KEYWORD) : null;
        // Missing arguments and a null keyword both become "", which requests the recommended
        // papers.
        return keyword == null ? "" : keyword;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_xpaper_list, container, false);
        ListView listView = rootView.findViewById(R.id.xpaper_list);
        emptyView = rootView.findViewById(R.id.xpaper_empty);
        loadingView = rootView.findViewById(R.id.xpaper_loading);

        listAdapter = new SimpleAdapter(getActivity(), paperList, R.layout.list_xpaper_item,
                new String[] { "title", "majorName", "wordNum", "price" },
                new int[] { R.id.xpaper_title, R.id.xpaper_major_name, R.id.xpaper_word_num, R.id.xpaper_price });
        // Word count and price are blank when the row has no value, instead of a bare label. For
        // example, wordNum 5000 reads "字数：5000", and a price of 10 gets the cost_score text
        // appended. Returning true marks the view as bound; false leaves the title and major name
        // to SimpleAdapter's default text binding.
        listAdapter.setViewBinder((view, data, text) -> {
            if (view.getId() == R.id.xpaper_word_num) {
                ((TextView) view).setText(data == null ? "" : "字数：" + text);
                return true;
            }
            if (view.getId() == R.id.xpaper_price) {
                ((TextView) view).setText(data == null ? "" : text + getString(R.string.cost_score));
                return true;
            }
            return false;
        });
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), XPaperDetailActivity.class);
            Bundle bundle = new Bundle();
            // XPaperDetailActivity reads it back with getString.
            bundle.putString("paperId", String.valueOf(paperList.get(position).get("paperId")));
            intent.putExtras(bundle);
            startActivity(intent);
        });
        return rootView;
    }

    /** Called from onViewCreated (BaseFragment). */
    @Override
    public void onLoadData() {
        // Drops any request of this fragment that is still pending, so two answers cannot both
        // refill the list.
        RequestManager.getInstance(getActivity()).cancelAll(getPageName());
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // "keyword=" is appended directly, so recommendUrl must already end with a query
        // separator.
        String url = UrlConstants.recommendUrl + "keyword=" + Uri.encode(getKeyword()) + "&pageNum=1&pageSize=" + PAGE_SIZE
                + "&userId=" + getUserId();
        PaperListCallback callback = new PaperListCallback(getActivity());
        JsonGetRequest<Map<String, Object>> request = new JsonGetRequest<>(getActivity(), callback, callback, null, url, Request.Method.GET);
        request.setTag(getPageName());
        RequestManager.getInstance(getActivity()).add(request);
    }

    /** Failures arrive as an empty list (ListApiCallback shows the message). */
    public class PaperListCallback extends ListApiCallback {

        public PaperListCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<Map<String, Object>> list) {
            // The answer may arrive after the view is gone or the fragment is removed; the views
            // are left alone then.
            if (listAdapter == null || !isAdded()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            paperList.clear();
            // A null list counts as empty and shows the empty view.
            if (list != null) {
                paperList.addAll(list);
            }
            listAdapter.notifyDataSetChanged();
            emptyView.setVisibility(paperList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * One tag per list: a search replaces this fragment with a new one, and the old one's
     * onDestroy (BaseFragment) must not cancel the new one's request.
     */
    @NonNull
    @Override
    public String getPageName() {
        // Appends the instance's identity hash in hex, e.g. "…XPaperListFragment@1b6d3586", so
        // each fragment instance normally gets its own tag.
        return XPaperListFragment.class.getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
