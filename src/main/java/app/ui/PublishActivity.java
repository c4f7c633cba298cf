/*
 * BaseActivity subclass for publish screens. PublishCallback handles the result of a publish
 * request: on status "1" it shows the success message and finishes the activity. On any failure it
 * re-enables publishButton and restores its text from buttonLabel, so both fields must be set
 * before a callback fires. Subclasses can replace the texts through getMessages and
 * getSuccessMessage.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.calnelio.xai.R;

import app.util.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;
import java.util.Objects;

public class PublishActivity extends BaseActivity {

    public String buttonLabel;
    public Button publishButton;

    /**
     * Index 1 is the failure text that PublishCallback uses for network errors and for non-"1"
     * results without data.
     */
    String[] messages = new String[]{
            "发布成功",
            "服务繁忙,请稍后重试"
    };

    protected String[] getMessages() {
        return messages;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    /**
     * Appends "&appName=xai&versionName=<version>", so url needs an existing query; it returns
     * null when the package lookup fails, and callers must handle that.
     */
    public String appendAppInfo(String url) {
        String versionName = null;
        try {
            versionName = getBaseContext().getPackageManager().getPackageInfo(this.getBaseContext().getPackageName(), 0).versionName;
            url += "&appName=xai&versionName=" + versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            url = null;
        }
        return url;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 显示返回键
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after BaseActivity.onDestroy, which cancels the same tag.
        RequestManager.getInstance(this).cancelAll(getAppId());
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // 处理返回键点击事件
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public String getSuccessMessage() {
        return "发布成功";
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getAppId() {
        return null;
    }

    public class PublishCallback implements Response.Listener<Map<String, Object>>, Response.ErrorListener {
        Toast toast;

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only this network-error path also resets the background to colorPrimary; the
            // status-based failures below restore just the enabled state and the label.
            toast = Toast.makeText(PublishActivity.this, getMessages()[1], Toast.LENGTH_SHORT);
            toast.show();
            publishButton.setEnabled(true);
            publishButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            publishButton.setText(getButtonLabel());
        }

        @Override
        public void onResponse(Map<String, Object> formData) {
            // A null status shows code 1002, "1" shows success and closes the screen, and any
            // other status shows the server's "data" text, or messages[1] when data is null.
            Object status = formData.get("status");
            if (status == null) {
                toast = Toast.makeText(PublishActivity.this, "[CODE 1002]服务异常，请稍后重试！", Toast.LENGTH_SHORT);
                publishButton.setEnabled(true);
                publishButton.setText(getButtonLabel());
            } else if ("1".equals(status.toString())) {
                toast = Toast.makeText(PublishActivity.this, getSuccessMessage(), Toast.LENGTH_SHORT);
                finish();
            } else {
                toast = Toast.makeText(PublishActivity.this, Objects.toString(formData.get("data"), getMessages()[1]), Toast.LENGTH_SHORT);
                publishButton.setEnabled(true);
                publishButton.setText(getButtonLabel());
            }
            // Every branch assigns toast, so it is always set here.
            toast.show();
        }
    }

}
