/*
 * run fetches the update JSON with a GET through fetch and compares its versionCode with the
 * installed package's long version code. Only a strictly greater value leads to showUpdate, which
 * is posted to the UI thread because dialogs must be built there. Any failure in the network call,
 * the JSON or the package lookup ends in one log line and no dialog. fetch is a static helper that
 * can also POST a form body.
 */
package app.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.browser.ui.BrowserActivity;

import zhiyitong.app.R;

/**
 * The update check: asks the update server for {"versionCode", "url", "message"} and, when its version is newer
 * than the app's, offers the new version's address. A forced update cannot be dismissed.
 */
public final class DownloadTask implements Runnable {
    public final BrowserActivity activity;
    public final String updateUrl;
    public final boolean force;

    public DownloadTask(BrowserActivity activity, String updateUrl, boolean force) {
        this.activity = activity;
        this.updateUrl = updateUrl;
        this.force = force;
    }

    @Override
    public void run() {
        // This does network I/O, so run must not be called on the main thread.
        try {
            JSONObject update = new JSONObject(fetch(updateUrl, null));
            long current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).getLongVersionCode();
            // Example: a server value of 42 against an installed 41 shows the dialog, while 41 or
            // lower shows nothing. A missing versionCode or url throws, and the error is only
            // logged.
            if (update.getLong("versionCode") > current) {
                String url = update.getString("url");
                // optString gives an empty message when the key is absent instead of failing.
                String message = update.optString("message");
                activity.runOnUiThread(() -> showUpdate(message, url));
            }
        } catch (Exception e) {
            Log.e("DownloadTask", "update check failed", e);
        }
    }

    private void showUpdate(String message, String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.b6))
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton(activity.getString(R.string.ak), null);
        if (!force) {
            builder.setNegativeButton(activity.getString(R.string.ai), null);
        }
        // The buttons exist only after show, so the positive button's click handler is replaced
        // here. A handler set this way does not dismiss the dialog by itself, which keeps a forced
        // update open after the address has been opened.
        AlertDialog dialog = builder.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (!force) {
                dialog.dismiss();
            }
        });
    }

    // GET, or POST of a form body; answers the server's reply, error replies included
    public static String fetch(String url, String formBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (formBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formBody.getBytes("UTF-8"));
                }
            }
            // Replies with a status of 400 or more are read from the error stream, which may be
            // null. In that case the loop reads nothing and an empty string is returned.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; in != null && (read = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
