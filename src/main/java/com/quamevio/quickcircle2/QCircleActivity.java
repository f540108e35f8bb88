/*
 * Base activity for a circular cover window. On creation it registers a receiver for accessory
 * cover broadcasts and applies the circle window parameters. Each layout set through
 * setContentView gets circle layout params and a mask on the view returned by getCircleView. Cover
 * events update a static cover state and call the onCaseClosed or onCaseOpened hooks that
 * subclasses override, and onDestroy unregisters the receiver. playMix drives playback through
 * inherited methods and preference flags.
 */
package com.quamevio.quickcircle2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.quamevio.quickcircle2.utils.QCircleUtils;
import com.quamevio.quamevio.R;
import com.quamevio.quamevio.activities.RMRPlayActivity;
import com.quamevio.quamevio.models.RMRMix;
import com.quamevio.quamevio.preferences.RMRPreferences;

public class QCircleActivity extends RMRPlayActivity {
    public static final String ACTION_ACCESSORY_COVER_EVENT = "com.lge.android.intent.action.ACCESSORY_COVER_EVENT";
    public static final String EXTRA_ACCESSORY_COVER_STATE = "com.lge.intent.extra.ACCESSORY_COVER_STATE";

    /**
     * Values of the cover-state extra; an event without the extra is read as OPENED (0).
     */
    public static final int EXTRA_ACCESSORY_COVER_OPENED = 0;
    public static final int EXTRA_ACCESSORY_COVER_CLOSED = 1;

    private static final String TAG = "QCircleActivity";
    private static final boolean DEBUG = true;

    /**
     * Static, so the last received cover state is shared by every instance of this class and its
     * subclasses; it starts at 0, the opened value.
     */
    private static int mCoverState = 0;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver must exist before registerIntentReceiver runs, because that method
        // registers mBroadcastReceiver.
        mBroadcastReceiver = getQCircleIntentReceiver();
        registerIntentReceiver();
        QCircleUtils.setQuickCircleWindowParam(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // getCircleView looks up cover_main_view, which exists only once the layout is inflated,
        // so the circle params and mask are applied after super.setContentView.
        QCircleUtils.setCircleLayoutParam(this, getCircleView());
        QCircleUtils.addCircleMask(this, getCircleView());
    }

    /**
     * Subclasses can override this to choose another root view for the circle layout and mask.
     */
    protected View getCircleView() {
        return findViewById(R.id.cover_main_view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch keeps onDestroy from crashing in that case.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void registerIntentReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ACCESSORY_COVER_EVENT);
        registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * Empty hooks; the cover receiver calls them, so subclasses override them to react to the
     * cover moving.
     */
    protected void onCaseOpened() {

    }

    protected void onCaseClosed() {

    }

    public BroadcastReceiver getQCircleIntentReceiver() {
        BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Checking the ACCESSORY_COVER_EVENT intent
                String action = intent.getAction();

                if (action != null && ACTION_ACCESSORY_COVER_EVENT.equals(action)) {
                    if (DEBUG) Log.d(TAG, "ACTION_ACCESSORY_COVER_EVENT");
                    // With OPENED as the default, an event that lacks the extra counts as the
                    // cover opening.
                    mCoverState = intent.getIntExtra(EXTRA_ACCESSORY_COVER_STATE, EXTRA_ACCESSORY_COVER_OPENED);
                    if (DEBUG) Log.d(TAG, "mQuickCoverState:" + mCoverState);

                    // Window params are reapplied on each close event before onCaseClosed runs;
                    // state values other than 0 or 1 call neither hook.
                    if (mCoverState == EXTRA_ACCESSORY_COVER_CLOSED) {
                        QCircleUtils.setQuickCircleWindowParam(context);
                        onCaseClosed();
                    } else if (mCoverState == EXTRA_ACCESSORY_COVER_OPENED) {
                        onCaseOpened();
                    }
                }
            }
        };
        return mIntentReceiver;
    }

    public void pauseMix() {

    }

    public void playMix(RMRMix mix, boolean shouldPlayBPMMix) {
        boolean isMixPlaying = true;
        boolean isMixFinished = RMRPreferences.isMixFinished(this); // It will be true only when the mix has finished for real
        pause();

        // Compares the stored last-played id string with this mix's id written in decimal; for
        // example, a stored "42" and a mix id of 42 mean the mix is unchanged.
        boolean mixHasChanged = !RMRPreferences.getLastPlayedMix(this).equals(Integer.toString(mix.getMixId()));

        // isMixPlaying is always true, so every path through this chain starts the stream at
        // offset 0; only the last branch also plays, clears the flags and may seek.
        if (mixHasChanged) {
            startMixStream(mix, 0);
        } else if (isMixFinished) {
            startMixStream(mix, 0);
        } else if (isMixPlaying) {
            startMixStream(mix, 0);
            play();

            RMRPreferences.setMixFinished(this, false);
            RMRPreferences.setMixPaused(this, false);
            RMRPreferences.setLastPlayedMix(this, mix.getMixId() + "");

            if (RMRPreferences.getBpmMix(this)) {
                if (RMRPreferences.getCurrentPercentage(this) != 0) {
                    try {
                        seekTo(RMRPreferences.getCurrentPercentage(this));
                    } catch (IllegalStateException ex) {
                        seekTo(RMRPreferences.getCurrentPercentage(this));
                    }
                }
            }
        }

        // The stream is started again at 0 and played after the chain, whichever branch ran.
        startMixStream(mix, 0);
        play();

        // We should reset the mix finished and mix paused preferences
        RMRPreferences.setMixFinished(this, false);
        RMRPreferences.setMixPaused(this, false);
        RMRPreferences.setLastPlayedMix(this, mix.getMixId() + "");

        // For BPM mixes, a stored nonzero percentage is restored by seeking; an
        // IllegalStateException on the first seek leads to one retry, whose own exception is not
        // caught.
        if (RMRPreferences.getBpmMix(this)) {
            if (RMRPreferences.getCurrentPercentage(this) != 0) {
                try {
                    seekTo(RMRPreferences.getCurrentPercentage(this));
                } catch (IllegalStateException ex) {
                    seekTo(RMRPreferences.getCurrentPercentage(this));
                }
            }
        }
    }
}
