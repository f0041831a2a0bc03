/*
 * Each focus change is handled through the host activity's fields currentView, x5WebView,
 * systemWebView and urlInput. Gaining focus copies the visible view's URL into the field, and
 * losing focus asks the input method service to hide the keyboard.
 */
package app.task;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.browser.ui.BrowserActivity;
import app.web.browser.x5.X5WebView;

/** The address bar: on focus it holds the page's address to edit; leaving it hides the keyboard. */
public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final BrowserActivity activity;
    public final int mode;

    public FocusChangeListener(BrowserActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        BrowserActivity host = activity;
        if (hasFocus) {
            // The X5 view's URL is used when it is the current view; otherwise the system view's
            // URL, or null when there is no system view.
            String url = host.currentView instanceof X5WebView ? host.x5WebView.getUrl()
                    : host.systemWebView != null ? host.systemWebView.getUrl() : null;
            if (url != null) {
                host.urlInput.setText(url);
            }
            // This runs even when no URL was found, so the first keystroke replaces whatever text
            // is already in the field.
            host.urlInput.selectAll();
        } else {
            InputMethodManager input = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
