/*
 * Lets the user pick one screenshot, previews it, and uploads it as a multipart POST through
 * OkHttp after checking that one was picked, that it can be read and that it is at most 10M. The
 * launcher result goes to onImagePicked, which stores the Uri that submit reads. While the upload
 * runs, the button is disabled and the progress dialog is kept in a field. The OkHttp callback
 * returns to the UI thread, where a failure re-enables the button and a success opens
 * GoodReviewRecordsActivity and finishes this screen.
 */
package com.calnelio.xai.create;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.calnelio.xai.R;
import com.calnelio.xai.goodreview.GoodReviewRecordsActivity;
import com.calnelio.xai.webview.WebActivity;

import java.io.IOException;

import app.ui.BaseActivity;
import app.ui.ProgressDialogFragment;
import app.util.AppUtils;
import app.util.UrlConstants;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 好评截图：the user picks a screenshot of a store review, sees it, and uploads it for review.
 * The UrlConstants.logInfoKey extra tells which entry opened the screen and is logged on resume.
 */
public class CreateGoodReviewsActivity extends BaseActivity {

    private static final String createUrl = UrlConstants.baseUrl + "v1/goodreviews/create";
    private static final String defaultDemoUrl = "https://www.service.example/xai/demo/goodReviewDemo.html";
    /** 截图大小上限 10M */
    private static final int maxImageSize = 10 * 1024 * 1024;

    private ImageView imageView;
    private TextView imageHintView;
    private Button submitButton;
    private Uri imageUri;
    /**
     * The dialog of the latest submit, closed by dismissProgress when the reply or the failure is
     * handled.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Registered in a field initializer, that is during construction, which comes before the
     * activity is started as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> imagePicker =
            registerForActivityResult(new ActivityResultContracts.GetContent(), this::onImagePicked);

    @Override
    public String getAppId() {
        return CreateGoodReviewsActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_good_reviews);
        setTitle("好评截图");

        imageView = findViewById(R.id.good_reviews_image);
        imageHintView = findViewById(R.id.good_reviews_image_hint);
        submitButton = findViewById(R.id.good_reviews_submit_button);

        imageView.setOnClickListener(v -> imagePicker.launch("image/*"));
        submitButton.setOnClickListener(v -> submit());
        findViewById(R.id.good_reviews_demo_button).setOnClickListener(v -> openDemo());
        findViewById(R.id.good_reviews_records_button).setOnClickListener(v ->
                startActivity(new Intent(getContext(), GoodReviewRecordsActivity.class)));
    }

    @Override
    public void onResume() {
        super.onResume();
        String logInfo = getIntent().getStringExtra(UrlConstants.logInfoKey);
        // Logs the opener's label when one was passed, else the default page name; this runs on
        // every resume, not only the first.
        AppUtils.postLog(StringUtils.isNotEmpty(logInfo) ? logInfo : "pv_ps_好评截图", getContext(), getAppId());
    }

    /** A cancelled pick (null) keeps the earlier choice. */
    private void onImagePicked(Uri uri) {
        if (uri == null) {
            return;
        }
        imageUri = uri;
        // The chosen image is shown at once as the preview, and the hint changes to say another
        // tap replaces it.
        imageView.setImageURI(uri);
        imageHintView.setText("已选择截图，点击图片可重新选择");
    }

    private void openDemo() {
        Intent intent = new Intent(getContext(), WebActivity.class);
        // The address is read with getStringPrefOrDefault under the key conf_xai_goodviewDemoUrl,
        // with defaultDemoUrl as the fallback argument.
        intent.putExtra(UrlConstants.contentUrlKey, getStringPrefOrDefault("conf_xai_goodviewDemoUrl", defaultDemoUrl));
        intent.putExtra(UrlConstants.logInfoKey, "pv_ps_好评截图示例(wv)");
        intent.putExtra("title", "好评截图示例");
        startActivity(intent);
    }

    private void setSubmitEnabled(boolean enable) {
        submitButton.setEnabled(enable);
        submitButton.setText(enable ? "提交截图" : "正在提交，请稍等...");
    }

    private void submit() {
        if (imageUri == null) {
            AppUtils.showConfirmDialog(getContext(), "请先选择好评截图", "提示", "好的", false);
            return;
        }
        byte[] image;
        try {
            // The whole image is read into memory before its size is compared with maxImageSize
            // (10485760 bytes).
            image = AppUtils.readBytes(this, imageUri);
        } catch (IOException e) {
            AppUtils.showConfirmDialog(getContext(), "读取截图失败，请重新选择", "提示", "好的", false);
            return;
        }
        if (image.length > maxImageSize) {
            AppUtils.showConfirmDialog(getContext(), "图片大小超过10M要求，请重新选择!", "提示", "好的", false);
            return;
        }
        String mimeType = getContentResolver().getType(imageUri);
        if (mimeType == null || !mimeType.startsWith("image/")) {
            mimeType = "image/jpeg";
        }
        // Only the extension follows the type: image/png gives goodreview.png, while image/jpeg,
        // image/webp or any other type gives goodreview.jpg.
        String fileName = "goodreview." + (mimeType.endsWith("png") ? "png" : "jpg");

        // The form carries the logged-in user id, the app name, the version name and the image as
        // part file1.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", getLoginUserId())
                .addFormDataPart("appName", "xai")
                .addFormDataPart("versionName", AppUtils.getVersionName(this))
                .addFormDataPart("file1", fileName, RequestBody.create(image, MediaType.parse(mimeType)))
                .build();
        Request request = new Request.Builder().url(createUrl).post(requestBody).build();

        // The button stays disabled until showFailure runs; on success the screen finishes
        // instead.
        setSubmitEnabled(false);
        progressDialog = ProgressDialogFragment.newInstance("正在提交截图，请稍等...");
        progressDialog.show(getSupportFragmentManager(), "progressDialog");

        // OkHttp answers off the main thread; the screen is updated on the UI thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> showFailure("[CODE 1002]服务异常，请稍后重试！"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // An absent body becomes "", which JSONObject rejects, leading to the generic
                // service error.
                String body = response.body() != null ? response.body().string() : "";
                try {
                    JSONObject json = new JSONObject(body);
                    // optInt accepts a status of 1 or "1"; anything else, including no status,
                    // shows data or the default message.
                    if (json.optInt("status") == 1) {
                        runOnUiThread(() -> onSubmitted());
                    } else {
                        String msg = json.optString("data", "提交失败，请稍后重试");
                        runOnUiThread(() -> showFailure(msg));
                    }
                } catch (JSONException e) {
                    runOnUiThread(() -> showFailure("[CODE 1002]服务异常，请稍后重试！"));
                }
            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private void showFailure(String msg) {
        // A screen that is already finishing is left as it is: neither the dialog nor the button
        // is touched.
        if (isFinishing()) {
            return;
        }
        dismissProgress();
        setSubmitEnabled(true);
        AppUtils.showConfirmDialog(getContext(), msg, "提交失败", "好的", false);
    }

    private void onSubmitted() {
        if (isFinishing()) {
            return;
        }
        dismissProgress();
        // The toast is shown before finish, and being a toast it stays visible over the records
        // screen opened next.
        Toast.makeText(getContext(), "提交成功，审核通过后福利将发放到您的账户", Toast.LENGTH_LONG).show();
        startActivity(new Intent(getContext(), GoodReviewRecordsActivity.class));
        finish();
    }
}
