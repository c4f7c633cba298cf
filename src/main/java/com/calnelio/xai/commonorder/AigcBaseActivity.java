package com.calnelio.xai.commonorder;

import android.content.Context;
import android.os.Bundle;

import com.calnelio.xai.R;

import app.ui.BaseActivity;

/**
 * Base of the order-creating screens: hosts CreateCommonOrderFragment, which inflates the
 * subclass's layout and creates orders of its type.
 */
public abstract class AigcBaseActivity extends BaseActivity {

    /**
     * The layout CreateCommonOrderFragment inflates.
     */
    public abstract int getLayoutId();

    public abstract String getCreateOrderType();

    /**
     * The banner text above the upload area, or null for the layout's own.
     */
    public abstract String getHintText();

    /**
     * The type of the orders listed for this screen, the same as the type it creates.
     */
    public String getOrderType() {
        return getCreateOrderType();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aigc_base);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.aigc_fragment_container, new CreateCommonOrderFragment()).commit();
        }
    }

    @Override
    public String getAppId() {
        return getClass().getName();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
