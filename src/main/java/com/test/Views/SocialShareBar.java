/*
 * Inflates the social_share_bar layout into itself from every constructor, then binds the five
 * icon fields with ButterKnife only while attached to a window. Fields are null before the first
 * attach and again after each detach, so code reading them must run between the two callbacks.
 */
package com.test.Views;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.baby.android.R;

public class SocialShareBar extends FrameLayout {
	@BindView(R.id.ic_facebook)
	ImageView facebookIcon;

	@BindView(R.id.ic_download)
	ImageView downloadIcon;

	@BindView(R.id.af_share)
	FloatingActionButton whatsappIcon;

	@BindView(R.id.ic_share)
	ImageView shareIcon;

	@BindView(R.id.ic_insta)
	ImageView instaIcon;

	Unbinder unbinder;

	public SocialShareBar(Context context) {
		super(context);
		inflateLayout(context);
	}

	public SocialShareBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public SocialShareBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateLayout(context);
	}

	public SocialShareBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflateLayout(context);
	}

	private void inflateLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing true adds the inflated views as children of this FrameLayout, which is where
		// bind(this, this) later looks them up.
		inflater.inflate(R.layout.social_share_bar, this, true);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		unbinder = ButterKnife.bind(this, this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases the unbinder from the latest attach; its unbind throws if run twice, so attach
		// and detach must stay paired.
		unbinder.unbind();
	}
}
