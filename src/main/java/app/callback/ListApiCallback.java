/*
 * Gives subclasses one entry point for lists. onSuccess runs after a successful reply, after a
 * failed status and after a network error, the last two with a new empty list once the toast is
 * shown. A subclass that clears a loading state in onSuccess therefore has it cleared on each of
 * these three paths.
 */
package app.callback;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.HttpUtils;

/**
 * Hands the list under data.list of a successful reply to onSuccess; any other status shows
 * "data" as the message and an empty list.
 */
public abstract class ListApiCallback implements Response.Listener<Map<String, Object>>, Response.ErrorListener {

    protected Context context;

    public ListApiCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(List<Map<String, Object>> list);

    @Override
    public void onResponse(Map<String, Object> response) {
        // Same test as ApiCallback: a status whose text is "1" counts as success.
        if (response.get("status") != null && "1".equals(response.get("status").toString())) {
            onSuccess(HttpUtils.getList(response));
        } else {
            Object message = response.get("data");
            Toast.makeText(context, message == null ? "请求失败，请稍后再试" : message.toString(), Toast.LENGTH_SHORT).show();
            onSuccess(new ArrayList<Map<String, Object>>());
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
        onSuccess(new ArrayList<Map<String, Object>>());
    }
}
