/*
 * Common base for the app's fragments. It applies the saved language before each fragment is
 * created and resets two flags on every start. canGoBack marks the back press as handled and
 * allows it, so subclasses override it to refuse or to add work before deferring here.
 */
package com.test.Fragments;

import android.app.Fragment;
import android.os.Bundle;

import com.test.Utils.AppPrefs;
import com.test.Utils.PrefKeys;

public class BaseFragment extends Fragment {
    public boolean backPressHandled;

    public boolean restartPending;

    public Boolean canGoBack() {
        backPressHandled = true;
        return true;
    }

    public void onRefresh() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = AppPrefs.getPrefs().getString(PrefKeys.langKey, null);
        if (lang != null) {
            LanguageSelectionFragment.setAppLocale(lang);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        backPressHandled = false;
        restartPending = false;
    }
}
