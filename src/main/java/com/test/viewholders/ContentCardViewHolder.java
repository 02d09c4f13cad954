/*
 * Binds one JSON content item to a card: the image, title and description come from "img", "t" and
 * "des", a logo is shown only when "logo" is present, and a tap sends the item's "url" to
 * DeepLinkRouter. Cards flagged "is_in_hlist" are also given a fixed width just under the screen
 * width so they fit a horizontal row.
 */
package com.test.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baby.android.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.test.Utils.AppUtils;
import com.test.Utils.DeepLinkRouter;
import com.test.Utils.GeneralUtils;
import com.test.Utils.ImageLoader;

import org.json.JSONObject;

public class ContentCardViewHolder extends RecyclerView.ViewHolder {
	SimpleDraweeView image, logo;
	TextView title, description;
	CardView rootCard;

	public ContentCardViewHolder(View view) {
		super(view);

		image = (SimpleDraweeView) view.findViewById(R.id.gv_image);
		title = (TextView) view.findViewById(R.id.gv_title);
		description = (TextView) view.findViewById(R.id.gv_des);
		logo = (SimpleDraweeView) view.findViewById(R.id.gn_logo);
		rootCard = (CardView) view.findViewById(R.id.gn_root);
	}

	public void bind(final JSONObject object) {
		ImageLoader.setImageFromUrl(image, object.optString("img"));
		title.setText(object.optString("t"));
		description.setText(object.optString("des"));

		// The null fallback means the logo view is hidden when "logo" is absent. It is hidden
		// explicitly because a recycled holder may still show an earlier row's logo.
		if (object.optString("logo", null) != null) {
			logo.setVisibility(View.VISIBLE);
			ImageLoader.setImageFromUrl(logo, object.optString("logo", null));
		} else {
			logo.setVisibility(View.GONE);
		}

		if (object.optBoolean("is_in_hlist")) {
			// For example, on a 1080px-wide screen where 30dp converts to 90px, the card is 990px
			// wide.
			int width = GeneralUtils.metrics.widthPixels - AppUtils.dpToPxFromApp(30);

			// The cast requires the card's parent to be a RecyclerView. The params object is
			// changed in place, and invalidate() follows.
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) rootCard.getLayoutParams();
			params.width = width;
			params.setMargins(AppUtils.dpToPxFromApp(4), AppUtils.dpToPxFromApp(8), AppUtils.dpToPxFromApp(4), 0);
			rootCard.invalidate();
		}

		// The listener is replaced on every bind, so a tap always routes the object bound most
		// recently.
		this.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeepLinkRouter.routeDeepLink(object.optString("url"), null);
			}
		});
	}
}
