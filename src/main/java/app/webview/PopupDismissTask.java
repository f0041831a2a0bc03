package app.webview;

import android.widget.PopupWindow;

import app.browser.ui.BootApplication;

/** Hides the popup shown over a fullscreen video after a while. */
public final class PopupDismissTask extends Thread {
    public final PopupWindow popup;

    public PopupDismissTask(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(3000L);
        } catch (InterruptedException ignored) {
        }
        BootApplication.mainHandler.post(popup::dismiss);
    }
}
