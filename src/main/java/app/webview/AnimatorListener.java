package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the page progress bar once its animation has reached 100: mode 0 for BrowserView, 1 for WebViewSetup. */
public final class AnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object host;

    public AnimatorListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar = mode == 0 ? ((BrowserView) host).progressBar : ((WebViewSetup) host).progressBar;
        if (bar.getProgress() >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
