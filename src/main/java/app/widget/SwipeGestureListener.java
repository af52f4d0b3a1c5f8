package app.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a press, a single tap and an upward swipe; the now-playing button
 * overrides the callbacks it needs.
 */
public class SwipeGestureListener implements View.OnTouchListener {

    public static final int SWIPE_THRESHOLD = 100;
    public static final int SWIPE_VELOCITY_THRESHOLD = 100;

    public final GestureDetector gestureDetector;

    public SwipeGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true consumes ACTION_DOWN, so the view keeps receiving the rest of the
                // gesture and taps and flings can be detected.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onSingleTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling whose first event is null is not handled.
                if (e1 == null) {
                    return false;
                }
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Counts only a mostly vertical fling of over 100 px at over 100 px/s. For
                // example, 150 px up and 40 px sideways at 500 px/s is a swipe up.
                if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_THRESHOLD
                        && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a negative difference means up.
                    if (diffY < 0) {
                        onSwipeUp();
                    } else {
                        onSwipeDown();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Called for every event of the gesture, moves and ups included, before the detector sees
        // it.
        onPressDown(event);
        return gestureDetector.onTouchEvent(event);
    }

    public void onPressDown(MotionEvent e) {
    }

    public void onSingleTap() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
