/*
 * Collects a title, an author and a body text for a duplicate-check order, then posts them with
 * the stored user id to the create-order endpoint. Tapping submit runs validateInput, greys out
 * the button and calls submitCheckOrder. CreateOrderCallback then either opens the success screen
 * and finishes this activity, or shows a dialog and re-enables the button. initViews must run
 * after the layout is inflated, because every view field is looked up from rootView.
 */
package com.calnelio.xai.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calnelio.xai.R;
import com.calnelio.xai.base.CheckSuccessActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.request.JsonGetRequest;

import org.apache.commons.lang3.StringUtils;

import app.ui.BaseFragment;

import app.util.AppUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

public class CreateTextCheckFragment extends BaseFragment  {

    /**
     * Indexed in step with textViews, which initViews builds as title, author, content; both
     * arrays must keep the same order.
     */
    String[] hintMessages = { "请输入或粘贴您的论文题目!", "请输入或粘贴您的作者的名字!", "请输入或粘贴您的查重内容!" };
    TextView[] textViews;

    Button goodReviewButton;
    Button checkButton;
    TextView tipView;

    TextView titleView;
    TextView contentView;
    TextView authorView;

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_create_text_check, container, false);
        initViews();
        return rootView;
    }

    /**
     * Fields are checked in textViews order, so only the first empty one is reported; with both
     * author and content empty, the author hint is shown. The content must then have at least 1000
     * characters: 999 fails and 1000 passes.
     */
    private boolean validateInput() {
        for (int i = 0; i < textViews.length; i++) {
            if (textViews[i].getText() == null || StringUtils.isEmpty(textViews[i].getText().toString())) {
                tipView.setText(hintMessages[i]);
                tipView.setVisibility(View.VISIBLE);
                return false;
            }
        }

        // The length counts every character of the content text, including spaces and line breaks.
        int count = contentView.getText().length();
        logDebug("查重文本长度 " + String.valueOf(count));
        if (count < 1000) {
            tipView.setText("查重内容过短，不能小于1000");
            tipView.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    /**
     * Receives both the error (onErrorResponse) and the response (onResponse) of the create
     * request. Every failure path re-enables the submit button so the user can retry.
     */
    public class CreateOrderCallback implements Response.Listener<Map<String, Object>>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            AppUtils.showConfirmDialog(getActivity(), "[CODE 1002]服务异常，请稍后重试！", "提交失败", "好的", false);
            setSubmitEnabled(checkButton, true);
        }

        @Override
        public void onResponse(Map<String, Object> rawData) {

            // A response with no status is reported with the same message as a network error.
            Object statusObj = rawData.get("status");
            if ( statusObj == null) {
                AppUtils.showConfirmDialog(getActivity(), "[CODE 1002]服务异常，请稍后重试！", "提交失败", "好的", false);
                setSubmitEnabled(checkButton, true);
                return;
            }
            String status = statusObj.toString();

            // Status is compared through its string form, so any value whose toString is exactly
            // "1" counts as success.
            if ("1".equals(status)) {
                Intent intent = new Intent(getActivity(), CheckSuccessActivity.class);
                // The data field carries the tip text for the success screen; finishing this
                // activity removes the filled form from the back stack.
                intent.putExtra("tips", rawData.get("data").toString());
                startActivity(intent);
                getActivity().finish();

            } else {
                // For any other status, the server's data text becomes the dialog message, with
                // the generic error text used when data is absent.
                AppUtils.showConfirmDialog(getActivity(), Objects.toString(rawData.get("data"), "[CODE 1002]服务异常，请稍后重试！"), "提交失败", "好的", false);
                setSubmitEnabled(checkButton, true);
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
        this.sendOperateLog("pv_ps_新建文本查重");
    }

    @Override
    public String getPageName() {
        return CreateTextCheckFragment.class.getName();
    }

    public void initViews() {
        tipView = rootView.findViewById(R.id.tip_text);
        checkButton = rootView.findViewById(R.id.submit_check);
        goodReviewButton = rootView.findViewById(R.id.good_reviews);

        goodReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreateGoodReviewsActivity.class);
                intent.putExtra(UrlConstants.logInfoKey, "pv_ps_文本查重_新建页底部(好评截图)");
                startActivity(intent);
            }
        });

        titleView = rootView.findViewById(R.id.create_text_check_title);
        contentView = rootView.findViewById(R.id.create_text_check_content);
        authorView = rootView.findViewById(R.id.create_text_check_author);
        // The order here is title, author, content, which matches hintMessages rather than the
        // order the views were looked up.
        textViews = new TextView[] { titleView, authorView, contentView };

        View.OnClickListener checkOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    // The button is disabled before the request is queued, so a second tap cannot
                    // send a duplicate order; only the failure paths in CreateOrderCallback
                    // re-enable it.
                    setSubmitEnabled(checkButton, false);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("title", titleView.getText().toString());
                    params.put("content", contentView.getText().toString());
                    params.put("author", authorView.getText().toString());
                    // The user id falls back to "0" when no id is stored in preferences.
                    params.put("userId", getPrefs().getString("id", "0"));
                    submitCheckOrder(params);
                }
            }
        };

        checkButton.setOnClickListener(checkOnClick);
    }

    public void submitCheckOrder(HashMap<String, String> params) {
        CreateOrderCallback callback = new CreateOrderCallback();
        String url = UrlConstants.baseUrl + "v5/one/checkOrder/create?";
        // The same callback object serves as both the success listener and the error listener, and
        // the params are sent with POST.
        Request<Map<String, Object>> request = new JsonGetRequest(getActivity(), callback, callback, params , url, Request.Method.POST);
        // Tagging with the page name lets Volley's request queue find or cancel this page's
        // requests by that tag.
        request.setTag(this.getPageName());
        RequestManager.getRequestQueue(this.getActivity()).add(request);
        // The tip is cleared once the request is queued, removing any earlier validation message.
        tipView.setText("");
        tipView.setVisibility(View.GONE);
    }

    public void setSubmitEnabled(Button btn , boolean isEnable) {

        // An enabled button gets the main color and a disabled one turns gray, so its look tracks
        // its enabled state.
        if(isEnable) {
            btn.setEnabled(true);
            btn.setBackgroundColor(getResources().getColor(R.color.MainColor));
        }else{
            btn.setEnabled(false);
            btn.setBackgroundColor(getResources().getColor(R.color.gray));
        }

    }
}
