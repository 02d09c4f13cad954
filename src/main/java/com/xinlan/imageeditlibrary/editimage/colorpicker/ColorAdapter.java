/*
 * Binds ColorItem entries to circular swatches in a RecyclerView and turns taps into a selection.
 * Each holder draws its color through one reused CircleDrawable and marks selection with a ring
 * set as the view background. A tap first tells the optional ColorAdapterListener, then sets the
 * item's selected flag and shows the ring. The list is shared with the adapter's creator, which
 * clears the old flag and requests a rebind of the old row.
 */
package com.xinlan.imageeditlibrary.editimage.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.utils.ContextHolder;
import com.xinlan.imageeditlibrary.utils.ShareUtils;
import com.xinlan.imageeditlibrary.editimage.utils.DisplayUtils;

import java.util.List;

class ColorAdapter extends RecyclerView.Adapter {
    /**
     * This is the same list instance the creator holds, so selected flags written here and by the
     * listener are seen by both.
     */
    private final List<ColorItem> items;
    private ColorAdapterListener listener;

    ColorAdapter(List<ColorItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ColorViewHolder) holder, position);
    }

    public void bindHolder(ColorViewHolder holder, int position) {
        holder.bind(items.get(position));
    }


    void setListener(ColorAdapterListener listener) {
        this.listener = listener;
    }

    interface ColorAdapterListener {
        void onColorSelected(int position);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private CircleDrawable swatch;
        private ImageView swatchView;

        ColorViewHolder(View itemView) {
            super(itemView);
            swatch = new CircleDrawable(Color.WHITE);
            swatchView = itemView.findViewById(R.id.color_image_view);
            swatchView.setImageDrawable(swatch);
            swatchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the new flag is set, so it can still find and clear
                    // the previous selection.
                    if (listener != null) {
                        listener.onColorSelected(getAdapterPosition());
                    }
                    // Shows the ring at once instead of waiting for a rebind.
                    items.get(getAdapterPosition()).selected = true;
                    showBorder(true);
                }
            });
        }

        private void bind(ColorItem item) {
            swatch.setColor(item.color);
            // A recycled holder may come from a bordered item, which dropped the swatch.
            swatchView.setImageDrawable(swatch);
            // Selection is restored from the item on each bind, because a recycled holder may
            // still show another row's ring.
            showBorder(item.selected);
            // bordered items are drawn as an outlined rounded shape instead of the swatch
            if (item.bordered) {
                // This branch runs after showBorder, so its rounded background replaces any
                // selection ring on bordered items.
                int white = ContextHolder.getContext().getColor(R.color.white);
                GradientDrawable drawable = ShareUtils.createRoundedDrawable(white, 120, DisplayUtils.dpToPx(ContextHolder.getContext(), 1.0F), ContextHolder.getContext().getColor(R.color.materialcolorpicker__black));
                swatchView.setImageDrawable(null);
                swatchView.setBackground(drawable);
            }
        }

        private void showBorder(boolean show) {
            if (show) {
                Context context = swatchView.getContext();
                int borderColor = ContextCompat.getColor(context, R.color.goparento_pink);
                CircleDrawable borderedDrawable = new CircleDrawable(borderColor, Style.STROKE, DisplayUtils.dpToPx(context, 4.0F));
                // The 4 dp stroke ring sits in the background, behind the swatch that is drawn as
                // the image.
                swatchView.setBackground(borderedDrawable);
            } else {
                swatchView.setBackground(null);
            }
        }
    }

    public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_color, parent, false);
        return new ColorViewHolder(root);
    }


}
