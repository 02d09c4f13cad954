// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// the base adapter of the editor's panels (colours, sticker types); rows are PanelViewHolders.
package com.xinlan.imageeditlibrary.editimage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base adapter for the editor's panel lists. Every holder it creates must be a PanelViewHolder,
 * because binding casts to it.
 */
public abstract class PanelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected View inflate(ViewGroup parent, int layoutId) {
        // The inflater gets false for attachToRoot because the RecyclerView attaches the row
        // itself. The parent only supplies the layout params.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * A holder of any other type fails here with a ClassCastException.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PanelViewHolder) holder).bind(position);
    }
}
