/*
 * Lets the user swipe PageAdapter rows left to delete them, with no drag reordering. A completed
 * swipe passes the holder's adapter position to PageAdapter.deleteItem. While the row moves,
 * onChildDraw paints a red background behind it with the delete icon vertically centred. The icon
 * and background are created once in the constructor and given new bounds on every draw.
 */
package app.adapters;

import androidx.core.content.ContextCompat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes;

import com.renvolia.framework.controller.MainApplication;

public class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {
    public PageAdapter adapter;
    public Drawable deleteIcon;
    public final ColorDrawable background;

    public SwipeToDeleteCallback(PageAdapter adapter) {
        // No drag directions; LEFT is the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
        this.adapter = adapter;
        deleteIcon = ContextCompat.getDrawable(MainApplication.getInstance().getContext(), DrawableRes.delete);
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses any move, on top of drag being disabled.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        adapter.deleteItem(position);
    }

    @Override
    public void onChildDraw(final Canvas c, final RecyclerView recyclerView, final RecyclerView.ViewHolder viewHolder, final float dX, final float dY, final int actionState, final boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        // The position is NO_POSITION while the row is being removed. super has already drawn the
        // row, and only the background and icon are skipped.
        if(viewHolder.getAdapterPosition() == -1) {
            return;
        }

        View itemView = viewHolder.itemView;
        // Leaves equal space above and below the icon: a 120 px row with a 48 px icon gives a 36
        // px margin and iconTop = top + 36.
        int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

        if (dX > 0) {
            int iconLeft = itemView.getLeft() + iconMargin;
            int iconRight = iconLeft + deleteIcon.getIntrinsicWidth();
            deleteIcon.setBounds(iconRight, iconTop, iconLeft, iconBottom);
            background.setBounds(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + ((int) dX) + 20, itemView.getBottom());
        } else if (dX < 0) {
            // For a left swipe with right edge 1080, margin 36, icon width 48 and dX = -200, the
            // icon spans 996..1044 and the background spans 860..1080, reaching 20 px past the
            // drag.
            int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            background.setBounds(itemView.getRight() + ((int) dX) - 20, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // At rest the background collapses to an empty rectangle.
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        deleteIcon.draw(c);
    }
}
