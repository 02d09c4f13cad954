/*
 * Shows an edited image and offers share and download buttons for it. onCreate reads the image
 * path from the launching intent's "path" extra, displays it with Glide and registers the activity
 * as the one click listener for all five buttons. onClick dispatches by view id. Each share branch
 * records an analytics event and then hands the path to ShareUtils with a target name, while the
 * download branch only records the event and shows a toast. The path field is the state that setup
 * hands on to the share clicks.
 */
package com.xinlan.imageeditlibrary.editimage;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.utils.ContextHolder;
import com.xinlan.imageeditlibrary.utils.ShareUtils;
import com.xinlan.imageeditlibrary.editimage.utils.Analytics;

public class SaveImageActivity extends AppCompatActivity implements View.OnClickListener {

    View whatsappButton, instagramButton, facebookButton,
            downloadButton, shareButton;
    String imagePath;

    private ImageView imageView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_whatsapp) {
            // Every branch logs an event under "Photo Edit" and "Share", with its own target
            // label, before acting.
            Analytics.trackEvent("Photo Edit", "Share", "WhatsApp");
            ShareUtils.shareContent("", "whatsapp", this, imagePath, null);
        }
        if (view.getId() == R.id.image_instagram) {
            Analytics.trackEvent("Photo Edit", "Share", "Instagram");
            String shareContent = "Each photo tells a story, edited in PhotoNest Parenting app @photonest#photonest #photonesteditor #parenting";
            ShareUtils.shareContent(shareContent, "instagram", this, imagePath, null);
        }
        if (view.getId() == R.id.image_download) {
            Analytics.trackEvent("Photo Edit", "Share", "Download");
            // Reads the context that onCreate stored in ContextHolder rather than using this
            // activity directly.
            ShareUtils.showToast("Image is saved in your Gallery", ContextHolder.getContext());
        }
        if (view.getId() == R.id.share) {
            Analytics.trackEvent("Photo Edit", "Share", "Default");
            ShareUtils.shareContent("", "default", this, imagePath, null);
        }
        if (view.getId() == R.id.image_facebook) {
            Analytics.trackEvent("Photo Edit", "Share", "Facebook");
            // Facebook sharing needs the decoded bitmap, so load it first
            Glide.with(SaveImageActivity.this)
                    .load(imagePath)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            String shareContent = "Each photo tells a story, edited in PhotoNest Parenting app @photonest\n" +
                                    "#photonest #photonesteditor #parenting";

                            // Unlike the other targets, the decoded bitmap is passed as the last
                            // argument instead of null.
                            ShareUtils.shareContent(shareContent, "facebook", SaveImageActivity.this, imagePath, resource);
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_image);
        // Must run before any click, because the download branch reads this context back.
        ContextHolder.setContext(this);
        imageView = findViewById(R.id.img);

        whatsappButton = findViewById(R.id.image_whatsapp);
        instagramButton = findViewById(R.id.image_instagram);
        facebookButton = findViewById(R.id.image_facebook);
        downloadButton = findViewById(R.id.image_download);
        shareButton = findViewById(R.id.share);

        whatsappButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        // Without the extra, nothing is loaded into the image view and imagePath keeps its null
        // default, which the share branches then pass on.
        if (getIntent() != null && getIntent().getStringExtra("path") != null) {
            imagePath = getIntent().getStringExtra("path");
            Glide.with(this).load(imagePath).into(imageView);
        }
    }

}
