/*
 * List footer that shows either a loading spinner or a tappable error message. bind reads "state"
 * from the item and keeps the given callback. Tapping the error reports SUCCESS with a null
 * response through that callback, which is the retry signal.
 */
package com.test.viewholders;

import android.graphics.PorterDuff;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baby.android.R;
import com.test.Utils.AppUtils;
import com.test.Utils.FragmentNavigator;
import com.test.Utils.ResultCallback;

import org.json.JSONObject;

public class ProgressViewHolder extends RecyclerView.ViewHolder {

    private ResultCallback listener;
    private TextView errorView;
    private ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        errorView = (TextView) itemView.findViewById(R.id.error_msg);
        progressBar = (ProgressBar) itemView.findViewById(R.id.universal_list_progress_loader);

        if(progressBar != null) {
            progressBar.setIndeterminate(true);
            // The spinner's drawable is tinted blue-grey with SRC_IN, which keeps its shape and
            // replaces its colour.
            progressBar.getIndeterminateDrawable().setColorFilter(ResourcesCompat.getColor(FragmentNavigator.getContext().getResources(), R.color.md_blue_grey_600, null), PorterDuff.Mode.SRC_IN);
        }
    }

    public void bind(JSONObject object, ResultCallback callback) {

        // A null callback keeps the one from an earlier bind, so a recycled holder still has a
        // retry target.
        if(callback != null) {
            listener = callback;
        }

        // state 1: loading, state 2: error with retry
        int state = object.optInt("state", 1);
        if (state == 1) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);

            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onResult(AppUtils.LoadState.SUCCESS, null);
                    }
                }
            });

            // Returning here skips the hide step below, so the error message stays visible.
            return;
        } else {
            progressBar.setVisibility(View.GONE);
        }
        errorView.setVisibility(View.GONE);
    }
}
