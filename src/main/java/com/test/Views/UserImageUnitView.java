/*
 * Shows a user's avatar, a remote image when the profile has one and otherwise the initials view,
 * and opens that user's profile fragment when tapped. bind must receive a non-null profile, since
 * it reads the name, image and user id without a check.
 */
package com.test.Views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.baby.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.Fragments.ProfileFragment;
import com.test.Utils.FragmentNavigator;
import com.test.model.UserProfile;

public class UserImageUnitView extends FrameLayout {
    SimpleDraweeView image;
    UserImageTextUnitView textImage;

    public UserImageUnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public UserImageUnitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public UserImageUnitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.user_image_header, this, true);
        image = (SimpleDraweeView) findViewById(R.id.cuv_user_image);
        textImage = (UserImageTextUnitView) findViewById(R.id.quv_user_text_image);
    }

    public void bind(final UserProfile profile) {
        // The initials are set before the branch, so the hidden initials view already holds them
        // if the same view is later bound to a profile without an image.
        textImage.setName(profile.getName());
        // An empty or null image string counts as no picture.
        if (!TextUtils.isEmpty(profile.getImage())) {
            image.setImageURI(Uri.parse(profile.getImage()));
            textImage.setVisibility(GONE);
        } else {
            textImage.setVisibility(VISIBLE);
            textImage.setName(profile.getName());
        }
        // The listener captures this profile, so each bind replaces the previous tap target.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentNavigator.replaceFragment(ProfileFragment.newInstance(profile.getUserId()), true, true);
            }
        });
    }
}
