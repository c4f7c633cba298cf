package com.calnelio.xai.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.commonorder.OrderRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.util.UrlConstants;

/** WebActivity and the report preview. */
@RunWith(AppTestRunner.class)
public class WebPagesTest {

    private final AppHost host = new AppHost();

    private Activity open(Intent intent) throws Exception {
        Activity page = host.start(intent);
        host.run(300);
        return page;
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webView);
    }

    @Test
    public void webPageShowsItsUrlUnderItsTitleAndLogsItsVisit() throws Exception {
        String userId = AppHost.login("web-page");
        String url = AppTestRunner.backend().baseUrl() + "pages/recharge.html";
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(UrlConstants.contentUrlKey, url).putExtra(UrlConstants.logInfoKey, "pv_ps_充值页(wv)")
                .putExtra("title", "充值优惠活动"));
        assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("充值优惠活动", page.getTitle().toString());
        assertTrue(AppHost.logged(userId, "pv_ps_充值页(wv)"));
        assertFalse(webView(page).getSettings().getUseWideViewPort());
        page.onBackPressed();
        assertEquals(null, host.run(200));
    }

    @Test
    public void leavingThePayPageOpensTheOrderRecords() throws Exception {
        AppHost.login("web-pay-page");
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra(UrlConstants.contentUrlKey, AppTestRunner.backend().baseUrl() + "pages/pay.html")
                .putExtra(WebActivity.pageTypeKey, WebActivity.payPageType)
                .putExtra(WebActivity.PAGE_MODE_KEY, WebActivity.FIT_SCREEN_MODE));
        assertTrue(webView(page).getSettings().getUseWideViewPort());
        page.onBackPressed();
        Activity records = host.run(500);
        assertEquals(OrderRecordsActivity.class, records.getClass());
        assertEquals("5", records.getIntent().getStringExtra("orderType"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void reportPreviewShowsTheReportFile() throws Exception {
        String userId = AppHost.login("pdf-page");
        String result = AppTestRunner.backend().baseUrl() + "files/report-12.pdf";
        Activity named = open(new Intent(RuntimeEnvironment.getApplication(), PDFWebViewActivity.class)
                .putExtra("result", result).putExtra("fileName", "报告12.pdf").putExtra("id", "12"));
        assertEquals(result, shadowOf(webView(named)).getLastLoadedUrl());
        assertEquals("报告12.pdf", named.getTitle().toString());
        assertTrue(AppHost.logged(userId, "pv_ps_报告_预览报告"));
        Activity unnamed = open(new Intent(RuntimeEnvironment.getApplication(), PDFWebViewActivity.class)
                .putExtra("result", result).putExtra("id", "12"));
        assertEquals("报告 12", unnamed.getTitle().toString());
    }
}
