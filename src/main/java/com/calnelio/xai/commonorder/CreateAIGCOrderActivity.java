/*
 * Configures the shared AIGC order-creation screen through AigcBaseActivity's hooks: its layout,
 * no subtitle, and order type "5". It also logs a page view on every resume.
 */
package com.calnelio.xai.commonorder;

import com.calnelio.xai.R;

public class CreateAIGCOrderActivity extends AigcBaseActivity {
    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_新建_AIGC订单");
    }

    /**
     * 返回布局资源ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.aigc_order_common;
    }

    /**
     * 返回副标题
     */
    @Override
    public String getHintText() {
        return null;
    }

    /**
     * 返回订单类型
     */
    @Override
    public String getCreateOrderType() {
        return "5";
    }
}
