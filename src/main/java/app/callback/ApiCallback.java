/*
 * Turns each reply map into either a handleData call or a toast. The status is compared as text,
 * so a JSON number 1 (read as Integer 1, whose toString is "1") and the string "1" both count as
 * success. A Volley network error shows a fixed toast and never reaches handleData.
 */
package app.callback;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import app.util.HttpUtils;

/**
 * Handles a reply of the form {"status", "data"}: status "1" hands "data" to handleData, any other
 * status shows "data" as the message.
 */
public abstract class ApiCallback implements Response.Listener<Map<String, Object>>, Response.ErrorListener {

    protected Context context;
    /**
     * Set on each successful reply so subclasses can read it outside handleData; it stays null
     * until the first success.
     */
    protected Map<String, Object> responseData;

    public ApiCallback(Context context) {
        this.context = context;
    }

    public abstract void handleData(Map<String, Object> data);

    @Override
    public void onResponse(Map<String, Object> response) {
        if (response.get("status") != null && "1".equals(response.get("status").toString())) {
            responseData = HttpUtils.getData(response);
            handleData(responseData);
        } else {
            Object message = response.get("data");
            Toast.makeText(context, message == null ? "请求失败，请稍后再试" : message.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
    }
}
