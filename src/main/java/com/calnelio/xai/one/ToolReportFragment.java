/*
 * Lists the signed-in user's report orders, gives each report actions that depend on its status,
 * and downloads, opens and shares report zip files. On each resume, loadReportList sends a GET
 * through RequestManager. ReportListCallback ends the loading state, then either fills a
 * ReportListAdapter or shows the empty layout. The adapter wires each row's buttons by status
 * code; completed rows open two option dialogs whose grids lead to previews, unlock screens,
 * downloads or new orders. Downloads run on a one-thread executor with OkHttp, write into
 * getFilesDir under the same id-plus-title zip name that open and share look for, and post results
 * back to rootView.
 */
package com.calnelio.xai.one;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.calnelio.xai.R;
import com.calnelio.xai.base.ReportStatusTipsActivity;
import com.calnelio.xai.commonorder.CreateAIGCOrderActivity;
import com.calnelio.xai.create.CreateAIGCReduceActivity;
import com.calnelio.xai.create.CreateReduceActivity;
import com.calnelio.xai.pay.ReportSpeedActivity;
import com.calnelio.xai.promotion.UnlockReportActActivity;
import com.calnelio.xai.promotion.UnlockReportActActivityWXPay;
import com.calnelio.xai.reduce.CreateMachineReduceActivity;
import com.calnelio.xai.webview.PDFWebViewActivity;
import com.calnelio.xai.webview.WebActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.ui.ProgressDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

import app.util.AppUtils;
import app.util.UrlConstants;
import app.util.HttpUtils;
import app.util.RequestManager;
import app.ui.BaseFragment;
import app.collection.ListUtils;
import app.request.JsonGetRequest;

public class ToolReportFragment extends BaseFragment {
    /**
     * These view fields are set by initViews from rootView; ReportListCallback and the download
     * handlers read them later, so they stay null until onCreateView has run.
     */
    LinearLayout emptyLayout;
    LinearLayout moreEntryLayout;
    LinearLayout fromMoreHintLayout;
    LinearLayout listLayout;
    View rootView;
    LottieAnimationView loadingView;
    LinearLayout loadingContainer;

    /**
     * Decides access for the download, view-full and forward actions of the report grid. With the
     * switch on, a report is unlocked only when its isUnlockReport value prints as "1"; a missing
     * key or any other value, such as 0 or "true", locks it.
     */
    private boolean isReportUnlocked(Map<String, Object> report) {
        // Every report is accessible while the unlock switch is off
        if (!getStringPref("unlockReportSwitch").equals("1")) {
            return true;
        } else {
            Object reportObj = report.get("isUnlockReport");
            if (reportObj != null) {
                String reportStr = reportObj.toString();
                if (reportStr.equals("1")) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * True only when the host is ToolReportActivity and its getFrom() is "fromMore", the value the
     * more-entry click puts in the "from" extra; any other host yields false. The result picks the
     * page size in loadReportList and decides whether a loaded list swaps the more entry for the
     * hint.
     */
    public boolean isFromMore() {
        FragmentActivity act = getActivity();
        if (act instanceof ToolReportActivity) {
            ToolReportActivity toolAct = (ToolReportActivity) act;
            String from = toolAct.getFrom();
            if (from.equals("fromMore")) {
                logDebug("isFromMore  是的 ");
                return true;
            }

        }
        logDebug("isFromMore  不是的 ");
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so statuses refresh when the user returns from unlock, order or
        // download screens; only page 1 is requested here, and each call gets a new callback.
        loadReportList(1, new ReportListCallback());
        sendOperateLog("pv_ps_报告tab(报告列表)");

    }

    @Override
    public String getPageName() {
        return ToolReportFragment.class.getName();
    }

    /**
     * Opens a downloaded zip through the FileProvider authority built from the package name plus
     * ".provider", since the file sits in private storage and another app can't read its path
     * directly.
     */
    public void openZipFile(File file) {
        if (!file.exists()) {
            final String title = "温馨提示";
            final String content = "请先下载查重报告，点击「下载报告」功能按钮";
            final String sureStr = "好的，我知道了";
            boolean shouldCheck = false;
            AppUtils.showConfirmDialog(getActivity(), content, title, sureStr, shouldCheck);

            return;
        } else {
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
            logDebug("openFile  getAbsolutePath " + file.getAbsolutePath());
            final Intent openIntent = new Intent(Intent.ACTION_VIEW);
            openIntent.setDataAndType(uri, "application/zip");
            // The read grant is what lets the receiving app open the content URI; without it, the
            // viewer is refused access.
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // If no installed app handles application/zip, ActivityNotFoundException is caught
                // and a Toast is shown instead.
                startActivity(openIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "没有应用可以打开这个文件", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Uses the same existence check and FileProvider URI as openZipFile, but hands the file to a
     * share chooser as EXTRA_STREAM.
     */
    private void shareReportFile(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/*");

        if (!file.exists()) {
            final String title = "温馨提示";
            final String content = "请先下载查重报告，点击「下载报告」功能按钮";
            final String sureStr = "好的，我知道了";
            boolean shouldCheck = false;
            AppUtils.showConfirmDialog(getActivity(), content, title, sureStr, shouldCheck);

            return;
        } else {
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(intent, "分享到"));
        }

    }

    /**
     * Needs a downloadUrl key, since toString is called on its value. If the zip for this id and
     * suffix already exists, no request is made and a dialog says it is downloaded. Otherwise a
     * new single-thread executor is made for this one download, and startDownload runs on the UI
     * thread because it shows a dialog fragment.
     */
    public void downloadReportFile(Map<String, Object> report, final String suffix) {
        String fileUrl = report.get("downloadUrl").toString();
        final String fileName = buildZipFileName(report.get("id") + suffix);
        logDebug("下载内容：fileUrl: " + fileUrl + "fileName is " + fileName);

        final File file = new File(getActivity().getFilesDir(), fileName);
        if (file.exists()) {
            final String content = "查重报告已下载";
            final String sureStr = "好的，我知道了";
            boolean shouldCheck = false;
            AppUtils.showConfirmDialog(getActivity(), content, "提示", sureStr, shouldCheck);
        } else {
            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            getActivity().runOnUiThread(() -> startDownload(executorService, fileUrl, file));
        }

    }

    /**
     * Callers pass id and title already joined; for example id 42 with title "a/b" gives
     * "查重报告-XAI-42a_b.zip".
     */
    public String buildZipFileName(String id) {
        // A "/" of the title would name a folder under getFilesDir that does not exist.
        return "查重报告-XAI-" + id.replace('/', '_') + ".zip";
    }

    /**
     * Gives the local name handed to PDFWebViewActivity on the preview path; for id 42 and title
     * Essay it is "查重报告-XAI-42Essay.pdf".
     */
    public String buildPdfFileName(String id) {
        return "查重报告-XAI-" + id + ".pdf";
    }

    /**
     * Shown by a completed row's regenerate button, with the title as suffix. The grid carries
     * preview, download, view and forward; the reduce button is only made visible when level one
     * is enabled, and the view button starts a new AIGC order for the same id.
     */
    private void showCompletedDialog(final Map<String, Object> report, final String suffix, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_report_options, null);

        final TextView cancelButton = dialogView.findViewById(R.id.report_option_cancel);
        final TextView reduceButton = dialogView.findViewById(R.id.report_option_machine_reduce);
        final TextView viewButton = dialogView.findViewById(R.id.report_option_view);


        setupReportOptionGrid(dialogView, report, suffix, context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        if (AppUtils.isLevelOneEnabled(getActivity())) {
            reduceButton.setVisibility(View.VISIBLE);
        }

        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CreateAIGCOrderActivity.class);
                intent.putExtra("id", report.get("id").toString());
                startActivity(intent);
            }
        });
        reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CreateReduceActivity.class);
                intent.putExtra("id", report.get("id").toString());
                startActivity(intent);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown by a completed row's view button. The machine reduce button is hidden unless level one
     * is enabled, which matches the shorter grid setupOrderOptionGrid builds in that case.
     */
    private void showMachineReduceDialog(final Map<String, Object> report, final String suffix, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_order_options, null);

        final TextView cancelButton = dialogView.findViewById(R.id.report_option_cancel);
        final TextView machineReduceButton = dialogView.findViewById(R.id.order_option_machine_reduce);
        if (!AppUtils.isLevelOneEnabled(getActivity())) {
            machineReduceButton.setVisibility(View.GONE);
        }

        setupOrderOptionGrid(dialogView, report, suffix, context);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        machineReduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, CreateMachineReduceActivity.class);
                intent.putExtra("id", report.get("id").toString());
                startActivity(intent);


            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends a locked report to the WeChat Pay unlock screen or the default one depending on
     * isWechatPayEnabled; only the report id goes along.
     */
    private void openUnlockReportActivity(Map<String, Object> report, Context context) {
        Intent intent = null;
        if (AppUtils.isWechatPayEnabled(getContext())) {
            intent = new Intent(context, UnlockReportActActivityWXPay.class);
        } else {
            intent = new Intent(context, UnlockReportActActivity.class);
        }
        intent.putExtra("id", report.get("id").toString());
        startActivity(intent);
    }

    /**
     * Positions follow the menuItems order: 0 preview, 1 download, 2 view full, 3 forward. Only
     * the preview is free; positions 1 to 3 check isReportUnlocked at click time and send locked
     * reports to the unlock screen.
     */
    private void setupReportOptionGrid(View dialogView, final Map<String, Object> report, final String suffix, final Context context) {
        GridView gridView = dialogView.findViewById(R.id.report_option_grid_view);

        int menu_length = 4;
        String[] menuItems = new String[]{"预览报告(免费)", "下载完整报告", "查看完整报告", "转发查重报告"};

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int itemIndex = 0; itemIndex < menu_length; itemIndex++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("text", menuItems[itemIndex]);
            data.add(item);
        }

        String[] from = new String[]{"text"};

        int[] to = new int[]{R.id.button_text_item};
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), data, R.layout.report_option_button, from, to);

        gridView.setAdapter(simpleAdapter);

        // Built once when the dialog opens, with the same name downloadReportFile writes, so view
        // and forward find a file downloaded while the dialog stays open; openZipFile and
        // shareReportFile check existence only when clicked.
        final String fileName = buildZipFileName(report.get("id") + suffix);

        final File file = new File(getActivity().getFilesDir(), fileName);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Needs a result key; its value is the preview URL for either branch
                        // below.
                        String mPdfUrl = report.get("result").toString();

                        // Results on the host checked here open in WebActivity fitted to the
                        // screen; any other URL goes to the PDF viewer, which also gets the id and
                        // a local PDF name.
                        if (mPdfUrl.contains("report.paperyy.com")) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra(UrlConstants.contentUrlKey, mPdfUrl);
                            intent.putExtra(UrlConstants.logInfoKey, "pv_ps_报告_预览报告");
                            intent.putExtra("title", "预览报告");
                            intent.putExtra(WebActivity.PAGE_MODE_KEY, WebActivity.FIT_SCREEN_MODE);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, PDFWebViewActivity.class);
                            intent.putExtra("fileName", buildPdfFileName(String.valueOf(report.get("id")) + suffix));
                            intent.putExtra("id", report.get("id").toString());
                            intent.putExtra("result", mPdfUrl);
                            startActivity(intent);

                        }

                        break;
                    case 1:
                        if (!isReportUnlocked(report)) {
                            openUnlockReportActivity(report, context);
                        } else {
                            downloadReportFile(report, suffix);
                        }

                        break;
                    case 2:
                        if (!isReportUnlocked(report)) {
                            openUnlockReportActivity(report, context);
                        } else {
                            openZipFile(file);
                        }

                        break;
                    case 3:
                        if (!isReportUnlocked(report)) {
                            openUnlockReportActivity(report, context);
                        } else {
                            shareReportFile(file);
                        }
                        break;
                }


            }
        });

    }

    /**
     * Each outcome closes the progress fragment only when pd.isAdded() holds, then shows a Toast.
     */
    private void onDownloadSuccess(ProgressDialogFragment pd , File file) {
        if (pd.isAdded()) {
            pd.dismiss();
        }
        Toast.makeText(getActivity(), "查重报告下载完成!", Toast.LENGTH_SHORT).show();
        logDebug("下载任务执行完成： " + file.getAbsolutePath());
    }

    private void onDownloadFailed(ProgressDialogFragment pd , okhttp3.Response response) {
        if (pd.isAdded()) {
            pd.dismiss();
        }
        Toast.makeText(getActivity(),
                "[1001]文件缓存失败，无法预览或分享，稍后再试或联系管理员",
                Toast.LENGTH_SHORT
        ).show();

        logDebug("文件下载失败： " + response.message());
    }

    private void onDownloadError(ProgressDialogFragment progressDialog , Exception e) {
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
        Toast.makeText(
                getActivity(),
                "[1002]文件缓存失败，无法预览或分享，稍后再试或联系管理员",
                Toast.LENGTH_SHORT
        ).show();
        logDebug("文件下载失败： " + e.getMessage());
    }
    /**
     * Runs on the executor's worker thread and blocks until the body is fully read. Each outcome
     * is posted to rootView because it touches the dialog and shows a Toast; once the screen is
     * gone the view never runs it.
     * Non-success responses report code [1001]; exceptions report [1002].
     */
    private void downloadReport(String fileUrl,File file,ProgressDialogFragment progressDialog,ExecutorService executorService ){

        // The call uses execute(), which blocks until the response arrives; that is why this
        // method runs on the executor thread and not the UI thread.
        OkHttpClient client = new OkHttpClient();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(fileUrl)
                .build();
        // try-with-resources closes the response, and its body with it, on every path out of this
        // block.
        try (okhttp3.Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                // 处理文件内容流
                try (InputStream inputStream = response.body().byteStream();
                     OutputStream outputStream = new FileOutputStream(file) ) {
                    // Copies in 2048-byte chunks until read returns -1 at the end of the stream,
                    // so the whole body is in the file before success is posted.
                    byte[] buffer = new byte[2048];
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    logDebug("缓存到本地： " + file.getAbsolutePath());
                }
                // Posted only after the inner try has closed the output stream, so the file is
                // complete when the success Toast appears.
                rootView.post(()->onDownloadSuccess(progressDialog,file));

            } else {
                rootView.post(()->onDownloadFailed(progressDialog,response));

            }

        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file would count as downloaded and never be fetched again.
            file.delete();

            rootView.post(()->onDownloadError(progressDialog,e));
        }finally {
            // The executor exists for this single task, so it is shut down whatever the outcome
            // and its thread can end.
            executorService.shutdown();
        }
    }
    /**
     * Shows the progress fragment first, then queues the blocking download on the executor; the
     * same fragment goes along so the result handlers can dismiss it.
     */
    private void startDownload(ExecutorService executorService ,String fileUrl, File file){
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(null);
        progressDialog.show(getParentFragmentManager(), "progressDialog");
        executorService.execute(() -> {
            downloadReport(fileUrl,file,progressDialog,executorService);
        });
    }


    /**
     * With level one disabled the list has two entries, so only positions 0 and 1 can be clicked
     * and the switch cases stay aligned with the array order. Only the professional reduce entry
     * passes the report id to the next screen.
     */
    private void setupOrderOptionGrid(View dialogView, final Map<String, Object> report, final String suffix, final Context context) {
        GridView gridView = dialogView.findViewById(R.id.order_option_grid_view);

        String[] menuItems = new String[]{"AIGC查重", "人工客服", "智能降AI", "专业降重"};
        if (!AppUtils.isLevelOneEnabled(getActivity())) {
            menuItems = new String[]{"AIGC查重", "人工客服"};
        }

        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int itemIndex = 0; itemIndex < menuItems.length; itemIndex++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("text", menuItems[itemIndex]);
            data.add(item);
        }

        String[] from = new String[]{"text"};

        int[] to = new int[]{R.id.button_text_item};
        SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), data, R.layout.report_option_button, from, to);

        gridView.setAdapter(simpleAdapter);

        final String fileName = buildZipFileName(report.get("id") + suffix);

        final File file = new File(getActivity().getFilesDir(), fileName);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                switch (position) {
                    case 0:
                        Intent intent = new Intent(getActivity(), CreateAIGCOrderActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        Intent intent3 = new Intent(context, ServiceActivity.class);
                        startActivity(intent3);
                        break;
                    case 2:

                        Intent intent2 = new Intent(getActivity(), CreateAIGCReduceActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent1 = new Intent(context, CreateReduceActivity.class);
                        intent1.putExtra("id", report.get("id").toString());
                        startActivity(intent1);
                        break;
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tool_report,
                container, false);
        // Assumes the host is an AppCompatActivity with a support action bar, which is shown each
        // time the view is created.
        AppCompatActivity act = (AppCompatActivity) getActivity();
        act.getSupportActionBar().show();

        sendOperateLog("pv_no_报告tab(报告列表)_oncreate");

        // Must run before any list response arrives, because ReportListCallback uses the fields
        // initViews sets.
        initViews(rootView);

        return rootView;
    }

    /**
     * Starts in the loading state, which ReportListCallback ends on success or error. The more
     * entry opens a new ToolReportActivity with from set to "fromMore", which makes isFromMore
     * true inside it.
     */
    public void initViews(View rootView) {
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        moreEntryLayout = rootView.findViewById(R.id.more_report_entry_layout);
        fromMoreHintLayout = rootView.findViewById(R.id.recent_report_hint_layout);
        listLayout = rootView.findViewById(R.id.report_list_layout);
        loadingContainer = rootView.findViewById(R.id.loading_container);

        loadingView = rootView.findViewById(R.id.loadingView);
        setLoading(loadingView, true, loadingContainer);
        moreEntryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ToolReportActivity.class);
                intent.putExtra("from", "fromMore");
                startActivity(intent);
            }
        });
    }

    /**
     * The from-more screen asks for 20 items per page; the tab asks for 2, so it shows only the
     * newest two. For example: baseUrl + "v4/one/checkOrder/mine?userId=7&pageNum=1&pageSize=2".
     * The request is tagged with getPageName() so onDestroy can cancel it.
     */
    public void loadReportList(final int page, final ToolReportFragment.ReportListCallback callback) {

        String url = UrlConstants.baseUrl + "v4/one/checkOrder/mine?userId=" + getUserId();
        if (isFromMore()) {
            url = url + "&pageNum=" + page + "&pageSize=20";
        } else {
            url = url + "&pageNum=" + page + "&pageSize=2";
        }

        Request<Map<String, Object>> request = new JsonGetRequest(
                getActivity(),

                callback,
                callback,
                null,
                url,
                Request.Method.GET
        );
        request.setTag(getPageName());

        RequestManager.getInstance(getActivity()).add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with getPageName(), the tag loadReportList sets, so a late
        // response doesn't reach the views of a destroyed fragment.
        RequestManager.getInstance(getActivity()).cancelAll(getPageName());

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {

    }

    /**
     * Holds one row's views. getView makes a new holder and inflates a new row on every call,
     * ignoring convertView, so no button state from an earlier status carries over.
     */
    public final class ReportItemHolder {
        public TextView timeView;
        public TextView titleView, orderNoView, statusView;
        public TextView viewButton, reduceButton, regenerateButton, speedButton;
        public LinearLayout actionLayout;
    }

    /**
     * Backs the list with the report maps from the response; item ids are just positions.
     */
    private class ReportListAdapter extends BaseAdapter {
        List<Map<String, Object>> reports;
        private final LayoutInflater inflater;
        private final Context context;

        public ReportListAdapter(Context context, List<Map<String, Object>> reports) {
            this.reports = reports;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Each row needs title, id and createTime keys. Status 1 is in progress, 2 completed, 3
         * error, 4 deleted and 999 expired. With no status the label reads unknown and the buttons
         * keep their layout defaults; any other number leaves status null, so the label is set to
         * null and shows empty.
         */
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View itemView = inflater.inflate(R.layout.fragment_tool_report_item,
                    null);
            ToolReportFragment.ReportItemHolder holder = new ToolReportFragment.ReportItemHolder();
            holder.titleView = itemView.findViewById(R.id.report_title);
            holder.orderNoView = itemView.findViewById(R.id.order_no);
            holder.statusView = itemView.findViewById(R.id.report_status);
            holder.reduceButton = itemView.findViewById(R.id.button_reduce);
            holder.regenerateButton = itemView
                    .findViewById(R.id.button_regeneration);
            holder.viewButton = itemView.findViewById(R.id.button_view);
            holder.speedButton = itemView.findViewById(R.id.button_speed);
            holder.timeView = itemView.findViewById(R.id.report_create_time);
            holder.actionLayout = itemView.findViewById(R.id.action_layout);

            final Map<String, Object> report = reports.get(position);

            final String title = report.get("title").toString();
            final String id =  report.get("id").toString();


            holder.titleView.setText(title);
            holder.timeView.setText(report.get("createTime").toString());

            holder.orderNoView.setText(AppUtils.prefixOrderId(id));

            Object statusObj = report.get("status");
            String status = null;

            // 重降按钮
            if (!AppUtils.isLevelOneEnabled(getActivity())) {
                holder.reduceButton.setVisibility(View.GONE);
            }
            // This hide applies to every status, but the completed branch must repeat it because
            // showCompletedActions makes reduceButton visible again.
            if (statusObj == null) {
                status = "未知状态";
            } else {
                // The status is parsed from its string form, so "2" works, while a value that is
                // not a whole number throws NumberFormatException.
                int statusInt = Integer.valueOf(statusObj.toString());

                switch (statusInt) {
                    case 1:
                        status = "进行中";
                        // Tapping the action area or regenerate opens the same tips screen with
                        // predictTip and the title; speed opens ReportSpeedActivity with no
                        // extras.
                        showInProgressActions(holder);

                        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ReportStatusTipsActivity.class);
                                intent.putExtra("tips", UrlConstants.predictTip);
                                intent.putExtra("title", title);
                                startActivity(intent);
                            }
                        });

                        holder.regenerateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), ReportStatusTipsActivity.class);

                                intent.putExtra("tips", UrlConstants.predictTip);
                                intent.putExtra("title", title);
                                startActivity(intent);
                            }
                        });

                        // 加速
                        holder.speedButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(
                                        getActivity(),
                                        ReportSpeedActivity.class);
                                startActivity(intent);
                            }
                        });

                        break;
                    case 2:
                        status = "已完成";
                        holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.actionbar_blue));
                        showCompletedActions(holder);
                        // Without this second check, level-one-disabled users would see the reduce
                        // button that showCompletedActions just made visible.
                        if (!AppUtils.isLevelOneEnabled(getActivity())) {
                            holder.reduceButton.setVisibility(View.GONE);
                        }
                        // 设备降AI
                        holder.reduceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, CreateMachineReduceActivity.class);
                                intent.putExtra("id", id);
                                startActivity(intent);
                            }
                        });

                        holder.regenerateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads reports.get(position) at click time and passes the title
                                // as suffix, so the dialog's zip name is the id followed by the
                                // title.
                                showCompletedDialog(reports.get(position), title, getContext());
                            }
                        });

                        holder.viewButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showMachineReduceDialog(reports.get(position), title, getContext());
                            }
                        });


                        break;
                    case 3:
                        status = "任务异常";
                        // Error, deleted and expired rows grey out reduce, regenerate and view,
                        // and leave only the action-layout click, which explains the state in a
                        // dialog.
                        disableActionButtons(holder);


                        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String title = "任务异常";
                                final String content = "抱歉，您的查重订单未能执行成功，请检查标题和查重文本中是否有特殊字符，如有大量特殊字符系统可能查重失败，请重新提交查重!";
                                final String sureStr = "好的";
                                boolean shouldCheck = false;
                                AppUtils.showConfirmDialog(context, content, title, sureStr, shouldCheck);
                            }
                        });


                        break;
                    case 4:
                        status = "已删除";
                        disableActionButtons(holder);


                        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String title = "提示";
                                final String content = "您的查重订单已删除，无法支持相关操作!";
                                final String sureStr = "好的";
                                boolean shouldCheck = false;
                                AppUtils.showConfirmDialog(context, content, title, sureStr, shouldCheck);
                            }
                        });


                        break;
                    case 999:
                        status = "已过期";
                        disableActionButtons(holder);


                        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final String title = "提示";
                                final String content = "查重报告已过期!";
                                final String sureStr = "好的";
                                boolean shouldCheck = false;
                                AppUtils.showConfirmDialog(context, content, title, sureStr, shouldCheck);
                            }
                        });

                        break;
                }
            }
            holder.statusView.setText(status);
            return itemView;
        }

        /**
         * Leaves speedButton untouched, so it keeps whatever visibility the layout gives it.
         */
        private void disableActionButtons(ToolReportFragment.ReportItemHolder holder) {
            disableView(holder.reduceButton);
            disableView(holder.regenerateButton);
            disableView(holder.viewButton);
        }

        /**
         * Sets visibility only and does not re-enable anything; that is enough because each row is
         * freshly inflated.
         */
        private void showCompletedActions(ToolReportFragment.ReportItemHolder holder) {
            holder.reduceButton.setVisibility(View.VISIBLE);
            holder.viewButton.setVisibility(View.VISIBLE);
            holder.speedButton.setVisibility(View.GONE);
        }

        /**
         * Greys and hides reduce and view so that speed is the only visible action while the
         * report is in progress.
         */
        private void showInProgressActions(ToolReportFragment.ReportItemHolder holder) {
            disableView(holder.reduceButton);
            disableView(holder.viewButton);

            holder.reduceButton.setVisibility(View.GONE);
            holder.viewButton.setVisibility(View.GONE);
            holder.speedButton.setVisibility(View.VISIBLE);
        }

        /**
         * setEnabled(false) stops clicks; the background and text color change only show the
         * disabled state.
         */
        private void disableView(TextView view) {
            view.setEnabled(false);
            view.setBackgroundResource(R.drawable.menu_item_disable_bg);
            view.setTextColor(ContextCompat.getColor(getContext(), R.color.text_cursor_disable));
        }


    }

    /**
     * onResponse handles a response map, where status "1" means the list is in data. onErrorResponse handles a VolleyError error
     * with a generic Toast.
     */
    public class ReportListCallback implements
            Response.Listener<Map<String, Object>>,
            Response.ErrorListener {
        /**
         * Holds the last Toast this callback showed; each message creates a new one.
         */
        Toast toast;

        /**
         * Loading ends first on every path. Only status "1" is treated as success, and
         * HttpUtils.getList takes the report list from the response; a list that
         * ListUtils.isNotEmpty rejects shows the empty layout.
         */
        @Override
        public void onResponse(Map<String, Object> responseResult) {
            setLoading(loadingView, false, loadingContainer);
            if (responseResult.get("status") != null
                    && "1".equals(responseResult.get("status").toString())) {

                List<Map<String, Object>> reportList = HttpUtils
                        .getList(responseResult);

                if (ListUtils.isNotEmpty(reportList)) {
                    emptyLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    // The lookup goes through getActivity(), not rootView. If it returns null, no adapter is
                    // set and the from-more hint stays unchanged.
                    ListView reportListView = getActivity().findViewById(R.id.common_report_list);
                    if (reportListView != null) {
                        reportListView.setVisibility(View.VISIBLE);
                        reportListView.setAdapter(new ToolReportFragment.ReportListAdapter(
                                getActivity(), reportList));
                        if (isFromMore()) {
                            moreEntryLayout.setVisibility(View.GONE);
                            fromMoreHintLayout.setVisibility(View.VISIBLE);
                        }
                    }


                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listLayout.setVisibility(View.GONE);
                }

            } else {
                // On any other status, data is shown as the message, or the text "null" when it is
                // absent. For example, status 0 with data "login expired" shows that text and then
                // the empty layout.
                String errorMsg = (responseResult.get("data") == null ? "null"
                        : responseResult.get("data").toString());

                toast = Toast.
                        makeText(
                                getActivity(),
                                errorMsg,
                                Toast.
                                        LENGTH_SHORT);
                toast.show();

                emptyLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);

            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            setLoading(loadingView, false, loadingContainer);
            toast = Toast
                    .makeText(
                            getActivity(),
                            "[CODE 1001]网络请求失败，请稍后重试！",
                            Toast.
                                    LENGTH_SHORT);
            toast.show();
        }
    }
}
