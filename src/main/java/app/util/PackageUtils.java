/*
 * Looks up installed package info by name and reads its version code, for this app or any other
 * package. It falls back to null info and a code of 0 when the name is empty or the package is not
 * installed.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtils {
    public static int getAppVersionCode(Context context) {
        String appPackageName = context.getPackageName();
        return getPackageVersionCode(context, appPackageName);
    }
    /**
     * Returns null for a null or empty name, and for a package that is not installed, since
     * NameNotFoundException is caught here.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            return pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }


    public static int getPackageVersionCode(Context context, String packageName) {
        // 0 is what the caller gets whenever the package info is unavailable.
        int versionCode = 0;
        PackageInfo info = getPackageInfo(context, packageName);
        if (info != null) {
            versionCode = info.versionCode;
        }
        return versionCode;
    }
}
