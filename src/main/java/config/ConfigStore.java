package config;

import android.content.Context;
import android.net.Uri;

import app.util.AppUtils;

/**
 * Keeps page URLs in the app's preferences, each under its file name without the suffix
 * (".../demo/reportDemo.html" under "reportDemo").
 */
public class ConfigStore {

    public static void saveUrl(String url, Context context) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return;
        }
        int dot = name.lastIndexOf('.');
        AppUtils.saveString(dot > 0 ? name.substring(0, dot) : name, url, context);
    }
}
