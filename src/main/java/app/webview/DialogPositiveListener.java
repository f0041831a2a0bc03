package app.webview;

import android.content.DialogInterface;

/** Declines a page's geolocation request: the page gets no answer. */
public final class DialogPositiveListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BrowserChromeClient client;

    public DialogPositiveListener(int mode, BrowserChromeClient client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
