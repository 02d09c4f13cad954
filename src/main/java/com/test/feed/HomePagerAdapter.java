/*
 * Supplies the fragments and tab titles for a three-tab pager, with the page count set by
 * setPageCount. Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged in
 * setPageCount makes the pager rebuild its pages through getItem, which lets the first tab change
 * content.
 */
package com.test.feed;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;

import com.test.Fragments.QuestionFeedFragment;
import com.test.Fragments.RhymesFragment;
import com.test.Fragments.ShortsFragment;
import com.test.Utils.AppUtils;

public class HomePagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
    private final String[] TAB_TITLES = new String[]{"Shorts", "Discuss", "Videos"};

    int pageCount = 3;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are always recreated.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        if (AppUtils.debugLogging)
            Log.d("home-fragment ", "" + position);
        switch (position) {
            case 0:
                // With a count of 1 the single page shows RhymesFragment; with any other count the
                // first page is ShortsFragment.
                if (pageCount == 1) {
                    return new RhymesFragment();
                } else {
                    return new ShortsFragment();
                }
            case 1:
                return new QuestionFeedFragment();
            case 2:
                return new RhymesFragment();
            default:
                return new Fragment();
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
// Look up title by item position
        return TAB_TITLES[position];
    }

    public void setPageCount(int count) {
        pageCount = count;
        notifyDataSetChanged();
    }
}
