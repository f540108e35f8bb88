package com.quamevio.quamevio.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages through a fixed array of fragments, one per tutorial screen.
 */
public class TutorialScreenPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public TutorialScreenPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
