package app.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a row of dots under a paging carousel, one per item: the first visible item's dot in the
 * active colour, the others in the inactive colour.
 */
public class PageIndicatorDecoration extends RecyclerView.ItemDecoration {

    /**
     * Sizes are given in dp and converted with the system display density: 16 dp strip, 3 dp
     * radius, 8 dp gap.
     */
    public final float density = Resources.getSystem().getDisplayMetrics().density;
    public final int indicatorHeight = (int) (density * 16);
    public final float radius = density * 3;
    public final float padding = density * 8;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final int activeColor;
    public final int inactiveColor;
    public int itemCount;

    public PageIndicatorDecoration(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    /**
     * Dots appear only after this is set. The count is not read from the adapter.
     */
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // No dots for zero or one item. This also keeps the modulo below from dividing by zero.
        if (itemCount <= 1) {
            return;
        }
        int active = 0;
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            // A position past itemCount wraps: position 7 of 5 items lights dot 2. With nothing
            // laid out, -1 % itemCount stays -1, so no dot is active.
            active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition() % itemCount;
        }
        float step = radius * 2 + padding;
        // Centres the row. At density 2, the step is 6 + 6 + 16 = 28 px, so 3 items span 56 px
        // between outer centres.
        float startX = (parent.getWidth() - step * (itemCount - 1)) / 2f;
        float y = parent.getHeight() - indicatorHeight / 2f;
        for (int i = 0; i < itemCount; i++) {
            paint.setColor(i == active ? activeColor : inactiveColor);
            c.drawCircle(startX + step * i, y, radius, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item reserves the indicator strip at its bottom, and the dots are drawn centred in
        // that strip.
        outRect.bottom = indicatorHeight;
    }
}
