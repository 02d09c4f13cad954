package com.test.feed;

import static org.junit.Assert.assertEquals;

import com.test.AppRule;
import com.test.Utils.ShortsFeedLoader;
import com.test.Views.UniversalRecyclerView;
import com.test.model.RecordGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FeedAdapter's page cache: a page shown on the home screen is kept in Realm and shown again from it. */
@RunWith(RobolectricTestRunner.class)
public class FeedPageCacheTest {
    @Rule public AppRule app = new AppRule();

    @Test
    public void homePageIsCachedInRealmAndRestoredIntoANewList() throws Exception {
        app.launch();
        // The Questions tab's list keeps its first page under its page id.
        AppRule.waitFor("cached page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShortsFeedLoader.findPage("QuestionAnswerFragment") != null;
            }
        });
        List<JSONObject> cached = ShortsFeedLoader.findPage("QuestionAnswerFragment").toJsonList();

        UniversalRecyclerView list = new UniversalRecyclerView(app.activity);
        list.setPageId("QuestionAnswerFragment");
        list.loadPageData("", new ArrayList<JSONObject>());
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        assertEquals(cached.size(), adapter.getItemCount());
        assertEquals(cached.get(0).getString("id"), adapter.getItem(0).getString("id"));
    }
}
