/*
 * Lets the user pick a Word document and copies it into the app cache. It then posts the document,
 * with order details, as a multipart form to create an order, and opens a payment screen when that
 * succeeds. The host activity supplies the layout, the order type and the hint text. onCreateView
 * must run first: it inflates rootView and wires the views, listeners and picker launcher that
 * every later handler uses. Picking a file sets fileUri, which submit requires and the remove
 * button clears; the OkHttp result comes back on a background thread and is moved to the UI
 * thread.
 */
package com.calnelio.xai.commonorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.calnelio.xai.R;
import com.calnelio.xai.webview.WebActivity;

import app.ui.BaseFragment;
import app.ui.ProgressDialogFragment;

import app.util.AppUtils;
import app.util.UrlConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Screen for uploading a Word document to create an order. The layout, order type and hint text
 * come from getActivity(), which must be an AigcBaseActivity or the casts below throw ClassCastException.
 */
public class  CreateCommonOrderFragment extends BaseFragment {

    /**
     * Two endpoints for creating an order: uploadFile posts to this one when WeChat pay is enabled
     * and to createUrl otherwise; both already end in "?" and no query is appended.
     */
    private static final String createOrderUrl = UrlConstants.baseUrl + "v1/common/order/createOrder?";
    private static final String createUrl = UrlConstants.baseUrl + "v1/common/order/create?";

    View rootView;

    TextView fileNameView;
    TextView uploadHintView;
    TextView uploadIcon;
    TextView hintView;
    TextView removeButton;

    LinearLayout uploadArea;
    /**
     * Cache path of the last picked document, shown in fileNameView; uploadFile makes its own copy
     * from fileUri rather than reading this path.
     */
    String filePath;
    Button submitButton;
    private ActivityResultLauncher<Intent> filePickerLauncher;
    RadioGroup radioGroup;
    Button recordsButton;

    /**
     * Document chosen in the picker; null means nothing is chosen, and submit then shows a prompt
     * instead of uploading.
     */
    private Uri fileUri;

    private int getLayoutResId() {
        return ((AigcBaseActivity)getActivity()).getLayoutId();
    }

    private String getOrderType() {
        return ((AigcBaseActivity)getActivity()).getCreateOrderType();
    }

    /**
     * Copies the content at uri into the cache directory under its display name and returns the
     * copy's absolute path, or null on IOException. A later copy with the same name overwrites the
     * earlier one.
     */
    private String copyToCache(Uri uri) {
        try {
            String fileName = getFileName(uri);
            File cacheDir = getActivity().getCacheDir();
            // new File(fileName).getName() keeps only the last name part, so "x/report.docx"
            // becomes "report.docx".
            File outputFile = new File(cacheDir, new File(fileName).getName());
            File parentDir = outputFile.getCanonicalFile().getParentFile();
            // Rejects any name that still resolves outside the cache directory: for example "..",
            // whose canonical parent is the cache's parent.
            if (parentDir == null || !parentDir.equals(cacheDir.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + fileName);
            }
            try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                 FileOutputStream outputStream = new FileOutputStream(outputFile)) {

                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            }

            return outputFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getBannerText () {
        return ((AigcBaseActivity)getActivity()).getHintText();
    }

    /**
     * A PPT order is recognised by the class of the host activity; only then is an education
     * choice read from the radio group.
     */
    private boolean isPptOrder() {
        return getActivity() instanceof CreatePPTOrderActivity;
    }

    @SuppressLint("Range")
    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            // 如果URI是content://类型
            try (Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            }
        }

        if (result == null) {
            // 如果URI不是content://类型,或者获取文件名失败,则使用路径中的文件名
            result = uri.getLastPathSegment();
        }

        return result;
    }

    private void onUploadAreaClick(View v) {
        pickFile();
    }

    /**
     * Checks, in this order, that the user is logged in, that a file is chosen and, for PPT
     * orders, that a radio is checked; each failed check stops before any upload.
     */
    private void onSubmitClick(View v) {
        if (!checkLoginOrRedirect(false)) {
            return;
        }
        if (null == fileUri) {
            AppUtils.showConfirmDialog(getActivity(), "请您选择要上传的论文文档，否则我们无法为您提供该服务", "提示", "好的", false);
            return;
        }

        if (isPptOrder()) {
            // With nothing checked the id is -1 (View.NO_ID), and findViewById then returns null,
            // which leads to the education prompt.
            int id = radioGroup.getCheckedRadioButtonId();
            RadioButton radioButton = rootView.findViewById(id);
            if (radioButton == null) {
                AppUtils.showConfirmDialog(getActivity(), "订单提交失败，请您选择学历!", "提示", "好的", false);
                return;
            }
        }

        // IOExceptions, including a failed cache copy, end in a toast; NameNotFoundException from
        // the version lookup is rethrown unchecked.
        try {
            // 上传文件到服务器
            uploadFile(fileUri);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Upload failed", Toast.LENGTH_SHORT).show();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Only an OK result that carries data changes state; a cancelled picker keeps any earlier
     * selection. On a pick, the upload hint gives way to the check icon, the cache path is shown
     * and the remove button appears.
     */
    private void onFilePicked(ActivityResult result) {
        // 文件选择结果回调
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            // 处理选择的文件路径
            fileUri = result.getData().getData();
            uploadHintView.setVisibility(View.GONE);
            uploadIcon.setBackgroundResource(R.drawable.check_icon);
            filePath = copyToCache(fileUri);

            fileNameView.setText("已选择文档："+filePath);
            hintView.setText("");
            removeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens this app's page in system settings, where permissions can be granted by hand; the
     * signature fits DialogInterface.OnClickListener so it can serve as a dialog button.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        // 打开应用程序设置页面
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void pickFile() {
        // 调用系统文件选择器打开文件
        launchFilePicker();
    }

    //启动文件选择器
    private void launchFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");  // 支持所有类型的文件格式
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});  // 支持的文件类型
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        filePickerLauncher.launch(intent);  // 使用新的 `ActivityResultLauncher` 来启动文件选择器
    }

    private void showStoragePermissionDialog() {
        // 显示一个对话框提示用户前往设置手动启用权限
        new AlertDialog.Builder(getActivity())
                .setTitle("需要存储权限")
                .setMessage("您已拒绝存储权限且选择了不再询问，您可以在设置中手动启用权限。")
                .setPositiveButton("前往设置", this::openAppSettings)
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Disabling changes only the enabled flag and the text. Enabling also restores the main color
     * and sets a fixed label, which replaces the per-type label that setSubmitText set.
     */
    public void setSubmitEnabled(Button button, boolean enable) {
        // Enable the button to allow retrying
        if (enable) {
            button.setEnabled(true);
            button.setBackgroundColor(getResources().getColor(R.color.appMainColor)); // Restore the original color
            button.setText("开始转换");  // Restore the original text
        } else {
            // Disable the button again to prevent retry or navigation
            button.setEnabled(false);
            button.setText("请稍等，转换中...");
        }
    }

    /**
     * Disables submit first, so repeated taps do nothing while the copy, the checks and the
     * request run. The early exits and the error callbacks enable it again, and a successful
     * payment navigation finishes the activity.
     */
    private void uploadFile(Uri fileUri) throws IOException, PackageManager.NameNotFoundException {
        setSubmitEnabled(submitButton, false);
        String tempFilePath = copyToCache(fileUri);
        if (tempFilePath == null) {
            setSubmitEnabled(submitButton, true);
            throw new IOException("Could not copy the picked document: " + fileUri);
        }
        File file = new File(tempFilePath);
        // The limit is 10 × 1024 × 1024 = 10,485,760 bytes; a file of exactly that size is
        // accepted.
        if(file.length() > 10 * 1024 * 1024){
            // 文件大小超过10M
            AppUtils.showConfirmDialog(getActivity(), "文件大小超过10M要求，请重新选择!",
                    "提示", "好的", false);
            setSubmitEnabled(submitButton, true);
            return;
        }

        // The MIME type is chosen by extension. Any name not ending in .doc or .docx leaves it
        // null, and the file part then goes without a type.
        String fileName = file.getName();
        String mediaType = null;
        if (fileName.endsWith(".doc")) {
            mediaType = "application/msword";  // Correct MIME type for .doc
        } else if (fileName.endsWith(".docx")) {
            mediaType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";  // Correct MIME type for .docx
        }

        // The app's own version name is sent with the order; a lookup failure propagates to
        // onSubmitClick.
        String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

        // Stays null for non-PPT orders and is then sent as an empty string.
        String education = null;
        if (isPptOrder()) {
            int id = radioGroup.getCheckedRadioButtonId();
            RadioButton radioButton = rootView.findViewById(id);
            if (radioButton != null) {
                education = radioButton.getText().toString();
            }
        }

        OkHttpClient httpClient = new OkHttpClient();
        RequestBody fileBody = RequestBody.create(file, mediaType == null ? null : MediaType.parse(mediaType));
        // The form carries the order type from the host activity, fixed app name "xai", the
        // version, the user id, the education and the document as part "file1" under its cache
        // file name.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("orderType", getOrderType())
                .addFormDataPart("appName", "xai")
                .addFormDataPart("versionName", versionName)
                .addFormDataPart("userId", getUserId())
                .addFormDataPart("education", education == null ? "" : education)
                .addFormDataPart("file1", file.getName(), fileBody)
                .build();

        String url = AppUtils.isWechatPayEnabled(getContext()) ? createOrderUrl : createUrl;

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // Shown before the request is queued; each callback path dismisses it only while it is
        // still added.
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance("正在提交文档，请稍等...");
        progressDialog.show(getParentFragmentManager(), "progressDialog");

        // OkHttp runs these callbacks on a background thread, so all dialog and navigation work
        // goes through runOnUiThread on the current activity.
        httpClient.newCall(request).enqueue(new Callback() {

            // Dismisses the progress dialog, shows the [CODE 1002] service error and enables
            // submit again so the user can retry.
            private void handleFailure(ProgressDialogFragment progressDialog) {
                if (progressDialog != null && progressDialog.isAdded()) {
                    progressDialog.dismiss();
                }
                AppUtils.showConfirmDialog(getActivity(), "[CODE 1002]服务异常，请稍后重试！",
                        "提交失败", "好的", false);
                setSubmitEnabled(submitButton, true);
            }

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                @Nullable Activity activity = getActivity();
                // If getActivity() gives null, the failure is not shown and submit stays disabled.
                if( activity != null ) {
                    activity.runOnUiThread(()->{  handleFailure(progressDialog);  });
                }
            }

            private void showErrorMessage(String msg) {
                AppUtils.showConfirmDialog(getActivity(), msg, "提交失败", "好的", true);
                setSubmitEnabled(submitButton, true);
            }

            private void showServiceError() {
                AppUtils.showConfirmDialog(getActivity(), "[CODE 1002]服务异常，请稍后重试！",
                        "提交失败", "好的", false);
                setSubmitEnabled(submitButton, true);
            }

            // With WeChat pay, only orderId is passed to CommonOrderPayActivity; otherwise payUrl
            // opens in WebActivity as a pay page. Both paths finish the host activity, so Back
            // does not return to the filled-in form.
            private void navigateToPay(String orderId, String payUrl) {
                if (AppUtils.isWechatPayEnabled(getContext())) {
                    Intent intent = new Intent(getActivity(), CommonOrderPayActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    intent.putExtra(UrlConstants.contentUrlKey, payUrl);
                    intent.putExtra(UrlConstants.logInfoKey, "pv_ps_订单支付页(wv)");
                    intent.putExtra("title", "订单支付页");
                    intent.putExtra(WebActivity.pageTypeKey, WebActivity.payPageType);
                    startActivity(intent);
                }

                getActivity().finish();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Reads the whole body as a string.
                String jsonString = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // Status 1 means success: "data" must then be an object with payUrl and
                    // orderId. Any other status expects "data" to be a message string. A missing
                    // field or a body that is not JSON throws JSONException and takes the
                    // service-error path.
                    int code = jsonObject.getInt("status");
                    if( progressDialog != null && progressDialog.isAdded() ){
                        progressDialog.dismiss();
                    }
                    @Nullable Activity activity = getActivity();

                    if (code == 1) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String payUrl = dataObject.getString("payUrl");
                        String orderId = dataObject.getString("orderId");

                        if( activity != null ) {
                            activity.runOnUiThread(()->{  navigateToPay(orderId, payUrl);  });
                        }
                    } else {
                        String msg = jsonObject.getString("data");
                        if( activity != null ) {
                            activity.runOnUiThread(()->{  showErrorMessage(msg);  });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if( progressDialog != null && progressDialog.isAdded() ){
                        progressDialog.dismiss();
                    }
                    @Nullable Activity activity = getActivity();
                    if( activity != null ) {
                        activity.runOnUiThread(() -> {
                            showServiceError();
                        });
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Maps order types "1" to "4" to page-view log names; any other number keeps the error name. A
     * non-numeric type throws NumberFormatException from Integer.valueOf.
     */
    public String getStatName(String orderType){
        String statName = "pv_ps_新建常规订单(出错)";
        switch (Integer.valueOf(orderType)) {
            case 1:
                statName = "pv_ps_新建AIGC检测";
                break;
            case 2:
                statName = "pv_ps_新建论文纠错";
                break;
            case 3:
                statName = "pv_ps_新建PPT制作";
                break;
            case 4:
                statName = "pv_ps_新建格式排版";
                break;
            default:
                break;
        }
        return statName;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a page view each time the fragment resumes, named after the host's order type.
        sendOperateLog(getStatName(getOrderType()));
    }

    /**
     * Request code 100 is the storage request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 当用户响应权限请求时，这个方法将被调用
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is handled. If the first result is granted, the picker opens. If
        // denied and shouldShowRequestPermissionRationale is false, the user has chosen not to be
        // asked again, so the settings dialog is shown; otherwise a toast appears.
        if (requestCode == 100) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // 权限已被授予，执行相应的操作
                pickFile();
            } else {
                // 权限被拒绝
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 用户选择了“不再询问”，提示用户手动启用权限
                    showStoragePermissionDialog();
                } else {
                    // 仍然可以请求权限，用户拒绝但未选择“不再询问”，显示常规的拒绝消息
                    Toast.makeText(getActivity(), "存储权限被拒绝，无法执行操作", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return CreateCommonOrderFragment.class.getName();
    }

    /**
     * Requires rootView to be inflated. It is called from onCreateView, before the fragment
     * starts, which is when registerForActivityResult must be called.
     */
    public void initViews() {
        fileNameView = rootView.findViewById(R.id.fileNameView);
        uploadHintView = rootView.findViewById(R.id.uploadHintView);
        submitButton = rootView.findViewById(R.id.submitButton);

        uploadArea = rootView.findViewById(R.id.uploadArea);
        uploadIcon = rootView.findViewById(R.id.uploadIcon);
        // A null hint keeps the layout's own text; the three host activities shown all return
        // null.
        if (getBannerText() != null) {
            uploadHintView.setText(getBannerText());
        }

        // 处理上传区域的点击
        uploadArea.setOnClickListener(this::onUploadAreaClick);

        setSubmitText(getOrderType());
        submitButton.setOnClickListener(v -> this.onSubmitClick(v));

        // 初始化文件选择器
        filePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onFilePicked
        );
    }

    /**
     * Uses the same "1" to "4" order type numbering as getStatName; other numbers leave the
     * layout's button text.
     */
    public void setSubmitText(String orderType) {
        switch (Integer.valueOf(orderType)) {
            case 1:
                submitButton.setText("立即检测");
                break;
            case 2:
                submitButton.setText("开始纠错");
                break;
            case 3:
                submitButton.setText("立即制作");
                break;
            case 4:
                submitButton.setText("上传文档");
                break;
            default:
                break;
        }
    }

    /**
     * Must run before a file is picked, because onFilePicked uses hintView and removeButton.
     * Clearing fileUri returns the screen to the no-selection state, so submit prompts again.
     */
    public void initRemoveButton() {
        hintView = rootView.findViewById(R.id.hintView);
        removeButton = rootView.findViewById(R.id.removeButton);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileUri = null;
                uploadHintView.setVisibility(View.VISIBLE);
                uploadIcon.setBackgroundResource(R.drawable.upload_icon);
                fileNameView.setText("");
                fileNameView.setVisibility(View.VISIBLE);
                hintView.setText("");
                removeButton.setVisibility(View.GONE);
            }
        });
    }

    private void openOrderRecords() {
        Intent intent = new Intent(getContext(), OrderRecordsActivity.class);
        // The records screen is always opened with order type "5", whatever this screen's own
        // order type is.
        intent.putExtra("orderType", "5");
        startActivity(intent);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout comes from the host activity, so the PPT host supplies its own layout and the
        // other hosts share the common one.
        rootView = inflater.inflate(getLayoutResId(), container, false);

        radioGroup = rootView.findViewById(R.id.radioGroup);
        initRemoveButton();

        initViews();

        recordsButton = rootView.findViewById(R.id.recordsButton);
        recordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOrderRecords();
            }
        });

        return rootView;
    }

}
