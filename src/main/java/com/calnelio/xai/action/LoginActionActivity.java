/*
 * Shows a login screen whose one button only pops a short toast. onCreate inflates the layout
 * before binding the button, and the activity hands its class name and itself to the base class as
 * its id and context.
 */
package com.calnelio.xai.action;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import app.ui.BaseActivity;

import com.calnelio.xai.R;

public class LoginActionActivity extends BaseActivity {
    private Button loginButton;

    public void setupLoginButton() {
        // This must run after setContentView, as onCreate does; otherwise findViewById returns
        // null and setOnClickListener throws.
        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LoginActionActivity.this, "登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public String getAppId() {
        return LoginActionActivity.class.getName();
    }

    @Override
    public Context getContext() {
        return LoginActionActivity.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_action);
        setupLoginButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

}
