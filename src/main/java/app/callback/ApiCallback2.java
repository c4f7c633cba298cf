package app.callback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Hands the whole reply to onSuccess and a network failure to onFailure.
 */
public abstract class ApiCallback2 implements Response.Listener<Map<String, Object>>, Response.ErrorListener {

    public abstract void onSuccess(Map<String, Object> response);

    public abstract void onFailure(VolleyError error);

    @Override
    public void onResponse(Map<String, Object> response) {
        onSuccess(response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        onFailure(error);
    }
}
