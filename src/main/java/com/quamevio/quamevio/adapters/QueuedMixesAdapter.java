/*
 * Pages through a caller-owned list of QueuedMixFragment, one page per fragment. It also returns
 * the titles of the pages next to a given position. Appending adds to that same list and refreshes
 * the pager.
 */
package com.quamevio.quamevio.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quamevio.quamevio.fragments.QueuedMixFragment;

import java.util.List;

public class QueuedMixesAdapter extends FragmentPagerAdapter {
	private List<QueuedMixFragment> tracks;

	public QueuedMixesAdapter(FragmentManager fm, List<QueuedMixFragment> tracks) {
		super(fm);
		this.tracks = tracks;
	}

	@Override
	public Fragment getItem(int pos) {
		// Out-of-range positions give null, and the neighbour lookups rely on this. For example,
		// getPreviousMix(0) asks for -1 and gets null, and getNextMix on the last page gets null
		// too.
		if (pos < tracks.size() && pos >= 0) {
			return tracks.get(pos);
		} else {
			return null;
		}
	}

	@Override
	public int getCount() {
		return tracks.size();
	}

	public String getNextMix(int searchValue) {
		QueuedMixFragment mixFragment = (QueuedMixFragment) getItem(searchValue + 1);
		return mixFragment != null ? mixFragment.getMixTitle() : null;
	}

	public String getPreviousMix(int searchValue) {
		QueuedMixFragment mixFragment = (QueuedMixFragment) getItem(searchValue - 1);
		return mixFragment != null ? mixFragment.getMixTitle() : null;
	}

	public void appendMixFragment(QueuedMixFragment appendFragment) {
		// This changes the list passed to the constructor, so that list must be modifiable.
		tracks.add(appendFragment);
		notifyDataSetChanged();
	}

}
