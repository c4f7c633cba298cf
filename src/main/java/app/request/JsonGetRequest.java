/*
 * Decodes the body with the charset named in the response headers, or UTF-8 when none is given,
 * and parses it as a JSONObject. It converts that object recursively through toMap and toValue,
 * and hands the map to the listener on delivery. A body that is not a JSON object, or a charset
 * Java does not support, becomes a ParseError, which Volley passes to the error listener.
 * getParams supplies the form fields Volley sends for a POST.
 */
package app.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A Volley request whose JSON reply is handed on as Map&lt;String,Object&gt; (arrays as
 * List&lt;Map&lt;String,Object&gt;&gt;). Method 0 is GET; 1 is POST with params as the form body.
 */
public class JsonGetRequest<T> extends Request<T> {

    /**
     * Raw listener type: the converted map reaches it through the unchecked cast to T in
     * parseNetworkResponse.
     */
    private final Response.Listener listener;
    private final Map<String, String> params;

    public JsonGetRequest(Context context, Response.Listener listener, Response.ErrorListener errorListener,
                          Map<String, String> params, String url, int method) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success((T) toMap(new JSONObject(json)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    /**
     * Copies every key, and nested values go through toValue, so {"data":{"list":[{...}]}} becomes
     * a map holding a map holding a List of maps.
     */
    private static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    /**
     * JSON objects become maps and arrays become Lists with each element converted in turn.
     * JSONObject.NULL becomes Java null, and strings, numbers and booleans are returned as parsed.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
