/*
 * Base for the app's fragments: mirrors BaseActivity's preference helpers against the same "bang"
 * store, using the host activity as the Context, so those helpers need the fragment to be
 * attached. After the view is created it calls the onLoadData hook. checkLoginOrRedirect starts
 * LoginActivity when no user id is stored. Operation logs are posted to "v2/log/create" and tagged
 * with getPageName(), and onDestroy cancels every request carrying that tag.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.calnelio.xai.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import app.callback.LogCallback;

import app.util.HttpUtils;
import app.util.RequestManager;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Runs each time a view is created, including when the view is rebuilt after returning
        // from the back stack.
        onLoadData();
    }

    public void onLoadData() {

    }

    /**
     * 检查用户是否登录状态。
     * 如果用户未登录（即用户 ID 为空），则会启动 LoginActivity。
     *
     * @param isStartHomePage 是否在登录过程中启动首页。
     * @return 如果用户已登录则返回 true，否则返回 false。
     */
    public boolean checkLoginOrRedirect(boolean isStartHomePage) {
        boolean hasLogin = true;
        // Both an empty id and the default "0" from getUserId count as logged out.
        if (StringUtils.isEmpty(this.getUserId()) || "0".equals(this.getUserId())) {
            hasLogin = false;
            // 当前为未登录状态
            Intent intent = new Intent(getContext(), LoginActivity.class);
            // The receiving activity must read this exact key to learn whether to open the home
            // page after login.
            intent.putExtra("isStratHomePage", isStartHomePage);
            startActivity(intent);
        }
        return hasLogin;
    }


    public String getAndroidId() {
        String androidId = this.getStringPref("androidId");
        if (StringUtils.isEmpty(androidId)) {
            // The same caching as BaseActivity.getAndroidId: the value is read once and stored
            // under "androidId".
            androidId = Settings.System.getString(this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            saveString("androidId", androidId);
        }
        return androidId;
    }

    @NonNull
    public abstract String getPageName();

    public SharedPreferences.Editor getPrefsEditor() {
        SharedPreferences sharedPreferences = this.getPrefs();
        return sharedPreferences.edit();
    }

    public SharedPreferences getPrefs() {
        Context context = this.getActivity();
        // getActivity() supplies the Context, so this works only while the fragment is attached.
        return context.getSharedPreferences("bang", Context.MODE_MULTI_PROCESS);
    }

    public String getUserId() {
        return this.getPrefs().getString("id", "0");
    }

    public void sendOperateLog(String operateType) {

        Map<String, String> formData = new HashMap<>();
        formData.put("userId", this.getUserId());
        formData.put("operateType", operateType);
        formData.put("androidId", this.getAndroidId());
        formData.put("appName", "xai");
        // Tagged with getPageName() so that onDestroy cancels the log request if it is still
        // pending.
        HttpUtils.post("v2/log/create", formData, new LogCallback("", getContext()), getPageName(), getContext());
    }

    public void logDebug(String s) {
        Log.i("banglog", s);
    }

    public String getStringPref(String key) {
        return this.getPrefs().getString(key, "");
    }

    public String getStringPrefOrDefault(String key, String defaultValue) {
        return this.getPrefs().getString(key, defaultValue);
    }

    /**
     * Shows the animation and hides the content while loading, then the reverse; the animation is
     * cancelled before its view is hidden.
     */
    protected void setLoading(LottieAnimationView loading, boolean isLoading, LinearLayout loadedLayout) {
        if (isLoading) {
            // 加载开始时的处理
            logDebug("数据加载开始...");
            loading.setVisibility(View.VISIBLE);
            loadedLayout.setVisibility(View.GONE);
            loading.playAnimation();
        } else {
            // 加载结束时的处理
            logDebug("数据加载完成...");
            loading.cancelAnimation();
            loading.setVisibility(View.GONE);
            loadedLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存String值
     */
    public void saveString(String key, String val) {
        SharedPreferences.Editor prefEditor = this.getPrefsEditor();
        prefEditor.putString(key, val);
        prefEditor.commit();
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null before attach and after detach.
        return getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestManager.getInstance(getContext()).cancelAll(getPageName());
    }
}
