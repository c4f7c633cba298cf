package response;

import java.util.Map;

/**
 * Tells a reply's data that carries an error: an "error" or "errMsg" entry.
 */
public class ResponseUtils {

    public static boolean hasError(Map<String, Object> data) {
        return data == null || data.get("error") != null || data.get("errMsg") != null;
    }
}
