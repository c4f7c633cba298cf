/*
 * Drives MainActivity under the app's Robolectric runner. Each test logs in a user, starts the
 * main screen and runs the host so its startup work settles, then checks one behaviour: stored
 * config, the four tabs, the discovery list, the menu, the exit confirmations and the notification
 * permission. host.run is called after every tap or request so that queued work and newly started
 * screens are in place before the asserts. The activity run returns is treated as the one in
 * front.
 */
package com.calnelio.xai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TabWidget;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.create.CreateReduceActivity;
import com.calnelio.xai.daily.DailyDetailActivity;
import com.calnelio.xai.navigation.AboutActivity;
import com.calnelio.xai.navigation.FeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit builds a new test instance for every test, so each test gets its own host, and screens
     * or captured intents from one test never reach another.
     */
    private final AppHost host = new AppHost();
    private Activity main;

    @Before
    public void openMain() throws Exception {
        // Login comes before start, so the screen opens with a stored user. The 500 ms run lets
        // its startup requests answer before a test reads what they stored.
        AppHost.login("main-screen");
        main = host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        host.run(500);
    }

    /**
     * The cast is needed because main is held as a plain Activity, and getSupportActionBar exists
     * only on AppCompatActivity.
     */
    private CharSequence title() {
        return ((AppCompatActivity) main).getSupportActionBar().getTitle();
    }

    @Test
    public void configIsStoredOrItsFailureShown() throws Exception {
        // These values are what MainActivity stored from the backend's reply while starting.
        // privacyUrl is built from the backend's baseUrl, so the expected value follows the
        // backend's own address.
        android.content.SharedPreferences prefs = app.util.AppUtils.getPrefs(main);
        assertEquals(AppTestRunner.backend().baseUrl() + "pages/privacy.html", prefs.getString("privacyUrl", ""));
        assertEquals("1", prefs.getString("companyWechatSwitch", ""));
        // Keys that the check, unlock and speed-up screens read, each with a default of its own.
        assertEquals(AppTestRunner.backend().baseUrl() + "files/pay-check.png", prefs.getString("conf_one_pay_image_url", ""));
        // For these keys only presence is checked, not their values.
        for (String key : new String[]{"conf_unlock_report_price", "conf_one_more_click_url", "conf_one_free_tips",
                "conf_one_pay_describe", "conf_describe_for_speed_report"}) {
            assertTrue(key, prefs.contains(key));
        }
        // baseUrl is a static shared by the whole process. The old value is kept and put back in
        // finally; otherwise later tests would also send their requests to the failing address.
        String baseUrl = app.util.UrlConstants.baseUrl;
        // An address the request cannot reach, as the failure toast asserted below requires.
        app.util.UrlConstants.baseUrl = "http://127.0.0.1:9/bangbang/";
        try {
            ((MainActivity) main).loadHomeInfo();
            // The 1000 ms run gives the failed call time to come back and raise its toast.
            host.run(1000);
            assertEquals("[CODE 1001]网络请求失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        } finally {
            app.util.UrlConstants.baseUrl = baseUrl;
        }
    }

    @Test
    public void tappedTabsShowTheirTitleAndTitleBar() throws Exception {
        TabWidget tabs = ((FragmentTabHost) main.findViewById(R.id.tabHost)).getTabWidget();
        // The rows below pair index 0 with home, 1 with report, 2 with discovery and 3 with mine.
        assertEquals(4, tabs.getTabCount());
        // From the home tab, which hides the title bar: tab index, title, whether the bar shows.
        Object[][] tabTitles = {{2, "发现", true}, {3, "我的", false}, {1, "报告", true}, {0, "首页", false}};
        // Order matters: each row starts from the tab the previous row left. The sequence
        // therefore sees the bar both appear and hide, and the last row returns to home.
        for (Object[] tab : tabTitles) {
            tabs.getChildTabViewAt((Integer) tab[0]).performClick();
            host.run(300);
            assertEquals(tab[1], title());
            // The expected value is a Boolean boxed in the Object row, so assertEquals compares it
            // by equals with the boxed isShowing result.
            assertEquals(tab[2], ((AppCompatActivity) main).getSupportActionBar().isShowing());
        }
    }

    @Test
    public void discoveryTabListsDailyItemsOfTheDefaultType() throws Exception {
        ((FragmentTabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag("TAB_DISCOVERY");
        // Switching by tag builds the discovery fragment, which fills its list from the backend.
        // The 1000 ms run lets that request finish.
        host.run(1000);
        ListView list = main.findViewById(R.id.daily_list);
        // Each list item is a map keyed by field name, which is why the next line casts to Map
        // before reading "title".
        assertEquals(2, list.getCount());
        assertEquals("论文查重前要做的五件事", ((java.util.Map<?, ?>) list.getItemAtPosition(0)).get("title"));
        // A click at position 0 opens the detail screen for the first item; run then returns that
        // screen as the one in front.
        list.performItemClick(list, 0, 0);
        assertEquals(DailyDetailActivity.class, host.run(500).getClass());
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        // items and screens are parallel arrays: the menu item at index i must open the screen at
        // index i.
        int[] items = {R.id.action_feedback, R.id.action_reduce, R.id.action_about};
        Class<?>[] screens = {FeedbackActivity.class, CreateReduceActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i], host.run(300).getClass());
            // The opened screen is closed, and main is checked to be back in front, so every round
            // starts from the main screen.
            host.top().finish();
            assertEquals(main, host.run(300));
        }
    }

    @Test
    public void closeAsksBeforeExiting() throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_close);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请问您确定要退出吗？", shadowOf(dialog).getMessage());
        // The negative button only dismisses the dialog; the main screen must stay open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.run(100);
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backAsksAndFinishesOnYes() throws Exception {
        // Back shows a confirmation instead of finishing at once, which the isFinishing check
        // before the tap shows.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(main.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A null from run means no screen is left in front: answering yes ends the main screen.
        assertEquals(null, host.run(100));
    }

    @Test
    public void notificationPermissionIsAskedAndItsAnswersHandled() throws Exception {
        // The request is made while the screen starts, so the setup's run is enough for it to be
        // recorded.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1001, shadowOf(main).getLastRequestedPermission().requestCode);
        String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
        // The results are delivered with the same request code the activity asked with.
        main.onRequestPermissionsResult(1001, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("通知权限已开启，可接收横幅通知", ShadowToast.getTextOfLatestToast());
        // A denial opens a dialog, and its positive button leads to the app's notification
        // settings. The test reads that intent as the last entry of host.external rather than from
        // a started screen.
        main.onRequestPermissionsResult(1001, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        Intent settings = host.external.get(host.external.size() - 1);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
