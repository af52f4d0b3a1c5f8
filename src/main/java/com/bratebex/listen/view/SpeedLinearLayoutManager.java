package com.bratebex.listen.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager whose smooth scrolls take the given milliseconds per inch (25 when not
 * given, as RecyclerView's own scroller).
 */
public class SpeedLinearLayoutManager extends LinearLayoutManager {

    public final float millisecondsPerInch;

    public SpeedLinearLayoutManager(Context context) {
        this(context, 25);
    }

    public SpeedLinearLayoutManager(Context context, int millisecondsPerInch) {
        super(context);
        this.millisecondsPerInch = millisecondsPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per pixel. At 25 ms per inch and 420 dpi this is about 0.06, so
                // 1000 px take about 60 ms.
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        // A new scroller is made for each call, so each scroll reads the current
        // millisecondsPerInch and the target.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
