/*
 * Receives the pay result through the shared API object from WxPayHelper, both when it is first
 * created and when it is reused. For pay responses it stores the error code as text in the
 * "wxpay_code" preference and then finishes. OrderPayActivity reads that preference in onResume,
 * so this activity only passes the result on and sets no layout of its own.
 */
package com.calnelio.xai.wxpay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.pay.WxPayHelper;
import app.util.AppUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxPayHelper.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when the running instance is reused.
        setIntent(intent);
        WxPayHelper.getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d("WXPayEntryActivity", "onReq: " + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Response types other than pay are ignored and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayResp payResp = (PayResp) resp;
            int errCode = payResp.errCode;
            String errMsg = payResp.errStr;

            Log.d("WXPayEntryActivity", "onResp: errCode=" + errCode + ", errMsg=" + errMsg);
            // Saved before finish so the pay page finds it on resume. Any nonzero code is stored
            // the same way, and there only "0" starts a status query.
            AppUtils.saveString("wxpay_code", String.valueOf(errCode), this);

            if (errCode == 0) {
                // 支付成功
                Log.d("WXPayEntryActivity", "支付成功");
            } else {
                // 支付失败
                Log.d("WXPayEntryActivity", "支付失败: " + errMsg);
            }

            finish();
        }
    }
}
