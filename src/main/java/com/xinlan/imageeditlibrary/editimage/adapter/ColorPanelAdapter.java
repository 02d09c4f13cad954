/*
 * Turns a color array into panel cells: one swatch per color, followed by one trailing "more"
 * cell. getItemViewType picks the type from the position, and createHolderForType inflates the
 * matching layout. Each holder reports clicks to the single OnColorClickListener, using the
 * position the adapter gives at click time.
 */
package com.xinlan.imageeditlibrary.editimage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.PanelAdapter;
import com.xinlan.imageeditlibrary.editimage.PanelViewHolder;

public class ColorPanelAdapter extends PanelAdapter {

    /**
     * Stored as given, so later writes to the caller's array show up on the next bind. Its length
     * also fixes where the "more" cell sits.
     */
    private int[] colors;
    private OnColorClickListener listener;

    public interface OnColorClickListener {
        void onMoreClick(int position);

        void onColorPicked(int position, int pickedColor);
    }

    public ColorPanelAdapter(int[] colors, OnColorClickListener listener) {
        this.colors = colors;
        this.listener = listener;
    }

    // one extra item for the "more" button
    @Override
    public int getItemCount() {
        return colors.length + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Only the index one past the last color is the "more" cell. With 5 colors, positions 0 to
        // 4 are type 1 and position 5 is type 2.
        if (colors.length == position) {
            return 2;
        } else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }


    public PanelViewHolder createHolderForType(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View root = inflate(parent, R.layout.view_color_panel);
            return new ColorPanelHolder(root);
        } else if (viewType == 2) {
            View root = inflate(parent, R.layout.view_color_more_panel);
            return new MorePanelHolder(root);
        } else return null;
    }


    public class ColorPanelHolder extends PanelViewHolder {
        View colorView;

        ColorPanelHolder(View rootView) {
            super(rootView);
            colorView = rootView.findViewById(R.id.color_panel_view);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the view is tapped, not captured at
                        // construction, because a holder is reused for different rows.
                        int clickPosition = getAdapterPosition();
                        listener.onColorPicked(clickPosition, colors[clickPosition]);
                    }
                }
            });
        }


        @Override
        public void bind(int position) {
            // Only the background color changes per row, because the click handler set in the
            // constructor already reads the current position.
            colorView.setBackgroundColor(colors[position]);
        }
    }

    public class MorePanelHolder extends PanelViewHolder {
        View moreButton;

        MorePanelHolder(View rootView) {
            super(rootView);
            moreButton = rootView.findViewById(R.id.color_panel_more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onMoreClick(getAdapterPosition());
                }
            });
        }

        @Override
        public void bind(int position) {

        }
    }

}
