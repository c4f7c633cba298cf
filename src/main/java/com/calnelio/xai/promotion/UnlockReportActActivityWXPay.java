/*
 * Runs the paid unlock flow for one report through WeChat Pay. onCreate reads the report id from
 * the "id" extra and wires a pay button, which sends a create-order request. CreateOrderHandler
 * stores the returned order number, starts the WeChat payment and caches the report id. When the
 * activity resumes, onResume matches that cached id against this report and acts on the code found
 * in the "wxpay_code" preference. On code "0" it schedules queryOrderStatus, and
 * OrderStatusHandler then opens the success page or the order records.
 */
package com.calnelio.xai.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnelio.xai.R;
import com.calnelio.xai.commonorder.OrderRecordsActivity;
import com.calnelio.xai.util.OrderStatus;
import com.calnelio.xai.util.OrderType;

import app.ui.BaseActivity;
import app.ui.ConfirmCallback;
import app.ui.ProgressDialogFragment;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

import response.ResponseUtils;
import org.apache.commons.lang3.StringUtils;
import app.pay.WxPayHelper;
import app.callback.ApiCallback;
import app.request.JsonGetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 解锁报告
 */
public class UnlockReportActActivityWXPay extends BaseActivity {
    private TextView titleView;

    /**
     * Report id from the launching intent; it is sent as relatedOrderId when creating the order
     * and compared with the cached id in onResume.
     */
    String relatedOrderId;

    /**
     * Created only in the "0" branch of onResume and dismissed by OrderStatusHandler once the
     * status query answers.
     */
    ProgressDialogFragment progressDialog;

    /**
     * Receives the create-order response and, on success, hands the prepay fields to WxPayHelper.
     */
    public class CreateOrderHandler extends ApiCallback {
        public CreateOrderHandler(Context ctx) {
            super(ctx);
        }

        /**
         * Gets the already-unwrapped data map from onResponse; an error inside it ends the flow
         * with a dialog and starts no payment.
         */
        @Override
        public void handleData(Map<String, Object> resultMap) {
            logDebug("handleData 参数：" + resultMap.toString());

            if (ResponseUtils.hasError(resultMap)) {

                AppUtils.showConfirmDialog(UnlockReportActActivityWXPay.this.getContext(), "支付未成功，请检查网络或尝试重新支付(如已付款，请勿重复支付，可返回报告列表重新点击相关功能尝试)",
                        "支付未成功", "好的，稍后再试", true);

                return;
            }

            // Stored so queryOrderStatus can later look up this exact order after the app returns
            // from WeChat.
            String orderNo = resultMap.get("orderNo").toString();
            saveString("wxpay_unlock_orderNo", orderNo);

            String partnerId = resultMap.get("partnerid").toString();
            String prepayId = resultMap.get("prepayid").toString();
            String nonceStr = resultMap.get("noncestr").toString();
            String timestamp = resultMap.get("timestamp").toString();
            String sign = resultMap.get("sign").toString();
            String packageValue = resultMap.get("package").toString();
            // The six signed fields go to WxPayHelper in this order; the report id is cached right
            // after, so onResume can tell that this report's payment is in progress.
            WxPayHelper.startPay(UnlockReportActActivityWXPay.this, partnerId, prepayId, nonceStr, timestamp, sign, packageValue);

            //保存订单号，判断用（判断相同的订单号才调用查询接口）
            saveUnlockCheckOrderId(relatedOrderId);

        }

        @Override
        public void onResponse(Map<String, Object> resultMap) {

            // Success is the string "1"; the value is compared through toString, so both an
            // integer 1 and the text "1" pass.
            if (resultMap.get("status") != null && "1".equals(resultMap.get("status").toString())) {
                handleData(HttpUtils.getData(resultMap));
            } else {
                // Falls back to "未知原因" when the response carries no "data" text; confirming the
                // dialog closes the activity.
                String errMsg = resultMap.get("data") != null ? resultMap.get("data").toString() : "未知原因";


                AppUtils.showDialogWithCallback(UnlockReportActActivityWXPay.this.getContext(), errMsg, "提示", "好的", false, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        UnlockReportActActivityWXPay.this.finish();
                    }
                });
            }

        }
    }

    /**
     * Handles the order-status lookup made four seconds after a reported payment success.
     */
    public class OrderStatusHandler extends ApiCallback {
        public OrderStatusHandler(Context ctx) {
            super(ctx);
        }

        @Override
        public void handleData(Map<String, Object> resultMap) {
            logDebug("handleData 参数：" + resultMap.toString());
            // Guards the dismiss because the dialog exists only if onResume took the "0" branch
            // and the fragment is still attached.
            if (progressDialog != null && progressDialog.isAdded()) {
                progressDialog.dismiss();
            }

            Object orderStatus = resultMap.get("orderStatus");
            String statusStr = orderStatus != null ? orderStatus.toString() : null;

            // Compares as strings, so a numeric or textual orderStatus equal to the DONE code both
            // count as paid; a missing status falls to the else branch.
            if (String.valueOf(OrderStatus.DONE.getCode()).equals(statusStr)) {
                Intent intent = new Intent(UnlockReportActActivityWXPay.this.getContext(), UnlockOrderPaySuccessActivity.class);
                startActivity(intent);

                finish();
            } else {
                // Any status other than DONE, including none, sends the user to the order records
                // after the dialog is confirmed.
                AppUtils.showDialogWithCallback(UnlockReportActActivityWXPay.this.getContext(), "您尚未支付成功，可尝试重新发起支付(如已付款，请勿重复支付，可返回报告列表尝试使用解锁功能)",
                        "温馨提示", "好的", false, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(UnlockReportActActivityWXPay.this.getContext(), OrderRecordsActivity.class);
                        startActivity(intent);


                        finish();
                    }
                });
            }
        }
    }

    /**
     * Builds the status URL from the order number saved by CreateOrderHandler and the logged-in
     * user id, passing no separate params map.
     */
    private void queryOrderStatus() {
        OrderStatusHandler resultHandler = new OrderStatusHandler(getContext());
        String url = UrlConstants.baseUrl + "v1/check/core/order/view?orderNo="
                + getStringPref("wxpay_unlock_orderNo") + "&userId=" + getLoginUserId();
        JsonGetRequest jsonRequest = new JsonGetRequest(getContext(),
                resultHandler,
                resultHandler, null, url, 0);

        RequestManager.getInstance(getContext()).add(jsonRequest);
    }

    /**
     * Posts to the main looper, so queryOrderStatus and its dialogs run on the UI thread after a
     * 4000 ms delay.
     */
    public void scheduleOrderQuery() {
        final UnlockReportActActivityWXPay instance = this;
        // 创建延时任务

        new Handler(Looper.getMainLooper()).postDelayed(() -> {

            instance.queryOrderStatus();
        }, 4000); // 4秒（4000毫秒）
    }

    @Override
    public String getAppId() {
        return UnlockReportActActivityWXPay.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unlock_report_act);
        relatedOrderId = getIntent().getStringExtra("id");
        logDebug("解锁报告：relatedOrderId=" + relatedOrderId);

        // Defaults apply when the preferences are absent.
        final String text = getStringPrefOrDefault("conf_title_for_unlock_report", "如何解锁？只需1元");
        final String price = getStringPrefOrDefault("conf_unlock_report_price", "2.58");
        titleView = findViewById(R.id.unlock_report_help_title);
        titleView.setText(text);
        // Highlights prices with exactly two decimals before 元; "2.58元" matches, but the default
        // title "只需1元" has no decimal part and so nothing is highlighted.
        String pattern = "\\d+\\.\\d{2}元";
        AppUtils.highlightPattern(titleView, text, pattern);

        final Button button = findViewById(R.id.unlock_report_help_button);
        // With the default price this reads "立即支付解锁(2.58元)".
        button.setText("立即支付解锁(" + price + "元)");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置按钮为禁用状态
                button.setEnabled(false);

                CreateOrderHandler resultHandler = new CreateOrderHandler(getContext());
                String url = UrlConstants.baseUrl + "v1/check/core/order/create?";
                Map<String, String> params = new HashMap<>();
                params.put("userId",     getLoginUserId());
                params.put("orderType", "" + OrderType.UNLOCK.getCode());
                // Ties the new unlock order to the report passed in the "id" extra.
                params.put("relatedOrderId", relatedOrderId);
                JsonGetRequest jsonRequest = new JsonGetRequest(getContext(),
                        resultHandler,
                        resultHandler, params, url, 1);

                RequestManager.getInstance(getContext()).add(jsonRequest);
            }
        });

        //免费解锁按钮
        Button freeUnlock = findViewById(R.id.free_unlock);
        // Opens the free unlock screen on top without finishing this one.
        freeUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FreeUnlockActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Logs the page view on every resume, including the resume that follows a return from WeChat.
     */
    @Override
    public void onResume() {

        sendOperateLog("pv_ps_报告_解锁查重报告");

        super.onResume();

        String orderIdFromCache = getUnlockCheckOrderId();

        logDebug("解锁报告支付页：onResume  orderIdFromCache" + orderIdFromCache);

        if (StringUtils.isNotEmpty(relatedOrderId) || StringUtils.isNotEmpty(orderIdFromCache)) {
            logDebug("解锁报告支付页：onResume  step2");
            // Continues only when the cached id is this report's id, so a payment result recorded
            // for another report is not handled here.
            if (relatedOrderId.equals(orderIdFromCache)) {

                logDebug("解锁报告支付页：onResume  orderId=WXPAYCommonOrderId");

                String WXPAYCode = getStringPref("wxpay_code");

                logDebug("解锁报告支付页：onResume  WXPAYCode=" + WXPAYCode);

                // An empty code means no payment result is waiting. Each branch clears the code
                // right away and again when its dialog is confirmed, so a later resume does not
                // handle the same result twice.
                if (StringUtils.isNotEmpty(WXPAYCode)) {
                    if (WXPAYCode.equals("0")) {

                        logDebug("解锁报告支付页：onResume  支付成功状态码");

                        // Stays visible until OrderStatusHandler dismisses it after the delayed
                        // query.
                        progressDialog = ProgressDialogFragment.newInstance("正在确认订单支付状态，请稍候(请勿关闭当前页)");
                        progressDialog.show(getSupportFragmentManager(), "progressDialog");
                        //一定时间后自动查询是否已支付
                        UnlockReportActActivityWXPay.this.scheduleOrderQuery();

                        //清空微信支付回调返回的code
                        saveString("wxpay_code", "");
                    } else if (WXPAYCode.equals("-2")) {

                        // "-2" is treated as a user cancel; the activity closes after the dialog
                        // is confirmed.
                        logDebug("解锁报告支付页：onResume  支付取消状态码");

                        AppUtils.showDialogWithCallback(getContext(), "您当前已取消支付，如您仍需要解锁，可重新发起支付。",
                                "支付未成功", "好的", false, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                //清空微信支付回调返回的code
                                saveString("wxpay_code", "");
                                finish();
                            }
                        });
                    } else if (WXPAYCode.equals("-1")) {

                        // "-1" is treated as a failed payment; confirming closes the activity.
                        logDebug("订单支付页：onResume  支付失败状态码");

                        AppUtils.showDialogWithCallback(getContext(), "支付未成功，请检查网络或尝试重新支付(如已付款，请勿重复支付，可联系客服咨询)",
                                "支付失败", "好的", false, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                //清空微信支付回调返回的code
                                saveString("wxpay_code", "");
                                finish();
                            }
                        });
                    } else {
                        // Any other non-empty code is reported as an unknown status and also
                        // closes the activity after confirmation.
                        logDebug("订单支付页：onResume  支付失败，未知状态码");
                        AppUtils.showDialogWithCallback(getContext(), "可能是网络问题或订单已失效，请检查网络或尝试重新支付！",
                                "支付状态未知", "好的", false, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                //清空微信支付回调返回的code
                                saveString("wxpay_code", "");
                                finish();
                            }
                        });
                    }
                    //清空微信支付回调返回的code
                    saveString("wxpay_code", "");
                }
            }
        }

    }


    /**
     * Returns the activity itself, which the handlers, requests and dialogs use as their context.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
