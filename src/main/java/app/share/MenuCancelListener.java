package app.share;

import android.content.DialogInterface;

import app.browser.ui.BrowserActivity;

/** Backing out of the upload menu gives the page no file, so that it can ask again. */
public final class MenuCancelListener implements DialogInterface.OnCancelListener {
    public final BrowserActivity activity;

    public MenuCancelListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.cancelFileCallbacks();
    }
}
