package cn.jiguang.api.utils;

import android.content.Context;

/**
 * Stand-in for the push SDK's data-collection consent switch (the real SDK is not served here):
 * it only keeps the switch.
 */
public class JCollectionAuth {

    static boolean auth;

    public static void setAuth(Context context, boolean enabled) {
        auth = enabled;
    }
}
