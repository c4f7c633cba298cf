/*
 * Checks the promotion and price screens, such as texts read from stored config, buttons that
 * depend on switches, web pages loaded on tap, and page-view logs. startApp logs in and runs
 * MainActivity so the backend config is stored first. Preferences saved after that override it for
 * the screens opened afterwards. open() starts a screen and gives it 300 ms to show. JUnit 4
 * creates a new test instance per method, so the host field is fresh for each test.
 */
package com.calnelio.xai.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.create.CreateGoodReviewsActivity;
import com.calnelio.xai.home.MainActivity;
import com.calnelio.xai.one.ClockInActivity;
import com.calnelio.xai.pay.CombinationActivity;
import com.calnelio.xai.pay.PayCheckActivity;
import com.calnelio.xai.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.util.AppUtils;
import app.util.UrlConstants;

/** Promotion and price pages. */
@RunWith(AppTestRunner.class)
public class PromotionTest {

    private final AppHost host = new AppHost();

    /** Logs in and lets the main screen store the backend's config, as the app's start does. */
    private void startApp(String device) throws Exception {
        AppHost.login(device);
        host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.run(500);
    }

    private Activity open(Class<? extends Activity> type) throws Exception {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), type));
        host.run(300);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void todayPromotionShowsItsTextsWithTheirDefault() throws Exception {
        // Only a login happens here, so the texts shown are the screen's defaults rather than
        // backend config.
        AppHost.login("today-promotion");
        Activity today = open(TodayPromotionActivity.class);
        assertEquals("今日活动", text(today, R.id.bannerTitle));
        assertEquals("上传好评截图，赠送1次免费查重", text(today, R.id.describe));
        // The title is built from a fixed label, " | " and AppUtils.getToday().
        assertEquals("今日活动 | " + AppUtils.getToday(), today.getTitle().toString());
        // Storing an empty title makes a newly opened screen fall back to its default banner
        // title.
        AppUtils.saveString("conf_xai_todayPromotionTitle", "", today);
        assertEquals("凭借好评截图，立享优惠！", text(open(TodayPromotionActivity.class), R.id.bannerTitle));
    }

    @Test
    public void homeActivityOpensGoodReviewsAndClockIn() throws Exception {
        AppHost.login("home-act");
        Activity act = open(HomeActActivity.class);
        act.findViewById(R.id.goodReviewsButton).performClick();
        Activity reviews = host.run(300);
        assertEquals(CreateGoodReviewsActivity.class, reviews.getClass());
        // The reviews screen receives a log tag naming the home page and this activity.
        assertEquals("pv_ps_首页_今日活动(好评截图)", reviews.getIntent().getStringExtra(UrlConstants.logInfoKey));
        reviews.finish();
        host.run(300);
        act.findViewById(R.id.clockInButton).performClick();
        assertEquals(ClockInActivity.class, host.run(300).getClass());
    }

    @Test
    public void memberPageShowsProductsAndJoinsThroughCompanyWechat() throws Exception {
        startApp("member-act");
        // This preference is saved after startApp, so the backend config does not overwrite it
        // before the member page reads it.
        AppUtils.saveString("config_member_product_describe4", "次数包低至9.90元/篇", RuntimeEnvironment.getApplication());
        Activity member = open(MemberActActivity.class);
        assertEquals("月度会员", text(member, R.id.productTitle1));
        assertEquals("19.90元/月，35次查重", text(member, R.id.productDescribe1));
        assertEquals("会员查重：低至0.08元/篇！", text(member, R.id.memberProductArticle));
        Spanned highlighted = (Spanned) ((TextView) member.findViewById(R.id.productDescribe4)).getText();
        // Only the price part of the fourth product text is coloured. The first colour span must
        // cover exactly "9.90元/篇".
        ForegroundColorSpan span = highlighted.getSpans(0, highlighted.length(), ForegroundColorSpan.class)[0];
        assertEquals("9.90元/篇", highlighted.subSequence(highlighted.getSpanStart(span), highlighted.getSpanEnd(span)).toString());
        member.findViewById(R.id.joinButton).performClick();
        // Joining loads workUrl6 into the member page's own web view rather than starting a
        // screen.
        assertEquals(UrlConstants.workUrl6, shadowOf((WebView) member.findViewById(R.id.myMemberWebView)).getLastLoadedUrl());
    }

    @Test
    public void payButtonsHideWithoutCompanyWechat() throws Exception {
        startApp("price-pages-off");
        // Switching company WeChat off after startApp hides the pay or join button on all three
        // price pages.
        AppUtils.saveString("companyWechatSwitch", "0", RuntimeEnvironment.getApplication());
        assertEquals(View.GONE, open(MemberActActivity.class).findViewById(R.id.joinButton).getVisibility());
        assertEquals(View.GONE, open(CombinationActivity.class).findViewById(R.id.template_pay_button).getVisibility());
        assertEquals(View.GONE, open(PayCheckActivity.class).findViewById(R.id.template_pay_button).getVisibility());
    }

    @Test
    public void pricePagesOpenCompanyWechatAndTheSampleReport() throws Exception {
        startApp("price-pages");
        Activity combination = open(CombinationActivity.class);
        combination.findViewById(R.id.template_pay_button).performClick();
        // Each page loads its own URL in its web view, workUrl7 for the combination page and
        // workUrl5 for the pay check page.
        assertEquals(UrlConstants.workUrl7, shadowOf((WebView) combination.findViewById(R.id.webView)).getLastLoadedUrl());
        Activity payCheck = open(PayCheckActivity.class);
        payCheck.findViewById(R.id.template_pay_button).performClick();
        assertEquals(UrlConstants.workUrl5, shadowOf((WebView) payCheck.findViewById(R.id.webView)).getLastLoadedUrl());
        // The demo menu item opens the sample report in WebActivity in fit-screen mode.
        shadowOf(payCheck).clickMenuItem(R.id.action_demo);
        Activity demo = host.run(300);
        assertEquals(WebActivity.class, demo.getClass());
        assertEquals(UrlConstants.reportDemoUrl, demo.getIntent().getStringExtra(UrlConstants.contentUrlKey));
        assertEquals(WebActivity.FIT_SCREEN_MODE, demo.getIntent().getStringExtra(WebActivity.PAGE_MODE_KEY));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images decode for real
    public void bannerPagesAndThePaySuccessPageShow() throws Exception {
        startApp("banner-pages");
        // The logged-in user's id is read from the "id" preference to match the page-view logs.
        String userId = AppUtils.getPrefs(RuntimeEnvironment.getApplication()).getString("id", "");
        ImageView qr = open(FreeOfficaActivity.class).findViewById(R.id.banner);
        // Opening each page logs a page view under that page's own tag for this user.
        assertTrue(AppHost.logged(userId, "pv_ps_报告_福利群活动详情"));
        // The group-chat QR is the backend's image: neither the placeholder nor the error shape.
        host.runUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
        open(FreeUnlockActivity.class);
        assertTrue(AppHost.logged(userId, "pv_ps_解锁报告活动引导页"));
        // The pay success page shows a fixed title and status text, and its left button closes it.
        Activity success = open(UnlockOrderPaySuccessActivity.class);
        assertEquals("支付成功提示", success.getTitle().toString());
        assertTrue(text(success, R.id.statusText).startsWith("您已支付成功！"));
        success.findViewById(R.id.leftButton).performClick();
        assertTrue(success.isFinishing());
        assertTrue(AppHost.logged(userId, "pv_ps_解锁报告成功页"));
    }
}
