/*
 * Fills SocialShareBar's package-private icon fields from the source view hierarchy by id, and
 * clears them again on unbind.
 */
package com.test.Views;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.baby.android.R;

public class SocialShareBar_ViewBinding implements Unbinder {
	private SocialShareBar target;

	public SocialShareBar_ViewBinding(SocialShareBar target, View source) {
		this.target = target;

		// findRequiredViewAsType fails, naming the quoted field, if an id is missing or has
		// another type, so layout and fields must match.
		target.facebookIcon = Utils.findRequiredViewAsType(source, R.id.ic_facebook, "field 'facebookIcon'", ImageView.class);
		target.downloadIcon = Utils.findRequiredViewAsType(source, R.id.ic_download, "field 'downloadIcon'", ImageView.class);
		target.shareIcon = Utils.findRequiredViewAsType(source, R.id.ic_share, "field 'shareIcon'", ImageView.class);
		target.instaIcon = Utils.findRequiredViewAsType(source, R.id.ic_insta, "field 'instaIcon'", ImageView.class);
		target.whatsappIcon = Utils.findRequiredViewAsType(source, R.id.af_share, "field 'whatsappIcon'", FloatingActionButton.class);
	}

	@Override
	public void unbind() {
		SocialShareBar target = this.target;
		// target doubles as the bound flag: nulling it before clearing fields makes a second
		// unbind throw.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		this.target = null;

		target.facebookIcon = null;
		target.downloadIcon = null;
		target.shareIcon = null;
		target.instaIcon = null;
		target.whatsappIcon = null;
	}
}
