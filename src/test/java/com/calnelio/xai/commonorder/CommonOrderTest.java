package com.calnelio.xai.commonorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.login.LoginActivity;
import com.calnelio.xai.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Arrays;
import java.util.Map;

import app.util.AppUtils;
import app.util.UrlConstants;

@RunWith(AppTestRunner.class)
public class CommonOrderTest {

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Writes a file of the given size outside the cache dir (picks are copied into it) and returns it as the picker's result. */
    static void pick(AppHost host, String name, long size) throws Exception {
        Activity screen = host.top();
        File file = new File(screen.getFilesDir(), "picked/" + name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        screen.findViewById(R.id.uploadArea).performClick();
        host.run(0);
        Intent picker = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps submit, runs the app a while and returns the message of the newest dialog. */
    static String submit(AppHost host) throws Exception {
        host.top().findViewById(R.id.submitButton).performClick();
        host.run(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static long ordersOf(String userId) {
        return AppTestRunner.backend().commonOrders().stream().filter(o -> userId.equals(o.get("userId"))).count();
    }

    @Test
    public void createOrderUploadsTheDocumentAndOpensPayment() throws Exception {
        String userId = AppHost.login("orders-create");
        AppHost host = new AppHost();
        Activity form = host.start(intent(CreateAIGCOrderActivity.class));
        pick(host, "first.docx", 10);
        form.findViewById(R.id.removeButton).performClick();
        assertEquals("请您选择要上传的论文文档，否则我们无法为您提供该服务", submit(host));
        pick(host, "论文.docx", 2048);
        assertTrue(AppHost.texts(form).contains("移除文档"));
        submit(host);

        Activity pay = host.top();
        assertTrue(pay instanceof CommonOrderPayActivity);
        assertTrue(form.isFinishing());
        Map<String, Object> order = AppTestRunner.backend().commonOrder(pay.getIntent().getStringExtra("orderId"));
        assertEquals(userId, order.get("userId"));
        assertEquals("论文.docx", order.get("fileName"));
        assertEquals("5", order.get("orderType"));
        assertEquals("wxpay", order.get("payWay"));
    }

    @Test
    public void createOrderChecksLoginFileEducationAndSize() throws Exception {
        AppUtils.saveString("isAgree", "agree", RuntimeEnvironment.getApplication());
        AppHost host = new AppHost();
        Activity form = host.start(intent(CreatePPTOrderActivity.class));
        form.findViewById(R.id.submitButton).performClick();
        host.run(1000);
        assertTrue(host.shown.get(1) instanceof LoginActivity);
        assertEquals(form, host.top());
        String userId = AppUtils.getUserId(form);

        assertEquals("请您选择要上传的论文文档，否则我们无法为您提供该服务", submit(host));
        pick(host, "ppt.docx", 10 * 1024 * 1024 + 1);
        assertEquals("订单提交失败，请您选择学历!", submit(host));
        form.findViewById(R.id.education_master).performClick();
        assertEquals("文件大小超过10M要求，请重新选择!", submit(host));
        assertTrue(form.findViewById(R.id.submitButton).isEnabled());
        assertEquals(0, ordersOf(userId));
    }

    @Test
    public void createOrderShowsRefusalsAndNetworkFailuresAndPaysOnTheWebWithoutWechatPay() throws Exception {
        String userId = AppHost.login("orders-create-errors");
        AppHost host = new AppHost();
        Activity form = host.start(intent(CreateFormatOrderActivity.class));
        Button submitButton = form.findViewById(R.id.submitButton);
        // An empty document with no type in its name: sent without a MIME type, refused by the server.
        pick(host, "论文", 0);
        assertEquals("请上传文档", submit(host));
        assertTrue(submitButton.isEnabled());

        pick(host, "format.doc", 100);
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            assertEquals("[CODE 1002]服务异常，请稍后重试！", submit(host));
        } finally {
            ProxySelector.setDefault(system);
        }
        assertTrue(submitButton.isEnabled());
        assertEquals(0, ordersOf(userId));

        AppUtils.saveString("switch_wxpay", "0", form);
        submit(host);
        Activity web = host.top();
        assertTrue(web instanceof WebActivity);
        Map<String, Object> order = AppTestRunner.backend().commonOrders().stream()
                .filter(o -> userId.equals(o.get("userId"))).findFirst().get();
        assertEquals("4", order.get("orderType"));
        assertEquals("web", order.get("payWay"));
        assertEquals(order.get("payUrl"), web.getIntent().getStringExtra(UrlConstants.contentUrlKey));
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void payOrderShowsItsParamsAndAPaidOrderGoesToTheStatusPage() throws Exception {
        String orderId = AppHost.commonOrder(AppHost.login("orders-pay"), "1");
        AppHost host = new AppHost();
        Activity pay = host.start(intent(CommonOrderPayActivity.class).putExtra("orderId", orderId));
        host.run(500);
        assertTrue(AppHost.texts(pay).containsAll(Arrays.asList("订单类型：AIGC检测", "订单编号：" + orderId,
                "您需支付 9.90 元 (原价：19.90元/篇)", "点击立即支付(9.90元)")));
        pay.findViewById(R.id.pay_button).performClick();
        AppTestRunner.backend().markCommonOrderPaid(orderId);
        host.wechatPayResult(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity tips = host.run(4500);
        assertTrue(tips instanceof CommonOrderTipsActivity);
        assertEquals("支付成功", tips.getTitle().toString());
        assertTrue(AppHost.texts(tips).contains("您的订单已支付成功，如需加急：\n可联系客服专员免费加速，最快1-3分钟出结果！"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void payOrderUnpaidAnswerBackKeyAndRefusedParams() throws Exception {
        String userId = AppHost.login("orders-pay-unpaid");
        String orderId = AppHost.commonOrder(userId, "2");
        AppHost host = new AppHost();
        Activity pay = host.start(intent(CommonOrderPayActivity.class).putExtra("orderId", orderId));
        host.run(500);
        pay.onBackPressed();
        assertEquals("支付尚未完成，确认要返回吗？", shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(0);
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.pay_button).performClick();
        host.wechatPayResult(0);
        host.run(4500);
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("您的订单未支付"));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(host.run(500) instanceof OrderRecordsActivity);

        String paidId = AppHost.commonOrder(userId, "2");
        AppTestRunner.backend().markCommonOrderPaid(paidId);
        Activity refused = host.start(intent(CommonOrderPayActivity.class).putExtra("orderId", paidId));
        host.run(500);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.errorLayout).getVisibility());
        assertEquals("订单已支付，请勿重复支付", ((TextView) refused.findViewById(R.id.errorText)).getText().toString());
        assertFalse(refused.findViewById(R.id.pay_button).isEnabled());
        refused.onBackPressed();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(0);
        assertTrue(refused.isFinishing());
    }
}
