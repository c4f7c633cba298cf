/*
 * Checks the paper search list and the paper detail screen against the papers the test backend
 * serves. A search types a keyword, taps search and reads the list. A detail starts
 * XPaperDetailActivity with a paper id. Both give the screen 1000 ms to load before assertions.
 * The tests cover trimming and blank keywords, empty results, price and balance display, the web
 * pages behind the recharge and download buttons, a sold paper and an unknown id.
 */
package com.calnelio.xai.one.xpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;
import com.calnelio.xai.webview.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util.UrlConstants;

/** Paper search, list and detail. */
@RunWith(AppTestRunner.class)
public class PaperTest {

    /**
     * JUnit 4 creates a new instance for each test method, so each test drives its own host.
     */
    private final AppHost host = new AppHost();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the keyword, taps search and returns the list after loading. Its count reflects the
     * new search only if the screen accepted the keyword.
     */
    private ListView search(Activity search, String keyword) throws Exception {
        ((EditText) search.findViewById(R.id.searchInput)).setText(keyword);
        search.findViewById(R.id.searchButton).performClick();
        host.run(1000);
        return search.findViewById(R.id.xpaper_list);
    }

    private Activity detail(String paperId) throws Exception {
        // The paper id travels as the "paperId" string extra.
        Activity detail = host.start(new Intent(RuntimeEnvironment.getApplication(), XPaperDetailActivity.class).putExtra("paperId", paperId));
        host.run(1000);
        return detail;
    }

    @Test
    public void searchListsPapersAndOpensTheTappedOne() throws Exception {
        AppHost.login("paper-search");
        Activity search = host.start(new Intent(RuntimeEnvironment.getApplication(), XPaperForSearchActivity.class));
        host.run(1000);
        // Before any keyword is typed, the screen lists all three papers the backend serves.
        assertEquals(3, ((ListView) search.findViewById(R.id.xpaper_list)).getCount());
        // Surrounding spaces are ignored, so " 数学 " matches the same single paper as "数学".
        ListView list = search(search, " 数学 ");
        assertEquals(1, list.getCount());
        // findViewById on the activity finds the first row's title, which is the only row here.
        assertEquals("小学数学课堂提问策略研究", text(search, R.id.xpaper_title));
        // The price is the number followed by the cost_score string, with no space between them.
        assertEquals("20" + search.getString(R.string.cost_score), text(search, R.id.xpaper_price));
        // A blank keyword is refused with a toast, and the previous single result stays listed.
        search(search, "   ");
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) search.findViewById(R.id.xpaper_list)).getCount());
        assertEquals(0, search(search, "没有这篇").getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.xpaper_empty).getVisibility());
        list = search(search, "数学");
        // Tapping row 0 opens the detail of that paper.
        list.performItemClick(list, 0, 0);
        Activity detail = host.run(1000);
        assertEquals(XPaperDetailActivity.class, detail.getClass());
        assertEquals("小学数学课堂提问策略研究", text(detail, R.id.title));
    }

    @Test
    public void detailShowsThePaperPriceAndBalanceAndOpensRechargeAndDownloadPages() throws Exception {
        AppHost.login("paper-detail");
        host.start(new Intent(RuntimeEnvironment.getApplication(), com.calnelio.xai.home.MainActivity.class));
        host.run(500);
        Activity detail = detail("301");
        assertEquals("基于深度学习的图像分类方法研究", text(detail, R.id.title));
        assertEquals("12000", text(detail, R.id.word_num));
        assertEquals("8.5%", text(detail, R.id.repetition));
        assertEquals("(需30" + detail.getString(R.string.cost_score) + ")", text(detail, R.id.price));
        // The balance of this fresh user is 0.
        assertEquals("0", text(detail, R.id.balance));
        // The expected pages are matched to the buttons by index. With a balance of 0 against a
        // price of 30, download opens the balance-not-enough page.
        String[] expected = {"pages/recharge.html", "pages/balance-not-enough.html"};
        int[] buttons = {R.id.recharge, R.id.download};
        for (int i = 0; i < buttons.length; i++) {
            detail.findViewById(buttons[i]).performClick();
            Activity page = host.run(300);
            assertEquals(WebActivity.class, page.getClass());
            // Each page's URL is the backend base URL followed by the page path, passed in the
            // contentUrlKey extra.
            assertEquals(AppTestRunner.backend().baseUrl() + expected[i], page.getIntent().getStringExtra(UrlConstants.contentUrlKey));
            page.finish();
            host.run(200);
        }
    }

    @Test
    public void soldPaperCannotBeDownloaded() throws Exception {
        AppHost.login("paper-sold");
        Activity detail = detail("303");
        assertEquals("已售出(不支持下载)", text(detail, R.id.download_tile));
        assertFalse(detail.findViewById(R.id.download).isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.price).getVisibility());
    }

    @Test
    public void unknownPaperShowsTheFailure() throws Exception {
        AppHost.login("paper-unknown");
        // The backend knows no paper 999. The request fails with code 1001, and the download
        // button is left enabled.
        Activity detail = detail("999");
        assertEquals("[CODE 1001]网络请求失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.findViewById(R.id.download).isEnabled());
    }
}
