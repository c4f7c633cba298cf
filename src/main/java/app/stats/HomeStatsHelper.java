package app.stats;

import android.app.Activity;
import android.content.SharedPreferences;

import app.util.AppUtils;

/**
 * Counts how often the home tab is shown and when it was last shown.
 */
public class HomeStatsHelper {

    public static void onHomeShown(Activity activity) {
        if (activity == null) {
            return;
        }
        SharedPreferences prefs = AppUtils.getPrefs(activity);
        prefs.edit().putInt("homeShownCount", prefs.getInt("homeShownCount", 0) + 1)
                .putString("homeShownDate", AppUtils.getToday()).commit();
    }
}
