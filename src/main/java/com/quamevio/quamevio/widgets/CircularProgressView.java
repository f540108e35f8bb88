/*
 * Draws one arc, clockwise from the top, as a progress ring. Callers set the angle, radius,
 * padding, stroke width and color, and setting the radius or the padding rebuilds the arc's
 * bounding square. No setter requests a redraw, so the caller must invalidate the view.
 */
package com.quamevio.quamevio.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressView extends View
{
    private Paint paint;
    private float angle;
    private float radius;
    private float padding;
    private RectF rectF;

    public CircularProgressView(Context context)
    {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public void setAngle(float angle)
    {
        this.angle = angle;
    }

    public void setRadius(float radius)
    {
        this.radius = radius;
        setRectF();
    }

    public void setPadding(float padding)
    {
        this.padding = padding;
        setRectF();
    }

    public void setWidth(float width)
    {
        this.paint.setStrokeWidth(width);
    }

    public void setColor(int color)
    {
        this.paint.setColor(color);
    }

    private void setRectF()
    {
        // The radius acts as the square's far corner, not half its side: radius 100 and padding 10
        // give a square from 10 to 90, which is an 80-pixel circle.
        rectF = new RectF(padding, padding, radius - padding, radius - padding);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        try {
            // A start of -90 puts the sweep at twelve o'clock, so an angle of 90 draws a quarter
            // ring. Nothing is drawn until setRadius or setPadding has built the square.
            canvas.drawArc(rectF, -90, angle, false, paint);
        } catch (Exception e) {
            //Drawing errors are ignored
        }
    }
}
