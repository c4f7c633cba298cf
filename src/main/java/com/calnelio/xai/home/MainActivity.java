/*
 * Runs the app's main screen: a FragmentTabHost with four tabs, an options menu and the start-up
 * wiring for JPush notifications. onCreate sets up the action bar, starts JPush, creates the
 * high-priority channel, builds the tabs, then posts a home-configuration request.
 * InitDataCallback stores the reply's keys through AppUtils or shows the server's message.
 * onTabChanged keeps the action bar title in step with the selected tab. The
 * notification-permission reply arrives in onRequestPermissionsResult, and onDestroy cancels
 * requests filed under getAppId through RequestManager.
 */
package com.calnelio.xai.home;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTabHost;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.calnelio.xai.R;
import com.calnelio.xai.commonorder.OrderRecordsFragment;
import com.calnelio.xai.create.CreateReduceActivity;
import com.calnelio.xai.daily.DailyListFragment;
import com.calnelio.xai.navigation.AboutActivity;
import com.calnelio.xai.navigation.FeedbackActivity;

import com.android.volley.VolleyError;

import push.PushHelper;

import app.ui.BaseActivity;
import app.ui2.HomeFragment;
import app.ui2.MineFragment;

import app.callback.ApiCallback2;

import config.ConfigStore;

import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.ImageLoader;
import app.util.RequestManager;
import app.util.UrlConstants;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseActivity implements TabHost.OnTabChangeListener {
    /**
     * Filled once by the static initializer below with 4, 5 and 6.
     */
    public static final Set<Integer> tabIds;

    static {
        tabIds = new HashSet<>();
        tabIds.add(4);
        tabIds.add(5);
        tabIds.add(6);
    }

    /**
     * Assigned and set up in onCreate; addTab and the tab listener both use it, so addTab must not
     * run before the setup call.
     */
    private FragmentTabHost tabHost;
    private android.view.GestureDetector gestureDetector;
    /**
     * Cached reflected method, so the lookup runs once and every later tab change only invokes it.
     */
    private Method hideAnimationMethod;
    private Menu optionsMenu;

    /**
     * Channel id "jpush_high" uses IMPORTANCE_HIGH so notifications posted to it can show as
     * banners. Channels exist only from API 26, so older devices skip this. It runs on every
     * onCreate; Android keeps an existing channel's importance when the same id is created again.
     */
    private void createHighPriorityChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("jpush_high", "重要提醒", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("横幅通知");
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * getDeclaredMethod only finds the method if it is declared on the action bar's own runtime
     * class, not a superclass. Any failure, including a null action bar, is swallowed, so a tab
     * switch still goes ahead with the animation left on.
     */
    private void disableTabAnimation() {
        try {
            // 通过反射关闭 ActionBar 的显示/隐藏动画
            if (hideAnimationMethod == null) {
                hideAnimationMethod = getSupportActionBar().getClass().getDeclaredMethod("setShowHideAnimationEnabled", boolean.class);
            }
            hideAnimationMethod.invoke(getSupportActionBar(), false);
        } catch (Exception e) {
        }
    }

    /**
     * The signature matches DialogInterface.OnClickListener so it can be passed as a method
     * reference to the dialog's positive button; both arguments are ignored.
     */
    private void openNotificationSettings(DialogInterface dialog, int which) {
        PushHelper.openSettings(this);
    }


    /**
     * The indicator view is inflated against the tab widget for layout parameters but not attached
     * (false); FragmentTabHost attaches it. tabTag is the id later passed to onTabChanged, and the
     * fragment class is created by FragmentTabHost when its tab is first shown, with null
     * arguments.
     */
    public void addTab(LayoutInflater layoutInflater, String tabTag, Class<?> fragment, int resId, int tabTitle) {
        View tabContentView = layoutInflater.inflate(R.layout.tab_content, tabHost.getTabWidget(), false);

        ImageView tabIcon = tabContentView.findViewById(R.id.tab_icon);
        TextView tabText = tabContentView.findViewById(R.id.tab_text);

        tabIcon.setImageResource(resId);
        tabText.setText(tabTitle);

        // Create a tab and add it to the FragmentTabHost
        tabHost.addTab(tabHost.newTabSpec(tabTag).setIndicator(tabContentView), fragment, null);
    }

    /**
     * Called from onCreate right after loadHomeInfo posts its request, so it runs without waiting
     * for that request's callback.
     */
    public void cacheDemoUrlsAndImages() {
        ConfigStore.saveUrl(UrlConstants.aigcReportDemoUrl, getContext());
        ConfigStore.saveUrl(UrlConstants.reportDemoUrl, getContext());
        ImageLoader.preload(getContext(), getGroupChatUrl());
        ImageLoader.preload(getContext(), getCheckStatusImageUrl());
    }

    /**
     * Returns the class name; loadHomeInfo and onDestroy use it as the base of the request tag.
     */
    @Override
    public String getAppId() {
        return MainActivity.class.getName();
    }


    /**
     * Back never closes the screen directly; it only opens the exit dialog.
     */
    @Override
    public void onBackPressed() {
        showExitFinishDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 首先调用基类的 onCreate 方法
        super.onCreate(savedInstanceState);
        
        // 配置 ActionBar
        androidx.appcompat.app.ActionBar actionBar = super.getSupportActionBar();
        // The action bar is used without a null check, here and in onTabChanged, so the theme must
        // provide one.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setElevation(0);
        actionBar.setDisplayUseLogoEnabled(false);
        
        // ① 关闭 JPush 调试模式
        JPushInterface.setDebugMode(false);
        
        // ② 初始化 JPush SDK
        Application application = getApplication();
        // Uses the Application context, so the SDK holds no reference to this activity.
        JPushInterface.init(application);
        
        // ③ 开启极光采集能力
        JCollectionAuth.setAuth(application, true);
        
        // ④ 创建高优先级通知渠道
        createHighPriorityChannel();
        
        // ⑤ 保存标识位
        AppUtils.saveString("isLoggedBeforeTag", "yes", getContext());

        // Must come before the findViewById call that follows, which looks up tabHost in this
        // layout.
        setContentView(R.layout.activity_main);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        this.tabHost = findViewById(R.id.tabHost);
        // setup must run before any addTab; R.id.realtabcontent is the container that the selected
        // tab's fragment is placed in.
        this.tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        // Set before the tabs are added: adding the first tab makes it current, which fires
        // onTabChanged("TAB_HOMEPAGE") and sets the home title.
        this.tabHost.setOnTabChangedListener(this);

        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.setDividerDrawable(null);

        // Stops parent views from intercepting touches on the tab bar. Returning false leaves the
        // event to the widget's own handling, so taps still switch tabs.
        tabWidget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                // 未创建手势检测器时交由默认处理
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
        });

        // Each tag here must match a string checked in onTabChanged, or switching to that tab
        // leaves the previous title. The first tab added is the one shown at start.
        addTab(layoutInflater, "TAB_HOMEPAGE", HomeFragment.class, R.drawable.uc_tab_home, R.string.main_tab_text_home);
        addTab(layoutInflater, "TAB_REPORT", OrderRecordsFragment.class, R.drawable.uc_icon_report_list, R.string.main_tab_text_report);
        addTab(layoutInflater, "TAB_DISCOVERY", DailyListFragment.class, R.drawable.uc_tab_daily, R.string.main_tab_text_discovery);
        addTab(layoutInflater, "TAB_MINE", MineFragment.class, R.drawable.uc_tab_mine, R.string.main_tab_text_mine);

        tabHost.getTabWidget().setDividerDrawable(null);

        loadHomeInfo();
        cacheDemoUrlsAndImages();
        PushHelper.init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items in R.menu.home are handled in onOptionsItemSelected.
        this.getMenuInflater().inflate(R.menu.home, menu);
        this.optionsMenu = menu;
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy() runs first; then every request still queued under this activity's
        // getAppId() tag is cancelled.
        RequestManager.getInstance(this).cancelAll(getAppId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each navigation item calls sendOperateLog with a label before starting its screen. The close
        // item shows the exit dialog instead.
        switch (item.getItemId()) {
            case R.id.action_feedback:
                Intent intent = new Intent(this, FeedbackActivity.class);
                sendOperateLog("pv_btn_反馈");
                startActivity(intent);
                return true;
            case R.id.action_reduce:
                Intent intentR = new Intent(this, CreateReduceActivity.class);
                sendOperateLog("pv_btn_人工降重");
                startActivity(intentR);
                return true;
            case R.id.action_close:
                showExitDialog();
                return true;
            case R.id.action_about:
                Intent intent2 = new Intent(this, AboutActivity.class);
                sendOperateLog("pv_btn_关于");
                startActivity(intent2);
                return true;
            default:
                // Items not listed here, such as home or up, fall through to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 通知权限请求结果
        if (requestCode == PushHelper.REQUEST_CODE_NOTIFICATION) {
            // An empty grantResults array, which happens when the request is cancelled, counts as
            // a denial.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // After a grant JPush is initialized again, this time with the activity context.
                JPushInterface.init(this);
                Toast.makeText(this, "通知权限已开启，可接收横幅通知", Toast.LENGTH_SHORT).show();
            } else {
                // From Android 13, a false rationale right after a denial means the system will
                // not show the prompt again, so only the settings screen can grant the permission.
                // The dialog offers that path; otherwise a toast is enough.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {
                    new AlertDialog.Builder(this)
                            .setTitle("通知权限已拒绝")
                            .setMessage("请在设置中开启通知权限，以接收重要提醒")
                            .setPositiveButton("去设置", this::openNotificationSettings)
                            .setNegativeButton("取消", null)
                            .show();
                } else {
                    Toast.makeText(this, "未开启通知权限，可能无法接收横幅提醒", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTabChanged(java.lang.String tabId) {
        disableTabAnimation();
        getSupportActionBar().setElevation(0);
        if ("TAB_HOMEPAGE".equals(tabId)) {
            getSupportActionBar().setTitle(R.string.main_tab_text_home);
        } else if ("TAB_MINE".equals(tabId)) {
            getSupportActionBar().setTitle(R.string.main_tab_text_mine);
        } else if ("TAB_REPORT".equals(tabId)) {
            getSupportActionBar().setTitle(R.string.main_tab_text_report);
        } else if ("TAB_DISCOVERY".equals(tabId)) {
            getSupportActionBar().setTitle(R.string.main_tab_text_discovery);
        } else if ("TAB_INFORMATION".equals(tabId)) {
            getSupportActionBar().setTitle(R.string.main_tab_text_information);
        }
    }

    public void loadHomeInfo() {
        // Posts with no parameters under the tag getAppId()+"-init"; the reply goes to
        // InitDataCallback.
        HttpUtils.post("v3/base/info", null, new InitDataCallback(), getAppId() + "-init", getContext());
    }

    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Inner class, so it uses the enclosing activity for its context and logging; toast keeps the
     * last toast it showed.
     */
    public class InitDataCallback extends ApiCallback2 {
        Toast toast;

        @Override
        public void onFailure(VolleyError error) {
            MainActivity.this.logDebug("初始化数据获取失败");
            toast = Toast.makeText(MainActivity.this.getContext(), "[CODE 1001]网络请求失败，请稍后重试！", Toast.LENGTH_SHORT);
            toast.show();
        }

        @Override
        public void onSuccess(Map<java.lang.String, Object> map) {
            // Compares through toString, so a status of Integer 1 or String "1" both pass. A
            // status of "0", or a missing status, goes to the else branch.
            if (map.get("status") != null && "1".equals(map.get("status").toString())) {
                // Raw cast: if data is present but not a Map, this throws ClassCastException.
                Map data = (Map) map.get("data");
                if (data != null && !data.isEmpty()) {
                    // Null or empty data saves nothing and shows nothing. Otherwise only the keys
                    // named in this array are handed to AppUtils.saveMap.
                    AppUtils.saveMap(new java.lang.String[]{
                            "wechat", "wechatUrl", "privacyUrl", "privacyUrlForCompany",
                            "privacyUrlForPersonal", "statementUrl", "statementUrl", "payUrl", "companyWechatSwitch",
                            "conf_one_more_describe", "conf_one_more_title", "conf_image_for_center_service", "conf_image_for_check_status",
                            "conf_describe_for_check_status", "conf_image_for_member", "groupChatUrl", "unlockReportSwitch",
                            "conf_describe_for_unlock_report", "conf_title_for_unlock_report", "conf_image_for_unlock_report",
                            "conf_member_title_home", "conf_member_describe_home", "config_member_product_title1",
                            "config_member_product_title2", "config_member_product_title3", "config_member_product_title4",
                            "config_member_product_describe1", "config_member_product_describe2", "config_member_product_describe3",
                            "config_member_product_describe4", "conf_member_introduce_mine_xai", "conf_member_title_report",
                            "conf_member_describe_report", "AIGCReduceDescribe", "reduceDescribe", "conf_xpaper_recharge_page", "conf_xpaper_balance_page",
                            "conf_unlock_report_price", "conf_one_more_click_url", "conf_one_free_tips", "conf_one_pay_describe",
                            "conf_one_pay_image_url", "conf_describe_for_speed_report"}, data, MainActivity.this.getContext());
                }
            } else {
                // The server's message is taken from data. When data is absent, the literal text
                // "null" is shown.
                java.lang.String message = map.get("data") == null ? "null" : map.get("data").toString();
                toast = Toast.makeText(MainActivity.this.getContext(), message, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

}
