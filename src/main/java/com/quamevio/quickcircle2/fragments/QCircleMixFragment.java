/*
 * Shows one mix as a pager page: a background image loaded by Picasso, a compact info panel with
 * BPM and genres, and a details panel with DJ, title, BPM, length, genres and a status line. The
 * mix and its neighbours arrive through the argument bundle built by newInstance and are read back
 * in onCreate. onViewCreated binds the views, and onResume fills them through refreshUI and
 * restores the panel state. showDetails cross-fades between the two panels and keeps the chosen
 * state in a flag, so a call made before the view exists takes effect on the next resume.
 */
package com.quamevio.quickcircle2.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.quickcircle2.utils.RMRUtils;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;
import com.squareup.picasso.Picasso;

public class QCircleMixFragment extends Fragment
{
    /** Fragment Arguments */
    private static final String ARG_PREVIOUS_MIX = "previous_mix";
    private static final String ARG_CURRENT_MIX = "current_mix";
    private static final String ARG_NEXT_MIX = "next_mix";

    /** Mix Details */
    private ViewGroup mViewDetails;
    private TextView mTextViewDetailsDJName;
    private TextView mTextViewDetailsMixTitle;
    private TextView mTextViewDetailsBPM;
    private TextView mTextViewDetailsTime;
    private TextView mTextViewDetailsGenres;
    private TextView mTextViewDetailsStatus;
    /**
     * Kept on the fragment instance rather than the view, so onResume restores whichever panel was
     * last chosen; starts on the info panel.
     */
    private boolean mIsShowingDetails = false;

    /** Mix Info */
    private ViewGroup mViewInfo;
    private TextView mTextViewBPM;
    private TextView mTextViewGenres;

    /** Mixes */
    private RMRMix mPreviousMix;
    private RMRMix mCurrentMix;
    private RMRMix mNextMix;

    /** Factory method to create an instance of this fragment
     *
     * @param previous Previous mix
     * @param current  Current mix
     * @param next     Next mix
     *
     * @return A new instance of QCircleMixFragment
     */
    public static QCircleMixFragment newInstance(RMRMix previous, RMRMix current, RMRMix next)
    {
        // Neighbouring mixes may be null, as the pager adapter passes for the first and last
        // pages; the bundle stores null under the key and reads it back as null.
        QCircleMixFragment fragment = new QCircleMixFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PREVIOUS_MIX, previous);
        args.putParcelable(ARG_CURRENT_MIX, current);
        args.putParcelable(ARG_NEXT_MIX, next);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When no arguments were set, all three mixes stay null.
        if (getArguments() != null)
        {
            mPreviousMix = getArguments().getParcelable(ARG_PREVIOUS_MIX);
            mCurrentMix = getArguments().getParcelable(ARG_CURRENT_MIX);
            mNextMix = getArguments().getParcelable(ARG_NEXT_MIX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_qcircle_mix, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        // Mix Details View
        mViewDetails = (ViewGroup)v.findViewById(R.id.view_details);

        // Mix Info View
        mViewInfo = (ViewGroup)v.findViewById(R.id.view_info);

        // Mix Info
        mTextViewBPM = (TextView)v.findViewById(R.id.text_bpm);
        mTextViewGenres = (TextView)v.findViewById(R.id.text_genres);

        // Mix Background Image
        ImageView imageViewBackground = (ImageView)v.findViewById(R.id.mix_background_image);
        // The light gray background shows behind the image view until Picasso delivers the hi-res
        // mix art.
        imageViewBackground.setBackgroundResource(R.color.light_gray);
        Picasso.with(getActivity())
            .load(mCurrentMix.getMixArtHiRes())
            .into(imageViewBackground);

        // Mix Details
        mTextViewDetailsDJName = (TextView)v.findViewById(R.id.text_details_dj_name);
        mTextViewDetailsMixTitle = (TextView)v.findViewById(R.id.text_details_mix_title);
        mTextViewDetailsBPM = (TextView)v.findViewById(R.id.text_details_bpm);
        mTextViewDetailsTime = (TextView)v.findViewById(R.id.text_details_time);
        mTextViewDetailsGenres = (TextView)v.findViewById(R.id.text_details_genres);
        mTextViewDetailsStatus = (TextView)v.findViewById(R.id.text_details_status);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Initialize the UI
        showDetails(mIsShowingDetails, false);
        refreshUI();
    }

    /**
     * Updates the UI
     */
    public void refreshUI()
    {
        /** Mix Info */
        mTextViewGenres.setText(mCurrentMix.getMixGenres());

        /** Mix Details */
        mTextViewDetailsDJName.setText(mCurrentMix.getMixDjName());
        mTextViewDetailsMixTitle.setText(mCurrentMix.getMixTitle());
        mTextViewDetailsBPM.setText(mCurrentMix.getMixBpm() + " bpm");
        mTextViewDetailsTime.setText(mCurrentMix.getMixLength() + " min");
        mTextViewDetailsGenres.setText(mCurrentMix.getMixGenres());

        // Determine whether the user owns this mix
        if(RMRUtils.doesUserOwnMix(getActivity(), mCurrentMix))
        {
            // An owned mix shows DOWNLOADED when the user is logged in and the mix is downloaded;
            // otherwise it shows DOWNLOADING or STREAMING, depending on whether its id is in the
            // downloading list. A mix the user does not own hides the status line.
            if(RMRUtils.isUserLoggedIn(getActivity()) && RMRUtils.hasDownloadedMix(getActivity(), mCurrentMix))
            {
                mTextViewDetailsStatus.setVisibility(View.VISIBLE);
                mTextViewDetailsStatus.setText("DOWNLOADED");
            }
            else
            {
                // Determine if the user is already downloading this mix
                boolean isCurrentlyDownloading = false;
                // The stored list is comma-separated and the regex also absorbs spaces around each
                // comma, so "12, 34" splits into "12" and "34" and matches mix id 34. An empty
                // string yields one empty entry, which matches no id.
                String[] mixesDownloading = RMRPreferences.getDownloadingMixes(getActivity()).split("\\s*,\\s*");
                for(String mixId : mixesDownloading)
                {
                    // The loop keeps scanning after a match, and the flag only moves from false to
                    // true, so a repeated id changes nothing.
                    if(mixId.equals(""+mCurrentMix.getMixId()))
                    {
                        isCurrentlyDownloading = true;
                    }
                }

                if(!isCurrentlyDownloading)
                {
                    mTextViewDetailsStatus.setVisibility(View.VISIBLE);
                    mTextViewDetailsStatus.setText("STREAMING");
                }
                else
                {
                    mTextViewDetailsStatus.setVisibility(View.VISIBLE);
                    mTextViewDetailsStatus.setText("DOWNLOADING");
                }
            }
        }
        else
        {
            mTextViewDetailsStatus.setVisibility(View.GONE);
        }

        /** BPM */
        boolean bpmEdit = RMRPreferences.getBpmMix(getActivity());
        String lastPlayedMix = RMRPreferences.getLastPlayedMix(getActivity());
        // The manual BPM from preferences replaces the mix's own BPM only when BPM editing is on
        // and this page's mix id, as a string, equals the last played mix id. Every other page
        // shows the mix's own BPM.
        if(bpmEdit && lastPlayedMix.equals(Integer.toString(mCurrentMix.getMixId())))
        {
            mTextViewBPM.setText(RMRPreferences.getManualMixBpm(getActivity()) + " bpm");
        }
        else
        {
            mTextViewBPM.setText(mCurrentMix.getMixBpm() + " bpm");
        }
    }

    /**
     * Shows the Mix Details
     *
     * @param show     Whether to show the details or not
     * @param animated Whether to animate the change or not
     */
    public void showDetails(boolean show, boolean animated)
    {
        // Update flag
        mIsShowingDetails = show;

        // Update UI if the view exists
        if(getView()!=null)
        {
            // The flag is set before this check, so a call made while the view is absent is still
            // applied later by the showDetails call in onResume.
            if(show)
            {
                // Animate & Show Mix Details
                mViewDetails.setAlpha(0f);
                // Alpha is zeroed first so the panel does not appear at full opacity before the
                // fade begins.
                mViewDetails.setVisibility(View.VISIBLE);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mViewDetails, View.ALPHA, 0f, 1f);
                // 400 ms when animated; a zero duration jumps straight to the end value.
                fadeIn.setDuration(animated ? 400 : 0);
                fadeIn.start();

                // Animate & Hide Mix Info
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mViewInfo, View.ALPHA, 1f, 0f);
                fadeOut.setDuration(animated ? 400 : 0);
                fadeOut.start();
                // The end callback rechecks the flag rather than trusting show. If the user
                // toggles back before the 400 ms fade ends, the info panel is therefore not hidden
                // just after being shown again.
                fadeOut.addListener(new ObjectAnimator.AnimatorListener()
                {

                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        if(mIsShowingDetails) mViewInfo.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
            }
            else
            {
                // Animate & Hide Mix Details
                ObjectAnimator fadeOut = ObjectAnimator.ofFloat(mViewDetails, View.ALPHA, 1f, 0f);
                fadeOut.setDuration(animated ? 400 : 0);
                fadeOut.start();
                fadeOut.addListener(new ObjectAnimator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // The same recheck applies to the details panel: it leaves the layout only
                        // if details are still meant to be hidden when its fade finishes.
                        if(!mIsShowingDetails) mViewDetails.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

                // Animate & Show Mix Info
                mViewInfo.setAlpha(0f);
                // The info panel fades in while the details fade out, with the same duration, so
                // the two cross over evenly.
                mViewInfo.setVisibility(View.VISIBLE);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mViewInfo, View.ALPHA, 0f, 1f);
                fadeIn.setDuration(animated ? 400 : 0);
                fadeIn.start();
            }
        }
    }
}
