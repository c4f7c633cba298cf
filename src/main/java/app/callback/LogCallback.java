package app.callback;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Callback of the usage logs: the app does not act on their replies, it only notes them.
 */
public class LogCallback extends ApiCallback2 {

    private final String name;

    public LogCallback(String name, Context context) {
        this.name = name;
    }

    @Override
    public void onSuccess(Map<String, Object> response) {
        Log.i("banglog", "log " + name + " status:" + response.get("status"));
    }

    @Override
    public void onFailure(VolleyError error) {
        Log.i("banglog", "log " + name + " failed: " + error);
    }
}
