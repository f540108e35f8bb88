package com.quamevio.quickcircle2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.quamevio.quickcircle2.adapter.MixesPagerAdapter;
import com.quamevio.quickcircle2.gestures.DefaultSwipeGestureHandler;
import com.quamevio.quickcircle2.gestures.SwipeGestureListener;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.QuameVioDb;
import com.quamevio.quamevio.models.RMRMix;

import java.util.ArrayList;

/**
 * Pages through the user's mixes on the cover. The page on screen is the selected mix; a swipe up
 * acts on it, and the add, share and logo buttons ask the activity for those screens.
 */
public class QCircleMixesFragment extends Fragment implements SwipeGestureListener
{
    /** Listener */
    private OnFragmentInteractionListener mListener;

    /**
     * Factory method to create an instance of this fragment
     *
     * @return A new instance of fragment QCircleMixesFragment
     */
    public static QCircleMixesFragment newInstance()
    {
        return new QCircleMixesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_qcircle_mixes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final ArrayList<RMRMix> mixes = QuameVioDb.getInstance().getMyMixes(getActivity().getContentResolver());
        ViewPager pager = (ViewPager)view.findViewById(R.id.pager);
        pager.setAdapter(new MixesPagerAdapter(getChildFragmentManager(), mixes));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                mListener.onMixSelected(mixes.get(position));
            }
        });
        if (!mixes.isEmpty())
        {
            mListener.onMixSelected(mixes.get(0));
        }

        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new DefaultSwipeGestureHandler(this));
        pager.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The pager still gets the event, so sideways swipes keep paging.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        view.findViewById(R.id.button_add_mixes).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onShowAddMoreMixes();
            }
        });
        view.findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onShowShare();
            }
        });
        view.findViewById(R.id.logo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onLogoTouched();
            }
        });
    }

    @Override
    public void onSwipe(Direction direction)
    {
        if (direction == Direction.Up)
        {
            mListener.onSwipeUp();
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement OnFragmentInteractionListener.
        mListener = (OnFragmentInteractionListener)activity;
    }

    /**
     * This interface must be implemented by the activity that contains this Fragment to allow an interaction in this Fragment to be communicated to the Activity and potentially other Fragments contained in that Activity.
     */
    public interface OnFragmentInteractionListener
    {
        public void onSwipeUp();
        public void onShowAddMoreMixes();
        public void onShowShare();
        public void onMixSelected(RMRMix mix);
        public void onLogoTouched();
    }
}
