/*
 * Asks for the notification permission and opens the system's notification settings for the app.
 * init requests POST_NOTIFICATIONS only on Android 13 (TIRAMISU) and later, and only while it is
 * not granted; openSettings opens the per-app notification screen on Android 8 and later, else the
 * app details screen.
 */
package push;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Notification permission for push messages. The answer to the request arrives in the
 * activity's onRequestPermissionsResult with request code 1001.
 */
public class PushHelper {

    public static final int REQUEST_CODE_NOTIFICATION = 1001;

    public static void init(Activity activity) {
        // Before Android 13 notifications need no runtime grant, so nothing is asked there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_NOTIFICATION);
        }
    }

    public static void openSettings(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            // Older releases have no notification settings action, so the app's details page is
            // opened by its package URI.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        }
        activity.startActivity(intent);
    }
}
