package com.quamevio.quickcircle2.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.quamevio.quickcircle2.QCircleActivity;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;

/**
 * Lets the user turn a record image to change the BPM of one mix, and saves the result when the
 * back view is tapped.
 */
public class QCircleEditMixFragment extends Fragment
{
    /** Mix */
    private RMRMix mMix;

    /** Bitmaps for record */
    private int mRecordImageMaxWidth;
    private int mRecordImageMaxHeight;
    private Bitmap mRecordImage;
    private Bitmap mRecordImageActivated;
    private Matrix mRecordMatrix = new Matrix();
    private boolean[] mQuadrantTouched;

    /** Views */
    private ImageView mImageViewRecord;
    private TextView mTextViewBPM;

    private ViewGroup mViewBack;

    /** Tracks whether the mix has a varying BPM */
    private boolean mHasVaryingBPM = false;

    /** Tracks whether the user has changed the BPM */
    private boolean mHasChangedBPM = false;

    /** BPM original*/
    private int mOriginalBPM;

    /** BPM minimum */
    private int mMinimumBPM;

    /** BPM maximum */
    private int mMaximumBPM;

    /** Current BPM*/
    private int mCurrentBPM;

    /** Listener */
    private OnFragmentInteractionListener mListener;

    /**
     * Factory method to create an instance of this fragment
     *
     * @param mix Mix
     * @return A new instance of fragment QCircleEditMixFragment
     */
    public static QCircleEditMixFragment newInstance(RMRMix mix)
    {
        QCircleEditMixFragment fragment = new QCircleEditMixFragment();
        Bundle args = new Bundle();
        args.putParcelable("Mix", mix);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mMix = getArguments().getParcelable("Mix");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_qcircle_edit_mix, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Views
        mTextViewBPM = (TextView)view.findViewById(R.id.bpm);
        mImageViewRecord = (ImageView)view.findViewById(R.id.record);
        mViewBack = (ViewGroup)view.findViewById(R.id.view_back);
        // Tapping back saves any BPM change before leaving.
        mViewBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                applyBPM();
            }
        });

        // Initialize the UI
        refreshUI();

        // Load the record image
        refreshRecordImages();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mListener = (OnFragmentInteractionListener)activity;
        }
        catch(ClassCastException e)
        {
            // The host activity must implement OnFragmentInteractionListener, or attaching fails.
            throw new ClassCastException(activity.toString()+" must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Updates the UI
     */
    private void refreshUI()
    {
        /** Determine the minimum and maximum BPM */
        try
        {
            mHasVaryingBPM = false;
            // Uses the first space-separated token of the mix BPM; the range is plus or minus 20%
            // with integer division. Example: 128 gives 128*20/100 = 25, so 103 to 153.
            int bpm =  Integer.parseInt(mMix.getMixBpm().split(" ")[0]);
            mMinimumBPM = bpm-(bpm*20/100);
            mMaximumBPM = bpm+(bpm*20/100);
            mCurrentBPM = bpm;
        }
        catch(NumberFormatException error)
        {
            error.printStackTrace();

            // If the BPM is not a plain integer, editing switches to a percentage offset from -20%
            // to +20%, starting at 0%.
            mMinimumBPM = -20;
            mMaximumBPM = 20;
            mCurrentBPM = 0;
            mHasVaryingBPM = true;
        }

        /** Update UI */
        boolean bpmEdit = RMRPreferences.getBpmMix(getActivity());
        String lastPlayedMix = RMRPreferences.getLastPlayedMix(getActivity());
        // A stored manual BPM applies only when BPM editing is on and this mix is the one last
        // played.
        if(bpmEdit && lastPlayedMix.equals(Integer.toString(mMix.getMixId())))
        {
            mHasChangedBPM = true;

            String bpm = RMRPreferences.getManualMixBpm(getActivity());
            mTextViewBPM.setText(bpm + " bpm");

            if(mHasVaryingBPM)
            {
                // In percentage mode the saved value has the form written by applyBPM: the mix
                // BPM, a space, then the percentage, such as "10%".
                int currentBPM = Integer.parseInt(RMRPreferences.getManualMixBpm(getActivity()).split(" ")[1].replace("%",""));
                mCurrentBPM = currentBPM;
            }
            else
            {
                mCurrentBPM = Integer.valueOf(RMRPreferences.getManualMixBpm(getActivity()));
                mOriginalBPM = Integer.parseInt(mMix.getMixBpm().split(" ")[0]);
            }
        }
        else if(mHasVaryingBPM)
        {
            mTextViewBPM.setText(mMix.getMixBpm() + " 0%");
        }
        else
        {
            mTextViewBPM.setText(String.valueOf(mCurrentBPM) + " bpm");
            mOriginalBPM = Integer.parseInt(mMix.getMixBpm().split(" ")[0]);
        }
    }

    /**
     * Loads the record images
     */
    private void refreshRecordImages()
    {
        /** Image dimensions */
        mRecordImageMaxHeight = 0;
        mRecordImageMaxWidth = 0;

        /** Quadrants of the image that have been touched */
        mQuadrantTouched = new boolean[]{false, false, false, false, false};

        /** ImageView Touch Listener */
        mImageViewRecord.setOnTouchListener(new MyOnTouchListener());

        /** Load the record image after we can determine its correct dimensions. */
        mImageViewRecord.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener stays registered and fires on every layout. The zero check loads
                // the bitmaps only once, when the view first has a real size.
                if (mRecordImageMaxHeight == 0 || mRecordImageMaxWidth == 0)
                {
                    mRecordImageMaxHeight = mImageViewRecord.getHeight();
                    mRecordImageMaxWidth = mImageViewRecord.getWidth();

                    /** Load the record image bitmap and scale it down to the correct size. */
                    Matrix matrix = new Matrix();
                    Bitmap source = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.bpm_record_circle);
                    // Both bitmaps are scaled to a square on the view's shorter side. Example: a
                    // 300x400 view and a 600x600 source give a 0.5 scale and a 300x300 bitmap.
                    matrix.postScale((float)Math.min(mRecordImageMaxWidth, mRecordImageMaxHeight) / (float)source.getWidth(), (float)Math.min(mRecordImageMaxWidth, mRecordImageMaxHeight) / (float)source.getHeight());
                    mRecordImage = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
                    source.recycle();

                    /** Load the activated record image bitmap and scale it down to the correct size. */
                    source = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.bpm_record_circle_blue);
                    matrix.reset();
                    matrix.postScale((float)Math.min(mRecordImageMaxWidth, mRecordImageMaxHeight) / (float)source.getWidth(), (float)Math.min(mRecordImageMaxWidth, mRecordImageMaxHeight) / (float)source.getHeight());
                    mRecordImageActivated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
                    source.recycle();

                    /** Set the bitmap as the source of the image view */
                    mImageViewRecord.setImageBitmap(mHasChangedBPM ? mRecordImageActivated : mRecordImage);
                }
            }
        });
    }

    /**
     * Rotates the image around its center
     *
     * @param angle Angle measured in degrees
     */
    private void rotateImage(float angle)
    {
        // The rotation builds up in mRecordMatrix, because each call passes only the change since
        // the previous touch event.
        mRecordMatrix.postRotate(angle, mRecordImageMaxWidth/2, mRecordImageMaxHeight/2);
        mImageViewRecord.setImageMatrix(mRecordMatrix);
    }

    /**
     * Calculates the rotation angle
     *
     * @param xTouch Touch x position
     * @param yTouch Touch y position
     *
     * @return Angle (measured in degrees) of the current rotation of the image based on the motion events
     */
    private double getAngle(double xTouch, double yTouch)
    {
        // Moves the origin to the view's centre and flips y so that up is positive. The result
        // runs counterclockwise from 0 to 360 degrees, starting at the positive x axis.
        double x = xTouch - (mRecordImageMaxWidth/2d);
        double y = mRecordImageMaxHeight - yTouch - (mRecordImageMaxHeight/2d);

        switch(getQuadrant(x, y))
        {
            case 1:
                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            case 2:
            case 3:
                return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
            case 4:
                // asin is negative here, so a touch 30 degrees below the positive x axis gives
                // 330.
                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            default:
                return 0;
        }
    }

    /**
     * Determine which quadrant the image was touched.
     *
     * @param x x location of the touched image
     * @param y y location of the touched image
     *
     * @return The quadrant number which corresponds to where the image was touched
     */
    private static int getQuadrant(double x, double y)
    {
        if(x >= 0)
        {
            return y >= 0 ? 1 : 4;
        }
        else
        {
            return y >= 0 ? 2 : 3;
        }
    }

    /**
     * Applies the BPM
     */
    private void applyBPM()
    {
        if(!mHasChangedBPM)
        {
            mListener.onBackFromEditMix();
        }
        else
        {
            // changeRate is the fraction of speed-up. Example: an original of 150 changed to 165
            // gives 15/150 = 0.1; in percentage mode, 10% also gives 0.1.
            float changeRate = 0;
            if(mHasVaryingBPM)
            {
                changeRate = mCurrentBPM/100f;
                RMRPreferences.setManualMixBpm(getActivity(), mMix.getMixBpm()+" "+Integer.toString(mCurrentBPM)+"%");
            }
            else
            {
                changeRate = (float)(mCurrentBPM-mOriginalBPM)/mOriginalBPM;
                RMRPreferences.setManualMixBpm(getActivity(), Integer.toString(mCurrentBPM));
            }
            int currentLength = Integer.valueOf(mMix.getMixLength());
            int nextLength = (int)(currentLength/(1+changeRate));
            // The setting is stored as a multiplier, such as 1.1 for a 10% increase.
            RMRPreferences.setBpmSetting(getActivity(), (changeRate+1));

            // The host must be a QCircleActivity, not just a listener.
            QCircleActivity activity = (QCircleActivity)getActivity();
            activity.playMix(mMix, true);
            mListener.onBackFromEditMix();
        }
    }

    /**
     * On Touch Listener which handles touch events which occur on the image view
     */
    private class MyOnTouchListener implements View.OnTouchListener
    {
        /** Angle of the previous touch position */
        private double startAngle;

        /** Reference angle */
        private double referenceAngle = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int eventAction = event.getAction();
            switch(eventAction)
            {
                case MotionEvent.ACTION_DOWN:
                    // Reset all quadrants touched
                    for(int i=0; i<mQuadrantTouched.length; i++)
                    {
                        mQuadrantTouched[i] = false;
                    }

                    // Starting angle
                    startAngle = getAngle(event.getX(), event.getY());
                    referenceAngle = startAngle;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Activate the record image once the user touches it
                    if(!mHasChangedBPM)
                    {
                        mImageViewRecord.setImageBitmap(mRecordImageActivated);
                        mHasChangedBPM = true;
                    }

                    // Calculate the rotation angle
                    double currentAngle = getAngle(event.getX(), event.getY());

                    // Keep the step within -180 to 180 degrees when the angle wraps between 360
                    // and 0, and shift referenceAngle onto the same side.
                    double delta = startAngle-currentAngle;
                    if(delta > 180)
                    {
                        delta -= 360;
                        referenceAngle -= 360;
                    }
                    else if(delta < -180)
                    {
                        delta += 360;
                        referenceAngle += 360;
                    }

                    // startAngle minus currentAngle is positive when the finger moves clockwise,
                    // which is also the sign Matrix uses to turn the image clockwise on screen, so
                    // the record follows the finger.
                    rotateImage((float)(startAngle-currentAngle));

                    // Update BPM
                    if(!mHasVaryingBPM)
                    {
                        // The BPM changes by 1 for each 30 degrees turned past referenceAngle. The
                        // strict bound keeps it strictly inside the range: with 150 (range 120 to
                        // 180) it stops at 179 and at 121.
                        if(delta>0 && (mCurrentBPM+1)<mMaximumBPM)
                        {
                            if((referenceAngle-currentAngle)>30)
                            {
                                mCurrentBPM += 1;
                                mTextViewBPM.setText(String.valueOf(mCurrentBPM) + " bpm");
                                referenceAngle = currentAngle;
                            }
                        }
                        else if(delta<0 && (mCurrentBPM-1)>mMinimumBPM)
                        {
                            if((referenceAngle-currentAngle)<-30)
                            {
                                mCurrentBPM -= 1;
                                mTextViewBPM.setText(String.valueOf(mCurrentBPM).toString() + " bpm");
                                referenceAngle = currentAngle;
                            }
                        }
                    }
                    else
                    {
                        // In percentage mode the current percentage is read back from the label,
                        // and the bound is inclusive, so the value can reach -20% and +20%.
                        if(delta>0 && (Integer.parseInt(mTextViewBPM.getText().toString().split(" ")[1].replace("%", ""))+1)<=mMaximumBPM)
                        {
                            if((referenceAngle-currentAngle)>30)
                            {
                                mCurrentBPM += 1;
                                mTextViewBPM.setText(mMix.getMixBpm() + " " + Integer.toString(Integer.parseInt(mTextViewBPM.getText().toString().split(" ")[1].replace("%", "")) + 1)+"%");
                                referenceAngle = currentAngle;
                            }
                        }
                        else if(delta<0 && (Integer.parseInt(mTextViewBPM.getText().toString().split(" ")[1].replace("%",""))-1)>=mMinimumBPM)
                        {
                            if((referenceAngle-currentAngle)<-30)
                            {
                                mCurrentBPM -= 1;
                                mTextViewBPM.setText(mMix.getMixBpm() + " " + Integer.toString(Integer.parseInt(mTextViewBPM.getText().toString().split(" ")[1].replace("%","")) - 1)+"%");
                                referenceAngle = currentAngle;
                            }
                        }
                    }

                    // startAngle always holds the previous event's angle, so each move rotates the
                    // image only by the change since then.
                    startAngle = currentAngle;
                    break;
            }

            return true;
        }
    }

    /**
     * This interface must be implemented by the activity that contains this Fragment to allow an interaction in this Fragment to be communicated to the Activity and potentially other Fragments contained in that Activity.
     */
    public interface OnFragmentInteractionListener
    {
        public void onBackFromEditMix();
    }
}
