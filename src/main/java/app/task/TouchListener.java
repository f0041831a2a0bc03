/*
 * Returns false for every touch, so the event is not consumed and the view's own onTouchEvent
 * still handles it.
 */
package app.task;

import android.view.MotionEvent;
import android.view.View;

import app.browser.ui.BrowserActivity;

/** Lets touches through to the view. */
public final class TouchListener implements View.OnTouchListener {
    public final int mode;
    public final BrowserActivity activity;

    public TouchListener(int mode, BrowserActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
