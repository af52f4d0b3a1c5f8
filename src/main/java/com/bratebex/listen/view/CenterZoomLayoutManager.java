package com.bratebex.listen.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal LinearLayoutManager that shrinks each child by its distance from the centre, so
 * the centre item of the premium carousel shows largest.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {

    /**
     * A child at or beyond shrinkDistance times half the width from the centre is drawn at 1 -
     * 0.15 = 0.85 scale.
     */
    public final float shrinkAmount = 0.15f;
    public final float shrinkDistance = 0.9f;

    public CenterZoomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // Scaling runs after every layout and scroll, so the scale always matches the child's
        // current position.
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    public void scaleChildren() {
        float midpoint = getWidth() / 2f;
        float d1 = shrinkDistance * midpoint;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2f;
            // The distance is capped at d1, so the scale never drops below 0.85.
            float d = Math.min(d1, Math.abs(midpoint - childMidpoint));
            // Example: width 1000 gives midpoint 500 and d1 450. A child centred at 725 has d 225
            // and scale 1 - 0.15 × 225 / 450 = 0.925. A zero width avoids dividing by zero.
            float scale = 1f - shrinkAmount * d / (d1 == 0 ? 1 : d1);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
