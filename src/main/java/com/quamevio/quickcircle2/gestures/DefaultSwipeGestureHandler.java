/*
 * Turns fling gestures from a GestureDetector into one of four swipe directions and reports them
 * to the SwipeGestureListener given at construction. onDown returns true so the down event counts
 * as consumed and the later events, and with them onFling, still arrive. onFling checks horizontal
 * movement before vertical, so a diagonal fling that qualifies on both axes is reported as Left or
 * Right.
 */
package com.quamevio.quickcircle2.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DefaultSwipeGestureHandler extends GestureDetector.SimpleOnGestureListener
{
    private SwipeGestureListener mListener;

    public DefaultSwipeGestureHandler(SwipeGestureListener listener)
    {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY)
    {
        final int SWIPE_MIN_DISTANCE = 120;

        try
        {
            // Distances are start minus end, so a positive distanceX means the finger moved left.
            // For example, start x 400 and end x 250 give 150 > 120, which is reported as Left if
            // |velocityX| > 200.
            final float distanceX = e1.getX() - e2.getX();
            final float distanceY = e1.getY() - e2.getY();

            if (distanceX > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > 200)
            {
                mListener.onSwipe(SwipeGestureListener.Direction.Left);
            }
            else if (-distanceX > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > 200)
            {
                mListener.onSwipe(SwipeGestureListener.Direction.Right);
            }
            else if (-distanceY > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > 200)
            {
                mListener.onSwipe(SwipeGestureListener.Direction.Down);
            }
            else if (distanceY > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > 200)
            {
                mListener.onSwipe(SwipeGestureListener.Direction.Up);
            }
        }
        catch (Exception e)
        {
            
        }
        // Any exception in the checks is swallowed, so no swipe fires. Either way the base class
        // result, false, is returned.
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}
