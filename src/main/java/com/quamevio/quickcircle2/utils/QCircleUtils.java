/*
 * Static helpers for laying out an activity inside the circular window of a cover case. They read
 * the circle's diameter, window height and x/y position from system dimension resources into
 * shared static fields. With those values they size and place a RelativeLayout, then add a mask
 * image, a title band and a back button scaled to the diameter. initCircleLayoutParam fills the
 * fields only when the global settings report the cover enabled with type 3; otherwise the fields
 * keep their previous values. setCircleLayoutParam and getDiameter load the fields, but
 * addBackButton and getRelativePixelValue read mDiameter directly, so a loader must run before
 * them.
 */
package com.quamevio.quickcircle2.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quamevio.quamevio.R;

public class QCircleUtils {

    private static final boolean DEBUG = true;

    private static final String TAG = "QCircleUtils";

    /**
     * Reference diameter for getRelativePixelValue: a size given for a 1046-pixel circle is scaled
     * to the current mDiameter.
     */
    private static final int G3_DIAMETER = 1046;

    public static final String SMARTCASE_ENABLE = "quick_view_enable";
    /**
     * Both values are overwritten on every isQuickCircleAvailable call.
     */
    private static int mSmartcaseType = 0;
    private static boolean mSmartcaseEnabled = false;

    /**
     * Cover geometry in pixels. mYpos starts at -1 and the others at 0, which matters because the
     * getHeight, getXpos and getYpos getters reload only when their field equals -1.
     */
    private static int mDiameter;
    private static int mHeight;
    private static int mXpos;
    private static int mYpos = -1;

    /**
     * Each dimension is looked up by name in the com.lge.internal package at runtime, because it
     * is not in the app's R class. If the cover check fails, all four fields stay unchanged.
     */
    private static void initCircleLayoutParam(Context context) {
        if (isQuickCircleAvailable(context)) {
            int id;
            id = context.getResources().getIdentifier("config_circle_diameter",
                    "dimen", "com.lge.internal");
            mDiameter = context.getResources().getDimensionPixelSize(id);
            id = context.getResources().getIdentifier(
                    "config_circle_window_height", "dimen", "com.lge.internal");
            mHeight = context.getResources().getDimensionPixelSize(id);
            id = context.getResources().getIdentifier(
                    "config_circle_window_x_pos", "dimen", "com.lge.internal");
            mXpos = context.getResources().getDimensionPixelSize(id);
            id = context.getResources().getIdentifier(
                    "config_circle_window_y_pos", "dimen", "com.lge.internal");
            mYpos = context.getResources().getDimensionPixelSize(id);

            if (DEBUG) {
                Log.d(TAG, "circleDiameter:" + mDiameter);
                Log.d(TAG, "circleHeight:" + mHeight);
                Log.d(TAG, "circleXpos:" + mXpos);
                Log.d(TAG, "circleYpos:" + mYpos);
            }
        }
    }

    @TargetApi(17)
    private static boolean isQuickCircleAvailable(Context context) {
        ContentResolver cr = context.getContentResolver();
        boolean result = false;
        if (cr == null)
            return result;

        mSmartcaseEnabled = Settings.Global.getInt(cr,
                SMARTCASE_ENABLE, 1) == 1 ? true : false;
        if (DEBUG)
            Log.d(TAG, "smartcaseEnabled:" + mSmartcaseEnabled);
        if (!mSmartcaseEnabled)
            return result;

        mSmartcaseType = Settings.Global.getInt(cr,
                "cover_type", 0);

        if (DEBUG)
            Log.d(TAG, "smartcaseType:" + mSmartcaseType);
        if (mSmartcaseType != 3)
            return result;

        result = true;
        return result;
    }

    // Sets the window flags for full screen behavior on the Quick Circle
    // window.
    public static void setQuickCircleWindowParam(Context context) {
        // The cast requires the context to be an Activity. The flags are ORed into whatever flags
        // the window already has.
        Window win = ((Activity) context).getWindow();
        if (win != null)
            win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | // show
                    // over the lock screen
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | // hide
                    // the
                    // status_bar
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Keep
        // screen on
    }

    // Sizes and positions the layout to fit in the Quick Circle cover.
    public static void setCircleLayoutParam(Context context, View parent) {
        Boolean smartCoverAttached = false;

        // On G3 devices the y position is used as top margin directly
        boolean isG3 = false;
        String device = Build.DEVICE;
        if (device.equals("g3") || device.equals("tiger6"))
            isG3 = true;

        // The fields are reloaded on every call, so the layout uses the current cover values.
        initCircleLayoutParam(context);

        RelativeLayout.LayoutParams layoutParam = null;

        {

            // parent must be a RelativeLayout whose current layout params are
            // RelativeLayout.LayoutParams, or the casts throw ClassCastException.
            layoutParam = (RelativeLayout.LayoutParams) ((RelativeLayout) parent)
                    .getLayoutParams();

            layoutParam.width = mDiameter;
            layoutParam.height = mDiameter;
            // A negative x position centers the circle horizontally instead of setting a left
            // margin.
            if (mXpos < 0)
                layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL,
                        RelativeLayout.CENTER_IN_PARENT);
            else
                layoutParam.leftMargin = mXpos;

            if (isG3) {
                layoutParam.topMargin = mYpos;
                Log.i(TAG, "topMargin :" + layoutParam.topMargin);
            }
            else {
                // On other devices the circle is centered vertically inside the cover window. For
                // example, y 100, height 1200 and diameter 1000 give 100 + 200/2 = 200.
                layoutParam.topMargin = mYpos + (mHeight - mDiameter) / 2;
                Log.i(TAG, "topMargin :" + layoutParam.topMargin);
            }

            ((RelativeLayout) parent).setLayoutParams(layoutParam);
        }
    }

    public static void addCircleMask(Context context, View parent) {
        ImageView imageview_mask = new ImageView(context);
        imageview_mask
                .setBackgroundResource(R.drawable.quickcover_mask_no_margin);
        // The mask is added as the last child, so views added after it, such as the title or back
        // button, draw over it.
        imageview_mask.bringToFront();

        ((RelativeLayout) parent).addView(imageview_mask);
    }

    /**
     * The title band is 20% of the diameter tall and pinned to the top. The text is added after it
     * so it draws on top. The background view is returned, not the text.
     */
    public static View addTitle(Context context, String titleStr, View parent) {
        View titleBackground = new View(context);
        TextView titleText = setTitle(context, titleStr, parent);

        // At diameter 1046 the band is 1046 by 209 pixels, since the height is truncated from
        // 209.2.
        int dia = getDiameter(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dia,
                ((int) (dia * 0.2)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        titleBackground.setBackgroundColor(Color.parseColor("#FE4365"));
        titleBackground.setLayoutParams(lp);

        ((RelativeLayout) parent).addView(titleBackground);
        ((RelativeLayout) parent).addView(titleText);

        return titleBackground;
    }

    /**
     * The text box spans the diameter and is as tall as the band. It is pushed down by 60
     * reference pixels scaled to the circle, so at diameter 523 the top margin is 30. The text
     * size of 15 is in sp.
     */
    private static TextView setTitle(Context context, String string, View parent) {

        int dia = getDiameter(context);

        TextView title = new TextView(context);
        title.setText(string);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dia,
                (int) (dia * 0.2));
        lp.topMargin = getRelativePixelValue(60);

        title.setLayoutParams(lp);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextColor(Color.parseColor("#F9CDAD"));
        title.setTextSize(15);
        title.setTypeface(null, Typeface.BOLD);
        return title;
    }

    /**
     * Pins a full-width button, 20% of mDiameter tall, to the bottom of the parent. Because
     * mDiameter is read directly, the height is 0 unless the geometry was loaded earlier.
     */
    public static Button addBackButton(Context context, View parent) {
        Button backBtn = initBackButton(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ((int) (mDiameter * 0.2)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        backBtn.setLayoutParams(lp);
        ((RelativeLayout) parent).addView(backBtn);

        return backBtn;
    }

    /**
     * The click handler casts the captured context to Activity and finishes it, so context must be
     * an Activity.
     */
    private static Button initBackButton(final Context context) {
        Button QBackButton = new Button(context);

        QBackButton.setBackgroundResource(R.drawable.qcircle_back_button);
        QBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        return QBackButton;
    }

    public static int getRelativePixelValue(int value) {
        // The double cast avoids integer division, and the result is truncated. A value of 100
        // gives 100 at diameter 1046, 50 at diameter 523 and 0 while mDiameter is 0.
        return (int) ((mDiameter / (double) G3_DIAMETER) * value);
    }

    public static int getDiameter(Context context) {
        // Reloads while no positive diameter is cached.
        if (mDiameter <= 0)
            initCircleLayoutParam(context);

        return mDiameter;
    }

    public static int getHeight(Context context) {
        // Reloads only when the cached value is exactly -1; any other value, including the initial
        // 0, is returned as is.
        if (mHeight == -1)
            initCircleLayoutParam(context);

        return mHeight;
    }

    public static int getXpos(Context context) {
        // Same rule as getHeight: reloads only on -1, so the initial 0 is returned without a load.
        if (mXpos == -1)
            initCircleLayoutParam(context);

        return mXpos;
    }

    public static int getYpos(Context context) {
        // mYpos starts at -1, so the first call triggers a load. If the cover check fails, mYpos
        // stays -1 and each call retries.
        if (mYpos == -1)
            initCircleLayoutParam(context);

        return mYpos;
    }

}
