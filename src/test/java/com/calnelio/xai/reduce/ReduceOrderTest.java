package com.calnelio.xai.reduce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.create.CreateAIGCReduceActivity;
import com.calnelio.xai.create.CreateReduceActivity;
import com.calnelio.xai.one.ReportsTest;
import com.calnelio.xai.pay.PayReduceActivity;
import com.calnelio.xai.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.util.AppUtils;
import app.util.UrlConstants;

/** Reduce (rewriting) orders: the machine reduce order and its payment, the records, the quick-order pages. */
@RunWith(AppTestRunner.class)
public class ReduceOrderTest {

    static final BackendServer BACKEND = AppTestRunner.backend();

    private static Intent intent(Class<?> screen, String id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
    }

    /** Opens the machine reduce page of a new user's finished check, picks an option and pays. */
    private static Activity payFor(AppHost host, String device, int option) throws Exception {
        Activity page = host.start(intent(CreateMachineReduceActivity.class, ReportsTest.userWithReport(device)));
        host.run(800);
        page.findViewById(new int[]{R.id.optionLayout1, R.id.optionLayout2, R.id.optionLayout3}[option]).performClick();
        page.findViewById(R.id.payButton).performClick();
        host.run(800);
        return page;
    }

    private static String orderNo(Activity page) {
        return AppUtils.getPrefs(page).getString("wxpay_reduce_orderNo", "");
    }

    @Test
    public void machineReduceShowsTheOptionsAndIsPaid() throws Exception {
        AppHost host = new AppHost();
        Activity page = host.start(intent(CreateMachineReduceActivity.class, ReportsTest.userWithReport("checks-reduce-1")));
        host.run(800);
        assertEquals("19.90", ((TextView) page.findViewById(R.id.priceView1)).getText().toString());
        assertEquals("专家降AI", ((TextView) page.findViewById(R.id.serviceTitleView3)).getText().toString());
        assertEquals("立即支付(19.90元)", ((TextView) page.findViewById(R.id.payButton)).getText().toString());
        page.findViewById(R.id.optionLayout3).performClick();
        assertEquals("立即支付(49.90元)", ((TextView) page.findViewById(R.id.payButton)).getText().toString());
        page.findViewById(R.id.payButton).performClick();
        host.run(800);

        Map<String, Object> order = BACKEND.coreOrder(orderNo(page));
        assertEquals("3", order.get("reduceType"));
        assertEquals(page.getIntent().getStringExtra("id"), order.get("relatedOrderId").toString());
        BACKEND.markCoreOrderPaid(orderNo(page));
        host.wechatPayResult(0);
        Activity success = host.run(5000);
        assertTrue(success instanceof ReduceOrderPaySuccessActivity);
        assertEquals(order.get("orderNo"), success.getIntent().getStringExtra("orderNo"));
    }

    @Test
    public void unpaidReduceOrderLeadsToTheRecords() throws Exception {
        AppHost host = new AppHost();
        payFor(host, "checks-reduce-2", 0);
        host.wechatPayResult(0);
        host.run(5000);
        AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(unpaid).getMessage().toString().startsWith("您尚未支付成功"));
        unpaid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity records = host.run(800);
        assertTrue(records instanceof CoreOrderRecordsActivity);
        assertEquals("1", records.getIntent().getStringExtra("orderType"));
    }

    @Test
    public void cancelledFailedAndUnknownPayResultsSayWhyAndClose() throws Exception {
        AppHost host = new AppHost();
        int[] codes = {-2, -1, -5};
        String[] titles = {"您当前已取消支付", "支付未成功，请检查网络", "可能是网络问题或订单已失效"};
        for (int i = 0; i < codes.length; i++) {
            Activity page = payFor(host, "checks-reduce-3-" + i, 1);
            host.wechatPayResult(codes[i]);
            host.run(300);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().startsWith(titles[i]));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(100);
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void refusedReduceOrderShowsTheReasonAndCloses() throws Exception {
        String user = AppHost.login("checks-reduce-4");
        String unfinished = ReportsTest.createCheck(user, "unfinished");
        AppHost host = new AppHost();
        Activity page = host.start(intent(CreateMachineReduceActivity.class, unfinished));
        host.run(800);
        page.findViewById(R.id.optionLayout1).performClick();
        page.findViewById(R.id.payButton).performClick();
        host.run(800);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("报告尚未生成，暂不能降AI", shadowOf(refusal).getMessage().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertTrue(page.isFinishing());
    }

    @Test
    public void recordsListTheOrdersAndExplainThem() throws Exception {
        AppHost host = new AppHost();
        Activity page = payFor(host, "checks-reduce-5", 1);
        BACKEND.markCoreOrderPaid(orderNo(page));
        String form = "userId=" + AppUtils.getPrefs(page).getString("id", "") + "&orderType=1&reduceType=1&relatedOrderId="
                + page.getIntent().getStringExtra("id");
        for (int status : new int[]{4, 5}) {
            ReportsTest.post("v1/check/core/order/create", form);
            BACKEND.setCoreOrderStatus(BACKEND.coreOrders().get(BACKEND.coreOrders().size() - 1).get("orderNo").toString(), status);
        }
        RoboMenu menu = new RoboMenu(page);
        page.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.navView2) != null);  // level one is on
        shadowOf(page).clickMenuItem(R.id.navView2);
        Activity records = host.run(800);
        assertTrue(records instanceof CoreOrderRecordsActivity);
        assertTrue(AppHost.texts(records).containsAll(java.util.Arrays.asList("降AI", "处理中", "29.90", orderNo(page))));

        GridView grid = records.findViewById(R.id.gridView);
        String[] dialogs = {"文档已过期!", "您的订单处理异常，请联系客服人工处理!"};  // newest first
        for (int i = 0; i < dialogs.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertEquals(dialogs[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Activity tips = host.run(300);
        assertTrue(tips instanceof CoreOrderDoingTipsActivity);
        assertEquals(orderNo(page), tips.getIntent().getStringExtra("orderNo"));
        tips.findViewById(R.id.fileTipsButton).performClick();
        assertEquals(UrlConstants.workUrl1, shadowOf((WebView) tips.findViewById(R.id.work1WebView)).getLastLoadedUrl());
        // A row the grid recycles for an order with no number shows none.
        ((Map<?, ?>) grid.getAdapter().getItem(1)).remove("orderNo");
        assertEquals("", ((TextView) grid.getAdapter().getView(1, grid.getAdapter().getView(0, null, grid), grid)
                .findViewById(R.id.orderNoView)).getText().toString());
    }

    @Test
    public void recordsOfANewUserShowTheEmptyLayout() throws Exception {
        AppHost.login("checks-reduce-6");
        AppHost host = new AppHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), CoreOrderRecordsActivity.class)
                .putExtra("orderType", "1").putExtra("title", "我的降AI订单"));
        Activity records = host.run(800);
        assertEquals("我的降AI订单", records.getTitle().toString());
        assertEquals(View.VISIBLE, records.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals(View.GONE, records.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void quickOrderPagesShowTheirTextsAndServiceButtons() throws Exception {
        String id = ReportsTest.userWithReport("checks-reduce-7");
        AppHost host = new AppHost();
        AppUtils.saveString("companyWechatSwitch", "1", RuntimeEnvironment.getApplication());
        AppUtils.saveString("AIGCReduceDescribe", "智能降AI：降低文本的AIGC特征", RuntimeEnvironment.getApplication());
        Activity aigc = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateAIGCReduceActivity.class).putExtra("source", "report"));
        assertEquals("智能降AI：降低文本的AIGC特征", ((TextView) aigc.findViewById(R.id.textViewDescrible)).getText().toString());
        aigc.findViewById(R.id.button_copy_wx_service).performClick();
        host.run(100);
        assertEquals(UrlConstants.workUrl9, host.external.get(host.external.size() - 1).getDataString());

        AppUtils.saveString("companyWechatSwitch", "0", aigc);
        aigc = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateAIGCReduceActivity.class));
        assertEquals(View.GONE, aigc.findViewById(R.id.button_copy_wx_service).getVisibility());
        AppUtils.saveString("companyWechatSwitch", "1", aigc);

        Activity reduce = host.start(intent(CreateReduceActivity.class, id));
        assertTrue(((TextView) reduce.findViewById(R.id.reduceDescribe)).getText().toString().startsWith("档位多样"));
        reduce.findViewById(R.id.go_to_get_baidu).performClick();
        assertEquals(UrlConstants.workUrl11, shadowOf((WebView) reduce.findViewById(R.id.webview)).getLastLoadedUrl());

        Activity pay = host.start(intent(PayReduceActivity.class, id));
        host.run(800);
        Map<String, Object> check = BACKEND.checkOrder(id);
        assertEquals("8000" + id, ((TextView) pay.findViewById(R.id.my_order_item)).getText().toString());
        assertEquals(check.get("wordsNum"), ((TextView) pay.findViewById(R.id.words_num)).getText().toString());
        assertEquals(check.get("repetitionRate"), ((TextView) pay.findViewById(R.id.repetition_rate)).getText().toString());
        assertEquals(check.get("reducePrice"), ((TextView) pay.findViewById(R.id.reduce_price)).getText().toString());
        pay.findViewById(R.id.template_pay_button).performClick();
        assertEquals(UrlConstants.workUrl4, shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
