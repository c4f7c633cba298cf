/*
 * Drives the report list screen end to end against the test backend. Each test logs a device in,
 * creates check orders on the backend by posting the same form the app posts, and then sets their
 * status or completes them. Only after that does it start ToolReportActivity through AppHost,
 * because the screen loads its list when it starts. The tests then tap list rows and option
 * dialogs and check labels, dialogs, toasts, downloaded files, and the activities or external
 * intents that follow. The public helpers post, createCheck and userWithReport build that backend
 * state.
 */
package com.calnelio.xai.one;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.base.ReportStatusTipsActivity;
import com.calnelio.xai.commonorder.OrderRecordsActivity;
import com.calnelio.xai.create.CreateReduceActivity;
import com.calnelio.xai.pay.ReportSpeedActivity;
import com.calnelio.xai.promotion.FreeUnlockActivity;
import com.calnelio.xai.promotion.UnlockOrderPaySuccessActivity;
import com.calnelio.xai.promotion.UnlockReportActActivity;
import com.calnelio.xai.promotion.UnlockReportActActivityWXPay;
import com.calnelio.xai.reduce.CreateMachineReduceActivity;
import com.calnelio.xai.stub.BackendServer;
import com.calnelio.xai.webview.PDFWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import app.util.AppUtils;

/** The report list of plagiarism checks, its options and downloads, and unlocking a report. */
@RunWith(AppTestRunner.class)
public class ReportsTest {

    /**
     * One backend from the runner, shared by every test and helper here. Each test passes its own
     * device name, so its orders belong to its own user.
     */
    static final BackendServer BACKEND = AppTestRunner.backend();

    /** Posts the form to the backend as the app posts it. */
    public static void post(String path, String form) throws Exception {
        // The path is appended to baseUrl with no separator added, in the same way as the page
        // paths in the other tests.
        HttpURLConnection post = (HttpURLConnection) new URL(BACKEND.baseUrl() + path).openConnection();
        // Requesting output turns the connection into a POST whose body is the form.
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The form is written as given, with no URL encoding, so users and titles passed in
            // must not contain '&' or '='.
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the exchange. HttpURLConnection throws here on an error
        // status, so a refused post fails the test instead of passing silently.
        post.getInputStream().close();
    }

    /** A text check of the user created on the backend as the app creates it; returns its id. */
    public static String createCheck(String user, String title) throws Exception {
        // Sends a fixed author and a body of 1200 'x' characters. The user and title are
        // concatenated straight into the form.
        post("v5/one/checkOrder/create", "userId=" + user + "&title=" + title + "&author=a&content=" + "x".repeat(1200));
        // The list is copied so it can be indexed, and its last entry is taken as the new order.
        // This depends on checkOrders keeping creation order and on no other post landing in
        // between.
        List<Map<String, Object>> orders = new ArrayList<>(BACKEND.checkOrders());
        return orders.get(orders.size() - 1).get("id").toString();
    }

    /** A fresh user with a finished check, logged in on the device; returns the check's id. */
    public static String userWithReport(String device) throws Exception {
        String user = AppHost.login(device);
        String id = createCheck(user, "report" + device);
        // Completing the order gives the finished report that the download, order and unlock tests
        // tap on.
        BACKEND.completeCheckOrder(id);
        return id;
    }

    /**
     * "fromMore" shows the full list, while a null extra gives the tab view. With the five orders
     * of the first test, these show 5 rows and 2 rows. The run of 800 gives the list time to load.
     */
    static Activity reports(AppHost host, boolean fromMore) throws Exception {
        host.start(new Intent(RuntimeEnvironment.getApplication(), ToolReportActivity.class).putExtra("from", fromMore ? "fromMore" : null));
        return host.run(800);
    }

    /** The list row of the given position, as the list shows it. */
    static View row(Activity reports, int position) {
        ListView list = reports.findViewById(R.id.common_report_list);
        // Asks the adapter for a fresh row view, with no view to reuse, so every call binds a new
        // view. Clicks on it reach the listeners the adapter sets on that view.
        return list.getAdapter().getView(position, null, list);
    }

    static GridView dialogGrid(int id) {
        // Takes whichever dialog was shown last, so it must be called right after the tap that
        // opens the option dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.findViewById(id);
    }

    @Test
    public void reportsAreListedByStatusWithTheirActions() throws Exception {
        String user = AppHost.login("checks-reports-1");
        BACKEND.grantTimes(user, 5);
        // Five orders are created in this order. Status 2 is reached by completing the order, and
        // the others are set directly.
        int[] statuses = {1, 2, 3, 4, 999};
        for (int status : statuses) {
            String id = createCheck(user, "status" + status);
            if (status == 2) {
                BACKEND.completeCheckOrder(id);
            } else {
                BACKEND.setCheckOrderStatus(id, status);
            }
        }
        AppHost host = new AppHost();
        Activity tab = reports(host, false);
        assertEquals(2, ((ListView) tab.findViewById(R.id.common_report_list)).getAdapter().getCount());
        Activity all = reports(host, true);
        assertEquals(5, ((ListView) all.findViewById(R.id.common_report_list)).getAdapter().getCount());

        // Rows come newest first, so labels[i] is checked against statuses[4 - i]. For example,
        // row 0 is the 999 order and row 4 is the status 1 order.
        String[] labels = {"已过期", "已删除", "任务异常", "已完成", "进行中"};  // newest first
        String[] dialogs = {"查重报告已过期!", "您的查重订单已删除，无法支持相关操作!", "抱歉，您的查重订单未能执行成功"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], ((TextView) row(all, i).findViewById(R.id.report_status)).getText().toString());
            // Only rows 0 to 2 answer their action with a dialog. Each message is matched by its
            // start only.
            if (i < dialogs.length) {
                row(all, i).findViewById(R.id.action_layout).performClick();
                assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(dialogs[i]));
            }
        }
        // Row 4 is the first order created. Its action opens a tips screen instead of a dialog.
        row(all, 4).findViewById(R.id.action_layout).performClick();
        assertTrue(host.run(300) instanceof ReportStatusTipsActivity);
        // The tips screen is closed and the host runs so that the list is on top again before the
        // speed button is tapped.
        host.top().finish();
        host.run(100);
        row(all, 4).findViewById(R.id.button_speed).performClick();
        assertTrue(host.run(300) instanceof ReportSpeedActivity);
    }

    @Test
    public void refusedListShowsTheReasonAndTheEmptyLayout() throws Exception {
        // No login happened on this host, so the backend refuses the list. The refusal's reason is
        // toasted and the empty layout is shown.
        Activity all = reports(new AppHost(), true);  // nobody logged in
        assertEquals("用户不存在，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, all.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void finishedReportIsPreviewedDownloadedOpenedAndShared() throws Exception {
        String id = userWithReport("checks-reports-2");
        AppHost host = new AppHost();
        Activity all = reports(host, true);
        // The switch is saved after the screen has started and before the tap, so it is read when
        // the options open. A value of "0" leads to the option dialog here, not to an unlock page.
        AppUtils.saveString("unlockReportSwitch", "0", all);
        row(all, 0).findViewById(R.id.button_regeneration).performClick();
        GridView options = dialogGrid(R.id.report_option_grid_view);

        // Grid positions used here: 0 previews, 1 downloads, 2 opens the file and 3 shares it.
        options.performItemClick(null, 0, 0);
        Activity preview = host.run(300);
        assertTrue(preview instanceof PDFWebViewActivity);
        // The preview receives the backend's "result" value of the order as its "result" extra.
        assertEquals(BACKEND.checkOrder(id).get("result"), preview.getIntent().getStringExtra("result"));
        preview.finish();
        host.run(100);

        options.performItemClick(null, 2, 2);  // open before the download: told to download first
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("请先下载查重报告"));
        // The file name joins a fixed prefix, the order id and the title "report"+device. For id
        // 7, it would be the prefix followed by "7reportchecks-reports-2.zip" inside filesDir.
        File zip = new File(all.getFilesDir(), "查重报告-XAI-" + id + "reportchecks-reports-2.zip");
        // Makes the next download of this order's archive fail on the backend side.
        BACKEND.dropNextDownload("check-" + id + ".zip");
        options.performItemClick(null, 1, 1);
        host.run(3000);
        assertEquals("[1002]文件缓存失败，无法预览或分享，稍后再试或联系管理员", ShadowToast.getTextOfLatestToast());
        assertFalse(zip.exists());  // so the next tap fetches it again
        // The retry downloads the archive for real. The archive must contain report.pdf.
        options.performItemClick(null, 1, 1);
        host.run(3000);
        assertEquals("查重报告下载完成!", ShadowToast.getTextOfLatestToast());
        try (ZipFile file = new ZipFile(zip)) {
            assertTrue(file.getEntry("report.pdf") != null);
        }
        // With the file present, opening and sharing no longer show the download-first dialog.
        // They hand intents to host.external, which records the intents that leave the app.
        options.performItemClick(null, 2, 2);
        options.performItemClick(null, 3, 3);
        host.run(200);
        assertTrue(host.external.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction()) && "application/zip".equals(i.getType())));
        assertTrue(host.external.stream().anyMatch(i -> Intent.ACTION_CHOOSER.equals(i.getAction())));
    }

    @Test
    public void leavingDuringADownloadKeepsTheAppRunning() throws Exception {
        userWithReport("checks-reports-7");
        AppHost host = new AppHost();
        Activity all = reports(host, true);
        AppUtils.saveString("unlockReportSwitch", "0", all);
        row(all, 0).findViewById(R.id.button_regeneration).performClick();
        // host.crashes runs the block and returns the crashes it collected within 5000 ms. Its
        // printed list must be "[]".
        assertEquals("[]", host.crashes(() -> {
            synchronized (BACKEND) {  // the backend answers once the screen is gone
                dialogGrid(R.id.report_option_grid_view).performItemClick(null, 1, 1);
                // The screen is finished while the download it started is still waiting on the
                // backend.
                all.finish();
                return host.run(300);
            }
        }, 5000).toString());
    }

    @Test
    public void finishedReportOffersTheOrderOptions() throws Exception {
        String id = userWithReport("checks-reports-3");
        AppHost host = new AppHost();
        Activity all = reports(host, true);
        // The view button opens the order option dialog, not the report option dialog.
        row(all, 0).findViewById(R.id.button_view).performClick();
        // Position 3 of the order grid opens manual reduction for this order's id.
        dialogGrid(R.id.order_option_grid_view).performItemClick(null, 3, 3);
        Activity reduce = host.run(300);
        assertTrue(reduce instanceof CreateReduceActivity);
        assertEquals(id, reduce.getIntent().getStringExtra("id"));
        reduce.finish();
        host.run(100);
        // After the reduce screen closes, the latest dialog is still the order option dialog, and
        // its machine reduce entry is tapped.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.order_option_machine_reduce).performClick();
        Activity machine = host.run(300);
        assertTrue(machine instanceof CreateMachineReduceActivity);
        assertEquals(id, machine.getIntent().getStringExtra("id"));
    }

    @Test
    public void lockedReportOpensTheUnlockPageOfThePaySwitch() throws Exception {
        userWithReport("checks-reports-4");
        AppHost host = new AppHost();
        Activity all = reports(host, true);
        // With the unlock switch "1" and the WeChat pay switch "0", downloading opens
        // UnlockReportActActivity and not its WXPay variant.
        AppUtils.saveString("unlockReportSwitch", "1", all);
        AppUtils.saveString("switch_wxpay", "0", all);
        row(all, 0).findViewById(R.id.button_regeneration).performClick();
        dialogGrid(R.id.report_option_grid_view).performItemClick(null, 1, 1);
        Activity unlock = host.run(500);
        assertTrue(unlock instanceof UnlockReportActActivity);
        unlock.findViewById(R.id.unlockButton).performClick();
        assertTrue(host.run(300) instanceof FreeUnlockActivity);
    }

    @Test
    public void unlockOrderIsPaidWithWechatAndChecked() throws Exception {
        AppHost host = new AppHost();
        String id = userWithReport("checks-reports-5");
        // The pay screen is started directly with the order id, without going through the list.
        Activity pay = host.start(new Intent(RuntimeEnvironment.getApplication(), UnlockReportActActivityWXPay.class).putExtra("id", id));
        // The help button places an unlock order. The screen stores that order's number in the
        // "wxpay_unlock_orderNo" preference, which is read next.
        pay.findViewById(R.id.unlock_report_help_button).performClick();
        host.run(800);
        String orderNo = AppUtils.getPrefs(pay).getString("wxpay_unlock_orderNo", "");
        // The backend's order must point back at the check order through relatedOrderId.
        assertEquals(id, BACKEND.coreOrder(orderNo).get("relatedOrderId").toString());
        // The backend is marked paid before WeChat reports success, so the check that follows the
        // result finds the order paid.
        BACKEND.markUnlockOrderPaid(orderNo);
        host.wechatPayResult(0);
        assertTrue(host.run(5000) instanceof UnlockOrderPaySuccessActivity);
        // The backend now flags the report as unlocked with the value 1.
        assertEquals(1, Integer.parseInt(BACKEND.checkOrder(id).get("isUnlockReport").toString()));

        pay = host.start(new Intent(RuntimeEnvironment.getApplication(), UnlockReportActActivityWXPay.class).putExtra("id", id));
        pay.findViewById(R.id.unlock_report_help_button).performClick();
        host.run(800);  // unlocked already: the backend refuses a second order
        assertEquals("该报告已解锁，无需重复支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unpaidOrCancelledUnlockSaysSo() throws Exception {
        AppHost host = new AppHost();
        String id = userWithReport("checks-reports-6");
        Activity pay = host.start(new Intent(RuntimeEnvironment.getApplication(), UnlockReportActActivityWXPay.class).putExtra("id", id));
        pay.findViewById(R.id.unlock_report_help_button).performClick();
        host.run(800);
        // No markUnlockOrderPaid call is made, so the backend still has the order unpaid.
        host.wechatPayResult(0);  // WeChat says paid, the backend does not
        host.run(5000);
        AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(unpaid).getMessage().toString().startsWith("您尚未支付成功"));
        // The positive button of the unpaid dialog leads to the order records.
        unpaid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.run(300) instanceof OrderRecordsActivity);

        pay = host.start(new Intent(RuntimeEnvironment.getApplication(), UnlockReportActActivityWXPay.class).putExtra("id", id));
        pay.findViewById(R.id.unlock_report_help_button).performClick();
        host.run(800);
        // A code of -2 leads to the cancelled dialog, and its positive button finishes the pay
        // screen.
        host.wechatPayResult(-2);
        host.run(300);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(cancelled).getMessage().toString().startsWith("您当前已取消支付"));
        cancelled.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertTrue(pay.isFinishing());
    }
}
