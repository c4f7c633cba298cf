/*
 * Shows one article. onCreate sets the layout and starts loadArticle, which sends a GET tagged
 * with getAppId to the daily view URL built from the "id" extra and the logged-in user id;
 * onStatusResult later fills the views from the reply. Every field is read as text, so missing or
 * null values display as empty strings.
 */
package article;

import android.os.Bundle;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import com.calnelio.xai.R;

import java.util.Map;

import com.android.volley.Request;

import app.request.JsonGetRequest;
import app.ui.BaseActivity;
import app.util.HttpUtils;
import app.util.RequestManager;
import app.util.UrlConstants;

/**
 * Article page: loads the item of the "id" extra (same backend view as the daily items) and shows
 * its title, time, view count and content. Subclasses give getAppId/getContext and their page log.
 */
public abstract class BaseArticleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        loadArticle();
    }

    public String getArticleId() {
        return getIntent().getStringExtra("id");
    }

    public void loadArticle() {
        ResponseCallback callback = new ResponseCallback();
        // For id 42 and user 7 the URL is dailyViewUrl followed by "42?userId=7"; a missing extra
        // puts the text "null" into the path.
        String url = UrlConstants.dailyViewUrl + getArticleId() + "?userId=" + getLoginUserId();
        JsonGetRequest<Map<String, Object>> request = new JsonGetRequest<>(getContext(), callback, callback, null, url, Request.Method.GET);
        request.setTag(getAppId());
        RequestManager.getInstance(getContext()).add(request);
    }

    /** Missing keys leave their view empty. */
    @Override
    public void onStatusResult(Map<String, Object> response) {
        Map<String, Object> article = HttpUtils.getData(response);
        String title = text(article, "title");
        ((TextView) findViewById(R.id.article_title)).setText(title);
        if (StringUtils.isNotEmpty(title)) {
            setTitle(title);
        }
        // The info line joins the time and the view count. With an empty createTime and viewTimes
        // 12 it is "    阅读 12", which the trim below turns into "阅读 12".
        String info = text(article, "createTime");
        if (StringUtils.isNotEmpty(text(article, "viewTimes"))) {
            info += "    阅读 " + text(article, "viewTimes");
        }
        ((TextView) findViewById(R.id.article_info)).setText(info.trim());
        ((TextView) findViewById(R.id.article_content)).setText(text(article, "content"));
    }

    /**
     * Turns a missing key or a null value (including a JSON null converted by JsonGetRequest) into
     * "", so callers can test with isNotEmpty and concatenate without null checks.
     */
    private static String text(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }
}
