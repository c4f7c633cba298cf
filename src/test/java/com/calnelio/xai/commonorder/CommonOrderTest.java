package com.calnelio.xai.commonorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.login.LoginActivity;
import com.calnelio.xai.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Collections;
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
}
