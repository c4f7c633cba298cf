/*
 * Shared base for the app's activities: it wraps the "bang" SharedPreferences store, builds
 * app-info URLs, sends operation logs tagged with the subclass's getAppId(), and offers exit and
 * logout dialogs. The update flow checks storage permission first. When the permission is missing,
 * a dialog asks for it, and a grant re-enters downloadApk from onRequestPermissionsResult using
 * the stored downloadUrl. With the permission, DownloadManager saves the APK to
 * Downloads/update.apk, and a broadcast receiver calls installApk once that download id completes.
 * ResponseCallback forwards only responses whose status is "1" to the onStatusResult hook, and
 * onDestroy cancels Volley requests tagged with getAppId().
 */
package app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import cn.jpush.android.api.JPushInterface;

import com.calnelio.xai.R;

import app.util.AppUtils;
import app.util.ImageLoader;
import app.util.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Subclasses supply getContext, used for toasts and dialogs, and getAppId, which serves both as
 * the request cancel tag and as the app id sent with logs.
 */
public abstract class BaseActivity extends ConfigActivity {

    /**
     * Read only when the storage-permission result arrives, so that the download that was waiting
     * for the permission can resume.
     */
    private String downloadUrl; // 用于存储下载地址

    public abstract Context getContext();

    public abstract String getAppId();

    /**
     * Without WRITE_EXTERNAL_STORAGE this only shows the permission dialog and returns; nothing is
     * enqueued until the grant comes back through onRequestPermissionsResult.
     */
    private void downloadApk(String downloadUrl) {
        logDebug("downloadAndInstall 进入：");
        // 声明 apkFile 变量
        final File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            logDebug("downloadAndInstall 检测到没权限：");
            // 没有权限，显示弹窗申请权限
            showPermissionDialog();
        } else {
            logDebug("downloadAndInstall 准备下载：");
            // 如果有权限，开始下载并安装
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setTitle("Downloading APK");
            request.setDescription("Downloading APK, please wait...");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // 设置下载目录
            request.setDestinationUri(Uri.fromFile(apkFile));

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // The id is captured by the receiver below and is the only way to tell this download's
            // completion broadcast apart from others.
            long downloadId = downloadManager.enqueue(request);

            // One receiver is registered per call; it ignores completions whose id differs (a
            // missing extra yields -1) and unregisters itself only after its own download
            // finishes, then installs.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (referenceId == downloadId) {
                        long apkFileSize = apkFile.length();
                        logDebug("下载完成，APK 文件大小：" + apkFileSize + " bytes");
                        installApk(); // 安装 APK
                        unregisterReceiver(this); // 取消注册接收器
                    }
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            Toast.makeText(getContext(), "新版本后台异步下载中，请稍后...", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 安装APK文件的方法
     */
    private void installApk() {
        // 创建一个File对象，表示要安装的APK文件
        File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update.apk");
        // Rebuilds the Downloads/update.apk path; a missing or zero-byte file, such as from a
        // failed download, is only logged, otherwise the file is handed to the installer.
        logDebug("installApk 进入：apkFile: " + apkFile.getAbsolutePath());
        // 检查APK文件是否存在
        if (!apkFile.exists() || apkFile.length() == 0) {
            logDebug("installApk 进入：APK file does not exist at" + apkFile.getAbsolutePath());
        } else if (apkFile.exists()) {
            // 创建一个Uri对象，指向APK文件
            Uri apkUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", apkFile);
            // The Uri comes from FileProvider with authority "<package name>.provider", which must
            // match a provider the app declares, or getUriForFile throws; the read-grant flag lets
            // the installer open it.
            logDebug("installApk 存在 apk：" + apkUri.toString());
            // 创建一个Intent对象，用于安装APK
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            // 添加FLAG_ACTIVITY_NEW_TASK标志以便从非活动状态启动Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // 授予临时权限，以便外部应用程序可以访问APK文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // ActivityNotFoundException means no app handles the package-archive MIME type; the
            // user gets a toast instead of a crash.
            try {
                // 启动安装Intent
                startActivity(intent);
                logDebug("installApk end 启动按安装 apk：");
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "No application can handle this file type.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 注销登录菜单
     */
    private void logout(DialogInterface dialog, int which) {

        // commit() writes synchronously, so lastAction=logout is on disk before System.exit ends
        // the process; the push alias is then removed and every activity of the task is finished.
        SharedPreferences.Editor prefsEditor = this.getPrefsEditor();
        prefsEditor.putString("lastAction", "logout");
        prefsEditor.commit();
        // 退出登录，删除推送别名
        JPushInterface.deleteAlias(this.getApplicationContext(), 0);
        // 结束所有活动的 Activity
        finishAffinity();
        // 结束进程
        System.exit(0);
    }

    /**
     * 关闭窗口
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        // Same behaviour as cancelExit; each is wired to the "否" button of one exit dialog.
        dialog.dismiss();
    }

    /**
     * 关闭当前页面
     */
    private void exitApp(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * 关闭窗口
     */
    private static void cancelExit(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 退出APP
     */
    protected void showExitDialog() {
        // "是" runs logout, which kills the whole process, unlike showExitFinishDialog, which only
        // finishes this activity.
        new AlertDialog.Builder(getContext()).setTitle("退出应用")
                .setMessage("请问您确定要退出吗？")
                .setPositiveButton("是", (dialog, which) -> logout(dialog, which))
                .setNegativeButton("否", (dialog, which) -> BaseActivity.dismissDialog(dialog, which))
                .show();
    }

    /**
     * 确认后关闭当前页面
     */
    protected void showExitFinishDialog() {
        new AlertDialog.Builder(getContext()).setTitle("退出应用")
                .setMessage("请问您确定要退出吗？")
                .setPositiveButton("是", (dialog, which) -> exitApp(dialog, which))
                .setNegativeButton("否", (dialog, which) -> BaseActivity.cancelExit(dialog, which))
                .show();
    }

    /**
     * 申请存储权限
     */
    private void requestStoragePermission(DialogInterface dialog, int i) {
        // Request code 112 must match the check in onRequestPermissionsResult, or the grant never
        // restarts the download.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
    }

    /**
     * 显示权限申请的对话框
     */
    private void showPermissionDialog() {
        // The null negative listener just closes the dialog, so a cancel leaves the download
        // unstarted.
        new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("为了给您提供APP安装更新服务，将向您申请存储权限来上传转换文档并识别保存结果，请授权。")
                .setPositiveButton("申请权限", (dialog, which) -> requestStoragePermission(dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissions 包含请求的权限数组。
        // grantResults 包含权限是否被授予，其中检查 PackageManager.PERMISSION_GRANTED。
        if (requestCode == 112) {
            // An empty grantResults array, which arrives when the request is interrupted, is
            // treated the same as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，开始下载
                downloadApk(this.downloadUrl);
            } else {
                Toast.makeText(this, "无法继续下载操作，未授予存储权限。", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * 更新按钮状态，enable为0时不可用，否则可用
     */
    public void updateButtonState(int enable, Button button) {
        // Only 0 disables the button; any other value, for example 2 or -1, enables it with the
        // login style.
        if (enable == 0) {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.btn_grey);
            button.setTextColor(Color.GRAY);
        } else {
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.btn_login);
            button.setTextColor(Color.WHITE);
        }
    }

    /**
     * 保存一个String值
     */
    public void saveString(String key, String val) {
        // Synchronous commit; its boolean result is ignored, so a failed write goes unnoticed.
        SharedPreferences.Editor pre = this.getPrefsEditor();
        pre.putString(key, val);
        pre.commit();
    }

    /**
     * Inner class, so it reaches the enclosing activity's getContext and onStatusResult; one
     * instance can serve as both Volley success and error listener.
     */
    public class ResponseCallback implements Response.Listener<Map<String, Object>>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(getContext(), "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onResponse(Map<String, Object> response) {
            // Comparing toString() lets both an Integer 1 and a String "1" pass; a missing status
            // or any other value shows the 1001 failure toast.
            if (response.get("status") != null && "1".equals(response.get("status").toString())) {
                onStatusResult(response); // 子类根据需要重写
            } else {
                Toast.makeText(getContext(), "[CODE 1001]网络请求失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Default no-op hook that receives the full response map after a status-"1" result.
     */
    public void onStatusResult(Map<String, Object> formData) {


    }

    public void saveReduceCheckOrderId(String tradeNo) {
        saveString("wxpay_reduce_check_order_id", tradeNo);
    }

    public void saveUnlockCheckOrderId(String tradeNo) {
        saveString("wxpay_unlock_check_order_id", tradeNo);
    }

    /**
     * The system value is cached under "androidId" on first use; if the read yields null or empty,
     * nothing usable is stored and the next call reads again.
     */
    public String getAndroidId() {
        String androidId = this.getStringPref("androidId");
        if (StringUtils.isEmpty(androidId)) {
            androidId = this.readAndroidId();
            saveString("androidId", androidId);
        }
        return androidId;
    }

    public String readAndroidId() {
        return Settings.System.getString(this.getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Same "bang" file as getPrefs and as ConfigActivity and BaseFragment, so every screen sees
     * the same keys.
     */
    public SharedPreferences.Editor getPrefsEditor() {
        return this.getSharedPreferences("bang", Context.MODE_MULTI_PROCESS).edit();
    }

    /**
     * 获取状态检查图片地址
     */
    public String getCheckStatusImageUrl() {
        // The default is used only while no configured value has been saved under this key.
        return getStringPrefOrDefault("conf_image_for_check_status", "http://www.appserver.example/base/wechat2.jpg");
    }

    public SharedPreferences getPrefs() {
        return this.getSharedPreferences("bang", Context.MODE_MULTI_PROCESS);
    }

    /**
     * 拼接应用名和开发者名参数
     *
     * @param url
     * @return
     */
    public String buildAppUrl(String url) {
        // Parameters are appended with "&", so url must already carry a query; for "a?x=1" the
        // result is "a?x=1&appName=…&developerName=…". Names are UTF-8 URL-encoded, so spaces
        // become "+", and an encoding failure leaves the raw name in place.
        String appName = getString(R.string.APP_NAME);
        String developerName;
        if (AppUtils.isRestrictedChannel(this)) {
            developerName = getString(R.string.DEVELOPER_NAME_EXTEND);
        } else {
            developerName = getString(R.string.DEVELOPER_NAME);
        }
        try {
            appName = URLEncoder.encode(appName, "UTF-8");
            developerName = URLEncoder.encode(developerName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url + "&appName=" + appName + "&developerName=" + developerName;
    }

    public String getLoginUserId() {
        // "0" is the logged-out default; BaseFragment treats both "0" and empty as not logged in.
        return this.getPrefs().getString("id", "0");
    }

    public int getVersionCode() {
        // A fixed value is returned; the package's version information is not read.
        int versionCode = 13;
        logDebug("进入getVersionCode：" + versionCode);
        return versionCode;
    }

    /**
     * 加载群聊二维码
     */
    public void loadQrImage(ImageView qrImg) {
        // The URL comes from the groupChatUrl preference in ConfigActivity.
        ImageLoader.loadNoDefaultIcon(this.getContext(), getGroupChatUrl(), qrImg);
    }


    public void sendOperateLog(String operateType) {
        AppUtils.postLog(operateType, getContext(), getAppId());
    }

    public void sendSimpleOperateLog(String operateType) {
        AppUtils.postSimpleLog(operateType, getContext(), getAppId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 显示返回键
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only requests tagged with this activity's getAppId() are cancelled, so subclasses must
        // tag their requests with the same value.
        RequestManager.getInstance(this).cancelAll(getAppId());
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // 处理返回键点击事件
        if (item.getItemId() == android.R.id.home) {
            // Handles the up arrow enabled in onCreate by closing this activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public String getStringPref(String key) {
        return this.getPrefs().getString(key, "");
    }

    public String getStringPrefOrDefault(String key, String defaultValue) {
        return this.getPrefs().getString(key, defaultValue);
    }

    public String getCommonOrderId() {
        return this.getStringPref("wxpay_common_order_id");
    }

    public String getReduceCheckOrderId() {
        return this.getStringPref("wxpay_reduce_check_order_id");
    }

    public String getUnlockCheckOrderId() {
        return this.getStringPref("wxpay_unlock_check_order_id");
    }

    public void saveCommonOrderId(String outTradeNo) {
        saveString("wxpay_common_order_id", outTradeNo);
    }

    public void logDebug(String msg) {
        Log.i("banglog", msg);
    }
}
