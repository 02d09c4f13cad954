package com.test.Fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.baby.android.R;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ResultCallback;
import com.test.Utils.UserSession;
import com.test.viewholders.ActionDialogs;
import com.test.Views.ClapUnitVIew;
import com.test.Views.GPIconUnitView;
import com.test.Views.IconUnitView;
import com.test.Views.PagerRecyclerView;
import com.test.feed.FeedAdapter;
import com.test.manager.BookmarkHelper;
import com.test.model.Post;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Swipes sideways through shorts, one full article per page, with a bar to clap, save, comment on,
 * share or edit the short on screen.
 */
public class HorizontalPagerFragment extends BaseFragment {
    @BindView(R.id.afp_list)
    PagerRecyclerView recyclerView;
    @BindView(R.id.af_back_icon)
    ImageView backButton;
    @BindView(R.id.af_category)
    TextView category;
    @BindView(R.id.af_share)
    FloatingActionButton share;
    @BindView(R.id.universal_list_progress_loader)
    ProgressBar progressBar;
    @BindView(R.id.af_save)
    GPIconUnitView saveIcon;
    @BindView(R.id.af_options)
    GPIconUnitView optionsIcon;
    @BindView(R.id.af_comments)
    IconUnitView commentIcon;
    @BindView(R.id.clap_text)
    TextView clapText;
    @BindView(R.id.save_text)
    TextView saveText;
    @BindView(R.id.love_layout)
    LinearLayout loveLayout;
    @BindView(R.id.comment_layout)
    LinearLayout commentLayout;
    @BindView(R.id.clap_count)
    TextView clapCountView;
    @BindView(R.id.error_msg)
    TextView errorMessage;
    @BindView(R.id.clap_view)
    ClapUnitVIew clapView;
    @BindView(R.id.comments_text)
    TextView commentText;
    @BindView(R.id.lottie_view)
    LottieAnimationView clapLottieView;
    @BindString(R.string.icon_love)
    String iconLoveValue;
    @BindString(R.string.icon_loved)
    String iconLoveFilledValue;

    private View rootView;
    private Unbinder unbinder;
    private ArrayList<JSONObject> shorts;
    private int startPosition;
    private String url;
    private JSONObject currentItem;
    private Post currentPost;

    public HorizontalPagerFragment() {
    }

    /**
     * Opens on shorts already loaded, at the given index; url is the feed's next page, whose
     * items are appended after them.
     */
    public static HorizontalPagerFragment newInstance(ArrayList<JSONObject> shorts, int position, String url) {
        HorizontalPagerFragment fragment = new HorizontalPagerFragment();
        fragment.shorts = shorts;
        fragment.startPosition = position;
        fragment.url = url;
        return fragment;
    }

    /**
     * Opens on the shorts that url returns; shorts may be null.
     */
    public static HorizontalPagerFragment newInstanceForUrl(ArrayList<JSONObject> shorts, int position, String url) {
        // Identical to newInstance; the same arguments are passed through.
        return newInstance(shorts, position, url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across back navigation (e.g. from the comments), so pages and position
        // stay as they were.
        if (rootView != null) {
            // A view can have only one parent. The kept view is detached from its old container
            // before it is returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.horizontal_pager_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // The layout manager is turned, not replaced, because FeedAdapter keeps the one it found.
        ((LinearLayoutManager) recyclerView.getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);
        // This cast assumes the PagerRecyclerView already carries a FeedAdapter.
        final FeedAdapter adapter = (FeedAdapter) recyclerView.getAdapter();
        adapter.setCompactArticles(true);

        boolean hasItems = shorts != null && !shorts.isEmpty();
        // The spinner shows only when no shorts were handed in.
        progressBar.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        errorMessage.setVisibility(View.GONE);
        recyclerView.loadPageWithCallback(url, shorts, new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object result) {
                // progressBar is null once ButterKnife has unbound the fields in onDestroy, so a
                // late result is dropped.
                if (progressBar == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // The error text shows only when the load left nothing at all to page through.
                if (adapter.getItemCount() == 0) {
                    errorMessage.setText(R.string.error_msg);
                    errorMessage.setVisibility(View.VISIBLE);
                }
                // Binds the start page only if no short has been bound yet, for example when it
                // arrived with this load.
                if (currentItem == null) {
                    bindPage(adapter.getItem(startPosition));
                }
            }
        });
        recyclerView.scrollToPosition(startPosition);
        // Bound at once for shorts already given. bindPage ignores a null item.
        bindPage(adapter.getItem(startPosition));

        recyclerView.setOnPageChangeListener(new PagerRecyclerView.OnPageChangeListener() {
            @Override
            public void onPageChanged(int prevPage, int newPage) {
                bindPage(adapter.getItem(newPage));
            }
        });
        return rootView;
    }

    /**
     * Shows the bar for the short on screen; pages that are not shorts (e.g. the loading footer)
     * leave it as it was.
     */
    private void bindPage(JSONObject item) {
        // Only items whose "ty" is "avh" are shorts. Anything else, including null, keeps the
        // previous bar.
        if (item == null || !"avh".equals(item.optString("ty"))) {
            return;
        }
        currentItem = item;
        currentPost = new Post(item);
        category.setText(currentPost.getCategory());
        bindClaps();
        updateSaveIcon();

        long commentCount = item.optLong("cc");
        // Label from "cc": 0 gives "comment", 1 gives "1 comment", 5 gives "5 comments".
        commentText.setText(commentCount > 0 ? commentCount + " " + getString(commentCount > 1 ? R.string.comments : R.string.comment)
                : getString(R.string.comment));

        // Edit shows to the author, matched by user id, or to a curator or expert.
        optionsIcon.setVisibility(canEdit() ? View.VISIBLE : View.GONE);
    }

    private void bindClaps() {
        long score = currentPost.getScore();
        // Filled when this user's local counter for the short is above 0.
        clapView.setText(UserSession.getCounter(currentPost.getShortCode()) > 0 ? iconLoveFilledValue : iconLoveValue);
        // A score of 0 or less shows no count.
        clapCountView.setText(score > 0 ? GeneralUtils.formatCount(score) : "");
    }

    private void updateSaveIcon() {
        saveIcon.setText(UserSession.isRemoteFeatureEnabled(currentPost.getShortCode(), currentPost.isSaved()) ?
                getString(R.string.icon_bookmark_filled) : getString(R.string.icon_bookmark));
    }

    private boolean canEdit() {
        return UserSession.getCurrentUser() != null && currentPost.getUser() != null
                && (UserSession.getUserId().equals(currentPost.getUser().getUserId())
                || UserSession.getCurrentUser().isCurator() || UserSession.getCurrentUser().isExpert());
    }

    @OnClick({R.id.af_back_icon, R.id.af_share, R.id.af_save, R.id.love_layout, R.id.comment_layout, R.id.edit_layout})
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.af_back_icon) {
            getActivity().onBackPressed();
            return;
        }
        // The bar acts on the short on screen; until one is shown there is nothing to act on.
        if (currentPost == null) {
            return;
        }
        // Captured so that the save callback can tell whether the page changed meanwhile. bindPage
        // makes a new Post on every bind, so the identity check fails even when the same short is
        // shown again.
        final Post post = currentPost;
        switch (id) {
            case R.id.love_layout:
                // Claps count locally at once (Post.getScore adds this counter) and are sent as
                // the short's "clap" stat, which the server adds to its clap count ("clapc").
                UserSession.incrementCounter(post.getShortCode(), 1);
                bindClaps();
                clapLottieView.playAnimation();
                AppUtils.sendShortStat(post.getShortCode(), "clap", "pager");
                break;
            case R.id.af_save:
                BookmarkHelper.toggleBookmark(post, null, new ResultCallback() {
                    @Override
                    public void onResult(AppUtils.LoadState state, Object additionalInfo) {
                        // saveIcon is null after unbinding.
                        if (saveIcon != null && post == currentPost) {
                            updateSaveIcon();
                        }
                    }
                });
                break;
            case R.id.comment_layout:
                FragmentNavigator.replaceFragment(ShortCommentFragment.newInstance(post.getShortCode()), true, true);
                break;
            case R.id.af_share:
                StringBuilder buffer = new StringBuilder(String.format(GeneralUtils.
                        getString(post.hasVideo() ? R.string.video_share_text : R.string.short_share_text)));
                buffer.append(" ").append(post.getShareUrl()).append(" ");
                // The sharer's user id is added through share_text only when someone is signed in.
                if (UserSession.getCurrentUser() != null) {
                    buffer.append(String.format(GeneralUtils.getString(R.string.share_text),
                            UserSession.getCurrentUser().getUserId()));
                }
                AppUtils.shareAppText(buffer.toString());
                AppUtils.sendShareStats(post.getShortCode(), "shrt", "default");
                break;
            case R.id.edit_layout:
                // Checked again at click time, because the session can change after the page was
                // bound.
                if (!canEdit()) {
                    return;
                }
                ActionDialogs.ContentOptionsDialog.editShort(post.getShortCode());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Bindings live as long as the kept view, so they are cleared with the fragment.
        if (unbinder != null) {
            // ButterKnife throws if unbind runs twice; nulling the field prevents a second call.
            unbinder.unbind();
            unbinder = null;
        }
    }
}
