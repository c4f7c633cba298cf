/*
 * Builds the member-activity screen: onCreate sets up an embedded web view that loads
 * UrlConstants.workUrl6 only when the join button is tapped, hides that button when
 * AppUtils.isCompanyWechatEnabled returns false, then fills four product title and description
 * pairs and an article text from stored string preferences. onResume logs a page-view tag.
 */
package com.calnelio.xai.promotion;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.UrlConstants;

import com.calnelio.xai.R;
import com.calnelio.xai.util.customview.CustomWebView;

import org.apache.commons.lang3.StringUtils;

public class MemberActActivity extends BaseActivity {

    private CustomWebView webView;

    private Button joinButton;

    /**
     * Walks four parallel arrays by index, so titleKeys, describeKeys, titleTextId and
     * describeTextId must stay aligned and equally long; for example i = 2 reads
     * config_member_product_title3 into R.id.productTitle3.
     */
    public void loadProductTexts() {
        String[] titleKeys = new String[]{"config_member_product_title1", "config_member_product_title2", "config_member_product_title3", "config_member_product_title4",};
        String[] describeKeys = new String[]{"config_member_product_describe1", "config_member_product_describe2", "config_member_product_describe3", "config_member_product_describe4",};
        int[] titleTextId = new int[]{R.id.productTitle1, R.id.productTitle2, R.id.productTitle3, R.id.productTitle4};
        int[] describeTextId = new int[]{R.id.productDescribe1, R.id.productDescribe2, R.id.productDescribe3, R.id.productDescribe4};
        for (int i = 0; i < titleKeys.length; i++) {
            String title = getStringPref(titleKeys[i]);
            // Null or empty preference values are skipped, leaving the layout's own text, and a
            // view that is not found is ignored.
            if (StringUtils.isNotEmpty(title)) {
                TextView titleTextView = findViewById(titleTextId[i]);
                if (titleTextView != null) {
                    titleTextView.setText(title);
                }
            }
            String describe = getStringPref(describeKeys[i]);
            if (StringUtils.isNotEmpty(describe)) {
                TextView describeTextView = findViewById(describeTextId[i]);
                if (describeTextView != null) {
                    describeTextView.setText(describe);
                    // Runs only when a description was found and shown, and receives both the view
                    // and that same string.
                    AppUtils.highlightPrice(describeTextView, describe);
                }
            }
        }

        TextView articleView = findViewById(R.id.memberProductArticle);
        // Unlike the loop above, this value is applied without an emptiness check, replacing the
        // layout text with whatever getStringPref returns.
        articleView.setText(getStringPref("conf_member_title_home"));

    }


    @Override
    public String getAppId() {
        return MemberActActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_act);
        this.joinButton = findViewById(R.id.joinButton);
        this.webView = findViewById(R.id.myMemberWebView);
        // The page is fetched without using the web view cache, with JavaScript on; both are set
        // before any URL can load.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setJavaScriptEnabled(true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(UrlConstants.workUrl6);
            }
        };
        this.joinButton.setOnClickListener(listener);
        // The listener is attached first; a failed check hides the button with GONE, which also
        // removes its space from the layout.
        if (!AppUtils.isCompanyWechatEnabled(getContext())) {
            this.joinButton.setVisibility(View.GONE);
        }

        loadProductTexts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        sendOperateLog("pv_ps_会员活动详情页");
        super.onResume();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
