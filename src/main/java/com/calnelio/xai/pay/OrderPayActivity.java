package com.calnelio.xai.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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

import app.pay.WxPayHelper;
import app.ui.BaseActivity;

/**
 * Shows the order details passed in the launching Intent and starts a WeChat payment from the
 * wx_pay button.
 */
public class OrderPayActivity extends BaseActivity {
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
        // Must run after setContentView, because it looks up views in that layout.
        showOrderInfo();
        Button test = findViewById(R.id.wx_pay);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxPayHelper.startPay(OrderPayActivity.this, "商户号", "预支付交易会话ID", "随机字符串","时间戳","签名", "Sign=WXPay");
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
        shareImage("pv_ps_AIGC降重快捷下单页");
        super.onResume();
    }

    //展示订单数据
    public void showOrderInfo(){

        Intent intent = getIntent();

        // Extras missing from the Intent come back as null. The title and description then show
        // empty, but a null price throws in the span code below.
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
        // With price "9.9" and originalPrice "19.9" this reads 您需支付 9.9 元（原价：19.9元/篇), with the
        // price at indices 5 to 8.
        String string = "您需支付 " + price + " 元（原价：" + originalPrice + "元/篇)";
        SpannableString spannableString = new SpannableString(string);

        // 设置红色字体
        int price1Start = string.indexOf(price);
        int price1End = price1Start + price.length();
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), price1Start, price1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), price1Start, price1End, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置灰色删除线
        int originalPriceStart = string.indexOf("（原价");
        int originalPriceEnd = string.length();
        spannableString.setSpan(new StrikethroughSpan(), originalPriceStart, originalPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), originalPriceStart, originalPriceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewPrice.setText(spannableString);
    }
}
