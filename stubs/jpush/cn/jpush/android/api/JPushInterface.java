package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push SDK's entry point (the real Android push SDK is not served from the
 * registries this project builds with). It sends and receives nothing; it only notes the calls.
 */
public class JPushInterface {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (debugMode) {
            Log.d("JPushInterface", "init " + context.getPackageName());
        }
    }

    public static void deleteAlias(Context context, int sequence) {
        if (debugMode) {
            Log.d("JPushInterface", "deleteAlias " + sequence);
        }
    }
}
