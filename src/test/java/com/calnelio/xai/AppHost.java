package com.calnelio.xai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Plays the system's part for the app under Robolectric: starts activities the app starts, keeps
 * their back stack, hands results back, moves the main looper's clock and waits for replies from
 * the network threads.
 */
public class AppHost {

    /** One started screen: its controller and, when it was started for a result, its caller. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    final List<Screen> stack = new ArrayList<>();
    /** Every activity shown, in order. */
    public final List<Activity> shown = new ArrayList<>();
    /** Intents for other apps (browser, share sheet, settings), in order. */
    public final List<Intent> external = new ArrayList<>();

    public AppHost() {
        // Robolectric gives each test a new data folder; FileProvider keeps the first one's roots.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The device's id, which a phone has and Robolectric leaves empty.
        android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
        android.provider.Settings.Secure.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, "5f2c9a7e31d04b68");
        android.provider.Settings.System.putString(resolver, android.provider.Settings.Secure.ANDROID_ID, "5f2c9a7e31d04b68");
    }

    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return push(Robolectric.buildActivity(type, intent), null, -1);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private Activity push(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
        // As on a phone: the screen below pauses, the new one shows, then the one below stops.
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1).controller;
        if (below != null) {
            below.pause();
        }
        stack.add(new Screen(controller, caller, requestCode));
        controller.setup();
        if (below != null) {
            below.stop();
        }
        shown.add(controller.get());
        return controller.get();
    }

    /**
     * Runs the app for the given time of its clock, in steps, following what it starts and
     * finishes; returns the screen on top (null when the app has left).
     */
    public Activity run(long millis) throws ClassNotFoundException {
        for (long done = 0; done <= millis; done += 100) {
            waitForNetwork();
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            follow();
        }
        return top();
    }

    private void waitForNetwork() {
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void follow() throws ClassNotFoundException {
        boolean changed = true;
        while (changed && !stack.isEmpty()) {
            changed = false;
            Screen current = stack.get(stack.size() - 1);
            ShadowActivity shadow = shadowOf(current.controller.get());
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult != null && forResult.intent.getComponent() == null) {
                external.add(forResult.intent);
                changed = true;
                continue;
            }
            if (forResult != null) {
                Class<? extends Activity> type = Class.forName(forResult.intent.getComponent().getClassName()).asSubclass(Activity.class);
                push(Robolectric.buildActivity(type, forResult.intent), current, forResult.requestCode);
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen screen = stack.get(i);
                Activity activity = screen.controller.get();
                if (!activity.isFinishing()) {
                    continue;
                }
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) {
                    screen.controller.pause();
                }
                if (screen.caller != null && screen.requestCode >= 0 && stack.contains(screen.caller)) {
                    shadowOf(screen.caller.controller.get()).receiveResult(screen.controller.getIntent(),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
                // A screen below the top is stopped already.
                (wasTop ? screen.controller.stop() : screen.controller).destroy();
                changed = true;
                break;
            }
        }
    }

    /** Whether the backend got a usage log of this type from this user. */
    public static boolean logged(String userId, String operateType) {
        return AppTestRunner.backend().logs().stream()
                .anyMatch(log -> operateType.equals(log.get("operateType")) && userId.equals(log.get("userId")));
    }

    /** Runs the action with System.exit refused; true when the app asked to exit. */
    @SuppressWarnings("removal")
    public static boolean exits(Runnable action) {
        class NoExit extends SecurityException {
        }
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new NoExit();
            }
        });
        try {
            action.run();
            return false;
        } catch (NoExit e) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    /**
     * Runs the action, then the app until another thread dies of an uncaught throwable (a crash on
     * a phone) or the given time of its clock has passed; returns those throwables.
     */
    public List<Throwable> crashes(java.util.concurrent.Callable<?> action, long millis) throws Exception {
        List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            action.call();
            for (long done = 0; done < millis && crashes.isEmpty(); done += 100) {
                run(0);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        return crashes;
    }

    /** The texts of the visible TextViews (buttons included) on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen as a person would see it into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Logs the device in on the backend replacement and stores the user as LoginActivity does; returns the user id. */
    public static String login(String androidId) throws Exception {
        try (java.io.InputStream in = new java.net.URL(AppTestRunner.backend().baseUrl() + "v1/user/login?androidId=" + androidId).openStream()) {
            org.json.JSONObject data = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
            java.util.Map<String, Object> user = new java.util.HashMap<>();
            data.keys().forEachRemaining(key -> user.put(key, data.opt(key)));
            app.util.AppUtils.saveUserInfo(user, org.robolectric.RuntimeEnvironment.getApplication());
            return data.getString("id");
        }
    }

    /** A common order of the given type, created for the user on the backend replacement as the upload form does; returns its id. */
    public static String commonOrder(String userId, String orderType) throws Exception {
        okhttp3.RequestBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("userId", userId).addFormDataPart("orderType", orderType)
                .addFormDataPart("file1", "paper.docx", okhttp3.RequestBody.create(new byte[64], null)).build();
        okhttp3.Request request = new okhttp3.Request.Builder().url(AppTestRunner.backend().baseUrl() + "v1/common/order/createOrder").post(form).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return new org.json.JSONObject(response.body().string()).getJSONObject("data").getString("orderId");
        }
    }

    /** Plays WeChat returning to the app after a payment: its entry screen shows, gets a PayResp with the code and finishes. */
    public Activity wechatPayResult(int errCode) throws ClassNotFoundException {
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = errCode;
        ((com.calnelio.xai.wxpay.wxapi.WXPayEntryActivity) start(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                com.calnelio.xai.wxpay.wxapi.WXPayEntryActivity.class))).onResp(resp);
        return run(0);
    }

    /** Runs the app in 100 ms steps until the condition holds (at most 30 s of its clock); returns the screen on top. */
    public Activity runUntil(java.util.function.BooleanSupplier condition) throws ClassNotFoundException {
        for (int step = 0; step < 300 && !condition.getAsBoolean(); step++) {
            run(0);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the app never reached the awaited state");
        }
        return top();
    }
}
