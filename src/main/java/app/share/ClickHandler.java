/*
 * Handles every button of the browser screen in one listener, choosing the action by the mode it
 * was built with. Actions on the page go to the X5 view or to the system WebView, whichever is the
 * screen's current view. Any mode without a case of its own closes the screen.
 */
package app.share;

import android.content.pm.ActivityInfo;
import android.view.View;

import app.browser.ui.BrowserActivity;
import app.web.browser.x5.X5WebView;

/** The browser screen's buttons; the mode names the button. */
public final class ClickHandler implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int mode;

    public ClickHandler(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        BrowserActivity host = activity;
        // Which of the two views gets back, forward and reload depends only on the type of
        // currentView.
        boolean x5 = host.currentView instanceof X5WebView;
        switch (mode) {
            case 0: // cw: exit
                host.handleExit();
                return;
            case 3: // e5: landscape
                host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // The popup menu is closed after an orientation choice so it does not stay over
                // the rotated screen.
                host.popupMenu.dismiss();
                return;
            case 6: // e6: portrait
                host.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                host.popupMenu.dismiss();
                return;
            case 4: // cv: back
                // Back does nothing when the history is empty; it never leaves the screen.
                if (x5 && host.x5WebView.canGoBack()) {
                    host.x5WebView.goBack();
                } else if (!x5 && host.systemWebView.canGoBack()) {
                    host.systemWebView.goBack();
                }
                // Runs whether or not navigation happened, so the buttons always match the
                // history.
                host.updateNavButtons();
                return;
            case 5: // cy: forward
                if (x5 && host.x5WebView.canGoForward()) {
                    host.x5WebView.goForward();
                } else if (!x5 && host.systemWebView.canGoForward()) {
                    host.systemWebView.goForward();
                }
                host.updateNavButtons();
                return;
            case 7: // d0: menu
                host.popupMenu.showAsDropDown(v);
                return;
            case 8: // cz: home
            case 10: // cs: logo
            case 13: // df: enter
                // Home, logo and enter share one action: load the home URL.
                host.loadHomeUrl();
                return;
            case 9: // cx: refresh
                if (x5) {
                    host.x5WebView.reload();
                } else {
                    host.systemWebView.reload();
                }
                return;
            case 11: // e4: retry
                // The error layout is hidden before reloading so the new attempt is visible.
                host.errorLayout.setVisibility(View.GONE);
                host.loadHomeUrl();
                return;
            // Covers every mode not listed, 1, 2 and 12 included.
            default: // e3, dg: close
                host.finish();
        }
    }
}
