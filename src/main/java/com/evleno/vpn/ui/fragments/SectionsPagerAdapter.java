/*
 * Feeds LocationActivity's ViewPager three ServerListFragment pages, one for each entry of
 * TAB_TITLES, and labels each tab with the matching string resource. The page index passed to
 * newInstance is what the fragment uses to choose its list, so the order of TAB_TITLES must match
 * the indices 0, 1 and 2 that ServerListFragment switches on.
 */
package com.evleno.vpn.ui.fragments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evleno.vpn.R;

/**
 * The three server tabs of LocationActivity: free, premium and streaming.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final int[] TAB_TITLES = new int[]{R.string.tab_free, R.string.tab_premium, R.string.tab_streaming};
    private final Context mContext;

    public SectionsPagerAdapter(Context context, FragmentManager fm) {
        // With this behaviour only the visible page reaches the resumed state, so a fragment's
        // onResume runs just for the tab being shown.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return ServerListFragment.newInstance(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Indexes TAB_TITLES directly, so a position outside 0 to 2 throws; getCount keeps the
        // pager inside that range.
        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
