/*
 * Robolectric tests for the translation results grid. Each test opens FanyiResultListActivity
 * under its own device login, then taps the download, preview or share button on a row chosen by
 * its position in the backend's list. It checks toasts, dialogs, the file saved in the app's files
 * directory, and the outside intents that AppHost records in host.external. Downloads run on their
 * own thread, so awaitDownload polls for the toast that ends them. The permission tests fake an
 * older SDK level and always restore it.
 */
package com.calnelio.xai.fanyi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Translation results: list, download, preview, share, and refusals. */
@RunWith(AppTestRunner.class)
public class TranslationTest {

    /**
     * Row positions follow the backend's list order: a finished result first, then one still
     * translating, with a failed one at position 2.
     */
    private static final int DONE_ROW = 0, TRANSLATING_ROW = 1;

    private final AppHost host = new AppHost();

    /**
     * Logs in under the given device name, opens the list and runs the host long enough for the
     * list request to be answered.
     */
    private Activity openList(String device) throws Exception {
        AppHost.login(device);
        Activity list = host.start(new Intent(RuntimeEnvironment.getApplication(), FanyiResultListActivity.class));
        host.run(1000);
        return list;
    }

    private static View row(Activity list, int position) {
        // getChildAt indexes the laid-out row views, so positions match list positions only while
        // every row is on screen.
        return ((GridView) list.findViewById(R.id.result_grid_view)).getChildAt(position);
    }

    private void tap(Activity list, int position, int button) throws Exception {
        row(list, position).findViewById(button).performClick();
        host.run(1000);
    }

    /** The download runs on its own thread; waits for its toast. */
    private void awaitDownload() throws Exception {
        // Polls for at most 100 rounds of host.run(100) until any toast appears; a test that
        // expects a second download must reset the toasts first, or this returns at once.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            host.run(100);
        }
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the body text of the most recent dialog through the framework's standard message
        // view id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void finishedResultIsDownloadedPreviewedAndShared() throws Exception {
        Activity list = openList("fanyi-download");
        File file = new File(list.getFilesDir(), "abstract-en.docx");
        // Deletes any copy left by an earlier test, so the file's presence proves this download
        // wrote it.
        file.delete();
        // The backend fails the next download of this file, so the first tap must report a caching
        // failure and leave no file behind.
        AppTestRunner.backend().dropNextDownload("fanyi-1.docx");
        tap(list, DONE_ROW, R.id.download_button);
        awaitDownload();
        assertEquals("文件缓存失败，无法预览或分享，稍后再试或联系管理员 ", ShadowToast.getTextOfLatestToast());
        assertFalse(file.exists());  // not taken for a downloaded result
        ShadowToast.reset();
        tap(list, DONE_ROW, R.id.download_button);
        awaitDownload();
        assertEquals("已下载完成，您可预览或分享!", ShadowToast.getTextOfLatestToast());
        // A .docx is a ZIP archive, so its bytes begin with "PK"; ISO-8859-1 maps each byte to one
        // char, so this check is exact.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("PK"));

        tap(list, DONE_ROW, R.id.text_view);
        Intent view = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The preview goes out as a content URI from the app's file provider, with the Word
        // document MIME type.
        assertEquals("content://com.calnelio.xai.provider/files/abstract-en.docx", view.getData().toString());
        assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", view.getType());

        tap(list, DONE_ROW, R.id.share_button);
        Intent chooser = host.external.get(host.external.size() - 1);
        // Share goes through a chooser, which wraps the real ACTION_SEND intent in EXTRA_INTENT;
        // that intent must stream the same URI as the preview.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(view.getData(), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // With activity checking on, startActivity fails when nothing can handle the intent, so
        // the preview shows the no-app toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(list, DONE_ROW, R.id.text_view);
        assertEquals("没有应用可以打开这个文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingDuringADownloadKeepsTheAppRunning() throws Exception {
        Activity list = openList("fanyi-leave");
        // host.crashes returns the crashes seen while the block and the following wait run, and
        // "[]" means none occurred.
        assertEquals("[]", host.crashes(() -> {
            // Holding the backend's lock keeps it from answering until after the list has
            // finished, so the download completes with its screen already gone.
            synchronized (AppTestRunner.backend()) {  // the backend answers once the screen is gone
                row(list, DONE_ROW).findViewById(R.id.download_button).performClick();
                list.finish();
                return host.run(300);
            }
        }, 5000).toString());
    }

    @Test
    public void listShowsStatusesAndFlags() throws Exception {
        // Counts earlier list requests so the next check proves opening the screen made exactly
        // one more.
        long before = AppTestRunner.backend().requests().stream().filter(r -> r.endsWith("v1/fanyi/list")).count();
        Activity list = openList("fanyi-list");
        assertEquals(before + 1, AppTestRunner.backend().requests().stream().filter(r -> r.endsWith("v1/fanyi/list")).count());
        String[] statuses = {"翻译完成", "正在翻译", "翻译失败"};
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(statuses[i], ((TextView) row(list, i).findViewById(R.id.status)).getText().toString());
        }
        // The first and third rows show different flag backgrounds, checked by the resource each
        // drawable was created from.
        assertEquals(R.drawable.flag_chinese, shadowOf(row(list, 0).findViewById(R.id.image).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.flag_foreign, shadowOf(row(list, 2).findViewById(R.id.image).getBackground()).getCreatedFromResId());
    }

    @Test
    public void unfinishedOrNotDownloadedResultsAreRefused() throws Exception {
        Activity list = openList("fanyi-refused");
        // Removing the file makes the finished result count as not downloaded, so preview on it is
        // refused.
        new File(list.getFilesDir(), "abstract-en.docx").delete();
        int[] buttons = {R.id.download_button, R.id.text_view, R.id.share_button};
        // Every action on the row still translating gets the same refusal dialog.
        for (int button : buttons) {
            tap(list, TRANSLATING_ROW, button);
            assertEquals("尚未完成翻译，暂不支持该操作，请您耐心等待!", dialogMessage());
        }
        tap(list, DONE_ROW, R.id.text_view);
        assertEquals("翻译结果需先下载到本地才能预览，请先下载!", dialogMessage());
        // No refused action may send an intent outside the app.
        assertTrue(host.external.isEmpty());
    }

    /** Taps download before Android 13, which explains and then asks for the storage permission. */
    private org.robolectric.shadows.ShadowActivity.PermissionsRequest askPermission(Activity list) throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to S_V2, below Android 13, so the download path asks for storage
        // permission; the finally block restores the real value for later code.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            tap(list, DONE_ROW, R.id.download_button);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        android.app.AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请", shadowOf(rationale).getTitle());
        // Confirming the rationale dialog makes the activity request the permission, which the
        // shadow records as the last request.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        return shadowOf(list).getLastRequestedPermission();
    }

    @Test
    public void beforeAndroid13TheStoragePermissionIsAskedFirst() throws Exception {
        Activity list = openList("fanyi-permission");
        File file = new File(list.getFilesDir(), "abstract-en.docx");
        file.delete();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = askPermission(list);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Granting the permission resumes the download, so the file appears once its toast
        // arrives.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitDownload();
        assertTrue(file.exists());
        request = askPermission(list);
        // Denying shows a second dialog whose positive button sends the user to the app's system
        // settings page.
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        android.app.AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需要存储权限", shadowOf(denied).getTitle());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, host.external.get(host.external.size() - 1).getAction());
    }
}
