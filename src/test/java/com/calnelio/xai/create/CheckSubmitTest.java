/*
 * Robolectric tests for submitting plagiarism checks from the text, combined and document screens.
 * Each test logs in under its own device name, fills the fields through fill, clicks submit and
 * advances the host. It then reads the resulting activity, warning text, toast or latest alert
 * dialog, and checks the order recorded by the test backend for that user. Failure cases change
 * shared static state, either the base URL or a backend failure switch, and always restore it in a
 * finally block so later tests are unaffected.
 */
package com.calnelio.xai.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.base.CheckSuccessActivity;
import com.calnelio.xai.one.ToolReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import app.util.AppUtils;
import app.util.UrlConstants;

/** Submitting plagiarism checks: a pasted text and a document. */
@RunWith(AppTestRunner.class)
public class CheckSubmitTest {

    /**
     * new char[1000] holds 1000 '\0' chars, so replace gives exactly 1000 copies of one character,
     * which meets the 1000-character minimum; TEXT.substring(1) is 999 characters, one short.
     */
    private static final String TEXT = new String(new char[1000]).replace('\0', '论');

    /**
     * Fills title, author and content by view id, so the same helper serves screens whose fields
     * have different ids.
     */
    private static void fill(Activity a, int title, int author, int content, String body) {
        ((TextView) a.findViewById(title)).setText("深度学习综述");
        ((TextView) a.findViewById(author)).setText("张三");
        ((TextView) a.findViewById(content)).setText(body);
    }

    @Test
    public void textCheckIsCreatedAndShowsTheServersTips() throws Exception {
        String user = AppHost.login("checks-text-check-1");
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateTextCheckActivity.class));
        fill(screen, R.id.create_text_check_title, R.id.create_text_check_author, R.id.create_text_check_content, TEXT);
        screen.findViewById(R.id.submit_check).performClick();
        // host.run returns whatever activity is on top after the given time, here the success
        // screen started by the submit.
        Activity success = host.run(1500);

        assertTrue(success instanceof CheckSuccessActivity);
        assertTrue(screen.isFinishing());
        // Picks the backend's order for this test's user, which keeps it apart from orders created
        // by other tests sharing the backend.
        Map<String, Object> order = AppTestRunner.backend().checkOrders().stream()
                .filter(o -> user.equals(o.get("userId"))).findFirst().get();
        assertEquals("深度学习综述", order.get("title"));
        // The backend stores the word count as a string, and it equals TEXT's 1000 characters.
        assertEquals("1000", order.get("wordsNum"));
        assertTrue(AppHost.texts(success).toString().contains("「报告」页获取查重报告"));
    }

    @Test
    public void checkScreenSubmitsTheTextAndClosesWithItsMessage() throws Exception {
        String user = AppHost.login("checks-text-check-4");
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateCheckActivity.class));
        // Content of 999 characters must be refused on the client with the minimum-length warning,
        // before any request is made.
        fill(screen, R.id.editText_title, R.id.editText_author, R.id.editTextPagesCount, TEXT.substring(1));
        screen.findViewById(R.id.button_publish).performClick();
        assertEquals("查重内容过短，不能小于1000", ((TextView) screen.findViewById(R.id.textview_warning)).getText().toString());
        ((TextView) screen.findViewById(R.id.editTextPagesCount)).setText(TEXT);
        screen.findViewById(R.id.button_publish).performClick();
        host.run(1000);
        assertTrue(screen.isFinishing());
        // The screen finishes and leaves only a toast, unlike the text screen, which opens the
        // success activity.
        assertEquals("查重订单已提交，24小时", ShadowToast.getTextOfLatestToast());
        assertTrue(AppTestRunner.backend().checkOrders().stream().anyMatch(o -> user.equals(o.get("userId"))));
    }

    @Test
    public void textCheckWarnsOfEachEmptyFieldAndShortContent() throws Exception {
        AppHost.login("checks-text-check-2");
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateTextCheckActivity.class));
        TextView tip = screen.findViewById(R.id.tip_text);
        String[] expected = {"请输入或粘贴您的论文题目!", "请输入或粘贴您的作者的名字!", "请输入或粘贴您的查重内容!"};
        int[] fields = {R.id.create_text_check_title, R.id.create_text_check_author, R.id.create_text_check_content};
        // Each round refills all three fields and then blanks only field i, so the warning shown
        // belongs to that field alone, in title, author, content order.
        for (int i = 0; i < fields.length; i++) {
            fill(screen, R.id.create_text_check_title, R.id.create_text_check_author, R.id.create_text_check_content, TEXT);
            ((TextView) screen.findViewById(fields[i])).setText("");
            screen.findViewById(R.id.submit_check).performClick();
            assertEquals(expected[i], tip.getText().toString());
        }
        fill(screen, R.id.create_text_check_title, R.id.create_text_check_author, R.id.create_text_check_content, TEXT.substring(1));
        screen.findViewById(R.id.submit_check).performClick();
        assertEquals("查重内容过短，不能小于1000", tip.getText().toString());
        // After a refused submit, running the host confirms that no other screen opened.
        host.run(300);
        assertEquals(screen, host.top());
    }

    @Test
    public void refusedOrFailedTextCheckShowsWhyAndReenablesTheButton() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateCheckMainActivity.class));
        // Overwrites the stored user id with one the backend rejects, so the submit returns a
        // refusal message instead of an order.
        AppUtils.saveString("id", "0", screen);  // a user the backend does not know
        fill(screen, R.id.create_text_check_title, R.id.create_text_check_author, R.id.create_text_check_content, TEXT);
        screen.findViewById(R.id.submit_check).performClick();
        // The submit button stays disabled while the request is in flight, and each failure path
        // below must enable it again.
        assertFalse(screen.findViewById(R.id.submit_check).isEnabled());
        host.run(1000);
        assertEquals("用户不存在，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(screen.findViewById(R.id.submit_check).isEnabled());

        String baseUrl = UrlConstants.baseUrl;
        // UrlConstants.baseUrl is static and shared by every test, which is why the finally block
        // puts the old value back even if the click fails.
        UrlConstants.baseUrl = "http://127.0.0.1:1/bangbang/";  // nothing listens there
        try {
            screen.findViewById(R.id.submit_check).performClick();
            host.run(1500);
        } finally {
            UrlConstants.baseUrl = baseUrl;
        }
        // A connection failure shows a service error dialog, while the screen stays on top and the
        // button works again.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("服务异常"));
        assertTrue(screen.findViewById(R.id.submit_check).isEnabled());
        assertEquals(screen, host.top());

        // A refusal with no message: the service error shows, here and on the check screen, which stays open.
        AppTestRunner.backend().failWithoutData("v5/one/checkOrder/create", true);
        try {
            // Keeps the earlier dialog so the next check proves a new one was shown, rather than
            // reading the earlier refusal.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            screen.findViewById(R.id.submit_check).performClick();
            host.run(1000);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != before);
            assertEquals("[CODE 1002]服务异常，请稍后重试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertTrue(screen.findViewById(R.id.submit_check).isEnabled());
            // The same bare refusal is checked on CreateCheckActivity too, which must stay on top
            // instead of finishing.
            Activity check = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateCheckActivity.class));
            fill(check, R.id.editText_title, R.id.editText_author, R.id.editTextPagesCount, TEXT);
            check.findViewById(R.id.button_publish).performClick();
            host.run(1000);
            assertEquals("[CODE 1002]服务异常，请稍后重试！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertEquals(check, host.top());
        } finally {
            AppTestRunner.backend().failWithoutData("v5/one/checkOrder/create", false);
        }
    }

    @Test
    public void documentCheckUploadsThePickedWordFile() throws Exception {
        String user = AppHost.login("checks-file-check-1");
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateFileCheckActivity.class));
        ((TextView) screen.findViewById(R.id.create_file_check_title)).setText("图像分类研究");
        ((TextView) screen.findViewById(R.id.create_file_check_author)).setText("李四");
        screen.findViewById(R.id.create_file_check_submit).performClick();
        // Submitting before a document is picked only shows the pick warning in the tip view.
        assertEquals("请选择要查重的论文文档(.doc/.docx)!", ((TextView) screen.findViewById(R.id.create_file_check_tip)).getText().toString());

        screen.findViewById(R.id.create_file_check_pick).performClick();
        host.run(100);
        // host.external records intents sent outside the app, and the last one is the document
        // picker request.
        Intent pick = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File doc = new File(screen.getCacheDir(), "thesis.docx");
        Files.write(doc.toPath(), "paper body".getBytes(StandardCharsets.UTF_8));
        // Returns a file URI to the activity as the picker's result, as a real document picker
        // would, using a small file written to the cache directory.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        screen.findViewById(R.id.create_file_check_submit).performClick();
        Activity success = host.run(2000);

        assertTrue(success instanceof CheckSuccessActivity);
        Map<String, Object> order = AppTestRunner.backend().checkOrders().stream()
                .filter(o -> user.equals(o.get("userId"))).findFirst().get();
        // The backend records the picked file's name and the author typed on the screen.
        assertEquals("thesis.docx", order.get("fileName"));
        assertEquals("李四", order.get("author"));
        assertTrue(AppHost.texts(success).toString().contains("「报告」页获取查重报告"));
    }

    @Test
    public void documentCheckBeyondTheFreeTimesShowsTheRefusal() throws Exception {
        String user = AppHost.login("checks-file-check-2");
        // Creating one check for this user beforehand uses up the free quota, so this submit must
        // be refused.
        com.calnelio.xai.one.ReportsTest.createCheck(user, "the daily free check");
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateFileCheckActivity.class));
        ((TextView) screen.findViewById(R.id.create_file_check_title)).setText("图像分类研究");
        ((TextView) screen.findViewById(R.id.create_file_check_author)).setText("李四");
        screen.findViewById(R.id.create_file_check_pick).performClick();
        host.run(100);
        File doc = new File(screen.getCacheDir(), "thesis.doc");
        Files.write(doc.toPath(), "paper body".getBytes(StandardCharsets.UTF_8));
        shadowOf(screen).receiveResult(host.external.get(host.external.size() - 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        screen.findViewById(R.id.create_file_check_submit).performClick();
        assertFalse(screen.findViewById(R.id.create_file_check_submit).isEnabled());
        host.run(2000);
        // The refusal comes back as an alert dialog, and the button is enabled again so the user
        // can retry.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您今日的免费查重次数已用完"));
        assertTrue(screen.findViewById(R.id.create_file_check_submit).isEnabled());
        assertEquals(screen, host.top());
    }

    @Test
    public void documentCheckScreenMenuOpensTheReports() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.start(new Intent(RuntimeEnvironment.getApplication(), CreateFileCheckActivity.class));
        // The reports item in the screen's options menu opens ToolReportActivity.
        shadowOf(screen).clickMenuItem(R.id.action_my_reports);
        assertTrue(host.run(300) instanceof ToolReportActivity);
    }
}
