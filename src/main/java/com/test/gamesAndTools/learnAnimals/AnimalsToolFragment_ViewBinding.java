/*
 * Connects AnimalsToolFragment's fields to the views of an inflated layout by id, casting each
 * view to its declared type, and wires the title, previous and next buttons to the fragment's
 * single onClick. When a required view is absent, ButterKnife raises an error that names the field
 * given in the description string. unbind reverses all of it: it clears the fields, detaches the
 * three listeners and drops the target, so a second unbind throws.
 */
package com.test.gamesAndTools.learnAnimals;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.baby.android.R;
import com.google.android.gms.ads.AdView;

public class AnimalsToolFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being filled in. unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    private AnimalsToolFragment target;

    /**
     * Button views kept so unbind can remove the listeners attached to them.
     */
    private View titleButtonView;
    private View prevButtonView;
    private View nextButtonView;

    public AnimalsToolFragment_ViewBinding(final AnimalsToolFragment target, View source) {
        this.target = target;

        target.quizCurrCount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.quiz_curr_count, "field 'quizCurrCount'", TextView.class);
        target.quizPicture = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.quiz_picture, "field 'quizPicture'", ImageView.class);
        // The view is looked up once and then cast, so the same reference serves both the field
        // and the click listener.
        titleButtonView = butterknife.internal.Utils.findRequiredView(source, R.id.btn_title, "field 'btnTitle' and method 'onClick'");
        target.btnTitle = butterknife.internal.Utils.castView(titleButtonView, R.id.btn_title, "field 'btnTitle'", Button.class);
        // ButterKnife's debouncing listener suppresses rapid repeat clicks and forwards the rest
        // through doClick to the fragment's onClick, which switches on the view id.
        titleButtonView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        prevButtonView = butterknife.internal.Utils.findRequiredView(source, R.id.btn_prev, "field 'btnPrev' and method 'onClick'");
        target.btnPrev = butterknife.internal.Utils.castView(prevButtonView, R.id.btn_prev, "field 'btnPrev'", Button.class);
        prevButtonView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        nextButtonView = butterknife.internal.Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onClick'");
        target.btnNext = butterknife.internal.Utils.castView(nextButtonView, R.id.btn_next, "field 'btnNext'", Button.class);
        nextButtonView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.questionContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.question_container, "field 'questionContainer'", RelativeLayout.class);
        target.progressContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressContainer'", LinearLayout.class);
        target.progressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progress_fat, "field 'progressBar'", ProgressBar.class);
        target.adView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.adView_tool_fragment, "field 'adView'", AdView.class);
    }

    @Override
    public void unbind() {
        AnimalsToolFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first, so the guard above trips on any later call.
        this.target = null;

        target.quizCurrCount = null;
        target.quizPicture = null;
        target.btnTitle = null;
        target.btnPrev = null;
        target.btnNext = null;
        target.questionContainer = null;
        target.progressContainer = null;
        target.progressBar = null;
        target.adView = null;

        // Removing each listener stops the button from keeping the fragment reachable through the
        // anonymous listener after unbind.
        titleButtonView.setOnClickListener(null);
        titleButtonView = null;
        prevButtonView.setOnClickListener(null);
        prevButtonView = null;
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;

    }
}
