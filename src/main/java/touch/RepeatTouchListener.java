/*
 * Turns a press-and-hold into repeated clicks. ACTION_DOWN clicks once at once and schedules
 * handlerRunnable on a main-looper Handler. The runnable reposts itself before each click, so
 * clicks keep coming every normalInterval ms. ACTION_UP or ACTION_CANCEL removes the pending
 * runnable and clears the pressed state. touchedView is the state shared between onTouch and the
 * runnable: it names the view being clicked and is null when nothing is held.
 */
package touch;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs the click action on touch down, then again after initialInterval ms and every
 * normalInterval ms for as long as the view is held.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    /**
     * Reposts before clicking, so the chain only ends when onTouch removes it. With
     * initialInterval 400 and normalInterval 100, clicks come at 0, 400, 500, 600 ms and so on.
     */
    private final Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatTouchListener(int initialInterval, int normalInterval,
            View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any chain still pending, so a second DOWN without an UP cannot leave two
                // runnables clicking at once.
                handler.removeCallbacks(handlerRunnable);
                handler.postDelayed(handlerRunnable, initialInterval);
                touchedView = view;
                touchedView.setPressed(true);
                clickListener.onClick(view);
                // Consuming DOWN keeps the UP or CANCEL coming to this listener, and that event is
                // what stops the repeat.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(handlerRunnable);
                // UP or CANCEL can arrive when no DOWN set touchedView.
                if (touchedView != null) {
                    touchedView.setPressed(false);
                }
                touchedView = null;
                return true;
            // Other actions such as MOVE are left unconsumed and do not affect the repeat.
            default:
                return false;
        }
    }
}
