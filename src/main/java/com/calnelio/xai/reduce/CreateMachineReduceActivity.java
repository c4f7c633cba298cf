/*
 * Lets the user choose one of three reduce service options, create a paid order on the server and
 * pay through WxPayHelper, then checks the payment result on return. onCreate starts the detail
 * request, and OrderDetailCallback fills prices and texts and selects the first option.
 * submitOrder posts the choice, and CreateOrderCallback stores the order number and related order
 * id in preferences before starting payment. On resume, a stored "wxpay_code" for the matching
 * related order either schedules a status query or shows a failure dialog. PayQueryCallback then
 * opens the success screen or the order records.
 */
package com.calnelio.xai.reduce;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ApiCallback;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import app.request.JsonGetRequest;
import app.pay.WxPayHelper;
import app.ui.BaseActivity;
import app.ui.ConfirmCallback;
import app.ui.ProgressDialogFragment;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

import com.calnelio.xai.R;
import com.calnelio.xai.util.OrderStatus;
import com.calnelio.xai.util.OrderType;

import java.util.HashMap;
import java.util.Map;

public class CreateMachineReduceActivity extends BaseActivity {

    private LinearLayout optionLayout1;
    private LinearLayout optionLayout2;
    private LinearLayout optionLayout3;

    private ImageView optionIcon1;
    private ImageView optionIcon2;
    private ImageView optionIcon3;

    private TextView priceView1;
    private TextView priceView2;
    private TextView priceView3;

    private TextView serviceTitleView1;
    private TextView serviceTitleView2;
    private TextView serviceTitleView3;

    private TextView serviceSummaryView1;
    private TextView serviceSummaryView2;
    private TextView serviceSummaryView3;

    private TextView serviceDetailView1;
    private TextView serviceDetailView2;
    private TextView serviceDetailView3;

    private String price1;
    private String price2;
    private String price3;

    /**
     * -1 means nothing is chosen; after the detail loads, selectOption(0) sets it to 0.
     */
    private int selectedIndex = -1;

    String relatedOrderId;
    Button payButton;
    ProgressDialogFragment progressDialog;

    /**
     * Highlights the layout and icon at index 0 to 2 and resets the other two. The pay button
     * shows the chosen price only when it is known; otherwise it keeps its previous text. Example:
     * index 1 with price2 "39.9" gives "立即支付(39.9元)".
     */
    private void selectOption(int index) {
        selectedIndex = index;
        optionLayout1.setBackgroundResource(index == 0 ? R.drawable.hollow_button_theme__selected : R.drawable.hollow_button_theme);
        optionLayout2.setBackgroundResource(index == 1 ? R.drawable.hollow_button_theme__selected : R.drawable.hollow_button_theme);
        optionLayout3.setBackgroundResource(index == 2 ? R.drawable.hollow_button_theme__selected : R.drawable.hollow_button_theme);

        optionIcon1.setImageResource(index == 0 ? R.drawable.vector_check_circle_orange : R.drawable.vector_circle_empty_orange);
        optionIcon2.setImageResource(index == 1 ? R.drawable.vector_check_circle_orange : R.drawable.vector_circle_empty_orange);
        optionIcon3.setImageResource(index == 2 ? R.drawable.vector_check_circle_orange : R.drawable.vector_circle_empty_orange);

        switch (index) {
            case 0:
                if (StringUtils.isNotEmpty(price1)) {
                    payButton.setText("立即支付(" + price1 + "元)");
                }
                break;
            case 1:
                if (StringUtils.isNotEmpty(price2)) {
                    payButton.setText("立即支付(" + price2 + "元)");
                }
                break;
            case 2:
                if (StringUtils.isNotEmpty(price3)) {
                    payButton.setText("立即支付(" + price3 + "元)");
                }
                break;
            default:
                break;
        }
    }

    public void initViews() {
        optionLayout1 = findViewById(R.id.optionLayout1);
        optionLayout2 = findViewById(R.id.optionLayout2);
        optionLayout3 = findViewById(R.id.optionLayout3);
        optionIcon1 = findViewById(R.id.optionIcon1);
        optionIcon2 = findViewById(R.id.optionIcon2);
        optionIcon3 = findViewById(R.id.optionIcon3);
        priceView1 = findViewById(R.id.priceView1);
        priceView2 = findViewById(R.id.priceView2);
        priceView3 = findViewById(R.id.priceView3);

        serviceTitleView1 = findViewById(R.id.serviceTitleView1);
        serviceTitleView2 = findViewById(R.id.serviceTitleView2);
        serviceTitleView3 = findViewById(R.id.serviceTitleView3);

        serviceSummaryView1 = findViewById(R.id.serviceSummaryView1);
        serviceSummaryView2 = findViewById(R.id.serviceSummaryView2);
        serviceSummaryView3 = findViewById(R.id.serviceSummaryView3);

        serviceDetailView1 = findViewById(R.id.serviceDetailView1);
        serviceDetailView2 = findViewById(R.id.serviceDetailView2);
        serviceDetailView3 = findViewById(R.id.serviceDetailView3);

        optionLayout1.setOnClickListener(this::onOption1Click);
        optionLayout2.setOnClickListener(this::onOption2Click);
        optionLayout3.setOnClickListener(this::onOption3Click);

        payButton = findViewById(R.id.payButton);
        // The pay button is bound last; selectOption and onResume both use it.
        payButton.setOnClickListener(this::submitOrder);
    }

    @Override
    public String getAppId() {
        return CreateMachineReduceActivity.class.getName();
    }

    private void onOption1Click(View v) {
        selectOption(0);
    }

    private void onOption2Click(View v) {
        selectOption(1);
    }

    private void onOption3Click(View v) {
        selectOption(2);
    }

    public class PayQueryCallback extends ApiCallback {
        public PayQueryCallback(Context context) {
            super(context);
        }

        @Override
        public void handleData(Map<String, Object> data) {
            // The dialog exists only when onResume started a status query, and isAdded keeps
            // dismiss from running on a dialog that is not attached.
            if (progressDialog != null) {
                if (progressDialog.isAdded()) {
                    progressDialog.dismiss();
                }
            }

            Object statusObj = data.get("orderStatus");
            String status = statusObj != null ? statusObj.toString() : null;
            // Only the DOING code, compared as a string, counts as paid. Any other status,
            // including a missing one, shows the not-paid dialog, which leads to the reduce order
            // records.
            if (String.valueOf(OrderStatus.DOING.getCode()).equals(status)) {
                Intent intent = new Intent(getContext(), ReduceOrderPaySuccessActivity.class);
                // Reads the order number that CreateOrderCallback saved before payment started.
                intent.putExtra("orderNo", getStringPref("wxpay_reduce_orderNo"));
                startActivity(intent);
                finish();
            } else {
                AppUtils.showDialogWithCallback(getContext(), "您尚未支付成功，可尝试重新发起支付(如已付款，请勿重复支付，可联系客服专员处理核对)", "温馨提示", "好的", false, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(getContext(), CoreOrderRecordsActivity.class);
                        intent.putExtra("orderType", String.valueOf(OrderType.REDUCE.getCode()));
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }

    public void delayQueryPayResult() {
        // Posts to the main looper, so queryPayResult runs on the UI thread after a 4000 ms pause.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            queryPayResult();
        }, 4000); // 4秒后执行
    }

    private void queryPayResult() {
        PayQueryCallback callback = new PayQueryCallback(getContext());
        String url = UrlConstants.baseUrl + "v1/check/core/order/view?orderNo=" + getStringPref("wxpay_reduce_orderNo") + "&userId=" + getLoginUserId();
        // 0 is Volley's GET method code, so the order view is fetched with a GET.
        JsonGetRequest request = new JsonGetRequest(getContext(), callback, callback, null, url, 0);
        RequestManager.getInstance(getContext()).addRequest(request);
    }

    public class CreateOrderCallback extends ApiCallback {
        public CreateOrderCallback(Context context) {
            super(context);
        }

        @Override
        public void handleData(Map<String, Object> data) {
            // Empty data carries no payment parameters, so a dialog is shown and payment is not
            // started.
            if (MapUtils.isEmpty(data)) {
                AppUtils.showConfirmDialog(getContext(), "支付未成功，请检查网络或尝试重新支付(如已付款，请勿重复支付，可返回报告列表重新点击相关功能尝试)", "支付未成功", "好的，稍后再试", true);
                return;
            }

            Object orderNoObj = data.get("orderNo");
            String orderNo = orderNoObj.toString();
            // Saved before payment starts so queryPayResult can build its URL after the activity
            // resumes.
            saveString("wxpay_reduce_orderNo", orderNo);

            // Payment fields are read under the lower-case keys returned by the create call and
            // passed to WxPayHelper in this order.
            String partnerId = data.get("partnerid").toString();
            String prepayId = data.get("prepayid").toString();
            String nonceStr = data.get("noncestr").toString();
            String timeStamp = data.get("timestamp").toString();
            String sign = data.get("sign").toString();
            String packageStr = data.get("package").toString();

            WxPayHelper.startPay(CreateMachineReduceActivity.this, partnerId, prepayId, nonceStr, timeStamp, sign, packageStr);

            // Records which related order this payment belongs to; onResume compares it with
            // relatedOrderId before acting on the payment code.
            saveReduceCheckOrderId(relatedOrderId);
        }

        /**
         * Replaces the default response handling. Status "1" unwraps the payload with
         * HttpUtils.getData and continues in handleData. Any other status shows the data field as
         * the reason, or a fallback text, and confirming closes the activity.
         */
        @Override
        public void onResponse(Map<String, Object> response) {
            Object statusObj = response.get("status");
            if (statusObj != null && "1".equals(statusObj.toString())) {
                responseData = HttpUtils.getData(response);
                this.handleData(responseData);
            } else {
                Object dataObj = response.get("data");
                String reason = dataObj == null ? "未知原因" : dataObj.toString();
                AppUtils.showDialogWithCallback(getContext(), reason, "提示", "好的", false, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
            }
        }
    }

    private void submitOrder(View view) {
        // Maps the zero-based choice to a one-based reduceType. Example: the second option (index
        // 1) sends "2", and with nothing chosen -1 + 1 sends "0".
        int index = selectedIndex + 1;
        String reduceType = String.valueOf(index);
        // Disabled to block repeat submits; onResume enables it again.
        payButton.setEnabled(false);
        CreateOrderCallback callback = new CreateOrderCallback(getContext());
        String url = UrlConstants.baseUrl + "v1/check/core/order/create?";
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", getLoginUserId());
        params.put("orderType", String.valueOf(OrderType.REDUCE.getCode()));
        params.put("relatedOrderId", relatedOrderId);
        params.put("reduceType", reduceType);

        // 1 is Volley's POST method code, so params are sent with a POST.
        JsonGetRequest request = new JsonGetRequest(getContext(), callback, callback, params, url, 1);
        RequestManager.getInstance(getContext()).addRequest(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_machine_reduce);

        // relatedOrderId is set from the intent inside loadOrderDetail; the callback then writes
        // to the views that initViews binds.
        loadOrderDetail();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The records menu is inflated only when level one is enabled; returning true still shows
        // whatever menu exists.
        if (AppUtils.isLevelOneEnabled(getContext())) {
            getMenuInflater().inflate(R.menu.report_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.navView2) {
            Intent intent = new Intent(this, CoreOrderRecordsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The page-view log is sent before super.onResume.
        sendOperateLog("pv_ps_降重订单页");
        super.onResume();

        // Enables the button again after submitOrder disabled it, for example on return from
        // payment.
        payButton.setEnabled(true);

        String reduceCheckOrderId = getReduceCheckOrderId();
        if (StringUtils.isNotEmpty(relatedOrderId) || StringUtils.isNotEmpty(reduceCheckOrderId)) {
            // Acts only when the saved related order id matches this screen's order, so a payment
            // result for another order is not handled here.
            if (relatedOrderId.equals(reduceCheckOrderId)) {

                // Code "0" schedules a status query behind a progress dialog. "-2" and "-1" show
                // cancel and failure dialogs, and any other value shows an unknown-status dialog.
                // Each of these dialogs closes the activity when confirmed.
                String code = getStringPref("wxpay_code");
                if (StringUtils.isNotEmpty(code)) {
                    if (code.equals("0")) {
                        progressDialog = ProgressDialogFragment.newInstance("正在确认订单支付状态，请稍候(请勿关闭当前页)");
                        progressDialog.show(getSupportFragmentManager(), "progressDialog");
                        delayQueryPayResult();
                        // Cleared right after scheduling, so a later resume does not start a
                        // second query.
                        saveString("wxpay_code", "");
                    } else if (code.equals("-2")) {
                        AppUtils.showDialogWithCallback(getContext(), "您当前已取消支付，如您仍需要解锁，可重新发起支付。", "支付未成功", "好的", false, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                saveString("wxpay_code", "");
                                finish();
                            }
                        });
                    } else if (code.equals("-1")) {
                        AppUtils.showDialogWithCallback(getContext(), "支付未成功，请检查网络或尝试重新支付(如已付款，请勿重复支付，可联系客服咨询)", "支付失败", "好的", false, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                saveString("wxpay_code", "");
                                finish();
                            }
                        });
                    } else {
                        AppUtils.showDialogWithCallback(getContext(), "可能是网络问题或订单已失效，请检查网络或尝试重新支付！", "支付状态未知", "好的", false, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                saveString("wxpay_code", "");
                                finish();
                            }
                        });
                    }
                    // Clears the code for every branch, while the dialogs are still open, so it is
                    // handled once.
                    saveString("wxpay_code", "");
                }
            }
        }
    }

    public class OrderDetailCallback extends ApiCallback {
        public OrderDetailCallback(Context context) {
            super(context);
        }

        @Override
        public void handleData(Map<String, Object> data) {

            // Null data leaves every view unchanged and selectedIndex at -1.
            if (data != null) {
                TextView[] views = new TextView[]{
                        priceView1, priceView2, priceView3,
                        serviceTitleView1, serviceTitleView2, serviceTitleView3,
                        serviceSummaryView1, serviceSummaryView2, serviceSummaryView3,
                        serviceDetailView1, serviceDetailView2, serviceDetailView3
                };

                String[] keys = new String[]{
                        "price1", "price2", "price3",
                        "serviceTitle1", "serviceTitle2", "serviceTitle3",
                        "serviceSummary1", "serviceSummary2", "serviceSummary3",
                        "serviceDetail1", "serviceDetail2", "serviceDetail3"
                };

                // keys and views pair by index; for example, keys[4] "serviceTitle2" goes to
                // serviceTitleView2. A key that is missing leaves its view untouched.
                for (int i = 0; i < keys.length; i++) {
                    if (data.get(keys[i]) != null) {
                        AppUtils.highlightDaysPercent(views[i], String.valueOf(data.get(keys[i])));
                    }
                }

                // Prices are kept as strings because selectOption only inserts them into the pay
                // button text.
                if (data.get("price1") != null) {
                    price1 = String.valueOf(data.get("price1"));
                }
                if (data.get("price2") != null) {
                    price2 = String.valueOf(data.get("price2"));
                }
                if (data.get("price3") != null) {
                    price3 = String.valueOf(data.get("price3"));
                }

                // Called after the prices are stored, so the pay button shows price1 at once.
                selectOption(0);
            }
        }
    }

    public void loadOrderDetail() {
        Intent intent = getIntent();
        // The "id" extra becomes relatedOrderId, which is sent on order creation and checked in
        // onResume.
        relatedOrderId = intent.getStringExtra("id");

        OrderDetailCallback callback = new OrderDetailCallback(getContext());
        String url = "v4/one/checkOrder/reduceOrder?";
        Map params = new HashMap<>();
        params.put("id", relatedOrderId);
        params.put("userId", getLoginUserId());
        // The request is tagged with the app id plus "-init".
        HttpUtils.post(url, params, callback, getAppId() + "-init", getContext());
    }

    @Override
    public Context getContext() {
        return this;
    }
}
