package com.quamevio.quickcircle2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quamevio.quamevio.R;

/**
 * One full-circle picture for a cover screen that only tells the user something (splash, log in,
 * add mixes, share, download, go premium). Tapping it closes it.
 */
public class QCircleStaticImageFragment extends Fragment
{
    /** The screens, each with its own picture */
    public enum Type
    {
        Splash(R.drawable.qcircle_splash),
        RequireLogin(R.drawable.qcircle_require_login),
        RequireMixes(R.drawable.qcircle_require_mixes),
        AddMixes(R.drawable.qcircle_add_mixes),
        Share(R.drawable.qcircle_share),
        DownloadMix(R.drawable.qcircle_download_mix),
        GoPremium(R.drawable.qcircle_go_premium);

        private final int image;

        Type(int image)
        {
            this.image = image;
        }
    }

    /** Listener */
    private OnFragmentInteractionListener mListener;

    /**
     * Factory method to create an instance of this fragment
     *
     * @param type Screen type
     * @return A new instance of fragment QCircleStaticImageFragment
     */
    public static QCircleStaticImageFragment newInstance(Type type)
    {
        QCircleStaticImageFragment fragment = new QCircleStaticImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ImageView image = (ImageView)inflater.inflate(R.layout.fragment_qcircle_static_image, container, false);
        image.setImageResource(((Type)getArguments().getSerializable("type")).image);
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mListener.onCloseStaticImage();
            }
        });
        return image;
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
        public void onCloseStaticImage();
    }
}
