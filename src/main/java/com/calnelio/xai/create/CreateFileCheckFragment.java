/*
 * Collects a title, an author and a Word document, validates them on submit and sends them as one
 * multipart POST through OkHttp. The picker launcher registered in onCreate feeds onFilePicked,
 * which stores the Uri and display name that onSubmitClick and upload later read. While a request
 * is out, the submit button is disabled and a progress dialog is shown. The OkHttp callback moves
 * back to the UI thread, where a failure re-enables the button and a success opens
 * CheckSuccessActivity with the reply's tips and finishes the host activity.
 */
package com.calnelio.xai.create;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.calnelio.xai.R;
import com.calnelio.xai.base.CheckSuccessActivity;

import java.io.IOException;

import app.ui.BaseFragment;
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
 * 文档查重 (second tab of CreateCheckMainActivity): title, author and a Word document are uploaded;
 * on success the tips of the reply go to CheckSuccessActivity and the host finishes, like the text
 * check.
 */
public class CreateFileCheckFragment extends BaseFragment {

    private static final String createUrl = UrlConstants.baseUrl + "v5/one/checkOrder/createByFile";
    private static final String docType = "application/msword";
    /**
     * Both MIME types are offered to the picker, and one of them is sent with the upload, chosen
     * by the file's extension.
     */
    private static final String docxType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";

    /** Indexes line up with textViews (title, author). */
    String[] hintMessages = { "请输入您的论文题目!", "请输入作者的名字!" };
    /**
     * Filled in initViews as {title, author}, so index i of this array and of hintMessages refer
     * to the same field.
     */
    TextView[] textViews;

    View rootView;
    TextView titleView;
    TextView authorView;
    TextView fileNameView;
    TextView tipView;
    Button submitButton;

    /**
     * Set only by onFilePicked; it stays null until a document is picked, which onSubmitClick
     * reports as a tip.
     */
    private Uri fileUri;
    private String fileName;
    private ActivityResultLauncher<String[]> filePicker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once, before the fragment is started.
        filePicker = registerForActivityResult(new ActivityResultContracts.OpenDocument(), this::onFilePicked);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.f_create_file_check, container, false);
        initViews();
        return rootView;
    }

    @Override
    public String getPageName() {
        return CreateFileCheckFragment.class.getName();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.sendOperateLog("pv_ps_新建文档查重");
    }

    public void initViews() {
        titleView = rootView.findViewById(R.id.create_file_check_title);
        authorView = rootView.findViewById(R.id.create_file_check_author);
        fileNameView = rootView.findViewById(R.id.create_file_check_file_name);
        tipView = rootView.findViewById(R.id.create_file_check_tip);
        submitButton = rootView.findViewById(R.id.create_file_check_submit);
        textViews = new TextView[] { titleView, authorView };

        // OpenDocument takes an array of MIME types, so the system picker is asked for the two
        // Word types.
        rootView.findViewById(R.id.create_file_check_pick).setOnClickListener(v -> filePicker.launch(new String[] { docType, docxType }));
        submitButton.setOnClickListener(v -> onSubmitClick());
        // Starts enabled so the button's text and colour match the state that upload later
        // changes.
        setSubmitEnabled(true);
    }

    /** A cancelled pick (null) keeps the earlier choice. */
    private void onFilePicked(Uri uri) {
        if (uri == null) {
            return;
        }
        fileUri = uri;
        fileName = getFileName(uri);
        fileNameView.setText("已选择文档：" + fileName);
        // A new pick clears any earlier tip, such as the missing-document message.
        tipView.setVisibility(View.GONE);
    }

    private void showTip(String tip) {
        tipView.setText(tip);
        tipView.setVisibility(View.VISIBLE);
    }

    /** Checks in order: login, title and author, a chosen Word file, its size. */
    private void onSubmitClick() {
        if (!checkLoginOrRedirect(false)) {
            return;
        }
        // The first blank field wins: with both fields empty, only the title hint is shown.
        for (int i = 0; i < textViews.length; i++) {
            if (StringUtils.isBlank(textViews[i].getText())) {
                showTip(hintMessages[i]);
                return;
            }
        }
        if (fileUri == null) {
            showTip("请选择要查重的论文文档(.doc/.docx)!");
            return;
        }
        // A null name (the provider gave none and the Uri has no last segment) becomes "" and
        // fails the extension test. Lowercasing lets "Paper.DOCX" pass.
        String lowerName = fileName == null ? "" : fileName.toLowerCase();
        if (!lowerName.endsWith(".doc") && !lowerName.endsWith(".docx")) {
            showTip("仅支持 .doc / .docx 格式的文档，请重新选择!");
            return;
        }
        byte[] content;
        try {
            // The whole document is read into memory before its size is checked.
            content = AppUtils.readBytes(requireActivity(), fileUri);
        } catch (IOException e) {
            showTip("读取文档失败，请重新选择!");
            return;
        }
        // The limit is 10 * 1024 * 1024 = 10485760 bytes; a file of exactly that size is still
        // accepted.
        if (content.length > 10 * 1024 * 1024) {
            AppUtils.showConfirmDialog(getActivity(), "文件大小超过10M要求，请重新选择!", "提示", "好的", false);
            return;
        }
        tipView.setVisibility(View.GONE);
        // The extension picks the part's MIME type: "paper.docx" is sent with the OOXML type and
        // "paper.doc" with application/msword.
        upload(content, lowerName.endsWith(".docx") ? docxType : docType);
    }

    private void upload(byte[] content, String mediaType) {
        // The form holds the user id, the title, the author, the app name, the app's version name
        // and the file under the part name file1 with the picked file name.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", getUserId())
                .addFormDataPart("title", titleView.getText().toString())
                .addFormDataPart("author", authorView.getText().toString())
                .addFormDataPart("appName", "xai")
                .addFormDataPart("versionName", AppUtils.getVersionName(requireActivity()))
                .addFormDataPart("file1", fileName, RequestBody.create(content, MediaType.parse(mediaType)))
                .build();
        Request request = new Request.Builder().url(createUrl).post(requestBody).build();

        // The button is disabled before enqueueing so a second tap cannot send the same document
        // again; only showFailure enables it again.
        setSubmitEnabled(false);
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance("正在提交文档，请稍等...");
        progressDialog.show(getParentFragmentManager(), "progressDialog");

        // OkHttp answers off the main thread; the screen is updated on the UI thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUi(() -> showFailure(progressDialog, "[CODE 1002]服务异常，请稍后重试！"));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A missing body is read as "", which the JSONObject constructor rejects, so it
                // ends in the generic failure message.
                String body = response.body() != null ? response.body().string() : "";
                try {
                    JSONObject json = new JSONObject(body);
                    // optInt reads both 1 and "1" as 1; a missing status gives 0 and counts as
                    // failure.
                    if (json.optInt("status") == 1) {
                        JSONObject data = json.optJSONObject("data");
                        // When data is an object, its tips string is sent, or the object's JSON
                        // text if it has no tips; when data is a plain value, that value's text is
                        // used.
                        String tips = data != null ? data.optString("tips", data.toString()) : json.optString("data");
                        runOnUi(() -> onCreated(progressDialog, tips));
                    } else {
                        String msg = json.optString("data", "提交失败，请稍后重试");
                        runOnUi(() -> showFailure(progressDialog, msg));
                    }
                } catch (JSONException e) {
                    runOnUi(() -> showFailure(progressDialog, "[CODE 1002]服务异常，请稍后重试！"));
                }
            }
        });
    }

    /** Nothing is shown when the fragment has left its activity meanwhile. */
    private void runOnUi(Runnable action) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Only a dialog that is still added is dismissed; allowing state loss lets this run after the
     * host has saved its state.
     */
    private static void dismiss(ProgressDialogFragment progressDialog) {
        if (progressDialog != null && progressDialog.isAdded()) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private void showFailure(ProgressDialogFragment progressDialog, String msg) {
        // The dialog is dismissed before the isAdded check so it closes even when the fragment
        // itself has left.
        dismiss(progressDialog);
        if (!isAdded()) {
            return;
        }
        AppUtils.showConfirmDialog(getActivity(), msg, "提交失败", "好的", false);
        setSubmitEnabled(true);
    }

    private void onCreated(ProgressDialogFragment progressDialog, String tips) {
        dismiss(progressDialog);
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(getActivity(), CheckSuccessActivity.class);
        intent.putExtra("tips", tips);
        startActivity(intent);
        // Finishing the host removes the filled form from the back stack, so leaving
        // CheckSuccessActivity does not return to it.
        requireActivity().finish();
    }

    /** true enables the button with the main colour; false disables it and turns it gray. */
    public void setSubmitEnabled(boolean isEnable) {
        submitButton.setEnabled(isEnable);
        submitButton.setBackgroundColor(getResources().getColor(isEnable ? R.color.MainColor : R.color.gray));
        submitButton.setText(isEnable ? "提交查重" : "正在提交，请稍等...");
    }

    /** The provider's display name, else the last path segment. */
    private String getFileName(Uri uri) {
        // Only content Uris are queried for OpenableColumns.DISPLAY_NAME, and try-with-resources
        // closes the cursor. A missing column (index -1), an empty cursor or any other scheme
        // falls back to the last path segment.
        String result = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = requireActivity().getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            }
        }
        return result != null ? result : uri.getLastPathSegment();
    }
}
