/*
 * Checks the home and mine tabs of the main screen: what they show from the stored user and
 * config, and which screen each entry opens. openTab starts a new MainActivity and selects a tab
 * by tag. tap clicks a view, keeps the intent of the screen that opened, then finishes that screen
 * so main is in front for the next tap. Several tests change stored prefs or the package's CHANNEL
 * meta-data before opening a tab, since the tabs are built from those values.
 */
package com.calnelio.xai.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.commonorder.CreateAIGCOrderActivity;
import com.calnelio.xai.commonorder.OrderRecordsActivity;
import com.calnelio.xai.create.CreateAIGCReduceActivity;
import com.calnelio.xai.create.CreateFileCheckActivity;
import com.calnelio.xai.create.CreateReduceActivity;
import com.calnelio.xai.login.TipsActivity;
import com.calnelio.xai.navigation.FeedbackActivity;
import com.calnelio.xai.one.ServiceActivity;
import com.calnelio.xai.one.ToolSettingActivity;
import com.calnelio.xai.pay.CombinationActivity;
import com.calnelio.xai.pay.PayCheckActivity;
import com.calnelio.xai.promotion.FreeOfficaActivity;
import com.calnelio.xai.promotion.TodayPromotionActivity;
import com.calnelio.xai.reduce.CoreOrderRecordsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.util.AppUtils;

/** The home and mine tabs of the main screen. */
@RunWith(AppTestRunner.class)
public class TabsTest {

    /**
     * One host per test instance, so screens started in one test are not seen by another.
     */
    private final AppHost host = new AppHost();

    /**
     * Every call starts a fresh MainActivity rather than reusing one, so a second call, as in the
     * channel test, sees prefs or meta-data changed after the first.
     */
    private Activity openTab(String tag) throws Exception {
        Activity main = host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        ((FragmentTabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag(tag);
        // The 500 ms run lets the selected fragment build and its requests answer before anything
        // is read.
        host.run(500);
        return main;
    }

    /** Taps the view and returns the screen it opened, going back to the main screen after. */
    private Intent tap(Activity main, int id) throws Exception {
        main.findViewById(id).performClick();
        Activity opened = host.run(300);
        // The intent is kept rather than the activity, so callers can check its component and
        // extras after the screen is gone.
        Intent intent = opened.getIntent();
        // Finishing the opened screen and running again brings main back in front; the loops below
        // rely on this to tap every entry from the same screen.
        opened.finish();
        host.run(300);
        return intent;
    }

    /**
     * Fails with ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeEntriesOpenTheirScreens() throws Exception {
        // login returns the user id, used below to find the page-view log that the history entry
        // sends.
        String userId = AppHost.login("home-tab");
        Activity main = openTab("TAB_HOMEPAGE");
        assertEquals("AIGC检测 9.90元/篇", text(main, R.id.priceValue));
        assertEquals(View.GONE, main.findViewById(R.id.freeLayout).getVisibility());
        // Parallel arrays: the view at index i must open the screen at index i.
        int[] ids = {R.id.toolLayout, R.id.imageLayout, R.id.historyLayout, R.id.promotionLayout, R.id.productLayout, R.id.todayLayout};
        Class<?>[] screens = {CreateAIGCOrderActivity.class, CreateFileCheckActivity.class, PayCheckActivity.class,
                CreateReduceActivity.class, CreateAIGCReduceActivity.class, TodayPromotionActivity.class};
        for (int i = 0; i < ids.length; i++) {
            Intent opened = tap(main, ids[i]);
            // Compared by class name from the intent's component, since tap has already finished
            // the activity itself.
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            if (ids[i] == R.id.historyLayout) {
                // The history entry also sends a page-view log naming its source. logged checks
                // that the backend received it for this user.
                assertTrue(AppHost.logged(userId, "pv_ps_付费查重介绍页(价格)from首页"));
            } else if (ids[i] == R.id.productLayout) {
                // The product entry tells the screen it opens that it came from home, through the
                // source extra.
                assertEquals("home", opened.getStringExtra("source"));
            }
        }
    }

    @Test
    public void homeWithoutLevelOneShowsOrderRecordsAndDefaultTexts() throws Exception {
        AppHost.login("home-tab-plain");
        // Level 1 is set to off and the two text keys are removed. This is committed before the
        // tab opens, so the home fragment reads these values, and with the keys gone it shows the
        // default texts asserted below.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("xaiSwitchLevel1", "0")
                .remove("conf_xai_todayPromotionHomeDescribe").remove("conf_xai_bannerIntroduce").commit();
        Activity main = openTab("TAB_HOMEPAGE");
        assertEquals("AIGC检测仅2.98元，仅限前50位报名用户", text(main, R.id.promptValue));
        assertTrue(text(main, R.id.proValue).startsWith("1、有效识别"));
        // With level 1 off, the product and promotion entries are both hidden, and the free entry
        // opens order records instead.
        assertEquals(View.GONE, main.findViewById(R.id.productLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.promotionLayout).getVisibility());
        Intent opened = tap(main, R.id.freeLayout);
        assertEquals(OrderRecordsActivity.class.getName(), opened.getComponent().getClassName());
        // The order type travels as the string "5", not as an int extra.
        assertEquals("5", opened.getStringExtra("orderType"));
    }

    @Test
    public void mineShowsTheStoredUserAndOpensEntries() throws Exception {
        String userId = AppHost.login("mine-tab");
        // Member level and expiry are set in prefs before the tab opens. The two texts asserted
        // below are these values with their labels.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("memberLevelValue", "月度会员")
                .putString("expiryDate", "2027-01-31").commit();
        Activity main = openTab("TAB_MINE");
        assertEquals("XAI用户", text(main, R.id.userNameView));
        assertEquals("X", text(main, R.id.userIdView));
        // The invite code is the user id with a fixed "1090" prefix, so it is built from the id
        // that login returned.
        assertEquals("1090" + userId, text(main, R.id.inviteCodeView));
        assertEquals("会员类型：月度会员", text(main, R.id.memberValue));
        assertEquals("有效期至：2027-01-31", text(main, R.id.expiryDateView));
        int[] ids = {R.id.infoLayout, R.id.vipLayout, R.id.settingLayout, R.id.freeOfficeLayout, R.id.reportLayout,
                R.id.serviceLayout, R.id.feedbackLayout};
        // Parallel with ids: each view at index i must open the screen at index i.
        Class<?>[] screens = {HPersonInfoActivity.class, CombinationActivity.class, ToolSettingActivity.class,
                FreeOfficaActivity.class, CoreOrderRecordsActivity.class, ServiceActivity.class, FeedbackActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // Because tap returns to main each time, all seven entries are tapped from the same
            // screen.
            assertEquals(screens[i].getName(), tap(main, ids[i]).getComponent().getClassName());
        }
    }

    @Test
    public void mineHidesCombinationWhenTheMemberProductIsOff() throws Exception {
        AppHost.login("mine-tab-oppo");
        // Both the member product and level 1 are switched off before the tab opens.
        AppUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putString("memberProductSwitch", "0")
                .putString("xaiSwitchLevel1", "0").commit();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Writes a CHANNEL value into the meta-data the package manager reports for the app, which
        // the screens read as they are built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "oppo");
        Activity main = openTab("TAB_MINE");
        // With this channel and the member product off, both the vip and report entries are
        // hidden.
        assertEquals(View.GONE, main.findViewById(R.id.vipLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.reportLayout).getVisibility());

        // A build without a channel: the member product stays on, level 1 alone decides, the developer is the plain one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("CHANNEL");
        // A new MainActivity is needed because the first one built its tab from the old meta-data.
        main = openTab("TAB_MINE");
        assertEquals(View.VISIBLE, main.findViewById(R.id.vipLayout).getVisibility());
        // The report entry stays hidden because level 1 is still off.
        assertEquals(View.GONE, main.findViewById(R.id.reportLayout).getVisibility());
        // The tips page is started on its own, only to read the url its web view loaded.
        Activity tips = host.start(new Intent(app, TipsActivity.class));
        assertTrue(shadowOf((WebView) tips.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("&developerName=Calnelio"));
    }
}
