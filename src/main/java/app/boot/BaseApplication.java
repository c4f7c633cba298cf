package app.boot;

import android.app.Application;

/**
 * The app's Application base: AppInstaller puts the running instance here for code that has no
 * context of its own.
 */
public class BaseApplication extends Application {

    static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }
}
