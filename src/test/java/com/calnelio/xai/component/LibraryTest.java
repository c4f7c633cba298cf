/*
 * Robolectric tests for the app's shared helpers: badge broadcasts, package version lookup, image
 * loading with placeholder and error drawables, and a progress dialog fragment that survives
 * recreation. Each test gets the application from RuntimeEnvironment, and the image test also
 * drives a real screen through AppHost against the test backend after logging in.
 */
package com.calnelio.xai.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.navigation.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.badge.BadgeUtils;
import app.shortcut.BadgeException;
import app.ui.ProgressDialogFragment;
import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.PackageUtils;

/** Library pieces the app offers: badges, package versions, image loading, the progress dialog. */
@RunWith(AppTestRunner.class)
public class LibraryTest {

    /**
     * The broadcast action that the badge receiver's IntentFilter must match for BadgeUtils to
     * find a receiver.
     */
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    @Test
    public void badgeUpdateFallsBackToTheCallersIntentAndFailsWhenNothingReceivesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(BADGE_ACTION).putExtra("badge_count", 3);
        // With no receiver registered for the action, sendBadgeUpdate throws BadgeException, and
        // the next line proves nothing was broadcast.
        assertThrows(BadgeException.class, () -> BadgeUtils.sendBadgeUpdate(app, intent));
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());

        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        // Registering a receiver and giving it a filter for the action in the shadow package
        // manager lets the second call resolve a target, so exactly one broadcast goes out,
        // carrying the caller's action and its badge_count extra of 3.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE_ACTION));
        BadgeUtils.sendBadgeUpdate(app, intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(BADGE_ACTION, sent.get(0).getAction());
        assertEquals(3, sent.get(0).getIntExtra("badge_count", 0));
    }

    @Test
    public void packageVersionIsZeroForAnUnknownPackage() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own version code is checked against a fixed 13, while an unknown or empty
        // package name gives 0 instead of an exception.
        assertEquals(13, PackageUtils.getAppVersionCode(app));
        assertEquals(0, PackageUtils.getPackageVersionCode(app, "com.example.absent"));
        assertEquals(0, PackageUtils.getPackageVersionCode(app, ""));
    }

    @Test
    public void imageShowsThePlaceholderThenTheErrorImage() throws Exception {
        AppHost host = new AppHost();
        AppHost.login("image-loader");
        // The about screen's service image URL points at a file the test expects the backend not
        // to have, so that image must end on the error drawable.
        AppUtils.saveString("conf_image_for_center_service", AppTestRunner.backend().baseUrl() + "files/absent.gif",
                RuntimeEnvironment.getApplication());
        Activity about = host.start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        // While loading (here: a view never laid out), the placeholder shows.
        ImageView loading = new ImageView(about);
        // This view is never attached or laid out, so load leaves it on the bg_default_corner2
        // placeholder, which can be checked right away.
        ImageLoader.load(about, AppTestRunner.backend().baseUrl() + "files/group.png", loading);
        assertEquals(R.drawable.bg_default_corner2, shadowOf(loading.getDrawable()).getCreatedFromResId());
        ImageView image = about.findViewById(R.id.service_qr);
        // Polls for at most 50 rounds of host.run(100), stopping early once the screen's image
        // leaves the placeholder.
        for (int i = 0; i < 50 && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.bg_default_corner2; i++) {
            host.run(100);
        }
        assertEquals(R.drawable.bg_default_corner, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void progressDialogComesBackWithItsMessageWhenItsScreenIsRecreated() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        String message = "正在确认订单支付状态，请稍候(请勿关闭当前页)";
        ProgressDialogFragment.newInstance(message).show(about.get().getSupportFragmentManager(), "progressDialog");
        // Idling the main looper commits the show transaction, so the fragment is in the manager
        // and gets saved when the activity is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // recreate tears down the activity and restores its fragments by tag, and the rebuilt
        // dialog must still show the same message.
        about.recreate();
        DialogFragment restored = (DialogFragment) about.get().getSupportFragmentManager().findFragmentByTag("progressDialog");
        assertEquals(message, shadowOf((ProgressDialog) restored.getDialog()).getMessage().toString());
    }
}
