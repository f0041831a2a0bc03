package app.task;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.browser.ui.BrowserActivity;
import app.share.DownloadStartListener;
import app.state.WebHolder;

/** Hands a URL that the app does not download on to another app: 10 from the X5 view, 11 from the system view. */
public final class ViewUrlTask implements Runnable {
    public final int mode;
    public final DispatchTask task;

    public ViewUrlTask(int mode, DispatchTask task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void run() {
        BrowserActivity browser = mode == 10 ? ((WebHolder) task.target).browser : ((DownloadStartListener) task.target).host;
        try {
            browser.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) task.payload)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
