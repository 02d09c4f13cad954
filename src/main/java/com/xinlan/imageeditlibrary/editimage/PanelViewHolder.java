// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// the row holder of the editor's panels; each row binds itself to a position.
package com.xinlan.imageeditlibrary.editimage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Each subclass fills its own views for the adapter position it is given.
 */
public abstract class PanelViewHolder extends RecyclerView.ViewHolder {

    public PanelViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);
}
