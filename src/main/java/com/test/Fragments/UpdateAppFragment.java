/*
 * Shows an update prompt with "later" and "update now" actions, bound through ButterKnife in
 * onCreateView and unbound in onDestroyView. Whether back is allowed depends on skippable.
 * newInstance assigns skippable directly on the instance rather than through arguments.
 */
package com.test.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baby.android.R;
import com.test.Utils.AppUtils;

public class UpdateAppFragment extends BaseFragment {
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.description)
    TextView description;
    public boolean skippable;
    private Unbinder unbinder;

    /**
     * Unless skippable, back is refused and a toast shown; the base class is consulted only when
     * skippable is true.
     */
    @Override
    public Boolean canGoBack() {
        if (!skippable) {
            AppUtils.showLongToast("Update app to continue.");
            return false;
        }
        return super.canGoBack();
    }

    @OnClick()
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Both actions press back. Update now first shows a rating reminder, then calls
            // AppUtils.openPlayStore after the back press.
            case R.id.later:
                getActivity().onBackPressed();
                break;
            case R.id.update_now:
                AppUtils.showLongToast("Don't forget to give us 5 star Rating.");
                getActivity().onBackPressed();
                AppUtils.openPlayStore();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.update_app, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is gone. This relies on onCreateView having run
        // and set unbinder.
        unbinder.unbind();
    }

    public static Fragment newInstance(boolean skippable) {
        UpdateAppFragment fragment = new UpdateAppFragment();
        fragment.skippable = skippable;
        return fragment;
    }
}
