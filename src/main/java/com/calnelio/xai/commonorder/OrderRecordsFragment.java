/*
 * Shows the signed-in user's orders and the actions each one allows. onLoadData sends a GET for up
 * to ten orders and shows the loading pane. OrderListCallback then shows either the grid or the
 * empty pane. OrderListAdapter draws each row from its numeric status and wires the row's buttons.
 * For a finished report, showActionDialog offers download, view, share and sometimes a bundle
 * page. downloadOrderFile, openZipFile and shareFile all find the same local file through
 * buildFileName. The view fields set in onCreateView must exist before onLoadData or the callback
 * runs, and the order type always comes from the hosting activity.
 */
package com.calnelio.xai.commonorder;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.calnelio.xai.R;
import com.calnelio.xai.create.CreateAIGCReduceActivity;
import com.calnelio.xai.create.CreateFileCheckActivity;
import com.calnelio.xai.home.MainActivity;
import com.calnelio.xai.pay.CombinationActivity;
import com.calnelio.xai.webview.WebActivity;

import app.ui.BaseFragment;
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
import okhttp3.Request;
import okhttp3.Response;

import app.util.AppUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

import app.callback.ListApiCallback;
import app.collection.ListUtils;
import app.request.JsonGetRequest;
import org.apache.commons.lang3.StringUtils;
import urls.UrlUtils;

public class OrderRecordsFragment extends BaseFragment {

    /**
     * Holds the inflated layout. Besides lookups, the download thread uses it to post its results
     * back to the main thread.
     */
    private View rootView;
    private ScrollView scrollView;
    /**
     * Assigned only in showOrderList, so it stays null until the first non-empty list arrives.
     */
    private GridView orderGrid;
    private LinearLayout loadingView;
    private LinearLayout emptyView;

    /**
     * Handles a successful list response. Each branch leaves exactly one of the loading, empty and
     * list panes visible.
     */
    public class OrderListCallback extends ListApiCallback {

        public OrderListCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(List<Map<String, Object>> orders) {
            // An empty list shows the empty pane. Tapping that pane opens the sample report page
            // (see onCreateView).
            if (ListUtils.isNotEmpty(orders)) {
                showOrderList(orders);

                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);

            } else {
                emptyView.setVisibility(View.VISIBLE);

                loadingView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders the order maps as grid rows. The list passed in is kept as-is, and each row's id is
     * just its position.
     */
    public class OrderListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Map<String, Object>> items;

        /**
         * Cached in each inflated row's tag, so the findViewById calls run once per row view, not
         * once per bind.
         */
        public class OrderItemHolder {
            TextView typeView;
            TextView statusView;
            TextView fileNameView;
            TextView priceView;
            TextView timeView;
            TextView idView;
            TextView reduceButton;
            TextView detailButton;
            TextView forwardButton;
            LinearLayout actionLayout;
            LinearLayout tipLayout;
        }

        public OrderListAdapter(Context context, List<Map<String, Object>> data) {
            items = data;
            inflater = LayoutInflater.from(context);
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

        /**
         * Disabled buttons are greyed in both background and text. A recycled row comes with the
         * previous order's state, so each of these sets every part that another one changes.
         */
        private void hideActions(OrderItemHolder holder) {
            holder.tipLayout.setVisibility(View.GONE);
            disableButton(holder.reduceButton);
            disableButton(holder.detailButton);
            holder.reduceButton.setVisibility(View.VISIBLE);
            holder.forwardButton.setVisibility(View.GONE);
        }

        /**
         * Clears the action area's listener because a recycled row may still carry the payment or
         * tips handler from a status 1 or 2 order.
         */
        private void showReportActions(OrderItemHolder holder) {
            holder.tipLayout.setVisibility(View.VISIBLE);
            enableButton(holder.reduceButton);
            enableButton(holder.detailButton);
            holder.actionLayout.setOnClickListener(null);
            holder.reduceButton.setVisibility(View.VISIBLE);
            holder.forwardButton.setVisibility(View.GONE);
        }

        /**
         * Swaps the reduce button for the forward button. The status 2 branch points the detail,
         * forward and action-area taps all at the tips page.
         */
        private void showPendingActions(OrderItemHolder holder) {
            holder.tipLayout.setVisibility(View.VISIBLE);
            enableButton(holder.detailButton);
            disableButton(holder.reduceButton);
            holder.reduceButton.setVisibility(View.GONE);
            holder.forwardButton.setVisibility(View.VISIBLE);
        }

        /**
         * Opens the tips screen with a fixed "source" extra of "102".
         */
        private void openTipsPage() {
            Intent intent = new Intent(getContext(), CommonOrderTipsActivity.class);
            intent.putExtra("source", "102");
            startActivity(intent);
        }
        /**
         * Reuses convertView when given and sets the shared texts. It then lets the numeric
         * orderStatus pick the colours, buttons and listeners.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OrderItemHolder holder;
            if (convertView == null) {
                // Passing parent with false keeps the grid's layout params without attaching the
                // row, since the grid attaches it itself.
                convertView = inflater.inflate(R.layout.item_order_grid, parent, false);
                holder = new OrderItemHolder();
                holder.typeView = convertView.findViewById(R.id.orderNewType);
                holder.statusView = convertView.findViewById(R.id.orderStatus);
                holder.fileNameView = convertView.findViewById(R.id.fileName);
                holder.priceView = convertView.findViewById(R.id.orderNewPrice);
                holder.timeView = convertView.findViewById(R.id.orderTime);
                holder.idView = convertView.findViewById(R.id.orderId);

                holder.reduceButton = convertView.findViewById(R.id.orderReduce);
                holder.detailButton = convertView.findViewById(R.id.orderDetail);
                holder.forwardButton = convertView.findViewById(R.id.orderForward);
                holder.actionLayout = convertView.findViewById(R.id.orderAction);
                holder.tipLayout = convertView.findViewById(R.id.infoTip);

                convertView.setTag(holder);
            } else {
                holder = (OrderItemHolder) convertView.getTag();
            }


            final Map<String, Object> order = items.get(position);

            // Each key read with toString in this block must be present and non-null in the order
            // map, or binding throws a NullPointerException.
            holder.fileNameView.setText(order.get("fileName").toString());
            holder.timeView.setText(order.get("createTime").toString());
            holder.priceView.setText(order.get("orderPrice").toString());
            // The id is shown with a fixed prefix, so an id of 42 displays as "AIG900042". The raw
            // id stays in orderId for the listeners.
            holder.idView.setText("AIG9000" + order.get("id").toString());

            String typeName = order.get("orderTypeValue").toString();
            String statusMessage = order.get("orderStatusValue").toString();

            holder.statusView.setText(statusMessage);
            // Every bind first resets the colour to grey and the typeface to normal. Statuses 1 to
            // 3 switch to red bold, and a recycled row would otherwise keep that look.
            holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
            holder.statusView.setTypeface(null, Typeface.NORMAL);
            holder.typeView.setText(typeName);

            // Read for every row but used only by the status 1 payment listener, which captures
            // it.
            String payUrl = order.get("payUrl").toString();

            String status = order.get("orderStatus").toString();

            // Final so the anonymous status 1 listener can capture it.
            final String orderId = order.get("id").toString();

            // A non-numeric status keeps the texts and plain colour set above but gets no status
            // colour or listeners. It also never reaches the Integer.valueOf below.
            if(!StringUtils.isNumeric(status)){
                return convertView;
            }

            // Only statuses 1, 2, 3, 4, 5, 7 and 8 have a case. Any other number gets no button
            // setup or listeners from this switch.
            switch (Integer.valueOf(status)) {

                // Status 1 greys both buttons, and a tap anywhere on the action area starts
                // payment.
                case 1:
                    holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red_light));
                    holder.statusView.setTypeface(null, Typeface.BOLD);
                    hideActions(holder);

                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The check runs at tap time, not bind time. When it passes, the
                            // in-app pay screen gets the order id; otherwise the row's payUrl
                            // opens in a web page.
                            if(AppUtils.isWechatPayEnabled(getContext())){
                                Intent intent = new Intent(getActivity(), CommonOrderPayActivity.class);
                                intent.putExtra("orderId", orderId);
                                startActivity(intent);
                            }else{
                                openPaymentPage(payUrl);
                            }
                        }
                    });
                    break;

                // Status 2 shows the detail and forward buttons, and every tap routes to the tips
                // page.
                case 2:
                    holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red_light));
                    holder.statusView.setTypeface(null, Typeface.BOLD);

                    showPendingActions(holder);

                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTipsPage();
                        }
                    });

                    holder.detailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTipsPage();
                        }
                    });

                    holder.forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openTipsPage();
                        }
                    });
                    break;

                // Status 3 is the only case with working reduce and detail buttons. Detail opens
                // the action dialog for this row's order map.
                case 3:
                    holder.statusView.setTextColor(ContextCompat.getColor(getContext(), R.color.error_red_light));
                    holder.statusView.setTypeface(null, Typeface.BOLD);
                    showReportActions(holder);

                    // Runs after showReportActions has made the reduce button visible, so when the
                    // flag is off the button ends up hidden for this row.
                    if (!AppUtils.isLevelOneEnabled(getActivity())) {
                        holder.reduceButton.setVisibility(View.GONE);
                    }

                    holder.reduceButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes a title extra plus "source" set to "report" to the reduce
                            // screen. This differs from the dialog's reduce action, which sends no
                            // extras.
                            Intent intent = new Intent(getActivity(), CreateAIGCReduceActivity.class);
                            intent.putExtra("title", "智能降AI");
                            intent.putExtra("source", "report");
                            startActivity(intent);
                        }
                    });

                    holder.detailButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showActionDialog(order);
                        }
                    });

                    break;

                // Statuses 4, 5, 7 and 8 share one pattern. Both buttons are greyed, and a tap on
                // the action area shows a fixed confirm dialog whose text is chosen by the status.
                case 4:
                    hideActions(holder);
                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String tip = "您的文档可能因解析异常无法检测，请联系客服人工处理!";
                            AppUtils.showConfirmDialog(getActivity(), tip, "订单处理失败", "好的", false);
                        }
                    });
                    break;

                case 5:
                    hideActions(holder);
                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String tip = "无法操作：您的AIGC报告已过期(仅保留7天，系统已删除)!";
                            AppUtils.showConfirmDialog(getActivity(), tip, "报告过期提醒", "好的", false);
                        }
                    });

                    break;

                case 7:
                    hideActions(holder);
                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            String tip = "您的订单已取消，如有需要请重新提交!";
                            AppUtils.showConfirmDialog(getActivity(), tip, "订单已取消", "好的", false);
                        }
                    });
                    break;

                case 8:
                    hideActions(holder);
                    holder.actionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String tip = "您的订单因超时未支付(10分钟)，系统已自动为您取消!";
                            AppUtils.showConfirmDialog(getActivity(), tip, "订单已关闭", "好的", false);
                        }
                    });
                    break;
            }

            return convertView;
        }

        /**
         * The enabled flag, background and text colour are always set together. This lets
         * enableButton reverse every change this method makes.
         */
        private void disableButton(TextView button) {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.btn_gray);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_dark));
        }

        private void enableButton(TextView button) {
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.hollow_button_theme);
            button.setTextColor(ContextCompat.getColor(getContext(), R.color.appMainColor));
        }

    }

    /**
     * Runs on the executor thread, not the main thread. It writes the body into localFile and
     * reports the outcome through exactly one of the three result handlers.
     */
    private void downloadReport(final String fileUrl, final File localFile, final ProgressDialogFragment progressDialog, final ExecutorService executor) {

        // A fresh client is built for each download.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(fileUrl).build();

        // The request runs synchronously on the executor thread, so every UI change below is
        // posted to rootView, which never runs it once the screen is gone. The response and both
        // streams are closed by try-with-resources on every path.
        try (Response response = client.newCall(request).execute()) { // 同步发送请求

            // A non-success status never opens the output stream. No local file is created, and
            // error 1001 is posted.
            if (response.isSuccessful()) {
                try (InputStream inputStream = response.body().byteStream();
                     OutputStream outputStream = new FileOutputStream(localFile)) {
                    // Copies in 2048-byte chunks, writing only the bytesRead returned by each
                    // read, until read returns -1 at end of stream.
                    byte[] buffer = new byte[2048];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                    outputStream.flush();
                }

                // Posted only after the inner try has closed both streams, so the file is complete
                // when the success dialog appears.
                rootView.post(() -> showDownloadSuccess(progressDialog));

            } else {
                rootView.post(() -> showCacheError1001(progressDialog));

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A file cut off midway would pass for a finished download, so it goes.
            localFile.delete();
            rootView.post(() -> showCacheError1002(progressDialog));

        } finally {
            // Each download gets its own single-thread executor, so shutting it down here lets
            // that thread end once its one task finishes.
            executor.shutdown();
        }
    }


    /**
     * Must run on the main thread because it shows a dialog. The dialog is shown before the task
     * is queued, so every result handler has a dialog to dismiss.
     */
    private void startDownload(ExecutorService executor, String fileUrl, File localFile) {
        final ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(null);

        progressDialog.show(getParentFragmentManager(), "progressDialog");

        executor.execute(() -> downloadReport(fileUrl, localFile, progressDialog, executor));
    }

    /**
     * Shares the already-downloaded file through the system chooser. If the file is absent, it
     * shows the download-first tip for the host's order type instead.
     */
    private void shareFile(File localFile){

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("application/*");

        if (!localFile.exists()) {

            String tip = getOrderTip();
            AppUtils.showConfirmDialog(getActivity(), tip, "温馨提示", "好的", false);
            return;
        }

        // The authority is the package name plus ".provider", which must match a FileProvider
        // registered by the app, or getUriForFile throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", localFile);

        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }


    /**
     * Opened from the empty pane. It loads a fixed sample report page in WebActivity, fitted to
     * the screen.
     */
    private void openSampleReport(){
        Intent intent = new Intent(getContext(), WebActivity.class);
        String displayUrl = "https://www.demo-reports.example/reportDemo.html";

        intent.putExtra(UrlConstants.contentUrlKey, displayUrl);
        intent.putExtra(UrlConstants.logInfoKey, "pv_ps_订单支付页(wv)");
        intent.putExtra("title", "示例 | AIGC检测报告");
        intent.putExtra(WebActivity.PAGE_MODE_KEY, WebActivity.FIT_SCREEN_MODE);
        startActivity(intent);
    }

    /**
     * Builds the status 3 action dialog. If setupActionGrid rejects the order, a tip dialog is
     * shown instead and the built layout is dropped.
     */
    private void showActionDialog(Map<String, Object> order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View customLayout = getLayoutInflater().inflate(R.layout.custom_action_dialog, null);

        TextView actionClose = customLayout.findViewById(R.id.actionClose);
        TextView actionReduce = customLayout.findViewById(R.id.actionReduce);
        TextView actionCheck = customLayout.findViewById(R.id.actionCheck);

        // The reduce and check entries are wired before the grid check. They open their screens
        // with no extras.
        actionReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreateAIGCReduceActivity.class);
                startActivity(intent);
            }
        });

        actionCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateFileCheckActivity.class);
                startActivity(intent);
            }
        });

        // Returns false when the order lacks an id or resultUrl, because no local file name can
        // then be built.
        if(!setupActionGrid(customLayout, order)){
            String tip = "本条记录暂无法操作，如需帮助请联系客服支持~";
            AppUtils.showConfirmDialog(getActivity(), tip, "温馨提示", "好的", false);
            return;
        }

        builder.setView(customLayout);
        // The dialog is created before the close listener is set, so the listener can capture it
        // and dismiss it.
        AlertDialog dialog = builder.create();

        actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Opens the given payment URL in WebActivity, fitted to the screen, with a fixed title and log
     * tag.
     */
    private void openPaymentPage(String payUrl) {
        Intent intent = new Intent(getActivity(), WebActivity.class);

        intent.putExtra(UrlConstants.contentUrlKey, payUrl);
        intent.putExtra(UrlConstants.logInfoKey, "pv_ps_订单支付页(wv)");
        intent.putExtra("title", "订单支付页");
        intent.putExtra(WebActivity.PAGE_MODE_KEY, WebActivity.FIT_SCREEN_MODE);
        startActivity(intent);
    }

    /**
     * Opens the downloaded file as a zip through a content URI. If the file is absent it shows the
     * type-specific download tip, and if no app handles the type it shows a toast.
     */
    public void openZipFile(File localFile) {

        if (!localFile.exists()) {
            String tip = getOrderTip();
            AppUtils.showConfirmDialog(getActivity(), tip, "温馨提示", "好的", false);
            return;
        }

        Uri fileUri = FileProvider.getUriForFile(getActivity(),
                getActivity().getApplicationContext().getPackageName() + ".provider", localFile);

        logDebug("openFile  getAbsolutePath " + localFile.getAbsolutePath());

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(fileUri, "application/zip");

        // Without this flag the receiving app could not read the provider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // startActivity throws ActivityNotFoundException when no installed app accepts a zip view
        // intent, so the catch turns that into a toast.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "没有应用可以打开这个文件", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * The isAdded check skips dismissing a progress dialog that is no longer attached. The tip is
     * the same one downloadOrderFile shows when the file already exists.
     */
    private void showDownloadSuccess(ProgressDialogFragment progressDialog) {
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }
        String tip = "可通过「转发到微信」将结果文档发送到您个人微信，保存和查看更方便！";
        AppUtils.showConfirmDialog(getActivity(), tip, "文件下载完成", "好的", false);
    }

    /**
     * Posted when the HTTP response is not successful.
     */
    private void showCacheError1001(ProgressDialogFragment progressDialog) {
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }

        Toast.makeText(getActivity(), "[1001]文件缓存失败，无法预览或分享，稍后再试或联系管理员", Toast.LENGTH_SHORT).show();
    }

    /**
     * Posted when the request or the copy throws. Code 1002 tells this path apart from the 1001
     * status failure.
     */
    private void showCacheError1002(ProgressDialogFragment progressDialog) {
        if (progressDialog.isAdded()) {
            progressDialog.dismiss();
        }

        Toast.makeText(getActivity(), "[1002]文件缓存失败，无法预览或分享，稍后再试或联系管理员", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns null when id or resultUrl is missing, although orderType is read without that check.
     * Example: type "1", id 42 and a URL whose suffix UrlUtils gives as ".zip" yield
     * "XAI-1-42.zip".
     */
    public String buildFileName(Map<String, Object> order) {

        if (order.get("id") == null  || order.get("resultUrl") == null) {
            return null;
        }

        String orderId = order.get("id").toString();

        String fileUrl = order.get("resultUrl").toString();

        return "XAI-" + order.get("orderType").toString()+ "-" + orderId + UrlUtils.getUrlSuffix(fileUrl);
    }


    /**
     * Downloads the order's result into the app's files directory, at most once per file name. An
     * existing file only shows the tip, so a later download never overwrites it.
     */
    public void downloadOrderFile(Map<String, Object> order) {

        String fileUrl = order.get("resultUrl").toString();

        String fileName = buildFileName(order);

        logDebug("下载内容：fileUrl: " + fileUrl + "fileName is " + fileName);

        File localFile = new File(getActivity().getFilesDir(), fileName);

        if (localFile.exists()) {
            String tip = "可通过「转发到微信」将结果文档发送到您个人微信，保存和查看更方便！";
            AppUtils.showConfirmDialog(getActivity(), tip, "提示", "好的", false);
            return;
        }

        // A new executor per call. downloadReport shuts it down when its one task ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // startDownload shows a dialog, so it is routed to the main thread however this method was
        // reached.
        getActivity().runOnUiThread(() -> startDownload(executor, fileUrl, localFile));
    }

    /**
     * Labels the grid by the hosting activity's order type, not the row's. Positions 0 to 2 always
     * mean download, view and share, and position 3 appears only for type 5 with the level-one
     * flag on.
     */
    private boolean setupActionGrid(View customLayout, Map<String, Object> order) {
        String actionNames[] = {"下载报告", "查看详情", "转发报告"};

        // String.valueOf turns a null type into the text "null", which matches no branch, so the
        // default three labels are used.
        String orderType = String.valueOf(this.getOrderType());

        if (orderType.equals("1")) {
            actionNames = new String[]{"下载报告", "查看报告", "转发报告到微信"};
        } else if(orderType.equals("2")){
            actionNames = new String[]{"下载结果文档", "查看详情", "转发到微信"};
        } else if(orderType.equals("3")){
            actionNames = new String[]{"下载PPT", "查看PPT", "转发PPT到微信"};
        } else if(orderType.equals("4")){
            actionNames = new String[]{"下载结果文档", "查看详情", "转发到微信"};
        } else if(orderType.equals("5")){

            if(AppUtils.isLevelOneEnabled(getContext())){
                actionNames = new String[]{"下载报告", "查看报告", "转发报告到微信", "AI检测套餐包"};
            }else{
                actionNames = new String[]{"下载报告", "查看报告", "转发报告到微信"};
            }

        }

        List<Map<String, Object>> dataList = new ArrayList<>();

        for (int i = 0; i < actionNames.length; i++) {

            Map<String, Object> itemData = new HashMap<>();

            itemData.put("text", actionNames[i]);

            dataList.add(itemData);
        }

        String[] from = {"text"};

        int[] to = {R.id.actionText};

        SimpleAdapter adapter = new SimpleAdapter(getActivity(), dataList, R.layout.action_grid, from, to);

        GridView actionGrid = customLayout.findViewById(R.id.actionGrid);

        actionGrid.setAdapter(adapter);

        // The grid is already filled by this point, but on false the caller never shows the
        // layout.
        String fileName = buildFileName(order);
        if(fileName == null){
            return false;
        }

        // The same name buildFileName gives downloadOrderFile, so the view and share actions find
        // the file that download wrote.
        File localFile = new File(getActivity().getFilesDir(), fileName);

        actionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        downloadOrderFile(order);
                        break;
                    case 1:
                        openZipFile(localFile);
                        break;
                    case 2:
                        shareFile(localFile);
                        break;
                    case 3:
                        Intent intent = new Intent(getActivity(), CombinationActivity.class);
                        startActivity(intent);
                        break;
                }

            }
        });

        return true;
    }
    @Override
    public String getPageName() {
        return OrderRecordsFragment.class.getName();
    }

    /**
     * The type comes only from the host: from either order activity's own getter, "5" under
     * MainActivity, and null under any other host.
     */
    public String getOrderType() {

        FragmentActivity activity = getActivity();

        String orderType = null;

        if (activity instanceof AigcBaseActivity) {
            orderType = ((AigcBaseActivity) getActivity()).getOrderType();
        } else if (activity instanceof OrderRecordsActivity) {
            orderType = ((OrderRecordsActivity) getActivity()).getOrderType();
        } else if (activity instanceof MainActivity) {
            orderType = "5";
        }

        return orderType;
    }

    /**
     * Types "2" and "4" get the result-document tip and "3" gets the PPT tip. Type "1", "5" and a
     * null type, which becomes "null", all keep the report tip.
     */
    public String getOrderTip(){

        String orderType = String.valueOf(this.getOrderType());

        String resultDocumentTip = "请先下载结果文档，点击「下载结果文档」按钮";

        String pptTip = "请先下载PPT，点击「下载PPT」按钮";

        String defaultTip = "请先下载报告，点击「下载报告」按钮";

        String tip = defaultTip;

        if(orderType.equals("1")){
            tip =  defaultTip;
        }else if(orderType.equals("2")){
            tip = resultDocumentTip;
        }else if(orderType.equals("3")){
            tip = pptTip;
        }else if(orderType.equals("4")){
            tip = resultDocumentTip;
        }

        return tip;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sends the page-view log on every resume, not only the first.
     */
    @Override
    public void onResume() {
        super.onResume();

        sendOperateLog("pv_ps_AI查重报告页");
    }
    /**
     * Assigns the view fields that onLoadData and the callback use. orderGrid is not looked up
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.order_records_main, container, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        scrollView = rootView.findViewById(R.id.orderScroll);

        loadingView = rootView.findViewById(R.id.orderLoading);

        emptyView = rootView.findViewById(R.id.orderEmpty);

        // The empty pane is tappable and opens the sample report.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSampleReport();
            }
        });

        return rootView;
    }

    /**
     * Asks RequestManager to cancel the requests filed under this page's name, so a pending list
     * response is not delivered after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(getActivity()).cancelAll(getPageName());
    }

    /**
     * Stops early if the login check fails. Otherwise it queues the list request and shows the
     * loading pane until the callback swaps it out.
     */
    @Override
    public void onLoadData() {

       if(!checkLoginOrRedirect(true)){
           return;
       }

        OrderListCallback callback = new OrderListCallback(getContext());

        String url = UrlConstants.baseUrl + "v1/common/order/list";

        // Requests a page size of 10 and sends no page number.
        url = url + "?pageSize=10";

        url = url + "&userId=" + getUserId();

        // The orderType parameter is left out entirely when the host supplies no type.
        if(getOrderType() != null){
            url = url + "&orderType=" + getOrderType();
        }

        JsonGetRequest request = new JsonGetRequest(getActivity(), callback, callback, null, url, com.android.volley.Request.Method.GET);

        RequestManager.getInstance(getActivity()).addRequest(request);

        // The panes change after the request is queued; the callback later hides the loading pane.
        loadingView.setVisibility(View.VISIBLE);

        scrollView.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter over the returned list on every load, replacing the previous one.
     */
    public void showOrderList(List<Map<String, Object>> orderList) {
        OrderListAdapter adapter = new OrderListAdapter(getActivity(), orderList);
        orderGrid = rootView.findViewById(R.id.orderGrid);

        orderGrid.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
