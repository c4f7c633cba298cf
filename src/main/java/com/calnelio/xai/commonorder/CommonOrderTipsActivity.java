/*
 * Shows the follow-up page for an order. initOrderStatus sets the icon, the highlighted message
 * and the title from the "source" extra. setupCustomerService then shows one of two contact
 * panels, depending on AppUtils.isCompanyWechatEnabled. When enabled, a web view loads the service
 * page on demand; otherwise a QR code image is shown.
 */
package com.calnelio.xai.commonorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelio.xai.R;

import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.UrlConstants;

import com.calnelio.xai.util.customview.CustomWebView;

import org.apache.commons.lang3.StringUtils;

public class CommonOrderTipsActivity extends BaseActivity {
    /**
     * 订单来源：101=支付页进入，提示支付成功；102=提示处理进度。
     */
    String source;
    @Override
    public String getAppId() {
        return CommonOrderTipsActivity.class.getName();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before both init calls, because both look up their views in it.
        setContentView(R.layout.commonorder_waiting);
        // 1. 初始化订单状态
        initOrderStatus();
        // 2. 初始化客服根据必要配置
        setupCustomerService();
    }
    public void setupCustomerService(){
        LinearLayout webClient = findViewById(R.id.webClient);
        LinearLayout codeClient = findViewById(R.id.codeClient);
        // When company WeChat is disabled, the QR panel is shown. Its image address comes from the
        // "conf_image_for_check_status" preference, falling back to the built-in address when the
        // preference is not set.
        if (!AppUtils.isCompanyWechatEnabled(getContext())) {
            webClient.setVisibility(View.GONE);
            codeClient.setVisibility(View.VISIBLE);
            ImageView qrCode = findViewById(R.id.qr_code);
            String defaultConfImageForCheckStatus = "http://www.qrcode.example/base/wechat2.jpg";
            String confImageForCheckStatus = getStringPrefOrDefault("conf_image_for_check_status", defaultConfImageForCheckStatus);
            ImageLoader.load(getContext(), confImageForCheckStatus, qrCode);
            TextView notifyMsg = findViewById(R.id.code_notify_msg);
            String message = "如需加急处理(免费加速)，请扫码↓添加并通知客服专员，我们会优先为您服务！";
            String keyword = "免费加速";
            AppUtils.highlightText(notifyMsg, message, keyword);
        }else {
            webClient.setVisibility(View.VISIBLE);
            codeClient.setVisibility(View.GONE);
            Button customerService = findViewById(R.id.customer_service);
            CustomWebView customerServiceWebview = findViewById(R.id.customer_service_webview);
            // 不缓存，每次都加载最新页面。
            customerServiceWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            customerServiceWebview.getSettings().setJavaScriptEnabled(true); // 启用 JavaScript
            // The web view stays empty until the button is clicked, and each click reloads the
            // same address.
            customerService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 加载客服链接
                    customerServiceWebview.loadUrl(UrlConstants.workUrl10);
                }
            });
        }
    }


    public void initOrderStatus() {
        Intent intent = getIntent();
        source = intent.getStringExtra("source");
        // A missing or empty extra falls back to "102", the in-progress view.
        if(StringUtils.isEmpty(source)){
            source = "102"; // 订单来源：默认102，提示处理进度。
        }
        ImageView imageView = findViewById(R.id.iv_pay_status);
        TextView notifyMsg = findViewById(R.id.notify_msg);
        // Only "102" gets the waiting view and returns early; any other value, not just "101",
        // falls through to the success view.
        if(source.equals("102")){
            imageView.setBackgroundResource(R.drawable.icon_waiting);
            String message = "您的订单正在处理中，如需加急：\n可联系客服专员免费加速，最快1-3分钟出结果！";
            String keyword = "免费加速";
            AppUtils.highlightText(notifyMsg, message, keyword);
            setTitle("订单处理中");
            return;
        }
        imageView.setBackgroundResource(R.drawable.success);
        String message = "您的订单已支付成功，如需加急：\n可联系客服专员免费加速，最快1-3分钟出结果！";
        String keyword = "免费加速";
        AppUtils.highlightText(notifyMsg, message, keyword);
        setTitle("支付成功");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page-view log is sent after super.onResume on every resume.
        sendOperateLog("pv_ps_aigc提交成功或进展页");
    }

    @Override
    public Context getContext() {
        return this;
    }
}
