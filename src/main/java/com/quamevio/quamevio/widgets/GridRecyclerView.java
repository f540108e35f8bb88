package com.quamevio.quamevio.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view that supports grid layout animations
 * when used with a GridLayoutManager
 */
public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * With a GridLayoutManager, each child gets grid animation parameters so a
     * GridLayoutAnimationController can stagger by row and column. Otherwise the default
     * parameters are used.
     */
    @Override
    protected void attachLayoutAnimationParameters(
            View child, ViewGroup.LayoutParams params, int index, int count)
    {
        LayoutManager layoutManager = getLayoutManager();
        Adapter adapter = getAdapter();

        if (layoutManager instanceof GridLayoutManager && adapter != null) {
            GridLayoutAnimationController.AnimationParameters animationParams =
                    (GridLayoutAnimationController.AnimationParameters) params
                            .layoutAnimationParameters;

            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }

            animationParams.count = count;
            animationParams.index = index;
            animationParams.columnsCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // This rounds up, so 7 items in 3 columns give 3 rows.
            animationParams.rowsCount = (count + animationParams.columnsCount - 1)
                    / animationParams.columnsCount;

            // Items fill rows from the first column, so a partial row is the last one.
            // With count 6 and 3 columns, index 0 maps to column 0, row 0, and index 5 to column
            // 2, row 1.
            animationParams.column = index % animationParams.columnsCount;
            animationParams.row = index / animationParams.columnsCount;
        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

}
