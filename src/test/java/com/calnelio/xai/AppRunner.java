package com.calnelio.xai;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.calnelio.xai.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in Robolectric against the backend replacement, as a person would see it:
 * LaunchActivity and the app's own navigation from there (or, with -Dactivity=CLASS and
 * -Dextras=key=value,key=value, that screen as `am start` would), a screenshot of each screen
 * reached under target/screens/ and its texts printed. -Dclick=ID,ID taps the views of those id
 * names when a screen shows them (default: agreeButton, the consent page's agree button).
 * Run with: mvn test -Dtest=AppRunner
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    @Test
    public void run() throws Exception {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(),
                System.getProperty("activity", LaunchActivity.class.getName())));
        String extras = System.getProperty("extras", "");
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        String[] clicks = System.getProperty("click", "agreeButton").split(",");
        AppHost host = new AppHost();
        host.start(intent);
        Activity reported = null;
        for (int step = 0; step < 40 && host.top() != null; step++) {
            host.run(500);
            Activity top = host.top();
            if (top != null && top != reported) {
                report(top, step);
                reported = top;
                for (String click : clicks) {
                    int id = top.getResources().getIdentifier(click.trim(), "id", top.getPackageName());
                    View view = id == 0 ? null : top.findViewById(id);
                    if (view != null && view.isShown()) {
                        System.out.println("-- tap " + click.trim());
                        view.performClick();
                    }
                }
            }
        }
        if (host.top() != null) {
            report(host.top(), 99);
        }
        System.out.println(host.top() == null ? "== the app has left" : "== on top: " + host.top().getClass().getName());
    }

    private static void report(Activity activity, int index) {
        File file = new File("target/screens/" + index + "-" + activity.getClass().getSimpleName() + ".png");
        try {
            AppHost.screenshot(activity, file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.out.println("== " + activity.getClass().getName() + " (" + file + ")");
        for (String text : AppHost.texts(activity)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
