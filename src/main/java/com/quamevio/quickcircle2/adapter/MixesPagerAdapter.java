/*
 * Supplies one page per mix in the given list to a fragment-state pager, and builds each page as a
 * mix fragment that also receives its neighbouring mixes. It remembers whichever page the pager
 * last made primary, so callers can reach it through getCurrentFragment. The list passed in is
 * held by reference, and its size is the page count.
 */
package com.quamevio.quickcircle2.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import androidx.legacy.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.quamevio.quickcircle2.fragments.QCircleMixFragment;
import com.quamevio.quamevio.models.RMRMix;

import java.util.ArrayList;

public class MixesPagerAdapter extends FragmentStatePagerAdapter
{
    /** Current Fragment */
    private Fragment mCurrentFragment;

    /** Mixes */
    private ArrayList<RMRMix> mMixes;

    /**
     * Constructor
     *
     * @param fm
     * @param mixes Mixes
     */
    public MixesPagerAdapter(FragmentManager fm, ArrayList<RMRMix> mixes)
    {
        super(fm);

        mMixes = mixes;
    }

    /**
     * Sets the primary item
     *
     * @param container
     * @param position
     * @param object
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // Records the pager's primary page before delegating, so getCurrentFragment returns null
        // until the pager first calls this.
        if(mCurrentFragment!=object)
        {
            mCurrentFragment = (Fragment)object;
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position)
    {
        // Picks the neighbours by position. With three mixes, position 0 gets null and mix 1, and
        // position 1 gets mixes 0 and 2. Position 2 matches the last branch because the size
        // equals position plus one, so it gets mix 1 and null.
        RMRMix currentMix = mMixes.get(position);

        // Determine the previous, current, and next mixes
        if(position == 0 && mMixes.size()==1)
        {
            return QCircleMixFragment.newInstance(null, currentMix, null);
        }
        else if(position == 0 && mMixes.size()>1 && mMixes.size()>(position+1))
        {
            return QCircleMixFragment.newInstance(null, currentMix, mMixes.get(position + 1));
        }
        else if(position>0 && mMixes.size()>1 && mMixes.size()>(position+1))
        {
            return QCircleMixFragment.newInstance(mMixes.get(position-1), currentMix, mMixes.get(position+1));
        }
        else if(position>0 && (mMixes.size()==position || mMixes.size()==(position+1)))
        {
            return QCircleMixFragment.newInstance(mMixes.get(position-1), currentMix, null);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns the current Fragment
     *
     * @return Current Fragment
     */
    public Fragment getCurrentFragment()
    {
        return mCurrentFragment;
    }

    @Override
    public int getCount()
    {
        return mMixes.size();
    }
}
