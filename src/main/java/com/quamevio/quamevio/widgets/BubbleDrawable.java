/*
 * Draws a speech bubble: a filled rounded box with an optional triangular pointer on its top or
 * bottom edge, placed left, center or right. onBoundsChange must run before draw, because it sets
 * the box width and a box height equal to the bounds height less the pointer. draw shifts the box
 * down by the pointer height for top alignments and rebuilds the pointer path on every call.
 * getPadding reports the set padding plus room for the pointer.
 */
package com.quamevio.quamevio.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BubbleDrawable extends Drawable {

    /**
     * Top codes put the pointer above the box and bottom codes below it. NONE draws no pointer and
     * gives the box the whole bounds height.
     */
    public static final int TOP_LEFT = 1;
    public static final int TOP_CENTER = 2;
    public static final int TOP_RIGHT = 3;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_CENTER = 5;
    public static final int BOTTOM_RIGHT = 6;
    public static final int NONE = 7;

    private static final String TAG = BubbleDrawable.class.getSimpleName();
    private static final int DEFAULT_COLOR = 0xFF0000FF; // Blue
    private static final int DEFAULT_ALPHA = 0xE6; // 0-255
    private static final int DEFAULT_CORNER_PADDING = 7;
    private static final int DEFAULT_POINTER_WIDTH = 70;
    private static final int DEFAULT_POINTER_HEIGHT = 40;
    private int mPointerAlignment;
    private int mColor = DEFAULT_COLOR;
    private int mAlpha = DEFAULT_ALPHA;
    /**
     * Used as the corner radius and also as the inset of left and right pointers from the box
     * edge.
     */
    private float mCornerRad = DEFAULT_CORNER_PADDING;
    private int mPointerWidth = DEFAULT_POINTER_WIDTH;
    private int mPointerHeight = DEFAULT_POINTER_HEIGHT;
    private Rect mBoxPadding = new Rect();
    private int mBoxWidth;
    private int mBoxHeight;
    private Paint mPaint;
    private Path mPointer;

    public BubbleDrawable(int aligment) {
        setPointerAlignment(aligment);
        initBubble();
    }

    public void setColor(int color) {
        mColor = color;
        // Paint.setColor also takes the alpha from the color, so the stored alpha has to be
        // applied again after it.
        mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);
    }

    private void initBubble() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // This color replaces the field's DEFAULT_COLOR before the paint first gets a color;
        // setColor changes it afterwards.
        mColor = Color.parseColor("#55BAD2");
        mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);

    }

    /**
     * Stored only for getPadding; the box and pointer are still drawn over the full bounds.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mBoxPadding.left = left;
        mBoxPadding.top = top;
        mBoxPadding.right = right;
        mBoxPadding.bottom = bottom;

    }

    public void setCornerRadius(float radius) {
        mCornerRad = radius;
    }

    public void setPointerAlignment(int aligment) {
        mPointerAlignment = aligment;
    }

    public void setPointerWidth(int pointerWidth) {
        mPointerWidth = pointerWidth;
    }

    public void setPointerHeight(int pointerHeight) {
        mPointerHeight = pointerHeight;
    }

    /**
     * Traces a triangle from the left base corner along a base of mPointerWidth, then to an apex
     * at half the width and mPointerHeight away, and back. The apex lies below the base for bottom
     * pointers and above it otherwise.
     */
    private void updatePointerPath() {
        mPointer = new Path();
        mPointer.setFillType(Path.FillType.EVEN_ODD);
        mPointer.moveTo(pointerHorizontalStart(), pointerVerticalStart());

        // Draw horizontal line plus to frist corner
        mPointer.rLineTo(mPointerWidth, 0);

        if (mPointerAlignment == BOTTOM_LEFT || mPointerAlignment == BOTTOM_RIGHT || mPointerAlignment == BOTTOM_CENTER) {
            // Draw to center bottom corner
            mPointer.rLineTo(-(mPointerWidth / 2), mPointerHeight);

            // Draw to last corner
            mPointer.rLineTo(-(mPointerWidth / 2), -mPointerHeight);
        } else {
            // Draw to center top corner
            mPointer.rLineTo(-(mPointerWidth / 2), -mPointerHeight);

            // Draw to last corner
            mPointer.rLineTo(-(mPointerWidth / 2), mPointerHeight);
        }
        mPointer.close();
    }

    /**
     * The base sits on the box edge the pointer joins: y equals the pointer height, the box top,
     * for top pointers, and the box height, the box bottom, for bottom ones.
     */
    private float pointerVerticalStart() {
        float pointerVertStart = mPointerHeight;
        if (mPointerAlignment == BOTTOM_LEFT || mPointerAlignment == BOTTOM_RIGHT || mPointerAlignment == BOTTOM_CENTER) {
            pointerVertStart = mBoxHeight;
        }
        return pointerVertStart;
    }


    /**
     * With width 300, corner 7 and pointer 70: left starts at 42 (apex 77), center at 115 (apex
     * 150), right at 188 (apex 223). Any other alignment starts at 0.
     */
    private float pointerHorizontalStart() {
        float pointerHorStart = 0;
        switch (mPointerAlignment) {
            case TOP_LEFT:
            case BOTTOM_LEFT:
                pointerHorStart = mCornerRad + (mPointerWidth / 2);
                break;
            case TOP_CENTER:
            case BOTTOM_CENTER:
                pointerHorStart = (mBoxWidth / 2) - (mPointerWidth / 2);
                break;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                pointerHorStart = mBoxWidth - mCornerRad - mPointerWidth - (mPointerWidth / 2);
                break;
        }

        return pointerHorStart;
    }

    /**
     * Top pointers need the box moved down by the pointer height so the pointer fits above it
     * within the bounds; other alignments start the box at 0.
     */
    public float calculateBoxStartPoint() {
        float startPoint = 0;
        if (mPointerAlignment == TOP_CENTER || mPointerAlignment == TOP_LEFT || mPointerAlignment == TOP_RIGHT) {
            startPoint = mPointerHeight;
        }
        return startPoint;
    }

    @Override
    public void draw(Canvas canvas) {

        // With bounds 120 high, a 40 pointer and TOP_LEFT, the box runs from y 40 to 120 and the
        // pointer fills y 0 to 40.
        final RectF box = new RectF(0, calculateBoxStartPoint(), mBoxWidth, calculateBoxStartPoint() + mBoxHeight);
        canvas.drawRoundRect(box, mCornerRad, mCornerRad, mPaint);

        if (mPointerAlignment != NONE) {
            updatePointerPath();
            canvas.drawPath(mPointer, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // nothing to do
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The pointer height is added to the top padding for top alignments and to the bottom padding
     * otherwise. For example, bottom 10 with pointer 40 gives 50.
     */
    @Override
    public boolean getPadding(Rect padding) {
        padding.set(mBoxPadding);
        if (calculateBoxStartPoint() > 0) {
            padding.top += mPointerHeight;
        } else {
            padding.bottom += mPointerHeight;
        }
        return true;
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        mBoxWidth = bounds.width();
        // For 300 by 120 bounds and a 40 pointer the box is 300 by 80; with NONE it is 300 by 120.
        mBoxHeight = getBounds().height() - (mPointerAlignment == NONE ? 0 : mPointerHeight);
        super.onBoundsChange(bounds);
    }
}
