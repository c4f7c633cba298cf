package app.boot;

/**
 * Installs the application instance before any activity starts.
 */
public class AppInstaller {

    public static void install(BaseApplication application) {
        BaseApplication.instance = application;
    }
}
