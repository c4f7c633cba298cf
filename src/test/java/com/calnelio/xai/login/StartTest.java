/*
 * Follows app start from LaunchActivity to the consent screen, and then either into the main
 * screen or out of the app. startUntilConsent starts the launch screen, runs 1600 ms and requires
 * TipsActivity to be in front. Each test then taps agree or disagree there. The agree path checks
 * the four tab fragments, what login and the base-info call stored, and the start and
 * time-in-foreground logs the backend received.
 */
package com.calnelio.xai.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentTabHost;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.commonorder.OrderRecordsFragment;
import com.calnelio.xai.daily.DailyListFragment;
import com.calnelio.xai.home.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import app.ui2.HomeFragment;
import app.ui2.MineFragment;
import app.util.AppUtils;

@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * Each call builds its own host, so the two tests never share started screens.
     */
    private AppHost startUntilConsent() throws Exception {
        AppHost host = new AppHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
        // Fails unless TipsActivity is the screen in front once 1600 ms have passed.
        assertTrue(host.run(1600) instanceof TipsActivity);
        return host;
    }

    @Test
    public void startPathLogsInAndShowsTheMainScreen() throws Exception {
        AppHost host = startUntilConsent();
        host.top().findViewById(R.id.agreeButton).performClick();
        // 2000 ms leaves time for agree to store consent, log in and open the main screen along
        // with its startup requests.
        Activity main = host.run(2000);

        assertTrue(main instanceof MainActivity);
        // The four tabs: home, report, discovery, mine.
        FragmentTabHost tabs = main.findViewById(R.id.tabHost);
        Class<?>[] fragments = {HomeFragment.class, OrderRecordsFragment.class, DailyListFragment.class, MineFragment.class};
        String[] tags = {"TAB_HOMEPAGE", "TAB_REPORT", "TAB_DISCOVERY", "TAB_MINE"};
        for (int i = 0; i < tags.length; i++) {
            tabs.setCurrentTabByTag(tags[i]);
            host.run(300);
            // The fragment is looked up by the same tag that selected the tab, so each tab's
            // fragment must be registered in the manager under its tab tag.
            assertTrue(fragments[i].isInstance(((MainActivity) main).getSupportFragmentManager().findFragmentByTag(tags[i])));
        }
        SharedPreferences prefs = AppUtils.getPrefs(main);
        assertEquals("agree", prefs.getString("isAgree", ""));
        // What the login returned is stored, and MainActivity stored the config of v3/base/info.
        Map<String, Object> user = AppTestRunner.backend().user(prefs.getString("id", ""));
        assertEquals(user.get("xaiSwitchLevel1").toString(), prefs.getString("xaiSwitchLevel1", null));
        assertTrue(prefs.getString("privacyUrl", "").startsWith("http"));
        assertTrue(AppTestRunner.backend().logs().stream().anyMatch(log -> "pv_ps_启动".equals(log.get("operateType"))));

        // Leaving the app reports how long it stayed in the foreground.
        host.top().finish();
        // The time log is sent after the screen finishes, so the run gives that request time to
        // reach the backend. It must carry this user's id and a duration.
        host.run(1000);
        assertTrue(AppTestRunner.backend().logs().stream().anyMatch(log -> "pv_tts".equals(log.get("operateType"))
                && user.get("id").toString().equals(log.get("userId")) && log.get("duration") != null));
    }

    @Test
    public void decliningConsentLeavesTheApp() throws Exception {
        AppHost host = startUntilConsent();
        host.top().findViewById(R.id.disagreeButton).performClick();
        // A null screen means nothing is left open. isAgree staying empty shows that declining
        // stores no consent.
        assertNull(host.run(500));
        assertEquals("", AppUtils.getPrefs(RuntimeEnvironment.getApplication()).getString("isAgree", ""));
    }
}
