/*
 * Binds a spacer row that shows the "txt" caption and has a height given in dp by "dp".
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.AppUtils;

import org.json.JSONObject;

public class SpacerViewHolder extends RecyclerView.ViewHolder {
    LinearLayout container;
    TextView text;

    public SpacerViewHolder(View view) {
        super(view);

        container = (LinearLayout) view.findViewById(R.id.eml);
        text = (TextView) view.findViewById(R.id.dummy_text);
    }

    public void bind(final JSONObject dataObject) {
        // A missing "dp" gives 0, which collapses the row to zero height; "dp": 16 gives the pixel
        // value of 16dp.
        int height = dataObject.optInt("dp", 0);
        text.setText(dataObject.optString("txt"));
        // The cast requires the parent to be a RecyclerView. The params are set again and a layout
        // is requested so a recycled row takes the new height.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) container.getLayoutParams();
        params.height = AppUtils.dpToPxFromApp(height);
        container.setLayoutParams(params);
        container.requestLayout();
    }
}
