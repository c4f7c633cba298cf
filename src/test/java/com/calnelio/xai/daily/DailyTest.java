package com.calnelio.xai.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.calnelio.xai.AppHost;
import com.calnelio.xai.AppTestRunner;
import com.calnelio.xai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class DailyTest {

    private final AppHost host = new AppHost();

    @Test
    public void dailyListOpensDetail() throws Exception {
        AppHost.login("daily-list");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyListActivity.class).putExtra("dailyType", 6);
        Activity list = host.start(intent);
        host.run(1000);
        System.out.println(AppHost.texts(list));
        ListView listView = list.findViewById(R.id.daily_list);
        assertTrue(listView.getCount() > 0);
        listView.performItemClick(listView, 0, 0);
        Activity detail = host.run(1000);
        System.out.println(AppHost.texts(detail));
        assertEquals(DailyDetailActivity.class, detail.getClass());
    }
}
