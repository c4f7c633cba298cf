/*
 * Covers the settings screen, logout, the about page with its privacy and statement pages, the
 * service and password-recovery pages with their images, and feedback. open starts a screen
 * directly and runs 300 ms. tap clicks a view and reads the class of the screen in front; it
 * finishes that screen only when it is a new one, so the tapped screen stays in front. Tests that
 * point UrlConstants.baseUrl at an unreachable address restore the static in finally. Tests that
 * need urls in prefs save them before the screen that reads them opens.
 */
package com.calnelio.xai.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.action.LoginActionActivity;
import com.calnelio.xai.login.PrivacyActivity;
import com.calnelio.xai.login.StatementActivity;
import com.calnelio.xai.one.HelpActivity;
import com.calnelio.xai.one.ServiceActivity;
import com.calnelio.xai.one.ToolSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.util.AppUtils;
import app.util.UrlConstants;

/** Settings, logout, about, service pages and feedback. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * One host per test instance, so started screens don't carry over between tests.
     */
    private final AppHost host = new AppHost();

    private Activity open(Class<? extends Activity> type) throws Exception {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), type));
        host.run(300);
        return activity;
    }

    private Class<?> tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        Activity opened = host.run(300);
        Class<?> type = opened.getClass();
        // A tap that opens nothing leaves the same activity in front. Finishing it then would
        // close the very screen under test.
        if (opened != activity) {
            opened.finish();
            host.run(200);
        }
        return type;
    }

    private static String url(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void settingsOpenHelpAndAbout() throws Exception {
        AppHost.login("settings");
        Activity settings = open(ToolSettingActivity.class);
        assertEquals(HelpActivity.class, tap(settings, R.id.tool_help_item));
        // tap has already finished the help page, so it is found as the last entry of host.shown;
        // its web view must have loaded UrlConstants.helpUrl.
        assertEquals(UrlConstants.helpUrl, url(host.shown.get(host.shown.size() - 1)));
        assertEquals(AboutActivity.class, tap(settings, R.id.tool_about_item));
    }

    @Test
    public void logoutStoresLogoutAndEndsTheApp() throws Exception {
        AppHost.login("logout");
        Activity settings = open(ToolSettingActivity.class);
        settings.findViewById(R.id.logout_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出应用", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work runs while the main looper idles inside exits, which must
        // return true for the test to pass.
        assertTrue(AppHost.exits(() -> shadowOf(Looper.getMainLooper()).idle()));
        assertEquals("logout", AppUtils.getPrefs(settings).getString("lastAction", ""));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacyAndStatementPages() throws Exception {
        AppHost.login("about");
        Activity about = open(AboutActivity.class);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        assertEquals("13", ((TextView) about.findViewById(R.id.build_code)).getText().toString());
        // The QR image appears only after this run, so its drawable is checked after 1000 ms, not
        // right after open.
        host.run(1000);
        assertNotNull(((ImageView) about.findViewById(R.id.service_qr)).getDrawable());
        about.findViewById(R.id.private_policy_button).performClick();
        Activity privacy = host.run(300);
        assertEquals(PrivacyActivity.class, privacy.getClass());
        // The privacy page loads PrivacyActivity.DEFAULT_URL here.
        assertEquals(PrivacyActivity.DEFAULT_URL, url(privacy));
        privacy.finish();
        host.run(200);
        // statementUrl is saved before the tap, so the statement page opens with this url.
        AppUtils.saveString("statementUrl", AppTestRunner.backend().baseUrl() + "pages/statement.html", about);
        about.findViewById(R.id.statement_button).performClick();
        Activity statement = host.run(300);
        assertEquals(StatementActivity.class, statement.getClass());
        assertEquals(AppTestRunner.backend().baseUrl() + "pages/statement.html", url(statement));
    }

    @Test
    public void servicePagesShowTheConfiguredQrImages() throws Exception {
        AppHost.login("service");
        String files = AppTestRunner.backend().baseUrl() + "files/";
        // Both image urls are saved before the screens open. The requests list then shows a GET
        // for each file.
        AppUtils.saveString("conf_image_for_check_status", files + "service-qr.png", RuntimeEnvironment.getApplication());
        AppUtils.saveString("conf_image_for_center_service", files + "secret-qr.png", RuntimeEnvironment.getApplication());
        open(ServiceActivity.class);
        open(FindSecretActivity.class);
        // The 1000 ms run gives both image downloads time to reach the backend.
        host.run(1000);
        java.util.List<String> requests = AppTestRunner.backend().requests();
        assertTrue(requests.contains("GET files/service-qr.png"));
        assertTrue(requests.contains("GET files/secret-qr.png"));
        // findFirst().get() throws if no password-recovery page-view log arrived. The log must not
        // carry a userId.
        Map<String, String> log = AppTestRunner.backend().logs().stream()
                .filter(l -> "pv_ps_找回密码".equals(l.get("operateType"))).findFirst().get();
        assertFalse(log.containsKey("userId"));
        open(com.calnelio.xai.home.HPersonInfoActivity.class);
        Activity action = open(LoginActionActivity.class);
        action.findViewById(R.id.loginButton).performClick();
        // The login action button shows a toast with the login label; no screen is opened here.
        assertEquals("登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens a new feedback screen on every call, sets the text, submits through the menu and waits
     * 1000 ms for the send. It returns the screen so callers can check whether it finished.
     */
    private Activity feedback(String text) throws Exception {
        Activity feedback = open(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.content_edit)).setText(text);
        shadowOf(feedback).clickMenuItem(R.id.submit_button);
        host.run(1000);
        return feedback;
    }

    @Test
    public void feedbackIsSentAndClosesTheScreen() throws Exception {
        String userId = AppHost.login("feedback");
        Activity feedback = feedback("报告下载很慢");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The last feedback the backend received is the one just sent. The backend stores its user
        // under the lowercase key userid.
        Map<String, Object> sent = AppTestRunner.backend().feedbacks().get(AppTestRunner.backend().feedbacks().size() - 1);
        assertEquals("报告下载很慢", sent.get("content"));
        assertEquals(userId, sent.get("userid"));
    }

    @Test
    public void feedbackRefusedOrFailedKeepsTheScreen() throws Exception {
        AppHost.login("feedback-refused");
        // Empty text is refused with a prompt toast, and the screen stays open.
        Activity refused = feedback("");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());
        String baseUrl = UrlConstants.baseUrl;
        // baseUrl is static; it is pointed at an unreachable address and restored in finally so
        // later tests reach the backend again.
        UrlConstants.baseUrl = "http://127.0.0.1:9/bangbang/";
        try {
            Activity failed = feedback("内容");
            assertEquals("[CODE 1001]网络请求失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
            assertFalse(failed.isFinishing());
        } finally {
            UrlConstants.baseUrl = baseUrl;
        }
    }
}
