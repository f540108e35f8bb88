/*
 * Builds view backgrounds in code: inset layer borders, rounded gradient shapes, pressed or
 * enabled state lists and ripples. Each raw variant takes color resource ids and dp sizes,
 * resolves them through ContextCompat.getColor and RMRUtils.toPixel, then delegates to the
 * matching pixel-based method. The checkOSAndGetDrawable methods wrap a drawable into a ripple
 * only when RMRUtils.hasLollipop reports true, and setDrawableCompat applies a drawable as a view
 * background on old and new API levels.
 */
package com.quamevio.quamevio.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

public class DrawableUtils {

    /**
     * Draws the border color over the full bounds and the fill on top of it, inset by the four
     * values, so the border shows only in the inset margins; for example insets 0,0,0,2 leave a 2
     * px line along the bottom.
     */
    public static LayerDrawable bordered(int fillColor, int borderColor, int left, int top, int right, int bottom) {
        ColorDrawable strokeDrawable = new ColorDrawable(borderColor);
        ColorDrawable colorDrawable = new ColorDrawable(fillColor);
        Drawable[] drawable = {strokeDrawable, colorDrawable};
        LayerDrawable layer = new LayerDrawable(drawable);
        layer.setLayerInset(1, left, top, right, bottom);
        return layer;
    }

    public static LayerDrawable borderedRaw(Context context, int fillColor, int borderColor, int left, int top, int right, int bottom) {
        return bordered(getColor(context, fillColor),
                getColor(context, borderColor),
                toPixel(context,left),
                toPixel(context,top),
                toPixel(context,right),
                toPixel(context,bottom));
    }

    public static GradientDrawable rounded(int fillColor, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(fillColor);
        return drawable;
    }

    public static GradientDrawable roundedRaw(Context context, int fillColor, int cornerRadius) {
        return rounded(getColor(context, fillColor),
                toPixel(context,cornerRadius));
    }

    /**
     * Starts from the single-radius shape and then sets per-corner radii, which GradientDrawable
     * uses in place of the single radius once they are set.
     */
    public static GradientDrawable rounded(int fillColor, int topLeftCornerRadius, int topRightCornerRadius, int bottomRightCornerRadius, int bottomLeftCornerRadius) {
        GradientDrawable drawable = rounded(fillColor, topLeftCornerRadius);
        float[] radii = new float[8];
        // Each corner takes an x and y radius pair in the order top-left, top-right, bottom-right,
        // bottom-left; equal pairs give circular corners.
        radii[0] = radii[1] = topLeftCornerRadius;
        radii[2] = radii[3] = topRightCornerRadius;
        radii[4] = radii[5] = bottomRightCornerRadius;
        radii[6] = radii[7] = bottomLeftCornerRadius;
        drawable.setCornerRadii(radii);
        return drawable;
    }

    public static GradientDrawable roundedRaw(Context context, int fillColor, int topLeftCornerRadius, int topRightCornerRadius, int bottomRightCornerRadius, int bottomLeftCornerRadius) {
        return rounded(getColor(context, fillColor),
                toPixel(context,topLeftCornerRadius),
                toPixel(context,topRightCornerRadius),
                toPixel(context,bottomRightCornerRadius),
                toPixel(context,bottomLeftCornerRadius));
    }

    public static GradientDrawable roundedBordered(int fillColor, int cornerRadius, int strokeColor, int strokeWidth) {
        GradientDrawable drawable = rounded(fillColor, cornerRadius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static GradientDrawable roundedBorderedRaw(Context context, int fillColor, int cornerRadius, int strokeColor, int strokeWidth) {
        return roundedBordered(getColor(context,fillColor),
                toPixel(context,cornerRadius),
                getColor(context,strokeColor),
                toPixel(context,strokeWidth));
    }

    public static StateListDrawable pressedStateDrawable(Drawable regularState, Drawable pressedState) {
        StateListDrawable drawable = new StateListDrawable();
        // A minus sign on the attribute matches when that state is absent, so the two entries
        // cover not pressed and pressed without overlap.
        drawable.addState(new int[] {-android.R.attr.state_pressed}, regularState);
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressedState);
        return drawable;
    }

    /**
     * regularState is shown while the view is disabled and the second drawable while it is
     * enabled.
     */
    public static StateListDrawable enabledStateDrawable(Drawable regularState, Drawable pressedState) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] {-android.R.attr.state_enabled}, regularState);
        drawable.addState(new int[] {android.R.attr.state_enabled}, pressedState);
        return drawable;
    }

    public static RippleDrawable ripple(Context context) {
        return ripple(context,null);
    }

    /**
     * Reads the theme's colorControlHighlight and uses its resourceId, so the attribute has to
     * point to a color resource rather than hold a literal color.
     */
    public static RippleDrawable ripple(Context context, Drawable mask) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorControlHighlight,
                typedValue, true);
        return ripple(ContextCompat.getColor(context,typedValue.resourceId),mask);
    }

    public static RippleDrawable ripple(int color) {
        return ripple(color, null);
    }

    /**
     * The ripple color applies in the enabled state; content is null, so the mask only bounds the
     * ripple and is not drawn, and with a null mask the ripple is unbounded.
     */
    public static RippleDrawable ripple(int color, Drawable mask) {
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{{android.R.attr.state_enabled}},
                new int[]{color}
        );
        return new RippleDrawable(colorStateList,mask,null);
    }

    /**
     * On the ripple path the incoming drawable becomes the mask, so it limits where the ripple
     * shows instead of being drawn itself; otherwise it is returned unchanged.
     */
    public static Drawable checkOSAndGetDrawable(Context context, Drawable drawable) {
        if (RMRUtils.hasLollipop()) {
            drawable = DrawableUtils.ripple(context, drawable);
        }
        return drawable;
    }

    public static Drawable checkOSAndGetDrawable(int color, Drawable drawable) {
        if (RMRUtils.hasLollipop()) {
            drawable = DrawableUtils.ripple(color, drawable);
        }
        return drawable;
    }

    public static Drawable getDrawableFromRes(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    @SuppressWarnings("deprecation")
    public static void setDrawableCompat(View v, Drawable d) {
        // setBackground exists from API 16; older versions need the deprecated
        // setBackgroundDrawable.
        if (RMRUtils.hasJellybeans()) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    private static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    private static int toPixel(Context context, int dp) {
        return RMRUtils.toPixel(context,dp);
    }
}
