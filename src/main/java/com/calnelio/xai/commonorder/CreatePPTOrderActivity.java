/*
 * Hosts the PPT create-order screen: its own layout and order type "3". Because of this class, the
 * fragment requires an education choice before upload.
 */
package com.calnelio.xai.commonorder;

import com.calnelio.xai.R;

public class CreatePPTOrderActivity extends AigcBaseActivity {
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_新建_PPT制作");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_ppt_order;
    }

    @Override
    public String getCreateOrderType() {
        return "3";
    }

    @Override
    public String getHintText() {
        return null;
    }

}
