/*
 * Static helpers that load animation resources through the platform AnimationUtils and attach them
 * to views. One helper changes a view's visibility and plays an enter or exit animation only when
 * the visibility actually changes.
 */
package com.quamevio.quamevio.animations;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;

import androidx.annotation.AnimRes;

public class AnimationUtils {

    public static void applyAnimToView(View view, @AnimRes int animationId){
        applyAnimToView(view, animationId, null);
    }

    /**
     * A null view is ignored. When a listener is given, it is attached to the animation before the
     * animation is set on the view.
     */
    public static void applyAnimToView(View view, @AnimRes int animationId, RMRAnimationListener listener) {
        if (view == null) {
            return;
        }

        Animation animation = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), animationId);

        if (listener != null) {
            animation.setAnimationListener(listener);
        }

        view.setAnimation(animation);
    }

    public static Animation loadAnimation(Context context, @AnimRes int id) throws Resources.NotFoundException {
        return android.view.animation.AnimationUtils.loadAnimation(context, id);
    }

    public static LayoutAnimationController loadLayoutAnimation(Context context, @AnimRes int id) throws Resources.NotFoundException {
        return android.view.animation.AnimationUtils.loadLayoutAnimation(context, id);
    }

    /**
     * Example: asking a VISIBLE view for GONE plays outAnimRes and then hides it; asking it for
     * VISIBLE again plays inAnimRes. INVISIBLE and GONE both count as out.
     */
    public static void setViewVisibilityWithAnimation(View view, int visibility,
                                                      @AnimRes int inAnimRes, @AnimRes int outAnimRes) {
        if (view.getVisibility() == visibility) {
            return;
        }

        if (visibility != View.VISIBLE) {
            AnimationUtils.applyAnimToView(view, outAnimRes);
        } else {
            AnimationUtils.applyAnimToView(view, inAnimRes);
        }

        view.setVisibility(visibility);
    }
}
