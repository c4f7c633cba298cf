/*
 * Drives the common-order screens end to end under Robolectric against the shared backend
 * replacement: the upload forms, the pay screen, the records grid and the status and success
 * pages. Tests log a device in or create orders straight on the backend, start screens through
 * AppHost, tap views and run the main looper until an awaited state. They then check the screens'
 * texts, dialogs and started intents and the orders the backend stored. Helpers pick a document
 * through the picker's result, submit a form and read back its message, and stand a loopback HTTP
 * server in for the network through the default ProxySelector.
 */
package com.calnelio.xai.commonorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.base.OrderSuccessActivity;
import com.calnelio.xai.home.MainActivity;
import com.calnelio.xai.login.LoginActivity;
import com.calnelio.xai.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import app.util.AppUtils;
import app.util.UrlConstants;

/**
 * AppTestRunner makes the app's base URL name the same backend server whose orders these tests
 * read.
 */
@RunWith(AppTestRunner.class)
public class CommonOrderTest {

    /**
     * An explicit intent for the screen, since AppHost.start loads the activity class named by the
     * intent's component.
     */
    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Writes a file of the given size outside the cache dir (picks are copied into it) and returns it as the picker's result. */
    static void pick(AppHost host, String name, long size) throws Exception {
        Activity screen = host.top();
        File file = new File(screen.getFilesDir(), "picked/" + name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Gives the file exactly size bytes without writing them one by one, so a file just
            // over 10 MB is quick to make and zero gives an empty one.
            out.setLength(size);
        }
        // The upload area starts the document picker, which AppHost records as an external intent
        // because it names no component.
        screen.findViewById(R.id.uploadArea).performClick();
        host.run(0);
        // The newest external intent must be the picker; the assertion fails if the tap started
        // anything else.
        Intent picker = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Delivers the picker's answer straight to the form as the system would, with a file URI
        // for the picked document.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Taps submit and runs the app until it shows a message (returned) or another screen (null). */
    static String submit(AppHost host) throws Exception {
        Activity form = host.top();
        // The dialog from before the tap is kept so that only a newer dialog counts as the
        // submit's message.
        AlertDialog before = latestDialog();
        form.findViewById(R.id.submitButton).performClick();
        // Stops when the form is no longer on top or a new AlertDialog shows that is not a
        // ProgressDialog, so a progress dialog while the request runs is skipped; runUntil throws
        // if neither happens.
        host.runUntil(() -> host.top() != form || latestDialog() != before && !(latestDialog() instanceof ProgressDialog));
        // Null means another screen came up; otherwise the new dialog's message is returned for
        // the caller to compare.
        return host.top() != form ? null : shadowOf(latestDialog()).getMessage().toString();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A server on loopback that answers with the handler; the tests make it the proxy to stand for the network. */
    static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which callers read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", handler);
        // A cached pool serves requests on their own threads, so a handler blocked on a semaphore
        // does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    static long ordersOf(String userId) {
        // Counts this user's orders on the backend, to prove that refused submits created none.
        return AppTestRunner.backend().commonOrders().stream().filter(o -> userId.equals(o.get("userId"))).count();
    }

    @Test
    public void createOrderUploadsTheDocumentAndOpensPayment() throws Exception {
        String userId = AppHost.login("orders-create");
        AppHost host = new AppHost();
        Activity form = host.start(intent(CreateAIGCOrderActivity.class));
        pick(host, "first.docx", 10);
        // Removing the picked document leaves the form with none, so submit refuses as if nothing
        // were picked.
        form.findViewById(R.id.removeButton).performClick();
        assertEquals("请您选择要上传的论文文档，否则我们无法为您提供该服务", submit(host));
        pick(host, "论文.docx", 2048);
        assertTrue(AppHost.texts(form).contains("移除文档"));
        submit(host);

        // A submit that goes through finishes the form and opens the pay screen with the new
        // order's id as the orderId extra.
        Activity pay = host.top();
        assertTrue(pay instanceof CommonOrderPayActivity);
        assertTrue(form.isFinishing());
        // The stored order carries the second pick's file name, the order type this form sends and
        // wxpay as the pay way, with switch_wxpay left unset.
        Map<String, Object> order = AppTestRunner.backend().commonOrder(pay.getIntent().getStringExtra("orderId"));
        assertEquals(userId, order.get("userId"));
        assertEquals("论文.docx", order.get("fileName"));
        assertEquals("5", order.get("orderType"));
        assertEquals("wxpay", order.get("payWay"));
    }

    @Test
    public void createOrderChecksLoginFileEducationAndSize() throws Exception {
        // Stores the consent flag under isAgree but logs nobody in, so the first submit meets no
        // user.
        AppUtils.saveString("isAgree", "agree", RuntimeEnvironment.getApplication());
        AppHost host = new AppHost();
        Activity form = host.start(intent(CreatePPTOrderActivity.class));
        form.findViewById(R.id.submitButton).performClick();
        // The submit sends the user to LoginActivity, which finishes and hands back to the form;
        // two screens shown and the form on top again mark that round trip.
        host.runUntil(() -> host.top() == form && host.shown.size() == 2);
        assertTrue(host.shown.get(1) instanceof LoginActivity);
        // The login stored a user, so its id comes from the app's storage and its order count is
        // kept for later.
        String userId = AppUtils.getUserId(form);
        long orders = ordersOf(userId);

        assertEquals("请您选择要上传的论文文档，否则我们无法为您提供该服务", submit(host));
        // One byte over 10 MB; the first submit still asks for the education, so that check comes
        // before the size check.
        pick(host, "ppt.docx", 10 * 1024 * 1024 + 1);
        assertEquals("订单提交失败，请您选择学历!", submit(host));
        form.findViewById(R.id.education_master).performClick();
        assertEquals("文件大小超过10M要求，请重新选择!", submit(host));
        // A refused submit leaves the button enabled and creates no order on the backend.
        assertTrue(form.findViewById(R.id.submitButton).isEnabled());
        assertEquals(orders, ordersOf(userId));
        pick(host, "ppt.docx", 100);
        assertEquals(null, submit(host));
        // The education chosen on the form reaches the stored order.
        assertEquals("硕士", AppTestRunner.backend().commonOrder(host.top().getIntent().getStringExtra("orderId")).get("education"));
    }

    @Test
    public void createOrderShowsRefusalsAndNetworkFailuresAndPaysOnTheWebWithoutWechatPay() throws Exception {
        String userId = AppHost.login("orders-create-errors");
        AppHost host = new AppHost();
        Activity form = host.start(intent(CreateFormatOrderActivity.class));
        Button submitButton = form.findViewById(R.id.submitButton);
        // An empty document with no type in its name: sent without a MIME type, refused by the server.
        pick(host, "论文", 0);
        // The server's refusal is shown as the form's message and submit stays usable.
        assertEquals("请上传文档", submit(host));
        assertTrue(submitButton.isEnabled());
        // A picked document that is gone by the time of submit: the upload fails and submit works again.
        pick(host, "gone.docx", 10);
        // Deleting the picked file after picking leaves nothing to read when submit uploads it.
        new File(form.getFilesDir(), "picked/gone.docx").delete();
        submitButton.performClick();
        // Checked without running the looper, so the toast comes straight from the click.
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertTrue(submitButton.isEnabled());

        pick(host, "format.doc", 100);
        ProxySelector system = ProxySelector.getDefault();
        // A proxy on loopback port 1 makes the request fail to connect, and the form shows the
        // service error; finally restores the system selector so later requests reach the backend.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1)));
        try {
            assertEquals("[CODE 1002]服务异常，请稍后重试！", submit(host));
        } finally {
            ProxySelector.setDefault(system);
        }
        assertTrue(submitButton.isEnabled());
        // None of the failed submits left an order for this user.
        assertEquals(0, ordersOf(userId));

        // With switch_wxpay set to 0 the next submit takes the web payment path and opens
        // WebActivity on the order's pay URL.
        AppUtils.saveString("switch_wxpay", "0", form);
        submit(host);
        Activity web = host.top();
        assertTrue(web instanceof WebActivity);
        // The user has exactly one order at this point, so the first match is the one just
        // created.
        Map<String, Object> order = AppTestRunner.backend().commonOrders().stream()
                .filter(o -> userId.equals(o.get("userId"))).findFirst().get();
        assertEquals("4", order.get("orderType"));
        assertEquals("web", order.get("payWay"));
        assertEquals(order.get("payUrl"), web.getIntent().getStringExtra(UrlConstants.contentUrlKey));

        // A reply that is no JSON, coming after the user has left the form, breaks nothing.
        Activity late = host.start(intent(CreateFormatOrderActivity.class));
        pick(host, "late.doc", 100);
        // asked tells the test that the create request reached the gateway; left holds the
        // gateway's reply back until the form has been finished.
        Semaphore asked = new Semaphore(0), left = new Semaphore(0);
        HttpServer gateway = serve(ex -> {
            if (ex.getRequestURI().getPath().contains("/common/order/create")) {
                asked.release();
                left.acquireUninterruptibly();
            }
            // Every request gets a 502 with an HTML body in place of the JSON the app parses.
            ex.sendResponseHeaders(502, 0);
            ex.getResponseBody().write("<html>502 Bad Gateway</html>".getBytes());
            ex.close();
        });
        ProxySelector.setDefault(ProxySelector.of(gateway.getAddress()));
        try {
            // crashes runs the action, then the app for up to 5000 ms, collecting throwables that
            // kill other threads; an empty list prints as [].
            assertEquals("[]", host.crashes(() -> {
                late.findViewById(R.id.submitButton).performClick();
                // Waits up to 10 s for the request to arrive, so the form is finished only while
                // its request is pending.
                assertTrue(asked.tryAcquire(10, TimeUnit.SECONDS));
                late.finish();
                host.run(0);
                // Only now does the gateway send its reply, which lands after the form is gone.
                left.release();
                return null;
            }, 5000).toString());
        } finally {
            // Restores the proxy and stops the gateway even when an assertion fails, so later
            // tests reach the backend.
            ProxySelector.setDefault(system);
            gateway.stop(0);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // images decode for real
    public void payOrderShowsItsParamsAndAPaidOrderGoesToTheStatusPage() throws Exception {
        // Creates an order of type 1 straight on the backend for a new login.
        String orderId = AppHost.commonOrder(AppHost.login("orders-pay"), "1");
        AppHost host = new AppHost();
        // The main screen stores the backend's config, the poster's address among it.
        host.start(intent(MainActivity.class));
        // Half a second of the app's clock lets MainActivity fetch and store the config before the
        // pay screen needs it.
        host.run(500);
        Activity pay = host.start(intent(CommonOrderPayActivity.class).putExtra("orderId", orderId));
        // The pay button turns enabled once the screen has loaded the order's params.
        host.runUntil(() -> pay.findViewById(R.id.pay_button).isEnabled());
        // The poster is the backend's image, faded in over the placeholder.
        ImageView poster = pay.findViewById(R.id.imageView);
        // The poster counts as loaded when the view holds a TransitionDrawable whose second layer
        // is a decoded bitmap.
        host.runUntil(() -> poster.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) poster.getDrawable()).getDrawable(1) instanceof BitmapDrawable);
        assertTrue(AppHost.texts(pay).containsAll(Arrays.asList("订单类型：AIGC检测", "订单编号：" + orderId,
                "您需支付 9.90 元 (原价：19.90元/篇)", "点击立即支付(9.90元)")));
        pay.findViewById(R.id.pay_button).performClick();
        // The order is marked paid before wechatPayResult plays the return with code 0, so the
        // app's status check finds it paid.
        AppTestRunner.backend().markCommonOrderPaid(orderId);
        host.wechatPayResult(0);
        // A dialog shows right after the return, before the status page opens.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity tips = host.runUntil(() -> host.top() instanceof CommonOrderTipsActivity);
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
        host.runUntil(() -> pay.findViewById(R.id.pay_button).isEnabled());
        // Back on the loaded pay screen asks for confirmation, and the negative button keeps the
        // screen open.
        pay.onBackPressed();
        assertEquals("支付尚未完成，确认要返回吗？", shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(0);
        assertFalse(pay.isFinishing());
        pay.findViewById(R.id.pay_button).performClick();
        // This time the order stays unpaid on the backend, so the app answers the return with an
        // unpaid message whose positive button leads to the order records.
        host.wechatPayResult(0);
        host.runUntil(() -> shadowOf(latestDialog()).getMessage().toString().startsWith("您的订单未支付"));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.runUntil(() -> host.top() instanceof OrderRecordsActivity);

        String paidId = AppHost.commonOrder(userId, "2");
        AppTestRunner.backend().markCommonOrderPaid(paidId);
        Activity refused = host.start(intent(CommonOrderPayActivity.class).putExtra("orderId", paidId));
        // An order that is already paid makes the pay screen show its error layout and keep the
        // pay button disabled.
        host.runUntil(() -> refused.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE);
        assertEquals("订单已支付，请勿重复支付", ((TextView) refused.findViewById(R.id.errorText)).getText().toString());
        assertFalse(refused.findViewById(R.id.pay_button).isEnabled());
        // Back there still asks, and its positive button finishes the screen.
        refused.onBackPressed();
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(0);
        assertTrue(refused.isFinishing());
    }

    /** How a row of the records grid shows and which of its parts act on a tap. */
    static String looks(View row) {
        StringBuilder look = new StringBuilder();
        for (int id : new int[]{R.id.orderStatus, R.id.infoTip, R.id.orderReduce, R.id.orderDetail, R.id.orderForward, R.id.orderAction}) {
            View part = row.findViewById(id);
            // Each part adds its visibility and whether it is visible, enabled and has a click
            // listener, so a recycled row that looks alike but acts differently still differs.
            look.append(part.getVisibility()).append(part.getVisibility() == View.VISIBLE && part.isEnabled() && part.hasOnClickListeners());
            if (part instanceof TextView) {
                TextView text = (TextView) part;
                // Text parts also add their colour and typeface style, 0 when no typeface is set.
                look.append(text.getCurrentTextColor()).append(text.getTypeface() == null ? 0 : text.getTypeface().getStyle());
            }
            look.append(';');
        }
        return look.toString();
    }

    /** The row of the order in the records grid, or null. */
    static View row(Activity records, String orderId) {
        GridView grid = records.findViewById(R.id.orderGrid);
        // The grid check covers a layout without it, which then gives null.
        for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
            // Rows show the order id after a fixed prefix, so the match compares against that
            // prefix joined with the id.
            if (((TextView) grid.getChildAt(i).findViewById(R.id.orderId)).getText().toString().equals("AIG9000" + orderId)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void orderRecordsListOrdersWithTheirActionsAndDownloadOpenAndShareResults() throws Exception {
        String userId = AppHost.login("orders-records");
        // Four orders of the same type, one per state set up next.
        String toPay = AppHost.commonOrder(userId, "5"), doing = AppHost.commonOrder(userId, "5"),
                done = AppHost.commonOrder(userId, "5"), failed = AppHost.commonOrder(userId, "5");
        // doing is paid, done is paid and completed, failed gets status 4 and toPay stays as
        // created.
        AppTestRunner.backend().markCommonOrderPaid(doing);
        AppTestRunner.backend().markCommonOrderPaid(done);
        AppTestRunner.backend().completeCommonOrder(done);
        AppTestRunner.backend().setCommonOrderStatus(failed, 4);
        AppHost host = new AppHost();
        // As the pay screens open it, with no orderType.
        Activity records = host.start(intent(OrderRecordsActivity.class));
        host.runUntil(() -> row(records, toPay) != null);
        // A row the grid recycles from any of these orders for another shows and acts as a new one.
        GridView grid = records.findViewById(R.id.orderGrid);
        // For each pair, the row built fresh for position to must look the same as one built for
        // position to from a recycled row of position from.
        for (int from = 0; from < 4; from++) {
            for (int to = 0; to < 4; to++) {
                assertEquals(from + " to " + to, looks(grid.getAdapter().getView(to, null, grid)),
                        looks(grid.getAdapter().getView(to, grid.getAdapter().getView(from, null, grid), grid)));
            }
        }
        // The failed order's action opens a dialog titled with the failure.
        row(records, failed).findViewById(R.id.orderAction).performClick();
        assertEquals("订单处理失败", shadowOf(latestDialog()).getTitle().toString());
        row(records, doing).findViewById(R.id.orderForward).performClick();
        // The forward part of the paid order opens a screen with source 102; run(0) returns that
        // screen on top.
        assertEquals("102", host.run(0).getIntent().getStringExtra("source"));
        host.top().finish();
        // Once that screen finishes, run(0) returns the records screen again, whose unpaid row's
        // action opens payment for that order.
        row(host.run(0), toPay).findViewById(R.id.orderAction).performClick();
        assertEquals(toPay, host.run(0).getIntent().getStringExtra("orderId"));
        host.top().finish();
        host.run(0);

        // The completed order's detail part opens a dialog whose action grid is tapped by
        // position: 0 downloads, 1 and 2 lead to the view and chooser intents.
        row(records, done).findViewById(R.id.orderDetail).performClick();
        GridView actions = latestDialog().findViewById(R.id.actionGrid);
        File result = new File(records.getFilesDir(), "XAI-5-" + done + ".zip");
        // Before any download, position 2 refuses with a message.
        actions.performItemClick(null, 2, 2);
        assertEquals("请先下载报告，点击「下载报告」按钮", shadowOf(latestDialog()).getMessage().toString());
        // A download cut off midway keeps no file, so the next tap downloads again.
        AppTestRunner.backend().dropNextDownload("result-" + done + ".zip");
        actions.performItemClick(null, 0, 0);
        // The cut-off download ends in a toast starting with [1002] and leaves no result file.
        host.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("[1002]"));
        assertFalse(result.exists());
        actions.performItemClick(null, 0, 0);
        host.runUntil(() -> "文件下载完成".equals(shadowOf(latestDialog()).getTitle().toString()));
        assertTrue(result.length() > 0);
        actions.performItemClick(null, 1, 1);
        actions.performItemClick(null, 2, 2);
        host.run(0);
        Intent open = host.external.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        Intent share = host.external.stream().filter(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).findFirst().get();
        // Both intents carry the file's content URI under the app's FileProvider authority, the
        // chooser inside its EXTRA_INTENT.
        Uri content = Uri.parse("content://com.calnelio.xai.provider/files/" + result.getName());
        assertEquals(content, open.getData());
        assertEquals(content, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Leaving the list before a download ends keeps the app running.
        result.delete();
        assertEquals("[]", host.crashes(() -> {
            // The monitor is released only on leaving the block, after finish and 300 ms of
            // running, so the download's reply arrives for a finished screen.
            synchronized (AppTestRunner.backend()) {  // the backend answers once the screen is gone
                actions.performItemClick(null, 0, 0);
                records.finish();
                return host.run(300);
            }
        }, 5000).toString());
    }

    @Test
    public void orderRecordsWithNoOrdersOpenTheSampleReport() throws Exception {
        AppHost.login("orders-records-empty");
        AppHost host = new AppHost();
        // The backend's request log spans every test in this JVM, so list requests made so far are
        // counted first.
        long lists = AppTestRunner.backend().requests().stream().filter(r -> r.endsWith("v1/common/order/list")).count();
        Activity records = host.start(intent(OrderRecordsActivity.class).putExtra("orderType", "5"));
        host.runUntil(() -> records.findViewById(R.id.orderEmpty).getVisibility() == View.VISIBLE);
        // The list is asked for once.
        assertEquals(lists + 1, AppTestRunner.backend().requests().stream().filter(r -> r.endsWith("v1/common/order/list")).count());
        // Tapping the empty view opens the sample report in WebActivity.
        records.findViewById(R.id.orderEmpty).performClick();
        Activity sample = host.run(0);
        assertTrue(sample instanceof WebActivity);
        assertEquals("https://www.demo-reports.example/reportDemo.html", sample.getIntent().getStringExtra(UrlConstants.contentUrlKey));
    }

    @Test
    public void orderStatusPageShowsProcessingWithQrCodeOrWebCustomerService() throws Exception {
        AppHost host = new AppHost();
        Activity tips = host.start(intent(CommonOrderTipsActivity.class));
        // With no extras the page shows processing with the QR code part and hides the web service
        // part.
        assertEquals("订单处理中", tips.getTitle().toString());
        assertEquals(View.VISIBLE, tips.findViewById(R.id.codeClient).getVisibility());
        assertEquals(View.GONE, tips.findViewById(R.id.webClient).getVisibility());

        // With companyWechatSwitch set to 1 and source 102, the page hides the QR code and offers
        // the web customer service.
        AppUtils.saveString("companyWechatSwitch", "1", tips);
        Activity web = host.start(intent(CommonOrderTipsActivity.class).putExtra("source", "102"));
        assertTrue(AppHost.texts(web).contains("您的订单正在处理中，如需加急：\n可联系客服专员免费加速，最快1-3分钟出结果！"));
        assertEquals(View.GONE, web.findViewById(R.id.codeClient).getVisibility());
        web.findViewById(R.id.customer_service).performClick();
        // Tapping customer service loads workUrl10 into the page's web view.
        assertEquals(UrlConstants.workUrl10, shadowOf((WebView) web.findViewById(R.id.customer_service_webview)).getLastLoadedUrl());
    }

    @Test
    public void orderSuccessPageShowsAndCopiesTheOrderIdAndLoadsTheServicePage() throws Exception {
        AppHost host = new AppHost();
        Activity success = host.start(intent(OrderSuccessActivity.class).putExtra("id", "XC20261216001"));
        assertTrue(AppHost.texts(success).contains("XC20261216001"));
        // The copy button puts the order id from the id extra onto the clipboard as the primary
        // clip's first item.
        success.findViewById(R.id.order_success_copy_order_id_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) success.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("XC20261216001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        success.findViewById(R.id.order_success_finish_button).performClick();
        // The finish button loads workUrl3 into the success page's web view.
        assertEquals(UrlConstants.workUrl3, shadowOf((WebView) success.findViewById(R.id.payment_success_dialog_view)).getLastLoadedUrl());
    }
}
