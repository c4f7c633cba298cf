/*
 * Hosts the create-order screen for paper correction: shared common layout, order type "2", no
 * hint text, and a page view logged on each resume.
 */
package com.calnelio.xai.commonorder;

import com.calnelio.xai.R;

public class CreateCorrectOrderActivity extends AigcBaseActivity {

    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_新建_论文纠错");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_common_order;
    }

    @Override
    public String getCreateOrderType() {
        return "2";
    }

    @Override
    public String getHintText() {
        return null;
    }
}
