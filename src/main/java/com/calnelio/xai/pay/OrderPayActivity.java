/*
 * Shows an order's type, description and price from the launching Intent, then fetches pay
 * parameters for the orderId extra and enables the pay button once they arrive. Tapping pay hands
 * those parameters to WxPayHelper and records the orderId with saveCommonOrderId. The pay result
 * comes back through the "wxpay_code" preference, which the pay entry activity writes. onResume
 * acts on it only when the saved order id matches this page's, and clears it. For code "0" it
 * queries the order view endpoint after four seconds, which either opens the paid-order tips page
 * or shows a dialog that leads to the order list; both paths finish this page.
 */
package com.calnelio.xai.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnelio.xai.R;
import com.calnelio.xai.commonorder.CommonOrderTipsActivity;
import com.calnelio.xai.commonorder.OrderRecordsActivity;

import app.pay.WxPayHelper;
import app.ui.BaseActivity;
import app.callback.ApiCallback;
import app.request.JsonGetRequest;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.RequestManager;
import app.util.UrlConstants;
import model.PayStatus;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class OrderPayActivity extends BaseActivity {
    String orderId;
    /**
     * Null until the getPayParams callback runs. The pay button stays disabled until then, so
     * onClick reads it only after it is set.
     */
    Map<String, Object> payParams;

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getAppId() {
        return OrderPayActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_xai_wx_pay);
        showOrderInfo();
        Button payButton = findViewById(R.id.wx_pay);
        // 与常规订单支付页相同：按 orderId 获取支付参数，加载完成后启用支付按钮
        orderId = getIntent().getStringExtra("orderId");
        payButton.setEnabled(false);
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        HttpUtils.post("api/pay/commonorder/getPayParams", params, new ApiCallback(this) {
            @Override
            public void handleData(Map<String, Object> data) {
                payParams = data;
                payButton.setEnabled(true);
            }
        }, getAppId(), this);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field goes through String.valueOf, so a missing key is passed as the text
                // "null" rather than a null argument.
                WxPayHelper.startPay(OrderPayActivity.this, String.valueOf(payParams.get("partnerid")), String.valueOf(payParams.get("prepayid")),
                        String.valueOf(payParams.get("noncestr")), String.valueOf(payParams.get("timestamp")), String.valueOf(payParams.get("sign")), String.valueOf(payParams.get("package")));
                // The order id is saved after payment starts, so onResume can tell that a later
                // wxpay_code belongs to this order.
                saveCommonOrderId(orderId);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Logged on every resume, whether or not a pay result is waiting.
        sendOperateLog("pv_ps_AIGC降重快捷下单页");
        super.onResume();
        // 支付返回：结果码 "0" 时 4 秒后查询订单支付状态；其他结果码留在本页，可再次支付
        String code = getStringPref("wxpay_code");
        // A null orderId (no extra) or an order id saved by a different payment skips the
        // pay-result handling.
        if (orderId != null && orderId.equals(getCommonOrderId()) && StringUtils.isNotEmpty(code)) {
            saveString("wxpay_code", ""); // 使用后清除
            if (code.equals("0")) {
                // Posted on the main looper, so the status callback and any dialog run on the UI
                // thread.
                new Handler(Looper.getMainLooper()).postDelayed(this::loadOrderInfo, 4000);
            }
        }
    }

    /**
     * 查询订单支付状态：已支付进入订单状态页，否则提示未支付并进入订单列表。
     */
    private void loadOrderInfo() {
        ApiCallback callback = new ApiCallback(this) {
            @Override
            public void handleData(Map<String, Object> data) {
                // String.valueOf on both sides lets a numeric or a text payStatus match the enum
                // code, since both are compared as strings.
                if (String.valueOf(PayStatus.PAID.getCode()).equals(String.valueOf(data.get("payStatus")))) {
                    // orderNo and a fixed source value go to the tips page, and finish removes
                    // this page from the back stack.
                    startActivity(new Intent(getContext(), CommonOrderTipsActivity.class).putExtra("orderNo", String.valueOf(data.get("orderNo"))).putExtra("source", "101"));
                    finish();
                } else {
                    AppUtils.showDialogWithCallback(getContext(), "您的订单未支付，可尝试重新发起支付(如已付款，请勿重复支付，可返回订单列表核实订单状态)",
                            "温馨提示", "好的", false, () -> {
                                // The dialog's callback opens the order list and closes this page.
                                startActivity(new Intent(getContext(), OrderRecordsActivity.class));
                                finish();
                            });
                }
            }
        };
        // Builds the view URL from the base URL, with this page's orderId and the logged-in user's
        // id as query parameters.
        String url = UrlConstants.baseUrl + "v1/common/order/view?id=" + orderId + "&userId=" + getLoginUserId();
        // The same callback object fills both callback arguments of the request, which is queued
        // on the shared RequestManager instance.
        RequestManager.getInstance(this).add(new JsonGetRequest(this, callback, callback, null, url, 0));
    }

    //展示订单数据
    public void showOrderInfo(){

        Intent intent = getIntent();

        String orderTypeDescribe = intent.getStringExtra("orderTypeDescribe");//"订单类型描述"
        String price = intent.getStringExtra("price");
        String originalPrice = intent.getStringExtra("originalPrice");
        String serviceDescribe = intent.getStringExtra("serviceDescribe");// 服务描述;

        // 获取TextView对象
        TextView textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setText(orderTypeDescribe);

        TextView textViewDetailDescribe = findViewById(R.id.textViewDetailDescribe);
        textViewDetailDescribe.setText(serviceDescribe);

        TextView textViewPrice = findViewById(R.id.textViewPrice);
        // price and originalPrice are plain strings inserted as given, so any decimal format shows
        // unchanged.
        String priceText = "您需支付 " + price + " 元（原价：" + originalPrice + "元/篇)";
        SpannableString spannableString = new SpannableString(priceText);

        // 设置红色字体
        int priceStart = priceText.indexOf(price);
        // priceStart is the first match of price. For price "9.9" after the 5-character prefix
        // "您需支付 ", the red bold span covers indexes 5 to 8.
        int priceEnd = priceStart + price.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置灰色删除线
        int originalPriceStart = priceText.indexOf("（原价");
        // The strike and gray span runs from the full-width "（原价" to the end. In the "9.9" example
        // it starts at 10, after "9.9", a space and "元".
        int originalPriceEnd = priceText.length();
        spannableString.setSpan(new StrikethroughSpan(), originalPriceStart, originalPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), originalPriceStart, originalPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewPrice.setText(spannableString);
    }
}
