/*
 * Downloads a URL to a file in the app's external downloads folder on a new thread. The file name
 * comes from CacheStore's entry for the URL when one exists, otherwise from the URL itself. On
 * success a DispatchTask for the file is posted to the main thread; on failure a toast shows the
 * error and nothing is posted.
 */
package app.launch;

import android.app.Activity;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.browser.ui.BootApplication;
import app.browser.ui.BrowserActivity;
import app.task.DispatchTask;
import app.text.CacheStore;

import util.ToastUtil;

/** Downloads a file off the main thread, under the name its server gave, then offers to open it. */
public final class OpenUrlTask implements Runnable {
    public final BrowserActivity browser;
    public final Activity context;
    public final String url;

    public OpenUrlTask(BrowserActivity browser, Activity context, String url, int mode) {
        this.browser = browser;
        this.context = context;
        this.url = url;
    }

    @Override
    public void run() {
        // run() returns at once; the network and disk work happen on a new thread.
        new Thread(() -> {
            Object given = CacheStore.entries.get(url);
            // getName() keeps only the last path segment, so a name holding directories still
            // lands in the downloads folder.
            String name = new File(given != null ? (String) given : URLUtil.guessFileName(url, null, null)).getName();
            // A file with the same name is overwritten.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // On failure the method returns here, so no DispatchTask is posted.
                ToastUtil.showToast(context, e.toString());
                return;
            }
            // Handed to the main thread's handler so the follow-up runs on the UI thread.
            BootApplication.mainHandler.post(new DispatchTask(file, 12, context));
        }).start();
    }
}
