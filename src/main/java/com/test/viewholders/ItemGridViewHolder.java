/*
 * Lays out a JSON array of items as a grid of four cells per row inside the holder's own
 * LinearLayout. bind removes old rows and sizes each cell from the screen width so cells are
 * square. It starts a new horizontal row after every fourth cell as long as more items follow.
 * Each cell is a FrameUnitView bound to its item object.
 */
package com.test.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.baby.android.R;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.GeneralUtils;
import com.test.Views.FrameUnitView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemGridViewHolder extends RecyclerView.ViewHolder {

    private LinearLayout cont;
    public ItemGridViewHolder(View itemView) {
        super(itemView);
        // The item view must be a LinearLayout, or this cast fails.
        cont = (LinearLayout) itemView;
        // The rows stack inside the container, which the adapter creates with the default
        // (horizontal) orientation.
        cont.setOrientation(LinearLayout.VERTICAL);


    }

    /**
     * The rows of an earlier bind are removed first, so a recycled holder shows only this array.
     */
    public void bind(final JSONArray array) {
        cont.removeAllViews();

        // Card padding
        int defPadding = AppUtils.dpToPxFromApp(8);
        // One cell's width is the screen width minus five paddings, divided by four. The five are
        // the container's left padding plus each cell's right padding. Example: a 1080 px screen
        // with 8 dp = 24 px gives (1080 − 120) / 4 = 240 px.
        int imageWidth = (GeneralUtils.metrics.widthPixels - defPadding*5) / 4;
        // The right padding is zero because each cell adds its own right padding.
        cont.setPadding(defPadding, defPadding, 0, defPadding);
        cont.setBackgroundResource(R.color.white);

        if(array != null) {

            LinearLayout layout = new LinearLayout(FragmentNavigator.getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setWeightSum(4);
            // A LinearLayout created in code has no layout params yet, so this branch is skipped
            // for the first row. Its content gravity is set by setGravity below.
            if (layout.getLayoutParams() != null) {
                ((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            cont.addView(layout);

            int j = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                // Entries that are not objects are skipped and do not count toward the four per
                // row.
                if (object != null) {
                    FrameUnitView item = new FrameUnitView(FragmentNavigator.getContext());
                    item.bind(object);
                    layout.addView(item);
                    // addView gives the child LinearLayout params, so this branch runs. A width of
                    // 0 with weight 1 out of a sum of 4 makes each cell a quarter of the row, and
                    // the height equals the computed width.
                    if (item.getLayoutParams() != null) {
                        ((LinearLayout.LayoutParams) item.getLayoutParams()).height = imageWidth;
                        ((LinearLayout.LayoutParams) item.getLayoutParams()).width = 0;
                        ((LinearLayout.LayoutParams) item.getLayoutParams()).weight = 1;
                    }
                    item.setPadding(0, 0, defPadding, 0);
                    j++;

                    // A new row is opened only when more entries follow. With 8 items this gives
                    // two rows and no empty third one; with 9 items a third row holds one cell.
                    if (j == 4 && i < array.length() - 1) {
                        layout = new LinearLayout(FragmentNavigator.getContext());
                        layout.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
                                (
                                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                                );
                        // Rows after the first get a top margin equal to the padding, which
                        // matches the gap between cells.
                        param.setMargins(0, defPadding, 0, 0);
                        layout.setLayoutParams(param);
                        layout.setWeightSum(4);
                        if (layout.getLayoutParams() != null) {
                            ((LinearLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                        }
                        layout.setGravity(Gravity.CENTER_HORIZONTAL);
                        cont.addView(layout);
                        j = 0;
                    }
                }
            }

        }

    }
}
