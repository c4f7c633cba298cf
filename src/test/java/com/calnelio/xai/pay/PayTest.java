/*
 * Checks how the WeChat pay result is handled on CommonOrderPayActivity and OrderPayActivity.
 * pay() starts a screen with fixed order extras, waits until its pay button is enabled and taps
 * it. host.wechatPayResult then delivers a result code to the app. Marking the order paid on the
 * backend beforehand separates a confirmed payment from one that WeChat reports but the backend
 * does not.
 */
package com.calnelio.xai.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.commonorder.CommonOrderPayActivity;
import com.calnelio.xai.commonorder.CommonOrderTipsActivity;
import com.calnelio.xai.commonorder.OrderRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.AppUtils;

@RunWith(AppTestRunner.class)
public class PayTest {

    /** Starts a pay screen for the order, waits for its pay parameters and taps its pay button. */
    static Activity pay(AppHost host, Class<? extends Activity> screen, String orderId, int payButton) throws Exception {
        // Fixed order extras. The price "9.90" and the original price "19.90" show up in the
        // asserted pay text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("orderId", orderId)
                .putExtra("orderTypeDescribe", "AIGC检测").putExtra("serviceDescribe", "检测文档的AIGC生成比例")
                .putExtra("price", "9.90").putExtra("originalPrice", "19.90");
        Activity activity = host.start(intent);
        // The pay button stays disabled until the screen has its pay parameters. Tapping earlier
        // would do nothing.
        host.runUntil(() -> activity.findViewById(payButton).isEnabled());
        activity.findViewById(payButton).performClick();
        return activity;
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void wechatResultCodesLeadToTheirBranchesOnThePayScreen() throws Exception {
        String userId = AppHost.login("pay-codes");
        // Each code is paired with its dialog title by index.
        int[] codes = {-2, -1, -3};
        String[] titles = {"支付未成功", "支付失败", "支付状态未知"};
        AppHost host = new AppHost();
        for (int i = 0; i < codes.length; i++) {
            Activity screen = pay(host, CommonOrderPayActivity.class, AppHost.commonOrder(userId, "1"), R.id.pay_button);
            // The result must go to the same pay screen that started the payment.
            assertSame(screen, host.wechatPayResult(codes[i]));
            assertEquals(titles[i], shadowOf(latestDialog()).getTitle().toString());
            // Each of these codes leaves the "wxpay_code" preference empty.
            assertEquals("", AppUtils.getPref("wxpay_code", screen));
            // The positive button finishes the pay screen in each branch.
            latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            host.run(0);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void orderPayScreenPaysTheOrderOfItsExtrasAndShowsThePaidStatus() throws Exception {
        // The order is created with the value "5" passed to AppHost.commonOrder.
        String orderId = AppHost.commonOrder(AppHost.login("pay-order-paid"), "5");
        AppHost host = new AppHost();
        Activity screen = pay(host, OrderPayActivity.class, orderId, R.id.wx_pay);
        assertTrue(AppHost.texts(screen).contains("您需支付 9.90 元（原价：19.90元/篇)"));
        // The backend is paid before WeChat reports 0, so the screen moves on to the tips screen
        // with source "101" and finishes.
        AppTestRunner.backend().markCommonOrderPaid(orderId);
        host.wechatPayResult(0);
        Activity tips = host.runUntil(() -> host.top() instanceof CommonOrderTipsActivity);
        assertEquals("101", tips.getIntent().getStringExtra("source"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderPayScreenStaysAfterACancelAndReportsAnUnpaidOrder() throws Exception {
        String orderId = AppHost.commonOrder(AppHost.login("pay-order-unpaid"), "5");
        AppHost host = new AppHost();
        Activity screen = pay(host, OrderPayActivity.class, orderId, R.id.wx_pay);
        // The dialog shown before the cancel is kept, to prove that the cancel shows no new one.
        AlertDialog before = latestDialog();
        host.wechatPayResult(-2);
        // After a cancel (-2), the screen stays on top for the whole 5000 ms run.
        host.run(5000);
        assertSame(screen, host.top());
        assertSame(before, latestDialog());

        screen.findViewById(R.id.wx_pay).performClick();
        // WeChat reports success, but the backend order was never paid, so the unpaid dialog
        // appears. Its positive button leads to the order records.
        host.wechatPayResult(0);
        host.runUntil(() -> latestDialog() != before);
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("您的订单未支付"));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> host.top() instanceof OrderRecordsActivity);
    }
}
