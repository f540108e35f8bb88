package com.quamevio.quamevio.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

/**
 * Pages through a fixed array of fragments, one per tutorial screen.
 */
public class TutorialScreenPagerAdapter extends RecommendedMixesAdapter {

    public TutorialScreenPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm, Arrays.asList(fragments));
    }
}
