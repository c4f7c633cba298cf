/*
 * Runs the payment page for one order, whose id arrives in the "orderId" extra. onCreate keeps the
 * pay button disabled and posts that id to the pay-params endpoint. PayParamsCallback then fills
 * the order labels, the styled price line and the poster, and wires the button to start WeChat pay
 * and save the order id locally. On each resume, onResume compares that saved id with orderId and
 * branches on the "wxpay_code" preference. Code "0" waits four seconds, then loadOrderInfo queries
 * the order and PayStatusCallback routes to the tips page or the order records; other codes show a
 * dialog that finishes the page.
 */
package com.calnelio.xai.commonorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelio.xai.R;

import app.ui.BaseActivity;
import app.ui.ConfirmCallback;
import app.ui.ProgressDialogFragment;

import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.ImageLoader;
import app.util.RequestManager;
import app.util.UrlConstants;

import app.pay.WxPayHelper;
import org.apache.commons.lang3.StringUtils;
import app.callback.ApiCallback;
import model.PayStatus;
import app.request.JsonGetRequest;

import java.util.HashMap;
import java.util.Map;

public class CommonOrderPayActivity extends BaseActivity {
    /**
     * Set once from the intent in onCreate, then used as the pay-params request parameter, the
     * value saved before paying, the key onResume matches against and the id in the status query
     * URL.
     */
    String orderId;
    Button payButton;
    TextView errorText;
    LinearLayout errorLayout, contentLayout;
    /**
     * Only created on the "0" branch of onResume; PayStatusCallback dismisses it once the status
     * query answers.
     */
    ProgressDialogFragment progressDialog;

    @Override
    public String getAppId() {
        return CommonOrderPayActivity.class.getName();
    }
    /**
     * 重写系统返回键事件处理
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes the page by itself; only
        // the positive dialog button does, through onExitConfirmed.
        showExitDialog();  // 调用自定义弹窗
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commonorder_paying);
        payButton = findViewById(R.id.pay_button);
        // The button is enabled again only at the end of PayParamsCallback.handleData, after its
        // click listener exists, so a tap cannot read payment fields that have not arrived.
        payButton.setEnabled(false); // 初始禁用，支付参数加载完成后启用

        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        errorText = findViewById(R.id.errorText);
        errorLayout = findViewById(R.id.errorLayout);
        contentLayout = findViewById(R.id.contentLayout);

        // Called after the views are bound, because the callback writes into errorText,
        // errorLayout and contentLayout.
        fetchPayParams();  // 获取订单支付参数
    }
    public class PayParamsCallback extends ApiCallback {
        public PayParamsCallback(Context context) {
            super(context);
        }

        @Override
        public void handleData(final Map<String, Object> data) {
            // With null data the method returns early and the button stays disabled, so the page
            // shows no price and cannot start a payment.
            if(data == null){
                return;
            }
            logDebug("handleData 参数：" + data.toString());
            // These three arrays are read by the same index: key i fills view ids[i], prefixed
            // with labels[i], so they must keep the same length and order. A missing key leaves
            // that view as the layout set it.
            String[] keys = {"orderTypeDescribe", "serviceDescribe", "orderCreateTime", "orderId"};
            int[] ids = {R.id.orderTypeDescribe, R.id.serviceDescribe, R.id.orderCreateTime, R.id.orderId};
            String[] labels = {"订单类型：", "订单说明：", "订单日期：", "订单编号："};

            for (int i = 0; i < keys.length; i++) {
                Object value = data.get(keys[i]);
                if (value != null) {
                    String textValue = value.toString();
                    ((TextView) findViewById(ids[i])).setText(labels[i] + textValue.toString());
                }
            }
            // Unlike the labels above, these two keys are read without a null check, so a response
            // without "price" or "originalPrice" throws here.
            String price = data.get("price").toString();
            String originalPrice = data.get("originalPrice").toString();

            TextView priceText = findViewById(R.id.price);
            String fullText = "您需支付 " + price + " 元 " + "(原价："+originalPrice+"元/篇)"; // 总文本
            SpannableString spannableString = new SpannableString(fullText);

            // 设置 price 部分的颜色、加粗和大字体
            int startIndex = fullText.indexOf(price); // 找到价格部分的起始位置
            // Example: price "9.9" gives "您需支付 9.9 元 (原价：19.9元/篇)"; the prefix holds no digits, so
            // indexOf finds the price itself at 5 and the span covers 5 to 8, even when
            // originalPrice contains the same digits later on.
            int endIndex = startIndex + price.length(); // 结束位置

            spannableString.setSpan(new ForegroundColorSpan(Color.RED), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.3f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 增大30%字号

            // 设置 "(原价：...)" 部分的颜色为灰色
            int grayStartIndex = fullText.indexOf("(原价"); // 找到 "(原价：" 的起始位置
            // The gray span runs from "(原价" to the end of the text, including the closing "元/篇)".
            // It starts after the price, so it never overlaps the red span.
            int grayEndIndex = fullText.length(); // 到结尾
            spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), grayStartIndex, grayEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceText.setText(spannableString);

            // 加载海报
            ImageView imageView = findViewById(R.id.imageView);
            // The poster address comes from getPayUrl, not from the response map.
            String posterUrl = getPayUrl();
            ImageLoader.load(getContext(), posterUrl, imageView);

            payButton.setText("点击立即支付("+price+"元)");
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The signing fields are read when the button is clicked, from the map
                    // captured by this listener, and passed to WxPayHelper unchanged. A missing
                    // key throws at click time, not when the page loads.
                    String partnerId = data.get("partnerid").toString();
                    String prepayId = data.get("prepayid").toString();
                    String nonceStr = data.get("noncestr").toString();
                    String timestamp = data.get("timestamp").toString();
                    String sign = data.get("sign").toString();
                    String packageValue = data.get("package").toString();
                    // 调用微信支付工具类发起支付
                    WxPayHelper.startPay(CommonOrderPayActivity.this, partnerId, prepayId, nonceStr, timestamp, sign, packageValue);
                    // 保存订单号到本地存储，支付返回后用于核对。
                    saveCommonOrderId(orderId);
                }
            });
            // Enabling comes last, after the text and listener are in place.
            payButton.setEnabled(true);
        }
        @Override
        public void onResponse(Map<String, Object> response) {
            // The status is compared as a string, so either the number 1 or the string "1" counts
            // as success. A null status goes to the error branch.
            if (response.get("status") != null && "1".equals(response.get("status").toString())) {
                // The chained assignment also stores the extracted data in responseData, which is
                // declared outside this class, before handing it to handleData.
                Map<String, Object> resData = responseData = HttpUtils.getData(response);
                // 处理成功的响应
                handleData(resData);
            } else {
                // 处理错误，显示错误信息
                String res = response.get("data") == null ? "未知原因" : response.get("data").toString();
                // On failure "data" carries the message to show. Hiding contentLayout also hides
                // the still-disabled pay button.
                errorText.setText(res);
                errorLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The order id is the only parameter sent; the reply goes to PayParamsCallback.onResponse.
     */
    public void fetchPayParams() {
        PayParamsCallback callback = new PayParamsCallback(getContext());
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        HttpUtils.post("api/pay/commonorder/getPayParams", params, callback, getAppId(), getContext());
    }

    @Override
    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("是否退出支付")
                .setMessage("支付尚未完成，确认要返回吗？")
                .setPositiveButton("是", (dialog, which) -> onExitConfirmed(dialog, which))
                .setNegativeButton("否", (dialog, which) -> onExitCancelled(dialog, which))
                .show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Finishing directly skips showExitDialog again, which calling onBackPressed here would
        // reopen.
        finish();
    }

    /**
     * Static because it needs only the dialog it is given.
     */
    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, which every callback, dialog and request in this class uses
        // as its Context.
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 处理返回箭头的点击事件
        int id = item.getItemId();
        // The toolbar home arrow goes through the same confirmation as the back key.
        if (id == android.R.id.home) {
            // 这里添加返回的自定义逻辑
            showExitDialog();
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
        // The page-view log is sent on every resume, including the first one after onCreate,
        // before super.onResume.
        sendOperateLog("pv_ps_常规订单支付页");
        super.onResume();
        String WXPAYCommonOrderId = getCommonOrderId();
        logDebug("订单支付页：onResume  readWXPayOrderId"+WXPAYCommonOrderId);
        // Although either id being non-empty gets past this check, nothing happens below unless
        // orderId equals the saved id. A saved id from another order, or none at all, leaves the
        // page as it is.
        if(StringUtils.isNotEmpty(orderId) || StringUtils.isNotEmpty(WXPAYCommonOrderId)){
            logDebug("订单支付页：onResume  step2");
            if(orderId.equals(WXPAYCommonOrderId)){
                logDebug("订单支付页：onResume  orderId=WXPAYCommonOrderId");
                // Each branch below reads this preference: "0" for success, "-2" for cancel, "-1"
                // for failure, and anything else as unknown.
                String WXPAYCode = getStringPref("wxpay_code");
                logDebug("订单支付页：onResume  WXPAYCode="+WXPAYCode);
                if(StringUtils.isNotEmpty(WXPAYCode)){
                    if(WXPAYCode.equals("0")){
                        // 支付成功
                        logDebug("订单支付页：onResume  支付成功状态码");
                        // 调用接口，确认订单状态。
                        progressDialog = ProgressDialogFragment.newInstance("正在确认订单支付状态，请稍候(请勿关闭当前页)");
                        // The dialog stays up until PayStatusCallback.handleData dismisses it, at
                        // least four seconds because of the delay below.
                        progressDialog.show(getSupportFragmentManager(), "progressDialog");
                        // 延迟 4 秒后查询订单支付状态
                        scheduleOrderCheck();
                        // Clearing the code stops a later resume from starting a second status
                        // check for the same payment.
                        saveString("wxpay_code", ""); // 使用后清除
                    } else if(WXPAYCode.equals("-2")){
                        // 支付取消
                        logDebug("订单支付页：onResume  支付取消状态码");
                        // Confirming clears the code again and closes the page; the user can retry
                        // within the order's validity period.
                        AppUtils.showDialogWithCallback(getContext(),
                                "您已取消支付。订单有效时长10分钟，有效期内您可再次尝试支付。",
                                "支付未成功",
                                "好的",
                                false,
                                new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // 清除支付状态
                                        saveString("wxpay_code", "");
                                        finish();
                                    }
                                });
                    } else if (WXPAYCode.equals("-1")){
                        // 支付可能失败
                        logDebug("订单支付页：onResume  支付失败状态码");
                        AppUtils.showDialogWithCallback(getContext(),
                                "支付未成功，请检查网络或尝试重新支付(如已付款，请勿重复支付，可返回订单列表核实订单状态)",
                                "支付失败",
                                "好的",
                                false,
                                new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // 清除支付状态
                                        saveString("wxpay_code", "");
                                        finish();
                                    }
                                });
                    } else {
                        // 支付状态未知
                        logDebug("订单支付页：onResume  支付失败，未知状态码");
                        AppUtils.showDialogWithCallback(getContext(),
                                "可能是网络问题或订单已失效，请检查网络或尝试重新支付！",
                                "支付状态未知",
                                "好的",
                                false,
                                new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        // 清除支付状态
                                        saveString("wxpay_code", "");
                                        finish();
                                    }
                                });
                    }
                    // This clears the code for every non-empty value as soon as the branch has
                    // run, so a resume that comes before the user answers a dialog does not show
                    // it a second time.
                    saveString("wxpay_code", "");
                }
            }
        }
    }

    /**
     * 延迟查询订单支付状态
     */
    public void scheduleOrderCheck() {
        // The handler posts to the main looper, so loadOrderInfo runs once on the UI thread 4000
        // ms later; nothing keeps the handler, so the post is not cancelled anywhere.
        CommonOrderPayActivity activity = CommonOrderPayActivity.this;
        // 延迟 4 秒后查询订单支付状态
        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> activity.loadOrderInfo(), 4000);
    }

    /**
     * 查询订单支付状态
     */
    private void loadOrderInfo() {
        // The same callback object is passed twice to the request, so it receives both the reply
        // and any failure.
        PayStatusCallback payStatusCallback = new PayStatusCallback(getContext());
        String url = UrlConstants.baseUrl+"v1/common/order/view?id="+orderId+"&userId="+getLoginUserId();
        JsonGetRequest jsonGetRequest = new JsonGetRequest( getContext(), payStatusCallback, payStatusCallback, null, url, 0);
        // The request is queued on the shared RequestManager instead of being sent directly.
        RequestManager.getInstance(getContext()).add(jsonGetRequest);
    }
    public class PayStatusCallback extends ApiCallback {
        public PayStatusCallback(Context context) {
            super(context);
        }
        @Override
        public void  handleData(Map<String, Object> data){
            logDebug("handleData 参数：" + data.toString());
            // isAdded guards the dismiss, so it only runs while the fragment is still attached.
            if (progressDialog != null && progressDialog.isAdded()) {
                // 确保对话框处于有效状态，避免空指针异常
                progressDialog.dismiss();
            }
            // The status is compared as text with String.valueOf of PayStatus.PAID's code. A
            // missing or different status takes the unpaid branch.
            String payStatus = data.get("payStatus") != null ? data.get("payStatus").toString() : null;
            String orderNo = data.get("orderNo") != null ? data.get("orderNo").toString() : null;
            if(String.valueOf(PayStatus.PAID.getCode()).equals(payStatus)){
                Intent intent = new Intent(getContext(), CommonOrderTipsActivity.class);
                intent.putExtra("orderNo", orderNo);
                // Source "101" makes the tips page show its payment-succeeded view instead of the
                // in-progress default.
                intent.putExtra("source", "101");
                startActivity(intent);
                finish();
            }else{
                AppUtils.showDialogWithCallback(getContext(),
                        "您的订单未支付，可尝试重新发起支付(如已付款，请勿重复支付，可返回订单列表核实订单状态)",
                        "温馨提示", "好的", false, new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // On the unpaid path, confirming the dialog replaces this page
                                // with the order records list.
                                Intent intent = new Intent(getContext(), OrderRecordsActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
            }
        }
    }
}
