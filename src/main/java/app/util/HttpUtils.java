/*
 * Reads fields out of decoded JSON replies and sends requests to the backend. A reply is a map
 * whose "data" entry holds the payload. post turns a parameter map into a query string on the base
 * URL and queues a Volley GET request. One callback object serves as both the reply listener and
 * the error listener.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.android.volley.Response;
import app.request.JsonGetRequest;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtils {

    public static boolean hasNextPage(Map<String, Object> returnMap) {
        // Throws if data or its hasNextPage entry is missing, because the null is cast and then
        // unboxed.
        return (Boolean) ((Map<String, Object>) returnMap.get("data")).get("hasNextPage");
    }

    public static Map<String, Object> getData(Map<String, Object> returnMap) {
        Map<String, Object> data = (Map<String, Object>) returnMap.get("data");
        if(data==null){
            return new HashMap<>();
        }
        return data;
    }

    public static List<Map<String, Object>> getList(Map<String, Object> returnMap) {
        Map<String, Object> data = (Map<String, Object>) returnMap.get("data");
        if(data==null){
            return new ArrayList<>();
        }
        // With a data map that has no list entry, this returns null rather than an empty list.
        return (List<Map<String, Object>>) data.get("list");
    }

    public static <T extends Response.Listener<Map<String, Object>> & Response.ErrorListener> void post(final String url,  Map<String, String> params, final T callback,final String tag,final Context requestContext){
        // Example: "v2/log/create" becomes baseUrl + "v2/log/create?", and each parameter then
        // appends key=value& with the value URI-encoded, leaving a trailing &.
        String postUrl=UrlConstants.baseUrl+url+(url.endsWith("?")?"":"?");
        if (params == null) {
            params = new HashMap<>();
        }
        // The caller's map is modified in place: appName and versionName are added to it.
        params.put("appName","xai");

        try {
            PackageInfo packageInfo = requestContext.getPackageManager().getPackageInfo(requestContext.getPackageName(), 0);
            String versionName = packageInfo.versionName; // 获取版本号
            params.put("versionName",versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AppUtils.logDebug("错误！获取versionName失败");
            e.printStackTrace();
        }
        for(Map.Entry<String,String> item:params.entrySet()){
            postUrl=postUrl+item.getKey()+"="+Uri.encode(item.getValue())+"&";
        }
        // The request uses GET with a null body, so the parameters travel only in the URL;
        // parameter order follows the map's iteration order.
        Request<Map<String, Object>> request=new JsonGetRequest(requestContext,callback,callback,null,postUrl,Request.Method.GET);
        request.setTag(tag);
        RequestManager.getInstance(requestContext).add(request);
    }

}
