/*
 * Robolectric tests for the daily list, daily detail with its recommendations, and the article and
 * daily web pages. A fresh AppHost per test starts a screen with the intent extras it reads, runs
 * the host so the backend requests finish, and then checks the views, the backend's request log
 * and the app's logged page events for the logged-in user.
 */
package com.calnelio.xai.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.home.ArticleDetailActivity;
import com.calnelio.xai.navigation.DailyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Daily list, daily detail with its recommendations, and the article pages. */
@RunWith(AppTestRunner.class)
public class DailyTest {

    /**
     * JUnit builds a new instance for each test, so every test starts with its own host and
     * activity stack.
     */
    private final AppHost host = new AppHost();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyListOfATypeOpensTheTappedItem() throws Exception {
        String userId = AppHost.login("daily-list");
        // dailyType selects which list the backend returns, and the test data gives two items for
        // type 7.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyListActivity.class).putExtra("dailyType", 7);
        Activity list = host.start(intent);
        host.run(1000);
        ListView listView = list.findViewById(R.id.daily_list);
        assertEquals(2, listView.getCount());
        assertEquals("AI率高怎么办", ((Map<?, ?>) listView.getItemAtPosition(1)).get("title"));
        // Clicking position 1 opens the detail screen for that row, whose title, time and content
        // come from the backend's detail data.
        listView.performItemClick(listView, 1, 1);
        Activity detail = host.run(1000);
        assertEquals(DailyDetailActivity.class, detail.getClass());
        assertEquals("AI率高怎么办", text(detail, R.id.title));
        assertEquals("2024-03-07 09:00:00", text(detail, R.id.time));
        assertEquals("AI率偏高时，先找出模板化的段落，再用自己的经历和数据重写。", text(detail, R.id.content));
        // Opening the detail screen must log its page-view event for this user.
        assertTrue(AppHost.logged(userId, "pv_ps_精选详情页"));
    }

    @Test
    public void dailyListFailureShowsTheEmptyList() throws Exception {
        AppHost.login("daily-failure");
        String baseUrl = app.util.UrlConstants.baseUrl;
        // Points requests at a local port the test expects to be unreachable, so the list load
        // fails, and the finally block restores the shared static URL.
        app.util.UrlConstants.baseUrl = "http://127.0.0.1:9/bangbang/";
        try {
            Activity list = host.start(new Intent(RuntimeEnvironment.getApplication(), DailyListActivity.class).putExtra("dailyType", 6));
            host.run(1000);
            assertEquals("网络异常，请稍后再试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // On failure the empty view is shown and the loading view is hidden, alongside the
            // network error toast.
            assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.daily_empty).getVisibility());
            assertEquals(android.view.View.GONE, list.findViewById(R.id.daily_loading).getVisibility());
        } finally {
            app.util.UrlConstants.baseUrl = baseUrl;
        }
    }

    @Test
    public void detailRecommendsItemsOfTypesSixToEightAndOpensThem() throws Exception {
        AppHost.login("daily-detail");
        Activity detail = host.start(new Intent(RuntimeEnvironment.getApplication(), DailyDetailActivity.class).putExtra("id", "2"));
        host.run(1000);
        ListView recommendations = detail.findViewById(R.id.recommendList);
        // The count is the adapter's rows, while the child count below is the views actually laid
        // out.
        assertEquals(6, recommendations.getCount());
        // GridviewCustom/ListViewCustom: the list inside the page's scroll view shows every row.
        assertEquals(6, recommendations.getChildCount());
        // The detail screen must have fetched its recommendations from the v3/daily/recommend
        // endpoint.
        assertTrue(AppTestRunner.backend().requests().stream().anyMatch(r -> r.startsWith("GET v3/daily/recommend")));
        // Tapping row 3 opens another detail screen, which must show that item's title instead of
        // the current one.
        recommendations.performItemClick(recommendations, 3, 3);
        Activity next = host.run(1000);
        assertTrue(next != detail);
        assertEquals("如何降低重复率", text(next, R.id.title));
    }

    @Test
    public void dailyArticlePageLoadsItsUrlAndLogsItsId() throws Exception {
        String userId = AppHost.login("daily-article");
        String url = AppTestRunner.backend().baseUrl() + "pages/daily-5.html";
        Activity page = host.start(new Intent(RuntimeEnvironment.getApplication(), DailyActivity.class)
                .putExtra("id", "5").putExtra("url", url));
        host.run(500);
        // The web view must load exactly the URL passed in the intent, and the page logs a view
        // event built from the id extra.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(AppHost.logged(userId, "dailyArticleView_5"));
    }

    @Test
    public void articleDetailShowsTheArticle() throws Exception {
        String userId = AppHost.login("article");
        Activity article = host.start(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", "6"));
        host.run(1000);
        assertEquals("参考文献格式速查", text(article, R.id.article_title));
        assertEquals("参考文献格式速查", article.getTitle().toString());
        // The info line starts with the publish time followed by the read count, whose value is
        // not fixed.
        assertTrue(text(article, R.id.article_info).startsWith("2024-03-06 09:00:00    阅读 "));
        assertTrue(AppHost.logged(userId, "pv_ps_文章详情页"));
    }
}
