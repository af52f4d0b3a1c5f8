/*
 * Handles swipe-to-delete on a subscriptions list with ItemTouchHelper: only left swipes are
 * enabled, drag moves are refused, and a finished swipe hands the row's adapter position to
 * SubscriptionsAdapter.deleteItem. While a row is moving, onChildDraw paints a red band behind the
 * uncovered area and a delete icon centered vertically in the row.
 */
package app.adapters;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableRes;
import androidx.core.content.ContextCompat;

import com.renvolia.framework.controller.MainApplication;

/**
 * The Swipe Delete Callback
 */
public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public SubscriptionsAdapter listener = null;
    public Drawable deleteIcon = null;
    /**
     * One red ColorDrawable reused on every frame; only its bounds change.
     */
    public final ColorDrawable background;

    /**
     * Swipe Delete Callback
     * @param listener the delete listener
     */
    public SwipeDeleteCallback(SubscriptionsAdapter listener) {
        // Zero drag directions and only LEFT as swipe direction, so rows cannot be reordered.
        super(0, ItemTouchHelper.LEFT);
        this.listener = listener;
        deleteIcon = ContextCompat.getDrawable(MainApplication.getInstance().getContext(), DrawableRes.delete);
        background = new ColorDrawable(Color.RED);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder1, RecyclerView.ViewHolder viewHolder2) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // The row's position at swipe end is passed to the adapter, which removes the item.
        int position = viewHolder.getAdapterPosition();
        listener.deleteItem(position);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        int position = viewHolder.getAdapterPosition();
        // A row without an adapter position draws only the default moving view.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        View itemView = viewHolder.itemView;
        // The band extends 20 pixels beyond the row's moving edge so no gap shows between them.
        int backgroundCornerOffset = 20;

        // The same gap centers the icon vertically and pads it from the side, e.g. a 100-pixel row
        // with a 48-pixel icon gives 26, so the icon spans top+26 to top+74.
        int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

        if (dX > 0) { // Swiping to the right
            int iconLeft = itemView.getLeft() + iconMargin + deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getLeft() + iconMargin;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            background.setBounds(itemView.getLeft(), itemView.getTop(),
                    itemView.getLeft() + ((int) dX) + backgroundCornerOffset, itemView.getBottom());
        } else if (dX < 0) { // Swiping to the left
            // Example: right edge 1080, margin 26, icon width 48 gives an icon from 1006 to 1054.
            int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            background.setBounds(itemView.getRight() + ((int) dX) - backgroundCornerOffset,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else { // view is unSwiped
            // With no offset the band is empty, so only the icon is drawn.
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        deleteIcon.draw(c);
    }

} // end of SwipeDeleteCallback class
