/*
 * Connects an ArticleHeaderViewHolder to its layout. The constructor looks up each view by id,
 * assigns it to the holder's package-private field, then reads the love string from resources;
 * unbind clears the view fields. ButterKnife.bind in the holder's constructor finds this class by
 * its name and calls the constructor.
 */
package com.test.viewholders;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.Views.GPIconUnitView;
import com.test.Views.UserImageUnitView;

public class ArticleHeaderViewHolder_ViewBinding implements Unbinder {
    private ArticleHeaderViewHolder target;

    @UiThread
    public ArticleHeaderViewHolder_ViewBinding(ArticleHeaderViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when a view is missing or of another type and names the
        // field in the message, so a layout without any of these ids fails at bind time.
        target.title = Utils.findRequiredViewAsType(source, R.id.ahv_title, "field 'title'", TextView.class);
        target.userName = Utils.findRequiredViewAsType(source, R.id.article_user_name, "field 'userName'", TextView.class);
        target.expertApproved = Utils.findRequiredViewAsType(source, R.id.expert_approved, "field 'expertApproved'", TextView.class);
        target.userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'userImage'", UserImageUnitView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.aiuv_image, "field 'imageView'", SimpleDraweeView.class);
        target.viewCount = Utils.findRequiredViewAsType(source, R.id.ahv_view_count, "field 'viewCount'", TextView.class);
        target.readingTime = Utils.findRequiredViewAsType(source, R.id.ahv_reading_time, "field 'readingTime'", TextView.class);
        target.videoIcon = Utils.findRequiredViewAsType(source, R.id.ahv_icon_videos, "field 'videoIcon'", GPIconUnitView.class);
        target.button = Utils.findRequiredViewAsType(source, R.id.ahv_button, "field 'button'", TextView.class);

        Context context = source.getContext();
        Resources res = context.getResources();
        target.loveString = res.getString(R.string.love);
    }

    @Override
    @CallSuper
    public void unbind() {
        // unbind may run only once: the target is detached first, so a second call finds null and
        // throws. loveString is left set.
        ArticleHeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.userName = null;
        target.expertApproved = null;
        target.userImage = null;
        target.imageView = null;
        target.viewCount = null;
        target.readingTime = null;
        target.videoIcon = null;
        target.button = null;

    }
}
