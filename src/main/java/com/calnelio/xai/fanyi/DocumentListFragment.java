/*
 * Shows the signed-in user's translation records in a grid and lets each finished record be
 * downloaded into the app's files directory, previewed in another app or shared. onLoadData sends
 * a GET request tagged with the page name, and ResultListCallback switches between the loading,
 * empty and scroll layouts and builds a fresh ResultListAdapter. Each row's buttons pass that
 * row's map to the download, preview and share handlers, and all three require status 2; preview
 * and share also require the local file to exist. A download runs on a background thread and
 * reports back by posting to rootView, where the grid is redrawn so the row reads 已下载.
 */
package com.calnelio.xai.fanyi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.calnelio.xai.R;

import app.callback.ListApiCallback;
import app.collection.ListUtils;
import app.request.JsonGetRequest;
import app.ui.BaseFragment;
import app.ui.ProgressDialogFragment;
import app.util.AppUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class DocumentListFragment extends BaseFragment {

    /**
     * The inflated layout, set in onCreateView. downloadFile posts every result through it, so it
     * must exist before any download starts.
     */
    private View rootView;

    private ScrollView scrollView;
    private LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    /**
     * Assigned only in showResultList, so it stays null until a non-empty list has loaded.
     * onDownloadSuccess relies on downloads only being started from a row of this grid.
     */
    private GridView gridView;

    // 存储请求权限时未完成的操作（如下载）
    Map<String, Object> pendingFileInfo;

    /**
     * Only request code 100 is handled, matching requestStoragePermission. On a grant, the saved
     * row map goes to handleDownloadClick. On a denial, a false
     * shouldShowRequestPermissionRationale is taken to mean "don't ask again" and opens the
     * settings dialog; otherwise only a toast appears. An empty grantResults array, which Android
     * delivers when the request is interrupted, falls into the denied branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 处理存储权限请求回调
        if (requestCode == 100) {  // 请求代码需要与requestStoragePermission一致
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限已授予，继续执行下载操作
                handleDownloadClick(pendingFileInfo);
            } else {
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 用户选择了不再询问，引导用户去设置页面手动启用权限
                    showPermissionDeniedDialog();
                } else {
                    // 用户拒绝了权限请求
                    Toast.makeText(getActivity(), "存储权限被拒绝，无法执行操作", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 请求存储权限方法
    private void requestStoragePermission(Map fileInfo, DialogInterface dialog, int which) {
        // The request is asynchronous, and its answer arrives later in onRequestPermissionsResult
        // with code 100.
        this.requestPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 100);
        // The result callback runs later on the main thread, after this assignment, so the resumed
        // download gets this row's map.
        pendingFileInfo = fileInfo;  // 保存当前文件信息以便权限授予后继续执行
    }

    /**
     * Runs on the UI thread, posted to rootView, which never runs it once the screen is gone. The
     * dialog is dismissed only when the guard passes, so a late callback does not dismiss twice.
     */
    private void onDownloadSuccess(File downloadedFile, ProgressDialogFragment progressDialog) {
        logDebug("下载完成： " + downloadedFile.getAbsolutePath());
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
        Toast.makeText(getActivity(), "已下载完成，您可预览或分享!", Toast.LENGTH_LONG).show();
        // Redraws the rows, so this one shows 已下载.
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Called for a response that is not successful. No local file has been created at that point,
     * because resolveLocalFile and the output stream are only reached on success.
     */
    private void onDownloadResponseError(Response response, ProgressDialogFragment progressDialog) {
        Toast.makeText(getActivity(), "文件下载失败，无法预览或分享，稍后再试或联系管理员 ", Toast.LENGTH_LONG).show();
        logDebug("文件下载失败： " + response.message());
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles exceptions from the network call, from resolveLocalFile rejecting a name outside
     * filesDir, and from copying the body. In the copying case, the partly written file has
     * already been deleted.
     */
    private void onDownloadFailed(Exception e, ProgressDialogFragment progressDialog) {
        Toast.makeText(getActivity(), "文件缓存失败，无法预览或分享，稍后再试或联系管理员 ", Toast.LENGTH_LONG).show();
        logDebug("文件下载失败： " + e.getMessage());
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The single entry point for both the button path and the post-permission path. It only
     * forwards to startDownload.
     */
    private void handleDownloadClick(Map<String, Object> fileInfo) {
        startDownload(fileInfo);
    }

    /**
     * Opens this app's system details page, addressed by a package: URI, so the user can enable
     * the storage permission by hand. Nothing here checks the permission again when the user comes
     * back.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getActivity().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Runs on the executor's thread, because OkHttp's execute blocks. Each call builds its own
     * OkHttpClient. The body is copied in 2048-byte chunks, so a 5000-byte body takes reads of
     * 2048, 2048 and 904 bytes before read returns -1. Every outcome is posted to rootView, so the
     * UI handlers run on the main thread.
     */
    private void downloadFile(String fileUrl, String fileName, ProgressDialogFragment progressDialog) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(fileUrl).build();

        // Try-with-resources closes the response, and with it the body stream, on every path out
        // of this block.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                InputStream inputStream = response.body().byteStream();
                // The name comes from the list data, so it goes through resolveLocalFile. Its
                // IOException for a name outside filesDir skips the write and lands in the outer
                // catch.
                File downloadedFile = resolveLocalFile(fileName);
                logDebug("下载路径: " + getActivity().getFilesDir());

                // FileOutputStream truncates an existing file, so an earlier copy with the same
                // name is overwritten.
                try (OutputStream outputStream = new FileOutputStream(downloadedFile)) {
                    byte[] buffer = new byte[2048];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                    // 下载成功后更新 UI 或通知
                    rootView.post(() -> onDownloadSuccess(downloadedFile, progressDialog));
                } catch (IOException e) {
                    // A partly written file would count as downloaded.
                    downloadedFile.delete();
                    // Rethrown so the outer catch reports the failure through onDownloadFailed.
                    throw e;
                }
            } else {
                rootView.post(() -> onDownloadResponseError(response, progressDialog));
            }
        } catch (Exception e) {
            // 下载失败后通知 UI 或用户
            e.printStackTrace();
            rootView.post(() -> onDownloadFailed(e, progressDialog));
        }
    }

    /**
     * Must run on the main thread, because it shows a dialog fragment through the parent fragment
     * manager. Records that are not finished get a notice and no download. The map must hold
     * resultUrl and fileName; a missing key throws NullPointerException at toString.
     */
    public void startDownload(Map<String, Object> fileInfo) {
        if (!isTranslationDone(fileInfo)) {
            AppUtils.showConfirmDialog(getActivity(), "尚未完成翻译，暂不支持该操作，请您耐心等待!", "提示", "好的，我知道了",
                    false);
            return;
        }

        String fileUrl = fileInfo.get("resultUrl").toString();
        String fileName = fileInfo.get("fileName").toString();

        logDebug("下载内容：fileUrl: " + fileUrl + "fileName is " + fileName);

        // Each download gets a new single-thread executor, so two taps start two downloads in
        // parallel, each with its own progress dialog.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // This same dialog instance travels into downloadFile, so the success or failure handler
        // can dismiss it.
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(null);
        progressDialog.show(this.getParentFragmentManager(), "progressDialog");


        executor.execute(() -> {
            downloadFile(fileUrl, fileName, progressDialog);
        });
        // Its one thread ends once this download has run.
        executor.shutdown();
    }

    // 处理预览按钮点击
    private void openDownloadedFile(Map<String, Object> fileInfo) throws UnsupportedEncodingException {
        // The guards run in order: translation status first, then the presence of the local file.
        // A record can therefore be previewed only after a download.
        if (!isTranslationDone(fileInfo)) {
            AppUtils.showConfirmDialog(getActivity(), "尚未完成翻译，暂不支持该操作，请您耐心等待!", "提示", "好的",
                    false);
            return;
        }
        if (!isFileDownloaded(fileInfo)) {
            AppUtils.showConfirmDialog(getActivity(), "翻译结果需先下载到本地才能预览，请先下载!", "提示", "好的，我知道了",
                    false);
            return;
        }

        String fileName = fileInfo.get("fileName").toString();
        // isFileDownloaded has already run this name through resolveLocalFile and returned false
        // for names outside filesDir, so this path lies inside filesDir.
        File localFile = new File(getActivity().getFilesDir(), fileName);
        openFile(localFile);
    }

    // 处理分享按钮点击
    private void shareFile(Map<String, Object> fileInfo) {
        // Uses the same two guards as preview. The file is exposed as a content URI from
        // FileProvider with the authority package name plus ".provider". The send intent is
        // wrapped in a chooser titled 分享到.
        if (!isTranslationDone(fileInfo)) {
            AppUtils.showConfirmDialog(getActivity(), "尚未完成翻译，暂不支持该操作，请您耐心等待!", "提示", "好的",
                    false);
            return;
        }
        if (!isFileDownloaded(fileInfo)) {
            AppUtils.showConfirmDialog(getActivity(), "翻译结果需先下载到本地才能预览,请先下载!", "提示", "好的，我知道了",
                    false);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/*");
        String fileName = fileInfo.get("fileName").toString();
        File file = new File(getActivity().getFilesDir(), fileName);
        Uri fileUri = FileProvider.getUriForFile(getActivity(),
                getActivity().getApplicationContext().getPackageName() + ".provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent = Intent.createChooser(intent, "分享到");
        startActivity(intent);
    }

    // 用外部应用打开本地文件
    public void openFile(File file) {
        // The authority string is the same as in shareFile. The read-permission flag lets the
        // viewing app open the content URI. If no app handles the type, startActivity throws
        // ActivityNotFoundException, which becomes a toast.
        Uri fileUri = FileProvider.getUriForFile(getActivity(),
                getActivity().getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type comes from the file extension, so "report.pdf" gives "pdf" and then
        // "application/pdf".
        String mimeType = getMimeType(file.getName());
        logDebug("file name: " + file.getName() + "mimeType =" + mimeType);
        intent.setDataAndType(fileUri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "没有应用可以打开这个文件", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the positive button leads to the system permission request. Cancel drops the pending
     * download.
     */
    private void showPermissionRationale(Map<String, Object> fileInfo) {
        new AlertDialog.Builder(getActivity())
                .setTitle("权限申请")
                .setMessage("为了给您提供优质的服务，" + getString(R.string.app_name) + "将向您申请存储权限来存取下载并读取预览翻译结果文档，请授权。")
                .setPositiveButton("申请权限", (dialog, which) -> requestStoragePermission(fileInfo, dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Reached only after a denial for which the system will no longer show a rationale.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("需要存储权限")
                .setMessage("您已拒绝存储权限且选择了不再询问，您可以在设置中手动启用权限。")
                .setPositiveButton("前往设置", (dialog, which) -> openAppSettings(dialog, which))
                .setNegativeButton("取消", null)
                .show();
    }

    // 将文件名解析为 filesDir 下的本地文件，不允许跳出该目录
    private File resolveLocalFile(String fileName) throws IOException {
        // Both paths are canonicalised, so ".." segments are resolved before the comparison. The
        // trailing separator stops a sibling directory such as "files2" from passing as inside
        // "files". With filesDir at /d/files, "a.docx" gives /d/files/a.docx and passes, while
        // "../a.docx" gives /d/a.docx and throws.
        File baseDir = getActivity().getFilesDir();
        File file = new File(baseDir, fileName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    private String getMimeType(String filePath) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        // The lookup returns null for an extension it does not know, so openFile may receive a
        // null type.
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    // 检查文件是否已下载到本地
    private boolean isFileDownloaded(Map<String, Object> fileInfo) {
        // A name that resolves outside filesDir counts as not downloaded, so the row's check does
        // not throw.
        String fileName = fileInfo.get("fileName").toString();
        try {
            File localFile = resolveLocalFile(fileName);
            return localFile.exists();
        } catch (IOException e) {
            return false;
        }
    }

    // 状态为 2 表示翻译完成
    private boolean isTranslationDone(Map<String, Object> fileInfo) {
        // The value is parsed from its string form, so both 2 and "2" work. A value whose text is
        // not an integer, such as 2.0, throws NumberFormatException.
        int status = Integer.valueOf(fileInfo.get("status").toString());
        return status == 2;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getPageName() {
        return DocumentListFragment.class.getName();
    }

    @Override
    public void onLoadData() {

        // If the login check fails, this returns early and leaves the layouts as they are.
        if (!checkLoginOrRedirect(true)) {
            return;
        }

        String url = UrlConstants.baseUrl + "v1/fanyi/list?userId=" + getUserId();

        ResultListCallback callback = new ResultListCallback(getContext());
        JsonGetRequest<List<Map<String, Object>>> request = new JsonGetRequest<List<Map<String, Object>>>(getActivity(),
                callback, callback, null,
                url, com.android.volley.Request.Method.GET);
        // The tag links the request to getPageName, so onDestroy can cancel it with cancelAll.
        request.setTag(getPageName());
        RequestManager.getInstance(getActivity()).addRequest(request);
        // The loading layout stays visible while the request is in flight, until
        // ResultListCallback.onSuccess replaces it.
        loadingLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendOperateLog("pv_ps_翻译记录列表");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending list requests tagged with this page's name. Downloads run through OkHttp
        // on their own executors and are not affected.
        RequestManager.getInstance(getActivity()).cancelAll(this.getPageName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_document_list, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        scrollView = rootView.findViewById(R.id.result_scroll);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        emptyLayout = rootView.findViewById(R.id.empty_layout);

        return rootView;
    }

    /**
     * A new adapter is built on every successful load. gridView is looked up here rather than in
     * onCreateView.
     */
    public void showResultList(List<Map<String, Object>> resultList) {
        ResultListAdapter adapter = new ResultListAdapter(getActivity(), resultList);
        gridView = rootView.findViewById(R.id.result_grid_view);
        // Setting a new adapter replaces any earlier list and redraws the grid.
        gridView.setAdapter(adapter);
    }

    /**
     * A list that ListUtils.isNotEmpty rejects shows the empty layout instead of the grid.
     */
    public class ResultListCallback extends ListApiCallback {

        public ResultListCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<Map<String, Object>> resultList) {
            // The adapter is built before the scroll view becomes visible, so the grid is already
            // filled when it appears.
            if (ListUtils.isNotEmpty(resultList)) {
                showResultList(resultList);
                loadingLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Reads each row's map directly. Every row needs the keys source, status, target, fileSize,
     * fileName and createTime, or toString throws. Item ids are positions, so they do not stay
     * stable across reloads.
     */
    public class ResultListAdapter extends BaseAdapter {
        private List<Map<String, Object>> items;
        private LayoutInflater inflater;

        public ResultListAdapter(Context context, List<Map<String, Object>> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("ResourceAsColor")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflation and the findViewById calls happen only for new rows. Recycled rows reuse
            // the holder stored in the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_document_result, parent, false);

                holder = new ViewHolder();
                holder.flagImage = convertView.findViewById(R.id.image);
                holder.fileNameText = convertView.findViewById(R.id.file_name);
                holder.fileSizeText = convertView.findViewById(R.id.file_size);
                holder.downloadStatusText = convertView.findViewById(R.id.document_download_status);
                holder.createTimeText = convertView.findViewById(R.id.create_time);
                holder.targetText = convertView.findViewById(R.id.target);
                holder.sourceText = convertView.findViewById(R.id.source);
                holder.statusText = convertView.findViewById(R.id.status);
                // Captures the inflated colours and typeface once, so each bind can reset the
                // status text before styling it.
                holder.statusColors = holder.statusText.getTextColors();
                holder.statusTypeface = holder.statusText.getTypeface();
                holder.openButton = convertView.findViewById(R.id.text_view);            // "预览"按钮
                holder.downloadButton = convertView.findViewById(R.id.download_button);  // "下载"按钮
                holder.shareButton = convertView.findViewById(R.id.share_button);        // "分享"按钮

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The listeners below capture this map and are replaced on every bind, so a recycled
            // row's buttons act on the record it now shows.
            Map<String, Object> item = items.get(position);

            // 设置预览按钮点击事件
            holder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        openDownloadedFile(item);
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                }
            });

            // 设置下载按钮点击事件
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Download is gated on the storage permission. Without it, the rationale
                    // dialog runs first, and the download resumes from the permission result
                    // callback.
                    // From Android 13 the storage permission is never granted (nor needed for the app's files).
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // 显示权限说明并请求权限
                        showPermissionRationale(item);
                    } else {
                        // 权限已授予，执行下载操作
                        handleDownloadClick(item);

                    }
                }
            });

            // 设置分享按钮点击事件
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareFile(item);
                }
            });

            // 设置其他视图的数据
            holder.sourceText.setText(item.get("source").toString());
            int status = Integer.valueOf(item.get("status").toString());
            // A recycled row may have shown a finished item: its status starts as inflated again.
            holder.statusText.setTextColor(holder.statusColors);
            holder.statusText.setTypeface(holder.statusTypeface, Typeface.NORMAL);
            if (status == 1) {
                holder.statusText.setText("正在翻译");
            } else if (status == 2) {
                holder.statusText.setText("翻译完成");
                holder.statusText.setTextColor(getResources().getColor(R.color.translate_done_green));
                // getTypeface returns the typeface that was just reset, and only the bold style is
                // added to it.
                holder.statusText.setTypeface(holder.statusText.getTypeface(), Typeface.BOLD); // 加粗

            } else if (status == 3) {
                holder.statusText.setText("翻译失败");
            } else {
                holder.statusText.setText("未知状态");
            }

            holder.targetText.setText(item.get("target").toString());

            // Only an exact match on "中文" gets the Chinese flag; any other source string gets the
            // foreign flag.
            if (item.get("source").toString().equals("中文")) {
                holder.flagImage.setBackgroundResource(R.drawable.flag_chinese);
            } else {
                holder.flagImage.setBackgroundResource(R.drawable.flag_foreign);
            }

            holder.fileSizeText.setText(item.get("fileSize").toString());
            holder.fileNameText.setText(item.get("fileName").toString());
            holder.createTimeText.setText(item.get("createTime").toString());

            // 检查文件是否已下载，并更新UI
            boolean isDownloaded = isFileDownloaded(item);
            // The file system is checked on every bind. After a download, notifyDataSetChanged
            // runs getView again, and this check switches the row to 已下载.
            if (isDownloaded) {
                holder.downloadStatusText.setText("已下载");
            } else {
                holder.downloadStatusText.setText("未下载");
            }

            return convertView;
        }

        /**
         * One holder exists for each inflated row view, stored as that view's tag.
         */
        public class ViewHolder {
            ImageView flagImage;
            TextView fileNameText;
            TextView fileSizeText;
            TextView downloadStatusText;
            TextView createTimeText;
            TextView targetText;
            TextView sourceText;
            TextView statusText;
            ColorStateList statusColors;  // statusText's colours and typeface as inflated
            Typeface statusTypeface;
            Button openButton;          // "预览"按钮
            Button downloadButton;      // "下载"按钮
            Button shareButton;         // "分享"按钮
        }
    }

}
