/*
 * Callback that receives one of four swipe directions from DefaultSwipeGestureHandler.
 */
package com.quamevio.quickcircle2.gestures;

public interface SwipeGestureListener {

    public enum Direction { Up, Down, Left, Right}

    public void onSwipe(Direction direction);
}
