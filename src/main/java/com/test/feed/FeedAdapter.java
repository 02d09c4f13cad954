/*
 * Turns JSON objects, each tagged by a "ty" string, into RecyclerView rows, choosing a view holder
 * class per type and binding it to the object. Pages are fetched by PageLoadTask on the thread
 * pool: onPreExecute swaps in a progress row, the background step downloads the body, and
 * handleResult parses it, updates paging URLs and several app-wide settings, and feeds the
 * "blocks" array through insertItems. startLoad must be called first: it clears the list, restores
 * any cached page for the view's page id and starts the first fetch. After that, the scroll
 * listener and handleResult chain further pages from nextPageUrl. One shared stateObject backs the
 * progress row, so setting its "state" field changes what that row shows on its next bind.
 */
package com.test.feed;

import android.os.AsyncTask;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baby.android.R;
import com.test.Fragments.AddVideoFragment;
import com.test.Fragments.AskQuestionFragment;
import com.test.Fragments.UpdateAppFragment;
import com.test.Utils.ActionCallback;
import com.test.Utils.Analytics;
import com.test.Utils.ApiClient;
import com.test.Utils.AppPrefs;
import com.test.Utils.AppUtils;
import com.test.Utils.EventCallback;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.LogTags;
import com.test.Utils.ResultCallback;
import com.test.Utils.ShortsFeedLoader;
import com.test.Utils.StringAsyncTask;
import com.test.Views.UniversalRecyclerView;
import com.test.model.InterstitialAdManager;
import com.test.model.RecordGroup;
import com.test.viewholders.ActivityViewHolder;
import com.test.viewholders.AdViewHolder;
import com.test.viewholders.GoogleAdViewHolder;
import com.test.viewholders.ArticleHeaderViewHolder;
import com.test.viewholders.ArticleItemViewHolder;
import com.test.viewholders.AnswerViewHolder;
import com.test.viewholders.ContentCardViewHolder;
import com.test.viewholders.DrawerHeaderViewHolder;
import com.test.viewholders.DrawerItemViewHolder;
import com.test.viewholders.DrawerMenuViewHolder;
import com.test.viewholders.EmptyViewHolder;
import com.test.viewholders.FeedbackViewHolder;
import com.test.viewholders.HorizontalListViewHolder;
import com.test.viewholders.ImageViewHolder;
import com.test.viewholders.InviteViewHolder;
import com.test.viewholders.ItemGridViewHolder;
import com.test.viewholders.LinkCardViewHolder;
import com.test.viewholders.OfflineRhymeViewHolder;
import com.test.viewholders.ProgressViewHolder;
import com.test.viewholders.QuestionViewHolder;
import com.test.viewholders.RhymeViewHolder;
import com.test.viewholders.ShortViewHolder;
import com.test.viewholders.SpacerViewHolder;
import com.test.viewholders.TagViewHolder;
import com.test.viewholders.QuizQuestionViewHolder;
import com.test.viewholders.TrendingViewHolder;
import com.test.viewholders.UserCardViewHolder;
import com.test.viewholders.UserProfileViewHolder;
import com.test.viewholders.UserViewHolder;
import com.test.viewholders.VideoViewHolder;
import com.test.viewholders.YoutubeVideoViewHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for feed lists built from JSON blocks, with paged loading.
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Maps each "ty" string to the view type id used by getItemViewType and by the case labels in
     * onCreateViewHolder and onBindViewHolder, so a new type needs an entry here and a case in
     * both switches; strings not in the map resolve to -1.
     */
    private static final Map<String, Integer> typeIds = new Hashtable<String, Integer>();

    static {
        typeIds.put("vv", 0);
        typeIds.put("ovv", 1);
        typeIds.put("fdbq", 2);
        typeIds.put("ctd", 3);
        typeIds.put("qa", 4);
        typeIds.put("ans", 5);
        typeIds.put("prgs", 6);
        typeIds.put("eos", 7);
        typeIds.put("ccat", 8);
        typeIds.put("trn", 9);
        typeIds.put("badv", 10);
        typeIds.put("arh", 11);
        typeIds.put("ari", 12);
        typeIds.put("avh", 13);
        typeIds.put("dtop", 14);
        typeIds.put("ditem", 15);
        typeIds.put("afv", 16);
        typeIds.put("ph", 17);
        typeIds.put("pd", 18);
        typeIds.put("bad", 19);
        typeIds.put("usr", 20);
        typeIds.put("dig", 21);
        typeIds.put("cc", 22);
        typeIds.put("hs", 23);
        typeIds.put("hsgi", 24);
        typeIds.put("gnbi", 25);
        typeIds.put("ut", 27);
        typeIds.put("q_quiz", 28);
        typeIds.put("nav_v", 29);

    }

    private UniversalRecyclerView recyclerView;
    /**
     * Backing list of row objects, also used as the lock in insertItems and trimItems; a row's
     * "ty" field decides its view type.
     */
    private ArrayList<JSONObject> items = new ArrayList();
    /**
     * loadCallback receives the block count of each fetched page, itemCallback is handed to
     * holders and removes the row whose id it receives, and prevCallback is told when a
     * previous-page load finishes.
     */
    private ResultCallback loadCallback, itemCallback, prevCallback;
    private PageLoadTask pendingLoad;
    /**
     * Set by addStateItem when it appends the progress row; removeProgressItem removes a trailing
     * row only while this is true and then clears it.
     */
    private boolean progressShown = false;
    /**
     * The progress holder bound most recently; handleResult rebinds it to show a failed or retry
     * state without adding a new row.
     */
    private ProgressViewHolder footerHolder;
    /**
     * Single {"ty":"prgs"} object that addStateItem appends to items itself, so every progress row
     * and footerHolder share it and a "state" change is visible on the next bind.
     */
    private JSONObject stateObject;
    private SimpleArrayMap<String, ActionCallback> urlCallbacks;
    /**
     * Number of rows restored from the cached page in startLoad; the first fresh page with blocks
     * trims this many rows from the end.
     */
    private int cachedItemCount;
    /**
     * Taken from the "next" field of each forward page; an empty value stops scroll-triggered
     * paging.
     */
    private String nextPageUrl;
    /**
     * Saved by startLoad so handleResult can tell a first-page response by comparing its own url
     * against it.
     */
    private String firstPageUrl;
    private boolean compactArticles;
    private EventCallback resultListener;
    private String prevPageUrl;
    /**
     * Written by every PageLoadTask constructor, so it holds the URL of the task created last; the
     * scroll listener compares against it to avoid refetching that page, and the progress row's
     * retry reloads it.
     */
    private String loadingUrl;

    /**
     * Leaves recyclerView null, so no scroll listener is attached and pages load only when
     * startLoad or handleResult start them.
     */
    public FeedAdapter() {
        cachedItemCount = 0;
    }

    /**
     * Builds the shared progress object and attaches a scroll listener that starts the next page
     * load as the end of the list comes into view.
     */
    public FeedAdapter(final UniversalRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        try {
            stateObject = new JSONObject().put("ty", "prgs");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Captured once when the listener is built, so the recycler view must already have a
            // LinearLayoutManager before this constructor runs; any other layout manager makes
            // this cast throw.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            // The last row is visible when the visible child count plus the first visible position
            // reaches the item count: 5 children from position 15 in a 20-item list give 5 + 15 =
            // 20, which triggers a load. Requiring more than one item keeps a lone progress row
            // from starting one.
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Load the next page when scrolling down (or, in a sideways pager, on) near the end of the list.
                if ((dy > 0 || dx > 0) && items.size() > 1 && layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= layoutManager.getItemCount()
                        && !TextUtils.isEmpty(nextPageUrl) && !nextPageUrl.equals(loadingUrl)) {
                    // Posting with zero delay starts the task from a later main-thread message
                    // rather than inside the scroll callback, and nextPageUrl is read again there
                    // because it can change before the message runs.
                    GeneralUtils.runOnMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(nextPageUrl)) {
                                new PageLoadTask(nextPageUrl, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            }
                        }
                    }, 0);
                }
            }
        });
    }


    /**
     * For deleting items from list which are passed as callback
     */
    private void removeItemById(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // index follows the for-each position; the method returns right after the removal, so the
        // iterator is never advanced over the modified list. Only the first row whose "id" matches
        // is removed.
        int index = -1;
        for (JSONObject item : items) {
            index++;
            if (id.equals(item.optString("id"))) {
                items.remove(index);
                notifyItemRemoved(index);
                return;
            }
        }
    }

    /**
     * Add loading state item to list.
     *
     * @param state loading state: 1 = loading, 2 = failed with retry.
     */
    private void addStateItem(int state) {
        // put returns stateObject itself, so the appended row is the shared object carrying the
        // new state; if put throws, progressShown stays false and nothing is appended.
        try {
            appendItem(stateObject.put("state", state));
        } catch (JSONException e) {
            progressShown = false;
            e.printStackTrace();
            return;
        }

        progressShown = true;
    }

    /**
     * Remove the last item in the list if it's an progress item.
     *
     * @return the given size, reduced by one if an item was removed.
     */
    private int removeProgressItem(int size) {
        // Only the last row is inspected and only when it is a progress row.
        // notifyItemRemoved(items.size()) after removal reports the old last index: with 11 rows,
        // index 10 is removed and 10 is reported. progressShown is cleared whether or not a row
        // was removed.
        if (progressShown && items.size() > 0) {
            if ("prgs".equals(items.get(items.size() - 1).optString("ty"))) {
                items.remove(items.size() - 1);
                notifyItemRemoved(items.size());
                if (size > 0) {
                    size--;
                }
            }
            progressShown = false;
        }
        return size;
    }


    /**
     * Removes up to numItems items from the end of the list, keeping a trailing progress item.
     */
    private void trimItems(int numItems) {
        // Returns without change when the list holds fewer rows than requested.
        if (items == null || items.size() < numItems) {
            return;
        }
        synchronized (items) {
            // With a trailing progress row, removals take the row just before it so the progress
            // row stays last. Example: 10 rows ending in progress and numItems 3 remove indices 8,
            // 7 and 6, leaving 7 rows with progress last; the individual removals are then
            // reported together through notifyDataSetChanged.
            int hasProgress = items.get(items.size() - 1).optString("ty").equals("prgs") ? 1 : 0;

            while (numItems > 0 && items.size() >= numItems) {
                if (items.size() < (1 + hasProgress)) {
                    break;
                }
                items.remove(items.size() - (1 + hasProgress));
                numItems--;
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Get the view type for list item.
     *
     * @param position the index of list item.
     */
    @Override
    public int getItemViewType(int position) {
        // A row without "ty" yields an empty string, which maps to -1 and is shown by
        // EmptyViewHolder.
        return getTypeIdForName(items.get(position).optString("ty", ""));
    }

    public int getTypeIdForName(String name) {

        // When compactArticles is set, the name mapped to 13 is shown with type 16 instead, e.g.
        // "avh" becomes 16 and gets an ActivityViewHolder rather than a ShortViewHolder; other
        // names use their mapped id unchanged.
        if (name != null && typeIds.containsKey(name))
            return typeIds.get(name) == 13 && compactArticles ? 16 : typeIds.get(name);

        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Inflates with the context from FragmentNavigator rather than the parent view's context.
        LayoutInflater inflater = LayoutInflater.from(FragmentNavigator.getContext());
        switch (viewType) {
            case 0:
                return new YoutubeVideoViewHolder(inflater.inflate(R.layout.video_unit_view, parent, false));
            case 1:
                view = inflater.inflate(R.layout.offline_video_unit_view, parent, false);
                return new OfflineRhymeViewHolder(view, this);
            case 2:
                view = inflater.inflate(R.layout.feedback_card_unit_view, parent, false);
                return new FeedbackViewHolder(view);
            case 3:
                return new LinkCardViewHolder(inflater.inflate(R.layout.category_title, parent, false));
            case 4:
                return new QuestionViewHolder(inflater.inflate(R.layout.question_unit_view, parent, false));
            case 5:
                view = inflater.inflate(R.layout.comment_unit_view, parent, false);
                return new AnswerViewHolder(view);
            case 6:
                view = inflater.inflate(R.layout.footer_unit_view, parent, false);
                return new ProgressViewHolder(view);
            case 7:
                return new RhymeViewHolder(inflater.inflate(R.layout.new_offline_rhyme, parent, false));
            case 8:
                // This holder wraps a LinearLayout built in code instead of an inflated layout.
                return new ItemGridViewHolder(new LinearLayout(FragmentNavigator.getContext()));
            case 9:
                return new TrendingViewHolder(inflater.inflate(R.layout.trending_unit_view, parent, false));
            case 10:
                view = inflater.inflate(R.layout.advertise_view, parent, false);
                return new AdViewHolder(view);
            case 11:
                return new ArticleHeaderViewHolder(inflater.inflate(R.layout.article_header_view, parent, false));
            case 12:
                return new ArticleItemViewHolder(inflater.inflate(R.layout.article_item_unit_view, parent, false));
            case 13:
                return new ShortViewHolder(inflater.inflate(R.layout.article_unit_view, parent, false));
            case 14:
                return new DrawerHeaderViewHolder(inflater.inflate(R.layout.drawer_top_layout, parent, false));
            case 15:
                return new DrawerItemViewHolder(inflater.inflate(R.layout.drawer_item, parent, false));
            case 16:
                return new ActivityViewHolder(inflater.inflate(R.layout.item_article_full_view, parent, false));
            case 17:
                return new UserProfileViewHolder(inflater.inflate(R.layout.profile_top_layout, parent, false));
            case 18:
                return new SpacerViewHolder(inflater.inflate(R.layout.empty_margin, parent, false));
            case 19:
                return new GoogleAdViewHolder(inflater.inflate(R.layout.banner_add_unit, parent, false));
            case 20:
                return new UserViewHolder(inflater.inflate(R.layout.user_card_view, parent, false));
            case 21:
                return new DrawerMenuViewHolder(inflater.inflate(R.layout.drawer_grid_item, parent, false));

            case 22:
                return new UserCardViewHolder(inflater.inflate(R.layout.create_card, parent, false));
            case 23:
                return new HorizontalListViewHolder(inflater.inflate(R.layout.horizontal_scrol_unit_view, parent, false));
            case 24:
                return new ImageViewHolder(inflater.inflate(R.layout.horizontal_scroll_item_uv, parent, false));

            case 25:
                return new ContentCardViewHolder(inflater.inflate(R.layout.generic_view, parent, false));
            case 26:
                return new InviteViewHolder(inflater.inflate(R.layout.invite_friends_card, parent, false));
            case 27:
                return new TagViewHolder(inflater.inflate(R.layout.item_tags, parent, false));
            case 28:
                return new QuizQuestionViewHolder(inflater.inflate(R.layout.quiz_question, parent, false));

            case 29:
                return new VideoViewHolder(inflater.inflate(R.layout.short_video_view_holder, parent, false));

            // Rows with an unmapped type get an empty layout so they still occupy a position.
            case -1:
                view = inflater.inflate(R.layout.empty_layout, parent, false);
                return new EmptyViewHolder(view);

        }


        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        JSONObject item = items.get(position);

        // Dispatches on the holder's own view type, which came from getItemViewType for this row,
        // so each cast must match the class created for the same id in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case 0:
                ((YoutubeVideoViewHolder) holder).bind(item, itemCallback, this);
                break;
            case 1:
                ((OfflineRhymeViewHolder) holder).bind(item);
                break;
            case 2:
                ((FeedbackViewHolder) holder).bind(item, itemCallback);
                break;
            case 3:
                ((LinkCardViewHolder) holder).bind(item);
                break;
            case 4:
                ((QuestionViewHolder) holder).bind(item);
                break;
            case 5:
                ((AnswerViewHolder) holder).bind(item, itemCallback);
                break;
            case 6:
                // The progress row is bound to the shared stateObject rather than to item, and
                // footerHolder keeps this holder so handleResult can rebind it. Its retry callback
                // switches the row back to loading and refetches loadingUrl, the URL of the task
                // created last.
                footerHolder = (ProgressViewHolder) holder;
                ResultCallback progressCallback = new ResultCallback() {
                    @Override
                    public void onResult(AppUtils.LoadState loadState, Object result) {
                        try {
                            stateObject.put("state", "1");
                            footerHolder.bind(stateObject, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Retry pending page load.
                        new PageLoadTask(loadingUrl, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                };
                footerHolder.bind(stateObject, progressCallback);
                break;
            case 7:
                ((RhymeViewHolder) holder).bind(item);
                break;
            case 8:
                ((ItemGridViewHolder) holder).bind(item.optJSONArray("catList"));
                break;
            case 9:
                ((TrendingViewHolder) holder).bindItems(item.optJSONArray("t"));
                break;
            case 10:
                ((AdViewHolder) holder).bind(item);
                break;
            case 11:
                ((ArticleHeaderViewHolder) holder).bind(item);
                break;
            case 12:
                ((ArticleItemViewHolder) holder).bind(item);
                break;
            case 13:
                ((ShortViewHolder) holder).bind(item, position, items, nextPageUrl, itemCallback);
                break;
            case 14:
                ((DrawerHeaderViewHolder) holder).bind(item);
                break;
            case 15:
                ((DrawerItemViewHolder) holder).bind(item, position);
                break;
            case 16:
                ((ActivityViewHolder) holder).bind(item);
                break;
            case 17:
                ((UserProfileViewHolder) holder).bind(item);
                break;
            case 18:
                ((SpacerViewHolder) holder).bind(item);
                break;
            // This holder gets no row data; loadAd is called on every bind.
            case 19:
                ((GoogleAdViewHolder) holder).loadAd();
                break;
            case 20:
                ((UserViewHolder) holder).bind(item);
                break;
            case 21:
                ((DrawerMenuViewHolder) holder).bind(item);
                break;
            case 22:
                ((UserCardViewHolder) holder).bind(item);
                break;
            case 23:
                ((HorizontalListViewHolder) holder).bind(item);
                break;
            case 24:
                ((ImageViewHolder) holder).bind(item);
                break;
            case 25:
                ((ContentCardViewHolder) holder).bind(item);
                break;
            // This holder gets no row data; only its click handling is set up.
            case 26:
                ((InviteViewHolder) holder).setupInviteClick();
                break;

            case 27:
                ((TagViewHolder) holder).bind(item);
                break;
            case 28:
                ((QuizQuestionViewHolder) holder).bind(item);
                break;
            case 29:
                ((VideoViewHolder) holder).bind(item);
                break;
        }
    }

    /**
     * The listener is handed the whole parsed response of the first page.
     */
    public void setResultListener(EventCallback result) {
        this.resultListener = result;
    }

    /**
     * Stores a callback for the given url.
     */
    public void putUrlCallback(String url, ActionCallback callback) {
        // Null or empty URLs and null callbacks are ignored, the map is created on first use, and
        // a second callback for the same URL replaces the first.
        if (url == null || callback == null || url.equals("")) {
            return;
        }
        if (urlCallbacks == null) {
            urlCallbacks = new SimpleArrayMap<>();
        }
        urlCallbacks.put(url, callback);
    }

    /**
     * Order matters: the list is cleared and reported empty before startItems go in, and
     * insertItems filters startItems and then empties the caller's list. itemCallback expects the
     * row id as a String in its data argument.
     */
    public void startLoad(final String firstPageUrl, List<JSONObject> startItems, ResultCallback startCallback) {
        items.clear();
        notifyDataSetChanged();
        insertItems(startItems);
        if (recyclerView != null) {
            recyclerView.getPageId();
        }

        loadCallback = startCallback;

        // Callback for deleting items from list
        itemCallback = new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object data) {
                removeItemById((String) data);
            }
        };
        // Restores a cached page for this page id. cachedItemCount records how many cached items
        // were added, so the fresh first page can trim them away once its blocks arrive.
        RecordGroup cachedPage = ShortsFeedLoader.findPage(recyclerView.getPageId());
        // The cached page's sort key becomes nextPageUrl, so a scroll-triggered load before the
        // fresh first page arrives fetches that key.
        if (cachedPage != null && cachedPage.toJsonList() != null) {
            cachedItemCount = cachedPage.toJsonList().size();
            nextPageUrl = cachedPage.getSortKey();
            insertItems(cachedPage.toJsonList());
        }
        // With an empty URL no fetch starts and the list holds only startItems and cached rows.
        // The URL is stored before the task runs so handleResult can match it.
        if (!TextUtils.isEmpty(firstPageUrl)) {
            this.firstPageUrl = firstPageUrl;
            pendingLoad = new PageLoadTask(firstPageUrl, false);
            pendingLoad.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        }

    }

    /**
     * Appends every given row at the end without type filtering and without removing a trailing
     * progress row.
     */
    public void appendItems(ArrayList<JSONObject> newItems) {
        int position = getItemCount();
        items.addAll(position, newItems);
        notifyItemInserted(position);
    }

    /**
     * Adds items to the list.
     * Items of unknown type are dropped. The given list is cleared afterwards.
     *
     * @param newItems page results for recycler view.
     */
    public void insertItems(List<JSONObject> newItems) {
        // A null list is ignored.
        if (newItems == null) {
            return;
        }

        Iterator<JSONObject> i = newItems.iterator();

        while (i.hasNext()) {
            JSONObject item = i.next();
            int typeId = getTypeIdForName(item.optString("ty"));
            // Unmapped types are dropped here; since -1 matches neither check below, a row is
            // never removed twice.
            if (typeId == -1) {
                i.remove();

            }
            // Feedback rows whose id is in the stored feedback ids are dropped, and type 7 rows
            // not flagged "offline" are dropped when their id is in the stored offline ids.
            if (typeId == 2) {
                if (AppPrefs.getFeedbackIds().contains(item.optString("id"))) {
                    i.remove();
                }
            } else if (typeId == 7) {
                if (!item.optBoolean("offline", false) && AppPrefs.getOfflineIds().contains(item.optString("id"))) {
                    i.remove();
                }
            }
        }


        int size;
        synchronized (items) {
            // Passing the current size gets back the insertion index after any trailing progress
            // row is removed: 11 rows ending in progress give 10, so new rows start at index 10.
            size = removeProgressItem(items.size());
            items.addAll(newItems);
        }
        // A single row is reported with notifyItemInserted, anything else as a range starting at
        // the old end; a list emptied by filtering reports a range of 0.
        if (newItems.size() == 1) {
            notifyItemInserted(size);
        } else {
            notifyItemRangeInserted(size, newItems.size());
        }

        // The caller's list is emptied, so callers must not reuse it afterwards.
        newItems.clear();
    }

    /**
     * Appends one row at the end with no filtering; addStateItem uses it to add the progress row.
     */
    public void appendItem(JSONObject item) {
        int position = getItemCount();
        items.add(position, item);

        notifyItemInserted(position);
    }

    /**
     * When set, article items use the full article view type.
     */
    public void setCompactArticles(boolean compactArticles) {
        this.compactArticles = compactArticles;
    }

    public JSONObject getItem(int position) {
        // Returns null instead of throwing for positions outside the list.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Asynchronous page loader.
     */
    protected class PageLoadTask extends StringAsyncTask {
        /**
         * One task loads one page; isPrevious selects whether the response updates prevPageUrl or
         * nextPageUrl.
         */
        private final String url;
        String body;
        boolean isPrevious = false;

        PageLoadTask(String url, boolean previous) {
            // Set as soon as the task is built, before it executes, so the outer loadingUrl always
            // names the task created last.
            loadingUrl = url;
            this.url = url;
            isPrevious = previous;
        }

        /**
         * Runs on a worker thread; the arguments are ignored, and a null or empty body sends
         * handleResult to its failure branch.
         */
        @Override
        protected Void doInBackgroundStrings(String... args) {
            body = ApiClient.getJson(url);
            return null;
        }

        /**
         * Runs on the main thread through onPostExecute, removes the loading row added in
         * onPreExecute, then parses the body and applies it.
         */
        protected void handleResult(Void result) {
            removeProgressItem(1);
            JSONObject response = null;

            if (!TextUtils.isEmpty(body)) {
                try {
                    response = new JSONObject(body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparseable body only sets the footer state to "0"; no rows are added and the
                // paging URLs keep their old values.
                if (response == null) {
                    try {
                        stateObject.put("state", "0");
                        if (footerHolder != null) {
                            footerHolder.bind(stateObject, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                try {
                    // Only a response whose "msc" equals "700" is applied; any other value sets
                    // the footer state to "0" and returns without adding rows.
                    if (response.optString("msc", "").equals("700")) {
                        if (isPrevious) {
                            if (prevCallback != null) {
                                prevCallback.onResult(AppUtils.LoadState.SUCCESS, null);
                            }

                            prevPageUrl = response.optString("pre");
                        } else {

                            // A response without "next" stores an empty string, which ends
                            // scroll-triggered paging.
                            nextPageUrl = response.optString("next");
                        }
                        // These optional fields are copied into static fields of other classes on
                        // every accepted page, not only the first.
                        if (response.has("hint")) {
                            AskQuestionFragment.QUESTION_HINT = response.optString("hint");

                        }
                        if (response.has("n_full_ad_count")) {
                            InterstitialAdManager.maxLoadAttempts = response.optInt("n_full_ad_count");
                        }
                        if (response.has("n_full_y_ad_count")) {
                            InterstitialAdManager.minLoadAttempts = response.optInt("n_full_y_ad_count");
                        }

                        if (response.has("show_ads_article")) {
                            InterstitialAdManager.isShown = response.optBoolean("show_ads_article", false);
                        }
                        // "update_app" opens UpdateAppFragment, passing "skip" with a default of
                        // true. When "pck" names an installed package a signup event is tracked;
                        // otherwise the banner is shown on the main thread after 20000 ms.
                        if (response.has("banner")) {
                            JSONObject banner = response.optJSONObject("banner");
                            if (banner.has("update_app")) {
                                FragmentNavigator.replaceFragment(UpdateAppFragment.newInstance(banner.optBoolean("skip", true)), true, true);
                            }
                            if (banner.has("pck") && (!banner.has("pck") || FragmentNavigator.isAppInstalled(banner.optString("pck")))) {
                                Analytics.trackSignup(banner.optString("pck"), "true", "true");
                            } else if (banner != null) {
                                GeneralUtils.runOnMainDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragmentNavigator.showBanner(banner);
                                    }
                                }, 20000);

                            }
                        }
                        if (response.has("v_t_l")) {

                            AddVideoFragment.categories = response.optJSONArray("v_t_l");
                        }
                    } else {
                        stateObject.put("state", "0");
                        if (footerHolder != null) {
                            footerHolder.bind(stateObject, null);
                        }
                        return;
                    }

                    removeProgressItem(1);

                    boolean isFirstPage = false;
                    // The first page is recognised by URL equality, so a later load of the same
                    // URL also counts as first.
                    if (url.equals(firstPageUrl)) {
                        isFirstPage = true;
                        if (resultListener != null) {
                            resultListener.onEvent(AppUtils.LoadState.SUCCESS, response);
                        }
                    }

                    JSONArray data = response.optJSONArray("blocks");
                    if (data != null && data.length() > 0) {
                        // Cached rows are trimmed only when the first page has blocks. With 2
                        // start items and 8 cached rows, trimItems(8) removes the 8 cached rows
                        // from the end and leaves the start items before the fresh blocks.
                        if (cachedItemCount > 0 && isFirstPage) {
                            trimItems(cachedItemCount);
                        }
                        // The blocks are copied into a new list because insertItems filters and
                        // empties whatever list it receives.
                        List<JSONObject> foundItems = new ArrayList<>();
                        for (int idx = 0; idx < data.length(); idx++) {
                            foundItems.add(data.getJSONObject(idx));
                        }
                        insertItems(foundItems);
                        if (loadCallback != null) {
                            // Reports the raw block count, which counts blocks that insertItems
                            // may have filtered out.
                            loadCallback.onResult(AppUtils.LoadState.SUCCESS, data.length());
                        }
                        if (recyclerView != null && recyclerView.getPageId() != null) {
                            // Hands the response to ShortsFeedLoader with the page id, URL and
                            // first-page flag.
                            ShortsFeedLoader.saveBlocks(response, recyclerView.getPageId(), url, isFirstPage, false, null);
                        }
                        // If the last row is still visible after inserting, the next page loads at
                        // once, so pages too short to fill the screen keep loading without a
                        // scroll.
                        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager
                                && ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == getItemCount() - 1
                                && nextPageUrl != null && !nextPageUrl.equals(loadingUrl)) {
                            // We've reached the bottom.
                            new PageLoadTask(nextPageUrl, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }

                    } else {
                        // No blocks on this page.
                        if (loadCallback != null) {
                            // A count of 0 lets the caller tell an empty page from one that had
                            // blocks.
                            loadCallback.onResult(AppUtils.LoadState.SUCCESS, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // An empty body still reports SUCCESS to prevCallback for previous-page loads.
                if (isPrevious && prevCallback != null) {
                    prevCallback.onResult(AppUtils.LoadState.SUCCESS, null);
                }
                if (footerHolder != null && progressShown) {
                    // re-use the old progress item, showing a retry
                    ResultCallback progressCallback = new ResultCallback() {
                        @Override
                        public void onResult(AppUtils.LoadState loadState, Object result) {
                            try {
                                stateObject.put("state", "1");
                                footerHolder.bind(stateObject, null);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Retry pending page load action.
                            new PageLoadTask(url, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                        }
                    };
                    // State "2" with a callback turns the existing footer into a retry control;
                    // its retry sets it back to loading and refetches this task's own url.
                    try {
                        stateObject.put("state", "2");
                        footerHolder.bind(stateObject, progressCallback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Otherwise a new progress row with state 2 is appended; when it is bound, its
                    // retry callback refetches loadingUrl.
                    addStateItem(2);
                }
            }
        }

        /**
         * Adapts the raw AsyncTask signature to doInBackgroundStrings; callers pass new String[0],
         * so the cast to String[] holds.
         */
        @Override
        protected Object doInBackground(Object[] args) {
            return doInBackgroundStrings((String[]) args);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background step always returns null, so handleResult receives null.
            handleResult((Void) result);
        }

        @Override
        protected void onPreExecute() {
            // The URL is logged only while debug logging is on.
            if (AppUtils.debugLogging) {
                Log.d(LogTags.listAdapterTag, "in preexc " + url);
            }
            super.onPreExecute();

            // Removing first keeps a single trailing progress row when a retry or another page
            // starts while one is shown, then a loading row with state 1 is appended before the
            // fetch begins.
            removeProgressItem(1);
            addStateItem(1);
        }
    }
}
