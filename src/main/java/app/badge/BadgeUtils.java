/*
 * Delivers badge-count broadcasts to the receivers that resolve for an intent. On API 26 and
 * later, sendBadgeUpdate first sends a copy with a fixed alternate action. It falls back to the
 * caller's intent only when that copy resolves to no receiver. broadcastIntent looks receivers up
 * through queryReceivers and sends each one its own copy.
 */
package app.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.Collections;
import java.util.List;

import app.shortcut.BadgeException;

public class BadgeUtils {

    public static List<ResolveInfo> queryReceivers(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
        // A null lookup result becomes an empty list, so callers can test size() without a null
        // check.
        return receivers == null ? Collections.<ResolveInfo>emptyList() : receivers;
    }

    public static void sendBadgeUpdate(Context context, Intent intent) throws BadgeException {
        boolean success = false;

        // On Android O and later, try the ShortcutBadger action first and fall back to the original intent
        if (Build.VERSION.SDK_INT >= 26) {
            Intent intent2 = new Intent(intent);
            intent2.setAction("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE");
            try {
                BadgeUtils.broadcastIntent(context, intent2);
                success = true;
            } catch (BadgeException ignored) {
            }
        }

        if (!success) {
            // A BadgeException thrown here is not caught and reaches the caller when neither
            // intent resolves.
            broadcastIntent(context, intent);
        }
    }

    public static void broadcastIntent(Context context, Intent intent) throws BadgeException {
        List<ResolveInfo> receivers = queryReceivers(context, intent);
        if (receivers.size() == 0) {
            throw new BadgeException("unable to resolve intent: " + intent.toString());
        }
        for (ResolveInfo info : receivers) {
            Intent intentCopy = new Intent(intent);
            if (info != null) {
                // Pinning the copy to the receiver's package makes each broadcast explicit; null
                // entries get nothing.
                intentCopy.setPackage(info.activityInfo.packageName);
                context.sendBroadcast(intentCopy);
            }
        }
    }
}
