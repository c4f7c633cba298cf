package helper;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnelio.xai.util.customview.CustomWebView;

/**
 * Ties a button to a web view of the same screen: a tap loads the url (fresh, JavaScript on) in it.
 */
public class WebViewHelper {

    public static void bindWebView(int buttonId, int webViewId, Activity activity, final String url) {
        View button = activity.findViewById(buttonId);
        final WebView webView = activity.findViewById(webViewId);
        if (button == null || webView == null) {
            return;
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        if (!(webView instanceof CustomWebView)) {
            // 默认的 WebViewClient 让链接留在本页面内打开
            webView.setWebViewClient(new WebViewClient());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(url);
            }
        });
    }
}
