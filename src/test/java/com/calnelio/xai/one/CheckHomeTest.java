/*
 * Tests the check home, clock-in, good-review submission and records, and the tip pages. Each test
 * starts its screens through its own AppHost. Backend helpers shape the data first: grantTimes
 * adds checks, failWithoutData makes one endpoint fail, and reviewGoodReview sets a review's
 * outcome. opens taps a view, closes the screen it opened and returns that screen's class.
 * submitReview walks through the gallery pick and the submit. looks turns a record row into one
 * string so that two rows can be compared.
 */
package com.calnelio.xai.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.base.CheckSuccessActivity;
import com.calnelio.xai.base.ReportStatusTipsActivity;
import com.calnelio.xai.create.CreateFileCheckActivity;
import com.calnelio.xai.create.CreateGoodReviewsActivity;
import com.calnelio.xai.create.CreateTextCheckActivity;
import com.calnelio.xai.goodreview.GoodReviewRecordsActivity;
import com.calnelio.xai.one.check.ToolCheckMainActivity;
import com.calnelio.xai.pay.CombinationActivity;
import com.calnelio.xai.pay.PayCheckActivity;
import com.calnelio.xai.pay.ReportSpeedActivity;
import com.calnelio.xai.promotion.MemberActActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.util.UrlConstants;

/** The check home and the free checks it leads to: clock-in, good reviews; the tip pages. */
@RunWith(AppTestRunner.class)
public class CheckHomeTest {

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Taps the view and returns the class of the screen that opened, closing it again. */
    private static Class<?> opens(AppHost host, Activity from, int id) throws Exception {
        // The tapped screen must open a new one; if nothing opens, run would return the source
        // screen and opens would finish it.
        from.findViewById(id).performClick();
        Activity opened = host.run(300);
        // The short run after finishing brings the source screen back, so repeated calls tap from
        // it.
        opened.finish();
        host.run(100);
        return opened.getClass();
    }

    @Test
    public void checkHomeShowsTheCountsAndOpensItsEntries() throws Exception {
        // Grants 2 checks to a new user; the available count asserted below is 3, one more than
        // the grant.
        AppTestRunner.backend().grantTimes(AppHost.login("checks-home-1"), 2);
        AppHost host = new AppHost();
        Activity home = host.start(intent(ToolCheckMainActivity.class));
        host.run(800);
        assertEquals("3", ((TextView) home.findViewById(R.id.available_times)).getText().toString());
        assertEquals("0", ((TextView) home.findViewById(R.id.used_times)).getText().toString());

        assertEquals(CreateTextCheckActivity.class, opens(host, home, R.id.text_check_today));
        assertEquals(CreateFileCheckActivity.class, opens(host, home, R.id.file_check_today));
        assertEquals(CombinationActivity.class, opens(host, home, R.id.buy_combination));
        assertEquals(MemberActActivity.class, opens(host, home, R.id.memberLayout));
        assertEquals(CreateGoodReviewsActivity.class, opens(host, home, R.id.more_benefit_1));
        assertEquals(ClockInActivity.class, opens(host, home, R.id.more_benefit_2));
        // The options menu is filled into a RoboMenu to prove the report item exists before
        // clickMenuItem is used on it.
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.nav_report) != null);
        shadowOf(home).clickMenuItem(R.id.nav_report);
        assertTrue(host.run(300) instanceof ToolReportActivity);
    }

    @Test
    public void clockInMarksTodayOnceAndAddsAFreeCheck() throws Exception {
        AppHost.login("checks-clock-1");
        AppHost host = new AppHost();
        Activity clock = host.start(intent(ClockInActivity.class));
        host.run(800);
        GridView days = clock.findViewById(R.id.grid_view);
        // The grid holds 9 day cells. Item 0 is the day the clock-in below marks, and item 1 stays
        // unmarked afterwards.
        assertEquals(9, days.getAdapter().getCount());
        assertEquals("未打卡", ((Map<?, ?>) days.getAdapter().getItem(0)).get("isClock"));
        assertEquals("1", ((TextView) clock.findViewById(R.id.remaining_times)).getText().toString());
        // A server failure without a message shows the screen's own and lets the user try again.
        AppTestRunner.backend().failWithoutData("v4/one/clock/create", true);
        clock.findViewById(R.id.btn_publish).performClick();
        host.run(800);
        AppTestRunner.backend().failWithoutData("v4/one/clock/create", false);
        assertEquals("服务繁忙,请稍后重试", ShadowToast.getTextOfLatestToast());
        assertFalse(clock.isFinishing());
        clock.findViewById(R.id.btn_publish).performClick();
        host.run(800);
        // A successful clock-in finishes the screen.
        assertTrue(clock.isFinishing());

        // A new screen loads the state again: day 0 is marked, publish is disabled so the same day
        // can't be marked twice, and the remaining count has gone from 1 to 2.
        clock = host.start(intent(ClockInActivity.class));
        host.run(800);
        days = clock.findViewById(R.id.grid_view);
        assertEquals("已打卡", ((Map<?, ?>) days.getAdapter().getItem(0)).get("isClock"));
        assertEquals("未打卡", ((Map<?, ?>) days.getAdapter().getItem(1)).get("isClock"));
        assertFalse(clock.findViewById(R.id.btn_publish).isEnabled());
        assertEquals("2", ((TextView) clock.findViewById(R.id.remaining_times)).getText().toString());
    }

    /** Picks a screenshot in the gallery and submits it; returns the records screen that follows. */
    private static Activity submitReview(AppHost host) throws Exception {
        Activity screen = host.start(intent(CreateGoodReviewsActivity.class));
        screen.findViewById(R.id.good_reviews_image).performClick();
        host.run(100);
        // The gallery pick is not started; its intent is read as the last entry of host.external.
        Intent pick = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The screenshot is downloaded from the backend into the cache dir, so the returned Uri
        // points at a real file the screen can decode.
        File png = new File(screen.getCacheDir(), "review.png");
        try (InputStream in = new URL(AppTestRunner.backend().baseUrl() + "files/shot.png").openStream()) {
            Files.write(png.toPath(), in.readAllBytes());
        }
        // Delivers the pick result to the screen as the gallery would, carrying the file Uri.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        screen.findViewById(R.id.good_reviews_submit_button).performClick();
        // The 1500 ms run covers the upload and the records screen that opens after it, which is
        // returned.
        return host.run(1500);
    }

    /** How a row of the good-review records shows its status. */
    private static String looks(View row) {
        // Joins status text, text colour, remark and the icon background's constant state.
        // Drawables loaded from the same resource share a constant state, so equal strings mean
        // the two rows look the same.
        TextView status = row.findViewById(R.id.view_record_status);
        return status.getText() + "/" + status.getCurrentTextColor() + "/" + ((TextView) row.findViewById(R.id.view_record_remark)).getText()
                + "/" + row.findViewById(R.id.view_record_status_icon).getBackground().getConstantState();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)  // decodes the picked screenshot
    public void goodReviewIsSubmittedAndItsRecordsShowTheReview() throws Exception {
        String user = AppHost.login("checks-review-1");
        AppHost host = new AppHost();
        Activity screen = host.start(intent(CreateGoodReviewsActivity.class));
        screen.findViewById(R.id.good_reviews_submit_button).performClick();
        // Submitting without a screenshot only shows a dialog asking for one.
        assertEquals("请先选择好评截图", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Activity records = submitReview(host);
        assertTrue(records instanceof GoodReviewRecordsActivity);
        assertTrue(AppHost.texts(records).contains("等待审核"));
        submitReview(host);
        // Filtered by user, so reviews sent by other tests' users are not counted.
        List<String> ids = AppTestRunner.backend().goodReviews().stream().filter(r -> user.equals(r.get("userId")))
                .map(r -> r.get("id").toString()).collect(Collectors.toList());
        assertEquals(2, ids.size());
        // The first review is approved and the second rejected with a remark. The third submission
        // below stays waiting, so the records show all three states.
        AppTestRunner.backend().reviewGoodReview(ids.get(0), true, "");
        AppTestRunner.backend().reviewGoodReview(ids.get(1), false, "截图不清晰");
        submitReview(host);

        records = host.start(intent(GoodReviewRecordsActivity.class));
        host.run(800);
        List<String> texts = AppHost.texts(records);
        assertTrue(texts.toString(), texts.contains("审核通过") && texts.contains("审核拒绝") && texts.contains("截图不清晰"));
        assertTrue(texts.contains("已赠送1次免费查重机会，快去查重页使用吧~"));
        // A row the grid recycles from one record for another, the waiting one among them, shows as a new row does.
        GridView grid = records.findViewById(R.id.grid_records);
        // Each of the 3 rows is built fresh and also built by recycling a row made for every
        // position, itself included. For every pair, from 0-to-1 through 2-to-2, the two must look
        // equal, so no status, colour, remark or icon carries over from the earlier record.
        for (int from = 0; from < 3; from++) {
            for (int to = 0; to < 3; to++) {
                assertEquals(from + " to " + to, looks(grid.getAdapter().getView(to, null, grid)),
                        looks(grid.getAdapter().getView(to, grid.getAdapter().getView(from, null, grid), grid)));
            }
        }
    }

    @Test
    public void tipPagesShowTheirTextsAndActions() throws Exception {
        AppHost host = new AppHost();
        // Both pages take the tips extra and use the same finish button id, so one loop checks
        // both.
        for (Class<?> page : new Class<?>[]{CheckSuccessActivity.class, ReportStatusTipsActivity.class}) {
            Activity tips = host.start(intent(page).putExtra("tips", "预估30分钟出报告"));
            assertTrue(AppHost.texts(tips).contains("预估30分钟出报告"));
            tips.findViewById(R.id.check_success_finish_button).performClick();
            assertTrue(tips.isFinishing());
            host.run(100);
        }
        Activity noMore = host.start(intent(NoAvalibleTipsActivity.class).putExtra("tips", "今日免费查重次数已用完"));
        assertEquals("今日免费查重次数已用完", ((TextView) noMore.findViewById(R.id.core_rules_view)).getText().toString());
        assertEquals(PayCheckActivity.class, opens(host, noMore, R.id.pay_new));
        // opens has already closed the pay screen; this closes the tips screen itself.
        noMore.finish();
        host.run(100);

        Activity speed = host.start(intent(ReportSpeedActivity.class));
        // The speed-up button loads UrlConstants.workUrl2 in this screen's own web view rather
        // than opening another screen.
        speed.findViewById(R.id.speed_report_immediate).performClick();
        assertEquals(UrlConstants.workUrl2, shadowOf((WebView) speed.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
