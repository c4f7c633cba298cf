/*
 * Creates a single RequestManager lazily, under the class lock, on the first getInstance call, and
 * builds its queue from the application context, so the queue holds that context rather than the
 * one passed in, and contexts passed on later calls are ignored. add and addRequest both enqueue.
 * cancelAll drops the requests carrying a tag and ignores a null tag.
 */
package app.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley RequestQueue for the app; pages tag their requests and cancel them by tag.
 */
public class RequestManager {

    private static RequestManager instance;
    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public static RequestQueue getRequestQueue(Context context) {
        return getInstance(context).requestQueue;
    }

    public <T> void add(Request<T> request) {
        requestQueue.add(request);
    }

    public <T> void addRequest(Request<T> request) {
        add(request);
    }

    public void cancelAll(Object tag) {
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
