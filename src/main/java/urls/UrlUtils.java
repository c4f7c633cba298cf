package urls;

import android.net.Uri;

public class UrlUtils {

    /**
     * The suffix of the URL's last path segment, dot included (".zip"), or "" when it has none.
     */
    public static String getUrlSuffix(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.lastIndexOf('.') < 0) {
            return "";
        }
        return name.substring(name.lastIndexOf('.'));
    }
}
