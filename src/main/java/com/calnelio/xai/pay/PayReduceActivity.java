/*
 * Shows an order page for reducing repetition. onCreate posts the order id from the "id" intent
 * extra and the logged-in user id to v4/one/checkOrder/view. OrderViewCallback then writes the
 * reply into the text views looked up there. The screen also loads an image from getPayUrl, shows
 * the order id through AppUtils.prefixOrderId, and points both buttons at one listener. That
 * listener loads UrlConstants.workUrl4 into the embedded web view. Each resume logs a fixed
 * page-view key.
 */
package com.calnelio.xai.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnelio.xai.R;
import com.calnelio.xai.util.customview.CustomWebView;

import com.android.volley.VolleyError;

import app.callback.ApiCallback2;
import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.ImageLoader;
import app.util.UrlConstants;

import java.util.HashMap;
import java.util.Map;

public class PayReduceActivity extends BaseActivity {

    /**
     * These fields are assigned in onCreate and written by OrderViewCallback when the order reply
     * arrives.
     */
    private TextView wordsNum;
    private TextView reducePrice;
    private TextView repetitionNum;
    private TextView repetitionRate;
    private ImageView orderImage;
    private Button reduceButton;
    private Button confirmButton;
    private CustomWebView webView;

    @Override
    public String getAppId() {
        return PayReduceActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_reduce);
        loadOrderInfo();
        reducePrice = findViewById(R.id.reduce_price);
        orderImage = findViewById(R.id.reduce_image);
        reduceButton = findViewById(R.id.reduce_button);
        confirmButton = findViewById(R.id.template_pay_button);
        wordsNum = findViewById(R.id.words_num);
        repetitionNum = findViewById(R.id.repetition_num);
        repetitionRate = findViewById(R.id.repetition_rate);

        // This reads the same extra that loadOrderInfo sends. If the extra is missing, both the
        // label and the request get null.
        final String orderId = getIntent().getStringExtra("id");
        logDebug("订单编号：id   " + orderId);
        ((TextView) findViewById(R.id.my_order_item)).setText(AppUtils.prefixOrderId(orderId));

        ImageLoader.load(getContext(),getPayUrl(),orderImage);

        webView = findViewById(R.id.webView);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(UrlConstants.workUrl4);
            }
        };
        // The reduce and confirm buttons share one listener, so a tap on either loads the same
        // page.
        reduceButton.setOnClickListener(onClickListener);
        confirmButton.setOnClickListener(onClickListener);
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
        sendOperateLog("pv_ps_降重下单页");
        super.onResume();

    }

    public void loadOrderInfo(){
        final String orderId = getIntent().getStringExtra("id");

        OrderViewCallback orderViewCallback = new OrderViewCallback();

        Map<String, String> params = new HashMap<>();
        params.put("id", orderId);
        params.put("userId", getLoginUserId());

        HttpUtils.post("v4/one/checkOrder/view?", params, orderViewCallback, getAppId() + "-init", getContext());
    }

    @Override
    public Context getContext() {
        return this;
    }

    public class OrderViewCallback extends ApiCallback2 {

        /**
         * Holds only the latest toast; each failure or rejected reply replaces it with a new one.
         */
        Toast toast;

        @Override
        public void onFailure(VolleyError error) {
            logDebug("初始化数据获取失败");

            toast = Toast.makeText(getContext(), "[CODE 1001]网络请求失败，请稍后重试！", Toast.LENGTH_SHORT);
            toast.show();
        }

        @Override
        public void onSuccess(Map<String, Object> response) {

            // A status passes when its string form is "1", so both the number 1 and the string "1"
            // pass. A missing status or any other value, e.g. 0, shows the data field as the toast
            // text (or "null" when data is absent) and stops.
            if(response.get("status") == null || !"1".equals(response.get("status").toString())){
                final String msg = response.get("data") == null ? "null" : response.get("data").toString();

                toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            final Map<String, Object> data = (Map<String, Object>) response.get("data");
            if(data == null){
                return;
            }

            // Each value is set only when present; a missing key leaves the layout's text.
            // wordsNum, repetitionNum and repetitionRate are cast to CharSequence, so they must
            // arrive as strings. reducePrice goes through String.valueOf and may also be a number,
            // e.g. 19.9 shows as "19.9".
            if(data.get("wordsNum") != null){
                wordsNum.setText((CharSequence)data.get("wordsNum"));
            }

            if(data.get("reducePrice") != null){
                reducePrice.setText(String.valueOf(data.get("reducePrice")));
            }

            if(data.get("repetitionNum") != null){
                repetitionNum.setText((CharSequence)data.get("repetitionNum"));
            }

            if(data.get("repetitionRate") != null){
                repetitionRate.setText((CharSequence)data.get("repetitionRate"));
            }
        }
    }
}
