/*
 * Runs one GET login request and switches the screen between a loading state and an error state
 * around it. onCreate either logs in at once, when the "isAgree" preference holds "agree", or
 * sends the user to the tips page first, whose answer comes back through onTipsResult. login
 * builds the query and queues the request on RequestManager. LoginCallback then either stores the
 * reply and calls onLoggedIn, or uses showState to put the screen in its error state, where the
 * retry button calls login again.
 */
package com.calnelio.xai.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.apache.commons.lang3.StringUtils;

import com.calnelio.xai.R;
import com.calnelio.xai.home.MainActivity;

import java.util.Map;

import app.callback.ApiCallback2;
import app.request.JsonGetRequest;
import app.ui.BaseActivity;
import app.util.AppUtils;
import app.util.HttpUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

/**
 * Signs the device in. On first run the user must agree to the tips page first (TipsActivity
 * answers 200 agreed / 999 declined; declining leaves the app). The reply is stored with
 * AppUtils.saveUserInfo; then MainActivity opens unless the "isStratHomePage" extra is false
 * (a screen that asked for login gets back to its own page).
 */
public class LoginActivity extends BaseActivity {

    /**
     * showState sets all three views: the progress bar shows while a request runs, the retry
     * button shows otherwise, and the message shows in both states.
     */
    private ProgressBar progressBar;
    private TextView messageView;
    private Button retryButton;

    /**
     * Registered anew in every onCreate, so onTipsResult also gets answers to a tips page that an
     * earlier instance of this activity launched.
     */
    private ActivityResultLauncher<Intent> tipsLauncher;

    @Override
    public String getAppId() {
        return LoginActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_login);
        progressBar = findViewById(R.id.login_progress);
        messageView = findViewById(R.id.login_message);
        retryButton = findViewById(R.id.login_retry_button);
        retryButton.setOnClickListener(v -> login());

        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why this happens in onCreate and not later.
        tipsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onTipsResult);
        if ("agree".equals(getStringPref("isAgree"))) {
            login();
        } else if (savedInstanceState == null) {
            // After a re-creation the tips page is still open and its answer comes to onTipsResult.
            tipsLauncher.launch(new Intent(this, TipsActivity.class));
        }
    }

    /**
     * 200 means agreed (TipsActivity has stored "isAgree"); anything else means the user did not
     * agree, and the app is left.
     */
    private void onTipsResult(ActivityResult result) {
        if (result.getResultCode() == 200) {
            login();
        } else {
            finish();
        }
    }

    public void login() {
        showState(true, "正在登录，请稍候...");
        // defaultString turns a null Android id or channel into "", so the parameter is sent empty
        // instead of as the text "null"; each value goes through Uri.encode before it is appended.
        String url = UrlConstants.baseUrl + "v1/user/login?androidId=" + Uri.encode(StringUtils.defaultString(getAndroidId()))
                + "&channel=" + Uri.encode(StringUtils.defaultString(AppUtils.getChannelName(this)))
                + "&userId=" + Uri.encode(getStringPref("id"));
        LoginCallback callback = new LoginCallback();
        // The same LoginCallback object fills both listener places the request takes.
        JsonGetRequest<Map<String, Object>> request = new JsonGetRequest<>(getContext(), callback, callback, null, url, Request.Method.GET);
        // The request is tagged with the class name that getAppId returns.
        request.setTag(getAppId());
        RequestManager.getInstance(getContext()).add(request);
    }

    /**
     * true gives "progress visible, retry hidden"; false gives the reverse; the message is
     * replaced in both cases.
     */
    private void showState(boolean loading, String message) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(loading ? View.GONE : View.VISIBLE);
        messageView.setText(message);
    }

    private void onLoggedIn() {
        // Defaults to true when the extra is missing, so a plain launch goes on to MainActivity;
        // the login screen closes either way.
        if (getIntent().getBooleanExtra("isStratHomePage", true)) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    /**
     * An inner class, so it can call showState and onLoggedIn of the enclosing activity.
     */
    public class LoginCallback extends ApiCallback2 {

        @Override
        public void onSuccess(Map<String, Object> response) {
            Object status = response.get("status");
            // Compares the text form of the status, so a String "1" and an Integer 1 both match,
            // while a Double 1.0 becomes "1.0" and does not.
            if (status != null && "1".equals(status.toString())) {
                AppUtils.saveUserInfo(HttpUtils.getData(response), getContext());
                onLoggedIn();
            } else {
                Object data = response.get("data");
                // Any other status shows the server's "data" as the message when there is one,
                // else the fixed fallback text; the retry button appears.
                showState(false, data != null ? data.toString() : "[CODE 1001]登录失败，请稍后重试！");
            }
        }

        @Override
        public void onFailure(VolleyError error) {
            // A failed request also ends in the error state, so the user can retry.
            showState(false, "[CODE 1001]网络请求失败，请检查网络后重试！");
        }
    }
}
