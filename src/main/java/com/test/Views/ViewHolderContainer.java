/*
 * A plain View that adds no drawing or layout of its own and only carries a
 * RecyclerView.ViewHolder reference through a getter and setter; its four constructors pass
 * straight to View.
 */
package com.test.Views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class ViewHolderContainer extends View {
    /**
     * Null until setViewHolder is called; the view keeps only the reference and never reads the
     * holder itself.
     */
    RecyclerView.ViewHolder viewHolder;

    public ViewHolderContainer(Context context) {
        super(context);
    }

    public ViewHolderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewHolderContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ViewHolderContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(RecyclerView.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
