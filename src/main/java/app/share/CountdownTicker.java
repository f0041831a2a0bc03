/*
 * Drives two timers on the browser screen, chosen by mode. In mode 0 each tick writes the whole
 * seconds left into the message view, and on finish the home URL is loaded while the bottom bar is
 * visible. In mode 1 nothing happens per tick, and on finish the screen turns to landscape only
 * while BootApplication.loaded is still set.
 */
package app.share;

import android.content.pm.ActivityInfo;
import android.os.CountDownTimer;
import android.view.View;

import app.browser.ui.BootApplication;
import app.browser.ui.BrowserActivity;

/** Mode 0 counts the launch page down in the skip view, then goes home; mode 1 turns a fullscreen video to landscape. */
public final class CountdownTicker extends CountDownTimer {
    public final BrowserActivity activity;
    public final int mode;

    public CountdownTicker(BrowserActivity activity, long millisInFuture, long countDownInterval, int mode) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mode == 0) {
            // Rounds up so the count never shows 0 early: 2500 ms left shows 3, 1000 ms shows 1.
            activity.messageView.setText(String.valueOf((millisUntilFinished + 999) / 1000));
        }
    }

    @Override
    public void onFinish() {
        if (mode == 1) {
            // Checked at finish time, so leaving fullscreen before the timer ends keeps the
            // orientation.
            if (BootApplication.loaded) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (activity.bottomBar.getVisibility() == View.VISIBLE) {
            activity.loadHomeUrl();
        }
    }
}
