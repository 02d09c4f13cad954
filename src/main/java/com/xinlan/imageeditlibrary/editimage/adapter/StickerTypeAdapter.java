/*
 * Lists sticker categories, each row showing a title and an optional icon, and forwards taps to
 * the owning StickerFragment. setItems swaps in a new list and redraws every row. bind writes the
 * row position into the row's tag, and one shared click listener reads that tag back to tell the
 * fragment which category was tapped.
 */
package com.xinlan.imageeditlibrary.editimage.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xinlan.imageeditlibrary.R;
import com.xinlan.imageeditlibrary.editimage.PanelAdapter;
import com.xinlan.imageeditlibrary.editimage.PanelViewHolder;
import com.xinlan.imageeditlibrary.editimage.fragment.StickerFragment;
import com.xinlan.imageeditlibrary.editimage.model.StickerTypeItem;

import java.util.ArrayList;
import java.util.List;

public class StickerTypeAdapter extends PanelAdapter {

    private StickerFragment listener;
    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private List<StickerTypeItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener = new ItemClickListener();


    // the clicked item's position is stored in the view's tag
    private final class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The cast needs the tag that bind sets. Rebinding a recycled row overwrites the tag
            // with the row's current position.
            int position = (int) view.getTag();
            listener.onStickerTypeSelected(position);
        }
    }

    public StickerTypeAdapter(StickerFragment listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    public void setItems(List<StickerTypeItem> newItems) {
        // The given list is kept as is, and notifyDataSetChanged rebinds every row because no
        // finer change is known.
        this.items = newItems;
        notifyDataSetChanged();
    }


    public PanelViewHolder createHolderForType(ViewGroup parent, int viewType) {
        View root = inflate(parent, R.layout.view_sticker_type_item);
        return new StickerTypeHolder(root);
    }

    public class StickerTypeHolder extends PanelViewHolder {
        public ImageView iconView;
        public TextView textView;

        StickerTypeHolder(View rootView) {
            super(rootView);
            iconView = (ImageView) rootView.findViewById(R.id.icon);
            textView = (TextView) rootView.findViewById(R.id.text);
        }


        @Override
        public void bind(int position) {
            String text = items.get(position).getText();

            textView.setText(text);
            textView.setTag(position);
            itemView.setOnClickListener(itemClickListener);
            itemView.setTag(position);

            // TextUtils.isEmpty treats a null URL and an empty one alike, so such rows skip the
            // Glide request.
            if (!TextUtils.isEmpty(items.get(position).getIconUrl())) {
                Glide.with(listener)
                        .load(items.get(position).getIconUrl())
                        .into(iconView);
            }


        }
    }


}
