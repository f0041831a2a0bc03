/*
 * Each animation frame writes the animated value both to the host's progress field and to its
 * progress bar, so the two stay equal.
 */
package app.webview;

import android.animation.ValueAnimator;

/** Moves the page progress bar with the animation: mode 0 for BrowserView, 1 for WebViewSetup. */
public final class AnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object host;

    public AnimatorUpdater(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is cast to Integer, so the animator must be built with int values, as
        // ValueAnimator.ofInt does.
        int value = (Integer) animation.getAnimatedValue();
        if (mode == 0) {
            BrowserView view = (BrowserView) host;
            view.progress = value;
            view.progressBar.setProgress(value);
        } else {
            WebViewSetup setup = (WebViewSetup) host;
            setup.progress = value;
            setup.progressBar.setProgress(value);
        }
    }
}
