/*
 * Binds the header of an article list: title, author, tag badge, an optional action button, the
 * lead image or video placeholder, and view and reading counts. bind builds a Post and a
 * UserProfile from the JSON object and fills each view, hiding any view whose data is absent so a
 * recycled holder shows nothing from an earlier article. Media goes through bindMedia, whose JSON
 * errors are caught so the counts are still bound last. Clicks go through FragmentNavigator to the
 * profile, image zoom, video player or YouTube, or to sharing, WhatsApp or the browser for the
 * button.
 */
package com.test.viewholders;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.baby.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.Fragments.ImageZoomFragment;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.Analytics;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Utils.UserSession;
import com.test.Utils.text.TextFormatter;
import com.test.Views.GPIconUnitView;
import com.test.Views.UserImageUnitView;
import com.test.model.Post;
import com.test.model.UserProfile;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * Fields are package-private so the binding class in the same package can assign them when
     * ButterKnife.bind runs in the constructor.
     */
    @BindView (R.id.ahv_title)
    TextView title;

    @BindView (R.id.article_user_name)
    TextView userName;

    @BindView (R.id.expert_approved)
    TextView expertApproved;

    @BindView (R.id.user_image)
    UserImageUnitView userImage;

    @BindView (R.id.aiuv_image)
    SimpleDraweeView imageView;

    @BindView(R.id.ahv_view_count)
    TextView viewCount;

    @BindView (R.id.ahv_reading_time)
    TextView readingTime;

    @BindView(R.id.ahv_icon_videos)
    GPIconUnitView videoIcon;

    @BindView(R.id.ahv_button)
    TextView button;

    @BindString(R.string.love)
    String loveString;

    public ArticleHeaderViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    /**
     * Shows the view count only when it is positive, and puts a bullet before the reading time
     * only when the count is shown. Example: 1200 views and "3 min" give the formatted count
     * followed by the read string, plus a bullet and "3 min"; 0 views give no count and a plain "3
     * min".
     */
    private void bindCounts(long viewCount, String readingTime) {
        boolean showDot = false;
        if (viewCount > 0) {
            showDot = true;
            this.viewCount.setVisibility(View.VISIBLE);
            this.viewCount.setText(GeneralUtils.formatCount(viewCount) + " " + itemView.getContext().getString(R.string.read));
        } else {
            this.viewCount.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(readingTime)) {
            this.readingTime.setVisibility(View.VISIBLE);
            if (showDot) {
                this.readingTime.setText("\u2022 " + readingTime);
            } else {
                this.readingTime.setText(readingTime);
            }
        } else {
            this.readingTime.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    /**
     * Collects every non-empty img value from the subData array in order. The video URL is read
     * from v only when subData is non-empty, so mediaUrl is null for an article without subData.
     */
    private void bindMedia(final JSONObject content) throws JSONException {
        JSONArray subdata = content.optJSONArray("subData");
        String videoUrl = null;
        final ArrayList<String> imageUrls = new ArrayList<>();
        if (subdata != null && subdata.length() > 0 ) {
            for (int i = 0; i < subdata.length(); i++) {
                JSONObject subObj = subdata.optJSONObject(i);
                String imgUrl = subObj.optString("img");
                if (!TextUtils.isEmpty(imgUrl)) {
                    imageUrls.add(imgUrl);
                }
            }

            // videoUrl is still null here, so this branch always runs.
            if (TextUtils.isEmpty(videoUrl)) {
                videoUrl = content.optString("v");
            }
        }

        final String mediaUrl = videoUrl;
        final Post post = new Post(content);

        // The multiple-image icon takes precedence over the video icon when a post has both.
        if (post.hasMultipleImages()) {
            videoIcon.setVisibility(View.VISIBLE);
            videoIcon.setText(this.itemView.getResources().getString(R.string.icon_multiple_image));
        } else if (!post.hasVideo()) {
            videoIcon.setVisibility(View.GONE);
        } else {
            videoIcon.setVisibility(View.VISIBLE);
            videoIcon.setText(this.itemView.getResources().getString(R.string.icon_video_new));
        }

        // Only the first image is loaded, resized to 720 px wide by 170 dp converted to px, with
        // progressive rendering; passing the old controller lets Fresco reuse the recycled view's
        // controller.
        if (imageUrls.size() > 0) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(null);


            com.facebook.imagepipeline.request.ImageRequest request = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrls.get(0)))
                        .setProgressiveRenderingEnabled(true)
                            .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(720, AppUtils.dpToPxFromApp(170)))
                                .build();


            com.facebook.drawee.controller.AbstractDraweeController controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(imageView.getController())
                    .setAutoPlayAnimations(true)
                    .build();

            imageView.setController(controller);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A video post opens YouTube when an id can be extracted from mediaUrl and the
                    // in-app player otherwise; a post without video opens the zoom screen with
                    // every collected image.
                    if (post.hasVideo()) {
                        String youtubeId = AppUtils.extractYoutubeId(mediaUrl);
                        if (!TextUtils.isEmpty(youtubeId)) {
                            FragmentNavigator.openYoutube(youtubeId, false, null);
                        } else {
                            FragmentNavigator.openVideoPlayer(mediaUrl);
                        }
                    } else {
                        FragmentNavigator.replaceFragment(ImageZoomFragment.newInstance(imageUrls, null, false, null), true, true);
                    }
                }
            });
        } else {
            // Without images the view keeps no listener from an earlier article.
            imageView.setOnClickListener(null);
            // With no image, a video post still shows the bundled logo, addressed as a res: URI
            // built from its resource id; other posts hide the image.
            if (post.hasVideo()) {
                imageView.setVisibility(View.VISIBLE);
                Uri localUri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.logo_baby)).build();
                imageView.setImageURI(localUri);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public void bind(final JSONObject object) {

        final Post post = new Post(object);

        //EXPERT APPROVED HERE
        if (!TextUtils.isEmpty(post.getTag())) {
            expertApproved.setVisibility(View.VISIBLE);
            expertApproved.setText(post.getTag());
        } else {
            expertApproved.setVisibility(View.GONE);
        }

        // The button shows only when "butConf" exists; otherwise it is hidden, so a recycled
        // holder keeps no earlier article's button.
        if(object.has("butConf")) {
            final JSONObject butConf = object.optJSONObject("butConf");
            button.setVisibility(View.VISIBLE);
            Drawable background;
            // Because && binds tighter than ||, the WhatsApp-style background is used for a share
            // action or for any config with a phone, and the pink one otherwise.
            if (butConf.has("action") && butConf.optString("action").equals("share") || butConf.has("phone")) {
                background = FragmentNavigator.getContext().getResources().getDrawable(R.drawable.rounded_whatsapp_bg);
                } else {
                    background = FragmentNavigator.getContext().getResources().getDrawable(R.drawable.rounded_pink_bg);
                }
                button.setBackground(background);
            // Without dname the button keeps whatever text it had, from the layout or an earlier
            // bind.
            if (butConf.has("dname")) {
                    button.setText(butConf.optString("dname"));
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String url = butConf.optString("buttonUrl");
                    String action = butConf.optString("action");

                    // Branch order matters: share wins over phone, and only a config with neither
                    // opens buttonUrl in the browser.
                    if (action != null && action.equals("share")) {
                            // The message joins the video or short share text, the post's share
                            // URL, and share_text formatted with the current user's id, or with an
                            // empty string when nobody is signed in.
                            String shareText = String.format(GeneralUtils.getString(post.hasVideo() ? R.string.video_share_text : R.string.short_share_text)) + " " + post.getShareUrl() + " " + String.format(GeneralUtils.getString(R.string.share_text), UserSession.getCurrentUser() == null ? "" : UserSession.getCurrentUser().getUserId());

                            AppUtils.shareAppText(shareText);

                            AppUtils.sendShareStats(post.getShortCode(), "shrt", "whatsapp");
                    } else if (butConf.has("phone")) {
                            String phone = butConf.optString("phone");
                            Analytics.trackEvent("button", "click", "whatsapp");
                            AppUtils.sendShortStat(post.getShortCode(), "click", "whatsapp");

                            try {
                                // The message is URL-encoded as UTF-8 before it goes into the text
                                // query parameter. setPackage limits the intent to WhatsApp, so
                                // when that app is missing startActivity throws and the catch
                                // shows a toast.
                                String message = FragmentNavigator.getContext().getResources().getString(R.string.whatsapp_message) + post.getShortCode();
                                String encodedMessage = URLEncoder.encode(message, "UTF-8");
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                String uri = "https://api.whatsapp.com/send?phone="+"91" + phone +"&text="+encodedMessage;
                                sendIntent.setData(Uri.parse(uri));
                                sendIntent.setPackage("com.whatsapp");
                                FragmentNavigator.getContext().startActivity(sendIntent);
                            } catch (Exception e) {
                                AppUtils.showShortToast(FragmentNavigator.getContext().getResources().getString(R.string.whatsapp_not_installed));
                            }
                        } else {
                            AppUtils.openUrlInBrowser(url);
                            Analytics.trackEvent("button", "click", "chrome");
                            AppUtils.sendShortStat(post.getShortCode(), "click", "chrome");

                        }

                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
        //TEXT TITLE HERE
        title.setText(TextFormatter.formatTitle(object.optString("t")));

        //TEXT USER NAME HERE
        final UserProfile userProfile = new UserProfile(object.optJSONObject("user"));

        userImage.bind(userProfile);
        userName.setText(userProfile.getName());

        // Both the avatar and the name open the profile screen with the raw user JSON and the
        // parsed user id.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.replaceFragment(ProfileFragment.newInstance(object.optJSONObject("user"), userProfile.getUserId()), true, true);
            }
        });

        userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.replaceFragment(ProfileFragment.newInstance(object.optJSONObject("user"), userProfile.getUserId()), true, true);
            }
        });

        // A JSONException from bindMedia is only logged, so bindCounts below still runs with vc
        // and rt, which default to 0 and an empty string when absent.
        long viewCountNum = object.optLong("vc");
        try {
            bindMedia(object);
        } catch(JSONException ex) {
            ex.printStackTrace();
        }

        bindCounts(viewCountNum, object.optString("rt"));
    }
}
