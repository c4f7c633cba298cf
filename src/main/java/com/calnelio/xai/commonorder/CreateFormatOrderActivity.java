/*
 * Hosts the create-order screen for format layout: shared common layout, order type "4", no hint
 * text, and a page view logged on each resume.
 */
package com.calnelio.xai.commonorder;

import com.calnelio.xai.R;

public class CreateFormatOrderActivity extends AigcBaseActivity {

    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_新建_格式排版");
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_create_common_order;
    }

    @Override
    public String getCreateOrderType() {
        return "4";
    }

    @Override
    public String getHintText() {
        return null;
    }
}
