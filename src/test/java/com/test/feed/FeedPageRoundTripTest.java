package com.test.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.stubs.server.ApiServer;
import com.test.Utils.ApiClient;
import com.test.Utils.ApiEndpoints;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;
import com.test.Views.UniversalRecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A feed page from the stand-in API server, through ApiClient, into FeedAdapter's items. */
@RunWith(RobolectricTestRunner.class)
public class FeedPageRoundTripTest {

    @Before
    public void pointTheAppAtTheServer() throws Exception {
        ApiServer.start(0);
        // The setting the start command passes as -Dapi.base.url; the class may already be loaded.
        ApiClient.baseUrl = ApiServer.exportSetting();
        // Android sets http.agent on a device; the request headers carry it.
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentNavigator.setContext(activity);
    }

    @After
    public void stop() {
        ApiServer.stop();
        System.clearProperty("api.base.url");
        System.clearProperty("youtube.api.host");
    }

    /** Loads a page into a fresh list and returns its adapter once the page's blocks are in. */
    private FeedAdapter load(String url, int blocks) throws Exception {
        UniversalRecyclerView list = new UniversalRecyclerView(FragmentNavigator.getContext());
        FeedAdapter adapter = (FeedAdapter) list.getAdapter();
        final Object[] loaded = {null};
        adapter.startLoad(url, new ArrayList<JSONObject>(), new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object count) {
                loaded[0] = count;
            }
        });
        long deadline = System.currentTimeMillis() + 20000;
        while (loaded[0] == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("blocks on the page", blocks, loaded[0]);
        return adapter;
    }

    @Test
    public void postFeedPageArrivesAsShortItems() throws Exception {
        FeedAdapter adapter = load(ApiEndpoints.postFeedUrl, 10);
        assertEquals(10, adapter.getItemCount());
        JSONObject first = adapter.getItem(0);
        assertEquals("avh", first.getString("ty"));
        assertEquals(adapter.getTypeIdForName("avh"), adapter.getItemViewType(0));
        assertTrue(first.getJSONObject("user").has("name"));
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertTrue(adapter.getItemViewType(i) >= 0);
        }
    }

    @Test
    public void secondPageAndOtherFeedsArriveWithTheirItemTypes() throws Exception {
        assertEquals(2, load(ApiEndpoints.postFeedUrl + "?bpstart=10&bpcount=10", 2).getItemCount());
        assertEquals("qa", load(ApiEndpoints.feedUrl, 3).getItem(0).getString("ty"));
        FeedAdapter videos = load(ApiEndpoints.videoFeedUrl, 8);
        boolean hasVideo = false;
        for (int i = 0; i < videos.getItemCount(); i++) {
            hasVideo |= "vv".equals(videos.getItem(i).optString("ty"));
        }
        assertTrue(hasVideo);
    }
}
